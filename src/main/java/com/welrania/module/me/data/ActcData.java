/*
 * Gson maps the JSON key "Actcode" onto this ResultMessage subclass's single public string.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class ActcData extends ResultMessage {

	@SerializedName("Actcode")
	public String Actcode;
}
