/*
 * Stands in for the shop's user centre and member service: the accounts of
 * stubs/server/data/accounts.json, sign-in with account and password or SMS code (checked by the
 * account service's stand-in, AccountFullClient, in the same process) or a single sign-on token,
 * session tokens with their validity, the user's profile and member summary, and the sync-context
 * calls (POST /user/get_sync_context_by_tokenId, /user2/get_sync_context_by_uid).
 */
package stubserver;

import cn.dradaria.accountsdk.fullclient.AccountFullClient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class UserApi implements ShopServer.Api {

    /** The profile values by the type the account service and changeUserInfo give them. */
    private static final String[] PROFILE = {"nickname", "nickname", "gender", "birthday"};

    private final JsonObject mData;
    private final Map<Integer, JsonObject> mAccounts = new HashMap<Integer, JsonObject>();
    /** The issue time (ms) of each session token. */
    private final Map<String, Long> mIssued = new HashMap<String, Long>();
    private final Map<String, Integer> mMembers;
    private final CouponApi mCoupons;
    private final OrderApi mOrders;
    private final FavouriteApi mFavourites;
    /** The texts of the feedback screen's posts. */
    final List<String> mFeedback = new ArrayList<String>();
    /** Third-party accounts ("type:openid") bound to a user. */
    private final Map<String, Integer> mSocial = new HashMap<String, Integer>();

    UserApi(Catalogue catalogue, Map<String, Integer> members, CouponApi coupons, OrderApi orders,
            FavouriteApi favourites) {
        mData = catalogue.read("accounts.json").getAsJsonObject();
        for (JsonElement e : mData.getAsJsonArray("accounts")) {
            mAccounts.put(e.getAsJsonObject().get("uid").getAsInt(), e.getAsJsonObject().deepCopy());
        }
        mMembers = members;
        mCoupons = coupons;
        mOrders = orders;
        mFavourites = favourites;
    }

    /** A new session token of the account. */
    private String issue(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mMembers.put(token, uid);
        mIssued.put(token, System.currentTimeMillis());
        AccountFullClient.signedIn(token, mAccounts.get(uid).get("mobile").getAsString());
        return token;
    }

    /** The account of a session token; a token it never issued is refused. */
    private JsonObject account(ShopServer.Call call) throws ShopServer.Failure {
        String token = call.token();
        if (!mIssued.containsKey(token)) {
            throw new ShopServer.Failure(40, "登录已失效，请重新登录");
        }
        return mAccounts.get(mMembers.get(token));
    }

    private JsonObject userInfo(JsonObject account, String token, ShopServer.Call call) {
        JsonObject info = new JsonObject();
        for (String key : new String[] {"uid", "username", "nickname", "mobile", "email",
                "gender", "birthday"}) {
            info.add(key, account.get(key));
        }
        // The profile as the account service holds it (one record of the user), over the values
        // the account started with; the gender as the screens show it.
        String user = account.get("mobile").getAsString();
        for (int type = 1; type < PROFILE.length; type++) {
            String value = AccountFullClient.profile(user, type);
            if (value != null) {
                info.addProperty(PROFILE[type], value);
            }
        }
        String gender = info.get("gender").getAsString();
        info.addProperty("gender", "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "");
        JsonObject avatar = new JsonObject();
        String uploaded = avatarPath(account);
        avatar.addProperty("middle", call.url(uploaded != null ? uploaded : "img/avatar.png"));
        info.add("avatar", avatar);
        info.addProperty("tokenId", token);
        return info;
    }

    /** Where the avatar the account last uploaded is served, or null when it has none. */
    private static String avatarPath(JsonObject account) {
        byte[] bytes = AccountFullClient.avatar(account.get("mobile").getAsString());
        return bytes == null ? null : "/upload/avatar" + account.get("uid").getAsString() + "-"
                + Integer.toHexString(Arrays.hashCode(bytes)) + ".jpg";
    }

    /** The avatar served at the path, or null. */
    byte[] avatar(String path) {
        for (JsonObject account : mAccounts.values()) {
            if (path.equals(avatarPath(account))) {
                return AccountFullClient.avatar(account.get("mobile").getAsString());
            }
        }
        return null;
    }

    /**
     * Sign-in with a third-party account: answered for a bound one, else refused with 2121; the
     * binding is made to a new account (phone, password and SMS code) or an existing one.
     */
    private JsonObject social(String a, ShopServer.Call call) throws ShopServer.Failure {
        String key = call.get("social_account_type") + ":" + call.get("social_open_id");
        if (call.get("social_open_id").isEmpty() || call.get("social_access_token").isEmpty()) {
            throw new ShopServer.Failure(1, "第三方授权失败");
        }
        JsonObject account = null;
        if ("rest.user.usersocial.bindCreate".equals(a)) {
            String phone = call.get("phone");
            if (!phone.matches("1\\d{10}") || call.get("password").length() < 6
                    || call.get("code").isEmpty()) {
                throw new ShopServer.Failure(1, "请填写手机号、验证码和不少于6位的密码");
            }
            for (JsonObject other : mAccounts.values()) {
                if (other.get("mobile").getAsString().equals(phone)) {
                    throw new ShopServer.Failure(1, "该手机号已注册，请绑定已有账号");
                }
            }
            // The new account is registered at the account service, with the code it sent.
            int registered = AccountFullClient.registerAccount(phone, call.get("password"), call.get("code"));
            if (registered == 2013) {
                throw new ShopServer.Failure(1, "该手机号已注册，请绑定已有账号");
            } else if (registered != 0) {
                throw new ShopServer.Failure(2025, "验证码错误");
            }
            int uid = 10001 + mAccounts.size();
            account = new JsonObject();
            account.addProperty("uid", uid);
            account.addProperty("username", phone);
            account.addProperty("password", call.get("password"));
            account.addProperty("nickname", "用户" + phone.substring(7));
            account.addProperty("mobile", phone);
            account.addProperty("email", "");
            account.addProperty("gender", "0");
            account.addProperty("birthday", "");
            account.addProperty("rank", 1);
            mAccounts.put(uid, account);
        } else if ("rest.user.usersocial.bindUpdate".equals(a)) {
            for (JsonObject other : mAccounts.values()) {
                if (other.get("username").getAsString().equals(call.get("username"))
                        && AccountFullClient.checkSignIn(call.get("username"), call.get("password"), "") == 0) {
                    account = other;
                }
            }
            if (account == null) {
                throw new ShopServer.Failure(2102, "账号或密码错误");
            }
        } else {
            if (!mSocial.containsKey(key)) {
                throw new ShopServer.Failure(2121, "该账号尚未绑定");
            }
            account = mAccounts.get(mSocial.get(key));
        }
        int uid = account.get("uid").getAsInt();
        mSocial.put(key, uid);
        return ShopServer.ok(userInfo(account, issue(uid), call));
    }

    /**
     * WeChat's answer to a token exchange: the token and the user's ids follow from the auth code
     * (the same code, the same WeChat user); no code is an error.
     */
    static JsonObject weixinToken(String code) {
        JsonObject reply = new JsonObject();
        if (code == null || code.isEmpty()) {
            reply.addProperty("errcode", 40029);
            reply.addProperty("errmsg", "invalid code");
            return reply;
        }
        String user = Integer.toHexString(("wx:" + code).hashCode());
        reply.addProperty("access_token", "wxtoken" + user + Integer.toHexString(code.hashCode()));
        reply.addProperty("openid", "o" + user);
        reply.addProperty("unionid", "u" + user);
        return reply;
    }

    private JsonObject newAccount(String username, String mobile) {
        int uid = 10001 + mAccounts.size();
        JsonObject account = new JsonObject();
        account.addProperty("uid", uid);
        account.addProperty("username", username);
        account.addProperty("password", "");
        account.addProperty("nickname", "用户" + uid);
        account.addProperty("mobile", mobile);
        account.addProperty("email", mobile.isEmpty() ? username : "");
        account.addProperty("gender", "0");
        account.addProperty("birthday", "");
        account.addProperty("rank", 1);
        mAccounts.put(uid, account);
        return account;
    }

    private JsonObject rank(JsonObject account) {
        for (JsonElement e : mData.getAsJsonArray("ranks")) {
            if (e.getAsJsonObject().get("rank").equals(account.get("rank"))) {
                return e.getAsJsonObject();
            }
        }
        return mData.getAsJsonArray("ranks").get(0).getAsJsonObject();
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.user.user.authLogin_v2": {
                if (!call.get("unique_code").isEmpty()) {
                    throw new ShopServer.Failure(1, "授权码无效");
                }
                // The account service checks the password, or the SMS code (randnum) it sent.
                String username = call.get("username");
                int checked = AccountFullClient.checkSignIn(username, call.get("password"),
                        call.get("randnum"));
                if (checked == 2025) {
                    throw new ShopServer.Failure(2025, "验证码错误");
                } else if (checked != 0) {
                    throw new ShopServer.Failure(2102, "账号或密码错误");
                }
                JsonObject found = null;
                for (JsonObject account : mAccounts.values()) {
                    if (account.get("username").getAsString().equals(username)
                            || account.get("mobile").getAsString().equals(username)) {
                        found = account;
                    }
                }
                if (found == null) {
                    // Registered at the account service since: a new member of the shop.
                    found = newAccount(username, username.contains("@") ? "" : username);
                }
                return ShopServer.ok(userInfo(found, issue(found.get("uid").getAsInt()), call));
            }
            case "rest.user.usersocial.signIn":
            case "rest.user.usersocial.bindCreate":
            case "rest.user.usersocial.bindUpdate":
                return social(a, call);
            case "rest.user.user.ssoLogin":
            case "rest.user.user.getSsoUserInfo": {
                // A single sign-on token of the system account: its first use signs in a new
                // member of its own.
                String token = call.token();
                if (!mIssued.containsKey(token)) {
                    int uid = 10001 + mAccounts.size();
                    JsonObject account = new JsonObject();
                    account.addProperty("uid", uid);
                    account.addProperty("username", "sso" + uid);
                    account.addProperty("password", "");
                    account.addProperty("nickname", "用户" + uid);
                    account.addProperty("mobile", "");
                    account.addProperty("email", "");
                    account.addProperty("gender", "0");
                    account.addProperty("birthday", "");
                    account.addProperty("rank", 1);
                    mAccounts.put(uid, account);
                    mMembers.put(token, uid);
                    mIssued.put(token, System.currentTimeMillis());
                }
                return ShopServer.ok(userInfo(account(call), token, call));
            }
            case "rest.user.user.userLogin": {
                JsonObject data = new JsonObject();
                data.add("uid", account(call).get("uid"));
                return ShopServer.ok(data);
            }
            case "rest.user.user.getUserInfo":
            case "rest.user.user.getAuthUserInfo":
                return ShopServer.ok(userInfo(account(call), call.token(), call));
            case "rest.user.user.checkToken": {
                account(call);
                long days = mData.get("tokenDays").getAsLong() - (System.currentTimeMillis()
                        - mIssued.get(call.token())) / (24 * 3600 * 1000L);
                if (days <= 0) {
                    throw new ShopServer.Failure(40, "登录已失效，请重新登录");
                }
                return ShopServer.ok(new JsonPrimitive(days));
            }
            case "rest.user.user.userLogout": {
                account(call);
                mIssued.remove(call.token());
                mMembers.remove(call.token());
                JsonObject data = new JsonObject();
                data.add("sync_context", new JsonArray());
                return ShopServer.ok(data);
            }
            case "rest.user.user.changeUserInfo": {
                // content_type 1: nickname, 2: gender, 3: birthday, kept by the account service.
                JsonObject account = account(call);
                String content = call.get("content");
                int type = Math.max(1, Math.min(3, call.getInt("content_type", 1)));
                if (content.isEmpty() || content.length() > 20) {
                    throw new ShopServer.Failure(1, "内容不能为空且不超过20个字");
                }
                AccountFullClient.modifyProfile(account.get("mobile").getAsString(), type, content);
                return ShopServer.ok(userInfo(account, call.token(), call));
            }
            case "rest.user.user.getMemberInfo": {
                JsonObject account = account(call);
                int member = call.memberId();
                JsonObject rank = rank(account);
                JsonObject data = new JsonObject();
                data.add("rank", rank.get("rank"));
                data.add("rankname", rank.get("rankname"));
                data.addProperty("rankurl", call.url(rank.get("rankurl").getAsString()));
                data.addProperty("credit", mCoupons.beanCount(member));
                data.addProperty("recyleamount", 0);
                data.addProperty("favoritenum", String.valueOf(mFavourites.count(member)));
                int usable = 0;
                for (JsonObject coupon : mCoupons.coupons(member)) {
                    usable += CouponApi.state(coupon) == CouponApi.USABLE ? 1 : 0;
                }
                data.addProperty("couponnum", String.valueOf(usable));
                data.addProperty("unpaid", mOrders.count(member, 1));
                data.addProperty("unreceived", mOrders.count(member, 2));
                return ShopServer.ok(data);
            }
            case "/appFeedback/receiveAppFeedback.action": {
                // The feedback screen's JSON: an e-mail address (may be empty) and the text.
                JsonObject feedback = JsonParser.parseString(call.form.get("body")).getAsJsonObject();
                String content = feedback.has("content") ? feedback.get("content").getAsString().trim() : "";
                if (content.isEmpty()) {
                    throw new ShopServer.Failure(1, "反馈内容不能为空");
                }
                mFeedback.add(content);
                return ShopServer.ok(null);
            }
            case "/user/get_sync_context_by_tokenId":
            case "/user2/get_sync_context_by_uid": {
                // The pages that take the session: none beyond this server's own.
                JsonObject reply = new JsonObject();
                reply.addProperty("result", "0");
                String token = call.get("token_id");
                if (call.form.containsKey("uid")) {
                    // By uid: the member's newest session (none after its logout).
                    token = "";
                    for (Map.Entry<String, Long> issued : mIssued.entrySet()) {
                        if (String.valueOf(mMembers.get(issued.getKey())).equals(call.get("uid"))
                                && (token.isEmpty() || issued.getValue() >= mIssued.get(token))) {
                            token = issued.getKey();
                        }
                    }
                }
                JsonArray urls = new JsonArray();
                urls.add(call.url("/sync/login?token_id=" + token));
                reply.add("sync_context", urls);
                return reply;
            }
            default:
                return null;
        }
    }
}
