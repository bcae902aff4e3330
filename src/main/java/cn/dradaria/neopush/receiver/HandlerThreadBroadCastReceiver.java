/*
 * Runs a broadcast receiver's work off the main thread. onReceive packs the Context and Intent
 * into a HashMap under the keys "context" and "intent" and sends it to a Handler bound to a
 * HandlerThread. That handler unpacks the map and calls the subclass's doReceive on the
 * HandlerThread. The constructor starts the thread it is given, so that thread must not already be
 * started. If the thread has died or the handler is missing, onReceive first builds a new thread
 * named by getBroadCastName and reports it through onHandlerThreadRecreate.
 */
package cn.dradaria.neopush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

public abstract class HandlerThreadBroadCastReceiver extends BroadcastReceiver
{
	public HandlerThreadBroadCastReceiver(HandlerThread thread)
	{
		handlerThread = thread;
		handlerThread.start();
		this.mhanHandler = new Handler(thread.getLooper())
		{
			public void handleMessage(Message message)
			{
				super.handleMessage(message);
				// Messages whose obj is not a HashMap, or that lack either entry, are dropped
				// silently.
				if ((message.obj != null) && ((message.obj instanceof HashMap)))
				{
					HashMap map = (HashMap) message.obj;
					if (map != null)
					{
						Context context = (Context)map.get("context");
						Intent intent = (Intent)map.get("intent");
						if ((context != null) && (intent != null))
							doReceive(context, intent);
					}
				}
			}
		};
	}


	public abstract String getBroadCastName();

	public abstract void onHandlerThreadRecreate(HandlerThread thread);

	public abstract void doReceive(Context context, Intent intent);

	HandlerThread handlerThread = null;
	Handler mhanHandler = null;

	/**
	 * Replaces both fields with a freshly started thread and a handler that unpacks messages the
	 * same way as the constructor's handler.
	 */
	public void CreateHandlerThread(String broadCastName)
	{
		handlerThread = new HandlerThread(broadCastName);
		handlerThread.start();
		mhanHandler = new Handler(handlerThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.obj == null || !(msg.obj instanceof HashMap))
				{
					return;
				}
				@SuppressWarnings("unchecked")
				HashMap<String, Object> obj = (HashMap<String, Object>) msg.obj;
				if (obj != null)
				{
					Context context = (Context) obj.get("context");
					Intent intent = (Intent) obj.get("intent");
					if (context != null && intent != null)
					{
						doReceive(context, intent);
					}
				}
			}
		};
		onHandlerThreadRecreate(handlerThread);
	}

	public void onReceive(Context context, Intent intent)
	{
		// isAlive turns false once the thread's looper has quit, so a quit thread is replaced here
		// rather than being handed a message it can no longer process.
		if ((handlerThread == null) || !handlerThread.isAlive() || (mhanHandler == null))
		{
			CreateHandlerThread(getBroadCastName());
		}
		Message msg = new Message();
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("context", context);
		obj.put("intent", intent);
		msg.obj = obj;
		if (mhanHandler != null)
		{
			mhanHandler.sendMessage(msg);
		}

	}
}
