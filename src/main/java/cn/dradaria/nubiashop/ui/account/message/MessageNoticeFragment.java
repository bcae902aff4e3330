/*
 * Message page of type 3, notices, whose rows MessageNoticeAdapter draws from the base fragment's
 * shared list.
 */
package cn.dradaria.nubiashop.ui.account.message;

import cn.dradaria.nubiashop.gson.MessageItem;

import java.util.List;

public class MessageNoticeFragment extends BaseMessageFragment<MessageItem> {

	@Override
	protected int getMessageType() {
		return 3;
	}

	@Override
	protected BaseMessageAdapter<MessageItem> createAdapter(List<MessageItem> list) {
		return new MessageNoticeAdapter(context, list);
	}
}
