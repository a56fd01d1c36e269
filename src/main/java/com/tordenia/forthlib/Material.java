package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the machine's material list, loaded from JSON, and the id constants used to classify
 * materials. The shared copy is reached through getInstance().
 */
public class Material {
    private static final boolean __debug = false;
    private static int count_down_read_file_config_from_low_for_offline;
    private static int max_of_array_disable = 2;
    private static int MAX_CAN_REDUNDANCY = 8;
    private static boolean material_disable_change_append = false;
    private static String material_disable_change_append_tag = "";
    private static String material_disable_change_append_tag_save = "";
    public static boolean prepar_channel_and_material_pass = false;
    /**
     * Sized to match max_of_material (400). The record_list array below uses the same size.
     */
    public static String[] list_of_material_disable = new String[400];

    public static int __list_of_mat = 0;
    public static int __INDEX_FOR_USER_DISABLE = 0;
    public static int __INDEX_FOR_ERROR_DISABLE = 1;
    public static int __INDEX_FOR_VENDING_AUTO_DISABLE = 2;

    public static final String file_name_record_fill = "/mnt/sdcard/refill_record.json";
    public static final String file_name_record_remove = "/mnt/sdcard/remove_record.json";
    public static int index_of_blender;
    public static final String mat_dir = "/mnt/sdcard/coffeevending/material/";
    public static final int max_of_material = 400;
    public static String mat_id_export_var = "";

    public static int MATERIAL_ID_BREW = 8000;
    public static int MATERIAL_ID_CLEAN = 8001;
    public static int MATERIAL_ID_CLEAN_V2 = 8002;
    public static int MaterialID_Ontop = 8110;
    public static int __MaterialID_Ontop = 8130;
    public static int BlenderID = 8102;
    public static int MaterialDelay = 8101;
    public static int MaterialID_ICE = 9100;
    public static int MaterialID_ICE_PAY = 9101;
    /**
     * Each MaterialID_X / __MaterialID_X pair bounds a block of ids, and the end of one block
     * equals the start of the next. For example, the cup end 9600 is also the lid start 9600, so
     * if these are used as upper bounds they have to be exclusive.
     */
    public static int __MaterialID_ICE = 9200;
    public static int MaterialID_CUP = 9500;
    public static int __MaterialID_CUP = 9600;
    public static int MaterialID_LID = 9600;
    public static int __MaterialID_LID = 9700;
    public static int MaterialID_STRAW = 9700;
    public static int __MaterialID_STRAW = 9800;
    public static int MaterialID_WATER = 1;
    public static int __MaterialID_WATER = 2;

    public static int MaterialID_NO_CUP = 65500;
    public static int MaterialID_NONE_BREW_START = 9100;
    public static int MaterialID_NONE_BREW_END = 9200;
    /**
     * Works out to 200000. The ESP module ids below are offsets from it: 201001 and 201002.
     */
    public static int MaterialID_NONE_BREW_SPLIT = 100000 * 2;
    public static int NONE_BREW_ID_PARAMETER = 200001;
    public static final int MaterialID_PROTECT_MODE_TURN_ON = 100001;
    public static final int MaterialID_ORDER_ICE_THRESHOLD = 100002;
    public static final int MaterialID_ORDER_WHIPPER_CHECK = 100003;
    public static final int MaterialID_ORDER_ESP_TIME_CHECK = 100004;
    public static final int MaterialID_ESP_MODULE_V1 = 100000 * 2 + 1001;
    public static final int MaterialID_ESP_MODULE_V2 = 100000 * 2 + 1002;
    /**
     * Has the same value as MaterialID_ESP_MODULE_V2 (201002), so a comparison against either one
     * matches both.
     */
    public static final int MaterialID_ESP_STEAMP = 100000 * 2 + 1002;
    //Door
    public static final int MaterialID_CUP_DOOR = 65501;
    public static final int MaterialID_LID_DOOR = 65502;

    public static HashMap<String, String> mat_color = new HashMap<String, String>();

