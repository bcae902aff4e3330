/*
 * Holds the string constants of a client networking layer: dotted operation names that begin with
 * rest., and the plain field names that appear beside them, such as mobile, orderId or
 * page_offset. A few sit directly on the class, and most are grouped into nested interfaces by
 * feature area: login, cart, search, orders, payment, reservations, messages and after-sales
 * service. Nothing here runs: there are no methods and no mutable state, only String fields. Many
 * constants in different groups hold the same string, and several near-identical names hold
 * strings that differ only in letter case or separators, so the exact value decides which key is
 * meant, not the constant's name.
 */
package cn.dradaria.nubiashop.network;

/**
 * Every member is either a static String constant or a nested interface of them, so values are
 * read through the class name and no instance or initialization order is involved. Each
 * initializer is a string literal, which makes each field a compile-time constant: Java copies the
 * literal into every class that reads it, so an edited value reaches those classes only after they
 * are recompiled as well.
 */
public class Parameter {
    /**
     * Login, WxPrepay, SNPrepay, CheckToken, CheckPay, NewLogin, Service and CreateAliPayment each
     * repeat this exact token_id string, so any of them yields the same key. NewLogin.TOKENID is a
     * different string, tokenId.
     */
    public final static String TOKEN_ID = "token_id";

    /**
     * The string here is timestamp, all lowercase, and CreateAliPayment.TIME matches it.
     * Login.TIME, Order.TIME and SystemMsg.TIME are time, while WxPrepay, SNPrepay and
     * GetAllRegions use timeStamp with a capital S. Java string equality is case-sensitive, so
     * these are three distinct keys, and swapping one constant for another changes the key.
     */
    public final static String TIME = "timestamp";

    /**
     * WxPrepay.SIGN, SNPrepay.SIGN and GetAllRegions.SIGN hold the same sign string.
     */
    public static final String SIGN = "sign";

    public static final String UNION_ID = "unionid";

    /**
     * CODE and LOGIN_CODE both hold code, as do ThirdLogin.CODE and ServiceNewCenter.CODE. Editing
     * one field leaves the others unchanged. Because the values are equal constant expressions,
     * putting two of them as case labels in one switch on a String fails to compile as a duplicate
     * label.
     */
    public static final String CODE = "code";

    public static final String LOGIN_CODE = "code";

    /**
     * The same mobile string appears in Login, UserCenter, Address, UseNetFlow, NewLogin, Service
     * and both reservation groups. ThirdLogin, CategoryList, Address and Service also define a
     * separate PHONE constant holding phone. Address has both, so mobile and phone are two
     * different keys there.
     */
    public static final String MOBILE = "mobile";

    /**
     * The value is shareimg, which does not follow the spelling of the constant's name. A text
     * search for the key has to use the value, not the name.
     */
    public static final String SHAREING = "shareimg";

    public static final String SHAREURL = "shareurl";

    public static final String SOURCE = "source";

    public static final String DATA = "data";

    /**
     * SID holds sid, the same string as Spec.ACCESS_ID. ID holds id, the most widely repeated
     * value in the file, so id alone does not show which group a key belongs to.
     */
    public static final String ID = "id";

    public static final String SID = "sid";

    public static final String PIC = "pic";

    public static final String TYPE = "type";

    public static final String ACCESS_TOKEN = "access_token";

    /**
     * openid here is all lowercase. Service.OPEN_ID and RepairNewOrder.OPENID hold openID with a
     * capital ID, and ThirdLogin uses the separate social_open_id and social_access_token strings
     * in place of this constant and ACCESS_TOKEN.
     */
    public static final String OPEN_ID = "openid";

    /**
     * The value is the one-letter string a. Across the nested groups, constants named A, or
     * prefixed with A_, hold rest.-prefixed dotted strings.
     */
    public static final String PARAM_A = "a";

    public static final String ERROR_CODE = "error_code";

    /**
     * SubmitOrder.COUPONID holds the same couponId string, and COUPONS just below is the plural
     * coupons.
     */
    public static final String COUPONID = "couponId";

    public static final String COUPONS = "coupons";

    /**
     * productspecid is entirely lowercase. Cart.PRODUCT_SPEC_ID holds productSpecId, so the two
     * constants are not interchangeable.
     */
    public static final String PRODUCTSPECID = "productspecid";

    /**
     * orderId is only one of several order-identifier strings. Order.ORDER_ID and
     * CreateAliPayment.ORDER_ID are id, and Service.ORDER_ID is order_id.
     */
    public static final String ORDERID = "orderId";

    public static final String GUESSKEY = "guesskey";

    public static final String SHORTLINK = "shortlink";

    /**
     * 获取惊喜列表
     */
    public interface Choiceness {
        /**
         * The value newmemberactive has no rest. prefix, unlike REST_CONTENT_JINGXUAN_GETALL two
         * lines below. UserCenter.GET_NEW_USER_COUPON holds the separate dotted string
         * rest.user.user.doNewMemberActive.
         */
        public static final String NEWGIFTPACK = "newmemberactive";

        /**
         * This is the only dotted rest. value in Choiceness; every other member holds a bare field
         * name. image, link, title, sortNum, startTime and endTime are the same strings Start
         * defines.
         */
        public static final String REST_CONTENT_JINGXUAN_GETALL = "rest.content.jingxuan.getall";

        public static final String ENDTIME = "endTime";

        public static final String IMAGE = "image";

        public static final String LINK = "link";

        public static final String TITLE = "title";

        public static final String POSITION = "position";

        public static final String SHOW = "show";

        public static final String SLIDE = "slide";

        public static final String SORTNUM = "sortNum";

        public static final String STARTTIME = "startTime";

        public static final String OTHER = "other";
    }

    /**
     * 用户登录接口参数
     */
    public interface Login {
        /**
         * Both dotted values in Login sit under rest.user.user. The remaining members are plain
         * field names.
         */
        public static final String LONGIN_SHOP = "rest.user.user.userLogin";

        /**
         * LoginInterfaceName.LOGOUT shares this constant's name but holds the bare word logout.
         * Qualify the constant with its interface to be sure which string is used.
         */
        public static final String LOGOUT = "rest.user.user.userLogout";

        public final static String MOBILE = "mobile";

        public final static String TOKEN_ID = "token_id";

        /**
         * Login.TIME is time, not the timestamp held by the outer TIME. A bare TIME reference
         * inside code that implements Login would pick this one.
         */
        public final static String TIME = "time";

        public final static String USERNAME = "username";

        public final static String PASSWORD = "password";

        public final static String UID = "uid";

        public final static String MOBILE_VALIDATE_CODE = "mobile_validate_code";

    }

    /**
     * Every value in this interface is a lowercase snake_case word without dots, unlike the
     * rest.-prefixed names in Login, ThirdLogin and NewLogin.
     */
    public interface LoginInterfaceName {
        public static final String GETACCOUNTINFO = "get_user_info";

        public static final String LOGIN = "login";

        public static final String CHECK_USER_EXISTS = "check_user_exists";

        public static final String SEND_MOBILE_CODE = "send_mobile_code";

        public static final String REST_PASSWORD = "reset_password";

        public static final String REGISTER = "register";

        public static final String LOGOUT = "logout";

    }

    /**
     * 第三方登录
     */
    public interface ThirdLogin {
        /**
         * SIGNIN, BINDCREATE and BINDUPDATE all sit under rest.user.usersocial, a prefix no other
         * group in the file uses.
         */
        public static final String SIGNIN = "rest.user.usersocial.signIn";

