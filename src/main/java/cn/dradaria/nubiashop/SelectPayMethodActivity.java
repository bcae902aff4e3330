/*
 * Lets the user choose between online payment and cash on delivery, and pick a delivery time slot,
 * for the order held in the shared OrderDataManager from SaleService. Choices are kept in local
 * fields and only written back to the data manager when confirm is pressed, which also returns
 * result 1. Leaving by any other way leaves the data manager as it was.
 */
package cn.dradaria.nubiashop;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ResourceUtils;

public class SelectPayMethodActivity extends BaseFragmentActivity {

    private TextView onlineButton;
    private TextView codButton;

    private TextView weekdayButton;
    private TextView weekendButton;
    private TextView allTimeButton;
    private OrderDataManager dataManager;
    private int shippingIndex;
    private Context context;
    private String paymentCode;

    private static final String TAG7 = SelectPayMethodActivity.class.getSimpleName(); 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager = SaleService.INSTANCE.getDataManager();
        // The starting payment code comes from the data manager. Confirm writes it back unchanged
        // unless a payment button was tapped.
        paymentCode = dataManager.getPaymentCode(); 
        setContentView(R.layout.select_pay_layout);
        // Views and listeners are set up only when the data manager holds a result with apk info.
        // Otherwise the layout is shown with no handlers attached.
        if (dataManager != null && dataManager.getResult() != null && dataManager.getResult().getApkInfo() != null) 
            initViews();
    }

    private void initViews() {
        context = this;
        this.setTitle(context.getText(R.string.pay_and_deliver));

        onlineButton = (TextView) findViewById(R.id.pay_online);
        onlineButton.setOnClickListener(clickListener);
        codButton = (TextView) findViewById(R.id.payondelivery);
        codButton.setOnClickListener(clickListener);
        // Online stays tappable if either "alipay" or "wxapppay" is offered. Cash on delivery is
        // hidden entirely when "cod" is not offered.
        if (!dataManager.hasPaymentCode("alipay") && !dataManager.hasPaymentCode("wxapppay")) {
            onlineButton.setEnabled(false);
            onlineButton.setTextColor(ResourceUtils.getColor(this, R.color.ark_color_gray));
        }

        if (!dataManager.hasPaymentCode("cod")) {
            codButton.setEnabled(false);
            codButton.setVisibility(View.GONE);
            codButton.setTextColor(ResourceUtils.getColor(this, R.color.ark_color_gray));
        }

        weekdayButton = (TextView) findViewById(R.id.weekday);
        weekdayButton.setOnClickListener(clickListener);
        weekendButton = (TextView) findViewById(R.id.weekend);
        weekendButton.setOnClickListener(clickListener);
        allTimeButton = (TextView) findViewById(R.id.all_time);
        allTimeButton.setOnClickListener(clickListener);

        Button confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(clickListener);

        updateSelection();
    }

    /**
     * Restores the highlight from the data manager's saved state. Index 0 is weekday, 1 is all
     * time and 2 is weekend, the same mapping the click listener writes. Both "alipay" and
     * "wxapppay" highlight the single online button.
     */
    private void updateSelection() {
        // Seeds the local index too, so confirming without touching a slot writes back the saved
        // value.
        shippingIndex = dataManager.getShippingTimeIndex();
        switch (shippingIndex) {
            case 0:
                weekdayButton.setBackgroundResource(R.drawable.ns_button_chose);
                weekendButton.setBackgroundResource(R.drawable.ns_button_normal);
                allTimeButton.setBackgroundResource(R.drawable.ns_button_normal);
                break;
            case 1:
                weekdayButton.setBackgroundResource(R.drawable.ns_button_normal);
                weekendButton.setBackgroundResource(R.drawable.ns_button_normal);
                allTimeButton.setBackgroundResource(R.drawable.ns_button_chose);
                break;
            case 2:
                weekdayButton.setBackgroundResource(R.drawable.ns_button_normal);
                weekendButton.setBackgroundResource(R.drawable.ns_button_chose);
                allTimeButton.setBackgroundResource(R.drawable.ns_button_normal);
                break;
            default:
                break;
        }
        String onlineCode = dataManager.getPaymentCode();
        if (!TextUtils.isEmpty(onlineCode) && "wxapppay".equals(onlineCode)) {
            onlineButton.setBackgroundResource(R.drawable.ns_button_chose);
            codButton.setBackgroundResource(R.drawable.ns_button_normal);
        } else if (!TextUtils.isEmpty(onlineCode) && "alipay".equals(onlineCode)) {
            onlineButton.setBackgroundResource(R.drawable.ns_button_chose);
            codButton.setBackgroundResource(R.drawable.ns_button_normal);
        } else if (!TextUtils.isEmpty(onlineCode) && "cod".equals(onlineCode)) { 
            codButton.setBackgroundResource(R.drawable.ns_button_chose);
            onlineButton.setBackgroundResource(R.drawable.ns_button_normal);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * One listener serves every button. The slot and payment buttons only update the highlight and
     * the local fields. Confirm alone stores paymentCode into the order params and shippingIndex
     * into the data manager, sets result 1 and finishes.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.confirm:
                    dataManager.getParam().setPayment(paymentCode);
                    dataManager.setShippingIndex(shippingIndex);
                    setResult(1);
                    finish();
                    break;

                case R.id.payondelivery:
                    codButton.setBackgroundResource(R.drawable.ns_button_chose);
                    onlineButton.setBackgroundResource(R.drawable.ns_button_normal);
                    paymentCode = "cod"; 
                    break;

                case R.id.pay_online:
                    onlineButton.setBackgroundResource(R.drawable.ns_button_chose);
                    codButton.setBackgroundResource(R.drawable.ns_button_normal);
                    // Online records alipay when offered, otherwise wxapppay.
                    paymentCode = dataManager.hasPaymentCode("alipay") ? "alipay" : "wxapppay";
                    break;

                case R.id.weekday:
                    shippingIndex = 0;
                    weekdayButton.setBackgroundResource(R.drawable.ns_button_chose);
                    weekendButton.setBackgroundResource(R.drawable.ns_button_normal);
                    allTimeButton.setBackgroundResource(R.drawable.ns_button_normal);
                    break;
                case R.id.weekend:
                    // Weekend is index 2 and all time is index 1, not in screen order. This
                    // matches updateSelection.
                    shippingIndex = 2;
                    weekdayButton.setBackgroundResource(R.drawable.ns_button_normal);
                    weekendButton.setBackgroundResource(R.drawable.ns_button_chose);
                    allTimeButton.setBackgroundResource(R.drawable.ns_button_normal);
                    break;
                case R.id.all_time:
                    shippingIndex = 1;
                    weekdayButton.setBackgroundResource(R.drawable.ns_button_normal);
                    weekendButton.setBackgroundResource(R.drawable.ns_button_normal);
                    allTimeButton.setBackgroundResource(R.drawable.ns_button_chose);
                    break;

            }
            Logger.e(TAG7, "mShippingId:" + shippingIndex);
        }
    };
}
