/*
 * Carries one order record as plain mutable fields: two pairs of imei and meid values, contact
 * fields, receive-side and out-side express details, several time strings, a charge, a score,
 * feedback and a numeric status with a text description. No method here moves the status or checks
 * one field against another; values are stored and returned exactly as set. Times, charges and
 * scores are kept as strings, so any parsing or arithmetic on them happens outside this class.
 */
package cn.dradaria.nubiashop.model;

public class ReturnFactoryOrder {

    /**
     * The status codes are plain ints; setStatus accepts any int and getStatus returns it
     * unchanged, with no mapping onto these constants.
     */
    public static final int STATUS_EVALUATED = 4;
    public static final int STATUS_OUT = 3;
    public static final int STATUS_REPAIR = 2;
    public static final int STATUS_RECEIVE = 1;
    /**
     * The four named codes rise from RECEIVE at 1 to EVALUATED at 4; STATUS_MIN_OUT at 300 sits
     * outside that sequence and is not referenced in this class.
     */
    public static final int STATUS_MIN_OUT = 300;

    /**
     * All reference fields start null with no defaults, unlike the empty-string defaults in
     * Production, so callers reading a getter before its setter must handle null.
     */
    private String id;
    private String imei;
    private String meid;
    private String mobile;
    private String orderSn;
    private int status;
    private String username;
    private String phoneModelId;
    private String phoneModel;
    /**
     * newImei and newMeid are separate from imei and meid; setting one pair never changes the
     * other.
     */
    private String newImei;
    private String newMeid;
    /**
     * The receive-side express trio and the out-side trio below are independent; the out side also
     * has its own receiver name and mobile, separate from username and mobile.
     */
    private String receiveExpressSn;
    private String receiveExpressBrand;
    private String receiveExpressId;
    /**
     * Each of the four time fields is an opaque string; no order between receive, repair and out
     * times is checked.
     */
    private String receiveTime;
    private String startRepairTime;
    private String finishRepairTime;
    private String outTime;
    private String outExpressSn;
    private String outExpressId;
    private String outExpressBrand;
    private String outReceiver;
    private String outMobile;
    /**
     * repairCharge and score are strings, so a value such as "12.50" is kept as text and no
     * numeric range or format is enforced here.
     */
    private String repairCharge;
    private String score;
    private String userFeeback;
    private String invoiceSn;
    /**
     * A stored flag, not derived from status, so status 4 with canEvaluate false can be
     * represented.
     */
    private boolean canEvaluate;
    /**
     * Independent text; changing status does not update it, so the two can disagree unless the
     * caller sets both.
     */
    private String statusDesc;

    public String getOutReceiver() {
        return outReceiver;
    }

    public void setOutReceiver(String outReceiver) {
        this.outReceiver = outReceiver;
    }

    public String getReceiveExpressId() {
        return receiveExpressId;
    }

    public void setReceiveExpressId(String receiveExpressId) {
        this.receiveExpressId = receiveExpressId;
    }

    /**
     * id is a String, and this class defines no equals of its own, so two orders compare equal
     * only when they are the same object.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMeid() {
        return meid;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneModelId() {
        return phoneModelId;
    }

    public void setPhoneModelId(String phoneModelId) {
        this.phoneModelId = phoneModelId;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getNewImei() {
        return newImei;
    }

    public void setNewImei(String newImei) {
        this.newImei = newImei;
    }

    public String getNewMeid() {
        return newMeid;
    }

    public void setNewMeid(String newMeid) {
        this.newMeid = newMeid;
    }

    public String getReceiveExpressSn() {
        return receiveExpressSn;
    }

    public void setReceiveExpressSn(String receiveExpressSn) {
        this.receiveExpressSn = receiveExpressSn;
    }

    public String getReceiveExpressBrand() {
        return receiveExpressBrand;
    }

    public void setReceiveExpressBrand(String receiveExpressBrand) {
        this.receiveExpressBrand = receiveExpressBrand;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public String getStartRepairTime() {
        return startRepairTime;
    }

    public void setStartRepairTime(String startRepairTime) {
        this.startRepairTime = startRepairTime;
    }

    public String getFinishRepairTime() {
        return finishRepairTime;
    }

    public void setFinishRepairTime(String finishRepairTime) {
        this.finishRepairTime = finishRepairTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getOutExpressSn() {
        return outExpressSn;
    }

    public void setOutExpressSn(String outExpressSn) {
        this.outExpressSn = outExpressSn;
    }

    public String getOutExpressId() {
        return outExpressId;
    }

    public void setOutExpressId(String outExpressId) {
        this.outExpressId = outExpressId;
    }

    public String getOutExpressBrand() {
        return outExpressBrand;
    }

    public void setOutExpressBrand(String outExpressBrand) {
        this.outExpressBrand = outExpressBrand;
    }

    public String getOutMobile() {
        return outMobile;
    }

    public void setOutMobile(String outMobile) {
        this.outMobile = outMobile;
    }

    public String getRepairCharge() {
        return repairCharge;
    }

    public void setRepairCharge(String repairCharge) {
        this.repairCharge = repairCharge;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getUserFeeback() {
        return userFeeback;
    }

    public void setUserFeeback(String userFeeback) {
        this.userFeeback = userFeeback;
    }

    public String getInvoiceSn() {
        return invoiceSn;
    }

    public void setInvoiceSn(String invoiceSn) {
        this.invoiceSn = invoiceSn;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isCanEvaluate() {
        return canEvaluate;
    }

    public void setCanEvaluate(boolean canEvaluate) {
        this.canEvaluate = canEvaluate;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * Lists every field in declaration order with string values in single quotes; a field never
     * set prints as the text null inside the quotes, for example imei='null'.
     */
    @Override
    public String toString() {
        return "ReturnFactoryOrder{" +
                "id='" + id + '\'' +
                ", imei='" + imei + '\'' +
                ", meid='" + meid + '\'' +
                ", mobile='" + mobile + '\'' +
                ", orderSn='" + orderSn + '\'' +
                ", status=" + status +
                ", username='" + username + '\'' +
                ", phoneModelId='" + phoneModelId + '\'' +
                ", phoneModel='" + phoneModel + '\'' +
                ", newImei='" + newImei + '\'' +
                ", newMeid='" + newMeid + '\'' +
                ", receiveExpressSn='" + receiveExpressSn + '\'' +
                ", receiveExpressBrand='" + receiveExpressBrand + '\'' +
                ", receiveExpressId='" + receiveExpressId + '\'' +
                ", receiveTime='" + receiveTime + '\'' +
                ", startRepairTime='" + startRepairTime + '\'' +
                ", finishRepairTime='" + finishRepairTime + '\'' +
                ", outTime='" + outTime + '\'' +
                ", outExpressSn='" + outExpressSn + '\'' +
                ", outExpressId='" + outExpressId + '\'' +
                ", outExpressBrand='" + outExpressBrand + '\'' +
                ", outReceiver='" + outReceiver + '\'' +
                ", outMobile='" + outMobile + '\'' +
                ", repairCharge='" + repairCharge + '\'' +
                ", score='" + score + '\'' +
                ", userFeeback='" + userFeeback + '\'' +
                ", invoiceSn='" + invoiceSn + '\'' +
                ", canEvaluate=" + canEvaluate +
                ", statusDesc='" + statusDesc + '\'' +
                '}';
    }
}
