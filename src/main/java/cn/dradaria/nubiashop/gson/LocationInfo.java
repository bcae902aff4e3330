/*
 * Mutable place record: every field has a getter and a setter, so a caller can fill it one field
 * at a time and others read the values back. Name and address parts are text, while the two
 * coordinates are doubles.
 */
package cn.dradaria.nubiashop.gson;

/**
 * A place found by the location service or a nearby search.
 */
public class LocationInfo {
    private String name;
    private String address;
    private String province;
    private String city;
    private String county;
    /**
     * Primitive doubles, so an unset position reads 0.0 and 0.0 and cannot be told apart from a
     * real point at those coordinates.
     */
    private double latitude;
    private double lonTitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLonTitude() {
        return lonTitude;
    }

    public void setLonTitude(double lonTitude) {
        this.lonTitude = lonTitude;
    }
}
