package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import java.util.EnumSet;
import java.util.List;

public class CoffeeControl implements ParserCallback.SerialReturn {

    private boolean MachineErrorWithStop;

    private boolean __previse_normal;

    private String ESP_TIME_FAIL_SAVE_COUNT;
    private int count_up_477_retry;
    private int water_clean_smd;

    /**
     * Logs the caller tag first, then zeroes both stored retry counters, so counting restarts
     * after any reset.
     */
    public void ResetRetryCountAll(String by) {
        LogMachine.getInstance().AddLog("ERR-RE", "Reset by " + by);
        common.SaveKey("/cfg/477_retry_count", "0");
        common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, "0");
    }

    /**
     * Sets the cached blocking code back to normal; the stop_now and continues_brew flags are left
     * unchanged.
     */
    public void ResetContinuesBrewError(){
        __continues_brew = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
    }

    private backEndService.MACHINE_ERROR_CODE __continues_brew;
    /**
     * Returns false while the clear-error countdown is running, or when no stop-now event is
     * active. Returns true when a stop-now event is active, or when new_process_error is off.
     */
    public boolean BrewMachineError() {

        backEndService.MACHINE_ERROR_CODE conti_brew;
        boolean is_not_continues_brew;
        boolean is_stop_when_error;
        List<backEndService.MACHINE_ERROR_CODE> sorted_list;

        // Clears the display slots first, so the array holds only events collected in this call.
        brew_machine_show_reset();

        conti_brew = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        if (backEndService.getInstance().count_down_clear_error_code>0) {
            Log.v("CFE-ERR", "Ignore report ="+backEndService.getInstance().count_down_clear_error_code);
            LogMachine.getInstance().LogMonitor("ERR0"," Ignore report. "+backEndService.getInstance().count_down_clear_error_code);
            // Nothing is changed here, so the previous stop and continue flags stay as they were.
            return false;
        }
        MachineErrorWithStop = true;

        idx_show_error = 0;

        if (DeviceManager.getInstance().during_test) {
            Log.v("CFE-ERR", "trick");
        }

        if (DeviceManager.new_process_error) {
            conti_brew = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            is_not_continues_brew = false;
            is_stop_when_error = false;

            //collect all events that happened
            sorted_list = machine_error_code_sorted;
            sorted_list.clear();
            // EnumSet iterates in declaration order. The first stop-now event becomes
            // cause_stop_now, and conti_brew ends as the last event that forbids brewing.
            for (backEndService.MACHINE_ERROR_CODE i : EnumSet.allOf(backEndService.MACHINE_ERROR_CODE.class)) {
                if (i.get_stop_now() && i.GetEventHappend() && (i != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E)) {
                    if (!is_stop_when_error) {
                        is_stop_when_error = true;
                        backEndService.getInstance().cause_stop_now=i;
                    }
                }
                if (i.GetEventHappend()) {
                    try {
                        // Once the array is full, this store throws before the list add. Later
                        // events are then left out of the list and their continue_brew is not
                        // checked.
                        machine_error_code[idx_show_error] = i;
                        sorted_list.add(i);
                        idx_show_error++;
                        if (!i.get_continue_brew()) {
                            is_not_continues_brew = true;
                            conti_brew = i;
                            LogMachine.getInstance().LogMonitor("MACHINE","continues_brew="+!is_not_continues_brew);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            backEndService.stop_now = is_stop_when_error;
            backEndService.continues_brew = !is_not_continues_brew;
            __continues_brew = conti_brew;
            // Monitor slot 13 shows the stop flag, the blocking code and the 477 retry count.
            LogMachine.getInstance().SetMonitor(13,
                    "stop_now=" + backEndService.stop_now +
                            " code=" + __continues_brew.GetNumberSend() +
                            " continues_brew=" + backEndService.continues_brew + " 477cnt=" + count_up_477_retry
            );

            LogMachine.getInstance().LogMonitor("MACHINE", "Stop now = " + is_stop_when_error + " Continues="+!is_not_continues_brew);

            if (is_stop_when_error) {
                return true;
            }
            return false;
        }

        return true;
    }

    private int count_down_delay_send_error;
    private int count_down_delay_send_clear_alarm;

    private int count_down_trick_for_debug;
    private int count_down_trick_for_debug2;

    private int idx_show_error;
    private int current_index_send;


    private int brew_command = 6;
    private int brew_command_byte = 7;
    private boolean tid_cmd_enable = false;


    /**
     * No bounds check; idx must be below the array length.
     */
    public backEndService.MACHINE_ERROR_CODE get_machine_error_code(int i) {
        return this.machine_error_code[i];
    }

    private List<backEndService.MACHINE_ERROR_CODE> machine_error_code_sorted;
    private backEndService.MACHINE_ERROR_CODE[] machine_error_code;

    public void TrickSendErrorMachine() {

        int ei;
        boolean is_all_normal_event = true;

        if (count_down_delay_send_error > 0) {
            count_down_delay_send_error--;
        }

        LogMachine.getInstance().SetMonitor(31, "Error Count " + idx_show_error + " Send " + current_index_send + "[" + count_down_trick_for_debug+ "][" + count_down_trick_for_debug2
                + "]");

        // Reset to 1 here and decremented at the top of the next call, so a send happens on every
        // call.
        if (count_down_delay_send_error == 0) {

            count_down_delay_send_error = 1;

            current_index_send++;

            // Cycles through 0..idx_show_error inclusive. After a reset, the slot at
            // idx_show_error holds the normal code and is not sent.
            if (current_index_send > idx_show_error) {
                current_index_send = 0;
            }

            if (machine_error_code[current_index_send] != null) {
                Log.v("CFE-ERR", "SendToServer[" + current_index_send + "] = " + machine_error_code[current_index_send].GetNumberSend());
                if (machine_error_code[current_index_send] != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {

                    // Each visit to an event uses up one auto-clear step. At zero, the event
                    // clears itself but is still reported on this pass.
                    if (machine_error_code[current_index_send].count_down_auto_clear>0) {
                        Log.v("CFE-ER2","count_down_auto_clear="+machine_error_code[current_index_send].count_down_auto_clear);
                        machine_error_code[current_index_send].count_down_auto_clear--;
                        if (machine_error_code[current_index_send].count_down_auto_clear==0) {
                            machine_error_code[current_index_send].OnEvent(false,"auto clear");
                        }

                    }
                    backEndService.getInstance().SetMachineErrorCode(machine_error_code[current_index_send], "err" + current_index_send);
                }
            }

            // Scans the whole array, not just the filled part. A null slot also counts as not
            // normal.
            for (ei = 0; ei < machine_error_code.length; ei++) {
                if (machine_error_code[ei] != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {
                    is_all_normal_event = false;
                }
            }

            LogMachine.getInstance().SetMonitor(31, "Error Count " + idx_show_error + " Send " + current_index_send + "[" + count_down_trick_for_debug
                    + "][" + count_down_trick_for_debug2
                    + "]["+is_all_normal_event+"][cln="+ count_down_delay_send_clear_alarm +"]");

            // Clearing needs 5 consecutive all-normal passes. Any error pass reloads the countdown
            // to 5.
            if (is_all_normal_event) {
                if (count_down_delay_send_clear_alarm > 0) {
                    count_down_delay_send_clear_alarm--;
                    Log.v("BES","CNT-SEND-ALARM");
                }
                if (count_down_delay_send_clear_alarm == 0) {
                    // The flag starts false, so the first clear after errors passes true. Later
                    // passes with no errors pass false.
                    if (is_all_normal_event != __previse_normal) {
                        backEndService.getInstance().__clear_error(" Normal! ", true);
                    } else {
                        backEndService.getInstance().__clear_error(" Normal ", false);
                    }
                    __previse_normal = is_all_normal_event;
                }
            } else {
                count_down_delay_send_clear_alarm = 5;
            }

        }

        // Logs every 300 calls and flushes debug logs every 3600 calls.
        if (count_down_trick_for_debug > 0) count_down_trick_for_debug--;
        if (count_down_trick_for_debug == 0) {
            count_down_trick_for_debug = 300;
            LogMachine.getInstance().AddLog("CFE-ERR", "Error Count " + idx_show_error + " Send " + current_index_send);
        }

        if (count_down_trick_for_debug2 > 0) count_down_trick_for_debug2--;
        if (count_down_trick_for_debug2 == 0) {
            count_down_trick_for_debug2 = 3600;
            LogMachine.getInstance().SendDebugToLog();
        }
        tid_cmd_enable = true;
        brew_command = 7;
        brew_command_byte = 8;

    }


    /**
     * Appends only while there is room; codes beyond the array length are dropped.
     */
    public void SetCurrentTextShowError(backEndService.MACHINE_ERROR_CODE error_code) {
        Log.v("CFE-ERROR", "idx=" + idx_show_error + " len= " + machine_error_code.length + " >>> " + error_code);
        if (idx_show_error < machine_error_code.length) {
            machine_error_code[idx_show_error] = error_code;
            idx_show_error++;
        }
    }

    private void brew_machine_show_reset() {

        int i1;
        idx_show_error = 0;
        for (i1 = 0; i1 < machine_error_code.length; i1++) {
            machine_error_code[i1] = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }

    }

    /**
     * Returns null for the normal code and "-" for an empty slot. If building the text throws,
     * only the number is shown. An idx out of range throws again from the catch block.
     */
    public String GetCurrentTextShowError(int idx) {

        String text_send;

        try {
            if (machine_error_code[idx] != null) {
                if (machine_error_code[idx] == backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {
                    text_send = null;
                } else {
                    text_send = "  "
                            + machine_error_code[idx].ReturnDescription()
                            + " | "
                            + machine_error_code[idx].ReturnDescription_ex()
                            + " ( "
                            + machine_error_code[idx].GetNumberSend()
                            + " ) "
                            + machine_error_code[idx].getTimeHappend()
                    ;
                }

            } else {
                text_send = "-";
            }
        } catch (Exception e) {

            if (machine_error_code[idx] != null) {

                text_send = " ( "
                        + machine_error_code[idx].GetNumberSend()
                        + " ) "
                ;

            } else {
                text_send = "+";
            }

        }

        return text_send;
    }

    public String GetCurrentTextShowError(int idx, boolean eng) {

        String text_send;

        try {
            if (machine_error_code[idx] != null) {
                if (machine_error_code[idx] == backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {
                    text_send = null;
                } else {
                    text_send = "  "
                            + machine_error_code[idx].ReturnDescription()
                            + " | "
                            + machine_error_code[idx].ReturnDescription_ex()
                            + " ( "
                            + machine_error_code[idx].GetNumberSend()
                            + " ) "
                            + machine_error_code[idx].getTimeHappend()
                    ;
                }

            } else {
                text_send = "-";
            }
        } catch (Exception e) {

            if (machine_error_code[idx] != null) {

                text_send = " ( "
                        + machine_error_code[idx].GetNumberSend()
                        + " ) "
                ;

            } else {
                text_send = "+";
            }

        }

        return text_send;
    }


    private boolean MachineCanContinuesBrew() {

        if (backEndService.continues_brew) return true;
        return false;
    }

    /**
     * Selling follows the same continues_brew flag as brewing.
     */
    private boolean MachineCanContinuesSell() {

        if (backEndService.continues_brew) return true;
        return false;
    }


    /**
     * thai selects ReturnDescription_ex, otherwise ReturnDescription.
     */
    public String GetTextError(int idx, boolean thai) {

        String s="-";

        try {
            if (machine_error_code[idx] != null) {
                if (machine_error_code[idx] == backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {
                    s="-";
                } else {
                    if (thai) s = "" + machine_error_code[idx].ReturnDescription_ex();
                    else s = " " + machine_error_code[idx].ReturnDescription();
                }
            } else {
                s = "-";
            }
        } catch (Exception e) {
            if (machine_error_code[idx] != null) {
                // Fallback shows a number: the raw value when is_1000 is set, otherwise the value
                // plus 320, e.g. 5 gives " ( 325 ) ".
                if (machine_error_code[idx].is_1000) s=" ( "+machine_error_code[idx].getValueInt()+" ) ";
                else s=" ( "+(320+machine_error_code[idx].getValueInt())+" ) ";

            } else {
                s = "+";
            }
        }
        return s;
    }

    public void ResetUserRequest(){
        __user_need_lid = false;
        __user_need_straw = false;
    }

    private boolean __user_need_lid;
    public void SetUserNeedLID(){
        __user_need_lid = true;
    }

    public void SetUserNeedLID(int mat_id){
        __user_need_lid = true;

    }


    private boolean __user_need_straw;
    public void SetUserNeedStraw(){
        __user_need_straw = true;
    }

    public void SetUserNeedStraw(int mat_id){
        __user_need_straw = true;
    }


    /**
     * Records only a positive amount, then always resets it so the same water is not counted
     * twice.
     */
    public void AddWaterCleanSMD(){
        if (water_clean_smd>0) {
            __add_raw_data_by_mat(2,"CLN",water_clean_smd);
        }
        water_clean_smd=0;
    }

    public int count_down_for_fail_cup;
    /**
     * A count of 1 or less, including zero and negatives, stops further retries.
     */
    public boolean __smd_cup_order_can_retry(){

        if (count_down_for_fail_cup<=1){
            //stop it
            return  false;
        }

        return  true;

    }

}
