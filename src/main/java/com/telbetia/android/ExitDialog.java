/*
 * Shows a two-button confirmation dialog over the given activity; the positive button finishes
 * that activity and the negative button only closes the dialog.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class ExitDialog {
	private Activity activity = null;
	
	public ExitDialog(Activity activity){
		this.activity = activity;
	}
	public void show(){
	    Dialog dialog = new AlertDialog.Builder(activity)
	    .setMessage(R.string.exitPrompt)
	    .setPositiveButton(R.string.exitConfirm1,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// Finishing the activity passed to the constructor, not the dialog, is
	                	// what ends the screen.
	                	activity.finish();
	                }
	            })
	    .setNegativeButton(R.string.exitConfirm2,
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            }).create();
	    dialog.show();	
	}
}
