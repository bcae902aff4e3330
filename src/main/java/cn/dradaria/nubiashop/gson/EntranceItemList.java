/*
 * Holds a background image string and a list of EntranceItemInfo icons for an entrance area. The
 * getters return the stored references, and an unset list is null.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class EntranceItemList {
    private String bgImage;
    private List<EntranceItemInfo> icons;

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public List<EntranceItemInfo> getIcons() {
        return icons;
    }

    public void setIcons(List<EntranceItemInfo> icons) {
        this.icons = icons;
    }
}
