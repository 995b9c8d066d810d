/*
 * A mutable record for one business application. Every field is a String defaulting to "", with
 * unvalidated getters and setters.
 */
package com.telbetia.android.resource;

public class BusinessNew
{
	private String business_type = "";		// 业务类型
	private String contact_name = "";		// 联系人
	private String contact_telephone = "";	// 联系电话
	private String command_type = "";		// 受理方式
	private String mobile_type ="" ;		// 手机类型
	private String address = "";			// 地址
	/**
	 * create_time and update_time are plain text and are not parsed here.
	 */
	private String create_time = "";		// 申请时间
	/**
	 * This flag is a String, so its value is whatever text was set, not a boolean.
	 */
	private String is_treatment = "";		// 是否处理完毕
	private String update_time = "";		// 处理时间
	private String treat_result = "";		// 办理结果
	private String remark = "";		// 备注

	public String getBusiness_type() {
		return business_type;
	}

	/**
	 * Setters store the argument as given, so a null passed in replaces the "" default.
	 */
	public void setBusiness_type(String business_type) {
		this.business_type = business_type;
	}

	public String getContact_name() {
		return contact_name;
	}

	public void setContact_name(String contact_name) {
		this.contact_name = contact_name;
	}

	public String getContact_telephone() {
		return contact_telephone;
	}

	public void setContact_telephone(String contact_telephone) {
		this.contact_telephone = contact_telephone;
	}

	public String getCommand_type() {
		return command_type;
	}

	public void setCommand_type(String command_type) {
		this.command_type = command_type;
	}

	public String getMobile_type() {
		return mobile_type;
	}

	public void setMobile_type(String mobile_type) {
		this.mobile_type = mobile_type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getIs_treatment() {
		return is_treatment;
	}

	public void setIs_treatment(String is_treatment) {
		this.is_treatment = is_treatment;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getTreat_result() {
		return treat_result;
	}

	public void setTreat_result(String treat_result) {
		this.treat_result = treat_result;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
