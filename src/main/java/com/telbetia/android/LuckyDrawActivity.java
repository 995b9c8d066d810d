/*
 * Shows a lucky-draw screen: the event text comes from the "item" extra, and a wheel fragment is
 * set up with the event's prizes. The wheel is given its prizes in the order of the turntable
 * positions. A background thread then fetches the winner list from the server and posts a result
 * code to a main-thread Handler. The Handler either prints the winners or shows a toast. The
 * Handler must exist before the thread starts, and the thread fills the shared winner list before
 * it sends its message.
 */
package com.telbetia.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.resource.EventItem;
import com.telbetia.android.resource.EventMode;
import com.telbetia.android.resource.EventPrize;
import com.telbetia.android.resource.PrizeWiner;
import com.telbetia.android.view.LuckyDrawFragment;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the lucky-draw wheel fragment and shows the event description and its winners. It expects "item" and
 * "mode" Parcelable extras in the starting Intent.
 */
public class LuckyDrawActivity extends FragmentActivity{

	/**
	 * Wheel fragment; its isRuning() state decides whether back can close the screen.
	 */
	private LuckyDrawFragment luckyFrag;

	private TextView descTextView;

	private TextView titleTextView;

	private TextView winnerTextView;

	/**
	 * Written by the fetch thread and read by the Handler; the thread finishes filling it before
	 * it posts SUCCESS, so the UI reads a complete list.
	 */
	private List<PrizeWiner> winerlist = new ArrayList<PrizeWiner>();

	private EventMode mode;

	private EventItem item;

	private Handler mhandler;

	private List<EventPrize> prizeList;

	/**
	 * SUCCESS and ERROR equal the literal 200 and 400 cases in the Handler's switch.
	 */
	private static int SUCCESS = 200;

	private static int ERROR = 400;

	FragmentManager manager;

