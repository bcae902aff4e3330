/*
 * Reads an HTTP response stream to its end in 20 KB chunks, decodes it as UTF-8 and hands the text
 * to the subclass's parseJson, whose result is returned.
 */
package cn.dradaria.nubiashop.update;

import cn.dradaria.nubiashop.utils.NeoLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class BaseJsonParser implements IHttpResponseParser {

    @Override
    public Object parseResponse(InputStream is) {
        Object obj = null;
        byte[] buffer = new byte[20480];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = -1;
        try {
            // The input stream is not closed here; the caller that opened it closes it.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            String ret = new String(baos.toByteArray(), "UTF-8");
            NeoLog.d("test", "BaseJsonParser:" + ret);
            obj = parseJson(ret);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    protected abstract Object parseJson(String json);
}