        public static final String BINDCREATE = "rest.user.usersocial.bindCreate";

        public static final String BINDUPDATE = "rest.user.usersocial.bindUpdate";

        /**
         * The three social_ keys are distinct strings from the outer OPEN_ID openid and
         * ACCESS_TOKEN access_token.
         */
        public static final String SOCIAL_ACCOUNT_TYPE = "social_account_type";

        public static final String SOCIAL_OPEN_ID = "social_open_id";

        public static final String SOCIAL_ACCESS_TOKEN = "social_access_token";

        public static final String PHONE = "phone";

        public static final String CODE = "code";

        public static final String PASSWORD = "password";

        public static final String USERNAME = "username";

    }

    /**
     * get categories interface's parameter
     */
    public interface CategoryList {
        public static final String ARROUND = "arround";

        public static final String ACCESS = "access";

        public static final String PHONE = "phone";

        /**
         * FIRST_CATEGORY_SERVICE sits under rest.service.service, while the other category names
         * here sit under rest.productcate.productcate.
         */
        public static final String FIRST_CATEGORY = "rest.productcate.productcate.getonecate";

        public static final String FIRST_CATEGORY_SERVICE = "rest.service.service.getCate";

        /**
         * The phone and accessory second-level names differ in case as well as word:
         * getSecondPhone against getsecondcate. Copy values exactly when adding a new tier.
         */
        public static final String SECOND_CATEGORY_PHONE = "rest.productcate.productcate.getSecondPhone";

        public static final String SECOND_CATEGORY_ACCESSORY = "rest.productcate.productcate.getsecondcate";

        public static final String THIRD_CATEGORY_ACCESSORY = "rest.productcate.productcate.getthirdproduct";

        public static final String NAME = "productName";

        /**
         * PAGE_SIZE holds page_number, not page_size. Search, UserCenter, Order and GetVochers
         * repeat the same PAGE_SIZE and PAGE_OFFSET pair with identical values.
         */
        public static final String PAGE_SIZE = "page_number";

        public static final String PAGE_OFFSET = "page_offset";
    }

    /**
     * UV 统计上报
     */
    public interface UvReport {
        /**
         * A is rest.service.service.uv. MAC holds the same mac string as Service.MAC.
         */
        public static final String A = "rest.service.service.uv";

        public static final String MAC = "mac";
    }

    /**
     * 服务相关URL
     */
    public static interface CategoryService {
        /**
         * CategoryService holds only field names. type, link and title repeat values found at the
         * top level and in Choiceness.
         */
        public static final String TITLE = "title";

        public static final String TYPE = "type";

        public static final String FLAG = "flag";

        public static final String LINK = "link";
    }

    /**
     * 活动
     */
    public interface Activity {
        /**
         * id and price repeat Cart.ID and Cart.PRICE. totalPrice is camelCase, unlike the
         * all-lowercase keys elsewhere.
         */
        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String PRICE = "price";

        public static final String TOTALPRICE = "totalPrice";
    }

    /**
     * 购物车接口
     */
    public interface Cart {
        /**
         * The five dotted Cart names sit under rest.cart.cart and are mixed in among the field
         * names. Service.a_GET_CART_COUNT also uses this prefix.
         */
        public static final String GET_PRODUCTS = "rest.cart.cart.getProducts";

        public static final String ID = "id";

        public static final String IMAGE_ID = "imageId";

        /**
         * INSURANCE_TYPE is insurance_type and INSURANCETYPE further down is insuranceType. Both
         * live in Cart, so choosing the wrong one changes the key.
         */
        public static final String INSURANCE_TYPE = "insurance_type";

        public static final String IS_CART = "isCart";

        public static final String PARENT_ID = "parentId";

        public static final String PRICE = "price";

        /**
         * Order.SHOPPING_CART_IDS repeats this same shoppingCartIds string.
         */
        public static final String SHOPPING_CART_IDS = "shoppingCartIds";

        public static final String PRODUCT_IDS = "productIds";

        public static final String INCREASE_PRODUCTIDS = "increaseProductIds";

        public static final String MINUSID = "minusId";

        public static final String NUMBER = "number";

        public static final String PRODUCT_ID = "productId";

        public static final String PRODUCT_NAME = "productName";

        public static final String CHILDREN = "children";

        public static final String PROMOTION_DESC = "promotionDesc";

        public static final String TOTAL = "total";

        public static final String TYPE = "type";

        public static final String INCREASE_PRODUCT = "increaseProduct";

        public static final String SALE_PRICE = "salePrice";

        public static final String PRODUCT_SPEC_ID = "productSpecId";

        public static final String CATE_ID = "cateId";

        public static final String COUNT = "count";

        public static final String URL = "url";

        public static final String PROMOTION_CONTENT = "promotionContent";

        public static final String PROMOTION_NAME = "promotionName";

        public static final String ACTIVITY = "activity";

        /**
         * CART_PROMOTION_ID and CARTPROMOTIONID both hold cartPromotionId, so either one produces
         * the same key.
         */
        public static final String CART_PROMOTION_ID = "cartPromotionId";

        public static final String UPDATE_CART = "rest.cart.cart.updateCart";

        public static final String REMOVE_FROM_CART = "rest.cart.cart.removeCart";

        public static final String PRODUCT_TYPE = "productType";

        public static final String CARTPROMOTIONID = "cartPromotionId";

        public static final String GET_SPEICAL_OFFER = "rest.cart.cart.getIncreaseProduct";

        public static final String ADD_TO_CART = "rest.cart.cart.addToCart";

        /**
         * goods_id is snake_case, while PRODUCT_ID in this interface holds productId. They are
         * separate keys.
         */
        public static final String GOODS_ID = "goods_id";

        public static final String INSURANCETYPE = "insuranceType";

        public static final String SERVICE = "service";

        public static final String ISINSTOCK = "isInStock";
    }

    /**
     * 商品搜索接口
     */
    public interface Search {
        /**
         * Both dotted names sit under rest.product.product, the prefix Spec and the outer coupon
         * and share constants also use.
         */
        public static final String GET_HOT = "rest.product.product.getHotSearch";

        public static final String SEARCH_PRODUCT = "rest.product.product.searchProducts";

        public static final String KEYWORD = "keyword";

        public static final String PAGE_SIZE = "page_number";

        public static final String PAGE_OFFSET = "page_offset";

        public static final String ID = "id";

        public static final String MARKET_PRICE = "marketPrice";

        public static final String PIC = "pic";

        public static final String PRODUCT_NAME = "productName";

        public static final String TYPE = "type";

        public static final String URL = "url";

        /**
         * picUrl and pic are separate keys in the same group, as are url and picUrl.
         */
        public static final String PIC_URL = "picUrl";

        public static final String PRODUCT_ID = "productId";

    }

    /**
     * User Center
     */
    public interface UserCenter {
        /**
         * Nearly every dotted name in UserCenter sits under rest.user.user.
         */
        public static final String GET_COUPON = "rest.user.user.getCoupon";

        public static final String PAGE_SIZE = "page_number";

        public static final String PAGE_OFFSET = "page_offset";

        public static final String GET_BEANS = "rest.user.user.getCredit";

        public static final String GET_BEANS_DIRECTION = "rest.user.user.getCreditDesc";

        public static final String GET_BEANS_TYPE = "rest.user.user.getCreditType";

        public static final String USE_BEANS = "useruseCredit";

        public static final String GET_NETFLOW = "rest.user.user.getNetflow";

        public static final String GET_NEW_USER_COUPON = "rest.user.user.doNewMemberActive";

