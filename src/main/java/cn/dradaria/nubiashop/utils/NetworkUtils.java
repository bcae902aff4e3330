package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.Order;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers of the screens: network state, app and device information, image options,
 * date and price text, input checks, click guards and the app links of the home page.
 */
public class NetworkUtils {
    private static final String PACKAGE = "cn.dradaria.nubiashop";
    private static final String CHANNEL = "official";
    private static final long CLICK_INTERVAL = 800;

    /** The last search words, reported with the search, cart and pay events. */
    public static String searchKeyword = "";
    public static int stateFlag = 0;
    public static String stateText = "";

    private static long lastClickTime;
    private static long lastDiscoverTime;

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkUnavailable() {
        return !isNetworkAvailable(AppContext.getAppContext());
    }

    // ---- app and device ----

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getChannel() {
        return CHANNEL;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    /**
     * The device IMEI as the system gives it; "" when there is none or it may not be read.
     */
    public static String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) AppContext.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getImei();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC address as "aa:bb:cc:dd:ee:ff"; "" when there is none.
     */
    public static String getMac() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format(Locale.US, "%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // no interfaces readable
        }
        return "";
    }

    public static String getMacAddress() {
        return getMac();
    }

    /**
     * The directory downloaded data files are kept in, ending with a separator.
     */
    public static String getDataDir() {
        File dir = new File(AppContext.getAppContext().getFilesDir(), "data");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    // ---- images ----

    public static DisplayImageOptions getDisplayOptions(Context context) {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getImageOptions(Context context) {
        return getDisplayOptions(context);
    }

    public static DisplayImageOptions getDisplayImageOptions(Context context) {
        return getDisplayOptions(context);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    // ---- text ----

    /**
     * "yyyy-MM-dd" of a time in seconds since the epoch, as the server sends times.
     */
    public static String formatDate(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000));
    }

    /**
     * "yyyy-MM-dd HH:mm" of a time in seconds since the epoch.
     */
    public static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }

    public static String formatPrice(double price) {
        return new DecimalFormat("0.00").format(price);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Replaces the characters from start up to end (exclusive) with '*', e.g. an IMEI shown as
     * "8612345****6789".
     */
    public static String maskRange(int start, int end, String text) {
        if (text == null || start >= text.length()) {
            return text;
        }
        int stop = Math.min(end, text.length());
        StringBuilder sb = new StringBuilder(text);
        for (int i = start; i < stop; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * "FooBarActivity" gives "foo_bar_activity".
     */
    public static String camelToUnderscore(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static final Pattern FEATURE = Pattern.compile("^(.*?)\\s*[(（](.*)[)）]\\s*$");

    /**
     * A product name such as "X手机（8GB+128GB 黑色）" holds the phone's name and, in
     * brackets, its features. Without brackets both parts are the whole name.
     */
    public static String getPhoneFeature(String productName) {
        Matcher m = FEATURE.matcher(productName);
        return m.matches() && m.group(1).length() > 0 ? m.group(2) : productName;
    }

    public static String getPhoneName(String productName) {
        Matcher m = FEATURE.matcher(productName);
        return m.matches() && m.group(1).length() > 0 ? m.group(1) : productName;
    }

    public static String extractFeature(String productName) {
        return getPhoneFeature(productName);
    }

    public static String extractName(String productName) {
        return getPhoneName(productName);
    }

    // ---- input checks ----

    public static boolean isMobileNumber(String text) {
        return text != null && text.matches("^1\\d{10}$");
    }

    public static boolean isPhone(String text) {
        return isMobileNumber(text);
    }

    public static boolean isPhoneNumber(String text) {
        return isMobileNumber(text);
    }

    public static boolean isValidMobile(String text) {
        return isMobileNumber(text);
    }

    public static boolean isEmail(String text) {
        return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * A consignee name: 2 to 20 Chinese characters, letters, digits or spaces.
     */
    public static boolean isValidName(String text) {
        return text != null && text.matches("^[\\u4e00-\\u9fa5A-Za-z0-9 ·]{2,20}$");
    }

    /**
     * A street address: 5 to 120 characters.
     */
    public static boolean isValidAddress(String text) {
        return text != null && text.trim().length() >= 5 && text.trim().length() <= 120;
    }

    /**
     * A password: 6 to 16 characters holding both letters and digits.
     */
    public static boolean isValidPassword(String text) {
        return text != null && text.matches("^(?=.*[A-Za-z])(?=.*\\d).{6,16}$");
    }

    // ---- click guards ----

    /**
     * True when called again within a short time of the last call: the second tap is ignored.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    public static boolean isFastClick() {
        return isFastDoubleClick();
    }

    /**
     * Guards the discover tab against opening its screen twice from quick taps.
     */
    public static synchronized boolean isDiscoverBlocked() {
        long now = SystemClock.elapsedRealtime();
        boolean blocked = now - lastDiscoverTime < CLICK_INTERVAL;
        lastDiscoverTime = now;
        return blocked;
    }

    // ---- links ----

    /**
     * The screen a deep link's linkType names: 1 home, 2 categories, 3 cart, 4 account, 5 the
     * service channel. Other types return null.
     */
    public static Intent getLinkIntent(int linkType) {
        Intent intent = new Intent();
        switch (linkType) {
            case 1:
                intent.setAction("continue_buy");
                break;
            case 2:
                intent.setAction("classification");
                break;
            case 3:
                intent.setAction("cn.dradaria.action.SHORTCUT_CART");
                break;
            case 4:
                intent.setAction("cn.dradaria.action.SHORTCUT_ACCOUNT");
                break;
            case 5:
                intent.setAction("cn.dradaria.action.SHORTCUT_SERVICE");
                break;
            default:
                return null;
        }
        intent.setComponent(new ComponentName(PACKAGE, PACKAGE + ".MainActivity"));
        return intent;
    }

    /**
     * A home page shortcut's app link; the same screens as getLinkIntent.
     */
    public static Intent getAppLinkIntent(int appLink) {
        return getLinkIntent(appLink);
    }

    /**
     * Opens the payment choice for an unpaid order of the order list, with the order's details
     * as extras (the same ones the order detail screen hands on).
     */
    public static void toOnlinePayment(Activity activity, Order order) {
        Intent intent = new Intent(activity, SelectPayActivity.class);
        Address address = order.getAddress();
        intent.putExtra("order_sn", order.getOrderSn());
        intent.putExtra("order_id", order.getOrderId());
        intent.putExtra("Consignee", address.getConsignee());
        intent.putExtra("Time", order.getShippingTime());
        intent.putExtra("Bill", order.getReceiptTitle());
        intent.putExtra("PayType", order.getOrderPayName());
        intent.putExtra("phone", address.getMobile());
        if (order.getMerchandiseList().size() > 0) {
            intent.putExtra("productName", order.getMerchandiseList().get(0).getName());
        }
        intent.putExtra("PayTypeCode", order.getOrderPayCode());
        intent.putExtra("address", address.getRegionName() + address.getAddress());
        intent.putExtra("price", order.getOrdeAmount());
        intent.putExtra("source", "order");
        activity.startActivity(intent);
    }

    public static void openWeibo() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weibo.com/"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getAppContext().startActivity(intent);
    }
}
