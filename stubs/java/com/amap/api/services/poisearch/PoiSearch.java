// Stand-in for the AMap search SDK's nearby place search (com.amap.api.services.poisearch.PoiSearch),
// which no registry serves: the places around the bound's centre come from android.location.Geocoder
// (up to the page size), handed to the listener on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String query;
        final String category;
        final String city;
        int pageSize = 20;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        /** Page size. */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Searches asynchronously. */
    public void searchPOIAsyn() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PoiItem> items = new ArrayList<PoiItem>();
                int code = 1000;
                try {
                    // Only the bound's centre and the page size are used: the keyword, category,
                    // city and radius are never read, so without a bound the result is an empty
                    // list with code 1000, while AMap's PoiSearch searches the keyword and
                    // category in the city or bound.
                    if (bound != null && Geocoder.isPresent()) {
                        List<Address> places = new Geocoder(context).getFromLocation(
                                bound.center.getLatitude(), bound.center.getLongitude(), query.pageSize);
                        if (places != null) {
                            for (Address place : places) {
                                items.add(new PoiItem(place));
                            }
                        }
                    }
                } catch (Exception e) {
                    code = 1802;
                }
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(new PoiResult(items), rCode);
                        }
                    }
                });
            }
        }, "PoiSearch").start();
    }
}
