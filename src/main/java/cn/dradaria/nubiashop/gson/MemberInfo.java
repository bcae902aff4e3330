/*
 * Carries a member summary: rank name, rank URL and number, credit, an amount, counts of favorites
 * and coupons, and unpaid and unreceived counts.
 */
package cn.dradaria.nubiashop.gson;

/**
 * @ClassName: MemberInfo
 * @Description: 会员信息
 */

public class MemberInfo {
    /**
     * The fields are package-private, so code in this package can read or write them directly and
     * skip the setters.
     */
    String rankname;
    String rankurl;
    int credit;
    /**
     * A float, so decimal amounts lose precision beyond about seven significant digits.
     */
    float recyleamount;
    /**
     * Stored as a String, while the unpaid and unreceived counts are ints, so numeric use of this
     * value needs parsing.
     */
    String favoritenum;
    String couponnum;
    /**
     * An int that defaults to 0 when never set.
     */
    int unpaid;
    int unreceived;
    int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getUnpaid() {
        return unpaid;
    }

    public void setUnpaid(int unpaid) {
        this.unpaid = unpaid;
    }

    public int getUnreceived() {
        return unreceived;
    }

    public void setUnreceived(int unreceived) {
        this.unreceived = unreceived;
    }

    public String getRankname() {
        return rankname;
    }

    public void setRankname(String rankname) {
        this.rankname = rankname;
    }

    public String getRankurl() {
        return rankurl;
    }

    public void setRankurl(String rankurl) {
        this.rankurl = rankurl;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public float getRecyleamount() {
        return recyleamount;
    }

    public void setRecyleamount(float recyleamount) {
        this.recyleamount = recyleamount;
    }

    public String getFavoritenum() {
        return favoritenum;
    }

    public void setFavoritenum(String favoritenum) {
        this.favoritenum = favoritenum;
    }

    public String getCouponnum() {
        return couponnum;
    }

    public void setCouponnum(String couponnum) {
        this.couponnum = couponnum;
    }
}
