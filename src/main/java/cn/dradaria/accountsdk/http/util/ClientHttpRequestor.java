/*
 * Wraps HttpRequestor with per-client credentials. For doGet, doGetImage, doPost and
 * genGetParmUrl, it puts auth_token_id into the parameter map and runs the map through the
 * FormatData encoder with the key and IV before sending. Requests are retried while the reply is
 * null or empty, and text replies are passed back through the decoder. The retry count comes from
 * the same HttpRequestorParams object handed to HttpRequestor, so both share one configuration.
 * doZtePost skips the credential and encoding steps and only prefixes an environment-chosen host.
 * Every constructor chains down to one private constructor that stores the params, builds the
 * requestor and keeps the key material final.
 */
package cn.dradaria.accountsdk.http.util;

import android.text.TextUtils;

import cn.dradaria.accountsdk.common.SDKLogUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 客户端Http请求器
 * </p>
 */
class ClientHttpRequestor {
    /**
     * 鉴权ID，用于接口调用
     */
    private final String mAuthId;

    /**
     * 请求加密认证的KEY
     */
    private final String mAuthKey;

    /**
     * 请求加密认证的偏移量
     */
    private final String mAuthIv;

    /**
     * 请求器参数
     */
    private final HttpRequestorParams mParams;

    /**
     * Http请求器
     */
    private final HttpRequestor mRequestor;

    /**
     * 参数数据格式化器
     */
    private final FormatData mFormatData;

    /**
     * <p>
     * Http请求器构造方式
     * </p>
     * <p>
     * IV偏移量使用认证ID值
     * </p>
     * 
     * @param serviceHost
     *            服务地址（未使用）
     * @param formatData
     *            数据格式化器
     * @param authId
     *            请求加密认证ID
     * @param authKey
     *            请求加密认证KEY
     */
    public ClientHttpRequestor(String serviceHost, FormatData formatData, String authId, String authKey) {
        this(serviceHost, formatData, authId, authKey, authId);
    }

    /**
     * <p>
     * Http请求器构造方式
     * </p>
     * <p>
     * 指定IV偏移量
     * </p>
     * 
     * @param serviceHost       服务地址（未使用）
     * @param formatData        数据格式化器
     * @param authId            请求加密认证ID
     * @param authKey           请求加密认证KEY
     * @param authIv            请求加密认证偏移量IV
     */
    private ClientHttpRequestor(String serviceHost, FormatData formatData, String authId,
            String authKey, String authIv) {
        // Every constructor taking serviceHost ends here with a freshly built HttpRequestorParams,
        // so callers on this path cannot supply their own request parameters.
        this(new HttpRequestorParams(), formatData, authId, authKey, authIv);
    }

    private ClientHttpRequestor(HttpRequestorParams httpRequestorParams, FormatData formatData,
            String authId, String authKey, String authIv) {
        this.mParams = httpRequestorParams;
        // mRequestor and mParams hold the very same params object. The retry loops read
        // getRetryTimes from it, so the requestor and the retry count always come from one
        // configuration.
        this.mRequestor = new HttpRequestor(httpRequestorParams);

        this.mAuthId = authId;
        this.mAuthKey = authKey;
        this.mAuthIv = authIv;

        this.mFormatData = formatData;
    }

    /**
     * <p>
     * Http请求器构造方式
     * </p>
     * <p>
     * 使用默认的AES加密格式化器
     * </p>
     * 
     * @param httpRequestorParams
     *            请求器参数
     * @param authId 
     *            请求加密认证ID
     * @param authKey 
     *            请求加密认证KEY
     * @param authIv 
     *            请求加密认证偏移量IV
     */
    public ClientHttpRequestor(HttpRequestorParams httpRequestorParams, String authId,
            String authKey, String authIv) {
        this(httpRequestorParams, new AesFormatDataImpl(), authId, authKey, authIv);
    }

    /**
     * <p>
     * Http请求器构造方式
     * </p>
     * <p>
     * 使用默认Http请求器参数
     * </p>
     * <p>
     * 使用默认的AES加密格式化器
     * </p>
     * 
     * @param authId
     *            请求加密认证ID
     * @param authKey
     *            请求加密认证KEY
     * @param authIv
     *            请求加密认证偏移量IV
     */
    public ClientHttpRequestor(String authId, String authKey, String authIv) {
        this(new HttpRequestorParams(), authId, authKey, authIv);
    }

