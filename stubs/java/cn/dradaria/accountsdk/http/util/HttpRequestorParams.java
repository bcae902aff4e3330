/*
 * Stand-in for the account SDK's request settings (no registry serves the SDK): how often an
 * empty reply is asked for again.
 */
package cn.dradaria.accountsdk.http.util;

public class HttpRequestorParams {
    private int mRetryTimes = 1;

    public int getRetryTimes() {
        return mRetryTimes;
    }
}
