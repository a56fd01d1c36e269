package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;

/**
 * Callback for replies parsed from the serial link. This part turns controller error reports into
 * machine error codes and keeps the few flags those reports set.
 */
public class CoffeeControl  implements  ParserCallback.SerialReturn {

    /**
     * Chooses the lid check at the end of CheckErrorCode. When true, both lid slots must be empty
     * before out of stock is raised.
     */
    public boolean have_lid2 = false;
    private boolean flow_recovery_turn_on = false;
    /**
     * Set only by error 252 sub 8.
     */
    private boolean need_test_door_lid = false;
    /**
     * Set by error 252 subs 4 and 7.
     */
    private boolean need_test_door_cup = false;
    private boolean alternate_powder_flag = false;
    /**
     * Set by the first error 250 sub 57 that arrives while alternate_powder_flag is set.
     */
    private boolean capture_pay_timeout_flag = false;
    /**
     * Holds the sub of the last error 19 taken while alternate_powder_flag was set. Error 250 sub
     * 57 reads it.
     */
    private int powder_slot_pay_timeout = 0;
    /**
     * When true, errors 3 and 25 raise no alarm and only set the two flags below.
     */
    public boolean ignore_fallling_cup_error = false;
    /**
     * Set together with still_happend whenever an error 3 or 25 is ignored.
     */
    public boolean alarm_falling_cup_happend = false;
    public boolean still_happend = false;
    private boolean bean_ticker_record = false;
    /**
     * Set to 30 by every error 26 or 27.
     */
    private int count_down_bean_record_row = 0;




