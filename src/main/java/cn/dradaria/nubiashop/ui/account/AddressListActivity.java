/*
 * Shows the signed-in account's shipping addresses and lets the user add, edit, delete or make one
 * the default. Each request goes out with the account token, and every result comes back through
 * addressCallback, which packs it into a Handler message: 0 list loaded, 1 deleted, 2 default set,
 * 3/4/5 the matching failures. The address list and adapter are therefore only changed inside
 * handleMessage, and a successful delete or default change starts a fresh load. When the intent
 * carries "choose_address", tapping a row copies that address into the SaleService order
 * parameters and finishes with result 1.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.SaleService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IAddressCallback;
import cn.dradaria.nubiashop.model.OrderDataManager;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressListActivity extends BaseFragmentActivity {
    private Context context;
    /**
     * Backing list for the adapter; it is cleared and refilled in place, so the adapter keeps
     * pointing at the same list object.
     */
    private List<Address> addresses = new ArrayList<Address>();
    private AddressAdapter adapter;
    private LoadingView loadingView;
    /**
     * Row whose delete request is in flight, or -1 for none; set by the delete dialog, consumed by
     * message 1 and reset by message 4.
     */
    private int deletePosition = -1;
    /**
     * When true, rows are tappable to pick an address, and the default radio is hidden if a data
     * manager was found.
     */
    private boolean chooseMode = false;
    /**
     * Only assigned in choose mode and null otherwise, which the item click and getView both
     * check.
     */
    private OrderDataManager dataManager;

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return super.getLastCustomNonConfigurationInstance();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before verifySignature, which uses it to decide whether to register the row
        // click listener and fetch the data manager.
        chooseMode = getIntent().getBooleanExtra("choose_address", false);
        setContentView(R.layout.address_list_layout);
        // Must run after setContentView because it looks views up by id, and before
        // loadAddressList because showLoading needs loadingView.
        verifySignature();
        setTitle(getText(R.string.accept_address));
        loadAddressList();
    }

    private void loadAddressList() {
        // The result never arrives here directly: the callback queues a message, so hideLoading in
        // handleMessage always runs after the showLoading below.
        BrowseService.INSTANCE.getAddressList(addressCallback, Account.INSTANCE.getTokenId());
        showLoading();
    }

    /**
     * Wires the views and the adapter; only in choose mode does it add row selection and fetch the
     * order data manager.
     */
    private void verifySignature() {
        context = this;
        ListView listView = (ListView) findViewById(R.id.address_list);
        Button newAddress = (Button) findViewById(R.id.new_address);
        newAddress.setOnClickListener(newAddressClickListener);
        adapter = new AddressAdapter(context);
        listView.setAdapter(adapter);
        loadingView = (LoadingView) findViewById(R.id.loading);
        if (chooseMode) {
            listView.setOnItemClickListener(onItemClickListener);
            dataManager = SaleService.INSTANCE.getDataManager();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only for result code 16; request codes 0 (edit) and 1 (new) are treated alike.
        if (resultCode == 16) {
            loadAddressList();
        }
    }

    private final View.OnClickListener newAddressClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(AddressListActivity.this, EditAddressActivity.class);
            // Opens the editor with no address extra, under request code 1.
            startActivityForResult(intent, 1);
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Without a manager or params the copy is skipped, but the activity still finishes
            // with result 1. The detail is the region name joined directly to the street address,
            // with no separator.
            if (dataManager != null && null != dataManager.getParam()) {
                dataManager.getParam().setAddressPhone(addresses.get(position).getMobile());
                dataManager.getParam().setAddressName(addresses.get(position).getConsignee());
                dataManager.getParam().setAddressDetail(
                        addresses.get(position).getRegionName() + addresses.get(position).getAddress());
                dataManager.getParam().setShippingAddress(addresses.get(position).getID());
            }
            setResult(1);
            finish();

        }
    };

    private void showLoading() {
        loadingView.showLoading();
    }

    private synchronized void hideLoading() {
        loadingView.hideLoading();
    }

    /**
     * Dropping queued messages means no pending result is handled after destroy.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        hideLoading();
    }

    private final IAddressCallback addressCallback = new IAddressCallback() {

        @Override
        public void onSuccess(final AddressOperationType type) {
            if (type == AddressOperationType.DELETE_ADDRESS) {
                handler.sendEmptyMessage(1);
            } else if (type == AddressOperationType.SET_DEFAULT) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onError(final AddressOperationType type, final String errorMessage) {
            // Each of the three operations maps to its own failure code, with the error text as
            // obj, although handleMessage shows fixed strings and never reads it.
            final Message msg = handler.obtainMessage();
            if (type == AddressOperationType.GET_ADDRESS_LIST) {
                msg.what = 3;
            } else if (type == AddressOperationType.DELETE_ADDRESS) {
                msg.what = 4;
            } else if (type == AddressOperationType.SET_DEFAULT) {
                msg.what = 5;
            }
            msg.obj = errorMessage;
            handler.sendMessage(msg);
        }

        @Override
        public void onAddressListCallback(final List<Address> addressList) {
            // The list may be null or empty; case 0 handles both.
            final Message msg = handler.obtainMessage();
            msg.what = 0;
            msg.obj = addressList;
            handler.sendMessage(msg);
        }

        @Override
        public void onAddressInfoCallback(Address addressInfo) {
            // do nothing
        }
    };

    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Every message, success or failure, ends the loading state first.
            hideLoading();
            switch (msg.what) {
            case 0: // address list loaded
                List<Address> addressList = (List<Address>) msg.obj;
                // For a null or empty result the "no address" state is shown and the old rows and
                // the adapter are left untouched.
                if (addressList == null || addressList.size() < 1) {
                    loadingView.showErrorWithIcon(R.string.no_address);
                    loadingView.setFailedImage(R.drawable.ns_no_coupon);
                    break;
                }
                addresses.clear();
                if (null != addressList) {
                    addresses.addAll(addressList);
                }
                // Moves the default address to the top; the other rows keep their server order
                // because the sort is stable.
                Collections.sort(addresses, new AddressComparator());
                adapter.notifyDataSetChanged();
                break;
            case 3: // loading the list failed
                adapter.notifyDataSetInvalidated();
                XToast.showToast(R.string.get_address_fail, android.widget.Toast.LENGTH_SHORT);
                break;
            case 1: // address deleted
                // Removing the row locally first updates the list at once, before the reload below
                // replaces it with the server's copy.
                if (deletePosition >= 0) {
                    addresses.remove(deletePosition);
                    deletePosition = -1;
                }
                adapter.notifyDataSetChanged();
                loadAddressList();
                XToast.showToast(R.string.del_address_suc, android.widget.Toast.LENGTH_SHORT);
                break;
            case 4: // deleting failed
                XToast.showToast(R.string.get_address_fail, android.widget.Toast.LENGTH_SHORT);
                // Cleared so a later delete success cannot remove this stale row.
                deletePosition = -1;
                break;
            case 2: // default address set
                // Reloads to pick up the new default flags, which the sort then moves to the top.
                loadAddressList();
                XToast.showToast(R.string.set_default_address_suc, android.widget.Toast.LENGTH_SHORT);
                break;
            case 5: // setting the default address failed
                // Invalidating rebinds every row from its unchanged isDefault value, so the radio
                // the user just checked is unchecked again.
                adapter.notifyDataSetInvalidated();
                XToast.showToast(R.string.set_default_address_fail, android.widget.Toast.LENGTH_SHORT);
                break;
            default:
                break;

            }
        }
    };

    private class AddressAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public AddressAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is re-sorted or a row is
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            AddressItemHolder addressHolder;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                addressHolder = new AddressItemHolder();
                view = inflater.inflate(R.layout.address_list_item, null);
                addressHolder.editButton = (TextView) view.findViewById(R.id.edit);
                addressHolder.deleteButton = (TextView) view.findViewById(R.id.delete);
                addressHolder.nameView = (TextView) view.findViewById(R.id.name);
                addressHolder.phoneView = (TextView) view.findViewById(R.id.phone);
                addressHolder.addressView = (TextView) view.findViewById(R.id.address);
                addressHolder.selectRadio = (RadioButton) view.findViewById(R.id.select);
                addressHolder.addressImage = (ImageView) view.findViewById(R.id.address_img);
                view.setTag(addressHolder);
            } else {
                view = convertView;
                addressHolder = (AddressItemHolder) convertView.getTag();
            }

            // In choose mode the radio is hidden so that tapping the row is the only action
            // offered.
            if (chooseMode && dataManager != null) {
                addressHolder.selectRadio.setVisibility(View.GONE);
            } else {
                addressHolder.selectRadio.setVisibility(View.VISIBLE);
            }
            bindItemView(position, addresses.get(position), addressHolder);
            return view;
        }
    }

    private class AddressItemHolder {
        RadioButton selectRadio;
        TextView nameView;
        TextView phoneView;
        TextView addressView;
        TextView editButton;
        TextView deleteButton;
        ImageView addressImage;
    }

    private void bindItemView(int position, Address address, AddressItemHolder addressHolder) {
        if (address != null) {
            // An address counts as default only when its flag is exactly 1.
            boolean isDefault = (address.getIsDefault() == 1);
            addressHolder.selectRadio.setText("   "
                    + (isDefault ? context.getText(R.string.string_default) : context.getText(R.string.set_default)));
            // The position tags let the shared listeners find the address; they are refreshed on
            // every bind because rows are recycled.
            addressHolder.selectRadio.setTag(position);
            // The default row's radio is disabled, so it cannot be unchecked or send another
            // request.
            if (isDefault) {
                addressHolder.selectRadio.setChecked(true);
                addressHolder.selectRadio.setClickable(false);
                addressHolder.selectRadio.setEnabled(false);
            } else {
                addressHolder.selectRadio.setChecked(false);
                addressHolder.selectRadio.setClickable(true);
                addressHolder.selectRadio.setEnabled(true);
            }
            // The listener is attached after setChecked, so a recycled row still carries it during
            // setChecked; the guard in onCheckedChanged stops that from sending a request.
            addressHolder.selectRadio.setOnCheckedChangeListener(defaultCheckedListener);
            addressHolder.nameView.setText(address.getConsignee());
            addressHolder.phoneView.setText(address.getMobile());
            addressHolder.addressView.setText(address.getRegionName() + address.getAddress());
            addressHolder.editButton.setTag(position);
            addressHolder.deleteButton.setTag(position);
            addressHolder.editButton.setOnClickListener(itemButtonClickListener);
            addressHolder.deleteButton.setOnClickListener(itemButtonClickListener);
            styleItemView(addressHolder, isDefault);
        }
    }

    /**
     * The two branches differ only in the radio drawable and the address image resource; the image
     * is hidden in both.
     */
    private void styleItemView(AddressItemHolder addressHolder, boolean isDefault) {
        if (isDefault) {
            addressHolder.selectRadio.setButtonDrawable(getResources().getDrawable(R.drawable.ns_address_select));
            addressHolder.selectRadio.setTextColor(ResourceUtils.getColor(context, R.color.default_text_color));
            addressHolder.nameView.setTextColor(ResourceUtils.getColor(context, R.color.default_text_color));
            addressHolder.phoneView.setTextColor(ResourceUtils.getColor(context, R.color.default_text_color));
            addressHolder.addressView.setTextColor(ResourceUtils.getColor(context, R.color.precent_54_black));
            addressHolder.addressImage.setImageResource(R.drawable.icon_address_on);
            addressHolder.addressImage.setVisibility(View.GONE);
        } else {
            addressHolder.selectRadio.setButtonDrawable(getResources().getDrawable(R.drawable.ns_address_normal));
            addressHolder.selectRadio.setTextColor(ResourceUtils.getColor(context, R.color.default_text_color));
            addressHolder.nameView.setTextColor(ResourceUtils.getColor(context, R.color.default_text_color));
            addressHolder.phoneView.setTextColor(ResourceUtils.getColor(context, R.color.default_text_color));
            addressHolder.addressView.setTextColor(ResourceUtils.getColor(context, R.color.precent_54_black));
            addressHolder.addressImage.setImageResource(R.drawable.icon_address_off);
            addressHolder.addressImage.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener itemButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            int position;
            switch (v.getId()) {
            case R.id.edit:
                // The tag holds the position set during the last bind, so it matches the row's
                // place in the list.
                position = (Integer) v.getTag();
                intent = new Intent();
                intent.setClass(AddressListActivity.this, EditAddressActivity.class);
                // Passes the address as a Parcelable extra under request code 0, so the editor can
                // fill in its fields.
                intent.putExtra("address", (Parcelable) addresses.get(position));
                startActivityForResult(intent, 0);
                break;
            case R.id.delete:
                position = (Integer) v.getTag();
                showDeleteDialog(position);
                break;
            }
        }
    };

    private void showDeleteDialog(final int position) {
        DialogPlus dialog = DialogPlus.newDialog(this).setContentHolder(new ViewHolder(new TextView(this)))
                .setHeader(R.layout.header)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                        // The position is recorded after the request is sent, but the result is
                        // handled later via the handler, so message 1 always sees it.
                        case R.id.footer_confirm_button:
                            dialog.dismiss();
                            showLoading();
                            addresses.get(position).deleteAddress(addressCallback, Account.INSTANCE.getTokenId());
                            deletePosition = position;
                            break;
                        case R.id.footer_close_button:
                            dialog.dismiss();
                            break;
                        }
                    }
                }).setFooter(R.layout.footer).create();
        dialog.show();
    }

    private final CompoundButton.OnCheckedChangeListener defaultCheckedListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecks are ignored; only checking a radio starts a request.
            if (isChecked) {
                int position = (Integer) buttonView.getTag();
                Address address = addresses.get(position);
                // Skips addresses that are already default, so rebinding a default row through a
                // recycled view sends nothing.
                if (null != address && address.getIsDefault() != 1) {
                    showLoading();
                    address.setMyDefaultAddress(addressCallback, Account.INSTANCE.getTokenId());
                }
            }
        }
    };

    /**
     * Sorts by the default flag, highest first. For example, with A flagged 1 and B flagged 0, the
     * result is 0 − 1 = −1, so A comes before B.
     */
    public class AddressComparator implements Comparator {

        public int compareByDefault(Address addressA, Address addressB) {
            return addressB.getIsDefault() - addressA.getIsDefault();
        }

        @Override
        @SuppressWarnings("unchecked")
        public int compare(Object a, Object b) {
            return compareByDefault((Address) a, (Address) b);
        }
    }
}
