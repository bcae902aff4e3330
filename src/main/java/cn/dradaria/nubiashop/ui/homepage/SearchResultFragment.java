/*
 * Shows a list of search results in a ListView built in code, with an adapter that reads the
 * results list directly. A tap on a row adds that result to the search history first and then asks
 * the result to open its own detail screen in the hosting activity.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.SearchHistoryUtils;

import java.util.ArrayList;

/**
 * Live results while the user types: one row per product name. A tap keeps the product in the
 * search history and opens it.
 */
public class SearchResultFragment extends Fragment {
    /**
     * Starts empty, so a fragment built with a null list shows no rows.
     */
    private ArrayList<SearchResult> results = new ArrayList<SearchResult>();

    public static Fragment newInstance(ArrayList<SearchResult> results) {
        SearchResultFragment fragment = new SearchResultFragment();
        if (results != null) {
            // The caller's list itself is stored, so rows follow that list's contents when the
            // adapter next reads it.
            fragment.results = results;
        }
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return results.size();
            }

            @Override
            public Object getItem(int position) {
                return results.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated only when there is none to reuse; a recycled row just gets
                    // its text replaced.
                    convertView = inflater.inflate(R.layout.search_history_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.search_key))
                        .setText(results.get(position).getName());
                return convertView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to the results index, since the list has no header
                // rows.
                SearchResult result = results.get(position);
                SearchHistoryUtils.addToSearchHistory(result);
                result.showDetail(getActivity());
            }
        });
        return listView;
    }
}
