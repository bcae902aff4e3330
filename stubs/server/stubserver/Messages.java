/*
 * Stands in for the shop server's message centre: the messages of stubs/server/data/messages.json
 * and, per member, which of them have been read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class Messages implements ShopServer.Api {

    private final JsonArray mMessages;
    /** Ids of the messages each member has read. */
    private final Map<Integer, Set<Integer>> mRead = new HashMap<Integer, Set<Integer>>();

    Messages(Catalogue catalogue) {
        mMessages = catalogue.read("messages.json").getAsJsonObject().getAsJsonArray("messages");
    }

    private Set<Integer> read(int member) {
        Set<Integer> read = mRead.get(member);
        if (read == null) {
            read = new HashSet<Integer>();
            mRead.put(member, read);
        }
        return read;
    }

    int unread(int member) {
        int count = 0;
        for (JsonElement e : mMessages) {
            if (!read(member).contains(e.getAsJsonObject().get("id").getAsInt())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        return null;
    }
}
