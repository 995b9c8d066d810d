package com.telbetia.android;

/**
 * 积分 (menu 0110705): hosts the points history, the points exchange and the exchange history as
 * three tabs switched by a radio group. Each tab brings its own title bar and back button.
 */
public class UserHistoryIntegralTab extends RadioTabActivity {
	public static final String TAB_HISTORY = "history";
	public static final String TAB_EXCHANGE = "exchange";
	public static final String TAB_EXCHANGE_HISTORY = "exchangeHistory";

	public UserHistoryIntegralTab() {
		super(R.layout.user_history_integral_tab, 0,
				new String[] { TAB_HISTORY, TAB_EXCHANGE, TAB_EXCHANGE_HISTORY },
				RPHistoryActivity.class, RPExchangeActivity.class, RPExchangeHistoryActivity.class);
	}
}
