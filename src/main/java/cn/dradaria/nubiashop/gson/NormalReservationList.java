/*
 * Wraps the reservation items under the field result, not list.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class NormalReservationList {
    private List<NormalReservationItem> result;

    public List<NormalReservationItem> getResult() {
        return result;
    }
}