    /**
     * Maps an (err, sub) pair from the controller to a MACHINE_ERROR_CODE and raises it through
     * OnEvent. It returns MACHINE_NORMAL_E when nothing should be shown. Across most codes, a
     * named sub raises its own event whatever the export setting. A sub that falls to default is
     * held back as normal when __machine_error_code_export is set, and otherwise raises a generic
     * event for that err. Some branches also set fields of this class as a side effect.
     */
    public backEndService.MACHINE_ERROR_CODE CheckErrorCode(int err, int sub)
    {
        // This returns before any flag is set and before the lid check, so during an MCU upgrade
        // no report changes state here.
        if(DeviceManager.save_mcu_upgrade_event)
            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;

        if (err == 1) //water pump time out
        {
            // With export on, a positive sub is held back as normal, while sub 0 or below still
            // raises the alarm. With export off, the sub is ignored and the alarm is always
            // raised. Errors 10, 23 and 50 to 53 follow the same rule.
            if(backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.OnEvent(true);
        }
        else if((err == 3) )// falling cup error
        {
            // When falling-cup errors are ignored, no alarm is raised. Instead the two flags below
            // are set and the call continues to the lid check. Neither flag is cleared in this
            // method.
            if(!ignore_fallling_cup_error)
            {
                if(backEndService.__machine_error_code_export )// field need know  alarm code
                {
                    if(sub > 0)//field no need  alarm code
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                }
                
                return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FAILLING_CUP_TIMEOUT_E.OnEvent(true);
            }
            else
            {
                alarm_falling_cup_happend = true;
                still_happend = true;
                Log.v("CFE-CUP", "ignore_fallling_cup_error! 3");
            }
        }
        // This starts a new if, not part of the else-if chain above. An error 3 that is ignored
        // therefore passes through every test below and ends at the lid check, returning
        // MACHINE_NORMAL_E.
        if (err == 4) //THAI
        {
            switch (sub){
                case 0:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_PROCESS_TIMEOUT.OnEvent(true);
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_1_TIMEOUT.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_2_TIMEOUT.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_3_TIMEOUT.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_4_TIMEOUT.OnEvent(true);
                case 5:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_5_TIMEOUT.OnEvent(true);
                // Any sub outside 0 to 5 lands here. It is held back as normal under export,
                // otherwise it raises the generic error 4 event.
                default:

                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_PAY_TIMEOUT_ERROR4.OnEvent(true);
            }
        }

        if (err == 7)// espresso timeout
        {
                switch(sub)
                {
                    case 1:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_PRESS_E.OnEvent(true);
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_POWDER_E.OnEvent(true);
                    case 3:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_PREVENT_STEAM_POSITION_TIMEOUT.OnEvent(true);
                    case 4:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_TO_CLEAN_POSITION_TIMEOUT.OnEvent(true);
                    case 5:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_FROM_CLEAN_POSITION_TIMEOUT.OnEvent(true);

                    case 11:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_CLOSE_TIMEOUT.OnEvent(true);
                    case 12:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_OPEN_TIMEOUT.OnEvent(true);

                    case 21:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_CURRENT_SENSOR_ERROR.OnEvent(true);
                    case 22:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_CURRENT_SENSOR_ERROR.OnEvent(true);

                    case 23:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_CLEAN_FLUSH_TIMEOUT_BY_ENCODER_ERROR.OnEvent(true);
                    case 24:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_ENCODER_ERROR.OnEvent(true);
                    case 25:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_ENCODER_ERROR.OnEvent(true);

                    case 26:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_MOTOR_TIMEOUT.OnEvent(true);

                    case 27:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_FORCE_PRESS_LIMIT.OnEvent(true);
                    case 28:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_VERSION2_PRESS_COFFEE_GROUND_LONG_TIME.OnEvent(true);

                    default:

                        if (backEndService.__machine_error_code_export)
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWING_SWITCH_BAD_E.OnEvent(true);// default return
                }
        }
        else if (err == 8) //brew water make shot time out, or make shot hot water abnormal
        {
            // Sub 2 has no case of its own and takes the default.
            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_BREWER_TIMEOUT_E.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_WEIGHT.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_MORE_FLOW.OnEvent(true);
                case 5:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ERROR_MORE_FLOW.OnEvent(true);
                default:
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAKE_ESPRESSO_ERROR_NUM8.OnEvent(true);
            }
        }
        else if (err == 9) //THAI // sensor abnormal
        {
            // This is set for every sub of error 9 before the switch, including a default that
            // export holds back.
            flow_recovery_turn_on = true;
            switch (sub){
                case 0:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_FAILURE_E_E.OnEvent(true);
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_COLD_WATER.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_HOT_WATER.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_HOT_CLEAN_WATER.OnEvent(true);

                case 101:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_ESPRESSO_WATER.OnEvent(true);
                default:
                    if (backEndService.__machine_error_code_export)
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_FLOW_METER_FAILURE_E_E.OnEvent(true);// default show
            }
        }
        else if ((err == 10)) // sensor abnormal
        {
            if(backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WASTER_WATER_FULL_E.OnEvent(true);
        }
        else if ((err == 11)) // sensor abnormal
        {
                switch (sub){
                    case 1:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_TEMPERATURE_SENSOR_FAILURE_E.OnEvent(true);
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E.OnEvent(true);

                    case 101:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOILER_SENSOR_READ_SOMETIME_NO_DATA.OnEvent(true);
                    case 201:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOILER_SENSOR_READ_NO_DATA.OnEvent(true);
                    default:
                    {
                        // The export check sits only in the default branch. Named subs 1, 2, 101
                        // and 201 raise their events even with export on, and in the default only
                        // a positive sub is held back, so sub 0 still raises.
                        if (backEndService.__machine_error_code_export )// field need know  alarm code
                        {
                            if(sub > 0)//field no need  alarm code
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                        }
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_TEMPERATURE_SENSOR_FAILURE_E.OnEvent(true);
                    }

                }
        }
        else if((err == 14) || (err == 15) || (err == 16) || (err == 17)|| (err == 31)) // pay arm error
        {
            // The position switch breaks instead of returning, so with export off a known sub 1 to
            // 16 raises two events: the position event here and the per-arm event below. With
            // export on, the position event is still raised before the normal return. A sub
            // outside 1 to 16 raises only the per-arm event.
            switch (sub){
                case 1:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_1.OnEvent(true);
                    break;
                case 2:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_2.OnEvent(true);
                    break;
                case 3:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_3.OnEvent(true);
                    break;
                case 4:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_4.OnEvent(true);
                    break;
                case 5:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_5.OnEvent(true);
                    break;
                case 6:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_6.OnEvent(true);
                    break;
                case 7:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_7.OnEvent(true);
                    break;
                case 8:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_8.OnEvent(true);
                    break;
                case 9:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_9.OnEvent(true);
                    break;
                case 10:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_10.OnEvent(true);
                    break;
                case 11:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_11.OnEvent(true);
                    break;
                case 12:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_12.OnEvent(true);
                    break;
                case 13:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_13.OnEvent(true);
                    break;
                case 14:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_14.OnEvent(true);
                    break;
                case 15:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_15.OnEvent(true);
                    break;
                case 16:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_16.OnEvent(true);
                    break;
            }

            // This export check comes after the position switch, so it holds back only the per-arm
            // event, not the position event already raised.
            if (backEndService.__machine_error_code_export )
                return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            // This chain covers exactly the five codes in the branch condition, so this branch
            // always returns and never reaches the lid check.
            if(err == 14)
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_14_ARM_1_MOVE_TIMEOUT.OnEvent(true);
            else if(err == 15)
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_15_ARM_2_MOVE_TIMEOUT.OnEvent(true);
            else if(err == 16)
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_16_ARM_3_MOVE_TIMEOUT.OnEvent(true);
            else if(err == 17)
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_17_ARM_4_MOVE_TIMEOUT.OnEvent(true);
            else if(err == 31)
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_31_ARM_200_MOVE_TIMEOUT.OnEvent(true);
        }

        else if (err == 18)
        {
            if (backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            // For error 18 the export check runs before the switch. With export on, even the named
            // subs 200 and 201 return normal, unlike most codes, where named subs are raised
            // regardless of export.
            switch (sub)
            {
                case 200:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ENCODER_OF_SPINDISC_FOUND_NOISE_FROM_WHIPPER.OnEvent(true);
                case 201:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_DRIVER_LOGIC_ERR_SET.OnEvent(true);
                default:
                    // The "18" tag marks this source. Error 250 sub 52 raises the same event with
                    // the tag "250,52".
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_POSITION_TIMEOUT.OnEvent(true,"18");// default show
            }

        }
        else if((err == 19)  ) // powder tower error
        {



            // When alternate_powder_flag is set, error 19 raises nothing now. It only stores the
            // sub, which error 250 sub 57 reports later, and the method goes on to the lid check
            // and returns normal.
            if(!alternate_powder_flag)
            {
                switch (sub){
                    case 1:
                        // Subs 1 to 11 are tagged "old" and subs 21 to 31 "new". Subs 201 to 211
                        // carry no tag.
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1.OnEvent(true,"old");
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2.OnEvent(true,"old");
                    case 3:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3.OnEvent(true,"old");
                    case 4:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4.OnEvent(true,"old");
                    case 5:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5.OnEvent(true,"old");
                    case 6:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6.OnEvent(true,"old");
                    case 7:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7.OnEvent(true,"old");
                    case 8:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8.OnEvent(true,"old");
                    case 9:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9.OnEvent(true,"old");
                    case 10:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10.OnEvent(true,"old");
                    case 11:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11.OnEvent(true,"old");

                    case 21:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_1.OnEvent(true,"new");
                    case 22:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_2.OnEvent(true,"new");
                    case 23:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_3.OnEvent(true,"new");
                    case 24:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_4.OnEvent(true,"new");
                    case 25:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_5.OnEvent(true,"new");
                    case 26:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_6.OnEvent(true,"new");
                    case 27:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_7.OnEvent(true,"new");
                    case 28:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_8.OnEvent(true,"new");
                    case 29:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_9.OnEvent(true,"new");
                    case 30:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_10.OnEvent(true,"new");
                    case 31:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_11.OnEvent(true,"new");
                    case 201:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_1_HAPPENED.OnEvent(true);
                    case 202:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_2_HAPPENED.OnEvent(true);
                    case 203:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_3_HAPPENED.OnEvent(true);
                    case 204:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_4_HAPPENED.OnEvent(true);
                    case 205:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_5_HAPPENED.OnEvent(true);
                    case 206:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_6_HAPPENED.OnEvent(true);
                    case 207:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_7_HAPPENED.OnEvent(true);
                    case 208:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_8_HAPPENED.OnEvent(true);
                    case 209:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_9_HAPPENED.OnEvent(true);
                    case 210:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_10_HAPPENED.OnEvent(true);
                    case 211:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_11_HAPPENED.OnEvent(true);
                    default:
                        if (backEndService.__machine_error_code_export )
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAKE_POWDER_ERROR_CODE19_WEIGHT_SCALE.OnEvent(true);// default show
                }
            }
            else
            {
                // The stored slot is not cleared when it is reported. A later error 250 sub 57
                // reports the same slot again until another error 19 overwrites it. A value
                // outside 1 to 11 makes that report fall back to MACHINE_NORMAL_E.
                powder_slot_pay_timeout = sub;
            }
        }
        else if((err == 20)  ) // blender error
        {
                switch (sub){

                    // Subs 0 and 100 both map to the blender process timeout, which is also the
                    // default for this error.
                    case 0:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_PROCESS_TIMEOUT.OnEvent(true );
                    case 1:
                        // Subs 1 and 9 both map to the blender move-up timeout.
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_UP_TIMEOUT.OnEvent(true);
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION1_TIMEOUT.OnEvent(true );
                    case 3:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION2_TIMEOUT.OnEvent(true);
                    case 4:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION3_TIMEOUT.OnEvent(true);
                    case 9:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_UP_TIMEOUT.OnEvent(true);
                    case 10:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_DOWN_TIMEOUT.OnEvent(true );

                    case 11:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_NOT_WORKING.OnEvent(true);
                    case 12:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_ABNORMAL.OnEvent(true );

                    case 20:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_BREW_TIMEOUT.OnEvent(true);
                    case 30:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_WASH_TIMEOUT.OnEvent(true );

                    case 51:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_1.OnEvent(true);
                    case 52:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_2.OnEvent(true );
                    case 53:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_3.OnEvent(true);

                    case 60:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_HOME.OnEvent(true );
                    case 61:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_1.OnEvent(true);
                    case 62:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_2.OnEvent(true );
                    case 63:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_3.OnEvent(true );

                    case 99:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_ERROR_RETRY.OnEvent(true );

                    case 100:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_PROCESS_TIMEOUT.OnEvent(true );
                    case 101:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CLEAN_PROCESS_TIMEOUT.OnEvent(true );

                    case 151:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_1.OnEvent(true );
                    case 152:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_2.OnEvent(true );
                    case 153:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_3.OnEvent(true );

                    case 160:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_HOME.OnEvent(true );
                    case 161:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_1.OnEvent(true );
                    case 162:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_2.OnEvent(true );
                    case 163:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_3.OnEvent(true );


                    case 200:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN.OnEvent(true );
                    case 201:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_1.OnEvent(true );
                    case 202:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_2.OnEvent(true );
                    case 203:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_3.OnEvent(true );
                    case 210:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP.OnEvent(true );
                    case 211:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_1.OnEvent(true );
                    case 212:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_2.OnEvent(true );
                    case 213:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_3.OnEvent(true );

                    case 250 :
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_SWITCH_HOME_ABNORMAL.OnEvent(true);
                    case 251 :
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WHIPPER_SWITCH_LEFT_AND_RIGHT_BOTH_PRESS.OnEvent(true);

                    default:

                        if (backEndService.__machine_error_code_export)
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;

                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_PROCESS_TIMEOUT.OnEvent(true );// default return
                }

        }
        else if((err == 21)  ) // Adjust Arm Weight error
        {
            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_1.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_2.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_3.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_4.OnEvent(true);
                default:
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_CODE21.OnEvent(true);// default show
            }
        }
        else if((err == 22)  ) // Adjust Arm Weight error
        {
            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_1.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_2.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_3.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_4.OnEvent(true);

                default:

                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_CALIBRATION_FAIL_CODE22.OnEvent(true);// default show
            }
        }
        else if((err == 23)  ) // deactive error
        {
            if (backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_DEACTIVE_WEIGHT_ERROR.OnEvent(true);    //default show
        }
        else if((err == 24)  ) // SYRUP error
        {
            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_1.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_2.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_3.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_4.OnEvent(true);
                case 5:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_5.OnEvent(true);
                case 6:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_6.OnEvent(true);
                case 7:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_7.OnEvent(true);
                case 8:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_8.OnEvent(true);
                case 9:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_9.OnEvent(true);
                default:
                {

                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SYRUP_PAY_TIMEOUT_CODE24.OnEvent(true);// default show
                }

            }
        }
        else if(err == 25)
        {
            // Error 25 follows the ignore rule of error 3: no alarm, both flags set, then the lid
            // check and a normal return.
            if(!ignore_fallling_cup_error)
            {
                switch (sub){
                    case 1:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_1.OnEvent(true);
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_2.OnEvent(true);
                    case 3:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_3.OnEvent(true);
                    case 4:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_4.OnEvent(true);

                    default:
                    {

                        if (backEndService.__machine_error_code_export )
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_NO_WEIGHT_SCALE_CODE_25.OnEvent(true);// default show
                    }

                }
            }
            else
            {
                alarm_falling_cup_happend = true;
                still_happend = true;
                Log.v("CFE-CUP", "ignore_fallling_cup_error! 25");
            }
        }
        else if (err == 61)// alarm from cup slot
        {
            // Error 61 raises only the slot alarm and does not return. It continues to the lid
            // check and ends with MACHINE_NORMAL_E. A sub outside 1 to 5 raises nothing at all.
            switch (sub)
            {
                case 1:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_1.OnEvent(true);
                    break;
                case 2:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_2.OnEvent(true);
                    break;
                case 3:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_3.OnEvent(true);
                    break;
                case 4:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_4.OnEvent(true);
                    break;
                case 5:
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_5.OnEvent(true);
                    break;
            }
        }
        else if (err == 26) // bean low
        {
            // This is set before the switch, so the bean record countdown restarts at 30 on every
            // error 26, even when export holds back the alarm.
            count_down_bean_record_row = 30;
            bean_ticker_record = true;

            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT.OnEvent(true);

                case 101:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_ABNORMAL.OnEvent(true);
                case 102:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_ABNORMAL.OnEvent(true);
                case 103:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_ABNORMAL.OnEvent(true);

                case 111:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_MORE_ABNORMAL.OnEvent(true);
                case 112:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_MORE_ABNORMAL.OnEvent(true);
                case 113:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_MORE_ABNORMAL.OnEvent(true);

                case 201:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BEAN_1_HAPPENED.OnEvent(true );
                case 202:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BEAN_2_HAPPENED.OnEvent(true );
                case 203:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BEAN_3_HAPPENED.OnEvent(true );

                case 254:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_VALUE_WAS_SWING.OnEvent(true);
                case 255:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_MORE_VALUE_WAS_SWING.OnEvent(true);
                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_PAY_TIMEOUT_CODE26.OnEvent(true);// default show
                }

            }
        }
        else if (err == 27)     //GRINDER
        {
            // As with error 26, the countdown restarts at 30 on every error 27, whatever the sub
            // or export setting.
            count_down_bean_record_row = 30;
            bean_ticker_record = true;

            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_GRINDER_ENCODER_TIMEOUT.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_GRINDER_MOVE_TIMEOUT.OnEvent(true);
                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GRINDER_ADJUST_TIMEOUT_CODE27.OnEvent(true);// default show
                }

            }
        }
        else if (err == 28) // Cup recover
        {
                switch (sub){
                    case 0:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_PRO_RECOVER_ERROR.OnEvent(true);
                    case 1:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_1_RECOVER_ERROR.OnEvent(true );
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_2_RECOVER_ERROR.OnEvent(true );
                    case 3:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_3_RECOVER_ERROR.OnEvent(true );
                    case 4:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_4_RECOVER_ERROR.OnEvent(true );
                    case 5:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_5_RECOVER_ERROR.OnEvent(true );
                    default:
                        if (backEndService.__machine_error_code_export)
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_RECOVER_ERROR_CODE28.OnEvent(true);// default show
                }
        }
        else if (err == 29)// bean tray open close failed
        {
            switch (sub)
            {
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_TRAY_OPEN_TIMEOUT.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BEAN_TRAY_CLOSE_TIMEOUT.OnEvent(true);
                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TRAY_OF_BEAN_CODE29.OnEvent(true);// default show
                }
            }
        }
        else if (err == 30)
        {
            switch (sub)
            {
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_1.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_2.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_3.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_4.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_FALLING_CUP_OVER_WEIGHT_SCALE_CODE30.OnEvent(true);// default show
                }

            }
        }
        else if (err == 50) // cup sensor arm 1
        {
            if (backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_1.OnEvent(true);
        }
        else if (err == 51) // cup sensor arm 2
        {
            if (backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_2.OnEvent(true);
        }
        else if (err == 52) // cup sensor arm 3
        {
            if (backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_3.OnEvent(true);
        }
        else if (err == 53) // cup sensor arm 4
        {
            if (backEndService.__machine_error_code_export )// field need know  alarm code
            {
                if(sub > 0)//field no need  alarm code
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            }

            return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_4.OnEvent(true);
        }
        else if (err == 54) // weight scale abnormal
        {
            switch (sub)
            {
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM1_ABNORMAL.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM2_ABNORMAL.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM3_ABNORMAL.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ARM4_ABNORMAL.OnEvent(true);
                case 200:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_BEAN_ABNORMAL.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_ABNORMAL_CODE54.OnEvent(true);// default show
                }
            }
        }
        else if (err == 55) // drop cup to arm
        {
            switch (sub)
            {
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM1_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM2_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM3_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM4_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_TO_ARM_CODE55.OnEvent(true);// default show
                }
            }
        }
        else if (err == 56) // drop cup to slot
        {
            switch (sub)
            {
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT1_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT2_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT3_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT4_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.OnEvent(true);
                case 5:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_SLOT5_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_TO_SLOT_CODE56.OnEvent(true);// default show
                }
            }
        }
        else if (err == 60) // drop cup arm error
        {
            switch (sub)
            {
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_1_ERROR.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_2_ERROR.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_3_ERROR.OnEvent(true);
                case 4:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM_4_ERROR.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_TIMEOUT.OnEvent(true);// default show
                }
            }
        }
        else if((err == 250)  ) // main board error
        {
            switch (sub){
                case 10:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIME_OUT.OnEvent(true);
                case 11:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_ENCODER_ERROR.OnEvent(true);
                case 13:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_NOT_FOUND_STOP_POSITION.OnEvent(true);
                case 14:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_NOT_INDEX_POSITION.OnEvent(true);
                case 15:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_STOP_POSITION_ENCODER_MOTOR.OnEvent(true);
                case 16:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_ENCODER_MOTOR.OnEvent(true);
                case 17:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_SWITCH_WHIPPER_PROTECT.OnEvent(true);
                case 18:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_ENCODER_SENSOR.OnEvent(true);

                case 51:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_MOVE_TIMEOUT.OnEvent(true);
                case 52:
                    // This is the same event as the error 18 default. The tag tells the two
                    // sources apart.
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_POSITION_TIMEOUT.OnEvent(true,"250,52");

                // Sub 53 returns normal without calling OnEvent, so no event is raised or recorded
                // for it, even with export off.
                case 53:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;

                case 54:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_ORIGIN_POSITION_TIMEOUT.OnEvent(true);
                case 57:

                    // If the flag is clear, or the stored slot is outside 1 to 11 (including its
                    // starting value 0), this falls through and raises MACHINE_NORMAL_E through
                    // OnEvent. Sub 53 instead returns it without raising anything.
                    if(alternate_powder_flag)
                    {
                        // This is set once and not cleared anywhere in this method.
                        if(capture_pay_timeout_flag == false)
                            capture_pay_timeout_flag = true;    // record data
                        // report the slot captured from the preceding error 19
                        switch (powder_slot_pay_timeout){
                            case 1:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1.OnEvent(true,"sub57");
                            case 2:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2.OnEvent(true,"sub57");
                            case 3:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3.OnEvent(true,"sub57");
                            case 4:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4.OnEvent(true,"sub57");
                            case 5:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5.OnEvent(true,"sub57");
                            case 6:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6.OnEvent(true,"sub57");
                            case 7:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7.OnEvent(true,"sub57");
                            case 8:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8.OnEvent(true,"sub57");
                            case 9:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9.OnEvent(true,"sub57");
                            case 10:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10.OnEvent(true,"sub57");
                            case 11:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11.OnEvent(true,"sub57");
                        }
                    }
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E.OnEvent(true);

                case 58:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_TIMEOUT.OnEvent(true);

                case 59:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_NO_CUP_POWDER_PAY.OnEvent(true);

                case 60:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOWER_ERROR_SWITCH_PRESS_BOTH.OnEvent(true);

                case 61:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_STOP_POSITION.OnEvent(true);
                case 62:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_INDEX_POSITION.OnEvent(true);
                case 63:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_INDEX_POSITION_BY_ENCODER.OnEvent(true);
                case 64:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_ENCODER_MOTOR.OnEvent(true);
                case 65:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_SWITCH_ROTATION_PROTECT.OnEvent(true);
                case 66:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_ENCODER_SENSOR.OnEvent(true);

                case 101:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_FROM_TIMEOUT.OnEvent(true);
                case 102:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_TO_NEXT_SLOT_TIMEOUT.OnEvent(true);
                case 103:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_ERROR_HARDWARD_PROTECT.OnEvent(true);

                case 104:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEEE_CUP_SLOT_1_LIMIT_SWITCH_PRESS_ALWAY.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ERROR_CODE_250_UNKNOW_SUB.OnEvent(true);// default show
                }
                // A case written after default still matches 255. The default block returns, so
                // there is no fall-through into this case.
                case 255:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_EMERGENCY_STOP.OnEvent(true);
            }
        }
        else if (err == 100) // ICE control error
        {
            switch (sub){
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_FAIL.OnEvent(true );

                case 11:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_WEIGHT_SCALE_MOVE_TIMEOUT.OnEvent(true );

                case 13:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR.OnEvent(true );

                case 14:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR.OnEvent(true," 100" );

                case 15:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE.OnEvent(true );
                case 16:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_PAY.OnEvent(true );
                case 17:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_DROP_ICE.OnEvent(true );

                case 12:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_NOT_ENOUGHT.OnEvent(true);

                case 101:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_MOVE_LIMIT_SWITCH_NOTFOUND.OnEvent(true);
                case 102:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_DROP_SHUTTER_OPEN_TIMEOUT.OnEvent(true);
                case 103:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_DROP_SHUTTER_CLOSE_TIMEOUT.OnEvent(true);

                case 200:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_PAY_ICE_TIME_OUT.OnEvent(true );
                case 201:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_DROP_ICE_TIME_OUT.OnEvent(true );
                case 202:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_DUMP_ICE_TIMEOUT.OnEvent(true );


                case 250:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ORDER_ICE_LESS_THAN_THRESHOLD_SETTING.OnEvent(true);
                case 251:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_SCALE_OF_ARM_OR_ICE_ABNORMAL.OnEvent(true);
                case 252:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_REFILL_HAPPENED_ICE_STUCK_ON_PIPE.OnEvent(true);
                case 253:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WARNING_ICE_MORE_REQUEST.OnEvent(true);
                case 254:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WARNING_ICE_REFILL_HAPPEN.OnEvent(true);

                case 255:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_LESS_THEN_REQ.OnEvent(true);

                default:
                {
                    if (backEndService.__machine_error_code_export )
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;

                    // The event's happened state is read before OnEvent, so the log line is
                    // written only when the event was not already raised. The sub is logged in
                    // decimal and hex: sub 26 gives "sub=26 str=0x1a".
                    boolean happend = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_ERROR_PROTO_SMD.GetEventHappend();
                    if(!happend)
                        LogMachine.getInstance().AddLog("ERR-100", "sub="+sub + " str="+String.format("0x%x", sub));
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_ERROR_PROTO_SMD.OnEvent(true);// default show
                }

            }
        }
        else if (err == 249) // heartbeat, communication and software handle errors
        {
            switch (sub){
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_TOPBOARD_TIMEOUT.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_BOTTOMBOARD_TIMEOUT.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_FRONTBOARD_TIMEOUT.OnEvent(true);

                case 9:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_TOPBOARD_TIMEOUT.OnEvent(true);
                case 10:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_BOTTOMBOARD_TIMEOUT.OnEvent(true);
                case 11:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COMMUNICATION_FRONTBOARD_TIMEOUT.OnEvent(true);
                case 12:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true," brew error");

                case 19:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_TOP_BOARD_TIMEOUT.OnEvent(true);
                case 20:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_BOTTOM_BOARD_TIMEOUT.OnEvent(true);
                case 21:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_FRONT_BOARD_TIMEOUT.OnEvent(true);
                case 22:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_CLEAR_ERROR_ICE_BOARD_TIMEOUT.OnEvent(true);
                case 23:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAIN_AIR_BREAK_MAY_BE_STUCK.OnEvent(true);

                case 31:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_OPEN_DOOR_CUP.OnEvent(true);
                case 32:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAIN_AIR_BREAK_STUCK.OnEvent(true);
                case 33:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MAIN_AIR_BREAK_STUCK_BUT_SELF_TEST_COMEBACK_WORKING.OnEvent(true);

                case 41:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE.OnEvent(true);
                case 42:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_MORE_THAN_SETTING_VALUE.OnEvent(true);

                case 50:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REFILL_HOT_WATER.OnEvent(true);
                case 51:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WATER_COLD_REFILL_HAPPEN.OnEvent(true);
                case 52:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REFILL_HOT_WATER_HAPPENED.OnEvent(true);
                case 53:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WATER_COLD_REFILL_HAPPENED.OnEvent(true);

                case 60:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_TOTAL_WEIGHT_LOSE_30_GRAM_BEFORE_DRINK_FINISH.OnEvent(true);

                case 100:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CLEAN_WATER_PAY_TIMEOUT.OnEvent(true);
                case 101:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE.OnEvent(true);
                // This is the one named sub whose result depends on time rather than only on the
                // codes.
                case 102:
                    // ignored within 4 minutes of the last main gain status change
                    if(common.TimeMinDiffIn(getInstance().get_last_main_gain_change_status(), 4, System.currentTimeMillis()))
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.OnEvent(true);

                // Subs 200 and 201 map to the same event.
                case 200:
                case 201:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_CONFIG_WEIGHT_SCALE_OF_BEAN_ABNORMAL.OnEvent(true);
                case 202:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_CHECK_CUP_ABNORMAL.OnEvent(true);
                case 203:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_MODULE_CONFIG.OnEvent(true);

                case 249:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_MODULE_WAIT_CONTROL.OnEvent(true);
                case 250:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_FLUSH_COFFEE_FAIL.OnEvent(true);
                case 251:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAR_WHIPPER_FAIL.OnEvent(true);
                case 252:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAN_COFFEE_FAIL.OnEvent(true);
                case 253:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAN_ICE_FAIL.OnEvent(true);
                case 254:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SOFTWARE_HANDLE_TASK_TIMEOUT.OnEvent(true);
                case 255:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_EMERGENCY_STOP_FROM_DOOR_CUP_HAVE_HACKED.OnEvent(true);

                default:
                {
                    // Only a positive sub is held back under export. Sub 0 is not a named case, so
                    // it lands here and still raises and logs the heartbeat error.
                    if (backEndService.__machine_error_code_export )// field need know  alarm code
                    {
                        if(sub > 0)//field no need  alarm code
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                    }

                    // As with error 100, this logs only when the heartbeat event has not already
                    // happened. For example, sub 300 is logged as "sub=300 str=0x12c".
                    boolean happend = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_ERROR.GetEventHappend();
                    if(!happend)
                        LogMachine.getInstance().AddLog("ERR-249", "sub="+sub + " str="+String.format("0x%x", sub));
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_HEARTBEAT_ERROR.OnEvent(true);// default show
                }
            }
        }
        else if (err == 252) // main board
        {
                switch (sub){
                    case 1:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID.OnEvent(true);
                    case 2:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_STRAW_1.OnEvent(true);
                    case 3:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_STRAW_2.OnEvent(true);
                    case 4:
                        // Subs 4 and 7 raise the same door-cup event, and both set
                        // need_test_door_cup.
                        need_test_door_cup = true;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_CUP.OnEvent(true);
                    case 5:
                        // Sub 5 raises the door-lid event without setting need_test_door_lid. Only
                        // sub 8 sets it.
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_LID.OnEvent(true);

                    case 6:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID_OUT_OF_STOCK.OnEvent(true);

                    case 7:
                        need_test_door_cup = true;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_CUP.OnEvent(true);

                    case 8:
                        need_test_door_lid = true;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_LID.OnEvent(true);

                    case 9:
                        // This is the same event as sub 6, but tagged "report".
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID_OUT_OF_STOCK.OnEvent(true,"report");

                    case 10:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID2_OUT_OF_STOCK.OnEvent(true," report");

                    case 11:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID2.OnEvent(true);

                    case 12:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ELOCK_ABNORMAL_SWITCH_NOT_FOUND.OnEvent(true);

                    default:
                    {
                        if (backEndService.__machine_error_code_export )
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOARD_FRONT_DOOR_ERROR_CODE252.OnEvent(true);// default show
                    }
                }
        }
        else if (err == 253) // Pay
        {
                switch (sub) {
                    case 20:
                        // Soda is disabled first, before the pay-timeout event is raised. The
                        // value 30 is passed in whatever unit SetTimeDisableSoda uses.
                        IceControl.getInstance().SetTimeDisableSoda(30L, " Soda pay-timeout");
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_SODA_PAY_TIMEOUT_1.OnEvent(true);

                   case 21:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_2.OnEvent(true);
                    case 22:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_3.OnEvent(true);


                    default:
                    {


                        if (backEndService.__machine_error_code_export )
                            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;

                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_PAY_SODA_OR_MIX_CODE253.OnEvent(true);// default show
                    }
                }
        }

        // Only a few paths reach this lid check: an ignored error 3 or 25, error 19 while
        // alternate_powder_flag is set, error 61, and any err value not listed above. Every other
        // path has already returned. With two lids, the out-of-stock event is raised only when
        // slot 0 and slot 1 both report false. One empty slot alone raises nothing. Without a
        // second lid, only slot 0 is checked.
        if(have_lid2)
        {
            if((!getInstance().GetLidStatusSLotID(0)) && (!getInstance().GetLidStatusSLotID(1)))
            {
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID_OUT_OF_STOCK.OnEvent(true, " sensor tricker");
            }
        }
        else if(!getInstance().GetLidStatusSLotID(0))
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID_OUT_OF_STOCK.OnEvent(true);

        // The lid event raised above does not change the result. This path always returns normal.
        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;


    }

}
