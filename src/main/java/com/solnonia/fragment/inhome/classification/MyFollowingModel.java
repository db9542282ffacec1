/*
 * Holds three int ids, each with a matching name, and a type kept as text. It has no behaviour
 * beyond plain getters and setters, and nothing in this class checks that the ids and names agree.
 */
package com.solnonia.fragment.inhome.classification;

/**
 * Seven columns of the local myfollow table.
 */
public class MyFollowingModel {

	private int parentId;
	private int childId;
	private int firstId;
	private String parentName;
	private String childName;
	private String firstName;
	/**
	 * Unlike the ids, type is a String here, whereas FirstLevelModel keeps its type as an int.
	 */
	private String type;

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public int getFirstId() {
		return firstId;
	}

	public void setFirstId(int firstId) {
		this.firstId = firstId;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
