/*
 * Runs the push client's jobs as the main screen starts them, against a stub push server, and
 * checks registration, alias, notifications and the home widget. Robolectric does not run started
 * services on its own, so `await` loops: it moves the main looper's clock, and
 * `runStartedServices` runs any queued push-service start on one service controller that is
 * created once per test and reused. Each test registers through `startMainScreenAndRegister`,
 * which keeps the main screen's controller in `mainScreen` so later taps can reach it as new
 * intents. `setUp` resets the shop stub and sets the same `permissions_check` preference the login
 * tests set before opening the main screen.
 */
package cn.dradaria.nubiashop.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.neopush.PushRulesTest;
import cn.dradaria.neopush.service.NeoPushService;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.WidgetProvider;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.PushServer;
import stubserver.ShopServer;

/** The push jobs from the main screen, against the push stub server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String PACKAGE = "cn.dradaria.nubiashop";

    private Application app;
    /**
     * The stub server holds registrations, aliases, uploads, acks and clicks, and the tests poll
     * it.
     */
    private PushServer server;
    /**
     * Null until the first push-service start; after that it is reused, so the service keeps its
     * state across commands.
     */
    private ServiceController<NeoPushService> service;
    /**
     * Kept so taps can be delivered as new intents to the screen that is already running.
     */
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        ShopServer.reset();
        server = PushServer.get();
        app = RuntimeEnvironment.getApplication();
        PrefEditor.writePublicInt(app, "permissions_check", 1);
    }

    @After
    public void logOut() throws Exception {
        SignIn.settle();
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Runs what the system would until the condition holds (at most 10 s): the main looper's
     * tasks (its clock moved on a second each round) and the push service's commands.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so a condition that already holds runs no
        // round. The real sleep gives the stub server's threads time to answer, up to 500 rounds
        // in all.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            runStartedServices();
            Thread.sleep(20);
        }
        // One more idle runs whatever the last round posted, even when the loop ends at once.
        ShadowLooper.idleMainLooper();
    }

    private void runStartedServices() {
        Intent intent;
        // Drains the queue of started services. Intents for other services are taken off the queue
        // and dropped; only push-service intents are run.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (NeoPushService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(NeoPushService.class).create();
                }
                // Each start is delivered with flags 0 and start id 1.
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private MainActivity startMainScreenAndRegister() throws Exception {
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // The idle runs what `setup()` posted before polling the server for a registration id.
        ShadowLooper.idleMainLooper();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.regId(PACKAGE) != null;
            }
        });
        return main;
    }

    @Test
    public void mainScreenRegistersWithThePushServer() throws Exception {
        startMainScreenAndRegister();
        assertNotNull(server.regId(PACKAGE));
        // and reports the client's version
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.uploads().isEmpty();
            }
        });
        assertEquals(PACKAGE, server.uploads().get(0).get("packagename"));

        // A later start has the registration: it only tells the server the app is active.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.received(24);
            }
        });
        assertTrue(server.received(24));
    }

    @Test
    public void signingInSetsTheAliasToTheUsersId() throws Exception {
        MainActivity main = startMainScreenAndRegister();
        SignIn.signIn(main);
        final String uid = String.valueOf(Account.INSTANCE.getUid());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return uid.equals(server.alias(PACKAGE));
            }
        });
        assertEquals(uid, server.alias(PACKAGE));
    }

    /** The shop's own message, as the push server passes it through. */
    private static String shopMessage(int actionType, String action) {
        // `actionType` and `action` are joined into the JSON as given; the tests pass 2 with a
        // product page URL.
        return "{\"title\":\"新品上市\",\"content\":\"新手机今天开卖\",\"activeType\":\"新品\","
                + "\"beginDate\":\"2026-12-01\",\"endDate\":\"2026-12-31\",\"actionType\":" + actionType
                + ",\"action\":\"" + action + "\"}";
    }

    @Test
    public void passedThroughMessageShowsANotificationWhoseTapOpensItsPage() throws Exception {
        startMainScreenAndRegister();
        String page = ShopServer.BASE_URL + "/h5/product.html?id=1";
        // This publish puts the whole shop message in the payload and leaves the title and text
        // arguments empty; the app shows the title and content taken from inside the payload.
        final long id = server.publish(PACKAGE, 1, "", "", shopMessage(2, page), "{}");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits for both the shown notification and the server's record of the
                // ack, since either could come first.
                return !shadowOf(manager).getAllNotifications().isEmpty() && server.acked(id);
            }
        });
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新品上市", shadowOf(notification).getContentTitle());
        assertEquals("新手机今天开卖", shadowOf(notification).getContentText());
        assertTrue(server.acked(id));

        // The main screen is running: the tap comes to it as a new intent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Clearing the queue first means the next started activity read is the one the tap caused.
        shadowOf(mainScreen.get()).clearNextStartedActivities();
        mainScreen.newIntent(tap);
        Intent opened = shadowOf(mainScreen.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(page, opened.getStringExtra("load_url"));
    }

    @Test
    public void homeWidgetShowsTheLastPushAndItsTapOpensIt() throws Exception {
        // Static, so it is reset to null here; otherwise a value left by an earlier test could
        // pass the assertions below.
        PushRulesTest.Launcher.widgetShown = null;
        // The launcher provider is registered under this authority so the app's show and hide
        // requests reach it and set `widgetShown`.
        Robolectric.buildContentProvider(PushRulesTest.Launcher.class).create("cn.dradaria.launcher.unreadMark");
        startMainScreenAndRegister();
        String page = ShopServer.BASE_URL + "/h5/product.html?id=2";
        server.publish(PACKAGE, 1, "", "", shopMessage(2, page), "{}");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppContext.getPushMessage() != null;
            }
        });
        // The launcher is asked to show the widget.
        assertEquals(Boolean.TRUE, PushRulesTest.Launcher.widgetShown);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is created only after the push arrived, so its first view already shows the
        // stored message.
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        View view = widgets.getViewFor(widget);
        assertEquals("新品上市", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("新品" + app.getString(R.string.recommend),
                ((TextView) view.findViewById(R.id.tv_type)).getText().toString());

        view.findViewById(R.id.ll_container).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Other activities may be started by the click; this skips them until it reaches the one
        // aimed at the main screen.
        while (opened != null && !MainActivity.class.getName().equals(opened.getComponent().getClassName())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(1, opened.getIntExtra("type", -1));
        assertEquals(page, opened.getStringExtra("load_url"));

        // The running main screen opens the page, which clears the stored push.
        shadowOf(mainScreen.get()).clearNextStartedActivities();
        mainScreen.newIntent(opened);
        // The web screen is built from the intent the main screen started, because building it is
        // what clears the stored push.
        Robolectric.buildActivity(WebActivity.class, shadowOf(mainScreen.get()).getNextStartedActivity()).setup();
        assertEquals("", PrefEditor.readPublicString(app, "push_message", ""));
        // The push is read: the launcher is asked to hide the widget.
        assertEquals(Boolean.FALSE, PushRulesTest.Launcher.widgetShown);
    }

    @Test
    public void notificationMessageShowsAndItsTapOpensItsLinkThroughTheMainScreen() throws Exception {
        startMainScreenAndRegister();
        String page = ShopServer.BASE_URL + "/h5/product.html?id=3";
        String link = "shopapp://open?linkUrl=" + URLEncoder.encode(page, "UTF-8");
        // Unlike the pass-through message, this one carries its own title and text, and the link
        // goes in the last JSON argument as an app URI with the page URL encoded in it.
        final long id = server.publish(PACKAGE, 5, "订单已发货", "您的订单已发货", "", "{\"uri\":\"" + link + "\"}");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shadowOf(manager).getAllNotifications().isEmpty();
            }
        });
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("订单已发货", shadowOf(notification).getContentTitle());
        assertEquals("您的订单已发货", shadowOf(notification).getContentText());

        // Sending the pending intent records the started activity on the application, and the
        // server is told of the click.
        notification.contentIntent.send();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.clicked(id);
            }
        });
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The intent is resolved through the package manager rather than read from a component,
        // since the tap carries the link URI.
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        // Signed out, the main screen has the user sign in first, then opens the link.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, opened).setup();
        MainActivity main = started.get();
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        // Answering the sign-in request with RESULT_OK lets the main screen go on and open the
        // link.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("load_url"));

        // Signed in, with the main screen running, the same tap comes to it as a new intent.
        SignIn.signIn(main);
        shadowOf(main).clearNextStartedActivities();
        started.newIntent(opened);
        web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("load_url"));
    }
}
