/*
 * A lazily built singleton holds the NetBusinessReqestorImp, and each public method wraps its
 * RequestCallback in a Listener before delegating. Start, progress and error events pass straight
 * through, while completion goes through convert. A few methods reshape the answer (list,
 * getCartCount) or chain a second request off the first one's completion (login, addAddress,
 * updateAddress). Methods without a token parameter read the signed-in account's token through
 * token() when they are called; the others send the token the caller gives.
 */
package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.gson.SubmitParam;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.AccountInfo;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The one entry of the current screens to the shop server. Each method hands its request to
 * NetBusinessReqestorImp, which builds, signs and sends it; the answer reaches the RequestCallback
 * with the request's tag, as the type the caller casts it to.
 */
public class ApiController {

    /**
     * Created on the first getInstance; the constructor fetches the network layer's own singleton,
     * and these two fields are all the state this class keeps.
     */
    private static ApiController mInstance = null;
    private NetBusinessReqestorImp mNet;

    /**
     * Later calls return the same instance; the first call also makes NetBusinessReqestorImp
     * produce its instance.
     */
    public static ApiController getInstance() {
        if (mInstance == null) {
            synchronized (ApiController.class) {
                mInstance = new ApiController();
            }
        }
        return mInstance;
    }

    private ApiController() {
        mNet = NetBusinessReqestorImp.getInstance();
    }

    /**
     * Hands a request's answer on to a RequestCallback; convert turns the parser's result into the
     * type the caller reads.
     */
    private static class Listener implements IRequestListener {
        /**
         * The caller's callback; each event of the request is forwarded to it with the requestCode
         * the network layer supplies.
         */
        private RequestCallback mCallback;

        Listener(RequestCallback callback) {
            mCallback = callback;
        }

        /**
         * The identity by default. Subclasses override it to reshape the answer, and it runs only
         * in onComplete, so errors reach the callback untouched.
         */
        protected Object convert(Object data) {
            return data;
        }

        @Override
        public void onStart(String requestCode) {
            mCallback.onStart(requestCode);
        }

        @Override
        public void onProgress(float percent, String requestCode) {
            mCallback.onProgress(percent, requestCode);
        }

        @Override
        public void onError(AppException exception, String requestCode) {
            mCallback.onError(exception, requestCode);
        }

        @Override
        public void onComplete(Object data, String requestCode) {
            // Subclasses that override onComplete itself, as addAddress and updateAddress do,
            // bypass convert entirely.
            mCallback.onComplete(convert(data), requestCode);
        }
    }

    /**
     * The wrapper most requests use: a Listener whose answer is passed on exactly as the parser
     * returned it.
     */
    private static IRequestListener l(RequestCallback callback) {
        return new Listener(callback);
    }

    /** Answers an array that Gson decoded as a list. */
    private static IRequestListener list(RequestCallback callback) {
        // data must be an array of a reference type. A null answer becomes an empty list, and the
        // copy into a new ArrayList gives the callback a list it can grow or shrink, which the
        // fixed-size Arrays.asList view alone would not. Example: an array of three menus becomes
        // an ArrayList of size 3.
        return new Listener(callback) {
            @Override
            protected Object convert(Object data) {
                return data == null ? new ArrayList<Object>()
                        : new ArrayList<Object>(Arrays.asList((Object[]) data));
            }
        };
    }

    /**
     * Read at the moment a request is built, so a sign-in or sign-out afterwards does not change
     * requests already handed to the network layer.
     */
    private static String token() {
        return Account.INSTANCE.getTokenId();
    }

    /* ---------------------------------- browse ---------------------------------- */

    public void getChoicenessList(RequestCallback callback) {
        mNet.getChoicenessList(l(callback));
    }

    public void getNewUser(RequestCallback callback) {
        mNet.getNewUesr(l(callback));
    }

    public void getHomeProducts(RequestCallback callback) {
        mNet.getHomeProductsList(l(callback));
    }

