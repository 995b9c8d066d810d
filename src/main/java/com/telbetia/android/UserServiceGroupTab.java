/*
 * Hosts the user-service tab as an activity group. On creation it reads the stored user number
 * from the login preferences and embeds either the Login screen, tagged as coming from this tab,
 * or the user center. It embeds a screen by starting it through the local activity manager and
 * using that window's decor view as this group's content. The static group field is set first so
 * these calls can reach it, and back presses are passed to the embedded screen.
 */
package com.telbetia.android;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

public class UserServiceGroupTab extends ActivityGroup {
	/** A static reference to this object */
	public static ActivityGroup group = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = this;

		// if no user login ,will call back Login activity
		if (this.getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE)
				.getString("UserNo", "").equals("")) {
			// An empty UserNo, which is also what a never-saved value reads as because of the ""
			// default, means no one is logged in.
			Intent intent = new Intent(this, Login.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "UserServiceGroupTab");
			intent.putExtras(bundle);
			Window w = group.getLocalActivityManager().startActivity(
					"Login", intent);
			View wView = w.getDecorView();
			group.setContentView(wView);
		}else {
			StartUserService();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		 //统计时长  
        MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		//统计时长
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		group.getLocalActivityManager().getCurrentActivity().onBackPressed();
	}
	
	private void StartUserService(){
		Intent intent = new Intent(this, UserCenterNew.class);
		Window w = group.getLocalActivityManager().startActivity(
				"UserCenterNew", intent);
		View wView = w.getDecorView();
		group.setContentView(wView);
	}
	
}
