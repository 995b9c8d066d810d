/*
 * Carries one article entry as String fields, each defaulting to "" so getters never return null
 * unless a setter stored null.
 */
package com.telbetia.android.resource;

/**
 * 公共知识库
 */
public class RobotItem {
	
	private String articleId = "";
	
	private String title = "";
	
	private String phoneArticleType = "";
	
	/**
	 * Two separate address fields, androidUrl and contentUrl, are kept side by side; this class
	 * never chooses between them or falls back from one to the other.
	 */
	private String androidUrl = "";
	
	private String contentUrl = "";
	
	private String effective = "";
	
	private String articleType = "";

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoneArticleType() {
		return phoneArticleType;
	}

	public void setPhoneArticleType(String phoneArticleType) {
		this.phoneArticleType = phoneArticleType;
	}

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getEffective() {
		return effective;
	}

	public void setEffective(String effective) {
		this.effective = effective;
	}

	public String getArticleType() {
		return articleType;
	}

	public void setArticleType(String articleType) {
		this.articleType = articleType;
	}
}
