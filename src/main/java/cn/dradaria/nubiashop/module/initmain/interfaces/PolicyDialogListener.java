/*
 * Callback interface whose single show method receives one PolicyData object.
 */
package cn.dradaria.nubiashop.module.initmain.interfaces;

import cn.dradaria.nubiashop.module.initmain.bean.PolicyData;

public interface PolicyDialogListener {
    void show(PolicyData data);
}