    public void getLimitedSpike(RequestCallback callback) {
        mNet.getLimitSaleInfo(l(callback));
    }

    public void getShortcutEntrance(RequestCallback callback) {
        mNet.getEntranceItem(l(callback));
    }

    public void getFirstCategory(RequestCallback callback) {
        mNet.getFirstCategory(l(callback));
    }

    public void getHotSearchTopics(RequestCallback callback) {
        mNet.getHotMerchandise(l(callback));
    }

    public void searchDetialList(RequestCallback callback, String keyword, int pageSize,
                                 int pageOffset, int type) {
        mNet.searchMerchandise(l(callback), keyword, pageSize, pageOffset, type);
    }

    /** The search of the result screen, with its filters. */
    public void searchDetialList(RequestCallback callback, String keyword, int promotion, int stock,
                                 int sortType, long productId, int cateId, String specValue,
                                 int pageIndex, int pageSize) {
        mNet.searchProducts(l(callback), keyword, promotion, stock, sortType, productId, cateId,
                specValue, pageIndex, pageSize);
    }

    public void getSearchSpec(RequestCallback callback, int number) {
        mNet.getSearchSpec(l(callback), number);
    }

    public void requestIntelligentEcology(RequestCallback callback, String cateId,
                                          boolean loadContentOnly, String sortType) {
        mNet.getIntelligentEcology(l(callback), cateId, sortType);
    }

    public void getHeadMenu(RequestCallback callback) {
        // Goes through list(), so the callback receives an ArrayList rather than the decoded
        // array, and an empty one when the answer is null.
        mNet.getHeadMenu(list(callback));
    }

    public void getAggregatePage(RequestCallback callback, String cateId) {
        mNet.getAggregatePage(l(callback), cateId);
    }

    public void fetchAggregatePage(RequestCallback callback, String cateId) {
        // Sends the same request as getAggregatePage.
        mNet.getAggregatePage(l(callback), cateId);
    }

    public void getAccessoryProducts(RequestCallback callback, String cateId) {
        mNet.getAccessoryProducts(l(callback), cateId);
    }

    public void fetchSearchResults(RequestCallback callback, String cateId) {
        // Sends the same request as getAccessoryProducts.
        mNet.getAccessoryProducts(l(callback), cateId);
    }

    public void getPhoneSpec(RequestCallback callback, String productId) {
        mNet.getPhoneSpec(l(callback), productId);
    }

    public void getAccessSpec(RequestCallback callback, String productId, String sId) {
        mNet.getAccessSpec(l(callback), productId, sId);
    }

    public void getShareMessage(RequestCallback callback, int productId) {
        // An empty string fills the last argument of the share request.
        mNet.getSpecialShareUrl(l(callback), productId, "");
    }

    public void getShareGift(RequestCallback callback, int productId, String url, String content,
                             String imageUrl) {
        mNet.isShareReward(l(callback), productId, url, content, url, imageUrl);
    }

    public void getAllRegions(RequestCallback callback) {
        mNet.getAllRegions(l(callback));
    }

    public void recordInstalled(RequestCallback callback, String imei, String model,
                                String androidVersion, String romVersion, String mac,
                                String appVersion, String channel) {
        // The network call takes the device fields in a different order from this method: model,
        // imei, mac, romVersion, androidVersion, then appVersion and channel.
        mNet.recordInstalled(l(callback), model, imei, mac, romVersion, androidVersion, appVersion,
                channel);
    }

    public void getDiscoverLinks(RequestCallback callback) {
        mNet.getDiscoverLink(l(callback));
    }

    public void getOnlineService(RequestCallback callback) {
        mNet.onlinceService(l(callback));
    }

    public void requestOnlineService(RequestCallback callback) {
        // Sends the same request as getOnlineService.
        mNet.onlinceService(l(callback));
    }

    /* ----------------------------------- cart ----------------------------------- */

