/*
 * Covers the service screens that work without signing in, each against the stub shop server. A
 * service shortcut opens the channel list, whose rows start the chat web page and a phone dial.
 * The account tab leads to service centres by province, then one centre's detail with a map
 * picture and a dial. The authenticity and return-to-factory queries check their input, then show
 * what the server answers, and the latter takes one rating that later queries of the same device
 * show. Each test starts from a reset server and lets in-flight replies arrive before it ends.
 */
package cn.dradaria.nubiashop.ui.service;

import static cn.dradaria.nubiashop.ui.service.Screens.await;
import static cn.dradaria.nubiashop.ui.service.Screens.next;
import static cn.dradaria.nubiashop.ui.service.Screens.started;
import static cn.dradaria.nubiashop.ui.service.Screens.text;
import static cn.dradaria.nubiashop.ui.service.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.CategoryService;
import cn.dradaria.nubiashop.ui.account.AccountFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ShopServer;

/** The service screens a user reaches without signing in. */
@RunWith(RobolectricTestRunner.class)
public class ServiceQueryTest {

    @Before
    public void setUp() {
        // The reset matters most to the rating test, whose device record must start unrated for
        // the stars to show.
        ShopServer.reset();
    }

    /** The replies still in flight arrive before the test ends, as they would on the device. */
    @After
    public void settle() throws Exception {
        SignIn.settle();
    }

    /** The screen that a row of the account tab opens. */
    private static <T extends Activity> T fromAccountTab(int row, Class<T> type) throws Exception {
        // Only the consent flag is set, and no one is signed in.
        MainActivity main = Screens.main(new Intent());
        Screens.page(main, AccountFragment.class).findViewById(row).performClick();
        return next(main, type);
    }

