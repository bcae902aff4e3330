/*
 * Builds one EarnestOrderInfo from a JSON object passed to parseData, and getResult returns it
 * afterwards. Each key is copied only when present, so absent keys leave the model's defaults. The
 * nested receiptInfo object is flattened into two receipt fields on the same model.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.EarnestOrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class EarnestOrderParser extends BaseParser{

    /**
     * Stays null until parseData receives a non-null object, so getResult returns null in that
     * case.
     */
    private EarnestOrderInfo mOrder;
    @Override
    public Object getResult() {
        return mOrder;
    }

    @Override
    protected void parseData(JSONObject obj) throws JSONException {
        if(obj != null){
            mOrder = new EarnestOrderInfo();
            if(obj.has("id")){
                mOrder.setId(obj.getInt("id"));
            }
            if(obj.has("memberId")){
                mOrder.setMemberId(obj.getInt("memberId"));
            }
            if(obj.has("orderAmount")){
                // The amount is read as text and parsed, so "199.00" becomes 199.0f; text that is
                // not a number throws NumberFormatException rather than JSONException.
                mOrder.setOrderAmount(Float.parseFloat(obj.getString("orderAmount")));
            }
            if(obj.has("mobile")){
                mOrder.setMobile(obj.getString("mobile"));
            }
            if(obj.has("email")){
                mOrder.setEmail(obj.getString("email"));
            }
            if(obj.has("consignee")){
                mOrder.setConsignee(obj.getString("consignee"));
            }
            if(obj.has("address")){
                mOrder.setAddress(obj.getString("address"));
            }
            if(obj.has("shippingTime")){
                mOrder.setShippingTime(obj.getString("shippingTime"));
            }
            if(obj.has("bookSn")){
                mOrder.setBookSn(obj.getString("bookSn"));
            }
            if(obj.has("regionName")){
                mOrder.setRegionName(obj.getString("regionName"));
            }
            if(obj.has("receiptInfo")){
                // getJSONObject throws JSONException if receiptInfo is present but is not an
                // object.
                JSONObject receiptJson = obj.getJSONObject("receiptInfo");
                if(receiptJson.has("title")){
                    mOrder.setReceiptTitle(receiptJson.getString("title"));
                }
                if(receiptJson.has("content")){
                    mOrder.setReceiptContent(receiptJson.getString("content"));
                }
            }
        }
    }

}
