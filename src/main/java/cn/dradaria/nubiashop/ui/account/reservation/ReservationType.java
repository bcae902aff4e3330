/*
 * Codes that the fragment factory switches on to pick a list.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

public class ReservationType { // 预约类型， --普通预约活动 --定金预约活动

    public static final int NORMAL = 0;
    public static final int DEPOSITE = 1;
}
