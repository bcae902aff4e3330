/*
 * Stands in for the shop server's start and home page methods: splash list, install record,
 * regions file, home lists, shortcut entrance, home products, limit sale, the new-user gift and
 * the header bar's menu.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class HomeApi implements ShopServer.Api {

    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    private final Catalogue mCatalogue;
    private final CouponApi mCoupons;
    /** Installs recorded, by device id. */
    private final Map<String, JsonObject> mInstalls = new HashMap<String, JsonObject>();
    /** Members that have taken the new-user gift. */
    private final Set<Integer> mNewUserTaken = new HashSet<Integer>();

    HomeApi(Catalogue catalogue, CouponApi coupons) {
        mCatalogue = catalogue;
        mCoupons = coupons;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.content.splash.getSplashImages":
                return ShopServer.ok(current(mCatalogue.home.getAsJsonArray("splash"), call));
            case "rest.service.service.install":
                return install(call);
            case "rest.service.service.getAllRegions": {
                JsonObject file = new JsonObject();
                file.addProperty("downloadPath", call.url(Catalogue.REGIONS_PATH));
                file.addProperty("fileMd5", mCatalogue.regionsMd5);
                return ShopServer.ok(file);
            }
            case "rest.content.jingxuan.getall":
                return choiceness(call);
            case "rest.content.bannerbtn.getall": {
                JsonObject entrance = mCatalogue.home.getAsJsonObject("entrance");
                JsonObject data = Catalogue.withUrls(entrance, call);
                data.add("icons", Catalogue.withUrls(entrance.getAsJsonArray("icons"), call));
                return ShopServer.ok(data);
            }
            case "rest.content.headmenu.getall":
                return ShopServer.ok(Catalogue.withUrls(mCatalogue.home.getAsJsonArray("headMenu"), call));
            case "rest.content.homeproducts.getall":
                return homeProducts(call);
            case "rest.user.user.getLimitSaleInfo":
                return limitSale(call);
            case "rest.user.user.doNewMemberActive":
                return newUser(call);
            default:
                return null;
        }
    }

    /** Entries whose time window has not ended, in sortNum order as the data lists them. */
    private static JsonArray current(JsonArray entries, ShopServer.Call call) {
        long now = System.currentTimeMillis() / 1000;
        JsonArray list = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("endTime") && entry.get("endTime").getAsLong() < now) {
                continue;
            }
            list.add(Catalogue.withUrls(entry, call));
        }
        return list;
    }

    private JsonObject install(ShopServer.Call call) {
        // Devices without a readable IMEI are told apart by their MAC (sent as location).
        String device = call.get("imei").isEmpty() ? call.get("location") : call.get("imei");
        JsonObject record = new JsonObject();
        for (String key : new String[] {"location", "phoneModel", "phoneVersion",
                "androidVersion", "appVersion", "phoneBrand"}) {
            record.addProperty(key, call.get(key));
        }
        mInstalls.put(device, record);
        return ShopServer.ok(null);
    }

    private JsonObject choiceness(ShopServer.Call call) {
        JsonObject lists = mCatalogue.home.getAsJsonObject("choiceness");
        JsonObject data = new JsonObject();
        for (String key : new String[] {"slide", "show", "other"}) {
            data.add(key, current(lists.getAsJsonArray(key), call));
        }
        data.addProperty("newmemberactive", call.url(lists.get("newmemberactive").getAsString()));
        return ShopServer.ok(data);
    }

    private JsonObject homeProducts(ShopServer.Call call) throws ShopServer.Failure {
        JsonObject lists = mCatalogue.home.getAsJsonObject("homeProducts");
        JsonObject data = new JsonObject();
        JsonArray hot = productCards(lists.getAsJsonArray("hot"), call);
        JsonArray jingxuan = productCards(lists.getAsJsonArray("jingxuan"), call);
        data.addProperty("hotCount", hot.size());
        data.addProperty("jingxuanCount", jingxuan.size());
        data.add("hot", hot);
        data.add("hotBanner", Catalogue.withUrls(lists.getAsJsonArray("hotBanner"), call));
        data.add("jingxuan", jingxuan);
        data.add("jinxuanBanner", Catalogue.withUrls(lists.getAsJsonArray("jinxuanBanner"), call));
        return ShopServer.ok(data);
    }

    private JsonArray productCards(JsonArray ids, ShopServer.Call call) throws ShopServer.Failure {
        JsonArray cards = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject product = mCatalogue.product(id.getAsInt());
            JsonObject card = new JsonObject();
            card.addProperty("id", product.get("id").getAsString());
            card.addProperty("productName", product.get("name").getAsString());
            card.addProperty("subtitle", product.get("subtitle").getAsString());
            card.addProperty("image", call.url(product.get("image").getAsString()));
            card.addProperty("link", Catalogue.productLink(id.getAsInt(), call));
            card.add("price", product.get("price"));
            card.add("originalPrice", product.get("originalPrice"));
            JsonObject memberPrice = new JsonObject();
            memberPrice.addProperty("status", 0);
            memberPrice.addProperty("price", "0.00");
            memberPrice.addProperty("rankname", "");
            card.add("memberPrice", memberPrice);
            JsonObject salePoint = new JsonObject();
            salePoint.addProperty("text", "");
            salePoint.addProperty("color", "");
            card.add("extendSalePoint", product.has("salePoint")
                    ? product.getAsJsonObject("salePoint").deepCopy() : salePoint);
            cards.add(card);
        }
        return cards;
    }

    /**
     * Sessions start each day at the listed times (Beijing time) and last the given minutes: in
     * a session endlefttime counts the seconds to its end, otherwise beginlefttime counts the
     * seconds to the next one.
     */
    private JsonObject limitSale(ShopServer.Call call) throws ShopServer.Failure {
        JsonObject sale = mCatalogue.home.getAsJsonObject("limitSale");
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        long length = sale.get("minutes").getAsLong() * 60;
        long begin = Long.MAX_VALUE;
        long end = 0;
        for (JsonElement e : sale.getAsJsonArray("sessions")) {
            ZonedDateTime start = now.with(LocalTime.parse(e.getAsString()));
            long since = now.toEpochSecond() - start.toEpochSecond();
            if (since >= 0 && since < length) {
                end = length - since;
            }
            long until = since < 0 ? -since : -since + 24 * 3600;
            begin = Math.min(begin, until);
        }
        JsonObject data = new JsonObject();
        data.addProperty("url", call.url(sale.get("url").getAsString()));
        data.addProperty("beginlefttime", end > 0 ? 0 : begin);
        data.addProperty("endlefttime", end);
        data.addProperty("hasmembership", false);
        JsonArray items = new JsonArray();
        for (JsonElement e : sale.getAsJsonArray("products")) {
            int id = e.getAsJsonObject().get("product").getAsInt();
            JsonObject product = mCatalogue.product(id);
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(id));
            item.addProperty("productname", product.get("name").getAsString());
            item.addProperty("productdesc", product.get("subtitle").getAsString());
            item.addProperty("img", call.url(product.get("image").getAsString()));
            item.addProperty("url", Catalogue.productLink(id, call));
            // The sale price, and the usual price the strip strikes through.
            item.addProperty("price", Catalogue.price(e.getAsJsonObject().get("price").getAsDouble()));
            item.addProperty("originalPrice", Catalogue.price(product.get("price").getAsDouble()));
            item.addProperty("memberPrice", "0.00");
            item.addProperty("memberpricedesc", "");
            items.add(item);
        }
        data.add("productinfo", items);
        return ShopServer.ok(data);
    }

    /**
     * A signed-in member gets the new-user gift (its coupon, and the page showing it) once;
     * everyone else gets none.
     */
    private JsonObject newUser(ShopServer.Call call) throws ShopServer.Failure {
        JsonObject gift = mCatalogue.home.getAsJsonObject("newUser");
        JsonObject data = new JsonObject();
        String token = call.get("token_id");
        if (token.isEmpty() || "null".equals(token) || !mNewUserTaken.add(call.memberId())) {
            data.addProperty("activity_type", 0);
            data.addProperty("unique_code", "");
            data.addProperty("page_url", "");
        } else {
            String code;
            try {
                code = mCoupons.grant(call.memberId(), mCoupons.newUserCoupon())
                        .get("couponSn").getAsString();
            } catch (ShopServer.Failure f) {
                // Already bound by its code: the gift has been taken.
                data.addProperty("activity_type", 0);
                data.addProperty("unique_code", "");
                data.addProperty("page_url", "");
                return ShopServer.ok(data);
            }
            data.addProperty("activity_type", gift.get("activityType").getAsInt());
            data.addProperty("unique_code", code);
            data.addProperty("page_url", call.url(gift.get("page").getAsString() + "?code=" + code));
        }
        return ShopServer.ok(data);
    }
}
