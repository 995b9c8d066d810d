package com.telbetia.android.resource;

/**
 * One kind of bookable business, from returnDTO.businessTypeList (bussinessHandle/searchBusinessType)
 * or the fixed list of AppointBusiness3GActivity.
 */
public class BusinessType {
	/** Numeric id as text, 1 to 7 */
	private String id;

	/** Display name */
	private String businessType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}
}
