/*
 * Resolves a menu code string to the Activity class it opens and to the extras Bundle to hand that
 * class. The constructor fills two Hashtables once, and getActivity and getBundle then only read
 * them, keyed by the same code. A caller takes the class from getActivity and the extras from
 * getBundle: codes with no stored extras get a fresh empty Bundle, and codes with no class get
 * null. Codes nest by suffix, e.g. "01101" → "0110101" → "011010101", but lookups match the whole
 * string exactly and never fall back to a shorter prefix.
 */
package com.telbetia.android.resource;

import android.os.Bundle;

import com.telbetia.android.AppointBusiness3GActivity;
import com.telbetia.android.AppointBusinessActivity;
import com.telbetia.android.AppointDataCardActivity;
import com.telbetia.android.AppointGprsFor3GActivity;
import com.telbetia.android.AppointWoSeeHBActivity;
import com.telbetia.android.AppointmentServiceActivity;
import com.telbetia.android.BroadBandDeleteActivity;
import com.telbetia.android.BroadBandInstallActivity;
import com.telbetia.android.BroadBandMoveActivity;
import com.telbetia.android.ChatActivity;
import com.telbetia.android.CommPhoneActivity;
import com.telbetia.android.ComplaintMain;
import com.telbetia.android.ComplaintMenu;
import com.telbetia.android.FeedBackActivity;
import com.telbetia.android.HuaFeiInfo;
import com.telbetia.android.IvrActivity;
import com.telbetia.android.Login;
import com.telbetia.android.MainActivityNew;
import com.telbetia.android.MediaCenterTab;
import com.telbetia.android.MoreActivity;
import com.telbetia.android.NavigationInfoActivity;
import com.telbetia.android.NetServiceActivity;
import com.telbetia.android.NetWorkComplaint;
import com.telbetia.android.New3g186Activity;
import com.telbetia.android.New3gActivity;
import com.telbetia.android.New3gphoneActivity;
import com.telbetia.android.NewActivityList;
import com.telbetia.android.PushMsgActivity;
import com.telbetia.android.Realname_registration;
import com.telbetia.android.SearchActivity;
import com.telbetia.android.SmsTypeActivity;
import com.telbetia.android.UserCenterNew;
import com.telbetia.android.UserHistoryBillTab;
import com.telbetia.android.UserHistoryIntegralTab;
import com.telbetia.android.UserPayRecords;
import com.telbetia.android.UserServiceGroupTab;
import com.telbetia.android.Xuanling1Activity;

import java.util.Hashtable;

/**
 * 菜单对应的activity
 * 
 */
