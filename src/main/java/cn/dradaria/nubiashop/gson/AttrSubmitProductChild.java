package cn.dradaria.nubiashop.gson;

/**
 * Data holder for one selected accessory specification, with its package item, spec and category
 * ids.
 */
public class AttrSubmitProductChild {
	
	private int package_item_id;//"package_item_id"：选中的配件的package_item_id，对应配件信息里的package_item_id。
	private int spec_id;//"spec_id"：选中的配件的spec_id，对应配件信息里的spec_id。
	private float price;//"price"：规格的启用价格。
	private float original_price;//规格的原价
	private int cate_id;//"cate_id"：配件的cate_id，对应配件信息里的cate_id。

	public int getPackageItemId() {
		return package_item_id;
	}
	public void setPackageItemId(int package_item_id) {
		this.package_item_id = package_item_id;
	}
	public int getSpecId() {
		return spec_id;
	}
	public void setSpecId(int spec_id) {
		this.spec_id = spec_id;
	}
	/**
	 * price holds the price in effect and original_price the list price; both are floats, so
	 * fractional amounts may not be exact.
	 */
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public float getOriginalPrice() {
		return original_price;
	}
	public void setOriginalPrice(float original_price) {
		this.original_price = original_price;
	}
	public int getCateId() {
		return cate_id;
	}
	public void setCateId(int cate_id) {
		this.cate_id = cate_id;
	}
	
	
}
