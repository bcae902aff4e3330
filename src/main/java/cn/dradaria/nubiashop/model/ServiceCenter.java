/*
 * Parcelable service-centre record. writeToParcel writes the nine leading strings, the phone list
 * and workingTime in field order, and the protected constructor reads them back in that same
 * order; CREATOR sends every unparcel through that constructor. getName and getWorkingHours are
 * aliases that return agency and workingTime.
 */
package cn.dradaria.nubiashop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A service centre with its address and opening hours; the centre list hands it to the detail
 * screen as a Parcelable.
 */
public class ServiceCenter implements Parcelable {
    private String id;
    private String regionId;
    private String regionName;
    private String agency;
    private String address;
    private String serviceType;
    private String onSiteService;
    /**
     * Coordinates are kept as strings; nothing here parses or validates them.
     */
    private String longitude;
    private String latitude;
    /**
     * Carried by writeStringList and createStringArrayList, which pass a null list through as
     * null.
     */
    private List<String> phone;
    private String workingTime;

    public ServiceCenter() {
    }

    /**
     * Field order must match writeToParcel exactly; one mismatch shifts every later value into the
     * wrong field.
     */
    protected ServiceCenter(Parcel in) {
        id = in.readString();
        regionId = in.readString();
        regionName = in.readString();
        agency = in.readString();
        address = in.readString();
        serviceType = in.readString();
        onSiteService = in.readString();
        longitude = in.readString();
        latitude = in.readString();
        phone = in.createStringArrayList();
        workingTime = in.readString();
    }

    public static final Creator<ServiceCenter> CREATOR = new Creator<ServiceCenter>() {
        @Override
        public ServiceCenter createFromParcel(Parcel in) {
            return new ServiceCenter(in);
        }

        @Override
        public ServiceCenter[] newArray(int size) {
            return new ServiceCenter[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(regionId);
        dest.writeString(regionName);
        dest.writeString(agency);
        dest.writeString(address);
        dest.writeString(serviceType);
        dest.writeString(onSiteService);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeStringList(phone);
        dest.writeString(workingTime);
    }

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

    /**
     * There is no separate name field; the agency string is the name.
     */
    public String getName() {
        return agency;
    }

    /**
     * Same value as getWorkingTime.
     */
    public String getWorkingHours() {
        return workingTime;
    }
}
