/*
 * Stand-in for the account SDK's account-info callback (an AIDL interface in the SDK; no registry
 * serves it).
 */
package cn.dradaria.accountsdk.aidl;

public interface IAccountInfoCallback {
    void onSuccess(SystemAccountInfo info);

    void onError(int resultCode, String errorMessage);

    abstract class Stub implements IAccountInfoCallback {
    }
}
