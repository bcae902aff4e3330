/*
 * Stands in for the shop server's coupons and beans (credit points): each member's coupons,
 * bound by code from stubs/server/data/coupons.json, and bean balance with its history, kept in
 * memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CouponApi implements ShopServer.Api {

    static final int USED = 1;
    static final int USABLE = 2;
    static final int EXPIRED = 3;

    private final JsonObject mData;
    private final Map<Integer, List<JsonObject>> mCoupons = new HashMap<Integer, List<JsonObject>>();
    /** Each member's data-plan cards, bound like coupons and kept apart from them. */
    private final Map<Integer, List<JsonObject>> mNetflows = new HashMap<Integer, List<JsonObject>>();
    private final Map<Integer, List<JsonObject>> mBeans = new HashMap<Integer, List<JsonObject>>();
    private int mNextId = 1;

    private final Catalogue mCatalogue;

    CouponApi(Catalogue catalogue) {
        mCatalogue = catalogue;
        mData = catalogue.read("coupons.json").getAsJsonObject();
    }

    private static String today(int plusDays) {
        return LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(plusDays)
                .format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    List<JsonObject> coupons(int member) {
        return of(mCoupons, member);
    }

    private static List<JsonObject> of(Map<Integer, List<JsonObject>> map, int member) {
        List<JsonObject> list = map.get(member);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            map.put(member, list);
        }
        return list;
    }

    /** 1 used, 3 expired, 2 usable. */
    static int state(JsonObject coupon) {
        if (coupon.get("used").getAsBoolean()) {
            return USED;
        }
        return coupon.get("endTime").getAsString().compareTo(today(0)) < 0 ? EXPIRED : USABLE;
    }

    /** Gives the member a coupon of the kind the code names. */
    JsonObject grant(int member, String code) throws ShopServer.Failure {
        for (JsonElement e : mData.getAsJsonArray("coupons")) {
            JsonObject kind = e.getAsJsonObject();
            if (!kind.get("code").getAsString().equalsIgnoreCase(code)) {
                continue;
            }
            // A data-plan card is bound like a coupon and listed apart from them.
            boolean netflow = kind.has("netflowValue");
            List<JsonObject> held = of(netflow ? mNetflows : mCoupons, member);
            for (JsonObject other : held) {
                if (other.get("couponId").equals(kind.get("couponId"))) {
                    throw new ShopServer.Failure(1, "您已领取过该优惠券");
                }
            }
            int id = mNextId++;
            JsonObject coupon = new JsonObject();
            coupon.addProperty("id", String.valueOf(id));
            coupon.addProperty("couponId", kind.get("couponId").getAsString());
            coupon.addProperty("couponName", kind.get("couponName").getAsString());
            coupon.addProperty("couponSn", String.format("CP%08d", 20000000 + id * 7919));
            coupon.addProperty("couponType", kind.get("couponType").getAsString());
            coupon.addProperty("couponValue", kind.get("value").getAsString());
            coupon.addProperty("couponDisplayName", kind.get("couponDisplayName").getAsString());
            coupon.addProperty("minAmount", kind.get("minAmount").getAsString());
            String cate = kind.has("cate") ? kind.get("cate").getAsString() : "";
            coupon.addProperty("cate", cate);
            // The products it applies to: those of its category, or all of them.
            StringBuilder ids = new StringBuilder();
            for (JsonObject product : mCatalogue.products.values()) {
                if (cate.isEmpty() || cate.equals(product.get("cate").getAsString())) {
                    ids.append(ids.length() > 0 ? "," : "").append(product.get("id").getAsString());
                }
            }
            coupon.addProperty("productSpecIds", ids.toString());
            coupon.addProperty("startTime", today(0));
            coupon.addProperty("endTime", today(kind.get("days").getAsInt()));
            coupon.addProperty("used", false);
            coupon.addProperty("isNetflow", netflow ? 1 : 0);
            coupon.addProperty("netflowDisplayName", netflow ? kind.get("couponDisplayName").getAsString() : "");
            coupon.addProperty("netflowId", netflow ? String.valueOf(id) : "");
            coupon.addProperty("netflowSn", netflow ? String.format("NF%08d", 30000000 + id * 7919) : "");
            coupon.addProperty("netflowValue", netflow ? kind.get("netflowValue").getAsString() : "");
            held.add(coupon);
            return coupon;
        }
        throw new ShopServer.Failure(1, "优惠码无效");
    }

    /** The member's usable coupon with this number; refused when there is none. */
    JsonObject usable(int member, String sn) throws ShopServer.Failure {
        for (JsonObject coupon : coupons(member)) {
            if (coupon.get("couponSn").getAsString().equals(sn)) {
                if (state(coupon) != USABLE) {
                    throw new ShopServer.Failure(1, "优惠券已使用或已过期");
                }
                return coupon;
            }
        }
        throw new ShopServer.Failure(1, "优惠券不存在");
    }

    /** A day as the lists send it: the seconds of its start, as text. */
    static String seconds(String day) {
        return String.valueOf(LocalDate.parse(day).atStartOfDay(ZoneId.of("Asia/Shanghai")).toEpochSecond());
    }

    /** The coupon as the app reads it (the state as canUse and isExpire, the days in seconds). */
    static JsonObject show(JsonObject coupon) {
        JsonObject copy = coupon.deepCopy();
        copy.addProperty("startTime", seconds(coupon.get("startTime").getAsString()));
        copy.addProperty("endTime", seconds(coupon.get("endTime").getAsString()));
        int state = state(coupon);
        copy.addProperty("canUse", state == USABLE ? "1" : "0");
        copy.addProperty("isExpire", state == EXPIRED ? 1 : 0);
        copy.remove("used");
        return copy;
    }

    String newUserCoupon() {
        return mData.get("newUserCoupon").getAsString();
    }

    JsonObject credit() {
        return mData.getAsJsonObject("credit");
    }

    List<JsonObject> beans(int member) {
        List<JsonObject> list = mBeans.get(member);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            mBeans.put(member, list);
            addBeans(member, credit().get("newMember").getAsInt(), "新会员注册赠送");
        }
        return list;
    }

    int beanCount(int member) {
        int count = 0;
        for (JsonObject entry : beans(member)) {
            count += entry.get("income").getAsInt();
        }
        return count;
    }

    /** Adds (or, negative, takes) beans with a note for the history. */
    void addBeans(int member, int income, String note) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", mNextId++);
        entry.addProperty("memberId", member);
        entry.addProperty("income", income);
        entry.addProperty("incomeTime", today(0));
        entry.addProperty("effectiveTime", today(365));
        entry.addProperty("note", note);
        entry.addProperty("isExpire", 0);
        beans(member).add(entry);
    }

    /** A member's coupons, or data-plan cards, in the state wanted (0: any). */
    private List<JsonObject> shown(int member, boolean netflow, int wanted) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject coupon : of(netflow ? mNetflows : mCoupons, member)) {
            if (wanted == 0 || state(coupon) == wanted) {
                list.add(show(coupon));
            }
        }
        return list;
    }

    /** One page of a list: page_number items per page, page_offset the page (from 1). */
    static JsonArray page(List<JsonObject> list, ShopServer.Call call) throws ShopServer.Failure {
        int size = Math.max(1, call.getInt("page_number", 20));
        int page = Math.max(1, call.getInt("page_offset", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i < list.size() && i < page * size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.user.user.getCoupon":
                return ShopServer.ok(page(shown(call.memberId(), false, call.getInt("type", USABLE)), call));
            case "rest.user.user.getNetflow":
                // type 2 usable, 1 used, 0 any; page_offset counts items.
                return ShopServer.ok(ReservationApi.slice(shown(call.memberId(), true, call.getInt("type", 0)), call));
            case "rest.user.user.useNetflowCard": {
                // The card is topped up to the phone number given, once.
                int member = call.memberId();
                if (!call.get("mobile").matches("1\\d{10}")) {
                    throw new ShopServer.Failure(2, "手机号码格式不正确");
                }
                for (JsonObject coupon : of(mNetflows, member)) {
                    if (coupon.get("id").getAsString().equals(call.get("id"))
                            && coupon.get("netflowSn").getAsString().equals(call.get("netflowsn"))) {
                        if (state(coupon) != USABLE) {
                            throw new ShopServer.Failure(3, "流量卡已使用或已过期");
                        }
                        coupon.addProperty("used", true);
                        coupon.addProperty("mobile", call.get("mobile"));
                        return ShopServer.ok(null);
                    }
                }
                throw new ShopServer.Failure(1, "流量卡不存在");
            }
            case "rest.user.user.bindCoupon": {
                JsonObject coupon = grant(call.memberId(), call.get("couponSn"));
                JsonObject data = new JsonObject();
                data.add("couponSn", coupon.get("couponSn"));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getCouponNum": {
                int[] counts = new int[4];
                for (JsonObject coupon : coupons(call.memberId())) {
                    counts[state(coupon)]++;
                }
                JsonObject data = new JsonObject();
                data.addProperty("use", counts[USABLE]);
                data.addProperty("used", counts[USED]);
                data.addProperty("expire", counts[EXPIRED]);
                return ShopServer.ok(data);
            }
            case "rest.user.user.getCanUseCouponList": {
                // The products named (productSpecIds), or all of them.
                call.token();
                String ids = "," + call.get("productSpecIds").replace(" ", "") + ",";
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject product : mCatalogue.products.values()) {
                    if (ids.length() > 2 && !ids.contains("," + product.get("id").getAsString() + ",")) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.add("productName", product.get("name"));
                    item.addProperty("specValue", product.has("spec") ? product.get("spec").getAsString() : "");
                    item.addProperty("colorName", product.has("colorName") ? product.get("colorName").getAsString() : "");
                    item.addProperty("price", Catalogue.price(product.get("price").getAsDouble()));
                    item.addProperty("imageFile", call.url(product.get("image").getAsString()));
                    item.addProperty("url", Catalogue.productLink(product.get("id").getAsInt(), call));
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("list", page(list, call));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getCredit": {
                // The count, with the page of the beans' rules.
                JsonObject data = new JsonObject();
                data.addProperty("count", beanCount(call.memberId()));
                data.addProperty("link", call.url("/h5/beans.html"));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getCreditType": {
                // type 2: income, 3: spent (as the beans screen sends them), otherwise all; the
                // newest first.
                int type = call.getInt("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject entry : beans(call.memberId())) {
                    int income = entry.get("income").getAsInt();
                    if (type == 2 && income < 0 || type == 3 && income > 0) {
                        continue;
                    }
                    list.add(0, entry);
                }
                return ShopServer.ok(page(list, call));
            }
            case "rest.user.user.getCreditDesc":
                return ShopServer.ok(credit().get("desc"));
            default:
                return null;
        }
    }
}
