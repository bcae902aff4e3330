/*
 * Holds the home page lists in two groups, hot and jingxuan, each with a product list, a banner
 * list and a separately stored count. The counts are not derived from, or checked against, the
 * list sizes.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * @ClassName: HomeProductsList
 * @Description: 首页产品列表 
 */

public class HomeProductsList {
    /**
     * Set independently of hot; nothing keeps this value equal to hot.size().
     */
    private int hotCount;
    private int jingxuanCount;
    private List<HomeProductsInfo> hot;
    private List<HomeBannerInfo> hotBanner;
    private List<HomeProductsInfo> jingxuan;
    /**
     * Spelled jinxuanBanner, without the g used in jingxuan, and the accessors keep that spelling.
     */
    private List<HomeBannerInfo> jinxuanBanner;


    public int getHotCount() {
        return hotCount;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public int getJingxuanCount() {
        return jingxuanCount;
    }

    public void setJingxuanCount(int jingxuanCount) {
        this.jingxuanCount = jingxuanCount;
    }

    public List<HomeProductsInfo> getHot() {
        return hot;
    }

    public void setHot(List<HomeProductsInfo> hot) {
        this.hot = hot;
    }

    public List<HomeBannerInfo> getHotBanner() {
        return hotBanner;
    }

    public void setHotBanner(List<HomeBannerInfo> hotBanner) {
        this.hotBanner = hotBanner;
    }

    public List<HomeProductsInfo> getJingxuan() {
        return jingxuan;
    }

    public void setJingxuan(List<HomeProductsInfo> jingxuan) {
        this.jingxuan = jingxuan;
    }

    public List<HomeBannerInfo> getJinxuanBanner() {
        return jinxuanBanner;
    }

    public void setJinxuanBanner(List<HomeBannerInfo> jinxuanBanner) {
        this.jinxuanBanner = jinxuanBanner;
    }


    /**
     * Gives one more than the number of hot products: four hot items give 5. Only hot is counted,
     * and a null hot list throws a NullPointerException.
     */
    public int size(){
        return hot.size() + 1;
    }

}
