/*
 * Stand-in for the account SDK's callback of the device account's record (no registry serves
 * the account SDK).
 */
package cn.dradaria.accountsdk.aidl.callback;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;

public interface SystemAccountInfoCallback {
    void onSuccess(SystemAccountInfo info);

    void onError(int errorCode, String msg);
}
