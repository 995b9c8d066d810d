/*
 * Holds the descriptive fields of one ring entry as plain strings with getters and setters. Every
 * field starts as null, and no method checks or converts a value, so price and date stay as the
 * text supplied.
 */
package com.telbetia.android.resource;

public class Xuanling {

	private String ringCode;
	private String ringName;
	private String ringAuthor;
	private String ringPrice;
	private String ringDate;
    /**
     * Has no default, so getRingUrl returns null until a setter stores a value.
     */
    private String ringUrl;
    
	public String getRingCode() {
		return ringCode;
	}

	public void setRingCode(String ringCode) {
		this.ringCode = ringCode;
	}

	public String getRingName() {
		return ringName;
	}

	public void setRingName(String ringName) {
		this.ringName = ringName;
	}

	public String getRingAuthor() {
		return ringAuthor;
	}

	public void setRingAuthor(String ringAuthor) {
		this.ringAuthor = ringAuthor;
	}

	public String getRingPrice() {
		return ringPrice;
	}

	public void setRingPrice(String ringPrice) {
		this.ringPrice = ringPrice;
	}

	public String getRingDate() {
		return ringDate;
	}

	public void setRingDate(String ringDate) {
		this.ringDate = ringDate;
	}

	public String getRingUrl() {
		return ringUrl;
	}

	public void setRingUrl(String ringUrl) {
		this.ringUrl = ringUrl;
	}

}
