/*
 * Models one event in the event list and moves it between Android components as a Parcelable. Its
 * scalar attributes are kept as strings, and it also holds three nested lists of buttons, plans
 * and prizes. writeToParcel emits the 27 leading strings, then the three lists, then three
 * trailing strings, and CREATOR.createFromParcel reads them back in exactly that sequence, so the
 * two methods must be edited together. Nested EventButton, EventMode and EventPrize objects travel
 * through writeList and readList and are rebuilt by their own CREATOR fields. The getters hand out
 * the live lists, so a caller that modifies one changes this item.
 */
package com.telbetia.android.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Vector;

/**
 * @Description 活动列表 活动类型acttype 1普通展示活动 2连续签到活动 3已参与活动
 * @Description isopen 1是自动打开  2是手动打开
 * @Description menuhp 1是隐藏（默认） 2是不隐藏
 *  
 * */

public class EventItem implements Parcelable{
	
	    private String	id				= "";	//主键
	    private String	actname			= "";	//活动名称
		private String	describe		= "";	//活动描述
		private String  actcontent     	= "";// 活动内容
		private String	imgurl			= "";	//图片地址
		private String	imgsurl			= "";	//缩略图地址
		private String	hpimgurl		= "";	//首页图地址
		private String	actorder		= "";	//活动序号
		/**
		 * Defaults to "1", the plain showcase type in the class note. Only an item built with the
		 * constructor and never unparcelled keeps this default, because createFromParcel
		 * overwrites it with the written value.
		 */
		private String	acttype			= "1";	//活动类型
		private String	starttime		= "";	//活动开始时间
		private String	endtime			= "";	//活动结束时间
		/**
		 * Defaults to "2", manual opening per the class note; on unparcelling it is replaced by
		 * whatever was written, null included.
		 */
		private String	isopen			= "2";	//是否以Activity形式打开
		private String	createtime		= "";	//创建时间
		private String	createuser		= "";	//创建人
		/**
		 * Defaults to "1", hidden, matching the default named in the class note.
		 */
		private String	menuhp			= "1";	//菜单是否显示在首页
		private String	isneedlogin		= "";	//是否需要登录
		private String	systemtype		= "";	//系统类型
		private String	isprimaryactivity		= "";	//是否为基础活动
		private String	userlevel		= "";	//用户等级
		private String	userlevelname	= "";	//用户等级名称
		private String	lotterynumber	= "";	//中奖用户号码
		private String	turntable		= "";	//大转盘类型
		/**
		 * The limit, joined and remaining counts are three separate strings; nothing in this class
		 * derives one from the others, so each must be set on its own.
		 */
		private String	userlimit		= "";	//活动限制（次数）
		private String	userjoin		= "";	//活动已经参加次数（次数）
		private String	userover		= "";	//活动剩余次数（次数）
		private String	remark		= "";
		private String	iscount		= "1";
		
		
		/**
		 * Each list is backed by a Vector. writeList stores every element with its class name, and
		 * readList uses that name to rebuild the element through the class's CREATOR.
		 */
		private List<EventButton> itembuttons        = new Vector<EventButton>();					//按钮集合
		private List<EventMode> itemmodes        = new Vector<EventMode>();	
		private List<EventPrize> itemprizes        = new Vector<EventPrize>();	
		
		private String	signdeadline	= "";	//签到截止时间
		private String	isjoin			= "";	//是否参与过活动
		private String	signJoin		= "";	//当前用户已签到天数
		

