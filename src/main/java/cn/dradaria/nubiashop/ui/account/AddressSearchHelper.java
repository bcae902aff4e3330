/*
 * Wraps the AMap input-tip and reverse-geocode services behind one shared instance that reports
 * its results to a caller's Handler and list adapter. search() stores the Handler and adapter,
 * then asks for typed-keyword tips; onGetInputtips sends a message saying whether any tips came
 * back and fills the adapter with the tips that carry coordinates. LatLonToPlace() stores a
 * LocationInfo and starts a reverse geocode, and onRegeocodeSearched writes the province, city and
 * district into that same object. It then matches those names against the local region tables and
 * posts either a selected-address message or a failure message.
 */
package cn.dradaria.nubiashop.ui.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.dradaria.nubiashop.adapter.LocateAddressAdapter;
import cn.dradaria.nubiashop.gson.LocationInfo;
import cn.dradaria.nubiashop.db.RegionDbHelper;
import cn.dradaria.nubiashop.gson.Region;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchHelper implements Inputtips.InputtipsListener,GeocodeSearch.OnGeocodeSearchListener {
	
	private Inputtips mInputTips;
	/**
	 * Static so every getInstance caller gets the same helper; release() sets it back to null.
	 */
	private static AddressSearchHelper mInputTipTask;
	/**
	 * Values of Message.what that the receiving Handler checks for.
	 */
	private static final int NO_SEARCH_RESULT = 1;
	private static final int HAVE_SEARCH_RESULT = 2;
	private static final int MSG_LOCATE_IETM_ONCLIK_FAIL= 4;
	private static final int MESSAGE_SELECT_ADDRESS=13;
	/**
	 * Set by the most recent search() call and read by every later callback, including
	 * reverse-geocode results.
	 */
	private Handler mHandler;
	private LocateAddressAdapter mAdapter;
	/**
	 * Filled in place by onRegeocodeSearched, so a second LatLonToPlace call before the first
	 * answer arrives redirects that answer to the newer object.
	 */
	private LocationInfo mList;

    /**
     * Returns one shared instance. Only the first caller's context is used to build the Inputtips;
     * later contexts are ignored until release clears the instance.
     */
    public static AddressSearchHelper getInstance(Context context){

		if(mInputTipTask==null){
			mInputTipTask =new AddressSearchHelper(context);
		}
		return mInputTipTask;
	}
	
	private AddressSearchHelper(Context context){
		mInputTips=new Inputtips(context, this);
	}
	
	/**
	 * The handler and adapter are stored before the request starts, so the asynchronous tip
	 * callback reports to them. If requestInputtips throws, the stack trace is printed and no
	 * message is sent.
	 */
	public void search(String keyWord,String city,LocateAddressAdapter adapter,Handler handle){
		try {
			this.mHandler=handle;
			this.mAdapter=adapter;
			mInputTips.requestInputtips(keyWord, city);
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onGetInputtips(List<Tip> tips, int rCode) {
		// Any other result code sends no message and leaves the adapter untouched.
		if(rCode==1000){
			// The message is chosen from the raw tip count, before the point filter below drops
			// any tips.
			if(tips.isEmpty()&&mHandler!=null){
				Message msg=mHandler.obtainMessage(NO_SEARCH_RESULT);
				mHandler.sendMessage(msg);
			}else if(mHandler!=null){
				Message msg=mHandler.obtainMessage(HAVE_SEARCH_RESULT);
				mHandler.sendMessage(msg);
			}
			ArrayList<LocationInfo> positions=new ArrayList<LocationInfo>();
			LocationInfo locatePosition;
			for(Tip tip:tips){
				locatePosition= new LocationInfo();
				locatePosition.setName(tip.getName());
				// District and street are joined with no separator.
				locatePosition.setAddress(tip.getDistrict()+tip.getAddress());
				// Tips without coordinates are left out of the list shown.
				if(tip.getPoint()!=null){
					locatePosition.setLatitude(tip.getPoint().getLatitude());
					locatePosition.setLonTitude(tip.getPoint().getLongitude());
					positions.add(locatePosition);
				}
			}
			// After release() the adapter is still held, so later tip results still reach it.
			if(mAdapter!=null){
				mAdapter.setData(positions);
				mAdapter.notifyDataSetChanged();
			}		
		}
	}
	
	/**
	 * Each call builds a new GeocodeSearch with this helper as its listener, and the request runs
	 * asynchronously.
	 */
	public void LatLonToPlace(Context mContext,LocationInfo list,float radius){
		this.mList=list;

        LatLonPoint latlonPoint = new LatLonPoint(mList.getLatitude(), mList.getLonTitude());
		GeocodeSearch geocoderSearch=new GeocodeSearch(mContext);
		geocoderSearch.setOnGeocodeSearchListener(this);
		
		RegeocodeQuery query=new RegeocodeQuery(latlonPoint,radius,GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult regeResult, int rCode) {
		// On any other code mList keeps its old province, city and district, and no message is
		// sent.
		if (1000 == rCode){
			RegeocodeAddress mRegeocodeAddress = regeResult.getRegeocodeAddress();
			mList.setProvince(mRegeocodeAddress.getProvince());
			mList.setCity(mRegeocodeAddress.getCity());
			mList.setCounty(mRegeocodeAddress.getDistrict());
			addressId(mRegeocodeAddress.getProvince(), mRegeocodeAddress.getCity(), mRegeocodeAddress.getDistrict(),mList.getName());
		}
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		
	}
	
	// Resolves province, city and district names to region ids and reports the selected address
	private void addressId(String strP,String strC,String strD, String criterion) {
		// A released helper drops reverse-geocode results without posting anything.
		if (mHandler == null) {
			return;
		}
		if (!TextUtils.isEmpty(strP) && !TextUtils.isEmpty(strC)) {
			int idTemp=0;
			// Provinces match on their first two characters. The loop has no break, so when
			// several regions match, the last one's id wins.
			List<Region>regiones = RegionDbHelper.getAllProvince();
			for (Region mRegion : regiones) {
				if (strP.substring(0, 2).equals(
						mRegion.getRegionName().substring(0, 2))) {
					idTemp = mRegion.getId();
				}
			}
			// An id of 0 means no province matched.
			if(idTemp==0){
				Message msg = mHandler
						.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
				mHandler.sendMessage(msg);
			}else{
				int id=idTemp;
				// Cities match on their first three characters. The province id stays in idTemp
				// unless a city matches, so an unchanged id means the lookup failed.
				regiones = RegionDbHelper.getCity(idTemp);
				for (Region mRegion : regiones) {
					if (strC.substring(0, 3).equals(
							mRegion.getRegionName().substring(0, 3))) {
						idTemp = mRegion.getId();
					}
				}
				if(idTemp==id){
					Message msg = mHandler
							.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
					mHandler.sendMessage(msg);
				}else{
					id=idTemp;
					// Districts follow the same pattern. An empty district list for the matched
					// city also counts as a failure.
					regiones = RegionDbHelper.getDistrict(idTemp);
					if(!regiones.isEmpty()){
						for (Region mRegion : regiones) {
							// An empty or one-character district matches none.
							if (strD.regionMatches(0, mRegion.getRegionName(), 0, 2)) {
								idTemp = mRegion.getId();
							}
						}
						if(idTemp==id){
							Message msg = mHandler
									.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
							mHandler.sendMessage(msg);
						}else{
							  Message msg = mHandler
										.obtainMessage(MESSAGE_SELECT_ADDRESS);
								// The message carries the names, the tip name and the matched
								// district id, handed to RegionDbHelper.getSelectData.
								msg.obj = RegionDbHelper.getSelectData(strP,strC,strD,criterion,idTemp);
								mHandler.sendMessage(msg);
						}
					}else{
						Message msg = mHandler
								.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
						mHandler.sendMessage(msg);
					}
				}
			}
			
		}else{
			Message msg = mHandler
					.obtainMessage(MSG_LOCATE_IETM_ONCLIK_FAIL);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Clears the handler so pending geocode callbacks post nothing, and clears the static instance
	 * so the next getInstance builds a fresh helper.
	 */
	public void release(){
		if(mHandler!=null){
			mHandler=null;
		}
		if(mInputTipTask!=null){
			mInputTipTask=null;
		}
	}
}
