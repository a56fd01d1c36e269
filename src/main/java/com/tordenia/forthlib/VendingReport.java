/*
 * Holds a machine status report whose fields Gson maps to the JSON keys given in SerializedName,
 * such as versions, box and scale identifiers and per-material remaining stock. The constructor
 * creates mat_data so AddMatData works at once, while esp_data and mat_refill stay null until they
 * are assigned.
 */
package com.tordenia.forthlib;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VendingReport
{
    public VendingReport()
    {
        mat_data = new ArrayList<>();
    }
    @SerializedName("Version")
    public String[] version = new String[4];
    @SerializedName("Status")
    public String[] status = new String[4];
    @SerializedName("BuildTime")
    public String BuildTime;
    @SerializedName("EspressoData")
    public List<CoffeeControl.grinder_data> esp_data;
    @SerializedName("BoxID")
    public String BoxID;
    @SerializedName("VendiiName")
    public String VendiiName;
    @SerializedName("PrivateName")
    public String PrivateName;
    @SerializedName("WeightScaleSN")
    public String WeightScaleSN;
    @SerializedName("Option")
    public String option;
    @SerializedName("MaterialStatus") public List<MatRemaining> mat_data;
    @SerializedName("MaterialRefill") public List<MatRefillData> mat_refill;

    public void AddMatData(MatRemaining v)
    {
        mat_data.add(v);
    }
    /**
     * MatRemaining is an inner class and needs an enclosing report, so it is created here; the
     * result is only added to the report once it is passed to AddMatData.
     */
    public MatRemaining CreateMatData(int id)
    {
        return new MatRemaining(id);
    }

    public class MatRemaining
    {
        @SerializedName("MaterialID")     public int matID;
        @SerializedName("remaining")      public float remaining;
        @SerializedName("unit")           public String unit;
        @SerializedName("MaterialCode")   public String MaterialCode;
        @SerializedName("Name")           public String NameEng;
        @SerializedName("Status")         public String Status;

        public MatRemaining(int id) { matID = id;}
    }
}
