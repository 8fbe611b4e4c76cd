/*
 * Gson response model whose JSON "Row" array is read into a list of ShouFaShiInfo entries.
 */
package com.welrania.module.me.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class ShouFaShiInfoData extends ResultMessage {
    private static final long serialVersionUID = 1L;

    @SerializedName("Row")
    public List<ShouFaShiInfo> Row;
}
