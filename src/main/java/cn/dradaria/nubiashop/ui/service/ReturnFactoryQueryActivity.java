/*
 * Looks up a return-to-factory repair by IMEI, contact phone or express number, shows its
 * progress, and lets the user rate a finished repair. The query button validates input and calls
 * queryOrder. Its callback posts message 1 with the result list or 2 on failure to the handler,
 * which keeps the first order and lets showResult pick the in-progress or finished panel by
 * status. A finished order shows either a star form or the stored feedback. Star clicks set score
 * through setScore, and submitting posts message 3 (success, closes the screen) or 4 (failure).
 * The handler drops messages once the activity is finishing, and onDestroy clears any still
 * pending.
 */
package cn.dradaria.nubiashop.ui.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.ReturnFactoryOrder;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查询返厂维修进度
 * 
 */
public class ReturnFactoryQueryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private EditText imeiEdit;

    private EditText phoneEdit;

    private EditText expressEdit;

    private Button queryButton;

    private LoadingView loadingView;

    private View queryView;

    /**
     * Filled in star order, so index i is star i+1; setScore depends on that order.
     */
    private List<ImageView> starViews;

    /**
     * 0 until a star is chosen, then 1 to 5; submitEvaluation refuses 0.
     */
    private int score;

    /**
     * The first order of the last successful query; both the result panels and the evaluation
     * request read it.
     */
    private ReturnFactoryOrder order;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.return_factory_query);
        setTitle(R.string.return_factory_query);
        verifySignature();
    }

    private void verifySignature() {
        imeiEdit = (EditText) findViewById(R.id.imei);
        phoneEdit = (EditText) findViewById(R.id.contact_phone);
        expressEdit = (EditText) findViewById(R.id.express);
        queryButton = (Button) findViewById(R.id.query);
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the button validates input. The retry click below resends whatever the
                // fields hold without checking.
                if (validateInput()) {
                    queryOrder();
                }
            }
        });
        queryView = findViewById(R.id.query_view);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                queryOrder();
            }
        });
        starViews = new ArrayList<ImageView>();
        starViews.add((ImageView) findViewById(R.id.star_1));
        starViews.add((ImageView) findViewById(R.id.star_2));
        starViews.add((ImageView) findViewById(R.id.star_3));
        starViews.add((ImageView) findViewById(R.id.star_4));
        starViews.add((ImageView) findViewById(R.id.star_5));
    }

    private void queryOrder() {
        loadingView.showLoading();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onComplete(Object data, String info) {
                if (data != null) {
                    handler.obtainMessage(1, data).sendToTarget();
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
            
            @Override
            public void onError(AppException exception, String info) {
                handler.sendEmptyMessage(2);
            }
        };

        // All three fields are sent as typed, empty strings included.
        ApiController.getInstance().queryReturnFactoryOrder(callback, imeiEdit.getText().toString(),
                phoneEdit.getText().toString(), expressEdit.getText().toString());
    }

    /**
     * At least one field is required, and phone and IMEI are checked only when filled in. The
     * express number is never checked beyond presence. Example: IMEI "12345" with the other fields
     * empty fails the 15-character rule and shows imei_error. A valid phone alone passes.
     */
    private boolean validateInput() {
        boolean valid = false;
        String inputImei = imeiEdit.getText().toString();
        String inputPhone = phoneEdit.getText().toString();
        String emsNumber = expressEdit.getText().toString();
        if (TextUtils.isEmpty(inputImei) && TextUtils.isEmpty(inputPhone)
                && TextUtils.isEmpty(emsNumber)) {
            XToast.showToast(R.string.query_content_empty, Toast.LENGTH_SHORT);
        } else if (!TextUtils.isEmpty(inputPhone) && !NetworkUtils.isPhoneNumber(inputPhone)) {
            XToast.showToast(R.string.phone_number_error, Toast.LENGTH_SHORT);
        } else if (!TextUtils.isEmpty(inputImei) && inputImei.length() != 15) {
            XToast.showToast(R.string.imei_error, Toast.LENGTH_SHORT);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * handles messages on the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final android.os.Message msg) {
            // Results that arrive after finish() are ignored, so views of a closing screen are not
            // touched.
            if (!isFinishing()) {
                switch (msg.what) {
                case 1:
                    setTitle(R.string.query_result);
                    loadingView.hideLoading();
                    queryView.setVisibility(View.GONE);
                    @SuppressWarnings("unchecked")
                    List<ReturnFactoryOrder> orders = (List<ReturnFactoryOrder>) msg.obj;
                    // queryOrder only sends message 1 with non-null data, but the list may still
                    // be empty, which shows the empty-result message.
                    if (orders == null || orders.size() == 0) {
                        loadingView.showErrorWithIcon(R.string.return_factory_empty);
                    } else {
                        loadingView.hideLoading();
                        // When several orders match, only the first is shown and rated.
                        order = orders.get(0);
                        showResult();

                        // 返厂维修查询
                        HashMap<String, String> params = new HashMap<String, String>();
                        // The event carries the order number of the shown order.
                        params.put("key_return_factory", order.getOrderSn());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "return_factory", params);
                    }
                    break;
                case 2:
                    loadingView.showFailedView();
                    queryView.setVisibility(View.GONE);
                    setTitle(R.string.query_result);
                    break;
                case 3:
                    loadingView.hideLoading();
                    XToast.showToast(R.string.repair_evaluate_success, Toast.LENGTH_SHORT);
                    finish();
                    break;
                case 4:
                    loadingView.hideLoading();
                    XToast.showToast(R.string.repair_evaluate_fail, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
                }
            }
        };
    };

    private void showResult() {
        Logger.log("zpy", order.toString());
        // Example: status 299 shows the in-progress panel, and 300 or above shows the finished
        // one. The two branches cover every value.
        if (order.getStatus() < 300) {
            showInProgressResult();
        } else if (order.getStatus() >= 300) {
            showFinishedResult();
        }
    }

    private void showInProgressResult() {
        findViewById(R.id.query_result_1).setVisibility(View.VISIBLE);
        findViewById(R.id.query_result_2).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.imei_1)).setText(String.format(getResources().getString(
                R.string.repair_imei), order.getImei()));
        ((TextView) findViewById(R.id.time_1)).setText(order.getReceiveTime());
    }

    private void showFinishedResult() {
        findViewById(R.id.query_result_1).setVisibility(View.GONE);
        findViewById(R.id.query_result_2).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.imei_2)).setText(String.format(getResources().getString(
                R.string.repair_imei), order.getImei()));
        ((TextView) findViewById(R.id.time_2)).setText(order.getReceiveTime());
        ((TextView) findViewById(R.id.time_3)).setText(order.getOutTime());
        ((TextView) findViewById(R.id.ems)).setText(String.format(getResources().getString(
                R.string.repair_ems), order.getOutExpressSn()));
        // The evaluation form with clickable stars appears only when the server says the order
        // can be evaluated. Otherwise the stored feedback and score show read-only.
        if (order.isCanEvaluate()) {
            findViewById(R.id.evaluate_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.evaluate_content).setVisibility(View.GONE);
            // Stars and the submit button get their click listeners only on this branch, so in
            // read-only mode tapping them does nothing.
            findViewById(R.id.submit_evaluate).setOnClickListener(this);
            for (ImageView view : starViews) {
                view.setOnClickListener(this);
            }
        } else {
            findViewById(R.id.evaluate_layout).setVisibility(View.GONE);
            findViewById(R.id.evaluate_content).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.evaluate_content)).setText(order
                    .getUserFeeback());
            // The stored score is a string. A non-numeric value is skipped and leaves the stars as
            // laid out. Example: "3" gives setScore(2), which lights stars 1 to 3 and sets the
            // field score to 3. A value above 5 makes setScore index past the list; the exception
            // is caught here.
            try {
                int score = Integer.parseInt(order.getScore());
                if (score > 0) {
                    setScore(score - 1);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.star_1:
            setScore(0);
            break;
        case R.id.star_2:
            setScore(1);
            break;
        case R.id.star_3:
            setScore(2);
            break;
        case R.id.star_4:
            setScore(3);
            break;
        case R.id.star_5:
            setScore(4);
            break;
        case R.id.submit_evaluate:
            submitEvaluation();
            break;
        default:
            break;
        }
    }

    private void submitEvaluation() {
        String content = ((EditText) findViewById(R.id.evaluate_edit)).getText().toString();
        // A score of 0 means no star has been picked yet, so nothing is sent.
        if (score <= 0) {
            XToast.showToast(R.string.repair_evaluate_score_empty, Toast.LENGTH_SHORT);
        } else {
            loadingView.showLoading();
            RequestCallback callback = new RequestCallback() {
                @Override
                public void onComplete(Object data, String info) {
                    handler.sendEmptyMessage(3);
                }
                
                @Override
                public void onError(AppException exception, String info) {
                    handler.sendEmptyMessage(4);
                }
            };

            // The score goes out as a decimal string such as "4", along with the typed feedback,
            // which may be empty.
            ApiController.getInstance().evaluateReturnFactoryOrder(callback, order.getId(), "" + score, content);
        }
    }

    /**
     * sc is a zero-based star index from 0 to 4, and score stores it plus one. Example: sc 2 gives
     * score 3, lights stars 0 to 2 and resets stars 3 and 4. Values outside 0 to 4 make get()
     * throw.
     */
    private void setScore(final int sc) {
        score = sc + 1;
        for (int i = 0; i <= sc; i++) {
            starViews.get(i).setImageResource(R.drawable.ns_star_enabled);
        }
        for (int i = sc + 1; i < starViews.size(); i++) {
            starViews.get(i).setImageResource(R.drawable.ns_star_normal);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued result messages so none are handled after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
