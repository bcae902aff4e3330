/*
 * Edits the current order's invoice details. State is read from and written to the
 * OrderDataManager held by SaleService. The diff_interface intent extra picks one of two modes in
 * initView. Mode 1 shows the personal/company invoice form: verifySignature prefills it, and
 * saveReceipt validates and stores it on confirm. Any other value shows the receipt-type choice:
 * showReceiptTypes labels its buttons, and clicking one writes the chosen type straight into the
 * order parameters. Both modes embed a ProductListFragment that lists the order's products without
 * prices. Confirm finishes with result code 0 in mode 1 and 3 in the other mode.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.model.Production;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.XToast;

import java.util.List;

public class BillInfoActivity extends BaseFragmentActivity {

    private static final String TAG2 = BillInfoActivity.class.getSimpleName();
    private EditText companyEdit;
    private EditText taxEdit;
    private OrderDataManager dataManager;
    /**
     * 0 means personal and 1 means company. saveReceipt maps them to the data manager's receipt
     * type 1 or 2.
     */
    private int invoiceType = 0;

    /**
     * Overwritten in onCreate before initView reads it. getIntExtra returns 0 when the extra is
     * absent, which selects the receipt-type mode.
     */
    private int interfaceType = 1;
    private TextView personButton;
    private TextView companyButton;
    private RelativeLayout billTypeLayout;
    private RelativeLayout payMethodLayout;
    private TextView paperButton;
    private TextView netWorkButton;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning instead of resizing keeps the focused company or tax field visible above the
        // keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dataManager = SaleService.INSTANCE.getDataManager();
        // Must be read before setContentView and initView, because initView branches on it.
        interfaceType = getIntent().getIntExtra("diff_interface", 0);
        setContentView(R.layout.bill_info_layout);
        initView();
    }

    /**
     * Copies the stored receipt into the form. Type 1 selects the personal button and hides the
     * company and tax fields. Type 2 selects company, shows both fields and fills them from the
     * stored title and tax number, using empty text when they are empty. Any other type leaves the
     * inflated layout and invoiceType 0.
     */
    private void verifySignature() {
        int receiptType = dataManager.getReceiptType();
        Logger.error(TAG2, "configView receipType" + receiptType);

        if (receiptType == 1) {
            invoiceType = 0;
            personButton.setBackgroundResource(R.drawable.ns_button_chose);
            companyButton.setBackgroundResource(R.drawable.ns_button_normal);
            companyEdit.setVisibility(View.GONE);
            taxEdit.setVisibility(View.GONE);
        } else if (receiptType == 2) {
            invoiceType = 1;
            personButton.setBackgroundResource(R.drawable.ns_button_normal);
            companyButton.setBackgroundResource(R.drawable.ns_button_chose);
            companyEdit.setVisibility(View.VISIBLE);
            taxEdit.setVisibility(View.VISIBLE);
            companyEdit.setText(TextUtils.isEmpty(dataManager.getReceiptTitle()) ? ""
                    : dataManager.getReceiptTitle());
            taxEdit.setText(TextUtils.isEmpty(dataManager.getTaxNumber()) ? ""
                    : dataManager.getTaxNumber());
        }

    }

    private void saveReceipt() {
        if (invoiceType == 0) {
            dataManager.setReceiptType(1);
            // A personal invoice stores the localized persion string as its title and clears any
            // earlier tax number.
            dataManager.setReceiptTitle(context.getString(R.string.persion));
            dataManager.setTaxNumber("");
        } else {
            // Checks run in order and stop at the first failure with a toast: empty company name,
            // empty tax number, a tax length rejected by isTaxLengValid, then a company name over
            // 40 characters. For example, a 41-character name with a valid tax number fails only
            // the last check.
            if (TextUtils.isEmpty(companyEdit.getText().toString())) {
                XToast.showToast(R.string.company_hint, Toast.LENGTH_SHORT);
                return;
            } else if (TextUtils.isEmpty(taxEdit.getText().toString())) {
                XToast.showToast(R.string.tax_hint, Toast.LENGTH_SHORT);
                return;
            } else if (!dataManager.isTaxLengValid(taxEdit.getText().length())) {
                XToast.showToast(R.string.tax_length_error, Toast.LENGTH_SHORT);
                return;
            } else if (companyEdit.getText().toString().length() > 40) {
                XToast.showToast(R.string.should_below_40, Toast.LENGTH_SHORT);
                return;
            }
            dataManager.setReceiptType(2);
            dataManager
                    .setReceiptTitle(companyEdit.getText().toString());
            dataManager.setTaxNumber(taxEdit.getText().toString());
        }
        // Result 0 is only set after a successful save. A failed check returns early and keeps the
        // screen open.
        setResult(0);
        BillInfoActivity.this.finish();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        @SuppressLint("NewApi")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.persion:
                    // The personal and company buttons only toggle the fields and invoiceType;
                    // nothing reaches the data manager until confirm.
                    companyEdit.setVisibility(View.GONE);
                    taxEdit.setVisibility(View.GONE);
                    personButton.setBackground(ResourceUtils.getDrawable(context,
                            R.drawable.ns_button_chose));
                    companyButton.setBackground(ResourceUtils.getDrawable(context,
                            R.drawable.ns_button_normal));
                    invoiceType = 0;
                    break;
                case R.id.company:
                    companyEdit.setVisibility(View.VISIBLE);
                    taxEdit.setVisibility(View.VISIBLE);
                    personButton.setBackground(ResourceUtils.getDrawable(context,
                            R.drawable.ns_button_normal));
                    companyButton.setBackground(ResourceUtils.getDrawable(context,
                            R.drawable.ns_button_chose));
                    invoiceType = 1;
                    break;
                case R.id.confirm:
                    // The mode from onCreate decides whether confirm validates and saves the
                    // invoice or just closes with result 3.
                    if (interfaceType == 1) {
                        saveReceipt();
                    } else {
                        finishWithResult();
                    }
                    break;
                case R.id.paper:
                    // Selecting paper immediately writes the first receipt entry's English name as
                    // the type and its Chinese name as the display name into the order parameters;
                    // confirm does not need to save anything.
                    dataManager.getParam().setReceiptType(dataManager.getResult()
                            .getApkInfo().getReceipt().getReceiptInfos()
                            .get(0).getNameEn());
                    dataManager.getParam().setReceiptName(dataManager.getResult()
                            .getApkInfo().getReceipt().getReceiptInfos().
                                    get(0).getNameCn());
                    paperButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_chose));
                    netWorkButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_normal));
                    break;
                case R.id.net_work:
                    // Uses the second receipt entry, matching the label showReceiptTypes gives
                    // this button.
                    dataManager.getParam().setReceiptType(dataManager.getResult()
                            .getApkInfo().getReceipt().getReceiptInfos()
                            .get(1).getNameEn());
                    dataManager.getParam().setReceiptName(dataManager.getResult()
                            .getApkInfo().getReceipt().getReceiptInfos().get(1).getNameCn());
                    netWorkButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_chose));
                    paperButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_normal));
                    break;
                default:
                    break;

            }
        }
    };

    private void initView() {
        // Assigned before any listener is attached, because the click handler uses context to load
        // drawables.
        context = this;
        companyEdit = (EditText) findViewById(R.id.company_info);
        taxEdit = (EditText) findViewById(R.id.tax);
        personButton = (TextView) findViewById(R.id.persion);
        personButton.setOnClickListener(clickListener);
        companyButton = (TextView) findViewById(R.id.company);
        companyButton.setOnClickListener(clickListener);
        paperButton = (TextView) findViewById(R.id.paper);
        paperButton.setOnClickListener(clickListener);
        netWorkButton = (TextView) findViewById(R.id.net_work);
        netWorkButton.setOnClickListener(clickListener);
        billTypeLayout = (RelativeLayout) findViewById(R.id.bill_type_layout);
        payMethodLayout = (RelativeLayout) findViewById(R.id.pay_method_layout);
        if (interfaceType == 1) {
            setTitle(R.string.bill_info);
            // Mode 1 hides the receipt-type chooser and shows the invoice form. The other mode
            // does the reverse.
            billTypeLayout.setVisibility(View.GONE);
            payMethodLayout.setVisibility(View.VISIBLE);
            verifySignature();
        } else {
            setTitle(R.string.text_type);
            billTypeLayout.setVisibility(View.VISIBLE);
            payMethodLayout.setVisibility(View.GONE);
            showReceiptTypes();
        }
        Button mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(clickListener);
        loadProductList();
    }

    private void showReceiptTypes() {
        // Each step of the result chain is null-checked, so with no checkout result both buttons
        // keep their layout state.
        if (dataManager.getResult() != null
                && dataManager.getResult().getApkInfo() != null
                && dataManager.getResult().getApkInfo().getReceipt() != null) {
            List<CheckoutOrder.ReceiptInfo> receiptInfos = dataManager.
                    getResult().getApkInfo().getReceipt().getReceiptInfos();
            // With one entry only the paper button is shown and labelled; with two, both are.
            // Other counts leave the buttons as the layout defines them.
            int receiptCount = receiptInfos.size();
            if (receiptCount == 1) {
                paperButton.setVisibility(View.VISIBLE);
                paperButton.setText(receiptInfos.get(0).getNameCn());
            } else if (receiptCount == 2) {
                paperButton.setVisibility(View.VISIBLE);
                paperButton.setText(receiptInfos.get(0).getNameCn());
                netWorkButton.setVisibility(View.VISIBLE);
                netWorkButton.setText(receiptInfos.get(1).getNameCn());
            }
            // The button whose label equals the stored receipt name is highlighted. The net_work
            // check runs second, so it wins if both labels match.
            if (paperButton.getText().toString().equals(dataManager.getParam().getReceiptName())) {
                paperButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_chose));
                netWorkButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_normal));
            }
            if (netWorkButton.getText().toString().equals(dataManager.getParam().getReceiptName())) {
                netWorkButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_chose));
                paperButton.setBackground(ResourceUtils.getDrawable(context, R.drawable.ns_button_normal));
            }
        }
    }

    private void finishWithResult() {
        // Result 3 tells the caller that the receipt-type mode closed, as opposed to result 0 from
        // a saved invoice.
        setResult(3);
        finish();
    }

    private void loadProductList() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment f = fm.findFragmentById(R.id.bill_product_list);
        // Removing any fragment already in the container before adding keeps a recreated activity
        // from showing two product lists.
        if (f != null) {
            transaction.remove(f);
        }
        List<Production> productions = dataManager.getProductions();
        ProductListFragment fragmentProduct = new ProductListFragment();
        Bundle args = new Bundle();
        // Products go in as an Object array under productList, and show_price false asks the list
        // to hide prices.
        args.putSerializable("productList", productions.toArray());
        args.putBoolean("show_price", false);
        fragmentProduct.setArguments(args);
        transaction.add(R.id.bill_product_list, fragmentProduct);
        // commitAllowingStateLoss lets the commit go through even after state has been saved,
        // though the change can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
