/*
 * Runs a cookie sync through Account.syncCookies and reports the outcome to the caller's listener
 * on the main thread. Each outcome travels as a message to a main-looper Handler, with the
 * listener in obj; what 0 means success and what 1 means failure.
 */
package cn.dradaria.nubiashop.controler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class GetUtil {

	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			IRequestListener listener = (IRequestListener) msg.obj;
			// The listener receives null data or a null exception together with an empty request
			// code, so it must tolerate both.
			switch (msg.what) {
			case 0:
				listener.onComplete(null, "");
				break;
			default:
				listener.onError(null, "");
				break;
			}
		}
	};

	/**
	 * 同步 cookie，结果在主线程回调给监听者
	 */
	public static void sendGet(final IRequestListener iRequestListener, String url, String toUrl) {
		try {
			Account.syncCookies(new IRequestListener() {

				@Override
				public void onStart(String requestCode) {
				}

				@Override
				public void onProgress(float percent, String requestCode) {
				}

				@Override
				public void onError(AppException exception, String requestCode) {
					// Relays the result from whatever thread syncCookies calls back on.
					mHandler.obtainMessage(1, iRequestListener).sendToTarget();
				}

				@Override
				public void onComplete(Object data, String requestCode) {
					mHandler.obtainMessage(0, iRequestListener).sendToTarget();
				}
			}, AppContext.getAppContext(), url, toUrl);
		} catch (ClientProtocolException e) {
			// If syncCookies throws, the exception is printed and the listener gets an error.
			e.printStackTrace();
			mHandler.obtainMessage(1, iRequestListener).sendToTarget();
		} catch (IOException e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, iRequestListener).sendToTarget();
		}
	}

}
