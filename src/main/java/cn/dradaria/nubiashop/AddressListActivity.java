/*
 * Lists the signed-in user's delivery addresses and lets the user add, edit, delete, or mark one
 * as default. When opened with the "choose_address" extra, tapping a row hands that row's index to
 * the shared AddressSelector and returns. Requests go through AddressService or the Address object
 * itself, and all of them report to addressCallback. The callback turns each outcome into a
 * Message whose what code is 0 to 5 and posts it to handler. handler then updates the list, the
 * loading view and toasts on the thread that created it. A successful delete or set-default always
 * triggers a fresh reload of the whole list.
 */
package cn.dradaria.nubiashop;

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
import android.widget.Toast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import cn.dradaria.nubiashop.api.AddressSelectorProvider;
import cn.dradaria.nubiashop.api.AddressService;
import cn.dradaria.nubiashop.model.AccountManager;
import cn.dradaria.nubiashop.model.Address;
import cn.dradaria.nubiashop.model.AddressOperationListener;
import cn.dradaria.nubiashop.model.AddressOperationListener.AddressOperation;
import cn.dradaria.nubiashop.model.AddressSelector;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.XToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddressListActivity extends BaseFragmentActivity {

	private Context context;

	private ListView addressListView;

	private Button newAddressButton;

	private AddressAdapter adapter;
	
	List<Address> addresses = new ArrayList<Address>();	

	LoadingView loadingView;
	
	/**
	 * Index of the address whose delete is waiting for a reply, or -1 when none; set on delete
	 * confirm and cleared by handler cases 1 and 4.
	 */
	int selectedPosition = -1;
	
	// 选择地址模式：点击列表项即选中该地址并返回
	private boolean chooseMode = false;
	
	/**
	 * Only fetched in choose mode, so it stays null otherwise; handler checks for null before
	 * using it.
	 */
	private AddressSelector addressSelector;
	
    public synchronized final void hideLoading() {
        loadingView.hideLoading();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();   
        hideLoading();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Read before any view setup; a missing extra gives false, which means plain management
		// with no row-click selection.
		chooseMode = getIntent().getBooleanExtra("choose_address", false);
		setContentView(R.layout.address_list_layout);
		context = this;
		addressListView = (ListView) findViewById(R.id.address_list);		
		newAddressButton = (Button) findViewById(R.id.new_address);
		newAddressButton.setOnClickListener(newAddressClickListener);
		adapter = new AddressAdapter(context);
		addressListView.setAdapter(adapter);
		loadingView = (LoadingView) findViewById(R.id.loading);
		if(chooseMode){
			// Whole-row clicks are wired only in choose mode; otherwise rows react only through
			// their edit, delete and default controls.
			addressListView.setOnItemClickListener(itemClickListener);
			addressSelector = AddressSelectorProvider.INSTANCE.getSelector();
		}
		setTitle(context.getText(R.string.accept_address));
		
		loadAddresses();
	}
	
	private void loadAddresses(){
		// The current account token is sent with the request, and the result comes back through
		// addressCallback as handler message 0 or 3.
		AddressService.INSTANCE.requestAddressList(addressCallback, AccountManager.INSTANCE.getToken());		
		loadingView.showLoading();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 16 triggers a reload; requestCode is ignored, so edits (request 0) and
		// new addresses (request 1) are treated alike.
		if (resultCode == 16) {		
			loadAddresses();
		} 
	}

	private final View.OnClickListener newAddressClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
				Intent intent = new Intent();
				intent.setClass(AddressListActivity.this, EditAddressActivity.class);
				// Request code 1 with no "address" extra, unlike the edit path, which passes the
				// address being edited.
				startActivityForResult(intent, 1);
		}
	};	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps straight into the selector's list, because handler case 0 gave the
			// selector the same sorted list the adapter shows.
			addressSelector.select(position);
			setResult(1);
			finish();
		}
	};

	/**
	 * Puts default addresses first: with addr1 flag 0 and addr2 flag 1, compare returns 1 - 0 = 1,
	 * so addr1 sorts after addr2. Collections.sort is stable, so non-default addresses keep the
	 * server's order.
	 */
	public final class AddressComparator implements Comparator{

		@Override
		public int compare(Object obj1, Object obj2) {
			Address addr1 = (Address)obj1;
			Address addr2 = (Address)obj2;
			return addr2.getDefaultFlag() - addr1.getDefaultFlag();
		}
		
	}
	
	private final class AddressAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AddressAdapter(Context context) {
			inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AddressViewHolder holder;
			// Rows are inflated once and their views cached in an AddressViewHolder tag; recycled
			// rows reuse the holder and are fully rebound below.
			if (convertView == null) {
				holder = new AddressViewHolder();
				convertView = inflater.inflate(R.layout.address_list_item, null);
				holder.editButton = (ImageView) convertView.findViewById(R.id.edit);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);				
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
				holder.addressText = (TextView) convertView.findViewById(R.id.address);
				holder.defaultCheck = (RadioButton)convertView.findViewById(R.id.select);
				holder.addressImage = (ImageView)convertView.findViewById(R.id.address_img);
				holder.headImage = (ImageView)convertView.findViewById(R.id.head_img);
				holder.phoneImage = (ImageView)convertView.findViewById(R.id.phone_img);
				convertView.setTag(holder);
			} else {
				holder = (AddressViewHolder) convertView.getTag();
			}
			Address address = addresses.get(position);
			if (address != null) {
				// Only a flag of exactly 1 counts as default; any other value is shown as "set
				// default".
				boolean isDefault = address.getDefaultFlag() == 1 ? true : false;
				holder.defaultCheck.setText("   " + (isDefault ? context.getText(R.string.string_default) : context.getText(R.string.set_default)));
				// The listener is detached before setChecked so that restoring a recycled row's
				// state doesn't fire defaultCheckListener and send a set-default request; it is
				// attached again once the state is set.
				holder.defaultCheck.setOnCheckedChangeListener(null);
				if(isDefault){
					holder.defaultCheck.setChecked(true);
					// The default row's button can't be clicked, so only a non-default row can be
					// checked by the user.
					holder.defaultCheck.setClickable(false);
					holder.defaultCheck.setEnabled(false);
				}else{
					holder.defaultCheck.setChecked(false);
					holder.defaultCheck.setClickable(true);
					holder.defaultCheck.setEnabled(true);
				}
				// The row index is stored as a tag because one listener instance serves every
				// row's radio, edit and delete controls.
				holder.defaultCheck.setTag(position);
				holder.defaultCheck.setOnCheckedChangeListener(defaultCheckListener);
				holder.nameText.setText(address.getName());
				holder.phoneText.setText(address.getPhone());
				// Region and detail are joined with no separator.
				holder.addressText.setText(address.getRegion() + address.getDetail());
				holder.editButton.setTag(position);	
				holder.deleteButton.setTag(position);
				holder.editButton.setOnClickListener(itemActionListener);					
				holder.deleteButton.setOnClickListener(itemActionListener);		
				// The default row uses the "on" icons and darker text; other rows use the "off"
				// icons and dimmer text.
				if(isDefault){
					holder.defaultCheck.setTextColor(context.getResources().getColor(R.color.default_text_color));
					holder.nameText.setTextColor(context.getResources().getColor(R.color.default_text_color));
					holder.phoneText.setTextColor(context.getResources().getColor(R.color.default_text_color));
					holder.addressText.setTextColor(context.getResources().getColor(R.color.precent_54_black));
					holder.phoneImage.setImageResource(R.drawable.icon_phone_on);
					holder.addressImage.setImageResource(R.drawable.icon_address_on);
					holder.headImage.setImageResource(R.drawable.icon_people_on);
				}else{
					holder.defaultCheck.setTextColor(context.getResources().getColor(R.color.default_text_color));
					holder.nameText.setTextColor(context.getResources().getColor(R.color.precent_26_black));
					holder.phoneText.setTextColor(context.getResources().getColor(R.color.precent_26_black));
					holder.addressText.setTextColor(context.getResources().getColor(R.color.precent_26_black));
					holder.phoneImage.setImageResource(R.drawable.icon_phone_off);
					holder.addressImage.setImageResource(R.drawable.icon_address_off);
					holder.headImage.setImageResource(R.drawable.icon_people_off);
				}				
			}
			return convertView;
		}
	}

	private final CompoundButton.OnCheckedChangeListener defaultCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking is ignored, and the flag test skips addresses that are already default,
			// so only a real change sends a request.
			if (isChecked) {				
				int position = (Integer)buttonView.getTag();
				Address address = addresses.get(position);
				if (address != null && address.getDefaultFlag() != 1) {
					loadingView.showLoading();					
					// Success arrives as handler case 2, which reloads the list; failure arrives
					// as case 5, which rebinds the rows so the radio goes back to unchecked.
					address.setAsDefault(addressCallback, AccountManager.INSTANCE.getToken());
				}
			}
		}
	};	
	
	private final View.OnClickListener itemActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.edit:
				int position = (Integer)v.getTag();
				Intent intent = new Intent();
				intent.setClass(AddressListActivity.this, EditAddressActivity.class);
				// The address is passed as a Parcelable extra, and request code 0 marks an edit.
				intent.putExtra("address", (Parcelable) addresses.get(position));
				startActivityForResult(intent, 0);
				break;
			case R.id.delete:
				// Copied into a final local so the dialog's anonymous listener can read it after
				// this click returns.
				final int pos = (Integer)v.getTag();
				// A confirmation dialog with an empty TextView as content; only the footer's close
				// and confirm button ids are acted on.
				DialogPlus.newDialog(AddressListActivity.this)
                        .setContentHolder(new ViewHolder(new TextView(AddressListActivity.this)))
                        .setHeader(R.layout.header)
                        .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                                @Override
                                public void onClick(DialogPlus dialog, View v) {
                                    switch (v.getId()) {
                                    case R.id.footer_close_button:
                                        // 取消按钮事件处理
                                        dialog.dismiss();
                                        break;
                                    case R.id.footer_confirm_button:
                                        // 确认按钮事件处理
                                        dialog.dismiss();
                                        loadingView.showLoading();
                                        addresses.get(pos).delete(addressCallback, AccountManager.INSTANCE.getToken());
                                        // Set after the call, but handler runs only after this
                                        // click returns, so case 1 still sees the index before it
                                        // removes that row.
                                        selectedPosition = pos;
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }).setFooter(R.layout.footer).create().show();                
				break;			
			default:
				break;
			}
		}
	};	

	/**
	 * Codes posted to handler: 0 list loaded, 1 delete succeeded, 2 set-default succeeded, 3 list
	 * failed, 4 delete failed, 5 set-default failed.
	 */
	final AddressOperationListener addressCallback = new AddressOperationListener() {
		@Override
		public void onAddressesLoaded(List<Address> addrs) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = addrs;
			handler.sendMessage(msg);
		}

		@Override
		public void onFailure(AddressOperation op, String msgInfo) {
			Message msg = handler.obtainMessage();
			if (op == AddressOperation.GET_ADDRESS_LIST) {
				msg.what = 3;
			} else if (op == AddressOperation.DELETE_ADDRESS) {
				msg.what = 4;
			} else if (op == AddressOperation.SET_DEFAULT) {
				msg.what = 5;
			}
			msg.obj = msgInfo;
			handler.sendMessage(msg);
		}

		@Override
		public void onSuccess(AddressOperation op) {
			if (op == AddressOperation.DELETE_ADDRESS) {
				handler.sendEmptyMessage(1);
			} else if(op == AddressOperation.SET_DEFAULT) {
				handler.sendEmptyMessage(2);
			}
		}
	};	
	
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that builds the
	 * activity, and every UI change below runs there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the loading view first; case 0 with no data then replaces it
			// with the empty-state error.
			hideLoading();
			switch (msg.what) {
			case 0:
				List<Address> result = (List<Address>) msg.obj;
				// A null or empty result leaves the current list untouched and only shows the
				// no-address message.
				if (result != null && result.size() > 0) {
					addresses.clear();
					if (result != null) {
						addresses.addAll(result);
					}

					// Sorted before being handed to the selector, so selector indexes match the
					// rows the user taps.
					Collections.sort(addresses, new AddressComparator());
					if(chooseMode && addressSelector != null){
					    addressSelector.setAddresses(addresses);
						// Result 1 is set as soon as addresses load, so leaving with Back also
						// reports it to the caller.
						setResult(1);		
					}
					adapter.notifyDataSetChanged();
				} else {
					loadingView.showErrorWithIcon(R.string.no_address);
				}

				break;
			case 1:
			    // Removes the deleted row at once so it disappears before the reload, which then
			    // brings the list back in step with the server.
			    if(selectedPosition >= 0){
			        addresses.remove(selectedPosition);
			        selectedPosition = -1;
			    }  
			    adapter.notifyDataSetChanged();
				loadAddresses();
				XToast.showToast(R.string.del_address_suc, Toast.LENGTH_SHORT);
				break;
			case 2:
				loadAddresses();
				XToast.showToast(R.string.set_default_address_suc, Toast.LENGTH_SHORT);
				break;
			case 3:
				XToast.showToast(R.string.get_address_fail, Toast.LENGTH_SHORT);
				break;
			case 4:
				XToast.showToast(R.string.get_address_fail, Toast.LENGTH_SHORT);
				// Clears the pending index so a later delete success cannot remove a row by a
				// stale position.
				selectedPosition = -1;
				break;
			case 5:
				// Forces every row to rebind, so the radio button shows the unchanged default flag
				// again.
				adapter.notifyDataSetInvalidated();
				XToast.showToast(R.string.set_default_address_fail, Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	private final class AddressViewHolder{  
		ImageView headImage;
		ImageView phoneImage;
		ImageView addressImage;
		TextView nameText;
		TextView phoneText;
		TextView addressText;
		RadioButton defaultCheck;		
		ImageView editButton;
		ImageView deleteButton;
    }
}
