package com.telbetia.android.resource;

/**
 * One common link or phone number (returnDTO.commonLinkOrPhoneDetailsList, mapped by fastjson),
 * or a contact picked for sharing (ShareContactsActivity).
 */
public class CommLinkOrPhoneInfo {
	private String id = "";

	/** Name shown */
	private String content = "";

	/** The number or URL behind the name */
	private String hiddenValue = "";

	/** Selection flag of a contact row: "1" selected, "0" not */
	private String presentation = "0";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHiddenValue() {
		return hiddenValue;
	}

	public void setHiddenValue(String hiddenValue) {
		this.hiddenValue = hiddenValue;
	}

	public String getPresentation() {
		return presentation;
	}

	public void setPresentation(String presentation) {
		this.presentation = presentation;
	}
}
