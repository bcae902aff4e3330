/*
 * Stand-in for the okhttputils library (no registry serves it): the GET builder and the calls
 * that the code uses. The requests go to OkHttp, and each answer reaches its callback on the main
 * thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    private static OkHttpClient sClient;
    private static Handler sMainHandler;

    public static GetBuilder get() {
        return new GetBuilder();
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sClient;
    }

    public static class GetBuilder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<String, String>();

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public GetBuilder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            return new RequestCall(url, params);
        }
    }

    public static class RequestCall {
        private final String url;
        private final Map<String, String> params;

        RequestCall(String url, Map<String, String> params) {
            this.url = url;
            this.params = params;
        }

        /** Sends the GET, the parameters in its query; an address that is no URL fails at once. */
        public <T> void execute(final Callback<T> callback) {
            // A null callback is not replaced by a default one as okhttputils does, so execute
            // needs a callback here.
            OkHttpClient client = client();
            HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
            if (parsed == null) {
                fail(callback, null, new IllegalArgumentException("not a URL: " + url));
                return;
            }
            HttpUrl.Builder builder = parsed.newBuilder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
            client.newCall(new Request.Builder().url(builder.build()).build())
                    .enqueue(new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            fail(callback, call, e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            try {
                                if (!response.isSuccessful()) {
                                    throw new IOException("response code " + response.code());
                                }
                                final T result = callback.parseNetworkResponse(response, 0);
                                sMainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onResponse(result, 0);
                                    }
                                });
                            } catch (Exception e) {
                                fail(callback, call, e);
                            } finally {
                                response.close();
                            }
                        }
                    });
        }

        private static void fail(final Callback<?> callback, final Call call, final Exception e) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, e, 0);
                }
            });
        }
    }
}