		public String getLotterynumber() {
			return lotterynumber;
		}
		public void setLotterynumber(String lotterynumber) {
			this.lotterynumber = lotterynumber;
		}
		public String getTurntable() {
			return turntable;
		}
		public void setTurntable(String turntable) {
			this.turntable = turntable;
		}
		public String getUserlimit() {
			return userlimit;
		}
		public void setUserlimit(String userlimit) {
			this.userlimit = userlimit;
		}
		public String getUserjoin() {
			return userjoin;
		}
		public void setUserjoin(String userjoin) {
			this.userjoin = userjoin;
		}
		public String getUserover() {
			return userover;
		}
		public void setUserover(String userover) {
			this.userover = userover;
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getActname() {
			return actname;
		}
		public void setActname(String actname) {
			this.actname = actname;
		}
		public String getDescribe() {
			return describe;
		}
		public void setDescribe(String describe) {
			this.describe = describe;
		}
		public String getActcontent() {
			return actcontent;
		}
		public void setActcontent(String actcontent) {
			this.actcontent = actcontent;
		}
		public String getImgurl() {
			return imgurl;
		}
		public void setImgurl(String imgurl) {
			this.imgurl = imgurl;
		}
		public String getImgsurl() {
			return imgsurl;
		}
		public void setImgsurl(String imgsurl) {
			this.imgsurl = imgsurl;
		}
		public String getHpimgurl() {
			return hpimgurl;
		}
		public void setHpimgurl(String hpimgurl) {
			this.hpimgurl = hpimgurl;
		}
		public String getActorder() {
			return actorder;
		}
		public void setActorder(String actorder) {
			this.actorder = actorder;
		}
		public String getActtype() {
			return acttype;
		}
		public void setActtype(String acttype) {
			this.acttype = acttype;
		}
		public String getStarttime() {
			return starttime;
		}
		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}
		public String getEndtime() {
			return endtime;
		}
		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}
		public String getIsopen() {
			return isopen;
		}
		public void setIsopen(String isopen) {
			this.isopen = isopen;
		}
		public String getCreatetime() {
			return createtime;
		}
		public void setCreatetime(String createtime) {
			this.createtime = createtime;
		}
		public String getCreateuser() {
			return createuser;
		}
		public void setCreateuser(String createuser) {
			this.createuser = createuser;
		}
		public String getMenuhp() {
			return menuhp;
		}
		public void setMenuhp(String menuhp) {
			this.menuhp = menuhp;
		}
		public String getIsneedlogin() {
			return isneedlogin;
		}
		public void setIsneedlogin(String isneedlogin) {
			this.isneedlogin = isneedlogin;
		}
		public String getSystemtype() {
			return systemtype;
		}
		public void setSystemtype(String systemtype) {
			this.systemtype = systemtype;
		}
		public String getIsprimaryactivity() {
			return isprimaryactivity;
		}
		public void setIsprimaryactivity(String isprimaryactivity) {
			this.isprimaryactivity = isprimaryactivity;
		}
		public String getUserlevel() {
			return userlevel;
		}
		public void setUserlevel(String userlevel) {
			this.userlevel = userlevel;
		}
		public String getUserlevelname() {
			return userlevelname;
		}
		public void setUserlevelname(String userlevelname) {
			this.userlevelname = userlevelname;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		public String getIscount() {
			return iscount;
		}
		public void setIscount(String iscount) {
			this.iscount = iscount;
		}
		/**
		 * Returns the field itself, not a copy, so anything the caller adds shows up in the next
		 * writeToParcel.
		 */
		public List<EventButton> getItembuttons() {
			return itembuttons;
		}
		/**
		 * Takes a Vector even though the getter exposes a List, so a caller holding another List
		 * implementation must wrap it in a Vector first.
		 */
		public void setItembuttons(Vector<EventButton> itembuttons) {
			this.itembuttons = itembuttons;
		}
		public List<EventMode> getItemmodes() {
			return itemmodes;
		}
		public void setItemmodes(Vector<EventMode> itemmodes) {
			this.itemmodes = itemmodes;
		}
		public List<EventPrize> getItemprizes() {
			return itemprizes;
		}
		public void setItemprizes(Vector<EventPrize> itemprizes) {
			this.itemprizes = itemprizes;
		}
		public String getSigndeadline() {
			return signdeadline;
		}
		public void setSigndeadline(String signdeadline) {
			this.signdeadline = signdeadline;
		}
		public String getIsjoin() {
			return isjoin;
		}
		public void setIsjoin(String isjoin) {
			this.isjoin = isjoin;
		}
		public String getSignJoin() {
			return signJoin;
		}
		public void setSignJoin(String signJoin) {
			this.signJoin = signJoin;
		}

		@Override	
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The wire format shared with createFromParcel is strings 1 to 27, then the three
			// lists, then signdeadline, isjoin and signJoin. A field inserted in only one of the
			// two methods shifts every later read.
			dest.writeString(id);
			dest.writeString(actname);
			dest.writeString(describe);
			dest.writeString(actcontent);
			dest.writeString(imgurl);
			dest.writeString(imgsurl);
			dest.writeString(hpimgurl);
			dest.writeString(actorder);
			dest.writeString(acttype);
			dest.writeString(starttime);
			dest.writeString(endtime);
			dest.writeString(isopen);
			dest.writeString(createtime);
			dest.writeString(createuser);
			dest.writeString(menuhp);
			dest.writeString(isneedlogin);
			dest.writeString(systemtype);
			dest.writeString(isprimaryactivity);
			dest.writeString(userlevel);
			dest.writeString(userlevelname);
			dest.writeString(lotterynumber);
			dest.writeString(turntable);
			dest.writeString(userlimit);
			dest.writeString(userjoin);
			dest.writeString(userover);
			dest.writeString(remark);
			dest.writeString(iscount);
			// The lists are written in the order buttons, modes, prizes, and createFromParcel
			// reads them back in that same order.
			dest.writeList(this.itembuttons);
			dest.writeList(this.itemmodes);
			dest.writeList(this.itemprizes);
			dest.writeString(signdeadline);
			dest.writeString(isjoin);
			dest.writeString(signJoin);										

		}
		public static final Parcelable.Creator<EventItem> CREATOR = 
				new Parcelable.Creator<EventItem>() {
					@Override
					public EventItem createFromParcel(Parcel source) {
						// Built with the constructor, so the defaults and three initial Vectors
						// exist before each is overwritten field by field.
						EventItem item = new EventItem();
						item.id = source.readString();
						item.actname = source.readString();
						item.describe = source.readString();
						item.actcontent = source.readString();
						item.imgurl = source.readString();
						item.imgsurl = source.readString();
						item.hpimgurl = source.readString();
						item.actorder = source.readString();
						item.acttype = source.readString();
						item.starttime = source.readString();
						item.endtime = source.readString();
						item.isopen = source.readString();
						item.createtime = source.readString();
						item.createuser = source.readString();
						item.menuhp = source.readString();
						item.isneedlogin = source.readString();
						item.systemtype = source.readString();
						item.isprimaryactivity = source.readString();
						item.userlevel = source.readString();
						item.userlevelname = source.readString();
						item.lotterynumber = source.readString();
						item.turntable = source.readString();
						item.userlimit = source.readString();
						item.userjoin = source.readString();
						item.userover = source.readString();
						item.remark = source.readString();
						item.iscount = source.readString();
						// A new Vector is made before each readList because readList appends into
						// the list it is given rather than creating one.
						item.itembuttons = new Vector<EventButton>();
						// The class loader of the anonymous Creator is passed so that readList can
						// resolve the element classes named in the parcel.
						source.readList(item.itembuttons,getClass().getClassLoader());
						item.itemmodes = new Vector<EventMode>();
						source.readList(item.itemmodes,getClass().getClassLoader());
						item.itemprizes = new Vector<EventPrize>();
						source.readList(item.itemprizes,getClass().getClassLoader());
						// The three trailing strings come after the lists, matching their place at
						// the end of writeToParcel.
						item.signdeadline = source.readString();
						item.isjoin = source.readString();
						item.signJoin = source.readString();										
						return item;
					}
					
					@Override
					public EventItem[] newArray(int size) {
						return new EventItem[size];
					}
		};

}
