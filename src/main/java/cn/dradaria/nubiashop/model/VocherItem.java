/*
 * Plain holder for one voucher ledger entry: income, income time and note, all kept as strings
 * with no parsing or checks.
 */
package cn.dradaria.nubiashop.model;

/**
 * 代金券明细
 *
 */
public class VocherItem {

	private String mIncome;
	private String mIncomeTime;
	private String mNote;

	public String getIncome() {
		return mIncome;
	}

	public void setIncome(String income) {
		this.mIncome = income;
	}

	public String getIncomeTime() {
		return mIncomeTime;
	}

	public void setIncomeTime(String incomeTime) {
		this.mIncomeTime = incomeTime;
	}

	public String getNote() {
		return mNote;
	}

	public void setNote(String note) {
		this.mNote = note;
	}

}
