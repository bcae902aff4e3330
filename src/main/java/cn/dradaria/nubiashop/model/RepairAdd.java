/*
 * Serializable record of a booked repair, so it can travel as a Serializable extra in an Intent or
 * Bundle. Every field but userName has a getter and setter; userName has a getter and no setter in
 * this class.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

/**
 * A repair appointment just booked: what the booking screen hands to the success screen (extra
 * "zz"), with the id the server gave it for a later cancel.
 */
public class RepairAdd implements Serializable {

    /**
     * Pinned so that adding or removing fields keeps the stream version; changing this value makes
     * instances serialised before unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String typeName;
    private String centerName;
    private String centerAddress;
    private String mobileNum;
    private String description;
    private String commitTime;
    private String userName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public void setCenterAddress(String centerAddress) {
        this.centerAddress = centerAddress;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCommitTime() {
        return commitTime;
    }

    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }

    public String getUserName() {
        return userName;
    }
}
