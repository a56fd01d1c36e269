/*
 * Drives a refill board over a serial link. It polls the board for its firmware version and
 * status, keeps a local copy of the board's limit switch, system mode, weight, LED and display
 * state, and sends LED, seven-segment, barcode and weight-scale commands to it. Repeated calls to
 * Trick1Sec step the REFILL_STAGE machine and send status requests, while replies and board events
 * arrive through callback, which updates that shared state and may change stage. SetStage is the
 * only place stg is assigned and the only place entry side effects run. Each version or status
 * request bumps request_counter and the matching replies clear it, so ten requests in a row
 * without a reply move the board to LOSTING.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.VendingRefillWeightScale;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements SerialReturn so that the ParserCallback built in Init hands every decoded frame to
 * callback; Trick1Sec, callback and the command methods all work on the instance fields below.
 */
public class RefillBoard implements ParserCallback.SerialReturn {
    /**
     * Static, so the full stack trace goes through AddLog only for the first exception Trick1Sec
     * catches across all instances; every later one goes to LogMon.
     */
    private static boolean first_time = false;
    ParserCallback cb;
    public InterfaceMaterialGetValueMonitor if_monitor;
    private RefillBoardIf rfl_bd_if;
    private SerialMgr serial_mgr;
    private int __recv_tid;

    public SerialMgr get_serial_mgr() {
        return serial_mgr;
    }

    /**
     * Trick1Sec's switch picks the next stage on each call, and Online, Ready and Refill report on
     * the current one.
     */
    public enum REFILL_STAGE {UNKNOWN, INIT, WORKING, LOSTING, RUNNING_MODE, REFILL_MODE, CALIBRATE_WS, CALIBRATE_WS_END, QUICK_TEST, STOP_ALL}
    /**
     * Null until Init calls SetStage(INIT); before that Online returns false and Trick1Sec ends in
     * its catch.
     */
    private REFILL_STAGE stg;

    /**
     * Firmware version as major*100+minor from the last cmd 2 reply, or -1 before any reply and
     * after entering LOSTING; compared with the version_support_* thresholds to pick reply and
     * button formats.
     */
    private int version_check = -1;
    /**
     * Same version as major*1000+minor, used only for logging; e.g. bytes 10 and 6 give 1006 in
     * version_check and 10006 here.
     */
    private int version_check2;
    private String __version;
    /**
     * Filled from status bytes 3–13 only on hold-capable firmware and only when the reported
     * switch differs; stays "-" until then.
     */
    private String serial_number = "-";
    /**
     * Set by the version reply and cleared on entering INIT; Trick1Sec leaves INIT for QUICK_TEST
     * once it is true.
     */
    private boolean is_initial = false;

    /**
     * Init replaces this with a fresh scheduler bound to the new SerialMgr.
     */
    DataTransferSch datatrans = new DataTransferSch();
    /**
     * Init replaces this too, so LED states, weight, mode and digit count return to their
     * defaults.
     */
    RefillBoardData rfb = new RefillBoardData();

    /**
     * While true, GetLimitSwitch reports 1 whatever the board sends; the received value is still
     * stored and shown on the monitor line.
     */
    private boolean is_bypass_limit_switch = true;
    /**
     * Trick1Sec calls left before CALIBRATE_WS gives up and returns to RUNNING_MODE; SetStage
     * loads 300.
     */
    private int count_down_cal_stg = 0;
    /**
     * Calls left in QUICK_TEST; SetStage loads 5, and each call sends one status request until the
     * count reaches 0.
     */
    private int count_down_quick_test = 0;
    private int count_down_running = 0;
    /**
     * Consecutive CALIBRATE_WS calls with the switch at 0 still allowed before STOP_ALL; starts at
     * 5 and goes back to 5 whenever the switch reads anything else.
     */
    private int count_down_running_to_cancel = 5;
    private int count_up_barcode_on_stay = 0;

    /**
     * Indices into rfb.led_list; the loops in this class run 0 through LED_STEP4, so slots 6 and 7
     * of the eight change only through rfb-led-set.
     */
    public static int LED_WAIT = 0;
    public static int LED_READY = 1;
    public static int LED_STEP1 = 2;
    public static int LED_STEP2 = 3;
    public static int LED_STEP3 = 4;
    public static int LED_STEP4 = 5;

    /**
     * Trick1Sec sends a status request when this passes 3: first on the fifth call, where it has
     * reached 4, then on every fourth call after that.
     */
    private int get_status_counter = 0;
    /**
     * Incremented by get_version and get_status and cleared by the cmd 2 and cmd 48 replies;
     * reaching MAX_REQUEST_COUNT moves the board to LOSTING.
     */
    private int request_counter = 0;
    public static final int MAX_REQUEST_COUNT = 10;

    public static final int MODE_UNKNOWN = -1;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_CALIBRATE = 1;
    public static final int MODE_FACTORY = 2;
    public static final int MODE_OFFLINE = 3;

    /**
     * Position of the odd LED in the calibration chase and in hardware test mode; both share it,
     * so its value carries over between them.
     */
    private int test_hw_led_idx = 0;
    /**
     * Index of the single lit LED chosen with BACK and NEXT in RUNNING_MODE, wrapping between 0
     * and LED_STEP4; reset to 0 on entering RUNNING_MODE.
     */
    private int save_led_status_index = 0;
    /**
     * Set by rfb-mode=test. On older firmware it sends button events to the hardware-test
     * handling; entering WORKING clears it.
     */
    private boolean test_hw = false;
    private boolean normal_mode = false;

    /**
     * Set by rfb-ws-mode=start; while true, RUNNING_MODE copies the latest weight to the display
     * on each Trick1Sec call.
     */
    private boolean ws_to_7seg = false;
    /**
     * Last string sent to the display, used so that only changes are logged, and shown on the
     * monitor line.
     */
    private String save_7_str = "";

    private static final int count_down_running_max = 10;

    /**
     * Local copy of what the board last reported or was last told.
     */
    public class RefillBoardData {
        int home_limit_switch;
        int current_gram = 0;
        /**
         * All eight slots are packed into one byte by LedSet.
         */
        boolean[] led_list = new boolean[8];
        /**
         * Stays -1 until the first status reply supplies byte 1.
         */
        int system_mode = -1;
        /**
         * Digit count from status byte 2, read only on firmware at or above
         * version_support_digit_7segment and only when the switch value differs; 4 selects
         * four-digit formatting, and any other value, including the initial 0, gives three digits.
         */
        int digit_7segment = 0;
    }

