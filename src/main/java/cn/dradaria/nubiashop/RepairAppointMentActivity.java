/*
 * Collects a repair appointment: the user picks a phone series and a service center from dialogs
 * fed by ApiClient requests, then types a name, phone number and IMEI. Network callbacks never
 * touch views; they post codes to ResponseHandler: 1 and 2 for series failure and list, 3 and 5
 * for province list and failure, 4 and 6 for center list and failure. Tapping the center row
 * fetches provinces, picking a province fetches that province's centers, and picking a center
 * completes the choice. The picks and the typed fields all go into repairOrder, which the
 * next-step button validates and hands to RepairDescriptionActivity.
 */
package cn.dradaria.nubiashop;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.net.ApiClient;
import cn.dradaria.nubiashop.net.ResultCallback;
import cn.dradaria.nubiashop.util.ApiError;
import cn.dradaria.nubiashop.util.CommonUtils;
import cn.dradaria.nubiashop.model.Province;
import cn.dradaria.nubiashop.model.RepairAppointment;
import cn.dradaria.nubiashop.model.RepairType;
import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.view.XToast;

import java.util.List;

public class RepairAppointMentActivity extends BaseFragmentActivity implements
	View.OnClickListener {

    /**
     * Built empty in onCreate and filled piecewise: dialog picks set the type and center fields,
     * and the next-step button sets IMEI, phone and name just before sending it on.
     */
    RepairAppointment repairOrder;

    private RelativeLayout centerLayout, typeLayout;
    private Button nextButton;
    private EditText nameEdit, numberEdit, imeiEdit;
    TextView centerText;

    TextView typeText, centerAddressText;

    /**
     * Created in onCreate with the no-argument Handler constructor, so it is bound to the main
     * thread's looper and handleMessage can update views whatever thread the callbacks run on.
     */
    Handler resultHandler;

    /**
     * Each list holds the last successful response of its kind and is replaced by the next one.
     */
    private List<Province> provinces;
    private List<ServiceCenter> centers;
    private List<RepairType> repairTypes;

    RelativeLayout centerAddressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

	super.onCreate(savedInstanceState);
	setContentView(R.layout.repair_appointment);
	setTitle(R.string.pre_repair);

	nextButton = (Button) findViewById(R.id.next_step_btn);
	nextButton.setOnClickListener(this);

	typeLayout = (RelativeLayout) findViewById(R.id.mobile_type);
	typeLayout.setOnClickListener(this);
	centerLayout = (RelativeLayout) findViewById(R.id.re_center);
	centerLayout.setOnClickListener(this);
	centerAddressLayout = (RelativeLayout) findViewById(R.id.re_center_address);

	centerAddressText = (TextView) findViewById(R.id.center_address);

	nameEdit = (EditText) findViewById(R.id.edt_name);
	numberEdit = (EditText) findViewById(R.id.edt_num);
	imeiEdit = (EditText) findViewById(R.id.edt_imei);
	typeText = (TextView) findViewById(R.id.txt_type2);
	centerText = (TextView) findViewById(R.id.txt_center);
	resultHandler = new ResponseHandler();

	repairOrder = new RepairAppointment();
    }

    @Override
    public void onClick(View view) {
	switch (view.getId()) {
	case R.id.next_step_btn:
	    String imei = imeiEdit.getText().toString();
	    String number = numberEdit.getText().toString();
	    String name = nameEdit.getText().toString();
	    String type = typeText.getText().toString();
	    String center = centerText.getText().toString();

	    // Checks run in a fixed order: type, center, name, phone, IMEI. The first failure shows
	    // its toast and stops, so only one error appears per tap.
	    boolean inputRight = false;

	    if (TextUtils.isEmpty(type)) {
		XToast.showToast(R.string.type_error, Toast.LENGTH_SHORT);
	    } else {
		if (TextUtils.isEmpty(center)) {
		    XToast.showToast(R.string.center_error, Toast.LENGTH_SHORT);
		} else {
		    if (TextUtils.isEmpty(name)) {
			XToast.showToast(R.string.name_error, Toast.LENGTH_SHORT);
		    } else {
			if (TextUtils.isEmpty(name)) {
			    XToast.showToast(R.string.name_error, Toast.LENGTH_SHORT);
			} else {
			    // The phone number must be non-empty and pass CommonUtils.isValidPhoneNumber.
			    if (TextUtils.isEmpty(number)
				    || !CommonUtils.isValidPhoneNumber(number)) {
				XToast.showToast(R.string.phone_number_error,
					Toast.LENGTH_SHORT);
			    } else {
				// The IMEI length must be exactly 15 characters, so a 14- or 16-character entry is
				// rejected; the characters themselves are not checked.
				if (TextUtils.isEmpty(imei)
					|| imei.length() != 15) {
				    XToast.showToast(R.string.imei_error,
					    Toast.LENGTH_SHORT);
				} else {
				    inputRight = true;
				}
			    }
			}
		    }
		}
	    }
	    if (inputRight) {
		// Finishing first takes this form off the back stack, so backing out of the description
		// screen does not return here.
		finish();
		Intent intent = new Intent(this, RepairDescriptionActivity.class);

		repairOrder.setImei(imeiEdit.getEditableText().toString());
		repairOrder.setPhoneNumber(numberEdit.getEditableText().toString());
		repairOrder.setName(nameEdit.getEditableText().toString());

		// The whole order travels under the "yy" key; the next screen reads it from there.
		intent.putExtra("yy", repairOrder);
		startActivity(intent);

	    }
	    break;

	case R.id.mobile_type:
	    // No request is sent while CommonUtils.isRequestBlocked() returns true, so the tap does
	    // nothing.
	    if (!CommonUtils.isRequestBlocked()) {
		ApiClient.getInstance().getRepairTypes(new ResultCallback() {

		    @Override
		    public void onError(ApiError error, String e) {
			resultHandler.sendEmptyMessage(1);
		    }

		    @Override
		    public void onSuccess(Object responese, String e) {
			Message msg = new Message();
			msg.obj = responese;
			msg.what = 2;
			resultHandler.sendMessage(msg);
		    }
		});

	    }

	    break;

	case R.id.re_center:
	    // Picking a center starts with the province list; centers are fetched only after a
	    // province is chosen in the dialog from case 3.
	    if (!CommonUtils.isRequestBlocked()) {

		ApiClient.getInstance().getProvinces(new ResultCallback() {
		    @Override
		    public void onError(ApiError error, String e) {
			resultHandler.sendEmptyMessage(5);
		    }

		    @Override
		    public void onSuccess(Object responese, String e) {
			Message msg = new Message();
			msg.obj = responese;
			msg.what = 3;
			resultHandler.sendMessage(msg);
		    }
		});
	    }
	    break;

	}

    }

    /**
     * Runs on the main thread and turns each response code into a toast or a choice dialog. The
     * three dialog cases share the shop_dialog layout and differ only in header, adapter and what
     * a pick does.
     */
    @SuppressLint("HandlerLeak")
    final class ResponseHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
	    // A reply that comes after the user left the screen shows no dialog.
	    if (isFinishing()) {
		return;
	    }
	    switch (msg.what) {
	    case 1:
		XToast.showToast(R.string.get_type_error, Toast.LENGTH_SHORT);
		break;
	    case 2:
		// Unchecked cast: a success response for series must be a List<RepairType>, or a
		// ClassCastException follows when items are read.
		repairTypes = (List<RepairType>) msg.obj;
		final List<RepairType> list = repairTypes;
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.shop_dialog, null);
		ListView listView = (ListView) layout
			.findViewById(R.id.shop_listview);
		TextView list_view_header = (TextView) layout
			.findViewById(R.id.choose);
		list_view_header.setText("选择系列");
		listView.setAdapter(new RepairTypeAdapter(list));
		final AlertDialog dialog = new AlertDialog.Builder(
			RepairAppointMentActivity.this).setView(layout).create();
		// Touching outside does not dismiss the dialog, so the user has to pick an item or use the
		// back key.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
			// The adapter shows this same list in order, so the clicked position indexes it
			// directly.
			final RepairType type = list.get(position);

			dialog.dismiss();
			typeText.setText(type.getName());
			repairOrder.setTypeId(type.getId());
			repairOrder.setTypeName(type.getName());
		    }
		});
		break;
	    case 3:
		provinces = (List<Province>) msg.obj;
		final List<Province> provinceList = provinces;
		LayoutInflater inflater1 = getLayoutInflater();
		View layout1 = inflater1.inflate(R.layout.shop_dialog, null);
		ListView listView1 = (ListView) layout1
			.findViewById(R.id.shop_listview);
		TextView list_view_header1 = (TextView) layout1
			.findViewById(R.id.choose);
		list_view_header1.setText("选择省");
		listView1.setAdapter(new ProvinceAdapter(provinceList));
		final AlertDialog dialog1 = new AlertDialog.Builder(
			RepairAppointMentActivity.this).setView(layout1)
			.create();
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.getWindow().setGravity(Gravity.CENTER);
		dialog1.show();
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {
			final Province province = provinceList.get(position);
			dialog1.dismiss();

			// Province ids are passed as strings; the result comes back as code 4 with the list or
			// code 6 on failure. The province itself is not stored in repairOrder.
			ApiClient.getInstance().getServiceCenters(new ResultCallback() {
			    @Override
			    public void onError(ApiError error, String e) {
				resultHandler.sendEmptyMessage(6);
			    }

			    @Override
			    public void onSuccess(Object responese, String e) {
				Message msg = new Message();
				msg.obj = responese;
				msg.what = 4;
				resultHandler.sendMessage(msg);
			    }
			}, "" + province.getId());

		    }
		});

		break;
	    case 4:
		// Unchecked cast: a success response for centers must be a List<ServiceCenter>.
		centers = (List<ServiceCenter>) msg.obj;

		final List<ServiceCenter> activityList = centers;
		LayoutInflater inflater2 = getLayoutInflater();
		View layout2 = inflater2.inflate(R.layout.shop_dialog, null);
		ListView listView2 = (ListView) layout2
			.findViewById(R.id.shop_listview);
		TextView list_view_header2 = (TextView) layout2
			.findViewById(R.id.choose);
		list_view_header2.setText("选择网点");
		listView2.setAdapter(new ServiceCenterAdapter(activityList));
		final AlertDialog dialog2 = new AlertDialog.Builder(
			RepairAppointMentActivity.this).setView(layout2)
			.create();
		dialog2.setCanceledOnTouchOutside(false);
		dialog2.getWindow().setGravity(Gravity.CENTER);
		dialog2.show();
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
			    int position, long id) {

			// A center pick fills the center id, name and address in repairOrder and reveals the
			// address row, which stays hidden until the first pick.
			final ServiceCenter center = activityList.get(position);
			dialog2.dismiss();

			centerText.setText(center.getName());
			repairOrder.setCenterId(center.getId());
			repairOrder.setCenterName(center.getName());
			repairOrder.setCenterAddress(center.getAddress());
			centerAddressLayout.setVisibility(View.VISIBLE);
			centerAddressText.setText(center.getAddress());

		    }
		});

		break;

	    case 5:
		XToast.showToast(R.string.get_pro_error, Toast.LENGTH_SHORT);
		break;
	    case 6:
		XToast.showToast(R.string.get_center_error, Toast.LENGTH_SHORT);
		break;

	    }
	}
    }

    /**
     * Keeps the list it is given and does not copy it; item ids are simply positions.
     */
    private final class ProvinceAdapter extends BaseAdapter {

	private List<Province> provinces;

	public ProvinceAdapter(List<Province> provinces) {
	    this.provinces = provinces;
	}

	@Override
	public int getCount() {
	    return provinces.size();
	}

	@Override
	public Object getItem(int position) {
	    return provinces.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    // A new row is inflated only when there is no view to recycle; its ViewHolder is stored as
	    // the tag so recycled rows skip findViewById.
	    if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.province_list_item, null);
		holder = new ViewHolder();
		holder.titleText = (TextView) convertView
			.findViewById(R.id.provice_id);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    Province province = provinces.get(position);

	    holder.titleText.setText(province.getName());
	    return convertView;
	}

	private final class ViewHolder {
	    TextView titleText;
	}

    }

    /**
     * Same recycling pattern as ProvinceAdapter and the same one-line item layout, showing each
     * series name.
     */
    private final class RepairTypeAdapter extends BaseAdapter {

	private List<RepairType> repairTypes;

	public RepairTypeAdapter(List<RepairType> repairTypes) {
	    this.repairTypes = repairTypes;
	}

	@Override
	public int getCount() {
	    return repairTypes.size();
	}

	@Override
	public Object getItem(int position) {
	    return repairTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.province_list_item, null);
		holder = new ViewHolder();
		holder.titleText = (TextView) convertView
			.findViewById(R.id.provice_id);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    RepairType repairType = repairTypes.get(position);

	    holder.titleText.setText(repairType.getName());
	    return convertView;
	}

	private final class ViewHolder {
	    TextView titleText;
	}

    }

    /**
     * Uses the two-line province_list_item2 layout so each row shows the center's name above its
     * address.
     */
    private final class ServiceCenterAdapter extends BaseAdapter {

	private List<ServiceCenter> centers;

	public ServiceCenterAdapter(List<ServiceCenter> centers) {
	    this.centers = centers;
	}

	@Override
	public int getCount() {
	    return centers.size();
	}

	@Override
	public Object getItem(int position) {
	    return centers.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater
			.inflate(R.layout.province_list_item2, null);
		holder = new ViewHolder();
		holder.titleText = (TextView) convertView
			.findViewById(R.id.provice_id);
		holder.subtitleText = (TextView) convertView
			.findViewById(R.id.provice_id2);
		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }
	    ServiceCenter serviceCenter = centers.get(position);

	    holder.titleText.setText(serviceCenter.getName());
	    holder.subtitleText.setText(serviceCenter.getAddress());

	    return convertView;
	}

	private final class ViewHolder {
	    TextView titleText;
	    TextView subtitleText;
	}

    }

}
