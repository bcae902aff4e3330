/*
 * Builds an OrderCount of unpaid and unreceived order counts from the reply object.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.OrderCount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析全部订单中各个状态的订单的数量
 *
 */
public class OrderCountParser extends BaseParser{

    private OrderCount mOrderCount;

    @Override
    public Object getResult() {
        return mOrderCount;
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
        // Created even for a null object. optInt yields 0 for a missing or non-numeric key, so
        // absent counts read as 0.
        mOrderCount = new OrderCount();
        if(json != null){
            //未支付
            mOrderCount.setUnpaidCount(json.optInt("unpaid"));
            //未收货
            mOrderCount.setUnreceivedCount(json.optInt("unreceived"));
        }
    }
}
