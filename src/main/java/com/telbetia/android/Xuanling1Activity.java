/*
 * Hosts a four-tab screen whose tabs are switched by a radio group, plus a keyword search that
 * opens a separate search activity. onCreate reads the saved phone number and starts a background
 * status query that writes the static USERSTATUS, then builds the tabs. The fourth radio button
 * branches on that status: it switches tabs, offers to open or activate the service, or reports
 * and queries again. The open and activate runnables make GET requests on worker threads and
 * report back by posting codes to myHandler, which dismisses the shared progress dialog and shows
 * the outcome on the UI thread.
 */
package com.telbetia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Implements View.OnClickListener so that onClick below handles the search button registered in
 * onCreate.
 */
public class Xuanling1Activity<MediaCenterTab> extends TabActivity implements View.OnClickListener {

	private TabHost tabHost = null;
	private RadioGroup group = null;

	private TextView titleTextView;

	private Button backButton;

	private Dialog baseDialog;
	private Dialog openDialog;

	/**
	 * These tags also serve as the tab indicators, and both the radio listener and the handler
	 * switch tabs by them, so all uses must stay in step.
	 */
	public final static String TAB_1 = "weekrank";
	public final static String TAB_2 = "monthrank";
	public final static String TAB_3 = "totalrank";
	public final static String TAB_4 = "myxuanling";

	private RadioButton defaultButton;
	private RadioButton myButton;
	
