/*
 * Holds the shopping cart's client-side state: cart lines, edit-mode wrappers around them, display
 * lists, fixed-combination special offers and activity info. It also drives the server calls that
 * change that state. Selection lives on each item; the getSelected methods filter on it, and
 * calculatePrice and createOrder read it to total prices or build the order submission. Server
 * operations go through ApiController with a RequestCallback that updates local lists and then
 * reports to an ICartCallBack, often by having BrowseService reload the whole cart. Separate
 * choose-all flags for NORMAL and EDIT mode are kept in step by switchState, chooseAll and
 * updateChooseAllState, and cloneCart carries selection from an older Cart into a newly loaded
 * one.
 */
package cn.dradaria.nubiashop.model;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import cn.dradaria.nubiashop.ActivityStackManager;
import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.StatisticsEvent;
import cn.dradaria.nubiashop.SubmitOrderActivity;
import cn.dradaria.nubiashop.controler.ApiController;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.controler.RequestCallback;
import cn.dradaria.nubiashop.gson.SubmitParam;
import cn.dradaria.nubiashop.ui.cart.CartFragment;
import cn.dradaria.nubiashop.ui.homepage.SearchActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.view.XToast;

import com.sina.weibo.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Cart {
    private static final String TAG = Cart.class.getName();

    /**
     * Master list of cart lines, from which the selection, pricing and order methods all read.
     * setCartItemList replaces the reference outright, so a caller still holding the old list no
     * longer sees this cart's changes.
     */
    private List<CartItem> mCartItemList = new ArrayList<CartItem>();
    /**
     * Edit-mode wrappers, each built around a CartItem of mCartItemList. They are rebuilt only by
     * switchState and by cloneCart in EDIT state, and are removed together with their items by
     * removeCheckoutCartItems.
     */
    private List<EditCartItem> mEditCartItemList = new ArrayList<EditCartItem>();
    /**
     * Filled by adjustNormalCartItem, whose result then also becomes the contents of
     * mCartItemList.
     */
    private List<CartItem> mDisplayCartItemList = new ArrayList<CartItem>();
    private List<EditCartItem> mDisplayEditCartItemList = new ArrayList<EditCartItem>();
    /**
     * Special offers, kept across refreshes by restoreSpecialOffer. They are emptied by clear, by
     * several error paths and by removeCheckoutCartItems, and cloneCart may point this field at
     * another Cart's list object.
     */
    private List<CartSpecialItem> mSpecialOfferList = new ArrayList<CartSpecialItem>();
    private List<MinusInfo> mActivityList = new ArrayList<MinusInfo>();
    /**
     * Only written through its setter; calculatePrice computes its own sum and does not update it.
     */
    private double mCartTotalMoney;
    private double mCartTotalDiscount;

    /**
     * Returns the live list, so changes a caller makes here change the cart itself.
     */
    public List<CartItem> getCartItemList() {
        return mCartItemList;
    }

    public void setCartItemList(List<CartItem> cartItemList) {
        this.mCartItemList = cartItemList;
    }

    public List<EditCartItem> getEditCartItemList() {
        return mEditCartItemList;
    }

    public List<CartSpecialItem> getSpecialOfferList() {
        return mSpecialOfferList;
    }


    public List<CartItem> getDisplayCartItemList() {
        return mDisplayCartItemList;
    }

    public List<EditCartItem> getDisplayEditCartItemList() {
        return mDisplayEditCartItemList;
    }


    public double getCartTotalMoney() {
        return mCartTotalMoney;
    }

    public void setCartTotalMoney(double CartTotalMoney) {
        this.mCartTotalMoney = CartTotalMoney;
    }

    public double getCartTotalDiscount() {
        return mCartTotalDiscount;
    }

    public void setCartTotalDiscount(double CartTotalDiscount) {
        this.mCartTotalDiscount = CartTotalDiscount;
    }

    /**
     * Only the item, edit and offer lists are emptied. Display lists, the activity list, the
     * totals and both choose-all flags keep their values.
     */
    public void clear() {
        mCartItemList.clear();
        mEditCartItemList.clear();
        mSpecialOfferList.clear();
    }

    /**
     * Builds a new list on each call, keeping the order of mSpecialOfferList.
     */
    public List<CartSpecialItem> getSelectedSpecialOfferList() {
        List<CartSpecialItem> specialOfferList = new ArrayList<CartSpecialItem>();
        for (CartSpecialItem item : mSpecialOfferList) {
            if (item.isSelected()) {
                specialOfferList.add(item);
            }
        }

        return specialOfferList;
    }

    /**
     * Builds one SubmitParam per selected cart line, then one per selected special offer that has
     * merchandise. It serialises them with the app's Gson and opens SubmitOrderActivity with the
     * JSON plus buyFrom=1 and is_cart=1. Each submitted line also fires a statistics event, and
     * nothing in the cart is changed here.
     */
    public void createOrder(Activity activity) {
        List<SubmitParam> submitItems = new ArrayList<SubmitParam>();
        List<CartItem> itemList = getSelectedCartItem();
        for (int i = 0; i < itemList.size(); i++) {
            SubmitParam item = new SubmitParam();
            CartItem cartItem = itemList.get(i);
            // 添加销售情况
            isFromSearch("" + cartItem.getMerchandise().getProductId());
            item.setItemId(cartItem.getMerchandise().getProductId());
            item.setNum(cartItem.getMerchandise().getNumber());
            item.setType(cartItem.getMerchandise().getType().getTypeCode());
            item.setPreferentialType(cartItem.getPreferentialType());

            // Children with preferential type 6 go to the gift ids and every other child goes to
            // the child ids. For example, children of types 6 and 2 give giftIds=[first] and
            // childIds=[second].
            if (cartItem.getMerchandise().hasChildren()) {
                List<Merchandise> childList = cartItem.getMerchandise().getChildren();
                for (int j = 0; j < childList.size(); j++) {
                    if (childList.get(j).getPreferentialType() == 6) {
                        item.getGiftIds().add(childList.get(j).getProductId());
                    } else {
                        item.getChildIds().add(childList.get(j).getProductId());
                    }
                }
            }

            submitItems.add(item);
        }

        // 添加勾选的固定搭配情况
        CartSpecialItem referSpecial;
        // The selected list is rebuilt by every call, both in the loop test and in the body. Since
        // nothing here changes selection, each call returns the same items in the same order.
        for (int i = 0; i < getSelectedSpecialOfferList().size(); i++) {
            referSpecial = getSelectedSpecialOfferList().get(i);
            if (referSpecial.getMerchandise() != null) {
                SubmitParam item = new SubmitParam();
                item.setItemId(referSpecial.getMerchandise().getProductId());
                // A selected offer is always submitted as one unit with type 0 and preferential
                // type 8, whatever its own merchandise fields hold.
                item.setNum(1);
                item.setType(0);
                item.setPreferentialType(8);
                submitItems.add(item);

                HashMap<String, String> params = new HashMap<String, String>();
                params
                        .put("product_id", "" + referSpecial.getMerchandise().getProductId());
                StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                        "add_purchase", params);
            }
        }

        String cartParam = AppContext.getGson().toJson(submitItems);
        Logger.log("cartParam:" + cartParam);
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(cartParam)) {
            intent.putExtra("cartParam", cartParam);
        }

        intent.putExtra("buyFrom", 1);
        intent.putExtra("is_cart", 1);
        intent.setClass(activity, SubmitOrderActivity.class);
        activity.startActivity(intent);
    }

    //判断来自于搜索的销售记录
    private void isFromSearch(String pid) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("product_id", pid);

        // The search keyword is added only while a SearchActivity is somewhere in the activity
        // stack, which links the sale to a search.
        if (ActivityStackManager.getInstance()
                .containsActivity(SearchActivity.class)) {
            params.put("search_name", NetworkUtils.searchKeyword);
        }

        StatisticsEvent.statisticesOnEvent(AppContext.getAppContext(),
                "submit_order", params);
    }

    /**
     * Adds the price of each selected cart line and each selected special offer in float;
     * unselected entries add 0, and empty lists give 0. For example, selected lines at 99 and 10,
     * an unselected line at 50 and a selected offer at 5 give 114. The null check covers only
     * mCartItemList.
     */
    public float calculatePrice() {
        float sumPrice = 0;
        if (mCartItemList == null)
            return sumPrice;

        for (CartItem item : mCartItemList) {
            sumPrice += item.isSelected() ? item.getPrice() : 0;
        }

        for (CartSpecialItem specialItem : mSpecialOfferList) {
            sumPrice += specialItem.isSelected() ? specialItem.getPrice() : 0;
        }

        return sumPrice;
    }

    /**
     * Sums getMinusPrice for lines that are both selected and whose merchandise isMinus. This is
     * kept apart from calculatePrice, so a caller wanting a net amount must combine the two.
     */
    public double calculateMinusPrice() {
        double minusPrice = 0;
        if (mCartItemList != null) {
            for (int i = 0; i < mCartItemList.size(); i++) {
                CartItem cartItem = mCartItemList.get(i);
                if (cartItem.isSelected() && cartItem.getMerchandise().isMinus()) {
                    minusPrice += cartItem.getMinusPrice();
                }
            }
        }
        return minusPrice;
    }

    /**
     * Counts quantities over every line, selected or not. For example, lines with numbers 2 and 3
     * give 5.
     */
    public int getTotalNum() {
        int num = 0;

        for (CartItem cartItem : mCartItemList) {
            num += cartItem.getNumber();
        }
        Logger.debug(TAG, "getTotalNum:" + num);
        return num;
    }

    /**
     * One choose-all flag per mode. chooseAll toggles them, updateChooseAllState recomputes them
     * from the selection, cloneCart copies them and switchState resets the EDIT one.
     */
    private boolean bCartChooseAll = false;
    private boolean bEditChooseAll = false;

    public void switchState(CartFragment.State newState) {
        Logger.debug(TAG, "switchState state:" + newState);

        // newState is the mode being left (CartFragment.toggleEditMode): leaving NORMAL for EDIT
        // fills the edit list with new wrappers around the current cart items, while leaving EDIT
        // empties it. Either way, edit choose-all is reset.
        switch (newState) {
            case NORMAL:
                mEditCartItemList.clear();
                for (CartItem cartItem : mCartItemList) {
                    mEditCartItemList.add(new EditCartItem(cartItem));
                }
                bEditChooseAll = false;
                break;
            case EDIT:
                mEditCartItemList.clear();
                bEditChooseAll = false;
                break;
        }
    }


    /**
     * 获取固定搭配信息
     *
     * @param callback
     */
    public void listSpecialOffer(final ICartCallBack callback) {
        String ids = getSelectedIds();
        String token = Account.INSTANCE.getTokenId();
        RequestCallback requestCallback = new RequestCallback() {

            @Override
            public void onStart(String task) {

            }

            @Override
            public void onProgress(float progress, String task) {

            }

            @Override
            public void onComplete(Object result, String task) {
                Logger.debug(TAG, "getSpecialOffer onComplete");
                restoreSpecialOffer((List<CartSpecialItem>) result);
                callback.onSuccess(task, result);
            }

            @Override
            public void onError(AppException err, String task) {
                Logger.debug(TAG, "getSpecialOffer onError:" + task);
                mSpecialOfferList.clear();
                callback.onError(task, task, err);
            }
        };
        Logger.info(TAG, "listspecial offer->" + ids);
        ApiController.getInstance().getSpecialOffer(requestCallback, ids, token);
    }

    /**
     * Copies each old offer's selected state onto the new offer with the same cart ID, then
     * replaces the contents. For example, if old offer 7 was selected and the new list holds 7 and
     * 9, offer 7 stays selected and 9 keeps the server's value; old offers missing from the new
     * list are dropped. clear plus addAll keeps the same list object, so a Cart sharing it through
     * cloneCart sees the change too.
     */
    private void restoreSpecialOffer(List<CartSpecialItem> specialItems) {
        for (CartSpecialItem oldItem : mSpecialOfferList) {
            for (CartSpecialItem newItem : specialItems) {
                if (oldItem.getCartId() == newItem.getCartId()) {
                    newItem.setSelected(oldItem.isSelected());
                }
            }
        }

        mSpecialOfferList.clear();
        mSpecialOfferList.addAll(specialItems);
    }

    /**
     * 服务器请求
     *
     * @param editCartItem
     * @param callback
     */
    public void updateCartItem(final EditCartItem editCartItem, final ICartCallBack callback) {
        // All request values are read now, so num is the quantity chosen at call time even if the
        // wrapper changes before the reply.
        int productId = editCartItem.getOriginCartItem().getMerchandise().getProductId();
        int cartId = editCartItem.getOriginCartItem().getCartId();
        int type = editCartItem.getOriginCartItem().getMerchandise().getType().getTypeCode();
        final int num = editCartItem.getSelectedNumber();
        int preferentialType = editCartItem.getOriginCartItem().getPreferentialType();
        String token = Account.INSTANCE.getTokenId();
        RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void onStart(String task) {

            }

            @Override
            public void onProgress(float progress, String task) {

            }

            @Override
            public void onComplete(Object result, String task) {
                Logger.debug(TAG, "updateMerchandiseToCart onComplete:" + task);
                // The same callback can be invoked for different tasks, and the task name picks
                // the branch.
                if ("update_cart".equals(task)) {
                    // 根据配件变化数目
                    List<Merchandise> childList = editCartItem.getOriginCartItem().getMerchandise()
                            .getChildren();
                    // Scales each child from the old parent quantity to the new one with integer
                    // arithmetic. For example, child 4, parent 2, num 3 gives 4/2*3 = 6, while
                    // child 3, parent 2, num 4 gives 1*4 = 4. This must run before the parent's
                    // number is set below, because it divides by the old value; a parent number of
                    // zero would throw ArithmeticException.
                    if (childList != null) {
                        for (Merchandise childItem : childList) {
                            childItem.setNumber(
                                    childItem.getNumber() / editCartItem.getOriginCartItem()
                                            .getNumber() * num);
                        }
                    }
                    // The origin line takes the new quantity before the wrapper is synced and the
                    // edit list is redrawn.
                    editCartItem.getOriginCartItem().setNumber(editCartItem.getSelectedNumber());
                    editCartItem.updataOriginCartItemNum();
                    callback.onEditListChanged();
                    // 刷新列表
                    Logger.debug(TAG, "onComplte getSpecialOffer");
                    // After the local update, the whole cart is reloaded through BrowseService,
                    // which reports to the same ICartCallBack.
                    BrowseService.INSTANCE.getCartInfo(callback, Account.INSTANCE.getTokenId());
                } else if ("get_special".equals(task)) {
                    restoreSpecialOffer((List<CartSpecialItem>) result);
                    callback.onSuccess("update_cart", result);

                }

            }

            @Override
            public void onError(AppException err, String task) {
                Logger.debug(TAG, "updateMerchandiseToCart onError:" + task);
                if ("update_cart".equals(task)) {
                    // On failure the wrapper's chosen quantity is reset and the edit list redrawn
                    // before the error is passed on, so the screen shows the last confirmed
                    // quantity.
                    editCartItem.resetSelectedNum();
                    callback.onEditListChanged();
                    callback.onError("update_cart", "update_cart", err);
                } else if ("get_special".equals(task)) {
                    mSpecialOfferList.clear();
                    callback
                            .onError("update_cart", "get_special", err);

                }
            }
        };

        ApiController.getInstance()
                .updateCart(requestCallback, productId, cartId, type, num, preferentialType, token);
    }

    /**
     * Deletes the selected edit wrappers' lines on the server, sending their cart IDs joined by
     * commas. For example, IDs 11, 12 and 15 become "11,12,15", and an empty selection sends "".
     * Nothing is removed locally; success only triggers a full cart reload.
     */
    public void removeCartItems(final ICartCallBack callback) {
        List<EditCartItem> removeList = getSelectedEditCartItem();
        StringBuffer cartIds = new StringBuffer();
        for (int i = 0; i < removeList.size(); i++) {
            if (i == removeList.size() - 1) {
                cartIds.append(removeList.get(i).getOriginCartItem().getCartId());

            } else {
                cartIds.append(removeList.get(i).getOriginCartItem().getCartId()).append(",");
            }
        }
        String token = Account.INSTANCE.getTokenId();
        Logger.info(TAG, "removeCartItems->" + cartIds.toString() + ";token->" + token);
        RequestCallback requestCallback = new RequestCallback() {

            @Override
            public void onStart(String task) {

            }

            @Override
            public void onProgress(float progress, String task) {

            }

            @Override
            public void onComplete(Object result, String task) {
                Logger.debug(TAG, "deleteMerchandiseFromCart onComplete:" + task);
                // 删除成功以后刷新列表
                BrowseService.INSTANCE.getCartInfo(callback, Account.INSTANCE.getTokenId());
            }

            @Override
            public void onError(AppException err, String task) {
                Logger.debug(TAG, "deleteMerchandiseFromCart onError:" + task);
                if ("remove_from_cart".equals(task)) {

                    callback.onError("remove_from_cart", "remove_from_cart",
                            err);
                } else if ("get_special".equals(task)) {
                    mSpecialOfferList.clear();
                    callback.onError("remove_from_cart", "get_special", err);

                }
            }
        };
        ApiController.getInstance().removeFromCart(requestCallback, cartIds.toString(), token);
    }

    /**
     * Joins selected lines' product IDs with commas and no trailing comma, for example "5,8"; with
     * nothing selected it returns "".
     */
    private String getSelectedIds() {
        List<CartItem> selectedList = getSelectedCartItem();

        StringBuilder ids = new StringBuilder();

        for (int i = 0; i < selectedList.size(); i++) {
            if (i != selectedList.size() - 1) {
                ids.append(selectedList.get(i).getMerchandise().getProductId()).append(",");
            } else {
                ids.append(selectedList.get(i).getMerchandise().getProductId());
            }
        }

        return ids.toString();

    }

    /**
     * For each updated wrapper, sets the matching line, and all of its child and service
     * merchandise, to the selected quantity as is rather than scaling it as updateCartItem does.
     * It then syncs every edit wrapper with the same cart ID.
     */
    private void onUpdateCartItemSucc(List<EditCartItem> updateItems) {
        for (EditCartItem updateItem : updateItems) {
            for (CartItem item : mCartItemList) {
                if (item.getCartId() == updateItem.getOriginCartItem().getCartId()) {
                    item.setNumber(updateItem.getSelectedNumber());
                    List<Merchandise> child = item.getMerchandise().getChildren();
                    if (child != null) {
                        for (Merchandise merchandise : child) {
                            merchandise.setNumber(updateItem.getSelectedNumber());
                        }
                    }
                    List<Merchandise> service = item.getMerchandise().getService();
                    if (service != null) {
                        for (Merchandise merchandise : service) {
                            merchandise.setNumber(updateItem.getSelectedNumber());
                        }
                    }
                }
            }
            for (EditCartItem editItem : mEditCartItemList) {
                if (editItem.getOriginCartItem().getCartId() == updateItem.getOriginCartItem()
                        .getCartId()) {
                    editItem.updataOriginCartItemNum();
                }
            }
        }
    }

    /**
     * Resets the chosen quantity on every edit wrapper whose origin has the same cart ID as a
     * failed update.
     */
    private void onUpdateCartItemFail(List<EditCartItem> updateItems) {
        for (EditCartItem updateItem : updateItems) {
            for (EditCartItem editItem : mEditCartItemList) {
                if (editItem.getOriginCartItem().getCartId() == updateItem.getOriginCartItem()
                        .getCartId()) {
                    editItem.resetSelectedNum();
                }
            }
        }
    }

    /**
     * Removes each wrapper's origin line from the cart list and the wrapper from the edit list,
     * matching with the lists' equals-based remove.
     */
    private void onDeleteCartItemSucc(List<EditCartItem> deleteItems) {
        Logger.info(TAG, "onDeleteCartItemSucc->" + deleteItems.size());
        for (EditCartItem deleteItem : deleteItems) {
            mCartItemList.remove(deleteItem.getOriginCartItem());
            mEditCartItemList.remove(deleteItem);
        }
    }

    private void onDeleteCartItemSucc(CartItem item) {
        mCartItemList.remove(item);
    }

    /**
     * Stamps each line with the current elapsed time and skips any line already carrying that
     * stamp, assuming getFlag returns what setFlag stored. Because the time is read once, a
     * repeated reference is kept only once: [A, B, A] becomes [A, B]. Kept lines are marked top,
     * and afterwards the cart list and the display list hold the same items.
     */
    public void adjustNormalCartItem() {
        LogUtil.i(TAG, "adjustNormalCartItem");
        mDisplayCartItemList.clear();
        long time = SystemClock.elapsedRealtime();
        for (int i = 0; i < mCartItemList.size(); i++) {
            CartItem item = mCartItemList.get(i);
            if (item.getFlag() != time) {
                item.setFlag(time);
                mDisplayCartItemList.add(item);
                item.setTop(true);
            }
        }
        mCartItemList.clear();
        mCartItemList.addAll(mDisplayCartItemList);

    }

    /**
     * Builds a new list of the selected wrappers in edit-list order.
     */
    public List<EditCartItem> getSelectedEditCartItem() {
        List<EditCartItem> selectedEditCartItems = new ArrayList<EditCartItem>();
        for (EditCartItem item : mEditCartItemList) {
            if (item.isSelected()) {
                selectedEditCartItems.add(item);
            }
        }

        return selectedEditCartItems;
    }

    /**
     * Builds a new list of the selected lines in cart order.
     */
    public List<CartItem> getSelectedCartItem() {
        List<CartItem> selectedCartItems = new ArrayList<CartItem>();
        for (CartItem item : mCartItemList) {
            if (item.isSelected()) {
                selectedCartItems.add(item);
            }
        }

        return selectedCartItems;
    }

    /**
     * Static, so it is shared by every Cart instance and keeps the value written by the last
     * setCartAllSpecId call.
     */
    public static String mCartProductIds = "";

    /**
     * Unlike getSelectedIds, this covers every line and keeps a trailing comma. For example,
     * products 5 and 8 give "5,8,", and an empty cart gives "".
     */
    public void setCartAllSpecId() {
        if (mCartItemList.size() <= 0) {
            mCartProductIds = "";
        } else {
            StringBuffer productIds = new StringBuffer();
            for (CartItem cartItem : mCartItemList) {
                int productId = cartItem.getMerchandise().getProductId();
                productIds.append(productId).append(",");
            }
            mCartProductIds = productIds.toString();
        }
    }

    /**
     * Flips the NORMAL flag and applies it to every line. Only when it turns on does it fetch
     * offers for all product IDs; turning it off sends no request and leaves the current offers
     * and their selections as they are. Unlike listSpecialOffer, an error here does not empty the
     * offers.
     */
    private void chooseAllCartItem(final ICartCallBack callBack) {
        bCartChooseAll = !bCartChooseAll;
        Logger.debug(TAG, "bCartChooseAll:" + bCartChooseAll);
        for (CartItem item : mCartItemList) {
            item.setSelected(bCartChooseAll);
        }
        if (bCartChooseAll) {
            StringBuffer productIds = new StringBuffer();
            for (int i = 0; i < mCartItemList.size(); i++) {
                if (i != mCartItemList.size() - 1) {
                    productIds.append(mCartItemList.get(i).getMerchandise().getProductId())
                            .append(",");
                } else {
                    productIds.append(mCartItemList.get(i).getMerchandise().getProductId());
                }
            }
            String token = Account.INSTANCE.getTokenId();
            RequestCallback requestCallback = new RequestCallback() {
                @Override
                public void onStart(String task) {

                }

                @Override
                public void onProgress(float progress, String task) {
                }

                @Override
                public void onComplete(Object result, String task) {
                    Logger.debug(TAG, "getspecial onComplete->" + task);
                    restoreSpecialOffer((List<CartSpecialItem>) result);
                    callBack.onSuccess(task, result);
                }

                @Override
                public void onError(AppException err, String task) {
                    Logger.debug(TAG, "getspecial onError->" + task);
                    callBack.onError(task, task, err);
                }
            };
            ApiController.getInstance().getSpecialOffer(requestCallback, productIds.toString(), token);
        }


    }

    /**
     * Flips the EDIT flag and applies it to every wrapper, with no server call.
     */
    private void chooseAllEditCartItem() {
        bEditChooseAll = !bEditChooseAll;
        for (EditCartItem item : mEditCartItemList) {
            item.setSelected(bEditChooseAll);
        }
    }

    public void chooseAll(CartFragment.State state, ICartCallBack cartCallBack) {
        switch (state) {
            case NORMAL:

                chooseAllCartItem(cartCallBack);
                break;
            case EDIT:
                chooseAllEditCartItem();
                break;
        }
    }

    /**
     * The flag becomes true only when every line is selected; an empty list also gives true, since
     * 0 equals 0. The NORMAL case also refetches offers for the new selection.
     */
    public void updateChooseAllState(CartFragment.State state, ICartCallBack callback) {
        switch (state) {
            case NORMAL:
                bCartChooseAll = getSelectedCartItem().size() ==
                        getCartItemList().size();

                listSpecialOffer(callback);
                break;
            case EDIT:
                bEditChooseAll = getEditCartItemList().size() ==
                        getSelectedEditCartItem().size();
                break;
        }
    }

    /**
     * Same recomputation as the overload above, but with no offer request.
     */
    public void updateChooseAllState(CartFragment.State state) {
        switch (state) {
            case NORMAL:
                bCartChooseAll = getSelectedCartItem().size() ==
                        getCartItemList().size();
                break;
            case EDIT:
                bEditChooseAll = getEditCartItemList().size() ==
                        getSelectedEditCartItem().size();
                break;
        }
    }

    /**
     * Returns false for any state the switch does not handle.
     */
    public boolean getChooseAllState(CartFragment.State state) {
        boolean ret = false;
        switch (state) {
            case NORMAL:
                ret = bCartChooseAll;
                break;
            case EDIT:
                ret = bEditChooseAll;
                break;
        }

        return ret;
    }

    /**
     * cart is the older instance and this one the newly loaded cart. Selection moves onto lines
     * that equal old lines, flags are copied, and in EDIT mode the wrappers are rebuilt with their
     * old selection.
     */
    public void cloneCart(Cart cart, CartFragment.State state) {
        List<CartItem> cloneCartList = cart.getCartItemList();
        List<EditCartItem> cloneEditCartList = cart.getEditCartItemList();

        for (CartItem cloneItem : cloneCartList) {
            for (CartItem item : mCartItemList) {
                if (item.equals(cloneItem)) {
                    item.setSelected(cloneItem.isSelected());
                }
            }
        }

        boolean bSpecialStable = true;
        for (CartItem cloneItem : cloneCartList) {
            // Per old line, this is false only when the line was selected and is no longer in the
            // cart. For example, a selected line deleted elsewhere makes it false, and this cart
            // then keeps its own offers instead of taking the old cart's list object.
            bSpecialStable &= (cloneItem.isSelected() && mCartItemList.contains(cloneItem))
                    || (!cloneItem.isSelected() && mCartItemList.contains(cloneItem)) ||
                    (!cloneItem.isSelected() && !mCartItemList.contains(cloneItem));
        }

        // 需要更新特有服务项
        if (bSpecialStable) {
            mSpecialOfferList = cart.mSpecialOfferList;
        }
        bEditChooseAll = cart.bEditChooseAll;
        bCartChooseAll = cart.bCartChooseAll;

        boolean bSelectAllForbidden = false;
        for (CartItem item : mCartItemList) {
            // 此时不需要判断是否能够勾选上，没用
            bSelectAllForbidden |= !cloneCartList.contains(item);
        }

        // A line the old cart lacked starts unselected, so neither choose-all flag may stay true.
        if (bSelectAllForbidden) {
            bCartChooseAll = false;
            bEditChooseAll = false;
        }


        // In EDIT mode the wrappers are rebuilt from the current lines, and selection is copied
        // from old wrappers that compare equal.
        if (state == CartFragment.State.EDIT) {
            mEditCartItemList.clear();
            for (CartItem item : mCartItemList) {
                mEditCartItemList.add(new EditCartItem(item));
            }

            for (EditCartItem cloneItem : cloneEditCartList) {
                for (EditCartItem item : mEditCartItemList) {
                    if (item.equals(cloneItem)) {
                        item.setSelected(cloneItem.isSelected());
                    }
                }
            }
        }

    }

    public List<MinusInfo> getActivityList() {
        return mActivityList;
    }

    /**
     * Replaces the list reference, like setCartItemList.
     */
    public void setActivityList(List<MinusInfo> activityList) {
        this.mActivityList = activityList;
    }

    /**
     * 去除结算清单
     *
     * @param cartIds
     */
    public void removeCheckoutCartItems(String cartIds) {
        // IDs are compared as strings with the cart ID's decimal text, so "7" matches 7 but " 7"
        // does not. String.split drops trailing empty parts, so a trailing comma is harmless.
        String[] cartIdList = cartIds.split(",");

        for (String cartId : cartIdList) {
            // Walks backward so that removing an entry does not shift the next one to be checked;
            // every match is removed, not just the first.
            for (int i = mCartItemList.size() - 1; i >= 0; i--) {
                CartItem cartItem = mCartItemList.get(i);
                if (cartId.equals("" + cartItem.getCartId())) {
                    mCartItemList.remove(cartItem);
                }
            }

            for (int i = mEditCartItemList.size() - 1; i >= 0; i--) {
                EditCartItem editCartItem = mEditCartItemList.get(i);
                if (cartId.equals("" + editCartItem.getOriginCartItem().getCartId())) {
                    mEditCartItemList.remove(editCartItem);
                }
            }
        }

        // 删除整个固定商品搭配列表
        mSpecialOfferList.clear();
    }

    /**
     * Deletes one line on the server by its cart ID. As with removeCartItems, nothing is removed
     * locally and success only reloads the cart.
     */
    public void delectCart(final CartItem popCartItem, final ICartCallBack callback) {
        String token = Account.INSTANCE.getTokenId();
        Logger.info(TAG, "removeCartItems->" + popCartItem.getCartId() + ";token->" + token);
        RequestCallback requestCallback = new RequestCallback() {

            @Override
            public void onStart(String task) {

            }

            @Override
            public void onProgress(float progress, String task) {

            }

            @Override
            public void onComplete(Object result, String task) {
                // 删除成功以后刷新列表
                BrowseService.INSTANCE.getCartInfo(callback, Account.INSTANCE.getTokenId());
            }

            @Override
            public void onError(AppException err, String task) {
                Logger.debug(TAG, "deleteMerchandiseFromCart onError:" + task);
                if ("remove_from_cart".equals(task)) {

                    callback.onError("remove_from_cart", "remove_from_cart",
                            err);
                } else if ("get_special".equals(task)) {
                    mSpecialOfferList.clear();
                    callback.onError("remove_from_cart", "get_special", err);

                }
            }
        };
        ApiController.getInstance().removeFromCart(requestCallback, "" + popCartItem.getCartId(), token);
    }

    /**
     * Adds the line's product to favorites with its type code and "1", and deletes the line from
     * the cart only after that succeeds, so a failed move leaves the cart untouched. On error the
     * toast shows the callback's task string, not the exception message.
     */
    public void moveToCollector(final CartItem popCartItem, final ICartCallBack callback) {
        int type = popCartItem.getMerchandise().getType().getTypeCode();
        ApiController.getInstance().addToFavorites(
                new RequestCallback() {
                    @Override
                    public void onStart(String s) {

                    }

                    @Override
                    public void onProgress(float v, String s) {

                    }

                    @Override
                    public void onComplete(Object object, String s) {
                        delectCart(popCartItem, callback);
                        XToast.showToast("移入收藏成功", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onError(AppException e, String s) {
                        Logger.error(TAG, "triggerArrivalNotice onError data:" + e.getMessage());
                        XToast.showToast(s, Toast.LENGTH_SHORT);
                    }
                },

                popCartItem.getMerchandise().getProductId() + "",
                type + "", "1"
        );

    }

    /**
     * Prints only the item list and the special offers.
     */
    @Override
    public String toString() {
        return "Cart{" +
                "mCartItemList=" + mCartItemList +
                ", mSpecialOfferList=" + mSpecialOfferList +
                '}';
    }
}
