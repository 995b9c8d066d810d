package com.telbetia.android.resource;

/**
 * One customer-service chat message as stored in the chatmsg table (DBAdapter) and shown by
 * ChatActivity. type tells who sent it; msgtype what it holds.
 */
public class ChatMessage {
	/**
	 * Message id; the table key. A message the user writes gets a new one here: it is stored
	 * before it is sent, updated by it after, and sent as the messageid.
	 */
	private String msgid = java.util.UUID.randomUUID().toString();

	/**
	 * Who sent it: MessageType.CHATMESSAGE_FROM (1, the service), CHATMESSAGE_TO (2, the user) or
	 * ROBOTMESSAGE_TO (3, a robot answer).
	 */
	private int type;

	/** A MessageType message kind (text, image, video, robot) */
	private String msgtype;

	/** Send state of the user's own messages: 0 sending, 1 sent, 2 failed */
	private int sendStatus;

	/** Text of a text message */
	private String title;

	/** Send time, epoch milliseconds */
	private long sendtime;

	private String date;

	/** Local path of an image message */
	private String cover;

	/** Stored in the content column */
	private String digest;

	/** Link of a video message */
	private String url;

	/** The titleincover column */
	private String titleincov;

	/** Robot answer articles as JSON text; "" for other messages (the column is NOT NULL) */
	private String robotMsg = "";

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getSendtime() {
		return sendtime;
	}

	public void setSendtime(long sendtime) {
		this.sendtime = sendtime;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDigest() {
		return digest;
	}

	public void setDigest(String digest) {
		this.digest = digest;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitleincov() {
		return titleincov;
	}

	public void setTitleincov(String titleincov) {
		this.titleincov = titleincov;
	}

	public String getRobotMsg() {
		return robotMsg;
	}

	public void setRobotMsg(String robotMsg) {
		this.robotMsg = robotMsg;
	}
}
