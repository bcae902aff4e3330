/*
 * Drives a CMB life payment for one order and reacts to how it ends. pay asks BusinessControler
 * for payment parameters, and the reply is posted to mHandler whether the request succeeded or
 * failed. mHandler passes a non-empty pay string to CmblifeSDK.startCmblife with the request flag
 * "pay". The SDK's answer comes back through onCmblifeCallBack, which sets the activity result. On
 * respCode 1000 it also logs a statistics event and fetches lottery-draw info; that reply returns
 * to mHandler, which opens either the draw page or PaySuccessActivity. pay must run before the
 * callback, because it sets the orderId the lottery request uses.
 */
package cn.dradaria.nubiashop.cmblifepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.PayActivity;
import cn.dradaria.nubiashop.PaySuccessActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.cmblife.CmblifeSDK;
import cn.dradaria.nubiashop.cmblife.ICmblifeListener;
import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.gson.CreatePaymentParams;
import cn.dradaria.nubiashop.gson.OrderLuckDrwa;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.XToast;

import java.util.HashMap;
import java.util.Map;

public class CmbLifePay implements ICmblifeListener {

    private static final String TAG = "CmbLifePay";

    /** 创建支付单参数 */
    private static final int CREATE_PAYINFO = 2;
    /**
     * mHandler handles this code exactly like CREATE_PAYINFO, so success and error replies take
     * one path that checks the pay string.
     */
    private static final int CREATE_PAYINFO_ERR = 3;
    private static final int PAY_SUCCESS = 4;

    /**
     * respCode values read by onCmblifeCallBack: 1000 means paid, 2000 means cancelled, and any
     * other value, including a missing one, means failed.
     */
    private static String CODE_1000 = "1000";
    private static String CODE_2000 = "2000";

    /** The pay_type and pay_result of a paid CMB result, as PayActivity's receiver reads them. */
    public static final String PAY_TYPE = "cmblifepay";
    /**
     * Holds the same value as CODE_1000.
     */
    public static final String RESULT_SUCCESS = "1000";

    private Activity mActivity;
    /**
     * Set by pay and read later by paySuccessActivity; it stays empty if the callback arrives
     * without pay having run.
     */
    private String orderId = "";
    private OrderLuckDrwa mOrderLuckDrwa;
    /**
     * Filled from the lottery reply; an empty value makes PAY_SUCCESS open PaySuccessActivity
     * instead of WebActivity.
     */
    private String drawUrlString = "";

    public CmbLifePay(PayActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Reads the keys "id", "paymentCode" and "protocolType"; a missing key passes null on to the
     * request.
     */
    public void pay(Map<String, String> params) {
        // 获取支付单参数方法
        orderId = params.get("id");
        String paymentCode = params.get("paymentCode");
        String protocolType = params.get("protocolType");
        getOrderInfo(orderId, paymentCode, "", protocolType);
    }

    /**
     * Sends source as the type argument and null as extra to createPaymentParams.
     */
    private void getOrderInfo(String orderID, String paymentCode, String source, String protocolType) {
        BusinessControler.getInstance().createPaymentParams(new IRequestListener() {

            @Override
            public void onStart(String requestCode) {
            }

            @Override
            public void onProgress(float percent, String requestCode) {
            }

            @Override
            public void onError(AppException exception, String requestCode) {

                Message msg = new Message();
                msg.what = CREATE_PAYINFO_ERR;
                msg.obj = new CreatePaymentParams(); // 为了提供NULL检查错误处理
                mHandler.sendMessage(msg);

            }

            @Override
            public void onComplete(Object data, String requestCode) {

                Message msg = new Message();
                msg.what = CREATE_PAYINFO;
                msg.obj = (CreatePaymentParams) data;
                mHandler.sendMessage(msg);

            }
        }, orderID, paymentCode, source, protocolType, null);
    }

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * object, so request replies are handled on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_PAYINFO:
                case CREATE_PAYINFO_ERR:
                    CreatePaymentParams orderInfo = (CreatePaymentParams) msg.obj;
                    // With an empty pay string the activity result is set to 0 and a failure toast
                    // is shown, but the activity stays open.
                    if (!TextUtils.isEmpty(orderInfo.getPayString())) {
                        // mActivity, paystringinfo, myMainActivityClass, rspflagvalue
                        String result = CmblifeSDK.startCmblife(mActivity, orderInfo.getPayString(),
                                mActivity.getClass(), "pay");
                        // A non-empty return from startCmblife is shown as a toast, and then the
                        // activity is finished.
                        if (!TextUtils.isEmpty(result)) {
                            XToast.showToast(result, Toast.LENGTH_SHORT);
                            mActivity.finish();
                        }
                    } else {
                        mActivity.setResult(0);
                        XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    }
                    break;
                // Posted only after a non-null lottery reply.
                case PAY_SUCCESS:
                    if (!TextUtils.isEmpty(drawUrlString)) {
                        Intent intent1 = new Intent();
                        intent1.setClass(mActivity, WebActivity.class);
                        intent1.putExtra("load_url", drawUrlString);
                        mActivity.startActivity(intent1);
                    } else {
                        mActivity.startActivity(new Intent(mActivity, PaySuccessActivity.class));
                    }
                    break;

                default:
                    break;
            }
        };
    };


    /**
     * 根据回调值区分成功、失败、取消
     * @param requestCode
     * @param cmbLifeMap
     */
    @Override
    public void onCmblifeCallBack(String requestCode, Map<String, String> cmbLifeMap) {

        // "pay" is the flag given to startCmblife, so callbacks for any other request code are
        // ignored.
        if ("pay".equals(requestCode)) {
            String code = cmbLifeMap.get("respCode");
            if (CODE_1000.equals(code)) {
                Toast.makeText(mActivity, "支付成功！", Toast.LENGTH_LONG).show();
                // The result is 1 only here; the cancel and failure branches set 0.
                mActivity.setResult(1);
                paySuccessActivity(); // 跳转支付成功界面
            } else if (CODE_2000.equals(code)) {
                Toast.makeText(mActivity, "支付取消！", Toast.LENGTH_LONG).show();
                mActivity.setResult(0);
                XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            } else {
                Toast.makeText(mActivity, "支付失败！", Toast.LENGTH_LONG).show();
                mActivity.setResult(0);
                XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
            }
        }
    }

    private void paySuccessActivity() {
        // 统计支付订单
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("new_order_reward", "new_order_reward");// 新用户成功下单
        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "order_reward_success", map);

        // orderId from pay is passed as the lottery request's only argument.
        BusinessControler.getInstance().getOrderLuckdraw(new IRequestListener() {
            @Override
            public void onStart(String requestCode) {
            }

            @Override
            public void onProgress(float percent, String requestCode) {
            }

            @Override
            public void onError(AppException exception, String requestCode) {
                // If the lottery request fails, the draw page is skipped and the success screen
                // opens directly.
                mActivity.startActivity(new Intent(mActivity, PaySuccessActivity.class));
            }

            @Override
            public void onComplete(Object data, String requestCode) {
                mOrderLuckDrwa = (OrderLuckDrwa) data;
                // If the reply is null, no message is posted, so no screen is opened.
                if (null != mOrderLuckDrwa) {
                    drawUrlString = mOrderLuckDrwa.getUrl();
                    Message msg = new Message();
                    msg.what = PAY_SUCCESS;
                    mHandler.sendMessage(msg);
                }
            }
        }, orderId);

    }

}
