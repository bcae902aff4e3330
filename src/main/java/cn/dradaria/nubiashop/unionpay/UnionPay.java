/*
 * Starts a UnionPay payment for an order. pay takes the order id, payment code and order type from
 * the map and asks BusinessControler to create payment parameters. The request listener forwards
 * the outcome as a Message to mHandler, where the toast is shown or the UnionPay SDK is launched
 * with the returned pay string. A failed request only shows a pay-failure toast, and nothing is
 * reported back to the caller.
 */
package cn.dradaria.nubiashop.unionpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.controler.BusinessControler;
import cn.dradaria.nubiashop.controler.IRequestListener;
import cn.dradaria.nubiashop.gson.CreatePaymentParams;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.XToast;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.Map;

public class UnionPay {

    private static final String TAG = "UnionPay";
    /**
     * Message codes that tell mHandler whether creating the payment parameters succeeded or
     * failed.
     */
    private static final int CREATE_UNION_PAYINFO = 2;
    private static final int CREATE_UNION_PAYINFO_ERR = 3;

    private Activity mActivity;

    public UnionPay(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Keys missing from the map give null values, which are passed to the request unchanged.
     */
    public void pay(Map<String, String> orderInfo) {
        String orderId = orderInfo.get("id");
        String paymentName = orderInfo.get("paymentCode");
        String ordertype = orderInfo.get("type");
        getOrderInfo(orderId, paymentName, ordertype);

    }

    private void getOrderInfo(String orderId, String paymentName, String ordertype) {
        String paymentDataJson = null;

        // The empty string and the null paymentDataJson fill the request's last two parameter
        // slots.
        BusinessControler.getInstance().createPaymentParams(new IRequestListener() {

            @Override
            public void onStart(String requestType) {
            }

            @Override
            public void onError(AppException e, String requestType) {
                Message msg = new Message();
                msg.what = CREATE_UNION_PAYINFO_ERR;
                msg.obj = new CreatePaymentParams();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onComplete(Object t, String requestType) {
                Message msg = new Message();
                msg.what = CREATE_UNION_PAYINFO;
                msg.obj = (CreatePaymentParams) t;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onProgress(float progress, String requestType) {
            }
        }, orderId, paymentName, ordertype, "", paymentDataJson);

    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * UnionPay, normally the main thread. That thread must have a looper.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CREATE_UNION_PAYINFO_ERR:
                    XToast.showToast(R.string.pay_fail, Toast.LENGTH_SHORT);
                    break;
                case CREATE_UNION_PAYINFO: {

                    CreatePaymentParams createpaypartams = (CreatePaymentParams) msg.obj;
                    // An empty or null pay string launches nothing and shows no message.
                    if (!TextUtils.isEmpty(createpaypartams.getPayString())) {
                        try {
                            // Exceptions from starting the SDK payment screen are only logged, so
                            // the user gets no feedback in that case.
                            UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null,
                                    createpaypartams.getPayString(), Urls.UNION_PAY_MODE);
                        } catch (Exception e) {
                            NeoLog.e("UPPayAssistEx err -->" + e.toString());
                        }
                        ;
                    }
                }
                    break;
                default:
                    break;

            }

        }

    };

}
