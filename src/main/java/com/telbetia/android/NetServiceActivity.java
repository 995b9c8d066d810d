package com.telbetia.android;

/**
 * 宽带业务 (menu 0110101): lists the broadband booking forms (install, move, disconnect). The move
 * and disconnect forms come back here with CLEAR_TOP after a booking.
 */
public class NetServiceActivity extends ServiceMenuActivity {

	public NetServiceActivity() {
		super(R.string.net_service_title, R.array.net_service_names, R.array.net_service_intros,
				BroadBandInstallActivity.class,
				BroadBandMoveActivity.class, BroadBandDeleteActivity.class);
	}
}
