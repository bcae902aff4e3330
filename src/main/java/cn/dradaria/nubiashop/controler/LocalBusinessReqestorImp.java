/*
 * Singleton request layer that turns three shop API calls into POST requests through one shared
 * DataSource. Each working method builds an ApiParams with an "a" action name, optionally adds a
 * timestamp in seconds and a digest "sign", then passes the domain URL, a request tag, the params,
 * a response parser and the caller's listener to requestPost. Only getChoicenessList,
 * getClassficationList and getAddressList send anything; every other override has an empty body,
 * so it returns at once, sends nothing and never calls its listener. Callers must obtain the
 * object through getInstance, which builds it lazily and fetches the DataSource at that moment.
 */
package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.parser.AddressListParser;
import cn.dradaria.nubiashop.parser.ChoicenessListParser;
import cn.dradaria.nubiashop.parser.ClassificationParser;
import cn.dradaria.nubiashop.utils.CommonUtils;

/**
 * Concrete BusinessRequestor whose overrides cover the whole contract, though only three of them
 * build and send a request.
 */
public class LocalBusinessReqestorImp extends BusinessRequestor {

    /**
     * Declared volatile so the double-checked locking in getInstance works: without it, another
     * thread could see a non-null reference to an object whose constructor writes, such as mApi,
     * are not yet visible.
     */
    private static volatile LocalBusinessReqestorImp mInstance;
    /**
     * Assigned once in the constructor and shared by every request this instance sends; all
     * network work is delegated to it.
     */
    private DataSource mApi;

    /**
     * Private, so the single instance can only come from getInstance; DataSource.getInstance() is
     * called here, on the first getInstance call, not at class load.
     */
    private LocalBusinessReqestorImp() {
        mApi = DataSource.getInstance();
    }

    /**
     * Lazily creates the single instance with double-checked locking; every call after the first
     * returns the same object without taking the lock.
     */
    public static LocalBusinessReqestorImp getInstance() {
        
        // This unsynchronized check is the fast path once the instance exists, avoiding a lock on
        // every call.
        if (mInstance == null) {
            synchronized (LocalBusinessReqestorImp.class) {
                // Checked again inside the lock because two threads can both pass the outer check;
                // the second one to enter finds the instance already built and does not create
                // another.
                if (mInstance == null) {
                    mInstance = new LocalBusinessReqestorImp();
                }
            }
            
        }
        return mInstance;
    }

    @Override
    public void getChoicenessList(IRequestListener rl) {
        // This request carries only the action name: no timestamp and no sign are added, unlike
        // the other two working methods.
        ApiParams p = new ApiParams();
        p.with("a", "rest.content.jingxuan.getall");
        // The string tag and the ChoicenessListParser go to DataSource with the listener; the
        // parser is a fresh object on each call, so no parser state is shared between requests.
        mApi.requestPost(Urls.getDomainUrl(), "request_choicenesslist_code", p,
                new ChoicenessListParser(), rl);
    }

    @Override
    public void getClassficationList(IRequestListener rl) {
        ApiParams p = new ApiParams();
        // The action name is added before the sign is computed, so it is part of the signed
        // parameters here.
        p.with("a", "rest.productcate.productcate.getonecate");
        // currentTimeMillis gives milliseconds; integer division by 1000 drops the fraction, so
        // 12,345 ms becomes 12 s.
        long timestamp = System.currentTimeMillis();
        timestamp = timestamp / 1000;
        // Java evaluates the receiver p.with("timestamp", …) before the sign argument, so
        // sortParms(p) runs after the timestamp is added and before the sign exists; the digest
        // thus covers "a" and "timestamp" and cannot include itself.
        p.with("timestamp", String.valueOf(timestamp)).with("sign",
                CommonUtils.getDigestSign(CommonUtils.sortParms(p)));
        // Same pattern as the choiceness request, but with its own tag and a ClassificationParser
        // for the reply.
        mApi.requestPost(Urls.getDomainUrl(), "request_classfication", p, new ClassificationParser(),
                rl);
    }

    /**
     * Body is empty: the call sends no request and rl is never invoked.
     */
    @Override
    public void getFirstCategory(IRequestListener rl) {

    }

