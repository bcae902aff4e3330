/*
 * Lets the user create or edit one shipping address and hands it to Address.addAddress or
 * submitAddress. A five-row list edits the fields, and each row's text watcher writes straight
 * into the shared address object. Row 3 opens a location picker, and row 0's icon opens the
 * contact picker once contact permission is held. Both results come back through onActivityResult.
 * Save outcomes and region lists reach the views only through uiHandler message codes. Region
 * loads go from workHandler on handlerThread to WorkQueue and back to uiHandler. onCreate must
 * build the work thread, load the address and then build the views, in that order.
 */
package cn.dradaria.nubiashop.ui.account;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.commonui.app.DialogBuilder;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IAddressCallback;
import cn.dradaria.nubiashop.model.RegionUnion;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.WorkQueue;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.wheel.WheelAdapter;
import cn.dradaria.nubiashop.view.wheel.OnWheelChangedListener;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The address field is the one model that the watchers, bindItemView, validateInput,
 * onActivityResult and the save calls all read and write.
 */
public class EditAddressActivity extends BaseFragmentActivity {

    private Context context;

    private LoadingView loadingView;

    private String name;

    /**
     * Stays null until loadAddressFromIntent runs in onCreate, which either takes the parcelable
     * from the intent or builds a fresh Address, so it is set before any list row is bound.
     */
    private Address address = null;

    /**
     * A boxed Boolean that becomes true only when the intent carries an "address" parcelable. It
     * picks submitAddress over addAddress and the edit title over the new one.
     */
    private Boolean editMode = false;

    /**
     * Read from resources in onCreate before loadAddressFromIntent, because a new address takes
     * its first entry as the default shipping time.
     */
    private String[] shippingArray;

    private ListView listView;

    private AddressAdapter adapter;

    private DialogBuilder permissionDialog;

    /**
     * Empty unless the "uesr_coupon_link" extra is non-empty, in which case it takes the
     * "account_file" extra. A non-empty value switches the save flag argument from 0 to 1 and
     * sends the user to WebActivity after a successful add.
     */
    private String loadUrl = "";

    private Button saveButton;

    /**
     * Each wheel pairs with one RegionWheelAdapter; uiHandler swaps the adapter's list first and
     * then refreshes its wheel.
     */
    private WheelView provinceWheel;
    private RegionWheelAdapter provinceAdapter;
    private WheelView cityWheel;
    private RegionWheelAdapter cityAdapter;
    private WheelView districtWheel;
    private RegionWheelAdapter districtAdapter;

