package com.telbetia.android.resource;

/**
 * One payment of the user (returnDTO.payRecordList from cs/searchPayRecordDetails), mapped by
 * fastjson.
 */
public class PayRecords {
	/** How it was paid */
	private String payStyle = "";

	/** Amount as text */
	private String payFee = "";

	/** Payment time as text */
	private String payDate = "";

	public String getPayStyle() {
		return payStyle;
	}

	public void setPayStyle(String payStyle) {
		this.payStyle = payStyle;
	}

	public String getPayFee() {
		return payFee;
	}

	public void setPayFee(String payFee) {
		this.payFee = payFee;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}
}
