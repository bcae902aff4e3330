/*
 * Single holder of the pending third-party auth. doAuth replaces and starts it; onAuthResult
 * forwards one result, then clears it, and ignores results when none is pending.
 */
package cn.dradaria.nubiashop.third.login;

import android.app.Activity;
import android.content.Intent;

public enum ThirdLoginManager {
	INSTANCE;
	private ThirdPartyAuth mAuth;

	public void doAuth(int type, Activity activity, ThirdPartyInfoListener listener) {
		mAuth = ThirdPartyAuthFactory.newThirdPartyAuth(type, activity, listener);
		mAuth.auth();
	}

	public void onAuthResult(int requestCode, int resultCode, Intent data) {
		if (mAuth != null) {
			mAuth.onAuthResult(requestCode, resultCode, data);
			mAuth = null;
		}
	}
}
