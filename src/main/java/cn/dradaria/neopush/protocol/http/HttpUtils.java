/*
 * Sends a form POST over HttpURLConnection and reads the whole reply as UTF-8 text. Every failure
 * is logged and turned into a null result, so callers test for null instead of catching.
 */
package cn.dradaria.neopush.protocol.http;

import cn.dradaria.neopush.commons.NeoLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {
    /**
     * Posts params as a form to url and returns the reply's body, or null when the request
     * fails.
     */
    public static String post(String url, List<RequestParam> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (RequestParam param : params) {
                // The separator goes only between pairs: params (id, "7") and (q, "a b") give
                // "id=7&q=a+b".
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 5 s and each read up to 10 s before an exception ends the
            // call with null.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // This throws for an error status, so such replies also come back as null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            NeoLog.e("HttpUtils", "post " + url + ": " + e);
            return null;
        } finally {
            // Runs on success and on failure alike, so the connection is released on every path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
