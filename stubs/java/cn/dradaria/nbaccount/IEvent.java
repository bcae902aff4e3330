/*
 * Stand-in for the account SDK's analytics interface (no registry serves the SDK), which its
 * ReYun proxy implements.
 */
package cn.dradaria.nbaccount;

import android.content.Context;

import java.util.HashMap;

interface IEvent {
    void appStartEvent(HashMap<String, Object> eventParm);

    void appLoginedEvent(String userName, HashMap<String, Object> eventParams);

    void init(Context context, String appId, String appKey);
}
