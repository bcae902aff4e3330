/*
 * Handles cross-process requests that come in through ContentProvider.call; the CRUD overrides do
 * nothing, so call carries all the behaviour. With method "fancyAction" it reads a message id from
 * the extras and, for arg "click" or "show", starts the push service with a command intent. With
 * "switchAction" it reads or stores a per-account switch through MessageDbHelper. The returned
 * Bundle reports success as a boolean stored under the method name, and getswitch replies also
 * carry the status and the account.
 */
package cn.dradaria.neopush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.database.MessageDbHelper;

import java.util.HashMap;
import java.util.Map;

public class FanIconAckProvider extends ContentProvider {
    private static final String METHOD = "fancyAction";
    private static final String SWITCH_METHOD = "switchAction";
    private static final String TAG = "FanIconAckProvider";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle bundle = new Bundle();
        // A null extras, or an empty method or arg, gives a Bundle holding only false under the
        // method name, which may itself be empty.
        if (extras == null || TextUtils.isEmpty(method) || TextUtils.isEmpty(arg)) {
            bundle.putBoolean(method, false);
            NeoLog.e(TAG, "method arg extras not null");
        } else {
            NeoLog.d(TAG, "method:" + method + ",arg:" + arg);
            if (METHOD.equals(method)) {
                // -1 is the fallback for an absent "messageid", and that case returns an empty
                // Bundle without even the false flag.
                long msgid = extras.getLong("messageid", -1);
                NeoLog.d(TAG, "msgid:" + msgid);
                Map<String, Object> map = new HashMap<>();
                map.put("message_id", msgid);
                if (-1 == msgid) {
                    NeoLog.e(TAG, "msgid not null");
                    return bundle;
                }
                // Arg "click" is sent as command "send_click", while "show" keeps its own name;
                // any other arg sends nothing but still reaches the true flag below.
                if ("click".equals(arg)) {
                    sendShowClick(msgid, "send_click");
                    map.put("msg_event_name", "click");
                } else if ("show".equals(arg)) {
                    sendShowClick(msgid, "show");
                    map.put("msg_event_name", "show");
                }
            } else if (SWITCH_METHOD.equals(method)) {
                if ("getswitch".equals(arg)) {
                    String uid = extras.getString("account", "");
                    NeoLog.d(TAG, "getswitch uid:" + uid);
                    if (TextUtils.isEmpty(uid)) {
                        bundle.putBoolean(method, false);
                        NeoLog.e(TAG, "uid not null");
                        return bundle;
                    }
                    int swt = MessageDbHelper.getSwitchByUId(getContext(), uid);
                    NeoLog.d(TAG, "getswitch swt:" + swt);
                    // No stored switch means enabled
                    if (-1 == swt) {
                        swt = 1;
                    }
                    // For example, an account with nothing stored replies with status 1 and the
                    // same account string.
                    bundle.putInt("status", swt);
                    bundle.putString("account", uid);
                } else if ("setswitch".equals(arg)) {
                    String uid = extras.getString("account", "");
                    // -1 doubles as the "missing" marker, so a caller cannot store -1 itself; any
                    // other int, such as 0, is cached.
                    int swt = extras.getInt("status", -1);
                    NeoLog.d(TAG, "setswitch uid:" + uid + ",swt:" + swt);
                    if (TextUtils.isEmpty(uid) || -1 == swt) {
                        bundle.putBoolean(method, false);
                        NeoLog.e(TAG, "uid or swt not null");
                        return bundle;
                    }
                    MessageDbHelper.cacheNewSwitch(getContext(), swt, uid);
                }
            }
            // Reached by every path that did not return early, including unknown method or arg
            // values, so true only means the checks passed.
            bundle.putBoolean(method, true);
        }
        return bundle;
    }

    /**
     * The id goes under "message_id", the key that sendShowClickMessage logs and merges into the
     * intent extras.
     */
    private void sendShowClick(long msgid, String command) {
        Bundle bundle = new Bundle();
        bundle.putLong("message_id", msgid);
        sendShowClickMessage(getContext(), bundle, command);
    }

    /**
     * The intent targets whatever component AppUtil resolves as the push service; putAll runs
     * after putString, so a "command" key inside bundle would replace the given command. Any
     * exception from startService is printed and swallowed, so call still returns its Bundle.
     */
    private static void sendShowClickMessage(Context context, Bundle bundle, String command) {
        try {
            NeoLog.i("MessageHandleService sendShowMessage messageid=" + bundle.getLong("message_id"));
            Intent intent = new Intent("cn.dradaria.neopush.SEND_COMMAND");
            intent.setComponent(AppUtil.getPushServiceComponentName(context.getApplicationContext()));
            Bundle bd = new Bundle();
            bd.putString("command", command);
            bd.putAll(bundle);
            intent.putExtras(bd);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
