package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.FileRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a data file the server names (such as the regions file) into the data directory, as
 * NetworkUtils.getDataDir() + fileMd5 + ".data". Runs on the caller's thread.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";

    /**
     * Returns 0 when the file is saved, -1 when it could not be fetched or written.
     */
    public static int download(FileRequest request) {
        File target = new File(NetworkUtils.getDataDir() + request.getFileMd5() + ".data");
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(request.getDownloadPath()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return -1;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return 0;
        } catch (IOException e) {
            Logger.e(TAG, "download " + request.getDownloadPath() + ": " + e);
            target.delete();
            return -1;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