	/**
	 * onResume and onPause each forward to the analytics agent, keeping its resume and pause calls
	 * paired with the activity's own.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xuanling_layout);
		MobclickAgent.onEvent(this, "xuanling", getString(R.string.versionname));

		// Falls back to an empty string when login stored no number; every request helper below
		// sends this value as phonenumber.
		phonenumString = getSharedPreferences(Login.LOGIN_INFO, MODE_PRIVATE)
				.getString("UserNo", "");

		// Started before the views are bound, so the query, which first sleeps one second,
		// overlaps screen setup; the reference is kept so reportAndQueryAgain can check whether it
		// is still alive.
		userStateThread = new Thread(queryUserState);
		userStateThread.start();

		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("炫铃商城");

		group = (RadioGroup) super.findViewById(R.id.media_radio);

		defaultButton = (RadioButton) findViewById(R.id.media_radio_button0);
		myButton = (RadioButton) findViewById(R.id.media_radio_button3);

		textEditor = (EditText) findViewById(R.id.searchTextView);
		searchButton = (Button) findViewById(R.id.searchBtn);
		searchButton.setOnClickListener(this);

		// The order of the addTab calls fixes the tab indexes 0 to 3, so setCurrentTab(0) below
		// selects TAB_1.
		this.tabHost = super.getTabHost(); // 初始化TabHost容器

		tabHost.addTab(tabHost.newTabSpec(TAB_1).setIndicator(TAB_1)
				.setContent(new Intent(this, XuanWeekRankActivity.class))); // 添加标签

		tabHost.addTab(tabHost.newTabSpec(TAB_2).setIndicator(TAB_2)
				.setContent(new Intent(this, XuanMonthRankActivity.class))); // 添加标签

		tabHost.addTab(tabHost.newTabSpec(TAB_3).setIndicator(TAB_3)
				.setContent(new Intent(this, XuanTotalRankActivity.class))); // 添加标签

		tabHost.addTab(tabHost.newTabSpec(TAB_4).setIndicator(TAB_4)
				.setContent(new Intent(this, XuanMyXuanLingActivity.class))); // 添加标签

		tabHost.setCurrentTab(0); // 设置第一个标签

		// This is the same view as defaultButton; the listener is attached only afterwards, so
		// checking it here switches no tab and merely matches the radio group to tab 0.
		RadioButton classifyButton = (RadioButton) findViewById(R.id.media_radio_button0);
		classifyButton.setChecked(true);

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Buttons 0 to 2 switch tabs directly, while button 3 depends on the service state
				// last stored by a worker thread.
				switch (checkedId) {
				case R.id.media_radio_button0:
					tabHost.setCurrentTabByTag(TAB_1);
					break;
				case R.id.media_radio_button1:
					tabHost.setCurrentTabByTag(TAB_2);
					break;
				case R.id.media_radio_button2:
					tabHost.setCurrentTabByTag(TAB_3);
					break;
				case R.id.media_radio_button3:
					// Only OPENED switches to the fourth tab, and it does so through the handler.
					// PAUSED and UNOPEN ask first, and UNCHECKED or 0 show a notice and query again.
					switch (USERSTATUS) {
					case Xuanling1Activity.OPENED:
						// Posting LOGINSUCCESS instead of switching directly reuses the handler
						// path, which also checks myButton and dismisses any progress dialog.
						Message msg = new Message();
						msg.what = LOGINSUCCESS;
						myHandler.sendMessage(msg);
						break;
					case Xuanling1Activity.PAUSED:
						Dialog dialog = new AlertDialog.Builder(
								Xuanling1Activity.this).setMessage("检测到您的炫铃已暂停，是否现在激活？")
								.setPositiveButton("激活", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Kept in a field so that the handler can dismiss it when
										// the worker thread posts its result.
										proDialog = ProgressDialog
												.show(Xuanling1Activity.this,
														getString(R.string.update_txt1),
														getString(R.string.update_txt2));
										proDialog
												.setOnKeyListener(new DialogInterface.OnKeyListener() {
													public boolean onKey(
															DialogInterface dialog,
															int keyCode,
															KeyEvent event) {
														// A first Back press dismisses the dialog and
														// returns false, so default key handling still runs;
														// the worker thread keeps going and still posts its
														// result.
														if (keyCode == KeyEvent.KEYCODE_BACK
																&& event.getRepeatCount() == 0) {
															dialog.dismiss();
														}
														return false;
													}
												});

										// A new thread is created on each confirmation, and
										// activeRunnable waits two seconds before sending the
										// activate request.
										Thread openThread = new Thread(
												activeRunnable);
										openThread.start();
									}
								}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												return;
											}
										}).create();

						dialog.show();

						break;
					case Xuanling1Activity.UNOPEN:
						dialog = new AlertDialog.Builder(Xuanling1Activity.this)
								.setMessage(R.string.xuang_ling_fee_hint)
								.setPositiveButton("开通", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										proDialog = ProgressDialog
												.show(Xuanling1Activity.this,
														getString(R.string.update_txt1),
														getString(R.string.update_txt2));
										proDialog
												.setOnKeyListener(new DialogInterface.OnKeyListener() {
													public boolean onKey(
															DialogInterface dialog,
															int keyCode,
															KeyEvent event) {
														if (keyCode == KeyEvent.KEYCODE_BACK
																&& event.getRepeatCount() == 0) {
															dialog.dismiss();
														}
														return false;
													}
												});
										// Cleared just before openRunnable starts, so the open
										// request sends an empty password.
										password = "";
										Thread openThread = new Thread(
												openRunnable);
										openThread.start();
									}
								}).setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												return;
											}
										}).create();

						dialog.show();
						break;
					case Xuanling1Activity.UNCHECKED:
					default:
						reportAndQueryAgain();
						break;
					}
					
					break;
				default:
					reportAndQueryAgain();
					break;
				}
			}
		});
	}

	/**
	 * Tells the user that the service state is not known yet, and starts a new query only when
	 * none is running, so repeated taps never run two queries at once.
	 */
	private void reportAndQueryAgain() {
		Toast.makeText(
				Xuanling1Activity.this, "获取用户信息失败，请稍候再来", Toast.LENGTH_SHORT)
				.show();
		if (!userStateThread.isAlive()) {
			userStateThread = new Thread(queryUserState);
			userStateThread.start();
		}
	}

	@Override
	public void onBackPressed() {

		// Passes a view id as the result code, which is the value the caller receives in
		// onActivityResult.
		setResult(com.telbetia.android.R.id.ivr_item_title);
		finish();
	}

	private boolean login;
	/**
	 * Written by a worker thread just before it posts a failure code, then read by the handler on
	 * the UI thread to build the toast.
	 */
	private String errorString;
	Hollyphone mhollyphone = Hollyphone.getInstance();

