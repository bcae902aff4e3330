/*
 * Converts a JSON response string into a list of RepairOrder objects. parse checks "ret" against
 * the inherited resultCode, throws an AppException carrying that code and mDes when it is
 * non-zero, and otherwise feeds the "data" array to parseArrayData. That method creates
 * mRepairOrders, and getResult hands it out. JSON failures are wrapped by AppException.json, and
 * parseData is an empty override.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.RepairOrder;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairOrderParser extends BaseParser {
    /**
     * Only parseArrayData assigns this list, so it stays null until a response with a "data" array
     * is parsed, and an error or a missing "data" key leaves the previous list in place.
     */
    List<RepairOrder> mRepairOrders;

    @Override
    public Object getResult() {
        return mRepairOrders;
    }

    /**
     * Call before getResult. With ret 0 and no "data" key, nothing is parsed and the earlier list
     * remains.
     */
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            // An absent "ret" leaves resultCode unchanged, so the check that follows uses whatever
            // value it held before.
            if (json.has("ret"))
                resultCode = json.getInt("ret");
            if (resultCode != 0)
                throw AppException.appOperate(resultCode,mDes);

            if (json.has("data")) {
                // Fails with JSONException, and then AppException.json, when "data" exists but is
                // not an array.
                JSONArray data = json.getJSONArray("data");
                parseArrayData(data);
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
    }
    //repairOrder
    protected void parseArrayData(JSONArray array) throws JSONException {

        // A fresh list per call replaces earlier results instead of merging with them.
        mRepairOrders = new ArrayList<RepairOrder>();

        for (int i = 0; i < array.length(); i++) {
            // One non-object element aborts the parse and leaves a partial list assigned to the
            // field.
            JSONObject jsonObject = array.getJSONObject(i);

            // Each key is optional and absent keys skip their setter. Several JSON names differ in
            // case from the setters, such as "orderSN" to setOrderSn and "cityID" to setCityId, so
            // the exact JSON spelling must be kept.
            RepairOrder repairOrder = new RepairOrder();
            if(jsonObject.has("id")){
                repairOrder.setId(jsonObject.getString("id"));
            }
            if(jsonObject.has("orderSN")){
                repairOrder.setOrderSn(jsonObject.getString("orderSN"));
            }
            if(jsonObject.has("openID")){
                repairOrder.setOpenId(jsonObject.getString("openID"));
            }
            if(jsonObject.has("username")){
                repairOrder.setUsername(jsonObject.getString("username"));
            }
            if(jsonObject.has("mobile")){
                repairOrder.setMobile(jsonObject.getString("mobile"));
            }
            if(jsonObject.has("imei")){
                repairOrder.setImei(jsonObject.getString("imei"));
            }
            if(jsonObject.has("phoneModelId")){
                repairOrder.setPhoneModelId(jsonObject.getString("phoneModelId"));
            }
            if(jsonObject.has("phoneModel")){
                repairOrder.setPhoneModel(jsonObject.getString("phoneModel"));
            }
            if(jsonObject.has("description")){
                repairOrder.setDescription(jsonObject.getString("description"));
            }
            if(jsonObject.has("serviceCenterId")){
                repairOrder.setServiceCenterId(jsonObject.getString("serviceCenterId"));
            }
            if(jsonObject.has("serviceCenterName")){
                repairOrder.setServiceCenterName(jsonObject.getString("serviceCenterName"));
            }
            if(jsonObject.has("serviceCenterAddress")){
                repairOrder.setServiceCenterAddress(jsonObject.getString("serviceCenterAddress"));
            }
            if(jsonObject.has("orderStatus")){
                repairOrder.setOrderStatus(jsonObject.getString("orderStatus"));
            }
            if(jsonObject.has("orderStatusDesc")){
                repairOrder.setOrderStatusDesc(jsonObject.getString("orderStatusDesc"));
            }
            if(jsonObject.has("submitTime")){
                // Kept as a string here, while RepairNewOrderParser reads "submitTime" as an int.
                repairOrder.setSubmitTime(jsonObject.getString("submitTime"));
            }
            if(jsonObject.has("userCancelTime")){
                repairOrder.setUserCancelTime(jsonObject.getString("userCancelTime"));
            }
            if(jsonObject.has("acceptTime")){
                repairOrder.setAcceptTime(jsonObject.getString("acceptTime"));
            }
            if(jsonObject.has("appointedTime")){
                repairOrder.setAppointedTime(jsonObject.getString("appointedTime"));
            }
            if(jsonObject.has("repairFinishTime")){
                repairOrder.setRepairFinishTime(jsonObject.getString("repairFinishTime"));
            }
            if(jsonObject.has("orderFinishTime")){
                repairOrder.setOrderFinishTime(jsonObject.getString("orderFinishTime"));
            }
            if(jsonObject.has("remarks")){
                repairOrder.setRemarks(jsonObject.getString("remarks"));
            }
            if(jsonObject.has("score")){
                // Score is kept as text rather than as a number.
                repairOrder.setScore(jsonObject.getString("score"));
            }
            if(jsonObject.has("userFeedback")){
                repairOrder.setUserFeedback(jsonObject.getString("userFeedback"));
            }
            if(jsonObject.has("viewTag")){
                repairOrder.setViewTag(jsonObject.getString("viewTag"));
            }
            if(jsonObject.has("responseToUser")){
                repairOrder.setResponseToUser(jsonObject.getString("responseToUser"));
            }
            if(jsonObject.has("firstResponseTime")){
                repairOrder.setFirstResponseTime(jsonObject.getString("firstResponseTime"));
            }
            if(jsonObject.has("provinceId")){
                repairOrder.setProvinceId(jsonObject.getString("provinceId"));
            }
            if(jsonObject.has("province")){
                repairOrder.setProvince(jsonObject.getString("province"));
            }
            if(jsonObject.has("cityID")){
                repairOrder.setCityId(jsonObject.getString("cityID"));
            }
            if(jsonObject.has("city")){
                repairOrder.setCity(jsonObject.getString("city"));
            }
            if(jsonObject.has("source")){
                repairOrder.setSource(jsonObject.getString("source"));
            }
            if(jsonObject.has("canCancel")){
               // Only the value 1 means cancellable: 1 gives true, while 0, 2 or any other integer
               // gives false. A non-integer value throws and fails the response.
               repairOrder.setCanCancel(jsonObject.getInt("canCancel")==1);
            }
            mRepairOrders.add(repairOrder);
        }
    }

}
