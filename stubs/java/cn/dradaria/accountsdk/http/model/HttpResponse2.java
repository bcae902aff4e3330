/*
 * Stand-in for the account SDK's reply record (no registry serves it): a result code (0 is
 * success) and a message.
 */
package cn.dradaria.accountsdk.http.model;

public class HttpResponse2 {
    private final int mCode;
    private final String mMessage;

    public HttpResponse2(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
