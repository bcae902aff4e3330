/*
 * Serializable, read-only rank entry: a rank number, a rank name and a growth value; the two ints
 * read 0 when unset.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;

public class MemberRanks implements Serializable {
    private int rank;
    private String rankName;
    private int growth;

    public int getRank() {
        return rank;
    }

    public String getRankName() {
        return rankName;
    }

    public int getGrowth() {
        return growth;
    }
}
