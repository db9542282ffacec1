/*
 * Holds one message post's values as plain get and set pairs without checks or conversions. It
 * shares most field names with JcCarInfoModel but has no common parent, so a change to one class
 * doesn't reach the other. Unset String fields are null and hits is 0.
 */
package com.solnonia.secondlevel;

/**
 * A message post as the lists and the detail screen read it.
 */
public class JcInfoModel {

	private String sysGuid;
	private String userid;
	private String title;
	private String content;
	private String summary;
	private String typeId;
	private String typeName;
	/**
	 * firstTypeId and firstTypeName sit beside typeId and typeName as four separate fields;
	 * setting one leaves the others untouched.
	 */
	private String firstTypeId;
	private String firstTypeName;
	/**
	 * addressId and addressName are set independently; nothing keeps the name in step with the id.
	 */
	private String addressId;
	private String addressName;
	private String contactperson;
	private String contacttel;
	private String updateTimeString;
	/**
	 * Stored as the given text with no parsing. Unlike JcCarInfoModel, this model has an end date
	 * but no start date or route fields.
	 */
	private String enddateString;
	/**
	 * Defaults to 0 and accepts any int, negative too.
	 */
	private int hits;
	/**
	 * One URL string, not a list, and null until set.
	 */
	private String firstAttachmentUrl;

	public String getSysGuid() {
		return sysGuid;
	}

	public void setSysGuid(String sysGuid) {
		this.sysGuid = sysGuid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getFirstTypeId() {
		return firstTypeId;
	}

	public void setFirstTypeId(String firstTypeId) {
		this.firstTypeId = firstTypeId;
	}

	public String getFirstTypeName() {
		return firstTypeName;
	}

	public void setFirstTypeName(String firstTypeName) {
		this.firstTypeName = firstTypeName;
	}

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getAddressName() {
		return addressName;
	}

	public void setAddressName(String addressName) {
		this.addressName = addressName;
	}

	public String getContactperson() {
		return contactperson;
	}

	public void setContactperson(String contactperson) {
		this.contactperson = contactperson;
	}

	public String getContacttel() {
		return contacttel;
	}

	public void setContacttel(String contacttel) {
		this.contacttel = contacttel;
	}

	public String getUpdateTimeString() {
		return updateTimeString;
	}

	public void setUpdateTimeString(String updateTimeString) {
		this.updateTimeString = updateTimeString;
	}

	public String getEnddateString() {
		return enddateString;
	}

	public void setEnddateString(String enddateString) {
		this.enddateString = enddateString;
	}

	public int getHits() {
		return hits;
	}

	public void setHits(int hits) {
		this.hits = hits;
	}

	public String getFirstAttachmentUrl() {
		return firstAttachmentUrl;
	}

	public void setFirstAttachmentUrl(String firstAttachmentUrl) {
		this.firstAttachmentUrl = firstAttachmentUrl;
	}
}
