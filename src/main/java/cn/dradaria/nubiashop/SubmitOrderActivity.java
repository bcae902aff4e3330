/*
 * Drives the order-confirmation screen. On creation it shows a loading view and asks SaleService
 * to check out the items named by the intent extras. Every service result comes back through
 * createOrderCallback, which posts a numbered message to OrderHandler on the main looper. Message
 * 0 stores the service's OrderDataManager in dataManager and binds the address, payment, bill,
 * switch, product and amount views. Toggling a switch or returning from the coupon page
 * recalculates and rebinds the amount. Submitting checks the coupon and address, commits the
 * order, then message 3 opens a payment or success screen, reports statistics and finishes.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.ICreateOrderCallback;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.OrderResult;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.ui.account.AddressListActivity;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Each row layout and the submit button share this activity as click listener; onClick dispatches
 * on the view id, and screens opened for a result are told apart in onActivityResult by request
 * codes 0 to 4.
 */
public class SubmitOrderActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = SubmitOrderActivity.class.getSimpleName();

    private RelativeLayout addressLayout, goodsLayout, payLayout;

    private RelativeLayout billLayout, billTypeLayout;

    private TextView nameView, phoneView, addressView, payText;

    private TextView shippingTimeView;

    private TextView billTypeView;

    private TextView billMessageView;

    private TextView couponTipView;

    private TextView useBeansSpecView;

    private TextView useVouchersSpecView;

    private TextView totalMoneyView;

    private RelativeLayout couponLayout;

    private RelativeLayout beansLayout;

    private RelativeLayout contentLayout;

    private RelativeLayout infoLayout;

    private CheckBox beansSwitch;

    private CheckBox vouchersSwitch;

    private LinearLayout couponFragmentContainer;

    private Button submitButton;

    private LoadingView loadingView;

    /**
     * Read from the "cartParam" extra in onCreate and passed unchanged to checkoutOut;
     * getStringExtra yields null when the extra is absent, replacing this empty default.
     */
    private String cartParam = "";

    /**
     * Created in onCreate before checkout() runs, because every service callback posts to it.
     */
    private OrderHandler handler;

    /**
     * Read from the "is_cart" extra (default 0) and sent as a string with commitOrder.
     */
    private int isCart;

    /**
     * Read from the "buyFrom" extra (default 1) and passed to checkoutOut.
     */
    private int buyFrom;

    /**
     * Stays null until OrderHandler handles message 0, which copies SaleService's data manager
     * here; bindOrderInfo and initSwitches dereference it without a null check, so they run only
     * after that.
     */
    private OrderDataManager dataManager;

    /**
     * Used by bindOrderInfo to inflate one price_show row per PriceShow entry.
     */
    private LayoutInflater inflater;

    private LinearLayout priceShowContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window pans rather than resizes when the soft keyboard opens.
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.submitorder_layout);
        cartParam = getIntent().getStringExtra("cartParam");
        buyFrom = getIntent().getIntExtra("buyFrom", 1);
        isCart = getIntent().getIntExtra("is_cart", 0);

        // Bound to the main looper so every callback result is handled on the UI thread whatever
        // thread the service calls back on.
        handler = new OrderHandler(getMainLooper(), this);

        initViews();
        // Views must be found before checkout, since checkout shows loadingView and the callbacks
        // later fill the bound views.
        checkout();
    }

    /**
     * Shows the loading view, then requests checkout; success arrives as message 0, and a failure
     * as message 1 followed by message 4, which finishes the screen.
     */
    private void checkout() {
        verifySignature();
        SaleService.INSTANCE.checkoutOut(
                createOrderCallback,
                buyFrom,
                cartParam,
                Account.INSTANCE.getTokenId());
    }

    /**
     * Order matters: initSwitches may fire the switch listener and start an amount refresh, and
     * bindOrderInfo runs last so the total reflects the values the param holds now; a refresh
     * result later rebinds it through message 5.
     */
    private void bindAllViews() {
        bindReceiptAddress();
        bindPayInfo();
        bindReceiptTitle();
        bindReceiptInfo();
        initSwitches();
        addProductFragment();
        bindOrderInfo();
    }

    /**
     * Fills the coupon tip, bean and voucher descriptions, the server-supplied price rows and the
     * total from dataManager's param and checkout result.
     */
    private void bindOrderInfo() {
        float couponAmount = dataManager.getParam().getCouponAmount();
        float orderMoney = dataManager.getParam().getOrderAmount();
        int useBeanNumber = dataManager.getParam().getUserCredit();
        float useBeanMoney = dataManager.getParam().getCreditAmount();
        float voucherPrice = dataManager.getParam().getVoucher();
        List couponList =
                dataManager.getResult().getApkInfo().getCoupons();
        // A null coupon list shows the none-available text in black; otherwise the count, e.g. 3
        // coupons gives "3张可用" in red.
        if (couponList == null) {
            couponTipView.setText("无可用");
            couponTipView.setTextColor(Color.BLACK);
        } else {
            couponTipView.setText(couponList.size() + "张可用");
            couponTipView.setTextColor(Color.RED);
        }
        // An applied coupon replaces the count with the saving, e.g. 10.0 gives "省￥10.0";
        // submitOrder and commitOrder later test the tip for "省" to learn whether a coupon is
        // applied, so this text format is load-bearing.
        if (couponAmount > 0) {
            couponTipView
                    .setText("省￥" + couponAmount);
            couponTipView.setTextColor(Color.RED);
        }

        useBeansSpecView.setText(getResources()
                .getString(R.string.use_bean_this_time, useBeanNumber, useBeanMoney));
        useVouchersSpecView.setText(getResources().getString(R.string.use_vouchers_this_time, voucherPrice));

        List<CheckoutOrder.PriceShow> priceShows = dataManager.getResult().getApkInfo().getApkOrderAmountInfo().getPriceShow();

        // A null or empty PriceShow list hides the container; otherwise it is cleared first so
        // repeated rebinds through message 5 do not stack duplicate rows.
        if (priceShows == null || priceShows.size() <= 0) {
            priceShowContainer.setVisibility(View.GONE);
        } else {
            priceShowContainer.setVisibility(View.VISIBLE);
            priceShowContainer.removeAllViews();
            for (CheckoutOrder.PriceShow priceShow : priceShows) {
                View childView = inflater.inflate(R.layout.price_show, null);
                TextView title = (TextView) childView.findViewById(R.id.price_showname);
                TextView value = (TextView) childView.findViewById(R.id.price_value);
                title.setText(priceShow.getTitle());
                value.setText(priceShow.getValue());
                priceShowContainer.addView(childView);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) childView.getLayoutParams();
                // The params object is the one the container assigned in addView, so changing its
                // gravity after adding still right-aligns the row.
                lp.gravity = Gravity.RIGHT;
            }
        }

        // Always two decimals, e.g. 1234.5 is shown as "1234.50" and 0 as "0.00".
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        String value = decimalFormat.format(orderMoney);
        totalMoneyView.setText(value);
    }

    /**
     * Each switch is enabled and checked only when the param has a positive amount for it, and the
     * param flag is set to match. CompoundButton notifies its listener only when the checked state
     * actually changes, so checking a previously unchecked box here triggers refreshOrderAmount.
     */
    private void initSwitches() {
        if (dataManager.getParam().getUserCredit() <= 0) {
            beansSwitch.setEnabled(false);
            beansSwitch.setChecked(false);
            dataManager.getParam().setUseBeans(false);
        } else {
            beansSwitch.setEnabled(true);
            beansSwitch.setChecked(true);
            dataManager.getParam().setUseBeans(true);
        }

        if (dataManager.getParam().getVoucher() <= 0) {
            vouchersSwitch.setEnabled(false);
            vouchersSwitch.setChecked(false);
            dataManager.getParam().setIsUseVoucher(false);
        } else {
            vouchersSwitch.setEnabled(true);
            vouchersSwitch.setChecked(true);
            dataManager.getParam().setIsUseVoucher(true);

        }
    }

    /**
     * A shipping address id of 0 means none chosen: name and phone are hidden and the address line
     * becomes a larger, bold prompt; commitOrder rejects the same 0 case.
     */
    private void bindReceiptAddress() {
        Logger.d(TAG, "bindViewReceiptAddress");
        if (dataManager != null && dataManager.getParam() != null) {
            if (dataManager.getParam().getShippingAddress() != 0) {
                nameView.setVisibility(View.VISIBLE);
                phoneView.setVisibility(View.VISIBLE);

                nameView.setText(dataManager.getParam().getAddressName());
                phoneView.setText(dataManager.getParam().getAddressPhone());
                addressView.setText(dataManager.getParam().getAddressDetail());
                addressView.setTextSize(12);
                addressView.getPaint().setFakeBoldText(false);
            } else {
                nameView.setVisibility(View.GONE);
                phoneView.setVisibility(View.GONE);
                addressView.setText(R.string.add_address);
                addressView.setTextSize(17);
                addressView.getPaint().setFakeBoldText(true);
            }
        } else {
            Logger.e(TAG, "mData == null");
        }
    }

    private void bindReceiptTitle() {
        if (dataManager == null) {
            return;
        }
        // An empty title leaves the previous text in place.
        String billMessage = dataManager.getReceiptTitle();

        if (!TextUtils.isEmpty(billMessage)) {
            billTypeView.setText(billMessage);
        }
    }

    /**
     * When the checkout result does not allow a receipt (value 0 or less), both bill rows are
     * hidden, but the receipt name is still written to billMessageView.
     */
    private void bindReceiptInfo() {
        if (dataManager != null) {
            if (dataManager.getResult().getApkInfo().getReceipt().getAllowReceipt() <= 0) {
                billLayout.setVisibility(View.GONE);
                billTypeLayout.setVisibility(View.GONE);
            }
            billMessageView.setText(dataManager.getParam().getReceiptName());
        }
    }

    private void bindPayInfo() {
        if (dataManager == null) {
            return;
        }
        // Empty names keep the current texts, so a return from the pay-method or address screen
        // only overwrites what the data manager has filled.
        String payText = dataManager.getPayName();
        if (!TextUtils.isEmpty(payText)) {
            this.payText.setText(payText);
        }

        String shippingTimeText = dataManager.getShippingTimeName();
        if (!TextUtils.isEmpty(shippingTimeText)) {
            shippingTimeView.setText(shippingTimeText);
        }
    }

    /**
     * Swaps whatever fragment sits in goods_layout for a new ProductListFragment holding the
     * product list as an array under "productList".
     */
    private void addProductFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transation = fm.beginTransaction();

        Fragment fragment = fm.findFragmentById(R.id.goods_layout);
        if (fragment != null) {
            transation.remove(fragment);
        }
        if (dataManager != null) {
            // Returning here skips the commit, so the removal queued above is not applied either.
            if (dataManager.getResult() == null || dataManager.getProductions() == null) {
                return;
            }
            List<Production> list = dataManager.getProductions();
            ProductListFragment frag = new ProductListFragment();
            Bundle data = new Bundle();
            data.putSerializable("productList", list.toArray());
            frag.setArguments(data);
            transation.add(R.id.goods_layout, frag);
            // commitAllowingStateLoss lets this run from a handler message even after the
            // activity's state has been saved, where commit() would throw.
            transation.commitAllowingStateLoss();
        }

    }

    /**
     * Looks up all views and registers listeners; both switches share checkedChangeListener, and
     * the rows route clicks to onClick.
     */
    private void initViews() {
        infoLayout = (RelativeLayout) findViewById(R.id.info_layout);
        loadingView = (LoadingView) findViewById(R.id.loading);
        setTitle(R.string.submit_order);
        totalMoneyView = (TextView) findViewById(R.id.total_money);
        submitButton = (Button) findViewById(R.id.submit_order);
        nameView = (TextView) findViewById(R.id.name);
        phoneView = (TextView) findViewById(R.id.phone);
        addressView = (TextView) findViewById(R.id.address);
        payText = (TextView) findViewById(R.id.pay_text);
        shippingTimeView = (TextView) findViewById(R.id.shipping_time);
        billTypeView = (TextView) findViewById(R.id.billtype);
        billMessageView = (TextView) findViewById(R.id.bill_message);
        couponTipView = (TextView) findViewById(R.id.coupon_tip);
        useBeansSpecView = (TextView) findViewById(R.id.use_cowbeans_spec);
        useVouchersSpecView = (TextView) findViewById(R.id.use_vouchers_spec);
        contentLayout = (RelativeLayout) findViewById(R.id.content);

        beansSwitch = (CheckBox) findViewById(R.id.cowbean_switch);
        vouchersSwitch = (CheckBox) findViewById(R.id.vouchers_switch);
        beansSwitch.setOnCheckedChangeListener(checkedChangeListener);
        vouchersSwitch.setOnCheckedChangeListener(checkedChangeListener);

        couponFragmentContainer = (LinearLayout) findViewById(R.id.coupon_fragment_container);

        billLayout = (RelativeLayout) findViewById(R.id.bill_layout);
        billTypeLayout = (RelativeLayout) findViewById(R.id.bill_type);
        couponLayout = (RelativeLayout) findViewById(R.id.coupon_layout);
        beansLayout = (RelativeLayout) findViewById(R.id.cowbeans_layout);
        addressLayout = (RelativeLayout) findViewById(R.id.address_layout);
        goodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
        payLayout = (RelativeLayout) findViewById(R.id.pay_layout);
        priceShowContainer = (LinearLayout) findViewById(R.id.price_show);

        billLayout.setOnClickListener(this);
        billTypeLayout.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
        beansLayout.setOnClickListener(this);
        findViewById(R.id.vouchers_layout).setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        goodsLayout.setOnClickListener(this);
        payLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Request code 4; on return onActivityResult posts message 5, which hides loading and rebinds
     * the order amounts.
     */
    private void openCouponPage() {
        Logger.d("useCouponResponse");
        Intent intent = new Intent(this, UseCouponActivity.class);
        startActivityForResult(intent, 4);
    }

    @Override
    public void onClick(View v) {
        // One intent is built per click; only the branches that call startActivityForResult use
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.bill_layout:
                // Both bill rows open BillInfoActivity and differ only by the "diff_interface"
                // extra and the request code, 0 or 3, that decides which view is rebound on
                // return.
                intent.putExtra("diff_interface", 1);
                intent.setClass(this, BillInfoActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.bill_type:
                intent.putExtra("diff_interface", 2);
                intent.setClass(this, BillInfoActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.coupon_layout:
                openCouponPage();
                break;
            case R.id.cowbeans_layout:
                // Tapping the whole row toggles the switch, which fires checkedChangeListener
                // exactly as a direct tap would; a disabled switch ignores the row tap.
                if (beansSwitch.isEnabled()) {
                    beansSwitch.toggle();
                }
                break;
            case R.id.vouchers_layout:
                if (vouchersSwitch.isEnabled()) {
                    vouchersSwitch.toggle();
                }
                break;
            case R.id.address_layout:
                intent.setClass(this, AddressListActivity.class);
                // Request code 2; the return rebinds both the address and the pay info.
                intent.putExtra("choose_address", true);
                startActivityForResult(intent, 2);
                break;
            case R.id.pay_layout:
                intent.setClass(this, SelectPayMethodActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.submit_order:
                submitOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Shows an error toast if the service holds no data manager; otherwise either asks about
     * unused coupons or goes straight to commitOrder.
     */
    private void submitOrder() {
        if (SaleService.INSTANCE.getDataManager() == null) {
            XToast.showToast(R.string.server_data_error, Toast.LENGTH_SHORT);
        } else {
            // With no coupon list the count stays 0 and the dialog is skipped.
            int couponNum = 0;
            if (dataManager.getResult().getApkInfo().getCoupons() != null) {
                couponNum = dataManager.getResult().getApkInfo().getCoupons().size();
            }
            // Coupons are available but none applied yet (no saving shown): ask the user first
            if (couponNum > 0 && !couponTipView.getText().toString().contains("省")) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.tip_coupon_layout,
                        null);

                TextView content = (TextView) contentView.findViewById(R.id.message);
                content.setText(String.format(
                        getResources().getString(R.string.coupon_message), couponNum));

                DialogPlus.newDialog(this)
                        .setContentHolder(new ViewHolder(contentView))
                        .setCancelable(true)
                        .setGravity(Gravity.BOTTOM)
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(DialogPlus dialog, View view) {
                                switch (view.getId()) {
                                    // The cancel button still places the order, without a coupon.
                                    case R.id.cancle:
                                        dialog.dismiss();
                                        commitOrder();
                                        break;

                                    // The confirm button opens the coupon page instead of
                                    // submitting.
                                    case R.id.confirm:
                                        dialog.dismiss();
                                        openCouponPage();
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }).setFooter(R.layout.tip_coupon_footer)
                        .create().show();
            } else {
                commitOrder();
            }
        }

    }

    /**
     * Blocks submission when the coupon container is visible without a coupon serial, or when no
     * address is chosen (id 0); otherwise gathers the discount values and commits.
     */
    private void commitOrder() {

        if (couponFragmentContainer.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(dataManager.getParam().getCouponSn())) {
            XToast.showToast(R.string.add_coupoun, Toast.LENGTH_SHORT);
        } else if (dataManager.getParam().getShippingAddress() == 0) {
            XToast.showToast(R.string.no_address, Toast.LENGTH_SHORT);
        } else {

            // Set when a coupon, beans or vouchers are used
            int useBeanFlag = couponTipView.getText().toString().contains("省") ? 1 : 0;
            // Example: beans on with 200 credits and vouchers off sends flag 1, bean count 200 and
            // voucher "0"; with both off and no saving text the flag stays 0.
            int useBeansNum = 0;
            String useVouchersValue = "0";

            if (beansSwitch.isChecked()) {
                useBeanFlag = 1;
                useBeansNum = dataManager.getParam().getUserCredit();
            }

            if (vouchersSwitch.isChecked()) {
                useBeanFlag = 1;
                // The float is turned into text by concatenation, e.g. 5.0 becomes "5.0".
                useVouchersValue = dataManager.getParam().getVoucher() + "";
            }

            // Shows loading; the result arrives as message 3 on success or message 8 on failure.
            verifySignature();
            SaleService.INSTANCE.commitOrder(
                    createOrderCallback,
                    useBeanFlag,
                    useBeansNum,
                    useVouchersValue,
                    Account.INSTANCE.getTokenId(),
                    String.valueOf(isCart));

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked, so the matching views are rebound even when the opened screen
        // was cancelled.
        Logger.log("Submit Order Activity onActivityResult");
        switch (requestCode) {
            case 0:
                // Code 0 comes from the bill row and rebinds the receipt title.
                bindReceiptTitle();
                break;
            case 1:
                bindPayInfo();
                break;
            case 2:
                bindReceiptAddress();
                // An address change can alter the payment and shipping-time names, so those are
                // rebound too.
                bindPayInfo();
                Logger.log("Submit Order Activity onActivityResult bindViewReceiptAddress");
                break;
            case 3:
                // Code 3 comes from the bill-type row.
                bindReceiptInfo();
                break;
            case 4:
                // Message 5 goes through the handler, which hides loading and rebinds the amounts.
                handler.sendEmptyMessage(5);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the new checked state into the param and asks the service to recalculate; the null
     * checks cover changes made before checkout has produced dataManager.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {
                case R.id.cowbean_switch:
                    if (dataManager != null && dataManager.getParam() != null) {
                        dataManager.getParam().setUseBeans(isChecked);
                        refreshOrderAmount();
                    }
                    break;
                case R.id.vouchers_switch:
                    if (dataManager != null && dataManager.getParam() != null) {
                        dataManager.getParam().setIsUseVoucher(isChecked);
                        refreshOrderAmount();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Shows loading and requests a recalculated amount with the apk sign, coupon serial and
     * "1"/"0" flags read from the switches; success posts message 5 and failure message 7.
     */
    private void refreshOrderAmount() {
        verifySignature();
        int useCredit = beansSwitch.isChecked() ? 1 : 0;
        int useVoucher = vouchersSwitch.isChecked() ? 1 : 0;
        SaleService.INSTANCE.changeOrderAmount(
                createOrderCallback,
                dataManager.getParam().getApkSign(),
                "1",
                dataManager.getParam().getCouponSn(),
                useCredit + "",
                useVoucher + "");
    }

    /**
     * Only shows the loading view; every service request in this class calls it first, and
     * OrderHandler hides it again at the start of each handled message.
     */
    public void verifySignature() {
        loadingView.showLoading();
    }

    /**
     * Called from OrderHandler for every message handled while the activity is not finishing.
     */
    public synchronized void hideLoading() {
        loadingView.hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the coupon serial, bean flag, credit and tax number from the shared param and
        // tells SaleService to clear its data, so a later order screen does not start from this
        // order's choices.
        if (dataManager != null && dataManager.getParam() != null) {
            dataManager.getParam().setCouponSn("");
            dataManager.getParam().setUseBeans(false);
            dataManager.getParam().setUseBeans(false);
            dataManager.getParam().setUserCredit(0);
            dataManager.getParam().setTaxNumber("");
            SaleService.INSTANCE.clearDate();
        }

        // Drops any queued result messages so none are handled after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getPageName() {
        return "buy";
    }

    /**
     * Static nested class holding the activity only through a WeakReference, so queued messages do
     * not keep a destroyed activity reachable; messages are ignored once the reference is cleared
     * or the activity is finishing.
     */
    private static class OrderHandler extends Handler {

        WeakReference<SubmitOrderActivity> activityRef;

        public OrderHandler(Looper looper, SubmitOrderActivity activity) {
            super(looper);
            activityRef = new WeakReference<SubmitOrderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                // Every message ends a request, so loading is hidden before the message is
                // dispatched.
                activityRef.get().hideLoading();
                Logger.e(TAG, " what:" + msg.what);
                switch (msg.what) {
                    // request error
                    case 1:
                        String error = (String) msg.obj;

                        XToast.showToast(error, Toast.LENGTH_SHORT);
                        Logger.e(TAG, " MSG_REQDATA_ERROR error:" + error);
                        // Error code 10007 starts a new checkout, and 30000 or 30004 open
                        // MainActivity with the "continue_buy" action; for a checkout failure
                        // message 4 is queued right after this one and finishes the activity.
                        if (msg.arg1 == 10007) {
                            activityRef.get().checkout();
                        } else if (msg.arg1 == 30000
                                || msg.arg1 == 30004) {
                            Intent intent = new Intent(activityRef.get(), MainActivity.class);
                            intent.setAction("continue_buy");
                            activityRef.get().startActivity(intent);
                        }
                        break;
                    // checkout succeeded
                    case 0:
                        activityRef.get().dataManager = SaleService.INSTANCE.getDataManager();
                        // If the data manager cannot build the create-order param, the screen
                        // shows an error and closes instead of binding.
                        if (activityRef.get().dataManager.initCreateOrderParam()) {
                            // The content layout becomes visible only here, after checkout data
                            // exists.
                            activityRef.get().contentLayout.setVisibility(View.VISIBLE);
                            activityRef.get().bindAllViews();
                        } else {
                            Logger.e(TAG, "the server data fail");
                            XToast.showToast(R.string.server_data_error, Toast.LENGTH_SHORT);
                            activityRef.get().finish();
                        }

                        break;
                    // order submitted
                    case 3:
                        activityRef.get()
                                .sendBroadcast(new Intent(
                                        "action_refresh_cart_list"));
                        // Tells the cart list to refresh, by broadcast and by event bus, since the
                        // ordered items have left it.
                        EventBusHelper.post(4, true);
                        OrderResult result = (OrderResult) msg.obj;

                        Intent toOnlinePay = new Intent();
                        // The online check reads getPayment() and the cod check reads
                        // getPaymentCode(). These are different accessors.
                        if ("alipay".equals(activityRef.get().dataManager.getParam().getPayment())
                                || "wxapppay".equals(activityRef.get().dataManager.getParam().getPayment())) {
                            toOnlinePay.setClass(activityRef.get(), SelectPayActivity.class);
                            toOnlinePay.putExtra("order_type", 0);
                        } else if ("cod".equals(activityRef.get().dataManager.getPaymentCode())) {
                            toOnlinePay.setClass(activityRef.get(), OnlinePaymentActivity.class);
                            toOnlinePay.putExtra("Consignee", activityRef.get().dataManager
                                    .getParam().getAddressName());
                            toOnlinePay.putExtra("Time", activityRef.get().dataManager.getParam()
                                    .getShippingTime());
                            toOnlinePay.putExtra("phone", activityRef.get().dataManager.getParam()
                                    .getAddressPhone());
                            toOnlinePay.putExtra("address", activityRef.get().dataManager.getParam()
                                    .getAddressDetail());
                            toOnlinePay.putExtra("PayTypeCode", activityRef.get().dataManager
                                    .getParam().getPayment());
                            toOnlinePay.putExtra("Bill", activityRef.get().dataManager.getParam()
                                    .getReceiptName());
                            toOnlinePay.putExtra("source", "submit");
                            toOnlinePay.putExtra("PayType", activityRef.get().dataManager.getPayName());
                            // Only the first product's name is passed, and only when the product
                            // list is non-empty.
                            if (activityRef.get().dataManager.getResult().getApkInfo().getApkProductInfo().size() > 0) {
                                toOnlinePay.putExtra("productName", ((CheckoutOrder.CheckoutProductInfo) activityRef.get().dataManager.getResult()
                                        .getApkInfo().getApkProductInfo().get(0)).getProductName());
                            }
                        }
                        toOnlinePay.putExtra("order_sn", result.getOrderSn());
                        toOnlinePay.putExtra("order_id", result.getOrderId());
                        float price = activityRef.get().dataManager.getParam().getOrderAmount();
                        toOnlinePay.putExtra("price", price);
                        // A zero or negative amount skips payment and opens PaySuccessActivity;
                        // the payment intent built above is then not started.
                        if (price <= 0) {
                            Intent intent = new Intent();
                            intent.setClass(activityRef.get(), PaySuccessActivity.class);
                            activityRef.get().startActivity(intent);
                        } else {
                            activityRef.get().startActivity(toOnlinePay);
                        }

                        // The three discount events carry only use_cowbean, use_voucher and
                        // use_coupon; the status event gets a copy with the order keys, since the
                        // events are reported later on the work queue. use_cowbean records the
                        // credit money amount, not the bean count.
                        HashMap params = new HashMap<>();
                        if (activityRef.get().beansSwitch.isChecked()) {
                            params.put("use_cowbean", activityRef.get().dataManager.getParam().getCreditAmount() + "");
                        } else {
                            params.put("use_cowbean", 0 + "");
                        }
                        if (activityRef.get().vouchersSwitch.isChecked()) {
                            params.put("use_voucher", activityRef.get().dataManager.getParam().getVoucher() + "");
                        } else {
                            params.put("use_voucher", 0 + "");
                        }
                        params.put("use_coupon", activityRef.get().dataManager.getParam().getCouponSn());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "use_cowbean", params);
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "use_coupon", params);
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "use_voucher", params);
                        // Only the copy receives the order keys, so the three discount events keep
                        // just the discount entries.
                        params = new HashMap<>(params);
                        params.put("attr_order_sn", result.getOrderSn());
                        params.put("attr_order_id", result.getOrderId());
                        params.put("attr_order_status", "120");
                        params.put("attr_payment_status", "130");
                        params.put("attr_view", activityRef.get().getPageName());
                        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "evt_order_status_change", params);

                        // Clears coupon, credit and voucher in the shared param before finishing,
                        // so they are not reused by the next order.
                        activityRef.get().dataManager.getParam().setCouponSn("");
                        activityRef.get().dataManager.getParam().setUserCredit(0);
                        activityRef.get().dataManager.getParam().setVoucher(0);
                        activityRef.get().finish();
                        break;
                    // coupon request error
                    case 9:
                        // This error is only logged; loading was already hidden above.
                        String error210 = (String) msg.obj;
                        Logger.e(TAG, "MSG_GETORDERCOUPON_ERROR:" + error210);
                        break;
                    // checkout failed
                    case 4:
                        // Follows message 1 for checkout failures, closing the screen after the
                        // error toast.
                        activityRef.get().finish();
                        break;
                    // order amount changed
                    case 5:
                        // Rebinds amounts from the param after a recalculation or a return from
                        // the coupon page.
                        activityRef.get().bindOrderInfo();
                        break;
                    // order amount change failed
                    case 7:
                        XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                        break;
                    // order submit failed
                    case 8:
                        XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                        // A failed submission shows the error and closes the screen.
                        activityRef.get().finish();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Turns each service result into a handler message so the UI work runs on the main looper;
     * every path sends at least one message, which also hides the loading view.
     */
    private final ICreateOrderCallback createOrderCallback = new ICreateOrderCallback() {

        @Override
        public void onCheckoutSuccess() {
            Logger.e(TAG, "onCheckoutSuccess");
            handler.sendEmptyMessage(0);
        }

        @Override
        public void onSubmitSuccess(OrderResult result) {
            // obtainMessage reuses a pooled Message already targeted at this handler.
            Message msg = handler.obtainMessage(3);
            Logger.e(TAG, "onSubmitSuccess msg:" + msg);
            msg.obj = result;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(ICreateOrderCallback.CreateOrderOperationType type, String errorMessage, int errorcode) {
            Logger.e(TAG, "onError->errorCode:" + errorcode + " errorDesc:" + errorMessage
                    + " type:" + type);
            // A checkout failure sends two messages, 1 then 4, handled in that order: the error
            // toast with its retry or redirect, then closing the screen.
            if (type == ICreateOrderCallback.CreateOrderOperationType.CHECKOUT_ORDER) {
                Message msg = handler.obtainMessage(1);
                msg.arg1 = errorcode;
                msg.obj = errorMessage;
                handler.sendMessage(msg);
                handler.sendEmptyMessage(4);
            } else if (type == ICreateOrderCallback.CreateOrderOperationType.CHANGE_ORDER_AMOUNT) {
                Message msg = handler.obtainMessage(7);
                msg.obj = errorMessage;
                handler.sendMessage(msg);
            } else if (type == ICreateOrderCallback.CreateOrderOperationType.SUBMIT_ORDER) {
                Message msg = handler.obtainMessage(8);
                msg.arg1 = errorcode;
                msg.obj = errorMessage;
                handler.sendMessage(msg);
            } else {
                // Any other operation type is treated as a generic request error, message 1,
                // without the follow-up close.
                Message msg = handler.obtainMessage(1);
                msg.arg1 = errorcode;
                msg.obj = errorMessage;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onPriceShowChange() {
            // A server-side change of the shown prices rebinds the order info through message 5.
            handler.sendEmptyMessage(5);
        }
    };
}
