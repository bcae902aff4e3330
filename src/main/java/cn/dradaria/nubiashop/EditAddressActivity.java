/*
 * Shows a six-row form for creating or editing one shipping address, and saves it through the
 * Address model. Each text row writes into the shared address object through its own TextWatcher.
 * The area row opens a three-wheel picker and the delivery row opens a three-choice dialog. Area
 * lists are read from AreaDatabase by DataHandler on a background HandlerThread and posted to
 * uiHandler as what 4, 5 or 6. A province change requests cities, and a city change requests
 * districts. The save button checks the name, phone and detailed address, then adds or updates the
 * address; addressListener sends the result to uiHandler, which closes the screen with result 0x10
 * on success.
 */
package cn.dradaria.nubiashop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import cn.dradaria.nubiashop.db.AreaDatabase;
import cn.dradaria.nubiashop.f.CommonUtils;
import cn.dradaria.nubiashop.f.Logger;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.AddressOperationListener;
import cn.dradaria.nubiashop.model.AddressOperationListener.AddressOperation;
import cn.dradaria.nubiashop.model.AreaSelection;
import cn.dradaria.nubiashop.model.Province;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;
import cn.dradaria.nubiashop.view.wheel.OnWheelChangedListener;
import cn.dradaria.nubiashop.view.wheel.WheelAdapter;
import cn.dradaria.nubiashop.view.wheel.WheelView;

import java.util.Iterator;
import java.util.List;

public class EditAddressActivity extends BaseFragmentActivity {

	/**
	 * The address being edited, shared by the list rows, both pickers and the save check; onCreate
	 * fills it from the "address" Parcelable extra or with a new Address, so it is non-null
	 * afterwards.
	 */
	Address address = null;
	Context context;
	
	AddressAdapter listAdapter;
	private ListView listView;
	
