/*
 * Turns an order JSON object into an Order model: parseData fills the order's own fields, then
 * hands the product array to parseMerchandiseList, which builds each item with parseMerchandise,
 * and that method uses parseChildren and parseService for nested entries. Price-breakdown rows go
 * through parsePriceShow, which writes straight into the shared mOrder field, so it can only run
 * after mOrder has been created. Each key is optional and is copied only when present. getResult
 * returns whatever mOrder last held.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.MerchandiseType;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.model.PriceShowItem;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单响应解析器
 * 
 */
public class OrderParser extends BaseParser {
  /**
   * Built fresh on each parseData call that gets a non-null object. It is null until then, and a
   * null object leaves the previous value in place.
   */
  private Order mOrder;

  @Override
  public Object getResult() {
    return mOrder;
  }

  @Override
  protected void parseData(JSONObject obj) throws JSONException {
    if (obj == null) {
      return;
    }

    // Created before any field is read, because parsePriceShow and the getAddress and
    // getLogisticsInfo calls below all write into this instance.
    mOrder = new Order();

    if (obj.has("id")) {
      mOrder.setOrderId(obj.getString("id"));
    }
    if (obj.has("orderSn")) {
      mOrder.setOrderSn(obj.getString("orderSn"));
    }
    // The amount is read as text and converted with Float.parseFloat, so "199.00" becomes 199.0f.
    // Text that is not a number throws NumberFormatException, which leaves parseData as an
    // unchecked exception rather than a JSONException.
    if (obj.has("orderAmount")) {
      mOrder.setOrdeAmount(Float.parseFloat(obj.getString("orderAmount")));
    }
    if (obj.has("addTime")) {
      mOrder.setOrderCreateTime(obj.getString("addTime"));
    }
    if (obj.has("orderStatus")) {
      mOrder.setOrderStatus(obj.getInt("orderStatus"));
    }
    if (obj.has("paymentStatus")) {
      mOrder.setOrderPayStatus(obj.getInt("paymentStatus"));
    }
    if (obj.has("paymentCode")) {
      mOrder.setOrderPayCode(obj.getString("paymentCode"));
    }
    if (obj.has("paymentName")) {
      mOrder.setOrderPayName(obj.getString("paymentName"));
    }
    if (obj.has("paymentCode")) {
      mOrder.setOrderPayCode(obj.getString("paymentCode"));
    }
    if (obj.has("shippingStatus")) {
      mOrder.setOrderShippingStatus(obj.getInt("shippingStatus"));
    }
    if (obj.has("shippingAmount")) {
      mOrder.setShippingAmount(Float.parseFloat(obj
          .getString("shippingAmount")));
    }
    if (obj.has("shippingName")) {
      mOrder.setShippingName(obj.getString("shippingName"));
    }
    if (obj.has("shippingTime")) {
      mOrder.setShippingTime(obj.getString("shippingTime"));
    }
    // Each element of the product array must be a JSON object, or getJSONObject throws
    // JSONException and the whole order fails.
    if (obj.has("product")) {
      ArrayList<Merchandise> merchandiseList = parseMerchandiseList(obj
          .getJSONArray("product"));
      mOrder.setMerchandiseList(merchandiseList);
    }
    // The five address keys sit at the top level of the order object but are stored on the order's
    // address sub-object, one setter per key.
    if (obj.has("address")) {
      mOrder.getAddress().setAddress(obj.getString("address"));
    }
    if (obj.has("consignee")) {
      mOrder.getAddress().setConsignee(obj.getString("consignee"));
    }
    if (obj.has("mobile")) {
      mOrder.getAddress().setMobile(obj.getString("mobile"));
    }
    if (obj.has("zipcode")) {
      mOrder.getAddress().setZipcode(obj.getString("zipcode"));
    }
    if (obj.has("regionName")) {
      mOrder.getAddress().setRegionName(obj.getString("regionName"));
    }
    if (obj.has("priceShow")) {
      JSONArray array = obj.getJSONArray("priceShow");
      parsePriceShow(array);
    }
    // The last shipping entry is a nested object. Its info and time are copied independently, so
    // either one may be missing.
    if (obj.has("lastShippingInfo")) {
      JSONObject lastshipinfoJson = obj.getJSONObject("lastShippingInfo");
      if (lastshipinfoJson.has("info")) {
        mOrder.getLogisticsInfo().setInfo(lastshipinfoJson.getString("info"));
      }
      if (lastshipinfoJson.has("time")) {
        mOrder.getLogisticsInfo().setTime(lastshipinfoJson.getString("time"));
      }
    }

    // Invoice details come from a nested receiptInfo object, and all six values, needReceipt
    // included, are kept as strings.
    if (obj.has("receiptInfo")) {
      JSONObject receiptJson = obj.getJSONObject("receiptInfo");
      if (receiptJson.has("title")) {
        mOrder.setReceiptTitle(receiptJson.getString("title"));
      }
      if (receiptJson.has("content")) {
        mOrder.setReceiptContent(receiptJson.getString("content"));
      }
      if (receiptJson.has("type")) {
        mOrder.setBillType(receiptJson.getString("type"));
      }
      if (receiptJson.has("identifyNumber")) {
        mOrder.setIdentifyNumber(receiptJson.getString("identifyNumber"));
      }
      if (receiptJson.has("downloadLink")) {
        mOrder.setDownloadLink(receiptJson.getString("downloadLink"));
      }
      if (receiptJson.has("needReceipt")) {
        mOrder.setNeedReceipt(receiptJson.getString("needReceipt"));
      }
    }
  }