    /**
     * <p>
     * Http的Post请求方式
     * </p>
     * 
     * @param url
     *            请求URL
     * @return 请求结果
     * @throws IOException 
     */
    public String doPost(String url) throws IOException {
        return doPost(url, null);
    }

    /**
     * <p>
     * Http的Post请求方式
     * </p>
     * 
     * @param url
     *            请求URL
     * @param params
     *            请求参数
     * @return 请求结果
     * @throws IOException 
     */
    public String doPost(String url, Map<String, Object> params) throws IOException {
        return doPost(url, params, (Map<String, String> ) null);
    }

    /**
     * <p>
     * Http的Post请求方式
     * </p>
     * 
     * @param url
     *            请求URL
     * @param params
     *            请求参数
     * @param headParams
     *            头部请求参数
     * @return 请求结果
     * @throws IOException 
     */
    public String doPost(String url, Map<String, Object> params, Map<String, String> headParams)
            throws IOException {
        // Passes no files, so process picks the plain post overload.
        return doPost(url, params, null, headParams);
    }

    /**
     * <p>
     * Http的Get请求方式
     * </p>
     * 
     * @param url
     *            请求URL
     * @param params
     *            请求参数
     * @param headParams
     *            头部请求参数
     * @return 请求结果
     * @throws IOException 
     */
    public String doGet(String url, Map<String, Object> params, Map<String, String> headParams)
            throws IOException {
        // A null map is replaced so that auth_token_id can always be added. A non-null map belongs
        // to the caller and gets auth_token_id put into it directly.
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        params.put("auth_token_id", mAuthId);
        // Encoding runs once, before the first attempt. Every retry below resends this same,
        // already-encoded map.
        mFormatData.encodeParms(params, mAuthKey, mAuthIv);

        HttpRequestorResult result = mRequestor.doGet(url, params, headParams);
        int retryTimes = mParams.getRetryTimes();
        // Retries while the reply is null or its text is empty. retryTimes counts extra attempts:
        // with 2, up to three requests go out, and if all come back empty the method returns null
        // instead of decoding. A value of 0 or less allows one attempt only.
        while (result == null || result != null && TextUtils.isEmpty(result.getResult())) {
            if (retryTimes <= 0) {
                return null;
            }
            SDKLogUtils.d("retrytimes=" + retryTimes);
            result = mRequestor.doGet(url, params, headParams);
            retryTimes--;
        }

        // Only a non-empty reply reaches here, and it is decoded with the same key and IV that
        // encoded the request.
        return mFormatData.decodeOuput(result.getResult(), mAuthKey, mAuthIv);
    }
    
    /**
     * Uses the same credential, encoding and retry steps as doGet. The reply is raw bytes,
     * returned without decodeOuput, and a zero-length array counts as a failed attempt.
     */
    public byte[] doGetImage(String url, Map<String, Object> params, Map<String, String> headParams)
             throws IOException {
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        params.put("auth_token_id", mAuthId);
        mFormatData.encodeParms(params, mAuthKey, mAuthIv);

		int retryTimes = mParams.getRetryTimes();
		byte[] b = mRequestor.doGetImage(url, params, headParams);
		while (b==null || b!=null && b.length == 0) {
			if (retryTimes <= 0) {
				return null;
			}
			SDKLogUtils.d("retrytimes=" + retryTimes);
			b = mRequestor.doGetImage(url, params, headParams);
			retryTimes--;
		}
		return b;
    }

