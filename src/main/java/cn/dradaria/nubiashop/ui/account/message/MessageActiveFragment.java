/*
 * Message page of type 1, the activity messages, whose rows MessageActiveAdapter draws from the
 * base fragment's list.
 */
package cn.dradaria.nubiashop.ui.account.message;

import cn.dradaria.nubiashop.gson.MessageItem;

import java.util.List;

public class MessageActiveFragment extends BaseMessageFragment<MessageItem> {

	@Override
	protected int getMessageType() {
		return 1;
	}

	@Override
	protected BaseMessageAdapter<MessageItem> createAdapter(List<MessageItem> list) {
		return new MessageActiveAdapter(context, list);
	}
}
