package cn.dradaria.nubiashop.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.dradaria.neopush.service.NeoPushService;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import stubserver.PushServer;
import stubserver.ShopServer;

/** The push jobs from the main screen, against the push stub server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String PACKAGE = "cn.dradaria.nubiashop";

    private Application app;
    private PushServer server;
    private ServiceController<NeoPushService> service;

    @Before
    public void setUp() {
        ShopServer.reset();
        server = PushServer.get();
        app = RuntimeEnvironment.getApplication();
        PrefEditor.writePublicInt(app, "permissions_check", 1);
    }

    @After
    public void logOut() {
        Account.INSTANCE.emptyAccount();
    }

    /**
     * Runs what the system would until the condition holds (at most 10 s): the main looper's
     * tasks (its clock moved on a second each round) and the push service's commands.
     */
    private void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            runStartedServices();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (NeoPushService.class.getName().equals(intent.getComponent().getClassName())) {
                if (service == null) {
                    service = Robolectric.buildService(NeoPushService.class).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    private void startMainScreenAndRegister() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.regId(PACKAGE) != null;
            }
        });
    }

    @Test
    public void mainScreenRegistersWithThePushServer() throws Exception {
        startMainScreenAndRegister();
        assertNotNull(server.regId(PACKAGE));
    }
}
