package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the SDK is not served by any package
 * registry). It sends nothing anywhere: each call is only written to the log.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** Opens the analytics session of a screen; paired with onPause. */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	/** Closes the analytics session of a screen. */
	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}

	/** Asks for crash reports of the app; nothing is reported here. */
	public static void onError(Context context) {
		Log.d(TAG, "onError " + name(context));
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	/** An event counted acc times at once. */
	public static void onEvent(Context context, String eventId, int acc) {
		Log.d(TAG, "onEvent " + eventId + " x" + acc);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