    private void SetLimitSwitch(int set) {
        rfb.home_limit_switch = set;
    }

    /**
     * Every stage decision and the change check in callback read the switch through here, so the
     * bypass affects both.
     */
    private int GetLimitSwitch() {
        if (is_bypass_limit_switch) {
            return 1;
        }
        return rfb.home_limit_switch;
    }


    /**
     * Logs the transition, runs the entry actions for the new stage, and only then stores it, so
     * code called during the actions still sees the old stg. Calling it with the current stage
     * re-runs the entry actions, which callback relies on after a version reply. UNKNOWN and
     * CALIBRATE_WS_END have no case and only change stg.
     */
    public void SetStage(REFILL_STAGE stage, String by) {
        VendingRefillWeightScale.PrintLog("stg="+stg+" -> "+stage+" by="+by);
        LogMachine.getInstance().AddLog("RFL-CTL", "stg="+stg+" -> "+stage+" by="+by);
        switch (stage) {
            case WORKING:
                // Clears hardware test mode, turns every LED off and sends the blank display
                // string.
                test_hw=false;
                led_setbit(0, false);
                led_setbit(1, false);
                led_setbit(2, false);
                led_setbit(3, false);
                led_setbit(4, false);
                led_setbit(5, false);
                FlushLed();
                // The rfb-… strings use the keys that __COMMAND_LINE handles; here they are handed
                // to CoffeeControl instead of being applied directly.
                CoffeeControl.getInstance().add_cmd("rfb-7-set=   .");
                break;
            case RUNNING_MODE:
                // Only firmware that reports hold events gets its per-button states reset, which
                // drops any press that was still in progress.
                if (version_check >= version_support_hold_button) {
                    button_stage = InitButtonStage(1);
                }
                led_setbit(LED_WAIT, true);
                led_setbit(LED_READY, false);
                led_setbit(LED_STEP1, false);
                led_setbit(LED_STEP2, false);
                led_setbit(LED_STEP3, false);
                led_setbit(LED_STEP4, false);
                FlushLed();
                // Queues zeros on the display, a tare and the start of weight polling;
                // rfb-ws-mode=start is also the key that sets ws_to_7seg in __COMMAND_LINE.
                CoffeeControl.getInstance().add_cmd("rfb-7-set=000.");
                CoffeeControl.getInstance().add_cmd("rfb-set-zero=v");
                CoffeeControl.getInstance().add_cmd("rfb-ws-mode=start");
                // Index 0 matches the LED_WAIT bit just lit, so the first NEXT press moves the
                // light to LED_READY.
                save_led_status_index = 0;
                count_down_running = count_down_running_max;
                break;
            case QUICK_TEST:
                // All segments and LEDs stay on while Trick1Sec counts five calls down, then it
                // picks RUNNING_MODE or WORKING.
                Segment7SetStr("8.8.8.");
                led_setbit(0, true);
                led_setbit(1, true);
                led_setbit(2, true);
                led_setbit(3, true);
                led_setbit(4, true);
                led_setbit(5, true);
                FlushLed();
                count_down_quick_test = 5;
                break;
            case CALIBRATE_WS:
                // 300 Trick1Sec calls before calibration times out; SetZero is queued directly,
                // while the polling start goes through add_cmd.
                count_down_cal_stg = 300;
                SetZero();
                CoffeeControl.getInstance().add_cmd("rfb-ws-mode=start");
                break;
            case REFILL_MODE:
                if (version_check >= version_support_hold_button) {
                    button_stage = InitButtonStage(2);
                }
                break;
            case LOSTING:
                // Forgetting the version makes every firmware check fail until a new version
                // reply, so status and button frames are handled in the oldest format.
                version_check = -1;
                break;
            case STOP_ALL:
                // Turns the LEDs off and queues tare, poll stop, barcode off and a blank display;
                // Trick1Sec has no STOP_ALL case, so only __COMMAND_LINE or the lost check move
                // the board on.
                led_setbit(LED_WAIT, false);
                led_setbit(LED_READY, false);
                led_setbit(LED_STEP1, false);
                led_setbit(LED_STEP2, false);
                led_setbit(LED_STEP3, false);
                led_setbit(LED_STEP4, false);
                FlushLed();
                CoffeeControl.getInstance().add_cmd("rfb-set-zero=v");
                CoffeeControl.getInstance().add_cmd("rfb-ws-mode=stop");
                CoffeeControl.getInstance().add_cmd("rfb-barcode=off");
                CoffeeControl.getInstance().add_cmd("rfb-7-set=      ");
                break;
            case INIT:
                // Clearing is_initial makes Trick1Sec keep sending version requests until a fresh
                // cmd 2 reply arrives.
                is_initial = false;
                break;
        }
        stg = stage;
    }

    public int GetVersion() {
        return version_check;
    }

    public String GetSerialNumber() {
        return serial_number;
    }

    public void PrintVersion() {
        VendingRefillWeightScale.PrintLog(String.format("version=%s.%s", version_check, version_check2));
    }

    public boolean CheckInitial() {
        if (is_initial) {
            PrintVersion();
        }
        return is_initial;
    }

    /**
     * True in WORKING, RUNNING_MODE, CALIBRATE_WS, STOP_ALL and REFILL_MODE; false in INIT,
     * LOSTING, QUICK_TEST, CALIBRATE_WS_END, UNKNOWN and before Init.
     */
    public boolean Online() {
        if (stg == REFILL_STAGE.WORKING) {
            return true;
        } else if (stg == REFILL_STAGE.RUNNING_MODE) {
            return true;
        } else if (stg == REFILL_STAGE.CALIBRATE_WS) {
            return true;
        } else if (stg == REFILL_STAGE.STOP_ALL) {
            return true;
        } else if (stg == REFILL_STAGE.REFILL_MODE) {
            return true;
        }

        return false;
    }

    public boolean Ready() {
        if (stg == REFILL_STAGE.RUNNING_MODE) {
            return true;
        }
        return false;
    }

    public boolean Refill() {
        if (stg == REFILL_STAGE.REFILL_MODE) {
            return true;
        }
        return false;
    }

    public REFILL_STAGE GetStage() {
        return stg;
    }

    /**
     * Raw system mode byte from the last status reply, or -1 before any.
     */
    public int Mode() {
        return rfb.system_mode;
    }

    public int RequestCounter() {
        return request_counter;
    }

