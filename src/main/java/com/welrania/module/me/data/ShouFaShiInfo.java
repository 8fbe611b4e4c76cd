/*
 * Gson fills id, name and address from the capitalised "ID", "Name" and "Address" keys; any
 * missing key leaves its field null.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One mailroom the user is bound to.
 */
public class ShouFaShiInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("ID")
	private String id;
	@SerializedName("Name")
	private String name;
	@SerializedName("Address")
	private String address;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
