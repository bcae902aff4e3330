/*
 * Gson model of one exhibit block: an int position plus the items under "exhibit_items". Each item
 * carries a link and an image read from "small_image".
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class ExhibitInfo {
    private int position;
    /**
     * Starts as an immutable empty list, so a missing key yields no items instead of null.
     */
    @SerializedName("exhibit_items")
    private List<ExhibitItem> exhibitItems = Collections.emptyList();

    public int getPosition() {
        return position;
    }

    public List<ExhibitItem> getExhibitItems() {
        return exhibitItems;
    }

    public static class ExhibitItem {
        @SerializedName("small_image")
        private String image = "";
        private String link = "";

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