    public void getCartInfo(RequestCallback callback, String token) {
        mNet.getCartInfo(l(callback), token);
    }

    /** The cart count, answered as a Result holding the number of items. */
    public void getCartCount(RequestCallback callback, String token) {
        // A null answer counts as 0 items; otherwise data must be a CartCount. The callback reads
        // the Result's value, for example 3 when the cart holds three items.
        mNet.getCartCount(new Listener(callback) {
            @Override
            protected Object convert(Object data) {
                Result result = new Result();
                result.setResult(data == null ? 0 : ((CartCount) data).getCount());
                return result;
            }
        }, token);
    }

    public void getUnreadNumber(RequestCallback callback, String token) {
        // Same request as getCartCount but without the conversion, so the callback receives the
        // parser's own object.
        mNet.getCartCount(l(callback), token);
    }

    /**
     * goods is a product (spec) id, or the product page's cart JSON: a list of items with itemId,
     * num, type, preferentialType and the ids of the child products. Each item is one request.
     */
    public void addMerchandiseToCart(RequestCallback callback, String goods, String token) {
        // A bare id such as "1024" starts with neither bracket, so it is added once with quantity
        // "1" and empty type, children and preferential type. goods must not be null.
        if (!goods.trim().startsWith("[") && !goods.trim().startsWith("{")) {
            mNet.addMerchandiseToCart(l(callback), goods, "1", "", "", "", token);
            return;
        }
        // A single object is wrapped in brackets so Gson can always decode an array: "{...}"
        // becomes "[{...}]".
        String json = goods.trim().startsWith("{") ? "[" + goods + "]" : goods;
        SubmitParam[] items = AppContext.getGson().fromJson(json, SubmitParam[].class);
        // Each item gets its own request and its own Listener, so the callback sees one completion
        // or error per item, in whatever order the answers return.
        for (SubmitParam item : items) {
            StringBuilder children = new StringBuilder();
            // Child ids are joined with commas and no spaces, so ids 5 and 7 become "5,7"; with no
            // children the string stays empty. getChildIds must not return null here.
            for (Integer id : item.getChildIds()) {
                children.append(children.length() > 0 ? "," : "").append(id);
            }
            mNet.addMerchandiseToCart(l(callback), String.valueOf(item.getItemId()),
                    String.valueOf(item.getNum()), String.valueOf(item.getType()),
                    children.toString(), String.valueOf(item.getPreferentialType()), token);
        }
    }

    /** Sets the number of one cart row (cartId). */
    public void updateCart(RequestCallback callback, int productId, int cartId, int type, int num,
                           int preferentialType, String token) {
        mNet.updateMerchandiseToCart(l(callback), String.valueOf(cartId), String.valueOf(num), token);
    }

    public void removeFromCart(RequestCallback callback, String cartIds, String token) {
        mNet.deleteMerchandiseFromCart(l(callback), cartIds, token);
    }

    public void getSpecialOffer(RequestCallback callback, String ids, String token) {
        mNet.getSpecialOffer(l(callback), ids, token);
    }

    public void addToFavorites(RequestCallback callback, String productId, String type,
                               String action) {
        mNet.triggerProductFavorite(l(callback), productId, type, action);
    }

    /* ---------------------------------- checkout --------------------------------- */

    public void checkoutOut(RequestCallback callback, int num, String content) {
        // The account comes from token(), as in changeOrderAmount and submitOrder.
        mNet.checkoutOrder(l(callback), num, content, token());
    }

    public void changeOrderAmount(RequestCallback callback, String recycleSn, String isUseCredit,
                                  String isNew, String recycleType, String code) {
        // token() is appended after the caller's arguments.
        mNet.changeOrderAmount(l(callback), recycleSn, isUseCredit, isNew, recycleType, code,
                token());
    }

