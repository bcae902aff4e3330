/*
 * Lets the user look up a device by IMEI, MEID or serial number and shows the returned model,
 * colour and memory. The query button validates the three fields and starts the API request. Its
 * callback stores the result in queryResult and posts message 1 on success or 2 on error to
 * ResultHandler. The handler then switches between the query form, the result panel and the
 * loading view's failure or empty states. The retry button on the loading view reruns the same
 * query.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.FactQueryResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FactQueryActivity extends BaseFragmentActivity {

    private EditText imeiInput;
    private EditText meidInput;
    private EditText snInput;
    private Button queryButton;
    private View queryView;
    private View resultView;
    private LoadingView loadingView;
    /**
     * A ResultHandler, through which the request callback reaches the views.
     */
    private Handler handler;
    /**
     * Written by the callback just before message 1 is posted; read by the handler and showResult.
     */
    private FactQueryResult queryResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fact_query);
        setTitle(R.string.category_serivice_name_4);
        initViews();

        handler = new ResultHandler(this);
    }

    private void initViews() {
        imeiInput = (EditText) findViewById(R.id.imei);
        meidInput = (EditText) findViewById(R.id.meid);
        snInput = (EditText) findViewById(R.id.sn);
        queryButton = (Button) findViewById(R.id.query);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    doQuery();
                }
            }
        });
        queryView = findViewById(R.id.query_view);
        resultView = findViewById(R.id.query_result);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry skips validation and sends whatever text the three fields hold now.
                doQuery();
            }
        });
    }

    private void doQuery() {
        loadingView.showLoading();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onError(AppException e, String responseBody) {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onComplete(Object result, String responseBody) {
                // The result is stored before the message is sent, so the handler finds it set
                // when message 1 arrives.
                queryResult = (FactQueryResult) result;
                handler.sendEmptyMessage(1);
            }
        };
        ApiController.getInstance().queryFact(callback,
                imeiInput.getText().toString(), meidInput.getText().toString(),
                snInput.getText().toString());
    }

    /**
     * At least one field must be filled. An IMEI, if given, must be exactly 15 characters, so
     * "12345" shows imei_error; MEID and serial number lengths are not checked.
     */
    private boolean validateInput() {
        String imei = imeiInput.getText().toString();
        String meid = meidInput.getText().toString();
        String sn = snInput.getText().toString();
        boolean validated = true;
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(meid) && TextUtils.isEmpty(sn)) {
            XToast.showToast(R.string.query_content_empty, Toast.LENGTH_SHORT);
            validated = false;
        } else if (!TextUtils.isEmpty(imei) && imei.length() != 15) {
            XToast.showToast(R.string.imei_error, Toast.LENGTH_SHORT);
            validated = false;
        }
        return validated;
    }

    /**
     * Fills the three result labels and reports a query_fact event keyed by the returned model.
     */
    private void showResult() {
        TextView modelval = (TextView) resultView.findViewById(R.id.model);
        TextView colorval = (TextView) resultView.findViewById(R.id.color);
        TextView memmory = (TextView) resultView.findViewById(R.id.memory);
        modelval.setText(queryResult.getModel());
        colorval.setText(queryResult.getColor());
        memmory.setText(queryResult.getMemmory());

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("key_query_fact", queryResult.getModel());
        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "query_fact", map);
    }

    @Override
    protected void onDestroy() {
        // Pending results are dropped so the handler does not touch views of a destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the activity alive; if it has
     * been collected, the message is ignored.
     */
    private static class ResultHandler extends Handler {
        WeakReference<FactQueryActivity> activityRef;

        public ResultHandler(FactQueryActivity activity) {
            this.activityRef = new WeakReference<FactQueryActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FactQueryActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // On error the form and result panel are both hidden, leaving only the failure
                // view and its retry button.
                case 2:
                    activityRef.get().loadingView.showFailedView();
                    activityRef.get().queryView.setVisibility(View.GONE);
                    activityRef.get().resultView.setVisibility(View.GONE);
                    activityRef.get().setTitle(R.string.query_result);
                    break;
                case 1:
                    activityRef.get().setTitle(R.string.query_result);
                    activityRef.get().queryView.setVisibility(View.GONE);
                    // A null model counts as "no record": an empty-state message with an icon is
                    // shown instead of the result panel.
                    if (activityRef.get().queryResult.getModel() == null) {
                        activityRef.get().resultView.setVisibility(View.GONE);
                        activityRef.get().loadingView.showErrorWithIcon(R.string.return_factory_empty);
                    } else {
                        activityRef.get().loadingView.hideLoading();
                        activityRef.get().resultView.setVisibility(View.VISIBLE);
                        activityRef.get().showResult();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