	AreaWheelAdapter provinceAdapter;
	AreaWheelAdapter cityAdapter;
	AreaWheelAdapter districtAdapter;
	WheelView provinceWheel;
    WheelView cityWheel;
    WheelView districtWheel;
	/**
	 * Delivery-time values from R.array.shippingarray; indexes 0..2 pair with the weekday,
	 * all-time and weekend choices in the picker and in row 5 of getView.
	 */
	String[] shippingOptions = null;
	private Button saveButton;
	/**
	 * Only changes the save button label: a non-empty "name" extra shows save_and_use instead of
	 * save.
	 */
	private String nameExtra;
	private LoadingView loadingView;
	/**
	 * True only when an address extra was passed; it picks the title and whether save calls
	 * updateAddress or addAddress.
	 */
	private Boolean isEditing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The worker thread must be running before DataHandler is bound to its looper, so that
		// AreaDatabase reads run off the main thread.
		workerThread = new HandlerThread("EditAddress");
        workerThread.start();
        dataHandler = new DataHandler(workerThread.getLooper());
		setContentView(R.layout.edit_address_layout);
		shippingOptions = getResources().getStringArray(
				R.array.shippingarray);
		Intent intent1 = getIntent();
        Parcelable newaddress = intent1.getParcelableExtra("address");
        if (newaddress != null) {
            address = (Address) newaddress;
            isEditing = true;
            setTitle("");
        } 
        // A new address starts with the first shipping option, so row 5 shows the weekday label
        // from the start.
        if (address == null) {
			address = new Address();
			address.setDeliveryTime(shippingOptions[0]);
		}
		context = this;
		Intent intent = getIntent();
		if (intent != null) {
            nameExtra = intent.getStringExtra("name");
        }
		// This replaces the empty title set above with new_address or edit_address, depending on
		// isEditing.
		setTitle(context.getText(!isEditing?R.string.new_address:R.string.edit_address));
		saveButton = (Button) findViewById(R.id.save_button);
		saveButton.setText(context.getText(TextUtils.isEmpty(nameExtra)?R.string.save:R.string.save_and_use));
		saveButton.setOnClickListener(saveClickListener);
		loadingView = (LoadingView) findViewById(R.id.loading);
		listView = (ListView)findViewById(R.id.edit_address_list);
		listAdapter = new AddressAdapter(context);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Positions match AddressAdapter rows: 3 (area) and 5 (delivery time) open
				// pickers, and every other row just focuses its EditText.
				if (position==3){
					// hide the soft keyboard before showing the area picker
			        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        if(imm.isActive())
			        {
			         imm.hideSoftInputFromWindow(itemView.getApplicationWindowToken(),0);
			        }
			        

			        // The wheels are inflated fresh for each dialog; the fields keep them until
			        // the close callback clears them, and uiHandler skips wheel updates while they
			        // are null.
			        View contentView = getLayoutInflater().inflate(R.layout.choose_area_layout, null);
			        provinceWheel = (WheelView) contentView.findViewById(R.id.province);
			        provinceWheel.setup();
			        cityWheel = (WheelView) contentView.findViewById(R.id.city);
			        cityWheel.setup();
			        districtWheel = (WheelView) contentView.findViewById(R.id.district);
			        districtWheel.setup();
			        if (provinceWheel != null && cityWheel != null && districtWheel!=null){
	                    provinceAdapter = new AreaWheelAdapter();
	                    provinceWheel.setAdapter(provinceAdapter);
	                    
	                    cityAdapter = new AreaWheelAdapter();
                        cityWheel.setAdapter(cityAdapter);
                        
                        districtAdapter = new AreaWheelAdapter();
                        districtWheel.setAdapter(districtAdapter);

	                    provinceWheel.addChangedListener(wheelChangeListener);
	                    cityWheel.addChangedListener(wheelChangeListener);
	                    districtWheel.addChangedListener(wheelChangeListener);
			        }
			        
			        // Looks up the stored area's province, city and district codes so each wheel
			        // can be moved to them when its list arrives; uiHandler clears pendingArea
			        // after the district step.
			        if (address.getAreaId()>=0){
			            pendingArea = AreaDatabase.findArea(address.getAreaId());
			        }
			        // Drops city and district loads still queued from an earlier dialog, then asks
			        // for provinces; city and district lists are only requested later from
			        // wheelChangeListener.
			        dataHandler.removeMessages(DataHandler.MESSAGE_TYPE_CITY);
			        dataHandler.removeMessages(DataHandler.MESSAGE_TYPE_DISTRICT);
			        dataHandler.sendEmptyMessage(DataHandler.MESSAGE_TYPE_PROVINCE);

			        // Builds a dialog holding contentView, with choose_area_head above and
			        // choose_area_footer below; the h callback tears the wheels down and the g
			        // callback acts on clicks of footer_confirm_button.
			        new com.orhanobut.dialogplus.a_2.a_3(EditAddressActivity.this).a(new com.orhanobut.dialogplus.k(contentView))
					.b(R.layout.choose_area_head).a()
					.a(new com.orhanobut.dialogplus.h() {
						@Override
						public void a() {
						    // Detaching the listener before clearing the fields stops a late wheel
						    // change from sending loads for a closed picker.
						    if (provinceWheel != null) {
	                            provinceWheel.removeChangedListener(wheelChangeListener);
	                        }
						    if (cityWheel != null) {
                                cityWheel.removeChangedListener(wheelChangeListener);
                            }
						    if (districtWheel!= null) {
						        districtWheel.removeChangedListener(wheelChangeListener);
                            }
							provinceWheel = null;
							cityWheel = null;
							districtWheel = null;
						}

					})
					.a(new com.orhanobut.dialogplus.g() {
						@Override
						public void a(com.orhanobut.dialogplus.a_2 dialogPlus, View v) {
							switch (v.getId()) {
							case R.id.footer_confirm_button:
							    // The code stays -1 only when there is no district wheel; the name
							    // is the three wheel names joined with no separator.
							    int code = -1;
							    StringBuilder sb = new StringBuilder();
							    if (provinceWheel != null) {
							        int index = provinceWheel.getCurrentItem();
	                                sb.append(provinceAdapter.getNameAt(index));
							    }
                                if (cityWheel != null) {
                                    int index = cityWheel.getCurrentItem();
                                    sb.append(cityAdapter.getNameAt(index));
                                }
                                if (districtWheel!= null) {
                                    int index = districtWheel.getCurrentItem();
                                    sb.append(districtAdapter.getNameAt(index));
                                    code = districtAdapter.getCodeAt(index);
                                }
                                // no district code: fall back to the city code
                                if (code ==0){
                                    // getCodeAt returns 0 when the district list is empty or the
                                    // index is out of range, so the city's code is used instead.
                                    int index = cityWheel.getCurrentItem();
                                    code = cityAdapter.getCodeAt(index);
                                }
                                // Only a positive code is stored; with -1 or 0 the address and its
                                // area text stay unchanged, while dialogPlus.c() below still runs.
                                if (code>0){
                                    address.setAreaId(code);
                                    address.setArea(sb.toString());
                                    listAdapter.notifyDataSetChanged();
                                }
								dialogPlus.c();
								break;
							}
						}
					})
					.a(R.layout.choose_area_footer).b().a();
				}else if (position == 5){
					// hide the soft keyboard before showing the delivery time picker
			        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        if(imm.isActive())
			        {
			         imm.hideSoftInputFromWindow(itemView.getApplicationWindowToken(),0);
			        }
			        
			        // The order matches tv_id_1..tv_id_3, which map to indexes 0..2, and matches
			        // the label order in getView's row 5.
			        final CharSequence[] sequences = {context.getText(R.string.deliver_weekday),
			                context.getText(R.string.deliver_all_time),
			                context.getText(R.string.deliver_weekend)};
			        View contentView = getLayoutInflater().inflate(R.layout.choose_send_time_layout, null);
                    
                    new com.orhanobut.dialogplus.a_2.a_3(EditAddressActivity.this).a(new com.orhanobut.dialogplus.k(contentView))
                    .b(R.layout.choose_send_time_head).a()
                    .a(new com.orhanobut.dialogplus.g() {
                        @Override
                        public void a(com.orhanobut.dialogplus.a_2 dialogPlus, View v) {
                            int index;
                            switch (v.getId()) {
                            case R.id.tv_id_1:
                                index = 0;
                                break;
                            case R.id.tv_id_2:
                                index = 1;
                                break;
                            case R.id.tv_id_3:
                                index = 2;
                                break;
                            // A click on any other view in this dialog counts as the first choice.
                            default:
                                index = 0;
                                break;
                            }
                            XToast.showToast(""+sequences[index], Toast.LENGTH_SHORT);
                            listAdapter.notifyDataSetChanged();
                            // This guards against a shipping array with fewer entries than the
                            // three choices.
                            if (index < shippingOptions.length){
                                address.setDeliveryTime(shippingOptions[index]);
                            }
                            dialogPlus.c();
                        }
                    }).b().a();	
				}else{
				    // This branch covers rows 0, 1, 2 and 4, whose EditText is visible.
				    EditText editText = (EditText)itemView.findViewById(R.id.edit_name);
				    editText.requestFocus();
				}
			}
			
		});
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued area loads are dropped before the looper quits; dataHandler is null after this.
        if (workerThread != null) {
            dataHandler.removeCallbacksAndMessages(null);
            dataHandler = null;
            workerThread.quit();
            workerThread = null;
        }
        hideLoading();
    }
    
	/**
	 * Views of one list row, kept in the row's tag so recycled rows skip findViewById.
	 */
	private final class ItemHolder {
		TextView labelView;
		EditText editView;
		ImageView arrowView;
		TextView valueView;
	}
	
	/**
	 * There are always six rows: 0 name, 1 phone, 2 post code, 3 area (picker), 4 detailed
	 * address, 5 delivery time (picker). The item click listener and FieldWatcher use the same
	 * positions.
	 */
	final class AddressAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public AddressAdapter(Context context){
			inflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}
		
		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int position) {
			// There is no backing list, so the position itself serves as the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Writes a row's edits into the matching address field, chosen by the row position it was
		 * made for; rows 3 and 5 have no case, so their hidden EditText changes nothing.
		 */
		private final class FieldWatcher implements TextWatcher{
		    
			private final EditText editText;
			private int position = -1;
			
			private FieldWatcher(int position, EditText editText){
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
				if (address == null)
					return;
				switch(position){
				case 0:
				    String name = s.toString();
                    // Names over 10 characters show a toast, are trimmed and cut to 10 (e.g. 11
                    // typed letters keep the first 10), and are written back; setText calls this
                    // method again with the short text, which then takes the else branch.
                    if (!TextUtils.isEmpty(name) && name.length() > 10) {
                    	XToast.showToast(R.string.add_address_error1, Toast.LENGTH_SHORT);
                        String newText = name.trim();
                        newText = newText.substring(0, Math.min(newText.length(), 10));
                        editText.setText(newText);
                        editText.setSelection(newText.length());
                        address.setName(newText);
                    } else {
                        // An emptied name field leaves the previous name in address; only
                        // non-empty text is stored.
                        if (!TextUtils.isEmpty(name))
                            address.setName(name.trim());
                    }
					break;
				case 1:
					String phone = s.toString();
					// A phone number is cut to 11 digits with no trim, and unlike the name, an
					// empty value is stored as is.
					if (!TextUtils.isEmpty(phone) && phone.length() > 11) {
						XToast.showToast(R.string.add_address_error2, Toast.LENGTH_SHORT);
						String newText = phone.substring(0, 11);
						editText.setText(newText);
						editText.setSelection(11);
						address.setPhone(newText);
					} else {
						address.setPhone(phone);
					}
					break;
				case 2:
					String postCode = s.toString();
					// A post code is cut to 6 characters, and an empty value is stored as well.
					if (!TextUtils.isEmpty(postCode) && postCode.length() > 6) {
						XToast.showToast(R.string.add_address_error4, Toast.LENGTH_SHORT);
						String newText = postCode.substring(0, 6);
						editText.setText(newText);
						editText.setSelection(6);
						address.setPostCode(newText);
					} else {
						address.setPostCode(postCode);
					}
					break;
				case 4:
					String specAddress = s.toString();
					// The detailed address is trimmed and cut to 40 characters; as with the name,
					// an empty field keeps the old value.
					if (!TextUtils.isEmpty(specAddress) && specAddress.length() > 40) {
						XToast.showToast(R.string.add_address_error5, Toast.LENGTH_SHORT);
						String newText = specAddress.trim();
						newText = newText.substring(0, Math.min(newText.length(), 40));
						editText.setText(newText);
						editText.setSelection(newText.length());
						address.setSpecAddress(newText);
					} else {
	                    if (!TextUtils.isEmpty(specAddress))
	                        address.setSpecAddress(specAddress.trim());
					}
					break;
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call gives the row a new watcher for this position before the setText calls
			// below, so those calls run through it and write the shown value back into address.
			ItemHolder holder = null;
			if (convertView == null){
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.edit_address_layout_item, null);
				holder.labelView = (TextView)(convertView.findViewById(R.id.name));
				holder.editView = (EditText)(convertView.findViewById(R.id.edit_name));
				holder.arrowView = (ImageView)(convertView.findViewById(R.id.more_info));
				holder.valueView = (TextView)(convertView.findViewById(R.id.text_name));
				FieldWatcher fieldWatch = new FieldWatcher(position, holder.editView);
				holder.editView.addTextChangedListener(fieldWatch);
				holder.editView.setTag(fieldWatch);
				convertView.setTag(holder);
			}else{
				// recycled row: replace the old watcher so edits go to the right field
				holder = (ItemHolder) convertView.getTag();
				// The EditText's tag holds its current watcher so it can be removed here; without
				// this, a recycled row would update both its old field and its new one.
				Object object = holder.editView.getTag();
				if (object != null){
					holder.editView.removeTextChangedListener((FieldWatcher)object);
				}
				FieldWatcher fieldWatch = new FieldWatcher(position, holder.editView);
				holder.editView.addTextChangedListener(fieldWatch);
				holder.editView.setTag(fieldWatch);
			}
			
			// Picker rows 3 and 5 show a read-only TextView; every other row shows the EditText.
			if (position != 5 && position != 3){
				holder.editView.setVisibility(View.VISIBLE);
				holder.valueView.setVisibility(View.GONE);
			}else{
				holder.editView.setVisibility(View.GONE);
				holder.valueView.setVisibility(View.VISIBLE);
			}
			
			switch(position){
			case 0:
				holder.labelView.setText(context.getText(R.string.receive_name)+":  ");
				holder.editView.setText(TextUtils.isEmpty(address.getName())?"":address.getName());
				holder.arrowView.setVisibility(View.GONE);
				holder.editView.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 1:
				holder.labelView.setText(context.getText(R.string.phone_number)+":     ");
				holder.editView.setText(TextUtils.isEmpty(address.getPhone())?"":address.getPhone());
				holder.arrowView.setVisibility(View.GONE);
				holder.editView.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case 2:
				holder.labelView.setText(context.getText(R.string.post_number)+":     ");
				holder.editView.setText(TextUtils.isEmpty(address.getPostCode())?"":address.getPostCode());
				holder.arrowView.setVisibility(View.GONE);
				holder.editView.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case 3:
				holder.labelView.setText(context.getText(R.string.area_in)+":     ");
				holder.valueView.setText(TextUtils.isEmpty(address.getArea())?"":address.getArea());
				holder.arrowView.setVisibility(View.VISIBLE);
				break;
			case 4:
				holder.labelView.setText(context.getText(R.string.spec_address)+":     ");
				holder.editView.setText(TextUtils.isEmpty(address.getSpecAddress())?"":address.getSpecAddress());
				holder.arrowView.setVisibility(View.GONE);
				holder.editView.setInputType(InputType.TYPE_CLASS_TEXT);
				break;
			case 5:
				holder.labelView.setText(context.getText(R.string.deliver_time));
	            String deliverTime = "";
	            // Maps the stored value back to a label by matching shippingOptions[0..2]; any
	            // other value, or null, leaves the label blank.
	            if (address.getDeliveryTime() != null
	                    && address.getDeliveryTime().equals(shippingOptions[0])) {
	                deliverTime = context.getText(R.string.deliver_weekday).toString();
	            } else if (address.getDeliveryTime() != null
	                    && address.getDeliveryTime().equals(shippingOptions[1])) {
	                deliverTime = context.getText(R.string.deliver_all_time).toString();
	            } else if (address.getDeliveryTime() != null
	                    && address.getDeliveryTime().equals(shippingOptions[2])) {
	                deliverTime = context.getText(R.string.deliver_weekend).toString();
	            }
	            holder.valueView.setText("     "+deliverTime);
				holder.arrowView.setVisibility(View.VISIBLE);
				break;
			}
			
			return convertView;
		}
	}
	
	/**
	 * Checks the name, then the phone, then the detailed address, stopping at the first failure
	 * with its toast; the post code and area are not checked here. On success it shows loading and
	 * sends the address with the current user id, and the reply comes back through
	 * addressListener.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    boolean success = true;
		    String name = address.getName();
		    if (TextUtils.isEmpty(name)){
		        success = false;
                XToast.showToast(R.string.add_address_error11, Toast.LENGTH_SHORT);
		    }else if (!CommonUtils.isValidName(name)){
		        success = false;
                XToast.showToast(R.string.add_address_error12, Toast.LENGTH_SHORT);
		    }else {
		        String phone = address.getPhone();
	            if (TextUtils.isEmpty(phone)){
	                success = false;
	                XToast.showToast(R.string.add_address_error22, Toast.LENGTH_SHORT);
	            }else if(!CommonUtils.isValidPhone(phone)){
	                success = false;
	                XToast.showToast(R.string.add_address_error3, Toast.LENGTH_SHORT);
	            }else {
	                String specAddress = address.getSpecAddress();
	                if (TextUtils.isEmpty(specAddress)){
	                    success = false;
                        XToast.showToast(R.string.add_address_error51, Toast.LENGTH_SHORT);
	                }else if(!CommonUtils.isValidAddress(specAddress)){
                        success = false;
                        XToast.showToast(R.string.add_address_error52, Toast.LENGTH_SHORT);
                    }
	            }
		    }
			if (success){
				loadingView.showLoading();
				if(!isEditing){
					address.addAddress(addressListener,AccountManager.INSTANCE.getUserId());
				} else {
					address.updateAddress(addressListener,AccountManager.INSTANCE.getUserId());
				}
			}
		}
	};
	
	/**
	 * Turns results into uiHandler codes: SUBMIT_ADDRESS gives 0 or 1 and ADD_ADDRESS gives 2 or
	 * 3. Posting moves the handling onto the main thread, where uiHandler was created.
	 */
	private final AddressOperationListener addressListener = new AddressOperationListener(){

        @Override
        public void onOperationSuccess(AddressOperation operation) {
            if (operation == AddressOperation.SUBMIT_ADDRESS)
                uiHandler.sendEmptyMessage(0);
            else if (operation == AddressOperation.ADD_ADDRESS) {
                uiHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onOperationFailed(AddressOperation operation, String message) {
            Message msg = uiHandler.obtainMessage();
            if (operation == AddressOperation.SUBMIT_ADDRESS)
                msg.what = 1;
            else if (operation == AddressOperation.ADD_ADDRESS) {
                msg.what = 3;
            }
            // The failure text goes along in obj and is shown as the toast in cases 1 and 3.
            msg.obj = message;
            uiHandler.sendMessage(msg);
        }
	    
	    @Override
        public void onAddressesLoaded(List<Address> addresses) {
        }
	};
	
	/**
	 * Handles save results (what 0 to 3) and area lists from DataHandler (what 4 to 6);
	 * hideLoading runs first for every message, area lists included.
	 */
	private Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideLoading();
			switch (msg.what) {
			case 0:
				XToast.showToast("", Toast.LENGTH_SHORT);
				// Both success cases set result 0x10 and close the screen; the failure cases only
				// show the message and stay open.
				setResult(0x10);
				finish();
				break;
			case 1:
				XToast.showToast((String)msg.obj, Toast.LENGTH_SHORT);
				break;
			case 2:
			    XToast.showToast("", Toast.LENGTH_SHORT);
                setResult(0x10);
                finish();
			    break;
			case 3:
			    XToast.showToast((String)msg.obj, Toast.LENGTH_SHORT);
			    break;
			case 4:
			{
				// The province adapter takes the list even when the picker is closed; only the
				// wheel update depends on provinceWheel.
				List<Province> provinces = (List<Province>)msg.obj;
				provinceAdapter.setItems(provinces);
				if (provinceWheel!=null){
					provinceWheel.refreshItems();
				    provinceWheel.invalidate();
				    // Finds the index of the stored province code, e.g. codes [11, 12, 13] with
				    // target 12 stop at i = 1; if the code is missing, i ends at the list size.
				    if (provinces!=null && pendingArea!=null){
				        int i =0;
				        Iterator<Province> iterator = provinces.iterator();
				        while (iterator.hasNext() && iterator.next().getCode() != pendingArea.provinceCode) {
				            i++;
				        }
				        provinceWheel.setCurrentItem(i);
				    }else {
				        provinceWheel.setCurrentItem(0);
				    }
				}
			}
	      break;
			case 5:
			{
				List<Province> cities = (List<Province>)msg.obj;
				cityAdapter.setItems(cities);
				if (cityWheel != null){
				    cityWheel.refreshItems();
				    cityWheel.invalidate();
				    // Uses the same index search as provinces, matching pendingArea.cityCode.
				    if (cities!=null && pendingArea!=null){
				        int i = 0;
				        Iterator<Province> iterator = cities.iterator();
				        while (iterator.hasNext() && iterator.next().getCode() != pendingArea.cityCode) {
				            i++;
				        }
				        cityWheel.setCurrentItem(i);
	                } else {
	                    cityWheel.setCurrentItem(0);
	                }
				}
			}
	      break;
			case 6:
			{
				List<Province> district = (List<Province>)msg.obj;
				districtAdapter.setItems(district);
				if (districtWheel != null){
				    districtWheel.refreshItems();
				    districtWheel.invalidate();
				    // The district step is the last one using pendingArea, so it is cleared only
				    // here; after that, later wheel loads start at index 0.
				    if (district!=null && pendingArea!=null){
				        int i = 0;
				        Iterator<Province> iterator = district.iterator();
				        while (iterator.hasNext() && iterator.next().getCode() != pendingArea.districtCode) {
				            i++;
				        }
				        districtWheel.setCurrentItem(i);
				        // the stored area has been fully restored
				        pendingArea = null;
                    } else {
                        districtWheel.setCurrentItem(0);
                    }
				}
			}
	      break;
			}//switch end
		}//handleMessage
	}; //uiHandler 
	
	/**
	 * Holds one level of area entries for a wheel; out-of-range or missing items give code 0 and
	 * name "", which the confirm handler reads as "no selection here".
	 */
	private final class AreaWheelAdapter implements WheelAdapter {
        
	    private List<Province> items = null;
	    public void setItems(List<Province> items){
	        this.items = items;
	    }
	    
	    public int getCodeAt(int position){
	        if (items != null && position >=0 && position< items.size()){
	            return items.get(position).getCode();
	        }
	        return 0;
	    }
	    
	    public String getNameAt(int position) {
	        if (items != null && position >=0 && position< items.size()){
                return items.get(position).getName();
            }
            return "";
        }
	    
        @Override
        public int getItemsCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public String getItemText(int index) {
            if (items != null && index >=0 && index< items.size()){
                String value = items.get(index).getName();
                // Only the wheel text is shortened: a 9-character name shows its first 7 plus
                // "...", while getNameAt still gives the full name for the stored area text.
                if (value.length()>7){
                    value = value.substring(0, 7)+"...";
                }
                return value;
            }
            return "";
        }
	}
	
	/**
	 * Runs on workerThread and reads AreaDatabase; obj carries the parent code as an Integer for
	 * city and district loads. A null result posts nothing, so the wheel keeps its previous list.
	 */
	private final class DataHandler extends Handler {
	    
	    static final public int MESSAGE_TYPE_PROVINCE = 0;
	    static final public int MESSAGE_TYPE_CITY = 1;
	    static final public int MESSAGE_TYPE_DISTRICT = 2;
	    
        public DataHandler(Looper looper){
	        super(looper);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        // The reply is taken before the switch; when nothing is found it is just not sent.
	        Message reply = uiHandler.obtainMessage();
            switch (msg.what) {
            case MESSAGE_TYPE_PROVINCE:{
                List<Province> provinces = AreaDatabase.getProvinces();
                if (provinces != null) {
                    reply.what = 4;
                    reply.obj = provinces;
                    uiHandler.sendMessage(reply);
                }
            }	  
            break;
            case MESSAGE_TYPE_CITY:{
                int code = (Integer) msg.obj;
                List<Province> cities = AreaDatabase.getCities(code);
                if (cities != null) {
                    reply.what = 5;
                    reply.obj = cities;
                    uiHandler.sendMessage(reply);
                }
              }
            break;
            case MESSAGE_TYPE_DISTRICT:{
                List<Province> cities = AreaDatabase.getDistricts((Integer) msg.obj);
                if (cities != null) {
                    reply.what = 6;
                    reply.obj = cities;
                    uiHandler.sendMessage(reply);
                }
              }
            break;
            }//switch end
		}
	}
	
    /**
     * Called when a wheel changes: a province change requests that province's cities, and a city
     * change requests that city's districts. A district change sends nothing, and code 0 from an
     * empty list is still sent.
     */
    final OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
    	@Override
		public void onChanged(WheelView wheel, int position) {
    	    Logger.d("jdoe xxxx", "OnWheelChangedListener");
		    if (wheel.equals(provinceWheel)) {
		        int code = provinceAdapter.getCodeAt(position);
		        // Drops a queued district load for the previous city list before the new cities
		        // arrive.
		        dataHandler.removeMessages(DataHandler.MESSAGE_TYPE_DISTRICT);
		        Message msg = dataHandler.obtainMessage(DataHandler.MESSAGE_TYPE_CITY);
	            msg.obj = code;
		        dataHandler.sendMessage(msg);
			}
		    if (wheel.equals(cityWheel)) {
		        int code = cityAdapter.getCodeAt(position);
				Message msg = dataHandler.obtainMessage(DataHandler.MESSAGE_TYPE_DISTRICT);
				msg.obj = code;
				dataHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Codes of the stored area, set when the area picker opens and cleared in uiHandler case 6
	 * once the district wheel is placed.
	 */
	AreaSelection pendingArea = null;
    DataHandler dataHandler;
    private HandlerThread workerThread;

    /**
     * Called from onDestroy and from every uiHandler message.
     */
    public final synchronized void hideLoading() {
        loadingView.hideLoading();
    }
}
