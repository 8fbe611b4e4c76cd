/*
 * Gson model for an account reply, adding name, sex, account and icon strings to the fields of
 * ResultMessage.
 */
package com.welrania.module.main.data;

import com.google.gson.annotations.SerializedName;
import com.welrania.entity.ResultMessage;

public class AccountData extends ResultMessage {

    @SerializedName("name")
    public String name;
    @SerializedName("sex")
    public String sex;
    @SerializedName("account")
    public String account;
    @SerializedName("icon")
    public String icon;

}
