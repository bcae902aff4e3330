/*
 * Loads reward-share records for the send page through ApiController, using the paging and list
 * flow of BaseShareFragment. The response also updates MyShareActivity.sendTotal, which is shared
 * by every screen that reads it.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.gson.RewardShareItem;
import cn.dradaria.nubiashop.gson.RewardShareList;
import cn.dradaria.nubiashop.utils.Logger;

@SuppressLint("ValidFragment")
public class RewardShareSendFragment extends BaseShareFragment<RewardShareItem> {

    private final String logTag = "RewardShareFragment";

    public RewardShareSendFragment() {
        // Marks this fragment as type 0, the same index as the send page in MyShareActivity.
        type = 0;
    }

    @Override
    protected void requestData() {
        Logger.log(logTag, "requestData");
        // Passes 1 as the list selector, where the receive fragment passes 2, followed by the
        // inherited offset and page size.
        ApiController.getInstance().getRewardShareList(requestListener, 1, pageOffset, pageSize);
    }

    @Override
    protected BaseShareAdapter<RewardShareItem> createAdapter() {
        return new RewardShareSendAdapter(context, this.items);
    }

    @Override
    protected void onRequestResult(Object result, String requestCode) {
        Logger.log(logTag, "requestCode:" + requestCode);
        if (requestCode.equals("RewardShareSend")) {
            if (result != null) {
                RewardShareList rewardShareList = (RewardShareList) result;
                // Integer.parseInt throws NumberFormatException if the total is missing or not
                // numeric.
                MyShareActivity.sendTotal = Integer.parseInt(rewardShareList.getTotal());
                // A list of 10 or more items is loaded alone. A shorter list, for example 3 items,
                // is loaded and followed by the moreinfo items in a second onDataLoaded call, and
                // the offset is then reset to 0.
                if (rewardShareList.getList().size() > 9) {
                    onDataLoaded(rewardShareList.getList(), rewardShareList.getList().size());
                } else {
                    onDataLoaded(rewardShareList.getList(), rewardShareList.getList().size());
                    onDataLoaded(rewardShareList.getMoreinfo(), rewardShareList.getMoreinfo().size());
                    pageOffset = 0;
                }
            } else {
                // A null result is reported as an empty load.
                onDataLoaded(null, 0);
            }
        }
    }

}
