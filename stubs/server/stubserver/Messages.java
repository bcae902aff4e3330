/*
 * Stands in for the shop server's message centre: the messages of stubs/server/data/messages.json
 * for everyone, each member's own messages (logistics of their orders, coupons), and which of
 * them each member has read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Messages implements ShopServer.Api {

    /** Message types: 1 activities, 2 logistics, 3 notices. */
    static final int LOGISTICS = 2;
    static final int NOTICE = 3;

    private final JsonArray mBroadcast;
    private final Map<Integer, List<JsonObject>> mOwn = new HashMap<Integer, List<JsonObject>>();
    /** Ids of the messages each member has read. */
    private final Map<Integer, Set<Integer>> mRead = new HashMap<Integer, Set<Integer>>();
    private int mNextId = 1000;

    Messages(Catalogue catalogue) {
        mBroadcast = catalogue.read("messages.json").getAsJsonObject().getAsJsonArray("messages");
    }

    private Set<Integer> read(int member) {
        Set<Integer> read = mRead.get(member);
        if (read == null) {
            read = new HashSet<Integer>();
            mRead.put(member, read);
        }
        return read;
    }

    /** Sends a member a message; flag is the order number of a logistics message. */
    void send(int member, int type, String title, String content, String image, String flag,
            int subType) {
        JsonObject message = new JsonObject();
        message.addProperty("id", mNextId++);
        message.addProperty("type", type);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("image", image);
        message.addProperty("appLink", "");
        message.addProperty("subType", subType);
        message.addProperty("messageFlag", flag);
        message.addProperty("beginTime", System.currentTimeMillis() / 1000);
        message.addProperty("endTime", 4102444799L);
        List<JsonObject> own = mOwn.get(member);
        if (own == null) {
            own = new ArrayList<JsonObject>();
            mOwn.put(member, own);
        }
        own.add(message);
    }

    /** The member's messages of a type (0: all), the newest first. */
    private List<JsonObject> messages(int member, int type) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        List<JsonObject> all = new ArrayList<JsonObject>();
        for (JsonElement e : mBroadcast) {
            all.add(e.getAsJsonObject());
        }
        if (mOwn.containsKey(member)) {
            all.addAll(mOwn.get(member));
        }
        for (JsonObject message : all) {
            if (type == 0 || message.get("type").getAsInt() == type) {
                list.add(message);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                return Long.compare(y.get("beginTime").getAsLong(), x.get("beginTime").getAsLong());
            }
        });
        return list;
    }

    int unread(int member) {
        int count = 0;
        for (JsonObject message : messages(member, 0)) {
            if (!read(member).contains(message.get("id").getAsInt())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.service.service.getMessageList": {
                int member = call.memberId();
                List<JsonObject> list = new ArrayList<JsonObject>();
                for (JsonObject message : messages(member, call.getInt("message_type", 0))) {
                    JsonObject item = Catalogue.withUrls(message, call);
                    item.addProperty("imageId", call.url(message.get("image").getAsString()));
                    item.addProperty("appLink", call.url(message.get("appLink").getAsString()));
                    item.addProperty("isRead", read(member).contains(message.get("id").getAsInt()) ? 1 : 0);
                    if (!item.has("messageFlag")) {
                        item.addProperty("messageFlag", "");
                    }
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.add("list", ReservationApi.slice(list, call));
                return ShopServer.ok(data);
            }
            case "rest.service.service.updateMessageReadStatus": {
                int member = call.memberId();
                for (JsonObject message : messages(member, call.getInt("message_type", 0))) {
                    read(member).add(message.get("id").getAsInt());
                }
                return ShopServer.ok(new JsonObject());
            }
            default:
                return null;
        }
    }
}
