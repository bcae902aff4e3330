package cn.dradaria.neopush;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.AppUtil;

import org.json.JSONArray;

import java.security.MessageDigest;
import java.util.List;

class InterSDKUtils {
    static void checkNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " can not be null");
        }
    }

    static void checkTopicList(List<String> topics) {
        for (String topic : topics) {
            if (TextUtils.isEmpty(topic)) {
                throw new IllegalArgumentException("topic can not be empty");
            }
        }
    }

    /** The topics as a JSON array, or null for none. */
    static String generateTopicListToJSON(List<String> topics) {
        return topics == null ? null : new JSONArray(topics).toString();
    }

    /** The registration id of this app on this device: a digest of app, device and package. */
    static String generateRegId(Context context, String appId, String appKey) {
        String seed = appId + "|" + appKey + "|" + AppUtil.getDeviceId(context) + "|" + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(seed.hashCode());
        }
    }

    /** True when the app has no usable registration id for command cmd. */
    static boolean checkRegId(Context context, String cmd, String regId, String packageName) {
        return TextUtils.isEmpty(regId);
    }
}
