/*
 * Gson model of a page that holds exhibit blocks, "cate_acc" category entries and two product
 * lists, "content" and "recommend". None of these four parsed lists has an initial value, so each
 * is null when its key is absent. Their setters let them be replaced after parsing.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IntelligentEcology {
    @SerializedName("exhibit_info")
    private List<ExhibitInfo> exhibitInfo;
    @SerializedName("cate_acc")
    private List<CateSingleInfo> cateAcc;
    private List<Product> content;
    private List<Product> recommend;
    /**
     * The only list created up front; it has no setter, so it is filled in place through the list
     * that getImageList returns.
     */
    private List<ExhibitInfo.ExhibitItem> imageList = new ArrayList<>();

    public List<ExhibitInfo.ExhibitItem> getImageList() {
        return imageList;
    }

    public List<ExhibitInfo> getExhibitInfo() {
        return exhibitInfo;
    }

    public void setExhibitInfo(List<ExhibitInfo> exhibitInfo) {
        this.exhibitInfo = exhibitInfo;
    }

    public List<Product> getContent() {
        return content;
    }

    public void setContent(List<Product> content) {
        this.content = content;
    }

    public List<Product> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<Product> recommend) {
        this.recommend = recommend;
    }

    public List<CateSingleInfo> getCateAcc() {
        return cateAcc;
    }

    public void setCateAcc(List<CateSingleInfo> cateAcc) {
        this.cateAcc = cateAcc;
    }
}
