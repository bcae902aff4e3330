/*
 * Turns the update server's JSON text into an ApkInfo, copying each known key only when it is
 * present, so absent keys keep ApkInfo's own defaults.
 */
package cn.dradaria.nubiashop.update;

import android.text.TextUtils;

import cn.dradaria.nubiashop.utils.NeoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的版本信息
 */
public class VersionParser extends BaseJsonParser {

    private ApkInfo mApkInfo;
    private static final String TAG = "upgrade/VersionParser";
    @Override
    protected Object parseJson(String json) {
        // Null or empty text yields null, which CheckVersion's fetch thread ends up reporting as
        // CHECK_ERROR.
        if (TextUtils.isEmpty(json)) {
            NeoLog.d(TAG, "jsonString is empty");
            return null;
        }
        try {
        	mApkInfo=new ApkInfo();
            JSONObject jo = new JSONObject(json);
            
            if (jo.has("appname")) {
                mApkInfo.setAppName(jo.getString("appname"));
            }

            if (jo.has("apkname")) {
            	mApkInfo.setApkName(jo.getString("apkname"));
            }

            if (jo.has("verName")) {
            	mApkInfo.setVerName(jo.getString("verName"));
            }

            if (jo.has("verCode")) {
            	mApkInfo.setVerCode(jo.getInt("verCode"));
            }

            if (jo.has("appsize")) {
            	mApkInfo.setAppSize(jo.getString("appsize"));
            }

            if (jo.has("content")) {
            	mApkInfo.setContent(jo.getString("content"));
            }

            if (jo.has("md5")) {
            	mApkInfo.setMD5(jo.getString("md5"));
            }
            
            if (jo.has("isForce")) {
            	// Only an isForce value reading as the string "1" marks the update as forced; any
            	// other value means not forced. If the key is absent, the ApkInfo default stands.
            	mApkInfo.setForceUpdate("1".equals(jo.getString("isForce")));
            }
           
            return mApkInfo;
        } catch (JSONException e) {
            NeoLog.e(TAG, e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

}
