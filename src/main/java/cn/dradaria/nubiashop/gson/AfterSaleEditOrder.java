/*
 * Plain data holder for an editable after-sale order: the order info, lists of regions and
 * purchase dates given as strings, a list of insurance options, and an extra block with an
 * agreement and image URLs. The nested classes are non-static inner classes, so creating one with
 * new needs an existing AfterSaleEditOrder instance. Getters return the stored objects and lists
 * themselves, so changes made through them show in this object.
 */
package cn.dradaria.nubiashop.gson;

import java.util.ArrayList;

public class AfterSaleEditOrder {
	
    /**
     * Order, buyer and phone details for the after-sale request; null until set.
     */
    private AfterSaleInfo info;
    
    /**
     * Held as plain strings rather than as AllRegions objects.
     */
    private ArrayList<String> allregions;
    
    /**
     * Dates are kept as text; nothing here parses or checks their format.
     */
    private ArrayList<String> canbuydate;
    
    /**
     * Each entry carries its own price, type and canBuy value.
     */
    private ArrayList<CanBuyInsurance> canbuyinsurance;
    
    /**
     * Groups the agreement terms with a list of image URLs.
     */
    private ExtendLink extendlink;

	public AfterSaleInfo getInfo() {
		return info;
	}

	public void setInfo(AfterSaleInfo info) {
		this.info = info;
	}

	public ArrayList<CanBuyInsurance> getCanbuyinsurance() {
		return canbuyinsurance;
	}

	public void setCanbuyinsurance(ArrayList<CanBuyInsurance> canbuyinsurance) {
		this.canbuyinsurance = canbuyinsurance;
	}

	public ArrayList<String> getAllregions() {
		return allregions;
	}

	public void setAllregions(ArrayList<String> allregions) {
		this.allregions = allregions;
	}

	public ArrayList<String> getCanbuydate() {
		return canbuydate;
	}

	public void setCanbuydate(ArrayList<String> canbuydate) {
		this.canbuydate = canbuydate;
	}

	public ExtendLink getExtendlink() {
		return extendlink;
	}

	public void setExtendlink(ExtendLink extendlink) {
		this.extendlink = extendlink;
	}


	/**
	 * Every field, including productAmount and buydate, is a String, so amounts and dates are
	 * neither parsed nor validated here.
	 */
	public class AfterSaleInfo {
		
	    private String orderSn;
	    private String username;
	    private String mobile;
	    private String buydate;
	    private String buysource;
	    private String productAmount;
	    private String phonemodel;
	    private String phoneSku;
	    private String insuranceSku;
	    private String insuranceName;
	    private String imei;
	    private String phoneImg;
	    private String phoneBackImg;
	    
		public String getOrderSn() {
			return orderSn;
		}
		public void setOrderSn(String orderSn) {
			this.orderSn = orderSn;
		}
		public String getProductAmount() {
			return productAmount;
		}
		public void setProductAmount(String productAmount) {
			this.productAmount = productAmount;
		}
		public String getImei() {
			return imei;
		}
		public void setImei(String imei) {
			this.imei = imei;
		}
		public String getInsuranceSku() {
			return insuranceSku;
		}
		public void setInsuranceSku(String insuranceSku) {
			this.insuranceSku = insuranceSku;
		}
		public String getInsuranceName() {
			return insuranceName;
		}
		public void setInsuranceName(String insuranceName) {
			this.insuranceName = insuranceName;
		}
		public String getPhonemodel() {
			return phonemodel;
		}
		public void setPhonemodel(String phonemodel) {
			this.phonemodel = phonemodel;
		}
		public String getPhoneSku() {
			return phoneSku;
		}
		public void setPhoneSku(String phoneSku) {
			this.phoneSku = phoneSku;
		}
		public String getUsername() {
			return username;
		}
		public void setUsername(String username) {
			this.username = username;
		}
		public String getMobile() {
			return mobile;
		}
		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
		public String getBuydate() {
			return buydate;
		}
		public void setBuydate(String buydate) {
			this.buydate = buydate;
		}
		public String getBuysource() {
			return buysource;
		}
		public void setBuysource(String buysource) {
			this.buysource = buysource;
		}
		public String getPhoneImg() {
			return phoneImg;
		}
		public void setPhoneImg(String phoneImg) {
			this.phoneImg = phoneImg;
		}
		public String getPhoneBackImg() {
			return phoneBackImg;
		}
		public void setPhoneBackImg(String phoneBackImg) {
			this.phoneBackImg = phoneBackImg;
		}
		
	    
	}
	/**
	 * Both terms are stored as strings, one for half a year and one for a full year.
	 */
	public class Agreement{
		private String halfyear;
		
		private String oneyear;

		public String getHalfyear() {
			return halfyear;
		}

		public void setHalfyear(String halfyear) {
			this.halfyear = halfyear;
		}

		public String getOneyear() {
			return oneyear;
		}

		public void setOneyear(String oneyear) {
			this.oneyear = oneyear;
		}
		
	}
	/**
	 * Six string fields with plain getters and setters and no other logic.
	 */
	public class AllRegions{
		private String nubia;
		
		private String tiyan;
		
		private String jd;
		
		private String tmall;
		
		private String suning;
		
		private String other;

		public String getNubia() {
			return nubia;
		}

		public void setNubia(String nubia) {
			this.nubia = nubia;
		}

		public String getTiyan() {
			return tiyan;
		}

		public void setTiyan(String tiyan) {
			this.tiyan = tiyan;
		}

		public String getJd() {
			return jd;
		}

		public void setJd(String jd) {
			this.jd = jd;
		}

		public String getTmall() {
			return tmall;
		}

		public void setTmall(String tmall) {
			this.tmall = tmall;
		}

		public String getSuning() {
			return suning;
		}

		public void setSuning(String suning) {
			this.suning = suning;
		}

		public String getOther() {
			return other;
		}

		public void setOther(String other) {
			this.other = other;
		}
		
	}
	/**
	 * imageurl is a list of strings; the getter returns that same list, not a copy.
	 */
	public class ExtendLink{
		private Agreement agreement;
		
		private ArrayList<String> imageurl;

		public Agreement getAgreement() {
			return agreement;
		}

		public void setAgreement(Agreement agreement) {
			this.agreement = agreement;
		}

		public ArrayList<String> getImageurl() {
			return imageurl;
		}

		public void setImageurl(ArrayList<String> imageurl) {
			this.imageurl = imageurl;
		}
		
	}

}
