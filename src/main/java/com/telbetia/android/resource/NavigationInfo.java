package com.telbetia.android.resource;

/**
 * One 10010 voice-menu shortcut (returnDTO.ivrTypeDetailList), mapped by fastjson.
 */
public class NavigationInfo {
	private String id = "";

	/** What the shortcut reaches */
	private String businessName = "";

	/** Number to dial, including the menu keys */
	private String callNumber = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}
}
