/*
 * Holds one product code and three UI strings, each filled by Gson from the JSON key of the same
 * name.
 */
package com.tordenia.forthlib.UI;

import com.google.gson.annotations.SerializedName;

public class UIProductCode {

    @SerializedName("ProductCode")
   public String ProductCode;

    @SerializedName("uiShow")
    public String uiShow ;

    @SerializedName("uiNormal")
    public String uiNormal;

    @SerializedName("uiActive")
    public String uiActive;


}
