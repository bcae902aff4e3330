/*
 * Feeds a two-column grid of cart recommendations into a list: row n shows item 2n on the left and
 * item 2n+1 on the right. The row count is therefore half the item count, rounded up. Data comes
 * from a copy read back by ObjectSaveUtil at construction, or from
 * BusinessControler.getCartRecommend, whose completion replaces the list, redraws and saves it
 * again. A static flag shared by all instances decides whether the constructor reuses the saved
 * copy or sends a new request. Tapping either cell opens WebActivity on that item's link and
 * records a statistics event.
 */
package cn.dradaria.nubiashop.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.gson.CartRecommendList;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.ObjectSaveUtil;
import cn.dradaria.nubiashop.view.XToast;

import java.util.HashMap;

public class CartRecommendAdapter extends BaseAdapter {
    private Context mContext;
    private CartRecommendList mCartRecommendList;
    /**
     * Static, so it carries over from one adapter instance to the next. The constructor compares
     * it with the current login-and-network result to choose between the saved list and a fresh
     * request.
     */
    private static boolean status = true;

    public CartRecommendAdapter(Context context) {
        this.mContext = context;
        // temp is true only when the user is logged in and the network check passes. Because of
        // the &&, the network check (and its offline toast) runs only for logged-in users.
        boolean temp = false;
        if (Account.INSTANCE.getLoginStatus() && checkNetStatus()) {
            temp = true;
        }
        mCartRecommendList = (CartRecommendList) ObjectSaveUtil.readObject(mContext);

        // Trace: for the first instance, logged in and online, temp is true and status starts
        // true, so the request runs and status becomes false. The next instance under the same
        // conditions sees status != temp and reuses the saved list. If no saved list exists, the
        // request always runs.
        if (mCartRecommendList != null && status != temp) {
            notifyDataSetChanged();
        } else {
            getCartRecommend();
            // Stores the opposite of temp so that the next construction under the same conditions
            // takes the reuse branch.
            status = !temp;
        }
    }

    private boolean checkNetStatus() {
        boolean ret = false;
        // Shows a toast as a side effect when the device is offline, then reports false.
        if (!CommonUtils.isConnectingToInternet(mContext)) {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        } else {
            ret = true;
        }
        return ret;
    }

    public void getCartRecommend() {
        // Only onComplete acts. The start, progress and error callbacks are empty, so a failed
        // request leaves the current list, possibly null, in place.
        BusinessControler.getInstance().getCartRecommend(new IRequestListener() {

            @Override
            public void onStart(String key) {

            }

            @Override
            public void onProgress(float precent, String result) {

            }

            @Override
            public void onError(AppException error, String result) {

            }

            @Override
            public void onComplete(Object result, String key) {
                // Casts to CartRecommendList, so the controller must deliver that type for this
                // request. The list is then saved so a later adapter can start from it.
                mCartRecommendList = (CartRecommendList) result;
                notifyDataSetChanged();
                ObjectSaveUtil.saveObject(mContext, mCartRecommendList);
            }

        });
    }

    @Override
    public int getCount() {
        // Counts rows, not items: 5 items give round(2.5) = 3 rows, and 4 items give 2. Math.round
        // rounds .5 up, which gives an odd last item a row of its own.
        return mCartRecommendList == null ? 0
                : (int) Math.round((double) (mCartRecommendList.getList().size()) / 2);
    }

