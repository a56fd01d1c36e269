package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import java.util.List;

public class CoffeeControl implements ParserCallback.SerialReturn {
    private boolean sensor_door_cup_ok = false;
    private boolean sensor_door_lid_ok = false;
    private boolean smd_send_complete = false;
    private boolean grinder_door_close = false;
    private boolean CupFoundAtSensor = false;
    private boolean need_test_door_lid;
    private boolean need_test_door_cup;
    private int ch_id_cup_from_run_order_cup;

    private List<__data_stock_raw_a1> __dat_list_a1;
    private List<__data_stock_raw_a1> __dat_list_a1_page1;
    private List<__data_stock_raw_a1> __dat_list_a1_page2;
    private List<__data_stock_raw_a1> __dat_list_a1_page3;
    private List<__data_stock_raw_a1> __dat_list_a1_page4;
    private List<__data_stock_raw_a1> __dat_list_a1_page5;
    private List<__data_stock_raw_a1> __dat_list_a1_page6;
    private List<__data_stock_raw_a1> __dat_list_a1_page7;

    private record_stock_data[] record_list_8b;

    class record_stock_data {
        public int mat_id;
        public float value;
        public String ch_name;
        public boolean flag_proccesed;
    }

    public class __data_stock_raw_a1 {
        int ch_id;
        float weight;
    }

    private record_stock_data[] record_list_a1;
    private float current_weight = 0.0f;
    private float espresso_bean_weight = 0.0f;

    private int espresso_brewtime_msec;
    private int __espresso_brewtime_msec;

    private boolean test_lost_data = false;
    private boolean __protect_merge_call_twice = false;