    private static void fill(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * The result and failure views start hidden. If one never shows, await returns after about
     * five seconds and the asserts that follow fail.
     */
    private static void awaitShown(final View view) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void serviceShortcutOffersOnlineChatAndThePhoneLine() throws Exception {
        // The shortcut action goes to MainActivity, which starts the channel screen itself, and
        // next waits for that intent.
        MainActivity main = Screens.main(new Intent("cn.dradaria.action.SHORTCUT_SERVICE"));
        ServiceChannelActivity channels = next(main, ServiceChannelActivity.class);
        ListView list = (ListView) channels.findViewById(R.id.service_channel_list);
        View online = list.getAdapter().getView(0, null, list);
        assertEquals("在线客服", ((TextView) online.findViewById(R.id.channel_title)).getText().toString());
        assertEquals(channels.getString(R.string.online_service_detail),
                ((TextView) online.findViewById(R.id.channel_detail)).getText().toString());

        list.performItemClick(online, 0, list.getItemIdAtPosition(0));
        // The chat address is built on the stub server's base URL and passed as the load_url
        // extra.
        Intent chat = started(channels, WebActivity.class.getName());
        assertEquals(ShopServer.BASE_URL + "/h5/chat.html", chat.getStringExtra("load_url"));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        // With a null name, started takes the next intent of any kind. Here the second row starts
        // a dial intent with the hotline number.
        Intent dial = started(channels);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
    }

    @Test
    public void serviceCentresByProvinceWithTheMapAndTheirPhones() throws Exception {
        ServiceCenterRegionActivity regions = fromAccountTab(R.id.rl_repair_place,
                ServiceCenterRegionActivity.class);
        final ListView provinces = (ListView) regions.findViewById(R.id.listView);
        // The adapter is set when the region reply arrives, so the wait also holds until all three
        // provinces are in.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3;
            }
        });
        // By pinyin: Beijing, Guangdong, Shanghai.
        View guangdong = provinces.getAdapter().getView(1, null, provinces);
        assertEquals("广东", ((TextView) guangdong.findViewById(R.id.region_name)).getText().toString());
        provinces.performItemClick(guangdong, 1, 1);

        CompanyListActivity companies = next(regions, CompanyListActivity.class);
        final ListView list = (ListView) companies.findViewById(R.id.company_list);
        // There is no null check, because the adapter is there from creation. Only its rows wait
        // for the server.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("广东", text(companies, R.id.province));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("深圳南山服务中心", ((TextView) row.findViewById(R.id.service_center_name)).getText().toString());
        assertEquals("营业时间：09:00-18:00", ((TextView) row.findViewById(R.id.service_time)).getText().toString());
        list.performItemClick(row, 0, 0);

        ServiceCenterDetailActivity detail = next(companies, ServiceCenterDetailActivity.class);
        assertEquals("深圳市南山区科技园南区科技南十二路8号", text(detail, R.id.address));
        assertEquals("0755-86000002", text(detail, R.id.phone_2));
        // The map picture comes from the server that the app's setting names.
        String map = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        // The message argument shows the whole URL if the prefix check fails. The center parameter
        // is the centre's longitude and latitude.
        assertTrue(map, map.startsWith(ShopServer.BASE_URL + "/staticimage?center=113.9541,22.5405&"));
        // The map URL is fetched from the stub server. getContentType connects and reads the
        // headers, which show a PNG is served.
        HttpURLConnection picture = (HttpURLConnection) new URL(map).openConnection();
        assertEquals("image/png", picture.getContentType());
        picture.disconnect();

        // The permission is granted first, yet the button still starts a dial intent rather than a
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        detail.findViewById(R.id.call_2).performClick();
        Intent dial = started(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0755-86000002", dial.getDataString());
    }

    @Test
    public void authenticityQueryAnswersKnownUnknownAndEmptyNumbers() throws Exception {
        FactQueryActivity query = fromAccountTab(R.id.rl_service_fact, FactQueryActivity.class);
        // An empty query is refused before any request goes out.
        query.findViewById(R.id.query).performClick();
        assertEquals(query.getString(R.string.query_content_empty), toast());
        // Fourteen digits are refused, while the accepted numbers elsewhere have fifteen.
        fill(query, R.id.imei, "86123405000001");
        query.findViewById(R.id.query).performClick();
        assertEquals(query.getString(R.string.imei_error), toast());

        // A serial number alone is enough.
        fill(query, R.id.imei, "");
        fill(query, R.id.sn, "SN50000029");
        query.findViewById(R.id.query).performClick();
        awaitShown(query.findViewById(R.id.query_result));
        assertEquals("晨光 A2", text(query, R.id.model));
        assertEquals("海岛蓝", text(query, R.id.color));
        assertEquals("6GB+128GB", text(query, R.id.memory));

        // A new screen means no result view from the query above is still shown.
        FactQueryActivity unknown = Robolectric.buildActivity(FactQueryActivity.class).setup().get();
        fill(unknown, R.id.imei, "861234059999999");
        unknown.findViewById(R.id.query).performClick();
        awaitShown(unknown.findViewById(R.id.failed));
        assertEquals(unknown.getString(R.string.return_factory_empty), text(unknown, R.id.failed));
        assertEquals(View.GONE, unknown.findViewById(R.id.query_result).getVisibility());
    }

    @Test
    public void returnFactoryQueryShowsProgressAndTakesOneRating() throws Exception {
        // Only a service entry of the return-to-factory kind opens this screen.
        MainActivity main = Screens.main(new Intent());
        // A service entry flagged for return to factory starts the query screen from the main
        // screen.
        new CategoryService(R.string.return_factory_query, CategoryService.FLAG_FACTORY, 0).showDetail(main);
        ReturnFactoryQueryActivity query = next(main, ReturnFactoryQueryActivity.class);
        query.findViewById(R.id.query).performClick();
        assertEquals(query.getString(R.string.query_content_empty), toast());
        // Seven digits are refused as a phone number.
        fill(query, R.id.contact_phone, "1380013");
        query.findViewById(R.id.query).performClick();
        assertEquals(query.getString(R.string.phone_number_error), toast());

        // Still in repair.
        fill(query, R.id.contact_phone, "");
        // Querying by this IMEI shows the first result layout, with the time the server gives.
        fill(query, R.id.imei, "861234050000011");
        query.findViewById(R.id.query).performClick();
        awaitShown(query.findViewById(R.id.query_result_1));
        assertEquals("IMEI：861234050000011", text(query, R.id.imei_1));
        assertEquals("2026-12-10 11:00", text(query, R.id.time_1));

        // Sent back and not yet rated: the stars take a score and the server keeps it.
        ReturnFactoryQueryActivity done = Robolectric.buildActivity(ReturnFactoryQueryActivity.class)
                .setup().get();
        // The express number searched differs from the number shown for the return trip.
        fill(done, R.id.express, "SF1000000001");
        done.findViewById(R.id.query).performClick();
        awaitShown(done.findViewById(R.id.query_result_2));
        assertEquals("寄回快递单号：SF1000000002", text(done, R.id.ems));
        assertEquals(View.VISIBLE, done.findViewById(R.id.evaluate_layout).getVisibility());
        // Sending with no star chosen is refused with the empty-score toast.
        done.findViewById(R.id.submit_evaluate).performClick();
        assertEquals(done.getString(R.string.repair_evaluate_score_empty), toast());
        done.findViewById(R.id.star_4).performClick();
        fill(done, R.id.evaluate_edit, "修得很快");
        done.findViewById(R.id.submit_evaluate).performClick();
        final ReturnFactoryQueryActivity sent = done;
        // The screen finishes once the server takes the rating, and the success toast is read
        // after that.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sent.isFinishing();
            }
        });
        assertEquals(done.getString(R.string.repair_evaluate_success), toast());

        ReturnFactoryQueryActivity again = Robolectric.buildActivity(ReturnFactoryQueryActivity.class)
                .setup().get();
        // This IMEI finds the record just rated: the stars are hidden and the saved text shows, so
        // a record takes one rating.
        fill(again, R.id.imei, "861234050000029");
        again.findViewById(R.id.query).performClick();
        awaitShown(again.findViewById(R.id.query_result_2));
        assertEquals(View.GONE, again.findViewById(R.id.evaluate_layout).getVisibility());
        assertEquals("修得很快", text(again, R.id.evaluate_content));
    }
}
