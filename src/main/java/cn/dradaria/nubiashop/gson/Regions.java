/*
 * Wraps a list of Region objects under the key regioninfo and carries a TAG string built from the
 * class's simple name.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * @ClassName: Regions
 * @Description: 区域信息集合
 */
public final class Regions {

    /**
     * Evaluates to "Regions".
     */
    public static final String TAG = Regions.class.getSimpleName();
    
    /**
     * Null until set; the getter returns the stored reference.
     */
    private List<Region> regioninfo;

    public List<Region> getRegioninfo() {
        return regioninfo;
    }

    public void setRegioninfo(List<Region> regioninfo) {
        this.regioninfo = regioninfo;
    }
  
}
