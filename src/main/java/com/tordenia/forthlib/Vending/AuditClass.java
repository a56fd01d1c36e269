/*
 * Gson maps the JSON fields Name, Key and skey onto these three strings.
 */
package com.tordenia.forthlib.Vending;

import com.google.gson.annotations.SerializedName;

public class AuditClass {

    @SerializedName("Name") public String name;
    @SerializedName("Key") public String key;
    @SerializedName("skey") public String skey;
    public AuditClass() {}
}
