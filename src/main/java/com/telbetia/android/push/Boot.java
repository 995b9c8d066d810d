/*
 * When the device finishes booting with an active, available network and a stored user number that
 * is neither "" nor "null", toggles PushService. It stops the service if Util reports it running
 * and starts it otherwise.
 */
package com.telbetia.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telbetia.android.Login;
import com.telbetia.phone.common.Util;

public class Boot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean running;
        // Any other broadcast action is ignored.
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.w("boot", "---------Received Broadcast!!!-------------"
                    + action);
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netinfo = connMgr.getActiveNetworkInfo();
            if (netinfo != null) {
                if (netinfo.isAvailable()) {
                    SharedPreferences logInfo = context.getSharedPreferences(
                            Login.LOGIN_INFO, Context.MODE_PRIVATE);
                    String uid = logInfo.getString("UserNo", "");
                    // The two lines leave running true only for a real user number. For example,
                    // uid "" or "null" gives false, and "123" gives true.
                    running = (uid.equals("null"))?false:true;
                    running &= (!uid.equals("")) ? true : false;
                    if (running) {
                    	// running is reused here to hold whether PushService is already active.
                    	running = Util.getRunningServicesInfo(context,"com.telbetia.android.push.PushService");
        				if(running){
        					context.stopService(new Intent(context, PushService.class));
        				}else{
                    	context.startService(new Intent(context,
                                PushService.class));
        				}
                        // Logged after either branch, including the branch that stopped the
                        // service.
                        Log.w("boot",
                                "---------Srevice Start!!!-------------");
                    }
                }
            }
        }
    }
}
