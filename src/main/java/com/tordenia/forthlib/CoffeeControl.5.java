package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;
import java.util.HashMap;
import java.util.Map;

public class CoffeeControl implements ParserCallback.SerialReturn {

    public enum BREWING_MODE_ENUM {
        //-- ระบบ เดิม
        BREWING_MODE_ORIGINAL_CHINA,
        //-- ระบบ ใหม่
        BREWING_MODE_DLP_SW_FORTH
    }

    private HashMap<Integer, __model_cup_data> __mdl_cup_hm;

    public class __model_cup_data {
        boolean cup_ready;
    }

    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;

    private SerialMgr serial_mgr;

    private byte[] dat_bd;
    private int brew_command_byte = 7;

    private boolean tid_cmd_enable = false;


    private byte[] dat_bd_flag = new byte[]{0x01, 0x02, 0x04, 0x08};
    private boolean[] dat_bd_result = new boolean[8];

    public boolean TestCanBusStarted = false;


    private int dat_db_len = 0;
    private int dat_bd_count_down = 2;
    private String str_error_code = "";
    private String str_th_error_code = "";

    public COFFEE_CURRENT_RUNNING_CODE_E coffee_code;
    private COFFEE_BEVERAGE_PRODUCE coffee_produce;

    public boolean[] cup_confused_check;
    public boolean[] cup_on_arm;
    public int with_door;
    public int with_cup = 0;
    public int cup_confused = 0;
    private String save_model_cfg = "";
    private int ARM_MODEL_MAX = 0;
    public int last_arm_confuse = 0;
    private int door_flag = 1;
    private int door_cash_flag = 0;
    private int door_flag2 = 1;
    public int with_door_cash;
    public boolean set_test;
    private int ArmIDForBrew;
    public boolean mark3;

