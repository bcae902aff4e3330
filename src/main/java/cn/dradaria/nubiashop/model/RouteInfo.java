/*
 * Holds one route entry as three mutable strings, a time, an address and a remark, with no parsing
 * or validation.
 */
package cn.dradaria.nubiashop.model;

public class RouteInfo {

    private String mAcceptTime;
    private String mAcceptAddress;
    private String mRemark;

    public String getAcceptTime() {
        return mAcceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.mAcceptTime = acceptTime;
    }

    public String getAcceptAddress() {
        return mAcceptAddress;
    }

    public void setAcceptAddress(String acceptAddress) {
        this.mAcceptAddress = acceptAddress;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        this.mRemark = remark;
    }

    /**
     * Labels fields by their m-prefixed names; a field never set prints as null inside the quotes.
     */
    @Override
    public String toString() {
        return "RouteInfo{" +
                "mAcceptTime='" + mAcceptTime + '\'' +
                ", mAcceptAddress='" + mAcceptAddress + '\'' +
                ", mRemark='" + mRemark + '\'' +
                '}';
    }
}
