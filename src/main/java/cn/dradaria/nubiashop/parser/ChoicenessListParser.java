/*
 * Parses the home-page selection reply into a map from section name to list. The slide, show and
 * other arrays each become a list of ChoicenessBean built by parserChoiceness. The newmemberactive
 * string is stored as a one-element list so it fits the same map type. Each call builds a new map,
 * and getResult returns it.
 */
package cn.dradaria.nubiashop.parser;

import cn.dradaria.nubiashop.model.ChoicenessBean;
import cn.dradaria.nubiashop.utils.NeoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChoicenessListParser extends BaseParser{

	/**
	 * Keys are the JSON section names, and only sections present in the reply get an entry. The
	 * three array sections hold ChoicenessBean lists, while newmemberactive holds a list with one
	 * String.
	 */
	public Map<String, List> mResult;
	@Override
	public Object getResult() {
		
		return mResult;
	}

	@Override
	protected void parseData(JSONObject json) throws JSONException {
		NeoLog.i(TAG, "parserData->"+json.toString());
		JSONArray slideArray=null;
		// A new map on every call, so nothing from an earlier reply survives.
		mResult=new HashMap<String, List>();
		if(json.has("slide")){
			List<ChoicenessBean> slideList=new ArrayList<ChoicenessBean>();
			slideArray=json.getJSONArray("slide");
			for(int i=0;i<slideArray.length();i++){
				JSONObject slideObject=slideArray.getJSONObject(i);
				slideList.add(parserChoiceness(slideObject));
			}
			mResult.put("slide", slideList);
		}	
		
		if(json.has("show")){
			List<ChoicenessBean> showList=new ArrayList<ChoicenessBean>();
			// slideArray is reused here for the show array, because the slide section no longer
			// needs it.
			slideArray=json.getJSONArray("show");
			for(int i=0;i<slideArray.length();i++){
				JSONObject showObject=slideArray.getJSONObject(i);
				showList.add(parserChoiceness(showObject));
			}
			mResult.put("show", showList);
		}
		

		if(json.has("other")){
			List<ChoicenessBean> otherList=new ArrayList<ChoicenessBean>();
			JSONArray otherArray=json.getJSONArray("other");
			for(int i=0;i<otherArray.length();i++){
				JSONObject otherObject=otherArray.getJSONObject(i);
				otherList.add(parserChoiceness(otherObject));
			}
			
			mResult.put("other", otherList);
		}
		
		// Wrapping the single link in a list lets callers read every entry through the same
		// Map<String, List> type.
		if(json.has("newmemberactive")){
			String temp=json.getString("newmemberactive");
			List<String> linkArray=new ArrayList<String>();
			linkArray.add(temp);
			mResult.put("newmemberactive",linkArray);
		}
		
	}
	
	/**
	 * Copies the optional display fields, the sort order and the start and end times, read as
	 * longs, onto a new bean.
	 */
	private ChoicenessBean parserChoiceness(JSONObject json) throws JSONException{
		ChoicenessBean bean=new ChoicenessBean();
		
		
		if(json.has("title")){
			bean.setTitle(json.getString("title"));
		}
		
		if(json.has("image")){
			bean.setImage(json.getString("image"));
		}
		if(json.has("link")){
			bean.setLink(json.getString("link"));
		}
		if(json.has("position")){
			bean.setPosition(json.getInt("position"));
		}
		if(json.has("sortNum")){
			bean.setSortNum(json.getInt("sortNum"));
		}
		if(json.has("startTime")){
			bean.setStartTime(json.getLong("startTime"));
		}
		if(json.has("endTime")){
			bean.setEndTime(json.getLong("endTime"));
		}
		NeoLog.i(TAG, "ChoicenessBean->"+bean.toString());
		return bean;
	}
}
