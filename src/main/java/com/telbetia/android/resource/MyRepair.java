/*
 * Holds one repair record as Strings, each starting empty, with a getter and setter per field and
 * no checks. The status flags isTreatment, isCheck and isFinish and the time createTime are text,
 * not boolean or date types, so a caller compares or parses their content itself.
 */
package com.telbetia.android.resource;

public class MyRepair {
	/**
	 * Every field starts as "" and a setter may store null, after which its getter returns null.
	 */
	private String id = "";
	private String mobileTeleNo="";
	private String maintenanceType="";
	private String serviceName="";
	private String problemName="";
	/**
	 * Kept as raw text: ordering records by it works only if every value uses the same fixed-width
	 * format.
	 */
	private String createTime="";
	private String isTreatment="";
	private String isCheck="";
	private String isFinish="";
	private String fixResult="";
	private String remark="";
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMobileTeleNo() {
		return mobileTeleNo;
	}
	public void setMobileTeleNo(String mobileTeleNo) {
		this.mobileTeleNo = mobileTeleNo;
	}
	public String getMaintenanceType() {
		return maintenanceType;
	}
	public void setMaintenanceType(String maintenanceType) {
		this.maintenanceType = maintenanceType;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getProblemName() {
		return problemName;
	}
	public void setProblemName(String problemName) {
		this.problemName = problemName;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getIsTreatment() {
		return isTreatment;
	}
	public void setIsTreatment(String isTreatment) {
		this.isTreatment = isTreatment;
	}
	public String getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}
	public String getIsFinish() {
		return isFinish;
	}
	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}
	public String getFixResult() {
		return fixResult;
	}
	public void setFixResult(String fixResult) {
		this.fixResult = fixResult;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
