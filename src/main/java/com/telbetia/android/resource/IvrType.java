/*
 * Holds one menu entry as fields that are mostly strings, with a few links that let entries form a
 * tree. A parent can be recorded in two independent ways, as the parentid and parentMenu strings
 * or as a direct parentIvrtype reference. Children are held as a fastjson JSONArray rather than as
 * IvrType objects. The class has only getters and setters, and setting one parent form never
 * updates the other, so callers must keep them consistent.
 */
package com.telbetia.android.resource;

import com.alibaba.fastjson.JSONArray;

/**
 * @Description 菜单表数据
 * CPE_表
 * */

public class IvrType  {
		//CPE_MENU表的数据
	    private String id 			= "";	//id 
		private String menucode		= "";	//menucode
		private String menuname		= "";	//菜单名称
		private String menudescribe	= "";	//菜单描述
		private String menuorder	= "";	//菜单序号
		private String effective	= "";	//是否有效
		private String iconname		= "";	//图标名称
		private String icontype		= "";	//图标类型
		private String brand		= "";	//品牌
		/**
		 * This is the only numeric field; it starts at 0, so an entry whose count was never set
		 * reads as zero keys rather than as empty.
		 */
		private int keynumber		= 0;	//电话按键个数
		private String menuposition	= "";	//菜单位置
		private String redirecttype	= "";	//跳转类型
		private String usermenucode	= "";	//参观人menuCode
		
		/**
		 * A parent given as an id string; setParentIvrtype does not change it, and it does not
		 * change parentIvrtype.
		 */
		private String parentid		= "";	//父ID
		private String remark1		= "";	//备注1
		private String remark2		= "";	//备注2
		private String remark3		= "";	//备注3
		
		
		//CPE_MENU_MENUTRANSFER（跳转表）的数据
		private String  parentMenu 	= "";	//父级跳转菜单
		
		/**
		 * Stays null until setParentIvrtype is called; following these references upward walks the
		 * menu chain until a null is reached.
		 */
		private IvrType parentIvrtype=null;
		
		/**
		 * Child entries stay raw JSON, so readers must convert each element themselves; getChilds
		 * returns null until setChilds is called.
		 */
		private JSONArray childs;
		
		
		public IvrType getParentIvrtype() {
			return parentIvrtype;
		}
		public void setParentIvrtype(IvrType parentIvrtype) {
			this.parentIvrtype = parentIvrtype;
		}
		public String getParentid() {
			return parentid;
		}
		public void setParentid(String parentid) {
			this.parentid = parentid;
		}
		public String getId() {
			return id;
		}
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
		public String getEffective() {
			return effective;
		}
		public void setEffective(String effective) {
			this.effective = effective;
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
		public String getBrand() {
			return brand;
		}
		public void setBrand(String brand) {
			this.brand = brand;
		}
		/**
		 * Returns the primitive count, which is 0 on a fresh instance.
		 */
		public int getKeynumber() {
			return keynumber;
		}
		public void setKeynumber(int keynumber) {
			this.keynumber = keynumber;
		}
		public String getMenuposition() {
			return menuposition;
		}
		public void setMenuposition(String menuposition) {
			this.menuposition = menuposition;
		}
		public String getRedirecttype() {
			return redirecttype;
		}
		public void setRedirecttype(String redirecttype) {
			this.redirecttype = redirecttype;
		}
		public String getUsermenucode() {
			return usermenucode;
		}
		public void setUsermenucode(String usermenucode) {
			this.usermenucode = usermenucode;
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
		public String getParentMenu() {
			return parentMenu;
		}
		public void setParentMenu(String parentMenu) {
			this.parentMenu = parentMenu;
		}
		/**
		 * Returns the stored JSONArray itself, so changes made through it affect this entry.
		 */
		public JSONArray getChilds(){
			return childs;
		}
		public void setChilds(JSONArray childs){
			this.childs = childs;
		}
		
}
