/*
 * Serializable record describing one app update: names, version, size text, release content, force
 * flag and expected MD5. UpdateService receives it as an intent extra and uses the size for the
 * space check and download range. It uses the file name for the target path, the version code to
 * decide whether to resume, and the MD5 to accept the finished package.
 */
package cn.dradaria.nubiashop.update;

import java.io.Serializable;

public class ApkInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 应用名称
	 */
	private String mAppName;

	/**
	 * File name appended to the download directory to form the local apk path.
	 */
	private String mApkName;
	/**
	 * 应用版本名称
	 */
	private String mVerName;
	/**
	 * 应用版本号
	 */
	private int mVerCode;
	/**
	 * 应用包大小
	 */
	private String mAppSize;
	/**
	 * 应用内容
	 */
	private String mContent;
	/**
	 * 是否强制升级
	 */
	private boolean mForceUpdate;
	
	/**
	 * Expected checksum of the package, compared case-insensitively with the computed file MD5, so
	 * hex letter case does not matter.
	 */
	private String mMD5;
	


	public String getAppName() {
		return mAppName;
	}



	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}



	public String getApkName() {
		return mApkName;
	}



	public void setApkName(String mApkName) {
		this.mApkName = mApkName;
	}



	public void setVerName(String mVerName) {
		this.mVerName = mVerName;
	}



	public int getVerCode() {
		return mVerCode;
	}



	public void setVerCode(int mVerCode) {
		this.mVerCode = mVerCode;
	}



	public String getAppSize() {
		return mAppSize;
	}



	public void setAppSize(String mAppSize) {
		this.mAppSize = mAppSize;
	}



	public String getContent() {
		return mContent;
	}



	public void setContent(String mContent) {
		this.mContent = mContent;
	}



	public boolean getForceUpdate() {
		return mForceUpdate;
	}



	public void setForceUpdate(boolean mForceUpdate) {
		this.mForceUpdate = mForceUpdate;
	}



	public String getMD5() {
		return mMD5;
	}



	public void setMD5(String mMD5) {
		this.mMD5 = mMD5;
	}



	/**
	 * Prints the six fields from app name to content; the force flag and MD5 are not included.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("ApkInfo [");
		sb.append("mAppName = ").append(mAppName);
		sb.append(", mApkName = ").append(mApkName);
		sb.append(", mVerName = ").append(mVerName);
		sb.append(", mVerCode = ").append(mVerCode);
		sb.append(", mAppSize = ").append(mAppSize);
		sb.append(", mContent = ").append(mContent);
		sb.append("]");
		return sb.toString();
	}
}
