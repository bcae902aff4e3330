package cn.dradaria.nubiashop;

import android.os.Bundle;

/**
 * Shown once an order is paid, or needed no payment.
 */
public class PaySuccessActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_success);
        setTitle(R.string.pay_success);
    }
}
