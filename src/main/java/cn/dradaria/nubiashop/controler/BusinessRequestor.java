/*
 * Declares, as abstract methods, the shop's back-end operations; a concrete subclass must
 * implement every one. Each operation returns void and reports its outcome to an IRequestListener.
 * In most methods that listener is the first parameter, but getAccessorySecondCategory,
 * getPhoneSecondCategory and getAccessoryThirdCategory take it last. The class has no fields or
 * constructors, so it imposes no shared state and no call order.
 */
package cn.dradaria.nubiashop.controler;

public abstract class BusinessRequestor {

    public abstract void bindCreate(IRequestListener calibackListener, String nubiaNmae, String nubiaAccount,
            String account, String accountType, String accountPassword, String token);

    /**
     * Takes the same arguments as bindCreate in the same order, except for the trailing token.
     */
    public abstract void bindUpdate(IRequestListener calibackListener, String nubiaNmae, String nubiaAccount,
            String account, String accountType, String accountPassword);

    public abstract void bindCoupon(IRequestListener calibackListener, String couponCode, String token);

    public abstract void bindNBcode(IRequestListener calibackListener, String nbCode);

    public abstract void loginNubiaShop(IRequestListener calibackListener, String account, String password);

    public abstract void changeUserNickname(IRequestListener calibackListener, int id, String nickname);

    /**
     * Takes only the listener, unlike getAllRegion, which also takes a regionType.
     */
    public abstract void getAllRegions(IRequestListener calibackListener);

    public abstract void addAddress(IRequestListener calibackListener, String regionId, String tel, String consignee,
            String address, String atIsDefault, String zipcode, String adressInfo, String userId);

    /**
     * Takes the same address fields as addAddress, in the same order, preceded by the id of the
     * address to edit.
     */
    public abstract void editAddress(IRequestListener calibackListener, String id, String regionId, String tel,
            String consignee, String address, String atIsDefault, String zipcode, String adressInfo, String userId);

    public abstract void delAddress(IRequestListener calibackListener, String idString, String idArror);

    public abstract void setDefaultAddress(IRequestListener calibackListener, String regionId, String tel);

    public abstract void getAddressList(IRequestListener calibackListener, String userId);

    public abstract void getAddressInfo(IRequestListener calibackListener, String addressId, String userId);

    public abstract void getHomeProductsList(IRequestListener calibackListener);

    public abstract void getActiveCoupons(IRequestListener calibackListener, String userId);

    /**
     * Shares its leading parameters, uid through seviceCode, in the same order with commitOrder.
     * It then adds couponCodeList and ends with payMoney as a float; payFee is a String while
     * shippingFee is a float.
     */
    public abstract void useCoupon(IRequestListener calibackListener, String uid, String regionId, int payType,
            int shippingId, String payName, String payFee, float shippingFee, int invoiceType, int creditNum,
            int vouchersNum, String nbCodes, String giftvouchers, String nvouchers, String accessorys,
            String isSerial, String autoGift, String seviceCode, String couponCodeList, float payMoney);

    /**
     * Counts and amounts are passed as floats, while shippingId, userId and channel are Strings.
     */
    public abstract void useCredit(IRequestListener calibackListener, int type, float useNum, float useAmount,
            float canUseNum, float canUseAmount, float payMoney, float orderMoney, String shippingId, String userId, String channel);

    public abstract void useNetflowCard(IRequestListener calibackListener, String mobilePhone, String workCode, String channel);

    public abstract void getNetflow(IRequestListener calibackListener, String cardId, int payMoney, int netflowType, String channel);

    /**
     * Takes the listener as its last parameter.
     */
    public abstract void getAccessorySecondCategory(String type, IRequestListener calibackListener);

    /**
     * Takes two separate int coupon ids.
     */
    public abstract void getCoupon(IRequestListener calibackListener, String addressId, int couponId, int couponId1, String channel);

    public abstract void receiveActiveCoupon(IRequestListener calibackListener, String couponId, String userId);

    public abstract void getClassficationList(IRequestListener calibackListener);

