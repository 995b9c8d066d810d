/*
 * A fragment that runs a lucky draw on a ring of eight cells. setPrizeList gives each prize a
 * random cell, and setPrizeView labels the cells; setModeAndItem and setPrizeList must both run
 * before onCreateView. A click, confirmed by dialog when the cost is not "0", starts two threads.
 * One posts REDRAW messages to choujiangHandler every runingSpeed ms to move the highlight; the
 * other asks the server for the result, picks stopIndex and posts WIN, LOSE or FAILED. Both
 * threads and the handler read and write the same flags (runing, finished, winORlose, failed,
 * stopIndex, runingSpeed).
 */
package com.telbetia.android.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.Login;
import com.telbetia.android.R;
import com.telbetia.android.resource.EventItem;
import com.telbetia.android.resource.EventMode;
import com.telbetia.android.resource.EventPrize;
import com.telbetia.android.resource.UserVipInfo;
import com.telbetia.phone.common.LogUtil;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LuckyDrawFragment extends Fragment {

	private LinearLayout luckyBt;

	private FragmentActivity ownerActivity;

	private TextView chargeTv;

	/**
	 * The eight cells, in tvIds order; an index here is the ring position used by prizeIndex,
	 * indexNow and stopIndex.
	 */
	private List<TextView> tvList;

	private EventMode mode;
	private EventItem item;

	private List<EventPrize> prizeList;
	/**
	 * One single-entry map per prize, keyed by that prize's cell position as a string; index k
	 * matches prizeList.get(k) and prizeIndex[k].
	 */
	private List<Map<String, EventPrize>> prizeListmaps;

	/**
	 * The ids run 1,2,3,6,9,8,7,4, and the highlight visits the cells in that order.
	 */
	private int[] tvIds;
	private String[] tvStrings;

	private final int FAILED = 1;

	
	private final int REDRAW = 3;
	private final int WIN = 4;
	private final int LOSE = 5;

	/**
	 * indexNow is the cell lit on the next step; lastIndex is the cell lit before it, or -1 before
	 * the first step; prizeIndex[k] is the cell of prize k.
	 */
	private int indexNow;
	private int lastIndex;
	private int[] prizeIndex;
	/**
	 * runing stays true from the start of a draw until redraw stops it, and blocks new draws;
	 * finished ends the REDRAW loop.
	 */
	boolean runing;
	boolean finished;
	/**
	 * Cell the spin must land on; -1 until the server answer is handled.
	 */
	private int stopIndex;

	private final String thanksString = "谢谢参与";

	private int runingSpeed = 50;

	/**
	 * After the result is known, each pass over stopIndex adds one to slowValue and sets the delay
	 * to slowValue*slowCut. Passes give 100 ms, then 200 ms, and the third arrival (slowValue ==
	 * slowCount) stops the spin.
	 */
	private int slowCount = 2;
	private int slowValue = 0;
	private int slowCut = 100;

	boolean winORlose = false;
	boolean failed = false;

	/**
	 * The first draw keeps the positions from the caller's setPrizeList; later draws shuffle them
	 * again.
	 */
	boolean firsttry = true;

	private UserVipInfo userinfo = new UserVipInfo();

	private SharedPreferences share;
	
	/**
	 * Successful server draws in this instance, checked against item.getLotterynumber().
	 */
	private int drawCount = 0;

	public LuckyDrawFragment(FragmentActivity activity) {
		super();
		this.ownerActivity = activity;
		initCjData();
	}

	public LuckyDrawFragment() {
		initCjData();
	}

	public boolean isRuning() {
		return this.runing;
	}

	public void setRuning(boolean runing) {
		this.runing = runing;
	}

	private void initCjData() {
		tvIds = new int[] { R.id.Lucky_item1, R.id.Lucky_item2,
				R.id.Lucky_item3, R.id.Lucky_item6, R.id.Lucky_item9,
				R.id.Lucky_item8, R.id.Lucky_item7, R.id.Lucky_item4 };
		tvStrings = new String[] { "", "", "", "", "", "", "", "" };
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i("luckfragment", "----------------------------------------destory------------------------------");
	}
	@Override
	public void onResume() {
		super.onResume();

		// Login prefs supply the user fields sent in getPrizeInfo, which loads them itself if this
		// has not run yet.
		share = ownerActivity.getSharedPreferences(Login.LOGIN_INFO,
				Context.MODE_PRIVATE);
	}

	/**
	 * Caps the prizes at eight. For each prize it takes a random value 0–7 and picks the largest
	 * free cell below that value, or else the largest free cell. Example: value 5 gives cell 4; a
	 * second value 5 gives 3; a value of 0 gives the largest free cell, 7 at first. An empty list
	 * leaves every cell at the thanks text.
	 */
	public void setPrizeList(List<EventPrize> prizelist) {	
		prizeListmaps = new ArrayList<Map<String, EventPrize>>();
		this.prizeList = prizelist;
		int size = 0;
		if (prizelist.size() > 8) {
			size = 8;
		} else {
			size = prizelist.size();
		}
		prizeIndex = new int[size];

		for (int i = 0; i < prizeIndex.length; i++) {
			prizeIndex[i] = -1;
		}
		Random random = new Random();
		for (int i = 0; i < size; i++) {
			int value = random.nextInt(8);
			prizeIndex[i] = value;
			List<Integer> sList = new ArrayList<Integer>();// 所有比value小的
			List<Integer> mList = new ArrayList<Integer>();// 所有不小于value的
			for (int j = 0; j < 8; j++) {
				boolean founded = false;
				// Only prizes already placed (k < i) are checked, so the -1 slots that are still
				// unset never match.
				for (int k = 0; k < i; k++) {
					if (prizeIndex[k] == j) {
						founded = true;
					}
				}
				if (!founded) {
					if (j - value < 0) {
						sList.add(j);
					} else {
						mList.add(j);
					}
				}
			}
			// With at most eight prizes and eight cells, a free cell always remains, so one of the
			// two lists is non-empty.
			if (sList.size() > 0) {
				Collections.sort(sList);
				prizeIndex[i] = sList.get(sList.size() - 1);
			} else if (mList.size() > 0) {
				Collections.sort(mList);
				prizeIndex[i] = mList.get(mList.size() - 1);
			}
		}
		for (int k = 0; k < prizeIndex.length; k++) {
			Map<String, EventPrize> map = new HashMap<String, EventPrize>();
			map.put(prizeIndex[k] + "", prizelist.get(k));
			prizeListmaps.add(map);
		}
	}

	public void setModeAndItem(EventMode mode, EventItem item) {
		this.mode = mode;
		this.item = item;
	}

	/**
	 * Runs on the handler's thread, one ring step per REDRAW. On failure it clears the highlight
	 * and stops without a result toast.
	 */
	private void redraw() {
		if (failed) {
			finished = true;
			runing = false;
			tvList.get(indexNow).setBackgroundColor(
					getResources().getColor(R.color.transparent));
			if (lastIndex != -1) {
				tvList.get(lastIndex).setBackgroundColor(
						getResources().getColor(R.color.transparent));
			}
			return;
		}
		// Stop case. The cell counts as a win only if it holds a prize, and the toast then shows
		// that cell's title.
		if (winORlose && indexNow == stopIndex && slowValue == slowCount) {
			finished = true;
			runing = false;
			tvList.get(indexNow).setBackgroundColor(
					getResources().getColor(R.color.choujiangColor));
			if (lastIndex != -1) {
				tvList.get(lastIndex).setBackgroundColor(
						getResources().getColor(R.color.transparent));
			}
			
			Boolean winPrize = false;
			for (int i = 0; i < prizeIndex.length; i++) {
				if (prizeIndex[i] == stopIndex) {
					winPrize = true;
				}
			}
			if (winPrize) {
				Toast.makeText(
						ownerActivity,
						"恭喜获得" + tvList.get(stopIndex).getText().toString(),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ownerActivity, "很遗憾没有中奖哦",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// 结果已出，每次经过停止位置时减速
		if (winORlose && indexNow == stopIndex) {
			slowValue++;
			runingSpeed = slowValue * slowCut;
		}

		// Normal step: light the current cell, clear the last one, and advance, wrapping from 7
		// back to 0.
		tvList.get(indexNow).setBackgroundColor(
				getResources().getColor(R.color.choujiangColor));
		if (lastIndex != -1) {
			tvList.get(lastIndex).setBackgroundColor(
					getResources().getColor(R.color.transparent));
		}
		lastIndex = indexNow;
		if (indexNow == 7) {
			indexNow = 0;
		} else {
			indexNow++;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.draw_layout, null);
		luckyBt = (LinearLayout) view.findViewById(R.id.Lucky_Button);
		luckyBt.setOnClickListener(new LuckyClick());

		chargeTv = (TextView) view.findViewById(R.id.choujiang_charge_tv);

		tvList = new ArrayList<TextView>();

		for (int i = 0; i < tvIds.length; i++) {
			TextView tView = (TextView) view.findViewById(tvIds[i]);
			tvList.add(tView);
		}
		// Needs mode, prizeIndex and prizeListmaps to be set already, or it throws.
		setPrizeView();

		lastIndex = -1;
		indexNow = 0;
		return view;
	}

	private void setPrizeView() {
		// Cost label, then every cell gets the thanks text unless a prize sits on it.
		chargeTv.setText(mode.getModeamount() + "积分一次");

		for (int i = 0; i < tvStrings.length; i++) {
			tvStrings[i] = thanksString;
		}

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < prizeIndex.length; j++) {
				if (prizeIndex[j] == i) {
					EventPrize eventPrize = prizeListmaps.get(j).get(
							prizeIndex[j] + "");
					tvStrings[i] = eventPrize.getTitle();
				}
			}
		}
		// tvList and tvStrings share the tvIds ring order, so index i labels the same cell.
		for (int i = 0; i < tvList.size(); i++) {
			tvList.get(i).setText(tvStrings[i]);
		}
	}

	private class LuckyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Clicks during a spin are ignored; a cost of "0" skips the confirmation dialog.
			if (!runing) {
				if (mode.getModeamount().equals("0")) {
					luckyDraw();
				} else {
					Dialog dialog = new AlertDialog.Builder(ownerActivity)
							.setTitle(
									"本次抽奖需要" + mode.getModeamount() + "积分")
							.setMessage("确认参与吗?")
							.setPositiveButton(
									"确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											luckyDraw();
										}
									})
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											return;
										}
									}).create();
					dialog.show();
				}

			}
		}

	}

	private void luckyDraw() {
		// The limit counts only draws the server accepted.
		if(drawCount == Integer.parseInt(item.getLotterynumber())){
			Toast.makeText(ownerActivity, "亲,抽奖机会用完了哦", Toast.LENGTH_LONG).show();
			return;
		}
		// Reached through the dialog as well, so a second confirmation during a spin only shows a
		// toast.
		if (runing) {
			Toast.makeText(ownerActivity, "亲!已经在抽奖了，别点了", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Reshuffles the prize cells before each later draw, so prizes land in new places.
			if (!firsttry) {
				setPrizeList(prizeList);
				setPrizeView();
			}
			firsttry = false;
			finished = false;
			runing = true;
			winORlose = false;
			stopIndex = -1;
			failed = false;
			runingSpeed = 50;
			slowValue = 0;

			// The animation thread and the result thread run at once; the spin continues until the
			// result arrives and the slow-down finishes.
			Thread thread = new Thread(choujiangRunnable);
			thread.start();
			Thread thread2 = new Thread(winprizeRunnable);
			thread2.start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Setting finished ends the REDRAW loop once the view is gone.
		runing = false;
		finished = true;
		winORlose = false;
		stopIndex = -1;
	}

	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so redraw and the
	 * toasts run there rather than on the worker threads.
	 */
	private Handler choujiangHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REDRAW:
				redraw();
				break;
			case FAILED:
				failed = true;
				String err = "亲,对不起了,请稍后再试!";
				try {
					// Takes the text after the first comma, e.g. "code,text" gives "text". A null
					// obj (sendEmptyMessage) or text without a comma keeps the default message.
					err = msg.obj.toString().split(",")[1];					
				} catch (Exception e) {
				}
				Toast.makeText(ownerActivity, err, Toast.LENGTH_LONG).show();
				break;
			// WIN and LOSE both just start the slow-down; the worker thread has already set
			// stopIndex before sending.
			case WIN:
				winORlose = true;
				break;
			case LOSE:
				winORlose = true;

				break;
			default:
				break;
			}
		}
	};

	private Runnable choujiangRunnable = new Runnable() {
		@Override
		public void run() {
			// The delay is read on each pass, so a speed change made in redraw takes effect at the
			// next sleep.
			while (!finished) {
				try {
					Message msg = choujiangHandler.obtainMessage();
					msg.what = REDRAW;
					choujiangHandler.sendMessage(msg);
					Thread.sleep(runingSpeed);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private Runnable winprizeRunnable = new Runnable() {
		@Override
		public void run() {

			try {
				// The 2 s wait lets the spin run for at least that long before a result can stop
				// it.
				Thread.sleep(2000);
				try {
					// Every occurrence of the text null, including inside string values, becomes
					// '' before parsing.
					JSONObject temp = JSON.parseObject(getPrizeInfo().replace(
							"null", "''"));
					boolean success = temp.getBooleanValue("success");
					if (success) {
						drawCount++;
						String prizeLevelString = temp.getJSONObject(
								"returnDTO").getString("prizelevel");
						Message msgMessage = new Message();
						// "-1" means no prize, so the spin stops on a random cell that holds no
						// prize. If all eight cells hold prizes, stopIndex stays -1 and the draw
						// fails.
						if (prizeLevelString.equals("-1")) {
							List<Integer> thanksIndex = new ArrayList<Integer>();
							for (int i = 0; i < 8; i++) {
								boolean win = false;
								for (int j = 0; j < prizeIndex.length; j++) {

									if (i == prizeIndex[j]) {
										win = true;
									}
								}
								if (!win) {
									thanksIndex.add(i);
								}
							}

							if (thanksIndex.size() > 1) {
								Random random = new Random();
								stopIndex = thanksIndex.get(random
										.nextInt(thanksIndex.size()));
								msgMessage.what = LOSE;
							} else {
								if (thanksIndex.size() == 1) {
									stopIndex = thanksIndex.get(0);
									msgMessage.what = LOSE;
								}
							}

						} else {
							// Finds the prize by comparing level text. If several prizes share a
							// level, the last one in the list wins.
							for (int i = 0; i < prizeListmaps.size(); i++) {
								Map<String, EventPrize> map = prizeListmaps
										.get(i);
								EventPrize temPrize = map.get(prizeIndex[i]
										+ "");
								String prizeLevel = temPrize.getPrizelevel()
										.toString();
								if (prizeLevel.equals(prizeLevelString)) {
									stopIndex = prizeIndex[i];
									msgMessage.what = WIN;
								}
							}

						}
						// No cell matched, so the draw is reported as failed; obj is null, so the
						// default message is shown.
						if (stopIndex == -1) {
							msgMessage.what = FAILED;
						}
						choujiangHandler.sendMessage(msgMessage);

					} else {
						Message msgMessage = new Message();
						msgMessage.what = FAILED;
						// The handler shows the part of errorString after the first comma.
						msgMessage.obj = temp.getString("errorString");
						choujiangHandler.sendMessage(msgMessage);
					}

				} catch (MalformedURLException e) {

					e.printStackTrace();
					// Network and Hollyphone errors send FAILED with no obj, so the default
					// message is shown.
					choujiangHandler.sendEmptyMessage(FAILED);
				} catch (IOException e) {

					e.printStackTrace();
					choujiangHandler.sendEmptyMessage(FAILED);
				} catch (HollyphoneException e) {

					e.printStackTrace();
					choujiangHandler.sendEmptyMessage(FAILED);
				}
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
		}
	};

	private String getPrizeInfo() throws MalformedURLException, IOException,
			HollyphoneException {
		// Builds the draw request from the login prefs and the current mode and item, sends it
		// with GET, and returns the raw response text for the caller to parse.
		String url = Hollyphone.getSERVER()
				+ "CreditActivity/businessHandle";
		if (share == null) {
			share = ownerActivity.getSharedPreferences(Login.LOGIN_INFO,
					Context.MODE_PRIVATE);
		}

		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", share.getString("UserNo", ""));
		bundle.add("customerCode", "customercode");
		bundle.add("clubid", item.getId());
		bundle.add("sign_mode", mode.getModename());
		// The mode amount is sent both as mode_amount and as total_amount, with joinnum fixed at
		// 1.
		bundle.add("mode_amount", mode.getModeamount());
		bundle.add("customer_name", share.getString("CustomName", ""));
		bundle.add("customer_level", share.getString("CustomLevel", ""));
		bundle.add("customer_levelname", "");
		bundle.add("total_amount", mode.getModeamount());
		bundle.add("received_name", "");
		bundle.add("received_address", "");
		bundle.add("received_phone", "");
		bundle.add("prizeId", "");
		bundle.add("joinnum", "1");
		String rlt = Hollyphone.getInstance().request(ownerActivity, url,
				bundle, "GET", null, false);
		Log.i("hunter", "|||||||||" + rlt);
		return rlt;
	}
	


}
