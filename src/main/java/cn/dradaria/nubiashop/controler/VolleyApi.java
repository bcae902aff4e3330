/*
 * Sends HTTP requests through one shared Volley queue and turns each POST reply into a callback on
 * an IRequestListener, tagged with the caller's request code. A POST builds a form request from
 * the given params, adds identification and version headers, sets a single-attempt timeout and
 * queues it. The reply then goes to one of two listeners: ResponseListener hands the body to a
 * BaseParser and checks its result code, while GsonResponseListener maps the envelope and its data
 * field with Gson. Transport failures go through ResponseErrorListenr. Every listener reports
 * through onComplete or onError with the same request code, so one IRequestListener can tell
 * several requests apart.
 */
package cn.dradaria.nubiashop.controler;

import android.content.Context;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.CommonResponse;
import cn.dradaria.nubiashop.parser.BaseParser;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.DeviceUtils;
import cn.dradaria.nubiashop.utils.MD5Util;
import cn.dradaria.nubiashop.utils.NeoLog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyApi {

    private static final String TAG = "VolleyApi";
    /**
     * Queue that every request from this class is added to; created once per instance.
     */
    private RequestQueue mRequestQueue;

    /**
     * Lazily created shared instance; whichever getInstance overload runs first decides which
     * context the queue is built from.
     */
    private static VolleyApi instance = null;

    /**
     * Builds the queue from the application-wide context supplied by AppContext.
     */
    private VolleyApi() {
        Context mContext = AppContext.getAppContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    private VolleyApi(Context mContext) {
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Returns the shared instance, creating it on the first call; later calls return the same
     * object.
     */
    public static VolleyApi getInstance() {
        if (instance == null) {
            synchronized (VolleyApi.class) {
                instance = new VolleyApi();
            }
        }
        return instance;
    }

    /**
     * Same as getInstance(), but the first call builds the queue from the given context; once an
     * instance exists, the argument is ignored.
     */
    public static VolleyApi getInstance(Context mContext) {
        if (instance == null) {
            synchronized (VolleyApi.class) {
                instance = new VolleyApi(mContext);
            }
        }
        return instance;
    }

    /**
     * Fires a GET and only logs the response body; no error listener is given, and nothing reaches
     * the caller.
     */
    public void http_get(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        NeoLog.d(TAG, s);
                    }
                }, null);

        mRequestQueue.add(stringRequest);
    }

    /**
     * POST request whose response "data" field is parsed with Gson into the type of parser.
     */
    public <T> void http_post_gson(String url, String requestCode,final ApiParams params,
                                   IRequestListener requestListener, final T parser) {
        NeoLog.v("requestCode+++++post volley params:url:" + url + "," + requestCode
                + "+++++" + params.toString());

        // Both listeners capture the request code so the caller's IRequestListener gets it back
        // with the result or the error.
        ResponseErrorListenr errorListener = new ResponseErrorListenr(
                requestListener, requestCode);
        // parser serves only as a type sample: its runtime class tells Gson what to build from the
        // data field, and that newly built object, not parser itself, is what onComplete receives.
        Response.Listener listener = new GsonResponseListener(
                requestListener, requestCode, parser);

        Request<String> request = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body, so params must carry every
                // field the server expects.
                NeoLog.i(TAG, "StringRequest:" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on each call. The identification header is the MD5 of the
                // first non-empty id among IMEI, MEID and MAC; if a lookup throws, that header is
                // left out, but versionName and nubia-version are still sent.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("versionName", CommonUtils.getAppVersionName(AppContext.getAppContext()));
                try {
                    if (!TextUtils.isEmpty(CommonUtils.getIMEI())) {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(CommonUtils.getIMEI(), ""));
                    } else if (!TextUtils.isEmpty(DeviceUtils.getMEID(AppContext.getAppContext()))) {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(DeviceUtils.getMEID(AppContext.getAppContext()), ""));
                    } else {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(CommonUtils.getMac(), ""));
                    }
                } catch (Exception e) {

                }
                map.put("nubia-version", CommonUtils.getPhoneModel());
                return map;
            }
        };
        // Pay pre-order requests ("wxpre_pay") get 20000 ms; every other request code gets 5000
        // ms.
        int wxpayTimeout;
        if ("wxpre_pay".equals(requestCode)) {
            wxpayTimeout = 20 * 1000;
        } else {
            wxpayTimeout = 5 * 1000;
        }
        // Zero retries with a backoff of 1.0 means the request is tried once and fails with a
        // timeout error after wxpayTimeout milliseconds.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(wxpayTimeout,
                0, 1.0F);
        request.setRetryPolicy(policy);
        // Tagging with the request code lets queued requests be cancelled by that tag through the
        // Volley queue.
        request.setTag(requestCode);
        mRequestQueue.add(request);
    }

    /**
     * POST whose reply is handed to a BaseParser; apart from the listener, it builds the same
     * request, headers and timeouts as http_post_gson.
     */
    public void http_post(String url, String requestCode,
                          final ApiParams params, IRequestListener requestListener,
                          final BaseParser parser) {
        NeoLog.v("requestCode+++++post volley params:url:" + url + "," + requestCode
                + "+++++" + params.toString());

        ResponseErrorListenr errorListener = new ResponseErrorListenr(
                requestListener, requestCode);
        Response.Listener listener = new ResponseListener(
                requestListener, requestCode, parser);

        Request<String> request = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() {
                NeoLog.i(TAG, "StringRequest:" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("versionName", CommonUtils.getAppVersionName(AppContext.getAppContext()));
                try {
                    if (!TextUtils.isEmpty(CommonUtils.getIMEI())) {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(CommonUtils.getIMEI(), ""));
                    } else if (!TextUtils.isEmpty(DeviceUtils.getMEID(AppContext.getAppContext()))) {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(DeviceUtils.getMEID(AppContext.getAppContext()), ""));
                    } else {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(CommonUtils.getMac(), ""));
                    }
                } catch (Exception e) {

                }
                map.put("nubia-version", CommonUtils.getPhoneModel());
                return map;
            }
        };
        int wxpayTimeout;
        if ("wxpre_pay".equals(requestCode)) {
            wxpayTimeout = 20 * 1000;
        } else {
            wxpayTimeout = 5 * 1000;
        }
        DefaultRetryPolicy policy = new DefaultRetryPolicy(wxpayTimeout,
                0, 1.0F);
        request.setRetryPolicy(policy);
        request.setTag(requestCode);
        mRequestQueue.add(request);
    }

    /**
     * Like the overload above, but requests other than "wxpre_pay" use overTime milliseconds
     * instead of 5000; "wxpre_pay" keeps 20000 ms whatever overTime is.
     */
    public void http_post(String url, String requestCode,
                          final ApiParams params, IRequestListener requestListener,
                          final BaseParser parser,final int overTime) {
        NeoLog.v("requestCode+++++post volley params:url:" + url + "," + requestCode
                + "+++++" + params.toString());

        ResponseErrorListenr errorListener = new ResponseErrorListenr(
                requestListener, requestCode);
        Response.Listener listener = new ResponseListener(
                requestListener, requestCode, parser);

        Request<String> request = new StringRequest(Request.Method.POST, url, listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() {
                NeoLog.i(TAG, "StringRequest:" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("versionName", CommonUtils.getAppVersionName(AppContext.getAppContext()));
                try {
                    if (!TextUtils.isEmpty(CommonUtils.getIMEI())) {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(CommonUtils.getIMEI(), ""));
                    } else if (!TextUtils.isEmpty(DeviceUtils.getMEID(AppContext.getAppContext()))) {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(DeviceUtils.getMEID(AppContext.getAppContext()), ""));
                    } else {
                        map.put("nubia-shop-identification", MD5Util.MD5Encode(CommonUtils.getMac(), ""));
                    }
                } catch (Exception e) {

                }
                map.put("nubia-version", CommonUtils.getPhoneModel());
                return map;
            }
        };
        int wxpayTimeout;
        if ("wxpre_pay".equals(requestCode)) {
            wxpayTimeout = 20 * 1000;
        } else {
            wxpayTimeout = overTime;
        }
        DefaultRetryPolicy policy = new DefaultRetryPolicy(wxpayTimeout,
                0, 1.0F);
        request.setRetryPolicy(policy);
        request.setTag(requestCode);
        mRequestQueue.add(request);
    }


    /**
     * Receives Volley failures such as timeouts or connection errors and forwards them, wrapped by
     * AppException.volley, to the caller together with the request code.
     */
    private class ResponseErrorListenr implements Response.ErrorListener {
        private IRequestListener mRequestListener;
        private String reqCode;

        public ResponseErrorListenr(IRequestListener requestListener, String mReqCode) {
            mRequestListener = requestListener;
            reqCode = mReqCode;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            volleyError.getLocalizedMessage();
            volleyError.printStackTrace();
            NeoLog.i(TAG, "error.getLocalizedMessage()===" + volleyError.getLocalizedMessage());
            mRequestListener.onError(AppException.volley(volleyError), reqCode);
        }
    }

    /**
     * Hands the raw body to the BaseParser, then reports success or failure by the parser's result
     * code.
     */
    private class ResponseListener implements Response.Listener<String> {
        private IRequestListener mRequestListener;
        private String mReqCode;
        private BaseParser mParser;

        public ResponseListener(IRequestListener requestListener, String reqCode, BaseParser mParser) {
            this.mRequestListener = requestListener;
            this.mReqCode = reqCode;
            this.mParser = mParser;
        }

        @Override
        public void onResponse(String response) {
            NeoLog.i(TAG, "onResponse===" + response);
            try {
                // A parse failure is reported through onError and ends handling, so the result
                // code below is only read after a successful parse.
                mParser.parse(response);
            } catch (AppException e) {
                mRequestListener.onError(e, mReqCode);
                return;
            }
            int code = mParser.getResultCode();
            // 0 means success, and getResult() goes to onComplete; any other code becomes an
            // error, e.g. code 5 leads to onError with AppException.appOperate(5).
            if (code == 0) {
                mRequestListener.onComplete(mParser.getResult(), mReqCode);
            } else {
                mRequestListener.onError(AppException.appOperate(code), mReqCode);
            }
        }
    }

    /**
     * Maps a JSON envelope whose ret field holds the status and whose data field holds the
     * payload.
     */
    private class GsonResponseListener<T> implements Response.Listener<String> {
        private IRequestListener mRequestListener;
        private String mReqCode;
        private T mParser;
        /**
         * Only its runtime class matters for the first parse; the field is replaced by the parsed
         * envelope.
         */
        private CommonResponse<T> mResponse = new CommonResponse<>();

        public GsonResponseListener(IRequestListener requestListener, String reqCode, T mParser) {
            this.mRequestListener = requestListener;
            this.mReqCode = reqCode;
            this.mParser = mParser;
        }

        @Override
        public void onResponse(String response) {
            NeoLog.i(TAG, "onResponse===" + response);
            try {
                // Parsing with the raw CommonResponse class leaves data as Gson's generic maps and
                // lists, so data is written back to JSON and parsed again with the parser's
                // runtime class to get a typed object. Any failure here, including a null parser,
                // is reported as a JSON error.
                mResponse = AppContext.getGson().fromJson(response, mResponse.getClass());
                String data = AppContext.getGson().toJson(mResponse.getData());
                mParser = (T) AppContext.getGson().fromJson(data, mParser.getClass());
            } catch (Exception e) {
                mRequestListener.onError(AppException.json(e), mReqCode);
                return;
            }
            // ret 0 delivers the typed object; otherwise the msg field is read from the raw body
            // with org.json and sent along with the code, staying empty if that read fails.
            int code = mResponse.getRet();
            if (code == 0) {
                mRequestListener.onComplete(mParser, mReqCode);
            } else {
                String msg="";
                try {
                    JSONObject obj=new JSONObject(response);
                    msg= obj.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mRequestListener.onError(AppException.appOperate(code, msg), mReqCode);
            }
        }
    }

    /**
     * Exposes the shared queue so callers can manage queued requests directly.
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
