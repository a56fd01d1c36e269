package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.forthlib.Hardware.ParserCallback;

/**
 * Turns the ice board's fail number, and the soda machine's, into backend error codes and status
 * text. MachineFail holds the translated code, and GetErrorCode and getIceMachineFail switch on
 * that translated value, not on the raw fail number.
 */
public class IceControl implements ParserCallback.SerialReturn {
    public boolean debug_ice = true;
    /**
     * MapFailNumber only ever clears this flag, so nothing in this class sets it to true.
     */
    public boolean ice_abnormal = false;
    /**
     * True only while the last fail number passed to MapFailNumber was 5. Every other number
     * clears it.
     */
    public boolean ice_motor_overload = false;
    public boolean machine_ice_running = false;
    public boolean machine_soda_running = false;
    public int MachineFail;
    /**
     * Raw fail number from the last MapFailNumber call, stored before translation. Numbers that
     * have no mapping are kept here too.
     */
    private int number_fail_without_map = 0;
    /**
     * Last fail number written to LogMachine. It starts at 0, so a first report of 0 is not
     * logged.
     */
    private int previse_error = 0;
    /**
     * Expected range is 0 to 8, matching getRunningResult. Any other value gives an empty string.
     */
    public int RunningResult;
    /**
     * Must be non-null whenever machine_soda_running is true, because SodaErrorCode reads
     * fail_number from it.
     */
    public SodaMachine soda_machine;

    // Translates the ice board's fail number into a MachineFail code.
    private void MapFailNumber(int failnum) {
        // The flags are cleared before the switch, so a number with no mapping still clears them
        // even though MachineFail stays unchanged.
        this.ice_abnormal = false;
        this.ice_motor_overload = false;
        this.number_fail_without_map = failnum;
        if (this.debug_ice) {
            Log.v("ICE-CTL", "FAIL num = " + failnum);
        }
        // Logs only when the number changes, so a fault reported again and again is written once,
        // not every time.
        if (this.previse_error != failnum) {
            LogMachine.getInstance().AddLog("ICE-CTL", "Prev= " + this.previse_error + " Error= " + failnum);
            this.previse_error = failnum;
        }
        switch (failnum) {
            case 0:
                SetMachineFail(0);
                return;
            case 1:
                SetMachineFail(1);
                return;
            case 2:
                SetMachineFail(3);
                return;
            case 3:
                SetMachineFail(13);
                return;
            case 4:
                SetMachineFail(10);
                return;
            case 5:
                this.ice_motor_overload = true;
                SetMachineFail(12);
                return;
            case 6:
                SetMachineFail(401);
                return;
            case 7:
                SetMachineFail(402);
                return;
            case 8:
                SetMachineFail(251);
                return;
            case 9:
                SetMachineFail(311);
                return;
            case 10:
                SetMachineFail(17);
                return;
            case 11:
                SetMachineFail(14);
                return;
            case 12:
                SetMachineFail(15);
                return;
            case 13:
                SetMachineFail(16);
                return;
            case 14:
                SetMachineFail(201);
                return;
            case 15:
                SetMachineFail(202);
                return;
            case 16:
                SetMachineFail(210);
                return;
            case 17:
                SetMachineFail(250);
                return;
            case 18:
                SetMachineFail(302);
                return;
            case 19:
                SetMachineFail(300);
                return;
            default:
                // Fail numbers 21 to 35 map in order to 312 to 326, that is failnum + 291. For
                // example, 21 gives 312 and 35 gives 326.
                switch (failnum) {
                    case 21:
                        SetMachineFail(312);
                        return;
                    case 22:
                        SetMachineFail(313);
                        return;
                    case 23:
                        SetMachineFail(314);
                        return;
                    case 24:
                        SetMachineFail(315);
                        return;
                    case 25:
                        SetMachineFail(316);
                        return;
                    case 26:
                        SetMachineFail(317);
                        return;
                    case 27:
                        SetMachineFail(318);
                        return;
                    case 28:
                        SetMachineFail(319);
                        return;
                    case 29:
                        SetMachineFail(320);
                        return;
                    case 30:
                        SetMachineFail(321);
                        return;
                    case 31:
                        SetMachineFail(322);
                        return;
                    case 32:
                        SetMachineFail(323);
                        return;
                    case 33:
                        SetMachineFail(324);
                        return;
                    case 34:
                        SetMachineFail(325);
                        return;
                    case 35:
                        SetMachineFail(326);
                        return;
                    // Fail number 20, any number above 35 and negative numbers leave MachineFail
                    // at its previous value.
                    default:
                        return;
                }
        }
    }

