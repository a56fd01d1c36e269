package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.zalvoLia.xVar;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public class CoffeeControl implements ParserCallback.SerialReturn {

    public static class grinder_data {
        public String dt_str;
        public float weight;
        public int   time_msec;
        public int   water_ml;

        @Override
        public String toString() {
            return String.format("%s\t%.1f\t%d\t%d", this.dt_str, this.weight, this.time_msec, this.water_ml);
        }

        /**
         * Expects exactly four tab-separated fields, as written by toString. Any other count
         * leaves dt_str null and the numbers 0. Unparsable numbers also become 0.
         */
        public grinder_data(String str) {
            String[] sp = str.split("\t");
            if (sp.length == 4) {
                this.dt_str = sp[0];
                this.weight = RemoteManagement.GetFloat(sp[1],0.f);
                this.time_msec = RemoteManagement.GetInteger(sp[2],0);
                this.water_ml = RemoteManagement.GetInteger(sp[3],0);
            }
        }
        public grinder_data(){}
    }

    /**
     * Holds at most 15 records, oldest at the head. It is saved to the grinder data file after
     * every accepted shot.
     */
    private static Queue<grinder_data> rotation_data = new ArrayDeque<>();
    private static List<grinder_data> data_descending_sorted;

    /**
     * Logs one espresso shot and feeds the rolling history. Shots at or below 9.0 are dropped.
     * Shots below the configured minweight_for_record are also dropped.
     */
    public static void GrinderLog(float weight, int time_msec, int water_ml) {
        LogMachine.getInstance().AddLog("CFE-GRD", String.format("we=%.1f\tt=%d\twt=%d", weight, time_msec, water_ml));
        boolean skip =false;
        String min_we= common.get_config_data(HardwareChannel.hw_espresso.ch_param, "minweight_for_record");
        // The config value is only used when it is longer than one character. An unparsable value
        // falls back to 9.0.
        if (min_we.length() > 1) {
            float min_w = RemoteManagement.GetFloat(min_we, 9.0f);
            LogMachine.getInstance().AddLog("CFE-GRD", String.format("Min-weight=%.1f", min_w));
            if (weight < min_w){
                skip = true;
            }
        }
        if (weight <= 9.f) {
            skip = true;
        }
        if (skip) {
            return;
        }
        grinder_data g = new grinder_data();
        g.dt_str = common.GetDateTimeNow();
        g.weight = weight;
        g.time_msec = time_msec;
        g.water_ml = water_ml;


        // This monitor line shows the queue before the new shot is added.
        LogMachine.getInstance().SetMonitor(26,"data-grd="+ rotation_data.size()+ rotation_data.toString());



        LogMachine.getInstance().AddLog("CFE-GRD", String.format("Size=%d", rotation_data.size()));

        try {
            String string_data = String.format("%s\t%.1f\t%d\t%d\r\n", g.dt_str, g.weight, g.time_msec, g.water_ml);
            // Every accepted shot goes to the daily TSV, even if the analysis below throws.
            common.WriteFileAppend("./vendinglog/espresso_data_" + common.getFileNameDateTimeDay() + ".tsv", string_data);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        // Once full, the oldest record is dropped for each new one, so the size stays at 15.
        if ( rotation_data.size() < 15) {
            rotation_data.add(g);
        }
        else {
            rotation_data.poll();
            rotation_data.add(g);

            // Works on a copy, so sorting never reorders the rotation queue.
            data_descending_sorted = new ArrayList<grinder_data>(rotation_data);

            try {
                // Runs before the sort, so it gets the records oldest first, in queue order.
                Export3LastRecord(data_descending_sorted);
            } catch (Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }

            // Sort DESC By time_msec
            Collections.sort(data_descending_sorted, new Comparator<grinder_data>() {
                @Override
                public int compare(grinder_data lhs, grinder_data rhs) {
                    // -1 - less than, 1 - greater than, 0 - equal, all inversed for descending
                    if (lhs.time_msec > rhs.time_msec){
                        return -1;
                    }
                    return 0;
                }
            });

            try {

                int esp_time_avg = 0;
                int esp_time_avged = 0;

                LogMachine.getInstance().AddLog("CFE-GRD", "=====");
                for (int i = 0; i < data_descending_sorted.size(); i++) {
                    LogMachine.getInstance().LogMon("CFE-GRD","-> "+  data_descending_sorted.get(i).toString());
                }

                int one_part_of = 0;

                    // Average of the middle records, mapped to a grinder adjustment step
                    if(data_descending_sorted.size()==5) {
                      esp_time_avg += data_descending_sorted.get(1).time_msec;
                      esp_time_avg += data_descending_sorted.get(2).time_msec;
                      esp_time_avg += data_descending_sorted.get(3).time_msec;
                      esp_time_avged = esp_time_avg / 3;
                      LogMachine.getInstance().AddLog("CFE-GRD", "Esp time = " + esp_time_avg + "/3 = " + esp_time_avged);
                      // Integer division to whole seconds, e.g. 16500 ms becomes 16.
                      int __esp_time_avged = esp_time_avged / 1000;

                      if (__esp_time_avged <= 12)
                          LogMachine.getInstance().AddLog("CFE-GRD", "No handle !!! to fast");
                      else if (__esp_time_avged > 12 && __esp_time_avged <= 18)
                          one_part_of = -4;
                      else if (__esp_time_avged > 18 && __esp_time_avged < 20)
                          one_part_of = -8;
                      else if (__esp_time_avged < 20 || __esp_time_avged > 25)
                          if (__esp_time_avged > 25 && __esp_time_avged <= 30)
                                one_part_of = 4;

                          else if ( __esp_time_avged > 30 && __esp_time_avged <= 35)
                                one_part_of = 8;
                          else if ( __esp_time_avged > 35)
                              LogMachine.getInstance().AddLog("CFE-GRD", "No handle !!! to slow");
                      LogMachine.getInstance().AddLog("CFE-GRD", "Grinder turn 1/"+one_part_of);
             }
                if(data_descending_sorted.size()==15) {
                    for (int idx_rec = 2; idx_rec < 4 ; idx_rec++) {
                        esp_time_avg += data_descending_sorted.get(idx_rec).time_msec;
                        LogMachine.getInstance().LogMon("CFE-ESP", "+=" + esp_time_avged + " idx=" + idx_rec);
                    }
                }
                LogMachine.getInstance().LogMon("CFE-ESP", "all=" + esp_time_avged);

                LogMachine.getInstance().AddLog("CFE-ESP", "avg=" + esp_time_avged/11);
                one_part_of = 0;
                int __esp_time_avged = esp_time_avged / 1000;

                // Seconds map to a grinder step. 13–18 gives -4 and 19 gives -8. 26–30 gives 4 and
                // 31–35 gives 8. 20–25 leaves 0, and 12 or less and above 35 are only logged.
                if (__esp_time_avged <= 12){
                    one_part_of = 0;
                    LogMachine.getInstance().AddLog("CFE-GRD", "No handle !!! to fast");
                }
                else if (__esp_time_avged > 12 && __esp_time_avged <= 18)
                                        one_part_of = -4;
                else if (__esp_time_avged > 18 && __esp_time_avged < 20)
                                        one_part_of = -8;
                else if (__esp_time_avged < 20 || __esp_time_avged > 25)
                                        if (__esp_time_avged > 25 && __esp_time_avged <= 30)
                                        one_part_of = 4;
                                        else if (__esp_time_avged > 30 && __esp_time_avged <= 35)
                                        one_part_of = 8;
                                        else if (__esp_time_avged > 35)
                                                        LogMachine.getInstance().AddLog("CFE-GRD", "No handle !!! to slow");
                                        LogMachine.getInstance().AddLog("CFE-GRD", "Grinder turn 1/" + one_part_of);

            } catch (Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }

        }
        LogMachine.getInstance().LogMonitor("CFE-GRD",rotation_data.toString());

        // Overwrites the whole file with the current queue, including while it holds fewer than 15
        // records.
        SaveGrinderData();
    }

    private static void SaveGrinderData() {
        Log.v("CFE-GRD", rotation_data.toString());
        __write_grd_data("/mnt/sdcard/coffeevending/cfg/grinderData.que", rotation_data);
    }


    /**
     * Reads one record per CRLF line. An empty string still splits into one element, so it yields
     * one default record. Any exception returns null, and callers must check for it.
     */
    public static Queue<grinder_data> __read_grd_data(String filename) {
        try {
            Queue<grinder_data> fileObj2 = new ArrayDeque<>();
            String str = common.ReadFile2(filename);
            String[] sp = str.split("\r\n");
            for (int i = 0; i < sp.length; i++) {
                grinder_data g = new grinder_data(sp[i]);
                fileObj2.add(g);
            }
            return fileObj2;
        } catch (Exception ex) {
            Log.v("EXCP", "__read_grd_data Error" + Log.getStackTraceString(ex));

            return null;
        }
    }

    /**
     * With step 1, skip advances nothing, so every record is written. Lines end in CRLF to match
     * the split in __read_grd_data. Returns false if writing throws.
     */
    public static boolean __write_grd_data(String filename, Queue<grinder_data> tmp) {
        try {
            int step = 1;
            String str = "";
            for (Iterator<grinder_data> it = tmp.iterator(); it.hasNext(); ) {
                grinder_data grd = it.next();
                str = str + grd.toString() + "\r\n";

                skip(it, step - 1);
            }
            common.WriteFile_FullPath(filename, str);
            return true;
        } catch (Exception ex) {
            Log.v("EXCP", "__write_grd_data Error" + Log.getStackTraceString(ex));

            return false;
        }
    }

    /**
     * Advances at most count times and stops at the end. A count of zero or less does nothing.
     */
    static void skip(Iterator<?> iterator, int count) {
        for (int i = 0; (i < count) && iterator.hasNext(); i++) {
            iterator.next();
        }
    }




    private String wait_cmd;
    private Queue<String> __cmd;

    public int CoffeeGroundCount;
    private int set_time_out_wait_cmd;

    private BREWER_STAGE_ENUM pre_brew_stage;
    private int count_down_delay_from_pre_brew;


    private BREWER_STAGE_ENUM check_cup_stage;
    private int __sleep_sec;

    /**
     * Parses comma-separated key=value pairs, and the first matching key wins. Returns "" for null
     * input or no match. A value ends at the next '='.
     */
    private static String get_key(String s, String type) {
        if (s == null)
            return "";
        String[] sp = s.split(",");
        for (int i = 0; i < sp.length; i++) {
            String[] kv = sp[i].split("=");
            if (kv[0].compareTo(type) == 0) {
                return kv[1];
            }
        }
        return "";
    }

    public BREWER_STAGE_ENUM get_check_cup_stage() {
        return check_cup_stage;
    }
    /**
     * CHECKCUP is only reset when going idle. HaveCup is only ever set to true here. The log shows
     * the new stage before the old one because it runs before the assignment.
     */
    public void SetCheckCupStage(BREWER_STAGE_ENUM stg, String by) {

        if (stg == BREWER_STAGE_ENUM.BREWER_CHECK_CUP_IDLE)
            xVar.getInstance().AddVar("CHECKCUP", "false");

        if (getInstance().haveCupOnTray())
            xVar.getInstance().AddVar("HaveCup", "true");


        LogMachine.getInstance().AddLog("CFE-CTL", "checkcup "+stg+" => " + check_cup_stage+ " by "+ by);
        check_cup_stage = stg;
    }

    public BREWER_STAGE_ENUM get_pre_brew_stage() {
        return pre_brew_stage;
    }

    public void SetPreBrewStage(BREWER_STAGE_ENUM stg) {
        LogMachine.getInstance().AddLog("CFE-CTL", "prebrew "+stg + " => "+pre_brew_stage);
        pre_brew_stage = stg;
    }

    /**
     * Returns -1 for a null entry. Returns the delay seconds when a pre-brew clean is due, and 0
     * otherwise.
     */
    public int ParserCmd(HardwareChannel.MaterialAndHardwareSetting hw_mat) {
        if (hw_mat == null)
            return -1;

        if (hw_mat.ch_id > 0) {

            LogMachine.getInstance().AddLog("CFE-CMD","CH= "+ hw_mat.ch_id + " PM="+ hw_mat.ch_param);

            String str_delay_sec = get_key(hw_mat.ch_param, "delay");
            String str_ch = get_key(hw_mat.ch_param, "chid");

            String str_clean_beforebrew = get_key(hw_mat.ch_param, "clean_beforebrew");

            String clean_afterbrew_none_coffee = get_key(hw_mat.ch_param, "clean_afterbrew_none_coffee");
            int clean_afterbrew_none_coffee_int = RemoteManagement.GetInteger(clean_afterbrew_none_coffee, 0);
            // This mode returns 0 early and ignores delay and the other keys. Unlike the espresso
            // branch below, the water amount defaults to 5.
            if (clean_afterbrew_none_coffee_int > 0) {
                int ch_id = RemoteManagement.GetInteger(str_ch, 0);
                String esp_water = get_key(hw_mat.ch_param, "esp_water");
                int water = RemoteManagement.GetInteger(esp_water, 5);


                int s = HardwareChannel.DiffTimeLastUseCH(ch_id, clean_afterbrew_none_coffee_int);
                    // The flag file makes the flush run once per result of 1. It is re-armed only
                    // when DiffTimeLastUseCH returns something else and writes 0.
                    if (s == 1) {

                        if ( common.ReadFile("/cfg/flush_clean_espresso_flag").contains("1") ) {
                            LogMachine.getInstance().AddLog("CFE-CMD", "\tMATCH# " + " CH=" + ch_id + " esp_w=" + water + " Ignore");
                        } else {
                            set_espresso_water_30ml("FlushQ");
                            getInstance().CleaningChannel(101, water, 0, "FlushQ");
                            LogMachine.getInstance().AddLog("CFE-CMD", "\tMATCH# " + " CH=" + ch_id + " esp_w=" + water + " Now");
                        }
                        common.WriteFile("/cfg/flush_clean_espresso_flag", "1");


                    } else {
                        common.WriteFile("/cfg/flush_clean_espresso_flag", "0");
                    }
                return 0;
            }

            int clean_beforebrew = RemoteManagement.GetInteger(str_clean_beforebrew, 0);
            int delay_in_sec = RemoteManagement.GetInteger(str_delay_sec, 0);
            int ch_id = RemoteManagement.GetInteger(str_ch, 0);
            String on_valve = get_key(hw_mat.ch_param, "onvalve");
            String esp_water = get_key(hw_mat.ch_param, "esp_water");


            if (ch_id > 0) {
                LogMachine.getInstance().AddLog("CFE-CMD","CH=" + ch_id + " return=" + HardwareChannel.DiffTimeLastUseCH(ch_id, clean_beforebrew) + " [" + clean_beforebrew+"] delay_in_sec=" + delay_in_sec);
                LogMachine.getInstance().AddLog("CFE-CMD","on_valve=" + on_valve + " esp_water=" + esp_water);

                if (HardwareChannel.DiffTimeLastUseCH(ch_id, clean_beforebrew) == 0) {
                    if (ch_id == HardwareChannel.SODA_CHANNEL && on_valve.length() > 0) {
                        LogMachine.getInstance().AddLog("CFE-CMD","\tMATCH# Soda on valve" + on_valve + " 0.1sec");
                        int on_val = RemoteManagement.GetInteger(on_valve, 10);

                        // In nozzle step mode the arm move and valve go through the command queue.
                        // The sleep=4 delays the commands after it. Otherwise the valve is driven
                        // directly.
                        if (HardwareChannel.NozzleLocationStep == 1) {

                            add_cmd("arm_id=4,arm_position=posi_extra_14");
                            add_cmd("sleep=4,valve_on=10");
                        }
                        else {
                            ValveOn(1, on_val);
                        }

                        // Integer division, e.g. on_val 25 gives 2*40 = 80 and anything below 10
                        // gives 0.
                        Recipe.getInstance().GetMaterial().AddWasteRecord((on_val / 10) * 40, "Valve");
                        // Marks the channel as used, so the next DiffTimeLastUseCH check sees the
                        // clean.
                        HardwareChannel.SetTimeLastUseCH(ch_id);
                    }
                    if (ch_id == HardwareChannel.MAKE_ESPRESSO && esp_water.length() > 0) {
                        int water = RemoteManagement.GetInteger(esp_water, 10);
                        set_espresso_water_30ml("Flush1");
                        getInstance().CleaningChannel(101, water, 0, "Flush1");

                        HardwareChannel.SetTimeLastUseCH(HardwareChannel.MAKE_ESPRESSO);
                        common.WriteFileAppend("/cfg/" + "espreso_module_data_" + common.GetDateShort() + ".tsv",
                                String.format("%s\t%s\t%d\r\n", common.GetDateTimeNow(), "prepar", water)
                        );
                        LogMachine.getInstance().AddLog("CFE-CMD","esp clean" + esp_water + " ml");
                    }

                    {
                        // The delay is only added and returned when a clean was due.
                        add_brew_time_from_recipe_pack_msec(delay_in_sec);
                        return delay_in_sec;
                    }
                }
            }
        }
        return 0;
    }
    /**
     * Sums the delays of all prepare entries, and a null entry contributes -1. The pre-brew stage
     * and countdown change only when the sum is positive.
     */
    public int prepare_brew_list() {
        int delay_add = 0;
        for (int ii = 0; ii < HardwareChannel.hw_prepare_list.size(); ii++) {
            HardwareChannel.MaterialAndHardwareSetting hw_mat = HardwareChannel.hw_prepare_list.get(ii);
            delay_add += ParserCmd(hw_mat);
        }

        if (delay_add > 0) {
            SetPreBrewStage(BREWER_STAGE_ENUM.BREWER_PRE_BREW_RUNNING);
            count_down_delay_from_pre_brew = delay_add;
        }

        return delay_add;
    }

    public void ResetCoffeeGroundCount(String by) {
        LogMachine.getInstance().AddLog("CFE-CTL"," Reset coffee ground cnt "+by);
        LogMachine.getInstance().VendingLog("CFE-CTL"," Reset coffee ground cnt "+by);
        CoffeeGroundCount = 0;
        CoffeeGroundAlarm = false;
        // The count is saved under SaveCoffeeGroundCount so it persists outside this object.
        common.SaveKey("SaveCoffeeGroundCount",""+CoffeeGroundCount);
    }

    public void __test_coffee_grounds(int v) {
        CoffeeGroundCount = v;
        common.SaveKey("SaveCoffeeGroundCount",""+CoffeeGroundCount);
    }


    public boolean CoffeeGroundAlarm;
    /**
     * The threshold comes from CoffeeGroundCountAlarm in the model parameters, with 70 as the
     * default. The alarm is raised at or above it and cleared below it. If the hardware config is
     * unavailable, the flag keeps its previous value.
     */
    public void TrickCoffeeGround() {

        // Trick alarm
        try {
            if (DeviceManager.getInstanceHW() != null &&
                    DeviceManager.getInstanceHW().getHwCfg() != null) {
                String model_param = DeviceManager.getInstanceHW().getHwCfg().ModelParameter;

                String count_gnd = common.get_config_data(model_param, "CoffeeGroundCountAlarm");

                int count_alarm = 70;
                count_alarm = RemoteManagement.GetInteger(count_gnd, 70);


                LogMachine.getInstance().SetMonitor(38, "CFE-GND-CNT=" + CoffeeGroundCount + " set=" + count_alarm);

                if (CoffeeGroundCount >= count_alarm) {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_GROUNDS_ALMOST_FULL.OnEvent(true);
                    CoffeeGroundAlarm = true;
                } else {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_GROUNDS_ALMOST_FULL.OnEvent(false);
                    CoffeeGroundAlarm = false;
                }
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    public void add_cmd(String cmd) {
        LogMachine.getInstance().AddLog("CMD", "add [" + cmd + "]");
        __cmd.add(cmd);
    }

    public void add_cmd(String cmd, String by) {

        LogMachine.getInstance().AddLog("CMD", "add [" + cmd + "]"+"by="+by);
        __cmd.add(cmd);
    }


    /**
     * Only an exact match clears the wait. Any other name leaves it in place.
     */
    public void clear_wait_cmd(String cmd) {
        LogMachine.getInstance().AddLog("CMD", "clear [" + cmd + "]["+wait_cmd+"]");
        if (wait_cmd != null) {
            if (wait_cmd.compareTo(cmd) == 0) {
                wait_cmd = null;
            }
        }
    }


    // Runs one queued command per tick, honouring sleep counts and "##wait" markers
    private void TrickCMD() {
        if (__cmd == null) {
            __cmd = new ArrayDeque<String>();
        }

        if (__cmd.size() > 0) {
            if (__sleep_sec > 0) {
                __sleep_sec--;
                LogMachine.getInstance().LogMon("CFE-CMD", "Sleep=[" + __sleep_sec + "]");
            } else if (wait_cmd == null) {
                String str = __cmd.poll();
                if (str.startsWith("##wait")) {

                    // Drops "##wait" and one separator character, e.g. "##wait=abc" waits for
                    // "abc".
                    wait_cmd = str.substring(7);
                    LogMachine.getInstance().AddLog("CMD", "Wait");
                } else {
                    LogMachine.getInstance().LogMon("CFE-CMD","Proc=[" + str + "]");
                    cmd_process(str);
                }
                // Every dequeue restarts the wait limit at 600 ticks. When it runs out, the wait
                // is abandoned and the queue moves on.
                set_time_out_wait_cmd = (20 * 30);
            } else {
                if (set_time_out_wait_cmd > 0) {
                    set_time_out_wait_cmd--;
                    LogMachine.getInstance().LogMon("CFE-CMD","Wait=[" + wait_cmd + "][" + set_time_out_wait_cmd + "]");
                } else {
                    LogMachine.getInstance().AddLog("CMD", wait_cmd+" timeout!");
                    wait_cmd = null;
                }
            }
        }
    }



    public void cmd_process(String cmd) {
        LogMachine.getInstance().AddLog("CMD", "run [" + cmd+"]");
        if (cmd == null)
            return;

        //arm_id=3,arm_step=5,conveyor_id=1,conveyor_step=2
        String[] sp = cmd.split(",");
        for (int i = 0; i < sp.length; i++) {
            String[] kv = common.get_key_value(sp[i]);
            LogMachine.getInstance().LogMon("CMD","kv=" + kv.length);
            if (kv.length == 2) {

                if (kv[0].compareTo("sleep")==0) {
                    int sec = RemoteManagement.GetInteger(kv[1], 0);
                    // Sleeps of 60 or more are ignored and the previous count is kept. Unparsable
                    // values give 0.
                    if (sec < 60)
                        __sleep_sec = sec;
                }
            }
            // Every pair, sleep included, is passed on, even one that did not split into exactly
            // two parts.
            __cmd_process(kv);
        }
    }
}
