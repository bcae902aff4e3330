/*
 * Turns a server reply carrying a list of after-sales service points into a list of
 * ServiceNewCenter objects. parse checks the "ret" code first and throws an application exception
 * when it is non-zero. Otherwise it hands the "data" array to parseArrayData, which builds one
 * model per array element. getResult then returns that list, or null when no parse has run or the
 * reply had no "data" key. The object-based parseData hook is left empty because this reply's
 * payload is an array.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.ServiceNewCenter;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ServiceCenterNewParser
 * @Description: 售后服务点列表解析
 */
public class ServiceCenterNewParser extends BaseParser {

    /**
     * Null until parseArrayData runs, then replaced by a new list on every call, so a previous
     * parse's results are not kept.
     */
    List<ServiceNewCenter> mServicesCenterList;

    @Override
    public Object getResult() {
        return mServicesCenterList;
    }

    @Override
    public void parse(String strOject) throws AppException {
        try {
            JSONObject json = new JSONObject(strOject);
            // When "ret" is absent, resultCode keeps whatever value it held before, inherited from
            // BaseParser, and that value alone decides whether the check below throws.
            if (json.has("ret")) {
                resultCode = json.getInt("ret");
            }
            if (resultCode != 0) {
                // A non-zero code ends parsing before any list is built; mDes, from BaseParser,
                // supplies the message.
                throw AppException.appOperate(resultCode, mDes);
            }

            if (json.has("data")) {
                JSONArray data = json.getJSONArray("data");
                parseArrayData(data);
            }
        } catch (JSONException e) {
            // Any JSON error is rethrown as an application JSON exception, including a "data"
            // value that is not an array or an element that is not an object.
            throw AppException.json(e);
        }
    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
    }

    protected void parseArrayData(JSONArray array) throws JSONException {
        // The field is assigned before the loop, so if an element fails part way, the field holds
        // the centres added up to that point.
        mServicesCenterList = new ArrayList<>();
        // An empty array gives an empty list, not null.
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            ServiceNewCenter center = new ServiceNewCenter();
            // Each key is copied only when present; a missing key leaves that field at the model's
            // default instead of setting it to null or empty.
            if (jsonObject.has("id")) {
                center.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("code")) {
                center.setCode(jsonObject.getString("code"));
            }
            if (jsonObject.has("name")) {
                center.setName(jsonObject.getString("name"));
            }
            if (jsonObject.has("runningtype")) {
                center.setRunningtype(jsonObject.getString("runningtype"));
            }
            if (jsonObject.has("attribution")) {
                center.setAttribution(jsonObject.getString("attribution"));
            }
            if (jsonObject.has("level")) {
                center.setLevel(jsonObject.getString("level"));
            }
            if (jsonObject.has("country")) {
                center.setCountry(jsonObject.getString("country"));
            }
            if (jsonObject.has("provinceid")) {
                center.setProvinceid(jsonObject.getString("provinceid"));
            }
            if (jsonObject.has("province")) {
                center.setProvince(jsonObject.getString("province"));
            }

            if (jsonObject.has("cityid")) {
                center.setCityid(jsonObject.getString("cityid"));
            }
            if (jsonObject.has("city")) {
                center.setCity(jsonObject.getString("city"));
            }
            if (jsonObject.has("districtid")) {
                center.setDistrictid(jsonObject.getString("districtid"));
            }
            if (jsonObject.has("district")) {
                center.setDistrict(jsonObject.getString("district"));
            }
            if (jsonObject.has("legaladdress")) {
                center.setLegaladdress(jsonObject.getString("legaladdress"));
            }

            if (jsonObject.has("multibrandname")) {
                center.setMultibrandname(jsonObject.getString("multibrandname"));
            }
            if (jsonObject.has("websiteorde")) {
                center.setWebsiteorde(jsonObject.getString("websiteorde"));
            }
            if (jsonObject.has("servicephone")) {
                center.setServicephone(jsonObject.getString("servicephone"));
            }
            if (jsonObject.has("replephone")) {
                center.setReplephone(jsonObject.getString("replephone"));
            }
            if (jsonObject.has("fixcenter")) {
                center.setFixcenter(jsonObject.getString("fixcenter"));
            }
            if (jsonObject.has("inchargeair")) {
                center.setInchargeair(jsonObject.getString("inchargeair"));
            }
            if (jsonObject.has("inchargequickly")) {
                center.setInchargequickly(jsonObject.getString("inchargequickly"));
            }
            if (jsonObject.has("indoor")) {
                center.setIndoor(jsonObject.getString("indoor"));
            }
            if (jsonObject.has("longitude")) {
                center.setLongitude(jsonObject.getString("longitude"));
            }
            if (jsonObject.has("latitude")) {
                center.setLatitude(jsonObject.getString("latitude"));
            }
            if (jsonObject.has("traffictips")) {
                center.setTraffictips(jsonObject.getString("traffictips"));
            }
            if (jsonObject.has("workopentime")) {
                center.setWorkopentime(jsonObject.getString("workopentime"));
            }
            if (jsonObject.has("workclosetime")) {
                center.setWorkclosetime(jsonObject.getString("workclosetime"));
            }
            if (jsonObject.has("saturdayopentime")) {
                center.setSaturdayopentime(jsonObject.getString("saturdayopentime"));
            }
            if (jsonObject.has("saturdayclosetime")) {
                center.setSaturdayclosetime(jsonObject.getString("saturdayclosetime"));
            }
            if (jsonObject.has("sundayopentime")) {
                center.setSundayopentime(jsonObject.getString("sundayopentime"));
            }
            if (jsonObject.has("sundayclosetime")) {
                center.setSundayclosetime(jsonObject.getString("sundayclosetime"));
            }
            if (jsonObject.has("countryid")) {
                center.setCountryid(jsonObject.getString("countryid"));
            }
            if (jsonObject.has("idNum")) {
                // idNum is the only field read as an int; every other field is stored as a string,
                // including the coordinates and opening times, so any numeric use of them needs a
                // conversion first.
                center.setIdNum(jsonObject.getInt("idNum"));
            }
            // Centres keep the order of the array.
            mServicesCenterList.add(center);
        }
    }
}
