/*
 * Turns a JSON reply text into a response that carries a code, a message and the nested "response"
 * object. Callers then read single fields of that object by key through get. Parsing is done only
 * by the static parse method; the public constructors are for error results that have no reply
 * body.
 */
package cn.dradaria.accountsdk.http.model;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonResponse extends BaseResponse {
    /**
     * Holds the nested "response" object. It stays null when the reply had none, and get then
     * returns null for every key.
     */
    private JSONObject mResponse;

    public CommonResponse(int errorCode) {
        super(errorCode);
    }

    public CommonResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * Reads the keys in the order code, message, response. A JSONException, such as a code that is
     * not an int, stops the later keys from being read and leaves those fields unset.
     */
    private CommonResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                setErrorCode(json.getInt("code"));
            }
            if (json.has("message")) {
                setErrorMsg(json.getString("message"));
            }
            if (json.has("response")) {
                mResponse = json.getJSONObject("response");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when there is no nested object and when the key is absent, so a null
     * result does not say which case applied.
     */
    public Object get(String key) {
        if (mResponse == null) {
            return null;
        }

        Object obj = null;
        try {
            if (mResponse.has(key)) {
                obj = mResponse.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static CommonResponse parse(String json) {
        if (SDKLogUtils.DEBUG) {
            SDKLogUtils.i("http[json]:" + json);
        }
        // Outcomes: null or empty text gives error code -1, and text that is not a JSON object
        // gives -2. Valid JSON without a "code" key gives null. Anything else gives a response
        // built by the private constructor.
        CommonResponse response = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("code")) {
                    response = new CommonResponse(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // parse error
                response = new CommonResponse(-2);
            }
        } else {
            // empty response data
            response = new CommonResponse(-1);
        }

        return response;
    }
}
