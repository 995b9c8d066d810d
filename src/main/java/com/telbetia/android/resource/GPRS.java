/*
 * Holds a user's mobile data usage figures as plain strings with getters and setters. Unlike the
 * event classes it implements no interface, so it cannot be passed as a Parcelable extra. Every
 * field starts empty, and no method parses, checks or computes anything from the values.
 */
package com.telbetia.android.resource;

/*@Description 用户流量信息 */
public class GPRS { 
	   private String nowdate = "";//当前系统时间
	   private String useGprs = "";//用户已用流量，
	   private String remainGprs = "";//用户剩余流量
	   private String totalGprs = "";//用户总流量
	   /**
	    * Kept as text like every other figure here; the class gives the flag no fixed set of
	    * values.
	    */
	   private String feeGprs = "";//用户流量是否超出费用
	   /**
	    * gprsall, gprsused and gprsleavings repeat the total, used and remaining figures of
	    * totalGprs, useGprs and remainGprs under other names. Nothing here ties the two sets
	    * together, so each is filled and read on its own.
	    */
	   private String gprsall = "";//总流量
	   private String gprsused = "";//已用流量
	   private String gprsleavings = "";//剩余流量
	   private String gprsexceed = "";//超出流量
	   private String gprsname = "";//流量产品名称
	   
		public String getNowdate() {
			return nowdate;
		}
		public void setNowdate(String nowdate) {
			this.nowdate = nowdate;
		}
		
		public String getUseGprs() {
			return useGprs;
		}
		public void setUseGprs(String useGprs) {
			this.useGprs = useGprs;
		}
		
		public String getRemainGprs() {
			return remainGprs;
		}
		public void setRemainGprs(String remainGprs) {
			this.remainGprs = remainGprs;
		}
		
		public String getTotalGprs() {
			return totalGprs;
		}
		public void setTotalGprs(String totalGprs) {
			this.totalGprs = totalGprs;
		}
		
		public String getFeeGprs() {
			return feeGprs;
		}
		public void setFeeGprs(String feeGprs) {
			this.feeGprs = feeGprs;
		}
		
		public String getGprsall() {
			return gprsall;
		}
		public void setGprsall(String gprsall) {
			this.gprsall = gprsall;
		}
		
		public String getGprsused() {
			return gprsused;
		}
		public void setGprsused(String gprsused) {
			this.gprsused = gprsused;
		}
		
		public String getGprsleavings() {
			return gprsleavings;
		}
		public void setGprsleavings(String gprsleavings) {
			this.gprsleavings = gprsleavings;
		}
		
		public String getGprsexceed() {
			return gprsexceed;
		}
		public void setGprsexceed(String gprsexceed) {
			this.gprsexceed = gprsexceed;
		}
		
		public String getGprsname() {
			return gprsname;
		}
		public void setGprsname(String gprsname) {
			this.gprsname = gprsname;
		}	   	
}
