/*
 * Shows the signed-in user's shopping cart and lets them select items, change quantities, delete
 * items or move them to the collector, and submit an order, with a recommendation list and special
 * offers alongside. Cart data arrives through cartCallBack from BrowseService and the Cart model.
 * Each callback result becomes a CartHandler message, and the handler updates the views on the
 * main thread. The state field switches the page between NORMAL and EDIT. CartAdapter reads the
 * plain item list in NORMAL and the edit item list in EDIT, so state and the adapter must always
 * be refreshed together. Broadcasts and EventBus events from other screens trigger reloads, item
 * removal and badge updates.
 */
package cn.dradaria.nubiashop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import cn.dradaria.nubiashop.ui.cart.CartFragment;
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

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Clicks on the edit button, the choose-all box, the pay button and the message icon all go
 * through this class's own onClick.
 */
public class CartActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    /**
     * The cart list area. It is hidden whenever the cart is empty or the user is logged out, and
     * loadingView shows the empty message in its place.
     */
    private View contentView;

    /**
     * Shows the loading, empty and failed states. Its isLoading() also guards against starting a
     * second cart request or a mode switch while one is pending.
     */
    private CartLoadingView loadingView;

    private ListView cartListView;

    private ListView recommendListView;
    
    /**
     * Refilled by showCart through getCartRecommend each time a cart arrives.
     */
    private CartRecommendAdapter   recommendAdapter;

    private CartAdapter cartAdapter;

    /**
     * Holds one row per special offer. Only handler message 5 rebuilds it, and it is hidden in
     * EDIT mode.
     */
    private LinearLayout specialOfferLayout;

    /**
     * Log tag for every message in this class, including those from the static handler.
     */
    private static final String TAG3 = CartActivity.class.getName();

    /**
     * Null until the first successful load, and null again after a load while logged out. showCart
     * replaces it wholesale on every reload.
     */
    private Cart cart;

    private TextView titleText;

    private Button editButton;

    private Button payButton;

    private ImageView messageIcon;

    private TextView messageBadge;

    private View priceLayout;
    
    private TextView recommendTitle;

    private View recommendLine;

    private TextView totalPriceText;

    private TextView totalMinusText;

    private CheckBox chooseAllCheckBox;

    /**
     * The current page mode, starting as NORMAL. It decides which list the adapter shows, what the
     * pay button does and whether prices are visible.
     */
    private CartFragment.State state = CartFragment.State.NORMAL;

    /**
     * Created in initViews. It must exist before loadCartInfo or any callback runs, because every
     * callback posts to it.
     */
    private CartHandler handler;

    /**
     * Every outcome of a cart request is forwarded to handler, so views are touched only inside
     * CartHandler.handleMessage.
     */
    private ICartCallBack cartCallBack = new ICartCallBack() {
        @Override
        public void onSuccess(String request, Object data) {
            Logger.e(TAG3, " onSuccess request:" + request);
            // Message 1 is queued before message 3 for a cart-info result. The loading view is
            // therefore first settled against the old cart, and showCart then replaces that cart.
            handler.sendEmptyMessage(1);

            // For offer, update and remove requests, success just rebuilds the offer rows from the
            // cart's current list.
            if ("get_special".equals(request)) {
                setSpecialOfferLoading(false);
            } else if ("update_cart".equals(request)) {
                Logger.e(TAG3, "updatew cart succ->");
                setSpecialOfferLoading(false);
            } else if ("remove_from_cart".equals(request)) {
                Logger.e(TAG3, "remove from cart succ");
                setSpecialOfferLoading(false);
            } else if ("request_cart_info".equals(request)) {
                // The loaded Cart travels to showCart as the message object.
                handler.obtainMessage(3, data).sendToTarget();
            }
        }

        @Override
        public void onError(String command, String endCommand,
                AppException exception) {
            Logger.e(TAG3, "mCallback onError:" + endCommand);
            // errorMessage stays null for outcomes that should not toast. Message 2 still runs, so
            // the spinner is always hidden or replaced by the failed view.
            String errorMessage = null;
            String error = exception.getDescription();
            // command names the request that was started and endCommand the step that failed. For
            // example, an update_cart whose get_special step fails only clears the offers, with no
            // toast. A failure in update_cart itself toasts the description, or the
            // update_cart_fail text when the description is empty.
            if ("get_special".equals(command)) {
                setSpecialOfferLoading(true);
                errorMessage = exception.getDescription();
            } else if ("update_cart".equals(command)) {
                if ("get_special".equals(endCommand)) {
                    Logger.e(TAG3, "updatew cart error->" + endCommand + ";"
                            + exception.getCode());
                    setSpecialOfferLoading(true);
                } else if ("update_cart".equals(endCommand)) {
                    Logger.e(TAG3, "updatew cart error->" + endCommand + ";"
                            + exception.getCode());
                    if (TextUtils.isEmpty(error)) {
                        errorMessage = CartActivity.this.getApplication()
                                .getString(R.string.update_cart_fail);
                    } else {
                        errorMessage = error;
                    }
                } else {
                    errorMessage = error;
                }
            } else if ("remove_from_cart".equals(command)) {
                if ("get_special".equals(endCommand)) {
                    Logger.e(TAG3, "remove from cart error->"
                            + exception.getCode() + ";" + endCommand);
                    setSpecialOfferLoading(true);
                } else if ("remove_from_cart".equals(endCommand)) {
                    Logger.e(TAG3, "remove from cart error->"
                            + exception.getCode() + ";" + endCommand);
                    // A failed removal always shows the fixed delete_cart_fail text and ignores
                    // the exception's description.
                    errorMessage = CartActivity.this.getApplication().getString(
                            R.string.delete_cart_fail);
                } else {
                    errorMessage = error;
                }
            } else if ("request_cart_info".equals(command)) {
                // A failed cart load shows no toast. Message 2 then shows the failed view when no
                // cart with items exists, and the refresh click on that view calls loadCartInfo
                // again.
                Logger.e(TAG3, "cart info error->" + exception.getCode());
            } else {
                errorMessage = error;
            }
            handler.obtainMessage(2, errorMessage).sendToTarget();
        }

        @Override
        public void onEditListChanged() {
            // Message 4 rebuilds the edit page through refreshEditPage.
            handler.sendEmptyMessage(4);
        }
    };

    /**
     * Registered in onCreate for the two actions in its filter and unregistered in onDestroy.
     */
    private BroadcastReceiver cartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.e(TAG3, "onReceive action:" + action);
            if ("action_refresh_cart_list".equals(action)) {
                loadCartInfo();
            } else if ("remove_checkout_cartitem".equals(action)
                    && cart != null) {
                Logger.e(TAG3, " onReceive count:" + cart.getTotalNum());
                Logger.e(TAG3, "id:" + intent.getStringExtra("cart_item_ids"));
                cart.removeCheckoutCartItems(intent
                        .getStringExtra("cart_item_ids"));
                Logger.e(TAG3, " onReceive count:" + cart.getTotalNum());
                cartAdapter.notifyDataSetChanged();
                // When the last item goes, the page switches to the empty state with
                // recommendations. The rest of the block still runs and updates the count, title
                // and offers.
                if (cart.getCartItemList().size() == 0) {
                    loadingView.showErrorMessage(R.string.cart_empty);
                    loadingView.setCartRecommend(true);
                    contentView.setVisibility(View.GONE);
                    editButton.setVisibility(View.GONE);
                }

                // The new total is stored in Account and broadcast to other screens, and the title
                // is then redrawn from the same total.
                broadcastCartCount(cart.getTotalNum());
                Logger.e(TAG3,
                        "onReceive->mCart.getTotalNum():" + cart.getTotalNum());
                titleText.setText(String.format(getApplication().getString(
                        R.string.total_product), cart.getTotalNum()));
                setSpecialOfferLoading(false);
                // Choose-all state is recomputed here without the callback, and the bottom bar is
                // then redrawn from it.
                cart.updateChooseAllState(state);
                updateBottomBar();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar and asks for dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        setContentView(R.layout.cart_layout);

        // Only these two actions reach cartReceiver. action_refresh_cart_count, which this class
        // itself sends, is not among them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_refresh_cart_list");
        filter.addAction("remove_checkout_cartitem");
        registerReceiver(cartReceiver, filter);

        EventBusHelper.register(this);
        // initViews must run before loadCartInfo, because it creates handler and loadingView, and
        // both loadCartInfo and cartCallBack use them.
        initViews();
        loadCartInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_edit:
            // Mode switches are ignored while the loading view is busy, so the mode cannot change
            // under a pending request.
            if (!loadingView.isLoading()) {
                toggleEditMode();
            }
            break;
        // chooseAll acts on the list for the current mode and receives cartCallBack. In NORMAL
        // mode, choosing all shows the spinner until a callback answers. Clearing all instead
        // drops the special offers at once and rebinds the now-empty offer list through message 5.
        // Both cases recompute the totals.
        case R.id.choose_all:
            cart.chooseAll(state, cartCallBack);
            cartAdapter.notifyDataSetChanged();
            if (state == CartFragment.State.NORMAL) {
                if (cart.getChooseAllState(state)) {
                    loadingView.showLoading();
                } else {
                    cart.getSpecialOfferList().clear();
                    setSpecialOfferLoading(false);
                }
                updatePriceText();
            }
            break;
        // In EDIT mode the pay button deletes the selected edit items; in NORMAL mode it submits
        // an order.
        case R.id.pay_button:
            if (state == CartFragment.State.EDIT) {
                showRemoveDialog();
            } else {
                submitOrder();
            }
            break;
        case R.id.iv_cart_msg:
            Intent intent = new Intent();
            // Logged-out users are sent to the login entry screen instead of the message list.
            if (Account.INSTANCE.getLoginStatus()) {
                intent.setClass(this, MessageActivity.class);
                startActivity(intent);
            } else {
                intent.setClass(this, InitActivity.class);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * At least one edit item must be selected; otherwise a toast is shown and no dialog opens.
     */
    private void showRemoveDialog() {
        if (cart.getSelectedEditCartItem().size() < 1) {
            XToast.showToast(R.string.no_edit_cartitem_selected, Toast.LENGTH_SHORT);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.remove_cartitem_layout, null);
            DialogPlus.newDialog(this).setContentHolder(new com.orhanobut.dialogplus.ViewHolder(view)).setCancelable(true)
                    .setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialog) {
                        }
                    }).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            switch (view.getId()) {
                            case R.id.confirm:
                                // Confirm shows the spinner and starts the removal, and the result
                                // comes back through cartCallBack as remove_from_cart.
                                loadingView.showLoading();
                                cart.removeCartItems(cartCallBack);
                                dialog.dismiss();
                                break;
                            case R.id.cancle:
                                dialog.dismiss();
                                break;
                            }
                        }
                    }).setFooter(R.layout.remove_cart_item_footer).create().show();
        }
    }

    /**
     * Orders are placed only with at least one selected item. createOrder receives this activity.
     */
    private void submitOrder() {
        if (cart.getSelectedCartItem().size() < 1) {
            XToast.showToast(R.string.no_cartitem_selected, Toast.LENGTH_SHORT);
        } else {
            cart.createOrder(this);
        }
    }

    /**
     * cart.switchState receives the mode being left, before the field flips; for example, going
     * from NORMAL to EDIT calls switchState(NORMAL). Offers are hidden while editing. The adapter
     * refresh is required because getCount and getView read a different list once state changes.
     */
    private synchronized void toggleEditMode() {
        cart.switchState(state);
        if (state == CartFragment.State.NORMAL) {
            state = CartFragment.State.EDIT;
            specialOfferLayout.setVisibility(View.GONE);
            editButton.setText(R.string.complete);
        } else {
            state = CartFragment.State.NORMAL;
            specialOfferLayout.setVisibility(View.VISIBLE);
            editButton.setText(R.string.edit);
        }
        cartAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    @Override
    public void onDestroy() {
        // Removing all queued handler messages ensures that none runs against this destroyed
        // activity's views. The weak reference in CartHandler covers the case where the activity
        // has already been collected.
        super.onDestroy();
        Logger.debug(TAG3, "onDestroy");
        if (cartReceiver != null) {
            unregisterReceiver(cartReceiver);
        }
        EventBusHelper.unregister(this);

        Logger.debug(TAG3, "onDestroyView");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void initViews() {
        // The handler is built on the UI thread here, with the main looper, so its messages are
        // handled on the main thread.
        handler = new CartHandler(getMainLooper(), this);
        contentView = findViewById(R.id.content_view);
        // The content view takes initial focus, so no other view in the layout receives it when
        // the page opens.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        loadingView = (CartLoadingView) findViewById(R.id.loading);
        // The refresh action on the loading view retries the cart load, for example after a
        // failure.
        loadingView.setRefreshClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCartInfo();
            }
        });

        cartListView = (ListView) findViewById(R.id.list);
        cartAdapter = new CartAdapter(getLayoutInflater());
        cartListView.setAdapter(cartAdapter);

        recommendListView = (ListView) findViewById(R.id.cart_recommend);
        recommendAdapter = new CartRecommendAdapter(this);
        recommendListView.setAdapter(recommendAdapter);
        recommendTitle = (TextView) findViewById(R.id.tv_cart_recommend);
        recommendLine = findViewById(R.id.line_cart_recommend);
        
        editButton = (Button) findViewById(R.id.btn_edit);
        editButton.setOnClickListener(this);

        messageIcon = (ImageView) findViewById(R.id.iv_cart_msg);
        messageIcon.setOnClickListener(this);
        messageBadge = (TextView) findViewById(R.id.message_symbol);
        // The badge starts from MainActivity's static count and is later kept current by EventBus
        // events of type 3.
        if (MainActivity.messageCount == 0) {
            messageBadge.setVisibility(View.GONE);
        } else {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText(MainActivity.messageCount + "");
        }

        payButton = (Button) findViewById(R.id.pay_button);
        payButton.setOnClickListener(this);

        totalPriceText = (TextView) findViewById(R.id.total_price);
        totalMinusText = (TextView) findViewById(R.id.total_minus);

        chooseAllCheckBox = (CheckBox) findViewById(R.id.choose_all);
        chooseAllCheckBox.setOnClickListener(this);

        specialOfferLayout = (LinearLayout) findViewById(R.id.special_offer);
        titleText = (TextView) findViewById(R.id.title);
        priceLayout = findViewById(R.id.price_layout);

        // setOnClickListener makes a view clickable again, so the preceding setClickable(false)
        // does not stop this view from consuming taps.
        LinearLayout mEmptyBlackView = (LinearLayout) findViewById(R.id.empty_black_view);
        mEmptyBlackView.setClickable(false);
        mEmptyBlackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.e(TAG3, "black on click");
            }
        });
        
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.cart_title);
        layout.setClickable(false);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
            }
        });
        
        // The back icon is only made visible here. The listener below replaces the earlier empty
        // one on the title layout, so a tap anywhere on the title bar finishes the activity.
        final ImageView backIv = (ImageView) findViewById(R.id.car_back);
        backIv.setVisibility(View.VISIBLE);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CartActivity.this.finish();
            }
        });
        
    }

    
    // EventBus callback, delivered on the main thread
    public void onEventMainThread(EventInfo event) {
        // Both handled types cast the event object to Integer, so senders must supply an Integer
        // there. Any other type is ignored.
        switch (event.getType()) {
        case 3:
            // Type 3 carries the unread message count. A count of 0 hides the badge; any other
            // count is shown as text.
            if (messageBadge != null) {
                int count = (Integer) event.getObject();
                if (count == 0) {
                    messageBadge.setVisibility(View.GONE);
                } else {
                    messageBadge.setText("" + count);
                    messageBadge.setVisibility(View.VISIBLE);
                }
            }
            break;
            
        // Type 5 carries a count. The recommendation title and its divider are shown only when the
        // count is 0 and hidden for any other value.
        case 5:
            int num = (Integer) event.getObject();
            if (num == 0) {
                recommendTitle.setVisibility(View.VISIBLE);
                recommendLine.setVisibility(View.VISIBLE);
            } else {
                recommendTitle.setVisibility(View.GONE);
                recommendLine.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * When logged in, a cart request starts only if the spinner is not already showing, so
     * repeated refreshes do not stack requests; the result arrives through cartCallBack. When
     * logged out, the cart is dropped and the empty page with recommendations appears, and the
     * adapter refresh then reports zero rows because cart is null.
     */
    private void loadCartInfo() {
        if (Account.INSTANCE.getLoginStatus()) {
            if (!loadingView.isLoading()) {
                loadingView.showLoading();
                BrowseService.INSTANCE.getCartInfo(cartCallBack,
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
     * Builds the long-press menu for the NORMAL-mode item at position. Its delete and
     * move-to-collector actions both report back through cartCallBack.
     */
    private void showItemPopup(View anchorView, int position) {
        final CartItem cartItem = cart.getCartItemList().get(position);
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.cart_pop_window, null, false);
        TextView cartDelect = (TextView) contentView
                .findViewById(R.id.cart_delect);
        TextView moveToCollector = (TextView) contentView
                .findViewById(R.id.move_to_collector);
        // The two action backgrounds are GradientDrawables recoloured here: opaque white for
        // delete and opaque red for move.
        GradientDrawable gradientDrawable = (GradientDrawable) cartDelect
                .getBackground();
        gradientDrawable.setColor(0xffffffff);
        GradientDrawable gradientDrawable1 = (GradientDrawable) moveToCollector
                .getBackground();
        gradientDrawable1.setColor(0xffff0000);
        final PopupWindow popupWindow;
        // The popup is 400 pixels tall when the item has a nonzero minus id and isTop is true, and
        // 280 pixels otherwise.
        if (cartItem.getMinusId() != 0 && cartItem.isTop()) {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, 400, true);
        } else {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, 280, true);
        }

        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

        // A background drawable is set so the focusable popup can be dismissed by a tap outside
        // it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // The popup's top-left corner is placed at the anchor row's on-screen top-left.
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                anchorLocation[0], anchorLocation[1]);
        // Each action dismisses the popup at once, and its outcome reaches the page later through
        // cartCallBack.
        cartDelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cart.delectCart(cartItem, cartCallBack);
                popupWindow.dismiss();
            }
        });
        moveToCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cart.moveToCollector(cartItem, cartCallBack);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * A null url does nothing. Otherwise the detail screen receives the product_detail title and
     * the url under load_url.
     */
    private void openProductDetail(String url) {
        if (url != null) {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("title",
                    getApplication().getString(R.string.product_detail));

            intent.putExtra("load_url", url);
            startActivity(intent);
        }
    }

    /**
     * Fills the parts of a row that both modes share: picture, name, feature, service icon and the
     * nested child and service rows. A tap on the nested area opens the product's detail page.
     */
    private void bindCartItem(CartAdapter.ViewHolder holder,
            final CartItem item) {
        NeoImageLoader.getInstance().displayImage(item.getMerchandise().getPic(),
                holder.picture,
                NetworkUtils.getImageOptions(AppContext.getAppContext()));
        holder.nameText.setText(item.getMerchandise().getName());
        holder.featureText.setText(item.getMerchandise().getFeature());
        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to its
        // minimum size. The else branch removes an icon that a recycled row may still carry.
        if (item.getMerchandise().hasService()) {
            Drawable drawable = ResourceUtils.getDrawable(getApplicationContext(),
                    R.drawable.ns_insurance_icon);

            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            holder.nameText
                    .setCompoundDrawablePadding((int) getApplication()
                            .getResources().getDimension(R.dimen.ns_6_dp));
            holder.nameText.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.nameText.setCompoundDrawables(null, null, null, null);
        }

        // Visibility depends only on hasChildren, so the service rows added below stay hidden for
        // an item that has no children.
        if (item.getMerchandise().hasChildren()) {
            holder.childLayout.setVisibility(View.VISIBLE);
        } else {
            holder.childLayout.setVisibility(View.GONE);
        }
        addChildViews(holder.checkBox, holder.childLayout, item);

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
     * Rebuilds the nested rows on every bind, one row per child and then one per service. In
     * NORMAL mode an out-of-stock entry disables and unchecks the parent row's checkbox; in EDIT
     * mode it re-enables it. The in-stock branch tests checkBox.isEnabled(), so a box disabled by
     * an earlier entry stays disabled. For example, children that are in stock, out of stock, then
     * in stock leave the box disabled.
     */
    private void addChildViews(CheckBox checkBox, LinearLayout layout,
            CartItem item) {
        // Clearing first is needed because list rows are recycled and would otherwise keep the
        // previous item's nested rows.
        layout.removeAllViews();
        List<Merchandise> services = item.getMerchandise().getService();
        List<Merchandise> children = item.getMerchandise().getChildren();
        if (children != null && children.size() > 0) {
            for (Merchandise merchandise : children) {
                View childView = LayoutInflater.from(this).inflate(
                        R.layout.goods_child_item, null);
                ImageView image = (ImageView) childView
                        .findViewById(R.id.goods_image);
                NeoImageLoader.getInstance().displayImage(merchandise.getPic(),
                        image,
                        NetworkUtils.getImageOptions(AppContext.getAppContext()));
                TextView name = (TextView) childView
                        .findViewById(R.id.goods_name);
                name.setText(merchandise.getName());
                TextView feature = (TextView) childView
                        .findViewById(R.id.goods_feature);
                feature.setText(merchandise.getFeature());
                TextView price = (TextView) childView
                        .findViewById(R.id.unit_price);
                price.setText(String.format(getApplication().getString(
                        R.string.price), merchandise.calculatePrice() + ""));
                TextView number = (TextView) childView
                        .findViewById(R.id.goods_number);
                number.setText(String.format(getApplication().getString(
                        R.string.count), merchandise.getNumber()));
                // For children, the no-stock label and its background show only in NORMAL mode.
                if (!merchandise.isInStock()) {
                    if (state == CartFragment.State.NORMAL) {
                        checkBox.setEnabled(false);
                        checkBox.setChecked(false);
                        TextView noStock = (TextView) childView
                                .findViewById(R.id.no_child_stock);
                        noStock.setVisibility(View.VISIBLE);
                        ImageView noStockBg = (ImageView) childView
                                .findViewById(R.id.child_no_stock_bg);
                        noStockBg.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setEnabled(true);
                        TextView noStock = (TextView) childView
                                .findViewById(R.id.no_child_stock);
                        noStock.setVisibility(View.GONE);
                        ImageView noStockBg = (ImageView) childView
                                .findViewById(R.id.child_no_stock_bg);
                        noStockBg.setVisibility(View.GONE);
                    }
                } else if (checkBox.isEnabled()) {
                    if (state == CartFragment.State.NORMAL) {
                        checkBox.setEnabled(true);
                    }
                    TextView noStock = (TextView) childView
                            .findViewById(R.id.no_child_stock);
                    noStock.setVisibility(View.GONE);
                    ImageView noStockBg = (ImageView) childView
                            .findViewById(R.id.child_no_stock_bg);
                    noStockBg.setVisibility(View.GONE);
                } else {
                    TextView noStock = (TextView) childView
                            .findViewById(R.id.no_child_stock);
                    noStock.setVisibility(View.GONE);
                    ImageView noStockBg = (ImageView) childView
                            .findViewById(R.id.child_no_stock_bg);
                    noStockBg.setVisibility(View.GONE);
                }
                layout.addView(childView);
            }
        }

        // Services use the same row layout but a fixed insurance picture. Unlike children, an
        // out-of-stock service shows its no-stock marks in both modes.
        if (services != null && services.size() > 0) {
            for (Merchandise merchandise : services) {
                View childView = LayoutInflater.from(this).inflate(
                        R.layout.goods_child_item, null);
                ImageView image = (ImageView) childView
                        .findViewById(R.id.goods_image);
                image.setImageResource(R.drawable.ns_insurance);
                TextView name = (TextView) childView
                        .findViewById(R.id.goods_name);
                name.setText(merchandise.getName());
                TextView feature = (TextView) childView
                        .findViewById(R.id.goods_feature);
                feature.setText(merchandise.getFeature());
                TextView price = (TextView) childView
                        .findViewById(R.id.unit_price);
                price.setText(String.format(getApplication().getString(
                        R.string.price), merchandise.calculatePrice() + ""));
                TextView number = (TextView) childView
                        .findViewById(R.id.goods_number);
                number.setText(String.format(getApplication().getString(
                        R.string.count), merchandise.getNumber()));
                if (!merchandise.isInStock()) {
                    if (state == CartFragment.State.NORMAL) {
                        checkBox.setEnabled(false);
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setEnabled(true);
                    }
                    TextView noStock = (TextView) childView
                            .findViewById(R.id.no_child_stock);
                    noStock.setVisibility(View.VISIBLE);
                    ImageView noStockBg = (ImageView) childView
                            .findViewById(R.id.child_no_stock_bg);
                    noStockBg.setVisibility(View.VISIBLE);
                } else if (checkBox.isEnabled()) {
                    if (state == CartFragment.State.NORMAL) {
                        checkBox.setEnabled(true);
                    }
                    TextView noStock = (TextView) childView
                            .findViewById(R.id.no_child_stock);
                    noStock.setVisibility(View.GONE);
                    ImageView noStockBg = (ImageView) childView
                            .findViewById(R.id.child_no_stock_bg);
                    noStockBg.setVisibility(View.GONE);
                } else {
                    TextView noStock = (TextView) childView
                            .findViewById(R.id.no_child_stock);
                    noStock.setVisibility(View.GONE);
                    ImageView noStockBg = (ImageView) childView
                            .findViewById(R.id.child_no_stock_bg);
                    noStockBg.setVisibility(View.GONE);
                }
                layout.addView(childView);
            }
        }
    }

    /**
     * Posts message 5. With true, it clears the cart's offer list and empties the offer rows; with
     * false, it rebuilds the rows from the cart's current list. In both cases the totals are
     * recomputed on the main thread.
     */
    private void setSpecialOfferLoading(boolean loading) {
        handler.obtainMessage(5, Boolean.valueOf(loading)).sendToTarget();
    }

    /**
     * Attached to the plus and minus buttons of each EDIT-mode row. Each accepted press changes
     * the EditCartItem's selected number, shows the spinner and sends the update. Message 1 or 2
     * then clears the spinner.
     */
    private class QuantityClickListener implements View.OnClickListener {

        private EditCartItem item;

        public QuantityClickListener(EditCartItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            case R.id.iv_product_num_add:
                // Presses past the limits reported by increasable or decreasable are ignored and
                // send no request.
                if (item.increasable()) {
                    loadingView.showLoading();
                    item.increaseNumber();
                    Logger.debug(TAG3, "increase->" + item.getSelectedNumber());
                    cart.updateCartItem(item, cartCallBack);
                }
                break;
            case R.id.iv_product_num_des:
                if (item.decreasable()) {
                    loadingView.showLoading();
                    item.decreaseNumber();
                    cart.updateCartItem(item, cartCallBack);
                }
                break;
            }
        }
    }

    /**
     * Builds one offer row. The listener is removed before setChecked, so restoring the stored
     * selection does not count as a change. A later toggle updates the item and redraws the
     * totals. The item's merchandise must be a SpecialOffer, or the cast fails.
     */
    private View createSpecialOfferView(final CartSpecialItem item) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.special_offer_item, null);
        final CheckBox checkBox = (CheckBox) view
                .findViewById(R.id.special_offer_check);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isSelected());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton,
                    boolean b) {
                item.setSelected(b);
                updatePriceText();
            }
        });
        TextView desc = (TextView) view.findViewById(R.id.special_offer_desc);
        SpecialOffer offer = (SpecialOffer) item.getMerchandise();
        desc.setText(String.format(
                getApplication().getString(R.string.special_offer_desc),
                offer.calculatePrice() + "", offer.getName()));
        return view;
    }

    /**
     * Runs on message 4. When the edit list becomes empty, the page leaves EDIT mode through
     * toggleEditMode, then shows the empty state and clears the offers. The count broadcast and
     * the title are refreshed in every case.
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
            setSpecialOfferLoading(false);
        }
        broadcastCartCount(cart.getTotalNum());
        Logger.e(TAG3, "updateEditPage->mCart.getTotalNum():"
                + cart.getTotalNum());
        titleText.setText(String.format(
                getApplication().getString(R.string.total_product),
                cart.getTotalNum()));
    }

    /**
     * Stores the total in Account and broadcasts action_refresh_cart_count with it under the count
     * extra.
     */
    private void broadcastCartCount(int num) {
        Account.INSTANCE.setCartNum(num);
        sendBroadcast(new Intent("action_refresh_cart_count")
                .putExtra("count", num));
    }

    /**
     * Installs a freshly loaded cart. If an older cart exists, cloneCart is first called on the
     * new cart with the old cart and the current mode, and only then is the field swapped.
     */
    private void showCart(Cart new_cart) {
        if (cart != null && new_cart != null) {
            new_cart.cloneCart(cart, state);
            cart = new_cart;

            cart.setCartAllSpecId();
        } else {
            cart = new_cart;
            cart.setCartAllSpecId();
        }
        
        // The recommendation list is refreshed on every load, whether or not the cart has items.
        recommendAdapter.getCartRecommend();
       
        // A cart with items shows the list, count, title, edit button and a bottom bar that
        // matches the current mode.
        if (cart != null && cart.getCartItemList().size() > 0) {
            contentView.setVisibility(View.VISIBLE);
            loadingView.hideLoading();
            loadingView.setCartRecommend(false);
            broadcastCartCount(cart.getTotalNum());
            Logger.e(TAG3, "showCart->mCart.getTotalNum():" + cart.getTotalNum());
            titleText.setText(String.format(
                    getApplication().getString(R.string.total_product),
                    cart.getTotalNum()));
            editButton.setVisibility(View.VISIBLE);
            cart.updateChooseAllState(state);
            updateBottomBar();
        } else {
            // For an empty cart the mode is forced back to NORMAL. switchState receives EDIT, the
            // mode being left, in the same order that toggleEditMode uses.
            cart.switchState(CartFragment.State.EDIT);
            editButton.setVisibility(View.GONE);
            loadingView.showErrorMessage(R.string.cart_empty);
            loadingView.setCartRecommend(true);
            contentView.setVisibility(View.GONE);
            broadcastCartCount(0);
            state = CartFragment.State.NORMAL;
            specialOfferLayout.setVisibility(View.VISIBLE);
            editButton.setText(R.string.edit);
        }

        // Rows are always refreshed, and the offer rows are rebuilt from the new cart.
        cartAdapter.notifyDataSetChanged();
        setSpecialOfferLoading(false);
    }

    /**
     * Keeps the bottom bar in step with the mode. The choose-all box mirrors the cart's answer for
     * this mode. EDIT hides the price area but keeps its space and labels the button for deletion;
     * NORMAL shows prices and labels it for settlement.
     */
    private void updateBottomBar() {
        chooseAllCheckBox.setChecked(cart.getChooseAllState(state));
        if (state == CartFragment.State.EDIT) {
            priceLayout.setVisibility(View.INVISIBLE);
            payButton.setText(R.string.delete);
        } else {
            priceLayout.setVisibility(View.VISIBLE);
            payButton.setText(R.string.settlement);
            updatePriceText();
        }
    }

    /**
     * The total shown is the price minus the discount. For example, price 2999.0 and minus 200.0
     * show 2799.0 in totalPriceText, while the second line shows 2999.0 and 200.0 side by side.
     * price is a float, so it is widened to double for the subtraction.
     */
    private void updatePriceText() {
        float price = cart.calculatePrice();
        double minusPrice = cart.calculateMinusPrice();
        totalPriceText.setText(String.format(
                getApplication().getString(R.string.price_f), price
                        - minusPrice));
        totalMinusText.setText(String.format(getApplication().getString(
                R.string.total_price_and_minus_price), price, minusPrice));
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive,
     * and drops every message once the reference is cleared. Codes: 1 is request success, 2 is
     * failure with optional toast text, 3 is a new cart, 4 is a changed edit list, and 5 rebuilds
     * offers with a Boolean.
     */
    private static class CartHandler extends Handler {
        WeakReference<CartActivity> activityRef;

        public CartHandler(Looper looper, CartActivity activity) {
            activityRef = new WeakReference<CartActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CartActivity cartActivity = activityRef.get();
            if (cartActivity != null) {
                switch (msg.what) {
                // Success hides the spinner when the cart has items; otherwise the empty message
                // stays.
                case 1:
                    if (cartActivity.cart != null
                            && cartActivity.cart.getCartItemList().size() > 0) {
                        cartActivity.loadingView.setCartRecommend(false);
                        cartActivity.loadingView.hideLoading();
                    } else {
                        cartActivity.loadingView
                                .showErrorMessage(R.string.cart_empty);
                    }
                    break;
                case 2:
                    // On failure, an existing cart with items stays on screen; otherwise the
                    // failed view appears. A null text means no toast.
                    if (cartActivity.cart != null
                            && cartActivity.cart.getCartItemList().size() > 0) {
                        cartActivity.loadingView.hideLoading();
                    } else {
                        cartActivity.loadingView.showFailedView();
                    }
                    if (msg.obj != null)
                        XToast.showToast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                case 3:
                    // After the cart is installed, updateChooseAllState is called again, this time
                    // with the callback, unlike the plain call inside showCart.
                    cartActivity.showCart((Cart) msg.obj);
                    cartActivity.cart.updateChooseAllState(cartActivity.state,
                            cartActivity.cartCallBack);
                    break;
                case 4: // refresh edit page
                    cartActivity.refreshEditPage();
                    break;
                case 5: // bind special offer
                    Logger.debug(TAG3, "HANDLE_BIND_SPECIAL_OFFER");
                    // Both branches read cartActivity.cart, so this message is expected only after
                    // a cart has been set.
                    boolean loading = (Boolean) msg.obj;
                    if (loading) {
                        cartActivity.cart.getSpecialOfferList().clear();
                        cartActivity.specialOfferLayout.removeAllViews();
                    } else {
                        cartActivity.specialOfferLayout.removeAllViews();
                        for (final CartSpecialItem item : cartActivity.cart
                                .getSpecialOfferList()) {
                            cartActivity.specialOfferLayout
                                    .addView(cartActivity
                                            .createSpecialOfferView(item));
                        }
                    }
                    cartActivity.updatePriceText();
                    break;
                }

            }
        }
    }

    public enum State {
        NORMAL, EDIT;
    }

    /**
     * Shows the cart's item list in NORMAL mode and its edit list in EDIT mode. getCount and
     * getItem both follow state, and a null cart or null list gives zero rows.
     */
    private class CartAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CartAdapter(LayoutInflater layoutInflater) {
            inflater = layoutInflater;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (cart != null) {
                if (state == CartFragment.State.NORMAL) {
                    if (cart.getCartItemList() != null) {
                        count = cart.getCartItemList().size();
                    }

                } else {
                    if (cart.getEditCartItemList() != null) {
                        count = cart.getEditCartItemList().size();
                    }
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;
            if (cart != null) {
                if (state == CartFragment.State.NORMAL) {
                    if (cart.getCartItemList() != null) {
                        item = cart.getCartItemList().get(position);
                    }
                } else {
                    if (cart.getEditCartItemList() != null) {
                        item = cart.getEditCartItemList().get(position);
                    }
                }
            }
            return item;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so rows have no stable ids across reloads.
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every refresh first lets the cart adjust its normal item list, so callers do not
            // need to do it themselves.
            if (cart != null) {
                cart.adjustNormalCartItem();
            }
            super.notifyDataSetChanged();
        }

        /**
         * Views are recycled through ViewHolder tags. NORMAL rows show the price and count, a
         * selection box that updates choose-all state, tap-to-detail and a long-press popup. EDIT
         * rows show a quantity editor bound to the EditCartItem and a selection box over the edit
         * items.
         */
        @Override
        public View getView(final int itemPosition, View convertView,
                ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cart_goods_item, null);
                viewHolder = new ViewHolder();

                viewHolder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.goods_check);
                viewHolder.picture = (ImageView) convertView
                        .findViewById(R.id.goods_image);
                viewHolder.carLine = (LinearLayout) convertView
                        .findViewById(R.id.car_line);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.goods_name);
                viewHolder.numberText = (TextView) convertView
                        .findViewById(R.id.goods_number);
                viewHolder.featureText = (TextView) convertView
                        .findViewById(R.id.goods_feature);
                viewHolder.unitPriceText = (TextView) convertView
                        .findViewById(R.id.unit_price);
                viewHolder.totalPriceText = (TextView) convertView
                        .findViewById(R.id.total_price);
                viewHolder.countEdit = (NumEditText) convertView
                        .findViewById(R.id.net_cart_count);

                viewHolder.priceInfoLayout = (RelativeLayout) convertView
                        .findViewById(R.id.price_info_layout);
                viewHolder.childLayout = (LinearLayout) convertView
                        .findViewById(R.id.child);
                viewHolder.divider = convertView.findViewById(R.id.divider);
                viewHolder.activityText = (TextView) convertView
                        .findViewById(R.id.activity);
                viewHolder.activityLayout = (RelativeLayout) convertView
                        .findViewById(R.id.layout_activity);
                viewHolder.noStockBg = (ImageView) convertView
                        .findViewById(R.id.no_stock_bg);
                viewHolder.noStockText = (TextView) convertView
                        .findViewById(R.id.no_stock);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final CartItem cartItem;
            if (state == CartFragment.State.NORMAL) {
                cartItem = cart.getCartItemList().get(itemPosition);
                viewHolder.priceInfoLayout.setVisibility(View.VISIBLE);
                viewHolder.countEdit.setVisibility(View.GONE);
                viewHolder.numberText.setVisibility(View.VISIBLE);
                viewHolder.numberText.setText(String.format(CartActivity.this
                        .getApplication().getString(R.string.count),
                        cartItem.getNumber()));
                // The old listener is detached before setChecked. Otherwise a recycled row would
                // report this item's stored value as a change to the item it showed before.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(cartItem.isSelected());
                viewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // A tap marks the item, shows the spinner and recomputes
                                // choose-all state through the callback, then redraws the bottom
                                // bar and the rows.
                                cartItem.setSelected(isChecked);
                                loadingView.showLoading();
                                cart.updateChooseAllState(state, cartCallBack);
                                updateBottomBar();
                                cartAdapter.notifyDataSetChanged();
                            }
                        });

                // The unit price comes from the merchandise's calculatePrice, and the line total
                // from the item's own getPrice.
                viewHolder.unitPriceText.setText(String.format(
                        CartActivity.this.getApplication().getString(
                                R.string.sale_price),
                        cartItem.getMerchandise().calculatePrice() + ""));
                viewHolder.totalPriceText.setText(String.format(
                        CartActivity.this.getApplication().getString(
                                R.string.count_price), cartItem.getPrice()
                                + ""));
                viewHolder.carLine
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openProductDetail(cartItem.getMerchandise()
                                        .getUri());
                            }
                        });

                // The whole row view, not carLine, anchors the popup.
                final View itemView = convertView;
                viewHolder.carLine
                        .setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                showItemPopup(itemView, itemPosition);
                                return true;
                            }
                        });
                // An out-of-stock item cannot be selected in NORMAL mode, so its box is disabled
                // and unchecked.
                if (!cartItem.isInStock()) {
                    viewHolder.checkBox.setEnabled(false);
                    viewHolder.checkBox.setChecked(false);
                    viewHolder.noStockText.setVisibility(View.VISIBLE);
                    viewHolder.noStockBg.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkBox.setEnabled(true);
                    viewHolder.noStockText.setVisibility(View.GONE);
                    viewHolder.noStockBg.setVisibility(View.GONE);
                }

                bindCartItem(viewHolder, cartItem);

            } else {
                viewHolder.priceInfoLayout.setVisibility(View.GONE);
                viewHolder.countEdit.setVisibility(View.VISIBLE);
                viewHolder.numberText.setVisibility(View.GONE);
                final EditCartItem item = cart.getEditCartItemList().get(
                        itemPosition);
                // In EDIT mode the display data comes from the original CartItem that the edit
                // item wraps.
                cartItem = item.getOriginCartItem();
                // The editor starts from the CartItem's stored number, not from the EditCartItem's
                // selected number.
                viewHolder.countEdit.setNum(cartItem.getNumber());
                QuantityClickListener clickListener = new QuantityClickListener(
                        item);
                viewHolder.countEdit.addButton.setOnClickListener(clickListener);
                viewHolder.countEdit.minusButton
                        .setOnClickListener(clickListener);
                // The detail and popup gestures are removed so a recycled NORMAL row does not keep
                // them while editing.
                viewHolder.carLine.setOnClickListener(null);
                viewHolder.carLine.setOnLongClickListener(null);
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setChecked(item.isSelected());
                // In EDIT mode every row is selectable, including out-of-stock ones.
                viewHolder.checkBox.setEnabled(true);
                viewHolder.noStockText.setVisibility(View.GONE);
                viewHolder.noStockBg.setVisibility(View.GONE);
                viewHolder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Unlike in NORMAL mode, selecting an edit item shows no spinner.
                                item.setSelected(isChecked);
                                cart.updateChooseAllState(state, cartCallBack);
                                updateBottomBar();
                                cartAdapter.notifyDataSetChanged();
                            }
                        });
                viewHolder.unitPriceText.setText(String.format(
                        CartActivity.this.getApplication().getString(
                                R.string.sale_price),
                        cartItem.getMerchandise().calculatePrice() + ""));
                bindCartItem(viewHolder, cartItem);
            }

            // The activity strip with the minus rule text appears for discounted merchandise in
            // either mode.
            if (cartItem != null && cartItem.getMerchandise().isMinus()) {
                viewHolder.activityLayout.setVisibility(View.VISIBLE);
                viewHolder.activityText.setText(cartItem.getMinusRule());
            } else {
                viewHolder.activityLayout.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Caches a row's child views once per inflated row, so later binds skip findViewById.
         */
        private class ViewHolder {
            public CheckBox checkBox;
            public ImageView picture;
            public TextView nameText;
            public TextView numberText;
            public TextView featureText;
            public TextView unitPriceText;
            public TextView totalPriceText;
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
}
