/*
 * Supplies deposit reservations to the paged reservation list. requestData asks BrowseService for
 * pageSize rows starting at pageOffset, using the account token. The reply comes back through the
 * inherited requestListener to onRequestResult.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.model.DepositeReservationList;
import cn.dradaria.nubiashop.utils.Logger;

public class DepositeReservationFragment extends
		BaseReservationFragment<DepositeReservationInfo> {

	private final String logTag = "DepositeReservationFragment";

	@SuppressLint("ValidFragment")
	public DepositeReservationFragment() {
		type = 1;
	}

	@Override
	protected void requestData() {
		Logger.log(logTag, "requestData");
		BrowseService.INSTANCE.getDepositeReservationList(requestListener,
				pageSize, pageOffset, Account.INSTANCE.getTokenId());

	}

	@Override
	protected BaseReservationAdapter<DepositeReservationInfo> createAdapter() {
		return new DepositeReservationAdapter(context, items);
	}

	@Override
	protected void onRequestResult(Object result, String requestCode) {
		Logger.log(logTag, "requestCode:" + requestCode);
		// Replies with other request codes never reach onDataLoaded. A null result is passed on as
		// an empty load, which at offset 0 clears the list and shows the empty view.
		if (requestCode.equals("get_deposite_reservation")) {
			if (result != null) {
				DepositeReservationList list = (DepositeReservationList) result;
				onDataLoaded(list.getList(), list.getTotal());
			} else {
				onDataLoaded(null, 0);
			}
		}
	}

}