        /**
         * couponSn matches SubmitOrder.COUPONSN. CONPON_USED_SN holds the plural couponUsedSns.
         */
        public static final String CONPON_SN = "couponSn";

        public static final String CONPON_USED_SN = "couponUsedSns";

        public static final String GET_ADDRESS = "rest.user.user.getAddress";

        public static final String ADD_ADDRESS = "rest.user.user.addAddress";

        public static final String EDIT_ADDRESS = "rest.user.user.editAddress";

        public static final String DEL_ADDRESS = "rest.user.user.delAddress";

        public static final String TYPE = "type";

        /**
         * These two hold regionName and regionId, the same strings as Address.REGIONNAME,
         * Address.REGIONID, Service.REGION_NAME and Service.REGION_ID.
         */
        public static final String REGION_NMAE = "regionName";

        public static final String REION_ID = "regionId";

        /**
         * The value is consignee, the same string as Address.CONSIGNEE and the reservation groups'
         * consignee.
         */
        public static final String PROPLE = "consignee";

        public static final String MOBILE = "mobile";

        public static final String ADDRESS = "address";

        public static final String ZIPCODE = "zipcode";

        /**
         * Three region operations exist: this rest.user.user.getRegions, GetAllRegions'
         * rest.service.service.getAllRegions and Service's rest.service.servicecenter.getRegion.
         * They are different strings.
         */
        public static final String GET_REGIONDS = "rest.user.user.getRegions";

        public static final String BIND_COUPON = "rest.user.user.bindCoupon";

        /**
         * The value is shippingTime, shared with Address.SHIPPINGTIME and
         * SubmitOrder.SHIPPINGTIME. The dotted GET_DELIVER_TIME below is a separate operation
         * string.
         */
        public static final String DELIVER_TIME = "shippingTime";

        public static final String PRIORITYSN = "prioritysn";

        /**
         * The two reservation list operations differ entirely: getEarnestBook for one and
         * getBookv2 for the other.
         */
        public static final String GET_DEPOSITE_RESERVATION_LIST = "rest.user.user.getEarnestBook";

        public static final String GET_NORMAL_RESERVATION_LIST = "rest.user.user.getBookv2";

        public static final String GET_ADDRESS_INFO = "rest.user.user.getOneAddress";

        public static final String GET_DELIVER_TIME = "rest.user.user.getShipTime";

        public static final String SET_ADDRESS = "rest.user.user.setAddress";

        public static final String BIND_NBCODE = "rest.user.user.bindNBcode";

        public static final String GET_NBCODE = "rest.user.user.getNBcode";
    }

    /**
     * Order
     */
    public interface Order {
        /**
         * Although grouped under Order, the values fall under three prefixes. rest.order.order,
         * rest.order.v2.flow, and rest.user.user for APPLY_REFUNDS and GET_EARNEST_ORDER.
         */
        public static final String ACCEPT_ORDER = "rest.order.order.memberAccepted";

        public static final String APPLY_REFUNDS = "rest.user.user.refund";

        public static final String PAGE_SIZE = "page_number";

        public static final String PAGE_OFFSET = "page_offset";

        public static final String STATUS = "status";

        public static final String GET_ORDER_COUNT = "rest.order.order.getOrderCount";

        /**
         * COMMIT_ORDER, USE_CONPON, USE_VOUCHERS, USE_CREDIT and CHECKOUT are the values under
         * rest.order.v2.flow. The outer A_GET_ORDER_DRAW also uses that prefix.
         */
        public static final String COMMIT_ORDER = "rest.order.v2.flow.commitOrder";

        /**
         * UNPAID and UNRECEIVED hold plain words, unpaid and unreceived, rather than field or
         * operation names.
         */
        public static final String UNPAID = "unpaid";

        public static final String UNRECEIVED = "unreceived";

        /**
         * ORDER_TYPE is type and ORDER_ID below is id, so in this group the constant names are
         * longer than the keys they hold.
         */
        public static final String ORDER_TYPE = "type";

        public static final String CANCEL_ORDER = "rest.order.order.cancelOrder";

        public static final String USE_CONPON = "rest.order.v2.flow.useCoupon";

        public static final String GET_COUPON_FOR_ORDER = "rest.order.order.couponForOrder";

        public static final String USE_VOUCHERS = "rest.order.v2.flow.useRecyle";

        public static final String USE_CREDIT = "rest.order.v2.flow.useCredit";

        public static final String GET_ORDER_PAYMENTS = "rest.order.order.getOrderPaymentMethods";

        public static final String GET_ORDER_INFO = "rest.order.order.getOrder";

        /**
         * PAYMENTS_PAYMENTNAME and PAYMENT_NAME further down both hold paymentName. SubmitOrder's
         * PAYMENTS_ constants repeat the same three payment strings.
         */
        public static final String PAYMENTS_PAYMENTNAME = "paymentName";

        public static final String PAYMENTS = "payments";

        public static final String PAYMENTS_PAYMENTCODE = "paymentCode";

        public static final String PAYMENTS_BANKPAYMENT = "bankPayment";

        public static final String LAST_SHIP_INFO = "lastShippingInfo";

        public static final String IS_SUPPORT = "issupport";

        public static final String ORDER_ID = "id";

        public static final String ORDER_SN = "orderSn";

        public static final String PRODUCT_IDS = "productIds";

        public static final String REMARK = "remark";

        public static final String CHECKOUT = "rest.order.v2.flow.checkout";

        public static final String GET_ORDER_HUABEI = "rest.order.order.alipayHb";

        /**
         * The four hb keys share a camelCase hb prefix in their values, which the constant names
         * echo with HB_.
         */
        public static final String HB_SELLER_PERCENTS = "hbSellerPercents";

        public static final String HB_FENQI = "hbFenqi";

        public static final String HB_DEFAULT_CNT = "hbDefaultCnt";

        public static final String HB_DEFAULT_DUE = "hbDefaultDue";

        public static final String GET_ALL_ORDER = "rest.order.order.getAllOrder";

        public static final String GET_EARNEST_ORDER = "rest.user.user.payEarnest";

        /**
         * FOLLOW_ORDER_INFO and GetLogistics.A are separate operation strings, checkSf and
         * getOrderShippingInfo, both under rest.order.order.
         */
        public static final String FOLLOW_ORDER_INFO = "rest.order.order.checkSf";

        public static final String EXPRESS_NAME = "expressName";

        public static final String INFO = "info";

        public static final String TIME = "time";

        public static final String ACCEPT_ADDRESS = "acceptAddress";

        public static final String ACCEPT_TIME = "acceptTime";

        public static final String GET_ORDER_STATUS = "rest.order.order.getOrderStatus";

        public static final String SHOPPING_CART_IDS = "shoppingCartIds";

        public static final String PAYMENT_NAME = "paymentName";

        /**
         * version_code is snake_case, unlike most of this group's camelCase keys.
         */
        public static final String VERSION_CODE = "version_code";
    }

    /**
     * Address
     */
    public interface Address {
        /**
         * shipping and shippingAddress are separate keys. Most values here recur in UserCenter,
         * Service and the reservation groups.
         */
        public static final String ADDRESS = "address";

        public static final String ID = "id";

        public static final String MEMBERID = "memberId";

        public static final String REGIONID = "regionId";

        public static final String USERNAME = "username";

        public static final String MOBILE = "mobile";

        public static final String PHONE = "phone";

        public static final String EMAIL = "email";

        public static final String ZIPCODE = "zipcode";

        public static final String CONSIGNEE = "consignee";

        public static final String REGIONNAME = "regionName";

