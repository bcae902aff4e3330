/*
 * Stand-in for the account SDK's reply record (no registry serves it): a result code (0 is
 * success), a message and the values the reply carries.
 */
package cn.dradaria.accountsdk.http.model;

import java.util.HashMap;
import java.util.Map;

public class HttpResponse2 {
    private final int mCode;
    private final String mMessage;
    private final Map<String, Object> mValues;

    public HttpResponse2(int code, String message) {
        this(code, message, new HashMap<String, Object>());
    }

    public HttpResponse2(int code, String message, Map<String, Object> values) {
        mCode = code;
        mMessage = message;
        mValues = values;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Object getValue(String key) {
        return mValues.get(key);
    }

    public Object getData(String key) {
        return mValues.get(key);
    }
}