    @Override
    public void getPhoneSecondCategory(String id, int pageSize, int pageNumber,
            IRequestListener rl) {

    }

    @Override
    public void getAccessorySecondCategory(String id, IRequestListener rl) {

    }

    @Override
    public void getAccessoryThirdCategory(String id, int pageSize, int pageNumber,
            IRequestListener rl) {

    }

    @Override
    public void getTestChoiceness(IRequestListener rl) {

    }

    /**
     * Empty like most overrides here; the tokenid argument is ignored and no cart data reaches rl.
     */
    @Override
    public void getCartInfo(IRequestListener rl, String tokenid) {

    }

    @Override
    public void addMerchandiseToCart(IRequestListener rl, String id, String number, String type,
            String insuranceType, String promotionId, String tokenId) {

    }

    @Override
    public void updateMerchandiseToCart(IRequestListener rl, String id, String number, String tokenId) {

    }

    @Override
    public void deleteMerchandiseFromCart(IRequestListener rl, String id, String tokenId) {

    }

    @Override
    public void getSpecialOffer(IRequestListener rl, String id, String tokenId) {

    }

    @Override
    public void getHotMerchandise(IRequestListener rl) {

    }

    @Override
    public void loginNubiaShop(IRequestListener rl, String tokenid, String token_key) {

    }

    @Override
    public void searchMerchandise(IRequestListener rl, String keyword, int pageSize, int pageNumber, int type) {

    }

