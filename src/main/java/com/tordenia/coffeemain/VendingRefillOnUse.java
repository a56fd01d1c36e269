/*
 * Runs a polling state machine for refill order files in one folder on the device. Repeated calls
 * to Trick look for the oldest pending refill-on-use JSON file on every 60th call and retry
 * processing the held file on every 5th call. ProcessFile waits while the machine is busy, in
 * maintenance or in the refill screen, then reads the order, syncs the material config and applies
 * the refill. Each file is renamed to -used or -error when it is done. When the slot order
 * changes, the work moves to a background thread while a second thread keeps an error page shown,
 * and the volatile PROCESS_SLOT_CHANGED flag links the two threads to Trick.
 */
package com.tordenia.coffeemain;

import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;
import com.zalvoLia.xVar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

// Scan for file matches "refill-on-use-*.json" every 1 minute and process immediately when found.
// Config name - refill-on-use-xxx.json
// Done    file - refill-on-use-xxx-used.json / refill-on-use-xxx-error.json

public class VendingRefillOnUse
{
    public static final String       TAG                      = "VendingRefillOnUse";
    /**
     * Public flag that turns true on the first 60-call tick and is never set back to false here.
     */
    public static       boolean      FIRST_TIME_1MIN_TRICK    = false;

    private static final String       REFILL_ON_USE_PATH      = "/sdcard/coffeevending/refill/refill_on_use/";

    /**
     * Bare name of the file currently held for processing, or empty when none is held. Trick keeps
     * retrying this file until ProcessFile returns an empty message.
     */
    private static       String       INCOMING_FILE           = "";
    /**
     * Number of failed attempts on the held file, used to thin out the logging. It is reset to 0
     * each time a new file is held.
     */
    private static       int          PROCESS_ERROR_COUNT     = 0;
    /**
     * Volatile because the block-UI thread polls this flag in its loop while Trick sets and clears
     * it on the calling thread.
     */
    private static volatile boolean   PROCESS_SLOT_CHANGED    = false;
    /**
     * Counts 5-call ticks while a slot change is in progress, so Trick can release the UI even if
     * the background swap never clears the flag.
     */
    private static       int          PROCESS_SLOT_CHANGED_COUNT     = 0;
    // Bare file names that were processed but could not be renamed, so they are not picked again.
    private static final HashSet<String> RENAME_FAILED_FILES = new HashSet<>();

    private static       int          time1min      = 0;
    private static       int          time5sec      = 0;
    /**
     * Starts at the limit, so the first call wraps it to 0.
     */
    private static       int          time1day      = 60 * 60 * 24;

    private static void SetIncomingFile (String filename)
    {
        // Every new file gets a fresh error count, so its first failure is logged at warning level
        // again.
        INCOMING_FILE = filename;
        ClearProcessErrorCount ();
    }

    private static void ClearIncomingFile ()
    {
        SetIncomingFile ("");
    }

    private static String GetIncomingFile ()
    {
        return INCOMING_FILE;
    }

    private static boolean HasIncomingFile ()
    {
        return !INCOMING_FILE.equals("");
    }

    private static void IncreaseProcessErrorCount ()
    {
        ++PROCESS_ERROR_COUNT;
    }

    private static void ClearProcessErrorCount ()
    {
        PROCESS_ERROR_COUNT = 0;
    }

    private static int GetProcessErrorCount ()
    {
        return PROCESS_ERROR_COUNT;
    }

    private static void IncreaseProcessSlotChangedCount ()
    {
        ++PROCESS_SLOT_CHANGED_COUNT;
    }

    private static void ClearProcessSlotChangedCount ()
    {
        PROCESS_SLOT_CHANGED_COUNT = 0;
    }

    private static int GetProcessSlotChangedCount ()
    {
        return PROCESS_SLOT_CHANGED_COUNT;
    }

