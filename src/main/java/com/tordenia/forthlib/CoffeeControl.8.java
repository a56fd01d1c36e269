package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

public class CoffeeControl implements ParserCallback.SerialReturn {

    private boolean debug = false;

    private SerialMgr serial_mgr;

    public boolean have_lid2 = false;
    private int lid_retry_last_count;
    private int count_down_delay_lid_tricker_1sec;
    private int count_down_fast_reload_lid_tricer;
    private int CleanBlinderWithTimer;
    private int count_down_delay_get_status_reload;

    private int hw_slot_lid;
    private boolean[] __have_lid_in_slot;
    private byte make_drink_status;
    private byte __make_drink_status;
    private boolean flag_brew_change;
    public COFFEE_CURRENT_RUNNING_CODE_E coffee_code;

    public boolean machine_running;
    private boolean have_get_version;
    private int count_get_status_send;
    private int count_down_a0;
    private byte[] dat_a0;
    private boolean got_command_a0;
    private boolean cup_on_arm_reset_flag;
    public boolean have_lid_at_door;

    private long last_main_gain_change_status;
    private int version_check;
    private int version_check2;
    private boolean save_log_weight_scale_enable;
    private int MachineFailNumber;

    /**
     * Command-line handler. args[0] is not read. In the three-word form, args[2] is an offset
     * added to MACHINE_CHANNEL_LID. "clear", "door", "next" without a mapping, and "t" still
     * return the initial failure text. Logging is switched on only for the duration of the call.
     */
    public String __COMMAND_LID(String[] args) {
        String rets = "FAIL liderror";
        LogMachine.getInstance().SetOn();
        if (args.length == 3) {
            int slot = HardwareChannel.MACHINE_CHANNEL_LID + RemoteManagement.GetInteger(args[2], 0);
            if (args[1].compareTo("fail") == 0) {
                LidFallHappend(slot);
                rets = "OK";
            } else if (args[1].compareTo("succ") == 0) {
                LidFallSuccess(slot);
                rets = "OK";
            } else if (args[1].compareTo("pay") == 0) {
                set_count_down_timeout_lid_sensor_detect(30, " test pay");
                CoverRelease(slot, " cli-cmd-pay ",true);
                OpenDoorCup01ms(255," test lid");
                OpenDoorLib(255," test lid");
                rets = "OK";
            }
        } else if (args.length == 2) {
            if (args[1].compareTo("clear") == 0) {
                SaveLidData("", " cli ");
            } else if (args[1].compareTo("k") == 0) {
                have_lid_at_door = true;
                rets = "OK";
            } else if (args[1].compareTo("n") == 0) {
                have_lid_at_door = false;
                rets = "OK";

            } else if (args[1].compareTo("show") == 0) {
                rets = "OK [" + LoadLidData() + "][" + GetSensor() + "]";
            } else if (args[1].compareTo("door") == 0) {
                OpenDoorCup01ms(255, " test lid");
                OpenDoorLib(255, " test lid");
            } else if (args[1].compareTo("next") == 0) {
                LogMachine.getInstance().AddLog("CFE-SMD-LID", "LID smd");
                Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(9601);
                HardwareChannel.mapping hw_map = mat_info.GetChannelOnlineNotCareStatus();
                if (hw_map != null) {
                    rets = "Got HW=" + hw_map.get_ch_id();
                }
            } else if (args[1].compareTo("t") == 0) {
                // Zeroing the countdown forces the next tick to run the reload and re-enable step
                // at once.
                count_down_delay_lid_tricker_1sec = 0;
                lid_tricker_1sec();
            }
        }
        LogMachine.getInstance().SetOff();
        return rets;
    }

    public boolean lid_ignore_falling_timeout() {
        String ignore_lid_error = common.LoadKey("/cfg/ignore_lid_error");
        ignore_lid_error.contains("1");
        return false;
    }

    private String LoadLidData() {
        return common.ReadFile("./log/lid_counter_data");
    }

