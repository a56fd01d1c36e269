package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.tordenia.forthlib.Media.SoundControl;
import com.zalvoLia.xVar;

/**
 * Steps the brew board through BREWER_STAGE_ENUM stages on a periodic tick and resends pending
 * serial commands on per-command timers; it implements ParserCallback.SerialReturn.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {
    static public String brew_board_status = "BrewBoardStatus";
    private int __channel_lid_last_pay;
    private int can_err_rx_count;
    private int can_err_tx_count;
    private int count_down_b6;
    private int count_down_delay_get_status;
    private int count_down_post_test;
    private int count_down_retry_84;
    private int count_down_self_test_for_show_xml;
    private int count_retry_91;
    private long curr_time;
    public int current_water_temperature;
    private byte dat6C[];
    private byte dat_6B_check_cup[];
    private byte dat_80[];
    private byte dat_84[];
    private byte dat_91[];
    private byte dat_B6[];
    private byte dat_BB[];
    private byte dat_a0[];
    private byte dat_a2[];
    private byte dat_bd[];
    private int dat_len_80;
    private byte dat_smd_94[];
    private int door_cup_sensor_uptime;
    private int door_lid_sensor_uptime;
    private int len_84;
    private int len_B6;
    private int main_boiler_temperature_low;
    private int retry_80;
    private int retry_BB;
    private int retry_count_6B_cup;
    private int retry_count_6B_cup_fall;
    private int retry_count_6B_lid;
    private Recipe.recipes rp_save_for_cup;
    private int save_bb;
    private long save_time;
    private long save_time_hb;
    private int save_value;
    private SerialMgr serial_mgr;
    private boolean debug = false;
    private boolean communication_working = true;
    /**
     * Length passed for every 0x6B resend, independent of the buffer's size.
     */
    private int brew_command = 6;
    private int dat_6B_cup_count_down = 0;
    private byte dat_6B_cup[] = null;
    private int count_down_led_door_lid = 0;
    private int dat_6B_lid_count_down = 0;
    private byte dat_6B_lid[] = null;
    private byte dat_6D[] = null;
    private int count_down_6D = 0;
    private byte dat_6B_cup_fall[] = null;
    private int count_down_6B_cup_fall = 0;
    /**
     * Countdown fields use -1 for disarmed; only positive values are decremented.
     */
    private int count_down_start_open_door = -1;
    private int dat_a2_count_down = 2;
    private int counter_down_start_boilder_again = -1;
    private int dat_db_len = 0;
    private int dat_bd_count_down = 2;
    public String version = "";
    public int count_make_espresso_shot = 0;
    /**
     * 75 applies only to the first round; later rounds reload from default_count_retry_self_test.
     */
    private int count_retry_self_test = 75;
    private boolean first_start = true;
    private BREWER_STAGE_ENUM brew_stage = BREWER_STAGE_ENUM.BREWER_INIT_E;
    public String __version = "";
    private int count_down_restart_app = 120;
    public boolean switch_elock_enable = false;
    public boolean switch_hw_elock_found = false;
    private int default_count_retry_self_test = 95;
    private int count_down_retry_package = 20;
    public boolean enable_detect_cup_on_arm = true;
    public boolean need_trick_to_fast_check = false;
    private int fast_trick_count = 0;
    public boolean have_lid2 = false;
    public boolean bean_canister_rotation_two_way = false;
    private long thread_count = 0;
    private int count_down_certain_recover_flow_meter = 0;
    private int count_recover_flow = 0;
    private boolean flow_recovery_turn_on = false;
    private int count_down_15min = 900;
    private int count_down_check_84_command = 0;
    /**
     * Self-test rounds allowed before the link is marked not working.
     */
    private int count_down_retry_self_test_for_certain_brew_timeout = 4;
    private int count_down_check_bootloader = 0;
    public boolean stock_ready;
    public int count_down_delay_bean_play_back;
    private int count_down_wait_a0;
    private int CleanBlinderWithTimer;
    private int count_down_delay_get_status_reload;
    private int default_count_down_after_upgrade;
    private int count_down_after_upgrade;
    private int PowderHaveSlot;
    private int count_get_status_send;
    private int count_get_status_recv;
    private long LastRecvPackage;
    private int count_down_a0;
    private boolean got_command_a0;
    public boolean arm_module_disc_switch_found;
    public boolean have_lid_at_door;
    private byte SaveMajorVersion;
    public boolean just_open_door_flag;
    public boolean uv_door_lid_enable;
    private int version_check;
    private int version_check2;
    public int fdr_version;
    private boolean need_self_test;
    private DataTransferSch datatrans;
    private boolean get_retry_command_a0;
    public boolean test_a0_again;
    private boolean[] page_receive;
    private int last_receive_a0;
    private boolean sensor_door_cup_ok;
    private boolean sensor_door_lid_ok;
    private boolean need_test_door_lid;
    private boolean need_test_door_cup;
    private int MachineFailNumber;
    private int MachineFailNumberExtend;
    public boolean set_test;
    private int count_down_delay_certain_boiler_temp_abnormal;
    public boolean flag_cup_to_customer;
    private int dat6c_retry;
    private int tast_push_config;
    private int retry_lid_value;
    public int BREWER_SELF_TEST_CHECK;
    private byte[] biterror;
    public boolean[] hw_slot_have_cup;
    private int ArmIDForBrew;
    private byte dat_8C[];
    private int count_down_8C;
    private byte dat_a8[];
    private int count_down_a8;
    private byte dat_ab[];
    private int count_down_ab;
    private byte dat_ad[];
    private int count_down_ad;
    private byte dat_af[];

    /**
     * Called once per tick. Every count_down field counts calls, not time; only the silence
     * watchdog, the 5 s status heartbeat and the 30 s statistics log use wall-clock milliseconds.
     * The stage switch runs before the resend timers, so a stage that clears a buffer such as
     * dat6C stops that resend in the same tick.
     */
    public void BrewerModeForth() {
        // Taken once, so every elapsed-time check in this tick uses the same instant.
        curr_time = System.currentTimeMillis();

        TrickCMD();

        TrickSendErrorMachine();

        // Simulation forces the new error-processing path on every tick.
        if (DeviceManager.getInstance().IsSimulation()) {
            DeviceManager.new_process_error = true;
            DeviceManager.page_process_error = true;
        }

        // machine_break or a missing serial manager returns before everything else, including the
        // cup-to-customer, door sensor and temperature handling at the end.
        if (DeviceManager.machine_break) {
            LogMachine.getInstance().LogMon("CFE-CTL", " Break!!");
            return;
        }

        if (serial_mgr == null) {
            LogMachine.getInstance().LogMon("CFE-CTL", " Break!!");
            return;
        }

        if (serial_mgr.BoardReady()) {
            // The data-transfer scheduler is bound to the serial manager on the first ready tick
            // only.
            if (datatrans.serial_not_set()) {
                datatrans.SetSerial(serial_mgr, "CFE-DAT");
            }

            // Major version 2 or later switches on the new error processing; the flag check keeps
            // the log to once.
            if (SaveMajorVersion >= 2 && !DeviceManager.new_process_error) {
                LogMachine.getInstance().AddLog("CFE-CTL", " Enable new process error!!");
                DeviceManager.new_process_error = true;
                DeviceManager.page_process_error = true;
            }


            if (SaveMajorVersion >= 2 && !DeviceManager.new_process_error) {
                LogMachine.getInstance().AddLog("CFE-CTL", " Enable new process error!!");
                DeviceManager.new_process_error = true;
                DeviceManager.page_process_error = true;
            }

            if (debug) {
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Ready. " + brew_stage + " version=" + version + " version " + version.length());
            }
            LogMachine.getInstance().SetMonitor(33, "Ready. " + brew_stage + "# " + MachineFailNumber + "," + MachineFailNumberExtend + " ctl=18 ID " + ArmIDForBrew+ " arm=" + GetDiscPosition(ArmIDForBrew) + " pwr=" + powder_tower_index +" #"+get_tid_enable() +" cnt="+thread_count+" ver=[" + version + "][" + version_check + "][" + version_check2 + "]] M4="+DeviceManager.model_mark4_gen3 + ",l2="+have_lid2 +" slid"+have_lid_at_door + " FLOW=" + count_recover_flow +"," + count_down_certain_recover_flow_meter);
            thread_count++;

            // escalate step by step while the brew board stays silent
            if (!set_test) {
                // The bands are tested from the longest silence down, so each tick lands in
                // exactly one. Over 15 min reboots the system. Over 5 min marks the link down and
                // drops back to BREWER_INIT_E. Over 3 min polls status, over 2 min only logs, and
                // anything shorter clears the timeout error. The first three are skipped while an
                // MCU upgrade event is running, and the whole ladder is skipped while set_test is
                // true, which simulation sets in BREWER_SELF_TEST_OK.
                Log.v("CFE-TIME", "Diff " + ((curr_time - LastRecvPackage) /1000));
                long time_diff = (curr_time - LastRecvPackage);	
                if (time_diff > (1000 * 60 * 15)) {

                    // The reboot cause is written before the reboot command. This repeats on every
                    // tick past 15 minutes until the reboot takes effect.
                    if (!DeviceManager.MCUUpgradeEvent()) {
                        LogMachine.getInstance().AddLog("CFE-CTL", "Brew board timeout!900000 reboot!");
                        LogMachine.getInstance().VendingLog("CFE-CTL", "Brew board timeout!900000 reboot!");
                        common.WriteFileAppend("../last_reboot", "brew timeout 15 min" + common.GetDateTimeNow() + "\r\n");
                        common.sudo("echo -n \"SYSTEM SHUTDOWN\" > /mnt/sdcard/coffeevending/reboot_cause; sync; reboot;");  
                    }
                } else if (time_diff > (1000 * 60 * 5)) {
                    if (!DeviceManager.MCUUpgradeEvent()) {
                        LogMachine.getInstance().AddLog("CFE-CTL", "Brew board timeout!300000");
                        // While the silence lasts over 5 minutes, the stage is forced back to
                        // BREWER_INIT_E on every tick, so the state machine keeps restarting from
                        // status polling.
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " Timeout");
                        DeviceManager.getInstance().tokenToXML(brew_board_status, "0x6C");  
                        communication_working = false;
                        Log.v("BREW-COMMU", "false WORKING");
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BREW_DATA_TIMEOUT.OnEvent(true);
                    }
                } else if (time_diff > (1000 * 60 * 3)) {

                    if (!DeviceManager.MCUUpgradeEvent()) {
                        if ((time_diff%5) == 0) {
                            LogMachine.getInstance().AddLog("CFE-CTL", "Brew 4min check!");
                            brew_forth_get_status();
                        }
                    }

                }
                else if ((curr_time-LastRecvPackage) > (1000 * 60 * 2)) {

                    LogMachine.getInstance().AddLog("CFE-CTL", "Brew board timeout!120000");

                } else {

                    communication_working = true;

                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BREW_DATA_TIMEOUT.OnEvent(false);
                }
            }
            // The version is requested every tick until it has at least four characters. Only then
            // are the gen3 feature flags below switched on.
            if (version.length() < 4) {
                if (!DeviceManager.getInstance().IsSimulation()) {
                    GetVersion();
                }

            } else {
                DeviceManager.model_mark4_gen3 = true;
                // Brew firmware from 1 to 6999 counts down 120 ticks, then asks for an app restart
                // when idle and repeats every 30 ticks. A version of 0 is left out.
                if (get_check_version_4digit() > 0 && get_check_version_4digit() < 7000) {
                    if (count_down_restart_app > 0) {
                        count_down_restart_app -= 1;
                    }

                    if (count_down_restart_app == 0) { 
                        count_down_restart_app = 30;
                        DeviceManager.getInstance().set_need_restart_app_when_ide("wrong version " +get_check_version_4digit() , 4);

                    }
                }

                DeviceManager.model_mark4_gen3 = true;
                have_lid2 = true;

                DeviceManager.enable_water_stock_use_flow = true;

                DeviceManager.enable_cup_double_check = true;

                DeviceManager.enable_pay_channel_backup = true;

                            alternate_powder_flag = false;


                DeviceManager.enable_espresso_multi_time = true;
                
                DeviceManager.enable_ice_smd_threshold = true;

                DeviceManager.enable_test_loop_can_bus = true;

                DeviceManager.enable_espresso_time_can_fail = true;

                DeviceManager.enable_cup_falling_retry = true;

                if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_1.get_stop_now()) {
                    LogMachine.getInstance().AddLog("CFE-CTL-ERR", "error no weight set to false.");
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_1.__set_stop_now(false, "retry-cup-enable");
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_2.__set_stop_now(false, "retry-cup-enable");
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_3.__set_stop_now(false, "retry-cup-enable");
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_4.__set_stop_now(false, "retry-cup-enable");


                    
                }


                // One record line every 900 ticks goes into a per-day file: time, water
                // temperature, save_bb and save_value, tab separated.
                if (count_down_15min > 0) {
                    count_down_15min -= 1;
                }

                if (count_down_15min == 0) {
                    common.WriteFileAppend("/cfg/brew_coffee_part_record_" + common.GetDateShort(), String.format("%s\t%d\t%d\t%d",common.GetDateTimeNow(), current_water_temperature, save_bb, save_value) + "\r\n");
                    count_down_15min = 900;
                }

                // Bootloader thresholds are tested from the highest down, and reordering them
                // would let a newer version fall into a lower band. 11000 to 12010 rewrites the v1
                // keys about every 600 ticks, 5000 to 10999 writes the v2 keys only while the flag
                // is still false, and below 5000 the v1 key is written every tick.
                if (mcu_version_list != null && mcu_version_list[0] != null) {
                    if (mcu_version_list[0].get_version_4_digit_bootloader() >= 12011) {
                        try {
                            DeviceManager.getInstance().getInstanceSetting().esp_mod_ver.show_only = false;
                        } catch (Exception e) {

                        } 
                        
                    } else if (mcu_version_list[0].get_version_4_digit_bootloader() >= 11000) {
                        if (count_down_check_bootloader == 0) {
                            common.SaveKey("/cfg/espresso_module_version", "1");
                            common.SaveKey("/new_espresso_module_v2", "0");
                            count_down_check_bootloader = 600;
                        } else {
                           count_down_check_bootloader -= 1; 
                        }
                        

                        DeviceManager.new_espresso_module_v2 = false;
                        
                    }  
                    else if (mcu_version_list[0].get_version_4_digit_bootloader() >= 5000) {
                        if (!DeviceManager.new_espresso_module_v2) {
                            common.SaveKey("/cfg/espresso_module_version", "2");
                            common.SaveKey("/new_espresso_module_v2", "1");
                        }
                        
                        DeviceManager.new_espresso_module_v2 = true;
                    } else {
                        common.SaveKey("/cfg/espresso_module_version", "1");

                    }
                }
			Log.v("CFE-MCU", "brew_stage" + brew_stage);

          // While an MCU upgrade event is saved, no stage work, resend timer or lid handling in
          // this block runs. Only the watchdog and version handling above it do.
          if (!DeviceManager.save_mcu_upgrade_event) { 
			try {
                switch (brew_stage) {
                    case BREWER_NOT_READY:
                    case BREWER_INIT_E: {
                        SetTID(true);
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SETTING, " trick");
                        Log.v("CFE-MCU", "first_start=" + first_start);
                        if (first_start) {
                            first_start = false;
                            // This is read only on the first pass through INIT. A profile value of
                            // 0 falls back to 8 slots.
                            PowderHaveSlot = DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().PowderHaveSlot;
                            if (PowderHaveSlot == 0) {
                                PowderHaveSlot = 8;
                            }
                            Log.v("CFE-CTL", "PowderHaveSlot = " + PowderHaveSlot);
                            

                        }
                        // biterror is reallocated on every pass through INIT, which discards
                        // earlier bits.
                        biterror = new byte[64];
                        brew_forth_get_status();
                        need_trick_to_fast_check = false; 
                        // Dots become commas, so either separator works. A value like "4.16"
                        // splits into 4 and 16, giving fdr_version = 4*1000+16 = 4016. Any other
                        // number of parts leaves fdr_version as it was.
                        String vv = common.ReadFile("/version/mcu-fdr.info"); Log.v("CFE-MCU", "v=" + vv);
                        vv = vv.replace(".",",");
                        String[] v2 = vv.split(","); Log.v("CFE-MCU", "v=" + v2.length);
                        if (v2.length == 2) {
                            fdr_version = RemoteManagement.GetInteger(v2[0], 0) * 1000 + RemoteManagement.GetInteger(v2[1], 0);
                            Log.v("CFE-MCU", "fdr_version=" + v2[0] + " 1=" + v2[1]);
                            Log.v("CFE-MCU", "fdr_version=" + fdr_version);

                            // UV on the door lid is decided only for brew firmware 7049 or later
                            // with fdr 4016 or later. Then any "2" in lid_uv_enable turns it off
                            // and anything else turns it on; otherwise the flag keeps its value.
                            if (get_check_version_4digit() >= 7049) {
                                if (fdr_version >= 4016) {
                                    String str = common.LoadKey("/cfg/lid_uv_enable");
                                    if (str.contains("2")) {
                                        uv_door_lid_enable = false;
                                    } else {
                                        uv_door_lid_enable = true;
                                    }

                                }

                            }
                        }

                        // need_self_test sends INIT straight to self-test; otherwise INIT always
                        // moves to SETTING.
                        if (need_self_test) {
                            need_self_test = false;
                            LogMachine.getInstance().AddLog("CFE-CTL", "need_self_test set");
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_NEED_SELF_TEST, "ticker");
                        }

                        break;}

                    case BREWER_NEED_SELF_TEST: {
                        SelfTest();
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST, " ticker");

                        break;}

                    case BREWER_SETTING: {
                        // SETTING waits here tick after tick until flash verification passes;
                        // nothing else in this case runs before that.
                        if (MachineShedule.verify_flash_ok) {
                            SetTID(true);

                            CoffeeGroundCount = common.LoadKeyInt("SaveCoffeeGroundCount");
                            String str = common.LoadKey("./cfg/switch_elock_enable");
                            // Any "1" in the key enables the flag, and anything else disables it.
                            if (str.contains("1")) {
                                switch_elock_enable = true;
                            } else {
                                switch_elock_enable = false;
                            }

                            str = common.LoadKey("./cfg/switch_clock_found");
                            if (str.contains("1")) {
                                switch_hw_elock_found = true;
                            } else {
                                switch_hw_elock_found = false;
                            }

                            str = common.LoadKey("./cfg/bean_pay_play_back_enable");
                            // The flag is only ever set true here. A key without "1" arms the
                            // 60-tick 0x84 check but leaves the flag as it was.
                            if (str.contains("1")) {
                                bean_canister_rotation_two_way = true;
                            } else {
                                count_down_check_84_command = 60;
                            }

                            LogMachine.getInstance().LogMon("CFE-CTL", "Switch="+ switch_elock_enable + " bean="+bean_canister_rotation_two_way);
                            
                            str = common.LoadKey("./cfg/switch_elock_enable");
                            if (str.contains("1")) {
                                switch_elock_enable = true;
                            } else {
                                switch_elock_enable = false;
                            }

                            str = common.LoadKey("./cfg/switch_clock_found");
                            if (str.contains("1")) {
                                switch_hw_elock_found = true;
                            } else {
                                switch_hw_elock_found = false;
                            }

                            str = common.LoadKey("./cfg/bean_pay_play_back_enable");
                            if (str.contains("1")) {
                                bean_canister_rotation_two_way = true;
                            } else {
                                count_down_check_84_command = 60;
                            }

                            // This drops by one per SETTING visit. At 0 a new self-test is sent,
                            // the counter is reloaded and the link is marked not working. While
                            // the board is not ready it is held at 95.
                            if (count_down_after_upgrade > 0) {
                                count_down_after_upgrade = count_down_after_upgrade-1;
                                LogMachine.getInstance().LogMonitor("CFE-CTL", "Self Test " + count_down_after_upgrade);
                            }

                            if (count_down_after_upgrade == 0) {

                                LogMachine.getInstance().AddLog("CFE-CTL", "Self test try again!");
                                SelfTest();
                                count_down_after_upgrade = default_count_down_after_upgrade;
                                communication_working = false;
                                Log.v("BREW-COMMU", "false BREWER_SETTING");
                            }

                            if (DeviceManager.getInstance().isSimHardward()) {
                                SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST_OK);
                            }

                            brew_forth_get_status();
                            String v1 = common.LoadKey("/cfg/arm_module_disc_found");
                            if (v1.contains("1")) {
                                arm_module_disc_switch_found = true;
                            }

                            need_trick_to_fast_check = false;

                            // This local hides the field count_make_espresso_shot, which is not
                            // changed here. 15 is passed as the fallback.
                            int count_make_espresso_shot = RemoteManagement.GetInteger(common.ReadFile("/cfg/espresso_shot_clean_count"), 15);
                            getInstance().SetCountEspressoClean(count_make_espresso_shot, " STG");

                            String mcu_ver = common.ReadFile("/version/mcu-fdr.info"); Log.v("CFE-MCU", "v=" + mcu_ver);
                            mcu_ver = mcu_ver.replace(".",",");
                            String[] mcu_ver2 = mcu_ver.split(","); Log.v("CFE-MCU", "v=" + mcu_ver2.length);
                            if (mcu_ver2.length == 2) {
                                fdr_version = RemoteManagement.GetInteger(mcu_ver2[0], 0) * 1000 + RemoteManagement.GetInteger(mcu_ver2[1], 0);
                                Log.v("CFE-MCU", "fdr_version=" + mcu_ver2[0] + " 1=" + mcu_ver2[1]);
                                Log.v("CFE-MCU", "fdr_version=" + fdr_version);

                                if (get_check_version_4digit() >= 7049) {
                                    if (fdr_version >= 4016) {
                                        String str4 = common.LoadKey("/cfg/lid_uv_enable");
                                        if (str4.contains("2")) {
                                            uv_door_lid_enable = false;
                                        } else {
                                            uv_door_lid_enable = true;
                                        }

                                    }

                                }
                            }
                            // Once flash is verified, SETTING always ends in START_BOILER, so it
                            // is passed through once per cycle.
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_START_BOILER, " star2");

                            break;

                        } else {
                            LogMachine.getInstance().LogMon("ICE", "verify_flash_ fail !!!");
                        }
                        break;}

                    case BREWER_SELF_TEST: {
                        // Arm indexes are reset, and the retry budget is reloaded from
                        // default_count_retry_self_test (95), not the initial 75.
                        arm_index = new int[16];

                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST_CHECK, "ticker");
                        count_retry_self_test = default_count_retry_self_test;
                        DeviceManager.getInstance().tokenToXML(brew_board_status, "Self-Test");
                        if (DeviceManager.getInstance().isSimHardward()) {
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST_OK, "ticker-sim");
                        }
                        break;}

                    case BREWER_SELF_TEST_CHECK: {
                        if (DeviceManager.getInstance().isSimHardward()) {
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST_OK, "ticker-sim");

                            break;
                        }

                        if (debug) {
                            LogMachine.getInstance().LogMonitor("CFE-CTL", "count_retry_self_test = " + count_retry_self_test);
                        }

                        // One step per tick. At 11 errors are cleared early; at 0 the self-test is
                        // resent and the stage goes back to INIT. Each expiry uses one of four
                        // rounds, so after 4 × 95 = 380 ticks without success the link is marked
                        // not working. SELF_TEST_OK and SELF_TEST_FAIL restore the four rounds.
                        count_retry_self_test--;
                        if (count_retry_self_test == 11) {
                            backEndService.getInstance().ClearAllError("Self test 11 ", 30);
                        }

                        if (count_retry_self_test == 0) {

                            backEndService.getInstance().ClearAllError("Self test try again", false);
                            count_retry_self_test = default_count_retry_self_test;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Self test try again!! [" + count_down_retry_self_test_for_certain_brew_timeout+ "]");
                                
                            SelfTest();
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " tick-check");

                            if (count_down_retry_self_test_for_certain_brew_timeout > 0) {
                                count_down_retry_self_test_for_certain_brew_timeout = count_down_retry_self_test_for_certain_brew_timeout-1;
                            }

                            if (count_down_retry_self_test_for_certain_brew_timeout == 0) {
                                communication_working = false;
                            }

                            Log.v("BREW-COMMU", "false BREWER_SELF_TEST_CHECK");

                            

                        } else {
                            brew_forth_get_status();
                        }
                        break;}

                    case BREWER_SELF_TEST_FAIL: {
                        brew_forth_get_status();
                        count_down_retry_self_test_for_certain_brew_timeout = 4;

                        break;}

                    case BREWER_SELF_TEST_OK: {
                        count_down_retry_self_test_for_certain_brew_timeout = 4;
                        LogMachine.getInstance().SetMonitor(29, "fdr-ver="+ fdr_version + " UV="+uv_door_lid_enable+" IDCard=" + DeviceManager.IDCardUsingEnable + " elock=["+switch_hw_elock_found+"," + switch_elock_enable + "] esp-v2[" +DeviceManager.new_espresso_module_v2+ "]");


                        // The error bitmap and fail counters are zeroed before CheckAllCode, so
                        // the counts start over rather than adding to old values.
                        if (DeviceManager.page_process_error) {
                            machine_error_bit_flag = new byte[64]; MachineFailNumber = 0; MachineFailNumberExtend = 0;
                            CheckAllCode();   
                        }
               

                        getInstance().SendConfigure(true);
                      
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SETTING, "set");

                        dat6C = null;
                        DeviceManager.getInstance().tokenToXML(brew_board_status, "Self-Test-OK");
                        // In simulation, set_test turns off the silence watchdog, and the
                        // five-character fake version passes the four-character check so the
                        // version requests stop. hw_slot_have_cup needs at least five entries.
                        if (DeviceManager.getInstance().IsSimulation()) {

                            set_test = true;
                            version = "00.00";
                            __version = "00.00";
                            MachineFailNumber = 0;
                            MachineFailNumberExtend = 0;

                            hw_slot_have_cup[0] = true;
                            hw_slot_have_cup[1] = true;
                            hw_slot_have_cup[2] = true;
                            hw_slot_have_cup[3] = true;
                            hw_slot_have_cup[4] = true;
                        }


                        int count_make_espresso_shot = RemoteManagement.GetInteger(common.ReadFile("/cfg/espresso_shot_clean_count"), 15);
                        getInstance().SetCountEspressoClean(count_make_espresso_shot, " STG2");

                        break;}

                    case BREWER_START_BOILER: {
                        getInstance().StartBoiler();

                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_PRE_START, " start");


                        // This restarts the silence clock, so a fresh boiler start is not measured
                        // against earlier silence.
                        LastRecvPackage = System.currentTimeMillis();
                        GetLastTID();   
                        dat6C = null;
                        break;}

                    case BREWER_PRE_START: {
                        if (DeviceManager.getInstance().IsSimulation()) {
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING, " pre ");
                            break;
                        }

                        // MachineStart goes out, then WAIT_ACK counts 5 ticks. If the stage is
                        // still WAIT_ACK by then, it falls back here and sends again.
                        // count_down_post_test is counted down in WORKING.
                        MachineStart();            
                        count_down_retry_package = 5;			
                        count_down_post_test = 7;
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_PRE_START_WAIT_ACK, " pre");
                        break;}

                    case BREWER_PRE_START_WAIT_ACK: {
                        tid_flow_sync();
                        if (count_down_retry_package > 0) {
                            count_down_retry_package=count_down_retry_package-1;
                        }
                        if (count_down_retry_package == 0) {
                            // -1 makes the expiry fire once per wait.
                            count_down_retry_package = -1;
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_PRE_START, " ack");
                        }

                        break;}

                    case BREWER_POST_TEST: {
                        // Each door test runs once per flag set, because the flag is cleared here.
                        if (need_test_door_lid) {
                            LogMachine.getInstance().AddLog("CFE-CTL", "Testing Door lid");
                            OpenDoorLib(30, "POST test");    
                            need_test_door_lid = false;}

                        if (need_test_door_cup) {
                            LogMachine.getInstance().AddLog("CFE-CTL", "Testing Door Cup");
                            OpenDoorCup01ms(30, " test");			
                        
                            need_test_door_cup = false;}
                        if (enable_detect_cup_on_arm) {
                            getInstance().MoveArmReadyToSell();
                        }
                        xVar.getInstance().AddVar("Service_LidStraw", "Enable");
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING, " post ");

                        break;}

                    case BREWER_WORKING: {
                        have_lid2 = true;

                        if (count_down_delay_get_status > 0) {
                            count_down_delay_get_status = count_down_delay_get_status-1;
                        }
                        if (count_down_delay_get_status == 0) {
                            count_down_delay_get_status = count_down_delay_get_status_reload;
                        }


                        // Fast mode polls every tick for fast_trick_count ticks, and a count
                        // already at 0 ends it after one poll. Otherwise status is polled every 5
                        // s of wall-clock time, and the 0x84 check countdown advances only on
                        // ticks without a poll.
                        if (need_trick_to_fast_check) {
                            brew_forth_get_status();
                            LogMachine.getInstance().LogMon("CFE-CTL", "FAST="+fast_trick_count);

                            if (fast_trick_count > 0) {
                                fast_trick_count -= 1;
                            }
                            if (fast_trick_count == 0) {
                                need_trick_to_fast_check = false;
                            }
                        } else {

                            if ((curr_time -save_time_hb) > (1000*5) ) {
                                save_time_hb = curr_time;
                                brew_forth_get_status();
                            } else {
                                if (count_down_check_84_command > 0) {
                                    count_down_check_84_command = count_down_check_84_command-1;
                                }
                            }
                        }

                        if ((curr_time -save_time) > (1000*30) ) {
                            save_time = curr_time;
                            // tx minus rx is the gap between status requests sent and answers
                            // counted.
                            LogMachine.getInstance().AddLog("CFE-MCU", "Count tx=" + count_get_status_send + " rx=" + count_get_status_recv +" = "+(count_get_status_send-count_get_status_recv) + " tx-fc" + can_err_tx_count + " rx-fc="+can_err_rx_count);
                        }

                        LogMachine.getInstance().LogMonitor("CFE-CTL", "count_get_status " + count_get_status_send + " Time " + (curr_time - LastRecvPackage) + " set_test=" + set_test);
                        // POST_TEST runs once, 7 WORKING ticks after the start; -1 keeps it from
                        // repeating.
                        if (count_down_post_test > 0) {
                            count_down_post_test = count_down_post_test-1;
                        }
                        if (count_down_post_test == 0) {
                            count_down_post_test = -1;
                            SetBrewStage(BREWER_STAGE_ENUM.BREWER_POST_TEST, " test ");
                        }

                        break;}

                    case BREWER_GOTO_RESTART: {
                        // The serial port is reinitialised, then the stage parks in IDLE_STG,
                        // which does nothing until another stage is set.
                        serial_mgr.SerialGotoInit();

                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_IDLE_STG, " goto");
                        break;}

                    case BREWER_IDLE_STG: {
                        break;}

                    case BREWER_RECOVERY_ESPRESSO_MODULE: {
                        break;}

                    case BREWER_RECOVERY_FLOW_COOL_WATER: {
                        break;}
                    case BREWER_RECOVERY_FLOW_HOT_WATER: {
                        break;}

                    case BREWER_RECOVERY_FLOW_HOT_CLEAN_WATER: {
                        break;}
                    case BREWER_RECOVERY_FLOW_HOT_ESPRESSO: {
                        break;}

                    case BREWER_GOTO_WORKING: {
                        MachineStart();
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING, " goto ");
                        break;}

                    default: {
                        LogMachine.getInstance().AddLog("CFE-STG", "" + brew_stage);
                        break;
                    }
                }

                // dat6C is resent every fourth tick, with an alarm, for as long as it is non-null,
                // and there is no retry limit here. Clearing it, as SELF_TEST_OK and START_BOILER
                // do, is what stops the resends. Each tick with no pending 0x6C reports "MakeOrder
                // OK".
                if (dat6C != null) {

                    // dat6c_retry runs 1 to 4; the resend happens when it passes 3, then it
                    // restarts from 0.
                    dat6c_retry++; if (dat6c_retry > 3) {
                        dat6c_retry = 0;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry MakeOrder 0x6C. [ " + getTID() + " ]");
                        SoundControl.getInstance().PlayAlarm();
                        if (!DeviceManager.getInstance().isSimHardward()) {
                            DeviceManager.getInstance().tokenToXML(brew_board_status, "0x6C retry");
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat6C, dat6C.length);
                        }
                    }

                } else {
                    dat6c_retry = 0;
                    DeviceManager.getInstance().tokenToXML(brew_board_status, "MakeOrder OK");
                }



                if (count_down_start_open_door > 0) {
                    count_down_start_open_door = count_down_start_open_door-1;
                    if (debug)
                        Log.v("CFE-CTL-TH", "count_down_start_open_door " + count_down_start_open_door);
                }

                if (count_down_start_open_door == 0) {
                    count_down_start_open_door = -1;
                }



                // Pattern for the timed resends below: a counter above 0 counts down once per
                // tick, 0 fires, and -1 disarms, because nothing decrements a negative value. The
                // 6B buffers reload to 3, so after the first resend they repeat every third tick
                // until their retry count runs out, then the buffer is dropped. A retry count of 0
                // still allows one resend.
                if (dat_6B_cup != null) {
                    if (dat_6B_cup_count_down > 0) {
                        dat_6B_cup_count_down = dat_6B_cup_count_down-1;
                    }

                    if (dat_6B_cup_count_down == 0) {
                               dat_6B_cup_count_down = 3;
                        // The length argument is brew_command (6), not dat_6B_cup.length. The lid,
                        // cup-fall, disc and check-cup resends use the same length.
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_cup, brew_command);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry 6B Drop CUP " + retry_count_6B_cup);
                        SoundControl.getInstance().PlayAlarm();
                        if (retry_count_6B_cup > 0) {
                            retry_count_6B_cup -= 1;
                        }

                        if (retry_count_6B_cup == 0) {
                            dat_6B_cup = null;
                        }
                    }
                }



                if (dat_6B_lid != null) {
                    if (dat_6B_lid_count_down > 0) {
                        dat_6B_lid_count_down = dat_6B_lid_count_down-1;
                    }

                    if (dat_6B_lid_count_down == 0) {
                               dat_6B_lid_count_down = 3;
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_lid, brew_command);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry 6B Drop LID " + retry_count_6B_lid);
                        SoundControl.getInstance().PlayAlarm();
                        if (retry_count_6B_lid > 0) {
                            retry_count_6B_lid -= 1;
                        }

                        if (retry_count_6B_lid == 0) {
                            dat_6B_lid = null;
                        }
                    }
                }

                // 0x6D is sent once with length 7 after the delay, then dropped.
                if (dat_6D != null) {
                    if (count_down_6D > 0) {
                        count_down_6D = count_down_6D-1;
                    }

                    if (count_down_6D == 0) {
                        count_down_6D = -1;
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6D, 7);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry 6D clean");
                        SoundControl.getInstance().PlayAlarm();
                        dat_6D = null;
                    }
                }

                if (dat_6B_cup_fall != null) {
                    if (count_down_6B_cup_fall > 0) {
                        count_down_6B_cup_fall = count_down_6B_cup_fall-1;
                    }

                    if (count_down_6B_cup_fall == 0) {
                        count_down_6B_cup_fall = 3;
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_cup_fall, brew_command);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry 6B Drop cup " + retry_count_6B_cup_fall);
                        SoundControl.getInstance().PlayAlarm();

                        if (retry_count_6B_cup_fall > 0) {
                            retry_count_6B_cup_fall -= 1;
                        }

                        if (retry_count_6B_cup_fall == 0) {
                            dat_6B_cup_fall = null;
                        }
                    }
                }
                if (dat_8C != null) {
                    if (count_down_8C > 0) {
                        count_down_8C = count_down_8C-1;
                    }
                    if (count_down_8C == 0) {
                        count_down_8C = -1;
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_8C, 1);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry 8C CleanAfterMakeDrink");
                        SoundControl.getInstance().PlayAlarm();
                        dat_8C = null;
                    }
                }


                // disc
                
                if (dat_6B_disc != null) {
                    if (dat_6B_disc_count_down > 0) {
                        dat_6B_disc_count_down = dat_6B_disc_count_down-1;
                    }
                    if (dat_6B_disc_count_down == 0) {
                        dat_6B_disc_count_down = 3;
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_disc, brew_command);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry 6B arm disc " + retry_dat_6B_disc);
                        SoundControl.getInstance().PlayAlarm();

                        if (retry_dat_6B_disc > 0) {
                            retry_dat_6B_disc -= 1;
                        }

                        if (retry_dat_6B_disc == 0) {
                            dat_6B_disc = null;
                        }
                    }
                }

                // 0x91, 0x94, 0xA0, 0x84, 0xB6, 0x80 and 0xBD follow the one-shot form: one resend
                // after the delay, then the buffer is dropped.
                if (dat_91 != null) {
                    if (count_retry_91 > 0) {
                        count_retry_91 = count_retry_91-1;
                    }

                    if (count_retry_91 == 0) {
                        count_retry_91 = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 91 ");

                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_91, dat_91.length);

                        dat_91 = null;
                    }
                }   

                if (dat_smd_94 != null) {
                    if (count_down_smd_94 > 0) {
                        count_down_smd_94 = count_down_smd_94-1;
                    }
                    if (count_down_smd_94 == 0) {
                        count_down_smd_94 = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 94 TID="+dat_smd_94[1]);
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_smd_94, len_smd_94);
                        dat_smd_94 = null;     
                    }
                }   

                if (dat_a0 != null) {
                    if (count_down_a0 > 0) {
                        count_down_a0 = count_down_a0-1;
                    }
                    if (count_down_a0 == 0) {
                        count_down_a0 = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = A0 ");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_a0, dat_a0.length);
                        dat_a0 = null;     
                    }
                }   
                // The counter is reloaded to 4 when this buffer is dropped, so the next check-cup
                // request waits four ticks unless its sender sets another delay.
                if (dat_6B_check_cup != null) {
                    if (dat_6B_check_cup_retry_time > 0) {
                        dat_6B_check_cup_retry_time = dat_6B_check_cup_retry_time - 1;
                    }
                    if (dat_6B_check_cup_retry_time == 0) {
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0x6B chekc cup");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_check_cup, brew_command);
                        dat_6B_check_cup = null; dat_6B_check_cup_retry_time = 4;
                    }
                }

                // 0xA2, 0xA8, 0xAB, 0xAD, 0xAF and 0xB1 keep their buffers after the resend while
                // the counter stays at -1. Sending again needs the counter re-armed, not only a
                // new buffer.
                if (dat_a2 != null) {
                    if (dat_a2_count_down > 0) {
                        dat_a2_count_down = dat_a2_count_down-1;
                    }
                    if (dat_a2_count_down == 0) {
                        dat_a2_count_down = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = A2 ");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_a2, 4);
                    }
                }   
                    if (dat_a8 != null) {
                        if (count_down_a8 > 0) {
                            count_down_a8 = count_down_a8 - 1;
                        }
                        if (count_down_a8 == 0) {
                            count_down_a8 = -1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = A8 ");
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_a8, 1);

                        }
                    }

                    if (dat_ab != null) {
                        if (count_down_ab > 0) {
                            count_down_ab = count_down_ab - 1;
                        }
                        if (count_down_ab == 0) {
                            count_down_ab = -1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0xAB ");
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_ab, dat_ab.length);

                        }
                    }
                    if (dat_ad != null) {
                        if (count_down_ad > 0) {
                            count_down_ad = count_down_ad - 1;
                        }
                        if (count_down_ad == 0) {
                            count_down_ad = -1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0xAD ");
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_ad, dat_ad.length);

                        }
                    }
                    if (dat_af != null) {
                        if (count_down_af > 0) {
                            count_down_af = count_down_af - 1;
                        }
                        if (count_down_af == 0) {
                            count_down_af = -1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0xAF ");
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_af, dat_af.length);

                        }
                    }
                    if (dat_b1 != null) {
                        if (count_down_b1 > 0) {
                            count_down_b1 = count_down_b1 - 1;
                        }
                        if (count_down_b1 == 0) {
                            count_down_b1 = -1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0xB1 ");
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_b1, dat_b1.length);

                        }
                    }
                if (dat_84 != null) {
                    if (count_down_retry_84 > 0) {
                        count_down_retry_84 = count_down_retry_84-1;
                    }
                    if (count_down_retry_84 == 0) {
                        count_down_retry_84 = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0x84 ");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_84, len_84);


                        dat_84 = null;
                    }
                }


                if (dat_B6 != null) {
                    if (count_down_b6 > 0) {
                        count_down_b6 = count_down_b6-1;
                    }
                    if (count_down_b6 == 0) {
                        count_down_b6 = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0xB6 ");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B6, len_B6);


                        dat_B6 = null;
                    }
                }

                if (dat_80 != null) {
                    if (retry_80 > 0) {
                        retry_80 = retry_80-1;
                    }
                    if (retry_80== 0) {
                        retry_80 = -1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0x80 len=" + dat_len_80);
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_80, dat_len_80);


                        dat_80 = null;
                    }
                }
               if (dat_bd != null) {
                   if (dat_bd_count_down > 0) {
                       dat_bd_count_down = dat_bd_count_down-1;
                   }
                   if (dat_bd_count_down== 0) {
                       dat_bd_count_down = -1;
                       LogMachine.getInstance().AddLog("CFE-CTL", "Retry cmd = 0xBD len=" + dat_db_len);
                       serial_mgr.dlp_api.dlp_send(serial_mgr, dat_bd, dat_db_len);


                       dat_bd = null;
                   }
               }
                // 0xBB is resent through cmd_bb_send_retry instead of a direct dlp_send, and
                // dat_BB is not dropped in this block.
                if (dat_BB != null) {
                    if (retry_BB > 0) {
                        retry_BB = retry_BB-1; 
                    }
                    if (retry_BB== 0) {
                        retry_BB = -1;
                        cmd_bb_send_retry();
                    }
                }                    

                datatrans.Trick1Sec();

                trick_door_cup();

                trick_door_lid();

                trick_sch_drain();

                LogMachine.getInstance().SetMonitor(45, "cup on arm [" + GetCupOnTrayLog() + "]");

                dat_7e_pull();


                // While flow recovery is off, its counter is held at 240 (60 in simulation), so it
                // starts full when recovery turns on.
                if (!flow_recovery_turn_on) {
                    if (DeviceManager.getInstance().IsSimulation()) {
                        count_down_certain_recover_flow_meter = 60;
                    } else {
                        count_down_certain_recover_flow_meter = 240;
                    }
                } else {


                    MainGateIsOpen();
                }

                TrickCoffeeGround();



                // LED 2 is switched off once the delay runs out, and -1 keeps this from repeating.
                if (count_down_led_door_lid > 0) {
                    count_down_led_door_lid = count_down_led_door_lid-1;

                    if (count_down_led_door_lid == 0) {
                        LED(2, 0, 0, 0, 0, 0);
                        count_down_led_door_lid = -1;
                    }
                }

                if (count_down_timeout_lid_sensor_detect > 0) {
                    count_down_timeout_lid_sensor_detect = count_down_timeout_lid_sensor_detect-1;
                    LogMachine.getInstance().LogMon("CFE-CTL-LID", " -------------------------> CNT=" +count_down_timeout_lid_sensor_detect + " Ch="+__channel_lid_last_pay + "Lid=" + count_down_timeout_lid_sensor_detect + "," + have_lid_at_door);

                    // A lid seen at the door while the wait is still counting ends it early. The
                    // error for the paid channel is cleared and its material enabled again before
                    // LidFallSuccess runs.
                    if (have_lid_at_door) {
                        LogMachine.getInstance().AddLog("CFE-LID", "OK lid at door=" + have_lid_at_door);

                        set_count_down_timeout_lid_sensor_detect(-1, "reset timeout with lid");
                        count_down_timeout_lid_sensor_detect = -1;

                        if (__channel_lid_last_pay == HardwareChannel.MACHINE_CHANNEL_LID1 ) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.OnEvent(false);
                            Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1, "Pay Lid 1 sensor OK.");
                        } else if (__channel_lid_last_pay == HardwareChannel.MACHINE_CHANNEL_LID2 ) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.OnEvent(false);
                            Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2, "Pay Lid 2 sensor OK.");
                        }

						LidFallSuccess(__channel_lid_last_pay);
                    }
                }

                // Zero means the wait ran out with no lid confirmed while counting. Setting -1
                // makes this run once per wait; a new wait starts only when the counter is set
                // positive again.
                if (count_down_timeout_lid_sensor_detect == 0) {
                        set_count_down_timeout_lid_sensor_detect(-1, "reset timeout with out lid");
                    count_down_timeout_lid_sensor_detect = -1;

                    String cfg = common.LoadKey("/cfg/ignore_lid_error");

                    LogMachine.getInstance().AddLog("CFE-LID", "timeout lid door=" + have_lid_at_door + " timeout cnt=" + __count_up_retry_lid +
                        " ch=" + __channel_lid_last_pay + " cfg=" + cfg + " new="+DeviceManager.enable_lid_retry_with_timeline);

                    if (!have_lid_at_door) {
                        if (!lid_ignore_falling_timeout()) {


                            // In timeline mode the decision is left to LidFallHappend, and no
                            // retry is queued here.
                            if (DeviceManager.enable_lid_retry_with_timeline) {
                                LogMachine.getInstance().AddLog("CFE-LID", "CH="+(__channel_lid_last_pay-HardwareChannel.MACHINE_CHANNEL_LID));
                                
                                LidFallHappend(__channel_lid_last_pay);

                            } else {

                                boolean lid_is_fail = false;
                            // On this path the timed-out channel is always flagged and its
                            // material disabled, even when a retry follows on the other channel.
                            if (__channel_lid_last_pay == HardwareChannel.MACHINE_CHANNEL_LID1 ) {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.OnEvent(true);
                                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1, "Pay timeout! " + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.GetNumberSend());

                                // The next attempt moves to the other lid channel when it is
                                // online. The failure check and retry below then act on the
                                // channel now selected, not the one that timed out.
                                if (DeviceManager.getInstanceHW().GetChannelOnline(HardwareChannel.MACHINE_CHANNEL_LID2)) {
                                __channel_lid_last_pay = HardwareChannel.MACHINE_CHANNEL_LID2;
                            }

                            } else if (__channel_lid_last_pay == HardwareChannel.MACHINE_CHANNEL_LID2) {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.OnEvent(true);
                                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2, "Pay timeout! " + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.GetNumberSend());

                                    if (DeviceManager.getInstanceHW().GetChannelOnline(HardwareChannel.MACHINE_CHANNEL_LID1)) {
                                        __channel_lid_last_pay = HardwareChannel.MACHINE_CHANNEL_LID1;
                                    }
                                } 

                                // This checks the number of earlier timeouts before the count is
                                // raised. With retry_lid_value 2, the first three timeouts see 0,
                                // 1 and 2 and retry; the fourth sees 3 and marks the channel now
                                // selected as failed. The counter only grows in this method.
                                if ( __count_up_retry_lid > retry_lid_value) {
                                    if (__channel_lid_last_pay == HardwareChannel.MACHINE_CHANNEL_LID1) {
                                        lid_is_fail = true;
                                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.OnEvent(true);
                                    } else if (__channel_lid_last_pay == HardwareChannel.MACHINE_CHANNEL_LID2) {
                                        lid_is_fail = true;
                                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.OnEvent(true);
                                    }

                                } 


                                // A retry goes out only when the channel is not marked failed and
                                // is online. The pay command carries a timeout of 10 and the
                                // channel number.
                                if (!lid_is_fail  && DeviceManager.getInstanceHW().GetChannelOnline(__channel_lid_last_pay)) {
                                    LogMachine.getInstance().AddLog("CFE-LID", "Retry ! ch=" +__channel_lid_last_pay);
                                    add_cmd("lid-pay-timeout=10,--pay-lid-ch="+__channel_lid_last_pay, "retry");
                                }

                                __count_up_retry_lid++;
                            }

                            
                        }

                    }
                }

                if (count_down_delay_from_pre_brew > 0) {
                    count_down_delay_from_pre_brew = count_down_delay_from_pre_brew-1;
                }

                if (count_down_delay_from_pre_brew == 0) {
                    count_down_delay_from_pre_brew = -1;

                    SetPreBrewStage(BREWER_STAGE_ENUM.BREWER_PRE_BREW_IDLE);

                }
			

                if (count_down_for_check_cup_with_prepar > 0) {
                    count_down_for_check_cup_with_prepar = count_down_for_check_cup_with_prepar-1;
                }

                if (count_down_for_check_cup_with_prepar == 0) {
                    count_down_for_check_cup_with_prepar = -1;

                    // When the delay ends, a saved recipe prepares its cup only if no brew is
                    // running; a missing recipe is only logged.
                    if (rp_save_for_cup != null) {
                        LogMachine.getInstance().AddLog("CFE-CTL-CUP", "rp=" + rp_save_for_cup.product_code);
                        if (!WillBrew()) {

                            PreparCupFromOrder(rp_save_for_cup, true);
                        }
                    } else {
                        LogMachine.getInstance().AddLog("CFE-CTL-CUP", "EXCP !");
                    }
                }

			if (CleanBlinderWithTimer > 0) {
                CleanBlinderWithTimer = CleanBlinderWithTimer-1;

            }

            if (CleanBlinderWithTimer == 0) {
                CleanBlinderWithTimer = -1;


                // Both models get the same cleaning arguments; only the label differs.
                if (DeviceManager.model_mark4_gen3) {
                    CleaningChannel(1, 100, 200, "Timer1M4G3");
                } else {
                    CleaningChannel(1, 100, 200, "Timer1M4G2");
                }
            }


                // The release fires inside the positive branch, so a delay set to 0 from outside
                // never triggers it.
                if (LidReleaseDelay > 0) {
                    LidReleaseDelay = LidReleaseDelay-1;
                    if (LidReleaseDelay == 0) {
                        LidReleaseDelay = -1;
                        LidRelease(LidReleaseMatID);
                    }
                }

                if (StrawReleaseDelay > 0) {
                    StrawReleaseDelay = StrawReleaseDelay-1;
                    if (StrawReleaseDelay == 0) {
                        StrawReleaseDelay = -1;
                        StrawRelease(StrawReleaseMatID);
                    }
                }

                // just_open_door_flag holds for at most one tick after it is set.
                if (just_open_door_flag) {
                    just_open_door_flag = false;
                }

                if (count_down_delay_bean_play_back > 0) {
                    count_down_delay_bean_play_back = count_down_delay_bean_play_back-1;
                    if (count_down_delay_bean_play_back == 0) {
                        CanisterBeanBack(1, 40);
                        CanisterBeanBack(2, 40);
                        CanisterBeanBack(3, 40);
                    } 
                }

                LogMachine.getInstance().SetMonitor(8, "Topup=" + DeviceManager.enable_send_error_code_via_material + " msts=" + getInstance().get_make_drink_status() +
                " Ice close=" + common.GetDateStringFormat(IceControl.getInstance().dt_ice_close) + " open=" + common.GetDateStringFormat(IceControl.getInstance().dt_ice_open));

                try {
                    if (last_receive_a0 > 0) {
                        last_receive_a0 = last_receive_a0-1;
                    }

                    // When the A0 wait expires, the report counts as complete only if every page
                    // arrived; a null page list counts as complete. An incomplete report requests
                    // a retry instead of merging.
                    if (last_receive_a0 == 0) {
                        boolean complete = true;
                        last_receive_a0 = -1;

                        // every page of the material report must have arrived
                        if (page_receive != null) {
                            for (int ii = 0; ii < page_receive.length; ii ++) {
                                if (!page_receive[ii]) {
                                    complete = false;
                                }
                            }
                        }

                        if (complete) {
                            MergeA1_8B();
                            got_command_a0 = true;
                        }


                        LogMachine.getInstance().AddLog("CFE-STK", "Check pkg ->" + complete + " test = " + test_a0_again);

                        get_retry_command_a0 = !complete;


                        // test_a0_again forces one retry even after a complete merge and clears
                        // got_command_a0, so the cup flow waits again.
                        if (test_a0_again) {
                            test_a0_again = false;
                            LogMachine.getInstance().AddLog("CFE-STK", "Check pkg #>" + complete);
                            get_retry_command_a0 = true;
                            got_command_a0 = false;
                        }
                    }



                } catch (Exception e) {
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
                }

			lid_tricker_1sec();	
            } catch (Exception e) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));

            }
        }



        }
        }
        else {
            // While the board is not ready, the upgrade countdown is held at 95, so SETTING waits
            // that many visits before forcing another self-test.
            count_down_after_upgrade = 95;
            LogMachine.getInstance().SetMonitor(33, "Not Ready. " + brew_stage + " version=" + version + " version " + version.length());  
        }

        try {
            // The cup-to-customer step waits for the A0 report. It proceeds when A0 has arrived or
            // count_down_wait_a0 runs out, but a pending retry takes precedence and restarts a
            // 10-tick wait.
            if (flag_cup_to_customer) {
                boolean next_step_now = false;
                if (count_down_wait_a0 > 0) {
                    count_down_wait_a0 -= 1;
					LogMachine.getInstance().AddLog("CFE-STK-DAT", " a0=" + count_down_wait_a0);
                }

                if (getInstance().isGot_command_a0()) {
					LogMachine.getInstance().AddLog("CFE-STK-DAT", " OK a0");
                    next_step_now = true;
                }

                if (count_down_wait_a0 == 0) {
					count_down_wait_a0 = -1;
					next_step_now = true; 
                }

                if (getInstance().GetRetryCommandA0()) {
                   getInstance().brew_forth_get_material_use();
				   LogMachine.getInstance().AddLog("CFE-STK-DAT", " retry");
                   count_down_wait_a0 = 10;
                } else {
                    if (next_step_now) {

                        try {
                            LogMachine.getInstance().LogMon("CFE-STK", "ready=" + stock_ready);
                            // Stock is ticked once per cup: stock_ready is set after the export,
                            // so later ticks skip this.
                            if (!stock_ready) {
                                Recipe.getInstance().GetMaterial().__stock_ticker();

                                // time_end is set 4000 ms ahead, so the stored brew time includes
                                // those 4 s. A brew started 60 s ago is recorded as 64000 ms.
                                DeviceManager.time_end = System.currentTimeMillis() + 4000;
                                DeviceManager.total_time_last_brew = Recipe.getInstance().SetBrewingTime(current_brew.product_code, DeviceManager.time_end - DeviceManager.time_start);

                                float w = getInstance().get_current_weight(); LogMachine.getInstance().AddLog("CFE-STK-DAT", "CUP Weight=" + w + " Time=" + DeviceManager.total_time_last_brew);
                                // Weight readings of 999 or more are clamped to 999.
                                if (w >= 999) {
                                    w = 999;
                                    Recipe.getInstance().SetBrewingWeight(current_brew.product_code, w);
                                }
                            } 
                            DeviceManager.getInstance().ExportRecordData(true, " flag cup"); 

                            stock_ready = true;

                        } catch (Exception e) {
                            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
                        }


                        
                    }
                }
            }
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));}

        // A positive task id is polled until done, then reset and forgotten with -1.
        if (tast_push_config > 0) {

            if (DeviceManager.getInstance().CheckTaskDone(tast_push_config)) {
                DeviceManager.getInstance().ResetTask(tast_push_config);
                tast_push_config = -1;
            }
        }

        try {
            if (!sensor_door_lid_ok) {

                door_lid_sensor_uptime++;

                // The uptime grows on each tick the sensor reads not ok and only grows in this
                // method. Past 1800 ticks the long-active error is raised, and at or below that it
                // is cleared.
                if (door_lid_sensor_uptime > 1800) {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_LID_ACTIVE_LONG_TIME.OnEvent(true);    
                } else{
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_LID_ACTIVE_LONG_TIME.OnEvent(false);
                }
            }

            if (!sensor_door_cup_ok) {

                door_cup_sensor_uptime++;


                if (door_cup_sensor_uptime > 1800) {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_CUP_ACTIVE_LONG_TIME.OnEvent(true);   
                } else{
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_CUP_ACTIVE_LONG_TIME.OnEvent(false); 
                }
            }
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }

        // While the heater fault is active, any tick at 99 or more schedules an idle self-test and
        // re-arms the 120-tick countdown.
        if (backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E.GetEventHappend()) {
            if (getInstance().current_water_temperature >= 99) {
				DeviceManager.getInstance().StatusLog("TEMP:OK");
                DeviceManager.getInstance().set_need_self_test_when_idle(" temp comeback");
				count_down_delay_certain_boiler_temp_abnormal = 120;
            }
        } else if (main_boiler_temperature_low > 0) {
		
			// This needs main_boiler_temperature_low above 0. The countdown runs only while
			// positive, and in this method only the recovery branch arms it, so the fault is
			// raised after 120 low ticks following a recovery.
			if (getInstance().current_water_temperature < main_boiler_temperature_low) {
				if (count_down_delay_certain_boiler_temp_abnormal > 0) {
				count_down_delay_certain_boiler_temp_abnormal -= 1;
					LogMachine.getInstance().LogMon("CFE-TEMP", "Low =" + current_water_temperature + " cnt=" + count_down_delay_certain_boiler_temp_abnormal);



					if (count_down_delay_certain_boiler_temp_abnormal == 0) {

						backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E.OnEvent(true, " temp low " + getInstance().current_water_temperature);


					}

				}
			}

		}

        // The remaining self-test ticks are exported to a UI variable on every counting tick.
        if (count_down_self_test_for_show_xml > 0) {
            count_down_self_test_for_show_xml -= 1;
            xVar.getInstance().AddVarInt("MACHINE_SELF_TEST_COUNT_DOWN", count_down_self_test_for_show_xml);
            LogMachine.getInstance().LogMon("CFE-CTL", "Self-test show " + count_down_self_test_for_show_xml);
        }

        // The self-test is sent once, when this counter reaches 0.
        if (counter_down_start_boilder_again > 0) {
            counter_down_start_boilder_again -= 1;
            if (counter_down_start_boilder_again == 0) {
                LogMachine.getInstance().AddLog("CFE-CTL", "Self test by MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E");
                SelfTest();
            }
        }
    } 

}
