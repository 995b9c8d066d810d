/*
 * Forwards connectivity changes and user-change broadcasts as a SERVICE_CHANGEUSER broadcast. Only
 * receivers holding the named permission are sent it.
 */
package com.telbetia.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.telbetia.android.resource.MessageType;

public class RestartPushService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// All other actions are ignored.
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
				|| action.equals(MessageType.USER_CHANGEUSER)) {
			Log.w("reconnsocket", "---------Received Broadcast!!!-------------" + "/r/n"
					+ action);
			Intent mIntent = new Intent(MessageType.SERVICE_CHANGEUSER);
			// The second argument is a receiver permission: apps without it do not receive the
			// broadcast.
			context.sendBroadcast(mIntent, "android.permission.HOLLY_10010_HB");
		}
	}
}
