package com.telbetia.android.resource;

/**
 * One district of the area table (DBAdapter.queryAreas), listed by AreaActivity.
 */
public class Area {
	/** Id of the city the district belongs to (the cityid column) */
	private Integer id;

	private String areaName;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
