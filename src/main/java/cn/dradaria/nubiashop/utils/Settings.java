/*
 * Stores the message-push switch and a start and end hour through PrefEditor private preferences
 * under the app context, and combines them in canReceiveMessage to decide whether a message may
 * arrive now. All access goes through the single INSTANCE.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.AppContext;

import java.util.Calendar;

public enum Settings {
    INSTANCE;

    static final String KEY_ENABLE_MESSAGE = "enable_message";

    static final String KEY_MESSAGE_START = "enable_message_start";

    static final String KEY_MESSAGE_END = "enable_message_end";

    /**
     * 保存用户是否开启推送的状态
     */
    public void setMessageNotificationState(boolean enable) {
        PrefEditor.writePrivateBoolean(AppContext.getAppContext(), KEY_ENABLE_MESSAGE, enable);
    }

    public boolean getMessageNotificationState() {
        return PrefEditor.readPrivateBoolean(AppContext.getAppContext(), KEY_ENABLE_MESSAGE, true);
    }

    public int getStartTime() {
        return PrefEditor.readPrivateInt(AppContext.getAppContext(), KEY_MESSAGE_START, 0);
    }

    public void setStartTime(int start) {
        PrefEditor.writePrivateInt(AppContext.getAppContext(), KEY_MESSAGE_START, start);
    }

    public int getEndTime() {
        return PrefEditor.readPrivateInt(AppContext.getAppContext(), KEY_MESSAGE_END, 23);
    }

    public void setEndTime(int end) {
        PrefEditor.writePrivateInt(AppContext.getAppContext(), KEY_MESSAGE_END, end);
    }

    /**
     * Returns false when push is off; otherwise it compares the current hour with the window. When
     * start < end the window is [start, end): start 9 and end 18 let hour 17 through and block
     * hour 18. When start >= end the window wraps past midnight: start 22 and end 7 allow hours 23
     * and 3 and block 12, and equal values allow every hour. The defaults 0 and 23 block only hour
     * 23.
     */
    public boolean canReceiveMessage() {
        boolean receive = true;
        if (getMessageNotificationState()) {
            int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int start = INSTANCE.getStartTime();
            int end = INSTANCE.getEndTime();
            if (start < end) {
                if (hourOfDay < start || hourOfDay >= end) {
                    receive = false;
                }
            } else {
                if (hourOfDay < start && hourOfDay >= end) {
                    receive = false;
                }
            }
        } else {
            receive = false;
        }
        return receive;
    }
}
