/*
 * Binds normal reservation rows: product image and name, reservation and sale times, and a
 * purchase button. getView builds and tags its own NormalHolder and returns the row directly,
 * never calling the base getView, which expects a ViewHolder tag instead. The button opens
 * WebActivity at the item's button link, and it is disabled when that link is empty.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.gson.NormalReservationItem;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import java.util.List;

public class NormalReservationAdapter extends BaseReservationAdapter<NormalReservationItem> {


    public NormalReservationAdapter(Context context, List<NormalReservationItem> list) {
        super(context, list);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NormalReservationItem info = getItem(position);

        NormalHolder holder = null;
        // A new row is inflated and its views looked up once; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            holder = new NormalHolder();
            convertView = getInflater().inflate(
                    R.layout.reservation_normal_new_item, null);
            holder.btnPurchase = (Button) convertView.findViewById(R.id.btn_snapped_up);
            holder.tvAddTime = (TextView) convertView.findViewById(R.id.tv_reservation_time);
            holder.tvSaleTime = (TextView) convertView.findViewById(R.id.tv_open_time);
            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tvProduct = (TextView) convertView.findViewById(R.id.tv_product_name);

            convertView.setTag(holder);
        } else {
            holder = (NormalHolder) convertView.getTag();
        }
        holder.tvAddTime.setText(info.getAddTime());
        holder.tvSaleTime.setText(info.getSellTime());
        holder.btnPurchase.setText(info.getButtontext());
        holder.tvProduct.setText(info.getProductName());
        // Loads the product image into the reused ImageView with the app's default photo options
        // and no listener.
        NeoImageLoader.getInstance().displayImage(info.getProductImage(), holder.ivProduct,
                CommonUtils.getDefaultPhotoDisplayOptions(AppContext.getAppContext()),
                null);
        // A null or empty link disables the button; a listener left from a recycled row stays
        // attached, but a disabled button does not fire clicks.
        if (TextUtils.isEmpty(info.getButtonInfo())) {
            holder.btnPurchase.setEnabled(false);
        } else {
            holder.btnPurchase.setEnabled(true);
            // A fresh listener on each bind captures this item, so a recycled row opens the
            // current item's link.
            holder.btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("load_url", info.getButtonInfo());
                    mContext.startActivity(intent);

                }
            });
        }
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; its fields are filled once, when the row is
     * inflated.
     */
    static class NormalHolder {
        TextView tvAddTime;
        TextView tvSaleTime;
        TextView tvProduct;
        Button btnPurchase;
        ImageView ivProduct;
    }
}
