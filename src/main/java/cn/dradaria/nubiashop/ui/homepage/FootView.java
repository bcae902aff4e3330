/*
 * Builds the page footer by inflating the main_foot layout into this LinearLayout, sending clicks
 * on the service links, record numbers and social icons to one shared onClick, and filling a
 * RecyclerView of menu entries through MainFootAdapter. Most links go through openUrl into
 * WebActivity. The phone entry starts a dial screen and logs a statistics event, and the weixin
 * icon shows a popup above itself. setRedMagic and setNormal switch between two colour themes.
 * Each one rewrites every property the other sets, so they can be called in any order and any
 * number of times.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.adapter.MainFootAdapter;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.gson.main.FooterMenu;
import cn.dradaria.nubiashop.utils.FootStyle;
import cn.dradaria.nubiashop.utils.NetworkUtils;

import java.util.HashMap;

public class FootView extends LinearLayout implements View.OnClickListener {
    /**
     * The context passed to the constructor, kept for inflating the popup and starting activities
     * from click handlers.
     */
    private Context context;
    private MainFootAdapter adapter;
    private RecyclerView footList;
    private FooterMenu menu;
    private TextView copyright, recordNo, licence, netSafetyNumber;
    private TextView findStore, freeShop, exchangeGoods, returnGoods, onlineServer, aboutCookie, privacy, severPhone;

    /**
     * All three constructors end in init, so the footer is built the same way whether it is
     * created in code or inflated from XML.
     */
    public FootView(Context context) {
        super(context);
        init(context);
    }

    public FootView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FootView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Forwards straight to the adapter, which redraws the menu list with the given colours; the
     * menu field is not updated.
     */
    public void setParam(FooterMenu menu, int textColor, int lineColor) {
        adapter.setMenu(menu, textColor, lineColor);
    }

    private void init(Context context) {
        this.context = context;
        // With a null root, the layout_ attributes of main_foot's root are ignored, and addView
        // gives it this LinearLayout's default layout params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.main_foot, null);
        addView(view);
        returnGoods = view.findViewById(R.id.return_goods);
        returnGoods.setOnClickListener(this);
        exchangeGoods = view.findViewById(R.id.exchange_goods);
        exchangeGoods.setOnClickListener(this);
        freeShop = view.findViewById(R.id.free_shop);
        freeShop.setOnClickListener(this);
        findStore = view.findViewById(R.id.find_store);
        findStore.setOnClickListener(this);
        footList = view.findViewById(R.id.rv_foot);
        onlineServer = view.findViewById(R.id.online_server);
        onlineServer.setOnClickListener(this);
        severPhone = view.findViewById(R.id.sever_phone);
        severPhone.setOnClickListener(this);
        privacy = view.findViewById(R.id.privacy);
        privacy.setOnClickListener(this);
        aboutCookie = view.findViewById(R.id.aboutCookie);
        aboutCookie.setOnClickListener(this);
        copyright = view.findViewById(R.id.copyright);
        int copyrightYear = NetworkUtils.getCurrentYear();
        copyright.setText(getResources().getString(R.string.copyright, copyrightYear));
        recordNo = view.findViewById(R.id.recordNo);
        recordNo.setOnClickListener(this);
        licence = view.findViewById(R.id.licence);
        // Only licence gets no click listener, so it is shown but does nothing when tapped, unlike
        // recordNo and netSafetyNumber.
        netSafetyNumber = view.findViewById(R.id.netSafetyNumber);
        netSafetyNumber.setOnClickListener(this);
        view.findViewById(R.id.wei_bo).setOnClickListener(this);
        view.findViewById(R.id.wei_xin).setOnClickListener(this);
        adapter = new MainFootAdapter(this.context, menu);
        // A RecyclerView lays out no items until it has a layout manager; here it gets a vertical
        // list.
        footList.setLayoutManager(new LinearLayoutManager(context));
        footList.setAdapter(adapter);
        // FootStyle.footerMenu is static and shared, so a menu loaded earlier is shown at once in
        // the common_main_black / ark_color_gray_light colours. Any exception from setMenu is
        // printed and swallowed, so a bad menu still leaves the rest of the footer usable.
        if (FootStyle.footerMenu != null) {
            try {
                adapter.setMenu(FootStyle.footerMenu, R.color.common_main_black, R.color.ark_color_gray_light);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every view given this listener in init has a case
        // here.
        switch (v.getId()) {
            case R.id.wei_bo:
                NetworkUtils.openWeibo();
                break;
            case R.id.wei_xin:
                // The popup is anchored to the tapped icon, which setSharePopup uses to place it.
                setSharePopup(v);
                break;
            case R.id.find_store:
                openUrl(UrlConfig.findStoreUrl);
                break;
            case R.id.online_server:
                openUrl("https://m.shop.example/live800.php?a=showchatbox");
                break;
            case R.id.aboutCookie:
                openUrl(UrlConfig.aboutCookieUrl);
                break;
            case R.id.privacy:
                openUrl("https://m.shop.example/active/privacy.html?isinapk=1");
                break;
            case R.id.return_goods:
                openUrl(UrlConfig.returnGoodsUrl);
                break;
            case R.id.exchange_goods:
                openUrl(UrlConfig.exchangeGoodsUrl);
                break;
            case R.id.free_shop:
                openUrl(UrlConfig.freeShopUrl);
                break;
            case R.id.recordNo:
                openUrl("http://beian.miit.gov.cn/");
                break;
            case R.id.netSafetyNumber:
                openUrl("http://www.beian.gov.cn/portal/registerSystemInfo?recordcode=44030502000309");
                break;
            case R.id.sever_phone:
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is needed. The statistics event is logged before the
                // dialer starts.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
                HashMap<String, String> map = new HashMap<>();
                map.put("key_customer_service", "access_telephone_customer");
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "customer_service", map);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Measuring with UNSPECIFIED gives the popup content its natural size before it is shown,
     * which is needed to compute the offset because the popup has not been laid out yet.
     */
    private void setSharePopup(View view) {
        View popview = LayoutInflater.from(context).inflate(R.layout.popwindow_foot_weixin, null, false);
        popview.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int popHeight = popview.getMeasuredHeight();
        int popWidth = popview.getMeasuredWidth();
        // Passing true makes the popup focusable. Together with the background set below, this
        // lets a touch outside it or the back key dismiss it.
        PopupWindow sharePopup = new PopupWindow(popview, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        sharePopup.setTouchable(true);
        // Returning false leaves every touch to the popup's normal handling.
        sharePopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A ColorDrawable with value 0 is fully transparent, so only the inflated content is
        // visible.
        sharePopup.setBackgroundDrawable(new ColorDrawable(0));
        // Example: an icon at screen x=100, y=800 with width 60 and a 200x150 popup gives x = 100
        // + 30 - 100 = 30 and y = 800 - 150 = 650, so the popup's bottom edge touches the icon's
        // top.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // centered horizontally above the clicked view
        sharePopup.showAtLocation(view, Gravity.NO_GRAVITY, (location[0] + view.getWidth() / 2) - popWidth / 2, location[1] - popHeight);
    }

    public void setRedMagic() {
        severPhone.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        privacy.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        aboutCookie.setTextColor(AppContext.getAppResources().getColor(R.color.white));

        returnGoods.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        // setCompoundDrawables draws nothing for a drawable without bounds, unlike the
        // WithIntrinsicBounds variant, so the bounds are set to the drawable's minimum size first.
        Drawable drawable1 = getResources().getDrawable(R.drawable.return_goods_while);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        returnGoods.setCompoundDrawables(null, drawable1, null, null);

        exchangeGoods.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable drawable2 = getResources().getDrawable(R.drawable.exchange_goods_while);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        exchangeGoods.setCompoundDrawables(null, drawable2, null, null);

        freeShop.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable drawable3 = getResources().getDrawable(R.drawable.sf_while);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        freeShop.setCompoundDrawables(null, drawable3, null, null);

        findStore.setTextColor(AppContext.getAppResources().getColor(R.color.white));
        Drawable drawable4 = getResources().getDrawable(R.drawable.locate_while);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        findStore.setCompoundDrawables(null, drawable4, null, null);

        onlineServer.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_red_35));
        recordNo.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
        licence.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
        netSafetyNumber.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));
        copyright.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_66));

    }

    /**
     * Restores the default look and undoes setRedMagic property by property: common_main_black
     * text, the plain icons, the rudius_gray_35 background and color_black_99 for the record
     * lines.
     */
    public void setNormal() {
        severPhone.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        privacy.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        aboutCookie.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));

        returnGoods.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable drawable1 = getResources().getDrawable(R.drawable.return_goods);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        returnGoods.setCompoundDrawables(null, drawable1, null, null);

        exchangeGoods.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable drawable2 = getResources().getDrawable(R.drawable.exchange_goods);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
        exchangeGoods.setCompoundDrawables(null, drawable2, null, null);

        freeShop.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable drawable3 = getResources().getDrawable(R.drawable.sf);
        drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
        freeShop.setCompoundDrawables(null, drawable3, null, null);

        findStore.setTextColor(AppContext.getAppResources().getColor(R.color.common_main_black));
        Drawable drawable4 = getResources().getDrawable(R.drawable.locate);
        drawable4.setBounds(0, 0, drawable4.getMinimumWidth(), drawable4.getMinimumHeight());
        findStore.setCompoundDrawables(null, drawable4, null, null);

        onlineServer.setBackground(AppContext.getAppResources().getDrawable(R.drawable.rudius_gray_35));
        recordNo.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
        licence.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
        netSafetyNumber.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
        copyright.setTextColor(AppContext.getAppResources().getColor(R.color.color_black_99));
    }

    /**
     * Every web link is opened in WebActivity, which receives the target address in the "load_url"
     * extra.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("load_url", url);
        context.startActivity(intent);
    }

}
