/*
 * Maps a tab position to a new fragment: 0 gives RewardShareSendFragment, 1
 * RewardShareReceiverFragment, 2 PrizeShareFragment; any other position returns null.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

/**
 * fragment工厂类
 */
public class ShareFragmentFactory {

	public static BaseShareFragment<?> newInstance(int position) {
		BaseShareFragment<?> fragment = null;
		switch (position) {
		case 0:
			fragment = new RewardShareSendFragment();
			break;
		case 1:
			fragment = new RewardShareReceiverFragment();
			break;
		case 2:
			fragment = new PrizeShareFragment();
			break;
		}
		return fragment;
	}
}
