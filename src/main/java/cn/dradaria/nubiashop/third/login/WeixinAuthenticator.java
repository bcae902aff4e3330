/*
 * Signs a user in through Weixin. auth sends a SendAuth request through the Weixin API held by
 * AppContext. onAuthResult accepts the result only with result code 0 and a non-empty code extra.
 * A GetTokenAndOpenIdTask then exchanges that code for a token with an HTTP GET in the background.
 * onPostExecute passes the body to onGetTokenAndOpenIdResult for JSON parsing. A reply with
 * errcode, a missing field or a failed request shows the login error toast. Otherwise the listener
 * gets the unionid, the access token and provider code 2.
 */
package cn.dradaria.nubiashop.third.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.gson.ThirdLoginInfo;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.view.XToast;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WeixinAuthenticator implements ThirdPartyAuth {
    private static final String TAG = WeixinAuthenticator.class.getSimpleName();

    private Activity mActivity;
    private final ThirdPartyInfoListener mListener;

    public WeixinAuthenticator(Activity activity, ThirdPartyInfoListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }

    @Override
    public void auth() {
        NeoLog.o(TAG, "===========WeixinAuthenticator.auth()=========");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "cn.dradaria.nubiashop";
        // The cast requires the application context to be an AppContext; sendReq's boolean result
        // is only logged, so a false return shows no message.
        boolean sucess = ((AppContext) mActivity.getApplicationContext()).getWxApi().sendReq(req);
        NeoLog.o(TAG, "WeixinAuthenticator.auth():" + sucess);
    }

    @Override
    public void onAuthResult(int requestCode, int resultCode, Intent data) {
        NeoLog.o(TAG, "===========WeixinAuthenticator.onAuthResult()=========");
        NeoLog.o(TAG,
                "WeiXin onAuthResult():requestCode:" + requestCode + "|resultCode:" + resultCode + "|data:" + data);
        // All three must hold: result code 0, a non-null Intent and a non-empty code extra; for
        // example resultCode -1, or a code of "", goes to the error toast.
        if (resultCode == 0 && data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
            String code = data.getStringExtra("code");
            // One task per received code; the network call runs in the background and the result
            // is parsed in onPostExecute.
            new GetTokenAndOpenIdTask(code).execute();
        } else {
            XToast.showToast(R.string.third_login_error, Toast.LENGTH_SHORT);
        }
    }

    /**
     * A null body from a failed request makes the JSONObject constructor throw, so it ends in the
     * catch and shows the toast.
     */
    private void onGetTokenAndOpenIdResult(String response) {
        NeoLog.o(TAG, "===========onGetTokenAndOpenIdResult=========");
        try {
            JSONObject result = new JSONObject(response);
            // An errcode key alone marks failure, whatever other fields the reply carries.
            if (result.has("errcode")) {
                showErrorMessage(R.string.third_login_error);
            } else {
                String access_token = result.getString("access_token");
                // getString throws JSONException when openid is absent, so a reply without it
                // fails like any other missing field.
                result.getString("openid");
                String unionID = result.getString("unionid");
                // The unionid, not the openid, is the id handed on, with provider code 2 matching
                // the factory's Weixin case.
                mListener.onThirdPartyInfo(new ThirdLoginInfo(unionID, access_token, 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorMessage(R.string.third_login_error);
        }
    }

    private void showErrorMessage(int id) {
        XToast.showToast(id, Toast.LENGTH_SHORT);
    }

    /**
     * Holds the code from one authorization; doInBackground returns null when httpGet throws.
     */
    private class GetTokenAndOpenIdTask extends AsyncTask<Void, Void, String> {

        private String mCode;

        public GetTokenAndOpenIdTask(String code) {
            mCode = code;
        }

        @Override
        protected String doInBackground(Void... params) {
            NeoLog.o(TAG, "===========onGetTokenAndOpenIdResult  doInBackGround=========");
            // The token exchange goes to the host of the server setting, like the app's other hosts.
            String url = Urls.getServerUrl() + "/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                    + mCode + "&grant_type=authorization_code";
            String response = null;
            try {
                response = httpGet(url);
            } catch (Exception e) {
                NeoLog.o(TAG, "===========onGetTokenAndOpenIdResult  Exception=========");
                NeoLog.o(TAG, e.getMessage());
                e.printStackTrace();
                showErrorMessage(R.string.third_login_error);
            }
            // Null here is how onGetTokenAndOpenIdResult learns that the request failed.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            onGetTokenAndOpenIdResult(result);
        }

    }

    /**
     * Performs a GET request and returns the response body as a string.
     */
    public static String httpGet(String url) throws Exception {
        byte[] response = doHttpGet(url);
        // new String(byte[]) decodes with the platform default charset.
        return new String(response);
    }

    /**
     * A new client is created per call, and its connection manager is shut down in the outer
     * finally, whether the request succeeds or throws.
     */
    private static byte[] doHttpGet(final String url) throws Exception {

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // A non-200 status is only logged; the body is still read and returned, so an error
            // page goes on to the JSON parser.
            if (statusCode != 200) {
                NeoLog.e("post", "Request URL failed, error code =" + statusCode);
            }
            HttpEntity entity = httpResponse.getEntity();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                entity.writeTo(baos);
            } finally {
                if (baos != null) {
                    baos.close();
                }
            }
            // toByteArray still works after close, because closing a ByteArrayOutputStream has no
            // effect.
            return baos.toByteArray();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
