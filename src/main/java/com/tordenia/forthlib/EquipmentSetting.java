/*
 * Holds the cup slot entries that Gson maps from the JSON array under "CUP". Each entry can render
 * itself as one comma-separated key=value line.
 */
package com.tordenia.forthlib;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EquipmentSetting {


    @SerializedName("CUP")
    List<CUP> cupList;
    public class CUP{
        /**
         * Fields are joined in a fixed order with no trailing comma, and a null desc prints as
         * "null".
         */
        String getString()
        {
            return  "Slot="+slot_id+","+
                    "type="+cup_type+","+
                    "mat="+mat_id+","+
                    "sec="+second_mat_id+","+
                    "armid="+armID+","+
                    "desc="+desc
                    ;
        }
        @SerializedName("slot_id")
        int slot_id;

        @SerializedName("mat_id")
        int mat_id;

        @SerializedName("cup_type")
        int cup_type;

        @SerializedName("second_mat_id")
        int second_mat_id;

        @SerializedName("armID")
        int armID;

        @SerializedName("desc")
        String desc;
    }


}
