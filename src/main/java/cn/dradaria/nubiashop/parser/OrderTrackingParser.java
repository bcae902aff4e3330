/*
 * Parses a shipment-tracking response. parse reads ret and msg itself, rejects any non-zero ret
 * with an application error, and only then hands the whole object to parseData. parseData fills an
 * OrderTrackingInfo with the carrier, payment name, order number and the route entries built by
 * parserRouteInfo. A JSON error at any step is rethrown as an AppException.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.OrderTrackingInfo;
import cn.dradaria.nubiashop.model.RouteInfo;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息解析器
 * 
 */
public class OrderTrackingParser extends BaseParser {


  /**
   * Public, and assigned only in parseData, so it stays null if parse throws before reaching that
   * call.
   */
  public OrderTrackingInfo mOrderTrackingInfo;

  @Override
  public Object getResult() {
    return mOrderTrackingInfo;
  }

  @Override
  public void parse(String strOject) throws AppException {
    try {
      JSONObject json = new JSONObject(strOject);
      // If ret is absent, the check below compares whatever resultCode already holds.
      if (json.has("ret")) {
        resultCode = json.getInt("ret");
      }
      if (json.has("msg")) {
        mDes = json.getString("msg");
        NeoLog.i(TAG, "msg" + json.getString("msg"));
      }
      // msg is read before this check so that the thrown error carries the server's message.
      if (resultCode != 0) {
        throw AppException.appOperate(resultCode, mDes);
      }

      parseData(json);

    } catch (JSONException e) {
      throw AppException.json(e);
    }

  }

  @Override
  protected void parseData(JSONObject json) throws JSONException {
    mOrderTrackingInfo = new OrderTrackingInfo();
    if (json.has("data")) {
      mOrderTrackingInfo.mRouterList =
          parserRouteInfo(json.getJSONArray("data"));
    }
    // The carrier, payment and order number sit beside the data array at the top level of the
    // response, not inside it.
    if (json.has("expressName")) {
      mOrderTrackingInfo.mCarrier = json.getString("expressName");
    }
    if (json.has("paymentName")) {
      mOrderTrackingInfo.mPayment = json.getString("paymentName");
    }
    if (json.has("orderSn")) {
      mOrderTrackingInfo.mOrderSn = json.getString("orderSn");
    }
  }
  
  private List<RouteInfo> parserRouteInfo(JSONArray array) throws JSONException {
    List<RouteInfo> list = new ArrayList<RouteInfo>();
    for (int i = 0; i < array.length(); i++) {
      RouteInfo info = new RouteInfo();
      JSONObject jsonObject = array.getJSONObject(i);
      if (jsonObject.has("acceptAddress")) {
        info.setAcceptAddress(jsonObject.getString("acceptAddress"));
      }
      if (jsonObject.has("acceptTime")) {
        info.setAcceptTime(jsonObject.getString("acceptTime"));
      }
      if (jsonObject.has("remark")) {
        info.setRemark(jsonObject.getString("remark"));
      }
      list.add(info);
    }
    // 倒序排列物流信息
    Collections.reverse(list);
    // The returned list is the reverse of the array's order: entries A, B, C come back as C, B, A.
    return list;
  }
}
