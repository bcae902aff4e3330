/*
 * Lists the service centers of one province, whose id and display name arrive as the "provinceId"
 * and "province" intent extras. loadCompanies asks ApiController for that province's centers. The
 * callback refills the shared serviceCenters list and then posts message 1, or posts 2 on an error
 * or a null result. CompanyHandler shows the province header and refreshes the adapter when the
 * list is non-empty. Tapping a row opens ServiceCenterDetailActivity with that center passed as a
 * Parcelable.
 */
package cn.dradaria.nubiashop.ui.service;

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

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.view.LoadingView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CompanyListActivity extends BaseFragmentActivity {
	private static final String TAG = CompanyListActivity.class
			.getSimpleName();
	private TextView provinceView;
	private ListView companyListView;
	private LoadingView loadingView;
	private LayoutInflater inflater;
	private CompanyAdapter companyAdapter;
	private String provinceId;
	private String provinceName;
	private Handler handler;

	/**
	 * Shared by the callback, the adapter and the click listener; each successful load clears and
	 * refills it in place, so the adapter always sees the same list instance.
	 */
	private List<ServiceCenter> serviceCenters = new ArrayList<ServiceCenter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_list);
		setTitle(R.string.company_list);
		provinceView = (TextView) findViewById(R.id.province);
		companyListView = (ListView) findViewById(R.id.company_list);
		loadingView = (LoadingView) findViewById(R.id.loading);
		provinceId = getIntent().getStringExtra("provinceId");
		provinceName = getIntent().getStringExtra("province");
		inflater = LayoutInflater.from(this);
		companyAdapter = new CompanyAdapter();
		companyListView.setAdapter(companyAdapter);

		// Created here on the main thread, where its messages are then handled.
		handler = new CompanyHandler(this);

		companyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(CompanyListActivity.this,
								ServiceCenterDetailActivity.class);
						intent.putExtra("service_center_detail",
								(Parcelable) serviceCenters.get(position));
						startActivity(intent);
					}
				});
		// Starts the first load; the retry button below runs the same method, which shows the
		// spinner itself.
		loadCompanies();
		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadCompanies();
			}
		});
	}

	private void loadCompanies() {
		loadingView.showLoading();
		RequestCallback callback = new RequestCallback() {

			@Override
			public void onError(AppException e, String address) {
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onComplete(Object bean, String address) {
				// The list is replaced before the message is sent, so case 1 sees the new entries;
				// a null result is treated like an error.
				if (bean != null) {
					serviceCenters.clear();
					serviceCenters.addAll((List<ServiceCenter>) bean);
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		};
		ApiController.getInstance().getServiceCenterList(callback, provinceId);
	}

	@Override
	protected void onDestroy() {
		// Messages are cleared before the superclass teardown, so none is handled for a destroyed
		// screen.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private class CompanyViewHolder {
		TextView nameView;
		TextView timeView;
	}

	private class CompanyAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.service_center_item,
						null);
				CompanyViewHolder holder = new CompanyViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.service_center_name);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.service_time);
				convertView.setTag(holder);
			}
			// Rows are recycled through the holder tag; the working time fills the working_time
			// string resource as its format argument.
			CompanyViewHolder holder = (CompanyViewHolder) convertView.getTag();
			ServiceCenter company = serviceCenters.get(position);
			holder.nameView.setText(company.getAgency());
			holder.timeView.setText(String.format(
					getResources().getString(R.string.working_time),
					company.getWorkingTime()));
			return convertView;
		}

	}

	private static class CompanyHandler extends Handler {
		WeakReference<CompanyListActivity> activityRef;

		public CompanyHandler(CompanyListActivity activity) {
			activityRef = new WeakReference<CompanyListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Stops when the activity has been collected and the WeakReference no longer yields
			// it.
			if (activityRef.get() == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				activityRef.get().loadingView.hideLoading();
				// The province header and its divider appear only once there is at least one
				// center; an empty result shows the empty-list message instead.
				if (activityRef.get().serviceCenters.size() > 0) {
					activityRef.get().provinceView.setVisibility(View.VISIBLE);
					activityRef.get().provinceView.setText(activityRef.get().provinceName);
					activityRef.get().findViewById(R.id.line).setVisibility(View.VISIBLE);
					activityRef.get().companyAdapter.notifyDataSetChanged();
				} else {
					activityRef.get().loadingView.showErrorWithIcon(R.string.company_list_emppty);
				}
				break;
			// Code 2 covers both a request error and a null response.
			case 2:
				activityRef.get().loadingView.showFailedView();
				break;
			}
		}
	}
}
