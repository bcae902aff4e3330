/*
 * Maps a ReservationType code to a new list fragment.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

public class ReservationFragmentFactory {

    /**
     * Returns a new fragment for NORMAL or DEPOSITE, and null for any other code, so callers must
     * check the result.
     */
    public static BaseReservationFragment<?> newInstance(int type) {
        BaseReservationFragment<?> fragment = null;
        switch (type) {
            case ReservationType.NORMAL:
                fragment = new NormalReservationFragment();
                break;
            case ReservationType.DEPOSITE:
                fragment = new DepositeReservationFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
