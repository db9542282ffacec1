/*
 * Pairs a general listing with its attachments as the result of getDetailJcInfoById. It is a plain
 * holder with no checks, so either part may be null until it is set.
 */
package com.solnonia.detail;

import com.solnonia.secondlevel.JcInfoModel;

import java.util.List;

public class DetailJcInfoModel {

	private JcInfoModel jcInfoModel;
	private List<AttachModel> attachModels;

	public JcInfoModel getJcInfoModel() {
		return jcInfoModel;
	}

	public void setJcInfoModel(JcInfoModel jcInfoModel) {
		this.jcInfoModel = jcInfoModel;
	}

	public List<AttachModel> getAttachModels() {
		return attachModels;
	}

	public void setAttachModels(List<AttachModel> attachModels) {
		this.attachModels = attachModels;
	}

}
