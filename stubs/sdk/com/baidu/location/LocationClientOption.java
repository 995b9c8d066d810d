package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption: how a LocationClient locates.
 */
public class LocationClientOption {
	/** Priority value: take the network provider before GPS. */
	static final int NETWORK_FIRST = 2;

	String addrType = "";
	int priority = NETWORK_FIRST;
	int scanSpan = 0;

	/** Coordinate system asked for ("bd09ll"); the stand-in gives Android's own coordinates. */
	public void setCoorType(String coorType) {
	}

	/** "all" asks for the address (and city) of each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** 2 takes the network provider first; any other value takes GPS first. */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** Name of the product asking, for the SDK's own statistics; not needed here. */
	public void setProdName(String prodName) {
	}

	/** Milliseconds between fixes; below 1000 the client locates once. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
