package cn.dradaria.neopush.protocol.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class CommonUtils {
    /** The class of the package's launcher activity, or null when it has none. */
    public static String getLauncherActivityNameByPackageName(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        return infos == null || infos.isEmpty() ? null : infos.get(0).activityInfo.name;
    }
}
