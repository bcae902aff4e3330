/*
 * Test parser that logs the reply object, and its "msg" if present, then keeps the object's full
 * JSON text as the result; with a null object the result stays null.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TestParser extends BaseParser {
    private String mResult;

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        if (json != null) {
            NeoLog.v("TestParser:" + json.toString());
            if (json.has("msg")) {
                NeoLog.v("TestParser MSG:" + json.getString("msg"));
            }
            mResult = json.toString();
        }
    }

}
