/*
 * Lets the user look up a device by IMEI, MEID or serial number and shows the model, color and
 * memory that come back. The query button checks the input, shows the loading view and calls
 * ApiClient.queryFact. The callback stores the result in factInfo and posts message 1 or 2 to
 * handler. The handler then swaps the form for the result panel, an empty notice or a failure
 * view. The loading view's refresh action repeats the same query with the same field texts.
 */
package cn.dradaria.nubiashop;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.b.ApiClient;
import cn.dradaria.nubiashop.b.ResultCallback;
import cn.dradaria.nubiashop.f.ApiError;
import cn.dradaria.nubiashop.model.FactInfo;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FactQueryActivity extends BaseFragmentActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fact_query);
        setTitle(R.string.category_serivice_name_4);
        imeiInput = (EditText) findViewById(R.id.imei);
        meidInput = (EditText) findViewById(R.id.meid);
        snInput = (EditText) findViewById(R.id.sn);
        queryButton = (Button) findViewById(R.id.query);
        queryButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String imei = imeiInput.getText().toString();
                String meid = meidInput.getText().toString();
                String sn = snInput.getText().toString();
                // At least one of the three fields must be filled, and a filled IMEI must be
                // exactly 15 characters; MEID and SN get no length check. For example, IMEI
                // "12345" with empty MEID and SN fails with imei_error, while an empty IMEI with
                // any SN passes.
                boolean isParamsOk = true;
                if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(meid) && TextUtils.isEmpty(sn)) {
                    XToast.showToast(R.string.query_content_empty,Toast.LENGTH_SHORT);
                    isParamsOk = false;
                } else if (!TextUtils.isEmpty(imei) && imei.length() != 15) {
                    XToast.showToast(R.string.imei_error,Toast.LENGTH_SHORT);
                    isParamsOk = false;
                }
               
                if (isParamsOk) {
                    // The loading view covers the screen until handler receives the outcome of the
                    // call.
                    loadingView.showLoading();
                    ApiClient.getInstance().queryFact(new ResultCallback() {
    
                        @Override
                        public void onSuccess(Object object, String response) {
                            // The callback only stores the result and posts a message; all view
                            // changes are left to handler, which was created with the activity and
                            // runs on that thread.
                            factInfo = (FactInfo) object;
                            handler.sendEmptyMessage(1);
                        }
    
                        @Override
                        public void onError(ApiError error, String response) {
                            handler.sendEmptyMessage(2);
                            
                        }
    
                    }, imeiInput.getText().toString(), meidInput.getText().toString(), snInput.getText().toString());
                }
                
            }
        });
        
        queryView = findViewById(R.id.query_view);
        resultView = findViewById(R.id.query_result);
        
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Refresh re-sends the query with the fields' current text. By the time this view is
        // shown, handleMessage has hidden the form, so the fields still hold the texts of the last
        // query sent from the button.
        loadingView.setRefreshClick(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                ApiClient.getInstance().queryFact(new ResultCallback() {

                    @Override
                    public void onSuccess(Object object, String response) {
                        factInfo = (FactInfo) object;
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(ApiError error, String response) {
                        handler.sendEmptyMessage(2);
                        
                    }

                }, imeiInput.getText().toString(), meidInput.getText().toString(), snInput.getText().toString());
            }
        });
    }
    
    /**
     * Written by the query callbacks and read by handler on message 1; a null value after a
     * successful call shows the empty notice instead of the result panel.
     */
    FactInfo factInfo;
    
    /**
     * Message 1 means the call succeeded and 2 means it failed. Both hide the input form and
     * retitle the screen, so from then on a new query goes through the loading view's refresh
     * action.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                setTitle(R.string.query_result);
                queryView.setVisibility(View.GONE);
                if (factInfo == null) {
                    resultView.setVisibility(View.GONE);
                    loadingView.showErrorWithIcon(R.string.return_factory_empty);                    
                } else {
                    loadingView.hideLoading();
                    resultView.setVisibility(View.VISIBLE);
                    TextView modelText = (TextView) resultView.findViewById(R.id.model);
                    modelText.setText(factInfo.getModel());
                    TextView colorText = (TextView) resultView.findViewById(R.id.color);
                    colorText.setText(factInfo.getColor());
                    TextView memoryText = (TextView) resultView.findViewById(R.id.memory);
                    memoryText.setText(factInfo.getMemory());
                    // Reports a query_fact analytics event tagged with the found model, only when
                    // a record is actually shown.
                    HashMap<String, String> map =  new HashMap<String, String>();
                    map.put("key_query_fact", factInfo.getModel());
            	    MobclickAgent.onEvent(AppContext.getAppContext(),"query_fact",map);
                }
                break;
            case 2:
                // The failure view's refresh action leads back to the click listener set on
                // loadingView in onCreate.
                loadingView.showFailedView();
                queryView.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
                setTitle(R.string.query_result);
                break;
            }
            
        };
    };
    
    
    /**
     * These fields are read once for validation and again when the request is built.
     */
    EditText imeiInput;
    EditText meidInput;
    EditText snInput;
    private Button queryButton;
    private View queryView;
    private View resultView;
    LoadingView loadingView;
}
