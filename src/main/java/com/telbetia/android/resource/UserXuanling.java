package com.telbetia.android.resource;

/**
 * One ring-back tone the user owns, cut by hand from returnDTO.bazzlingRingResult
 * ("x|name#code#type|...") and listed by XuanMyXuanLingActivity.
 */
public class UserXuanling {
	private String ringName;

	/** Tone code, sent when setting it as default */
	private String ringCode;

	private String ringType;

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public String getRingCode() {
		return ringCode;
	}

	public void setRingCode(String ringCode) {
		this.ringCode = ringCode;
	}

	public String getRingType() {
		return ringType;
	}

	public void setRingType(String ringType) {
		this.ringType = ringType;
	}
}
