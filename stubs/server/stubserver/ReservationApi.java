/*
 * Stands in for the shop server's reservations: each member's reservations of coming products
 * (stubs/server/data/reservations.json) and deposit reservations, whose deposit is an order of
 * its own to be paid online; a paid deposit can be refunded. Kept in memory per member.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ReservationApi implements ShopServer.Api {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Catalogue mCatalogue;
    private final OrderApi mOrders;
    private final JsonObject mData;
    private final Map<Integer, List<JsonObject>> mDeposits = new HashMap<Integer, List<JsonObject>>();
    private int mNextId = 1;

    ReservationApi(Catalogue catalogue, OrderApi orders) {
        mCatalogue = catalogue;
        mOrders = orders;
        mData = catalogue.read("reservations.json").getAsJsonObject();
    }

    /** The items of a list from the offset (page_offset) on, page_number of them. */
    static JsonArray slice(List<JsonObject> list, ShopServer.Call call) throws ShopServer.Failure {
        int size = Math.max(1, call.getInt("page_number", 10));
        int from = Math.max(0, call.getInt("page_offset", 0));
        JsonArray out = new JsonArray();
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** The member's deposit reservations, made from the data file when first asked for. */
    private List<JsonObject> deposits(int member) {
        List<JsonObject> list = mDeposits.get(member);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            for (JsonElement e : mData.getAsJsonArray("deposit")) {
                JsonObject book = e.getAsJsonObject().deepCopy();
                book.addProperty("id", mNextId++);
                book.addProperty("addTime", LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(TIME));
                book.addProperty("orderSn", "");
                book.addProperty("refunded", false);
                list.add(book);
            }
            mDeposits.put(member, list);
        }
        return list;
    }

    private JsonObject deposit(int member, int id) throws ShopServer.Failure {
        for (JsonObject book : deposits(member)) {
            if (book.get("id").getAsInt() == id) {
                return book;
            }
        }
        throw new ShopServer.Failure(1, "预约记录不存在");
    }

    /** Whether the deposit order of the reservation has been paid. */
    private boolean paid(int member, JsonObject book) throws ShopServer.Failure {
        String sn = book.get("orderSn").getAsString();
        return !sn.isEmpty()
                && mOrders.order(member, sn).get("paymentStatus").getAsInt() == OrderApi.PAID;
    }

    /**
     * A deposit reservation as the list reads it. operate: 3 pay the deposit, 1 refund it (paid),
     * 0 nothing left to do (refunded).
     */
    private JsonObject show(int member, JsonObject book, ShopServer.Call call) throws ShopServer.Failure {
        JsonObject product = mCatalogue.product(book.get("productId").getAsInt());
        JsonObject item = new JsonObject();
        item.add("id", book.get("id"));
        item.add("earnestId", book.get("id"));
        item.add("bookId", book.get("id"));
        item.addProperty("bookFlag", "1");
        item.addProperty("specId", book.get("productId").getAsString());
        item.add("activityDesc", book.get("activityDesc"));
        item.add("addTime", book.get("addTime"));
        item.add("mobile", mData.getAsJsonObject("address").get("mobile"));
        item.addProperty("defaultImage", call.url(product.get("image").getAsString()));
        item.addProperty("orderAmount", book.get("deposit").getAsDouble());
        item.addProperty("discountAmount", book.get("discount").getAsDouble());
        item.add("orderSn", book.get("orderSn"));
        item.add("earnestOrderSn", book.get("orderSn"));
        item.addProperty("url", Catalogue.productLink(book.get("productId").getAsInt(), call));
        if (book.get("refunded").getAsBoolean()) {
            item.addProperty("operate", 0);
            item.addProperty("statusDesc", "订金已退款");
        } else if (paid(member, book)) {
            item.addProperty("operate", 1);
            item.addProperty("statusDesc", "已付订金，开售后支付尾款");
        } else {
            item.addProperty("operate", 3);
            item.addProperty("statusDesc", "待支付订金");
        }
        return item;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.user.user.getBookv2": {
                // On sale once the sale time has come: then the button leads to the product.
                call.memberId();
                String now = LocalDateTime.now(ZoneId.of("Asia/Shanghai")).format(TIME);
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonElement e : mData.getAsJsonArray("normal")) {
                    JsonObject book = e.getAsJsonObject();
                    JsonObject product = mCatalogue.product(book.get("productId").getAsInt());
                    boolean onSale = book.get("sellTime").getAsString().compareTo(now) <= 0;
                    JsonObject item = new JsonObject();
                    item.add("productName", product.get("name"));
                    item.addProperty("productImage", call.url(product.get("image").getAsString()));
                    item.add("addTime", book.get("addTime"));
                    item.add("sellTime", book.get("sellTime"));
                    item.addProperty("buttontext", onSale ? "立即购买" : "即将开售");
                    item.addProperty("buttonInfo", onSale
                            ? Catalogue.productLink(book.get("productId").getAsInt(), call) : "");
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("result", slice(list, call));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getEarnestBook": {
                int member = call.memberId();
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject book : deposits(member)) {
                    list.add(show(member, book, call));
                }
                JsonObject reply = ShopServer.ok(slice(list, call));
                reply.addProperty("total", list.size());
                return reply;
            }
            case "rest.user.user.payEarnest": {
                // The deposit's order, placed at the first asking and handed to the payment.
                int member = call.memberId();
                JsonObject book = deposit(member, call.getInt("id", 0));
                if (book.get("refunded").getAsBoolean() || paid(member, book)) {
                    throw new ShopServer.Failure(1, "订金已支付");
                }
                JsonObject address = mData.getAsJsonObject("address");
                if (book.get("orderSn").getAsString().isEmpty()) {
                    JsonObject order = mOrders.place(member, book.get("productId").getAsInt(),
                            book.get("deposit").getAsDouble(), address, call);
                    book.add("orderSn", order.get("orderSn"));
                }
                JsonObject order = mOrders.order(member, book.get("orderSn").getAsString());
                JsonObject data = new JsonObject();
                data.addProperty("id", order.get("id").getAsInt());
                data.addProperty("memberId", member);
                data.add("bookSn", order.get("orderSn"));
                data.add("orderAmount", order.get("orderAmount"));
                for (String key : new String[] {"consignee", "mobile", "address", "regionName"}) {
                    data.add(key, address.get(key));
                }
                data.addProperty("email", "");
                data.add("shippingTime", order.get("shippingTime"));
                return ShopServer.ok(data);
            }
            case "rest.user.user.refund": {
                int member = call.memberId();
                JsonObject book = deposit(member, call.getInt("id", 0));
                if (book.get("refunded").getAsBoolean()) {
                    throw new ShopServer.Failure(1, "订金已退款");
                }
                if (!paid(member, book)) {
                    throw new ShopServer.Failure(1, "订金尚未支付");
                }
                book.addProperty("refunded", true);
                return ShopServer.ok(null);
            }
            default:
                return null;
        }
    }
}
