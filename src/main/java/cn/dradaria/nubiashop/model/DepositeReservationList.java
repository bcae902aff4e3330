/*
 * Mutable page of deposit reservations: the list and a total count that reads 0 until set.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class DepositeReservationList {
    private List<DepositeReservationInfo> list;
    /**
     * Kept apart from the list, so it need not equal list.size().
     */
    private int total;

    public List<DepositeReservationInfo> getList() {
        return list;
    }

    public void setList(List<DepositeReservationInfo> list) {
        this.list = list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
