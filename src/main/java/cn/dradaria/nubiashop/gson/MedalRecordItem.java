/*
 * Read-only record of one medal grant: medal id and name, the imei and meid values, and the add
 * time, all kept as text.
 */
package cn.dradaria.nubiashop.gson;

public class MedalRecordItem {
    private String medalId;
    private String medalName;
    private String imei;
    private String meid;
    private String addTime;

    public String getMedalId() {
        return medalId;
    }

    public String getMedalName() {
        return medalName;
    }

    public String getImei() {
        return imei;
    }

    public String getMeid() {
        return meid;
    }

    public String getAddTime() {
        return addTime;
    }
}
