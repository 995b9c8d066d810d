/*
 * Holds one product's usage and allowance figures as Strings with plain getters and setters. The
 * product number and name start empty, and every count starts as "0", so a caller that parses an
 * untouched object gets zero instead of a parse failure.
 */
package com.telbetia.android.resource;

public class PackageInfo {
	private String uniProductNo="";
	private String uniProductName="";
	/**
	 * Counts are text: a setter stores any string, including "" or null, which Integer.parseInt
	 * rejects, so callers that parse should guard.
	 */
	private String tvCall="0";
	private String normalCall="0";
	private String usedGprs="0";
	private String shotMsgCount="0";
	private String mcount="0";
	private String tcount="0";
	/**
	 * The *All fields sit apart from the used figures such as usedGprs; nothing here derives one
	 * from the other or compares them.
	 */
	private String gprsAll="0";
	private String voiceAll="0";
	private String smsAll="0";
	
	public String getUniProductNo() {
		return uniProductNo;
	}
	public void setUniProductNo(String uniProductNo) {
		this.uniProductNo = uniProductNo;
	}
	public String getUniProductName() {
		return uniProductName;
	}
	public void setUniProductName(String uniProductName) {
		this.uniProductName = uniProductName;
	}
	public String getTvCall() {
		return tvCall;
	}
	public void setTvCall(String tvCall) {
		this.tvCall = tvCall;
	}
	public String getNormalCall() {
		return normalCall;
	}
	public void setNormalCall(String normalCall) {
		this.normalCall = normalCall;
	}
	public String getUsedGprs() {
		return usedGprs;
	}
	public void setUsedGprs(String usedGprs) {
		this.usedGprs = usedGprs;
	}
	public String getShotMsgCount() {
		return shotMsgCount;
	}
	public void setShotMsgCount(String shotMsgCount) {
		this.shotMsgCount = shotMsgCount;
	}
	public String getMcount() {
		return mcount;
	}
	public void setMcount(String mcount) {
		this.mcount = mcount;
	}
	public String getTcount() {
		return tcount;
	}
	public void setTcount(String tcount) {
		this.tcount = tcount;
	}
	public String getGprsAll() {
		return gprsAll;
	}
	public void setGprsAll(String gprsAll) {
		this.gprsAll = gprsAll;
	}
	public String getVoiceAll() {
		return voiceAll;
	}
	public void setVoiceAll(String voiceAll) {
		this.voiceAll = voiceAll;
	}
	public String getSmsAll() {
		return smsAll;
	}
	public void setSmsAll(String smsAll) {
		this.smsAll = smsAll;
	}
	
}
