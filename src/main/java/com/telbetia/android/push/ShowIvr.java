/*
 * Opens IvrActivity with extra "type" = "ivr" when an IVR_SHOW broadcast arrives.
 */
package com.telbetia.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telbetia.android.IvrActivity;
import com.telbetia.android.resource.MessageType;

public class ShowIvr extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(MessageType.IVR_SHOW)) {
			Log.w("boot", "---------Received showivr!!!-------------");
			Intent intent_ivr = new Intent();
			intent_ivr.putExtra("type", "ivr");
			// Required because a receiver's Context is not an Activity, so startActivity needs a
			// new task.
			intent_ivr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent_ivr.setClass(context, IvrActivity.class);
			context.startActivity(intent_ivr);
		}

	}
}
