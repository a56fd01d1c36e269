package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.zalvoLia.xVar;

/**
 * CoffeeControl maps machine error codes to report groups and to the actions taken when they fire:
 * disabling materials or channels, starting recovery countdowns and asking for self tests. It also
 * implements ParserCallback.SerialReturn.
 */
public class CoffeeControl  implements ParserCallback.SerialReturn
{

    /**
     * These are the key names for the espresso-time retry count and its companion count, read and
     * saved by coffee_part_error.
     */
    private String ESP_TIME_FAIL_SAVE_COUNT;
    private String ESP_ENABLE_SAVE_COUNT;

    ParserCallback cb;

    /**
     * Heater fault clearing compares this value with 99.
     */
    public int current_water_temperature;
    public boolean fast_self_test;
    /**
     * This may be null, and its use is guarded by a null check first.
     */
    public backEndService.MACHINE_ERROR_CODE[] machine_error_code_ignore;
    /**
     * This is set true on pay timeouts and set back to false on firmware below 5057.
     */
    public boolean material_pay_timeout_error_flag;
    /**
     * This is only written to the door cup recovery log here.
     */
    public int with_door;
    /**
     * When this is true, an ice comm timeout does not disable the ice materials.
     */
    public boolean set_test;
    /**
     * Arm position errors set this, and OnNormal clears it after enabling the arms again.
     */
    public boolean arm_check_on_normal;

    /**
     * A value of -1 means the boiler restart countdown is idle. A heater fault only arms it to 60
     * from -1, so a countdown already running is never restarted.
     */
    private int counter_down_start_boilder_again = -1;
    /**
     * This is a timestamp in milliseconds, compared with System.currentTimeMillis() by the bean
     * guard logic with a 1-minute window on error and a 4-minute window on clear.
     */
    private long last_main_gain_change_status;
    /**
     * Lid and cup test requests, set when their door errors fire.
     */
    private boolean need_test_door_lid;
    private boolean need_test_door_cup;
    /**
     * The front door lid check clears only when this is 0.
     */
    private int MachineFailNumber;

    /**
     * These hold the wait picked from each backoff schedule. The matching count_up fields choose
     * the step.
     */
    private int count_down_recovery_door_cup;
    private int count_down_recovery_door_lid;
    private int count_down_recovery_water_pump;
    private int count_down_check_error_door_lid;
    private int count_up_next_delay_test_door_lid;
    private int count_down_check_error_door_cup;
    private int count_up_next_delay_test_door_cup;
    private int count_down_check_error_water_pump;
    private int count_up_next_delay_test_water_pump;
    /**
     * This is armed to 120 when the heater temperature recovers.
     */
    private int count_down_delay_certain_boiler_temp_abnormal;

    /**
     * This is rebuilt from "send-alarm-clr=" on each pay timeout.
     */
    private String str_cmd;
    /**
     * Only set when the firmware value is 1111 or more.
     */
    private String str_clear_error_code_version2;
    /**
     * This mirrors the value saved under "/cfg/477_retry_count".
     */
    private int count_up_477_retry;

    private backEndService.ErrorNotiEvent powder_tower_error = null;
    private backEndService.ErrorNotiEvent blender_error = null;
    private backEndService.ErrorNotiEvent material_pay_timeout_error = null;
    private backEndService.ErrorNotiEvent front_door_noti_error = null;
    private backEndService.ErrorNotiEvent front_door_lid_status_error = null;
    private backEndService.ErrorNotiEvent general_error = null;
    private backEndService.ErrorNotiEvent error_no_using_blender = null;
    private backEndService.ErrorNotiEvent coffee_part_error = null;
    private backEndService.ErrorNotiEvent cup_part_error = null;
    private backEndService.ErrorNotiEvent ice_part_error = null;
    private backEndService.ErrorNotiEvent communication_part_error = null;
    private backEndService.ErrorNotiEvent error_lid_timeout = null;

