/*
 * Stands in for the shop's after-sale insurance server: the protection plans of
 * stubs/server/data/aftersale.json a phone can still get, and each member's plan orders (with
 * their uploaded photos, served back under /upload/) kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the after-sale plan actions by name, returning null for any other. It works from the
 * plan data read out of aftersale.json and one list of plan orders shared by all members. submit
 * creates or rewrites an order only after plans confirms that the phone model offers the chosen
 * plan and that no other order holds it for the same IMEI, and it stores the sent photos in
 * mUploads through upload. An order stays editable and payable until pay stamps its payTime, and
 * pay reuses unpaid's check, so paying an order whose payTime is set fails. Stored image paths
 * stay relative; replies turn them into links with call.url, on copies wherever a stored order is
 * sent.
 */
class AfterSaleApi implements ShopServer.Api {

    private final Catalogue mCatalogue;
    /**
     * Never written after construction: plans deep-copies each plan before editing it.
     */
    private final JsonObject mData;
    /**
     * Holds every member's orders in creation order and never removes any; the list size sets new
     * ids in submit.
     */
    private final List<JsonObject> mOrders = new ArrayList<JsonObject>();
    /** Uploaded photos by path. */
    final Map<String, byte[]> mUploads = new HashMap<String, byte[]>();

    AfterSaleApi(Catalogue catalogue) {
        mCatalogue = catalogue;
        mData = catalogue.read("aftersale.json").getAsJsonObject();
    }

    /**
     * Matches member and number together, so another member's order number fails with code 1.
     */
    private JsonObject order(int member, String orderSn) throws ShopServer.Failure {
        for (JsonObject order : mOrders) {
            if (order.get("memberId").getAsInt() == member
                    && order.get("orderSn").getAsString().equals(orderSn)) {
                return order;
            }
        }
        throw new ShopServer.Failure(1, "保障订单不存在");
    }

    /** The member's plan order (by id or number) that still waits for its payment, as PayApi reads it. */
    JsonObject unpaid(int member, String idOrSn) throws ShopServer.Failure {
        // Ids are compared as text, so both the id 7001 and the number BZ7001 find the same order.
        for (JsonObject order : mOrders) {
            if (order.get("memberId").getAsInt() == member
                    && (order.get("id").getAsString().equals(idOrSn) || order.get("orderSn").getAsString().equals(idOrSn))) {
                // A non-empty payTime means the order is paid: the call fails with code 1 and
                // gives no bill.
                if (!order.get("payTime").getAsString().isEmpty()) {
                    throw new ShopServer.Failure(1, "订单无需支付");
                }
                JsonObject bill = new JsonObject();
                bill.add("orderSn", order.get("orderSn"));
                // The bill's amount is the plan price stored at submit.
                bill.add("orderAmount", order.get("productAmount"));
                return bill;
            }
        }
        throw new ShopServer.Failure(1, "保障订单不存在");
    }

    /** The payment of a plan order has come in: it is no longer editable. */
    void pay(String orderSn) throws ShopServer.Failure {
        for (JsonObject order : mOrders) {
            if (order.get("orderSn").getAsString().equals(orderSn)) {
                // Searches all members by number, then reuses unpaid with the owner's id, so a
                // second payment fails with code 1 before any field changes.
                unpaid(order.get("memberId").getAsInt(), orderSn);
                order.addProperty("paymentName", "在线支付");
                // Shanghai local time to the minute; this non-empty value is what ends editing and
                // the payment link in the list.
                order.addProperty("payTime", LocalDateTime.now(ZoneId.of("Asia/Shanghai"))
                        .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                order.addProperty("paymentdesc", "已支付");
                order.addProperty("statusDesc", "已支付");
                return;
            }
        }
        throw new ShopServer.Failure(1, "保障订单不存在");
    }

    /** The phone model of a device: the catalogue phone whose model the name starts with. */
    private String modelOf(String phoneModel) {
        // Only products of cate phone count, and the first match in the products map's iteration
        // order wins; with none, the device name comes back unchanged.
        for (JsonObject product : mCatalogue.products.values()) {
            // Keeps the name up to the first space followed by a digit: a product named "Phone X
            // 8GB" gives "Phone X", which a device "Phone X Pro" then matches.
            String model = product.get("name").getAsString().split(" \\d")[0];
            if ("phone".equals(product.get("cate").getAsString()) && phoneModel.startsWith(model)) {
                return model;
            }
        }
        return phoneModel;
    }

    /** The plans for a model; one the device already has (outside orderSn) cannot be bought again. */
    private JsonArray plans(String model, String imei, String orderSn, ShopServer.Call call) {
        JsonArray list = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("insurances")) {
            JsonObject plan = e.getAsJsonObject();
            boolean fits = false;
            // The model must equal one of the plan's models exactly; any prefix matching happens
            // earlier, in modelOf.
            for (JsonElement m : plan.getAsJsonArray("models")) {
                fits |= m.getAsString().equals(model);
            }
            if (!fits) {
                continue;
            }
            boolean held = false;
            // Orders of all members count: the same IMEI and plan sku in any order other than
            // orderSn marks the plan held; an empty orderSn excludes no order, since stored
            // numbers are never empty.
            for (JsonObject order : mOrders) {
                held |= order.get("imei").getAsString().equals(imei)
                        && order.get("insuranceSku").equals(plan.get("insurance_sku"))
                        && !order.get("orderSn").getAsString().equals(orderSn);
            }
            // Copied so that removing models and rewriting agreementlink leave mData untouched.
            JsonObject item = plan.deepCopy();
            item.remove("models");
            item.addProperty("model", model);
            // A held plan is still listed, with canBuy 0, rather than dropped.
            item.addProperty("canBuy", held ? 0 : 1);
            item.addProperty("agreementlink", call.url(item.get("agreementlink").getAsString()));
            list.add(item);
        }
        return list;
    }

