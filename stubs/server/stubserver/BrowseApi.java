/*
 * Stands in for the shop server's product browsing: categories, hot searches, keyword search
 * with price sorting, search filters, accessory lists and the colour/spec choices of a product,
 * all computed from the catalogue.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class BrowseApi implements ShopServer.Api {

    /** The words a category answers to in a search. */
    private static final String[][] CATE_WORDS = {{"phone", "手机"}, {"access", "配件"}};

    private final Catalogue mCatalogue;

    BrowseApi(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    private List<JsonObject> products(String cate) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject product : mCatalogue.products.values()) {
            if (cate == null || cate.equals(product.get("cate").getAsString())) {
                list.add(product);
            }
        }
        return list;
    }

    private static boolean matches(JsonObject product, String keyword) {
        String text = product.get("name").getAsString() + " " + product.get("subtitle").getAsString();
        for (String[] words : CATE_WORDS) {
            if (words[0].equals(product.get("cate").getAsString())) {
                text += " " + words[1];
            }
        }
        for (String word : keyword.toLowerCase().trim().split("\\s+")) {
            if (!word.isEmpty() && !text.toLowerCase().contains(word)) {
                return false;
            }
        }
        return true;
    }

    private JsonArray cateItems(String cate, ShopServer.Call call) {
        JsonArray items = new JsonArray();
        for (JsonObject product : products(cate)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", product.get("id").getAsString());
            item.add("productName", product.get("name"));
            item.addProperty("pic", call.url(product.get("image").getAsString()));
            item.addProperty("url", Catalogue.productLink(product.get("id").getAsInt(), call));
            items.add(item);
        }
        return items;
    }

    private static String text(JsonObject product, String key) {
        return product.has(key) ? product.get(key).getAsString() : "";
    }

    /** A product card of the aggregate pages (gson.main.Product, snake_case keys). */
    private static JsonObject card(JsonObject product, ShopServer.Call call) {
        JsonObject card = new JsonObject();
        card.addProperty("sid", product.get("id").getAsString());
        card.add("product_name", product.get("name"));
        card.add("product_point", product.get("subtitle"));
        card.addProperty("color_name", text(product, "colorName"));
        card.add("origin_price", product.get("originalPrice"));
        card.add("price", product.get("price"));
        card.addProperty("image", call.url(product.get("image").getAsString()));
        card.addProperty("link", Catalogue.productLink(product.get("id").getAsInt(), call));
        if (product.has("salePoint")) {
            JsonObject salePoint = new JsonObject();
            salePoint.add("block_image_icon", product.get("salePoint"));
            card.add("sale_point", salePoint);
        }
        return card;
    }

    /** The home list's entries of one kind as exhibit items at a position. */
    private JsonObject exhibit(int position, String kind, ShopServer.Call call) {
        JsonArray items = new JsonArray();
        for (JsonElement e : mCatalogue.home.getAsJsonObject("choiceness").getAsJsonArray(kind)) {
            JsonObject item = new JsonObject();
            item.addProperty("small_image", call.url(e.getAsJsonObject().get("image").getAsString()));
            item.addProperty("link", call.url(e.getAsJsonObject().get("link").getAsString()));
            items.add(item);
        }
        JsonObject exhibit = new JsonObject();
        exhibit.addProperty("position", position);
        exhibit.add("exhibit_items", items);
        return exhibit;
    }

    /** The phone model a product belongs to: its name up to the memory size. */
    private static String model(JsonObject product) {
        return product.get("name").getAsString().split(" \\d")[0];
    }

    /**
     * The accessories that fit a phone: those made for its model and those made for no model.
     * A phoneId of 0 gives all accessories.
     */
    private List<JsonObject> accessories(int phoneId) throws ShopServer.Failure {
        List<String> models = new ArrayList<String>();
        for (JsonObject phone : products("phone")) {
            models.add(model(phone));
        }
        String model = phoneId == 0 ? null : model(mCatalogue.product(phoneId));
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject product : products("access")) {
            String name = product.get("name").getAsString();
            boolean forAny = true;
            for (String other : models) {
                forAny &= !name.startsWith(other + " ");
            }
            if (model == null || forAny || name.startsWith(model + " ")) {
                list.add(product);
            }
        }
        return list;
    }

    /**
     * The aggregate and ecology pages: the home slides as phone banners (1220) and its shows as
     * accessory banners (1221); the aggregate page's accessory tabs (the phone models) and cards,
     * or the ecology page's categories, products and recommended phones.
     */
    private JsonObject aggregate(String a, ShopServer.Call call) throws ShopServer.Failure {
        JsonArray exhibits = new JsonArray();
        exhibits.add(exhibit(1220, "slide", call));
        exhibits.add(exhibit(1221, "show", call));
        JsonArray cards = new JsonArray();
        for (JsonObject product : accessories(0)) {
            JsonObject card = card(product, call);
            card.addProperty("position", cards.size() + 1);
            cards.add(card);
        }
        JsonArray cates = new JsonArray();
        JsonArray phones = new JsonArray();
        List<String> models = new ArrayList<String>();
        for (JsonObject product : products("phone")) {
            phones.add(card(product, call));
            if (!models.contains(model(product))) {
                models.add(model(product));
                JsonObject cate = new JsonObject();
                cate.addProperty("product_name", model(product));
                cate.addProperty("product_id", product.get("id").getAsString());
                cates.add(cate);
            }
        }
        JsonObject data = new JsonObject();
        data.add("exhibit_info", exhibits);
        if ("rest.content.aggregate.getPage".equals(a)) {
            JsonObject acc = new JsonObject();
            acc.add("cate", cates);
            acc.add("products", cards);
            data.add("accessories", acc);
        } else {
            data.add("cate_acc", cateAcc());
            data.add("content", ecology(call));
            data.add("recommend", phones);
        }
        return ShopServer.ok(data);
    }

    /** The ecology page's categories: 0 all, then the catalogue's. */
    private static JsonArray cateAcc() {
        JsonArray cates = new JsonArray();
        String[][] names = {{"0", "全部"}, {"1", CATE_WORDS[0][1]}, {"2", CATE_WORDS[1][1]}};
        for (String[] name : names) {
            JsonObject cate = new JsonObject();
            cate.addProperty("cateId", Integer.parseInt(name[0]));
            cate.addProperty("cateName", name[1]);
            cates.add(cate);
        }
        return cates;
    }

    /**
     * The ecology page's products of cate_id (0 all), in sort_type order: 1 the catalogue's, 2 the
     * newest first, 3 price ascending, 4 price descending.
     */
    private JsonArray ecology(ShopServer.Call call) throws ShopServer.Failure {
        final int cateId = call.getInt("cate_id", 0);
        final int sort = call.getInt("sort_type", 1);
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject product : products(null)) {
            if (cateId == 0 || product.get("cateId").getAsInt() == cateId) {
                list.add(product);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                int byPrice = Double.compare(x.get("price").getAsDouble(), y.get("price").getAsDouble());
                int byId = Integer.compare(x.get("id").getAsInt(), y.get("id").getAsInt());
                return sort == 3 ? byPrice : sort == 4 ? -byPrice : sort == 2 ? -byId : byId;
            }
        });
        JsonArray cards = new JsonArray();
        for (JsonObject product : list) {
            cards.add(card(product, call));
        }
        return cards;
    }

    /** The product's colour and spec choices: the products sharing its model name. */
    private List<JsonObject> variants(JsonObject product) {
        String model = product.get("name").getAsString().split(" \\d")[0];
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject other : mCatalogue.products.values()) {
            if (other.get("name").getAsString().startsWith(model + " ")
                    && other.get("cate").equals(product.get("cate"))) {
                list.add(other);
            }
        }
        return list;
    }

    private JsonObject spec(JsonObject variant, ShopServer.Call call) throws ShopServer.Failure {
        JsonObject item = new JsonObject();
        int id = variant.get("id").getAsInt();
        item.addProperty("id", String.valueOf(id));
        item.addProperty("productId", String.valueOf(id));
        item.addProperty("colorName", text(variant, "colorName"));
        item.addProperty("colorValue", text(variant, "colorValue"));
        item.addProperty("specValue", text(variant, "spec"));
        item.add("productName", variant.get("name"));
        item.addProperty("price", Catalogue.price(variant.get("price").getAsDouble()));
        item.addProperty("stock", mCatalogue.stock(id) > 0);
        item.addProperty("defaultImage", call.url(variant.get("image").getAsString()));
        item.addProperty("shopUrl", Catalogue.productLink(id, call));
        item.addProperty("url", Catalogue.productLink(id, call));
        return item;
    }

    /**
     * The products a search finds, with the result screen's filters: promotion 1 only reduced
     * prices, stock 1 only in stock, product_id that phone's model, cate_id 17 phones and 18
     * accessories, spec a filter word; type 3 sorts by price ascending, 4 descending.
     */
    private List<JsonObject> search(ShopServer.Call call) throws ShopServer.Failure {
        String keyword = call.get("keyword");
        if (keyword.isEmpty()) {
            throw new ShopServer.Failure(1, "请输入搜索关键词");
        }
        int cateId = call.getInt("cate_id", 0);
        String model = "";
        if (call.getInt("product_id", 0) != 0) {
            String name = mCatalogue.product(call.getInt("product_id", 0)).get("name").getAsString();
            model = name.split(" \\d")[0].replaceFirst("^\\S+ ", "");
        }
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject product : products(cateId == 17 ? "phone" : cateId == 18 ? "access" : null)) {
            if (matches(product, keyword) && matches(product, call.get("spec"))
                    && product.get("name").getAsString().contains(model)
                    && (call.getInt("promotion", 0) != 1 || product.get("originalPrice")
                            .getAsDouble() > product.get("price").getAsDouble())
                    && (call.getInt("stock", 0) != 1 || mCatalogue.stock(product.get("id").getAsInt()) > 0)) {
                found.add(product);
            }
        }
        final int sort = call.getInt("type", 0);
        if (sort == 3 || sort == 4) {
            Collections.sort(found, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    int c = Double.compare(x.get("price").getAsDouble(), y.get("price").getAsDouble());
                    return sort == 3 ? c : -c;
                }
            });
        }
        return found;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.productcate.productcate.getonecate": {
                JsonObject data = new JsonObject();
                data.add("phone", cateItems("phone", call));
                data.add("access", cateItems("access", call));
                data.add("arround", new JsonArray());
                return ShopServer.ok(data);
            }
            case "rest.product.product.getHotSearch": {
                JsonArray hot = new JsonArray();
                for (JsonElement id : mCatalogue.home.getAsJsonObject("homeProducts")
                        .getAsJsonArray("hot")) {
                    JsonObject product = mCatalogue.product(id.getAsInt());
                    JsonObject item = new JsonObject();
                    item.add("productName", product.get("name"));
                    item.add("productId", product.get("id"));
                    item.addProperty("url", Catalogue.productLink(id.getAsInt(), call));
                    item.addProperty("picUrl", call.url(product.get("image").getAsString()));
                    // 1: the product's page.
                    item.addProperty("action_type", 1);
                    hot.add(item);
                }
                for (String[] words : CATE_WORDS) {
                    // 2: a search for the word.
                    JsonObject item = new JsonObject();
                    item.addProperty("productName", words[1]);
                    item.addProperty("action_type", 2);
                    hot.add(item);
                }
                return ShopServer.ok(hot);
            }
            case "rest.product.product.searchProducts": {
                // The live search: one page of names.
                List<JsonObject> items = new ArrayList<JsonObject>();
                for (JsonObject product : search(call)) {
                    JsonObject item = new JsonObject();
                    item.add("id", product.get("id"));
                    item.add("productName", product.get("name"));
                    item.add("marketPrice", product.get("price"));
                    item.addProperty("url", Catalogue.productLink(product.get("id").getAsInt(), call));
                    item.addProperty("pic", call.url(product.get("image").getAsString()));
                    items.add(item);
                }
                return ShopServer.ok(CouponApi.page(items, call));
            }
            case "rest.product.product.searchProductList": {
                // The result screen: one page of products, their images under the image host.
                List<JsonObject> items = new ArrayList<JsonObject>();
                for (JsonObject product : search(call)) {
                    JsonObject item = new JsonObject();
                    item.add("product_id", product.get("id"));
                    item.add("product_name", product.get("name"));
                    item.add("product_point", product.get("subtitle"));
                    item.addProperty("visit_url", Catalogue.productLink(product.get("id").getAsInt(), call));
                    item.add("image", product.get("image"));
                    item.add("price", product.get("price"));
                    item.add("original_price", product.get("originalPrice"));
                    item.add("spec_id", product.get("id"));
                    if (product.has("salePoint")) {
                        JsonObject salePoint = new JsonObject();
                        salePoint.add("block_image_icon", product.get("salePoint"));
                        item.add("sale_point", salePoint);
                    }
                    items.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("searchList", CouponApi.page(items, call));
                return ShopServer.ok(data);
            }
            case "rest.product.product.getSearchSpec": {
                // The phone models and the category filters.
                JsonArray phones = new JsonArray();
                List<String> models = new ArrayList<String>();
                for (JsonObject product : products("phone")) {
                    String model = product.get("name").getAsString().split(" \\d")[0];
                    if (!models.contains(model) && models.size() < Math.max(1, call.getInt("number", 10))) {
                        models.add(model);
                        JsonObject item = new JsonObject();
                        item.add("product_id", product.get("id"));
                        item.addProperty("name", model);
                        phones.add(item);
                    }
                }
                JsonArray cates = new JsonArray();
                for (String[] words : CATE_WORDS) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cate_sx_name", words[1]);
                    cates.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("phone_type", phones);
                data.add("cate_spec", cates);
                return ShopServer.ok(data);
            }
            case "rest.content.aggregate.getPage":
            case "rest.product.product.getIntelligentEcology":
                return aggregate(a, call);
            case "rest.content.aggregate.getAccessories": {
                // cate_id: the phone of the tab.
                JsonArray result = new JsonArray();
                for (JsonObject product : accessories(call.getInt("cate_id", 0))) {
                    result.add(card(product, call));
                }
                JsonObject data = new JsonObject();
                data.add("result", result);
                return ShopServer.ok(data);
            }
            case "rest.product.product.getPhoneSpec": {
                JsonObject product = mCatalogue.product(call.getInt("id", 0));
                List<String> specs = new ArrayList<String>();
                List<JsonObject> variants = variants(product);
                for (JsonObject variant : variants) {
                    if (!specs.contains(text(variant, "spec"))) {
                        specs.add(text(variant, "spec"));
                    }
                }
                // allColor: per spec (in allSpec's order), that spec's colours.
                JsonArray allSpec = new JsonArray();
                JsonArray allColor = new JsonArray();
                boolean stock = false;
                for (String spec : specs) {
                    allSpec.add(spec);
                    JsonArray colours = new JsonArray();
                    for (JsonObject variant : variants) {
                        if (spec.equals(text(variant, "spec"))) {
                            colours.add(spec(variant, call));
                            stock |= mCatalogue.stock(variant.get("id").getAsInt()) > 0;
                        }
                    }
                    allColor.add(colours);
                }
                JsonObject data = new JsonObject();
                data.addProperty("stock", stock);
                data.addProperty("url", Catalogue.productLink(product.get("id").getAsInt(), call));
                data.add("allSpec", allSpec);
                data.add("allColor", allColor);
                return ShopServer.ok(data);
            }
            case "rest.product.product.getAccessSpec": {
                int id = call.getInt("id", call.getInt("sid", 0));
                JsonObject product = mCatalogue.product(id);
                JsonArray allColor = new JsonArray();
                allColor.add(spec(product, call));
                JsonObject data = new JsonObject();
                data.addProperty("stock", mCatalogue.stock(id) > 0);
                data.addProperty("url", Catalogue.productLink(id, call));
                data.add("allColor", allColor);
                return ShopServer.ok(data);
            }
            default:
                return null;
        }
    }
}
