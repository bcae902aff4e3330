/*
 * Mutable tracking step: a description and its time, both plain strings with a getter and a setter
 * each.
 */
package cn.dradaria.nubiashop.gson;

public class LogisticsInfo {
    private String info;
    private String time;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
