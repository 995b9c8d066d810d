package com.telbetia.android.resource;

/**
 * One kind of SMS business (returnDTO.smsBusinessTypeList from sms/searchSmsType), mapped by fastjson.
 */
public class SmsType {
	/** Type id, passed on as smsTypeId */
	private String id = "";

	private String typeName = "";

	/** Description shown under the name */
	private String presentation = "";

	/** Number of businesses of this kind, as text */
	private String totalCount = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getPresentation() {
		return presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}
}
