/*
 * Holds one search result as plain fields. SearchJcInfoAdapter shows the title, summary, hits,
 * type_name, address_name and updateTimeString. When a row is tapped, it reads sys_guid and tbtype
 * to build the detail intent. firstAttachmentUrl is loaded as an image only when the adapter runs
 * inside MinePostsActivity.
 */
package com.solnonia.inhome.search;

public class SearchJcInfo {
	private String sys_guid;
	private String title;
	private String summary;
	/**
	 * The adapter shows updateTimeString, not this field.
	 */
	private String updateTime;
	private String updateTimeString;
	/**
	 * The adapter maps "1" to a detail type of "0" and any other value to "1".
	 */
	private String tbtype;
	private String type_name;
	private int type_id;
	/**
	 * The adapter hides the address line when this is an empty string.
	 */
	private String address_name;
	private String address_id;
	/**
	 * Shown with a suffix in the adapter; for example, 12 is shown as "12次浏览".
	 */
	private int hits;
	private int feedback;
	private String firstAttachmentUrl;

	public String getFirstAttachmentUrl() {
		return firstAttachmentUrl;
	}

	public void setFirstAttachmentUrl(String firstAttachmentUrl) {
		this.firstAttachmentUrl = firstAttachmentUrl;
	}

	public String getUpdateTimeString() {
		return updateTimeString;
	}

	public void setUpdateTimeString(String updateTimeString) {
		this.updateTimeString = updateTimeString;
	}

	public String getSys_guid() {
		return sys_guid;
	}

	public void setSys_guid(String sys_guid) {
		this.sys_guid = sys_guid;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getAddress_name() {
		return address_name;
	}

	public void setAddress_name(String address_name) {
		this.address_name = address_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getTbtype() {
		return tbtype;
	}

	public void setTbtype(String tbtype) {
		this.tbtype = tbtype;
	}

	public int getType_id() {
		return type_id;
	}

	public void setType_id(int type_id) {
		this.type_id = type_id;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public int getFeedback() {
		return feedback;
	}

	public void setFeedback(int feedback) {
		this.feedback = feedback;
	}
}
