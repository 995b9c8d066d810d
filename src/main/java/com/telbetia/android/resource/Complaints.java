/*
 * A mutable record for one complaint ticket. All fields are Strings defaulting to "", with getters
 * and setters that do no checking.
 */
package com.telbetia.android.resource;

public class Complaints
{
	private String mainSheetFlowNo = "";	// 主单流水号
	private String acceptTime = "";	// 受理时间
	private String mobileTeleNo = ""; 	// 用户手机号
	/**
	 * Held as a single String, not a collection; any splitting into buttons happens outside this
	 * class.
	 */
	private String buttonList = ""; 	// 按钮列表
	private String mainStatus = "";// 主单状态
	private String problemTypeName = "";// 问题类型
	private String dealTime = "";// 办理时间
	private String dealAgentCode = "";// 办理人编号
	private String dealAgentTeleNo = "";// 办理人电话
	private String content = "";         // 办理处理内容

	public String getMainSheetFlowNo() {
		return mainSheetFlowNo;
	}

	public void setMainSheetFlowNo(String mainSheetFlowNo) {
		this.mainSheetFlowNo = mainSheetFlowNo;
	}

	public String getAcceptTime() {
		return acceptTime;
	}

	public void setAcceptTime(String acceptTime) {
		this.acceptTime = acceptTime;
	}

	public String getMobileTeleNo() {
		return mobileTeleNo;
	}

	public void setMobileTeleNo(String mobileTeleNo) {
		this.mobileTeleNo = mobileTeleNo;
	}

	public String getButtonList() {
		return buttonList;
	}

	/**
	 * Replaces the whole button text at once.
	 */
	public void setButtonList(String buttonList) {
		this.buttonList = buttonList;
	}

	public String getMainStatus() {
		return mainStatus;
	}

	public void setMainStatus(String mainStatus) {
		this.mainStatus = mainStatus;
	}

	public String getProblemTypeName() {
		return problemTypeName;
	}

	public void setProblemTypeName(String problemTypeName) {
		this.problemTypeName = problemTypeName;
	}

	public String getDealTime() {
		return dealTime;
	}

	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}

	public String getDealAgentCode() {
		return dealAgentCode;
	}

	public void setDealAgentCode(String dealAgentCode) {
		this.dealAgentCode = dealAgentCode;
	}

	public String getDealAgentTeleNo() {
		return dealAgentTeleNo;
	}

	public void setDealAgentTeleNo(String dealAgentTeleNo) {
		this.dealAgentTeleNo = dealAgentTeleNo;
	}

	public String getContent() {
		return content;
	}

	/**
	 * A null argument is stored as it is, so getContent can then return null.
	 */
	public void setContent(String content) {
		this.content = content;
	}

}
