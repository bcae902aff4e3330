/*
 * Loads reward-share records for the receive page through ApiController, using the paging and list
 * flow of BaseShareFragment. The response also updates MyShareActivity.receiveTotal, which is
 * shared by every screen that reads it.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.annotation.SuppressLint;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.gson.RewardShareItem;
import cn.dradaria.nubiashop.gson.RewardShareList;
import cn.dradaria.nubiashop.utils.Logger;

@SuppressLint("ValidFragment")
public class RewardShareReceiverFragment extends BaseShareFragment<RewardShareItem> {

    private final String logTag = "RewardShareFragment";

    public RewardShareReceiverFragment() {
        // Marks this fragment as type 1, the same index as the receive page in MyShareActivity.
        type = 1;
    }

    @Override
    protected void requestData() {
        Logger.log(logTag, "requestData");
        // Passes 2 as the list selector, where the send fragment passes 1, followed by the
        // inherited offset and page size.
        ApiController.getInstance().getRewardShareList(requestListener, 2, pageOffset, pageSize);
    }

    @Override
    protected BaseShareAdapter<RewardShareItem> createAdapter() {
        return new RewardShareReceiverAdapter(context, this.items);
    }

    @Override
    protected void onRequestResult(Object result, String requestCode) {
        Logger.log(logTag, "requestCode:" + requestCode);
        if (requestCode.equals("RewardShareReceiver")) {
            if (result != null) {
                RewardShareList rewardShare = (RewardShareList) result;
                // Integer.parseInt throws NumberFormatException if the total is missing or not
                // numeric.
                MyShareActivity.receiveTotal = Integer.parseInt(rewardShare.getTotal());
                // A list of 10 or more items is loaded alone. A shorter list, for example 4 items,
                // is loaded and followed by the moreinfo items in a second onDataLoaded call, and
                // the offset is then reset to 0.
                if (rewardShare.getList().size() > 9) {
                    onDataLoaded(rewardShare.getList(), rewardShare.getList().size());
                } else {
                    onDataLoaded(rewardShare.getList(), rewardShare.getList().size());
                    onDataLoaded(rewardShare.getMoreinfo(), rewardShare.getMoreinfo().size());
                    pageOffset = 0;
                }
            } else {
                // A null result is reported as an empty load.
                onDataLoaded(null, 0);
            }
        }
    }

}
