package cn.dradaria.nubiashop.gson.main;

import java.util.List;

/**
 * The products of one accessory category of an aggregate page.
 */
public class SearchAcc {
    private List<Product> result;

    public List<Product> getResult() {
        return result;
    }
}