    /**
     * One controller step: periodic status polling, a monitor line, the transition for the current
     * stg, a datatrans tick, and the lost-board check at the end. Every exception, including those
     * caused by a null serial_mgr before Init, is caught and logged so the caller can keep
     * calling.
     */
    public void Trick1Sec() {
        try {
            // No status polling in INIT, which sends version requests instead.
            if (stg != REFILL_STAGE.INIT) {
                if (get_status_counter > 3) {
                    get_status_counter = 0;
                    get_status();
                }
                get_status_counter++;
            }


            // Builds e.g. " 1, 0, 0, 0, 0, 0," from the six LEDs for monitor slot 48.
            String led_str = "";
            for (int i = 0; i <= LED_STEP4; i++) {
                if (rfb.led_list[i]) {
                    led_str += " 1,";
                } else {
                    led_str += " 0,";
                }
            }
            LogMachine.getInstance().SetMonitor(48, "STG=" + stg + " v=" + version_check2 + " mode=" + rfb.system_mode + " lim=" + rfb.home_limit_switch + " ws=" + rfb.current_gram + " [" + save_7_str + "] [" + led_str + "]");

            switch (stg) {
                case INIT:
                    // Init runs again whenever the serial manager has no dlp_api, which also
                    // replaces datatrans and rfb.
                    if (serial_mgr.dlp_api == null) {
                        Init();
                        LogMachine.getInstance().AddLog("RFL-CTL", "reinit");
                    }

                    // A version request goes out on every INIT call until the reply sets
                    // is_initial; each one counts toward the lost limit, so ten calls without a
                    // reply end in LOSTING.
                    get_version();
                    if (CheckInitial()) {
                        SetStage(REFILL_STAGE.QUICK_TEST, "default");
                    }

                    datatrans.SetSerial(serial_mgr, "RFL-CTL");
                    break;
                case LOSTING:
                    // No requests are sent in LOSTING, so the counter drops below the limit only
                    // when a version or status reply clears it; the board then goes back through
                    // INIT.
                    if (request_counter < MAX_REQUEST_COUNT) {
                        SetStage(REFILL_STAGE.INIT, " test");
                    }
                    break;
                case WORKING:
                    if (GetLimitSwitch() == 1) { // raising
                        SetStage(REFILL_STAGE.RUNNING_MODE, " test");
                    }
                    break;
                case RUNNING_MODE:
                    if (GetLimitSwitch() == 0) { // defalt
                        SetStage(REFILL_STAGE.WORKING, " test");
                    }
                    count_down_running--;
                    if (count_down_running <= 0) {
                        count_down_running = count_down_running_max;
                    }

                    // Mirrors the latest weight to the display; ConvertGramTo7Segment picks three-
                    // or four-digit format from rfb.digit_7segment.
                    if (ws_to_7seg) {
                        Segment7SetStr(ConvertGramTo7Segment(rfb.current_gram));
                    }
                    break;
                case CALIBRATE_WS_END:
                    // Chase with every LED lit except the one at test_hw_led_idx, which steps from
                    // 0 to 5 and wraps. This stage has no exit here; a quick ESC press or a CLI
                    // command returns to RUNNING_MODE.
                    test_hw_led_idx++;
                    if (test_hw_led_idx > LED_STEP4) {
                        test_hw_led_idx = 0;
                    }

                    for (int i = 0; i <= LED_STEP4; i++) {
                        if (test_hw_led_idx == i) {
                            led_setbit(i, false);
                        } else {
                            led_setbit(i, true);
                        }
                    }
                    FlushLed();
                    break;
                case CALIBRATE_WS:
                    // Five consecutive calls with the switch at 0 abort calibration into STOP_ALL.
                    if (GetLimitSwitch() == 0) { // defalt
                        if (count_down_running_to_cancel > 0) {
                            count_down_running_to_cancel--;
                            if (count_down_running_to_cancel == 0) {
                                SetStage(REFILL_STAGE.STOP_ALL, " stop-all");
                            }
                        }
                    } else {
                        count_down_running_to_cancel = 5;
                    }


                    test_hw_led_idx++;
                    if (test_hw_led_idx > LED_STEP4) {
                        test_hw_led_idx = 0;
                    }

                    for (int i = 0; i <= LED_STEP4; i++) {
                        if (test_hw_led_idx == i) {
                            led_setbit(i, false);
                        } else {
                            led_setbit(i, true);
                        }
                    }
                    FlushLed();


                     // Shows the live weight during calibration, whether or not ws_to_7seg is set.
                     Segment7SetStr(ConvertGramTo7Segment(rfb.current_gram));

                    // On the call that brings 300 down to 0 the stage returns to RUNNING_MODE,
                    // which also reapplies its LED and tare setup.
                    if (count_down_cal_stg > 0) {
                        count_down_cal_stg--;
                    }
                    if (count_down_cal_stg == 0) {
                        SetStage(REFILL_STAGE.RUNNING_MODE, " timeout stg");
                    }
                    break;
                case QUICK_TEST:
                    // Each of the five calls sends an extra status request. The call that brings
                    // the count to 0 also makes the stage decision, using whatever switch value
                    // the replies have stored by then.
                    if (count_down_quick_test > 0) {
                        count_down_quick_test--;
                        get_status();
                    }
                    if (count_down_quick_test == 0) {
                        if (GetLimitSwitch() == 1) { // raising
                            SetStage(REFILL_STAGE.RUNNING_MODE, " test");
                        } else {
                            SetStage(REFILL_STAGE.WORKING, " test");
                        }
                    }
                    break;
                case REFILL_MODE:
                    if (GetLimitSwitch() == 0) {
                        SetStage(REFILL_STAGE.WORKING, " test");
                    }
                    break;
            }
            // The scheduler tick runs after the stage step on every call, whatever the stage.
            datatrans.Trick1Sec();


            // Checked after the stage step, so a stage entered in this call is replaced by LOSTING
            // if the limit is already reached; the monitor text then shows LOSTING.
            if ((stg != REFILL_STAGE.LOSTING) && (request_counter >= MAX_REQUEST_COUNT)) {
                SetStage(REFILL_STAGE.LOSTING, "lost");
                LogMachine.getInstance().SetMonitor(48, " Refill board not found [" + stg + "]");
            }
        } catch (Exception ex) {
            if (!first_time) {
                LogMachine.getInstance().AddLog("EXCP", android.util.Log.getStackTraceString(ex));
                first_time = true;
            } else {
                LogMachine.getInstance().LogMon("EXCP", android.util.Log.getStackTraceString(ex));
            }
        }
    }

