package com.telbetia.android.resource;

/**
 * One push message as stored in the pushmsg table (DBAdapter) and shown in the message box.
 * Filled by PushService from the push server, and by DBAdapter when reading rows back.
 */
public class BizMessage {
	/** Message id; the table key, so a repeated id is not stored twice */
	private String msgid;

	/** Kind of message: a MessageType value, "60" for an activity or "70" for a dated notice */
	private String msgtype;

	private String title;

	/** Creation time, epoch milliseconds as text */
	private String createtime;

	/** Date of a "70" notice */
	private String date;

	/** Local path of the downloaded cover image */
	private String cover;

	/** Body text; stored in the content column */
	private String digest;

	/** Link of the full content */
	private String url;

	/** Title drawn on the cover; the titleincover column */
	private String titleincov;

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(String msgtype) {
		this.msgtype = msgtype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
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
}
