/*
 * Lets the user pick a payment method for an order and hands the choice to PayActivity. onCreate
 * reads the order extras, then requestPayments loads the method list. Its callback posts message 4
 * to ActivityHandler, which shows the list and then requests the huabei stage list, answered by
 * message 1 or 2. Tapping a method opens PayActivity with the original extras plus PayType and the
 * hb fields, or, for "alipayhb", first opens a stage dialog that fills those fields. A result of 1
 * from PayActivity is passed on and this screen closes.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.HBInfo;
import cn.dradaria.nubiashop.model.OrderHuabe;
import cn.dradaria.nubiashop.model.OrderPayments;
import cn.dradaria.nubiashop.model.PaymentItem;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The payment list and the stage list are shared by the two adapters and the click handlers. They
 * are replaced only inside ActivityHandler, which runs on the main looper, so UI code never sees
 * them change mid-draw.
 */
public class SelectPayActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private final String tag = SelectPayActivity.class.getSimpleName();
    private TextView tipsView;
    private TextView moneyView;
    private LoadingView loadingView;

    private LayoutInflater inflater;
    private ListView payListView;
    private PaymentAdapter paymentAdapter;
    private List<PaymentItem> payments = new ArrayList<PaymentItem>();

    private List<HBInfo> hbInfos = new ArrayList<HBInfo>();
    private StageAdapter stageAdapter;
    private String orderId;
    private float price;
    private int orderType;
    private String orderSn;
    private ActivityHandler handler;
    /**
     * The next three fields are what verifySignature copies into the PayActivity extras. They hold
     * false/0/0 unless the stage dialog was confirmed with a stage selected.
     */
    private boolean isHbSupport = false;
    private int hbStage = 0;
    private int hbDue = 0;
    /**
     * Receives the results of the network callbacks on the main looper. It holds the activity only
     * weakly, so a late reply neither keeps a closed screen alive nor touches it: each case checks
     * the reference first and does nothing once it is cleared.
     */
    private static class ActivityHandler extends Handler {
        WeakReference<SelectPayActivity> activityRef;

        public ActivityHandler(Looper looper, SelectPayActivity activity) {
            super(looper);
            activityRef = new WeakReference<SelectPayActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // payments loaded, then request the huabei stages
                case 4:
                    if (null != activityRef.get()) {
                        // The payment list is replaced here and the adapter is notified at once.
                        // The loading view stays until the huabei stage request answers.
                        activityRef.get().payments = ((OrderPayments) msg.obj).getPayments();
                        activityRef.get().paymentAdapter.notifyDataSetChanged();
                        if (!TextUtils.isEmpty(((OrderPayments) msg.obj).getTips())) {
                            activityRef.get().tipsView.setText(((OrderPayments) msg.obj).getTips());
                            activityRef.get().tipsView.setVisibility(View.VISIBLE);
                        } else {
                            activityRef.get().tipsView.setVisibility(View.GONE);
                        }
                        // Chains the second request only after the first succeeds. Both replies
                        // come back through this same handler as message 1 or 2.
                        ApiController.getInstance().requestOrderHuabei(new RequestCallback() {

                            @Override
                            public void onError(AppException e, String errorMessage) {
                                ActivityHandler.this.sendEmptyMessage(2);
                            }

                            @Override
                            public void onComplete(Object response, String protocol) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = response;
                                ActivityHandler.this.sendMessage(message);
                            }
                        }, Account.INSTANCE.getTokenId(), activityRef.get().orderId, activityRef.get().orderType);
                    }
                    break;

                // payments request failed
                case 3:
                    if (null != activityRef.get()) {
                        activityRef.get().loadingView.showFailedView();
                    }
                    break;
                // huabei stages loaded
                case 1:
                    if (null != activityRef.get()) {
                        // Stage selection flags live inside these HBInfo objects. Replacing the
                        // list therefore drops any earlier selection.
                        activityRef.get().hbInfos = ((OrderHuabe) msg.obj).getHbInfos();
                        activityRef.get().loadingView.hideLoading();
                        // Redraws the payment rows once loading ends, even though only the stage
                        // data changed.
                        activityRef.get().paymentAdapter.notifyDataSetChanged();
                    }
                    break;
                // huabei stages request failed
                case 2:
                    if (null != activityRef.get()) {
                        // Only the loading view is hidden on a stage failure. The payment list
                        // already shown stays usable, and the stage dialog then opens with
                        // whatever hbInfos held before, initially an empty list.
                        activityRef.get().loadingView.hideLoading();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.online_pay);
        setContentView(R.layout.layout_select_pay);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        payListView = (ListView) findViewById(R.id.select_pay_list);
        tipsView = (TextView) findViewById(R.id.pay_tips);
        moneyView = (TextView) findViewById(R.id.pay_money);
        paymentAdapter = new PaymentAdapter();
        payListView.setAdapter(paymentAdapter);
        payListView.setOnItemClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // The handler must exist before requestPayments runs, because the request callbacks post
        // to it.
        handler = new ActivityHandler(getMainLooper(), this);
        loadOrderArgs(getIntent());
        requestPayments();
    }

    /**
     * Missing extras fall back to null ids, order type 0 and price 0. The price is shown with two
     * decimals, for example 12.5 becomes "12.50" inside the coupon_price format string.
     */
    private void loadOrderArgs(Intent intent) {
        orderId = intent.getStringExtra("order_id");
        orderSn = intent.getStringExtra("order_sn");
        orderType = intent.getIntExtra("order_type", 0);
        price = intent.getFloatExtra("price", 0);

        String temp = String.format(getString(R.string.coupon_price), new DecimalFormat("0.00").format(price));
        moneyView.setText(String.valueOf(temp));

    }

    /**
     * Builds the PayActivity extras from this screen's launch extras plus the current hb fields
     * and order type. Callers then add PayType.
     */
    private Bundle verifySignature() {
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("is_support", isHbSupport);
        bundle.putInt("hb_cnt", hbStage);
        bundle.putInt("hb_due", hbDue);
        bundle.putInt("order_type", orderType);
        return bundle;
    }

    /**
     * A null order id is sent as "" instead. The loading view is shown right after the request is
     * issued and stays until ActivityHandler handles message 3, 1 or 2.
     */
    private void requestPayments() {
        if (orderId == null) {
            orderId = "";
        }
        ApiController.getInstance().requestOrderPayments(new RequestCallback() {

            @Override
            public void onError(AppException e, String errorMessage) {
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onComplete(Object response, String protocol) {
                Message message = new Message();
                message.what = 4;
                message.obj = response;
                handler.sendMessage(message);
            }
        }, Account.INSTANCE.getTokenId(), orderId, orderType, orderSn);
        loadingView.showLoading();
    }

    /**
     * Each tap starts from cleared hb fields, so an earlier stage choice never leaks into a
     * non-huabei payment. "alipayhb" defers to the stage dialog. Every other listed code opens
     * PayActivity at once with PayType set to that code and request code 0. An unlisted code does
     * nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PaymentItem payment = payments.get(position);
        resetHbState();
        if (payment.getPaymentCode().equals("alipay")) {
            Bundle bundle = verifySignature();
            bundle.putString("PayType", "alipay");
            Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (payment.getPaymentCode().equals("wxapppay")) {
            Bundle bundle = verifySignature();
            bundle.putString("PayType", "wxapppay");
            Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);

        } else if (payment.getPaymentCode().equals("alipayhb")) {
            startHbPayment(payment);
        } else if (payment.getPaymentCode().equals("unionpayapp")) {
            Bundle bundle = verifySignature();
            bundle.putString("PayType", "unionpayapp");
            Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);

        } else if (payment.getPaymentCode().equals("cmblifepay")) {
            Bundle bundle = verifySignature();
            bundle.putString("PayType", "cmblifepay");
            Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);

        } else if (payment.getPaymentCode().equals("snpay")) {
            Bundle bundle = verifySignature();
            bundle.putString("PayType", "snpay");
            Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        } else if (payment.getPaymentCode().equals("jdpay")) {
            Bundle bundle = verifySignature();
            bundle.putString("PayType", "jdpay");
            Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 0);
        }
    }

    private void resetHbState() {
        isHbSupport = false;
        hbStage = 0;
        hbDue = 0;
    }

    /**
     * Draws one row per payment, with the name from the server and an icon chosen by payment code.
     * getCount treats a null list as empty.
     */
    private class PaymentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return payments == null ? 0 : payments.size();
        }

        @Override
        public Object getItem(int position) {
            return payments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates a new one only when none is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_payment_item, null);
            }
            View payImage = convertView.findViewById(R.id.pay_image);
            TextView payName = (TextView) convertView.findViewById(R.id.pay_name);
            PaymentItem paymentItem = (PaymentItem) payments.get(position);
            payName.setText(paymentItem.getPaymentName());

            if (paymentItem.getPaymentCode().equals("alipay")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.zfb));
            } else if (paymentItem.getPaymentCode().equals("wxapppay")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.wxzf));
            } else if (paymentItem.getPaymentCode().equals("alipayhb")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.hbfq));
            } else if (paymentItem.getPaymentCode().equals("unionpayapp")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.yl));
            } else if (paymentItem.getPaymentCode().equals("cmblifepay")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.cmb));
            } else if (paymentItem.getPaymentCode().equals("snpay")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.suning));
            } else if (paymentItem.getPaymentCode().equals("jdpay")) {
                payImage.setBackground(ResourceUtils.getDrawable(convertView.getContext(), R.drawable.jdpay));
            }
            return convertView;
        }
    }

    /**
     * Public entry point for huabei payment. At present it only opens the stage picker.
     */
    public void startHbPayment(PaymentItem paymentItem) {
        showStageDialog(paymentItem);
    }

    /**
     * Builds a bottom sheet listing the hb stages. Tapping a row marks exactly that one as
     * selected. Confirm then copies the first selected stage's issue and rate into the hb fields
     * and opens PayActivity with PayType "alipayhb". If no stage is selected, the hb fields stay
     * at the false/0/0 set by resetHbState and PayActivity is still opened.
     */
    private void showStageDialog(final PaymentItem paymentItem) {
        View view = LayoutInflater.from(this).inflate(R.layout.select_fx, null);
        ListView stageListView = (ListView) view.findViewById(R.id.stage_list);
        stageAdapter = new StageAdapter();
        stageListView.setAdapter(stageAdapter);
        stageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Sets the flag on every item, not just the tapped one, so at most one stage is
                // selected at a time.
                for (int i = 0; i < hbInfos.size(); i++) {
                    hbInfos.get(i).setSelect(i == position);
                }
                stageAdapter.notifyDataSetChanged();
            }
        });
        stageAdapter.notifyDataSetChanged();
        final DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(view))
                .setCancelable(true).setGravity(android.view.Gravity.BOTTOM).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View view) {
                        switch (view.getId()) {
                            case R.id.cancle:
                                dialogPlus.dismiss();
                                break;

                            case R.id.confirm:
                                for (int i = 0; i < hbInfos.size(); i++) {
                                    if (hbInfos.get(i).isSelect()) {
                                        isHbSupport = true;
                                        hbStage = hbInfos.get(i).getIssue();
                                        hbDue = hbInfos.get(i).getMechant_rate();
                                        break;
                                    }
                                }
                                Bundle bundle = verifySignature();
                                bundle.putString("PayType", "alipayhb");
                                Intent intent = new Intent(SelectPayActivity.this, PayActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 0);
                                dialogPlus.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
        // The close button is wired after create, because its listener needs the dialog instance
        // it dismisses.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Draws each hb stage with a selection marker and the derived amounts.
     */
    private class StageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return hbInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return hbInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.hb_item_layout, null);
            }
            HBInfo hbInfo = hbInfos.get(position);
            View select = (View) convertView.findViewById(R.id.select);
            if (hbInfo.isSelect()) {
                select.setBackground(ResourceUtils.getDrawable(SelectPayActivity.this, R.drawable.dx2));
            } else {
                select.setBackground(ResourceUtils.getDrawable(SelectPayActivity.this, R.drawable.dx1));
            }

            TextView totalStage = (TextView) convertView.findViewById(R.id.total_stage);
            TextView mutiStageTextView = (TextView) convertView.findViewById(R.id.muti_stage);
            TextView mutiStage_at = (TextView) convertView.findViewById(R.id.cost_per_stage);
            TextView detailTextView = (TextView) convertView.findViewById(R.id.total_detail);

            totalStage.setText(
                    SelectPayActivity.this.getResources().getString(R.string.total_stage, hbInfo.getIssue()));
            mutiStageTextView.setText(SelectPayActivity.this.getResources()
                    .getString(R.string.muti_stage, hbInfo.getIssue()));
            // Fee = price × rate × (100 − Mechant_rate) / 10000. For example, price 100, rate 6,
            // Mechant_rate 0 and issue 3 give fee 6.0, total 106.0, 35.33 per stage and 2.0 fee
            // per stage. A Mechant_rate of 100 makes the fee 0.
            double costPerStageTemp = 1.0 * price * hbInfo.getRate()
                    * (100 - hbInfo.getMechant_rate()) / 100.0 / 100.0;
            double total = price + costPerStageTemp;
            double costPerStage = costPerStageTemp / hbInfo.getIssue();
            mutiStage_at.setText(
                    SelectPayActivity.this.getResources()
                            .getString(R.string.to_second_point,
                                    total / hbInfo.getIssue()));
            detailTextView.setText(SelectPayActivity.this.getResources()
                    .getString(R.string.total_detail, total, costPerStage));
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.e(tag, "onActivityResult request:" + requestCode + " result:" + resultCode);
        switch (requestCode) {
            case 0:
                if (resultCode == 1) {
                    setResult(resultCode);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
