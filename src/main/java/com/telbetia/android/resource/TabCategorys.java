package com.telbetia.android.resource;

/**
 * One tab of the user centre (UserCenterNew); its name is the tab title.
 */
public class TabCategorys {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
