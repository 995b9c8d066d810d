package com.telbetia.android.resource;

/**
 * One booked business of the user (returnDTO.reservationBizList from
 * bussinessHandle/queryReservationBiz), mapped by fastjson. Every field starts as "".
 */
public class MyOrder {
	/** Service code, e.g. "10010001001" */
	private String serviceType = "";

	/** Business shown in the row */
	private String businessType = "";

	private String serviceName = "";

	/** Number the booking is for */
	private String telephone = "";

	/** Detail of the business; shown in brackets when not "" */
	private String businessTypeName = "";

	/** Booking time as text */
	private String createTime = "";

	/** Handling state as text */
	private String isFix = "";

	/** Handling result */
	private String fixResult = "";

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getBusinessTypeName() {
		return businessTypeName;
	}

	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getIsFix() {
		return isFix;
	}

	public void setIsFix(String isFix) {
		this.isFix = isFix;
	}

	public String getFixResult() {
		return fixResult;
	}

	public void setFixResult(String fixResult) {
		this.fixResult = fixResult;
	}
}
