/*
 * Gson response holding an EvaluteDataRow list under the JSON key Row.
 */
package com.welrania.module.main.fragment.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class EvaluteData extends ResultMessage{
	/**
	 * Gson skips static fields, so this value matters only to Java serialization.
	 */
	private static final long serialVersionUID = -3212763671084451378L;
	@SerializedName("Row")
	public List<EvaluteDataRow> Row;
}
