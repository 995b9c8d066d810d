package com.telbetia.android.resource;

/**
 * One points exchange of the user (returnDTO.exchangeList from
 * virtualCreditExInfo/queryUserCreditExInfo), mapped by fastjson.
 */
public class RPExchangeHistory {
	/** Exchange time, "yyyy-MM-dd HH:mm:ss"; the list shows the part before the space */
	private String createtime = "";

	/** Points spent */
	private String prizecredit = "";

	private String prizename = "";

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getPrizecredit() {
		return prizecredit;
	}

	public void setPrizecredit(String prizecredit) {
		this.prizecredit = prizecredit;
	}

	public String getPrizename() {
		return prizename;
	}

	public void setPrizename(String prizename) {
		this.prizename = prizename;
	}
}
