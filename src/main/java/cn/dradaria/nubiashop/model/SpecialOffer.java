/*
 * Extends Merchandise with the promotion texts, color, spec name, stock flag and sale price of one
 * special-offer spec. The fields are plain accessors; only calculatePrice overrides inherited
 * behaviour.
 */
package cn.dradaria.nubiashop.model;

/**
 * 特价商品信息
 * 
 */
public class SpecialOffer extends Merchandise {
	private String mPromotionName; // 特价品活动名字 如618优惠活动
	private String mPromotionDesc; // 商品促销描述,旨在突出推广的点 如满399减20
	private String mPromotionContent;// 特价品活动描述，目前纯文字，有需要可以自定义再加字段
	private String mColorName; // 商品颜色
	private boolean stock; // true表示有库存 false表示没有库存
	private String specValue; // 对应的规格名称
	private double mSalePrice; // 此规格特价商品售价

	public String getPromotionName() {
		return mPromotionName;
	}

	public void setPromotionName(String promotionName) {
		this.mPromotionName = promotionName;
	}

	public String getPromotionDesc() {
		return mPromotionDesc;
	}

	public void setPromotionDesc(String promotionDesc) {
		this.mPromotionDesc = promotionDesc;
	}

	public String getPromotionContent() {
		return mPromotionContent;
	}

	public void setPromotionContent(String promotionContent) {
		this.mPromotionContent = promotionContent;
	}

	public String getColorName() {
		return mColorName;
	}

	public void setColorName(String colorName) {
		this.mColorName = colorName;
	}

	public boolean isStock() {
		return stock;
	}

	public void setStock(boolean stock) {
		this.stock = stock;
	}

	public String getSpecValue() {
		return specValue;
	}

	public void setSpecValue(String specValue) {
		this.specValue = specValue;
	}

	public double getSalePrice() {
		return mSalePrice;
	}

	public void setSalePrice(double salePrice) {
		this.mSalePrice = salePrice;
	}

	/**
	 * Returns the inherited getPrice() value unchanged; mSalePrice is stored and exposed by its
	 * accessors but takes no part in this result.
	 */
	@Override
	public double calculatePrice() {
		return getPrice();
	}

}
