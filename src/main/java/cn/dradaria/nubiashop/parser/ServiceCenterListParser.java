/*
 * Turns a JSON response string into a list of ServiceCenter objects. parse checks "ret" against
 * the inherited resultCode, throws AppException.appOperate with mDes when it is non-zero, and
 * otherwise gives the "data" array to parseArrayData. That method builds mServicesCenterList, and
 * getResult returns it. JSON errors become AppException.json. Each phone field is split into a
 * list of numbers.
 */
package cn.dradaria.nubiashop.parser;

import android.text.TextUtils;

import cn.dradaria.nubiashop.model.ServiceCenter;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCenterListParser extends BaseParser {
    /**
     * Set only by parseArrayData, so it is null before any response with "data" and keeps the old
     * list after a failure.
     */
    List<ServiceCenter> mServicesCenterList;

    @Override
    public Object getResult() {
        return mServicesCenterList;
    }

    @Override
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            // Without "ret", resultCode is left as before and decides the check below.
            if (json.has("ret"))
                resultCode = json.getInt("ret");
            if (resultCode != 0)
                throw AppException.appOperate(resultCode,mDes);

            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                parseArrayData(data);
            }
        } catch (JSONException e) {
            throw AppException.json(e);
        }

    }
    /**
     * Kept empty because parse routes the "data" array to parseArrayData instead.
     */
    protected void parseData(JSONObject json) throws JSONException {}
    protected void parseArrayData(JSONArray array) throws JSONException{
        // A new list on each call replaces previous results.
        mServicesCenterList = new ArrayList<ServiceCenter>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            ServiceCenter serviceCenter = new ServiceCenter();
            if(jsonObject.has("id")){
                serviceCenter.setId(jsonObject.getString("id"));
            }
            if(jsonObject.has("regionId")){
                serviceCenter.setRegionId(jsonObject.getString("regionId"));
            }
            if(jsonObject.has("regionName")){
                serviceCenter.setRegionName(jsonObject.getString("regionName"));
            }
            if(jsonObject.has("agency")){
                serviceCenter.setAgency(jsonObject.getString("agency"));
            }
            if(jsonObject.has("address")){
                serviceCenter.setAddress(jsonObject.getString("address"));
            }
            if(jsonObject.has("phone")){
                // Several numbers come in one string separated by the ideographic comma "、". For
                // example, "123、456" becomes ["123", "456"].
                String phone = jsonObject.getString("phone");
                // An empty or null phone skips setPhone, so the model keeps its default rather
                // than getting an empty list.
                if(!TextUtils.isEmpty(phone)){
                    // String.split drops trailing empty pieces, so "123、" yields just ["123"],
                    // while "、123" keeps an empty first entry.
                    String[] s = phone.split("、");
                    List<String> strings = new ArrayList<String>();
                    for(String str:s){
                        strings.add(str);
                    }
                    serviceCenter.setPhone(strings);
                }
            }
            if(jsonObject.has("serviceType")){
                serviceCenter.setServiceType(jsonObject.getString("serviceType"));
            }
            if(jsonObject.has("onSiteService")){
                serviceCenter.setOnSiteService(jsonObject.getString("onSiteService"));
            }
            if(jsonObject.has("longitude")){
                // Longitude and latitude are stored as text, so any numeric use needs its own
                // parsing.
                serviceCenter.setLongitude(jsonObject.getString("longitude"));
            }
            if(jsonObject.has("latitude")){
                serviceCenter.setLatitude(jsonObject.getString("latitude"));
            }
            if(jsonObject.has("businessHours")){
                // The JSON key "businessHours" is stored through setWorkingTime.
                serviceCenter.setWorkingTime(jsonObject.getString("businessHours"));
            }
            mServicesCenterList.add(serviceCenter);
        }

    }
}