    /**
     * Sends the one-byte request 1 straight through dlp_send rather than datatrans; the answer is
     * handled as cmd 2 in callback, and the request counts toward request_counter.
     */
    public void get_version() {
        int length = 5;
        byte[] dat = new byte[length];

        dat[0] = 1;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);

        request_counter++;
    }

    /**
     * Sends request 48 with the current transaction id in byte 1, then advances the id with
     * NextTID(15); the reply is handled under cmd 48 in callback.
     */
    public void get_status() {
        int length = 5;
        byte[] dat = new byte[length];

        dat[0] = 48;
        dat[1] = (byte) serial_mgr.getTID();
        serial_mgr.NextTID(15);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);

        request_counter++;
    }

    @Override
    public boolean callback(byte cmd, byte[] dat, int len) {
        LogMachine.getInstance().LogMon("RFL-DAT", "cmd=" + String.format("0x%X", cmd) + " len=" + len);
        int gram;
        if (cmd == 2) {
            __version = "" + ((int) dat[0]) + "." + ((int) dat[1]);
            // e.g. dat 10 and 6 give "10.6", version_check 1006 and version_check2 10006; bytes
            // are signed, so values above 127 come out negative.
            version_check = (dat[0] * 100) + dat[1];
            version_check2 = (dat[0] * 1000) + dat[1];
            is_initial = true;
            request_counter = 0;
            // A version reply while running is logged as "usb replug", so RUNNING_MODE's entry
            // commands are sent again; in REFILL_MODE the listener is told through OnReset.
            if (stg == REFILL_STAGE.RUNNING_MODE) {
                SetStage(stg, "usb replug");
            } else if (stg == REFILL_STAGE.REFILL_MODE) {
                if (rfl_bd_if != null) {
                    rfl_bd_if.OnReset("usb replug");
                }
            }
        } else if (cmd == 48) {
            Log.v("RFL-DAT", "dat[0] = " + dat[0]);
            // The optional fields are parsed only when the reported switch differs from
            // GetLimitSwitch(), which is 1 while the bypass is on.
            if (GetLimitSwitch() != dat[0]) { //if limit switch change
                if(version_check >= version_support_hold_button) {
                    // Hold-capable firmware sends the digit count in byte 2 and an 11-byte serial
                    // number in bytes 3–13, which is decoded with the platform default charset.
                    rfb.digit_7segment = (dat[2]);
                    byte[] bytes_sn = {
                            dat[3], dat[4],
                            dat[5], dat[6],
                            dat[7], dat[8],
                            dat[9], dat[10],
                            dat[11], dat[12],
                            dat[13]
                    };
                    serial_number = new String(bytes_sn);

                    LogMachine.getInstance().AddLog("RFL-DAT",
                            String.format(" Home limit switch change dat=%s,%s,%s,%s stg=%s",
                            dat[0], dat[1], dat[2], serial_number, stg));
                }
                else if (version_check >= version_support_digit_7segment) {
                    // Firmware from version_support_digit_7segment up to just below
                    // version_support_hold_button sends only the digit count.
                    rfb.digit_7segment = (dat[2]);

                    LogMachine.getInstance().AddLog("RFL-DAT",
                            String.format(" Home limit switch change dat=%s,%s,%s stg=%s",
                                    dat[0], dat[1], dat[2], stg));
                } else {
                    LogMachine.getInstance().AddLog("RFL-DAT", String.format(" Home limit switch change dat=%s,%s stg=%s", dat[0], dat[1], stg));
                }

            }
            // Switch and mode are stored on every status reply, whatever the firmware.
            SetLimitSwitch(dat[0]);

            if (rfb.system_mode != dat[1]) {
                LogMachine.getInstance().AddLog("RFL-DAT", " system mode change " + (int) dat[1]);
            }
            rfb.system_mode = dat[1];
            request_counter = 0;
        } else if (cmd == 56) {
            serial_mgr.DLP_ACK_NOTI((byte) 56);
            // msec comes from bytes 1–2 through common.GetShort; dat[0] is the button id (1 ESC, 2
            // BACK, 3 NEXT, 4 SET) and dat[3] the action code that ActionButtonStage reads.
            int msec = common.GetShort(dat, 1);

            // Hold-capable firmware reports push, hold and release separately, so the per-button
            // state machine classifies the press instead of msec.
            if (version_check >= version_support_hold_button) {

                LogMachine.getInstance().AddLog("RFL-CTL",
                        "pushbt=" + dat[0] + " msec=" + msec +
                        "action="+dat[3]);

                int button_result = 0;

                try {
                    // A failure here, e.g. a button id outside 1–4 whose map entry is null, is
                    // only logged and leaves the result at NOTHING, so no action follows.
                    button_result = ActionButtonStage(dat[0], dat[3], msec);
                } catch (Exception ex) {
                    VendingRefillWeightScale.PrintLog(
                            String.format("ActionButtonStage: err=%s", ex));
                }

                // In RUNNING_MODE, BACK and NEXT move the single lit LED one step with wrap-around
                // (0 back to 5, 5 on to 0), SET tares and shows a text, and ESC shows another
                // text; long presses do nothing here.
                if (stg == REFILL_STAGE.RUNNING_MODE) {
                    if (dat[0] == 2 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        if (save_led_status_index > 0) {
                            save_led_status_index--;
                        } else {
                            save_led_status_index = LED_STEP4;
                        }
                        for (int i = 0; i <= LED_STEP4; i++) {
                            if (save_led_status_index == i) {
                                led_setbit(i, true);
                            } else {
                                led_setbit(i, false);
                            }
                        }
                        LedSet(rfb.led_list);
                    }else if (dat[0] == 3 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        save_led_status_index++;
                        if (save_led_status_index > LED_STEP4) {
                            save_led_status_index = LED_WAIT;
                        }

                        for (int i = 0; i <= LED_STEP4; i++) {
                            if (save_led_status_index == i) {
                                led_setbit(i, true);
                            } else {
                                led_setbit(i, false);
                            }
                        }
                        LedSet(rfb.led_list);
                    }else if (dat[0] == 4 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        SetZero();
                        Segment7SetStr("5ET.");
                    } else if (dat[0] == 1 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        Segment7SetStr("E5C.");
                    }
                } else if (stg == REFILL_STAGE.CALIBRATE_WS) {
                    // During calibration SET calibrates, shows a text and moves to
                    // CALIBRATE_WS_END, while ESC returns to RUNNING_MODE.
                    if (dat[0] == 4 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        CalibrateWeightScale();
                        Segment7SetStr("out");
                        SetStage(REFILL_STAGE.CALIBRATE_WS_END ,"Set");
                    } else if (dat[0] == 1 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        SetStage (REFILL_STAGE.RUNNING_MODE , "Set");
                    }
                } else if (stg == REFILL_STAGE.CALIBRATE_WS_END) {
                    if (dat[0] == 1 && button_result == BUTTON_RESULT_PUSH_QUICK) {
                        SetStage (REFILL_STAGE.RUNNING_MODE , "Set");
                    }
                } else if (stg == REFILL_STAGE.REFILL_MODE) {
                    // In REFILL_MODE quick and long presses go to separate listener methods;
                    // NOTHING results, such as the release after a long press, are dropped.
                    if (rfl_bd_if != null) {
                        if (button_result == BUTTON_RESULT_PUSH_QUICK) {
                            rfl_bd_if.OnButton(dat[0]);
                        } else if (button_result == BUTTON_RESULT_PUSH_LONG) {
                            rfl_bd_if.OnLongButton(dat[0]);
                        }
                    }
                }
            } else {
                // Older firmware: a press counts as quick below 2000 ms, and exactly 2000 ms
                // matches neither the quick test nor the over-2000 tests.
                LogMachine.getInstance().AddLog("RFL-CTL", "pushbt=" + dat[0] + " msec=" + msec);

                // Hardware test mode: SET held over 2000 ms leaves it for RUNNING_MODE, and ESC
                // held over 2000 ms turns all LEDs off and queues a display string; BACK and NEXT
                // move one lit LED, clamped at 0 and LED_STEP4 instead of wrapping.
                if (test_hw) {
                    if (dat[0] == 4 && msec > 2000) {
                        test_hw = false;
                        normal_mode = true;
                        SetStage(REFILL_STAGE.RUNNING_MODE, " button set");
                    } else if (dat[0] == 1 && msec > 2000) {
                        led_setbit(0, false);
                        led_setbit(1, false);
                        led_setbit(2, false);
                        led_setbit(3, false);
                        led_setbit(4, false);
                        led_setbit(5, false);
                        FlushLed();
                        CoffeeControl.getInstance().add_cmd("rfb-7-set=A.B.C");
                    }

                    if (dat[0] == 2 && msec < 2000) {
                        if (test_hw_led_idx > 0) {
                            test_hw_led_idx--;
                        }

                        for (int i = 0; i <= LED_STEP4; i++) {
                            if (test_hw_led_idx == i) {
                                led_setbit(i, true);
                            } else {
                                led_setbit(i, false);
                            }
                        }

                        LedSet(rfb.led_list);
                    } else if (dat[0] == 3 && msec < 2000) {
                        test_hw_led_idx++;

                        if (test_hw_led_idx >= LED_STEP4) {
                            test_hw_led_idx = LED_STEP4;
                        }

                        for (int i = 0; i <= LED_STEP4; i++) {
                            if (test_hw_led_idx == i) {
                                led_setbit(i, true);
                            } else {
                                led_setbit(i, false);
                            }
                        }
                        LedSet(rfb.led_list);
                    }
                } else {
                    // Outside test mode this mirrors the hold-capable branch, with msec below 2000
                    // standing in for a quick press.
                    if (stg == REFILL_STAGE.RUNNING_MODE) {
                        if (dat[0] == 2 && msec < 2000) {
                            if (save_led_status_index > 0) {
                                save_led_status_index--;
                            } else {
                                save_led_status_index = LED_STEP4;
                            }
                            for (int i = 0; i <= LED_STEP4; i++) {
                                if (save_led_status_index == i) {
                                    led_setbit(i, true);
                                } else {
                                    led_setbit(i, false);
                                }
                            }
                            LedSet(rfb.led_list);
                        }else if (dat[0] == 3 && msec < 2000) {
                            save_led_status_index++;
                            if (save_led_status_index > LED_STEP4) {
                                save_led_status_index = LED_WAIT;
                            }

                            for (int i = 0; i <= LED_STEP4; i++) {
                                if (save_led_status_index == i) {
                                    led_setbit(i, true);
                                } else {
                                    led_setbit(i, false);
                                }
                            }
                            LedSet(rfb.led_list);
                        }else if (dat[0] == 4 && msec < 2000) {
                            SetZero();
                            Segment7SetStr("5ET.");
                        } else if (dat[0] == 1 && msec < 2000) {
                            Segment7SetStr("E5C.");
                        }
                    } else if (stg == REFILL_STAGE.CALIBRATE_WS) {
                        if (dat[0] == 4 && msec < 2000) {
                            CalibrateWeightScale();
                            Segment7SetStr("out");
                            SetStage(REFILL_STAGE.CALIBRATE_WS_END ,"Set");
                        } else if (dat[0] == 1 && msec < 2000) {
                            SetStage (REFILL_STAGE.RUNNING_MODE , "Set");
                        }
                    } else if (stg == REFILL_STAGE.CALIBRATE_WS_END) {
                        if (dat[0] == 1 && msec < 2000) {
                            SetStage (REFILL_STAGE.RUNNING_MODE , "Set");
                        }
                    } else if (stg == REFILL_STAGE.REFILL_MODE) {
                        // REFILL_MODE listeners get the raw button id and duration through
                        // OnOldButton.
                        if (rfl_bd_if != null) {
                            rfl_bd_if.OnOldButton(dat[0], msec);
                        }
                    }
                }
            }
        } else if (cmd == 57) {
            serial_mgr.DLP_ACK_NOTI((byte) 57);
            // The whole payload is the barcode text in the default charset; it is forwarded only
            // in REFILL_MODE, where the scanner is switched off after each read.
            String barcode_str = new String(dat, 0, len);
            LogMachine.getInstance().AddLog("RFL-CTL", "bar[" + barcode_str + "]");
            if (stg == REFILL_STAGE.REFILL_MODE) {
                BarCode(false);
                if (rfl_bd_if != null) {
                    rfl_bd_if.OnBarCode(barcode_str);
                }
            }
        } else if (cmd == 53) {
            serial_mgr.DLP_ACK_NOTI((byte) 53);
            // Signed weight from bytes 0–1; logged only when it changes, stored in every stage and
            // passed to the listener only in REFILL_MODE.
            gram = common.GetShortCanNeg(dat, 0);
            if (rfb.current_gram != gram) {
                LogMachine.getInstance().AddLog("RFL-CTL", "WS#[" + gram + "]");
            }
            rfb.current_gram = gram;
            if (stg == REFILL_STAGE.REFILL_MODE) {
                if (rfl_bd_if != null) {
                    rfl_bd_if.OnWeight(gram);
                }
            }
        } else if (cmd == 52) {
            // This frame carries the weight from offset 1 and is read with GetShort rather than
            // GetShortCanNeg; it is acknowledged through datatrans.ACK, not DLP_ACK_NOTI.
            gram = common.GetShort(dat, 1);

            if (rfb.current_gram != gram) {
                LogMachine.getInstance().AddLog("RFL-CTL", "WS![" + gram + "]");
            }
            rfb.current_gram = gram;
            datatrans.ACK(cmd, len);
        } else if (cmd == 63) {
            // Free text from the board, copied into the log before the acknowledgement.
            String str_log = new String(dat, 0, len);
            LogMachine.getInstance().AddLog("RFL-CTL", str_log);
            serial_mgr.DLP_ACK_NOTI((byte) 63);
        } else {
            // Every other command byte ends here, including 49, 50, 51, 54, 55 and 58, which the
            // commands queued through datatrans.add use.
            datatrans.ACK(cmd, len);
        }
        return true;
    }

    @Override
    public String checkfirmware() {
        return "";
    }

    @Override
    public String isUpgrade() {
        return "";
    }

    /**
     * Builds a fresh parser callback and serial manager for the refill board link, then new
     * datatrans and rfb, and enters INIT. An exception is logged and stops the remaining
     * assignments.
     */
    public void Init() {
        try {
            cb = new ParserCallback(this);
            serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_BOARD_REFILL, cb, SerialMgr.SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E);
            datatrans = new DataTransferSch();
            rfb = new RefillBoardData();
            datatrans.SetSerial(serial_mgr, "RFB-CTL");
            SetStage(REFILL_STAGE.INIT, "Init");
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", android.util.Log.getStackTraceString(ex));
        }
    }

    /**
     * The holder class creates the instance the first time getInstance touches it, and JVM class
     * initialization makes that happen once; it does not call Init.
     */
    public static RefillBoard getInstance() {
        return staticRefillBoard.instance;
    }

    public void SetMonitor(InterfaceMaterialGetValueMonitor monitor) {
        if_monitor = monitor;
    }

    /**
     * Packs command 54 and up to six characters, one byte each, into a seven-byte frame: shorter
     * strings leave zero bytes and longer ones are cut at six, e.g. "8.8.8." fills all six; the
     * byte cast keeps only the low eight bits of each char.
     */
    public void Segment7SetStr(String str) {
        int length = 7;
        byte[] dat = new byte[length];
        dat[0] = 54;
        for (int i = 0; i < 6; i++) {
            if (i < str.length()) {
                dat[i + 1] = (byte) str.charAt(i);
            } else {
                break;
            }
        }
        // Only changed text is logged, but the frame is queued every time.
        if (save_7_str.compareTo(str) != 0) {
            LogMachine.getInstance().AddLog("RFL-CTL", "7 set " + str);
        }
        save_7_str = str;

        serial_mgr.NextTID(15);
        // Reinitialises the link when the serial manager has lost its API, so the frame goes to
        // the new datatrans.
        if (serial_mgr.dlp_api == null) {
            Init();
            LogMachine.getInstance().AddLog("RFL-CTL", "reinit");
        }

        datatrans.add(dat, dat.length,
                3,
                1,
                (byte) 54,
                true,
                true);
    }

    /**
     * Fits a weight to the display: with 4 digits, -999 to 9999 print as plain numbers, and with 3
     * digits -99 to 999 do. Larger values are grouped and cut, e.g. 12345 on four digits becomes
     * "1.2345" and is cut to "1.234", and 1234 on three digits becomes "1.234" and is cut to
     * "1.23".
     */
    public String ConvertGramTo7Segment(int gram) {
        String n;
        if (rfb.digit_7segment == 4) {

            if (gram >= -999 && gram <= 9999) {
                return "" + gram;
            }

            // DecimalFormat takes its grouping symbol from the default locale, and the replace
            // below swaps that symbol for '.'.
            DecimalFormat formatter = new DecimalFormat("#,####");
            String str_n = formatter.format(gram);
            str_n = str_n.replace(formatter.getDecimalFormatSymbols().getGroupingSeparator(), '.');
            // Cut at five characters for four digits; the three-digit branches cut at four.
            if (str_n.length() >= 6) {
                str_n = str_n.substring(0, 5);
            }
            return str_n;
        } else {
            if (gram >= -99 && gram <= 999) {
                return "" + gram;
            } else if (gram >= -999 && gram <= -100) {
                // Three-digit negatives below -99 show "-0." plus the magnitude, cut to four
                // characters: -150 gives "-0.150" and then "-0.1".
                n = "-0." + (gram * -1);

                if (n.length() >= 5) {
                    n = n.substring(0, 4);
                }
                return n;
            } else {
                DecimalFormat formatter = new DecimalFormat("#,###");

                String str_n = formatter.format(gram);
                str_n = str_n.replace(formatter.getDecimalFormatSymbols().getGroupingSeparator(), '.');
                if (str_n.length() >= 5) {
                    str_n = str_n.substring(0, 4);
                }
                return str_n;
            }
        }
    }

    /**
     * Sends command 55 with the LED array packed into byte 1 by common.BooleanToBit; only two of
     * the five bytes are queued.
     */
    public void LedSet(boolean[] led) {
        int length = 5;
        byte[] dat = new byte[length];
        dat[0] = 55;
        dat[1] = common.BooleanToBit(led);

        LogMachine.getInstance().AddLog("RFL-CTL", "LED set " + String.format("0x%x", (byte) dat[1]));

        serial_mgr.NextTID(15);
        datatrans.add(dat, 2,
                3,
                1,
                (byte) 55,
                true,
                true);
    }

    /**
     * No range check: an index outside 0–7, which rfb-led-set can pass, throws
     * ArrayIndexOutOfBoundsException. Only the local copy changes until FlushLed or LedSet sends
     * it.
     */
    public void led_setbit(int i, boolean setbit) {
        rfb.led_list[i] = setbit;
    }

    public void FlushLed() {
        LedSet(rfb.led_list);
    }

    /**
     * Command 58 with 0x01 to enable and 0x02 to disable; callback itself sends the disable after
     * each barcode read in REFILL_MODE.
     */
    public void BarCode(boolean en) {
        int length = 5;
        byte[] dat = new byte[length];
        dat[0] = 58;
        if (en) {
            dat[1] = 0x01;
        } else {
            dat[1] = 0x02;
        }

        LogMachine.getInstance().AddLog("RFL-CTL", "Set BarCode " + en);

        serial_mgr.NextTID(15);
        datatrans.add(dat, 2,
                3,
                1,
                (byte) 58,
                true);
    }

    /**
     * One-byte command 52; callback's cmd 52 branch reads a weight from frames with this same
     * byte.
     */
    public void ReadWeight() {
        int length = 5;
        byte[] dat = new byte[length];

        dat[0] = 52;
        LogMachine.getInstance().AddLog("RFL-CTL", "Read weight ");

        serial_mgr.NextTID(15);
        datatrans.add(dat, 1,
                3,
                1,
                (byte) 52,
                true);
    }

    /**
     * One-byte command 49, sent by SET in RUNNING_MODE, on entering CALIBRATE_WS, and through the
     * rfb-set-zero key that RUNNING_MODE and STOP_ALL entry queue.
     */
    public void SetZero() {
        int length = 5;
        byte[] dat = new byte[length];

        dat[0] = 49;
        LogMachine.getInstance().AddLog("RFL-CTL", "Set zero");

        serial_mgr.NextTID(15);
        datatrans.add(dat, 1,
                3,
                1,
                (byte) 49,
                true);
    }

    /**
     * One-byte command 50, sent by a quick SET press in CALIBRATE_WS or by rfb-cal-now.
     */
    public void CalibrateWeightScale() {
        int length = 5;
        byte[] dat = new byte[length];

        dat[0] = 50;
        LogMachine.getInstance().AddLog("RFL-CTL", "Set Call");

        serial_mgr.NextTID(15);
        datatrans.add(dat, 1,
                3,
                1,
                (byte) 50,
                true);
    }

    /**
     * Command 51 with 0x01 to start and 0x02 to stop; rfb-ws-mode calls it together with setting
     * ws_to_7seg.
     */
    public void PollWeightScale(boolean en) {
        int length = 5;
        byte[] dat = new byte[length];

        dat[0] = 51;

        if (en) {
            dat[1] = 0x01;
        } else {
            dat[1] = 0x02;
        }
        LogMachine.getInstance().AddLog("RFL-CTL", "Poll ws " + dat[1]);

        serial_mgr.NextTID(15);
        datatrans.add(dat, 2,
                3,
                1,
                (byte) 51,
                true);
    }

    /**
     * Handles one key/value command; unknown keys are only logged. Keys must match exactly, while
     * most values are tested with contains, so rfb-barcode=onx also counts as on.
     */
    public void __COMMAND_LINE(String k, String v) {
        LogMachine.getInstance().AddLog("RFL-CTL", "K=" + k + " V=" + v);

        if (k.compareTo("rfb-led-set") == 0) {
            // Value form is index-state: "3-on" lights LED 3 and "3-off" clears it. A value
            // without exactly one dash is ignored, and the state is off unless it contains "on".
            String[] sp = v.split("-");
            if (sp.length == 2) {
                int ledi = RemoteManagement.GetInteger(sp[0], LED_READY);

                if (sp[1].contains("on")) {
                    led_setbit(ledi, true);
                } else {
                    led_setbit(ledi, false);
                }

                FlushLed();
            }
        } else if (k.compareTo("rfb-7-set") == 0) {
            Segment7SetStr(v);
        } else if (k.compareTo("rfb-barcode") == 0) {
            if (v.contains("on")) {
                BarCode(true);
            } else {
                BarCode(false);
            }
        } else if (k.compareTo("rfb-read-ws") == 0) {
            ReadWeight();
        } else if (k.compareTo("rfb-set-zero") == 0) {
            SetZero();
        } else if (k.compareTo("rfb-cal-now") == 0) {
            CalibrateWeightScale();
        } else if (k.compareTo("rfb-stg") == 0) {
            // calws and run must match exactly; any other value falls back to WORKING.
            if (v.compareTo("calws") == 0) {
                SetStage(REFILL_STAGE.CALIBRATE_WS, " cli");
            } else if (v.compareTo("run") == 0) {
                SetStage(REFILL_STAGE.RUNNING_MODE, " cli");
            } else {
                SetStage(REFILL_STAGE.WORKING, " cli");
            }
        } else if (k.compareTo("rfb-ws-mode") == 0) {
            if (v.contains("start")) {
                ws_to_7seg = true;
                PollWeightScale(true);
            } else {
                ws_to_7seg = false;
                PollWeightScale(false);
            }
        } else if (k.compareTo("rfb-reboot-now") == 0) {
            serial_mgr.SendReboot("CLI " + v);
        } else if (k.compareTo("rfb-mode") == 0) {
            // Tested in the order test, refill, restart, so a value containing two of them takes
            // the first; test only switches hardware test mode on and keeps the stage, and any
            // other value means RUNNING_MODE.
            if (v.contains("test")) {
                test_hw = true;
                normal_mode = false;
            } else if (v.contains("refill")) {
                test_hw = false;
                normal_mode = false;
                SetStage(REFILL_STAGE.REFILL_MODE, " cli");
            } else if (v.contains("restart")) {
                test_hw = false;
                normal_mode = false;
                SetStage(REFILL_STAGE.QUICK_TEST, " cli");
            } else {
                test_hw = false;
                normal_mode = true;
                SetStage(REFILL_STAGE.RUNNING_MODE, " cli");
            }
        } else if (k.compareTo("rfb-test-gram-format") == 0) {
            // Logs the formatted result and also shows it on the display.
            int g = RemoteManagement.GetInteger(v, 0);
            LogMachine.getInstance().LogMon("RFL-CTL", "G=" + g + " convert to [" + ConvertGramTo7Segment(g) + "]");
            Segment7SetStr(ConvertGramTo7Segment(g));
        }
    }

    /**
     * May stay null, in which case refill-mode events are dropped.
     */
    public void SetInterface(RefillBoardIf listener) {
        rfl_bd_if = listener;
    }

    public interface InterfaceMaterialGetValueMonitor {
        void Value(String id, String value);
    }

    /**
     * OnWeight, OnBarCode, OnButton, OnLongButton and OnOldButton fire only in REFILL_MODE;
     * OnReset fires when a version reply arrives in REFILL_MODE.
     */
    public interface RefillBoardIf {
        void OnBarCode(String barcode);

        void OnReset(String cmd);

        void OnWeight(int gram);

        void OnButton(int button);

        void OnLongButton(int button);

        void OnOldButton(int button,int msec);
    }

    private static class staticRefillBoard {
        private static final RefillBoard instance = new RefillBoard();
    }

    public static final int version_support_digit_7segment = 1005;
    /**
     * Per-button state keyed by BUTTON_ESC to BUTTON_SET, rebuilt with all four idle by the
     * constructor and on entering RUNNING_MODE or REFILL_MODE on hold-capable firmware.
     */
    private Map<Integer, Integer> button_stage;

    public static final int BUTTON_ESC = 1;
    public static final int BUTTON_BACK = 2;
    public static final int BUTTON_NEXT = 3;
    public static final int BUTTON_SET = 4;

    /**
     * A hold event at or above this many ms turns a push into a long press.
     */
    private static final int button_msec_time_for_long_press = 2000;

    private final int BUTTON_STAGE_IDLE = 1;
    private final int BUTTON_STAGE_PUSH = 2;
    private final int BUTTON_STAGE_HOLD = 3;

    private final int BUTTON_ACTION_PUSH = 1;
    private final int BUTTON_ACTION_HOLD = 2;
    private final int BUTTON_ACTION_RELEASE = 3;

    private final int BUTTON_RESULT_NOTHING = 0;
    private final int BUTTON_RESULT_PUSH_QUICK = 1;
    private final int BUTTON_RESULT_PUSH_LONG = 2;

    /**
     * Compared with version_check; it is above version_support_digit_7segment, so hold-capable
     * firmware also takes the digit-count path.
     */
    public static final int version_support_hold_button = 1006;

    /**
     * Only sets up idle button states; Init creates the serial link later.
     */
    public RefillBoard() {
        button_stage = InitButtonStage(0);
    }

    /**
     * Returns UNKNOWN for ids outside 1–4; the other Get* helpers below map codes to names the
     * same way.
     */
    private String GetButtonType(int btn_type) {
        switch (btn_type) {
            case BUTTON_ESC: return "ESC";
            case BUTTON_BACK: return "BACK";
            case BUTTON_NEXT: return "NEXT";
            case BUTTON_SET: return "SET";
            default: return "UNKNOWN";
        }
    }

    private String GetButtonAction(int btn_action) {
        switch (btn_action) {
            case BUTTON_ACTION_PUSH: return "PUSH";
            case BUTTON_ACTION_HOLD: return "HOLD";
            case BUTTON_ACTION_RELEASE: return "RELEASE";
            default: return "UNKNOWN";
        }
    }

    private String GetButtonResult(int btn_result) {
        switch (btn_result) {
            case BUTTON_RESULT_NOTHING: return "NOTHING";
            case BUTTON_RESULT_PUSH_QUICK: return "PUSH_QUICK";
            case BUTTON_RESULT_PUSH_LONG: return "PUSH_LONG";
            default: return "UNKNOWN";
        }
    }

    private String GetButtonState(int btn_state) {
        switch (btn_state) {
            case BUTTON_STAGE_IDLE: return "IDLE";
            case BUTTON_STAGE_PUSH: return "PUSH";
            case BUTTON_STAGE_HOLD: return "HOLD";
            default: return "UNKNOWN";
        }
    }

    /**
     * type only changes the log label (1 Running, 2 Refill, anything else initial); the returned
     * map holds all four buttons in IDLE.
     */
    private Map<Integer, Integer> InitButtonStage(int type) {
        String type_str = "initial";
        Integer stage_idle = BUTTON_STAGE_IDLE;

        if (type == 1) {
            type_str = "Running";
        } else if (type == 2) {
            type_str = "Refill";
        }

        VendingRefillWeightScale.PrintLog("InitButtonStage: " + type_str);

        Map<Integer, Integer> btn_stage = new HashMap<Integer, Integer>();
         btn_stage.put(BUTTON_ESC, stage_idle);
         btn_stage.put(BUTTON_BACK, stage_idle);
         btn_stage.put(BUTTON_NEXT, stage_idle);
         btn_stage.put(BUTTON_SET, stage_idle);

        return btn_stage;
    }

    /**
     * Per-button press machine: PUSH from IDLE arms it. While pushed, RELEASE gives PUSH_QUICK and
     * returns to IDLE, and a HOLD of at least 2000 ms gives PUSH_LONG once and moves to HOLD,
     * where only RELEASE returns to IDLE, with no result. So a 2500 ms press yields one LONG and
     * nothing on release, and a release seen in IDLE yields nothing.
     */
    private int ActionButtonStage(int btn_type, int btn_action, int msec) {
        // Unboxing throws NullPointerException for an id with no entry; callback catches it.
        int btn_stage = button_stage.get(btn_type);

        int btn_result = BUTTON_RESULT_NOTHING;

        Integer stage_idle = BUTTON_STAGE_IDLE;

        switch (btn_stage) {
            case BUTTON_STAGE_IDLE:
                if(btn_action == BUTTON_ACTION_PUSH) {
                    button_stage.put(btn_type, BUTTON_STAGE_PUSH);
                }
                break;

            case BUTTON_STAGE_PUSH:
                if(btn_action == BUTTON_ACTION_PUSH) {
                    //Do nothing
                }
                else if((btn_action == BUTTON_ACTION_HOLD) && (msec < button_msec_time_for_long_press)) {
                    //Do nothing
                }
                else if((btn_action == BUTTON_ACTION_HOLD) && (msec >= button_msec_time_for_long_press)) {
                    button_stage.put(btn_type, BUTTON_STAGE_HOLD);
                    btn_result = BUTTON_RESULT_PUSH_LONG;
                }
                else if(btn_action == BUTTON_ACTION_RELEASE) {
                    button_stage.put(btn_type, stage_idle);
                    btn_result = BUTTON_RESULT_PUSH_QUICK;
                }
                else {
                    //Do nothing
                }
                break;

            case BUTTON_STAGE_HOLD:
                if(btn_action == BUTTON_ACTION_PUSH) {
                    //Do nothing
                }
                else if(btn_action == BUTTON_ACTION_HOLD) {
                    //Do nothing
                }
                else if(btn_action == BUTTON_ACTION_RELEASE) {
                    button_stage.put(btn_type, stage_idle);
                }
                else {
                    //Do nothing
                }
                break;
        }

        return btn_result;
    }

}
