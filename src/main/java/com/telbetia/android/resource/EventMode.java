/*
 * Holds one plan offered on an event screen as eight strings and passes it between Android
 * components as a Parcelable, usually nested inside an EventItem's list. writeToParcel and
 * CREATOR.createFromParcel walk the fields in the same order, with the two user-level fields last
 * in both. A change to one sequence must be mirrored in the other, or later fields are read into
 * the wrong slots.
 */
package com.telbetia.android.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 活动界面的方案
 * */

public class EventMode implements Parcelable{ 	
	    private String	id				= "";	//主键
		private String	modename		= "";	//方案名称
		/**
		 * The amount is stored as text, so any arithmetic needs the caller to parse it and handle
		 * an empty or null value.
		 */
		private String	modeamount		= "";	//方案金额
		private String	modeorder		= "";	//序号
		private String	clubid			= "";	//联盟id
		private String	isneedverify	= "";	//是否需要认证
		private String	userlevel		= "";	//用户等级
		private String	userlevelname	= "";	//用户等级名称
		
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
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	
		public String getModename() {
			return modename;
		}
		public void setModename(String modename) {
			this.modename = modename;
		}
	
		public String getModeamount() {
			return modeamount;
		}
		public void setModeamount(String modeamount) {
			this.modeamount = modeamount;
		}
	
		public String getModeorder() {
			return modeorder;
		}
		public void setModeorder(String modeorder) {
			this.modeorder = modeorder;
		}
	
		public String getClubid() {
			return clubid;
		}
		public void setClubid(String clubid) {
			this.clubid = clubid;
		}
	
		public String getIsneedverify() {
			return isneedverify;
		}
		public void setIsneedverify(String isneedverify) {
			this.isneedverify = isneedverify;
		}
	
		@Override	
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The order is id, name, amount, order, club, verify flag, then userlevel and
			// userlevelname; createFromParcel relies on exactly this sequence.
			dest.writeString(id);
			dest.writeString(modename);
			dest.writeString(modeamount);
			dest.writeString(modeorder);
			dest.writeString(clubid);
			dest.writeString(isneedverify);										
			dest.writeString(userlevel);										
			dest.writeString(userlevelname);										

		}
		public static final Parcelable.Creator<EventMode> CREATOR = 
				new Parcelable.Creator<EventMode>() {
					@Override
					public EventMode createFromParcel(Parcel source) {
						// Constructor defaults are set first, then each field is replaced by the
						// parcel value, so a written null stays null.
						EventMode item = new EventMode();
						item.id = source.readString();
						item.modename = source.readString();
						item.modeamount = source.readString();
						item.modeorder = source.readString();
						item.clubid = source.readString();
						item.isneedverify = source.readString();										
						item.userlevel = source.readString();										
						item.userlevelname = source.readString();										
						return item;
					}
					
					@Override
					public EventMode[] newArray(int size) {
						return new EventMode[size];
					}
		};
}
