/*
 * Reply to a parcel progress query: ResultMessage status plus a list of progress steps and a type
 * string, filled by Gson from the named keys.
 */
package com.welrania.module.search.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

import java.util.List;

public class ExpressProgressData extends ResultMessage {

    @SerializedName("Row")
    public List<ExpressProgressRow> Row;
    @SerializedName("Type")
    public String Type;
}
