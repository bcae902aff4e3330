package cn.dradaria.nubiashop.gson;

import java.util.List;

/**
 * One page of the message centre's list.
 */
public class MessageList {
    private List<MessageItem> list;

    public List<MessageItem> getList() {
        return list;
    }
}
