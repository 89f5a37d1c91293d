/*
 * Carries the data for one app entry: names, icon and background image urls, a type code, package
 * name, short and long descriptions, size, a list of snapshot strings and a download url. It only
 * stores and returns these values, with no checks.
 */
package com.yy.only.base.ad.model;

import com.yy.only.diy.model.Model;

import java.util.ArrayList;

public class AppModel extends Model {
	private static final long serialVersionUID = 1L;

	private String mAppName;

	private String mAppIconUrl;

	private String mAppBgImage;

	private int mAppTypeCode;

	private String mPackageName;

	private String mAppSimpleDesp;

	private String mAppDesp;

	private int mAppSize;

	/**
	 * The getter returns this same list object, so changes a caller makes to it show up in the
	 * model.
	 */
	private ArrayList<String> mAppSnapshots;

	private String mAppDownloadUrl;

	public AppModel() {
		// Only the background image defaults to an empty string; the other strings stay null until
		// set, and the numbers stay 0.
		super();
		mAppBgImage = "";
	}

	public String getAppBgImage() {
		return mAppBgImage;
	}

	public String getAppDesp() {
		return mAppDesp;
	}

	public String getAppDownloadUrl() {
		return mAppDownloadUrl;
	}

	public String getAppIconUrl() {
		return mAppIconUrl;
	}

	public String getAppName() {
		return mAppName;
	}

	public String getAppSimpleDesp() {
		return mAppSimpleDesp;
	}

	public int getAppSize() {
		return mAppSize;
	}

	public ArrayList<String> getAppSnapshots() {
		return mAppSnapshots;
	}

	public int getAppTypeCode() {
		return mAppTypeCode;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setAppBgImage(String appBgImage) {
		this.mAppBgImage = appBgImage;
	}

	public void setAppDesp(String appDesp) {
		this.mAppDesp = appDesp;
	}

	public void setAppDownloadUrl(String appDownloadUrl) {
		this.mAppDownloadUrl = appDownloadUrl;
	}

	public void setAppIconUrl(String appIconUrl) {
		this.mAppIconUrl = appIconUrl;
	}

	public void setAppName(String appName) {
		this.mAppName = appName;
	}

	public void setAppSimpleDesp(String appSimpleDesp) {
		this.mAppSimpleDesp = appSimpleDesp;
	}

	public void setAppSize(int appSize) {
		this.mAppSize = appSize;
	}

	public void setAppSnapshots(ArrayList<String> appSnapshots) {
		this.mAppSnapshots = appSnapshots;
	}

	public void setAppTypeCode(int appTypeCode) {
		this.mAppTypeCode = appTypeCode;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
}
