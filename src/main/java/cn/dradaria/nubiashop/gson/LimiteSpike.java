/*
 * Holds one limited-time sale: a url, the time left until it begins and until it ends, the product
 * list, and a membership flag. Values are stored as given, with no countdown or checking.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * @ClassName: LimiteSpike
 * @Description: 限时抢购
 */

public class LimiteSpike {

    private String url;
    /**
     * An int with no unit fixed by this class. Nothing here checks that it is non-negative or
     * smaller than endlefttime.
     */
    private int beginlefttime;
    private int endlefttime;
    /**
     * A list of LimiteSpikeItem entries, null until set; the getter returns the stored reference.
     */
    private List<LimiteSpikeItem> productinfo;
    private boolean hasmembership;

    public int getBeginlefttime() {
        return beginlefttime;
    }

    public void setBeginlefttime(int beginlefttime) {
        this.beginlefttime = beginlefttime;
    }

    public int getEndlefttime() {
        return endlefttime;
    }

    public void setEndlefttime(int endlefttime) {
        this.endlefttime = endlefttime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<LimiteSpikeItem> getProductinfo() {
        return productinfo;
    }

    public void setProductinfo(List<LimiteSpikeItem> productinfo) {
        this.productinfo = productinfo;
    }

    /**
     * Boolean accessor named isHasmembership after the field hasmembership.
     */
    public boolean isHasmembership() { return hasmembership; }

    public void setHasmembership(boolean hasmembership) { this.hasmembership = hasmembership; }
}
