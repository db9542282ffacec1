/*
 * Pairs a classification's int id and name with its list of third-level entries.
 */
package com.solnonia.secondlevel;

import java.util.ArrayList;
import java.util.List;

/**
 * A second-level classification; thirdLevelModels holds its third level, empty when it has none.
 */
public class SecondLevelTypeModel {

	private int id;
	private String name;
	/**
	 * Starts empty so reading it needs no null check, but setThirdLevelModels stores whatever it
	 * is given, null too, and the getter hands out this same list.
	 */
	private List<ThirdLevelModel> thirdLevelModels = new ArrayList<ThirdLevelModel>();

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

	public List<ThirdLevelModel> getThirdLevelModels() {
		return thirdLevelModels;
	}

	public void setThirdLevelModels(List<ThirdLevelModel> thirdLevelModels) {
		this.thirdLevelModels = thirdLevelModels;
	}
}
