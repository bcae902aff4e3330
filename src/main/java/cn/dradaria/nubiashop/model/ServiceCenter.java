package cn.dradaria.nubiashop.model;

import java.util.List;

/**
 * A service centre with its address and opening hours.
 */
public class ServiceCenter {
    private String id;
    private String regionId;
    private String regionName;
    private String agency;
    private String address;
    private String serviceType;
    private String onSiteService;
    private String longitude;
    private String latitude;
    private List<String> phone;
    private String workingTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setOnSiteService(String onSiteService) {
        this.onSiteService = onSiteService;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }

    public String getWorkingTime() {
        return workingTime;
    }

    public void setWorkingTime(String workingTime) {
        this.workingTime = workingTime;
    }

    public String getName() {
        return agency;
    }

    public String getWorkingHours() {
        return workingTime;
    }
}