	/**
	 * Message codes for myHandler; the generic failure 9000 and the server-message code 6001 are
	 * written as literals instead.
	 */
	private final int LOGINSUCCESS = 4;
	private final int LOGINFAILED = 5;

	private final int OPENSUCCESS = 6;
	private final int OPENFAILED = 7;

	private final int ACTIVESUCCESS = 57;
	private final int ACTIVEFAILED = 58;

	/**
	 * Static, so it is shared by every instance of this activity and outlives it. It is written by
	 * the query and open/activate threads and read on the UI thread. 0 matches none of the states
	 * below, so choosing the fourth button before the query finishes shows a notice and queries
	 * again.
	 */
	public static int USERSTATUS = 0;
	
	public final static int OPENED = 1;
	public final static int PAUSED = 2;
	public final static int UNOPEN = 3;
	public final static int UNCHECKED = 4;
	
	private String phonenumString = "";
	private String password = "";

	private ProgressDialog proDialog;

	private EditText textEditor = null;
	private Button searchButton = null;

	

	private Thread userStateThread;

	/**
	 * Created on the UI thread while the activity is constructed, so messages from worker threads
	 * are handled on that thread, where views may be touched.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOGINSUCCESS:
				// proDialog is still null when button 3 is chosen with status OPENED before any
				// open or activate dialog existed, hence the check.
				if (proDialog != null) {
					proDialog.dismiss();
				}
				login = true;
				tabHost.setCurrentTabByTag(TAB_4);
				myButton.setChecked(true);
				break;
			case LOGINFAILED:
				Toast.makeText(Xuanling1Activity.this, errorString,
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case OPENSUCCESS:
				Toast.makeText(Xuanling1Activity.this, "开通成功",
						Toast.LENGTH_SHORT).show();
				// In the shown flows OPENSUCCESS is posted only by openRunnable, which starts
				// after proDialog is set, so USERSTATUS becomes OPENED and the next tap on button
				// 3 goes straight to the fourth tab.
				if (proDialog != null) {
					USERSTATUS = Xuanling1Activity.OPENED;
					proDialog.dismiss();
				}
				break;
			case OPENFAILED:
				Toast.makeText(Xuanling1Activity.this, errorString,
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case ACTIVESUCCESS:
				Toast.makeText(Xuanling1Activity.this, "激活成功",
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					USERSTATUS = Xuanling1Activity.OPENED;
					proDialog.dismiss();
				}
				break;
			case ACTIVEFAILED:
				Toast.makeText(Xuanling1Activity.this, errorString,
						Toast.LENGTH_SHORT).show();
				if (proDialog != null) {
					proDialog.dismiss();
				}
				break;
			case 9000:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				Toast.makeText(Xuanling1Activity.this, R.string.nodata,
						Toast.LENGTH_LONG).show();
				break;
			case 6001:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// msg.obj holds the exception message from a HollyphoneException whose status code
				// was 6001.
				Toast.makeText(Xuanling1Activity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	};

	private Runnable openRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				// If the thread is interrupted during this pause, the run ends without posting
				// anything, so the progress dialog stays until Back is pressed.
				Thread.sleep(2000);
				Message msg = new Message();
				String result = open(mhollyphone);
				// When success is absent, getString returns null and equals throws a
				// NullPointerException, which the last catch turns into the generic 9000 notice.
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					msg.what = OPENSUCCESS;
				} else {
					msg.what = OPENFAILED;
					errorString = JSON.parseObject(result).getString(
							"errorString");
					// Keeps the second ';'-separated field when there is one: "E1;No balance;x"
					// becomes "No balance", while "timeout" stays whole.
					String[] temp = errorString.split(";");
					if (temp.length > 1) {
						errorString = temp[1];
					}
				}
				// Posted for success and for failure alike, and msg.what tells the handler which
				// toast to show.
				myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Other HollyphoneException status codes post the generic failure 9000.
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}

		}

	};

	/**
	 * Follows openRunnable step for step but calls active and posts the ACTIVE codes; on success
	 * the handler also sets USERSTATUS to OPENED.
	 */
	private Runnable activeRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message msg = new Message();
				String result = active(mhollyphone);
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					msg.what = ACTIVESUCCESS;
				} else {
					msg.what = ACTIVEFAILED;
					errorString = JSON.parseObject(result).getString(
							"errorString");
					String[] temp = errorString.split(";");
					if (temp.length > 1) {
						errorString = temp[1];
					}
				}
				myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}

		}

	};
	
	/**
	 * Posts no message and only writes USERSTATUS, so the UI picks up the result the next time
	 * button 3 is chosen.
	 */
	private Runnable queryUserState = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				String result = userState(mhollyphone);
				Log.i("hunter","*****userStateResult****"+result);
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					String status = JSON.parseObject(result)
							.getJSONObject("returnDTO").getString("bazzlingRingResult")
							.split("\\|")[1];
					// The status is the second "|"-separated field of bazzlingRingResult, so "x|5"
					// gives 5 and PAUSED. A value without "|" throws
					// ArrayIndexOutOfBoundsException, which the last catch turns into UNCHECKED.
					switch (Integer.parseInt(status)) {
					// Server codes 1 and 2 both set OPENED, and 8 and 9 both set UNOPEN; any other
					// number leaves USERSTATUS unchanged.
					case 1:
						USERSTATUS = OPENED;
						break;
					case 2:
						USERSTATUS = OPENED;
						break;
					case 5:
						USERSTATUS = PAUSED;
						break;
					case 8:
						USERSTATUS = UNOPEN;
						break;
					case 9:
						USERSTATUS = UNOPEN;
						break;
				}
				} else {
					// 4 equals UNCHECKED, so a reply whose success is not "true" makes button 3
					// report and query again.
					USERSTATUS = 4;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
				USERSTATUS = UNCHECKED;
			}
		}

	};

	/**
	 * Follows the same pattern with the login check and posts LOGINSUCCESS or LOGINFAILED; here
	 * MalformedURLException and IOException post nothing, so a progress dialog would stay open.
	 */
	private Runnable checkUser = new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message msg = new Message();
				String result = check(mhollyphone);
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					msg.what = Xuanling1Activity.this.LOGINSUCCESS;
				} else {
					msg.what = Xuanling1Activity.this.LOGINFAILED;
					errorString = JSON.parseObject(result).getString(
							"errorString");
					String[] temp = errorString.split(";");
					if (temp.length > 1) {
						errorString = temp[1];
					}
				}
				myHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}

		}

	};

	/**
	 * Each request helper appends a path to Hollyphone.getSERVER(), adds the stored phone number,
	 * and returns the raw GET response, which the callers parse as JSON.
	 */
	private String check(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {

		String url = Hollyphone.getSERVER() + "BazzlingRing/loginAuthenticate";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		bundle.add("password", password);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;

	}

	/**
	 * Sends the password field, which the UNOPEN confirmation sets to an empty string before
	 * starting openRunnable.
	 */
	private String open(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {

		String url = Hollyphone.getSERVER() + "BazzlingRing/openAccount";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		bundle.add("password", password);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	private String active(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {

		String url = Hollyphone.getSERVER() + "BazzlingRing/activateOrPause";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		bundle.add("type", "1");
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	/**
	 * Sends only the phone number, so even an empty stored number still produces a request.
	 */
	private String userState(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {

		String url = Hollyphone.getSERVER() + "BazzlingRing/queryUserStatus";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("phonenumber", phonenumString);
		String rlt = hollyphone.request(this, url, bundle, "GET", null);
		return rlt;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchBtn:

			// Compared only with the empty string, so input made of spaces alone is still sent as
			// the keyword.
			String str = textEditor.getText().toString();

			if (str.equals("")) {
				Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			} else {
				// The field is cleared before the search screen starts, so it is empty when the
				// user comes back to this screen.
				textEditor.setText("");
				Intent itIntent = new Intent(this, XuanSearchActivity.class);
				itIntent.putExtra("keyword", str);
				startActivity(itIntent);
			}

			break;
		}

	}

}