    /**
     * Packet layout: 0x81, type, ml as a short at offsets 2 to 3, channel, flag. Only those six
     * bytes are sent, so ml must fit in 16 bits. Nothing is sent outside the DLP mode.
     */
    public void WalterOUT(int ch, int ml, int type) {
        if (serial_mgr == null) {
            return;
        }
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[10];
            dat[0] = (byte) 0x81;
            dat[1] = (byte) (type & 0xff);
            common.shortToByteArray(ml, dat, 2);
            dat[4] = (byte) (ch & 0xff);
            dat[5] = 1;
            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Water out channel " + ch + " " + ml + " ml type " + type);
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 6);
        }
    }

    /**
     * Same packet as the overload above, with type fixed at 1 and the flag byte 0.
     */
    public void WalterOUT(int ch, int ml) {
        if (serial_mgr == null) {
            return;
        }
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[10];
            dat[0] = (byte) 0x81;
            dat[1] = (byte) 1;
            common.shortToByteArray(ml, dat, 2);
            dat[4] = (byte) (ch & 0xff);
            dat[5] = 0;
            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Water out channel " + ch + " " + ml + " ml");
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 6);
        }
    }


    /**
     * Returns true only when a test was started and none of the four board flags is still set. A
     * finished check also clears TestCanBusStarted, so a second call returns false.
     */
    public boolean TestCanBusFinish() {
        if (!TestCanBusStarted) {
            return false;
        }
        String dbstr = "";
        for (int i = 0; i < dat_bd_flag.length; i++) {
            dbstr += "[" + dat_bd_result[i] + "]";
            if (dat_bd_result[i]) {
                LogMachine.getInstance().LogMon("TEST-CAN-BUS", dbstr);
                return false;
            }
        }
        LogMachine.getInstance().LogMon("TEST-CAN-BUS", "Finish");
        TestCanBusStarted = false;
        return true;
    }

    private void test_can_bus(String dev) {
        byte[] dat = new byte[brew_command_byte];
        dat_bd_result = new boolean[8];
        dat[0] = (byte) 0xBD;
        // The transaction id goes into byte 1 only when tid_cmd_enable is set; otherwise byte 1
        // stays 0.
        if (tid_cmd_enable) {
            NextTID("TEST-CAN-BUS");
            dat[1] = (byte) (getTID() & 0xff);
        }


        dat[2] = 0x00;

        // Matching is by substring, so one dev string can select several boards, e.g. "top,ice"
        // gives 0x01 | 0x08 = 0x09. "all" sends 0xFF and expects all four boards.
        if (dev.contains("all")) {
            dat[2] = (byte) 0xFF;
            // Each true entry marks a board whose answer is still pending; TestCanBusFinish
            // reports done only once entries 0 to 3 are all false.
            dat_bd_result[0] = true;
            dat_bd_result[1] = true;
            dat_bd_result[2] = true;
            dat_bd_result[3] = true;
        }
        if (dev.contains("top")) {
            dat[2] = (byte) (dat[2] | 0x01);
            dat_bd_result[0] = true;
        }
        if (dev.contains("bottom")) {
            dat[2] = (byte) (dat[2] | 0x02);
            dat_bd_result[1] = true;
        }
        if (dev.contains("front")) {
            dat[2] = (byte) (dat[2] | 0x04);
            dat_bd_result[2] = true;
        }
        if (dev.contains("ice")) {
            dat[2] = (byte) (dat[2] | 0x08);
            dat_bd_result[3] = true;
        }
        // Only the low byte of the configured count is sent, so 300 would go out as 44. The
        // default is 60.
        dat[3] = (byte) (common.LoadKeyInt("/cfg/test_can_bus_count", 60) & 0xff);

        LogMachine.getInstance().AddLog("CFE-CTL-TH", "Test can dev=" + dev + " dat2" + String.format("0x%X", dat[2]) + " cnt=" + dat[3]);
        common.WriteFile("/log/can_bus_last_test", "");
        // On simulated hardware nothing is sent, but the test is still marked as started with its
        // pending flags set.
        if (!DeviceManager.getInstance().isSimHardward()) {
            dat_bd = dat;
            dat_bd_count_down = 3;
            // Only the first four bytes go on the wire, although the buffer holds
            // brew_command_byte bytes.
            dat_db_len = 4;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_bd, dat_db_len);
        }
        TestCanBusStarted = true;
    }

    /**
     * Runs the test only on the idle page with the machine idle. TestCanBusNow skips both checks.
     */
    public boolean TestCanBus(String dev) {
        if (DeviceManager.enable_test_loop_can_bus) {
            if (DeviceManager.getInstance().IsIdlePage()) {
                if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE) {
                    LogMachine.getInstance().AddLog("MACHINE", "test can bus");
                    test_can_bus(dev);
                    DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_TEST_LOOP_BACK_CAN_BUS);
                    return true;
                }
            }

        } else
            LogMachine.getInstance().AddLog("CFE-CTL", " MCU not support");

        return false;
    }


    public boolean TestCanBusNow(String dev) {
        if (DeviceManager.enable_test_loop_can_bus) {
            LogMachine.getInstance().AddLog("MACHINE", "test can bus now!");
            test_can_bus(dev);
            DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_TEST_LOOP_BACK_CAN_BUS);
            return true;
        } else
            LogMachine.getInstance().AddLog("CFE-CTL", " MCU not support");
        return false;
    }

    public void MoveToMounth(int Income) {
    }

    /**
     * A non-zero make_id_ replaces the lookup by number. Returns true if any recipe entry is in
     * use.
     */
    public boolean CheckMakeDrinkFromRecipeID(int make_number, int make_id_) {
        boolean rt = false;

        Recipe.recipes recipe = Recipe.getInstance().getDataNoId(make_number);
        if (make_id_ > 0)
            recipe = Recipe.getInstance().getDataWithId(make_id_);


        for (int minx = 0; minx < recipe.getListCount(); minx++) {
            if (recipe.getListNoId(minx).inUse) {
                rt = true;
            }
        }


        return rt;
    }

    public String getStringError(boolean thai) {
        if (thai) {
            return str_th_error_code;
        }
        return str_error_code;

    }

    /**
     * With process arms, an arm whose slot is paused does not count as holding a cup.
     */
    public boolean haveCupOnTray() {
        if (cup_on_arm == null) {
            return false;
        }
        if (DeviceManager.enable_process_arm) {
            for (int i = 0; i < ARM_MODEL_MAX; i++) {
                if (cup_on_arm[i] && DeviceManager.getInstanceHW().arm_ch[i].get_slot_status()
                        != HardwareChannel.SLOT_STAUS_E.SLOT_PAUSE) {
                    return true;
                }
            }
        } else {
            if (DeviceManager.enable_arm4 && cup_on_arm[3]) {
                return true;
            }
            if (cup_on_arm[2]) {
                return true;
            }
            if (cup_on_arm[1]) {
                return true;
            }
            if (cup_on_arm[0]) {
                return true;
            }
        }
        return false;
    }

    private void ResetCupState() {
        for (Map.Entry<Integer, __model_cup_data> map : __mdl_cup_hm.entrySet()) {
            map.getValue().cup_ready = false;
        }
    }

    public String get_model_config() {
        return save_model_cfg;
    }

    public int GetArmMaxCount() {
        return ARM_MODEL_MAX;
    }

    /**
     * The cup map is keyed by the cup type configured for each arm. Arms sharing a type share one
     * entry, and an arm with no key adds type -1.
     */
    public void UpdateModelConfig(String cfg) {
        save_model_cfg = cfg;
        LogMachine.getInstance().SetMonitor(42, "Model[" + save_model_cfg + "]");
        ARM_MODEL_MAX = common.get_config_data_int(cfg, "ARM", 4);
        if (ARM_MODEL_MAX > 0) {
            __mdl_cup_hm = new HashMap<>();
            // one entry per cup type used by the arms
            for (int i = 0; i < ARM_MODEL_MAX; i++) {
                String arm_key = "arm" + (i + 1);
                int arm_type = common.get_config_data_int(cfg, arm_key, -1);
                __model_cup_data cupd = new __model_cup_data();
                cupd.cup_ready = true;
                __mdl_cup_hm.put(arm_type, cupd);
            }
        }
        Log.v("CFE-MOD", "CUP size=" + __mdl_cup_hm.size());
        // Clears every cup flag; arms are read from index 0, i.e. arm1 is cup_on_arm[0].
        cup_on_arm = new boolean[8];
    }

    public int get_arm_no_cup_count(int mat_id) {
        int count = 0;
        for (int i = 0; i < ARM_MODEL_MAX; i++) {
            String arm_key = "arm" + (i + 1);
            int cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);
            if (cup_id == mat_id && !cup_on_arm[i]) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns false when some configured cup type has no arm able to serve it.
     */
    public boolean CheckCupContinueBrew() {
        if (cup_on_arm == null) {
            cup_on_arm = new boolean[8];
            return false;
        }
        if (ARM_MODEL_MAX > 0) {
            boolean conti = true;
            boolean alarm_cup_on_arm = false;
            // Every type starts not ready, and each arm below may mark its type ready.
            ResetCupState();
            // In this branch every arm writes its type's entry, so with shared types the
            // highest-numbered arm of that type decides.
            if (DeviceManager.enable_process_arm) {
                for (int i = 0; i < ARM_MODEL_MAX; i++) {
                    String arm_key = "arm" + (i + 1);
                    int cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);
                    if (__mdl_cup_hm.containsKey(cup_id)) {
                        __model_cup_data mdl_dat = __mdl_cup_hm.get(cup_id);
                        if (!cup_on_arm[i]) {
                            if (DeviceManager.getInstanceHW().arm_ch[i].get_slot_online_status_not_hw()) {
                                mdl_dat.cup_ready = true;
                            } else {
                                mdl_dat.cup_ready = false;
                            }
                        } else if (DeviceManager.getInstanceHW().arm_ch[i].get_slot_online_status_not_hw()) {
                            alarm_cup_on_arm = true;
                        } else if (DeviceManager.getInstanceHW().arm_ch[i].get_slot_status()
                                == HardwareChannel.SLOT_STAUS_E.SLOT_PAUSE) {
                            mdl_dat.cup_ready = true;
                        } else {
                            mdl_dat.cup_ready = false;
                        }
                    }
                }
            } else {
                // In this branch an arm only ever sets its type ready, so one free arm per type is
                // enough.
                for (int i = 0; i < ARM_MODEL_MAX; i++) {
                    String arm_key = "arm" + (i + 1);
                    int cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);
                    if (__mdl_cup_hm.containsKey(cup_id)) {
                        __model_cup_data mdl_dat = __mdl_cup_hm.get(cup_id);
                        if (!cup_on_arm[i]) {
                            mdl_dat.cup_ready = true;
                        } else {
                            alarm_cup_on_arm = true;
                        }
                    } else {
                        Log.v("CFE-MOD", "CUP-ID = " + cup_id + " Nout found");
                    }
                }
            }
            String last_cal = "";
            for (Map.Entry<Integer, __model_cup_data> map : __mdl_cup_hm.entrySet()) {
                __model_cup_data mdl = map.getValue();
                last_cal = last_cal + "[" + map.getKey() + "=" + mdl.cup_ready + "]";
                if (!mdl.cup_ready) {
                    conti = false;
                }
            }
            Log.v("CFE-MOD", last_cal);
            LogMachine.getInstance().SetMonitor(42,
                    "Model[" + save_model_cfg + "],conti=" + conti + ", alarm=" + alarm_cup_on_arm + " , havecup="
                    + haveCupOnTray());
            // CupOnArm is cleared only when every type is ready and no online arm still holds a
            // cup.
            if (conti && !alarm_cup_on_arm) {
                xVar.getInstance().AddVar("CupOnArm", "false");
            }
            return conti;
        }
        // Fixed four-arm fallback when the model config defines no arms.
        if (cup_on_arm[3] && cup_on_arm[1]) {
            return false;
        }
        if (cup_on_arm[2]) {
            return false;
        }
        if (cup_on_arm[0]) {
            return false;
        }
        if (!cup_on_arm[3] && !cup_on_arm[1]) {
            xVar.getInstance().AddVar("CupOnArm", "false");
        }
        return true;
    }

    public boolean haveCupOnTray(boolean auto, int arm_id) {
        try {
            if (mark3) {
                return false;
            }
            // with_cup is a bit mask decoded into cup_on_arm. Arm ids are 1-based, and an
            // out-of-range id ends in the catch and returns false.
            bitToBoolean((byte) with_cup, cup_on_arm);
            if (!auto) {
                return cup_on_arm[arm_id - 1];
            }
            int arm = ArmIDForBrew;
            // In auto mode only brew arms 1 to 4 are answered; anything else returns false.
            if (arm > 0 && arm <= 4) {
                return cup_on_arm[arm - 1];
            }
        } catch (Exception ex) {
            LogMachine.getInstance().LogMonitor("CFE-CTL-CUP", Log.getStackTraceString(ex));
        }
        return false;
    }

    public boolean IsCupConfuse(int arm_id) {
        try {
            bitToBoolean((byte) cup_confused, cup_confused_check);
            if (arm_id > 0 && arm_id <= 4) {
                if (cup_confused_check[arm_id - 1]) {
                    last_arm_confuse = arm_id;
                }
                return cup_confused_check[arm_id - 1];
            }
        } catch (Exception ex) {
            LogMachine.getInstance().LogMonitor("CFE-CTL-CUP", Log.getStackTraceString(ex));
        }
        return false;
    }

    /**
     * Reports the lowest confused arm and records it in last_arm_confuse.
     */
    public boolean IsCupConfuse() {
        try {
            if (cup_confused_check == null) {
                cup_confused_check = new boolean[8];
            }
            bitToBoolean((byte) cup_confused, cup_confused_check);
            for (int i = 0; i < cup_confused_check.length; i++) {
                if (cup_confused_check[i]) {
                    last_arm_confuse = i + 1;
                    return true;
                }
            }
            return false;
        } catch (Exception ex) {
            LogMachine.getInstance().LogMonitor("CFE-CTL-CUP", Log.getStackTraceString(ex));
        }
        return false;
    }

    public String GetCupOnTrayLog() {
        // In test mode the array is shown as it stands, without decoding with_cup, so values set
        // for testing are kept.
        if (set_test) {
            if (cup_on_arm == null) {
                cup_on_arm = new boolean[8];
            }
            return "test " + cup_on_arm[0] + "," + cup_on_arm[1] + "," + cup_on_arm[2] + "," + cup_on_arm[3] + ","
                    + cup_on_arm[4] + ",";
        }
        if (cup_on_arm == null) {
            cup_on_arm = new boolean[8];
        }
        if (cup_confused_check == null) {
            cup_confused_check = new boolean[8];
        }
        bitToBoolean((byte) with_cup, cup_on_arm);
        bitToBoolean((byte) cup_confused, cup_confused_check);
        return "with " + cup_on_arm[0] + "," + cup_on_arm[1] + "," + cup_on_arm[2] + "," + cup_on_arm[3]
                + String.format("[ 0x%X ]", with_cup) + " | Conf " + cup_confused_check[0] + ","
                + cup_confused_check[1] + "," + cup_confused_check[2] + "," + cup_confused_check[3]
                + String.format("[ 0x%X ]", cup_confused);
    }

    public boolean MainGateIsOpen() {
        return with_door == 1;
    }

    public boolean CashBoxGateIsOpen() {
        return with_door_cash == 1;
    }

    // edge detection against the last state stored by DoorCashUpdate()
    public boolean DoorCashJustOpenTrick() {
        boolean ret = false;
        if (with_door_cash != door_cash_flag && door_cash_flag == 0 && with_door_cash == 1) {
            ret = true;
        }
        return ret;
    }

    public boolean DoorCashJustCloseTrick() {
        boolean ret = false;
        if (with_door_cash != door_cash_flag && door_cash_flag == 1 && with_door_cash == 0) {
            ret = true;
        }
        return ret;
    }

    public void DoorCashUpdate() {
        door_cash_flag = with_door_cash;
    }

    /**
     * Stores the state on every call, so each opening is reported once. door_flag starts at 1, so
     * a door already open at start is not reported.
     */
    public boolean MateGateJustOpenTrick() {
        boolean ret = false;
        int door = with_door;
        if (door != door_flag && door_flag == 0 && door == 1) {
            ret = true;
        }
        door_flag = door;
        return ret;
    }

    /**
     * Uses its own door_flag2 so it does not consume the edge seen by MateGateJustOpenTrick. As
     * with_door starts at 0 and door_flag2 at 1, the first call reports a close.
     */
    public boolean MateGateJustCloseTrickForGuardBean() {
        boolean ret = false;
        if (with_door != door_flag2 && door_flag2 == 1 && with_door == 0) {
            ret = true;
            LogMachine.getInstance().AddLog("CFE-CTL", "Door change set!");
        }
        door_flag2 = with_door;
        return ret;
    }

    public COFFEE_CURRENT_RUNNING_CODE_E getCoffee_running_code() {
        return coffee_code.getValue();
    }

    public COFFEE_BEVERAGE_PRODUCE getCoffee_produce() {
        return coffee_produce;
    }

    @Override
    public String checkfirmware() {
        {
            return common.getPath() + "/brewmachine/app_vd_coffee_mainboard_china.s19";
        }

    }

    @Override
    public String isUpgrade() {
        return common.getPath() + "/brewmachine/need_upgrade";

    }

    /**
     * In the original mode a status reply is recognised by the status code OR 0xA0, and the result
     * is always true. In the DLP mode NewCallback decides the return value.
     */
    @Override
    public boolean callback(byte cmd, byte[] dat, int len) {
        //-- handle return data from serial

        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_ORIGINAL_CHINA) {

            int b1 = cmd & 0xff;
            if (b1 == (COFFEE_COMMAND.COFFEE_COMMAND_STATUS.value_num | 0xA0)) {
                parseReadStatus(dat);
            }

        } else if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            return NewCallback(cmd, dat, len);
        }
        return true;
    }


    private void parseReadStatus(byte[] dat) {
    }

    public String getProduceRunning() {
        return coffee_produce.getString(coffee_produce.getValue());
    }

    public String GetCurrentRunning() {
        return coffee_code.getString(coffee_code.getValue());
    }

    public String GetCurrentProduce() {
        return coffee_produce.getString(coffee_produce.getValue());
    }

    /**
     * If decoding fails, version keeps its previous value.
     */
    private void parseReadVersion(byte[] bytesData) {
        String fwVers = "";
        try {
            fwVers = new String(bytesData, 0, bytesData.length, "ASCII");
            Log.v("Coffee", "Read Version " + fwVers);
            version = fwVers;
        } catch (Exception e) {
            return;
        }

    }

    public String version = "";
}
