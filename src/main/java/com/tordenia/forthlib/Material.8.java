package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;
import java.util.List;
import java.util.Random;

public class Material {

    public static int index_of_blender = 0;
    public static int BlenderID = 8102;
    public static int MaterialID_ICE = 9100;

    private List<materialInfo> data;
    /**
     * Indexed by each material's mat_index, so mat_index must stay below 400.
     */
    private MaterialRecord[] record_list = new MaterialRecord[400];


    public boolean stock_ticker_called = false;

    /**
     * Gson-mapped entry: key names a record field whose count is multiplied by fval in the "@"
     * usage mode.
     */
    public class RawMaterialData {
        @SerializedName("key")
        public String key;
        @SerializedName("fval")
        public float fval;
    }

    private void UpdateMonitorRawMaterialStatus() {

        int ma = 0;
        if (data != null) {
            // Clears monitor slots 70..104 first, so rows left over from a longer list do not stay
            // on screen.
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
                            if (data.get(i).LowToOffline == 0) {
                                    // With no threshold set, 3 units or fewer still raises the 3x
                                    // warning flag.
                                    if (data.get(i).Remaining <= 3) {
                                        data.get(i).__low_from_3x = true;
                                    }
                            }

                            if (data.get(i).LowToOffline > 0) {
                                if (data.get(i).Remaining >= 0) {
                                    // Worked example with LowToOffline 10: Remaining 10 or less is
                                    // shown as Off and disabled, 25 as "!!!", and 30 or more as
                                    // OK.
                                    if (data.get(i).LowToOffline >= data
                                            .get(i).Remaining) {
                                        m = "LOW["
                                                + data.get(i).LowToOffline + "]"
                                                + "Off";

                                        data.get(i).__still_low = true;

                                        // A material that is already disabled is left alone unless
                                        // flag_init is set, and clearing flag_init stops the
                                        // disable from repeating on every tick.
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
                                                if (data.get(i).hwCh[0] != null) {
                                                    // Only the first hardware channel is disabled, with
                                                    // its own low-stock error code; when that slot is
                                                    // null the material is disabled by id instead.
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
                                    // The appended flag is true only when the override equals a
                                    // positive threshold.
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
                            // Stays true only if no channel is feeding out or waiting to feed,
                            // which means every channel is done or disabled.
                            boolean ch_all_done = true;
                            for (int sl = 0; sl < data.get(i).hwCh.length; sl++) {
                                if (data.get(i).hwCh[sl] != null) {

                                    int v_ss = 0;
                                    try {
                                        HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(data.get(i).id);
                                        if (mat_hw != null) {
                                            // The minswitch threshold comes from the material's
                                            // hardware params and defaults to 0 when absent or
                                            // unparsable.
                                            String sw = common.get_config_data(mat_hw.mat_param, "minswitch");
                                            v_ss = (int) RemoteManagement.GetInteger(sw, 0);

                                            if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {

                                                if (data.get(i).hwCh[sl].RemainingValue < v_ss) {
                                                    data.get(i).hwCh[sl].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);
                                                    LogMachine.getInstance().VendingLog("MAT-STK-SUB", "Channel " + data.get(i).hwCh[sl].get_ch_id() + " Done");
                                                    LogMachine.getInstance().AddLog("MAT-STK-SUB", "Channel " + data.get(i).hwCh[sl].get_ch_id() + " Done");
                                                }
                                                // This runs even when the channel was just marked
                                                // done, so disable-by-done fires at the earliest on
                                                // the next pass.
                                                ch_all_done = false;
                                            }
                                            else if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED){
                                                ch_all_done = false;
                                            }
                                            else if (data.get(i).hwCh[sl].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE){
                                            }
                                        }

                                        // The status is read again, so a channel switched to
                                        // SLOT_DONE just above is not disabled here in the same
                                        // pass.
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
                            if (ch_all_done){
                                HardwareChannel.MaterialAndHardwareSetting  mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(data.get(i).id);
                                if (mat_hw != null) {
                                    // Any value containing "true" enables this, such as
                                    // "disablebydone=true".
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

                    try {
                        if (data.get(i).inUse) {
                            if (unit.compareTo("gram") == 0) {
                                // Rows are packed from slot 70 in order of in-use materials, and
                                // ma advances only for those.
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

    public float GetRemain(int mat_id) {
        materialInfo mat_info = GetDataWithID(mat_id);
        // Ice always reports 0 remaining, whatever its record holds.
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


    private float MaterialUse(materialInfo mat) {
        int overall = 0;
        float overall_f = 0;
        if (mat != null) {
            String[] rets = get_unit_for_write_record(mat.rawdataUnit);
            if (rets != null) {
                String name = rets[1];
                LogMachine.getInstance().LogMonitor("MAT-USE", mat.material_name + " = " + name + " [" + (rets[0]) + "]");
                try {
                    // "$" reads the usage directly from the record entry, "@" sums count times
                    // fval over rawdata keys, and "#" matches neither branch, so its usage stays
                    // 0.
                    if (rets[0].contains("$")) // ORIGINAL
                    {
                        if (record_list[mat.mat_index].record_data != null) {
                            String v = record_list[mat.mat_index].record_data.get(rets[1]);
                            if (v != null) {
                                if (v.length() > 0) {
                                    try {
                                        // With MCU stock the record value may be fractional and is
                                        // parsed as float; otherwise it must be an integer string,
                                        // and anything else is only logged and counts as 0.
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
                                                // The cast binds to fval before the multiply, so a
                                                // per-count amount of 2.5 with a count of 4 adds 8,
                                                // not 10.
                                                overall += (int)raw.fval * count;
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

            // This logs the value from the previous call, before overall_use is overwritten below.
            LogMachine.getInstance().LogMon("MAT-USE", "Mat" + mat.material_name + " [" + mat.id + "] OVERALL = " + mat.overall_use);

            if (DeviceManager.enable_stock_from_mcu) {
                mat.overall_use = overall_f;
            } else {
                mat.overall_use = overall;
            }

            return mat.overall_use;
        } else return 0;
    }

    private float GetMaterialRemaining(materialInfo mat) {
        if (mat != null) {

            // A negative result, where usage exceeds refill, is clamped to 0; with refill 500 and
            // usage 620 the remaining is 0.
            float v = mat.RefillValue - MaterialUse(mat);

            // MaterialUse runs a second time here only for the log, and it writes overall_use
            // again.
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
     * Parses "key=value" pairs separated by commas and returns the first value whose key matches
     * exactly; a null string or a missing key gives "".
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
        // rest[0] is the one-character marker and rest[1] the record key without it; "rec=$cups"
        // gives {"$", "cups"}. An empty or missing rec value makes substring(0,1) throw, and
        // get_table_column_material_unit relies on its catch for that.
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

    public static int get_mat_id_to_sum(String s) {
        if (s == null) return -1;
        int mat_id = RemoteManagement.GetInteger(get_unit_data(s, "sumid"), -1);
        return mat_id;
    }

    public static int get_mat_id_to_sum(String s, int idx) {
        if (s == null) return -1;
        // The key is "sum" + idx + "id", such as "sum2id"; -1 means no target material.
        int mat_id = RemoteManagement.GetInteger(get_unit_data(s, "sum"+idx+"id"), -1);
        return mat_id;
    }

    public static float get_ratio_to_sum(String s, int idx) {
        if (s == null) return -1.0f;
        String id_str = ""+idx;
        // Indexes 0 and 1 both read the plain "ratio" key, and index 2 reads "ratio2"; a missing
        // or unparsable value gives ratio 1, and a null string gives -1.
        if (idx == 0 || idx == 1) id_str = "";
        return RemoteManagement.GetFloat(get_unit_data(s, "ratio"+id_str), 1);
    }

    public static String GetUnitForStock(String s) {
        if (s == null) return "";
        // The stock unit comes from the "sum" entry with at most one leading marker removed, so
        // "sum=$gram" gives "gram".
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



    private int __generate_random_range(int rang_min, int rang_max) {
        Random random = new Random();
        // Both ends are inclusive: with 3..5, nextInt(3)+3 yields 3, 4 or 5. A max below the min
        // makes nextInt throw IllegalArgumentException.
        int result = random.nextInt(rang_max - rang_min + 1) + rang_min;
        return result;
    }

    /**
     * Remaining and each channel's RemainingValue are recomputed before the monitor update,
     * because UpdateMonitorRawMaterialStatus decides low and done states from them.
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

            // Set only after a pass over loaded data; the monitor update still runs when data is
            // null and then does nothing.
            stock_ticker_called = true;
        }

        UpdateMonitorRawMaterialStatus();
    }

    /**
     * Expects data to be loaded. In simulation the cached Remaining is reported and no Status is
     * set; otherwise remaining and status are recomputed from the records.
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

                // Slots 120 and 121 are saved for every in-use material, including those without a
                // unit string that are left out of the report.
                __save_value_slot(data.get(i), 120);
                __save_refill_value_slot(data.get(i), 121);
            }
        }
    }

    public String get_table_column_material() {
        String rets ="";
        for (int i = 0; i < data.size(); i++) {
            rets = rets + data.get(i).materialOtherName+"("+data.get(i).id+")\t";
            // This has a side effect: it updates the static index_of_blender to this material's
            // position in data.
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
     * Each column is the record key from the "rec" entry, a blank column when there is no unit
     * string, or the raw unit string when parsing throws.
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

    public int[] get_table_column_material_int() {
        // The array is one longer than data, so the last entry is always 0; 3 materials give
        // length 4.
        int[] array_mat_id = new int[data.size() + 1];
        for (int i =0; i < array_mat_id.length-1; i++) {
            array_mat_id[i] = data.get(i).id;
            Log.v("EXP-MAT", "i="+i+" id="+data.get(i).id);
        }
        return array_mat_id;
    }
}
