/*
 * Reads a reply's "ret" code and its raw "data" text without checking either. optInt and optString
 * do not fail on missing keys; they give 0 and an empty string. A non-zero code therefore does not
 * throw here and is left in resultCode, and only malformed JSON raises an exception.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.utils.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialParser extends BaseParser {
    private String data;

    @Override
    public void parse(String strOject) throws AppException {
        try
        {
            JSONObject jsonObject = new JSONObject(strOject);
            resultCode = jsonObject.optInt("ret");
            data = jsonObject.optString("data");
        }
        catch(JSONException e)
        {
            throw  AppException.json(e);
        }

    }

    @Override
    public Object getResult()
    {
        return data;
    }
    
    @Override
    protected void parseData(JSONObject json) throws JSONException
    {
        // Nothing to do .
    }

}
