/*
 * Plain holder for unpaid and unreceived order counts, each zero until its setter runs.
 */
package cn.dradaria.nubiashop.model;

public class OrderCount {
	
	private int mUnpaidCount;
	private int mUnreceivedCount;
	
	public int getUnpaidCount() {
		return mUnpaidCount;
	}
	
	public void setUnpaidCount(int unpaidCount) {
		mUnpaidCount = unpaidCount;
	}
	
	public int getUnreceivedCount() {
		return mUnreceivedCount;
	}
	
	public void setUnreceivedCount(int unreceivedCount) {
		mUnreceivedCount = unreceivedCount;
	}
}
