/*
 * Parses the spec choices for a phone into a Spec: the stock flag and url, a de-duplicated list of
 * spec names, and the spec items grouped by color. Each inner array of allColor holds the items
 * for one color. The first item's colorName becomes both the entry in the color list and the map
 * key, and the very first item overall becomes the default selection.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.Spec;
import cn.dradaria.nubiashop.model.SpecItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneSpecParser extends BaseParser {

  private Spec phoneSpec;

  @Override
  public Object getResult() {
    return phoneSpec;
  }

  @Override
  protected void parseData(JSONObject json) throws JSONException {
    // Created before the null check, so a null object still yields an empty Spec rather than null.
    phoneSpec = new Spec();
    if (json == null) {
      return;
    }
    phoneSpec.setStock(json.optBoolean("stock"));
    phoneSpec.setUrl(json.optString("url"));

    JSONArray allSpecArray = json.optJSONArray("allSpec");
    int lengthSpec = allSpecArray == null ? 0 : allSpecArray.length();
    List<String> specList = new ArrayList<String>();
    // Keeps the first occurrence of each spec, in order: ["128G", "256G", "128G"] gives ["128G",
    // "256G"].
    for (int i = 0; i < lengthSpec; i++) {
      String spec = allSpecArray.optString(i);
      if (!specList.contains(spec)) {
        specList.add(spec);
      }
    }
    phoneSpec.setAllSpec(specList);

    HashMap<String, List<SpecItem>> map =
        new HashMap<String, List<SpecItem>>();
    List<String> listColor = new ArrayList<String>();
    JSONArray allColorArray = json.optJSONArray("allColor");
    int lengthColor = allColorArray == null ? 0 : allColorArray.length();
    for (int i = 0; i < lengthColor; i++) {
      JSONArray colorArray = allColorArray.optJSONArray(i);
      List<SpecItem> list = new ArrayList<SpecItem>();
      int length = colorArray.length();
      for (int j = 0; j < length; j++) {
        SpecItem item = parseItem(colorArray.optJSONObject(j));
        list.add(item);
        if (i == 0 && j == 0) {
          phoneSpec.setDefaultSpecItem(item);
        }
      }
      // If two groups share a color name, both add it to the color list, but map.put keeps only
      // the later group's items.
      listColor.add(list.get(0).getColorName());
      map.put(list.get(0).getColorName(), list);
    }
    phoneSpec.setColors(listColor);
    phoneSpec.setColorSpecList(map);
  }

  /**
   * optString and optBoolean return defaults instead of throwing, so a missing key never stops
   * parsing. price is kept as text.
   */
  private SpecItem parseItem(JSONObject jsonObject) {
    SpecItem phoneSpecItem = new SpecItem();
    phoneSpecItem.setId(jsonObject.optString("id"));
    phoneSpecItem.setProductId(jsonObject.optString("productId"));
    phoneSpecItem.setColorName(jsonObject.optString("colorName"));
    phoneSpecItem.setSpecValue(jsonObject.optString("specValue"));
    phoneSpecItem.setProductName(jsonObject.optString("productName"));
    phoneSpecItem.setPrice(jsonObject.optString("price"));
    phoneSpecItem.setStock(jsonObject.optBoolean("stock"));
    phoneSpecItem.setDefaultImage(jsonObject.optString("defaultImage"));
    phoneSpecItem.setShopUrl(jsonObject.optString("shopUrl"));
    phoneSpecItem.setUrl(jsonObject.optString("url"));
    return phoneSpecItem;
  }

}
