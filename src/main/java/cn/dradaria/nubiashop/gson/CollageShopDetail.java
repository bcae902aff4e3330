/*
 * Carries the detail data for one collage shop entry as Gson reads it from JSON. Each
 * @SerializedName maps a snake_case JSON key onto a camelCase field, and the members list arrives
 * as nested UserItem objects. There is no logic here: setters store the value given, and getters
 * hand back the stored values and references, lists included.
 */
package cn.dradaria.nubiashop.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollageShopDetail {

    private String name;
    /**
     * Gson matches the JSON key "sub_name", not the field name. If the key is renamed on either
     * side, this field is simply left null, with no error.
     */
    @SerializedName("sub_name")
    private String subName;
    @SerializedName("group_price")
    private String groupPrice;
    @SerializedName("single_price")
    private String singlePrice;
    @SerializedName("image_id")
    private String imageId;
    /**
     * Held as long, so a numeric JSON value parses without an int overflow. When the key is absent
     * it stays 0, which callers cannot tell apart from a real zero.
     */
    @SerializedName("remaining_time")
    private long remainingTime;
    @SerializedName("remaining_num")
    private long remainingNum;
    @SerializedName("license_result_url")
    private String licenseResultUrl;
    @SerializedName("share_content")
    private String shareContent;

    /**
     * A primitive int, so a missing "group_num" reads as 0 rather than null.
     */
    @SerializedName("group_num")
    private int groupNum;
    @SerializedName("unique_code")
    private String uniqueCode;
    @SerializedName("status_tag")
    private int statusTag;
    /**
     * Filled from the "item_users" key, although the field is named userItem. If the key is absent
     * it stays null, so callers must check for null before iterating.
     */
    @SerializedName("item_users")
    private List<UserItem> userItem;


    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getLicenseResultUrl() {
        return licenseResultUrl;
    }

    public void setLicenseResultUrl(String licenseResultUrl) {
        this.licenseResultUrl = licenseResultUrl;
    }

    public int getGroupNum() {
        return groupNum;
    }

    public void setGroupNum(int groupNum) {
        this.groupNum = groupNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    public String getSinglePrice() {
        return singlePrice;
    }

    public void setSinglePrice(String singlePrice) {
        this.singlePrice = singlePrice;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    public long getRemainingNum() {
        return remainingNum;
    }

    public void setRemainingNum(long remainingNum) {
        this.remainingNum = remainingNum;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public int getStatusTag() {
        return statusTag;
    }

    public void setStatusTag(int statusTag) {
        this.statusTag = statusTag;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public List<UserItem> getUserItem() {
        return userItem;
    }

    public void setUserItem(List<UserItem> userItem) {
        this.userItem = userItem;
    }

    /**
     * One member shown in the detail, read from each element of "item_users". Being static, it can
     * be created without a surrounding CollageShopDetail instance.
     */
    public static class UserItem {
        @SerializedName("display_name")
        private String displayName;
        @SerializedName("avatar_url" )
        private String avatarUrl;
        /**
         * A boolean primitive, so a missing "self_tag" reads as false.
         */
        @SerializedName("self_tag" )
        private boolean selfTag;
        /**
         * Reads as false when "master_tag" is missing, the same as selfTag.
         */
        @SerializedName("master_tag" )
        private boolean masterTag;

        public boolean isMasterTag() {
            return masterTag;
        }

        public void setMasterTag(boolean masterTag) {
            this.masterTag = masterTag;
        }

        public boolean isSelfTag() {
            return selfTag;
        }

        public void setSelfTag(boolean selfTag) {
            this.selfTag = selfTag;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }
    }
}
