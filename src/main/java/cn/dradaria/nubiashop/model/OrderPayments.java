/*
 * Pairs a list of PaymentItem entries with a tips string; both stay null until set.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderPayments {
	private List<PaymentItem> mPayments;
	private String tips;
	
	public List<PaymentItem> getPayments() {
		return mPayments;
	}
	
	public void setPayments(List<PaymentItem> payments) {
		mPayments = payments;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}
}