    public void submitOrder(RequestCallback callback, int type, String orderSign, int addressId,
                            String payment, String shippingTime, String isInvoice,
                            String invoiceCode, String invoiceTitle, String taxNo, int orderFlag,
                            int orderType, String platform, String couponSn, String channelSign) {
        // The arguments go through in the same order with token() appended last, so a change to
        // either signature must keep the two lists aligned.
        mNet.submitOrder(l(callback), type, orderSign, addressId, payment, shippingTime, isInvoice,
                invoiceCode, invoiceTitle, taxNo, orderFlag, orderType, platform, couponSn,
                channelSign, token());
    }

    /** Binds a coupon to the account, from the coupon screens. */
    public void bindCoupon(RequestCallback callback, String couponSn, String token) {
        mNet.bindCoupon(l(callback), couponSn, token);
    }

    /** Binds a coupon during checkout; answers the order's coupons as a List of CouponsInfo. */
    public void bindCoupon(RequestCallback callback, int type, String couponSn) {
        // Goes through list(), so the answer must be an array, and a null answer reaches the
        // callback as an empty list.
        mNet.bindOrderCoupon(list(callback), type, couponSn);
    }

    public void requestPrepayInfo(RequestCallback callback, String orderId, String orderSn,
                                  String token, int orderType) {
        mNet.getWxPrepayId(l(callback), orderId, token, orderType);
    }

    public void requestOrderPayments(RequestCallback callback, String token, String orderId,
                                     int orderType, String orderSn) {
        mNet.getOrderPayments(l(callback), token, orderId, orderType);
    }

    public void requestOrderHuabei(RequestCallback callback, String token, String orderId,
                                   int orderType) {
        mNet.getOrderHuaBei(l(callback), token, orderId, orderType);
    }

    public void requestOrderLuckDraw(RequestCallback callback, String orderId) {
        mNet.getOrderLuckdraw(l(callback), orderId);
    }

    /* ---------------------------------- orders ---------------------------------- */

    public void getOrderList(RequestCallback callback, int page, int rows, String token) {
        // The network call takes rows before page, the reverse of this method's order.
        mNet.getAllOrder(l(callback), rows, page, token);
    }

    public void getOrderInfo(RequestCallback callback, String orderId, String token) {
        mNet.getOrderInfo(l(callback), orderId, token);
    }

    public void requestOrderInfo(RequestCallback callback, String orderId, String token) {
        // Sends the same request as getOrderInfo.
        mNet.getOrderInfo(l(callback), orderId, token);
    }

    public void getOrderStatusByState(RequestCallback callback, String status, int pageSize,
                                      int pageOffset, String token) {
        mNet.getOrderStatusByState(l(callback), status, pageSize, pageOffset, token);
    }

    public void cancelOrder(RequestCallback callback, String orderId, String remark) {
        // The account is named by token(), not by a caller-supplied token.
        mNet.cancelOrder(l(callback), orderId, token());
    }

    public void followOrder(RequestCallback callback, String orderId, String remark) {
        mNet.folowOrder(l(callback), orderId, token());
    }

    public void acceptOrder(RequestCallback callback, String orderId, String remark) {
        mNet.acceptOrder(l(callback), orderId, token());
    }

    public void getOrderTrackingInfo(RequestCallback callback, String orderId, String token) {
        // Sends the same request as followOrder, but with the caller's token instead of token().
        mNet.folowOrder(l(callback), orderId, token);
    }

    public void getOrderLogisticsInfo(RequestCallback callback, String orderSn) {
        mNet.logisticsOrder(l(callback), orderSn);
    }

    /** The deposit order of a reservation: its id, the earnest order number and the amount. */
    public void getEarnestOrder(RequestCallback callback, String id, String earnestOrderSn,
                                String amount, String token) {
        mNet.getEarnestInfo(l(callback), id, earnestOrderSn, amount, token);
    }

    public void applyRefunds(RequestCallback callback, String id, String token) {
        mNet.applyRefunds(l(callback), id, token);
    }

