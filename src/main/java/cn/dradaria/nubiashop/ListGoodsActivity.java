/*
 * Declares an activity that inherits all its behavior from BaseFragmentActivity.
 */
package cn.dradaria.nubiashop;

public class ListGoodsActivity extends BaseFragmentActivity {
}
