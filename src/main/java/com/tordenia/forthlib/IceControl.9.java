package com.tordenia.forthlib;
import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import java.util.Date;
import java.util.List;

/**
 * Drives the ice and soda unit over serial through per-tick ice and soda stage machines. It
 * receives serial replies as a SerialReturn.
 */
public class IceControl implements ParserCallback.SerialReturn {

    private long end_save_time;

    /**
     * These are static, so one value is shared by all instances and shown on the monitor line.
     */
    static public int percent_min_to_disable = 20;
    static public int percent_max_to_enable = 40;

    private byte[] dat_b9, dat_BD;
    private int[] gram;
    private int dat_A4_Count, count_down_delay_soda_alarm, count_DB, len_BD;
    private int count_down_wait_mcu_ack;
    private int count_sec, count_index;
    private int[] sec;
    private Material.materialInfo mat_soda;
    private SerialMgr serial_mgr;
    public int RunningResult, current_weight, evaporator_exit_Temperature, IceStatus, MachineFail;
    public boolean debug_ice = true, ignore_reboot = true;
    private boolean communication_working = false;
    public ICE_STAGE_ENUM ice_stage = ICE_STAGE_ENUM.ICE_INIT_E, soda_stage = ICE_STAGE_ENUM.ICE_INIT_E;
    private boolean ice_fix_restart_flag = false;
    private boolean soda_fix_restart_flag = false;

    public String version = "", __version = "";
    public ICE current_config = null;
    private int count_down_retry = -1;
    private boolean pay_ice_ok = false;
    private byte[] dat_A2 = null;
    private byte[] dat_B3 = null;
    private boolean IceReady = false;
    private DataTransferSch datatrans = new DataTransferSch();

    private int ice_record_count_down = 30 * 60;

    public boolean ice_disable = false;
    private boolean release_ice = false;
    private boolean isRelease_ice_done = false;
    public boolean configured;
    public List<ICE> ice_list = null;

    private boolean WaitResultPayICE = false, WaitResultPayICE2 = false, WaitResultTestICE = false;
    private int PayICEStatus = 0, TestICEStatus = 0;
    private byte AirbreakSwitch = 0;
    private int ICEMachineMake = 0, Ice_Percent = 0;
    private boolean set_test_ignore_get_status = false;
    public boolean machine_ice_running = false;
    private int count_down_delay_for_cancel_to_start = 5;
    private byte[] dat_A4 = null;
    private int dat_A4_len = 0;
    private boolean setTestMachineFail = false;

    /**
     * Starting at 301 puts both counters above every threshold the tick compares them with (45,
     * 60, 120, 122). No soda open or close step fires until one of them is reset to a lower value.
     */
    private int count_up_delay_close_soda = 301, count_up_delay_open_soda = 301,
            save_percent_turnon = 0;

    public int __version_int = 0;
    private int soda_self_recovery_result = -1;

    public String save_by = "";

    private Material.materialInfo mat_ice = null;
    /**
     * Switching the ice material to enabled triggers FixError. Switching it to disabled only logs.
     */
    private Material.InterfaceEnableDisable __onchange = new Material.InterfaceEnableDisable() {
        @Override
        public void OnChange(boolean goto_enable) {
            LogMachine.getInstance().AddLog("ICE-CTL", "On change = " + goto_enable);
            if (goto_enable) {
                FixError("__on change");
            }
        }
    };

    private boolean wait_mcu_ack = false;
    private int count_board_ready = 30 * 60;
    private int count_down_ice_commu_timeout = 0, count_down_ice_commu_comeback = 600,
            count_down_check_test_upgrade = 60, count_down_wait_result = 80, count_down_15min = 15 * 60;

    private int count_down_soda_check_fail_number;
    private int count_up_debug_soda_running;
    private Material.InterfaceMaterialOnOverrideSetStatus if_mat_override_soda;
    private int count_up_when_disable_but_ice_working;
    private int count_percent_save;
    private boolean loop_upgrade_test;
    private int count_down_get_status;
    public boolean ice_test_error;
    private int RetryCountForRelease, RetryCountDown, RetryLongCountDown,
            DefaultRetryCountDown, CountDownDoingTest, CoundOownToCloseICE;
    private boolean ice_just_self_test_flag;
    private byte[] dat_B4;
    private int count_down_b4;
    private int count_down_retry_b9;
    public IceMachineSetting setting;
    public SodaMachine soda_machine;

    private int count_down_ice_to_state;
    private boolean self_test_result;
    private int count_down_reset_stock_soda;
    public int count_up_soda_test_time;
    public boolean pay_recovery_ok;
    public boolean got_recovery;
    private int pay_valve_ice;
    private int pay_result_return;
    private int count_down_soda_recovery_pump;
    private int count_down_soda_recovery_wait;
    public int soda_remaining;

