package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.NeoPushException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where and with what the client connects to the push server, as the server hands it out:
 * {"response":{"host":..., "port":..., "ticket":...}}.
 */
public class Ticket {
    private final String mHost;
    private final int mPort;
    private final String mTicket;

    public Ticket(String json) throws NeoPushException {
        try {
            JSONObject response = new JSONObject(json).getJSONObject("response");
            mHost = response.getString("host");
            mPort = response.getInt("port");
            mTicket = response.getString("ticket");
        } catch (JSONException e) {
            throw new NeoPushException("bad ticket: " + json);
        }
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getTicket() {
        return mTicket;
    }
}