	/**
	 * While the wheel is spinning, back only shows a toast and the activity stays open.
	 */
	public void onBackPressed() {
		if (luckyFrag.isRuning()) {
			Toast.makeText(this, "正在抽奖中...", Toast.LENGTH_LONG).show();
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lucky_draw_layout);
		// Both extras are read with no null check; item is used at once for the description text
		// and later by initPrize and the winner query.
		item = getIntent().getParcelableExtra("item");
		mode = getIntent().getParcelableExtra("mode");
		manager = getSupportFragmentManager();
		descTextView = (TextView) findViewById(R.id.choujiangxiangqing_tv);
		winnerTextView = (TextView) findViewById(R.id.choujiang_winner_tv);
		luckyFrag = new LuckyDrawFragment(this);
		titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText("幸运抽奖");
		descTextView.setText(item.getActcontent());
		// initPrize hands mode, item and the prize list to the fragment before commitNow attaches
		// it, so the fragment has its data when it is created.
		initPrize();
		manager.beginTransaction().replace(R.id.Lucky_fragment_container, luckyFrag).commitNow();

		// The Handler is built on the main thread, so handleMessage runs there and can touch
		// views; it must be set before the thread below starts, because the Runnable posts to
		// mhandler.
		mhandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 200:
						StringBuffer buffer = new StringBuffer();
						// Each winner becomes one line made of the phone number, the prize title
						// and the create time, separated by spaces.
						for (int i = 0; i < winerlist.size(); i++) {
							String s = winerlist.get(i).getMobileteleno() + " " + winerlist.get(i).getPrizetitle()
									+ "  " + winerlist.get(i).getCreatetime() + "\n";
							buffer.append(s);
						}
						winnerTextView.setText(buffer.toString());
						break;
					case 400:
						Toast.makeText(LuckyDrawActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					// 6001 carries the HollyphoneException message as msg.obj; 9001 uses a fixed
					// text instead.
					case 6001:
						Toast.makeText(LuckyDrawActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case 9001:
						Toast.makeText(LuckyDrawActivity.this, "获取名单失败", Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			}
		};
		new Thread(getPrizeWinerListRunnable).start();
	}

	private String getPrizeWinerList() throws MalformedURLException, IOException, HollyphoneException {
		String url = Hollyphone.getSERVER() + "BJHPService/jersey/CreditActivity/queryUserList";
		HollyphoneParameters bundle = new HollyphoneParameters();
		// Falls back to an empty number when no login is stored, and the request is still sent.
		String mobileTeleNo = getSharedPreferences(Login.LOGIN_INFO, Context.MODE_PRIVATE).getString("UserNo", "");
		bundle.add("mobileTeleNo", mobileTeleNo);
		bundle.add("clubid", item.getId());
		bundle.add("acttype", "1");
		String rlt = Hollyphone.getInstance().request(LuckyDrawActivity.this, url, bundle, "GET", null, false);
		return rlt;
	}

	private Runnable getPrizeWinerListRunnable = new Runnable() {

		@Override
		public void run() {
			// Each outcome branch below sends this one Message, so the UI always gets some result.
			Message message = new Message();
			try {
				String result = getPrizeWinerList();
				// A malformed body or a missing returnDTO/activityList throws a RuntimeException,
				// which the last catch turns into 9001.
				String success = JSON.parseObject(result).getString("success");
				if ("true".equals(success)) {
					// Cleared before refilling, so a repeated fetch replaces the list instead of
					// appending duplicates.
					winerlist.clear();
					JSONArray activityList = JSON.parseObject(result).getJSONObject("returnDTO").getJSONArray(
							"activityList");
					PrizeWiner winner;
					for (int i = 0; i < activityList.size(); i++) {
						winner = JSONObject.toJavaObject(activityList.getJSONObject(i), PrizeWiner.class);
						winerlist.add(winner);
					}
					message.what = SUCCESS;
					mhandler.sendMessage(message);
				} else {
					message.what = ERROR;
					message.obj = "获取名单失败";
					mhandler.sendMessage(message);
				}
				Log.i("hunter", result);
			} catch (MalformedURLException e) {
				message.what = 9001;
				mhandler.sendMessage(message);
			} catch (IOException e) {
				message.what = 9001;
				mhandler.sendMessage(message);
			} catch (HollyphoneException e) {
				message.what = 6001;
				message.obj = e.getMessage();
				mhandler.sendMessage(message);
			} catch (RuntimeException e) {
				message.what = 9001;
				mhandler.sendMessage(message);
			}

		}
	};

	/**
	 * Orders the event's prizes by the comma-separated turntable levels. For example, turntable
	 * "3,1,2" gives the prizes of level 3, then 1, then 2. If a level matches two prizes, both are
	 * added.
	 */
	private void initPrize() {
		luckyFrag.setModeAndItem(mode, item);
		prizeList = new ArrayList<EventPrize>();
		EventPrize prize;
		// Probabilities are summed in BigDecimal from their float text form, so 33.3 + 33.3 + 33.4
		// sums to exactly 100.0. A double sum could miss exactly 100.
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < item.getItemprizes().size(); i++) {
			prize = item.getItemprizes().get(i);
			sum = sum.add(new BigDecimal(Float.toString(Float.parseFloat(prize.getProbability()))));
		}
		String[] loc = item.getTurntable().split(",");

		for (int i = 0; i < loc.length; i++) {
			for (int j = 0; j < item.getItemprizes().size(); j++) {
				prize = item.getItemprizes().get(j);
				// compareTo is used because BigDecimal.equals also compares scale: 100.0 against
				// 100 is unequal under equals but 0 under compareTo.
				if (sum.compareTo(BigDecimal.valueOf(100)) == 0) {
					if (prize.getPrizelevel().equals(loc[i])) {
						prizeList.add(prize);
					}
				} else {
					// When the probabilities do not total 100, the list is capped at 7 prizes. The
					// break leaves only the inner loop, but each later pass breaks at once.
					if (prizeList.size() == 7)
						break;
					if (prize.getPrizelevel().equals(loc[i])) {
						prizeList.add(prize);
					}
				}
			}
		}
		luckyFrag.setPrizeList(prizeList);
	}
}
