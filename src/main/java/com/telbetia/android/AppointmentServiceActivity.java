package com.telbetia.android;

/**
 * 预约服务 (menu 01101): lists the booking modules (broadband, 3G sign-up, 3G businesses) and
 * opens the one tapped.
 */
public class AppointmentServiceActivity extends ServiceMenuActivity {

	public AppointmentServiceActivity() {
		super(R.string.appointment_service_title, R.array.appointment_service_names, R.array.appointment_service_intros,
				NetServiceActivity.class, New3gActivity.class,
				AppointBusiness3GActivity.class);
	}
}
