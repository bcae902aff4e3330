/*
 * Sends every shop server request the app makes. Each method fills an ApiParams map, usually with
 * a timestamp in whole seconds and a "sign" digest, and passes it to the shared VolleyApi together
 * with a tag string, the caller's IRequestListener and a reply decoder. The usual order is fixed:
 * data fields and timestamp first, then sign from CommonUtils.getDigestSign over
 * CommonUtils.sortParms(params) plus a key string, then the "a" entry, so anything added after
 * sign stays out of the signed text. http_post decodes with a parser object, while http_post_gson
 * gets an empty model or empty array that carries only the reply type. Every method returns void,
 * and the listener passed in is what the sender receives.
 */
package cn.dradaria.nubiashop.controler;

import android.os.Build;
import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.gson.AliPaymetns;
import cn.dradaria.nubiashop.gson.BeanCount;
import cn.dradaria.nubiashop.gson.AfterSaleEditOrder;
import cn.dradaria.nubiashop.gson.AfterSaleOrderDetail;
import cn.dradaria.nubiashop.gson.AfterSaleOrderList;
import cn.dradaria.nubiashop.gson.CanBuyInsuranceList;
import cn.dradaria.nubiashop.gson.CanUseCouponList;
import cn.dradaria.nubiashop.gson.CheckoutOrder;
import cn.dradaria.nubiashop.gson.CollageShopDetail;
import cn.dradaria.nubiashop.gson.CollageShopList;
import cn.dradaria.nubiashop.gson.GetCouponNum;
import cn.dradaria.nubiashop.gson.SearchResultList;
import cn.dradaria.nubiashop.gson.SearchSpec;
import cn.dradaria.nubiashop.gson.main.AggregatePage;
import cn.dradaria.nubiashop.gson.main.GetHeadMenuItem;
import cn.dradaria.nubiashop.gson.main.IntelligentEcology;
import cn.dradaria.nubiashop.gson.main.SearchAcc;
import cn.dradaria.nubiashop.model.OrderDraw;
import cn.dradaria.nubiashop.gson.ArrivalNotices;
import cn.dradaria.nubiashop.gson.BindMedal;
import cn.dradaria.nubiashop.gson.BindNBCode;
import cn.dradaria.nubiashop.gson.CartCount;
import cn.dradaria.nubiashop.gson.CartRecommendList;
import cn.dradaria.nubiashop.gson.CollectList;
import cn.dradaria.nubiashop.gson.CouponInfo;
import cn.dradaria.nubiashop.gson.CouponList;
import cn.dradaria.nubiashop.gson.CreatePaymentParams;
import cn.dradaria.nubiashop.gson.EntranceItemList;
import cn.dradaria.nubiashop.gson.FileRequest;
import cn.dradaria.nubiashop.gson.GetShareChance;
import cn.dradaria.nubiashop.gson.GiftVoucherList;
import cn.dradaria.nubiashop.gson.HomeProductsList;
import cn.dradaria.nubiashop.gson.JumpShareGift;
import cn.dradaria.nubiashop.gson.LimiteSpike;
import cn.dradaria.nubiashop.gson.LogisticsList;
import cn.dradaria.nubiashop.gson.MedalInfoList;
import cn.dradaria.nubiashop.gson.MemberCenter;
import cn.dradaria.nubiashop.gson.MemberInfo;
import cn.dradaria.nubiashop.gson.MessageList;
import cn.dradaria.nubiashop.gson.MyDiscoverLinkList;
import cn.dradaria.nubiashop.gson.MyServiceLinkList;
import cn.dradaria.nubiashop.gson.NewUserCoupon;
import cn.dradaria.nubiashop.gson.NormalReservationList;
import cn.dradaria.nubiashop.gson.OnlineService;
import cn.dradaria.nubiashop.gson.OrderLuckDrwa;
import cn.dradaria.nubiashop.gson.PrizeShareList;
import cn.dradaria.nubiashop.gson.RecycleOrderLink;
import cn.dradaria.nubiashop.gson.Result;
import cn.dradaria.nubiashop.gson.RewardShareList;
import cn.dradaria.nubiashop.gson.ShareMessageParam;
import cn.dradaria.nubiashop.gson.SnPaymetns;
import cn.dradaria.nubiashop.gson.TriggerArrivalNotice;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.SystemMessage;
import cn.dradaria.nubiashop.network.Urls;
import cn.dradaria.nubiashop.parser.AccessSpecParser;
import cn.dradaria.nubiashop.parser.AddressListParser;
import cn.dradaria.nubiashop.parser.BeanInstructionsParser;
import cn.dradaria.nubiashop.parser.BeanListParser;
import cn.dradaria.nubiashop.parser.CartParser;
import cn.dradaria.nubiashop.parser.CheckTokenParser;
import cn.dradaria.nubiashop.parser.CheckoutParser;
import cn.dradaria.nubiashop.parser.ChoicenessListParser;
import cn.dradaria.nubiashop.parser.ClassificationParser;
import cn.dradaria.nubiashop.parser.CodeParser;
import cn.dradaria.nubiashop.parser.CommonParser;
import cn.dradaria.nubiashop.parser.CouponParser;
import cn.dradaria.nubiashop.parser.DepositeReservationListParser;
import cn.dradaria.nubiashop.parser.EarnestOrderParser;
import cn.dradaria.nubiashop.parser.EmptyPraser;
import cn.dradaria.nubiashop.parser.FactResultParser;
import cn.dradaria.nubiashop.parser.GetSycContextParser;
import cn.dradaria.nubiashop.parser.HotMerchandiseParser;
import cn.dradaria.nubiashop.parser.NBCodeParser;
import cn.dradaria.nubiashop.parser.OrderHuabeParser;
import cn.dradaria.nubiashop.parser.OrderListParser;
import cn.dradaria.nubiashop.parser.OrderParser;
import cn.dradaria.nubiashop.parser.OrderPaymentsParser;
import cn.dradaria.nubiashop.parser.OrderTrackingParser;
import cn.dradaria.nubiashop.parser.PhoneModelParser;
import cn.dradaria.nubiashop.parser.PhoneNewModelParser;
import cn.dradaria.nubiashop.parser.PhoneSpecParser;
import cn.dradaria.nubiashop.parser.RegionListNewParser;
import cn.dradaria.nubiashop.parser.RegionListParser;
import cn.dradaria.nubiashop.parser.RepairNewOrderParser;
import cn.dradaria.nubiashop.parser.RepairOrderParser;
import cn.dradaria.nubiashop.parser.ReturnFactoryOrderParser;
import cn.dradaria.nubiashop.parser.SearchResultParser;
import cn.dradaria.nubiashop.parser.ServiceCenterListParser;
import cn.dradaria.nubiashop.parser.ServiceCenterNewParser;
import cn.dradaria.nubiashop.parser.SpecialOfferListParser;
import cn.dradaria.nubiashop.parser.SpecialParser;
import cn.dradaria.nubiashop.parser.SplashImagesParser;
import cn.dradaria.nubiashop.parser.SubmitOrderParser;
import cn.dradaria.nubiashop.parser.TestArrayParser;
import cn.dradaria.nubiashop.parser.TestParser;
import cn.dradaria.nubiashop.parser.TestParser2;
import cn.dradaria.nubiashop.parser.UseCouponParser;
import cn.dradaria.nubiashop.parser.UseCreditParser;
import cn.dradaria.nubiashop.parser.UserInfoParser;
import cn.dradaria.nubiashop.parser.VocherDescParser;
import cn.dradaria.nubiashop.parser.VochersListParser;
import cn.dradaria.nubiashop.parser.WxPrepayParser;
import cn.dradaria.nubiashop.parser.doLuckDrawParser;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoLog;

public class NetBusinessReqestorImp extends BusinessRequestor {

    /**
     * Shared sender for every method in the class. It is fixed once in the constructor to
     * VolleyApi.getInstance(), so all requests below go through that one object, either its
     * http_post or its http_post_gson entry point.
     */
    private VolleyApi mApi;
    /**
     * Holds the single instance. It stays null until the first getInstance call creates it, and is
     * never reset by this class.
     */
    private static NetBusinessReqestorImp mInstance = null;

    /**
     * Creates the instance the first time it finds the field null and returns the stored one on
     * later calls. The constructor is private, so this is the only way code outside the class
     * obtains an object.
     */
    public static NetBusinessReqestorImp getInstance() {
        if (mInstance == null) {
            synchronized (NetBusinessReqestorImp.class) {
                mInstance = new NetBusinessReqestorImp();
            }
        }
        return mInstance;
    }

    /**
     * Private, so that instances only come from getInstance. The sender is looked up here once and
     * kept for the object's whole life.
     */
    private NetBusinessReqestorImp() {
        mApi = VolleyApi.getInstance();
    }

    /**
     * Sends only the "a" entry: no timestamp, token or sign. The reply goes to
     * ChoicenessListParser, while getTestChoiceness sends the same request with the same tag but
     * decodes it differently.
     */
    @Override
    public void getChoicenessList(IRequestListener request) {
        NeoLog.i("zpy", "getChoicenessList");
        ApiParams params = new ApiParams();
        params.with("a", "rest.content.jingxuan.getall");
        mApi.http_post(Urls.getDomainUrl(), "request_choicenesslist_code",
                params, request, new ChoicenessListParser());

    }

