/*
 * Routes log lines from across the app to a per-day log file, the Android log, IntentCore's log
 * store and the remote text channel exposed by RemoteManagement. One shared instance from
 * getInstance holds the current file name, which CutRecord or NextRecord sets and AddLog writes
 * to. A 150-slot array works as a status board: SetMonitor fills slots, GetStringMontior renders
 * them and SendDebugToLog dumps them. The remote channel gets text only when flags allow it:
 * send_telnet_all (SetOn/SetOff), the two set_log_mon_disable flags, the key filter, and
 * RemoteManagement's monitor queries.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LogMachine {

    /**
     * Static and starts true, so LogMon2 sends nothing remotely until code clears it.
     */
    public static boolean set_log_mon_disable2 = true;
    /**
     * The slot index is the line number shown in monitor output. GetStringMontior overwrites the
     * last slot, 149, with the current date-time.
     */
    String[] monitor_line = new String[150];
    private String log_remote_directory = "/var/ftp/pub/coffeemachine/log";
    private String filename = "";
    /**
     * Set by NextRecord and cleared by the next file write in AddLog.
     */
    private boolean NextRecordNow = false;
    public boolean set_log_mon_disable = false;
    /**
     * Empty means LogMonitor passes every key.
     */
    private String filter = "";

    /**
     * Time of the last debug dump in milliseconds. Zero means no dump has happened yet, so the
     * first SendDebugToLog call is never throttled.
     */
    private long last_record = 0;
    private long curr_time = 0;
    private int task_id_for_log;

    /**
     * When true, AddLog and LogMon send every line whenever the remote side is connected.
     * TelnetNeedMonitor is then ignored.
     */
    private boolean send_telnet_all;

    public void init() {

    }

    /**
     * Names the file after today's day and month abbreviation, for example "05_Mar.log". AddLog
     * appends to it until the next cut. Call this or NextRecord before AddLog, because filename
     * starts empty and AddLog would write to "/log/".
     */
    public void CutRecord() {
        Date dateNow = Calendar.getInstance().getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM");
        String fileName_2 = sdf.format(dateNow);
        this.filename = null;
        this.filename = fileName_2 + ".log";
        if (this.filename != null) {
            Log.v("LOGM", "Start with file name " + this.filename);
            // Both directories are requested on every cut, since AddLog and VendingLog write into
            // them.
            common.sudo("mkdir " + common.getPath() + "/log");
            common.sudo("mkdir " + common.getPath() + "/vendinglog");
        } else {
            Log.v("LOGM", "Error Cutrecord.");
        }
    }

    /**
     * Same as CutRecord, but it also sets NextRecordNow. The next file write in AddLog then uses
     * WriteFile instead of WriteFileAppend and clears the flag.
     */
    public void NextRecord() {
        Date dateNow = Calendar.getInstance().getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("dd_MMM");
        String fileName_2 = sdf.format(dateNow);
        if (DeviceManager.getInstance().during_test) {
            Log.v("TLOG", "Cutrecord.");
        }
        this.filename = null;
        this.filename = fileName_2 + ".log";
        this.NextRecordNow = true;
        if (this.filename != null) {
            Log.v("LOGM", "Start with file name " + this.filename);
            common.sudo("mkdir " + common.getPath() + "/log");
            common.sudo("mkdir " + common.getPath() + "/vendinglog");
        } else {
            Log.v("LOGM", "Error Cutrecord.");
        }
    }

    /**
     * Builds "time > key:data". It stores the line in IntentCore and writes it to the day file,
     * unless CountryRoads.mode_oversea is set. It then sends it remotely under the send_telnet_all
     * rules.
     */
    public void AddLog(String key, String data) {
        if (DeviceManager.getInstance().during_test) {
            Log.v("TLOG", "[" + this.NextRecordNow + "]" + key + ":" + data);
        }
        try {
            // Any key containing "EXCP" also goes to last_excp through WriteFile rather than
            // WriteFileAppend. That file therefore holds the latest exception data.
            if (key.contains("EXCP")) {
                common.WriteFile("./log/last_excp", data);
            }

            IntentCore.LogSave("[B]" + key + ":" + data);
        } catch (Exception ex) {

        }
        String str = common.GetTimeNow() + " > " + key + ":" + data;
        if (!CountryRoads.mode_oversea) {
            // The first write after NextRecord starts the file over instead of appending.
            if (this.NextRecordNow) {
                common.WriteFile("/log/" + this.filename, str + "\r\n");
                this.NextRecordNow = false;
            } else {
                common.WriteFileAppend("/log/" + this.filename, str + "\r\n");
            }
        }

        // These two routes exclude each other. Without send_telnet_all, a line goes out only when
        // the remote side asks for monitoring. With it, a line goes out whenever the remote side
        // is connected.
        if (RemoteManagement.getInstance().TelnetNeedMonitor() && !send_telnet_all) {
            RemoteManagement.getInstance().SendText(str);
        }
        if (send_telnet_all && RemoteManagement.getInstance().Connected()) {
            RemoteManagement.getInstance().SendText(str);
        }
    }

    /**
     * Same remote routing as AddLog, but with a " - " separator and no file or IntentCore write.
     * set_log_mon_disable blocks only the on-request route; the send-all route still sends.
     */
    public void LogMon(String key, String data) {
        if (DeviceManager.getInstance().during_test) {
            Log.v(key, data);
        }
        String str = common.GetTimeNow() + " - " + key + ":" + data;
        if (!set_log_mon_disable) {
            if (RemoteManagement.getInstance().TelnetNeedMonitor() && !send_telnet_all) {
                RemoteManagement.getInstance().SendText(str);
            }
        }
        if (send_telnet_all) {
            if (RemoteManagement.getInstance().Connected()) {
                RemoteManagement.getInstance().SendText(str);
            }
        }
    }

    /**
     * Uses an " @ " separator. It has no send-all route, and its one route needs send_telnet_all
     * false, so after SetOn this method sends nothing.
     */
    public void LogMon2(String key, String data) {
        if (DeviceManager.getInstance().during_test) {
            Log.v(key, data);
        }
        String str = common.GetTimeNow() + " @ " + key + ":" + data;
        if (!set_log_mon_disable2) {
            if (RemoteManagement.getInstance().TelnetNeedMonitor() && !send_telnet_all) {
                RemoteManagement.getInstance().SendText(str);
            }
        }
    }


    public void SetOn() {
        send_telnet_all = true;
    }

    public void SetOff() {
        send_telnet_all = false;
    }


    public void PushLog() {
    }

    public boolean PushLog(String __filename) {
        return false;
    }

    public void Trick() {

    }

    /**
     * An index outside 0..149 throws, and the catch swallows it, so the call is ignored. Passing
     * null or "" hides the slot, because the readers skip both.
     */
    public void SetMonitor(int line, String str) {
        try {
            this.monitor_line[line] = str;
        } catch (Exception ex) {

        }

    }

    /**
     * Controlled by its own remote switch, TelnetDataMonitor, and independent of send_telnet_all.
     */
    public void LogDataMonitor(String key, String data) {
        String str = common.GetimeNow() + " > " + key + ":" + data;
        if (RemoteManagement.getInstance().TelnetDataMonitor()) {
            RemoteManagement.getInstance().SendText(str);
        }
    }

    public void SetFilter(String str) {
        this.filter = str;
        // "-" resets the filter to empty, which turns filtering off.
        if (str.compareTo("-") == 0) {
            this.filter = "";
        }
    }

    /**
     * The filter is a substring test on the key only. For example, filter "VDPF" passes keys
     * "VDPF" and "VDPF2" but not "ProMC", whatever the data says.
     */
    public void LogMonitor(String key, String data) {
        String str = common.GetDateTimeNow() + " # " + key + ":" + data;
        if (this.filter.length() == 0) {
            if (RemoteManagement.getInstance().TelnetMonitor()) {
                RemoteManagement.getInstance().SendText(str);
            }
        } else {
            if (this.filter.length() > 0) {
                if (key.contains(this.filter)) {
                    if (RemoteManagement.getInstance().TelnetMonitor()) {
                        RemoteManagement.getInstance().SendText(str);
                    }
                }
            }
        }
    }

    /**
     * Stamps slot 149 first, so the output ends with the current time. Each non-empty slot i
     * renders as "i) text" followed by ConcatLine. For example, with "\r\n", slot 20 gives "20)
     * State ...\r\n".
     */
    public String GetStringMontior(String ConcatLine) {
        String str = "";
        LogMachine.getInstance().SetMonitor(this.monitor_line.length - 1, common.GetDateTimeNow());
        for (int i = 0; i < this.monitor_line.length; i++) {
            try {
                if (this.monitor_line[i] != null) {
                    if (this.monitor_line[i].length() > 0) {
                        str = str + i + ") " + this.monitor_line[i] + ConcatLine;
                    }
                }

            } catch (Exception ex) {

            }

        }
        return str;
    }

    /**
     * end 0 means up to the last slot, and an end past 150 is cut off by the break. For example,
     * start 20 and end 22 render slots 20 and 21 only. A negative start throws on each such i, and
     * the catch skips it.
     */
    public String GetStringMontior(int start, int end, String ConcatLine) {
        String str = "";
        LogMachine.getInstance().SetMonitor(this.monitor_line.length - 1, common.GetDateTimeNow());
        if (end == 0) {
            end = this.monitor_line.length;
        }
        for (int i = start; i < end; i++) {
            try {
                if (i >= this.monitor_line.length) {
                    break;
                }
                if (this.monitor_line[i] != null) {
                    if (this.monitor_line[i].length() > 0) {
                        str = str + i + ") " + this.monitor_line[i] + ConcatLine;
                    }
                }

            } catch (Exception ex) {

            }

        }
        return str;
    }

    /**
     * Writes every non-empty slot and the output of remote command "o" to IntentCore. Calls are
     * throttled to one per five minutes (300000 ms), with a flag file able to override the
     * throttle.
     */
    public void SendDebugToLog() {
        curr_time = System.currentTimeMillis();
        // Within 5 minutes of the last dump, only dump again when forced by the flag file
        if ((curr_time - last_record) <= 300000 && last_record != 0) {
            // The time is updated even when the dump is skipped. For example, calls at 0, 4 and 8
            // minutes: the 4-minute call is ignored and moves last_record to 4, so the 8-minute
            // call is also ignored unless the flag file is set.
            last_record = curr_time;
            String str = common.ReadFile("need_dump_log");
            if (!str.contains("1")) {
                LogMachine.getInstance().AddLog("MACHINE", "dump ignore.");
                return;

            }
        }
        last_record = curr_time;
        for (int i = 0; i < this.monitor_line.length; i++) {
            if (this.monitor_line[i] != null) {
                if (this.monitor_line[i].length() > 0) {
                    IntentCore.LogSave("[LOG]\t" + i + ":" + this.monitor_line[i]);
                }
            }
        }
        String ret = RemoteManagement.getInstance().processCommand("o");
        IntentCore.LogSave(ret);
    }

    /**
     * Holder-class idiom: the JVM creates the instance lazily and exactly once, on the first
     * getInstance call.
     */
    private static class staticLogMachine {
        private static final LogMachine instance = new LogMachine();
    }

    public static LogMachine getInstance() {
        return staticLogMachine.instance;
    }

    /**
     * Unlike AddLog, this always writes its file, ignoring mode_oversea. Its remote send depends
     * only on TelnetNeedMonitor, not on send_telnet_all. The file name comes from
     * getFileNameDateTimeNoDay, under /vendinglog.
     */
    public void VendingLog(String key, String data) {
        IntentCore.LogSave("[B]" + key + ":" + data);
        String str = common.GetimeNow() + " $ " + key + ":" + data;
        common.WriteFileAppend("/vendinglog/log_" + common.getFileNameDateTimeNoDay() + ".log" , str +"\r\n");
        if (RemoteManagement.getInstance().TelnetNeedMonitor()) {
            RemoteManagement.getInstance().SendText(str);
        }
    }

}
