/*
 * Message page of type 2, logistics, whose rows MessageLogisticsAdapter draws from the base
 * fragment's shared list.
 */
package cn.dradaria.nubiashop.ui.account.message;

import cn.dradaria.nubiashop.gson.MessageItem;

import java.util.List;

public class MessageLogisticsFragment extends BaseMessageFragment<MessageItem> {

	@Override
	protected int getMessageType() {
		return 2;
	}

	@Override
	protected BaseMessageAdapter<MessageItem> createAdapter(List<MessageItem> list) {
		return new MessageLogisticsAdapter(context, list);
	}
}
