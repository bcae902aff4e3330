/*
 * Callback that delivers a result string with an accompanying string map.
 */
package cn.dradaria.nubiashop.cmblife;

import java.util.Map;

public interface ICmblifeListener {
    public void onCmblifeCallBack(String result, Map<String, String> map);
}
