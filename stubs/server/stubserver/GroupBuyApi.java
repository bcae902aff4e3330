/*
 * Stands in for the shop server's group buys: each member's groups (stubs/server/data/groupbuys.json),
 * each with its order, members and end time, and the lucky-draw groups' orders. A group's state
 * follows from its order and its members: to pay, forming, formed, or failed once its time is up.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GroupBuyApi implements ShopServer.Api {

    /** States as the group-buy list reads them. */
    static final int TO_PAY = 1;
    static final int FORMING = 2;
    static final int CANCELLED = 3;
    static final int FORMED = 4;
    static final int FAILED = 5;

    private final Catalogue mCatalogue;
    private final OrderApi mOrders;
    private final JsonObject mData;
    private final Map<Integer, List<JsonObject>> mGroups = new HashMap<Integer, List<JsonObject>>();
    private int mNextCode = 1;

    GroupBuyApi(Catalogue catalogue, OrderApi orders) {
        mCatalogue = catalogue;
        mOrders = orders;
        mData = catalogue.read("groupbuys.json").getAsJsonObject();
    }

    /**
     * The member's groups, made from the data file when first asked for, with their orders: paid
     * ones are paid, and a formed lucky-draw group's prize is on its way.
     */
    private List<JsonObject> groups(ShopServer.Call call) throws ShopServer.Failure {
        int member = call.memberId();
        List<JsonObject> list = mGroups.get(member);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            for (JsonElement e : mData.getAsJsonArray("groups")) {
                JsonObject group = e.getAsJsonObject().deepCopy();
                group.addProperty("uniqueCode", String.format("G%08d", mNextCode++));
                group.addProperty("endTime", System.currentTimeMillis() / 1000
                        + group.get("hours").getAsInt() * 3600L);
                JsonObject order = mOrders.place(member, group.get("productId").getAsInt(),
                        group.get("groupPrice").getAsDouble(), mData.getAsJsonObject("address"), call);
                group.add("orderSn", order.get("orderSn"));
                group.addProperty("member", member);
                list.add(group);
                if (!group.get("paid").getAsBoolean()) {
                    continue;
                }
                if (remaining(group) == 0) {
                    mOrders.pay(order.get("orderSn").getAsString());
                } else {
                    order.addProperty("paymentStatus", OrderApi.PAID);
                    order.addProperty("orderStatus", 121);
                }
            }
            mGroups.put(member, list);
        }
        return list;
    }

    private JsonObject order(JsonObject group) throws ShopServer.Failure {
        return mOrders.order(group.get("member").getAsInt(), group.get("orderSn").getAsString());
    }

    private static long secondsLeft(JsonObject group) {
        return Math.max(0, group.get("endTime").getAsLong() - System.currentTimeMillis() / 1000);
    }

    /** The group's state: its order unpaid or cancelled, else by its members and time. */
    private int state(JsonObject group) throws ShopServer.Failure {
        JsonObject order = order(group);
        if (order.get("paymentStatus").getAsInt() != OrderApi.PAID) {
            return order.get("orderStatus").getAsInt() == 123 || secondsLeft(group) == 0
                    ? CANCELLED : TO_PAY;
        }
        if (group.getAsJsonArray("members").size() + 1 >= group.get("groupNum").getAsInt()) {
            return FORMED;
        }
        return secondsLeft(group) == 0 ? FAILED : FORMING;
    }

    private JsonObject group(ShopServer.Call call, String key, String value) throws ShopServer.Failure {
        for (JsonObject group : groups(call)) {
            if (group.get(key).getAsString().equals(value)) {
                return group;
            }
        }
        throw new ShopServer.Failure(1, "拼团不存在");
    }

    private JsonObject row(JsonObject group, ShopServer.Call call) throws ShopServer.Failure {
        JsonObject product = mCatalogue.product(group.get("productId").getAsInt());
        JsonObject order = order(group);
        int state = state(group);
        JsonObject item = new JsonObject();
        item.add("name", product.get("name"));
        item.addProperty("image", call.url(product.get("image").getAsString()));
        item.add("unique_code", group.get("uniqueCode"));
        item.add("order_sn", group.get("orderSn"));
        item.addProperty("order_id", order.get("id").getAsLong());
        item.add("item_id", group.get("productId"));
        item.addProperty("num", 1);
        item.addProperty("price", Catalogue.price(group.get("groupPrice").getAsDouble()));
        item.add("spec_info", product.get("spec") == null ? product.get("subtitle") : product.get("spec"));
        item.add("group_type", group.get("groupType"));
        item.addProperty("pay_type", 0);
        item.addProperty("pay_url", "");
        item.add("share_content", group.get("share"));
        item.addProperty("license_result_url", link(group, call));
        item.addProperty("remainimg_time", secondsLeft(group));
        item.addProperty("remainimg_num", remaining(group));
        item.addProperty("status", state);
        item.addProperty("end_tag", state == FAILED || state == CANCELLED);
        return item;
    }

    private static int remaining(JsonObject group) {
        return Math.max(0, group.get("groupNum").getAsInt() - 1 - group.getAsJsonArray("members").size());
    }

    private static String link(JsonObject group, ShopServer.Call call) {
        return call.url("/h5/group.html?unique_code=" + group.get("uniqueCode").getAsString());
    }

    private static boolean inTab(int state, int tab) {
        switch (tab) {
            case 1:
                return state == TO_PAY;
            case 2:
                return state == FORMED;
            default:
                return true;
        }
    }

    private static JsonObject user(String name, String avatar, boolean self, ShopServer.Call call) {
        JsonObject user = new JsonObject();
        user.addProperty("display_name", name);
        user.addProperty("avatar_url", call.url(avatar));
        user.addProperty("self_tag", self);
        // The member who opened the group leads it.
        user.addProperty("master_tag", self);
        return user;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.order.order.getCollageOrderList": {
                int tab = call.getInt("type", 0);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject group : groups(call)) {
                    if (inTab(state(group), tab)) {
                        list.add(row(group, call));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("items", CouponApi.page(list, call));
                return ShopServer.ok(data);
            }
            case "rest.order.order.getCollageDetail": {
                JsonObject group = group(call, "uniqueCode", call.get("unique_code"));
                int state = state(group);
                if (state == TO_PAY || state == CANCELLED) {
                    // No group without its payment: the order is shown instead.
                    throw new ShopServer.Failure(41000, "订单未支付");
                }
                JsonObject product = mCatalogue.product(group.get("productId").getAsInt());
                JsonObject data = new JsonObject();
                data.add("name", product.get("name"));
                data.add("sub_name", product.get("subtitle"));
                data.addProperty("group_price", Catalogue.price(group.get("groupPrice").getAsDouble()));
                data.addProperty("single_price", Catalogue.price(product.get("price").getAsDouble()));
                data.addProperty("image_id", call.url(product.get("image").getAsString()));
                data.addProperty("remaining_time", secondsLeft(group));
                data.addProperty("remaining_num", remaining(group));
                data.addProperty("license_result_url", link(group, call));
                data.add("share_content", group.get("share"));
                data.add("group_num", group.get("groupNum"));
                data.add("unique_code", group.get("uniqueCode"));
                data.addProperty("status_tag", state == FORMING ? 1 : state == FORMED ? 2 : 4);
                JsonArray users = new JsonArray();
                users.add(user("我", "img/avatar.png", true, call));
                for (JsonElement e : group.getAsJsonArray("members")) {
                    JsonObject member = e.getAsJsonObject();
                    users.add(user(member.get("name").getAsString(),
                            member.get("avatar").getAsString(), false, call));
                }
                data.add("item_users", users);
                return ShopServer.ok(data);
            }
            case "rest.order.order.getDrawOrder": {
                JsonObject group = group(call, "orderSn", call.get("orderSn"));
                if (group.get("groupType").getAsInt() != 2) {
                    throw new ShopServer.Failure(1, "抽奖订单不存在");
                }
                int state = state(group);
                JsonObject order = order(group);
                JsonObject product = mCatalogue.product(group.get("productId").getAsInt());
                JsonObject data = new JsonObject();
                data.add("draw_sn", order.get("orderSn"));
                data.addProperty("add_time", order.get("addTime").getAsLong());
                data.add("order_status", order.get("orderStatus"));
                data.addProperty("win_status_value", state == FORMED ? "已中奖"
                        : state == FORMING ? "待开奖" : state == TO_PAY ? "待支付" : "未中奖");
                data.add("consignee", order.get("consignee"));
                data.add("region_name", order.get("regionName"));
                data.add("address", order.get("address"));
                data.add("mobile", order.get("mobile"));
                data.add("pay_name", order.get("paymentName"));
                JsonObject item = new JsonObject();
                item.add("product_name", product.get("name"));
                item.add("price", order.get("orderAmount"));
                item.add("spec_info", product.get("subtitle"));
                item.addProperty("image_url", call.url(product.get("image").getAsString()));
                item.addProperty("num", 1);
                JsonArray products = new JsonArray();
                products.add(item);
                data.add("products", products);
                return ShopServer.ok(data);
            }
            default:
                return null;
        }
    }
}
