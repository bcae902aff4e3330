/*
 * Wraps CanBuyInsurance entries; getList returns the held ArrayList itself, or null if unset.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;

public class CanBuyInsuranceList {
    private ArrayList<CanBuyInsurance> list;

    public ArrayList<CanBuyInsurance> getList() {
        return list;
    }
}
