/*
 * Holds a refill configuration mapped from JSON through Gson's @SerializedName. It covers user,
 * reference and machine ids, per-material low settings and per-slot box name and weight, with
 * every value kept as a String. A static helper applies a low-material override to a material in
 * the Recipe singleton and logs the outcome with a TAG prefix.
 */
package com.tordenia.coffeemain;

import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.google.gson.annotations.SerializedName;

public class VendingRefillConfig {
    public final static String TAG = "VendingRefillConfig";

    class Materials {
        @SerializedName("disable_low")
        String disable_low;
        @SerializedName("mat_id")
        String mat_id;
    }

    class Slots {
        @SerializedName("ch_name")
        String ch_name;
        @SerializedName("box_name")
        String box_name;
        @SerializedName("box_weight")
        String box_weight;
    }

    /**
     * JSON keys differ from field names, so the key "machineId" fills machine_id.
     */
    @SerializedName("user")
    String user;
    @SerializedName("referenceId")
    String reference_id;
    @SerializedName("machineId")
    String machine_id;
    @SerializedName("materials")
    Materials[] materials;
    @SerializedName("slots")
    Slots[] slots;




    /**
     * The do/while(false) block lets each failed check break to one exit. A negative disable_low,
     * or a mat_id missing from the recipe's material table, is only logged, and nothing changes.
     * Zero passes the check.
     */
    public static void SetDisableLow(int mat_id, int disable_low, String who)
    {
        String print_debug = String.format("SetLowMaterialOverride mat_id=%s disable_low=%s who=%s", mat_id, disable_low, who);
        do
        {
            if(disable_low < 0)
            {
                PrintLog(String.format("%s error (disable_low < 0)", print_debug));
                break;
            }

            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if(mat_info == null) {
                PrintLog(String.format("%s error (not found mat_id)", print_debug));
                break;
            }

            mat_info.SetLowMaterialOverride(disable_low, who);
            PrintLog(String.format("%s success", print_debug));

        }while(false);
    }


    public static void PrintDebug(String str)
    {
        VendingRefillUtil.PrintDebug("[" + TAG + "] " + str);
    }

    public static void PrintLog(String str)
    {
        VendingRefillUtil.PrintLog("[" + TAG + "] " + str);
    }
}
