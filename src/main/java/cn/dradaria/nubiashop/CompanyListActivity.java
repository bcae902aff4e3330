/*
 * Shows the service centers of the province passed in the "provinceId" and "province" extras, and
 * opens ServiceCenterDetailActivity for a tapped center. loadServiceCenters shows the loading view
 * and asks ApiClient for the list. The callback fills serviceCenters and posts message 1, or posts
 * message 2 on a null result or an error. handler then shows the list under a province header,
 * shows an empty message, or shows the failed view. The loading view's refresh click repeats the
 * whole load.
 */
package cn.dradaria.nubiashop;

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
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.api.ApiClient;
import cn.dradaria.nubiashop.api.ResultCallback;
import cn.dradaria.nubiashop.net.ApiError;
import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class CompanyListActivity extends BaseFragmentActivity {

	private TextView provinceText;

	private ListView companyListView;

	private String provinceId;

	private String provinceName;

	private List<ServiceCenter> serviceCenters = new ArrayList<ServiceCenter>();

	private ServiceCenterAdapter adapter;

	private LayoutInflater inflater;

	private LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_list);

		setTitle(R.string.company_list);

		provinceText = (TextView) findViewById(R.id.province);
		companyListView = (ListView) findViewById(R.id.company_list);
		loadingView = (LoadingView) findViewById(R.id.loading);

		// Both extras are read once: provinceId goes with every request, and provinceName is only
		// shown once results exist.
		provinceId = getIntent().getStringExtra("provinceId");
		provinceName = getIntent().getStringExtra("province");

		inflater = LayoutInflater.from(this);
		adapter = new ServiceCenterAdapter();
		companyListView.setAdapter(adapter);
		companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(CompanyListActivity.this, ServiceCenterDetailActivity.class);
				// The tapped center is passed as a Parcelable extra under "service_center_detail".
				i.putExtra("service_center_detail", (Parcelable)serviceCenters.get(position));
				startActivity(i);
			}

		});

		loadServiceCenters();

		// Lets the user retry from the loading view by running the same request again.
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadServiceCenters();
			}
		});
	}

	private void loadServiceCenters(){
	    loadingView.showLoading();
		ResultCallback callback = new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object obj, String next) {
				// The list is replaced inside the callback, before handler's message is processed;
				// the adapter is only notified from handler. The next argument is ignored.
				if (obj != null) {
					serviceCenters.clear();
					serviceCenters.addAll((List<ServiceCenter>) obj);
					// Message codes: 1 means data arrived (possibly an empty list), and 2 means a
					// null result or an error.
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}				
			}

			@Override
			public void onError(ApiError error, String msg) {
				handler.sendEmptyMessage(2);
			}
		};
		ApiClient.getInstance().requestServiceCenters(callback, provinceId);
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.hideLoading();
				// A successful but empty response shows the empty message, and the province header
				// and divider line stay hidden.
				if (serviceCenters.size() > 0) {
					provinceText.setVisibility(View.VISIBLE);
					provinceText.setText(provinceName);
					findViewById(R.id.line).setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
				} else {
					loadingView.showErrorWithIcon(R.string.company_list_emppty);
				}
				break;
			case 2:
				loadingView.showFailedView();
				break;
			}
		}
	};

	private final class ServiceCenterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return serviceCenters == null ? 0 : serviceCenters.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceCenters == null ? null : serviceCenters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is created only for a new row; the next line reads it back from the tag
			// for new and recycled rows alike.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_center_item, null);
				ServiceCenterViewHolder holder = new ServiceCenterViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.service_center_name);
				holder.timeText = (TextView) convertView.findViewById(R.id.service_time);
				convertView.setTag(holder);
			}
			ServiceCenterViewHolder holder = (ServiceCenterViewHolder) convertView.getTag();
			ServiceCenter center = serviceCenters.get(position);
			holder.nameText.setText(center.getName());			
			// working_time is a format string whose single placeholder is filled with the center's
			// working hours.
			String content = String.format(getResources().getString(R.string.working_time), center.getWorkingHours());
			holder.timeText.setText(content);			
			return convertView;
		}
	}

	private final class ServiceCenterViewHolder {
		TextView nameText;
		TextView timeText;
	}
}