    /**
     * Sets a group and sub type on each error code, builds one handler object per machine part,
     * and registers codes to it. Each handler has four callbacks: OnError when a code fires,
     * OnStillError, OnNormal, and CheckNormal. A CheckNormal that returns false keeps a code from
     * being judged normal by that handler, so handlers that always return false leave their codes
     * raised.
     */
    private void RegisterEvent()
    {

        //register error handle for error code of machine

        // 1.Register error group type and sub error type
        // 2.process when error happened (attach with material, if need)

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REPORT_STRAW_PROBLEM
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Customer");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_VALUE_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_9_SEC
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CANNOT_MAKE_NEXT_DRINK_CUP_STILL_ON_ARM_OR_CUP_SENSOR_ERROR
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Machine");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Machine");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ELOCK_ABNORMAL_SWITCH_NOT_FOUND
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_GROUNDS_ALMOST_FULL
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_ABNORMAL_COMPRESSOR
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Ice");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_NOT_FULL_3_HOUR
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Ice");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_WATER_TDS_VALUE_PLEASE_CHECK
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Soda");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOUCH_SCREEN_ABNORMAL_MORE_PRESS
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("TouchScreen");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOUCH_SCREEN_ABNORMAL_MORE_MOVE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("TouchScreen");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Ice");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_NOT_FULL_3_HOUR
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Ice");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_TIMEOUT
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Ice");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Lid");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Lid");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_LOOP_DETECT_CUP
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Machine");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_ERROR
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOP_BOARD_ERROR
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_PRO_RECOVER_ERROR
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_PROCESS_ICE_TO_CUP_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MOVE_ARM_TO_ICE_POSITION_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_ABNORMAL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_SELF_TEST_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_ERROR
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_FRONT_DOOR_ERROR
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_NOT_ENOUGHT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_PROFILE_ABNORMAL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_SELF_TEST_ERROR
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COIN_BILL_ABNORMAL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_WARNING_COIN_10_BAHT_LOW
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_WARNING_COIN_5_BAHT_LOW
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_WRANNING_COFFEE_PART_CUP_NOT_TAKEN_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_UNKNOW_ERROR_MUST_GOTO_MACHINE
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_UNKNOW_ERROR_MUST_GOTO_MACHINE
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_GRINDING_BEAN_MOTOR_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FALLING_POWDER_COFFEE_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_CHANGE_CUP_TIMEOUT_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_CUP_NOT_TAKEN_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_NOZZLE_MOVEMENT_TIMEOUT_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_START_HEATING_E
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_FLUSH_COFFEE_FAIL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAR_WHIPPER_FAIL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAN_COFFEE_FAIL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAN_ICE_FAIL
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAIN_AIR_BREAK_STUCK
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_1_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_2_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_3_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_1_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_2_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_3_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_4_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_5_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_6_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_7_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_8_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_9_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_10_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_11_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_1_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_2_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_3_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_4_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_5_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_6_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_7_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_8_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_9_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MIX_1_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MIX_2_OUT_OF_STOCK
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_1_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_2_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_3_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_4_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_5_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_6_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_7_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_8_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_9_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_10_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_11_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BEAN_1_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BEAN_2_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BEAN_3_HAPPENED
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOTAL_WEIGHT_LOSE_30_GRAM_BEFORE_DRINK_FINISH
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Weight of CUP");

        backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_TOP_BOARD_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_BOTTOM_BOARD_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_FRONT_BOARD_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_ICE_BOARD_TIMEOUT
                .SetGroupTypeOf("Software error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_SEND_DATA_NOT_COMPLETE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MCU_DATA_BUSFAIL_HAPPENDED
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_REFILL_HAPPENED_ICE_STUCK_ON_PIPE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_OF_ARM_OR_ICE_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_NOT_WORKING
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_CUP_DETECT_OBJECT_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_LID_DETECT_OBJECT_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DETECT_LID_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_CUP_ACTIVE_LONG_TIME
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_LID_ACTIVE_LONG_TIME
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_ฺBUCKET_LIMIT_SWITCH_BOTH_ACTIVE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DOOR_CUP_CANNOT_CLOSE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_8_SEC
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_7_SEC
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MCU_UPGRADE_LONG_TIME
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");
        // This code is also marked with SetOverrideSent. No other code in this method is.
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MCU_UPGRADE_LONG_TIME
                .SetOverrideSent();

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ORDER_FROM_KEEP1
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ORDER_FROM_KEEP2
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AC_VOLTAGE_ABNORMAL_TOO_LOW_VOLT
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_RATE_REDUCE_20_PERCENT
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Machine");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ENCODER_OF_SPINDISC_FOUND_NOISE_FROM_WHIPPER
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Powder");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_CAN_NOT_CURRENT_SENSOR
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_ZERO_CROSS_ERROR
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_TAKES_TIME_TO_DECIDE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_SET_ZERO_FAIL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_LEVER_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_STUCK_IN_PIPE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_STUCK_IN_BUCKET
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("ICE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("GAS");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_SENSOR_ERROR
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Soda");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REPORT_LID_COVER_PROBLEM
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Lid");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PRESS_COFFEE_GROUND_LONG_TIME
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DATA_NOT_RESPONSE
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DATA_NOT_READY
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAIN_AIR_BREAK_MAY_BE_STUCK
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Water");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SWITCH_CASH_BOX_ABNORMAL
                .SetGroupTypeOf("Hardware error")
                .SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Machine");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE
                .SetGroupTypeOf("Operation error")
                .SetSubErrorTypeOf("Ice");

        blender_error = backEndService.getInstance().newObject();
        blender_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CLEAN_PROCESS_TIMEOUT)
                {
                    // Each blender or whipper code disables the blender "mix" material with the
                    // code number and runs the whipper test. Both branches do the same thing.
                    Recipe.getInstance().GetMaterial().__disable_material_none_brew(Material.BlenderID, "mix", "Whipper error" , e.GetNumberSend() );

                    ArmBlenderTrickTest("check-whipper");

                }
                else {
                    Recipe.getInstance().GetMaterial().__disable_material_none_brew(Material.BlenderID, "mix", "Whipper error" , e.GetNumberSend() );

                    ArmBlenderTrickTest("check-whipper");
                }

                // blender_channel can be null, so its error code and slot status are only set when
                // it exists.
                if(DeviceManager.getInstanceHW().blender_channel != null) {
                    DeviceManager.getInstanceHW().blender_channel.set_error_code(e.GetNumberSend());
                    DeviceManager.getInstanceHW().blender_channel.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE);

                }


            }

            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {


            }

            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                if(CheckCodeIsOK( e) == true)
                {
                    return  true;
                }

                return  false;
            }
        };

        // Every code in this list shares blender_error, so they all get the same disable and test
        // reaction.
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_UP_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_DOWN_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_PROCESS_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION1_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION2_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION3_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_1.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_2.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_3.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_HOME.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_1.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_2.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_3.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CLEAN_PROCESS_TIMEOUT.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_1.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_2.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_3.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_HOME.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_1.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_2.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_3.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_1.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_2.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_3.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_1.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_2.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_3.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_NOT_WORKING.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_ABNORMAL.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_ERROR_RETRY.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_ERROR_RETRY.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_SWITCH_HOME_ABNORMAL.RegisterEvent(blender_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_SWITCH_LEFT_AND_RIGHT_BOTH_PRESS.RegisterEvent(blender_error);


        // The group and register type are set on the handler object after all its codes are
        // registered.
        backEndService.getInstance().SetErrorTypeOfFollowGroup(blender_error, "Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(blender_error, "Blender");


        powder_tower_error = backEndService.getInstance().newObject();
        powder_tower_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                int save_cnt_move_to_pay_position = 0;

                Log.v("CFE-CTL-EV", " On error powder all disable = "+e);
                // Each per-slot branch maps one move-to-pay code to its own powder channel, 1 to
                // 11. The code and the channel number have to stay in step.
                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_1)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_1, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    // For each powder slot, a move-to-pay timeout disables only that slot's
                    // channel and bumps a shared file counter ("./log/powder_move_to_pay", key
                    // "count"). All eleven slots feed the same counter, so failures on different
                    // slots add up together.
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");
                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_2)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_2, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_3)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_3, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_4)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_4, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_5)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_5, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_6)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_6, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_7)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_7, "Powder error " + e.GetNumberSend(), e.GetNumberSend());

                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");
                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_8)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_8, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_9)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_9, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_10)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_10, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_11)
                {
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_11, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    save_cnt_move_to_pay_position = common.CountUpFromFile("./log/powder_move_to_pay","count");

                }
                else {
                    // Every other tower code lands here and disables all eleven powder channels at
                    // once. That includes rotation timeouts, the box origin timeout, the weight
                    // scale code, the both-switches code and the all-slot code itself. It also
                    // leaves save_cnt_move_to_pay_position at 0.
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_1, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_2, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_3, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_4, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_5, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_6, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_7, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_8, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_9, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_10, "Powder error " + e.GetNumberSend(), e.GetNumberSend());
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_11, "Powder error " + e.GetNumberSend(), e.GetNumberSend());

                }

                // The box origin timeout is excluded before the tower test is considered. Only the
                // two rotation timeouts below start PowderTrickTest.
                if(e != backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_ORIGIN_POSITION_TIMEOUT )
                {

                    // Both tower rotation timeouts run the same test request.
                    if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_POSITION_TIMEOUT) {
                        PowderTrickTest("check_tower_powder=199");
                    }
                    else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_MOVE_TIMEOUT) {
                        PowderTrickTest("check_tower_powder=199");

                    }
                }

                //count check error!!!
                LogMachine.getInstance().AddLog("CFE-ERR", "Powder move to pay count ="+ save_cnt_move_to_pay_position);

                // POWDER_MOVE_TO_PAY_ERROR_ALL_SLOT is registered to this same handler, so this
                // guard stops it from raising itself again. For that code the count is also 0,
                // because it takes the all-channel branch above.
                if(e != backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_MOVE_TO_PAY_ERROR_ALL_SLOT)
                {
                    // Only the per-slot branches set a nonzero count, so only slot timeouts can
                    // escalate. The all-slot code is raised once the count returned by
                    // CountUpFromFile is above 2, that is from a returned value of 3 on.
                    if(save_cnt_move_to_pay_position > 2) {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_MOVE_TO_PAY_ERROR_ALL_SLOT.OnEvent(true, ("count " + save_cnt_move_to_pay_position));
                    }

                }

            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                // This always returns false, so none of the powder tower codes is ever judged
                // normal by this handler.
                return false;
            }
        };


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_MOVE_TIMEOUT.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_POSITION_TIMEOUT.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_1.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_2.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_3.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_4.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_5.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_6.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_7.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_8.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_9.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_10.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_11.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_ORIGIN_POSITION_TIMEOUT.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAKE_POWDER_ERROR_CODE19_WEIGHT_SCALE.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOWER_ERROR_SWITCH_PRESS_BOTH.RegisterEvent(powder_tower_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_MOVE_TO_PAY_ERROR_ALL_SLOT.RegisterEvent(powder_tower_error);


        backEndService.getInstance().SetErrorTypeOfFollowGroup(powder_tower_error, "Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(powder_tower_error, "Powder");




        material_pay_timeout_error = backEndService.getInstance().newObject();
        material_pay_timeout_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {

                Log.v("CFE-CTL-EV","On error "+e);
                Log.v("CFE-CTL-EV","On error "+e.ReturnDescription());

                // Nothing in this handler acts unless DeviceManager.new_process_error is true.
                // With it false the code is only logged.
                if(DeviceManager.new_process_error == true)
                {

                    if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_DRIVE_POSITION_TIMEOUT)
                    {
                        if((backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10.GetEventHappend() == false) &&
                                (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11.GetEventHappend() == false) )
                        {
                        }
                    }


                    material_pay_timeout_error_flag = true;


                    if(DeviceManager.enable_pay_channel_backup == true)
                    {
                        if(machine_error_code_ignore != null)
                        {
                            for(int ll=0; ll < machine_error_code_ignore.length; ll++)
                            {
                            }
                        }
                    }


                    // str_cmd is rebuilt from the bare "send-alarm-clr=" prefix on every error.
                    // Each case appends its own channel name, and codes with no case here, such as
                    // the box drive and tower unknown codes, leave only the prefix.
                    str_cmd = "send-alarm-clr=";
                    switch (e)
                    {

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_1);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_1);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_1, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_2);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_2);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_2, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_3);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_3);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_3, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_4);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_4);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_4, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_5);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_5);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_5, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_6);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_6);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_6, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_7);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_7);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_7, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_8);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_8);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_8, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_9);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_9);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_9, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;


                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_10) ;


                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_10);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_10, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_POWDER_11);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_POWDER_11);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_11, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;


                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_1:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_1);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_1);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_1, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_2:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_2);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_2);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_2, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_3:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_3);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_3);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_3, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_4:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_4);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_4);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_4, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_5:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_5);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_5);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_5, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_6:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_6);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_6);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_6, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_7:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_7);

                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_7);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_7, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_8:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_8);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_8);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_8, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_9:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MACHINE_CHANNEL_SYRUP_9);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MACHINE_CHANNEL_SYRUP_9);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_SYRUP_9, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_SODA_PAY_TIMEOUT_1:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.SODA_CHANNEL);
                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.SODA_CHANNEL);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);

                            // This starts at 0 so that a failed load in the try block below still
                            // leaves a defined value to save and to print in the disable reason.
                            int __cnt = 0;

                            try {


                                // The soda timeout count is kept on disk under
                                // "/cfg/soda_pay_timeout_counting", so it survives restarts. If
                                // the stored value is already 3 or more, the channel is also
                                // disabled through __override_disable_material_by_channel and the
                                // count stays where it is. Below 3 the count only goes up by one.
                                // Starting from 0, the saved values run 1, 2, 3, and the fourth
                                // timeout is the first to reach the override. Nothing in this
                                // method lowers the count again.
                                __cnt = common.LoadKeyInt("/cfg/soda_pay_timeout_counting",0);
                                if( __cnt >= 3)
                                {
                                    Recipe.getInstance().GetMaterial().__override_disable_material_by_channel(HardwareChannel.SODA_CHANNEL, "Disable 3 time. Soda paytimeout " );
                                }
                                else {
                                    __cnt++;
                                }
                            }
                            catch (Exception ew)
                            {

                            }

                            // The count is written back whatever the try block did. If LoadKeyInt
                            // throws, __cnt is still 0 at this point, so a failed read stores "0"
                            // and the count restarts from zero.
                            common.SaveKey("/cfg/soda_pay_timeout_counting", "" + __cnt);

                            // The normal per-channel disable runs on every soda timeout, below the
                            // threshold as well as above it. The override call above comes on top
                            // of it and does not replace it.
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.SODA_CHANNEL, "Pay timeout " + e.GetNumberSend() + " cnt=" + __cnt, e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_2:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MIX1_CHANNEL);

                            // From version value 1111 on, a v2 clear command for the ice board
                            // channel is prepared in addition to str_cmd. Below that value
                            // str_clear_error_code_version2 is left as it was.
                            if(get_check_version_4digit() >= 1111)
                            {
                                str_clear_error_code_version2 = "send-alarm-clear-v2=" + HardwareChannel.CLEAR_CODE_ICE_BOARD_CHANNEL;
                            }

                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MIX1_CHANNEL);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MIX1_CHANNEL, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;

                        case MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_3:
                        {
                            xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                            fast_self_test = true;

                            str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.MIX2_CHANNEL);

                            if(get_check_version_4digit() >= 1111)
                            {
                                str_clear_error_code_version2 = "send-alarm-clear-v2=" + HardwareChannel.CLEAR_CODE_ICE_BOARD_CHANNEL;
                            }

                            Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.MIX2_CHANNEL);
                            Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MIX2_CHANNEL, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend() );
                        }
                        break;
                    }

                    // For firmware values below 5057, the pay-timeout state set above is dropped
                    // again at once. ERROR_PAY_TIMEOUT goes back to "false" and fast_self_test and
                    // material_pay_timeout_error_flag go back to false, while the channel stays
                    // disabled.
                    if(get_check_version_4digit() < 5057)
                    {
                        LogMachine.getInstance().AddLog("CFE-ERR", " Pay timeout disable");

                        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "false");
                        fast_self_test = false;
                        material_pay_timeout_error_flag = false;
                    }
                }

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                Log.v("CFE-CTL-EV","On Normal e= "+e.ReturnDescription());
            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {
                Log.v("CFE-CTL-EV","On OnStillError");
            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                // In simulation this returns false for every code, so pay timeouts never clear
                // there through this check. Outside simulation the decision goes to CheckCodeIsOK.
                if(!DeviceManager.getInstance().IsSimulation())
                if(CoffeeControl.this.CheckCodeIsOK(e) == true)
                {
                    return true;
                }

                return false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_DRIVE_POSITION_TIMEOUT.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_UNKNOWN_ERROR.RegisterEvent(material_pay_timeout_error);

        // The sub type is set on each powder pay timeout after it is registered. The group for
        // this handler is set once further down.
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11.SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_UNKNOWN_ERROR.SetSubErrorTypeOf("Powder");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_1.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_2.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_3.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_4.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_5.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_6.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_7.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_8.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_9.RegisterEvent(material_pay_timeout_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_1.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_2.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_3.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_4.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_5.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_6.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_7.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_8.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_9.SetSubErrorTypeOf("Syrup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SODA_PAY_TIMEOUT_1.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_2.RegisterEvent(material_pay_timeout_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_3.RegisterEvent(material_pay_timeout_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SODA_PAY_TIMEOUT_1.SetSubErrorTypeOf("Water");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_2.SetSubErrorTypeOf("Syrup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_3.SetSubErrorTypeOf("Syrup");


        // Only the group is set for this handler.
        backEndService.getInstance().SetErrorTypeOfFollowGroup(material_pay_timeout_error, "Operation error");



        front_door_noti_error = backEndService.getInstance().newObject();
        front_door_noti_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {

                Log.v("CFE-CTL-EV","On error "+e);
                Log.v("CFE-CTL-EV","On error "+e.ReturnDescription());

                // Only the front door lid code starts a recovery countdown. The motor lid and
                // straw codes registered to this handler are just logged.
                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_LID)
                {
                    need_test_door_lid = true;
                    // This window is reset to 600 on every lid error, so repeated errors restart
                    // it rather than shorten it.
                    count_down_check_error_door_lid = 600;

                    // This is the backoff schedule for the door lid recovery, picked by
                    // count_up_next_delay_test_door_lid. Step 0 gives 10, step 1 gives 60, steps 2
                    // and 3 give 300, steps 4 and 5 give 900, and any later step gives 60 * 60 =
                    // 3600.
                    if( count_up_next_delay_test_door_lid == 0) { count_down_recovery_door_lid = 10;}
                    else if( count_up_next_delay_test_door_lid == 1) { count_down_recovery_door_lid = 60;}
                    else if( count_up_next_delay_test_door_lid == 2) { count_down_recovery_door_lid = 300;}
                    else if( count_up_next_delay_test_door_lid == 3) { count_down_recovery_door_lid = 300;}
                    else if( count_up_next_delay_test_door_lid == 4) { count_down_recovery_door_lid = 900;}
                    else if( count_up_next_delay_test_door_lid == 5) { count_down_recovery_door_lid = 900;}
                    else  {count_down_recovery_door_lid = 60  * 60;}

                    // The schedule above already holds at 3600 from step 6 on.
                    // MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING is only raised from step 7 upward.
                    if( count_up_next_delay_test_door_lid > 6)
                    {
                        // Escalation fires on each lid error from step 7 upward.
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
                    }

                    DeviceManager.getInstance().StatusLog("DL:ST");
                    LogMachine.getInstance().AddLog("CFE-LID","Start=" +count_down_recovery_door_lid+ " step=" + count_up_next_delay_test_door_lid);
                    // Service_LidStraw stays "Disable" until CheckNormal in this handler sees
                    // MachineFailNumber at 0 and sets it back to "Enable".
                    xVar.getInstance().AddVar("Service_LidStraw", "Disable");
                }


            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {
                Log.v("CFE-CTL-EV","On Normal e= "+e.ReturnDescription());
            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                Log.v("CFE-CTL-EV","On OnStillError");

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                // This clears only when MachineFailNumber is exactly 0, and it re-enables
                // Service_LidStraw as it does so. Any nonzero count, including a negative one,
                // keeps the code raised.
                if (MachineFailNumber == 0) {

                    Log.v("CFE-CTL-EV","Clear erro "+e.ReturnDescription());
                    xVar.getInstance().AddVar("Service_LidStraw", "Enable");
                    return true;

                }


                return false;
            }
        };


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID.RegisterEvent(front_door_noti_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID2.RegisterEvent(front_door_noti_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_STRAW_1.RegisterEvent(front_door_noti_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_STRAW_2.RegisterEvent(front_door_noti_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_LID.RegisterEvent(front_door_noti_error);


        backEndService.getInstance().SetErrorTypeOfFollowGroup(front_door_noti_error, "Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(front_door_noti_error, "Front door");





        front_door_lid_status_error = backEndService.getInstance().newObject();
        front_door_lid_status_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                switch (e)
                {
                    case MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID:
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1, "Pay switch timeout " + e.GetNumberSend());
                        break;
                    case MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID2:
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2, "Pay switch timeout " + e.GetNumberSend());
                        break;
                }



                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_CUP)
                {
                    need_test_door_cup = true;
                    // Each door cup error resets this window to 600, the same as for the lid.
                    count_down_check_error_door_cup = 600;

                    // This is the backoff schedule for the door cup recovery, picked by
                    // count_up_next_delay_test_door_cup. Step 0 gives 15. Steps 1 to 3 give 60.
                    // Steps 4 and 5 give 60 * 10 = 600. Every later step ends in the final else at
                    // 60 * 60 = 3600.
                    if( count_up_next_delay_test_door_cup == 0) { count_down_recovery_door_cup = 15;}
                    else if( count_up_next_delay_test_door_cup == 1) { count_down_recovery_door_cup = 60;}
                    else if( count_up_next_delay_test_door_cup == 2) { count_down_recovery_door_cup = 60;}
                    else if( count_up_next_delay_test_door_cup == 3) { count_down_recovery_door_cup = 60;}
                    else if( count_up_next_delay_test_door_cup == 4) { count_down_recovery_door_cup = 60 * 10;}
                    else if( count_up_next_delay_test_door_cup == 5) { count_down_recovery_door_cup = 60 * 10;}
                    else if( count_up_next_delay_test_door_cup == 4) { count_down_recovery_door_cup = 60  * 15;}
                    else if( count_up_next_delay_test_door_cup == 5) { count_down_recovery_door_cup = 60 * 15;}
                    else  {count_down_recovery_door_cup = 60  * 60;}

                    // As with the lid, this escalation only fires from step 7 upward.
                    if( count_up_next_delay_test_door_cup > 6)
                    {
                        // Escalation fires on each cup error from step 7 upward.
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
                    }

                    // The log line records the chosen wait, the step, with_door and the door cup
                    // sensor reading, so a recovery attempt can be traced from the log.
                    LogMachine.getInstance().AddLog("CFE-REC","Start=" +count_down_recovery_door_cup+ " step=" + count_up_next_delay_test_door_cup + " door="+ with_door + " sen=" + GetDoorCupSensorOK() );

                }

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                Log.v("CFE-BKE","Check normal " + MachineFailNumber );

                // This always returns false, so the door cup code is never judged normal by this
                // handler. It only logs MachineFailNumber.
                return  false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_CUP.RegisterEvent(front_door_lid_status_error);


        backEndService.getInstance().SetErrorTypeOfFollowGroup(front_door_lid_status_error, "Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(front_door_lid_status_error, "Lid");


        general_error = backEndService.getInstance().newObject();
        general_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E) {

                    // Like the door windows, the pump check window is reset to 60 * 10 = 600 on
                    // each pump timeout.
                    count_down_check_error_water_pump = 60*10;

                    // This is the water pump backoff. Step 0 gives 60 * 10 = 600, step 1 gives 60
                    // * 30 = 1800, and step 2 and every later step give 60 * 60 = 3600.
                    if( count_up_next_delay_test_water_pump == 0) { count_down_recovery_water_pump = 60  * 10;}
                    else if( count_up_next_delay_test_water_pump == 1) { count_down_recovery_water_pump = 60  * 30;}
                    else if( count_up_next_delay_test_water_pump == 2) { count_down_recovery_water_pump = 60  * 60;}
                    else if( count_up_next_delay_test_water_pump == 3) { count_down_recovery_water_pump = 60 * 60;}
                    else  {count_down_recovery_water_pump = 60  * 60;}

                    // The schedule stops changing at step 2, but the tired event still waits until
                    // the step is above 6.
                    if( count_up_next_delay_test_water_pump > 6)
                    {
                        // Escalation fires on each pump error from step 7 upward.
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
                    }


                    DeviceManager.getInstance().StatusLog("WP:ST");
                    LogMachine.getInstance().AddLog("CFE-REC","main Water pump Start=" +count_down_recovery_water_pump + " step=" + count_up_next_delay_test_water_pump );


                }

                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E)
                {
                    // A value of -1 means the boiler restart countdown is not running. It is armed
                    // to 60 only from that state, so repeated heater faults do not push the
                    // restart back.
                    if(counter_down_start_boilder_again == -1)
                    {
                        counter_down_start_boilder_again = 60;
                    }
                }



                // These four cup disc codes disable only the cup slot 1 channel. The cup disc
                // codes at the end of the general list are registered with RegisterEvent, and
                // their group is chained onto the same call.
                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_TO_NEXT_SLOT_TIMEOUT
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_FROM_TIMEOUT
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_ERROR_HARDWARD_PROTECT
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEEE_CUP_SLOT_1_LIMIT_SWITCH_PRESS_ALWAY)
                {
                    //disable only channel!
                    Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "error=" + e.GetNumberSend() , e.GetNumberSend());

                }


                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIME_OUT)
                {

                    ArmOnlyTrickTest("check-arm-move");

                    // An arm move timeout disables the slots arm_ch[0] to arm_ch[3] and sets the
                    // code number on each. This loop needs arm_ch to hold at least four entries.
                    for(int i=0; i < 4; i++)
                    {
                        DeviceManager.getInstanceHW().arm_ch[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE," hw" );
                        DeviceManager.getInstanceHW().arm_ch[i].set_error_code(e.GetNumberSend());
                    }
                }


                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_1 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_2 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_3 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_4 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_5 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_6 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_7 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_8 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_9 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_10||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_11||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_12||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_13||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_14||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_15||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_14_ARM_1_MOVE_TIMEOUT ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_15_ARM_2_MOVE_TIMEOUT ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_16_ARM_3_MOVE_TIMEOUT ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_17_ARM_4_MOVE_TIMEOUT

                )
                {


                    ArmOnlyTrickTest("check-arm-move");

                    for(int i=0; i < 4; i++)
                    {
                        DeviceManager.getInstanceHW().arm_ch[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE," error" );
                        DeviceManager.getInstanceHW().arm_ch[i].set_error_code(e.GetNumberSend());
                        // This flag is what lets OnNormal enable the arms again. The arm move
                        // timeout branch above disables the arms without setting it, so OnNormal
                        // does not undo that case.
                        arm_check_on_normal = true;

                    }

                }

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                // The arms are restored only when an arm position error set the flag. The flag is
                // cleared afterwards, so a later OnNormal for an unrelated code in this handler
                // leaves the arm slots alone.
                if(arm_check_on_normal == true)
                {
                    LogMachine.getInstance().LogMon("ERR-ARM", "============================================================================================================> enable all");
                    for(int i=0; i < 4; i++)
                    {
                        // The slots go back to SLOT_CURRENT_FEED_OUT, but the error code is set to
                        // the number of the code now reported normal rather than cleared.
                        DeviceManager.getInstanceHW().arm_ch[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT," no normal" );
                        DeviceManager.getInstanceHW().arm_ch[i].set_error_code(e.GetNumberSend());
                    }

                    arm_check_on_normal = false;
                }

            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E)
                {

                    // A heater fault is held while the temperature read through getInstance() is
                    // below 99. It is allowed to clear from 99 upward.
                    if(getInstance().current_water_temperature < 99)
                    {
                        return false;
                    }
                    {
                        DeviceManager.getInstance().StatusLog("TEMP:OK");
                        DeviceManager.getInstance().set_need_self_test_when_idle(" temp comeback");
                        // On recovery this logs TEMP:OK, asks for a self test when the machine is
                        // idle, and starts a 120 delay before a boiler temperature abnormality
                        // counts again.
                        count_down_delay_certain_boiler_temp_abnormal = 120;
                        return true;
                    }
                }
                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_1 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_2 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_3 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_4 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_5 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_6 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_7 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_8 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_9 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_10||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_11||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_12||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_13||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_14||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_15||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_16
                )
                {
                    // Arm position codes never clear through CheckCodeIsOK here. They stay raised
                    // until something else clears them.
                    return  false;
                }

                if(CheckCodeIsOK( e)) return true;

                return  false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.RegisterEvent(general_error);

        // The water pump timeout is given a certain-clear countdown of 5 * 60 = 300. It is the
        // only code in this method with one.
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.SetCountDownCertainClearError(5 * 60);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_TEMPERATURE_SENSOR_FAILURE_E.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_FAILURE_E_E.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_COLD_WATER.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_HOT_WATER.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_HOT_CLEAN_WATER.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_ESPRESSO_WATER.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_1.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_2.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_3.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_DOES_NOT_NO_CUP_E.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DATA_TIMEOUT.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_1.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_2.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_3.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_4.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_5.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_6.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_7.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_8.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_9.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_10.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_11.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_12.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_13.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_14.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_15.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_16.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_14_ARM_1_MOVE_TIMEOUT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_15_ARM_2_MOVE_TIMEOUT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_16_ARM_3_MOVE_TIMEOUT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_17_ARM_4_MOVE_TIMEOUT.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_DEACTIVE_WEIGHT_ERROR.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_1.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_2.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_3.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_4.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_1.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_2.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_3.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_4.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_NO_CUP_POWDER_PAY.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_BREW_TIMEOUT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_WASH_TIMEOUT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_CODE_20.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ABNORMAL_CODE54.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIME_OUT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ENCODER_ERROR.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_EMERGENCY_STOP_FROM_DOOR_CUP_HAVE_HACKED.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_EMERGENCY_STOP.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_OPEN_DOOR_CUP.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WARNING_ICE_REFILL_HAPPEN.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WATER_COLD_REFILL_HAPPEN.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WARNING_ICE_MORE_REQUEST.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOILER_SENSOR_READ_SOMETIME_NO_DATA.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOILER_SENSOR_READ_NO_DATA.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_31_ARM_200_MOVE_TIMEOUT.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_NOT_FOUND_STOP_POSITION.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_NOT_INDEX_POSITION.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_STOP_POSITION_ENCODER_MOTOR.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_ENCODER_MOTOR.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_SWITCH_WHIPPER_PROTECT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_ENCODER_SENSOR.RegisterEvent(general_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_STOP_POSITION.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_INDEX_POSITION.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_INDEX_POSITION_BY_ENCODER.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_ENCODER_MOTOR.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_SWITCH_ROTATION_PROTECT.RegisterEvent(general_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_ENCODER_SENSOR.RegisterEvent(general_error);



        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E.RegisterEvent(general_error);


        backEndService.getInstance().SetErrorTypeOfFollowGroup(general_error, "Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(general_error, "General");

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.SetSubErrorTypeOf("Water");
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_TEMPERATURE_SENSOR_FAILURE_E.SetSubErrorTypeOf("Water");
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_FAILURE_E_E.SetSubErrorTypeOf("Water");
        // These per-code settings come after the handler-wide group call above and give the pump
        // timeout "Operation error" and "Water", and the data timeout "Software error" and "Brew".
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.SetGroupTypeOf("Operation error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.SetSubErrorTypeOf("Water");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DATA_TIMEOUT.SetGroupTypeOf("Software error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DATA_TIMEOUT.SetSubErrorTypeOf("Brew");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("ICE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_LEAK.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("ICE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("ICE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ELOCK_ABNORMAL_1.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("General");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ELOCK_ABNORMAL_2.SetGroupTypeOf("Software error").SetSubErrorTypeOf("General");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_MAYBE_LEAK.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("BREW");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_ABNORMAL.SetGroupTypeOf("Software error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_ABNORMAL.SetGroupTypeOf("Software error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_ABNORMAL.SetGroupTypeOf("Software error").SetSubErrorTypeOf("COFFEE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_EMERGENCY_STOP_FROM_DOOR_CUP_HAVE_HACKED.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("HACK");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_EMERGENCY_STOP.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("HACK");

        // RegisterEvent returns the code itself, so group and sub type can be chained onto the
        // same line.
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_TO_NEXT_SLOT_TIMEOUT.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("CUP");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_FROM_TIMEOUT.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("CUP");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_ERROR_HARDWARD_PROTECT.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("CUP");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEEE_CUP_SLOT_1_LIMIT_SWITCH_PRESS_ALWAY.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("CUP");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ORDER_ICE_LESS_THAN_THRESHOLD_SETTING.RegisterEvent(general_error).SetGroupTypeOf("Operation error").SetSubErrorTypeOf("BREW");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ORDER_MAKE_ABNORMAL.SetGroupTypeOf("Software error").SetSubErrorTypeOf("BREW");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_OF_ARM_OR_ICE_ABNORMAL.RegisterEvent(general_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_TASK_TIMEOUT.RegisterEvent(general_error).SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_CHECK_CUP_ABNORMAL.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Error");

        error_no_using_blender = backEndService.getInstance().newObject();
        error_no_using_blender.cb = new backEndService.ErrorInterfaceEvent()
        {
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                // A full waste tank or a clean water pay timeout disables only the blender "mix"
                // material. OnNormal below enables it again.
                Recipe.getInstance().GetMaterial().__disable_material_none_brew(Material.BlenderID, "mix", "Waster-full");
            }

            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                // This is the only handler here whose OnNormal enables a material again. The other
                // handlers leave re-enabling to other paths.
                Recipe.getInstance().GetMaterial().__enable_material_none_brew(Material.BlenderID, "mix", "OK");

            }

            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                if(CheckCodeIsOK( e) == true)
                {
                    return  true;
                }

                return  false;
            }
        };
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WASTER_WATER_FULL_E.RegisterEvent(error_no_using_blender);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CLEAN_WATER_PAY_TIMEOUT.RegisterEvent(error_no_using_blender);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WASTER_WATER_FULL_E.SetGroupTypeOf("Operation error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WASTER_WATER_FULL_E.SetSubErrorTypeOf("Water");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CLEAN_WATER_PAY_TIMEOUT.SetGroupTypeOf("Operation error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CLEAN_WATER_PAY_TIMEOUT.SetSubErrorTypeOf("Water");


        coffee_part_error = backEndService.getInstance().newObject();
        coffee_part_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                // The whole coffee part reaction, including the bean retry counts and the version
                // rollback, depends on DeviceManager.new_process_error.
                if(DeviceManager.new_process_error == true)
                {

                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE)
                {
                    // This is a two-strike rule for short espresso time, with the count kept under
                    // the key in ESP_TIME_FAIL_SAVE_COUNT. The first occurrence only saves 1. The
                    // second finds 1, disables all three bean channels and writes the count back
                    // to "0". A third occurrence therefore starts the cycle again instead of
                    // disabling on sight.
                    int esp_7sec_retry_count = common.LoadKeyInt(ESP_TIME_FAIL_SAVE_COUNT, 0);
                    LogMachine.getInstance().AddLog("CFE-ERR", "new sec retry=" + esp_7sec_retry_count);


                    // The comparison is 1 or more rather than exactly 1, so a stored value above 1
                    // still counts as the second strike and triggers the disable.
                    if (esp_7sec_retry_count >= 1) {

                        esp_7sec_retry_count++;

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "Error " + e.GetNumberSend() + " |" + esp_7sec_retry_count, e.GetNumberSend() );
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "Error " + e.GetNumberSend() + " |" + esp_7sec_retry_count, e.GetNumberSend() );
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "Error " + e.GetNumberSend() + " |" + esp_7sec_retry_count, e.GetNumberSend() );
                        common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, "0");

                    }
                    else {
                        esp_7sec_retry_count++;
                        common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, "" + esp_7sec_retry_count);
                    }

                    // The count under ESP_ENABLE_SAVE_COUNT is reset to "0" on both branches,
                    // whether the beans were disabled or not.
                    common.SaveKey(ESP_ENABLE_SAVE_COUNT, "0");


                }
                    else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_7_SEC
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_8_SEC
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_GRINDER_ENCODER_TIMEOUT
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_GRINDER_MOVE_TIMEOUT
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_VALUE_WAS_SWING)
                    {
                        // no material is disabled for these codes
                    }
                    else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_WEIGHT
                            ||e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_MORE_FLOW
                            || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ERROR_MORE_FLOW)
                    {
                        //477
                        count_up_477_retry = common.LoadKeyInt("/cfg/477_retry_count", 0);

                        LogMachine.getInstance().AddLog("CFE-ERR", "477 retry=" + count_up_477_retry);

                        // This has the same two-strike shape as the espresso-time rule, counted
                        // under "/cfg/477_retry_count". The first of these three flow or weight
                        // codes saves 1. The next one resets the count to 0 and disables all bean
                        // channels with an " R" reason. The three codes share one counter, so one
                        // of each is enough to disable.
                        if(count_up_477_retry >= 1)
                        {
                            count_up_477_retry = 0;

                            common.SaveKey("/cfg/477_retry_count", "0");

                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "Error " + e.GetNumberSend() + " R", e.GetNumberSend() );
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "Error " + e.GetNumberSend() + " R", e.GetNumberSend() );
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "Error " + e.GetNumberSend() + " R", e.GetNumberSend() );
                        }
                        else
                        {
                            count_up_477_retry++;
                            common.SaveKey("/cfg/477_retry_count", ("" + count_up_477_retry));
                        }


                    }
                    else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT)
                    {
                        // A bean pay timeout disables only its own bean channel and sets the same
                        // pay-timeout state as the material handler: the variable, fast_self_test,
                        // and a fresh str_cmd.
                        material_pay_timeout_error_flag = true;

                        str_cmd = "send-alarm-clr=";

                        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                        fast_self_test = true;


                        str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.BEAN_CHANNEL1);
                        Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.BEAN_CHANNEL1);
                        Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "Bean error " + e.GetNumberSend(), e.GetNumberSend() );

                    }
                    else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT)
                    {
                        material_pay_timeout_error_flag = true;
                        str_cmd = "send-alarm-clr=";

                        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                        fast_self_test = true;


                        str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.BEAN_CHANNEL2);
                        Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.BEAN_CHANNEL2);
                        Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "Bean error " + e.GetNumberSend(), e.GetNumberSend() );

                    }
                    else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT)
                    {
                        material_pay_timeout_error_flag = true;

                        str_cmd = "send-alarm-clr=";

                        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "true");
                        fast_self_test = true;


                        str_cmd += HardwareChannel.GetChannelNameByChHW(HardwareChannel.BEAN_CHANNEL3);
                        Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(HardwareChannel.BEAN_CHANNEL3);
                        Recipe.getInstance().GetMaterial().ExportErrorVar(mat_info);

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "Bean error " + e.GetNumberSend(), e.GetNumberSend() );

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE)
                    {
                        LogMachine.getInstance().AddLog("CFE-CTL", "GUARD time=" + common.getTime(last_main_gain_change_status)+" 1min");

                        // A bean guard error disables all three bean channels only when
                        // TimeMinDiffIn reports false for a 1-minute window around
                        // last_main_gain_change_status. Inside that window the error is only
                        // logged.
                        if(common.TimeMinDiffIn(last_main_gain_change_status, 1, System.currentTimeMillis()) == false)
                        {
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "Error " + e.GetNumberSend(), e.GetNumberSend() );
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "Error " + e.GetNumberSend(), e.GetNumberSend() );
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "Error " + e.GetNumberSend(), e.GetNumberSend() );

                        }


                    }
                    else
                    {
                        // Any coffee part code not matched above disables every bean channel and
                        // sets a self test flag. Adding a code to coffee_part_error without its
                        // own branch therefore takes all beans offline.
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "Error " + e.GetNumberSend(), e.GetNumberSend() );
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "Error " + e.GetNumberSend(), e.GetNumberSend() );
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "Error " + e.GetNumberSend(), e.GetNumberSend() );

                        // This self test is requested only on the fallback branch, not after the
                        // bean pay timeouts or retry counts above.
                        set_flag_self_test(0, true, "Error1 : " + e.GetNumberSend() );
                    }

                    // This is the same below-5057 rollback as in the material pay timeout handler.
                    // It runs after every branch here, including the ones that never set these
                    // flags.
                    if(get_check_version_4digit() < 5057)
                    {
                        LogMachine.getInstance().AddLog("CFE-ERR", " Pay timeout disable");

                        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "false");
                        fast_self_test = false;
                        material_pay_timeout_error_flag = false;
                    }
                }
            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE)
                {
                    // Clearing uses a wider window of 4 minutes. The beans are enabled again only
                    // when TimeMinDiffIn reports false for that window, otherwise the clear is
                    // logged and ignored.
                    if (common.TimeMinDiffIn(last_main_gain_change_status, 4, System.currentTimeMillis()) == false) {
                        LogMachine.getInstance().AddLog("MACHINE", "Grinder box CLEAR!");
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "By machine");
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "By machine");
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "By machine");

                    }
                    else {
                        LogMachine.getInstance().AddLog("MACHINE", "Grinder box CLEAR! ignore !!!");
                    }
                }

            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                if(CheckCodeIsOK( e) == true)
                {
                    return  true;
                }


                return false;
            }
        };


        // A bean guard error is handled by time windows, not by the retry counts.
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE.RegisterEvent(coffee_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_BAD_E.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWER_TIMEOUT_E.RegisterEvent(coffee_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT.RegisterEvent(coffee_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_TRAY_OPEN_TIMEOUT.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_TRAY_CLOSE_TIMEOUT.RegisterEvent(coffee_part_error);



        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_PRESS_E.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_POWDER_E.RegisterEvent(coffee_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_MORE_FLOW.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ERROR_MORE_FLOW.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_WEIGHT.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_TIME.RegisterEvent(coffee_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_GRINDER_ENCODER_TIMEOUT.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_GRINDER_MOVE_TIMEOUT.RegisterEvent(coffee_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CONFIG_WEIGHT_SCALE_OF_BEAN_ABNORMAL.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_PAY_TIMEOUT_CODE26.RegisterEvent(coffee_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_VALUE_WAS_SWING.RegisterEvent(coffee_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_MORE_VALUE_WAS_SWING.RegisterEvent(coffee_part_error);



        backEndService.getInstance().SetErrorTypeOfFollowGroup(coffee_part_error,"Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(coffee_part_error,"Coffee");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT.SetGroupTypeOf("Operation error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT.SetGroupTypeOf("Operation error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT.SetGroupTypeOf("Operation error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT.SetSubErrorTypeOf("Bean");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT.SetSubErrorTypeOf("Bean");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT.SetSubErrorTypeOf("Bean");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE.RegisterEvent(coffee_part_error).SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Coffee");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_MORE_THAN_SETTING_VALUE.RegisterEvent(coffee_part_error).SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Coffee");
        // For this one code, repeat alerts are blocked for 4 minutes. That spacing also spaces out
        // the two strikes counted in coffee_part_error.
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE.SetTimeBlockDoubleAlert_ValueInMinute(4);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_PREVENT_STEAM_POSITION_TIMEOUT.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_TO_CLEAN_POSITION_TIMEOUT.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_FROM_CLEAN_POSITION_TIMEOUT.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_CLOSE_TIMEOUT.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_OPEN_TIMEOUT.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_CURRENT_SENSOR_ERROR.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_CURRENT_SENSOR_ERROR.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_CLEAN_FLUSH_TIMEOUT_BY_ENCODER_ERROR.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_ENCODER_ERROR.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_ENCODER_ERROR.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_MOTOR_TIMEOUT.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_FORCE_PRESS_LIMIT.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REFILL_HOT_WATER_HAPPENED.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WATER_COLD_REFILL_HAPPENED.RegisterEvent(general_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_MORE_ABNORMAL.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_MORE_ABNORMAL.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_MORE_ABNORMAL.RegisterEvent(coffee_part_error).SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("COFFEE");

        cup_part_error = backEndService.getInstance().newObject();
        cup_part_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                // Cup codes only disable channels when DeviceManager.new_process_error is true.
                // The codes registered to this handler that have no branch below, such as the
                // weight scale and no-cup codes, take no action here.
                if(DeviceManager.new_process_error == true)
                {
                    if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_1) {
                        //disable only channel!
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "CUP error " + e.GetNumberSend(), e.GetNumberSend());


                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_2) {
                        //disable only channel!
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2, "CUP error " + e.GetNumberSend(), e.GetNumberSend());


                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_3) {
                        //disable only channel!
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "CUP error " + e.GetNumberSend(), e.GetNumberSend());


                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_4) {
                        //disable only channel!
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4, "CUP error " + e.GetNumberSend(), e.GetNumberSend());


                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_5) {
                        //disable only channel!
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "CUP error " + e.GetNumberSend(), e.GetNumberSend());


                    }

                    if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_1_TIMEOUT) {

                        // Falling, limit switch, recover and alarm codes for a slot all disable
                        // that same slot's cup channel. The other cup slots stay available.
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "CUP error " + e.GetNumberSend() , e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_2_TIMEOUT) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_3_TIMEOUT) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_4_TIMEOUT) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_5_TIMEOUT) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }

                    if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_1_RECOVER_ERROR) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_2_RECOVER_ERROR) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_3_RECOVER_ERROR) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_4_RECOVER_ERROR) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_5_RECOVER_ERROR) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }

                    if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_1) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_2) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_3) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_4) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_5) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }

                    if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT1_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT2_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT3_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT4_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }
                    else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT5_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND) {

                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "CUP error " + e.GetNumberSend(), e.GetNumberSend());

                    }


                    if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM1_WEIGHT_NOT_FOUND_BUT_IR_FOUND) {
                        Log.v("DISABLE-ARM-DEBUG", "ARM 1 ERROR, " + "MACHINE_BREW_THAI_DROP_CUP_ARM1_WEIGHT_NOT_FOUND_BUT_IR_FOUND");
                        // Each arm drop-cup code disables its own fixed channel number rather than
                        // a cup slot channel, so the other arms stay usable.
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(9991, "ARM error" + e.GetNumberSend(), e.GetNumberSend());
                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM2_WEIGHT_NOT_FOUND_BUT_IR_FOUND) {
                        Log.v("DISABLE-ARM-DEBUG", "ARM 2 ERROR, " + "MACHINE_BREW_THAI_DROP_CUP_ARM2_WEIGHT_NOT_FOUND_BUT_IR_FOUND");
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(9992, "ARM error" + e.GetNumberSend(), e.GetNumberSend());

                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM3_WEIGHT_NOT_FOUND_BUT_IR_FOUND) {

                        Log.v("DISABLE-ARM-DEBUG", "ARM 3 ERROR, " + "MACHINE_BREW_THAI_DROP_CUP_ARM3_WEIGHT_NOT_FOUND_BUT_IR_FOUND");
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(9993, "ARM error" + e.GetNumberSend(), e.GetNumberSend());

                    } else if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM4_WEIGHT_NOT_FOUND_BUT_IR_FOUND) {

                        Log.v("DISABLE-ARM-DEBUG", "ARM 4 ERROR, " + "MACHINE_BREW_THAI_DROP_CUP_ARM4_WEIGHT_NOT_FOUND_BUT_IR_FOUND");
                        Recipe.getInstance().GetMaterial().__disable_material_by_channel(9994, "ARM error" + e.GetNumberSend(), e.GetNumberSend());

                    }
                }

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                // Cup slot alarms never clear through CheckCodeIsOK. The other cup codes clear
                // when it reports them as OK.
                if (e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_1 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_2 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_3 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_4 ||
                        e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_5) {
                    return false;
                }

                if(CheckCodeIsOK( e) == true)
                {
                    return  true;
                }

                return false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FAILLING_CUP_TIMEOUT_E.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_TIMEOUT.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DOUBLE_CUP_DETECTED.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_PROCESS_TIMEOUT.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM1_ABNORMAL.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM2_ABNORMAL.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM3_ABNORMAL.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM4_ABNORMAL.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_BEAN_ABNORMAL.RegisterEvent(cup_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_1.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_2.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_3.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_4.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_5.RegisterEvent(cup_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_1_TIMEOUT.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_2_TIMEOUT.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_3_TIMEOUT.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_4_TIMEOUT.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_5_TIMEOUT.RegisterEvent(cup_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_1_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_2_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_3_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_4_ERROR.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_1.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_2.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_3.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_4.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_1.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_2.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_3.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_4.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_1_RECOVER_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_2_RECOVER_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_3_RECOVER_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_4_RECOVER_ERROR.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_5_RECOVER_ERROR.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_1.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_2.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_3.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_4.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_5.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT1_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT2_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT3_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT4_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT5_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.RegisterEvent(cup_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM1_WEIGHT_NOT_FOUND_BUT_IR_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM2_WEIGHT_NOT_FOUND_BUT_IR_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM3_WEIGHT_NOT_FOUND_BUT_IR_FOUND.RegisterEvent(cup_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM4_WEIGHT_NOT_FOUND_BUT_IR_FOUND.RegisterEvent(cup_part_error);


        backEndService.getInstance().SetErrorTypeOfFollowGroup(cup_part_error,"Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(cup_part_error,"Cup");


        ice_part_error = backEndService.getInstance().newObject();
        ice_part_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                // The TID duplicate codes and the weight scale move timeout are registered so that
                // they are reported, but they change nothing here.
                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_DROP_ICE
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_PAY
                        || e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_WEIGHT_SCALE_MOVE_TIMEOUT
                        )
                {
                    //Temp no process

                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM)
                {
                    //disable only channel!

                    if(CoffeeControl.getInstance().set_test == false) {
                        // With set_test true, a comm timeout leaves both ice materials enabled.
                        // Otherwise the ice material and material 1031 are both disabled with the
                        // code number.
                        Recipe.getInstance().GetMaterial().__disable_material_none_brew(Material.MaterialID_ICE, null, "ICE TImeout Data", e.GetNumberSend());
                        Recipe.getInstance().GetMaterial().__disable_material_none_brew(1031, null, "communication timeout", e.GetNumberSend());
                    }
                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_LESS_THEN_REQ)
                {
                    // no action for this code
                }
                else if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE)
                {
                    //disable only channel!
                    Recipe.getInstance().GetMaterial().__disable_material_none_brew(Material.MaterialID_ICE, null, "ICE error!" + e.GetNumberSend() + " recovery", e.GetNumberSend());
                }
                else {
                    //disable only channel!
                    Recipe.getInstance().GetMaterial().__disable_material_none_brew(Material.MaterialID_ICE, null, "ICE error!" + e.GetNumberSend() + " recovery", e.GetNumberSend());

                    DeviceManager.getInstance().StatusLog("ICE:REC3");
                    // Ice codes without their own branch disable ice and also start ice recovery
                    // with mode 1. The shutter both-active branch above disables ice without
                    // starting recovery.
                    IceControl.getInstance().RecoveryStart(1, "ICE error!"+e.GetNumberSend());
                }
            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {

                // The comm timeout returns false here explicitly. Every other ice code reaches the
                // final return, which is false as well, so no ice code is judged normal by this
                // handler.
                if(e == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM)
                    return false;


                int status = IceControl.getInstance().MachineFail;

                return  false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_FAIL.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_WEIGHT_SCALE_MOVE_TIMEOUT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_NOT_ENOUGHT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_TIME_OUT.RegisterEvent(ice_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_PAY.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_DROP_ICE.RegisterEvent(ice_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_MOVE_LIMIT_SWITCH_NOTFOUND.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_DROP_SHUTTER_OPEN_TIMEOUT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_DROP_SHUTTER_CLOSE_TIMEOUT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_DROP_ICE_TIME_OUT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_WEIGHT_SCALE_MOVE_TIMEOUT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_NOT_ENOUGHT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_TIME_OUT.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_LESS_THEN_REQ.RegisterEvent(ice_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_DUMP_ICE_TIMEOUT.RegisterEvent(ice_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR.RegisterEvent(ice_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR.RegisterEvent(ice_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.RegisterEvent(ice_part_error);


        backEndService.getInstance().SetErrorTypeOfFollowGroup(ice_part_error,"Hardware error");
        backEndService.getInstance().SetErrorTypeOfFollowRegister(ice_part_error,"ICE");


        communication_part_error = backEndService.getInstance().newObject();
        communication_part_error.cb = new backEndService.ErrorInterfaceEvent()
        {
            // Communication and board reset codes take no action when they fire. They are only
            // reported, and they clear when CheckCodeIsOK reports them OK.
            @Override
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {
            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {
            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {


                if(CheckCodeIsOK( e) == true)
                {
                    return  true;
                }


                return  false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_ERROR.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_TOPBOARD_TIMEOUT.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_BOTTOMBOARD_TIMEOUT.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_FRONTBOARD_TIMEOUT.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_TOPBOARD_TIMEOUT.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_BOTTOMBOARD_TIMEOUT.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_FRONTBOARD_TIMEOUT.RegisterEvent(communication_part_error);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_PIN_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_IWDG_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_LOW_POWER_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_WWDG_RESET.RegisterEvent(communication_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_WWDG_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_IWDG_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_PIN_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_POWER_ON_RESET.RegisterEvent(communication_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_PIN_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_IWDG_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_PIN_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_POWER_ON_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_WWDG_RESET.RegisterEvent(communication_part_error);

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_PIN_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_IWDG_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_PIN_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_POWER_ON_RESET.RegisterEvent(communication_part_error);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_WWDG_RESET.RegisterEvent(communication_part_error);


        error_lid_timeout = backEndService.getInstance().newObject();
        error_lid_timeout.cb= new backEndService.ErrorInterfaceEvent()
        {
            public void OnError(backEndService.MACHINE_ERROR_CODE e)
            {
                switch (e)
                {

                    case MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT:
                    {
                        // When DeviceManager.enable_lid_retry_with_timeline is true, a lid falling
                        // timeout does not disable the lid channel and only leaves a log entry.
                        // The lid then stays available for the retry.
                        if(DeviceManager.enable_lid_retry_with_timeline == false) {
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID1, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend());
                        }
                        else {

                            LogMachine.getInstance().AddLog("CFE-LID", "REG=timeout ignore 1");
                        }
                    }
                    break;

                    case MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT:
                    {
                        if(DeviceManager.enable_lid_retry_with_timeline == false) {
                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_LID2, "Pay timeout " + e.GetNumberSend(), e.GetNumberSend());
                        }
                        else {

                            LogMachine.getInstance().AddLog("CFE-LID", "REG=timeout ignore 2");
                        }
                    }
                    break;
                }
            }

            @Override
            public void OnStillError(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public void OnNormal(backEndService.MACHINE_ERROR_CODE e)
            {

            }

            @Override
            public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE e)
            {
                // This always returns false, so lid falling timeouts are never judged normal by
                // this handler.
                return false;
            }
        };

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT.RegisterEvent(error_lid_timeout);
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT.RegisterEvent(error_lid_timeout);


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Ice");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_PAY.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Ice");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_DROP_ICE.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Ice");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Ice");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Gas");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_PROBE_ERROR.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_NO_CUP_POWDER_PAY.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cup");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Coffee");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_WWDG_RESET.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Front door board");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_WWDG_RESET.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Top board");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_WWDG_RESET.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Espresso board");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ORDER_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Brew");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_TOPBOARD_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("heartbeat");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_BOTTOMBOARD_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("heartbeat");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_FRONTBOARD_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("heartbeat");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_TOPBOARD_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("data");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_BOTTOMBOARD_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("data");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_FRONTBOARD_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("data");;



        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WASTE_ALMOST_FULL.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Water");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID_OUT_OF_STOCK   .SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Lid");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID2_OUT_OF_STOCK  .SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Lid");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_1  .SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_2 .SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_3 .SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cup");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_4 .SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cup");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Ice");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Machine");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAIN_GATE_OPEN.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Machine");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_PAY_TIMEOUT_ERROR4.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAKE_ESPRESSO_ERROR_NUM8.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_250_UNKNOW_SUB.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_CODE21.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_CALIBRATION_FAIL_CODE22.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_PAY_TIMEOUT_CODE24.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_NO_WEIGHT_SCALE_CODE_25.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_PAY_TIMEOUT_CODE26.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GRINDER_ADJUST_TIMEOUT_CODE27.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_RECOVER_ERROR_CODE28.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TRAY_OF_BEAN_CODE29.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_FALLING_CUP_OVER_WEIGHT_SCALE_CODE30.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ABNORMAL_CODE54.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");



        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOARD_FRONT_DOOR_ERROR_CODE252.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_PAY_SODA_OR_MIX_CODE253.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SMD_ERROR.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AUTO_ADDJUST_GRINDER_OVER.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AUTO_ADDJUST_GRINDER_UNDER.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BREW_DATA_TIMEOUT.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Data");
        backEndService.MACHINE_ERROR_CODE.MACHINE_SOFTWARE_DEBUG_CHECK_ERROR.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BOARD_WAS_REBOOT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SELF_TEST_TIMEOUT.SetGroupTypeOf("Software error").SetSubErrorTypeOf("Error");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Ice");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_250_SUB_57.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Powder");
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ON_ARM.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cup");


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_UPPER_LIMITE_TIME.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Coffee");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_LOWER_LIMITE_TIME.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Coffee");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");;


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_4.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Cup");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_LOW_PWR_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_IWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_WWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_POWER_ON_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_PIN_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_RESET_UNKNOWN.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_PIN_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_POWER_ON_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_IWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_WWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_LOW_PWR_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_RESET_UNKNOWN.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_PIN_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_IWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_WWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_POWER_ON_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_RESET_UNKNOWN.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_PIN_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_POWER_ON_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_IWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_WWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_LOW_POWER_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_RESET_UNKNOWN.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_PIN_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_IWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_WWDG_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_LOW_POWER_RESET.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_RESET_UNKNOWN.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("MCU");;


        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REFILL_HOT_WATER.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Coffee");;

        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_DOOR_CASH_OPEN.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Cash");;

        String Retry =  common.ReadFile("retry_cup_enable");
        if(Retry.contains("1"))
        {
            // When the "retry_cup_enable" file contains the character 1 anywhere, the four
            // no-weight-scale arm codes are set not to stop at once. Because contains is used,
            // "10" or "21" also turn this on.
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_1.__set_stop_now(false, "retry-cup-enable");
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_2.__set_stop_now(false,"retry-cup-enable");
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_3.__set_stop_now(false,"retry-cup-enable");
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_4.__set_stop_now(false,"retry-cup-enable");
        }



        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("General");;
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("General");;

    }

}
