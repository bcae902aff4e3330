/*
 * Mutable splash image record; image, link and the start and end times can be read back, while
 * title, imageType and sortNum are set-only here.
 */
package cn.dradaria.nubiashop.model;

public class SplashImage {
    private String title;
    private String image;
    private String link;
    private String imageType;
    private String sortNum;
    /**
     * Longs default to 0; nothing here checks that startTime precedes endTime, and the class fixes
     * no unit.
     */
    private long startTime;
    private long endTime;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setSortNum(String sortNum) {
        this.sortNum = sortNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
