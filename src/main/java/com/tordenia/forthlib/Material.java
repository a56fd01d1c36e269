/*
 * Keeps the machine's material list and decides whether each material is usable, disabled or
 * hidden, using its hardware channel slots and the override keys saved for each slot. loadConfig
 * parses the JSON list with Gson, adds the built-in equipment entries and loads each material's
 * usage record. HardwareChannelPrepare then binds up to eight channel slots to every material.
 * Only after it has run does CheckMaterial push disables and hides into the recipes. MaterialTrick
 * is the periodic driver: it recomputes stock, re-runs CheckMaterial, counts how long materials
 * stay disabled and sends the status string built by SendStatusToServer. Usage lives in
 * record_list, indexed by each material's mat_index and mirrored to files, and remaining stock is
 * the saved refill value minus that usage.
 */
package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import com.calmeria.rd.kiosk.intent.IntentCore;
import com.zalvoLia.xVar;
import com.tordenia.forthlib.HardwareChannel.SLOT_STAUS_E;
import com.tordenia.forthlib.HardwareChannel.mapping;
import com.tordenia.forthlib.backEndService.MACHINE_ERROR_CODE;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import com.google.gson.annotations.SerializedName;
import java.util.Random;
import java.io.PrintWriter;

/**
 * Holds the machine's material list, loaded from JSON, and the id constants used to classify
 * materials. The shared copy is reached through getInstance().
 * <p>
 * Keeps the material list, maps each material to up to eight hardware channel slots, and decides
 * which recipes are enabled, disabled or hidden.
 * <p>
 * Sets, hides, disables and re-enables material slots and channels, and records each
 * change in the logs and in the status files.
 * <p>
 * Tracks material stock and usage records. MaterialTrick is the periodic driver, and the
 * RecordMaterialFollowConfig overloads add dispensed amounts into the record of a material.
 * <p>
 * Holds the material list and the material code list, and answers the service command line for
 * both.
 * <p>
 * Manager Material
 */
public class Material {
    private static final boolean __debug = false;
    /**
     * Shared by all materials. CheckMaterial lowers it once for each material it visits and, each
     * time it reaches zero, rereads one low-threshold file. SetLowMaterialOverride sets it to zero
     * so the next material visited reads its file at once.
     */
    private static int count_down_read_file_config_from_low_for_offline;
    /**
     * Number of slot status indexes walked for each slot by CheckIsDisable and by the command line
     * listings: index 0 is the user index and index 1 is the error index.
     */
    private static int max_of_array_disable = 2;
    /**
     * Slots per material. HardwareChannelPrepare asks the channel config for slot numbers 1 to 8
     * and stores them at positions 0 to 7 of hwCh.
     */
    private static int MAX_CAN_REDUNDANCY = 8;
    /**
     * Set when any material's disable state changes. CheckIsDisable sets it, and so do the
     * none-brew and user enable or disable methods. CheckMaterial consumes it to export the change
     * tag and refresh the recipe variable "material", then clears it.
     */
    private static boolean material_disable_change_append = false;
    /**
     * Collects one "[id,channel,disable]" entry for each material whose state changed during a
     * CheckMaterial pass. It is cleared at the start of every pass and exported when a change is
     * flagged.
     */
    private static String material_disable_change_append_tag = "";
    /**
     * Compared with the change tag at the end of CheckMaterial. Both are cleared together at the
     * start of a pass, so any change appended in that pass makes them differ and brings the next
     * status send forward.
     */
    private static String material_disable_change_append_tag_save = "";
    /**
     * Set at the end of HardwareChannelPrepare. Until then CheckMaterial stops after its first
     * loop, so no material is disabled or hidden in the recipes.
     */
    public static boolean prepar_channel_and_material_pass = false;
    /**
     * Names of the materials disabled in the last CheckMaterial pass, filled from index 0.
     * __list_of_mat holds the count, and reset_list clears both before each pass.
     */
    public static String[] list_of_material_disable = new String[400];

    public static int __list_of_mat = 0;
    /**
     * Status index for user-level overrides. It pairs with __INDEX_FOR_ERROR_DISABLE in the slot
     * status arrays, in the override keys and in the record keys, so a user disable and an error
     * disable are kept apart.
     */
    public static int __INDEX_FOR_USER_DISABLE = 0;
    public static int __INDEX_FOR_ERROR_DISABLE = 1;
    public static int __INDEX_FOR_VENDING_AUTO_DISABLE = 2;

    public static final String file_name_record_fill = "/mnt/sdcard/refill_record.json";
    public static final String file_name_record_remove = "/mnt/sdcard/remove_record.json";
    /**
     * Set by get_table_column_material to the list position of the blender entry.
     */
    public static int index_of_blender;
    public static final String mat_dir = "/mnt/sdcard/coffeevending/material/";
    /**
     * Matches the 400 entries of list_of_material_disable, record_list and material_other_list.
     */
    public static final int max_of_material = 400;
    /**
     * Rebuilt by MaterialEnableFollow as "ID#<id>," for each id it sets in use, and shown on
     * monitor row 4.
     */
    public static String mat_id_export_var = "";

    /**
     * Material ids. Most range checks below first apply GetMaterial4Digit, which removes whole
     * multiples of 10000, so a prefixed id such as 20009501 is tested as 9501.
     */
    public static int MATERIAL_ID_BREW = 8000;
    public static int MATERIAL_ID_CLEAN = 8001;
    public static int MATERIAL_ID_CLEAN_V2 = 8002;
    /**
     * On-top ids run from 8110 up to but not including 8130. IsOnTop tests the full id against
     * this range.
     */
    public static int MaterialID_Ontop = 8110;
    public static int __MaterialID_Ontop = 8130;
    public static int BlenderID = 8102;
    public static int MaterialDelay = 8101;
    /**
     * Ice is exactly 9100. The none-brew range 9100 to 9200 inclusive also holds it, and the ice
     * pay id 9101 falls in the same range.
     */
    public static int MaterialID_ICE = 9100;
    public static int MaterialID_ICE_PAY = 9101;
    public static int __MaterialID_ICE = 9200;
    /**
     * Each pair gives a half-open range on the last four digits: cups [9500,9600), lids
     * [9600,9700) and straws [9700,9800). The upper bound of one range is the lower bound of the
     * next.
     */
    public static int MaterialID_CUP = 9500;
    public static int __MaterialID_CUP = 9600;
    public static int MaterialID_LID = 9600;
    public static int __MaterialID_LID = 9700;
    public static int MaterialID_STRAW = 9700;
    public static int __MaterialID_STRAW = 9800;
    /**
     * Water matches id 1 exactly, or any id whose remainder after removing whole ten-thousands is
     * 1, such as 20000001.
     */
    public static int MaterialID_WATER = 1;
    public static int __MaterialID_WATER = 2;

    /**
     * Pseudo-id that updateConfig appends to the shared name list. The name lookups answer
     * "NO-CUP" for it.
     */
    public static int MaterialID_NO_CUP = 65500;
    public static int MaterialID_NONE_BREW_START = 9100;
    public static int MaterialID_NONE_BREW_END = 9200;
    /**
     * 200000 is the id of the Split entry that InitOtherMaterial always keeps in the list. Its
     * last four digits are 0, so the range tests treat it as a low id; IsMaterialIDNoneBrew
     * matches it by exact value instead.
     */
    public static int MaterialID_NONE_BREW_SPLIT = 100000 * 2;
    public static int NONE_BREW_ID_PARAMETER = 200001;
    /**
     * Order-level pseudo-ids from 100001 to 100004. The IsMaterialID_* helpers below check them by
     * exact value.
     */
    public static final int MaterialID_PROTECT_MODE_TURN_ON = 100001;
    public static final int MaterialID_ORDER_ICE_THRESHOLD = 100002;
    public static final int MaterialID_ORDER_WHIPPER_CHECK = 100003;
    public static final int MaterialID_ORDER_ESP_TIME_CHECK = 100004;
    /**
     * These evaluate to 201001 and 201002. MaterialID_ESP_STEAMP has the same value as the version
     * 2 id.
     */
    public static final int MaterialID_ESP_MODULE_V1 = 100000 * 2 + 1001;
    public static final int MaterialID_ESP_MODULE_V2 = 100000 * 2 + 1002;
    public static final int MaterialID_ESP_STEAMP = 100000 * 2 + 1002;
    //Door
    public static final int MaterialID_CUP_DOOR = 65501;
    public static final int MaterialID_LID_DOOR = 65502;

    public static HashMap<String, String> mat_color = new HashMap<String, String>();

    public static final int DrainTypeBeforeBrew = 2;
    /**
     * Type codes returned by GetMaterialType. Code 12 has no case in getMaterialTypeName, which
     * therefore answers "Unknown" for it.
     */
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
    /**
     * Values of materialInfo.MaterialStatus. getAttr and setAttr treat 0 as on and 2 as obsolete,
     * and the command line's set-obsolete writes 2.
     */
    public static final int MaterialStatusOn=0;
    public static final int MaterialStatusObsolete=2;

    /**
     * materialInfo is a non-static inner class, so it can only be created through an instance like
     * this one, which the new entry is bound to.
     */
    public materialInfo createNewMaterial()
    {
        return new materialInfo();
    }

    /**
     * Maps the code from GetMaterialType to a label. GetMaterialType is called again for each
     * comparison. Code 12, like any code without a case, falls through to "Unknown".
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

    /**
     * Holds one material's usage map, from record key to the value as text. __load_value fills it
     * from storage and ResetRecord rebuilds it. record_list slots are chosen by
     * materialInfo.mat_index.
     */
    public class MaterialRecord
    {
        HashMap<String, String> record_data;
    }

    /**
     * Unlike getSize, this answers even before the config is marked ready. It returns -1 only when
     * no list exists at all.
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
     * Holder class. The JVM initializes it, and so creates the single Material, the first time
     * getInstance touches it.
     */
    private static class staticMaterial
    {
        private static final Material instance = new Material();
    }

    /**
     * The list parsed by loadConfig plus the entries it adds. Every id lookup in this class is a
     * linear scan over it.
     */
    private List<materialInfo> data;
    /**
     * Parsed by matCodeListload. It stays null until then, and the code lookups call size() on it,
     * so they need that load first.
     */
    private List<MaterialCode> material_code_list;
    /**
     * The water entry. CheckMaterial finds it by id, and CheckMaterialUpdateAnotherPlace can
     * replace it. CheckIsDisable compares by reference against it and never disables water while
     * hardware mapping is on.
     */
    private materialInfo SaveMaterialWater;
    /**
     * A fixed table of built-in entries. Only index mat_none_brew, which is 2, is filled: it holds
     * the Split entry.
     */
    private materialInfo[] material_other_list;
    /**
     * Per-material snapshot made by InitRefill, keyed by material id. It stays null until a refill
     * session starts, and GetRefillObjectData answers null while it is.
     */
    private HashMap<Integer, MatRefillData> refill_list;
    private final int id_for_equipment = Material.MaterialID_NONE_BREW_SPLIT + 1;
    /**
     * Set by loadConfig only when parsing succeeded and produced a list. Until then getData,
     * getSize and the name lookups answer null, 0 or null.
     */
    public boolean material_load_config_ready = false;
    /**
     * Starts above the threshold of 15, so the first missing id is dumped at once. After each dump
     * the counter restarts near zero, so the next dump comes only after another 16 misses.
     */
    private int count_up_delay_dump_log_mat = 110;
    public boolean mat_debug = false;
    /**
     * Channel manager passed to HardwareChannelPrepare. GetHardwareChannelMapID takes its dummy
     * channel for on-top materials.
     */
    private HardwareChannel hw_inst = null;
    /**
     * Debug text from HardwareChannelPrepare that lists each material id once per slot it checked.
     */
    public String str_export_to_var = null;
    /**
     * Countdown in CheckMaterial calls, set by ExportVarTimeout. When it reaches zero, one export
     * of the change tag is forced even if nothing changed.
     */
    private int count_down_export_from_hide = 0;
    /**
     * 400 usage records indexed by materialInfo.mat_index. loadConfig puts an empty MaterialRecord
     * in every slot before any stock file is read.
     */
    private MaterialRecord[] record_list = new MaterialRecord[400];
    /**
     * Indexes into material_other_list. Only mat_none_brew is used, and it places the Split entry
     * at index 2.
     */
    private int mat_water = 0;
    private int mat_ice = 1;
    private int mat_none_brew = 2;
    private int task_id_for_send_data = -1;
    private int count_down_check_file_upload = 10;
    private int default_count_down_check_file_upload = 10800;
    private String last_file_name = null;
    private boolean have_more = false;
    /**
     * Ticks left before SendStatusToServer may send again. A send sets it to 29, MaterialTrick
     * lowers it by one per tick, and it starts at -1 so the first chance to send is not blocked.
     */
    private int delay_time_in_sec = -1;
    /**
     * Starts at -1, so the very first MaterialTrick call runs CheckMaterial. After that
     * CheckMaterial runs every 30 ticks.
     */
    private int count_down_trick_check_material = -1;
    /**
     * Ticks until MaterialTrick sends the status. It becomes -1 after a send, which stops this
     * path until CheckMaterial sets it to 30 after a pass that changed a material.
     */
    private int count_down_send_server_tsts = 120;
    /**
     * The first stock pass runs on the 40th tick; after that the counter is reset to 120 for each
     * later pass.
     */
    private int counter_trick_stock = 40;
    /**
     * Set once __stock_ticker has computed Remaining for the list. SendStatusToServer sends
     * nothing before that, so low states come from computed stock.
     */
    public boolean stock_ticker_called = false;
    private int current_waste_water_ml_from_stock = 0;
    /**
     * Waste water total in millilitres, persisted under /cfg/current_waste_ml and reloaded by
     * LoadWasteCurrent.
     */
    private int current_waste_water_ml = 0;
    /**
     * Alarm percentage that WastePercent parses from the model parameter wastePercentAlarm. It
     * keeps its last parsed value when a later parse fails.
     */
    public int wastePercentAlarm = 0;
    /**
     * Last percentage computed by AddWasteRecord. CheckWaste compares it with wastePercentAlarm.
     */
    private int wasterPercent = 0;
    /**
     * Task id that ExeCmd returned for the last push_config upload.
     */
    private int tast_push_config = -1;

    /**
     * The index is a list position, not a material id. Returns null until loadConfig has finished
     * successfully.
     */
    public materialInfo getData(int idx)
    {
        if (!material_load_config_ready)
        {
            return null;
        }
        return data.get(idx);
    }

    /**
     * Replaces the list reference only. material_load_config_ready, mat_index values and
     * record_list are left as they are, so callers must keep indexes and records consistent
     * themselves.
     */
    public void setMaterialData(List<materialInfo> data)
    {
        this.data = data;
    }

    /**
     * Returns 0 rather than the real size until the config is ready, so loops over getData see no
     * entries before that.
     */
    public int getSize()
    {
        if (!material_load_config_ready)
        {
            return 0;
        }
        return data.size();
    }

    /**
     * Linear search by exact id. Unlike getData, it does not need the ready flag, only an existing
     * list. A miss returns null and may dump the known ids to log/mat_error.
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
            // Ids 0 and 10001 can be looked up without being logged as missing.
            if(id != 0 &&
                id != 10001)
            {
                // dump the known ids only every few misses
                if(count_up_delay_dump_log_mat > 15)
                {
                    // The counter restarts at 0 and the increment below raises it to 1, so the
                    // next dump happens on the 16th later miss.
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

    /**
     * Returns the singleton's own list reference, so callers read and change the live entries.
     */
    public static List<materialInfo> getMatData()
    {
        return getInstance().data;
    }