    /**
     * Set to null in onDestroy after its queue is cleared and before the thread is quit.
     */
    private RegionLoadHandler workHandler;
    private HandlerThread handlerThread;
    /**
     * Built with the no-argument Handler constructor while the activity is created, so it runs on
     * the main thread. Codes 0 and 1 are submit success and error, 2 and 3 are add success and
     * error, and 4, 5 and 6 carry province, city and district lists.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Every code hides the loading view first, including the region list codes, so a
            // region result that arrives mid-save also hides it.
            hideLoading();
            switch (message.what) {
                case 0:
                    XToast.showToast("修改成功", Toast.LENGTH_SHORT);
                    // Result code 16 tells the caller an address was changed; the same code is set
                    // after a plain add.
                    setResult(16);
                    finish();
                    break;
                case 1:
                    XToast.showToast((String) message.obj, Toast.LENGTH_SHORT);
                    break;
                case 2:
                    XToast.showToast("添加成功", Toast.LENGTH_SHORT);
                    // When the screen was opened with a load URL, a successful add opens
                    // WebActivity with it and finishes without setting a result.
                    if (!TextUtils.isEmpty(loadUrl)) {
                        Intent intent = new Intent();
                        intent.setClass(AppContext.getAppContext(), WebActivity.class);
                        intent.putExtra("load_url", loadUrl);
                        startActivity(intent);
                        finish();
                    } else {
                        setResult(16);
                        finish();
                    }
                    break;
                case 3:
                    XToast.showToast((String) message.obj, Toast.LENGTH_SHORT);
                    break;
                case 4:
                    // The unchecked cast holds because only RegionLoadHandler's runnables post
                    // codes 4 to 6, each with the List<Region> read from RegionDbHelper.
                    List<Region> regions = (List<Region>) message.obj;
                    provinceAdapter.setRegions(regions);
                    if (provinceWheel != null) {
                        provinceWheel.notifyDataChanged();
                        provinceWheel.invalidate();
                        // Selection is synced after notifyDataChanged so that the index it finds
                        // refers to the list just installed.
                        syncProvinceSelection(regions);
                    }
                    break;
                case 5:
                    regions = (List<Region>) message.obj;
                    cityAdapter.setRegions(regions);
                    if (cityWheel != null) {
                        cityWheel.notifyDataChanged();
                        cityWheel.invalidate();
                        syncCitySelection(regions);
                    }
                    break;
                case 6:
                    regions = (List<Region>) message.obj;
                    districtAdapter.setRegions(regions);
                    if (districtWheel != null) {
                        districtWheel.notifyDataChanged();
                        districtWheel.invalidate();
                        syncDistrictSelection(regions);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Nothing is sent when validation fails; validateInput has already shown the reason. On
     * success the loading view stays up until addressCallback posts a result code to uiHandler.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validateInput()) {
                showLoading();
                // New addresses go through addAddress and edited ones through submitAddress; both
                // get the callback and the current token id.
                if (!editMode) {
                    // The last argument is 0 for a plain save and 1 when a load URL is pending.
                    if (TextUtils.isEmpty(loadUrl)) {
                        address.addAddress(addressCallback, Account.INSTANCE.getTokenId(), 0);
                    } else {
                        address.addAddress(addressCallback, Account.INSTANCE.getTokenId(), 1);
                    }
                } else {
                    if (TextUtils.isEmpty(loadUrl)) {
                        address.submitAddress(addressCallback, Account.INSTANCE.getTokenId(), 0);
                    } else {
                        address.submitAddress(addressCallback, Account.INSTANCE.getTokenId(), 1);
                    }
                }
            }
        }
    };

    /**
     * Touches no views itself. It only turns an operation type and outcome into a uiHandler code,
     * so the toasts and finish run on uiHandler's thread.
     */
    private final IAddressCallback addressCallback = new IAddressCallback() {
        @Override
        public void onError(AddressOperationType type, String errorDesc) {

            Message msg = uiHandler.obtainMessage();
            // The error text goes along as msg.obj, and uiHandler shows it as a toast for code 1
            // or 3.
            if (type == AddressOperationType.SUBMIT_ADDRESS) {
                msg.what = 1;
            } else if (type == AddressOperationType.ADD_ADDRESS) {
                msg.what = 3;
            }
            msg.obj = errorDesc;
            uiHandler.sendMessage(msg);
        }

        @Override
        public void onSuccess(AddressOperationType type) {
            // Success codes 0 and 2 carry no payload; uiHandler picks the toast text and the
            // follow-up step from the code alone.
            if (type == AddressOperationType.SUBMIT_ADDRESS) {
                uiHandler.sendEmptyMessage(0);
            } else if (type == AddressOperationType.ADD_ADDRESS) {
                uiHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onAddressListCallback(List<Address> addressList) {
        }

        @Override
        public void onAddressInfoCallback(Address address) {
        }
    };

    /**
     * Finds the position of region.mProvinceId by a linear scan of the id list. For example, ids
     * [11, 12, 13] with target 12 stop at index 1. With no list or no target region the wheel goes
     * to row 0.
     */
    private void syncProvinceSelection(List<Region> regions) {
        int provinceIndex = 0;
        if (regions != null && region != null) {
            // The loop variable shadows the region field, so the field is reached through
            // this.region inside the loop.
            for (Region region : regions) {
                if (region.getId() == this.region.mProvinceId) {
                    break;
                }
                provinceIndex++;
            }
            provinceWheel.setCurrentItemForce(provinceIndex, false);
        } else {
            provinceWheel.setCurrentItemForce(0, false);
        }
    }

    /**
     * Works like syncProvinceSelection but matches mCityId and moves the city wheel.
     */
    private void syncCitySelection(List<Region> regions) {
        int cityIndex = 0;
        if (regions != null && region != null) {
            for (Region region : regions) {
                if (region.getId() == this.region.mCityId) {
                    break;
                }
                cityIndex++;
            }
            cityWheel.setCurrentItemForce(cityIndex, false);
        } else {
            cityWheel.setCurrentItemForce(0, false);
        }

    }

    /**
     * Works like the other two sync methods but matches mDistrictId. It is also the only place
     * that clears the target region.
     */
    private void syncDistrictSelection(List<Region> regions) {
        int districtIndex = 0;
        if (regions != null && region != null) {
            for (Region region : regions) {
                if (region.getId() == this.region.mDistrictId) {
                    break;
                }
                districtIndex++;
            }
            districtWheel.setCurrentItemForce(districtIndex, false);
            // Once the district is selected the target ids are spent, so any later list from user
            // scrolling falls to the else branch and starts at row 0.
            region = null;
        } else {
            districtWheel.setCurrentItemForce(0, false);
        }
    }

    /**
     * Forms the cascade: a province change loads that province's cities and a city change loads
     * that city's districts, each using the region id at the new wheel index.
     */
    private final OnWheelChangedListener wheelListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (wheel.equals(provinceWheel)) {
                // getRegionIdAt returns 0 for an index outside the current list, so a city load
                // for parent id 0 is then queued.
                loadCities(provinceAdapter.getRegionIdAt(newValue));
            }
            if (wheel.equals(cityWheel)) {
                loadDistricts(cityAdapter.getRegionIdAt(newValue));
            }
        }
    };

