/*
 * Holds the result of a VIP user lookup as String fields, each defaulting to "" so getters return
 * an empty string rather than null for fields never set. It covers the customer's number, region,
 * brand, plan, join date, account age, VIP card and account manager contact. There is no parsing,
 * so dates and ages stay text.
 */
package com.telbetia.android.resource;

/**
 * VIP用户信息查询
 */

public class UserVipInfo {
	
	/**
	 * 客户号码
	 */
	private String mobileTeleNo = "";
	
	/**
	 * 归属区域
	 */
	private String vestAreaId = "";
	
	/**
	 * 客户品牌
	 */
	private String customerBrand = "";
	
	/**
	 * 客户名称
	 */
	private String customName = "";
	
	/**
	 * 客户类型
	 */
	private String customType = "";
	
	/**
	 * 客户级别
	 */
	private String customLevel = "";
	
	/**
	 * 套餐
	 */
	private String productNo = "";
	
	/**
	 * 入网时间
	 */
	private String startDate = "";
	
	/**
	 * 网龄
	 */
	private String netWork = "";
	
	/**
	 * 客户细分
	 */
	private String customerBrand2 = "";
	
	/**
	 * VIP卡号
	 */
	private String vipNumber = "";
	
	/**
	 * 客户经理
	 */
	private String customManager = "";
	
	/**
	 * 客户经理电话
	 */
	private String managerTele = "";

	public String getMobileTeleNo() {
		return mobileTeleNo;
	}

	public void setMobileTeleNo(String mobileTeleNo) {
		this.mobileTeleNo = mobileTeleNo;
	}

	public String getVestAreaId() {
		return vestAreaId;
	}

	public void setVestAreaId(String vestAreaId) {
		this.vestAreaId = vestAreaId;
	}

	public String getCustomerBrand() {
		return customerBrand;
	}

	public void setCustomerBrand(String customerBrand) {
		this.customerBrand = customerBrand;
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

	public String getProductNo() {
		return productNo;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}

	/**
	 * The start date is kept as text in whatever form was set; nothing here parses or compares it.
	 */
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getNetWork() {
		return netWork;
	}

	public void setNetWork(String netWork) {
		this.netWork = netWork;
	}

	/**
	 * customerBrand2 is a separate field from customerBrand, and setting one never changes the
	 * other.
	 */
	public String getCustomerBrand2() {
		return customerBrand2;
	}

	public void setCustomerBrand2(String customerBrand2) {
		this.customerBrand2 = customerBrand2;
	}

	public String getVipNumber() {
		return vipNumber;
	}

	public void setVipNumber(String vipNumber) {
		this.vipNumber = vipNumber;
	}

	public String getCustomManager() {
		return customManager;
	}

	public void setCustomManager(String customManager) {
		this.customManager = customManager;
	}

	/**
	 * The manager's phone number is stored as given, without normalisation or format checks.
	 */
	public String getManagerTele() {
		return managerTele;
	}

	public void setManagerTele(String managerTele) {
		this.managerTele = managerTele;
	}

	
	
}
