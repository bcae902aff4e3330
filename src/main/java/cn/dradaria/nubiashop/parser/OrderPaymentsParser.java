/*
 * Reads the payment options offered for an order. parseData creates a fresh OrderPayments, and
 * when a payments array is present, parsePayments turns each element into a PaymentItem and stores
 * the list on it.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.OrderPayments;
import cn.dradaria.nubiashop.model.PaymentItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付方式解析器
 * 
 */
public class OrderPaymentsParser extends BaseParser {

  private OrderPayments mOrderPayments;

  @Override
  public Object getResult() {
    return mOrderPayments;
  }

  @Override
  protected void parseData(JSONObject obj) throws JSONException {
    if (obj == null) {
      return;
    }
    mOrderPayments = new OrderPayments();
    // Without a payments key the result is an OrderPayments whose list was never set. A null
    // object skips even that, so mOrderPayments keeps its earlier value.
    if (obj.has("payments")) {
      JSONArray array = obj.getJSONArray("payments");
      parsePayments(array);
    }
  }

  /**
   * Element order is kept. A missing key leaves that item's default, and bankPayment is read with
   * getBoolean rather than as text.
   */
  private void parsePayments(JSONArray array) throws JSONException {
    List<PaymentItem> list = new ArrayList<PaymentItem>();
    for (int i = 0; i < array.length(); i++) {
      PaymentItem item = new PaymentItem();
      JSONObject index = array.getJSONObject(i);
      if (index.has("bankPayment")) {
        item.setBankPayment(index.getBoolean("bankPayment"));
      }
      if (index.has("paymentCode")) {
        item.setPaymentCode(index.getString("paymentCode"));
      }
      if (index.has("paymentName")) {
        item.setPaymentName(index.getString("paymentName"));
      }
      list.add(item);
    }
    mOrderPayments.setPayments(list);
  }

}
