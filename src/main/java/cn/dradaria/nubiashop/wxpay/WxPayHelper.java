/*
 * Copies the seven prepay fields from ApiParams into a PayReq and sends it through the
 * application's shared WeChat API. WXPayEntryActivity later receives the answer.
 */
package cn.dradaria.nubiashop.wxpay;

import android.app.Activity;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.controler.ApiParams;
import cn.dradaria.nubiashop.network.Parameter;

import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * Hands a prepay order (the fields WxPrepayParser reads) to the WeChat app as a pay request.
 */
public class WxPayHelper {

    /**
     * The activity is used only to reach the application context.
     */
    private Activity mActivity;

    public WxPayHelper(Activity activity) {
        mActivity = activity;
    }

    public void pay(ApiParams params) {
        PayReq req = new PayReq();
        req.appId = params.get(Parameter.WxPrepay.APPID);
        req.partnerId = params.get(Parameter.WxPrepay.PARTNERID);
        req.prepayId = params.get(Parameter.WxPrepay.PREPAYID);
        req.nonceStr = params.get(Parameter.WxPrepay.NONCESTR);
        req.timeStamp = params.get(Parameter.WxPrepay.TIMESTAMP);
        req.packageValue = params.get(Parameter.WxPrepay.PACKAGE);
        // Every field, including the signature, is passed on just as received; nothing is signed
        // here.
        req.sign = params.get(Parameter.WxPrepay.SIGN);
        ((AppContext) mActivity.getApplicationContext()).getWxApi().sendReq(req);
    }
}