        public static final String SHIPPING = "shipping";

        public static final String ISDEFAULT = "isDefault";

        public static final String SHIPPINGTIME = "shippingTime";

        public static final String CODSUPPORTTYPE = "codSupportType";

        public static final String SHIPPING_ADDRESS = "shippingAddress";
    }

    /**
     * Pay
     */
    public interface Pay {
        /**
         * Several names here differ from their values. PAY_METHOD is payment, PAY_PERIOD is
         * payonline, PAY_PERIOD_COUNT is dueCount and RECEIPT_MODE is mode.
         */
        public static final String NEED_RECEIPT = "needReceipt";

        public static final String PAY_METHOD = "payment";

        public static final String BANK_CODE = "bankCode";

        public static final String PAY_PERIOD = "payonline";

        public static final String PAY_PERIOD_COUNT = "dueCount";

        public static final String RECEIPT_TYPE = "receiptType";

        public static final String RECEIPT_TYPE_TITLE = "receiptTitleType";

        public static final String RECEIPT_TITLE = "receiptTitle";

        public static final String RECEIPT_CONTENT = "receiptContent";

        public static final String RECEIPT_MODE = "mode";

    }

    /**
     * Normal RserVation
     */
    public static interface NormalReservation {
        /**
         * Constant names here are lowercase and equal to their values. Java permits this because
         * the names are ordinary identifiers, and each still reads as NormalReservation.id and so
         * on.
         */
        public static final String id = "id";

        public static final String memberId = "memberId";

        public static final String specId = "specId";

        public static final String addTime = "addTime";

        public static final String productName = "productName";

        public static final String zipcode = "zipcode";

        public static final String address = "address";

        public static final String email = "email";

        public static final String mobile = "mobile";

        public static final String consignee = "consignee";

        public static final String regionName = "regionName";

        public static final String canBuy = "canBuy";

        public static final String url = "url";

        public static final String flag = "flag";
    }

    /**
     * deposite reservation params
     */
    public static interface DepositeReservation {
        public static final String specId = "specId";

        public static final String bookId = "bookId";

        public static final String addTime = "addTime";

        /**
         * This is the only member of the group whose name and value differ: productName holds
         * activityDesc.
         */
        public static final String productName = "activityDesc";

        public static final String discountAmount = "discountAmount";

        public static final String orderAmount = "orderAmount";

        public static final String zipcode = "zipcode";

        public static final String address = "address";

        public static final String mobile = "mobile";

        public static final String consignee = "consignee";

        public static final String regionName = "regionName";

        public static final String id = "id";

        public static final String bookFlag = "bookFlag";

        public static final String url = "url";

        public static final String earnestId = "earnestId";

        public static final String earnestOrderSn = "earnestOrderSn";

        public static final String statusDesc = "statusDesc";

        public static final String operate = "operate";

        public static final String orderSn = "orderSn";

        public static final String defaultImage = "defaultImage";
    }

    /**
     * beans
     */
    public interface Beans {
        /**
         * total, income, note and incomeTime match the strings in GetVochers.
         */
        public static final String ID = "id";

        public static final String MEMBERID = "memberId";

        public static final String CREDIT = "credit";

        public static final String INCOME = "income";

        public static final String ISEXPIRE = "isExpire";

        public static final String TOTAL = "total";

        public static final String NOTE = "note";

        public static final String EFFECTIVETIME = "effectiveTime";

        public static final String INCOMETIME = "incomeTime";
    }

    /**
     * submit order
     */
    public interface SubmitOrder {
        /**
         * Names that start with PRICESHOW_, PRODUCTIDS_, SHIPPINGS_ or PAYMENTS_ repeat another
         * constant's name as a prefix, but their values carry no prefix. So PRICESHOW_NAME,
         * SHIPPINGS_NAME and SHIPPINGS__CALC_PRODUCTS_NAME all hold name, and
         * PRICESHOW_PRODUCTS-style names cannot be told apart by value.
         */
        public static final String LASTADDRESSID = "lastAddressId";

        public static final String LASTPAYMENTCODE = "lastPaymentCode";

        public static final String LASTSHIPPINGID = "lastShippingId";

        public static final String SHIPPINGTIME = "shippingTime";

        public static final String ALLOWRECEIPT = "allowReceipt";

        public static final String ADDRESSES = "addresses";

        public static final String PRODUCTS = "products";

        public static final String SHIPPINGS = "shippings";

        public static final String PAYMENTS = "payments";

        public static final String PRODUCTAMOUNT = "productAmount";

        public static final String SHIPPINGAMOUNT = "shippingAmount";

        /**
         * SubmitOrder.RECYCLEAMOUNT is useRecyleAmount, while Credit.RECYCLEAMOUNT is
         * recyleAmount. The same constant name in two groups holds two different keys.
         */
        public static final String RECYCLEAMOUNT = "useRecyleAmount";

        public static final String CODAMOUNT = "codAmount";

        public static final String PAYAMOUNT = "payAmount";

        public static final String CREDITNUM = "creditNum";

        public static final String PRICESHOW = "priceShow";

        /**
         * The value identifyNumberLength shares no words with the name TAXLIST. Search by value
         * when tracing this key.
         */
        public static final String TAXLIST = "identifyNumberLength";

        public static final String RECEIPT_INFO = "receiptTypeInfos";

        public static final String ALLOWUSECOUPON = "allowUseCoupon";

        public static final String CREDITRATIO = "creditRatio";

        public static final String COUPONSN = "couponSn";

        public static final String COUPONID = "couponId";

        public static final String MAX_USED_CREDIT_NUM = "maxCanUseCreditNum";

        public static final String MAX_USE_RECYCLE_AMOUNT = "maxCanUseRecyleAmount";

        public static final String USED_RECYCLE_AMOUNT = "usedRecyleAmount";

        public static final String CREDIT_AMOUNT = "creditAmount";

        public static final String DISCOUNTAMOUNT = "discountAmount";

        public static final String PRICESHOW_NAME = "name";

        public static final String PRICESHOW_PREFIX = "prefix";

        public static final String PRICESHOW_TITLE = "title";

        public static final String PRICESHOW_VALUE = "value";

        public static final String PRODUCTIDS_ADDITIONAL = "additional";

        public static final String PRODUCTIDS_BRANDID = "brandId";

        public static final String PRODUCTIDS_CATEID = "cateId";

        public static final String PRODUCTIDS_IMAGEID = "imageId";

        public static final String PRODUCTIDS_MARKETPRICE = "marketPrice";

        public static final String PRODUCTIDS_NUMBER = "number";

        public static final String PRODUCTIDS_PARENTED = "parented";

        public static final String PRODUCTIDS_PRICE = "price";

        public static final String PRODUCTIDS_PRODUCTID = "productId";

        public static final String PRODUCTIDS_PRODUCTNAMED = "productName";

        public static final String PRODUCTIDS_PRODUCTTYPE = "productType";

        public static final String PRODUCTIDS_SALEPRICE = "salePrice";

        public static final String PRODUCTIDS_SKU = "sku";

        public static final String PRODUCTIDS_SUBTOTAL = "subtotal";

        public static final String PRODUCTIDS_URL = "url";

        public static final String SHIPPINGS_CALCULATORS = "calculators";

        public static final String SHIPPINGS_FEE = "fee";

        public static final String SHIPPINGS_ID = "id";

        public static final String SHIPPINGS_NAME = "name";

        public static final String SHIPPINGS_SUPPORTCOD = "supportCod";

