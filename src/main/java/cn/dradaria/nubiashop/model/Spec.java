/*
 * Holds a product's specification data: a default SpecItem, a stock flag, spec and color name
 * lists, a map from color to its SpecItems, and a url. initAllSpec builds allSpecItem from the
 * colors list and that map, so setColors and setColorSpecList need to be called before it. The
 * other members are plain accessors.
 */
package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class Spec {
    /**
     * 商品的默认规格介绍
     */
    private SpecItem defaultSpecItem;
    
    /**
     * 是否有库存 true表示有库存 false 表示无货
     */
    private boolean stock;
    
    public List<SpecItem> allSpecItem;

    /**
     * Keyed by color name; initAllSpec looks up every entry of colors here.
     */
    private HashMap<String, List<SpecItem>> colorSpecList;
    
    /**
     * 规格列表
     */
    private List<String> allSpec;
    /**
     * 颜色列表
     */
    private List<String> colors;

    private String url;
    
    /**
     * Appends the SpecItems of each color in turn, then removes duplicates by passing them through
     * a HashSet. For example, color A with [x, y] and color B with [y, z] give four adds and three
     * kept items. Equality comes from SpecItem's equals and hashCode, and the final order is the
     * HashSet's, not the color order. When colors is null, the list is only created if needed.
     */
    public void initAllSpec(){
        if(allSpecItem == null){
            allSpecItem = new ArrayList<SpecItem>();
        }
        
        if(colors != null){
            for(String color : colors){
                allSpecItem.addAll(colorSpecList.get(color));
            }
            
            Logger.d("zxl", "initAllSpec-allSpecItem.size()1:"+allSpecItem.size());
            HashSet<SpecItem> hSet = new HashSet<SpecItem>(allSpecItem);
            allSpecItem.clear();
            allSpecItem.addAll(hSet);
            Logger.d("zxl", "initAllSpec-allSpecItem.size()2:"+allSpecItem.size());
        }
    }
    
    public SpecItem getDefaultSpecItem() {
        return defaultSpecItem;
    }

    public void setDefaultSpecItem(SpecItem defaultSpecItem) {
        this.defaultSpecItem = defaultSpecItem;
    }

    public boolean isStock() {
        return stock;
    }

    public void setStock(boolean stock) {
        this.stock = stock;
    }

    public HashMap<String, List<SpecItem>> getColorSpecList() {
        return colorSpecList;
    }

    public void setColorSpecList(HashMap<String, List<SpecItem>> colorSpecList) {
        this.colorSpecList = colorSpecList;
    }

    public List<String> getAllSpec() {
        return allSpec;
    }

    public void setAllSpec(List<String> allSpec) {
        this.allSpec = allSpec;
    }

    
    public List<String> getColors() {
        return colors;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

   
}