    /**
     * Returns null before the config is ready, the local name for a listed id, "NO-CUP" for 65500,
     * and "???" for any other id.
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

    /**
     * Same lookup as GetNameWithID, but it returns materialOtherName.
     */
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
     * Updates every entry that carries this id, not only the first. The list must already exist.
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
     * Null or empty input leaves the previous code list in place. Valid JSON replaces the list
     * entirely, and its size is shown on monitor row 19 with the sub-stock setting.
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
     * Returns the first entry whose mat_id matches, skipping null entries, or null when none does.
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
     * Same search, but it returns only the code text, or "" when no entry matches.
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
     * Matches both id and code text. A null code argument never matches, and neither does an entry
     * without code text.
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
     * Builds the working list from the JSON config, and the order of steps matters. Cup ids get
     * their offline alarm codes first. Then CheckMaterial and the refill values run on the parsed
     * entries, record slots are created and the Split entry is added. Next mat_index is assigned
     * and the stock files are loaded. Only after that are the clean, ESP and time-check equipment
     * entries added, for each one the config does not list.
     */
    public void loadConfig(String str)
    {
        boolean load_ok = true;
        try
        {
            // str must not be null. A null argument throws here and takes the reboot path in the
            // catch below.
            LogMachine.getInstance().AddLog("MAT-CFG", "size=" + str.length());
            GsonBuilder gb  = new GsonBuilder();
            Type  venddListType = new TypeToken<List<materialInfo>>(){}.getType();
            Gson gson =  gb.create();
            // Gson returns null for empty input. The fallback further down turns that into an
            // empty list and leaves the ready flag false.
            data = gson.fromJson(str, venddListType);

            if(data != null)
            {
                for (int i = 0; i < data.size(); i++)
                {
                    // disable is transient runtime state, so every load starts with all materials
                    // enabled until CheckMaterial decides otherwise.
                    data.get(i).disable = false;
                    // During a device test every parsed material is forced into use.
                    if(DeviceManager.getInstance().during_test)
                    {
                        data.get(i).inUse = true;
                    }

                    // Country-prefixed ids compare by their last four digits, so 20009502 gives
                    // 9502.
                    int mat4ID = GetMaterial4Digit(data.get(i).id);
                    // Cup ids ending 9501 to 9503 each get a fixed backend error code, stored as
                    // the alarm to raise when the material goes offline.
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
            // This early CheckMaterial re-enables recipes, forces clean and on-top entries on and
            // applies low-threshold overrides. On a first load HardwareChannelPrepare has not run
            // yet, so it returns before disabling anything.
            CheckMaterial();
            LogMachine.getInstance().AddLog("MAT-CFG", "Check finish");
            // Loads saved refill values. On a fresh parse hwCh is still unset, so only the
            // material-level values are read here, not the channel values.
            LoadRefillValue();
            LogMachine.getInstance().AddLog("MAT-CFG", "Update...");
            // Fills the monitor rows. On a fresh parse Remaining is still 0 and hwCh is unset, so
            // no channel is disabled from here.
            UpdateMonitorRawMaterialStatus();
            LogMachine.getInstance().AddLog("MAT-CFG", "Update finish");
        }
        catch (Exception ex)
        {
            // A parse or check failure schedules a reboot 30 s later through sudo, after logging
            // the cause to last_reboot. The rest of this method still runs in the meantime, on an
            // empty list if nothing was parsed, and the config stays not ready.
            LogMachine.getInstance().AddLog("MAT-CFG-EXCP", Log.getStackTraceString(ex));
            load_ok = false;
            common.WriteFileAppend("../last_reboot","MAT material_load_config_ready false" +
                    common.GetDateTimeNow() + "\r\n");
            common.sudo("sleep 30; echo -n \"SYSTEM SHUTDOWN\" > /mnt/sdcard/coffeevending/reboot_cause; sync; reboot;");
        }
        // Every record slot gets a fresh MaterialRecord, so LoadValue below can assign into any
        // mat_index. This also drops usage data held in memory from an earlier load.
        for(int i = 0;i < record_list.length;i++)
        {
            record_list[i] = new MaterialRecord();
        }

        // A failed or empty parse still leaves a usable empty list, but the ready flag stays
        // false.
        if (data == null)
        {
            data = new ArrayList<materialInfo>();
            load_ok = false;
        }
        // Adds the Split entry, id 200000, or replaces one already in the list, before indexes are
        // assigned.
        InitOtherMaterial();

        // update name_list;
        material_load_config_ready = load_ok;
        int j = 0;
        // The name and id lists shared through common start empty, sized to the whole list.
        // updateConfig later rebuilds them from in-use entries only.
        common.material_name_list = new String[data.size()];
        common.material_id_list = new int[data.size()];
        for(int i = 0;i < common.material_name_list.length;i++)
        {
            common.material_name_list[i] = "";
            common.material_id_list[i] = 0;
        }
        int mat4ID;

        // mat_index becomes each entry's list position and selects its record_list slot; the index
        // InitOtherMaterial gave the Split entry is replaced here. LoadValue then reads each
        // material's usage file into its slot.
        for(int i = 0;i < data.size();i++)
        {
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

            // Only cups whose last four digits are 9503 or 9506 get three pay retries. Every other
            // material gets none.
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

            // These flags record which built-in equipment ids the config already lists, so the
            // code below adds only the missing ones.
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
                // MenuIneffective=true in MaterialParameter sets
                // order_ineffective_from_disable_stage. CheckMaterial then keeps the material's
                // disable flag but does not disable its recipes, and UpdateMaterial still exports
                // it as enabled.
                if (data.get(i).MaterialParameter != null)
                {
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
        // Adds a clean entry when the config has none. It is equipment and in use, and
        // CheckMaterial skips clean ids, so it is never disabled there.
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
        // The waste total is reread, and its percentage recomputed, each time the config is
        // loaded.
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
            // stock=false makes __load_value treat this entry as loaded without reading any stock
            // file, and LoadValue never builds a reset record for it.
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
        // Makes the singleton hold this list even when loadConfig ran on another Material
        // instance.
        getInstance().data = data;
    }

    /**
     * Rebuilds the shared name and id lists from in-use entries, in list order, and appends a
     * final NO-CUP entry, so the arrays hold one more item than there are in-use entries. Three
     * in-use materials give four entries with 65500 last. A null list leaves the shared arrays
     * untouched.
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
     * Gson skips transient fields, so the JSON carries only configured values, not runtime state
     * such as disable, hwCh, refill amounts or Remaining.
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

    /**
     * Serializes the code list as loaded. A list that was never loaded serializes as the JSON text
     * null.
     */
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
     * Returns the list position of the first entry with this id, or -1. InitOtherMaterial uses it
     * to replace the Split entry rather than add a second one.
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
     * Only the saved water entry gets a channel label, "W". Every other id, and every id while no
     * water entry is known, answers "-".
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



    /**
     * Decides mat.disable from the material's channel slots, stores it and returns it, also
     * tracking changes for export. When hardware mapping is on and hwCh is set, the first pass of
     * the index loop decides and returns. Without mapping or without hwCh, the loop finds nothing
     * and the material ends enabled. A null material returns false. Example: slot A is
     * user-disabled and slot B is enabled but offline, so no slot is both enabled and online and
     * the material is disabled.
     */
    public boolean CheckIsDisable(materialInfo mat) {

        if (mat != null) {
                for(int idx = 0 ; idx<max_of_array_disable ; idx++) {
                    int m;
                    boolean is_enable = false ;
                    // With mapping off, both passes of the loop do nothing and the method falls
                    // through to enable the material.
                    if (DeviceManager.hardware_map_enable) {
                        // Water is compared by reference with the saved water entry and is always
                        // reported as enabled.
                        if (mat == SaveMaterialWater) {
                            mat.disable = false;
                            return mat.disable;
                        }
                        if (mat.hwCh != null) {
                            int ch_id = 0;
                            boolean all_offline = false;
                            boolean flag_have_cfg_offline = false;
                            boolean force_enable = false;
                            int ch_error_code = 0;
                            boolean found_online_and_feedout = false ;

                            // Each mapped slot is classified. A user disable wins over a disable
                            // in the default status, and only a slot with neither counts as
                            // enabled. An enabled slot that is also online sets both
                            // found_online_and_feedout and force_enable.
                            for (m = 0; m < mat.hwCh.length; m++) {
                                if (mat.hwCh[m] != null) {
                                    ch_id = mat.hwCh[m].ch_id;
                                    HardwareChannel.SLOT_STAUS_E hw_st = mat.hwCh[m].get_slot_status();
                                    HardwareChannel.SLOT_STAUS_E hw_st_user = mat.hwCh[m].get_slot_status(__INDEX_FOR_USER_DISABLE);
                                    common.LoadKey(__get_filename_tag(mat.id,idx,mat.hwCh[m].ch_id));
                                    LogMachine.getInstance().LogMonitor("MAT-DIS2", mat.materialOtherName + " -> " + __get_filename_tag(mat.id,idx,ch_id) + " = 1 " + hw_st + " 0="+hw_st_user);

                                    if (hw_st_user == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        LogMachine.getInstance().LogMonitor("MAT-DIS2", __get_filename(mat.id,idx,ch_id)+ " = Disable."  );
                                    } else if (hw_st == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        String s = "ErrCode=" + mat.hwCh[m].get_error_code();
                                        LogMachine.getInstance().LogMonitor("MAT-DIS2", __get_filename(mat.id,idx,ch_id) + " = Disable."  );
                                    } else {
                                        is_enable = true ;
                                        LogMachine.getInstance().LogMonitor("MAT-DIS2", __get_filename(mat.id,idx,ch_id) + " = Enable."  );
                                        if (mat.hwCh[m].Online()) {
                                            found_online_and_feedout = true;
                                            force_enable = true;
                                        }
                                    }

                                    // all_offline becomes true as soon as any slot reports
                                    // Online(), so it stays false only when no slot is online. A
                                    // slot that has just gone offline, with Online() false while
                                    // __online is still set, clears __online and records the
                                    // offline error code once.
                                    if (mat.hwCh[m].Online()) {
                                        all_offline = true;
                                    } else if (mat.hwCh[m].__online) {
                                        mat.hwCh[m].__online = false;
                                        mat.hwCh[m].set_error_code_offline();
                                    }

                                    // Keeps the error code of the last slot that has one, for the
                                    // offline disable below.
                                    if (mat.hwCh[m].__get_error_code() > 0) {
                                        ch_error_code = mat.hwCh[m].__get_error_code();
                                    }

                                }
                            }

                            LogMachine.getInstance().LogMonitor("MAT-DIS6", "" + mat.id + " = " + all_offline + ","+is_enable+","+found_online_and_feedout+","+force_enable);

                            // With disablebyoffline=true in the material's hardware parameters, an
                            // enabled material with no online slot is disabled. If no material
                            // error code is stored yet, the slot error code found above is stored.
                            HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat.id);
                            if (mat_hw != null) {
                                String disablebyoffline = common.get_config_data(mat_hw.mat_param, "disablebyoffline");
                                LogMachine.getInstance().LogMonitor("MAT-DIS4", "" + mat.id + " = " + mat_hw.mat_param + ".");
                                if (disablebyoffline.contains("true")) {
                                    flag_have_cfg_offline = true;
                                    if (mat.disable == false) {
                                        LogMachine.getInstance().LogMonitor("MAT-DIS4", "" + mat.id + " = " + all_offline + ".");
                                        if (all_offline == false) {
                                            LogMachine.getInstance().AddLog("MAT-TO-DISABLE", "ID " + mat.id + " Disable by all offline [" + ch_error_code + "]");
                                            LogMachine.getInstance().VendingLog("MAT-TO-DISABLE", "ID " + mat.id + " Disable by all offline ");
                                            mat.disable = true;
                                            if (__get_mat_error_code(mat) == 0) {
                                                if (ch_error_code > 0) {
                                                    LogMachine.getInstance().AddLog("MAT-TO-DISABLE", "ID " + mat.id + " auto set-err=" + ch_error_code);
                                                    __set_mat_error_code(mat, ch_error_code);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Final decision: any slot that is both enabled and online leaves the
                            // material enabled, and without such a slot it is disabled. The
                            // branches only differ in logging and in which case already holds the
                            // right value.
                            if (force_enable && mat.disable == true) {
                                mat.disable = false;
                                LogMachine.getInstance().AddLog("MAT", "ID " + mat.id + " Enable by force");
                                LogMachine.getInstance().VendingLog("MAT", "ID " + mat.id + " Enable by force");
                            } else if (!found_online_and_feedout ) {
                                mat.disable = true ;
                            } else if (!is_enable ) {
                                mat.disable = true;
                            } else {
                                if (flag_have_cfg_offline == false) {
                                    mat.disable = false;
                                    LogMachine.getInstance().LogMonitor("MAT-DIS4", "" + mat.id + " set " + is_enable + " by  hw feed status");
                                }
                            }

                            // onchange_flag, set by CallOnChange, makes the listener fire once
                            // with the current state even when nothing changed.
                            if (mat.onchange_flag) {
                                mat.onchange_flag = false;
                                LogMachine.getInstance().AddLog("MAT-DIS5", "Call " + mat.id + " on-change dis=" + mat.disable);
                                if (mat.__onchange != null) {
                                    mat.__onchange.OnChange(!mat.disable);
                                }
                            }

                            // __disable holds the result of the previous call, so this block runs
                            // only on a real change. The listener fires with the new enabled
                            // state, a disable gets a timestamp, and the change is appended to the
                            // export tag with the channel id of the last slot visited.
                            if (mat.disable != mat.__disable) {
                                update_alarm_offline(mat);
                                if (mat.__onchange != null) {
                                    LogMachine.getInstance().AddLog("MAT-DIS5", "Call " + mat.id + " __onchange");
                                    mat.__onchange.OnChange(!mat.disable);
                                }

                                // The LU1 or LU2 prefix records whether slot 0 was mapped when the
                                // disable happened.
                                if (mat.disable == true ) {
                                    if (mat.hwCh[0] != null ) mat.__save_timestamp_last_disable = "LU1="+common.GetDateTimeNow();
                                    else mat.__save_timestamp_last_disable = "LU2="+common.GetDateTimeNow();
                                }

                                LogMachine.getInstance().LogMonitor("MAT-CHANGE", ""+mat.materialOtherName + " => " + mat.__disable + " => " + mat.disable);
                                material_disable_change_append_tag += "[" + mat.id + "," + ch_id + "," + mat.disable + "]";
                                LogMachine.getInstance().SetMonitor(11,common.GetDateTimeNow()+" # "+ material_disable_change_append_tag);
                                material_disable_change_append = true;

                            }

                            // A disabled material's status tag carries its id, the stored error
                            // code and the disable timestamp; an enabled one gets "-".
                            // CheckMaterial passes this tag to the recipes.
                            if ( mat.disable ) {
                                mat.__status_tag = "ID="+mat.id+",ERR="+__get_mat_error_code(mat)+","+mat.__save_timestamp_last_disable;
                            } else {
                                mat.__status_tag = "-" ;
                            }

                            // Saved last, so the next call can detect a change.
                            mat.__disable = mat.disable;
                            LogMachine.getInstance().LogMonitor("MAT-DIS2", "Sum = " + is_enable + " => " + mat.disable);
                            return mat.disable;
                        } else {
                            // Without hwCh only the first pass logs. The loop then ends and the
                            // material is enabled.
                            if (idx == 0) {
                                LogMachine.getInstance().LogMonitor("MAT-DIS3", mat.materialOtherName + " -> " + mat.id);
                            }
                        }
                    }


                }

                mat.disable = false;
                return false;
        }
        else
        {
            Log.v("MAT", "Material ID not found");
        }

        return false;
    }
    /**
     * Builds two parallel slash-separated strings, one status code and one material id per mapped
     * channel, then appends ice and water. It sends them only when the flash check passed, a stock
     * pass has run, no MCU upgrade is running, more than ten channels are configured, and the
     * status string is longer than 48 characters. Codes set here: 1 normal, 5 user disabled, 6
     * hidden, 3 disabled long enough, 2 low or offline, 4 near low, 0 disabled without a code,
     * otherwise the error number itself.
     */
    private void SendStatusToServer()
    {
        boolean data_ready = false ;
        common.ReadFile2("/mnt/sdcard/enable_material_error");

        HardwareChannel hw_ch = DeviceManager.getInstanceHW() ;
        String matStatus = "";
        String matID = "";
        try {
            materialInfo mat_info;
            if (hw_ch.getHwCfg() != null) {

                if ( hw_ch.getHwCfg().hardware_channel_list != null) {

                    // With ten or fewer configured channels nothing is sent; the strings are only
                    // logged.
                    if (hw_ch.getHwCfg().hardware_channel_list.size() > 10) data_ready = true;
                    LogMachine.getInstance().LogMon("TPS", "Size=" + hw_ch.getHwCfg().hardware_channel_list.size()+" enable_send_error_code_via_material="+ DeviceManager.enable_send_error_code_via_material);
                    for (int i = 0; i < hw_ch.getHwCfg().hardware_channel_list.size(); i++) {

                        String matst = "1";
                        HardwareChannel.mapping map = hw_ch.getHwCfg().hardware_channel_list.get(i);
                        // The channel tag and the material's short tag are cleared first, and set
                        // again below from the state found.
                        mat_info = GetDataWithID(map.mat_id);
                        if ( mat_info != null) mat_info.__status_tag_short = "" ;
                        map.SetTag("");
                        // Ice, Split, delay, on-top and blender ids are skipped here without
                        // adding an entry. Ice is reported once after this loop.
                        if (IsMaterialIDNoneReal(map.mat_id)) {
                            LogMachine.getInstance().LogMon("MAT-STS", " none=" + map.mat_id);
                        } else if (map.mat_id == 1031) {
                            if (Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_info, 0, __INDEX_FOR_USER_DISABLE)) {
                                LogMachine.getInstance().LogMon("MAT-DIS", "mat=" + mat_info.id);
                                matst = "5";
                            } else {
                                if (mat_info.__disable_5min) {
                                    matst = "3";
                                    mat_info.__status_tag_short = "ERR" ;
                                }
                                else if (mat_info.disable) {
                                    LogMachine.getInstance().LogMon("MAT-DIS", "soda =" + IceControl.getInstance().soda_machine.fail_number);
                                    // fail_number 2 or 4 is sent as that code with tag LOW. Any
                                    // other value sends the material error code, or 0, with the
                                    // tag for the channel's error code.
                                    if (IceControl.getInstance().soda_machine.fail_number == 2) {
                                        mat_info.__status_tag_short = "LOW" ;
                                        matst = "2";
                                    } else if (IceControl.getInstance().soda_machine.fail_number == 4) {
                                        mat_info.__status_tag_short = "LOW" ;
                                        matst = "4";
                                    }
                                    else {
                                        mat_info.__status_tag_short = backEndService.getInstance().GetTagOfErrorCode(map.get_error_code());
                                        // When error codes are sent through materials, a stored
                                        // material error code replaces 0.
                                        if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                            if ( __get_mat_error_code(mat_info)==0 ) {
                                                matst = "0";
                                            } else {
                                                matst = "" + __get_mat_error_code(mat_info);
                                            }
                                        } else {
                                            matst = "0";
                                        }
                                    }
                                }
                                else if (IceControl.getInstance().__soda_working() == false) {
                                    mat_info.__status_tag_short = backEndService.getInstance().GetTagOfErrorCode(map.get_error_code());
                                    if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                        if ( __get_mat_error_code(mat_info)==0 ) {
                                            matst = "0";
                                        } else {
                                            matst = "" + __get_mat_error_code(mat_info);
                                        }
                                    } else {
                                        matst = "0";
                                    }
                                }
                            }

                            String matid;
                            {
                                matid = "" + mat_info.id;
                                matStatus += (matst + "/");
                                matID += (matid + "/");
                            }
                            map.SetTag( mat_info.__status_tag_short );
                        } else {
                            if ( mat_info != null) {
                                LogMachine.getInstance().LogMon("SEND-SRV", "ID=" + mat_info.id + "[" + mat_info.__disable_5min + "][" + mat_info.__low_from_3x + "][" + mat_info.__still_low + "][" + map.get_slot_status() + "]CH[" + map.get_ch_id() + "]");

                                // For the other channels, a user disable sends 5 and a user hide
                                // sends 6, whatever the hardware state.
                                if (map.get_slot_status(__INDEX_FOR_USER_DISABLE) == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                    LogMachine.getInstance().LogMon("MAT-DIS", "mat=" + mat_info.id);
                                    matst = "5";
                                } else if (map.get_slot_status(__INDEX_FOR_USER_DISABLE) == HardwareChannel.SLOT_STAUS_E.SLOT_HIDE) {
                                    LogMachine.getInstance().LogMon("MAT-DIS", "mat=" + mat_info.id + "-> hide");
                                    matst = "6";
                                } else {
                                    // While an MCU upgrade runs, the code stays 1 and the
                                    // material's tag is whatever was set before.
                                    if (!DeviceManager.MCUUpgradeEvent()) {
                                        // An online channel whose default status is disabled sends
                                        // its channel error code. Without one it sends 2 (tag LOW)
                                        // while the material is still low, or 0 (tag DIS)
                                        // otherwise. A near-low material on an online channel
                                        // sends 4. An offline channel sends the stored material
                                        // error code, or 2 when there is none, with tag OFL.
                                        if (map.Online()) {
                                            if (map.get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                                if (map.get_error_code() == 0) {
                                                    if (mat_info.__still_low == true) {
                                                        matst = "2" ;
                                                        mat_info.__status_tag_short = "LOW" ;
                                                    } else {
                                                        matst = "0";
                                                        mat_info.__status_tag_short = "DIS" ;
                                                    }
                                                } else {
                                                    matst = "" + map.get_error_code();
                                                    mat_info.__status_tag_short = backEndService.getInstance().GetTagOfErrorCode( map.get_error_code() );
                                                }
                                            } else if (mat_info.__low_from_3x) {
                                                matst = "4";
                                            }
                                        } else {
                                            mat_info.__status_tag_short = "OFL" ;
                                            if (__get_mat_error_code(mat_info) == 0) matst = "2";
                                            else matst = "" + __get_mat_error_code(mat_info);
                                        }
                                    }
                                    map.SetTag( mat_info.__status_tag_short );
                                }


                                // Each channel adds its own id entry, so a material with two
                                // mapped channels appears twice in both strings.
                                String matid = "" + mat_info.id;
                                LogMachine.getInstance().LogMon("SEND-SRV", "\tID=" + mat_info.id + "  =  " + matst + " [" + mat_info.__status_tag_short +"]\r\n-");
                                matStatus += (matst + "/");
                                matID += (matid + "/");
                            }
                            else {
                                Log.v("SEND-SRV","map.mat_id="+map.mat_id+" not found");
                            }
                        }

                    }
                }

                // Ice adds one entry and uses slot 0's tag. It sends 5 when user-disabled and 3
                // after a long disable. While the disc-not-closed event is active it sends that
                // event's number. When disabled it sends the material error code or 0. It sends 2
                // with tag LOW when the ice level is at or below percent_min_to_disable, and the
                // error code or 0, tagged ERR, when the ice unit is not working.
                mat_info = GetDataWithID(MaterialID_ICE);
                if ( mat_info != null ) {
                    String matst = "1";
                    HardwareChannel.mapping map = mat_info.hwCh[0];
                    map.SetTag("");
                    if (Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_info, 0,__INDEX_FOR_USER_DISABLE)) {
                        LogMachine.getInstance().LogMon("MAT-DIS", "_mat=" + mat_info.id);
                        matst = "5";
                    } else {
                        LogMachine.getInstance().LogMon("MAT-DIS", "_mat=" + mat_info.id);
                        if (mat_info.__disable_5min) {
                            matst = "3";

                            if (IceControl.getInstance().__ice_working()) mat_info.__status_tag_short = "DIS" ;
                            else mat_info.__status_tag_short = "ERR" ;
                        }
                        else if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.GetEventHappend() == true) {
                            matst = ""+backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.GetNumberSend();
                        }
                        else if (mat_info.disable) {
                            if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                if ( __get_mat_error_code(mat_info)==0 ) {
                                    matst = "0";
                                } else {
                                    matst = "" + __get_mat_error_code(mat_info);
                                }
                            } else {
                                matst = "0";
                            }

                            if (IceControl.getInstance().__ice_working()) mat_info.__status_tag_short = "DIS" ;
                            else mat_info.__status_tag_short = "ERR" ;
                        } else if (IceControl.getInstance().__ice_working()) {
                            if (IceControl.getInstance().GetPercent() <= IceControl.percent_min_to_disable) {
                                matst = "2";
                                mat_info.__status_tag_short = "LOW";
                            }
                        } else {
                            if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                if ( __get_mat_error_code(mat_info)==0 ) {
                                    matst = "0";
                                } else {
                                    matst = "" + __get_mat_error_code(mat_info);
                                }
                            } else {
                                matst = "0";
                            }
                            mat_info.__status_tag_short = "ERR";
                        }
                    }

                    String matid;
                    matid = "" + mat_info.id;
                    matStatus += (matst + "/");
                    matID += (matid + "/");
                    map.SetTag( mat_info.__status_tag_short );
                }

                // Water comes last: 3 after a long disable, otherwise 1.
                if (SaveMaterialWater!=null) {
                    if (SaveMaterialWater.__disable_5min) matStatus += ("3/");
                    else matStatus += ("1/");
                    matID += (SaveMaterialWater.id + "/");
                }


                // Drops the trailing separator, so "1/5/2/" becomes "1/5/2". The id string is
                // trimmed the same way.
                matStatus = trim_last(matStatus);
                matID = trim_last(matID);


                Log.v("SEND-SRV", "MatStatus=" + matStatus);
                Log.v("SEND-SRV", "matID=" + matID);
            }

        }
        catch(Exception ex)
        {
            LogMachine.getInstance().LogMon("TPS",Log.getStackTraceString(ex));
        }

        if (MachineShedule.verify_flash_ok==true && stock_ticker_called==true && DeviceManager.MCUUpgradeEvent()==false ) {
            if ( data_ready == true ) {
                // This fixed string is 48 characters long. A status string of that length or
                // shorter is only logged, with both lengths, and is not sent.
                String str_check = "1/1/1/1/1/1/1/1/2/3/1/1/1/1/1/1/1/1/1/1/1/3/1/1/";
                if (matStatus.length() > str_check.length()) {
                    // A send sets delay_time_in_sec to 29 and MaterialTrick lowers it each tick,
                    // so another send from here waits until it is back at or below zero.
                    // MaterialTrick sets it to -1 just before its own scheduled call, so that call
                    // is never blocked.
                    if (delay_time_in_sec <= 0) {
                        IntentCore.SendAddData(15, "0899999999", matStatus, matID, "hurr");
                        delay_time_in_sec = (15 * 2) - 1   ;
                    }

                    LogMachine.getInstance().AddLog("TPS", "delay=" + delay_time_in_sec);
                    LogMachine.getInstance().AddLog("TPS", "| " + matStatus);
                    LogMachine.getInstance().AddLog("TPS", "| " + matID);
                } else {
                    LogMachine.getInstance().AddLog("TPS", matStatus);
                    LogMachine.getInstance().AddLog("TPS", matID);
                    LogMachine.getInstance().AddLog("TPS", "Mat=" + matStatus.length() + " chk=" + str_check.length());
                }
            }
            else {
                LogMachine.getInstance().LogMon("TPS", matStatus);
                LogMachine.getInstance().LogMon("TPS", matID);
            }

        }
        else {
            LogMachine.getInstance().LogMon("TPS", matStatus);
            LogMachine.getInstance().LogMon("TPS", matID);
        }

    }
    //-------------------------------------
    public void SendStatusToServerOverride()
    {
        SendStatusToServer();
    }

    //-------------------------------------

    private String trim_last(String str) {
        // Removes one trailing '/' only. Null or empty input is returned unchanged.
        if (str!=null && str.length() > 0 && str.charAt(str.length() - 1) == '/') {
            return str.substring(0, str.length() - 1);
        }

        return str ;
    }

    private void update_alarm_offline(materialInfo mat_info) {
    }

    /**
     * With hardware mapping on, marks equipment and ordinary materials as not in use and keeps
     * only none-real, water and ice ids in use. MaterialEnableFollow is the method that sets
     * mapped and equipment ids back in use. A null list is left alone.
     */
    public void MaterialAllHide()
    {

        if (DeviceManager.hardware_map_enable == true) {
            if (data == null) {
                return;
            }
            for(int i = 0; i < data.size(); i++)
            {
                if (data.get(i).IsEquipment == true) {
                    data.get(i).inUse = false;
                    if (DeviceManager.getInstance().during_test == true) {
                        Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " ---> set false");
                    }
                }
                else if (IsMaterialIDNoneReal(data.get(i).id) == true || IsMaterialID_WATER(data.get(i).id) == true || IsMaterialID_ICE(data.get(i).id) == true) {
                    data.get(i).inUse = true;

                } else {
                    data.get(i).inUse = false;
                }
            }

        }
    }

    /**
     * True only for equipment entries that are the ESP module id matching the module flag, or the
     * time-check id 100004. The module id is 201002 when new_espresso_module_v2 is set and 201001
     * otherwise. Non-equipment entries always answer false.
     */
    public boolean CheckMaterialIDEnable(materialInfo mat_info)  {

        if(mat_info.IsEquipment == true) {
            if (DeviceManager.getInstance().during_test == true) {
                Log.v("MENU-SHOW", "Matid = " + mat_info.id + " is IsEquipment");
            }
            //for new espresso v2
            if ( DeviceManager.new_espresso_module_v2 == true ) {
                if (mat_info.id == 201002) {
                    return true;
                }

            } else {
                if (mat_info.id == 201001) {
                    return true;
                }
            }

            if (mat_info.id == 100004) {
                return true;
            }
        }

        return false;

    }


 /**
  * True when the material's hardware parameters hold a substock value containing "false", meaning
  * its sub stock is blocked. False when the material has no hardware setting.
  */
 public static boolean HardwareChannelCheckBlockSubStock(int mat_id)
 {

  HardwareChannel.MaterialAndHardwareSetting MatSet = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat_id)  ;
  if ( MatSet != null ) {
   String RuleOne = common.get_config_data(MatSet.mat_param,"substock") ;
   LogMachine.getInstance().AddLog("MAT-HWCH", mat_id + " Override substock " + RuleOne);
   if (RuleOne.contains("false")) {
    return true ;
   }
  }
  return false ;
 }


 private void reset_list()
 {
  // Clears the disabled-name list and its count before CheckMaterial refills them.
  __list_of_mat = 0 ;
  for ( int i = 0 ; i < list_of_material_disable.length ; i++ ) {
   list_of_material_disable[i] = null;
  }
 }
 /**
  * With mapping on, sorts each material into one of three groups. Equipment accepted by
  * CheckMaterialIDEnable is set in use, but only when equipment materials are enabled on the
  * device. Ids the channel manager accepts, plus water, none-real, ice and clean ids, are set in
  * use and listed in mat_id_export_var. Everything else is hidden in the recipes. updateConfig
  * then rebuilds the name lists, and any exception is logged.
  */
 public void MaterialEnableFollow(HardwareChannel hw_ch)
 {
  if ( DeviceManager.hardware_map_enable == false ) {
   return ;
  }
  try {

   mat_id_export_var = "" ;

   if ( data != null ) {

    for ( int i = 0 ; i < data.size() ; i++ ) {

     if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id);

     if ( CheckMaterialIDEnable(data.get(i)) == true && DeviceManager.enable_material_type_equipment == true ) {
      if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " to enable.");
      Recipe.getInstance().GetMaterial().SetInUse(data.get(i).id, true);
     } else if ( hw_ch.CheckMaterialIDEnable(data.get(i).id) == true || Material.IsMaterialID_WATER(data.get(i).id)
       || Material.IsMaterialIDNoneReal(data.get(i).id) || Material.IsMaterialID_ICE(data.get(i).id)
      || Material.IsMaterialID_Clean(data.get(i).id) ) {

      if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " to enable..");
      Recipe.getInstance().GetMaterial().SetInUse(data.get(i).id, true);
      mat_id_export_var += "ID#" + data.get(i).id + "," ;

     } else {

      if ( DeviceManager.getInstance().during_test ) Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " [" + data.get(i).inUse + "]---------------> hide");

      // Hiding goes through the recipes only; this material's inUse flag keeps whatever value it
      // had.
      Recipe.getInstance().RecipeApplyShow(data.get(i).id, false);

     }
    }


    updateConfig();

   }


   LogMachine.getInstance().SetMonitor(4, mat_id_export_var);


  } catch ( Exception ex ) {
   LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
   Log.v("EXCP",Log.getStackTraceString(ex));
  }


 }


 /**
  * Binds channel slots to each material, then writes a settings table and a short hash of the
  * material-to-channel layout. hw_ch.Init runs first. Each material gets a fresh eight-entry hwCh
  * filled from the channel config for slot numbers 1 to 8. sub_stock_enable turns on when any slot
  * after the first is mapped, unless the substock parameter contains false. Setting
  * prepar_channel_and_material_pass at the end lets CheckMaterial apply disables from then on.
  */
 public void HardwareChannelPrepare(HardwareChannel hw_ch)
 {
  String str_2 = "" ;

  if ( DeviceManager.hardware_map_enable == true ) {
   hw_ch.Init();
   hw_inst = hw_ch ;
   String str_export_var = "" ;

   Log.v("MAT-HWCH", "Preparing");

   if ( data != null ) {
    for ( int i = 0 ; i < data.size() ; i++ ) {
     materialInfo mat_info = data.get(i) ;
     // Reset first, so a material that no longer has extra slots does not keep sub stock from an
     // earlier prepare.
     mat_info.sub_stock_enable = false ;
     mat_info.hwCh = new HardwareChannel.mapping[MAX_CAN_REDUNDANCY] ;

     try {
      for ( int j = 0 ; j < MAX_CAN_REDUNDANCY ; j++ ) {
       str_export_var += "MAT-ID=" + mat_info.id + "," ;
       mat_info.hwCh[j] = hw_ch.getConfigHardwareChannel(mat_info.id, j + 1) ;

       if ( mat_info.hwCh[j] != null ) {
        // slot_index lets the disable methods get the slot position back from a channel they found
        // by id.
        mat_info.hwCh[j].slot_index = j ;

        if ( j == 0 ) {
         if ( mat_info.hwCh[j] != null ) {
          Log.v("MAT-HWCH", "map j=" + j + " id=" + mat_info.id + " is " + mat_info.hwCh[j].alias + " st=" + mat_info.hwCh[j].get_slot_status());
         }
        } else {
         // any channel after the first one is a sub stock
         mat_info.sub_stock_enable = true ;
         if ( mat_info.hwCh[j] != null ) {
          Log.v("MAT-HWCH", "map j=" + j + " id=" + mat_info.id + " is " + mat_info.hwCh[j].alias + "!!! redundanct=" + mat_info.hwCh[j].alias);
         }
        }
       }
      }

      // The substock=false parameter overrides the extra-slot rule above.
      HardwareChannel.MaterialAndHardwareSetting MatSet = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat_info.id) ;
      if ( MatSet != null ) {
       String RuleOne = common.get_config_data(MatSet.mat_param,"substock") ;
       LogMachine.getInstance().AddLog("MAT-HWCH", mat_info.id + " Override substock " + RuleOne);
       if ( RuleOne.contains("false") ) {
        mat_info.sub_stock_enable = false ;
       }
      }
     } catch ( Exception ex ) {
      LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
     }

     try {
      // Ice (9100) and soda (1031) get fixed channel names on slot 0. A missing slot 0 throws and
      // is only logged.
      if ( mat_info.getID() == 9100 ) {
       mat_info.hwCh[0].ch_name = "ICE" ;
      } else if ( mat_info.getID() == 1031 ) {
       mat_info.hwCh[0].ch_name = "SODA" ;
      }
     } catch ( Exception ex ) {
      LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
     }
    }
   }

   str_export_to_var = str_export_var ;
  }

  // build the channel / material hash and export the setting table
  String str_hash = "" ;
  int slot = 0 ;
  try {
   // Walks UI channel positions 1 to 255. For each position it takes the first in-use material
   // whose slot 0 carries that channel name, and the inner loop stops when the position has no UI
   // name. Example: material 1009 on that channel with one extra slot adds "1009,1009_s," to the
   // hash and two rows to the table.
   for ( ; slot < 255 ; slot++ ) {
    for ( int i = 0 ; i < getSize() ; i++ ) {
     String ch_name_ui = HardwareChannel.GetChannelNameFollowUI(slot + 1) ;
     if ( ch_name_ui == null ) {
      break ;
     }

     // These header lines are written on every inner pass. The material rows are appended after
     // the loops.
     common.WriteFile_FullPath("/mnt/sdcard/setting.tsv", "BT" + DeviceManager.getInstance().getInstanceSetting().getStationID() + "\r\n");
     common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "TAG\t" + DeviceManager.getInstanceHW().getHwCfg().TAGString + "\r\n");
     common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "Comment\t" + DeviceManager.getInstanceHW().getHwCfg().comment1 + "\r\n");

     // getSize and getData return nothing until the config is ready, so no rows or hash entries
     // are produced before that.
     materialInfo mat = Recipe.getInstance().GetMaterial().getData(i) ;
     if ( mat != null && mat.inUse ) {
      HardwareChannel.mapping hwm = mat.GetHardwareChannel(0) ;
      if ( hwm != null && hwm.GetName().compareTo(ch_name_ui) == 0 ) {
       str_hash += mat.getID() + "," ;
       str_2 += mat.getID() + "\t" + mat.material_name + "\t" + mat.materialOtherName + "\t" + ch_name_ui + "\r\n" ;

       int sub_slot = 1 ;
       for ( HardwareChannel.mapping hw_map = mat.GetHardwareChannel(sub_slot) ; hw_map != null ; hw_map = mat.GetHardwareChannel(sub_slot) ) {
        str_hash += mat.getID() + "_s," ;
        str_2 += mat.getID() + "\t" + ch_name_ui + "\r\n" ;
        sub_slot++ ;
       }
       break ;
      }
     }
    }
   }

   common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", str_2);
   common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "str\t" + str_hash + "\r\n");

   LogMachine.getInstance().AddLog("MAT-MD5", str_hash);
   common.WriteFile_FullPath("/mnt/sdcard/md5_hash", str_hash);

   // The first five characters of common.MD5 of the hash string become the hardware config's
   // tagnumber and the table's Hash line. The raw hash string is also kept in
   // /mnt/sdcard/md5_hash.
   String md5 = common.MD5(str_hash) ;
   LogMachine.getInstance().AddLog("MAT-MD5", md5);

   String str_tag = md5.substring(0, 5) ;
   common.WriteFileAppend_FullPath("/mnt/sdcard/setting.tsv", "Hash\t" + str_tag + "\r\n");

   DeviceManager.getInstance();
   DeviceManager.getInstanceHW().getHwCfg().tagnumber = str_tag ;
  } catch ( Exception ex ) {
   Log.v("EXCP", Log.getStackTraceString(ex));
  }

  // Set even when the hash step failed or mapping is off.
  prepar_channel_and_material_pass = true ;
 }
 /**
  * Re-evaluates every material and pushes the result into the recipes. It first re-enables all
  * recipe materials, forces clean and on-top entries on, and applies low-threshold overrides. Once
  * channels are prepared it runs CheckIsDisable on each in-use material, disables it in the
  * recipes and toppings, records its name, hides recipes for user-hidden slots, exports change
  * tags and finally refreshes recipe flags. Without prepared channels it returns before all of
  * that, RecipeCheckFlag included.
  */
 public void CheckMaterial()
 {

  // Everything starts enabled in the recipes, so only materials found disabled in this pass end up
  // disabled there.
  Recipe.getInstance().RecipeSetMaterialAllEnable();

  if ( data != null )
    for (int i = 0; i < data.size(); i++) {
     if ( IsMaterialID_Clean(data.get(i).id) == true ) {
      data.get(i).disable = false ;
      data.get(i).inUse = true ;
     }

     if ( Material.IsOnTop(data.get(i).getID()) ) {
      data.get(i).disable = false ;
      data.get(i).inUse = true ;
     }

     // Only one material in every ten visited, counted across calls, rereads ./cfg/low_mat_<id>,
     // and only while it has no override yet. With three materials per pass, the reread moves to a
     // different material each time it comes round.
     if ( count_down_read_file_config_from_low_for_offline > 0 ) count_down_read_file_config_from_low_for_offline--;
     if ( count_down_read_file_config_from_low_for_offline == 0 ) {
      count_down_read_file_config_from_low_for_offline = 10 ;

      if ( data.get(i).LowToOfflineOverride == 0 ) {
       String str = common.ReadFile("./cfg/low_mat_" + data.get(i).id);

       if ( str.length() > 0 ) {
        data.get(i).LowToOfflineOverride = RemoteManagement.GetInteger(str,0) ;
       }

      }

     }

     // An override applies only when it is higher than the configured threshold and both are
     // positive. LowToOffline 50 with an override of 80 becomes 80, while an override of 30 is
     // ignored. The threshold field itself is overwritten.
     if (
         data.get(i).LowToOfflineOverride > 0 && data.get(i).LowToOffline > 0 && data.get(i).LowToOfflineOverride > data.get(i).LowToOffline ) {
       LogMachine.getInstance().AddLog("MAT-CHK", "Mat=" + String.valueOf(data.get(i)) + " Low offline Override "+data.get(i).LowToOfflineOverride );
       data.get(i).LowToOffline = data.get(i).LowToOfflineOverride ;
     }

    }

  // Before HardwareChannelPrepare has run, no material is disabled or hidden here.
  if ( prepar_channel_and_material_pass == false ) {
   LogMachine.getInstance().LogMon("MAT-TRICK","ignore");
   return ;
  }


  reset_list();


  if ( data != null ) {
   // Both tags are cleared once per pass. CheckIsDisable appends to the current tag for each
   // material whose state changed.
   material_disable_change_append_tag = "" ;
   material_disable_change_append_tag_save = "" ;

   for ( int i = 0 ; i < data.size() ; i++ ) {
    materialInfo mat = data.get(i) ;

    // on-top and clean materials are never disabled here
    if ( Material.IsOnTop(mat.getID()) ) {
     continue;
    }

    if ( Material.IsMaterialID_Clean(data.get(i).id) == true ) {
     continue;
    }

    try {

     if ( mat == null ) continue;

     if (mat.inUse) {

      // CheckIsDisable both decides and stores disable. Equipment that is in use is then forced
      // back to enabled.
      mat.disable = CheckIsDisable(mat);

      if ( mat.IsEquipment == true && mat.inUse == true ) {
       mat.disable = false ;
      }

      // MenuIneffective materials keep their disable flag but disable no recipe or topping and are
      // not listed.
      if ( mat.order_ineffective_from_disable_stage == false ) {

       // The blender passes its disable_tag to the recipes and toppings; all other materials pass
       // null.
       if ( IsBlenderID(data.get(i).getID()) ) {
        if ( mat.disable == true ) {

         Recipe.getInstance().RecipeSetMaterialDisable(mat.id, mat.disable_tag, mat.__status_tag, mat.__status_tag_short);

         // toppings follow the material disable
         if ( DeviceManager.topping_can_follow_material_disable == true ) {
          Recipe.getInstance().ToppingSetMaterialDisable(mat.id, mat.disable_tag);
         }

         // In overseas mode the listed name is materialOtherName, otherwise the local
         // material_name.
         if ( CountryRoads.mode_oversea == true ) {
          list_of_material_disable[__list_of_mat] = data.get(i).materialOtherName;
         } else {
          list_of_material_disable[__list_of_mat] = data.get(i).material_name;
         }
         __list_of_mat++;
        }
       } else {
        if ( mat.disable == true ) {
         Recipe.getInstance().RecipeSetMaterialDisable(mat.id, null, mat.__status_tag, mat.__status_tag_short);

         // toppings follow the material disable
         if ( DeviceManager.topping_can_follow_material_disable == true ) {
          Recipe.getInstance().ToppingSetMaterialDisable(mat.id, null);
         }

         if ( CountryRoads.mode_oversea == true ) {
          list_of_material_disable[__list_of_mat] = data.get(i).materialOtherName;
         } else {
          list_of_material_disable[__list_of_mat] = data.get(i).material_name;
         }
         __list_of_mat++;
        }
       }
      }

     }

   } catch ( Exception ex ) {
    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
   }



   // The water entry is found by id on each pass. On-top and clean entries never reach this line
   // because of the continue statements above.
   if ( IsMaterialID_WATER(data.get(i).id) ) {
    SaveMaterialWater = data.get(i) ;
   }

  }


  // Any slot hidden under the user index hides the material's recipes, whatever its disable state.
  try {
   // check hide
   if ( data != null )
    for (int i = 0; i < data.size(); i++) {
     materialInfo mat = data.get(i);
     if (mat.hwCh != null) {
      for (int s = 0; s < mat.hwCh.length; s++) {
       if ( mat.hwCh[s] != null ) {
        if ( mat.hwCh[s].get_slot_status(__INDEX_FOR_USER_DISABLE) == HardwareChannel.SLOT_STAUS_E.SLOT_HIDE ) {
         Recipe.getInstance().RecipeApplyShow(mat.getID(), false);
        }
       }
      }
     }
    }
  } catch ( Exception ex ) {
   LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
  }



  // A pending ExportVarTimeout counts down by one per call and forces an export at zero, even with
  // no state change. SetStatusMaterialHide sets 2 and then calls CheckMaterial itself, so the
  // export happens on the following pass.
  if ( count_down_export_from_hide > 0 ) {
   count_down_export_from_hide-- ;
   LogMachine.getInstance().LogMon("EXPORT", "=================>>>>>>>>>>> " + count_down_export_from_hide);
   if ( count_down_export_from_hide == 0 ) {
    material_disable_change_append = true ;
   }
  }
  // A change found in this pass, or one flagged by the none-brew and user methods, exports the tag
  // through DeviceManager and refreshes the recipe variable "material". The flag is then cleared
  // so the export happens once.
  if ( material_disable_change_append == true ) {
   material_disable_change_append = false ;
   DeviceManager.getInstance().SetExportVarTimeOutExt(1, material_disable_change_append_tag);

    Recipe.getInstance().UpdateVar("material");

  }

  // The saved tag stays empty, so any change appended in this pass makes the tags differ. The next
  // status send is then brought forward to 30 ticks.
  if ( material_disable_change_append_tag.compareTo(material_disable_change_append_tag_save) != 0 ) {
   count_down_send_server_tsts = 30 ;
  }

  }


  // Reached only when channels are prepared, since the earlier return skips it.
  Recipe.getInstance().RecipeCheckFlag();

 };

 /**
  * delay counts CheckMaterial calls, not time; by names the caller in the log.
  */
 public void ExportVarTimeout(int delay , String by)
 {
 count_down_export_from_hide = delay ;
  LogMachine.getInstance().AddLog("MAT", "Export by " + by);
 }

