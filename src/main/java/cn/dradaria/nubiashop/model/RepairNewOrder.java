/*
 * Serializable record of one repair appointment, holding device identifiers, client and
 * service-centre contact data, the appointment window and the cancel state. Values go in through
 * setters and are stored as given. Many fields have a setter but no getter, so within this class
 * they are write-only.
 */
package cn.dradaria.nubiashop.model;

/**
 * No serialVersionUID is declared, so the stream version is computed from the class shape and any
 * field change makes earlier serialised instances unreadable.
 */
public class RepairNewOrder implements java.io.Serializable {
    private String id;
    /**
     * Numeric id kept next to the string id; it has a setter but no getter here.
     */
    private int idNum;
    /**
     * appointmentstatus and orderStatus are separate strings; only appointmentstatus can be read
     * back.
     */
    private String appointmentstatus;
    private String orderSN;
    private String phoneModel;
    private String ncode;
    private String imei;
    private String meid;
    private String orderStatus;
    /**
     * openID and userID are set-only here.
     */
    private String openID;
    private String userID;
    private String clientname;
    private String clientphone;
    private String servicephone;
    private String detailaddress;
    private String traffictips;
    private String serviceCenterName;
    /**
     * Held as an int, unlike the string time fields, so a value above Integer.MAX_VALUE cannot be
     * stored.
     */
    private int submitTime;
    private String source;
    private String yydate;
    /**
     * yydate, yyksdate, yyjsdate, begintime and endtime are free strings; nothing here checks that
     * a start comes before its end.
     */
    private String yyksdate;
    private String yyjsdate;
    private String userCancelTime;
    private String description;
    private String outletsmessage;
    /**
     * Kept apart from yydate; the two are set independently and nothing here keeps them
     * consistent.
     */
    private String appointmentdatestr;
    private String begintime;
    private String endtime;
    /**
     * Primitive, so it reads 0 until setCancelStatus runs and is never null, unlike the string
     * fields.
     */
    private int cancelStatus;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdNum(int idNum) {
        this.idNum = idNum;
    }

    public String getAppointmentstatus() {
        return appointmentstatus;
    }

    public void setAppointmentstatus(String appointmentstatus) {
        this.appointmentstatus = appointmentstatus;
    }

    public void setOrderSN(String orderSN) {
        this.orderSN = orderSN;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getNcode() {
        return ncode;
    }

    public void setNcode(String ncode) {
        this.ncode = ncode;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMeid(String meid) {
        this.meid = meid;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setClientname(String clientname) {
        this.clientname = clientname;
    }

    public String getClientphone() {
        return clientphone;
    }

    public void setClientphone(String clientphone) {
        this.clientphone = clientphone;
    }

    public void setServicephone(String servicephone) {
        this.servicephone = servicephone;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public void setTraffictips(String traffictips) {
        this.traffictips = traffictips;
    }

    public String getServiceCenterName() {
        return serviceCenterName;
    }

    public void setServiceCenterName(String serviceCenterName) {
        this.serviceCenterName = serviceCenterName;
    }

    public void setSubmitTime(int submitTime) {
        this.submitTime = submitTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setYydate(String yydate) {
        this.yydate = yydate;
    }

    public void setYyksdate(String yyksdate) {
        this.yyksdate = yyksdate;
    }

    public void setYyjsdate(String yyjsdate) {
        this.yyjsdate = yyjsdate;
    }

    public void setUserCancelTime(String userCancelTime) {
        this.userCancelTime = userCancelTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOutletsmessage() {
        return outletsmessage;
    }

    public void setOutletsmessage(String outletsmessage) {
        this.outletsmessage = outletsmessage;
    }

    public String getAppointmentdatestr() {
        return appointmentdatestr;
    }

    public void setAppointmentdatestr(String appointmentdatestr) {
        this.appointmentdatestr = appointmentdatestr;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }
}
