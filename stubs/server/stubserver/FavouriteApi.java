/*
 * Stands in for the shop server's favourites and arrival notices: per member, the products
 * marked as favourite and those to be told of when back in stock, kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FavouriteApi implements ShopServer.Api {

    private final Catalogue mCatalogue;
    private final Map<Integer, Set<Integer>> mFavourites = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Set<Integer>> mNotices = new HashMap<Integer, Set<Integer>>();

    FavouriteApi(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    private static Set<Integer> of(Map<Integer, Set<Integer>> map, int member) {
        Set<Integer> set = map.get(member);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            map.put(member, set);
        }
        return set;
    }

    int count(int member) {
        return of(mFavourites, member).size();
    }

    /** action "1" adds the product, anything else takes it out. */
    private JsonObject trigger(Map<Integer, Set<Integer>> map, ShopServer.Call call)
            throws ShopServer.Failure {
        int id = call.getInt("sid", 0);
        mCatalogue.product(id);
        if ("1".equals(call.get("action"))) {
            of(map, call.memberId()).add(id);
        } else {
            of(map, call.memberId()).remove(id);
        }
        return ShopServer.ok(new JsonObject());
    }

    /** {result: [{sid, status}]}: whether the member holds the product (1) or not (0). */
    private JsonObject status(Map<Integer, Set<Integer>> map, ShopServer.Call call)
            throws ShopServer.Failure {
        int id = call.getInt("productid", 0);
        mCatalogue.product(id);
        JsonObject item = new JsonObject();
        item.addProperty("sid", String.valueOf(id));
        item.addProperty("status", of(map, call.memberId()).contains(id) ? 1 : 0);
        JsonArray result = new JsonArray();
        result.add(item);
        JsonObject data = new JsonObject();
        data.add("result", result);
        return ShopServer.ok(data);
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.service.service.triggerProductFavorite":
                return trigger(mFavourites, call);
            case "rest.service.service.triggerArrivalNotice":
                return trigger(mNotices, call);
            case "rest.product.product.getProductFavorites":
                return status(mFavourites, call);
            case "rest.product.product.getArrivalNotices":
                return status(mNotices, call);
            case "rest.user.user.getMemberFavorite": {
                // The newest first.
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (int id : of(mFavourites, call.memberId())) {
                    JsonObject product = mCatalogue.product(id);
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id);
                    item.add("productName", product.get("name"));
                    item.addProperty("image", call.url(product.get("image").getAsString()));
                    item.addProperty("price", Catalogue.price(product.get("price").getAsDouble()));
                    item.addProperty("url", Catalogue.productLink(id, call));
                    item.addProperty("onSale", mCatalogue.stock(id) > 0);
                    item.addProperty("check", false);
                    list.add(0, item);
                }
                JsonObject data = new JsonObject();
                data.add("list", CouponApi.page(list, call));
                return ShopServer.ok(data);
            }
            case "rest.user.user.cancelMemberFavorite": {
                Set<Integer> set = of(mFavourites, call.memberId());
                boolean removed = false;
                for (String id : call.get("id").split(",")) {
                    removed |= !id.trim().isEmpty() && set.remove(Integer.parseInt(id.trim()));
                }
                if (!removed) {
                    throw new ShopServer.Failure(1, "收藏的商品不存在");
                }
                return ShopServer.ok(null);
            }
            default:
                return null;
        }
    }
}
