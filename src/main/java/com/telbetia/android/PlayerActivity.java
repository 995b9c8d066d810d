/*
 * Shows a ringtone preview screen. The launching intent's extras fill the title, singer, price and
 * validity views, and the stream url and ring code are passed to a bound MusicService. Playback
 * state comes back as "xuanling.view" broadcasts that swap the control icon and show or hide the
 * buffering view, while a tap on the control sends a "xuanling.musicservice" broadcast. The order
 * button branches on the shared static Xuanling1Activity.USERSTATUS, and each branch ends in a
 * worker thread that calls one server endpoint through Hollyphone. Workers write errorString or
 * errorCode and post a Message to myHandler, which shows the toast and dismisses the progress
 * dialog on the main thread.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

public class PlayerActivity extends Activity {

	/**
	 * Message codes that worker threads post to myHandler, each matched by a case there; 6001 and
	 * 9000 are posted as literals alongside them.
	 */
	private final int SUCCESS = 2;
	private final int FAILED = 3;
	private final int LOGINSUCCESS = 4;
	private final int LOGINFAILED = 5;
	private final int OPENSUCCESS = 6;
	private final int OPENFAILED = 7;
	private final int ACTIVESUCCESS = 57;
	private final int ACTIVEFAILED = 58;
	/**
	 * Set by a worker thread just before it posts a failure message, and read later by myHandler
	 * on the main thread; for open and activate failures it keeps only the text after the first
	 * semicolon when there is one.
	 */
	private String errorString;
	/**
	 * First semicolon-separated field of an order failure's errorString; the FAILED case in
	 * myHandler picks its toast from this value.
	 */
	private String errorCode = "";
	private String tonenameString="";
	private String url="";
	private String phonenumString="";
	/**
	 * Static, so each onCreate replaces the lock used by the static wakeLock and wakeUnLock; their
	 * null checks cover calls made before any instance has created one.
	 */
	public static PowerManager mPowerManager;
	public static PowerManager.WakeLock mWakeLock;
	/**
	 * One shared Hollyphone instance carries every request made by the worker threads below.
	 */
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private TextView pagetitleTextView;
	private Button backButton;
	private Dialog baseDialog;
	private Dialog openDialog;
	private Button orderBt = null ;
	private ImageView controlBt = null;
	private TextView titleTextView;
	private TextView authorTextView;
	private TextView priceTextView;
	private TextView dateTextView;
	/**
	 * Multi-line ring summary built in onCreate and shown as the message of the order confirmation
	 * dialog.
	 */
	String infoString = "";
	/**
	 * Sent by open; order empties it before starting the open thread, so opening goes out with an
	 * empty password.
	 */
	private String password="";
	private ProgressDialog proDialog;
	private String tonecode="";
	/**
	 * Built in onCreate but not started there; order starts it, or a fresh one, only when
	 * USERSTATUS holds no known value and no query is already running.
	 */
	private Thread userStateThread;
	/**
	 * Buffering overlay, shown on BUFFERING and hidden on LOADED; its play_pro_txt child receives
	 * the error text.
	 */
	private View processView;
	
	/**
	 * Acquired in onResume and released in onPause, so the screen is kept bright only while this
	 * screen is in front, one release for each acquire.
	 */
	public static void wakeLock() {
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
	}

	public static void wakeUnLock() {
		if (mWakeLock != null ) {
			mWakeLock.release();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// umeng
		MobclickAgent.onPause(this);
		wakeUnLock();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// umeng
		MobclickAgent.onResume(this);
		wakeLock();

	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the bindService and registerReceiver calls from onCreate, however the screen is
		// left. Unregistering a receiver a second time throws, so these calls must stay one-to-one
		// with onCreate.
		unbindService(serviceConnection);
		unregisterReceiver(viewReceiver);
	}
	
	
	/**
	 * Created while the activity is constructed on the main thread, so this Handler is bound to
	 * the main looper and every case runs there; that is how results from worker threads reach the
	 * views safely. Each case dismisses proDialog when one exists.
	 */
	public Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 订购成功
			case SUCCESS: {
				Toast.makeText(PlayerActivity.this, "订购成功", Toast.LENGTH_SHORT)
						.show();
				if (proDialog!=null) {
					proDialog.dismiss();
				}
			}
				break;
			// 订购失败
			case FAILED: {
				// errorCode holds the first field of the server's errorString; for example "5;..."
				// selects the second toast, and any code other than 4, 5 or 7 gets the generic
				// request-failed toast.
				if(errorCode.equals("4")) {
				Toast.makeText(PlayerActivity.this, "订购失败",
							Toast.LENGTH_SHORT).show();
				} else if(errorCode.equals("5")) {
					Toast.makeText(PlayerActivity.this, "您的铃音库已满", Toast.LENGTH_SHORT).show();
				} else if(errorCode.equals("7")) {
					Toast.makeText(PlayerActivity.this, "您已订购过该炫铃", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PlayerActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
				}
				if (proDialog!=null) {
					proDialog.dismiss();
				}
			}
				break;
			// Reached from order when USERSTATUS is 1: asks for confirmation using infoString, and
			// only the positive button starts the addRing worker; the negative button just closes
			// the dialog.
			case LOGINSUCCESS: {
				if (proDialog!=null) {
					proDialog.dismiss();
				}
				final Dialog logindialog = new AlertDialog.Builder(
						PlayerActivity.this)
						.setTitle(
								"确认订购这首歌吗?")
						.setMessage(
								infoString)
						.setPositiveButton(R.string.exitConfirm1,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// ProgressDialog.show with three arguments builds a dialog
										// that is not cancelable, so the key listener is what lets
										// a first back press close it; returning false leaves the
										// key event unconsumed.
										proDialog = ProgressDialog.show(
												PlayerActivity.this,
												getString(R.string.update_txt1),
												getString(R.string.update_txt2));
										proDialog
												.setOnKeyListener(new DialogInterface.OnKeyListener() {
													@Override
													public boolean onKey(
															DialogInterface dialog,
															int keyCode,
															KeyEvent event) {
														if ((keyCode == KeyEvent.KEYCODE_BACK)
																&& (event
																		.getRepeatCount() == 0)) {
															dialog.dismiss();
														}
														return false;
													}
												});
										Thread addRing = new Thread(PlayerActivity.this.addRing);
										addRing.start();

									}
								})
						.setNegativeButton(R.string.exitConfirm2,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();
				logindialog.show();
			}
				break;
			case LOGINFAILED: {
				Toast.makeText(PlayerActivity.this, errorString,Toast.LENGTH_SHORT).show();
				if (proDialog!=null) {
					proDialog.dismiss();
				}
			}
				break;
			case OPENSUCCESS: {
				Toast.makeText(PlayerActivity.this, "开通成功", Toast.LENGTH_SHORT)
						.show();
				if (proDialog!=null) {
					// USERSTATUS is marked as opened only inside this null check, so the next
					// order press goes straight to the order confirmation.
					Xuanling1Activity.USERSTATUS = 1;
					proDialog.dismiss();
				}
			}
				break;
			case ACTIVESUCCESS: {
				Toast.makeText(PlayerActivity.this, "激活成功", Toast.LENGTH_SHORT)
						.show();
				if (proDialog!=null) {
					Xuanling1Activity.USERSTATUS = 1;
					proDialog.dismiss();
				}
			}
				break;
			case OPENFAILED: {
				Toast.makeText(PlayerActivity.this, errorString,Toast.LENGTH_SHORT).show();
				if (proDialog!=null) {
					proDialog.dismiss();
				}
			}
				break;
			case ACTIVEFAILED: {
				Toast.makeText(PlayerActivity.this, errorString,Toast.LENGTH_SHORT).show();
				if (proDialog!=null) {
					proDialog.dismiss();
				}
			}
				break;
			// Status 6001 from a HollyphoneException: msg.obj carries the exception message, which
			// becomes the toast text.
			case 6001: {
				if (proDialog!=null) {
					proDialog.dismiss();
				}
				Toast.makeText(PlayerActivity.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
			}
				break;
			// Posted for other HollyphoneException statuses and for unexpected exceptions; shows
			// the fixed no-data string instead of any server text.
			case 9000:{
				if (proDialog!=null) {
					proDialog.dismiss();
				}
				Toast.makeText(PlayerActivity.this,R.string.nodata, Toast.LENGTH_LONG).show();
			}
				break;
			}
		}

	};
	/**
	 * Static so that getProgressBar can hand the seek bar to other classes without an instance;
	 * each iniView call replaces it.
	 */
	private static SeekBar progressBar;
    /**
     * The binding only ties the service to this screen's lifetime: both callbacks are empty, and
     * all exchange with the service goes through broadcasts.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {	
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {	
						
		}
	};
	
	/**
	 * Handles the service's state broadcasts, whose "view" extra holds one of the PLAY to ERROR
	 * codes; a missing key reads as 0 and matches no case. The control stays disabled from iniView
	 * until a LOADED broadcast arrives.
	 */
	private  BroadcastReceiver viewReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int view = intent.getExtras().getInt("view");
			
			switch (view) {
			case  PLAY:
				controlBt.setImageResource(R.drawable.play);
				break;
			
			case  PAUSE:
				controlBt.setImageResource(R.drawable.pause);
				break;
			case BUFFERING:
				processView.setVisibility(View.VISIBLE);
				break;
			case LOADED:
				processView.setVisibility(View.GONE);
				controlBt.setEnabled(true);
				break;	
				
			case COMPLETED:
				controlBt.setImageResource(R.drawable.play);
				break;
				
			// Replaces the overlay text and also toasts; the overlay stays visible, since only
			// LOADED hides it.
			case ERROR:
				TextView text = (TextView) processView.findViewById(R.id.play_pro_txt);
				text.setText("请求资源文件失败！");
				Toast.makeText(PlayerActivity.this, "请求资源文件失败",Toast.LENGTH_LONG).show();
				break;	
			}
		}
	};
	
	/**
	 * Values of the "view" extra carried by "xuanling.view" broadcasts, matched in viewReceiver.
	 */
	static final int PLAY = 11;
	static final int PAUSE = 12;
	static final int BUFFERING = 13;
	static final int LOADED = 14;
	static final int COMPLETED = 15;
	static final int ERROR = 16;
	
	static SeekBar getProgressBar() {
		return progressBar;
	}
	/**
	 * Order matters here: setContentView must come before iniView, and iniView must run before the
	 * bundle fills the text views and before the control listener is set, because those fields are
	 * null until then.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		userStateThread = new Thread(queryUserState);
		
		// Phone number saved at login, sent as the phonenumber parameter of every request on this
		// screen; it is empty when nothing was saved.
		SharedPreferences sharedPreferences = this.getSharedPreferences(Login.LOGIN_INFO, 0);
    	phonenumString = sharedPreferences.getString("UserNo","");//获取登录时所保存的用户名
    	
		setContentView(R.layout.playerlayout);
		mPowerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");
      //通过Bundle类对象bundle，得到URL数据、铃音编码、铃音名、歌手、价格和有效期信息
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        iniView();
        tonecode = bundle.getString("ringcode");
        tonenameString = bundle.getString("ringtitle");
        titleTextView.setText(bundle.getString("ringtitle"));
        authorTextView.setText("歌手:"+bundle.getString("ringauthor"));
        priceTextView.setText(bundle.getString("ringprice")+"元");
        dateTextView.setText("有效期:"+bundle.getString("ringdate"));
        infoString = "歌曲:"+bundle.getString("ringtitle")+"\n歌手:"+bundle.getString("ringauthor")+"\n价格:"+bundle.getString("ringprice")+"元\n有效期:"+bundle.getString("ringdate");
        // The service gets the stream url and ring code through the binding intent;
        // BIND_AUTO_CREATE creates it if it is not already running.
        Intent itIntent = new Intent(PlayerActivity.this,MusicService.class);
        itIntent.putExtra("url", url);
        itIntent.putExtra("ringcode", tonecode);
        bindService(itIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        // With this permission argument, only broadcasts from senders holding HOLLY_10010_HB are
        // delivered to viewReceiver.
        registerReceiver(viewReceiver, new IntentFilter("xuanling.view"),"android.permission.HOLLY_10010_HB",null);
		controlBt.setOnClickListener(new View.OnClickListener() {				
		@Override
		public void onClick(View v) {
			// A tap reaches the service as a broadcast rather than through the binder, and only
			// receivers holding the same permission get it.
			Intent itIntent = new Intent("xuanling.musicservice");
			itIntent.putExtra("control", "playmusic");
			sendBroadcast(itIntent,"android.permission.HOLLY_10010_HB");
			}
		});
}

	
	/**
	 * Routes an order press by the shared USERSTATUS: 1 goes straight to the order confirmation, 2
	 * offers activation, 3 offers opening the service, and any other value shows a retry toast and
	 * starts a status query. For example, with USERSTATUS 4 and userStateThread never started,
	 * isAlive is false, so a query thread starts; a second press while it runs starts nothing new.
	 */
	private void order() {
		switch (Xuanling1Activity.USERSTATUS) {
		default:
			Toast.makeText(PlayerActivity.this, "获取用户信息失败，请稍后再来", Toast.LENGTH_SHORT).show();
			if (!userStateThread.isAlive()) {
				userStateThread = new Thread(queryUserState);
				userStateThread.start();
			}
			break;
			//已开通
		case 1:
			// Posted through the handler so the confirmation dialog is built by the LOGINSUCCESS
			// case, the same path a successful login check would take.
			Message msg = new Message();
			msg.what = LOGINSUCCESS;
			myHandler.sendMessage(msg);
			break;
			//已暂停
		case 2:
			final Dialog activedialog = new AlertDialog.Builder(PlayerActivity.this).setMessage("检测到您的炫铃已暂停，是否现在激活？")
				.setPositiveButton("激活", new DialogInterface.OnClickListener()  {  
					public void onClick(DialogInterface dialog, int which) {
						proDialog = ProgressDialog.show(
								PlayerActivity.this,
								getString(R.string.update_txt1),
								getString(R.string.update_txt2));
						proDialog
								.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(
											DialogInterface dialog,
											int keyCode,
											KeyEvent event) {
										if ((keyCode == KeyEvent.KEYCODE_BACK)
												&& (event
														.getRepeatCount() == 0)) {
											dialog.dismiss();
										}
										return false;
									}
								});
						// On success the handler sets USERSTATUS to 1, so the next press orders
						// directly.
						Thread activeThread = new Thread(PlayerActivity.this.activeRunnable);
						activeThread.start();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
			activedialog.show();
		break;
		//未开通
		case 3:
			final Dialog feeDialog =new AlertDialog.Builder(PlayerActivity.this).setMessage(R.string.xuang_ling_fee_hint)
					.setPositiveButton("开通", new DialogInterface.OnClickListener()  {  
						public void onClick(DialogInterface dialog, int which) {
							proDialog = ProgressDialog.show(
									PlayerActivity.this,
									getString(R.string.update_txt1),
									getString(R.string.update_txt2));
							proDialog
									.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(
												DialogInterface dialog,
												int keyCode,
												KeyEvent event) {
											if ((keyCode == KeyEvent.KEYCODE_BACK)
													&& (event
															.getRepeatCount() == 0)) {
												dialog.dismiss();
											}
											return false;
										}
									});

							password = "";
							// openRunnable reports back through OPENSUCCESS or OPENFAILED.
							Thread open = new Thread(PlayerActivity.this.openRunnable);
							open.start();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			feeDialog.show();
		break;
		}
		
	}
	/**
	 * Binds the view fields; the title button becomes the order trigger, and the play control
	 * starts disabled until the service reports LOADED.
	 */
	void iniView(){
		pagetitleTextView = (TextView)findViewById(R.id.title);
		pagetitleTextView.setText("炫铃试听");
		orderBt = (Button)findViewById(R.id.title_btn2);
		orderBt.setText("拥有");
		orderBt.setVisibility(View.VISIBLE);
		orderBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				order();
			}
		});
		controlBt =(ImageView)findViewById(R.id.control_button);
		progressBar = (SeekBar) findViewById(R.id.seekbar);
		controlBt.setEnabled(false);
		
		titleTextView = (TextView)findViewById(R.id.ring_title_tv);
		authorTextView = (TextView)findViewById(R.id.ring_author_tv);
		priceTextView = (TextView)findViewById(R.id.ring_price_tv);
		dateTextView = (TextView)findViewById(R.id.ring_date_tv);
		
		processView = findViewById(R.id.process);
	}
	
	/**
	 * Order worker: waits one second, calls addRing, and posts SUCCESS or FAILED. The reply is
	 * JSON whose success field must read "true"; anything else is a failure, and the first
	 * semicolon field of its errorString becomes errorCode.
	 */
	private Runnable addRing = new Runnable() {

		@Override
		public void run() {

			try {

				Thread.sleep(1000);

				// 取反馈的JSON数据

				Message msg = new Message();
				String result = addRing(mhollyphone,tonecode);
				if (JSON.parseObject(result).getString("success").equals("true")) {
				msg.what = SUCCESS;
				} else {
				msg.what = FAILED;
					errorString =  JSON.parseObject(result).getString("errorString");
					String temp[] = errorString.split(";");
					errorCode = temp[0];
				}

				myHandler.sendMessage(msg);

			} catch (MalformedURLException e) {
				// Malformed URL, I/O and interrupt failures are only logged and post no message,
				// so the progress dialog stays up until the back key closes it.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				// Status 6001 shows the exception message as the toast text; other statuses, network
				// failures included, show the no-data toast.
				if(e.getStatusCode() == 6001){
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
	 * Same flow as addRing but waits two seconds and calls open; on failure errorString keeps only
	 * what follows the first semicolon, so "A;B" becomes "B" while text without a semicolon stays
	 * whole.
	 */
	private Runnable openRunnable = new Runnable() {

		@Override
		public void run() {

			try {
				Thread.sleep(2000);
				Message msg = new Message();
				String result = open(mhollyphone);
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					msg.what = OPENSUCCESS;
				} else {
					msg.what = OPENFAILED;
					errorString = JSON.parseObject(result).getString("errorString");
					String temp[] = errorString.split(";");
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
	 * Activation worker with the same flow and two-second wait as openRunnable, reporting
	 * ACTIVESUCCESS or ACTIVEFAILED.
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
					errorString = JSON.parseObject(result).getString("errorString");
					String temp[] = errorString.split(";");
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
	
	private Runnable checkUser = new Runnable() {

		@Override
		public void run() {

			try {
				Thread.sleep(2000);
				Message msg = new Message();
				String result = check(mhollyphone);
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					msg.what = LOGINSUCCESS;
				} else {
					msg.what = LOGINFAILED;
					errorString = JSON.parseObject(result).getString(
							"errorString");
					String temp[] = errorString.split(";");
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
	 * Refreshes USERSTATUS in the background without posting any message; the next order press
	 * reads the new value. The second "|" field of returnDTO.bazzlingRingResult is parsed: states
	 * 1 and 2 map to 1, 5 to 2, 8 and 9 to 3, and any other number leaves USERSTATUS unchanged.
	 * For example "x|5" gives 2, and a reply whose success is not "true" gives 4.
	 */
	private Runnable queryUserState = new Runnable() {

		@Override
		public void run() {

			try {
				Thread.sleep(1000);
				String result = userState(mhollyphone);
				if (JSON.parseObject(result).getString("success").equals("true")) {
					JSONObject tempObject = JSON.parseObject(result).getJSONObject("returnDTO");
					
					String bazzlingRingResult = tempObject.getString("bazzlingRingResult");
					String resultArr[] = bazzlingRingResult.split("\\|");
					int userState = Integer.parseInt(resultArr[1]);
					switch (userState) {
					case 1:
						Xuanling1Activity.USERSTATUS = 1;
						break;
					case 2:
						//已开通
						Xuanling1Activity.USERSTATUS = 1;
						break;
					case 5:
						//已暂停
						Xuanling1Activity.USERSTATUS = 2;
						break;
					case 8:
						//未开通
						Xuanling1Activity.USERSTATUS = 3;
						break;
					case 9:
						//未开通
						Xuanling1Activity.USERSTATUS = 3;
						break;
					}
				} else {
					Xuanling1Activity.USERSTATUS = 4;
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
				Xuanling1Activity.USERSTATUS = Xuanling1Activity.UNCHECKED;
			}
		}
	};
	
	// 订购铃音GET方式
	private String addRing(Hollyphone hollyphone,String tonecode)
			throws MalformedURLException, IOException, HollyphoneException {
		// 服务器地址
		String url = Hollyphone.getSERVER() + "BazzlingRing/downloadTone";
		// 参数
		HollyphoneParameters params = new HollyphoneParameters();
		// 手机号码 phonenumber
		params.add("phonenumber", phonenumString);
		// 炫铃编码tonecode
		params.add("tonecode", tonecode);
		// 炫铃名称 tonename
		params.add("tonename", tonenameString);
		// Called only from worker threads; returns the response text, which the calling Runnable
		// parses as JSON.
		String rlt = hollyphone.request(PlayerActivity.this, url, params, "GET",
				null);
		return rlt;
	}
	
	// 验证密码get方式 phonenumber、password
	private String check(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		// 服务器地址
		String url = Hollyphone.getSERVER() + "BazzlingRing/loginAuthenticate";
		// 参数
		HollyphoneParameters params = new HollyphoneParameters();
		// 手机号码
		params.add("phonenumber", phonenumString);
		// 密码
		params.add("password", password);
		String rlt = hollyphone.request(PlayerActivity.this, url, params, "GET",
				null);
		return rlt;
	}

	// 开通
	private String open(Hollyphone hollyphone) throws MalformedURLException,
			IOException, HollyphoneException {
		// 服务器地址
		String url = Hollyphone.getSERVER() + "BazzlingRing/openAccount";
		// 参数
		HollyphoneParameters params = new HollyphoneParameters();
		// 手机号码
		params.add("phonenumber", phonenumString);
		// 密码
		params.add("password", password);
		// Sends the password field, which order empties before starting this request.
		String rlt = hollyphone.request(PlayerActivity.this, url, params, "GET",
				null);
		return rlt;
	}
	
	// 激活
	private String active(Hollyphone hollyphone) throws MalformedURLException,
	IOException, HollyphoneException {
		// 服务器地址
		String url = Hollyphone.getSERVER() + "BazzlingRing/activateOrPause";
		// 参数
		HollyphoneParameters params = new HollyphoneParameters();
		// 手机号码
		params.add("phonenumber", phonenumString);
		params.add("type", "1");
		String rlt = hollyphone.request(PlayerActivity.this, url, params, "GET",
		null);
		return rlt;
}
	
	// 查询用户炫铃状态
	private String userState(Hollyphone hollyphone)
			throws MalformedURLException, IOException, HollyphoneException {
		// 服务器地址
		String url = Hollyphone.getSERVER() + "BazzlingRing/queryUserStatus";
		// 参数
		HollyphoneParameters params = new HollyphoneParameters();
		// 手机号码
		params.add("phonenumber", phonenumString);
		// Only the phone number is sent; queryUserState reads returnDTO.bazzlingRingResult from
		// the reply.
		String rlt = hollyphone.request(PlayerActivity.this, url, params, "GET",
				null);
		return rlt;
	}
}
