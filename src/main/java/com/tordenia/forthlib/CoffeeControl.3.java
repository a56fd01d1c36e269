package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Communication.Protocol;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import java.util.ArrayList;

/**
 * Holds the machine's control state and builds command packets that are sent through serial_mgr.
 * Door commands are byte arrays of brew_command_byte length.
 */
public class CoffeeControl implements ParserCallback.SerialReturn{

    /**
     * Sizes fail_number, fail_number_extend and status_board whenever an instance is built. The
     * field is not final, so changing it later leaves existing arrays at their old length.
     */
    public static int MAX_OF_NUMBER_STATUS = 8;
    private final String key_lid_fail;
    private int lid_retry_last_count;
    private int count_down_delay_lid_tricker_1sec;
    private int count_down_fast_reload_lid_tricer;
    public boolean stock_ready;
    public int count_down_delay_bean_play_back;
    private int count_down_wait_a0;
    private int CleanBlinderWithTimer;
    private int count_down_get_error;
    private int count_down_delay_get_status_reload;
    private int hw_slot_lid;
    private int __hw_slot_lid;
    private int count_down_update_lid_status;
    private boolean[] have_lid_in_slot;
    private boolean[] __have_lid_in_slot;
    private int DoorSlideCupCountDown;
    private int DoorSlideLibCountDown;
    private int default_count_down_after_upgrade;
    private int count_down_after_upgrade;
    private int PowderHaveSlot;
    private boolean self_test_pass;
    public boolean machine_running;
    private boolean have_get_version;
    private int count_get_status_send;
    private int count_get_status_recv;
    private int error_can_count;
    private long LastRecvPackage;
    private int count_down_a0;
    private boolean got_command_a0;
    private boolean cup_on_arm_reset_flag;
    public boolean arm_module_disc_switch_found;
    public boolean DoorCUPClose;
    public boolean DoorCUPClose_Alternate;
    private int door_cup_close_delay_update;
    public boolean DoorLidIsClose;
    public boolean DoorLidIsOpen;
    public boolean[] byte20Flag;
    private int LimitSwFrontDoor;
    private int __LimitSwFrontDoor;
    public boolean cut_off_for_cash_box;
    public boolean case_box_opened;
    public int with_door_cash;
    public boolean have_lid_at_door;
    public boolean __have_lid_at_door;
    private int CountDownVersionWhenStillBootloader;
    private boolean selt_test_req;
    private byte SaveMajorVersion;
    private byte SaveMinorVersion;
    private long last_main_gain_change_status;
    public boolean just_open_door_flag;
    public boolean just_close_door_flag;
    public int count_up_bus_fail;
    public boolean uv_door_lid_enable;
    private int count_up_lid_still_at_door;
    private int count_up_reset_flag;
    private int version_check;
    private int version_check2;
    public int fdr_version;
    public byte byte_dat_21;
    public byte __byte_dat_21;
    public byte byte_dat_22;
    private byte __byte_dat_22;
    private boolean save_log_weight_scale_enable;
    public byte elock_byte;
    public byte __prev_elock_byte;
    private boolean need_self_test;
    public String LastWhipSpinEnc;
    public String[] can_bus_test_result_str;
    private DataTransferSch datatrans;
    private int __tid_recv;
    private final int test_ok;
    private final int test_fail;
    private final int __testing;
    private int current_loop_cup_count;
    private int current_loop_lid_count;
    private int expect_loop_lid_count;
    private int expect_loop_cup_count;
    private boolean is_cup_test_result_success;
    private boolean is_cup_test_result_fail;
    private boolean is_lid_test_result_success;
    private boolean is_lid_test_result_fail;
    private int count_up_sensor_door_cup_to_normal;
    private int count_up_sensor_door_lid_to_normal;
    private int[] flow_test_result;
    private boolean get_retry_command_a0;
    public boolean test_a0_again;
    private boolean[] page_receive;
    private int idx_of_espresso_time;
    private int idx_of_espresso_all_time;
    private int idx_of_whipper_count;
    public boolean stock_list_got_order_blender;
    private String ESP_TIME_FAIL_SAVE_COUNT;
    private String ESP_ENABLE_SAVE_COUNT;
    private boolean __protect_merge_call_twice;
    private boolean test_lost_data;
    private int last_receive_a0;
    private boolean sensor_door_cup_ok;
    private boolean sensor_door_lid_ok;
    private byte sensor_close_complete;
    private byte dat_23_old;
    private boolean smd_send_complete;
    private boolean grinder_door_close;
    private boolean __grinder_door_close_prev;
    private boolean CupFoundAtSensor;
    private boolean __CupFoundAtSensor;
    private int previse_door_cash;
    private boolean need_test_door_lid;
    private boolean need_test_door_cup;
    private String tid_str_previse;
    public float[] bean_weight_slot;
    private int MachineFailNumber;
    private int MachineFailNumberExtend;
    private int PreviseMachineFailNumber;
    private int PreviseMachineFailNumberExtend;
    public boolean ignore_all_door_switch;
    public boolean set_test;
    public int count_timeout_coffee_test_init_value;
    private int count_up_flow_sensor_recovery;