    public static final int DrainTypeBeforeBrew = 2;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_BEAN = 1;
    public static final int TYPE_SYRUP = 2;
    public static final int TYPE_SODA = 3;
    public static final int TYPE_POWDER = 4;
    public static final int TYPE_WATER = 5;
    public static final int TYPE_ICE = 6;
    public static final int TYPE_CUP = 7;
    public static final int TYPE_LID = 8;
    public static final int TYPE_STRAW = 9;
    public static final int TYPE_WHIPPER = 10;
    public static final int TYPE_LEAVES = 11;
    public static final int TYPE_ICE_SCREAM_BING_SU = 12;
    public static final int MaterialStatusOn=0;
    public static final int MaterialStatusObsolete=2;

    public materialInfo createNewMaterial()
    {
        return new materialInfo();
    }

    /**
     * Type 12 (TYPE_ICE_SCREAM_BING_SU) has no name here, so it returns "Unknown".
     */
    public static String getMaterialTypeName(int id)
    {
        if(GetMaterialType(id)==Material.TYPE_BEAN)
        {
            return "Bean";
        }
        if(GetMaterialType(id)==Material.TYPE_SYRUP)
        {
            return "Syrup";
        }
        if(GetMaterialType(id)==Material.TYPE_SODA)
        {
            return "Soda";
        }
        if(GetMaterialType(id)==Material.TYPE_POWDER)
        {
            return "Powder";
        }
        if(GetMaterialType(id)==Material.TYPE_WATER)
        {
            return "Water";
        }
        if(GetMaterialType(id)==Material.TYPE_ICE)
        {
            return "Ice";
        }
        if(GetMaterialType(id)==Material.TYPE_CUP)
        {
            return "Cup";
        }
        if(GetMaterialType(id)==Material.TYPE_LID)
        {
            return "Lid";
        }
        if(GetMaterialType(id)==Material.TYPE_STRAW)
        {
            return "Straw";
        }
        if(GetMaterialType(id)==Material.TYPE_WHIPPER)
        {
            return "Whipper";
        }
        if(GetMaterialType(id)==Material.TYPE_LEAVES)
        {
            return "Leaves";
        }
        return "Unknown";
    }

    public class MaterialRecord
    {
        HashMap<String, String> record_data;
    }

    /**
     * Returns -1 when no list is loaded, while getSize() returns 0 before the config is ready.
     * Callers need to check for the right one.
     */
    public int GetMaterialSize()
    {
        if(data != null)
        {
            return data.size();
        }
        return -1;
    }

    /**
     * Holder class: the instance is created the first time getInstance() runs, and JVM class
     * initialisation makes that happen only once.
     */
    private static class staticMaterial
    {
        private static final Material instance = new Material();
    }

    private List<materialInfo> data;
    private List<MaterialCode> material_code_list;
    private materialInfo SaveMaterialWater;
    private materialInfo[] material_other_list;
    private HashMap<Integer, MatRefillData> refill_list;
    /**
     * 200001, one past MaterialID_NONE_BREW_SPLIT. This is the same value as
     * NONE_BREW_ID_PARAMETER.
     */
    private final int id_for_equipment = Material.MaterialID_NONE_BREW_SPLIT + 1;
    public boolean material_load_config_ready = false;
    /**
     * Starts above the threshold of 15, so the very first unknown id is dumped right away.
     */
    private int count_up_delay_dump_log_mat = 110;
    public boolean mat_debug = false;
    private HardwareChannel hw_inst = null;
    public String str_export_to_var = null;
    private int count_down_export_from_hide = 0;
    private MaterialRecord[] record_list = new MaterialRecord[400];
    private int mat_water = 0;
    private int mat_ice = 1;
    private int mat_none_brew = 2;
    private int task_id_for_send_data = -1;
    private int count_down_check_file_upload = 10;
    private int default_count_down_check_file_upload = 10800;
    private String last_file_name = null;
    private boolean have_more = false;
    private int delay_time_in_sec = -1;
    private int count_down_trick_check_material = -1;
    private int count_down_send_server_tsts = 120;
    private int counter_trick_stock = 40;
    public boolean stock_ticker_called = false;
    private int current_waste_water_ml_from_stock = 0;
    private int current_waste_water_ml = 0;
    public int wastePercentAlarm = 0;
    private int wasterPercent = 0;
    private int tast_push_config = -1;

