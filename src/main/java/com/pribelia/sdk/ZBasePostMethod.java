/*
 * Sends a feedback JSON string to a receiver path on the server named by the server_url resource,
 * in one of two forms. postJSON sends the string itself as a UTF-8 JSON body with 30-second
 * timeouts. postJson_ztemt flattens it through ZUtil.parseJson into form fields with 3- and
 * 2-second timeouts. Each call builds its own HTTP client and shuts it down before returning, so
 * nothing is shared between calls besides the URL.
 */
package com.pribelia.sdk;

import android.content.Context;

import com.pribelia.utils.ZLog;
import com.pribelia.utils.ZUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ZBasePostMethod {

	// The host is the server_url setting's, like every other server the app calls.
	private final String NUBIA_FEEDBACK;
	
	public ZBasePostMethod(Context context) {
		NUBIA_FEEDBACK = context.getString(R.string.server_url) + "/appFeedback/receiveAppFeedback.action";
	}

	public int postJSON(String json) {
		try {
			ZUtil.parseJson(json);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Stays -1 when an IOException occurs before the status is read.
		int statusCode = -1;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		HttpPost post = new HttpPost(NUBIA_FEEDBACK);
		post.setHeader("Content-Type", "application/json");
		post.setHeader("Accept", "application/json");
		InputStream inputStream = null;
		StringBuilder builder = new StringBuilder();
		try {
			ZLog.d("Posting JSON: " + json);
			// Set the JSON as the body of the POST
			post.setEntity(new StringEntity(json, "UTF-8"));
			HttpResponse response = httpClient.execute(post);
			// Read the response
			inputStream = response.getEntity().getContent();
			byte[] buffer = new byte[1024];
			int bytesRead = 0;
			// The whole body is read in 1024-byte chunks only to be logged.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				builder.append(new String(buffer, 0, bytesRead));
			}
			ZLog.d(response.getStatusLine().toString());
			ZLog.v(builder.toString());
			// Any HTTP status is returned as read, not just 200.
			statusCode = response.getStatusLine().getStatusCode();
		} catch (IOException e) {
			ZLog.v("Error posting JSON: "
					+ e.getClass().getCanonicalName() + ": "
					+ e.getMessage());
		} finally {
			try {
				// Always close the InputStream
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ignore) {

			}
			// Shutting down in finally closes the connection on both success and failure.
			httpClient.getConnectionManager().shutdown();
		}
		return statusCode;
	}
	
	public int postJson_ztemt(String json) {
		try{
			Map<String, String> params = ZUtil.parseJson(json);
			ZLog.d("params" + params);
			HttpParams httpParameters = new BasicHttpParams();
			// Shorter limits than postJSON: 3000 ms to connect and 2000 ms per read.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 2000);

			DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpPost httpost = new HttpPost(NUBIA_FEEDBACK);

			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				ZLog.d("nvps : " + nvps.toString());
			}

			httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

			try {
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity entity = response.getEntity();
			int code = response.getStatusLine().getStatusCode();
			ZLog.d("code : " + code);
			// Only a 200 response has its body read and logged line by line; other codes return
			// right away.
			if (code == 200) {
				BufferedReader re = new BufferedReader(new InputStreamReader(entity.getContent()));
				for (String s = re.readLine(); s != null; s = re.readLine()) {
					ZLog.d(s);
				}
				re.close();
				return 200;
			} else {
				return code;
			}
			} finally {
				// Runs on both return paths and when execute throws.
				httpclient.getConnectionManager().shutdown();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			return -1;
		}

	}
}
