package cn.dradaria.nubiashop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.third.login.ThirdLoginManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen the WeChat app returns to after a login request. It hands the answer to the pending
 * third-party login as WeixinAuthenticator reads it: the error code as the result code (0 is
 * granted) and the auth code as the "code" extra.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppContext) getApplicationContext()).getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ((AppContext) getApplicationContext()).getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Intent data = new Intent();
            data.putExtra("code", ((SendAuth.Resp) resp).code);
            ThirdLoginManager.INSTANCE.onAuthResult(0, resp.errCode, data);
        }
        finish();
    }
}
