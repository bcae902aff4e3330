/*
 * Data holder for a product submitted with a chosen quantity, category id and discounted price.
 */
package cn.dradaria.nubiashop.gson;

public class AttrSubmitProduct {
	
	private int product_type;//"product_type"：配件的product_type。
	private int product_id;//"product_id"：goods_id。
	private int number;//"number"：选中的数量。
	private int cate_id;//"cate_id"：配件的cate_id，对应配件信息里的cate_id。
	private float price;//"price"：规格的折扣价格。
	
	/**
	 * Accessors use camel-case names while the fields keep the snake_case keys described in their
	 * comments; unset numbers stay 0 and price stays 0.0.
	 */
	public int getProductType() {
		return product_type;
	}
	public void setProductType(int product_type) {
		this.product_type = product_type;
	}
	public int getProductId() {
		return product_id;
	}
	public void setProductId(int product_id) {
		this.product_id = product_id;
	}
	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public int getCateId() {
		return cate_id;
	}
	public void setCateId(int cate_id) {
		this.cate_id = cate_id;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	
}