  /**
   * Keeps array order, so the Nth product in the response becomes the Nth merchandise. An empty
   * array yields an empty list, not null.
   */
  private ArrayList<Merchandise> parseMerchandiseList(JSONArray array)
      throws JSONException {
    ArrayList<Merchandise> MerchandiseList = new ArrayList<Merchandise>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject json = array.getJSONObject(i);
      MerchandiseList.add(parseMerchandise(json));
    }
    return MerchandiseList;
  }

  /**
   * Unlike child and service entries, a top-level product also descends into its children and
   * service and logs the finished item. productType is mapped through MerchandiseType.parseType,
   * while number and cateId are read as text and parsed as integers.
   */
  private Merchandise parseMerchandise(JSONObject json) throws JSONException {
    Merchandise merchandise = new Merchandise();
    if (json.has("productId")) {
      merchandise.setProductId(json.getInt("productId"));
    }
    if (json.has("salePrice")) {
      merchandise.setPrice(json.getDouble("salePrice"));
    }
    if (json.has("productName")) {
      merchandise.setName(json.getString("productName"));
    }
    if (json.has("productType")) {
      merchandise.setType(MerchandiseType.parseType(json.getInt("productType")));
    }
    if (json.has("imageId")) {
      merchandise.setPic(json.getString("imageId"));
    }
    if (json.has("url")) {
      merchandise.setUri(json.getString("url"));
    }
    if (json.has("number")) {
      merchandise.setNumber(Integer.valueOf(json.getString("number")));
    }
    if (json.has("cateId")) {
      merchandise.setCateId(Integer.parseInt(json.getString("cateId")));
    }
    if (json.has("children")) {
      parseChildren(merchandise, json.getJSONArray("children"));
    }
    // The service value is a single object, not an array, so when the key is present the stored
    // list holds exactly one entry.
    if (json.has("service")) {
      List<Merchandise> serviceList = new ArrayList<Merchandise>();
      serviceList.add(parseService(json.getJSONObject("service")));
      merchandise.setService(serviceList);
    }
    NeoLog.i(TAG, merchandise.toString());
    return merchandise;
  }

  /**
   * Children are flat: each child copies the same eight keys as a service entry and is not
   * searched for its own children or service. An empty array still stores an empty list on the
   * parent.
   */
  private void parseChildren(Merchandise merchandise, JSONArray children)
      throws JSONException {
    List<Merchandise> childList = new ArrayList<Merchandise>();
    for (int i = 0; i < children.length(); i++) {
      Merchandise child = new Merchandise();
      JSONObject json = children.getJSONObject(i);
      if (json.has("salePrice")) {
        child.setPrice(json.getDouble("salePrice"));
      }
      if (json.has("productName")) {
        child.setName(json.getString("productName"));
      }
      if (json.has("number")) {
        child.setNumber(Integer.valueOf(json.getString("number")));
      }
      if (json.has("productType")) {
        child.setType(MerchandiseType.parseType(json.getInt("productType")));
      }
      if (json.has("imageId")) {
        child.setPic(json.getString("imageId"));
      }
      if (json.has("url")) {
        child.setUri(json.getString("url"));
      }
      if (json.has("productId")) {
        child.setProductId(json.getInt("productId"));
      }
      if (json.has("cateId")) {
        child.setCateId(Integer.parseInt(json.getString("cateId")));
      }
      childList.add(child);
    }
    merchandise.setChildren(childList);
  }

/**
 * Uses the same field mapping as a child entry, applied to the one object under the service key.
 */
private Merchandise parseService(JSONObject json) throws JSONException {
    Merchandise service = new Merchandise();
    if (json.has("salePrice")) {
      service.setPrice(json.getDouble("salePrice"));
    }
    if (json.has("productName")) {
      service.setName(json.getString("productName"));
    }
    if (json.has("number")) {
      service.setNumber(Integer.valueOf(json.getString("number")));
    }
    if (json.has("productType")) {
      service.setType(MerchandiseType.parseType(json.getInt("productType")));
    }
    if (json.has("imageId")) {
      service.setPic(json.getString("imageId"));
    }
    if (json.has("url")) {
      service.setUri(json.getString("url"));
    }
    if (json.has("productId")) {
      service.setProductId(json.getInt("productId"));
    }
    if (json.has("cateId")) {
      service.setCateId(Integer.parseInt(json.getString("cateId")));
    }
    return service;
  }

  /**
   * Builds one PriceShowItem per array element, in order, and stores the list on mOrder. value is
   * read as text and parsed with Float.valueOf, so "-10.5" becomes -10.5f.
   */
  private void parsePriceShow(JSONArray array) throws JSONException {
    List<PriceShowItem> list = new ArrayList<PriceShowItem>();
    for (int i = 0; i < array.length(); i++) {
      PriceShowItem item = new PriceShowItem();
      JSONObject index = array.getJSONObject(i);
      if (index.has("value")) {
        item.setValue(Float.valueOf(index.getString("value")));
      }
      if (index.has("title")) {
        item.setTitle(index.getString("title"));
      }
      if (index.has("name")) {
        item.setName(index.getString("name"));
      }
      if (index.has("prefix")) {
        item.setPrefix(index.getString("prefix"));
      }

      list.add(item);
    }
    mOrder.setPriceShowList(list);
  }

}
