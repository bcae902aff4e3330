package cn.dradaria.nubiashop.third.login;

import android.app.Activity;
import android.content.Intent;

public enum ThirdLoginManager {
	INSTANCE;
	private ThirdAuth mAuth;

	public void doAuth(int type, Activity activity, ThirdAuthListener listener) {
		// Replaces any pending auth; only the latest one receives onAuthResult.
		mAuth = ThirdAuthFactory.create(type, activity, listener);
		mAuth.authorize();
	}

	public void onAuthResult(int requestCode, int resultCode, Intent data) {
		if (mAuth != null) {
			mAuth.onActivityResult(requestCode, resultCode, data);
			// Cleared after one result, so later results are ignored.
			mAuth = null;
		}
	}
}
