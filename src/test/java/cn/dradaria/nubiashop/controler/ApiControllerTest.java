/*
 * Tests ApiController against ShopServer by calling its request methods with an Answer callback
 * and waiting for the one reply. The tests check the parsed cart model, the error path with the
 * server's message, and the signed form body as sent. setUp resets ShopServer so cart and stock
 * start fresh, and settle lets replies still in flight land before the next test.
 */
package cn.dradaria.nubiashop.controler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.dradaria.nubiashop.SignIn;
import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.model.CartItem;
import cn.dradaria.nubiashop.model.MinusInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ShopServer;

/** Requests go out through ApiController and Volley and come back from the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class ApiControllerTest {

    /** Keeps the one answer of a request. */
    private static class Answer implements RequestCallback {
        /**
         * tag doubles as the done flag: either callback sets it to the request code, so non-null
         * means the request has answered.
         */
        Object data;
        AppException error;
        String tag;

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

        /**
         * Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 seconds, before
         * failing with "no answer"; idling lets replies posted to the main looper reach the
         * callbacks. Returns this so a field can be read straight off the call.
         */
        Answer await() throws InterruptedException {
            for (int i = 0; i < 250 && tag == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertNotNull("no answer", tag);
            return this;
        }
    }

    @Before
    public void setUp() {
        ShopServer.reset();
    }

    /** The replies still in flight arrive before the test ends, as they would on the device. */
    @After
    public void settle() throws Exception {
        SignIn.settle();
    }

    @Test
    public void itemsAddedToTheCartComeBackWithTheirQuantityPriceAndPromotion()
            throws Exception {
        ApiController api = ApiController.getInstance();
        Answer added = new Answer();
        // The item is sent once as a bare id and once as a JSON list with num 2, both for the same
        // user.
        api.addMerchandiseToCart(added, "201", "cart-user");
        assertNull(added.await().error);
        Answer addedTwo = new Answer();
        api.addMerchandiseToCart(addedTwo, "[{\"itemId\":202,\"num\":2,\"type\":0}]", "cart-user");
        assertEquals("add_to_cart", addedTwo.await().tag);

        Answer answer = new Answer();
        api.getCartInfo(answer, "cart-user");
        Cart cart = (Cart) answer.await().data;
        // Items come back in the order they were added, 201 then 202, with their prices as the
        // server reports them.
        assertEquals(2, cart.getCartItemList().size());
        CartItem charger = cart.getCartItemList().get(0);
        CartItem earbuds = cart.getCartItemList().get(1);
        assertEquals(201, charger.getMerchandise().getProductId());
        assertEquals(1, charger.getNumber());
        assertEquals(149.0, charger.getPrice(), 0.001);
        assertEquals(202, earbuds.getMerchandise().getProductId());
        assertEquals(2, earbuds.getNumber());
        assertEquals(598.0, earbuds.getPrice(), 0.001);
        // The tiers are parallel lists: index i pairs the threshold in getPrice with the cut in
        // getTotalPrice, 199 with 20 and 399 with 50, as the name's text reads.
        MinusInfo promotion = cart.getActivityList().get(0);
        assertEquals("配件满199减20，满399减50", promotion.getName());
        assertEquals(Arrays.asList(199, 399), promotion.getPrice());
        assertEquals(Arrays.asList(20, 50), promotion.getTotalPrice());
    }

    @Test
    public void aRefusedRequestReachesOnErrorWithTheServersMessage() throws Exception {
        Answer answer = new Answer();
        // num 999 is more than the server's stock, so only onError runs: data stays null while tag
        // and the server's description still arrive.
        ApiController.getInstance().addMerchandiseToCart(answer, "[{\"itemId\":201,\"num\":999}]",
                "cart-user");
        answer.await();
        assertNull(answer.data);
        assertEquals("add_to_cart", answer.tag);
        assertEquals("库存不足，最多可购买200件", answer.error.getDescription());
    }

    @Test
    public void aSignedRequestCarriesEveryFieldItSigned() throws Exception {
        // A one-element array lets the anonymous listener hand the body back out.
        final String[] body = new String[1];
        // Registered before the request is sent so it captures the form body bytes of the request
        // as they went out.
        VolleyApi.getInstance().getRequestQueue().addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        try {
                            body[0] = new String(request.getBody(), "UTF-8");
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                });
        Answer answer = new Answer();
        ApiController.getInstance().recordInstalled(answer, "860000000000001", "Z30", "15", "1.2",
                "02:00:00:00:00:00", "5.0", "shop");
        assertEquals("record_installed", answer.await().tag);

        ApiParams sent = new ApiParams();
        // Parses the body as form pairs; the split limit of 2 keeps any '=' inside a value.
        for (String pair : body[0].split("&")) {
            String[] kv = pair.split("=", 2);
            sent.with(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        // sign and a are taken out before the digest is rebuilt, so the check shows the signature
        // covers every other field but not the action name. Any field sent but not signed, or
        // signed but not sent, changes the digest.
        String sign = sent.remove("sign");
        assertEquals("rest.service.service.install", sent.remove("a"));
        assertEquals("860000000000001", sent.get("imei"));
        assertEquals("Z30", sent.get("phoneModel"));
        assertEquals(CommonUtils.getDigestSign(CommonUtils.sortParms(sent) + "YOUR_SIGN_KEY"), sign);
    }
}