    @Override
    public Object getItem(int position) {
        // Uses position directly as a list index, whereas getView reads items 2*position and
        // 2*position+1.
        return mCartRecommendList.getList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CartRecommendHolder mHolder;
        // Child views are looked up once per inflated row; a recycled row reuses the holder stored
        // as its tag.
        if (convertView == null) {
            mHolder = new CartRecommendHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.cart_footer, null);
            mHolder.mLeftItem = (LinearLayout) convertView.findViewById(R.id.ll_left_recommend);
            mHolder.mLeftHotPicture = (ImageView) convertView.findViewById(R.id.left_hot_picture);
            mHolder.mLeftHotText = (TextView) convertView.findViewById(R.id.left_hot_text);
            mHolder.mLeftPicture = (ImageView) convertView.findViewById(R.id.left_recommend_picture);
            mHolder.mLeftPruductName = (TextView) convertView.findViewById(R.id.left_recommend_name);
            mHolder.mLeftSellPoint = (TextView) convertView.findViewById(R.id.left_subtitle_name);
            mHolder.mLeftNewPrice = (TextView) convertView.findViewById(R.id.left_recommend_price);
            mHolder.mLeftOriginPrice = (TextView) convertView.findViewById(R.id.left_origin_price);
            mHolder.mLeftMemberPrice = (TextView) convertView.findViewById(R.id.left_member_name);
            mHolder.mRightItem = (LinearLayout) convertView.findViewById(R.id.ll_right_recommend);
            mHolder.mRightHotPicture = (ImageView) convertView.findViewById(R.id.right_hot_picture);
            mHolder.mRightHotText = (TextView) convertView.findViewById(R.id.right_hot_text);
            mHolder.mRightPicture = (ImageView) convertView
                    .findViewById(R.id.right_recommend_picture);
            mHolder.mRightPruductName = (TextView) convertView
                    .findViewById(R.id.right_recommend_name);
            mHolder.mRightSellPoint = (TextView) convertView.findViewById(R.id.right_subtitle_name);
            mHolder.mRightNewPrice = (TextView) convertView.findViewById(R.id.right_recommend_price);
            mHolder.mRightOriginPrice = (TextView) convertView.findViewById(R.id.right_origin_price);
            mHolder.mRightMemberPrice = (TextView) convertView.findViewById(R.id.right_member_name);
            convertView.setTag(mHolder);
        } else {
            mHolder = (CartRecommendHolder) convertView.getTag();
        }
        // Listeners are rebound on every call because a recycled row may now show a different
        // position. The final position is captured, so the click opens the item bound at that
        // time.
        mHolder.mLeftItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("title", mContext.getString(R.string.product_detail));
                intent.putExtra("load_url",
                        mCartRecommendList.getList().get(position * 2).getLink());
                mContext.startActivity(intent);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("cart_recommend", "cart_recommend");
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "cart_recommend", map);
            }
        });
        // The badge shows only when the extend sale point has both text and a color; if either is
        // empty, the badge shape and its label are hidden.
        if (TextUtils.isEmpty(mCartRecommendList.getList().get(position * 2).getExtendSalePoint()
                .getText())
                || TextUtils.isEmpty(mCartRecommendList.getList().get(position * 2)
                        .getExtendSalePoint().getColor())) {
            mHolder.mLeftHotPicture.setVisibility(View.GONE);
            mHolder.mLeftHotText.setVisibility(View.GONE);
        } else {
            mHolder.mLeftHotPicture.setVisibility(View.VISIBLE);
            mHolder.mLeftHotText.setVisibility(View.VISIBLE);
            // The badge background must be a GradientDrawable so its fill can be recoloured. A
            // color string that Color.parseColor cannot read throws there.
            GradientDrawable mm = (GradientDrawable) mHolder.mLeftHotPicture.getBackground();
            mm.setColor(Color.parseColor(mCartRecommendList.getList().get(position * 2)
                    .getExtendSalePoint().getColor()));
            mHolder.mLeftHotText.setText(mCartRecommendList.getList().get(position * 2)
                    .getExtendSalePoint().getText());
        }
        NeoImageLoader.getInstance().displayImage(
                mCartRecommendList.getList().get(position * 2).getImage(), mHolder.mLeftPicture,
                CommonUtils.getDefaultPhotoDisplayOptions(AppContext.getAppContext()));
        mHolder.mLeftPruductName.setText(
                mCartRecommendList.getList().get(position * 2).getProductName());

        if (TextUtils.isEmpty(
                mCartRecommendList.getList().get(position * 2).getMemberPriceTitle())) {
            mHolder.mLeftMemberPrice.setVisibility(View.GONE);
        } else {
            mHolder.mLeftMemberPrice.setVisibility(View.VISIBLE);
            mHolder.mLeftMemberPrice.setText(
                    mCartRecommendList.getList().get(position * 2).getMemberPriceTitle());
        }
        if (!TextUtils.isEmpty(mCartRecommendList.getList().get(position * 2).getProductPoint())) {
            mHolder.mLeftSellPoint.setVisibility(View.VISIBLE);
            mHolder.mLeftSellPoint.setText(
                    mCartRecommendList.getList().get(position * 2).getProductPoint());
        } else {
            mHolder.mLeftSellPoint.setVisibility(View.GONE);
        }
        mHolder.mLeftNewPrice
                .setText("¥" + mCartRecommendList.getList().get(position * 2).getPrice());
        // When price and original price differ, the original is shown struck through; otherwise
        // the field is blanked.
        if (mCartRecommendList.getList().get(position * 2)
                .getPrice() != mCartRecommendList.getList().get(position * 2).getOriginalPrice()) {
            mHolder.mLeftOriginPrice.setText(
                    "¥" + mCartRecommendList.getList().get(position * 2).getOriginalPrice());
            // setFlags replaces the paint's flags with strike-through alone rather than adding it
            // to the existing ones.
            mHolder.mLeftOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            mHolder.mLeftOriginPrice.setText("");
        }
        // The right cell is skipped only on the last row when the item count is odd. Example: 5
        // items make 3 rows; row 2 shows item 4 on the left and has no item 5, so the right cell
        // goes INVISIBLE.
        if (!(position ==
                (int) Math.round((double) (mCartRecommendList.getList().size()) / 2) - 1
                && mCartRecommendList.getList().size() % 2 == 1)) {
            mHolder.mRightItem.setVisibility(View.VISIBLE);
            // Mirrors the left cell, with each read shifted to item position * 2 + 1.
            mHolder.mRightItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("title", mContext.getString(R.string.product_detail));
                    intent.putExtra("load_url", mCartRecommendList.getList().get(position * 2 + 1)
                            .getLink());
                    mContext.startActivity(intent);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("cart_recommend", "cart_recommend");
                    StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "cart_recommend",
                            map);
                }
            });
            if (TextUtils.isEmpty(mCartRecommendList.getList().get(position * 2 + 1)
                    .getExtendSalePoint().getText())
                    || TextUtils.isEmpty(mCartRecommendList.getList().get(position * 2 + 1)
                            .getExtendSalePoint().getColor())) {
                mHolder.mRightHotPicture.setVisibility(View.GONE);
                mHolder.mRightHotText.setVisibility(View.GONE);
            } else {
                mHolder.mRightHotPicture.setVisibility(View.VISIBLE);
                mHolder.mRightHotText.setVisibility(View.VISIBLE);
                GradientDrawable mm = (GradientDrawable) mHolder.mRightHotPicture.getBackground();
                mm.setColor(Color.parseColor(mCartRecommendList.getList().get(position * 2 + 1)
                        .getExtendSalePoint().getColor()));
                mHolder.mRightHotText.setText(mCartRecommendList.getList().get(position * 2 + 1)
                        .getExtendSalePoint().getText());
            }
            NeoImageLoader.getInstance().displayImage(
                    mCartRecommendList.getList().get(position * 2 + 1).getImage(),
                    mHolder.mRightPicture,
                    CommonUtils.getDefaultPhotoDisplayOptions(AppContext.getAppContext()));
            mHolder.mRightPruductName.setText(
                    mCartRecommendList.getList().get(position * 2 + 1).getProductName());
            if (!TextUtils.isEmpty(
                    mCartRecommendList.getList().get(position * 2 + 1).getProductPoint())) {
                mHolder.mRightSellPoint.setVisibility(View.VISIBLE);
                mHolder.mRightSellPoint.setText(
                        mCartRecommendList.getList().get(position * 2 + 1).getProductPoint());
            } else {
                mHolder.mRightSellPoint.setVisibility(View.GONE);
            }
            mHolder.mRightNewPrice
                    .setText("¥" + mCartRecommendList.getList().get(position * 2 + 1).getPrice());
            if (TextUtils.isEmpty(
                    mCartRecommendList.getList().get(position * 2 + 1).getMemberPriceTitle())) {
                mHolder.mRightMemberPrice.setVisibility(View.GONE);
            } else {
                mHolder.mRightMemberPrice.setVisibility(View.VISIBLE);
                mHolder.mRightMemberPrice.setText(
                        mCartRecommendList.getList().get(position * 2 + 1).getMemberPriceTitle());
            }
            if (mCartRecommendList.getList().get(position * 2 + 1)
                    .getPrice() != mCartRecommendList.getList().get(position * 2 + 1)
                            .getOriginalPrice()) {
                mHolder.mRightOriginPrice.setText("¥" +
                        mCartRecommendList.getList().get(position * 2 + 1).getOriginalPrice());
                mHolder.mRightOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mHolder.mRightOriginPrice.setText("");
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the right cell's space in the layout.
            mHolder.mRightItem.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the eighteen child views of one row, nine per cell, so getView skips findViewById on
     * recycled rows.
     */
    static class CartRecommendHolder {
        LinearLayout mLeftItem;
        ImageView mLeftHotPicture;
        TextView mLeftHotText;
        ImageView mLeftPicture;
        TextView mLeftPruductName;
        TextView mLeftSellPoint;
        TextView mLeftNewPrice;
        TextView mLeftOriginPrice;
        TextView mLeftMemberPrice;
        LinearLayout mRightItem;
        ImageView mRightHotPicture;
        TextView mRightHotText;
        ImageView mRightPicture;
        TextView mRightPruductName;
        TextView mRightSellPoint;
        TextView mRightNewPrice;
        TextView mRightOriginPrice;
        TextView mRightMemberPrice;
    }
}
