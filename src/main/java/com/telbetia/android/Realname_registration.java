/*
 * Runs a screen where a user enters identity details, attaches four document photos and submits
 * them for real-name review, then may go on to a prize draw. Each photo comes from the camera or
 * the gallery through a context menu. It is previewed, then uploaded on its own worker thread, and
 * the result reaches lhandler, which marks the slot and sets its button text; submission later
 * checks those button texts. savedata() keeps form text, picture paths and per-slot upload tags in
 * the tempuserinfo preferences, and onCreate restores them unless the starting intent asks to
 * reload the record already on the server. Network calls run on worker threads and post to three
 * handlers: mhandler for form-level results, lhandler for uploads and myHandler for the prize
 * list.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.EventButton;
import com.telbetia.android.resource.EventItem;
import com.telbetia.android.resource.EventMode;
import com.telbetia.android.resource.EventPrize;
import com.telbetia.android.resource.QueryRenameInfo;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.util.ImgCache.AsyncImageDownload;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Realname_registration extends Activity {
	/**
	 * Camera request codes, 12 to 15 for slots 1 to 4. They must stay distinct from localImage1..4
	 * (1 to 4), because onActivityResult tells both the source and the slot apart by this code
	 * alone.
	 */
	public static final int REQUEST_CODE_TAKE_PICTURE1 = 12;
	public static final int REQUEST_CODE_TAKE_PICTURE2 = 13;
	public static final int REQUEST_CODE_TAKE_PICTURE3 = 14;
	public static final int REQUEST_CODE_TAKE_PICTURE4 = 15;
	public static final int localImage1 = 1;
	public static final int localImage2 = 2;
	public static final int localImage3 = 3;
	public static final int localImage4 = 4;
	public static String LOGIN_INFO = "loginInfo";
	/**
	 * Preferences file that savedata() writes and onCreate reads back, so an unfinished form
	 * survives leaving and reopening the screen.
	 */
	public static String TEMP_USERINFO = "tempuserinfo";
	private static final int smsSuccess = 122;
	private static final int huifu = 100;
	/**
	 * Per-slot codes for an upload that came back with an empty URL. The distinct values let the
	 * single lhandler know which slot to mark with a cross.
	 */
	private static final int FALSE1 = 25;
	private static final int FALSE2 = 38;
	private static final int FALSE3 = 37;
	private static final int FALSE4 = 28;
	/**
	 * Same value as FAILED (3). The two never clash only because UPLOAD_ERROR goes to lhandler and
	 * FAILED to mhandler.
	 */
	private static final int UPLOAD_ERROR = 3;
	private static final int shenheSu = 16;
	private static final int UPLOAD_FALSE = 2;
	private static final int UPLOAD_OK = 101;
	private static final int UPLOAD_OK2 = 102;
	private static final int UPLOAD_OK3 = 103;
	private static final int UPLOAD_OK4 = 104;
	/**
	 * Posted to myHandler once the prize activity list is parsed and mList has been replaced.
	 */
	private static final int GETLISTDONE = 1001;
	/**
	 * Application-wide map taken from MyApplication; only its UserInfo entry is read here.
	 */
	Map<String, Object> mCache;
	/**
	 * Start date for the birthday picker, reset to today in each onResume; year1, month1 and day1
	 * below do the same for the card end-date picker.
	 */
	private int year;
	private int month;
	private int day;
	private int year1;
	private int month1;
	private int day1;
	private ImageView imag_zhenmian;
	private ImageView imag_fanmian;
	private ImageView imag_date;
	private ImageView imag_finaldate;
	private ImageView imag_state1;
	private ImageView imag_state2;
	private ImageView imag_state3;
	private ImageView imag_state4;
	private ImageView imag_chizhengzhenmian;
	private ImageView imag_banshenzhao;
	private Button but_zhenmian_shangchuan;
	private Button but_fanmian_shangchuan;
	private Button but_chizhengzhao_shangchuan;
	private Button but_banshenzhao_shangchuan;
	private Button real_spinner;
	private Button but_shenhetijiao;
	private TextView content;
	private TextView title;
	private SharedPreferences share;
	private TextView tv_getmsmnum;
	EditText ed_username;
	EditText ed_date;
	EditText ed_card;
	EditText ed_cardnum;
	EditText ed_finaldate;
	EditText ed_card_adress;
	EditText ed_getnumber;
	/**
	 * Filled by GetPrizeListThread off the UI thread and read by myHandler after GETLISTDONE.
	 * Vector makes each single call synchronized.
	 */
	List<EventItem> mList = new Vector<EventItem>();
	/**
	 * Message text written by worker threads just before they post FAILED; mhandler falls back to
	 * it when the message carries no obj.
	 */
	private String errorString = "";
	private final int FAILED = 3;
	/**
	 * Login number, reloaded from Login.LOGIN_INFO in each onResume. Requests send it only when
	 * userInfo has an empty mobile number.
	 */
	private String userNo = "";
	private ProgressDialog prizeProgressDialog;

	/**
	 * Gallery paths for slots 1 to 4. They are static, so they outlive this activity instance
	 * within the process; they are also saved as img_path1..4 in preferences.
	 */
	private static String img_path1;
	private static String img_path2;
	private static String img_path3;
	private static String img_path4;

	/**
	 * Camera files written by getCreame, for slots 1 to 4 in this order (fileName, fileName13,
	 * fileName14, fileName15), each saved in preferences under its own name.
	 */
	private static String fileName;
	private static String fileName13;
	private static String fileName14;
	private static String fileName15;
	/**
	 * Per-slot source marker, "localpicture" or "creame". savedata() and the retry listeners use
	 * it to pick the img_path field or the camera file field.
	 */
	private String imageflag1;
	private String imageflag2;
	private String imageflag3;
	private String imageflag4;
	/**
	 * Progress views whose pairing with slots is crossed: slot 1 uses img_process2, slot 2 uses
	 * img_process1, slot 3 uses img_process4 and slot 4 uses img_process3. onActivityResult and
	 * lhandler both keep this same pairing.
	 */
	private View img_process1;
	private View img_process2;
	private View img_process3;
	private View img_process4;
	/**
	 * "true" or "false" after an upload result for slots 1 to 4. savedata() stores them, and
	 * resumeLocalInfo reads them to redraw the tick or the cross.
	 */
	private String upimgTag1;
	private String upimgTag2;
	private String upimgTag3;
	private String upimgTag4;
	private boolean uploading = false;
	private Thread mSMSCodeThread;
	private QueryRenameInfo renameInfo;
	private Thread sendThread;
	/**
	 * The server's rnr record. getSingleInfoThread assigns it before posting huifu, so mhandler
	 * always reads the record from the latest successful query.
	 */
	private JSONObject list;
	private boolean flag = false;
	private Thread singleinfo;

	/**
	 * Per slot, either the online URL from the last upload or, after a restore, the local path
	 * rebuilt by savedata(). Submitted as imgurl1..4.
	 */
	private String imgUrl = "";
	private String imgUrl2 = "";
	private String imgUrl3 = "";
	private String imgUrl4 = "";
	/**
	 * Card type code, "1" to "7", sent as cardtype. It is set from the picker (list position + 1)
	 * or from the server record.
	 */
	private String card_id = "";	
	boolean getmsg = true;
	private UserVipInfo userInfo = new UserVipInfo();
	/**
	 * Device identifier read from TelephonyManager in onCreate and sent with the submit request.
	 */
	private String deviceno;
	private AsyncImageDownload asyncImageLoader;
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			SharedPreferences preferences = getSharedPreferences(LOGIN_INFO,
					MODE_PRIVATE);
			switch (msg.what) {
			// Fills the form from the server record. Every key read below must be present in list,
			// because each value is turned into text with toString().
			case huifu:

				String errorcontent = list.get("content").toString();
				Toast.makeText(Realname_registration.this, errorcontent, 3000)
						.show();
				ed_username.setText(list.get("username").toString());
				ed_date.setText(list.get("birthday").toString());
				ed_cardnum.setText(list.get("cardnumber").toString());
				ed_finaldate.setText(list.get("cardendtime").toString());
				ed_card_adress.setText(list.get("cardaddress").toString());
				ed_getnumber.setText(list.get("verificationcode").toString());
				String cardType = list.get("cardtype").toString();
				// An empty cardtype counts as "1", both for the stored code and for the label
				// chosen next. A code outside 1 to 7 keeps the code but leaves ed_card unchanged.
				card_id = TextUtils.isEmpty(cardType) ? "1" : cardType;
				if ("1".equals(cardType) || TextUtils.isEmpty(cardType)) {
					ed_card.setText("居民身份证");
				} else if ("2".equals(cardType)) {
					ed_card.setText("户口簿");
				} else if ("3".equals(cardType)) {
					ed_card.setText("军人身份证");
				} else if ("4".equals(cardType)) {
					ed_card.setText("武装警察身份证");
				} else if ("5".equals(cardType)) {
					ed_card.setText("港澳居民往来内地通行证");
				} else if ("6".equals(cardType)) {
					ed_card.setText("台湾居民往来大陆通行证");
				} else if ("7".equals(cardType)) {
					ed_card.setText("护照");
				}
				String imurl1 = list.get("imgurl1").toString();
				String imurl2 = list.get("imgurl2").toString();
				String imurl3 = list.get("imgurl3").toString();
				String imurl4 = list.get("imgurl4").toString();
				String rnstatus = list.get("rnstatus").toString();
				String status1 = list.get("status1").toString();
				String status2 = list.get("status2").toString();
				String status3 = list.get("status3").toString();
				String status4 = list.get("status4").toString();
				String status5 = list.get("status5").toString();

				// Server images usually start with "http" and load through the async cache; any
				// other text is read as a local thumbnail (see getCache).
				getCache(imag_zhenmian, list.get("imgurl1").toString());
				getCache(imag_fanmian, list.get("imgurl2").toString());
				getCache(imag_chizhengzhenmian, list.get("imgurl3").toString());
				getCache(imag_banshenzhao, list.get("imgurl4").toString());

				// While the status is "审核中", the whole form, every upload button and the submit
				// button are locked, and the submit text is greyed.
				if (rnstatus.equals("审核中")) {
					//审核中
					unenable();
					but_zhenmian_shangchuan.setEnabled(false);
					but_fanmian_shangchuan.setEnabled(false);
					but_chizhengzhao_shangchuan.setEnabled(false);
					but_banshenzhao_shangchuan.setEnabled(false);
					but_shenhetijiao.setEnabled(false);
					but_shenhetijiao.setTextColor(0xff999999);
				} else if (rnstatus.equals("不通过")) {
					//不通过
					if(!status5.equals("不通过"))unenable();
						content.setVisibility(View.VISIBLE);//显示错误信息
						content.setText(errorcontent);
						// Each image slot takes its own outcome from status1..4 (see judegState).
						// Any other rnstatus leaves the form fully editable.
						judegState(status1,but_zhenmian_shangchuan,imag_state1,imurl1, imag_zhenmian);
						judegState(status2,but_fanmian_shangchuan,imag_state2,imurl2, imag_fanmian);
						judegState(status3,but_chizhengzhao_shangchuan,imag_state3,imurl3, imag_chizhengzhenmian);
						judegState(status4,but_banshenzhao_shangchuan,imag_state4,imurl4, imag_banshenzhao);
					
				}
				break;
				  
			case smsSuccess:
				Toast.makeText(Realname_registration.this, "短信验证码已下发,请注意查收!", Toast.LENGTH_SHORT)
								.show();
				break;
			// sendDataThread puts the server text in obj; SMSCodeThread and getSingleInfoThread
			// leave obj null, so errorString is shown instead.
			case FAILED:
				String notice = msg.obj != null ? msg.obj.toString() : errorString;
				Toast.makeText(Realname_registration.this, notice, Toast.LENGTH_SHORT).show();

				break;
			// Posted after a successful submit. The button set through setNegativeButton carries
			// "确定", so mydialog treats BUTTON_NEGATIVE as the confirming choice.
			case shenheSu:
				AlertDialog.Builder drawOfferDialog = new AlertDialog.Builder(
						Realname_registration.this);

				drawOfferDialog.setMessage(R.string.realreg_content)
						.setNegativeButton("确定", new mydialog())
						.setPositiveButton("取消", new mydialog()).create()
						.show();
				break;
			case 6001:
				Toast.makeText(Realname_registration.this, "网络不可用", Toast.LENGTH_LONG).show();
				break;
			case 9000:
				Toast.makeText(Realname_registration.this, "登录失败", Toast.LENGTH_SHORT).show();

				break;
			default:
				break;
			}
		}

		;
	};

	/**
	 * The activity must be started with extras that carry "checkhuifu". With "yes", the record
	 * already on the server is fetched. With any other value, the saved draft is restored from
	 * preferences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.real_name_registration);

		title = (TextView) findViewById(R.id.title);
		title.setText("实名登记");
		content = (TextView) findViewById(R.id.content);

		renameInfo = new QueryRenameInfo();
		share = getSharedPreferences(TEMP_USERINFO, Context.MODE_PRIVATE);
		real_spinner = (Button) findViewById(R.id.realreg_spinner);
		asyncImageLoader = new AsyncImageDownload();
		img_process1 = (View) findViewById(R.id.img_process1);
		img_process2 = (View) findViewById(R.id.img_process2);
		img_process3 = (View) findViewById(R.id.img_process3);
		img_process4 = (View) findViewById(R.id.img_process4);

		ed_username = (EditText) findViewById(R.id.ed_username);
		ed_date = (EditText) findViewById(R.id.ed_date);
		ed_card = (EditText) findViewById(R.id.ed_card);
		ed_cardnum = (EditText) findViewById(R.id.ed_cardnum);
		ed_finaldate = (EditText) findViewById(R.id.ed_finaldate);
		ed_card_adress = (EditText) findViewById(R.id.ed_card_adress);
		ed_getnumber = (EditText) findViewById(R.id.ed_getnumber);

		imag_zhenmian = (ImageView) findViewById(R.id.imag_zhenmian);
		imag_fanmian = (ImageView) findViewById(R.id.imag_fanmian);
		imag_date = (ImageView) findViewById(R.id.imag_date);
		imag_finaldate = (ImageView) findViewById(R.id.imag_finaldate);
		imag_state1 = (ImageView) findViewById(R.id.imag_state1);
		imag_state2 = (ImageView) findViewById(R.id.image_state2);
		imag_state3 = (ImageView) findViewById(R.id.image_state3);
		imag_state4 = (ImageView) findViewById(R.id.image_state4);

		imag_date.setOnClickListener(new birthTime());
		imag_finaldate.setOnClickListener(new finaltime());

		imag_chizhengzhenmian = (ImageView) findViewById(R.id.imag_chizhengzhenmian);
		imag_banshenzhao = (ImageView) findViewById(R.id.imag_banshenzhao);

		but_zhenmian_shangchuan = (Button) findViewById(R.id.but_zhenmian_shangchuan);
		but_fanmian_shangchuan = (Button) findViewById(R.id.but_fanmian_shangchuan);
		but_chizhengzhao_shangchuan = (Button) findViewById(R.id.but_chizhengzhao_shangchuan);
		but_banshenzhao_shangchuan = (Button) findViewById(R.id.but_banshenzhao_shangchuan);

		but_shenhetijiao = (Button) findViewById(R.id.but_shenhetijiao);//提交审核
		tv_getmsmnum = (TextView) findViewById(R.id.tv_getmsmnum);

		// If the shared cache holds UserInfo, its mobile number is used in every request, and
		// userNo only when that number is empty.
		mCache = ((MyApplication) getApplication()).mCache;
		real_spinner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(1);
			}
		});

		// A normal click on any upload button opens its context menu, whose item ids encode the
		// slot and the source. lhandler later replaces the click listener of a failed slot.
		but_zhenmian_shangchuan
				.setOnCreateContextMenuListener(new myOnCreateContextMenuListener());
		but_zhenmian_shangchuan.setOnClickListener(new myOnClickListener());
		but_fanmian_shangchuan
				.setOnCreateContextMenuListener(new myOnCreateContextMenuListener());
		but_fanmian_shangchuan.setOnClickListener(new myOnClickListener());
		but_chizhengzhao_shangchuan
				.setOnCreateContextMenuListener(new myOnCreateContextMenuListener());
		but_chizhengzhao_shangchuan.setOnClickListener(new myOnClickListener());
		but_banshenzhao_shangchuan
				.setOnCreateContextMenuListener(new myOnCreateContextMenuListener());
		but_banshenzhao_shangchuan.setOnClickListener(new myOnClickListener());
			
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);    
		deviceno=  tm.getDeviceId(); 
		if (mCache.containsKey("UserInfo")) {
			userInfo = (UserVipInfo) mCache.get("UserInfo");
		}
		String  check = getIntent().getExtras().getString("checkhuifu");
		if (check.equals("yes")) {
			// The constructor argument is only stored; run() reads the field userNo, which
			// onResume fills in from the login preferences.
			singleinfo = new getSingleInfoThread(userNo);
			singleinfo.start();
		} else {

			// At this point the edit texts are still empty, so only the image part of savedata()
			// has an effect. It rebuilds imgUrl..imgUrl4 from the saved flags and paths and
			// rewrites the tempimgurl keys that are read just below.
			savedata();
			SharedPreferences tem = getSharedPreferences(TEMP_USERINFO,
					Context.MODE_PRIVATE);
			String tname = tem.getString("tempname", "");
			String tbirthday = tem.getString("tempbirthday", "");
			String tcardtype = tem.getString("tempcardtype", "");
			String tcardnumber = tem.getString("tempcardnumber","");
			String tcardendtime = tem.getString("tempcardendtime", "");
			String tcardaddress = tem.getString("tempcardaddress", "");
			String tverificationcode = tem.getString("tempverificationcode", "");
			String timgurl1 = tem.getString("tempimgurl1", "");
			String timgurl2 = tem.getString("tempimgurl2", "");
			String timgurl3 = tem.getString("tempimgurl3", "");
			String timgurl4 = tem.getString("tempimgurl4", "");
			
			
			// Upload tags from the last visit. resumeLocalInfo uses them to decide between tick
			// and cross for each restored picture.
			upimgTag1 = tem.getString("upimgTag1", "");
			upimgTag2 = tem.getString("upimgTag2", "");
			upimgTag3 = tem.getString("upimgTag3", "");
			upimgTag4 = tem.getString("upimgTag4", "");
			ed_username.setText(tname);
			ed_date.setText(tbirthday);
			ed_card.setText(tcardtype);
			// The card code is restored separately from the label, which savedata() stored in step
			// with it, so a resubmit sends the same cardtype.
			card_id = tem.getString("tempcardid", "");
			ed_cardnum.setText(tcardnumber);
			ed_finaldate.setText(tcardendtime);
			ed_card_adress.setText(tcardaddress);
			ed_getnumber.setText(tverificationcode);
			// Each call leaves its slot untouched when no URL was saved for it.
			resumeLocalInfo(timgurl1, imag_zhenmian, upimgTag1, imag_state1,but_zhenmian_shangchuan);
			resumeLocalInfo(timgurl2, imag_fanmian, upimgTag2, imag_state2,but_fanmian_shangchuan);
			resumeLocalInfo(timgurl3, imag_chizhengzhenmian, upimgTag3,imag_state3, but_chizhengzhao_shangchuan);
			resumeLocalInfo(timgurl4, imag_banshenzhao, upimgTag4, imag_state4,but_banshenzhao_shangchuan);

		}
		tv_getmsmnum.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Starts at most one SMS request at a time: a new thread only when none exists or
				// the previous one has finished.
				if (mSMSCodeThread == null || !mSMSCodeThread.isAlive()) {
					mSMSCodeThread = new SMSCodeThread(userNo);
					mSMSCodeThread.start();
				}
			}
		});
		but_shenhetijiao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// Hides any earlier server error text before validating again.
				content.setVisibility(View.INVISIBLE);
				String but_zhen = but_zhenmian_shangchuan.getText().toString().trim();
				String but_fan = but_fanmian_shangchuan.getText().toString().trim();
				String but_chi = but_chizhengzhao_shangchuan.getText().toString().trim();
				String but_ban = but_banshenzhao_shangchuan.getText().toString().trim();
				
				// Submission is refused while any text field is blank after trimming, or while any
				// upload button still reads "点击上传".
				if (        ed_username.getText().toString().trim().equals("")
						||  ed_date.getText().toString().trim().equals("")
						||  ed_card.getText().toString().trim().equals("")
						||  ed_cardnum.getText().toString().trim().equals("")
						||  ed_finaldate.getText().toString().trim().equals("")
						||  ed_card_adress.getText().toString().trim().equals("")
						||  ed_getnumber.getText().toString().trim().equals("")
						
						|| but_zhen.equals("点击上传")
						|| but_fan.equals("点击上传")
						|| but_chi.equals("点击上传")
						|| but_ban.equals("点击上传")){
					

					Toast.makeText(Realname_registration.this, "提交信息不能为空，请重新填写！",
							3000).show();
				}else{
						
					
					// A slot whose last upload failed also blocks submission: lhandler and
					// judegState set "重新上传", and resumeLocalInfo sets "上传失败". Texts such as
					// "上传成功", "审核通过" and "审核中" let it through.
					if (but_zhen.equals("重新上传")
							|| but_fan.equals("重新上传")
							|| but_chi.equals("重新上传")
							|| but_ban.equals("重新上传")
							|| but_zhen.equals("上传失败")
							|| but_fan.equals("上传失败")
							|| but_chi.equals("上传失败")
							|| but_ban.equals("上传失败")) {

						Toast.makeText(Realname_registration.this,
								"图片未正确上传，请重新上传！", 3000).show();
					} else {
						sendThread = new sendDataThread(userNo);
						sendThread.start();
					}
				}

			}
		});

		
	}
	/**
	 * Pairs with the analytics MobclickAgent.onResume call in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause(); 
	    MobclickAgent.onPause(this);
	}

	/**
	 * Writes the draft to tempuserinfo. Each text field is written only when it is non-blank, so
	 * clearing a field on screen keeps its previously saved value.
	 */
	public void savedata() {
		if (!TextUtils.isEmpty(ed_username.getText().toString().trim())) {
			share.edit()
					.putString("tempname", ed_username.getText().toString().trim())
					.commit();
		}
		if (!TextUtils.isEmpty(ed_date.getText().toString().trim())) {
			share.edit()
					.putString("tempbirthday",
							ed_date.getText().toString().trim()).commit();
		}
		// The card label and card_id are saved in one edit so the restored label and code stay in
		// step.
		if (!TextUtils.isEmpty(ed_card.getText().toString().trim())) {
			share.edit()
					.putString("tempcardtype", ed_card.getText().toString().trim())
					.putString("tempcardid", card_id)
					.commit();
		}
		if (!TextUtils.isEmpty(ed_cardnum.getText().toString().trim())) {
			share.edit()
					.putString("tempcardnumber",
							ed_cardnum.getText().toString().trim()).commit();
		}
		if (!TextUtils.isEmpty(ed_finaldate.getText().toString().trim())) {
			share.edit()
					.putString("tempcardendtime",
							ed_finaldate.getText().toString().trim()).commit();
		}
		if (!TextUtils.isEmpty(ed_card_adress.getText().toString().trim())) {
			share.edit()
					.putString("tempcardaddress",
							ed_card_adress.getText().toString().trim())
					.commit();
		}
		if (!TextUtils.isEmpty(ed_getnumber.getText().toString().trim())) {
			share.edit()
					.putString("tempverificationcode",
							ed_getnumber.getText().toString().trim()).commit();
		}
		// For each slot with no URL in memory, rebuilds it from the saved flag: the gallery path
		// for "localpicture", otherwise the camera file. With no saved flag the URL stays empty. A
		// URL already in memory, such as an online one from a finished upload, is kept.
		SharedPreferences tem = getSharedPreferences(TEMP_USERINFO,
				Context.MODE_PRIVATE);
		if (TextUtils.isEmpty(imgUrl)) {
			imageflag1 = tem.getString("imageflag1", imageflag1);
			if (!TextUtils.isEmpty(imageflag1)) {
				if (imageflag1.equals("localpicture")) {
					img_path1 = tem.getString("img_path1", img_path1);
					imgUrl = img_path1;
				} else {
					fileName = tem.getString("fileName", fileName);
					imgUrl = fileName;
				}
			}
		}
		if (TextUtils.isEmpty(imgUrl2)) {
			imageflag2 = tem.getString("imageflag2", imageflag2);
			if (!TextUtils.isEmpty(imageflag2)) {
				if (imageflag2.equals("localpicture")) {
					img_path2 = tem.getString("img_path2", img_path2);
					imgUrl2 = img_path2;
				} else {
					fileName13 = tem.getString("fileName13", fileName13);
					imgUrl2 = fileName13;
				}
			}
		}
		if (TextUtils.isEmpty(imgUrl3)) {
			imageflag3 = tem.getString("imageflag3", imageflag3);
			if (!TextUtils.isEmpty(imageflag3)) {
				if (imageflag3.equals("localpicture")) {
					img_path3 = tem.getString("img_path3", img_path3);
					imgUrl3 = img_path3;
				} else {
					fileName14 = tem.getString("fileName14", fileName14);
					imgUrl3 = fileName14;
				}
			}
		}
		if (TextUtils.isEmpty(imgUrl4)) {
			imageflag4 = tem.getString("imageflag4", imageflag4);
			if (!TextUtils.isEmpty(imageflag4)) {
				if (imageflag4.equals("localpicture")) {
					img_path4 = tem.getString("img_path4", img_path4);
					imgUrl4 = img_path4;
				} else {
					fileName15 = tem.getString("fileName15", fileName15);
					imgUrl4 = fileName15;
				}
			}
		}
		// Tags are written only when set, so a draft from an earlier visit keeps its tags when no
		// upload happened this time.
		if (!TextUtils.isEmpty(upimgTag1)) {
			share.edit().putString("upimgTag1", upimgTag1).commit();
		}
		if (!TextUtils.isEmpty(upimgTag2)) {
			share.edit().putString("upimgTag2", upimgTag2).commit();
		}
		if (!TextUtils.isEmpty(upimgTag3)) {
			share.edit().putString("upimgTag3", upimgTag3).commit();
		}
		if (!TextUtils.isEmpty(upimgTag4)) {
			share.edit().putString("upimgTag4", upimgTag4).commit();
		}
		// The tempimgurl keys are written on every call, so an empty imgUrl here clears the stored
		// value for that slot.
		share.edit().putString("tempimgurl1", imgUrl).commit();
		share.edit().putString("tempimgurl2", imgUrl2).commit();
		share.edit().putString("tempimgurl3", imgUrl3).commit();
		share.edit().putString("tempimgurl4", imgUrl4).commit();
	}

	/**
	 * Saves the draft before finishing, and hands R.id.ivr_item_title back to the caller as the
	 * result code.
	 */
	public void onBackPressed() {
		savedata();
		setResult(R.id.ivr_item_title);
		finish();
	}

	/**
	 * Redraws one slot from a saved URL. An empty URL leaves the slot untouched. Otherwise the
	 * preview is loaded and the tick or cross is chosen from the tag; any tag other than "true",
	 * including an empty one, shows "上传失败".
	 */
	public void resumeLocalInfo(String timgurl, ImageView but_imageview,
			String upimgTag, ImageView imag_state, Button button) {
		if (!(timgurl.equals(""))) {
			getCache(but_imageview, timgurl);
			if (upimgTag.equals("true")) {
				imag_state
						.setBackgroundResource(R.drawable.relreg_dui);
				imag_state.setVisibility(View.VISIBLE);
				button.setText("上传成功");
			} else {
				imag_state
						.setBackgroundResource(R.drawable.relreg_cuo);
				imag_state.setVisibility(View.VISIBLE);
				button.setText("上传失败");
			}
			final String url = timgurl;
			// Tapping the preview opens the viewer on the same saved URL.
			but_imageview.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setImageScorll(url);
				}
			});
		}

	}

	/**
	 * Accepts exactly 15 digits, exactly 18 digits, or 17 digits followed by a lowercase x.
	 * matches() tests the whole string, so seventeen 1s plus "X" fails while seventeen 1s plus "x"
	 * passes.
	 */
	public boolean personIdValidation(String text) {
		String id18WithX = "[0-9]{17}x";
		String id15 = "[0-9]{15}";
		String id18 = "[0-9]{18}";
		 return  text.matches(id18WithX) || text.matches(id15) || text.matches(id18);
	}

	/**
	 * Reloads userNo from the login preferences and resets both picker start dates to today each
	 * time the screen comes to the front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		SharedPreferences preferences = getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE);
		userNo = preferences.getString("UserNo", "");
		Log.i("hunter", userNo+"99999999999999");
		Calendar c = Calendar.getInstance();
		Calendar c1 = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		year1 = c1.get(Calendar.YEAR);
		month1 = c1.get(Calendar.MONTH);
		day1 = c1.get(Calendar.DAY_OF_MONTH);
		Time time = new Time();
		time.setToNow();
		int hour = time.hour; // 24小时制
		int min = time.minute;
		if ((18 == hour && 30 < min) || 18 < hour) {
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			c.setTime(date);
			c.add(Calendar.DATE, 1);
			c1.setTime(date);
			c1.add(Calendar.DATE, 1);
			sdf.format(c.getTime());
			sdf.format(c1.getTime());

		}

	}

	/**
	 * Id 0 returns the birthday picker. The activity keeps that dialog after its first creation,
	 * so later openings reuse it. Id 1 builds and shows the card list right here and returns null,
	 * so the list is rebuilt on every tap.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = new DatePickerDialog(this, onDateSetListener, year, month,
					day);
			break;
		case 1:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setSingleChoiceItems(R.array.realreg_card, 0,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ed_card.setText(getResources().getStringArray(
									R.array.realreg_card)[which]);
							// The code is the list position plus one: the first entry gives "1",
							// the third gives "3". This is the same code space the huifu case
							// reads back from cardtype.
							card_id = String.valueOf(which + 1);
							dialog.dismiss();
						}
					}).create().show();
			break;
		}
		return dialog;
	}

	/**
	 * DatePicker months start at 0, hence the +1. Only the day is zero-padded: year 2000,
	 * monthOfYear 0, day 5 gives "2000-1-05", and day 15 gives "2000-1-15".
	 */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int myear, int monthOfYear,
				int dayOfMonth) {
			if (10 > dayOfMonth) {
				ed_date.setText(myear + "-" + (monthOfYear + 1) + "-0"
						+ dayOfMonth);
			} else
				ed_date.setText(myear + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
		}
	};
	/**
	 * Same formatting as onDateSetListener, written to the card end-date field instead of the
	 * birthday field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int myear, int monthOfYear,
				int dayOfMonth) {
			if (10 > dayOfMonth) {
				ed_finaldate.setText(myear + "-" + (monthOfYear + 1) + "-0"
						+ dayOfMonth);
			} else
				ed_finaldate.setText(myear + "-" + (monthOfYear + 1) + "-"
						+ dayOfMonth);
		}
	};
	/**
	 * Uses the activity-managed dialog 0, so after the first opening the picker keeps its own last
	 * date.
	 */
	public class birthTime implements android.view.View.OnClickListener {
		public void onClick(View v) {
			showDialog(0);
		}
	}

	/**
	 * Builds a fresh picker on each tap, starting from year1/month1/day1 as set in onResume.
	 */
	public class finaltime implements android.view.View.OnClickListener {
		public void onClick(View v) {
			DatePickerDialog datepick = new DatePickerDialog(
					Realname_registration.this, mDateSetListener, year1, month1,
					day1);
			datepick.show();
		}
	}

	/**
	 * Requests an SMS verification code. On a failure it stores the text in errorString before
	 * posting FAILED.
	 */
	private class SMSCodeThread extends Thread {
		String userno = "";

		public SMSCodeThread(String no) {
			userno = no;
		}

		public void run() {
			Message msg = new Message();
			try {
				String userResult = getSMSCode(userno);
				Boolean status = JSON.parseObject(userResult).getBooleanValue(
						"success");
				if (status) {
						msg.what = smsSuccess;
						mhandler.sendMessage(msg);
				} else {
					msg.what = FAILED;
					errorString = JSON.parseObject(userResult).getString(
							"errorString");
					// Keeps the part after the first ";": "E1;message" becomes "message". A text
					// with no ";" throws here, and the catch then shows "请稍后再试".
					errorString = errorString.split(";")[1];
					mhandler.sendMessage(msg);
				}
			} catch (Exception e) {

				msg.what = FAILED;
				errorString ="请稍后再试";
				mhandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

	/**
	 * The number sent is userInfo's mobile number, or the field userNo when that is empty;
	 * getSingleInfo, getSendData and getCreditList pick it the same way.
	 */
	private String getSMSCode(String userno) throws MalformedURLException,
			IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "RealNameRegistration/randomCodeSms";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo());
		String rlt = null;
		rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null, false);

		return rlt;
	}

	/**
	 * Fetches the user's stored registration record for getSingleInfoThread.
	 */
	private String getSingleInfo(String userno) throws MalformedURLException,
			IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "RealNameRegistration/queryRealName";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo());
		String rlt = null;
		rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null, false);
		return rlt;
	}

	/**
	 * Builds the submit request from the current field values, card_id, the four imgUrl fields and
	 * deviceno. sendDataThread calls it after the click handler's checks pass.
	 */
	private String getSendData() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getSERVER() + "RealNameRegistration/businessHandle";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo());
		bundle.add("username", ed_username.getText().toString().trim());
		bundle.add("birthday", ed_date.getText().toString().trim());
		bundle.add("cardtype", card_id);
		bundle.add("cardnumber", ed_cardnum.getText().toString().trim());
		bundle.add("cardendtime", ed_finaldate.getText().toString()
				.trim());
		bundle.add("cardaddress", ed_card_adress.getText().toString()
				.trim());
		bundle.add("verificationcode", ed_getnumber.getText().toString()
				.trim());
		bundle.add("imgurl1", imgUrl);
		bundle.add("imgurl2", imgUrl2);
		bundle.add("imgurl3", imgUrl3);
		bundle.add("imgurl4", imgUrl4);
		bundle.add("systemtype", "android");
		bundle.add("deviceno", deviceno);
		String rlt = null;
		rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null, false);

		return rlt;
	}

	/**
	 * Uploads slot 1's picture. It hides the slot's status mark on the UI thread first. It stores
	 * the returned URL in imgUrl before posting, so lhandler reads the new value. An empty URL
	 * posts FALSE1, a non-empty one UPLOAD_OK, and an exception UPLOAD_ERROR; every result goes to
	 * lhandler.
	 */
	private class UploadImgThread extends Thread {
		private Handler handler;
		private String url = "";

		public UploadImgThread(Handler handler, String url) {
			this.handler = handler;
			this.url = url;
		}

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					imag_state1.setVisibility(View.INVISIBLE);
				}
			});
			Message msg = new Message();
			try {
				imgUrl = upload(Hollyphone.getInstance(), url);
				if (imgUrl.equals("")) {
					msg.what = FALSE1;
					lhandler.sendMessage(msg);
				} else {
					msg.what = UPLOAD_OK;
					lhandler.sendMessage(msg);
				}

			} catch (HollyphoneException e) {
				msg.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg);
			} catch (Exception e) {
				msg.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Same as UploadImgThread for slot 2, through upload2, imgUrl2, FALSE2 and UPLOAD_OK2.
	 */
	private class UploadImgThread2 extends Thread {
		private Handler handler;
		private String url2 = "";

		public UploadImgThread2(Handler handler, String url) {
			this.handler = handler;
			this.url2 = url;
		}

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					imag_state2.setVisibility(View.INVISIBLE);
				}
			});
			Message msg2 = new Message();
			try {
				imgUrl2 = upload2(Hollyphone.getInstance(), url2);
				if (imgUrl2.equals("")) {
					msg2.what = FALSE2;
					lhandler.sendMessage(msg2);
				} else {
					msg2.what = UPLOAD_OK2;
					lhandler.sendMessage(msg2);
				}
			} catch (HollyphoneException e) {
				msg2.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg2);
			} catch (Exception e) {
				msg2.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg2);
			}

		}
	}

	/**
	 * Same as UploadImgThread for slot 3, through upload3, imgUrl3, FALSE3 and UPLOAD_OK3.
	 */
	private class UploadImgThread3 extends Thread {
		private Handler handler;
		private String url3 = "";

		public UploadImgThread3(Handler handler, String url) {
			this.handler = handler;
			this.url3 = url;
		}

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					imag_state3.setVisibility(View.INVISIBLE);
				}
			});
			Message msg3 = new Message();
			try {
				imgUrl3 = upload3(Hollyphone.getInstance(), url3);
				if (imgUrl3.equals("")) {
					msg3.what = FALSE3;
					lhandler.sendMessage(msg3);
				} else {
					msg3.what = UPLOAD_OK3;
					lhandler.sendMessage(msg3);
				}
			} catch (HollyphoneException e) {
				msg3.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg3);
			} catch (Exception e) {
				msg3.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg3);
			}

		}
	}

	/**
	 * Same as UploadImgThread for slot 4, through upload4, imgUrl4, FALSE4 and UPLOAD_OK4, and it
	 * also prints the stack trace.
	 */
	private class UploadImgThread4 extends Thread {
		private Handler handler;
		private String url4 = "";

		public UploadImgThread4(Handler handler, String url) {
			this.handler = handler;
			this.url4 = url;
		}

		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					imag_state4.setVisibility(View.INVISIBLE);
				}
			});
			Message msg4 = new Message();
			try {
				imgUrl4 = upload4(Hollyphone.getInstance(), url4);
				if (imgUrl4.equals("")) {
					msg4.what = FALSE4;
					lhandler.sendMessage(msg4);
				} else {
					msg4.what = UPLOAD_OK4;
					lhandler.sendMessage(msg4);
				}
			} catch (HollyphoneException e) {
				e.printStackTrace();
				msg4.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg4);
			} catch (Exception e) {
				e.printStackTrace();
				msg4.what = UPLOAD_ERROR;
				lhandler.sendMessage(msg4);
			}
		}
	}

	/**
	 * Item ids encode the slot: for slot n (1 to 4), id 2(n-1) is the camera and 2(n-1)+1 the
	 * gallery. For example, slot 3 gets 4 and 5. onContextItemSelected decodes these ids.
	 */
	public class myOnCreateContextMenuListener implements
			OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenuInfo menuInfo) {
			switch (v.getId()) {
			case R.id.but_zhenmian_shangchuan:
				menu.setHeaderTitle("上传相片");
				menu.add(0, 0, 0, "相机拍摄");
				menu.add(0, 1, 0, "手机相册");
				break;
			case R.id.but_fanmian_shangchuan:
				menu.setHeaderTitle("上传相片");
				menu.add(0, 2, 0, "相机拍摄");
				menu.add(0, 3, 0, "手机相册");
				break;
			case R.id.but_chizhengzhao_shangchuan:
				menu.setHeaderTitle("上传相片");
				menu.add(0, 4, 0, "相机拍摄");
				menu.add(0, 5, 0, "手机相册");
				break;
			case R.id.but_banshenzhao_shangchuan:
				menu.setHeaderTitle("上传相片");
				menu.add(0, 6, 0, "相机拍摄");
				menu.add(0, 7, 0, "手机相册");
				break;
			}
		}

	}

	/**
	 * Handles the dialog shown after a successful submit. Only the "确定" button, set as the
	 * negative one, starts loading the prize list under a progress dialog; "取消" just closes.
	 */
	class mydialog implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				// ===抽奖=====
                prizeProgressDialog = ProgressDialog.show(Realname_registration.this, "抽奖数据准备中", "请稍候");
                prizeProgressDialog.show();
                GetPrizeListThread thread = new GetPrizeListThread();
                thread.start();			
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Opens the context menu that myOnCreateContextMenuListener built for the tapped button.
	 */
	class myOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			v.showContextMenu();
		}
	}

	/**
	 * Turns a menu id into a request: even ids start the camera with REQUEST_CODE_TAKE_PICTUREn,
	 * odd ids start the image picker with localImagen. For example, id 5 becomes localImage3.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE1);
			break;
		case 1:
			Intent intent2 = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent2.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent2.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent2, localImage1);
			break;
		case 2:
			Intent intent3 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent3, REQUEST_CODE_TAKE_PICTURE2);
			break;
		case 3:
			Intent intent4 = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent4.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent4.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent4, localImage2);
			break;
		case 4:
			Intent intent5 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent5, REQUEST_CODE_TAKE_PICTURE3);
			break;
		case 5:
			Intent intent6 = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent6.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent6.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent6, localImage3);
			break;
		case 6:
			Intent intent7 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent7, REQUEST_CODE_TAKE_PICTURE4);
			break;
		case 7:
			Intent intent8 = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent8.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent8.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent8, localImage4);
			break;
		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Saves the camera result as a JPEG under /sdcard/myImage/, shows it in imageview with the
	 * given progress view visible, and returns the file path for upload.
	 */
	public String getCreame(Intent data, View img_process,
			ImageView imageview) {

		// The mount check only logs; the write below is attempted either way.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
		} else {
			Log.v("TestFile",
					"SD card is not avaiable/writeable right now.");
		}
		// The camera result must carry its "data" extra as a Bitmap; this is the small image that
		// ACTION_IMAGE_CAPTURE returns when no output file is given.
		Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 从Intent中获取图片

		FileOutputStream b = null;
		File file = new File("/sdcard/myImage/"); // 定义文件名
		file.mkdirs(); // 创建文件夹
		// 生成图片名
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		String str = sdf.format(date);
		// This local fileName hides the static field of the same name; the caller stores the
		// returned path into the right field.
		final String fileName = "/sdcard/myImage/" + str + ".jpg";
		try {
			b = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b); // 把数据写入文件100表示没有压缩
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (b != null) {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The preview is decoded back from the saved file, so it shows what will be uploaded.
		Bitmap bm = BitmapFactory.decodeFile(fileName);
		img_process.setVisibility(View.VISIBLE);
		imageview.setImageBitmap(bm);

		imageview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setImageScorll(fileName);
			}
		});

		return fileName;
	}

	/**
	 * Looks up the file path of a picked image through the MediaStore DATA column and shows the
	 * picture from its content stream. Returns the path, which the caller uploads and saves.
	 */
	public String getLocal(Intent data, ImageView imageView, View img_process) {
		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(uri, proj, null, null, null);
		// A picture that is no file on the phone has no path; its upload then fails and says so.
		String path = null;
		if (cursor != null) {
			int actual_image_column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (actual_image_column_index != -1 && cursor.moveToFirst()) {
				path = cursor.getString(actual_image_column_index);
			}
			while (cursor.moveToNext()) {

			}
		}
		final String imagePath = path;
		try {
			InputStream in = cr.openInputStream(uri);
			// The preview is decoded from the content stream, so it appears even when no file path
			// was found.
			Bitmap localbitmap = BitmapFactory.decodeStream(in);
			img_process.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(localbitmap);
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					setImageScorll(imagePath);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return imagePath;
	}

	/**
	 * Results that are not RESULT_OK are ignored. Otherwise, for the slot and source given by the
	 * code, it saves the source flag and the path to preferences before the upload starts, so
	 * savedata() can rebuild the slot later.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PICTURE1:
			imageflag1 = "creame";
			share.edit().putString("imageflag1", imageflag1).commit();
			fileName = getCreame(data, img_process2, imag_zhenmian);
			share.edit().putString("fileName", fileName).commit();
			new UploadImgThread(lhandler, fileName).start();
			break;
		case localImage1:
			imageflag1 = "localpicture";
			share.edit().putString("imageflag1", imageflag1).commit();
			img_path1 = getLocal(data, imag_zhenmian, img_process2);
			share.edit().putString("img_path1", img_path1).commit();
			Log.i("chat", img_path1
					+ "case 1:==-=-=-=-======================");
			new UploadImgThread(lhandler, img_path1).start();
			break;
		case REQUEST_CODE_TAKE_PICTURE2:
			imageflag2 = "creame";
			share.edit().putString("imageflag2", imageflag2).commit();
			fileName13 = getCreame(data, img_process1, imag_fanmian);
			share.edit().putString("fileName13", fileName13).commit();
			new UploadImgThread2(lhandler, fileName13).start();
			break;
		case localImage2:
			imageflag2 = "localpicture";
			share.edit().putString("imageflag2", imageflag2).commit();
			img_path2 = getLocal(data, imag_fanmian, img_process1);
			share.edit().putString("img_path2", img_path2).commit();
			new UploadImgThread2(lhandler, img_path2).start();
			break;
		case REQUEST_CODE_TAKE_PICTURE3:
			imageflag3 = "creame";
			share.edit().putString("imageflag3", imageflag3).commit();
			fileName14 = getCreame(data, img_process4, imag_chizhengzhenmian);
			share.edit().putString("fileName14", fileName14).commit();
			new UploadImgThread3(lhandler, fileName14).start();
			break;
		case localImage3:
			imageflag3 = "localpicture";
			share.edit().putString("imageflag3", imageflag3).commit();
			img_path3 = getLocal(data, imag_chizhengzhenmian, img_process4);
			share.edit().putString("img_path3", img_path3).commit();
			new UploadImgThread3(lhandler, img_path3).start();
			break;
		case REQUEST_CODE_TAKE_PICTURE4:
			imageflag4 = "creame";
			share.edit().putString("imageflag4", imageflag4).commit();
			fileName15 = getCreame(data, img_process3, imag_banshenzhao);
			share.edit().putString("fileName15", fileName15).commit();
			new UploadImgThread4(lhandler, fileName15).start();
			break;
		case localImage4:
			imageflag4 = "localpicture";
			share.edit().putString("imageflag4", imageflag4).commit();
			img_path4 = getLocal(data, imag_banshenzhao, img_process3);
			share.edit().putString("img_path4", img_path4).commit();
			new UploadImgThread4(lhandler, img_path4).start();
			break;
		}

	}

	// upload file to server
	private String upload(Hollyphone hollyphone, String file)
			throws HollyphoneException {

		String url = Hollyphone.getImageSERVER() + "FileUploadServlet1";
		return uploadImage(url, hollyphone, file);
	}

	private String upload2(Hollyphone hollyphone, String file)
			throws HollyphoneException {
		String url = Hollyphone.getImageSERVER() + "FileUploadServlet2";
		return uploadImage(url, hollyphone, file);
	}

	private String upload3(Hollyphone hollyphone, String file)
			throws HollyphoneException {
		String url = Hollyphone.getImageSERVER() + "FileUploadServlet3";
		return uploadImage(url, hollyphone, file);
	}

	private String upload4(Hollyphone hollyphone, String file)
			throws HollyphoneException {
		String url = Hollyphone.getImageSERVER() + "FileUploadServlet4";
		return uploadImage(url, hollyphone, file);
	}

	/**
	 * Posts the file path as "pic" and returns the response's onlineImgUrl. A HollyphoneException
	 * is swallowed, so the result is "" and the calling thread reports FALSEn. Other exceptions
	 * reach the thread's catch and become UPLOAD_ERROR.
	 */
	private String uploadImage(String url, Hollyphone hollyphone, String file)
			throws HollyphoneException {
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("pic", file);
		String s = "";
		try {
			String rlt = hollyphone.request(this, url, bundle, "POST", null,
					false);
			s = JSONObject.parseObject(rlt).getString("onlineImgUrl");
		} catch (HollyphoneException e) {
		}

		return s;
	}

	/**
	 * Runs upload results on the UI thread. It sets each slot's tag, hides its progress view
	 * through the crossed pairing noted at img_process1, and updates the mark and button text.
	 */
	Handler lhandler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			// 根据收到的消息号进行不同的UI设置
			switch (m.what) {
			case UPLOAD_OK:
				upimgTag1 = "true";
				img_process2.setVisibility(View.INVISIBLE);
				uploadSuccess(imag_zhenmian, imgUrl, imag_state1,
						but_zhenmian_shangchuan);
				break;
			case FALSE1:
				upimgTag1 = "false";
				img_process2.setVisibility(View.INVISIBLE);
				Toast.makeText(Realname_registration.this,
						R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
				imag_state1
						.setBackgroundResource(R.drawable.relreg_cuo);
				imag_state1.setVisibility(View.VISIBLE);
				but_zhenmian_shangchuan.setText("重新上传");
				// Replaces the button's click listener, so from now on a tap retries the upload of
				// the same source directly instead of opening the context menu. The choice between
				// img_path1 and fileName follows imageflag1.
				but_zhenmian_shangchuan.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						imag_state1.setVisibility(View.INVISIBLE);
						img_process2.setVisibility(View.VISIBLE);
						if (imageflag1.equals("localpicture")) {
							new UploadImgThread(lhandler, img_path1).start();
						} else {
							new UploadImgThread(lhandler, fileName).start();
						}
					}
				});

				break;
			case UPLOAD_OK2:
				upimgTag2 = "true";
				img_process1.setVisibility(View.INVISIBLE);
				uploadSuccess(imag_fanmian, imgUrl2, imag_state2,
						but_fanmian_shangchuan);
				break;
			case FALSE2:
				upimgTag2 = "false"; 
				img_process1.setVisibility(View.INVISIBLE);
				Toast.makeText(Realname_registration.this,
						R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
				imag_state2
						.setBackgroundResource(R.drawable.relreg_cuo);
				imag_state2.setVisibility(View.VISIBLE);
				but_fanmian_shangchuan.setText("重新上传");
				but_fanmian_shangchuan
						.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								imag_state2.setVisibility(View.INVISIBLE);
								img_process1.setVisibility(View.VISIBLE);
								if (imageflag2.equals("localpicture")) {
									new UploadImgThread2(lhandler,
											img_path2).start();
								} else {
									new UploadImgThread2(lhandler,
											fileName13).start();
								}
							}
						});
				break;
			case UPLOAD_OK3:
				upimgTag3 = "true";
				img_process4.setVisibility(View.INVISIBLE);
				uploadSuccess(imag_chizhengzhenmian, imgUrl3, imag_state3,
						but_chizhengzhao_shangchuan);
				break;
			case FALSE3:
				upimgTag3 = "false";
				img_process4.setVisibility(View.INVISIBLE);
				Toast.makeText(Realname_registration.this,
						R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
				imag_state3
						.setBackgroundResource(R.drawable.relreg_cuo);
				imag_state3.setVisibility(View.VISIBLE);
				but_chizhengzhao_shangchuan.setText("重新上传");
				but_chizhengzhao_shangchuan
						.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								imag_state3.setVisibility(View.INVISIBLE);
								img_process4.setVisibility(View.VISIBLE);
								if (imageflag3.equals("localpicture")) {
									new UploadImgThread3(lhandler,
											img_path3).start();
								} else {
									new UploadImgThread3(lhandler,
											fileName14).start();
								}
							}
						});
				break;
			case UPLOAD_OK4:
				upimgTag4 = "true";
				img_process3.setVisibility(View.INVISIBLE);
				uploadSuccess(imag_banshenzhao, imgUrl4, imag_state4,
						but_banshenzhao_shangchuan);
				break;
			case FALSE4:
				upimgTag4 = "false";
				img_process3.setVisibility(View.INVISIBLE);
				Toast.makeText(Realname_registration.this,
						R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
				imag_state4
						.setBackgroundResource(R.drawable.relreg_cuo);
				imag_state4.setVisibility(View.VISIBLE);
				but_banshenzhao_shangchuan.setText("重新上传");
				but_banshenzhao_shangchuan
						.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								imag_state4.setVisibility(View.INVISIBLE);
								img_process3.setVisibility(View.VISIBLE);
								if (imageflag4.equals("localpicture")) {
									new UploadImgThread4(lhandler,
											img_path4).start();
								} else {
									new UploadImgThread4(lhandler,
											fileName15).start();
								}
							}
						});
				break;

			// The message carries no slot, so all four progress views are hidden. Tags and button
			// texts keep their previous values.
			case UPLOAD_ERROR:
				img_process1.setVisibility(View.INVISIBLE);
				img_process2.setVisibility(View.INVISIBLE);
				img_process3.setVisibility(View.INVISIBLE);
				img_process4.setVisibility(View.INVISIBLE);
				uploading = false;
				Toast.makeText(Realname_registration.this,
						R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_FALSE:
				uploading = false;
				Toast.makeText(Realname_registration.this,
						R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the uploaded picture from its online URL, sets the tick and "上传成功", and makes the
	 * button unclickable so that slot cannot be replaced any more.
	 */
	public void uploadSuccess(ImageView imag, String imgUrl,
			ImageView image_state, Button button) {
		getCache(imag, imgUrl);
		try {
			image_state.setBackgroundResource(R.drawable.relreg_dui);
			image_state.setVisibility(View.VISIBLE);
			button.setText("上传成功");
			button.setClickable(false);
			Toast.makeText(Realname_registration.this, "上传图片成功",
					Toast.LENGTH_SHORT).show();
			uploading = false;
		} catch (Exception e) {
			uploading = false;
			Toast.makeText(Realname_registration.this,
					R.string.chat_uploadfalse, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Locks the text fields, the SMS link, both date icons and the card picker. Upload and submit
	 * buttons are left alone; callers disable them as needed.
	 */
	public void unenable() {
		ed_username.setEnabled(false);
		ed_date.setEnabled(false);
		ed_cardnum.setEnabled(false);
		ed_finaldate.setEnabled(false);
		ed_card.setEnabled(false);
		ed_card_adress.setEnabled(false);
		ed_getnumber.setEnabled(false);
		tv_getmsmnum.setEnabled(false);
		imag_date.setEnabled(false);
		imag_finaldate.setEnabled(false);
		real_spinner.setEnabled(false);
		
		
	}

	/**
	 * Text starting with "http" is fetched through the async loader, and anything else is read as
	 * a local thumbnail. A missing local image shows the placeholder and stops the view taking
	 * focus.
	 */
	public void getCache(final ImageView imag, String imgUrl) {
		if (imgUrl.startsWith("http")) {
			Bitmap cachedImage = asyncImageLoader
					.loadBitmap(imgUrl, new AsyncImageDownload.ImageCallback() {
						public void imageLoaded(Bitmap imageDrawable,
								String imageUrl) {
							if (null != imag) {
								if (null != imageDrawable) {
									imag.setImageBitmap(imageDrawable);
								} else {
									imag.setImageResource(R.drawable.ic_gallery_empty);
								}
							}
						}
					});
			// The loader's return value is a bitmap it already holds. With none, the placeholder
			// stays until imageLoaded swaps in the picture, or keeps the placeholder on a null
			// bitmap.
			if (null == cachedImage) {
				imag.setImageResource(R.drawable.ic_gallery_empty);
			} else {
				imag.setImageBitmap(cachedImage);
			}
		} else {
			Bitmap cachedImage = Util.loadThumbnail(imgUrl, 1);
			if (null == cachedImage) {
				imag.setImageResource(R.drawable.ic_gallery_empty);
				imag.setFocusable(false);
			} else {
				imag.setImageBitmap(cachedImage);
			}
		}
	}
	/**
	 * Applies one slot's review result. "不通过" shows the problem mark and "重新上传" and leaves the
	 * button enabled. "通过" shows the tick and disables the button. Any other status shows "审核中"
	 * and disables it. The preview then opens the server URL.
	 */
	public void judegState(String status,Button button,ImageView image_state,final String url,ImageView imageView){
		if (status.equals("不通过")) {

			button.setText("重新上传");
			image_state.setBackgroundResource(R.drawable.relreg_wenti);
			image_state.setVisibility(View.VISIBLE);

		} else {
			if (status.equals("通过")) {
				image_state
						.setBackgroundResource(R.drawable.relreg_dui);
				image_state.setVisibility(View.VISIBLE);
				button.setText("审核通过");
				button.setEnabled(false);
				button.setTextColor(0xff999999);
				
			} else {
				button.setText("审核中");
				button.setEnabled(false);
				button.setTextColor(0xff999999);
			}

		}
		imageView.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				setImageScorll(url);
			}
		});
	}
	/**
	 * Opens ImageActivity with the picture's path or URL in the "url" extra.
	 */
	public void setImageScorll(String imagepath) {
		Intent intent = new Intent(this, ImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("url", imagepath);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	/**
	 * On success it stores returnDTO.rnr in list and then posts huifu. When success is false
	 * nothing is posted, so the form stays empty with no message. Exceptions post FAILED with
	 * "请稍后再试".
	 */
	private class getSingleInfoThread extends Thread {
		String userno = "";

		public getSingleInfoThread(String no) {
			userno = no;
		}

		public void run() {
			Message msg = new Message();
			try {
				String result = getSingleInfo(userNo);
				Boolean switchtocheck = JSON.parseObject(result)
						.getBooleanValue("success");

				if (switchtocheck) {
					list = (JSON.parseObject(result)
							.getJSONObject("returnDTO").getJSONObject("rnr"));
					msg.what = huifu;
					mhandler.sendMessage(msg);

				}
			} catch (Exception e) {

				msg.what = FAILED;
				errorString = "请稍后再试";
				mhandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the form. Success sets flag and posts shenheSu, which opens the follow-up dialog. A
	 * server refusal posts FAILED with the text after the first ";" of errorString.
	 */
	private class sendDataThread extends Thread {
		String userno = "";

		public sendDataThread(String no) {
			userno = no;
		}

		public void run() {
			Message msg = new Message();
			try {
				String userResult = getSendData();
				Boolean status = JSON.parseObject(userResult)
						.getBooleanValue("success");
                Log.i("chat", status+"sendDataThread % status------------------");
				if (status) {
					flag = true;
					msg.what = shenheSu;
					mhandler.sendMessage(msg);

				} else {
					msg.what = FAILED;
					errorString = JSON.parseObject(userResult).getString(
							"errorString");
					errorString = errorString.split(";")[1];
					// The text travels in obj as well, so mhandler shows this exact message even
					// if another thread rewrites errorString first.
					msg.obj=errorString;
                    Log.i("chat", errorString+"sendDataThread % errorString------------------");
					mhandler.sendMessage(msg);
				}
			} catch (Exception e) {

				msg.what = FAILED;
                Log.i("chat", e+"sendDataThread % run------------------");
				errorString = "请稍后再试";
				mhandler.sendMessage(msg);
				e.printStackTrace();
			}

		}
	}

   

    /**
     * Loads the draw activities for the prize flow. Each activity is turned into an EventItem
     * whose buttons, modes and prizes are sorted by their order fields. GETLISTDONE follows only
     * when at least one activity came back, and every failure posts 9000 to myHandler.
     */
    private class GetPrizeListThread extends Thread {

        public GetPrizeListThread() {
        }

        public void run() {
            JSONObject userJson;
            Message msg = new Message();
            String result;
            Vector<EventItem> listCache;
            try {
                result = getCreditList();
                userJson = JSON.parseObject(result);
                Log.i("hunter", result);
                boolean status = userJson.getBooleanValue("success");
                if (status) {
                    JSONArray mJsonArray = new JSONArray();
                    // "buttons", "modes" and "prizes" below must exist on every activity, since
                    // each array is read without a check.
                    mJsonArray = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray("activityList");
                    listCache = new Vector<EventItem>();
                    for (int i = 0; i < mJsonArray.size(); i++) {
                        JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                        EventItem info11 = JSON.toJavaObject(mJsonObject, EventItem.class);

                        // 活动按钮
                        JSONArray mButJsonArray = mJsonArray
                                .getJSONObject(i).getJSONArray("buttons");
                        Vector<EventButton> listButtons = new Vector<EventButton>();
                        for (int j = 0; j < mButJsonArray.size(); j++) {
                            EventButton info12 = JSON.toJavaObject(
                                    mButJsonArray.getJSONObject(j),
                                    EventButton.class);
                            listButtons.add(info12);
                        }
                        // 按序号插入排序
                        int ii, j;
                        for (ii = 1; ii < listButtons.size(); ii++) {
                            EventButton c = listButtons.get(ii);
                            for (j = ii; j > 0
                                    && (c
                                            .getButorder()
                                            .compareToIgnoreCase(
                                                    listButtons.get(j - 1)
                                                            .getButorder()) < 0); j--) {
                                listButtons.set(j, listButtons.get(j - 1));
                            }
                            listButtons.set(j, c);
                        }

                        info11.setItembuttons(listButtons);

                        // 玩法
                        JSONArray mModeJsonArray = mJsonArray
                                .getJSONObject(i).getJSONArray("modes");
                        Vector<EventMode> listModes = new Vector<EventMode>();
                        for (int k = 0; k < mModeJsonArray.size(); k++) {
                            EventMode info13 = JSON.toJavaObject(
                                    mModeJsonArray.getJSONObject(k),
                                    EventMode.class);
                            listModes.add(info13);
                        }
                        // 按序号插入排序
                        int ii2, j2;
                        // Same insertion sort as for buttons, by modeorder.
                        for (ii2 = 1; ii2 < listModes.size(); ii2++) {
                            EventMode c = listModes.get(ii2);
                            for (j2 = ii2; j2 > 0
                                    && (c
                                            .getModeorder()
                                            .compareToIgnoreCase(
                                                    listModes.get(j2 - 1)
                                                            .getModeorder()) < 0); j2--) {
                                listModes.set(j2, listModes.get(j2 - 1));
                            }
                            listModes.set(j2, c);
                        }

                        info11.setItemmodes(listModes);

                        // 奖项
                        JSONArray mPrizeJsonArray = mJsonArray
                                .getJSONObject(i).getJSONArray("prizes");
                        Vector<EventPrize> listPrizes = new Vector<EventPrize>();
                        for (int k = 0; k < mPrizeJsonArray.size(); k++) {
                            EventPrize info14 = JSON.toJavaObject(
                                    mPrizeJsonArray.getJSONObject(k),
                                    EventPrize.class);
                            listPrizes.add(info14);
                        }
                        // 按序号插入排序
                        int ii3, j3;
                        // Same insertion sort again, by porder.
                        for (ii3 = 1; ii3 < listPrizes.size(); ii3++) {
                            EventPrize c = listPrizes.get(ii3);
                            for (j3 = ii3; j3 > 0
                                    && (c.getPorder()
                                            .compareToIgnoreCase(listPrizes
                                                    .get(j3 - 1).getPorder()) < 0); j3--) {
                                listPrizes.set(j3, listPrizes.get(j3 - 1));
                            }
                            listPrizes.set(j3, c);
                        }

                        info11.setItemprizes(listPrizes);

                        listCache.add(info11);
                    }
                    // mList is replaced only when the new list has entries, so an empty reply
                    // keeps any earlier list.
                    if (!listCache.isEmpty()) {
                        mList.clear();
                        mList.addAll(listCache);
                        msg.what = GETLISTDONE;
                    } else {
                        msg.what = 9000;
                    }
                    myHandler.sendMessage(msg);
                } else {
                    msg.what = 9000;
                    myHandler.sendMessage(msg);
                }

            } catch (Exception e) {
                msg.what = 9000;
                myHandler.sendMessage(msg);
                e.printStackTrace();
            }

        }
    }

    /**
     * Closes the progress dialog shown by mydialog before acting on the result, so every message
     * it handles needs prizeProgressDialog to have been created.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case GETLISTDONE:
            	prizeProgressDialog.dismiss();
            	// Opens the draw for the first activity and its first mode. That activity must
            	// have at least one mode.
            	EventItem item=mList.get(0);
                Intent intent1 = new Intent();
                intent1.putExtra("item", item);
                intent1.putExtra("mode", (Parcelable) item.getItemmodes().get(0));
                intent1.setClass(Realname_registration.this, LuckyDrawActivity.class);
                startActivity(intent1);
                break;
            case 6001:
            	prizeProgressDialog.dismiss();
                Toast.makeText(Realname_registration.this, msg.obj.toString(), Toast.LENGTH_LONG)
                        .show();
                break;
            // The prize thread's failures arrive here, so they show "请稍后再试!" rather than
            // mhandler's 9000 text.
            case 9000:
            	prizeProgressDialog.dismiss();
                Toast.makeText(Realname_registration.this, "请稍后再试!", Toast.LENGTH_SHORT)
                        .show();
                break;

            }
        }
    };

   

    /**
     * Queries activities of type "1" with an empty user level, for the number chosen as in
     * getSMSCode.
     */
    private String getCreditList() throws MalformedURLException, IOException,
            HollyphoneException {

        String url = Hollyphone.getSERVER()
                + "CreditActivity/queryActivity";

        HollyphoneParameters bundle = new HollyphoneParameters();
        bundle.add("mobileTeleNo", userInfo.getMobileTeleNo().equals("")?userNo:userInfo.getMobileTeleNo());
        bundle.add("userlevel", "");
        bundle.add("systemType", "Android");
        bundle.add("acttype", "1");
        String rlt = null;
        rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);
        return rlt;

    }
}
