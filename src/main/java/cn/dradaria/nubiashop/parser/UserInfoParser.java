/*
 * Builds a fresh AccountInfo from a user-info object on each parse.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *         获取或更新用户信息
 */
public class UserInfoParser extends BaseParser {

    private AccountInfo mUserInfo;

    @Override
    public Object getResult() {
        return mUserInfo;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        mUserInfo = new AccountInfo();
        // With a null object, the result is an AccountInfo with no fields set, not null.
        if (json != null) {
            // The opt reads do not throw: a missing uid gives 0 and a missing text key gives an
            // empty string, so these fields are set on every non-null reply.
            mUserInfo.setUid(json.optInt("uid"));
            mUserInfo.setUserName(json.optString("username"));
            mUserInfo.setNickName(json.optString("nickname"));
            mUserInfo.setMobile(json.optString("mobile"));
            mUserInfo.setEmail(json.optString("email"));
            // Only the avatar object's "middle" entry is kept; without an avatar object the avatar
            // is not set.
            JSONObject avatarObject = json.optJSONObject("avatar");
            if (avatarObject != null) {
                mUserInfo.setAvatar(avatarObject.optString("middle"));
            }
            mUserInfo.setTokenId(json.optString("tokenId"));
            if (json.has("gender")) {
                // gender and birthday are set only when present, so a missing one keeps the
                // model's default instead of becoming empty.
                mUserInfo.setGender(json.optString("gender"));
            }
            if (json.has("birthday")) {
                mUserInfo.setBirthday(json.getString("birthday"));
            }
        }
    }
}
