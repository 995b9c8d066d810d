/*
 * Shows the logged-in user's bill summary: usage rings for traffic, SMS and calls, fee, balance
 * and credit figures, points, flow quotas and the tariff name. onCreate reads the user number,
 * brand and product number from the login preferences. onActivityCreated and the refresh button
 * then start five worker threads, each fetching one JSON response through Hollyphone and posting a
 * Message with a result code to myCostsHandler. Workers hand data over in Message.obj or by
 * writing a shared field before sending, and the handler reads it on its own thread to update the
 * views. Only the tariff outcome and error codes 6001 and 9000 hide the spinner; those and a
 * package failure re-enable refresh.
 */
package com.telbetia.android.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telbetia.android.AppointGprsFor3GActivity;
import com.telbetia.android.HuaFeiInfo;
import com.telbetia.android.Login;
import com.telbetia.android.R;
import com.telbetia.android.UserHistoryBillTab;
import com.telbetia.android.UserIntegralInfo;
import com.telbetia.android.UserPayRecords;
import com.telbetia.android.resource.AttentionList;
import com.telbetia.android.resource.GPRS;
import com.telbetia.android.resource.PackageInfo;
import com.telbetia.phone.net.Hollyphone;
import com.telbetia.phone.net.HollyphoneException;
import com.telbetia.phone.net.HollyphoneParameters;
import com.telbetia.phone.ui.widget.ProgressCircle;

import java.io.IOException;
import java.net.MalformedURLException;

//新版个人账单主页
public class MyCostFragmentNew extends Fragment{

	private Activity mActivity;
	/**
	 * Login preferences read once in init; every request below depends on the values taken from
	 * them.
	 */
	private SharedPreferences share;
	/**
	 * Phone number sent as mobileTeleNo or contact_phone in every request; it defaults to an empty
	 * string when the preference is missing.
	 */
	private String userNo;
	/**
	 * Full points text written by the loadJiFen thread before it posts SHOWJIFEN, later handed
	 * unparsed to the points detail screen.
	 */
	private String jiFenInfo;
	private TextView jiFenTxt = null;
	private LinearLayout chargeDetailsMore = null;

	// 3g
	private LinearLayout package_flow3g_ll = null;
	private TextView package_flow3g_name_tv = null;
	private TextView package_flowin_total_tv,
			package_flowin_used_tv, package_flowin_remain_tv,
			package_flow3g_total_tv, package_flow3g_used_tv,
			package_flow3g_remain_tv;
	protected View view;
	/**
	 * Original text colours of the two remaining-flow labels, saved in InitViews so showGrpsInfo
	 * can switch back from red on a later refresh.
	 */
	private ColorStateList flowinRemainColors;
	private ColorStateList flow3gRemainColors;
	private ProgressBar progressLoading;
	private ProgressCircle mCircleTraffic, mCircleSms, mCirclePhone;
	private ProgressBar package_flowin_pb, package_flow3g_pb;
	private TextView package_flow_open_tv, package_flow_change_tv;
	private LinearLayout jiFenDetail;
	private LinearLayout myPaymentrecordsLayout, myHistorybillLayout;
	private TextView mTvTrafficRemains, mTvTrafficUsed, mTvSmsRemains,
			mTvSmsUsed, mTvPhoneRemains, mTvPhoneUsed,
			mTvIntegralAvailable, mTvCreditAvailable, mTvBalanceAvailable,
			mTvCostUsed,mTvProductName;
	private GPRS gprsInfo;
	private String customerBrand, huaFei, ziFei;
	/**
	 * Kept so that a loader whose previous thread is still alive is not started a second time.
	 */
	private Thread threadHuaFei, threadJiFen, threadGPRS, threadPackage;
	/**
	 * Result codes for myCostsHandler; each failure code is its success code minus one. Codes 6001
	 * and 9000 are used as literals for the server status error and any other failure.
	 */
	private final int SHOWHUAFEI = 11;
	private final int SHOWJIFEN = 21;
	private final int SHOWGPRS = 31;
	private final int SHOWZIFEI = 41;
	private final int SHOWPACKAGE = 51;
	private final int HUAFEIFAIL = 10;
	private final int JIFENFAIL = 20;
	private final int GPRSFAILED = 30;
	private final int ZIFEIFAILED = 40;
	private final int PACKAGEFAILED = 50;

