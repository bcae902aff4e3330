/*
 * Reads the order-submission reply's order id, order number and amount into one OrderResult.
 * parseData is the hook inherited from BaseParser. mResult is created with the parser and reused,
 * so each parse overwrites its three fields.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.OrderResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SubmitOrderParser
 * @Description: 提交订单
 */
public class SubmitOrderParser extends BaseParser {
    private OrderResult mResult = new OrderResult();
    private static final String ORDERID = "orderId";
    private static final String ORDERSN = "orderSn";
    private static final String ORDERAMOUNT = "orderAmount";

    @Override
    public Object getResult() {
        return mResult;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        // Each value defaults to an empty string, so all three setters run even when keys are
        // missing, and any earlier value is then cleared to empty.
        String orderID = "";
        String orderSN = "";
        String orderAmount = "";
        if (json.has(ORDERID)) {
            orderID = json.getString(ORDERID);
        }
        if (json.has(ORDERSN)) {
            orderSN = json.getString(ORDERSN);
        }

        if (json.has(ORDERAMOUNT)) {
            orderAmount = json.getString(ORDERAMOUNT);
        }

        mResult.setOrderId(orderID);
        mResult.setOrderSn(orderSN);
        mResult.setOrderAmount(orderAmount);
    }

}
