/*
 * Plain holder for a support flag, a default count, a default due amount and a list of HBInfo
 * entries. The list stays null until setHbInfos runs and is stored as given.
 */
package cn.dradaria.nubiashop.model;

import java.util.List;

public class OrderHuabe {
	private boolean mIssupport;
	private int mHbDefaultCnt;
	private double mHbDefaultDue;
	private List<HBInfo> mHbInfos;
	
	public boolean isIssupport() {
		return mIssupport;
	}
	
	public void setIssupport(boolean issupport) {
		mIssupport = issupport;
	}
	
	public int getHbDefaultCnt() {
		return mHbDefaultCnt;
	}
	
	public void setHbDefaultCnt(int defaultCnt) {
		mHbDefaultCnt = defaultCnt;
	}
	
	public double getHbDefaultDue() {
		return mHbDefaultDue;
	}
	
	public void setHbDefaultDue(double hbDefaultDue) {
		mHbDefaultDue = hbDefaultDue;
	}
	
	public List<HBInfo> getHbInfos() {
		return mHbInfos;
	}
	
	public void setHbInfos(List<HBInfo> hbInfos) {
		mHbInfos = hbInfos;
	}
}
