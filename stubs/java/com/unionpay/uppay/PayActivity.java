// Stand-in for the UnionPay payment plugin's screen: named only; the stand-in plugin never opens it.
package com.unionpay.uppay;

import android.app.Activity;

public class PayActivity extends Activity {
}
