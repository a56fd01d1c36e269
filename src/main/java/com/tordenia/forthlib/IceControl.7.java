package com.tordenia.forthlib;
import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.MainMenu;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;
import java.util.Calendar;
import java.util.Date;

/**
 * Parses frames from the ice/soda board over serial, updates state, acks notifications and feeds
 * stage changes, soda data and water use into other parts.
 */
public class IceControl implements ParserCallback.SerialReturn {


    public enum ICE_MODE_ENUM {
        ICE_MODE_ORIGINAL_CHINA,
        ICE_MODE_DLP_SW_FORTH,
        ICE_MODE_CHAIN_SW_FORTH,
    }


    private SerialMgr serial_mgr;
    public boolean debug_ice = true;
    public boolean ignore_reboot = true;
    /**
     * Only this mode is handled in NewCallback. Frames in any other mode are dropped silently.
     */
    private ICE_MODE_ENUM ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;

    private boolean ice_fix_restart_flag = false;
    private boolean soda_fix_restart_flag = false;

    public String version = "";
    public String __version = "";

    private boolean tid_enable = true;
    private int count_down_retry = -1;
    private boolean pay_ice_ok = false;
    private byte dat_A2[] = null;
    private byte dat_B3[] = null;
    private DataTransferSch datatrans = new DataTransferSch();
    private int PayICEStatus = 0;
    private int TestICEStatus = 0;
    private int CalibrateResult = 0;
    private int Ice_Percent = 0;
    private byte dat_BD[];
    private byte dat_b9[];
    private byte dat_A4[] = null;
    private int dat_A4_Count;

    public int MachineFail;
    public int RunningResult;

    public int ice_valve_st;
    public   int soda_valve_st;
    public  int ice_make_rate = 0;

    public int snap_soda_probe1 = 0;
    public int snap_soda_probe2 = 0;
    public int snap_soda_water_probe1 = 0;

    /**
     * These defaults are replaced on each calculation from config. The target's load default there
     * is 50, not 40.
     */
    public int gram_one_percent = 40;
    public int target_percent_to_open = 40;
    public long break_time_show = 0;
    public int minute_for_recovery=15;
    private String bucket_pwm_previse_value = "";
    public int __version_int=0;


    public int current_weight = 0;

    private int soda_self_recovery_result = -1;
    private int soda_self_recovery_type = -1;
    public Date soda_self_recovery_type_last_update;
    private int recv_tid_water=-1;
    public String ice_last_string_status="";

    private byte dat_B4[];

    private int count_down_b4;
    public Date dt_start_freezing, dt_end_freezing;
    public Date dt_ice_close;
    public Date dt_ice_open;
    public int time_min;


    private boolean self_test_result;

    private boolean wait_mcu_ack = false;


    /**
     * The comeback counter is zeroed when a self-test passes.
     */
    private int count_down_ice_commu_comeback = 600;
    private int count_down_wait_result = 80;
    private int __soda_fail_number_noti = 0;//C6
    private boolean wait_noti_C3;


    private boolean ice_just_self_test_flag;
    private boolean have_get_version;

    private boolean noti_pay_finish;
    private boolean noti_pay_wait;

    public int CommandC7ResultCode;
    private boolean WaitCommandC7;
    public boolean GotCommandC7;
    private boolean WaitCommandC9;
    public boolean GotCommandC9;
    public int shutter_result;
    public boolean configured;
    public SodaMachine soda_machine;

    public void CalculateIceComeBack() {
        target_percent_to_open = common.LoadKeyInt("./cfg/target_percent_to_open_ice", 50);
        gram_one_percent = common.LoadKeyInt("./cfg/gram_one_percent", 40);

        long __curtime_sec = System.currentTimeMillis();
        break_time_show = System.currentTimeMillis();
        int percent_to_make = target_percent_to_open - Ice_Percent;
        // Example: target 50, Ice_Percent 30, 40 g per percent and a rate of 2000 give
        // 40*20*60/2000 = 24 minutes. If Ice_Percent is above the target, the time comes out
        // negative and the open time lands before now.
        int time = (gram_one_percent * percent_to_make * 60) / ice_make_rate;

        LogMachine.getInstance().AddLog("ICE-CAL","rate=" + ice_make_rate + " p=" + percent_to_make + " gram1per=" + gram_one_percent + " open=" + target_percent_to_open + " time=" + time + " min");

        __curtime_sec += (time * 60 * 1000);
        // The shown break time runs 15 minutes past the computed open time. With 24 minutes it is
        // now + 39 min.
        break_time_show += ((time + 15) * 60 * 1000);
        dt_ice_open = common.GetDateNow();

        dt_ice_open.setTime(__curtime_sec);
        LogMachine.getInstance().AddLog("ICE-CAL","Close=" + common.GetDateTimeString(dt_ice_close) + " Open=" + common.GetDateTimeString(dt_ice_open));

        xVar.getInstance().AddVar("ICE_PROCESS_TXT", "" + common.GetTimeNowNoSec(dt_ice_open));
    }

