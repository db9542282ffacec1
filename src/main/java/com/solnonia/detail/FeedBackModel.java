/*
 * A plain holder that JsonUtil fills for the feedbacks call; FeedBackAdapter reads all three
 * fields to fill one row.
 */
package com.solnonia.detail;

/**
 * One reply to a post.
 */
public class FeedBackModel {

	private String userName;
	private String content;
	/**
	 * Kept as the server sent it; formatting happens only at display time.
	 */
	private String createTimeString;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public void setCreateTimeString(String createTimeString) {
		this.createTimeString = createTimeString;
	}
}
