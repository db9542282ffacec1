/*
 * A data holder for one top-level category. JsonUtil fills it under the key FirstLevelModel for
 * both getFirstLevelList and getfirstLevelPublishTypeList. It has no behaviour beyond its getters
 * and setters.
 */
package com.solnonia.fragment.inhome.classification;

public class FirstLevelModel {

	/**
	 * An int here, while DarhadApiImpl takes category ids as strings.
	 */
	private int id;
	private String name;
	private int type;
	private String link;
	private String content;
	private int infoNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getInfoNum() {
		return infoNum;
	}

	public void setInfoNum(int infoNum) {
		this.infoNum = infoNum;
	}
}
