/*
 * Holds one user's profile, token and cart count, plus static helpers that move it to and from the
 * private account_INFO_file preferences. saveAccountInfo writes every field except the cart count,
 * so a restored instance has a cart count of 0. clearAccountInfo wipes that whole file along with
 * WebView storage and cookies. reconstructionFromStore(Context) rebuilds an instance in which
 * missing keys become 0 or empty strings.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.Logger;

public class AccountInfo {
	private static final String TAG = AccountInfo.class.getSimpleName();
	private int mUid;
	private String mUserName;
	private String mNickName;
	private String mMobile;
	private String mEmail;
	private String mUserNo;
	private String mAvatar;
	private String mArea;
	private String mTokenId;
    private String mBirthday;
    private String mGender;
	private int mCartNum;
	public int getUid() {
		return mUid;
	}
	public void setUid(int pUid) {
		this.mUid = pUid;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String userName) {
		this.mUserName = userName;
	}
	public String getNickName() {
		return mNickName;
	}
	public void setNickName(String nickName) {
		this.mNickName = nickName;
	}
	public String getMobile() {
		return mMobile;
	}
	public void setMobile(String mobile) {
		this.mMobile = mobile;
	}
	public String getEmail() {
		return mEmail;
	}
	public void setEmail(String email) {
		this.mEmail = email;
	}
	public String getUserNo() {
		return mUserNo;
	}
	public void setUserNo(String userno) {
		this.mUserNo = userno;
	}
	public String getAvatar() {
		return mAvatar;
	}
	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}
	public String getArea() {
		return mArea;
	}
	public void setArea(String area) {
		this.mArea = area;
	}
    public String getTokenId() {
        return mTokenId;
    }
    public void setTokenId(String mTokenId) {
        this.mTokenId = mTokenId;
    }
    public String getGender() {
        return mGender;
    }
    public void setGender(String mGender) {
        this.mGender = mGender;
    }
    public String getBirthday() {
        return mBirthday;
    }
    public void setBirthday(String mBirthday) {
        this.mBirthday = mBirthday;
    }
	public int getCartNum() {
		return mCartNum;
	}

	public void setCartNum(int mCartNum) {
		this.mCartNum = mCartNum;
	}


	/**
	 * apply() writes to disk in the background, while reads through the same preferences see the
	 * values at once. A null field is stored by putString as a removed key, which reads back as an
	 * empty string.
	 */
	public void saveAccountInfo(Context pContext) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE).edit();
		editor.putInt("uid", mUid);
		editor.putString("username", mUserName);
		editor.putString("nickname", mNickName);
		editor.putString("mobile", mMobile);
		editor.putString("email", mEmail);
		editor.putString("userno", mUserNo);
		editor.putString("avatar", mAvatar);
		editor.putString("area", mArea);
	    editor.putString("tokenid",mTokenId);
		editor.putString("gender",mGender);
		editor.putString("birthday",mBirthday);
		editor.apply();
	}

	/**
	 * Clears every key in the file, including the nickname, login type and social-login values
	 * that Account writes there.
	 */
	public static void clearAccountInfo(Context pContext) {
		SharedPreferences.Editor editor = pContext.getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.apply();
		WebStorage.getInstance().deleteAllData();
		// Before Lollipop, cookies are removed at once and flushed with CookieSyncManager. On
		// newer versions removeAllCookies runs asynchronously with its result ignored, so removal
		// may finish after this method returns.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

			CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(AppContext.getAppContext());
			android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieSyncManager.sync();
		} else {
			CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                }
            });
		}
	}

	/**
	 * Relaxes the calling thread's StrictMode policy to allow disk reads and restores the previous
	 * policy before returning. A key that was never saved yields 0 or an empty string, not null.
	 */
	public static AccountInfo reconstructionFromStore(Context pContext) {
		StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
		StrictMode.allowThreadDiskReads();
		SharedPreferences sp = pContext.getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE);
		Logger.e(TAG,"get account info from sharePreferences");
		AccountInfo pAccountInfo = new AccountInfo();
		pAccountInfo.setUid(sp.getInt("uid", 0));
		pAccountInfo.setUserName(sp.getString("username", ""));
		pAccountInfo.setNickName(sp.getString("nickname", ""));
		pAccountInfo.setMobile(sp.getString("mobile", ""));
		pAccountInfo.setEmail(sp.getString("email", ""));
		pAccountInfo.setUserNo(sp.getString("userno", ""));
		pAccountInfo.setAvatar(sp.getString("avatar", ""));
		Logger.e(TAG," info avatar:"+pAccountInfo.getAvatar());
		pAccountInfo.setArea(sp.getString("area", ""));
		pAccountInfo.setTokenId(sp.getString("tokenid", ""));
		pAccountInfo.setGender(sp.getString("gender", ""));
		pAccountInfo.setBirthday(sp.getString("birthday", ""));
		StrictMode.setThreadPolicy(policy);
		return pAccountInfo;
	}

	/**
	 * Builds a blank account without reading storage; gender and birthday stay null and the cart
	 * count is 0. updateAccountInfo(null) installs this in place of a null account.
	 */
	public static AccountInfo reconstructionFromStore() {
		AccountInfo pAccountInfo = new AccountInfo();
		pAccountInfo.setUid(0);
		pAccountInfo.setUserName("");
		pAccountInfo.setNickName("");
		pAccountInfo.setMobile("");
		pAccountInfo.setEmail("");
		pAccountInfo.setUserNo("");
		pAccountInfo.setAvatar("");
		pAccountInfo.setArea("");
		pAccountInfo.setTokenId("");
		return pAccountInfo;
	}
}
