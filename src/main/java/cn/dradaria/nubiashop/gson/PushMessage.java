package cn.dradaria.nubiashop.gson;

/**
 * A pushed message: what it says, when its activity runs and what a tap opens (actionType 2 a web
 * page, 3 a screen, named by action).
 */
public class PushMessage {
    private String title;
    private String content;
    private String activeType;
    private String beginDate;
    private String endDate;
    private int actionType;
    private String action;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getActiveType() {
        return activeType;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getActionType() {
        return actionType;
    }

    public String getAction() {
        return action;
    }
}
