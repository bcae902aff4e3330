// Stand-in for the AMap search SDK's place search result (com.amap.api.services.poisearch.PoiResult).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    /** The places found. */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