        /**
         * SHIPPINGS__CALC_PRODUCTS holds products, the same string as PRODUCTS higher up in this
         * interface.
         */
        public static final String SHIPPINGS__CALC_PRODUCTS = "products";

        public static final String SHIPPINGS__CALC_PRODUCTS_NAME = "name";

        public static final String SHIPPINGS__CALC_PRODUCTS_NUM = "num";

        public static final String SHIPPINGS__CALC_NUMBER = "number";

        public static final String SHIPPINGS__CALC_PRICE = "price";

        public static final String SHIPPINGS__CALC_SUBTOTAL = "subtotal";

        public static final String SHIPPINGS__CALC_EXTRAPRICE = "extraPrice";

        public static final String PAYMENTS_PAYMENTCODE = "paymentCode";

        public static final String PAYMENTS_PAYMENTNAME = "paymentName";

        public static final String PAYMENTS_BANKPAYMENT = "bankPayment";

        public static final String RECEIPT_TYPE = "receiptType";

        public static final String PAYMENTS_BANKLIST = "bankList";

        public static final String PAYMENTS_BANKLIST_BANKCODE = "bankCode";

        public static final String PAYMENTS_BANKLIST_BANKNAME = "bankName";

        public static final String RECEIPT_INFO_TITLE = "receiptypeTitle";

        public static final String RECEIPT_INFO_VALUE = "receiptypeValue";

    }

    /**
     * Credit
     */
    public interface Credit {
        /**
         * creditNum here equals SubmitOrder.CREDITNUM. The remaining amount keys are camelCase
         * strings ending in Amount.
         */
        public static final String MINUSAMOUNT = "minusAmount";

        public static final String COUPONAMOUNT = "couponAmount";

        public static final String PRODUCTAMOUNT = "productAmount";

        public static final String RECYCLEAMOUNT = "recyleAmount";

        public static final String SHIPPINGAMOUNT = "shippingAmount";

        public static final String CODAMOUNT = "codAmount";

        public static final String USEDCREDITNUM = "usedCreditNum";

        public static final String CREDITNUM = "creditNum";

    }

    /**
     * exchange gift coupons
     */
    public interface GetVochers {
        /**
         * GetVochers mixes list-field keys with the paging pair and the dotted A value
         * rest.user.user.getVocherList.
         */
        public static final String LIST = "list";

        public static final String PAGE_SIZE = "page_number";

        public static final String PAGE_OFFSET = "page_offset";

        public static final String TOTAL = "total";

        public static final String INCOME = "income";

        public static final String INCOME_TIME = "incomeTime";

        public static final String NOTE = "note";

        public static final String A = "rest.user.user.getVocherList";
    }

    /**
     * getVocherDesc
     */
    public interface getVocherDesc {

        /**
         * The interface name starts lowercase, which Java allows. Its only member holds
         * rest.user.user.getVocherDesc.
         */
        public static final String A = "rest.user.user.getVocherDesc";

    }

    /**
     * use packages
     */
    public interface UseNetFlow {
        /**
         * A is rest.user.user.useNetflowCard, which is separate from UserCenter.GET_NETFLOW
         * getNetflow. netflowsn is all lowercase.
         */
        public static final String MOBILE = "mobile";

        public static final String NETFLOW_SN = "netflowsn";

        public static final String A = "rest.user.user.useNetflowCard";

        public static final String ID = "id";

    }

    /**
     * get logistics
     */
    public interface GetLogistics {
        /**
         * ordersn is all lowercase. Order.ORDER_SN is orderSn and Service.ORDER_SN is orderSN,
         * three case variants of one word.
         */
        public static final String ORDER_SN = "ordersn";

        public static final String A = "rest.order.order.getOrderShippingInfo";
    }

    /**
     * system msg
     */
    public interface SystemMsg {
        /**
         * message_type is snake_case while actionType is camelCase, both within SystemMsg.
         */
        public static final String ID = "id";

        public static final String TITLE = "title";

        public static final String CONTENT = "content";

        public static final String TIME = "time";

        public static final String MESSAGETYPE = "message_type";

        public static final String ACTIONTYPE = "actionType";

        /**
         * A and UPDATEREADCOUNT both sit under rest.service.service.
         */
        public static final String A = "rest.service.service.getMessageList";

        public static final String UPDATEREADCOUNT = "rest.service.service.updateMessageReadStatus";

        public static final String TYPE = "type";

        public static final String ACTION = "action";
    }

    /**
     * prepay
     */
    public interface WxPrepay {
        public static final String APPID = "appId";

        public static final String NONCESTR = "nonceStr";

        /**
         * package is a Java keyword only as an identifier. As a string value, and with the
         * uppercase constant name PACKAGE, it is legal.
         */
        public static final String PACKAGE = "package";

        public static final String PARTNERID = "partnerId";

        public static final String PREPAYID = "prepayId";

        /**
         * timeStamp with a capital S, matching SNPrepay and GetAllRegions, not the outer TIME.
         */
        public static final String TIMESTAMP = "timeStamp";

        public static final String SIGN = "sign";

        public static final String ID = "id";

        public static final String A = "rest.order.order.createPayment";

        public static final String TOKEN_ID = "token_id";

        public static final String TYPE = "type";
    }

    /**
     * SNPrepay holds the same id, token_id, type, sign and timeStamp strings as WxPrepay. It
     * differs in its A value, createPaymentForSnpay, and adds a paymentCode key.
     */
    public interface SNPrepay {
        public static final String ID = "id";

        public final static String TOKEN_ID = "token_id";

        public static final String A = "rest.order.order.createPaymentForSnpay";

        public static final String TYPE = "type";

        public static final String SIGN = "sign";

        public static final String TIMESTAMP = "timeStamp";

        public static final String PAYMENT_CODE = "paymentCode";
    }

    /**
     * 校验 token 是否过期
     */
    public interface CheckToken {
        /**
         * A sits under rest.user.user, and TOKEN_ID repeats the outer token_id.
         */
        public final static String TOKEN_ID = "token_id";

        public final static String A = "rest.user.user.checkToken";
    }

    /**
     * 校验支付回调
     */
    public static interface CheckPay {

        /**
         * A sits under rest.order.order and is paired with the same token_id string.
         */
        public static final String A = "rest.order.order.checkPay";

        public final static String TOKEN_ID = "token_id";

    }

    /**
     * 收藏
     */
    public interface Collect {
        /**
         * Both values sit under rest.user.user. The product favorite operations in
         * TriggerProductFavorite and GetProductFavorites use other prefixes.
         */
        public static final String A = "rest.user.user.getMemberFavorite";

        public static final String cANCEL_A = "rest.user.user.cancelMemberFavorite";
    }

    /**
     * RECORDINSTALLED
     */
    public interface RecordInstalled {
        /**
         * The device keys are camelCase except imei, and A is rest.service.service.install.
         */
        public static final String A = "rest.service.service.install";

        public static final String ANDROID_VERSION = "androidVersion";

        public static final String APP_VERSION = "appVersion";

        public static final String PHONE_BRAND = "phoneBrand";

        public static final String PHONE_MODEL = "phoneModel";

        public static final String PHONE_VERSION = "phoneVersion";

        public static final String LOCATION = "location";

        public static final String IMEI = "imei";
    }

    /**
     * start
     */
    public interface Start {
        /**
         * The field strings repeat Choiceness, with imageType added and the dotted name under
         * rest.content.splash.
         */
        public static final String A_GET_SPLASH_IMAGES = "rest.content.splash.getSplashImages";

        public static final String LINK = "link";

        public static final String IMAGE = "image";

