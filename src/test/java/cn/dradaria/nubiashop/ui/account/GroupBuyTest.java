/*
 * Drives a signed-in member's group-buy screens under Robolectric. openGroupBuys loads the
 * group-buy page in WebActivity and calls the page's "shopClient" JavaScript bridge by reflection,
 * the way the page itself would. It then waits for the list screen to hold three rows. The first
 * test walks the forming and to-pay rows through payment, sharing and the group detail. The second
 * switches to the formed tab and follows the won draw order through logistics and receipt. setUp
 * signs in before each test, and logOut empties the shared Account singleton afterwards.
 */
package cn.dradaria.nubiashop.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.OrderDrawDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.config.UrlConfig;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.ui.account.collageshop.CollageShopListActivity;
import cn.dradaria.nubiashop.ui.account.collageshop.MyCollageShopDetailActivity;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * My group buys, opened by the group-buy web page (through the page's call on the app) for a
 * signed-in user: the server's three groups, forming, to pay and a won lucky draw.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {

    /**
     * Main screen built and signed in for each test; openGroupBuys uses it as the context of the
     * web screen's intent.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = Screens.signedInMain();
    }

    /**
     * Account.INSTANCE is a static singleton, so emptying it after every test keeps one test's
     * sign-in from carrying into the next.
     */
    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /** The group-buy page in the app's web screen asks the app for the member's group buys. */
    private CollageShopListActivity openGroupBuys() throws Exception {
        // The path and its isinapk=1 query are appended to UrlConfig's base URL, so the page loads
        // from whichever server that config names.
        Intent page = new Intent(main, WebActivity.class)
                .putExtra("load_url", UrlConfig.getBaseUrl() + "shop/active/group/index?isinapk=1");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        // The WebView is the first child of the R.id.webview container, not the container itself,
        // so this cast depends on that layout.
        WebView webView = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.webview)).getChildAt(0);
        // Robolectric's shadow WebView keeps the objects registered with addJavascriptInterface,
        // so this returns the object the page calls as "shopClient".
        Object shopClient = shadowOf(webView).getJavascriptInterface("shopClient");
        // getMethod finds only a public method taking one String; setAccessible still lets invoke
        // reach it when the bridge's class is not public.
        Method open = shopClient.getClass().getMethod("openDrawOrder", String.class);
        open.setAccessible(true);
        open.invoke(shopClient, "1");
        final CollageShopListActivity list = Screens.open(web, CollageShopListActivity.class);
        // The rows arrive from the server asynchronously, so the test waits until the default tab
        // holds exactly three before any row is read.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.rows(orders(list)) == 3;
            }
        });
        return list;
    }

    /**
     * order_list is looked up from the window's decor view, which also reaches views that are not
     * under the activity's content.
     */
    private static ListView orders(CollageShopListActivity list) {
        return Screens.list(list.getWindow().getDecorView(), R.id.order_list);
    }

    /**
     * Reads a row's TextView; the overload at the end of the class does the same for a whole
     * activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsArePaidOrSharedAndTheirDetailShowsMembersAndTimeLeft() throws Exception {
        CollageShopListActivity list = openGroupBuys();
        ListView orders = orders(list);
        // Row positions follow the order in which the server lists the groups: the forming group
        // first, the one to pay second.
        View forming = Screens.row(orders, 0);
        assertEquals("待成团", text(forming, R.id.order_state));
        assertEquals(list.getString(R.string.invite_friends), text(forming, R.id.btn_order_2));
        View toPay = Screens.row(orders, 1);
        assertEquals("待支付", text(toPay, R.id.order_state));
        // The to-pay row hides its first button, leaving btn_order_2 as its only action.
        assertEquals(View.GONE, toPay.findViewById(R.id.btn_order_1).getVisibility());

        // Paying fetches the group's order from the server for the payment screen.
        Screens.tap(toPay.findViewById(R.id.btn_order_2));
        // The price extra is a float and is compared within 0.001. Only the presence of order_id
        // is checked, because the server assigns that value.
        Intent pay = Screens.started(list, SelectPayActivity.class);
        assertEquals(249f, pay.getFloatExtra("price", 0), 0.001);
        assertNotNull(pay.getStringExtra("order_id"));

        // Inviting friends shares the group through the group-buy share dialog.
        Screens.tap(forming.findViewById(R.id.btn_order_2));
        // The share sheet appears asynchronously, so the test waits until share_friends is in the
        // window before clicking it.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getWindow().getDecorView().findViewById(R.id.share_friends) != null;
            }
        });
        list.getWindow().getDecorView().findViewById(R.id.share_friends).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.to_continue));

        // btn_order_1 on the forming row opens that group's detail screen.
        forming.findViewById(R.id.btn_order_1).performClick();
        final MyCollageShopDetailActivity detail = Screens.open(list, MyCollageShopDetailActivity.class);
        // An empty num field means the detail has not loaded yet, so any text there is taken as
        // the signal to go on.
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.num).length() > 0;
            }
        });
        assertEquals("3人团", text(detail, R.id.num));
        assertEquals("1599.00", text(detail, R.id.recommend_price));
        // One place left of the three; the group ends about 20 hours from now.
        String tip = text(detail, R.id.title_tip);
        // The regex accepts the countdown at 20:00:00 or from 19:50:00 to 19:59:59. For example,
        // 19:59:58 passes two seconds after loading, but more than ten minutes of elapsed time
        // fails. The tip is the assertion message, so a failure shows the text.
        assertTrue(tip, tip.matches("仅剩 1 个名额，(20:00:00|19:5\\d:\\d\\d)后结束。"));
        assertEquals("一键拼团", text(detail, R.id.collage_shop_button));
        // Shared to QZone, the group's success dialog offers to share on.
        int dialogs = ShadowDialog.getShownDialogs().size();
        detail.findViewById(R.id.collage_shop_button).performClick();
        detail.getWindow().getDecorView().findViewById(R.id.share_qzone).performClick();
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.to_continue));
    }

    @Test
    public void wonDrawOrderShowsItsLogisticsAndIsReceived() throws Exception {
        final CollageShopListActivity list = openGroupBuys();
        // The formed groups' tab: the lucky draw, won and on its way.
        list.findViewById(R.id.complete_order).performClick();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Screens.rows(orders(list)) == 1;
            }
        });
        View won = Screens.row(orders(list), 0);
        assertEquals("已成团", text(won, R.id.order_state));
        // Robolectric does not launch started activities, so the test takes the intent and builds
        // OrderDrawDetailActivity from it by hand.
        won.findViewById(R.id.product_list).performClick();
        Intent open = Screens.started(list, OrderDrawDetailActivity.class);
        final OrderDrawDetailActivity draw = Robolectric.buildActivity(OrderDrawDetailActivity.class, open)
                .setup().get();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // btn_order_2 is empty until the draw order's data arrives, so its text marks the
                // screen as loaded.
                return text(draw, R.id.btn_order_2).length() > 0;
            }
        });
        assertEquals("已中奖", text(draw, R.id.order_state));
        assertEquals("广东省 深圳市 南山区科技园南区 星河大厦 8 楼", text(draw, R.id.address));

        // btn_order_1 opens logistics. The next assertion requires the draw's order_sn to pass
        // through unchanged.
        draw.findViewById(R.id.btn_order_1).performClick();
        final LookLogisticsActivity logistics = Screens.open(draw, LookLogisticsActivity.class);
        assertEquals(open.getStringExtra("order_sn"), logistics.getIntent().getStringExtra("order_sn"));
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(logistics, R.id.logistics_company).length() > 0;
            }
        });
        assertEquals("顺丰速运", text(logistics, R.id.logistics_company));

        // Before the receipt is confirmed, btn_order_2 carries the confirm_accept label; clicking
        // it sends the receipt.
        assertEquals(draw.getString(R.string.confirm_accept), text(draw, R.id.btn_order_2));
        draw.findViewById(R.id.btn_order_2).performClick();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(draw, R.id.order_state).equals(draw.getString(R.string.finished));
            }
        });
        assertEquals(draw.getString(R.string.finished), text(draw, R.id.order_state));
        // Received at the server: the order shown again offers only its logistics.
        final OrderDrawDetailActivity again = Robolectric.buildActivity(OrderDrawDetailActivity.class, open)
                .setup().get();
        Screens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // btn_layout becomes visible once the reloaded order is drawn; only then is the
                // hidden btn_order_2 meaningful.
                return again.findViewById(R.id.btn_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, again.findViewById(R.id.btn_order_2).getVisibility());
    }

    /**
     * Same lookup as text(View, int), but starting from the activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
