package com.telbetia.android.resource;

/**
 * One entry of returnDTO.attentionList from cs/searchGuessAttentionDetails (fee or points
 * query), mapped by fastjson.
 */
public class AttentionList {
	/** The answer as one text, e.g. the fee or points summary */
	private String businessIntro;

	public String getBusinessIntro() {
		return businessIntro;
	}

	public void setBusinessIntro(String businessIntro) {
		this.businessIntro = businessIntro;
	}
}