    /**
     * Returns null until loadConfig has finished. An out-of-range idx still throws from List.get.
     */
    public materialInfo getData(int idx)
    {
        if (!material_load_config_ready)
        {
            return null;
        }
        return data.get(idx);
    }

    public void setMaterialData(List<materialInfo> data)
    {
        this.data = data;
    }

    public int getSize()
    {
        if (!material_load_config_ready)
        {
            return 0;
        }
        return data.size();
    }

    /**
     * Unlike getData, this does not check material_load_config_ready. It only needs a non-null
     * list.
     */
    public materialInfo GetDataWithID(int id)
    {
        if (data != null)
        {
            for (int i = 0; i < data.size(); i++)
            {
                if (data.get(i).id == id)
                {
                    return data.get(i);
                }
            }
        }
        if (data != null)
        {
            // Misses on ids 0 and 10001 are neither logged nor counted.
            if(id != 0 &&
                id != 10001)
            {
                // dump the known ids only every few misses
                if(count_up_delay_dump_log_mat > 15)
                {
                    count_up_delay_dump_log_mat = 0;
                    String str = "matid=" + id + " not found \r\n"
                            + "size=" + data.size() +"\r\n";
                    LogMachine.getInstance().AddLog("MAT-ERR", "not found id= " + id);
                    for (int i = 0; i < data.size(); i++)
                    {
                        str += "ID=" +data.get(i).id +"\r\n";

                        common.WriteFile("log/mat_error", str);
                    }

                }
                count_up_delay_dump_log_mat ++;
            }
        }
        else
        {
            LogMachine.getInstance().AddLog("MAT-ERR", " null");
        }
        return null;
    }

    public static Material getInstance()
    {
        return staticMaterial.instance;
    }

    public static List<materialInfo> getMatData()
    {
        return getInstance().data;
    }

