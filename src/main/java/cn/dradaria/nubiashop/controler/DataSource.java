/*
 * Runs requests on a thread pool and answers them from files on external storage. Each reply is
 * read from a file named after its request code in a shoptest directory, parsed with the caller's
 * BaseParser and reported to the IRequestListener. requestPost queues a PostRequestRunner whose
 * run calls performPost, so the listener is called on a pool thread. The class is a lazily created
 * singleton reached through getInstance.
 */
package cn.dradaria.nubiashop.controler;

import android.os.Environment;

import cn.dradaria.nubiashop.parser.BaseParser;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataSource {
	private static DataSource instance = null;

	private DataSource() {
	}

	public static DataSource getInstance() {
		if (instance == null) {
			synchronized (DataSource.class) {
				instance = new DataSource();
			}
		}
		return instance;
	}

	/**
	 * A cached pool makes threads as needed and reuses idle ones, so queued requests can run
	 * concurrently.
	 */
	private ExecutorService mRequestThreadPool = Executors.newCachedThreadPool();

	public void requestPost(String url, String requestCode, ApiParams data,
			BaseParser parser, IRequestListener l) {
		mRequestThreadPool.submit(new PostRequestRunner(url, requestCode, data,
				parser, l));
	}

	/**
	 * Runs synchronously, so a direct call reaches the listener on the caller's own thread.
	 */
	public void performPost(String url, String requestCode, ApiParams data,
			IRequestListener l, BaseParser parser) {
		NeoLog.v("post requestCode:" + requestCode + "++++params+++++"
				+ data.toString());

		// The path is the external storage root plus "/shoptest/" plus requestCode; for example,
		// requestCode "login" reads <root>/shoptest/login.
		StringBuilder filePath = new StringBuilder();
		filePath.append(Environment.getExternalStorageDirectory().getPath());
		filePath.append("/shoptest/");
		filePath.append(requestCode);
		File mFile = new File(filePath.toString());

		if (mFile.exists()) {
			try {
				ByteArrayOutputStream jsonData = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length = 0;
				@SuppressWarnings("resource")
				FileInputStream fis = new FileInputStream(filePath.toString());
				// Reads in 1024-byte chunks until read returns -1.
				while ((length = fis.read(buffer)) != -1) {
					jsonData.write(buffer, 0, length);
				}
				fis.close();

				if (jsonData != null) {
					// The bytes are decoded as UTF-8 before parsing.
					parser.parse(jsonData.toString("UTF-8"));
				}
				NeoLog.v("res code:" + parser.getResultCode());
				// Result code 0 completes with the parser's result. Both -2 and any other code go
				// to onError with AppException.appOperate of that code.
				if (parser.getResultCode() == -2) {
					l.onError(AppException.appOperate(parser.getResultCode()),
							requestCode);
				} else if (parser.getResultCode() == 0) {
					l.onComplete(parser.getResult(), requestCode);
				} else {
					l.onError(AppException.appOperate(parser.getResultCode()),
							requestCode);
				}
			} catch (Exception e) {
				// Any exception thrown while reading or parsing, or by the listener's own
				// callback, since those calls are inside the try, is reported as AppException.io.
				l.onError(AppException.io(e), requestCode);
			}
		} else {
			NeoLog.v("file not exits" + filePath.toString());
			// A missing file is reported as application error -1.
			l.onError(AppException.appOperate(-1), requestCode);
		}
	}

	/**
	 * Holds one request's arguments until a pool thread runs it; run passes the listener and
	 * parser to performPost in swapped order.
	 */
	private class PostRequestRunner implements Runnable {
		private String mUrl;
		private String mRequestCode;
		private ApiParams mRequestParameters;
		private BaseParser mParser;
		private IRequestListener mIRequestListener;

		public PostRequestRunner(String url, String requestCode, ApiParams data,
				BaseParser parser, IRequestListener l) {
			mUrl = url;
			mRequestCode = requestCode;
			mRequestParameters = data;
			mParser = parser;
			mIRequestListener = l;
		}

		@Override
		public void run() {
			performPost(mUrl, mRequestCode, mRequestParameters,
					mIRequestListener, mParser);
		}
	}
}
