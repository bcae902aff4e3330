/*
 * Adds member id, canBuy, flag and email to BaseReservationInfo, each with a setter and no getter
 * declared.
 */
package cn.dradaria.nubiashop.model;

public class NormalReservationInfo extends BaseReservationInfo {
    private int memberId;
    /**
     * An int, so it reads 0 until setCanBuy runs.
     */
    private int canBuy;
    private String flag;
    private String email;

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setCanBuy(int canBuy) {
        this.canBuy = canBuy;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
