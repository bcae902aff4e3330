/*
 * Runs only the base activity's creation step and sets no layout or views of its own.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;

public class MySubscriptionActivity  extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
