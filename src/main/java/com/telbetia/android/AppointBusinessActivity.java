/*
 * Shows a booking form for one of seven mobile-service offers, chosen by the integer "id" extra,
 * and submits it to the server. onCreate reads the id and fills the form from the login
 * SharedPreferences. iniView sets the titles, notices and optional widgets for that id, and
 * setSpinner fills the package choice for ids 3, 5, 6 and 7. On submit, check copies the fields
 * into shared strings and ShowDialog asks for confirmation. Confirming starts the upload runnable
 * on a new thread, which posts a result code to myHandler, and myHandler shows the outcome on the
 * UI thread.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class AppointBusinessActivity extends Activity {
	private String userName;
	private final Hollyphone mhollyphone = Hollyphone.getInstance();
	private EditText eTUserName = null;
	private EditText eTUserPhone = null;
	private TextView tVTitle = null;
	private TextView tVSubContentTitle = null;
	private TextView tVNotice = null;
	private TextView tVSubContent = null;
	private Spinner typeSpinner = null;
	private LinearLayout lLAddress = null;
	private TextView tVAddress = null;
	private TextView tVContactNum = null;
	private RadioGroup radioGroup = null;
	RadioButton rB1 =null;
	RadioButton rB2=null;
	private Button submitButton = null;
	/**
	 * These strings are filled by check and by the spinner and radio listeners, then read by
	 * ShowDialog and by getData on the worker thread; errorString is written by the worker just
	 * before it posts FAILED, and the handler reads it.
	 */
	private String productNo = "", phoneNum = "", contactNumString = "",
			address = "",errorString="",activeString="",GPRSLeverString="";
	private String effectFlag = ""; //0-默认 1-当月 2-次月
	/**
	 * SUCCESS and FAILED are myHandler message codes; 6001 and 9000 are used as literal codes next
	 * to them.
	 */
	private final int SUCCESS=1;
	private final int FAILED=2;
	private ProgressDialog proDialog = null;
	private AlertDialog menuDialog;
	private LinearLayout lLNotice = null;
	/**
	 * The business type from the intent; it picks the layout in iniView, makes the address
	 * required in check, picks the summary lines in ShowDialog and is sent as businessType.
	 */
	int id=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then still passes the key on to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appoint_public);
	     // The launching intent must carry extras; getInt returns 0 when "id" is absent, and 0
	     // matches no case in iniView, so only the layout defaults show.
	     id = this.getIntent().getExtras().getInt("id");
		// 初始化视图
		iniView(id);
		SharedPreferences share = this.getSharedPreferences(
				Login.LOGIN_INFO, 0);
		// One stored number prefills both the business number field and the contact number field.
		String defaultphoneNum = share.getString("UserNo", "");
		productNo = share.getString("ProductNo", "");
		// 默认姓名
		eTUserName.setText(share.getString("CustomName", ""));
		// 默认手机号码
		tVContactNum.setText(defaultphoneNum);
		eTUserPhone.setText(defaultphoneNum);
	}
	@Override 
	protected void onResume() { 
	    super.onResume();
	    MobclickAgent.onResume(this);       
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// flag stays 1 only if all three checks pass; for example, backing out of CityActivity
		// gives a resultCode other than RESULT_OK, flag becomes 0 and the address is left
		// unchanged.
		int flag = 0;
		// 如果选择不是取消,将选择的省份城市显示出来
		flag = resultCode == Activity.RESULT_OK ? 1 : 0;
		// 判断请求码
		flag &= requestCode == R.layout.broadband_install ? 1 : 0;
		flag &= data == null ? 0 : 1;
		// 将选择的城市输出
		if (flag != 0)
			tVAddress.setText(data.getStringExtra("address"));
	}
	/**
	 * 异步接口数据 
	 */
	public Handler myHandler = new Handler() {
		// Runs on the main thread, so the worker thread can update views only through these
		// messages.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//提交成功
			case SUCCESS:
				// 关闭滚动条
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// A screen the user has left shows no dialog.
				if (isFinishing()) {
					break;
				}
				// 定制提示内容
				String toastString = "您办理的" + tVTitle.getText()
						+ "成功开通后会立即生效，是否成功办理请以接收到的10010短信通知为准。";
				// 显示自定义提示框

				AlertDialog noticeDialog = new AlertDialog.Builder(
						AppointBusinessActivity.this)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setMessage(toastString)
						.setCancelable(false)
						.setPositiveButton(
								// 弹出框的"确认"按钮
								"确认",
								// 事件处理
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The result code is R.id.ivr_item_title; CLEAR_TOP brings
										// AppointBusiness3GActivity forward and removes any
										// activities above an existing instance of it.
										setResult(R.id.ivr_item_title);
										//装载显示结果界面
										Intent it0 = new Intent(AppointBusinessActivity.this,
												AppointBusiness3GActivity.class);
										it0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										AppointBusinessActivity.this.startActivity(it0);
										AppointBusinessActivity.this.finish();
									}
								}).create();
				// 显示
				noticeDialog.show();
				break;
			//接口返回错误时
			case FAILED:
				// 关闭滚动条
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}	
				// errorString was set by the worker before it sent this message, so it holds the
				// server's errorString field.
				Toast.makeText(AppointBusinessActivity.this,errorString, Toast.LENGTH_SHORT)
				.show();
				break;
			//session过期
			case 6001:
				// 关闭滚动条
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				// msg.obj carries the exception message that upload attached for code 6001.
				Toast.makeText(AppointBusinessActivity.this, msg.obj.toString(),  Toast.LENGTH_LONG)
				.show();
				break;
			// 报错
			case 9000:
				// 关闭滚动条
				if (proDialog.isShowing()) {
					proDialog.dismiss();
				}
				Toast.makeText(AppointBusinessActivity.this, R.string.nodata,  Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};
	/**
	 * 初始化视图
	 */
	private void iniView(int id) {
		tVTitle = (TextView) findViewById(R.id.title);
		tVSubContentTitle = (TextView) findViewById(R.id.appointment_business_tv_subcontenttitle);
		tVSubContent = (TextView) findViewById(R.id.appointment_business_tv_subcontent);
		eTUserName = (EditText) findViewById(R.id.appointment_business_et_name);
		eTUserPhone = (EditText) findViewById(R.id.appointment_business_et_phone);
		// lLSp is declared below, and only setSpinner makes it visible.
		lLSp = (LinearLayout) findViewById(R.id.appointment_business_ll_sp);
		typeSpinner = (Spinner) findViewById(R.id.appointment_business_sp);
		lLAddress = (LinearLayout) findViewById(R.id.appointment_business_ll_address);
		lLAddress.setOnClickListener(new MyListener());
		tVAddress = (TextView) findViewById(R.id.appointment_business_et_address);
		tVContactNum = (EditText) findViewById(R.id.appointment_business_et_contactnum);
		radioGroup = (RadioGroup) findViewById(R.id.appointment_business_rg);
		rB1=(RadioButton) findViewById(R.id.appointment_business_rb1);
		rB2=(RadioButton) findViewById(R.id.appointment_business_rb2);
		lLNotice = (LinearLayout) findViewById(R.id.appointment_business_ll_notice);
		tVNotice = (TextView) findViewById(R.id.appointment_business_tv_notice);
		// Widgets not touched by a case keep their visibility from the layout; ids outside 1 to 7
		// get no title or text.
		switch (id) {
		// 数据附卡
		case 1:
			tVTitle.setText("数据附卡");
			tVSubContentTitle.setText("数据附卡介绍");
			tVSubContent.setText(R.string.business_datacard_intr);
			tVNotice.setText(R.string.business_datacard_notice);
			lLNotice.setVisibility(View.VISIBLE);
			// Only id 1 shows the address row, which matches the extra address rule in check.
			lLAddress.setVisibility(View.VISIBLE);
			break;
		// 沃看湖北
		case 2:
			tVTitle.setText("沃看湖北");
			tVSubContentTitle.setText("沃看湖北介绍");
			tVSubContent.setText(R.string.business_woseehb_intr);
			tVNotice.setText(R.string.business_woseehb_notice);
			lLNotice.setVisibility(View.VISIBLE);
			break;
		// 3G流量包
		case 3:
			tVTitle.setText("3G流量包");
			tVSubContentTitle.setText("3G流量包介绍");
			tVSubContent.setText(R.string.business_gprs_intr);
			// 设置Spinner
			setSpinner(id);
			rB1.setText("当月生效");
			rB2.setText("次月生效");
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						// 选择事件处理
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							//根据ID获取RadioButton的实例 
							int checkButtonId = group.getCheckedRadioButtonId();
							// The checked button's label decides the flag: "当月生效" gives "1" and
							// the other label gives "2".
							RadioButton tempButton = (RadioButton) findViewById(checkButtonId); 
							activeString = tempButton.getText().toString()
									.trim();
							if (activeString.equals("当月生效"))
								effectFlag = "1";
							else
								effectFlag = "2";
						}
					});

			// The listener is attached before this call, so checking rB1 fires it at once, and
			// effectFlag and activeString start as "1" and "当月生效" before the user touches
			// anything.
			rB1.setChecked(true);
			radioGroup.setVisibility(View.VISIBLE);
			tVNotice.setText(R.string.business_gprs_notice);
			lLNotice.setVisibility(View.VISIBLE);
			break;
		// 3G流量网龄升级
		case 4:
			tVTitle.setText("3G流量网龄升级");
			tVSubContentTitle.setText("3G流量网龄升级介绍");
			tVSubContent.setText(R.string.business_3gage_intr);
			tVNotice.setText(R.string.business_3gage_notice);
			lLNotice.setVisibility(View.VISIBLE);
			break;
		// 楚天彩信包
		case 5:
			tVTitle.setText("楚天彩信包");
			tVSubContentTitle.setText("楚天彩信包介绍");
			// 设置Spinner
			setSpinner(id);
			tVSubContent.setText(R.string.business_sms_intr);
			// Ids 5 and 6 reuse the notice text of id 3.
			tVNotice.setText(R.string.business_gprs_notice);
			lLNotice.setVisibility(View.VISIBLE);
			break;
		// 楚天短信包
		case 6:
			tVTitle.setText("楚天短信包");
			tVSubContentTitle.setText("楚天短信包介绍");
			// 设置Spinner
			setSpinner(id);
			tVSubContent.setText(R.string.business_mms_intr);
			tVNotice.setText(R.string.business_gprs_notice);
			lLNotice.setVisibility(View.VISIBLE);
			break;
		// 国际业务
		case 7:
			tVTitle.setText("国际业务");
			tVSubContentTitle.setText("国际业务介绍");
			tVSubContent.setText(R.string.business_international_intr);
			tVNotice.setText(R.string.business_international_notice);
			// 设置Spinner
			setSpinner(id);
			lLNotice.setVisibility(View.VISIBLE);
			break;
		}
		// 提交
		submitButton = (Button) findViewById(R.id.appointment_submit);
		// One listener class serves both the submit button and the address row; it tells them
		// apart by the clicked view.
		submitButton.setOnClickListener(new MyListener());
	}

	LinearLayout lLSp;

	/**
	 * 设置Spinner
	 * 
	 * @param id
	 */
	private void setSpinner(int id) {
		// Every case installs its own label array and a listener that stores the chosen label's
		// text in GPRSLeverString, which is later sent as gprsLv; Android reports the first item
		// as selected after the adapter is set, so the first label, for example "10元包100MB", is
		// stored even if the user never opens the list.
		switch (id) {
		// 3G流量包
		case 3:
			CharSequence[] seq = { "10元包100MB", "20元包300MB", "30元包500MB" };
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item, seq);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter);
			typeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								android.view.View view, int position, long id) {
							GPRSLeverString = parent.getItemAtPosition(position)
									.toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			break;
		//彩信包
		case 5:
			CharSequence[] seq1 = { "3元包12条", "5元包25条", "10元包60条",
					"20元包150条" };
			ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item, seq1);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter1);
			typeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								android.view.View view, int position, long id) {
							GPRSLeverString = parent.getItemAtPosition(position)
									.toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			break;
		//短信包
		case 6:
			CharSequence[] seq2 = { "3元包50条", "5元包100条", "10元包250条"};
			ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item, seq2);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter2);
			typeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								android.view.View view, int position, long id) {
							GPRSLeverString = parent.getItemAtPosition(position)
									.toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			break;
		case 7:
			CharSequence[] seq3 = { "国际漫游(含长途)", "国际长途" };
			ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(
					this, android.R.layout.simple_spinner_item, seq3);
			adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(adapter3);
			typeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						public void onItemSelected(AdapterView<?> parent,
								android.view.View view, int position, long id) {
							GPRSLeverString = parent.getItemAtPosition(position)
									.toString();
						}

						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
			break;

		}
		// The spinner row is shown after any call, and iniView calls this only for ids 3, 5, 6 and
		// 7.
		lLSp.setVisibility(View.VISIBLE);
	}

	/**
	 * 进行表单验证
	 * 
	 * @return
	 */
	private boolean check() {
		// The trimmed texts go into fields, so check must run before ShowDialog and getData read
		// them.
		userName = eTUserName.getText().toString().trim();
		phoneNum = eTUserPhone.getText().toString().trim();
		contactNumString = tVContactNum.getText().toString().trim();
		address = tVAddress.getText().toString().trim();
		// 数据附卡还需要配送地址
		if(id==1)
		{
			return !userName.equals("") && !phoneNum.equals("")
			&& !contactNumString.equals("") && !address.equals("") ? true : false;
		}else
		{
			return !userName.equals("") && !phoneNum.equals("")
			&& !contactNumString.equals("")? true : false;
		}
	}

	/**
	 * 内部类完成点击事件的监听
	 * 
	 */
	private class MyListener implements View.OnClickListener {
		public void onClick(View v) {
			// 提交
			if (v == submitButton) {
				// 进行验证
				if (check()) {
					//添加数据附卡校验
					  if(id==1)
					  {
						  // Data-card bookings go on only when the chosen address contains "武汉";
						  // any other address gets a toast and no dialog.
						  if(address.contains("武汉"))
							{
							  ShowDialog();
								 
							}else
							{
								Toast.makeText(AppointBusinessActivity.this,"很抱歉，暂仅对武汉用户办理预约！", Toast.LENGTH_LONG)
								.show();
							}
					  }
					  else
						  ShowDialog();
					
				} 
				else {
					Toast.makeText(AppointBusinessActivity.this,
                            "请完善数据后再提交", Toast.LENGTH_SHORT)
							.show();
				}
			}
			// 地址点击事件
			if (v == lLAddress) {
				Intent itIntent = new Intent(AppointBusinessActivity.this,
						CityActivity.class);
				// The result comes back to onActivityResult, which copies the "address" extra into
				// tVAddress.
				AppointBusinessActivity.this.startActivityForResult(itIntent,
						R.layout.broadband_install);
			}
		}
	}
      /**
       * Runs on a worker thread. It talks to the UI only by posting messages to myHandler.
       * HollyphoneException codes other than 6001, network failures included, post 9000.
       */
      private Runnable upload=new Runnable() {
		
		@Override
		public void run() {
			// Codes posted: SUCCESS when the reply's success field is the string "true", FAILED
			// for any other value; if that field is missing, the call on null throws and the
			// generic catch posts 9000.
			try {
				//提交业务预约
			String result=getData();
			if(JSON.parseObject(result).getString("success").equals("true"))
			{
				Message msg = new Message();
				msg.what = SUCCESS;
				myHandler.sendMessage(msg);
			}
			else{
				// errorString is set before sendMessage, so the handler reads the new value.
				errorString=JSON.parseObject(result).getString("errorString");
				Message msg = new Message();
				msg.what = FAILED;
				myHandler.sendMessage(msg);	
			}
			}
			catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HollyphoneException e) {
				// 处理Session过期
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myHandler.sendMessage(msg);
				} else {
					myHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myHandler.sendMessage(msg);
			}
		};  
	};
	
	/**
	 *  获取数据
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private String getData()
			throws MalformedURLException, IOException, HollyphoneException {
		String rlt = "";
		// All eight parameters are sent whatever the business type, and values the type does not
		// use are sent too.
		String url = Hollyphone.getSERVER() + "bussinessHandle/addCommon3GBusiness";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("businessType", String.valueOf(id));
		bundle.add("businessCode", productNo);
		bundle.add("name", userName);
		bundle.add("teleno", phoneNum);
		bundle.add("gprsLv", GPRSLeverString);
		bundle.add("address", address);
		bundle.add("contactPhone", contactNumString);
		bundle.add("effectFlag", effectFlag);
		// Sends the request as GET and returns the reply text that upload parses as JSON.
		rlt = mhollyphone.request(AppointBusinessActivity.this, url, bundle,
				"GET", null);
		return rlt;
	}

	/**
	 * 判断手机号是否合法
	 * 
	 * @param num
	 * @return
	 */
	private boolean checkPhoneNum(String num) {
		// Accepts 11 digits starting 13x, 14x, 15x except 154, 17x, 18x or 19x. For example,
		// 15012345678 passes and 15412345678 fails.
		String regex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(num);
		// The pattern is anchored at both ends, so find succeeds only when the whole string
		// matches; on failure the user sees a toast before false is returned.
		if (!m.find()) {
			Toast toast = Toast.makeText(this, R.string.loginPrompt6,
                    Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		return true;
	}
	

	/**
	 * 弹出对话框
	 */
	private void ShowDialog() {
		// 定制输入信息
		StringBuffer sb = new StringBuffer();
		// The summary uses the values check just stored, so it shows exactly what getData will
		// send.
		sb.append("业务类型：");
		sb.append(tVTitle.getText() + "\n");
		sb.append("姓        名：").append(userName + "\n")
				.append("业务号码：").append(phoneNum + "\n")
				.append("联系电话：").append(contactNumString + "\n");
		// Ids 2 and 4 add no extra line; id 3 adds the package and the chosen start month.
		switch (id) {
		// 数据附卡
		case 1:
			sb.append("配送地址：").append(address + "\n");
			break;
		// 3G流量包
		case 3:
			sb.append("流量包：").append(GPRSLeverString + "\n");
			sb.append(activeString + "\n");
			break;
		case 5:
			sb.append("彩信包：").append(GPRSLeverString + "\n");
			break;
		case 6:
			sb.append("短信包：").append(GPRSLeverString + "\n");
			break;
		case 7:
			// The last case has no break, so control leaves the switch here.
			sb.append("漫游类型：").append(GPRSLeverString + "\n");
		}
		menuDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.submit_comfirm)
				// 定制标题
				.setMessage(sb.toString())
				.setPositiveButton(R.string.exitConfirm1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 滚动条
								proDialog = ProgressDialog
										.show(AppointBusinessActivity.this,
												getString(R.string.update_txt1),
												getString(R.string.update_txt2));
								// Back closes only the progress dialog; the worker thread keeps
								// running, and its message is still handled when it arrives.
								proDialog
										.setOnKeyListener(new DialogInterface.OnKeyListener() {
											// 按下按键事件
											public boolean onKey(
													DialogInterface dialog,
													int keyCode, KeyEvent event) {
												if (keyCode == KeyEvent.KEYCODE_BACK
														&& event.getRepeatCount() == 0) {
													dialog.dismiss();
												}
												// Returning false leaves the key event unconsumed,
												// so normal dialog key handling still runs.
												return false;
											}
										});
								// Each confirmation starts a new thread running the same upload
								// runnable.
								Thread thread=new Thread(upload);
								thread.start();

							}
						})
				.setNegativeButton(R.string.exitConfirm2,
						new DialogInterface.OnClickListener() {
							// The dialog closes on its own after a button press, so cancelling
							// needs no other step.
							public void onClick(DialogInterface dialog,
									int which) {
								// 关闭Dialog
								return;
							}
						}).create();
		// 显示Dialog
		menuDialog.show();
	}
	}
