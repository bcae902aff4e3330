/*
 * Describes one payment option by its code, its name and a bank-payment flag. The nested static
 * BankList holds a bank's code and name. PaymentItem has no BankList field, so any pairing of an
 * item with banks is done by callers.
 */
package cn.dradaria.nubiashop.model;

public class PaymentItem {
	
	private String mPaymentCode;
	private String mPaymentName;
	private boolean mBankPayment;
	
	public String getPaymentCode() {
		
		return mPaymentCode;
	}
	
	public void setPaymentCode(String paymentCode) {
		
		mPaymentCode = paymentCode;
	}
	
	public String getPaymentName() {
		
		return mPaymentName;
	}
	
	public void setPaymentName(String paymentName) {
		
		mPaymentName = paymentName;
	}
	
	public boolean isBankPayment() {
		
		return mBankPayment;
	}
	
	public void setBankPayment(boolean bankPayment) {
		
		mBankPayment = bankPayment;
	}
	
	public static class BankList {

		private String mBankCode;
		private String mBankName;
		
		public String getBankCode() {
			
			return mBankCode;
		}
		
		public void setBankCode(String bankCode) {
		
			mBankCode = bankCode;
		}
		
		public String getBankName() {
		
			return mBankName;
		}
		
		public void setBankName(String bankName) {
		
			mBankName = bankName;
		}
	}
}
