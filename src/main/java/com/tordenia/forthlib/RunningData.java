/*
 * Tracks the machine's running audit state: drink success and failure counts, a daily audit log
 * file, one pending log upload, and coin and bill snapshots taken around cash-door openings. A
 * periodic Trick call drives most of it. It rolls the log file at midnight, polls the upload task,
 * debounces the door sensor, and finishes the refill record once the changer reports tube status.
 * Opening the door, physically or through SimDoorOpen, copies Audit and MDBControl counts into
 * keys and log lines. Closing requests a tube update, and RecordTubeRefill saves refill counts and
 * reports open money only if RestartAndResetAudit has also run.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.MainMenu;
import com.tordenia.forthlib.Drink.Database;
import com.tordenia.forthlib.Drink.drinkdatas;
import com.tordenia.forthlib.Finance.Audit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RunningData {
    public int total_count = 0;
    public int success_count = 0;
    public int fail_count = 0;
    private String log_remote_directory = "/var/ftp/pub/coffeemachine/log";
    private String filename = "";
    /**
     * Zero or -1 means no upload is pending; a positive value is the DeviceManager task started by
     * PushLog and polled in Trick.
     */
    private int task_id_for_audit_log;
    public int[] save_tube_status;
    public int[] save_tube_status_refill;
    public int[] coin_count;
    public int[] coin_case_box_count;
    /**
     * Count consecutive Trick ticks in which the sensor disagrees with main_gain_opened; any
     * agreeing tick resets them to 0.
     */
    private int count_down_certain_close = 0;
    private int count_down_certain_open = 0;
    private boolean main_gain_opened = false;
    /**
     * Set by SimDoorOpen on machines with a hardware door, so the next debounced physical close
     * runs DoorCloseProcedure; cleared on that close.
     */
    public boolean audit_clear = false;
    /**
     * Both must be true before RecordTubeRefill does anything: the first is set by
     * DoorCloseProcedure, the second by RestartAndResetAudit, in either order.
     */
    private boolean record_refill = false;
    private boolean record_refill_2 = false;
    /**
     * Set when a door close has asked for a tube update; Trick waits for
     * MDBControl.tube_status_ready before acting on it.
     */
    private boolean ready_to_send_open_money = false;
    public int[] bill_count;

    private int CupPerDay = 0;
    private int WalterMakePerDay = 0;
    private int WalterCleanPerDay = 0;

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class, and
     * class initialization makes that creation happen once even across threads.
     */
    private static class staticRunningData{
        private static final RunningData instance = new RunningData();
    }

    public static RunningData getInstance()
    {
        return staticRunningData.instance;
    }

    public void updateCupCount()
    {
        List<drinkdatas> dbd = Database.getInstance().getAllStudents();
        // total_count is the list size and each record adds to exactly one of the two counters, so
        // success_count + fail_count equals total_count.
        total_count = dbd.size();
        success_count = 0;
        fail_count = 0;
        for(int i=0;i<dbd.size();i++)
        {
            drinkdatas d;
            d = dbd.get(i).toStruct();
            // Exact, case-sensitive match; any other result string counts as a failure.
            if(d.drinkresult.compareTo("success") == 0)
            {
                success_count++;
            }
            else
            {
                fail_count++;
            }
        }
    }

    public void init()
    {
        // Runs first so filename is set before any AddRecord appends to it.
        CutRecord();
        save_tube_status_refill = new int[6];
        save_tube_status = new int[6];
        coin_count = new int[6];
        bill_count = new int[6];
        coin_case_box_count = new int[6];
        // Runs after the arrays exist, so loaded values have somewhere to go.
        Load();
    }

    private void load() {}

    private void save() {}

    public void RunningDataAuditReset() {
        save_tube_status_refill = new int[6];
        Save();
    }

    public void Save() {
    }

    public void Load() {
    }

    public void CutRecord()
    {
        Date d = Calendar.getInstance().getTime();
        // Day, month abbreviation and year only, so every call on the same day yields the same
        // name; MMM text follows the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM_yyyy");
        String fn = sdf.format(d);
        filename = null;
        filename = "Audit_"+fn+".log";
        if (filename == null)
        {
            Log.v("RUND", "Error Cutrecord.");
            throw new NullPointerException();
        }
        Log.v("RUND", "Start with file name " + filename);
        // Makes sure the audit directory under common.getPath() exists, since AddRecord appends
        // there and PushLogCommand uploads from there.
        common.sudo("mkdir " + common.getPath() + "/audit");
    }

    public void AddRecord(String key,String data) {
        Log.v("ALOG", key + ":" + data);
        backEndService.getInstance().SaveLog(key+":"+data);
        // Each line is the current timestamp, " > ", then key:data, ended with CRLF; the same
        // key:data also goes to the backend log.
        common.WriteFileAppend("/audit/" + filename, "" + common.GetDateTimeNow() + " > " + key + ":" + data + "\r\n");
    }

    public void WalterAddData(int walter,int action,String data){

    }


    public void PushLog() {
        Log.v("LOGM", "PushLog!!!");
        // Only one upload runs at a time; a call made while one is pending is dropped, not queued,
        // until Trick resets the id to -1.
        if(task_id_for_audit_log <= 0) {
            String cmd = PushLogCommand(filename);
            task_id_for_audit_log = DeviceManager.getInstance().ExeCmd(cmd);
            Log.v("LOGM", "Task ID " + task_id_for_audit_log);
        }
    }

    public void Trick()
    {
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String fn = sdf.format(d);
        // Trick runs every tick, so this can fire several times within 00:00. The name depends
        // only on the date, so each call yields the same file.
        if(fn.compareTo("00:00") == 0)
        {
            // start a new audit log file at the start of each day
            CutRecord();
        }
        // Polls the upload started by PushLog; once done, the task is released and the id set to
        // -1 so PushLog may start a new one.
        if(task_id_for_audit_log > 0) {
            if (DeviceManager.getInstance().CheckTaskDone(task_id_for_audit_log)) {
                int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id_for_audit_log);
                Log.v("LOGM", "Task return " + ret);
                DeviceManager.getInstance().ResetTask(task_id_for_audit_log);
                task_id_for_audit_log = -1;
            }
        }
        // Door tracking only applies with a hardware door; otherwise SimDoorOpen and SimDoorClose
        // drive the procedures.
        if(CoffeeControl.getInstance().have_hardware_door) {
            if (main_gain_opened) {
                if (CoffeeControl.getInstance().MainGateIsOpen() == false) {
                    // The count is checked before it is incremented, so a closed reading must last
                    // ten ticks in a row: ticks 1 to 9 raise it from 0 to 9, and tick 10 sees 9 >
                    // 8 and acts.
                    if (count_down_certain_close > 8) {
                        count_down_certain_close = 0;
                        main_gain_opened = false;
                        LogMachine.getInstance().AddLog("Audit", "main gain close");
                        DeviceManager.getInstance().SendEventToDisplay("MainGateClose");
                        // Runs the close procedure only if the menu was opened during this door
                        // opening; audit_clear is then cleared either way.
                        if (audit_clear) {
                            DoorCloseProcedure();
                        }
                        audit_clear = false;
                    } else {
                        count_down_certain_close++;
                        LogMachine.getInstance().AddLog("Audit", "main gain close " + count_down_certain_close);
                    }
                } else {
                    count_down_certain_close = 0;
                }
            } else {
                if (CoffeeControl.getInstance().MainGateIsOpen()) {
                    // Same ten-tick rule as the close path, applied to an open reading.
                    if (count_down_certain_open > 8) {
                        count_down_certain_open = 0;
                        main_gain_opened = true;
                        LogMachine.getInstance().AddLog("Audit", "main gain open");
                        DoorOpenProcedure();
                    } else {
                        count_down_certain_open++;
                    }
                } else {
                    count_down_certain_open = 0;
                }
            }
        }

        // The flag is cleared before RecordTubeRefill, so each door close leads to one refill
        // attempt, even when RecordTubeRefill's own flags make it do nothing.
        if (MDBControl.getInstance().tube_status_ready == true && ready_to_send_open_money == true) {
            ready_to_send_open_money = false;
            RecordTubeRefill();
        }

        {
            String dat = Audit.getInstance().getPrint();
            LogMachine.getInstance().SetMonitor(65, dat);
            // Slot 66 shows refill snapshot entries 0, 2 and 3 alongside the flags that gate the
            // refill step.
            dat = "Refill 1="+save_tube_status_refill[0]+" 5="+save_tube_status_refill[2]+" 10="+save_tube_status_refill[3]+" rec1="+record_refill+" rec2="+record_refill_2+" [ "+ready_to_send_open_money+" ][ "+MDBControl.getInstance().tube_status_ready+"]";
            LogMachine.getInstance().SetMonitor(66, dat);
        }
    }

    public void SimDoorOpen()
    {
        // Without a hardware door, entering the menu counts as the door opening; with one, it only
        // marks the current opening for the close procedure.
        if(CoffeeControl.getInstance().have_hardware_door == false) {
            LogMachine.getInstance().AddLog("Audit", "User access menu " + MainMenu.PrivateTag);
            Log.v("RDATA", "User access menu sumary");
            DoorOpenProcedure();
        }
        else {
            audit_clear = true;
            LogMachine.getInstance().AddLog("Audit", "User access menu "+ MainMenu.PrivateTag);
        }
    }

    public void SimDoorClose()
    {
        // Does nothing when a hardware door exists, because Trick's debounced close handles that
        // case.
        if(CoffeeControl.getInstance().have_hardware_door == false) {
            LogMachine.getInstance().AddLog("Audit", "End ");
            Log.v("RDATA", "User access menu sumary");
            DoorCloseProcedure();
            // Cleared so a later physical close doesn't run the close procedure again.
            audit_clear = false;
        }
    }

    /**
     * ch must be below 6, the array's length after init and after an audit reset.
     */
    public int GetTubeRefillPrevise(int ch){
        // Any other index throws ArrayIndexOutOfBoundsException.
        return save_tube_status_refill[ch];
    }

    private void DoorOpenProcedure() {
        // Replaces the init arrays: four coin entries, matched to credits 1, 2, 5 and 10 in the
        // log lines, and five bill entries. coin_case_box_count keeps its init length of 6, so
        // init must have run or the loop below throws.
        save_tube_status = new int[4];
        coin_count = new int[4];
        bill_count = new int[5];
        {
            common.SaveKey("tubecooin1", "" + MDBControl.getInstance().coin_tube_count_with_credit(1));
            common.SaveKey("tubecooin2", "" + MDBControl.getInstance().coin_tube_count_with_credit(2));
            common.SaveKey("tubecooin5", "" + MDBControl.getInstance().coin_tube_count_with_credit(5));
            common.SaveKey("tubecooin10", "" + MDBControl.getInstance().coin_tube_count_with_credit(10));
            // Plain keys hold only the latest value, while these timestamped keys keep one entry
            // per door opening.
            common.SaveKey("./audit/tube1_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(1));
            common.SaveKey("./audit/tube2_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(2));
            common.SaveKey("./audit/tube5_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(5));
            common.SaveKey("./audit/tube10_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(10));
            save_tube_status[0] = Audit.getInstance().getCoinCount(0);
            save_tube_status[1] = Audit.getInstance().getCoinCount(1);
            save_tube_status[2] = Audit.getInstance().getCoinCount(2);
            save_tube_status[3] = Audit.getInstance().getCoinCount(3);
            // Index i is the Audit coin slot; the key name uses the credit value that MDBControl
            // reports for that slot.
            for(int i=0;i<coin_count.length;i++){
                common.SaveKey("COINcount" + MDBControl.getInstance().get_coin_credit_value(i), "" + Audit.getInstance().getCoinCount(i));
                coin_count[i] = Audit.getInstance().getCoinCount(i);
                coin_case_box_count[i] = Audit.getInstance().getCoinCaseBoxCount(i);
                common.SaveKey("./audit/COINcount" + MDBControl.getInstance().get_coin_credit_value(i)+"_"+common.getFileNameDateTime(), "" + Audit.getInstance().getCoinCount(i));
            }
            for(int i=0;i<bill_count.length;i++){
                common.SaveKey("BILLcount" + MDBControl.getInstance().get_bill_credit_value(i), "" + Audit.getInstance().getBillCount(i));
                bill_count[i] = Audit.getInstance().getBillCount(i);
                common.SaveKey("./audit/BILLcount" + MDBControl.getInstance().get_bill_credit_value(i)+"_"+common.getFileNameDateTime(), "" + Audit.getInstance().getBillCount(i));
            }
        }
        Log.v("RDATA", "Door open!!!");
        // AddRecord writes these to the daily audit file and the backend; the LogMachine lines
        // below repeat them and add raw tube counts per credit.
        AddRecord("DoorOpen", "Tube Status" +
            "   1=" + save_tube_status[0] +
            " 2=" + save_tube_status[1] +
            " 5=" + save_tube_status[2] +
            " 10=" + save_tube_status[3]);
        AddRecord("DoorOpen", "Counter Coint" +
                " 1=" + Audit.getInstance().getCoinCount(0) +
                " 2=" + Audit.getInstance().getCoinCount(1) +
                " 5=" + Audit.getInstance().getCoinCount(2) +
                " 10=" + Audit.getInstance().getCoinCount(3));
        AddRecord("DoorOpen", "Counter Bill" +
                " 20=" + Audit.getInstance().getBillCount(0) +
                " 50=" + Audit.getInstance().getBillCount(1) +
                " 100=" + Audit.getInstance().getBillCount(2) +
                " 500=" + Audit.getInstance().getBillCount(3) +
                " 1000=" + Audit.getInstance().getBillCount(4));

        LogMachine.getInstance().AddLog("Audit", "Changer Status" +
                "   1=" + save_tube_status[0] +
                " 2=" + save_tube_status[1] +
                " 5=" + save_tube_status[2] +
                " 10=" + save_tube_status[3]);
        LogMachine.getInstance().AddLog("Audit", "Count Coin" +
                "   1=" + MDBControl.getInstance().coin_tube_count_with_credit(1) +
                " 2=" + MDBControl.getInstance().coin_tube_count_with_credit(2) +
                " 5=" + MDBControl.getInstance().coin_tube_count_with_credit(5) +
                " 10=" + MDBControl.getInstance().coin_tube_count_with_credit(10));
        LogMachine.getInstance().AddLog("Audit", "Counter Coint" +
                " 1=" + Audit.getInstance().getCoinCount(0) +
                " 2=" + Audit.getInstance().getCoinCount(1) +
                " 5=" + Audit.getInstance().getCoinCount(2) +
                " 10=" + Audit.getInstance().getCoinCount(3));
        LogMachine.getInstance().AddLog("Audit", "Counter Bill" +
                " 20=" + Audit.getInstance().getBillCount(0) +
                " 50=" + Audit.getInstance().getBillCount(1) +
                " 100=" + Audit.getInstance().getBillCount(2) +
                " 500=" + Audit.getInstance().getBillCount(3) +
                " 1000=" + Audit.getInstance().getBillCount(4));
        LogMachine.getInstance().AddLog("Audit", "Time="+ common.GetDateTimeNow());
    }

    public void DoorCloseProcedure() {
        // Marks that a close happened and requests fresh tube status; Trick then calls
        // RecordTubeRefill once MDBControl reports the status as ready.
        record_refill = true;
        MDBControl.getInstance().UpdateTubeStatus();
        LogMachine.getInstance().AddLog("Audit", "Door close -> update tube.");
        ready_to_send_open_money = true;
    }

    public void RecordTubeRefill() {
        // If the door closed without an audit reset, nothing is saved and record_refill stays
        // true, so a later reset plus another close completes the record.
        if (record_refill && record_refill_2) {
            record_refill_2 = false;
            record_refill = false;
            LogMachine.getInstance().AddLog("Report", "refill tube saved");
            common.SaveKey("./audit/refill_tube1_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(1));
            common.SaveKey("./audit/refill_tube2_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(2));
            common.SaveKey("./audit/refill_tube5_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(5));
            common.SaveKey("./audit/refill_tube10_" + common.getFileNameDateTime(), "" + MDBControl.getInstance().coin_tube_count_with_credit(10));
            // Only entries 0 to 3 are filled; entries 4 and 5 keep the zeros from the last
            // allocation.
            save_tube_status_refill[0] = Audit.getInstance().getCoinCount(0);
            save_tube_status_refill[1] = Audit.getInstance().getCoinCount(1);
            save_tube_status_refill[2] = Audit.getInstance().getCoinCount(2);
            save_tube_status_refill[3] = Audit.getInstance().getCoinCount(3);

            LogMachine.getInstance().AddLog("Audit", "Send OpenMoney. "+DeviceManager.getInstance().xml_enable);
            // xml_enable chooses whether the open-money report goes through MDBControl or the
            // backend service.
            if(DeviceManager.getInstance().xml_enable) {
                MDBControl.SendOpenMoney();
            }else{
                backEndService.getInstance().DOOR_OPEN_MONEY();
            }
            Log.v("RDATA", " Door close. ");
            Save();
        }
    }

    public void RestartAndResetAudit()
    {
        // Provides the second flag RecordTubeRefill needs, so the next door close after a reset
        // records the refill.
        record_refill_2 = true;
        Log.v("RDATA", " Reset coin bill. ");
        AddRecord("RESET","Reset count bill and coin " + common.GetDateTimeNow());
        LogMachine.getInstance().AddLog("Audit", "Reset count bill and coin " + common.GetDateTimeNow());
        Audit.getInstance().ResetBillCount();
        Audit.getInstance().ResetCoinCount();
        // Zeroes the refill snapshot, so GetTubeRefillPrevise returns 0 until the next
        // RecordTubeRefill.
        getInstance().RunningDataAuditReset();
    }

    public String PushLogCommand(String fname)
    {
        String ret = "";
        String stationID = DeviceManager.getInstance().getInstanceSetting().getStationID();
        // The local path uses fname, while the remote name uses the current filename field
        // prefixed by the station ID; PushLog passes filename, so both match there.
        ret = "" + " curl -T " + common.getPath() + "/audit/" + fname + " tftp://10.0.16.228/coffeemachine/log/" + stationID + "_" + filename;
        // The country setting may rewrite the command's prefix for the TFTP upload before it is
        // run.
        ret = DeviceManager.GetInstanceCountrySetting().UpdatePrefixPutTFTPServer(ret);
        return ret;
    }
}
