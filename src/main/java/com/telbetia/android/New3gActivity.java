package com.telbetia.android;

/**
 * 3G入网 (menu 0110102): lists the sign-up booking forms (186 SIM only, handset with package). The
 * handset form comes back here with CLEAR_TOP after a booking.
 */
public class New3gActivity extends ServiceMenuActivity {

	public New3gActivity() {
		super(R.string.new3g_title, R.array.new3g_names, R.array.new3g_intros,
				New3g186Activity.class, New3gphoneActivity.class);
	}
}
