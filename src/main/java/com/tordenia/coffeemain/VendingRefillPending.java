/*
 * Records refill-session actions as lines appended to a pending text file and replays them later
 * to rebuild that session's state. SelectRefillFile, MaterialChanged and SelectCalibrate each
 * write one "ACTION=value" line through AppendFile. LoadFile reads the lines in file order and
 * applies them to the given config and list view, so a material change written after a file
 * selection is replayed onto the list that selection built. DeleteFile removes the file, so the
 * next append starts a fresh one. All members are static and share only the fixed directory and
 * file name.
 */
package com.tordenia.coffeemain;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class VendingRefillPending {

    public static final String TAG = "VendingRefillPending";

    private static final String REFILL_PENDING_PATH = "/sdcard/coffeevending/refill/refill_pending/";
    public static final String REFILL_PENDING_NAME = "pending.txt";

    public static final String ACTION_SELECT_FILE = "SELECT_FILE";
    public static final String ACTION_MAT_CHANGED = "MAT_CHANGED";
    public static final String ACTION_SELECT_CALIBRATE = "SELECT_CALIBRATE";

    /**
     * Stores the name exactly as given; LoadFile later resolves it under the record directory.
     */
    public static void SelectRefillFile(String refill_file_path) {
        AppendFile(String.format("%s=%s", ACTION_SELECT_FILE, refill_file_path));
    }

    /**
     * Writes ten slash-separated fields whose order must match the indices 0 to 9 that LoadFile
     * reads. The channel name and option must not contain '/', since LoadFile splits on it.
     */
    public static void MaterialChanged(VendingRefillMaterial mat) {
        AppendFile(String.format("%s=%s/%s/%s/%s/%s/%s/%s/%s/%s/%s", ACTION_MAT_CHANGED,
                mat.GetChannelName(false), mat.mat_id, VendingRefillMaterial.PrintFloat(mat.volume),
                VendingRefillMaterial.PrintFloat(mat.remain_option), VendingRefillMaterial.PrintFloat(mat.remain_machine),
                VendingRefillMaterial.PrintFloat(mat.remain_and_box), mat.option, mat.begin_zero,
                VendingRefillMaterial.PrintFloat(mat.refill_per_step), mat.refill_per_step_count));
    }

    /**
     * String.format renders the flag as "true" or "false".
     */
    public static void SelectCalibrate(boolean select) {
        AppendFile(String.format("%s=%s", ACTION_SELECT_CALIBRATE, select));
    }

    /**
     * Returns true only when the file exists and no SELECT_FILE line failed; a missing file or an
     * IOException gives false. Lines that match no action are skipped, and MAT_CHANGED lines with
     * a bad format or no matching item are only logged without changing the result.
     */
    public static boolean LoadFile(VendingRefillMaterialConfig mat_config, VendingRefillMaterialListView mat_listview) {
        boolean load_all_success = false;
        File dir = new File(VendingRefillPending.REFILL_PENDING_PATH);
        File file = new File(dir, REFILL_PENDING_NAME);
        if (dir.exists() && file.exists()) {
            PrintLog("LoadFile: file exist");
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                boolean is_error = false;
                while ((line = br.readLine()) != null) {
                    // String.matches must cover the whole line, and ".+" needs at least one
                    // character after '=', so "SELECT_FILE=" with nothing after it matches no
                    // branch.
                    if (line.matches(ACTION_SELECT_FILE + "=.+")) {
                        String filename = line.replace(ACTION_SELECT_FILE + "=", "");
                        VendingRefillFileOrder refill_file_data = new VendingRefillFileOrder();
                        String error_msg = VendingRefillFileOrder.Read_All("/sdcard/coffeevending/record/" + filename, refill_file_data);
                        // Read_All signals success with an empty string; any other text stops the
                        // whole replay through break, so later lines are not applied.
                        if (!error_msg.equals("")) {
                            is_error = true;
                            PrintLog(String.format("LoadFile: ACTION '%s' ReadFile error %s", line, error_msg));
                            break;
                        }
                        // The working list is built from backup_list through Clone(), so a
                        // replayed selection starts from backup_list rather than from main_list.
                        ArrayList<VendingRefillMaterial> material_list = new ArrayList<>();
                        for (VendingRefillMaterial mat : mat_listview.backup_list) {
                            material_list.add(mat.Clone());
                        }
                        // set Calculate config
                        error_msg = mat_config.UpdateConfig(refill_file_data.config);
                        if (!error_msg.equals("")) {
                            is_error = true;
                            PrintLog(String.format("LoadFile: ACTION '%s' UpdateConfig error %s", line, error_msg));
                            break;
                        }
                        String refill_file_slotchange = VendingRefillFileOrder.UpdateConfig(material_list, refill_file_data, mat_config);
                        // Only for these two results is slotchange_list replaced, with a snapshot
                        // taken before begin_zero is cleared and before UpdateRefill runs; any
                        // other result keeps the previous slotchange_list.
                        if (refill_file_slotchange.equals("changed") || refill_file_slotchange.equals("unchanged")) {
                            mat_listview.slotchange_list = new ArrayList<>();
                            for (VendingRefillMaterial mat : material_list) {
                                mat_listview.slotchange_list.add(mat.Clone());
                                // Cleared after the snapshot is taken, so slotchange_list keeps
                                // each material's original begin_zero.
                                mat.begin_zero = false;
                            }
                        }
                        // Update Material Data with Calculation
                        error_msg = VendingRefillFileOrder.UpdateRefill(material_list, refill_file_data);
                        if (!error_msg.equals("")) {
                            is_error = true;
                            PrintLog(String.format("LoadFile: ACTION '%s' UpdateRefill error %s", line, error_msg));
                            break;
                        }
                        // Reached only after all three steps returned empty errors; Init then
                        // replaces the view's contents with the computed list.
                        mat_listview.is_refill_file = true;
                        mat_listview.refill_file_id = refill_file_data.refill_order_id;
                        mat_listview.refill_file_name = filename;
                        mat_listview.refill_file_slotchange = refill_file_slotchange;
                        mat_listview.refill_file_vendii_name = refill_file_data.vendii_name;
                        mat_listview.Init(material_list);
                        mat_listview.UpdateWeightScale();
                        mat_listview.Reload();
                        PrintLog(String.format("LoadFile: ACTION '%s' success", line));

                    } else if (line.matches(ACTION_MAT_CHANGED + "=.+")) {
                        String[] split_mat_changed = line.replace(ACTION_MAT_CHANGED + "=", "").split("/");
                        // At least ten fields are required and any extras are ignored, so
                        // "A1/3/1.5" is logged as bad format and changes nothing.
                        if (split_mat_changed.length >= 10) {
                            String ch_name = split_mat_changed[0];
                            int mat_id = VendingRefillUtil.ParseInt(split_mat_changed[1]);
                            float volume = VendingRefillMaterial.CleanFloat(VendingRefillUtil.ParseFloat(split_mat_changed[2]));
                            float remain_option = VendingRefillMaterial.CleanFloat(VendingRefillUtil.ParseFloat(split_mat_changed[3]));
                            float remain_machine = VendingRefillMaterial.CleanFloat(VendingRefillUtil.ParseFloat(split_mat_changed[4]));
                            float remain_and_box = VendingRefillMaterial.CleanFloat(VendingRefillUtil.ParseFloat(split_mat_changed[5]));
                            String option = split_mat_changed[6];
                            boolean begin_zero = VendingRefillUtil.ParseBoolean(split_mat_changed[7]);
                            float refill_per_step = VendingRefillMaterial.CleanFloat(VendingRefillUtil.ParseFloat(split_mat_changed[8]));
                            int refill_per_step_count = VendingRefillUtil.ParseInt(split_mat_changed[9]);
                            boolean found = false;
                            // An item matches only on both channel name and mat_id; only the first
                            // match is updated and marked with state 1.
                            for (VendingRefillMaterial item : mat_listview.main_list) {
                                if (item.GetChannelName(false).equals(ch_name) && item.mat_id == mat_id) {
                                    item.volume = volume;
                                    item.remain_option = remain_option;
                                    item.remain_machine = remain_machine;
                                    item.remain_and_box = remain_and_box;
                                    item.option = option;
                                    item.begin_zero = begin_zero;
                                    item.refill_per_step = refill_per_step;
                                    item.refill_per_step_count = refill_per_step_count;
                                    item.state = 1;
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) {
                                PrintLog(String.format("LoadFile: ACTION '%s' error not found", line));
                            } else {
                                PrintLog(String.format("LoadFile: ACTION '%s' success", line));
                            }
                        } else {
                            PrintLog(String.format("LoadFile: ACTION '%s' error bad format", line));
                        }

                    } else if (line.matches(ACTION_SELECT_CALIBRATE + "=.+")) {
                        String select = line.replace(ACTION_SELECT_CALIBRATE + "=", "");
                        boolean set = VendingRefillUtil.ParseBoolean(select);
                        // The calibrate flag is applied as soon as its line is read, not after the
                        // loop.
                        VendingRefill.CheckedCalibrateMode(set);
                        PrintLog(String.format("LoadFile: ACTION '%s' success", line));
                    }
                }
                // is_error is set only in the SELECT_FILE branch.
                if (!is_error) load_all_success = true;
            } catch (FileNotFoundException ex) {
                PrintLog("LoadFile FileNotFoundException => '" + ex + "'");
            } catch (IOException ex) {
                ex.printStackTrace();
                PrintLog("LoadFile IOException => '" + ex + "'");
            }
        }
        if (load_all_success) {
            // Reloads once more after every line has run, so MAT_CHANGED edits made to main_list
            // after the last Init are shown.
            mat_listview.Reload();
            PrintDebug("LoadFile success");
        } else {
            PrintDebug("LoadFile failed");
        }
        return load_all_success;
    }

    /**
     * Returns without logging when the directory is missing.
     */
    public static void DeleteFile() {
        File dir = new File(VendingRefillPending.REFILL_PENDING_PATH);
        if (!dir.exists()) return;
        File file = new File(dir, REFILL_PENDING_NAME);
        if (file.exists()) {
            file.delete();
        }
        PrintDebug("DeleteFile");
    }

    /**
     * mkdir creates only the last directory level, so its parent must already exist. Append mode
     * adds each action as a new line after the existing ones. Write errors are logged rather than
     * thrown, and the debug line is printed whether or not the write succeeded.
     */
    private static void AppendFile(String action) {
        File dir = new File(REFILL_PENDING_PATH);
        if (!dir.exists()) dir.mkdir();
        File file = new File(dir, REFILL_PENDING_NAME);
        try (FileOutputStream f = new FileOutputStream(file, true)) { // append mode, true
            String text = action + "\n";
            // getBytes() encodes with the platform default charset.
            byte[] byteArrray = text.getBytes();
            f.write(byteArrray, 0, byteArrray.length);
            f.flush();
        } catch (Exception ex) {
            PrintLog("Append ERROR => '" + ex + "'");
        }
        PrintDebug("AppendFile " + action);
    }

    private static void PrintDebug(String msg) {
        VendingRefillUtil.PrintDebug("[" + TAG + "] " + msg);
    }

    private static void PrintLog(String msg) {
        VendingRefillUtil.PrintLog("[" + TAG + "] " + msg);
    }
}
