/*
 * A directory entry that is either a phone number or a link. phoneOrA equal to "a" marks a link,
 * and any other value marks a phone number.
 */
package com.telbetia.android.resource;

public class CommLinkOrPhone
{
	private String id = "";   	//号码
	private String typeName = "";	// 分类名称
	private String presentation = "";	//描述
	private String phoneOrA = "";	//判断是电话还是链接，如果是“a”则为链接，反之则为电话
	/**
	 * The total is stored as text on each entry; a caller must parse it to do arithmetic.
	 */
	private String totalCount = "";	// 总条数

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

	public String getPhoneOrA() {
		return phoneOrA;
	}

	/**
	 * Stored as given; nothing here restricts the value to "a".
	 */
	public void setPhoneOrA(String phoneOrA) {
		this.phoneOrA = phoneOrA;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

}
