/*
 * One progress step of a parcel (time, remark and zone). It is Serializable so that lists of steps
 * can travel in Intent extras.
 */
package com.welrania.module.search.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExpressProgressRow implements Serializable{

    @SerializedName("datetime")
    public String datetime;
    @SerializedName("remark")
    public String remark;
    @SerializedName("zone")
    public String zone;


}
