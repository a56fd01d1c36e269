package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;

/**
 * Builds and sends the serial commands for the vending hardware. Each check keeps its frame and a
 * countdown, and exposes processing, success and fail flags for the result.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

    public void CheckTowerPowder(int channel, int size) {

        /*
            * channel = 99 or 199 full level
         */
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte buff[] = new byte[4];
            // -0x55 is 0xAB as an unsigned byte, the command code that dat_ab and count_down_ab
            // are named after.
            buff[0] = -0x55;
            NextTID("CHECK-POWER");
            buff[1] = (byte) getTID();
            buff[2] = (byte) channel;
            // Every one of the 12 slots starts at 3 before the result arrives, so a slot the reply
            // never touches still reads 3.
            powder_test_result = new int[12];
            for (int i = 0; i < powder_test_result.length; i++) {
                powder_test_result[i] = 3;
            }

            powder_test_processing = true;
            powder_test_result_fail = false;
            powder_test_result_success = false;
            // Channels 99 and 199 also start the full-level test, so its flags are reset here as
            // well.
            if ((channel == 99) || (channel == 199)) {
                powder_full_test_processing = true;
                powder_test_result_full_success = false;
                powder_test_result_full_fail = false;
            }
            // 60 * 5 = 300 countdown ticks to wait for the powder test result.
            count_down_powder_test_wait_result = 60 * 5;
            dat_ab = buff;

            count_down_ab = 2;
            LogMachine.getInstance().AddLog("CFE-CHK", "CheckTowerPowder=" + channel + " cnt=" + size);
            // Firmware at 12008 or later takes a fourth byte with the count. Older firmware gets
            // only the first three bytes, so size is ignored there.
            if (get_check_version_4digit() >= 12008) {
                dat_ab[3] = (byte) size;
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_ab, 4);
            } else {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_ab, 3);
            }


        }

    }

    //region BREWING
    private int count_down_powder_test_wait_result;
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
    private DeviceManager.BREW_MACHINE_TYPE_ENUM brew_machine_mode;
    private SerialMgr serial_mgr;
    private int brew_command = 6;
    private int brew_command_byte = 7;

    public enum BREWING_MODE_ENUM {

        BREWING_MODE_ORIGINAL_CHINA,
        BREWING_MODE_DLP_SW_FORTH
    }

    //endregion

    public void CheckWhipper(int size, String reason) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte buff[] = new byte[3];
            // -0x53 is 0xAD, the code behind dat_ad. The countdown set below is count_down_ab,
            // shared with the powder check.
            buff[0] = -0x53;
            NextTID("CHECK=WHIPER");
            buff[1] = (byte) getTID();
            dat_ad = buff;
            count_down_ab = 2;
            LogMachine.getInstance().AddLog("CFE-CHK", "CheckWhipper cnt=" + size + " by " + reason);
            // Firmware at 12008 or later gets the count as a third byte. Older firmware gets only
            // code and TID.
            if (get_check_version_4digit() >= 12008) {
                dat_ad[2] = (byte) size;
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_ad, 3);
            } else {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_ad, 2);
            }
            whipper_test_result_fail = false;
            whipper_test_result_success = false;
            whipper_test_processing = true;
        }
    }

    private boolean powder_test_processing;
    private boolean whipper_test_processing;
    private boolean arm_move_test_processing;
    private boolean arm_move_test_result_success;
    private boolean arm_move_test_result_fail;
    private int[] powder_test_result;
    private boolean powder_full_test_processing;

    private byte[] dat_ab;
    private byte[] dat_ad;
    private byte[] dat_6B_cup_fall = null;
    private int count_down_6B_cup_fall = 0;


    private int count_down_check_error_arm_and_blender = 0;
    private int count_down_check_error_arm_only = 0;


    private int count_up_next_delay_test_arm_and_blender = 0;
    private String str_arm_blend_test;
    private int count_down_recovery_arm_and_blender;

    public void ArmBlenderTrickTest(String cmd) {
        str_arm_blend_test = cmd;
        LogMachine.getInstance().AddLog("CFE-TEST-WHP", "cmd =" + cmd);
        count_down_check_error_arm_and_blender = 60;
        // 0=120  1=600  2=1800  other=21600(6hr)
        if (count_up_next_delay_test_arm_and_blender == 0) {
            count_down_recovery_arm_and_blender = 120;
        } else if (count_up_next_delay_test_arm_and_blender == 1) {
            count_down_recovery_arm_and_blender = 600;
        } else if (count_up_next_delay_test_arm_and_blender == 2) {
            count_down_recovery_arm_and_blender = 1800;
        } else {
            DeviceManager.getInstance().StatusLog("WHIP:REC:6");
            count_down_recovery_arm_and_blender = 21600;
        }

        // From step 7 on, the tired-of-trying error is raised on every call, while the 21600 delay
        // keeps applying.
        if (count_up_next_delay_test_arm_and_blender > 6) {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
        }

        LogMachine.getInstance().AddLog("CFE-REC", "Whipper-Arm-Start=" + count_down_recovery_arm_and_blender + " step=" + count_up_next_delay_test_arm_and_blender);
    }

    private int count_up_next_delay_test_arm_only = 0;
    private String str_arm_only_test;
    private int count_down_recovery_arm_only;


    public void ArmOnlyTrickTest(String cmd) {
        str_arm_only_test = cmd;
        LogMachine.getInstance().AddLog("CFE-TEST-ARM", "cmd =" + cmd);

        count_down_check_error_arm_only = 60;
        // Steps 0 to 5 give 120, 120, 180, 300, 600 and 600. Any later step gets 3600.
        if (count_up_next_delay_test_arm_only == 0) {
            count_down_recovery_arm_only = 120;
        } else if (count_up_next_delay_test_arm_only == 1) {
            count_down_recovery_arm_only = 120;
        } else if (count_up_next_delay_test_arm_only == 2) {
            count_down_recovery_arm_only = 180;
        } else if (count_up_next_delay_test_arm_only == 3) {
            count_down_recovery_arm_only = 300;
        } else if (count_up_next_delay_test_arm_only == 4) {
            count_down_recovery_arm_only = 600;
        } else if (count_up_next_delay_test_arm_only == 5) {
            count_down_recovery_arm_only = 600;
        } else if (count_up_next_delay_test_arm_only == 4) {
            count_down_recovery_arm_only = 900;
        } else if (count_up_next_delay_test_arm_only == 5) {
            count_down_recovery_arm_only = 900;
        } else {
            //fallback atleast 1 hr
            count_down_recovery_arm_only = (60 * 60);
        }

        // From step 7 on, every call raises the same error as the arm-and-blender test.
        if (count_up_next_delay_test_arm_only > 6) {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
        }
        LogMachine.getInstance().AddLog("CFE-REC", "Whipper-Arm-Start=" + count_down_recovery_arm_only + " step=" + count_up_next_delay_test_arm_only);
    }

    /**
     * Only channel 255 carries the overall result. A result of 2 means fail and any other value
     * means success. Other channels leave every flag unchanged.
     */
    private void __whipper_test_result(int ch, int result) {

        if (ch == 255) {
            if (result == 2) {
                whipper_test_result_fail = true;
            } else {
                whipper_test_result_success = true;
            }
            whipper_test_processing = false;
        }

    }

    private boolean whipper_test_result_success;
    private boolean whipper_test_result_fail;
    private boolean powder_test_result_success;
    private boolean powder_test_result_fail;
    private boolean powder_test_result_full_success;
    private boolean powder_test_result_full_fail;

    public boolean whipper_module_ok() {
        return whipper_test_result_success;
    }

    private void clear_whipper_module_ok() {
        whipper_test_result_success = false;
    }

    public boolean whipper_module_during_test() {
        return whipper_test_processing;
    }


    public boolean whipper_module_fail() {
        return whipper_test_result_fail;
    }

    private void clear_whipper_module_fail() {
        whipper_test_result_fail = false;
    }


    public void CheckArmMove(int count, String reason) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte buff[] = new byte[3];
            // -0x51 is 0xAF, the code behind dat_af.
            buff[0] = -0x51;
            NextTID("CHECK-ARM");
            buff[1] = (byte) getTID();
            dat_af = buff;
            count_down_af = 2;
            LogMachine.getInstance().AddLog("CFE-CHK", "CheckArmMove cnt=" + count + " by " + reason);
            if (get_check_version_4digit() >= 12008) {
                buff[2] = (byte) count;
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_af, dat_af.length);
            } else {

                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_af, 2);
            }

            arm_move_test_result_fail = false;
            arm_move_test_result_success = false;
            arm_move_test_processing = true;
        }

    }

    /**
     * Same rule as the whipper result: only channel 255 counts, and 2 means fail.
     */
    private void __test_result_arm_move(int ch, int result) {

        if (ch == 255) {
            if (result == 2) {
                arm_move_test_result_fail = true;
            } else {
                arm_move_test_result_success = true;
            }
            arm_move_test_processing = false;
        }

    }

    public boolean arm_module_ok() {
        return arm_move_test_result_success;
    }

    private void clear_arm_module_ok() {
        arm_move_test_result_success = false;
    }

    public boolean arm_module_during_test() {
        return arm_move_test_processing;
    }

    public boolean arm_module_fail() {
        return arm_move_test_result_fail;
    }

    private void clear_arm_module_fail() {
        arm_move_test_result_fail = false;
    }


    private byte[] dat_af;
    private byte[] dat_b1;

    public void Elock_UNLOCK() {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte buff[] = new byte[2];
            // -0x4F is 0xB1. The frame is just code and TID.
            buff[0] = -0x4F;
            NextTID("ELOCK");
            buff[1] = (byte) getTID();
            dat_b1 = buff;
            count_down_b1 = 2;
            LogMachine.getInstance().AddLog("CFE-CHK", "Elock_UNLOCK");
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_b1, dat_b1.length);
        }

    }

    private int count_down_ab;
    private int count_down_af;
    private int count_down_b1;

    public void CheckClean102(String reason) {
        // The one-shot flag is reset before cleaning starts, so a repeated take-cup event does not
        // clean twice.
        if (CoffeeControl.getInstance().CleanEspressoAfterTakeCup2()) {
            CoffeeControl.getInstance().Reset_CleanEspressoAfterTakeCup2();
            Log.v("MGR", "Take -> Clear");
            LogMachine.getInstance().AddLog("MACHINE", "clean 102 !!!");
            CoffeeControl.getInstance().CleaningChannel(102, 50, 200, reason);
        } else {
            Log.v("MGR", "Take");
            LogMachine.getInstance().AddLog("MACHINE", "102 no clean" + reason);
        }
    }

    public void CheckClean101(String reason) {
        if (CoffeeControl.getInstance().CleanEspressoAfterTakeCup101()) {
            CoffeeControl.getInstance().Reset_CleanEspressoAfterTakeCup101();
            Log.v("MGR", "Take -> Clear");
            LogMachine.getInstance().AddLog("MACHINE", "clean 101 !!!");
            // The espresso water amount is set before channel 101 is cleaned. The espresso slot is
            // reset only after cleaning is started.
            CoffeeControl.getInstance().set_espresso_water_30ml("clean-101,2");
            CoffeeControl.getInstance().CleaningChannel(101, 50, 200, reason);

            reset_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
        } else {
            Log.v("MGR", "Take");
            LogMachine.getInstance().AddLog("MACHINE", "101 no clean" + reason);
        }
    }


    private boolean tid_cmd_enable = false;
    private int count_down_start_open_door = -1;

    public void StrawRelease(int user_mat_id) {
        int ch = 0;
        // Armed only when idle (-1), so repeated releases do not push the door countdown back.
        if (count_down_start_open_door == -1) {
            count_down_start_open_door = 5;
        }
        Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(user_mat_id);
        if (DeviceManager.hardware_map_enable && mat != null) {
            // The first non-null hardware channel is used. If none is found, ch stays 0 and a
            // release is still sent.
            for (int i = 0; i < mat.hwCh.length; i++) {
                if (mat.hwCh[i] != null) {
                    LogMachine.getInstance().AddLog("CFE-CTL", "StrawRelease = " + user_mat_id + " CH=" + mat.hwCh[i].ch_id);
                    ch = mat.hwCh[i].ch_id;
                    break;
                }
            }
            __straw_release(ch, "StrawRelease");
            // One unit is recorded per release, even when no channel was found.
            AddDataWeightRecordByMat(user_mat_id, 1);
        }
    }

    public void __straw_release(int ch, String reason) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte buff[] = new byte[brew_command_byte];
            buff[0] = 0x6B;

            // Bytes 1 to 3 are filled only for FORTH_E machines. On other types they stay 0.
            if (brew_machine_mode == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E) {
                buff[1] = 5;
                // The channel goes out as an offset from MACHINE_CHANNEL_STRAW, so a channel below
                // that base wraps when cast to byte.
                buff[2] = (byte) (ch - HardwareChannel.MACHINE_CHANNEL_STRAW);
                buff[3] = 0;
            }

            if (tid_cmd_enable) {
                NextTID("__STRAW_PAY");
                buff[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL", "Straw Release ch " + ch + " by " + reason);
            dat_6B_cup_fall = buff;
            count_down_6B_cup_fall = 10;
            Log.v("CFE-CTL-TH", "NEW:FORTH Release Straw id " + ch);
            // Only brew_command (6) bytes of the brew_command_byte (7) byte buffer are sent.
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_cup_fall, brew_command);
        }
    }

    private byte[] dat_B6 = null;
    private int len_B6 = 0;
    private int count_down_b6;

    public void drop_cup_extend(int b3, int cup, int b5, int lid, int min, int max, String reason) {
        byte buff[] = new byte[10];
        // -0x4A is 0xB6, matching dat_B6. Unlike the other commands here, this one is not gated on
        // brewing_mode.
        buff[0] = -0x4A;
        // With TID commands off, byte 1 stays 0.
        if (tid_cmd_enable) {
            NextTID("DROP-CUPEX");
            buff[1] = (byte) getTID();
        }
        LogMachine.getInstance().AddLog("CFE-CTL", "0xB6 " + b3 + "=" + cup + " , " + b5 + "=" + lid + " Min=" + min + ", Max=" + max + " by=" + reason);
        // On the wire each value comes before its selector: cup before b3, lid before b5.
        buff[2] = (byte) cup;
        buff[3] = (byte) b3;

        buff[4] = (byte) lid;
        buff[5] = (byte) b5;

        buff[6] = (byte) min;
        buff[7] = (byte) max;


        count_down_b6 = 2;
        dat_B6 = buff;
        // Only the first 8 of the 10 bytes are sent.
        len_B6 = 8;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B6, len_B6);
    }


    //region COFFEE_CONTROL_EQUIPMENT_WEB
    private boolean equipment_setting_loaded;
    private EquipmentSetting eq_data;


    //region EQUIPMENT
    private boolean just_take_cup;
    private int count_down_take_cup_to_close;

    //endregion

    private boolean auto_close_from_cup;
    private int count_down_no_take_cup, count_down_timeout_lid_sensor_detect;

    public void set_count_down_timeout_lid_sensor_detect(int val, String reason) {
        count_down_timeout_lid_sensor_detect = val;
        LogMachine.getInstance().AddLog("CFE-LID", "LID timeout " + val + " sec by=" + reason);
    }

    private boolean sensor_detected;

    public void StartLidTimeout(String reason) {
        // The lid timeout is armed only for an order with a paid lid. The flag is cleared either
        // way, so one order starts it at most once.
        if (__have_pay_lid_order) {
            LogMachine.getInstance().AddLog("CFE-LID", "Start by=" + reason);
            // Gives the lid sensor 30 seconds.
            set_count_down_timeout_lid_sensor_detect(30, reason);
        }
        __have_pay_lid_order = false;
    }

    private int StrawReleaseMatID;
    private int StrawReleaseDelay;

    /**
     * This overload only stores the material and delay. Nothing is released here.
     */
    public void StrawRelease(int mat_id, int delay) {
        StrawReleaseMatID = mat_id;
        StrawReleaseDelay = delay;
        LogMachine.getInstance().AddLog("CFE-CTL", "Straw release = " + StrawReleaseMatID + " delay= " + StrawReleaseDelay);
    }

    private int LidReleaseMatID;
    private int LidReleaseDelay;

    public void LidRelease(int mat_id) {
        LogMachine.getInstance().AddLog("CFE-CTL-LID", "LId release = " + mat_id);
        Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
        if (DeviceManager.hardware_map_enable && mat != null) {
            HardwareChannel.mapping map = mat.GetHardwareChannelMapID();
            // With no mapped channel, this falls back to the first two hwCh entries, so hwCh must
            // have at least two slots. The first online channel that opens ends the search.
            if (map == null) {
                LogMachine.getInstance().AddLog("CFE-CTL-LID", "LId release = " + mat_id + " CH=error");

                if (mat.hwCh != null) {
                    for (int i = 0; i < 2; i++) {
                        if (mat.hwCh[i] != null) {
                            if (mat.hwCh[i].Online()) {
                                boolean open = CoverRelease(mat.hwCh[i].get_ch_id(), " LidRelease", true);
                                // Usage is recorded only when the cover actually opened.
                                if (open) {
                                    AddDataWeightRecordByMat(mat_id, 1);
                                    return;
                                }
                            }
                        }
                    }
                }
            } else {
                LogMachine.getInstance().AddLog("CFE-CTL-LID", "LId CH = " + map.get_ch_id());
                boolean open = CoverRelease(map.get_ch_id(), " LidRelease", true);
                if (open) {
                    AddDataWeightRecordByMat(mat_id, 1);
                }
            }
        }
    }

    private boolean __have_pay_lid_order;

    public void LidRelease(int mat_id, int delay) {
        LidReleaseDelay = delay;
        LidReleaseMatID = mat_id;
        LogMachine.getInstance().AddLog("CFE-CTL", "LId release = " + LidReleaseMatID + " delay= " + LidReleaseDelay);

    }


    public String buildConfig() {
        Gson gson = new GsonBuilder().create();
        Type CoffeeTransactionTypeListType = new TypeToken<EquipmentSetting>() {
        }.getType();
        String configFileJsonString = gson.toJson(eq_data, CoffeeTransactionTypeListType);
        // eq_data must already be loaded, because the log line dereferences its cupList.
        Log.v("EQSET", "eq_data = " + eq_data.cupList.size() + " config= " + configFileJsonString);
        return configFileJsonString;


    }

    public void LoadConfigExtendData(String data) {
        try {
            Log.v("CFE-CTL-M4", "equipment_setting_loaded\r\n" + data + "\r\n\r\n");
            Gson gson = new GsonBuilder().create();
            Type CoffeeTransactionTypeListType = new TypeToken<EquipmentSetting>() {
            }.getType();
            eq_data = gson.fromJson(data, CoffeeTransactionTypeListType);
            equipment_setting_loaded = true;
            Log.v("CFE-CTL-M4", "equipment_setting_loaded true");
        } catch (Exception er) {
            Log.v("CFE-CTL-M4", "equipment_setting_loaded ", er);
            equipment_setting_loaded = false;
        }
        if (eq_data != null && eq_data.cupList != null) {
            for (int i = 0; i < eq_data.cupList.size(); i++) {
                Log.v("CFE-CTL-M4", eq_data.cupList.get(i).cup_type + " desc " + eq_data.cupList.get(i).desc);
            }
        }

        // Runs even when parsing failed, so equipment is updated from whatever eq_data holds.
        UpdateEquipment();
    }

    /**
     * Arms both close countdowns (2 and 50) and clears the sensor flag so an old detection does
     * not close early.
     */
    public void AutoCloseEventCup(String reason) {
        just_take_cup = false;
        count_down_take_cup_to_close = 2;
        auto_close_from_cup = true;
        count_down_no_take_cup = 50;
        LogMachine.getInstance().AddLog("CFE-CTL", "AutoCloseEventCup =" + reason);


        sensor_detected = false;

    }

    public void CancelCloseEventCup(String reason) {
        auto_close_from_cup = false;
        just_take_cup = false;
        // Both countdowns are parked at -2, away from the values AutoCloseEventCup arms.
        count_down_take_cup_to_close = -2;
        count_down_no_take_cup = -2;
        sensor_detected = false;
        LogMachine.getInstance().AddLog("CFE-CTL", "CancelCloseEventCup =" + reason);
    }

    //endregion
}
