/*
 * Loads, repairs and saves the vending machine's hardware channel configuration, a JSON file that
 * Gson parses into HardwareConfig, and answers lookups from channel id, channel name or material
 * id to a mapping entry. The constructor first checks the file against a backup copy, restoring it
 * or rebooting when needed. It then reads the file, rewrites the espresso, flush and soda
 * parameter entries, and groups channels into module_setting objects held by a HardwareModule,
 * ending with remove_same to drop duplicate settings. Init builds the static ch_list used for
 * name-to-id lookups and the hardware-version catalog. Trick is meant to be called repeatedly: it
 * runs each module's tricker, recomputes each module's Enable flag, and after a countdown reloads
 * the arm mappings and sets hardware_run, which also gates ScheduleHwModule. Per-channel slot
 * status and error codes live in separate key and status files, not in the JSON.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.VendingRefillBoxConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HardwareChannel {

    /**
     * Returns a Thai display label for a slot status. All eleven constants of SLOT_STAUS_E have a
     * case, so the closing "-" is reached only by a constant that has no case; a null argument
     * throws NullPointerException from the switch itself.
     */
    public static String slot_status_get_string(SLOT_STAUS_E sts){
        switch (sts){
            case SLOT_NO_FEED:
                return "ทำงาน";
            case SLOT_CURRENT_FEED_OUT:
                return "ทำงาน.";
            case SLOT_DONE:
                return "จบทำงาน";
            case SLOT_DISABLE:
                return "ปิด";
            case SLOT_RUNNING:
                return "กำลังทำงาน";
            case SLOT_PAUSE:
                return "หยุดทำงาน";
            case SLOT_ERROR:
                return "มีปัญหา";
            case SLOT_CONFUSED:
                return "กำลังตรวจสอบ";
            case SLOT_DONE_WITH_SUCCESS:
                return "สำเร็จ";
            case SLOT_DONE_WITH_FAIL:
                return "ไม่สำเร็จ";
            case SLOT_HIDE:
                return "ซ่อน";
        }
        return "-";
    }

    /**
     * State of one channel slot. The constant names are written to status files as text and read
     * back with valueOf, so renaming a constant makes existing files unreadable and they fall back
     * to the defaults chosen in LoadSlotStatus and get_slot_status.
     */
    public enum SLOT_STAUS_E {
        SLOT_NO_FEED,
        SLOT_CURRENT_FEED_OUT,
        SLOT_DONE,
        SLOT_DISABLE,
        SLOT_RUNNING,
        SLOT_PAUSE,
        SLOT_ERROR,
        SLOT_CONFUSED,
        SLOT_DONE_WITH_SUCCESS,
        SLOT_DONE_WITH_FAIL,
        SLOT_HIDE,
    }

    /**
     * Name of the main JSON configuration under /cfg. The constructor keeps a second copy named
     * .profile_name.json, and Save writes a dot-prefixed copy of this same name.
     */
    public static final String config_filename = "vending_setting_and_profile_v1.json";

    public static final boolean process_hardware = true;

    /**
     * Placeholder mapping that Init creates with ch_name "dummy"; it is added to neither
     * hardware_channel_list nor hardware_modul_list_by_module, so none of the lookups in this
     * class can return it.
     */
    public mapping dummy = null;
    /**
     * Parsed configuration, assigned in the constructor. Most lookups check it for null and return
     * a default, but ChangeMatIDtoMatID, GetChannelEnable, GetChannelOnline and the ChangeCHName
     * methods read it directly and rely on the constructor having assigned it.
     */
    private HardwareConfig hwCfg = null;
    /**
     * Module groups built in the constructor; Trick, the CLI reports and
     * GetChannelIDModuleFromPayChannel walk its md_list in insertion order.
     */
    public HardwareModule hwModule;

    /**
     * Callback that mapping.set_slot_status invokes when a slot's status actually changes;
     * goto_enable is false only when the new status is SLOT_DISABLE.
     */
    public interface InterfaceEnableDisable {
        void OnChange(boolean goto_enable, mapping mp);
    }

    /**
     * Per-module hook that Trick invokes for every module that has one, and only once hardware_run
     * is true.
     */
    public interface InterfaceTricker {
        void OnTricker(module_setting mds);
    }

    public module_setting arm_mod;
    /**
     * Toggled by the CLI command "d"; when true, the arm tricker logs the per-arm material match
     * and the resulting is_ok decision on every pass.
     */
    private boolean arm_debug_on = false;

    /**
     * Espresso module, registered under module id MAKE_ESPRESSO (100) and covering the three bean
     * channels 101 to 103.
     */
    public module_setting mds_esp;
    /**
     * Cup module whose mp slots are resolved once in the constructor; the arm tricker reads those
     * mappings to enable or disable cup channels that carry an arm's material.
     */
    private module_setting mds_cup;

    private void hardware_arm_check(boolean goto_enable, mapping mp) {
    }

    /**
     * With arm processing enabled, each of the four arm mappings reloads its persisted slot
     * status; otherwise all four are forced to SLOT_RUNNING, which also logs, saves and fires
     * their onchange callback when the state differs. The fixed bound of 4 matches arm_ch, which
     * the constructor builds with exactly four entries.
     */
    public void arm_all_channel_start() {
        if (DeviceManager.enable_process_arm) {
            for (int i = 0; i < 4; i++) {
                arm_ch[i].LoadSlotStatus();
            }
        } else {
            for (int i = 0; i < 4; i++) {
                arm_ch[i].set_slot_status(SLOT_STAUS_E.SLOT_RUNNING);
            }
        }
    }

    /**
     * blender_channel is looked up once in the constructor, so this needs a mapping with ch_id 250
     * to have existed then; if none existed the field is null and this call throws
     * NullPointerException.
     */
    public void blender_channel_start() {
        blender_channel.set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
    }

    /**
     * The four arm mappings, indexed by arm number minus one (ARM1 at index 0). The same objects
     * are stored in the arm module's mp array, so a status change made through either reference is
     * seen by both.
     */
    public mapping arm_ch[];
    public int _tag_number = 0;
    public int[]   counter_arm_trick = new int[8];

    /**
     * Number of Trick exceptions still written with AddLog; after three, later exceptions go to
     * LogMon instead.
     */
    private int frist_log = 3;

    /**
     * Matches the 16-element ch_id and mp arrays that every module_setting allocates, which is why
     * the arm tricker can scan cup slots 0 to 15.
     */
    public static final int max_of_module_can_have_channel = 16;

    /**
     * Slot index 4 in info_hw and in each catalog entry's info_slot; init stores "T" there.
     */
    public static final int vending_type = 4;

    /**
     * Builds the static ch_list by asking GetChannelNameByChHW for every id in two ranges and
     * keeping those whose name is not the "-" sentinel, then appends the four ice-cream ids and
     * calls init for the hardware-version catalog. GetChannelIDFromCHname reads ch_list, so name
     * lookups throw NullPointerException until this has run once.
     */
    public void Init()
    {
        dummy = new mapping();
        dummy.ch_name = "dummy";
        ch_list = new ArrayList<>();

        // Covers powders, syrups, soda, mix and beans (1 to 115). Ids above 254 outside the cup
        // range, such as 991 to 994, 9991 to 9994, 50001 and 65532, never enter ch_list, so
        // GetChannelIDFromCHname returns -1 for names like "TAP1", "ARM1" or "BB1". For example,
        // id 81 gives "SODA" and is kept, while id 70 gives "-" and is skipped.
        for (int i = 0 ; i < 255 ; i++) {
            __channel__ ch = new __channel__();
            String str = GetChannelNameByChHW(i);
            if (str.compareTo("-") != 0) {
                ch.id = i;
                ch.name = str;
                ch_list.add(ch);
            }
        }
        // Covers cups C1 to C5 (60001 to 60005), straws T1 and T2 (61001, 61002) and lids L1 and
        // L2 (62001, 62002); every other id in the range maps to "-".
        for (int i = 60000 ; i < 62010 ; i++) {
            __channel__ ch = new __channel__();
            String str = GetChannelNameByChHW(i);
            if (str.compareTo("-") != 0) {
                ch.id = i;
                ch.name = str;
                ch_list.add(ch);
            }
        }

        {
            // The four ice-cream entries are appended without the sentinel check. 501 and 502 get
            // "ISC1" and "ISC2", but 503 and 504 have no case and are stored with the name "-", so
            // GetChannelIDFromCHname("-") finds 503.
            __channel__ ch = new __channel__();
            ch.id = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_1;
            ch.name = GetChannelNameByChHW(ch.id);
            ch_list.add(ch);
        }

        {
            __channel__ ch = new __channel__();
            ch.id = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_2;
            ch.name = GetChannelNameByChHW(ch.id);
            ch_list.add(ch);
        }

        {
            __channel__ ch = new __channel__();
            ch.id = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_3;
            ch.name = GetChannelNameByChHW(ch.id);
            ch_list.add(ch);
        }

        {
            __channel__ ch = new __channel__();
            ch.id = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_4;
            ch.name = GetChannelNameByChHW(ch.id);
            ch_list.add(ch);
        }

        // init reaches the catalog through DeviceManager.getInstanceHW(), so it assumes that
        // accessor already returns this instance when Init is called.
        init();
    }

    /**
     * Replaces the whole ModelConfig string, for example
     * "arm1=9501,arm2=9502,arm4=9502,arm3=9503,ARM=4", and raises the static need_to_backup flag.
     * It neither writes the file nor calls CoffeeControl.UpdateModelConfig as the constructor
     * does.
     */
    public void SetModel( String v, String by ){
        this.hwCfg.ModelConfig = v;
        LogMachine.getInstance().AddLog("MACHINE-MODEL", "["+v+"] by "+by);
        this.need_to_backup = true;
    }

    public HardwareConfig getHwCfg() {
        return hwCfg;
    }

    /**
     * Linear search returning the first setting whose ch_id equals ch, or null. Entries created
     * with only a material id keep ch_id 0, so a query for channel 0 returns the first such entry.
     */
    public MaterialAndHardwareSetting get_mat_hw_set_by_ch(  int ch  ){
        if(this.hwCfg.mat_and_hw_setting == null){
            Log.v("MAT-CHK", "get_mat_hw_set_by_ch is null");
            return null;
        }
        for( int i=0;i<this.hwCfg.mat_and_hw_setting.size();i++){
            if( this.hwCfg.mat_and_hw_setting.get(i).ch_id == ch ){
                return this.hwCfg.mat_and_hw_setting.get(i);
            }
        }
        return null;
    }

    /**
     * Only the collect == false path searches: it returns the first entry with this ch_id that is
     * not yet marked collected. With collect true nothing can match and the result is always null.
     * The collected flag is transient, so every entry starts unmarked after a load, and
     * ResetFlagCollected clears all marks.
     */
    public MaterialAndHardwareSetting get_mat_hw_set_by_ch(  int ch, boolean collect  ){
        if(this.hwCfg.mat_and_hw_setting == null){
            Log.v("MAT-CHK", "get_mat_hw_set_by_ch is null");
            return null;
        }
        for( int i=0;i<this.hwCfg.mat_and_hw_setting.size();i++){
            if( !collect ) {
                Log.v("MAT-CHK", "\t!Check ch_id ==> "+this.hwCfg.mat_and_hw_setting.get(i).ch_id+ " == "+ch+" col="+this.hwCfg.mat_and_hw_setting.get(i).collected);
                if (this.hwCfg.mat_and_hw_setting.get(i).ch_id == ch && !this.hwCfg.mat_and_hw_setting.get(i).collected ) {
                    Log.v("MAT-CHK", "\t\treturn");
                    return this.hwCfg.mat_and_hw_setting.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the first setting with this material id; entries that carry only a channel parameter
     * have mat_id 0.
     */
    public MaterialAndHardwareSetting get_mat_hw_set_by_matid(  int matid  ){
        if(this.hwCfg.mat_and_hw_setting == null){
            Log.v("MAT-CHK", "get_mat_hw_set_by_ch is null");
            return null;
        }
        for( int i=0;i<this.hwCfg.mat_and_hw_setting.size();i++){
            if( this.hwCfg.mat_and_hw_setting.get(i).mat_id == matid ){
                return this.hwCfg.mat_and_hw_setting.get(i);
            }
        }
        return null;
    }

    /**
     * A file passes only if it is non-empty, parses as HardwareConfig, and holds more than nine
     * Mapping entries. A parse exception is logged and counts as a failure, so a well-formed file
     * with exactly nine mappings also fails.
     */
    private static boolean fileJsonOK(String str){
        String cont = common.ReadFile(str);
        if (cont.length()>0) {
            GsonBuilder gb = new GsonBuilder();
            Type type_arraylist_topic = new TypeToken<HardwareConfig>(){}.getType();
            Gson gs = gb.create();
            HardwareConfig c1 = null;
            try {
                c1 = gs.fromJson(cont, type_arraylist_topic);
            } catch (Exception ex) {
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
            if (c1 != null && c1.hardware_channel_list != null && c1.hardware_channel_list.size()>9) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "arm<N>" key from ModelConfig with -1 as the fallback. With the constructor's
     * default string, arm 3 gives 9503 and arm 4 gives 9502.
     */
    public int GetMatIDFromArmID(int arm_id ){
        String arm_key = "arm"+arm_id;
        int mat_id = common.get_config_data_int(hwCfg.ModelConfig,arm_key,-1);
        return mat_id;
    }

    /**
     * Only arm ids 1 to 4 are checked, through arm_ch[arm_id - 1] of the instance that
     * DeviceManager.getInstanceHW() returns; any other id or status gives false.
     */
    public boolean IsCupPause( int arm_id ){
        if( 1 <= arm_id && arm_id <= 4 ){
            if( DeviceManager.getInstanceHW().arm_ch[arm_id-1].get_slot_status() == SLOT_STAUS_E.SLOT_PAUSE ){
                return true;
            }
        }
        return false;
    }

    /**
     * Startup runs in a fixed order: validate or restore the file, parse it, repair the parameter
     * settings, build the modules, then remove_same. Each of the first three stages has its own
     * try/catch, so an exception in one stage leaves its fields partly filled and the next stage
     * still runs. Whether an exception can leave hwCfg null therefore decides whether the later
     * stages can work at all.
     */
    public HardwareChannel()
    {
        // If the main file validates, it is copied over the backup .profile_name.json. Otherwise a
        // valid backup is copied back over the main file. If neither validates, a line is appended
        // to ../last_reboot and a shell command records the reboot cause, syncs and reboots.
        if( fileJsonOK("/cfg/"+config_filename) ) {
            common.sudo("cp -f /mnt/sdcard/coffeevending/cfg/"+config_filename+" /mnt/sdcard/coffeevending/cfg/.profile_name.json");
        }else{
            if( fileJsonOK("/cfg/.profile_name.json") ) {
                LogMachine.getInstance().VendingLog("PROFILE", "Recovery profile!");
                common.sudo("cp -f /mnt/sdcard/coffeevending/cfg/.profile_name.json /mnt/sdcard/coffeevending/cfg/"+config_filename);
            }else{
                common.WriteFileAppend("../last_reboot","Hardware channel load file "+common.GetDateTimeNow()+"\r\n");
                common.sudo("echo -n \"SYSTEM SHUTDOWN\" > /mnt/sdcard/coffeevending/reboot_cause; sync; reboot;");
            }
        }
        // The file is read again after the branch above, so this picks up a copy restored from the
        // backup. The reboot command is only issued, so the code continues to this read.
        String cont = common.ReadFile("/cfg/" + config_filename);

        try {
            GsonBuilder gb = new GsonBuilder();
            Type type_arraylist_topic = new TypeToken<HardwareConfig>() {
            }.getType();
            Gson gs = gb.create();
            hwCfg = null;
            // Gson returns null for empty content, which is replaced by an empty HardwareConfig
            // below. Malformed JSON throws instead and lands in the catch, leaving hwCfg null for
            // the following stages.
            hwCfg = gs.fromJson(cont, type_arraylist_topic);
            if (hwCfg == null) {
                hwCfg = new HardwareConfig();
            }
            // A missing or empty Mapping list is replaced by an empty list and saved at once, so
            // the file on disk then contains an empty Mapping array.
            if (hwCfg.hardware_channel_list != null && hwCfg.hardware_channel_list.size() != 0) {
                LogMachine.getInstance().AddLog("HWCH", "Load from file vending_setting_and_profile_v1.json");
            } else {
                hwCfg.hardware_channel_list = new ArrayList<>();
                Save();
            }

            if (hwCfg != null) {
                // Each loaded mapping restores its error-index slot status from its status file
                // and starts marked online.
                for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                    Log.v("HWCH", "Init MatID=" + hwCfg.hardware_channel_list.get(i).mat_id + " ChID=" + hwCfg.hardware_channel_list.get(i).ch_id);
                    hwCfg.hardware_channel_list.get(i).LoadSlotStatus();
                    hwCfg.hardware_channel_list.get(i).__online = true;
                }

                // The default string assigns material 9501 to arm 1, 9502 to arms 2 and 4, and
                // 9503 to arm 3, with an arm count of 4. The resulting config is passed to
                // CoffeeControl whether it was loaded or defaulted.
                if (hwCfg.ModelConfig == null) {
                    hwCfg.ModelConfig = "arm1=9501,arm2=9502,arm4=9502,arm3=9503,ARM=4";
                }
                CoffeeControl.getInstance().UpdateModelConfig(hwCfg.ModelConfig);
            }
        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        try {
            if (hwCfg.mat_and_hw_setting != null) {
                // Remembers the entry whose ch_id is MAKE_ESPRESSO (100) as hw_espresso and the
                // one whose ch_id is SODA_CHANNEL (81) as hw_soda; if several match, the last one
                // wins. Both fields are static, so a value from an earlier instance is kept when
                // no entry matches and also skips the defaults below.
                for (int m = 0; m < hwCfg.mat_and_hw_setting.size(); m++) {
                    if (hwCfg.mat_and_hw_setting.get(m).mat_id > 0) {
                        Log.v("HW-SET", "Mat=" + hwCfg.mat_and_hw_setting.get(m).mat_id + " pm=" + hwCfg.mat_and_hw_setting.get(m).mat_param);
                    }
                    if (hwCfg.mat_and_hw_setting.get(m).ch_id > 0) {
                        Log.v("HW-SET", "Mat=" + hwCfg.mat_and_hw_setting.get(m).ch_id + " pm=" + hwCfg.mat_and_hw_setting.get(m).ch_param);
                    }
                    if (hwCfg.mat_and_hw_setting.get(m).ch_id == MAKE_ESPRESSO) {
                        hw_espresso = hwCfg.mat_and_hw_setting.get(m);
                    }
                    if (hwCfg.mat_and_hw_setting.get(m).ch_id == SODA_CHANNEL) {
                        hw_soda = hwCfg.mat_and_hw_setting.get(m);
                    }
                    if (hwCfg.mat_and_hw_setting.get(m).mat_id == 9502) {
                    }
                }
            } else {
                hwCfg.mat_and_hw_setting = new ArrayList<MaterialAndHardwareSetting>();
            }
            // With no espresso entry, a default with esp_water=80 is appended. Because the rewrite
            // steps below match "clean_beforebrew=30,esp_water=80" as a substring, this new entry
            // becomes esp_water=50 within the same run.
            if (hw_espresso == null) {
                MaterialAndHardwareSetting mas = new MaterialAndHardwareSetting();
                mas.ch_id = HardwareChannel.MAKE_ESPRESSO;
                mas.ch_param = "clean_beforebrew=30,esp_water=80,delay=27,chid=" + HardwareChannel.MAKE_ESPRESSO + ",minweight_for_record=9.0";
                hwCfg.mat_and_hw_setting.add(mas);
                hw_espresso = mas;
            }
            {
                // get_mat_and_hw_setting matches by substring and returns the first hit. When no
                // esp_water=100 entry exists, one is inserted at index 0, and the removal two
                // blocks below then finds that same entry first and deletes it. When one already
                // exists, the first existing one is removed instead.
                int slot = hwCfg.get_mat_and_hw_setting("clean_beforebrew=120,esp_water=100");
                if (slot == -1) {
                    MaterialAndHardwareSetting mas = new MaterialAndHardwareSetting();
                    mas.ch_id = HardwareChannel.MAKE_ESPRESSO;
                    mas.ch_param = "clean_beforebrew=120,esp_water=100,delay=27,chid=" + HardwareChannel.MAKE_ESPRESSO + ",minweight_for_record=9.0";
                    hwCfg.mat_and_hw_setting.add(0, mas);
                }
            }
            {
                // Removes only the first entry containing "clean_beforebrew=120,esp_water=180"; a
                // second copy would stay until remove_same or a later start.
                int slot = hwCfg.get_mat_and_hw_setting("clean_beforebrew=120,esp_water=180");
                if (slot >= 0) {
                    hwCfg.RemoveIndex(slot);
                }
            }
            {
                int slot = hwCfg.get_mat_and_hw_setting("clean_beforebrew=120,esp_water=100");
                if (slot >= 0) {
                    hwCfg.RemoveIndex(slot);
                }
            }
            {
                // Rewrites the first entry containing "clean_beforebrew=30,esp_water=80" to the
                // full esp_water=50 string. The substring test also matches longer values, for
                // example "esp_water=800".
                int slot = hwCfg.get_mat_and_hw_setting("clean_beforebrew=30,esp_water=80");
                if (slot >= 0) {
                    hwCfg.mat_and_hw_setting.get(slot).ch_param = "clean_beforebrew=30,esp_water=50,delay=27,chid=100,minweight_for_record=9.0";
                }
            }
            {
                // Matches the canonical prefix, trailing comma included, and rewrites the whole
                // parameter to the canonical string, discarding any edited delay, chid or weight
                // value that followed the prefix.
                int slot = hwCfg.get_mat_and_hw_setting("clean_beforebrew=30,esp_water=50,");
                if (slot >= 0) {
                    hwCfg.mat_and_hw_setting.get(slot).ch_param = "clean_beforebrew=30,esp_water=50,delay=27,chid=100,minweight_for_record=9.0";
                }
            }
            {
                // Repeats the esp_water=80 rewrite because each lookup handles only the first
                // match; a second such entry is converted here.
                int slot = hwCfg.get_mat_and_hw_setting("clean_beforebrew=30,esp_water=80");
                if (slot >= 0) {
                    hwCfg.mat_and_hw_setting.get(slot).ch_param = "clean_beforebrew=30,esp_water=50,delay=27,chid=100,minweight_for_record=9.0";
                }
            }

            // The flush setting is found by substring or, when missing, appended under ch_id
            // CHANNEL_TIME_ALWAYS_CHECK (65534). A marker file records "null" or "OK" for which
            // case happened. The removal a few blocks below deletes the first entry containing
            // this same substring, so the static hw_flush_espresso can end up referring to an
            // object that is no longer in the list and is therefore not saved.
            hw_flush_espresso = hwCfg.get_mat_and_hw_setting_2("clean_afterbrew_none_coffee=30,esp_water=5");
            if (hw_flush_espresso == null) {
                MaterialAndHardwareSetting mas = new MaterialAndHardwareSetting();
                mas.ch_id = CHANNEL_TIME_ALWAYS_CHECK;
                mas.ch_param = "clean_afterbrew_none_coffee=30,esp_water=5,delay=10,chid=" + HardwareChannel.MAKE_ESPRESSO;
                hwCfg.mat_and_hw_setting.add(mas);
                hw_flush_espresso = mas;
                common.WriteFile_FullPath("/mnt/sdcard/hw_flush", "null");
            } else {
                common.WriteFile_FullPath("/mnt/sdcard/hw_flush", "OK");
            }
            {
                // Ensures a 65534 entry carrying
                // espresso_module_after_min_prepar_press_position=29 exists; ScheduleHwModule
                // reads that key as its idle threshold in minutes.
                int slot = hwCfg.get_mat_and_hw_setting("espresso_module_after_min_prepar_press_position=29");
                if (slot < 0) {
                    MaterialAndHardwareSetting mas = new MaterialAndHardwareSetting();
                    mas.ch_id = CHANNEL_TIME_ALWAYS_CHECK;
                    mas.ch_param = "espresso_module_after_min_prepar_press_position=29";
                    hwCfg.mat_and_hw_setting.add(mas);
                }
            }
            {
                int slot = hwCfg.get_mat_and_hw_setting("clean_afterbrew_none_coffee=30,esp_water=5");
                if (slot >= 0) {
                    hwCfg.RemoveIndex(slot);
                }
            }

            // Soda defaults are appended only when the scan above found no ch_id 81 entry and no
            // earlier instance had set the static hw_soda.
            if (hw_soda == null) {
                MaterialAndHardwareSetting mas = new MaterialAndHardwareSetting();
                mas.ch_id = SODA_CHANNEL;
                mas.ch_param = "clean_beforebrew=30,onvalve=20,delay=3,chid="+ SODA_CHANNEL;
                hwCfg.mat_and_hw_setting.add(mas);
                hw_soda = mas;
            }
        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        try {
            // Modules are appended to md_list in the order below. Lookups that scan md_list return
            // the first module listing a channel, so this order decides which module reports a
            // channel's errors.
            hwModule = new HardwareModule();

            // Each add_code registers an error number. When SendNow is false,
            // module_setting.get_error_code reports a disabled-channel code only if it appears in
            // this list and returns 0 for any other code.
            mds_esp = hwModule.AddChannel(HardwareChannel.MAKE_ESPRESSO);
            mds_esp.ch_id[0] = HardwareChannel.BEAN_CHANNEL1;
            mds_esp.ch_id[1] = HardwareChannel.BEAN_CHANNEL2;
            mds_esp.ch_id[2] = HardwareChannel.BEAN_CHANNEL3;
            mds_esp.Enable = true;

            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_PRESS_E.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_POWDER_E.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_WEIGHT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_MORE_FLOW.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ERROR_MORE_FLOW.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_VALUE_WAS_SWING.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_MORE_VALUE_WAS_SWING.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_TRAY_OPEN_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_TRAY_CLOSE_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CONFIG_WEIGHT_SCALE_OF_BEAN_ABNORMAL.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_8_SEC.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_7_SEC.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_PREVENT_STEAM_POSITION_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_TO_CLEAN_POSITION_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_FROM_CLEAN_POSITION_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_CLOSE_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_OPEN_TIMEOUT.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_CURRENT_SENSOR_ERROR.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_CURRENT_SENSOR_ERROR.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_CLEAN_FLUSH_TIMEOUT_BY_ENCODER_ERROR.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_ENCODER_ERROR.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_ENCODER_ERROR.GetNumberSend());
            mds_esp.add_code( backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_MOTOR_TIMEOUT.GetNumberSend());

            // Powder module 9998 covering channels 1 to 11. Its mp array is not filled, so its
            // mappings are resolved on demand. With no codes registered and SendNow false, it
            // reports the last channel's code only when every mapped powder channel is
            // error-disabled.
            module_setting mds2 = hwModule.AddChannel(HardwareChannel.POWER_TOWER_CHANNEL);
            mds2.ch_id[0] = HardwareChannel.MACHINE_CHANNEL_POWDER_1;
            mds2.ch_id[1] = HardwareChannel.MACHINE_CHANNEL_POWDER_2;
            mds2.ch_id[2] = HardwareChannel.MACHINE_CHANNEL_POWDER_3;
            mds2.ch_id[3] = HardwareChannel.MACHINE_CHANNEL_POWDER_4;
            mds2.ch_id[4] = HardwareChannel.MACHINE_CHANNEL_POWDER_5;
            mds2.ch_id[5] = HardwareChannel.MACHINE_CHANNEL_POWDER_6;
            mds2.ch_id[6] = HardwareChannel.MACHINE_CHANNEL_POWDER_7;
            mds2.ch_id[7] = HardwareChannel.MACHINE_CHANNEL_POWDER_8;
            mds2.ch_id[8] = HardwareChannel.MACHINE_CHANNEL_POWDER_9;
            mds2.ch_id[9] = HardwareChannel.MACHINE_CHANNEL_POWDER_10;
            mds2.ch_id[10] = HardwareChannel.MACHINE_CHANNEL_POWDER_11;
            mds2.Enable = true;

            // Cup module 60000 covering C1 to C5. The lookups that fill mp below run before
            // hardware_modul_list_by_module is built, so only entries in hardware_channel_list can
            // be found.
            mds_cup = hwModule.AddChannel(HardwareChannel.MACHINE_MODULE_CUP);
            mds_cup.ch_id[0] = HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1;
            // These lookups run before hardware_modul_list_by_module is built near the end of this
            // block. Each cup channel therefore has to be found in hardware_channel_list. A miss
            // leaves that slot's mapping null.
            mds_cup.mp[0] = GetChannelMapping(mds_cup.ch_id[0]);
            mds_cup.ch_id[1] = HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2;
            mds_cup.mp[1] = GetChannelMapping(mds_cup.ch_id[1]);
            mds_cup.ch_id[2] = HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3;
            mds_cup.mp[2] = GetChannelMapping(mds_cup.ch_id[2]);
            mds_cup.ch_id[3] = HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4;
            mds_cup.mp[3] = GetChannelMapping(mds_cup.ch_id[3]);
            mds_cup.ch_id[4] = HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5;
            mds_cup.mp[4] = GetChannelMapping(mds_cup.ch_id[4]);
            mds_cup.Enable = true;

            // Arm module 9997. Its mp slots are filled later from arm_ch. SendNow true makes
            // get_error_code report the last non-zero code of any disabled arm at once, without
            // needing every arm disabled and without the add_code filter.
            module_setting mds_arm = hwModule.AddChannel(HardwareChannel.ARM_CHANNEL);
            mds_arm.ch_id[0] = HardwareChannel.ARM_CHANNEL_1;
            mds_arm.ch_id[1] = HardwareChannel.ARM_CHANNEL_2;
            mds_arm.ch_id[2] = HardwareChannel.ARM_CHANNEL_3;
            mds_arm.ch_id[3] = HardwareChannel.ARM_CHANNEL_4;
            mds_arm.Enable = true;
            mds_arm.SendNow = true;

            {
                // Ice-cream module 500 covering 501 to 504, with SendNow false and no registered
                // codes.
                module_setting mds_ice_scream = hwModule.AddChannel(HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_BEGIN);
                mds_ice_scream.ch_id[0] = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_1;
                mds_ice_scream.ch_id[1] = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_2;
                mds_ice_scream.ch_id[2] = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_3;
                mds_ice_scream.ch_id[3] = HardwareChannel.MACHINE_CHANNEL_ICE_SCREAM_4;
                mds_ice_scream.Enable = true;
                mds_ice_scream.SendNow = false;
            }

            // For each arm N it reads the material assigned by "arm<N>" in ModelConfig and sets
            // is_ok when some arm slot mapped to that material is neither user- nor
            // error-disabled. It then drives every cup channel carrying that material. If the
            // material is enabled but no arm is usable, online cup channels are user-disabled. If
            // the material is disabled but an arm is usable, user-disabled cup channels are
            // enabled again. The other two combinations change nothing.
            mds_arm.tricker = new InterfaceTricker() {
                @Override
                public void OnTricker( module_setting mds ) {
                    if (DeviceManager.enable_process_arm) {
                        try {
                            // Arm mappings receive their mat_id from the model config in Trick's
                            // countdown step, the same step that sets hardware_run. Because
                            // hardware_run gates this callback, the ids are already filled when it
                            // runs.
                            for (int j = 0; j < CoffeeControl.getInstance().GetArmMaxCount(); j++) {
                                String arm_key = "arm" + (j + 1);
                                int mat_id = common.get_config_data_int(hwCfg.ModelConfig, arm_key, -1);
                                boolean is_ok = false;

                                Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
                                if (mat_info == null) {
                                    LogMachine.getInstance().LogMon("HW-CH", " mat error=" + arm_key + " mat_id=" + mat_id);
                                } else {
                                    // Only slots 0 to 3 have a non-zero id and a mapping, so
                                    // arm_ch[i] is indexed only inside its four entries even
                                    // though the loop runs to 16.
                                    for (int i = 0; i < mds.ch_id.length; i++) {
                                        if (mds.ch_id[i] > 0 && mds.mp[i] != null && mat_id == mds.mp[i].mat_id) {
                                            if (arm_debug_on)
                                                LogMachine.getInstance().LogMon("HW-CH", "arm=" + arm_key + " matid=" + mat_id + " sts=" + arm_ch[i].get_slot_status(1) + " sts=" + arm_ch[i].get_slot_status(0));
                                            if (arm_ch[i].get_slot_online_status_not_hw()) {
                                                is_ok = true;
                                            }
                                        }
                                    }

                                    if (arm_debug_on)
                                        LogMachine.getInstance().LogMon("HW-MDS", "mat id = " + mat_id + " = " + is_ok + " mat-dis=" + mat_info.disable);
                                    // The material's own disable flag chooses the branch; is_ok
                                    // says whether at least one arm carrying the material is
                                    // usable.
                                    if (mat_info.disable) {
                                        if (!is_ok) {
                                        } else {
                                            // Scans all 16 cup slots; only slots 0 to 4 can hold
                                            // mappings, and a slot whose mapping was not found at
                                            // construction is skipped.
                                            for (int sl = 0; sl < max_of_module_can_have_channel; sl++) {
                                                if (mds_cup.mp[sl] != null && mat_id == mds_cup.mp[sl].mat_id) {
                                                    if (mds_cup.mp[sl].get_slot_status(Material.__INDEX_FOR_USER_DISABLE) == SLOT_STAUS_E.SLOT_DISABLE) {
                                                        if (!mds_cup.mp[sl].get_slot_online_status_not_hw()) {
                                                            SetChannelEnable(mds_cup.ch_id[sl], Material.__INDEX_FOR_USER_DISABLE, "Module arm2 ");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // Only cup channels that are currently online, meaning
                                        // neither user- nor error-disabled, are user-disabled, so
                                        // repeated passes do not keep writing the status file.
                                        if (!is_ok) {
                                            for (int sl = 0; sl < max_of_module_can_have_channel; sl++) {
                                                if (mds_cup.mp[sl] != null && mat_id == mds_cup.mp[sl].mat_id) {
                                                    if (mds_cup.mp[sl].get_slot_online_status_not_hw()) {
                                                        SetChannelDisable(mds_cup.ch_id[sl], Material.__INDEX_FOR_USER_DISABLE, "Module arm ", 0);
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
                }
            };

            LogMachine.getInstance().AddLog("HW-CH", "Check 1");

            // Whipper module 9995 holds only BLENDER_AND_BREW (250); its single channel decides
            // its Enable flag in Trick.
            module_setting mds4 = hwModule.AddChannel(HardwareChannel.WHIPPER_CHANNEL);
            mds4.ch_id[0] = HardwareChannel.BLENDER_AND_BREW;
            mds4.Enable = true;

            // The ice and soda modules use alias ids from ALIAS_CHANNEL, 100002 and 100001, so
            // they cannot collide with real channel ids such as 254 or 81.
            module_setting mds_ice = hwModule.AddChannel(HardwareChannel.ICE_HARDWARE_CHANNEL);
            mds_ice.ch_id[0] = HardwareChannel.ICE_CONTROL_CHANNEL;
            mds_ice.Enable = true;


            module_setting mds_soda = hwModule.AddChannel(HardwareChannel.SODA_HARDWARE_CHANNEL);
            mds_soda.ch_id[0] = HardwareChannel.SODA_CHANNEL;
            mds_soda.Enable = true;

            // The touch-screen module uses 65532 both as its module id and as its only channel,
            // which resolves to the touch-screen mapping added to the module list below.
            module_setting mds5 = hwModule.AddChannel(HardwareChannel.TOUCH_SCREEN_MODULE);
            mds5.ch_id[0] = HardwareChannel.TOUCH_SCREEN_MODULE;
            mds5.Enable = true;

            // Default model parameter when the file has none; the CLI "model-param" command edits
            // this string in memory.
            if (hwCfg.ModelParameter == null) {
                hwCfg.ModelParameter = "wasteSize=20000,wastePercentAlarm=90";
            }

            // This list is transient and rebuilt on every start. GetChannelMapping searches
            // hardware_channel_list first, so an entry in the file with the same ch_id, for
            // example 9991, would be returned instead of the in-memory arm mapping created here.
            hwCfg.hardware_modul_list_by_module = new ArrayList<mapping>();
            {
                mapping mp = new mapping();
                mp.ch_id = HardwareChannel.TOUCH_SCREEN_MODULE;
                mp.ch_name = GetChannelNameByChHW(mp.ch_id);
                mp.mat_id = 0;
                hwCfg.hardware_modul_list_by_module.add(mp);
            }

            {
                mapping mp1 = new mapping();
                mp1.ch_id = HardwareChannel.ARM_CHANNEL_1;
                mp1.ch_name = GetChannelNameByChHW(mp1.ch_id);
                mp1.mat_id = 0;
                hwCfg.hardware_modul_list_by_module.add(mp1);
                mp1.__onchange = new InterfaceEnableDisable(){
                    @Override
                    public void OnChange( boolean goto_enable, mapping mp ) {
                        hardware_arm_check(goto_enable, mp);
                    }
                };

                mapping mp2 = new mapping();
                mp2.ch_id = HardwareChannel.ARM_CHANNEL_2;
                mp2.ch_name = GetChannelNameByChHW(mp2.ch_id);
                mp2.mat_id = 0;
                hwCfg.hardware_modul_list_by_module.add(mp2);
                mp2.__onchange = new InterfaceEnableDisable(){
                    @Override
                    public void OnChange( boolean goto_enable, mapping mp ) {
                        hardware_arm_check(goto_enable, mp);
                    }
                };

                mapping mp3 = new mapping();
                mp3.ch_id = HardwareChannel.ARM_CHANNEL_3;
                mp3.ch_name = GetChannelNameByChHW(mp3.ch_id);
                mp3.mat_id = 0;
                hwCfg.hardware_modul_list_by_module.add(mp3);
                mp3.__onchange = new InterfaceEnableDisable(){
                    @Override
                    public void OnChange( boolean goto_enable, mapping mp ) {
                        hardware_arm_check(goto_enable, mp);
                    }
                };

                mapping mp4 = new mapping();
                mp4.ch_id = HardwareChannel.ARM_CHANNEL_4;
                mp4.ch_name = GetChannelNameByChHW(mp4.ch_id);
                mp4.mat_id = 0;
                hwCfg.hardware_modul_list_by_module.add(mp4);
                mp4.__onchange = new InterfaceEnableDisable(){
                    @Override
                    public void OnChange( boolean goto_enable, mapping mp ) {
                        hardware_arm_check(goto_enable, mp);
                    }
                };

                LogMachine.getInstance().AddLog("HW-CH", "Check 2");
                // arm_ch and mds_arm.mp share the same four objects, so IsCupPause, the arm
                // tricker and the CLI arm commands all act on one state per arm.
                arm_ch = new mapping[4];
                arm_ch[0] = mp1;
                mds_arm.mp[0] = mp1;
                arm_ch[1] = mp2;
                mds_arm.mp[1] = mp2;
                arm_ch[2] = mp3;
                mds_arm.mp[2] = mp3;
                arm_ch[3] = mp4;
                mds_arm.mp[3] = mp4;
            }
            // Resolved after the module list exists, so a 250 entry can come from either list; the
            // value is null when neither has one.
            blender_channel = GetChannelMapping(BLENDER_AND_BREW);
            Log.v("HW-CH","blender_channel="+blender_channel);

        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
        }
        // Runs outside any try, after every default entry has been added, so duplicates from the
        // file or from the repairs above are pruned before the next Save. Setting the static
        // hardware_loaded afterwards is what lets Trick do any work.
        this.hwCfg.remove_same();
        LogMachine.getInstance().AddLog("HW-CH", "Check 3");
        this.hardware_loaded = true;
    }

    /**
     * Returns an empty string only when hwCfg is null; after construction ModelConfig has at least
     * the default value.
     */
    public String GetModelConfig(){
        if(hwCfg!=null) {
            return hwCfg.ModelConfig;
        }
        return "";
    }


    /**
     * Returns true as soon as any mapping carries the material id, whatever that mapping's slot
     * status or disable flags are.
     */
    public boolean CheckMaterialIDEnable( int mat_id )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).mat_id == mat_id ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first mapping carrying the material is examined; its user-index status, read from
     * the status file, must equal SLOT_HIDE.
     */
    public boolean CheckChannelHide( int mat_id )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).mat_id == mat_id ) {
                    return hwCfg.hardware_channel_list.get(i).get_slot_status(Material.__INDEX_FOR_USER_DISABLE) == SLOT_STAUS_E.SLOT_HIDE;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first module slot listing id that has a mapping. It returns false if that mapping
     * is user-disabled or error-disabled and true otherwise. A matching slot without a mapping
     * lets the search continue, and false is returned when no mapping is ever found.
     */
    public boolean GetHardwareModuleChannelEnable( int id ) {
        for (int i = 0; i < DeviceManager.getInstanceHW().hwModule.md_list.size(); i++) {
            module_setting md = DeviceManager.getInstanceHW().hwModule.md_list.get(i);
            for (int j = 0; j < md.ch_id.length; j++) {
                if (md.ch_id[j] == id) {
                    mapping mp = GetChannelMapping(md.ch_id[j]);
                    if (mp != null) {
                        if( mp.get_slot_status(Material.__INDEX_FOR_USER_DISABLE) == SLOT_STAUS_E.SLOT_DISABLE ){
                            return false;
                        }
                        if( mp.get_slot_status(Material.__INDEX_FOR_ERROR_DISABLE) == SLOT_STAUS_E.SLOT_DISABLE ){
                            return false;
                        }else{
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Online() asks the cup and lid sensors for channels 60001 to 60005, 62001 and 62002 and is
     * true for every other channel, so this report only shows offline cup or lid channels.
     */
    public String __get_hardware_status() {
        String str = "Hardware Channel status.\n\n";
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                str += String.format("MatID=%8d ch=%6d (%6s  ) status=%26s Online=%s \r\n",hwCfg.hardware_channel_list.get(i).mat_id,hwCfg.hardware_channel_list.get(i).ch_id,hwCfg.hardware_channel_list.get(i).ch_name , hwCfg.hardware_channel_list.get(i).__slot_status , hwCfg.hardware_channel_list.get(i).Online()+"");
            }
        }
        return str;
    }

    /**
     * seq_idx is a 1-based ordinal among mappings with this material. For mappings [A mat 5, B mat
     * 7, C mat 5], mat 5 with seq_idx 2 returns C; seq_idx 0 or below never reaches zero and
     * yields null.
     */
    public mapping getConfigHardwareChannel( int mat_id , int seq_idx )
    {
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if (mat_id == hwCfg.hardware_channel_list.get(i).mat_id) {
                    Log.v("HWCH", " MatID=" + hwCfg.hardware_channel_list.get(i).mat_id + " ChID=" + hwCfg.hardware_channel_list.get(i).ch_id + " idx=" + seq_idx);
                    seq_idx--;
                    if (seq_idx == 0) {
                        return hwCfg.hardware_channel_list.get(i);
                    }
                }
            }
        }else{
            Log.v("HWCH","NNULL");
        }
        return null;
    }

    /**
     * Uses the first mapping with this channel id and returns its material record, or null when
     * the channel is unknown or the material lookup finds nothing.
     */
    public Material.materialInfo getMatIDFromHardwareChannel( int ch )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( ch == hwCfg.hardware_channel_list.get(i).ch_id ) {
                    return Recipe.getInstance().GetMaterial().GetDataWithID(hwCfg.hardware_channel_list.get(i).mat_id);
                }
            }
        }
        return null;
    }

    /**
     * Returns the stored code of the first mapping with the material, which can be null, unlike
     * the name-based overload, which returns "".
     */
    public String GetMaterialCodeFromConfig( int mat_id )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if (hwCfg.hardware_channel_list.get(i).mat_id == mat_id) {
                    return hwCfg.hardware_channel_list.get(i).MaterialCode;
                }
            }
        }
        return null;
    }

    public String GetChannelNameFromMaterialID( int mat_id )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).mat_id == mat_id ) {
                    return hwCfg.hardware_channel_list.get(i).ch_name;
                }
            }
        }
        return null;
    }

    /**
     * Returns the mapping whose ch_name equals the given name, searching hardware_channel_list
     * only; a null name or a null stored name never matches.
     */
    public mapping GetMappingMaterialCodeFromConfig( String ch_name ) {
        if (hwCfg != null) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if (hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name)) {
                    return hwCfg.hardware_channel_list.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Searches file mappings first, then the in-memory module mappings. It reads
     * hardware_modul_list_by_module without a null check, so it relies on the constructor having
     * built that list.
     */
    public mapping GetChannelMapping( String ch_name ) {
        if (hwCfg != null) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if (hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name)) {
                    return hwCfg.hardware_channel_list.get(i);
                }
            }
            for (int i = 0; i < hwCfg.hardware_modul_list_by_module.size(); i++) {
                if (hwCfg.hardware_modul_list_by_module.get(i).ch_name != null && ch_name != null && hwCfg.hardware_modul_list_by_module.get(i).ch_name.equals(ch_name)) {
                    return hwCfg.hardware_modul_list_by_module.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns "" both for an unknown channel and for a null stored code, so callers cannot tell
     * the two apart.
     */
    public String GetMaterialCodeFromConfig( String ch_name )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    if( hwCfg.hardware_channel_list.get(i).MaterialCode == null ){
                        return "";
                    }
                    return String.format("%s", hwCfg.hardware_channel_list.get(i).MaterialCode );
                }
            }
        }
        return "";
    }

    public String GetMaterialNameFromConfig( String ch_name )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    if( hwCfg.hardware_channel_list.get(i).MaterialName == null ){
                        return "";
                    }
                    return String.format("%s", hwCfg.hardware_channel_list.get(i).MaterialName );
                }
            }
        }
        return "";
    }

    /**
     * 0 means either an unknown channel or a stored step of 0.
     */
    public int GetRefillPerStepFromConfig( String ch_name )
    {
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    return hwCfg.hardware_channel_list.get(i).RefillValuePerStep;
                }
            }
        }
        return 0;
    }

    public int GetBoxTypeFromConfig( String ch_name )
    {
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    return hwCfg.hardware_channel_list.get(i).BoxType;
                }
            }
        }
        return 0;
    }

    /**
     * Returns "UNKNOWN" both for an unknown channel and for a null stored box name.
     */
    public String GetBoxNameFromConfig( String ch_name )
    {
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    if( hwCfg.hardware_channel_list.get(i).BoxName == null ){
                        return "UNKNOWN";
                    }
                    return String.format("%s", hwCfg.hardware_channel_list.get(i).BoxName );
                }
            }
        }
        return "UNKNOWN";
    }

    public int GetBoxWeightFromConfig( String ch_name )
    {
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    return hwCfg.hardware_channel_list.get(i).BoxWeight;
                }
            }
        }
        return 0;
    }

    /**
     * Updates the first mapping named box_config.ch_name and reports whether anything counted as
     * changed; it does not save the file. A non-null incoming name always sets the result to true,
     * even when it is empty, in which case the stored name is kept, or when it equals the stored
     * name.
     */
    public boolean SaveBoxConfig( VendingRefillBoxConfig.BoxConfig box_config )
    {
        String ch_name = box_config.ch_name;
        int box_type = 0;
        String box_name = "";
        int box_weight = 0;

        boolean is_update = false;
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {

                    box_type = hwCfg.hardware_channel_list.get(i).BoxType;
                    if( box_type != box_config.box_type ){
                        hwCfg.hardware_channel_list.get(i).BoxType = box_config.box_type;
                        is_update = true;
                    }

                    box_name = hwCfg.hardware_channel_list.get(i).BoxName;
                    if( box_name == null ){
                        box_name = "";
                    }
                    if( box_config.box_name != null ){

                        if(!box_config.box_name.equals("")) {
                            if (!box_name.equals(box_config.box_name)) {
                                hwCfg.hardware_channel_list.get(i).BoxName = box_config.box_name;
                            }
                        }
                        is_update = true;
                    }

                    box_weight = hwCfg.hardware_channel_list.get(i).BoxWeight;
                    if( box_weight != box_config.box_weight ){
                        hwCfg.hardware_channel_list.get(i).BoxWeight = box_config.box_weight;
                        is_update = true;
                    }

                    return is_update;
                }
            }
        }
        return is_update;
    }

    /**
     * Sets the code on every mapping with this name, not only the first, and does not save.
     */
    public void SetMaterialCodeFromConfig( String ch_name , String mat_code )
    {
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {
                    hwCfg.hardware_channel_list.get(i).MaterialCode = mat_code;
                }
            }
        }
    }

    /**
     * Rules per field: a null incoming code or name is ignored; a stored null takes the incoming
     * value even when it is ""; otherwise only a non-empty, different value replaces it. The
     * refill step changes only for a positive, different value. For example, stored "ABC" with
     * incoming "" stays "ABC" and contributes false. Only the first mapping with the name is
     * updated and nothing is saved.
     */
    public boolean UpdateMaterialDetailFromConfig( String ch_name , String incoming_mat_code , String incoming_mat_name , int incoming_refill_per_step )
    {
        String mat_code = "";
        String mat_name = "";
        int refill_per_step = 0;

        boolean is_update = false;
        if( hwCfg != null ) {
            for( int i = 0 ; i < hwCfg.hardware_channel_list.size() ; i++ ) {
                if( hwCfg.hardware_channel_list.get(i).ch_name != null && ch_name != null && hwCfg.hardware_channel_list.get(i).ch_name.equals(ch_name) ) {

                    mat_code = hwCfg.hardware_channel_list.get(i).MaterialCode;
                    if( incoming_mat_code != null ) {
                        if( mat_code == null ){
                            hwCfg.hardware_channel_list.get(i).MaterialCode = incoming_mat_code;
                            is_update = true;
                        }else if( mat_code != null && !incoming_mat_code.equals("") && !mat_code.equals(incoming_mat_code) ) {
                            hwCfg.hardware_channel_list.get(i).MaterialCode = incoming_mat_code;
                            is_update = true;
                        }
                    }

                    mat_name = hwCfg.hardware_channel_list.get(i).MaterialName;
                    if( incoming_mat_name != null) {
                        if( mat_name == null ){
                            hwCfg.hardware_channel_list.get(i).MaterialName = incoming_mat_name;
                            is_update = true;
                        }else if( mat_name != null && !incoming_mat_name.equals("") && !mat_name.equals(incoming_mat_name) ) {
                            hwCfg.hardware_channel_list.get(i).MaterialName = incoming_mat_name;
                            is_update = true;
                        }
                    }

                    refill_per_step = hwCfg.hardware_channel_list.get(i).RefillValuePerStep;
                    if( incoming_refill_per_step > 0 ) {
                        if (refill_per_step != incoming_refill_per_step) {
                            hwCfg.hardware_channel_list.get(i).RefillValuePerStep = incoming_refill_per_step;
                            is_update = true;
                        }
                    }

                    return is_update;
                }
            }
        }
        return is_update;
    }

    /**
     * Serializes hwCfg and writes the main file. Only when common.JsonOK accepts the written file
     * is the same text also written to the dot-prefixed copy. Transient state such as the module
     * list, collected flags and slot status is not part of the text.
     */
    public void Save() {
        String str = BuildString();

        LogMachine.getInstance().VendingLog("SETTING", "Saved");
        common.WriteFile("/cfg/"+config_filename, str);
        if( common.JsonOK("/cfg/"+config_filename) ) {
            common.WriteFile("/cfg/." + config_filename, str);
        }
        LogMachine.getInstance().VendingLog("SETTING", "Saved");
    }

    /**
     * Writes the ./xml_reload marker and copies the given file over the main config through a
     * shell, with the path single-quoted. It returns true only when the copy exits with 0. The
     * in-memory hwCfg is not reloaded here; the new file is read the next time the constructor
     * runs, which the optional restart request leads to.
     */
    public Boolean UpdateFileSetting( String fn  , Boolean reboot )
    {
        LogMachine.getInstance().AddLog("SETTING", "New update from "+fn);
        LogMachine.getInstance().VendingLog("SETTING", "New update from "+fn);
        common.WriteFile("./xml_reload","1");
        int ret = common.sudo("cp -f " + shellQuote(fn) + " /mnt/sdcard/coffeevending/cfg/"+config_filename);
        if( ret == 0 ) {
            if( reboot ){
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP);
            }
            return true;
        }
        return false;
    }


    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'' (close quote, escaped
     * quote, reopen), so a'b becomes 'a'\''b'. A null argument becomes the text 'null' through
     * String.valueOf.
     */
    private static String shellQuote(String s) {
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    /**
     * Serializes with a plain Gson, then parses and re-emits the text with pretty printing. By
     * default Gson leaves out transient fields and fields whose value is null, so null strings
     * such as BoxName are absent from the saved file.
     */
    public String BuildString() {
        GsonBuilder gb = new GsonBuilder();
        Type vtype = new TypeToken<HardwareConfig>() {
        }.getType();
        Gson vendings = gb.create();
        String ret = vendings.toJson(hwCfg, vtype);

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jp = new JsonParser();
        Log.v("JSON", gb.toString());
        JsonElement je = jp.parse(ret);
        String prettyJsonString = gson.toJson(je);
        return prettyJsonString;
    }

    /**
     * Only the first mapping carrying mat_src is moved to mat_des; false means none was found.
     * Nothing is saved.
     */
    public boolean ChangeMatIDtoMatID( int mat_src , int mat_des , String by ) {
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.mat_id == mat_src) {
                map.mat_id = mat_des;
                LogMachine.getInstance().AddLog("MAT-CHANGE", "mat=" + mat_src + " to mat-id=" + mat_des + " by " + by);
                LogMachine.getInstance().VendingLog("MAT-CHANGE", "mat=" + mat_src + " to mat-id=" + mat_des + " by " + by);
                return true;
            }
        }
        return false;
    }

    /**
     * File mappings take precedence over the in-memory module mappings; the module list is
     * null-checked, so this overload also works before the constructor has built that list.
     */
    public mapping GetChannelMapping( int ch )
    {
        if( hwCfg != null ) {
            for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                mapping map = hwCfg.hardware_channel_list.get(i);
                if (map.ch_id == ch) {
                    return map;
                }
            }
            for (int i = 0; hwCfg.hardware_modul_list_by_module != null && i < hwCfg.hardware_modul_list_by_module.size(); i++) {
                mapping map = hwCfg.hardware_modul_list_by_module.get(i);
                if (map.ch_id == ch) {
                    return map;
                }
            }
        }
        return null;
    }

    /**
     * For the error index, the in-memory status is set and saved and the error code file is
     * written. For the user index, only the indexed status file is written and ErrorCode is
     * ignored. Any other idx only logs. The result is true whenever a mapping exists, even if no
     * branch applied.
     */
    public boolean SetChannelDisable( int ch , int idx , String reason , int ErrorCode ) {
        mapping mp = GetChannelMapping(ch);
        if( mp != null ) {
            LogMachine.getInstance().AddLog("CH-CTL", "CH=" + ch + " idx=" + idx + " reason[" + reason + " ] err="+ErrorCode);
            if( idx == Material.__INDEX_FOR_ERROR_DISABLE ) {
                mp.set_slot_status(SLOT_STAUS_E.SLOT_DISABLE);
                mp.set_error_code(ErrorCode);
            }
            else if( idx == Material.__INDEX_FOR_USER_DISABLE ){
                mp.set_slot_status(SLOT_STAUS_E.SLOT_DISABLE,idx);
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors SetChannelDisable: the enabled state is SLOT_CURRENT_FEED_OUT, and for the error
     * index the stored error code is reset to 0.
     */
    public boolean SetChannelEnable( int ch , int idx , String reason ) {
        mapping mp = GetChannelMapping(ch);
        if( mp != null ) {
            LogMachine.getInstance().AddLog("CH-CTL", "CH=" + ch + " idx=" + idx + " reason[" + reason + " ]");
            if( idx == Material.__INDEX_FOR_ERROR_DISABLE ) {
                mp.set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
                mp.set_error_code(0);
            }
            else if( idx == Material.__INDEX_FOR_USER_DISABLE ){
                mp.set_slot_status(SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT,idx);
            }
            return true;
        }
        return false;
    }

    /**
     * Uses only the error-index status of the first mapping with this id; user-disabled channels
     * still report true, and an unknown id reports false.
     */
    public boolean GetChannelEnable( int ch ){
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.ch_id == ch) {
                if( map.get_slot_status() != SLOT_STAUS_E.SLOT_DISABLE ) {
                    return true;
                }else{
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Unlike GetChannelEnable, it keeps scanning after an offline match, so any online mapping
     * with this id makes the result true.
     */
    public boolean GetChannelOnline( int ch ){
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.ch_id == ch) {
                if( map.Online() ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first mapping whose name matches gets the new material; its material record is reset,
     * the refill value is zeroed and the reload marker is written. With no match, a name known to
     * ch_list produces a new mapping instead; for example "P3" resolves to id 3 and a mapping P3
     * is appended. This path does not write the reload marker. A mapping with a null ch_name
     * throws NullPointerException from compareTo.
     */
    public boolean ChangeCHNametoMatID( int mat_des , String str , String by ) {
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.ch_name.compareTo(str) == 0) {
                map.mat_id = mat_des;
                LogMachine.getInstance().AddLog("MAT-CHANGE", "CH-Name=" + str + " to mat-id=" + mat_des + " by " + by);
                LogMachine.getInstance().VendingLog("MAT-CHANGE", "CH-Name=" + str + " to mat-id=" + mat_des + " by " + by);
                Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(map.mat_id);
                if( mat_info != null ){
                    Recipe.getInstance().GetMaterial().ResetRecord(mat_info);
                    mat_info.SetZeroRefillValue();
                }
                common.WriteFile("./xml_reload","1");
                return true;
            }
        }

        if( GetChannelIDFromCHname(str) != -1 ) {
            mapping map = new mapping();
            map.mat_id = mat_des;
            map.ch_id = GetChannelIDFromCHname(str);
            map.ch_name = GetChannelNameByChHW(map.ch_id);
            hwCfg.hardware_channel_list.add(map);
            LogMachine.getInstance().AddLog("MAT-CHANGE", "AddNEW,CH-Name=" + str + " to mat-id=" + mat_des + " by " + by);
            LogMachine.getInstance().VendingLog("MAT-CHANGE", "AddNEW,CH-Name=" + str + " to mat-id=" + mat_des + " by " + by);
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(map.mat_id);
            if( mat_info != null ){
                Recipe.getInstance().GetMaterial().ResetRecord(mat_info);
                mat_info.SetZeroRefillValue();
            }
            return true;
        }

        return false;
    }

    /**
     * disable_ch is transient, so this flag is lost on restart and is not written by Save.
     */
    public boolean ChangeCHNameEnable( String str , boolean enable, String by ) {
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.ch_name.compareTo(str) == 0) {
                map.disable_ch = !enable;
                LogMachine.getInstance().AddLog("MAT-CHANGE", "CH-Name=" + str + " enable="+enable+" by " + by);
                LogMachine.getInstance().VendingLog("MAT-CHANGE", "CH-Name=" + str + " enable="+enable+" by " + by);
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the material association of the first mapping with this name rather than changing its
     * slot status; mat_id is persisted, so the change survives a Save.
     */
    public boolean ChangeCHNameDisable( String str , String by ) {
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.ch_name.compareTo(str) == 0) {
                map.mat_id = 0;
                LogMachine.getInstance().AddLog("MAT-CHANGE", "CH-Name=" + str  + " disable by " + by);
                LogMachine.getInstance().VendingLog("MAT-CHANGE", "CH-Name=" + str  + " disable by " + by);
                return true;
            }
        }
        return false;
    }

    /**
     * Reports where mat_src is mapped by the first match; mat_des does not affect the result.
     */
    public String CheckMatIDtoMatID( int mat_src , int mat_des ) {
        for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
            mapping map = hwCfg.hardware_channel_list.get(i);
            if (map.mat_id == mat_src) {
                return "Found ch-name=" + map.ch_name + " ch=" + map.ch_id;
            }
        }
        return "Not found";
    }

    /**
     * Maps a UI position to a channel name in UI order: 1 to 3 beans, 4 to 21 powders P1 to P18,
     * 22 to 37 syrups, then mix, cups, straws, lid, soda, bubble, taps and ice-cream up to 57. For
     * example idx 4 gives "P1", while the hardware id of P1 is 1. Any other index gives null.
     */
    public static String GetChannelNameFollowUI( int idx ) {
        switch (idx) {
            case 1: return "B1";
            case 2: return "B2";
            case 3: return "B3";
            case 4: return "P1";
            case 5: return "P2";
            case 6: return "P3";
            case 7: return "P4";
            case 8: return "P5";
            case 9: return "P6";
            case 10: return "P7";
            case 11: return "P8";
            case 12: return "P9";
            case 13: return "P10";
            case 14: return "P11";
            case 15: return "P12";
            case 16: return "P13";
            case 17: return "P14";
            case 18: return "P15";
            case 19: return "P16";
            case 20: return "P17";
            case 21: return "P18";
            case 22: return "S1";
            case 23: return "S2";
            case 24: return "S3";
            case 25: return "S4";
            case 26: return "S5";
            case 27: return "S6";
            case 28: return "S7";
            case 29: return "S8";
            case 30: return "S9";
            case 31: return "S10";
            case 32: return "S11";
            case 33: return "S12";
            case 34: return "S13";
            case 35: return "S14";
            case 36: return "S15";
            case 37: return "S16";
            case 38: return "SM1";
            case 39: return "SM2";
            case 40: return "SM3";
            case 41: return "SM4";
            case 42: return "C1";
            case 43: return "C2";
            case 44: return "C3";
            case 45: return "C4";
            case 46: return "C5";
            case 47: return "T1";
            case 48: return "T2";
            case 49: return "L1";
            case 50: return "SODA";
            case 51: return "BB1";
            case 52: return "TAP1";
            case 53: return "TAP2";
            case 54: return "TAP3";
            case 55: return "TAP4";
            case 56: return "ISC1";
            case 57: return "ISC2";
            default: return null;
        }
    }

    /**
     * Exact, case-sensitive match against ch_list, returning -1 when absent. It throws
     * NullPointerException if Init has not built ch_list or if str is null.
     */
    public static int GetChannelIDFromCHname( String str ) {
        for (int i = 0; i < ch_list.size(); i++) {
            if (str.compareTo(ch_list.get(i).name) == 0) {
                return ch_list.get(i).id;
            }
        }
        return -1;
    }

    /**
     * Maps a channel to its out-of-stock error; 81 maps to the soda pump timeout instead, and any
     * unlisted channel maps to MACHINE_NORMAL_E. mapping.get_error_code uses this to hide a
     * channel's own low-stock code.
     */
    public static backEndService.MACHINE_ERROR_CODE err_code_when_low( int ch ) {
        switch (ch) {
            case 1: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_1_OUT_OF_STOCK;
            case 2: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_2_OUT_OF_STOCK;
            case 3: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_3_OUT_OF_STOCK;
            case 4: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_4_OUT_OF_STOCK;
            case 5: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_5_OUT_OF_STOCK;
            case 6: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_6_OUT_OF_STOCK;
            case 7: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_7_OUT_OF_STOCK;
            case 8: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_8_OUT_OF_STOCK;
            case 9: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_9_OUT_OF_STOCK;
            case 10: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_10_OUT_OF_STOCK;
            case 11: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_11_OUT_OF_STOCK;
            case 51: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_1_OUT_OF_STOCK;
            case 52: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_2_OUT_OF_STOCK;
            case 53: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_3_OUT_OF_STOCK;
            case 54: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_4_OUT_OF_STOCK;
            case 55: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_5_OUT_OF_STOCK;
            case 56: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_6_OUT_OF_STOCK;
            case 57: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_7_OUT_OF_STOCK;
            case 58: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_8_OUT_OF_STOCK;
            case 59: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_9_OUT_OF_STOCK;
            case 81: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT;
            case 91: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MIX_1_OUT_OF_STOCK;
            case 92: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MIX_2_OUT_OF_STOCK;
            case 101: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_1_OUT_OF_STOCK;
            case 102: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_2_OUT_OF_STOCK;
            case 103: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_3_OUT_OF_STOCK;
            default: return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
    }

    /**
     * The "-" default is the sentinel Init relies on to skip ids that have no name.
     */
    public static String GetChannelNameByChHW( int ch ) {
        switch (ch) {
            case 1: return "P1";
            case 2: return "P2";
            case 3: return "P3";
            case 4: return "P4";
            case 5: return "P5";
            case 6: return "P6";
            case 7: return "P7";
            case 8: return "P8";
            case 9: return "P9";
            case 10: return "P10";
            case 11: return "P11";
            case 12: return "P12";
            case 13: return "P13";
            case 14: return "P14";
            case 15: return "P15";
            case 16: return "P16";
            case 51: return "S1";
            case 52: return "S2";
            case 53: return "S3";
            case 54: return "S4";
            case 55: return "S5";
            case 56: return "S6";
            case 57: return "S7";
            case 58: return "S8";
            case 59: return "S9";
            case 60: return "S10";
            case 61: return "S11";
            case 62: return "S12";
            case 63: return "S13";
            case 64: return "S14";
            case 65: return "S15";
            case 66: return "S16";
            case 81: return "SODA";
            case 91: return "SM1";
            case 92: return "SM2";
            case 93: return "SM3";
            case 94: return "SM4";
            case 101: return "B1";
            case 102: return "B2";
            case 103: return "B3";
            case 104: return "B4";
            case 105: return "B5";
            case 106: return "B6";
            case 107: return "B7";
            case 108: return "B8";
            case 109: return "B9";
            case 110: return "B10";
            case 111: return "B11";
            case 112: return "B12";
            case 113: return "B13";
            case 114: return "B14";
            case 115: return "B15";
            case 501: return "ISC1";
            case 502: return "ISC2";
            case 991: return "TAP1";
            case 992: return "TAP2";
            case 993: return "TAP3";
            case 994: return "TAP4";
            case 9991: return "ARM1";
            case 9992: return "ARM2";
            case 9993: return "ARM3";
            case 9994: return "ARM4";
            case 50001: return "BB1";
            case 60001: return "C1";
            case 60002: return "C2";
            case 60003: return "C3";
            case 60004: return "C4";
            case 60005: return "C5";
            case 61001: return "T1";
            case 61002: return "T2";
            case 62001: return "L1";
            case 62002: return "L2";
            case 65532: return "TouchScreen";
            default: return "-";
        }
    }

    /**
     * Maps a channel to its pay-timeout error; cup channels 60001 to 60005 map to cup-slot alarms,
     * and unlisted channels map to MACHINE_NORMAL_E.
     */
    public static backEndService.MACHINE_ERROR_CODE GetChannelErrorNumberPayTimeout( int ch ) {
        switch (ch) {
            case 1: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1;
            case 2: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2;
            case 3: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3;
            case 4: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4;
            case 5: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5;
            case 6: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6;
            case 7: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7;
            case 8: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8;
            case 9: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9;
            case 10: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10;
            case 11: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11;
            case 51: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_1;
            case 52: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_2;
            case 53: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_3;
            case 54: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_4;
            case 55: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_5;
            case 56: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_6;
            case 57: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_7;
            case 58: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_8;
            case 81: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SODA_PAY_TIMEOUT_1;
            case 91: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_2;
            case 92: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_3;
            case 101: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT;
            case 102: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT;
            case 103: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT;
            case 60001: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_1;
            case 60002: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_2;
            case 60003: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_3;
            case 60004: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_4;
            case 60005: return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_5;
            default: return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
    }

    /**
     * Rotates powder numbering: channels 1 to 3 become 9 to 11 and channels 4 to 11 become 1 to 8;
     * for example 5 becomes 2. Anything outside 1 to 11 becomes 1.
     */
    public static int MACHINE_POWDER_CH_CONVERT_TO_CH_FRONT( int ch ) {
        switch (ch) {
            case 1: return 9;
            case 2: return 10;
            case 3: return 11;
            case 4: return 1;
            case 5: return 2;
            case 6: return 3;
            case 7: return 4;
            case 8: return 5;
            case 9: return 6;
            case 10: return 7;
            case 11: return 8;
            default: return 1;
        }
    }

    /**
     * Static flag raised by SetModel; it is shared by all instances and is not reset anywhere in
     * this class.
     */
    public static boolean need_to_backup = false;

    public static int MACHINE_CHANNEL_CAN_MAX_PER_MODEL =255;
    public static int ICE_CHANNEL = 71;

    public static final int MAXHavePowderChannel = 11;
    private static int MAX_HAVE_HARDWARE_CHANNEL_PER_MAT = 5;
    public static int MAX_CAN_HAVE_BEAN_SLOT = 3;

    /**
     * ARM_CHANNEL (9997) is the module id; the individual arms are the channels 9991 to 9994.
     */
    public static final int ARM_CHANNEL = 9997;
    public static final int ARM_CHANNEL_1 = 9991;
    public static final int ARM_CHANNEL_2 = 9992;
    public static final int ARM_CHANNEL_3 = 9993;
    public static final int ARM_CHANNEL_4 = 9994;
    public static final int ARM_CHANNEL_BEGIN = 9990;
    public static final int CHANNEL_TURN_ON_PROTECT_DOOR = 65535;
    public static final int DOOR_CUP_CHANNEL = 65501;
    public static final int DOOR_LID_CHANNEL = 65502;
    public static final int ERROR_TIME = -1;
    public static final int IN_TIME = 1;
    public static final int OUT_TIME = 0;
    public static int EspressoModuleVersion;
    public static int NozzleLocationStep;
    public static int WhipperVersion;
    public static final int MACHINE_CHANNEL_ICE_SCREAM_1 = 501;
    public static final int MACHINE_CHANNEL_ICE_SCREAM_2 = 502;
    public static final int MACHINE_CHANNEL_ICE_SCREAM_3 = 503;
    public static final int MACHINE_CHANNEL_ICE_SCREAM_4 = 504;
    public static final int MACHINE_CHANNEL_ICE_SCREAM_BEGIN = 500;
    public static final int MACHINE_CHANNEL_ICE_SCREAM_END = 510;
    /**
     * Slot indices into info_hw and into each catalog entry: 0 holds the entry's own code, 2 the
     * machine variant and 3 the ice/soda module, alongside vending_type at 4.
     */
    public static final int general_version_slot = 0;
    public static final int machine_version_slot = 2;
    public static final int ice_soda_module_version = 3;

    /**
     * Compares against the static, non-final bean ids at call time, so it follows whatever values
     * those fields hold then.
     */
    public static boolean IsBeanChannel(int ch_id) {
        if ((BEAN_CHANNEL1 == ch_id) || (BEAN_CHANNEL2 == ch_id) || (BEAN_CHANNEL3 == ch_id)) {
            return true;
        }
        return false;
    }

    /**
     * Decides by the material's type code, not by channel id, so mp must be non-null and its
     * mat_id set.
     */
    public static boolean IsLeavesChannel(mapping mp) {
        return (Material.GetMaterialType(mp.mat_id) == 11);
    }

    /**
     * Converts a bean channel to a 1-based slot, 101 to 1 and 103 to 3; there is no range check,
     * so 100 gives 0.
     */
    public static int getSlotFromBeanChannel(int ch_id) {
        return (ch_id - BEAN_CHANNEL1 + 1);
    }

    /**
     * Inclusive range 1 to 11; powder ids 12 to 18 have constants but are not treated as powder
     * channels.
     */
    public static boolean IsPowderChannel(int ch_id) {
        return ((MACHINE_CHANNEL_POWDER_1 <= ch_id) && (ch_id <= MACHINE_CHANNEL_POWDER_11));
    }

    /**
     * Mark 4 gen 3 models accept 51 to 59; other models accept 51 to 56, so channel 58 counts as a
     * syrup pump only on gen 3.
     */
    public static boolean IsSyrupPumpChannel(int ch_id) {
        if (DeviceManager.model_mark4_gen3) {
            if (((MACHINE_CHANNEL_SYRUP_1 <= ch_id) && (ch_id <= MACHINE_CHANNEL_SYRUP_9))) {
                return true;
            }
        }
        return ((MACHINE_CHANNEL_SYRUP_1 <= ch_id) && (ch_id <= MACHINE_CHANNEL_SYRUP_6));
    }

    public static boolean IsBubblePumpChannel(int ch_id) {
        return (MACHINE_CHANNEL_PEARL_1 == ch_id);
    }

    // ส่วนเบิ้ล มีอยู่ 2 สถานี ตั้งแต่ 91 ถึง 92
    public static boolean IsMixChannel(int ch_id) {
        return ((MIX1_CHANNEL <= ch_id) && (ch_id <= MIX2_CHANNEL));
    }

    // ส่วนพ่นโซดา หรือ ส่วนฟองอากาศ มีเฉพาะ 81
    public static boolean IsGASChannel(int ch_id) {
        return (SODA_CHANNEL == ch_id);
    }

    // trap ดัก ช่อง ระหว่าง 991 ถึง 999
    public static boolean IsTrapChannel(int ch_id) {
        return ((TRAP1_CHANNEL <= ch_id) && (ch_id <= TRAP9_CHANNEL));
    }

    public final static int TRAP1_CHANNEL = 991;
    public final static int TRAP9_CHANNEL = 999;

    /**
     * Non-final statics; the range checks and switch-free comparisons read their values at call
     * time.
     */
    public static int MACHINE_CHANNEL_POWDER_1 = 1;
    public static int MACHINE_CHANNEL_POWDER_2 = 2;
    public static int MACHINE_CHANNEL_POWDER_3 = 3;
    public static int MACHINE_CHANNEL_POWDER_4 = 4;
    public static int MACHINE_CHANNEL_POWDER_5 = 5;
    public static int MACHINE_CHANNEL_POWDER_6 = 6;
    public static int MACHINE_CHANNEL_POWDER_7 = 7;
    public static int MACHINE_CHANNEL_POWDER_8 = 8;
    public static int MACHINE_CHANNEL_POWDER_9 = 9;
    public static int MACHINE_CHANNEL_POWDER_10 = 10;
    public static int MACHINE_CHANNEL_POWDER_11 = 11;
    public static int MACHINE_CHANNEL_POWDER_12 = 12;
    public static int MACHINE_CHANNEL_POWDER_13 = 13;
    public static int MACHINE_CHANNEL_POWDER_14 = 14;
    public static int MACHINE_CHANNEL_POWDER_15 = 15;
    public static int MACHINE_CHANNEL_POWDER_16 = 16;
    public static int MACHINE_CHANNEL_POWDER_17 = 17;
    public static int MACHINE_CHANNEL_POWDER_18 = 18;

    /**
     * Each syrup id is the previous one plus one, so SYRUP_n equals 50 + n, for example SYRUP_9 =
     * 59 and SYRUP_16 = 66, matching S1 to S16 in GetChannelNameByChHW.
     */
    public static int MACHINE_CHANNEL_SYRUP_1 = 51;
    public static int MACHINE_CHANNEL_SYRUP_2 = MACHINE_CHANNEL_SYRUP_1 + 1;
    public static int MACHINE_CHANNEL_SYRUP_3 = MACHINE_CHANNEL_SYRUP_2 + 1;
    public static int MACHINE_CHANNEL_SYRUP_4 = MACHINE_CHANNEL_SYRUP_3 + 1;
    public static int MACHINE_CHANNEL_SYRUP_5 = MACHINE_CHANNEL_SYRUP_4 + 1;
    public static int MACHINE_CHANNEL_SYRUP_6 = MACHINE_CHANNEL_SYRUP_5 + 1;
    public static int MACHINE_CHANNEL_SYRUP_7 = MACHINE_CHANNEL_SYRUP_6 + 1;
    public static int MACHINE_CHANNEL_SYRUP_8 = MACHINE_CHANNEL_SYRUP_7 + 1;
    public static int MACHINE_CHANNEL_SYRUP_9 = MACHINE_CHANNEL_SYRUP_8 + 1;
    public static int MACHINE_CHANNEL_SYRUP_10 = MACHINE_CHANNEL_SYRUP_9 + 1;
    public static int MACHINE_CHANNEL_SYRUP_11 = MACHINE_CHANNEL_SYRUP_10 + 1;
    public static int MACHINE_CHANNEL_SYRUP_12 = MACHINE_CHANNEL_SYRUP_11 + 1;
    public static int MACHINE_CHANNEL_SYRUP_13 = MACHINE_CHANNEL_SYRUP_12 + 1;
    public static int MACHINE_CHANNEL_SYRUP_14 = MACHINE_CHANNEL_SYRUP_13 + 1;
    public static int MACHINE_CHANNEL_SYRUP_15 = MACHINE_CHANNEL_SYRUP_14 + 1;
    public static int MACHINE_CHANNEL_SYRUP_16 = MACHINE_CHANNEL_SYRUP_15 + 1;

    public static int MACHINE_CHANNEL_PEARL_1 = 121;

    public static int SODA_CHANNEL = 81; // GAS PUMP
    public static int MIX1_CHANNEL = 91;
    public static int MIX2_CHANNEL = 92;

    public static int BEAN_CHANNEL1 = 101;
    public static int BEAN_CHANNEL2 = 102;
    public static int BEAN_CHANNEL3 = 103;

    /**
     * Module ids share values with other constants: 9998 is also BLENDER_AND_CLEAN_V2, and 60000
     * is also MACHINE_CHANNEL_NO_CUP. Code that compares by value cannot tell these apart.
     */
    public static int POWER_TOWER_CHANNEL = 9998;
    public static int MACHINE_MODULE_CUP = 60000;
    public static int WHIPPER_CHANNEL = 9995;
    public static int ICE_CHANNEL_PAY_TO_CUP = 76;

    public static int ESPRESSO_WATER_TIME = 65533;
    public static int ESPRESSO_WATER_ALL_TIME = 65531;

    public static int MAKE_ESPRESSO = 100;
    /**
     * ESPRESSO_CHANNEL has the same value as BEAN_CHANNEL1 (101).
     */
    public static int ESPRESSO_CHANNEL = 101;
    public static int CHECK_ESPRESSO_TIME_CHANNEL = 99;
    public static int MAKE_ESPRESSO_MODULE_VERSION_2 = 120;
    public static int BEAN_GRINDER = 111;
    public static int BEAN_GRINDER_NO_STEAM = 111;
    public static int MAKE_TEA_ON_ESPRESSO_MODULE_VERSION_2 = 119;

    public static int BLENDER_AND_BREW = 250;
    public static int WATER_COLD = 251;
    public static int WATER_HOT = 251;
    public static int ICE_CONTROL_CHANNEL = 254;
    public static int BLENDER_AND_CLEAN = 9999;
    public static int BLENDER_AND_CLEAN_V2 = 9998;
    public static int TOUCH_SCREEN_MODULE = 65532;
    public static final int CHANNEL_TOTAL_ESPRESSO_TIME = 65531;

    public static int CLEAR_CODE_TOP_BOARD_CHANNEL = 65501;
    public static int CLEAR_CODE_BOTTOM_BOARD_CHANNEL = 65502;
    public static int CLEAR_CODE_FRONT_BOARD_CHANNEL = 65503;
    public static int CLEAR_CODE_ICE_BOARD_CHANNEL = 65504;
    public static int CLEAR_CODE_ALL_BOARD_CHANNEL = 65500;
    public static boolean channel_configuration_turnon = false;

    public static int MACHINE_CHANNEL_NO_CUP = 60000;
    public static int MACHINE_CHANNEL_CUP_SLOT1 = 60001;
    public static int MACHINE_CHANNEL_CUP_SLOT2 = 60002;
    public static int MACHINE_CHANNEL_CUP_SLOT3 = 60003;
    public static int MACHINE_CHANNEL_CUP_SLOT4 = 60004;
    public static int MACHINE_CHANNEL_CUP_SLOT5 = 60005;

    public static int MACHINE_CHANNEL_STRAW = 61000;
    public static int MACHINE_CHANNEL_STRAW1 = 61001;
    public static int MACHINE_CHANNEL_STRAW2 = 61002;

    public static int MACHINE_CHANNEL_LID = 62000;
    public static int MACHINE_CHANNEL_LID1 = 62001;
    public static int MACHINE_CHANNEL_LID2 = 62002;

    /**
     * Returns the 1-based position inside its group: cups 60001 to 60005 give 1 to 5, straws 61001
     * and 61002 give 1 and 2, and lid 62001 gives 1. Lid 62002 and any other id give -1.
     */
    public static int __get_hw_ch_mark_iii(int ch) {
        if (MACHINE_CHANNEL_CUP_SLOT1 <= ch && ch <= MACHINE_CHANNEL_CUP_SLOT5) {
            return (ch - MACHINE_CHANNEL_CUP_SLOT1 + 1);
        } else if (ch == MACHINE_CHANNEL_STRAW1) {
            return 1;
        } else if (ch == MACHINE_CHANNEL_STRAW2) {
            return 2;
        } else if (ch == MACHINE_CHANNEL_LID1) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * Alias ids are 100000 plus the argument, giving 100002 for ice and 100001 for soda; the
     * static method can be called here during class initialization even though it is declared
     * below.
     */
    public static int ICE_HARDWARE_CHANNEL = ALIAS_CHANNEL(2);
    public static int SODA_HARDWARE_CHANNEL = ALIAS_CHANNEL(1);
    public static int ALIAS_CHANNEL(int v) {
        return 100000 + v;
    }

    /**
     * The checks run in order and the first match wins; everything unmatched, cups and ice
     * channels included, maps to posi_ice_e. Whether 57 to 59 count as syrup depends on the gen 3
     * model flag.
     */
    public static CoffeeControl.DISC_POSITION_ENUM get_disc_position_from(int ch) {
        if (IsPowderChannel(ch)) {
            return CoffeeControl.DISC_POSITION_ENUM.posi_powder_e;
        } else if (IsBeanChannel(ch)) {
            return CoffeeControl.DISC_POSITION_ENUM.posi_espresso_ii;
        } else if (IsSyrupPumpChannel(ch)) {
            return CoffeeControl.DISC_POSITION_ENUM.posi_syrup_ii;
        } else if (IsGASChannel(ch)) {
            return CoffeeControl.DISC_POSITION_ENUM.posi_soda_mix;
        } else if (IsMixChannel(ch)) {
            return CoffeeControl.DISC_POSITION_ENUM.posi_soda_mix;
        } else {
            return CoffeeControl.DISC_POSITION_ENUM.posi_ice_e;
        }
    }

    /**
     * Cup slots C1 to C5 and lids L1 and L2 query live sensors, with the 0-based slot numbers 0 to
     * 4 and 0 to 1; every other channel counts as available.
     */
    public static boolean AvailableChannel(int ch) {
        if (ch == MACHINE_CHANNEL_CUP_SLOT1) {
            if (DeviceManager.enable_hardware_cup_c1_with_slot) {
                if (CoffeeControl.getInstance().isCupInSlot(0)) {
                    return true;
                }
            } else if (CoffeeControl.getInstance().isCupInSlot(0)) {
                return true;
            }
        } else if (ch == MACHINE_CHANNEL_CUP_SLOT2) {
            if (CoffeeControl.getInstance().isCupInSlot(1)) {
                return true;
            }
        } else if (ch == MACHINE_CHANNEL_CUP_SLOT3) {
            if (CoffeeControl.getInstance().isCupInSlot(2)) {
                return true;
            }
        } else if (ch == MACHINE_CHANNEL_CUP_SLOT4) {
            if (CoffeeControl.getInstance().isCupInSlot(3)) {
                return true;
            }
        } else if (ch == MACHINE_CHANNEL_CUP_SLOT5) {
            if (CoffeeControl.getInstance().isCupInSlot(4)) {
                return true;
            }
        } else if (ch == MACHINE_CHANNEL_LID1) {
            if (CoffeeControl.getInstance().GetLidStatusSLotID(0)) {
                return true;
            }
        } else if (ch == MACHINE_CHANNEL_LID2) {
            if (CoffeeControl.getInstance().GetLidStatusSLotID(1)) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Dispatches CLI commands by argument count. Five arguments are channel, verb, reason and
     * code; four are channel, verb and text; two are a report keyword; three are a keyword and a
     * value. argv[0] is never read. Unknown verbs leave the result as "".
     */
    public String __COMMAND(String[] argv) {
        String outs = "";
        if (argv.length == 5) {
            int ch = RemoteManagement.GetInteger(argv[1], -1);
            Log.v("CLI", "CH = " + ch);
            // The two checks are not chained with else, but their strings differ, so at most one
            // runs.
            if (argv[2].compareToIgnoreCase("disable-with-code") == 0) {
                int err_code = RemoteManagement.GetInteger(argv[4], 0);
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(ch, argv[3], err_code);
                outs = "OK";
            }
            if (argv[2].compareToIgnoreCase("enable-check-code") == 0) {
                int err_code = RemoteManagement.GetInteger(argv[4], 0);
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(ch, argv[3], err_code);
                outs = "OK";
            }
        }
        if (argv.length == 4) {
            int ch = RemoteManagement.GetInteger(argv[1], -1);

            Log.v("CLI", "ARG=" + argv.length + " CH = " + ch + " argv[2]=" + argv[2]);

            // A value of 0 stamps the current time; any other value N records the time N minutes
            // ago, so 30 records half an hour ago.
            if (argv[2].compareToIgnoreCase("set-last-use") == 0) {
                int diff_time = RemoteManagement.GetInteger(argv[3], -1);
                try {
                    if (diff_time == 0) {
                        SetTimeLastUseCH(ch);
                    } else {
                        SetTimeLastUseCH(ch, diff_time);
                    }
                    outs += "OK";
                } catch (Exception ex) {
                    outs = Log.getStackTraceString(ex);
                }
            } else if (argv[2].compareToIgnoreCase("mat-mode") == 0) {
                int mat_id = RemoteManagement.GetInteger(argv[1], -1);
                if (AddOrUpdate(mat_id, argv[3])) {
                    outs = "OK";
                } else {
                    outs = "error";
                }
            } else if (argv[2].compareToIgnoreCase("modelpm") == 0) {

            } else if (argv[2].compareToIgnoreCase("disableover") == 0) {
                Recipe.getInstance().GetMaterial().__override_disable_material_by_channel(ch, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("enableover") == 0) {
                Recipe.getInstance().GetMaterial().__override_enable_material_by_channel(ch, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("disable") == 0) {
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(ch, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("dislow") == 0) {
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(ch, "cause disable low");
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("enable") == 0) {
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(ch, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("#disable") == 0) {
                SetChannelDisable(ch, Material.__INDEX_FOR_ERROR_DISABLE, argv[3], 0);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("#enable") == 0) {
                SetChannelEnable(ch, Material.__INDEX_FOR_ERROR_DISABLE, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("enable-with-low") == 0) {
                Recipe.getInstance().GetMaterial().__enable_material_with_low_by_channel(ch, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("enable-with-pay") == 0) {
                Recipe.getInstance().GetMaterial().__enable_material_with_pay_timeout_low_by_channel(ch, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("$disable") == 0) {
                SetChannelDisable(ch, Material.__INDEX_FOR_USER_DISABLE, argv[3], 0);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("$enable") == 0) {
                SetChannelEnable(ch, Material.__INDEX_FOR_USER_DISABLE, argv[3]);
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("show") == 0) {
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("hide") == 0) {
                outs = "OK";
            } else if (argv[2].compareToIgnoreCase("seterr") == 0) {
                int err_code = RemoteManagement.GetInteger(argv[3], 0);
                outs = "Fail";
                for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.size(); i++) {
                    mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.get(i);
                    if( mp.ch_id == ch ) {
                        outs = "OK";
                        mp.set_error_code(err_code);
                    }
                }
            } else if (argv[2].compareToIgnoreCase("matcode") == 0) {
                outs = "error";
                for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.size(); i++) {
                    mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.get(i);
                    if( mp.ch_id == ch ) {
                        mp.ChangeMaterialCode(argv[3],"cli");
                        outs = "OK";
                    }
                }
            }
         }else if (argv.length == 2) {
                // File mappings are prefixed "!" and in-memory module mappings "#"; each line
                // shows the stored last-use time, which is null when none was recorded.
                if (argv[1].compareToIgnoreCase("last") == 0) {
                    for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                        mapping map = hwCfg.hardware_channel_list.get(i);
                        outs += "!Hw-ch = " + map.ch_name + "(" + map.get_ch_id() + ") last use =" + GetTimeLastUseCH(map.get_ch_id()) + "\r\n";
                    }
                    for (int i = 0; i < hwCfg.hardware_modul_list_by_module.size(); i++) {
                        mapping map = hwCfg.hardware_modul_list_by_module.get(i);
                        outs += "#Hw-ch = " + map.ch_name + "(" + map.get_ch_id() + ") last use =" + GetTimeLastUseCH(map.get_ch_id()) + "\r\n";
                    }
                } else if (argv[1].compareToIgnoreCase("last2") == 0) {
                    outs += "Hw-ch = make espresso last use =" + GetTimeLastUseCH(HardwareChannel.MAKE_ESPRESSO) + "\r\n";
                } else if (argv[1].compareToIgnoreCase("pm") == 0) {
                    for (int i = 0; i < hwCfg.mat_and_hw_setting.size(); i++) {
                        MaterialAndHardwareSetting hw = hwCfg.mat_and_hw_setting.get(i);
                        if (hw.mat_id > 0) {
                            outs += "#Mat-ID = " + hw.mat_id + " param=" + hw.mat_param + " => " + hw.happended + "\r\n";
                        }
                        if (hw.ch_id > 0) {
                            outs += "$Ch-ID = " + hw.ch_id + "  param=" + hw.ch_param + " => " + hw.happended + "\r\n";
                        }
                    }
                } else if (argv[1].compareToIgnoreCase("show") == 0) {
                    outs += "ModelConfig=" + hwCfg.ModelConfig + "\r\n";
                    outs += "ModelParam=" + hwCfg.ModelParameter + "\r\n";
                } else if (argv[1].compareToIgnoreCase("arm") == 0) {
                    int ARM_MODEL_MAX = common.get_config_data_int(hwCfg.ModelConfig, "ARM", 4);
                    outs = "ARM status [" + DeviceManager.enable_process_arm + "]\r\n";
                    for (int i = 0; i < ARM_MODEL_MAX; i++) {
                        outs += "ID=" + (i + 1) + " st=" + arm_ch[i].get_slot_status() + "\r\n";
                    }
                }else if (argv[1].compareToIgnoreCase("arm-reset") == 0) {
                    outs = "OK\r\n";
                    CoffeeControl.getInstance().set_cup_on_arm_reset_flag( "CLI" );
                } else if (argv[1].compareToIgnoreCase("code") == 0) {
                    outs = "Material code\r\n";
                    for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.size(); i++) {
                        mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.get(i);
                        outs += mp.ch_name + "\t" + mp.ch_id + "\t" + mp.MaterialCode + "\r\n";
                    }
                }else if (argv[1].compareToIgnoreCase("error") == 0) {
                    outs = "channel error code\r\n";
                    for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.size(); i++) {
                        mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.get(i);
                        if( mp.get_slot_status() == SLOT_STAUS_E.SLOT_DISABLE ) {
                            outs += mp.ch_name + "\t" + mp.ch_id + "\t                  " + mp .get_error_code() + "\t" + mp.__get_error_code() + "\r\n";
                        }else{
                            outs += mp.ch_name + "\t" + mp.ch_id + "\t" + mp.get_slot_status()+ "\t - \r\n";
                        }
                    }
                }else if (argv[1].compareToIgnoreCase("status") == 0||argv[1].compareToIgnoreCase("sts") == 0) {
                    outs = "channel status\r\n";
                    for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.size(); i++) {
                        mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.get(i);
                        outs += String.format("%10s\t%4d\t%20s\t%4d\t%s\r\n",mp.ch_name,mp.ch_id,mp .get_slot_status(),mp.get_error_code(),mp.__tag);
                    }
                    outs += "==============================================\r\n";
                    for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_modul_list_by_module.size(); i++) {
                        mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_modul_list_by_module.get(i);
                        outs += String.format("%10s\t%4d\t%20s\t%4d\t%s\r\n",mp.ch_name,mp.ch_id,mp .get_slot_status(),mp.get_error_code(),mp.__tag);
                    }
                }else if (argv[1].compareToIgnoreCase("mds") == 0) {
                    outs = "channel status\r\n";
                    for (int i = 0; i < DeviceManager.getInstanceHW().hwModule.md_list.size(); i++) {
                        HardwareChannel.module_setting md = DeviceManager.getInstanceHW().hwModule.md_list.get(i);
                        outs += String.format("%5d\t%5s\t%5d\r\n",md.ChannelID,""+md.Enable,md.get_error_code());
                        for (int j = 0; j < md.ch_id.length; j++) {
                            if( md.ch_id[j] > 0 ) {
                                mapping mp = GetChannelMapping(md.ch_id[j]);
                                if( mp != null ) {
                                    outs += String.format("\t%20s(%5d)\t%30s\t%30s\t%5d\t%d\t%s\r\n", mp.ch_name,md.ch_id[j],"" + mp.get_slot_status(Material.__INDEX_FOR_ERROR_DISABLE),"" + mp.get_slot_status(Material.__INDEX_FOR_USER_DISABLE),mp.get_error_code(),mp.mat_id,mp.get_slot_online_status_not_hw());
                                }
                            }
                        }
                    }
                }else if (argv[1].compareToIgnoreCase("mlist") == 0) {
                    outs += "Espresso["+MAKE_ESPRESSO+" ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(MAKE_ESPRESSO) + "\r\n";
                    outs += "Powder  ["+POWER_TOWER_CHANNEL+" ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(POWER_TOWER_CHANNEL) + "\r\n";
                    outs += "Arm     [9997 ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(ARM_CHANNEL) + "\r\n";
                    outs += "Whipper ["+WHIPPER_CHANNEL+" ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(WHIPPER_CHANNEL) + "\r\n";
                    outs += "Touch   ["+TOUCH_SCREEN_MODULE+" ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(TOUCH_SCREEN_MODULE) + "\r\n";
                    outs += "Ice   ["+ICE_HARDWARE_CHANNEL+" ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(ICE_HARDWARE_CHANNEL) + "\r\n";
                    outs += "soda   ["+SODA_HARDWARE_CHANNEL+" ]=" + DeviceManager.getInstanceHW().hwModule.get_module_error_code(SODA_HARDWARE_CHANNEL) + "\r\n";
                }else if (argv[1].compareToIgnoreCase("d") == 0) {
                    if( arm_debug_on ){
                        arm_debug_on = false;
                    }else{
                        arm_debug_on = true;
                    }
                    outs = "OK";
                }
            } else if (argv.length == 3) {
                // Every three-argument command starts the reply with the current time.
                Date dt = common.GetDateNow();
                outs += "Now = " + dt+"\r\n";
                // With 0, prints the seconds and minutes since each last use. With N, prints
                // prepar=true when the last use was less than N whole minutes ago and false
                // otherwise. Channels without a readable record are skipped.
                if (argv[1].compareToIgnoreCase("show-diff") == 0) {
                    int diff_min = RemoteManagement.GetInteger(argv[2], 0);
                    for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                        mapping map = hwCfg.hardware_channel_list.get(i);
                        Date dth = GetTimeLastUseCH(map.get_ch_id());
                        if (dth != null) {
                            long diff = dt.getTime() - dth.getTime();
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                            long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                            if (diff_min == 0) {
                                outs += "Hw-ch = " + map.ch_name + " last use =" + dth + "  sec=" + seconds + " min=" + minutes + "\r\n";
                            } else {
                                if (DiffTimeLastUseCH(map.get_ch_id(), diff_min) == 1) {
                                    outs += "Hw-ch = " + map.ch_name + " last use =" + dth + " prepar=true \r\n";
                                } else {
                                    outs += "Hw-ch = " + map.ch_name + " last use =" + dth + " prepar=false \r\n";
                                }
                            }
                        }
                    }
                    Date dth = GetTimeLastUseCH(HardwareChannel.MAKE_ESPRESSO);
                    if (dth != null) {
                        long diff = dt.getTime() - dth.getTime();
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                        if (diff_min == 0) {
                            outs += "Hw-ch = make espresso last use =" + dth + "  sec=" + seconds + " min=" + minutes + "\r\n";
                        } else {
                            if (DiffTimeLastUseCH(HardwareChannel.MAKE_ESPRESSO, diff_min) == 1) {
                                outs += "Hw-ch = make espresso last use =" + dth + " prepar=true \r\n";
                            } else {
                                outs += "Hw-ch = make espresso last use =" + dth + " prepar=false \r\n";
                            }
                        }
                    }
                } else if (argv[1].compareToIgnoreCase("model-param") == 0) {
                    // Merges argv[2] into ModelParameter in memory only; it is written only on the
                    // next Save.
                    hwCfg.ModelParameter = common.set_config_data(hwCfg.ModelParameter, argv[2]);
                    outs = "OK.";
                } else if (argv[1].compareToIgnoreCase("mat-hide") == 0) {
                    int ch = RemoteManagement.GetInteger(argv[2], 0);
                    outs = "FAIL.";
                    for (int i = 0; i < hwCfg.hardware_channel_list.size(); i++) {
                        mapping map = hwCfg.hardware_channel_list.get(i);
                        if (map.ch_id == ch) {
                            map.mat_id = 0;
                            outs = "OK.";
                        }
                    }
                } else if (argv[1].compareToIgnoreCase("arm-p") == 0) {
                    int i = RemoteManagement.GetInteger(argv[2], 0);
                    i--;
                    outs = "OK";
                    arm_ch[i].set_slot_status(SLOT_STAUS_E.SLOT_PAUSE);
                } else if (argv[1].compareToIgnoreCase("arm-d") == 0) {
                    int i = RemoteManagement.GetInteger(argv[2], 0);
                    i--;
                    outs = "OK";
                    arm_ch[i].set_slot_status(SLOT_STAUS_E.SLOT_DISABLE);
                } else if (argv[1].compareToIgnoreCase("arm-on") == 0) {
                    int i = RemoteManagement.GetInteger(argv[2], 0);
                    i--;
                    outs = "OK";
                    arm_ch[i].set_slot_status(SLOT_STAUS_E.SLOT_NO_FEED);
                } else if (argv[1].compareToIgnoreCase("remove-pm") == 0) {
                    for (int i = 0; i < hwCfg.mat_and_hw_setting.size(); i++) {
                        boolean rem =false;
                        if (hwCfg.mat_and_hw_setting.get(i).mat_param != null &&  hwCfg.mat_and_hw_setting.get(i).mat_param.contains(argv[2])) {
                            rem =true;
                        }
                        if (hwCfg.mat_and_hw_setting.get(i).ch_param != null &&  hwCfg.mat_and_hw_setting.get(i).ch_param.contains(argv[2])) {
                            rem =true;
                        }
                        if ( rem ) {
                            hwCfg.mat_and_hw_setting.remove(i);
                            outs = "Remove i=" + i + "\r\n";
                            outs += "OK";
                            i--;
                        }
                    }
                }
            }
            return outs;
        }

        /**
         * Orders two strings with the default-locale Collator: 0 only for exact equality, -1 when
         * left sorts first, 1 otherwise. If the Collator ranks two different strings as equal, the
         * stable sort keeps left first and the result is -1.
         */
        private static int CompareString(String left, String right) {
            ArrayList<String> str_list = new ArrayList<String>();
            if (left.equals(right)) {
                return 0;
            }
            str_list.add(left);
            str_list.add(right);
            Collections.sort(str_list, Collator.getInstance());
            String first = str_list.get(0);
            if (first.equals(left)) {
                return -1;
            }
            return 1;
        }

        /**
         * Gives a natural order to names such as "P2" and "P10". Each name is split where a
         * non-digit is followed by a digit; a two-part result yields a prefix and a number, and
         * any other result is compared whole with number 0. "P2" against "P10" has equal prefixes
         * and 2 - 10 < 0, so it returns -1, unlike plain string order. A number part that does not
         * parse, for example "1B" from "A1B", makes the result 0, as does a null argument.
         */
        public static int CompareHardwareChannelName(String left, String right) {
            if (left != null && right != null) {
                String[] split_left = left.split("(?<=\\D)(?=\\d)");
                String[] split_right = right.split("(?<=\\D)(?=\\d)");
                String str_left = left;
                String str_right = right;
                int left_number = 0;
                int right_number = 0;
                int result = 0;
                try {
                    if (split_left.length != 2) {
                    } else {
                        str_left = split_left[0];
                        left_number = Integer.parseInt(split_left[1]);
                    }
                    if (split_right.length != 2) {
                    } else {
                        str_right = split_right[0];
                        right_number = Integer.parseInt(split_right[1]);
                    }
                    result = CompareString(str_left, str_right);
                } catch (Exception e) {
                    return 0;
                }
                if (result != 0) {
                    return result;
                }
                int k = 0;
                k = left_number - right_number;
                if (k > 0) {
                    return 1;
                } else if (k == 0) {
                    return 0;
                }
                return -1;
            }
            return 0;
        }

        // store time last use in channel
        public static void SetTimeLastUseCH( int ch ) {
            // The stored text is later parsed by common.StringToDate in GetTimeLastUseCH, so it
            // must be in a format that method accepts.
            common.WriteFile("/record/last_use_" + ch, common.GetDateTimeNow());
        }

        /**
         * min * 60 * 1000 is computed in int arithmetic and overflows above 35791 minutes, roughly
         * 24.8 days; smaller values backdate the record correctly.
         */
        public static void SetTimeLastUseCH( int ch , int min ) {
            Date dt = common.GetDateNow();

            dt.setTime(dt.getTime() - ((min * 60) * 1000));
            common.WriteFile("/record/last_use_" + ch, common.GetDateTimeString(dt));
        }

        /**
         * Returns 0 when at least min whole minutes have passed since the last use, 1 when fewer
         * have, and -1 when there is no readable record. toMinutes truncates, so 9 minutes 59
         * seconds counts as 9: with min 10 the result is 1, and at 12 minutes it is 0.
         */
        public static int DiffTimeLastUseCH(int ch, int min) {
            Date dt = common.GetDateNow();
            Date lastu = GetTimeLastUseCH(ch);
            if (lastu != null) {
                long diff = dt.getTime() - lastu.getTime();
                long minutes = TimeUnit.MILLISECONDS.toMinutes(diff);
                if (min <= minutes) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return -1;
        }

        /**
         * Returns null when the record cannot be read or parsed; any exception from StringToDate
         * is logged rather than thrown.
         */
        public static Date GetTimeLastUseCH(int ch) {
            Date rps_d = null;
            String str = common.ReadFile("/record/last_use_" + ch);
            try {
                rps_d = common.StringToDate(str);
            } catch (Exception ex) {
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
            return rps_d;
        }

        /**
         * One parameter entry: a comma-separated key=value string tied to a material id, a channel
         * id, or both. happended and collected are transient, so they are false after every load
         * and never reach the file.
         */
        public class MaterialAndHardwareSetting {
            transient boolean happended;
            transient boolean collected;
            @SerializedName("mat_id")
            int mat_id;
            @SerializedName("mat_param")
            String mat_param;
            @SerializedName("ch_id")
            int ch_id;
            @SerializedName("ch_param")
            String ch_param;
        }

        /**
         * Looks modules up by module id (for example 9997), not by a member channel id; unknown
         * ids give null.
         */
        public module_setting GetModuleByCH( int ch )
        {
            return hwModule.get_module_setting(ch);
        }

        /**
         * Does nothing until the constructor has set hardware_loaded. It has three stages, each
         * with its own catch: per-module tricker calls and Enable recalculation, online tracking
         * of file mappings, and the countdown followed by the arm reload that sets hardware_run.
         */
        public void Trick() {
            if (this.hardware_loaded) {

                try {
                    for (int i = 0; i < DeviceManager.getInstanceHW().hwModule.md_list.size(); i++) {
                        HardwareChannel.module_setting md = DeviceManager.getInstanceHW().hwModule.md_list.get(i);
                        // The flag starts true and is cleared by the first channel that has no
                        // mapping or whose error-index status is not SLOT_DISABLE; user-index
                        // status is not considered. For example, a powder module whose eleven
                        // channels are all error-disabled gets Enable false.
                        boolean __disable = true;
                        if( md.tricker != null && this.hardware_run ){
                            md.tricker.OnTricker(md);
                        }
                        for (int j = 0; j < md.ch_id.length; j++) {
                            if( md.ch_id[j] > 0 ) {
                                mapping mp = GetChannelMapping(md.ch_id[j]);
                                if(mp!=null) {
                                    if (mp.get_slot_status() != SLOT_STAUS_E.SLOT_DISABLE) {
                                        __disable = false;
                                    }
                                }else{
                                    __disable = false;
                                }
                            }
                        }
                        md.Enable = !__disable;
                    }
                } catch (Exception ex) {
                    if( frist_log > 0 ){
                        frist_log--;
                        LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                    }else {
                        LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
                    }
                }

                try {
                    for (int i = 0; i < DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.size(); i++) {
                        HardwareChannel.mapping mp = DeviceManager.getInstanceHW().getHwCfg().hardware_channel_list.get(i);
                        // Logs the transition only when a channel comes back online after being
                        // marked offline.
                        if( mp.Online() ){
                            if( !mp.__online ){
                                LogMachine.getInstance().AddLog("HW-CH","CH="+mp.ch_id+" Online!");
                            }
                            mp.__online = true;
                        }else{
                            boolean was_online = mp.__online;
                        }
                    }
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                }

                // Decrements once per Trick, and only while MachineShedule.verify_flash_ok is
                // true; from the starting value of 30, the arm reload below first runs on the
                // thirtieth such pass.
                if( MachineShedule.verify_flash_ok ) {
                    if( count_down_delay_init_hardware_channel > 0 ){
                        count_down_delay_init_hardware_channel--;
                        Log.v("HW-INIT", "cnt="+count_down_delay_init_hardware_channel);
                    }
                }

                try {
                    // Once the counter reaches zero this block runs on every Trick. Each arm's
                    // mat_id is re-read from CoffeeControl's model config ("arm<N>", -1 when
                    // missing) and its status reloaded; since the status file name includes
                    // mat_id, a changed material switches the arm to a different file.
                    // hardware_run is set only when at least one arm is processed.
                    if( count_down_delay_init_hardware_channel == 0 ) {
                        if (arm_ch != null) {
                            for (int arm_i = 0; ((arm_i < CoffeeControl.getInstance().GetArmMaxCount()) && (arm_i < arm_ch.length)); arm_i++) {
                                String save_model_cfg = CoffeeControl.getInstance().get_model_config();
                                String arm_key = "arm" + (arm_i + 1);
                                int __cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);
                                arm_ch[arm_i].mat_id = __cup_id;
                                arm_ch[arm_i].LoadSlotStatus();

                                this.hardware_run = true;
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                }

            }
        }

        /**
         * Number of Trick passes, counted only while verify_flash_ok holds, before the arm reload
         * starts.
         */
        private int count_down_delay_init_hardware_channel = 30;

        /**
         * Static, so it is shared by every instance; the constructor sets it last.
         */
        public static boolean hardware_loaded = false;
        /**
         * Static gate for module trickers and for ScheduleHwModule; it becomes true in Trick's
         * arm-reload step and is never cleared in this class.
         */
        private static boolean hardware_run = false;

        public mapping blender_channel;

        /**
         * Returns the module id whose channel list contains ch, for example 5 gives 9998. Zero is
         * rejected first because unused ch_id slots hold 0 and would otherwise match the first
         * module.
         */
        public int GetChannelIDModuleFromPayChannel( int ch ){
            if( ch == 0 ){
                return -1;
            }
            for( int i=0;i<hwModule.md_list.size();i++){
                HardwareChannel.module_setting mds = hwModule.md_list.get(i);
                for( int j=0;j<mds.ch_id.length;j++){
                    if( mds.ch_id[j] == ch ){
                        return mds.ChannelID;
                    }
                }
            }
            return -1;
        }

        /**
         * One hardware channel from the JSON Mapping list. Persisted fields hold material, box and
         * refill data plus ch_id, ch_name and mat_id. The error-index slot status is held in
         * memory and saved to a key, the user-index status is read from its own file on every
         * call, and the error code lives in a per-channel status file. Because both status file
         * names embed mat_id, changing a mapping's material switches it to a different pair of
         * status files.
         */
        public class mapping {
            @SerializedName("MaterialCode")
            String MaterialCode;
            @SerializedName("MaterialName")
            String MaterialName;
            @SerializedName("BoxName")
            String BoxName;
            @SerializedName("BoxType")
            int BoxType;
            @SerializedName("BoxWeight")
            int BoxWeight;
            @SerializedName("ParameterInt1")
            int ParameterInt1;
            @SerializedName("RefillValuePerStep")
            public int RefillValuePerStep;
            @SerializedName("ch_id")
            int ch_id;
            @SerializedName("alias")
            String alias;
            @SerializedName("ch_name")
            String ch_name;
            @SerializedName("mat_id")
            int mat_id;
            @SerializedName("ChannelMode")
            String ChannelMode;
            public transient boolean flag_data_ready;
            /**
             * Only written into the set-status log line; no code here changes it from 0.
             */
            transient int slot_index = 0;
            public transient boolean disable_ch;
            public transient float RemainingValue;
            public transient float RefillValue;
            /**
             * Starts true for each new mapping; Trick sets it true whenever Online() succeeds and
             * logs when it had been false.
             */
            public transient boolean __online = true;
            public InterfaceEnableDisable __onchange;
            private transient String __tag;

            /**
             * The tag is shown in the last column of the CLI status report.
             */
            public void SetTag(String v ){
                this.__tag = v;
            }

            public void ChangeMaterialCode(String str , String by ){
                LogMachine.getInstance().VendingLog("HWCH", "Change "+this.MaterialCode+" to "+str+" by "+by);
                this.MaterialCode = str;
            }

            /**
             * String concatenation turns a null ch_name into the text "null" instead of returning
             * null.
             */
            public String GetName(){
                return ""+ch_name;
            }

            private transient SLOT_STAUS_E __slot_status = SLOT_STAUS_E.SLOT_NO_FEED;

            /**
             * Key of the error-index status, without an index suffix; the indexed overload below
             * adds _<idx>.
             */
            private String get_file_name(){
                return "status/slot_status_"+mat_id+"_"+ch_id;
            }

            private String get_file_name( int idx ){
                return "/status/slot_status_"+mat_id+"_"+ch_id+"_"+ idx;
            }

            private void SaveSlotStatus(){
                common.SaveKey(get_file_name(),""+__slot_status);
            }

            /**
             * A value of six characters or fewer, including empty, resets to SLOT_CURRENT_FEED_OUT
             * and saves it. Every constant name is longer, the shortest being "SLOT_DONE" with 9,
             * so only empty or short text takes that path. An unknown name or a null value throws
             * and is caught the same way.
             */
            private void LoadSlotStatus(){
                String str = common.LoadKey(get_file_name());
                try {
                    if( str.length() > 6 ) {
                        __slot_status = SLOT_STAUS_E.valueOf(str);
                    }else{
                        __slot_status = SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT;
                        SaveSlotStatus();
                    }
                }catch (Exception ex){
                    __slot_status = SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT;
                    SaveSlotStatus();
                }
            }

            /**
             * The error index returns the in-memory state. Any other index reads its file on every
             * call, and text that is not a constant name gives SLOT_DONE, so a channel that was
             * never user-disabled reports SLOT_DONE there.
             */
            public SLOT_STAUS_E get_slot_status( int idx ){
                if(idx==Material.__INDEX_FOR_ERROR_DISABLE){
                    return __slot_status;
                }
                try {
                    return SLOT_STAUS_E.valueOf(common.LoadKey(get_file_name(idx)));
                }catch (Exception ex){
                    return SLOT_STAUS_E.SLOT_DONE;
                }
            }

            /**
             * True unless the user-index or error-index status is SLOT_DISABLE; it ignores sensor
             * availability and reads the user status file on each call.
             */
            public boolean get_slot_online_status_not_hw(  ){
                return (get_slot_status(Material.__INDEX_FOR_USER_DISABLE) != SLOT_STAUS_E.SLOT_DISABLE)&&(get_slot_status(Material.__INDEX_FOR_ERROR_DISABLE) != SLOT_STAUS_E.SLOT_DISABLE);
            }

            public SLOT_STAUS_E get_slot_status(){
                return get_slot_status(Material.__INDEX_FOR_ERROR_DISABLE);
            }

            /**
             * For the error index, states without a listed short form, such as SLOT_PAUSE or
             * SLOT_ERROR, print "---"; other indices print the enum name.
             */
            public String get_slot_status_short( int idx ){
                if( idx == Material.__INDEX_FOR_ERROR_DISABLE ) {
                    switch (__slot_status) {
                        case SLOT_NO_FEED:
                            return "enable";
                        case SLOT_CURRENT_FEED_OUT:
                            return "enable/out";
                        case SLOT_DONE:
                            return "enable/done";
                        case SLOT_DISABLE:
                            return "disable";
                        case SLOT_RUNNING:
                            return "running";
                        default:
                            return "---";
                    }
                }else{
                    return get_slot_status(idx).toString();
                }
            }

            public String get_slot_status_short(){
                return get_slot_status_short(Material.__INDEX_FOR_ERROR_DISABLE);
            }

            /**
             * Does nothing at all when the status is unchanged, with no log, callback or save.
             * Otherwise the callback sees the new in-memory state, and the status is written after
             * the callback returns.
             */
            public void set_slot_status( SLOT_STAUS_E s , String by ){
                if(__slot_status!=s){
                    LogMachine.getInstance().AddLog("HW-CH","OnChange ch="+ch_id+" "+__slot_status+" to "+s+" by="+by);
                    this.__slot_status=s;
                    if(this.__onchange!=null){
                        if(s==SLOT_STAUS_E.SLOT_DISABLE){
                            this.__onchange.OnChange(false, this);
                        }else {
                            this.__onchange.OnChange(true, this);
                        }
                    }
                    SaveSlotStatus();
                }
            }

            public void set_slot_status( SLOT_STAUS_E s ){
                this.set_slot_status(s, "default");
            }

            /**
             * Non-error indices fire the callback only on a change, but log and rewrite the file
             * on every call. Disabling the user index twice therefore gives one callback and two
             * writes.
             */
            public void set_slot_status( SLOT_STAUS_E s , int idx ){
                if(idx==Material.__INDEX_FOR_ERROR_DISABLE){
                    this.set_slot_status(s);
                }else{
                    SLOT_STAUS_E sl = get_slot_status(idx);
                    if( sl != s ){
                        if(this.__onchange!=null){
                            if(s==SLOT_STAUS_E.SLOT_DISABLE){
                                this.__onchange.OnChange(false, this);
                            }else {
                                this.__onchange.OnChange(true, this);
                            }
                        }
                    }
                    LogMachine.getInstance().AddLog("HW-CH","set-status mat-id="+mat_id+" sl="+slot_index+" idx="+idx+" from="+sl.toString()+" to "+s.toString());
                    common.SaveKey(get_file_name(idx),""+s);
                }
            }

            public boolean Online(){
                return HardwareChannel.AvailableChannel(ch_id);
            }

            public void set_error_code( int error_code ) {
                LogMachine.getInstance().VendingLog("CH-DIS", "ch_id=" + ch_id + ", code=" + error_code);
                common.WriteFile("./status/disable_ch_" + ch_id + "_error_code", "" + error_code);
            }

            /**
             * Reads the stored code with 0 as the fallback and reports 0 when it equals this
             * channel's own low-stock code, so a low-stock disable does not surface as an error;
             * for example, channel 3 holding the powder 3 out-of-stock number reports 0.
             */
            public int get_error_code() {
                int v = RemoteManagement.GetInteger(common.ReadFile("./status/disable_ch_" + ch_id + "_error_code"), 0);
                if( v == err_code_when_low(ch_id).GetNumberSend() ){
                    return 0;
                }
                return v;
            }

            public int __get_error_code() {
                int v = RemoteManagement.GetInteger(common.ReadFile("./status/disable_ch_" + ch_id + "_error_code"), 0);
                return v;
            }

            /**
             * Stores the low-stock code, which get_error_code then hides and __get_error_code
             * still returns.
             */
            public void set_error_code_disable_low() {
                int error_code = err_code_when_low(ch_id).GetNumberSend();
                LogMachine.getInstance().AddLog("CH-DIS", "ch_id=" + ch_id + ", code=" + error_code+" LOW!");
                common.WriteFile("./status/disable_ch_" + ch_id + "_error_code", "" + error_code);
            }

            /**
             * Chooses the code to store: the material's AlarmIDWhenOffline when positive;
             * otherwise the channel's low-stock code, except that code number 320 is not written.
             * With no material record the low-stock code is always written.
             */
            public void set_error_code_offline(  ) {
                Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
                if( mat_info != null ){
                    if( mat_info.AlarmIDWhenOffline > 0 ){
                        LogMachine.getInstance().AddLog("HW-CH","CH="+ch_id+" Offline! with error code "+mat_info.AlarmIDWhenOffline);
                        set_error_code(mat_info.AlarmIDWhenOffline);
                    }else{
                        LogMachine.getInstance().AddLog("HW-CH","CH="+ch_id+" Offline!! with error code "+err_code_when_low(ch_id).GetNumberSend());
                        if( err_code_when_low(ch_id).GetNumberSend() != 320 ) {
                            set_error_code(err_code_when_low(ch_id).GetNumberSend());
                        }
                    }
                }else{
                    LogMachine.getInstance().AddLog("HW-CH","CH="+ch_id+" Offline with error code "+err_code_when_low(ch_id).GetNumberSend());
                    set_error_code(err_code_when_low(ch_id).GetNumberSend());
                }
            }

            public int get_error_code_disable_low() {
                return err_code_when_low(ch_id).GetNumberSend();
            }

            public int get_ch_id() {
                return ch_id;
            }
        }

        public class HardwareConfig {
            @SerializedName("TAG")
            public String TAGString;
            @SerializedName("TagNumber")
            public String tagnumber;
            @SerializedName("ReferenceId")
            String ReferenceId;
            @SerializedName("Timestamp")
            String Timestamp;
            @SerializedName("ModelConfig")
            public String ModelConfig;
            @SerializedName("ModelParameter")
            public String ModelParameter;
            @SerializedName("MaterialAndHardwardSetting")
            public List<MaterialAndHardwareSetting> mat_and_hw_setting;
            @SerializedName("Mapping")
            public List<mapping> hardware_channel_list;
            @SerializedName("Comment1")
            public String comment1;
            public transient List<mapping> hardware_modul_list_by_module;

            /**
             * Clears collected on every entry, so each entry can again be returned once by
             * get_mat_hw_set_by_ch(ch, false).
             */
            public void ResetFlagCollected( String str ){
                LogMachine.getInstance().AddLog("HW-PM", "reset collect by "+str);
                for( int i=0;i<mat_and_hw_setting.size();i++){
                    mat_and_hw_setting.get(i).collected = false;
                }
            }

            /**
             * Returns the index of the first entry whose channel parameter, or failing that whose
             * material parameter, contains match as a substring, checking both on each entry
             * before moving on; -1 when none does.
             */
            public int get_mat_and_hw_setting( String match ){
                for( int i=0 ; i<mat_and_hw_setting.size() ; i++ ) {
                    if( mat_and_hw_setting.get(i).ch_param != null ) {
                        if( mat_and_hw_setting.get(i).ch_param.contains(match)) {
                            return i;
                        }
                    }
                    if( mat_and_hw_setting.get(i).mat_param!= null ) {
                        if (mat_and_hw_setting.get(i).mat_param.contains(match)) {
                            return i;
                        }
                    }
                }
                return -1;
            }

            /**
             * Same search as get_mat_and_hw_setting, but it returns the entry itself, or null when
             * none matches.
             */
            public MaterialAndHardwareSetting get_mat_and_hw_setting_2( String match ){
                for( int i=0 ; i<mat_and_hw_setting.size() ; i++ ) {
                    if( mat_and_hw_setting.get(i).ch_param != null ) {
                        if( mat_and_hw_setting.get(i).ch_param.contains(match)) {
                            return this.mat_and_hw_setting.get(i);
                        }
                    }
                    if( mat_and_hw_setting.get(i).mat_param!= null ) {
                        if (mat_and_hw_setting.get(i).mat_param.contains(match)) {
                            return mat_and_hw_setting.get(i);
                        }
                    }
                }
                return null;
            }

            /**
             * From i_start onward, returns the first index that duplicates mat_and_ch exactly: the
             * same non-zero ch_id with an identical ch_param, or the same non-zero mat_id with an
             * identical mat_param. A null stored parameter makes compareTo throw; the exception is
             * logged and -1 is returned.
             */
            private int __find_slot( int i_start , MaterialAndHardwareSetting mat_and_ch  ){
                int i = i_start;
                try {
                    for (; i < mat_and_hw_setting.size(); i++) {
                        if( mat_and_ch.ch_param != null ) {
                            if (mat_and_ch.ch_param != null && this.mat_and_hw_setting.get(i).ch_id != 0) {
                                if( mat_and_ch.ch_id == mat_and_hw_setting.get(i).ch_id ) {
                                    if (mat_and_ch.ch_param.compareTo(mat_and_hw_setting.get(i).ch_param) == 0) {
                                        return i;
                                    }
                                }
                            }
                        }
                        if( mat_and_ch.mat_param != null ) {
                            if (this.mat_and_hw_setting.get(i).mat_id != 0) {
                                if (mat_and_ch.mat_id == mat_and_hw_setting.get(i).mat_id) {
                                    if (mat_and_ch.mat_param.compareTo(mat_and_hw_setting.get(i).mat_param) == 0) {
                                        return i;
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    Log.v("EXCP", Log.getStackTraceString(ex));
                }
                return -1;
            }

            /**
             * For each entry, deletes every later exact duplicate. The inner loop steps back after
             * each removal because __find_slot searches forward from j anyway. For example [A, B,
             * A', A''] with A' and A'' copies of A becomes [A, B]. The list must be non-null.
             */
            public void remove_same(  ){
                Log.v("HW-PM","size idx="+this.mat_and_hw_setting.size());
                for( int i=0 ; i<mat_and_hw_setting.size() ; i++ ) {
                    int idx = __find_slot(i+1,this.mat_and_hw_setting.get(i));
                    Log.v("HW-PM","Remove idx="+idx+" I= "+i);
                    if( idx >= 0 ){
                        this.mat_and_hw_setting.remove(idx);
                        Log.v("HW-PM","\tRemove idx="+idx);
                        for( int j=idx ; j<mat_and_hw_setting.size() ; j++ ) {
                            int idx2 = __find_slot(j,this.mat_and_hw_setting.get(i));
                            Log.v("HW-PM","\tRemove idx2="+idx2);
                            if( idx2 >= 0 ){
                                this.mat_and_hw_setting.remove(idx2);
                                j--;
                            }
                        }
                    }
                }
            }

            /**
             * An out-of-range index is logged instead of thrown, so callers can pass -1 without a
             * check.
             */
            public void RemoveIndex( int idx ) {
                try {
                    LogMachine.getInstance().AddLog("HW-CFG", "Remove idx=" + idx);
                    this.mat_and_hw_setting.remove(idx);
                }catch (Exception ex){
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                }
            }
        }

        /**
         * Id and name pair stored in ch_list.
         */
        public class __channel__ {
            int id;
            String name;
        }

        public static List<__channel__> ch_list;

        /**
         * Replaces the parameter of the first entry with this material id, or appends a new entry;
         * false only when hwCfg or its settings list is null. Nothing is saved.
         */
        private boolean AddOrUpdate(int mat, String param) {
            if (hwCfg != null) {
                if (hwCfg.mat_and_hw_setting == null) {
                } else {
                    for (int m = 0; m < hwCfg.mat_and_hw_setting.size(); m++) {
                        MaterialAndHardwareSetting hw_mat = hwCfg.mat_and_hw_setting.get(m);
                        if (hw_mat.mat_id == mat) {
                            Log.v("HW-SET", "Mat=" + hw_mat.mat_id + " pm=" + hw_mat.mat_param);
                            hw_mat.mat_param = param;
                            return true;
                        }
                    }
                    MaterialAndHardwareSetting hw_mat = new MaterialAndHardwareSetting();
                    hw_mat.mat_id = mat;
                    hw_mat.mat_param = param;
                    hwCfg.mat_and_hw_setting.add(hw_mat);
                    return true;
                }
            }
            return false;
        }

        /**
         * Group of up to 16 channel ids under one module id. Only the cup and arm modules fill mp;
         * the other modules resolve their mappings on demand through GetChannelMapping, and unused
         * slots hold id 0.
         */
        public class module_setting {
            public boolean SendNow = false;
            public int     ChannelID;
            public int[]   ch_id;
            public boolean Enable;

            public mapping mp[];

            public ArrayList<Integer> error_code;

            public InterfaceTricker tricker;

            /**
             * With SendNow, the result is the last non-zero code among channels that are
             * user-disabled or error-disabled, returned without filtering. Without it, the result
             * is 0 as soon as one mapped channel is not error-disabled; otherwise it is the last
             * channel's code, passed only if error_code is empty or contains it. For example,
             * espresso beans 101 to 103 all disabled with 103 holding code X report X only if X
             * was registered with add_code.
             */
            public int get_error_code( ) {
                int code = 0;
                try {
                    for (int i = 0; i < ch_id.length; i++) {
                        if (ch_id[i] > 0) {
                            mapping mp = GetChannelMapping(ch_id[i]);
                            if( mp == null ){
                                continue;
                            }
                            if( SendNow ){
                                if( mp.get_slot_status(Material.__INDEX_FOR_USER_DISABLE) == SLOT_STAUS_E.SLOT_DISABLE ){
                                    int tmpCode = mp.get_error_code();
                                    if ( tmpCode != 0 ) {
                                        code = tmpCode;
                                    }
                                }else if( mp.get_slot_status() == SLOT_STAUS_E.SLOT_DISABLE ){
                                    int tmpCode = mp.get_error_code();
                                    if (  tmpCode != 0 ) {
                                        code = tmpCode;
                                    }
                                }
                            }else{
                                if( mp.get_slot_status() != SLOT_STAUS_E.SLOT_DISABLE ){
                                    return 0;
                                }
                                code = mp.get_error_code();
                            }
                        }
                    }
                    if( SendNow ){
                        return code;
                    }
                } catch (Exception ex) {}

                if( error_code.size() == 0 ){
                    return code;
                }

                for (int i = 0; i < error_code.size(); i++) {
                    // Compares the boxed Integer with an int, so the Integer is unboxed and
                    // values, not references, are compared.
                    if( error_code.get(i) == code ){
                        return code;
                    }
                }
                return 0;
            }

            /**
             * Allocates 16 empty slots; an id of 0 marks a slot as unused throughout this class.
             */
            public module_setting( int ch ){
                ChannelID = ch;
                ch_id = new int[16];
                mp = new mapping[16];
                error_code = new ArrayList<Integer>();
            }

            public void add_code( int err ){
                error_code.add(err);
            }

        }

        /**
         * Ordered list of modules; lookups by module id return the first match.
         */
        public class HardwareModule {
            public List<module_setting> md_list;

            public HardwareModule(){
                md_list = new ArrayList<module_setting>();
            }

            /**
             * Logs every module id it scans, not only the match.
             */
            public module_setting get_module_setting( int ch ) {
                for( int i=0;i<md_list.size();i++){
                    Log.v("HW-MDS","CH-ID="+md_list.get(i).ChannelID);
                    if( md_list.get(i).ChannelID == ch ){
                        return md_list.get(i);
                    }
                }
                Log.v("HW-MDS","Unknow="+ch);
                return null;
            }

            /**
             * Unknown module ids report 0, the same as a module with no error.
             */
            public int get_module_error_code( int ch ){
                for( int i=0;i<md_list.size();i++){
                    if( md_list.get(i).ChannelID == ch ){
                        return md_list.get(i).get_error_code();
                    }
                }
                return 0;
            }

            public module_setting AddChannel( int ch ){
                module_setting ms = new module_setting(ch);
                md_list.add(ms);
                return ms;
            }

        }

        /**
         * Shares the value 65534 with WHIPPER_ENCODER_DATA_CHANNEL; ScheduleHwModule selects
         * settings by this value.
         */
        public static int CHANNEL_TIME_ALWAYS_CHECK = 65534;
        public static int WHIPPER_ENCODER_DATA_CHANNEL = 65534;

        /**
         * Static references set in the constructor; they are shared across instances and can
         * outlive the list entry they came from, as happens with hw_flush_espresso.
         */
        public static MaterialAndHardwareSetting hw_soda;
        public static MaterialAndHardwareSetting hw_espresso;
        public static MaterialAndHardwareSetting hw_flush_espresso;
        public static MaterialAndHardwareSetting hw_save;
        public static List<MaterialAndHardwareSetting> hw_prepare_list;

        /**
         * Builds the hardware-version catalog. Three groups are stamped with machine variant "0",
         * "1" or "2" in slot 2; slots 4 ("T") and 3 ("0") are then stamped on every entry; info_hw
         * records this machine's values; finally each entry writes its line to the version text
         * file.
         */
        private void init(){

            __hw_info_list = new ArrayList<>();

            List<__hardware_information_list> ver1 = new ArrayList<>();
            __hardware_information_list info1 = new __hardware_information_list( 0, "01", "ถ้วยล่างเก่า|nozzle syrup รุ่นเก่า| - | - | -");
            ver1.add(info1);
            define_hardware_version(ver1,2,"0","Normal| - |");

            List<__hardware_information_list> ver2 = new ArrayList<>();
            __hardware_information_list info2 = new __hardware_information_list( 0, "02", "ถ้วยล่างใหม่|nozzle syrup รุ่นเก่า| - | - | -");
            __hardware_information_list info3 = new __hardware_information_list( 0, "03", "ถ้วยล่างใหม่|nozzle syrup รุ่นใหม่| - | - | -");
            __hardware_information_list info4 = new __hardware_information_list( 0, "04", "ถ้วยล่างใหม่|nozzle syrup ตำแหน่งใหม่ แบบที่ 1| จ่ายไซรัปปกติ | - |");
            __hardware_information_list info5 = new __hardware_information_list( 0, "05", "reserve");
            __hardware_information_list info6 = new __hardware_information_list( 0, "06", "ถ้วยล่างใหม่|nozzle syrup ตำแหน่งใหม่ แบบที่ 1| จ่ายไซรัปเบา | - |");
            __hardware_information_list info7 = new __hardware_information_list( 0, "07", "ถ้วยล่างใหม่|nozzle syrup ตำแหน่งใหม่ แบบที่ 1| หลอดUV ช่องรับฝา | - |");
            __hardware_information_list info8 = new __hardware_information_list( 0, "08", "ถ้วยล่างใหม่|nozzle syrup ตำแหน่งใหม่ แบบที่ 1| หลอดUV ช่องรับฝา | มอเตอร์เมล็ดหมุนกลับได้, Whipper Encoder");
            __hardware_information_list info9 = new __hardware_information_list( 0, "09", "ถ้วยล่างใหม่2|nozzle syrup ตำแหน่งใหม่ แบบที่ 1| หลอดUV ช่องรับฝา | มอเตอร์เมล็ดหมุนกลับได้, Whipper Encoder");
            __hardware_information_list info10 = new __hardware_information_list( 0, "0A", "CUP C1 แบบลูกโม่ Whipper Encoder" );

            ver2.add(info2);
            ver2.add(info3);
            ver2.add(info4);
            ver2.add(info5);
            ver2.add(info6);
            define_hardware_version(ver2,2,"1","Smoothies|- ");

            List<__hardware_information_list> ver3 = new ArrayList<>();
            // NewClone copies the slot arrays, so stamping slot 2 with "2" for this group does not
            // overwrite the "1" already stored in the ver2 objects; info10 belongs to no other
            // group and is added directly.
            ver3.add(info3.NewClone());
            ver3.add(info4.NewClone());
            ver3.add(info5.NewClone());
            ver3.add(info6.NewClone());
            ver3.add(info7.NewClone());
            ver3.add(info8.NewClone());
            ver3.add(info9.NewClone());
            ver3.add(info10);
            define_hardware_version(ver3,2,"2","Smoothies|E-lock");

            __hw_info_list.addAll(ver1);
            __hw_info_list.addAll(ver2);
            __hw_info_list.addAll(ver3);

            // This static overload stamps the entries reached through
            // DeviceManager.getInstanceHW(), so it must run after __hw_info_list has been filled
            // above.
            define_hardware_version(vending_type,"T","Acme beverage.");
            define_hardware_version(3, "0", "| - |");

            info_hw = new String[8];

            // Config number 389 or higher selects variant "2" when the e-lock switch is enabled
            // and "1" otherwise; lower numbers select "0".
            if ( DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()>= 389 ) {
                if( CoffeeControl.getInstance().switch_elock_enable ){
                    set_hardware_version(2, "2");
                } else {
                    set_hardware_version(2, "1");
                }
            }else{
                set_hardware_version(2, "0");
            }

            set_hardware_version(vending_type, "T");
            set_hardware_version(3, "0");

            common.WriteFile_FullPath("/mnt/sdcard/hardware_version.txt","\r\n");
            // Each entry rebuilds its concatenated code and appends one line to
            // /mnt/sdcard/hardware_version.txt.
            for (int i = 0; i < DeviceManager.getInstanceHW().__hw_info_list.size(); i++) {
                DeviceManager.getInstanceHW().__hw_info_list.get(i).generate_version();
            }
        }


        /**
         * Stamps one slot on every catalog entry of the instance DeviceManager.getInstanceHW()
         * returns.
         */
        public static void define_hardware_version( int slot, String str , String des ) {
            int i;
            Log.v("MC-VERSION", "define-all m=" + DeviceManager.getInstanceHW().__hw_info_list.size());
            for (i = 0; i < DeviceManager.getInstanceHW().__hw_info_list.size(); i++) {
                DeviceManager.getInstanceHW().__hw_info_list.get(i).info_slot[slot] = str ;
                DeviceManager.getInstanceHW().__hw_info_list.get(i).description[slot] = des ;
            }
        }

        /**
         * Stamps one slot on the given entries only; an exception such as an index outside 0 to 7
         * is logged and stops the loop.
         */
        public static void define_hardware_version( List<__hardware_information_list>lhw , int slot, String str , String des ) {
            int i;
            Log.v("MC-VERSION", "define m=" + lhw.size());
            try {
                for (i = 0; i < lhw.size(); i++) {
                    lhw.get(i).info_slot[slot] = str;
                    lhw.get(i).description[slot] = des;
                }
            }catch (Exception ex){
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
        }

        public static void set_hardware_version( int slot, String str ) {
            Log.v("MC-VERSION", "set slot = " + slot+" str["+str+"]");
            DeviceManager.getInstanceHW().info_hw[slot] = str;
        }

        /**
         * Concatenates info_hw from slot 7 down to 0, skipping nulls, so "T", "0", "1" in slots 4,
         * 3, 2 and "02" in slot 0 give "T0102". The matching catalog description is only logged.
         * The result is cut to five characters, so the non-null slots must hold at least five
         * characters in total, or substring throws.
         */
        public String generate_version() {
            String version_concat = "";
            String description_concat = "";
            int i;

            for (i = info_hw.length - 1; i >= 0; i--) {
                if (info_hw[i] != null) {
                    version_concat = version_concat.concat(info_hw[i]);
                }
            }
            Log.v("MC-VERSION", version_concat);

            for (i = 0; i < __hw_info_list.size(); i++) {
                if( __hw_info_list.get(i).info_complete_str.compareTo(version_concat) == 0 ){
                    description_concat = __hw_info_list.get(i).description_str;
                }
            }
            Log.v("MC-VERSION", version_concat+" / "+description_concat);

            version_concat = version_concat.substring(0, 5);
            current_version_str = version_concat;
            Log.v("MC-VERSION", DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()+"-"+version_concat);

            String str = ""+DeviceManager.getInstance().getInstanceSetting().GetconfigNumber();

            String sub_ver = common.ReadFile("./xml/boonterm_xml_version");
            LogMachine.getInstance().AddLog("VERSION","sub ["+sub_ver+"]");
            // The configuration number is combined with the sub-version text when that file is
            // non-empty before being passed to ComputeNextVersion.
            if( sub_ver.length() > 0 ) {
                DeviceManager.getInstance().ComputeNextVersion(str + "-" + sub_ver);
            }else{
                DeviceManager.getInstance().ComputeNextVersion(""+str);
            }

            return version_concat;
        }

        public String []info_hw;
        private String current_version_str = "";

        /**
         * "???" when the value is null. "!!!" when it is shorter than five characters, which
         * includes the initial "" before generate_version has run.
         */
        public String GetHardwareInfo() {
            if( current_version_str == null ){
                return "???";
            }
            try {
                current_version_str = current_version_str.substring(0, 5);
            }catch (Exception ex){
                return "!!!";
            }
            return current_version_str;
        }

        /**
         * One catalog entry: eight slot codes with matching descriptions. Clone is the shallow
         * Object.clone and shares both arrays with the source, whereas NewClone builds new arrays,
         * which is why init uses NewClone.
         */
        public class __hardware_information_list implements Cloneable {
            private int __save_slot = 0;
            public String[] info_slot;
            public String[] description;
            public String info_complete_str;
            public String description_str;
            public String description_tab_str;

            @Override
            public Object clone() throws CloneNotSupportedException {
                return super.clone();
            }

            public __hardware_information_list Clone() {
                try {
                    __hardware_information_list des = (__hardware_information_list) this.clone();
                    return des;
                } catch (Exception ex) {
                    Log.v("EXCP", Log.getStackTraceString(ex));
                }
                return null;
            }

            public __hardware_information_list NewClone() {
                try {
                    __hardware_information_list des = new __hardware_information_list(info_slot, description);
                    return des;
                } catch (Exception ex) {
                    Log.v("EXCP", Log.getStackTraceString(ex));
                }
                return null;
            }

            public __hardware_information_list(int slot, String str, String str2) {
                if (info_slot == null) {
                    info_slot = new String[8];
                }
                if (description == null) {
                    description = new String[8];
                }
                __save_slot = slot;
                info_slot[slot] = str;
                description[slot] = str2;
            }


            /**
             * Copies info.length entries into new eight-slot arrays; longer input throws, and des
             * must be at least as long as info.
             */
            public __hardware_information_list(String[] info, String[] des) {
                info_slot = new String[8];
                description = new String[8];
                for (int i = 0; i < info.length; i++) {
                    info_slot[i] = info[i];
                }
                for (int i = 0; i < info.length; i++) {
                    description[i] = des[i];
                }
            }

            /**
             * Builds the entry's code from slot 7 down to 0, skipping nulls; for info4 in the
             * variant-1 group that is "T0104". Descriptions are joined with commas, and the
             * tab-separated form also turns each "|" into a tab before the line is appended to the
             * version file.
             */
            public void generate_version() {
                int i;
                info_complete_str = "";
                description_str = "";
                description_tab_str = "";
                for (i = info_slot.length - 1; i >= 0; i--) {
                    if (info_slot[i] != null) {
                        info_complete_str = info_complete_str.concat(info_slot[i]);
                        description_str = description_str.concat(description[i]+",");
                        description_tab_str = description_tab_str.concat(description[i]+"\t");
                    }
                }
                Log.v("MC-VERSION", "=>" + info_complete_str );
                Log.v("MC-VERSION", "#>" + description_str );
                description_tab_str = description_tab_str.replace("|","\t");
                common.WriteFileAppend_FullPath("/mnt/sdcard/hardware_version.txt",info_complete_str+"\t"+description_tab_str+"\r\n");
            }
        }

        public List<__hardware_information_list> __hw_info_list;

    /**
     * Runs at most once: the marker file is written in finally, so even a migration that threw is
     * not retried. Each file mapping's status for index 0 is set to SLOT_CURRENT_FEED_OUT.
     */
    public void TrickMigrate1() {
        if( !common.ReadFile("./cfg/migrate1").contains("hurr") ) {
            Log.v("MGT1","called");
            try {
                if (getHwCfg() != null) {
                    Log.v("MGT1","getHwCfg");
                    if (getHwCfg().hardware_channel_list != null) {
                        Log.v("MGT1","getHwCfg size "+getHwCfg().hardware_channel_list.size());
                        for (int i = 0; i < getHwCfg().hardware_channel_list.size(); i++) {
                            getHwCfg().hardware_channel_list.get(i).set_slot_status( SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT,0);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.v("EXCP", Log.getStackTraceString(ex));
            }finally {
                common.WriteFile("./cfg/migrate1","hurr");
            }
        }
    }

    /**
     * For every 65534 setting that has the press-position key, the value gives an idle threshold
     * in minutes, with 30 as the parse fallback. When MAKE_ESPRESSO has been idle at least that
     * long, the esp-posi-press command is queued once and happended is set; a brew within the
     * threshold clears happended again. With no last-use record neither happens. On v2 espresso
     * modules the command is skipped but happended is still set. happended is transient, so the
     * flag is cleared on every start.
     */
    public void ScheduleHwModule(  ) {
        try {
            if ( hardware_run ) {
                if ( DeviceManager.getInstanceHW().getHwCfg() != null ) {
                    if ( DeviceManager.getInstanceHW().getHwCfg().mat_and_hw_setting != null ) {
                        for ( int m = 0 ; m < DeviceManager.getInstanceHW().getHwCfg().mat_and_hw_setting.size() ; m++ ) {
                            HardwareChannel.MaterialAndHardwareSetting map = DeviceManager.getInstanceHW().getHwCfg().mat_and_hw_setting.get(m);
                            if (map.ch_id == HardwareChannel.CHANNEL_TIME_ALWAYS_CHECK) {
                                String str = common.get_config_data(map.ch_param,"espresso_module_after_min_prepar_press_position");
                                if( str.length() > 0 ){
                                    int min = RemoteManagement.GetInteger(str,30);
                                    if( min > 0 ) {
                                        Log.v("SCH-CHK","map.chid = "+map.ch_id+" min= "+min);
                                        if (!map.happended) {
                                            if (HardwareChannel.DiffTimeLastUseCH(HardwareChannel.MAKE_ESPRESSO, min) == 0) {
                                                map.happended = true;
                                                if( !DeviceManager.new_espresso_module_v2 ) {
                                                    LogMachine.getInstance().AddLog("SCH-MDS", "happended espresso_module_after_min_prepar_press_position");
                                                    CoffeeControl.getInstance().add_cmd("esp-posi-press", " sch ");
                                                }else{
                                                    LogMachine.getInstance().AddLog("SCH-MDS", "press position ignore.");
                                                }
                                            }
                                        }else{
                                            if (HardwareChannel.DiffTimeLastUseCH(HardwareChannel.MAKE_ESPRESSO, min) == 1) {
                                                map.happended = false;
                                                LogMachine.getInstance().AddLog("SCH-MDS", "rset  espresso_module_after_min_prepar_press_position");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            LogMachine.getInstance().LogMon("EXCP",Log.getStackTraceString(ex));
        }
    }

}
