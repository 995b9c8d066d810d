/*
 * Lists the device's phone numbers that match a fixed set of prefixes, lets the user tick up to
 * ten of them, and sends the ticked numbers to the share endpoint. onCreate queries the contacts
 * provider, and ToDataList turns the cursor into CommLinkOrPhoneInfo rows. EfficientAdapter draws
 * those rows, using each row's presentation flag as its checkbox state. Item clicks flip that flag
 * and keep mPhoneList in step with it. The share button joins mPhoneList into one string for a
 * ShareThread, which calls getData off the main thread and posts an outcome code to handler, which
 * updates the screen.
 */
package com.telbetia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telbetia.android.resource.CommLinkOrPhoneInfo;
import com.telbetia.phone.common.Util;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ShareContactsActivity extends ListActivity
{
	/**
	 * Rows in adapter order, so a click position indexes straight into this list; the click
	 * handler treats presentation "1" as ticked and anything else as unticked.
	 */
	List<CommLinkOrPhoneInfo> contactList = new Vector<CommLinkOrPhoneInfo>();
	/**
	 * Numbers currently ticked, in tick order; the click handler keeps it at ten entries or fewer,
	 * and the share button sends exactly these.
	 */
	List<String> mPhoneList = new ArrayList<String>();

	private Button btnShare;
	private ProgressBar mProgressBar;

	String userNo;
	String userName;
	String vestAreaId;
	String productNo = "";
	Thread mShareThread;

	/**
	 * Cleared on back press and in onDestroy, so a success message that arrives late does not
	 * build a dialog for a closing activity.
	 */
	boolean isRun = true;

	/**
	 * Codes posted by ShareThread; handler also handles 6001 (a HollyphoneException with that
	 * status) and 9000 (any other failure, or a failure reply without errorString).
	 */
	private static final int POSTSHAREFAIL = 10;
	private static final int POSTSHAREDONE = 11;

	// Summary cursor.
	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
			Contacts._ID, /* 0 */
			Contacts.DISPLAY_NAME, /* 1 */
			Contacts.STARRED, /* 2 */
			Contacts.TIMES_CONTACTED, /* 3 */
			Contacts.CONTACT_PRESENCE, /* 4 */
			Contacts.PHOTO_ID, /* 5 */
			Contacts.LOOKUP_KEY, /* 6 */
			Phone.NUMBER};

	static final int SUMMARY_ID_COLUMN_INDEX = 0;

	static final int SUMMARY_NAME_COLUMN_INDEX = 1;

	static final int SUMMARY_STARRED_COLUMN_INDEX = 2;

	static final int SUMMARY_TIMES_CONTACTED_COLUMN_INDEX = 3;

	static final int SUMMARY_PRESENCE_STATUS_COLUMN_INDEX = 4;

	static final int SUMMARY_PHOTO_ID_COLUMN_INDEX = 5;

	static final int SUMMARY_LOOKUP_KEY = 6;

	/**
	 * Index 7 is the last projection entry, Phone.NUMBER, whatever the name says; ToDataList reads
	 * the phone number from here.
	 */
	static final int SUMMARY_HAS_PHONE_COLUMN_INDEX = 7;



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share_contact);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("联系人分享");
		btnShare = (Button) this.findViewById(R.id.share_btn_share);
		mProgressBar = (ProgressBar) this.findViewById(R.id.share_progressBar);
		// These login fields are read once here and sent with every share request; a missing key
		// becomes an empty string.
		SharedPreferences mSharedPreferences = this.getSharedPreferences(Login.LOGIN_INFO,
				MODE_PRIVATE);
		userNo = mSharedPreferences.getString("UserNo", "");
		userName = mSharedPreferences.getString("CustomName", "");
		vestAreaId = mSharedPreferences.getString("VestAreaId", "");
		productNo = mSharedPreferences.getString("ProductNo", "");

		// 指定元数据语句
		final Uri mContactUri = Phone.CONTENT_URI;

		String sort = Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
		// Keeps rows with a non-empty display name whose stored number starts with one of the
		// listed prefixes; LIKE tests the raw stored text, so a number saved with a leading
		// country code does not match.
		String where = "((" + Contacts.DISPLAY_NAME + " NOTNULL) AND (" + Contacts.DISPLAY_NAME
				+ " != '' ) AND (" + Phone.NUMBER
				+ " like '130%' OR " + Phone.NUMBER + " like '131%' OR " + Phone.NUMBER
				+ " like '132%' OR " + Phone.NUMBER + " like '133%' OR " + Phone.NUMBER
				+ " like '155%' OR " + Phone.NUMBER + " like '156%' OR " + Phone.NUMBER
				+ " like '185%' OR " + Phone.NUMBER
				+ " like '186%'" + "))";
		String[] params = null;
		// Phone.CONTENT_URI yields one row per phone number, so a contact with two matching
		// numbers appears twice.
		Cursor contactCursor = getContentResolver().query(mContactUri,
				CONTACTS_SUMMARY_PROJECTION, where, params, sort);

		// The cursor can be closed right away because the list copies the name and number that the
		// adapter needs.
		contactList = ToDataList(contactCursor);
		contactCursor.close();

		final EfficientAdapter mAdapter = new EfficientAdapter(this);

		getListView().setAdapter(mAdapter);

		//调用外部listview控制内部checkbox，需要设置在listview中的focusable的属性
		getListView().setItemsCanFocus(false);

		// Ticks on screen come from each row's presentation flag in getView, not from the
		// ListView's own checked set.
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// At ten ticked numbers a click can only untick; clicking an unticked row
					// shows a toast and changes nothing, so mPhoneList stays at ten.
					if (mPhoneList.size() >= 10) {
						if (contactList.get(position).getPresentation().equals(
								"1")) {
							contactList.get(position).setPresentation("0");
							mPhoneList.remove(contactList.get(position)
									.getHiddenValue());
						}
						else {
							Toast.makeText(ShareContactsActivity.this, "一次分享这么多好友,小沃忙不过来的...", Toast.LENGTH_SHORT).show();
						}
					}
					else if (mPhoneList.size() < 10) {
						// Flip the flag ("1" becomes "0", anything else becomes "1"), then add or
						// remove this row's number so mPhoneList matches.
						contactList.get(position).setPresentation(
								contactList.get(position).getPresentation().equals(
										"1") ? "0" : "1");


						if (contactList.get(position).getPresentation().equals(
								"1")) {
							mPhoneList
									.add(contactList.get(position).getHiddenValue());

						}
						else {
							mPhoneList
									.remove(contactList.get(position)
											.getHiddenValue());
						}
					}
					// Redraw so getView copies the changed flags into the checkboxes.
					mAdapter.notifyDataSetChanged();
				}
			});


		btnShare.setOnClickListener(new android.view.View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A click with nothing ticked does nothing.
					if (mPhoneList.size() > 0)
					{
						mProgressBar.setVisibility(View.VISIBLE);
						btnShare.setEnabled(false);
						// Each number is followed by a comma, so ticking a and b sends "a,b," with
						// a trailing comma.
						StringBuffer mSBuffer = new StringBuffer();
						for (int i = 0; i < mPhoneList.size(); i++)
						{
							mSBuffer.append(mPhoneList.get(i));
							mSBuffer.append(",");
						}
						System.out.println(mSBuffer);
						// Only one ShareThread runs at a time; while one is alive, a further click
						// starts no request.
						if (mShareThread != null && mShareThread.isAlive())
						{
							return;
						}
						mShareThread = new ShareThread(mSBuffer.toString());
						mShareThread.start();

					}
				}
			});

		// With no matching contacts there is nothing to share, so the button is hidden.
		if (contactList.isEmpty())
		{
			btnShare.setVisibility(View.GONE);
		}

	}


	/**
	 * Walks every cursor row and strips dashes and spaces from the number. Only numbers that are
	 * then exactly 11 characters are kept, each paired with its display name. For example,
	 * "130-1234 5678" becomes "13012345678" and is kept, while "+8613012345678" has 14 characters
	 * and is dropped. An empty cursor gives an empty list.
	 */
	private List<CommLinkOrPhoneInfo> ToDataList(Cursor cursor)
	{
		int resultCounts = cursor.getCount();
		CommLinkOrPhoneInfo msg;
		List<CommLinkOrPhoneInfo> list = new Vector<CommLinkOrPhoneInfo>();
		if (resultCounts == 0 || !cursor.moveToFirst())
		{
			return list;
		}
		else
		{
			for (int i = 0; i < resultCounts; i++)
			{

				String labelName = cursor.getString(SUMMARY_HAS_PHONE_COLUMN_INDEX);
				labelName = labelName.replace("-", "");
				labelName = labelName.replace(" ", "");
				if (labelName.length() == 11)
				{
					msg = new CommLinkOrPhoneInfo();
					msg.setContent(cursor.getString(SUMMARY_NAME_COLUMN_INDEX));
					msg.setHiddenValue(labelName);
					list.add(msg);
				}
				// Advance even when the row is skipped, so the loop visits exactly resultCounts
				// rows.
				cursor.moveToNext();
			}
		}
		return list;
	}


	/**
	 * Reads contactList directly, so the count and rows follow its current contents after each
	 * notifyDataSetChanged.
	 */
	private class EfficientAdapter extends BaseAdapter
	{

		private LayoutInflater mInflater;

		public EfficientAdapter(Context context)
		{

			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount()
		{
			return contactList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return 0;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflate and cache the child views only for a new row view; recycled views reuse the
			// ViewHolder stored in their tag.
			if (convertView == null)
			{

				convertView = mInflater.inflate(R.layout.share_contacts_listitem, parent, false);
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView.findViewById(R.id.share_contact_tvname);
				holder.titleAddress = (TextView) convertView
						.findViewById(R.id.share_contact_tvnumber);
				holder.mcCheckBox = (CheckBox) convertView.findViewById(R.id.share_contact_cbcheck);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleName.setText(contactList.get(position).getContent());
			holder.titleAddress.setText(contactList.get(position).getHiddenValue());
			// Set on every bind, so a recycled view never keeps the tick of the row it showed
			// before.
			holder.mcCheckBox.setChecked(contactList.get(position).getPresentation().equals("1"));

			convertView.setTag(holder);

			return convertView;
		}

	}


	/**
	 * Sends one request for the joined numbers and turns the JSON reply into exactly one handler
	 * message, whatever the outcome.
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
				// A reply without "success" leaves success null, so the equals call throws and the
				// generic catch posts 9000.
				String success = JSON.parseObject(result).getString("success");
				MobclickAgent.onEvent(ShareContactsActivity.this, "sharecontactclick", success);
				if (success.equals("true"))
				{
					JSONArray mArray = JSON.parseObject(result).getJSONObject("returnDTO")
							.getJSONArray("shareMobileList");
					StringBuffer sBuffer = new StringBuffer();
					// Each entry becomes "shareMobile:label" plus CRLF; statuses 0, 1 and 2 get
					// fixed labels, and any other status is shown as it came.
					for (int i = 0; i < mArray.size(); i++)
					{
						String status = mArray.getJSONObject(i).getString("status");
						MobclickAgent.onEvent(ShareContactsActivity.this, "sharecontactdetails", status);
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
					// The server's errorString becomes the toast text; when it is absent, the code
					// switches to 9000 so handler shows its generic message instead of calling
					// toString on null.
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

				// Only status 6001 passes the exception message through to a toast; every other
				// status falls back to 9000.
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
	 * Created during activity construction on the main thread, so handleMessage runs on the UI
	 * thread, where the views may be changed.
	 */
	Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case POSTSHAREDONE:
					// On success the button stays disabled; the dialog cannot be cancelled, and
					// its only button sets result 1 and finishes the activity.
					if (isRun)
					{
						mProgressBar.setVisibility(View.GONE);
						Dialog mAlertDialog = new AlertDialog.Builder(ShareContactsActivity.this).setCancelable(false)
								.setTitle("加油,成功分享5次可获得一次抽奖机会哦!")

								.setMessage(msg.obj.toString()).setNegativeButton(R.string.exitConfirm1,
										new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int whichButton)
											{
												// Result 1 is what ShareSingleActivity checks to
												// close itself too.
												setResult(1);
												ShareContactsActivity.this.finish();
											}
										}).create();
						mAlertDialog.show();
					}
					break;
				// Failure codes hide the progress bar and re-enable the button so the user can try
				// again.
				case POSTSHAREFAIL:
					mProgressBar.setVisibility(View.GONE);
					btnShare.setEnabled(true);
					Toast.makeText(ShareContactsActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 6001:

					mProgressBar.setVisibility(View.GONE);
					btnShare.setEnabled(true);
					Toast.makeText(ShareContactsActivity.this, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case 9000:
					mProgressBar.setVisibility(View.GONE);
					btnShare.setEnabled(true);
					Toast.makeText(ShareContactsActivity.this, "网络不给力,请稍等...",
							Toast.LENGTH_SHORT).show();
			}

		}
	};


	/**
	 * Builds the request from the stored login fields, the device number from Util.getImei and the
	 * joined phones, and sends it as a GET through the Hollyphone singleton. The returned string
	 * is parsed as JSON by ShareThread, and any exception reaches ShareThread's catch blocks.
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
		// Stops a pending success from opening the dialog once the user has left.
		isRun = false;
	}

	@Override
	protected void onDestroy()
	{
		isRun = false;
		super.onDestroy();
	}


	/**
	 * Caches a row's name, number and checkbox views so getView skips findViewById on recycled
	 * rows.
	 */
	public class ViewHolder
	{
		TextView titleName;
		TextView titleAddress;
		CheckBox mcCheckBox;
		protected Object mTag;

		public void setTag(Object tag)
		{
			mTag = tag;
		}
	}
}
