/*
 * Reply to the history query, holding ResultMessage status plus the Row list that
 * SearchRecordActivity indexes by position.
 */
package com.welrania.module.search.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class SearchHistroyData extends ResultMessage {

    @SerializedName("Row")
    public List<SearchHistroyRow>Row;
}
