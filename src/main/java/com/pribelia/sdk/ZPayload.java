package com.pribelia.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.pribelia.utils.ZGlobalAppInfo;
import com.pribelia.utils.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ZPayload {

	protected JSONObject root = new JSONObject();

	/**
	 * Constructor for ZPayload object.
	 * 
	 * @param context
	 *            Used to read the package and device information put into
	 *            the payload.
	 */
	public ZPayload(Context context) {
		try {
			initInfo(context);

			setString(Build.MODEL, "model");
			setString(Build.VERSION.RELEASE, "system_version");
			setString(ZGlobalAppInfo.packageName, "package_name");
			setString(ZGlobalAppInfo.app_version, "app_version");
			setString(ZGlobalAppInfo.android_id, "release_version");
		} catch (JSONException e) {
			ZLog.v("Exception setting date." + e.toString());
		}
	}

	private void initInfo(Context context) {
		try {
			Context mContext = context.getApplicationContext();
			PackageManager pkgManager = mContext.getPackageManager();
			PackageInfo info = pkgManager.getPackageInfo(
					mContext.getPackageName(), 0);
			ZGlobalAppInfo.packageName = mContext.getPackageName();
			ZGlobalAppInfo.app_version = info.versionName;

			ApplicationInfo appInfo = pkgManager.getApplicationInfo(
					info.packageName, 0);
			CharSequence c = pkgManager.getApplicationLabel(appInfo);
			ZGlobalAppInfo.appDisplayName = c.toString();

			ZGlobalAppInfo.android_id = Settings.Secure
					.getString(mContext.getContentResolver(),
							Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the ZPayload object as a JSON string.
	 * 
	 * @return The ZPayload object as a JSON string.
	 */
	public String getAsJSON() {
		return root.toString();
	}

	/**
	 * Sets the value of a custom variable. Uses the object hierarchy given in
	 * method arguments.
	 * 
	 * @param value
	 *            The value of the variable.
	 * @param names
	 *            The names of the hierarchy for the variable.
	 * @throws JSONException
	 */
	public void setString(String value, String... names) throws JSONException {
		JSONObject nameRoot = root;
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// If this is the last item in the hierarchy
			if (i == names.length - 1) {
				nameRoot.put(name, value);
			} else {
				if (nameRoot.has(name)) {
					nameRoot = nameRoot.getJSONObject(name);
				} else {
					JSONObject temp = new JSONObject();
					nameRoot.put(name, temp);
					nameRoot = temp;
				}
			}
		}
	}

}
