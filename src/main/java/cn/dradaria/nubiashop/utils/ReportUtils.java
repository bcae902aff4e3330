/*
 * Thin wrappers that forward analytics events to ReYunSDK, each logging through NeoLog first.
 * trackCustomEvent sends on the calling thread with a fixed "count"/"1" pair. trackProfile queues
 * a task on WorkQueue that updates the user profile and then sends a login_success event carrying
 * the account id.
 */
package cn.dradaria.nubiashop.utils;

import com.nubia.reyun.sdk.ReYunSDK;

import java.util.HashMap;
import java.util.Map;

public class ReportUtils {
  public static final String TAG = ReportUtils.class.getSimpleName();

  /**
   * 上报自定义事件
   * 
   * @param eventId 事件ID
   * @param map 属性
   */
  public static void trackCustomEvent(String eventId, HashMap<String, String> map) {
    NeoLog.i(TAG, "trackCustomEvent");
    ReYunSDK.getInstance().trackCustomEvent(eventId, "count", "1", (Map) map);
  }

  /**
   * 更新用户属性并上报登录成功事件
   * 
   * @param accountId 账号ID
   * @param map 属性
   */
  public static void trackProfile(final String accountId, final Map<String, Object> map) {
    NeoLog.i(TAG, "trackProfile");
    WorkQueue.getInstance().add(new Runnable() {

      @Override
      public void run() {
        // The profile update goes out before the login event, both inside the same queued task.
        ReYunSDK.getInstance().trackProfile(accountId, map);
        // 登录成功事件
        Map<String, Object> _map = new HashMap<String, Object>();
        _map.put("account_id", accountId);
        ReYunSDK.getInstance().trackCustomEvent("login_success", "count", "1", _map);
      }
    });

  }

}
