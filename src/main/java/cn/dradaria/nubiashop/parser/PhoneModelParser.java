/*
 * Parses a list of phone models from a response whose data is a JSON array. parse checks ret, then
 * parseArrayData builds one PhoneModel per element with its id and name.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.PhoneModel;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneModelParser extends BaseParser {

  List<PhoneModel> mModels;

  @Override
  public Object getResult() {
    return mModels;
  }

  @Override
  public void parse(String strOject) throws AppException {
    try {
      JSONObject json = new JSONObject(strOject);
      if (json.has("ret")) {
        resultCode = json.getInt("ret");
      }
      if (resultCode != 0) {
        throw AppException.appOperate(resultCode, mDes);
      }

      // Without a data key, mModels is never created and getResult returns null, whereas an empty
      // array gives an empty list.
      if (json.has("data")) {
        JSONArray data = json.getJSONArray("data");
        parseArrayData(data);
      }
    } catch (JSONException e) {
      throw AppException.json(e);
    }
  }

  /**
   * Nothing is read here. parse sends the data array to parseArrayData instead.
   */
  @Override
  protected void parseData(JSONObject json) throws JSONException {

  }

  /**
   * Starts a new list on each call. An element that is not an object makes getJSONObject throw,
   * and parse rethrows that as an AppException.
   */
  protected void parseArrayData(JSONArray array) throws JSONException {
    mModels = new ArrayList<PhoneModel>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject jsonObject = array.getJSONObject(i);
      PhoneModel model = new PhoneModel();
      if (jsonObject.has("id")) {
        model.setId(jsonObject.getString("id"));
      }
      if (jsonObject.has("name")) {
        model.setName(jsonObject.getString("name"));
      }
      mModels.add(model);
    }
  }

}
