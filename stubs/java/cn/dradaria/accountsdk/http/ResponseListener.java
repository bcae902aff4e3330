/*
 * Stand-in for the account SDK's reply listener of its register and reset calls (no registry
 * serves the account SDK).
 */
package cn.dradaria.accountsdk.http;

public interface ResponseListener<T> {
    void onResponse(T response);
}
