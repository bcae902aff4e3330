/*
 * Starts a payment for an order. pay reads the order id, payment code and type from the map and
 * asks BusinessControler for payment info. The listener callbacks turn the outcome into messages
 * for mHandler. On success the handler opens WebActivity with the returned pay URL. On error it
 * broadcasts action_pay_result with no extra. mActivity is shared by the handler, which uses it
 * both for broadcasts and for starting the web page.
 */
package cn.dradaria.nubiashop.suningpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.alipay.PayResult;
import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.gson.SnPaymetns;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.Map;

public class SuningPay {
    private Activity mActivity;
    /**
     * Values of Message.what that the handler switches on, so each must stay distinct.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int CREATE_SUNING_PAYINFO = 2;
    private static final int CREATE_SUNING_PAYINFO_ERR = 3;

    public SuningPay(Activity activity) {
        mActivity = activity;
    }

    /**
     * Missing keys come back as null from Map.get and are passed on as null; the map is read once
     * and not kept.
     */
    public void pay(Map<String, String> map) {
        String orderid = map.get("id");
        String payway = map.get("paymentCode");
        String type = map.get("type");
        getOrderInfo(orderid, payway, type);
    }

    /**
     * Runs asynchronously: onStart and onProgress are ignored, and onError and onComplete each
     * post one message, so the outcome is handled on mHandler's thread; note the controller takes
     * type before payway, the reverse of this method's parameters.
     */
    private void getOrderInfo(String orderid, String payway, String type) {
        BusinessControler.getInstance().getSnPayment(new IRequestListener() {

            @Override
            public void onStart(String requestCode) {
            }

            @Override
            public void onProgress(float progress, String requestCode) {
            }

            @Override
            public void onError(AppException e, String requestCode) {
                Message msg = new Message();
                msg.what = CREATE_SUNING_PAYINFO_ERR;
                // An empty SnPaymetns is attached, but the error branch of the handler does not
                // read msg.obj.
                SnPaymetns p = new SnPaymetns();
                msg.obj = p;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object obj, String requestCode) {
                Message msg = new Message();
                msg.what = CREATE_SUNING_PAYINFO;
                // The result is passed as is; the handler casts it to SnPaymetns, so any other
                // type throws ClassCastException there.
                msg.obj = obj;
                mHandler.sendMessage(msg);
            }
        }, orderid, Account.INSTANCE.getTokenId(), type, payway);
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs this
     * object, and all Activity calls below run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String resultStatus;
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    // Forwards the result status as the pay_result extra of the same
                    // action_pay_result broadcast the error branch sends.
                    PayResult payResult = (PayResult) msg.obj;
                    resultStatus = payResult.getResultStatus();
                    Intent broadIntent = new Intent("action_pay_result");
                    broadIntent.putExtra("pay_result", resultStatus);
                    mActivity.sendBroadcast(broadIntent);
                    break;
                case CREATE_SUNING_PAYINFO_ERR:
                    // No pay info was created, so there is no pay URL to open: the payment fails.
                    mActivity.sendBroadcast(new Intent("action_pay_result"));
                    break;
                case CREATE_SUNING_PAYINFO:
                    SnPaymetns paymetns = (SnPaymetns) msg.obj;

                    Intent intent = new Intent(mActivity, WebActivity.class);
                    // Request code 0 is used, so the web page's result comes back to mActivity's
                    // onActivityResult under that code.
                    intent.putExtra("load_url", paymetns.getPayurl());
                    mActivity.startActivityForResult(intent, 0);
                    break;
                default:
                    break;
            }
        }
    };

}
