/*
 * Maps a message-type number to its list fragment: 1 gives activity messages, 2 logistics and 3
 * notices. Any other value returns null.
 */
package cn.dradaria.nubiashop.ui.account.message;

public class MessageFragmentFactory {
	public static BaseMessageFragment<?> newInstance(int type){
		BaseMessageFragment<?> fragment=null;
		switch (type) {
		case 1:
			fragment=new MessageActiveFragment();
			break;
		case 2:
			fragment=new MessageLogisticsFragment();
			break;
		case 3:
			fragment=new MessageNoticeFragment();
			break;

		default:
		}
		return fragment;
	}
}