    /**
     * <p>
     * Http的Post请求方式
     * </p>
     * 
     * @param url
     *            请求URL
     * @param params
     *            请求参数
     * @param files
     *            传送文件
     * @param headParams
     *            头部请求参数
     * @return 请求结果
     * @throws IOException 
     */
    public String doPost(String url, Map<String, Object> params, Map<String, File> files,
            Map<String, String> headParams) throws IOException {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        // A password entry is replaced by its MD5Util.encode result before encoding. The cast
        // requires the value to be a String; any other type raises ClassCastException.
        if (params.containsKey("password")) {
            params.put("password",
                    MD5Util.encode((String) params
                            .get("password")));
        }
        // auth_token_id is added after hashing, so it is never hashed but is encoded along with
        // the other params.
        params.put("auth_token_id", mAuthId);
        mFormatData.encodeParms(params, mAuthKey, mAuthIv);

        HttpRequestorResult result = process(url, params, files, headParams);
        int retryTimes = mParams.getRetryTimes();
        // Uses the same retry rule as doGet: up to getRetryTimes extra calls to process with the
        // same encoded params, files and headers, then null if every reply is empty.
        while (result == null || result != null && TextUtils.isEmpty(result.getResult())) {
            if (retryTimes <= 0) {
                return null;
            }
            SDKLogUtils.d("retrytimes=" + retryTimes);
            result = process(url, params, files, headParams);
            retryTimes--;
        }

        return mFormatData.decodeOuput(result.getResult(), mAuthKey, mAuthIv);
    }

    public String doZtePost(String url, Map<String, Object> params, Map<String, File> files,
            Map<String, String> headParams) throws IOException {

        // Unlike doPost, params go out exactly as given, with no auth_token_id, no encoding and no
        // password hashing. The reply text is returned undecoded.
        String serUrl = getUrlWithZteHost(url);
        HttpRequestorResult result = process(serUrl, params, files, headParams);
        // Uses the same retry rule as the other requests, always resending to the host-prefixed
        // URL built once above.
        int retryTimes = mParams.getRetryTimes();
        while (result == null || result != null && TextUtils.isEmpty(result.getResult())) {
            if (retryTimes <= 0) {
                return null;
            }
            SDKLogUtils.d("retrytimes=" + retryTimes);
            result = process(serUrl, params, files, headParams);
            retryTimes--;
        }

        return result.getResult();
    }

    private String getUrlWithZteHost(String url) {
        StringBuilder sb;
        // HttpApis.getServerEnv chooses the base. 0 and 1 map to the same plain-HTTP host, while 2
        // and any other value fall through to the HTTPS host.
        switch (HttpApis.getServerEnv()) {
            case 0:
                sb = new StringBuilder("http://203.0.113.10");
                break;
            case 1:
                sb = new StringBuilder("http://203.0.113.10");
                break;
            case 2:
                //fall through
            default:
                sb = new StringBuilder("https://api.example");
        }

        // url must be non-empty because charAt(0) is read. A '/' is inserted only when missing, so
        // "login" and "/login" yield the same full URL.
        if ('/' != url.charAt(0)) {
            sb.append('/');
        }

        sb.append(url);

        return sb.toString();
    }

    private HttpRequestorResult process(String serUrl, Map<String, Object> params, Map<String, File> files,
                                Map<String, String> headParams) throws IOException {
        HttpRequestorResult result;
        // A null or empty files map selects the plain post overload. Any entry selects the
        // overload that also takes the files.
        if (files != null && files.size() > 0) {
            result = mRequestor.doPost(serUrl, params, files, headParams);
        } else {
            result = mRequestor.doPost(serUrl, params, headParams);
        }

        return result;
    }

    /**
     * <p>
     * 生成Get请求参数URL<br/>
     * 并附加auth_token_id、格式化、加密等参数
     * </p>
     * 
     * @param url
     *            请求的URL
     * @param params
     *            Get请求的参数
     * @return Get请求的参数URL
     * @throws UnsupportedEncodingException 
     */
    public String genGetParmUrl(String url, Map<String, Object> params) throws UnsupportedEncodingException {
        if (params == null) {
            params = new HashMap<String, Object>();
        }

        // Adds auth_token_id and encodes the map just as doGet does, then lets the requestor build
        // the URL, with no retry here.
        params.put("auth_token_id", getAuthId());
        getFormatData().encodeParms(params, getAuthKey(), getAuthIv());

        return getRequestor().genGetParmUrl(url, params);
    }

    /**
     * These package-private accessors expose the credentials and collaborators to other classes in
     * this package, and genGetParmUrl reads its values through them.
     */
    String getAuthId() {
        return mAuthId;
    }

    String getAuthKey() {
        return mAuthKey;
    }

    String getAuthIv() {
        return mAuthIv;
    }

    HttpRequestor getRequestor() {
        return mRequestor;
    }

    FormatData getFormatData() {
        return mFormatData;
    }
}
