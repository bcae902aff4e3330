/*
 * Stand-in for the account SDK's HTTP reply (no registry serves the SDK): its body.
 */
package cn.dradaria.accountsdk.http.util;

public class HttpRequestorResult {
    private final String mResult;

    HttpRequestorResult(String result) {
        mResult = result;
    }

    public String getResult() {
        return mResult;
    }
}
