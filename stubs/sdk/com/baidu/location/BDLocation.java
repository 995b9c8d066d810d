package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one location result. Coordinates are the
 * ones Android's LocationManager gives (WGS84); address and city come from Android's Geocoder and
 * are "" when it found none.
 */
public class BDLocation {
	/** A fix from the network (cell/Wi-Fi) provider. */
	public static final int TypeNetWorkLocation = 161;

	private int locType;
	private double latitude;
	private double longitude;
	private String addrStr = "";
	private String city = "";

	BDLocation(int locType) {
		this.locType = locType;
	}

	/** How the result came about: TypeNetWorkLocation, a GPS fix (61) or a failure code. */
	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The full address, filled when the option's addr type is "all". */
	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

	void setCity(String city) {
		this.city = city;
	}
}
