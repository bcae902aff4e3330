/*
 * Gson model of a phone page: exhibit blocks under "exhibit_info", an "informations" list of
 * entries, and strings for a suspension image, a suspension link and "csLink". Inside this class
 * the name ExhibitInfo means the nested PhonePage.ExhibitInfo, whose items are Exhibit objects,
 * not the package-level ExhibitInfo with its ExhibitItem. allInfo starts as a mutable ArrayList
 * and is filled or replaced through its accessors.
 */
package cn.dradaria.nubiashop.gson.main;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhonePage {
    /**
     * Resolves to the nested ExhibitInfo below, so each parsed item carries titles, two images,
     * media type, description and price rather than only an image and a link. Defaults to an
     * immutable empty list.
     */
    @SerializedName("exhibit_info")
    private List<ExhibitInfo> exhibitInfo = Collections.emptyList();
    /**
     * Bound to the JSON key "informations" but exposed as getInformation. When the key is absent
     * this is an immutable empty list, which cannot be added to.
     */
    private List<Information> informations = Collections.emptyList();
    private List<Information> allInfo = new ArrayList<>();
    /**
     * These three strings default to "", so a missing key gives an empty string rather than null;
     * only the first two have setters.
     */
    private String suspensionImg = "";
    private String suspensionLink = "";
    private String csLink = "";

    public String getCsLink() {
        return csLink;
    }

    public String getSuspensionImg() {
        return suspensionImg;
    }

    public void setSuspensionImg(String suspensionImg) {
        this.suspensionImg = suspensionImg;
    }

    public String getSuspensionLink() {
        return suspensionLink;
    }

    public void setSuspensionLink(String suspensionLink) {
        this.suspensionLink = suspensionLink;
    }

    public List<ExhibitInfo> getExhibitInfo() {
        return exhibitInfo;
    }

    public List<Information> getInformation() {
        return informations;
    }

    public List<Information> getAllInfo() {
        return allInfo;
    }

    public void setAllInfo(List<Information> allInfo) {
        this.allInfo = allInfo;
    }

    /**
     * One information entry. Each string defaults to "" when its key is absent. detailLinkType
     * defaults to 1, while type and position default to 0 because they have no initializer. Every
     * field except subTitle has a setter, so entries can be built or adjusted in code.
     */
    public static class Information {
        @SerializedName("entry_name")
        private String entryName = "";
        @SerializedName("entry_link_name")
        private String entryLinkName = "";
        @SerializedName("entry_link")
        private String entryLink = "";
        @SerializedName("detail_link")
        private String detailLink = "";
        private String title = "";
        @SerializedName("sub_title")
        private String subTitle = "";
        private String image = "";
        /**
         * Stays 1 unless the JSON supplies "detail_link_type"; any other value must come from the
         * data or from setDetailLinkType.
         */
        @SerializedName("detail_link_type")
        private int detailLinkType = 1;
        private int type;
        private int position;

        public String getEntryName() {
            return entryName;
        }

        public String getEntryLinkName() {
            return entryLinkName;
        }

        public String getDetailLink() {
            return detailLink;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getImage() {
            return image;
        }

        public int getDetailLinkType() {
            return detailLinkType;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }

        public void setEntryLinkName(String entryLinkName) {
            this.entryLinkName = entryLinkName;
        }

        public String getEntryLink() {
            return entryLink;
        }

        public void setEntryLink(String entryLink) {
            this.entryLink = entryLink;
        }

        public void setDetailLink(String detailLink) {
            this.detailLink = detailLink;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setDetailLinkType(int detailLinkType) {
            this.detailLinkType = detailLinkType;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Exhibit item of this page. Unlike the other models, its fields have no initial values, so
     * any absent key reads as null, including price, which is kept as a String.
     */
    public static class Exhibit {
        private String title;
        @SerializedName("sub_title")
        private String subTitle;
        @SerializedName("small_image")
        private String smallImage;
        @SerializedName("big_image")
        private String bigImage;
        private String link;
        @SerializedName("media_type")
        private String mediaType;
        private String description;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }

        public String getSmallImage() {
            return smallImage;
        }

        public String getBigImage() {
            return bigImage;
        }

        public String getLink() {
            return link;
        }

        public String getMediaType() {
            return mediaType;
        }

        public String getDescription() {
            return description;
        }

        public String getPrice() {
            return price;
        }
    }

    /**
     * Shadows the package-level ExhibitInfo within PhonePage; its item list starts as a mutable
     * ArrayList.
     */
    public static class ExhibitInfo {
        private int position;
        @SerializedName("exhibit_items")
        private List<Exhibit> exhibitItems = new ArrayList<>();

        public int getPosition() {
            return position;
        }

        public List<Exhibit> getExhibitItems() {
            return exhibitItems;
        }
    }
}
