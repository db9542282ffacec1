/*
 * Holds a user's profile as plain text fields. Being Serializable, it can be put in an Intent
 * extra or Bundle, and the fixed serialVersionUID keeps serialized copies readable while the
 * fields stay compatible.
 */
package com.solnonia.useraccount;

import java.io.Serializable;

/**
 * column5 holds the avatar's URL.
 */
public class UserInfoModel implements Serializable {

	/**
	 * Changing this number makes forms serialized under the old value fail to read back.
	 */
	private static final long serialVersionUID = 1L;

	private String mobilePhone;
	private String name;
	private String enName;
	private String email;
	private String address;
	private String company;
	private String remark;
	private String column5;
	/**
	 * One String, not a list; any separation of names inside it is left to the caller.
	 */
	private String fileNames;

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getColumn5() {
		return column5;
	}

	public void setColumn5(String column5) {
		this.column5 = column5;
	}

	public String getFileNames() {
		return fileNames;
	}

	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}
}
