/*
 * Fetches bytes with an HTTP GET and decodes them into a Bitmap, with an optional retry count. The
 * getBitmapWithUrl overloads return null on failure instead of throwing.
 */
package cn.dradaria.neopush.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PicUtils {

    public static byte[] getImage(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(3000);
        conn.setRequestMethod("GET");
        // For error statuses such as 404, getInputStream throws before the code is checked, so the
        // null return is reached only for other non-200 codes.
        InputStream is = conn.getInputStream();
        if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
            return readStream(is);
        }
        is.close();
        conn.disconnect();
        return null;
    }

    public static byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int len=-1;
        try {
            while( (len=is.read(buffer)) != -1){
                outstream.write(buffer, 0, len);
            }
            outstream.close();
        } finally {
            // The input is closed even if reading fails; the output lives in memory only.
            is.close();
        }
        return outstream.toByteArray();
    }

    public static Bitmap getBitmapWithUrl(String url) {
        // 从某个URL地址当中获取一张图片
        Bitmap bitmap = null;
        byte[] data;
        try {
            data = getImage(url);
            // A null from getImage makes data.length throw, which the catch turns into a null
            // bitmap; undecodable bytes also give null.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("dev_nuiba_push","exception");
        }
        return bitmap;
    }

    public static Bitmap getBitmapWithUrl(String url, int retry) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            bitmap = getBitmapWithUrl(url);
            // Recursion makes up to retry + 1 attempts, so retry 2 tries three times; an empty or
            // null URL makes no request.
            if (bitmap == null && retry >= 1) {
                bitmap = getBitmapWithUrl(url, retry - 1);
            }
        }
        return bitmap;
    }
}
