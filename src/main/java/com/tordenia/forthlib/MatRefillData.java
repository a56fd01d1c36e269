/*
 * Holds one material's refill and stock figures in a form Gson maps to and from JSON, with each
 * field bound to its key by SerializedName. A material may be split into SubStock entries, each
 * with its own slot, box and remaining amounts, kept in subStocks. The no-argument constructor
 * serves deserialization and leaves subStocks null unless the JSON supplies it. The other two
 * constructors fill identity from a Material.materialInfo, look up the material code from the
 * hardware config by id, convert the unit and start an empty subStocks list; the second also
 * records a channel name.
 */
package com.tordenia.forthlib;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MatRefillData {
    /**
     * Declared static so Gson can create it without an outer MatRefillData instance.
     */
    public static class SubStock{
        @SerializedName("Slot")
        public String slot;
        @SerializedName("BoxName")
        public String BoxName;
        @SerializedName("BoxType")
        public int BoxType;
        @SerializedName("BoxWeight")
        public int BoxWeight;
        @SerializedName("Remaining")
        public float Remaining;       //ค่าซองที่กรอกใน screen
        @SerializedName("RemainingAndBox")
        public float RemainingAndBox;    //นำ  RemainingMachine + ค่าซองปัจจุบัน
        @SerializedName("RemainingMachine")
        public float RemainingMachine;   //จำนวนในเครื่อง
        @SerializedName("DiffRefillOrder")
        public float DiffRefillOrder;
        @SerializedName("WeighType")
        public String WeighType;
        @SerializedName("BeginZero")
        public boolean beginZero = false;

        @SerializedName("value")
        public float value;
    }

    @SerializedName("MaterialID")
    public int matID;
    @SerializedName("MaterialCode")
    public String matCode;
    /**
     * The Java name differs from the key: NameEng is read and written as "Name", so only the
     * annotation decides the JSON key and renaming the field does not change it.
     */
    @SerializedName("Name")
    public String NameEng;
    @SerializedName("unit")
    public String unit;
    @SerializedName("Slot")
    public String slot;
    @SerializedName("BoxName")
    public String BoxName;
    @SerializedName("BoxType")
    public int BoxType;
    @SerializedName("BoxWeight")
    public int BoxWeight;

    @SerializedName("Remaining")
    public float Remaining;       //ค่าซองที่กรอกใน screen
    @SerializedName("RemainingAndBox")
    public float RemainingAndBox;    //นำ  RemainingMachine + ค่าซองปัจจุบัน
    @SerializedName("RemainingMachine")
    public float RemainingMachine;   //จำนวนในเครื่อง
    @SerializedName("Status")
    public String Status;
    @SerializedName("CKMode")
    public boolean CKMode;

    @SerializedName("ChannelName")
    public String ChannelName;
    @SerializedName("SubStock")
    public List<SubStock> subStocks;


    @SerializedName("value")
    public float value;
    @SerializedName("PrevValue")
    public float PrevValue;
    @SerializedName("DiffRefillOrder")
    public float DiffRefillOrder;
    @SerializedName("Option")
    public String Option;
    @SerializedName("Detail")
    public String Detail;
    @SerializedName("BeginZero")
    public boolean beginZero;

    public MatRefillData(){

    }

    public MatRefillData(Material.materialInfo mat_info){
        matID = mat_info.getID();
        // The code comes from a lookup in the hardware configuration by id, not from mat_info
        // itself.
        matCode = DeviceManager.getInstanceHW().GetMaterialCodeFromConfig(mat_info.getID());
        NameEng = mat_info.material_name;
        // The raw unit from the material info is passed through Material.GetUnitForStock, so the
        // stored unit is the stock form rather than the raw one.
        unit = Material.GetUnitForStock(mat_info.rawdataUnit);
        subStocks = new ArrayList<>();
    }

    public MatRefillData(Material.materialInfo mat_info,String ch_name){
        matID = mat_info.id;
        matCode = DeviceManager.getInstanceHW().GetMaterialCodeFromConfig(mat_info.getID());
        NameEng = mat_info.material_name;
        unit = Material.GetUnitForStock(mat_info.rawdataUnit);
        // Only this overload sets ChannelName; the single-argument constructor leaves it null.
        ChannelName = ch_name;
        subStocks = new ArrayList<>();
    }
}
