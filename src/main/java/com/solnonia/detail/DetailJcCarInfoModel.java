/*
 * Holds one car listing together with its attachment list, the shape that getDetailJcCarInfoById
 * returns. It has no logic; both parts are set and read through plain setters and getters.
 */
package com.solnonia.detail;

import com.solnonia.secondlevel.JcCarInfoModel;

import java.util.List;

public class DetailJcCarInfoModel {

	private JcCarInfoModel jcCarInfoModel;
	private List<AttachModel> attachModels;

	public JcCarInfoModel getJcCarInfoModel() {
		return jcCarInfoModel;
	}

	public void setJcCarInfoModel(JcCarInfoModel jcCarInfoModel) {
		this.jcCarInfoModel = jcCarInfoModel;
	}

	public List<AttachModel> getAttachModels() {
		return attachModels;
	}

	public void setAttachModels(List<AttachModel> attachModels) {
		this.attachModels = attachModels;
	}

}
