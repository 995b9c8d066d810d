/*
 * Share-campaign screen that reads the logged-in user's number, area and product from login
 * preferences and fetches two sets of figures from the server: the participant count with days
 * left, and the user's draw count with how many more shares earn the next draw. Each fetch runs on
 * its own Thread and hands its result to the main-thread handler through a Message's what, arg1
 * and arg2, which fill and reveal four text views. The share button opens ShareSingleActivity, and
 * when that returns result code 1 both fetches run again.
 */
package com.telbetia.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ShareActivity extends Activity {
	/**
	 * Message codes for the handler; the handler also uses 9000 and 6001 as codes, so these must
	 * not collide with them.
	 */
	private static final int GETCOUNTDONE = 11;
	private static final int GETINFODONE = 21;
	private TextView mtvTimeout, mtvTotalCount, mytvLotteryCount, mytvNeedMore;
	private TextView mbtnGoshare;
	private TextView title;
	/**
	 * Read once in onCreate and sent with both requests; missing values become empty strings.
	 */
	String userNo;
	String vestAreaId;
	String productNo = "";
	/**
	 * Kept so a fetch is not restarted while the previous fetch of the same kind is still alive.
	 */
	Thread mGetCountThread, mUsersInfoThread;
	private EditText etPhone;
	private ImageView ivContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		SharedPreferences userInfo = getSharedPreferences(Login.LOGIN_INFO, 0);
		userNo = userInfo.getString("UserNo", "");
		vestAreaId = userInfo.getString("VestAreaId", "");
		productNo = userInfo.getString("ProductNo", "");

		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.Share);

		mtvTimeout = (TextView) findViewById(R.id.share_tv_lasttime);

		mtvTotalCount = (TextView) findViewById(R.id.share_tv_total);

		mytvLotteryCount = (TextView) findViewById(R.id.share_tv_mylotterycount);

		mytvNeedMore = (TextView) findViewById(R.id.share_tv_needmore);

		mbtnGoshare = (Button) findViewById(R.id.share_btn_goshare);
		mbtnGoshare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(ShareActivity.this, "sharesingleclick");
				Intent intent = new Intent(ShareActivity.this,
						ShareSingleActivity.class);
				// The layout id doubles as the request code and is matched again in
				// onActivityResult.
				startActivityForResult(intent, R.layout.share);
			}
		});

		if (mGetCountThread == null || !mGetCountThread.isAlive()) {
			mGetCountThread = new GetCountThread();
			mGetCountThread.start();
		}

		if (mUsersInfoThread == null || !mUsersInfoThread.isAlive()) {
			mUsersInfoThread = new UsersInfoThread();
			mUsersInfoThread.start();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 triggers a refresh; any other return leaves the figures as they were.
		boolean success = resultCode == 1;
		if (requestCode == R.layout.share & success) {
			if (mGetCountThread == null || !mGetCountThread.isAlive()) {
				mGetCountThread = new GetCountThread();
				mGetCountThread.start();
			}
			if (mUsersInfoThread == null || !mUsersInfoThread.isAlive()) {
				mUsersInfoThread = new UsersInfoThread();
				mUsersInfoThread.start();
			}
		}

	}

	/*
	 * android.os.Handler 子类
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs on the main thread. GETCOUNTDONE puts arg1 participants and arg2 days into the
			// # placeholders, so arg2 = 3 gives a 3 in the days text. GETINFODONE uses arg1 draws
			// and arg2 shares still needed. 6001 shows the message carried in obj, and 9000 shows
			// a generic network toast.
			switch (msg.what) {
			case GETCOUNTDONE:
				mtvTimeout.setText("剩#天开奖!".replace("#",
						String.valueOf(msg.arg2)));
				mtvTimeout.setVisibility(View.VISIBLE);
				mtvTotalCount.setText("已参与#人".replace("#",
						String.valueOf(msg.arg1)));
				mtvTotalCount.setVisibility(View.VISIBLE);
				break;
			case GETINFODONE:
				mytvLotteryCount.setText("您已获得#次抽奖机会!".replace("#",
						String.valueOf(msg.arg1)));
				mytvLotteryCount.setVisibility(View.VISIBLE);
				mytvNeedMore
						.setText("加油亲！再成功分享#人，就可再获得1次抽奖机会哟".replace("#",
								String.valueOf(msg.arg2)));
				mytvNeedMore.setVisibility(View.VISIBLE);
				break;
			case 9000:
				Toast.makeText(ShareActivity.this, "网络不给力,请稍等...",
						Toast.LENGTH_SHORT).show();
				break;
			case 6001:
				Toast.makeText(ShareActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;

			}
		}

	};

	private class GetCountThread extends Thread {
		public GetCountThread() {

		}

		@Override
		public void run() {
			// One Message is filled by whichever branch runs; if success is not "true" nothing is
			// sent and the views stay as they are.
			Message msg = new Message();
			try {
				String result = getCountData();
				// The response text is parsed again for each field read. A missing success key
				// gives null, the equals call throws, and control ends in the 9000 branch.
				if (JSON.parseObject(result).getString("success")
						.equals("true")) {
					int count = JSON.parseObject(result)
							.getJSONObject("returnDTO")
							.getIntValue("sharePartakeCount");
					int time = JSON.parseObject(result)
							.getJSONObject("returnDTO")
							.getIntValue("distanceLotteryDay");

					msg.what = GETCOUNTDONE;
					msg.arg1 = count;
					msg.arg2 = time;
					handler.sendMessage(msg);
				}
			} catch (HollyphoneException e) {
				// Status 6001 carries a message shown to the user; any other HollyphoneException
				// falls back to the generic 9000 toast.
				if (e.getStatusCode() == 6001) {
					msg.what = 6001;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				} else {
					msg.what = 9000;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 9000;
				handler.sendMessage(msg);
			}
		}

	}

	private class UsersInfoThread extends Thread {
		public UsersInfoThread() {

		}

		@Override
		public void run() {
			Message msg = new Message();

			try {
				String result = getInfo();
				// Replaces each literal null in the raw text with '' before parsing.
				// getBooleanValue gives false when success is missing, so no message is sent.
				JSONObject userJson = JSON.parseObject(result.replace("null",
						"''"));
				boolean status = userJson.getBooleanValue("success");
				if (status) {
					int count = userJson.getJSONObject("returnDTO")
							.getIntValue("haveDrawCount");

					int needcount = userJson.getJSONObject("returnDTO")
							.getIntValue("needShareMobileCount");

					msg.what = GETINFODONE;
					msg.arg1 = count;
					msg.arg2 = needcount;
					handler.sendMessage(msg);
				}
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					msg.what = 6001;
					msg.obj = e.getMessage();
					handler.sendMessage(msg);
				} else {
					msg.what = 9000;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg.what = 9000;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * GET to Share/querySharePartakeCount with the user number, area, product and systemType
	 * Android; the raw response is logged and returned.
	 */
	private String getCountData() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = new StringBuilder(String.valueOf(Hollyphone.getSERVER()))
				.append("Share/querySharePartakeCount").toString();
		HollyphoneParameters bundle = new HollyphoneParameters();

		bundle.add("mobileTeleNo", userNo);

		bundle.add("vestAreaId", vestAreaId);
		bundle.add("productNo", productNo);
		bundle.add("systemType", "Android");
		String rlt = Hollyphone.getInstance().request(ShareActivity.this, url,
				bundle, "GET", null);
		Log.i("hd", rlt);
		return rlt;
	}

	/**
	 * Same parameters as getCountData, sent to Share/queryShareInfo; apart from the path, the only
	 * difference is the extra false argument to request.
	 */
	private String getInfo() throws MalformedURLException, IOException,
			HollyphoneException {
		String url = new StringBuilder(String.valueOf(Hollyphone.getSERVER()))
				.append("Share/queryShareInfo").toString();
		HollyphoneParameters bundle = new HollyphoneParameters();

		bundle.add("mobileTeleNo", userNo);

		bundle.add("vestAreaId", vestAreaId);
		bundle.add("productNo", productNo);
		bundle.add("systemType", "Android");
		String rlt = Hollyphone.getInstance().request(ShareActivity.this, url,
				bundle, "GET", null, false);

		return rlt;
	}
}