    /**
     * This is the periodic driver, run once per tick. The Trick1Sec call at the end implies one
     * tick per second, so 30 * 60 is 30 minutes. Order: monitor lines, early exits, board check,
     * periodic record, ice and soda stage machines, payment and test results, then resends.
     */
    public void NewTrick() {

        Date dt = common.GetDateNow();
        dt.setTime(end_save_time);
        // While the upgrade marker file exists, the whole tick stops here, including the stage
        // machines, the resends and Trick1Sec.
        if (common.checkFileFullPath("/mnt/sdcard/coffeevending/firmwares/ice_soda_need_upgrade")) {
            LogMachine.getInstance().SetMonitor(51, "Upgrading Upgrading");
            return;
        }

        LogMachine.getInstance().SetMonitor(51, "ICE  " + ice_stage + "[" + save_by + "] " +
                "count=" + CountDownDoingTest +
                " retry=" + RetryCountDown + "," + RetryLongCountDown + " version=" + __version +
                " int=" + __version_int + " cnt-timeout=" + count_down_ice_commu_timeout);
        LogMachine.getInstance().SetMonitor(52, "ICE  Fail=" + MachineFail + " weight="
                + current_weight + " temp=" + evaporator_exit_Temperature + " IceStatus=" + IceStatus
                + " AirbreakSwitch=" + AirbreakSwitch + " Make " + ICEMachineMake + " RunningResult " +
                "=\"" + getRunningResult(false) + "\" configured=" + configured + " " +
                "RetryCountForRelease=" + RetryCountForRelease);
        LogMachine.getInstance().SetMonitor(53, "ICE  Percent=" + Ice_Percent
                + " min=" + percent_min_to_disable + " max=" + percent_max_to_enable + " STA=" + save_percent_turnon +
                " SodaOn=" + common.GetDateTimeString(dt) + " sodabreak=" + count_down_delay_soda_alarm);

        // While the version contains "N.N", it is requested again every tick.
        if (ignore_reboot && version.contains("N.N"))
            GetVersion();

        // Returning before the board check freezes every countdown in this method while the
        // machine break is set.
        if (DeviceManager.machine_break) {
            LogMachine.getInstance().LogMon("ICE-CTL", " Break!!");
            return;
        }

        // After 30 * 60 ticks of the board not being ready, serial is reinitialised, and the count
        // restarts at 15 * 60 for later tries. A ready board with a known version reloads 30 * 60.
        if (serial_mgr.BoardReady() == false) {
            if (count_board_ready > 0)
                count_board_ready--;
            if (count_board_ready == 0) {
                serial_mgr.SerialGotoInit();
                count_board_ready = 15 * 60;
                LogMachine.getInstance().AddLog("ICE-CTL", " Restart ICE machine!");
            }
            Recipe.getInstance().SetICEMenu(false, "Board not Ready ice");
        }

        // Every 15 * 60 ticks, one tab-separated line of nine fields is appended. full_carbonate
        // is turned into a string for the final %s.
        if (count_down_15min > 0)
            count_down_15min--;
        if (count_down_15min == 0) {
            common.WriteFileAppend("/cfg/ice_and_soda_part_record", String.format("%s\t%d\t%d\t%d\t%d\t%d\t%d\t%f\t%s",
                    common.GetDateTimeNow(), MachineFail, evaporator_exit_Temperature,
                    Ice_Percent, soda_machine.fail_number, soda_machine.probe1,
                    soda_machine.probe2, soda_machine.tempf, "" + soda_machine.full_carbonate));
            count_down_15min = 15 * 60;
        }

        // The soda material is looked up until found. The override hook is attached only on the
        // lookup that first succeeds.
        if (mat_soda == null) {
            mat_soda = Recipe.getInstance().GetMaterial().GetDataWithID(1031);
            if (mat_soda != null) {
                mat_soda.__on_override = if_mat_override_soda;
            }
        }

        // set_test_ignore_get_status lets the stage machines run without a ready board. The resend
        // section further down still requires a ready board.
        if (serial_mgr.BoardReady() == true || set_test_ignore_get_status) {
            if (debug_ice)
                Log.v("ICE-CTL", "Ready. " + ice_stage + " version=" + version + " version " + version.length());

            // While no version is known, it is requested every tick. After more than 20 tries the
            // communication error is raised. The counter then stays at 21 and is not increased
            // further.
            if (version.length() == 0) {
                GetVersion();
                if (count_down_ice_commu_timeout > 20) {
                    communication_working = false;
                    backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, " from main trick");
                } else
                    count_down_ice_commu_timeout++;
            } else {
                if (!DeviceManager.enable_soda_pump_timeout_self_recovery) {
                    // Self-recovery is turned on only for firmware 6010..6099 or 7010 and above.
                    // For example, 6050 and 7010 enable it; 6100 and 7009 do not. The flag is
                    // static on DeviceManager and is never cleared here.
                    if ((__version_int >= 6010 && __version_int <= 6099) || __version_int >= 7010) {
                        DeviceManager.enable_soda_pump_timeout_self_recovery = true;
                        LogMachine.getInstance().AddLog("ICE-CTL", "Self-Recovery enable");
                    }
                }
                // The status poll interval is 4 ticks in WORKING and 10 ticks otherwise. The
                // counter is shared between the two, so any remainder carries over on a stage
                // change.
                if (ice_stage == ICE_STAGE_ENUM.ICE_WORKING) {
                    if (count_down_get_status > 0) count_down_get_status--;
                    if (count_down_get_status == 0) {
                        count_down_get_status = 4;
                        ice_forth_get_status();
                    }
                } else {
                    if (count_down_get_status > 0)
                        count_down_get_status--;
                    if (count_down_get_status == 0) {
                        count_down_get_status = 10;
                        ice_forth_get_status();
                    }
                }
                count_board_ready = 30 * 60; // reset to restart board;
                switch (ice_stage) {
                    case ICE_WORKING: {

                        // The ice material is looked up once and used immediately. The lookup must
                        // return it here.
                        if (mat_ice == null) {
                            mat_ice = Recipe.getInstance().GetMaterial().GetDataWithID(Material.MaterialID_ICE);
                            mat_ice.__onchange = __onchange;
                        }
                        // The upgrade-test key is checked once, 60 ticks after setup. -1 keeps it
                        // from running again.
                        if (count_down_check_test_upgrade > 0) count_down_check_test_upgrade--;
                        if (count_down_check_test_upgrade == 0) {
                            count_down_check_test_upgrade = -1;
                            if (common.LoadKey("loop_upgrade_test").contains("1")) {
                                loop_upgrade_test = true;
                                getInstance().OverrideUpgrade();
                            }
                        }
                        // Each working tick adds one to the timeout counter unless ice is
                        // disabled. Above 13 is treated as lost communication below.
                        if (getInstance().ice_disable) {
                            SetStage(ICE_STAGE_ENUM.ICE_DISABLE);
                        } else {
                            count_down_ice_commu_timeout++;
                        }
                        Log.v("ICE-CTL", "timeout=" + count_down_ice_commu_timeout + " comeback=" + count_down_ice_commu_comeback);
                        if (set_test_ignore_get_status) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(false);
                            communication_working = true;
                        } else if (count_down_ice_commu_timeout > 13) {
                            communication_working = false;
                            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, " working->lost");
                            if (count_down_ice_commu_timeout < 15 && !set_test_ignore_get_status) {
                                Recipe.getInstance().GetMaterial().__disable_material_none_brew(9100, null, "communication timeout",
                                        backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend());
                            }
                            Recipe.getInstance().SetICEMenu(false, " communication timeout");
                            Ice_Percent = 0;
                            count_down_ice_commu_comeback = 0;
                            // The value 1000 marks the soda temperature as unknown. The soda-close
                            // branch checks for it so that a communication loss disables soda with
                            // the communication error code instead of the temperature error.
                            soda_machine.temp = 1000;
                            count_up_delay_close_soda = 45;
                        } else {
                            boolean user_disable = Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_ice, 0,
                                    Material.__INDEX_FOR_USER_DISABLE);

                            // After communication returns, the comeback counter climbs from 0. The
                            // window 61..62 gives two ticks, about a minute after recovery, to
                            // clear the timeout error. This only happens if the ice material is
                            // still error-disabled with the communication code and the user has
                            // not disabled it.
                            if (count_down_ice_commu_comeback > 60 && count_down_ice_commu_comeback < 63 &&
                                    user_disable == false && __ice_working() == true &&
                                    Material.__get_mat_error_code(mat_ice) == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend() &&
                                    Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_ice, 0, Material.__INDEX_FOR_ERROR_DISABLE)) {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(false);
                                Recipe.getInstance().GetMaterial().__enable_material_none_brew(9100, null, "enable working find");
                                Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "enable working find");
                            }
                            // Ice that reports working while its material is disabled, with no
                            // user disable, is counted. At 1200 ticks recovery starts. The counter
                            // is cleared only on reaching 1200.
                            if (user_disable == false && __ice_working() == true && mat_ice.disable == true && machine_ice_running == true) {
                                count_up_when_disable_but_ice_working++;
                                if (count_up_when_disable_but_ice_working == 1200) {
                                    DeviceManager.getInstance().StatusLog("ICE:REC20");
                                    RecoveryStart(1, "ICE disable -> working." + count_up_when_disable_but_ice_working);
                                    count_up_when_disable_but_ice_working = 0;
                                }
                                if ((count_up_when_disable_but_ice_working % 5) == 0) {
                                    LogMachine.getInstance().AddLog("ICE-CTL", "CNT=checker=" + count_up_when_disable_but_ice_working);
                                }
                                LogMachine.getInstance().LogMon("ICE-CTL", "CNT=checker=" + count_up_when_disable_but_ice_working);
                                if (count_up_when_disable_but_ice_working == 1 || count_up_when_disable_but_ice_working == 888) {
                                    LogMachine.getInstance().AddLog("ICE-STG", "ice-disable -> goto ->" + count_up_when_disable_but_ice_working);
                                }
                            }
                            if (count_down_ice_commu_comeback < 600) count_down_ice_commu_comeback++;
                            communication_working = true;
                        }

                        // Despite its name, this counter counts up: it counts consecutive ticks
                        // with soda temperature at or above 2. Any tick below 2 resets it.
                        if (soda_machine.tempf >= 2) {
                            if (count_down_delay_soda_alarm == 0) {
                                LogMachine.getInstance().AddLog("SODA-CTL", "temp just over 2.0");
                            }
                            count_down_delay_soda_alarm++;
                            if ((count_down_delay_soda_alarm % 5) == 0 &&
                                    (count_down_delay_soda_alarm / 5) > 0) {
                                LogMachine.getInstance().AddLog("SODA-CTL", "=>" + count_down_delay_soda_alarm);
                            }
                        } else {
                            count_down_delay_soda_alarm = 0;
                        }

                        if (mat_soda != null) {
                            soda_remaining = (int) mat_soda.Remaining;
                        }

                        // After more than 150 consecutive hot ticks, soda is closed. If the
                        // material is still enabled, the close counter is pinned at 45 so the
                        // disable step runs. The counter then rises to at most 60.
                        if ((soda_machine.tempf >= 2) && count_down_delay_soda_alarm > 150) {
                            count_up_delay_open_soda = 0;
                            if (mat_soda != null && mat_soda.disable == false) {
                                count_up_delay_close_soda = 45;
                            }
                            if (count_up_delay_close_soda == 45) {
                                if (soda_machine.temp != 1000) {
                                    if (mat_soda.disable == false)
                                        Recipe.getInstance().GetMaterial().__disable_material_none_brew(1031, null, "Temp more than 2C",
                                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.GetNumberSend());

                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(true);
                                } else if (count_down_ice_commu_timeout < 17 && !set_test_ignore_get_status) {
                                    Recipe.getInstance().GetMaterial().__disable_material_none_brew(1031, null, "communication timeout",
                                            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend());
                                }
                            }
                            if (count_up_delay_close_soda < 60) {
                                count_up_delay_close_soda++;
                            }
                            // This break leaves only the ice_stage switch, so the soda_stage
                            // switch below still runs this tick. It does skip the open-soda
                            // counting at the end of this case while the temperature alarm is
                            // active.
                            break;
                        } else {
                            count_up_delay_close_soda = 0;

                            // An end_save_time of 0 means nothing is pending. The time must be set
                            // and already passed. It is cleared afterwards so this enable happens
                            // once per setting.
                            if (Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_soda, 0, Material.__INDEX_FOR_USER_DISABLE) == false &&
                                    mat_soda.disable == true && __soda_working() == true && end_save_time < System.currentTimeMillis() && end_save_time > 0) {
                                // The value 123 is above the 122 cap, so the counter stops
                                // climbing, the ==120 enable below cannot fire again, and 123 % 5
                                // != 0 keeps the progress log quiet.
                                count_up_delay_open_soda = 123;
                                LogMachine.getInstance().AddLog("SODA-CTL", "soda disable->working->goto->online time " + soda_machine.fail_number);
                                Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK...");
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(false);
                                end_save_time = 0;
                            }

                        }
                        // Starting from 0 after the alarm clears, the counter takes 120 ticks of
                        // working communication to reach this enable.
                        if (count_up_delay_open_soda == 120 && soda_machine.fail_number == 0) {
                            Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK....");
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(false);
                        }
                        if ((count_up_delay_open_soda % 5) == 0 &&
                                (count_up_delay_open_soda / 5) > 0) {
                            LogMachine.getInstance().AddLog("SODA-CTL", "#>" + count_up_delay_open_soda + " commu=" + communication_working);
                        }
                        if (count_up_delay_open_soda < 122 && communication_working)
                            count_up_delay_open_soda++;
                    }
                    break;
                    case ICE_GOTO_RESTART:
                        serial_mgr.SerialGotoInit();
                        break;
                    // Both stages stay here, logging each tick, until the flash check passes.
                    case ICE_INIT_E:
                    case ICE_NOT_READY: {
                        if (MachineShedule.verify_flash_ok) {
                            mat_soda = Recipe.getInstance().GetMaterial().GetDataWithID(1031);
                            common.RotationLogSetting("/sodalog/", 40);
                            // The ack flag is cleared and the stage set to WAIT_ACK_E before
                            // IceStart, so only an ack that arrives after the start request
                            // counts.
                            wait_mcu_ack = false;
                            Recipe.getInstance().SetICEMenu(false, "ice init");
                            if (common.LoadKey("ice_disable").contains("1")) {
                                ice_disable = true;
                                IceStop(" disable ");
                                MachineUpdate();
                                SetStage(ICE_STAGE_ENUM.ICE_DISABLE);
                                DeviceManager.getInstance().StatusLog("ICE:DIS");
                            } else {
                                ice_disable = false;
                                SetTID(true);
                                count_down_check_test_upgrade = 60;
                                communication_working = false;
                                count_down_wait_mcu_ack = 7;
                                SetStage(ICE_STAGE_ENUM.WAIT_ACK_E);
                                LogMachine.getInstance().AddLog("ICE-STG", "WAIT_ACK_E");
                                IceStart(" enable");
                                MachineUpdate();
                            }
                        } else {
                            LogMachine.getInstance().LogMon("ICE-STG", "verify_flash_ fail !!!");
                        }
                    }
                    break;

                    case ICE_IDLE_STG:
                        break;

                    case ICE_SEND_CONFIG: {
                        LogMachine.getInstance().AddLog("ICE-STG", "__version_int=" + __version_int);
                        // The configuration is sent only to firmware 5025 and above. Self-test
                        // follows either way.
                        if (__version_int >= 5025) {
                            SendMachineConfig(true);
                        }
                        SetStage(ICE_STAGE_ENUM.ICE_SELF_TEST);
                    }
                    break;

                    // Resetting the close counter to 0 here lifts the 301 start guard on the
                    // soda-close logic.
                    case ICE_SELF_TEST:
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        count_up_delay_close_soda = 0;
                        SelfTest(" self-test stg");
                        break;


                    case ICE_GOTO_WORKING:
                        IceStart("re-");
                        MachineUpdate();
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_GOTO_WORKING");
                        break;


                    case ICE_DISABLE:
                        break;
                    // Each round waits 7 ticks for an ack, then goes back to INIT, which sends the
                    // start again. The error is raised from the fifth failed round on. The counter
                    // is zeroed when an ack arrives.
                    case WAIT_ACK_E: {
                        if (wait_mcu_ack == true) {
                            wait_mcu_ack = false;
                            SetStage(ICE_STAGE_ENUM.ICE_SEND_PERCENT);
                            count_down_ice_commu_timeout = 0;
                        } else {
                            count_down_wait_mcu_ack--;
                            if (count_down_wait_mcu_ack == 0) {
                                SetStage(ICE_STAGE_ENUM.ICE_INIT_E);
                                count_down_ice_commu_timeout++;
                                if (count_down_ice_commu_timeout > 4)
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, "not ack");
                            }
                        }
                    }
                    break;
                    // Setup runs one stage per tick: SEND_PERCENT, SEND_CONFIGURE, SEND_CONFIG,
                    // SELF_TEST, WORKING.
                    case ICE_SEND_PERCENT:
                        if (MachineShedule.verify_flash_ok) {
                            SetTID(true);
                            SetStage(ICE_STAGE_ENUM.ICE_SEND_CONFIGURE);
                            SendLastPercentPush();
                            LogMachine.getInstance().AddLog("ICE-STG", "ICE_SEND_PERCENT");
                            count_down_ice_commu_timeout = 0;
                        } else {
                            LogMachine.getInstance().LogMon("ICE-STG", "verify_flash_ fail !!!");
                        }
                        break;

                    case ICE_SEND_CONFIGURE:
                        if (MachineShedule.verify_flash_ok) {
                            SetStage(ICE_STAGE_ENUM.ICE_SEND_CONFIG);
                            setting = new IceMachineSetting();
                            setting.loadConfig();
                            // A failure in the menu update is ignored so that GetLastTID still
                            // runs.
                            try {
                                Recipe.getInstance().SetICEMenu(true, "ICE_SEND_CONFIGURE");
                            } catch (Exception ex) {
                            }
                            GetLastTID();
                        } else {
                            LogMachine.getInstance().LogMon("ICE-STG", "verify_flash_ fail !!!");
                        }
                        break;
                    // The count goes to -1 after firing, so the soda self-test switch happens once
                    // per 80-tick wait.
                    case ICE_SELF_TEST_END: {
                        LogMachine.getInstance().AddLog("ICE-CTL", "self_test_result = " + self_test_result + " count=" + count_down_wait_result);
                        if (self_test_result == true) {
                            SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        } else {
                            if (count_down_wait_result > 0)
                                count_down_wait_result--;
                            if (count_down_wait_result == 0) {
                                count_down_wait_result = -1;
                                LogMachine.getInstance().AddLog("ICE-CTL", "Self-test timeout retry 2");
                                SetStage(ICE_STAGE_ENUM.ICE_SODA_SELF_TEST);
                            }
                        }
                    }
                    break;


                    case ICE_TESTING:
                        TestIce(120);
                        LogMachine.getInstance().AddLog("ICE-STG", "Test ICE 120 ICE_TESTING");
                        SetStage(ICE_STAGE_ENUM.ICE_TEST_WAIT_RESULT);
                        break;
                    case ICE_TEST_WAIT_RESULT:
                        break;
                    case ICE_GOTO_RESTART_AND_WORKING:
                        MachineAreStop();
                        SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING);
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_GOTO_RESTART_AND_WORKING");
                        break;

                    // The wait is 3 * 60 ticks in test mode and 10 * 60 otherwise.
                    case ICE_FAIL_DOING_TEST:
                        if (setTestMachineFail)
                            CountDownDoingTest = 3 * 60;
                        else
                            CountDownDoingTest = 10 * 60;
                        count_down_ice_commu_comeback = 2;
                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " doing_test");
                        break;
                    case ICE_FAIL_DOING_TEST_COUNT: {
                        if (CountDownDoingTest > 0) {
                            CountDownDoingTest--;
                            Recipe.getInstance().SetICEMenu(false, "Test-Recovery = " + MachineFail + " cnt=" + CountDownDoingTest);
                        }

                        // These checkpoints are fixed offsets from a 600 start: FixError at 570
                        // and MachineUpdate at 540. With the 30 * 60 start from
                        // ICE_TEST_FAIL_RECOVERY_COUNT, they fall 1230 and 1260 ticks in. With the
                        // 3 * 60 test start, the count never reaches them.
                        if (CountDownDoingTest == (10 * 60 - 30)) {
                            ice_fix_restart_flag = true;
                            FixError("ICE_FAIL_DOING_TEST_COUNT");
                            LogMachine.getInstance().AddLog("ICE-RECO", "FixError");
                        }
                        if (CountDownDoingTest == (10 * 60 - 60)) {
                            MachineUpdate();
                            LogMachine.getInstance().AddLog("ICE-RECO", "MachineStart");
                        }
                        if (CountDownDoingTest == 1) {
                            LogMachine.getInstance().AddLog("ICE-RECO", "pay-ice-valve=" + pay_valve_ice);
                        }

                        // A passed self-test shortens the wait before the test pay.
                        if (ice_just_self_test_flag && self_test_result &&
                                DeviceManager.getInstance().IsIdlePage() && CountDownDoingTest > (10 * 60 - 80)) {
                            CountDownDoingTest = 20;
                            ice_just_self_test_flag = false;
                            LogMachine.getInstance().AddLog("ICE-RECO", "self-test->20");
                        }
                        LogMachine.getInstance().AddLog("ICE-RECO", "Countdown test ice = " + CountDownDoingTest + " main=" + DeviceManager.getInstance().IsIdlePage());
                        // At 0 the count holds until the idle page is shown, because the decrement
                        // above only runs while the count is positive. A valve value of 0 or less
                        // is replaced by 80 and stored, so later retries reuse it.
                        if (CountDownDoingTest == 0) {
                            if (DeviceManager.getInstance().IsIdlePage()) {
                                CountDownDoingTest = -1;
                                LogMachine.getInstance().AddLog("ICE-RECO", "pay-valve=" + pay_valve_ice);
                                if (pay_valve_ice > 0) {
                                    OutIce(pay_valve_ice, 10);
                                    SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 1");
                                    UpdateTID();
                                } else {
                                    pay_valve_ice = 80;
                                    OutIce(80, 10);
                                    SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 2");
                                    UpdateTID();
                                }
                            }
                        } else if (CountDownDoingTest < 0) {
                            if (DeviceManager.getInstance().IsIdlePage()) {
                                CountDownDoingTest--;

                                if (CountDownDoingTest < -5) {
                                    CountDownDoingTest = -1;
                                    LogMachine.getInstance().AddLog("ICE-RECO", "valve=" + pay_valve_ice + "|" + CountDownDoingTest);
                                    if (pay_valve_ice > 0) {
                                        OutIce(pay_valve_ice, 10);
                                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 3");
                                        UpdateTID();
                                    } else {
                                        pay_valve_ice = 80;
                                        OutIce(80, 10);
                                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 4");
                                        UpdateTID();
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case ICE_FAIL_DOING_TEST_WAIT:
                        TrickWaitRecovery();
                        break;

                    // Each pass uses one retry. At 0 the stage goes straight to ICE_TEST_ERROR;
                    // otherwise the release countdown is reloaded from DefaultRetryCountDown.
                    case ICE_TEST_RELEASE_RETRY:
                        LogMachine.getInstance().AddLog("ICE-STG", "RETRY " + RetryCountForRelease);
                        if (RetryCountForRelease > 0) RetryCountForRelease--;
                        if (RetryCountForRelease == 0) SetStage(ICE_STAGE_ENUM.ICE_TEST_ERROR);
                        else {
                            SetStage(ICE_STAGE_ENUM.ICE_TEST_STOP_MACHINE);
                            RetryCountDown = DefaultRetryCountDown;
                        }
                        break;
                    case ICE_TEST_STOP_MACHINE:
                        Restart();
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_TEST_STOP_MACHINE");
                        SetStage(ICE_STAGE_ENUM.ICE_TEST_ERROR);
                        break;
                    case ICE_TEST_START_MACHINE:
                        MachineUpdate();
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_TEST_START_MACHINE");
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        break;
                    // The test is sent once when the count reaches 0. -1 stops it from repeating.
                    case ICE_TEST_COUNT_TO_RELEASE:
                        if (RetryCountDown > 0) RetryCountDown--;
                        if (RetryCountDown == 0) {
                            RetryCountDown = -1;
                            TestIce(120);
                        }
                        break;
                    case ICE_TEST_FAIL_RECOVERY_COUNT:
                        if (setTestMachineFail)
                            CountDownDoingTest = 3 * 60;
                        else
                            CountDownDoingTest = 30 * 60;
                        Recipe.getInstance().SetICEMenu(false, "Recovery = " + MachineFail);
                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " recovery");
                        break;
                    // Ice that reports working leaves the error stage at once. Otherwise, counting
                    // from 30 * 60, FixError runs at 1770, MachineUpdate at 1740, and
                    // recovery_start when the count reaches 0.
                    case ICE_TEST_ERROR:
                        if (__ice_working()) {
                            SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING, "ice working");
                        } else {
                            Recipe.getInstance().SetICEMenu(false, "ICE_TEST_ERROR =" + RetryLongCountDown);
                            if (RetryLongCountDown > 0) RetryLongCountDown--;
                            if (RetryLongCountDown == (30 * 60 - 30)) {
                                ice_fix_restart_flag = true;
                                FixError("ICE_TEST_ERROR");
                            }
                            if (RetryLongCountDown == (30 * 60 - 60)) {
                                MachineUpdate();
                            }
                            if (RetryLongCountDown == 1) {
                                LogMachine.getInstance().AddLog("ICE-RECO", "one hour");
                            }

                            if (RetryLongCountDown == 0) {
                                recovery_start(1, " one hour.", 1200);
                            }
                        }
                        break;

                    case ICE_SODA_RESTART_STATE:
                        MachineUpdate();
                        SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING);
                        break;

                    // The soda self-test is repeated every 80 ticks until a result moves the stage
                    // on.
                    case ICE_SODA_SELF_TEST:
                        SelfTest(" ice-soda stage self test");
                        count_down_wait_result = 80;
                        SetStage(ICE_STAGE_ENUM.ICE_SODA_SELF_TESTING);
                        break;
                    case ICE_SODA_SELF_TESTING: {
                        if (count_down_wait_result > 0) count_down_wait_result--;
                        if (count_down_wait_result == 0) {
                            count_down_wait_result = -1;
                            LogMachine.getInstance().AddLog("ICE-CTL", "Self-test timeout retry");
                            SetStage(ICE_STAGE_ENUM.ICE_SODA_SELF_TEST);
                        }
                    }
                    break;
                    default:
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING, "case default " + ice_stage);
                        break;
                }
                switch (soda_stage) {
                    // The debug line is printed every 61 ticks. While healthy but disabled with
                    // working communication, an enable is pushed every 420 ticks unless the user
                    // disabled soda. An enabled material reloads the 420 count.
                    case SODA_RUNNING:
                        if (mat_soda != null) {
                            if (count_up_debug_soda_running == 0) {
                                LogMachine.getInstance().LogMon("SODA-CTL", "Temp=" + soda_machine.tempf + "Fail=" + soda_machine.fail_number + " dis=" + mat_soda.disable + " comm=" + communication_working);
                            }
                            if ((++count_up_debug_soda_running) > 60) count_up_debug_soda_running = 0;

                            if (soda_machine.tempf >= 2 || soda_machine.fail_number != 0) {

                            } else {
                                if (mat_soda.disable == true && communication_working) {
                                    LogMachine.getInstance().LogMon("SODA-CTL", "CNT-checker=" + count_down_soda_check_fail_number);
                                    if (count_down_soda_check_fail_number > 0) {
                                        count_down_soda_check_fail_number--;
                                    }
                                    if (count_down_soda_check_fail_number == 0) {
                                        count_down_soda_check_fail_number = 60 * 7; // push enable soda.
                                        boolean user = Recipe.getInstance().GetMaterial().
                                                GetDisableMaterial(mat_soda, 0, Material.__INDEX_FOR_USER_DISABLE);
                                        LogMachine.getInstance().AddLog("SODA-CTL", "user=" + user);
                                        if (!user) {
                                            Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK..!");
                                        }
                                    }
                                }
                            }
                            if (mat_soda.disable == false) {
                                count_down_soda_check_fail_number = 60 * 7;
                            }
                        }
                        break;


                    case SODA_DISABLE:
                        break;
                    case SODA_RECOVERY_START:
                        SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " goto");
                        break;
                    // The wait length is set before entering (120 ticks). Both the timeout and a
                    // failed result schedule the next test 30 * 60 ticks later. A result of -1
                    // means none has arrived yet.
                    case SODA_SELF_RECOVERY_WAIT_RESULT: {
                        count_down_soda_recovery_pump = 60 * 5;
                        if (count_down_soda_recovery_wait > 0) count_down_soda_recovery_wait--;
                        if (count_down_soda_recovery_wait == 0) {
                            count_down_soda_recovery_pump = 30 * 60;
                            SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " timeout wait result");
                        }
                        if (soda_self_recovery_result != -1) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.OnEvent(false, "test");
                            LogMachine.getInstance().AddLog("SODA_CTL", "RecResult=" + soda_self_recovery_result);
                            if (soda_self_recovery_result == 1) {
                                boolean user = Recipe.getInstance().GetMaterial().
                                        GetDisableMaterial(mat_soda, 0, Material.__INDEX_FOR_USER_DISABLE);
                                LogMachine.getInstance().AddLog("SODA-CTL", "user=" + user);
                                if (!user) {
                                    Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK..");
                                    ForceRestart();
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " recovery OK");
                                }
                                count_up_soda_test_time = 0;
                            } else {
                                count_down_soda_recovery_pump = 30 * 60;
                                SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " recovery FAIL");
                            }
                        }
                    }
                    break;
                    // This counts down only while the idle page is shown. Then it either asks the
                    // firmware for self-recovery or opens the valve for the configured time
                    // itself.
                    case SODA_RECOVERY_DOING_TEST_COUNT: {
                        LogMachine.getInstance().LogMon("SODA-CTL", "test cnt=" + count_down_soda_recovery_pump);

                        if (DeviceManager.getInstance().IsIdlePage()) {
                            if (count_down_soda_recovery_pump > 0) {
                                count_down_soda_recovery_pump--;
                            } else {
                                if (DeviceManager.enable_soda_pump_timeout_self_recovery) {
                                    SodaRecovery(1);
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_SELF_RECOVERY_WAIT_RESULT, " test");
                                    count_down_soda_recovery_wait = 60 * 2;
                                } else {
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_FIX, " test");
                                    count_down_soda_recovery_wait = 60;
                                    count_down_soda_recovery_pump = 0;
                                    // The key defaults to 100, but any stored value outside
                                    // 10..200 is replaced by 130, not by the default. For example,
                                    // 5 and 250 both become 130.
                                    int sec = common.LoadKeyInt("./cfg/soda_recovery_pay_sec", 100);
                                    if (sec < 10 || sec > 200) sec = 130;
                                    DeviceManager.getInstance().StatusLog("SODA:TEST");
                                    // With nozzle step 1 the arm is moved first, and the valve
                                    // command waits 4 before opening.
                                    if (HardwareChannel.NozzleLocationStep == 1) {
                                        CoffeeControl.getInstance().add_cmd("arm_id=4,arm_position=posi_extra_14");
                                        CoffeeControl.getInstance().add_cmd("sleep=4,valve_on=" + sec);
                                    } else {
                                        CoffeeControl.getInstance().ValveOn(1, sec);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    // After 60 idle ticks the machine is restarted, followed by a 30-tick wait for
                    // the result.
                    case SODA_RECOVERY_FIX:
                        LogMachine.getInstance().LogMon("SODA-CTL", "fix cnt=" + count_down_soda_recovery_wait);
                        if (DeviceManager.getInstance().IsIdlePage()) {
                            if (count_down_soda_recovery_wait > 0)
                                count_down_soda_recovery_wait--;
                            if (count_down_soda_recovery_wait == 0) {
                                LogMachine.getInstance().AddLog("SODA-CTL", " FIX for soda");
                                soda_fix_restart_flag = true;
                                ForceRestart();
                                count_down_soda_recovery_wait = 30;
                                SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_WAIT, " wait result");
                                DeviceManager.getInstance().StatusLog("SODA:RE2");
                            }
                        }
                        break;
                    // If the pump timeout event is still set, the test is repeated 5 * 60 idle
                    // ticks later. Otherwise soda is re-enabled by channel.
                    case SODA_RECOVERY_WAIT:
                        LogMachine.getInstance().LogMon("SODA-CTL", "wait cnt=" + count_down_soda_recovery_wait);
                        if (DeviceManager.getInstance().IsIdlePage()) {
                            if (count_down_soda_recovery_wait > 0)
                                count_down_soda_recovery_wait--;
                            if (count_down_soda_recovery_wait == 0) {
                                if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.GetEventHappend()) {
                                    LogMachine.getInstance().AddLog("SODA-CTL", "happend");
                                    count_down_soda_recovery_pump = 60 * 5;
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " test again");
                                    DeviceManager.getInstance().StatusLog("SODA:FF");
                                } else {
                                    LogMachine.getInstance().AddLog("SODA-CTL", "ok");
                                    MachineUpdate();
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " running");
                                    Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.SODA_CHANNEL, "by recovery");
                                    DeviceManager.getInstance().StatusLog("SODA:OK");
                                }
                            }
                        }
                        break;
                    // The count runs from its current value and is not reloaded in this method.
                    case SODA_DELAY_GOTO_START:
                        if (count_down_delay_for_cancel_to_start > 0) count_down_delay_for_cancel_to_start--;
                        if (count_down_delay_for_cancel_to_start == 0) {
                            MachineUpdate();
                            SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " cancel melt");
                            Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "Cancel melt");
                        }
                        break;
                    // soda_stage starts as ICE_INIT_E, which lands here and becomes SODA_RUNNING
                    // on the first ready tick.
                    default:
                        SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " default");
                        break;
                }
            }

            // gram and sec are walked in step by count_index, and a 0 gram entry ends the
            // sequence, so gram must contain one. Each step waits sec + 20 ticks for pay_ice_ok.
            // If that never arrives, the same step is paid again when count_sec runs out. For
            // example, with gram {50, 0} and sec {5}, the first payment allows 25 ticks; after an
            // OK, the 0 entry ends the release 20 ticks later.
            if (release_ice == true) {
                if (debug_ice)
                    Log.v("ICE-CTL", "DLP pay ice" + count_sec + " Gram = " + gram[count_index]);
                if (count_sec <= 0) {
                    if (gram[count_index] > 0) {
                        AddTextToList("DLP ICE " + count_index + " [ " + gram[count_index] + " , " + sec[count_index] + " ]");
                        // On simulated hardware the index advances with no payment, so the walk
                        // ends within a few ticks.
                        if (DeviceManager.getInstance().isSimHardward()) {
                            count_index++;
                        } else {
                            LogMachine.getInstance().AddLog("ICE-STG", "ICE OUT " + gram[count_index] + " gram " + sec[count_index] + " sec");
                            OutIce(gram[count_index], sec[count_index]);
                            count_sec = sec[count_index] + 20;
                            ReloadTestICE();
                        }
                    } else {
                        release_ice = false;
                        gram = null;
                        sec = null;
                        isRelease_ice_done = true;
                        if (debug_ice) Log.v("ICE-CTL", "ICE release done!");
                        Clear();
                    }
                } else {
                    count_sec--;
                    if (debug_ice)
                        Log.v("ICE-CTL", " count-sec=" + count_sec + " retry " + count_down_retry);
                    if (pay_ice_ok == true) {
                        if (debug_ice) Log.v("ICE-CTL", " bonus 10 month!!! " + count_index);
                        count_index++;
                        LogMachine.getInstance().AddLog("ICE-STG", "pay ok");
                        if (gram[count_index] == 0) {
                            count_sec = 20;
                        } else {
                            count_sec = sec[count_index] + 20;
                        }
                        pay_ice_ok = false;
                        // Negative values make the pay-timeout retry block below do nothing, so
                        // -15 disarms the B3/A2 resend once the payment is confirmed.
                        count_down_retry = -15;
                    }
                }
            }

            // Status codes, as the logs name them: 1 success, 2 fail, 9 solenoid open (still
            // paying, keep waiting), 11 switch not found, 13 and 14 shutter errors. The errors are
            // reported as fail codes 15, 201 and 202. On 11, 13 and 14 the wait flag stays set.
            if (WaitResultPayICE) {
                if (PayICEStatus == 1) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out success");
                    ice_record_count_down = 3;
                    Log.v("ICE-CTL", " >>>>> ICE success");
                    count_sec = 2;
                    RunningResult = 2;
                    IceReady = true;
                    WaitResultPayICE = false;
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = true;
                    AddTextToList("ICE mode DLP Success  ");
                    reset_to_normal();
                } else if (PayICEStatus == 2) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out fail");
                    ice_record_count_down = 3;
                    Log.v("ICE-CTL", " >>>>> ICE fail");
                    SetMachineFail(3);
                    AddTextToList("ICE mode DLP fail  ");
                    DeviceManager.getInstance().StatusLog("ICET:PF");
                    RunningResult = 3;
                    CoundOownToCloseICE = 2;
                    WaitResultPayICE = false;
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                } else if (PayICEStatus == 9) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Solenoid open");
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE icing");
                    if (RunningResult != 1) AddTextToList("ICE mode DLP ICING  ");
                    RunningResult = 1;
                } else if (PayICEStatus == 11) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Switch not found.");
                    SetMachineFail(15);
                    DeviceManager.getInstance().StatusLog("ICE:E:SW");
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                } else if (PayICEStatus == 13) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Shutter open err.");
                    SetMachineFail(201);
                    DeviceManager.getInstance().StatusLog("ICE:E:OP");
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                } else if (PayICEStatus == 14) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Shutter close err.");
                    SetMachineFail(202);
                    DeviceManager.getInstance().StatusLog("ICE:E:CL");
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                }
                // The status is cleared every tick, so each reported value is handled once. Status
                // 0 falls through every branch.
                PayICEStatus = 0;
            }
            // This handles the same codes as the block above. It does not set the recovery result
            // fields (pay_result_return, got_recovery, pay_recovery_ok).
            if (WaitResultPayICE2) {
                if (PayICEStatus == 1) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out success");
                    ice_record_count_down = 3;
                    Log.v("ICE-CTL", " >>>>> ICE success");
                    count_sec = 2;
                    RunningResult = 2;
                    WaitResultPayICE2 = false;
                    AddTextToList("ICE mode DLP Success  ");
                    IceReady = true;
                    reset_to_normal();
                } else if (PayICEStatus == 2) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out fail");
                    ice_record_count_down = 3;
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE fail");
                    SetMachineFail(3);
                    AddTextToList("ICE mode DLP fail  ");
                    RunningResult = 3;
                    CoundOownToCloseICE = 2;
                    WaitResultPayICE2 = false;
                } else if (PayICEStatus == 9) {
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE icing");
                    if (RunningResult != 1) AddTextToList("ICE mode DLP ICING  ");
                    RunningResult = 1;
                } else if (PayICEStatus == 11) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Switch not found.");
                    SetMachineFail(15);
                }
                PayICEStatus = 0;
            }

            if (WaitResultTestICE) {
                if (TestICEStatus == 1) {
                    LogMachine.getInstance().AddLog("ICE-TEST", "ICE out test success");
                    ice_record_count_down = 3;
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE test success");
                    count_sec = 0;
                    RunningResult = 2;
                    WaitResultTestICE = false;
                    AddTextToList("ICE test DLP Success  ");
                    DeviceManager.getInstance().StatusLog("ICE:P");
                    RetryCountForRelease = 5;
                    ReloadTestICE();
                    LogMachine.getInstance().AddLog("ICE-TEST", "Test OK " + get_ice_stage());
                    // A successful test advances the stage only when it was started from the
                    // count-to-release stage. RetryCountForRelease is refilled to 5 on every
                    // success.
                    if (get_ice_stage() == ICE_STAGE_ENUM.ICE_TEST_COUNT_TO_RELEASE) {
                        SetStage(ICE_STAGE_ENUM.ICE_TEST_START_MACHINE);
                    }
                    reset_to_normal();
                } else if (TestICEStatus == 2) {
                    LogMachine.getInstance().AddLog("ICE-TEST", "ICE out test fail");
                    ice_record_count_down = 3;
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE test fail");
                    RunningResult = 3;
                    DeviceManager.getInstance().StatusLog("ICE:F");
                    AddTextToList("ICE Test fail  ");
                    ReloadTestICE();
                    WaitResultTestICE = false;
                    LogMachine.getInstance().AddLog("ICE-TEST", "Test fail " + get_ice_stage());
                    ice_test_error = true;

                } else if (TestICEStatus == 9) {
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE test icing");
                    RunningResult = 1;
                }
                TestICEStatus = 0;
            }

        } else {
            version = "";
            // Clearing version and config while the board is down forces the version query at the
            // empty-version check and the config reload below once the board returns.
            current_config = null;
        }

        if (serial_mgr.BoardReady()) {
            if (current_config == null) {
                if (debug_ice) Log.v("ICE-CTL", " version " + version + " ice_list " + ice_list);
                if (version.length() > 0 && ice_list != null) {
                    UpdateConfigureIce(version);
                }
            }
            // This is a one-shot delay: at 0 the bucket is set to release and -1 disarms it.
            if (count_down_ice_to_state > 0)
                count_down_ice_to_state--;
            if (count_down_ice_to_state == 0) {
                count_down_ice_to_state = -1;
                SetBucketPosition(BUCKET_POSITION_E.BUCKET_RELEASE_ICE_E);
            }

            if (count_down_reset_stock_soda > 0) {
                count_down_reset_stock_soda--;
                LogMachine.getInstance().LogMon("SODA-RESET", "reset = " + count_down_reset_stock_soda);
            }
            if (count_down_reset_stock_soda == 1) {
                LogMachine.getInstance().AddLog("SODA-RESET", "reset stock.");
            }

            // Saving only while communication works means the 0 that a timeout forces into
            // Ice_Percent is never written over the last good value. The timestamp is in seconds
            // (ms / 1000).
            if (communication_working) {
                if (count_percent_save > 0) {
                    count_percent_save--;
                    Log.v("ICE-CTL", "count_percent_save = " + count_percent_save);
                }
                if (count_percent_save == 0) {
                    count_percent_save = 60 * 2;
                    common.WriteFile("/cfg/last_percent_save", "" + Ice_Percent);
                    common.WriteFile("/cfg/lasttime_percent_save", "" + System.currentTimeMillis() / 1000);
                }
            }

            // The B4 frame is resent once after its delay, then dropped. The next B4 gets a 2-tick
            // delay.
            if (dat_B4 != null) {
                if (count_down_b4 > 0)
                    count_down_b4--;
                else {
                    LogMachine.getInstance().AddLog("ICE-RTY", "Retry B4");
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B4, 2);
                    dat_B4 = null;
                    count_down_b4 = 2;
                }
            }

            // When the count reaches 0, the pending payment frame is resent once, B3 taking
            // priority over A2. -5 disarms it; the starting -1 means nothing is armed. Simulated
            // hardware skips the resend.
            if (count_down_retry > 0) {
                count_down_retry--;
            } else if (count_down_retry == 0) {
                count_down_retry = -5;
                if (!DeviceManager.getInstance().isSimHardward()) {
                    if (dat_B3 != null) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "pay time out B3");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B3, 4);
                        dat_B3 = null;
                    } else if (dat_A2 != null) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "pay time out A2");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A2, 4);
                        dat_A2 = null;
                    } else {
                        LogMachine.getInstance().AddLog("ICE-RTY", "pay time out");
                    }
                }
            }


            // The B9 frame is resent once when its count reaches 0, then dropped.
            if (dat_b9 != null) {
                if (count_down_retry_b9 > 0) count_down_retry_b9--;
                if (count_down_retry_b9 == 0) {
                    count_down_retry_b9 = -1;
                    LogMachine.getInstance().AddLog("ICE-RTY", "retry  0xB9");
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat_b9, 1);
                    dat_b9 = null;
                }
            }
            // A4 and BD are resent when their counts reach 0. Their data is kept, so another
            // resend needs the count to be set again.
            if (dat_A4 != null) {
                if (dat_A4_Count > 0) {
                    dat_A4_Count--;

                    if (dat_A4_Count == 0) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "retry  0xA4");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A4, dat_A4_len);
                    }
                }
            }

            if (dat_BD != null) {
                if (count_DB > 0) {
                    count_DB--;
                    if (count_DB == 0) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "retry  0xBD");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_BD, len_BD);
                    }
                }
            }
            datatrans.Trick1Sec(); // 1 second trick.

        }
    }

    /**
     * These are fixed defaults; weight_scal_adjust is 261 - 15 = 246.
     */
    class IceMachineSetting {
        public int peeling_on_time_in_sec = 30;
        public int peeling_off_time_in_sec = 3600;
        public int delay_start_make_ice_in_sec = 120;
        public int pump_delay_in_sec = 120;
        public int timeOut_airbreak_in_min = 10;
        public int weight_scal_adjust = 261 - 15;

        public IceMachineSetting() {
        }

        public void loadConfig() {
        }

        public void saveConfig() {
        }
    }
}
