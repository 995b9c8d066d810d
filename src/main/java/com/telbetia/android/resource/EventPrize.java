/*
 * Holds one prize of an event as nine strings, such as level, stock count, probability and type.
 * It passes between Android components as a Parcelable, typically inside an EventItem's prize
 * list. writeToParcel and CREATOR.createFromParcel use one shared field order ending with limit,
 * so any new field must go into both at the same position.
 */
package com.telbetia.android.resource;

import android.os.Parcel;
import android.os.Parcelable;

/*
 *@Description 奖品
 * */

public class EventPrize implements Parcelable{ 
		private String	id				= "";	
	    private String	title			= "";	
		private String	describe		= "";	
		private String	prizelevel		= "";	
		private String	numbercount		= "";	
		/**
		 * The probability is kept as a string; no parsing or range check happens here, so an empty
		 * default or a malformed value reaches whoever reads it.
		 */
		private String	probability		= "";	
		private String	prizetype		= "";	
		private String	porder			= "";	
		/**
		 * The limit is the last field in both the write and the read sequence.
		 */
		private String	limit			= "";

		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		public String getDescribe() {
			return describe;
		}
		public void setDescribe(String describe) {
			this.describe = describe;
		}
		public String getPrizelevel() {
			return prizelevel;
		}
		public void setPrizelevel(String prizelevel) {
			this.prizelevel = prizelevel;
		}
		public String getNumbercount() {
			return numbercount;
		}
		public void setNumbercount(String numbercount) {
			this.numbercount = numbercount;
		}
		public String getProbability() {
			return probability;
		}
		public void setProbability(String probability) {
			this.probability = probability;
		}
		public String getPrizetype() {
			return prizetype;
		}
		public void setPrizetype(String prizetype) {
			this.prizetype = prizetype;
		}
		public String getPorder() {
			return porder;
		}
		public void setPorder(String porder) {
			this.porder = porder;
		}
		public String getLimit() {
			return limit;
		}
		public void setLimit(String limit) {
			this.limit = limit;
		}

		@Override	
		public int describeContents() {
			return 0;
		}
	
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Fields are written from id through limit in declaration order; createFromParcel
			// reads them back positionally, not by name.
			dest.writeString(id);
			dest.writeString(title);
			dest.writeString(describe);
			dest.writeString(prizelevel);
			dest.writeString(numbercount);
			dest.writeString(probability);										
			dest.writeString(prizetype);										
			dest.writeString(porder);										
			dest.writeString(limit);										

		}
		public static final Parcelable.Creator<EventPrize> CREATOR = 
				new Parcelable.Creator<EventPrize>() {
					@Override
					public EventPrize createFromParcel(Parcel source) {
						// After the constructor sets the empty defaults, each read overwrites one
						// field, and a null that was written comes back as null.
						EventPrize item = new EventPrize();
						item.id = source.readString();
						item.title = source.readString();
						item.describe = source.readString();
						item.prizelevel = source.readString();
						item.numbercount = source.readString();
						item.probability = source.readString();										
						item.prizetype = source.readString();										
						item.porder = source.readString();										
						item.limit = source.readString();										
						return item;
					}
					
					@Override
					public EventPrize[] newArray(int size) {
						return new EventPrize[size];
					}
		};
}