    public static void Trick ()
    {
        // Each call advances three counters. If Trick runs once per second, the file scan happens
        // each minute and processing each 5 seconds.
        if (++time1min >= 60)
        {
            if (FIRST_TIME_1MIN_TRICK == false) {
                FIRST_TIME_1MIN_TRICK = true;
            }

            time1min = 0;

            // Scans only when no file is held, so one order file is handled fully before the next
            // one is picked.
            if (!HasIncomingFile())
            {
                String incoming_file = VerifyFile ();

                if (!incoming_file.equals(""))
                {
                    PrintLog("VerifyFile: " + incoming_file);
                    SetIncomingFile(incoming_file);
                }
            }
        }

        if (++time5sec >= 5)
        {
            time5sec = 0;

            if (HasIncomingFile() || PROCESS_SLOT_CHANGED)
            {
                // While a slot change is running, no file is processed. Each tick only counts up,
                // and on the 11th tick (count 11 > 10) the UI is released and the count is reset.
                if (PROCESS_SLOT_CHANGED)
                {
                    IncreaseProcessSlotChangedCount ();    // to avoid too long time of process
                    int process_slotchanged_count = GetProcessSlotChangedCount ();
                    PrintLog("ProcessSlotChanged: warning(" + process_slotchanged_count + ") ");

                    if (process_slotchanged_count > 10)
                    {
                        ClearProcessSlotChangedCount ();
                        UnBlockUI ();
                    }
                }
                else
                {
                    String incoming_file = GetIncomingFile();
                    PrintDebug("Trick time5sec ProcessFile(" + incoming_file + ")");

                    // A non-empty result only means "retry later", such as a busy machine. Read or
                    // apply failures rename the file and return empty, so the file is dropped from
                    // the hold either way.
                    String errmsg = ProcessFile(GetIncomingFile());

                    if (errmsg.equals(""))
                    {
                        ClearIncomingFile();
                    }
                    else
                    {
                        IncreaseProcessErrorCount();

                        int process_err_count = GetProcessErrorCount ();

                        // Logs at warning level on the 1st failure and on every 12th after that
                        // (12, 24, ...). All other failures go to the debug log, so a long wait on
                        // a busy machine does not flood the log.
                        if (process_err_count == 1)
                        {
                            PrintLog("ProcessFile: warning(" + process_err_count + ") " + errmsg);
                        }
                        else if (process_err_count % 12 == 0)
                        {
                            PrintLog("ProcessFile: warning(" + process_err_count + ") " + errmsg);
                        }
                        else
                        {
                            PrintDebug("ProcessFile: warning(" + process_err_count + ") " + errmsg);
                        }
                    }
                }
            }
        }

        // time1day only wraps around here and is read nowhere else.
        if (++time1day >= 60 * 60 * 24)
        {
            time1day = 0;
        }
    }

    /**
     * Returns the bare name of the oldest pending order file, or "" if the folder cannot be listed
     * or holds no candidate.
     */
    private static String VerifyFile ()
    {
        String on_use_file = "";
        File local_dir = new File(REFILL_ON_USE_PATH);

        // listFiles returns null when the path is missing or is not a directory, so this check
        // stops the loop below from failing.
        if (local_dir.listFiles() == null)
        {
            PrintLog(String.format("listFiles(%s) = null", REFILL_ON_USE_PATH));
            return "";
        }

        ArrayList<File> on_use_list = new ArrayList<>();

        for (File local_file : local_dir.listFiles())
        {
            String name = local_file.getName();

            // A name is accepted if it has the prefix, contains ".json" anywhere, and is not a
            // -used or -error result. For example, "refill-on-use-7.json" passes and
            // "refill-on-use-7-used.json" does not. Names whose rename failed are skipped so they
            // are not run again.
            if (name.startsWith("refill-on-use-") &&
                name.contains(".json") &&
                !name.contains("-used.json") &&
                !name.contains("-error.json") &&
                !RENAME_FAILED_FILES.contains(name))
            {
                on_use_list.add(local_file);
            }
        }

        if (on_use_list.size() > 0)
        {
            Collections.sort(on_use_list, new Comparator<File>()
            {
                public int compare(File lhs, File rhs)
                {
                    // The difference is mapped to -1, 0 or 1 so that a large long gap is not cut
                    // short by an int cast. This sorts the files oldest first.
                    long k = lhs.lastModified() - rhs.lastModified();

                    if (k > 0L)
                        return 1;
                    else if (k == 0L)
                        return 0;
                    else
                        return -1;
                }
            });

            File auto_config_file = on_use_list.get(0);

            if (auto_config_file != null)
            {
                String file_name = auto_config_file.getName();

                if (file_name != null)
                {
                    on_use_file = file_name;
                }
            }
        }

        return on_use_file;
    }

