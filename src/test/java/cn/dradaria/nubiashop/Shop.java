package cn.dradaria.nubiashop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.PrefEditor;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** What the cart, checkout, payment and order tests share: the signed-in start, screens, requests. */
public class Shop {

    /** A fresh stub server and the main screen, the user signed in through its account tab. */
    public static MainActivity startSignedIn() throws Exception {
        ShopServer.reset();
        PrefEditor.writePublicInt(RuntimeEnvironment.getApplication(), "permissions_check", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SignIn.signIn(main);
        return main;
    }

    /** Puts the products (id, number, id, number ...) into the signed-in user's cart on the server. */
    public static void fillCart(int... items) throws Exception {
        for (int i = 0; i < items.length; i += 2) {
            Answer added = new Answer();
            ApiController.getInstance().addMerchandiseToCart(added, "[{\"itemId\":" + items[i]
                    + ",\"num\":" + items[i + 1] + ",\"type\":0}]", Account.INSTANCE.getTokenId());
            added.get();
        }
    }

    /**
     * Orders a charger and two earphones from the cart's checkout (the address book holds one
     * address); returns the start of the payment screen the checkout hands on to.
     */
    public static Intent placeOrder(MainActivity main) throws Exception {
        Answer added = new Answer();
        ApiController.getInstance().addAddress(added, Account.INSTANCE.getTokenId(), "张三",
                "10101", "", "长安街1号", "100000", "13800138000", "", 0);
        added.get();
        fillCart(201, 1, 202, 2);
        Intent intent = new Intent(main, SubmitOrderActivity.class);
        intent.putExtra("cartParam", "[{\"itemId\":201,\"num\":1,\"type\":0,\"preferentialType\":0},"
                + "{\"itemId\":202,\"num\":2,\"type\":0,\"preferentialType\":0}]");
        intent.putExtra("buyFrom", 1);
        intent.putExtra("is_cart", 1);
        SubmitOrderActivity submit = Robolectric.buildActivity(SubmitOrderActivity.class, intent)
                .setup().get();
        SignIn.settle();
        tap(submit.findViewById(R.id.submit_order));
        return started(submit, SelectPayActivity.class);
    }

    /**
     * Places an order of one product with the checkout's requests as the checkout screen sends
     * them, to the default address, paid online; returns its number.
     */
    public static String serverOrder(int productId) throws Exception {
        Answer checkout = new Answer();
        ApiController.getInstance().checkoutOut(checkout, 1,
                "[{\"itemId\":" + productId + ",\"num\":1,\"type\":0,\"preferentialType\":0}]");
        CheckoutOrder.ApkInfo info = ((CheckoutOrder) checkout.get()).getApkInfo();
        Answer submitted = new Answer();
        ApiController.getInstance().submitOrder(submitted, 1, info.getOrderSign(),
                info.getApkMemberAddress().getId(), "alipay", "WorkingDay", "1", "personal", "个人", "",
                0, 0, "0", "", "0");
        return ((OrderResult) submitted.get()).getOrderSn();
    }

    /** Pulls the list up from its end, as a finger does. */
    public static void pullUp(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    /** The last start of a screen of that type, taking the starts before it off the list. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent found = null;
        Intent intent;
        while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && type.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        assertNotNull("no " + type.getSimpleName() + " started", found);
        return found;
    }

    /** The screen of that type the given one started, created, resumed and loaded. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type, started(from, type)).setup().get();
        SignIn.settle();
        return activity;
    }

    /** Taps the main screen's bottom tab of that index and lets it load. */
    public static void tab(MainActivity main, int index) throws Exception {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabView)).getChildAt(0)).getChildAt(index)
                .performClick();
        SignIn.settle();
    }

    /** Taps a view and lets the requests it sends come back. */
    public static void tap(View view) throws Exception {
        view.performClick();
        SignIn.settle();
    }

    /**
     * A second's pause before a tap that the guard against double taps checks; the guard's last
     * tap may be left from an earlier test, whose clock ran further than this one's: it is forgotten.
     */
    public static void pause() throws Exception {
        Field last = NetworkUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Keeps the one answer of a request. */
    public static class Answer implements RequestCallback {
        public Object data;
        public AppException error;
        public String tag;

        @Override
        public void onComplete(Object data, String requestCode) {
            this.data = data;
            tag = requestCode;
        }

        @Override
        public void onError(AppException exception, String requestCode) {
            error = exception;
            tag = requestCode;
        }

        /** Waits for the answer, which must be no error. */
        public Object get() throws Exception {
            SignIn.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return tag != null;
                }
            });
            assertNotNull("no answer", tag);
            assertNull(error == null ? null : error.getDescription(), error);
            return data;
        }
    }
}
