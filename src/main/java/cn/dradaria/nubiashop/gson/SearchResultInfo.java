/*
 * Pairs a list of SearchResult objects with the key string they go with.
 */
package cn.dradaria.nubiashop.gson;

import cn.dradaria.nubiashop.model.SearchResult;

import java.util.ArrayList;

/**
 * @ClassName: SearchResultInfo
 * @Description: 搜索结果信息
 */
public class SearchResultInfo {
    private ArrayList<SearchResult> mList;
    private String key;

    /**
     * Stores the given list reference and key as they are, with no copy or null check, so later
     * changes to the list appear here.
     */
    public SearchResultInfo(ArrayList<SearchResult> list, String key) {
        this.mList = list;
        this.key = key;
    }

    /**
     * Named getmList after the field mList, and returns the stored list itself.
     */
    public ArrayList<SearchResult> getmList() {
        return mList;
    }

    public void setmList(ArrayList<SearchResult> mList) {
        this.mList = mList;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
