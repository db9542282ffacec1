/*
 * A data holder for the version record that DarhadApiImpl.update fetches, built by JsonUtil under
 * the key AppVersionModel. It is Serializable, with a fixed version id, so a copy can be stored or
 * passed as a serialized extra.
 */
package com.solnonia.mine;

import java.io.Serializable;

public class AppVersionModel implements Serializable {

	/**
	 * Fixed at 1, so serialized copies keep loading while the fields stay compatible. Change it if
	 * the fields change in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	private String versionNum;
	private String downloadUrl;
	private String createTimeString;
	private String versionExplain;

	public String getVersionNum() {
		return versionNum;
	}

	public void setVersionNum(String versionNum) {
		this.versionNum = versionNum;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCreateTimeString() {
		return createTimeString;
	}

	public void setCreateTimeString(String createTimeString) {
		this.createTimeString = createTimeString;
	}

	public String getVersionExplain() {
		return versionExplain;
	}

	public void setVersionExplain(String versionExplain) {
		this.versionExplain = versionExplain;
	}
}
