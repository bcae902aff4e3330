/*
 * Defines only string constants and no behaviour: preference file names, account and social-login
 * field keys, broadcast action strings and intent extra keys, grouped into nested interfaces. Each
 * value is matched as a literal string wherever it is stored or compared. Changing a value, not
 * just a name, therefore changes which data or broadcast it reaches. DEVICEID_FILE is the one
 * value computed at class initialization. Every other field is a compile-time constant that the
 * compiler copies into the code using it.
 */
package cn.dradaria.nubiashop.utils;

import android.os.Environment;

public class ShopAction {
    /** 存储常量名 */
    public static final String SEARCH_FILE = "searchfile";
    public static final String ACCOUNT_FILE = "account_file";
    public static final String ACCOUNT_INFO_FILE = "account_INFO_file";
    public static final String SERVICE_FILE ="serviceFile";
    public static final String ACCOUNT_VERIFY_CODE = "account_verify_code";
    public static final String USER_COUPON_LINK = "uesr_coupon_link";
    /**
     * Computed once at class initialization from the external storage root, so it keeps that path
     * even if the directory later changes; unlike the bare names around it, it is an absolute
     * path.
     */
    public static final String DEVICEID_FILE = Environment.getExternalStorageDirectory() + "/.device.txt";
    /**
     * Used by SystemMsgHistoryUtils as the private preference file for the serialized
     * system-message history; renaming the value makes history written under the old name
     * unreadable.
     */
    public static final String SYSTEM_MSG_FILE = "systemmsgfile";

    /** 分享平台*/
    public static final String SINA_SHARE_SUCCESSE = "sina_share_successe";
    public static final String WEIXIN_SHARE_SUCCESS = "weixin_share_success";
    /**
     * The two Weixin keys differ only by a trailing e in both name and value, so they are separate
     * keys and are not interchangeable.
     */
    public static final String WEIXIN_SHARE_SUCCESSE = "weixin_share_successe";

    /** 登录跳转的页面路径 */
    public static final String TO_MY_SHARE = "toMyShareActivity";
    public static final String TO_Shop_Address="toShopAddressActivity";
    public static final String LOGIN_STATUS_CHANGED = "cn.dradaria.loginstate.change";

    /**
     * Begins with & and ends with =, so it is shaped to be appended to a URL that already has a
     * query string, with the identity value concatenated straight after it.
     */
    public static final String IDENTITY ="&identity=";

    public static final String LINK_URL = "linkurl";

    /**
     * Fields of a nested interface are implicitly public, static and final, so the explicit
     * modifiers here and in the other interfaces change nothing.
     */
    public interface AccountInfoTag {
        public static final String USERNAME = "username";
        public static final String TOKENID = "tokenid";
        public static final String NICKNAME = "nickname";
        public static final String LOGIN_STATE = "login_state";
        public static final String AREA = "area";
        public static final String AVATAR = "avatar";
        public static final String GENDER = "gender";
        public static final String MOBILE = "mobile";
        public static final String BIRTHDAY = "birthday";
        public static final String EMAIL = "email";
        public static final String UID = "uid";
        public static final String USERNO = "userno";
    }

    public interface ThirdLogin {
        public static final String SOCIAL_ACCESS_TOKEN = "social_access_token";
        public static final String SOCIAL_OPEN_ID = "social_open_id";
        public static final String SOCIAL_ACCOUNT_TYPE = "social_account_type";
    }

