package com.solnonia.fragment.homepage.inhome.address;

/**
 * An area of a city; code is what the lists filter by.
 */
public class CountryModel {

	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
