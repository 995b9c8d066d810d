package com.telbetia.android.resource;

/**
 * One city of the city table (DBAdapter.queryCities), listed by CityActivity.
 */
public class City {
	private Integer cityID;

	private String cityName;

	public Integer getCityID() {
		return cityID;
	}

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
