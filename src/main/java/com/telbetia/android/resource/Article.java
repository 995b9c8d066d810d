package com.telbetia.android.resource;

/**
 * One media-centre article (video or text), filled by hand from the media server's article lists
 * and shown by the Media* screens and MediaEfficientAdapter.
 */
public class Article {
	private String articleId = "";

	private String title = "";

	/** Short summary */
	private String abstractInfo = "";

	/** Size of the content file in bytes */
	private long fileSize;

	/** "1" when the article has a video */
	private String hasVideo = "";

	/** Full thumbnail URL, or "" */
	private String imgUrl = "";

	/** Full URL of the content, or "" */
	private String contentUri = "";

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

	public String getAbstractInfo() {
		return abstractInfo;
	}

	public void setAbstractInfo(String abstractInfo) {
		this.abstractInfo = abstractInfo;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getHasVideo() {
		return hasVideo;
	}

	public void setHasVideo(String hasVideo) {
		this.hasVideo = hasVideo;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getContentUri() {
		return contentUri;
	}

	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}
}
