/*
 * Converts an array reply into a list of Order models, one per element. Each order's product array
 * goes through parseMerchandiseList and parseMerchandise. parseMerchandise also reads one level of
 * children through parseChildren and a single service object through parseService. Children and
 * services are flat and are not read any deeper. The JSONObject overload of parseData is empty, so
 * only the array path produces a result.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Merchandise;
import cn.dradaria.nubiashop.model.MerchandiseType;
import cn.dradaria.nubiashop.model.Order;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListParser extends BaseArrayParser {

    private ArrayList<Order> mOrderList;

    @Override
    public Object getResult() {
        return mOrderList;
    }

    @Override
    protected void parseData(JSONArray json) throws JSONException {
        if (json != null) {
            // The new list is assigned before the loop, so if any element throws, the result holds
            // the orders parsed before it.
            mOrderList = new ArrayList<Order>();
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);

                Order item = new Order();

                if (obj.has("id")) {
                    item.setOrderId(obj.getString("id"));
                }
                if (obj.has("orderSn")) {
                    item.setOrderSn(obj.getString("orderSn"));
                }
                if (obj.has("orderAmount")) {
                    // Amounts are read as text and parsed, so "2999.00" becomes 2999.0f;
                    // non-numeric text throws NumberFormatException, which the declared
                    // JSONException does not cover.
                    item.setOrdeAmount(Float.parseFloat(obj.getString("orderAmount")));
                }
                if (obj.has("addTime")) {
                    item.setOrderCreateTime(obj.getString("addTime"));
                }
                if (obj.has("orderStatus")) {
                    item.setOrderStatus(obj.getInt("orderStatus"));
                }
                if (obj.has("shippingStatus")) {
                    item.setOrderShippingStatus(obj.getInt("shippingStatus"));
                }
                if (obj.has("invoiceNumber")) {
                    item.setInvoiceNumber(obj.getString("invoiceNumber"));
                }
                if (obj.has("paymentStatus")) {
                    item.setOrderPayStatus(obj.getInt("paymentStatus"));
                }
                if (obj.has("paymentCode")) {
                    item.setOrderPayCode(obj.getString("paymentCode"));
                }
                if (obj.has("shippingAmount")) {
                    // Uses the same text-to-float conversion as orderAmount; a missing key leaves
                    // the order's default.
                    item.setShippingAmount(Float.parseFloat(obj.getString("shippingAmount")));
                }
                // Orders without a product key leave the merchandise list unset.
                if (obj.has("product")) {
                    ArrayList<Merchandise> merchandiseList = parseMerchandiseList(obj
                            .getJSONArray("product"));
                    item.setMerchandiseList(merchandiseList);
                }
                if (obj.has("paymentCode")) {
                    item.setOrderPayCode(obj.getString("paymentCode"));
                }

                mOrderList.add(item);
            }
        }

    }

    @Override
    protected void parseData(JSONObject json) throws JSONException {
    }

    /**
     * Keeps array order. Every element must be an object, or getJSONObject throws JSONException
     * and the whole parse stops.
     */
    private ArrayList<Merchandise> parseMerchandiseList(JSONArray array) throws JSONException {
        ArrayList<Merchandise> MerchandiseList = new ArrayList<Merchandise>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            MerchandiseList.add(parseMerchandise(json));
        }
        return MerchandiseList;
    }

    /**
     * Fills a top-level product, then attaches its children and its service; only the keys that
     * are present are copied.
     */
    private Merchandise parseMerchandise(JSONObject json) throws JSONException {
        Merchandise merchandise = new Merchandise();
        if (json.has("productId")) {
            merchandise.setProductId(json.getInt("productId"));
        }
        if (json.has("salePrice")) {
            // salePrice is read with getDouble, unlike the order amounts, so the price keeps
            // double precision.
            merchandise.setPrice(json.getDouble("salePrice"));
        }
        if (json.has("productName")) {
            merchandise.setName(json.getString("productName"));
        }
        if (json.has("number")) {
            // number and cateId arrive as text and are converted, so "2" becomes 2, while a
            // decimal such as "2.0" throws NumberFormatException.
            merchandise.setNumber(Integer.valueOf(json.getString("number")));
        }
        if (json.has("productType")) {
            merchandise.setType(MerchandiseType.parseType(json.getInt("productType")));
        }
        if (json.has("imageId")) {
            merchandise.setPic(json.getString("imageId"));
        }
        if (json.has("cateId")) {
            merchandise.setCateId(Integer.parseInt(json.getString("cateId")));
        }
        if (json.has("url")) {
            merchandise.setUri(json.getString("url"));
        }
        // Children are parsed before the service, but the two are independent: either may be
        // present without the other.
        if (json.has("children")) {
            parseChildren(merchandise, json.getJSONArray("children"));
        }

        if (json.has("service")) {
            // service is a single object, so it is wrapped in a one-element list to match the list
            // passed to setService.
            List<Merchandise> serviceList = new ArrayList<Merchandise>();
            serviceList.add(parseService(json.getJSONObject("service")));
            merchandise.setService(serviceList);
        }
        NeoLog.i(TAG, merchandise.toString());
        return merchandise;
    }

    /**
     * Reads the same keys as parseChildren but never children or service, so services carry no
     * nested items.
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
     * Builds every child from the same fields as a service and sets the product's child list in
     * one call; an empty array sets an empty list.
     */
    private void parseChildren(Merchandise merchandise, JSONArray children) throws JSONException {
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
            // Each child is added even when it has none of the keys.
            childList.add(child);
        }
        merchandise.setChildren(childList);
    }

}