	/**
	 * Written by the loadHuaFei thread just before it posts SHOWHUAFEI; the handler parses its
	 * text.
	 */
	private AttentionList attentionList = null;
	private LinearLayout huafei_info_ll;
	private String ziFeiDetails = "";
	/**
	 * Empty after a successful tariff load, otherwise holds the server's error text;
	 * ZiFeiDetailListener opens the detail screen only while it is empty.
	 */
	private String ziFeiError = "";
	private String productNo;
	private Button btnReflash = null;
	private Thread threadZiFei = null;
	/**
	 * Set in init and checked by both flow-package buttons, which show a toast instead of opening
	 * the order screen when it is true.
	 */
	private Boolean isGprsCardUser = false;
	public static MyCostFragmentNew newInstance(Activity activity) {
		final MyCostFragmentNew fragment = new MyCostFragmentNew();
		fragment.mActivity=activity;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * Runs from onCreate, before onCreateView, so the preference values are ready when
	 * onActivityCreated starts the loaders.
	 */
	private void init() {
		// Replaces the activity stored by newInstance with the one this fragment is
		// attached to.
		mActivity=getActivity();
		share = mActivity.getSharedPreferences(Login.LOGIN_INFO, 0);
		userNo = share.getString("UserNo", "");
		customerBrand = share.getString("CustomerBrand", "");
		productNo=share.getString("ProductNo", "");
		// Marks the user when the stored ProductNo equals any entry of GprsCardUser.cardNo; the
		// loop stops at the first match.
		for (int i = 0; i < GprsCardUser.cardNo.length; i++) {
			if (productNo.equals(GprsCardUser.cardNo[i])) {
				isGprsCardUser=true;
				break;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.usercenter_mycost, null);
		InitViews();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The spinner stays visible until a tariff result or an error code reaches the handler.
		progressLoading.setVisibility(View.VISIBLE);
		// Each of the five loaders gets its own thread, and all run at once, so results may reach
		// the handler in any order.
		if (threadPackage == null || !threadPackage.isAlive()) {
			threadPackage = new Thread(loadPackageInfo);
			threadPackage.start();
		}
		if (threadHuaFei == null || !threadHuaFei.isAlive()) {
			threadHuaFei = new Thread(loadHuaFei);
			threadHuaFei.start();
		}
		if (threadGPRS == null || !threadGPRS.isAlive()) {
			threadGPRS = new Thread(loadGPRSInfo);
			threadGPRS.start();
		}
		if (threadJiFen == null || !threadJiFen.isAlive()) {
			threadJiFen = new Thread(loadJiFen);
			threadJiFen.start();
		}
		if (threadZiFei == null || !threadZiFei.isAlive()) {
			threadZiFei = new Thread(loadZiFeiInfo);
			threadZiFei.start();
		}

	}

	private void InitViews() {
		progressLoading = (ProgressBar) view.findViewById(R.id.progressLoading);
		mTvProductName=(TextView)view.findViewById(R.id.tv_product_name);
		btnReflash=(Button)view.findViewById(R.id.btn_reflash);
		// Refresh starts disabled; the handler enables it once a tariff, package or error result
		// arrives.
		btnReflash.setOnClickListener(new reflashListener());
		btnReflash.setEnabled(false);
		//////////////花费区域///////////////
		huafei_info_ll = (LinearLayout) view.findViewById(R.id.home_huafei_info_ll);
		////////////////流量区域//////////////
		mCircleTraffic = (ProgressCircle) view.findViewById(R.id.circle_traffic);
		mCircleSms = (ProgressCircle) view.findViewById(R.id.circle_sms);
		mCirclePhone = (ProgressCircle) view.findViewById(R.id.circle_phone);
		// Rings start full and are redrawn with real shares when SHOWPACKAGE arrives.
		mCircleTraffic.setProgressAtPercent(1f);
		mCircleSms.setProgressAtPercent(1f);
		mCirclePhone.setProgressAtPercent(1f);
		mTvTrafficRemains = (TextView) view.findViewById(R.id.tv_traffic_remains_tiao);
		mTvTrafficUsed = (TextView) view.findViewById(R.id.tv_traffic_used_tiao);
		mTvSmsRemains = (TextView) view.findViewById(R.id.tv_sms_remains_tiao);
		mTvSmsUsed = (TextView) view.findViewById(R.id.tv_sms_used_tiao);
		mTvPhoneRemains = (TextView) view.findViewById(R.id.tv_phone_remains_tiao);
		mTvPhoneUsed = (TextView) view.findViewById(R.id.tv_phone_used_tiao);
		/////////////积分/信用度/余额等////////////
		mTvIntegralAvailable = (TextView) view.findViewById(R.id.tv_integral_available);
		mTvCreditAvailable = (TextView) view.findViewById(R.id.tv_credit_available);
		mTvBalanceAvailable = (TextView) view.findViewById(R.id.tv_balance_available);
		mTvCostUsed = (TextView) view.findViewById(R.id.tv_cost_userd);
		package_flowin_pb = (ProgressBar) view.findViewById(R.id.package_flowin_pb);
		package_flow_open_tv = (TextView) view.findViewById(R.id.package_open_flow_tv);
		package_flowin_total_tv = (TextView) view.findViewById(R.id.package_total_flowin_tv);
		package_flowin_used_tv = (TextView) view.findViewById(R.id.package_used_flowin_tv);
		package_flowin_remain_tv = (TextView) view.findViewById(R.id.package_remain_flowin_tv);
		flowinRemainColors = package_flowin_remain_tv.getTextColors();
		package_flow3g_ll = (LinearLayout) view.findViewById(R.id.package_flow3g_ll);
		package_flow3g_pb = (ProgressBar) view.findViewById(R.id.package_flow3g_pb);
		package_flow_change_tv = (TextView) view.findViewById(R.id.package_change_flow_tv);
		package_flow3g_total_tv = (TextView) view.findViewById(R.id.package_total_flow3g_tv);
		package_flow3g_used_tv = (TextView) view.findViewById(R.id.package_used_flow3g_tv);
		package_flow3g_remain_tv = (TextView) view.findViewById(R.id.package_remain_flow3g_tv);
		flow3gRemainColors = package_flow3g_remain_tv.getTextColors();
		package_flow3g_name_tv = (TextView) view.findViewById(R.id.package_flow3g_name_tv);
		jiFenDetail = (LinearLayout) view.findViewById(R.id.user_jifen_detail);
		myPaymentrecordsLayout = (LinearLayout) view.findViewById(R.id.mymsg_layout);
		myHistorybillLayout = (LinearLayout) view.findViewById(R.id.call_layout);
		jiFenTxt = (TextView) view.findViewById(R.id.num_jifen_value);
		myPaymentrecordsLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						UserPayRecords.class);
				startActivity(intent);
			}
		});
		myHistorybillLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,
						UserHistoryBillTab.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fetches real-time fee data through getData, keeps the first attentionList entry of returnDTO
	 * and posts SHOWHUAFEI or HUAFEIFAIL. Like the other loaders, it waits one second before its
	 * request.
	 */
	private Runnable loadHuaFei = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1000);
				Message message = new Message();
				String huaFeiResult = getData(userNo, "GREALFEE", "realTime");
				// A response without a "success" key makes getString return null, so equals throws
				// and the generic handler below posts 9000.
				if (JSON.parseObject(huaFeiResult).getString("success").equals("true")) {
					JSONObject yourAttObject = JSON.parseObject(huaFeiResult)
							.getJSONObject("returnDTO").getJSONArray("attentionList")
							.getJSONObject(0);
					attentionList = JSON.toJavaObject(yourAttObject, AttentionList.class);
					message.what = SHOWHUAFEI;
				} else {
					message.what = HUAFEIFAIL;
				}
				myCostsHandler.sendMessage(message);
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myCostsHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myCostsHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Fetches points through getData with its own service code and method, and passes only the
	 * number to the handler in Message.obj.
	 */
	private Runnable loadJiFen = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1000);
				Message message = new Message();
				String jiFenResult = getData(userNo, "102011401000", "integralQuery");
				if (JSON.parseObject(jiFenResult).getString("success").equals("true")) {
					JSONArray jiFenList = JSON.parseObject(jiFenResult)
							.getJSONObject("returnDTO").getJSONArray("attentionList");
					jiFenInfo = jiFenList.getJSONObject(0)
							.getString("businessIntro");
					// Texts of ten characters or fewer are treated as no data and reported as
					// JIFENFAIL.
					if (jiFenInfo.length() > 10) {
						// Takes the text between the first colon and the marker string, e.g. an
						// intro reading "...:1200" followed by the marker yields "1200". If the
						// marker is missing, indexOf gives -1, substring throws and the catch
						// below posts 9000.
						String jiFenNum = jiFenInfo.substring(
								jiFenInfo.indexOf(":") + 1,
								jiFenInfo.indexOf("已兑换积分"));

						message.obj = jiFenNum;
						message.what = SHOWJIFEN;
					} else {
						message.what = JIFENFAIL;
					}
				} else {
					message.what = JIFENFAIL;
				}
				myCostsHandler.sendMessage(message);
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myCostsHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myCostsHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Fetches flow quotas for the user and brand, maps returnDTO onto a GPRS object in the shared
	 * gprsInfo field and posts SHOWGPRS for showGrpsInfo to render.
	 */
	private Runnable loadGPRSInfo = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1000);
				Message message = new Message();
				String gprsResult = getGPRSInfo(userNo, customerBrand);
				Log.i("sky", gprsResult);
				if (JSON.parseObject(gprsResult).getString("success").equals("true")) {
					JSONObject gprsList = JSON.parseObject(gprsResult)
							.getJSONObject("returnDTO");
					gprsInfo = JSON.toJavaObject(gprsList, GPRS.class);
					message.what = SHOWGPRS;
				} else {
					message.what = GPRSFAILED;
				}
				myCostsHandler.sendMessage(message);
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myCostsHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myCostsHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Fetches the tariff; on success clears ziFeiError and stores name and description, on failure
	 * stores the server's error text for ZiFeiDetailListener.
	 */
	private Runnable loadZiFeiInfo = new Runnable() {
		public void run() {
			try {
				Thread.sleep(1000);
				Message message = new Message();
				String zifeiResult = getZiFeiInfo(userNo);
				if (JSON.parseObject(zifeiResult).getString("success").equals("true")) {
					ziFeiError = "";
					JSONObject zifeiList = JSON.parseObject(zifeiResult)
							.getJSONObject("returnDTO");
					ziFei = zifeiList.getString("productName");
					ziFeiDetails = zifeiList.getString("description");
					message.what = SHOWZIFEI;
				} else {
					// Keeps the part after the first semicolon, e.g. "code;message" gives
					// "message". An errorString without a semicolon throws here and ends as 9000.
					ziFeiError = JSON.parseObject(zifeiResult).getString("errorString")
							.split(";")[1];
					message.what = ZIFEIFAILED;
				}
				myCostsHandler.sendMessage(message);
			} catch (HollyphoneException e) {
				if (e.getStatusCode() == 6001) {
					Message msg = new Message();
					msg.what = 6001;
					msg.obj = e.getMessage();
					myCostsHandler.sendMessage(msg);
				} else {
					// Unlike the other loaders, any non-6001 status still posts a result, so the
					// spinner is hidden and refresh re-enabled.
					myCostsHandler.sendEmptyMessage(ZIFEIFAILED);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myCostsHandler.sendMessage(msg);
			}
		}
	};
	/**
	 * Fetches package usage, maps returnDTO onto a PackageInfo and passes it in Message.obj, so
	 * this loader shares no field with the handler.
	 */
	private Runnable loadPackageInfo = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(1000);
				Message msg = new Message();
				// Replaces every pair of single quotes with 0, so an empty quoted value such as ''
				// becomes the number 0 before the totals are read with Float.valueOf.
				String result = getPackage(userNo).replace("''", "0");
				if (JSON.parseObject(result).getString("success").equals("true")) {
					JSONObject payObject = JSON.parseObject(result)
							.getJSONObject("returnDTO");
					PackageInfo info = JSON.toJavaObject(payObject,
							PackageInfo.class);
					msg.what = SHOWPACKAGE;
					msg.obj = info;
				} else {
					msg.what = PACKAGEFAILED;
				}
				myCostsHandler.sendMessage(msg);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				myCostsHandler.sendEmptyMessage(9000);
			} catch (IOException e) {
				e.printStackTrace();
				myCostsHandler.sendEmptyMessage(9000);
			} catch (HollyphoneException e) {
				if(e.getStatusCode()==6001){
					Message msg=new Message();
					msg.what=6001;
					msg.obj=e.getMessage();
					myCostsHandler.sendMessage(msg);
				}else{
					myCostsHandler.sendEmptyMessage(9000);
				}
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 9000;
				myCostsHandler.sendMessage(msg);
			}
		}

	};
	/**
	 * Created during fragment construction, so it runs on the looper of the constructing thread;
	 * all view updates below rely on that being the UI thread.
	 */
	Handler myCostsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOWHUAFEI:
				try {
					String info = attentionList.getBusinessIntro();
					// Shorter texts leave the fee section unchanged without a toast.
					if (info.length() > 20) {
						// Values are cut out between fixed markers: start 5 characters after a
						// four-character marker and stop 3 before the next one. If "信用额度" starts
						// at 30, the credit-marker slice ends at 27. A missing marker makes
						// substring throw and the catch shows the fee toast.
						huaFei = info.substring(
								5,
								info.indexOf("信用额度") - 3);
						String credit = info.substring(
								info.indexOf("信用额度") + 5,
								info.indexOf("是否欠费") - 3);
						String ye = info.substring(
								info.indexOf("话费余额") + 5,
								info.indexOf("储备账户余额") - 3);
						String qf = info.substring(
								info.indexOf("是否欠费") + 5,
								info.indexOf("话费余额") - 3);
						// A six-character marker, so the value starts 7 characters later; the last
						// three characters of the text are dropped.
						String savingbalance = info.substring(
								info.indexOf("储备账户余额") + 7,
								info.length() - 3);

						mTvCostUsed.setText(huaFei);
						mTvBalanceAvailable.setText(ye);
						// The integral label receives the text that follows the 储备账户余额 marker.
						mTvIntegralAvailable.setText(savingbalance);
						mTvCreditAvailable.setText(credit);

					}
				} catch (Exception e) {
					Toast.makeText(mActivity,
							mActivity.getString(R.string.huafei_failed),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SHOWJIFEN:
				// The detail listener is attached only after a successful points load, so the row
				// does nothing before that.
				jiFenTxt.setVisibility(View.VISIBLE);
				jiFenTxt.setText(msg.obj.toString());
				jiFenDetail.setClickable(true);
				jiFenDetail.setOnClickListener(new JiFenDetailListener());
				break;
			case SHOWGPRS:
				showGrpsInfo();
				break;
			case SHOWPACKAGE:
				huafei_info_ll.setVisibility(View.VISIBLE);
				//先解析套餐数据，赋值
				PackageInfo info = (PackageInfo) msg.obj;
				mTvProductName.setText(info.getUniProductName());
				// Negative values from the server are clamped to 0 before the shares and labels
				// are computed.
				float trafficTotal = 0,trafficUsed=0,smsTotal=0,smsUsed=0,callTotal=0,callUsed=0;
				trafficTotal = (Float.valueOf(info.getGprsAll()) < 0 ? 0 : Float.valueOf(info.getGprsAll()));
				trafficUsed = (Float.valueOf(info.getUsedGprs()) < 0 ? 0 : Float.valueOf(info.getUsedGprs()));
				smsTotal = (Float.valueOf(info.getSmsAll()) < 0 ? 0 : Float.valueOf(info.getSmsAll()));
				smsUsed = (Float.valueOf(info.getShotMsgCount()) < 0 ? 0 : Float.valueOf(info.getShotMsgCount()));
				callTotal = (Float.valueOf(info.getVoiceAll()) < 0 ? 0 : Float.valueOf(info.getVoiceAll()));
				callUsed = (Float.valueOf(info.getNormalCall()) < 0 ? 0 : Float.valueOf(info.getNormalCall()));
				float percent ;
				// A total that rounds to 0 (below 0.5) counts as no allowance, and the ring is
				// drawn empty. Otherwise the ring shows the remaining share, e.g. total 100 and
				// used 30 give 0.7. Used above total gives a negative share, which is drawn as
				// empty (0).
				if (Math.round(trafficTotal) != 0) {
					percent = (trafficTotal-trafficUsed)/trafficTotal;
					if(percent<0){
						percent = 0f;
					}else if(percent>1){
						percent = (float) 1.0;
					}
					mCircleTraffic.setProgressAtPercent(percent);
				}else{
					mCircleTraffic.setProgressAtPercent(0f);
				}
				if (Math.round(smsTotal) != 0) {
					percent = (smsTotal-smsUsed)/smsTotal;
					if(percent<0){
						percent = 0f;
					}else if(percent>1){
						percent = (float) 1.0;
					}
					mCircleSms.setProgressAtPercent(percent);
				}else{
					mCircleSms.setProgressAtPercent(0f);
				}
				if (Math.round(callTotal) != 0) {
					percent = (callTotal-callUsed)/callTotal;
					if(percent<0){
						percent = 0f;
					}else if(percent>1){
						percent = (float) 1.0;
					}
					mCirclePhone.setProgressAtPercent(percent);
				}else{
					mCirclePhone.setProgressAtPercent(0f);
				}

				// Remaining amounts never show below zero: total 100 and used 130 show 0.0,
				// because the int 0 is widened to float in the conditional.
				mTvTrafficRemains.setText(String.valueOf((trafficTotal-trafficUsed)<0?0:(trafficTotal-trafficUsed)));
				mTvTrafficUsed.setText(String.valueOf(trafficUsed));
				mTvSmsRemains.setText(String.valueOf((smsTotal-smsUsed)<0?0:(smsTotal-smsUsed)));
				mTvSmsUsed.setText(String.valueOf(smsUsed));
				mTvPhoneRemains.setText(String.valueOf((callTotal-callUsed)<0?0:(callTotal-callUsed)));
				mTvPhoneUsed.setText(String.valueOf(callUsed));
				break;
			case ZIFEIFAILED:
				// setClickable(false) stops a listener set by an earlier successful load from
				// firing while this message is shown.
				mTvProductName.setText("请稍后再试...");
				mTvProductName.setClickable(false);
				progressLoading.setVisibility(View.INVISIBLE);
				btnReflash.setEnabled(true);
				break;
			case SHOWZIFEI:
				// Attached only on success; the listener still checks ziFeiError before opening
				// the detail screen.
				mTvProductName.setOnClickListener(new ZiFeiDetailListener());
				mTvProductName.setClickable(true);
				progressLoading.setVisibility(View.INVISIBLE);
				btnReflash.setEnabled(true);
				break;
			case PACKAGEFAILED:
				// A failed package load hides the whole fee section but leaves the spinner for the
				// tariff result to clear.
				huafei_info_ll.setVisibility(View.GONE);
				btnReflash.setEnabled(true);
				break;
			case HUAFEIFAIL:
				Toast.makeText(mActivity,
						mActivity.getString(R.string.huafei_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case JIFENFAIL:
				Toast.makeText(mActivity, mActivity.getString(R.string.jifen_failed),
						Toast.LENGTH_SHORT).show();
				break;
			case GPRSFAILED:
				gprsDownloadFailed();
				break;
			// Server status 6001: the exception message is shown as-is and the screen is unlocked
			// for another refresh.
			case 6001:
				Toast.makeText(mActivity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				progressLoading.setVisibility(View.INVISIBLE);
				btnReflash.setEnabled(true);
				break;
			// Network, parse and other unexpected failures from any loader end here.
			case 9000:
				Toast.makeText(mActivity, R.string.neterror, Toast.LENGTH_SHORT)
						.show();
				progressLoading.setVisibility(View.INVISIBLE);
				btnReflash.setEnabled(true);
				break;
			}
		}

	};
	/**
	 * Renders gprsInfo into the included-flow and 3G-flow rows and chooses between the "open" and
	 * "change" package actions. Any exception, such as a null or non-numeric value, shows the flow
	 * failure toast and leaves the remaining views as they were.
	 */
	private void showGrpsInfo() {

		try {
			int flowintotal, flowinused, flowinremain, flowinout, flow3gtotal, flow3gused, flow3gremain, flow3gout;
			String flow3gname;
			// An empty string counts as 0 and values are rounded to whole megabytes, e.g. "12.6"
			// becomes 13; a null value reaches Float.valueOf and lands in the outer catch.
			flowintotal = Math.round(Float.valueOf(""
					.equals(gprsInfo.getTotalGprs()) ? "0" : gprsInfo
					.getTotalGprs()));
			flowinused = Math.round(Float.valueOf(""
					.equals(gprsInfo.getUseGprs()) ? "0" : gprsInfo
					.getUseGprs()));
			flowinremain = Math.round(Float.valueOf(""
					.equals(gprsInfo.getRemainGprs()) ? "0" : gprsInfo
					.getRemainGprs()));
			flowinout = Math.round(Float.valueOf(""
					.equals(gprsInfo.getFeeGprs()) ? "0" : gprsInfo
					.getFeeGprs()));

			flow3gtotal = Math.round(Float.valueOf(""
					.equals(gprsInfo.getGprsall()) ? "0" : gprsInfo
					.getGprsall()));
			flow3gused = Math.round(Float.valueOf(""
					.equals(gprsInfo.getGprsused()) ? "0" : gprsInfo
					.getGprsused()));
			flow3gremain = Math
					.round(Float.valueOf(""
							.equals(gprsInfo.getGprsleavings()) ? "0"
							: gprsInfo.getGprsleavings()));
			flow3gout = Math.round(Float.valueOf(""
					.equals(gprsInfo.getGprsexceed()) ? "0" : gprsInfo
					.getGprsexceed()));

			flow3gname = gprsInfo.getGprsname();

			package_flowin_total_tv.setText(flowintotal + "M");
			package_flowin_used_tv.setText(flowinused + "M");

			// With nothing left and an overage, the overage is shown as a negative amount in red,
			// e.g. 150 shows "-150M". With nothing left and no overage, the label keeps its
			// previous text.
			if (flowinremain == 0 && flowinout > 0) {
				package_flowin_remain_tv.setText(-flowinout + "M");
				package_flowin_remain_tv.setTextColor(Color.RED);

			} else if (flowinremain > 0) {
				package_flowin_remain_tv.setText(flowinremain + "M");
				package_flowin_remain_tv.setTextColor(flowinRemainColors);
			}

			if (flowintotal != 0) {
				// Bar shows the used share capped at 100, e.g. 30 used of 120 gives 25; with a
				// total of 0 the bar is left unchanged.
				float percent = flowinused * 1.0f / flowintotal;

				if (percent > 1) {
					percent = 1;
				}
				package_flowin_pb.setProgress(Math.round(percent * 100));
			}

			package_flow3g_total_tv.setText(flow3gtotal + "M");
			package_flow3g_used_tv.setText(flow3gused + "M");

			if (flow3gremain == 0 && flow3gout > 0) {
				package_flow3g_remain_tv.setText(-flow3gout + "M");
				package_flow3g_remain_tv.setTextColor(Color.RED);
			} else if (flow3gremain > 0) {
				package_flow3g_remain_tv.setText(flow3gremain + "M");
				package_flow3g_remain_tv.setTextColor(flow3gRemainColors);
			}

			if (flow3gtotal != 0) {
				float percent = flow3gused * 1.0f / flow3gtotal;

				if (percent > 1) {
					percent = 1;
				}

				package_flow3g_pb.setProgress(Math.round(percent * 100));
			}

			// A 3G total above zero shows the 3G row and the "change" action; a zero total hides
			// it and offers "open" instead.
			if (flow3gtotal != 0) {
				package_flow3g_ll.setVisibility(View.VISIBLE);
				try {
					// Shows the last seven characters of the plan name; a shorter or null name
					// throws, and the empty catch leaves the name label as it was.
					String name = flow3gname.substring(
							flow3gname.length() - 7, flow3gname.length());
					package_flow3g_name_tv.setText(name);
					package_flow3g_name_tv.setVisibility(View.VISIBLE);

				} catch (Exception e) {
				}

				package_flow_open_tv.setVisibility(View.INVISIBLE);
				package_flow_change_tv.setVisibility(View.VISIBLE);

				package_flow_change_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if (isGprsCardUser) {
							Toast.makeText(mActivity, "无线上网卡用户无法订购流量包",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent in = new Intent(mActivity,
									AppointGprsFor3GActivity.class);
							// "M" is sent from the change action and "O" from the open action
							// below.
							in.putExtra("openIdentity", "M");
							startActivity(in);
						}

					}
				});
			} else if (flow3gtotal == 0) {
				package_flow3g_ll.setVisibility(View.GONE);
				package_flow_open_tv.setVisibility(View.VISIBLE);
				package_flow_change_tv.setVisibility(View.INVISIBLE);

				package_flow_open_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isGprsCardUser) {
							Toast.makeText(mActivity, "无线上网卡用户无法订购流量包",
									Toast.LENGTH_SHORT).show();
						} else {
							Intent in = new Intent(mActivity,
									AppointGprsFor3GActivity.class);
							in.putExtra("openIdentity", "O");
							startActivity(in);
						}
					}
				});
			}

		} catch (Exception e) {
			Toast.makeText(mActivity, mActivity.getString(R.string.gprs_failed),
					Toast.LENGTH_SHORT).show();
		}

	}

	// 更新流量包失败
	private void gprsDownloadFailed() {
		Toast.makeText(mActivity, mActivity.getString(R.string.gprs_failed),
				Toast.LENGTH_SHORT).show();
	}
	   
	/**
	 * Shared query for fee and points: the same endpoint, with serviceCode and serviceMethod
	 * choosing the data set. Returns the raw response text; network and server errors propagate to
	 * the calling loader.
	 */
	private String getData(String userNo, String serviceCode,
			String serviceMethod) throws MalformedURLException, IOException,
			HollyphoneException {
		String url = Hollyphone.getSERVER() + "cs/searchGuessAttentionDetails";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userNo);
		bundle.add("serviceCode", serviceCode);
		bundle.add("serviceMethod", serviceMethod);
		String rlt = Hollyphone.getInstance().request(mActivity, url, bundle,
				"GET", null);
		return rlt;
	}

	// 3g gprs
	private String getGPRSInfo(String userNo, String customerBrand)
			throws MalformedURLException, IOException, HollyphoneException {

		// Flow quota query, keyed by phone number and customer brand.
		String url = Hollyphone.getSERVER() + "security/queryGprs";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("contact_phone", userNo);
		bundle.add("customerBrand", customerBrand);
		String rlt = Hollyphone.getInstance().request(mActivity, url, bundle,
				"GET", null);
		return rlt;
	}

	private String getZiFeiInfo(String userNo) throws MalformedURLException,
			IOException, HollyphoneException {
		// Tariff query keyed by phone number; the response carries productName and description on
		// success and errorString on failure.
		String url = Hollyphone.getSERVER()
				+ "chargeStandard/searchChargeStandard";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userNo);
		String rlt = Hollyphone.getInstance().request(mActivity, url, bundle,
				"GET", null);
		return rlt;
	}

	private String getPackage(String userNo) throws MalformedURLException,
			IOException, HollyphoneException {
		// Package usage query; loadPackageInfo replaces empty quoted values in the response before
		// parsing.
		String url = Hollyphone.getSERVER() + "cs/searchPackageDetails";
		HollyphoneParameters bundle = new HollyphoneParameters();
		bundle.add("mobileTeleNo", userNo);
		String rlt = Hollyphone.getInstance().request(mActivity, url, bundle,
				"GET", null);
		return rlt;
	}
	/**
	 * 查看积分详情
	 * 
	 */
	private class JiFenDetailListener implements OnClickListener {

		/**
		 * Opens the points screen with the unparsed points text under the key "HuaFeiInfo", using
		 * request code 0.
		 */
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("Type", "JiFen");
			bundle.putString("Name", "您的积分信息如下");
			bundle.putString("HuaFeiInfo", jiFenInfo);

			intent.putExtras(bundle);
			intent.setClass(mActivity, UserIntegralInfo.class);
			startActivityForResult(intent, 0);
		}

	}
	/**
	 * 查看资费详情
	 * 
	 */
	private class ZiFeiDetailListener implements OnClickListener {

		public void onClick(View v) {
			// Opens only while ziFeiError is empty, i.e. when the latest tariff load succeeded.
			if (ziFeiError.equals("")) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("Type", "ZIFEI");
				bundle.putString("Name", "您的资费内容如下");
				bundle.putString("zifeidetails", ziFeiDetails);
				intent.putExtras(bundle);
				intent.setClass(mActivity, HuaFeiInfo.class);
				startActivity(intent);
			}
		}

	}

	class reflashListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Locks the button and shows the spinner before restarting; loaders still running from
			// a previous round are left alone and not restarted.
			btnReflash.setEnabled(false);
			progressLoading.setVisibility(View.VISIBLE);
			if (threadPackage == null || !threadPackage.isAlive()) {
				threadPackage = new Thread(loadPackageInfo);
				threadPackage.start();
			}
			if (threadHuaFei == null || !threadHuaFei.isAlive()) {
				threadHuaFei = new Thread(loadHuaFei);
				threadHuaFei.start();
			}
			if (threadJiFen == null || !threadJiFen.isAlive()) {
				threadJiFen = new Thread(loadJiFen);
				threadJiFen.start();
			}
			if (threadGPRS == null || !threadGPRS.isAlive()) {
				threadGPRS = new Thread(loadGPRSInfo);
				threadGPRS.start();
			}
			if (threadZiFei == null || !threadZiFei.isAlive()) {
				threadZiFei = new Thread(loadZiFeiInfo);
				threadZiFei.start();
			}
		}
		
	}

}