    /**
     * Returns MACHINE_NORMAL_E unless the soda machine is marked running. While it runs, fail
     * numbers 0 to 9 are reported, and any other number also reports normal.
     */
    public backEndService.MACHINE_ERROR_CODE SodaErrorCode() {
        if (this.machine_soda_running) {
            switch (this.soda_machine.fail_number) {
                case 0:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_NO_WATER.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_OUT.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR.OnEvent(true);
                case 4:
                    // Before the error is reported, material 1031 is marked unavailable with the
                    // error's send number as the reason. Cases 7 and 9 do the same. Because this
                    // runs on every call, the material is re-marked each time while the fault
                    // persists.
                    Recipe.getInstance().GetMaterial().__set_status_material_none_brew(1031, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.GetNumberSend());
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.OnEvent(true);
                case 5:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.OnEvent(true);
                case 6:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_WATER_TDS_VALUE_PLEASE_CHECK.OnEvent(true);
                case 7:
                    Recipe.getInstance().GetMaterial().__set_status_material_none_brew(1031, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE.GetNumberSend());
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE.OnEvent(true);
                case 8:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_SENSOR_ERROR.OnEvent(true);
                case 9:
                    Recipe.getInstance().GetMaterial().__set_status_material_none_brew(1031, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend());
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.OnEvent(true);
            }
        }
        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
    }

