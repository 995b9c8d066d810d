/*
 * Holds the signed-in user's profile as String fields defaulting to "", plus an int intervalTime
 * that starts at 5000. The fields are independent and set only through their setters; nothing here
 * validates or links them.
 */
package com.telbetia.android.resource;

/**
 * 用户信息
 */

public class UserInfo {
	
	/**
	* 登录标志
	*/
	private String loginFlag  = "";
	
	/**
	 * 客户品牌
	 */
	private String customerBrand  = "";
	
	/**
	 * 归属区域
	 */
	private String vestAreaId  = "";
	
	/**
	 * 客户名称
	 */
	private String customName  = "";
	
	/**
	 * 客户类型
	 */
	private String customType  = "";
	
	/**
	 * 客户级别
	 */
	private String customLevel  = "";
	
	/**
	 * 套餐
	 */
	private String productNo  = "";
	
	/**
	 * 更新时间间隔
	 */
	private int intervalTime = 5000;

	public String getLoginFlag() {
		return loginFlag;
	}

	public void setLoginFlag(String loginFlag) {
		this.loginFlag = loginFlag;
	}

	public String getCustomerBrand() {
		return customerBrand;
	}

	public void setCustomerBrand(String customerBrand) {
		this.customerBrand = customerBrand;
	}

	public String getVestAreaId() {
		return vestAreaId;
	}

	public void setVestAreaId(String vestAreaId) {
		this.vestAreaId = vestAreaId;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public String getCustomType() {
		return customType;
	}

	public void setCustomType(String customType) {
		this.customType = customType;
	}

	public String getCustomLevel() {
		return customLevel;
	}

	public void setCustomLevel(String customLevel) {
		this.customLevel = customLevel;
	}

	/**
	 * Returns 5000 until setIntervalTime is called; no range is enforced, so zero or a negative
	 * value is kept exactly as given.
	 */
	public int getIntervalTime() {
		return intervalTime;
	}

	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
	
	
}
