/*
 * Shows the details of a repair appointment passed in under the "zz" extra and lets the user
 * cancel it or open the repair order list. Cancelling calls the API, and the callback posts
 * message 1 on failure or 2 on success to SuccessHandler, which shows a toast or opens the list.
 * The back key, the home button and the view button all replace this screen with
 * RepairOrderListActivity.
 */
package cn.dradaria.nubiashop.ui.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.RepairAdd;
import cn.dradaria.nubiashop.utils.AppException;

public class RepairAppointSuccessActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Handler handler;
    private Button cancelButton;
    private Button seeButton;

    private TextView typeText;
    private TextView centerText;
    private TextView addressText;
    private TextView mobileText;
    private TextView descriptionText;
    private TextView commitTimeText;

    private RepairAdd repairAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repair_appoint_success);
        setTitle(R.string.pre_repair);
        // The launching intent must carry extras holding a RepairAdd under "zz"; initViews reads
        // it right away.
        repairAdd = (RepairAdd) getIntent().getExtras().get("zz");
        handler = new SuccessHandler();
        initViews();
    }

    private void initViews() {
        cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(this);
        seeButton = (Button) findViewById(R.id.see_btn);
        seeButton.setOnClickListener(this);

        typeText = (TextView) findViewById(R.id.txt_type);
        centerText = (TextView) findViewById(R.id.txt_sevicecenter);
        addressText = (TextView) findViewById(R.id.txt_address);
        mobileText = (TextView) findViewById(R.id.txt_mobile);
        descriptionText = (TextView) findViewById(R.id.txt_description);
        commitTimeText = (TextView) findViewById(R.id.txt_comit);

        typeText.setText(repairAdd.getTypeName());
        centerText.setText(repairAdd.getCenterName());
        addressText.setText(repairAdd.getCenterAddress());
        mobileText.setText(repairAdd.getMobileNum());
        descriptionText.setText(repairAdd.getDescription());
        commitTimeText.setText(repairAdd.getCommitTime());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.cancel_btn:
                // The callback only posts messages, so the toast and the navigation run on the
                // handler's thread.
                RequestCallback callback = new RequestCallback() {
                    @Override
                    public void onError(AppException e, String responseBody) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onComplete(Object result, String responseBody) {
                        handler.sendEmptyMessage(2);
                    }
                };
                // Sends the account token and appointment id. Nothing disables the button, so each
                // tap sends another cancel request.
                ApiController.getInstance().cancelRepair(callback,
                        Account.INSTANCE.getTokenId(), repairAdd.getId());
                break;
            case R.id.see_btn:
                openRepairOrderList();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button goes the same way as back.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * super is not called, so back always opens the order list and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        openRepairOrderList();
    }

    /**
     * finish() removes this confirmation from the back stack, so the order list does not return to
     * it.
     */
    private void openRepairOrderList() {
        Intent list = new Intent(this, RepairOrderListActivity.class);
        startActivity(list);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending messages so no toast or navigation follows destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * An inner class, so it can show the toast and open the list on this activity; onDestroy
     * removes its queued messages.
     */
    @SuppressLint("HandlerLeak")
    class SuccessHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancel failed; the user stays on this screen and can try again.
                case 1:
                    Toast.makeText(RepairAppointSuccessActivity.this,
                            "取消预约失败，请退出后再次尝试", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    openRepairOrderList();
                    break;
                default:
                    break;
            }
        }
    }
}
