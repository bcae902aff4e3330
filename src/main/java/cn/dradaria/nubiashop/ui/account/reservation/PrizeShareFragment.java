/*
 * Fetches the member's share prize records for the prize page, using the loading and list flow of
 * BaseShareFragment. requestData makes one unpaged call, and onRequestResult passes the whole
 * result list back.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.PrizeShareItem;
import cn.dradaria.nubiashop.gson.PrizeShareList;
import cn.dradaria.nubiashop.utils.Logger;

@SuppressLint("ValidFragment")
public class PrizeShareFragment extends BaseShareFragment<PrizeShareItem> {

    private final String logTag = "PrizeShareFragment";

    public PrizeShareFragment() {
        // Marks this fragment as type 2, the same index as the prize page in MyShareActivity.
        type = 2;
    }

    @Override
    protected void requestData() {
        Logger.log(logTag, "requestData");
        // Only the listener is passed, so no page size or offset is sent.
        BrowseService.INSTANCE.getMemberSharePrize(requestListener);
    }

    @Override
    protected BaseShareAdapter<PrizeShareItem> createAdapter() {
        return new PrizeShareAdapter(context, this.items);
    }

    @Override
    protected void onRequestResult(Object result, String requestCode) {
        Logger.log(logTag, "onPullComplete requestCode" + requestCode);
        if (requestCode.equals("getMemberSharePrize")) {
            if (result != null) {
                PrizeShareList prizeShareList = (PrizeShareList) result;
                // The offset is reset before each load because the prize call returns everything
                // in a single response.
                pageOffset = 0;
                onDataLoaded(prizeShareList.getResult(), prizeShareList.getResult().size());
            } else {
                onDataLoaded(null, 0);
            }
        }

    }

}
