package cn.dradaria.nubiashop.gson;

import java.util.List;

public class CanBuyInsuranceList {
    private List<CanBuyInsurance> list;

    public List<CanBuyInsurance> getList() {
        return list;
    }
}
