/*
 * Routes each request method of this class to one backing BusinessRequestor, which is picked from
 * a stored preference when the first caller asks for the instance. getInstance reads the boolean
 * "data_from_net" (default true) and wraps either the network requestor singleton or the local
 * one. The private constructor stores that choice in mRequstor. The class both extends
 * BusinessRequestor and holds one, so callers see the same set of methods, while each override
 * passes its arguments, in the same order, to the held requestor. Nothing here returns data:
 * results can arrive only through the IRequestListener handed on, and a null delegate turns any
 * call into a silent no-op.
 */
package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.utils.PrefEditor;

/**
 * Business Controler
 */
public class BusinessControler extends BusinessRequestor {

    /**
     * Lazily built shared instance. It stays null until the first getInstance call and is assigned
     * only inside the null check, so the data source chosen at that point keeps serving later
     * calls.
     */
    private static BusinessControler mInstance = null;
    /**
     * Delegate that receives every forwarded call. Only the constructor assigns it, which is why
     * each override tests it for null instead of assuming a value.
     */
    private BusinessRequestor mRequstor;

    /**
     * Private, so getInstance is the only way to build the object. The constructor takes the
     * requestor ready-made and leaves the net-or-local decision to getInstance.
     */
    private BusinessControler(BusinessRequestor requestor) {
        mRequstor = requestor;
    }

    /**
     * Returns the cached controller and creates it on the first call. The preference is read only
     * at that moment, so changing "data_from_net" later does not move an existing instance to the
     * other source.
     */
    public static BusinessControler getInstance() {
        if (mInstance == null) {
            synchronized (BusinessControler.class) {
                // A missing preference counts as true, so the network requestor is used unless
                // false has been stored explicitly. The value is read through the application
                // context that AppContext supplies.
                boolean fromNet = PrefEditor.readPublicBoolean(AppContext.getAppContext(),
                        "data_from_net", true);
                // Example: with "data_from_net" stored as false, the ternary picks
                // LocalBusinessReqestorImp.getInstance(). Every later call, such as getCartInfo,
                // then goes to that local object.
                mInstance = new BusinessControler(fromNet
                        ? NetBusinessReqestorImp.getInstance()
                        : LocalBusinessReqestorImp.getInstance());
            }
        }
        // Once the field is set, calls skip the synchronized block entirely and hand back the same
        // object.
        return mInstance;
    }

