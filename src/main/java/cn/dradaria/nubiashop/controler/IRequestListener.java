/*
 * Callback contract for requests: onStart and onProgress default to no-ops, so implementers need
 * to supply only onError and onComplete.
 */
package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.utils.AppException;

public interface IRequestListener extends RequestCallback {
	public default void onStart(String requestCode) {
	}

	public default void onProgress(float percent, String requestCode) {
	}

	public void onError(AppException exception, String requestCode);

	public void onComplete(Object data, String requestCode);
}
