/*
 * Holds a list of NormalReservationInfo and a total, both set through setters, with no getters
 * declared.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class NormalReservationList {
    private List<NormalReservationInfo> list;
    private int total;

    public void setList(List<NormalReservationInfo> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
