/*
 * Stand-in for the account SDK's HTTP client (no registry serves the SDK), over HttpURLConnection.
 * The account server is not rebuilt: every request goes to the origin of the app's server setting
 * (the string resource server_url), keeping its path and query, so no host the SDK names is
 * contacted.
 */
package cn.dradaria.accountsdk.http.util;

import android.app.ActivityThread;
import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class HttpRequestor {
    private static final int TIMEOUT = 10 * 1000;

    /**
     * The settings passed in, including the retry count HttpRequestorParams holds, are ignored in
     * this stub, so each request is sent once and an empty reply is not asked for again.
     */
    HttpRequestor(HttpRequestorParams params) {
    }

    /** The request's address on the server the app's setting names. */
    private static URL onServer(String url) throws IOException {
        Application app = ActivityThread.currentApplication();
        String server = app.getString(app.getResources().getIdentifier("server_url", "string",
                app.getPackageName()));
        URL given = new URL(url);
        return new URL(server + given.getFile());
    }

    private static String query(Map<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return query.toString();
    }

    String genGetParmUrl(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        String query = query(params);
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
    }

    private static HttpURLConnection open(String url, Map<String, String> headParams)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) onServer(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        if (headParams != null) {
            for (Map.Entry<String, String> header : headParams.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
        }
        connection.disconnect();
        return out.toByteArray();
    }

    private static HttpRequestorResult result(HttpURLConnection connection) throws IOException {
        return new HttpRequestorResult(new String(read(connection), StandardCharsets.UTF_8));
    }

    HttpRequestorResult doGet(String url, Map<String, Object> params, Map<String, String> headParams)
            throws IOException {
        return result(open(genGetParmUrl(url, params), headParams));
    }

    byte[] doGetImage(String url, Map<String, Object> params, Map<String, String> headParams)
            throws IOException {
        return read(open(genGetParmUrl(url, params), headParams));
    }

    HttpRequestorResult doPost(String url, Map<String, Object> params, Map<String, String> headParams)
            throws IOException {
        HttpURLConnection connection = open(url, headParams);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = connection.getOutputStream();
        out.write(query(params).getBytes(StandardCharsets.UTF_8));
        out.close();
        return result(connection);
    }

    /** A multipart form: the parameters, then each file under its name. */
    HttpRequestorResult doPost(String url, Map<String, Object> params, Map<String, File> files,
            Map<String, String> headParams) throws IOException {
        String boundary = "----account" + System.nanoTime();
        HttpURLConnection connection = open(url, headParams);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = connection.getOutputStream();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                    + entry.getKey() + "\"; filename=\"" + entry.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(Files.readAllBytes(entry.getValue().toPath()));
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        out.close();
        return result(connection);
    }
}