public class MenuCode {
	/**
	 * Code-to-class table. Hashtable accepts no null key or value, so each entry must name a
	 * class, and a lookup with a null code throws NullPointerException.
	 */
	private Hashtable<String, Class<?>> mMenucode = new Hashtable<String, Class<?>>();
	/**
	 * Extras keyed by the same codes as mMenucode, holding only codes whose target gets extra
	 * data; the two tables are read separately, so a code may be in one and not the other.
	 */
	private Hashtable<String,Bundle> mBundle = new Hashtable<String, Bundle>();
	public MenuCode()
	{
		//主菜单
		mMenucode.put("011", MainActivityNew.class);		
		// put replaces any earlier value for the same key, so a code entered twice keeps only its
		// last class; each code must appear once in this constructor.
		mMenucode.put("0110", Login.class);
		//----------------------------业务办理模块--------------------------------
		mMenucode.put("01101", AppointmentServiceActivity.class);
		//----主要业务
		mMenucode.put("0110101", NetServiceActivity.class);
		//------推荐套餐办理
		mMenucode.put("011010101", BroadBandInstallActivity.class);
		mMenucode.put("011010102", BroadBandMoveActivity.class);
		mMenucode.put("011010103", BroadBandDeleteActivity.class);
		
		//----186业务
		mMenucode.put("0110102", New3gActivity.class);
		mMenucode.put("011010201", New3g186Activity.class);
		mMenucode.put("011010202", New3gphoneActivity.class);	
		
		//----3G办理
		mMenucode.put("0110103", AppointBusiness3GActivity.class);
		// Four codes open the same class and differ only by the "id" extra stored in mBundle.
		// "011010301" and "011010302" open the data card's and Wo-Watch Hubei's own forms, which
		// read no id. "011010303" opens another class and has no bundle, so no id 3 is ever set.
		mMenucode.put("011010301", AppointDataCardActivity.class);
		mMenucode.put("011010302", AppointWoSeeHBActivity.class);
		mMenucode.put("011010303", AppointGprsFor3GActivity.class);
		mMenucode.put("011010304", AppointBusinessActivity.class);
		mMenucode.put("011010305", AppointBusinessActivity.class);
		mMenucode.put("011010306", AppointBusinessActivity.class);
		mMenucode.put("011010307", AppointBusinessActivity.class);
		
		//---------------------------投诉建议模块----------------------------------
		mMenucode.put("01102", ComplaintMenu.class);
		// ---家宽故障投诉
		mMenucode.put("011020101", ComplaintMain.class);
		
		// ---号码通故障投诉
		mMenucode.put("011020201", NetWorkComplaint.class);
		
		// 意见反馈
		mMenucode.put("0110203", FeedBackActivity.class);
		
		//-------------------------------我来找人模块---------------------------------
		mMenucode.put("01103",ChatActivity.class);
		
		//-------------------------------------娱乐中心-----------------------------
		mMenucode.put("01104", MediaCenterTab.class);
				
		//------------------------------------信息公告--------------------------------
		mMenucode.put("01105", PushMsgActivity.class);
		
		//------------------------------------我要找活动--------------------------------	
		mMenucode.put("01106",NewActivityList.class);
		
		//-------------------------------------个人中心---------------------------------
		mMenucode.put("01107", UserServiceGroupTab.class);
			//------宣令提醒
			mMenucode.put("0110702",Xuanling1Activity.class);
			//-----我的工币
			mMenucode.put("0110705",UserHistoryIntegralTab.class);
			//-----历史缴费
			mMenucode.put("0110706",UserPayRecords.class);
			//------历史账单
			mMenucode.put("0110707",UserHistoryBillTab.class);
			//-----话费明细
			mMenucode.put("0110708",HuaFeiInfo.class);
			
		//---------------------------------------通讯录查询------------------------------------
		mMenucode.put("0110801",NavigationInfoActivity.class);
		//---------------------------------------通讯录查询------------------------------------
		mMenucode.put("0110803",CommPhoneActivity.class);
		//---------------------------------------漏接电话提醒------------------------------------
		mMenucode.put("0110804",com.telbetia.android.MissedCallListActivity.class);
		
		//---------------------------------------短信菜单------------------------------------
		mMenucode.put("0110802",SmsTypeActivity.class);
		//---------------------------------------更多功能------------------------------------
		mMenucode.put("01108",MoreActivity.class);
		
		//-----------------------------------------搜索菜单------------------------------
		mMenucode.put("01109", SearchActivity.class);

		//---------------------IVR菜单---------------------------
		mMenucode.put("01110", IvrActivity.class);

		// ---------------------实名注册---------------------------
		mMenucode.put("01112", Realname_registration.class);

		// Each code gets its own Bundle object. getBundle hands back this stored instance, not a
		// copy, so extras a caller adds to it stay for every later lookup of that code on this
		// MenuCode.
		Bundle m1 = new Bundle();
		// The id equals the code's last two digits: "011010301" carries 1, "011010307" carries 7.
		m1.putInt("id",1);
		mBundle.put("011010301", m1);
		Bundle m2 = new Bundle();
		m2.putInt("id",2);
		mBundle.put("011010302", m2);
		Bundle m4 = new Bundle();
		m4.putInt("id",4);
		mBundle.put("011010304", m4);
		Bundle m5 = new Bundle();
		m5.putInt("id",5);
		mBundle.put("011010305", m5);
		Bundle m6 = new Bundle();
		m6.putInt("id",6);
		mBundle.put("011010306", m6);
		Bundle m7 = new Bundle();
		m7.putInt("id",7);
		mBundle.put("011010307", m7);
		// 实名登记 by code opens the form, as the real-name check's case 6 does
		Bundle realname = new Bundle();
		// Stored with putString, so the receiver must read it with getString; getInt or getBoolean
		// on this key would not return it.
		realname.putString("checkhuifu", "no");
		mBundle.put("01112", realname);
	}
	
	/**
	 * Returns the class registered for exactly this code, or null when none is: "0110201" gives
	 * null even though "011020101" is registered. Callers must check for null before launching.
	 */
	public Class<?> getActivity(String menucode)
	{
		return mMenucode.containsKey(menucode) ? mMenucode.get(menucode) : null;
	}
	
	/**
	 * Never returns null for a non-null code: "011010304" yields the stored Bundle with id 4,
	 * while "011" yields a new empty Bundle, made afresh on each call so changes to it are not
	 * kept.
	 */
	public Bundle getBundle(String menucode)
	{
		return mBundle.containsKey(menucode) ? mBundle.get(menucode) : new Bundle();
	}
}
