/*
 * Stands in for the shop's after-sales service server: service centres by region (from
 * stubs/server/data/service.json and the regions file), phone models, repair appointments per
 * member kept in memory, the genuine-device check and the return-to-factory repair orders.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

class ServiceApi implements ShopServer.Api {

    private final Catalogue mCatalogue;
    private final JsonObject mData;
    private final List<JsonObject> mRepairs = new ArrayList<JsonObject>();
    private final JsonArray mReturns;

    ServiceApi(Catalogue catalogue) {
        mCatalogue = catalogue;
        mData = catalogue.read("service.json").getAsJsonObject();
        mReturns = mData.getAsJsonArray("returnFactory").deepCopy();
    }

    /** A centre with its place filled in from the regions file. */
    private JsonObject center(JsonElement e) {
        JsonObject center = e.getAsJsonObject().deepCopy();
        JsonObject district = mCatalogue.regions.get(center.get("districtid").getAsInt());
        JsonObject city = mCatalogue.regions.get(district.get("parentId").getAsInt());
        JsonObject province = mCatalogue.regions.get(city.get("parentId").getAsInt());
        center.addProperty("district", district.get("regionName").getAsString());
        center.addProperty("cityid", city.get("id").getAsString());
        center.addProperty("city", city.get("regionName").getAsString());
        center.addProperty("provinceid", province.get("id").getAsString());
        center.addProperty("province", province.get("regionName").getAsString());
        return center;
    }

    private List<JsonObject> centers(String regionId) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : mData.getAsJsonArray("centers")) {
            JsonObject center = center(e);
            if (regionId.equals(center.get("districtid").getAsString())
                    || regionId.equals(center.get("cityid").getAsString())
                    || regionId.equals(center.get("provinceid").getAsString())) {
                list.add(center);
            }
        }
        return list;
    }

    /** The centre as the new service-centre screens read it (ServiceCenterNewParser). */
    private static JsonObject newCenter(JsonObject center, int index) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "code", "name", "provinceid", "province", "cityid",
                "city", "districtid", "district", "legaladdress", "servicephone", "replephone",
                "longitude", "latitude", "traffictips", "workopentime", "workclosetime",
                "saturdayopentime", "saturdayclosetime", "sundayopentime", "sundayclosetime"}) {
            item.addProperty(key, center.get(key).getAsString());
        }
        for (String key : new String[] {"runningtype", "attribution", "level", "country",
                "multibrandname", "websiteorde", "fixcenter", "inchargeair", "inchargequickly",
                "indoor", "countryid"}) {
            item.addProperty(key, "");
        }
        item.addProperty("country", "中国");
        item.addProperty("idNum", index);
        return item;
    }

    private List<JsonObject> phones() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject product : mCatalogue.products.values()) {
            if ("phone".equals(product.get("cate").getAsString())) {
                list.add(product);
            }
        }
        return list;
    }

    @Override
    public JsonObject call(String a, ShopServer.Call call) throws ShopServer.Failure {
        switch (a) {
            case "rest.service.service.getServiceCenterProvinces": {
                JsonArray provinces = new JsonArray();
                List<String> seen = new ArrayList<String>();
                for (JsonElement e : mData.getAsJsonArray("centers")) {
                    JsonObject center = center(e);
                    if (!seen.contains(center.get("provinceid").getAsString())) {
                        seen.add(center.get("provinceid").getAsString());
                        JsonObject province = new JsonObject();
                        province.addProperty("id", center.get("provinceid").getAsInt());
                        province.add("name", center.get("province"));
                        provinces.add(province);
                    }
                }
                return ShopServer.ok(provinces);
            }
            case "rest.service.service.getServiceCenterList": {
                JsonArray list = new JsonArray();
                for (JsonObject center : centers(call.get("id"))) {
                    JsonObject item = new JsonObject();
                    item.add("id", center.get("id"));
                    item.add("regionId", center.get("districtid"));
                    item.addProperty("regionName", center.get("province").getAsString() + " "
                            + center.get("city").getAsString() + " " + center.get("district").getAsString());
                    item.add("agency", center.get("name"));
                    item.add("address", center.get("legaladdress"));
                    String phone = center.get("servicephone").getAsString();
                    if (!center.get("replephone").getAsString().isEmpty()) {
                        phone += "、" + center.get("replephone").getAsString();
                    }
                    item.addProperty("phone", phone);
                    item.add("serviceType", center.get("serviceType"));
                    item.add("onSiteService", center.get("onSiteService"));
                    item.add("longitude", center.get("longitude"));
                    item.add("latitude", center.get("latitude"));
                    item.addProperty("businessHours", center.get("workopentime").getAsString() + "-"
                            + center.get("workclosetime").getAsString());
                    list.add(item);
                }
                return ShopServer.ok(list);
            }
            case "rest.service.servicecenter.getRegion": {
                // The children of a region (of none: the provinces), level 1 to 3.
                int parent = call.getInt("id", 0);
                JsonArray list = new JsonArray();
                for (JsonObject region : mCatalogue.regions.values()) {
                    if (region.get("parentId").getAsInt() == parent) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", region.get("id").getAsString());
                        item.add("name", region.get("regionName"));
                        String path = region.get("parentPath").getAsString();
                        item.addProperty("level", String.valueOf(path.split("/").length));
                        item.addProperty("parentID", String.valueOf(parent));
                        list.add(item);
                    }
                }
                return ShopServer.ok(list);
            }
            case "rest.service.servicecenter.getServiceCenters": {
                JsonArray list = new JsonArray();
                for (JsonObject center : centers(call.get("id"))) {
                    list.add(newCenter(center, list.size() + 1));
                }
                return ShopServer.ok(list);
            }
            case "rest.service.servicecenter.getPhoneModels":
            case "rest.service.service.getPhoneModels": {
                JsonArray list = new JsonArray();
                for (JsonObject phone : phones()) {
                    JsonObject item = new JsonObject();
                    String model = phone.get("name").getAsString().split(" \\d")[0];
                    item.addProperty("id", phone.get("id").getAsString());
                    item.addProperty("name", model);
                    item.addProperty("brand", model.split(" ")[0]);
                    item.addProperty("classname", "手机");
                    item.addProperty("series", model.split(" ")[1]);
                    item.add("color", phone.get("colorName"));
                    item.addProperty("model", model + " " + phone.get("spec").getAsString());
                    item.addProperty("isyhdx", "0");
                    item.addProperty("idNum", list.size() + 1);
                    list.add(item);
                }
                return ShopServer.ok(list);
            }
            case "rest.service.servicecenter.addRepairOrder":
                return addRepair(call);
            case "rest.service.servicecenter.getUserRepairOrder": {
                int member = call.memberId();
                JsonArray list = new JsonArray();
                for (int i = mRepairs.size() - 1; i >= 0; i--) {
                    if (mRepairs.get(i).get("userID").getAsInt() == member) {
                        list.add(mRepairs.get(i));
                    }
                }
                return ShopServer.ok(list);
            }
            case "rest.service.servicecenter.cancelRepairOrder": {
                int member = call.memberId();
                for (JsonObject order : mRepairs) {
                    if (order.get("id").getAsString().equals(call.get("order_id"))
                            && order.get("userID").getAsInt() == member) {
                        if (order.get("cancelStatus").getAsInt() == 1) {
                            throw new ShopServer.Failure(1, "预约已取消");
                        }
                        order.addProperty("cancelStatus", 1);
                        order.addProperty("appointmentstatus", "已取消");
                        order.addProperty("orderStatus", "已取消");
                        order.addProperty("userCancelTime", LocalDateTime.now(ZoneId.of("Asia/Shanghai"))
                                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
                        return ShopServer.ok(new JsonPrimitive("取消成功"));
                    }
                }
                throw new ShopServer.Failure(1, "预约单不存在");
            }
            case "rest.service.service.getAuthenticity": {
                for (JsonElement e : mData.getAsJsonArray("devices")) {
                    JsonObject device = e.getAsJsonObject();
                    if (matches(device, "imei", call) || matches(device, "meid", call)
                            || matches(device, "sn", call)) {
                        JsonObject item = new JsonObject();
                        item.add("model", device.get("model"));
                        item.add("color", device.get("color"));
                        item.add("memory", device.get("memory"));
                        JsonArray list = new JsonArray();
                        list.add(item);
                        return ShopServer.ok(list);
                    }
                }
                // An unknown device: its numbers come back with no model, colour or memory.
                JsonObject item = new JsonObject();
                for (String key : new String[] {"imei", "meid", "sn"}) {
                    item.addProperty(key, call.get(key));
                }
                JsonArray list = new JsonArray();
                list.add(item);
                return ShopServer.ok(list);
            }
            case "rest.service.service.getReturnFactory": {
                JsonArray list = new JsonArray();
                for (JsonElement e : mReturns) {
                    JsonObject order = e.getAsJsonObject();
                    if (matches(order, "imei", call) || matches(order, "mobile", call)
                            || !call.get("express_sn").isEmpty()
                            && call.get("express_sn").equals(order.get("receiveExpressSN").getAsString())) {
                        JsonObject item = order.deepCopy();
                        item.addProperty("canEvaluate", order.get("status").getAsInt() >= 300
                                && order.get("score").getAsString().isEmpty() ? 1 : 0);
                        list.add(item);
                    }
                }
                return ShopServer.ok(list);
            }
            case "rest.service.service.evaluateReturnFactory": {
                int score = call.getInt("score", 0);
                if (score < 1 || score > 5) {
                    throw new ShopServer.Failure(1, "请选择评分");
                }
                for (JsonElement e : mReturns) {
                    JsonObject order = e.getAsJsonObject();
                    if (order.get("id").getAsString().equals(call.get("order_id"))) {
                        if (!order.get("score").getAsString().isEmpty()) {
                            throw new ShopServer.Failure(1, "已评价");
                        }
                        order.addProperty("score", String.valueOf(score));
                        order.addProperty("userFeedback", call.get("feedback"));
                        return ShopServer.ok(null);
                    }
                }
                throw new ShopServer.Failure(1, "寄修单不存在");
            }
            default:
                return null;
        }
    }

    private static boolean matches(JsonObject record, String key, ShopServer.Call call) {
        String value = call.get(key);
        return !value.isEmpty() && value.equalsIgnoreCase(record.get(key).getAsString());
    }

    private JsonObject addRepair(ShopServer.Call call) throws ShopServer.Failure {
        int member = call.memberId();
        JsonObject center = null;
        for (JsonElement e : mData.getAsJsonArray("centers")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(call.get("orgCode"))) {
                center = center(e);
            }
        }
        if (center == null) {
            throw new ShopServer.Failure(1, "请选择服务网点");
        }
        JsonObject phone = mCatalogue.product(call.getInt("phoneModelID", 0));
        if (call.get("clientname").isEmpty() || !call.get("clientphone").matches("1\\d{10}")) {
            throw new ShopServer.Failure(1, "请填写联系人和正确的手机号码");
        }
        String date = call.get("appointmentdatestr");
        try {
            if (LocalDate.parse(date).isBefore(LocalDate.now(ZoneId.of("Asia/Shanghai")))) {
                throw new ShopServer.Failure(1, "预约日期不能早于今天");
            }
        } catch (DateTimeParseException e) {
            throw new ShopServer.Failure(1, "预约日期有误");
        }
        String id = String.valueOf(5001 + mRepairs.size());
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("idNum", mRepairs.size() + 1);
        order.addProperty("orderSN", "YY" + date.replace("-", "") + id);
        order.addProperty("appointmentstatus", "预约成功");
        order.addProperty("orderStatus", "待到店");
        order.addProperty("phoneModel", phone.get("name").getAsString().split(" \\d")[0]);
        // The model as the screens show it.
        order.add("ncode", order.get("phoneModel"));
        order.addProperty("imei", call.get("imei"));
        order.addProperty("meid", "");
        order.addProperty("openID", "");
        order.addProperty("userID", String.valueOf(member));
        order.addProperty("clientname", call.get("clientname"));
        order.addProperty("clientphone", call.get("clientphone"));
        order.add("servicephone", center.get("servicephone"));
        order.add("detailaddress", center.get("legaladdress"));
        order.add("traffictips", center.get("traffictips"));
        order.add("serviceCenterName", center.get("name"));
        order.addProperty("submitTime", (int) (System.currentTimeMillis() / 1000));
        order.addProperty("source", "APP");
        order.addProperty("yydate", date);
        order.addProperty("yyksdate", date + " " + call.get("begintime"));
        order.addProperty("yyjsdate", date + " " + call.get("endtime"));
        order.addProperty("userCancelTime", "");
        order.addProperty("description", call.get("malfunctioninfo"));
        order.addProperty("outletsmessage", "");
        order.addProperty("appointmentdatestr", date);
        order.addProperty("begintime", call.get("begintime"));
        order.addProperty("endtime", call.get("endtime"));
        order.addProperty("cancelStatus", 0);
        mRepairs.add(order);
        return ShopServer.ok(new JsonPrimitive(id));
    }
}
