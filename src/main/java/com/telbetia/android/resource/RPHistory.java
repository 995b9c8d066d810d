package com.telbetia.android.resource;

/**
 * One change of the user's reward points (returnDTO.creditInfoList from
 * virtualCreditInfo/queryUserCreditInfo), mapped by fastjson.
 */
public class RPHistory {
	/** Time, "yyyy-MM-dd HH:mm:ss"; the list shows the part before the space */
	private String createtime = "";

	/** Points gained */
	private String credit = "";

	/** What the points were given for */
	private String funname = "";

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getFunname() {
		return funname;
	}

	public void setFunname(String funname) {
		this.funname = funname;
	}
}
