/*
 * Turns a JSON reply text into a response that carries a code, a message and the nested "data"
 * object. Callers read single fields of that object by key through get. This follows the same
 * scheme as CommonResponse, differing only in the key of the nested object.
 */
package cn.dradaria.accountsdk.http.model;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZteLoginResponse extends BaseResponse {

    /**
     * Holds the nested "data" object. It stays null when the reply had none, and get then returns
     * null for every key.
     */
    private JSONObject data;

    public ZteLoginResponse(int errorCode) {
        super(errorCode);
    }

    public ZteLoginResponse(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }

    /**
     * Reads the keys in the order code, message, data. A JSONException, such as a message that is
     * not a string, stops the later keys from being read and leaves them unset.
     */
    private ZteLoginResponse(JSONObject json) {
        try {
            if (json.has("code")) {
                setErrorCode(json.getInt("code"));
            }
            if (json.has("message")) {
                setErrorMsg(json.getString("message"));
            }
            if (json.has("data")) {
                data = json.getJSONObject("data");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when there is no data object and when the key is absent, so a null result
     * does not say which case applied.
     */
    public Object get(String key) {
        if (data == null) {
            return null;
        }

        Object obj = null;
        try {
            if (data.has(key)) {
                obj = data.get(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public static ZteLoginResponse parse(String json) {
        if (SDKLogUtils.DEBUG) {
            SDKLogUtils.i("http[json]:" + json);
        }
        // Outcomes: null or empty text gives error code -1, and text that is not a JSON object
        // gives -2. Valid JSON without a "code" key gives null. Anything else goes through the
        // private constructor.
        ZteLoginResponse response = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("code")) {
                    response = new ZteLoginResponse(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // parse error
                response = new ZteLoginResponse(-2);
            }
        } else {
            // empty response data
            response = new ZteLoginResponse(-1);
        }

        return response;
    }
}
