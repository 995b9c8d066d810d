package com.telbetia.android.resource;

/**
 * One user comment on a media article, filled by hand from appreciationList and listed by
 * MediaWebActivity.
 */
public class Appreciation {
	/** Commenter's number with the middle digits masked, or a guest label */
	private String userId;

	/** Comment text */
	private String appreciationContent;

	/** Comment date as shown (yyyy-MM-dd) */
	private String createTime;

	/** Rating in stars */
	private int appreciationScore;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAppreciationContent() {
		return appreciationContent;
	}

	public void setAppreciationContent(String appreciationContent) {
		this.appreciationContent = appreciationContent;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getAppreciationScore() {
		return appreciationScore;
	}

	public void setAppreciationScore(int appreciationScore) {
		this.appreciationScore = appreciationScore;
	}
}
