/*
 * Stands in for the shop server's member centre beyond coupons and beans: member benefits and
 * ranks, the account and discover page links, medals, shares, priority (NB) codes, data-plan
 * cards, trade-in vouchers and gift vouchers, each member's kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class MemberApi implements ShopServer.Api {

    private final Catalogue mCatalogue;
    private final JsonObject mAccounts;
    private final JsonObject mCoupons;
    private final CouponApi mCredit;
    private final Map<Integer, List<JsonObject>> mNbCodes = new HashMap<Integer, List<JsonObject>>();
    private final Map<Integer, JsonArray> mMedalLogs = new HashMap<Integer, JsonArray>();
    private final Map<Integer, Integer> mShares = new HashMap<Integer, Integer>();
    private final JsonObject mShareData;
    /** Each member's shares, the newest first. */
    private final Map<Integer, List<JsonObject>> mShareLogs = new HashMap<Integer, List<JsonObject>>();

    MemberApi(Catalogue catalogue, CouponApi credit) {
        mCatalogue = catalogue;
        mAccounts = catalogue.read("accounts.json").getAsJsonObject();
        mCoupons = catalogue.read("coupons.json").getAsJsonObject();
        mCredit = credit;
        mShareData = catalogue.read("shares.json").getAsJsonObject();
    }

    private List<JsonObject> shareLog(int member) {
        if (!mShareLogs.containsKey(member)) {
            mShareLogs.put(member, new ArrayList<JsonObject>());
        }
        return mShareLogs.get(member);
    }

    /** A product to share as the share lists show it. */
    private JsonObject shareItem(int productId, String showName, String content, ShopServer.Call call)
            throws ShopServer.Failure {
        JsonObject product = mCatalogue.product(productId);
        JsonObject item = new JsonObject();
        item.addProperty("productId", String.valueOf(productId));
        item.add("productName", product.get("name"));
        item.addProperty("price", Catalogue.price(product.get("price").getAsDouble()));
        item.addProperty("imgurl", call.url(product.get("image").getAsString()));
        item.addProperty("url", Catalogue.productLink(productId, call));
        item.addProperty("content", content);
        item.addProperty("showName", showName);
        item.addProperty("canShare", 1);
        return item;
    }

    private static String today(int plusDays) {
        return LocalDate.now(ZoneId.of("Asia/Shanghai")).plusDays(plusDays).toString();
    }

    private List<JsonObject> nbCodes(int member) {
        if (!mNbCodes.containsKey(member)) {
            mNbCodes.put(member, new ArrayList<JsonObject>());
        }
        return mNbCodes.get(member);
    }

    private JsonArray medalLog(int member) {
        if (!mMedalLogs.containsKey(member)) {
            mMedalLogs.put(member, new JsonArray());
        }
        return mMedalLogs.get(member);
    }

    /** A member's rank: gold from 2000 beans earned, else the account's own. */
    private int rank(int member) {
        int rank = 1;
        for (JsonElement e : mAccounts.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == member) {
                rank = e.getAsJsonObject().get("rank").getAsInt();
            }
        }
        for (JsonElement e : mAccounts.getAsJsonArray("ranks")) {
            if (mCredit.beanCount(member) >= e.getAsJsonObject().get("growth").getAsInt()) {
                rank = Math.max(rank, e.getAsJsonObject().get("rank").getAsInt());
            }
        }
        return rank;
    }

    private JsonObject links(String key, ShopServer.Call call) {
        JsonObject data = new JsonObject();
        data.add("links", Catalogue.withUrls(mCatalogue.home.getAsJsonArray(key), call));
        return ShopServer.ok(data);
    }

    private JsonObject url(String path, ShopServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("url", call.url(path));
        return ShopServer.ok(data);
    }

    private static JsonObject empty(String listKey) {
        JsonObject data = new JsonObject();
        data.add(listKey, new JsonArray());
        return ShopServer.ok(data);
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.content.discover.getall":
                return links("discover", call);
            case "rest.service.service.getMyService":
                return links("myService", call);
            case "rest.service.service.getRecycleLink":
                return ShopServer.ok(Catalogue.withUrls(
                        fullUrls(mCatalogue.home.getAsJsonObject("recycle"), call), call));
            case "rest.service.service.getLiveChatUrl":
                return url(mCatalogue.home.get("liveChat").getAsString(), call);
            case "rest.user.memberbenefit.getBenefits": {
                int member = call.memberId();
                JsonObject data = new JsonObject();
                data.add("benefits", mAccounts.getAsJsonArray("benefits"));
                JsonObject me = new JsonObject();
                me.addProperty("credit", String.valueOf(mCredit.beanCount(member)));
                me.addProperty("memberRankId", rank(member));
                data.add("member", me);
                JsonArray ranks = new JsonArray();
                for (JsonElement e : mAccounts.getAsJsonArray("ranks")) {
                    JsonObject rank = new JsonObject();
                    rank.add("rank", e.getAsJsonObject().get("rank"));
                    rank.add("rankName", e.getAsJsonObject().get("rankname"));
                    rank.add("growth", e.getAsJsonObject().get("growth"));
                    ranks.add(rank);
                }
                data.add("memberRanks", ranks);
                data.add("map", new JsonObject());
                data.addProperty("message", "");
                return ShopServer.ok(data);
            }
            case "rest.promotion.medal.getall": {
                int member = call.memberId();
                JsonArray medals = new JsonArray();
                for (JsonElement e : mAccounts.getAsJsonArray("medals")) {
                    JsonObject medal = Catalogue.withUrls(e.getAsJsonObject(), call);
                    medal.addProperty("imageGrey", call.url(medal.get("imageGrey").getAsString()));
                    medal.addProperty("imageLight", call.url(medal.get("imageLight").getAsString()));
                    medal.addProperty("isReceived", medalLog(member).size() > 0 ? 1 : 0);
                    medals.add(medal);
                }
                JsonObject data = new JsonObject();
                data.add("medals", medals);
                data.add("receiveLogs", medalLog(member));
                return ShopServer.ok(data);
            }
            case "rest.promotion.medal.receive": {
                // One medal per member, for the device it is claimed on.
                int member = call.memberId();
                if (call.get("imei").isEmpty() && call.get("meid").isEmpty()) {
                    throw new ShopServer.Failure(1, "无法识别设备");
                }
                if (medalLog(member).size() > 0) {
                    throw new ShopServer.Failure(1, "您已领取过该勋章");
                }
                JsonObject medal = mAccounts.getAsJsonArray("medals").get(0).getAsJsonObject();
                JsonObject log = new JsonObject();
                log.add("medalId", medal.get("id"));
                log.add("medalName", medal.get("name"));
                log.addProperty("imei", call.get("imei"));
                log.addProperty("meid", call.get("meid"));
                log.addProperty("addTime", String.valueOf(System.currentTimeMillis() / 1000));
                medalLog(member).add(log);
                JsonObject rank = mAccounts.getAsJsonArray("ranks").get(rank(member) - 1).getAsJsonObject();
                JsonObject data = new JsonObject();
                data.add("memberRankId", rank.get("rank"));
                data.add("memberRank", rank.get("rankname"));
                data.addProperty("rankurl", call.url(rank.get("rankurl").getAsString()));
                return ShopServer.ok(data);
            }
            case "rest.product.product.getShareUrl": {
                mCatalogue.product(call.getInt("productspecid", 0));
                return url(mCatalogue.home.getAsJsonObject("share").get("page").getAsString()
                        + "?id=" + call.get("productspecid") + "&from=" + call.memberId(), call);
            }
            case "rest.product.product.shareSuccess": {
                // Each share earns a guess chance, up to the day's number.
                int member = call.memberId();
                mCatalogue.product(call.getInt("productspecid", 0));
                int max = mCatalogue.home.getAsJsonObject("share").get("chances").getAsInt();
                mShares.put(member, Math.min(max, mShares.containsKey(member) ? mShares.get(member) + 1 : 1));
                shareLog(member).add(0, shareItem(call.getInt("productspecid", 0), "再次分享",
                        mCatalogue.product(call.getInt("productspecid", 0)).get("subtitle").getAsString(), call));
                return url(mCatalogue.home.getAsJsonObject("share").get("guess").getAsString(), call);
            }
            case "rest.user.user.getShareChance": {
                int member = call.memberId();
                JsonObject data = new JsonObject();
                data.addProperty("url", call.url(mCatalogue.home.getAsJsonObject("share").get("page").getAsString()));
                data.addProperty("guesslink", call.url(mCatalogue.home.getAsJsonObject("share").get("guess").getAsString()));
                data.addProperty("leftchance", mShares.containsKey(member) ? mShares.get(member) : 0);
                return ShopServer.ok(data);
            }
            case "rest.user.user.getMemberSharePrize": {
                call.memberId();
                JsonObject data = new JsonObject();
                data.add("result", mShareData.getAsJsonArray("prizes"));
                return ShopServer.ok(data);
            }
            case "rest.promotion.luckdraw.getOrderDrawResult":
                call.memberId();
                return empty("result");
            case "rest.user.user.getMemberShareLog": {
                // type 1 the member's own shares, 2 those friends shared with them; after them
                // the products still to share.
                int member = call.memberId();
                List<JsonObject> list = new ArrayList<JsonObject>();
                if (call.getInt("type", 1) == 1) {
                    list.addAll(shareLog(member));
                } else {
                    for (JsonElement e : mShareData.getAsJsonArray("received")) {
                        JsonObject got = e.getAsJsonObject();
                        list.add(shareItem(got.get("productId").getAsInt(),
                                got.get("from").getAsString() + "的分享", got.get("content").getAsString(), call));
                    }
                }
                JsonArray more = new JsonArray();
                for (JsonElement e : mShareData.getAsJsonArray("shareable")) {
                    JsonObject offer = e.getAsJsonObject();
                    more.add(shareItem(offer.get("productId").getAsInt(), "分享",
                            offer.get("content").getAsString(), call));
                }
                JsonObject data = new JsonObject();
                data.add("list", ReservationApi.slice(list, call));
                data.add("moreinfo", more);
                data.addProperty("total", String.valueOf(list.size()));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getVocherList": {
                call.memberId();
                JsonObject data = new JsonObject();
                data.addProperty("total", 0.0);
                data.add("list", new JsonArray());
                data.addProperty("link", call.url("/h5/vochers.html"));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getVocherDesc":
                call.memberId();
                return ShopServer.ok(new JsonPrimitive("以旧换新回收手机后，回收款可作为抵用金在下单时抵扣现金。"));
            case "rest.user.user.getGiftCoupon":
                call.memberId();
                return empty("list");
            case "rest.user.user.bindNBcode":
                return bindNbCode(call);
            case "rest.user.user.getNBcode": {
                // type 0 unused (usable or expired), 1 used; page_offset counts items.
                int wanted = call.getInt("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject code : nbCodes(call.memberId())) {
                    boolean expired = code.get("endTime").getAsString().compareTo(today(0)) < 0;
                    boolean used = !code.get("orderId").getAsString().isEmpty();
                    if (used == (wanted == 1)) {
                        JsonObject item = code.deepCopy();
                        item.addProperty("canUse", used || expired ? "0" : "1");
                        item.addProperty("expired", expired ? 1 : 0);
                        item.addProperty("startTime", CouponApi.seconds(code.get("startTime").getAsString()));
                        item.addProperty("endTime", CouponApi.seconds(code.get("endTime").getAsString()));
                        list.add(item);
                    }
                }
                return ShopServer.ok(ReservationApi.slice(list, call));
            }
            default:
                return null;
        }
    }

    private static JsonObject fullUrls(JsonObject links, ShopServer.Call call) {
        JsonObject copy = links.deepCopy();
        copy.addProperty("accessLink", call.url(links.get("accessLink").getAsString()));
        return copy;
    }

    private JsonObject bindNbCode(ShopServer.Call call) throws ShopServer.Failure {
        int member = call.memberId();
        String sn = call.get("prioritysn");
        for (JsonElement e : mCoupons.getAsJsonArray("nbcodes")) {
            JsonObject kind = e.getAsJsonObject();
            if (!kind.get("code").getAsString().equalsIgnoreCase(sn)) {
                continue;
            }
            for (JsonObject held : nbCodes(member)) {
                if (held.get("prioritySn").getAsString().equalsIgnoreCase(sn)) {
                    throw new ShopServer.Failure(1, "该优先码已绑定");
                }
            }
            JsonObject code = new JsonObject();
            code.addProperty("prioritySn", kind.get("code").getAsString());
            code.add("priorityName", kind.get("priorityName"));
            code.addProperty("orderId", "");
            code.addProperty("startTime", today(0));
            code.addProperty("endTime", today(kind.get("days").getAsInt()));
            code.add("opname", kind.get("opname"));
            code.addProperty("opurl", call.url(kind.get("opurl").getAsString()));
            nbCodes(member).add(code);
            JsonObject data = new JsonObject();
            data.addProperty("message", "绑定成功");
            return ShopServer.ok(data);
        }
        throw new ShopServer.Failure(1, "优先码无效");
    }
}
