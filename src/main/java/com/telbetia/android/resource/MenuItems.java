/*
 * Carries one menu entry's attributes, every one a String, through plain getters and setters with
 * no checks or conversion. Each field starts as an empty string, so a getter returns "" rather
 * than null for anything never set.
 */
package com.telbetia.android.resource;

/**
 * 菜单项
 * 
 */
public class MenuItems {
	private String id="";

	private String menucode="";

	private String menuname="";

	private String menudescribe="";

	/**
	 * Order held as text: sorting items by it compares strings, so "10" comes before "9" unless
	 * the value is parsed to a number first.
	 */
	private String menuorder="";

	private String menutype="";

	private String menuaddress="";

	private String effective="";

	private String redirecttype="";

	/**
	 * A count kept as text; parse it before arithmetic, and expect "" when never set, which
	 * Integer.parseInt rejects.
	 */
	private String datacount="";

	private String iconname="";

	private String icontype="";
	
	private String remark1="";
	
	private String remark2="";
	
	private String remark3="";
	

	public String getId() {
		return id;
	}

	/**
	 * Setters store whatever they get, including null, which replaces the "" default; after
	 * setId(null), getId returns null.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getMenucode() {
		return menucode;
	}

	public void setMenucode(String menucode) {
		this.menucode = menucode;
	}

	public String getMenuname() {
		return menuname;
	}

	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getMenudescribe() {
		return menudescribe;
	}

	public void setMenudescribe(String menudescribe) {
		this.menudescribe = menudescribe;
	}

	public String getMenuorder() {
		return menuorder;
	}

	public void setMenuorder(String menuorder) {
		this.menuorder = menuorder;
	}

	public String getMenutype() {
		return menutype;
	}

	public void setMenutype(String menutype) {
		this.menutype = menutype;
	}

	public String getMenuaddress() {
		return menuaddress;
	}

	public void setMenuaddress(String menuaddress) {
		this.menuaddress = menuaddress;
	}

	public String getEffective() {
		return effective;
	}

	public void setEffective(String effective) {
		this.effective = effective;
	}

	public String getRedirecttype() {
		return redirecttype;
	}

	public void setRedirecttype(String redirecttype) {
		this.redirecttype = redirecttype;
	}

	public String getDatacount() {
		return datacount;
	}

	public void setDatacount(String datacount) {
		this.datacount = datacount;
	}

	public String getIconname() {
		return iconname;
	}

	public void setIconname(String iconname) {
		this.iconname = iconname;
	}

	public String getIcontype() {
		return icontype;
	}

	public void setIcontype(String icontype) {
		this.icontype = icontype;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public String getRemark3() {
		return remark3;
	}

	public void setRemark3(String remark3) {
		this.remark3 = remark3;
	}
	
	
}
