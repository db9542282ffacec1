/*
 * Holds one car trip post's values as plain get and set pairs, with no checks, conversions or
 * links between fields. Each String field stays null until its setter runs, and hits stays 0, so
 * readers must expect null rather than "" for anything unset. Each setter overwrites the earlier
 * value, null included, and each getter returns the stored reference unchanged.
 */
package com.solnonia.secondlevel;

/**
 * A car trip post as the lists and the detail screen read it.
 */
public class JcCarInfoModel {

	/**
	 * Nothing here checks sysGuid for null, emptiness or uniqueness; it is kept exactly as set.
	 */
	private String sysGuid;
	private String userid;
	private String title;
	private String content;
	private String summary;
	/**
	 * typeId, typeName, firstTypeId and firstTypeName are four independent fields: setting an id
	 * leaves its name untouched, so a caller changing one should set its partner too.
	 */
	private String typeId;
	private String typeName;
	private String firstTypeId;
	private String firstTypeName;
	private String addressName;
	private String contactperson;
	private String contacttel;
	/**
	 * Both dates are kept as text; the class parses and formats nothing, so readers get back
	 * whatever form the caller set.
	 */
	private String updateTimeString;
	private String startDateString;
	/**
	 * As an int, hits starts at 0, so an unset count can't be told apart from a real zero.
	 */
	private int hits;
	/**
	 * Departure and destination each come as three separate fields (id, name and namereal); the
	 * class keeps no tie between them, so each setter changes only its own field.
	 */
	private String departureid;
	private String departurename;
	private String departurenamereal;
	private String destinationid;
	private String destinationname;
	private String destinationnamereal;
	/**
	 * A single URL as text, not a list; null while unset.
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

	public String getStartDateString() {
		return startDateString;
	}

	public void setStartDateString(String startDateString) {
		this.startDateString = startDateString;
	}

	public int getHits() {
		return hits;
	}

	/**
	 * Takes any int, negative included; there is no range check.
	 */
	public void setHits(int hits) {
		this.hits = hits;
	}

	public String getDepartureid() {
		return departureid;
	}

	public void setDepartureid(String departureid) {
		this.departureid = departureid;
	}

	public String getDeparturename() {
		return departurename;
	}

	public void setDeparturename(String departurename) {
		this.departurename = departurename;
	}

	public String getDeparturenamereal() {
		return departurenamereal;
	}

	public void setDeparturenamereal(String departurenamereal) {
		this.departurenamereal = departurenamereal;
	}

	public String getDestinationid() {
		return destinationid;
	}

	public void setDestinationid(String destinationid) {
		this.destinationid = destinationid;
	}

	public String getDestinationname() {
		return destinationname;
	}

	public void setDestinationname(String destinationname) {
		this.destinationname = destinationname;
	}

	public String getDestinationnamereal() {
		return destinationnamereal;
	}

	public void setDestinationnamereal(String destinationnamereal) {
		this.destinationnamereal = destinationnamereal;
	}

	public String getFirstAttachmentUrl() {
		return firstAttachmentUrl;
	}

	public void setFirstAttachmentUrl(String firstAttachmentUrl) {
		this.firstAttachmentUrl = firstAttachmentUrl;
	}
}
