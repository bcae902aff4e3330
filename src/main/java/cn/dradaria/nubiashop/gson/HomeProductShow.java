/*
 * Groups a title with a list of HomeProductsInfo products and a list of HomeBannerInfo banners.
 * Both lists are null until set, and the getters return the stored references.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class HomeProductShow {
    private String homeTitle;
    private List<HomeProductsInfo> homeProduct;
    private List<HomeBannerInfo> homeBanner;

    public String getHomeTitle() {
        return homeTitle;
    }

    public void setHomeTitle(String homeTitle) {
        this.homeTitle = homeTitle;
    }

    public List<HomeProductsInfo> getHomeProduct() {
        return homeProduct;
    }

    public void setHomeProduct(List<HomeProductsInfo> homeProduct) {
        this.homeProduct = homeProduct;
    }


    public List<HomeBannerInfo> getHomeBanner() {
        return homeBanner;
    }

    public void setHomeBanner(List<HomeBannerInfo> homeBanner) {
        this.homeBanner = homeBanner;
    }
}
