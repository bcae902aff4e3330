/*
 * Stands in for the shop server's catalogue database: the products, offers, home page lists,
 * splash list and regions file, read from the JSON files under stubs/server/data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

class Catalogue {

    static final String REGIONS_PATH = "/files/regions.json";

    final File dir;
    final Map<Integer, JsonObject> products = new LinkedHashMap<Integer, JsonObject>();
    final JsonArray increase;
    final JsonArray activities;
    final JsonObject home;
    final String regionsMd5;
    final Map<Integer, JsonObject> regions = new LinkedHashMap<Integer, JsonObject>();
    /** The numbers ordered of each product since the last reset: they are out of stock. */
    final Map<Integer, Integer> sold = new HashMap<Integer, Integer>();

    Catalogue(File dir) {
        this.dir = dir;
        JsonObject shop = read("products.json").getAsJsonObject();
        for (JsonElement product : shop.getAsJsonArray("products")) {
            products.put(product.getAsJsonObject().get("id").getAsInt(), product.getAsJsonObject());
        }
        increase = shop.getAsJsonArray("increase");
        activities = shop.getAsJsonArray("activities");
        home = read("home.json").getAsJsonObject();
        for (JsonElement region : read("regions.json").getAsJsonObject().getAsJsonArray("regioninfo")) {
            regions.put(region.getAsJsonObject().get("id").getAsInt(), region.getAsJsonObject());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    Files.readAllBytes(new File(dir, "regions.json").toPath()));
            regionsMd5 = String.format("%032x", new BigInteger(1, digest));
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    JsonElement read(String name) {
        try {
            return JsonParser.parseString(new String(
                    Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stub server: cannot read " + name, e);
        }
    }

    JsonObject product(int id) throws ShopServer.Failure {
        JsonObject product = products.get(id);
        if (product == null) {
            throw new ShopServer.Failure(1, "商品不存在");
        }
        return product;
    }

    /** The full name of a region, "广东省 深圳市 南山区"; refused when there is no such region. */
    String regionName(int id) throws ShopServer.Failure {
        JsonObject region = regions.get(id);
        if (region == null) {
            throw new ShopServer.Failure(1, "所在地区不存在");
        }
        int parent = region.get("parentId").getAsInt();
        String name = region.get("regionName").getAsString();
        return parent == 0 ? name : regionName(parent) + " " + name;
    }

    /** The number of a product still to be had. */
    int stock(int id) throws ShopServer.Failure {
        Integer taken = sold.get(id);
        return product(id).get("stock").getAsInt() - (taken == null ? 0 : taken);
    }

    /** Takes (or, negative, gives back) ordered numbers of a product from its stock. */
    void sell(int id, int number) {
        Integer taken = sold.get(id);
        sold.put(id, (taken == null ? 0 : taken) + number);
    }

    static String price(double value) {
        return String.format("%.2f", value);
    }

    static boolean contains(JsonArray array, int value) {
        for (JsonElement e : array) {
            if (e.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of a data entry whose image and link paths are made absolute URLs of this server.
     */
    static JsonObject withUrls(JsonObject entry, ShopServer.Call call) {
        JsonObject copy = entry.deepCopy();
        for (String key : new String[] {"image", "img", "link", "url", "webLink", "bgImage", "view_url"}) {
            if (copy.has(key) && copy.get(key).isJsonPrimitive()) {
                copy.addProperty(key, call.url(copy.get(key).getAsString()));
            }
        }
        return copy;
    }

    static JsonArray withUrls(JsonArray entries, ShopServer.Call call) {
        JsonArray copy = new JsonArray();
        for (JsonElement e : entries) {
            copy.add(withUrls(e.getAsJsonObject(), call));
        }
        return copy;
    }

    /** The product's page on the shop's web site. */
    static String productLink(int id, ShopServer.Call call) {
        return call.url("/h5/product.html?id=" + id);
    }
}
