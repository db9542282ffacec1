/*
 * A title and description pair, one per entry of the list getSystemParams fetches; it is
 * Serializable with a fixed version id.
 */
package com.solnonia.mine;

import java.io.Serializable;

public class SystemParamsModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String des;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}
}
