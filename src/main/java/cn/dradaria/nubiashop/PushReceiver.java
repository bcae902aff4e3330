/*
 * Receives NeoPush pass-through messages and acts on the first message in each non-empty batch.
 * Its JSON content is parsed into a PushMessage and shown as a notification. The raw content is
 * stored in preferences, and the parsed message is kept in AppContext. The launcher icon and
 * widget are then refreshed and a statistics event is recorded.
 */
package cn.dradaria.nubiashop;

import cn.dradaria.neopush.sdk.NeoPushCommandMessage;
import cn.dradaria.neopush.sdk.NeoPushMessage;
import cn.dradaria.neopush.sdk.PushMessageReceiver;
import cn.dradaria.nubiashop.gson.PushMessage;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NotificationHelper;
import cn.dradaria.nubiashop.utils.PrefEditor;
import cn.dradaria.nubiashop.utils.PressKeyboardUtils;

import java.util.HashMap;
import java.util.List;

public class PushReceiver extends PushMessageReceiver {

    private final String logTag = PushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(List<NeoPushMessage> pushMessage) {
        super.onReceivePassThroughMessage(pushMessage);

        // A null or empty batch returns before any logging, event posting or parsing.
        if (null == pushMessage || pushMessage.size() == 0) return;

        String str = AppContext.getGson().toJson(pushMessage);
        Logger.info(logTag, "onReceivePassThroughMessage:" + str);

        // Posts event 1 on the event bus before the message is handled.
        EventBusHelper.post(1, "");
        // Only pushMessage.get(0) is read; any further messages in the same batch are not
        // processed.
        handlePushMessage(pushMessage);

    }

    @Override
    public void onReceiveRegisterResult(NeoPushCommandMessage command) {
        super.onReceiveRegisterResult(command);
        Logger.info(logTag, "onReceiveRegisterResult:" + String.valueOf(command.isResult()));
    }


    @Override
    public void onCommandResult(NeoPushCommandMessage message) {
        super.onCommandResult(message);
        Logger.info(logTag, "onReceiveRegisterResult:" + String.valueOf(message.isResult()));
    }

    //处理
    public void handlePushMessage(List<NeoPushMessage> pushMessage) {
        //1.解析消息
        PushMessage message = AppContext.getGson().fromJson(pushMessage.get(0).getContent(), PushMessage.class);
        //2.弹出通知栏
        NotificationHelper.INSTANCE.showNotification(message);
        //保存推送内容
        PrefEditor.writePublicString(AppContext.getAppContext(), "push_message", pushMessage.get(0).getContent());
        //3.保存当前推送消息
        AppContext.setPushMessage(message);

        //4.自动添加桌面图标
        PressKeyboardUtils.makeIconNewActivity(AppContext.getAppContext(), ShopStartActivity.class, false, message.getActiveType());

        //5.通知小部件更新
        PressKeyboardUtils.showWidget(AppContext.getAppContext());

        // The statistics event carries the raw JSON content rather than the parsed fields.
        HashMap<String, String> map = new HashMap();
        map.put("push_content", pushMessage.get(0).getContent());
        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(), "push_message", map);
    }


}
