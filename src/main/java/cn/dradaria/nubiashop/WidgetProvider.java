/*
 * Home-screen widget that shows the current push message and opens the app when tapped. onUpdate
 * builds one RemoteViews from AppContext.getPushMessage() and applies it to all widget ids. If the
 * message has no content, or the stored "message_switch_status" preference is -1, the widget is
 * hidden through PressKeyboardUtils and a null layout is pushed. Taps send the ACTION broadcast.
 * onReceive turns it into an activity start through getClickIntent, which picks the MainActivity
 * extras from the message's action type.
 */
package cn.dradaria.nubiashop;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.PressKeyboardUtils;

/** 桌面Widget */
public class WidgetProvider extends AppWidgetProvider {

    private final static String MESSAGE_SWITCH_STATUS = "message_switch_status";

    private final static String ACTION = "cn.dradaria.nubiashop.action.festival";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // buildLayout returns null whenever it hides the widget, and that null is passed to
        // updateAppWidget as it is.
        appWidgetManager.updateAppWidget(appWidgetIds, buildLayout(context));
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private RemoteViews buildLayout(Context context) {

        RemoteViews rv = null;
        // Content decides visibility: a message whose content is empty hides the widget just as a
        // missing message does.
        PushMessage pushMessage = AppContext.getPushMessage();
        if (pushMessage != null && !TextUtils.isEmpty(pushMessage.getContent())) {

            // 开关状态为-1时隐藏Widget
            if (PrefEditor.readPrivateInt(AppContext.getAppContext(),
                    MESSAGE_SWITCH_STATUS, 0) == -1) {
                PressKeyboardUtils.hideWidget(context);
            } else {
                rv = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout);
                // Request code 0 and an intent holding only ACTION and this package. Every tap
                // therefore carries the same broadcast, and onReceive reads the push message
                // again at tap time.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        new Intent(ACTION).setPackage(context.getPackageName()),
                        0);
                rv.setOnClickPendingIntent(R.id.ll_container, pendingIntent);
                rv.setOnClickPendingIntent(R.id.ll_type_container,
                        pendingIntent);
                rv.setTextViewText(R.id.tv_title, pushMessage.getTitle());
                // The type line is the message's active type followed by the "recommend" string.
                rv.setTextViewText(R.id.tv_type, pushMessage.getActiveType()
                        + context.getResources().getString(R.string.recommend));
                rv.setTextViewText(
                        R.id.tv_time,
                        context.getResources().getString(
                                R.string.begin_and_end_time,
                                pushMessage.getBeginDate(),
                                pushMessage.getEndDate()));
            }
        } else {
            PressKeyboardUtils.hideWidget(context);
        }
        return rv;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Other broadcasts, such as widget updates, are handled only by the base-class call above,
        // which dispatches them to onUpdate.
        if (intent.getAction().equals(ACTION)) {
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a receiver
            // context, not from an activity.
            context.startActivity(getClickIntent(AppContext.getPushMessage())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public Intent getClickIntent(PushMessage pushMessage) {
        Intent intent = null;
        // A null message maps to 0 and takes the default branch, so the cases that read
        // pushMessage only run when a message exists. Type 2 opens MainActivity with type 1 and
        // the action as "load_url". Type 3 uses type 2 and the action as "activity_name". Types 1,
        // 4, 5 and any other value open it with type 0.
        switch (pushMessage == null ? 0 : pushMessage.getActionType()) {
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
            case 1:
            case 4:
            case 5:
            default:
                intent = new Intent(AppContext.getAppContext(), MainActivity.class);
                intent.putExtra("type", 0);
                break;
        }
        return intent;
    }
}