    /**
     * Differs from the usual scheme. "a" is put in before sign is computed and no key string is
     * appended, so the signed text is the sorted "a" and timestamp entries alone. getFirstCategory
     * asks for the same route in the keyed, a-last way and shares both the tag and
     * ClassificationParser.
     */
    @Override
    public void getClassficationList(IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("a", "rest.productcate.productcate.getonecate")
                .with("timestamp", String.valueOf(time))
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)));
        mApi.http_post(Urls.getDomainUrl(), "request_classfication",
                params, request, new ClassificationParser());

    }

    /**
     * The sign argument is evaluated only after the earlier with calls in the same chain have run.
     * So timestamp and token_id are already in params when sortParms reads it, while "a", added on
     * the next line, stays outside the signed text. TestParser2 decodes the reply.
     */
    @Override
    public void logoutPasswordUserCenter(IRequestListener request, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("timestamp", String.valueOf(time))
                .with("token_id", tokenid)
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.userLogout");
        mApi.http_post(Urls.getDomainUrl(), "logout_user_center", params,
                request, new TestParser2());
    }

    /**
     * Signed like logoutPasswordUserCenter, except that the text appended to the sorted fields is
     * the caller's token_key rather than the fixed key string, so the digest depends on a
     * per-session value. A null token_key is appended as the text "null" by Java string
     * concatenation.
     */
    @Override
    public void loginNubiaShop(IRequestListener request, String tokenid, String token_key) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("timestamp", String.valueOf(time))
                .with("token_id", tokenid)
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+token_key));
        params.with("a", "rest.user.user.userLogin");
        mApi.http_post(Urls.getDomainUrl(), "request_login_nubia_shop", params,
                request, new TestParser());
    }

    /**
     * Keyed and a-last form of getClassficationList's request. Only the timestamp is signed here,
     * since no other data field exists, and the reply uses the same tag "request_classfication"
     * and ClassificationParser.
     */
    @Override
    public void getFirstCategory(IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("timestamp", String.valueOf(time))
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.productcate.productcate.getonecate");
        mApi.http_post(Urls.getDomainUrl(), "request_classfication", params,
                request, new ClassificationParser());
    }

    /**
     * pageSize goes out under page_number and pageOffset under page_offset, both as decimal text;
     * for example 20 and 0 become "20" and "0". id, both paging fields and the timestamp are all
     * covered by sign. TestArrayParser decodes the reply, as it does for both accessory category
     * calls.
     */
    @Override
    public void getPhoneSecondCategory(String id, int pageSize, int pageOffset, IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("id", id)
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageOffset))
                .with("timestamp", String.valueOf(time))
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.productcate.productcate.getSecondPhone");
        mApi.http_post(Urls.getDomainUrl(), "request_second_phone", params,
                request, new TestArrayParser());

    }

    /**
     * Signs id and timestamp only. This call shares the tag "request_second_accessory" with
     * getAccessoryThirdCategory although the routes differ, so the tag string alone does not tell
     * the two replies apart.
     */
    @Override
    public void getAccessorySecondCategory(String id,IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("id", id)
                .with("timestamp", String.valueOf(time))
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.productcate.productcate.getsecondcate");
        mApi.http_post(Urls.getDomainUrl(), "request_second_accessory", params,
                request, new TestArrayParser());
    }

    /**
     * Paged like getPhoneSecondCategory, with pageSize as page_number and pageOffset as
     * page_offset, but sent to the third-level product route. Decoding is again by
     * TestArrayParser.
     */
    @Override
    public void getAccessoryThirdCategory(String id, int pageSize, int pageOffset,IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("id", id)
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageOffset))
                .with("timestamp", String.valueOf(time))
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.productcate.productcate.getthirdproduct");
        mApi.http_post(Urls.getDomainUrl(), "request_second_accessory", params,
                request, new TestArrayParser());
    }

    /**
     * Same unsigned request and same tag as getChoicenessList. Only the decoder differs:
     * TestParser instead of ChoicenessListParser.
     */
    @Override
    public void getTestChoiceness(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.content.jingxuan.getall");
        mApi.http_post(Urls.getDomainUrl(), "request_choicenesslist_code",
                params, request, new TestParser());
    }

    /**
     * Signs timestamp and the caller-given token_id. The token is not read from Account.INSTANCE
     * here, so the caller chooses which session's cart is fetched. CartParser decodes the reply.
     */
    @Override
    public void getCartInfo(IRequestListener request,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("timestamp", String.valueOf(time))
                .with("token_id", tokenid)
                .with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.getProducts");
        mApi.http_post(Urls.getDomainUrl(), "request_cart_info", params, request,new CartParser());
    }

    /**
     * Every argument is added before signing, so id, token_id, type, number, insuranceType and
     * cartPromotionId are all covered by sign. String.valueOf on the String type returns it
     * unchanged, except that null becomes the text "null". promotionId travels under the name
     * cartPromotionId, and CodeParser reads the reply.
     */
    @Override
    public void addMerchandiseToCart(IRequestListener request, String id, String number,String type,String insuranceType,String promotionId,String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time))
                .with("id", id).with("token_id", tokenId)
                .with("type",String.valueOf(type))
                .with("number", number).with("insuranceType",insuranceType)
                .with("cartPromotionId",promotionId);
        params.with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.addToCart");
        mApi.http_post(Urls.getDomainUrl(), "add_to_cart", params, request, new CodeParser());
    }

    /**
     * Sends only id, token_id and number besides the timestamp, with none of the type, insurance
     * or promotion fields of addMerchandiseToCart. The reply uses the same CodeParser as adding
     * and removing.
     */
    @Override
    public void updateMerchandiseToCart(IRequestListener request, String id, String number,String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time))
                .with("id", id).with("token_id", tokenId)
                .with("number", number);
        params.with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.updateCart");
        mApi.http_post(Urls.getDomainUrl(), "update_cart", params, request, new CodeParser());
    }

    /**
     * Identifies the cart line by id alone, signed together with token_id and timestamp. The route
     * is removeCart and CodeParser reads the reply.
     */
    @Override
    public void deleteMerchandiseFromCart(IRequestListener request, String id,String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time))
                .with("id", id).with("token_id", tokenId);
        params.with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.removeCart");
        mApi.http_post(Urls.getDomainUrl(), "remove_from_cart", params, request,new CodeParser());
    }

    /**
     * Signs timestamp, id and token_id and calls the cart route getIncreaseProduct.
     * SpecialOfferListParser decodes the reply under the tag "get_special".
     */
    @Override
    public void getSpecialOffer(IRequestListener request,String id,String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time)).with("id",id).with("token_id",tokenId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.getIncreaseProduct");
        mApi.http_post(Urls.getDomainUrl(), "get_special", params,request,new SpecialOfferListParser());
    }

    /**
     * Needs no user data. Only the timestamp is signed and no token is sent, so this works the
     * same whether or not anyone is logged in.
     */
    @Override
    public void getHotMerchandise(IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getHotSearch");
        mApi.http_post(Urls.getDomainUrl(), "get_hot", params,request,new HotMerchandiseParser());
    }

    /**
     * type is the only int sent besides paging, again with pageSize as page_number. keyword is
     * also given to the SearchResultParser constructor, so the parser has the query at hand while
     * decoding. searchProducts reuses the tag "search_product" for a different route.
     */
    @Override
    public void searchMerchandise(IRequestListener request, String keyword, int pageSize, int pageOffset,int type) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time))
                .with("keyword",keyword)
                .with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("type",String.valueOf(type));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.searchProducts");
        mApi.http_post(Urls.getDomainUrl(), "search_product", params,request,new SearchResultParser(keyword));
    }

    /**
     * Fetches the address book for the caller-given token. Timestamp and token_id are signed, and
     * AddressListParser decodes the reply.
     */
    @Override
    public void getAddressList(IRequestListener request,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time)).with("token_id",tokenid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getAddress");
        mApi.http_post(Urls.getDomainUrl(), "get_address", params,request,new AddressListParser());
    }

    /**
     * TextUtils.isEmpty is true for null as well as for "", so a null productIds or
     * shoppingCartIds is sent as an empty string and its key always appears in the signed text.
     * increaseProductIds gets no such guard and is passed as given. The tag "checkout" is shared
     * with checkoutOrder.
     */
    @Override
    public void checkoutOut(IRequestListener request, String productIds, String shoppingCartIds,String increaseProductIds,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("productIds",TextUtils.isEmpty(productIds)?"":productIds)
                .with("shoppingCartIds",TextUtils.isEmpty(shoppingCartIds)?"":shoppingCartIds)
                .with("timestamp",String.valueOf(time))
                .with("increaseProductIds",increaseProductIds);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v2.flow.checkout");
        mApi.http_post(Urls.getDomainUrl(), "checkout", params,request, new CheckoutParser());
    }

    /**
     * Posts the address id to the route setAddress, signed with the token and timestamp.
     * CommonParser handles the reply, as it does for edit, add and delete.
     */
    @Override
    public void setDefaultAddress(IRequestListener request,String tokenid,String id) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time)).with("id",id).with("token_id",tokenid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.setAddress");
        mApi.http_post(Urls.getDomainUrl(), "set_address", params,request, new CommonParser());
    }

    /**
     * Argument names differ from the wire names: people becomes consignee, zipCode becomes
     * zipcode, phone becomes mobile and deliverTime becomes shippingTime. Every field, id
     * included, is in params before sign. addAddress sends the same fields without id.
     */
    @Override
    public void editAddress(IRequestListener request,String tokenid,String id,String people,String regionId,
                            String regionName,String address,String zipCode,String phone,String deliverTime) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time))
                .with("token_id",tokenid)
                .with("id",id)
                .with("consignee",people)
                .with("regionId",regionId)
                .with("regionName",regionName)
                .with("address",address)
                .with("zipcode",zipCode)
                .with("mobile",phone)
                .with("shippingTime",deliverTime);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.editAddress");
        mApi.http_post(Urls.getDomainUrl(), "edit_address", params,request, new CommonParser());
    }

    /**
     * Same field mapping as editAddress but with no id entry. The route addAddress receives
     * consignee, region, address, zipcode, mobile and shippingTime, all signed.
     */
    @Override
    public void addAddress(IRequestListener request,String tokenid,String people,String regionId,
                           String regionName,String address,String zipCode,String phone,String deliverTime) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time))
                .with("token_id",tokenid)
                .with("consignee",people)
                .with("regionId",regionId)
                .with("regionName",regionName)
                .with("address",address)
                .with("zipcode",zipCode)
                .with("mobile",phone)
                .with("shippingTime",deliverTime);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.addAddress");
        mApi.http_post(Urls.getDomainUrl(), "add_address", params,request, new CommonParser());
    }

    /**
     * Asks getOneAddress for a single address by id. The reply is decoded by TestParser, not by
     * AddressListParser.
     */
    @Override
    public void getAddressInfo(IRequestListener request,String tokenid,String id) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time))
                .with("id",id)
                .with("token_id",tokenid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getOneAddress");
        mApi.http_post(Urls.getDomainUrl(), "get_address_info", params,request, new TestParser());
    }

    /**
     * Deletes by id through the route delAddress. id, token_id and timestamp are signed, and
     * CommonParser reads the result.
     */
    @Override
    public void delAddress(IRequestListener request,String tokenid,String id) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time)).with("id",id).with("token_id",tokenid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.delAddress");
        mApi.http_post(Urls.getDomainUrl(), "del_address", params,request, new CommonParser());
    }

    /**
     * Calls the route getShipTime with only token and timestamp. TestParser decodes the reply
     * under the tag "get_deliver_time".
     */
    @Override
    public void getDeliverTime(IRequestListener request,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time)).with("token_id",tokenid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getShipTime");
        mApi.http_post(Urls.getDomainUrl(), "get_deliver_time", params,request, new TestParser());
    }

    /**
     * Signs token_id and id for the route user.getRegions. This differs from getNewProvinces and
     * getAllRegion, which both call servicecenter.getRegion.
     */
    @Override
    public void getRegions(IRequestListener request, String tokenid, String id) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time)).with("token_id",tokenid).with("id",id);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getRegions");
        mApi.http_post(Urls.getDomainUrl(), "get_regions", params,request, new TestParser());
    }

    /**
     * type is already a String, so String.valueOf only changes null into "null". Paging follows
     * the usual page_number/page_offset mapping and CouponParser decodes the page. getNetflow
     * sends the identical field set to another route with the same parser.
     */
    @Override
    public void getCoupon(IRequestListener request,String type, int pageSize, int pageOffset,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("type",String.valueOf(type))
                .with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id",tokenid)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getCoupon");
        mApi.http_post(Urls.getDomainUrl(),"get_coupon",params,request,new CouponParser());
    }

    /**
     * couponSn is signed along with the token and timestamp and posted to user.bindCoupon. The
     * checkout-time variant on the v3 route is bindOrderCoupon.
     */
    @Override
    public void bindCoupon(IRequestListener request, String couponSn, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("couponSn",couponSn).with("token_id",tokenid).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.bindCoupon");
        mApi.http_post(Urls.getDomainUrl(),"bind_coupon",params,request,new CommonParser());
    }

    /**
     * Instead of a parser, http_post_gson receives a fresh BeanCount object, which stands for the
     * shape the reply is decoded into. The route is getCredit.
     */
    @Override
    public void getBeans(IRequestListener request, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getCredit");
        mApi.http_post_gson(Urls.getDomainUrl(),"get_beans",params,request,new BeanCount());
    }

    /**
     * Same paging and type fields as getCoupon, sent to getCreditType. BeanListParser decodes the
     * reply.
     */
    @Override
    public void getBeansByType(IRequestListener request, String type, int pageSize, int pageOffset, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("type",String.valueOf(type))
                .with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id", tokenid)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getCreditType");
        mApi.http_post(Urls.getDomainUrl(),"get_beans_type",params,request,new BeanListParser());
    }

    /**
     * Paged and signed like the other list calls but without a type. The route is getEarnestBook
     * and DepositeReservationListParser decodes the reply.
     */
    @Override
    public void getDepositeReservation(IRequestListener request, int pageSize, int pageOffset, String tokenid){
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id",tokenid)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getEarnestBook");
        mApi.http_post(Urls.getDomainUrl(),"get_deposite_reservation",params,request,new DepositeReservationListParser());
    }

    /**
     * Mirrors getDepositeReservation's fields. It posts to getBookv2 and decodes through
     * http_post_gson into a NormalReservationList.
     */
    @Override
    public void getNormalReservation(IRequestListener request, int pageSize, int pageOffset, String tokenid){
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id",tokenid)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getBookv2");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_normal_reservation", params, request, new NormalReservationList());
    }

    /**
     * Only token and timestamp are signed. The route getCreditDesc replies through
     * BeanInstructionsParser under the tag "get_beans_dection", spelled as in the code.
     */
    @Override
    public void getBeansDirection(IRequestListener request, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getCreditDesc");
        mApi.http_post(Urls.getDomainUrl(),"get_beans_dection",params,request,new BeanInstructionsParser());
    }

    /**
     * Unlike getCoupon, type here is an int, so String.valueOf gives plain digits, for example 2
     * becomes "2". The route is order.couponForOrder, and CouponParser decodes the reply under the
     * tag "get_category_service".
     */
    @Override
    public void getCouponById(IRequestListener request,int type,String id,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("type",String.valueOf(type)).with("id",id).with("token_id",tokenid).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.order.order.couponForOrder");
        mApi.http_post(Urls.getDomainUrl(), "get_category_service", params, request, new CouponParser());
    }

    /**
     * vCoupons goes out as useruseRecyle and couponUsedIds as couponUsedSns, with null turned into
     * "". A negative payonline or dueCount is sent as an empty value instead of a number:
     * payonline -1 gives "", 99.5f gives "99.5", dueCount 3 gives "3". Receipt fields follow the
     * same null-to-empty rule, while productIds, shoppingCartIds and mode are passed unguarded.
     */
    @Override
    public void useCoupon(IRequestListener request, String couponSn, String couponUsedIds,int useruseCredit, int shippingAddress, String payment,
                          String bankCode, float payonline,int dueCount, int shipping, int needReceipt, String receiptType,
                          String receiptTitleType, String receiptTitle, String receiptContent,String productIds,
                          String shoppingCartIds,String tokenid,String mode,float vCoupons) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("timestamp",String.valueOf(time))
                .with("useruseRecyle",String.valueOf(vCoupons))
                .with("couponSn",couponSn)
                .with("couponUsedSns",TextUtils.isEmpty(couponUsedIds)?"":couponUsedIds)
                .with("useruseCredit",String.valueOf(useruseCredit))
                .with("shippingAddress",String.valueOf(shippingAddress))
                .with("payment",payment)
                .with("bankCode",bankCode)
                .with("payonline" , payonline < 0 ? "" : String.valueOf(payonline))
                .with("dueCount",dueCount < 0?"":String.valueOf(dueCount))
                .with("shipping",String.valueOf(shipping))
                .with("needReceipt",String.valueOf(needReceipt))
                .with("receiptType", TextUtils.isEmpty(receiptType) ? "" : receiptType)
                .with("receiptTitleType",TextUtils.isEmpty(receiptTitleType)?"":receiptTitleType)
                .with("receiptTitle", TextUtils.isEmpty(receiptTitle) ? "" : receiptTitle)
                .with("receiptContent", TextUtils.isEmpty(receiptContent) ? "" : receiptContent)
                .with("productIds",productIds)
                .with("mode",mode)
                .with("shoppingCartIds",shoppingCartIds);
        // Every field above is already in params, so the signature covers the whole form, and only
        // the route entry "a" is left outside it. UseCouponParser decodes the reply.
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.order.v2.flow.useCoupon");
        mApi.http_post(Urls.getDomainUrl(), "use_coupon", params, request, new UseCouponParser());
    }

    /**
     * All amounts are floats rendered by String.valueOf, so 10f becomes "10.0" and 0.1f becomes
     * "0.1"; the server sees those exact texts, and the signature is computed over them.
     * vouchersAmount goes out as recyleAmount. productIds and shoppingCartIds are signed along
     * with the amounts.
     */
    @Override
    public void useCredit(IRequestListener request, int creditNum, float productAmount, float shippingAmount, float codAmount,
                          float couponAmount, float minusAmount, float vouchersAmount,String tokenId,String productIds,String shoppingCartIds) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenId).with("timestamp",String.valueOf(time))
                .with("recyleAmount",String.valueOf(vouchersAmount))
                .with("creditNum",String.valueOf(creditNum))
                .with("codAmount",String.valueOf(codAmount))
                .with("couponAmount",String.valueOf(couponAmount))
                .with("minusAmount",String.valueOf(minusAmount))
                .with("productAmount",String.valueOf(productAmount))
                .with("shippingAmount",String.valueOf(shippingAmount))
                .with("productIds",productIds)
                .with("shoppingCartIds",shoppingCartIds);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v2.flow.useCredit");
        mApi.http_post(Urls.getDomainUrl(), "use_credit", params, request, new UseCreditParser());
    }

    /**
     * Same amount fields as useCredit, minus productIds and shoppingCartIds, posted to useRecyle.
     * The reply uses the same UseCreditParser.
     */
    @Override
    public void useVouchers(IRequestListener request, int creditNum, float productAmount,
                            float shippingAmount, float codAmount, float couponAmount, float minusAmount, float vouchersAmount, String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenId).with("timestamp",String.valueOf(time))
                .with("recyleAmount",String.valueOf(vouchersAmount))
                .with("creditNum",String.valueOf(creditNum))
                .with("codAmount",String.valueOf(codAmount))
                .with("couponAmount",String.valueOf(couponAmount))
                .with("minusAmount",String.valueOf(minusAmount))
                .with("productAmount",String.valueOf(productAmount))
                .with("shippingAmount",String.valueOf(shippingAmount));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v2.flow.useRecyle");
        mApi.http_post(Urls.getDomainUrl(), "use_vouchers", params, request, new UseCreditParser());
    }

    /**
     * The only call in this class that adds version_code, taken from Urls.VERSION_CODE; it is
     * signed like the other fields. Paging uses the usual page_number/page_offset mapping.
     */
    @Override
    public void getAllOrder(IRequestListener request, int pageSize, int pageOffset,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("version_code",String.valueOf(Urls.VERSION_CODE))
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getAllOrder");
        mApi.http_post(Urls.getDomainUrl(), "get_all_order", params, request, new OrderListParser());
    }

    /**
     * Fetches one order by id through order.getOrder. OrderParser decodes the reply.
     */
    @Override
    public void getOrderInfo(IRequestListener request, String id,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("id",id).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getOrder");
        mApi.http_post(Urls.getDomainUrl(), "get_order_info", params, request, new OrderParser());
    }

    /**
     * price goes out as orderAmount next to id and earnestOrderSn, and all of them are signed. The
     * route is user.payEarnest and EarnestOrderParser reads the reply.
     */
    @Override
    public void getEarnestInfo(IRequestListener request, String id, String earnestOrderSn, String price, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("id",id).with("earnestOrderSn",earnestOrderSn).with("orderAmount",price).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.payEarnest");
        mApi.http_post(Urls.getDomainUrl(), "get_earnest_order", params, request, new EarnestOrderParser());
    }

    /**
     * Posts the order id to checkSf. OrderTrackingParser decodes the reply under the tag
     * "follow_order".
     */
    @Override
    public void folowOrder(IRequestListener request, String id,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("id",id).with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.checkSf");
        mApi.http_post(Urls.getDomainUrl(), "follow_order", params, request, new OrderTrackingParser());
    }

    /**
     * Cancels by order id. The id, token and timestamp are signed and CommonParser reads the
     * outcome.
     */
    @Override
    public void cancelOrder(IRequestListener request, String id,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid)
                .with("id",id)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.cancelOrder");
        mApi.http_post(Urls.getDomainUrl(), "cancel_order", params, request, new CommonParser());
    }

    /**
     * Posts the order id to memberAccepted. TestParser, not CommonParser, decodes the reply.
     */
    @Override
    public void acceptOrder(IRequestListener request, String id,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid)
                .with("id",id)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.memberAccepted");
        mApi.http_post(Urls.getDomainUrl(), "accept_order", params, request, new TestParser());
    }

    /**
     * status is sent as given, next to the usual paging fields. OrderListParser decodes the reply,
     * as it does for getAllOrder.
     */
    @Override
    public void getOrderStatusByState(IRequestListener request, String status, int pageSize, int pageOffset, String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid)
                .with("status",status)
                .with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getOrderStatus");
        mApi.http_post(Urls.getDomainUrl(), "get_order_status", params, request, new OrderListParser());
    }

    /**
     * mIncludeRecycleAmount goes out as useruseRecyle and shipptime as shippingTime. Negative
     * payonline or dueCount again become "", and most optional strings are turned from null into
     * "". The device fields come from Build.BRAND, Build.MODEL, CommonUtils.getIMEI() and the app
     * version read through AppContext. All of them are signed.
     */
    @Override
    public void commitOrder(IRequestListener request,String identifyNumber, String couponSn, int useruseCredit, int shippingAddress, String payment, String bankCode,
                            float payonline,int dueCount, int shipping, int needReceipt, String receiptType, String receiptTitleType, String receiptTitle,
                            String receiptContent, String productIds,String shoppingCartIds,String tokenid,String shipptime,String increaseProductId,float mIncludeRecycleAmount) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid).with("timestamp",String.valueOf(time))
                .with("useruseRecyle",String.valueOf(mIncludeRecycleAmount))
                .with("couponSn",TextUtils.isEmpty(couponSn)?"":couponSn)
                .with("useruseCredit",String.valueOf(useruseCredit))
                .with("shippingAddress",String.valueOf(shippingAddress))
                .with("shippingTime",shipptime)
                .with("payment",payment)
                .with("bankCode",bankCode)
                .with("payonline" , payonline < 0 ? "" : String.valueOf(payonline))
                .with("dueCount",dueCount < 0?"":String.valueOf(dueCount))
                .with("needReceipt",String.valueOf(needReceipt))
                .with("receiptType", TextUtils.isEmpty(receiptType) ? "" : receiptType)
                .with("receiptTitleType",TextUtils.isEmpty(receiptTitleType)?"":receiptTitleType)
                .with("receiptTitle",TextUtils.isEmpty(receiptTitle)?"":receiptTitle)
                .with("receiptContent",TextUtils.isEmpty(receiptContent)?"":receiptContent)
                .with("shipping",String.valueOf(shipping))
                .with("productIds",TextUtils.isEmpty(productIds)?"":productIds)
                .with("phoneBrand", Build.BRAND)
                .with("phoneModel", Build.MODEL)
                .with("shoppingCartIds",TextUtils.isEmpty(shoppingCartIds)?"":shoppingCartIds)
                .with("increaseProductIds",TextUtils.isEmpty(increaseProductId)?"":increaseProductId)
                .with("imei",CommonUtils.getIMEI())
                .with("appVersion", CommonUtils.getAppVersionName(AppContext.getAppContext()));
        // identifyNumber is added only when non-empty and before sign, so when present it is
        // covered by the digest. When absent, the key is missing altogether rather than sent
        // empty, which changes the signed text.
        if(!TextUtils.isEmpty(identifyNumber))
        {
            params.with("identifyNumber",identifyNumber);
        }
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v2.flow.commitOrder");
        // The extra argument 10000 is passed only here and in submitOrder (as 10 * 1000); every
        // other call omits it. The tag "commit_order" is shared with submitOrder.
        mApi.http_post(Urls.getDomainUrl(), "commit_order", params, request, new SubmitOrderParser(),10000);
    }

    /**
     * offset goes out as page_offset and number as page_number. The reply is decoded into a
     * SystemMessage model. getMessage posts to the same route with message_type added and decodes
     * into MessageList.
     */
    @Override
    public void listSystemMessage(IRequestListener request, String token, int offset,int number) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",token).with("page_number",String.valueOf(number))
                .with("page_offset",String.valueOf(offset))
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.service.service.getMessageList");
        mApi.http_post_gson(Urls.getDomainUrl(), "list_system_msg", params, request, new SystemMessage());
    }

    /**
     * Asks createPayment for the order id without a type field. The four-argument overload adds
     * type, and both use the tag "wxpre_pay" and WxPrepayParser.
     */
    @Override
    public void getWxPrepayId(IRequestListener request, String orderId,String token) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("id",orderId)
                .with("timestamp",String.valueOf(time))
                .with("token_id",token);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.createPayment");
        mApi.http_post(Urls.getDomainUrl(), "wxpre_pay", params, request, new WxPrepayParser());
    }

    /**
     * Posts the order id with the token to checkPay. CodeParser reads the result.
     */
    @Override
    public void checkPay(IRequestListener request, String orderId, String token) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("id",orderId)
                .with("timestamp",String.valueOf(time))
                .with("token_id",token);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.checkPay");
        mApi.http_post(Urls.getDomainUrl(), "check_pay", params, request, new CodeParser());
    }

    /**
     * Signs only the timestamp and the token being checked. CheckTokenParser decodes the reply.
     */
    @Override
    public void checkToken(IRequestListener request, String token) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time)).with("token_id",token);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.checkToken");
        mApi.http_post(Urls.getDomainUrl(), "check_token", params, request, new CheckTokenParser());
    }

    /**
     * Sends no token. The record consists of the device fields passed in, all of them signed, and
     * CodeParser reads the result.
     */
    @Override
    public void recordInstalled(IRequestListener request, String phoneModel, String imei, String location,
                                String phoneVersion, String androidVersion, String appVersion, String phoneBrand) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time))
                .with("imei",imei).with("location",location).with("phoneModel",phoneModel)
                .with("phoneVersion",phoneVersion).with("androidVersion",androidVersion)
                .with("appVersion",appVersion).with("phoneBrand",phoneBrand);
        params.with("sign", CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.install");
        mApi.http_post(Urls.getDomainUrl(), "record_installed", params, request, new CodeParser());
    }

    /**
     * productId travels as id. The route getPhoneSpec replies through PhoneSpecParser.
     */
    @Override
    public void getPhoneSpec(IRequestListener request,String productId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time)).with("id",productId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getPhoneSpec");
        mApi.http_post(Urls.getDomainUrl(), "getPhoneSpec", params, request, new PhoneSpecParser());
    }

    @Override
    public void getAccessSpec(IRequestListener request,String productId,String sId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp",String.valueOf(time));
        // id and sid are each added only when non-empty, so with both empty the signed text holds
        // just the timestamp. A key that is absent here differs from one sent empty.
        if(!TextUtils.isEmpty(productId))
        {
            params.with("id",productId);
        }
        if(!TextUtils.isEmpty(sId))
        {
            params.with("sid",sId);
        }
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getAccessSpec");
        mApi.http_post(Urls.getDomainUrl(), "getAccessSpec", params, request, new AccessSpecParser());
    }

    @Override
    public void syncContext(IRequestListener request, String url) {
        new Thread(new Runnable(){
            public void run() {
            }
        }).start();
    }

    /**
     * Unsigned. Only the route entry is sent, and RegionListParser decodes the reply.
     */
    @Override
    public void getServiceProvinces(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.service.getServiceCenterProvinces");
        mApi.http_post(Urls.getDomainUrl(), "getProvinces", params,
                request, new RegionListParser());

    }

    @Override
    public void getNewProvinces(IRequestListener request, String area) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        // The token comes from Account.INSTANCE rather than from an argument.
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        // id is added after sign, so like "a" it is not part of the signed text. getAllRegion
        // calls the same route with id added before signing.
        params.with("id", area);
        params.with("a", "rest.service.servicecenter.getRegion");
        mApi.http_post(Urls.getDomainUrl(), "getNewProvinces", params, request, new RegionListNewParser());
    }

    /**
     * Unsigned, with the province id sent as id. ServiceCenterListParser decodes the reply, as it
     * does for getServiceCenterByCityId.
     */
    @Override
    public void getServiceCenterByProvinceId(IRequestListener request, String provinceId) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.service.getServiceCenterList");
        params.with("id", provinceId);
        mApi.http_post(Urls.getDomainUrl(), "getServiceCenterByProvince", params,
                request, new ServiceCenterListParser());

    }

    /**
     * Unsigned. This is the servicecenter variant of the province lookup and uses
     * ServiceCenterNewParser.
     */
    @Override
    public void getNewCenterByProvinceId(IRequestListener request, String provinceId) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.servicecenter.getServiceCenters");
        params.with("id", provinceId);
        mApi.http_post(Urls.getDomainUrl(), "getNewCenterByProvince", params, request, new ServiceCenterNewParser());
    }

    /**
     * Unsigned. Only the route entry is sent, and PhoneModelParser reads the reply.
     */
    @Override
    public void getPhoneModel(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.service.getPhoneModels");
        mApi.http_post(Urls.getDomainUrl(), "getPhoneModel", params,
                request, new PhoneModelParser());

    }

    /**
     * Unsigned servicecenter variant of getPhoneModel, decoded by PhoneNewModelParser.
     */
    @Override
    public void getNewPhoneModel(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.servicecenter.getPhoneModels");
        mApi.http_post(Urls.getDomainUrl(), "getNewPhoneModel", params,
                request, new PhoneNewModelParser());

    }

    /**
     * Signs the caller-given token and timestamp for service.getRepairOrder. RepairOrderParser
     * decodes the reply.
     */
    @Override
    public void getRepairOrder(IRequestListener request, String tokenId) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("token_id", tokenId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.getRepairOrder");
        mApi.http_post(Urls.getDomainUrl(), "getRepairOrder", params, request, new RepairOrderParser());
    }

    /**
     * Same fields as getRepairOrder, posted to servicecenter.getUserRepairOrder.
     * RepairNewOrderParser decodes the reply.
     */
    @Override
    public void getRepairNewOrder(IRequestListener request, String tokenId) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("token_id", tokenId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.servicecenter.getUserRepairOrder");
        mApi.http_post(Urls.getDomainUrl(), "getNewRepairOrder", params, request, new RepairNewOrderParser());
    }

    /**
     * Takes the token from Account.INSTANCE, not from an argument. Names are mapped on the way:
     * centerCode becomes orgCode, model becomes phoneModelID, name becomes clientname, phone
     * becomes clientphone, startTime becomes begintime and endTime becomes endtime. Every field is
     * signed, and SpecialParser reads the reply, as it does for cancelRepairOrder.
     */
    @Override
    public void addRepairOrder(IRequestListener request, String centerCode, String model,
                               String imei, String name, String phone,String appointmentdatestr,
                               String startTime,String endTime,String malfunctioninfo) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("orgCode", centerCode);
        params.with("phoneModelID", model);
        params.with("imei", imei);
        params.with("clientname", name);
        params.with("clientphone", phone);
        params.with("appointmentdatestr", appointmentdatestr);
        params.with("begintime", startTime);
        params.with("endtime", endTime);
        params.with("malfunctioninfo", malfunctioninfo);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.servicecenter.addRepairOrder");
        mApi.http_post(Urls.getDomainUrl(), "addRepairOrder", params, request, new SpecialParser());
    }

    /**
     * Unsigned. cityId is sent under the key region, and the reply shares ServiceCenterListParser
     * with the province lookup.
     */
    @Override
    public void getServiceCenterByCityId(IRequestListener request, String cityId){
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.service.getServiceCenter");
        params.with("region", cityId);
        mApi.http_post(Urls.getDomainUrl(), "getServiceCenterByCity", params,
                request, new ServiceCenterListParser());

    }

    /**
     * Unsigned and without a timestamp. Each of imei, mobile and expressSn is sent only when
     * non-empty, and expressSn goes out as express_sn. With all three empty, only the route entry
     * reaches the server.
     */
    @Override
    public void queryReturnFactory(IRequestListener request,
                                   String imei, String mobile, String expressSn){
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.service.getReturnFactory");
        if(!TextUtils.isEmpty(imei))
        {
            params.with("imei", imei);
        }
        if(!TextUtils.isEmpty(mobile))
        {
            params.with("mobile", mobile);
        }
        if(!TextUtils.isEmpty(expressSn))
        {
            params.with("express_sn", expressSn);
        }
        mApi.http_post(Urls.getDomainUrl(), "getReturnFactory", params, request,
                new ReturnFactoryOrderParser());
    }

    /**
     * Uses its own scheme. The timestamp key is "time", the appended key string is the sync one,
     * the URL comes from Urls.getLoginUrl, and no "a" entry is added. GetSycContextParser decodes
     * the reply.
     */
    @Override
    public void getSyncContextByTokenId(IRequestListener request, String tokenid) {
        ApiParams params = new ApiParams();
        params.with("time", String.valueOf(System.currentTimeMillis()/1000))
        .with("token_id", tokenid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SYNC_SIGN_KEY"));
        mApi.http_post(Urls.getLoginUrl("get_sync_context_by_tokenId"),
                "get_sync_context_by_tokenid", params, request,
                new GetSycContextParser());
    }

    /**
     * Same scheme as getSyncContextByTokenId, but with uid as decimal text and the URL built by
     * Urls.getLoginUrl2. The reply uses the same parser.
     */
    @Override
    public void getSyncContextByUId(IRequestListener request, int uid) {
        ApiParams params = new ApiParams();
        params.with("time", String.valueOf(System.currentTimeMillis()/1000))
        .with("uid", String.valueOf(uid));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SYNC_SIGN_KEY"));
        mApi.http_post(Urls.getLoginUrl2("get_sync_context_by_uid"),
                "get_sync_context_by_uid", params, request,
                new GetSycContextParser());
    }

    /**
     * Unsigned and without a timestamp. imei, meid and sn are passed as given, with no empty-value
     * checks, and FactResultParser reads the reply.
     */
    @Override
    public void queryProductFact(IRequestListener request, String imei,
                                 String meid, String sn) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.service.service.getAuthenticity");
        params.with("imei", imei);
        params.with("meid", meid);
        params.with("sn", sn);
        mApi.http_post(Urls.getDomainUrl(), "fact_query", params, request,
                new FactResultParser());
    }

    /**
     * orderId goes out as order_id, signed with the token and timestamp. SpecialParser reads the
     * reply.
     */
    @Override
    public void cancelRepairOrder(IRequestListener request, String tokenId,
            String orderId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("token_id", tokenId).with("order_id", orderId)
                .with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.servicecenter.cancelRepairOrder");
        mApi.http_post(Urls.getDomainUrl(), "cancelRepairOrder", params, request,
                new SpecialParser());
    }

    /**
     * Sends no token. order_id, score and feedback are signed with the timestamp, and CodeParser
     * reads the result.
     */
    @Override
    public void evaluateReturnFactory(IRequestListener request,
            String orderId, String score, String feedback) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("order_id", orderId).with("timestamp", String.valueOf(time))
                .with("score", score).with("feedback", feedback);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.evaluateReturnFactory");
        mApi.http_post(Urls.getDomainUrl(), "evaluateReturnFactory", params,
                request, new CodeParser());
    }

    /**
     * Unsigned and without a token. SplashImagesParser decodes the reply.
     */
    @Override
    public void getSplashImages(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("a", "rest.content.splash.getSplashImages");
        mApi.http_post(Urls.getDomainUrl(), "get_splash_images", params,
                request, new SplashImagesParser());
    }

    /**
     * Signs token_id, sso_info and timestamp. UserInfoParser decodes the reply, as it does for
     * every login-style call in this class.
     */
    @Override
    public void ssoLogin(IRequestListener request, String tokenId, String ssoInfo) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("token_id", tokenId).with("sso_info", ssoInfo)
                .with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.ssoLogin");
        mApi.http_post(Urls.getDomainUrl(), "sso_login", params, request,
                new UserInfoParser());
    }

    /**
     * Same fields as ssoLogin, sent to getSsoUserInfo under the tag "sso_info".
     */
    @Override
    public void getSsoUserInfo(IRequestListener request, String tokenId,
            String ssoInfo) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("token_id", tokenId).with("sso_info", ssoInfo)
                .with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getSsoUserInfo");
        mApi.http_post(Urls.getDomainUrl(), "sso_info", params, request,
                new UserInfoParser());
    }

    /**
     * Posts unique_code to the same authLogin_v2 route and with the same "auth_login" tag as the
     * password and SMS login. The three are told apart by their fields, not by the tag.
     */
    @Override
    public void authLogin(IRequestListener request, String uniqueCode) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("unique_code", uniqueCode).with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.authLogin_v2");
        mApi.http_post(Urls.getDomainUrl(), "auth_login", params, request,
                new UserInfoParser());
    }

    @Override
    public void authLogin_v2(IRequestListener request, String accountName, String password) {
        // Delegates with randNum "", so the randnum key is still present in the signed text for a
        // password login.
        authLogin_v2(request, accountName, password, "");
    }

    /** The SMS login sends the code the account service sent (randNum) and an empty password. */
    public void authLogin_v2(IRequestListener request, String accountName, String password, String randNum) {
        // username, password, randnum and timestamp are all signed. UserInfoParser decodes the
        // account data in the reply.
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("username", accountName).with("password", password).with("randnum", randNum).
                with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.authLogin_v2");
        mApi.http_post(Urls.getDomainUrl(), "auth_login", params, request,
                new UserInfoParser());
    }

    @Override
    public void getAuthUserInfo(IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        // Reads the token from Account.INSTANCE, so it reflects whatever session is stored at call
        // time.
        params.with("token_id", Account.INSTANCE.getTokenId()).with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getAuthUserInfo");
        mApi.http_post(Urls.getDomainUrl(), "auth_info", params, request,
                new UserInfoParser());
    }

    /**
     * Signs the caller's token and decodes into a MemberInfo model through http_post_gson.
     */
    @Override
    public void getMemberInfo(IRequestListener request, String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis() / 1000;
        params.with("token_id", tokenId).with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getMemberInfo");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_member_info", params, request,
                new MemberInfo());
    }

    /**
     * Posts the order id to user.refund. EmptyPraser handles the reply.
     */
    @Override
    public void applyRefunds(IRequestListener request, String id,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenid)
                .with("id",id)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.refund");
        mApi.http_post(Urls.getDomainUrl(), "apply_refunds", params, request, new EmptyPraser());
    }

    /**
     * Adds type, as decimal text, to the createPayment request of the three-argument overload. It
     * keeps the same tag and WxPrepayParser.
     */
    @Override
    public void getWxPrepayId(IRequestListener request, String orderId, String token, int type) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("id",orderId)
                .with("timestamp",String.valueOf(time))
                .with("token_id",token)
                .with("type",String.valueOf(type));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.createPayment");
        mApi.http_post(Urls.getDomainUrl(), "wxpre_pay", params, request, new WxPrepayParser());
    }

    /**
     * Sends mac and timestamp without any token. EmptyPraser handles the reply.
     */
    @Override
    public void uvReport(IRequestListener request,String mac) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("mac", mac)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.uv");
        mApi.http_post(Urls.getDomainUrl(), "uvreport", params, request, new EmptyPraser());
    }

    @Override
    public void getPaySuccessUrl(IRequestListener request, String orderID) {
    }

    /**
     * orderType goes out as the type field, next to the order id and token. The route is alipayHb,
     * decoded by OrderHuabeParser.
     */
    @Override
    public void getOrderHuaBei(IRequestListener request, String tokenId, String orderId, int orderType) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenId)
                .with("timestamp",String.valueOf(time))
                .with("type",String.valueOf(orderType))
                .with("id",orderId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.alipayHb");
        mApi.http_post(Urls.getDomainUrl(), "get_order_huabei", params, request, new OrderHuabeParser());
    }

    /**
     * Same fields as getOrderHuaBei, posted to getOrderPaymentMethods. OrderPaymentsParser decodes
     * the reply.
     */
    @Override
    public void getOrderPayments(IRequestListener request, String tokenId, String orderId, int orderType) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenId)
                .with("timestamp",String.valueOf(time))
                .with("id",orderId)
                .with("type",String.valueOf(orderType));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getOrderPaymentMethods");
        mApi.http_post(Urls.getDomainUrl(), "get_order_payments", params, request, new OrderPaymentsParser());
    }

    @Override
    public void createAliPayment(IRequestListener request, String tokenId, String orderId, String extra,
                                 String paymentCode, final int orderType) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenId)
                .with("timestamp",String.valueOf(time))
                .with("id",orderId)
                .with("type",String.valueOf(orderType))
                .with("paymentCode",paymentCode);
        // extra is added only when non-empty and before sign, so it is covered when present. The
        // tag "get_order_payments" is shared with getOrderPayments and the reply is decoded into
        // AliPaymetns.
        if (!TextUtils.isEmpty(extra)) {
            params.with("extra", extra);
        }
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.createPaymentForAlipay");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_order_payments", params, request, new AliPaymetns());
    }

    /**
     * Signs only token and timestamp. The reply becomes a CartCount model.
     */
    @Override
    public void getCartCount(IRequestListener request, String tokenId) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id",tokenId)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.getCartNum");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_cart_count", params, request, new CartCount());
    }

    /**
     * No token, only a signed timestamp. The reply is decoded into a FileRequest model.
     */
    @Override
    public void getAllRegions(IRequestListener request) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("timestamp", String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.getAllRegions");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_all_regions", params, request, new FileRequest());

    }

    /**
     * productId is an int sent as decimal text under productid. The token comes from
     * Account.INSTANCE.
     */
    @Override
    public void getArrivalNotices(IRequestListener request, int productId) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("productid",String.valueOf(productId));
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getArrivalNotices");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_arrival_notices", params, request, new ArrivalNotices());
    }

    /**
     * packagegroupid, masterid and slaveids are passed as given and all signed. The reply is
     * decoded into a generic Result.
     */
    @Override
    public void checkPackageArrivalNotice(IRequestListener request, String packagegroupid, String masterid, String slaveids) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("packagegroupid",packagegroupid);
        params.with("masterid",masterid);
        params.with("slaveids",slaveids);
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.checkPackageArrivalNotice");
        mApi.http_post_gson(Urls.getDomainUrl(), "check_package_arrivalNotice", params, request, new Result());
    }

    /**
     * sid, type and action are signed with the Account token. The reply is a TriggerArrivalNotice,
     * the same model triggerProductFavorite uses.
     */
    @Override
    public void triggerArrivalNotice(IRequestListener request, String sid, String type, String action) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("sid",sid);
        params.with("type",type);
        params.with("action",action);
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.triggerArrivalNotice");
        mApi.http_post_gson(Urls.getDomainUrl(), "trigger_arrival_notice", params, request, new TriggerArrivalNotice());
    }
    @Override
    public void getActiveCoupons(IRequestListener request,String coupons) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        // TextUtils.isEmpty also catches null, so a missing session still sends token_id with an
        // empty value. The key is therefore always part of the signed text.
        if(TextUtils.isEmpty(Account.INSTANCE.getTokenId())) {
            params.with("token_id", "");
        } else {
            params.with("token_id", Account.INSTANCE.getTokenId());
        }
        params.with("coupons", coupons);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getActiveCoupons");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_active_coupons", params, request, new CouponList());
    }

    @Override
    public void receiveActiveCoupon(IRequestListener request, String couponid,String code) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        // Same token rule as getActiveCoupons. code and couponId are signed with it, and the tag
        // "get_active_coupons" is shared with that call.
        if(TextUtils.isEmpty(Account.INSTANCE.getTokenId())) {
            params.with("token_id", "");
        } else {
            params.with("token_id", Account.INSTANCE.getTokenId());
        }
        params.with("code", code);
        params.with("couponId", couponid);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.receiveActiveCoupon");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_active_coupons", params, request, new CouponInfo());
    }

    /**
     * Shaped like getArrivalNotices and decoded into the same ArrivalNotices model, but sent to
     * getProductFavorites under its own tag.
     */
    @Override
    public void getProductFavorites(IRequestListener request, int productId) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("productid",String.valueOf(productId));
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getProductFavorites");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_product_favorite", params, request, new ArrivalNotices());
    }

    /**
     * Same three package fields as checkPackageArrivalNotice, sent to the favorites route. The
     * reply is decoded into Result.
     */
    @Override
    public void checkPackageProductFavorite(IRequestListener request, String packagegroupid, String masterid, String slaveids) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("packagegroupid",packagegroupid);
        params.with("masterid",masterid);
        params.with("slaveids",slaveids);
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.checkPackageProductFavorite");
        mApi.http_post_gson(Urls.getDomainUrl(), "check_package_product_favorite", params, request, new Result());
    }

    /**
     * productspecid is sent as decimal text and shortlink as given. Both are added before sign and
     * so are signed, and the reply becomes a ShareMessageParam.
     */
    @Override
    public void getSpecialShareUrl(IRequestListener request, int productspecid, String shortlink) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("productspecid", String.valueOf(productspecid));
        params.with("shortlink", shortlink);
        params.with("timestamp",String.valueOf(time))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.product.product.getShareUrl");
        mApi.http_post_gson(Urls.getDomainUrl(), "getSpecialShareUrl", params, request, new ShareMessageParam());
    }

    /**
     * Five share details plus timestamp and the Account token are signed. The route is
     * shareSuccess and the reply becomes JumpShareGift.
     */
    @Override
    public void isShareReward(IRequestListener request, int productspecid, String shortlink, String source, String shareurl, String shareimg) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("productspecid", String.valueOf(productspecid));
        params.with("shortlink", shortlink);
        params.with("source", source);
        params.with("shareurl", shareurl);
        params.with("shareimg", shareimg);
        params.with("timestamp",String.valueOf(time))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.product.product.shareSuccess");
        mApi.http_post_gson(Urls.getDomainUrl(), "isShareReward", params, request, new JumpShareGift());
    }

    /**
     * Same fields as triggerArrivalNotice, sent to triggerProductFavorite. The reply uses the same
     * TriggerArrivalNotice model.
     */
    @Override
    public void triggerProductFavorite(IRequestListener request, String sid, String type, String action) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("sid",sid);
        params.with("type",type);
        params.with("action",action);
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.triggerProductFavorite");
        mApi.http_post_gson(Urls.getDomainUrl(), "trigger_product_favorite", params, request, new TriggerArrivalNotice());
    }

    /**
     * Signs only the timestamp and the Account token. The reply becomes a PrizeShareList, as in
     * getPrizeMesssasge.
     */
    @Override
    public void getMemberSharePrize(IRequestListener listener){
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getMemberSharePrize");
        mApi.http_post_gson(Urls.getDomainUrl(), "getMemberSharePrize", params, listener, new PrizeShareList());
    }

    @Override
    public void getMemberShareLog(IRequestListener listener, int type, int pageOffset, int pageSize){
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("page_number", String.valueOf(pageSize))
                .with("type", String.valueOf(type))
                .with("page_offset", String.valueOf(pageOffset))
                .with("token_id", Account.INSTANCE.getTokenId())
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getMemberShareLog");
        // type picks the tag: 1 sends under "RewardShareSend", 2 under "RewardShareReceiver". Any
        // other value builds and signs params but sends nothing, so the listener gets no call.
        // Note that the parameter order is pageOffset then pageSize.
        if (type ==1) {
            mApi.http_post_gson(Urls.getDomainUrl(), "RewardShareSend", params, listener, new RewardShareList());
        }
        if (type == 2) {
            mApi.http_post_gson(Urls.getDomainUrl(), "RewardShareReceiver", params, listener, new RewardShareList());
        }
    }

    /**
     * guesskey is signed with the Account token. doLuckDrawParser decodes the reply, the same
     * parser orderLuckDraw uses.
     */
    @Override
    public void doLuckDraw(IRequestListener listener, String guesskey){
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("guesskey",guesskey)
                .with("timestamp",String.valueOf(time))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.shareLuckDraw");
        mApi.http_post(Urls.getDomainUrl(), "doLuckDraw", params, listener, new doLuckDrawParser());

    }

    /**
     * Signs only timestamp and the Account token. The reply becomes GetShareChance.
     */
    @Override
    public void getShareChance(IRequestListener request){
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getShareChance");
        mApi.http_post_gson(Urls.getDomainUrl(), "getShareChance", params, request, new GetShareChance());
    }

    /**
     * Posts orderId to the v2 flow route getPaySuccessUrl and decodes the reply into
     * OrderLuckDrwa.
     */
    @Override
    public void getOrderLuckdraw(IRequestListener request, String orderID){
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("orderId", orderID)
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.order.v2.flow.getPaySuccessUrl");
        mApi.http_post_gson(Urls.getDomainUrl(), "OrderLuckDraw", params, request, new OrderLuckDrwa());

    }

    /**
     * Same fields as doLuckDraw, but sent to orderLuckDraw under the tag "orderSuccessLuckDraw".
     */
    @Override
    public void orderLuckDraw(IRequestListener listener, String guesskey){
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("guesskey",guesskey)
                .with("timestamp",String.valueOf(time))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.orderLuckDraw");
        mApi.http_post(Urls.getDomainUrl(), "orderSuccessLuckDraw", params, listener, new doLuckDrawParser());

    }

    @Override
    public void createPaymentParams(IRequestListener request, String id,
                             String paymentCode, String type, String protocolType, String extra) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("id", id);
        params.with("paymentCode", paymentCode);
        // id and paymentCode are always sent. type, protocolType and extra are each added only
        // when non-empty, before sign, so the signed text varies with which ones are given.
        if (!TextUtils.isEmpty(type)) {
            params.with("type", type);
        }
        if (!TextUtils.isEmpty(protocolType)) {
            params.with("protocolType", protocolType);
        }
        if (!TextUtils.isEmpty(extra)) {
            params.with("extra", extra);
        }
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.order.order.createPaymentParams");
        mApi.http_post_gson(Urls.getDomainUrl(), "create_payment_code", params, request, new CreatePaymentParams());
    }

    /**
     * netFlowid travels as id, netFlowSn as netflowsn and bindPhone as mobile, all signed with the
     * Account token. CodeParser reads the reply.
     */
    @Override
    public void useNetflowCard(IRequestListener listener, String netFlowid, String netFlowSn, String bindPhone) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("id", netFlowid);
        params.with("netflowsn", netFlowSn);
        params.with("mobile",bindPhone);
        params.with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.useNetflowCard");
        mApi.http_post(Urls.getDomainUrl(), "use_netflow", params, listener, new CodeParser());
    }

    @Override
    public void onlinceService(IRequestListener listener){
        ApiParams params = new ApiParams();
        // sign is computed before any entry exists, so its only inputs are sortParms of the empty
        // map and the key string. No timestamp or token is sent.
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.service.service.getLiveChatUrl");
        mApi.http_post_gson(Urls.getDomainUrl(), "onlineService", params, listener, new OnlineService());

    }

    /**
     * orderId and the Account token are signed. The reply becomes a PrizeShareList, the same model
     * as getMemberSharePrize.
     */
    @Override
    public void getPrizeMesssasge(IRequestListener listener, String orderID){
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("orderId", orderID)
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.promotion.luckdraw.getOrderDrawResult");
        mApi.http_post_gson(Urls.getDomainUrl(), "getPrizeMessage", params, listener, new PrizeShareList());
    }

    /**
     * Signs only the timestamp and the Account token. The reply becomes LimiteSpike.
     */
    @Override
    public void getLimitSaleInfo(IRequestListener listener) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getLimitSaleInfo");
        mApi.http_post_gson(Urls.getDomainUrl(), "limitSaleSetInfo", params, listener, new LimiteSpike());
    }

    /**
     * The usual paging with the Account token. VochersListParser decodes the reply under the tag
     * "get_vochers", which getVocherDesc also uses.
     */
    @Override
    public void getVochersList(IRequestListener listener, int pageSize, int pageOffset) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id", Account.INSTANCE.getTokenId())
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getVocherList");
        mApi.http_post(Urls.getDomainUrl(), "get_vochers", params, listener, new VochersListParser());
    }

    /**
     * Signs only the token and timestamp. The reply is read by VocherDescParser despite the shared
     * "get_vochers" tag.
     */
    @Override
    public void getVocherDesc(IRequestListener listener) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id", Account.INSTANCE.getTokenId())
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getVocherDesc");
        mApi.http_post(Urls.getDomainUrl(), "get_vochers", params, listener, new VocherDescParser());
    }

    /**
     * Identical field set to getCoupon, posted to getNetflow and decoded by the same CouponParser.
     */
    @Override
    public void getNetflow(IRequestListener request,String type, int pageSize, int pageOffset,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("type",String.valueOf(type))
                .with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id",tokenid)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getNetflow");
        mApi.http_post(Urls.getDomainUrl(),"get_netflow",params,request,new CouponParser());
    }

    /**
     * Same fields as getNetflow, sent to getNBcode. NBCodeParser decodes the reply.
     */
    @Override
    public void getNBcode(IRequestListener request,String type, int pageSize, int pageOffset,String tokenid) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("type",String.valueOf(type))
                .with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id",tokenid)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getNBcode");
        mApi.http_post(Urls.getDomainUrl(), "get_nbcode", params, request, new NBCodeParser());
    }

    /**
     * type and paymentCode are sent as given next to the order id and token. The reply becomes
     * SnPaymetns.
     */
    @Override
    public void getSnPayment(IRequestListener request, String orderId, String token, String type, String paymentCode) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("id",orderId)
                .with("type",type)
                .with("paymentCode",paymentCode)
                .with("timestamp",String.valueOf(time))
                .with("token_id",token);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.createPaymentForSnpay");
        mApi.http_post_gson(Urls.getDomainUrl(), "suning_pay", params, request, new SnPaymetns());
    }

    /**
     * offset goes out as page_offset and number as page_number, with the Account token.
     */
    @Override
    public void getCollectList(IRequestListener request, int offset, int number) {
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId())
                .with("page_offset",String.valueOf(offset))
                .with("page_number",String.valueOf(number));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getMemberFavorite");
        mApi.http_post_gson(Urls.getDomainUrl(), "collect_list", params, request, new CollectList());
    }

    /**
     * ids is sent as a single id value, so several ids must already be joined by the caller.
     * CodeParser reads the result.
     */
    @Override
    public void cancelCollectList(IRequestListener request, String ids) {
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId())
                .with("id",ids);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.cancelMemberFavorite");
        mApi.http_post(Urls.getDomainUrl(),"collect_cancel",params,request,new CodeParser());
    }

    /**
     * ordersn is signed with the Account token. The reply becomes LogisticsList.
     */
    @Override
    public void logisticsOrder(IRequestListener request, String ordersn) {
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId())
                .with("ordersn",ordersn);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.order.order.getOrderShippingInfo");
        mApi.http_post_gson(Urls.getDomainUrl(),"logistics_message",params,request,new LogisticsList());
    }

    /**
     * prioritysn is signed with the Account token. The reply becomes BindNBCode.
     */
    @Override
    public void bindNBcode(IRequestListener request, String prioritysn) {
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId())
                .with("prioritysn",prioritysn);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.bindNBcode");
        mApi.http_post_gson(Urls.getDomainUrl(),"bind_nb_code",params,request,new BindNBCode());
    }

    /**
     * Signs only the timestamp and the Account token for doNewMemberActive. The reply becomes
     * NewUserCoupon.
     */
    @Override
    public void getNewUesr(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.doNewMemberActive");
        mApi.http_post_gson(Urls.getDomainUrl(),"is_user_coupon",params,request,new NewUserCoupon());
    }

    @Override
    public void getAllRegion(IRequestListener request, String area) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        // Here id is added before sign, so it is signed. The route is the same one getNewProvinces
        // calls, but TestParser decodes the reply.
        params.with("id",area);
        params.with("timestamp", String.valueOf(time))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.servicecenter.getRegion");
        mApi.http_post(Urls.getDomainUrl(), "get_all_region", params, request, new TestParser());
    }

    /**
     * Signs only the timestamp and the Account token. The reply becomes MyServiceLinkList.
     */
    @Override
    public void getMyService(IRequestListener request){
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.service.getMyService");
        mApi.http_post_gson(Urls.getDomainUrl(), "getMyService", params, request, new MyServiceLinkList());

    }

    /**
     * Same shape as getMyService. The reply becomes RecycleOrderLink.
     */
    @Override
    public void getRecycleLink(IRequestListener listener){
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.service.service.getRecycleLink");
        mApi.http_post_gson(Urls.getDomainUrl(), "getRecycleLink", params, listener, new RecycleOrderLink());

    }

    @Override
    public void getDiscoverLink(IRequestListener listener){
        // token_id is always sent empty here, even with a stored session, so the discover list
        // does not depend on the user.
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", "");
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.content.discover.getall");
        mApi.http_post_gson(Urls.getDomainUrl(), "getMyDiscover", params, listener, new MyDiscoverLinkList());
    }

    /**
     * Signs only the timestamp and the Account token. The reply becomes HomeProductsList.
     */
    @Override
    public void getHomeProductsList(IRequestListener request){
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
        .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.content.homeproducts.getall");
        mApi.http_post_gson(Urls.getDomainUrl(), "getHomeProductsList", params, request, new HomeProductsList());
    }

    /**
     * Same shape as getHomeProductsList, for the bannerbtn route. The reply becomes
     * EntranceItemList.
     */
    @Override
    public void getEntranceItem(IRequestListener request){
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.content.bannerbtn.getall");
        mApi.http_post_gson(Urls.getDomainUrl(), "getEntranceItem", params, request, new EntranceItemList());
    }

    /**
     * imei, meid and mac are signed with the Account token for medal.receive. The reply becomes
     * BindMedal.
     */
    @Override
    public void bindMedal(IRequestListener listener, String imei, String meid, String mac){
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("imei",imei)
                .with("meid",meid)
                .with("mac",mac)
                .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.promotion.medal.receive");
        mApi.http_post_gson(Urls.getDomainUrl(), "bindMedal", params, listener, new BindMedal());

    }

    /**
     * Signs only the timestamp and the Account token. The reply becomes MedalInfoList.
     */
    @Override
    public void getMedalInfo(IRequestListener listener){
        ApiParams params = new ApiParams();
        params.with("timestamp",String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id",Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.promotion.medal.getall");
        mApi.http_post_gson(Urls.getDomainUrl(), "getExclusiveMedal", params, listener, new MedalInfoList());

    }

    /**
     * content_type is sent as decimal text, nickname as content, and uid from
     * Account.INSTANCE.getUid() through String.valueOf. All of these are signed, and CommonParser
     * reads the result.
     */
    @Override
    public void changeUserNickname(IRequestListener listener, int content_type, String nickname) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("content_type", String.valueOf(content_type))
                .with("content", nickname)
                .with("token_id", Account.INSTANCE.getTokenId())
                .with("uid", String.valueOf(Account.INSTANCE.getUid()))
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.changeUserInfo");
        mApi.http_post(Urls.getDomainUrl(), "getUserNick", params, listener, new CommonParser());

    }

    /**
     * The usual paging with the Account token for getGiftCoupon. The reply becomes
     * GiftVoucherList.
     */
    @Override
    public void getGiftVoucher(IRequestListener listener, int pageSize, int pageOffset) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("page_number",String.valueOf(pageSize))
                .with("page_offset",String.valueOf(pageOffset))
                .with("token_id", Account.INSTANCE.getTokenId())
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.user.getGiftCoupon");
        mApi.http_post_gson(Urls.getDomainUrl(), "getGiftCoupon", params, listener, new GiftVoucherList());
    }

    /**
     * Signs only the token and timestamp for memberbenefit.getBenefits. The reply becomes
     * MemberCenter.
     */
    @Override
    public void getMemberCenter(IRequestListener listener) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id", Account.INSTANCE.getTokenId())
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.memberbenefit.getBenefits");
        mApi.http_post_gson(Urls.getDomainUrl(), "getMemberCenter", params, listener, new MemberCenter());
    }

    /**
     * Sends no token, since the social access token, open id and account type identify the user.
     * UserInfoParser decodes the reply.
     */
    @Override
    public void signIn(IRequestListener listener, String accessToken, String openId, String accountType) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("social_access_token", accessToken)
                .with("social_open_id", openId)
                .with("social_account_type", accountType)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.usersocial.signIn");
        mApi.http_post(Urls.getDomainUrl(), "getSignIn", params, listener, new UserInfoParser());

    }

    /**
     * The social fields plus phone, password and code are all signed. bindUpdate sends username
     * instead of phone and code.
     */
    @Override
    public void bindCreate(IRequestListener listener, String accessToken, String openId, String accountType, String phone, String password, String code) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("social_access_token", accessToken)
                .with("social_open_id", openId)
                .with("social_account_type", accountType)
                .with("phone", phone)
                .with("password", password)
                .with("code", code)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.usersocial.bindCreate");
        mApi.http_post(Urls.getDomainUrl(), "getBindCreate", params, listener, new UserInfoParser());

    }

    /**
     * The social fields plus username and password are signed for usersocial.bindUpdate.
     * UserInfoParser reads the reply.
     */
    @Override
    public void bindUpdate(IRequestListener listener, String accessToken, String openId, String accountType, String username, String password) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("social_access_token", accessToken)
                .with("social_open_id", openId)
                .with("social_account_type", accountType)
                .with("username", username)
                .with("password", password)
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.user.usersocial.bindUpdate");
        mApi.http_post(Urls.getDomainUrl(), "getBindUpdate", params, listener, new UserInfoParser());
    }

    @Override
    public void getMessage(IRequestListener listener, int messageType,int pageOffset, int pageSize) {
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id", Account.INSTANCE.getTokenId())
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageOffset))
                .with("message_type", String.valueOf(messageType))
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.service.service.getMessageList");
        // Here type is the request tag, not a form field. messageType 1, 2 and 3 pick
        // "getMessageActive", "getMessageLogistices" and "getMessageNotice". Any other value
        // leaves the tag empty, and the request is still sent.
        String type = "";
        switch (messageType) {
            case 1:
                type = "getMessageActive";
                break;
            case 2:
                type = "getMessageLogistices";
                break;
            case 3:
                type = "getMessageNotice";
                break;

        }
        mApi.http_post_gson(Urls.getDomainUrl(), type, params, listener, new MessageList());

    }

    /**
     * message_type goes out as decimal text with the Account token. CommonParser reads the result.
     */
    @Override
    public void updateUnReadCount(IRequestListener listener,int messageType){
        ApiParams params = new ApiParams();
        long time = System.currentTimeMillis()/1000;
        params.with("token_id", Account.INSTANCE.getTokenId())
                .with("message_type", String.valueOf(messageType))
                .with("timestamp",String.valueOf(time));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a","rest.service.service.updateMessageReadStatus");
        mApi.http_post(Urls.getDomainUrl(), "updateReadCount", params, listener, new CommonParser());
    }

    /**
     * Signs only the timestamp and the Account token. UserInfoParser decodes the reply.
     */
    @Override
    public void getUserInfo(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getUserInfo");
        mApi.http_post(Urls.getDomainUrl(), "get_user_info", params, request, new UserInfoParser());
    }

    /**
     * Same shape as getUserInfo for cart.getRecommend. The reply becomes CartRecommendList.
     */
    @Override
    public void getCartRecommend(IRequestListener request) {
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.cart.cart.getRecommend");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_cart_recommend", params, request, new CartRecommendList());
    }

    /**
     * The checkout of the current checkout flow: num is where the buyer came from, content the
     * JSON list of the items to buy.
     */
    public void checkoutOrder(IRequestListener request, int num, String content, String tokenId) {
        // num is sent as decimal text and content as given, together with the caller's token. The
        // v3 route replies into a CheckoutOrder, and the tag is shared with checkoutOut.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("num", String.valueOf(num)).with("content", content)
                .with("token_id", tokenId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v3.flow.checkout");
        mApi.http_post_gson(Urls.getDomainUrl(), "checkout", params, request, new CheckoutOrder());
    }

    public void changeOrderAmount(IRequestListener request, String recycleSn, String isUseCredit,
                                  String isNew, String recycleType, String code, String tokenId) {
        // All inputs are strings and sent as given, then signed. The reply is decoded into the
        // nested CheckoutOrder.OrderAmount model.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("recycleSn", recycleSn).with("isUseCredit", isUseCredit)
                .with("isNew", isNew).with("recycleType", recycleType).with("code", code)
                .with("token_id", tokenId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v3.flow.changeAmount");
        mApi.http_post_gson(Urls.getDomainUrl(), "change_order_amount", params, request,
                new CheckoutOrder.OrderAmount());
    }

    public void submitOrder(IRequestListener request, int type, String orderSign, int addressId,
                            String payment, String shippingTime, String isInvoice, String invoiceCode,
                            String invoiceTitle, String taxNo, int orderFlag, int orderType,
                            String platform, String couponSn, String channelSign, String tokenId) {
        // The ints type, addressId, orderFlag and orderType are sent as decimal text; every other
        // field is passed as given. The extra 10 * 1000 argument equals the 10000 that commitOrder
        // passes.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("type", String.valueOf(type)).with("orderSign", orderSign)
                .with("addressId", String.valueOf(addressId)).with("payment", payment)
                .with("shippingTime", shippingTime).with("isInvoice", isInvoice)
                .with("invoiceCode", invoiceCode).with("invoiceTitle", invoiceTitle)
                .with("taxNo", taxNo).with("orderFlag", String.valueOf(orderFlag))
                .with("orderType", String.valueOf(orderType)).with("platform", platform)
                .with("couponSn", couponSn).with("channelSign", channelSign)
                .with("token_id", tokenId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v3.flow.commitOrder");
        mApi.http_post(Urls.getDomainUrl(), "commit_order", params, request, new SubmitOrderParser(), 10 * 1000);
    }

    /**
     * Binds a coupon during checkout; the reply is the order's coupon list.
     */
    public void bindOrderCoupon(IRequestListener request, int type, String couponSn) {
        // The empty CheckoutOrder.CouponsInfo array has no elements, so only its element type is
        // conveyed to http_post_gson.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("type", String.valueOf(type)).with("couponSn", couponSn)
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.v3.flow.bindCoupon");
        mApi.http_post_gson(Urls.getDomainUrl(), "bind_coupon", params, request,
                new CheckoutOrder.CouponsInfo[0]);
    }

    public void getCouponNum(IRequestListener request) {
        // Signs only the timestamp and the Account token. The reply becomes GetCouponNum.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getCouponNum");
        mApi.http_post_gson(Urls.getDomainUrl(), "get_coupon_num", params, request, new GetCouponNum());
    }

    public void getCanUseCouponList(IRequestListener request, String packageItemIds,
                                    String productSpecIds, int pageOffset, int pageSize) {
        // Both id lists are sent as given, with pageSize as page_number and pageOffset as
        // page_offset. The reply becomes CanUseCouponList.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("packageItemIds", packageItemIds).with("productSpecIds", productSpecIds)
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageOffset))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.user.user.getCanUseCouponList");
        mApi.http_post_gson(Urls.getDomainUrl(), "can_use_coupon_list", params, request,
                new CanUseCouponList());
    }

    public void getDrawOrderInfo(IRequestListener request, String orderSn, String tag) {
        // The tag is supplied by the caller instead of fixed here. orderSn is signed with the
        // Account token and the reply becomes OrderDraw.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("orderSn", orderSn).with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getDrawOrder");
        mApi.http_post_gson(Urls.getDomainUrl(), tag, params, request, new OrderDraw());
    }

    public void getCollageOrderList(IRequestListener request, int type, int pageOffset, int pageSize) {
        // type and the paging fields are sent as decimal text. The reply becomes CollageShopList.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("type", String.valueOf(type))
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageOffset))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getCollageOrderList");
        mApi.http_post_gson(Urls.getDomainUrl(), "collage_shop_order_list", params, request,
                new CollageShopList());
    }

    public void getCollageShopDetail(IRequestListener request, String uniqueCode, String itemId) {
        // uniqueCode goes out as unique_code and itemId as item_id. The reply becomes
        // CollageShopDetail.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("unique_code", uniqueCode).with("item_id", itemId)
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.order.order.getCollageDetail");
        mApi.http_post_gson(Urls.getDomainUrl(), "collage_shop_detail", params, request,
                new CollageShopDetail());
    }

    public void getSearchSpec(IRequestListener request, int number) {
        // Sends no token. Only timestamp and number, as decimal text, are signed, and the reply
        // becomes SearchSpec.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("number", String.valueOf(number));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getSearchSpec");
        mApi.http_post_gson(Urls.getDomainUrl(), "search_spec", params, request, new SearchSpec());
    }

    public void getIntelligentEcology(IRequestListener request, String cateId, String sortType) {
        // cateId goes out as cate_id and sortType as sort_type, without a token. The reply becomes
        // IntelligentEcology.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("cate_id", cateId).with("sort_type", sortType);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.getIntelligentEcology");
        mApi.http_post_gson(Urls.getDomainUrl(), "intelligent_ecology", params, request,
                new IntelligentEcology());
    }

    public void getAfterSaleOrderList(IRequestListener request, int pageOffset, int pageSize) {
        // The usual paging with the Account token for aftersale.getOrderList. The reply becomes
        // AfterSaleOrderList.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageOffset))
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.aftersale.getOrderList");
        mApi.http_post_gson(Urls.getDomainUrl(), "afterSaleOrderList", params, request,
                new AfterSaleOrderList());
    }

    public void getAfterSaleOrderDetail(IRequestListener request, String orderSn) {
        // orderSn is signed with the Account token. The reply becomes AfterSaleOrderDetail.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("orderSn", orderSn).with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.aftersale.getOrderDetail");
        mApi.http_post_gson(Urls.getDomainUrl(), "afterSaleOrderDetail", params, request,
                new AfterSaleOrderDetail());
    }

    /**
     * The after-sale order form: empty for a new order (orderSn ""), filled for an order to edit.
     */
    public void getAfterSaleOrder(IRequestListener request, String orderSn, String tag) {
        // The tag comes from the caller. orderSn is sent as given and the reply becomes
        // AfterSaleEditOrder.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("orderSn", orderSn).with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.aftersale.getOrderForm");
        mApi.http_post_gson(Urls.getDomainUrl(), tag, params, request, new AfterSaleEditOrder());
    }

    public void getOrderDateForImei(IRequestListener request, String imei, String orderSn) {
        // imei and orderSn are signed with the Account token. The reply becomes
        // CanBuyInsuranceList.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("imei", imei).with("orderSn", orderSn)
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.aftersale.getInsuranceForImei");
        mApi.http_post_gson(Urls.getDomainUrl(), "getOrderDateForImei", params, request,
                new CanBuyInsuranceList());
    }

    public void submitAfterSaleOrder(IRequestListener request, String name, String mobile,
                                     String buyDate, String buySource, String imei, String phoneModel,
                                     String phonePhoto, String billPhoto, String invoicePhoto,
                                     String insuranceSku, String action, String orderSn) {
        // Several names are lower-cased on the wire: buyDate becomes buydate, buySource becomes
        // buysource and phoneModel becomes phonemodel. All fields are signed, and the reply goes
        // through http_post with TestParser.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("name", name).with("mobile", mobile).with("buydate", buyDate)
                .with("buysource", buySource).with("imei", imei).with("phonemodel", phoneModel)
                .with("phonePhoto", phonePhoto).with("billPhoto", billPhoto)
                .with("invoicePhoto", invoicePhoto).with("insuranceSku", insuranceSku)
                .with("action", action).with("orderSn", orderSn)
                .with("token_id", Account.INSTANCE.getTokenId());
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.service.aftersale.submitOrder");
        mApi.http_post(Urls.getDomainUrl(), "submitAfterSaleOrder", params, request, new TestParser());
    }

    /** The header bar's menu: an array of GetHeadMenuItem. */
    public void getHeadMenu(IRequestListener request) {
        // Sends no token, only a signed timestamp. The empty GetHeadMenuItem array conveys just
        // the element type.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000));
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.content.headmenu.getall");
        mApi.http_post_gson(Urls.getDomainUrl(), "head_menu", params, request, new GetHeadMenuItem[0]);
    }

    public void getAggregatePage(IRequestListener request, String cateId) {
        // cateId goes out as cate_id with no token. The reply becomes AggregatePage.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("cate_id", cateId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.content.aggregate.getPage");
        mApi.http_post_gson(Urls.getDomainUrl(), "aggregate_page", params, request, new AggregatePage());
    }

    public void getAccessoryProducts(IRequestListener request, String cateId) {
        // Same fields as getAggregatePage, sent to getAccessories. The reply becomes SearchAcc.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("cate_id", cateId);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.content.aggregate.getAccessories");
        mApi.http_post_gson(Urls.getDomainUrl(), "aggregate_accessories", params, request, new SearchAcc());
    }

    /**
     * The search of the result screen: as searchMerchandise, with the filters of that screen; the
     * page of results comes back as a SearchResultList.
     */
    public void searchProducts(IRequestListener request, String keyword, int promotion, int stock,
                               int sortType, long productId, int cateId, String specValue,
                               int pageIndex, int pageSize) {
        // pageIndex goes out as page_offset and sortType as type. promotion, stock, productId and
        // cateId are sent as decimal text; for example productId 0L becomes "0". specValue is
        // passed as given.
        ApiParams params = new ApiParams();
        params.with("timestamp", String.valueOf(System.currentTimeMillis()/1000))
                .with("keyword", keyword)
                .with("page_number", String.valueOf(pageSize))
                .with("page_offset", String.valueOf(pageIndex))
                .with("type", String.valueOf(sortType))
                .with("promotion", String.valueOf(promotion))
                .with("stock", String.valueOf(stock))
                .with("product_id", String.valueOf(productId))
                .with("cate_id", String.valueOf(cateId))
                .with("spec", specValue);
        params.with("sign",CommonUtils.getDigestSign(CommonUtils.sortParms(params)+"YOUR_SIGN_KEY"));
        params.with("a", "rest.product.product.searchProductList");
        mApi.http_post_gson(Urls.getDomainUrl(), "search_product", params, request, new SearchResultList());
    }
}
