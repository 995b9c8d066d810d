/*
 * Maps screen names to menu code strings. getCallCode returns "" for a name that is not in the
 * table.
 */
package com.telbetia.android.resource;

import java.util.Hashtable;

public class ApiCall {
    /**
     * The codes nest by prefix. "011" is the main screen, "0110" extends it, and deeper screens
     * add two digits per level, as in "01101" → "0110101" → "011010101". A value may repeat, and
     * some entries carry text after ";".
     */
    private Hashtable<String, String> mMenucode = new Hashtable<String, String>();

    public ApiCall() {
        mMenucode.put("MainActivityNew", "011;");
        mMenucode.put("Login", "0110;");
        mMenucode.put("AppointmentServiceActivity", "01101;");
        mMenucode.put("NetServiceActivity", "0110101;");
        mMenucode.put("BroadBandInstallActivity", "011010101;");
        mMenucode.put("BroadBandMoveActivity", "011010102;");
        mMenucode.put("BroadBandDeleteActivity", "011010103;");
        mMenucode.put("New3gActivity", "0110102;");
        mMenucode.put("New3g186Activity", "011010201;");
        mMenucode.put("New3gphoneActivity", "011010202;");
        mMenucode.put("Appoint3GBusinessActivity", "0110103;");
        mMenucode.put("AppointDataCardActivity", "011010301;");
        mMenucode.put("AppointWoSeeHBActivity", "011010302;");
        mMenucode.put("AppointGprsFor3GActivity", "011010303;");
        mMenucode.put("ComplaintMenu", "01102;");
        mMenucode.put("ComplaintsRecords", "0110201;");
        mMenucode.put("ComplaintMain", "011020101;");
        mMenucode.put("NetRepairActivity", "0110202;");
        mMenucode.put("NetWorkComplaint", "011020201;");
        mMenucode.put("FeedBackActivity", "0110203;");
        mMenucode.put("ChatActivity", "01103;");
        // Text after ";" distinguishes entries that share a code. UserService is "01107;", while
        // UserFeeInfo and UserIntegralInfo are "01107;1" and "01107;3".
        mMenucode.put("MediaClassifyContentActivity", "0110401;1");
        mMenucode.put("MediaWebActivity", "0110402;");
        mMenucode.put("CommentActivity", "0110404;");
        mMenucode.put("PushMsgActivity", "01105;");
        mMenucode.put("NewActivityList", "01106;");
        mMenucode.put("NewActivityDetail", "01106;");
        mMenucode.put("UserService", "01107;");
        mMenucode.put("Xuanling1Activity", "0110702;");
        mMenucode.put("XuanMyXuanLingActivity", "011070208;");
        mMenucode.put("PlayerActivity", "011070210;");
        mMenucode.put("UserHistoryIntegralTab", "0110705;");
        mMenucode.put("UserPayRecords", "0110706;");
        mMenucode.put("UserHistoryBillTab", "0110707;");
        mMenucode.put("HuaFeiInfo", "0110708;");
        mMenucode.put("UserFeeInfo", "01107;1");
        mMenucode.put("UserIntegralInfo", "01107;3");
        mMenucode.put("NavigationInfoActivity", "0110801;0");
        mMenucode.put("CommPhoneActivity", "0110803;");
        mMenucode.put("CommLinkOrPhoneInfoAct", "011080301;");
        mMenucode.put("SmsTypeActivity", "0110802;");
        mMenucode.put("SmsListActivity","011080201;1");
        mMenucode.put("SearchActivity", "01109;");
        mMenucode.put("IvrActivity", "01110;");
        mMenucode.put("Realname_registration", "01112");
    }

    /**
     * Hashtable rejects null keys, so a null apiurl throws NullPointerException here instead of
     * returning "".
     */
    public String getCallCode(String apiurl) {
        if (mMenucode.containsKey(apiurl))
            return mMenucode.get(apiurl);
        else
            return "";
    }
}