    private String GetSensor() {
        return "SensorL1=" + CoffeeControl.getInstance().GetLidStatusSLotID(0) + ",SensorL2=" + CoffeeControl.getInstance().GetLidStatusSLotID(1);
    }

    public void SaveLidData(String str, String by) {
        LogMachine.getInstance().AddLog("CFE-LID-V3", ">>[" + str + "] by " + by);
        common.WriteFile("./log/lid_counter_data", str);
    }

    /**
     * Clears the failure flag for the slot and the retry flag. The ticker then waits 10 calls
     * before it next re-checks the lids.
     */
    private void LidFallSuccess(int slot) {
        String lid_cfg = LoadLidData();
        LogMachine.getInstance().AddLog("CFE-LID-V3", "LidFallSuccess <<[" + lid_cfg + "]");
        String str = common.get_config_data(lid_cfg, "lidfail" + slot);
        LogMachine.getInstance().AddLog("CFE-LID-V3", "lidfail" + slot + "=[" + str + "]");
        lid_cfg = common.set_config_data(lid_cfg, "lidfail" + slot + "=false");
        lid_cfg = common.set_config_data(lid_cfg, "lidretry=false");
        count_down_delay_lid_tricker_1sec = 10;
        SaveLidData(lid_cfg, "lidok");
    }

    /**
     * Marks this slot failed, takes its lid material offline and hands dispensing to the other
     * lid. An offline lid channel counts as failed. If both count as failed, CounterDisable goes
     * up by one. Once it passes 2, both lids stay disabled.
     */
    private void LidFallHappend(int slot) {
        try {

            String lid_cfg = LoadLidData();
            // The ticker waits 20 calls, then runs 5 more times at 10-call spacing before falling
            // back to 60.
            count_down_delay_lid_tricker_1sec = 20;
            count_down_fast_reload_lid_tricer = 5;
            LogMachine.getInstance().AddLog("CFE-LID-V3", "LidFail <<[" + lid_cfg + "]");
            lid_cfg = common.set_config_data(lid_cfg, "lidfail" + slot + "=true");
            LogMachine.getInstance().LogMon("CFE-LID-V3", "[" + lid_cfg + "]");
            String lid_1 = common.get_config_data(lid_cfg, "lidfail" + HardwareChannel.MACHINE_CHANNEL_LID1);
            String lid_2 = common.get_config_data(lid_cfg, "lidfail" + HardwareChannel.MACHINE_CHANNEL_LID2);
            LogMachine.getInstance().LogMon("CFE-LID-V3", "#lid_1=[" + lid_1 + "] lid_2=[" + lid_2 + "]");
            if (!DeviceManager.getInstanceHW().GetChannelOnline(HardwareChannel.MACHINE_CHANNEL_LID1)) {
                lid_1 = "true";
            }
            if (!DeviceManager.getInstanceHW().GetChannelOnline(HardwareChannel.MACHINE_CHANNEL_LID2)) {
                lid_2 = "true";
            }
            LogMachine.getInstance().LogMon("CFE-LID-V3", "!lid_1=[" + lid_1 + "] lid_2=[" + lid_2 + "]");

            String is_retry = common.get_config_data(lid_cfg, "lidretry");
            LogMachine.getInstance().LogMon("CFE-LID-V3", "is_retry=[" + is_retry + "]");

            if (slot == HardwareChannel.MACHINE_CHANNEL_LID1) {
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1,
                        "Pay timeout! (V3)" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetNumberSend(),
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetNumberSend()
                );
            } else if (slot == HardwareChannel.MACHINE_CHANNEL_LID2) {
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2,
                        "Pay timeout! (V3)" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetNumberSend(),
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetNumberSend()
                );
            }

