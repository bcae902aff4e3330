/*
 * Shows the signed-in user's cart in a list and lets the user choose items to settle, delete items
 * or change their quantities. The fragment has two modes. Normal mode lists cart items with prices
 * and special offers. Edit mode lists edit copies with quantity controls and a delete action.
 * loadCart asks BrowseService for the cart with cartCallback. Every callback result is posted to
 * uiHandler, which swaps in the new Cart, rebinds the special-offer rows and refreshes the bottom
 * bar. The adapter, the bottom bar and stock handling all read the shared cart and state fields,
 * so a mode switch must be followed by notifyDataSetChanged. A broadcast receiver and an EventBus
 * subscription are registered with each new view and released in onDestroyView; they refresh the
 * cart after checkout and update the unread-message badge.
 */
package cn.dradaria.nubiashop.ui.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.MainActivity;
import cn.dradaria.nubiashop.ProductDetailActivity;
import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.adapter.CartRecommendAdapter;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.gson.EventInfo;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.Cart;
import cn.dradaria.nubiashop.model.CartItem;
import cn.dradaria.nubiashop.model.CartSpecialItem;
import cn.dradaria.nubiashop.model.EditCartItem;
import cn.dradaria.nubiashop.model.ICartCallBack;
import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.SpecialOffer;
import cn.dradaria.nubiashop.ui.account.message.MessageActivity;
import cn.dradaria.nubiashop.ui.account.ssologin.InitActivity;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.EventBusHelper;
import cn.dradaria.nubiashop.utils.NeoImageLoader;
import cn.dradaria.nubiashop.utils.Logger;
import cn.dradaria.nubiashop.utils.NetworkUtils;
import cn.dradaria.nubiashop.utils.ResourceUtils;
import cn.dradaria.nubiashop.view.CartLoadingView;
import cn.dradaria.nubiashop.view.NumEditText;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;

import java.util.List;

