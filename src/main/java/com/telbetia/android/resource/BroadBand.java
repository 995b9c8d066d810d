/*
 * A mutable record for one broadband request. Every field is a String that starts as "", and each
 * has a plain getter and setter pair.
 */
package com.telbetia.android.resource;

/**
 * A fresh instance never returns null from a getter. That holds only until a setter stores null,
 * because setters keep whatever they are given.
 */
public class BroadBand
{
	private String id = "";				// 宽带报装申请流水号
	private String install_name = "";	// 装机人姓名
	private String install_type = ""; 	// 装机方式
	private String install_address = "";// 装机地址
	private String telepone_number = "";  // 联系电话
	private String broadband_no = "";  // 宽带必须填写宽带帐号或者宽带帐号相关电话，不知道宽带帐号
	private String move_address = "";     // 拆机后的目的地址
	private String error_status = "";     // 障碍类型
	private String service_type = "";     // 业务种类
	/**
	 * The time is kept as text; nothing here parses or checks its format.
	 */
	private String create_time = "";      // 创建时间
	private String create_number = "";    // 受理人
	private String fix_result = ""; // 修复结果
	/**
	 * The yes/no fields is_fix, is_check and is_finish are Strings, so callers compare text, not
	 * booleans.
	 */
	private String is_fix = "";     // 是否需要修复 
	private String is_check = "";   // 是否需要到现场查看 
	private String is_finish = "";  // 是否办理完毕 
	private String remark = "";           // 备注
	private String service_name = "";
	private String error_name = "";      // 障碍名称


	/**
	 * No getter or setter validates, trims or copies its value.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstall_name() {
		return install_name;
	}

	public void setInstall_name(String install_name) {
		this.install_name = install_name;
	}

	public String getInstall_type() {
		return install_type;
	}

	public void setInstall_type(String install_type) {
		this.install_type = install_type;
	}

	public String getInstall_address() {
		return install_address;
	}

	public void setInstall_address(String install_address) {
		this.install_address = install_address;
	}

	public String getTelepone_number() {
		return telepone_number;
	}

	public void setTelepone_number(String telepone_number) {
		this.telepone_number = telepone_number;
	}

	public String getBroadband_no() {
		return broadband_no;
	}

	public void setBroadband_no(String broadband_no) {
		this.broadband_no = broadband_no;
	}

	public String getMove_address() {
		return move_address;
	}

	public void setMove_address(String move_address) {
		this.move_address = move_address;
	}

	public String getError_status() {
		return error_status;
	}

	public void setError_status(String error_status) {
		this.error_status = error_status;
	}

	public String getService_type() {
		return service_type;
	}

	public void setService_type(String service_type) {
		this.service_type = service_type;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getCreate_number() {
		return create_number;
	}

	public void setCreate_number(String create_number) {
		this.create_number = create_number;
	}

	public String getFix_result() {
		return fix_result;
	}

	public void setFix_result(String fix_result) {
		this.fix_result = fix_result;
	}

	public String getIs_fix() {
		return is_fix;
	}

	public void setIs_fix(String is_fix) {
		this.is_fix = is_fix;
	}

	public String getIs_check() {
		return is_check;
	}

	public void setIs_check(String is_check) {
		this.is_check = is_check;
	}

	public String getIs_finish() {
		return is_finish;
	}

	public void setIs_finish(String is_finish) {
		this.is_finish = is_finish;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * service_name is set and read like the other fields. No other code in this class uses it.
	 */
	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getError_name() {
		return error_name;
	}

	public void setError_name(String error_name) {
		this.error_name = error_name;
	}

}
