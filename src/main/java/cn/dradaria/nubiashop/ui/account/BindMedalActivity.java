/*
 * Collects IMEI, MEID and MAC text and sends them to ApiController.requestBindMedal. A non-null
 * result is stored and passed to MedalHandler on the main looper, which returns the member rank
 * and rank URL to the caller with result code 2. The request button is enabled only while all
 * three fields are non-empty, is disabled while a request runs, and is re-enabled by either
 * callback.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.utils.DeviceUtils;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.BindMedal;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;

public class BindMedalActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText imeiInput;
    private EditText meidInput;
    private EditText macInput;
    private Button getMedalButton;
    private TextView autoGetImeiView;
    /**
     * Created in verifySignature on the main looper, so handleMessage runs on the main thread.
     */
    private MedalHandler handler;
    /**
     * Written by onComplete just before message 1 is sent, then read by MedalHandler.
     */
    private BindMedal medal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.get_medal);
        setContentView(R.layout.bind_medal_layout);
        verifySignature();
    }

    private void verifySignature() {
        handler = new MedalHandler(getMainLooper(), this);
        imeiInput = (EditText) findViewById(R.id.user_imei);
        imeiInput.addTextChangedListener(new InputWatcher());
        meidInput = (EditText) findViewById(R.id.user_meid);
        meidInput.addTextChangedListener(new InputWatcher());
        macInput = (EditText) findViewById(R.id.user_mac);
        macInput.addTextChangedListener(new InputWatcher());

        autoGetImeiView = (TextView) this.findViewById(R.id.auto_get_imei);
        autoGetImeiView.setOnClickListener(this);
        // The auto-fill link is offered only up to API level P, and is hidden above it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            autoGetImeiView.setVisibility(View.GONE);
        } else {
            autoGetImeiView.setVisibility(View.VISIBLE);
        }
        getMedalButton = (Button) findViewById(R.id.get_medal);
        getMedalButton.setOnClickListener(this);
        // Starts disabled because all three fields are empty; InputWatcher enables it.
        getMedalButton.setEnabled(false);
    }

    private void requestMedal() {
        ApiController.getInstance().requestBindMedal(new RequestCallback() {

            @Override
            public void onError(AppException error, String message) {
                // Either outcome re-enables the button, which onClick disabled to block repeated
                // requests.
                getMedalButton.setEnabled(true);
                XToast.showToast(error.getDescription(), Toast.LENGTH_LONG);
            }

            @Override
            public void onComplete(Object data, String message) {
                getMedalButton.setEnabled(true);
                // With null data no message is sent, so the user sees no toast and only the button
                // comes back.
                if (data != null) {
                    medal = (BindMedal) data;
                    handler.sendEmptyMessage(1);
                }
            }
        }, imeiInput.getText().toString(), meidInput.getText().toString(), macInput.getText().toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.auto_get_imei:
            // If one lookup throws, the fields after it are not filled, while the ones already set
            // keep their values. Each setText also triggers InputWatcher.
            try {
                imeiInput.setText(NetworkUtils.getImei());
                meidInput.setText(DeviceUtils.getMEID(AppContext.getAppContext()));
                macInput.setText(NetworkUtils.getMacAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case R.id.get_medal:
            getMedalButton.setEnabled(false);
            requestMedal();
            break;
        default:
            break;
        }
    }

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity reachable;
     * if it is gone, the message is dropped.
     */
    private static class MedalHandler extends Handler {
        WeakReference<BindMedalActivity> activityRef;

        public MedalHandler(Looper looper, BindMedalActivity activity) {
            super(looper);
            this.activityRef = new WeakReference<BindMedalActivity>(activity);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BindMedalActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                case 1: // medal request completed
                    if (activity.medal == null) {
                        XToast.showToast("领取失败，请检查IMEI，MEID是否有误。如有疑问请联系客服", Toast.LENGTH_LONG);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("bind_medal_rank", activity.medal.getMemberRank());
                        intent.putExtra("bind_medal_open_url", activity.medal.getRankurl());
                        // Result code 2 carries the rank and URL extras back to whoever started
                        // this screen for a result.
                        activity.setResult(2, intent);
                        activity.finish();
                    }
                    break;
                }
            }
        }
    }

    /**
     * One watcher type is shared by all three fields, and every change rechecks all of them, not
     * just the field that changed.
     */
    private class InputWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(imeiInput.getText()) && (!TextUtils.isEmpty(meidInput.getText()))
                    && (!TextUtils.isEmpty(macInput.getText()))) {
                getMedalButton.setEnabled(true);
            } else {
                getMedalButton.setEnabled(false);
            }
        }

    }
}