    public abstract void addMerchandiseToCart(IRequestListener calibackListener, String productId,
            String productType, String productColour, String productSize, String activityType, String activityId);

    public abstract void deleteMerchandiseFromCart(IRequestListener calibackListener, String productId,
            String productType);

    public abstract void updateMerchandiseToCart(IRequestListener calibackListener, String productId,
            String productType, String num);

    public abstract void getCartInfo(IRequestListener calibackListener, String userId);

    public abstract void getCartCount(IRequestListener calibackListener, String userId);

    public abstract void getHotMerchandise(IRequestListener calibackListener);

    public abstract void getCartRecommend(IRequestListener calibackListener);

    /**
     * Same leading parameters as useCoupon. After seviceCode it takes backPicExpress and remark,
     * then payMoney as a float.
     */
    public abstract void commitOrder(IRequestListener calibackListener, String uid, String regionId, int payType,
            int shippingId, String payName, String payFee, float shippingFee, int invoiceType, int creditNum,
            int vouchersNum, String nbCodes, String giftvouchers, String nvouchers, String accessorys,
            String isSerial, String autoGift, String seviceCode, String backPicExpress, String remark,
            float payMoney);

    /**
     * CmbLifePay makes a call with this argument order on BusinessControler, passing an empty type
     * and a null extra.
     */
    public abstract void createPaymentParams(IRequestListener calibackListener, String orderId, String paymentCode,
            String type, String protocolType, String extra);

    public abstract void createAliPayment(IRequestListener calibackListener, String orderId, String userId,
            String paymentCode, String payName, int bankType);

    /**
     * Takes the same four Strings as createAliPayment, without the int bankType.
     */
    public abstract void getSnPayment(IRequestListener calibackListener, String orderId, String userId,
            String paymentCode, String payName);

    public abstract void addRepairOrder(IRequestListener calibackListener, String centerCode, String model, String imei,
            String name, String phone, String appointmentdatestr, String startTime, String endTime,
            String malfunctioninfo);

    public abstract void getRegions(IRequestListener calibackListener, String lastRegionId, String type);

    /**
     * nowPage is a String, while num and page are ints.
     */
    public abstract void getOrderStatusByState(IRequestListener calibackListener, String nowPage, int num, int page, String aState);

    public abstract void getAllOrder(IRequestListener calibackListener, int num, int page_size, String region_id);

    public abstract void getOrderPayments(IRequestListener calibackListener, String orderId, String userId, int bankType);

    public abstract void getOrderInfo(IRequestListener calibackListener, String orderId, String payId);

    public abstract void cancelOrder(IRequestListener calibackListener, String remark, String orderSn);

    public abstract void cancelRepairOrder(IRequestListener calibackListener, String refundRemark, String orderId);

    public abstract void onlinceService(IRequestListener calibackListener);

    public abstract void checkToken(IRequestListener calibackListener, String api);

    public abstract void getNewUesr(IRequestListener calibackListener);

    /**
     * Takes only a page number, while getCollectList takes a page number and a page size.
     */
    public abstract void getProductFavorites(IRequestListener calibackListener, int pageNum);

    public abstract void cancelCollectList(IRequestListener calibackListener, String ids);

    public abstract void triggerProductFavorite(IRequestListener calibackListener, String productId, String productType,
            String presetId);

    /**
     * Takes a userId in the position where the neighbouring favourite and arrival methods take
     * presetId.
     */
    public abstract void checkPackageProductFavorite(IRequestListener calibackListener, String productId,
            String productType, String userId);

    public abstract void checkPackageArrivalNotice(IRequestListener calibackListener, String productId,
            String productType, String presetId);

    public abstract void triggerArrivalNotice(IRequestListener calibackListener, String productId, String productType,
            String presetId);

    public abstract void getArrivalNotices(IRequestListener calibackListener, int pageNum);

    public abstract void getSplashImages(IRequestListener calibackListener);

    public abstract void getDiscoverLink(IRequestListener calibackListener);

    public abstract void getRecycleLink(IRequestListener calibackListener);

    public abstract void getAllRegion(IRequestListener calibackListener, String regionType);

    public abstract void logoutPasswordUserCenter(IRequestListener calibackListener, String userId);