    /**
     * Returns "" when the file was handled (success, error rename, or handed off to the
     * background) and a reason text when the machine state means the attempt must be retried.
     */
    private static String ProcessFile (String on_use_file)
    {
        boolean maintainance = MainMenu.GetMainMenuActive ();
        boolean page_busy = !DeviceManager.getInstance().IsIdlePage ();
        boolean page_refill = VendingRefill.ACTIVE;

        PrintDebug("maintainance,page_busy,page_refill: " + maintainance + "," + page_busy + ","  + page_refill);

        // These checks run in order and touch no file, so a busy, maintenance or refill screen
        // simply leaves the file in place for the next 5-call tick.
        if (on_use_file.equals(""))
        {
            return "file is empty";
        }

        if (page_busy)
        {
            return "machine is busy";
        }

        if (maintainance)
        {
            return "machine is maintainance";
        }

        if (page_refill)
        {
            return "machine is refill";
        }

        VendingRefillMaterialConfig mat_config = new VendingRefillMaterialConfig("");
        // This list is later changed in place by the order and is passed to PrepareCoffeeRefill
        // and UpdateMaterialDetail.
        ArrayList<VendingRefillMaterial> material_list = mat_config.GetMaterialList_WithRemain();

        String filepath = REFILL_ON_USE_PATH + on_use_file;
        VendingRefillFileOrder refill_file_data = new VendingRefillFileOrder();
        String error_msg = VendingRefillFileOrder.Read_All(filepath, refill_file_data);

        if (!error_msg.equals(""))
        {
            PrintLog("ProcessFile: error " + error_msg + " (file=" + on_use_file + ")");
            RenameFileTo_Error(on_use_file);
            return "";
        }

        // sync file order material config to mat_config
        error_msg = mat_config.UpdateConfig(refill_file_data.config);
        if (!error_msg.equals(""))
        {
            PrintLog("ProcessFile: error " + error_msg + " (file=" + on_use_file + ")");
            RenameFileTo_Error(on_use_file);
            return "";
        }

        // sync file order material order to material_list
        String refill_file_slotchange = VendingRefillFileOrder.UpdateConfig(material_list, refill_file_data, mat_config);
        ArrayList<VendingRefillMaterial> slot_changed_list = null;

        if (refill_file_slotchange.equals("changed") || refill_file_slotchange.equals("unchanged"))
        {
            // The clones keep the materials as they were before the refill is applied, and they
            // are used for the slot-level upload. begin_zero is cleared on the live list only
            // after each clone is taken, so the clones keep the old value.
            slot_changed_list = new ArrayList<>();
            for (VendingRefillMaterial mat : material_list)
            {
                slot_changed_list.add(mat.Clone());
                mat.begin_zero = false;
            }
        }

        if (refill_file_slotchange.equals("changed"))
        {
            // The UI is blocked before the swap thread starts, so that the error page is already
            // set while the hardware config is reloaded. ProcessFile then returns "" at once and
            // the thread renames the file later.
            BackgroundBlockUI();
            BackgroundSwapOrder(on_use_file, mat_config, material_list, refill_file_data, slot_changed_list);
        }
        else
        {
            error_msg = VendingRefillFileOrder.UpdateRefill(material_list, refill_file_data);

            if (!error_msg.equals(""))
            {
                PrintLog("ProcessFile: error " + error_msg + " (file=" + on_use_file + ")");
                RenameFileTo_Error(on_use_file);
                return "";
            }

            VendingRefillUtil.CheckMaterialListOverLimit(material_list);

            if (refill_file_slotchange.equals("unchanged"))
            {
                // For an unchanged layout, the pre-refill snapshot is first submitted with the
                // last flag set to true, and refill option 7 is uploaded if anything changed.
                boolean modify = VendingRefill.PrepareCoffeeRefill("VendingRefillOnUse", slot_changed_list, "", true, true);

                if (modify)
                {
                    Recipe.getInstance().GetMaterial().UploadRefill ("", VendingRefill.GetRefillOption (7, refill_file_data.refill_order_id), refill_file_data.vendii_name, "");
                    PrintLog("Upload success (Refill Slot Unchanged)");
                }
            }

            // The file is marked used only when the refilled list actually changes something.
            // Otherwise it is renamed to -error as an order that changes nothing.
            boolean modify = VendingRefill.PrepareCoffeeRefill("VendingRefillOnUse", material_list, "", true, false);

            if (modify)
            {
                PrintLog("ProcessFile: success (file=" + on_use_file + ")");
                RenameFileTo_Used(on_use_file);

                Recipe.getInstance().GetMaterial().UploadRefill ("", VendingRefill.GetRefillOption (5, refill_file_data.refill_order_id), refill_file_data.vendii_name, "");
                PrintLog("Upload success (Refill On Use)");
            }
            else
            {
                PrintLog("ProcessFile: error nothing changes (file=" + on_use_file + ")");
                RenameFileTo_Error(on_use_file);
            }

            VendingRefillMaterialConfig.UpdateMaterialDetail (material_list);
        }

        return "";
    }

