/*
 * One entry of SearchExpressData's Row list, with its id, title and icon bound from the matching
 * JSON keys.
 */
package com.welrania.module.search.data;

import com.google.gson.annotations.SerializedName;

public class SearchExpressRow {
    @SerializedName("ID")
    public String ID;
    @SerializedName("Title")
    public String Title;
    @SerializedName("Icon")
    public String Icon;
}