    public int CalculateIceRecovery() {
        target_percent_to_open = common.LoadKeyInt("./cfg/target_percent_to_open_ice", 50);
        gram_one_percent = common.LoadKeyInt("./cfg/gram_one_percent", 40);

        long __curtime_sec = System.currentTimeMillis();
        int percent_to_make = target_percent_to_open - 1;
        int time;
        if (ice_make_rate > 0) {
            // Example: target 50 and 40 g per percent give 40*49*60 = 117,600. A rate of 5000
            // gives 23 minutes. A rate of 1000 gives 117, which is then capped to 60.
            time = (gram_one_percent * percent_to_make * 60) / ice_make_rate;
            minute_for_recovery=time;
            LogMachine.getInstance().AddLog("ICE-CAL","rate=" + ice_make_rate + " p=" + percent_to_make + " gram1per=" + gram_one_percent + " open=" + target_percent_to_open + " time=" + minute_for_recovery + " min");
            // The result is clamped to 10..60 minutes. When the rate is zero or negative, 60 is
            // returned and minute_for_recovery keeps its old value.
            if(minute_for_recovery<=10)minute_for_recovery=10;
            if(minute_for_recovery>60)minute_for_recovery = 60;
            return minute_for_recovery;
        }
        return 60;
    }

    public int GetPercent() {
        return Ice_Percent;
    }

    public String GetVersionExt(byte[] dat) {
        // Bytes are read signed. Major 3 and minor 7 give __version_int 3007 and the text "03.07".
        __version_int = dat[0]*1000 + dat[1];
        return String.format("%02d", dat[0]) + "." + String.format("%02d", dat[1]);
    }

    @Override
    public boolean NewCallback(byte cmd, byte[] dat, int len) {
        // Frames are processed only when the board is ready, and only in DLP mode. Every other
        // path still returns true without acking.
        if (serial_mgr.BoardReady()) {
            if (datatrans.serial_not_set()) datatrans.SetSerial(serial_mgr, "ICE-DX");
            try {
                if (ice_mode == ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) {
                    if (cmd == (byte) 0x02) {
                        if (!have_get_version) {
                            serial_mgr.SerialGotoInit();
                            LogMachine.getInstance().AddLog("ICE-REV",serial_mgr.get_machine_type() + ": board just send version again!!! [" + ice_fix_restart_flag + "][" + soda_fix_restart_flag + "]");
                            serial_mgr.DLP_ACK_NOTI((byte) 0x02);

                            // The ice restart takes precedence over the soda restart. The ice flag
                            // is cleared after either branch, but the soda flag is cleared only in
                            // its own branch, so with both set the soda restart waits for the next
                            // version frame.
                            if (ice_fix_restart_flag) {
                                SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " fix restart");
                            } else if (soda_fix_restart_flag) {
                                soda_fix_restart_flag = false;
                                SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_WAIT, " fix restart");
                            } else SetStage(ICE_STAGE_ENUM.ICE_INIT_E);
                            ice_fix_restart_flag = false;
                        }

                        // The flag is cleared here, so a later version frame runs the re-init path
                        // again unless the flag is set in the meantime.
                        have_get_version = false;
                        if (ignore_reboot) {
                            version = "FORTH." + GetVersionExt(dat);

                            __version = GetVersionExt(dat);
                        } else {
                            version = "FORTH." + serial_mgr.GetVersion();
                            __version = serial_mgr.GetVersion();

                        }
                        LogMachine.getInstance().AddLog("ICE-CTL","Version " + version);
                    } else if (cmd == (byte) 0xc1) {
                        int tid = 0;
                        PayICEStatus = 0;
                        // With tid enabled the payload is [tid, status]. Otherwise status is byte
                        // 0 and the logged tid stays 0.
                        if (tid_enable) {
                            tid = dat[0];
                            PayICEStatus = dat[1];
                        } else {
                            PayICEStatus = dat[0];
                        }
                        if (debug_ice) Log.v("ICE-CTL"," >>>>> ICE Pay " + PayICEStatus);
                        LogMachine.getInstance().AddLog("ICE-REV", "PayICEStatus = " + PayICEStatus + " tid=" + tid);
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc1);
                    } else if (cmd == (byte) 0xc2) {
                        MapFailNumber(dat[0]);
                        Log.v("ICE-CTL"," >>>>> ICE Fail number " + MachineFail);
                        LogMachine.getInstance().AddLog("ICE-REV", "status " + dat[0] + " fail " + MachineFail);
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc2);
                    } else if (cmd == (byte) 0xc3)  //self-test result
                    {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc3);
                        LogMachine.getInstance().AddLog("ICE-REV", " 0xC3 = " + dat[0]);

