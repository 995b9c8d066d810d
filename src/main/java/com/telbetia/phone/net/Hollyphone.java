package com.telbetia.phone.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

/**
 * The app's HTTP client: the addresses of the backend services and one request call that returns
 * the reply text. The four server addresses ("host:port") start at the app's defaults and are
 * replaced by what the server-address config call hands out. One instance keeps the session
 * cookies of every call.
 */
public class Hollyphone {

	/** errorString code of a refused call whose text is meant for the user (e.g. an expired session). */
	public static final String SERVER_MESSAGE_CODE = "6001";

	/** Main HPService (type "server_8881" of the config call). */
	private static String MAINSERVERIP = "203.0.113.38:8881";
	/** Chat and IVR service ("server_8082"). */
	private static String CHATSERVERIP = "203.0.113.38:8082";
	/** socket.io push service ("server_3001"). */
	private static String PUSHSERVERIP = "203.0.113.38:3001";
	/** Media service: articles, comments, search and their pages ("server_8011"). */
	private static String MEDIASERVERIP = "203.0.113.10:8011";

	private static Hollyphone mInstance = null;

	private final CookieManager mCookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	private Hollyphone() {
	}

	public static synchronized Hollyphone getInstance() {
		if (mInstance == null) {
			mInstance = new Hollyphone();
		}
		return mInstance;
	}

	public static String getMAINSERVERIP() {
		return MAINSERVERIP;
	}

	public static void setMAINSERVERIP(String ip) {
		MAINSERVERIP = ip;
	}

	public static String getCHATSERVERIP() {
		return CHATSERVERIP;
	}

	public static void setCHATSERVERIP(String ip) {
		CHATSERVERIP = ip;
	}

	public static String getPUSHSERVERIP() {
		return PUSHSERVERIP;
	}

	public static void setPUSHSERVERIP(String ip) {
		PUSHSERVERIP = ip;
	}

	public static String getMEDIASERVERIP() {
		return MEDIASERVERIP;
	}

	public static void setMEDIASERVERIP(String ip) {
		MEDIASERVERIP = ip;
	}

	/** Base of the main HPService calls, e.g. getSERVER()+"security/securityLogin2". */
	public static String getSERVER() {
		return "http://" + MAINSERVERIP + "/HPService/jersey/";
	}

	/** Base of the real-name photo upload servlets (FileUploadServlet1..4). */
	public static String getImageSERVER() {
		return "http://" + MAINSERVERIP + "/HPService/";
	}

	/** The XML that announces a new app version. */
	public static String getUPDATESERVER() {
		return "http://" + MAINSERVERIP + "/HPService/update/update.xml";
	}

	/** Base of the chat calls (clientFindChatAction, ...). */
	public static String getCHATSERVER() {
		return "http://" + CHATSERVERIP + "/HPChat/";
	}

	/** Where chat pictures are posted; the reply carries onlineImgUrl. */
	public static String getIMGUPLOADSERVER() {
		return "http://" + CHATSERVERIP + "/HPChat/uploadImageAction";
	}

	/** Base of the visual IVR calls (queryIvrMenu, sendMenucode, ...). */
	public static String getIVRSERVER() {
		return "http://" + CHATSERVERIP + "/HPIvr/";
	}

	/** The socket.io push endpoint. */
	public static String getPUSHSERVER() {
		return "http://" + PUSHSERVERIP;
	}

	/** Base of the media article and comment calls. */
	public static String getMEDIACOMMENTSERVER() {
		return "http://" + MEDIASERVERIP + "/HPMedia/";
	}

	/** Base of the media search call. */
	public static String getMEDIASEARCHSERVER() {
		return "http://" + MEDIASERVERIP + "/HPSearch/";
	}

	/** Prefix of media images and article pages. */
	public static String getMEDIADOMAIN() {
		return "http://" + MEDIASERVERIP + "/";
	}

	/**
	 * Sends a request and returns the reply text; a refusal with a message for the user becomes
	 * a 6001 HollyphoneException (see the six-argument form).
	 */
	public String request(Context context, String url, HollyphoneParameters params, String httpMethod,
			Map<String, String> headers) throws HollyphoneException {
		return request(context, url, params, httpMethod, headers, true);
	}

	/**
	 * Sends a request ("GET": parameters in the query string, "POST": as a form) and returns the
	 * reply text. headers are extra request headers, or null. With checkReply, a reply
	 * {"success":false, "errorString":"6001;text"} throws HollyphoneException 6001 carrying text;
	 * any other reply, and every reply without checkReply, is returned as it is. Every other
	 * failure throws HollyphoneException 9000.
	 */
	public String request(Context context, String url, HollyphoneParameters params, String httpMethod,
			Map<String, String> headers, boolean checkReply) throws HollyphoneException {
		String result;
		try {
			result = Utility.openUrl(url, httpMethod, params, headers, mCookies);
		} catch (Exception e) {
			throw new HollyphoneException(e, HollyphoneException.OTHER);
		}
		if (checkReply) {
			checkServerMessage(result);
		}
		return result;
	}

	/** Throws 6001 with the text after ';' when the reply is a refusal coded 6001. */
	private static void checkServerMessage(String result) throws HollyphoneException {
		JSONObject reply;
		try {
			Object parsed = JSON.parse(result);
			if (!(parsed instanceof JSONObject)) {
				return;
			}
			reply = (JSONObject) parsed;
		} catch (Exception e) {
			// not a JSON envelope (XML, plain text): the caller reads it
			return;
		}
		if (!"false".equalsIgnoreCase(String.valueOf(reply.get("success")))) {
			return;
		}
		String error = reply.getString("errorString");
		if (error == null) {
			return;
		}
		int semi = error.indexOf(';');
		String code = (semi < 0 ? error : error.substring(0, semi)).trim();
		if (SERVER_MESSAGE_CODE.equals(code)) {
			throw new HollyphoneException(semi < 0 ? "" : error.substring(semi + 1),
					HollyphoneException.SERVER_MESSAGE);
		}
	}
}