            // Only the exact text "false" starts a retry on the other lid and arms lidretry. Any
            // other value, such as a second failure in a row, resets lidretry to false, so retries
            // alternate with plain failures.
            if (is_retry.compareTo("false") == 0) {
                boolean retry = false;
                if (slot == HardwareChannel.MACHINE_CHANNEL_LID2) {
                    if (DeviceManager.getInstanceHW().GetChannelEnable(HardwareChannel.MACHINE_CHANNEL_LID1)) {
                        lid_send_retry(HardwareChannel.MACHINE_CHANNEL_LID1);
                        retry = true;
                    } else {
                        LogMachine.getInstance().AddLog("CFE-LID-V3", "Lid1 disable");
                    }
                } else if (slot == HardwareChannel.MACHINE_CHANNEL_LID1) {
                    if (DeviceManager.getInstanceHW().GetChannelEnable(HardwareChannel.MACHINE_CHANNEL_LID2)) {
                        lid_send_retry(HardwareChannel.MACHINE_CHANNEL_LID2);
                        retry = true;
                    } else {
                        LogMachine.getInstance().AddLog("CFE-LID-V3", "Lid2 disable");
                    }
                }
                if (retry) {
                    LogMachine.getInstance().AddLog("CFE-LID-V3", "Failed have retry");
                } else {
                    LogMachine.getInstance().AddLog("CFE-LID-V3", "Failed NO retry");
                }

                lid_cfg = common.set_config_data(lid_cfg, "lidretry=true");
            } else {
                lid_cfg = common.set_config_data(lid_cfg, "lidretry=false");
            }

