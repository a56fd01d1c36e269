package com.tordenia.forthlib;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;

/**
 * Runs the per-module recovery of the coffee part. RecoveryIDLEStage advances every countdown by
 * one step per call, so each countdown is measured in calls, not in time.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

    /**
     * Milliseconds. It is compared against differences of System.currentTimeMillis(), and a break
     * lasting longer than this restarts the machine.
     */
    private int break_show_error_timeout;
    /**
     * Recovery countdowns use -1 for idle. Each call decrements a positive value, and the action
     * fires when the value reaches 1, so a countdown must start at 2 or more to fire at all.
     * Example: 3 becomes 2, then 1 (fires), then 0.
     */
    private int count_down_recovery_door_lid;
    private int count_down_recovery_door_cup;
    private int count_down_recovery_water_pump;
    private int count_down_recovery_water_pump2;
    /**
     * Retry counters. They count how many self tests recovery has started for a part and are reset
     * to 0 once the part stays healthy.
     */
    private int count_up_next_delay_test_door_lid = 0;
    private int count_up_next_delay_test_door_cup = 0;
    private int count_up_next_delay_test_water_pump = 0;
    private int count_up_next_delay_test_water_pump2 = 0;
    /**
     * Check-error countdowns tick down only while the part's error code reads OK. At 0 they clear
     * the matching retry counter, and -1 disables them.
     */
    private int count_down_check_error_door_lid;
    private int count_down_check_error_door_cup;
    private int count_down_check_error_water_pump;
    private int count_down_check_error_water_pump2;
    private int count_down_recovery_arm_and_blender;
    private int count_up_next_delay_test_arm_and_blender = 0;
    private int count_down_check_error_arm_and_blender;
    private int count_down_blender_wait_timeout;
    private int count_down_recovery_arm_only;
    private int count_up_next_delay_test_arm_only = 0;
    private int count_down_check_error_arm_only;
    private int count_down_arm_only_wait_timeout;
    private int count_down_recovery_powder_and_tower;
    private int count_up_next_delay_powder_and_tower = 0;
    private int count_down_check_error_powder_and_tower;
    private int count_down_powder_test_wait_result;
    private boolean arm_move_test_result_success = false;
    private boolean arm_move_test_processing = false;
    private boolean arm_move_test_result_fail = false;
    private boolean whipper_test_result_success = false;
    private boolean whipper_test_processing = false;
    private boolean whipper_test_result_fail = false;
    private boolean powder_test_result_fail = false;
    private boolean powder_test_processing = false;

    private int count_up_flow_sensor_recovery = 0;

    /**
     * Must hold at least two elements, because test_code_error writes indexes 0 and 1.
     */
    private byte[] machine_error_bit_flag;
    public String str_powder_test;
    private String str_arm_blend_test;
    private String str_arm_only_test;


    private boolean
            need_test_door_lid = false,
            need_test_door_cup = false;
    private int MachineFailNumber = 0;
    private int MachineFailNumberExtend = 0;

    /**
     * Injects an error code as if the machine had reported it. The bytes widen with their sign, so
     * (byte)0xF0 becomes -16 in MachineFailNumber.
     */
    public void test_code_error(byte num, byte sub) {
        machine_error_bit_flag[0] = num;
        machine_error_bit_flag[1] = sub;
        MachineFailNumber = (int) machine_error_bit_flag[0];
        MachineFailNumberExtend = (int) machine_error_bit_flag[1];
        CheckAllCode();
    }

    /**
     * Returns every module to idle: countdowns go to -1 so they neither fire nor expire, and retry
     * counters and test flags go to 0 or false. The need_test_door_* flags and the wait timeouts
     * are left as they are.
     */
    public void ClearAllCounter(String by) {
        LogMachine.getInstance().AddLog("MC-RECO", "by " + by);
        count_down_recovery_door_lid = -1;
        count_up_next_delay_test_door_lid = 0;
        count_down_check_error_door_lid = -1;

        count_down_recovery_door_cup = -1;
        count_up_next_delay_test_door_cup = 0;
        count_down_check_error_door_cup = -1;

        count_down_recovery_water_pump = -1;
        count_up_next_delay_test_water_pump = 0;
        count_down_check_error_water_pump = -1;

        count_down_recovery_water_pump2 = -1;
        count_up_next_delay_test_water_pump2 = 0;
        count_down_check_error_water_pump2 = -1;

        count_down_recovery_arm_and_blender = -1;
        count_up_next_delay_test_arm_and_blender = 0;
        count_down_check_error_arm_and_blender = -1;

        count_down_recovery_arm_only = -1;
        count_up_next_delay_test_arm_only = 0;
        count_down_check_error_arm_only = -1;

        count_down_recovery_powder_and_tower = -1;
        count_up_next_delay_powder_and_tower = 0;
        count_down_check_error_powder_and_tower = -1;

        arm_move_test_result_success = false;
        arm_move_test_processing = false;
        arm_move_test_result_fail = false;
        whipper_test_result_success = false;
        whipper_test_processing = false;
        whipper_test_result_fail = false;
        DeviceManager.getInstance().StatusLog("REC:CLR");
        common.CountResetFromFile("./log/powder_move_to_pay", "count");
        count_up_flow_sensor_recovery = 0;
        IceControl.getInstance().count_up_soda_test_time = 0;
    }

    /**
     * Called repeatedly while the machine idles. It returns true while a recovery step is holding
     * the error display back, and the caller shows errors only when this is false.
     */
    public boolean RecoveryIDLEStage() {
        boolean break_show_error = false;
        boolean break_timeout = false;
        // Everything inside runs only with the main gate closed on the idle page. Otherwise
        // break_show_error stays false, and the break timer below resets.
        if (MainGateIsOpen() == false && DeviceManager.getInstance().IsIdlePage()) {
            if (GetDoorLidSensorOK()) {
                // The lid countdown pauses, without resetting, whenever the lid sensor is not OK.
                if (count_down_recovery_door_lid > 0) {
                    count_down_recovery_door_lid--;
                    LogMachine.getInstance().LogMon("CFE-REC", "Count=" + count_down_recovery_door_lid);
                }
                // Fires once: on the next call the value drops to 0, and from then on it stays
                // there.
                if (count_down_recovery_door_lid == 1) {
                    count_up_next_delay_test_door_lid++;
                    LogMachine.getInstance().LogMon("CFE-REC", "Door lid C=" + count_down_recovery_door_lid);
                    break_show_error = true;
                    DeviceManager.getInstance().StatusLog("DL:ST");
                    DeviceManager.getInstance().set_need_self_test_when_idle(" recovery door lid =" + count_up_next_delay_test_door_lid);
                }
            }
            if (CheckCodeIsOK(backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_LID) == true) {
                if (count_down_check_error_door_lid > 0) {
                    LogMachine.getInstance().LogMon("CFE-REC", "Down=" + count_down_check_error_door_lid);
                    count_down_check_error_door_lid--;
                }
                // The countdown stays at 0 afterwards, so the retry counter is cleared on every
                // call for as long as the code stays OK.
                if (count_down_check_error_door_lid == 0) {
                    count_up_next_delay_test_door_lid = 0;
                }
            } else {
                // Latched once per failure. This method never clears it.
                if (need_test_door_lid == false) {
                    LogMachine.getInstance().AddLog("CFE-REC", "Lid door -> set");
                    need_test_door_lid = true;
                }
            }

            if (GetDoorCupSensorOK()) {
                if (count_down_recovery_door_cup > 0) {
                    count_down_recovery_door_cup--;
                    LogMachine.getInstance().LogMon("CFE-REC", "Count=" + count_down_recovery_door_cup);
                }

                if (count_down_recovery_door_cup == 1) {
                    count_up_next_delay_test_door_cup++;
                    LogMachine.getInstance().LogMon("CFE-REC", "Door cup C=" + count_down_recovery_door_cup);
                    break_show_error = true;
                    DeviceManager.getInstance().set_need_self_test_when_idle(" recovery door cup =" + count_up_next_delay_test_door_cup);
                    DeviceManager.getInstance().StatusLog("DC:ST");
                    LogMachine.getInstance().AddLog("CFE-REC", "need_self_test -> set");
                }
            }

            if (CheckCodeIsOK(backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_CUP) == true) {
                if (count_down_check_error_door_cup > 0) {
                    LogMachine.getInstance().LogMon("CFE-CUP", "Down=" + count_down_check_error_door_cup);
                    count_down_check_error_door_cup--;
                }
                if (count_down_check_error_door_cup == 0) {
                    count_up_next_delay_test_door_cup = 0;
                }
            } else {
                if (need_test_door_cup == false) {
                    LogMachine.getInstance().AddLog("CFE-REC", "Cup door -> set");
                    need_test_door_cup = true;
                }
            }
            // Skipped on a call where a door test has just fired, so the two self tests are not
            // requested on the same call.
            if (DeviceManager.getInstance().IsIdlePage() && break_show_error == false) {
                if (count_down_recovery_water_pump > 0) {
                    count_down_recovery_water_pump--;
                    LogMachine.getInstance().LogMon("CFE-REC", "WCount=" + count_down_recovery_water_pump);
                }
                if (count_down_recovery_water_pump == 1) {
                    count_up_next_delay_test_water_pump++;
                    LogMachine.getInstance().LogMon("CFE-REC", "WCount=" + count_up_next_delay_test_water_pump);
                    break_show_error = true;
                    DeviceManager.getInstance().StatusLog("WP:ST");
                    DeviceManager.getInstance().set_need_self_test_when_idle(" recovery main water pump =" + count_up_next_delay_test_water_pump);
                }
            }
            if (CheckCodeIsOK(backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E) == true) {
                if (count_down_check_error_water_pump > 0) {
                    LogMachine.getInstance().LogMon("CFE-CUP", "WATER=" + count_down_check_error_water_pump);
                    count_down_check_error_water_pump--;
                }
                if (count_down_check_error_water_pump == 0) {
                    count_up_next_delay_test_water_pump = 0;
                }
            }
            // Unlike the main pump, this block does not wait for break_show_error to be false. It
            // can fire on the same call as a door test.
            if (DeviceManager.getInstance().IsIdlePage()) {
                if (count_down_recovery_water_pump2 > 0) {
                    count_down_recovery_water_pump2--;
                    LogMachine.getInstance().LogMon("CFE-REC", "Water=" + count_down_recovery_water_pump2);
                }
                if (count_down_recovery_water_pump2 == 1) {
                    count_up_next_delay_test_water_pump2++;
                    LogMachine.getInstance().LogMon("CFE-REC", "Water=" + count_up_next_delay_test_water_pump2);
                    break_show_error = true;
                    DeviceManager.getInstance().StatusLog("WPICE:ST");
                    DeviceManager.getInstance().set_need_self_test_when_idle(" recovery ice water pump ="
                            + count_up_next_delay_test_water_pump2);
                }
            }
            if (CheckCodeIsOK(backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT) == true) {
                if (count_down_check_error_water_pump2 > 0) {
                    LogMachine.getInstance().LogMon("CFE-CUP", "WATER ice=" + count_down_check_error_water_pump2);
                    count_down_check_error_water_pump2--;
                }
                if (count_down_check_error_water_pump2 == 0) {
                    count_up_next_delay_test_water_pump2 = 0;
                }
            }
            // module self tests need firmware 6000 or later
            if (get_check_version_4digit() >= 6000) {
                if (DeviceManager.getInstance().IsIdlePage() && break_show_error == false) {
                    LogMachine.getInstance().LogMon("CFE-REC", "cnt2=" + count_down_recovery_arm_and_blender);
                    if (count_down_recovery_arm_and_blender > 0) {
                        count_down_recovery_arm_and_blender--;
                        LogMachine.getInstance().LogMon("CFE-REC", "FAIL-Arm-Whipper=" + count_down_recovery_arm_and_blender);
                        // Over its last 29 steps the countdown already holds the break. This also
                        // stops the arm-only and powder countdowns from advancing, because they
                        // require break_show_error to be false.
                        if (count_down_recovery_arm_and_blender < 30) {
                            break_show_error = true;
                        }
                    }
                    if (count_down_recovery_arm_and_blender == 1) {
                        count_up_next_delay_test_arm_and_blender++;
                        LogMachine.getInstance().AddLog("CFE-REC", "Arm-Whipper=" + count_up_next_delay_test_arm_and_blender);
                        break_show_error = true;
                        add_cmd(str_arm_blend_test);
                        DeviceManager.getInstance().StatusLog("AW:test");
                        // Gives the first test 600 calls to report before it is sent again.
                        count_down_blender_wait_timeout = 600;
                    }
                    // At 0 the countdown has already fired, and break_timeout stays true on every
                    // call until the countdown is reloaded or cleared.
                    if (count_down_recovery_arm_and_blender == 0) {
                        break_timeout = true;
                    }
                }

                LogMachine.getInstance().LogMon("CFE-REC", "WhipperArm[" + whipper_module_ok() + "][" + whipper_module_during_test() + "][" + whipper_module_fail() + "]");
                if (whipper_module_during_test()) {
                    break_show_error = true;
                    if (count_down_blender_wait_timeout > 0) count_down_blender_wait_timeout--;
                    // A test that never reports is resent, each time with a shorter 300-call wait,
                    // for as long as the module reports it is still testing.
                    if (count_down_blender_wait_timeout == 0) {
                        count_down_blender_wait_timeout = 300;
                        add_cmd(str_arm_blend_test);
                        DeviceManager.getInstance().StatusLog("AW:test:2");
                        LogMachine.getInstance().AddLog("CFE-REC", "arm whipper Test timeout.");
                    }
                    LogMachine.getInstance().LogMon("CFE-REC", "whipper module Testing.");
                } else if (whipper_module_ok()) {
                    if (count_down_check_error_arm_and_blender > 0) {
                        LogMachine.getInstance().LogMon("CFE-REC", "OK-Arm-Whipper=" + count_down_check_error_arm_and_blender);
                        count_down_check_error_arm_and_blender--;
                        break_show_error = true;
                    }
                    if (count_down_check_error_arm_and_blender == 0) {
                        // Set to -1 so the pass handling below runs only once per recovery cycle.
                        count_down_check_error_arm_and_blender = -1;
                        clear_whipper_module_ok();
                        DeviceManager.getInstance().set_need_self_test_when_idle(" recovery whipper and arm module =" + count_up_next_delay_powder_and_tower);
                        DeviceManager.getInstance().StatusLog("WPARM:P");
                        enable_all_blender("Whipper test pass!");
                        count_up_next_delay_test_arm_and_blender = 0;
                    }
                }

                // Checked separately from the testing/ok chain above, so a failure is handled on
                // the same call even if another state was also reported.
                if (whipper_module_fail()) {
                    break_show_error = true;
                    clear_whipper_module_fail();
                    LogMachine.getInstance().AddLog("CFE-REC", "Test whipper module fail.[" + str_arm_blend_test + "]");
                    DeviceManager.getInstance().StatusLog("WPARM:F");
                    ArmBlenderTrickTest(str_arm_blend_test);
                }

                // Runs after the whipper stage. It can advance only on calls where nothing above
                // has raised the break, so the whipper and arm tests do not overlap.
                if (DeviceManager.getInstance().IsIdlePage() && break_show_error == false) {
                    LogMachine.getInstance().LogMon("CFE-REC", "cnt3=" + count_down_recovery_arm_only);
                    if (count_down_recovery_arm_only > 0) {
                        count_down_recovery_arm_only--;
                        LogMachine.getInstance().LogMon("CFE-REC", "FAIL-Arm-only=" + count_down_recovery_arm_only);
                        if (count_down_recovery_arm_only < 30) {
                            break_show_error = true;
                        }
                    }
                    if (count_down_recovery_arm_only == 1) {
                        count_up_next_delay_test_arm_only++;
                        LogMachine.getInstance().LogMon("CFE-REC", "Arm-only=" + count_up_next_delay_test_arm_only);
                        break_show_error = true;
                        add_cmd(str_arm_only_test);
                        count_down_arm_only_wait_timeout = 600;
                    }
                    if (count_down_recovery_arm_only == 0) {
                        break_timeout = true;
                    }
                }
                LogMachine.getInstance().LogMon("CFE-REC", "     Arm[" + arm_module_ok() + "][" + arm_module_during_test() + "][" + arm_module_fail() + "]");
                if (arm_module_during_test()) {
                    break_show_error = true;
                    LogMachine.getInstance().LogMon("CFE-REC", "arm module Testing.");
                    if (count_down_arm_only_wait_timeout > 0) count_down_arm_only_wait_timeout--;
                    if (count_down_arm_only_wait_timeout == 0) {
                        count_down_arm_only_wait_timeout = 300;
                        LogMachine.getInstance().AddLog("CFE-REC", "arm module Test timeout.");
                        DeviceManager.getInstance().StatusLog("ARM:test:2");
                        add_cmd(str_arm_only_test);
                    }
                } else if (arm_module_ok()) {
                    if (count_down_check_error_arm_only > 0) {
                        LogMachine.getInstance().LogMon("CFE-REC", "OK-Arm-Whipper=" + count_down_check_error_arm_only);
                        count_down_check_error_arm_only--;
                        break_show_error = true;
                    }
                    // Pass handling mirrors the whipper stage. No blender re-enable happens here.
                    if (count_down_check_error_arm_only == 0) {
                        count_down_check_error_arm_only = -1;
                        clear_arm_module_ok();
                        DeviceManager.getInstance().set_need_self_test_when_idle(" recovery arm module =" + count_up_next_delay_test_arm_only);
                        DeviceManager.getInstance().StatusLog("ARM:P");
                        count_up_next_delay_test_arm_only = 0;
                    }
                }
                if (arm_module_fail()) {
                    break_show_error = true;
                    clear_arm_module_fail();
                    LogMachine.getInstance().AddLog("CFE-REC", "Test Arm module fail.[" + str_arm_only_test + "]");
                    DeviceManager.getInstance().StatusLog("ARM:F");
                    ArmOnlyTrickTest(str_arm_only_test);
                }
                // A config value containing "off" disables the whole powder recovery. A value
                // without "off" leaves it enabled.
                String str_rec1 = common.LoadKey("/cfg/powder_tower_recovery_on");
                if (DeviceManager.getInstance().during_test) {
                    LogMachine.getInstance().LogMon("CFE-REC", "IDLE=" + DeviceManager.getInstance().IsIdlePage() + " break=" + break_show_error);
                }
                if (str_rec1.contains("off") == false) {
                    if (DeviceManager.getInstance().IsIdlePage() && break_show_error == false) {
                        LogMachine.getInstance().LogMon("CFE-REC", "cnt1=" + count_down_recovery_powder_and_tower);
                        if (count_down_recovery_powder_and_tower > 0) {
                            count_down_recovery_powder_and_tower--;
                            LogMachine.getInstance().LogMon("CFE-REC", "FAIL-PowderModule=" + count_down_recovery_powder_and_tower);
                            if (count_down_recovery_powder_and_tower < 30) {
                                break_show_error = true;
                            }
                        }

                        if (count_down_recovery_powder_and_tower == 1) {
                            count_up_next_delay_powder_and_tower++;
                            LogMachine.getInstance().LogMon("CFE-REC", "PowderModule=" + count_up_next_delay_powder_and_tower);
                            break_show_error = true;
                            add_cmd(str_powder_test);
                            DeviceManager.getInstance().StatusLog("PW:test");
                        }
                    }
                    LogMachine.getInstance().LogMon("CFE-REC", "Powder[" + powder_tower_module_ok() + "][" + powder_tower_module_during_test() + "][" + powder_tower_module_fail() + "]");
                    // The powder test is not resent. After its wait runs out it is marked failed
                    // instead.
                    if (powder_tower_module_during_test()) {
                        break_show_error = true;
                        LogMachine.getInstance().LogMon("CFE-REC", "Powder Testing.");
                        if (count_down_powder_test_wait_result > 0)
                            count_down_powder_test_wait_result--;
                        // Reached on every call once the wait hits 0 while the module still
                        // reports testing. The processing flag is dropped and the fail flag is
                        // raised.
                        if (count_down_powder_test_wait_result == 0) {
                            LogMachine.getInstance().AddLog("CFE-REC", "Powder test Timeout");
                            powder_test_processing = false;
                            powder_test_result_fail = true;
                        }
                    } else if (powder_tower_module_ok()) {
                        if (count_down_check_error_powder_and_tower > 0) {
                            LogMachine.getInstance().LogMon("CFE-REC", "OK-PowderModule=" + count_down_check_error_powder_and_tower);
                            count_down_check_error_powder_and_tower--;
                            break_show_error = true;
                        }
                        if (count_down_check_error_powder_and_tower == 0) {
                            count_down_check_error_powder_and_tower = -1;
                            clear_powder_tower_module_ok();
                            DeviceManager.getInstance().set_need_self_test_when_idle(" recovery powder module =" + count_up_next_delay_powder_and_tower);
                            LogMachine.getInstance().AddLog("CFE-REC", "Test Powder Tower Pass. \"" + str_powder_test + "\"");
                            DeviceManager.getInstance().StatusLog("PW:P");
                            count_up_next_delay_powder_and_tower = 0;
                            // Re-enables all powder channels only after the OK state has held for
                            // the full check countdown.
                            enable_powder_all("Test OK", 473);
                        }
                    }
                    if (powder_tower_module_fail()) {
                        break_show_error = true;
                        clear_powder_tower_module_fail();
                        DeviceManager.getInstance().StatusLog("PW:F");
                        LogMachine.getInstance().AddLog("CFE-REC", "Test Powder Tower fail. \"" + str_powder_test + "\"");
                        PowderTrickTest(str_powder_test);
                    }
                }
            }
        }
        // a break that lasts longer than break_show_error_timeout restarts the machine
        if (break_show_error == true) {
            // First call of a break: this records its start time and begins the periodic log
            // cadence of 300 calls.
            if (__break_show_error == false) {
                __break_show_error = true;
                last_break_show_error_is_true = System.currentTimeMillis();
                LogMachine.getInstance().AddLog("CFE-REC", "start break-time");
                count_down_log_break_timeout = 300;
            } else {
                if (last_break_show_error_is_true > 0) {
                    long cur = System.currentTimeMillis();
                    // Example: with a 60000 ms timeout, a break that started at t and is still
                    // held at t+60001 triggers a restart.
                    if (cur - break_show_error_timeout > last_break_show_error_is_true) {
                        // Zeroing the start time makes the restart fire only once per break. A new
                        // break can start a new timer only after a call with no break.
                        last_break_show_error_is_true = 0;
                        LogMachine.getInstance().AddLog("CFE-REC", "break-timeout");
                        // Clears the counters before the restart so recovery does not resume
                        // mid-countdown afterwards.
                        ClearAllCounter("break-timeout");
                        DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART, "break timeout");
                    }
                    if (count_down_log_break_timeout > 0) {
                        count_down_log_break_timeout--;
                        if (count_down_log_break_timeout == 0) {
                            LogMachine.getInstance().AddLog("CFE-REC", "break " + common.getTime(last_break_show_error_is_true));
                            count_down_log_break_timeout = 300;
                        }
                    }
                } else {
                    count_down_log_break_timeout = 300;
                }
            }
            // Runs on every call that holds the break, including the first.
            backEndService.getInstance().get_machine_flag_save();
        }
        else {
            // Any call without a break ends the current break period, so the timeout measures only
            // an unbroken run of break calls.
            last_break_show_error_is_true = 0;
            count_down_log_break_timeout = 300;
        }
        // Saved for the next call, which compares against it to tell a new break from a continuing
        // one.
        __break_show_error = break_show_error;
        __break_timeout = break_timeout;
        LogMachine.getInstance().LogMon("IDLE", "break=" + break_show_error);
        return break_show_error;
    }

    private int count_down_log_break_timeout;
    private boolean __break_show_error = false, __break_timeout = false;
    private long last_break_show_error_is_true = 0;
}
