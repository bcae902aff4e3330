/*
 * Turns a JSON response string into a list of RepairNewOrder objects. parse reads "ret" into the
 * inherited resultCode and throws an AppException built from that code and the inherited mDes when
 * it is non-zero. Otherwise it passes the "data" array to parseArrayData, which builds
 * mRepairOrders, and getResult returns that list. Any JSONException on this path is rethrown as
 * AppException.json. parseData is empty, so the JSON-object hook adds nothing here.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.RepairNewOrder;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairNewOrderParser extends BaseParser {
    /**
     * Holds the last parsed list and is never reset to null, so after a failed or data-less parse
     * getResult returns the list from the previous successful call, or null if there was none.
     */
    List<RepairNewOrder> mRepairOrders;

    @Override
    public Object getResult() {
        return mRepairOrders;
    }

    /**
     * Must run before getResult. A response with ret 0 and no "data" key leaves the field as it
     * was, while an empty array yields an empty list.
     */
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            // When "ret" is absent, resultCode is not assigned here and keeps whatever value it
            // already held, so the check below depends on that earlier value.
            if (json.has("ret"))
                resultCode = json.getInt("ret");
            if (resultCode != 0)
                throw AppException.appOperate(resultCode,mDes);

            if (json.has("data")) {
                // getJSONArray throws if "data" is present but not an array, for example an object
                // or JSON null, and that ends up as AppException.json.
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

        // Each call builds a new list instead of appending, so a reused parser reports only the
        // latest response's orders.
        mRepairOrders = new ArrayList<RepairNewOrder>();

        for (int i = 0; i < array.length(); i++) {
            // A non-object element throws and stops the whole parse; the partly filled list stays
            // in the field.
            JSONObject jsonObject = array.getJSONObject(i);

            // Every key is optional: an absent key skips its setter and the field keeps the
            // model's default, but a present key whose value can't be read as the requested type
            // throws.
            RepairNewOrder repairOrder = new RepairNewOrder();
            if(jsonObject.has("id")){
                repairOrder.setId(jsonObject.getString("id"));
            }
            if(jsonObject.has("idNum")){
                // Read as an int, unlike the string "id" above, so a non-numeric "idNum" fails the
                // whole response.
                repairOrder.setIdNum(jsonObject.getInt("idNum"));
            }
            if(jsonObject.has("appointmentstatus")){
                repairOrder.setAppointmentstatus(jsonObject.getString("appointmentstatus"));
            }
            if(jsonObject.has("orderSN")){
                repairOrder.setOrderSN(jsonObject.getString("orderSN"));
            }
            if(jsonObject.has("phoneModel")){
                repairOrder.setPhoneModel(jsonObject.getString("phoneModel"));
            }
            if(jsonObject.has("ncode")){
                repairOrder.setNcode(jsonObject.getString("ncode"));
            }
            if(jsonObject.has("imei")){
                repairOrder.setImei(jsonObject.getString("imei"));
            }
            if(jsonObject.has("meid")){
                repairOrder.setMeid(jsonObject.getString("meid"));
            }
            if(jsonObject.has("orderStatus")){
                repairOrder.setOrderStatus(jsonObject.getString("orderStatus"));
            }
            if(jsonObject.has("openID")){
                repairOrder.setOpenID(jsonObject.getString("openID"));
            }
            if(jsonObject.has("userID")){
                repairOrder.setUserID(jsonObject.getString("userID"));
            }
            if(jsonObject.has("clientname")){
                repairOrder.setClientname(jsonObject.getString("clientname"));
            }
            if(jsonObject.has("clientphone")){
                repairOrder.setClientphone(jsonObject.getString("clientphone"));
            }
            if(jsonObject.has("servicephone")){
                repairOrder.setServicephone(jsonObject.getString("servicephone"));
            }
            if(jsonObject.has("detailaddress")){
                repairOrder.setDetailaddress(jsonObject.getString("detailaddress"));
            }
            if(jsonObject.has("traffictips")){
                repairOrder.setTraffictips(jsonObject.getString("traffictips"));
            }
            if(jsonObject.has("serviceCenterName")){
                repairOrder.setServiceCenterName(jsonObject.getString("serviceCenterName"));
            }
            if(jsonObject.has("submitTime")){
                // submitTime is read as an int here, whereas RepairOrderParser reads the same key
                // as a string.
                repairOrder.setSubmitTime(jsonObject.getInt("submitTime"));
            }
            if(jsonObject.has("source")){
                repairOrder.setSource(jsonObject.getString("source"));
            }
            if(jsonObject.has("yydate")){
                repairOrder.setYydate(jsonObject.getString("yydate"));
            }
            if(jsonObject.has("yyksdate")){
                repairOrder.setYyksdate(jsonObject.getString("yyksdate"));
            }
            if(jsonObject.has("yyjsdate")){
                repairOrder.setYyjsdate(jsonObject.getString("yyjsdate"));
            }
            if(jsonObject.has("userCancelTime")){
                repairOrder.setUserCancelTime(jsonObject.getString("userCancelTime"));
            }
            if(jsonObject.has("description")) {
                repairOrder.setDescription(jsonObject.getString("description"));
            }
            if(jsonObject.has("outletsmessage")) {
                repairOrder.setOutletsmessage(jsonObject.getString("outletsmessage"));
            }
            if(jsonObject.has("appointmentdatestr")) {
                repairOrder.setAppointmentdatestr(jsonObject.getString("appointmentdatestr"));
            }
            if(jsonObject.has("begintime")) {
                repairOrder.setBegintime(jsonObject.getString("begintime"));
            }
            if(jsonObject.has("endtime")) {
                repairOrder.setEndtime(jsonObject.getString("endtime"));
            }
            if(jsonObject.has("cancelStatus")) {
                // Stored as the raw integer, unlike RepairOrderParser, which turns its "canCancel"
                // flag into a boolean.
                repairOrder.setCancelStatus(jsonObject.getInt("cancelStatus"));
            }
            mRepairOrders.add(repairOrder);
        }
    }

}
