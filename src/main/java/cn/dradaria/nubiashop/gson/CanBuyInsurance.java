package cn.dradaria.nubiashop.gson;

/**
 * Data holder for one insurance option: name, price, SKU, type, phone model, whether it can be
 * bought, and an agreement link and name.
 */
public class CanBuyInsurance {
	
    private String insurance_name;
    /**
     * A double, so the price may not be exact for decimal amounts.
     */
    private double insurance_price;
    private String insurance_sku;
    private String insurance_type;
    private String model;
    /**
     * An int flag rather than a boolean; this class gives no meaning to particular values.
     */
    private int canBuy;
    private String agreementlink;
    private String agreementname;
	/**
	 * Accessors keep the snake_case field names, unlike the camel-case accessors in sibling
	 * classes.
	 */
	public String getInsurance_name() {
		return insurance_name;
	}
	public void setInsurance_name(String insurance_name) {
		this.insurance_name = insurance_name;
	}
	public double getInsurance_price() {
		return insurance_price;
	}
	public void setInsurance_price(double insurance_price) {
		this.insurance_price = insurance_price;
	}
	public String getInsurance_sku() {
		return insurance_sku;
	}
	public void setInsurance_sku(String insurance_sku) {
		this.insurance_sku = insurance_sku;
	}
	public String getInsurance_type() {
		return insurance_type;
	}
	public void setInsurance_type(String insurance_type) {
		this.insurance_type = insurance_type;
	}
	public String getModel() {
		return model;
	}
	public void setModel(String model) {
		this.model = model;
	}
    public int getCanBuy() {
		return canBuy;
	}
	public void setCanBuy(int canBuy) {
		this.canBuy = canBuy;
	}
	public String getAgreementlink() {
		return agreementlink;
	}
	public void setAgreementlink(String agreementlink) {
		this.agreementlink = agreementlink;
	}
	public String getAgreementname() {
		return agreementname;
	}
	public void setAgreementname(String agreementname) {
		this.agreementname = agreementname;
	}

	
	
}
