/*
 * Shows a bottom dialog listing the signed-in user's saved addresses, or silently reports the
 * default address to the caller. Construction requests the list from BrowseService with the
 * account token. The callback forwards the list, or an empty list on error, to mHandler. mHandler
 * appends the list, then either shows the dialog or, if getDefaultAddress ran before the reply,
 * sends the default entry straight to the caller's handler. A row tap sends that address as JSON
 * under message code 13, while the complete button opens SelectOtherAddress for a region pick
 * instead.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.IAddressCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectUserAddress extends Dialog implements View.OnClickListener {
    /**
     * The single message code used for both the success and the error reply.
     */
    private static final int GET_ADDRESS_SUCCESS = 0;
    private static final int MESSAGE_SELECT_ADDRESS = 13;
    /**
     * Kept as an Activity so isDestroyed can be checked before each show.
     */
    private Activity mContext;
    private SelectUserAddressAdapter mAdapter;
    private TextView NoAddress;
    /**
     * Each reply is appended to this list, and nothing in this class clears it.
     */
    private List<Address> mAddressList = new ArrayList<Address>();
    private ListView mListView;
    private ImageView mBtnClose;
    private TextView mBtnComplete;
    private Handler mProductDetailActivityHandler;
    /**
     * Starts at -1. getDefaultAddress sets it to 1 to select silent mode, and getView overwrites
     * it with the index of any default row it binds.
     */
    private int mDefaultAddressPosition;

    public SelectUserAddress(Activity context, int theme, Handler handler) {
        super(context, theme);
        mContext = context;
        mProductDetailActivityHandler = handler;
        init(context);
    }

    public SelectUserAddress(Activity context, Handler handler) {
        super(context);
        mContext = context;
        mProductDetailActivityHandler = handler;
        init(context);
    }

    public SelectUserAddress(Activity context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener, Handler handler) {
        super(context, cancelable, cancelListener);
        mContext = context;
        mProductDetailActivityHandler = handler;
        init(context);
    }

    private void init(Activity context) {
        mDefaultAddressPosition = -1;
        View view = View.inflate(context, R.layout.select_user_address, null);
        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        mListView = (ListView)view.findViewById(R.id.select_address);
        NoAddress = (TextView)view.findViewById(R.id.no_address);
        mAdapter = new SelectUserAddressAdapter();
        mListView.setAdapter(mAdapter);
        // Sends the tapped row's JSON to the caller and closes the dialog.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = mProductDetailActivityHandler.obtainMessage(MESSAGE_SELECT_ADDRESS);
                msg.obj = getSelectData(position);
                mProductDetailActivityHandler.sendMessage(msg);
                dismiss();
            }
        });

        mBtnClose = (ImageView) view.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
        mBtnComplete = (TextView)view.findViewById(R.id.btn_complete);
        mBtnComplete.setOnClickListener(this);
        // The dialog does not wait to be shown by the caller; in interactive mode mHandler calls
        // show itself once the reply arrives.
        requestUserAddress();
    }

    /**
     * Fetches nothing itself. It only sets the mode flag to 1, so it takes effect only if called
     * before mHandler handles the reply.
     */
    public void getDefaultAddress() {
        mDefaultAddressPosition = 1;
    }

    private void requestUserAddress() {
        BrowseService.INSTANCE.getAddressList(mAddressCallback, Account.INSTANCE.getTokenId());
    }

    /**
     * Only the list and error callbacks are acted on. An error is handled as an empty list.
     */
    private final IAddressCallback mAddressCallback = new IAddressCallback() {
        @Override
        public void onSuccess(AddressOperationType type) {
        }

        @Override
        public void onError(AddressOperationType type, String errorDesc) {
            Message msg = mHandler.obtainMessage();
            msg.what = GET_ADDRESS_SUCCESS;
            msg.obj = new ArrayList<Address>();
            mHandler.sendMessage(msg);
        }

        @Override
        public void onAddressListCallback(List<Address> addressList) {
            Message msg = mHandler.obtainMessage();
            msg.what = GET_ADDRESS_SUCCESS;
            msg.obj = addressList;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onAddressInfoCallback(Address address) {
        }
    };

    private Handler mHandler = new Handler() {
        @SuppressWarnings({"unchecked"})
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ADDRESS_SUCCESS:
                    List<Address> temp = (List<Address>) msg.obj;
                    // A null list appends nothing, and the checks below still run against the
                    // existing contents.
                    if (temp != null) {
                        mAddressList.addAll(temp);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Interactive mode with entries; the isDestroyed guard avoids showing a window
                    // for an activity that has gone.
                    if(mDefaultAddressPosition != 1 && mAddressList.size() != 0) {
                        mListView.setVisibility(View.VISIBLE);
                        if(!mContext.isDestroyed()) {
                            show();
                        }
                    }
                    // Interactive mode with no entries: the dialog still opens, showing the
                    // no-address text instead of the list.
                    if(mDefaultAddressPosition != 1 && mAddressList.size() == 0) {
                        NoAddress.setVisibility(View.VISIBLE);
                        if(!mContext.isDestroyed()) {
                            show();
                        }
                    }
                    // Only entries added by this reply are scanned: with 2 earlier entries and a
                    // reply of 3, i runs from 2 to 4. Each default entry found sends its own
                    // message, so zero or several messages can go out.
                    if(mDefaultAddressPosition == 1 && mAddressList.size() != 0) {
                        for(int i = mAddressList.size() - temp.size(); i < mAddressList.size(); i++) {
                            if(mAddressList.get(i).getIsDefault() == 1) {
                                Message msg1 = mProductDetailActivityHandler.obtainMessage(MESSAGE_SELECT_ADDRESS);
                                msg1.obj = getSelectData(i);
                                mProductDetailActivityHandler.sendMessage(msg1);
                            }
                        }
                    }
                    // With no addresses, a result with empty address and region_id strings is
                    // still sent, so the caller always hears back in silent mode.
                    if(mDefaultAddressPosition == 1 && mAddressList.size() == 0) {
                        String jsonresult = "";
                        JSONObject object = new JSONObject();
                        try {
                            JSONArray jsonarray = new JSONArray();
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("address", "");
                            jsonObj.put("region_id", "");
                            jsonarray.put(jsonObj);
                            object.put("data", jsonarray);
                            jsonresult = object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message msg1 = mProductDetailActivityHandler.obtainMessage(MESSAGE_SELECT_ADDRESS);
                        msg1.obj = jsonresult;
                        mProductDetailActivityHandler.sendMessage(msg1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private class SelectUserAddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int mAddressSize = 0;
            if(mAddressList != null && mAddressList.size() != 0) {
                mAddressSize = mAddressList.size();
            }
            return mAddressSize;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.select_user_address_item, null);
                holder = new ViewHolder();
                holder.mPicture = (ImageView) convertView.findViewById(R.id.user_address_picture);
                holder.mAddress = (TextView) convertView.findViewById(R.id.user_address_title);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the same "region address" text that getSelectData sends for this row.
            holder.mAddress.setText(mAddressList.get(position).getRegionName() + " " + mAddressList.get(position).getAddress());
            if(mAddressList.get(position).getIsDefault() == 1) {
                // Binding a default row overwrites the mode flag with that row's index.
                mDefaultAddressPosition = position;
                holder.mAddress.setTextColor(Color.parseColor("#ddff4d4d"));
                holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.ns_select_address));
            }else {
                holder.mAddress.setTextColor(0xff000000);
                holder.mPicture.setBackground(mContext.getResources().getDrawable(R.drawable.ns_unselect_address));
            }
            return convertView;
        }

        private class ViewHolder {
            private TextView mAddress;
            private ImageView mPicture;
        }
    }

    /**
     * Builds {"data":[{"address":"<region> <address>","region_id":<regionId>}]} for the row. For
     * region "X" and address "Y", the address field is "X Y". A JSONException yields an empty
     * string.
     */
    public String getSelectData(int position) {
        String jsonresult = "";
        StringBuilder data = new StringBuilder();
        data.append(mAddressList.get(position).getRegionName());
        data.append(" ");
        data.append(mAddressList.get(position).getAddress());
        JSONObject object = new JSONObject();
        try {
            JSONArray jsonarray = new JSONArray();
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("address", data.toString());
            jsonObj.put("region_id", mAddressList.get(position).getRegionId());
            jsonarray.put(jsonObj);
            object.put("data", jsonarray);
            jsonresult = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonresult;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_complete:
                SelectOtherAddress mAddress;
                // The region picker gets the same caller handler, so its result arrives under the
                // same message code. This dialog closes whether or not the picker could be shown.
                mAddress = new SelectOtherAddress(mContext, R.style.BeanDialogTheme, mProductDetailActivityHandler);
                if(!mContext.isDestroyed()) {
                    mAddress.show();
                }
                dismiss();
                break;
        }
    }

    /**
     * Drops replies still queued on mHandler, so a late address list cannot show the dialog after
     * the owner has finished with it.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
