/*
 * Fills rows of the deposit reservation list and runs the payment and refund actions each row
 * offers. getView first binds status and amounts, then picks buttons from the item's operate code,
 * and last passes the tagged row to the base getView for product name and time. Clicks open a web
 * page, show a confirm dialog, or call BrowseService with the account token after a network check.
 * All three service calls share orderCallback, which routes each result by request code to the pay
 * screen or a list refresh. Every request shows the activity's loading state, and both callback
 * methods hide it.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.SelectPayActivity;
import cn.dradaria.nubiashop.WebActivity;
import cn.dradaria.nubiashop.controler.BrowseService;
import cn.dradaria.nubiashop.model.Account;
import cn.dradaria.nubiashop.model.DepositeReservationInfo;
import cn.dradaria.nubiashop.model.EarnestOrderInfo;
import cn.dradaria.nubiashop.model.IOrderCallback;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.CommonUtils;
import cn.dradaria.nubiashop.utils.NeoLog;
import cn.dradaria.nubiashop.view.XToast;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;

import java.util.List;

public class DepositeReservationAdapter extends
        BaseReservationAdapter<DepositeReservationInfo> {
    private final String TAG = "DepositeReservationAdapter";

    private View               mLoadView;
    /**
     * The one callback for every BrowseService call here; the request code string tells results
     * apart, and an unknown code only clears the loading state.
     */
    private IOrderCallback     orderCallback  = new IOrderCallback() {

                                                  @Override
                                                  public void onComplete(
                                                          Object data,
                                                          String requestCode) {

                                                      // Loading is hidden before branching so it clears
                                                      // for every request code; mContext must be set, so
                                                      // this adapter needs a MyReservationActivity
                                                      // context.
                                                      mContext.hideLoading();
                                                      if (requestCode
                                                              .equals("get_order_info")) {
                                                          NeoLog.i(
                                                                  TAG,
                                                                  "RequestCode.GET_ORDER_INFO");
                                                          // The data is cast by request code, so each code
                                                          // must arrive with its matching type: Order here,
                                                          // EarnestOrderInfo in the next branch.
                                                          startOnlinePay((Order) data);
                                                      } else if (requestCode
                                                              .equals("get_earnest_order")) {
                                                          NeoLog.i(
                                                                  TAG,
                                                                  "RequestCode.GET_EARNEST_ORDER");
                                                          startEeanestPay((EarnestOrderInfo) data);
                                                      } else if (requestCode
                                                              .equals("apply_refunds")) {
                                                          NeoLog.i(
                                                                  TAG,
                                                                  "RequestCode.APPLY_REFUNDS");
                                                          XToast.showToast(
                                                                  R.string.refunds_success,
                                                                  Toast.LENGTH_SHORT);
                                                          // Reloads the deposit list so the refunded
                                                          // reservation shows its new status.
                                                          mContext.refreshFragment(ReservationType.DEPOSITE);
                                                      }
                                                  }

                                                  @Override
                                                  public void onError(
                                                          AppException exception,
                                                          String requestCode) {
                                                      // Any failure gets the same retry toast, whichever
                                                      // request it came from.
                                                      NeoLog.i(TAG, "exception:" + exception.getDescription());
                                                      mContext.hideLoading();
                                                      XToast.showToast(
                                                              R.string.error_try_again,
                                                              Toast.LENGTH_SHORT);
                                                  }
                                              };

    public DepositeReservationAdapter(Context context,
                                      List<DepositeReservationInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final so the click listeners created below can capture this item.
        final DepositeReservationInfo info = getItem(position);

        ViewHolder holder = null;
        // Only rows built here get the holder tag, so the view later passed to the base getView
        // always carries one.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(
                    R.layout.reservation_deposite_item, null);
            holder.goodsName = (TextView) convertView
                    .findViewById(R.id.goods_name);
            holder.custName = (TextView) convertView.findViewById(R.id.name);
            holder.mobile = (TextView) convertView.findViewById(R.id.phone);
            holder.recvAddr = (TextView) convertView.findViewById(R.id.address);
            holder.completeBtn = (Button) convertView
                    .findViewById(R.id.complete_info);
            holder.status = (TextView) convertView.findViewById(R.id.goods_status);
            holder.rsvTime = (TextView) convertView
                    .findViewById(R.id.reservation_time);
            holder.rsvCash = (TextView) convertView
                    .findViewById(R.id.reservation_deposite);
            holder.seperateLine = (TextView) convertView
                    .findViewById(R.id.seperate_line);
            holder.expandCash = (TextView) convertView
                    .findViewById(R.id.expand_money);
            holder.detailLayout = (LinearLayout) convertView
                    .findViewById(R.id.reservation_detail_layout);
            holder.payLayout = (LinearLayout) convertView
                    .findViewById(R.id.pay_layout);
            holder.payBtn = (Button) convertView.findViewById(R.id.pay_money);
            holder.refundBtn = (Button) convertView.findViewById(R.id.apply_refunds);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.status.setText(info.getStatusDesc());
        holder.status.setVisibility(View.VISIBLE);
        // The amounts are formatted through string resources that take one argument each.
        holder.rsvCash.setText(mContext.getResources().getString(
                R.string.reservation_money, info.getOrderAmount()));
        holder.expandCash.setText(mContext.getResources().getString(
                R.string.inflate_money, info.getDiscountAmount()));
        // A discount below 0.000001 counts as none: 0.0 hides the line, while 0.5 shows it.
        holder.expandCash.setVisibility(info.getDiscountAmount() < 0.000001 ? View.GONE : View.VISIBLE);

        // The operate code decides which button the row shows and what a click does; visibility is
        // set in each case because a recycled row still holds the previous item's settings.
        switch (info.getOperate()) {
            case 1://退款
                // Refund: only the refund button shows, and a click opens the confirmation dialog.
                holder.refundBtn.setVisibility(View.VISIBLE);
                holder.payBtn.setVisibility(View.GONE);
                holder.seperateLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.refundBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApplyRefunds(info);
                    }
                });
                break;

            case 2://支付预定款
                // Pays an existing order: the click fetches order details by reservation id, and
                // the callback turns the reply into a SelectPayActivity launch.
                holder.refundBtn.setVisibility(View.GONE);
                holder.payBtn.setVisibility(View.VISIBLE);
                holder.payBtn.setText(R.string.pay_balance);
                holder.seperateLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.payBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A fast second tap is dropped inside getOrderInfo before any request is
                        // sent.
                        getOrderInfo(new Integer(info.getId()).toString());
                    }
                });
                break;

            case 3://支付订金
                // Deposit payment: a click sends the earnest id, its order number and the amount
                // as text, and the reply comes back as get_earnest_order.
                holder.refundBtn.setVisibility(View.GONE);
                holder.payBtn.setVisibility(View.VISIBLE);
                holder.payBtn.setText(R.string.pay_immediately);
                holder.seperateLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.payBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getEarnestOrder(new Integer(info.getEarnestId()).toString(),
                                info.getEarnestOrderSn(),
                                info.getOrderAmount().toString());
                    }
                });
                break;

            case 4://支付尾款
                // Balance payment opens a web page whose address comes from the item, rather than
                // going through SelectPayActivity.
                holder.refundBtn.setVisibility(View.GONE);
                holder.payBtn.setVisibility(View.VISIBLE);
                holder.payBtn.setText(R.string.pay_balance);
                holder.seperateLine.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                holder.refundBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onApplyRefunds(info);
                    }
                });
                holder.payBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebActivity.class);
                        // Uses the load_url key, the same key NormalReservationAdapter passes to
                        // WebActivity.
                        intent.putExtra("load_url", info.getUrl());
                        mContext.startActivity(intent);
                    }
                });
                break;
            // Any other code hides the separator and the pay area, leaving the row with no action.
            default:
                holder.seperateLine.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.GONE);
                break;
        }
        // The base fills goods name and reservation time from the tagged holder and returns this
        // same view.
        return super.getView(position, convertView, parent);
    }

    /**
     * Sends the refund request for an earnest id only when a network is available; offline it just
     * toasts, so no loading state is left showing.
     */
    private void applyRefunds(int id) {
        NeoLog.i(TAG, "applyRefunds:"+id);
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mContext.showLoading();
            // The reply reaches orderCallback under apply_refunds, which toasts success and
            // refreshes the deposit list.
            BrowseService.INSTANCE.applyRefunds(orderCallback,
                    String.valueOf(id), Account.INSTANCE.getTokenId());
        } else {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Copies the fetched order's number, id, consignee, times, receipt title, payment method,
     * phone, address and amount into extras; getAddress() must be non-null because four extras
     * read from it.
     */
    private void startOnlinePay(Order order) {
        NeoLog.i(TAG, "startOnlinePay:"+order.getOrderId());
        Intent i = new Intent();
        i.setClass(mContext, SelectPayActivity.class);
        i.putExtra("order_sn", order.getOrderSn());
        i.putExtra("order_id", order.getOrderId());
        i.putExtra("Consignee", order.getAddress().getConsignee());
        i.putExtra("Time", order.getShippingTime());
        i.putExtra("Bill", order.getReceiptTitle());
        i.putExtra("PayType", order.getOrderPayName());
        i.putExtra("phone", order.getAddress().getMobile());
        // Both payment paths send the same order_type 1 and the source value order.
        i.putExtra("order_type", 1);
        i.putExtra("PayTypeCode", order.getOrderPayCode());
        i.putExtra("address", order.getAddress().getAddress());
        i.putExtra("price", order.getOrdeAmount()); // 应付合计
        i.putExtra("source", "order");// 进入支付页面的来源 cart 购物车 order 我的订单
        // Started for a result with request code 0 through the activity, so the activity's
        // onActivityResult gets the outcome.
        mContext.startActivityForResult(i, 0);
    }

    /**
     * Launches SelectPayActivity with only the earnest order's id, type, amount and source; unlike
     * startOnlinePay, it sends no order number, address or payment method.
     */
    private void startEeanestPay(EarnestOrderInfo order) {
        NeoLog.i(TAG, "startEeanestPay:"+order.getBookSn());
        Intent i = new Intent();
        i.setClass(mContext, SelectPayActivity.class);
        // The numeric id is sent as a string extra.
        i.putExtra("order_id", String.valueOf(order.getId()));
        i.putExtra("order_type", 1);
        i.putExtra("price", order.getOrderAmount()); // 应付合计
        i.putExtra("source", "order");// 进入支付页面的来源 cart 购物车 order
                                        // 我的订单
        mContext.startActivityForResult(i, 0);
    }

    /**
     * Asks for confirmation in a DialogPlus that reuses the cart-removal layout and footer with
     * the message swapped; only the confirm button sends the request.
     */
    private void onApplyRefunds(final DepositeReservationInfo info) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.remove_cartitem_layout, null);
        TextView txt = (TextView) view.findViewById(R.id.message);
        txt.setText(R.string.confirm_apply_refunds);

        DialogPlus dialog = DialogPlus.newDialog(mContext).setContentHolder(
                new com.orhanobut.dialogplus.ViewHolder(view))
                .setCancelable(true)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        // Clicks are told apart by view id; taps on any other view are ignored and
                        // leave the dialog open.
                        switch (view.getId()) {
                            case R.id.confirm:
                                // Refunds by the earnest id, not by the reservation id used for
                                // paying the balance.
                                applyRefunds(info.getEarnestId());
                                dialog.dismiss();
                                break;

                            case R.id.cancle:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }

                    }
                }).setFooter(R.layout.remove_cart_item_footer).create();
        dialog.show();
    }

    private void getOrderInfo(String orderId) {
        // Returns early when CommonUtils flags a fast repeated click, before any loading state is
        // shown or any request is sent.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        // Same online check as applyRefunds; the reply arrives in orderCallback as get_order_info.
        if (CommonUtils.isConnectingToInternet(mContext)) {
            mContext.showLoading();
            BrowseService.INSTANCE.getOrderInfo(orderCallback, orderId,
                    Account.INSTANCE.getTokenId());
        } else {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        }
    }

    private void getEarnestOrder(String earnestID, String earnestOrderSn, String price) {
        // Same double-click and network guards as getOrderInfo, before the amount text reaches the
        // service.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        if (CommonUtils.isConnectingToInternet(mContext)) {
            mContext.showLoading();
            BrowseService.INSTANCE.getEarnestOrder(orderCallback, earnestID,
                    earnestOrderSn, price, Account.INSTANCE.getTokenId());
        } else {
            XToast.showToast(R.string.network_is_invalid, Toast.LENGTH_SHORT);
        }
    }
}
