/*
 * Parses the cart contents shown during a promotion into a list of CartSpecialItem objects. parse
 * logs the raw reply and throws an application exception when "ret" is non-zero. If "data" exists,
 * it passes the whole reply to parseData, which reads the "data" array itself. parseSpecialOffer
 * turns each element into a SpecialOffer holding product and promotion details, then wraps it in a
 * CartSpecialItem that carries the cart line id and quantity.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.CartSpecialItem;
import cn.dradaria.nubiashop.model.MerchandiseType;
import cn.dradaria.nubiashop.model.SpecialOffer;
import cn.dradaria.nubiashop.utils.AppException;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SpecialOfferListParser
 * @Description: 活动期间，购物车显示内容
 */
public class SpecialOfferListParser extends BaseParser {

    /**
     * Stays null when the reply has no "data" key; otherwise each parse creates a new list in
     * array order.
     */
    List<CartSpecialItem> mList;
    @Override
    public Object getResult() {
        return mList;
    }

    @Override
    public void parse(String strOject) throws AppException {
        NeoLog.i(TAG, "parse>" + strOject);
        try
        {
            JSONObject json = new JSONObject(strOject);
            if(json.has("ret"))
            {    
                resultCode = json.getInt("ret");              
            }
            if(resultCode != 0)
            {
                // Only the code is passed, so no server message is attached to the exception.
                throw AppException.appOperate(resultCode);
            }

            if(json.has("data"))
            {
                // The whole object is passed, not the array, because parseData fetches "data" on
                // its own.
                parseData(json);
            }

        }catch(JSONException e)
        {
            throw AppException.json(e);
        }
    }
    @Override
    protected void parseData(JSONObject json) throws JSONException {
        NeoLog.i(TAG, "special list->" + json.toString());
        mList = new ArrayList<CartSpecialItem>();
        JSONArray array = json.getJSONArray("data");
        NeoLog.i(TAG, "special list size->" + array.length());
        for(int i = 0;i< array.length();i++)
        {
            // An element that is not an object throws JSONException, which parse converts to an
            // application exception.
            mList.add(parseSpecialOffer(array.getJSONObject(i)));
        }
        
    }
    private CartSpecialItem parseSpecialOffer(JSONObject json) throws JSONException
    {
        SpecialOffer specialOffer = new SpecialOffer();
        if(json.has("promotionContent"))
        {
            specialOffer.setPromotionContent(json.getString("promotionContent"));
        }
        if(json.has("promotionDesc"))
        {
            specialOffer.setPromotionDesc(json.getString("promotionDesc"));
        }
        if(json.has("promotionName"))
        {
            specialOffer.setPromotionName(json.getString("promotionName"));
        }
        if(json.has("productName"))
        {
            // The product name goes into the offer's general name field, and productSpecId below
            // goes into its product id.
            specialOffer.setName(json.getString("productName"));
        }
        if(json.has("price"))
        {
            specialOffer.setPrice(json.getDouble("price"));
        }
        if(json.has("salePrice"))
        {
            specialOffer.setSalePrice(json.getDouble("salePrice"));
            NeoLog.i(TAG, ""+ specialOffer.getSalePrice());
        }
        if(json.has("productSpecId"))
        {
            specialOffer.setProductId(json.getInt("productSpecId"));
        }
        if(json.has("productType"))
        {
            // The numeric product type is mapped to a MerchandiseType by parseType before it is
            // stored.
            specialOffer.setType(MerchandiseType.parseType(json.getInt("productType")));
        }
        if(json.has("imageId"))
        {
            specialOffer.setPic(json.getString("imageId"));
        }
        // The cart-level fields, "id" as the cart line id and "number" as the quantity, are set on
        // the wrapper rather than on the offer.
        CartSpecialItem cartItem = new CartSpecialItem(specialOffer);
        if(json.has("id"))  
        {
            cartItem.setCartId(json.getInt("id"));
        }
        if(json.has("number"))
        {
            cartItem.setNumber(json.getInt("number"));
        }

        NeoLog.i(TAG, cartItem.toString());
        return cartItem;
    }
}
