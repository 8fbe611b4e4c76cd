/*
 * Response entity that adds one image string, which Gson reads from the JSON key "pic", to the
 * fields inherited from ResultMessage.
 */
package com.welrania.entity;

import com.google.gson.annotations.SerializedName;

public class DownImgData extends ResultMessage {

	/**
	 * 序列号
	 */
	private static final long serialVersionUID = 1L;

	public DownImgData() {

	}

	/**
	 * 图片
	 */
	@SerializedName("pic")
	public String pic;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