    /**
     * Returns MACHINE_NORMAL_E whenever the ice machine is not marked running, whatever
     * MachineFail holds. The nested default switches split the case values into groups. Any value
     * missing from every group reaches the final MACHINE_NORMAL_E.
     */
    public backEndService.MACHINE_ERROR_CODE GetErrorCode() {
        if (!this.machine_ice_running) {
            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
        switch (this.MachineFail) {
            case 0:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            case 1:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT.OnEvent(true);
            case 2:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_OF_ICE_FAILURE_E.OnEvent(true);
            case 3:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_ICE_TIMEOUT_E.OnEvent(true);
            case 4:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LOAD_CELL_FAIL_E.OnEvent(true);
            case 5:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.OnEvent(true);
            case 10:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_WALTER_INPUT.OnEvent(true);
            case 11:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_TEMP.OnEvent(true);
            case 12:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.OnEvent(true);
            case 13:
                // Marks the ice material unavailable before reporting the fault. Cases 300, 210,
                // 250 and 251 do the same, on every call for as long as MachineFail keeps that
                // value.
                Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.GetNumberSend());
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.OnEvent(true);
            case 14:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_NOT_ENOUGHT.OnEvent(true);
            // Codes 15 and 17 report the same backend error.
            case 15:
            case 17:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT.OnEvent(true);
            case 16:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_WEIGHT_SCALE_ABNORMAL.OnEvent(true);
            default:
                switch (this.MachineFail) {
                    case 300:
                        // Code 300 comes from fail number 19 in MapFailNumber.
                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.GetNumberSend());
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.OnEvent(true);
                    case 302:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT.OnEvent(true);
                    case 311:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_LEAK.OnEvent(true);
                    case 312:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING.OnEvent(true);
                    case 313:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AC_VOLTAGE_ABNORMAL_TOO_LOW_VOLT.OnEvent(true);
                    case 314:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_RATE_REDUCE_20_PERCENT.OnEvent(true);
                    case 315:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_CAN_NOT_CURRENT_SENSOR.OnEvent(true);
                    case 316:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_ZERO_CROSS_ERROR.OnEvent(true);
                    case 317:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_TAKES_TIME_TO_DECIDE.OnEvent(true);
                    case 318:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_SET_ZERO_FAIL.OnEvent(true);
                    case 319:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN.OnEvent(true);
                    case 320:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_LEVER_ABNORMAL.OnEvent(true);
                    case 321:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_STUCK_IN_PIPE.OnEvent(true);
                    case 322:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_STUCK_IN_BUCKET.OnEvent(true);
                    case 323:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN.OnEvent(true);
                    case 324:
                        // Codes 324 and 326 mark material 9100 unavailable rather than the ice
                        // material. Code 324 reports the soda compressor sensor error.
                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(9100, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend());
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.OnEvent(true);
                    case 325:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_LIMIT_SWITCH_ICE_FULL_ABNORMAL.OnEvent(true);
                    case 326:
                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(9100, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.GetNumberSend());
                        // Only this case and 202 pass a second argument to OnEvent.
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.OnEvent(true, "fail-number");
                    default:
                        switch (this.MachineFail) {
                            case 201:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR.OnEvent(true);
                            case 202:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR.OnEvent(true, "202");
                            default:
                                switch (this.MachineFail) {
                                    case 210:
                                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.GetNumberSend());
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.OnEvent(true);
                                    case 250:
                                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.GetNumberSend());
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.OnEvent(true);
                                    case 251:
                                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.GetNumberSend());
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.OnEvent(true);
                                    case 401:
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_NOT_FULL_3_HOUR.OnEvent(true);
                                }
                        }
                }
                return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
    }

    /**
     * Returns the English text, or the Thai text when isThai is set. Where no Thai text exists the
     * result is "-". An unknown RunningResult returns an empty string in both languages.
     */
    public String getRunningResult(boolean isThai) {
        String result = "";
        switch (this.RunningResult) {
            case 0:
                result = "Idle waiting";
                if (isThai) {
                    return "ปกติ";
                }
                return result;
            case 1:
                result = "It is ice.";
                if (isThai) {
                    return "กำลังจ่ายน้ำแข็ง";
                }
                return result;
            case 2:
                // States 2 and 5 share the same text, and so do states 3 and 6.
                result = "ICE is successfull.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 3:
                result = "Failed ICE.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 4:
                result = "Ice being drained";
                if (isThai) {
                    return "ทิ่งน้ำแข็ง";
                }
                return result;
            case 5:
                result = "ICE is successfull.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 6:
                result = "Failed ICE.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 7:
                result = "The coefficient is being corrected.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 8:
                result = "The calibration was successful.";
                if (isThai) {
                    return "-";
                }
                return result;
            default:
                return result;
        }
    }

    /**
     * Describes MachineFail as translated by MapFailNumber. Several codes return English text even
     * when isThai is set. Codes not listed here, including 210, 250, 251, 401 and 402 and the
     * range 311 to 326, return an empty string.
     */
    public String getIceMachineFail(boolean isThai) {
        String result = "";
        switch (this.MachineFail) {
            case 0:
                result = "Normal";
                if (isThai) {
                    return "ปกติ";
                }
                return result;
            case 1:
                result = "Ice: water pump timeout";
                if (isThai) {
                    return "น้ำหมด";
                }
                return result;
            // Returns the English text even when isThai is set, and so do the other cases that
            // return directly.
            case 2:
                return "Ice: Lack of ice failure";
            case 3:
                result = "Ice out timeout";
                if (isThai) {
                    return "จ่ายน้ำแข็งไม่ได้";
                }
                return result;
            case 4:
                result = "Load cell fail!";
                if (isThai) {
                    return "วัดน้ำหนักเสีย";
                }
                return result;
            case 5:
                return "Weighing Motor forware timeout";
            case 6:
                return "Weighing Motor reverse timeout";
            case 7:
                return "ICE turning forward timeout";
            case 8:
                return "ICE reverses timeout";
            case 10:
                return "FORTH-ICE: Lack of ice failure";
            case 11:
                return "FORTH-ICE: Temp very low.";
            case 12:
                return "FORTH-ICE: Motor overload.";
            case 13:
                result = "FORTH-ICE: Temperature less than -21.";
                if (isThai) {
                    return "\u0e2d\u0e38\u0e13\u0e19\u0e2b\u0e20\u0e39\u0e21\u0e34\u0e15\u0e48\u0e33\u0e01\u0e27\u0e48\u0e32 -21 \u0e2d\u0e07\u0e28\u0e32";
                }
                return result;
            case 14:
                return "FORTH-ICE: Ice not enough.";
            case 15:
                return "FORTH-ICE: Bucket switch error.";
            case 16:
                result = "FORTH-ICE: Weight scale abnormal.";
                if (isThai) {
                    return "\u0e0a\u0e31\u0e48\u0e07\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01\u0e1c\u0e34\u0e14\u0e1b\u0e01\u0e15\u0e34";
                }
                return result;
            case 17:
                return "FORTH-ICE: Weight motor timeout.";
            case 201:
                result = "Shutter motor open timeout .";
                // For this code the Thai result is "-", not a translation.
                if (isThai) {
                    return "-";
                }
                return result;
            case 202:
                result = "Shutter motor close timeout .";
                if (isThai) {
                    return "-";
                }
                return result;
            case 300:
                result = "AC Ground abnormal.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 302:
                result = "Air break. Water pump timeout";
                if (isThai) {
                    return "Air break ice น้ำหมด";
                }
                return result;
            default:
                return result;
        }
    }
}
