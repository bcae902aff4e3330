/*
 * Mutable service-centre record with address, region ids and names, phones, feature flags,
 * coordinates and per-day opening times. Only code, name and legaladdress can be read back; every
 * other field has just a setter, and all values are stored as given without checks.
 */
package cn.dradaria.nubiashop.model;

public class ServiceNewCenter {
    /**
     * Has a setter but no getter, so from outside only code and name can tell centres apart.
     */
    private String id;
    private String code;
    private String name;
    private String runningtype;
    private String attribution;
    private String level;
    private String country;
    /**
     * Region ids and names are separate strings; setting one never updates the other.
     */
    private String provinceid;
    private String province;
    private String cityid;
    private String city;
    private String districtid;
    private String district;
    private String legaladdress;
    private String multibrandname;
    private String websiteorde;
    private String servicephone;
    private String replephone;
    /**
     * fixcenter, inchargeair, inchargequickly and indoor are strings, not booleans, so their
     * values are stored as text and never checked.
     */
    private String fixcenter;
    private String inchargeair;
    private String inchargequickly;
    private String indoor;
    /**
     * Coordinates are free strings and are not parsed here.
     */
    private String longitude;
    private String latitude;
    private String traffictips;
    /**
     * Open and close times come in pairs for weekdays, Saturday and Sunday; each is a free string
     * and nothing checks that opening comes before closing.
     */
    private String workopentime;
    private String workclosetime;
    private String saturdayopentime;
    private String saturdayclosetime;
    private String sundayopentime;
    private String sundayclosetime;
    private String countryid;
    /**
     * Primitive, so it is 0 until setIdNum runs.
     */
    private int idNum;

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRunningtype(String runningtype) {
        this.runningtype = runningtype;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setProvinceid(String provinceid) {
        this.provinceid = provinceid;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCityid(String cityid) {
        this.cityid = cityid;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrictid(String districtid) {
        this.districtid = districtid;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getLegaladdress() {
        return legaladdress;
    }

    public void setLegaladdress(String legaladdress) {
        this.legaladdress = legaladdress;
    }

    public void setMultibrandname(String multibrandname) {
        this.multibrandname = multibrandname;
    }

    public void setWebsiteorde(String websiteorde) {
        this.websiteorde = websiteorde;
    }

    public void setServicephone(String servicephone) {
        this.servicephone = servicephone;
    }

    public void setReplephone(String replephone) {
        this.replephone = replephone;
    }

    public void setFixcenter(String fixcenter) {
        this.fixcenter = fixcenter;
    }

    public void setInchargeair(String inchargeair) {
        this.inchargeair = inchargeair;
    }

    public void setInchargequickly(String inchargequickly) {
        this.inchargequickly = inchargequickly;
    }

    public void setIndoor(String indoor) {
        this.indoor = indoor;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setTraffictips(String traffictips) {
        this.traffictips = traffictips;
    }

    public void setWorkopentime(String workopentime) {
        this.workopentime = workopentime;
    }

    public void setWorkclosetime(String workclosetime) {
        this.workclosetime = workclosetime;
    }

    public void setSaturdayopentime(String saturdayopentime) {
        this.saturdayopentime = saturdayopentime;
    }

    public void setSaturdayclosetime(String saturdayclosetime) {
        this.saturdayclosetime = saturdayclosetime;
    }

    public void setSundayopentime(String sundayopentime) {
        this.sundayopentime = sundayopentime;
    }

    public void setSundayclosetime(String sundayclosetime) {
        this.sundayclosetime = sundayclosetime;
    }

    public void setCountryid(String countryid) {
        this.countryid = countryid;
    }

    public void setIdNum(int idNum) {
        this.idNum = idNum;
    }
}
