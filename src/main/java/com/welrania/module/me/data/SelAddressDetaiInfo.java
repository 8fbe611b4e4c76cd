/*
 * Gson fills the fields from the named keys. status is an int, so a missing key leaves 0, which
 * matches neither 1 nor 2. DiZhiBo_XinJian sends the same values as the strings "1" and "2".
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One address of the user's address book. status 1 is the usual address, 2 any other.
 */
public class SelAddressDetaiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("addId")
	private String addId;
	@SerializedName("name")
	private String name;
	@SerializedName("phone")
	private String phone;
	@SerializedName("province")
	private String province;
	@SerializedName("city")
	private String city;
	@SerializedName("area")
	private String area;
	@SerializedName("address")
	private String address;
	@SerializedName("status")
	private int status;

	public String getAddId() {
		return addId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public int getStatus() {
		return status;
	}
}