            // The other lid is re-enabled even when no retry was sent, so a single lid failure
            // moves selling to the surviving lid.
            if (slot == HardwareChannel.MACHINE_CHANNEL_LID1) {
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2,
                        "Comback! (V3)"
                );
                Recipe.getInstance().GetMaterial().CheckMaterial();
            } else if (slot == HardwareChannel.MACHINE_CHANNEL_LID2) {
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1,
                        "Comback! (V3)"
                );
                Recipe.getInstance().GetMaterial().CheckMaterial();
            }

            // Both lid failure flags are cleared here so that the next round starts fresh. With
            // CounterDisable at 0, the first two double failures give 1 and 2 and leave
            // re-enabling possible. The third gives 3, and then both lids stay off and
            // lid_tricker_1sec stops bringing either back.
            if (lid_1.compareTo("true") == 0 && lid_2.compareTo("true") == 0) {
                int cnt_dis = common.get_config_data_int(lid_cfg, "CounterDisable", 0);
                LogMachine.getInstance().AddLog("CFE-LID-V3", "cnt_dis=" + cnt_dis);
                cnt_dis++;

                lid_cfg = common.set_config_data(lid_cfg, "CounterDisable=" + cnt_dis);
                lid_cfg = common.set_config_data(lid_cfg, "lidfail" + HardwareChannel.MACHINE_CHANNEL_LID1 + "=false");
                lid_cfg = common.set_config_data(lid_cfg, "lidfail" + HardwareChannel.MACHINE_CHANNEL_LID2 + "=false");
                lid_retry_last_count = cnt_dis;
                if (cnt_dis > 2) {
                    // Both lids failed repeatedly: keep both channels disabled
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1,
                            "Pay timeout! (V3)" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetNumberSend(),
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetNumberSend()
                    );
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2,
                            "Pay timeout! (V3)" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetNumberSend(),
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetNumberSend()
                    );
                }
            }

            // An exception anywhere above skips this save, but lid_alert below still runs.
            SaveLidData(lid_cfg, " fail");
        } catch (Exception e) {
        }

        lid_alert(slot);
    }

    /**
     * The first failure on a slot raises the backend error event. Later failures while it is still
     * raised only write a status line. That line carries lid_retry_last_count, which changes only
     * when both lids have failed.
     */
    private void lid_alert(int slot) {
        if (slot == HardwareChannel.MACHINE_CHANNEL_LID1) {
            if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetEventHappend()) {
                DeviceManager.getInstance().StatusLog("LID-1-ERR:" + lid_retry_last_count);
            } else {
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.OnEvent(true, " new ");
            }
        } else if (slot == HardwareChannel.MACHINE_CHANNEL_LID2) {
            if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetEventHappend()) {
                DeviceManager.getInstance().StatusLog("LID-2-ERR:" + lid_retry_last_count);
            } else {
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.OnEvent(true, " new ");
            }

        } else {
            LogMachine.getInstance().AddLog("EXCP", "ERROR lid_alert");
        }
    }

    /**
     * No retry command is queued for an offline channel. The command gives the other lid a 10 pay
     * timeout.
     */
    private void lid_send_retry(int slot) {
        if (DeviceManager.getInstanceHW().GetChannelOnline(slot)) {
            add_cmd("lid-pay-timeout=10,--pay-lid-ch=" + slot, "retry");
        } else {
            LogMachine.getInstance().AddLog("CFE-LID-V3", "ignore retry");
        }
    }

    /**
     * Counts calls down. At zero it reloads, at 10 while fast reloads remain and at 60 after that,
     * then re-enables a lid whose partner is offline. This only happens while CounterDisable is 2
     * or less. The decrement at the end means a reload of 60 gives 60 calls until the next run.
     */
    private void lid_tricker_1sec() {
        if (count_down_delay_lid_tricker_1sec == 0) {
            if (count_down_fast_reload_lid_tricer == 0) {
                count_down_delay_lid_tricker_1sec = 60;
            } else if (count_down_fast_reload_lid_tricer > 0) {
                count_down_fast_reload_lid_tricer--;
                count_down_delay_lid_tricker_1sec = 10;
            }

            // CounterDisable is read from the saved file, not from memory, so a "clear" from the
            // command line lets re-enabling resume.
            int cnt_dis = common.get_config_data_int(LoadLidData(), "CounterDisable", 0);
            if (cnt_dis <= 2) {

                if (!DeviceManager.getInstanceHW().GetChannelOnline(HardwareChannel.MACHINE_CHANNEL_LID1)) {
                    if (!DeviceManager.getInstanceHW().GetChannelEnable(HardwareChannel.MACHINE_CHANNEL_LID2)) {
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2, "Comback! zone2 (V3)");
                        Recipe.getInstance().GetMaterial().CheckMaterial();
                    }
                }

                if (!DeviceManager.getInstanceHW().GetChannelOnline(HardwareChannel.MACHINE_CHANNEL_LID2)) {
                    if (!DeviceManager.getInstanceHW().GetChannelEnable(HardwareChannel.MACHINE_CHANNEL_LID1)) {
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1, "Comback! zone2 (V3)");
                        Recipe.getInstance().GetMaterial().CheckMaterial();
                    }
                }
            }
        }
        if (count_down_delay_lid_tricker_1sec > 0) count_down_delay_lid_tricker_1sec--;
    }

    public void CleanBlinderWithTimer(int t) {
        CleanBlinderWithTimer = t;
    }

    public void SetTicker(int v) {
        count_down_delay_get_status_reload = v;
    }

    /**
     * With have_lid2, idx indexes __have_lid_in_slot and must be in range. Without it, idx is
     * ignored and every slot reports true unless hw_slot_lid is 0 or 2.
     */
    public boolean GetLidStatusSLotID(int idx) {
        if (have_lid2)
            return __have_lid_in_slot[idx];

        return (hw_slot_lid != 2) && (hw_slot_lid != 0);
    }

    public void MachineStart() {
        MachineCTL(true);
    }

    public void MachineStop() {
        MachineCTL(false);
    }

    /**
     * Sends command 0x6A, with 0x01 for start and 0x02 for stop. Only the first 2 bytes of the
     * 5-byte buffer are sent. machine_running changes before any reply arrives.
     */
    private void MachineCTL(boolean start) {
        byte[] dat = new byte[5];
        dat[0] = 0x6A;
        if (start) {
            dat[1] = 0x01;
            machine_running = true;
        } else {
            dat[1] = 0x02;
            machine_running = false;
        }
        LogMachine.getInstance().AddLog("CFE-CTL", "0x6A " + start);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);
    }

    public void GetVersion() {
        byte[] dat = new byte[5];
        dat[0] = 0x01;
        LogMachine.getInstance().AddLog("CFE-CTL", "NEW: GetVersion");
        have_get_version = true;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    /**
     * Each call adds to count_get_status_send. brew_forth_get_status2 sends the same 0x60 request
     * without counting and logs only in debug.
     */
    public void brew_forth_get_status() {
        byte[] dat = new byte[5];
        dat[0] = (byte) 0x60;
        Log.v("CFE-CTL", "NEW: GetStatus");
        count_get_status_send++;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    /**
     * CleanAfterMakeDrink runs right after the status request is sent, not after its reply.
     */
    public void BrewGetStatus() {
        brew_forth_get_status();
        CleanAfterMakeDrink();
    }

    private void brew_forth_get_status_full() {
        byte[] dat = new byte[5];
        dat[0] = (byte) 0x61;
        Log.v("CFE-CTL", "NEW: GetStatus 2");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    public boolean isGot_command_a0() {
        return got_command_a0;
    }

    /**
     * -96 is 0xA0 as a signed byte. got_command_a0 is cleared before sending so that
     * isGot_command_a0 reports only a reply to this request. count_down_a0 starts at 3.
     */
    public void brew_forth_get_material_use() {

        byte[] dat = new byte[5];
        dat[0] = -96;
        LogMachine.getInstance().AddLog("CFE-CTL", "Get 0xA0");
        count_down_a0 = 3;
        got_command_a0 = false;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);

        dat_a0 = new byte[1];
        dat_a0[0] = (byte) 0xA0;
    }

    public void brew_forth_get_status2() {
        byte[] dat = new byte[5];
        dat[0] = (byte) 0x60;
        if (debug) {
            Log.v("CFE-CTL", "NEW: GetStatus");
        }
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    public boolean CheckUpgrade() {
        return serial_mgr.CheckUpgrade();
    }

    /**
     * The override flag is set before re-init so that SerialGotoInit runs with it in force.
     */
    public void OverrideUpgrade() {
        serial_mgr.override_upgrade_enable = true;
        serial_mgr.SerialGotoInit();
    }

    /**
     * Acts only with no recorded failures while idle. It then replaces the running code with 28.
     */
    public void TestCheckFine() {
        if (MachineFailNumber == 0 && coffee_code.getValue() == CoffeeControl.COFFEE_CURRENT_RUNNING_CODE_E.COFFEE_CURRENT_RUNNING_IDLE) {
            coffee_code.setValue((byte) 28);
            Log.v("CFE-CTL", "NEW: TestCheckFine");
        }
    }

    public void set_cup_on_arm_reset_flag(String by) {
        cup_on_arm_reset_flag = true;
        LogMachine.getInstance().AddLog("CFE-ARM", "Reset mem arm by=" + by);
    }

    public boolean door_cup_hacking() {
        return false;
    }

    public boolean door_lid_hacking() {
        return false;
    }

    public long get_last_main_gain_change_status() {
        return last_main_gain_change_status;
    }

    public int get_make_drink_status() {
        return make_drink_status;
    }

    public boolean get_flag_brew_change() {
        return flag_brew_change;
    }

    public void clear_flag_brew_change() {
        flag_brew_change = false;
    }

    /**
     * These status checks read __make_drink_status, not the make_drink_status returned by
     * get_make_drink_status.
     */
    public boolean Brewing() {
        return __make_drink_status == 3;
    }

    public boolean BrewCleaning() {
        return __make_drink_status == 5;
    }

    public boolean MustDoorCLose() {
        return __make_drink_status == 4;
    }

    public boolean BrewError() {
        return __make_drink_status == 2;
    }

    public int get__make_drink_status() {
        return __make_drink_status;
    }

    public int get_version_check() {
        return version_check;
    }

    public int get_check_version_4digit() {
        return version_check2;
    }

    public void SetEnableLogWeightScale(String by, boolean en) {
        LogMachine.getInstance().AddLog("CFE-LOG", by + " en=" + en);
        save_log_weight_scale_enable = en;
    }
}