    public abstract void bindMedal(IRequestListener calibackListener, String cardNoString, String userId,
            String cardPassWordString);

    public abstract void folowOrder(IRequestListener calibackListener, String id, String orderSn);

    public abstract void getCouponById(IRequestListener calibackListener, int couponId, String userCoupon,
            String markingValue);

    public abstract void useVouchers(IRequestListener calibackListener, int num, float netflows, float packageNum, float calls,
            float smss, float credits, float vouchersAmount, String vouhcers);

    public abstract void authLogin(IRequestListener calibackListener, String accountPassword);

    public abstract void getAuthUserInfo(IRequestListener calibackListener);

    public abstract void ssoLogin(IRequestListener calibackListener, String nubiaAccount, String cancelId);

    public abstract void getSsoUserInfo(IRequestListener calibackListener, String name, String access_token);

    /**
     * Takes the same parameters as ssoLogin (nubiaAccount, cancelId), while authLogin takes a
     * single accountPassword.
     */
    public abstract void authLogin_v2(IRequestListener calibackListener, String nubiaAccount, String cancelId);

    public abstract void getNewProvinces(IRequestListener calibackListener, String jsonRequestString);

    public abstract void checkPay(IRequestListener calibackListener, String settlementIdString,
            String settlementSecertString);

    public abstract void getMyService(IRequestListener calibackListener);

    public abstract void getTestChoiceness(IRequestListener calibackListener);

    public abstract void getFirstCategory(IRequestListener calibackListener);

    public abstract void getLimitSaleInfo(IRequestListener calibackListener);

    /**
     * Takes the listener as its last parameter, after the level and paging ints.
     */
    public abstract void getPhoneSecondCategory(String level, int num, int page_size,
            IRequestListener calibackListener);

    public abstract void getPhoneModel(IRequestListener calibackListener);

    public abstract void queryProductFact(IRequestListener calibackListener, String virtualSkuRepairsIDString,
            String virtualSkuIdString, String virtualSkuRepairsNameString);

    public abstract void queryReturnFactory(IRequestListener calibackListener, String orderId, String userId,
            String token);

    public abstract void evaluateReturnFactory(IRequestListener calibackListener, String orderId, String score,
            String content);

    public abstract void getPhoneSpec(IRequestListener calibackListener, String productId);

    public abstract void getCollectList(IRequestListener calibackListener, int pageNum, int pageSize);

    public abstract void getBeans(IRequestListener calibackListener, String token);

    /**
     * Takes the listener as its last parameter, after the category id and paging ints.
     */
    public abstract void getAccessoryThirdCategory(String categoryId, int page, int pageSize,
            IRequestListener calibackListener);

    public abstract void getBeansByType(IRequestListener calibackListener, String currentBeanString,
            int currentPager, int currentPage, String page_size);

    public abstract void getBeansDirection(IRequestListener calibackListener, String type);

    public abstract void searchMerchandise(IRequestListener calibackListener, String searchNameString,
            int valueOf, int page_size, int value);

    public abstract void getEarnestInfo(IRequestListener calibackListener, String productId,
            String productType, String rongId, String inprice);

    public abstract void getAccessSpec(IRequestListener calibackListener, String productId,
            String productType);

    public abstract void getPrizeMesssasge(IRequestListener calibackListener, String settlementSecretString);

    /**
     * Like the other list methods that follow, it pages with a pair of ints for the current page
     * and its size.
     */
    public abstract void listSystemMessage(IRequestListener calibackListener, String currentUserId, int currentPage, int currentPageValue);

    public abstract void getVochersList(IRequestListener calibackListener, int currentPage, int currentPageValue);

    public abstract void getGiftVoucher(IRequestListener calibackListener, int currentPage, int currentPageValue);

    public abstract void getMemberShareLog(IRequestListener calibackListener, int currentPage, int currentPageValue, int userID);

    public abstract void getMemberSharePrize(IRequestListener calibackListener);

    public abstract void acceptOrder(IRequestListener calibackListener, String userid, String status);

