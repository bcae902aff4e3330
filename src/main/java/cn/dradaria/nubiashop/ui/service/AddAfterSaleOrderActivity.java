/*
 * Runs the form for a new or edited after-sale order: it loads the order data, lets the user pick
 * a purchase date, a channel and a protection service from lists held in editOrder, attaches
 * photos, and submits everything in one request. Server replies come back on the shared callback,
 * which turns each request tag into a numbered Message, and MessageHandler applies that message on
 * the UI thread. The IMEI field is checked lazily: imeiPending marks an entered IMEI that has not
 * been looked up yet, and most taps start that lookup first. The lookup's reply sets the phone
 * model and replaces the list of protection services. uploadTarget and optionType carry state from
 * the tap that opened a dialog to the code that handles the choice.
 */
package cn.dradaria.nubiashop.ui.service;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.commonui.app.DialogBuilder;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.AfterSaleEditOrder;
import cn.dradaria.nubiashop.gson.CanBuyInsurance;
import cn.dradaria.nubiashop.gson.CanBuyInsuranceList;
import cn.dradaria.nubiashop.ui.account.PrivacyStatementActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.BitmapUtils;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新建售后单
 *
 */
public class AddAfterSaleOrderActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    // 用户
    private EditText userNameEdit;
    private EditText phoneEdit;
    // 时间
    private TextView orderTimeView;
    // 渠道
    private TextView buyChannelView;
    // imei
    private EditText imeiEdit;
    private TextView phoneModelView;
    // 图片
    private TextView photo1View;
    private TextView photo2View;
    private TextView billView;
    // 保险
    private TextView insuranceView;
    // 价钱
    private TextView priceView;
    // 授权
    private CheckBox authorizeCheck;
    private TextView agreementView;

    /**
     * A single dialog shared by the date, channel and protection-service pickers; each tap refills
     * options and sets optionType before showing it.
     */
    private DialogBuilder optionDialog;
    private ArrayList<String> options;
    private OptionAdapter optionAdapter;
    private TextView dialogTitleView;
    // 图片是等于1时，上传主屏照；等于2时，上传第二张照片；等于3时，上传发票照
    private int uploadTarget = 0;
    /**
     * Image strings from BitmapUtils.bitmapToString for targets 1, 2 and 3 in that order; an empty
     * string means no photo was picked for that slot.
     */
    private String phonePhotoData = "";
    private String billPhotoData = "";
    private String invoicePhotoData = "";
    /**
     * True when the IMEI field holds text that has not been sent for lookup yet. Gaining focus or
     * being empty sets it; checkImei clears it.
     */
    private boolean imeiPending = false;
    /**
     * Filled from the chosen protection service, or by selectAgreement in edit mode; the agreement
     * tap does nothing while it is empty.
     */
    private String agreementLink = "";
    /**
     * One of these two strings is copied into submitAction in onCreate and sent with the order, so
     * the server can tell a new order from an edit.
     */
    private final String addAction = "doadd";
    private final String editAction = "doedit";

    /**
     * Empty until a purchasable protection service is chosen or the edit data supplies one;
     * validateInput refuses to submit while it is empty.
     */
    private String insuranceSku = "";
    private String submitAction = "";
    // 是否编辑模式
    private boolean isEditMode;
    // 编辑状态传递过来的orderSn
    private String orderSn = "";
    // 选择框的模式 1是订单时间 2是渠道 3是保单 0是什么都不是
    private int optionType = 0;
    private LinearLayout saleOrderItemLayout;
    private ImageView phonePhotoView;
    private ImageView billPhotoView;
    private LoadingView loadingView;
    private MessageHandler handler;
    /**
     * Server data that every picker reads from. It is set by the create-data reply (message 5) or
     * the edit-order reply (message 3), and its protection-service list is later replaced or
     * cleared by the IMEI lookup (messages 7 and 8).
     */
    private AfterSaleEditOrder editOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_after_sale_order);
        setTitle(R.string.after_sale_order);
        // Normalised to an empty string so that loadEditOrder's empty check and the submit request
        // both get a non-null value; in create mode it stays empty.
        orderSn = getIntent().getStringExtra("order_sn");
        if (TextUtils.isEmpty(orderSn)) {
            orderSn = "";
        }
        // The same flag chooses the submit action, which data is loaded, and whether photos are
        // required in validateInput.
        isEditMode = getIntent()
                .getBooleanExtra("after_sale_order_state", false);
        initViews();
        initOptionDialog();
        if (isEditMode) {
            submitAction = editAction;
            loadEditOrder();
        } else {
            submitAction = addAction;
            loadCreateData();
        }
    }

    private void initViews() {
        // The handler is created from onCreate, so its messages are handled on the UI thread,
        // where touching the views is allowed.
        handler = new MessageHandler(getMainLooper(), this);
        options = new ArrayList<String>();
        saleOrderItemLayout = (LinearLayout) findViewById(R.id.add_sale_order_item);
        userNameEdit = (EditText) findViewById(R.id.ev_user_name);
        phoneEdit = (EditText) findViewById(R.id.ev_phone_number);
        orderTimeView = (TextView) findViewById(R.id.order_time);
        orderTimeView.setOnClickListener(this);
        buyChannelView = (TextView) findViewById(R.id.buy_channel);
        buyChannelView.setOnClickListener(this);
        imeiEdit = (EditText) findViewById(R.id.ev_phone_iemi);
        // Losing focus with text that has not been checked starts the IMEI lookup; gaining focus
        // or having an empty field only marks it as pending.
        imeiEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Example: the user types an IMEI and moves to another field, so hasFocus is false
                // and the text is not empty; because imeiPending was set when the field gained
                // focus, checkImei runs once.
                if (hasFocus
                        || TextUtils.isEmpty(imeiEdit.getText().toString())) {
                    imeiPending = true;
                } else {
                    if (imeiPending) {
                        checkImei(imeiEdit.getText().toString());
                    }
                }
            }
        });
        phoneModelView = (TextView) findViewById(R.id.phone_model);
        photo1View = (TextView) findViewById(R.id.upload_photos_1);
        photo1View.setOnClickListener(this);
        photo2View = (TextView) findViewById(R.id.upload_photos_2);
        photo2View.setOnClickListener(this);
        billView = (TextView) findViewById(R.id.upload_bill);
        billView.setOnClickListener(this);
        insuranceView = (TextView) findViewById(R.id.security_service);
        insuranceView.setOnClickListener(this);
        priceView = (TextView) findViewById(R.id.service_price);
        authorizeCheck = (CheckBox) findViewById(R.id.authorize);
        // Toggling the authorisation box also flushes a pending IMEI, so a lookup is not skipped
        // when the user goes straight from the IMEI field to the checkbox.
        authorizeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if (imeiPending) {
                    checkImei(imeiEdit.getText().toString());
                }
            }
        });
        agreementView = (TextView) findViewById(R.id.service_agreement);
        agreementView.setOnClickListener(this);
        Button submitBt = (Button) findViewById(R.id.submit);
        submitBt.setOnClickListener(this);
        phonePhotoView = (ImageView) findViewById(R.id.phone_photo);
        billPhotoView = (ImageView) findViewById(R.id.bill_photo);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Shown on the failed view after message 4 or 6; the retry repeats the same request
        // onCreate made.
        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads what onCreate loaded: the edit order or the create data.
                loadingView.showLoading();
                if (isEditMode) {
                    loadEditOrder();
                } else {
                    loadCreateData();
                }
            }
        });
    }

    /**
     * The reply comes back on callback with the tag normalAfterSaleOrder and becomes message 5 on
     * success or 6 on failure.
     */
    private void loadCreateData() {
        loadingView.showLoading();
        ApiController.getInstance().getNormalAfterSaleOrder(callback);
    }

    /**
     * imeiPending is cleared before clearFocus, so the focus-loss event that clearFocus raises
     * finds nothing pending and does not send a second request. An empty IMEI only clears the
     * flag; no request is sent.
     */
    private void checkImei(String imei) {
        imeiPending = false;
        imeiEdit.clearFocus();
        if (!TextUtils.isEmpty(imei)) {
            ApiController.getInstance().getOrderDateForImei(callback, imei, orderSn);
        }
    }

    /**
     * With an empty orderSn no request is made and the loading view is not shown. The reply
     * arrives as message 3 or 4.
     */
    private void loadEditOrder() {
        if (!TextUtils.isEmpty(orderSn)) {
            loadingView.showLoading();
            ApiController.getInstance().getEditAfterSaleOrder(callback, orderSn);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap on a form field first sends a pending IMEI for lookup, so the model and
        // protection list catch up with whatever the user typed.
        switch (v.getId()) {
        case R.id.order_time:
            if (imeiPending) {
                checkImei(imeiEdit.getText().toString());
            }
            // The dialog opens only when the loaded data has at least one purchase date; before
            // any data has arrived the tap does nothing beyond the IMEI check.
            if (null != editOrder && editOrder.getCanbuydate() != null
                    && editOrder.getCanbuydate().size() > 0) {
                options.clear();
                dialogTitleView.setText("购机日期");
                optionType = 1;
                // options is the adapter's backing list, so notifyDataSetChanged must follow the
                // refill before the dialog is shown.
                for (int i = 0; i < editOrder.getCanbuydate().size(); i++) {
                    options.add(editOrder.getCanbuydate().get(i));
                }
                optionAdapter.notifyDataSetChanged();
                optionDialog.show();
            }
            break;
        case R.id.buy_channel:
            if (imeiPending) {
                checkImei(imeiEdit.getText().toString());
            }
            if (null != editOrder && editOrder.getAllregions() != null
                    && editOrder.getAllregions().size() > 0) {
                options.clear();
                dialogTitleView.setText("购机渠道");
                optionType = 2;
                for (int i = 0; i < editOrder.getAllregions().size(); i++) {
                    options.add(editOrder.getAllregions().get(i));
                }
                optionAdapter.notifyDataSetChanged();
                optionDialog.show();
            }
            break;
        case R.id.upload_photos_1:
            if (imeiPending) {
                checkImei(imeiEdit.getText().toString());
            }
            uploadTarget = 1;
            showPickDialog();
            break;
        case R.id.upload_photos_2:
            if (imeiPending) {
                checkImei(imeiEdit.getText().toString());
            }
            uploadTarget = 2;
            showPickDialog();
            break;
        case R.id.upload_bill:
            if (imeiPending) {
                checkImei(imeiEdit.getText().toString());
            }
            uploadTarget = 3;
            showPickDialog();
            break;
        case R.id.security_service:
            // Unlike the other fields, a pending IMEI stops this tap: the protection list depends
            // on the lookup reply, so the user has to tap again once it has arrived.
            if (imeiPending) {
                checkImei(imeiEdit.getText().toString());
                break;
            }
            // An empty list, for example after a failed lookup cleared it in message 8, shows a
            // prompt to enter the IMEI first.
            if (null != editOrder && editOrder.getCanbuyinsurance() != null
                    && editOrder.getCanbuyinsurance().size() > 0) {
                options.clear();
                dialogTitleView.setText("保障服务");
                optionType = 3;
                for (int i = 0; i < editOrder.getCanbuyinsurance().size(); i++) {
                    options.add(editOrder.getCanbuyinsurance().get(i)
                            .getInsurance_name());
                }
                optionAdapter.notifyDataSetChanged();
                optionDialog.show();
            } else {
                XToast.showCenterToast("请先输入IMEI，再选择保障服务", Gravity.CENTER, Toast.LENGTH_SHORT);
            }
            break;
        // Opens the agreement page of the chosen protection service in PrivacyStatementActivity,
        // passing the link as the url extra.
        case R.id.service_agreement:
            if (!TextUtils.isEmpty(agreementLink)) {
                Intent intent = new Intent(this, PrivacyStatementActivity.class);
                intent.putExtra("url", agreementLink);
                startActivity(intent);
            }
            break;
        case R.id.submit:
            // A pending IMEI only starts the lookup here; the order is sent on a later tap, once
            // the reply has updated the fields.
            if (imeiPending && !TextUtils.isEmpty(imeiEdit.getText().toString())) {
                checkImei(imeiEdit.getText().toString());
                break;
            }
            submitOrder();
            break;
        default:
            break;
        }
    }

    /**
     * Builds the shared picker once. The list click writes the chosen row into the field that
     * optionType names, and the dialog closes on a touch outside it.
     */
    private void initOptionDialog() {
        View dialogLayout = getLayoutInflater().inflate(R.layout.shop_dialog,
                null);
        ListView listview = (ListView) dialogLayout
                .findViewById(R.id.shop_listview);
        dialogTitleView = (TextView) dialogLayout.findViewById(R.id.choose);
        optionAdapter = new OptionAdapter();
        listview.setAdapter(optionAdapter);
        optionDialog = new DialogBuilder.Builder(this).setView(dialogLayout).create();
        optionDialog.setCanceledOnTouchOutside(true);
        optionDialog.getWindow().setGravity(Gravity.CENTER);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // position indexes options, which was filled in the same order as the editOrder
                // list it came from, so for type 3 the same index reaches the matching protection
                // entry.
                if (optionType == 1) {
                    orderTimeView.setText(options.get(position));
                    optionDialog.dismiss();
                } else if (optionType == 2) {
                    buyChannelView.setText(options.get(position));
                    optionDialog.dismiss();
                } else if (optionType == 3) {
                    // Rows whose canBuy is not 1 cannot be picked; the dialog stays open and
                    // nothing changes, and the adapter shows those rows in gray.
                    if (editOrder.getCanbuyinsurance().get(position).getCanBuy() == 1) {
                        insuranceView.setText(options.get(position));
                        // Choosing a service updates the name, price, SKU, agreement link and
                        // agreement name together, so the submitted SKU always matches what is on
                        // screen.
                        priceView.setText(""
                                + editOrder.getCanbuyinsurance().get(position)
                                        .getInsurance_price());
                        insuranceSku = editOrder.getCanbuyinsurance()
                                .get(position).getInsurance_sku();
                        agreementLink = editOrder.getCanbuyinsurance()
                                .get(position).getAgreementlink();
                        agreementView.setText(editOrder.getCanbuyinsurance()
                                .get(position).getAgreementname());
                        optionDialog.dismiss();
                    }
                }

            }
        });
    }

    /**
     * Item 0 takes a photo through requestCameraPermission; any other item opens the gallery.
     * uploadTarget was set by the caller before this dialog opens.
     */
    private void showPickDialog() {
        String[] items = new String[] { "拍照", "从相册中选择" };
        new DialogBuilder.Builder(this).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (whichButton == 0) {
                            dialog.dismiss();
                            requestCameraPermission();
                        } else {
                            dialog.dismiss();
                            pickPhoto();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).show();
    }

    // 拍照获取图片
    private void takePhoto() {
        // The camera writes to a fixed file, shopphoto.jpg, in external storage; onActivityResult
        // reads the same path back under request code 1. Each new capture overwrites it.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory(),
                "shopphoto.jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, 1);
    }

    // 从相册获取
    private void pickPhoto() {
        // The gallery result comes back under request code 2 and carries the picked image's
        // content Uri.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Removes the permissions that are already granted; if none are left the camera opens straight
     * away, otherwise the system asks and onRequestPermissionsResult with code 18 continues.
     */
    private void requestCameraPermission() {
        final int requestCode = 18;
        // 需要权限的列表
        List<String> permissionsList = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(Manifest.permission.CAMERA);
            }
        };
        // 剔除已经授予权限的
        Iterator<String> iterator = permissionsList.iterator();
        while (iterator.hasNext()) {
            String permission = iterator.next();
            int grantResult = PermissionChecker.checkSelfPermission(this,
                    permission);
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                // 已经授予权限，不再申请
                iterator.remove();
            }
        }
        // The remaining permissions are copied into an array because requestPermissions takes a
        // String array.
        String[] permissions = new String[permissionsList.size()];
        permissionsList.toArray(permissions);

        if (permissions.length > 0) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera opens once the permission asked for in requestCameraPermission is granted.
        if (requestCode == 18 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera and 2 is the gallery. Both paths scale the bitmap and pass
        // it to setPhoto; any exception is printed and dropped, so the photo slot keeps its
        // earlier value.
        switch (requestCode) {
        case 1: // 相机
            switch (resultCode) {
            case RESULT_OK:

                try {
                    // Only RESULT_OK reaches this point, and the file must exist; a cancelled
                    // capture leaves the slot unchanged.
                    File file = new File(Environment.getExternalStorageDirectory()+"/shopphoto.jpg");
                    if (file.exists()) {
                        Bitmap mBitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/shopphoto.jpg");
                        // Both the camera and the gallery paths scale with the same argument,
                        // 1000.0, before the bitmap is encoded for upload.
                        mBitmap = BitmapUtils.scaleBitmap(mBitmap, 1000.0);
                        setPhoto(mBitmap, file);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

            }
            break;
        case 2: // 相册
            // The gallery branch does not check resultCode; a cancelled pick arrives with null
            // data and is skipped here.
            if (null != data) {
                Uri originalUri = data.getData(); // 获得图片的URI
                if (null != originalUri) {
                    try {
                        Bitmap mBitmap = null;
                        ContentResolver resolver = getContentResolver();
                        // The DATA column gives a file path, which is used only so setPhoto can
                        // show the file name; the bitmap itself is read from the content Uri.
                        Cursor cursor = managedQuery(data.getData(),
                                new String[] { MediaStore.Images.Media.DATA },
                                null, null, null);
                        // 查询你所使用的图片的索引path（图库中的id）
                        int column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        String path = cursor.getString(column_index);
                        File file = new File(path);
                        // 显示照片
                        mBitmap = MediaStore.Images.Media.getBitmap(resolver,
                                originalUri); // 显得到bitmap图片
                        mBitmap = BitmapUtils.scaleBitmap(mBitmap, 1000.0);

                        setPhoto(mBitmap, file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        default:
            break;

        }
    }

    /**
     * Stores the encoded image in the slot chosen by uploadTarget and shows the file name on that
     * slot's label. A null bitmap or file leaves every slot unchanged, and an uploadTarget of 0
     * matches no slot.
     */
    private void setPhoto(Bitmap mBitmap, File file) {
        String data = BitmapUtils.bitmapToString(mBitmap);
        if (null != mBitmap && null != file) {
            if (uploadTarget == 1) {
                photo1View.setText(file.getName());
                phonePhotoData = data;
            } else if (uploadTarget == 2) {
                photo2View.setText(file.getName());
                billPhotoData = data;
            } else if (uploadTarget == 3) {
                billView.setText(file.getName());
                invoicePhotoData = data;
            }
        }
    }

    /**
     * Returns true when the input is invalid and shows a toast for the first failing check only,
     * in the order of the checks below; false means the order can be sent.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(userNameEdit.getText().toString())) {
            XToast.showCenterToast("请输入用户名", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
            XToast.showCenterToast(R.string.bind_phone_hint, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        // Only the length is checked: 13800138000 has 11 digits and passes, while 1380013800 has
        // 10 and shows the mobile-number error.
        if (phoneEdit.getText().toString().length() != 11) {
            XToast.showCenterToast(R.string.section_register_by_mobile_number_error,
                    Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (TextUtils.isEmpty(orderTimeView.getText().toString())) {
            XToast.showCenterToast("购机时间不能为空", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (TextUtils.isEmpty(buyChannelView.getText().toString())) {
            XToast.showCenterToast("购机渠道不能为空", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (TextUtils.isEmpty(imeiEdit.getText().toString())) {
            XToast.showCenterToast("IMEI不能为空", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        // In edit mode the photos are already on the server, so a new main-screen or invoice photo
        // is optional; the second photo is never required.
        if (!isEditMode && TextUtils.isEmpty(phonePhotoData)) {
            XToast.showCenterToast("请上传主屏照片", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (!isEditMode && TextUtils.isEmpty(invoicePhotoData)) {
            XToast.showCenterToast("请上传发票照片", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (TextUtils.isEmpty(insuranceSku)) {
            XToast.showCenterToast("请选择保障服务", Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        if (!authorizeCheck.isChecked()) {
            XToast.showCenterToast(R.string.nubia_authorize, Gravity.CENTER, Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Sends every field, the three photo strings, the SKU, the action and orderSn in one request.
     * On success it opens the order list and finishes this screen; on failure it only shows a
     * toast, so the form stays filled in.
     */
    private void submitOrder() {
        if (!validateInput()) {
            loadingView.showLoading();
            ApiController.getInstance().submitAfterSaleOrder(new RequestCallback() {

                @Override
                public void onError(AppException result, String tag) {
                    loadingView.hideLoading();
                    XToast.showCenterToast("提交订单失败", Gravity.CENTER, Toast.LENGTH_SHORT);
                }

                @Override
                public void onComplete(Object basebean, String tag) {
                    loadingView.hideLoading();
                    XToast.showToast("提交订单成功", Toast.LENGTH_SHORT);
                    Intent intent = new Intent(AddAfterSaleOrderActivity.this,
                            AfterSaleOrderListActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, userNameEdit.getText().toString(), phoneEdit.getText().toString(),
                    orderTimeView.getText().toString(), buyChannelView.getText()
                            .toString(), imeiEdit.getText().toString(),
                    phoneModelView.getText().toString(), phonePhotoData,
                    billPhotoData, invoicePhotoData, insuranceSku, submitAction,
                    orderSn);
        }
    }

    /**
     * Expects a non-empty list from the IMEI lookup and shows the model of its first entry.
     */
    private void showModel(CanBuyInsuranceList modelbean) {
        phoneModelView.setText(modelbean.getList().get(0).getModel());
    }
    /**
     * Create-mode display of the message 5 data: it reveals the item layout and loads the first
     * two image URLs into the two image views.
     */
    private void showEditPhotos(AfterSaleEditOrder beans) {
        saleOrderItemLayout.setVisibility(View.VISIBLE);
        NeoImageLoader.getInstance().displayImage((String)beans.getExtendlink().getImageurl().get(0), phonePhotoView,
                NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
        NeoImageLoader.getInstance().displayImage((String)beans.getExtendlink().getImageurl().get(1), billPhotoView,
                NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
    }
    // 显示编辑状态信息
    private void fillEditForm(AfterSaleEditOrder bean) {
        // Edit mode fills every field from the loaded order, including insuranceSku, so the order
        // can be resubmitted without choosing the service again.
        userNameEdit.setText(bean.getInfo().getUsername());
        phoneEdit.setText(bean.getInfo().getMobile());
        orderTimeView.setText(bean.getInfo().getBuydate());
        buyChannelView.setText(bean.getInfo().getBuysource());
        imeiEdit.setText(bean.getInfo().getImei());
        phoneModelView.setText(bean.getInfo().getPhonemodel());
        // Hints instead of file names signal existing uploads; the photo data strings stay empty
        // unless a new photo is picked.
        photo1View.setHint("已上传照片，如需更改请点击");
        billView.setHint("已上传照片，如需更改请点击");
        insuranceView.setText(bean.getInfo().getInsuranceName());
        insuranceSku = bean.getInfo().getInsuranceSku();
        priceView.setText(bean.getInfo().getProductAmount());
        // Looks up the agreement for the order's SKU in the offered list, because the order info
        // does not carry the agreement link itself.
        selectAgreement(bean);
        NeoImageLoader.getInstance().displayImage((String)bean.getExtendlink().getImageurl().get(0), phonePhotoView,
                NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
        NeoImageLoader.getInstance().displayImage((String)bean.getExtendlink().getImageurl().get(1), billPhotoView,
                NetworkUtils.getDisplayOptions(AppContext.getAppContext()), null);
        saleOrderItemLayout.setVisibility(View.VISIBLE);
    }

    // 根据sku匹配保障服务名称和链接
    private void selectAgreement(AfterSaleEditOrder bean) {
        // Does nothing when no protection services are offered, which leaves agreementLink empty
        // and makes the agreement tap do nothing.
        if (bean != null && bean.getCanbuyinsurance() != null
                && bean.getCanbuyinsurance().size() > 0) {
            for (int i = 0; i < bean.getCanbuyinsurance().size(); i++) {
                // Every entry whose SKU matches is applied, so with duplicates the last match
                // wins.
                if (bean.getInfo().getInsuranceSku()
                        .equals(bean.getCanbuyinsurance().get(i).getInsurance_sku())) {
                    agreementLink = bean.getCanbuyinsurance().get(i).getAgreementlink();
                    agreementView.setText(bean.getCanbuyinsurance().get(i).getAgreementname());
                }
            }
        }

    }

    /**
     * Backed directly by the activity's options list; its row colours also read optionType and
     * editOrder.
     */
    private class OptionAdapter extends BaseAdapter {
        public OptionAdapter() {
        }

        @Override
        public int getCount() {
            // Returns the size of options, which is 0 for an empty list.
            return options.size() > 0 ? options.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            String item;
            // Row views are reused: only a new view is inflated and tagged with its holder, and a
            // recycled one gives its holder back through getTag.
            if (convertView == null) {
                convertView = ((LayoutInflater) getApplicationContext()
                        .getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.center_dialog_adapter_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView
                        .findViewById(R.id.dialog_adapter_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Black marks a protection service that can be bought. Every other row, including
            // every date and channel row, is drawn in gray.
            if (optionType == 3
                    && editOrder.getCanbuyinsurance().get(position).getCanBuy() == 1) {
                holder.nameView.setTextColor(Color.BLACK);
            } else {
                holder.nameView.setTextColor(Color.GRAY);
            }
            item = options.get(position);
            holder.nameView.setText(item);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
        }
    }

    /**
     * Holds the activity through a WeakReference so that a queued message cannot keep a finished
     * activity alive. Messages 3 to 8 come from callback: odd numbers are successes and even
     * numbers are the matching failures.
     */
    private static class MessageHandler extends Handler {
        WeakReference<AddAfterSaleOrderActivity> activityRef;

        public MessageHandler(Looper looper, AddAfterSaleOrderActivity act) {
            activityRef = new WeakReference<AddAfterSaleOrderActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null reference means the activity has been collected, and the message is dropped.
            AddAfterSaleOrderActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                case 3: {
                    activity.loadingView.hideLoading();
                    // Saving the edit data in editOrder makes its dates, channels and protection
                    // services available to the pickers.
                    activity.editOrder = (AfterSaleEditOrder) msg.obj;
                    activity.fillEditForm((AfterSaleEditOrder) msg.obj);
                }
                    break;
                case 4: {
                    activity.loadingView.showFailedView();
                }
                    break;
                case 5: {
                    activity.loadingView.hideLoading();
                    activity.editOrder = (AfterSaleEditOrder) msg.obj;
                    activity.showEditPhotos((AfterSaleEditOrder) msg.obj);
                }
                    break;
                case 6: {
                    activity.loadingView.showFailedView();
                }
                    break;
                case 7: {
                    // The lookup result replaces the offered protection services, so the next
                    // protection tap lists what this IMEI can buy.
                    CanBuyInsuranceList bean = (CanBuyInsuranceList)msg.obj;
                    if (activity.editOrder != null) {
                        activity.editOrder.setCanbuyinsurance(bean.getList());
                    }
                    activity.showModel((CanBuyInsuranceList)msg.obj);
                }
                    break;
                case 8: {
                    // A failed IMEI lookup clears everything derived from the previous IMEI, then
                    // shows the server's error text from msg.obj as a toast.
                    activity.phoneModelView.setText("");
                    activity.insuranceView.setText("");
                    activity.agreementView.setText("");
                    activity.priceView.setText("");
                    // Clearing the list makes the insurance tap show the enter-IMEI prompt.
                    // insuranceSku is cleared too, so a new choice is required before submitting.
                    activity.insuranceSku = "";
                    if (activity.editOrder != null
                            && activity.editOrder.getCanbuyinsurance() != null) {
                        activity.editOrder.getCanbuyinsurance().clear();
                    }
                    XToast.showCenterToast(((String)msg.obj), Gravity.CENTER, Toast.LENGTH_LONG);
                }
                    break;
                }
            }
        }
    }
    /**
     * Shared by the create, edit and IMEI requests; the tag tells them apart. Each reply is passed
     * to the handler instead of touching the views here.
     */
    private RequestCallback callback = new RequestCallback() {
        @Override
        public void onError(AppException result, String tag) {
            Message msg = handler.obtainMessage();
            // A tag that matches none of these branches sends a message with what 0, which the
            // handler's switch ignores.
            if (tag.equals("editAfterSaleOrder")) {
                msg.what = 4;
                msg.obj = result.getDescription();
            } else if (tag.equals("normalAfterSaleOrder")){
                msg.what = 6;
                msg.obj = result.getDescription();
            }else if (tag.equals("getOrderDateForImei")){
                msg.what = 8;
                msg.obj = result.getDescription();
            }
            handler.sendMessage(msg);
        }
        @Override
        public void onComplete(Object basebean, String tag) {
            Message msg = handler.obtainMessage();
            if (tag.equals("editAfterSaleOrder")) {
                msg.what = 3;
                msg.obj = (AfterSaleEditOrder)basebean;
            } else if (tag.equals("normalAfterSaleOrder")){
                msg.what = 5;
                msg.obj = (AfterSaleEditOrder) basebean;
            }else if (tag.equals("getOrderDateForImei")){
                msg.what = 7;
                msg.obj = basebean;
            }
            handler.sendMessage(msg);
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that no reply is applied to views after the activity has been
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
