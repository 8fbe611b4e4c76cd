/*
 * Serializable entry for one country. Gson fills the ID, name, shipping-time and abbreviation
 * strings from the JSON keys shown. The public checked flag has no annotation.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectExpDetailInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(Boolean isChecked) {
		this.isChecked = isChecked;
	}

	/**
	 * Boxed Boolean that stays null until it is set. Unboxing it in a condition before then throws
	 * a NullPointerException.
	 */
	public Boolean isChecked; // 是否选中
	@SerializedName("id")
	private String id; // 国家ID

	@SerializedName("title")
	private String title; // 国家名称

	@SerializedName("jtime")
	private String jtime; // 国家运费时间

	@SerializedName("name")
	private String name; // 国家缩写

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getJtime() {
		return jtime;
	}

	public void setJtime(String jtime) {
		this.jtime = jtime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
