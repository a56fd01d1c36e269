/*
 * Holds the machine's identity and configuration, loading it from one combined JSON document and
 * writing it back out. LOAD_CONFIG parses that document and hands each named section (machine
 * settings, recipes, materials, cleaning, sugar, ice, equipment, toppings) to its owner. It then
 * rebuilds the hardware channel, the catalogue of hardware option items (each stored in its own
 * small file), the country settings and the compressor choice; buildConfig assembles the same
 * sections back into pretty-printed JSON. Trick acts as a periodic tick: it collects the result of
 * the upload PushConfigFile starts and, on a countdown, republishes recipe tags as shared
 * variables.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.MainMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalvoLia.xVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Machine configure at here.
 */

public class MachineSetting {

    /**
     * Machine ID, password and station ID are write-once latches: each setter stores a value only
     * while its flag is false, and only unlock() clears the flags.
     */
    private String MachineID = null;
    private boolean machineidset =  false;
    private String Password = null;
    private boolean Passwordset  = false;
    private String StationID = null;
    private boolean StationIDset = false;
    /**
     * Connection endpoint kept as given; SetURI ignores null and SetPort ignores zero or negative
     * ports, so a bad value leaves the previous one in place.
     */
    private String URI = null;
    private int Port = 0;

    /**
     * Upload task handle: 0 before any push, a positive id while the push is outstanding, and -1
     * once Trick has collected the result; only positive values block a new push.
     */
    private int task_id_for_cfg;
    /**
     * Parsed MachineSetting section, replaced by each loadConfig call; the getters below and Trick
     * read it without a null check, so they need a successful load first.
     */
    public machinesettinglist data;
    public IceFirmware ice_firmware;

    /**
     * Rebuilt by LOAD_CONFIG and RELOAD_HWCONFIG; if the constructor throws, the previous value
     * (null on first load) is what material preparation receives.
     */
    public HardwareChannel hwChannel = null;

    /**
     * Recreated on every LOAD_CONFIG, so its option list is empty unless
     * configure_data_init_default refills it in that same call.
     */
    public BrewMachineSetting brew_setting;

    /**
     * esp_mod_ver and ice_compressor are assigned only by configure_data_init_default;
     * ice_compressor stays null otherwise, and LOAD_CONFIG skips the compressor lookup in that
     * case.
     */
    public configure_data esp_mod_ver;
    configure_data ice_compressor;

    public int GetconfigNumber()
    {
        return data.configNumber;
    }

    public void SetconfigNumber(int v)
    {
        data.configNumber = v;
    }

    public machinesettinglist getMachineSetting()
    {
        return data;
    }

    public int GetTemperatureMin()
    {
        return data.temperatureMin;
    }

    public int GetTemperatureMax()
    {
        return data.temperatureMax;
    }

    /**
     * A null argument is ignored without touching the latch, so a later non-null call can still
     * set the ID.
     */
    public void SetID(String str) {
        if (str == null) return;
        if(machineidset == false) {
            MachineID = str;
            machineidset = true;
        }

    }

    public String getMachineID() {
        return MachineID;
    }

    public void SetPassword(String str) {
        if (str == null) return;
        if(Passwordset == false) {
            Password = str;
            Passwordset = true;
        }

    }

    public String getPassword(){
        return Password;
    }

    /**
     * Returns a constant literal whatever the stored password is; nothing in the class changes it.
     */
    public String getPasswordFullLevel(){
        return "113333";
    }

    public String getPasswordFullLevel2(){
        return "222110";
    }

    public void SetStationID(String str) {
        if (str == null) return;
        if(StationIDset == false) {
            StationID = str;
            StationIDset = true;
        }

    }

    /**
     * Overwrites the station ID even when the latch is set and leaves the latch untouched.
     */
    public void __SetStationID(String str) {
        if (str == null) return;
        StationID = str;
    }

    /**
     * A non-empty .bid file on storage takes precedence over the stored field, so the field is
     * returned only when that file reads as empty.
     */
    public String getStationID() {
        String tmps = common.ReadFile2("/mnt/sdcard/coffeevending/.bid");
        if(tmps.length() > 0)
            return tmps;
        return StationID;
    }


    /**
     * Static variant that uses only the .bid file and returns an empty string instead of the
     * stored field.
     */
    public static String GetStationID() {
        String tmps = common.ReadFile2("/mnt/sdcard/coffeevending/.bid");
        if(tmps.length() > 0)
            return tmps;
        return "";
    }

    /**
     * Returns 0 when the station ID is not a plain integer, for example when it is empty or
     * contains letters, so 0 also stands for a failed parse.
     */
    public int getStationIDInt() {
        int ret = 0;
        try {
            ret = Integer.parseInt(getStationID());
        } catch (Exception e) {
            Log.v("BOXID", "Eerror [" + StationID + "]");
        }
        return ret;
    }

    public void SetURI(String str) {
        if (str == null) return;
        URI = str;
    }
    public String getURI() {
        return URI;
    }

    public void SetPort(int p) {
        if (p <= 0) return;
        Port = p;
    }
    public int getPort() {
        return Port;
    }

    /**
     * Clears all three latches so the next SetID, SetPassword and SetStationID calls store their
     * values again.
     */
    public void unlock() {
        Log.v("Setting", "UnLock");
        StationIDset = false;
        machineidset = false;
        Passwordset = false;
    }

    /**
     * Persists the stored StationID field, not the .bid override that getStationID would return.
     */
    public void MachineSettingSave()
    {
        Log.v("Setting", "Save StationID " + StationID);
        common.SaveKey("stationID", StationID);
        common.SaveKey("serial", getMachineID());
        common.SaveKey("adminpwd", getPassword());
    }


    public void PushConfigFile()
    {
        String fn = DeviceManager.getInstance().getConfig();
        Log.v("LOGM", "PushLog!!!");
        // Nothing is queued while an earlier upload task is still set. Trick clears that id
        // after reading its result.
        if (task_id_for_cfg > 0) return;
        // ExeCmd runs the upload command built by PushConfigCommand; a returned id of 0 or below
        // is treated the same as no pending task.
        task_id_for_cfg = DeviceManager.getInstance().ExeCmd(PushConfigCommand(fn));
        Log.v("MachineSetting","Task ID " + task_id_for_cfg);
    }

    /**
     * Tick countdown for republishing recipe tags: Trick decrements it once per call and fires
     * when it reaches 0, then restarts it at 600.
     */
    private int count_down_send_recipe_tag = 600;
    /**
     * Setting 0 makes the next Trick call fire at once; a negative value is never decremented and
     * never equals 0, so no export happens until a positive or zero value is set.
     */
    public void SetExportRecipeTag(int v, String by)
    {
        LogMachine.getInstance().AddLog("RECIPE-TAG", " by " + by);
        count_down_send_recipe_tag = v;
    }

    /**
     * Needs a prior successful load, because data is read whenever the countdown fires.
     */
    public void Trick()
    {
        if (task_id_for_cfg > 0) {
            if (DeviceManager.getInstance().CheckTaskDone(task_id_for_cfg)) {
                // The return code is only logged; ResetTask releases the task before the handle
                // becomes -1, which lets PushConfigFile queue again.
                int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id_for_cfg);
                Log.v("MachineSetting", "Task return " + ret);
                DeviceManager.getInstance().ResetTask(task_id_for_cfg);
                task_id_for_cfg = -1;
            }
        }


