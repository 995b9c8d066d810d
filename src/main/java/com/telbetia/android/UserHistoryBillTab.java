package com.telbetia.android;

/**
 * 历史账单 (menu 0110707): hosts this month's package usage and the recent payments as two tabs
 * switched by a radio group.
 */
public class UserHistoryBillTab extends RadioTabActivity {
	public static final String TAB_PACKAGE = "package";
	public static final String TAB_PAY = "pay";

	public UserHistoryBillTab() {
		super(R.layout.user_history_bill_tab, R.string.user_history_bill_title, new String[] { TAB_PACKAGE, TAB_PAY },
				UserOf3GInfo.class, UserPayRecords.class);
	}
}
