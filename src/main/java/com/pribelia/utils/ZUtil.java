package com.pribelia.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ZUtil {

    /** The top-level fields of a JSON object as strings, for a form post. */
    public static Map<String, String> parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Map<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, object.getString(key));
        }
        return params;
    }
}
