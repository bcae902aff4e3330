/*
 * Shows pending push notifications when a broadcast arrives, running on the HandlerThread supplied
 * to the base receiver. For any intent that has an action, doReceive first tries a log upload when
 * AppUtil allows it and the network type is 1. It then loads the not-yet-notified messages from
 * MessageDbHelper and displays each one due within a minute. Whether a message plays sound or
 * vibrates depends on when the same actual notify id was last shown.
 */
package cn.dradaria.neopush.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.commons.NetworkUtils;
import cn.dradaria.neopush.commons.PublishMessageHandler;
import cn.dradaria.neopush.database.MessageDbHelper;
import cn.dradaria.neopush.protocol.model.message.MessageContent;
import cn.dradaria.neopush.sdk.NeoPushMessage;

import java.util.Set;

public class ShowMsgReceiver extends HandlerThreadBroadCastReceiver
{
	int uploadtime = 0;

    public ShowMsgReceiver(HandlerThread thread)
    {
        super(thread);
    }

    public String getBroadCastName()
    {
        return "ShowMsgReceiver";
    }

	//查看是否是1分钟内显示的,决定是否是否需要发出声音 or vibrate
    private static boolean shouldUseSoundOrVibrate(Context context, MessageContent msg)
    {
        // The actual id combines package name, notify id and type, so the check applies per
        // notification slot. The method returns true only when the last stored notify time for
        // that id is more than 60,000 ms old; for example, a notification shown 30 s ago gives
        // false and stays quiet.
        String packageName = msg.packageName;
        int notificationId = msg.notifyId;
        int type = msg.type;
        int newNotifyId = AppUtil.generateActualNotifyId(packageName, notificationId, type);
        long time = MessageDbHelper.getLastNotifyTime(context, newNotifyId);
        NeoLog.i("shouldUseSoundOrVibrate lastNotifyTime=" + time);
        return System.currentTimeMillis() - time > 60 * 1000;
    }

    public void doReceive(Context context, Intent intent)
    {
        if (intent.getAction() != null)
        {
            try
            {
				// Upload failures are caught and printed, so they never stop the notification pass
				// below.
				if (AppUtil.isCanUpload(context)
						&& NetworkUtils.getNetworkType(context) == 1)
				{
					AppUtil.UploadLogs(context, false);
				}
			} catch (Exception e)
            {
                e.printStackTrace();
            }

            Bundle messageBundle = MessageDbHelper.getNotNotifyMessages(context);
            if (messageBundle != null)
            {
                Set<String> keys = messageBundle.keySet();
                if (keys != null)
                {
                    for(String key : keys)
                    {
                        Bundle content = (Bundle) messageBundle.get(key);
                        if (content != null)
                        {
							// The code treats notify_time as epoch seconds. A message due 30 s
							// from now gives sub 30 and is shown now, one due 120 s ahead gives
							// 120 and is skipped, and any past time gives a negative value and is
							// shown.
							long sub = content.getLong("notify_time") - (System.currentTimeMillis()/1000l);
							if (sub < 60)
							{
								MessageContent msg = NeoPushMessage.TransBundle(content);
								if (msg != null)
								{
                                    NeoLog.i("tester","start notify message");
                                    PublishMessageHandler.showMessageNotCache(context, msg, shouldUseSoundOrVibrate(context,msg));
								}
							}
                        }
                    }
                }
            }

        }
    }

	/**
	 * Nothing is rebuilt here because this receiver keeps no state tied to the thread.
	 */
	@Override
	public void onHandlerThreadRecreate(HandlerThread handlerThread) {
	}
}
