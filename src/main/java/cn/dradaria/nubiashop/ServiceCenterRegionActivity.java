/*
 * Lists provinces alphabetically with a letter index and opens a company list for the tapped
 * province. loadRegions shows the loading view and asks ApiClient for provinces. On success the
 * callback refills and sorts the shared regions list, then posts message 1 so the handler builds a
 * fresh adapter. Null data or an error posts message 2 to show the failed view, whose refresh
 * click runs loadRegions again. Touching a letter in the side index scrolls the list to the
 * matching section.
 */
package cn.dradaria.nubiashop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.dradaria.nubiashop.b.ApiClient;
import cn.dradaria.nubiashop.b.ResultCallback;
import cn.dradaria.nubiashop.f.ApiError;
import cn.dradaria.nubiashop.f.Logger;
import cn.dradaria.nubiashop.model.Province;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaCharacterListView;
import cn.dradaria.nubiashop.view.SectionIndexHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceCenterRegionActivity extends BaseFragmentActivity
		implements NubiaCharacterListView.OnTouchingLetterChangedListener {

	private ListView listView;
	private NubiaCharacterListView characterListView;
	private RegionAdapter regionAdapter;
	private LoadingView loadingView;

	private LayoutInflater layoutInflater;
	/**
	 * Shared by the loader, the adapter and the click handler, and the adapter reads this list
	 * directly.
	 */
	private List<Province> regions = new ArrayList<Province>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_region_list);
		setTitle(R.string.service_center_list);
		layoutInflater = LayoutInflater.from(this);
		characterListView = (NubiaCharacterListView) findViewById(R.id.character_list);
		loadingView = (LoadingView) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.listView);
		characterListView.setOnTouchingLetterChangedListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position indexes regions directly; the id is sent as a string and the
				// name as given.
				Intent intent = new Intent(
						ServiceCenterRegionActivity.this,
						CompanyListActivity.class);
                intent.putExtra("provinceId", ""
						+ regions.get(position).getId());
                intent.putExtra("province",
						regions.get(position).getName());
				
				ServiceCenterRegionActivity.this.startActivity(intent);
			}

		});

		loadingView.setRefreshClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadRegions();
			}
		});

		// The first load starts as soon as the views and listeners are set up.
		loadRegions();
	}

	@Override
	public boolean scrollToSection(String s) {
		Logger.log("zpy", "onTouchingLetterChanged->" + s);
		// Returns false until a load has created the adapter, or when no section matches.
		if (s != null && regionAdapter != null) {
			Object[] objs = regionAdapter.getSections();
			if (objs != null) {
				Logger.log("zpy", "onTouchingLetterChanged section");
				int length = objs.length;
				for (int i = 0; i < length; i++) {
					Logger.log("zpy", "onTouchingLetterChanged section");
					// endsWith lets the touched string carry extra leading text and still match a
					// section label at its end.
					if (s.endsWith((String) objs[i])) {
						int position = regionAdapter.getPositionForSection(i);
						listView.smoothScrollToPosition(position);
						// setSelection right after the smooth scroll moves the list to the section
						// start at once.
						listView.setSelection(position);
						return true;
					}
				}
				return false;
			}

		}
		return false;

	}

	/**
	 * Section lookups go to a SectionIndexHelper built once over regions, the A to Z letters and
	 * the list's header count, so the handler makes a new adapter after each successful load.
	 */
	private final class RegionAdapter extends BaseAdapter implements
			SectionIndexer {

		private SectionIndexHelper sectionIndexer = null;
		private int headerCount;

		public RegionAdapter(int header_view_count) {
			headerCount = header_view_count;
			sectionIndexer = new SectionIndexHelper(regions,
					"ABCDEFGHIJKLMNOPQRSTUVWXYZ", headerCount);
		}

		@Override
		public int getCount() {
			return regions == null ? 0 : regions.size();
		}

		@Override
		public Object getItem(int position) {
			return regions == null ? null : regions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row view is inflated and its holder stored in the tag only when no recycled view
			// is given; recycled rows reuse the stored holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.region_list_item,
						null);
				ViewHolder holder = new ViewHolder();
				holder.regionName = (TextView) convertView
						.findViewById(R.id.region_name);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			Province region = regions.get(position);
			holder.regionName.setText(region.getName());
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// These fallbacks cover a missing helper: position 0, section -1 and a single blank
			// section.
			return sectionIndexer == null ? 0 : sectionIndexer
					.getPositionForSection(section);
		}

		@Override
		public int getSectionForPosition(int position) {
			return sectionIndexer == null ? -1 : sectionIndexer
					.getSectionForPosition(position);
		}

		@Override
		public Object[] getSections() {
			return sectionIndexer == null ? new String[] { " " } : sectionIndexer
					.getSections();
		}

		final class ViewHolder {
			TextView regionName;
		}

	}

	private void loadRegions() {
		loadingView.showLoading();
		ResultCallback callback = new ResultCallback() {

			@Override
			public void onSuccess(Object data, String msg) {
				// Null data is handled like an error and shows the failed view.
				if (data != null) {
					regions.clear();
					regions.addAll((List<Province>) data);
					// Sorting by pinyin puts provinces with the same leading letter next to each
					// other for the index.
					Collections.sort(regions, new Comparator<Province>() {
						@Override
						public int compare(Province lhs, Province rhs) {
							return lhs.getPinyin().compareTo(rhs.getPinyin());
						}
					});
					// UI updates go through the handler, with code 1 for success and 2 for
					// failure.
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
		ApiClient.getInstance().getProvinces(callback);
	}

	/**
	 * Created with the activity, so its messages are handled on the main thread whatever thread
	 * the callback runs on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingView.hideLoading();
				// The adapter is rebuilt here so its section helper sees the newly sorted list.
				regionAdapter = new RegionAdapter(listView.getHeaderViewsCount());
				listView.setAdapter(regionAdapter);
				Logger.log("zpy", "region mAdapter->" + regionAdapter.getCount());
				break;
			case 2:
				loadingView.showFailedView();
				break;
			}
		}

	};

}
