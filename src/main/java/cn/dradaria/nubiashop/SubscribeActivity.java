/*
 * Declares an activity that adds nothing to BaseFragmentActivity.
 */
package cn.dradaria.nubiashop;

public class SubscribeActivity extends BaseFragmentActivity {

}