                        // Only 1 counts as a pass. Any other value disables the ice menu. The
                        // result wait counter is reset to 80 either way.
                        if (dat[0] == 1) {
                            self_test_result = true;
                            count_down_ice_commu_comeback = 0;
                        } else {
                            self_test_result = false;
                            Recipe.getInstance().SetICEMenu(false, " self-test fail");
                        }
                        count_down_wait_result = 80;
                        // The stage moves to self-test end only while a C3 is awaited. It also
                        // does not move while the stage check reports a test still running, and an
                        // ICE_TEST_ERROR stage is never overwritten.
                        if (wait_noti_C3) {
                            if(!check_ice_stage_still_test())
                                if(get_ice_stage() != ICE_STAGE_ENUM.ICE_TEST_ERROR)
                                    SetStage(ICE_STAGE_ENUM.ICE_SELF_TEST_END, "bucket = " + self_test_result);
                            ice_just_self_test_flag = true;
                        }

                        wait_noti_C3 = false;
                    } else if (cmd == (byte) 0xc4) {
                        TestICEStatus = 0;
                        TestICEStatus = dat[0];
                        if (debug_ice) Log.v("ICE-CTL"," >>>>> ICE Test " + TestICEStatus);
                        LogMachine.getInstance().AddLog("ICE-REV", "TestICEStatus = " + TestICEStatus);
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc4);
                    } else if (cmd == (byte) 0xd1) {
                        CalibrateResult = 0;
                        CalibrateResult = dat[0];
                        if (CalibrateResult == 1) RunningResult = 8;

                        if (debug_ice) Log.v("ICE-CTL"," >>>>> ICE CalibrateResult " + CalibrateResult);
                        LogMachine.getInstance().AddLog("ICE-REV", "CalibrateResult = " + CalibrateResult);
                        common.WriteFile("/record/last_ice_calibrate", common.GetDateTimeNow());
                        serial_mgr.DLP_ACK_NOTI((byte) 0xd1);
                    } else if (cmd == (byte) 0xa1) {
                        NewParserStatus(dat, len);
                    } else if (cmd == (byte) 0xaa) {
                        RunningResult = 7;
                    } else if (cmd == (byte) 0xad) {
                        current_weight = common.GetShort(dat, 0);
                        if (debug_ice) Log.v("ICE-CTL", "ICE weight " + current_weight);
                    } else if (cmd == (byte) 0xa2) {
                        if (debug_ice) Log.v("ICE-CTL","Ack 0xA2 payice");
                        pay_ice_ok = true;
                        dat_A2 = null;
                        count_down_retry = -10;
                        LogMachine.getInstance().AddLog("ICE", "ACK 0xA2 payice");
                    } else if (cmd == (byte) 0xa4) {
                        dat_A4 = null;
                        dat_A4_Count = -1;
                        wait_mcu_ack = true;
                    } else if (cmd == (byte) 0xb2) {
                        configured = true;
                        LogMachine.getInstance().AddLog("ICE", "Ack send config");
                    } else if (cmd == (byte) 0xb0) {
                        String str = new String(dat, 0, len);
                        if (debug_ice) Log.v("ICE-CTL","LEN 0xB0 " + len + " str " + str);
                        if (str.contains("PIN reset"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BOARD_WAS_REBOOT.OnEvent(true);
                        LogMachine.getInstance().AddLog("ICE:", str);

                        // A plain contains("SF_FREEZING") would also match SF_FREEZING_EXT. The
                        // extra check keeps an extended-freezing message from restarting the
                        // freezing timer.
                        if (str.contains("SF_FREEZING") && !str.contains("SF_FREEZING_EXT")) {
                            dt_start_freezing = Calendar.getInstance().getTime();
                            dt_end_freezing = null;
                        } else if (str.contains("SF_IDLE")) {
                            dt_end_freezing = Calendar.getInstance().getTime();
                            // The probe snapshot reads soda_machine directly. If it is null, the
                            // exception handler logs it and datatrans.ACK is skipped for this
                            // frame.
                            snap_soda_probe1 = soda_machine.probe1;
                            snap_soda_probe2 = soda_machine.probe2;
                            snap_soda_water_probe1 = soda_machine.probe1_water;
                            if (dt_start_freezing != null) {
                                long lstart = dt_start_freezing.getTime();
                                long lend = dt_end_freezing.getTime();
                                // The duration is divided by 60 and then by 1000, which gives
                                // whole minutes. For example, 5,400,000 ms becomes 90,000 and then
                                // 90 minutes. It is only written when a freezing start was seen,
                                // so an SF_IDLE with no earlier SF_FREEZING stamps the end time
                                // and logs nothing.
                                time_min = (int) ((lend - lstart) / 60) / 1000;
                                common.RotationLogWriteFile("./sodalog", String.format("%s ถึง %s ระยะ %4d นาที P1=%d P2=%d Pwater=%d", common.GetTimeDateShortString(dt_start_freezing), common.GetTimeDateShortString(dt_end_freezing), time_min, snap_soda_probe1, snap_soda_probe2, snap_soda_water_probe1));
                            }
                        }

                        if (str.contains("Shutter Backward Moving timeout"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE.OnEvent(true, " ice moveing timeout ");
                        if (str.contains("Forward Moving timeout"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE.OnEvent(true, " ice moveing timeout ");
                        if (str.contains("wait_ice_stuck"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE.OnEvent(true, " wait_ice_stuck");
                        try {
                            int idx_bucket_pwm = str.indexOf("BucketPWM");
                            // A marker at index 0 is not handled, because only idx > 0 is
                            // accepted. The status log is written only when the value changes.
                            if (idx_bucket_pwm > 0) {
                                String pwm_val = str.substring(idx_bucket_pwm + 1);
                                if (bucket_pwm_previse_value.compareTo(pwm_val) != 0) {
                                    LogMachine.getInstance().AddLog("ICE-BK-PWM", "From " + bucket_pwm_previse_value + " to " + pwm_val);
                                    bucket_pwm_previse_value = pwm_val;
                                    DeviceManager.getInstance().StatusLog("ice-bklvl=" + pwm_val);
                                }
                            }
                        } catch (Exception ex) {
                            LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
                        }

                        serial_mgr.DLP_ACK_NOTI((byte) 0xb0);
                    } else if (cmd == (byte) 0xc7) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc7);
                        // The ack goes out even when no C7 was expected. If the payload has no
                        // byte, GotCommandC7 is still set and CommandC7ResultCode keeps its
                        // previous value.
                        if (WaitCommandC7) {
                            WaitCommandC7 = false;
                            GotCommandC7 = true;
                            try {
                                CommandC7ResultCode = dat[0];
                                LogMachine.getInstance().AddLog("ICE-REV", "Bucket -> " + dat[0]);
                            } catch (Exception eN) {
                            }
                            LogMachine.getInstance().AddLog("ICE-REV", "Bucket OK");
                        } else LogMachine.getInstance().AddLog("ICE-REV", "0xC7 wrong!");

                    } else if (cmd == (byte) 0xb4) {
                        dat_B4 = null;
                        count_down_b4 = -10;
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK B4");
                    } else if (cmd == (byte) 0xb3) {
                        dat_B3 = null;
                        // The B3 ack uses the same retry counter as the A2 ack.
                        count_down_retry = -10;
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK B3 ICE 2");
                    } else if (cmd == (byte) 0xb5) {
                        SendLastPercent();
                    } else if (cmd == (byte) 0xb6) {
                        // The tid is masked to 0..255 because the byte is signed.
                        serial_mgr.tid = dat[0] & 0x00ff;
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK B6 = " + serial_mgr.tid);
                    } else if (cmd == (byte) 0xb7) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack Push-Percent");
                    } else if (cmd == (byte) 0xbe) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBE");
                        // Only two-byte payloads are applied. Byte 0 picks the ice (1) or soda (2)
                        // valve, and other selectors are ignored.
                        if (dat.length == 2) {
                            LogMachine.getInstance().AddLog("ICE-REV"," 0xBE " + String.format("0x%X:0x%X", dat[0], dat[1]));
                            if (dat[0] == 1) ice_valve_st = (int) dat[1];
                            else if (dat[0] == 2) soda_valve_st = (int) dat[1];
                        }
                    } else if (cmd == (byte) 0xc9) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc9);
                        // One C9 completes both the pending pay wait and the pending bucket wait.
                        if (noti_pay_wait) {
                            LogMachine.getInstance().AddLog("ICE-REV", "noti_pay_wait");
                            noti_pay_wait = false;
                            noti_pay_finish = true;
                        }
                        if (WaitCommandC9) {
                            WaitCommandC9 = false;
                            GotCommandC9 = true;
                            LogMachine.getInstance().AddLog("ICE-REV", "Bucket OK 0xC9 ");
                        } else LogMachine.getInstance().AddLog("ICE-REV", "0xC9 wrong!");
                        LogMachine.getInstance().AddLog("ICE-REV", "0xC9 Dat=" + dat[0]);
                    } else if (cmd == (byte) 0xb8) {
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK 0xB8");
                    } else if (cmd == (byte) 0xc8) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc8);
                        LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xC8 " + dat[0]);
                        shutter_result = (int) dat[0];
                    } else if (cmd == (byte) 0xc5) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc5);
                        LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xC5 " + dat[0] + "|" + dat[1]);
                    } else if (cmd == (byte) 0xb9)
                    {
                        dat_b9 = null;
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xB9 ");
                    } else if (cmd == (byte) 0xc6)
                    {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc6);
                        LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xC6 " + dat[0]);
                        // The assignment sits inside the comparison. fail_number is always
                        // overwritten, and the change is only logged when the value differs.
                        if ((__soda_fail_number_noti = (int) dat[0]) != soda_machine.fail_number) {
                            LogMachine.getInstance().AddLog("SODA-CTL", "Failnun = " + soda_machine.fail_number + " " + __soda_fail_number_noti);
                        }
                        soda_machine.fail_number = __soda_fail_number_noti;//0xC6 notific

                    } else if (cmd == (byte) 0xba) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBA ");
                    } else if (cmd == (byte) 0xbb) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBB ");
                        ice_last_string_status = new String(dat, 0, len);
                    } else if (cmd == (byte) 0xbd) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBD ");
                        dat_BD = null;
                    } else if (cmd == (byte) 0xca) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xca);
                        // Repeated frames with the same tid are recorded once. The volume is in
                        // tenths of a millilitre, so 1234 becomes 123.4 ml.
                        if (recv_tid_water != dat[0]) {
                            LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xCA " + DeviceManager.enable_water_stock_use_flow);
                            recv_tid_water = dat[0];

                            int ml = common.GetShort(dat, 1);
                            float wal_f = ml / 10f;
                            LogMachine.getInstance().AddLog("ICE-REV", wal_f + " ml");
                            Recipe.getInstance().GetMaterial()
                                    .RecordMaterialFollowConfig(Recipe.getInstance().GetMaterial().GetMaterialWater(), 254, wal_f, 2000f);
                            DeviceManager.enable_water_stock_use_flow_ice = true;
                        } else {
                            LogMachine.getInstance().AddLog("ICE-REV", "Same tid=" + dat[0]);
                        }
                    } else if (cmd == (byte) 0xa0)
                    {
                        cmd_ack_A0();
                    } else if (cmd == (byte) 0xa3) {
                    } else if (cmd == (byte) 0xbc) {
                    } else if (cmd == (byte) 0xbf) {
                        LogMachine.getInstance().AddLog("SODA-REC", "ACK 0xBF");
                    } else if (cmd == (byte) 0xcb) //Soda Ice Self Recovery result
                    {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xcb);
                        soda_self_recovery_result = dat[0];
                        if (dat.length > 1) {
                            LogMachine.getInstance().AddLog("SODA-REC", "Result=" + dat[0] + " type=" + dat[1]);
                            // Only type 2 with result 1 re-enables material 1031. Type 1 does
                            // nothing beyond the log. The update time is stamped for every result.
                            if ((soda_self_recovery_type = dat[1]) == 1) {

                            } else if (soda_self_recovery_type == 2) {
                                if (soda_self_recovery_result == 1) {
                                    Recipe.getInstance().GetMaterial().__enable_material_user(1031, null, "enable from result melt success " + MainMenu.PrivateTag);
                                }
                            }
                        } else LogMachine.getInstance().AddLog("SODA-REC", "Result=" + dat[0]);
                        soda_self_recovery_type_last_update = common.GetDateNow();
                    } else if (cmd == (byte) 0xcc) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xcc);
                        LogMachine.getInstance().AddLog("ICE-TEST", "Result " + dat[0]);
                        // The masking passes the result on as 0..255.
                        __test_result_ice(dat[0] & 0xff);
                    } else if (cmd == 0x10)
                    {

                    } else LogMachine.getInstance().AddLog("ICE-REV", String.format("Unknow 0x%X", cmd));

                    // This runs for every command handled in DLP mode. An exception in any branch
                    // skips it. dat must be non-null here.
                    datatrans.ACK(cmd, dat.length);
                    return true;
                }
            } catch ( Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        } else LogMachine.getInstance().AddLog("ICE-REV", "CMD" + cmd + " Not ready");
        return true;
    }

}
