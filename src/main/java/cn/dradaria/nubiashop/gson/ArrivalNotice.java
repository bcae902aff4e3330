/*
 * Pairs an sid string with an int status; both are only read here.
 */
package cn.dradaria.nubiashop.gson;

public class ArrivalNotice {
    private String sid;
    private int status;

    public String getSid() {
        return sid;
    }

    public int getStatus() {
        return status;
    }
}
