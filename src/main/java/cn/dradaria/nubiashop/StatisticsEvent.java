/*
 * Holds string constants, grouped by prefix into EVENT_ and KEY_ names, plus two helpers that
 * report an event. The map overload hands one Runnable to WorkQueue that sends the event to
 * MobclickAgent and then to ReportUtils.trackCustomEvent. The plain overload calls MobclickAgent
 * at once on the caller's thread and skips ReportUtils. Only each constant's string value reaches
 * those calls, so renaming a constant changes nothing recorded, while changing a value does.
 */
package cn.dradaria.nubiashop;

import android.content.Context;

import cn.dradaria.nubiashop.utils.ReportUtils;
import cn.dradaria.nubiashop.utils.WorkQueue;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StatisticsEvent {

    /**
     * Event strings are not unique across the class: several EVENT_ values equal KEY_ values, so a
     * recorded value alone cannot tell which constant produced it.
     */
    public static final String EVENT_LIST_CLICK = "list_click";// 各列表点击统计 和 产品分享统计

    /**
     * Same string as KEY_PRODUCT_RECOMMEND, so either constant sends an identical value.
     */
    public static final String EVENT_PRODUCT_RECOMMEND = "product_recommend_click";// 产品详情页产品推荐模块点击事件

    public static final String EVENT_FREQUENTLY_QUESTION = "frequently_question_click";// 常见问题点击

    public static final String EVENT_PURCHASE = "purchase";// 立即购买

    public static final String EVENT_BANNER_CLICK = "banner_click";// Banner点击

    public static final String EVENT_NUBIA_ZONE = "nubia_zone";// nubia专区

    public static final String EVENT_LIMIT_SPIKE = "limit_spike";// 限时秒杀

    public static final String EVENT_RESERVATION = "reservation";// 预约

    public static final String EVENT_ADD_PURCHASE = "add_purchase";// 加入代购单

    public static final String EVENT_APPOINTMENT = "appointment";// 我的预约

    // 我很忙
    public static final String EVENT_COMMUNITY = "community_click";// 社区点击

    /**
     * Shares its value with KEY_CONSULTATION_PAGE.
     */
    public static final String EVENT_CONSULTATION_PAGE = "consultation_page_click";// 咨询页点击

    public static final String EVENT_FEEDBACK = "feedback";// 意见反馈

    public static final String EVENT_SERVICE_FACT = "service_fact_click";// 售后服务条款

    public static final String EVENT_TRADE_IN = "trade_in_click";// 以旧换新

    public static final String EVENT_NB_CODE = "NB_code_click";// N币码点击

    public static final String EVENT_SERVICE_CENTER_REGION = "service_center_region";// 查服务中心

    public static final String EVENT_RETURN_FACTORY = "return_factory";// 返修退换货

    public static final String EVENT_CUSTOMER_SERVICE = "customer_service";// 客服中心

    public static final String EVENT_QUERY_FACT = "query_fact";// 查询企业资质

    public static final String EVENT_CLEAR_CASH = "clear_cash";// 清除缓存
    // 我很忙 结束

    public static final String EVENT_CART = "cart";//购物车提交订单

    /**
     * Equal to KEY_CART_RECOMMEND, just as EVENT_CART equals KEY_CART.
     */
    public static final String EVENT_CART_RECOMMEND = "cart_recommend";//购物车推荐产品

    public static final String EVENT_SUBMIT_ORDER = "submit_order";//提交订单

    /**
     * Equal to KEY_ONLINE_SERVICE; EVENT_RECEIVE_ADDRESS likewise equals KEY_RECEIVE_ADDRESS.
     */
    public static final String EVENT_ONLINE_SERVICE = "online_service";//统计在线客服

    public static final String EVENT_RECEIVE_ADDRESS = "receive_address";//编辑收货地址

    public static final String EVENT_USE_COWBEAN = "use_cowbean";//使用牛牛豆

    public static final String EVENT_USE_COUPON = "use_coupon";//使用优惠券

    public static final String EVENT_LEFTIMG = "leftimg";// 首页商品分类顶部左侧图片

    public static final String EVENT_RIGHT_TOP_IMG = "right_top_img";// 首页商品分类顶部右侧上方图片

    public static final String EVENT_SEARCH_BTN_ONCLICK = "search_btn_onclick";// 普通版搜索按钮点击

    public static final String EVENT_PRESSURE_KEYBOARD = "pressure_keyboard";// 力度键盘点击情况

    public static final String EVENT_RIGHT_BOTTOM_IMG = "right_bottom_img";// 首页商品分类顶部右侧下方图片

    public static final String EVENT_CLASSIFICATION_NAME = "classification_name";// 首页商品分类页头部分类名称

    public static final String EVENT_WEB_RESERVATION = "web_reservation";// 专题页面预约统计

    public static final String EVENT_WEB_SHARE = "web_share";// 专题页面分享统计

    public static final String EVENT_HOME_DISCOVER = "home_discover";// 首页发现

    public static final String EVENT_REGISTER_SUCCESS = "register_success";// 普通用户注册成功

    public static final String EVENT_LOGIN_SUCCESS = "login_success";// 普通用户登录成功

    public static final String EVENT_ORDER_REWARD_SUCCESS = "order_reward_success";// 新的下单有奖

    public static final String EVENT_SHARE = "share";// 我很忙>我很忙>分享

    /**
     * The value carries a web_ prefix that the constant name lacks, so search by value when
     * matching reports.
     */
    public static final String EVENT_LOTTERY = "web_lottery";// 抽奖

    public static final String EVENT_NEW_USER_COUPON_SUCCESS = "new_user_coupon_success";// 新用户优惠券

    /**
     * Same value as KEY_SEARCH. EVENT_SEARCH_BTN_ONCLICK is a separate string, so the two are
     * recorded as different events.
     */
    public static final String EVENT_SEARCH = "search";// 统计搜索按钮点击次数

    public static final String EVENT_PAY_SUCCESS = "pay_success";// 支付成功

    public static final String EVENT_SHARE_REWARD_SUCCESS = "share_reward_success";// 新的分享有奖

    public static final String EVENT_PUSH_MESSAGE = "push_message";// 打开推送统计

    public static final String EVENT_FORGET_PSW = "forget_psw";// 忘记密码

    // 定义统计的key
    public static final String KEY_LIST_CLICK = "key_list_click";

    /**
     * KEY_ constants are plain strings too; nothing here ties a given key to a given event.
     */
    public static final String KEY_NUBIA_ZONE = "key_nubia_zone";// nubia专区

    public static final String KEY_PRODUCT_RECOMMEND = "product_recommend_click";// 产品详情页产品推荐模块点击事件

    public static final String KEY_FREQUENTLY_QUESTION = "frequently_question";// 常见问题点击

    /**
     * The value is immediately_buy, not purchase, so it differs from EVENT_PURCHASE.
     */
    public static final String KEY_PURCHASE = "immediately_buy";// 立即购买

    public static final String KEY_BANNER_CLICK = "key_banner_click";// Banner点击

    public static final String KEY_APPOINTMENT = "key_appointment";// 预约

    public static final String KEY_APP = "app";

    public static final String KEY_ACCOUNT_ID = "account_id";

    public static final String KEY_TOKEN_ID = "token_id";

    public static final String KEY_TIME = "time";

    public static final String KEY_IMEI = "imei";

    public static final String KEY_PRESSURE_TYPE = "key_pressure_type";

    public static final String KEY_FEEDBACK = "key_feedback";// 意见反馈

    /**
     * The share keys mix case styles, such as share_Sina and share_QZone beside share_weinxin.
     * HashMap keys match only on the exact string, so the case must be kept.
     */
    public static final String KEY_SHARE_WEINXIN = "share_weinxin";

    public static final String KEY_SHARE_SINA = "share_Sina";

    public static final String KEY_COMMUNITY = "community";// 社区点击

    public static final String KEY_CONSULTATION_PAGE = "consultation_page_click";// 咨询页点击

    public static final String KEY_CLEAR_CACHE = "key_clear_cache";// 清除缓存

    public static final String KEY_PUSH_CONTENT = "push_content";

    /**
     * Equal to EVENT_LIMIT_SPIKE.
     */
    public static final String KEY_LIMIT_SPIKE = "limit_spike";// 限时秒杀

    public static final String KEY_SHARE_QZONE = "share_QZone";

    public static final String KEY_SHARE_WEIXINFRIEND = "share_WeixinFriend";

    public static final String KEY_SHARE_REWARD = "new_share_reward";

    public static final String KEY_ORDER_REWARD = "new_order_reward";

    public static final String KEY_NEW_USER_COUPON = "new_user_coupon";

    public static final String KEY_LEFTIMG = "key_leftimg";

    public static final String KEY_RIGHT_TOP_IMG = "key_right_top_img";// 首页商品分类顶部右侧上方图片

    public static final String KEY_RIGHT_BOTTOM_IMG = "key_right_bottom_img";// 首页商品分类顶部右侧下方图片

    public static final String KEY_CLASSIFICATION_NAME = "key_classification_name";// 首页商品分类页头部分类名称

    public static final String KEY_SERVICE_FACT = "service_fact";// 售后服务条款

    public static final String KEY_TRADE_IN = "trade_in";// 以旧换新

    public static final String KEY_NB_CODE = "NB_code";// N币码点击

    public static final String KEY_QUERY_FACT = "key_query_fact";// 查询企业资质

    public static final String KEY_SERVICE_CENTER_REGION = "key_service_center_region";// 查服务中心

    public static final String KEY_RETURN_FACTORY = "key_return_factory";// 返修退换货

    public static final String KEY_CUSTOMER_SERVICE = "key_customer_service";// 客服中心

    /**
     * Equal to EVENT_HOME_DISCOVER.
     */
    public static final String KEY_HOME_DISCOVER = "home_discover";// 首页发现

    public static final String KEY_SEARCH_NAME = "search_name";// 搜索关键词

    public static final String KEY_SEARCH = "search";// 统计搜索按钮点击次数

    public static final String KEY_CART_RECOMMEND = "cart_recommend";// 购物车推荐产品

    public static final String KEY_ADD_PURCHASE = "key_add_purchase";// 加入代购单

    /**
     * KEY_SUBMIT's value submit does not equal EVENT_SUBMIT_ORDER's submit_order.
     */
    public static final String KEY_CART = "cart";

    public static final String KEY_SUBMIT = "submit";

    public static final String KEY_RECEIVE_ADDRESS = "receive_address";

    public static final String KEY_USE_COWBEAN = "key_use_cowbean";

    public static final String KEY_USE_COUPON = "key_use_coupon";

    public static final String KEY_ONLINE_SERVICE = "online_service";

    public static final String KEY_FORGET_PSW = "key_forget_psw";// 忘记密码

    /**
     * Captures context, type and valueMap, and the Runnable reads them only when WorkQueue runs
     * it. The map should therefore not be changed after the call; both backends receive that same
     * map.
     */
    public static void statisticesOnEvent(final Context context, final String type,
            final HashMap<String, String> valueMap) {
        WorkQueue.getInstance().add(new Runnable() {

            @Override
            public void run() {
                // MobclickAgent goes first; if it throws, ReportUtils.trackCustomEvent in the same
                // Runnable is not reached.
                MobclickAgent.onEvent(context, type, valueMap);
                ReportUtils.trackCustomEvent(type, valueMap);
            }
        });
    }

    /**
     * Sends only to MobclickAgent, inline and with no attributes, so events reported this way
     * never reach ReportUtils.
     */
    public static void statisticesOnEvent(final Context context, final String type) {
        MobclickAgent.onEvent(context, type);
    }
}