    private int count_down_check_error_door_lid;
    private int count_up_next_delay_test_door_lid;
    private int count_down_check_error_door_cup;
    private int count_up_next_delay_test_door_cup;

    private int count_down_check_error_water_pump;
    private int count_up_next_delay_test_water_pump;

    private int count_down_check_error_water_pump2;
    private int count_up_next_delay_test_water_pump2;

    private int count_down_check_error_arm_only;

    /**
     * Every field gets its starting value here rather than at its declaration, so this body is the
     * one place that defines the initial state.
     */
    public CoffeeControl() {
        key_lid_fail = "lidfail";
        lid_retry_last_count = 0;
        count_down_delay_lid_tricker_1sec = 120;
        count_down_fast_reload_lid_tricer = 0;
        stock_ready = false;
        count_down_delay_bean_play_back = -1;
        count_down_wait_a0 = 0;
        CleanBlinderWithTimer = -2;
        count_down_get_error = 0;
        count_down_delay_get_status_reload = 6;
        hw_slot_lid = 0;
        __hw_slot_lid = 0;
        count_down_update_lid_status = 2;
        have_lid_in_slot = new boolean[8];
        __have_lid_in_slot = new boolean[8];
        DoorSlideCupCountDown = 0;
        DoorSlideLibCountDown = 0;
        default_count_down_after_upgrade = 95;
        count_down_after_upgrade = 95;
        PowderHaveSlot = 0;
        self_test_pass = false;
        machine_running = false;
        have_get_version = false;
        count_get_status_send = 0;
        count_get_status_recv = 0;
        error_can_count = 0;
        LastRecvPackage = 0L;
        count_down_a0 = 0;
        got_command_a0 = false;
        cup_on_arm_reset_flag = false;
        arm_module_disc_switch_found = false;
        DoorCUPClose = false;
        DoorCUPClose_Alternate = false;
        door_cup_close_delay_update = 0;
        DoorLidIsClose = false;
        DoorLidIsOpen = false;
        byte20Flag = null;
        LimitSwFrontDoor = 0;
        __LimitSwFrontDoor = 0;
        cut_off_for_cash_box = false;
        case_box_opened = false;
        with_door_cash = 0;
        have_lid_at_door = false;
        __have_lid_at_door = false;
        CountDownVersionWhenStillBootloader = 4;
        selt_test_req = false;
        SaveMajorVersion = 0;
        SaveMinorVersion = 0;
        last_main_gain_change_status = 0L;
        just_open_door_flag = false;
        just_close_door_flag = false;
        count_up_bus_fail = 0;
        uv_door_lid_enable = false;
        count_up_lid_still_at_door = 0;
        count_up_reset_flag = 0;
        version_check = 0;
        version_check2 = 0;
        fdr_version = 0;
        byte_dat_21 = 0;
        __byte_dat_21 = 0;
        byte_dat_22 = 0;
        __byte_dat_22 = 0;
        save_log_weight_scale_enable = false;
        elock_byte = 0;
        __prev_elock_byte = 0;
        need_self_test = false;
        LastWhipSpinEnc = null;
        can_bus_test_result_str = new String[4];
        datatrans = new DataTransferSch();
        __tid_recv = -1;
        // The three test result codes are 1, 2 and 3. flow_test_result starts filled with 0, which
        // matches none of them.
        test_ok = 1;
        test_fail = 2;
        __testing = 3;
        current_loop_cup_count = 0;
        current_loop_lid_count = 0;
        expect_loop_lid_count = 0;
        expect_loop_cup_count = 0;
        is_cup_test_result_success = false;
        is_cup_test_result_fail = false;
        is_lid_test_result_success = false;
        is_lid_test_result_fail = false;
        count_up_sensor_door_cup_to_normal = 0;
        count_up_sensor_door_lid_to_normal = 0;
        flow_test_result = new int[8];
        get_retry_command_a0 = false;
        test_a0_again = false;
        page_receive = null;
        idx_of_espresso_time = 0;
        idx_of_espresso_all_time = 0;
        idx_of_whipper_count = 0;
        stock_list_got_order_blender = false;
        ESP_TIME_FAIL_SAVE_COUNT = "/cfg/esp_7sec_retry_count";
        ESP_ENABLE_SAVE_COUNT = "/cfg/esp_7sec_enable_count";
        __protect_merge_call_twice = false;
        test_lost_data = false;
        last_receive_a0 = -1;
        sensor_door_cup_ok = true;
        sensor_door_lid_ok = true;
        sensor_close_complete = 0;
        dat_23_old = 0;
        smd_send_complete = false;
        grinder_door_close = true;
        __grinder_door_close_prev = true;
        CupFoundAtSensor = true;
        __CupFoundAtSensor = true;
        previse_door_cash = 0;
        need_test_door_lid = false;
        need_test_door_cup = false;
        tid_str_previse = "";
        // One weight per bean slot, sized by HardwareChannel.MAX_CAN_HAVE_BEAN_SLOT.
        bean_weight_slot = new float[HardwareChannel.MAX_CAN_HAVE_BEAN_SLOT];
        MachineFailNumber = 0;
        MachineFailNumberExtend = 0;
        PreviseMachineFailNumber = 0;
        PreviseMachineFailNumberExtend = 0;
        ignore_all_door_switch = false;
        set_test = false;
        count_timeout_coffee_test_init_value = 10;
        count_up_flow_sensor_recovery = 0;
        count_down_check_error_door_lid = 0;
        count_up_next_delay_test_door_lid = 0;
        count_down_check_error_door_cup = 0;
        count_up_next_delay_test_door_cup = 0;
        count_down_check_error_water_pump = 0;
        count_up_next_delay_test_water_pump = 0;
        count_down_check_error_water_pump2 = 0;
        count_up_next_delay_test_water_pump2 = 0;
        count_down_check_error_arm_and_blender = 0;
        count_up_next_delay_test_arm_and_blender = 0;
        count_down_blender_wait_timeout = 600;
        count_down_check_error_arm_only = 0;
        count_up_next_delay_test_arm_only = 0;
        count_down_arm_only_wait_timeout = 600;
        count_down_check_error_powder_and_tower = 0;
        count_up_next_delay_powder_and_tower = 0;
        count_down_delay_certain_boiler_temp_abnormal = 60;
        count_up_certain_break_show_error_abnormal = 0;
        // 60*60*3*1000 is 10,800,000, which fits in an int, so the product does not overflow.
        break_show_error_timeout = 60*60*3*1000;
        str_powder_test = "";
        LastCoffeeStatus = "";
        flag_success = false;
        flag_cup_to_customer = false;
        BlinderPositionInt = 0;
        cleaner_module_model_version = 0;
        save_recipe = null;
        dat6c_retry = 0;
        coffee_powder = 80;
        temperature_default = 105;
        flow_sensor_pulse_default = 260;
        flow_sensor2_pulse_default = 260;
        grinder_time_override = 0;
        coffee_espresso_powder_suck_walter = 40;
        debound_pay_down_msec = 800;
        ice_percent_threshold_default_value = 100;
        espresso_module_clean_water = 50;
        whipper_module_clean_water = 100;
        tast_push_config = -1;
        retry_lid_value = 0;
        lid_time_out = 0;
        BREWER_SELF_TEST_CHECK = 0;
        adjust_coffee_in_ml = 0;
        arcdegree = 0;
        count_value_turn_of_grinder_adjustment = 0;
        count_value_degree = 0;
        clockwise_is_ = true;
        weight_value_for_decide_have_not = new int[8];
        biterror = new byte[64];
        order_id_make = 0;
        order_index_make = 0;
        hw_slot_have_cup = null;
        save_byte_status_slot_cup = 0;
        // max_slot_cup is 8, the same literal length given to have_lid_in_slot, cup_slot_type_id
        // and cup_status. Only these literals keep the sizes equal.
        max_slot_cup = 8;
        cup_slot_type_id = new int[8];
        set_test_cup = true;
        got_data_60 = false;
        have_change = false;
        list_cup_debug = null;
        save_cup_release = null;
        CurrentCupType = 0;
        SaveLastArmIDUse = 0;
        cfgArmIDForBrew = 1;
        ArmIDForBrew = 1;
        last_slot_release_cup = 0;
        proto_release_cup = 0x01;
        proto_release_lid = 0x04;
        proto_release_straw = 0x05;
        dat_8C = null;
        count_down_8C = 0;
        dat_a8 = null;
        count_down_a8 = 0;
        powder_test_result_fail = false;
        powder_test_result_success = false;
        powder_test_result_full_success = false;
        powder_test_result_full_fail = false;
        powder_test_processing = false;
        powder_full_test_processing = false;
        dat_ab = null;
        count_down_ab = 0;
        dat_ad = null;
        count_down_ad = 0;
        str_arm_blend_test = "";
        str_arm_only_test = "";
        dat_af = null;
        count_down_af = 0;
        dat_b1 = null;
        count_down_b1 = 0;
        count_down_timeout_lid_sensor_detect = -1;
        __count_up_retry_lid = 0;
        StrawReleaseMatID = 0;
        StrawReleaseDelay = 0;
        LidReleaseMatID = 0;
        LidReleaseDelay = 0;
        equipment_setting_loaded = false;
        auto_close_from_cup = false;
        just_take_cup = false;
        sensor_detected = false;
        count_down_take_cup_to_close = 0;
        count_down_no_take_cup = 0;
        auto_close_from_lid = false;
        count_down_take_lid_and_straw = 0;
        found_fall_edge_lid_door_sensor = false;
        found_rise_edge_lid_door_sensor = false;
        IgnoreAutoSelfTest = true;
        DrainPowderEnable = false;
        trick_min_count_down = 60;
        CanisterCleanCountDown = new int[20];
        CanisterDrainCountDown = new int[20];
        default_value_count_in_min = 180;
        final_amount = 0.0F;
        current_brew = null;
        current_brew_clone = null;
        current_recipe_brew = null;
        select_ontop = null;
        clean_with_102_flag = false;
        clean_with_101_flag = false;
        ice_all_volumn_to_pay = 0;
        LastOrderName = "";
        ignore_mat_id = "";
        PowderFirstOrder = null;
        RunningCupFirstOrder = null;
        RunningCupFirstOrder_index = -1;
        mat_id_cup_from_run_order_cup = -1;
        ch_id_cup_from_run_order_cup = -1;
        ReMakeOrder = false;
        make_order_brew = null;
        // The espresso time arrays below are sized with the literal 12 rather than with this
        // field, so the two must be changed together.
        MAX_OF_RECORD_ESPREESO_TIME = 12;
        index_file_record = -1;
        file_name_record = "/cfg/espresso_time_record.csv";
        espress_time_list = new int[12];
        __espress_time_msec = new int[12];
        __espress_all_time_msec = new int[12];
        flag_wait_success = false;
        tid_enable = true;
        make_order_sent = false;
        dat_6B_disc = null;
        dat_6B_disc_count_down = 0;
        proto_0x6B_release_cup = 8;
        retry_dat_6B_disc = 0;
        mark3 = false;
        arm_index = new int[4];
        __prev_arm_index = new int[4];
        powder_tower_index = 0;
        count_down_for_check_cup_with_prepar = 0;
        wait_result_count = 0;
        dat_6B_check_cup_retry_time = 3;
        cup_status = new __cup_on_arm[8];
        fail_number = new int[MAX_OF_NUMBER_STATUS];
        fail_number_extend = new int[MAX_OF_NUMBER_STATUS];
        status_board = new String[MAX_OF_NUMBER_STATUS];
        enable_new_protocol = false;
        status_control_board = new byte[10];
        error_control_board = new byte[10];
        weight_arm = new int[16];
        new_parser_error = false;
        machine_error_bit_flag = new byte[64];
        save_mcu_upgrade_event_toggle = false;
        error_code_to_clear = null;
        ZeroOK = false;
        save_arm_id_cal = 0;
        CallibrationOK = false;
        beanTrayPositionClose = true;
        save_with_cup = 255;
        arm_check_on_normal = true;
        save_current_slot = 0;
        alternate_powder_flag = true;
        capture_pay_timeout_flag = false;
        powder_slot_pay_timeout = 0;
        str_cmd = "";
        str_clear_error_code_version2 = "";
        ignore_fallling_cup_error = false;
        alarm_falling_cup_happend = false;
        still_happend = false;
        count_down_falling_cup = 3;
        machine_error_code = new backEndService.MACHINE_ERROR_CODE[20];
        machine_error_code_sorted = new ArrayList<>();
        MachineErrorWithStop = false;
        count_up_477_retry = 0;
        __continues_brew = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        __previse_normal = true;
        // 5*60 is 300 and 15*60 is 900.
        count_down_trick_for_debug = 5 * 60;
        count_down_trick_for_debug2 = 15 * 60;
        bean_ticker_record = false;
        count_down_bean_record_row = 12;
        idx_show_error = 0;
        __user_need_lid = false;
        __user_need_straw = false;
        water_clean_smd = 0;
        count_down_for_fail_cup = 0;
        bean_weight_split_gram = 5;
        bean_grinder_time_sec_split = 5;
        pack_status_ok = false;
        current_order_id = 0;
        current_max_page = 0;
        current_send_idx_page = 0;
        TID_FOR_CMD = 0;
        len_smd_94 = 0;
        count_down_smd_94 = 5;
        retry_count_down_smd_94 = 3;
        page_send_save = 0;
        tid_send_save = 0;
        adjust_result = false;
        noti_92 = false;
        last_degree_request = 0;
        anthor_code_list = new backEndService.MACHINE_ERROR_CODE[10];
        dummy_rec = new record_stock_data();
        record_list_8b = null;
        record_list_a1 = null;
        record_weight_data = "";
        current_weight_sim = 0;
        __continues_brew_sim = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        dat7ePkgs = null;
        dat_7E_des1 = new byte[7];
        dat_7E_des2 = new byte[7];
        check_cup_stage = BREWER_STAGE_ENUM.BREWER_CHECK_CUP_IDLE;
        pre_brew_stage = BREWER_STAGE_ENUM.BREWER_PRE_BREW_IDLE;
        flush_clean_esp = "/cfg/flush_clean_espresso_flag";
        count_down_delay_from_pre_brew = 0;
        CoffeeGroundCount = 0;
        set_time_out_wait_cmd = 600;
        __sleep_sec = 0;
        whipper_rotate = 0;
        clean_ch = 0;
        clean_ml = 0;
        clean_time = 0;
        check_flow_ml = 50;
        check_tower_powder = 0;
        lid_pay_timeout_by_cmd = 10;
        mcu_version_list = new __mcu_version[5];
    }

