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

	/**
	 * Only one listener is held. Each sendGet call replaces it, so the result is delivered to
	 * whichever listener was set last.
	 */
	private static IRequestListener mIRequestListener;

	private static Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both outcomes pass null data or a null exception, with an empty request code.
			switch (msg.what) {
			case 0:
				mIRequestListener.onComplete(null, "");
				break;
			default:
				mIRequestListener.onError(null, "");
				break;
			}
		}
	};

	/**
	 * 同步 cookie，结果在主线程回调给监听者
	 */
	public static void sendGet(IRequestListener iRequestListener, String url, String toUrl) {
		mIRequestListener = iRequestListener;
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
					mHandler.sendEmptyMessage(1);
				}

				@Override
				public void onComplete(Object data, String requestCode) {
					mHandler.sendEmptyMessage(0);
				}
			}, AppContext.getAppContext(), url, toUrl);
		} catch (ClientProtocolException e) {
			// If syncCookies throws, the exception is only printed and the listener is never
			// called.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
