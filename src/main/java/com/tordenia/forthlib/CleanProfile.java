/*
 * Holds one cleaning profile: a mode number, six hot-water volumes and a name. It is filled either
 * by Gson through the serialized names or by parsing a comma-separated key=value string.
 * GetStringParam writes the string form back out and GetCleanProfileFromString reads it.
 */
package com.tordenia.forthlib;

import com.google.gson.annotations.SerializedName;

public class CleanProfile {


    public CleanProfile(String str_param)
    {
        GetCleanProfileFromString(str_param);
    }
    @SerializedName("CleanHotWaterMode")
    public int CleanHotWaterMode;
    @SerializedName("CleanHotWater")
    public int[] CleanHotWater_ml = new int[6];
    @SerializedName("CleanName")
    public String clean_name;

    public String GetStringParam()
    {
        String str_data = "Name="+clean_name+","+
                "ClnHMode="+CleanHotWaterMode+","+
                "ClnWater1="+CleanHotWater_ml[0]+","+
                "ClnWater2="+CleanHotWater_ml[1]+","+
                "ClnWater3="+CleanHotWater_ml[2]+","+
                "ClnWater4="+CleanHotWater_ml[3]+","+
                "ClnWater5="+CleanHotWater_ml[4]+","+
                "ClnWater6="+CleanHotWater_ml[5]+","
                ;
        return str_data;
    }
    public CleanProfile()
    {

    }
    /**
     * The Name key is written by GetStringParam but not read here, so clean_name keeps whatever
     * value it had before the parse.
     */
    public void GetCleanProfileFromString(String data)
    {
        CleanHotWaterMode = common.get_config_data_int(data,"ClnHMode",2);
        CleanHotWater_ml[0] = common.get_config_data_int(data,"ClnWater1",5);
        CleanHotWater_ml[1] = common.get_config_data_int(data,"ClnWater2",10);
        CleanHotWater_ml[2] = common.get_config_data_int(data,"ClnWater3",10);
        CleanHotWater_ml[3] = common.get_config_data_int(data,"ClnWater4",5);
        CleanHotWater_ml[4] = common.get_config_data_int(data,"ClnWater5",10);
        CleanHotWater_ml[5] = common.get_config_data_int(data,"ClnWater6",5);

        LogMachine.getInstance().LogMon("CL-PF","["+CleanHotWater_ml[0]+"]["+CleanHotWater_ml[1]+"]");
    }

}
