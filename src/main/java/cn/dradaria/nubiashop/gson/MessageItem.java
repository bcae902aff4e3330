/*
 * Read-only message entry: title, content, image id and app link as text, a subType number, a flag
 * string, and a begin and end time.
 */
package cn.dradaria.nubiashop.gson;

/**
 * One message of the message centre. Times are in seconds.
 */
public class MessageItem {
    private String title;
    private String content;
    private String imageId;
    private String appLink;
    private int subType;
    private String messageFlag;
    /**
     * Longs in seconds, so multiply by 1000 before handing them to APIs that take milliseconds,
     * such as java.util.Date; 1700000000 becomes 1700000000000.
     */
    private long beginTime;
    private long endTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageId() {
        return imageId;
    }

    public String getAppLink() {
        return appLink;
    }

    public int getSubType() {
        return subType;
    }

    public String getMessageFlag() {
        return messageFlag;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