    public void drawOrderInfo(RequestCallback callback, String orderSn) {
        // Differs from requestDrawOrderInfo only in the string passed as the last argument.
        mNet.getDrawOrderInfo(l(callback), orderSn, "get_order_info");
    }

    public void requestDrawOrderInfo(RequestCallback callback, String orderSn) {
        mNet.getDrawOrderInfo(l(callback), orderSn, "request_draw_order_info");
    }

    public void requestCollageOrderList(RequestCallback callback, int type, int pageOffset,
                                        int pageSize) {
        mNet.getCollageOrderList(l(callback), type, pageOffset, pageSize);
    }

    public void requestCollageShopDetail(RequestCallback callback, String uniqueCode,
                                         String itemId) {
        mNet.getCollageShopDetail(l(callback), uniqueCode, itemId);
    }

    public void getCollageShopDetail(RequestCallback callback, String uniqueCode, String itemId) {
        // Sends the same request as requestCollageShopDetail.
        mNet.getCollageShopDetail(l(callback), uniqueCode, itemId);
    }

    public void getOrderPrizes(RequestCallback callback, String orderId) {
        mNet.getPrizeMesssasge(l(callback), orderId);
    }

    /* --------------------------------- account ---------------------------------- */

    /**
     * Signs in at the user centre (answered as request_login_user_center with the AccountInfo),
     * then at the shop with the new token (answered as request_login_nubia_shop).
     */
    public void login(final RequestCallback callback, String account, String password) {
        // This listener implements only onError and onComplete, so the start and progress events
        // of the user-centre request are not passed to the callback.
        mNet.authLogin_v2(new IRequestListener() {
            @Override
            public void onError(AppException exception, String requestCode) {
                // Errors are reported under request_login_user_center whatever code the network
                // layer passed, and the shop sign-in is not attempted.
                callback.onError(exception, "request_login_user_center");
            }

            @Override
            public void onComplete(Object data, String requestCode) {
                callback.onComplete(data, "request_login_user_center");
                // Runs only after the user-centre answer was handed on; data must be an
                // AccountInfo or the cast throws. The shop sign-in's answer then reaches the
                // callback through an ordinary Listener.
                mNet.loginNubiaShop(l(callback), ((AccountInfo) data).getTokenId(),
                        "YOUR_SIGN_KEY");
            }
        }, account, password);
    }

    public void login(RequestCallback callback, String account, String password, String randNum) {
        // This four-argument form is a single request, with no shop sign-in after it.
        mNet.authLogin_v2(l(callback), account, password, randNum);
    }

    public void logout(RequestCallback callback, String token) {
        mNet.logoutPasswordUserCenter(l(callback), token);
    }

    public void checkToken(RequestCallback callback, String token) {
        mNet.checkToken(l(callback), token);
    }

    /** Signs in with the token of the system account and its encrypted token info. */
    public void recordBackend(RequestCallback callback, String tokenId, String tokenInfo) {
        mNet.ssoLogin(l(callback), tokenId, tokenInfo);
    }

    public void requestSsoLogin(RequestCallback callback, String tokenId, String tokenInfo) {
        // Sends the same request as recordBackend.
        mNet.ssoLogin(l(callback), tokenId, tokenInfo);
    }

    public void recordBack(RequestCallback callback, String authInfo) {
        // Signs in with one authInfo string through authLogin, unlike the token pair that
        // recordBackend sends through ssoLogin.
        mNet.authLogin(l(callback), authInfo);
    }

    public void thirdLogin(RequestCallback callback, String accessToken, String openId,
                           String type) {
        mNet.signIn(l(callback), accessToken, openId, type);
    }

    public void bindNewAccount(RequestCallback callback, String accessToken, String openId,
                               String type, String phone, String password, String code) {
        mNet.bindCreate(l(callback), accessToken, openId, type, phone, password, code);
    }

    public void bindOldAccount(RequestCallback callback, String accessToken, String openId,
                               String type, String username, String password) {
        mNet.bindUpdate(l(callback), accessToken, openId, type, username, password);
    }

