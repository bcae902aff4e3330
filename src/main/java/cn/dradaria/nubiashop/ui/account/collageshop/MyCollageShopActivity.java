/*
 * Sets the title and layout of a detail screen, then loads one remote avatar image into the leader
 * view as a circle, with a placeholder while it loads or if it fails.
 */
package cn.dradaria.nubiashop.ui.account.collageshop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.NeoImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MyCollageShopActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.collage_shop_order_detail);
        setContentView(R.layout.activity_collage_shop_detail);

        ImageView leader = (ImageView) this.findViewById(R.id.leader);

        Resources res = AppContext.getAppContext().getResources();
        int dimen = res.getDimensionPixelSize(R.dimen.ns_60_dp);
        // Half the ns_60_dp dimension, so RoundedBitmapDisplayer turns an image of that size into
        // a circle; for example, 180 px gives a radius of 90.
        int radius= dimen / 2;
        // Neither memory nor disk cache is used, so each onCreate downloads the image again.
        // ARGB_4444 uses half the memory per pixel of ARGB_8888, and loading starts after a 50 ms
        // delay.
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ns_account_head_white)
                .showImageOnFail(R.drawable.ns_account_head_white)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .delayBeforeLoading(50)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();
        String integral_human_icon = "https://avatar.server.example/avatar.php?size=big&uid=10000000";
        // Loading runs asynchronously through the shared loader, which applies the placeholder and
        // round shape from mOptions.
        NeoImageLoader.getInstance().displayImage(integral_human_icon, leader, mOptions);

    }

    @Override
    public void onClick(View v) {

    }

}