    private void MergeA1_8B() {
        // The pages are appended on every call, including calls that return at the guard below.
        if(__dat_list_a1_page1 != null)
            __dat_list_a1.addAll(__dat_list_a1_page1);
        if(__dat_list_a1_page2 != null)
            __dat_list_a1.addAll(__dat_list_a1_page2);
        if(__dat_list_a1_page3 != null)
            __dat_list_a1.addAll(__dat_list_a1_page3);
        if(__dat_list_a1_page4 != null)
            __dat_list_a1.addAll(__dat_list_a1_page4);
        if(__dat_list_a1_page5 != null)
            __dat_list_a1.addAll(__dat_list_a1_page5);
        if(__dat_list_a1_page6 != null)
            __dat_list_a1.addAll(__dat_list_a1_page6);
        if(__dat_list_a1_page7 != null)
            __dat_list_a1.addAll(__dat_list_a1_page7);

        LogMachine.getInstance().AddLog("CFE-STK", "Merge size" + __dat_list_a1.size()+" flag=" + __protect_merge_call_twice);

        // Only the first call aggregates and reconciles. Later calls still append the page lists
        // above, then log and return here.
        if (__protect_merge_call_twice == true)
            return;

        __protect_merge_call_twice = true;

        // The cup channel from the running order is counted as one extra record of weight 1.0.
        if (ch_id_cup_from_run_order_cup > 0) {
            LogMachine.getInstance().AddLog("CFE-STK", "CUP fast, " + ch_id_cup_from_run_order_cup);
            __data_stock_raw_a1 r_cup = new __data_stock_raw_a1();
            r_cup.ch_id = ch_id_cup_from_run_order_cup;
            r_cup.weight = 1.0f;
            __dat_list_a1.add(r_cup);
        }

        // 1. Check STK-A1 data
        for (int i = 0; i < __dat_list_a1.size(); i ++) {

            int ch = __dat_list_a1.get(i).ch_id;

            // Capture all data from A1, if need
            if (DeviceManager.enable_stock_from_a1 == true)
                AddDataWeightRecordByCH(ch, __dat_list_a1.get(i).weight);

            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(ch);
            if (mat_info != null) {
                int mat_id = mat_info.getID();
                // ==== force blender ID =====
                if (Material.IsBlenderID(mat_id))
                    mat_id = 1;

                record_stock_data rsd = get_record_list_a1(mat_id);
                rsd.ch_name = HardwareChannel.GetChannelNameByChHW(ch);
                // Piece-counted materials add 1 per record whatever the weight. Three records
                // weighing 12.5 each give a value of 3, not 37.5.
                if (Material.GetUnitForStock(mat_info.rawdataUnit).compareTo("pcs") == 0) {
                    // Counted in pieces, add one per record
                    rsd.value += 1;
                } else {
                    // Normal material, map direct with raw-data
                    rsd.value += __dat_list_a1.get(i).weight;
                }
            } else {
                // Channels with no material mapping count only for the two espresso channels and
                // the ice pay-to-cup channel. Any other channel is dropped.
                if (  ch
                        ==
                        HardwareChannel.MAKE_ESPRESSO  ) {
                    int mat_id = 1;
                    record_stock_data rsd = get_record_list_a1(mat_id);

                    rsd.ch_name = "W";
                    rsd.value += __dat_list_a1.get(i).weight;
                } else if (  ch
                        ==
                        HardwareChannel.MAKE_ESPRESSO_MODULE_VERSION_2 ) {
                    int mat_id = 1;
                    record_stock_data rsd = get_record_list_a1(mat_id);

                    rsd.ch_name = "W";
                    rsd.value += __dat_list_a1.get(i).weight;
                }
                else if (ch == HardwareChannel.ICE_CHANNEL_PAY_TO_CUP)
                {
                    int mat_id = Material.MaterialID_ICE;
                    record_stock_data rsd = get_record_list_a1(mat_id);
                    rsd.ch_name = "ICE";
                    rsd.value += __dat_list_a1.get(i).weight;
                }
            }
        }

        // Log
        for (int i = 0; i < record_list_a1.length; i++) {
            if (record_list_a1[i] != null)
                Log.v("CFE-STK", " pack-> " + record_list_a1[i].mat_id + "(" + record_list_a1[i].ch_name +  ") v=" + record_list_a1[i].value);
        }

        // 2. Check the 8B data
        for (int k = 0; k < record_list_8b.length; k++) {
            // Each 8B record is matched to A1 records by mat_id, and both are flagged processed.
            // Afterwards the 8B value is the larger of the two: 8B 40 with A1 55 becomes 55, while
            // 8B 60 with A1 55 stays 60.
            if (record_list_8b[k] != null) {
                for (int i = 0; i < record_list_a1.length; i++) {
                    if (record_list_a1[i] != null) {

                        // TEST: set stock data to test lost data
                        if (test_lost_data == true) {
                            test_lost_data = false;
                            if (record_list_8b[k].mat_id == 9501) {
                                Log.v("CFE-STK", "Set test enable!");
                                break;
                            }
                        }

                        if (record_list_8b[k].mat_id == record_list_a1[i].mat_id) {
                            record_list_8b[k].flag_proccesed = true;
                            record_list_a1[i].flag_proccesed = true;

                            // Compare diffrent of data
                            if (record_list_8b[k].value == record_list_a1[i].value) {
                                LogMachine.getInstance().AddLog("CFE-STK", "Same ok." + record_list_8b[k].mat_id);
                            } else {
                                if (record_list_8b[k].value > record_list_a1[i].value) {
                                    // Wrong => hold old stock data
                                    LogMachine.getInstance().AddLog("CFE-STK", "Wrong->!! " + record_list_8b[k].mat_id);
                                } else {
                                    // A1 value higher => select A1 stock
                                    record_list_8b[k].value = record_list_a1[i].value;
                                    LogMachine.getInstance().AddLog("CFE-STK", "Wrong->a1 " + record_list_8b[k].mat_id);
                                }
                            }
                        }
                    }
                }

            }
        }
        // 3. Check lost A1 data
        for (int i = 0; i < record_list_a1.length; i ++) {
            if (record_list_a1[i] != null) {
                if (record_list_a1[i].flag_proccesed == false) {
                    LogMachine.getInstance().AddLog("CFE-STK", "Update mat=" + record_list_a1[i].mat_id + " v=" + record_list_a1[i].value);
                    // Add to main stock list for update
                    record_list_a1[i].flag_proccesed = true;
                    // Adds by material only when step 1 did not already record per channel, so the
                    // same quantity is not recorded twice.
                    if (DeviceManager.enable_stock_from_a1 == false)
                        AddDataWeightRecordByMat(record_list_a1[i].mat_id, record_list_a1[i].value);
                }
            }
        }

        // 4. Always have water data
        try {
            // Find blank space
            int last_index_empty = 0;
            boolean check_water_slot_found = false;
            // The scan stops at the first empty slot or at a water record. last_index_empty only
            // feeds the log lines.
            for (int k = 0; k < record_list_a1.length; k ++) {
                last_index_empty = k;
                if (record_list_a1[k] == null) {
                    break;
                }
                if (record_list_a1[k].mat_id == Material.MaterialID_WATER) {
                    check_water_slot_found = true;
                    break;
                }
            }

            // Water already present in the A1 summary means nothing is added.
            if (check_water_slot_found == true) {
                LogMachine.getInstance().AddLog("CFE-STK", "WaterStockAdded " + last_index_empty);
                return;
            }

            if (record_list_8b != null) {
                for (int k = 0; k < record_list_8b.length; k++) {
                    if (record_list_8b[k] == null) {
                        last_index_empty = k;
                        break;
                    }
                }
            }
            LogMachine.getInstance().AddLog("CFE-STK", "add water " + last_index_empty);

            int mat_id = Material.MaterialID_WATER;
            record_stock_data rsd = get_record_list(mat_id);
            rsd.ch_name = "W";
            // Adding 0 makes the water record exist without changing its quantity.
            rsd.value += 0;

        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

    }

    public boolean GetDoorCupSensorOK() {
        return sensor_door_cup_ok;
    }
    public boolean GetDoorLidSensorOK() {
        return sensor_door_lid_ok;
    }
    public boolean get_smd_send_complete() { return smd_send_complete; }

    public boolean get_grinder_door_close() {
        return grinder_door_close;
    }
    public boolean GetCupFoundAtSensor() { return CupFoundAtSensor; }
    public boolean get_need_test_door_lid() {
        return need_test_door_lid;
    }
    public boolean get_need_test_door_cup() {
        return need_test_door_cup;
    }

    public float get_current_weight() {
        return current_weight;
    }

    public void reset_current_weight()
    {
        current_weight = 0f;
    }

    /**
     * This reads __espresso_brewtime_msec, a different field from the one GetEspressoBrewTime
     * returns.
     */
    public String get_espresso_brewtime_msec() {
        return "" + __espresso_brewtime_msec;
    }
    public int GetEspressoBrewTime() { return espresso_brewtime_msec; }
    public float GetEspressoBrewWeight() { return espresso_bean_weight; }
}