    /**
     * Runs on its own thread: it applies the refill, writes the new slot config, reloads the
     * hardware config, uploads, renames the file, and finally waits 35 s before calling
     * RebootConfigChange.
     */
    private static void BackgroundSwapOrder(final String _on_use_file, final VendingRefillMaterialConfig _mat_config, final ArrayList<VendingRefillMaterial> _material_list, final VendingRefillFileOrder _refill_file_data, final ArrayList<VendingRefillMaterial> _slot_changed_list)
    {
        Thread thread = new Thread()
        {
            String on_use_file = _on_use_file;
            VendingRefillMaterialConfig mat_config = _mat_config;
            ArrayList<VendingRefillMaterial> material_list = _material_list;
            VendingRefillFileOrder refill_file_data = _refill_file_data;
            ArrayList<VendingRefillMaterial> slot_changed_list = _slot_changed_list;

            @Override
            public void run()
            {
                String error_msg = VendingRefillFileOrder.UpdateRefill(material_list, refill_file_data);

                if (!error_msg.equals(""))
                {
                    PrintLog("BackgroundSwapOrder: error " + error_msg + " (file=" + on_use_file + ")");
                    RenameFileTo_Error(on_use_file);
                    // Only this error path releases the UI directly. On the other paths the UI
                    // stays blocked until Trick's 11-tick limit or the reboot.
                    UnBlockUI ();
                    return;
                }

                VendingRefillUtil.CheckMaterialListOverLimit(material_list);

                // Swap Slot and Speed up to Remote Upload Refill Option
                if (slot_changed_list != null)
                {
                    // The new slot config must be written and reloaded before ReloadSubStock, and
                    // the fixed 3 s sleep gives the reload time to finish.
                    mat_config.WriteConfig (refill_file_data.refill_order_id);
                    DeviceManager.getInstance().getInstanceSetting().hwChannel.UpdateFileSetting("/sdcard/coffeevending/cfg/material_slot/material-slot-temporary.json", false);
                    DeviceManager.getInstance().getInstanceSetting().RELOAD_HWCONFIG();

                    VendingRefillUtil.Sleep(3000); // make sure hw config is reloaded

                    VendingRefillMaterial.ReloadSubStock(slot_changed_list);

                    boolean modify = VendingRefill.PrepareCoffeeRefill("VendingRefillOnUse", slot_changed_list, "", true, true);

                    if (modify)
                    {
                        // Option 3 reports the slot swap for the snapshot list. Option 5 below
                        // reports the refill itself, the same as the non-swap path.
                        Recipe.getInstance().GetMaterial().UploadRefill ("", VendingRefill.GetRefillOption (3, refill_file_data.refill_order_id), refill_file_data.vendii_name, "");
                    }
                }

                VendingRefillMaterial.ReloadSubStock(material_list);

                boolean modify = VendingRefill.PrepareCoffeeRefill("VendingRefillOnUse", material_list, "", true, false);

                if (modify)
                {
                    PrintLog("BackgroundSwapOrder: success (file=" + on_use_file + ")");
                    RenameFileTo_Used(on_use_file);

                    Recipe.getInstance().GetMaterial().UploadRefill ("", VendingRefill.GetRefillOption (5, refill_file_data.refill_order_id), refill_file_data.vendii_name, "");
                }
                else
                {
                    // With a snapshot present, the slot rewrite counts as a successful change even
                    // if the refilled list itself changed nothing.
                    if (slot_changed_list != null)   // slot order change
                    {
                        PrintLog("BackgroundSwapOrder: success (file=" + on_use_file + ")");
                        RenameFileTo_Used(on_use_file);
                    }
                    else                            // no changes
                    {
                        PrintLog("BackgroundSwapOrder: error nothing changes (file=" + on_use_file + ")");
                        RenameFileTo_Error(on_use_file);
                    }
                }

                VendingRefillMaterialConfig.UpdateMaterialDetail (material_list);

                VendingRefillUtil.Sleep (35000);
                VendingRefillUtil.RebootConfigChange ();
            }
        };
        thread.start();
    }