        public static final String TITLE = "title";

        public static final String SORT_NUM = "sortNum";

        public static final String START_TIME = "startTime";

        public static final String END_TIME = "endTime";

        public static final String IMAGE_TYPE = "imageType";
    }

    /**
     * interface of getting price& params of the phone model
     *
     */
    public static interface Spec {
        /**
         * PRODUCT_ID and PARSE_ID both hold id, PARSE_PRODUCT_ID holds productId, and ACCESS_ID
         * holds sid, the outer SID value.
         */
        public static final String PHONE_SPEC = "rest.product.product.getPhoneSpec";

        public static final String ACCESS_SPEC = "rest.product.product.getAccessSpec";

        public static final String ALL_COLOR = "allColor";

        public static final String PARSE_COLOR_VALUE = "colorValue";

        public static final String PARSE_COLOR_NAME = "colorName";

        public static final String PARSE_DEFAULT_IMAGE = "defaultImage";

        public static final String PARSE_SHOP_URL = "shopUrl";

        public static final String URL = "url";

        public static final String PARSER_ALL_SPEC = "allSpec";

        public static final String PRODUCT_ID = "id";

        public static final String PARSE_SPEC_VALUE = "specValue";

        public static final String PARSE_PRICE = "price";

        /**
         * STOCK and PARSE_STOCK hold the same stock string.
         */
        public static final String STOCK = "stock";

        public static final String PARSE_STOCK = "stock";

        public static final String ACCESS_ID = "sid";

        public static final String PARSE_ID = "id";

        public static final String PARSE_PRODUCT_ID = "productId";

        public static final String PARSE_PRODUCT_NAME = "productName";
    }

    /**
     * 登陆
     */
    public static interface NewLogin {
        /**
         * All four dotted values sit under rest.user.user.
         */
        public static final String AUTH_LOGIN = "rest.user.user.authLogin_v2";

        public static final String A_AUTH_INFO = "rest.user.user.getAuthUserInfo";

        public static final String A_SSO_INFO = "rest.user.user.getSsoUserInfo";

        public static final String A_SSO_LOGIN = "rest.user.user.ssoLogin";

        public static final String UNIQUE_CODE = "unique_code";

        public static final String TOKEN_ID = "token_id";

        public static final String USERNAME = "username";

        public static final String PASSWORD = "password";

        /**
         * tokenId is camelCase and distinct from TOKEN_ID token_id two lines up.
         */
        public static final String TOKENID = "tokenId";

        public static final String SSO_INFO = "sso_info";

        public static final String USERNO = "userno";

        public static final String MOBILE = "mobile";

        public static final String EMAIL = "email";

        public static final String AVATAR = "avatar";

        public static final String NICKNAME = "nickname";

        public static final String AREA = "area";

        /**
         * sex and gender are separate keys in the same group.
         */
        public static final String SEX = "sex";

        public static final String MIDDLE = "middle";

        public static final String BIRTHDAY = "birthday";

        public static final String UID = "uid";

        public static final String GENDER = "gender";

        /**
         * These hold content and content_type, not a nickname-based string.
         */
        public static final String NICENAME_CONTENT = "content";

        public static final String NICENAME_TYPE = "content_type";
    }

    /**
     * 手机型号
     */
    public interface PhoneNewModel {
        /**
         * idNum matches ServiceNewCenter.IDNUM and RepairNewOrder.IDNUM. The other values are
         * lowercase words.
         */
        public static final String BRAND = "brand";

        public static final String ISYHDX = "isyhdx";

        public static final String ID = "id";

        public static final String SERIES = "series";

        public static final String MODEL = "model";

        public static final String CLASSNAME = "classname";

        public static final String IDNUM = "idNum";

        public static final String COLOR = "color";
    }

    /**
     * 服务中心
     */

    public static interface ServiceNewCenter {
        /**
         * Every value in this group is lowercase except idNum.
         */
        public static final String ID = "id";

        public static final String NAME = "name";

        public static final String IDNUM = "idNum";

        public static final String CODE = "code";

        public static final String COUNTRY = "country";

        public static final String PROVINCE = "province";

        public static final String CITY = "city";

        public static final String DISTRICT = "district";

        /**
         * countryid, provinceid, cityid and districtid are all lowercase. Service holds provinceId
         * and cityID, so the two groups cannot share these keys.
         */
        public static final String COUNTRYID = "countryid";

        public static final String PROVINCEID = "provinceid";

        public static final String CITYID = "cityid";

        public static final String DISTRICTID = "districtid";

        public static final String SERVICEPHONE = "servicephone";

        public static final String LEVEL = "level";

        public static final String ATTRIBUTION = "attribution";

        public static final String MULTIBRANDNAME = "multibrandname";

        public static final String FIXCENTER = "fixcenter";

        public static final String REPLEPHONE = "replephone";

        public static final String LONGITUDE = "longitude";

        public static final String LATITUDE = "latitude";

        public static final String LEGALADDRESS = "legaladdress";

        public static final String WORKOPENTIME = "workopentime";

        public static final String WORKCLOSETIME = "workclosetime";

        public static final String SATURDAYOPENTIME = "saturdayopentime";

        public static final String SATURDAYCLOSETIME = "saturdayclosetime";

        public static final String SUNDAYOPENTIME = "sundayopentime";

        public static final String SUNDAYCLOSETIME = "sundayclosetime";

        public static final String INCHARGEAIR = "inchargeair";

        public static final String INCHARGEQUICKLY = "inchargequickly";

        public static final String INDOOR = "indoor";

        public static final String TRAFFICTIPS = "traffictips";

        public static final String WEBSITEORDE = "websiteorde";

        public static final String RUNNINGTYPE = "runningtype";
    }

    /**
     * 服务工单
     */
    public static interface RepairNewOrder {

        /**
         * Values mix camelCase with an uppercase ending (orderSN, userID, openID) and
         * all-lowercase forms (endtime, begintime, clientphone).
         */
        public static final String ORDERSN = "orderSN";

        public static final String MEID = "meid";

        public static final String CANCELSTATUS = "cancelStatus";

        public static final String SUBMITTIME = "submitTime";

        public static final String PHONEMODEL = "phoneModel";

        public static final String USERID = "userID";

        public static final String IMEI = "imei";

        public static final String USERCANCELTIME = "userCancelTime";

        public static final String OPENID = "openID";

        public static final String ORDERSTATUS = "orderStatus";

        public static final String DESCRIPTION = "description";

        public static final String ID = "id";

        public static final String ENDTIME = "endtime";

        public static final String BEGINTIME = "begintime";

        public static final String CLIENTPHONE = "clientphone";

        public static final String APPOINTMENTSTATUS = "appointmentstatus";

        public static final String IDNUM = "idNum";

        public static final String YYDATE = "yydate";

        public static final String OUTLETSMESSAGE = "outletsmessage";

        public static final String SOURCE = "source";

        public static final String SERVICECENTERNAME = "serviceCenterName";

        public static final String YYKSDATE = "yyksdate";

        public static final String NCODE = "ncode";

        public static final String YYJSDATE = "yyjsdate";

        public static final String TRAFFICTIPS = "traffictips";

        public static final String APPOINTMENTDATESTR = "appointmentdatestr";

        public static final String CLIENTNAME = "clientname";

        public static final String DETAILADDRESS = "detailaddress";

        public static final String SERVICEPHONE = "servicephone";

    }

