package cn.dradaria.nubiashop.gson;

import cn.dradaria.nubiashop.model.SearchResult;

import java.util.ArrayList;

/**
 * One page of the search result screen's list.
 */
public class SearchResultList {
    private ArrayList<SearchResult> searchList;

    public ArrayList<SearchResult> getSearchList() {
        return searchList;
    }
}