    public void requestSyncContext(RequestCallback callback, int uid) {
        mNet.getSyncContextByUId(l(callback), uid);
    }

    /** Opens one sync_context URL off the main thread, so that its cookies reach the web views. */
    public void requestUrl(final RequestCallback callback, final String url) {
        // A new thread is started for each call, and token() is read inside it when it runs rather
        // than when requestUrl is called; the answer goes through a plain Listener without
        // conversion.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetUtil.sendGet(new Listener(callback), url, token());
            }
        }).start();
    }

    public void getAccountInfo(RequestCallback callback) {
        mNet.getUserInfo(l(callback));
    }

    public void getAccountInfoByToken(RequestCallback callback, String tokenId, String sign) {
        mNet.getSsoUserInfo(l(callback), tokenId, sign);
    }

    public void updateUserInfo(RequestCallback callback, int type, String content) {
        mNet.changeUserNickname(l(callback), type, content);
    }

    public void getMemberInfo(RequestCallback callback, String token) {
        mNet.getMemberInfo(l(callback), token);
    }

    public void getMemberCenter(RequestCallback callback) {
        mNet.getMemberCenter(l(callback));
    }

    public void getMyServiceLinks(RequestCallback callback) {
        mNet.getMyService(l(callback));
    }

    public void getServiceLinks(RequestCallback callback) {
        // Sends the same request as getMyServiceLinks.
        mNet.getMyService(l(callback));
    }

    public void getRecycleOrderLink(RequestCallback callback) {
        mNet.getRecycleLink(l(callback));
    }

    public void getAddressList(RequestCallback callback, String token) {
        mNet.getAddressList(l(callback), token);
    }

    /**
     * Adds an address; with isDefault 1 it then becomes the default, named by the reply's data.
     */
    public void addAddress(final RequestCallback callback, final String token, String consignee,
                           String regionId, String regionName, String address, String zipcode,
                           String mobile, String shippingTime, final int isDefault) {
        // Overriding onComplete skips convert, while start, progress and error still pass through.
        // With isDefault 1 the callback never sees the add's own answer, only that of
        // setDefaultAddress, which takes String.valueOf(data) as the new address's id; any other
        // value hands on the add's answer.
        mNet.addAddress(new Listener(callback) {
            @Override
            public void onComplete(Object data, String requestCode) {
                if (isDefault == 1) {
                    mNet.setDefaultAddress(l(callback), token, String.valueOf(data));
                } else {
                    callback.onComplete(data, requestCode);
                }
            }
        }, token, consignee, regionId, regionName, address, zipcode, mobile, shippingTime);
    }

    public void updateAddress(final RequestCallback callback, final String token, final String id,
                              String consignee, String regionId, String regionName, String address,
                              String zipcode, String mobile, String shippingTime,
                              final int isDefault) {
        mNet.editAddress(new Listener(callback) {
            @Override
            public void onComplete(Object data, String requestCode) {
                if (isDefault == 1) {
                    // Unlike addAddress, the address to make default is the id passed in, not one
                    // read from the reply.
                    mNet.setDefaultAddress(l(callback), token, id);
                } else {
                    callback.onComplete(data, requestCode);
                }
            }
        }, token, id, consignee, regionId, regionName, address, zipcode, mobile, shippingTime);
    }

    public void deleteAddress(RequestCallback callback, String token, String id) {
        mNet.delAddress(l(callback), token, id);
    }

    public void setDefaultAddress(RequestCallback callback, String token, String id) {
        mNet.setDefaultAddress(l(callback), token, id);
    }

    /* --------------------------- coupons, beans, shares --------------------------- */

    public void getCoupon(RequestCallback callback, int type, int pageSize, int pageOffset) {
        // type is sent as a string and the token comes from token(), whereas getNetflow and
        // getNBcode send the token the caller gives.
        mNet.getCoupon(l(callback), String.valueOf(type), pageSize, pageOffset, token());
    }

    public void getCouponNum(RequestCallback callback) {
        mNet.getCouponNum(l(callback));
    }

    public void getCanUseCouponList(RequestCallback callback, String packageItemIds,
                                    String productSpecIds, int page, int pageSize) {
        mNet.getCanUseCouponList(l(callback), packageItemIds, productSpecIds, page, pageSize);
    }

    public void getNetflow(RequestCallback callback, String type, int pageSize, int pageOffset,
                           String token) {
        mNet.getNetflow(l(callback), type, pageSize, pageOffset, token);
    }

    public void useNetflow(RequestCallback callback, String netflowId, String netflowSn,
                           String mobile) {
        mNet.useNetflowCard(l(callback), netflowId, netflowSn, mobile);
    }

    public void getNBcode(RequestCallback callback, String type, int pageSize, int pageOffset,
                          String token) {
        mNet.getNBcode(l(callback), type, pageSize, pageOffset, token);
    }

    public void bindNBcode(RequestCallback callback, String code) {
        mNet.bindNBcode(l(callback), code);
    }

    public void getCowBeansCount(RequestCallback callback, String token) {
        mNet.getBeans(l(callback), token);
    }

    public void getCowBeansList(RequestCallback callback, String type, int pageSize,
                                int pageOffset, String token) {
        mNet.getBeansByType(l(callback), type, pageSize, pageOffset, token);
    }

    public void getCowBeanInstructions(RequestCallback callback, String token) {
        mNet.getBeansDirection(l(callback), token);
    }

    public void getVochers(RequestCallback callback, int pageSize, int pageOffset) {
        mNet.getVochersList(l(callback), pageSize, pageOffset);
    }

    public void getGiftVouchers(RequestCallback callback, int pageSize, int pageOffset) {
        mNet.getGiftVoucher(l(callback), pageSize, pageOffset);
    }

    public void getCollectList(RequestCallback callback, int pageOffset, int pageSize) {
        // pageOffset comes before pageSize here, the reverse of getVochers and getGiftVouchers.
        mNet.getCollectList(l(callback), pageOffset, pageSize);
    }

    public void cancelCollect(RequestCallback callback, String ids) {
        mNet.cancelCollectList(l(callback), ids);
    }

    public void getNormalReservationList(RequestCallback callback, int pageSize, int pageOffset,
                                         String token) {
        mNet.getNormalReservation(l(callback), pageSize, pageOffset, token);
    }

    public void getDepositeReservationList(RequestCallback callback, int pageSize,
                                           int pageOffset, String token) {
        mNet.getDepositeReservation(l(callback), pageSize, pageOffset, token);
    }

    public void getMemberSharePrize(RequestCallback callback) {
        mNet.getMemberSharePrize(l(callback));
    }

    public void getRewardShareList(RequestCallback callback, int type, int pageOffset,
                                   int pageSize) {
        // type, then pageOffset, then pageSize, in the same order as the network call takes them.
        mNet.getMemberShareLog(l(callback), type, pageOffset, pageSize);
    }

    public void getShareChance(RequestCallback callback) {
        mNet.getShareChance(l(callback));
    }

    public void getMedalInfo(RequestCallback callback) {
        mNet.getMedalInfo(l(callback));
    }

    public void requestBindMedal(RequestCallback callback, String imei, String meid, String mac) {
        mNet.bindMedal(l(callback), imei, meid, mac);
    }

    /* --------------------------------- messages --------------------------------- */

    public void listSystemMsg(RequestCallback callback, String token, int page, int rows) {
        mNet.listSystemMessage(l(callback), token, page, rows);
    }

    public void getMessage(RequestCallback callback, int page, int rows, int type) {
        // type is moved ahead of page and rows for the network call.
        mNet.getMessage(l(callback), type, page, rows);
    }

    /* --------------------------------- service ---------------------------------- */

    public void queryFact(RequestCallback callback, String imei, String meid, String sn) {
        mNet.queryProductFact(l(callback), imei, meid, sn);
    }

    public void queryReturnFactoryOrder(RequestCallback callback, String imei, String mobile,
                                        String expressSn) {
        mNet.queryReturnFactory(l(callback), imei, mobile, expressSn);
    }

    public void evaluateReturnFactoryOrder(RequestCallback callback, String orderId, String score,
                                           String feedback) {
        mNet.evaluateReturnFactory(l(callback), orderId, score, feedback);
    }

    public void getRepairOrders(RequestCallback callback, String token) {
        mNet.getRepairNewOrder(l(callback), token);
    }

    public void cancelRepair(RequestCallback callback, String token, String orderId) {
        mNet.cancelRepairOrder(l(callback), token, orderId);
    }

    public void cancelRepairOrder(RequestCallback callback, String token, String orderId) {
        // Sends the same request as cancelRepair.
        mNet.cancelRepairOrder(l(callback), token, orderId);
    }

    /** The service centres of a province, as a List of ServiceCenter. */
    public void getServiceCenterList(RequestCallback callback, String provinceId) {
        mNet.getServiceCenterByProvinceId(l(callback), provinceId);
    }

    public void getServiceCenters(RequestCallback callback, String regionId) {
        // Calls getNewCenterByProvinceId, a different request from the one getServiceCenterList
        // sends.
        mNet.getNewCenterByProvinceId(l(callback), regionId);
    }

    public void getRegions(RequestCallback callback, String parentId) {
        // Passes parentId to getNewProvinces, whereas requestRegions calls getServiceProvinces
        // with no argument.
        mNet.getNewProvinces(l(callback), parentId);
    }

    public void requestRegions(RequestCallback callback) {
        mNet.getServiceProvinces(l(callback));
    }

    public void getPhoneModels(RequestCallback callback) {
        mNet.getNewPhoneModel(l(callback));
    }

    public void submitRepairAppointment(RequestCallback callback, String centerCode,
                                        String modelId, String imei, String name, String phone,
                                        String date, String startTime, String endTime,
                                        String description) {
        // Each field goes through unchanged and in the same order.
        mNet.addRepairOrder(l(callback), centerCode, modelId, imei, name, phone, date, startTime,
                endTime, description);
    }

    public void getAfterSaleOrderList(RequestCallback callback, int pageOffset, int pageSize) {
        mNet.getAfterSaleOrderList(l(callback), pageOffset, pageSize);
    }

    public void getAfterSaleOrderDetail(RequestCallback callback, String orderSn) {
        mNet.getAfterSaleOrderDetail(l(callback), orderSn);
    }

    public void getNormalAfterSaleOrder(RequestCallback callback) {
        // An empty orderSn here and a real one in getEditAfterSaleOrder; the two calls also differ
        // in the last string passed.
        mNet.getAfterSaleOrder(l(callback), "", "normalAfterSaleOrder");
    }

    public void getEditAfterSaleOrder(RequestCallback callback, String orderSn) {
        mNet.getAfterSaleOrder(l(callback), orderSn, "editAfterSaleOrder");
    }

    public void getOrderDateForImei(RequestCallback callback, String imei, String orderSn) {
        mNet.getOrderDateForImei(l(callback), imei, orderSn);
    }

    public void submitAfterSaleOrder(RequestCallback callback, String name, String mobile,
                                     String buyDate, String buySource, String imei,
                                     String phoneModel, String phonePhoto, String billPhoto,
                                     String invoicePhoto, String insuranceSku, String action,
                                     String orderSn) {
        // Each field goes through unchanged and in the same order, so the two signatures must stay
        // aligned.
        mNet.submitAfterSaleOrder(l(callback), name, mobile, buyDate, buySource, imei, phoneModel,
                phonePhoto, billPhoto, invoicePhoto, insuranceSku, action, orderSn);
    }
}