    /**
     * Returns null before the config is ready. Entries in the list win over the NO-CUP fallback,
     * and any other unknown id gives "???".
     */
    public String GetNameWithID(int id)
    {
        if (!material_load_config_ready)
        {
            return null;
        }
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i).id == id)
            {
                return data.get(i).material_name;
            }
        }
        if (MaterialID_NO_CUP == id)
        {
            return "NO-CUP";
        }
        return "???";
    }

    public String GetNameWithIDEng(int id)
    {
        if (!material_load_config_ready)
        {
            return null;
        }
        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i).id == id)
            {
                return data.get(i).materialOtherName;
            }
        }
        if (MaterialID_NO_CUP == id)
        {
            return "NO-CUP";
        }
        return "???";
    }
    /**
     * Updates every entry with a matching id, not just the first one. Throws if no list has been
     * loaded.
     */
    public void SetInUse(int id,boolean v)
    {

        for (int i = 0; i < data.size(); i++)
        {
            if (data.get(i).id == id)
            {
                data.get(i).inUse = v;
            }
        }
    }

    /**
     * A null or empty string leaves the previous code list in place.
     */
    public void matCodeListload(String str) 
    {
        Log.v("MAT-CODE", "["+ str + "]");
        if(str != null && str.length() > 0)
        {
            GsonBuilder gb  = new GsonBuilder();
            Type  venddListType = new TypeToken<List<MaterialCode>>(){}.getType();
            Gson gson =  gb.create();
            material_code_list = gson.fromJson(str, venddListType);
            if (material_code_list != null) {
                LogMachine.getInstance().SetMonitor(19,  "MaterialCode=" + material_code_list.size() + 
                    " substock=" + DeviceManager.enable_sub_stock);
            }
        }
    }

    /**
     * The three lookups below expect matCodeListload to have set material_code_list. Null entries
     * in the list are skipped.
     */
    public MaterialCode GetMaterialCodeFromRecipe(int mat_id)
    {
        for(int i = 0; i < material_code_list.size(); i++)
        {
            MaterialCode mat_code = material_code_list.get(i);
            if(mat_code != null)
            {
                if(mat_code.mat_id == mat_id)
                {
                    return mat_code;
                }
            }
        }
        return null;
    }

    /**
     * Returns "" rather than null when the id is not found.
     */
    public String GetMaterialCodeFromRecipeString(int mat_id)
    {
        for(int i = 0; i < material_code_list.size(); i++)
        {
            MaterialCode mat_code = material_code_list.get(i);
            if(mat_code != null)
            {
                if(mat_code.mat_id == mat_id)
                {
                    return mat_code.material_code;
                }
            }
        }
        return "";
    }

    /**
     * Both the id and the code must match. A null mat_code never matches.
     */
    public MaterialCode GetMaterialCodeFromRecipe(int mat_id,String mat_code)
    {
        for(int i = 0; i < material_code_list.size(); i++)
        {
            MaterialCode mat_code_detail = material_code_list.get(i);
            if(mat_code_detail != null)
            {
                if(mat_code_detail.material_code != null && mat_code != null)
                {
                    if(mat_code_detail.mat_id == mat_id && mat_code_detail.material_code.equals(mat_code))
                    {
                        return mat_code_detail;
                    }   
                }
            }
        }
        return null;
    }

    /**
     * The order matters. Fields are normalised before CheckMaterial, refill values and the monitor
     * status read them. mat_index and LoadValue run before the built-in equipment entries are
     * appended, so those entries get neither.
     */
    public void loadConfig(String str)
    {
        try
        {
            LogMachine.getInstance().AddLog("MAT-CFG", "size=" + str.length());
            GsonBuilder gb  = new GsonBuilder();
            Type  venddListType = new TypeToken<List<materialInfo>>(){}.getType();
            Gson gson =  gb.create();
            data = gson.fromJson(str, venddListType);

            if(data != null)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    // The disable state is never taken from the stored config. Every material
                    // starts out enabled after a load.
                    data.get(i).disable = false;
                    if(DeviceManager.getInstance().during_test)
                    {
                        data.get(i).inUse = true;
                    }

                    // Cup ids 9501, 9502 and 9503 each get their own offline alarm code. All other
                    // ids keep the value from the JSON.
                    int mat4ID = GetMaterial4Digit(data.get(i).id);
                    if(mat4ID == 9502)
                    {
                        data.get(i).AlarmIDWhenOffline = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_2.GetNumberSend();
                    }
                    if(mat4ID == 9501)
                    {
                        data.get(i).AlarmIDWhenOffline = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_1.GetNumberSend();
                    }
                    if(mat4ID == 9503)
                    {
                        data.get(i).AlarmIDWhenOffline = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_3.GetNumberSend();
                    }
                }
            }
            LogMachine.getInstance().AddLog("MAT-CFG", "Check...");
            CheckMaterial();
            LogMachine.getInstance().AddLog("MAT-CFG", "Check finish");
            LoadRefillValue();
            LogMachine.getInstance().AddLog("MAT-CFG", "Update...");
            UpdateMonitorRawMaterialStatus();
            LogMachine.getInstance().AddLog("MAT-CFG", "Update finish");
        }
        catch (Exception ex)
        {
            // A parse or check failure schedules a reboot 30 s later through sudo, after logging
            // the cause to last_reboot. The rest of this method still runs in the meantime.
            LogMachine.getInstance().AddLog("MAT-CFG-EXCP", Log.getStackTraceString(ex));
            material_load_config_ready = false;
            common.WriteFileAppend("../last_reboot","MAT material_load_config_ready false" +
                    common.GetDateTimeNow() + "\r\n");
            common.sudo("sleep 30; echo -n \"SYSTEM SHUTDOWN\" > /mnt/sdcard/coffeevending/reboot_cause; sync; reboot;");
        }
        for(int i = 0;i < record_list.length;i++)
        {
            record_list[i] = new MaterialRecord();
        }

        InitOtherMaterial();

        // update name_list;
        material_load_config_ready = true;
        int j = 0;
        // Sized before the equipment entries are appended and left blank. updateConfig rebuilds
        // both arrays from the in-use entries.
        common.material_name_list = new String[data.size()];
        common.material_id_list = new int[data.size()];
        for(int i = 0;i < common.material_name_list.length;i++)
        {
            common.material_name_list[i] = "";
            common.material_id_list[i] = 0;
        }
        int mat4ID;

        for(int i = 0;i < data.size();i++)
        {
            // mat_index is the entry's position in data at load time.
            data.get(i).mat_index = i;
            LoadValue(data.get(i));
            j = i;
        }

        boolean have_clean_channel = false;
        boolean have_module_esp1 = false;
        boolean have_module_esp2 = false;
        boolean have_mat_id_ignore = false;
        LogMachine.getInstance().AddLog("MAT-CFG","prepar "+data.size() + " mat_index=" +j);

        for (int i = 0; i < data.size(); i++)
        {
            mat4ID = GetMaterial4Digit(data.get(i).id);
            if(data.get(i).rawdataUnit != null)
            {
                data.get(i).rawdataUnit = data.get(i).rawdataUnit.replace("\\u003d", "=");
                Log.v("MATT", "Convert " + data.get(i).rawdataUnit);
            }

            // Only cup ids 9503 and 9506 get payment retries (3). Every other material is set to
            // 0, overriding the config.
            if(mat4ID == 9503)
            {
                data.get(i).pay_rettry_max_count = 3;
            }
            else if(mat4ID == 9506)
            {
                data.get(i).pay_rettry_max_count = 3;
            }
            else
            {
                data.get(i).pay_rettry_max_count = 0;
            }

            // The else-if chain means an id can set at most one of these flags.
            if(data.get(i).id == Material.MATERIAL_ID_CLEAN)
            {
                have_clean_channel = true;
            }
            else if(data.get(i).id == MaterialID_ESP_MODULE_V1)
            {
                have_module_esp1 = true;
            }
            else if(data.get(i).id == MaterialID_ESP_MODULE_V2)
            {
                have_module_esp2 = true;
            }
            else if(data.get(i).id == Material.MaterialID_ORDER_ESP_TIME_CHECK)
            {
                have_mat_id_ignore = true;
            }

            try
            {
                if (data.get(i).MaterialParameter != null)
                {
                    // Any value containing "true" counts. A failure reading one entry's parameter
                    // is logged and skipped without stopping the loop.
                    if (common.get_config_data(data.get(i).MaterialParameter, "MenuIneffective").contains("true"))
                    {
                        data.get(i).order_ineffective_from_disable_stage = true;
                    }
                }
            }
            catch (Exception ex)
            {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        }
        // The clean order and the ESP entries are always present after a load, and are created
        // with defaults if the config lacks them.
        if (!have_clean_channel)
        {
            LogMachine.getInstance().AddLog("MAT-CLN","Auto create order clean");
            materialInfo order_clean = new materialInfo();
            order_clean.id = Material.MATERIAL_ID_CLEAN;
            order_clean.material_name = "ล้าง";
            order_clean.materialOtherName = "clean";
            order_clean.inUse = true;
            order_clean.disable = false;
            order_clean.IsEquipment = true;
            data.add(order_clean);
        }
        // Runs between the clean entry and the ESP entries, so at this point the list holds the
        // loaded materials plus clean.
        LoadWasteCurrent();
        if (!have_module_esp1 )
        {
            materialInfo esp_v1_mat = new materialInfo();
            esp_v1_mat.id = MaterialID_ESP_MODULE_V1;
            esp_v1_mat.material_name = "ESP-V1";
            esp_v1_mat.materialOtherName = "esp-version1";
            esp_v1_mat.inUse = true;
            esp_v1_mat.disable = false;
            esp_v1_mat.IsEquipment = true;
            esp_v1_mat.MaterialParameter = common.set_config_data(esp_v1_mat.MaterialParameter,
                    "text=Espresso module version 1,stock=false");
            data.add(esp_v1_mat);
            Log.v("MAT-EQU", "MaterialID_ESP_MODULE_V1");

        }
        if (!have_module_esp2)
        {
            materialInfo esp_v2_mat = new materialInfo();
            esp_v2_mat.id = MaterialID_ESP_MODULE_V2;
            esp_v2_mat.material_name = "ESP_V2";
            esp_v2_mat.materialOtherName = "esp-version2";
            esp_v2_mat.inUse = true;
            esp_v2_mat.disable = false;
            esp_v2_mat.IsEquipment = true;
            esp_v2_mat.MaterialParameter = common.set_config_data(esp_v2_mat.MaterialParameter,
                    "text=Espresso module version 2,stock=false");
            data.add(esp_v2_mat);
            Log.v("MAT-EQU", "MaterialID_ESP_MODULE_V2");
        }

        if (!have_mat_id_ignore)
        {
            materialInfo esp_check_time = new materialInfo();
            esp_check_time.id = Material.MaterialID_ORDER_ESP_TIME_CHECK;
            esp_check_time.material_name = "ESP_TIME";
            esp_check_time.materialOtherName = "esp-check-time";
            esp_check_time.inUse = true;
            esp_check_time.disable = false;
            esp_check_time.IsEquipment = true;
            esp_check_time.MaterialParameter = common.set_config_data(esp_check_time.MaterialParameter,
                    "text=Espresso check time,stock=false");
            data.add(esp_check_time);
            Log.v("MAT-EQU", "");
        }
        // Publishes this list to the shared instance, so getMatData() sees it even if loadConfig
        // ran on another Material object.
        getInstance().data = data;
    }

    /**
     * Compacts the in-use materials to the front and adds one extra slot for the no-cup choice.
     * For example, 5 materials with 3 in use give arrays of length 4, with index 3 holding
     * MaterialID_NO_CUP.
     */
    public void updateConfig(){
        if(data != null){
            String[] name = new String[data.size()];
            int[] id = new int[data.size()];
            int j = 0;
            for (int i = 0; i < data.size(); i++) {
                if(data.get(i).inUse){
                    name[j] = data.get(i).material_name;
                    id[j] = data.get(i).id;
                    j++;
                }
                
            }
            common.material_name_list = new String[j+1];
            common.material_id_list = new int[j+1];
            for (int i = 0; i < j; i++) {
                Log.v("MAT-LIST", "j=" + i + " name=" + name[i]);
                common.material_name_list[i] = name[i];
                common.material_id_list[i] = id[i];
            }
            common.material_name_list[j] = "ไม่ใช้แก้ว";
            common.material_id_list[j] = MaterialID_NO_CUP;
        }
        
    }

    /**
     * Serialises the current list, including the appended equipment entries and the fields that
     * loadConfig overrides. A null list gives "null".
     */
    public String buildConfig()
    {
        String str = "";
        GsonBuilder gb  = new GsonBuilder();
        Type  venddListType = new TypeToken<List<materialInfo>>(){}.getType();
        Gson gson =  gb.create();
        str = gson.toJson(data,venddListType);
        return str;
    }

    public String materialCodeBuildConfig()
    {
        String str = "";
        GsonBuilder gb  = new GsonBuilder();
        Type  venddListType = new TypeToken<List<MaterialCode>>(){}.getType();
        Gson gson =  gb.create();
        str = gson.toJson(material_code_list, venddListType);
        return str;
    }

    private materialInfo getMaterialID(int id)
    {
        for(int i = 0;i < data.size();i++)
        {
            if(id == data.get(i).id)
            {
                return data.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first match only.
     */
    private int getIndexMaterialID(int id) // return -1 mean not found
    {
        for(int i = 0;i < data.size();i++)
        {
            if(id == data.get(i).id)
            {
                return i;
            }
        }
        return -1;
    }
    /**
     * Only the saved water material maps to "W". Before SaveMaterialWater is set, every id gives
     * "-".
     */
    public String getMaterialChannelName(int id)
    {
        if(SaveMaterialWater != null)
        {
            if(id == SaveMaterialWater.id)
            {
                return "W";
            }
        }
        return "-";
    }

}
