/*
 * Fetches splash-image info from the server and downloads the first image to splash.jpg in app
 * storage when its show window is new and not yet over. Later it decides whether that cached image
 * may be shown. getSplashInfo's callback compares the server window with the one saved in the
 * "splash" preferences and starts downLoadSplash. That method's background thread saves the window
 * and byte size only after writing the file, and chooseNewSplash reads those values back. The
 * static mSplashUrl and sDownloading are shared between these calls and the download thread.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.controler.NetBusinessReqestorImp;
import cn.dradaria.nubiashop.model.SplashImage;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.utils.PrefEditor;

import com.sina.weibo.sdk.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class SplashManager {

	private final static String TAG = SplashManager.class.getSimpleName();
	private static String mSplashUrl = "";
	/**
	 * Volatile because the download thread clears it while the request callback reads it.
	 */
	private static volatile boolean sDownloading = false;

	public static void getSplashInfo() {
		NetBusinessReqestorImp.getInstance().getSplashImages(new IRequestListener() {

			@Override
			public void onStart(String requestCode) {
			}

			@Override
			public void onProgress(float progress, String requestCode) {
			}

			@Override
			public void onError(AppException e, String requestCode) {
				NeoLog.o(TAG, " onError request code:" + requestCode);
			}

			@Override
			public void onComplete(Object object, String requestCode) {
				NeoLog.o(TAG, " onComplete request code:" + requestCode);
				@SuppressWarnings("unchecked")
				List<SplashImage> info = (List<SplashImage>) object;
				if (info != null && info.size() > 0) {
					LogUtil.i(TAG, "splash exist");
					PrefEditor.writePrivateBoolean(AppContext.getAppContext(), "splash_exist",
							true);
					SharedPreferences mPrefs = AppContext.getAppContext().getSharedPreferences(
							"splash", Context.MODE_PRIVATE);
					long beginTime = mPrefs.getLong("begintime", 0);
					long endTime = mPrefs.getLong("endtime", 0);
					boolean needDownload = false;
					try {
						mSplashUrl = info.get(0).getLink();
						long now = System.currentTimeMillis();
						NeoLog.o(TAG, " now:" + now + " info.endTime:"
								+ (info.get(0).getEndTime()) + " begin:" + beginTime + " endTime:" + endTime);
						// Server times are in seconds and saved ones in milliseconds, so each is
						// multiplied by 1000: an end time of 100 becomes 100000. Once that end has
						// passed, nothing is fetched; otherwise a download is wanted only when
						// either saved bound differs from the server's.
						if (now <= info.get(0).getEndTime() * 1000L) {
							if (beginTime != (info.get(0).getStartTime() * 1000L)
									|| endTime != (info.get(0).getEndTime() * 1000L)) {
								needDownload = true;
							} else {
								needDownload = false;
							}
						} else {
							needDownload = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					NeoLog.o(TAG, " needDownload:" + String.valueOf(needDownload));
					if (needDownload) {
						// Both flags must be true to skip. sDownloading starts false in a new
						// process, so a saved true left by an interrupted download does not block
						// a new one.
						boolean isDownloading = mPrefs.getBoolean("isDownloading", false) && sDownloading;
						if (TextUtils.isEmpty(info.get(0).getImage()) || isDownloading) {
							NeoLog.o(TAG, "not to download SlashImage isDownloading:" + String.valueOf(isDownloading));
						} else {
							downLoadSplash(info.get(0).getImage(), info.get(0));
						}
					}
				} else {
					LogUtil.i(TAG, "splash_not exist");
					PrefEditor.writePrivateBoolean(AppContext.getAppContext(), "splash_exist",
							false);
				}
			}
		});
	}

	private static void downLoadSplash(final String urlString, final SplashImage info) {
		NeoLog.o(TAG, " url:" + urlString);
		sDownloading = true;
		PrefEditor.writePrivateBoolean(AppContext.getAppContext(), "splash",
				"isDownloading", true);
		final File file = new File(AppContext.getAppContext().getFilesDir().getAbsolutePath() + File.separator
				+ "splash.jpg");
		NeoLog.o(TAG, "file path:" + file.getAbsolutePath());
		// Deleted up front, so while the thread writes, chooseNewSplash sees a missing or short
		// file rather than a full one.
		if (file.exists()) {
			file.delete();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				HttpURLConnection urlConnection = null;
				BufferedOutputStream out = null;
				SharedPreferences sp = AppContext.getAppContext().getSharedPreferences("splash",
						Context.MODE_PRIVATE);
				try {
					final URL url = new URL(urlString);
					urlConnection = (HttpURLConnection) url.openConnection();
					final int size = urlConnection.getContentLength();

					final InputStream in = new BufferedInputStream(urlConnection.getInputStream(),
							8192);

					out = new BufferedOutputStream(new FileOutputStream(file), 8192);

					int b;
					while ((b = in.read()) != -1) {
						out.write(b);
					}

					// A content length of -1 means the server gave no size, so this window and
					// size are not saved.
					if (size != -1) {
						SharedPreferences.Editor write = sp.edit();
						write.putLong("begintime", info.getStartTime() * 1000L);
						write.putLong("endtime", info.getEndTime() * 1000L);
						write.putString("url", info.getImage());
						write.putInt("imgeSize", size);
						write.apply();
					}
				} catch (final IOException e) {
					NeoLog.o(TAG, "excetion:" + e.getMessage());
				} finally {
					// Runs after success and after IOException alike, so the next getSplashInfo
					// can start another download.
					sp.edit().putBoolean("isDownloading", false).apply();
					sDownloading = false;
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
					if (out != null) {
						try {
							out.close();
						} catch (final IOException e) {
						}
					}
				}
			}
		}).start();
	}

	public static boolean chooseNewSplash() {
		Context context = AppContext.getAppContext();
		long beginTime = PrefEditor.readPrivateLong(context, "splash",
				"begintime", 0L);
		long endTime = PrefEditor.readPrivateLong(context, "splash",
				"endtime", 0L);
		int imageSize = PrefEditor.readPrivateInt(context, "splash",
				"imgeSize", -1);
		NeoLog.o(TAG, "chooseNewSplash begin:" + beginTime + " end:" + endTime);

		if (beginTime == 0 || endTime == 0) {
			return false;
		}

		long now = System.currentTimeMillis();
		try {
			boolean isShowTime = (now >= beginTime && now <= endTime) ? true : false;
			boolean isDelete = now > endTime ? true : false;

			File imageFile = new File(context.getFilesDir().getAbsoluteFile() + File.separator
					+ "splash.jpg");
			// True only inside the saved window and when the file's byte count equals the saved
			// size, so a partly written image is not shown; the -1 default never matches a real
			// file.
			if (isShowTime && imageFile.exists() && imageFile.length() > 0 && imageFile.length() == imageSize) {
				return true;
			}
			// After the window ends, the file is deleted and every key reset, so later calls
			// return at the zero check above; the reset happens only when the file is still there.
			if (isDelete) {
				if (imageFile.exists()) {
					imageFile.delete();
					SharedPreferences.Editor write = AppContext.getAppContext()
							.getSharedPreferences("splash", Context.MODE_PRIVATE).edit();
					write.putLong("begintime", 0L);
					write.putLong("endtime", 0L);
					write.putString("url", "");
					write.putInt("imgeSize", -1);
					write.apply();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String getSplashUrl() {
		return mSplashUrl;
	}

}
