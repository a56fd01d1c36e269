/*
 * Builds a text status report for the machine from numbered slots and pushes it when its content
 * changes. init allocates the slot array that SetReportLine fills. SaveFileAndUpload adds recipe
 * version, disk usage and error-log lines and writes them to a side file. It copies that file over
 * report.txt only when the two differ, and then raises upload. Tricker, meant to be called
 * repeatedly, turns that flag into one push command run through DeviceManager and polls the
 * resulting task until it finishes. All state is static and shared across callers.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;

public class MachineReport {
    /**
     * Set by SaveFileAndUpload when the report content changes; Tricker clears it as soon as it
     * sees it, so each change requests one push.
     */
    public static boolean upload = false;
    /**
     * Push state read by Tricker: -1 is idle, -2 means a push is waiting to launch, and a positive
     * value is the id of a running task being polled.
     */
    private static int task_id = -1;
    public static final String dir = "/mnt/sdcard/coffeevending/vendinglog/";
    /**
     * Holds slots 0 to 49 once init runs; null slots are skipped when writing, so only filled
     * indices appear in the file.
     */
    public static String save_line[];

    /**
     * Out-of-range indices are dropped silently; init must have run, otherwise reading the length
     * of the null array throws NullPointerException.
     */
    public static void SetReportLine(int idx,String text){
        if((idx < 0) || (idx >= save_line.length))
            return;
        save_line[idx] = text;
    }

    public static void init(){
        save_line = new String[50];
    }

    private static void WriteFile(String fn){
        LogMachine.getInstance().LogMon("REPORT","File " + dir + "/"+ fn);
        // The file is first overwritten with the MachineID header and each line is then appended,
        // so no content from an earlier report remains.
        String text="MachineID=" + MachineSetting.GetStationID() + "\r\n";
        common.WriteFile_FullPath(dir + "/" + fn,text);
        for(int i=0;i<save_line.length;i++){
            if(save_line[i]==null)
                continue;
            // Each line is prefixed with its slot index: slot 3 holding "abc" becomes "3) abc
            // \r\n".
            text = String.format("%d) %s",i,save_line[i]) + " \r\n";
            common.WriteFileAppend_FullPath(dir + fn,text);
        }
    }

    public static void SaveFileAndUpload(){
        LogMachine.getInstance().AddLog("REPORT","SaveFileAndUpload");

        try{
            // Disk usage lines matching "emulated" are written to a file so the next steps can
            // read them back into slot 3.
            common.sudo("df -h | grep emulated > " + "/mnt/sdcard/df_result");

            SetReportLine(2,"recipe_version=" + DeviceManager.getInstance().getInstanceSetting().GetconfigNumber() + "," + "xmlapp=" + common.ReadFile2("/mnt/sdcard/xml_app_version"));
            SetReportLine(3,common.ReadFile2("/mnt/sdcard/df_result") + " \r\n");
            SetReportLine(4,common.ReadFile("/log/mat-error.txt") + " \r\n");

            // The new report goes to a side file first so it can be compared with the last
            // published report.txt before replacing it.
            WriteFile("report.txt_alternate");

            // Only a change in content triggers the copy and the upload flag; an identical report
            // leaves both report.txt and upload untouched.
            if(check_file_change("report.txt_alternate","report.txt")){
                LogMachine.getInstance().AddLog("REPORT","Data change.");
                common.sudo("cp /mnt/sdcard/coffeevending/vendinglog/report.txt_alternate /mnt/sdcard/coffeevending/vendinglog/report.txt");
                upload = true;
            }

        }catch (Exception ex){
            // Any exception from the shell calls or file reads ends the save here without setting
            // upload.
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    public static boolean check_file_change(String fn1,String fn2){
        String f1 = common.ReadFile2(dir + "/" + fn1);
        String f2 = common.ReadFile2(dir + "/" + fn2);
        // compareTo returns 0 only for equal strings, so any difference in content counts as a
        // change.
        return (f1.compareTo(f2) != 0);
    }

    public static String get_cmd_for_push(){
        String fn = "/report.txt";
        // The remote name is built from the station id, so a station id of 12 gives report_12.txt.
        String cmd = DeviceManager.getInstance().getCommandPushFile(dir,fn,"report","report_" + MachineSetting.GetStationID() + ".txt");
        return cmd;
    }

    public static void Tricker(){

        if(upload){
            upload = false;
            task_id = -2;
        }

        // The id returned by ExeCmd is kept, and only a positive id enters the polling branch
        // below.
        if(task_id == -2){
            task_id = DeviceManager.getInstance().ExeCmd(get_cmd_for_push());
        }

        if(task_id > 0){
            LogMachine.getInstance().LogMon("REPORT","task-id=" + task_id);
            // The task is polled on each call until it is done; its return code is read before
            // ResetTask, and then task_id goes back to idle (-1).
            if(DeviceManager.getInstance().CheckTaskDone(task_id) ){
                int ret = DeviceManager.getInstance().GetTaskReturnCode(task_id);
                DeviceManager.getInstance().ResetTask(task_id);
                LogMachine.getInstance().LogMon("REPORT","task-id=" + task_id + " ret=" + ret);
                task_id = -1;
            }
        }
    }

}
