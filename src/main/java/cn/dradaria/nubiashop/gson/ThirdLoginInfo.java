package cn.dradaria.nubiashop.gson;

/**
 * What a third-party sign-in hands back: the open id and access token, and the platform type.
 */
public class ThirdLoginInfo {
    private String openid;
    private String access_token;
    private int type;

    public ThirdLoginInfo(String openid, String access_token, int type) {
        this.openid = openid;
        this.access_token = access_token;
        this.type = type;
    }

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getType() {
        return type;
    }
}
