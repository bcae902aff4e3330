/*
 * Shows products passed in fragment arguments as inflated rows stacked in a LinearLayout.
 * onCreateView keeps the inflater and container, then loadProducts reads the flags and the product
 * array and adds one row per product through addProductItem. Each row shows the image, a feature
 * line split from the name, an optional insurance icon, the quantity and an optional price.
 */
package cn.dradaria.nubiashop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.ResourceUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ProductListFragment extends Fragment {

    /**
     * Assigned in onAttach and used for resources and drawables when rows are built.
     */
    private Context context;

    private LinearLayout container;

    private ArrayList<Production> products;

    private boolean showPrice = true;

    private LayoutInflater inflater;

    private boolean needPadding = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.productlist_layout, container, false);

        this.container = (LinearLayout) contentView.findViewById(R.id.product_list);

        this.inflater = inflater;

        // Runs after container and inflater are assigned, because addProductItem uses both.
        loadProducts();

        return contentView;
    }

    /**
     * Requires non-null arguments. "productList" must be a Serializable Object[] whose elements
     * are each cast to Production; a null array adds no rows.
     */
    private void loadProducts() {
        showPrice = getArguments().getBoolean("show_price", true);
        needPadding = getArguments().getBoolean("need_padding", false);
        Object[] productArray = (Object[]) getArguments().getSerializable("productList");

        if (productArray != null) {
            products = new ArrayList<Production>();
            for (int i = 0; i < productArray.length; i++) {
                Production p = (Production) productArray[i];
                products.add(p);
            }

            if (products != null && products.size() > 0) {
                for (int i = 0; i < products.size(); i++) {
                    addProductItem(products.get(i));
                }
            }
        }
    }

    private void addProductItem(Production product) {
        View contentView = inflater.inflate(R.layout.product_item, null);

        ImageView phoneImage = (ImageView) contentView.findViewById(R.id.phone_image);
        NeoImageLoader.getInstance().displayImage(product.getImageId(), phoneImage, NetworkUtils.getDisplayOptions(AppContext.getAppContext()));

        TextView phoneFeature = (TextView) contentView.findViewById(R.id.phone_feature);
        // The feature text is set only when extractFeature gives something other than the full
        // name; otherwise the view keeps its layout text.
        if (!NetworkUtils.extractFeature(product.getProductName()).equals(product.getProductName())) {
            phoneFeature.setText(NetworkUtils.extractFeature(product.getProductName()));
        }

        TextView phoneName = (TextView) contentView.findViewById(R.id.phone_name);
        phoneName.setText(NetworkUtils.extractName(product.getProductName()));
        if (product.getShowEnsurance()) {
            Drawable drawable = ResourceUtils.getDrawable(context, R.drawable.ns_insurance_icon);
            // setCompoundDrawables draws using the drawable's bounds, so the bounds are set to its
            // minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            phoneName.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.ns_5_dp));
            phoneName.setCompoundDrawables(null, null, drawable, null);
        } else {
            phoneName.setCompoundDrawables(null, null, null, null);
        }

        String itemNumber = String.format(context.getResources().getString(R.string.product_numner), product.getNumber());
        TextView phoneNumner = (TextView) contentView.findViewById(R.id.phone_number);
        phoneNumner.setText(itemNumber);

        TextView phonePrice = (TextView) contentView.findViewById(R.id.phone_price);
        // The price uses two decimals, for example 1999.5 becomes "1999.50" inside the
        // coupon_price format. When showPrice is false the view keeps its layout text.
        if (showPrice) {
            String price = String.format(context.getResources().getString(R.string.coupon_price),
                    new DecimalFormat("0.00").format(product.getPrice()));
            phonePrice.setText(price);
        }

        container.addView(contentView);
    }
}
