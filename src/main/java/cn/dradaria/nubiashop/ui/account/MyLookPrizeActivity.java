/*
 * Lists the prizes of one order, whose id comes in as the "order_id" extra. onCreate calls
 * verifySignature, which wires the list, adapter and loading view and starts the first request;
 * the loading view's refresh click repeats the same request. ApiController's callback stores the
 * result in data and posts message 1, or posts 2 on error, to PrizeHandler, which holds the
 * activity weakly and updates the loading view and list. The adapter reads data directly, so
 * notifyDataSetChanged after message 1 redraws the rows from the latest reply.
 */
package cn.dradaria.nubiashop.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.PrizeShareItem;
import cn.dradaria.nubiashop.gson.PrizeShareList;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;

public class MyLookPrizeActivity extends BaseFragmentActivity {

    private ListView prizeList;

    private LoadingView loadingView;

    /**
     * Created in verifySignature on the main looper, before the first request, so callbacks always
     * have a handler to post to.
     */
    private PrizeHandler handler;

    /**
     * Replaced in onCreate by the intent extra, which is null if the extra is absent.
     */
    private String orderId = "";

    /**
     * Written by the success callback and read by both the handler and the adapter; each reply
     * replaces it.
     */
    private PrizeShareList data;

    private PrizeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.look_prize);
        // The content view must be set before verifySignature looks up the list and loading views.
        setContentView(R.layout.activity_look_prize);
        orderId = getIntent().getStringExtra("order_id");
        verifySignature();
    }

    private void verifySignature() {
        handler = new PrizeHandler(this.getMainLooper(), this);
        prizeList = (ListView) findViewById(R.id.prize_list);
        adapter = new PrizeAdapter();
        prizeList.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestPrizeList();
            }
        });
        requestPrizeList();
    }

    private void requestPrizeList() {
        // Shown on every request, retries included, so a failed view gives way to the spinner
        // again.
        loadingView.showLoading();
        ApiController.getInstance().getOrderPrizes(new RequestCallback() {

            @Override
            public void onError(AppException exception, String tag) {
                Message message = handler.obtainMessage(2);
                handler.sendMessage(message);
            }

            @Override
            public void onComplete(Object object, String tag) {
                // The reply is cast to PrizeShareList; it is stored before posting so the handler
                // sees it.
                data = (PrizeShareList) object;
                Message message = handler.obtainMessage(1);
                handler.sendMessage(message);
            }
        }, orderId);
    }

    /**
     * Caches a row's two TextViews so recycled rows skip findViewById.
     */
    private class PrizeViewHolder {
        TextView nameText;

        TextView timeText;
    }

    private class PrizeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows while data or its result list is null, so the list is empty before
            // the first reply.
            return data != null && data.getResult() != null ? data.getResult().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data != null && data.getResult() != null ? data.getResult().get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrizeViewHolder holder = null;
            // A new row is inflated only when no recycled view is offered; the holder rides along
            // in the view's tag.
            if (convertView == null) {
                convertView = View.inflate(MyLookPrizeActivity.this, R.layout.prize_record_adapter, null);
                holder = new PrizeViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.prize_name);
                holder.timeText = (TextView) convertView.findViewById(R.id.prize_time);
                convertView.setTag(holder);
            } else {
                holder = (PrizeViewHolder) convertView.getTag();
            }
            // Each row casts its entry to PrizeShareItem and shows its name and time.
            holder.nameText.setText(((PrizeShareItem) data.getResult().get(position)).getName());
            holder.timeText.setText(((PrizeShareItem) data.getResult().get(position)).getTime());
            return convertView;
        }

    }

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive.
     */
    private static class PrizeHandler extends Handler {

        WeakReference<MyLookPrizeActivity> activityRef;

        public PrizeHandler(Looper loop, MyLookPrizeActivity activity) {
            super(loop);
            activityRef = new WeakReference<MyLookPrizeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyLookPrizeActivity activity = activityRef.get();
            // Replies for a collected or finishing activity are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A reply without a result list shows the "no prize" error view, and the list
                    // stays hidden.
                    if (activity.data == null || activity.data.getResult() == null) {
                        activity.loadingView.showErrorWithIcon(R.string.no_prize);
                        return;
                    }
                    activity.loadingView.hideLoading();
                    activity.prizeList.setVisibility(View.VISIBLE);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // The failed view is where the refresh click set in verifySignature retries.
                    activity.loadingView.showFailedView();
                    break;
                default:
                    break;
            }
        }

    }
}
