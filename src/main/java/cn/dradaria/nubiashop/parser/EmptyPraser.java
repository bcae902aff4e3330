/*
 * Keeps the reply object's JSON text as the result, so getResult returns a String, or null if
 * parseData never received an object.
 */
package cn.dradaria.nubiashop.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class EmptyPraser extends BaseParser{

    private String mResult;

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        if(json != null){
            mResult = json.toString();
        }
    }

}
