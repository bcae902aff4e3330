/*
 * Forwards account-SDK analytics to ReYunSDK. init starts the SDK once per instance and caches the
 * package name and IMEI. Both event methods funnel into trackEvent, which stamps those cached
 * values and device fields onto the event's parameters and sends them with the fixed arguments
 * "count" and "1". init should run first; until it does, the cached strings stay empty and are
 * sent that way.
 */
package cn.dradaria.nbaccount;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;
import cn.dradaria.accountsdk.http.HeaderConstants;

import com.nubia.reyun.sdk.ReYunSDK;

import java.util.HashMap;

class ReYunApisProxy implements IEvent {
	private static final String EVENT_NAME_APP_START = "app_start";// app打开
	private static final String EVENT_NAME_APP_LOGINED = "app_logined";// 应用登录后触发

	/**
	 * Set only after ReYunSDK init returns without throwing, so a failed init is tried again on
	 * the next call.
	 */
	private boolean isInitEd = false;
	private String packageName = "";
	private String imei = "";

	public ReYunApisProxy() {
	}

	@Override
	public void appStartEvent(HashMap<String, Object> eventParm) {
		trackEvent(EVENT_NAME_APP_START, eventParm);
	}

	@Override
	public void appLoginedEvent(String userName, HashMap<String, Object> eventParams) {
		try {
			ReYunSDK.getInstance().trackProfile(userName, null);
			trackEvent(EVENT_NAME_APP_LOGINED, eventParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void init(Context context, String appId, String appKey) {
		try {
			if (!isInitEd) {
				if (TextUtils.isEmpty(packageName))
					packageName = context.getApplicationContext().getPackageName();
				if (TextUtils.isEmpty(imei))
					imei = HeaderConstants.getIMEI(context);
				ReYunSDK.getInstance().init(context, appKey, appId, "nubia", "");
				isInitEd = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes into the caller's map, so a passed-in map comes back holding these extra keys; a null
	 * map is replaced by a new one.
	 */
	private void trackEvent(String key, HashMap<String, Object> eventParm) {

		try {
			if (eventParm == null)
				eventParm = new HashMap<String, Object>();
			eventParm.put("app_package_name", packageName);
			eventParm.put("nb_account_sdk_version", "2.0.6");
			eventParm.put("imei", imei);
			eventParm.put("model", Build.MODEL);
			eventParm.put("romVersion", HeaderConstants.getRomVersion());
			eventParm.put("mobieMfrs", Build.MANUFACTURER);
			ReYunSDK.getInstance().trackCustomEvent(key, "count", "1", eventParm);
		} catch (Exception e) {
			e.printStackTrace();
			SDKLogUtils.d("ReYunNative", "exception:eventName=" + key);
		}
	}
}
