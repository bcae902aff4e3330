/*
 * Stands in for the shop server's payment methods: the ways an unpaid order can be paid, the
 * parameters each payment app is started with (WeChat prepay, Alipay and the other pay apps'
 * strings), instalment terms and the draw page after payment (none). Payment itself never comes
 * in from them; only a test marks an order paid (ShopServer.payOrder).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

class PayApi implements ShopServer.Api {

    private static final String[][] METHODS = {
            {"alipay", "支付宝"}, {"wxapppay", "微信支付"}, {"alipayhb", "花呗分期"},
            {"unionpayapp", "银联支付"}, {"cmblifepay", "掌上生活"}, {"snpay", "苏宁支付"},
            {"jdpay", "京东支付"}};

    private final OrderApi mOrders;
    private final AfterSaleApi mAfterSale;

    PayApi(OrderApi orders, AfterSaleApi afterSale) {
        mOrders = orders;
        mAfterSale = afterSale;
    }

    /** The member's order (by id or number) that still waits for its payment; type 3 is a plan order. */
    private JsonObject unpaid(ShopServer.Call call, String idOrSn) throws ShopServer.Failure {
        if ("3".equals(call.get("type"))) {
            return mAfterSale.unpaid(call.memberId(), idOrSn);
        }
        JsonObject order = mOrders.order(call.memberId(), idOrSn);
        if (order.get("orderStatus").getAsInt() != 120
                || order.get("paymentStatus").getAsInt() != OrderApi.TO_PAY) {
            throw new ShopServer.Failure(1, "订单无需支付");
        }
        if ("cod".equals(order.get("paymentCode").getAsString())) {
            throw new ShopServer.Failure(1, "货到付款订单请在收货时付款");
        }
        return order;
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Orders from 600 yuan may be paid in instalments. */
    private static boolean instalments(JsonObject order) {
        return order.get("orderAmount").getAsDouble() >= 600;
    }

    /** The order string a pay app is started with. */
    private static String payString(JsonObject order, String code) {
        return "out_trade_no=" + order.get("orderSn").getAsString() + "&total_amount="
                + order.get("orderAmount").getAsString() + "&subject=商城订单&payment=" + code
                + "&nonce=" + nonce();
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.order.order.getOrderPaymentMethods": {
                JsonObject order = unpaid(call, call.get("id"));
                JsonArray payments = new JsonArray();
                for (String[] method : METHODS) {
                    // Instalments only for the orders that allow them (see alipayHb).
                    if ("alipayhb".equals(method[0]) && !instalments(order)) {
                        continue;
                    }
                    JsonObject payment = new JsonObject();
                    payment.addProperty("bankPayment", false);
                    payment.addProperty("paymentCode", method[0]);
                    payment.addProperty("paymentName", method[1]);
                    payments.add(payment);
                }
                JsonObject data = new JsonObject();
                data.add("payments", payments);
                return ShopServer.ok(data);
            }
            case "rest.order.order.createPayment": {
                JsonObject order = unpaid(call, call.get("id"));
                JsonObject data = new JsonObject();
                data.addProperty("appId", "wx0000000000000000");
                data.addProperty("partnerId", "1900000109");
                data.addProperty("prepayId", "wx" + order.get("orderSn").getAsString() + nonce().substring(0, 8));
                data.addProperty("package", "Sign=WXPay");
                data.addProperty("nonceStr", nonce());
                data.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                data.addProperty("sign", nonce().toUpperCase());
                return ShopServer.ok(data);
            }
            case "rest.order.order.createPaymentParams":
            case "rest.order.order.createPaymentForAlipay": {
                JsonObject order = unpaid(call, call.get("id"));
                JsonObject data = new JsonObject();
                data.addProperty("paystring", payString(order, call.get("paymentCode")));
                data.addProperty("payjson", "{\"orderSn\":\"" + order.get("orderSn").getAsString()
                        + "\",\"amount\":\"" + order.get("orderAmount").getAsString() + "\"}");
                return ShopServer.ok(data);
            }
            case "rest.order.order.createPaymentForSnpay": {
                JsonObject order = unpaid(call, call.get("id"));
                JsonObject data = new JsonObject();
                data.addProperty("payurl", call.url("/h5/pay.html?" + payString(order, "snpay")));
                return ShopServer.ok(data);
            }
            case "rest.order.order.alipayHb": {
                // 3, 6 and 12 instalments: each term's fee in percent of the amount, the seller's
                // share of it in percent (none).
                JsonObject order = unpaid(call, call.get("id"));
                double amount = order.get("orderAmount").getAsDouble();
                JsonObject data = new JsonObject();
                data.addProperty("issupport", instalments(order));
                data.addProperty("hbFenqi", "{\"3\":\"2.3\",\"6\":\"4.5\",\"12\":\"7.5\"}");
                data.addProperty("hbSellerPercents", "{\"3\":0,\"6\":0,\"12\":0}");
                data.addProperty("hbDefaultCnt", 3);
                // Each of the 3 payments: a third of the amount with its 2.3 percent fee.
                data.addProperty("hbDefaultDue", Math.round(amount * (100 + 2.3) / 100 / 3 * 100) / 100.0);
                return ShopServer.ok(data);
            }
            case "rest.order.v2.flow.getPaySuccessUrl": {
                // No lucky draw runs here: no page, so the app shows its own pay success screen.
                mOrders.order(call.memberId(), call.get("orderId"));
                JsonObject data = new JsonObject();
                data.addProperty("url", "");
                return ShopServer.ok(data);
            }
            default:
                return null;
        }
    }
}
