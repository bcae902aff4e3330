/*
 * Holds the signed-in user for the whole app as a single enum instance and routes login, logout,
 * token checks and session setup through ApiController. Public calls store the caller's callback
 * in the shared AccountRequestListener and then send a request. Replies come back to that
 * listener, which picks a branch by message tag and updates mInfo, the stored account data and the
 * caller. Each change of login state ends with a broadcast of the same intent action. mInfo is
 * null only before reStoreAccountInfo or after emptyAccount; logout resets it to a blank
 * AccountInfo instead.
 */
package cn.dradaria.nubiashop.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import cn.dradaria.accountsdk.aidl.SystemAccountInfo;
import cn.dradaria.neopush.sdk.NeoPushClient;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.AesCrypto;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ReportUtils;
import cn.dradaria.nubiashop.utils.CredentialManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public enum Account {INSTANCE;
	private static final String TAG = Account.class.getSimpleName();
	/**
	 * In-memory copy of the current account. Most getters fall back to 0, null or an empty string
	 * when it is null.
	 */
	private AccountInfo mInfo;
	/**
	 * One listener serves every request from this class. A second call of the same kind replaces
	 * the earlier callback, so only the latest callback receives the reply.
	 */
	private AccountRequestListener mRequestListener = new AccountRequestListener();

	/**
	 * Reads the last saved account and password from the private account_file store. Each falls
	 * back to an empty string when nothing was saved.
	 */
	public LoginedAccount getLastAccount(Context context){
		LoginedAccount loginedAccount=new LoginedAccount();
		loginedAccount.setAccount(PrefEditor.readPrivateString(context, "account_file", "lastaccount", ""));
		loginedAccount.setPassword(PrefEditor.readPrivateString(context, "account_file", "lastpsw", ""));
		return loginedAccount;
	}
	/**
	 * Only the login callback is registered here. The reply arrives in AccountRequestListener,
	 * which calls loginShop or loginError on it.
	 */
	public void loginNubiaShop(Context context, String account,String password, ILoginCallback callback) {
		mRequestListener.setLoginCallback(callback);
		ApiController.getInstance().login(mRequestListener,  account, password);
	}

	/**
	 * The server's answer reaches the callback either as a remaining-day count through
	 * onRemainingDay or as text through onError.
	 */
	public void checkToken(String tokenid, ICheckTokenCallback callback) {
		mRequestListener.setCheckTokenCallback(callback);
		ApiController.getInstance().checkToken(mRequestListener, tokenid);
	}

	/**
	 * Without a non-empty token nothing is sent and the callback succeeds at once, and stored data
	 * is left as it is. With a token, the listener's logout branches clear local data whether the
	 * server call completes or fails.
	 */
	public void logoutNubiaShop(INormalCallback callback) {
		mRequestListener.setNormalCallback(callback);
		if (mInfo != null) {
			String tokenId = mInfo.getTokenId();
			if (!TextUtils.isEmpty(tokenId)) {
				ApiController.getInstance().logout(mRequestListener, tokenId);
				return;
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * Writes through the application context, not the one passed in. A null account changes
	 * nothing.
	 */
	public void saveLastAccount(Context context,LoginedAccount account){
		if(account!=null) {
			PrefEditor.writePrivateString(AppContext.getAppContext(), "account_file", "lastaccount", account.getAccount());
			PrefEditor.writePrivateString(AppContext.getAppContext(), "account_file", "lastpsw", account.getPassword());
		}
	}

	/**
	 * Sends info.a() as is, and a() and b() combined into the encrypted, time-stamped string from
	 * getTokenInfo. A non-null reply is saved, made current and broadcast; errors are only logged.
	 */
	protected void recordBackend(SystemAccountInfo info) {
			RequestCallback callback = new RequestCallback() {
				public void onStart(String message) {

				}

				public void onProgress(float progress, String message) {

				}

				@Override
				public void onError(AppException ex, String message) {
					Logger.e(TAG,"recordBackend onError:"+ex.getMessage()+" code:"+message);
				}

				@Override
				public void onComplete(Object data, String message) {
					if (data != null) {
						Logger.e(TAG,"recordBackend onComplete");
						AccountInfo info = (AccountInfo) data;
						info.saveAccountInfo(AppContext.getAppContext());
						Account.INSTANCE.updateAccountInfo(info);
						AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
					}
				}
			};
			ApiController.getInstance().recordBackend(callback, info.a(),getTokenInfo(info.a(),info.b()));
	}

	/**
	 * Builds "token_id=<token>&time=<seconds>" and passes the first 16 characters of app_secret
	 * and of token_id to AesCrypto.encrypt. For example, 12345678 ms gives time=12345. Either
	 * string shorter than 16 characters throws StringIndexOutOfBoundsException.
	 */
	private String getTokenInfo(String token_id, String app_secret) {
		String content = "token_id=" + token_id + "&time=" + System.currentTimeMillis() / 1000;
		return AesCrypto.encrypt(app_secret.substring(0, 16), token_id.substring(0, 16), content);
	}


	/**
	 * Returns true only when info is non-null and both a() and b() are non-empty.
	 */
	private boolean checkSystemIsNull(SystemAccountInfo info) {
		if (info != null && !TextUtils.isEmpty(info.b()) && !TextUtils.isEmpty(info.a())) {
			return true;
		}
		return false;
	}

	/**
	 * Sends authInfo unchanged. On completion it saves the returned AccountInfo, makes it current
	 * and broadcasts the login-state change; errors are only logged.
	 */
	private void recordBack(String authInfo) {
		RequestCallback callback = new RequestCallback() {
			public void onStart(String message) {
				
			}

			public void onProgress(float progress, String message) {
				
			}

			@Override
			public void onError(AppException ex, String message) {
				Logger.e(TAG,"onError==="+ex.getDescription());
			}

			@Override
			public void onComplete(Object data, String message) {
				AccountInfo info = (AccountInfo) data;
				info.saveAccountInfo(AppContext.getAppContext());
				Logger.e(TAG, "authLogin onComplete");
				Account.INSTANCE.updateAccountInfo(info);
				AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
			}
		};

		ApiController.getInstance().recordBack(callback, authInfo);
	}

	/**
	 * Loads the stored data. A blank store yields uid 0 and empty strings, so mInfo is non-null
	 * afterwards. When a token was saved, it is verified through mCheckTokenCallback, whose day
	 * handling is defined below.
	 */
	public void reStoreAccountInfo(Context context) {
		mInfo = AccountInfo.reconstructionFromStore(context);
		AppContext.initReYun();
		if(!TextUtils.isEmpty(getTokenId())) {
			Account.INSTANCE.checkToken(getTokenId(), mCheckTokenCallback);
		}
	}

	/**
	 * A null argument does not set mInfo to null; it installs a blank AccountInfo with uid 0 and
	 * an empty token. getLoginStatus then turns false while getters still return empty strings.
	 * Storage is not touched here, so callers clear it themselves.
	 */
	public void updateAccountInfo(AccountInfo info) {
        if (info != null) {
			Logger.e(TAG," updateAccountInfo :"+info.getAvatar());
			mInfo = info;
			ReportUtils.trackProfile(String.valueOf(mInfo.getUid()),(Map) null);
		} else {
			Logger.e(TAG," updateAccountInfo is null ,set null");
			mInfo = AccountInfo.reconstructionFromStore();
		}
    }

    /**
     * Unlike updateAccountInfo(null), this leaves mInfo null, so getTokenId and getHeadImgUrl
     * return null.
     */
    public void emptyAccount() {
        mInfo = null;
    }

    /**
     * Asks the server for the URL list of the current uid, which is 0 when there is no account,
     * and then visits the matching URLs. Errors are ignored.
     */
    public void syncContext() {
        RequestCallback callback=new RequestCallback() {
            public void onStart(String message) {

            }

            public void onProgress(float progress, String message) {

            }

            @Override
            public void onError(AppException ex, String message) {

            }

            @Override
            public void onComplete(Object data, String message) {
                SycContextInfo info=(SycContextInfo)data;
                // Each URL is requested with mRequestListener as its callback, so the replies land
                // in that listener's tag dispatch.
                Account.this.syncContext(info.getmSyncContext(),mRequestListener);
            }
        };
        ApiController.getInstance().requestSyncContext(callback, Account.INSTANCE.getUid());
    }

    /**
     * Only URLs starting with the server URL or the fixed second prefix are requested. The two
     * tests are separate, so a URL matching both is requested twice. A null list does nothing.
     */
    private void syncContext(List<String> context,RequestCallback requestCallback) {
        if (context == null) return ;
        for (int i = 0; i < context.size(); i++) {
            // The shop's web pages are on the host of the server setting.
            if (context.get(i).startsWith(Urls.getServerUrl())) {
				String url = context.get(i);
                ApiController.getInstance().requestUrl(requestCallback,url);
            }
            if (context.get(i).startsWith("http://open.store.example")) {
				String url = context.get(i);
                ApiController.getInstance().requestUrl(requestCallback,url);
            }
        }

    }



    /**
     * Fetches url with a fresh Apache HTTP client. On status 200 it copies each cookie the client
     * received into the WebView CookieManager as "name=value; domain=d" under that domain. Any
     * other status reports AppException code 10001, and network failures propagate as IOException.
     */
    public static void syncCookies(RequestCallback requestCallback,Context mContext,String url,String token) throws IOException {
        DefaultHttpClient mClient = new DefaultHttpClient();
        HttpGet mGet = new HttpGet(url);
        try {
        HttpResponse response = mClient.execute(mGet);
        if (response.getStatusLine().getStatusCode() == 200) {
        	// Completion is reported before the cookies are copied, so the caller runs while the
        	// WebView store may not yet hold them.
        	requestCallback.onComplete(null,"");
            List<Cookie> cookies = mClient.getCookieStore().getCookies();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieString;
            for (Cookie cookie : cookies) {
                cookieString = cookie.getName() + "=" + cookie.getValue() + "; " + "domain=" + cookie.getDomain();
                cookieManager.setCookie(cookie.getDomain(), cookieString);
            }

        }else{
			requestCallback.onError(AppException.appOperate(10001),"");
		}
        } finally {
            // Runs on success, error status and exception alike, so the client's connections are
            // always released.
            mClient.getConnectionManager().shutdown();
        }
    }



	/**
	 * The user counts as logged in only when uid is non-zero and both token and avatar are
	 * non-empty. The blank AccountInfo set after logout fails the uid test.
	 */
	public boolean getLoginStatus() {
		return mInfo != null && mInfo.getUid() != 0 && !TextUtils.isEmpty(mInfo.getTokenId()) && !TextUtils.isEmpty(mInfo.getAvatar());
	}

	/**
	 * Returns the first non-empty value among nickname, user name, mobile and email. For example,
	 * with an empty nickname and user name "u1" it returns "u1"; with no account or all four empty
	 * it returns "".
	 */
	public String getShowName() {
		if (mInfo == null) {
			return "";
		} else if (!TextUtils.isEmpty(mInfo.getNickName())) {
			return mInfo.getNickName();
		} else if (!TextUtils.isEmpty(mInfo.getUserName())) {
			return mInfo.getUserName();
		} else if (!TextUtils.isEmpty(mInfo.getMobile())) {
			return mInfo.getMobile();
		} else if (!TextUtils.isEmpty(mInfo.getEmail())) {
			return mInfo.getEmail();
		} else {
			return "";
		}
	}

	// Logs the user out once the stored token has expired.
	private ICheckTokenCallback mCheckTokenCallback=new ICheckTokenCallback() {
		@Override
		public void onRemainingDay(int day) {
			Logger.e(TAG,"day:"+day);
			// A count of 0 drops the saved password from CredentialManager and wipes stored
			// account data, WebView storage and cookies. It then resets mInfo to blank and
			// broadcasts; other counts are only logged.
			if(day==0){
				LoginedAccount loginedAccount=Account.INSTANCE.getLastAccount(AppContext.getAppContext());
				CredentialManager.getInstance().removePassword(loginedAccount.getPassword());
				loginedAccount.getAccount();
				AccountInfo.clearAccountInfo(AppContext.getAppContext());
				Account.INSTANCE.updateAccountInfo(null);
				AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
			}
		}

		// Check failures are ignored, so the session stays as restored.
		@Override
		public void onError(String message) {

		}
	};

	/**
	 * Requires mInfo to be set, or the last step throws. Writing the nickname key directly lets a
	 * later reconstructionFromStore see the new name.
	 */
	public void saveNickName(String nickName) {
		SharedPreferences.Editor editor = AppContext.getAppContext().getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE).edit();
		editor.putString("nickname", nickName);
		editor.apply();
		mInfo.setNickName(nickName);
	}

    /**
     * Stored in the same file as AccountInfo, so clearAccountInfo also erases these values.
     */
    public void saveAccountThirdLoginInfo(ThirdLoginInfo info) {
        SharedPreferences.Editor editor = AppContext.getAppContext().getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE).edit();
        editor.putString("social_access_token", info.getAccess_token());
        editor.putString("social_open_id", info.getOpenid());
        editor.putInt("social_account_type", info.getType());
        editor.apply();
    }

    /**
     * Always returns an object. When nothing was saved, the open id and token are empty and the
     * type is -1.
     */
    public ThirdLoginInfo getAccountThirdLoginInfo() {
        SharedPreferences sp = AppContext.getAppContext().getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE);
        String openid = sp.getString("social_open_id", "");
        String access_token = sp.getString("social_access_token", "");
        int type = sp.getInt("social_account_type", -1) ;
        return new ThirdLoginInfo(openid , access_token , type) ;
    }

    /**
     * Returns null only when mInfo is null; after logout it is the empty string.
     */
    public String getTokenId() {
		return mInfo != null ? mInfo.getTokenId() : null;
	}

    public void setCartNum(int num) {
        if (mInfo != null) {
            mInfo.setCartNum(num);
        }
    }

    public int getCartNum() {
        return mInfo != null ? mInfo.getCartNum() : 0;
    }

    public int getUid() {
        return mInfo != null ? mInfo.getUid() : 0;
    }

	public String getHeadImgUrl() {
		return mInfo != null ? mInfo.getAvatar() : null;
	}

	/**
	 * Kept in the account info file, so it reads back as 0 after clearAccountInfo.
	 */
	public void saveLoginType(Context context, int type) {
		SharedPreferences.Editor editor = context.getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE).edit();
		editor.putInt("login_state", type);
		editor.apply();
	}


	public int getLoginType(Context context) {
		SharedPreferences sp = context.getSharedPreferences("account_INFO_file", Context.MODE_PRIVATE);
		return sp.getInt("login_state", 0);
	}

	/**
	 * data must be an AccountInfo. Order matters: mInfo is updated before setAlias reads getUid,
	 * and syncContext needs that uid as well. Storage is written before the broadcast is sent.
	 */
	public void onLoginSuccess(Object data, int type) {
		AccountInfo info = (AccountInfo) data;
		info.saveAccountInfo(AppContext.getAppContext());
		Account.INSTANCE.saveLoginType(AppContext.getAppContext(), type);
		Account.INSTANCE.updateAccountInfo(info);
		NeoPushClient.setAlias(AppContext.getAppContext(),Account.INSTANCE.getUid() + "");
		Account.INSTANCE.syncContext();
		AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
	}
	
	/**
	 * Dispatches every ApiController reply for this class by its message tag. Each callback field
	 * has its own lock, taken when the field is set and when the callback is invoked.
	 */
	private static class AccountRequestListener implements RequestCallback {

        private ILoginCallback mLoginCallback;
        private INormalCallback mNormalCallback;
        private RegisterCallback.registerCallBack mRegisterCallback;
        private ICheckTokenCallback mCheckTokenCallback;
    
        private Object mLoginLock = new Object();
        private Object mNormalLock = new Object();
        private Object mRegisterLock = new Object();
        private Object mCheckTokenLock = new Object();
 

        public void setCheckTokenCallback(ICheckTokenCallback callback){
            synchronized(mCheckTokenLock){
                mCheckTokenCallback = callback;
            }
        }
        public void setLoginCallback(ILoginCallback callback) {
            synchronized (mLoginLock) {
                mLoginCallback = callback;
            }

        }

        public void setNormalCallback(INormalCallback callback) {
            synchronized (mNormalLock) {
                mNormalCallback = callback;
            }
        }

        public void setRegisterCallback(RegisterCallback.registerCallBack callback) {
            synchronized (mRegisterLock) {
                mRegisterCallback = callback;
            }
        }

        public void onStart(String message) {
            
        }

        public void onProgress(float progress, String message) {
            
        }

        @Override
        public void onComplete(Object data, String message) {
            // A user-center login only saves and applies the account; no caller callback is told.
            if (message.equals("request_login_user_center")) {
                AccountInfo info = (AccountInfo) data;
                info.saveAccountInfo(AppContext.getAppContext());
                Account.INSTANCE.updateAccountInfo(info);
            } else if (message.equals("request_login_nubia_shop")) {
				Logger.debug("login_trace","REQUEST_LOGIN_NUBIA_SHOP");
				// Without a login callback, the result is announced only by broadcast.
				if(mLoginCallback != null){
					Logger.debug("login_trace","REQUEST_LOGIN_NUBIA_SHOP 1");
					synchronized(mLoginLock){
						mLoginCallback.loginShop();
					}
				}else {
					Logger.debug("login_trace","REQUEST_LOGIN_NUBIA_SHOP 2");
					AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
				}
            } else if (message.equals("logout_user_center")) {
                // syncContext starts while the old uid is still present, before the account is
                // cleared. Local clearing happens only when a logout callback was registered.
                Account.INSTANCE.syncContext();
                if (mNormalCallback != null) {
                    synchronized (mNormalLock) {
                        AccountInfo.clearAccountInfo(AppContext.getAppContext());
                        Account.INSTANCE.updateAccountInfo(null);
                        mNormalCallback.onSuccess();
                        AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
                    }

                }
            } else if (message.equals("sync_context")) {
                
           } else if (message.equals("check_token")) {
			   // data is expected to be an Integer holding the remaining days.
			   if(mCheckTokenCallback!=null) {
				   synchronized (mCheckTokenLock) {
					   mCheckTokenCallback.onRemainingDay((Integer) data);
				   }
			   }
            }
        }

        @Override
        public void onError(AppException e, String message) {
            // Falls back to the server_exception string when the error has no description.
            if (message.equals("request_login_user_center")) {
                if (mLoginCallback != null) {
                    if (e.getDescription() != null) {
                        synchronized (mLoginLock) {
                            mLoginCallback.loginError(e.getDescription());
                        }
                    } else {
                        synchronized (mLoginLock) {
                            mLoginCallback.loginError(AppContext.getAppResources().getString(R.string.server_exception));
                        }
                    }
                }
            } else if (message.equals("request_login_nubia_shop")) {
				Logger.debug("login_trace","REQUEST_LOGIN_NUBIA_SHOP error");
                if (mLoginCallback != null) {
                    if (e.getDescription() != null) {
                        synchronized (mLoginLock) {
                            mLoginCallback.loginError(e.getDescription());
                        }
                    } else {
                        synchronized (mLoginLock) {
                            // When there is no description, error code 40 is treated as a pass and
                            // continues to loginShop.
                            if (e.getCode() == 40) {
                                mLoginCallback.loginShop();
                            } else {
                                mLoginCallback.loginError(AppContext.getAppResources().getString(R.string.login_exception));
                            }
                        }
                    }
                }
            } else if (message.equals("logout_user_center")) {
                // A failed logout still clears local data and reports success, the same as the
                // complete branch.
                if (mNormalCallback != null) {
                    AccountInfo.clearAccountInfo(AppContext.getAppContext());
                    Account.INSTANCE.updateAccountInfo(null);
                    mNormalCallback.onSuccess();
                    AppContext.getAppContext().sendBroadcast(new Intent("cn.dradaria.loginstate.change"));
                }
            } else if (message.equals("check_token")) {
                // Uses the error's description when present, and otherwise the check_account_fail
                // string.
                if (e.getDescription() != null && mCheckTokenCallback != null) {
                    synchronized (mCheckTokenLock) {
                        mCheckTokenCallback.onError(e.getDescription());
                    }
                } else if (mCheckTokenCallback != null) {
                    synchronized (mCheckTokenLock) {
                        mCheckTokenCallback.onError(AppContext.getAppResources().getString(R.string.check_account_fail));
                    }
                }
            }
        }
        }

	}
