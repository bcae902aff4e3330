/*
 * Parses a list of phone models with brand, series, color and model details. parse checks ret and
 * passes the data array to parseArrayData, which builds one PhoneNewModel per element.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.PhoneNewModel;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNewModelParser extends BaseParser {

  List<PhoneNewModel> mModels;

  @Override
  public Object getResult() {
    return mModels;
  }

  @Override
  public void parse(String strOject) throws AppException {
    try {
      // Malformed text, or a data value that is not an array, raises JSONException, which is
      // rethrown below as AppException.json.
      JSONObject json = new JSONObject(strOject);
      if (json.has("ret")) {
        resultCode = json.getInt("ret");
      }
      if (resultCode != 0) {
        throw AppException.appOperate(resultCode, mDes);
      }

      if (json.has("data")) {
        JSONArray data = json.getJSONArray("data");
        parseArrayData(data);
      }
    } catch (JSONException e) {
      throw AppException.json(e);
    }
  }

  /**
   * Left empty, because all the reading happens in parseArrayData.
   */
  @Override
  protected void parseData(JSONObject json) throws JSONException {

  }

  /**
   * Starts a new list on each call, so a second parse replaces the models rather than appending to
   * them. Element order is kept, and absent keys leave the model's defaults.
   */
  protected void parseArrayData(JSONArray array) throws JSONException {
    mModels = new ArrayList<PhoneNewModel>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject jsonObject = array.getJSONObject(i);
      PhoneNewModel model = new PhoneNewModel();
      if (jsonObject.has("id")) {
        model.setId(jsonObject.getString("id"));
      }
      if (jsonObject.has("brand")) {
        model.setBrand(jsonObject.getString("brand"));
      }
      if (jsonObject.has("classname")) {
        model.setClassname(jsonObject.getString("classname"));
      }
      if (jsonObject.has("series")) {
        model.setSeries(jsonObject.getString("series"));
      }
      if (jsonObject.has("color")) {
        model.setColor(jsonObject.getString("color"));
      }
      if (jsonObject.has("model")) {
        model.setModel(jsonObject.getString("model"));
      }
      if (jsonObject.has("isyhdx")) {
        model.setIsyhdx(jsonObject.getString("isyhdx"));
      }
      // idNum is the only numeric field here and is read with getInt. The others, isyhdx included,
      // are kept as strings.
      if (jsonObject.has("idNum")) {
        model.setIdNum(jsonObject.getInt("idNum"));
      }
      mModels.add(model);
    }
  }

}
