/*
 * Lists service regions fetched from the server, sorted by pinyin and indexed by letter so a side
 * letter bar can jump through the list. loadRegions asks ApiController for the regions. The
 * callback refills the shared regions list, sorts it on a WorkQueue thread and posts REFRESH_LIST
 * to the handler, or posts LOAD_ERROR on failure. On the main thread the handler hides the loading
 * view and installs a new RegionAdapter, whose indexer maps letters to list positions for
 * onLetterSelected. Tapping a region opens CompanyListActivity with that region's id and name.
 */
package cn.dradaria.nubiashop.ui.service;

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
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.WorkQueue;
import cn.dradaria.nubiashop.view.LoadingView;
import cn.dradaria.nubiashop.view.NubiaCharacterListView;
import cn.dradaria.nubiashop.view.ListAlphabetIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ServiceCenterRegionActivity extends BaseFragmentActivity implements
        NubiaCharacterListView.OnTouchingLetterChangedListener {

    private NubiaCharacterListView characterList;
    private ListView listView;
    private LoadingView loadingView;
    private LayoutInflater inflater;
    private RegionAdapter adapter;
    /**
     * Shared by the adapter, the click listener and the load callback. It is cleared and refilled
     * on each successful load but never replaced, so the adapter and listener always read the
     * current contents.
     */
    private List<Region> regions = new ArrayList<Region>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_region_list);
        setTitle(R.string.service_center_list);

        inflater = LayoutInflater.from(this);
        characterList = (NubiaCharacterListView) findViewById(R.id.character_list);
        loadingView = (LoadingView)findViewById(R.id.loading);
        listView = (ListView) findViewById(R.id.listView);

        characterList.setOnTouchingLetterChangedListener(this);
        // The province id is passed as a string, built by appending an empty string to getId().
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ServiceCenterRegionActivity.this, CompanyListActivity.class);
                intent.putExtra("provinceId", regions.get(position).getId()+"");
                intent.putExtra("province", regions.get(position).getRegionName());
                startActivity(intent);
            }
        });
        // The retry action on the failed view reruns the whole load, including the loading state.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRegions();
            }
        });
        loadRegions();
    }


    /**
     * Scrolls to the first section whose label ends the touched string. It returns true on a
     * match, and false when the string, adapter or sections are missing or nothing matches. For
     * example, with sections {"A","B","C"} and s = "C", i = 2 matches and the list jumps to
     * getPositionForSection(2). Before the first successful load the adapter is null, so every
     * touch returns false.
     */
    @Override
    public boolean onLetterSelected(String s) {
        Logger.debug("dev", "onTouchingLetterChanged->"+s);
        if (s != null && adapter != null) {
            Object[] sections = adapter.getSections();
            if (sections != null) {
                Logger.debug("dev", "onTouchingLetterChanged section");
                int length = sections.length;
                for (int i = 0; i < length; i++) {
                    Logger.debug("dev", "onTouchingLetterChanged section");
                    if (s.endsWith((String)sections[i])) {
                        int position = adapter.getPositionForSection(i);
                        // setSelection follows the smooth scroll so the target row is put in place
                        // immediately.
                        listView.smoothScrollToPosition(position);
                        listView.setSelection(position);
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Shows the loading state, then requests regions. The callback reaches the views only through
     * the handler, so view updates happen on the main thread.
     */
    private void loadRegions() {
        loadingView.showLoading();
        RequestCallback callback = new RequestCallback() {

            @Override
            public void onComplete(Object result, String desc) {
                // A null result takes the same path as an error and shows the failed view.
                if (result != null) {
                    regions.clear();
                    regions.addAll((List<Region>)result);
                    // sort by pinyin off the main thread, then refresh the list
                    WorkQueue.getInstance().add(new Runnable() {
                        @Override
                        public void run() {
                            // Orders regions by their pinyin strings using String.compareTo, that
                            // is, by character code.
                            Collections.sort(regions, new Comparator() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return compareRegions((Region)lhs, (Region)rhs);
                                }

                                public int compareRegions(Region region1, Region region2) {
                                    return region1.getPingYin().compareTo(region2.getPingYin());
                                }
                            });
                            handler.sendEmptyMessage(REFRESH_LIST);
                        }
                    });
                } else {
                    handler.sendEmptyMessage(LOAD_ERROR);
                }
            }

            @Override
            public void onError(AppException e, String order) {
                handler.sendEmptyMessage(LOAD_ERROR);
            }
        };
        ApiController.getInstance().requestRegions(callback);
    }



    /**
     * Message codes that the load callback posts to the handler.
     */
    private static final int LOAD_ERROR = 0x02;
    private static final int REFRESH_LIST = 0x01;
    /**
     * Created by a field initializer while the activity is constructed on the main thread. The
     * no-argument constructor binds it to that thread's looper, so handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    loadingView.hideLoading();
                    // A fresh adapter rebuilds ListAlphabetIndexer from the sorted list. The header
                    // count is passed so section positions match list positions.
                    adapter = new RegionAdapter(listView.getHeaderViewsCount());
                    listView.setAdapter(adapter);
                    Logger.debug("dev", "region mAdapter->" + adapter.getCount());
                    break;

                case LOAD_ERROR:
                    loadingView.showFailedView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending REFRESH_LIST or LOAD_ERROR messages so the handler no longer touches
            // views after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the regions list and implements SectionIndexer by delegating to a ListAlphabetIndexer
     * built over the same list with the A–Z alphabet. Without an indexer, sections fall back to a
     * single blank label, with position 0 and section -1.
     */
    private class RegionAdapter extends BaseAdapter implements SectionIndexer {
        private ListAlphabetIndexer indexer;
        private int headerCount;
        public RegionAdapter(int headerCount) {
            this.headerCount = headerCount;
            indexer = new ListAlphabetIndexer(
                    regions,"ABCDEFGHIJKLMNOPQRSTUVWXYZ", this.headerCount);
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
            // Inflates a row and caches its TextView in a ViewHolder only for a new view; recycled
            // views reuse the holder from their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.region_list_item, null);
                ViewHolder holder = new ViewHolder();
                holder.regionNameView = (TextView)convertView.findViewById(R.id.region_name);
                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder)convertView.getTag();
            Region region = regions.get(position);
            viewHolder.regionNameView.setText(region.getRegionName());
            return convertView;
        }

        @Override
        public int getPositionForSection(int section) {
            return indexer != null ? indexer.getPositionForSection(section) : 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            return indexer != null ? indexer.getSectionForPosition(position) : -1;
        }

        @Override
        public Object[] getSections() {
            return indexer != null ? indexer.getSections() : new String[]{" "};
        }

        class ViewHolder {

            TextView regionNameView;
        }
    }
}
