/*
 * Stand-in for the account SDK's reply callback (no registry serves it).
 */
package cn.dradaria.accountsdk.http;

public interface HttpCallback<T> {
    void onResponse(T response);
}
