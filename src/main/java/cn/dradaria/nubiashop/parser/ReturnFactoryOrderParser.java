/*
 * Parses a JSON response string into a list of ReturnFactoryOrder objects. parse reads "ret" into
 * the inherited resultCode and throws AppException.appOperate with mDes when it is non-zero.
 * Otherwise it sends "data" to parseArrayData, which fills mReturnFactoryOrders for getResult.
 * JSON errors surface as AppException.json, and parseData is left empty.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.ReturnFactoryOrder;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReturnFactoryOrderParser extends BaseParser {
    /**
     * Assigned only by parseArrayData, so it is null before the first response with a "data" array
     * and keeps the old list after a later failure or a data-less response.
     */
    List<ReturnFactoryOrder> mReturnFactoryOrders;

    @Override
    public Object getResult() {
        return mReturnFactoryOrders;
    }

    @Override
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            // Missing "ret" keeps resultCode's earlier value, which then decides whether the throw
            // below fires.
            if (json.has("ret"))
                resultCode = json.getInt("ret");
            if (resultCode != 0)
                throw AppException.appOperate(resultCode,mDes);

            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                // A "data" value that is not an array throws JSONException, which is wrapped
                // below.
                parseArrayData(data);
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {

    }
    protected void parseArrayData(JSONArray array) throws JSONException {

        // Replaced on every call, so results never accumulate across responses.
        mReturnFactoryOrders = new ArrayList<ReturnFactoryOrder>();

        for (int i = 0; i < array.length(); i++) {
            // A single non-object element stops the loop, and the list built so far stays
            // assigned.
            JSONObject jsonObject = array.getJSONObject(i);

            // Fields are filled only for keys that are present, and the JSON names must match
            // exactly, for example "newIMEI" and "receiveExpressSN".
            ReturnFactoryOrder rfo = new ReturnFactoryOrder();
            if(jsonObject.has("id")){
                rfo.setId(jsonObject.getString("id"));
            }
            if(jsonObject.has("imei")){
                rfo.setImei(jsonObject.getString("imei"));
            }
            if(jsonObject.has("meid")){
                rfo.setMeid(jsonObject.getString("meid"));
            }
            if(jsonObject.has("mobile")){
                rfo.setMobile(jsonObject.getString("mobile"));
            }
            if(jsonObject.has("orderSN")){
                rfo.setOrderSn(jsonObject.getString("orderSN"));
            }
            if(jsonObject.has("status")){
                // Status is an int here while statusDesc carries its text, so a non-numeric
                // "status" throws.
                rfo.setStatus(jsonObject.getInt("status"));
            }
            if(jsonObject.has("statusDesc")){
                rfo.setStatusDesc(jsonObject.getString("statusDesc"));
            }
            if(jsonObject.has("username")){
                rfo.setUsername(jsonObject.getString("username"));
            }
            if(jsonObject.has("phoneModelId")){
                rfo.setPhoneModelId(jsonObject.getString("phoneModelId"));
            }
            if(jsonObject.has("phoneModel")){
                rfo.setPhoneModel(jsonObject.getString("phoneModel"));
            }
            if(jsonObject.has("newIMEI")){
                rfo.setNewImei(jsonObject.getString("newIMEI"));
            }
            if(jsonObject.has("newMEID")){
                rfo.setNewMeid(jsonObject.getString("newMEID"));
            }
            if(jsonObject.has("receiveExpressSN")){
                rfo.setReceiveExpressSn(jsonObject.getString("receiveExpressSN"));
            }
            if(jsonObject.has("receiveExpressBrand")){
                rfo.setReceiveExpressBrand(jsonObject.getString("receiveExpressBrand"));
            }
            if(jsonObject.has("receiveExpressID")){
                rfo.setReceiveExpressId(jsonObject.getString("receiveExpressID"));
            }
            if(jsonObject.has("receiveTime")){
                rfo.setReceiveTime(jsonObject.getString("receiveTime"));
            }
            if(jsonObject.has("startRepairTime")){
                rfo.setStartRepairTime(jsonObject.getString("startRepairTime"));
            }
            // The key starts with a capital F, unlike the other time keys, and a lower-case
            // "finishRepairTime" would be ignored.
            if(jsonObject.has("FinishRepairTime")){
                rfo.setFinishRepairTime(jsonObject.getString("FinishRepairTime"));
            }
            if(jsonObject.has("outTime")){
                rfo.setOutTime(jsonObject.getString("outTime"));
            }
            if(jsonObject.has("outExpressSN")){
                rfo.setOutExpressSn(jsonObject.getString("outExpressSN"));
            }
            if(jsonObject.has("outExpressBrand")){
                rfo.setOutExpressBrand(jsonObject.getString("outExpressBrand"));
            }
            if(jsonObject.has("outReceiver")){
                rfo.setOutReceiver(jsonObject.getString("outReceiver"));
            }
            if(jsonObject.has("outMobile")){
                rfo.setOutMobile(jsonObject.getString("outMobile"));
            }
            if(jsonObject.has("repairCharge")){
                rfo.setRepairCharge(jsonObject.getString("repairCharge"));
            }
            if(jsonObject.has("score")){
                rfo.setScore(jsonObject.getString("score"));
            }
            if(jsonObject.has("userFeedback")){
                // The JSON key is "userFeedback", though the setter is spelled setUserFeeback.
                rfo.setUserFeeback(jsonObject.getString("userFeedback"));
            }
            if(jsonObject.has("invoiceSN")){
                rfo.setInvoiceSn(jsonObject.getString("invoiceSN"));
            }
            if(jsonObject.has("canEvaluate")){
                int eveluate = jsonObject.getInt("canEvaluate");
                // Only 1 enables evaluation: 1 gives true, and 0 or any other integer gives false.
                rfo.setCanEvaluate(eveluate == 1? true:false);
            }
            mReturnFactoryOrders.add(rfo);
        }
    }

}
