/*
 * Plain holder for the fields mPrioritySn, mCanUse, mOrderId, mPriorityName, mStartTime, mEndTime,
 * mExpired, mOpname and mOpurl. Each one is set and read through its own accessor with no
 * validation or conversion.
 */
package cn.dradaria.nubiashop.model;

public class NBCode {

    private String mPrioritySn;
    /**
     * Held as a String, not a boolean, so callers compare its text; mExpired, by contrast, is an
     * int.
     */
    private String mCanUse;
    private String mOrderId;
    private String mPriorityName;
    /**
     * Start and end times stay unparsed strings, so nothing here checks their format or that the
     * start comes before the end.
     */
    private String mStartTime;
    private String mEndTime;
    private int mExpired;
    private String mOpname;
    private String mOpurl;

    public String getPrioritySn() {
        return mPrioritySn;
    }

    public void setPrioritySn(String prioritySn) {
        this.mPrioritySn = prioritySn;
    }

    public String getCanUse() {
        return mCanUse;
    }

    public void setCanUse(String canUse) {
        this.mCanUse = canUse;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        this.mOrderId = orderId;
    }

    public String getPriorityName() {
        return mPriorityName;
    }

    public void setPriorityName(String priorityName) {
        this.mPriorityName = priorityName;
    }

    public String getStartTime() {
        return mStartTime;
    }

    public void setStartTime(String startTime) {
        this.mStartTime = startTime;
    }

    public String getEndTime() {
        return mEndTime;
    }

    public void setEndTime(String endTime) {
        this.mEndTime = endTime;
    }

    public int getExpired() {
        return mExpired;
    }

    public void setExpired(int expired) {
        this.mExpired = expired;
    }

    public String getOpname() {
        return mOpname;
    }

    public void setOpname(String opname) {
        this.mOpname = opname;
    }

    public String getOpurl() {
        return mOpurl;
    }

    public void setOpurl(String opurl) {
        this.mOpurl = opurl;
    }
}
