/*
 * Stands in for the shop server's checkout and orders: checkout sessions priced from the
 * catalogue (offers, minus activities, coupons, beans, shipping fee), orders kept in memory per
 * member with their status (to pay, paid and shipped, received, cancelled) and shipping records.
 * No payment service answers "paid": only a test may mark an order paid (ShopServer.payOrder).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class OrderApi implements ShopServer.Api {

    static final int TO_PAY = 130;
    static final int PAID = 131;

    /** Invoice types by the code the checkout sends, with the name its screens show. */
    private static final String[][] RECEIPT_KINDS = {{"personal", "个人"}, {"company", "单位"}};

    /** Delivery times by the code the checkout sends, with the name its screens show. */
    private static final String[][] SHIPPING_TIMES = {{"WorkingDay", "只工作日送货"},
            {"AllDay", "工作日、双休日与节假日均可送货"}, {"Weekend", "只双休日、节假日送货"}};

    /** A checkout: the member's chosen items and the coupons and beans applied. */
    static class Checkout {
        int member;
        JsonArray items = new JsonArray();
        String couponSns = "";
        boolean useCredit;
    }

    private final Catalogue mCatalogue;
    private final CartApi mCart;
    private final AddressApi mAddresses;
    private final CouponApi mCoupons;
    private final Messages mMessages;
    private final Map<String, Checkout> mCheckouts = new HashMap<String, Checkout>();
    private final List<JsonObject> mOrders = new ArrayList<JsonObject>();
    private int mNextId = 1;
    private int mNextOrderId = 1;

    OrderApi(Catalogue catalogue, CartApi cart, AddressApi addresses, CouponApi coupons,
            Messages messages) {
        mCatalogue = catalogue;
        mMessages = messages;
        mCart = cart;
        mAddresses = addresses;
        mCoupons = coupons;
    }

    static JsonObject payment(String code, String name) {
        JsonObject payment = new JsonObject();
        payment.addProperty("code", code);
        payment.addProperty("name", name);
        return payment;
    }

    static JsonArray payments() {
        JsonArray payments = new JsonArray();
        payments.add(payment("alipay", "支付宝"));
        payments.add(payment("wxapppay", "微信支付"));
        payments.add(payment("cod", "货到付款"));
        return payments;
    }

    /**
     * Starts a checkout of the items, a JSON list of {itemId, num, type, preferentialType}
     * (preferentialType 8: an increase offer of another item chosen).
     */
    String checkout(int member, String content) throws ShopServer.Failure {
        JsonArray sent;
        try {
            sent = JsonParser.parseString(content).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ShopServer.Failure(1, "结算商品有误");
        }
        if (sent.size() == 0) {
            throw new ShopServer.Failure(1, "请选择要结算的商品");
        }
        Checkout checkout = new Checkout();
        checkout.member = member;
        for (JsonElement e : sent) {
            JsonObject item = e.getAsJsonObject();
            int id = item.get("itemId").getAsInt();
            int num = item.has("num") ? item.get("num").getAsInt() : 1;
            JsonObject product = mCatalogue.product(id);
            if (num < 1 || mCatalogue.stock(id) < num) {
                throw new ShopServer.Failure(1, product.get("name").getAsString() + " 库存不足");
            }
            JsonObject line = new JsonObject();
            line.addProperty("productId", id);
            line.addProperty("number", num);
            line.addProperty("price", product.get("price").getAsDouble());
            line.addProperty("productType", item.has("type") ? item.get("type").getAsInt() : 0);
            if (item.has("preferentialType") && item.get("preferentialType").getAsInt() == 8) {
                line.addProperty("price", increasePrice(sent, id));
                line.addProperty("productType", 8);
            }
            checkout.items.add(line);
        }
        String sign = "OS" + System.currentTimeMillis() + mNextId++;
        mCheckouts.put(sign, checkout);
        return sign;
    }

    private double increasePrice(JsonArray sent, int productId) throws ShopServer.Failure {
        for (JsonElement e : mCatalogue.increase) {
            JsonObject offer = e.getAsJsonObject();
            if (offer.get("product").getAsInt() != productId) {
                continue;
            }
            for (JsonElement item : sent) {
                if (Catalogue.contains(offer.getAsJsonArray("trigger"),
                        item.getAsJsonObject().get("itemId").getAsInt())) {
                    return offer.get("price").getAsDouble();
                }
            }
        }
        throw new ShopServer.Failure(1, "加价购商品不满足条件");
    }

    Checkout session(String sign) throws ShopServer.Failure {
        Checkout checkout = mCheckouts.get(sign);
        if (checkout == null) {
            throw new ShopServer.Failure(1, "结算信息已失效，请重新结算");
        }
        return checkout;
    }

    /** The prices of a checkout: every amount of the order and the rows the screens show. */
    JsonObject amount(Checkout checkout) throws ShopServer.Failure {
        double products = 0;
        double accessories = 0;
        for (JsonElement e : checkout.items) {
            JsonObject line = e.getAsJsonObject();
            double sum = line.get("price").getAsDouble() * line.get("number").getAsInt();
            products += sum;
            if ("access".equals(mCatalogue.product(line.get("productId").getAsInt())
                    .get("cate").getAsString()) && line.get("productType").getAsInt() != 8) {
                accessories += sum;
            }
        }
        double minus = 0;
        for (JsonElement e : mCatalogue.activities) {
            JsonArray thresholds = e.getAsJsonObject().getAsJsonArray("price");
            for (int i = 0; i < thresholds.size(); i++) {
                if (accessories >= thresholds.get(i).getAsDouble()) {
                    minus = Math.max(minus,
                            e.getAsJsonObject().getAsJsonArray("totalPrice").get(i).getAsDouble());
                }
            }
        }
        double coupon = 0;
        for (String sn : checkout.couponSns.split(",")) {
            if (sn.trim().isEmpty()) {
                continue;
            }
            JsonObject held = mCoupons.usable(checkout.member, sn.trim());
            double base = "access".equals(held.get("cate").getAsString()) ? accessories : products;
            if (base < held.get("minAmount").getAsDouble()) {
                throw new ShopServer.Failure(1, "订单金额未满足优惠券使用条件");
            }
            coupon += held.get("couponValue").getAsDouble();
        }
        double shipping = products >= 99 ? 0 : 10;
        JsonObject credit = mCoupons.credit();
        int ratio = credit.get("ratio").getAsInt();
        int maxBeans = (int) Math.min(mCoupons.beanCount(checkout.member),
                Math.floor((products - minus - coupon) * credit.get("maxRate").getAsDouble()) * ratio);
        maxBeans = Math.max(0, maxBeans - maxBeans % ratio);
        double creditAmount = checkout.useCredit ? maxBeans / (double) ratio : 0;
        double total = Math.max(0, products - minus - coupon - creditAmount) + shipping;

        JsonObject amount = new JsonObject();
        amount.addProperty("maxCanUseCreditNum", maxBeans);
        amount.addProperty("usedCredit", checkout.useCredit ? maxBeans : 0);
        amount.addProperty("creditAmount", creditAmount);
        amount.addProperty("recyleAmount", 0);
        amount.addProperty("couponAmount", coupon);
        amount.addProperty("minusAmount", minus);
        amount.addProperty("shippingAmount", shipping);
        amount.addProperty("productAmount", products);
        amount.addProperty("orderAmount", total);
        JsonArray rows = new JsonArray();
        rows.add(priceRow("商品金额", "productAmount", "", products));
        rows.add(priceRow("运费", "shippingAmount", "+", shipping));
        if (minus > 0) {
            rows.add(priceRow("满减优惠", "minusAmount", "-", minus));
        }
        if (coupon > 0) {
            rows.add(priceRow("优惠券", "couponAmount", "-", coupon));
        }
        if (creditAmount > 0) {
            rows.add(priceRow("牛豆抵扣", "creditAmount", "-", creditAmount));
        }
        amount.add("priceShow", rows);
        return amount;
    }

    private static JsonObject priceRow(String title, String name, String prefix, double value) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("name", name);
        row.addProperty("prefix", prefix);
        row.addProperty("value", Catalogue.price(value));
        return row;
    }

    /** The checkout as the order screen reads it (CheckoutOrder.apkInfo). */
    JsonObject checkoutInfo(String sign, ShopServer.Call call) throws ShopServer.Failure {
        Checkout checkout = session(sign);
        JsonObject info = new JsonObject();
        for (JsonObject address : mAddresses.book(checkout.member)) {
            if (address.get("isDefault").getAsInt() == 1) {
                JsonObject chosen = new JsonObject();
                for (String key : new String[] {"id", "regionName", "address", "consignee", "mobile"}) {
                    chosen.add(key, address.get(key));
                }
                info.add("apkMemberAddress", chosen);
            }
        }
        info.add("payments", payments());
        info.addProperty("orderSign", sign);
        info.addProperty("apkSign", sign);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("allowReceipt", 1);
        JsonArray kinds = new JsonArray();
        for (String[] kind : RECEIPT_KINDS) {
            kinds.add(receiptKind(kind[0], kind[1]));
        }
        receipt.add("receiptInfos", kinds);
        info.add("receipt", receipt);
        info.addProperty("receiptLength", "15,18,20");
        info.add("apkOrderAmountInfo", amount(checkout));
        JsonArray products = new JsonArray();
        for (JsonElement e : checkout.items) {
            JsonObject line = e.getAsJsonObject();
            JsonObject product = mCatalogue.product(line.get("productId").getAsInt());
            JsonObject item = new JsonObject();
            item.add("productType", line.get("productType"));
            item.add("specId", line.get("productId"));
            item.add("productName", product.get("name"));
            item.add("number", line.get("number"));
            item.add("cateId", product.get("cateId"));
            item.add("price", line.get("price"));
            item.addProperty("image", call.url(product.get("image").getAsString()));
            item.add("childrenInfos", new JsonArray());
            products.add(item);
        }
        info.add("apkProductInfo", products);
        JsonArray coupons = new JsonArray();
        for (JsonObject coupon : mCoupons.coupons(checkout.member)) {
            if (CouponApi.state(coupon) == CouponApi.USABLE) {
                JsonObject offer = new JsonObject();
                offer.add("id", coupon.get("id"));
                offer.add("couponSn", coupon.get("couponSn"));
                offer.add("couponDisplayName", coupon.get("couponDisplayName"));
                offer.addProperty("couponValue", coupon.get("couponValue").getAsDouble());
                offer.addProperty("select", checkout.couponSns.contains(
                        coupon.get("couponSn").getAsString()));
                coupons.add(offer);
            }
        }
        info.add("coupons", coupons);
        JsonObject data = new JsonObject();
        data.add("apkInfo", info);
        return data;
    }

    private static JsonObject receiptKind(String en, String cn) {
        JsonObject kind = new JsonObject();
        kind.addProperty("nameEn", en);
        kind.addProperty("nameCn", cn);
        return kind;
    }

    /** Places the order of a checkout: its items leave the cart, its coupons and beans are spent. */
    JsonObject submit(Checkout checkout, int addressId, String paymentCode, String shippingTime,
            JsonObject receipt, ShopServer.Call call) throws ShopServer.Failure {
        JsonObject address = mAddresses.address(checkout.member, addressId);
        String paymentName = null;
        for (JsonElement e : payments()) {
            if (e.getAsJsonObject().get("code").getAsString().equals(paymentCode)) {
                paymentName = e.getAsJsonObject().get("name").getAsString();
            }
        }
        if (paymentName == null) {
            throw new ShopServer.Failure(1, "请选择支付方式");
        }
        JsonObject amount = amount(checkout);
        int id = mNextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("memberId", checkout.member);
        order.addProperty("id", String.valueOf(id));
        order.addProperty("orderSn", LocalDate.now(ZoneId.of("Asia/Shanghai"))
                .format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", id));
        order.addProperty("orderAmount", Catalogue.price(amount.get("orderAmount").getAsDouble()));
        order.addProperty("shippingAmount", Catalogue.price(amount.get("shippingAmount").getAsDouble()));
        order.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("orderStatus", 120);
        order.addProperty("paymentStatus", TO_PAY);
        order.addProperty("shippingStatus", 150);
        order.addProperty("paymentCode", paymentCode);
        order.addProperty("paymentName", paymentName);
        order.addProperty("shippingName", "顺丰速运");
        order.addProperty("shippingTime", shippingTime);
        order.addProperty("invoiceNumber", "");
        for (String key : new String[] {"address", "consignee", "mobile", "zipcode", "regionName"}) {
            order.add(key, address.get(key));
        }
        order.add("priceShow", amount.get("priceShow"));
        order.add("receiptInfo", receipt);
        order.addProperty("couponSns", checkout.couponSns);
        order.addProperty("usedCredit", amount.get("usedCredit").getAsInt());
        JsonArray products = new JsonArray();
        for (JsonElement e : checkout.items) {
            JsonObject line = e.getAsJsonObject();
            int productId = line.get("productId").getAsInt();
            JsonObject product = mCatalogue.product(productId);
            JsonObject item = new JsonObject();
            item.addProperty("productId", productId);
            item.add("salePrice", line.get("price"));
            item.add("productName", product.get("name"));
            item.addProperty("number", line.get("number").getAsString());
            item.add("productType", line.get("productType"));
            item.addProperty("imageId", call.url(product.get("image").getAsString()));
            item.addProperty("cateId", product.get("cateId").getAsString());
            item.addProperty("url", Catalogue.productLink(productId, call));
            item.add("children", new JsonArray());
            products.add(item);
            mCart.takeOut(checkout.member, productId, line.get("number").getAsInt());
            mCatalogue.sell(productId, line.get("number").getAsInt());
        }
        order.add("product", products);
        order.add("shipping", new JsonArray());
        for (String sn : checkout.couponSns.split(",")) {
            if (!sn.trim().isEmpty()) {
                mCoupons.usable(checkout.member, sn.trim()).addProperty("used", true);
            }
        }
        if (amount.get("usedCredit").getAsInt() > 0) {
            mCoupons.addBeans(checkout.member, -amount.get("usedCredit").getAsInt(),
                    "订单" + order.get("orderSn").getAsString() + "抵扣");
        }
        mOrders.add(0, order);
        JsonObject result = new JsonObject();
        result.add("orderId", order.get("id"));
        result.add("orderSn", order.get("orderSn"));
        result.add("orderAmount", order.get("orderAmount"));
        return result;
    }

    /**
     * Places an order the shop makes outside the cart (a reservation's deposit, a group buy): one
     * product at the price given, to be paid online, sent to the address given.
     */
    JsonObject place(int member, int productId, double price, JsonObject address,
            ShopServer.Call call) throws ShopServer.Failure {
        JsonObject product = mCatalogue.product(productId);
        int id = mNextOrderId++;
        JsonObject order = new JsonObject();
        order.addProperty("memberId", member);
        order.addProperty("id", String.valueOf(id));
        order.addProperty("orderSn", LocalDate.now(ZoneId.of("Asia/Shanghai"))
                .format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", id));
        order.addProperty("orderAmount", Catalogue.price(price));
        order.addProperty("shippingAmount", Catalogue.price(0));
        order.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
        order.addProperty("orderStatus", 120);
        order.addProperty("paymentStatus", TO_PAY);
        order.addProperty("shippingStatus", 150);
        order.addProperty("paymentCode", "alipay");
        order.addProperty("paymentName", "在线支付");
        order.addProperty("shippingName", "顺丰速运");
        order.addProperty("shippingTime", "不限送货时间");
        order.addProperty("invoiceNumber", "");
        for (String key : new String[] {"address", "consignee", "mobile", "zipcode", "regionName"}) {
            order.add(key, address.get(key));
        }
        JsonArray rows = new JsonArray();
        rows.add(priceRow("商品金额", "orderAmount", "", price));
        order.add("priceShow", rows);
        JsonObject receipt = new JsonObject();
        receipt.addProperty("needReceipt", "0");
        order.add("receiptInfo", receipt);
        order.addProperty("couponSns", "");
        order.addProperty("usedCredit", 0);
        JsonObject item = new JsonObject();
        item.addProperty("productId", productId);
        item.addProperty("salePrice", Catalogue.price(price));
        item.add("productName", product.get("name"));
        item.addProperty("number", "1");
        item.addProperty("productType", 1);
        item.addProperty("imageId", call.url(product.get("image").getAsString()));
        item.addProperty("cateId", product.get("cateId").getAsString());
        item.addProperty("url", Catalogue.productLink(productId, call));
        item.add("children", new JsonArray());
        JsonArray products = new JsonArray();
        products.add(item);
        order.add("product", products);
        order.add("shipping", new JsonArray());
        mCatalogue.sell(productId, 1);
        mOrders.add(0, order);
        return order;
    }

    JsonObject order(int member, String idOrSn) throws ShopServer.Failure {
        for (JsonObject order : mOrders) {
            if (order.get("memberId").getAsInt() == member
                    && (order.get("id").getAsString().equals(idOrSn)
                    || order.get("orderSn").getAsString().equals(idOrSn))) {
                return order;
            }
        }
        throw new ShopServer.Failure(1, "订单不存在");
    }

    /** The order as the app reads it, with its last shipping record. */
    static JsonObject show(JsonObject order) {
        JsonObject copy = order.deepCopy();
        JsonArray shipping = copy.getAsJsonArray("shipping");
        JsonObject last = new JsonObject();
        last.addProperty("info", shipping.size() == 0 ? "订单已提交，等待付款"
                : shipping.get(shipping.size() - 1).getAsJsonObject().get("remark").getAsString());
        last.addProperty("time", shipping.size() == 0 ? "" : shipping.get(shipping.size() - 1)
                .getAsJsonObject().get("acceptTime").getAsString());
        copy.add("lastShippingInfo", last);
        copy.remove("shipping");
        copy.remove("couponSns");
        copy.remove("usedCredit");
        return copy;
    }

    /**
     * An order as its detail reads it: the delivery time and the invoice type by name, the
     * creation time as a date (the list reads the seconds).
     */
    private static JsonObject detail(JsonObject order) {
        JsonObject copy = show(order);
        JsonObject receipt = copy.getAsJsonObject("receiptInfo");
        for (String[] time : SHIPPING_TIMES) {
            if (time[0].equals(copy.get("shippingTime").getAsString())) {
                copy.addProperty("shippingTime", time[1]);
            }
        }
        for (String[] kind : RECEIPT_KINDS) {
            if (receipt.has("type") && kind[0].equals(receipt.get("type").getAsString())) {
                receipt.addProperty("type", kind[1]);
            }
        }
        copy.addProperty("addTime", Instant.ofEpochSecond(copy.get("addTime").getAsLong())
                .atZone(ZoneId.of("Asia/Shanghai"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return copy;
    }

    int count(int member, int tab) {
        int count = 0;
        for (JsonObject order : mOrders) {
            if (order.get("memberId").getAsInt() == member && inTab(order, tab)) {
                count++;
            }
        }
        return count;
    }

    /** Tabs of the order list: 1 to pay, 2 to receive, 3 received, anything else all. */
    private static boolean inTab(JsonObject order, int tab) {
        int status = order.get("orderStatus").getAsInt();
        switch (tab) {
            case 1:
                return status == 120 && order.get("paymentStatus").getAsInt() == TO_PAY;
            case 2:
                return status == 121 || status == 122;
            case 3:
                return status == 125;
            default:
                return true;
        }
    }

    private void addShipping(JsonObject order, String where, String remark) {
        JsonObject record = new JsonObject();
        record.addProperty("acceptAddress", where);
        record.addProperty("acceptTime", LocalDateTime.now(ZoneId.of("Asia/Shanghai"))
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        record.addProperty("remark", remark);
        order.getAsJsonArray("shipping").add(record);
    }

    /** The payment of an order has come in: it is confirmed and handed to the courier. */
    void pay(String orderSn) throws ShopServer.Failure {
        for (JsonObject order : mOrders) {
            if (order.get("orderSn").getAsString().equals(orderSn)) {
                if (order.get("orderStatus").getAsInt() != 120) {
                    throw new ShopServer.Failure(1, "订单当前状态不能支付");
                }
                order.addProperty("orderStatus", 122);
                order.addProperty("paymentStatus", PAID);
                order.addProperty("shippingStatus", 158);
                order.addProperty("invoiceNumber", "SF" + order.get("orderSn").getAsString());
                addShipping(order, "深圳市", "您的订单已支付，商品已出库");
                addShipping(order, "深圳市", "快件已由顺丰速运揽收");
                mMessages.send(order.get("memberId").getAsInt(), Messages.LOGISTICS, "订单已发货",
                        "您的订单已由顺丰速运揽收，运单号" + order.get("invoiceNumber").getAsString(),
                        order.getAsJsonArray("product").get(0).getAsJsonObject().get("imageId")
                                .getAsString(), order.get("orderSn").getAsString(), 0);
                return;
            }
        }
        throw new ShopServer.Failure(1, "订单不存在");
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.order.v3.flow.checkout":
                return ShopServer.ok(checkoutInfo(checkout(call.memberId(), call.get("content")), call));
            case "rest.order.v3.flow.changeAmount": {
                // Sent as the order screen calls it: recycleSn the checkout's sign, isNew the
                // coupon numbers, recycleType whether beans are used.
                Checkout checkout = session(call.get("recycleSn"));
                if (checkout.member != call.memberId()) {
                    throw new ShopServer.Failure(1, "结算信息已失效，请重新结算");
                }
                String before = checkout.couponSns;
                checkout.couponSns = call.get("isNew");
                checkout.useCredit = "1".equals(call.get("recycleType"));
                try {
                    return ShopServer.ok(amount(checkout));
                } catch (ShopServer.Failure f) {
                    checkout.couponSns = before;
                    throw f;
                }
            }
            case "rest.order.v3.flow.commitOrder": {
                // Sent as the order screen calls it: couponSn the coupons, orderType the beans
                // used (0 for none).
                Checkout checkout = session(call.get("orderSign"));
                if (checkout.member != call.memberId()) {
                    throw new ShopServer.Failure(1, "结算信息已失效，请重新结算");
                }
                checkout.couponSns = call.get("couponSn");
                checkout.useCredit = call.getInt("orderType", 0) > 0;
                JsonObject receipt = new JsonObject();
                receipt.addProperty("needReceipt", call.get("isInvoice"));
                receipt.addProperty("type", call.get("invoiceCode"));
                receipt.addProperty("title", call.get("invoiceTitle"));
                receipt.addProperty("identifyNumber", call.get("taxNo"));
                receipt.addProperty("content", "商品明细");
                receipt.addProperty("downloadLink", "");
                JsonObject result = submit(checkout, call.getInt("addressId", 0),
                        call.get("payment"), call.get("shippingTime"), receipt, call);
                mCheckouts.remove(call.get("orderSign"));
                return ShopServer.ok(result);
            }
            case "rest.order.v3.flow.bindCoupon": {
                int member = call.memberId();
                mCoupons.grant(member, call.get("couponSn"));
                JsonArray list = new JsonArray();
                for (JsonObject coupon : mCoupons.coupons(member)) {
                    if (CouponApi.state(coupon) == CouponApi.USABLE) {
                        JsonObject offer = new JsonObject();
                        offer.add("id", coupon.get("id"));
                        offer.add("couponSn", coupon.get("couponSn"));
                        offer.add("couponDisplayName", coupon.get("couponDisplayName"));
                        offer.addProperty("couponValue", coupon.get("couponValue").getAsDouble());
                        offer.addProperty("select", false);
                        list.add(offer);
                    }
                }
                return ShopServer.ok(list);
            }
            case "rest.order.order.getAllOrder":
            case "rest.order.order.getOrderStatus": {
                int member = call.memberId();
                int tab = call.getInt("status", 4);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject order : mOrders) {
                    if (order.get("memberId").getAsInt() == member && inTab(order, tab)) {
                        list.add(show(order));
                    }
                }
                return ShopServer.ok(CouponApi.page(list, call));
            }
            case "rest.order.order.getOrder":
                return ShopServer.ok(detail(order(call.memberId(), call.get("id"))));
            case "rest.order.order.cancelOrder": {
                JsonObject order = order(call.memberId(), call.get("id"));
                int status = order.get("orderStatus").getAsInt();
                if (status == 123) {
                    throw new ShopServer.Failure(10013, "订单已取消");
                }
                if (order.get("paymentStatus").getAsInt() == PAID) {
                    throw new ShopServer.Failure(10015, "订单已支付，不能取消");
                }
                if (status != 120) {
                    throw new ShopServer.Failure(1, "订单当前状态不能取消");
                }
                order.addProperty("orderStatus", 123);
                for (JsonElement e : order.getAsJsonArray("product")) {
                    mCatalogue.sell(e.getAsJsonObject().get("productId").getAsInt(),
                            -e.getAsJsonObject().get("number").getAsInt());
                }
                for (String sn : order.get("couponSns").getAsString().split(",")) {
                    for (JsonObject coupon : mCoupons.coupons(call.memberId())) {
                        if (coupon.get("couponSn").getAsString().equals(sn.trim())) {
                            coupon.addProperty("used", false);
                        }
                    }
                }
                if (order.get("usedCredit").getAsInt() > 0) {
                    mCoupons.addBeans(call.memberId(), order.get("usedCredit").getAsInt(),
                            "订单" + order.get("orderSn").getAsString() + "取消退回");
                }
                return ShopServer.ok(null);
            }
            case "rest.order.order.memberAccepted": {
                JsonObject order = order(call.memberId(), call.get("id"));
                int status = order.get("orderStatus").getAsInt();
                if (status == 125) {
                    throw new ShopServer.Failure(10014, "订单已确认收货");
                }
                if (status != 121 && status != 122) {
                    throw new ShopServer.Failure(1, "订单尚未发货");
                }
                order.addProperty("orderStatus", 125);
                order.addProperty("shippingStatus", 161);
                addShipping(order, order.get("regionName").getAsString(), "已签收，感谢使用顺丰");
                int earned = (int) (order.get("orderAmount").getAsDouble()
                        * mCoupons.credit().get("earnPerYuan").getAsDouble());
                mCoupons.addBeans(call.memberId(), earned,
                        "订单" + order.get("orderSn").getAsString() + "购物奖励");
                return ShopServer.ok(null);
            }
            case "rest.order.order.checkPay": {
                JsonObject order = order(call.memberId(), call.get("id"));
                if (order.get("paymentStatus").getAsInt() != PAID) {
                    throw new ShopServer.Failure(1, "订单尚未支付");
                }
                return ShopServer.ok(null);
            }
            case "rest.order.order.checkSf": {
                JsonObject order = order(call.memberId(), call.get("id"));
                JsonArray records = new JsonArray();
                for (JsonElement e : order.getAsJsonArray("shipping")) {
                    records.add(e);
                }
                JsonObject reply = ShopServer.ok(records);
                reply.addProperty("expressName", order.get("shippingName").getAsString());
                reply.addProperty("paymentName", order.get("paymentName").getAsString());
                reply.addProperty("orderSn", order.get("orderSn").getAsString());
                return reply;
            }
            case "rest.order.order.getOrderShippingInfo": {
                JsonObject order = order(call.memberId(), call.get("ordersn"));
                JsonObject data = new JsonObject();
                data.addProperty("expressName", order.get("shippingName").getAsString());
                data.addProperty("invoiceNumber", order.get("invoiceNumber").getAsString());
                data.addProperty("image", order.getAsJsonArray("product").get(0)
                        .getAsJsonObject().get("imageId").getAsString());
                int count = 0;
                for (JsonElement e : order.getAsJsonArray("product")) {
                    count += e.getAsJsonObject().get("number").getAsInt();
                }
                data.addProperty("number", String.valueOf(count));
                // The newest record first.
                JsonArray shipping = order.getAsJsonArray("shipping");
                JsonArray info = new JsonArray();
                for (int i = shipping.size() - 1; i >= 0; i--) {
                    JsonObject record = new JsonObject();
                    record.add("info", shipping.get(i).getAsJsonObject().get("remark"));
                    record.add("time", shipping.get(i).getAsJsonObject().get("acceptTime"));
                    info.add(record);
                }
                data.add("shippinginfo", info);
                return ShopServer.ok(data);
            }
            default:
                return null;
        }
    }
}
