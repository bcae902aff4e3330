package cn.dradaria.neopush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.commons.PublishMessageHandler;
import cn.dradaria.neopush.protocol.model.message.PublishMsg;
import cn.dradaria.neopush.service.NeoPushService;

import java.nio.ByteBuffer;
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

    /** Has the service send a heartbeat; returns how many seconds ahead it set the next one, or null. */
    private Long heartbeat(ServiceController<NeoPushService> service) {
        long now = System.currentTimeMillis();
        service.withIntent(new Intent("send_ping")).startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        return alarm == null ? null : Math.round((alarm.triggerAtTime - now) / 1000.0);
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
        assertEquals(Long.valueOf(120), heartbeat(service));
        assertEquals(Long.valueOf(120), heartbeat(service));

        // A growing interval: from the least by the step, up to the most.
        configure("{\"delay_min\":60,\"delay_max\":300,\"interval\":100}");
        assertEquals(Long.valueOf(160), heartbeat(service));
        assertEquals(Long.valueOf(260), heartbeat(service));
        assertEquals(Long.valueOf(300), heartbeat(service));

        configure("{\"random_min\":100,\"random_max\":200}");
        long random = heartbeat(service);
        assertEquals(true, random >= 100 && random < 200);

        // Switched off: no heartbeat at all.
        configure(null);
        assertNull(heartbeat(service));
    }

    /** A Publish frame of one message of the shop, shown now. */
    private static PublishMsg.Publish publish(long id, long overDatetime) {
        PushServer.Frame frame = new PushServer.Frame(7);
        frame.u8(1);
        frame.u8(0);
        frame.i64(id);
        frame.string("cn.dradaria.nubiashop");
        frame.u8(5);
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
        frame.string("{}");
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
}
