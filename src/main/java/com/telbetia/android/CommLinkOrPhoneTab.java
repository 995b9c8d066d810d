package com.telbetia.android;

/**
 * 常用电话及链接: hosts the common phone numbers and the common links as two tabs switched by a
 * radio group.
 */
public class CommLinkOrPhoneTab extends RadioTabActivity {
	public static final String TAB_PHONE = "phone";
	public static final String TAB_LINK = "link";

	public CommLinkOrPhoneTab() {
		super(R.layout.comm_link_or_phone_tab, R.string.comm_link_or_phone_title, new String[] { TAB_PHONE, TAB_LINK },
				CommPhoneActivity.class, CommLinkActivity.class);
	}
}