// =====================================
 static public String __get_filename(int id, int idx, int ch)
 {
   // Status key path. For id 1009, index 0 and channel 12 it gives
   // /status/material_1009_0_12_disable. CheckIsDisable uses it only in log lines.
   return "/status/material_"+id+"_"+idx+"_"+ch+"_disable";
 }

 static public String __get_filename_tag(int id, int idx, int ch)
 {
  // Same path with a "_tag" suffix. CheckIsDisable loads this key for each slot it checks.
  return "/status/material_"+id+"_"+idx+"_"+ch+"_disable_tag";
 }


 static public String __get_filename_short(int id, int ch, int idx)
 {
  // Builds "id_idx_ch", with idx placed before the second parameter. Callers pass the slot as the
  // second argument, so (1009, slot 1, index 0) gives "1009_0_1". That text names the record and
  // override keys of one slot under one status index.
  return ""+id+"_"+idx+"_"+ch;
 }


 /**
  * Publishes each material's state to xVar. MAT_ID_<id> is "Enable" or "Disable", and
  * MenuIneffective materials always show "Enable". CH_<channel name> is set to the material id for
  * each mapped slot. The lid and straw offer variables follow the default lid and straw ids. Every
  * entry needs hwCh set, since each slot array is walked.
  */
 public void UpdateMaterial()
 {

  materialInfo mat ;

  LogMachine.getInstance().AddLog("MAT-UP", " Update material");
  if ( data != null ) {
   for ( int i = 0 ; i < data.size() ; i++ ) {
    mat = data.get(i);

    if ( mat.disable == true ) {
     if ( mat.order_ineffective_from_disable_stage == true ) {
      xVar.getInstance().AddVar("MAT_ID_" + mat.id, "Enable") ;
     } else xVar.getInstance().AddVar("MAT_ID_" + mat.id, "Disable") ;
    } else xVar.getInstance().AddVar("MAT_ID_" + mat.id, "Enable" );


    for ( int sl = 0 ; sl < mat.hwCh.length ; sl++ ) {
     if ( mat.hwCh[sl] != null ) {
      xVar.getInstance().AddVarInt("CH_" + mat.hwCh[sl].ch_name, mat.id);
     }
    }

    MachineSetting.RecipeParameter rppm = DeviceManager.getInstance().getInstanceSetting().getMachineSetting().rp_pm ;
    // Without recipe parameters the lid and straw offers are skipped, but the loop carries on with
    // the next material.
    if ( rppm == null ) {
     continue;
    }

    // Only a positive default lid id is checked, and the offer follows the same Enable and Disable
    // rule as MAT_ID_<id>.
    if ( rppm.LidMaterialIDDefault > 0 ) {
     if ( mat.id == rppm.LidMaterialIDDefault ) {
      if (mat.disable == true) {
       if (mat.order_ineffective_from_disable_stage == true) {
        xVar.getInstance().AddVar("MAT_ID_LID_OFFER", "Enable");
       } else xVar.getInstance().AddVar("MAT_ID_LID_OFFER", "Disable");
      } else xVar.getInstance().AddVar("MAT_ID_LID_OFFER", "Enable");
     }
    }
    if ( rppm.StrawMaterialIDDefault > 0 ) {
     if ( mat.id == rppm.StrawMaterialIDDefault ) {
      if (mat.disable == true) {
       if (mat.order_ineffective_from_disable_stage == true) {
        xVar.getInstance().AddVar("MAT_ID_STRAW_OFFER", "Enable");
       } else xVar.getInstance().AddVar("MAT_ID_STRAW_OFFER", "Disable");
      } else xVar.getInstance().AddVar("MAT_ID_STRAW_OFFER", "Enable");
     }
    }

   }
  }
 }


 /**
  * Reads the persisted override for one material, slot and status index. It answers true only when
  * the override equals SLOT_DISABLE's name. A hide or feed-out override, a missing key or a null
  * material answers false.
  */
 public boolean GetDisableMaterial(materialInfo mat, int slot, int idx)
 {

  if ( mat != null ) {
   String str = GetMaterialOverride(__get_filename_short(mat.id, slot, idx));

   LogMachine.getInstance().LogMon("MAT-DIS8", "Override=" + str);
   if (str.compareTo(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE.toString()) == 0) {
    LogMachine.getInstance().LogMon("MAT-DIS8", "\t true");
    return true;
   } else {
    LogMachine.getInstance().LogMon("MAT-DIS8", "\t false");
    return false;
   }
  }

  return false ;
 }

 /**
  * Finds the in-use material holding this exact channel object, compared by reference, and its
  * slot, then checks that slot's override under the given index. If several hold it, the last one
  * in the list wins. A channel held by no in-use material answers false.
  */
 public boolean GetDisableChannel(HardwareChannel.mapping hw, int idx)
 {
  materialInfo mat_info = null ;
  int slot = 0;

  for ( int i = 0 ; i < data.size() ; i++ ) {
   materialInfo mat = data.get(i);
   if (mat.inUse) {
    for ( int m = 0 ; m < mat.hwCh.length ; m++ ) {
     if ( hw == mat.hwCh[m] ) {
      mat_info = mat;
      slot = m;
      break;
     }
    }
   }
  }

  if ( mat_info != null ) {
   LogMachine.getInstance().LogMon("MAT-DIS11", "MatID=" + mat_info.id + "ch= " + hw.ch_id + " slot=" + slot);
   String str = GetMaterialOverride(__get_filename_short(mat_info.id, slot, idx));

   LogMachine.getInstance().LogMon("MAT-DIS11","Override="+str) ;
   if ( str.compareTo(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE.toString()) == 0 ) {
    LogMachine.getInstance().LogMon("MAT-DIS11","\t true") ;
    return true ;
   } else {
    LogMachine.getInstance().LogMon("MAT-DIS11","\t false") ;
    return false ;
   }
  }
  LogMachine.getInstance().LogMon("MAT-DIS11","\t false!") ;
  return false ;
 }


 /**
  * Performs the same override test as GetDisableMaterial but without the null check. It reports
  * only whether the stored override is SLOT_DISABLE; no error code is read.
  */
 public boolean GetErrorCodeChannelMaterial(materialInfo mat, int slot, int idx)
 {
  String str = GetMaterialOverride(__get_filename_short(mat.id, slot, idx));

  LogMachine.getInstance().LogMon("MAT-DIS8","Override="+str) ;
  if ( str.compareTo(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE.toString()) == 0 ) {
   LogMachine.getInstance().LogMon("MAT-DIS8","\t true") ;
   return true ;
  } else {
   LogMachine.getInstance().LogMon("MAT-DIS8","\t false") ;
   return false ;
  }
 }

	/**
	 * Sets one slot's default status, with no status index, then persists the record and override
	 * keys under the given index and the material error code, and re-runs CheckMaterial. Disabling
	 * stores SLOT_DISABLE and ErrorCode on the slot. Enabling moves the slot to feed-out unless it
	 * is done, and clears the material error to 0.
	 */
	public void __set_status_material(materialInfo mat, int slot, int idx, boolean disable, String reason, int ErrorCode)
	{
		LogMachine.getInstance().AddLog("MAT-DIS2", "Mat id = " + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);
		LogMachine.getInstance().VendingLog("MAT-DIS2", "Mat-ID=" + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);

		if (disable)
		{
			if (mat.hwCh[slot] != null)
			{
				mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE);
				mat.hwCh[slot].set_error_code(ErrorCode);
			}

			SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
			SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_DISABLE.toString());

			__set_mat_error_code(mat, ErrorCode);

		}
		else
		{
			if (mat.hwCh[slot] != null)
			{
				// A done slot stays done, so enabling it here does not put a used-up channel back
				// into feed-out.
				if (mat.hwCh[slot].get_slot_status() != SLOT_STAUS_E.SLOT_DONE)
				{
					mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
				}
			}
			__set_mat_error_code(mat, 0);

			SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
			SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT.toString());
		}

		CheckMaterial();

	}

	/**
	 * Reads ./status/disable_mat_<id>_error_code with 0 as the fallback passed to GetInteger. The
	 * backend's normal-state code is also reported as 0, meaning no error.
	 */
	public static int __get_mat_error_code(materialInfo mat)
	{
		int err = RemoteManagement.GetInteger(common.ReadFile("./status/disable_mat_" + mat.id + "_error_code"), 0);

		if (err == MACHINE_ERROR_CODE.MACHINE_NORMAL_E.GetNumberSend())
		{
			return 0;
		}

		return err;
	}

	/**
	 * Overwrites the stored code; writing 0 clears it for __get_mat_error_code.
	 */
	public static void __set_mat_error_code(materialInfo mat, int err)
	{
		common.WriteFile("./status/disable_mat_" + mat.id + "_error_code", "" + err);
	}

	/**
	 * Hides one slot under status index idx, or every mapped slot when slot is -1, and persists
	 * SLOT_HIDE as the override. Each hidden slot schedules an export two CheckMaterial passes
	 * away. The final CheckMaterial hides the material's recipes.
	 */
	public void SetStatusMaterialHide(materialInfo mat, int slot, int idx, String reason)
	{
		LogMachine.getInstance().AddLog("MAT-DIS2", "Mat id = " + mat.id + ", sl=" + slot + " idx=" + idx + " HIDE " + " reason=" + reason);
		LogMachine.getInstance().VendingLog("MAT-DIS2", "Mat-ID=" + mat.id + ", sl=" + slot + " idx=" + idx + " HIDE " + " reason=" + reason);

		if (slot == -1) // -1 applies to every slot
		{
			for (int s = 0; s < mat.hwCh.length; s++)
			{
				if (mat.hwCh[s] != null)
				{
					mat.hwCh[s].set_slot_status(SLOT_STAUS_E.SLOT_HIDE, idx);

					ExportVarTimeout(2, "matid=" + mat.id + " hide");

					SetMaterialRecord(__get_filename_short(mat.id, s, idx), reason);
					SetMaterialOverride(__get_filename_short(mat.id, s, idx), SLOT_STAUS_E.SLOT_HIDE.toString());

				}
			}
		}
		else
		{
			if (mat.hwCh[slot] != null)
			{
				mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_HIDE, idx);

				ExportVarTimeout(2, "matid=" + mat.id + " hide");
				SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
				SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_HIDE.toString());
			}

		}
		CheckMaterial();

	}

	/**
	 * Sets one slot under status index idx, or every mapped slot for -1. Disabling stores
	 * SLOT_DISABLE, keeps an existing channel error code or else sets ErrorCode, then stores
	 * ErrorCode as the material error. Enabling asks for an app restart when a hidden slot is
	 * shown again, moves slots to feed-out unless done, and clears channel and material error
	 * codes. Record and override keys are written for every slot touched, and CheckMaterial
	 * applies the result.
	 */
	public void SetStatusMaterial(materialInfo mat, int slot, int idx, boolean disable, String reason, int ErrorCode)
	{
		LogMachine.getInstance().AddLog("MAT-DIS2", "Mat id = " + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);
		LogMachine.getInstance().VendingLog("MAT-DIS2", "Mat-ID=" + mat.id + ", sl=" + slot + " idx=" + idx + " disable=" + disable + " reason=" + reason);

		if (disable)
		{
			if (slot == -1) // -1 applies to every slot
			{
				for (int s = 0; s < mat.hwCh.length; s++)
				{
					if (mat.hwCh[s] != null)
					{
						mat.hwCh[s].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE, idx);
						// A channel that already has an error code keeps it; the new code is only
						// logged.
						if (mat.hwCh[s].get_error_code() > 0)
						{
							LogMachine.getInstance().AddLog("MAT-DIS2", "\t\t\tignore err-code=" + mat.hwCh[s].get_error_code());
						}
						else
						{
							mat.hwCh[s].set_error_code(ErrorCode);
						}

						SetMaterialRecord(__get_filename_short(mat.id, s, idx), reason);
						SetMaterialOverride(__get_filename_short(mat.id, s, idx), SLOT_STAUS_E.SLOT_DISABLE.toString());
					}
				}
			}
			else
			{
				if (mat.hwCh[slot] != null)
				{
					mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE, idx);
					if (mat.hwCh[slot].get_error_code() > 0)
					{
						LogMachine.getInstance().AddLog("MAT-DIS2", "\t\t\tignore err-code=" + mat.hwCh[slot].get_error_code());
					}
					else
					{
						mat.hwCh[slot].set_error_code(ErrorCode);
					}

					SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
					SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_DISABLE.toString());
				}
			}

			__set_mat_error_code(mat, ErrorCode);
		}
		else
		{
			if (slot == -1)
			{
				LogMachine.getInstance().AddLog("MAT-DIS2", " hw=" + mat.hwCh.length);
				for (int s = 0; s < mat.hwCh.length; s++)
				{

					if (mat.hwCh[s] != null)
					{
						LogMachine.getInstance().AddLog("MAT-DIS2", " sts=" + mat.hwCh[s].get_slot_status(idx));
						if (mat.hwCh[s].get_slot_status(idx) == SLOT_STAUS_E.SLOT_HIDE)
						{
							// Going from hidden to shown asks DeviceManager for a restart while
							// idle, passing a reason and 60.
							DeviceManager.getInstance().set_need_restart_app_when_ide("mat=" + mat.id + " ch=" + mat.hwCh[s].ch_id + " change hide to show", 60);
						}

						if (mat.hwCh[s].get_slot_status(idx) != SLOT_STAUS_E.SLOT_DONE)
						{
							mat.hwCh[s].set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT, idx);
						}
						mat.hwCh[s].set_error_code(0);

						SetMaterialRecord(__get_filename_short(mat.id, s, idx), reason);
						SetMaterialOverride(__get_filename_short(mat.id, s, idx), SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT.toString());
					}

				}
			}
			else
			{
				if (mat.hwCh[slot] != null)
				{
					if (mat.hwCh[slot].get_slot_status(idx) == SLOT_STAUS_E.SLOT_HIDE)
					{
						DeviceManager.getInstance().set_need_restart_app_when_ide("mat=" + mat.id + " ch=" + mat.hwCh[slot].ch_id + " change hide to show", 60);
					}

					if (mat.hwCh[slot].get_slot_status(idx) != SLOT_STAUS_E.SLOT_DONE)
					{
						mat.hwCh[slot].set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT, idx);
					}
					mat.hwCh[slot].set_error_code(0);

					SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
					SetMaterialOverride(__get_filename_short(mat.id, slot, idx), SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT.toString());
				}

			}

			__set_mat_error_code(mat, 0);
		}
		CheckMaterial();

	}

	/**
	 * Only stores the material error code and a record entry. Slot status, override keys and
	 * CheckMaterial are left untouched.
	 */
	public void SetStatusMaterial_Short(materialInfo mat, int slot, int idx, String reason, int ErrorCode)
	{

		__set_mat_error_code(mat, ErrorCode);
		SetMaterialRecord(__get_filename_short(mat.id, slot, idx), reason);
	}

	/**
	 * Disables the first material that maps channel ch under the error index, with the given code.
	 * When the new error process or mapping is off, or no material maps ch, the channel manager
	 * disables the channel directly instead.
	 */
	public void __disable_material_by_channel(int ch, String reason, int error_code)
	{
		boolean found = false;
		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, true, reason, error_code);
					found = true;
					// Only the first material found is changed, even if another material also maps
					// ch.
					break;
				}
			}
		}
		if (!found)
		{
			DeviceManager.getInstanceHW().SetChannelDisable(ch, __INDEX_FOR_ERROR_DISABLE, reason, error_code);
		}

	}

	/**
	 * Like the three-argument form, but with error code 0 and no fallback. If no material maps ch
	 * nothing happens; on success an export-status command is queued.
	 */
	public void __disable_material_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, true, reason, 0);

					CoffeeControl.getInstance().add_cmd("export-status", reason);
					return;
				}
			}
		}

	}

	/**
	 * User-level disable. The material's override listener is told first, with false, and then the
	 * slot is disabled under the user index.
	 */
	public void __override_disable_material_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);
				
				if (hw_mp != null)
				{
					if (mat_info.__on_override != null)
					{
						mat_info.__on_override.OnOverride(false, reason);
					}
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_USER_DISABLE, true, reason, 0);

					CoffeeControl.getInstance().add_cmd("export-status", reason);
					return;
				}
			}
		}

	}

	/**
	 * Enables the slot that maps ch under the error index. If the channel has an error code whose
	 * backend event is active, that event is cleared first. When no material maps ch, the channel
	 * manager enables the channel instead.
	 */
	public void __enable_material_by_channel(int ch, String reason)
	{

		boolean found = false;

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					found = true;
					int err = hw_mp.get_error_code();
					if (err > 0)
					{
						LogMachine.getInstance().LogMon("MAT-DIS6", "Have error code " + err);
						MACHINE_ERROR_CODE err_code = backEndService.getInstance().GetErrorCodeByInt(err);
						if (err_code != null)
						{
							if (err_code.GetEventHappend())
							{
								err_code.OnEvent(false, " reason");
							}
						}
					}
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
					CoffeeControl.getInstance().add_cmd("export-status", reason);
					break;
				}
			}
		}
		if (!found)
		{
			DeviceManager.getInstanceHW().SetChannelEnable(ch, __INDEX_FOR_ERROR_DISABLE, reason);
		}
	}

	/**
	 * Enables only when the channel's current error code equals error_code_check, so a check of 0
	 * enables only slots with no error. A mismatch is logged and the search goes on, but found is
	 * already set, so the channel manager fallback runs only when no material maps ch.
	 */
	public void __enable_material_by_channel(int ch, String reason, int error_code_check)
	{
		boolean found = false;

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					found = true;		
					if (hw_mp.get_error_code() == error_code_check)
					{
						if (error_code_check > 0)
						{
							LogMachine.getInstance().LogMon("MAT-DIS6", "Have error code " + error_code_check);
							MACHINE_ERROR_CODE err_code = backEndService.getInstance().GetErrorCodeByInt(error_code_check);
							if (err_code != null)
							{
								LogMachine.getInstance().LogMon("MAT-DIS6", " Happened " + err_code.GetEventHappend());
							}

							if (err_code != null)
							{
								if (err_code.GetEventHappend())
								{
									err_code.OnEvent(false, " enable");
								}
							}

						}

						SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
						CoffeeControl.getInstance().add_cmd("export-status", reason);
						break;
					}
					else
					{
						LogMachine.getInstance().AddLog("MAT-DIS2", "\t\t\t\t ignore ch= " + ch + " err_curr=" + hw_mp.get_error_code() + " err_check=" + error_code_check);
					}
				}
			}
		}
		if (!found)
		{
			DeviceManager.getInstanceHW().SetChannelEnable(ch, __INDEX_FOR_ERROR_DISABLE, reason);
		}
	}

	/**
	 * The first material that maps ch decides. It is enabled under the error index, and true
	 * returned, only when __still_low is set; otherwise the answer is false with no change.
	 */
	public boolean __enable_material_with_low_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);
				if (hw_mp != null)
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " ch=" + hw_mp.get_ch_id());
				}
				else
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " mat=" + mat_info.getID());
				}

				if (hw_mp != null)
				{
					if (hw_mp.get_ch_id() == ch)
					{
						if (mat_info.__still_low)
						{
							LogMachine.getInstance().AddLog("MAT-DIS2", " enable-with-low ch= " + ch + "reason=" + reason);

							SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
							CoffeeControl.getInstance().add_cmd("export-status", reason);

							return true;
						}
						else
						{
							LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " still_low=" + mat_info.__still_low);
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Enables the slot only when the tag of its current error code contains PAY. The first
	 * material that maps ch decides the answer.
	 */
	public boolean __enable_material_with_pay_timeout_low_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);
				if (hw_mp != null)
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " ch=" + hw_mp.get_ch_id());
				}
				else
				{
					LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " mat=" + mat_info.getID());
				}
				if (hw_mp != null)
				{
					if (hw_mp.get_ch_id() == ch)
					{
						int err_code = hw_mp.get_error_code();
						MACHINE_ERROR_CODE merr = backEndService.getInstance().GetErrorCodeByInt(err_code);
						if (merr.get_tag().contains("PAY"))
						{
							LogMachine.getInstance().AddLog("MAT-DIS2", " enable-with-pay ch= " + ch + "reason=" + reason);

							SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
							CoffeeControl.getInstance().add_cmd("export-status", reason);

							return true;
						}
						else
						{
							LogMachine.getInstance().LogMon("MAT-DIS2", "CH=" + ch + " still_low=" + mat_info.__still_low + " code=" + err_code);
							return false;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * User-level enable. The override listener gets true, then the slot is enabled under the user
	 * index and an export-status command is queued.
	 */
	public void __override_enable_material_by_channel(int ch, String reason)
	{

		if (DeviceManager.new_process_error && DeviceManager.hardware_map_enable)
		{
			for (int m = 0; m < data.size(); m++)
			{
				materialInfo mat_info = data.get(m);

				mapping hw_mp = mat_info.GetHardwareChannelByChID(ch);

				if (hw_mp != null)
				{
					if (mat_info.__on_override != null)
					{
						mat_info.__on_override.OnOverride(true, reason);
					}
					SetStatusMaterial(mat_info, hw_mp.slot_index, __INDEX_FOR_USER_DISABLE, false, reason, 0);
					CoffeeControl.getInstance().add_cmd("export-status", reason);

					return;
				}
			}
		}

	}

	/**
	 * Marks the material disabled, tells its change listener with false, stores ext as disable_tag
	 * and hides all its slots under the user index. SetStatusMaterialHide then re-runs
	 * CheckMaterial. An unknown id is only logged.
	 */
	public void __override_hide_material_none_brew(int mat_id, String ext, String reason)
	{

		materialInfo mat_info = GetDataWithID(mat_id);

		if (mat_info != null)
		{
			LogMachine.getInstance().AddLog("MAT-DIS", "override hide mat_id = " + mat_id + " Reason =" + reason);
			LogMachine.getInstance().VendingLog("MAT-DIS", "override hide mat_id = " + mat_id + " Reason =" + reason);

			mat_info.disable = true;
			if (mat_info.__onchange != null)
			{
				LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
				mat_info.__onchange.OnChange(false);
			}

			mat_info.disable_tag = ext;

			SetStatusMaterialHide(mat_info, -1, __INDEX_FOR_USER_DISABLE, reason);

		}
		else
		{
			LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
		}

	}

	/**
	 * Shows a hidden material again. The listener is told only if the material was disabled, and
	 * every slot is enabled under the user index. disable itself is not cleared here;
	 * CheckMaterial recomputes it.
	 */
	public void __override_show_material_none_brew(int mat_id, String ext, String reason)
	{

		materialInfo mat_info = GetDataWithID(mat_id);

		if (mat_info != null)
		{
			if (mat_info.__onchange != null)
			{
				LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange [" + mat_info.disable + "]");

				if (mat_info.disable)
				{
					mat_info.__onchange.OnChange(true);
				}
			}

			mat_info.disable_tag = ext;

			LogMachine.getInstance().AddLog("MAT-DIS", "override show mat_id = " + mat_id + " Reason =" + reason);
			LogMachine.getInstance().VendingLog("MAT-DIS", "override show mat_id = " + mat_id + " Reason =" + reason);

			// Every slot is re-enabled under the user index, as the hide above covers every slot.
			SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, false, reason, 0);
			CoffeeControl.getInstance().add_cmd("export-status", "enable-mat1");

		}
		else
		{
			LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
		}

	}

	/**
	 * Acts only when the new error process is on. It flags an export if the material was enabled,
	 * marks it disabled, tells the listener, stores ext and disables every slot under the user
	 * index with ErrorCode.
	 */
	public void __override_disable_material_none_brew(int mat_id, String ext, String reason, int ErrorCode)
	{
		if (DeviceManager.new_process_error)
		{
			materialInfo mat_info = GetDataWithID(mat_id);

			if (mat_info != null)
			{

				if (!mat_info.disable)
				{
					LogMachine.getInstance().AddLog("MAT-DIS", "override disable mat_id = " + mat_id + " Reason =" + reason);
					LogMachine.getInstance().VendingLog("MAT-DIS", "override disable mat_id = " + mat_id + " Reason =" + reason);
					Material.material_disable_change_append = true;
				}

				mat_info.disable = true;
				if (mat_info.__onchange != null)
				{
					LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
					mat_info.__onchange.OnChange(false);
				}

				mat_info.disable_tag = ext;
				SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, true, reason, ErrorCode);

			}
			else
			{
				LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
			}
		}
	}

    /**
     * Mirror of the override disable. It flags an export and tells the listener only when the
     * material was disabled, clears disable, enables every slot under the user index and queues an
     * export-status command.
     */
    public void __override_enable_material_none_brew(int mat_id, String ext, String reason)
    {
        if (DeviceManager.new_process_error) {
            materialInfo mat_info = GetDataWithID(mat_id);
            if (mat_info != null) {
                if (mat_info.disable == true)
                    material_disable_change_append = true ;

                if (mat_info.__onchange!=null) {
                    LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange ["+mat_info.disable+"]");
                    if (mat_info.disable==true) {
                        mat_info.__onchange.OnChange(true);
                    }
                }
                mat_info.disable = false;
                mat_info.disable_tag = ext;
                LogMachine.getInstance().AddLog("MAT-DIS", "override enable mat_id = " + mat_id + " Reason =" + reason);
                LogMachine.getInstance().VendingLog("MAT-DIS", "override enable mat_id = " + mat_id + " Reason =" + reason);
                SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, false, reason, 0);
                CoffeeControl.getInstance().add_cmd("export-status", "enable-mat1");
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }

    /**
     * Error-level disable of every slot under the error index. It needs the new error process, and
     * an export is flagged only when the material was enabled.
     */
    public void __disable_material_none_brew(int mat_id, String ext, String reason, int ErrorCode)
    {
        if (DeviceManager.new_process_error) {
            materialInfo mat_info = GetDataWithID(mat_id);
            if (mat_info != null) {
                if (mat_info.disable == false) {
                    LogMachine.getInstance().AddLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                    LogMachine.getInstance().VendingLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                    material_disable_change_append = true ;
                }
                mat_info.disable = true;
                if (mat_info.__onchange!=null) {
                    LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
                    mat_info.__onchange.OnChange(false);
                }
                mat_info.disable_tag = ext;
                SetStatusMaterial(mat_info, -1, __INDEX_FOR_ERROR_DISABLE, true, reason, ErrorCode);
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }

    public void __disable_material_none_brew(int mat_id, String ext, String reason) {
        // Same disable with error code 0.
        __disable_material_none_brew(mat_id,ext,reason,0);
    }

    /**
     * Error-level enable. The listener is called with true only when the material was disabled,
     * and every slot is enabled under the error index.
     */
    public void __enable_material_none_brew(int mat_id, String ext, String reason)
    {
        if (DeviceManager.new_process_error) {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_info != null) {
            if (mat_info.disable== true)
                material_disable_change_append = true ;
            if (mat_info.__onchange!=null) {
                LogMachine.getInstance().AddLog("MAT-DIS5","Call onchange ["+mat_info.disable+"]");
                if (mat_info.disable==true) {
                    mat_info.__onchange.OnChange(!mat_info.disable);
                }
            }
                mat_info.disable = false;
                mat_info.disable_tag = ext;
                LogMachine.getInstance().AddLog("MAT-DIS", "enable mat_id = " + mat_id + " Reason =" + reason);
                LogMachine.getInstance().VendingLog("MAT-DIS", "enable mat_id = " + mat_id + " Reason =" + reason);
                SetStatusMaterial(mat_info, -1, __INDEX_FOR_ERROR_DISABLE, false, reason, 0);
                CoffeeControl.getInstance().add_cmd("export-status", "enable-mat1");
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }

    /**
     * User-level disable of every slot, without the new-error-process condition the none-brew
     * methods have.
     */
    public void __disable_material_user(int mat_id, String ext, String reason, int ErrorCode)
    {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_info != null) {
            if (mat_info.disable == false) {
                LogMachine.getInstance().AddLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                LogMachine.getInstance().VendingLog("MAT-DIS","disable mat_id = "+mat_id+" Reason ="+reason);
                material_disable_change_append = true ;
            }
            mat_info.disable = true;
            if (mat_info.__onchange!=null) {
                LogMachine.getInstance().AddLog("MAT-DIS5", "Call onchange");
                mat_info.__onchange.OnChange(false);
            }
            mat_info.disable_tag = ext;
            SetStatusMaterial(mat_info, -1, __INDEX_FOR_USER_DISABLE, true, reason, ErrorCode);
        } else {
            LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
        }
    }

    /**
     * User-level enable of every slot, also without the new-error-process condition.
     */
    public void __enable_material_user(int mat_id, String ext, String reason)
    {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_info != null) {
            if (mat_info.disable== true)
                material_disable_change_append = true;
            if (mat_info.__onchange!=null) {
                LogMachine.getInstance().AddLog("MAT-DIS9","Call onchange ["+mat_info.disable+"]");
                if (mat_info.disable==true) {
                    mat_info.__onchange.OnChange(!mat_info.disable);
                }
            }
            mat_info.disable = false;
            mat_info.disable_tag = ext;
            LogMachine.getInstance().AddLog("MAT-DIS","user-enable mat_id = "+mat_id+" Reason ="+reason);
            LogMachine.getInstance().VendingLog("MAT-DIS","user-enable mat_id = "+mat_id+" Reason ="+reason);
            SetStatusMaterial(mat_info,-1,__INDEX_FOR_USER_DISABLE,false,reason,0);
            CoffeeControl.getInstance().add_cmd("export-status","user-enable-mat1");
        } else {
            LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
        }
    }

    /**
     * For an enabled material, stores the error code and a record for slot 0 under the error index
     * without disabling anything. A missing or already disabled material is logged as an error.
     */
    public void __set_status_material_none_brew(int mat_id, String reason, int err)
    {
        if (DeviceManager.new_process_error) {
            materialInfo mat_info = GetDataWithID(mat_id);
            if ((mat_info != null) && (mat_info.disable == false)) {
                LogMachine.getInstance().LogMon("MAT-DIS", "enable mat_id = " + mat_id + " Reason " + reason);
                SetStatusMaterial_Short(mat_info, 0, __INDEX_FOR_ERROR_DISABLE, reason, err);
            } else {
                LogMachine.getInstance().AddLog("MAT", "ERROR mat_id = " + mat_id + " [" + reason + "]");
            }
        }
    }


    /**
     * Record key by id and index. The saved text gets the current date and time appended in
     * brackets.
     */
    public static void SetMaterialRecord(int id,int idx,String str)
    {
        common.SaveKey("/record/material_"+id+"_"+idx+"_record_data",str+" ("+common.GetDateTimeNow()+")");
    }

    public static String GetMaterialRecord(int id,int idx)
    {
        return common.LoadKey("/record/material_"+id+"_"+idx+"_record_data");
    }

    /**
     * Record key used by the slot methods. Filename "1009_0_1" is stored under
     * /record/material_1009_0_1_record_data as Cause="...",When="...".
     */
    public static void SetMaterialRecord(String filename,String str)
    {
        common.SaveKey("/record/material_"+filename+"_record_data","Cause=\""+str+"\",When=\""+common.GetDateTimeNow()+"\"");
    }

    /**
     * Persisted slot override, read back by GetDisableMaterial and GetDisableChannel. It holds a
     * SLOT_STAUS_E name.
     */
    public static void SetMaterialOverride(String filename,String str)
    {
        common.SaveKey("/record/material_"+filename+"_override",str);
    }

    public static String GetMaterialOverride(String filename)
    {
        Log.v("MAT-OVER","get file ="+"/record/material_"+filename+"_override");
        return common.LoadKey("/record/material_"+filename+"_override");
    }

    public static String GetMaterialRecord(String filename)
    {
        return common.LoadKey("/record/material_"+filename+"_record_data");
    }

    /**
     * Describes each mapped slot as CH, st, r1 and r2, each slot ending in '|'. r1 is the record
     * under the user index and r2 the record under the error index. With mapping off it answers
     * "Enable".
     */
    public String GetMaterialStatus(Material.materialInfo mat_info)
    {
        if (DeviceManager.hardware_map_enable == true) {
            String str = "";
            // Channels are filled from the start; the first empty entry ends the list
            for (int m = 0; m < mat_info.hwCh.length && mat_info.hwCh[m] != null; m++) {
                str += "CH=\"" + mat_info.hwCh[m].GetName() + "\",";
                str += "st=\"" + mat_info.hwCh[m].get_slot_status_short() + "\",";
                str += "r1=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),m,0)) +"\",";
                str += "r2=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),m,1)) + "\"|";
            }
            return str;
        } else {
            return "Enable";
        }
    }

    /**
     * Same format for one slot. An unmapped slot gives "".
     */
    public String GetMaterialStatus(Material.materialInfo mat_info,int slot)
    {
        if (DeviceManager.hardware_map_enable == true) {
            String str = "";
            if (mat_info.hwCh[slot] != null) {
                str += "CH=\"" + mat_info.hwCh[slot].GetName() + "\",";
                str += "st=\"" + mat_info.hwCh[slot].get_slot_status_short() + "\",";
                str += "r1=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),slot,0)) +"\",";
                str += "r2=\"" + Material.GetMaterialRecord(Material.__get_filename_short(mat_info.getID(),slot,1)) + "\"|";
            }
            return str;
        } else {
            return "Enable";
        }
    }

    public materialInfo GetMaterialWater()
    {
        return  SaveMaterialWater;
    }

    public void LogMaterial(
            materialInfo matinfo,
            Recipe.recipes rp,
            Recipe.recipeList rpl,
            int ch)
    {
        if (matinfo.SodaChannel == true) {
            int drainType = matinfo.ScheduleDrainType;
        }
    }

    /**
     * Adds v to the usage record of mat_id through the channel-0 path, then saves again. An
     * unknown id is logged, and any exception is caught and logged.
     */
    public void RecordMaterial(int mat_id,float v)
    {
        Log.v("MAT-DATA","MAT-ID="+mat_id+" V="+v);
        try {
            materialInfo matinfo=GetDataWithID(mat_id);
            if (matinfo!=null) {
                RecordMaterialFollowConfig(matinfo,v);
                SaveValue(matinfo);
            } else {
                LogMachine.getInstance().AddLog("MAT-REC","MAT-ID="+mat_id+" V="+v+" NOT ");
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP","MAT-ID="+mat_id+" V="+v);
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Same, but passes ch so the sub-stock key follows that channel's name.
     */
    public void RecordMaterial(int mat_id,int ch,float v)
    {
        Log.v("MAT-DATA","MAT-ID="+mat_id+" V="+v);
        try {
            materialInfo matinfo=GetDataWithID(mat_id);
            if (matinfo!=null) {
                RecordMaterialFollowConfig(matinfo,ch,v);
                SaveValue(matinfo);
            } else {
                LogMachine.getInstance().AddLog("MAT-REC","MAT-ID="+mat_id+" V="+v+" NOT ");
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP","MAT-ID="+mat_id+" V="+v);
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Writes the record map twice: as HashMap text to mat_<id>_export and through WriteFileHashMap
     * to mat_<id>. With alternate storage on and a non-empty map, the same two files are written
     * again under mat_<id>_alter. The slot at mat_index must hold a map.
     */
    private void SaveValue(Material.materialInfo mat)
    {
        String mat_file = "/mnt/sdcard/coffeevending/material/mat_" + mat.id;
        String export_str = record_list[mat.mat_index].record_data.toString();
        Log.v("MAT-DATA",export_str);
        common.WriteFile_FullPath(mat_file + "_export", export_str);
        common.WriteFileHashMap(mat_file, record_list[mat.mat_index].record_data);
        if (DeviceManager.enable_material_alternate==true) {
            if (record_list[mat.mat_index].record_data.size() > 0) {
                mat_file = mat_file + "_alter";
                Log.v("MAT-DATA", export_str);
                common.WriteFile_FullPath(mat_file + "_export", export_str);
                common.WriteFileHashMap(mat_file, record_list[mat.mat_index].record_data);
            }
        }
    }

    /**
     * Backs up the stock value under the rec key to the hidden file /mnt/sdcard/.mat_<id>_<slot>.
     * A missing value, a key of two characters or fewer, or the text "0.0" writes nothing, so an
     * older backup stays.
     */
    private void __save_value_slot(Material.materialInfo mat,int slot)
    {
        String mat_file = "/mnt/sdcard/."+"mat_" + mat.id +"_"+slot;
        String strv;
        String name=__get_stock_key(mat);
        if (name.length()>2) {
             strv = record_list[mat.mat_index].record_data.get(name);
            if (strv!=null) {
                if (strv.compareTo("0.0")!=0) {
                    common.WriteFile_FullPath(mat_file, strv);
                }
            }
        }
    }

    /**
     * Reads the backup written by __save_value_slot. With save false it only logs the value. With
     * save true and a non-empty backup, a record that lacks the key or holds a different value is
     * reset and given the backup value, then saved and marked ready. An equal value is left alone.
     */
    private void __load_value_slot(Material.materialInfo mat,int slot,boolean save)
    {
        String strv;
        String mat_file = "/mnt/sdcard/."+"mat_" + mat.id +"_"+slot;
        if (record_list==null) {
            LogMachine.getInstance().LogMon("MAT-record_list","record_list =null");
        }

        strv=common.ReadFile2(mat_file);
        if (save) {
            if (strv.length()>0) {
                String name=__get_stock_key(mat);
                if (name.length() > 2) {
                    if (record_list[mat.mat_index] != null) {
                        if (record_list[mat.mat_index].record_data != null) {
                            String vorg = record_list[mat.mat_index].record_data.get(name);
                            if (vorg == null) {
                                LogMachine.getInstance().VendingLog("STOCK","Load Incorrect is null ["+name+"]");
                                ResetRecord(mat);
                                record_list[mat.mat_index].record_data.put(name, strv);
                                mat.stock_ready = true;
                                SaveValue(mat);
                            } else if (vorg.compareTo(strv) == 0) {
                                LogMachine.getInstance().LogMon("MAT-reload","Mat="+mat.id+" OK!");
                            } else {
                                ResetRecord(mat);
                                LogMachine.getInstance().VendingLog("STOCK","Load Incorrect "+strv+" <> "+vorg+"["+name+"]");
                                record_list[mat.mat_index].record_data.put(name, strv);
                                mat.stock_ready = true;
                                SaveValue(mat);
                            }
                        } else {
                            ResetRecord(mat);
                            LogMachine.getInstance().VendingLog("STOCK","Load Incorrect 3 is null ["+name+"]");
                            record_list[mat.mat_index].record_data.put(name, strv);
                            mat.stock_ready = true;
                            SaveValue(mat);
                        }
                    } else {
                        LogMachine.getInstance().VendingLog("STOCK","Load Incorrect 2 is null ["+name+"]");
                    }
                }
            }
        } else {
            LogMachine.getInstance().LogMon("MAT-SLOT","Mat="+mat.getID()+" value="+strv);
        }
    }

    /**
     * Replaces the material's record map with the contents of file mat_<id><ext>. stock=false in
     * MaterialParameter answers true without reading anything. A missing or empty file answers
     * false and clears stock_ready, logging only the first three failures in a row. Success resets
     * that count and marks stock ready.
     */
    private boolean __load_value(Material.materialInfo mat,String ext)
    {
        String mat_file = "/mnt/sdcard/coffeevending/material/mat_"+mat.id+ext;
        HashMap<String,String> content = common.ReadFileHashMap(mat_file);

        if ((mat!=null)&&(mat.MaterialParameter!=null)) {
            if (mat.MaterialParameter.contains("stock=false")==true) {
                return true;
            }
        }

        if (content== null) {
            if (mat.flag_counter_log < 3) {
                Log.v("MAT-DATA"," Mat id "+mat.id+" new-start!["+mat_file+"]");
                LogMachine.getInstance().VendingLog("STOCK","Load null "+mat.getID()+" ext="+ext);
                mat.flag_counter_log++;
                mat.stock_ready=false;
            }
            return false;
        } else if (content.size()==0) {
            if (mat.flag_counter_log<3) {
                Log.v("MAT-DATA"," Mat id "+mat.id+" new-start!!["+mat_file+"]");
                LogMachine.getInstance().VendingLog("STOCK","Load size0 "+mat.getID()+" ext="+ext);
                mat.flag_counter_log++;
                mat.stock_ready=false;
            }
            return false;
        }

        mat.flag_counter_log = 0;
        if (record_list[mat.mat_index]==null) {
            LogMachine.getInstance().AddLog("EXCP", "Mat " + mat.id+" null = "+mat.mat_index);
            record_list[mat.mat_index] = new MaterialRecord();
        }
        record_list[mat.mat_index].record_data = content;
        mat.stock_ready=true;
        return true;
    }


    /**
     * With alternate storage on, tries mat_<id>, then mat_<id>_alter, then backup slot 120. A
     * stock material that is still not ready gets an empty reset record, so later lookups find a
     * map. Without alternate storage it reads mat_<id> directly and, when absent, starts a map
     * holding only the name; record_list[mat_index] must already exist in that case.
     */
    private void LoadValue(Material.materialInfo mat)
    {
        if (DeviceManager.enable_material_alternate==true) {
            //--------- Check normal file [ext]
            boolean loaded = __load_value(mat, "");
            if (loaded == false) {
                //--------- Check alternative file [alter]
                loaded = __load_value(mat, "_alter");
                if (loaded == false) {
                    //--------- Check slot 120
                    __load_value_slot(mat, 120, true);
                }
            }

            // Materials with stock=false never get a reset record here.
            if (mat.stock_ready == false) {
                if ((mat.MaterialParameter == null) || (mat.MaterialParameter.contains("stock=false") == false)) {
                    if (record_list[mat.mat_index] == null) {
                        LogMachine.getInstance().AddLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-null");
                        LogMachine.getInstance().VendingLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-null");
                        record_list[mat.mat_index] = new MaterialRecord();
                        ResetRecord(mat);
                        mat.stock_ready = true;
                    } else {
                        if (record_list[mat.mat_index].record_data == null) {
                            LogMachine.getInstance().AddLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-data-null");
                            LogMachine.getInstance().VendingLog("MAT-ERR1", "Mat=" + mat.id + " idx=" + mat.mat_index + " record-data-null");
                            ResetRecord(mat);
                            mat.stock_ready = true;
                        }
                    }
                }
            }
        } else {
            String mat_file = "/mnt/sdcard/coffeevending/material/mat_"+mat.id;
            HashMap<String,String> content = common.ReadFileHashMap(mat_file);
            if (content== null) {
                Log.v("MAT-DATA"," Mat id "+mat.id+" new start!");
                content = new HashMap<String,String>();
                content.put("name",mat.materialOtherName);
            }
            record_list[mat.mat_index].record_data = content;
        }
    }

    /**
     * Reloads every material's record from storage and joins their map texts, each in brackets,
     * inside one outer pair, so two materials give "[[{...}][{...}]]". A null list gives "", and a
     * material that fails is logged and skipped.
     */
    public String GetMaterialDataAll()
    {
        String str="[";
        if (data==null)
            return "";
        for (int i=0;i<data.size();i++) {
            try {
                materialInfo mat = data.get(i);
                LoadValue(mat);
                if (record_list[mat.mat_index].record_data!=null) {
                    str += "[" + record_list[mat.mat_index].record_data.toString() + "]";
                }
            } catch (Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", "MatID="+data.get(i).id+"\r\n"+Log.getStackTraceString(ex));
            }
        }
        return str+"]";
    }

    /**
     * True when every in-use material has its stock loaded or reset. Entries not in use are
     * ignored.
     */
    public boolean GetReady()
    {
        for (int i=0;i<data.size();i++) {
            materialInfo mat = data.get(i);
            if (mat.inUse==true) {
                if (mat.stock_ready==false) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Creates the Split entry, id 200000 and in use, and puts it in the list. An entry that
     * already has that id is replaced rather than duplicated. Its mat_index here is 400 - 2 - 1 =
     * 397, which loadConfig's index loop later replaces with its list position.
     */
    private void InitOtherMaterial()
    {
        material_other_list= new materialInfo[400];
        material_other_list[mat_none_brew] = new materialInfo();
        material_other_list[mat_none_brew].mat_index = record_list.length - mat_none_brew - 1;
        material_other_list[mat_none_brew].path_name = "Split";
        material_other_list[mat_none_brew].material_name = "แบ่ง";
        material_other_list[mat_none_brew].materialOtherName = "Split";
        material_other_list[mat_none_brew].inUse = true;
        material_other_list[mat_none_brew].id = MaterialID_NONE_BREW_SPLIT;
        int idx = getIndexMaterialID(MaterialID_NONE_BREW_SPLIT);
        if (idx==-1)
            data.add(material_other_list[mat_none_brew]);
        else
            data.set(idx,material_other_list[mat_none_brew]);
    }

    /**
     * Day, abbreviated month name and year joined by underscores, formatted in the default locale.
     */
    private String GetFilenameForRecord()
    {
        final Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy");
        String filename = sdf.format(date);
        return filename;
    }
	/**
	 * Periodic driver, called once per tick. Stock is recomputed on the 40th tick and then every
	 * 120. The scheduled status send fires when its countdown reaches zero. CheckMaterial runs on
	 * the first tick and then every 30. For each mapped channel, its material counts how many
	 * ticks it has stayed disabled.
	 */
	public void MaterialTrick(){
		if(counter_trick_stock > 0)
			counter_trick_stock--;
		if(counter_trick_stock == 0){
			counter_trick_stock = 120;
			try {
				GetMaterialDataAll();
			} catch (Exception e) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
			}
			__stock_ticker();
		}
		if(count_down_send_server_tsts > 0)
			count_down_send_server_tsts--;
		if(count_down_send_server_tsts == 0){
			// Setting -1 stops this path until CheckMaterial sets the countdown again. Clearing
			// the send delay makes this call send at once, as far as the other send conditions
			// allow.
			count_down_send_server_tsts = -1;
			delay_time_in_sec = -1;
			LogMachine.getInstance().AddLog("TOPUP-STATUS", "Trick to send.");
			SendStatusToServer();
		}

		if(delay_time_in_sec >= 0)
			delay_time_in_sec--;
		// The countdown starts at -1, so the first tick runs CheckMaterial. After that it falls
		// from 29 to 0 before the next run.
		if(count_down_trick_check_material <= 0){
			count_down_trick_check_material = 30;
			Recipe.getInstance().GetMaterial().CheckMaterial();
		}
		if(count_down_trick_check_material > 0)
			count_down_trick_check_material--;

		// disable_5min
		HardwareChannel hw_ch = DeviceManager.getInstanceHW();
		// The disable count rises once per tick for each listed channel of the material. At 300
		// the long-disable flag is set, and 999 freezes the count. Re-enabling clears both.
		if((hw_ch != null) && (hw_ch.getHwCfg() != null) && (hw_ch.getHwCfg().hardware_channel_list != null)){
			for(int i = 0; i < hw_ch.getHwCfg().hardware_channel_list.size(); i++){
				HardwareChannel.mapping map = hw_ch.getHwCfg().hardware_channel_list.get(i);
				materialInfo mat_info = GetDataWithID(map.mat_id);
				if(mat_info != null) {
					if (mat_info.__disable) {
						if (mat_info.__disable_5min_count != 999) {
							if (mat_info.__disable_5min_count == 300) { // material stayed disabled long enough
								mat_info.__disable_5min = true;
								mat_info.__disable_5min_count = 999;
								LogMachine.getInstance().AddLog("MAT-DIS", "MatID=" + mat_info.getID() + " Disable!");
							} else {
								mat_info.__disable_5min_count++;
							}
						}
					} else {
						// enable stock
						mat_info.__disable_5min = false;
						mat_info.__disable_5min_count = 0;
					}
				}
			}
		}
	}

	/**
	 * Uses to record material for calculate.
	 *
	 * @param mat	material from database default config value.
	 * @param argv1	amount to record.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, int argv1) {
		// Integer form, with no threshold, ratio or redirect. It reloads the record, then for a
		// "$" unit adds argv1 to the stored whole number, and for an "@" unit counts one more use
		// under key name+argv1. With rec=$gram holding "120", argv1 15 gives "135". A null
		// material or unit records nothing.
		if(mat == null){
			return;
		}
		try {
			if (mat.rawdataUnit == null) {
				LogMachine.getInstance().LogMonitor("MAT","Record error!!! " + mat.material_name + " ID " + mat.id);
				return;
			}
			LoadValue(mat);
			LogMachine.getInstance().LogMonitor("MAT", "[" + mat.rawdataUnit + "] argv1= " + argv1);
			String[] rets = get_unit_for_write_record(mat.rawdataUnit);
			if (rets != null) {
				String name = rets[1];
				LogMachine.getInstance().LogMonitor("MAT-REC", mat.material_name + " = " + name + " [" + rets[0] + "]");
				if ((rets[0]).contains("$")) {
					String strv = record_list[mat.mat_index].record_data.get(name);
					if (strv == null) {
						record_list[mat.mat_index].record_data.put(name, "" + argv1);
					} else {
						Log.v("MAT-DATA", name + " = " + strv);
						int vi = Integer.parseInt(strv);
						vi = vi + argv1;
						record_list[mat.mat_index].record_data.put(name, "" + vi);
					}
				} else {
					if ((rets[0]).contains("@")) {
						// Each distinct amount gets its own counter, so rec=@cup with argv1 16
						// increments the key "cup16".
						name = name + "" + argv1;
						String strv = record_list[mat.mat_index].record_data.get(name);
						if (strv == null) {
							record_list[mat.mat_index].record_data.put(name, "" + 1);
						} else {
							Log.v("MAT-DATA", name + " = " + strv);
							int vi = Integer.parseInt(strv);
							vi = vi + 1;
							record_list[mat.mat_index].record_data.put(name, "" + vi);
						}
					}
				}
				SaveValue(mat);
			} else {
				LogMachine.getInstance().LogMon("MAT","Mat" + mat.material_name + " unit = " + mat.rawdataUnit);
			}
		}catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	/**
	 * The float form goes to the channel variant with channel 0.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, float argv1) {
		RecordMaterialFollowConfig(mat, 0, argv1);
	}

	/**
	 * Uses to record material value data
	 *
	 * @param mat	materialdefault from the config database value.
	 * @param argv1	amount to record.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, int ch, float argv1) {

		// Records a dispensed amount. Values above 700 are rejected as a weight fault. A sumid in
		// the unit string sends the whole amount to that material instead, while a sum2id also
		// sends ratio2 times the amount to another material. The rest is scaled by ratio before it
		// is added.
		LogMachine.getInstance().AddLog("MAT-FLW", "#mat="+(mat != null ? String.valueOf(mat.id) : "null")+" ch="+ch+" argv1="+argv1);

		// An amount over 700 disables the channel with a weight-error reason, raises the
		// weight-abnormal event and records nothing, not even for a null material.
		if(argv1 > 700){
			LogMachine.getInstance().AddLog("MAT-FLW", "WRONG-> argv1="+argv1);
			__disable_material_by_channel(ch, "weight-error="+argv1+" gram");
			backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_VALUE_ABNORMAL.OnEvent(true);
			return;
		}

		try {
			if(mat == null){
				LogMachine.getInstance().AddLog("MAT-REC","mat = null");
				return;
			}
			if (mat.rawdataUnit == null) {
				LogMachine.getInstance().AddLog("MAT-REC","Record error!!! " + mat.material_name + " ID " + mat.id);
				return;
			}

			try{
				// sumid=<id> redirects the whole unscaled amount to that material on channel 0 and
				// ends here. A failed lookup or parse is swallowed, and recording continues
				// normally.
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit);
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" redi-to "+mat_redirect.id);
						RecordMaterialFollowConfig(mat_redirect, 0 , argv1);
						return;
					}
				}
			}catch (Exception e) { }

			try{
				// sum2id=<id> adds a scaled share to another material and then carries on. With
				// rawdataUnit "rec=$gram,ratio=0.5,sum2id=1040,ratio2=0.2" and 10, material 1040
				// gets an extra 2 and this material gets 5.
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit, 2);
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						float ratio = get_ratio_to_sum(mat.rawdataUnit, 2);
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" add[2] = "+mat_redirect.id+" ratio="+ratio);
						RecordMaterialFollowConfig(mat_redirect, 0 , ratio * argv1);
					}
				}
			}catch (Exception e) { }

			// ratio has 1 as the fallback passed to GetFloat, so a unit string without it records
			// the amount unchanged.
			float ratio = get_ratio_to_sum(mat.rawdataUnit,1);
			argv1 *= ratio;

			LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" ratio="+ratio+" argv1="+argv1);

			// The record is reloaded before adding. When a stored file exists, its values become
			// the base rather than the in-memory map.
			LoadValue(mat);
			LogMachine.getInstance().LogMonitor("MAT-REC", "[" + mat.rawdataUnit + "] argv1= " + argv1);
			String[] rets = get_unit_for_write_record(mat.rawdataUnit);
			if (rets != null) {
				String name = rets[1];
				LogMachine.getInstance().AddLog("MAT-REC", mat.material_name + " = " + name + " [" + rets[0] + "] v="+argv1);

				if ((rets[0]).contains("$")) {
					String strv = record_list[mat.mat_index].record_data.get(name);
					LogMachine.getInstance().AddLog("MAT-DATA", name + " = " + strv + " [" + mat.mat_index+"]");
					// A stored value that fails to parse is logged and counted as 0 before the
					// addition.
					float vi = 0;
					if (strv == null) {
						vi = argv1;
					} else {
						try {
							vi = Float.parseFloat(strv);
						} catch (Exception e) {
							LogMachine.getInstance().AddLog("EXCP", "VI=" + strv);
						}
						vi += argv1;
					}

					LogMachine.getInstance().AddLog("MAT-STK", "mat="+mat.id+" = " + argv1 + "["+mat.Remaining+"][" + vi + "]["+mat.overall_use+"]["+mat.sub_stock_enable+"]");
					// sub stock
					if((DeviceManager.enable_sub_stock) && (mat.sub_stock_enable)){
						float vi_sub = 0;
						String key_str = name+"_"+HardwareChannel.GetChannelNameByChHW(ch);
						String sub_v = record_list[mat.mat_index].record_data.get(key_str);
						LogMachine.getInstance().AddLog("MAT-SUBSTK", "SUB mat="+mat.id+" = " + vi + "["+key_str+"]["+sub_v+"]");
						if (sub_v == null) {
							vi_sub = argv1;
						} else {
							try {
								vi_sub = Float.parseFloat(sub_v);
							} catch (Exception e) {
								LogMachine.getInstance().AddLog("EXCP", "VI=" + vi_sub);
							}
							vi_sub += argv1;
						}
						record_list[mat.mat_index].record_data.put(key_str, String.format("%.3f", vi_sub));
					}
					// Totals are stored with three decimals, so "120.500" plus 5 becomes
					// "125.500".
					record_list[mat.mat_index].record_data.put(name, String.format("%.3f", vi));
					LogMachine.getInstance().AddLog("MAT-STK", "mat="+record_list[mat.mat_index].record_data.toString());

				} else {
					if ((rets[0]).contains("@")) {
						// With a float amount the key carries its decimal text, so argv1 16 gives
						// "cup16.0".
						name = name + "" + argv1;
						String strv = record_list[mat.mat_index].record_data.get(name);
						if (strv == null) {
							record_list[mat.mat_index].record_data.put(name, "" + 1);
						} else {
							Log.v("MAT-DATA", name + " = " + strv);
							int vi = Integer.parseInt(strv);
							vi = vi + 1;
							LogMachine.getInstance().AddLog("MAT-REC", "mat="+mat.id+" => "+vi);
							record_list[mat.mat_index].record_data.put(name, "" + vi);
						}
					}
				}
				// Saved after each recording, so every dispense rewrites the material's files.
				SaveValue(mat);
			} else {
				LogMachine.getInstance().AddLog("MAT", "Mat" + mat.material_name + " unit = " + mat.rawdataUnit + " unknow");
			}
		}catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	/**
	 * Same as the three-argument form, with the caller's threshold in place of 700. A value equal
	 * to the threshold is accepted.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, int ch, float argv1, float threshold) {

		LogMachine.getInstance().AddLog("MAT-FLW","#mat="+(mat != null ? String.valueOf(mat.id) : "null")+" ch="+ch+" argv1="+argv1+" th="+threshold);

		if(argv1 > threshold){
			LogMachine.getInstance().AddLog("MAT-FLW", "WRONG-> argv1="+argv1);
			__disable_material_by_channel(ch, "weight-error="+argv1+" gram");
			backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_VALUE_ABNORMAL.OnEvent(true);
			return;
		}

		try {
			if(mat == null){
				LogMachine.getInstance().AddLog("MAT-REC","mat = null");
				return;
			}
			if (mat.rawdataUnit == null) {
				LogMachine.getInstance().AddLog("MAT-REC","Record error!!! " + mat.material_name + " ID " + mat.id);
				return;
			}

			try{
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit);
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" redi-to "+mat_redirect.id);
						RecordMaterialFollowConfig(mat_redirect, 0 , argv1);
						return;
					}
				}
			}catch (Exception e) { }

			try{
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit, 2);
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						float ratio = get_ratio_to_sum(mat.rawdataUnit, 2);
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" add[2] = "+mat_redirect.id+" ratio="+ratio);
						RecordMaterialFollowConfig(mat_redirect, 0 , ratio * argv1);
					}
				}
			}catch (Exception e) { }

			float ratio = get_ratio_to_sum(mat.rawdataUnit,1);
			argv1 *= ratio;

			LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" ratio="+ratio+" argv1="+argv1);

			LoadValue(mat);
			LogMachine.getInstance().LogMonitor("MAT-REC", "[" + mat.rawdataUnit + "] argv1= " + argv1);
			String[] rets = get_unit_for_write_record(mat.rawdataUnit);
			if (rets != null) {
				String name = rets[1];
				LogMachine.getInstance().AddLog("MAT-REC", mat.material_name + " = " + name + " [" + rets[0] + "] v="+argv1);

				if ((rets[0]).contains("$")) {
					String strv = record_list[mat.mat_index].record_data.get(name);
					LogMachine.getInstance().AddLog("MAT-DATA", name + " = " + strv + " [" + mat.mat_index+"]");
					float vi = 0;
					if (strv == null) {
						vi = argv1;
					} else {
						try {
							vi = Float.parseFloat(strv);
						} catch (Exception e) {
							LogMachine.getInstance().AddLog("EXCP", "VI=" + strv);
						}
						vi += argv1;
					}

					LogMachine.getInstance().AddLog("MAT-STK", "mat="+mat.id+" = " + argv1 + "["+mat.Remaining+"][" + vi + "]["+mat.overall_use+"]["+mat.sub_stock_enable+"]");
					// sub stock
					if((DeviceManager.enable_sub_stock) && (mat.sub_stock_enable)){
						float vi_sub = 0;
						String key_str = name+"_"+HardwareChannel.GetChannelNameByChHW(ch);
						String sub_v = record_list[mat.mat_index].record_data.get(key_str);
						LogMachine.getInstance().AddLog("MAT-SUBSTK", "SUB mat="+mat.id+" = " + vi + "["+key_str+"]["+sub_v+"]");
						if (sub_v == null) {
							vi_sub = argv1;
						} else {
							try {
								vi_sub = Float.parseFloat(sub_v);
							} catch (Exception e) {
								LogMachine.getInstance().AddLog("EXCP", "VI=" + vi_sub);
							}
							vi_sub += argv1;
						}
						record_list[mat.mat_index].record_data.put(key_str, String.format("%.3f", vi_sub));
					}
					record_list[mat.mat_index].record_data.put(name, String.format("%.3f", vi));
					LogMachine.getInstance().AddLog("MAT-STK", "mat="+record_list[mat.mat_index].record_data.toString());

				} else {
					if ((rets[0]).contains("@")) {
						name = name + "" + argv1;
						String strv = record_list[mat.mat_index].record_data.get(name);
						if (strv == null) {
							record_list[mat.mat_index].record_data.put(name, "" + 1);
						} else {
							Log.v("MAT-DATA", name + " = " + strv);
							int vi = Integer.parseInt(strv);
							vi = vi + 1;
							LogMachine.getInstance().AddLog("MAT-REC", "mat="+mat.id+" => "+vi);
							record_list[mat.mat_index].record_data.put(name, "" + vi);
						}
					}
				}
				SaveValue(mat);
			} else {
				LogMachine.getInstance().AddLog("MAT", "Mat" + mat.material_name + " unit = " + mat.rawdataUnit + " unknow");
			}

		}catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	/**
	 * Returns the usage recorded for one channel under <rec name>_<ch_name>. It gives 0 when sub
	 * stock is off, the unit is not "$", the key is missing or anything throws. __stock_ticker
	 * subtracts it from the channel's refill value.
	 */
	public float GetSubStock(materialInfo mat_info, String ch_name) {
		String vi;
		float vi_sub = 0;
		try {
			if (mat_info.sub_stock_enable) {
				String rets[] = get_unit_for_write_record(mat_info.rawdataUnit);
				if (rets != null) {
					String name = rets[1];
					if (rets[0].contains("$")) {
						//sub stock
						String key_str = name + "_" + ch_name;
						vi = record_list[mat_info.mat_index].record_data.get(key_str);
						if (vi == null) {
							vi_sub = 0;
						} else {
							try {
								vi_sub = Float.parseFloat(vi);
							} catch (Exception e) {
								LogMachine.getInstance().AddLog("EXCP", "VI=" + vi_sub);
							}
						}
						return vi_sub;
					} else {
						Log.v("MAT-REC", " Unknow " + rets[0] + " sub stock");
					}
				}
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		return 0;
	}

	/**
	 * Starts a fresh map holding only name and matid and saves it, so the recorded usage for this
	 * material drops to zero.
	 */
	public void ResetRecord(materialInfo mat) {
		record_list[mat.mat_index].record_data = new HashMap<String, String> ();

		record_list[mat.mat_index].record_data.put("name", mat.materialOtherName);
		record_list[mat.mat_index].record_data.put("matid", mat.id + "");

		SaveValue(mat);
	}

	public void ResetRefill(materialInfo mat) {

	}

	public void RecordDrain(materialInfo mat, String ch, int value_ml) {

	}

	/**
	 * On-top ids run from 8110 inclusive to 8130 exclusive, compared on the full id.
	 */
	public static boolean IsOnTop(int id) {
		return id >= MaterialID_Ontop && id < __MaterialID_Ontop;
	}

	/**
	 * 8111 gives 0, so the first id after the on-top base maps to index 0.
	 */
	public static int GetIdxFromToppingGroupID(int mat_id) {
		return mat_id - MaterialID_Ontop - 1;
	}

	/**
	 * 8111 gives 1; an id that is not on-top gives -1.
	 */
	public static int GetIndexOntopFromMatID(int mat_id) {
		if (IsOnTop(mat_id)) {
			return mat_id - MaterialID_Ontop;
		}
		return -1;
	}

	/**
	 * Looks the id up in the singleton's list and returns its bean flag. An unknown id answers
	 * false; the three checks below work the same way.
	 */
	public static boolean IsBeanChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.BeanChannel;
		}
		return false;
	}

	public static boolean IsPowderChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.PowderChannel;
		}
		return false;
	}

	public static boolean IsSyrupChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.SyrupChannel;
		}
		return false;
	}

	public static boolean IsSodaChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.SodaChannel;
		}
		return false;
	}

	public static boolean IsBlenderID(int id) {
		return id == BlenderID;
	}

	/**
	 * True for id 1, or for any id whose remainder after removing whole ten-thousands is 1, so
	 * 20000001 reduces to 1 and matches.
	 */
	public static boolean IsMaterialID_WATER(int id) {
		if (id == 1) return true;

		int taldemex_country_code = id / 10000;
		taldemex_country_code *= 10000;
		id = id - taldemex_country_code;

		if (id >= MaterialID_WATER && id < __MaterialID_WATER)
			return true;

		return false;
	}

	/**
	 * Cups, straws and lids, each by its four-digit range.
	 */
	public static boolean IsMaterialID_Equipment(int id) {
		if (Material.IsMaterialID_CUP(id))
			return true;
		if (Material.IsMaterialID_STRAW(id))
			return true;
		if (Material.IsMaterialID_LID(id))
			return true;

		return false;
	}

	/**
	 * True for cups, ice, lids, straws and water, and for any id whose last four digits are below
	 * 8000. The built-in ids count too: 201001 reduces to 1001 and Split 200000 to 0. Ids whose
	 * last four digits are 8000 or more, such as on-top ids or the blender, answer false.
	 */
	public static boolean MaterialOfStock(int mat_id) {
		if (IsMaterialID_CUP(mat_id)) return true;
		if (IsMaterialID_ICE(mat_id)) return true;
		if (IsMaterialID_LID(mat_id)) return true;
		if (IsMaterialID_STRAW(mat_id)) return true;
		if (IsMaterialID_WATER(mat_id)) return true;

		int mat4ID = GetMaterial4Digit(mat_id);
		if (mat4ID < MATERIAL_ID_BREW) return true;
		if (IsMaterialIDNoneBrew(mat_id)) return false;
		return false;
	}

	/**
	 * Both clean ids, 8001 and 8002, compared on the full id.
	 */
	public static boolean IsMaterialID_Clean(int id) {
		if (id == MATERIAL_ID_CLEAN)
			return true;
		else if (id == MATERIAL_ID_CLEAN_V2)
			return true;

		return false;
	}

	public static boolean IsMaterialID_CleanV1(int id) {
		return id == MATERIAL_ID_CLEAN;
	}

	/**
	 * 8001 + 1 is 8002, the same value as MATERIAL_ID_CLEAN_V2.
	 */
	public static boolean IsMaterialID_CleanV2(int id) {
		return id == MATERIAL_ID_CLEAN + 1;
	}

	/**
	 * Compares the last four digits, so 20009510 is a cup.
	 */
	public static boolean IsMaterialID_CUP(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_CUP && mat4ID < __MaterialID_CUP)
			return true;
		return false;
	}

	public static boolean IsMaterialID_NO_CUP(int id) {
		return id == MaterialID_NO_CUP;
	}

	public static boolean IsMaterialID_ICE(int id) {
		if (id == MaterialID_ICE)
			return true;
		return false;
	}

	public static boolean IsMaterialID_ICE_PAY(int id) {
		if (id == MaterialID_ICE_PAY)
			return true;
		return false;
	}

	public static boolean IsMaterialID_LID(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_LID && mat4ID < __MaterialID_LID)
			return true;
		return false;
	}

	public static boolean IsMaterialID_STRAW(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_STRAW && mat4ID < __MaterialID_STRAW)
			return true;
		return false;
	}

	/**
	 * None-brew covers last four digits from 9100 to 9200 inclusive (ice and ice pay included),
	 * the Split id 200000 exactly, and last four digits 8101 (the delay id).
	 */
	public static boolean IsMaterialIDNoneBrew(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_NONE_BREW_START && mat4ID <= MaterialID_NONE_BREW_END)
			return true;
		else if (id == MaterialID_NONE_BREW_SPLIT)
			return true;
		else if (mat4ID == MaterialDelay) return true;

		return false;
	}

	/**
	 * None-brew ids plus on-top and blender ids, all compared on the last four digits.
	 * SendStatusToServer skips these channels.
	 */
	public static boolean IsMaterialIDNoneReal(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_NONE_BREW_START && mat4ID <= MaterialID_NONE_BREW_END)
			return true;
		else if (id == MaterialID_NONE_BREW_SPLIT)
			return true;
		else if (mat4ID == MaterialDelay) return true;
		else if (Material.IsOnTop(mat4ID)) return true;
		else if (Material.IsBlenderID(mat4ID)) return true;

		return false;
	}

	public static boolean IsMaterialID_PROTECT(int id) {
		return (id == 100001);
	}

	public static boolean IsMaterialID_ORDER_ICE_THRESHOLD(int id) {
		return id == 100002;
	}

	public static boolean IsMaterialID_ORDER_WHIPPER_CHECK(int id) {
		return id == 100003;
	}

	public static boolean IsMaterialID_ORDER_ESP_TIME_CHECK(int id) {
		return id == 100004;
	}

	public static boolean IsMaterialID_ESP_MODULE_V1(int id) {
		return id == 201001;
	}

	public static boolean IsMaterialID_ESP_MODULE_V2(int id) {
		return id == 201002;
	}

	public static boolean IsMaterialIDNoChannelNoSMD(int id) {
		switch (id) {
			case 201001:
			case 201002:
				return true;
			default:
				break;
		}
		return false;
	}

	/**
	 * Lids and straws only; cups are not included, unlike IsMaterialID_Equipment.
	 */
	public static boolean IsMaterialIDEquipment(int id) {
		return (IsMaterialID_LID(id) || IsMaterialID_STRAW(id));
	}

	public static boolean IsMaterialID_CUPDoor(int id) {
		return (id == 65501);
	}

	public static boolean IsMaterialID_LIDDoor(int id) {
		return (id == 65502);
	}

	/**
	 * Each entry reloads its own saved refill value.
	 */
	public void LoadRefillValue() {
		for (int i = 0; i < data.size(); i++) {
			materialInfo mat = data.get(i);
			mat.LoadRefillValue();
		}
	}

	/**
	 * Starts a refill session. For each material it snapshots previous usage and remaining stock
	 * into refill_list, and sets the refill value to the current remaining stock. It then backs up
	 * and clears all usage records. Because remaining is refill minus usage, the stock shown stays
	 * the same right after the reset.
	 */
	public void InitRefill(String by) {
		refill_list = new HashMap<Integer, MatRefillData> ();
		for (int i = 0; i < data.size(); i++) {
			materialInfo mat = data.get(i);
			MatRefillData mat_refill = new MatRefillData(mat);
			refill_list.put(mat.id, mat_refill);

			mat_refill.PrevValue = mat.overall_use;
			mat_refill.Remaining = mat.Remaining;
			SaveRemainValue(data.get(i));
		}
		Recipe.getInstance().GetMaterial().BackupRecord(by);
	}

	/**
	 * Null while no refill session exists or when the id has no snapshot.
	 */
	public MatRefillData GetRefillObjectData(int mat_id) {
		if (refill_list != null) {
			return refill_list.get(mat_id);
		}
		return null;
	}

	/**
	 * Writes the refill backup that LoadRefillValue falls back to through slot 121, at
	 * /mnt/sdcard/.mat_<id>_refill_<slot>. Stock materials also get one file per mapped channel
	 * name.
	 */
	private void __save_refill_value_slot(materialInfo mat, int slot) {
		String mat_file2 = "/mnt/sdcard/.mat_" + mat.id + "_refill_" + slot;
		common.WriteFile_FullPath(mat_file2, String.format("%.3f", mat.RefillValue));
		if (MaterialOfStock(mat.id) == false) return;

		if (mat.hwCh != null) {
			for (int sl = 0; sl < mat.hwCh.length; sl++) {
				if (mat.hwCh[sl] != null) {
					String mat_file = "/mnt/sdcard/.mat_" + mat.id + "_" + mat.hwCh[sl].GetName() + "_refill_" + slot;
					common.WriteFile_FullPath(mat_file, String.format("%.3f", mat.hwCh[sl].RefillValue));
				} else {
					Log.v("MAT-STK", " => null " + mat.material_name);
				}
			}
		}
	}

	/**
	 * Save value of [mat_id] to mat_id_xxx_refill_value
	 * Save value of [mat_id][ch_name] to mat_id_xxx_ch_name_refill_value
	 *
	 * @param data
	 * @param chHw
	 */
	public void SaveRefillValue(MatRefillData data, HardwareChannel.mapping chHw) {
		// Applies a refill. Without a channel, beginZero sets the refill value outright; otherwise
		// the amount adds to remaining stock, so Remaining 300 plus 500 stores 800. With a
		// channel, the same rule works on the channel's values, and the channel status follows
		// minswitch. Below it the slot is disabled, at or above it the slot waits as not fed. With
		// minswitch 0, any positive refill makes the slot wait as not fed. An unknown id is only
		// logged.
		try {
			int i_min_switch = 0;
			materialInfo mat_info = GetDataWithID(data.matID);
			if (mat_info != null) {
				LogMachine.getInstance().AddLog("MAT-REC", "Save [" + data.matID + "] reset=" + data.beginZero
						+ " old=" + mat_info.RefillValue + " value=" + data.value + " ch=" + chHw);
				if (chHw == null) {
					if (data.beginZero) {
						mat_info.RefillValue = data.value;
						__save_refill_value(mat_info.id, data.value);
					} else {
						mat_info.Remaining += data.value;
						mat_info.RefillValue = mat_info.Remaining;
						__save_refill_value(mat_info.id, mat_info.RefillValue);
					}
				} else {
					HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat_info.id);
					if (mat_hw != null) {
						String min_switch = common.get_config_data(mat_hw.mat_param, "minswitch");
						// minswitch comes from the material's hardware parameters, with 101 as the
						// fallback passed to GetInteger; without hardware settings it stays 0.
						// With 101, a refill of 80 disables the slot and 500 sets it to no-feed.
						i_min_switch = RemoteManagement.GetInteger(min_switch, 101);
					}
					LogMachine.getInstance().AddLog("MAT-REC", "Sub stock");
					if (data.beginZero) {
						chHw.RefillValue = data.value;
						LogMachine.getInstance().AddLog("MAT-REC", "Sub ch-name " + chHw.ch_name);
						__save_refill_value(mat_info.id, chHw.GetName(), chHw.RefillValue);
					} else {
						chHw.RemainingValue += data.value;
						chHw.RefillValue = chHw.RemainingValue;
						__save_refill_value(mat_info.id, chHw.GetName(), chHw.RefillValue);
					}
					LogMachine.getInstance().AddLog("MAT-REC", "Sub Refill=" + chHw.RefillValue + " < " + i_min_switch);
					if (i_min_switch > 0) {
						if (chHw.RefillValue < i_min_switch)
							chHw.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE);
						else chHw.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED);
					} else {
						// no min switch configured
						if (chHw.RefillValue > 0) {
							chHw.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED);
						}
					}
				}

			} else
				LogMachine.getInstance().AddLog("MAT-REC", "Reset all record by [" + data.matID + "]");
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	/**
	 * Saved with three decimals under /material/mat_id_<id>_refill_value, the key that
	 * LoadRefillValue reads.
	 */
	private static void __save_refill_value(int mat_id, float v) {
		common.WriteFile("/material/mat_id_" + mat_id + "_refill_value", String.format("%.3f", v));
	}

	/**
	 * Per-channel key /material/mat_id_<id>_<channel name>_refill_value, also read by
	 * LoadRefillValue.
	 */
	private static void __save_refill_value(int mat_id, String ch, float v) {
		common.WriteFile("/material/mat_id_" + mat_id + "_" + ch + "_refill_value",
				String.format("%.3f", v));
	}

	/**
	 * With sub stock on, the material's refill value becomes the sum of its channel refill values,
	 * so 400 and 600 give 1000, and it is saved.
	 */
	public void __update_sub_stock_refill_value(materialInfo mat_info) {
		try {
			if (mat_info != null) {
				if (mat_info.sub_stock_enable) {
					mat_info.RefillValue = 0;
					Log.v("MAT-SUB", "MatID sub= " + mat_info.getID());
					String str = "";
					if (mat_info.hwCh != null) {
						for (int sl = 0; sl < mat_info.hwCh.length; sl++) {
							if (mat_info.hwCh[sl] != null) {
								mat_info.RefillValue += mat_info.hwCh[sl].RefillValue;
								str += (sl + ":" + mat_info.hwCh[sl].RefillValue + ",");
							}
						}
						LogMachine.getInstance().AddLog("MAT-SUB", "Mat Refill ="
							+ mat_info.RefillValue + "["
								+ str + "]");
					}
					__save_refill_value(mat_info.id, mat_info.RefillValue);
				}
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	/**
	 * Makes current remaining stock the new refill base, for the material and, with sub stock, for
	 * each channel. InitRefill uses it before usage records are reset.
	 */
	public void SaveRemainValue(materialInfo mat_info) {
		if (mat_info != null) {
			try {
				mat_info.RefillValue = mat_info.Remaining;
				common.WriteFile("/material/mat_id_" + mat_info.id + "_refill_value", "" + mat_info.RefillValue);

				if (mat_info.sub_stock_enable) {
					if (mat_info.hwCh != null) {
						for (int sl = 0; sl < mat_info.hwCh.length; sl++) {
							if (mat_info.hwCh[sl] != null) {
								mat_info.hwCh[sl].RefillValue = mat_info.hwCh[sl].RemainingValue;
								LogMachine.getInstance().AddLog("MAT-SUB", "Mat Refill sl=" + sl + " refill=" + mat_info.RefillValue);
								common.WriteFile("/material/mat_id_" + mat_info.id
										+ "_" + mat_info.hwCh[sl].GetName() + "_refill_value", "" + mat_info.hwCh[sl].RefillValue);
							}
						}
					}
				}
			} catch (Exception ex) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
			}
		}
	}

	/**
	 * JSON of refill_list made with Gson; "" while no refill session exists.
	 */
	private String GenerateRefillRecord() {
		String str = "";
		if (refill_list != null) {
			Gson gson;
			GsonBuilder gb;
			gb = new GsonBuilder();
			Type vtype = new TypeToken<HashMap<Integer, MatRefillData> >(){}.getType();
			gson = gb.create();
			str = gson.toJson(refill_list);
			Log.v("MAT-REC", "REFILL " + str);
		}
		return str;
	}

	/**
	 * Keeps a dated backup of the refill snapshot. It then writes the export built by
	 * DeviceManager to the fixed refill_record.json path and to a dated copy under ./record, and
	 * sends that copy's full path through IntentCore.
	 */
	public void UploadRefill(String by, String option, String vendii_name, String wscale_sn) {
		String str = GenerateRefillRecord();
		common.WriteFile("./record/backup-refill-" + common.getTimeForSaveLog() + ".json", str);

		String fn = "refill-" + common.getTimeForSaveLog() + ".json";
		String fn2 = "./record/" + fn;
		str = DeviceManager.getInstance().export_refill_data_brew_vending(by, option, vendii_name, wscale_sn);
		common.WriteFile_FullPath("/mnt/sdcard/refill_record.json", str);
		common.WriteFile(fn2, str);

		Log.v("MAT-REC", "Send coffee refill = " + fn);
		IntentCore.SendCoffeeRefill(common.getPath() + fn2);
	}

	/**
	 * Same sequence for removals, with an empty scale serial and the remove file names.
	 */
	public void UploadRemove(String by, String option, String vendii_name) {
		String str = GenerateRefillRecord();
		common.WriteFile("./record/backup-remove-" + common.getTimeForSaveLog() + ".json", str);

		String fn = "remove-" + common.getTimeForSaveLog() + ".json";
		String fn2 = "./record/" + fn;
		str = DeviceManager.getInstance().export_refill_data_brew_vending(by, option, vendii_name, "");
		common.WriteFile_FullPath("/mnt/sdcard/remove_record.json", str);
		common.WriteFile(fn2, str);

		Log.v("MAT-REC", "Send coffee refill = " + fn);
		IntentCore.SendCoffeeRefill(common.getPath() + fn2);
	}

	/**
	 * Fills the report with refill snapshots of in-use materials, skipping on-top, blender and
	 * none-brew ids. Each snapshot is tagged with its current slot status text. Materials without
	 * a snapshot are left out.
	 */
	public void GetVendingRefillData(VendingReport vs) {
		vs.mat_refill = new ArrayList<MatRefillData>();
		for (int i = 0; i < data.size(); i++) {
			materialInfo mat_info = data.get(i);
			MatRefillData mat_refill = GetRefillObjectData(mat_info.getID());
			if (mat_refill != null) {
				if (mat_info == null) {
					continue;
				}
				if (Material.IsOnTop(mat_info.id) ||
						Material.IsBlenderID(mat_info.id) ||
						Material.IsMaterialIDNoneBrew(mat_info.id)) {
					continue;
				}
				if (!mat_info.inUse) {
					continue;
				}
				mat_refill.Status = GetMaterialStatus(mat_info);
				vs.mat_refill.add(mat_refill);
			}
		}
	}

	/**
	 * Writes one JSON object per material record, one per line, to a dated .rec file under
	 * ./record.
	 */
	public void __back_up_record_mat(String by) {
		LogMachine.getInstance().VendingLog("MAT-REC", "backup by [" + by + "]");
		LogMachine.getInstance().AddLog("MAT-REC", "backup by [" + by + "]");

		try {
			Gson gson;
			GsonBuilder gb;
			String str = "";
			String fn = "./record/backup_record_" + common.getTimeForSaveLog() + ".rec";
			for (int i = 0; i < data.size(); i++) {
				materialInfo mat = data.get(i);
				gb = new GsonBuilder();
				Type vtype = new TypeToken<HashMap<String, String> >(){}.getType();
				gson = gb.create();
				String str1 = gson.toJson(record_list[mat.mat_index].record_data, vtype);
				Log.v("MAT-REC", "str=" + str1);
				str += str1;
				str += "\r\n";
			}
			common.WriteFile(fn, str);
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	/**
	 * The backup must come first, because ResetAllRecord replaces every record map.
	 */
	public void BackupRecord(String by) {
		__back_up_record_mat(by);
		ResetAllRecord(by);
	}

	/**
	 * Clears every material's usage and saves the empty records.
	 */
	public void ResetAllRecord(String by) {
		LogMachine.getInstance().AddLog("MAT-REC", "Reset all record by [" + by + "]");
		LogMachine.getInstance().VendingLog("MAT-REC", "Reset all record by [" + by + "]");
		for (int i = 0; i < data.size(); i++) {
			ResetRecord(data.get(i));
		}
	}

	/**
	 * Test function for remain [vi]
	 *
	 * @param mat_id
	 * @param vi
	 * @param reset
	 */
	public static void TestRefillValue(int mat_id, int vi, boolean reset) {
		// Test helper: applies a refill of vi to the material, starting from zero when reset is
		// true. The command line's refill and zero_fill use it.
		materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		MatRefillData data = new MatRefillData(mat);
		data.value = vi;
		data.beginZero = reset;

		Recipe.getInstance().GetMaterial().SaveRefillValue(data, null);
	}
	/**
	 * Float version of the same test refill, used by the command line's refill-f.
	 */
	public static void TestRefillValueF(int mat_id, float vi, boolean reset) {
		materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		MatRefillData data = new MatRefillData(mat);
		data.value = vi;
		data.beginZero = reset;

		Recipe.getInstance().GetMaterial().SaveRefillValue(data, null);
	}

	/**
	 * Test function for remain [vi] in channel [ch_name]
	 * if [ch_name] is null, the material value itself is used
	 *
	 * @param mat_id
	 * @param ch_name
	 * @param vi
	 * @param reset
	 */
	public static void TestRefillValue(int mat_id, String ch_name, int vi, boolean reset) {
		// A null channel name refills the material itself. An unknown channel name does nothing.
		materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		MatRefillData data = new MatRefillData(mat, ch_name);
		data.value = vi;
		data.beginZero = reset;

		if (ch_name == null)
			Recipe.getInstance().GetMaterial().SaveRefillValue(data, null);
		else {
			HardwareChannel.mapping chHW = mat.GetHardwareChannelByChName(ch_name);
			if (chHW != null) {
				Recipe.getInstance().GetMaterial().SaveRefillValue(data, chHW);
			}
		}
	}

    /**
     * One entry of RawMaterialData: the count key used by an "@" unit and the amount per count
     * that MaterialUse multiplies by.
     */
    public class RawMaterialData {
        @SerializedName("key")
        public String key;
        @SerializedName("fval")
        public float fval;
    }

    /**
     * Refreshes monitor rows 70 to 104 and also applies the low-stock rules. With
     * enable_close_when_almost_run_out, an in-use material at or below LowToOffline is disabled,
     * and one below three times it is flagged near low. With sub stock, feed-out channels below
     * minswitch become done, empty ones are disabled, and with disablebydone the done channels are
     * disabled once no channel is feeding.
     */
    private void UpdateMonitorRawMaterialStatus() {

        int ma = 0;
        if (data != null) {
            // Rows are cleared first, so rows left over from materials no longer in use show
            // "---".
            for (int asd = 70; asd < 105; asd++) {
                LogMachine.getInstance().SetMonitor(asd, "---");
            }

            for (int i = 0; i < data.size(); i++) {

                if (data.get(i).rawdataUnit == null) {
                    continue;

                } else {
                    String m = "";
                    String unit = GetUnitForStock(data
                            .get(i).rawdataUnit);
                    data.get(i).__low = false;
                    if (DeviceManager.enable_close_when_almost_run_out) {
                        if (data.get(i).inUse) {
                            data.get(i).__low_from_3x = false;
                            data.get(i).__still_low = false;
                            // Without a threshold, three or less remaining counts as near low.
                            if (data.get(i).LowToOffline == 0) {
                                    if (data.get(i).Remaining <= 3) {
                                        data.get(i).__low_from_3x = true;
                                    }
                            }

                            if (data.get(i).LowToOffline > 0) {
                                if (data.get(i).Remaining >= 0) {
                                    // With LowToOffline 50: remaining 40 is low and disabled, 120
                                    // is near low because 150 > 120, and 200 is OK.
                                    if (data.get(i).LowToOffline >= data
                                            .get(i).Remaining) {
                                        m = "LOW["
                                                + data.get(i).LowToOffline + "]"
                                                + "Off";

                                        data.get(i).__still_low = true;

                                        // flag_init starts true, so the first low check disables
                                        // even a material that is already disabled. Later checks
                                        // skip materials that are already disabled.
                                        if ((data.get(i).disable)
                                                && (data.get(i).flag_init == false))
                                        {

                                        }
                                        else
                                        {
                                            data.get(i).flag_init = false;
                                            data.get(i).__low = true;
                                            if (data.get(i).hwCh != null)
                                            {
                                                Log.v("MAT-TRICK", data.get(i).id + " = " + data.get(i).hwCh.length + " =>" + data.get(i).hwCh[0]);
                                                // The disable goes through slot 0's channel, with
                                                // its low error code. A material that has hwCh but
                                                // no slot 0 is disabled as a none-brew material.
                                                if (data.get(i).hwCh[0] != null) {
                                                    __disable_material_by_channel(data.get(i).hwCh[0].get_ch_id(), "cause disable low", data.get(i).hwCh[0].get_error_code_disable_low());
                                                }
                                                else {
                                                    __disable_material_none_brew(data.get(i).id,null, "cause disable low.");
                                                }
                                            }
                                        }
                                    } else {
                                        if (data.get(i).LowToOffline * 3 > data
                                                .get(i).Remaining) {
                                            data.get(i).__low_from_3x = true;
                                            m = "LOW["
                                                    + data.get(i).LowToOffline + "]"
                                                    + "!!!";


                                        } else {
                                            m = "OK[" + data.get(i).LowToOffline + "]";
                                        }
                                    }
                                    // The bracket shows true when an override equal to the
                                    // threshold is in force.
                                    m = m + "["
                                            + (((data.get(i).LowToOfflineOverride == data.get(i).LowToOffline) && (data.get(i).LowToOffline > 0)))
                                            + "]";

                                } else
                                    m = "NONE.";

                            } else
                                m = "NOT set";


                            if (data.get(i).__disable_5min) {
                                m = m + "->DIS5min";
                            } else if (data.get(i).disable) {
                                m = m + "->DIS [" + data.get(i).__disable_5min_count + "]";
                            }
                        }
                    }

                    if (data.get(i).sub_stock_enable == true) {
                        if (data.get(i).hwCh != null) {
                            boolean ch_all_done = true;
                            for (int sl = 0; sl < data.get(i).hwCh.length; sl++) {
                                if (data.get(i).hwCh[sl] != null) {

                                    // minswitch has 0 as its fallback here, unlike the 101
                                    // fallback in SaveRefillValue.
                                    int v_ss = 0;
                                    try {
                                        HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(data.get(i).id);
                                        if (mat_hw != null) {
                                            String sw = common.get_config_data(mat_hw.mat_param, "minswitch");
                                            v_ss = (int) RemoteManagement.GetInteger(sw, 0);

                                            // A feeding channel below minswitch becomes done. A
                                            // feeding or not-yet-fed channel means the material is
                                            // not all done.
                                            if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {

                                                if (data.get(i).hwCh[sl].RemainingValue < v_ss) {
                                                    data.get(i).hwCh[sl].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);
                                                    LogMachine.getInstance().VendingLog("MAT-STK-SUB", "Channel " + data.get(i).hwCh[sl].get_ch_id() + " Done");
                                                    LogMachine.getInstance().AddLog("MAT-STK-SUB", "Channel " + data.get(i).hwCh[sl].get_ch_id() + " Done");
                                                }
                                                ch_all_done = false;
                                            }
                                            else if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED){
                                                ch_all_done = false;
                                            }
                                            else if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE){
                                            }
                                        }

                                        // The status is read again, so a channel just marked done
                                        // is not disabled here; a feeding channel at 0 or below
                                        // is.
                                        if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT){
                                            Log.v("MAT-DIS-SUB", "ch=" + data.get(i).hwCh[sl].get_ch_id() + " remain=" + data.get(i).hwCh[sl].RemainingValue);
                                            if (data.get(i).hwCh[sl].RemainingValue <= 0){
                                                // channel stock exhausted
                                                __disable_material_by_channel(data.get(i).hwCh[sl].get_ch_id(), "sub-cause disable low");
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.v("EXCP", Log.getStackTraceString(ex));
                                    }
                                    m = m + "[" + sl + ", "
                                            + data.get(i).hwCh[sl].RefillValue
                                            + "-"
                                            + GetSubStock(data.get(i),
                                            data.get(i).hwCh[sl].ch_name)
                                            + " = "
                                            + data.get(i).hwCh[sl].RemainingValue
                                            + "]["
                                            + v_ss + "]";
                                }
                            }
                            // When no channel is feeding or waiting and disablebydone is true,
                            // every done channel is disabled.
                            if (ch_all_done){
                                HardwareChannel.MaterialAndHardwareSetting  mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(data.get(i).id);
                                if (mat_hw != null) {
                                    if (common.get_config_data(mat_hw.mat_param, "disablebydone").contains("true")) {
                                        for (int sl = 0; sl < data.get(i).hwCh.length; sl++) {
                                            if (data.get(i).hwCh[sl] != null) {
                                                if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_DONE) {
                                                    LogMachine.getInstance().VendingLog("MAT-STK-SUB", "Channel " + data.get(i).hwCh[sl].get_ch_id() + " set disable");
                                                    LogMachine.getInstance().AddLog("MAT-STK-SUB", "Channel " + data.get(i).hwCh[sl].get_ch_id() + " set disable");
                                                    data.get(i).hwCh[sl].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE);
                                                    __disable_material_by_channel(data.get(i).hwCh[sl].get_ch_id(), "disable by done");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Rows are filled from 70 upward, in list order, for in-use materials, with
                    // the unit taken from the sum entry.
                    try {
                        if (data.get(i).inUse) {
                            if (unit.compareTo("gram") == 0) {
                                LogMachine.getInstance().SetMonitor(
                                        70 + ma,
                                        String.format("%30s(%d) \t %10s|%10s|%10s gram \t%s", data.get(i).materialOtherName,
                                                data.get(i).id, data.get(i).Remaining, data.get(i).overall_use, data.get(i).RefillValue, m));
                            } else if (unit.compareTo("pcs") == 0) {
                                LogMachine.getInstance().SetMonitor(
                                        70 + ma,
                                        String.format("%30s(%d) \t %10s|%10s|%10s pcs \t %s", data.get(i).materialOtherName,
                                                data.get(i).id, data.get(i).Remaining, data.get(i).overall_use, data.get(i).RefillValue, m));
                            } else if (unit.compareTo("ml") == 0) {
                                LogMachine.getInstance().SetMonitor(
                                        70 + ma,
                                        String.format("%30s(%d) \t %10s|%10s|%10s ml \t %s", data.get(i).materialOtherName,
                                                data.get(i).id, data.get(i).Remaining, data.get(i).overall_use, data.get(i).RefillValue, m));
                            } else {
                                LogMachine.getInstance().SetMonitor(
                                        70 + ma,
                                        String.format("%30s(%d) \t %6s|%6s|%6s %s \t %s", data.get(i).materialOtherName,
                                                data.get(i).id, data.get(i).Remaining, data.get(i).overall_use, data.get(i).RefillValue, unit, m));
                            }
                            ma++;
                        }


                    } catch (Exception ex) {
                        Log.v("MAT-DEBUG", android.util.Log.getStackTraceString(ex));
                    }
                }

            }
        }
    }

    /**
     * Ice always reports 0, and an unknown id also gives 0.
     */
    public float GetRemain(int mat_id) {
        materialInfo mat_info = GetDataWithID(mat_id);
        if (mat_id == MaterialID_ICE) {
            return 0;
        }
        else {
            if (mat_info != null) {
                return mat_info.Remaining;
            }
        }

        return 0;
    }


    /**
     * Derives total usage from the record and stores it in overall_use. "$" units read the stored
     * total under the rec key. "@" units multiply each RawMaterialData amount by its stored count
     * and add the products. MCU stock mode parses floats; otherwise values must parse as whole
     * numbers and each product is truncated. Amounts 2.5 and 1.0 with counts 4 and 3 give 13.
     */
    private float MaterialUse(materialInfo mat) {
        int overall = 0;
        float overall_f = 0;
        if (mat != null) {
            String[] rets = get_unit_for_write_record(mat.rawdataUnit);
            if (rets != null) {
                String name = rets[1];
                LogMachine.getInstance().LogMonitor("MAT-USE", mat.material_name + " = " + name + " [" + (rets[0]) + "]");
                try {
                    if (rets[0].contains("$")) // ORIGINAL
                    {
                        if (record_list[mat.mat_index].record_data != null) {
                            String v = record_list[mat.mat_index].record_data.get(rets[1]);
                            if (v != null) {
                                if (v.length() > 0) {
                                    try {
                                        if (DeviceManager.enable_stock_from_mcu) {
                                            overall_f += Float.parseFloat(v);
                                        } else {
                                            overall += Integer.parseInt(v);
                                        }
                                    } catch (Exception ex) {
                                        LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " " + rets[0] + " = " + rets[1] + " is wrong value [" + v + "]");
                                    }
                                } else {
                                    LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " " + rets[0] + " = " + rets[1] + " is empty");
                                }
                            } else {
                                LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " " + rets[0] + " = " + rets[1] + " is null");
                                LogMachine.getInstance().LogMon("MAT-USE", "=== > " + record_list[mat.mat_index].record_data.toString());
                            }
                        }
                    } else if (rets[0].contains("@")) // CALCULATE
                    {
                        // Without RawMaterialData, usage stays 0 for an "@" unit.
                        if (mat.rawdata == null){
                            LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " [" + mat.id + "] raw-mat is null");
                        } else {
                            for (int i = 0; i < mat.rawdata.size(); i++) {
                                RawMaterialData raw = mat.rawdata.get(i);
                                if (raw != null) {
                                    // *** check and calculate from RawMaterialData.
                                    String v = null;
                                    int count = 0;

                                    v = record_list[mat.mat_index].record_data.get(raw.key);
                                    if (v != null) {
                                        if (v.length() > 0) {
                                            try {
                                                count = Integer.parseInt(v);
                                                // A per-count amount of 2.5 with a count of 4 adds
                                                // 10, to the float total with MCU stock.
                                                if (DeviceManager.enable_stock_from_mcu) {
                                                    overall_f += raw.fval * count;
                                                } else {
                                                    overall += (int)(raw.fval * count);
                                                }
                                            } catch (Exception ex) {
                                                LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " " + rets[0] + " = " + rets[1] + " is wrong value [" + v + "]");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                }
            }
            else {
                LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " [" + mat.id + "] unit = "+mat.rawdataUnit+"!!!");
            }

            LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " [" + mat.id + "] OVERALL = " + mat.overall_use);

            if (DeviceManager.enable_stock_from_mcu) {
                mat.overall_use = overall_f;
            } else {
                mat.overall_use = overall;
            }

            return mat.overall_use;
        } else return 0;
    }

    /**
     * Remaining is the refill value minus usage, never below 0: refill 1000 with usage 250 gives
     * 750, and usage 1250 gives 0.
     */
    private float GetMaterialRemaining(materialInfo mat) {
        if (mat != null) {

            float v = mat.RefillValue - MaterialUse(mat);

            LogMachine.getInstance().LogMon("MAT-USE","Mat="+mat.id+" refill="+mat.RefillValue+" use="+MaterialUse(mat));

            if (v >= 0) {
                return v;
            } else {
                return 0;
            }
        } else
            return 0;
    }

    private static String[] GetKeyValue(String s) {
        return s.split("=");
    }

    /**
     * Looks up a key in a comma-separated key=value list. In "refill=$bag,sum=#gram,rec=$gram",
     * "sum" gives "#gram". A missing key or a null list gives "".
     */
    private static String get_unit_data(String s, String type) {
        if (s == null) return "";
        String[] sp = s.split(",");
        for (int i = 0; i < sp.length; i++) {
            String[] kv  = GetKeyValue(sp[i]);

            if (kv[0].compareTo(type) == 0) {
                return kv[1];
            }
        }
        return "";
    }

    public static String[] get_unit_for_write_record(String s) {
        if (s == null) return null;
        String str = get_unit_data(s, "rec");
        String[] rest = new String[2];
        rest[0] = str.substring(0,1);
        if (str.startsWith("$")) {
            str = str.substring(1);
        } else if (str.startsWith("#")) {
            str = str.substring(1);
        } else if (str.startsWith("@")) {
            str = str.substring(1);
        }
        rest[1] = str;
        return rest;
    }

    /**
     * Value of sumid=<id>, or -1 when it is absent or the string is null.
     */
    public static int get_mat_id_to_sum(String s) {
        if (s == null) return -1;
        int mat_id = RemoteManagement.GetInteger(get_unit_data(s, "sumid"), -1);
        return mat_id;
    }

    /**
     * Value of sum<idx>id, so idx 2 reads sum2id.
     */
    public static int get_mat_id_to_sum(String s, int idx) {
        if (s == null) return -1;
        int mat_id = RemoteManagement.GetInteger(get_unit_data(s, "sum"+idx+"id"), -1);
        return mat_id;
    }

    /**
     * idx 0 and 1 both read ratio; idx 2 reads ratio2. The fallback passed to GetFloat is 1, and a
     * null string gives -1.
     */
    public static float get_ratio_to_sum(String s, int idx) {
        if (s == null) return -1.0f;
        String id_str = ""+idx;
        if (idx == 0 || idx == 1) id_str = "";
        return RemoteManagement.GetFloat(get_unit_data(s, "ratio"+id_str), 1);
    }

    /**
     * "sum=#gram" gives "gram". This names the stock unit for the monitor rows and reports.
     */
    public static String GetUnitForStock(String s) {
        if (s == null) return "";
        String str = get_unit_data(s, "sum");
        if(str.startsWith("$")) {
            str = str.substring(1);
        } else if (str.startsWith("#")) {
            str = str.substring(1);
        } else if (str.startsWith("@")) {
            str = str.substring(1);
        }
        return str;
    }

    /**
     * "refill=$bag" gives "bag".
     */
    public static String GetUnitTypeRefill(String s) {
        if (s == null) return "";
        String str = get_unit_data(s, "refill");
        if(str.startsWith("$")) {
            str = str.substring(1);
        } else if (str.startsWith("#")) {
            str = str.substring(1);
        } else if (str.startsWith("@")) {
            str = str.substring(1);
        }
        return str;
    }



    /**
     * Inclusive range, so 3 to 5 uses nextInt(3) + 3.
     */
    private int __generate_random_range(int rang_min, int rang_max) {
        Random random = new Random();
        int result = random.nextInt(rang_max - rang_min + 1) + rang_min;
        return result;
    }

    /**
     * For in-use materials that have a unit, recomputes Remaining. With sub stock, it also sets
     * each channel's RemainingValue to its refill value minus its recorded sub-stock usage. It
     * then marks the ticker as run and refreshes the monitor rows, which applies the low rules.
     */
    public void __stock_ticker() {

        if (data != null) {
            LogMachine.getInstance().LogMon("STK", "Tricker");
            for (int i = 0; i < data.size(); i++) {

                if (data.get(i).inUse) {
                    if (data.get(i).rawdataUnit != null) {
                        data.get(i).Remaining = GetMaterialRemaining(data
                                .get(i));
                    }

                    if (data.get(i).sub_stock_enable) {
                        if (data.get(i).hwCh != null)
                        {
                            for (int sl = 0; sl < data.get(i).hwCh.length; sl++) {
                                if (data.get(i).hwCh[sl] != null) {
                                    data.get(i).hwCh[sl].RemainingValue = data.get(i).hwCh[sl].RefillValue
                                            - GetSubStock(data.get(i),
                                            data.get(i).hwCh[sl].ch_name);
                                }
                            }
                        }
                    }
                }
            }

            stock_ticker_called = true;
        }

        UpdateMonitorRawMaterialStatus();
    }

    /**
     * Adds stock lines for in-use materials that have a unit. Outside simulation, remaining is
     * recomputed and the slot status attached. For every in-use material it also refreshes backup
     * slots 120 (usage) and 121 (refill), which LoadValue and LoadRefillValue fall back to.
     */
    public void GetVendingReportStatus(VendingReport vs) {

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).inUse) {
                if (data.get(i).rawdataUnit != null) {
                    VendingReport.MatRemaining md = vs.CreateMatData(data
                            .get(i).id);

                    md.MaterialCode = 
                    		DeviceManager.getInstanceHW().GetMaterialCodeFromConfig(data.get(i).id);
                    md.NameEng = data.get(i).materialOtherName;
                    md.unit = GetUnitForStock(data.get(i).rawdataUnit);
                    if (DeviceManager.getInstance().IsSimulation()) {
                        if (data.get(i).PowderChannel) {
                            md.remaining = data.get(i).Remaining;
                        } else if (data.get(i).BeanChannel) {
                            md.remaining = data.get(i).Remaining;
                        } else if (data.get(i).SodaChannel) {
                            md.remaining = data.get(i).Remaining;
                        } else if (data.get(i).SyrupChannel) {
                            md.remaining = data.get(i).Remaining;
                        } else if (data.get(i).IceScreamBingsuChannel) {
                            md.remaining = data.get(i).Remaining;
                        } else {
                            Log.v("MAT", ""+data.get(i).material_name);
                            md.remaining = data.get(i).Remaining;
                        }
                    } else {
                        md.remaining = GetMaterialRemaining(data.get(i));
                        md.Status = GetMaterialStatus(data.get(i));
                    }
                    vs.AddMatData(md);
                }

                // These backups are written on each report, even for materials without a unit.
                __save_value_slot(data.get(i), 120);
                __save_refill_value_slot(data.get(i), 121);
            }
        }
    }

    /**
     * Tab-separated header of name(id) in list order; it also records where the blender sits.
     */
    public String get_table_column_material() {
        String rets ="";
        for (int i = 0; i < data.size(); i++) {
            rets = rets + data.get(i).materialOtherName+"("+data.get(i).id+")\t";
            if (data.get(i).id == BlenderID){
                index_of_blender = i;
                LogMachine.getInstance().LogMon("CLI", "index_of_blender= "+index_of_blender);
            }
        }
        return rets;
    }

    public String get_table_column_material_id() {
        String rets ="";
        for (int i = 0; i < data.size(); i++) {
            rets = rets + data.get(i).id+"\t";
        }
        return rets;
    }

    /**
     * Tab-separated rec key names. Entries without a unit give a blank cell, and a failing parse
     * gives the raw unit text.
     */
    public String get_table_column_material_unit() {

        String rets ="";
        for (int i = 0; i < data.size(); i++) {
            try{
                if (data.get(i).rawdataUnit != null) {
                    rets = rets + get_unit_for_write_record(data.get(i).rawdataUnit)[1]+"\t";
                }else{
                    rets = rets + " \t";
                }

            } catch (Exception ex){
                rets = rets + data.get(i).rawdataUnit+"\t";
            }


        }
        return rets;
    }

    /**
     * One more slot than there are materials; the last slot stays 0.
     */
    public int[] get_table_column_material_int() {
        int[] array_mat_id = new int[data.size() + 1];
        for (int i =0; i < array_mat_id.length-1; i++) {
            array_mat_id[i] = data.get(i).id;
            Log.v("EXP-MAT", "i="+i+" id="+data.get(i).id);
        }
        return array_mat_id;
    }

    // Service command line for materials; the sub-command is chosen by the argument count.
    public String __COMMAND_LINE(String argv[], PrintWriter os) {
        // argv[0] is not read. Six arguments add a syrup material. Five set sub-stock refills or a
        // channel status. Four set a property of one material. Three handle waste, codes, backup
        // slots or type flags. Two list values for all materials. A non-numeric id in argv[1]
        // throws NumberFormatException out of this method.
        String outs = "Error! [" + argv.length + "]";

        if (argv.length == 6) {
            int mat_id = Integer.parseInt(argv[1]);
            // "<cmd> 1099 add name desc syrup" appends a syrup material with LowToOffline 50 and
            // unit refill=$bag,sum=#gram,rec=$gram. Its hwCh stays unset until
            // HardwareChannelPrepare runs again.
            if (argv[2].compareToIgnoreCase("add") == 0) {
                if (argv[5].compareTo("syrup") == 0) {
                    materialInfo mat_info = new materialInfo();
                    mat_info.id = mat_id;
                    mat_info.material_name = argv[3];
                    mat_info.MaterialDescrption = argv[4];
                    mat_info.LowToOffline = 50;
                    mat_info.rawdataUnit = "refill=$bag,sum=#gram,rec=$gram";
                    mat_info.SyrupChannel = true;
                    data.add(mat_info);
                    outs = "OK[" + mat_info.id + " added]";
                }
            }
        } else if (argv.length == 5) {
            int mat_id = Integer.parseInt(argv[1]);
            materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if (mat != null) {

                // zero_fill_sub and refill_sub take a channel name and a non-negative amount and
                // apply it to that channel only.
                if (argv[2].compareToIgnoreCase("zero_fill_sub") == 0) {
                    int v = RemoteManagement.GetInteger(argv[4], -1);
                    if (v >= 0) {
                        TestRefillValue(mat_id, argv[3], v, true);
                        outs = "Name " + mat.material_name + " fill from zero (sub) " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("refill_sub") == 0) {
                    int v = RemoteManagement.GetInteger(argv[4], -1);
                    if (v >= 0) {
                        TestRefillValue(mat_id, argv[3], v, false);
                        outs = "Name " + mat.material_name + " fill from zero (sub) " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("set-status") == 0) {
                    int ch = RemoteManagement.GetInteger(argv[3], -1);
                    if (ch > 0) {

                        // Status words are matched by substring, in the order done, disable, feed,
                        // init; anything else means feed-out. Every slot of the material with that
                        // channel id is set.
                        HardwareChannel.SLOT_STAUS_E s = HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT;
                        if (argv[4].contains("done"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_DONE;
                        else if (argv[4].contains("disable"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE;
                        else if (argv[4].contains("feed"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT;
                        else if (argv[4].contains("init"))
                            s = HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED;

                        for (int ii = 0; ii < mat.hwCh.length; ii++) {
                            if (mat.hwCh[ii] != null && mat.hwCh[ii].get_ch_id() == ch) {
                                mat.hwCh[ii].set_slot_status(s);
                                outs = "Found ch=" + ch + " idx=" + ii + " set " + s;
                            }
                        }
                    }
                } else {
                    outs = "Error !!! " + argv[2];
                }
            } else {
                outs = " Unkonw mat " + mat_id;
            }
        } else if (argv.length == 4) {
            int mat_id = Integer.parseInt(argv[1]);
            materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if (mat != null) {
                if (argv[2].compareToIgnoreCase("inuse") == 0) {
                    if (argv[3].compareToIgnoreCase("true") == 0) {
                        mat.inUse = true;
                        outs = "Name " + mat.material_name + " inUse " + mat.inUse;
                    } else {
                        mat.inUse = false;
                        outs = "Name " + mat.material_name + " inUse  " + mat.inUse;
                    }
                } else if (argv[2].compareToIgnoreCase("seterr") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    // Only a positive code is stored; otherwise the answer stays the error text.
                    if (v > 0) {
                        __set_mat_error_code(mat, v);
                        outs = "OK";
                    }
                } else if (argv[2].compareToIgnoreCase("matcode") == 0) {
                } else if (argv[2].compareToIgnoreCase("refill") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v > 0) {
                        TestRefillValue(mat_id, v, false);
                        outs = "Name " + mat.material_name + " Refill " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("refill-f") == 0) {
                    float v = RemoteManagement.GetFloat(argv[3], 0);
                    if (v > 0) {
                        TestRefillValueF(mat_id, v, false);
                        outs = "Name " + mat.material_name + " Refill " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("zero_fill") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v >= 0) {
                        TestRefillValue(mat_id, v, true);
                        outs = "Name " + mat.material_name + " fill from zero " + v;
                    }
                } else if (argv[2].compareToIgnoreCase("backup_slot") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v >= 0) {
                        __save_value_slot(mat, v);
                    }
                } else if (argv[2].compareToIgnoreCase("reload_slot") == 0) {
                    int v = RemoteManagement.GetInteger(argv[3], -1);
                    if (v >= 0) {
                        __load_value_slot(mat, v, true);
                    }
                } else if (argv[2].compareToIgnoreCase("materialName") == 0) {
                    // Renaming rebuilds the shared name lists through updateConfig.
                    outs = "set name " + mat.material_name + " to " + argv[3];
                    mat.material_name = argv[3];
                    Recipe.getInstance().GetMaterial().updateConfig();
                } else if (argv[2].compareToIgnoreCase("materialOtherName") == 0) {
                    outs = "set othername " + mat.materialOtherName + " to " + argv[3];
                    mat.materialOtherName = argv[3];
                } else if (argv[2].compareToIgnoreCase("RawMaterialUnit") == 0) {
                    outs = "set rawdataUnit " + mat.rawdataUnit + " to " + argv[3];
                    mat.rawdataUnit = argv[3];
                    // Changing the unit of id 1 also repoints the saved water entry.
                    CheckMaterialUpdateAnotherPlace(mat);
                } else if (argv[2].compareToIgnoreCase("RefillValuePerStep") == 0) {
                } else if (argv[2].compareToIgnoreCase("RefillPerStepExtend") == 0) {
                } else if (argv[2].compareToIgnoreCase("RefillType") == 0) {
                    // pcs, gram, ml
                    if (argv[3].compareTo("pcs") == 0) {
                        mat.RefillUnitPCS = true;
                        mat.RefillUnitGram = false;
                        mat.RefillUnitMilliliters = false;
                    } else if (argv[3].compareTo("gram") == 0) {
                        mat.RefillUnitPCS = false;
                        mat.RefillUnitGram = true;
                        mat.RefillUnitMilliliters = false;
                    } else if (argv[3].compareTo("ml") == 0) {
                        mat.RefillUnitPCS = false;
                        mat.RefillUnitGram = false;
                        mat.RefillUnitMilliliters = true;
                    } else if (argv[3].compareTo("pow") == 0) {
                    }
                } else if (argv[2].compareToIgnoreCase("Channel") == 0) {
                    int ch = RemoteManagement.GetInteger(argv[3], -1);
                    if (ch <= 0) {
                        outs = "Error!";
                    }
                } else if (argv[2].compareToIgnoreCase("uri-data") == 0) {
                    outs = "set uri_data " + mat.uri_data + " to " + argv[3];
                    mat.uri_data = argv[3];
                } else if (argv[2].compareToIgnoreCase("ScheduleDrainType") == 0) {
                    mat.ScheduleDrainType = RemoteManagement.GetInteger(argv[3], 0);
                    outs = "set ScheduleDrainType " + mat.ScheduleDrainType + " to " + argv[3];
                } else if (argv[2].compareToIgnoreCase("DrainTimer") == 0) {
                    mat.DrainTimer = RemoteManagement.GetInteger(argv[3], 0);
                    outs = "set ScheduleDrainType " + mat.DrainTimer + " to " + argv[3];
                } else if (argv[2].compareToIgnoreCase("DrainCommand") == 0) {
                    outs = "set DrainCommand " + mat.DrainCommand + " to " + argv[3];
                    mat.DrainCommand = argv[3];
                } else if (argv[2].compareToIgnoreCase("feedmode") == 0) {
                    outs = "set feed_mode " + mat.feed_mode + " to " + argv[3];
                    mat.feed_mode = argv[3];
                } else if (argv[2].compareToIgnoreCase("valueper") == 0) {
                } else if (argv[2].compareToIgnoreCase("AlarmIDWhenOffline") == 0) {
                    outs = "set AlarmIDWhenOffline " + mat.AlarmIDWhenOffline + " to " + argv[3];
                    mat.AlarmIDWhenOffline = RemoteManagement.GetInteger(argv[3], 0);
                } else if (argv[2].compareToIgnoreCase("MaterialParameter") == 0) {
                    outs = "set MaterialParameter " + mat.MaterialParameter + " to " + argv[3];
                    mat.MaterialParameter = argv[3];
                } else if (argv[2].compareToIgnoreCase("RawMaterialData") == 0) {
                    // RawMaterialData key=value adds a new per-count amount. An existing key is
                    // reported and left unchanged.
                    boolean found_sub = false;
                    if (argv[3].contains("=")) {
                        String[] sp = argv[3].split("=");
                        if (sp.length == 2) {
                            Log.v("MAT-DATA", " Add/update key=" + sp[0] + " value=" + sp[1]);
                            RawMaterialData raw = new RawMaterialData();
                            raw.key = sp[0];
                            raw.fval = RemoteManagement.GetFloat(sp[1], 0);

                            if (mat.rawdata == null)
                                mat.rawdata = new ArrayList<RawMaterialData>();

                            for (int k = 0; k < mat.rawdata.size(); k++) {
                                if (mat.rawdata.get(k).key.compareTo(sp[0]) == 0)
                                    found_sub = true;
                            }
                            if (found_sub)
                                outs = "Raw " + sp[0] + " available in data ";
                            else {
                                outs = "Raw " + sp[0] + " Added ";
                                mat.rawdata.add(raw);
                            }
                        }
                    }
                } else if (argv[2].compareToIgnoreCase("LowToOffline") == 0) {
                    outs = "set LowToOffline " + mat.LowToOffline + " to " + argv[3];
                    mat.LowToOffline = RemoteManagement.GetInteger(argv[3], -1);
                } else if (argv[2].compareToIgnoreCase("change-mat-id") == 0) {
                    // change-mat-id, checkid and change-chname are handed to the hardware settings
                    // together with this material's id.
                    int mat_id_des = RemoteManagement.GetInteger(argv[3], -1);
                    if (mat_id_des > 0) {
                        outs = "ret = " + DeviceManager.getInstance().getInstanceSetting().getInstanceHW().ChangeMatIDtoMatID(mat.id, mat_id_des, " cli ");
                        outs += "\r\nOK\r\n";
                    }
                } else if (argv[2].compareToIgnoreCase("checkid") == 0) {
                    int mat_id_des = RemoteManagement.GetInteger(argv[3], -1);
                    if (mat_id_des > 0) {
                        outs = "ret = " + DeviceManager.getInstance().getInstanceSetting().getInstanceHW().CheckMatIDtoMatID(mat.id, mat_id_des);
                        outs += "\r\nOK\r\n";
                    }
                } else if (argv[2].compareToIgnoreCase("change-chname") == 0) {
                    outs = "ret = " + DeviceManager.getInstance().getInstanceSetting().getInstanceHW().ChangeCHNametoMatID(mat.id, argv[3], " cli ");
                    outs += "\r\nOK\r\n";
                } else if (argv[2].compareToIgnoreCase("set-last-use") == 0) {
                    RemoteManagement.GetInteger(argv[3], -1);
                    try {
                        HardwareChannel.SetTimeLastUseCH(mat.hwCh[0].get_ch_id());
                        outs = "OK";
                    } catch (Exception ex) {
                        outs = Log.getStackTraceString(ex);
                    }
                } else if (argv[2].compareToIgnoreCase("set-obsolete") == 0) {
                    // Marks the material obsolete, status 2, with argv[3] as the comment.
                    mat.SetMaterialStatus(2, argv[3]);
                }
            } else {
                outs = "ERROR";
            }
        } else if (argv.length == 3) {
            if (argv[1].compareTo("waste") == 0) {
                try {
                    outs = "ERROR";
                    // waste adds the given millilitres, plus 10%, and answers OK; an unparsable
                    // number leaves the answer as ERROR.
                    int v = Integer.parseInt(argv[2]);
                    AddWasteRecord(v, "CLI");
                    outs = "OK";
                } catch (Exception e) {
                }
            } else if (argv[1].compareTo("code") == 0) {
                // code show lists each material code with its id, refill amount per step and
                // package text.
                outs = "Material Code list and value";
                if (argv[2].compareTo("show") == 0) {
                    for (int i = 0; i < material_code_list.size(); i++) {
                        outs += String.format("%s\t%d\t%6d\t%s\r\n", material_code_list.get(i).material_code, material_code_list.get(i).mat_id, material_code_list.get(i).RefillValuePerStep, material_code_list.get(i).PackageDescription);
                    }
                }
            } else if (argv[1].compareTo("load-all-slot-use") == 0) {
                // Restores usage from backup slot N for all stock materials.
                int slot = RemoteManagement.GetInteger(argv[2], 0);
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id))
                        __load_value_slot(data.get(i), slot, true);
                }
            } else if (argv[1].compareTo("load-all-slot-refill") == 0) {
                // Restores refill values from backup slot N for all stock materials.
                int slot = RemoteManagement.GetInteger(argv[2], 0);
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id))
                        data.get(i).__load_refill_value_slot(data.get(i), slot, true);
                }
            } else if (argv[1].compareTo("show-all-slot") == 0) {
                // Only logs both backups, without changing any value.
                int slot = RemoteManagement.GetInteger(argv[2], 0);
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id)) {
                        __load_value_slot(data.get(i), slot, false);
                        data.get(i).__load_refill_value_slot(data.get(i), slot, false);
                    }
                }
                outs = "OK\r\n";
            } else {
                int mat_id = Integer.parseInt(argv[1]);
                materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
                if (mat != null) {
                    // The type switches set one channel flag and clear the other three; the leaves
                    // flag is left as it is.
                    if (argv[2].compareToIgnoreCase("issyrup") == 0) {
                        mat.SyrupChannel = true;
                        mat.PowderChannel = false;
                        mat.BeanChannel = false;
                        mat.SodaChannel = false;
                        outs = "syrup ok";
                    }else if (argv[2].compareToIgnoreCase("isbean") == 0) {
                        mat.SyrupChannel = false;
                        mat.PowderChannel = false;
                        mat.BeanChannel = true;
                        mat.SodaChannel = false;
                        outs = "bean ok";
                    } else if (argv[2].compareToIgnoreCase("ispowder") == 0) {
                        mat.SyrupChannel = false;
                        mat.PowderChannel = true;
                        mat.SodaChannel = false;
                        mat.BeanChannel = false;
                        outs = "powder ok";
                    } else if (argv[2].compareToIgnoreCase("issoda") == 0) {
                        mat.SyrupChannel = false;
                        mat.PowderChannel = false;
                        mat.BeanChannel = false;
                        mat.SodaChannel = true;
                        outs = "soda ok";
                    } else if (argv[2].compareToIgnoreCase("update_sub") == 0) {
                        // Recomputes the material refill value as the sum of its channel refill
                        // values.
                        Recipe.getInstance().GetMaterial().__update_sub_stock_refill_value(mat);
                        outs = "Name " + mat.material_name + " update stock ";
                    } else if (argv[2].compareToIgnoreCase("status") == 0
                            ||
                            argv[2].compareToIgnoreCase("sts") == 0
                    ) {

                        // Lists each slot under both status indexes for the given material. An
                        // unmapped slot ends the listing after its index pair.
                        int mat_id_show = RemoteManagement.GetInteger(argv[1], 0);
                        outs = "Mat id = " + mat_id_show + "\r\n";
                        for (int i = 0; i < data.size(); i++) {
                            if (DeviceManager.hardware_map_enable) {
                                boolean is_break = false;
                                materialInfo mat_info = data.get(i);
                                if (mat_info.id == mat_id_show) {
                                    outs += String.format("%s disable = %s  mode=%s count=%d ineffect=%s\r\n", mat_info.materialOtherName, "" + mat_info.disable, mat_info.feed_mode + " online=" + mat_info.IsOnline(), mat_info.GetChannelCountOnline(), "" + mat_info.order_ineffective_from_disable_stage);
                                    for (int m = 0; m < mat_info.hwCh.length; m++) {
                                        for (int idx = 0; idx < max_of_array_disable; idx++) {
                                            if (MaterialOfStock(mat_info.id)) {
                                                if (mat_info.hwCh[m] != null) {
                                                    String str = "" + mat_info.hwCh[m].get_slot_status(idx);
                                                    String str_tag = GetMaterialStatus(mat, m);
                                                    outs += String.format("\t%6d %6d sub=%d, online=%s idx=%d err=%d [%20s] [%s]\r\n", mat_info.id, mat_info.hwCh[m].ch_id, mat_info.hwCh[m].slot_index, "" + mat_info.hwCh[m].Online(), idx, mat_info.hwCh[m].__get_error_code(), str, str_tag);
                                                } else {
                                                    outs += String.format("\t --- \r\n");
                                                    is_break = true;
                                                }
                                            } else {
                                                if (mat_info.hwCh[m] != null) {
                                                    String str = "" + mat_info.hwCh[m].get_slot_status(idx);
                                                    String str_tag = GetMaterialStatus(mat, m);
                                                    outs += String.format("\t!!%6d %6d sub=%d, online=%s idx=%d  err=%d [%20s] [%s]\r\n", mat_info.id, mat_info.hwCh[m].ch_id, mat_info.hwCh[m].slot_index, "" + mat_info.hwCh[m].Online(), idx, mat_info.hwCh[m].__get_error_code(), str, str_tag);
                                                } else {
                                                    outs += String.format("\t!!--- \r\n");
                                                    is_break = true;
                                                }
                                            }
                                        }
                                        if (is_break)
                                            break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    outs = "ERROR";
                }
            }
        } else if (argv.length == 2) {
            outs = "";
            // Listing modes print one line per stock material; an unknown word prints nothing from
            // this loop.
            for (int i = 0; i < data.size(); i++) {
                if (MaterialOfStock(data.get(i).id)) {
                    if (argv[1].compareTo("refill") == 0) {
                        outs += String.format("%30s = %f \r\n", data.get(i).material_name, data.get(i).RefillValue);
                    } else if (argv[1].compareTo("unit") == 0) {
                        outs += String.format("%30s(%6d) = %s \r\n", data.get(i).material_name, data.get(i).id, data.get(i).rawdataUnit);
                    } else if (argv[1].compareTo("index") == 0) {
                        outs += String.format("%30s(%6d) = %d \r\n", data.get(i).material_name, data.get(i).id, data.get(i).mat_index);
                    } else if (argv[1].compareTo("ready") == 0) {
                        outs += String.format("%30s(%6d) = %s \r\n", data.get(i).material_name, data.get(i).id, "" + data.get(i).stock_ready + "[" + data.get(i).flag_data_ready + "]");
                    } else if (argv[1].compareTo("show") == 0) {
                        outs += String.format("%34s(%6d)[%s]=[%s]{%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).materialOtherName, data.get(i).path_name);
                    } else if (argv[1].compareTo("feedmode") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%6s]=[%28s][%10s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).materialOtherName, data.get(i).feed_mode);

                    } else if (argv[1].compareTo("alarmID") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%d]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).AlarmIDWhenOffline);
                    } else if (argv[1].compareTo("mat-retry") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%d]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).pay_rettry_max_count);
                    } else if (argv[1].compareTo("equ") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).IsEquipment);
                    } else if (argv[1].compareTo("param") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).MaterialParameter);
                    } else if (argv[1].compareTo("matsts") == 0) {
                        outs += String.format("=>\t%34s(%6d)[%s]=[%d][%s][%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).MaterialStatus, data.get(i).MaterialComment, data.get(i).MaterialStatusLastUpdate);
                    } else if (argv[1].compareTo("obs") == 0) {
                        if (data.get(i).MaterialStatus == 2)
                            outs += String.format("=>\t%34s(%6d)[%s]=[%d][%s][%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).MaterialStatus, data.get(i).MaterialComment, data.get(i).MaterialStatusLastUpdate);
                    }
                }
            }
            // show-all lists every material, whether stock or not.
            if ((argv[1].compareTo("show-all") == 0) || (argv[1].compareTo("sha") == 0)) {
                outs += "Show all\r\n";
                for (int i = 0; i < data.size(); i++) {
                    outs += String.format("%34s(%8d)[%s]=[%s]{%s]\r\n", data.get(i).material_name, data.get(i).id, data.get(i).inUse, data.get(i).materialOtherName, data.get(i).path_name);
                }
            }


            if (argv[1].compareTo("show-ch-set") == 0) {
                outs += "Show all\r\n";
                for (int i = 0; i < data.size(); i++) {
                    outs += String.format("%20s(%d)\r\n", data.get(i).material_name, data.get(i).id);
                    for (int j = 0; j < data.get(i).hwCh.length; j++) {
                        if (data.get(i).hwCh[j] != null)
                            outs += String.format("\t\t\t\t %d = %d(%s)\r\n", data.get(i).hwCh[j].mat_id, data.get(i).hwCh[j].ch_id, data.get(i).hwCh[j].alias);
                    }
                }
            } else if (argv[1].compareTo("show-cht") == 0) {
                outs += "Show all\r\n";
                for (int i = 0; i < data.size(); i++) {
                }
            } else if (argv[1].compareTo("stock") == 0) {
                // stock runs a stock pass at once.
                outs += "OK";
                __stock_ticker();
            } else if (argv[1].compareTo("code") == 0) {
                for (int i = 0; i < data.size(); i++) {
                    if (MaterialOfStock(data.get(i).id)) {
                        outs += String.format("%30s %d matcode %s\r\n", data.get(i).materialOtherName, data.get(i).id, GetMaterialCodeFromRecipe(data.get(i).id));
                    }
                }
            } else if (argv[1].compareTo("stk") == 0) {
            } else if (argv[1].compareTo("--reset") == 0) {
                // --reset starts a refill session: snapshot, backup and usage reset.
                Recipe.getInstance().GetMaterial().InitRefill(" cli");
            } else if (argv[1].compareTo("lastuse") == 0) {
                // lastuse prints each mapped channel's last-use time for in-use materials.
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                if (mat.hwCh[m] != null)
                                    outs += String.format("%6d %6d lastuse %s\r\n", mat.id, mat.hwCh[m].ch_id, HardwareChannel.GetTimeLastUseCH(mat.hwCh[m].ch_id));
                            }
                        }
                    }
                }
            } else if (argv[1].compareTo("error") == 0) {
                // error lists in-use materials with their slots, stored error code and status tags
                // under both indexes.
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        boolean is_break = false;
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            outs += String.format("%s disable=%s [%s] mode=%s count=%d Alarm=%d\r\n", mat.materialOtherName, "" + mat.disable, mat.__disable_5min, mat.feed_mode + " online=" + mat.IsOnline(), mat.GetChannelCountOnline(), mat.AlarmIDWhenOffline);
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                for (int idx = 0; idx < max_of_array_disable; idx++) {
                                    if (mat.hwCh[m] != null) {
                                        String str = "" + mat.hwCh[m].get_slot_status();
                                        String str_tag = GetMaterialStatus(mat, m);
                                        outs += String.format("\t%6d %6d sub=%d, err=%d [%s] online=%s idx=%d %s mode[%s]\r\n", mat.id, mat.hwCh[m].ch_id, mat.hwCh[m].slot_index, __get_mat_error_code(mat), mat.__status_tag_short, "" + mat.hwCh[m].Online(), idx, mat.hwCh[m].get_slot_status_short(idx), mat.hwCh[m].ChannelMode);
                                    } else {
                                        outs += String.format("\t --- \r\n");
                                        is_break = true;
                                    }

                                }
                                if (is_break)
                                    break;
                            }
                        }
                    }
                }
            } else if ((argv[1].compareTo("status.") == 0)) {
                // "status." lists only stock materials, with the slot status text and records, but
                // no error codes.
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        boolean is_break = false;
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            outs += String.format("%s disable = %s  mode=%s\r\n", mat.materialOtherName, "" + mat.disable, mat.feed_mode + " online=" + mat.IsOnline());
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                for (int idx = 0; idx < max_of_array_disable; idx++) {
                                    if (MaterialOfStock(mat.id)) {
                                        if (mat.hwCh[m] != null) {
                                            String str = "" + mat.hwCh[m].get_slot_status();
                                            String str_tag = GetMaterialStatus(mat, m);
                                            outs += String.format("\t%6d %6d sub=%d, online=%s idx=%d [%20s] [%s]\r\n", mat.id, mat.hwCh[m].ch_id, mat.hwCh[m].slot_index, "" + mat.hwCh[m].Online(), idx, str, str_tag);
                                        } else {
                                            outs += String.format("\t --- \r\n");
                                            is_break = true;
                                        }
                                    }
                                }
                                if (is_break)
                                    break;
                            }
                        }
                    }
                }
            } else if ((argv[1].compareTo("status") == 0)
                    || (argv[1].compareTo("sts") == 0)
            ) {
                // status or sts lists in-use materials with channel error codes, the short slot
                // status for each index and the channel mode.
                for (int i = 0; i < data.size(); i++) {
                    if (DeviceManager.hardware_map_enable) {
                        boolean is_break = false;
                        materialInfo mat = data.get(i);
                        if (mat.inUse) {
                            outs += String.format("%s disable=%s [%s] mode=%s count=%d err=%d [%d]\r\n", mat.materialOtherName, "" + mat.disable, mat.__disable_5min, mat.feed_mode + " online=" + mat.IsOnline(), mat.GetChannelCountOnline(), __get_mat_error_code(mat), mat.hwCh.length);
                            for (int m = 0; m < mat.hwCh.length; m++) {
                                for (int idx = 0; idx < max_of_array_disable; idx++) {
                                    if (MaterialOfStock(mat.id)) {
                                        if (mat.hwCh[m] != null) {
                                            String str = "" + mat.hwCh[m].get_slot_status();
                                            String str_tag = GetMaterialStatus(mat, m);
                                            outs += String.format("\t%6d %6d sub=%d, err=%d [%s] online=%s idx=%d %s mode[%s]\r\n", mat.id, mat.hwCh[m].ch_id, mat.hwCh[m].slot_index, mat.hwCh[m].__get_error_code(), mat.__status_tag_short, "" + mat.hwCh[m].Online(), idx, mat.hwCh[m].get_slot_status_short(idx), mat.hwCh[m].ChannelMode);
                                        } else {
                                            outs += String.format("\t --- \r\n");
                                            is_break = true;
                                        }
                                    } else {
                                        Log.v("MAT-STS", " notstock =" + mat.id);
                                    }
                                }
                                if (is_break)
                                    break;
                            }
                        }
                    }
                }
            } else if (argv[1].compareTo("esp-v1-apply") == 0) {
            } else if (argv[1].compareTo("esp-v2-apply") == 0) {
            }
        }
        return outs;
    }

    /**
     * Told the new enabled state. CheckIsDisable passes !disable on a change, and the enable and
     * disable methods pass the state they set.
     */
    public interface InterfaceEnableDisable
    {
        public void OnChange(boolean enable);
    }

    /**
     * Told before a user-level override: false for disable, true for enable, together with the
     * reason.
     */
    public interface InterfaceMaterialOnOverrideSetStatus
    {
        public void OnOverride(boolean order_ineffective_from_disable_stage,String reason);
    }

    public class materialInfo
    {
        /**
         * Same codes as the outer TYPE_ constants; GetMaterialType returns these.
         */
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

        @SerializedName("id")
        public int id;
        @SerializedName("idAlternate")
        int idAlternate;
        /**
         * Set once usage records were loaded or reset; GetReady requires it for every in-use
         * material.
         */
        transient boolean stock_ready = false;
        @SerializedName("materialName")
        public String material_name;
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("MaterialDescrption")
        public String MaterialDescrption;
        @SerializedName("MaterialComment")
        public String MaterialComment;
        @SerializedName("PowderChannel")
        public boolean PowderChannel;
        @SerializedName("SyrupChannel")
        public boolean SyrupChannel;
        @SerializedName("BeanChannel")
        public boolean BeanChannel;
        @SerializedName("SodaChannel")
        public boolean SodaChannel;
        @SerializedName("LeavesChannel")
        public boolean LeavesChannel;
        @SerializedName("IceScreamBingsuChannel")
        public boolean IceScreamBingsuChannel;

        @SerializedName("IsEquipment")
        public boolean IsEquipment;
        @SerializedName("RefillUnitGram")
        public boolean RefillUnitGram;
        @SerializedName("RefillUnitMilliliters")
        public boolean RefillUnitMilliliters;
        @SerializedName("RefillUnitPCS")
        public boolean RefillUnitPCS;
        @SerializedName("DrainTimer")
        public int DrainTimer;
        @SerializedName("StrTextShowError")
        public String[] StrTextShowError;
        @SerializedName("SyrupPayType")
        public String SyrupPayType;
        @SerializedName("DrainCommand")
        public String DrainCommand;
        @SerializedName("ScheduleDrainType")
        public int ScheduleDrainType;
        /**
         * Unit string made of comma-separated key=value pairs: refill, sum and rec, and optionally
         * sumid, sum2id, ratio and ratio2.
         */
        @SerializedName("RawMaterialUnit")
        public String rawdataUnit;
        @SerializedName("RawMaterialData")
        List<RawMaterialData> rawdata;
        @SerializedName("MaterialStatus")
        public int MaterialStatus;
        @SerializedName("MaterialStatusLastUpdate")
        public String MaterialStatusLastUpdate;
        @SerializedName("MaterialParameter")
        public String MaterialParameter;
        @SerializedName("uri_data")
        public String uri_data;
        /**
         * Remaining stock at or below which UpdateMonitorRawMaterialStatus disables the material;
         * 0 means no threshold.
         */
        @SerializedName("LowToOffline")
        public int LowToOffline;
        @SerializedName("AlarmIDWhenOffline")
        public int AlarmIDWhenOffline;
        /**
         * Higher threshold loaded from ./cfg/low_mat_<id> or set by SetLowMaterialOverride.
         * CheckMaterial copies it into LowToOffline when it is larger.
         */
        public transient int LowToOfflineOverride;
        /**
         * Stock at the last refill; remaining stock is this minus recorded usage.
         */
        public transient float RefillValue;
        /**
         * Computed by __stock_ticker, and read by the low rules and the reports.
         */
        public transient float Remaining;
        @SerializedName("materialOtherName")
        public String materialOtherName;
        @SerializedName("pathOtherName")
        String path_name;
        @SerializedName("pay_rettry_max_count")
        public int pay_rettry_max_count ;
        @SerializedName("CanisterType")
        public String CanisterType;
        @SerializedName("feed_type")
        public String feed_type;
        @SerializedName("feed_mode")
        public String feed_mode;

        public String GetPathName() { return path_name;}

        /**
         * Set by HardwareChannelPrepare when slots after the first are mapped, unless
         * substock=false overrides it.
         */
        public transient boolean sub_stock_enable;
        /**
         * Set from MenuIneffective=true. The material is still marked disabled, but its recipes
         * are not.
         */
        public transient boolean order_ineffective_from_disable_stage;

        public transient String disable_tag;
        public transient String __status_tag;
        public transient String __status_tag_short;
        /**
         * Result of the previous CheckIsDisable call, used to detect changes and to count long
         * disables.
         */
        public transient boolean __disable;
        public transient boolean __low;
        /**
         * __low_from_3x means below three times the threshold; __still_low means at or below the
         * threshold itself.
         */
        public transient boolean __low_from_3x;
        public transient boolean __still_low;
        /**
         * store channel data
         */
        public transient HardwareChannel.mapping[] hwCh;
        public transient boolean onchange_flag;
        /**
         * Starts true, so the first low check may disable a material that is already disabled.
         */
        public transient boolean flag_init = true;
        /**
         * Position in the list and index into record_list.
         */
        public transient int mat_index =0;
        public transient String __mode;
        /**
         * Counts failed stock loads in a row, so only the first three are logged.
         */
        public transient int flag_counter_log;
        public transient String __disable_cause;
        public transient float overall_use;
        public transient boolean __disable_5min;
        /**
         * Ticks spent disabled; 999 marks that the long-disable flag is already set.
         */
        public transient int __disable_5min_count;
        public transient boolean disable;
        public transient String __save_timestamp_last_disable;
        public transient boolean flag_data_ready;
        /**
         * Not transient, so Gson also meets these listener fields when it serializes or parses the
         * list.
         */
        public InterfaceEnableDisable __onchange;
        public InterfaceMaterialOnOverrideSetStatus __on_override;

        /**
         * Sets the status with the current time and a comment; the command line uses 2 for
         * obsolete.
         */
        public void SetMaterialStatus(int mat_sts,String by)
        {
            this.MaterialStatusLastUpdate = common.GetDateTimeNow();
            this.MaterialComment = by;
            this.MaterialStatus = mat_sts;
        }

        /**
         * Persists the threshold override and applies it to this entry at once.
         */
        public void SetLowMaterialOverride(int v,String by) {
            LogMachine.getInstance().AddLog("MAT-LOW","Override " + v + " by " + by);
            common.WriteFile("./cfg/low_mat_" + id,"" + v);
            // force set to renew low to offline material check
            count_down_read_file_config_from_low_for_offline = 0;
            LowToOfflineOverride = v;
        }

        /**
         * Matches when the lowercased argument is contained in a lowercased field name, checked in
         * order. "soda" reads SodaChannel, while "channel" matches PowderChannel first. For
         * MaterialStatus, 0 answers true and 2 answers false; any other status falls through to
         * the channel checks.
         */
        public boolean getAttr(String in_atr)
        {
            String atr =  in_atr.toLowerCase() ;
            {
                String search = "MaterialStatus".toLowerCase();
                if (search.contains(atr)) {
                    if(this.MaterialStatus == 0)
                        return true;
                    if(this.MaterialStatus == 2)
                        return false;
                }
            }
            {
                String search = "PowderChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.PowderChannel;
                }
            }

            {
                String search = "SyrupChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.SyrupChannel;
                }
            }

            {
                String search = "BeanChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.BeanChannel;
                }
            }

            {
                String search =  "SodaChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.SodaChannel;
                }
            }

            {
                String search =  "LeavesChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.LeavesChannel;
                }
            }

            return false;

        }
        /**
         * Uses the same substring match but sets every field that matches, so "channel" sets all
         * five channel flags. MaterialStatus becomes 0 for true and 2 for false.
         */
        public void setAttr(String in_atr,boolean r)
        {
            String atr =  in_atr.toLowerCase() ;
            {
                String search = "MaterialStatus" .toLowerCase();
                if (search.contains(atr)) {
                    if(r)
                    {
                        this.MaterialStatus = 0;
                    }
                    if(!r)
                    {
                        this.MaterialStatus = 2;
                    }
                }
            }
            {
                String search = "PowderChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.PowderChannel=r;
                }
            }

            {
                String search = "SyrupChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.SyrupChannel=r;
                }
            }

            {
                String search = "BeanChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.BeanChannel=r;
                }
            }

            {
                String search =  "SodaChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.SodaChannel=r;
                }
            }

            {
                String search =  "LeavesChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.LeavesChannel=r;
                }
            }
        }

        public int getID() {return id;}

        public int get_index() {return mat_index;}

        /**
         * Makes the next CheckIsDisable call the listener even without a change.
         */
        public void CallOnChange() {
            onchange_flag = true;
        }

        /**
         * True when some slot is online and not disabled in the default status. Water, id 1,
         * counts as online whenever hwCh exists, and a null hwCh gives false.
         */
        public boolean IsOnline() {
            boolean ret = false;
            // check channel status to make in unit alive
            if(hwCh != null)
            {
                for (int ix = 0; ix < hwCh.length; ix++) {
                    if(hwCh[ix] != null)
                    {
                        if(hwCh[ix].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE ) {
                            boolean chOnline = hwCh[ix].Online();

                            if(chOnline) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }

                if(id == 1)
                    ret = true;

            }
            return ret;
        }

        /**
         * Counts slots that are online and not disabled in the default status.
         */
        public int GetChannelCountOnline() {
            int count = 0;
            if (hwCh != null) {
                for (int i = 0; i < hwCh.length; i++) {
                    if (hwCh[i] != null) {
                        if (hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                            if (hwCh[i].Online())
                                count++;
                        }
                    }
                }
            }else{
                //error
                Log.v("EXCP", "Mat-id= "+id);
            }
            return count;
        }

        /**
         * First online slot, whatever its status, or null.
         */
        public HardwareChannel.mapping GetChannelOnlineNotCareStatus() {
            if (hwCh != null) {
                for (int i = 0; i < hwCh.length; i++) {
                    if (hwCh[i] != null) {
                        if (hwCh[i].Online())
                            return hwCh[i];
                    }
                }
            }
            return null;
        }

        /**
         * return true mean found one material online
         * @return status
         */
        public boolean IsAvailable() {
            // Ignores slot status entirely; hwCh must be set.
            boolean ret_val=false;
            int i=0;

            while(i<hwCh.length) {

                if(hwCh[i] != null){

                    if(hwCh[i].Online()) {
                        ret_val = true;
                        break;
                    }
                }

                i++;
            }

            return ret_val;
        }

        /**
         * Depends only on disable; slot states are not consulted.
         */
        public boolean MaterialOnline() {

            if (disable) return false;

            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    // channel status is not taken into account
                }
            }
            return true;
        }


        /**
         * Bounds-checked slot access. It returns null outside 0 to length-1 and for an unmapped
         * slot.
         */
        public HardwareChannel.mapping GetHardwareChannel(int slot) {
            if (slot >= 0 && slot < hwCh.length) {
                if (hwCh[slot] != null) {
                    return hwCh[slot];
                }
            }
            return null;
        }
        /**
         * First slot with that channel id. Every *_by_channel method uses it to find the material
         * and slot.
         */
        public HardwareChannel.mapping GetHardwareChannelByChID(int chid){
            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if(hwCh[i].ch_id==chid){
                        return (hwCh[i]);
                    }
                }
            }
            return null;
        }
        /**
         * First slot whose channel name equals chname exactly.
         */
        public HardwareChannel.mapping GetHardwareChannelByChName(String chname){
            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if(hwCh[i].ch_name.compareTo(chname)==0){
                        return (hwCh[i]);
                    }
                }
            }
            return null;
        }

        /**
         * Returns the last non-disabled slot whose channel differs from ch_not, or null when there
         * is none. Every candidate is logged.
         */
        public HardwareChannel.mapping GetHardwareChannelMapIDBackup(int ch_not){
            HardwareChannel.mapping mp=null;
            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if (hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {

                        if(hwCh[i].get_ch_id()!=ch_not) {
                            mp=(hwCh[i]);
                            LogMachine.getInstance().AddLog("MAT-BACK-UP", "ch=" + ch_not + " => "+mp.get_ch_id() );
                        }
                    }
                }
            }

            return mp;
        }

        /**
         * First online slot; otherwise slot 0, even if it is null.
         */
        public HardwareChannel.mapping GetHardwareChannelMapIDNotNull(){

            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if (hwCh[i].Online()) {
                        LogMachine.getInstance().AddLog("MAT-HW-CH", "\tNotnull" + i);
                        return hwCh[i];
                    }
                }
            }

            return hwCh[0];
        }
        /**
         * Chooses the slot to dispense from and may change slot states. On-top ids use the dummy
         * channel. A paytype in the hardware parameters replaces feed_mode. FIFO keeps the current
         * feed-out slot while it is online and marks it done once offline. It then promotes the
         * first online not-yet-fed slot, then any online non-disabled slot, and otherwise returns
         * null. TOGGLE alternates between slots. Other modes take the first non-disabled slot and
         * save its alias as last use. Mapping off, or an exception, gives slot 0.
         */
        public HardwareChannel.mapping GetHardwareChannelMapID() {

            try {
                if (DeviceManager.hardware_map_enable) {

                    if (IsOnTop(id) == true) {
                        LogMachine.getInstance().LogMonitor("MAT-HW-CH", "Dummy id=" + id);
                        return (hw_inst.dummy);
                    }


                    HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(this.id);
                    if (mat_hw != null) {
                        if (mat_hw.mat_id > 0) {
                            String str = common.get_config_data(mat_hw.mat_param, "paytype");
                            if (str.length() > 1) {
                                feed_mode = str;
                                feed_mode = common.set_config_data(str,"paytype",feed_mode);
                                LogMachine.getInstance().LogMonitor("MAT-HW-CH", "MAT=" + id + " Mode=" + feed_mode);
                            }
                        }
                    }

                    LogMachine.getInstance().AddLog("MAT-HW-CH", "\t >MAT=" + id + " Mode=[" + this.feed_mode + "]");

                    // A null feed_mode skips the mode logic and takes the first non-disabled slot.
                    if (this.feed_mode != null) {
                        if (this.feed_mode.contains("FIFO")) {
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {
                                        if (hwCh[i].Online()) {
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn. > hwch=" + i);
                                            return (hwCh[i]);
                                        } else {
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\thwch=" + i + " > done");
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED) {
                                        if (hwCh[i].Online()) {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);

                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn.. > hwch=" + i);
                                            return (hwCh[i]);
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        if (hwCh[i].Online()) {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);

                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn... > hwch=" + i);
                                            return (hwCh[i]);
                                        }
                                    }
                                }

                            }


                            return null;


                        } else if (this.feed_mode.contains("TOGGLE")) {

                            // TOGGLE with A feeding and B not fed: call 1 returns A and marks it
                            // done. Call 2 finds nothing feeding, so it returns A again, marked
                            // done, and sets B feeding. Call 3 returns B, call 4 renews to A, and
                            // the calls then alternate.
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {
                                        if (hwCh[i].Online()) {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);

                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn > hwch=" + i + " > done");
                                            return (hwCh[i]);
                                        }
                                    }
                                }
                            }

                            LogMachine.getInstance().AddLog("MAT-RELOAD", "Slot renew id = " + id);

                            int save_index_found = -1;

                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].Online() && hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        if (save_index_found == -1) {
                                            save_index_found = i;
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn t> hwch=" + i + " > done");
                                        } else {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn t> hwch=" + i + " > out");
                                        }
                                    }
                                }
                            }
                            if (save_index_found != -1) {
                                LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn t> hwch=" + save_index_found);
                                return hwCh[save_index_found];
                            } else return null;

                        } else {


                            LogMachine.getInstance().AddLog("MAT-HW-CH2", "len=" + hwCh.length);
                            for (int j = 0; j < hwCh.length; j++) {
                                if (hwCh[j] != null) {

                                    LogMachine.getInstance().LogMon("MAT-HW-CH2", "\thw-sts=" + hwCh[j].get_slot_status());
                                    if (hwCh[j].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        LogMachine.getInstance().LogMonitor("HW-CH", "return = " + hwCh[j].alias);
                                        common.SaveKey("/material/mat_" + this.id + "_last_use", hwCh[j].alias);
                                        LogMachine.getInstance().AddLog("MAT-HW-CH2", "\treturn j=" + j);
                                        return hwCh[j];
                                    }

                                } else {
                                    LogMachine.getInstance().LogMon("MAT-HW-CH", "\thw-null");
                                }
                            }

                        }
                    } else {
                        LogMachine.getInstance().AddLog("MAT-HW-CH", "len=" + hwCh.length);
                        for (int j = 0; j < hwCh.length; j++) {
                            if (hwCh[j] != null) {
                                LogMachine.getInstance().LogMon("MAT-HW-CH", "\thw-sts=" + hwCh[j].get_slot_status());
                                if (hwCh[j].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                    LogMachine.getInstance().LogMonitor("HW-CH", "return = " + hwCh[j].alias);
                                    common.SaveKey("/material/mat_" + this.id + "_last_use", hwCh[j].alias);
                                    LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn j=" + j);
                                    return hwCh[j];
                                }
                            } else {
                                LogMachine.getInstance().LogMon("MAT-HW-CH", "\thw-null");
                            }
                        }

                    }
                }
            }catch(Exception ex){

                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));

            }

            LogMachine.getInstance().AddLog("MAT-HW-CH", "return 0");
            return hwCh[0];
        }
        /**
         * Returns the first mapped slot, ignoring status and mode; on-top ids get the dummy
         * channel.
         */
        public HardwareChannel.mapping GetHardwareChannelMapIDTest() {
            if(DeviceManager.hardware_map_enable){

                if(IsOnTop(id)==true){
                    LogMachine.getInstance().LogMonitor("MAT-HW-CH","Dummy id="+id);
                    return(hw_inst.dummy);
                }

                for(int i=0;i<hwCh.length;i++){
                    if(hwCh[i]!=null){
                        LogMachine.getInstance().LogMonitor("HW-CH","return = "+hwCh[i].alias);
                        return hwCh[i];
                    }
                }

            }

            LogMachine.getInstance().LogMonitor("MAT-HW-CH","");
            return hwCh[0];
        }

        /**
         * Reads /material/mat_id_<id>_refill_value, and without it takes the value from backup
         * slot 121. Channel values come from per-channel-name keys, and only once hwCh exists.
         */
        public void LoadRefillValue() {

            float vf = 0.0f;
            String strv = common.LoadKey("/material/mat_id_" + this.id + "_refill_value");
            if (strv.length() > 0) {
                try {
                    vf = Float.parseFloat(strv);
                    // flag_data_ready is set only when the stored value parsed.
                    flag_data_ready = true;
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("MAT-EXCP", Log.getStackTraceString(ex));
                }

                RefillValue = vf;
            } else {

                __load_refill_value_slot(this, 121, true);
            }

            LogMachine.getInstance().LogMon("MAT-DATA", rawdataUnit + " mat = " + RefillValue);

            if (hwCh != null) {
                for (int sl = 0; sl < hwCh.length; sl++) {
                    if (hwCh[sl] != null) {
                        strv = common.LoadKey("/material/mat_id_" + this.id + "_" + hwCh[sl].ch_name + "_refill_value");
                        if (strv.length() > 0) {
                            try {
                                hwCh[sl].RefillValue = Float.parseFloat(strv);
                                hwCh[sl].flag_data_ready = true;

                            } catch (Exception ex) {
                                LogMachine.getInstance().AddLog("MAT-EXCP", Log.getStackTraceString(ex));
                            }
                        }
                    }
                }
            }
        }
        /**
         * Reads the refill backup for the material. Stock materials then read each channel backup,
         * which is logged when save is false but never applied.
         */
        public void __load_refill_value_slot(materialInfo mat,int slot,boolean save){
            if (mat != null) {
                String mat_file2="/mnt/sdcard/.mat_" + mat.id + "_refill_"+slot;
                String strv = common.ReadFile2(mat_file2);
                if (strv.length() > 0) {
                    try {
                        float vf= Float.parseFloat(strv);
                        mat.RefillValue = vf;

                        LogMachine.getInstance().VendingLog("MAT-BK","mat="+mat.id+",vf="+vf);

                    } catch (Exception ex) {
                        LogMachine.getInstance().AddLog("MAT-EXCP", Log.getStackTraceString(ex));
                    }
                }
                Log.v("MAT-STK-SL"," MaterialOfStock " +mat);
                if(!MaterialOfStock(mat.id))return;
                Log.v("MAT-STK-SL"," mat.hwCh " +mat);

                if (mat.hwCh != null) {
                    Log.v("MAT-STK-SL"," mat.hwCh.length " +mat.hwCh.length);
                    for (int sl = 0; sl < mat.hwCh.length; sl++) {

                        if (mat.hwCh[sl] != null) {
                            mat_file2="/mnt/sdcard/.mat_" + mat.id + "_"+mat.hwCh[sl].GetName()+"_refill_"+slot;
                            String v3 = common.ReadFile2(mat_file2);
                            if(!save){
                                LogMachine.getInstance().LogMon("MAT-SLOT","Mat="+mat.getID()+" datarefill="+v3);
                            }
                        }else{
                            Log.v("MAT-STK"," => null "+mat.material_name);
                        }
                    }
                }
            }

        }
        /**
         * Writes "0.0" as the stored refill value for the material and every mapped channel. The
         * in-memory values are not changed.
         */
        public void SetZeroRefillValue() {
            common.SaveKey("/material/mat_id_" + id + "_refill_value", "0.0");
            LogMachine.getInstance().AddLog("MAT-DATA", "Set zero mat = " + id);
            if (hwCh != null) {
                for (int i = 0; i < hwCh.length; i++) {
                    if (hwCh[i] != null) {
                        common.SaveKey("/material/mat_id_" + id + "_" + hwCh[i].ch_name + "_refill_value", "0.0");
                    }
                }
            }
        }
    }

    /**
     * Finds the hardware setting for the material's channels. It first tries a setting keyed by a
     * slot's own channel id, then one keyed by the module channel mapped from a slot's pay
     * channel. The match is marked collected; the answer is null when no slot matches.
     */
    public HardwareChannel.MaterialAndHardwareSetting CheckHardwarePrepareBeforeBrew(materialInfo mi)
    {
        LogMachine.getInstance().LogMon("MAT-CHK", "\tMat =" + mi.id);

        // first try the channel id directly
        if(mi.hwCh != null)
        {
            for (int ix = 0; ix < mi.hwCh.length; ix++) {
                if(mi.hwCh[ix] != null)
                {
                    LogMachine.getInstance().LogMon("MAT-CHK", "\tCheck ch_id =" + mi.hwCh[ix].get_ch_id());
                    HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_ch(mi.hwCh[ix].get_ch_id(), false);
                    if(mat_hw != null)
                    {
                        mat_hw.collected = true;
                        LogMachine.getInstance().AddLog("MAT-CHK", "$ch = " + mi.hwCh[ix].get_ch_id() + " param =" + mat_hw.ch_param);
                        return mat_hw;
                    }
                }
            }
        }

        // then try the module channel mapped from the pay channel
        if(mi.hwCh != null)
        {
            for (int ix = 0; ix < mi.hwCh.length; ix++) {
                if(mi.hwCh[ix] != null)
                {
                    int ch = DeviceManager.getInstanceHW().GetChannelIDModuleFromPayChannel(mi.hwCh[ix].get_ch_id());
                    LogMachine.getInstance().LogMon("MAT-CHK", "\tCheck 2 ch_id =" + mi.hwCh[ix].get_ch_id() + " ch = " + ch);
                    if(ch > 0)
                    {
                        HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_ch(ch, false);
                        if(mat_hw != null)
                        {
                            mat_hw.collected = true;
                            LogMachine.getInstance().AddLog("MAT-CHK", "#ch = " + mi.hwCh[ix].get_ch_id() + " param =" + mat_hw.ch_param);
                            return mat_hw;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only id 1 is tracked, as the saved water entry.
     */
    private void CheckMaterialUpdateAnotherPlace(materialInfo in_mat)
    {
        if(in_mat.id == 1)
            SaveMaterialWater = in_mat;
    }



    /**
     * True when both materials share the bean, leaves, syrup, powder or soda flag; the inner
     * checks repeat the outer condition.
     */
    public static boolean SameType(materialInfo m1,materialInfo m2)
    {
        if(m1.BeanChannel && m2.BeanChannel)
        {
            if(m1.BeanChannel)
                return true;

        }

        if(m1.LeavesChannel && m2.LeavesChannel)
        {
            if(m1.LeavesChannel)
                return true;

        }

        if(m1.SyrupChannel && m2.SyrupChannel)
        {
            if(m1.SyrupChannel)
                return true;
        }

        if(m1.PowderChannel && m2.PowderChannel)
        {
            if(m1.PowderChannel)
                return true;
        }

        if(m1.SodaChannel && m2.SodaChannel)
        {
            if(m1.SodaChannel)
                return true;
        }


        return false;
    }

    /**
     * Whole ten-thousands of the id, so 20001009 gives 2000.
     */
    public static int GetTaldemexCountryCode(int mat_id)
    {
        int taldemex_country_code = 0;
        taldemex_country_code = mat_id /10000;

        return taldemex_country_code;
    }

    /**
     * Last four digits: 20001009 - 2000 × 10000 = 1009. Ids below 10000 come back unchanged.
     */
    public static int GetMaterial4Digit(int mat_id)
    {
        return mat_id - (GetTaldemexCountryCode(mat_id) *10000 );
    }


    /**
     * In overseas mode the ranges test the last four digits, so 20001035 is syrup. In local mode
     * they test the full id, so 20001035 is unknown while 1035 is syrup. Soda, water, ice and
     * blender are exact ids in both modes. Only local mode returns 12, for 2100 to 2200. Ranges
     * are tested in the order written.
     */
    public static int GetMaterialType(int mat_id)
    {
        if(CountryRoads.mode_oversea)
        {
            // example
            // 1009

            if(mat_id == 1031) return  materialInfo.TYPE_SODA;
            if(mat_id == 1) return  materialInfo.TYPE_WATER;
            if(mat_id == 9100) return  materialInfo.TYPE_ICE;
            if(mat_id == BlenderID) return  materialInfo.TYPE_WHIPPER;
            // example 20001009
            int taldemex_country_code = mat_id /10000;
            int taldemex_material = mat_id - (taldemex_country_code *10000 );

            // bean
            if( ((taldemex_material >= 1001) && (taldemex_material <= 1009)) ||
                ((taldemex_material >= 1100 && taldemex_material <= 1199)) ) {
                return materialInfo.TYPE_BEAN;
            }

            if( (taldemex_material >= 1600) && (taldemex_material <= 1799)) {
                return materialInfo.TYPE_LEAVES;
            }

            // syrup 1xxx
            if((taldemex_material >= 1032) && (taldemex_material <= 1039)) {
                return materialInfo.TYPE_SYRUP;
            }

            if( ((taldemex_material >= 1020) && (taldemex_material <= 1030)) ||
                ((taldemex_material >= 1200) && (taldemex_material <= 1299)) ) {
                return materialInfo.TYPE_SYRUP;
            }

            // powder
            if( ((taldemex_material >= 1040) && (taldemex_material <= 1080)) ||
                ((taldemex_material >= 1300) && (taldemex_material <= 1399)) ) {
                return materialInfo.TYPE_POWDER;
            }


            // cup 50 series
            if( (taldemex_material >= 9500) && (taldemex_material <= 9549)) {
                return materialInfo.TYPE_CUP;
            }

            // lid 60 series
            if( (taldemex_material >= 9600) && (taldemex_material <= 9649)) {
               return  materialInfo.TYPE_LID;
            }


            // straw 70 series
            if( (taldemex_material >= 9700) && (taldemex_material <= 9749)) {
                return materialInfo.TYPE_STRAW;
            }

        }
        else{
            // example
            // 1009

            if(mat_id == 1031) return  materialInfo.TYPE_SODA;
            if(mat_id == 1) return  materialInfo.TYPE_WATER;
            if(mat_id == 9100) return  materialInfo.TYPE_ICE;
            if(mat_id == BlenderID) return  materialInfo.TYPE_WHIPPER;

            // bean
            if( ((mat_id >= 1001) && (mat_id <= 1009)) ||
                ((mat_id >= 1100) && (mat_id <= 1199)) ) {
                return materialInfo.TYPE_BEAN;
            }

            if( (mat_id >= 1600) && (mat_id <= 1799)) {
                return materialInfo.TYPE_LEAVES;
            }

            // syrup 1xxx
            if((mat_id >= 1032) && (mat_id <= 1039)) {
                return materialInfo.TYPE_SYRUP;
            }

            if( ((mat_id >= 1020) && (mat_id <= 1030)) ||
                ((mat_id >= 1200) && (mat_id <= 1299)) ) {
                return materialInfo.TYPE_SYRUP;
            }

                // powder
            if( ((mat_id >= 1040) && (mat_id <= 1080)) ||
                ((mat_id >= 1300) && (mat_id <= 1399)) ) {
                return materialInfo.TYPE_POWDER;
            }



                // cup 50 series
            if( (mat_id >= 9500) && (mat_id <= 9549)) {
                return materialInfo.TYPE_CUP;
            }

            // lid 60 series
            if( (mat_id >= 9600) && (mat_id <= 9649)) {
                return  materialInfo.TYPE_LID;
            }


            // straw 70 series
            if( (mat_id >= 9700) && (mat_id <= 9749)) {
                return materialInfo.TYPE_STRAW;
            }

            // Code 12 equals TYPE_ICE_SCREAM_BING_SU in the outer constants.
            if( ((mat_id >= 2100) && (mat_id <= 2200)) ) {
                return 12;
            }

        }

        return materialInfo.TYPE_UNKNOWN;
    }

    /**
     * True for bean, syrup, powder, soda or water by type code.
     */
    public static Boolean IsMaterial(int mat_id)
    {
        int type = GetMaterialType(mat_id);
        if(type == materialInfo.TYPE_BEAN ||
                type == materialInfo.TYPE_SYRUP ||
                type == materialInfo.TYPE_POWDER ||
                type == materialInfo.TYPE_SODA ||
                type == materialInfo.TYPE_WATER) {
            return true;
        }
        return false;
    }

    /**
     * Same set without water.
     */
    public static Boolean IsMaterialWhichARM(int mat_id)
    {
        int type = GetMaterialType(mat_id);
        if(type == materialInfo.TYPE_BEAN ||
            type == materialInfo.TYPE_SYRUP ||
            type == materialInfo.TYPE_POWDER ||
            type == materialInfo.TYPE_SODA
        ) {
            return true;
        }
        return false;
    }

    /**
     * True for cup, lid and straw type codes only.
     */
    public static Boolean IsEquipment(int mat_id)
    {
        int type = GetMaterialType(mat_id);
        if(type == materialInfo.TYPE_CUP ||
                type == materialInfo.TYPE_LID ||
                type == materialInfo.TYPE_STRAW)
            return true;
        else
            return false;

    }



    /**
     * Zeroes and persists the waste total, then refreshes the monitor row and the almost-full
     * event.
     */
    public void ResetWasteRecord(String by) {
        LogMachine.getInstance().VendingLog("MAT-REC", "Waste by " + by);
        LogMachine.getInstance().AddLog("MAT-REC", "Waste by " + by);
        current_waste_water_ml = 0;
        common.SaveKey("/cfg/current_waste_ml", "" + current_waste_water_ml);
        WastePercent();
        CheckWaste();
    }

    /**
     * Reloads the total from its key and refreshes the monitor row.
     */
    private void LoadWasteCurrent()
    {
        current_waste_water_ml = common.LoadKeyInt("/cfg/current_waste_ml");
        LogMachine.getInstance().VendingLog("WASTE","Current = " + current_waste_water_ml);
        WastePercent();
    }

    /**
     * Adds in_ml plus 10% and truncates the sum, so 100 ml adds 110.
     */
    public void AddWasteRecord(int in_ml, String by) {
        LogMachine.getInstance().AddLog("WASTE", "Add=" + in_ml + " by=" + by);

        // add 10% compensation
        current_waste_water_ml = (int) (current_waste_water_ml + (in_ml + in_ml * 0.1));
        common.SaveKey("/cfg/current_waste_ml", "" + current_waste_water_ml);
        wasterPercent = WastePercent();
        CheckWaste();
    }

    /**
     * Raises the almost-full event at or above the alarm percentage and clears it below.
     */
    private void CheckWaste()
    {
        // if over alarm percent
        if(wasterPercent >= wastePercentAlarm)
        {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WASTE_ALMOST_FULL.OnEvent(true);
        }
        else
        {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WASTE_ALMOST_FULL.OnEvent(false);
        }
    }

    /**
     * Percentage of wasteSize from the model parameters, by integer division: 2750 ml of 5000
     * gives 55. It also updates wastePercentAlarm. A missing or unparsable setting, or a size of
     * 0, gives 0 and shows an error on monitor row 40.
     */
    public int WastePercent() {

        int max_ml = 0;
        int c_percent = 0;

        try
        {
            String waste_size;
            String waste_alarm;
            {
                String cmd = DeviceManager.getInstanceHW().getHwCfg().ModelParameter;
                waste_size = common.get_config_data(cmd, "wasteSize");

                waste_alarm = common.get_config_data(DeviceManager.getInstanceHW().getHwCfg().ModelParameter, "wastePercentAlarm");
                max_ml = Integer.parseInt(waste_size);
            }

            wastePercentAlarm = Integer.parseInt(waste_alarm);

            int cpct = current_waste_water_ml * 100;
            c_percent = cpct / max_ml;

            LogMachine.getInstance().SetMonitor(40,"Waste=" + current_waste_water_ml + " max=" + max_ml + " percent=" + c_percent + "%");
        }
        catch (Exception _e)
        {
            c_percent = 0;
            LogMachine.getInstance().SetMonitor(40,"Error!!!");
        }

        return c_percent;
    }

    /**
     * Sets the pay-timeout flag to false and the three error texts to the machine defaults at
     * indexes 0 to 2.
     */
    public void ResetVar() {
        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "false");
        xVar.getInstance().AddVar("ERROR_BREW_CAUSE_THAI", DeviceManager.getInstance().getInstanceSetting().GetStringError(0));
        xVar.getInstance().AddVar("ERROR_BREW_CAUSE_ENG", DeviceManager.getInstance().getInstanceSetting().GetStringError(1));
        xVar.getInstance().AddVar("ERROR_BREW_CAUSE_JAPAN", DeviceManager.getInstance().getInstanceSetting().GetStringError(2));
    }

    /**
     * Copies up to three error texts from the material over the defaults. The array needs at least
     * three entries, and a null entry keeps the default.
     */
    public void ExportErrorVar(materialInfo mi)
    {
        if(mi != null) {
            if (mi.StrTextShowError != null) {
                LogMachine.getInstance().AddLog("MAT-ERR", "Export VAR " + mi.getID());
                if (mi.StrTextShowError[0] != null) {
                    xVar.getInstance().AddVar("ERROR_BREW_CAUSE_THAI", mi.StrTextShowError[0]);
                }

                if (mi.StrTextShowError[1] != null) {
                    xVar.getInstance().AddVar("ERROR_BREW_CAUSE_ENG", mi.StrTextShowError[1]);
                }

                if (mi.StrTextShowError[2] != null) {
                    xVar.getInstance().AddVar("ERROR_BREW_CAUSE_JAPAN", mi.StrTextShowError[2]);
                }

            }
        }
        else
        {
            LogMachine.getInstance().AddLog("MAT-ERR", "ExportErrorVar - null");
        }
    }

    /**
     * The rec key name for the material, or "" with a log line when it has no unit.
     */
    public String __get_stock_key(materialInfo mi)
    {
        String []rets = Material.get_unit_for_write_record(mi.rawdataUnit);
        if(rets != null)
            return rets[1];
        LogMachine.getInstance().AddLog("MAT","Mat" + mi.material_name + " unit = " + mi.rawdataUnit);
        return "";
    }

    /**
     * Rewrites ./log/material_all_value with one "id<TAB>threshold" line per material, using the
     * override when one is set, then uploads the file.
     */
    public void ExportMaterialStatus(String by)
    {
        common.WriteFile("./log/material_all_value","");

        LogMachine.getInstance().AddLog("MAT","Export mat status by " + by);
        for(int ix=0;ix<data.size();ix++)
        {
            materialInfo mi = data.get(ix);
            String line_value = "";

            if(mi.LowToOfflineOverride == 0)
                line_value = line_value + mi.id + "\t" + mi.LowToOffline;
            else
                line_value = line_value + mi.id + "\t" + mi.LowToOfflineOverride;

            line_value = line_value + "\r\n";
            common.WriteFileAppend("./log/material_all_value",line_value);
        }

        push_config();
    }


    /**
     * Builds a curl upload of that file to a TFTP path named after the station id, lets the
     * country setting adjust the command prefix, runs it and keeps the task id.
     */
    public void push_config()
    {
        String cmd_line2 = "/data/data/com.termux/files/usr/bin/curl -T /mnt/sdcard/coffeevending/log/material_all_value tftp://10.0.16.228/coffeemachine/machine_material/mat_" + DeviceManager.getInstance().getInstanceSetting().getStationID();
        cmd_line2 = DeviceManager.GetInstanceCountrySetting().UpdatePrefixPutTFTPServer(cmd_line2);
        tast_push_config =  DeviceManager.getInstance().ExeCmd(cmd_line2);
    }

    /**
     * Sends a JSON map of material id to 1 (enabled) or 0 (disabled) for in-use stock materials
     * with at least one mapped slot, plus the active ESP module id set to 1, such as
     * {"1040":0,"201001":1}. Materials are included only while hardware mapping is on.
     */
    public void ExportMatToSlave() {
        LogMachine.getInstance().LogMon("MAT-ST", " " + "ExportMatToSlave Start");
        try {

            HashMap<Integer, Integer> v = new HashMap<Integer, Integer>();
            for (int ix = 0; ix < data.size(); ix++) {

                if(DeviceManager.hardware_map_enable)
                {
                    Material.materialInfo mat_info = data.get(ix);
                    if (mat_info.inUse) {
                        if (Material.MaterialOfStock(mat_info.id)) {
                            int hw_ch_cnt = 0;
                            for (int in = 0; in < mat_info.hwCh.length; in++) {
                                if (mat_info.hwCh[in] != null)
                                    hw_ch_cnt++;
                            }
                            if (hw_ch_cnt > 0)
                            {
                                if (mat_info.disable) {
                                    v.put(mat_info.id, 0);
                                } else {
                                    v.put(mat_info.id, 1);
                                }
                            }
                        }
                    }
                }

            }

            // The ESP id is added in every case, so the map is never empty and is always sent.
            if(DeviceManager.new_espresso_module_v2)
            {
                Log.v("MAT-STS","Put v2");
                v.put(201002, 1);

            }
            else
            {
                v.put(201001, 1);
                Log.v("MAT-STS","Put v1");

            }

            if (v.size() > 0) {
                Gson mapGson8 = new Gson();
                String result8 = mapGson8.toJson(v);
                IntentCore.SendEventMatToTaoSlave("mat_status", result8);
            }

        }
        catch (Exception _e)
        {
            LogMachine.getInstance().LogMon("MAT-STS",Log.getStackTraceString(_e));
        }

        LogMachine.getInstance().LogMon("MAT-ST", " " + "ExportMatToSlave End");
    }

}