    private String upload(String data, String name) {
        // No photo was sent: nothing is stored, and submit keeps the order's previous path.
        if (data.isEmpty()) {
            return "";
        }
        byte[] bytes;
        try {
            // Strips a data URL head up to the first comma; the MIME decoder skips line breaks
            // inside the base64.
            bytes = Base64.getMimeDecoder().decode(data.replaceFirst("^data:[^,]*,", ""));
        } catch (IllegalArgumentException e) {
            // Text that is not base64 is kept as its UTF-8 bytes rather than rejected.
            bytes = data.getBytes(StandardCharsets.UTF_8);
        }
        // Named from the order number and field, e.g. BZ7001_phoneImg, so a new upload on edit
        // replaces the old bytes under the same path.
        String path = "/upload/" + name + ".jpg";
        mUploads.put(path, bytes);
        return path;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.service.aftersale.getOrderList": {
                int member = call.memberId();
                List<JsonObject> list = new ArrayList<JsonObject>();
                // Walks backwards so the newest orders come first.
                for (int i = mOrders.size() - 1; i >= 0; i--) {
                    JsonObject order = mOrders.get(i);
                    if (order.get("memberId").getAsInt() != member) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", order.get("id").getAsInt());
                    item.add("orderSn", order.get("orderSn"));
                    item.add("statusDesc", order.get("statusDesc"));
                    item.add("insuranceName", order.get("insuranceName"));
                    item.add("orderAmount", order.get("productAmount"));
                    item.add("payAmount", order.get("productAmount"));
                    item.addProperty("image", call.url(order.get("phoneImg").getAsString()));
                    // An order can be edited and paid until its payment comes in.
                    boolean unpaid = order.get("payTime").getAsString().isEmpty();
                    // Only unpaid orders get a payment link, which points at /h5/pay.html with the
                    // order number.
                    if (unpaid) {
                        item.addProperty("paymentLink", call.url("/h5/pay.html?sn=" + order.get("orderSn").getAsString()));
                    }
                    item.addProperty("canedit", unpaid);
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("list", CouponApi.page(list, call));
                return ShopServer.ok(data);
            }
            case "rest.service.aftersale.getOrderDetail": {
                // Deep-copied so the url rewriting below leaves the stored relative paths intact
                // for later replies.
                JsonObject order = order(call.memberId(), call.get("orderSn")).deepCopy();
                for (String key : new String[] {"phoneImg", "phoneBackImg", "receiptImg"}) {
                    order.addProperty(key, call.url(order.get(key).getAsString()));
                }
                return ShopServer.ok(order);
            }
            case "rest.service.aftersale.getOrderForm": {
                int member = call.memberId();
                JsonObject data = new JsonObject();
                String orderSn = call.get("orderSn");
                // Without orderSn the reply is a blank form with no plans; with one, the order
                // must belong to the member.
                if (!orderSn.isEmpty()) {
                    JsonObject order = order(member, orderSn);
                    JsonObject info = new JsonObject();
                    for (String key : new String[] {"orderSn", "username", "mobile", "buydate",
                            "buysource", "productAmount", "phonemodel", "phoneSku", "insuranceSku",
                            "insuranceName", "imei"}) {
                        info.add(key, order.get(key));
                    }
                    info.addProperty("phoneImg", call.url(order.get("phoneImg").getAsString()));
                    info.addProperty("phoneBackImg", call.url(order.get("phoneBackImg").getAsString()));
                    data.add("info", info);
                    // The stored phonemodel is reduced by modelOf, and the order does not count as
                    // holding its own plan.
                    data.add("canbuyinsurance", plans(modelOf(order.get("phonemodel").getAsString()),
                            order.get("imei").getAsString(), orderSn, call));
                } else {
                    data.add("canbuyinsurance", new JsonArray());
                }
                data.add("allregions", mData.get("buySources"));
                data.add("canbuydate", mData.get("buyDates"));
                JsonObject link = new JsonObject();
                JsonObject agreement = new JsonObject();
                // The agreement and sample image links are rebuilt from mData's relative paths
                // through call.url on every request.
                agreement.addProperty("halfyear", call.url(mData.getAsJsonObject("agreement").get("halfyear").getAsString()));
                agreement.addProperty("oneyear", call.url(mData.getAsJsonObject("agreement").get("oneyear").getAsString()));
                link.add("agreement", agreement);
                JsonArray images = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("sampleImages")) {
                    images.add(call.url(e.getAsString()));
                }
                link.add("imageurl", images);
                data.add("extendlink", link);
                return ShopServer.ok(data);
            }
            case "rest.service.aftersale.getInsuranceForImei": {
                call.memberId();
                String imei = call.get("imei");
                // The IMEI must be exactly 15 digits; letters, spaces or 14 digits fail with code
                // 1.
                if (!imei.matches("\\d{15}")) {
                    throw new ShopServer.Failure(1, "请输入正确的IMEI号");
                }
                // The device's model, from the known devices.
                String model = null;
                // service.json is read again on each call, and the loop does not stop at a match,
                // so the last device listed with this IMEI wins.
                for (JsonElement e : mCatalogue.read("service.json").getAsJsonObject().getAsJsonArray("devices")) {
                    if (e.getAsJsonObject().get("imei").getAsString().equals(imei)) {
                        model = e.getAsJsonObject().get("model").getAsString();
                    }
                }
                if (model == null) {
                    throw new ShopServer.Failure(1, "未查询到该设备");
                }
                JsonObject data = new JsonObject();
                // Here the device model is used as listed, without modelOf, and any orderSn sent
                // along is excluded from the held check.
                data.add("list", plans(model, imei, call.get("orderSn"), call));
                return ShopServer.ok(data);
            }
            case "rest.service.aftersale.submitOrder":
                return submit(call);
            default:
                return null;
        }
    }

    private JsonObject submit(ShopServer.Call call) throws ShopServer.Failure {
        int member = call.memberId();
        // Only the action doedit rewrites an existing order; any other value creates a new one.
        boolean edit = "doedit".equals(call.get("action"));
        if (call.get("name").isEmpty() || !call.get("mobile").matches("1\\d{10}")) {
            throw new ShopServer.Failure(1, "请填写姓名和正确的手机号码");
        }
        String imei = call.get("imei");
        String model = modelOf(call.get("phonemodel"));
        JsonObject plan = null;
        // A new order excludes no existing order from the held check, so a plan already held for
        // this IMEI by any order is refused.
        for (JsonElement e : plans(model, imei, edit ? call.get("orderSn") : "", call)) {
            // The last plan with the sent sku wins; plans already keeps only those for this model.
            if (e.getAsJsonObject().get("insurance_sku").getAsString().equals(call.get("insuranceSku"))) {
                plan = e.getAsJsonObject();
            }
        }
        if (plan == null || plan.get("canBuy").getAsInt() != 1) {
            throw new ShopServer.Failure(1, "该设备不能购买此保障服务");
        }
        JsonObject order;
        if (edit) {
            order = order(member, call.get("orderSn"));
        } else {
            order = new JsonObject();
            // Ids count up from 7001 by list size, e.g. the third order on the server becomes 7003
            // with number BZ7003; they stay unique because orders are never removed.
            int id = 7001 + mOrders.size();
            order.addProperty("id", id);
            order.addProperty("memberId", member);
            order.addProperty("orderSn", "BZ" + id);
            order.addProperty("addTime", LocalDateTime.now(ZoneId.of("Asia/Shanghai"))
                    .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            order.addProperty("phoneImg", "");
            order.addProperty("phoneBackImg", "");
            order.addProperty("receiptImg", "");
            mOrders.add(order);
        }
        String sn = order.get("orderSn").getAsString();
        // Every submit, edit included, sets the status to awaiting review and the payment fields
        // back to unpaid.
        order.addProperty("statusDesc", "待审核");
        order.addProperty("username", call.get("name"));
        order.addProperty("mobile", call.get("mobile"));
        order.addProperty("buydate", call.get("buydate"));
        order.addProperty("buysource", call.get("buysource"));
        order.addProperty("buysourcedesc", call.get("buysource"));
        order.addProperty("imei", imei);
        order.addProperty("phonemodel", call.get("phonemodel"));
        order.addProperty("phoneSku", "");
        order.add("insuranceSku", plan.get("insurance_sku"));
        order.add("insuranceName", plan.get("insurance_name"));
        // The plan price, passed through Catalogue.price, becomes productAmount, the amount that
        // bills and the list report.
        order.addProperty("productAmount", Catalogue.price(plan.get("insurance_price").getAsDouble()));
        order.addProperty("paymentName", "");
        order.addProperty("payTime", "");
        order.addProperty("paymentdesc", "未支付");
        order.addProperty("checkTime", "");
        order.addProperty("checkRemark", "");
        String[][] photos = {{"phonePhoto", "phoneImg"}, {"billPhoto", "phoneBackImg"}, {"invoicePhoto", "receiptImg"}};
        for (String[] photo : photos) {
            String path = upload(call.get(photo[0]), sn + "_" + photo[1]);
            // An empty photo keeps the earlier path on edit, or the blank path set at creation.
            if (!path.isEmpty()) {
                order.addProperty(photo[1], path);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("orderSn", sn);
        return ShopServer.ok(data);
    }
}
