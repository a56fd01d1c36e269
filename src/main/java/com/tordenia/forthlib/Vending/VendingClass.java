/*
 * Holds vending machine settings that Gson fills from JSON by the names in each SerializedName
 * annotation.
 */
package com.tordenia.forthlib.Vending;

import com.google.gson.annotations.SerializedName;

public class VendingClass {
    @SerializedName("Name") public String name;
    @SerializedName("Key") public String key;
    @SerializedName("skey") public String skey;
    /**
     * Starts as an empty string, so JSON without MachineType leaves it empty instead of null,
     * because Gson uses the no-argument constructor.
     */
    @SerializedName("MachineType") public String MachineType = "";
    @SerializedName("BoardControl1") public boolean BoardControl1;
    @SerializedName("Description1") public String Description1;
    @SerializedName("Description2") public String Description2;
    @SerializedName("Description3") public String Description3;

    // Bitmap, Bit ของช่อง
    @SerializedName("BrewCupHaveSlot") public int BrewCupHaveSlot;
    @SerializedName("PowderHaveSlot") public int PowderHaveSlot;

    public VendingClass() {}
}
