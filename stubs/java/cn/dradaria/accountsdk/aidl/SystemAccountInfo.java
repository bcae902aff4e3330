/*
 * Stand-in for the account SDK's system-account record (no registry serves it): the token id and
 * token key of the account signed in on the device, kept in memory. a() and b() are the SDK's
 * short names for the same two values.
 */
package cn.dradaria.accountsdk.aidl;

public class SystemAccountInfo {
    private final String mTokenId;
    private final String mTokenKey;

    public SystemAccountInfo(String tokenId, String tokenKey) {
        mTokenId = tokenId;
        mTokenKey = tokenKey;
    }

    public String getTokenId() {
        return mTokenId;
    }

    public String getTokenKey() {
        return mTokenKey;
    }

    /** The SDK's name of the token key when it signs the shop's token request. */
    public String getPassport() {
        return mTokenKey;
    }

    public String a() {
        return mTokenId;
    }

    public String b() {
        return mTokenKey;
    }
}
