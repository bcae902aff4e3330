/*
 * Parses a list of regions into Region objects. parse checks ret, then parseArrayData keeps each
 * element's numeric id and stores its name as the region name.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.gson.Region;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionListParser extends BaseParser {

  List<Region> mRegions;

  @Override
  public Object getResult() {
    return mRegions;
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

      // With no data key, mRegions is left unset, so getResult can return null even when ret is 0.
      if (json.has("data")) {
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

  /**
   * id is read with getInt, unlike the string id in the ServerRegionInfo list. Element order is
   * kept, and a new list replaces any earlier one.
   */
  protected void parseArrayData(JSONArray array) throws JSONException {
    mRegions = new ArrayList<Region>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject jsonObject = array.getJSONObject(i);
      Region region = new Region();
      if (jsonObject.has("id")) {
        region.setId(jsonObject.getInt("id"));
      }
      if (jsonObject.has("name")) {
        region.setRegionName(jsonObject.getString("name"));
      }
      mRegions.add(region);
    }
  }

}
