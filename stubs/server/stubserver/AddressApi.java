/*
 * Stands in for the shop server's address book: each member's delivery addresses kept in memory,
 * checked against the regions file, with one default address.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each member's delivery addresses in memory and answers the address actions by name,
 * returning null for any other. Lookups go through address, which searches only the calling
 * member's book. Ids come from one counter shared by all members. save, setAddress and delAddress
 * route default changes through setDefault, so a non-empty book always has exactly one default.
 */
class AddressApi implements ShopServer.Api {

    private final Catalogue mCatalogue;
    private final Map<Integer, List<JsonObject>> mBooks = new HashMap<Integer, List<JsonObject>>();
    /**
     * Ids start at 1 and are never reused after a delete.
     */
    private int mNextId = 1;

    AddressApi(Catalogue catalogue) {
        mCatalogue = catalogue;
    }

    /**
     * Creates and stores an empty list on first access, even for a read.
     */
    List<JsonObject> book(int member) {
        List<JsonObject> book = mBooks.get(member);
        if (book == null) {
            book = new ArrayList<JsonObject>();
            mBooks.put(member, book);
        }
        return book;
    }

    /**
     * Another member's address id fails with code 1 just like an unknown id.
     */
    JsonObject address(int member, int id) throws ShopServer.Failure {
        for (JsonObject address : book(member)) {
            if (address.get("id").getAsInt() == id) {
                return address;
            }
        }
        throw new ShopServer.Failure(1, "地址不存在");
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.user.user.getAddress": {
                // The default address comes first.
                JsonArray list = new JsonArray();
                // Two passes: flags [0,1,0] on ids 1,2,3 give the order 2,1,3.
                for (JsonObject address : book(call.memberId())) {
                    if (address.get("isDefault").getAsInt() == 1) {
                        list.add(address);
                    }
                }
                for (JsonObject address : book(call.memberId())) {
                    if (address.get("isDefault").getAsInt() != 1) {
                        list.add(address);
                    }
                }
                return ShopServer.ok(list);
            }
            case "rest.user.user.getOneAddress":
                // A missing id reads as 0, which never matches, so the call fails.
                return ShopServer.ok(address(call.memberId(), call.getInt("id", 0)));
            case "rest.user.user.addAddress":
            case "rest.user.user.editAddress":
                return save(call, "rest.user.user.addAddress".equals(a));
            case "rest.user.user.setAddress": {
                // The id may come as the add reply's data text, {"id":N}.
                String id = call.get("id").replaceAll("[^0-9]", "");
                // Text with no digits gives 0, which matches no address and fails.
                setDefault(call.memberId(), address(call.memberId(),
                        id.isEmpty() ? 0 : Integer.parseInt(id)));
                return ShopServer.ok(null);
            }
            case "rest.user.user.delAddress": {
                List<JsonObject> book = book(call.memberId());
                JsonObject address = address(call.memberId(), call.getInt("id", 0));
                // The entry is removed first, so book.get(0) is the oldest remaining entry;
                // deleting the last address leaves an empty book.
                book.remove(address);
                if (address.get("isDefault").getAsInt() == 1 && !book.isEmpty()) {
                    setDefault(call.memberId(), book.get(0));
                }
                return ShopServer.ok(null);
            }
            default:
                return null;
        }
    }

    /**
     * Compares by identity: the chosen object gets 1 and every other entry gets 0.
     */
    private void setDefault(int member, JsonObject chosen) {
        for (JsonObject address : book(member)) {
            address.addProperty("isDefault", address == chosen ? 1 : 0);
        }
    }

    /**
     * Checks consignee, mobile and street in that order, failing with code 1 before any entry is
     * created or changed; the reply holds only the id.
     */
    private JsonObject save(ShopServer.Call call, boolean add) throws ShopServer.Failure {
        int member = call.memberId();
        String consignee = call.get("consignee");
        String mobile = call.get("mobile");
        String street = call.get("address");
        if (consignee.isEmpty()) {
            throw new ShopServer.Failure(1, "请填写收货人");
        }
        // Eleven digits starting with 1: 13812345678 passes, and a 10-digit number fails.
        if (!mobile.matches("1\\d{10}")) {
            throw new ShopServer.Failure(1, "手机号码格式不正确");
        }
        if (street.isEmpty()) {
            throw new ShopServer.Failure(1, "请填写详细地址");
        }
        int regionId = call.getInt("regionId", 0);
        String regionName = mCatalogue.regionName(regionId);
        JsonObject address;
        if (add) {
            address = new JsonObject();
            // The first address on the server gets id 1 and the next gets 2, whichever member adds
            // it.
            address.addProperty("id", mNextId++);
            address.addProperty("memberId", member);
            address.addProperty("isDefault", 0);
            // The entry is added before the size check below, so a member's first address gives
            // size 1.
            book(member).add(address);
        } else {
            address = address(member, call.getInt("id", 0));
        }
        address.addProperty("consignee", consignee);
        address.addProperty("mobile", mobile);
        address.addProperty("phone", mobile);
        address.addProperty("address", street);
        address.addProperty("regionId", regionId);
        address.addProperty("regionName", regionName);
        address.addProperty("zipcode", call.get("zipcode"));
        address.addProperty("shippingTime", call.get("shippingTime"));
        address.addProperty("email", "");
        address.addProperty("username", "");
        // The first address, or one sent with isDefault 1, becomes the default.
        if (book(member).size() == 1 || call.getInt("isDefault", 0) == 1) {
            // On an edit, isDefault 0 never clears the flag; only another address becoming default
            // does.
            setDefault(member, address);
        }
        JsonObject data = new JsonObject();
        data.add("id", address.get("id"));
        return ShopServer.ok(data);
    }
}