    /**
     * Passes the listener on unchanged. Like each override below, a null mRequstor means the
     * requestor is not called and the listener gets no callback from this class, so a caller
     * cannot tell a skipped request from one still in progress.
     */
    @Override
    public void getChoicenessList(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getChoicenessList(l);
        }
    }

    @Override
    public void getNewUesr(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getNewUesr(l);
        }
    }

    /**
     * Takes only the listener. Any paging or filtering for this list is decided inside the
     * delegate, not here.
     */
    @Override
    public void getClassficationList(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getClassficationList(l);
        }
    }

    /**
     * The token string is handed on without a null or empty check, so any validation happens in
     * the delegate.
     */
    @Override
    public void logoutPasswordUserCenter(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.logoutPasswordUserCenter(l, tokenid);
        }
    }

    /**
     * tokenid and token_key are both Strings, so swapping them compiles but sends the wrong
     * values. The order must match the delegate's parameter order.
     */
    @Override
    public void loginNubiaShop(IRequestListener l, String tokenid, String token_key) {
        if (mRequstor != null) {
            mRequstor.loginNubiaShop(l, tokenid, token_key);
        }
    }

    /**
     * Takes only the listener. Subcategories are fetched separately through getPhoneSecondCategory
     * or getAccessorySecondCategory.
     */
    @Override
    public void getFirstCategory(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getFirstCategory(l);
        }
    }

    /**
     * Unlike most methods here, the listener comes last. pageSize and pageNumber are not
     * range-checked here, so zero or negative values reach the delegate unchanged.
     */
    @Override
    public void getPhoneSecondCategory(String id, int pageSize, int pageNumber, IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getPhoneSecondCategory(id, pageSize, pageNumber, l);
        }
    }

    /**
     * Accessory lookups take two steps: this call takes only an id, and getAccessoryThirdCategory
     * below adds paging for the next level.
     */
    @Override
    public void getAccessorySecondCategory(String id, IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getAccessorySecondCategory(id, l);
        }
    }

    /**
     * Same argument order as getPhoneSecondCategory: id, pageSize, pageNumber, then the listener.
     */
    @Override
    public void getAccessoryThirdCategory(String id, int pageSize, int pageNumber,
            IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getAccessoryThirdCategory(id, pageSize, pageNumber, l);
        }
    }

    @Override
    public void getTestChoiceness(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getTestChoiceness(l);
        }
    }

    /**
     * Listener first and token second, which is the opposite of where the listener sits in the
     * category calls above.
     */
    @Override
    public void getCartInfo(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getCartInfo(l, tokenid);
        }
    }

    /**
     * All six values after the listener are Strings, including the quantity, so a count such as
     * "2" stays text here. Nothing is parsed or checked before forwarding.
     */
    @Override
    public void addMerchandiseToCart(IRequestListener l, String id, String number, String type,
            String insuranceType, String promotionId, String tokenId) {
        if (mRequstor != null) {
            mRequstor.addMerchandiseToCart(l, id, number, type, insuranceType, promotionId,
                    tokenId);
        }
    }

    /**
     * The quantity is again a String, and the call goes to updateMerchandiseToCart on the
     * delegate, not to addMerchandiseToCart.
     */
    @Override
    public void updateMerchandiseToCart(IRequestListener l, String id, String number,
            String tokenId) {
        if (mRequstor != null) {
            mRequstor.updateMerchandiseToCart(l, id, number, tokenId);
        }
    }

    /**
     * Three Strings in a row (listener, id, tokenId). Passing them out of order compiles without
     * error.
     */
    @Override
    public void deleteMerchandiseFromCart(IRequestListener l, String id, String tokenId) {
        if (mRequstor != null) {
            mRequstor.deleteMerchandiseFromCart(l, id, tokenId);
        }
    }

    @Override
    public void getSpecialOffer(IRequestListener l, String id, String tokenId) {
        if (mRequstor != null) {
            mRequstor.getSpecialOffer(l, id, tokenId);
        }
    }

    /**
     * Takes only the listener. No token is needed for this call.
     */
    @Override
    public void getHotMerchandise(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getHotMerchandise(l);
        }
    }

    /**
     * pageSize, pageNumber and type are three ints in a row. A swapped order compiles silently, so
     * check call sites against this order.
     */
    @Override
    public void searchMerchandise(IRequestListener l, String keyword, int pageSize, int pageNumber,
            int type) {
        if (mRequstor != null) {
            mRequstor.searchMerchandise(l, keyword, pageSize, pageNumber, type);
        }
    }

    /**
     * The token is the only input, so which addresses are returned depends entirely on the
     * delegate's handling of tokenid.
     */
    @Override
    public void getAddressList(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getAddressList(l, tokenid);
        }
    }

    /**
     * The token comes before the address id here, the same order used by getAddressInfo and
     * delAddress.
     */
    @Override
    public void setDefaultAddress(IRequestListener l, String tokenid, String id) {
        if (mRequstor != null) {
            mRequstor.setDefaultAddress(l, tokenid, id);
        }
    }

    /**
     * Same fields as addAddress with an extra id right after tokenid. Everything is a String, so
     * the region id and phone are not validated as numbers here.
     */
    @Override
    public void editAddress(IRequestListener l, String tokenid, String id, String people,
            String regionId, String regionName, String address, String zipCode, String phone,
            String deliverTime) {
        if (mRequstor != null) {
            mRequstor.editAddress(l, tokenid, id, people, regionId, regionName, address, zipCode,
                    phone, deliverTime);
        }
    }

    /**
     * Eight String fields after the listener, with no id, so the delegate decides which new
     * address record to create.
     */
    @Override
    public void addAddress(IRequestListener l, String tokenid, String people, String regionId,
            String regionName, String address, String zipCode, String phone, String deliverTime) {
        if (mRequstor != null) {
            mRequstor.addAddress(l, tokenid, people, regionId, regionName, address, zipCode, phone,
                    deliverTime);
        }
    }

    @Override
    public void getAddressInfo(IRequestListener l, String tokenid, String id) {
        if (mRequstor != null) {
            mRequstor.getAddressInfo(l, tokenid, id);
        }
    }

    /**
     * Same shape as getAddressInfo. Only the delegate method called differs.
     */
    @Override
    public void delAddress(IRequestListener l, String tokenid, String id) {
        if (mRequstor != null) {
            mRequstor.delAddress(l, tokenid, id);
        }
    }

    @Override
    public void getDeliverTime(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getDeliverTime(l, tokenid);
        }
    }

    /**
     * The id is passed as given; what a null or empty id means is left to the delegate.
     */
    @Override
    public void getRegions(IRequestListener l, String tokenid, String id) {
        if (mRequstor != null) {
            mRequstor.getRegions(l, tokenid, id);
        }
    }

    /**
     * Paging uses pageSize and pageOffset, not a page number. type is a String here, while
     * getCouponById takes an int type.
     */
    @Override
    public void getCoupon(IRequestListener l, String type, int pageSize, int pageOffset,
            String tokenid) {
        if (mRequstor != null) {
            mRequstor.getCoupon(l, type, pageSize, pageOffset, tokenid);
        }
    }

    /**
     * Identical parameter shape to getCoupon, so a call can be moved between them by mistake
     * without a compile error.
     */
    @Override
    public void getNetflow(IRequestListener l, String type, int pageSize, int pageOffset,
            String tokenid) {
        if (mRequstor != null) {
            mRequstor.getNetflow(l, type, pageSize, pageOffset, tokenid);
        }
    }

    /**
     * couponSn comes before tokenid, the opposite of the token-then-id order used in the address
     * calls.
     */
    @Override
    public void bindCoupon(IRequestListener l, String couponSn, String tokenid) {
        if (mRequstor != null) {
            mRequstor.bindCoupon(l, couponSn, tokenid);
        }
    }

    @Override
    public void getBeans(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getBeans(l, tokenid);
        }
    }

    /**
     * Same parameter layout as getCoupon and getNetflow: String type, two paging ints, then the
     * token.
     */
    @Override
    public void getBeansByType(IRequestListener l, String type, int pageSize, int pageOffset,
            String tokenid) {
        if (mRequstor != null) {
            mRequstor.getBeansByType(l, type, pageSize, pageOffset, tokenid);
        }
    }

    @Override
    public void getBeansDirection(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getBeansDirection(l, tokenid);
        }
    }

    /**
     * type is an int here, unlike the String type taken by getCoupon.
     */
    @Override
    public void getCouponById(IRequestListener l, int type, String id, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getCouponById(l, type, id, tokenid);
        }
    }

    /**
     * Takes nineteen values after the listener, mixing ints, floats and Strings. The float amounts
     * payonline and vouchers are forwarded as floats with no rounding, so any decimal handling
     * belongs to the delegate.
     */
    @Override
    public void useCoupon(IRequestListener l, String couponSn, String couponUsedIds,
            int useruseCredit, int shippingAddress, String payment, String bankCode,
            float payonline, int dueCount, int shipping, int needReceipt, String receiptType,
            String receiptTitleType, String receiptTitle, String receiptContent, String productIds,
            String shoppingCartIds, String tokenid, String mode, float vouchers) {
        if (mRequstor != null) {
            mRequstor.useCoupon(l, couponSn, couponUsedIds, useruseCredit, shippingAddress, payment,
                    bankCode, payonline, dueCount, shipping, needReceipt, receiptType,
                    receiptTitleType, receiptTitle, receiptContent, productIds, shoppingCartIds,
                    tokenid, mode, vouchers);
        }
    }

    /**
     * Shares its first nine value parameters with useVouchers. It differs only by the trailing
     * productIds and shoppingCartIds, which are forwarded last in that order.
     */
    @Override
    public void useCredit(IRequestListener l, int creditNum, float productAmount,
            float shippingAmount, float codAmount, float couponAmount, float minusAmount,
            float vouchers, String tokenId, String productIds, String shoppingCartIds) {
        if (mRequstor != null) {
            mRequstor.useCredit(l, creditNum, productAmount, shippingAmount, codAmount, couponAmount,
                    minusAmount, vouchers, tokenId, productIds, shoppingCartIds);
        }
    }

    /**
     * Same as useCredit minus the product and cart id strings. The two methods call different
     * delegate methods even though their arguments overlap.
     */
    @Override
    public void useVouchers(IRequestListener l, int creditNum, float productAmount,
            float shippingAmount, float codAmount, float couponAmount, float minusAmount,
            float vouchers, String tokenId) {
        if (mRequstor != null) {
            mRequstor.useVouchers(l, creditNum, productAmount, shippingAmount, codAmount,
                    couponAmount, minusAmount, vouchers, tokenId);
        }
    }

    /**
     * Paging ints come before the token, with the listener first.
     */
    @Override
    public void getAllOrder(IRequestListener l, int pageSize, int pageOffset, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getAllOrder(l, pageSize, pageOffset, tokenid);
        }
    }

    @Override
    public void getOrderInfo(IRequestListener l, String id, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getOrderInfo(l, id, tokenid);
        }
    }

    /**
     * Forwards to folowOrder on the delegate with the same id and token pair used by getOrderInfo.
     */
    @Override
    public void folowOrder(IRequestListener l, String id, String tokenid) {
        if (mRequstor != null) {
            mRequstor.folowOrder(l, id, tokenid);
        }
    }

    /**
     * Takes no token, unlike the other order calls next to it.
     */
    @Override
    public void logisticsOrder(IRequestListener l, String id) {
        if (mRequstor != null) {
            mRequstor.logisticsOrder(l, id);
        }
    }

    @Override
    public void cancelOrder(IRequestListener l, String id, String tokenid) {
        if (mRequstor != null) {
            mRequstor.cancelOrder(l, id, tokenid);
        }
    }

    @Override
    public void acceptOrder(IRequestListener l, String id, String tokenid) {
        if (mRequstor != null) {
            mRequstor.acceptOrder(l, id, tokenid);
        }
    }

    /**
     * status is a String filter. Unknown values are not rejected here.
     */
    @Override
    public void getOrderStatusByState(IRequestListener l, String status, int pageSize,
            int pageOffset, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getOrderStatusByState(l, status, pageSize, pageOffset, tokenid);
        }
    }

    /**
     * Mirrors useCoupon's argument list but starts with identifyNumber instead of couponUsedIds,
     * and ends with shippingTime and increaseProductId instead of mode. The shared middle section
     * must keep the same order as the delegate's.
     */
    @Override
    public void commitOrder(IRequestListener l, String identifyNumber, String couponSn,
            int useruseCredit, int shippingAddress, String payment, String bankCode,
            float payonline, int dueCount, int shipping, int needReceipt, String receiptType,
            String receiptTitleType, String receiptTitle, String receiptContent, String productIds,
            String shoppingCartIds, String tokenid, String shippingTime, String increaseProductId,
            float vouchers) {
        if (mRequstor != null) {
            mRequstor.commitOrder(l, identifyNumber, couponSn, useruseCredit, shippingAddress,
                    payment, bankCode, payonline, dueCount, shipping, needReceipt, receiptType,
                    receiptTitleType, receiptTitle, receiptContent, productIds, shoppingCartIds,
                    tokenid, shippingTime, increaseProductId, vouchers);
        }
    }

    /**
     * Takes the same productIds, shoppingCartIds and increaseProductId strings that commitOrder
     * carries, with the token last.
     */
    @Override
    public void checkoutOut(IRequestListener l, String productIds, String shoppingCartIds,
            String increaseProductId, String tokenid) {
        if (mRequstor != null) {
            mRequstor.checkoutOut(l, productIds, shoppingCartIds, increaseProductId, tokenid);
        }
    }

    /**
     * The token comes before the paging values offset and number, with the listener first.
     */
    @Override
    public void listSystemMessage(IRequestListener l, String token, int offset, int number) {
        if (mRequstor != null) {
            mRequstor.listSystemMessage(l, token, offset, number);
        }
    }

    /**
     * Three-argument overload. It calls the delegate's matching three-argument version and does
     * not fill in a type for the four-argument one.
     */
    @Override
    public void getWxPrepayId(IRequestListener l, String orderId, String token) {
        if (mRequstor != null) {
            mRequstor.getWxPrepayId(l, orderId, token);
        }
    }

    /**
     * Four-argument overload that adds an int type. Each overload is forwarded separately, so a
     * change to one does not affect the other.
     */
    @Override
    public void getWxPrepayId(IRequestListener l, String orderId, String token, int type) {
        if (mRequstor != null) {
            mRequstor.getWxPrepayId(l, orderId, token, type);
        }
    }

    /**
     * Same orderId and token pair as getWxPrepayId, sent to the delegate's checkPay.
     */
    @Override
    public void checkPay(IRequestListener l, String orderId, String token) {
        if (mRequstor != null) {
            mRequstor.checkPay(l, orderId, token);
        }
    }

    @Override
    public void checkToken(IRequestListener l, String token) {
        if (mRequstor != null) {
            mRequstor.checkToken(l, token);
        }
    }

    /**
     * Seven String device fields after the listener. Their order, such as imei before location,
     * must match the delegate exactly because they all share one type.
     */
    @Override
    public void recordInstalled(IRequestListener l, String phoneModel, String imei, String location,
            String phoneVersion, String androidVersion, String appVersion, String phoneBrand) {
        if (mRequstor != null) {
            mRequstor.recordInstalled(l, phoneModel, imei, location, phoneVersion, androidVersion,
                    appVersion, phoneBrand);
        }
    }

    @Override
    public void getPhoneSpec(IRequestListener l, String productId) {
        if (mRequstor != null) {
            mRequstor.getPhoneSpec(l, productId);
        }
    }

    /**
     * productId and sId are both Strings. Getting them out of order compiles without warning.
     */
    @Override
    public void getAccessSpec(IRequestListener l, String productId, String sId) {
        if (mRequstor != null) {
            mRequstor.getAccessSpec(l, productId, sId);
        }
    }

    /**
     * The url is passed through untouched; no encoding or check happens here.
     */
    @Override
    public void syncContext(IRequestListener l, String url) {
        if (mRequstor != null) {
            mRequstor.syncContext(l, url);
        }
    }

    @Override
    public void getServiceProvinces(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getServiceProvinces(l);
        }
    }

    /**
     * Takes an area string, unlike getServiceProvinces, which takes only the listener.
     */
    @Override
    public void getNewProvinces(IRequestListener l, String area) {
        if (mRequstor != null) {
            mRequstor.getNewProvinces(l, area);
        }
    }

    @Override
    public void getServiceCenterByProvinceId(IRequestListener l, String provinceId) {
        if (mRequstor != null) {
            mRequstor.getServiceCenterByProvinceId(l, provinceId);
        }
    }

    /**
     * Takes the same provinceId input as getServiceCenterByProvinceId but calls a different
     * delegate method.
     */
    @Override
    public void getNewCenterByProvinceId(IRequestListener l, String provinceId) {
        if (mRequstor != null) {
            mRequstor.getNewCenterByProvinceId(l, provinceId);
        }
    }

    @Override
    public void getPhoneModel(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getPhoneModel(l);
        }
    }

    @Override
    public void getNewPhoneModel(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getNewPhoneModel(l);
        }
    }

    @Override
    public void getRepairOrder(IRequestListener l, String tokenId) {
        if (mRequstor != null) {
            mRequstor.getRepairOrder(l, tokenId);
        }
    }

    /**
     * Same token-only input as getRepairOrder, forwarded to getRepairNewOrder.
     */
    @Override
    public void getRepairNewOrder(IRequestListener l, String tokenId) {
        if (mRequstor != null) {
            mRequstor.getRepairNewOrder(l, tokenId);
        }
    }

    /**
     * The appointment date and the start and end times arrive as Strings. No format is enforced
     * here, so the delegate sees exactly what the caller built.
     */
    @Override
    public void addRepairOrder(IRequestListener l, String centerCode, String model, String imei,
            String name, String phone, String appointmentdatestr, String startTime, String endTime,
            String malfunctioninfo) {
        if (mRequstor != null) {
            mRequstor.addRepairOrder(l, centerCode, model, imei, name, phone, appointmentdatestr,
                    startTime, endTime, malfunctioninfo);
        }
    }

    @Override
    public void getServiceCenterByCityId(IRequestListener l, String cityId) {
        if (mRequstor != null) {
            mRequstor.getServiceCenterByCityId(l, cityId);
        }
    }

    /**
     * imei, mobile and expressSn are all forwarded even when some are empty. Whether a partial
     * query is allowed is up to the delegate.
     */
    @Override
    public void queryReturnFactory(IRequestListener l, String imei, String mobile,
            String expressSn) {
        if (mRequstor != null) {
            mRequstor.queryReturnFactory(l, imei, mobile, expressSn);
        }
    }

    @Override
    public void getSyncContextByTokenId(IRequestListener l, String tokenid) {
        if (mRequstor != null) {
            mRequstor.getSyncContextByTokenId(l, tokenid);
        }
    }

    /**
     * Uses an int uid, while getSyncContextByTokenId above uses a String token for a similar
     * lookup.
     */
    @Override
    public void getSyncContextByUId(IRequestListener l, int uid) {
        if (mRequstor != null) {
            mRequstor.getSyncContextByUId(l, uid);
        }
    }

    /**
     * Three device identifiers of the same String type. Their order is imei, meid, then sn.
     */
    @Override
    public void queryProductFact(IRequestListener l, String imei, String meid, String sn) {
        if (mRequstor != null) {
            mRequstor.queryProductFact(l, imei, meid, sn);
        }
    }

    @Override
    public void cancelRepairOrder(IRequestListener l, String tokenId, String orderId) {
        if (mRequstor != null) {
            mRequstor.cancelRepairOrder(l, tokenId, orderId);
        }
    }

    /**
     * The score is a String, so a numeric range is not enforced at this layer.
     */
    @Override
    public void evaluateReturnFactory(IRequestListener l, String orderId, String score,
            String feedback) {
        if (mRequstor != null) {
            mRequstor.evaluateReturnFactory(l, orderId, score, feedback);
        }
    }

    @Override
    public void getSplashImages(IRequestListener l) {
        if (mRequstor != null) {
            mRequstor.getSplashImages(l);
        }
    }

    /**
     * The single-line if form behaves like the braced version used elsewhere: nothing happens when
     * the delegate is null.
     */
    @Override
    public void ssoLogin(IRequestListener l, String tokenId, String ssoInfo) {
        if (mRequstor != null) mRequstor.ssoLogin(l, tokenId, ssoInfo);
    }

    @Override
    public void getSsoUserInfo(IRequestListener l, String tokenId, String ssoInfo) {
        if (mRequstor != null) mRequstor.getSsoUserInfo(l, tokenId, ssoInfo);
    }

    @Override
    public void authLogin(IRequestListener l, String uniqueCode) {
        if (mRequstor != null) mRequstor.authLogin(l, uniqueCode);
    }

    /**
     * The account name and password are handed on as given; this class stores nothing from them.
     */
    @Override
    public void authLogin_v2(IRequestListener l, String accountName, String password) {
        if (mRequstor != null) mRequstor.authLogin_v2(l, accountName, password);
    }

    @Override
    public void getAuthUserInfo(IRequestListener l) {
        if (mRequstor != null) mRequstor.getAuthUserInfo(l);
    }

    @Override
    public void getMemberInfo(IRequestListener l, String tokenId) {
        if (mRequstor != null) mRequstor.getMemberInfo(l, tokenId);
    }

    /**
     * Same paging layout as getAllOrder: listener, pageSize, pageOffset, then token.
     */
    @Override
    public void getDepositeReservation(IRequestListener l, int pageSize, int pageOffset,
                                       String tokenid) {
        if (mRequstor != null) {
            mRequstor.getDepositeReservation(l, pageSize, pageOffset, tokenid);
        }
    }

    /**
     * Identical inputs to getDepositeReservation, sent to getNormalReservation.
     */
    @Override
    public void getNormalReservation(IRequestListener l, int pageSize, int pageOffset,
                                     String tokenid) {
        if (mRequstor != null) {
            mRequstor.getNormalReservation(l, pageSize, pageOffset, tokenid);
        }
    }

    /**
     * The price is a String, so no numeric conversion happens before the delegate sees it.
     */
    @Override
    public void getEarnestInfo(IRequestListener l, String id, String earnestOrderSn, String price,
            String tokenid) {
        if (mRequstor != null) {
            mRequstor.getEarnestInfo(l, id, earnestOrderSn, price, tokenid);
        }
    }

    @Override
    public void applyRefunds(IRequestListener l, String id, String tokenid) {
        if (mRequstor != null) {
            mRequstor.applyRefunds(l, id, tokenid);
        }
    }

    /**
     * The mac value is forwarded unchanged.
     */
    @Override
    public void uvReport(IRequestListener l, String mac) {
        if (mRequstor != null) {
            mRequstor.uvReport(l, mac);
        }
    }

    /**
     * The final modifiers on these parameters do not change what is forwarded; the values reach
     * the delegate exactly as received.
     */
    @Override
    public void getOrderHuaBei(final IRequestListener l, final String tokenId, final String orderId, final int orderType) {
        if (mRequstor != null) {
            mRequstor.getOrderHuaBei(l, tokenId, orderId, orderType);
        }
    }

    /**
     * Same four inputs as getOrderHuaBei, with orderType as an int.
     */
    @Override
    public void getOrderPayments(IRequestListener l, String tokenId, String orderId, int orderType) {
        if (mRequstor != null) {
            mRequstor.getOrderPayments(l, tokenId, orderId, orderType);
        }
    }

    /**
     * extra and paymentCode come between orderId and orderType. Keep that order when adding
     * arguments.
     */
    @Override
    public void createAliPayment(IRequestListener l, String tokenId, String orderId, String extra, String paymentCode, int orderType) {
        if (mRequstor != null) {
            mRequstor.createAliPayment(l, tokenId, orderId, extra, paymentCode, orderType);
        }
    }

    @Override
    public void getCartCount(final IRequestListener l, final String tokenId) {
        if (mRequstor != null) mRequstor.getCartCount(l, tokenId);
    }

    /**
     * Takes only the listener, and is distinct from getAllRegion further down, which also takes an
     * area string.
     */
    @Override
    public void getAllRegions(final IRequestListener l) {
        if (mRequstor != null) mRequstor.getAllRegions(l);
    }

    /**
     * productId is an int here, while checkPackageArrivalNotice below identifies products by
     * String ids.
     */
    @Override
    public void getArrivalNotices(IRequestListener l, int productId) {
        if(mRequstor != null) mRequstor.getArrivalNotices(l, productId);
    }

    @Override
    public void checkPackageArrivalNotice(IRequestListener l, String packagegroupid, String masterid,
            String slaveids) {
        if(mRequstor != null) mRequstor.checkPackageArrivalNotice(l, packagegroupid, masterid, slaveids);
    }

    /**
     * Same sid, type and action layout as triggerProductFavorite, which makes them easy to mix up
     * at call sites.
     */
    @Override
    public void triggerArrivalNotice(IRequestListener l, String sid, String type,
            String action) {
        if(mRequstor != null) mRequstor.triggerArrivalNotice(l, sid, type, action);
    }

    @Override
    public void getActiveCoupons(IRequestListener l, String coupons) {
        if (mRequstor != null) mRequstor.getActiveCoupons(l, coupons);
    }

    /**
     * couponId comes before code; both are Strings.
     */
    @Override
    public void receiveActiveCoupon(IRequestListener l, String couponId, String code) {
        if (mRequstor != null) mRequstor.receiveActiveCoupon(l, couponId, code);
    }

    @Override
    public void getProductFavorites(IRequestListener l, int productId) {
        if(mRequstor != null) mRequstor.getProductFavorites(l, productId);
    }

    /**
     * Mirrors checkPackageArrivalNotice with the same three String ids, but calls the favorites
     * method on the delegate.
     */
    @Override
    public void checkPackageProductFavorite(IRequestListener l, String packagegroupid, String masterid,
                                    String slaveids) {
        if(mRequstor != null) mRequstor.checkPackageProductFavorite(l, packagegroupid, masterid, slaveids);
    }

    @Override
    public void triggerProductFavorite(IRequestListener l, String sid, String type,
            String action) {
        if(mRequstor != null) mRequstor.triggerProductFavorite(l, sid, type, action);
    }

    /**
     * The if has no braces and covers only the next statement. A second statement added below
     * would run even when mRequstor is null.
     */
    @Override
    public void createPaymentParams(IRequestListener l, String id, String paymentCode, String type,
                                    String protocolType, String extra) {
        if (mRequstor != null)
            mRequstor.createPaymentParams(l, id, paymentCode, type, protocolType, extra);
    }

    /**
     * The bindPhone string is passed through without format checks.
     */
    @Override
    public void useNetflowCard(IRequestListener l, String netFlowId, String netFlowSn, String bindPhone) {
        if (mRequstor != null)
            mRequstor.useNetflowCard(l, netFlowId, netFlowSn, bindPhone);
    }

    /**
     * Takes no token, unlike getCoupon, even though both page by size and offset.
     */
    @Override
    public void getVochersList(IRequestListener l, int pageSize, int pageOffset) {
        if (mRequstor != null)
            mRequstor.getVochersList(l, pageSize, pageOffset);
    }

    @Override
    public void getVocherDesc(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getVocherDesc(l);
    }

    /**
     * Same parameter shape as getCoupon.
     */
    @Override
    public void getNBcode(IRequestListener l, String type, int pageSize, int pageOffset, String tokenid) {
        if (mRequstor != null)
            mRequstor.getNBcode(l, type, pageSize, pageOffset, tokenid);
    }

    @Override
    public void bindNBcode(IRequestListener l, String prioritysn) {
        if (mRequstor != null)
            mRequstor.bindNBcode(l, prioritysn);
    }

    /**
     * The payment code comes last, after type. All four values are Strings.
     */
    @Override
    public void getSnPayment(IRequestListener l, String orderId, String token, String type, String paymentCode) {
        if (mRequstor != null)
            mRequstor.getSnPayment(l, orderId, token, type, paymentCode);
    }

    /**
     * Paging uses offset and number, as in listSystemMessage, but without a token argument.
     */
    @Override
    public void getCollectList(IRequestListener l, int offset, int number) {
        if (mRequstor != null)
            mRequstor.getCollectList(l, offset, number);
    }

    /**
     * productIDs is a single String, so joining several ids is the caller's job.
     */
    @Override
    public void cancelCollectList(IRequestListener l, String productIDs) {
        if (mRequstor != null)
            mRequstor.cancelCollectList(l, productIDs);
    }

    /**
     * Differs from getAllRegions by one letter and by the area parameter. Check which delegate
     * method a caller needs.
     */
    @Override
    public void getAllRegion(IRequestListener l, String area) {
        if (mRequstor != null)
            mRequstor.getAllRegion(l, area);
    }

    @Override
    public void getPaySuccessUrl(IRequestListener l, String orderId) {
        if (mRequstor != null)
            mRequstor.getPaySuccessUrl(l, orderId);
    }

    @Override
    public void getSpecialShareUrl(IRequestListener l, int productspecid, String shortlink) {
        if (mRequstor != null)
            mRequstor.getSpecialShareUrl(l, productspecid, shortlink);
    }

    /**
     * Takes five values after the listener. productspecid is the only int; the rest are Strings
     * passed on in this order.
     */
    @Override
    public void isShareReward(IRequestListener l, int productspecid, String shortlink,
            String source, String shareurl, String shareimg) {
        if (mRequstor != null)
            mRequstor.isShareReward(l, productspecid, shortlink, source, shareurl, shareimg);
    }

    @Override
    public void getMemberSharePrize(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getMemberSharePrize(l);
    }

    /**
     * Takes both pageNumber and pageOffset after an int type, so three ints are in a row.
     */
    @Override
    public void getMemberShareLog(IRequestListener l, int type, int pageNumber, int pageOffset) {
        if (mRequstor != null)
            mRequstor.getMemberShareLog(l, type, pageNumber, pageOffset);
    }

    /**
     * The guess key is passed unchanged. orderLuckDraw below takes the same kind of argument but
     * calls a different delegate method.
     */
    @Override
    public void doLuckDraw(IRequestListener l, String guesskey) {
        if (mRequstor != null)
            mRequstor.doLuckDraw(l, guesskey);
    }

    @Override
    public void getShareChance(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getShareChance(l);
    }

    /**
     * The orderId selects the draw; no token is passed.
     */
    @Override
    public void getOrderLuckdraw(IRequestListener l, String orderId) {
        if (mRequstor != null)
            mRequstor.getOrderLuckdraw(l, orderId);
    }

    @Override
    public void orderLuckDraw(IRequestListener l, String guessKey) {
        if (mRequstor != null)
            mRequstor.orderLuckDraw(l, guessKey);
    }

    @Override
    public void onlinceService(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.onlinceService(l);
    }

    @Override
    public void getPrizeMesssasge(IRequestListener l, String orderID) {
        if (mRequstor != null)
            mRequstor.getPrizeMesssasge(l, orderID);
    }

    @Override
    public void getLimitSaleInfo(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getLimitSaleInfo(l);
    }

    @Override
    public void getUserInfo(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getUserInfo(l);
    }

    @Override
    public void getCartRecommend(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getCartRecommend(l);
    }

    @Override
    public void getRecycleLink(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getRecycleLink(l);
    }

    @Override
    public void getMyService(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getMyService(l);
    }

    @Override
    public void getDiscoverLink(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getDiscoverLink(l);
    }

    @Override
    public void getHomeProductsList(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getHomeProductsList(l);
    }

    @Override
    public void getEntranceItem(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getEntranceItem(l);
    }

    /**
     * Three device identifiers of the same String type, in the order imei, meid, mac.
     */
    @Override
    public void bindMedal(IRequestListener l, String imei, String meid, String mac){
        if (mRequstor != null)
            mRequstor.bindMedal(l, imei, meid, mac);
    }

    @Override
    public void getMedalInfo(IRequestListener l){
        if (mRequstor != null)
            mRequstor.getMedalInfo(l);
    }

    /**
     * contentType is an int placed before the nickname string.
     */
    @Override
    public void changeUserNickname(IRequestListener l, int contentType, String nickname) {
        if (mRequstor != null)
            mRequstor.changeUserNickname(l, contentType, nickname);
    }

    @Override
    public void getGiftVoucher(IRequestListener l, int pageSize, int pageOffset) {
        if (mRequstor != null)
            mRequstor.getGiftVoucher(l, pageSize, pageOffset);
    }

    @Override
    public void getMemberCenter(IRequestListener l) {
        if (mRequstor != null)
            mRequstor.getMemberCenter(l);
    }

    /**
     * accessToken, openId and accountType are all Strings, so their order must match the
     * delegate's.
     */
    @Override
    public void signIn(IRequestListener l, String accessToken, String openId, String accountType) {
        if(mRequstor != null) mRequstor.signIn(l, accessToken, openId, accountType);
    }

    /**
     * Repeats signIn's first three values and adds phone, password and code for creating a new
     * binding.
     */
    @Override
    public void bindCreate(IRequestListener l, String accessToken, String openId,
                   String accountType, String phone, String password,String code) {
        if(mRequstor != null) mRequstor.bindCreate(l, accessToken, openId, accountType, phone, password,code);
    }

    /**
     * Like bindCreate but takes username instead of phone and has no code argument.
     */
    @Override
    public void bindUpdate(IRequestListener l, String accessToken, String openId,
                   String accountType, String username, String password) {
        if(mRequstor != null) mRequstor.bindUpdate(l, accessToken, openId, accountType, username, password);
    }

    /**
     * messageType selects the kind of message; offset and number page the result.
     */
    @Override
    public void getMessage(IRequestListener l, int messageType, int offset, int number) {
        if(mRequstor != null) mRequstor.getMessage(l, messageType, offset, number);
    }

    /**
     * Last override. It takes only the message type and follows the same null-delegate rule as
     * every method above.
     */
    @Override
    public void updateUnReadCount(IRequestListener l, int messageType) {
        if (mRequstor != null) {
            mRequstor.updateUnReadCount(l, messageType);
        }
    }
}
