/*
 * Maps the device's active connection to the network codes the Ping frame carries; isWifi compares
 * that code with the wifi value.
 */
package cn.dradaria.neopush.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.dradaria.neopush.protocol.model.message.Ping;

public class NetworkUtils {
    public static boolean isWifi(Context context) {
        return getNetworkType(context) == Ping.NETWORK_WIFI;
    }

    /** The network as Ping sends it: 0 none or unknown, 1 wifi, 2 2G, 3 3G, 4 4G. */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network not yet connected all give
        // NETWORK_DEFAULT.
        if (info == null || !info.isConnected()) {
            return Ping.NETWORK_DEFAULT;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Ping.NETWORK_WIFI;
        }
        // Mobile subtypes are bucketed by generation: the five listed are 2G and LTE alone is 4G.
        // Every other subtype, unknown ones included, counts as 3G; HSPA, for example, gives 3G.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Ping.NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Ping.NETWORK_4G;
            default:
                return Ping.NETWORK_3G;
        }
    }
}
