/*
 * Shows a summary of an order from intent extras and, except for cash on delivery, lets the user
 * open SelectPayActivity to pay. onCreate loads the shipping-time array before configView reads
 * it, and bindViews must run before configView fills the views. When the pay screen returns result
 * code 1 for request 0, this screen passes that code to its own caller and finishes.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.Logger;

import java.text.DecimalFormat;

public class OnlinePaymentActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Button payButton;
    private TextView orderSnView;
    private TextView priceView;
    private TextView addressView;
    private TextView consigneeView;
    private TextView deliverTimeView;
    private TextView billView;
    private TextView payTypeView;
    private TextView payTipsView;
    private TextView phoneView;
    private String orderId;
    private String orderSn;
    private float price;
    private String productName;
    private final String TAG4 = OnlinePaymentActivity.class.getSimpleName();
    private String payType;
    private String payTypeCode;
    /**
     * configView reads entries 0, 1 and 2, so R.array.shippingarray must hold at least three
     * items.
     */
    private String[] shippingTimes = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.online_pay);
        shippingTimes = AppContext.getAppResources().getStringArray(R.array.shippingarray);
        setContentView(R.layout.payment_layout);
        bindViews();
        configView();
    }

    private void configView() {

        Intent intent = getIntent();
        orderSn = intent.getStringExtra("order_sn");
        orderId = intent.getStringExtra("order_id");
        orderSnView.setText(orderSn);
        String Consignee = intent.getStringExtra("Consignee");
        consigneeView.setText(Consignee);
        String Phone = intent.getStringExtra("phone");
        phoneView.setText(Phone);
        
        String Time = intent.getStringExtra("Time");
        Logger.log("time:" + Time);
        String source = intent.getStringExtra("source");
        // For source "submit", the Time extra is matched against the array: entry 0 shows the
        // weekday label, entry 2 the weekend label, and entry 1, null or anything else the
        // all-time label. For "order", the raw Time text is shown. With any other or missing
        // source, the view is left as laid out.
        if (!TextUtils.isEmpty(source)) {
            if("submit".equals(source)){
                if (Time != null && Time.equals(shippingTimes[0])) {
                    deliverTimeView.setText(R.string.deliver_weekday);
                } else if (Time != null && Time.equals(shippingTimes[2])) {
                    deliverTimeView.setText(R.string.deliver_weekend);
                } else if (Time != null && Time.equals(shippingTimes[1])) {
                    deliverTimeView.setText(R.string.deliver_all_time);
                } else {
                    deliverTimeView.setText(R.string.deliver_all_time);
                }

            } else if("order".equals(source)){
                deliverTimeView.setText(Time);
            }
        }

        String Bill = intent.getStringExtra("Bill");
        billView.setText(Bill);

        payType = intent.getStringExtra("PayType");
        payTypeCode = intent.getStringExtra("PayTypeCode");
        Logger.debug(TAG4, "configView mPayTypeCode:" + payTypeCode);

        String address = intent.getStringExtra("address");
        addressView.setText(address);

        // Formats the price to two decimals, so 12.5f becomes "12.50" and is inserted into the
        // coupon_price pattern. A missing extra shows 0.00.
        String DecimalFormatprice = "0.00";
        price = intent.getFloatExtra("price", 0.0F);
        DecimalFormat df = new DecimalFormat(DecimalFormatprice);
        String formatPrice = df.format(price);
        String priceNum = String.format(getString(R.string.coupon_price), formatPrice);
        priceView.setText(String.valueOf(priceNum));

        productName = intent.getStringExtra("productName");
        // "cod": cash on delivery
        if ("cod".equals(payTypeCode)) {
            // Hiding the button is the only thing that stops payment being launched from onClick
            // for cash on delivery. Only this branch shows the passed payType text; otherwise a
            // fixed online-pay label is used.
            payButton.setVisibility(View.GONE);
            payTipsView.setText(R.string.pay_on_tips);
            setTitle(R.string.pay_on);
            payTypeView.setText(payType);
        } else {
            payTipsView.setText(R.string.plz_pay_in_24_hour);
            payTypeView.setText(R.string.pay_online);
        }

    }

    private void bindViews() {
        orderSnView = (TextView) findViewById(R.id.order_sn);
        payTipsView = (TextView) findViewById(R.id.pay_on_tips);
        priceView = (TextView) findViewById(R.id.order_price);
        addressView = (TextView) findViewById(R.id.order_address);
        consigneeView = (TextView) findViewById(R.id.consignee);
        deliverTimeView = (TextView) findViewById(R.id.order_time);
        billView = (TextView) findViewById(R.id.bill);
        payTypeView = (TextView) findViewById(R.id.pay_type);
        phoneView = (TextView) findViewById(R.id.phone);
        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                // Taps that NetworkUtils reports as a fast double click are ignored, which keeps
                // repeated taps from launching the pay screen again.
                if(!NetworkUtils.isFastDoubleClick()){
                    Intent intent = new Intent(this, SelectPayActivity.class);
                    intent.putExtra("PayType", payTypeCode);
                    // The same product name is sent as both name and description, with a fallback
                    // string when the extra was absent.
                    intent.putExtra("productName",
                            productName != null ? productName : getString(R.string.no_infomation));
                    intent.putExtra("product_desc",
                            productName != null ? productName : getString(R.string.no_infomation));
                    intent.putExtra("order_id", orderId);
                    intent.putExtra("order_sn", orderSn);
                    intent.putExtra("price", price);
                    // Request code 0 is the only one onActivityResult acts on.
                    startActivityForResult(intent, 0);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int request_code, int result_code, Intent data) {
        super.onActivityResult(request_code, result_code, data);
        Logger.debug(TAG4, "onActivityResult request:" + request_code + " result:" + result_code);
        switch (request_code) {
            case 0:
                // Only result code 1 is forwarded to the caller and closes this screen. Any other
                // result leaves the user here to try again.
                if (result_code == 1) {
                    setResult(result_code);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
