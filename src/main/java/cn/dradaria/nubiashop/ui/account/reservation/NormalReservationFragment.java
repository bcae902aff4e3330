/*
 * Loads the ordinary reservation list for the reservation screens, using paging state, an adapter
 * hook and a result hook inherited from BaseReservationFragment. requestData asks BrowseService
 * for one page, and onRequestResult passes the returned items back to the base class.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.NormalReservationItem;
import cn.dradaria.nubiashop.gson.NormalReservationList;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.utils.Logger;

@SuppressLint("ValidFragment")
public class NormalReservationFragment extends BaseReservationFragment<NormalReservationItem> {

    private final String logTag = "NormalReservationFragment";

    public NormalReservationFragment() {
        // Marks this fragment as type 0 for the base class.
        type = 0;
    }

    @Override
    protected void requestData() {
        Logger.log(logTag, "requestData");
        // Sends the inherited page size and offset together with the current account's token id,
        // so paging depends on the base class advancing pageOffset.
        BrowseService.INSTANCE.getNormalReservationList(requestListener, pageSize, pageOffset, Account.INSTANCE.getTokenId());
    }

    @Override
    protected BaseReservationAdapter<NormalReservationItem> createAdapter() {
        return new NormalReservationAdapter(context, this.items);
    }

    @Override
    protected void onRequestResult(Object result, String requestCode) {
        Logger.log(logTag, "onPullComplete requestCode" + requestCode);
        // Responses with any other request code are ignored. A null result is reported as an empty
        // load so that the base class can finish its loading state.
        if (requestCode.equals("get_normal_reservation")) {
            if (result != null) {
                NormalReservationList normalReservationList = (NormalReservationList) result;
                onDataLoaded(normalReservationList.getResult(), normalReservationList.getResult().size());
            } else {
                onDataLoaded(null, 0);
            }
        }

    }

}
