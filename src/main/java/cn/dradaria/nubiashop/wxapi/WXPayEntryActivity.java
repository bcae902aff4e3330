package cn.dradaria.nubiashop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.nubiashop.AppContext;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The screen the WeChat app returns to after a pay request. It hands the pay result on to
 * PayActivity as the "action_pay_result" broadcast, with the error code as "pay_result" ("0" is paid).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("action_pay_result");
            intent.setPackage(getPackageName());
            intent.putExtra("pay_result", String.valueOf(resp.errCode));
            sendBroadcast(intent);
        }
        finish();
    }
}