    public void SetDebug(boolean d) {
        debug = d;
    }

    public SerialMgr get_serial_mgr() {
        return serial_mgr;
    }

    public boolean get_communication_working() {
        return communication_working;
    }

    public BREWING_MODE_ENUM get_brewing_mode() {
        return brewing_mode;
    }

    /**
     * Skipped in the DLP mode. Each limit is narrowed to one byte, so only 0 to 255 survive
     * unchanged; 300 would arrive as 44.
     */
    public void TemperatureSetting(int max, int min) {
        if (brewing_mode != BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = {(byte) max, (byte) min};
            Protocol pcol = new Protocol((byte) 0x70);
            pcol.make_package_with_data((byte) COFFEE_COMMAND.COFFEE_COMMAND_TEMPERATURE_SET.value_num, dat, 2);
            serial_mgr.SendData(pcol);
            Log.v("Coffee", "Temperature Max " + max + " min " + min);
        }
    }

    /**
     * A no-op while serial_mgr is null.
     */
    public void ReadVersion() {
        if (serial_mgr == null) {
            return;
        }
        Protocol pcol = new Protocol((byte) 0x70);
        pcol.make_package_no_data((byte) COFFEE_COMMAND.COFFEE_COMMAND_READ_VERSION.value_num);
        serial_mgr.SendData(pcol);
        Log.v("Coffee", "Read Version.");
    }

