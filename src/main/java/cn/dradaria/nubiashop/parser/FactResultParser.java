/*
 * Parses a reply whose data is an array, keeping only the first element as a FactQueryResult of
 * model, color and memory. parse does the whole job itself: it checks ret, then passes the data
 * array to parseArrayData, which is why parseData is left empty.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.FactQueryResult;
import cn.dradaria.nubiashop.utils.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FactResultParser extends BaseParser {

    private FactQueryResult mResult;

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            if (json.has("ret")) {
                resultCode = json.getInt("ret");
            }
            // A nonzero ret stops parsing with an operation error built from the code and the
            // inherited mDes; if ret is absent, resultCode keeps its prior value.
            if (resultCode != 0) {
                throw AppException.appOperate(resultCode,mDes);
            }
            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                parseArrayData(data);
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    protected void parseArrayData(JSONArray array) throws JSONException {
        // An empty array leaves mResult null, and elements after index 0 are ignored.
        if(array.length() > 0){
            JSONObject object = array.getJSONObject(0);
            mResult = new FactQueryResult();
            if (object.has("model")) {
                mResult.setModel(object.getString("model"));
            }
            if (object.has("color")) {
                mResult.setColor(object.getString("color"));
            }
            if (object.has("memory")) {
                mResult.setMemmory(object.getString("memory"));
            }
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
    }

}
