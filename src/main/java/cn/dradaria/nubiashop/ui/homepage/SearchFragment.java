/*
 * Shows the search start page, with recent searches and a wrapped row of hot-word buttons. Both
 * lists are read from SearchHistoryUtils caches in onCreate, before any view exists, so the page
 * first draws from cache. Building the view queues requestHotWords on WorkQueue. A non-empty reply
 * replaces the hot words in place, saves them and posts message 1, and the handler then redraws
 * the buttons. A tap on a history entry or a search-type hot word fills the search box of the host
 * SearchActivity and runs its keyword search. The clear button empties the history and its cache.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.model.HotMerchandise;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.SearchHistoryUtils;
import cn.dradaria.nubiashop.utils.WorkQueue;
import cn.dradaria.nubiashop.view.LinewrapLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Search start page: shows up to 6 recent searches and the hot search words. Both lists are seeded
 * from SearchHistoryUtils, and the hot words are then refreshed from the network.
 */
public class SearchFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = SearchFragment.class.getSimpleName();

    private View rootView;
    private LinearLayout historyView, hotWordsView;
    private ListView historyListView;
    private HistoryAdapter historyAdapter;
    private View clearButton;
    private List<SearchResult> historyList;
    private List<HotMerchandise> hotWords;
    private Activity hostActivity;

    private LinewrapLayout hotWordsWrap;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. Message 1 therefore redraws the hot words there, whatever thread the network
     * callback uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                updateHotWordsVisibility();
                break;
            default:
                break;
            }
        }
    };

    public static Fragment newInstance() {
        Fragment fragment = new SearchFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so historyList and hotWords are never null when views read
        // them.
        loadLocalData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The cached view is reused when the fragment's view is rebuilt, for example after coming
        // back from the back stack. It must first leave its old parent, because a view can have
        // only one parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createContentView(inflater, container);
        }
        return rootView;
    }

    private View createContentView(LayoutInflater inflater,
            ViewGroup container) {
        View root = inflater.inflate(R.layout.search_view, container, false);
        historyView = (LinearLayout) root.findViewById(R.id.history_view);
        historyListView = (ListView) root.findViewById(R.id.history_listview);
        // Shows at most 6 history rows.
        historyAdapter = new HistoryAdapter(6);
        historyListView.setAdapter(historyAdapter);
        historyListView.setOnItemClickListener(this);
        updateHistoryVisibility();

        hotWordsView = (LinearLayout) root.findViewById(R.id.hot_words_view);
        hotWordsWrap = (LinewrapLayout) root.findViewById(R.id.hotword_wrapview);
        updateHotWordsVisibility();
        clearButton = root.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(this);
        // The fetch is queued so the cached words appear at once; fresh words arrive later through
        // the handler.
        WorkQueue.getInstance().add(new Runnable() {
            @Override
            public void run() {
                requestHotWords();
            }
        });
        return root;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Reads historyList directly because getItem returns null; positions line up because the
        // adapter shows the first maxCount entries in list order.
        SearchResult item = historyList.get(position);
        item.reportSearch(getActivity(), item.getName());
        // The host must be a SearchActivity or this cast throws.
        SearchActivity activity = (SearchActivity) getActivity();
        activity.fillSearchText(item.getName());
        activity.doKeywordSearch(item.getName());
    }

    private void updateHotWordsVisibility() {
        if (hotWords.size() > 0) {
            hotWordsView.setVisibility(View.VISIBLE);
            fillHotWords();
        } else {
            hotWordsView.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the old buttons first, so a refresh after the network reply does not duplicate them.
     */
    private void fillHotWords() {
        LayoutInflater inflater = LayoutInflater.from(hostActivity);
        hotWordsWrap.removeAllViews();
        hotWordsWrap.setHorizontalMargin(hostActivity.getResources()
                .getDimensionPixelSize(R.dimen.hot_search_item_horizontalmargin));
        for (final HotMerchandise hotMerchandise : hotWords) {
            View root = inflater.inflate(R.layout.hot_search_item, null);
            Button keyTV = (Button) root.findViewById(R.id.hot_search_key);
            keyTV.setText(hotMerchandise.getProductName());
            keyTV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 1 opens the product detail, 2 searches for the product name
                    if (hotMerchandise.getActionType() == 1) {
                        hotMerchandise.showDetail(hostActivity);
                    } else if (hotMerchandise.getActionType() == 2) {
                        SearchActivity activity = (SearchActivity) getActivity();
                        activity.fillSearchText(hotMerchandise.getProductName());
                        activity.doKeywordSearch(hotMerchandise.getProductName());
                    }
                }
            });
            hotWordsWrap.addView(root);
        }
    }

    private void updateHistoryVisibility() {
        // notifyDataSetChanged runs after the visibility change, so the list redraws after a clear
        // as well as on first build.
        if (historyList.size() > 0) {
            historyView.setVisibility(View.VISIBLE);
        } else {
            historyView.setVisibility(View.GONE);
        }
        historyAdapter.notifyDataSetChanged();
    }

    private void loadLocalData() {
        hotWords = SearchHistoryUtils.getHotMerchandiseCache();
        if (hotWords == null) {
            hotWords = new ArrayList<HotMerchandise>();
        }

        historyList = SearchHistoryUtils.getSearchHistoryCache();
        if (historyList == null) {
            historyList = new ArrayList<SearchResult>();
        }
    }

    private void requestHotWords() {
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onComplete(Object results, String requestkey) {
                Logger.debug(TAG, "onComplete");
                // A null or empty reply keeps the cached words. Clear plus addAll refills the same
                // list object, which the fill code reads.
                if (results != null) {
                    @SuppressWarnings("unchecked")
                    List<HotMerchandise> merchandises = (List<HotMerchandise>) results;
                    if (merchandises != null && merchandises.size() > 0) {
                        hotWords.clear();
                        hotWords.addAll(merchandises);
                        SearchHistoryUtils.saveHotMerchandiseCache(hotWords);
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onError(AppException error, String requestkey) {
                Logger.debug(TAG, "onError");
            }
        };

        BrowseService.INSTANCE.getHotSearchTopics(callback);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear_btn:
            // Clears the in-memory list and the saved cache together, so the history stays empty
            // when the page is built again.
            historyList.clear();
            SearchHistoryUtils.clearSearchHistoryCache();
            updateHistoryVisibility();
            break;

        default:
            break;
        }
    }

    public class HistoryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private int maxCount;

        HistoryAdapter(int count) {
            this.maxCount = count;
        }

        @Override
        public int getCount() {
            // Caps rows at maxCount: with 9 entries and max 6 it returns 6, and with 4 entries it
            // returns 4.
            return historyList == null ? 0
                    : historyList.size() > maxCount ?
                    maxCount : historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                           ViewGroup parent) {
            inflater = LayoutInflater.from(hostActivity);
            ViewHolder viewHolder;
            // Recycled rows keep their TextView in a ViewHolder tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_history_item,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.keyText = (TextView) convertView
                        .findViewById(R.id.search_key);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.keyText.setText(historyList.get(position).getName());
            return convertView;
        }
    }

    class ViewHolder {
        TextView keyText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending redraw so the handler does not touch views after the fragment is
        // destroyed.
        handler.removeMessages(1);
    }
}
