/*
 * Runs a bottom-anchored dialog in which the user picks a province, then a city, then a district,
 * and sends the chosen region back to a handler supplied by the caller. Each level's request is
 * posted to a dedicated HandlerThread, whose AsyncHandler passes the database lookup to WorkQueue.
 * The result returns through mHandler, which stores the list in mAdressData and sets
 * Identification to 1, 2 or 3, so the adapter's row listener knows which level a tapped row
 * belongs to. A tapped row fills its header text and requests the next level. SelectComplete
 * enables the complete button, which sends a JSON string under message code 13 and dismisses the
 * dialog.
 */
package cn.dradaria.nubiashop.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.Region;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectOtherAddress extends Dialog implements View.OnClickListener {
    /**
     * Request codes are consumed by AsyncHandler on the query thread, and the *_COMPLETE codes
     * below are consumed by mHandler.
     */
    private static final int MESSAGE_QUERY_PROVINCE = 0;
    private static final int MESSAGE_QUERY_CITY = 1;
    private static final int MESSAGE_QUERY_DISTRICT = 2;
    private static final int MESSAGE_QUERY_PROVINCE_COMPLETE = 4;
    private static final int MESSAGE_QUERY_CITY_COMPLETE = 5;
    private static final int MESSAGE_QUERY_DISTRICT_COMPLETE = 6;
    /**
     * SelectUserAddress posts results to the same caller handler under this same value, so the
     * caller receives both dialogs' results alike.
     */
    private static final int MESSAGE_SELECT_ADDRESS = 13;
    /**
     * The height is in dp, and init converts it to pixels with the display density: at density 2.0
     * it becomes ceil(300 * 2.0) = 600 px.
     */
    private static final int DIALOG_HEIGHT = 300;

    /**
     * Level of the list currently shown: 0 after a header reset, 1 provinces, 2 cities, 3
     * districts. Only mHandler sets it to 1 to 3, when a result arrives, and the row listener
     * reads it.
     */
    private int Identification = 0;
    /**
     * Holds the id of the tapped province, not a city; the city header click re-queries cities
     * with it.
     */
    private int CityId = 0;

    private Context mContext;
    private HandlerThread mQueryThread;
    private AsyncHandler mAsyncHandler;
    private Handler mProductDetailActivityHandler;
    private SelectOtherAddressAdapter mAdapter;
    private List<Region> mAdressData;
    private ListView mListView;
    private TextView mProvince;
    private TextView mCity;
    private TextView mArea;
    private ImageView mBtnClose;
    private TextView mBtnComplete;
    /**
     * Only the complete button sets this; getSelectData returns an empty string until it is true.
     */
    private boolean mComplete;
    /**
     * Id of the most recently tapped region at any level; it is sent as region_id in the result.
     */
    private int Id;


    /**
     * Each constructor stores the result handler and then runs init, which starts the query thread
     * and the province lookup at once.
     */
    public SelectOtherAddress(Context context, int theme, Handler handler) {
        super(context, theme);
        mContext = context;
        mProductDetailActivityHandler = handler;
        init(context);
    }

    public SelectOtherAddress(Context context, Handler handler) {
        super(context);
        mContext = context;
        mProductDetailActivityHandler = handler;
        init(context);
    }

    public SelectOtherAddress(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener, Handler handler) {
        super(context, cancelable, cancelListener);
        mContext = context;
        mProductDetailActivityHandler = handler;
        init(context);
    }

    private void init(Context context) {
        mComplete = false;
        View view = View.inflate(context, R.layout.select_other_address, null);
        setContentView(view);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Converts DIALOG_HEIGHT from dp to whole pixels, rounding up.
        params.height = (int) Math.ceil(DIALOG_HEIGHT * context.getResources().getDisplayMetrics().density);
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);

        // The thread started here is stopped only by onDestroy; getLooper waits until the thread's
        // looper exists, so AsyncHandler is never built without one.
        mQueryThread = new HandlerThread("EditAddress");
        mQueryThread.start();
        mAsyncHandler = new AsyncHandler(mQueryThread.getLooper());

        mProvince = (TextView) view.findViewById(R.id.province);
        mProvince.setOnClickListener(this);
        mCity = (TextView) view.findViewById(R.id.city);
        mCity.setOnClickListener(this);
        mArea = (TextView) view.findViewById(R.id.area);
        mBtnClose = (ImageView) view.findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(this);
        mBtnComplete = (TextView)view.findViewById(R.id.btn_complete);
        // Grey disabled look; SelectComplete switches it to the red enabled colour.
        mBtnComplete.setBackgroundColor(Color.parseColor("#42000000"));
        mBtnComplete.setEnabled(false);
        mBtnComplete.setOnClickListener(this);

        mListView = (ListView)view.findViewById(R.id.select_address);
        mAdapter = new SelectOtherAddressAdapter();
        mListView.setAdapter(mAdapter);
        // The province list is requested during construction, before the dialog is shown.
        queryProvince();
    }

    /**
     * Dropping queued city and district requests keeps a stale request still waiting on the query
     * thread from being handed to WorkQueue after this one.
     */
    private void queryProvince() {
        mAsyncHandler.removeMessages(MESSAGE_QUERY_CITY);
        mAsyncHandler.removeMessages(MESSAGE_QUERY_DISTRICT);
        mProvince.setText("请选择");
        mProvince.setTextColor(0xffff0000);
        mAsyncHandler.sendEmptyMessage(MESSAGE_QUERY_PROVINCE);
    }

    /**
     * ProvinceId travels boxed in msg.obj; AsyncHandler unboxes it with an int cast.
     */
    private void queryCity(int ProvinceId) {
        mCity.setText("请选择");
        mCity.setTextColor(0xffff0000);
        mAsyncHandler.removeMessages(MESSAGE_QUERY_DISTRICT);
        Message msg = mAsyncHandler.obtainMessage(MESSAGE_QUERY_CITY);
        msg.obj = ProvinceId;
        mAsyncHandler.sendMessage(msg);
    }

    private void queryDistrict(int CityId) {
        Message msg = mAsyncHandler.obtainMessage(MESSAGE_QUERY_DISTRICT);
        msg.obj = CityId;
        mAsyncHandler.sendMessage(msg);
    }

    /**
     * Runs on the query thread, and each case only hands a lookup to WorkQueue, so the database
     * call happens there. A null result from RegionDbHelper posts nothing, leaving the previous
     * list and Identification in place.
     */
    private class AsyncHandler extends Handler {
        public AsyncHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            mHandler.obtainMessage();
            switch (msg.what) {

                case MESSAGE_QUERY_PROVINCE:
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> data = RegionDbHelper.getAllProvince();
                            if (data != null) {
                                Message msgMain = mHandler.obtainMessage();
                                msgMain.what = MESSAGE_QUERY_PROVINCE_COMPLETE;
                                msgMain.obj = data;
                                mHandler.sendMessage(msgMain);
                            }
                        }
                    });
                    break;
                case MESSAGE_QUERY_CITY:
                    // A final copy is needed so the Runnable can capture the id after this message
                    // is recycled.
                    final int ProvinceId = (int) msg.obj;
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> data = RegionDbHelper.getCity(ProvinceId);
                            if (data != null) {
                                Message msgMain = mHandler.obtainMessage();
                                msgMain.what = MESSAGE_QUERY_CITY_COMPLETE;
                                msgMain.obj = data;
                                mHandler.sendMessage(msgMain);
                            }
                        }
                    });
                    break;
                case MESSAGE_QUERY_DISTRICT:
                    final int cityId = (int) msg.obj;
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            List<Region> data = RegionDbHelper.getDistrict(cityId);
                            if (data != null) {
                                Message msgMain = mHandler.obtainMessage();
                                msgMain.what = MESSAGE_QUERY_DISTRICT_COMPLETE;
                                msgMain.obj = data;
                                mHandler.sendMessage(msgMain);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that constructs the dialog; the list and views are updated
     * there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_QUERY_PROVINCE_COMPLETE:
                    // The level changes together with the data, so a row tap is read at the level
                    // of the list it was drawn from.
                    Identification = 1;
                    mAdressData = (List<Region>) msg.obj;
                    mAdapter.notifyDataSetChanged();
                    break;
                case MESSAGE_QUERY_CITY_COMPLETE:
                    Identification = 2;
                    mAdressData = (List<Region>) msg.obj;
                    mAdapter.notifyDataSetChanged();

                    break;
                case MESSAGE_QUERY_DISTRICT_COMPLETE:
                    Identification = 3;
                    mAdressData = (List<Region>) msg.obj;
                    // An empty district list leaves the area header untouched. getCount then finds
                    // no rows and calls SelectComplete, so a city without districts can still be
                    // completed.
                    if(mAdressData != null && mAdressData.size() != 0) {
                        mArea.setText("请选择");
                        mArea.setTextColor(0xffff0000);
                    }
                    mAdapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }
    };

    private class SelectOtherAddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            int mAddressSize = 0;
            if(mAdressData != null && mAdressData.size() != 0) {
                mAddressSize = mAdressData.size();
            }else {
                SelectComplete();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = View.inflate(mContext, R.layout.select_other_address_item, null);
                holder = new ViewHolder();
                holder.mAddress = (TextView) convertView.findViewById(R.id.detail_select_item);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.mAddress.setText(mAdressData.get(position).getRegionName());
            // A new listener is set on every bind so it captures this row's position, because
            // recycled views would otherwise keep an old one.
            holder.mAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tracing a tap on the province with id 11: the header shows its name, a city
                    // query for 11 is posted, and Id and CityId both become 11. Identification
                    // stays 1 until the city list arrives.
                    if(Identification == 1) {
                        mProvince.setText(mAdressData.get(position).getRegionName());
                        mProvince.setTextColor(0xff000000);
                        queryCity(mAdressData.get(position).getId());
                        Id = mAdressData.get(position).getId();
                        CityId = mAdressData.get(position).getId();
                    }
                    if(Identification == 2) {
                        mCity.setText(mAdressData.get(position).getRegionName());
                        mCity.setTextColor(0xff000000);
                        queryDistrict(mAdressData.get(position).getId());
                        Id = mAdressData.get(position).getId();
                    }
                    // No further query is made at this level; the district id becomes the final Id
                    // and the button state is rechecked.
                    if(Identification == 3) {
                        mArea.setText(mAdressData.get(position).getRegionName());
                        mArea.setTextColor(0xff000000);
                        Id = mAdressData.get(position).getId();
                        SelectComplete();
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private TextView mAddress;
        }
    }

    /**
     * Only the city header is tested, and the red placeholder written by queryCity also counts as
     * non-empty text.
     */
    private void SelectComplete() {
        if(!TextUtils.isEmpty(mCity.getText())) {
            mBtnComplete.setBackgroundColor(Color.parseColor("#ddff4d4d"));
            mBtnComplete.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.province:
                // Returning to the province level clears the lower headers and disables the
                // button. Identification 0 makes row taps do nothing until the new list arrives.
                queryProvince();
                mCity.setText("");
                mArea.setText("");
                mBtnComplete.setBackgroundColor(Color.parseColor("#42000000"));
                mBtnComplete.setEnabled(false);
                Identification = 0;
                break;
            case R.id.city:
                // queryCity writes the placeholder into mCity, but the next line clears it, so the
                // city header stays blank while the cities reload.
                queryCity(CityId);
                mCity.setText("");
                mArea.setText("");
                mBtnComplete.setBackgroundColor(Color.parseColor("#42000000"));
                mBtnComplete.setEnabled(false);
                Identification = 0;
                break;
            case R.id.btn_close:
                dismiss();
                break;
            case R.id.btn_complete:
                // This flag must be set before getSelectData runs, otherwise getSelectData returns
                // an empty string.
                mComplete = true;
                Message msg = mProductDetailActivityHandler.obtainMessage(MESSAGE_SELECT_ADDRESS);
                msg.obj = getSelectData();
                mProductDetailActivityHandler.sendMessage(msg);
                dismiss();
                break;
        }
    }

    /**
     * Joins the three header texts with single spaces into
     * {"data":[{"address":...,"region_id":Id}]}. For example, province "A", city "B" and an empty
     * area give the address "A B " with a trailing space. A JSONException leaves the result as an
     * empty string.
     */
    public String getSelectData() {
        String jsonresult = "";
        if(mComplete) {
            StringBuilder data = new StringBuilder();
            data.append(mProvince.getText());
            data.append(" ");
            data.append(mCity.getText());
            data.append(" ");
            data.append(mArea.getText());
            JSONObject object = new JSONObject();
            try {
                JSONArray jsonarray = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("address", data.toString());
                jsonObj.put("region_id", Id);
                jsonarray.put(jsonObj);
                object.put("data", jsonarray);
                jsonresult = object.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonresult;
    }

    /**
     * Nothing in this class calls this method. It drops pending main-thread results and queued
     * queries, then quits the query thread.
     */
    public void onDestroy() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mQueryThread != null) {
            mAsyncHandler.removeCallbacksAndMessages(null);
            mAsyncHandler = null;
            mQueryThread.quit();
            mQueryThread = null;
        }
    }
}