    /**
     * 添加服务工单
     */
    public static interface AddRepairOrder {
        /**
         * Six values match RepairNewOrder: appointmentdatestr, imei, clientphone, endtime,
         * begintime and clientname. phoneModelID differs in case from Service.PHONE_MODEL_ID
         * phoneModelId.
         */
        public static final String ORGCODE = "orgCode";

        public static final String APPOINTMENTDATESTR = "appointmentdatestr";

        public static final String IMEI = "imei";

        public static final String CLIENTPHONE = "clientphone";

        public static final String ENDTIME = "endtime";

        public static final String BEGINTIME = "begintime";

        public static final String PHONEMODELID = "phoneModelID";

        public static final String CLIENTNAME = "clientname";

        public static final String MALFUNCTIONINFO = "malfunctioninfo";
    }

    /**
     * service
     */
    public interface Service {
        /**
         * Six dotted names sit under rest.service.servicecenter: add and cancel repair order,
         * region, centers, user repair order and new phone models. a_GET_CART_COUNT uses
         * rest.cart.cart, and the rest use rest.service.service.
         */
        public static final String A_FACT_QUERY = "rest.service.service.getAuthenticity";

        public static final String A_GET_PHONE_MODEL = "rest.service.service.getPhoneModels";

        public static final String A_GET_PROVINCE = "rest.service.service.getServiceCenterProvinces";

        public static final String A_GET_SERVICE_CENTER_BY_PROVINCE = "rest.service.service.getServiceCenterList";

        public static final String A_GET_SERVICE_CENTER_BY_CITY = "rest.service.service.getServiceCenter";

        public static final String A_ADD_REPAIR_ORDER = "rest.service.servicecenter.addRepairOrder";

        public static final String A_CANCEL_ORDER = "rest.service.servicecenter.cancelRepairOrder";

        /**
         * The value is rest.cart.cart.getCartNum, though the constant sits in Service.
         */
        public static final String a_GET_CART_COUNT = "rest.cart.cart.getCartNum";

        public static final String A_GET_REPAIR_ORDER = "rest.service.service.getRepairOrder";

        public static final String A_GET_RETURN_FACTORY = "rest.service.service.getReturnFactory";

        public static final String A_GET_ALL_REGION = "rest.service.servicecenter.getRegion";

        public static final String A_GET_NEW_CENTER_BY_PROVINCE = "rest.service.servicecenter.getServiceCenters";

        public static final String A_GET_NEW_REPAIR_ORDER = "rest.service.servicecenter.getUserRepairOrder";

        public static final String A_GET_NEW_PHONE_MODEL = "rest.service.servicecenter.getPhoneModels";

        public static final String A_EVALUATE_RETUAN_FACTORY = "rest.service.service.evaluateReturnFactory";

        public static final String TOKEN_ID = "token_id";

        /**
         * openID differs in case from the outer OPEN_ID openid.
         */
        public static final String OPEN_ID = "openID";

        public static final String STATUS = "status";

        public static final String PROVINCE = "province";

        public static final String PROVINCE_ID = "provinceId";

        public static final String CITY = "city";

        public static final String SOURCE = "source";

        /**
         * cityID ends in uppercase ID while PROVINCE_ID above is provinceId.
         */
        public static final String CITY_ID = "cityID";

        public static final String NAME = "name";

        public static final String SN = "sn";

        public static final String RESPONSE_TO_USER = "responseToUser";

        public static final String IMEI = "imei";

        public static final String PHONE = "phone";

        public static final String AGENCY = "agency";

        public static final String ADDRESS = "address";

        public static final String DESCRIPTION = "description";

        public static final String ID = "id";

        public static final String PHONE_MODEL = "phoneModel";

        /**
         * PHONE_MODEL is phoneModel and PHONE_MODEL_ID is phoneModelId, two separate keys.
         */
        public static final String PHONE_MODEL_ID = "phoneModelId";

        public static final String MOBILE = "mobile";

        public static final String USERNAME = "username";

        public static final String MODEL = "model";

        public static final String LATITUDE = "latitude";

        public static final String LONGITUDE = "longitude";

        public static final String FEEDBACK = "feedback";

        public static final String REGION = "region";

        public static final String REGION_ID = "regionId";

        public static final String REGION_NAME = "regionName";

        public static final String SCORE = "score";

        public static final String COLOR = "color";

        public static final String STATUS_DESC = "statusDesc";

        public static final String MEMORY = "memory";

        public static final String SERVICE_TYPE = "serviceType";

        public static final String SERVICE_CENTER_NAME = "serviceCenterName";

        public static final String SERVICE_CENTER_ADDRESS = "serviceCenterAddress";

        public static final String ON_SITE_SERVICE = "onSiteService";

        public static final String BUSSINESS_HOURS = "businessHours";

        public static final String REMARKS = "remarks";

        public static final String MEID = "meid";

        public static final String USER_FEEDBACK = "userFeedback";

        public static final String SUBMIT_TIME = "submitTime";

        public static final String ACCEPT_TIME = "acceptTime";

        public static final String APPOINTED_TIME = "appointedTime";

        public static final String RECEIVE_TIME = "receiveTime";

        public static final String FIRST_RESPONSE_TIME = "firstResponseTime";

        public static final String START_REPAIR_TIME = "startRepairTime";

        public static final String REPAIR_FINISH_TIME = "repairFinishTime";

        public static final String ORDER_FINISH_TIME = "orderFinishTime";

        public static final String USER_CANCEL_TIME = "userCancelTime";

        /**
         * orderSN matches RepairNewOrder.ORDERSN but not Order.ORDER_SN orderSn.
         */
        public static final String ORDER_SN = "orderSN";

        public static final String MAC = "mac";

        public static final String CAN_CANCEL = "canCancel";

        /**
         * FinishRepairTime starts with a capital letter and is distinct from REPAIR_FINISH_TIME
         * repairFinishTime in the same group.
         */
        public static final String FINISH_REPAIR_TIME = "FinishRepairTime";

        public static final String ORDER_STATUS = "orderStatus";

        public static final String ORDER_STATUS_DESC = "orderStatusDesc";

        public static final String INVOICE_SN = "invoiceSN";

        public static final String OUT_EXPRESS_BRAND = "outExpressBrand";

        public static final String OUT_EXPRESS_SN = "outExpressSN";

        public static final String OUT_EXPRESS_ID = "outExpressID";

        public static final String OUT_TIME = "outTime";

        public static final String OUT_RECEIVER = "outReceiver";

        public static final String OUT_MOBILE = "outMobile";

        /**
         * express_sn is snake_case among the camelCase express keys around it.
         */
        public static final String EXPRESS_SN = "express_sn";

        public static final String RECEIVE_EXPRESS_ID = "receiveExpressID";

        public static final String RECEIVE_EXPRESS_BRAND = "receiveExpressBrand";

        public static final String RECEIVE_EXPRESS_SN = "receiveExpressSN";

        public static final String NEW_IMEI = "newIMEI";

        public static final String NEW_MEID = "newMEID";

        public static final String CAN_EVALUATE = "canEvaluate";

        public static final String REPAIR_CHARGE = "repairCharge";

        public static final String PARENTID = "parentID";

        /**
         * order_id here differs from the outer ORDERID orderId and Order.ORDER_ID id.
         */
        public static final String ORDER_ID = "order_id";

        public static final String VIEW_TAG = "viewTag";

        /**
         * The value is level, the same string as ServiceNewCenter.LEVEL.
         */
        public static final String LEVER = "level";

        public static final String SERVICE_CENTER_DETAIL = "service_center_detail";

        public static final String SERVICE_CENTER_ID = "serviceCenterId";
    }

