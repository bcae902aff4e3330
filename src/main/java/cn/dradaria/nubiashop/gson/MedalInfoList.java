/*
 * Holds two lists for medals: the medal pictures and the receive log records. It implements
 * Serializable, and the lists are stored and returned as given.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName: MedalInfoList
 * @Description: 勋章信息
 */

public class MedalInfoList implements Serializable {
    private List<MedalPictureItem> medals;
    /**
     * Null until set; the getter returns the stored list, not a copy.
     */
    private List<MedalRecordItem> receiveLogs;

    public List<MedalPictureItem> getMedals() {
        return medals;
    }

    public void setMedals(List<MedalPictureItem> medals) {
        this.medals = medals;
    }

    public List<MedalRecordItem> getReceiveLogs() {
        return receiveLogs;
    }

    public void setReceiveLogs(List<MedalRecordItem> receiveLogs) {
        this.receiveLogs = receiveLogs;
    }

}
