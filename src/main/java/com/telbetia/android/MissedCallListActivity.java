/*
 * Lists SMS inbox messages from senders whose address matches a fixed pattern, treating each
 * message that contains a phone number as a missed-call entry. searchSMS runs getSmsInfo on a
 * worker thread, which fills messages newest first and adds the matching contact name from
 * getPeople to each body. It then posts 1100 or 2200 to mHandler. On 1100 the handler swaps in a
 * PushAdapter over messages; on 2200 it installs an empty-list text view. Tapping an entry of the
 * SMS message type places a call to the extracted number.
 */
package com.telbetia.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetia.android.resource.BizMessage;
import com.telbetia.android.resource.MessageType;
import com.telbetia.android.resource.PushAdapter;
import com.telbetia.android.resource.PushAdapter.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MissedCallListActivity extends Activity implements android.view.View.OnClickListener, OnItemClickListener {
	/**
	 * A Vector, so the worker thread's appends are synchronized. An adapter reads it only after
	 * searchSMS has finished filling it.
	 */
	private List<BizMessage> messages = new Vector<BizMessage>();
	private ListView chatHistoryLv;
	private PushAdapter pushAdapter;
	private Button imgbtnmore;
	private AlertDialog menuDialog;
	private Activity activity;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.missedcall_history);
		TextView tv = (TextView) this.findViewById(R.id.title);
		tv.setText(R.string.missedCallService);
		chatHistoryLv = (ListView) findViewById(R.id.list);
		// The list starts empty: messages is filled by the SMS thread, and shown once it is done.
		pushAdapter = new PushAdapter(this, new Vector<BizMessage>());
		chatHistoryLv.setAdapter(pushAdapter);
		chatHistoryLv.setOnItemClickListener(this);
		Thread mThread = new Thread(new searchSMS());
		mThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1100:
				pushAdapter = new PushAdapter(MissedCallListActivity.this, messages);
				chatHistoryLv.setAdapter(pushAdapter);
				break;
			case 2200:
				TextView emptyView = new TextView(MissedCallListActivity.this);
				emptyView.setGravity(Gravity.CENTER_HORIZONTAL);
				emptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				emptyView.setText("无漏接电话");
				emptyView.setVisibility(View.GONE);
				// The empty view is attached to the list's own parent and starts out GONE.
				// setEmptyView then shows it whenever the adapter has no rows, which here is the
				// empty one from onCreate.
				ViewGroup root = (ViewGroup) chatHistoryLv.getParent();
				root.addView(emptyView);
				chatHistoryLv.setEmptyView(emptyView);
			}
		}
	};

	/**
	 * Looks up a contact by exact match on the trimmed number. When several rows match, the last
	 * row's name wins. Returns an empty string when nothing matches or the query throws.
	 */
	public String getPeople(String phoneNume) {
		String name = "";
		try {
			String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };
			Cursor cursor = this.getContentResolver().query(Phone.CONTENT_URI, projection,
					Phone.NUMBER + " = ?", new String[] { phoneNume.trim() }, null);
			if (null != cursor) {
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
					name = cursor.getString(nameFieldColumnIndex);
				}
				cursor.close();
				return name;
			} else {
				name = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	private void getSmsInfo() {

		try {

			String[] projection = new String[] { "_id", "address", "person", "body", "date", "type" };

			// Only inbox messages whose address contains the fixed sender pattern are read, newest
			// first.
			Cursor cusor = this.getContentResolver().query(Uri.parse("content://sms/inbox"), projection,
					" address like '%106553507%' ", null, "date desc");

			int phoneNumberColumn = cusor.getColumnIndex("address");
			int smsbodyColumn = cusor.getColumnIndex("body");
			int dateColumn = cusor.getColumnIndex("date");

			if (cusor != null) {
				while (cusor.moveToNext()) {
					BizMessage smsinfo = new BizMessage();
					String smsBoayString = cusor.getString(smsbodyColumn);
					// Matches 7 to 14 digits, optionally preceded by a bracketed area code, a 3-4
					// digit code with a hyphen, or one whitespace character, and keeps that
					// prefix. In 'from 0000-1234567' the number is '0000-1234567'; in 'call
					// 12345678 now' it is ' 12345678' with the leading space, which getPeople
					// trims.
					Pattern pattern = Pattern.compile("(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{7,14}");
					Matcher matcher = pattern.matcher(smsBoayString);
					// Messages whose body holds no number are skipped entirely.
					if (matcher.find()) {
						String number = matcher.group(0);
						smsinfo.setUrl(number);
						String name = getPeople(number);
						smsinfo.setTitle(cusor.getString(phoneNumberColumn));
						smsinfo.setCreatetime(cusor.getString(dateColumn));
						if (!name.equals("")) {
							// The contact name is inserted after every occurrence of the number,
							// e.g. '0000-1234567 (name) '.
							String newSmsBoay = smsBoayString.replace(number, number + " (" + name + ") ");
							smsinfo.setDigest(newSmsBoay);
						} else {
							smsinfo.setDigest(smsBoayString);
						}
						smsinfo.setMsgtype("1");
						messages.add(smsinfo);
					}

				}
			}
			cusor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row's ViewHolder carries the type and number that PushAdapter bound. Only rows of
		// MessageType.MESSAGE_SMS start a call; a tap on any other row is ignored.
		ViewHolder viewHolder = (ViewHolder) v.getTag();
		String type = viewHolder.getType();
		if (MessageType.MESSAGE_SMS.equals(type)) {
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + viewHolder.getUrl()));
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On request code 4 with result code 99, the adapter is refreshed and the list is scrolled
		// back to its previous first visible row.
		if (requestCode == 4 && resultCode == 99) {
			int i = chatHistoryLv.getFirstVisiblePosition();
			pushAdapter.notifyDataSetChanged();
			chatHistoryLv.setSelection(i);
		}
	}

	private class searchSMS implements Runnable {
		public void run() {
			getSmsInfo();
			Message message = new Message();
			if (messages.size() > 0) {
				message.what = 1100;
			} else {
				message.what = 2200;
			}
			mHandler.sendMessage(message);
		}

	}
}