    /**
     * The constants from here on sit directly on the class, outside any interface. Coupon and
     * share names use rest.product.product.
     */
    public static final String A_ACTIVE_COUPONS = "rest.product.product.getActiveCoupons";

    public static final String A_RECEIVE_COUPONS = "rest.product.product.receiveActiveCoupon";

    public static final String A_SPECIAL_SHARE_URL = "rest.product.product.getShareUrl";

    public static final String A_IS_SHARE_REWARD = "rest.product.product.shareSuccess";

    /***
     * 惊鸿一瞥亲友团
     ***/
    public static final String A_MEMBER_SHARE_PRIZE = "rest.user.user.getMemberSharePrize";

    public static final String A_MEMBER_SHARE_LOG = "rest.user.user.getMemberShareLog";

    public static final String A_GET_SHARE_CHANCE = "rest.user.user.getShareChance";

    public static final String A_DO_LUCK_DRAW = "rest.user.user.shareLuckDraw";

    /**
     * 下单抽奖/绑定勋章/绑定nbcode
     */
    public static final String A_LIMIT_SALE_SET_INFO = "rest.user.user.getLimitSaleInfo";

    /**
     * A_ORDER_LUCK_DRAW sits under rest.user.user, while A_PRIZE_MESSAGE below uses
     * rest.promotion.luckdraw.
     */
    public static final String A_ORDER_LUCK_DRAW = "rest.user.user.orderLuckDraw";

    /**
     * A_GET_BIND_MEDAL and A_GET_EXCLUSIVE_MEDAL both sit under rest.promotion.medal.
     */
    public static final String A_GET_BIND_MEDAL = "rest.promotion.medal.receive";

    public static final String A_PRIZE_MESSAGE = "rest.promotion.luckdraw.getOrderDrawResult";

    public static final String A_GET_MY_SERVICE = "rest.service.service.getMyService";

    /**
     * A_GET_MESSAGE and A_GET_MEMBER_CENTER hold the identical string
     * rest.user.memberbenefit.getBenefits.
     */
    public static final String A_GET_MESSAGE = "rest.user.memberbenefit.getBenefits";

    // 获取勋章列表
    public static final String A_GET_EXCLUSIVE_MEDAL = "rest.promotion.medal.getall";

    // 在线客服
    public static final String A_ONLINE_SERVICE = "rest.service.service.getLiveChatUrl";

    // 回收链接
    public static final String A_GET_RECYCLE_LINK = "rest.service.service.getRecycleLink";

    // 修改信息
    public static final String A_CHANGE_USER_INFO = "rest.user.user.changeUserInfo";

    // 发现
    public static final String A_GET_MY_DISCOVER = "rest.content.discover.getall";

    /**
     * 火线推荐
     */
    public static final String A_GET_HOME_PRODUCT_LIST = "rest.content.homeproducts.getall";

    /**
     * Like the discover, homeproducts and jingxuan names, this rest.content value ends in getall.
     */
    public static final String A_GET_ENTRANCE_ITEM = "rest.content.bannerbtn.getall";

    /**
     * 会员中心首页
     */
    public static final String A_GET_MEMBER_CENTER = "rest.user.memberbenefit.getBenefits";

    /**
     * rest.user.user.getUserInfo is distinct from LoginInterfaceName.GETACCOUNTINFO get_user_info
     * and NewLogin.A_AUTH_INFO.
     */
    public static final String A_GET_USER_INFO = "rest.user.user.getUserInfo";

    public static final String A_GET_MEMBER_INFO = "rest.user.user.getMemberInfo";

    public static final String A_GET_CART_RECOMMEND = "rest.cart.cart.getRecommend";

    /**
     * The value is under rest.order.v2.flow, not the rest.user.user prefix of A_ORDER_LUCK_DRAW.
     */
    public static final String A_GET_ORDER_DRAW = "rest.order.v2.flow.getPaySuccessUrl";

    public static final String A_GET_GIFT_COUPON = "rest.user.user.getGiftCoupon";

    /**
     * TriggerProductFavorite and TriggerArrivalNotice have the same shape: an A under
     * rest.service.service plus action and type.
     */
    public interface TriggerProductFavorite {
        public static final String A = "rest.service.service.triggerProductFavorite";

        public static final String ACTION = "action";

        public static final String TYPE = "type";
    }

    /**
     * masterid, packagegroupid and slaveids are all lowercase, matching CheckPackageArrivalNotice.
     */
    public interface CheckPackageProductFavorite {
        public static final String A = "rest.product.product.checkPackageProductFavorite";

        public static final String MASTER_ID = "masterid";

        public static final String PACKAGE_GROUP_ID = "packagegroupid";

        public static final String SLAVE_IDS = "slaveids";
    }

    /**
     * productid is lowercase, unlike Cart.PRODUCT_ID productId.
     */
    public interface GetProductFavorites {
        public static final String A = "rest.product.product.getProductFavorites";

        public static final String PRODUCT_ID = "productid";
    }

    /**
     * Five constants here hold short lowercase words without dots, beside the id, paymentCode,
     * protocolType, extra and type keys and the dotted A.
     */
    public interface CreatePaymentParams {
        public static final String A = "rest.order.order.createPaymentParams";

        public static final String ALIPAY = "alipay";

        public static final String CMB_LIFE_PAY = "cmblifepay";

        public static final String EXTRA = "extra";

        public static final String HBPAY = "alipayhb";

        public static final String ID = "id";

        public static final String PAYMENT_CODE = "paymentCode";

        public static final String PROTOCOL_TYPE = "protocolType";

        public static final String SUNING_PAY = "snpay";

        public static final String TYPE = "type";

        public static final String UNIONPAY = "unionpayapp";
    }

    /**
     * Same three-member shape as TriggerProductFavorite, with A ending in triggerArrivalNotice.
     */
    public interface TriggerArrivalNotice {
        public static final String A = "rest.service.service.triggerArrivalNotice";

        public static final String ACTION = "action";

        public static final String TYPE = "type";
    }

    /**
     * The package keys repeat CheckPackageProductFavorite exactly; only A differs.
     */
    public interface CheckPackageArrivalNotice {
        public static final String A = "rest.product.product.checkPackageArrivalNotice";

        public static final String MASTER_ID = "masterid";

        public static final String PACKAGE_GROUP_ID = "packagegroupid";

        public static final String SLAVE_IDS = "slaveids";
    }

    /**
     * productid is all lowercase, as in GetProductFavorites.
     */
    public interface GetArrivalNotices {
        public static final String A = "rest.product.product.getArrivalNotices";

        public static final String PRODUCT_ID = "productid";
    }

    /**
     * sign and timeStamp repeat the WxPrepay and SNPrepay strings.
     */
    public interface GetAllRegions {
        public static final String GET_ALL_REGIONS = "rest.service.service.getAllRegions";

        public static final String SIGN = "sign";

        public static final String TIMESTAMP = "timeStamp";
    }

    /**
     * ORDER_ID is id, and the dotted name sits under rest.order.order beside the other payment
     * operations.
     */
    public interface CreateAliPayment {
        public static final String CREATE_ALI_PAYMENT = "rest.order.order.createPaymentForAlipay";

        public static final String EXTRA = "extra";

        public static final String ORDER_ID = "id";

        public static final String PAYMENT_CODE = "paymentCode";

        /**
         * timestamp is all lowercase here, the outer TIME value, unlike the timeStamp used by the
         * two prepay groups.
         */
        public static final String TIME = "timestamp";

        public static final String TOKEN_ID = "token_id";

        public static final String TYPE = "type";
    }
}
