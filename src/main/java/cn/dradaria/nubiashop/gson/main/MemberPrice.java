/*
 * Gson model of a member price with status, price, rank id and rank name. These default to 0 or
 * "", except price, which stays null when absent.
 */
package cn.dradaria.nubiashop.gson.main;

import java.math.BigDecimal;

public class MemberPrice {
    private int status = 0;
    private BigDecimal price;
    private int rankid = 0;
    private String rankname = "";

    public int getStatus() {
        return status;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public int getRankid() {
        return rankid;
    }

    public String getRankname() {
        return rankname;
    }
}
