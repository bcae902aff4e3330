package cn.dradaria.nubiashop.model;

/**
 * The province, city and district ids of one district, read from its parent path.
 */
public class RegionUnion {
    public int mProvinceId;
    public int mCityId;
    public int mDistrictId;
}
