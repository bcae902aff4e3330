/*
 * Stand-in for the account SDK's server table (no registry serves the SDK): the environment the
 * SDK's client was built with (AccountFullClient.get, from the app's Urls). Whatever host an
 * environment names, HttpRequestor sends the request to the app's server setting.
 */
package cn.dradaria.accountsdk.http.util;

public class HttpApis {
    private static int sServerEnv;

    public static int getServerEnv() {
        return sServerEnv;
    }

    public static void setServerEnv(int env) {
        sServerEnv = env;
    }
}
