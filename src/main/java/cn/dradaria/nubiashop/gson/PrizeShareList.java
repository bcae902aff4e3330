/*
 * Wraps PrizeShareItem entries under the field result; getResult may return null.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class PrizeShareList {
    private List<PrizeShareItem> result;

    public List<PrizeShareItem> getResult() {
        return result;
    }
}
