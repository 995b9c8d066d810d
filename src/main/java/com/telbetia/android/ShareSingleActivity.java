/*
 * Shares with one typed phone number, or opens ShareContactsActivity to pick several. The share
 * button sends the text only when Util.isChinaUnicom accepts it. It then starts a ShareThread,
 * which calls getData and posts an outcome code to handler. If the contact picker returns 1, or
 * the user dismisses the success dialog, this screen sets result 1 and finishes.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;

public class ShareSingleActivity extends Activity
{
	private EditText etPhoneNum;
	private ImageView ivContact;
	private Button btnShare;
	private ProgressBar mProgressBar;
	String userNo;
	String userName;
	String vestAreaId;
	String productNo = "";
	Thread mShareThread;

	/**
	 * Cleared on back press and in onDestroy, so a late success message does not open a dialog.
	 */
	boolean isRun = true;

	/**
	 * Same codes as in ShareContactsActivity; handler also handles 6001 and 9000.
	 */
	private static final int POSTSHAREFAIL = 10;
	private static final int POSTSHAREDONE = 11;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_single);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("好友分享");
		etPhoneNum = (EditText) findViewById(R.id.share_single_etphone);
		ivContact = (ImageView) this.findViewById(R.id.share_single_ivcontact);
		btnShare = (Button) this.findViewById(R.id.share_btn_share);
		mProgressBar = (ProgressBar) this.findViewById(R.id.share_progressBar);
		SharedPreferences mSharedPreferences = this.getSharedPreferences(Login.LOGIN_INFO,
				MODE_PRIVATE);
		userNo = mSharedPreferences.getString("UserNo", "");
		userName = mSharedPreferences.getString("CustomName", "");
		vestAreaId = mSharedPreferences.getString("VestAreaId", "");
		productNo = mSharedPreferences.getString("ProductNo", "");

		btnShare.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only text that isChinaUnicom accepts is sent; any other input gets a toast,
					// and the button stays enabled.
					if (Util.isChinaUnicom(etPhoneNum.getText().toString())) {
						mProgressBar.setVisibility(View.VISIBLE);
						btnShare.setEnabled(false);
						// While a ShareThread is alive, a further click starts no new request.
						if (mShareThread != null && mShareThread.isAlive())
						{
							return;
						}
						// The typed number is sent as it is, without the trailing comma the
						// contact list adds.
						mShareThread = new ShareThread(etPhoneNum.getText().toString());
						mShareThread.start();
					}
					else
					{
						Toast.makeText(ShareSingleActivity.this, "请输入联通手机号码...", Toast.LENGTH_SHORT)
								.show();
					}

				}
			});


		ivContact.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MobclickAgent.onEvent(ShareSingleActivity.this, "shareclick");
					Intent contactIntent = new Intent(ShareSingleActivity.this,
							ShareContactsActivity.class);
					// The layout id R.layout.share serves only as the request code, which
					// onActivityResult checks.
					startActivityForResult(contactIntent, R.layout.share);
				}
			});

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A picker that finished after a successful share returns 1, so this screen also reports 1
		// and closes instead of staying open behind it.
		if (resultCode == 1 & requestCode == R.layout.share)
		{
			setResult(1);
			ShareSingleActivity.this.finish();
		}
	}


	/**
	 * Sends one request and turns the JSON reply into exactly one handler message for every
	 * outcome.
	 */
	private class ShareThread extends Thread
	{
		String mSharePhone = "";

		public ShareThread(String phones)
		{
			mSharePhone = phones;
		}

		@Override
		public void run()
		{
			Message msg = new Message();
			try
			{
				String result = getData(mSharePhone);
				// A missing "success" field makes the equals call throw, and the generic catch
				// posts 9000.
				String success = JSON.parseObject(result).getString("success");
				MobclickAgent.onEvent(ShareSingleActivity.this, "sharesingledetails", success);
				if (success.equals("true"))
				{
					JSONArray mArray = JSON.parseObject(result).getJSONObject("returnDTO")
							.getJSONArray("shareMobileList");
					StringBuffer sBuffer = new StringBuffer();
					// Builds one "shareMobile:label" line per entry; statuses other than 0, 1 and
					// 2 are shown as they came.
					for (int i = 0; i < mArray.size(); i++)
					{
						String status = mArray.getJSONObject(i).getString("status");
						MobclickAgent.onEvent(ShareSingleActivity.this, "sharesingledetails", status);
						if ("0".equals(status))
						{
							status = "分享完成";
						}
						else if ("1".equals(status))
						{
							status = "老用户";
						}
						else if ("2".equals(status))
						{
							status = "非湖北联通号码";
						}
						sBuffer.append(mArray.getJSONObject(i).getString("shareMobile") + ":");
						sBuffer.append(status);
						sBuffer.append("\r\n");
					}
					msg.what = POSTSHAREDONE;
					msg.obj = sBuffer.toString();
					handler.sendMessage(msg);
				}
				else
				{
					msg.what = POSTSHAREFAIL;
					// A reply without errorString becomes code 9000, so handler never calls
					// toString on a null obj.
					msg.obj = JSON.parseObject(result).getString("errorString");
					if (msg.obj == null)
					{
						msg.what = 9000;
					}
					handler.sendMessage(msg);
				}
			}
			catch (HollyphoneException e)
			{

				// Only status 6001 passes the exception message to the user; every other status
				// shows the generic message.
				if (e.getStatusCode() == 6001)
				{
					msg.what = 6001;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				}
				else
				{
					msg.what = 9000;
					handler.sendMessage(msg);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				msg.what = 9000;
				handler.sendMessage(msg);
			}
		}

	}


	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs where the
	 * views may be touched.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case POSTSHAREDONE:
					// The button stays disabled after success; the dialog's only button sets
					// result 1 and finishes.
					if (isRun)
					{
						mProgressBar.setVisibility(View.GONE);
						Dialog mAlertDialog = new AlertDialog.Builder(ShareSingleActivity.this).setCancelable(false)
								.setTitle("加油,成功分享5次可获得一次抽奖机会哦!")

								.setMessage(msg.obj.toString()).setNegativeButton(R.string.exitConfirm1,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
											{
												setResult(1);
												ShareSingleActivity.this.finish();
											}
										}).create();
						mAlertDialog.show();
					}
					break;
				// Every failure code hides the progress bar and re-enables the button for a retry.
				case POSTSHAREFAIL:
					mProgressBar.setVisibility(View.GONE);
					btnShare.setEnabled(true);
					Toast.makeText(ShareSingleActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 6001:

					mProgressBar.setVisibility(View.GONE);
					btnShare.setEnabled(true);
					Toast.makeText(ShareSingleActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 9000:
					mProgressBar.setVisibility(View.GONE);
					btnShare.setEnabled(true);
					Toast.makeText(ShareSingleActivity.this, "网络不给力,请稍等...",
							Toast.LENGTH_SHORT).show();
			}

		}
	};


	/**
	 * The same request as in the contact list, except that shareMobiles carries the single typed
	 * number; exceptions go to ShareThread's catch blocks.
	 */
	private String getData(String phones) throws MalformedURLException, IOException,
			HollyphoneException
	{
		/*
		 * 请求地址 URL
		 */
		String url = Hollyphone.getSERVER() + "Share/newCheckShareMobile";
		/*
		 * 请求参数 HollyphoneParameters
		 */
		HollyphoneParameters bundle = new HollyphoneParameters();

		bundle.add("mobileTeleNo", userNo); // 号码
		bundle.add("userName", userName); // 用户名
		bundle.add("deviceNo", Util.getImei(this)); // 设备ID
		bundle.add("vestAreaId", vestAreaId); // 地市编号
		bundle.add("productNo", productNo); // 产品No
		bundle.add("systemType", "Android"); // 终端类型
		bundle.add("shareMobiles", phones); // 号码集合

		/*
		 * 请求 HOLLYPHONE 服务
		 */
		String rlt = Hollyphone.getInstance().request(this, url, bundle, "GET", null);

		return rlt;
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Stops a late success from showing the dialog after the user has left.
		isRun = false;
	}


	@Override
	protected void onDestroy()
	{
		isRun = false;
		super.onDestroy();
	}

}