public class CartFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag built from the fully qualified class name.
     */
    private static final String TAG = CartFragment.class.getName();

    /**
     * NORMAL binds rows from the cart item list; EDIT binds rows from the edit item list, with
     * quantity editors and the pay button acting as delete.
     */
    public enum State {
        NORMAL, EDIT
    }

    /**
     * Set in onAttach; used for strings, inflation, starting screens and sending or registering
     * broadcasts.
     */
    private Activity activity;
    private CartAdapter cartAdapter;

    private ListView listView;
    private ListView recommendListView;
    private CartRecommendAdapter recommendAdapter;

    private Button editButton;

    private Button payButton;

    private TextView totalPriceText;

    private TextView totalMinusText;

    private CheckBox chooseAllBox;

    private LinearLayout specialOfferLayout;
    private CartLoadingView loadingView;
    private View contentView;

    private TextView titleText;
    private ImageView msgIcon;
    private View priceLayout;

    /**
     * Null until the first cart response arrives, and reset to null by loadCart when the user is
     * signed out; getCount and getItem treat null as an empty list.
     */
    private Cart cart;

    private TextView messageBadge;

    /**
     * initViews shows the back icon and makes the title bar finish the host activity only when
     * this is true.
     */
    private boolean showBackButton = false;

    // listener for cart
    private ICartCallBack cartCallback = new ICartCallBack() {

        // remove from cart, update cart, request cart info, get special
        @Override
        public void onError(String tag, String tsubtag, AppException tappEx) {
            // Turns the request tag and sub-tag into a toast text; for example, tag and sub-tag
            // "update_cart" with an empty description give the update_cart_fail string. A failure
            // tagged or sub-tagged "get_special" also posts a cleared special-offer update, so
            // stale offer rows disappear.
            Logger.e(TAG, "mCallback onError:" + tsubtag);
            String toastTxt = null;
            String errorMessage = tappEx.getDescription();
            if ("get_special".equals(tag)) {
                postSpecialOfferUpdate(true);
                toastTxt = tappEx.getDescription();
            } else if ("update_cart".equals(tag)) {
                if ("get_special".equals(tsubtag)) {
                    Logger.e(TAG, "updatew cart error->" + tsubtag + ";" + tappEx.getCode());
                    postSpecialOfferUpdate(true);
                } else if ("update_cart".equals(tsubtag)) {
                    Logger.e(TAG, "updatew cart error->" + tsubtag + ";" + tappEx.getCode());
                    if (TextUtils.isEmpty(errorMessage)) {
                        toastTxt = activity.getString(R.string.update_cart_fail);
                    } else {
                        toastTxt = errorMessage;
                    }
                } else {
                    toastTxt = errorMessage;
                }
            } else if ("request_cart_info".equals(tag)) {
                // A cart-info failure leaves the toast text null, so the handler shows no toast,
                // only the loading view's failed or hidden state.
                Logger.e(TAG, "cart info error->" + tappEx.getCode());
            } else if ("remove_from_cart".equals(tag)) {
                if ("get_special".equals(tsubtag)) {
                    Logger.e(TAG, "remove from cart error->" + tappEx.getCode() + ";" + tsubtag);
                    postSpecialOfferUpdate(true);
                } else if ("remove_from_cart".equals(tsubtag)) {
                    Logger.e(TAG, "remove from cart error->" + tappEx.getCode() + ";" + tsubtag);
                    toastTxt = activity.getString(R.string.delete_cart_fail);
                } else {
                    toastTxt = errorMessage;
                }
            } else {
                toastTxt = errorMessage;
            }
            // Always routed through uiHandler so the view work runs on the handler's thread; a
            // null text means no toast.
            uiHandler.obtainMessage(HANDLE_REQUEST_ERROR, toastTxt).sendToTarget();
        }

        @Override
        public void onSuccess(String tag, Object data) {
            // Every success first queues HANDLE_REQUEST_SUCC. For "request_cart_info" the Cart is
            // queued after it as HANDLE_CART_REQUEST_SUCC, so the handler first judges the old
            // cart (possibly showing cart_empty) and then showCart installs and shows the new one.
            Logger.e(TAG, " onSuccess request:" + tag);
            uiHandler.sendEmptyMessage(HANDLE_REQUEST_SUCC);
            if ("get_special".equals(tag)) {
                postSpecialOfferUpdate(false);
            } else if ("update_cart".equals(tag)) {
                Logger.e(TAG, "updatew cart succ->");
                postSpecialOfferUpdate(false);
            } else if ("remove_from_cart".equals(tag)) {
                Logger.e(TAG, "remove from cart succ");
                postSpecialOfferUpdate(false);
            } else if ("request_cart_info".equals(tag)) {
                uiHandler.obtainMessage(HANDLE_CART_REQUEST_SUCC, data).sendToTarget();
            }
        }

        @Override
        public void onEditListChanged() {
            // The edit list changed (for example after a removal), so the edit page is rebuilt on
            // the handler thread.
            uiHandler.sendEmptyMessage(HANDLE_EDITCART_CHANGED);
        }
    };

    /**
     * Message codes for uiHandler; callback methods only post these and never touch views
     * directly.
     */
    private static final int HANDLE_REQUEST_SUCC = 1;
    private static final int HANDLE_REQUEST_ERROR = 2;

    private static final int HANDLE_CART_REQUEST_SUCC = 3;

    private static final int HANDLE_EDITCART_CHANGED = 4;

    private static final int HANDLE_BIND_SPECIAL_OFFER = 5;

    /**
     * Current mode; flipped only by toggleEditMode, and forced back to NORMAL when showCart
     * receives an empty cart.
     */
    private State state = State.NORMAL;

    /**
     * This no-argument Handler is bound to the looper of the thread that creates the fragment;
     * onDestroy drops its pending messages.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_REQUEST_SUCC:
                    // With at least one item the loading overlay is hidden; an empty or missing
                    // cart shows the cart_empty message instead.
                    if (cart != null && cart.getCartItemList().size() > 0) {
                        loadingView.setCartRecommend(false);
                        loadingView.hideLoading();
                    } else {
                        loadingView.showErrorMessage(R.string.cart_empty);
                    }
                    break;
                case HANDLE_REQUEST_ERROR:
                    // Keeps the existing list visible when items are loaded and only falls back to
                    // the failed view when there is nothing to show.
                    if (cart != null && cart.getCartItemList().size() > 0) {
                        loadingView.hideLoading();
                    } else {
                        loadingView.showFailedView();
                    }
                    if (msg.obj != null) {
                        XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    }
                    break;
                case HANDLE_CART_REQUEST_SUCC:
                    // showCart must run first, because the choose-all recalculation that follows
                    // acts on the newly installed cart.
                    showCart((Cart) msg.obj);

                    cart.updateChooseAllState(state, cartCallback);

                    break;
                case HANDLE_EDITCART_CHANGED:
                    refreshEditPage();
                    break;
                case HANDLE_BIND_SPECIAL_OFFER:
                    Logger.debug(TAG, "HANDLE_BIND_SPECIAL_OFFER");
                    // The boxed flag comes from postSpecialOfferUpdate: true wipes the offer list
                    // as well as its rows; false rebuilds one row per offer still in the cart. The
                    // price text is recomputed in both cases.
                    if ((Boolean) msg.obj) {
                        cart.getSpecialOfferList().clear();
                        specialOfferLayout.removeAllViews();
                    } else {
                        specialOfferLayout.removeAllViews();
                        for (final CartSpecialItem item : cart.getSpecialOfferList()) {
                            View specialofferView = createSpecialOfferView(item);
                            specialOfferLayout.addView(specialofferView);
                        }
                    }
                    updatePriceText();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit:
                // Mode switches are ignored while a request is showing the loading view.
                if (!loadingView.isLoading()) {
                    toggleEditMode();
                }
                break;
            case R.id.choose_all:
                // Choose-all acts on the list of the current mode. In normal mode, choosing
                // everything shows the loading view until the callback reports back. Clearing the
                // selection empties the offers locally, and the rebind then removes their rows.
                cart.chooseAll(state, cartCallback);
                cartAdapter.notifyDataSetChanged();
                if (state == State.NORMAL) {
                    if (cart.getChooseAllState(state)) {
                        loadingView.showLoading();
                    } else {
                        cart.getSpecialOfferList().clear();
                        postSpecialOfferUpdate(false);
                    }
                    updatePriceText();
                }
                break;
            case R.id.pay_button:
                // The same button settles in normal mode and deletes in edit mode; updateBottomBar
                // sets its label to match.
                if (state == State.EDIT) {
                    showRemoveDialog();
                } else {
                    settle();
                }
                break;
            case R.id.iv_cart_msg:
                Intent intent = new Intent();
                // Signed-in users open their messages; others are sent to the login entry screen.
                if (Account.INSTANCE.getLoginStatus()) {
                    intent.setClass(activity, MessageActivity.class);
                    activity.startActivity(intent);
                } else {
                    intent.setClass(activity, InitActivity.class);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Needs at least one selected edit item. Otherwise a toast is shown and no dialog opens.
     * Confirming shows the loading view and removes the selection, and the outcome comes back
     * through cartCallback under "remove_from_cart".
     */
    private void showRemoveDialog() {
        List<EditCartItem> list = cart.getSelectedEditCartItem();
        if (list.size() < 1) {
            XToast.showToast(R.string.no_edit_cartitem_selected, Toast.LENGTH_SHORT);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.remove_cartitem_layout,
                    null);
            DialogPlus dialog = DialogPlus.newDialog(activity)
                    .setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view))
                    .setCancelable(true)
                    .setOnDismissListener(new OnDismissListener() {

                        @Override
                        public void onDismiss(DialogPlus dialog) {
                        }
                    }).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                                case R.id.cancle:
                                    dialog.dismiss();
                                    break;
                                case R.id.confirm:
                                    // The loading view is shown before the request so further taps
                                    // on the edit button are ignored until a result arrives.
                                    loadingView.showLoading();
                                    cart.removeCartItems(cartCallback);
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    }).setFooter(R.layout.remove_cart_item_footer).create();
            dialog.show();
        }
    }

    /**
     * Needs at least one selected cart item before cart.createOrder is asked to start checkout
     * with the host activity.
     */
    private void settle() {
        List<CartItem> list = cart.getSelectedCartItem();
        if (list.size() < 1) {
            XToast.showToast(R.string.no_cartitem_selected, Toast.LENGTH_SHORT);
        } else {
            cart.createOrder(activity);
        }
    }

    /**
     * cart.switchState receives the mode being left, before the field flips. Offers are hidden in
     * edit mode and shown again in normal mode. The method is synchronized on the fragment.
     */
    private synchronized void toggleEditMode() {
        cart.switchState(state);
        if (state == State.NORMAL) {
            state = State.EDIT;
            specialOfferLayout.setVisibility(View.GONE);
            editButton.setText(R.string.complete);
        } else {
            state = State.NORMAL;
            specialOfferLayout.setVisibility(View.VISIBLE);
            editButton.setText(R.string.edit);
        }

        // Must follow the flip so getCount and getView read the list of the new mode.
        cartAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * Listens for two actions: a plain refresh reloads from the server, while a post-checkout
     * removal edits the local cart by the ids in "cart_item_ids".
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.e(TAG, "onReceive action:" + action);
            // loadCart skips the request if one is already showing the loading view.
            if ("action_refresh_cart_list".equals(action)) {
                loadCart();
            } else if ("remove_checkout_cartitem".equals(action) && cart != null) {
                Logger.e(TAG, " onReceive count:" + cart.getTotalNum());
                Logger.e(TAG, "id:" + intent.getStringExtra("cart_item_ids"));
                cart.removeCheckoutCartItems(intent.getStringExtra("cart_item_ids"));
                Logger.e(TAG, " onReceive count:" + cart.getTotalNum());
                cartAdapter.notifyDataSetChanged();
                // When checkout emptied the cart, the list and edit button are hidden and
                // recommendations are shown instead.
                if (cart.getCartItemList().size() == 0) {
                    loadingView.showErrorMessage(R.string.cart_empty);
                    loadingView.setCartRecommend(true);
                    contentView.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }
                // The new total is broadcast and shown in the title, and the offers and choose-all
                // box are recomputed for the reduced cart.
                sendCartCount(cart.getTotalNum());
                Logger.e(TAG, "onReceive->mCart.getTotalNum():" + cart.getTotalNum());
                titleText.setText(String.format(activity.getString(R.string.total_product),
                        cart.getTotalNum()));
                postSpecialOfferUpdate(false);
                cart.updateChooseAllState(state);
                updateBottomBar();
            }
        }

    };

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static Fragment newInstance() {
        return new CartFragment();
    }

    /**
     * The activity is kept for resources, broadcasts and starting screens.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Undoes the registrations made in onCreateView, so each new view registers exactly once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cartReceiver != null) {
            activity.unregisterReceiver(cartReceiver);
        }
        EventBusHelper.unregister(this);
        Logger.debug(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");
        // Drops queued messages so no queued callback result touches views after the fragment is
        // destroyed.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root.
        View content = inflater.inflate(R.layout.cart_layout, null);
        initViews(content);
        IntentFilter intent = new IntentFilter();
        intent.addAction("action_refresh_cart_list");
        intent.addAction("remove_checkout_cartitem");
        // Registered per view; onDestroyView unregisters it.
        this.activity.registerReceiver(cartReceiver, intent);
        EventBusHelper.register(this);
        return content;
    }

    /**
     * Looks up all views and wires click handling, then starts the first load. loadCart must come
     * after contentView, editButton, loadingView and cartAdapter are assigned, because its
     * signed-out branch uses all four.
     */
    private void initViews(View content) {
        contentView = content.findViewById(R.id.content_view);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        loadingView = (CartLoadingView) content.findViewById(R.id.loading);
        // The retry action on the loading view reloads the cart.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCart();
            }
        });
        listView = (ListView) content.findViewById(R.id.list);

        // Rows are built with the fragment's inflater; the recommendation list gets its own
        // adapter bound to the activity.
        cartAdapter = new CartAdapter(getLayoutInflater(null));
        listView.setAdapter(cartAdapter);

        recommendListView = (ListView) content.findViewById(R.id.cart_recommend);
        recommendAdapter = new CartRecommendAdapter(activity);
        recommendListView.setAdapter(recommendAdapter);

        editButton = (Button) content.findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);
        msgIcon = (ImageView) content.findViewById(R.id.iv_cart_msg);
        msgIcon.setOnClickListener(this);
        messageBadge = (TextView) content.findViewById(R.id.message_symbol);
        // The badge starts from the count held in MainActivity; zero hides it.
        if (MainActivity.messageCount == 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText("" + MainActivity.messageCount);
        }
        payButton = (Button) content.findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);
        totalPriceText = (TextView) content.findViewById(R.id.total_price);
        totalMinusText = (TextView) content.findViewById(R.id.total_minus);

        chooseAllBox = (CheckBox) content.findViewById(R.id.choose_all);

        chooseAllBox.setOnClickListener(this);

        specialOfferLayout = (LinearLayout) content.findViewById(R.id.special_offer);

        titleText = (TextView) content.findViewById(R.id.title);
        priceLayout = content.findViewById(R.id.price_layout);

        LinearLayout emptyBlackView = (LinearLayout) content
                .findViewById(R.id.empty_black_view);
        // setOnClickListener makes the view clickable again, so touches on this area are consumed
        // and only logged.
        emptyBlackView.setClickable(false);
        emptyBlackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.e(TAG, "black on click");
            }
        });
        loadCart();
        RelativeLayout carTitle = (RelativeLayout) content.findViewById(R.id.cart_title);
        // Looked up again below by the same id as titleLayout, so this empty listener is replaced
        // there.
        carTitle.setClickable(false);
        carTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // back to main
        RelativeLayout titleLayout = (RelativeLayout) content.findViewById(R.id.cart_title);
        ImageView backIcon = (ImageView) content.findViewById(R.id.car_back);
        // With the back button, a tap anywhere on the title bar finishes the host activity;
        // without it, the listener is cleared.
        if (showBackButton) {
            backIcon.setVisibility(View.VISIBLE);
            titleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            backIcon.setVisibility(View.GONE);
            titleLayout.setOnClickListener(null);
        }

    }

    /**
     * Each time the page becomes visible it reloads. This happens only when signed in and the view
     * exists, since loadCart needs the bound views.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (Account.INSTANCE.getLoginStatus() && getView() != null) {
                loadCart();
            }
        }
    }

    /**
     * Called by EventBus on the main thread; other event types are ignored.
     */
    public void onEventMainThread(EventInfo event) {
        switch (event.getType()) {
            // unread message count changed
            case 3:
                if (messageBadge != null) {
                    int count = (Integer) event.getObject();
                    // A count of zero hides the badge; any other count is shown as text, for
                    // example 5 shows "5".
                    if (count == 0) {
                        messageBadge.setVisibility(View.GONE);
                    } else {
                        messageBadge.setText("" + count);
                        messageBadge.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    /**
     * Signed in: shows the loading view and requests the cart unless a request is already in
     * progress, so repeated calls during loading are dropped. Signed out: drops the cart, hides
     * the list and edit button, shows the empty message with recommendations, and refreshes the
     * adapter so it reports zero rows.
     */
    private void loadCart() {
        if (Account.INSTANCE.getLoginStatus()) {
            if (!loadingView.isLoading()) {
                loadingView.showLoading();
                BrowseService.INSTANCE.getCartInfo(cartCallback,
                        Account.INSTANCE.getTokenId());
            }
        } else {
            cart = null;
            contentView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            loadingView.showErrorMessage(R.string.cart_empty);
            loadingView.setCartRecommend(true);
            cartAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only reachable from a normal-mode long press, so the position indexes the cart item list.
     * The background shapes of both actions are recoloured, which needs them to be
     * GradientDrawable shapes in the layout.
     */
    private void showItemPopup(View v, final int postion) {
        final CartItem cartItem = cart.getCartItemList().get(postion);
        View popupView = LayoutInflater.from(activity).inflate(R.layout.cart_pop_window, null,
                false);
        TextView deleteText = (TextView) popupView.findViewById(R.id.cart_delect);
        TextView moveText = (TextView) popupView.findViewById(R.id.move_to_collector);
        GradientDrawable drawable = (GradientDrawable) deleteText.getBackground();
        drawable.setColor(Color.WHITE);
        GradientDrawable morDrawable = (GradientDrawable) moveText.getBackground();
        morDrawable.setColor(Color.RED);
        final PopupWindow popupWin;
        // The popup is 400 pixels tall for an item with a non-zero minus id that is on top, and
        // 280 pixels otherwise.
        if (cartItem.getMinusId() != 0 && cartItem.isTop()) {
            popupWin = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
        } else {
            popupWin = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, 280, true);
        }
        popupWin.setTouchable(true);
        // Returning false lets every touch go on to the popup's normal handling.
        popupWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Colour 0 is a fully transparent background.
        popupWin.setBackgroundDrawable(new ColorDrawable(0));
        int x[] = new int[2];
        v.getLocationOnScreen(x);
        // Placed at the row's screen coordinates, so its top-left corner lines up with the
        // long-pressed row.
        popupWin.showAtLocation(v, Gravity.NO_GRAVITY, x[0], x[1]);
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes right away; the delete or move result comes back later through
                // cartCallback.
                cart.delectCart(cartItem, cartCallback);
                popupWin.dismiss();
            }
        });
        moveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cart.moveToCollector(cartItem, cartCallback);
                popupWin.dismiss();
            }
        });
    }

    /**
     * A null uri does nothing; otherwise the detail screen loads the uri under a fixed title.
     */
    private void openProductDetail(String uri) {
        if (uri != null) {
            Intent intent = new Intent(activity, ProductDetailActivity.class);
            intent.putExtra("title", activity.getString(R.string.product_detail));
            intent.putExtra("load_url", uri);
            activity.startActivity(intent);
        }
    }

    /**
     * Fills the parts of a row shared by both modes. Views are recycled, so every branch sets its
     * value back: the service icon is removed when absent and the child area is hidden when the
     * merchandise has no children.
     */
    private void bindItemView(final CartAdapter.ViewHolder holder, final CartItem item) {
        NeoImageLoader
                .getInstance()
                .displayImage(item.getMerchandise().getPic(), holder.goodsImage,
                        NetworkUtils.getImageOptions(activity));
        holder.goodsName.setText(item.getMerchandise().getName());
        holder.goodsFeature.setText(item.getMerchandise().getFeature());
        if (item.getMerchandise().hasService()) {
            Drawable drawable = ResourceUtils.getDrawable(activity, R.drawable.ns_insurance_icon);
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum dimensions first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.goodsName.setCompoundDrawablePadding((int) activity.getResources()
                    .getDimension(R.dimen.ns_6_dp));
            holder.goodsName.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.goodsName.setCompoundDrawables(null, null, null, null);
        }

        if (item.getMerchandise().hasChildren()) {
            holder.childLayout.setVisibility(View.VISIBLE);
        } else {
            holder.childLayout.setVisibility(View.GONE);
        }
        // Runs after getView has set the box's enabled state, so an out-of-stock child or service
        // can still disable the parent's checkbox.
        bindChildItems(holder.checkBox, holder.childLayout, item);

        if (holder.childLayout.getVisibility() == View.VISIBLE) {
            holder.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openProductDetail(item.getMerchandise().getUri());
                }
            });
        }
    }

    /**
     * Rebuilds the child area of a recycled row. It adds one row per child, then one per service.
     * In normal mode an out-of-stock entry disables and unchecks the parent's box, and in edit
     * mode it re-enables it. An in-stock entry never disables it. Example: children in stock, out
     * of stock, in stock leave the box disabled in normal mode.
     */
    private void bindChildItems(final CheckBox box, LinearLayout childLayout,
            CartItem cartItem) {
        // Recycled rows still hold the previous item's child views.
        childLayout.removeAllViews();
        List<Merchandise> serviceList = cartItem.getMerchandise().getService();
        List<Merchandise> childList = cartItem.getMerchandise().getChildren();
        if (childList != null && childList.size() > 0) {
            for (final Merchandise child : childList) {
                View childView = LayoutInflater.from(activity).inflate(
                        R.layout.goods_child_item, null);
                NeoImageLoader
                        .getInstance()
                        .displayImage(child.getPic(),
                                (ImageView) childView.findViewById(R.id.goods_image),
                                NetworkUtils.getImageOptions(activity));
                ((TextView) childView.findViewById(R.id.goods_name)).setText(child.getName());
                ((TextView) childView.findViewById(R.id.goods_feature)).setText(child
                        .getFeature());

                ((TextView) childView.findViewById(R.id.unit_price)).setText(String.format(
                        activity.getString(R.string.price), "" + child.calculatePrice()));
                ((TextView) childView.findViewById(R.id.goods_number)).setText(String.format(
                        activity.getString(R.string.count), child.getNumber()));
                // Child rows show the no-stock marker only in normal mode; in edit mode it is
                // hidden.
                if (!child.isInStock()) {
                    if (state == State.NORMAL) {
                        box.setEnabled(false);
                        box.setChecked(false);
                        ((TextView) childView.findViewById(R.id.no_child_stock))
                                .setVisibility(View.VISIBLE);
                        ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                                .setVisibility(View.VISIBLE);
                    } else {
                        box.setEnabled(true);
                        ((TextView) childView.findViewById(R.id.no_child_stock))
                                .setVisibility(View.GONE);
                        ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                                .setVisibility(View.GONE);
                    }
                } else {
                    if (box.isEnabled()) {
                        if (state == State.NORMAL) {
                            box.setEnabled(true);
                        }
                        ((TextView) childView.findViewById(R.id.no_child_stock))
                                .setVisibility(View.GONE);
                        ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                                .setVisibility(View.GONE);
                    } else {
                        ((TextView) childView.findViewById(R.id.no_child_stock))
                                .setVisibility(View.GONE);
                        ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                                .setVisibility(View.GONE);
                    }
                }
                childLayout.addView(childView);
            }
        }

        // Service rows use a fixed insurance image instead of a loaded picture.
        if (serviceList != null && serviceList.size() > 0) {
            for (final Merchandise child : serviceList) {
                View childView = LayoutInflater.from(activity).inflate(
                        R.layout.goods_child_item, null);
                ((ImageView) childView.findViewById(R.id.goods_image))
                        .setImageResource(R.drawable.ns_insurance);
                ((TextView) childView.findViewById(R.id.goods_name)).setText(child.getName());
                ((TextView) childView.findViewById(R.id.goods_feature)).setText(child
                        .getFeature());

                ((TextView) childView.findViewById(R.id.unit_price)).setText(String.format(
                        activity.getString(R.string.price), "" + child.calculatePrice()));
                ((TextView) childView.findViewById(R.id.goods_number)).setText(String.format(
                        activity.getString(R.string.count), child.getNumber()));
                // Unlike child rows, an out-of-stock service shows its no-stock marker in both
                // modes.
                if (!child.isInStock()) {
                    if (state == State.NORMAL) {
                        box.setEnabled(false);
                        box.setChecked(false);

                    } else {
                        box.setEnabled(true);
                    }
                    ((TextView) childView.findViewById(R.id.no_child_stock))
                            .setVisibility(View.VISIBLE);
                    ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                            .setVisibility(View.VISIBLE);
                } else {
                    if (box.isEnabled()) {
                        if (state == State.NORMAL) {
                            box.setEnabled(true);
                        }
                        ((TextView) childView.findViewById(R.id.no_child_stock))
                                .setVisibility(View.GONE);
                        ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                                .setVisibility(View.GONE);
                    } else {
                        ((TextView) childView.findViewById(R.id.no_child_stock))
                                .setVisibility(View.GONE);
                        ((ImageView) childView.findViewById(R.id.child_no_stock_bg))
                                .setVisibility(View.GONE);
                    }
                }
                childLayout.addView(childView);
            }
        }
    }

    /**
     * The flag is boxed as the message object: true clears the offer list, false rebuilds rows
     * from it.
     */
    private void postSpecialOfferUpdate(boolean empty) {
        uiHandler.obtainMessage(HANDLE_BIND_SPECIAL_OFFER, empty).sendToTarget();
    }

    /**
     * Builds one offer row. Its merchandise must be a SpecialOffer, because it is cast to one for
     * the price and name.
     */
    private View createSpecialOfferView(final CartSpecialItem item) {
        View content = LayoutInflater.from(activity).inflate(R.layout.special_offer_item, null);
        CheckBox check = (CheckBox) content.findViewById(R.id.special_offer_check);
        // The listener is removed before the initial check so setting the saved state does not run
        // it.
        check.setOnCheckedChangeListener(null);
        check.setChecked(item.isSelected());
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling an offer only changes its local selection and re-renders the totals; no
                // request is sent.
                item.setSelected(isChecked);
                updatePriceText();
            }
        });
        TextView desc = (TextView) content.findViewById(R.id.special_offer_desc);
        SpecialOffer offer = (SpecialOffer) item.getMerchandise();
        desc.setText(String.format(activity.getString(R.string.special_offer_desc),
                "" + offer.calculatePrice(), offer.getName()));
        return content;
    }

    /**
     * Called after the edit list changes. An emptied list switches back to normal mode, hides the
     * edit button and list, shows the empty message and recommendations, and clears the offers.
     * The count broadcast and title update run in every case.
     */
    private void refreshEditPage() {
        cartAdapter.notifyDataSetChanged();
        if (cart.getEditCartItemList().size() <= 0) {
            toggleEditMode();
            editButton.setVisibility(View.GONE);
            loadingView.showErrorMessage(R.string.cart_empty);
            loadingView.setCartRecommend(true);
            contentView.setVisibility(View.GONE);
            cart.getSpecialOfferList().clear();
            postSpecialOfferUpdate(false);
        }
        sendCartCount(cart.getTotalNum());
        Logger.e(TAG, "updateEditPage->mCart.getTotalNum():" + cart.getTotalNum());
        titleText.setText(String.format(activity.getString(R.string.total_product),
                cart.getTotalNum()));
    }

    /**
     * Other screens can show the count from this broadcast; this fragment's own receiver does not
     * listen for it.
     */
    private void sendCartCount(int count) {
        activity.sendBroadcast(new Intent("action_refresh_cart_count").putExtra(
                "count", count));
    }

    /**
     * If a cart was already shown, the new one gets the old cart and current mode through
     * cloneCart before replacing it. A cart with items shows the list, sets the title and count,
     * and recomputes the bottom bar. An empty cart hides the list, shows recommendations and
     * returns to normal mode. Both paths refresh the rows and rebind the offers.
     */
    private void showCart(Cart newCart) {
        if (cart != null && newCart != null) {
            newCart.cloneCart(cart, state);
            cart = newCart;
        } else {
            cart = newCart;
        }
        if (cart != null && cart.getCartItemList().size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            loadingView.setCartRecommend(false);
            sendCartCount(cart.getTotalNum());
            Logger.e(TAG, "showCart->mCart.getTotalNum():" + cart.getTotalNum());
            titleText.setText(String.format(activity.getString(R.string.total_product),
                    cart.getTotalNum()));
            editButton.setVisibility(View.VISIBLE);
            cart.updateChooseAllState(state);
            updateBottomBar();
        } else {
            // The empty cart is switched out of edit state while the field is reset to NORMAL, and
            // the edit button label and offer area are restored to match.
            cart.switchState(State.EDIT);
            editButton.setVisibility(View.GONE);
            loadingView.showErrorMessage(R.string.cart_empty);
            loadingView.setCartRecommend(true);
            contentView.setVisibility(View.GONE);
            sendCartCount(0);
            state = State.NORMAL;
            specialOfferLayout.setVisibility(View.VISIBLE);
            editButton.setText(R.string.edit);
        }
        cartAdapter.notifyDataSetChanged();
        postSpecialOfferUpdate(false);
    }

    /**
     * The choose-all box follows the current mode's list. Edit mode hides the totals with
     * INVISIBLE, so they keep their space, and labels the button delete. Normal mode shows and
     * recomputes them.
     */
    private void updateBottomBar() {
        chooseAllBox.setChecked(cart.getChooseAllState(state));
        if (state == State.EDIT) {
            priceLayout.setVisibility(View.INVISIBLE);
            payButton.setText(R.string.delete);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            payButton.setText(R.string.settlement);
            updatePriceText();
        }
    }

    /**
     * The total shown is the price minus the discount; for example, price 100.0 and minus 20.0
     * give 80.0, and the second line shows both 100.0 and 20.0. The float price is widened to
     * double for the subtraction.
     */
    private void updatePriceText() {
        float price = cart.calculatePrice();
        double minus = cart.calculateMinusPrice();
        totalPriceText.setText(String.format(activity.getString(R.string.price_f), price - minus));
        totalMinusText.setText(String.format(
                activity.getString(R.string.total_price_and_minus_price), price, minus));
    }

    /**
     * The rows come from the cart item list in normal mode and from the edit item list in edit
     * mode. state is read on each call, so any mode change must be followed by
     * notifyDataSetChanged.
     */
    private class CartAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CartAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Zero rows when no cart is loaded or the mode's list is null.
            if (cart != null) {
                if (state == State.NORMAL) {
                    return cart.getCartItemList() != null ? cart.getCartItemList().size() : 0;
                } else {
                    return (cart.getEditCartItemList() != null ? cart
                            .getEditCartItemList().size() : 0);
                }
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (cart != null) {
                if (state == State.NORMAL) {
                    return cart.getCartItemList() != null ? cart.getCartItemList().get(position) : null;
                } else {
                    return (cart.getEditCartItemList() != null ? cart.getEditCartItemList().get(position)
                            : null);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // cart.adjustNormalCartItem runs before every refresh of the list, including refreshes
            // triggered by mode switches and checkbox changes.
            if (cart != null) {
                cart.adjustNormalCartItem();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, final View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder viewHolder;
            // Standard holder pattern: views are looked up once per inflated row and kept in the
            // view's tag for reuse.
            if (view == null) {
                view = inflater.inflate(R.layout.cart_goods_item, null);
                viewHolder = new ViewHolder();

                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.goods_check);
                viewHolder.goodsImage = (ImageView) view.findViewById(R.id.goods_image);

                viewHolder.carLine = (LinearLayout) view.findViewById(R.id.car_line);

                viewHolder.goodsName = (TextView) view.findViewById(R.id.goods_name);
                viewHolder.goodsNumber = (TextView) view.findViewById(R.id.goods_number);
                viewHolder.goodsFeature = (TextView) view.findViewById(R.id.goods_feature);
                viewHolder.unitPrice = (TextView) view.findViewById(R.id.unit_price);
                viewHolder.totalPrice = (TextView) view.findViewById(R.id.total_price);
                viewHolder.countEdit = (NumEditText) view.findViewById(R.id.net_cart_count);

                viewHolder.priceInfoLayout = (RelativeLayout) view
                        .findViewById(R.id.price_info_layout);

                viewHolder.childLayout = (LinearLayout) view.findViewById(R.id.child);
                viewHolder.divider = view.findViewById(R.id.divider);

                viewHolder.activityText = (TextView) view.findViewById(R.id.activity);
                viewHolder.activityLayout = (RelativeLayout) view
                        .findViewById(R.id.layout_activity);
                viewHolder.noStockBg = (ImageView) view.findViewById(R.id.no_stock_bg);
                viewHolder.noStockText = (TextView) view.findViewById(R.id.no_stock);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            final CartItem item;
            if (state == State.NORMAL) {
                item = cart.getCartItemList().get(position);

                viewHolder.priceInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.countEdit.setVisibility(View.GONE);
                viewHolder.goodsNumber.setVisibility(View.VISIBLE);
                viewHolder.goodsNumber.setText(String.format(
                        activity.getString(R.string.count), item.getNumber()));
                // The old listener is removed before setChecked, so binding a recycled row does
                // not fire a selection request.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(item.isSelected());
                viewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(final CompoundButton buttonView,
                                    final boolean isChecked) {
                                // Selecting an item in normal mode shows the loading view and
                                // recomputes choose-all with cartCallback. The loading view is
                                // then hidden by the callback's result.
                                item.setSelected(isChecked);
                                loadingView.showLoading();
                                cart.updateChooseAllState(state, cartCallback);
                                updateBottomBar();
                                cartAdapter.notifyDataSetChanged();
                            }
                        });
                viewHolder.unitPrice.setText(String.format(
                        activity.getString(R.string.sale_price),
                        "" + item.getMerchandise().calculatePrice()));
                viewHolder.totalPrice.setText(String.format(
                        activity.getString(R.string.count_price), "" + item.getPrice()));
                viewHolder.carLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openProductDetail(item.getMerchandise().getUri());
                    }
                });
                final View itemView = view;
                // A long press opens the delete and move popup for this row's position.
                viewHolder.carLine.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showItemPopup(itemView, position);
                        return true;
                    }
                });
                // An out-of-stock item cannot be selected. If it was checked, the
                // setChecked(false) here runs the listener attached above.
                if (!item.isInStock()) {
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(false);

                    viewHolder.noStockText.setVisibility(View.VISIBLE);
                    viewHolder.noStockBg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.noStockText.setVisibility(View.GONE);
                    viewHolder.noStockBg.setVisibility(View.GONE);
                }
                bindItemView(viewHolder, item);
            } else {
                viewHolder.priceInfoLayout.setVisibility(View.GONE);
                viewHolder.countEdit.setVisibility(View.VISIBLE);
                viewHolder.goodsNumber.setVisibility(View.GONE);
                // Edit rows wrap the original cart item; the quantity editor starts at its current
                // number.
                final EditCartItem editCartItem = cart.getEditCartItemList().get(position);
                item = editCartItem.getOriginCartItem();

                viewHolder.countEdit.setNum(item.getNumber());
                // A new listener per bind, so the add and minus buttons always act on the edit
                // item of this position.
                EditItemClickListener clickListener = new EditItemClickListener(editCartItem);
                viewHolder.countEdit.addButton.setOnClickListener(clickListener);
                viewHolder.countEdit.minusButton.setOnClickListener(clickListener);
                // Edit rows do not open details or popups, and their checkbox stays enabled
                // whatever the stock.
                viewHolder.carLine.setOnClickListener(null);
                viewHolder.carLine.setOnLongClickListener(null);
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(editCartItem.isSelected());
                viewHolder.checkBox.setEnabled(true);
                viewHolder.noStockText.setVisibility(View.GONE);
                viewHolder.noStockBg.setVisibility(View.GONE);
                viewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {
                                editCartItem.setSelected(isChecked);
                                cart.updateChooseAllState(state, cartCallback);
                                updateBottomBar();
                                cartAdapter.notifyDataSetChanged();
                            }
                        });
                viewHolder.unitPrice.setText(String.format(
                        activity.getString(R.string.sale_price),
                        "" + item.getMerchandise().calculatePrice()));
                bindItemView(viewHolder, item);
            }
            // Discounted merchandise shows its minus rule in the activity strip; other rows hide
            // it.
            if (item != null && item.getMerchandise().isMinus()) {
                viewHolder.activityLayout.setVisibility(View.VISIBLE);
                viewHolder.activityText.setText(item.getMinusRule());
            } else {
                viewHolder.activityLayout.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Cached child views of one recycled row.
         */
        private class ViewHolder {
            public CheckBox checkBox;
            public ImageView goodsImage;
            public TextView goodsName;
            public TextView goodsNumber;
            public TextView goodsFeature;
            public TextView unitPrice;
            public TextView totalPrice;
            public NumEditText countEdit;
            public RelativeLayout priceInfoLayout;
            public LinearLayout childLayout;
            public View divider;
            public TextView activityText;
            public RelativeLayout activityLayout;
            public LinearLayout carLine;
            public ImageView noStockBg;
            public TextView noStockText;
        }
    }

    /**
     * Handles the add and minus buttons of one edit row. It changes the local quantity only within
     * increasable and decreasable, then sends the update. The result arrives through cartCallback
     * under "update_cart", and a failed update toasts the server text or update_cart_fail.
     */
    private class EditItemClickListener implements View.OnClickListener {

        private EditCartItem editCartItem;

        public EditItemClickListener(EditCartItem editCartItem) {
            this.editCartItem = editCartItem;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.iv_product_num_add:
                    // A press past the allowed quantity does nothing; no loading view and no
                    // request.
                    if (editCartItem.increasable()) {
                        loadingView.showLoading();
                        editCartItem.increaseNumber();
                        Logger.debug(TAG, "increase->" + editCartItem.getSelectedNumber());
                        cart.updateCartItem(editCartItem, cartCallback);
                    }
                    break;

                case R.id.iv_product_num_des:
                    // Same as the add case: a decrease past the allowed quantity sends nothing.
                    if (editCartItem.decreasable()) {
                        loadingView.showLoading();
                        editCartItem.decreaseNumber();
                        cart.updateCartItem(editCartItem, cartCallback);
                    }
                    break;
            }
        }
    }
}
