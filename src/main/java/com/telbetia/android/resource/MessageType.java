/*
 * Shared constants for telling messages apart: int codes for the kind of chat or IVR message, and
 * String names for each kind of service, push, chat, IVR, user and content message. The String
 * names are public static but not final, so any code can reassign one at run time and every later
 * reader sees the new value.
 */
package com.telbetia.android.resource;

import com.telbetia.android.R;

/**
 * 消息类别
 *
 */
public class MessageType {
	public static final int CHATMESSAGE_FROM = 1;
	public static final int CHATMESSAGE_TO = 2;
	public static final int ROBOTMESSAGE_TO = 3;
	
	/**
	 * The IVR kinds take their values from generated R ids, so their numbers are fixed only at
	 * build time; compare against these constants, never against a literal.
	 */
	public static final int TOIVR = R.id.ivr_item_title;
	public static final int FROMIVR = R.id.ivr_item_bg;
	
	//消息：服务摧毁
	public static String SERVICE_DESTORY = "com.telbetia.android.service_destory";
	//消息：服务切换账号
	public static String SERVICE_CHANGEUSER = "com.telbetia.android.service_changeuser";

	//消息：服务推送消息接收
	public static String PUSHMESSAGE_RECEIVE = "com.telbetia.android.message_received";
	//消息：服务推送消息发送
	public static String PUSHMESSAGE_SEND = "com.telbetia.android.message_send";
	//消息：聊天消息接收
	public static String CHATMESSAGE_RECEIVE = "com.telbetia.android.chat_received";
	//消息：IVR结束消息
	public static String IVR_CALL_ONHOOK = "com.telbetia.android.ivr_call_onhook";
	//消息：IVR服务消息
	public static String IVR_SHOW = "com.telbetia.android.ivr_show";
	//消息：获取用户信息
	public static String USER_GETINFO = "com.telbetia.android.user_getuserinfo";
	//消息：切换用户信息
	public static String USER_CHANGEUSER = "com.telbetia.android.user_changeuser";
	
	public static String MESSAGE_SMS = "com.telbetia.android.message_sms";
	public static String MESSAGE_BIZ = "com.telbetia.android.message_biz";
	public static String MESSAGE_IMG = "com.telbetia.android.message_img";
	public static String MESSAGE_VOD = "com.telbetia.android.message_vod";
	public static String MESSAGE_HD = "com.telbetia.android.message_hd";
	public static String MESSAGE_HD2 = "com.telbetia.android.message_hd2";
	public static String MESSAGE_ROBOT = "com.telbetia.android.message_robot";
	public static String MESSAGE_ACTIVITY = "com.telbetia.android.message_activity";
}
