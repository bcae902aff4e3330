/*
 * Mutable repair order record filled field by field through setters. Apart from a few direct
 * getters, it exposes data through alias getters at the end that read differently named fields, so
 * a caller asking for the type, condition or commit time gets phoneModel, orderStatusDesc or
 * submitTime. Most fields are set-only within this class.
 */
package cn.dradaria.nubiashop.model;

/**
 * A repair order of the old service-centre API.
 */
public class RepairOrder {
    private String id;
    private String orderSn;
    private String openId;
    private String username;
    private String mobile;
    private String imei;
    private String phoneModelId;
    private String phoneModel;
    private String description;
    private String serviceCenterId;
    private String serviceCenterName;
    private String serviceCenterAddress;
    private String orderStatus;
    private String orderStatusDesc;
    /**
     * All times are raw strings; nothing here parses them or checks their order from submit
     * through accept, appointment and finish.
     */
    private String submitTime;
    private String userCancelTime;
    private String acceptTime;
    private String appointedTime;
    private String repairFinishTime;
    private String orderFinishTime;
    private String remarks;
    /**
     * Kept as a string, so no range is checked.
     */
    private String score;
    private String userFeedback;
    private String viewTag;
    private String responseToUser;
    private String firstResponseTime;
    /**
     * Id and name pairs for province and city are set separately; setting one never updates the
     * other.
     */
    private String provinceId;
    private String province;
    private String cityId;
    private String city;
    private String source;
    /**
     * Primitive flag, false until setCanCancel is called, so an order whose data never sets it
     * reads as not cancelable.
     */
    private boolean canCancel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhoneModelId(String phoneModelId) {
        this.phoneModelId = phoneModelId;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setServiceCenterId(String serviceCenterId) {
        this.serviceCenterId = serviceCenterId;
    }

    public void setServiceCenterName(String serviceCenterName) {
        this.serviceCenterName = serviceCenterName;
    }

    public void setServiceCenterAddress(String serviceCenterAddress) {
        this.serviceCenterAddress = serviceCenterAddress;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderStatusDesc(String orderStatusDesc) {
        this.orderStatusDesc = orderStatusDesc;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public void setUserCancelTime(String userCancelTime) {
        this.userCancelTime = userCancelTime;
    }

    public void setAcceptTime(String acceptTime) {
        this.acceptTime = acceptTime;
    }

    public void setAppointedTime(String appointedTime) {
        this.appointedTime = appointedTime;
    }

    public void setRepairFinishTime(String repairFinishTime) {
        this.repairFinishTime = repairFinishTime;
    }

    public void setOrderFinishTime(String orderFinishTime) {
        this.orderFinishTime = orderFinishTime;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setUserFeedback(String userFeedback) {
        this.userFeedback = userFeedback;
    }

    public void setViewTag(String viewTag) {
        this.viewTag = viewTag;
    }

    public void setResponseToUser(String responseToUser) {
        this.responseToUser = responseToUser;
    }

    public void setFirstResponseTime(String firstResponseTime) {
        this.firstResponseTime = firstResponseTime;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    /**
     * Returns serviceCenterId, not the centre name; serviceCenterName has a setter but no getter
     * here.
     */
    public String getCenterId() {
        return serviceCenterId;
    }

    public String getCenterAddress() {
        return serviceCenterAddress;
    }

    /**
     * The raw submitTime string, returned without formatting.
     */
    public String getCommitTime() {
        return submitTime;
    }

    /**
     * Returns the readable orderStatusDesc, not the orderStatus code, so calling only
     * setOrderStatus leaves this null.
     */
    public String getCondition() {
        return orderStatusDesc;
    }

    /**
     * Returns the model name phoneModel, not phoneModelId.
     */
    public String getType() {
        return phoneModel;
    }

    /**
     * Reads canCancel; see the field for its default.
     */
    public boolean isCancelable() {
        return canCancel;
    }
}
