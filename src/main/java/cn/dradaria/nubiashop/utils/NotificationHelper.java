/*
 * An enum singleton that turns a PushMessage into a system notification when Settings allows it.
 * showNotification fills in a missing title and content, makes sure the channel exists on Android
 * 8+, builds the tap intent through getClickIntent, cancels the last notification and posts the
 * new one under a fixed ID. The manager is fetched from the application context when the enum is
 * first initialized, so AppContext must be ready before INSTANCE is first used.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.PushMessage;

import java.util.Random;

public enum NotificationHelper {
    INSTANCE;

    /**
     * The same channel ID is used both to create the channel and to build notifications on Android
     * 8+, so the two must match.
     */
    private static final String PUSH_CHANNEL = "shop_channel";

    public NotificationManager mNotificationManager;
    /**
     * Every push is posted under this one ID, so a new message replaces the one already shown
     * instead of piling up.
     */
    private static final int DEFAULT_NOTIFICATION_ID = 12;

    NotificationHelper() {
        mNotificationManager = (NotificationManager) AppContext.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(PushMessage message) {
        // When Settings refuses, the message is dropped without any trace.
        if (Settings.INSTANCE.canReceiveMessage()) {
            Notification mNotification = null;

            // The message is changed in place. The title is filled first so that the content
            // fallback below always copies a non-empty title.
            if (TextUtils.isEmpty(message.getTitle())) {
                message.setTitle(AppContext.getAppContext().getString(R.string.system_msg));
            }
            if (TextUtils.isEmpty(message.getContent())) {
                message.setContent(message.getTitle());
            }

            // Creating a channel that already exists does not add a second one, so calling this
            // for each push is harmless. Any failure is printed and the notification is still
            // built.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL, "商城推送", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = getClickIntent(message);

            mNotificationManager.cancel(DEFAULT_NOTIFICATION_ID);

            // A random request code gives each PendingIntent its own identity. Extras are not part
            // of PendingIntent matching, so with a fixed code FLAG_UPDATE_CURRENT would overwrite
            // the extras of an earlier intent still pending.
            PendingIntent contentIntent = PendingIntent.getActivity(AppContext.getAppContext(),
                    new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Before Android 8 the builder takes no channel. From Android 8 the channel ID is
            // required, and only that branch also sets the extras bundle and the sort key.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Notification.Builder builder = new Notification.Builder(AppContext.getAppContext())
                        .setContentTitle(message.getTitle())
                        .setContentText(message.getContent())
                        .setSmallIcon(R.drawable.ns_icon)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(message.getContent());
                mNotification = builder.build();
            } else {
                Bundle bundle = new Bundle();
                // nubia系统通知排序标记
                bundle.putString("nubiaSort", "Notify");
                Notification.Builder builder = new Notification.Builder(AppContext.getAppContext(), PUSH_CHANNEL)
                        .setContentTitle(message.getTitle())
                        .setContentText(message.getContent())
                        .setSmallIcon(R.drawable.ns_icon)
                        .setContentIntent(contentIntent)
                        .setExtras(bundle)
                        .setSortKey("z0")
                        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setTicker(message.getContent());
                mNotification = builder.build();
            }
            mNotificationManager.notify(DEFAULT_NOTIFICATION_ID, mNotification);
        }
    }

    /**
     * Action types 2 and 3 carry the message's action string as load_url or activity_name, with
     * type 1 or 2. Types 1, 4, 5 and any unknown value open MainActivity with type 0 and no
     * payload.
     */
    public Intent getClickIntent(PushMessage pushMessage) {
        Intent intent;
        switch (pushMessage.getActionType()) {
            case 1:
            case 4:
            case 5:
                intent = new Intent(AppContext.getAppContext(), MainActivity.class);
                intent.putExtra("type", 0);
                break;
            case 2:
                intent = new Intent(AppContext.getAppContext(), MainActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("load_url", pushMessage.getAction());
                break;
            case 3:
                intent = new Intent(AppContext.getAppContext(), MainActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("activity_name", pushMessage.getAction());
                break;
            default:
                intent = new Intent(AppContext.getAppContext(), MainActivity.class);
                intent.putExtra("type", 0);
        }
        return intent;
    }

}