        // Worked example: LOAD_CONFIG sets the countdown to 15, so the 15th call takes it from 1
        // to 0, fires, and sets it back to 600 for the next cycle.
        if (count_down_send_recipe_tag > 0)
                count_down_send_recipe_tag--;
        if (count_down_send_recipe_tag == 0) {
            count_down_send_recipe_tag = 600;
            if (data.RecipeTag != null) {
                // RecipeTag is a key/value text read through get_config_data; a toppingExtend
                // value containing "enable" turns both topping flags on, but nothing here turns
                // them off again.
                if (common.get_config_data(data.RecipeTag,"toppingExtend").contains("enable")) {
                    DeviceManager.use_new_topping = true;
                    DeviceManager.eanble_topping_extend = true;
                    LogMachine.getInstance().AddLog("TOPPING","Extend enable");
                }

                String str_var = common.get_config_data(data.RecipeTag, "ToppingSugarString");
                if (str_var.length() > 0) {
                    LogMachine.getInstance().AddLog("TOPPING", "ToppingSugarString=" + str_var);
                    xVar.getInstance().AddVar("ToppingSugarString", str_var);
                }

                // Checks RecipeTag1 through RecipeTag10 and publishes only the non-empty ones, so
                // a tag removed from RecipeTag keeps its last published value in xVar.
                for (int i = 0; i < 10; i++) {
                    str_var = common.get_config_data(data.RecipeTag, "RecipeTag" + (i + 1));
                    if (str_var.length() > 0) {
                        LogMachine.getInstance().AddLog("RECIPE-TAG", "RecipeTag" + (i + 1) + " = " + str_var);
                        xVar.getInstance().AddVar("RecipeTag" + (i + 1), str_var);
                    }
                }
            }
        }
    }

    /**
     * Builds a curl upload command for the saved config file under the station's ID, then lets the
     * country setting replace the built-in server prefix with its own TFTP URL.
     */
    public String PushConfigCommand(String fname)
    {
        String id = DeviceManager.getInstance().getInstanceSetting().getStationID();
        String cmd = " curl -T "+ common.getPath() +"/"+fname + " tftp://10.0.16.228/coffeemachine/log/" + id + "_cfg.json";
        return DeviceManager.GetInstanceCountrySetting().UpdatePrefixPutTFTPServer(cmd);
    }

    /**
     * Parses the MachineSetting section with Gson into data; any exception, including the one
     * thrown when Gson yields null for empty input, is logged rather than rethrown.
     */
    public void loadConfig(String str)
    {
        try {
            Log.v("MachineSetting", "Data\r\n" + str +"\r\n\r\n");
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<machinesettinglist>() {}.getType();
            data = gb.create().fromJson(str, vtype);
            if (data.StrTextShowError == null) {
                // The fallback array has 8 slots but only the first two are filled; GetStringError
                // treats the null slots as unset.
                data.StrTextShowError = new String[8];
                data.StrTextShowError[0] = "เต่าบินเกิดเหตุขัดข้อง";
                data.StrTextShowError[1] = "Shoot! This is un expected...";
            }
            LogMachine.getInstance().AddLog("RECIPE", "Version =" + data.configNumber);

        } catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

    }

    /**
     * Serializes data back to JSON text with the same type token used for loading.
     */
    private String MCSettingBuildConfig()
    {
        GsonBuilder gb = new GsonBuilder();
        Type vtype = new TypeToken<machinesettinglist>() {}.getType();
        String str = gb.create().toJson(data, vtype);
        return str;
    }

    /**
     * Each section is added inside its own try, so a section that fails to build is logged and
     * left out while the others are still saved.
     */
    public String buildConfig()
    {

        Date currentTime = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        String outputString = sdf.format(currentTime);

        JSONObject jObjForSave = new JSONObject();


        try {
            JSONObject j = new JSONObject(MCSettingBuildConfig());
            jObjForSave.put("Timestamp", outputString);
            jObjForSave.put("MachineSetting", j);
        } catch (Exception ex1) {
            Log.v("MachineSetting", "Machine build error", ex1);
        }

        try {
            JSONArray jarray = new JSONArray(Recipe.getInstance().buildConfig());
            jObjForSave.put("Recipe01", jarray);
        } catch (Exception ex1) {
            Log.v("MachineSetting", "Recipe build error", ex1);
        }

        try {
            JSONArray jarray = new JSONArray(Recipe.getInstance().MaterialSaveConfig());
            jObjForSave.put("MaterialSetting", jarray);
        } catch (Exception ex1) {
            Log.v("MachineSetting", "Material build error", ex1);
        }

        // EquipmentSetting is written only while the hardware map is disabled.
        if (!DeviceManager.hardware_map_enable) {
            try {
                JSONObject jdat = new JSONObject(CoffeeControl.getInstance().buildConfig());
                jObjForSave.put("EquipmentSetting", jdat);
            } catch (Exception ex1) {
                Log.v("EquipmentSetting", "EquipmentSetting", ex1);
            }
        }

        try {
            JSONObject jdat = new JSONObject(Recipe.getInstance().buildToppingSetting());
            jObjForSave.put("Topping", jdat);
        } catch (Exception ex1) {
            Log.v("TOPP", "Topping", ex1);
        }

        try
        {
            JSONArray jarray = new JSONArray(Recipe.getInstance().MaterialCodeBuildConfig());
            jObjForSave.put("MaterialCode",jarray);
        } catch (Exception ex1) {
            Log.v("EXCP",Log.getStackTraceString(ex1));
        }


        // The org.json result is reparsed with Gson purely to get indented, pretty-printed output.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jp = new JsonParser();
        Log.v("JSON", jObjForSave.toString());
        JsonElement je = jp.parse(jObjForSave.toString());
        String prettyJsonString = gson.toJson(je);
        return prettyJsonString;
    }

    /**
     * Parsed root of the last configuration document; null until LOAD_CONFIG succeeds.
     */
    private JSONObject jObj = null;
    public String timestamp_config = "";
    public String timestamp_record = "";
    /**
     * Returns the named top-level value as text, or an empty string when the key is missing or no
     * document has been parsed yet (jObj null). Android's org.json getString turns a nested object
     * or array into its JSON text, which is how each section reaches its loader.
     */
    public String getConfigBody(String body)
    {
        try {
            return jObj.getString(body);
        } catch (Exception ex) {
            return "";
        }
    }

    private boolean config_parser_error = false;
    /**
     * Returns false only when the document does not parse. During a test run, a valid dev-branch
     * recipe file replaces the named file.
     */
    public boolean LOAD_CONFIG(String filename)
    {
        String tmps = common.ReadFile(filename);
        if (DeviceManager.getInstance().during_test && common.JsonOK("/cfg/recipe_branch_dev.json")) {
            tmps = common.ReadFile("/cfg/recipe_branch_dev.json");
            LogMachine.getInstance().AddLog("DEV", "Load recipe dev branch.");
        }

        try {
            jObj = new JSONObject(tmps);
        } catch (Exception ex) {
            config_parser_error = true;
            Log.v("Setting", "Parser config error", ex);
            return false;
        }
        config_parser_error = true;

        // Both timestamps are optional; a missing key keeps the previous value.
        try {
            timestamp_config = jObj.getString("Timestamp");
        } catch (Exception ex) {
        }
        try {
            timestamp_record = jObj.getString("RecordTime");
        } catch (Exception ex) {
        }

        Log.v("Setting", "Parser config OK!!");

        try {
            tmps = getConfigBody("MachineSetting");
            if (tmps.length() > 0) {
                Log.v("Manager", "Recipe have data 1 ");
                loadConfig(tmps);
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        // The first four sections are each guarded, so one failing loader does not stop the rest;
        // from SugarSetting on, exceptions propagate to the caller.
        try {
            tmps = getConfigBody("Recipe01");
            if (tmps.length() > 0) {
                Log.v("Manager", "Recipe have data 21");
                Recipe.getInstance().loadConfig(tmps);
                Log.v("Manager", "Recipe have data 22");
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("LOAD_CONFIG", Log.getStackTraceString(ex));
        }

        try {
            tmps = getConfigBody("MaterialSetting");
            if (tmps.length() > 0) {
                Log.v("Manager", "Material have data ");
                Recipe.getInstance().MaterialLoadConfig(tmps);
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        try {
            // Missing CleanProfile or Topping sections fall back to their Init defaults instead of
            // keeping the previous profile.
            tmps = getConfigBody("CleanProfile");
            if (tmps.length() > 0) {
                Log.v("Manager", "Clea  have data");
                Recipe.getInstance().LoadProfileClean(tmps);
            } else {
                Recipe.getInstance().InitProfileClean();
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }


        tmps = getConfigBody("SugarSetting");
        if (tmps.length() > 0) {
            Log.v("Manager", "Sugar have data");
            Recipe.getInstance().SugarLoadConfig(tmps);
        }

        tmps = getConfigBody("IceSetting");
        if (tmps.length() > 0) {
            Log.v("Manager", "Ice have data");
            IceControl.getInstance().loadConfig(tmps);
        }

        tmps = getConfigBody("ICE");
        if (tmps.length() > 0) {
            Log.v("Manager", "Ice2 have data");
            IceControl.getInstance().loadConfig2(tmps);
        }

        tmps = getConfigBody("EquipmentSetting");
        if (tmps.length() > 0) {
            Log.v("Manager", "EquipmentSetting have data");
            CoffeeControl.getInstance().LoadConfigExtendData(tmps);
        }

        tmps = getConfigBody("Topping");
        if (tmps.length() > 0) {
            Log.v("Manager", "ToppingList have data");
            Recipe.getInstance().LoadToppingSetting(tmps);
        } else {
            Recipe.getInstance().InitToppingSetting();
        }

        // Called even when the section is absent, in which case it receives an empty string.
        Recipe.getInstance().MaterialCodeLoadConfig(getConfigBody("MaterialCode"));


        LogMachine.getInstance().SetMonitor(5, "Time stamp " + timestamp_config);
        try
        {
            hwChannel = new HardwareChannel();
        }catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("HW-CH-EXCP", Log.getStackTraceString(ex));
        }
        // Materials are tied to the hardware channel before Apply2, so the auto open/close pass
        // works on the freshly built channel.
        Recipe.getInstance().GetMaterial().HardwareChannelPrepare(hwChannel);
        if(DeviceManager.enable_mat_auto_open_close) {
            Apply2();
            Recipe.getInstance().GetMaterial().LoadRefillValue();
        }
        // Shortens the first recipe-tag export to 15 Trick calls instead of the usual 600.
        count_down_send_recipe_tag = 15;
        LogMachine.getInstance().AddLog("RECIPE", "Cfg=" + data.configNumber + " [" + data.RecipeTag + "]");
        // The option catalogue is built in code only when configure_structure.json reads as empty;
        // otherwise brew_setting keeps an empty list and LoadConfigure has nothing to load.
        String cfg_str = common.ReadFile("/cfg/configure_structure.json");
        brew_setting = new BrewMachineSetting();
        if (cfg_str.length() == 0) {
            configure_data_init_default();
        }
        brew_setting.LoadConfigure();

        // Needs the option item to exist; the lookup itself returns early when a compressor choice
        // was already loaded from its file.
        if (ice_compressor != null)
            LoadCompressorListAndSetValue(getStationID());

        // Created last, so it reads the country file after the other sections have loaded.
        InterSetting = new International();
        return true;
    }

    /**
     * Repeats the hardware-channel part of LOAD_CONFIG without rereading the configuration
     * document.
     */
    public void RELOAD_HWCONFIG() {

        try
        {
            hwChannel = new HardwareChannel();
        }catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("HWCH", Log.getStackTraceString(ex));
        }
        Recipe.getInstance().GetMaterial().HardwareChannelPrepare(hwChannel);
        if(DeviceManager.enable_mat_auto_open_close) {
            Apply2();
            Recipe.getInstance().GetMaterial().LoadRefillValue();
        }
    }

    public HardwareChannel getInstanceHW()
    {
        return hwChannel;
    }

    public void ExportSale() {
    }

    /**
     * Order matters: every material is hidden and every recipe shown first, then materials are
     * re-enabled from the hardware channel, and only then are recipe order and topping groups
     * recomputed from that state.
     */
    private void Apply2() {

        if(DeviceManager.enable_mat_auto_open_close) {
            Recipe.getInstance().GetMaterial().MaterialAllHide();
            Recipe.getInstance().RecipeAllShow();
            Log.v("SALE-APPLY2", "All hide.");


            Recipe.getInstance().GetMaterial().MaterialEnableFollow(hwChannel);


            Recipe.getInstance().RecipeCheckOrder();
            Recipe.getInstance().ToppingGroupUpdateShow();
        }
    }

    /**
     * Only the Recipe01 section of the given document is merged, through Recipe.MergeJson. Returns
     * "ERROR" when the document does not parse and "Merge file " plus the name otherwise, even
     * when there was nothing to merge.
     */
    public String MergeJson(String filename)
    {
        String rets = "Merge file "+filename;
        String need = "";
        need = common.ReadFile2(filename);
        JSONObject jBase = null;
        try {
            jBase = new JSONObject(need);
        } catch (Exception ex) {
            Log.v("MERGE", "Parser config error", ex);
            return "ERROR";
        }

        try {
            String timestamp = jBase.getString("Timestamp");
        }catch (Exception ex){}

        String tmps;
        try {
            tmps = jBase.getString("Recipe01");
        }catch (Exception ex){
            tmps = "";
        }

        if(tmps.length() > 0) {
            Log.v("MERGE", "");
            Recipe.getInstance().MergeJson(tmps);
        }

       return rets;
    }


    /**
     * Falls back to the default English message for a missing array, an index outside it, a null
     * entry or any entry of 4 characters or fewer. Example: with the 8-slot fallback array, index
     * 1 returns its text, index 5 is null and index 8 is out of range, so both of those give the
     * default.
     */
    public String GetStringError(int idx)
    {
        if(data.StrTextShowError == null)
            return "Shoot! This is un expected...";
        if((idx < 0 ) || (idx >= data.StrTextShowError.length))
            return "Shoot! This is un expected...";

        if (data.StrTextShowError[idx] == null)
            return "Shoot! This is un expected...";
        if(data.StrTextShowError[idx].length() > 4)
            return data.StrTextShowError[idx];
        else
            return "Shoot! This is un expected...";
    }

    /**
     * Needs ice_compressor to be non-null. It looks up the station in a tab-separated sheet whose
     * rows have 4 columns, column 1 being the station ID and column 3 the compressor name, and
     * stops at the first row whose ID matches.
     */
    public void LoadCompressorListAndSetValue(String BOXID)
    {
        if (ice_compressor.selected != null) {
            LogMachine.getInstance().AddLog("CPS-LIST","Configured.");
            return;
        }
        LogMachine.getInstance().AddLog("CPS-LIST"," set new config.");

        try {

            String tmps;
            File file = new File(common.getPath() + file_compressor_list);
            Log.v("CPS-LIST", "Load BOXID=" + BOXID);
            if (file.exists()) {

                try (FileInputStream is = new FileInputStream(file);
                     BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                // The first line is read and logged but never split, so it acts as a header row;
                // parsing starts with the second line.
                tmps = reader.readLine();
                while (tmps != null) {

                    Log.v("CPS-LIST", tmps);
                    tmps = reader.readLine();
                    if (tmps == null) break;

                    String[] sp = tmps.split("\t");
                    if(sp.length == 4) {
                        LogMachine.getInstance().LogMon("CPS-LIST","BOXID-> "+sp[1]);
                        if(sp[1].compareTo(BOXID) == 0) {
                            LogMachine.getInstance().AddLog("CPS-LIST", "\tFOUND !");
                            if (using_main_config) {
                                // Match the sheet's compressor name against the option keywords.
                                LogMachine.getInstance().AddLog("CPS-LIST","not configure! ["+sp[3]+"]");
                                // Options are tried in list order, an exact keyword match or a
                                // sheet name that contains the keyword, and the first hit is
                                // selected and written to the option file. Example: a sheet name
                                // "ABC 1.25" matches an option whose keyword is "ABC".
                                for(int ci=0;ci<ice_compressor.option_l.size();ci++)
                                {
                                    if(ice_compressor.option_l.get(ci).key_word.compareTo(sp[3]) == 0) {
                                        ice_compressor.selected = ice_compressor.option_l.get(ci);
                                        ice_compressor.SaveConfig(ice_compressor.selected.key, " from sheet");
                                        LogMachine.getInstance().AddLog("CPS-LIST", "match ci = " + ci);
                                        break;
                                    }else {
                                        if (sp[3].contains(ice_compressor.option_l.get(ci).key_word)) {
                                            ice_compressor.selected = ice_compressor.option_l.get(ci);
                                            ice_compressor.SaveConfig(ice_compressor.selected.key, " from sheet");
                                            LogMachine.getInstance().AddLog("CPS-LIST", "match ci = " + ci);
                                            break;
                                        }
                                    }
                                }
                            } else
                            {
                                // Every list entry whose name1 or name2 equals the sheet name is
                                // saved, so when several match, the last one saved wins.
                                for(int ci=0;ci < MachineSetting.current_compress_list.length;ci++)
                                {
                                    String name1 = common.get_config_data(MachineSetting.current_compress_list[ci],"compressor-name1");
                                    String name2 = common.get_config_data(MachineSetting.current_compress_list[ci],"compressor-name2");
                                    if(name1.compareTo(sp[3]) == 0)
                                    {
                                        SetCompressData(MachineSetting.current_compress_list[ci]);
                                    }
                                    else if(name2.compareTo(sp[3]) == 0)
                                    {
                                        SetCompressData(MachineSetting.current_compress_list[ci]);
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
                }

            }

        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Selects between the option-item compressor path (true) and the stored compressor-list path
     * (false).
     */
    public static boolean using_main_config = true;
    private static String file_compressor_list = "/taldemex_project/sheet/compresso_data.tsv";
    public static String[] current_compress_list;
    public static String[] menu_popup_current_compress_list;
    /**
     * Only runs in list mode. When no list is stored, a four-entry default is saved first; the
     * stored text is split on CRLF into entries, and each popup label is built as name1 " ( "
     * name2 " ) " HP. Example: fields A, B and 0.75 give "A ( B ) 0.75".
     */
    private void load_current_compress_list()
    {
        if (using_main_config) return;

        String need = "";
        need = common.LoadKey("/cfg/current_compress_list");
        if(need.length() == 0) {
            String tmps = "";
            tmps += "compressor-name1=HARN,compressor-name2=HARN,compressor-HP=0.75\r\n";
            tmps += "compressor-name1=แสงชัย,compressor-name2=sangchai,compressor-HP=0.75\r\n";
            tmps += "compressor-name1=Hitachi Scroll,compressor-name2=Hitachi Scroll,compressor-HP=1.00\r\n";
            tmps += "compressor-name1=Embraco,compressor-name2=Embraco1.25,compressor-HP=1.25\r\n";
            common.SaveKey("/cfg/current_compress_list",tmps);
            need = tmps;
        }

        String all[] = need.split("\r\n");

        Log.v("CPS-LIST", "line=" + all.length);
        for (int i = 0; i < all.length; i++) {
            Log.v("CPS-LIST","i="+all[i]);
        }
        current_compress_list = all;
        menu_popup_current_compress_list = new String[all.length];
        for(int i=0;i<all.length;i++){
            menu_popup_current_compress_list[i] = common.get_config_data(current_compress_list[i], "compressor-name1")+" ( ";
            menu_popup_current_compress_list[i] += common.get_config_data(current_compress_list[i], "compressor-name2") + " ) ";
            menu_popup_current_compress_list[i] += common.get_config_data(current_compress_list[i], "compressor-HP");
        }
    }



    /**
     * Stores the whole entry line as the running compressor record; GetCompressData reads it back
     * unchanged.
     */
    public static void SetCompressData(String dat)
    {
        common.SaveKey("/cfg/compressor_running",dat);
    }

    public static String GetCompressData()
    {
        return common.LoadKey("/cfg/compressor_running");
    }

    /**
     * Blank in option-item mode. Shows placeholder question marks only when both name1 and HP are
     * empty, so a record with just a name still formats, leaving the missing fields empty.
     */
    public static String GetCompressShow()
    {
        if(using_main_config)
            return "";

        String tmps = common.LoadKey("/cfg/compressor_running");
        String can1 = common.get_config_data(tmps,"compressor-name1");
        String can2 = common.get_config_data(tmps,"compressor-name2");
        String canp = common.get_config_data(tmps,"compressor-HP");
        if ((can1.length() == 0) && (canp.length() == 0))
            return String.format("   ????   ");
        return String.format("%s ( %s ) HP=%s", can1, can2, canp);
    }

    /**
     * Valid only when name1, name2 and HP are all non-empty.
     */
    public static boolean GetCompressDataValidSetting()
    {
        String tmps = GetCompressData();
        String can1 = common.get_config_data(tmps,"compressor-name1");
        String can2 = common.get_config_data(tmps,"compressor-name2");
        String canp = common.get_config_data(tmps,"compressor-HP");
        return (can1.length() > 0) && (can2.length() > 0) && (canp.length() > 0);
    }

    /**
     * argv[0] is the command word. Two arguments take "all", "ice-fw" or "export"; three arguments
     * set a RecipeTag key in data.RecipeTag. Any other shape returns "FAIL".
     */
    public String __COMMAND_LINE_CFG(String[] argv){

        String rets = "FAIL";
        if (argv.length == 2) {

            if(argv[1].compareTo("all") == 0){
                rets = "";
                configure_data dat;
                // Lists each option item from DeviceManager's brew setting, with its English
                // description right-aligned in 30 characters and its last load status.
                for(int i=0;i<DeviceManager.getInstanceBrewSetting().configure_data_l.size();i++)
                {
                    dat = DeviceManager.getInstanceBrewSetting().configure_data_l.get(i);
                    rets += String.format("%30s\t%s\r\n", dat.description_eng, dat.status_confg);
                }
                return rets+"OK\r\n";
            }

            if(argv[1].compareTo("ice-fw") == 0)
                rets = DeviceManager.getInstance().getInstanceSetting().ice_firmware.ProcessFirmware(false);

            else if(argv[1].compareTo("export") == 0)
            {
                DeviceManager.getInstance().getInstanceSetting().ExportJson("/mnt/sdcard/from_config.json");
                rets = "OK\r\n";
            }

        }else if(argv.length == 3) {

            // Only updates the tag text; xVar sees the new value when the Trick countdown next
            // fires.
            if(argv[1].startsWith("RecipeTag") ) {
                data.RecipeTag = common.set_config_data(data.RecipeTag, argv[1],argv[2]);
                rets = "OK\r\n";
            }

        }


        return rets;

    }

    /**
     * Builds the hardware option catalogue. Each item names the file that holds its selected key
     * and a configType grouping, and lists its choices as key plus two descriptions; options built
     * with true are the defaults LoadConfig falls back to.
     */
    public void configure_data_init_default()
    {

        try {
            // Cleared first so repeated calls do not append duplicate items.
            brew_setting.configure_data_l.clear();

            configure_data clean_whip = new configure_data();
            clean_whip.description_eng = "Wash Brew head version";
            clean_whip.description_other = "ชนิดถ้วยล้าง";
            clean_whip.file_name = "/cfg/clean_model_version";
            clean_whip.Keyword = "CleanVer";
            clean_whip.configType = "part-brew,text=หัวชงและถ้วยล้าง,texteng=Whipper @ Clean";

            configure_data_option_list cln_op1,cln_op2,cln_op3;

            cln_op1 = new configure_data_option_list("0", "SPINNING-WASHING-BOWL","แบบที่ 1");
            cln_op2 = new configure_data_option_list("1", "V2-SPINNING-WASHING-BOWL","แบบที่ 2");
            cln_op3 = new configure_data_option_list("2", "V3-CLEANING-MIXING-BOWL","แบบที่ 3 ( พลาสติก )");

            clean_whip.option_l.add(cln_op1);
            clean_whip.option_l.add(cln_op2);
            clean_whip.option_l.add(cln_op3);
            brew_setting.configure_data_l.add(clean_whip);

            configure_data whipper_type = new configure_data();
            whipper_type.Keyword = "WhipperVersion";
            whipper_type.description_eng = "Whipper type";
            whipper_type.description_other = "ชนิดหัวชง";
            whipper_type.file_name = "/cfg/whipper_version";
            whipper_type.configType = "part-brew,text=หัวชงและถ้วยล้าง,texteng=Whipper @ Clean";

            configure_data_option_list wh1,wh2,wh3,wh4,wh5;

            wh1 = new configure_data_option_list("0", "Whipper only","หัวชงรุ่นเก่า(ไม่มี encoder)");
            wh2 = new configure_data_option_list("1", "Whipper with encoder","หัวชงรุ่นใหม่(มี encoder)");
            wh3 = new configure_data_option_list("2", "Whipper version Rev15 no-encoder ","หัวชงแบบใหม่ Rev15 no-en");
            wh4 = new configure_data_option_list("3", "Whipper version Rev15","หัวชงแบบใหม่ Rev15");
            wh5 = new configure_data_option_list("4", "Whipper fool","หัวชงแบบใหม่ RevNN ");

            whipper_type.option_l.add(wh1);
            whipper_type.option_l.add(wh2);
            whipper_type.option_l.add(wh3);
            whipper_type.option_l.add(wh4);
            whipper_type.option_l.add(wh5);
            brew_setting.configure_data_l.add(whipper_type);


            configure_data nozzle_version = new configure_data();
            // Hidden item: it still loads and saves like the others.
            nozzle_version.hide = true;
            nozzle_version.Keyword = "NozzleVer";
            nozzle_version.description_eng = "Nozzle version";
            nozzle_version.description_other = "แบบหัวจ่ายเวอร์ชั่น";
            nozzle_version.file_name = "/cfg/nozzle_position";
            nozzle_version.configType = "part-brew,text=ตำแหน่งหัวจ่าย,texteng=Nozzle";
            configure_data_option_list nz_ver1,nz_ver2;

            nz_ver1 = new configure_data_option_list("0", "Nozzle Coffee front position","กาแฟอยู่ข้างหน้า");
            nz_ver2 = new configure_data_option_list("1", "Nozzle Coffee behind position","กาแฟอยู่ข้างหลัง");
            nozzle_version.option_l.add(nz_ver1);
            nozzle_version.option_l.add(nz_ver2);
            brew_setting.configure_data_l.add(nozzle_version);

            configure_data ice_gear = new configure_data();
            ice_gear.Keyword = "IceGearSystem";
            ice_gear.description_eng = "ICE gear system.";
            ice_gear.description_other = "ชนิดเกียร์น้ำแข็ง";
            ice_gear.file_name = "/cfg/ice_gear_system";
            ice_gear.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_g1,ice_g2,ice_g3;

            ice_g1 = new configure_data_option_list("1", "Gear 6.8 RPM 80W","เกียร์ 6.8 RPM 80W");
            ice_g2 = new configure_data_option_list("2", "Gear 9.6 RPM 80W","เกียร์ 9.6 RPM 80W");
            ice_g3 = new configure_data_option_list("3", "Gear 13.4 RPM 120W","เกียร์ 13.4 RPM 120W");
            configure_data_option_list ice_g4, ice_g5, ice_g6;
            ice_g4 = new configure_data_option_list("4", "Taldemex Gear 13.4 RPM","เต่าบิน เกียร์ 13.4 RPM");
            ice_g5 = new configure_data_option_list("5", "Taldemex Gear 11 RPM 120W","เต่าบิน เกียร์ 11 RPM 120W");
            ice_g6 = new configure_data_option_list("6", "Taldemex Gear 9.6 RPM 120W","เต่าบิน เกียร์ 9.6 RPM 120W");
            ice_gear.option_l.add(ice_g1);
            ice_gear.option_l.add(ice_g2);
            ice_gear.option_l.add(ice_g3);
            ice_gear.option_l.add(ice_g4);
            ice_gear.option_l.add(ice_g5);
            ice_gear.option_l.add(ice_g6);
            brew_setting.configure_data_l.add(ice_gear);


            configure_data ice_water_input_system = new configure_data();
            ice_water_input_system.Keyword = "IceWaterInputWithColdSystem";
            ice_water_input_system.description_eng = "ICE water input with cool.";
            ice_water_input_system.description_other = "น้ำเข้าแกนน้ำแข็งผ่านหล่อเย็น";
            ice_water_input_system.file_name = "/cfg/machine_ice_water_cold_config";
            ice_water_input_system.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_without, ice_withcool;
            ice_without = new configure_data_option_list("0", "Not install","ไม่ผ่านหล่อเย็น");
            ice_withcool = new configure_data_option_list("1", "installed","ผ่านหล่อเย็น");
            ice_water_input_system.option_l.add(ice_without);
            ice_water_input_system.option_l.add(ice_withcool);
            brew_setting.configure_data_l.add(ice_water_input_system);

            configure_data ice_board_control_type = new configure_data();
            ice_board_control_type.Keyword = "IceBoardControlType";
            ice_board_control_type.description_eng = "ICE board control type";
            ice_board_control_type.description_other = "ชนิดบอร์ดน้ำแข็ง";
            ice_board_control_type.file_name = "/cfg/ice_board_control_type";
            ice_board_control_type.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_normal_board, ice_hot_board;
            ice_normal_board = new configure_data_option_list("1", "REV.C1-02 Modify", "REV.C1-02 Modify");
            ice_hot_board = new configure_data_option_list("2", "REV.C1-01", "REV.C1-01");
            ice_board_control_type.option_l.add(ice_normal_board);
            ice_board_control_type.option_l.add(ice_hot_board);
            brew_setting.configure_data_l.add(ice_board_control_type);


            configure_data ice_bucket_type = new configure_data();
            ice_bucket_type.Keyword = "IceBucketType";
            ice_bucket_type.description_eng = "ICE Bucket type";
            ice_bucket_type.description_other = "ชนิดกระบะน้ำแข็ง";
            ice_bucket_type.file_name = "/cfg/ice_bucket_type";
            ice_bucket_type.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_bucket_org, ice_bucket_new;
            ice_bucket_org = new configure_data_option_list("1", "Original model", "แบบเก่า");
            ice_bucket_new = new configure_data_option_list("2", "New model","แบบใหม่ (พลาสติก)");
            ice_bucket_type.option_l.add(ice_bucket_org);
            ice_bucket_type.option_l.add(ice_bucket_new);
            brew_setting.configure_data_l.add(ice_bucket_type);

            configure_data ice_pipe_type = new configure_data();
            ice_pipe_type.Keyword = "IcePipeType";
            ice_pipe_type.description_eng = "ICE Pipe type";
            ice_pipe_type.description_other = "ชนิดของท่อส่งน้ำแข็ง";
            ice_pipe_type.file_name = "/cfg/ice_pipe_type";
            ice_pipe_type.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_pipe_org, ice_pipe_new;
            ice_pipe_org = new configure_data_option_list("1", "Original model", "แบบเก่า");
            ice_pipe_new = new configure_data_option_list("2", "New model", "แบบใหม่");
            ice_pipe_type.option_l.add(ice_pipe_org);
            ice_pipe_type.option_l.add(ice_pipe_new);
            brew_setting.configure_data_l.add(ice_pipe_type);

            // Kept in a field because the compressor sheet lookup matches against it. Its options
            // use the four-argument constructor, whose second value is the key_word that sheet
            // names are compared with.
            ice_compressor = new configure_data();
            ice_compressor.Keyword = "IceCompressorType";
            ice_compressor.description_eng = "ICE Compressor type";
            ice_compressor.description_other = "ชนิดคอมเพสเซอร์";
            ice_compressor.file_name = "/cfg/ice_compressor";
            ice_compressor.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_com1, ice_com2, ice_com3, ice_com4;
            ice_com1 = new configure_data_option_list("1", "HARN", "HARN 0.75 HP", "HARN 0.75 HP");
            ice_com2 = new configure_data_option_list("2", "sangchai", "sangchai 0.75 HP", "sangchai 0.75 HP");
            ice_com3 = new configure_data_option_list("3", "Hitachi Scroll", "Hitachi Scroll 1.00 HP", "Hitachi Scroll 1.00 HP");
            ice_com4 = new configure_data_option_list("4", "Embraco", "Embraco 1.25 HP", "Embraco 1.25 HP");
            ice_compressor.option_l.add(ice_com1);
            ice_compressor.option_l.add(ice_com2);
            ice_compressor.option_l.add(ice_com3);
            ice_compressor.option_l.add(ice_com4);
            brew_setting.configure_data_l.add(ice_compressor);


            configure_data compress_gen = new configure_data();
            compress_gen.show_only = false;
            compress_gen.Keyword = "ModelCompressorType";
            compress_gen.description_eng = "Model by Compressor Type";
            compress_gen.description_other = "รุ่นขาน้ำแข็ง";
            compress_gen.file_name = "/cfg/model_ice_by_compress_type";
            compress_gen.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list com_press_def, com_press_gen1, com_press_gen2, com_press_gen3, com_press_gen4, com_press_gen5, com_press_gen6, com_press_gen7, com_press_gen8, com_press_gen9, com_press_gen10, com_press_gen11,com_press_gen12,com_press_gen13,com_press_gen14,com_press_gen15,com_press_gen16,com_press_gen17,com_press_gen18,com_press_gen19,com_press_gen20,com_press_gen21;
            // Key "0" is the default, and LoadConfig's containment test makes the longest matching
            // key win. Example: a file holding "21" contains "1", "2" and "21", and "21" is
            // selected because it comes last.
            com_press_def = new configure_data_option_list("0", "???", "ยังไม่ได้กำหนด",true);
            com_press_gen1 = new configure_data_option_list("1", "EC-14.28-1C10IG2", "EC-14.28-1C10IG2");
            com_press_gen2 = new configure_data_option_list("2", "GC-11.88-1C10IMG2", "GC-11.88-1C10IMG2");
            com_press_gen3 = new configure_data_option_list("3", "CL-15.33-1C10IMG2", "CL-15.33-1C10IMG2");
            com_press_gen4 = new configure_data_option_list("4", "EC-27.8-2C10IMG2", "EC-27.8-2C10IMG2");
            com_press_gen5 = new configure_data_option_list("5", "HS-15.9-2C10IMG2", "HS-15.9-2C10IMG2");
            com_press_gen6 = new configure_data_option_list("6", "HS-15.9-1C10IG2", "HS-15.9-1C10IG2");
            com_press_gen7 = new configure_data_option_list("7", "EC-27.8-1C15IG2", "EC-27.8-1C15IG2");
            com_press_gen8 = new configure_data_option_list("8", "KT-22.3-1C10IG2", "KT-22.3-1C10IG2");
            com_press_gen9 = new configure_data_option_list("9", "EC-27.8-1C20IG2", "EC-27.8-1C20IG2");
            com_press_gen10 = new configure_data_option_list("10", "EC-27.8-1C20IG3", "EC-27.8-1C20IG3");
            com_press_gen11 = new configure_data_option_list("11", "DF-18.00-1C10IMG2-RW", "DF-18.00-1C10IMG2-RW");
            com_press_gen12 = new configure_data_option_list("12", "DF-18.00-1C10IG2-RW", "DF-18.00-1C10IG2-RW");
            com_press_gen13 = new configure_data_option_list("13", "EC-14.28-1C10IG2-RW", "EC-14.28-1C10IG2-RW");
            com_press_gen14 = new configure_data_option_list("14", "DF-18.00-1C10IG2-RW (5R)", "DF-18.00-1C10IG2-RW (5R)");
            com_press_gen15 = new configure_data_option_list("15", "DF-16.15-1C10IG2-RW (5R)", "DF-16.15-1C10IG2-RW (5R)");
            com_press_gen16 = new configure_data_option_list("16", "DF-23.20-1C10IG2-RW (5R)", "DF-23.20-1C10IG2-RW (5R)");
            com_press_gen17 = new configure_data_option_list("17", "DF-16.15-1C20IG2-RW (2F-C3R)", "DF-16.15-1C20IG2-RW (2F-C3R)");
            com_press_gen18 = new configure_data_option_list("18", "DF-23.20-1C20IG2-RW (2F-C3R)", "DF-23.20-1C20IG2-RW (2F-C3R)");
            com_press_gen19 = new configure_data_option_list("19", "EC-16.80-1C20IG2-RW (2F-C3R)", "EC-16.80-1C20IG2-RW (2F-C3R)");
            com_press_gen20 = new configure_data_option_list("20", "EC-16.80-1C10IG2-RW(5R)", "EC-16.80-1C10IG2-RW(5R)");
            com_press_gen21 = new configure_data_option_list("21", "EC-17.39-1C20IG2-RW(2F-C3R)", "EC-17.39-1C20IG2-RW(2F-C3R)");


            compress_gen.option_l.add(com_press_def);
            compress_gen.option_l.add(com_press_gen1);
            compress_gen.option_l.add(com_press_gen2);
            compress_gen.option_l.add(com_press_gen3);
            compress_gen.option_l.add(com_press_gen4);
            compress_gen.option_l.add(com_press_gen5);
            compress_gen.option_l.add(com_press_gen6);
            compress_gen.option_l.add(com_press_gen7);
            compress_gen.option_l.add(com_press_gen8);
            compress_gen.option_l.add(com_press_gen9);
            compress_gen.option_l.add(com_press_gen10);
            compress_gen.option_l.add(com_press_gen11);
            compress_gen.option_l.add(com_press_gen12);
            compress_gen.option_l.add(com_press_gen13);
            compress_gen.option_l.add(com_press_gen14);
            compress_gen.option_l.add(com_press_gen15);
            compress_gen.option_l.add(com_press_gen16);
            compress_gen.option_l.add(com_press_gen17);
            compress_gen.option_l.add(com_press_gen18);
            compress_gen.option_l.add(com_press_gen19);
            compress_gen.option_l.add(com_press_gen20);
            compress_gen.option_l.add(com_press_gen21);
            brew_setting.configure_data_l.add(compress_gen);


            configure_data ice_compressor_pressure_sensor = new configure_data();
            ice_compressor_pressure_sensor.Keyword = "IceCompressorPressureSensor";
            ice_compressor_pressure_sensor.description_eng = "Compressor Pressure Sensor.";
            ice_compressor_pressure_sensor.description_other = "คอมเพสเซอร์แรงดัน";
            ice_compressor_pressure_sensor.file_name = "/cfg/pressure_sensor";
            ice_compressor_pressure_sensor.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_pressure_on, ice_pressure_off;
            ice_pressure_on = new configure_data_option_list("1", "On", "เปิด",true);
            ice_pressure_off = new configure_data_option_list("2", "Off", "ปิด");
            ice_compressor_pressure_sensor.option_l.add(ice_pressure_on);
            ice_compressor_pressure_sensor.option_l.add(ice_pressure_off);
            brew_setting.configure_data_l.add(ice_compressor_pressure_sensor);


            configure_data ice_sleep_mode_enable = new configure_data();
            ice_sleep_mode_enable.Keyword = "IceEnableSleepMode";
            ice_sleep_mode_enable.description_eng = "Sleep mode";
            ice_sleep_mode_enable.description_other = "Sleep โหมด";
            ice_sleep_mode_enable.file_name = "/cfg/ice_enable_sleep_mode";
            ice_sleep_mode_enable.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_disable_sleep, ice_enable_sleep;
            ice_disable_sleep = new configure_data_option_list("0", "Disable","ปิด",true);
            ice_enable_sleep = new configure_data_option_list("1", "Enable", "เปิด");
            ice_sleep_mode_enable.option_l.add(ice_disable_sleep);
            ice_sleep_mode_enable.option_l.add(ice_enable_sleep);
            brew_setting.configure_data_l.add(ice_sleep_mode_enable);


            configure_data ice_limit_switch = new configure_data();
            ice_limit_switch.Keyword = "IceLimitSwitch";
            ice_limit_switch.description_eng = "Limit switch Ice Cover";
            ice_limit_switch.description_other = "ลิมิตสวิทซ์ฝาถังน้ำแข็ง";
            ice_limit_switch.file_name = "/cfg/ice_switch_cover";
            ice_limit_switch.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";

            configure_data_option_list ice_limit_switch_old, ice_limit_switch_new;
            ice_limit_switch_old = new configure_data_option_list("0", "NC", "NC",true);
            ice_limit_switch_new = new configure_data_option_list("1", "NO", "NO");
            ice_limit_switch.option_l.add(ice_limit_switch_old);
            ice_limit_switch.option_l.add(ice_limit_switch_new);
            brew_setting.configure_data_l.add(ice_limit_switch);


            configure_data soda_freezing_mode = new configure_data();
            soda_freezing_mode.Keyword = "SodaFreezeMode";
            soda_freezing_mode.description_eng = "Soda Freeze mode.";
            soda_freezing_mode.description_other = "โหมดแช่โซดา";
            soda_freezing_mode.file_name = "/cfg/soda_freezing";
            soda_freezing_mode.configType = "part-ice,text=น้ำแข็ง,texteng=ICE";


            configure_data_option_list soda_freezing_1, soda_freezing_2, soda_freezing_3, soda_freezing_4;
            soda_freezing_1 = new configure_data_option_list("0", "P1-600", "P1-600");
            soda_freezing_2 = new configure_data_option_list("1", "P2-300", "P2-300",true);
            soda_freezing_3 = new configure_data_option_list("2", "P1-1900", "P1-1900");
            soda_freezing_4 = new configure_data_option_list("3", "P1-1200", "P1-1200");
            soda_freezing_mode.option_l.add(soda_freezing_1);
            soda_freezing_mode.option_l.add(soda_freezing_2);
            soda_freezing_mode.option_l.add(soda_freezing_3);
            soda_freezing_mode.option_l.add(soda_freezing_4);
            brew_setting.configure_data_l.add(soda_freezing_mode);

            esp_mod_ver = new configure_data();
            esp_mod_ver.show_only = true;
            esp_mod_ver.Keyword = "EspressoModuleVersion";
            esp_mod_ver.description_eng = "Espresso module version";
            esp_mod_ver.description_other = "ชุดทำกาแฟ";
            esp_mod_ver.file_name = "/cfg/espresso_module_version";
            esp_mod_ver.configType = "part-all,text=Espresso Module,texteng=Espresso Module";

            configure_data_option_list espv1, espv2;
            espv1 = new configure_data_option_list("1", "ver 1", "ver 1",true);
            espv2 = new configure_data_option_list("2", "ver 2", "ver 2");
            esp_mod_ver.option_l.add(espv1);
            esp_mod_ver.option_l.add(espv2);
            // Changing the espresso module version puts the machine into its coffee restart state
            // so it can run a self-test.
            esp_mod_ver.after_event = new AfterConfig() {
                @Override
                public void OnConfig(configure_data cfg) {

                    LogMachine.getInstance().AddLog("SETTING", "After config "+ MainMenu.PrivateTag);
                    DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART,
                            " flag need self-test from config change");
                }
            };

            brew_setting.configure_data_l.add(esp_mod_ver);

            configure_data vending_gen = new configure_data();
            vending_gen.show_only = true;
            vending_gen.Keyword = "HardwareGeneration";
            vending_gen.description_eng = "Hardware generation";
            vending_gen.description_other = "รุ่นของตู้";
            vending_gen.file_name = "/cfg/hardware_generation_config";
            vending_gen.configType = "part-all,text=รุ่น,texteng=Generation";

            configure_data_option_list gen1, gen2, gen3, gen31, gen32;
            gen1 = new configure_data_option_list("1", "Gen 2.6", "รุ่น 2.6");
            gen2 = new configure_data_option_list("2", "Gen 2.7", "รุ่น 2.7");
            gen3 = new configure_data_option_list("3", "Gen 2.9", "รุ่น 2.9");
            gen32 = new configure_data_option_list("4", "Gen 3.2", "รุ่น 3.2");
            gen31 = new configure_data_option_list("5", "Gen 3.1", "รุ่น 3.1");
            vending_gen.option_l.add(gen1);
            vending_gen.option_l.add(gen2);
            vending_gen.option_l.add(gen3);
            vending_gen.option_l.add(gen32);
            vending_gen.option_l.add(gen31);
            brew_setting.configure_data_l.add(vending_gen);


            configure_data lidsensor = new configure_data();
            lidsensor.Keyword = "IgnoreLidSensorDetect";
            lidsensor.description_eng = "Sensor LID";
            lidsensor.description_other = "เซนเซอร์ฝา";
            lidsensor.file_name = "/cfg/ignore_lid_error";
            lidsensor.configType = "part-all,text=เซนเซอร์ฝา,texteng=Sensor Lid";

            configure_data_option_list lid_use, lid_ignore;
            lid_use = new configure_data_option_list("0", "Use", "เปิดใช้งาน",true);
            lid_ignore = new configure_data_option_list("1", "Ignore", "ปิดใช้งาน");
            lidsensor.option_l.add(lid_use);
            lidsensor.option_l.add(lid_ignore);
            brew_setting.configure_data_l.add(lidsensor);

            configure_data straw_get_more = new configure_data();
            straw_get_more.Keyword = "StrawGetMore";
            straw_get_more.description_eng = "Straw Request Button";
            straw_get_more.description_other = "ปุ่มขอหลอดเพิ่ม";
            straw_get_more.file_name = "/cfg/straw_get_more";
            straw_get_more.configType = "part-all,text=หลอด,texteng=Straw";

            configure_data_option_list straw_get_more_disable, straw_get_more_enable;
            straw_get_more_disable = new configure_data_option_list("0", "Close","ปิด");
            straw_get_more_enable = new configure_data_option_list("1", "Open", "เปิด",true);
            straw_get_more.option_l.add(straw_get_more_disable);
            straw_get_more.option_l.add(straw_get_more_enable);
            brew_setting.configure_data_l.add(straw_get_more);

        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        // Firmware rules are checked in the order added and the first rule whose conditions all
        // match wins. Each condition requires the content of cfg-filename, with CR and LF removed,
        // to equal keyword exactly.
        try {
            ice_firmware = new IceFirmware();
            ice_firmware_version fw;

            fw = new ice_firmware_version("normal_ice_soda_fw.s19");

            fw.AddMatch("cfg-filename=/cfg/ice_gear_system,keyword=1");
            fw.AddMatch("cfg-filename=/cfg/ice_board_control_type,keyword=1");
            ice_firmware.fw_ver.add(fw);

            fw = new ice_firmware_version("normal_ice_soda_fw.s19");
            fw.AddMatch("cfg-filename=/cfg/ice_gear_system,keyword=2");
            fw.AddMatch("cfg-filename=/cfg/ice_board_control_type,keyword=1");
            ice_firmware.fw_ver.add(fw);

            fw = new ice_firmware_version("hot_ice_soda_fw.s19");
            fw.AddMatch("cfg-filename=/cfg/ice_gear_system,keyword=1");
            fw.AddMatch("cfg-filename=/cfg/ice_board_control_type,keyword=2");
            ice_firmware.fw_ver.add(fw);

            fw = new ice_firmware_version("hot_ice_soda_fw.s19");
            fw.AddMatch("cfg-filename=/cfg/ice_gear_system,keyword=2");
            fw.AddMatch("cfg-filename=/cfg/ice_board_control_type,keyword=2");
            ice_firmware.fw_ver.add(fw);

            // Needs only gear key 3, so any board type matches it.
            fw = new ice_firmware_version("rpm13_ice_soda_fw.s19");
            fw.AddMatch("cfg-filename=/cfg/ice_gear_system,keyword=3");
            ice_firmware.fw_ver.add(fw);
        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        try {
            // Runs firmware selection on the setting instance held by DeviceManager rather than
            // directly on the object just built.
            DeviceManager.getInstance().getInstanceSetting().ice_firmware.ProcessFirmware(true);
        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

    }


    /**
     * Writes the whole option catalogue as pretty-printed JSON; transient fields such as
     * status_confg and selected are left out by Gson.
     */
    public void ExportJson(String filename)
    {
        JSONObject jobj;
        jobj = new JSONObject();

        GsonBuilder gb = new GsonBuilder();
        Type vtype = new TypeToken<BrewMachineSetting>() {}.getType();
        String str = gb.create().toJson(brew_setting, vtype);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jp = new JsonParser();
        Log.v("JSON", str);
        JsonElement je = jp.parse(str);
        String str_save = gson.toJson(je);

        common.WriteFile_FullPath(filename, str_save);
    }


    /**
     * No argument shape produces output yet; it always returns an empty string.
     */
    public String __COMMAND_LINE_SETTING(String[] argv){
        String rets = "";
        if (argv.length == 4) {

            if (argv[1].compareTo("country") == 0) {

            }

        }
        return rets;
    }

    /**
     * Callback an option item can carry in after_event; the espresso module item uses it to
     * request a restart.
     */
    static public interface AfterConfig {
        public void OnConfig(configure_data cfg);
    }



    public class BrewMachineSetting
    {

        public ArrayList<configure_data> configure_data_l = new ArrayList<>();

        /**
         * Items load in list order inside one try, so an exception stops the remaining items from
         * loading; the method still returns true.
         */
        public boolean LoadConfigure()
        {
            try {
                configure_data cfg;
                for (int i = 0; i < GetConfigureSize(); i++) {
                    cfg = configure_data_l.get(i);
                    cfg.LoadConfig();
                }
            }catch (Exception ex)
            {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
            return true;
        }

        public int GetConfigureSize()
        {
            return configure_data_l.size();
        }

        /**
         * Rereads the first item whose Keyword equals key and returns its selected option key.
         * Returns null when no item matches, or when nothing is selected (the null access is
         * caught and logged with the index).
         */
        public String GetConfigureValue(String key)
        {
            int i=0;
            try {
                for (i = 0; i < configure_data_l.size(); i++) {

                    if (key.compareTo(configure_data_l.get(i).Keyword) == 0) {
                        configure_data_l.get(i).LoadConfig();
                        Log.v("SETTING", "Found = " + key + " selected=" + configure_data_l.get(i).selected);
                        return configure_data_l.get(i).selected.key;
                    }
                }
            }catch (Exception ex)
            {
                LogMachine.getInstance().AddLog("EXCP", "I="+i+" Key="+key+" \r\n" + Log.getStackTraceString(ex));
            }
            return null;
        }
    }



    /**
     * One configurable hardware option: the file holding its selected key, its choices, and the
     * runtime selection and status that LoadConfig fills in.
     */
    public class configure_data
    {
        public configure_data()
        {
        }

        @SerializedName("Keyword")
        String Keyword;

        @SerializedName("FileName")
        public String file_name;

        @SerializedName("configType")
        String configType = "";

        @SerializedName("DescriptionEnglish")
        String description_eng;

        @SerializedName("DescriptionOther")
        String description_other;

        @SerializedName("OptionList")
        ArrayList<configure_data_option_list> option_l = new ArrayList<>();

        @SerializedName("Hide")
        public boolean hide;

        @SerializedName("ShowOnly")
        public boolean show_only;

        public AfterConfig after_event = null;

        /**
         * Runtime only, excluded from JSON: the load status text and the chosen option.
         */
        public transient String status_confg = "-";
        public transient configure_data_option_list selected;


        public String getType()
        {
            return configType;
        }

        public String getDescription(boolean eng)
        {
            if(eng) return description_eng;
            return description_other;

        }

        public int GetOptionSize()
        {
            return option_l.size();
        }

        public configure_data_option_list GetOptionIndex(int i)
        {
            return option_l.get(i);
        }

        /**
         * The default is the last option flagged is_default, or null when none is. File content
         * picks an option when it equals or contains that option's key; the loop does not break,
         * so the last matching option wins, and content with extra characters such as a trailing
         * newline still matches.
         */
        public void LoadConfig()
        {
            boolean found = false;
            configure_data_option_list df = null;

            for (int i=0;i<option_l.size();i++) {
                if (option_l.get(i).is_default)
                    df = option_l.get(i);
            }
            if (file_name != null) {
                if (file_name.length() > 0) {
                    String rets = common.ReadFile(file_name);
                    if(rets.length() != 0) {
                        status_confg = "Have config!";
                        for (int i=0;i<option_l.size();i++)
                        {
                            if(option_l.get(i).key.compareTo(rets) == 0)
                            {
                                selected = option_l.get(i);
                                found = true;
                            }else if (rets.contains(option_l.get(i).key))
                            {
                                selected = option_l.get(i);
                                found = true;
                            }
                        }
                    }
                    // Checked before the default is applied, so an item can report "value error!"
                    // while selected ends up holding its default.
                    if(selected == null) status_confg = "value error!";
                } else {
                    status_confg = "Not configure.";
                }
            } else {
                status_confg = "filename not set.";
            }
            // Also runs when the file name is missing or empty, so those items always end up on
            // their default, or on null when none exists.
            if(!found)
            {
                this.selected = df;
                Log.v("SETTING", "Key=" + Keyword+" using default");
            }
        }

        /**
         * Writes the key to the item's file without changing selected; the next LoadConfig picks
         * it up. Does nothing when file_name is null or empty.
         */
        public void SaveConfig(String key,String by)
        {
            LogMachine.getInstance().AddLog("SETTING"," Save "+ key+" to file "+file_name + " by "+by);
            if (file_name != null) {
                if (file_name.length() > 0) {
                    common.WriteFile(file_name, key);
                }
            }
        }

    }

    /**
     * One choice of an option item: key is what gets stored in the file, the descriptions are for
     * display, and key_word is used only for compressor sheet matching.
     */
    public class configure_data_option_list {
        String key;
        public String key_word;
        String desc_eng;
        String desc_other;
        boolean is_default = false;

        public configure_data_option_list(String k, String d1, String d2) {
            this.key = k;
            desc_eng = d1;
            desc_other = d2;
        }

        public configure_data_option_list(String k, String d1, String d2,boolean d) {
            this.key = k;
            desc_eng = d1;
            desc_other = d2;
            this.is_default = d;
        }

        public configure_data_option_list(String k,String keyword, String d1, String d2) {
            this.key = k;
            key_word = keyword;
            desc_eng = d1;
            desc_other = d2;
        }

        public configure_data_option_list(String k, String d1, String d2, int value_start, int value_end) {
            this.key = k;
            desc_eng = d1;
            desc_other = d2;
        }

        public String get_desc(boolean eng) {
            if (eng) return desc_eng;
            else return desc_other;
        }

        public String GetKey() 
        {
            return key;
        }
    }

    public International InterSetting;

    /**
     * Per-country folder prefixes, server URLs and parameters; the UpdatePrefix methods swap the
     * built-in default server prefixes in commands for the configured ones.
     */
    public class CountrySetting
    {
        @SerializedName("PrefixCoffeeMachineFolder")
        public String prefix_coffeemachine_folder;

        @SerializedName("PrefixTicketFolder")
        public String prefix_ticket_folder;

        @SerializedName("FTPServerURL")
        public String url_ftp_server;

        @SerializedName("WGETServerURL")
        public String url_wget_server;

        @SerializedName("TFTPServerURL")
        public String url_tftp_server;


        @SerializedName("Parameter")
        public String[] param;

        public String GetJson()
        {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<CountrySetting>() {}.getType();
            String str = gb.create().toJson(this, vtype);
            return str;
        }

        /**
         * Parses the text as an International wrapper, e.g. {"current":{...}}, and replaces
         * inter.current whole, so defaults are not merged in. Returns false for empty text, bad
         * JSON or a missing current object, leaving inter unchanged.
         */
        public boolean LoadJson(String str,International inter)
        {
            GsonBuilder gb = new GsonBuilder();
            Type vtype = new TypeToken<International>() {}.getType();
            if (str.length() == 0) return false;
            International info = null;
            try {
                info = gb.create().fromJson(str, vtype);
            }catch (Exception ex){
                return false;
            }
            if (info == null || info.current == null) return false;
            inter.current = info.current;
            return true;
        }

        /**
         * Plain text replacement: a command without the default prefix passes through unchanged.
         */
        public String UpdatePrefixWGETServer(String str)
        {
            Log.v("SETTING","Update prefix ["+str+"] replace ["+this.url_wget_server+"]");
            str = str.replace("ftp://10.0.16.228/pub",this.url_wget_server);
            return str;
        }

        public String UpdatePrefixPutTFTPServer(String str)
        {
            Log.v("SETTING","Update prefix ["+str+"] replace ["+this.url_tftp_server+"]");
            str = str.replace("tftp://10.0.16.228",this.url_tftp_server);
            return str;
        }

    }


    public class International
    {
        public CountrySetting current;

        /**
         * Starts from built-in folder and server defaults, then replaces them with cfg_<country
         * short>.json from the country directory when that file reads as non-empty.
         */
        public International()
        {
            current = new CountrySetting();
            current.prefix_coffeemachine_folder = "/";
            current.prefix_ticket_folder = "/";

            current.url_ftp_server = "ftp://10.0.16.228/pub";
            current.url_tftp_server = "tftp://10.0.16.228";
            current.url_wget_server = "ftp://10.0.16.228/pub";

            current.param = new String[10];
            current.param[0] = "PassDefaultEnable=False,PassDef=000000";
            try {
                String shot_country = CountryRoads.GetCountryShort();
                String filename = CountryRoads.GetCountryDirectory() + "cfg_"+ shot_country+".json";
                String info = common.ReadFile(filename);
                LogMachine.getInstance().AddLog("SETTING","Load Country ["+filename+"]");
                Log.v("SETTING","Default["+filename+"] = "+info.length());
                if (info.length() == 0) {
                    Log.v("SETTING","Default["+current.GetJson()+"]");
                } else {
                    current.LoadJson(info, this);
                }

            }catch (Exception ex){
                Log.v("SETTING", Log.getStackTraceString(ex));
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        }

    };

    public class IceFirmware
    {
        public ArrayList<ice_firmware_version> fw_ver = new ArrayList<>();

        /**
         * Returns "Match! using filename = ..." followed by "OK" for a match; with no match the
         * result is "FAILOK\r\n", since "OK" is appended to the initial "FAIL".
         */
        public String ProcessFirmware(boolean exe_now)
        {
            String rets = "FAIL";
            String fw_match_file_name = "";
            for (int i=0;i<fw_ver.size();i++) {
                boolean match = true;
                Log.v("ICE-FW", "---------------------------------------");
                for (int j = 0; j < fw_ver.get(i).match_list.size(); j++) {
                    String part = fw_ver.get(i).match_list.get(j);
                    String fn = common.get_config_data(part, "cfg-filename");
                    String key_word = common.get_config_data(part, "keyword");
                    String val = common.ReadFile(fn);
                    val = val.replace("\r", "");
                    val = val.replace("\n", "");
                    Log.v("ICE-FW", "cfg=[" + fn + "] keyword=[" + key_word + "][" + val+"]");
                    if (val.compareTo(key_word) == 0) {

                    } else {
                        Log.v("ICE-FW", "\tnot match");
                        match = false;
                    }
                }
                if (match) {

                    rets = "Match! using filename = " + fw_ver.get(i).firmware_filename +"\r\n";
                    fw_match_file_name = fw_ver.get(i).firmware_filename;
                    LogMachine.getInstance().AddLog("ICE-FW", "match! ["+fw_match_file_name+"]");
                    break;
                }
            }
            // An upgrade is staged only when a rule matched and the auto-upgrade flag file exists:
            // the flag is removed, the upgrade flag is created and the matched firmware is copied
            // to the fixed name ice_soda_fw.s19.
            if(fw_match_file_name.length() > 0 && common.checkFile("/firmwares/ice_auto_fw_need_upgrade")){
                String cmd = "";
                cmd += "rm /mnt/sdcard/coffeevending/firmwares/ice_auto_fw_need_upgrade;";
                cmd += "touch /mnt/sdcard/coffeevending/firmwares/ice_soda_need_upgrade;";
                cmd += "cp /mnt/sdcard/coffeevending/firmwares/"+fw_match_file_name+" /mnt/sdcard/coffeevending/firmwares/ice_soda_fw.s19;";
                LogMachine.getInstance().AddLog("ICE-FW", "cmd ["+cmd+"]");
                int ret = common.sudo(cmd);
                LogMachine.getInstance().AddLog("ICE-FW", "ret ["+ret+"]");
                // The status tag uses the first 3 characters of the firmware name, e.g.
                // "hot_ice_soda_fw.s19" gives "ICEfwhot".
                String sts_log = "ICEfw"+fw_match_file_name.substring(0,3);
                DeviceManager.getInstance().StatusLog(sts_log);
                rets += "upgrade now\r\n";
                rets += "OK\r\n";
            }else {
                rets += "OK\r\n";
            }
            return rets;
        }

    }

    /**
     * One firmware rule: the firmware file name plus "cfg-filename=...,keyword=..." conditions
     * that must all match; a rule with no conditions matches any configuration.
     */
    public class ice_firmware_version
    {
        public String firmware_filename;
        public ArrayList<String> match_list;

        public void AddMatch(String str)
        {
            match_list.add(str);
        }

        public ice_firmware_version(String fn)
        {
            this.firmware_filename = fn;
            match_list = new ArrayList<>();
        }
    }

    /**
     * Class for load settings machine information.
     */
    public class machinesettinglist {

        /**
         * Gson target for the MachineSetting section; keys follow the SerializedName values.
         */
        @SerializedName("configNumber")
        public int configNumber;

        @SerializedName("temperatureMin")
        int temperatureMin;



        @SerializedName("temperatureMax")
        int temperatureMax;

        @SerializedName("RecipeTag")
        public String RecipeTag;

        @SerializedName("Comment")

        public String[] Comment;

        @SerializedName("StrTextShowError")
        public String[] StrTextShowError;

        @SerializedName("RecipeParameter")
        public RecipeParameter rp_pm;
    };
    /**
     * Nested RecipeParameter object inside the MachineSetting section.
     */
    public class RecipeParameter {

        @SerializedName("StrawMaterialIDDefault")
        public int StrawMaterialIDDefault;

        @SerializedName("LidMaterialIDDefault")
        public int LidMaterialIDDefault;

        @SerializedName("EspressoTest")
        public String EspressoTest;
    };


}
