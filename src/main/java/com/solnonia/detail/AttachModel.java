/*
 * One attachment of a post; SliderFragmentPopup loads each page's picture from accessurl.
 */
package com.solnonia.detail;

public class AttachModel {

	private String accessurl;

	public String getAccessurl() {
		return accessurl;
	}

	public void setAccessurl(String accessurl) {
		this.accessurl = accessurl;
	}
}