    /**
     * When not null, holds the province, city and district ids that the sync methods select as
     * each list arrives; syncDistrictSelection sets it back to null.
     */
    private RegionUnion region = null;

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return super.getLastCustomNonConfigurationInstance();
    }

    /**
     * Relies on loadAddressFromIntent having run, because the title depends on editMode and the
     * adapter binds fields from address.
     */
    private void initViews() {
        context = this;

        Intent intent = getIntent();
        if (intent != null) {
            name = intent.getStringExtra("name");
        }

        // This title replaces the one set in loadAddressFromIntent, since initViews runs
        // afterwards.
        setTitle(context.getText(editMode ? R.string.edit_address : R.string.new_address));
        saveButton = (Button) findViewById(R.id.save_button);
        // A non-empty "name" extra changes only the save button label; the save path itself does
        // not read name.
        saveButton.setText(context.getText(TextUtils.isEmpty(name) ? R.string.save : R.string.save_and_use));
        saveButton.setOnClickListener(saveClickListener);
        loadingView = (LoadingView) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.edit_address_list);
        adapter = new AddressAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Row 3 is the area row, whose value comes from LocateAddressActivity under
                // request code 8. The keyboard is hidden before leaving, and the other rows just
                // move focus to their EditText.
                if (position == 3) {
                    hideKeyboard(view);
                    Intent localIntent = new Intent(EditAddressActivity.this, LocateAddressActivity.class);
                    startActivityForResult(localIntent, 8);
                } else {
                    EditText localEdit = ((EditText) view.findViewById(R.id.edit_name));
                    localEdit.requestFocus();
                }
            }

        });
    }

    /**
     * Hides the soft keyboard through the window token of the given view, only while the input
     * method is active.
     */
    private void hideKeyboard(View paramView) {
        InputMethodManager inputMethodManager = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(
                    paramView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Checks consignee, then mobile, then detail address, and stops at the first failure so that
     * only one toast is shown. The zipcode and region fields are not checked. The area flag is the
     * running pass or fail result.
     */
    private boolean validateInput() {
        boolean area = true;

        // The local name shadows the name field; here it is the consignee typed into row 0.
        String name = address.getConsignee();

        if (TextUtils.isEmpty(name)) {
            XToast.showCenterToast(R.string.add_address_error11, Gravity.CENTER, Toast.LENGTH_SHORT);
            area = false;
        } else if (!NetworkUtils.isValidName(name)) {
            XToast.showCenterToast(R.string.add_address_error12, Gravity.CENTER, Toast.LENGTH_SHORT);
            area = false;
        }
        // Each later block runs only while every earlier check has passed.
        if (area) {
            String phoneNum = address.getMobile();
            if (TextUtils.isEmpty(phoneNum)) {
                XToast.showCenterToast(R.string.add_address_error22, Gravity.CENTER, Toast.LENGTH_SHORT);
                area = false;
            } else if (!NetworkUtils.isValidMobile(phoneNum)) {
                XToast.showCenterToast(R.string.add_address_error3, Gravity.CENTER, Toast.LENGTH_SHORT);
                area = false;
            }
        }

        if (area) {
            String address = this.address.getAddress();
            if (TextUtils.isEmpty(address)) {
                XToast.showCenterToast(R.string.add_address_error51, Gravity.CENTER, Toast.LENGTH_SHORT);
                area = false;
            } else if (!NetworkUtils.isValidAddress(address)) {
                XToast.showCenterToast(R.string.add_address_error53, Gravity.CENTER, Toast.LENGTH_SHORT);
                area = false;
            }
        }

        return area;
    }

    /**
     * Only district requests still waiting in workHandler's queue are dropped here. A load already
     * handed to WorkQueue still posts its result to uiHandler. loadDistricts drops nothing.
     */
    private void loadCities(int parentRegionId) {
        workHandler.removeMessages(2);
        Message msg = workHandler.obtainMessage(1);
        msg.obj = parentRegionId;
        workHandler.sendMessage(msg);
    }

    /**
     * Sends code 2 with the city id boxed as an Integer, which RegionLoadHandler unboxes for the
     * district query.
     */
    private void loadDistricts(int parentRegionId) {
        Message msg = workHandler.obtainMessage(2);
        msg.obj = parentRegionId;
        workHandler.sendMessage(msg);
    }

    /**
     * Shown when a save starts; uiHandler hides it when a result code arrives.
     */
    private void showLoading() {
        loadingView.showLoading();
    }

    /**
     * Called from uiHandler for every code and once more from onDestroy.
     */
    public synchronized void hideLoading() {
        loadingView.hideLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The thread is started before the handler is built, because a HandlerThread's looper
        // exists only after start; getLooper waits for it.
        handlerThread = new HandlerThread("EditAddress");
        handlerThread.start();
        // workHandler must exist before the views are set up, since wheel changes call loadCities
        // and loadDistricts, which post to it.
        workHandler = new RegionLoadHandler(
                handlerThread.getLooper());

        // shippingArray is read before loadAddressFromIntent so that a new address can take its
        // first entry.
        setContentView(R.layout.edit_address_layout);
        shippingArray = getResources().getStringArray(R.array.shippingarray);
        // The URL is read under a different key than the one tested; only a non-empty
        // "uesr_coupon_link" causes "account_file" to be read.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("uesr_coupon_link"))) {
            loadUrl = getIntent().getStringExtra("account_file");
        }
        // This must run before initViews, which reads editMode and builds the adapter that binds
        // address.
        loadAddressFromIntent();
        initViews();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the permission dialog when the activity stops, so it is not left on screen.
        if (null != permissionDialog) {
            permissionDialog.dismiss();
        }
    }

    /**
     * An "address" parcelable in the intent switches the screen to edit mode on that object.
     * Without one, a fresh Address is made with the default shipping time.
     */
    private void loadAddressFromIntent() {
        Parcelable data = getIntent().getParcelableExtra("address");

        // The parcelable is cast straight to Address.
        if (data != null) {
            address = (Address) data;
            editMode = true;
            setTitle("编辑地址");
        }
        // The null check after the first branch covers the case where the intent has no address.
        if (address == null) {
            address = new Address();
            address.setShippingTime(shippingArray[0]);
        }
    }

    /**
     * Drops pending uiHandler messages so that no toast or finish runs after destroy, then clears
     * and quits the work thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null to removeCallbacksAndMessages removes every pending message and runnable,
        // whatever its code.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // workHandler is built together with handlerThread in onCreate, so the thread check also
        // covers the handler.
        if (handlerThread != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
            handlerThread.quit();
            handlerThread = null;
        }
        // Hides the loading view in case a save was still waiting when the activity was destroyed.
        hideLoading();
    }

    /**
     * Serves a fixed form of five rows: 0 consignee, 1 mobile, 2 zipcode, 3 area (read-only text),
     * 4 detail address. The row index alone decides both the binding and the text watcher's target
     * field.
     */
    private class AddressAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AddressAdapter(Context context) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * The row count is fixed and does not depend on the address data.
         */
        @Override
        public int getCount() {
            return 5;
        }

        /**
         * Items carry no data, so getItem and getItemId both return the position.
         */
        @Override
        public Object getItem(int position) {
            return position;

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AddressTextWatcher textWatcher = null;
            // A fresh row gets its views, focus listener and first watcher. A recycled row keeps
            // its views but swaps the watcher, because a watcher fixes its position when it is
            // built.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.edit_address_layout_item, null);
                holder.nameLabel = ((TextView) convertView
                        .findViewById(R.id.name));
                holder.valueEdit = ((EditText) convertView
                        .findViewById(R.id.edit_name));
                // Passes focus changes on to the view as a window focus change.
                holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        view.dispatchWindowFocusChanged(hasFocus);
                    }
                });
                holder.moreIcon = ((ImageView) convertView
                        .findViewById(R.id.more_info));
                holder.areaText = ((TextView) convertView
                        .findViewById(R.id.text_name));
                // The watcher is stored on the EditText's tag so that a later reuse of this row
                // can find and remove it.
                textWatcher = new AddressTextWatcher(position, holder.valueEdit);
                holder.valueEdit.addTextChangedListener(textWatcher);

                // Without this tag the recycled branch could not remove the old watcher, and one
                // EditText would write into two fields.
                holder.valueEdit.setTag(textWatcher);
                convertView.setTag(holder);
            } else {
                // Removing the old watcher first keeps exactly one watcher per EditText, bound to
                // the row now shown.
                holder = (ViewHolder) convertView.getTag();
                Object watcher = holder.valueEdit.getTag();
                if (null != watcher) {
                    holder.valueEdit
                            .removeTextChangedListener((AddressTextWatcher) watcher);
                }
                // The new watcher targets the current position, so text typed after reuse goes to
                // the right field.
                textWatcher = new AddressTextWatcher(position, holder.valueEdit);
                holder.valueEdit.addTextChangedListener(textWatcher);
                holder.valueEdit.setTag(textWatcher);
            }
            // Binding runs after the watcher is attached, so each setText fires onTextChanged and
            // writes the shown value back through the same length and trim rules.
            bindItemView(position, holder);

            return convertView;
        }

        /**
         * Routes one EditText's text into the address field chosen by its fixed row position.
         * Over-long input is cut back in place with a toast.
         */
        private class AddressTextWatcher implements TextWatcher {

            /**
             * Fixed at construction; getView builds a new watcher rather than changing this value.
             */
            private int position;
            private final EditText editText;

            private AddressTextWatcher(int position, EditText editText) {
                this.position = position;
                this.editText = editText;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Returns early while no address object exists, since every branch writes into it.
                if (address == null) {
                    return;
                }
                // Row 3 has no case because its EditText is hidden and the area value comes only
                // from the location result.
                switch (position) {
                    case 0:
                        String name = s.toString();
                        address.setConsignee(name);
                        break;
                    case 1:
                        String phone = s.toString();
                        // Input longer than 11 characters is cut to its first 11, for example
                        // "123456789012" becomes "12345678901". setText then fires this method
                        // again with 11 characters, which takes the else branch.
                        if (!TextUtils.isEmpty(phone) && phone.length() > 11) {
                            XToast.showCenterToast(R.string.add_address_error2, Gravity.CENTER, Toast.LENGTH_SHORT);
                            String phoneNum = phone.substring(0, 11);
                            editText.setText(phoneNum);
                            editText.setSelection(11);
                            address.setMobile(phoneNum);
                        } else {
                            address.setMobile(phone);
                        }
                        break;
                    case 2:
                        String zipcode = s.toString();
                        if (!TextUtils.isEmpty(zipcode)
                                && zipcode.length() > 6) {
                            XToast.showCenterToast(R.string.add_address_error4,
                                    Gravity.CENTER, Toast.LENGTH_SHORT);
                            zipcode = zipcode.substring(0, 6);
                            editText.setText(zipcode);
                            editText.setSelection(6);
                            address.setZipcode(zipcode);
                        } else {
                            address.setZipcode(zipcode);
                        }
                        break;
                    case 4:
                        // The local address string shadows the field, which is why the model is
                        // reached through EditAddressActivity.this.address below.
                        String address = s.toString();
                        if (!TextUtils.isEmpty(address)
                                && address.length() > 40) {
                            XToast.showCenterToast(R.string.add_address_error5,
                                    Gravity.CENTER, Toast.LENGTH_SHORT);
                            // Over 40 characters the text is trimmed and then cut. For example, 45
                            // characters with 3 leading spaces trim to 42 and are cut to 40.
                            address = address.trim();
                            // trimming may leave fewer than 40 characters
                            address = address.substring(0, Math.min(40, address.length()));
                            editText.setText(address);
                            editText.setSelection(address.length());
                            EditAddressActivity.this.address.setAddress(address);
                        } else {
                            // Shorter text is trimmed before it is stored, but the EditText keeps
                            // its untrimmed text.
                            address = address.trim();
                            EditAddressActivity.this.address.setAddress(address);
                        }
                        break;
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        }
    }

    private class ViewHolder {
        TextView nameLabel;
        EditText valueEdit;
        ImageView moreIcon;
        TextView areaText;
    }

    /**
     * Sets which widgets a row shows, then its label, value and input type. Row 0 shows the
     * contacts icon, row 3 shows the region name as plain text, and the others show only the
     * EditText.
     */
    private void bindItemView(int position, ViewHolder holder) {

        if (position == 0) {
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.areaText.setVisibility(View.GONE);
            // The shared icon view takes the contacts drawable on row 0; row 3 keeps whatever
            // drawable its layout gives it.
            holder.moreIcon.setImageDrawable(getResources().getDrawable(R.drawable.ns_contacts));
            holder.moreIcon.setVisibility(View.VISIBLE);
        } else if (position == 3) {
            holder.valueEdit.setVisibility(View.GONE);
            holder.areaText.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
        } else {
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.areaText.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.GONE);
        }
        // Empty model fields are shown as "" rather than passed as null to setText.
        switch (position) {
            case 0:
                holder.nameLabel.setText(context.getText(R.string.receive_name) + ":  ");
                holder.valueEdit.setText(TextUtils.isEmpty(address.getConsignee()) ? "" : address.getConsignee());
                holder.valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                // A new listener is set on every bind of row 0; tapping the icon checks contact
                // permission before picking a contact.
                holder.moreIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestContactPermission();
                    }
                });
                break;
            case 1:
                holder.nameLabel.setText(context.getText(R.string.phone_number) + ":     ");
                holder.valueEdit.setText(TextUtils.isEmpty(address.getMobile()) ? "" : address.getMobile());
                holder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case 2:
                holder.nameLabel.setText(context.getText(R.string.post_number) + ":     ");
                holder.valueEdit.setText(TextUtils.isEmpty(address.getZipcode()) ? "" : address.getZipcode());
                holder.valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                holder.valueEdit.setHint("非必填");
                break;
            case 3:
                holder.nameLabel.setText(context.getText(R.string.area_in) + ":     ");
                // The area row shows only the region name; the region id is set in
                // onActivityResult and is not shown.
                holder.areaText.setText(TextUtils.isEmpty(address.getRegionName()) ? "" : address.getRegionName());
                break;
            case 4:
                holder.nameLabel.setText(context.getText(R.string.spec_address) + ":     ");
                holder.valueEdit.setText(TextUtils.isEmpty(address.getAddress()) ? "" : address.getAddress());
                holder.valueEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
        }
    }

    /**
     * Opens the system contact picker under request code 0; onActivityResult reads the chosen
     * contact.
     */
    private void pickContact(){
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType("vnd.android.cursor.dir/contact");
        startActivityForResult(contactPickerIntent, 0);
    }

    /**
     * Both branches ignore resultCode and act only on whether data is null, then refresh the list
     * so that the rows rebind from address.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case 0:
                // No data, for example when the picker is cancelled, leaves the address unchanged
                // and skips the super call.
                if (data == null) {
                    return;
                }
                // If readContact returns null the first index throws and is caught, leaving the
                // address as it was. If the contact has no phone, the consignee is set and the
                // mobile is left unchanged.
                Uri contactUri = data.getData();
                try {
                    String[] contact = readContact(contactUri);
                    address.setConsignee(contact[0]);
                    // Dashes are removed from the number, for example "138-0000-1111" becomes
                    // "13800001111".
                    address.setMobile(contact[1].toLowerCase().replace("-", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                adapter.notifyDataSetChanged();

                break;
            case 8:
                // Unlike case 0, a missing result breaks out of the switch, so
                // super.onActivityResult still runs.
                if (data == null) {
                    break;
                }
                // The raw result string is stored first and stays as the region name if the JSON
                // below fails to parse.
                address.setRegionName(data.getStringExtra("auto_locate_result_date"));
                try {
                    // The result is read as an object whose "data" array's first element holds
                    // "address", "region_id" and an optional "detail_address".
                    JSONObject json = new JSONObject(data.getStringExtra("auto_locate_result_date")).getJSONArray("data").getJSONObject(
                            0);
                    address.setRegionName(json.getString("address"));
                    // region_id arrives as a string and is parsed to int; a non-numeric value
                    // throws and is caught after the region name has already been set.
                    address.setRegionId(Integer.parseInt(json.getString("region_id")));
                    // A missing detail_address clears the detail field, so old detail text is not
                    // kept with a new region.
                    if (json.has("detail_address")) {
                        address.setAddress(json.getString("detail_address"));
                    } else {
                        address.setAddress("");
                    }
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                break;
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * Returns {name, phone} for the picked contact, with phone null when the contact has no phone
     * row. It returns null when the contact URI yields no row, and closes both cursors.
     */
    private String[] readContact(Uri contactUri) {
        String phoneNum = null;
        String phoneName = null;
        String[] contact = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(contactUri, null, null, null, null);
        // The display name and _ID come from the contact row; the _ID then selects the phone rows
        // by CONTACT_ID.
        if (cursor != null && cursor.moveToFirst()) {
            contact = new String[2];
            phoneName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            contact[0] = phoneName;
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // When the contact has several phone rows, only the first one the cursor returns is
            // used.
            Cursor phoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] {id}, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                phoneNum = phoneCursor.getString(
                        phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                contact[1] = phoneNum;
            }
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
        // The outer cursor is closed whether or not it had a row.
        if (cursor != null) {
            cursor.close();
        }
        return contact;
    }

    /**
     * Filters the needed permissions down to those not yet granted. If none are left the picker
     * opens at once; otherwise a request goes out under code 18.
     */
    private void requestContactPermission() {
        // The list holds a single permission, READ_CONTACTS, added in the instance initializer.
        List<String> permissions = new ArrayList<String>() {
            private static final long serialVersionUID = 1L;
            {
                add(Manifest.permission.READ_CONTACTS);
            }
        };
        for (Iterator<String> iterator = permissions.iterator(); iterator.hasNext();) {
            String permission = iterator.next();
            // Granted permissions are removed through the iterator so that the loop can keep going
            // over the list.
            if (PermissionChecker.checkSelfPermission(EditAddressActivity.this, permission) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        String[] reqPermissions = new String[permissions.size()];
        permissions.toArray(reqPermissions);
        // An empty array means everything is already granted, so no request is sent.
        if (reqPermissions.length > 0) {
            ActivityCompat.requestPermissions(EditAddressActivity.this, reqPermissions, 18);
        } else {
            pickContact();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns early when permissions is null; other request codes fall through to the default
        // branch.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 18, set in requestContactPermission, is handled.
        if (permissions == null) {
            return;
        }
        switch (requestCode) {
            case 18:
                boolean isGrantedPermission = false;
                // The flag becomes true when any result is not granted. An empty grantResults
                // leaves it false, which opens the picker.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        isGrantedPermission = true;
                        break;
                    }
                }
                // When any permission was refused, a dialog offers to open the app's settings
                // page; otherwise the picker opens.
                if (isGrantedPermission) {
                    DialogBuilder.Builder builder = new DialogBuilder.Builder(EditAddressActivity.this).setMessage(R.string.open_contact_permissions)
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.to_setting, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    // The app details settings screen for this package, addressed
                                    // through a "package" URI.
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                    // The dialog is kept in permissionDialog so that onStop can dismiss it.
                    builder.setCancelable(true);
                    permissionDialog = builder.create();
                    permissionDialog.show();
                } else {
                    pickContact();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Exposes a list of regions to a wheel. A null list shows as zero items, and an index outside
     * the list gives id 0 or an empty name.
     */
    private class RegionWheelAdapter implements WheelAdapter {

        private List<Region> regions;

        public void setRegions(List<Region> regions) {
            this.regions = regions;
        }

        /**
         * Id 0 is what an index outside the list returns, and it is then passed on as the parent
         * id for the next load.
         */
        public int getRegionIdAt(int index) {
            return (regions != null && index >= 0 && index < regions.size()) ? regions
                    .get(index).getId() : 0;
        }

        @Override
        public int getItemsCount() {
            return (regions == null) ? 0 : regions.size();
        }

        /**
         * Names longer than 7 characters are cut to 7 and get "..." added, so a 9-character name
         * shows as 10 characters.
         */
        @Override
        public String getItem(int index) {
            String regionName = "";
            if (regions != null && index >= 0 && index < regions.size()) {
                regionName = regions.get(index).getRegionName();
                // Assumes each region in the list has a non-null name.
                if (regionName.length() > 7) {
                    regionName = regionName.substring(0, 7) + "...";
                }
            }
            return regionName;
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }

    }

    /**
     * Runs on handlerThread but only hands each load to WorkQueue. Results can therefore reach
     * uiHandler in a different order than the requests. what 0, 1 and 2 load provinces, cities and
     * districts and answer with ui codes 4, 5 and 6. A null list posts nothing. msg.obj is unboxed
     * from the Integer set in loadCities or loadDistricts.
     */
    private class RegionLoadHandler extends Handler {
        /**
         * Bound to handlerThread's looper in onCreate, so handleMessage runs on that thread.
         */
        public RegionLoadHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only reads the request code and id, then hands the database read to WorkQueue, so this
         * thread is free for the next request right away.
         */
        @Override
        public void handleMessage(Message msg) {
            Message message = uiHandler.obtainMessage();
            switch (msg.what) {
                case 0:
                    // 加载省
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            // The database read runs inside the WorkQueue task, not on
                            // handlerThread.
                            List<Region> regions = RegionDbHelper.getAllProvince();
                            // A fresh uiHandler message is obtained inside the task for each
                            // result.
                            if (regions != null) {
                                Message message = uiHandler.obtainMessage();
                                message.what = 4;
                                message.obj = regions;
                                uiHandler.sendMessage(message);
                            }
                        }
                    });
                    break;
                case 1:
                    // 加载市
                    final int provinceId = (int) msg.obj;
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> regions = RegionDbHelper
                                    .getCity(provinceId);
                            if (regions != null) {
                                Message message = uiHandler.obtainMessage();
                                message.what = 5;
                                message.obj = regions;
                                uiHandler.sendMessage(message);
                            }
                        }
                    });
                    break;
                case 2:
                    // 加载区
                    final int cityId = (int) msg.obj;
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> regions = RegionDbHelper
                                    .getDistrict(cityId);
                            if (regions != null) {
                                Message message = uiHandler.obtainMessage();
                                message.what = 6;
                                message.obj = regions;
                                uiHandler.sendMessage(message);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }
}
