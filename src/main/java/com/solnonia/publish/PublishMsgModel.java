/*
 * Holds a general post for postPublishMsg, which sends every non-static field by reflection as a
 * form pair named after the field, with null values as empty strings. Its first eleven fields
 * match PublishCarModel's; it has one address pair in place of the departure and destination
 * fields.
 */
package com.solnonia.publish;

import java.io.Serializable;

public class PublishMsgModel implements Serializable {

	/**
	 * Static, so the reflection in fieldsOf skips it and it is never part of the form.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String infoType;
	private String typeId;
	private String typeName;
	private String title;
	private String content;
	private String summary;
	private String contactPerson;
	private String contactTel;
	private String endDate;
	/**
	 * addressId and addressName go out as two separate pairs whose keys are these field names.
	 */
	private String addressId;
	private String addressName;
	/**
	 * Sent as one URL-encoded value, so any commas in it arrive as %2C.
	 */
	private String fileNames;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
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

	public String getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactTel() {
		return contactTel;
	}

	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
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

	public String getFileNames() {
		return fileNames;
	}

	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}
}
