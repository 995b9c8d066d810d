/*
 * Holds one button of an event screen as eight strings and lets it pass between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel
 * reads them back in that same order into a fresh instance, so the two lists must always change
 * together. Every field starts as an empty string, but a null set through a setter survives the
 * parcel round trip as null.
 */
package com.telbetia.android.resource;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @Description 活动界面的按钮
 * */

public class EventButton implements Parcelable{ 	
	    private String	id				= "";	//主键
		private String	butname			= "";	//按钮名称
		/**
		 * The type code is kept as free text; nothing in this class checks it against the two
		 * values listed beside it.
		 */
		private String	buttype			= "";	//按钮类型*1:图片，2：按钮
		private String	butaddress		= "";	//跳转地址
		private String	sendnumber		= "";	//发送号码
		private String	butorder		= "";	//序号
		private String 	subpage      	= ""; 	//子页面
		private String 	subpageId       = ""; 	//子页内容ID
	
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
	
		public String getButname() {
			return butname;
		}
		public void setButname(String butname) {
			this.butname = butname;
		}
	
		public String getButtype() {
			return buttype;
		}
		public void setButtype(String buttype) {
			this.buttype = buttype;
		}
	
		public String getButaddress() {
			return butaddress;
		}
		public void setButaddress(String butaddress) {
			this.butaddress = butaddress;
		}
	
		public String getSendnumber() {
			return sendnumber;
		}
		public void setSendnumber(String sendnumber) {
			this.sendnumber = sendnumber;
		}
	
		public String getButorder() {
			return butorder;
		}
		public void setButorder(String butorder) {
			this.butorder = butorder;
		}
	
		public String getSubpage() {
			return subpage;
		}
		public void setSubpage(String subpage) {
			this.subpage = subpage;
		}
		public String getSubpageId() {
			return subpageId;
		}
		public void setSubpageId(String subpageId) {
			this.subpageId = subpageId;
		}

		@Override	
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This write order is the wire format: a field added, removed or moved here must sit
			// at the same position in createFromParcel, or every later field is read into the
			// wrong slot.
			dest.writeString(id);
			dest.writeString(butname);
			dest.writeString(buttype);
			dest.writeString(butaddress);
			dest.writeString(sendnumber);
			dest.writeString(butorder);
			dest.writeString(subpage);
			dest.writeString(subpageId);										

		}
		public static final Parcelable.Creator<EventButton> CREATOR = 
				new Parcelable.Creator<EventButton>() {
					@Override
					public EventButton createFromParcel(Parcel source) {
						// The no-argument constructor sets the empty-string defaults first, then
						// each one is overwritten by whatever the parcel holds, null included.
						EventButton item = new EventButton();
						item.id = source.readString();
						item.butname = source.readString();
						item.buttype = source.readString();
						item.butaddress = source.readString();
						item.sendnumber = source.readString();
						item.butorder = source.readString();
						item.subpage = source.readString();
						item.subpageId = source.readString();										
						return item;
					}
					
					@Override
					public EventButton[] newArray(int size) {
						return new EventButton[size];
					}
		};
}
