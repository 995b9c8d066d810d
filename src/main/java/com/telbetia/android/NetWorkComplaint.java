/*
 * Collects a broadband fault report from a form and submits it to the server. onCreate wires the
 * fields, prefills the contact number from the login preferences and fills two linked spinners:
 * the issue type chooses the option list for the issue detail, and together they set
 * problemTypeId. The address is picked in CityActivity and returned through onActivityResult.
 * Submit checks that every field is filled and the phone number is valid, then runs sendWork on a
 * background thread. sendWork calls sendData and posts a result code to mHandler, which closes the
 * progress dialog on the UI thread, shows the outcome and finishes the activity on success.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetWorkComplaint extends Activity {
	Hollyphone mhollyphone = Hollyphone.getInstance();
	private ProgressDialog proDialog = null;
	private EditText userName = null;// 用户名
	private EditText netNum = null;// 宽带号
	private LinearLayout addressLinear = null;
	private EditText contactNum = null;
	private EditText errorCode = null;
	private TextView address = null;
	/**
	 * Message codes that sendWork posts to mHandler, next to the literal codes 6001 and 9000.
	 */
	private final int SUCCESS = 11;
	private final int FAILED = 22;
	/**
	 * Stays empty until a detail option is picked; an empty value blocks submission.
	 */
	private String problemTypeId = "";// 故障类型
	/**
	 * Holds 0 for no choice, or 1 or 2 for the matching position of the first spinner. The second
	 * spinner's listener reads it to choose which code set applies.
	 */
	private int isssuesTypeId = 0;
	private String userNameString = "";
	private String netNumString = "";
	private String contactNumString = "";
	private String addressInfoString = "";
	private String errorCodeString = "";
	private String userNo = "";

	private SharedPreferences share;

	private Spinner issueType;
	private Spinner issueInfo;
	private Button submit;
	private Button reset;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.network_complaints);
		// The preferences are the ones named by Login.LOGIN_INFO. "UserNo" defaults to "", so the
		// contact field starts empty when nothing is stored.
		share = this.getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE);
		userName = (EditText) findViewById(R.id.user_name);
		netNum = (EditText) findViewById(R.id.net_num);
		addressLinear = (LinearLayout) findViewById(R.id.user_address);
		address = (TextView) findViewById(R.id.address);
		contactNum = (EditText) findViewById(R.id.contact_num);
		errorCode = (EditText) findViewById(R.id.error_code);
		addressLinear.setOnClickListener(new setAddress());
		userNo = share.getString("UserNo", "");
		contactNum.setText(userNo);

		submit = (Button) this.findViewById(R.id.network_complaint_btn_submit);
		reset = (Button) this.findViewById(R.id.network_complaint_reset);
		submit.setOnClickListener(new Submit());
		reset.setOnClickListener(new ResetOnclick());
		issueType = (Spinner) this.findViewById(R.id.spinner_issue_type);
		issueInfo = (Spinner) this.findViewById(R.id.spinner_issue_info);
		// Must run after issueType and issueInfo are looked up, because its listener touches both
		// spinners.
		setSpinner();
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/*
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();

	}

	public void onBackPressed() {
		// Leaving by back reports the same result code as a successful submit in mHandler.
		setResult(R.id.ivr_item_title);
		finish();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code must match the one setAddress passes to startActivityForResult. Only a
		// RESULT_OK reply with data updates the address, so a cancelled pick keeps the earlier
		// one.
		if (data != null & resultCode == RESULT_OK
				& requestCode == R.layout.network_complaints) {
			addressInfoString = data.getStringExtra("address");
			address.setText(addressInfoString);
		}
	}

	private boolean checkPhoneNum(String num) {
		boolean result = true;
		// This needs exactly 11 digits with a 13x, 14x, 15x (but not 154), 17x, 18x or 19x prefix.
		// For example, 13812345678 passes, while 15412345678 fails.
		Pattern p = Pattern.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
		Matcher m = p.matcher(num);
		if (!m.find()) {
			Toast toast = Toast.makeText(NetWorkComplaint.this,
					R.string.loginPrompt6, Toast.LENGTH_LONG);
			toast.show();
			result = false;
		}
		return result;
	}

	private void setSpinner() {
		CharSequence[] seq = new CharSequence[] { "--请选择--", "无法连接上网",
				"连接成功后应用受影响" };
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				NetWorkComplaint.this, android.R.layout.simple_spinner_item,
				seq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		issueType.setAdapter(adapter);
		issueType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					isssuesTypeId = 0;
					issueInfo.setEnabled(false);
					// With no type chosen, the detail spinner gets one blank entry and is
					// disabled. isssuesTypeId 0 then blocks Submit on its own.
					CharSequence[] no = new CharSequence[] { "" };
					setSecSpinner(no);
					break;
				case 1:// 无法连接上网
					issueInfo.setEnabled(true);
					isssuesTypeId = 1;
					CharSequence[] firstSeq = new CharSequence[] { "--请选择--",
							"拨号连接超时", "端口关闭或线路忙", "Modem灯不亮，无法同步", "Modem灯不断闪烁，无法同步",
							"拨号软件丢失", "用户名密码错", "其他" };
					setSecSpinner(firstSeq);
					break;
				case 2:// 连接成功后应用受影响
					issueInfo.setEnabled(true);
					isssuesTypeId = 2;
					CharSequence[] secSeq = new CharSequence[] { "--请选择--",
							"连接成功，所有网页打不开", "部分网站无法浏览或网页打不开", "网络拨号连接异常中断",
							"网络拨号连接正常，某些应用异常中断", "网速慢", "部分业务不能使用", "其他" };
					setSecSpinner(secSeq);
					break;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Each call replaces both the adapter and the listener, so the detail list always matches the
	 * current issue type.
	 */
	private void setSecSpinner(CharSequence[] seq) {
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				NetWorkComplaint.this, android.R.layout.simple_spinner_item,
				seq);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		issueInfo.setAdapter(adapter);
		issueInfo.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Detail position p from 1 to 7 maps to broadBand0(27+p) for type 1 and
				// broadBand0(34+p) for type 2. For example, position 3 under type 1 gives
				// broadBand030, and under type 2 gives broadBand037.
				switch (position) {
				case 0:
					// The "--请选择--" placeholder clears the code, so Submit refuses the form.
					problemTypeId = "";
					break;
				case 1:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand028";
						break;
					case 2:
						problemTypeId = "broadBand035";
						break;
					}
					break;
				case 2:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand029";
						break;
					case 2:
						problemTypeId = "broadBand036";
						break;
					}
					break;
				case 3:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand030";
						break;
					case 2:
						problemTypeId = "broadBand037";
						break;
					}
					break;
				case 4:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand031";
						break;
					case 2:
						problemTypeId = "broadBand038";
						break;
					}
					break;
				case 5:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand032";
						break;
					case 2:
						problemTypeId = "broadBand039";
						break;
					}
					break;
				case 6:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand033";
						break;
					case 2:
						problemTypeId = "broadBand040";
						break;
					}
					break;
				case 7:
					switch (isssuesTypeId) {
					case 1:
						problemTypeId = "broadBand034";
						break;
					case 2:
						problemTypeId = "broadBand041";
						break;
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private class ResetOnclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the text fields and the stored address are cleared. The spinners keep their
			// selection, and the contact number is not refilled from preferences.
			userName.setText("");
			netNum.setText("");
			address.setText("");
			addressInfoString = "";
			contactNum.setText("");
			errorCode.setText("");
		}
	}

	private class Submit implements OnClickListener {

		@Override
		public void onClick(View v) {
			userNameString = userName.getText().toString();
			netNumString = netNum.getText().toString();
			contactNumString = contactNum.getText().toString();
			errorCodeString = errorCode.getText().toString();
			// addressInfoString is set only by the CityActivity result. Reset clears both the address
			// label and this field.
			if (userNameString.equals("") | netNumString.equals("")
					| isssuesTypeId == 0 | contactNumString.equals("")
					| problemTypeId.equals("") | addressInfoString.equals("")
					| errorCodeString.equals("")) {
				Toast toast = Toast.makeText(NetWorkComplaint.this,
						"请填写完整报修信息！", Toast.LENGTH_LONG);
				toast.show();
			} else {
				// checkPhoneNum shows its own toast on failure, so an invalid number sends nothing
				// and gives no further message.
				if (checkPhoneNum(contactNumString)) {
					// The thread starts before proDialog is assigned. This works because mHandler
					// runs on the main thread and cannot handle a message until this onClick
					// returns.
					Thread thread = new Thread(new sendWork());
					thread.start();
					proDialog = ProgressDialog.show(NetWorkComplaint.this,
							"提交报修", "正在提交...请稍候...");
					proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Only the first back press dismisses the dialog. The background
							// thread keeps running, and its result still reaches mHandler.
							if (keyCode == KeyEvent.KEYCODE_BACK
									&& event.getRepeatCount() == 0) {
								dialog.dismiss();
							}
							return false;
						}

					});
				}
			}
		}

	}

	private class complaintTime implements OnClickListener {

		public void onClick(View v) {
			showDialog(0);
		}

	}

	// 设置选择报修地址
	private class setAddress implements OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NetWorkComplaint.this,
					CityActivity.class);
			startActivityForResult(intent, R.layout.network_complaints);
		}

	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there and may
	 * update views and finish the activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// On success the activity finishes with the same result code as onBackPressed.
				proDialog.dismiss();
				Toast toast = Toast.makeText(NetWorkComplaint.this, "提交成功！",
						Toast.LENGTH_LONG);
				toast.show();
				setResult(R.id.ivr_item_title);
				finish();
				break;
			case FAILED:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast tf = Toast.makeText(NetWorkComplaint.this,
						msg.obj.toString(), Toast.LENGTH_LONG);
				tf.show();
				break;
			case 6001:
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(NetWorkComplaint.this,
						msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 9000:// 网络异常
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(NetWorkComplaint.this, R.string.neterror,
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};

	/**
	 * 连接服务器获取数据
	 * 
	 * @throws HollyphoneException
	 */
	private String sendData(Hollyphone hollyphone)throws MalformedURLException, IOException, HollyphoneException {
		// The endpoint path is appended directly to the server base returned by
		// Hollyphone.getSERVER().
		String url = Hollyphone.getSERVER() + "broadband/saveBroadBand";
		HollyphoneParameters bundle = new HollyphoneParameters();
		// service_type is fixed for every complaint, and fault_describe carries the detail code
		// chosen in the spinners. Fields this form does not collect are sent as empty strings.
		bundle.add("service_type", "broadBand027");
		bundle.add("install_name", userNameString);
		bundle.add("install_type", "");
		bundle.add("install_address", addressInfoString);
		bundle.add("telepone_number", "");
		bundle.add("broadband_no", netNumString);
		bundle.add("move_address", "");
		bundle.add("error_status", errorCodeString);
		bundle.add("fault_describe", problemTypeId);
		bundle.add("teleNoArea", "");
		// The contact number typed in the form is sent as mobileTeleNo, as the broadband booking
		// forms send theirs.
		bundle.add("mobileTeleNo", contactNumString);
		// Sends the parameters as a GET request and returns the raw response text, which sendWork
		// parses as JSON.
		String rlt = hollyphone.request(NetWorkComplaint.this,url,bundle,"GET",null);
		return rlt;
	}

	class sendWork implements Runnable {

		@Override
		public void run() {
			try {
				String result = sendData(mhollyphone);
				Message msg = new Message();
				// The "success" field must be the string "true". If the field is missing,
				// getString returns null and equals throws, and the last catch turns that into
				// code 9000.
				if (JSON.parseObject(result).getString("success").equals("true")) {
					msg.what = SUCCESS;
				} else {
					String errorString = JSON.parseObject(result).getString(
							"errorString");
					msg.what = FAILED;
					msg.obj = errorString;
				}
				// One Message carries either outcome; FAILED also carries the server's errorString
				// for the toast.
				mHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				// Status 6001 posts the server's message. Other Hollyphone status codes, like the
				// two I/O catches above, report code 9000.
				if (e.getStatusCode() == 6001){
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(9000);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				mHandler.sendMessage(msg);
			}
		}
	}
}
