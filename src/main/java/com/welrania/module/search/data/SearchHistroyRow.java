/*
 * One lookup in the history. It is Serializable, and its fields are copied into the extras for
 * ExpressProgress, including the List of progress steps sent as "data".
 */
package com.welrania.module.search.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchHistroyRow implements Serializable{


    @SerializedName("ID")
    public String ID;
    /**
     * Gson matches this annotation string against the JSON key, so the key text must stay as
     * written even if the field is renamed.
     */
    @SerializedName("Expess")
    public String Expess;
    @SerializedName("Icon")
    public String Icon;
    @SerializedName("Exp_num")
    public String Exp_num;
    @SerializedName("Type")
    public String Type;

    @SerializedName("List")
    public List<ExpressProgressRow>List;


}