    /**
     * The only working method that takes a token; it signs the request and sends it with an
     * AddressListParser.
     */
    @Override
    public void getAddressList(IRequestListener rl, String tokenid) {
	// Unlike getClassficationList, the action name is not added yet, which affects what the sign
	// covers.
	ApiParams p = new ApiParams();
	long timestamp = System.currentTimeMillis();
	      // Same seconds conversion as in getClassficationList: the millisecond clock divided by
	      // 1000 with the remainder discarded.
	      timestamp = timestamp/1000;
	      // the sign covers the sorted parameters followed by the token key
	      p.with("timestamp", String.valueOf(timestamp)).with("token_id", tokenid)
	          .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(p) + "YOUR_TOKEN_KEY"));
              // Added only after the sign has been computed, so "a" is sent but left out of the
              // signed string; moving this line above the sign would change the digest.
              p.with("a", "rest.user.user.getAddress");
        // The tag "get_address" and a new AddressListParser travel with the params to DataSource,
        // which receives rl for the result.
        mApi.requestPost(Urls.getDomainUrl(), "get_address", p, new AddressListParser(), rl);

    }

    @Override
    public void setDefaultAddress(IRequestListener rl, String tokenid, String id) {

    }

    @Override
    public void editAddress(IRequestListener rl, String tokenid, String id, String people,
            String regionId, String regionName, String address, String zipCode, String phone,
            String deliverTime) {

    }

    @Override
    public void addAddress(IRequestListener rl, String tokenid, String people, String regionId,
            String regionName, String address, String zipCode, String phone, String deliverTime) {

    }

    @Override
    public void getAddressInfo(IRequestListener rl, String tokenid, String id) {

    }

    @Override
    public void delAddress(IRequestListener rl, String tokenid, String id) {

    }

    @Override
    public void getDeliverTime(IRequestListener rl, String tokenid) {

    }

    @Override
    public void getRegions(IRequestListener rl, String tokenid, String id) {

    }

    @Override
    public void getCoupon(IRequestListener rl, String type, int pageSize, int pageOffset,
            String tokenid) {

    }

    @Override
    public void bindCoupon(IRequestListener rl, String couponSn, String tokenid) {

    }

    @Override
    public void getBeans(IRequestListener rl, String tokenid) {

    }

    @Override
    public void getBeansByType(IRequestListener rl, String type, int pageSize, int pageOffset, String tokenid) {

    }

    @Override
    public void getBeansDirection(IRequestListener rl, String tokenid) {

    }

    @Override
    public void getCouponById(IRequestListener rl, int type, String id, String tokenid) {

    }

    /**
     * Empty despite its long parameter list; none of the coupon, payment or receipt arguments are
     * read, and no request is made.
     */
    @Override
    public void useCoupon(IRequestListener rl, String couponSn, String couponUsedIds,
            int useruseCredit, int shippingAddress, String payment, String bankCode,
            float payonline, int dueCount, int shipping, int needReceipt, String receiptType,
            String receiptTitleType, String receiptTitle, String receiptContent,
            String productIds, String shoppingCartIds, String tokenid, String mode,
            float vouchers) {

    }

    @Override
    public void useCredit(IRequestListener rl, int creditNum, float productAmount,
            float shippingAmount, float codAmount, float couponAmount,
            float minusAmount, float vouchers, String tokenId, String productIds,
            String shoppingCartIds) {

    }

    @Override
    public void useVouchers(IRequestListener rl, int creditNum, float productAmount,
            float shippingAmount, float codAmount, float couponAmount,
            float minusAmount, float vouchers, String tokenId) {

    }

    @Override
    public void getAllOrder(IRequestListener rl, int pageSize, int pageOffset, String tokenid) {

    }

    @Override
    public void getOrderInfo(IRequestListener rl, String id, String tokenid) {

    }

    @Override
    public void folowOrder(IRequestListener rl, String id, String tokenid) {

    }

    @Override
    public void cancelOrder(IRequestListener rl, String id, String tokenid) {

    }

    @Override
    public void acceptOrder(IRequestListener rl, String id, String tokenid) {

    }

    @Override
    public void getOrderStatusByState(IRequestListener rl, String status, int pageSize, int pageOffset,
            String tokenid) {

    }

    /**
     * Empty: committing an order through this class sends nothing and never reports back through
     * rl.
     */
    @Override
    public void commitOrder(IRequestListener rl, String identifyNumber, String couponSn,
            int useruseCredit, int shippingAddress, String payment, String bankCode,
            float payonline, int dueCount, int shipping, int needReceipt, String receiptType,
            String receiptTitleType, String receiptTitle, String receiptContent,
            String productIds, String shoppingCartIds, String tokenid, String shipptime,
            String increaseProductId, float vouchers) {

    }

    @Override
    public void checkoutOut(IRequestListener rl, String productIds, String shoppingCartIds,
            String increaseIds, String tokenid) {

    }

    @Override
    public void listSystemMessage(IRequestListener rl, String token, int offset, int number) {

    }

    /**
     * Two-argument overload; the variant taking an extra int type further down is a separate
     * override and is empty as well.
     */
    @Override
    public void getWxPrepayId(IRequestListener rl, String orderId, String token) {

    }

    @Override
    public void checkPay(IRequestListener rl, String orderId, String token) {

    }

    /**
     * Empty, so a token check through this class never calls rl, whether the token is valid or
     * not.
     */
    @Override
    public void checkToken(IRequestListener rl, String token) {

    }

    @Override
    public void recordInstalled(IRequestListener rl, String phoneModel, String imei, String location,
            String phoneVersion, String androidVersion, String appVersion, String phoneBrand) {

    }

    @Override
    public void getPhoneSpec(IRequestListener rl, String productId) {

    }

    @Override
    public void getAccessSpec(IRequestListener rl, String productId, String sId) {

    }

    @Override
    public void syncContext(IRequestListener rl, String url) {

    }

    @Override
    public void getServiceProvinces(IRequestListener rl) {
    }

    @Override
    public void getServiceCenterByProvinceId(IRequestListener rl, String provinceId) {
    }

    @Override
    public void getPhoneModel(IRequestListener rl) {
    }

    @Override
    public void getRepairOrder(IRequestListener rl, String tokenId) {
    }

    @Override
    public void addRepairOrder(IRequestListener rl, String centerCode, String model, String imei,
            String name, String phone, String appointmentdatestr, String startTime, String endTime,
            String malfunctioninfo) {
    }

    @Override
    public void queryReturnFactory(IRequestListener rl, String imei, String mobile, String expressSn) {

    }

    @Override
    public void queryProductFact(IRequestListener rl, String imei, String meid, String sn) {

    }

    @Override
    public void getSyncContextByTokenId(IRequestListener rl, String tokenid) {

    }

    @Override
    public void getSyncContextByUId(IRequestListener rl, int uid) {

    }

    @Override
    public void getAllRegions(IRequestListener rl) {

    }

    @Override
    public void logoutPasswordUserCenter(IRequestListener rl, String tokenid) {
    }

    @Override
    public void getNewProvinces(IRequestListener rl, String area) {

    }

    @Override
    public void getNewPhoneModel(IRequestListener rl) {

    }

    @Override
    public void getRepairNewOrder(IRequestListener rl, String tokenId) {

    }

    @Override
    public void uvReport(IRequestListener rl, String mac) {
    }

    @Override
    public void getNewCenterByProvinceId(IRequestListener rl, String provinceId) {

    }

    @Override
    public void getServiceCenterByCityId(IRequestListener rl, String cityId) {

    }

    @Override
    public void cancelRepairOrder(IRequestListener rl, String tokenId, String orderId) {

    }

    @Override
    public void evaluateReturnFactory(IRequestListener rl, String orderId, String score,
            String feedback) {

    }

    /**
     * Empty with no blank line in its body; behaves the same as the other empty overrides.
     */
    @Override
    public void getSplashImages(IRequestListener rl) {
    }

    @Override
    public void ssoLogin(IRequestListener rl, String tokenId, String ssoInfo) {

    }

    @Override
    public void getSsoUserInfo(IRequestListener rl, String tokenId, String ssoInfo) {

    }

    @Override
    public void authLogin(IRequestListener rl, String uniqueCode) {

    }

    @Override
    public void authLogin_v2(IRequestListener rl, String accountName, String password) {

    }

    @Override
    public void getAuthUserInfo(IRequestListener rl) {

    }

    @Override
    public void getMemberInfo(IRequestListener rl, String tokenId) {

    }


    /**
     * The listener parameter is named l rather than rl here and in several later overrides; the
     * body is empty either way.
     */
    @Override
    public void getOrderHuaBei(IRequestListener l, String tokenId, String orderId, int orderType) {
    }


    @Override
    public void getDepositeReservation(IRequestListener rl, int pageSize, int pageOffset, String tokenid) {

    }

    @Override
    public void getNormalReservation(IRequestListener rl, int pageSize, int pageOffset, String tokenid) {

    }

    @Override
    public void getEarnestInfo(IRequestListener rl, String id, String earnestOrderSn,
            String price, String tokenid) {

    }

    @Override
    public void applyRefunds(IRequestListener rl, String id, String tokenid) {

    }

    /**
     * Overload of getWxPrepayId that adds an int type; like the two-argument form it does nothing.
     */
    @Override
    public void getWxPrepayId(IRequestListener rl, String orderId, String token, int type) {

    }

    @Override
    public void getOrderPayments(IRequestListener l, String tokenId, String orderId, int orderType) {

    }

    @Override
    public void createAliPayment(IRequestListener l, String tokenId, String orderId,
            String extra, String paymentCode, int orderType) {

    }

    @Override
    public void getCartCount(IRequestListener l, String tokenId) {

    }

    @Override
    public void getArrivalNotices(IRequestListener rl, int productId) {

    }

    @Override
    public void checkPackageArrivalNotice(IRequestListener rl, String packagegroupid, String masterid,
            String slaveids) {

    }

    @Override
    public void triggerArrivalNotice(IRequestListener rl, String sid, String type,
            String action) {

    }

    @Override
    public void getActiveCoupons(IRequestListener l, String coupons) {

    }

    @Override
    public void receiveActiveCoupon(IRequestListener l, String couponid, String code) {

    }

    @Override
    public void getProductFavorites(IRequestListener rl, int productId) {

    }

    @Override
    public void checkPackageProductFavorite(IRequestListener rl, String packagegroupid, String masterid,
            String slaveids) {

    }

    @Override
    public void triggerProductFavorite(IRequestListener rl, String sid, String type,
            String action) {
    }

    /**
     * Empty: no payment parameters are built from id, paymentCode, type, protocolType or extra.
     */
    @Override
    public void createPaymentParams(IRequestListener l, String id, String paymentCode,
            String type, String protocolType, String extra) {

    }

    @Override
    public void useNetflowCard(IRequestListener rl, String netFlowid, String netFlowSn,
            String bindPhone) {

    }

    @Override
    public void getVochersList(IRequestListener rl, int pageSize, int pageOffset) {

    }

    @Override
    public void getVocherDesc(IRequestListener rl) {
    }

    @Override
    public void getNetflow(IRequestListener rl, String type, int pageSize, int pageOffset,
            String tokenid) {
    }

    /**
     * Empty: offset and number are ignored and no list request is sent.
     */
    @Override
    public void getCollectList(IRequestListener rl, int offset, int number) {

    }

    @Override
    public void cancelCollectList(IRequestListener rl, String ids) {

    }
    @Override
    public void logisticsOrder(IRequestListener l, String id) {

    }
    @Override
    public void getNBcode(IRequestListener rl, String type, int pageSize, int pageOffset, String tokenid) {

    }

    @Override
    public void getSnPayment(IRequestListener rl, String orderId, String token,
            String type, String paymentCode) {

    }

    @Override
    public void bindNBcode(IRequestListener l, String prioritysn) {

    }

    @Override
    public void getNewUesr(IRequestListener l) {

    }

    @Override
    public void getAllRegion(IRequestListener l, String area) {

    }

    @Override
    public void getPaySuccessUrl(IRequestListener l, String orderID) {
    }

    @Override
    public void getSpecialShareUrl(IRequestListener rl, int productspecid, String shortlink) {
    }

    /**
     * Empty: none of the share details are read and no request is made.
     */
    @Override
    public void isShareReward(IRequestListener l, int productspecid, String shortlink, String source,
            String shareurl, String shareimg) {
    }

    @Override
    public void getMemberSharePrize(IRequestListener l) {
    }

    @Override
    public void getMemberShareLog(IRequestListener l, int type, int pageNumber,
            int pageOffset) {
    }

    @Override
    public void doLuckDraw(IRequestListener l, String guesskey) {
    }

    @Override
    public void getShareChance(IRequestListener l) {
    }

    @Override
    public void getOrderLuckdraw(IRequestListener l, String orderID) {
    }

    @Override
    public void orderLuckDraw(IRequestListener l, String guesskey) {
    }

    @Override
    public void onlinceService(IRequestListener l) {
    }

    @Override
    public void getPrizeMesssasge(IRequestListener l, String orderID) {
    }

    @Override
    public void getLimitSaleInfo(IRequestListener l) {
    }

    @Override
    public void getUserInfo(IRequestListener l) {
    }

    @Override
    public void getCartRecommend(IRequestListener l) {

    }

    @Override
    public void getMyService(IRequestListener rl) {

    }

    @Override
    public void getDiscoverLink(IRequestListener rl) {

    }

    @Override
    public void getRecycleLink(IRequestListener l) {

    }

    @Override
    public void getHomeProductsList(IRequestListener l) {
    }

    @Override
    public void getEntranceItem(IRequestListener l) {

    }
    
    @Override
    public void bindMedal(IRequestListener l, String imei, String meid, String mac) {

    }

    @Override
    public void getMedalInfo(IRequestListener l) {

    }

    /**
     * Empty: content_type and nickname are ignored, so the nickname is not sent anywhere by this
     * class.
     */
    @Override
    public void changeUserNickname(IRequestListener l, int content_type, String nickname) {
    }

    @Override
    public void getGiftVoucher(IRequestListener rl, int pageSize, int pageOffset) {

    }

    @Override
    public void getMemberCenter(IRequestListener rl) {

    }

    @Override
    public void getMessage(IRequestListener rl, int messageType, int offset, int number) {

    }
    /**
     * Empty: the access token, open id and account type are not used, and rl receives no callback.
     */
    @Override
    public void signIn(IRequestListener rl, String accessToken, String openId, String accountType) {

    }

    @Override
    public void bindCreate(IRequestListener rl, String accessToken, String openId, String accountType,
            String phone, String password, String code) {

    }

    @Override
    public void bindUpdate(IRequestListener rl, String accessToken, String openId, String accountType,
            String username, String password) {

    }

    /**
     * Last override; empty like the rest apart from the three request methods above.
     */
    @Override
    public void updateUnReadCount(IRequestListener rl, int messageType) {

    }
}
