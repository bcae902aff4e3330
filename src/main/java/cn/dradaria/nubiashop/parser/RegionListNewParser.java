/*
 * Parses a list of regions as ServerRegionInfo entries. parse checks ret, then parseArrayData
 * reads each element's id, name, level and parentID from the data array, all as strings.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.gson.ServerRegionInfo;
import cn.dradaria.nubiashop.utils.AppException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionListNewParser extends BaseParser {

  List<ServerRegionInfo> mRegions;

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
      // A non-zero ret throws before data is read, so mRegions keeps its earlier value, which is
      // null on a fresh parser.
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
   * Left empty, because the data array is handled by parseArrayData.
   */
  @Override
  protected void parseData(JSONObject json) throws JSONException {

  }

  /**
   * Starts a new list on each call and keeps array order. Each element must be an object, and an
   * empty array gives an empty list.
   */
  protected void parseArrayData(JSONArray array) throws JSONException {
    mRegions = new ArrayList<ServerRegionInfo>();
    for (int i = 0; i < array.length(); i++) {
      JSONObject jsonObject = array.getJSONObject(i);
      ServerRegionInfo region = new ServerRegionInfo();
      if (jsonObject.has("id")) {
        region.setId(jsonObject.getString("id"));
      }
      if (jsonObject.has("name")) {
        region.setName(jsonObject.getString("name"));
      }
      if (jsonObject.has("level")) {
        region.setLevel(jsonObject.getString("level"));
      }
      if (jsonObject.has("parentID")) {
        region.setParentID(jsonObject.getString("parentID"));
      }
      mRegions.add(region);
    }
  }

}
