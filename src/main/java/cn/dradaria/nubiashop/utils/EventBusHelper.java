/*
 * Wraps greenrobot's default EventBus. Every posted event is an EventInfo carrying a type code and
 * a payload, and register may be called repeatedly for the same subscriber.
 */
package cn.dradaria.nubiashop.utils;

import cn.dradaria.nubiashop.gson.EventInfo;

import de.greenrobot.event.EventBus;

/**
 * Posts EventInfo events on the default bus; subscribers receive them in onEventMainThread.
 */
public class EventBusHelper {

    public static void register(Object subscriber) {
        // EventBus throws when a subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(int type, Object object) {
        EventBus.getDefault().post(new EventInfo(type, object));
    }
}
