/*
 * Parses a search response into SearchResult items, tagged with the search key given to the
 * constructor. parse checks "ret", throws AppException.appOperate with only the code when it is
 * non-zero, and otherwise lets parseData read the "data" array into mList. getResult wraps mList
 * and the key in a new SearchResultInfo on every call.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.gson.SearchResultInfo;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultParser extends BaseParser {
    private static final String TAG = SearchResultParser.class.getName();
    /**
     * Null until a response with "data" is parsed, and getResult passes it on even when null.
     */
    private ArrayList<SearchResult> mList;
    private String key;

    public SearchResultParser(String key) {
        this.key = key;
    }

    @Override
    public Object getResult() {
        // Each call creates a new wrapper around the same list and key.
        return new SearchResultInfo(mList, key);
    }

    @Override
    public void parse(String strOject) throws AppException {
        NeoLog.i(TAG, "SearchResultParser parser");
        try {
            JSONObject json = new JSONObject(strOject);
            if (json.has("ret"))
                resultCode = json.getInt("ret");
            if (resultCode != 0) {
                // Unlike the other parsers here, no mDes is passed, only the code.
                throw AppException.appOperate(resultCode);
            }
            if (json.has("data"))
                parseData(json);
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        // parse calls this only after confirming "data" exists, so here it must be an array or it
        // throws.
        JSONArray array = json.getJSONArray("data");
        mList = new ArrayList<SearchResult>();
        for (int i = 0; i < array.length(); i++) {
            SearchResult result = new SearchResult();
            JSONObject object = array.getJSONObject(i);
            if (object.has("id")) {
                // A numeric id is read as an int, and "marketPrice" below as a double, so
                // non-numeric values fail the whole response.
                result.setId(object.getInt("id"));
            }
            if (object.has("productName")) {
                result.setName(object.getString("productName"));
            }
            if (object.has("marketPrice")) {
                result.setPrice(object.getDouble("marketPrice"));
            }
            if (object.has("url")) {
                result.setUrl(object.getString("url"));
            }
            if (object.has("pic")) {
                result.setPic(object.getString("pic"));
            }
            mList.add(result);
        }
    }
}
