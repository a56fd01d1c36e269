/*
 * Gson-mapped record pairing a material code with its material id, package description and refill
 * value per step.
 */
package com.tordenia.forthlib;

import com.google.gson.annotations.SerializedName;

public class MaterialCode {

    @SerializedName("materialCode")
    public String material_code;
    @SerializedName("materialID")
    public int mat_id;
    @SerializedName("PackageDescription")
    public String PackageDescription;
    @SerializedName("RefillValuePerStep")
    public int RefillValuePerStep;
}