    public interface Action{
        /** 支付结果 */
        public static final String ACTION_PAY_RESULT = "action_pay_result";
        /** 刷新账户小红点 */
        public static final String ACTION_REFRESH_ACCOUNT_REDPOT = "action_refresh_account_redpot";
        /** 启动轮询websocket */
        public static final String ACTION_START_FOR_EACH_PULLER = "action_start_for_each_puller";
        /** 刷新购物车图标 */
        public static final String ACTION_REFRESH_CART_COUNT = "action_refresh_cart_count";
        /** 刷新购物车 */
        public static final String ACTION_REFRESH_CART_LIST = "action_refresh_cart_list";
        /**购物车跳到结算页，然后从购物车中移除购物车项 */
        public static final String ACTION_REMOVE_CHECKOUT_CARTITEM = "remove_checkout_cartitem";
        /** ws poll check */
        public static final String CHECK_PONG_RECEIVED = "action.check_pong_received";
        /** websocket bound */
        public static final String WEBSOCKET_BOUND = "action.websocket_bound";
        /** 从账户界面启动 */
        public static final String ACTION_SHORTCUT_ACCOUNT = "cn.dradaria.action.SHORTCUT_ACCOUNT";
        /** 从购物车启动 */
        public static final String ACTION_SHORTCUT_CART = "cn.dradaria.action.SHORTCUT_CART";
        /** 从客服启动 */
        public static final String ACTION_SHORTCUT_SERVICE = "cn.dradaria.action.SHORTCUT_SERVICE";
    }

    public interface MessageAction {
        public static final String ACTION_REFRESH_NOTICE_MESSAGE_UNREADNUMBER = "action_refresh_notice_message_unreadnumber";
        public static final String ACTION_REFRESH_LOGISTICS_MESSAGE_UNREADNUMBER = "action_refresh_logistices_message_unreadnumber";

        public static final String UNREADNUMBER_COUNT = "unreadnumber_count";
    }

    public interface Extra {
        public static final String PRODUCT_DESC = "product_desc";
        public static final String TITLE = "title";
        public static final String URL = "url";
        public static final String PRODUCTIDS = "productIds";
        public static final String PRODUCTNAME = "productName";
        public static final String IS_SUPPORT = "is_support";
        public static final String SEARCH_RESULT = "search_result";
        public static final String KEYWORD = "keyword";
        public static final String EMAIL = "email";
        /**
         * nickName here and nickname in AccountInfoTag differ in case, so they are distinct keys.
         */
        public static final String NICKNAME = "nickName";
        public static final String MAX_VOUCHERS = "max_vouchers";
        public static final String PSW = "psw";
        /**
         * Name and value differ here: ACCOUNT_NAME holds lastaccount and ACCOUNT_PSW holds
         * lastpsw, so searching stored data for the constant name will not find these keys.
         */
        public static final String ACCOUNT_NAME = "lastaccount";
        public static final String ACCOUNT_PSW = "lastpsw";
        public static final String PRICE = "price";
        public static final String PRIVILEGE_ID = "privilege_id";
        public static final String PRIVILEGE_DATE = "privilege_date";
        public static final String ACTIVECODE = "activecode";
        public static final String SPLASH_URL = "splash_url";
        public static final String PHOTO_DETAIL = "photo_detail";
        public static final String ACCOUNT = "account";
        public static final String MAX_COWBEANS = "max_cowbeans";
        public static final String HB_DUE = "hb_due";
        public static final String HB_CNT = "hb_cnt";
        public static final String LOAD_URL = "load_url";
        /**
         * Keys are case-sensitive, so Consignee, Bill, PayType and Time must be matched with their
         * capital letters.
         */
        public static final String CONSIGNEE = "Consignee";
        public static final String BILL = "Bill";
        public static final String ADDRESS= "address";
        public static final String PHONE = "phone";
        public static final String PAYTYPE = "PayType";
        public static final String PAYTYPECODE = "PayTypeCode";
        public static final String TIME = "Time";
        /**
         * SN and ORDER_SN both hold order_sn, so an extra written under either name is read back
         * under the other; changing one value alone would split them.
         */
        public static final String SN = "order_sn";
        public static final String ORDER_ID = "order_id";
        public static final String ORDER_SN = "order_sn";
        public static final String ORDER_TYPE = "order_type";
        public static final String HIDE_TITLE = "hide_title";
        public static final String CLASSIFICATION = "classification";
        public static final String ACTIVITY_NAME = "activity_name";
        public static final String CONTINUE_BUY = "continue_buy";
        public static final String CHOOSE_ADDRESS = "choose_address";
        public static final String CHECKOUT_CART_ITEM_ID = "cart_item_ids";
        public static final String TYPE = "type";
        public static final String PAY_RESULT = "pay_result";
    }
}