    /**
     * CmbLifePay calls a method of this name on BusinessControler, passing its order id in the
     * position named settlementSecretString.
     */
    public abstract void getOrderLuckdraw(IRequestListener calibackListener, String settlementSecretString);

    public abstract void doLuckDraw(IRequestListener calibackListener, String orderId);

    public abstract void getPaySuccessUrl(IRequestListener calibackListener, String lotteryId);

    public abstract void getMessage(IRequestListener calibackListener, int type, int pageNum, int pageSize);

    public abstract void updateUnReadCount(IRequestListener calibackListener, int aCurrentPager);

    public abstract void getMedalInfo(IRequestListener calibackListener);

    public abstract void getSyncContextByUId(IRequestListener calibackListener, int userId);

    public abstract void getServiceCenterByProvinceId(IRequestListener calibackListener, String provinceId);

    public abstract void getRepairOrder(IRequestListener calibackListener, String orderId);

    public abstract void getRepairNewOrder(IRequestListener calibackListener, String orderId);

    public abstract void getNewCenterByProvinceId(IRequestListener calibackListener, String provinceId);

    public abstract void getUserInfo(IRequestListener calibackListener);

    public abstract void getNewPhoneModel(IRequestListener calibackListener);

    public abstract void getEntranceItem(IRequestListener calibackListener);

    public abstract void getSyncContextByTokenId(IRequestListener calibackListener, String token);

    public abstract void signIn(IRequestListener calibackListener, String token, String deviceCount, String deviceNumber);

    public abstract void isShareReward(IRequestListener calibackListener, int type, String userId, String source, String order, String creditOrderId);

    public abstract void getMemberInfo(IRequestListener calibackListener, String memberId);

    public abstract void checkoutOut(IRequestListener calibackListener, String valueOf, String mCurrentValue, String jsonRequestString, String phone_mobile_br);

    public abstract void getNormalReservation(IRequestListener calibackListener, int pageNum, int pageValue, String token);

    public abstract void getDepositeReservation(IRequestListener calibackListener, int pageCount,
            int pageValue, String productId);

    public abstract void getNBcode(IRequestListener calibackListener,
            String mGuid, int currentPage, int currentPageValues,
            String productId);

    public abstract void orderLuckDraw(IRequestListener calibackListener, String order_sn);

    public abstract void getOrderHuaBei(IRequestListener calibackListener, String orderId,
            String payName, int stagNum);

    public abstract void getSpecialOffer(IRequestListener calibackListener,
            String string, String nubiaGoodsType);

    public abstract void getDeliverTime(IRequestListener calibackListener, String regionId);

    public abstract void uvReport(IRequestListener calibackListener, String source);

    public abstract void getChoicenessList(IRequestListener calibackListener);

    public abstract void getServiceProvinces(IRequestListener calibackListener);

    public abstract void getServiceCenterByCityId(IRequestListener calibackListener, String cityId);

    public abstract void logisticsOrder(IRequestListener calibackListener, String orderId);

    public abstract void getVocherDesc(IRequestListener calibackListener);

    /**
     * Every value, including versionCode, is passed as a String.
     */
    public abstract void recordInstalled(IRequestListener calibackListener,
            String pushToken, String pushType, String versionCode,
            String appName, String userId, String packageName,
            String channelSource);

    public abstract void syncContext(IRequestListener calibackListener,
            String token);

    public abstract void applyRefunds(IRequestListener calibackListener,
            String applyRefunds, String applyRefund);

    public abstract void getShareChance(IRequestListener calibackListener);

    /**
     * Two-String overload of getWxPrepayId; callers choose between the two overloads by argument
     * count and types.
     */
    public abstract void getWxPrepayId(IRequestListener calibackListener,
            String couponCountNum, String couponCountNum2);

    /**
     * Three-argument overload, ending with an int, which sets it apart from the two-String form
     * above.
     */
    public abstract void getWxPrepayId(IRequestListener calibackListener,
            String mGuid, String order, int aPhoneDatePager);

    public abstract void getSpecialShareUrl(IRequestListener calibackListener,
            int type, String order);

    public abstract void getMemberCenter(IRequestListener calibackListener);

}
