/*
 * Test parser that joins every object in a JSON array into a single string, and only logs when
 * given an object.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestArrayParser extends BaseArrayParser {
    private String mResult;

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    protected void parseData(JSONArray json) throws JSONException
    {
        if (json != null) {
            // Starts empty, so an empty array yields an empty string rather than null.
            mResult = new String();
            StringBuilder builder = new StringBuilder();
            for(int i = 0;i<json.length();i++)
            {
                JSONObject js = json.getJSONObject(i);
                builder.append(js.toString());
                // Updated on each pass, so after the loop it holds every element's JSON text
                // joined with no separator, e.g. {"a":1}{"b":2}.
                mResult = builder.toString();
            }
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        if (json != null) {
            NeoLog.v("TestParser:" + json.toString());
        }
    }

}
