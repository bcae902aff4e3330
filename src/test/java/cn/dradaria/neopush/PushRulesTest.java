package cn.dradaria.neopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import cn.dradaria.neopush.commons.PublishMessageHandler;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.service.NeoPushService;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.PushServer;
import stubserver.ShopServer;

/** The rules the push client rests on: the heartbeat's intervals, and which messages it shows. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private Application app;

    @Before
    public void setUp() {
        ShopServer.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Has the service send a heartbeat; returns the next heartbeat's delay (ms) as the bounds it
     * lies between, [set after the call ends, set as the call begins], or null when none is set.
     */
    private long[] heartbeat(ServiceController<NeoPushService> service) {
        long before = System.currentTimeMillis();
        service.withIntent(new Intent("send_ping")).startCommand(0, 1);
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        return alarm == null ? null : new long[]{alarm.triggerAtTime - after, alarm.triggerAtTime - before};
    }

    private void assertHeartbeat(long seconds, ServiceController<NeoPushService> service) {
        long[] delay = heartbeat(service);
        assertTrue(seconds + " s: " + Arrays.toString(delay),
                delay[0] <= seconds * 1000 && seconds * 1000 <= delay[1]);
    }

    private void configure(String strategy) {
        // The server's configuration comes as a pass-through order to the client (type 1).
        ControllerMessageHandler.handlePassthroughMessage(app,
                "{\"type\":1,\"content\":{\"switch_on\":" + (strategy == null ? 0 : 1)
                        + ",\"lock_time\":8,\"strategy\":" + (strategy == null ? "{\"fixed\":60}" : strategy) + "}}", 1);
    }

    @Test
    public void heartbeatFollowsTheConfiguredStrategy() {
        ServiceController<NeoPushService> service = Robolectric.buildService(NeoPushService.class).create();
        // the first heartbeat, set when the service starts, at the default interval
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        configure("{\"fixed\":120}");
        assertHeartbeat(120, service);
        assertHeartbeat(120, service);

        // A growing interval: from the least by the step, up to the most.
        configure("{\"delay_min\":60,\"delay_max\":300,\"interval\":100}");
        assertHeartbeat(160, service);
        assertHeartbeat(260, service);
        assertHeartbeat(300, service);

        configure("{\"random_min\":100,\"random_max\":200}");
        long[] random = heartbeat(service);
        assertTrue(random[1] >= 100000 && random[0] < 200000);

        // Switched off: no heartbeat at all.
        configure(null);
        assertNull(heartbeat(service));
    }

    /** A Publish frame of one message of the shop, shown now. */
    private static PublishMsg.Publish publish(long id, long overDatetime) {
        return publish(id, 5, overDatetime, "{}");
    }

    private static PublishMsg.Publish publish(long id, int type, long overDatetime, String extra) {
        PushServer.Frame frame = new PushServer.Frame(7);
        frame.u8(1);
        frame.u8(0);
        frame.i64(id);
        frame.string("cn.dradaria.nubiashop");
        frame.u8(type);
        frame.string("标题" + id);
        frame.string("内容");
        frame.string("");
        // its own notify id: one of the same id and day would replace it
        frame.u8((int) id);
        frame.u8(0);
        frame.u8(0);
        frame.i64(0);
        frame.i64(overDatetime);
        frame.i64(0);
        frame.string(extra);
        PublishMsg.Publish publish = new PublishMsg.Publish(ByteBuffer.wrap(frame.toBytes()));
        publish.parser();
        return publish;
    }

    @Test
    public void aMessageIsShownOnceAndNotPastItsEnd() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PublishMessageHandler.handlePublishMessage(app, publish(1, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // The same message again (sent twice by the server) is dropped, though the first is gone.
        manager.cancelAll();
        PublishMessageHandler.handlePublishMessage(app, publish(1, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // One whose end is past is dropped; one that ends later is shown.
        long now = System.currentTimeMillis() / 1000;
        PublishMessageHandler.handlePublishMessage(app, publish(2, now - 10));
        PublishMessageHandler.handlePublishMessage(app, publish(3, now + 3600));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("标题3", shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
    }

    /** The launcher's icon marks and widget: it keeps the last mark and widget state asked for. */
    public static class Launcher extends ContentProvider {
        static Bundle marked;
        public static Boolean widgetShown;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("fancyIcon".equals(method)) {
                marked = extras;
            } else if ("showWidget".equals(method)) {
                widgetShown = extras.getBoolean("showWidget");
            }
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void anIconMarkThatNeverEndsMarksTheLauncherIconInItsColour() {
        Launcher.marked = null;
        Robolectric.buildContentProvider(Launcher.class).create("cn.dradaria.launcher.unreadMark");
        // An end of 0 is never, as the server sends it; the colour is plain green.
        PublishMessageHandler.handlePublishMessage(app, publish(4, 7, 0, "{\"bgcolor\":65280}"));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNotNull(Launcher.marked);
        assertEquals(4, Launcher.marked.getLong("pushId"));
        assertEquals(Color.GREEN, Launcher.marked.getInt("bgColor"));
    }

    @Test
    public void launcherSetsTheMessageSwitchAndReportsClicksThroughTheAckProvider() {
        Uri provider = Uri.parse("content://cn.dradaria.nubiashop.fanIconAck");
        Bundle account = new Bundle();
        account.putString("account", "20001");
        assertEquals(1, app.getContentResolver().call(provider, "switchAction", "getswitch", account).getInt("status"));
        account.putInt("status", 0);
        app.getContentResolver().call(provider, "switchAction", "setswitch", account);
        assertEquals(0, app.getContentResolver().call(provider, "switchAction", "getswitch", account).getInt("status"));

        Bundle message = new Bundle();
        message.putLong("messageid", 1001);
        app.getContentResolver().call(provider, "fancyAction", "click", message);
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(NeoPushService.class.getName(), command.getComponent().getClassName());
        assertEquals("send_click", command.getStringExtra("command"));
        assertEquals(1001, command.getLongExtra("message_id", 0));
    }
}
