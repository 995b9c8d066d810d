/*
 * Holds one prize-winning record: who won, which prize in which activity, and where it is to be
 * received. All fields are set through setters with no checks; every String starts null, while
 * credit is an int and starts at 0, so an unset record reads null for text and 0 for credit.
 */
package com.telbetia.android.resource;

public class PrizeWiner {
	private String id;
	/**
	 * actid and actname both identify the activity; they are set separately, and nothing keeps
	 * them consistent.
	 */
	private String actid;
	private String mobileteleno;
	private String prizetitle;
	private String prizelevel;
	/**
	 * The only numeric field: credit can be added up directly, while the other numbers here, such
	 * as lotterynumber and totalamount, are text and must be parsed.
	 */
	private int credit;
	private String lotterynumber;
	private String actname;
	private String createtime;
	private String acttype;
	private String prizetype;
	private String prizenumber;
	private String customername;
	private String customerlevel;
	/**
	 * totalamount is text; parsing it before it is set means parsing null, which Integer.parseInt
	 * and Double.parseDouble reject with an exception.
	 */
	private String totalamount;
	/**
	 * Recipient name, address and phone are stored separately from customername and mobileteleno,
	 * so the delivery contact may differ from the winner's own details.
	 */
	private String receivedname;
	private String receivedaddress;
	private String receivedphone;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getMobileteleno() {
		return mobileteleno;
	}
	public void setMobileteleno(String mobileteleno) {
		this.mobileteleno = mobileteleno;
	}
	public String getPrizetitle() {
		return prizetitle;
	}
	public void setPrizetitle(String prizetitle) {
		this.prizetitle = prizetitle;
	}
	public String getPrizelevel() {
		return prizelevel;
	}
	public void setPrizelevel(String prizelevel) {
		this.prizelevel = prizelevel;
	}
	public String getLotterynumber() {
		return lotterynumber;
	}
	public void setLotterynumber(String lotterynumber) {
		this.lotterynumber = lotterynumber;
	}
	public String getActid() {
		return actid;
	}
	public void setActid(String actid) {
		this.actid = actid;
	}
	public String getActname() {
		return actname;
	}
	public void setActname(String actname) {
		this.actname = actname;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getActtype() {
		return acttype;
	}
	public void setActtype(String acttype) {
		this.acttype = acttype;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getPrizetype() {
		return prizetype;
	}
	public void setPrizetype(String prizetype) {
		this.prizetype = prizetype;
	}
	public String getPrizenumber() {
		return prizenumber;
	}
	public void setPrizenumber(String prizenumber) {
		this.prizenumber = prizenumber;
	}
	public String getCustomername() {
		return customername;
	}
	public void setCustomername(String customername) {
		this.customername = customername;
	}
	public String getCustomerlevel() {
		return customerlevel;
	}
	public void setCustomerlevel(String customerlevel) {
		this.customerlevel = customerlevel;
	}
	public String getTotalamount() {
		return totalamount;
	}
	public void setTotalamount(String totalamount) {
		this.totalamount = totalamount;
	}
	public String getReceivedname() {
		return receivedname;
	}
	public void setReceivedname(String receivedname) {
		this.receivedname = receivedname;
	}
	public String getReceivedaddress() {
		return receivedaddress;
	}
	public void setReceivedaddress(String receivedaddress) {
		this.receivedaddress = receivedaddress;
	}
	public String getReceivedphone() {
		return receivedphone;
	}
	public void setReceivedphone(String receivedphone) {
		this.receivedphone = receivedphone;
	}

}
