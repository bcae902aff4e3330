/*
 * Stands in for the shop server's cart: one cart per member kept in memory, checked
 * against the catalogue's stock, with its gifts, its minus activities and the increase (add-on)
 * offers of the products chosen.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CartApi implements ShopServer.Api {

    /** One line of a cart. */
    static class Line {
        int cartId;
        int productId;
        int number;
        int type;
    }

    private final Catalogue mCatalogue;
    private final Messages mMessages;
    private final Map<Integer, List<Line>> mCarts = new HashMap<Integer, List<Line>>();
    private int mNextCartId = 1;

    CartApi(Catalogue catalogue, Messages messages) {
        mCatalogue = catalogue;
        mMessages = messages;
    }

    List<Line> cart(int member) {
        List<Line> cart = mCarts.get(member);
        if (cart == null) {
            cart = new ArrayList<Line>();
            mCarts.put(member, cart);
        }
        return cart;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.cart.cart.getProducts":
                return products(call, cart(call.memberId()));
            case "rest.cart.cart.addToCart":
                return add(call);
            case "rest.cart.cart.updateCart": {
                Line line = line(call.memberId(), call.getInt("id", 0));
                int number = call.getInt("number", 0);
                if (number < 1) {
                    throw new ShopServer.Failure(1, "商品数量不能小于1");
                }
                checkStock(line.productId, number);
                line.number = number;
                return ShopServer.ok(null);
            }
            case "rest.cart.cart.removeCart":
                return remove(call);
            case "rest.cart.cart.getIncreaseProduct":
                return increase(call);
            case "rest.cart.cart.getRecommend":
                return recommend(call);
            case "rest.cart.cart.getCartNum": {
                // Read both as CartCount (count, unreadnumber) and as Result (result).
                String token = call.get("token_id");
                boolean signedIn = !token.isEmpty() && !"null".equals(token);
                int count = 0;
                if (signedIn) {
                    for (Line line : cart(call.memberId())) {
                        count += line.number;
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", count);
                data.addProperty("result", count);
                data.addProperty("unreadnumber", signedIn ? mMessages.unread(call.memberId()) : 0);
                return ShopServer.ok(data);
            }
            default:
                return null;
        }
    }

    private Line line(int member, int cartId) throws ShopServer.Failure {
        for (Line line : cart(member)) {
            if (line.cartId == cartId) {
                return line;
            }
        }
        throw new ShopServer.Failure(1, "购物车中没有该商品");
    }

    private void checkStock(int productId, int number) throws ShopServer.Failure {
        int stock = mCatalogue.stock(productId);
        if (stock <= 0) {
            throw new ShopServer.Failure(1, "商品已售罄");
        }
        if (number > stock) {
            throw new ShopServer.Failure(1, "库存不足，最多可购买" + stock + "件");
        }
    }

    /** "id" is one product id, added "number" times (default 1). */
    private JsonObject add(ShopServer.Call call) throws ShopServer.Failure {
        int member = call.memberId();
        int productId = call.getInt("id", 0);
        int number = call.getInt("number", 1);
        if (number < 1) {
            throw new ShopServer.Failure(1, "商品数量不能小于1");
        }
        Line line = find(member, productId);
        checkStock(productId, number + (line == null ? 0 : line.number));
        if (line == null) {
            line = new Line();
            line.cartId = mNextCartId++;
            line.productId = productId;
            line.type = call.getInt("type", 0);
            cart(member).add(line);
        }
        line.number += number;
        return ShopServer.ok(null);
    }

    /** Takes an ordered number of a product out of the member's cart. */
    void takeOut(int member, int productId, int number) {
        Line line = find(member, productId);
        if (line != null) {
            line.number -= number;
            if (line.number <= 0) {
                cart(member).remove(line);
            }
        }
    }

    private Line find(int member, int productId) {
        for (Line line : cart(member)) {
            if (line.productId == productId) {
                return line;
            }
        }
        return null;
    }

    private JsonObject remove(ShopServer.Call call) throws ShopServer.Failure {
        List<Line> cart = cart(call.memberId());
        List<String> ids = new ArrayList<String>();
        for (String id : call.get("id").split(",")) {
            ids.add(id.trim());
        }
        boolean removed = false;
        for (Iterator<Line> it = cart.iterator(); it.hasNext(); ) {
            if (ids.contains(String.valueOf(it.next().cartId))) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            throw new ShopServer.Failure(1, "购物车中没有该商品");
        }
        return ShopServer.ok(null);
    }

    /** The cart's lines as the cart parser reads them, with the minus activities they join. */
    JsonObject products(ShopServer.Call call, List<Line> cart) throws ShopServer.Failure {
        JsonArray lines = new JsonArray();
        JsonArray activities = new JsonArray();
        for (Line line : cart) {
            JsonObject product = mCatalogue.product(line.productId);
            JsonObject item = item(product, call);
            item.addProperty("id", line.cartId);
            item.addProperty("number", line.number);
            item.addProperty("productType", line.type);
            item.addProperty("url", Catalogue.productLink(line.productId, call));
            item.addProperty("isInStock", mCatalogue.stock(line.productId) >= line.number);
            JsonArray children = new JsonArray();
            if (product.has("gifts")) {
                for (JsonElement gift : product.getAsJsonArray("gifts")) {
                    JsonObject child = item(mCatalogue.product(gift.getAsInt()), call);
                    child.addProperty("salePrice", 0.0);
                    child.addProperty("number", line.number);
                    child.addProperty("productType", 6);
                    children.add(child);
                }
            }
            item.add("children", children);
            for (JsonElement e : mCatalogue.activities) {
                JsonObject activity = e.getAsJsonObject();
                if (Catalogue.contains(activity.getAsJsonArray("products"), line.productId)) {
                    item.addProperty("minusId", activity.get("id").getAsInt());
                    JsonObject info = new JsonObject();
                    info.add("id", activity.get("id"));
                    info.add("name", activity.get("name"));
                    info.add("price", activity.get("price"));
                    info.add("totalPrice", activity.get("totalPrice"));
                    if (!activities.contains(info)) {
                        activities.add(info);
                    }
                }
            }
            lines.add(item);
        }
        JsonObject reply = ShopServer.ok(lines);
        reply.add("activity", activities);
        return reply;
    }

    private JsonObject item(JsonObject product, ShopServer.Call call) throws ShopServer.Failure {
        JsonObject item = new JsonObject();
        item.addProperty("productId", product.get("id").getAsInt());
        item.addProperty("productName", product.get("name").getAsString());
        item.addProperty("salePrice", product.get("price").getAsDouble());
        item.addProperty("imageId", call.url(product.get("image").getAsString()));
        item.addProperty("isInStock", mCatalogue.stock(product.get("id").getAsInt()) > 0);
        return item;
    }

    /**
     * Up to six products in stock that are not in the cart: accessories first when it holds a
     * phone, phones first otherwise.
     */
    private JsonObject recommend(ShopServer.Call call) throws ShopServer.Failure {
        List<Line> cart = cart(call.memberId());
        boolean hasPhone = false;
        List<Integer> held = new ArrayList<Integer>();
        for (Line line : cart) {
            held.add(line.productId);
            hasPhone |= "phone".equals(mCatalogue.product(line.productId).get("cate").getAsString());
        }
        JsonArray list = new JsonArray();
        for (String cate : hasPhone ? new String[] {"access", "phone"} : new String[] {"phone", "access"}) {
            for (JsonObject product : mCatalogue.products.values()) {
                int id = product.get("id").getAsInt();
                if (list.size() >= 6 || held.contains(id) || mCatalogue.stock(id) <= 0
                        || !cate.equals(product.get("cate").getAsString())) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("productName", product.get("name"));
                item.add("productPoint", product.get("subtitle"));
                item.addProperty("image", call.url(product.get("image").getAsString()));
                item.addProperty("link", Catalogue.productLink(id, call));
                item.add("price", product.get("price"));
                item.add("originalPrice", product.get("originalPrice"));
                item.addProperty("memberPriceTitle", "");
                JsonObject salePoint = new JsonObject();
                salePoint.addProperty("text", "");
                salePoint.addProperty("color", "");
                item.add("extendSalePoint", product.has("salePoint") ? product.get("salePoint") : salePoint);
                list.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ShopServer.ok(data);
    }

    /** The increase offers of the products whose ids are given. */
    private JsonObject increase(ShopServer.Call call) throws ShopServer.Failure {
        call.token();
        List<Integer> chosen = new ArrayList<Integer>();
        for (String id : call.get("id").split(",")) {
            if (!id.trim().isEmpty()) {
                chosen.add(Integer.parseInt(id.trim()));
            }
        }
        JsonArray offers = new JsonArray();
        for (JsonElement e : mCatalogue.increase) {
            JsonObject offer = e.getAsJsonObject();
            boolean triggered = false;
            for (int id : chosen) {
                triggered |= Catalogue.contains(offer.getAsJsonArray("trigger"), id);
            }
            if (!triggered) {
                continue;
            }
            int productId = offer.get("product").getAsInt();
            JsonObject product = mCatalogue.product(productId);
            JsonObject item = new JsonObject();
            item.add("id", offer.get("id"));
            item.addProperty("number", 1);
            item.add("promotionName", offer.get("promotionName"));
            item.add("promotionContent", offer.get("promotionContent"));
            item.add("promotionDesc", offer.get("promotionDesc"));
            item.addProperty("productName", product.get("name").getAsString());
            // The cart adds "price" to its total, as the checkout charges the offer's price.
            item.addProperty("price", offer.get("price").getAsDouble());
            item.addProperty("salePrice", offer.get("price").getAsDouble());
            item.addProperty("productSpecId", productId);
            item.addProperty("productType", 8);
            item.addProperty("imageId", call.url(product.get("image").getAsString()));
            offers.add(item);
        }
        return ShopServer.ok(offers);
    }
}
