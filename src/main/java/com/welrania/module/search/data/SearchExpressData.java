/*
 * Reply to an express search: ResultMessage status plus entries mapped from the JSON "Row" array.
 */
package com.welrania.module.search.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class SearchExpressData extends ResultMessage {

    @SerializedName("Row")
    public List<SearchExpressRow> Row;
}