    /**
     * Tags the request as "def" in the log.
     */
    public void OpenDoorCup01ms(int timeout) {
        OpenDoorCup01ms(timeout, "def");
    }

    /**
     * Does nothing outside the DLP mode. A timeout of 255 is a special value and is sent as 0xff
     * unchanged. Any other value is divided by ten with integer division, so 35 goes out as 3.
     * Anything under 10 goes out as 0, the same byte the close override sends.
     */
    public void OpenDoorCup01ms(int timeout, String by) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            // a 255 request is not sent while a brew is in progress
            if (DeviceManager.getInstance().stage_brewing() && timeout == 255) {
                LogMachine.getInstance().AddLog("CFE-CTL", "DoorCupOpen ignore! [" + by + "][" + timeout + "]");
                return;
            }
            // Packet layout shared by both door commands: index 0 is 0x6B, index 1 is 0x02, index
            // 2 is the timeout byte, index 3 is zero, and index 6 is the TID when tid_cmd_enable
            // is set. All other bytes stay 0.
            dat[0] = 0x6B;
            dat[1] = 0x02;
            if (timeout != 255) {
                // The quotient is narrowed to one byte, so only timeouts from 0 to 2549 keep their
                // value. From 2550 up the byte wraps, and 2550 itself yields 0xff, the same byte
                // as the special 255.
                dat[2] = (byte) (timeout / 10);
            } else {
                dat[2] = (byte) 0xff;
            }
            dat[3] = 0;
            // Timeouts over 10, including 255, clear DoorCUPClose_Alternate and set
            // door_cup_close_delay_update to 2. This runs before the sensor check, so it also
            // applies when the request is then dropped.
            if (timeout > 10) {
                DoorCUPClose_Alternate = false;
                door_cup_close_delay_update = 2;
            }
            // Runs before the sensor check. Because 255 always passes that check, this call is
            // always followed by storing the packet.
            if (timeout == 255) {
                DeviceManager.getInstance().getInstanceMC().ProduceTest1("end");
            }
            // With the door cup sensor not OK, only a 255 request gets through. Any other request
            // is logged and dropped, leaving dat_6B_cup and its counters as they were.
            if (!GetDoorCupSensorOK() && timeout != 255) {
                LogMachine.getInstance().AddLog("CFE-CTL", "DoorCupOpen ignore [" + by + "]");
            } else {
                // Writing index 6 needs brew_command_byte of at least 7; a shorter array throws
                // ArrayIndexOutOfBoundsException here.
                if (tid_cmd_enable) {
                    NextTID("DC01");
                    dat[6] = (byte) getTID();
                }
                // The stored array is the same object that is sent, not a copy. The countdown and
                // retry count are reset along with it, before the send, on every accepted request.
                dat_6B_cup = dat;
                dat_6B_cup_count_down = 5;
                retry_count_6B_cup = 3;
                LogMachine.getInstance().AddLog("CFE-CTL", "DoorCupOpen " + timeout + " sec! [" + by + "]");
                // In simulation nothing goes out on the serial link, but dat_6B_cup and its
                // counters are still set as if it had.
                if (!DeviceManager.getInstance().isSimHardward()) {
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_cup, brew_command);
                }
            }
        }
    }

    /**
     * Sends the door command with 0 in the timeout byte. It skips the brewing check, the sensor
     * check and the DoorCUPClose_Alternate update that OpenDoorCup01ms applies. Does nothing
     * outside the DLP mode.
     */
    public void __close_door_override(String by) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            dat[0] = 0x6B;
            dat[1] = 0x02;
            dat[2] = 0;
            dat[3] = 0;
            if (tid_cmd_enable) {
                NextTID("CDO");
                dat[6] = (byte) getTID();
            }
            dat_6B_cup = dat;
            dat_6B_cup_count_down = 5;
            retry_count_6B_cup = 3;
            LogMachine.getInstance().AddLog("CFE-CTL", "close door override [" + by + "]");
            // Both branches send, so here the packet goes out whether or not the hardware is
            // simulated.
            if (DeviceManager.getInstance().isSimHardward()) {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_cup, brew_command);
            } else {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat_6B_cup, brew_command);
            }
        }
    }
}
