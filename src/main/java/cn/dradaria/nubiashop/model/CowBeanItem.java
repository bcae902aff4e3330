/*
 * Holds one record of cow beans: an income amount, two time strings, a note, an expiry flag and
 * the ids it belongs to. All of them are set and read through plain accessors with no checks.
 */
package cn.dradaria.nubiashop.model;

public class CowBeanItem {

    /**
     * Expiry is an int rather than a boolean, so callers test its numeric value; nothing here
     * limits it to 0 or 1.
     */
    private int mIsExpire;
    private int mID;
    private int memberId;
    private int mIncome;
    /**
     * Both times stay as unparsed strings; no ordering or format is checked here.
     */
    private String mIncomeTime;
    private String mEffectiveTime;
    private String mNote;

    public int getIsExpire() {
        return mIsExpire;
    }

    public void setIsExpire(int mIsExpire) {
        this.mIsExpire = mIsExpire;
    }

    public int getID() {
        return mID;
    }

    public void setID(int mID) {
        this.mID = mID;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getIncome() {
        return mIncome;
    }

    public void setIncome(int mIncome) {
        this.mIncome = mIncome;
    }

    public String getIncomeTime() {
        return mIncomeTime;
    }

    public void setIncomeTime(String mIncomeTime) {
        this.mIncomeTime = mIncomeTime;
    }

    public String getEffectiveTime() {
        return mEffectiveTime;
    }

    public void setEffectiveTime(String mEffectiveTime) {
        this.mEffectiveTime = mEffectiveTime;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String mNote) {
        this.mNote = mNote;
    }
}
