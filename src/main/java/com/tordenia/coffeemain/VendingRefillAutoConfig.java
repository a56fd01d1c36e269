/*
 * Applies refill auto-config JSON files dropped into a fixed folder on the SD card, driven only by
 * repeated calls to Trick. A call count picks the oldest eligible file every 60 calls when none is
 * pending, and tries to apply the pending file every 5 calls. Applying waits while the machine is
 * busy, in maintenance or on the refill page. Otherwise material disable-low values and slot box
 * settings are written, and the file is renamed with a -used or -error suffix so it is not picked
 * again. All state is static and shared by these calls.
 */
package com.tordenia.coffeemain;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class VendingRefillAutoConfig {
    public static final String TAG = "VendingRefillAutoConfig";

    private static final String REFILL_AUTO_CONFIG_PATH = "/sdcard/coffeevending/refill/refill_auto_config/";
    /**
     * Becomes true at the first 60th call of Trick and is never cleared here.
     */
    public static boolean FIRST_TIME_1MIN_TRICK = false;
    /**
     * Bare name of the file waiting to be applied; the empty string means none is pending.
     */
    private static String INCOMING_FILE = "";
    /**
     * Number of failed apply attempts for the current pending file.
     */
    private static int PROCESS_ERROR_COUNT = 0;
    /**
     * Bare file names that were processed but could not be renamed, so they are not picked again.
     */
    private static final HashSet<String> RENAME_FAILED_FILES = new HashSet<>();

    /**
     * Call counters for Trick's two periods, each reset to 0 when its period fires.
     */
    private static int time1min = 0;
    private static int time5sec = 0;

    /**
     * Setting a new pending file, or clearing it, also restarts the error count at 0.
     */
    private static void SetIncomingFile(String filename) {
        INCOMING_FILE = filename;
        ClearProcessErrorCount();
    }

    private static void ClearIncomingFile() {
        SetIncomingFile("");
    }

    private static String GetIncomingFile() {
        return INCOMING_FILE;
    }

    private static boolean HasIncomingFile() {
        String incoming_file;
        incoming_file = GetIncomingFile();
        return !(incoming_file.equals(""));
    }

    private static void IncreaseProcessErrorCount() {
        PROCESS_ERROR_COUNT++;
    }

    private static void ClearProcessErrorCount() {
        PROCESS_ERROR_COUNT = 0;
    }

    private static int GetProcessErrorCount() {
        return PROCESS_ERROR_COUNT;
    }

    /**
     * On calls 60, 120 and so on it searches for a file only when none is pending, and on calls 5,
     * 10 and so on it applies the pending file. A file stays pending until ProcessFile returns the
     * empty string, so a busy machine means a retry every fifth call and no new search in the
     * meantime.
     */
    public static void Trick() {
        /*
         * Check file ทุก 1 นาที
         * - ถ้ามี file รอ ไม่เช็คไฟล์ใหม่
         * - ถ้าไม่มี file รอ ให้เช็ค file /sdcard/coffeevending/refill/refill_auto_config/*.json
         *
         * Process file ทุก 5 วินาที
         * - ถ้ามี file รอ ให้ Process file
         * - ถ้าไม่มี file รอ ไม่ทำอะไร
         */

        // Todo: check file ทุก 1 นาที
        time1min++;
        if (time1min >= 60) {
            if (!FIRST_TIME_1MIN_TRICK) {
                FIRST_TIME_1MIN_TRICK = true;
            }

            time1min = 0;
            if (!HasIncomingFile()) {
                String incoming_file;
                incoming_file = VerifyFile();
                if (!incoming_file.equals("")) {
                    PrintLog("VerifyFile: " + incoming_file);
                    SetIncomingFile(incoming_file);
                }
            }
        }

        // Todo: process file ทุก 5 วินาที
        time5sec++;
        if (time5sec >= 5) {
            time5sec = 0;

            if (HasIncomingFile()) {
                String incoming_file;
                incoming_file = GetIncomingFile();
                PrintDebug("Trick time5sec ProcessFile(" + incoming_file + ")");

                String errmsg;
                int process_err_count;
                errmsg = ProcessFile(GetIncomingFile());
                // An empty result means the file was handled, either applied or renamed to -error,
                // so it is dropped.
                if (errmsg.equals("")) {
                    ClearIncomingFile();
                } else {
                    IncreaseProcessErrorCount();
                    process_err_count = GetProcessErrorCount();

                    // Todo: Print warning log 1st, 12th, 24th, 36th
                    if (process_err_count == 1) {
                        // Attempts 1, 12, 24, 36 and so on go to PrintLog and all others only to
                        // PrintDebug, e.g. attempt 13 is debug only.
                        PrintLog("ProcessFile: warning(" + process_err_count + ") " + errmsg);
                    } else if (process_err_count % 12 == 0) {
                        PrintLog("ProcessFile: warning(" + process_err_count + ") " + errmsg);
                    } else {
                        PrintDebug("ProcessFile: warning(" + process_err_count + ") " + errmsg);
                    }
                }
            }
        }
    }

    // Todo: ret="" มี error หรือ ไม่เจอไฟล์
    private static String VerifyFile() {
        // Returns the bare name of the oldest candidate, or the empty string when the folder can't
        // be listed or holds no candidate.
        String auto_config_file_name = "";

        File dir = new File(REFILL_AUTO_CONFIG_PATH);
        // listFiles gives null when the path is not a readable directory.
        if (dir.listFiles() == null) {
            String debug = String.format("listFiles(%s) = null", REFILL_AUTO_CONFIG_PATH);
            PrintLog(debug);
            return "";
        }

        // Todo: หาไฟล์ ที่ขึ้นต้นด้วย 'refill-auto-config-' และ มี '.json' และ ไม่มีคำว่า '-used.json' และ ไม่มีคำว่า '-error.json'
        // Todo: เรียงลำดับไฟล์ตามวันที่เข้า และ เลือกไฟล์แรก
        ArrayList<File> auto_config_list = new ArrayList<>();
        for (File file : dir.listFiles()) {
            String name = file.getName();
            // Candidates start with refill-auto-config-, contain .json, are not already marked
            // -used or -error and have not failed a rename; e.g. refill-auto-config-3.json
            // qualifies but refill-auto-config-3-used.json does not.
            if (name.startsWith("refill-auto-config-") && name.contains(".json")) {
                if (!(name.contains("-used.json")) && !(name.contains("-error.json")) && !RENAME_FAILED_FILES.contains(name)) {
                    auto_config_list.add(file);
                }
            }
        }

        if (auto_config_list.size() <= 0) {
            return "";
        }

        // Sorts oldest first by modification time; the long difference is mapped to -1, 0 or 1
        // rather than cast to int, which could wrap for large gaps.
        Collections.sort(auto_config_list, new Comparator<File>() {

            @Override
            public int compare(File lhs, File rhs) {
                long k = lhs.lastModified() - rhs.lastModified();
                if (k > 0) {
                    return 1;
                } else if (k == 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

        // Index 0 is the oldest file after the sort.
        File auto_config_file = auto_config_list.get(0);
        if (auto_config_file != null) {
            String file_name = auto_config_file.getName();
            if (file_name != null) {
                auto_config_file_name = file_name;
            }
        }

        return auto_config_file_name;
    }

    /**
     * Returns a non-empty reason when the file must wait and be retried, and returns the empty
     * string once the file has been renamed, whether applied as -used or rejected as -error.
     */
    private static String ProcessFile(String auto_config_file) {
        final boolean maintainance = MainMenu.GetMainMenuActive();
        final boolean page_busy = !DeviceManager.getInstance().IsIdlePage();
        final boolean page_refill = VendingRefill.ACTIVE;

        PrintDebug("maintainance,page_busy,page_refill: " + maintainance + "," + page_busy + "," + page_refill);

        // The checks run in this order, so a busy machine is reported even during maintenance.
        if (auto_config_file.equals("")) {
            return "file is empty";
        }

        if (page_busy) {
            return "machine is busy";
        }

        if (maintainance) {
            return "machine is maintainance";
        }

        if (page_refill) {
            return "machine is refill";
        }

        // Todo: อ่านไฟล์ ถ้าอ่านไม่ได้ให้ rename เป็น error
        String json_str;
        String errmsg = "";
        json_str = VendingRefillUtil.ReadFile(REFILL_AUTO_CONFIG_PATH + auto_config_file);
        // An unreadable file is renamed to -error and reported as handled, so Trick drops it
        // instead of retrying.
        if (json_str == null) {
            PrintLog("ProcessFile: error read file (file=" + auto_config_file + ")");
            RenameFileTo_Error(auto_config_file);
            return "";
        }

        VendingRefillConfig config_obj = new VendingRefillConfig();
        GsonBuilder gb = new GsonBuilder();
        Type type_token = new TypeToken<VendingRefillConfig>() {
        }.getType();
        try {
            config_obj = gb.create().fromJson(json_str, type_token);
            // Gson yields null for empty or whitespace-only JSON text, which is treated like a
            // parse failure.
            if (config_obj == null) {
                PrintLog("ProcessFile: error parse json 'null' (file=" + auto_config_file + ")");
                RenameFileTo_Error(auto_config_file);
                return "";
            }
        } catch (Exception ex) {
            PrintLog("ProcessFile: error parse json file=" + auto_config_file + " err=(" + ex + ")");
            RenameFileTo_Error(auto_config_file);
            return "";
        }

        // Todo: กรณีไม่มีข้อมูล user ให้สร้างเป็น unknow
        if (config_obj.user == null) {
            // The user, or "unknown", forms the change tag user/reference_id, e.g. "unknown/R1".
            config_obj.user = "unknown";
        }

        // Todo: ดึงข้อมูลของเดิม
        VendingRefillMaterialConfig mat_config = new VendingRefillMaterialConfig("");
        // The current box configs are loaded before any edits, so slot entries change them in
        // place and they are saved together.
        ArrayList<VendingRefillMaterial> material_list = mat_config.GetMaterialList_WithRemain();
        ArrayList<VendingRefillBoxConfig.BoxConfig> box_config_list = VendingRefillBoxConfig.GetBoxConfigList(material_list);

        // Todo: แก้ไข config file (boolean)
        boolean is_edit_box_config = false;
        if (config_obj.materials != null) {
            for (VendingRefillConfig.Materials material : config_obj.materials) {
                // Each material entry sets its disable-low value straight away; no save call for
                // materials follows here.
                int mat_id = VendingRefillUtil.ParseInt(material.mat_id);
                int disable_low = VendingRefillUtil.ParseInt(material.disable_low);
                VendingRefillConfig.SetDisableLow(mat_id, disable_low, config_obj.user + "/" + config_obj.reference_id);
            }
        }

        // Todo: แก้ไข config file (Auto_config)
        if (config_obj.slots != null) {
            // Each slot updates only the first box config whose ch_name matches; slots with no
            // matching channel are ignored.
            for (VendingRefillConfig.Slots slot : config_obj.slots) {
                String ch_name = slot.ch_name;
                int box_weight = VendingRefillUtil.ParseInt(slot.box_weight);
                String box_name = slot.box_name;

                for (VendingRefillBoxConfig.BoxConfig box_config : box_config_list) {
                    if (!(box_config.ch_name.equals(ch_name))) {
                        continue;
                    }

                    // A matched slot always marks the box as custom type 999, named CUSTOM unless
                    // the file gives a non-empty box_name.
                    box_config.box_type = 999;
                    box_config.box_name = "CUSTOM";

                    // Todo: use box_name from the file when given
                    if (box_name != null && !(box_name.equals(""))) {
                        box_config.box_name = box_name;
                    }

                    box_config.box_weight = box_weight;
                    box_config.is_edit = true;
                    is_edit_box_config = true;
                    break;
                }
            }

            // Saved once, and only if at least one slot matched a channel.
            if (is_edit_box_config) {
                VendingRefillBoxConfig.SaveBoxConfig(box_config_list);
            }
        }

        // Todo: Rename file to used
        RenameFileTo_Used(auto_config_file);

        // errmsg is still empty here, so a processed file is always reported as handled.
        return errmsg;
    }

    private static void RenameFileTo_Used(String file) {
        RenameFileTo_Something(file, "used");
    }

    private static void RenameFileTo_Error(String file) {
        RenameFileTo_Something(file, "error");
    }

    /**
     * Inserts -something before the last dot and forces a .json ending, e.g.
     * refill-auto-config-7.json with used becomes refill-auto-config-7-used.json. A name already
     * ending in that suffix is left alone.
     */
    private static void RenameFileTo_Something(String old_filename, String something) {
        if (old_filename.matches(".+-" + something + "\\.json")) {
            PrintDebug("RenameFileTo_Something: error old_filename is already " + something + " !");
            return;
        }

        int pos;
        String new_filename;
        pos = old_filename.lastIndexOf('.');
        new_filename = old_filename.substring(0, pos) + "-" + something + ".json";
        File old_file, new_file;
        old_file = new File(REFILL_AUTO_CONFIG_PATH + old_filename);
        new_file = new File(REFILL_AUTO_CONFIG_PATH + new_filename);
        // An existing target is deleted first so the rename can take its place.
        if (new_file.exists()) {
            PrintDebug("new_filename delete !");
            new_file.delete();
        }
        // On failure the name is remembered so VerifyFile skips it; the set lives only in memory,
        // so the file can be picked again after a restart.
        if (!old_file.renameTo(new_file)) {
            PrintLog("RenameFileTo_Something: error rename " + old_filename + " -> " + new_filename);
            RENAME_FAILED_FILES.add(old_filename);
            return;
        }

        PrintDebug("RenameFileTo_Something: success " + old_filename + " -> " + new_filename);
    }

    /**
     * Both loggers prefix messages with [VendingRefillAutoConfig].
     */
    public static void PrintDebug(String msg) {
        VendingRefillUtil.PrintDebug("[" + TAG + "] " + msg);
    }

    public static void PrintLog(String msg) {
        VendingRefillUtil.PrintLog("[" + TAG + "] " + msg);
    }
}
