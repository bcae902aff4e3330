/*
 * Lists every district from the local region database, sorted by pinyin, with a letter side-bar
 * that jumps to sections. Picking a row returns its name under "result_select_city" with result
 * code 3 and closes the screen. Loading runs on the work queue; the background task sorts the list
 * and posts message 1 or 2 to the handler. On the main thread, message 1 builds the adapter and
 * message 2 shows the failure view, whose refresh action reloads.
 */
package cn.dradaria.nubiashop.ui.account;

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

import cn.dradaria.nubiashop.BaseFragmentActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.WorkQueue;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaCharacterListView;
import cn.dradaria.nubiashop.view.ListAlphabetIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectCityActivity extends BaseFragmentActivity implements
        NubiaCharacterListView.OnTouchingLetterChangedListener {
    private ListView listView;
    private List<Region> regions = new ArrayList<Region>();
    private RegionAdapter adapter;
    private LayoutInflater inflater;
    private NubiaCharacterListView characterList;
    private LoadingView loadingView;
    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * Messages sent from the worker therefore run here, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingView.hideLoading();
                    // The adapter is built only after loading because ListAlphabetIndexer takes the
                    // region list when it is constructed. The header count is passed so section
                    // positions account for list headers.
                    adapter = new RegionAdapter(listView.getHeaderViewsCount());
                    listView.setAdapter(adapter);
                    Logger.log("SelectCity", "region mAdapter->" + adapter.getCount());
                    break;
                case 2:
                    loadingView.showFailedView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_region_list);
        setTitle(R.string.select_all_city);
        inflater = LayoutInflater.from(this);
        characterList = (NubiaCharacterListView) findViewById(R.id.character_list);
        loadingView = (LoadingView) findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listView);
        characterList.setOnTouchingLetterChangedListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent data = new Intent();
                // The click position is used directly as an index into regions.
                data.putExtra("result_select_city", regions.get(position).getRegionName());
                setResult(3, data);
                finish();
            }
        });

        loadingView.setRefreshClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadRegions();
            }
        });
        loadRegions();
    }

    @Override
    public boolean onLetterSelected(String s) {
        Logger.log("SelectCity", "onTouchingLetterChanged->" + s);
        if (s == null || adapter == null)
            return false;
        Object[] section = adapter.getSections();
        if (section != null) {
            Logger.log("SelectCity", "onTouchingLetterChanged section");
            for (int i = 0, length = section.length; i < length; i++) {
                Logger.log("SelectCity", "onTouchingLetterChanged section");
                // Matches with endsWith, so the letter string from the side-bar may carry a prefix
                // before the section label.
                if (s.endsWith((String) section[i])) {
                    int index = adapter.getPositionForSection(i);
                    // Starts a smooth scroll, then setSelection places the section's first row at
                    // the top.
                    listView.smoothScrollToPosition(index);
                    listView.setSelection(index);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void loadRegions() {
        // Clears the list so the failure or loading state starts empty. The worker then replaces
        // the whole list reference rather than filling it.
        loadingView.showLoading();
        regions.clear();
        try {
            WorkQueue.getInstance().add(new Runnable() {
                @Override
                public void run() {
                    regions = RegionDbHelper.getAllDistrict();
                    if (regions != null && regions.size() > 0) {
                        // Comparing pinyin strings lexicographically keeps rows with the same
                        // initial letter together, in line with the A–Z sections given to the
                        // indexer. A region with null pinyin would throw here.
                        Collections.sort(regions, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareRegions((Region) o1, (Region) o2);
                            }

                            public int compareRegions(Region o1, Region o2) {
                                return o1.getPingYin().compareTo(o2.getPingYin());
                            }
                        });
                        // Sent from the worker thread; the adapter is built when the handler runs
                        // this message on the main thread.
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }
            });

        } catch (Exception e) {
            // Catches only failures to queue the task. Exceptions inside run are not caught here.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending load-result message so it cannot touch views after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Supplies rows from regions and delegates section lookup to the alphabet indexer.
     */
    private class RegionAdapter extends BaseAdapter implements SectionIndexer {
        private ListAlphabetIndexer indexer;
        private int headerCount;

        public RegionAdapter(int headerCount) {
            this.headerCount = headerCount;
            // Built once over the list as it stands now, with A–Z as the section labels, offset by
            // the list's header count.
            indexer = new ListAlphabetIndexer(regions,
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                    this.headerCount);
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
            // Inflates and caches the name view only for a new row. Recycled rows reuse the holder
            // from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.region_list_item, null);
                ViewHolder mHolder = new ViewHolder();
                mHolder.regionName = (TextView) convertView.findViewById(R.id.region_name);
                convertView.setTag(mHolder);
            }
            ViewHolder mHolder = (ViewHolder) convertView.getTag();
            Region region = regions.get(position);
            mHolder.regionName.setText(region.getRegionName());
            return convertView;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // Fallbacks cover a missing indexer: section lookups go to row 0, and position lookups
            // return -1.
            return indexer != null ? indexer.getPositionForSection(sectionIndex) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return indexer != null ? indexer.getSectionForPosition(position) : -1;
        }

        @Override
        public Object[] getSections() {
            // With no indexer, a single blank section is returned, which matches no side-bar
            // letter.
            return indexer != null ? indexer.getSections() : new String[]{" "};
        }

        class ViewHolder {
            TextView regionName;
        }
    }

}