    private static void BackgroundBlockUI ()
    {
        PROCESS_SLOT_CHANGED = true;
        PrintLog("BackgroundBlockUI");

        Thread t1 = new Thread(){
           public void run(){
               // Each pass takes about 4 s: it raises the NeedUpgrade var, points the first page
               // at the error page, sends a heartbeat, and then reads ./openfile_xml_0 to log
               // whether that page is open. The loop ends on the first pass after UnBlockUI clears
               // the flag.
               while (PROCESS_SLOT_CHANGED) // do loop to send error page flag
               {
                   xVar.getInstance().AddVar ("NeedUpgrade", "true");
                   VendingRefillUtil.Sleep (1000);

                   DeviceManager.getInstance().xml_open_0 = "/mnt/sdcard/coffeevending/taldemex_project/xml/page_show_error.xml";
                   DeviceManager.getInstance().SendHBNow();
                   VendingRefillUtil.Sleep (1000);

                   String str = common.ReadFile ("./openfile_xml_0");

                   VendingRefillOnUse.PrintLog ("BlockUI ... " + str);
                   if (str.contains("page_show_error"))
                   {
                       VendingRefillOnUse.PrintLog ("BlockUI true");
                   }
                   else
                   {
                       VendingRefillOnUse.PrintLog ("BlockUI false");
                   }

                   VendingRefillUtil.Sleep (2000);
               }
           }
        };
        t1.start();
    }

    private static void UnBlockUI ()
    {
        PrintLog("UnBlockUI");
        PROCESS_SLOT_CHANGED = false;
    }

    private static void RenameFileTo_Used (String file)
    {
        RenameFileTo_Something(file, "used");
    }

    private static void RenameFileTo_Error (String file)
    {
        RenameFileTo_Something(file, "error");
    }

    private static void RenameFileTo_Something (String old_filename, String something)
    {
        // Stops a second suffix from being added. For example, "refill-on-use-7-used.json" passed
        // with "used" is left unchanged.
        if (old_filename.matches(".+-" + something + "\\.json"))
        {
            PrintDebug("RenameFileTo_Something: error old_filename is already " + something + " !");
            return;
        }

        // "refill-on-use-7.json" becomes "refill-on-use-7-used.json". A dot is always present for
        // names taken from VerifyFile, because they contain ".json".
        String new_filename = old_filename.substring(0, old_filename.lastIndexOf('.')) + "-" + something + ".json";

        File old_file = new File(VendingRefillOnUse.REFILL_ON_USE_PATH + old_filename);
        File new_file = new File(VendingRefillOnUse.REFILL_ON_USE_PATH + new_filename);

        // Any older result file with the same name is deleted first, so the rename has a free
        // target.
        if (new_file.exists())
        {
            PrintDebug("new_filename delete !");
            new_file.delete();
        }

        if (!old_file.renameTo(new_file)) {
            PrintDebug("RenameFileTo_Something: error rename " + old_filename + " -> " + new_filename);
            // Records the name so that VerifyFile skips the file for the rest of the process
            // instead of applying the same order again.
            RENAME_FAILED_FILES.add(old_filename);
            return;
        }
        PrintDebug("RenameFileTo_Something: success " + old_filename + " -> " + new_filename);
    }

    public static void PrintDebug (String msg)
    {
        VendingRefillUtil.PrintDebug("[" + TAG + "] " + msg);
    }

    public static void PrintLog (String msg)
    {
        VendingRefillUtil.PrintLog("[" + TAG + "] " + msg);
    }
}
