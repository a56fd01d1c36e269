/*
 * Tracks a coffee vending machine's error codes and turns them into alarm, disable and status
 * messages for the kiosk through IntentCore. Each MACHINE_ERROR_CODE constant holds its own active
 * flag, its behaviour flags and an optional ErrorNotiEvent, whose callback is told when the code
 * is raised, cleared or repeated. The singleton's query methods scan every constant and compare
 * that event object by reference, which lets them treat codes as groups. OnEvent is the only place
 * a code changes state; it reads the shared static alarm_task_running and fills q_error_number.
 * Each backEndServiceTrick call is one tick: it polls the callbacks for recovery, drains one
 * queued clear, advances the clear count-down, and pushes enable or disable status when the static
 * stop_now flips.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.BackEnd.NETCoreX;
import com.tordenia.forthlib.libcommon.Utility;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.EnumSet;
import java.util.Queue;
import java.util.Calendar;
import java.util.Date;

/**
 * Callers reach this class through the holder class at the end. ClearAllError, COMMAND_LINE and
 * the enum's OnEvent go through getInstance() rather than this, so the holder's instance is the
 * one whose fields matter.
 */
@SuppressWarnings("SpellCheckingInspection")
public class backEndService {

    public static final String operation_error = "Operation error";
    public static final String Hardware_error = "Hardware error";
    public static final String Software_error = "Software error";

    public static final String water_op_err = "Water";
    public static final String powder_op_err = "Powder";
    public static final String bean_op_err = "Bean";
    public static final String syrup_op_err = "Syrup";
    public static final String cup_weight_op_err = "Weight of CUP";

    /**
     * ErrorNotiEvent is a non-static inner class, so it needs an enclosing backEndService, and
     * this factory supplies this one. Each call returns a new object. Groups are matched by
     * reference, so two calls give two separate groups.
     */
    public ErrorNotiEvent newObject()
    {
        return new ErrorNotiEvent();
    }
    /**
     * Acts as a group key. Codes registered with the same object through RegisterErrorOnEvent or
     * RegisterEvent form one group for IsHappend, the brew checks and the SetErrorTypeOf methods,
     * all of which compare with ==. Its cb receives the per-code callbacks from OnEvent and
     * CheckNormal.
     */
    public class ErrorNotiEvent
    {
        /**
         * Stays null until a caller assigns it. OnEvent and CheckNormal test it before every call,
         * and a null cb only makes OnEvent log that the code is not mapped.
         */
        public ErrorInterfaceEvent cb = null;
    }

    /**
     * The code that caused the static stop_now. UpdateVendingCoffee and UpdateVendingCoffeeFlush
     * read its number whenever stop_now is true, so it must be set before stop_now is set true.
     * The first two ClearAllError overloads reset it to null together with stop_now.
     */
    public MACHINE_ERROR_CODE cause_stop_now;
    /**
     * While true, OnEvent returns at once, so no code can be raised or cleared and no callback
     * runs.
     */
    public static boolean __machine_error_code_export = false;

    /**
     * Shared by every constant's getTimeHappend. The pattern gives the day, the abbreviated month
     * name, a four-digit year and 24-hour time.
     */
    private static SimpleDateFormat sdf_time_only;

    static{
        sdf_time_only = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    }
    private String ServerTestIP = "10.0.16.233";
    private String ServerIP = "10.0.16.231";
    public String currentIP = "";

    /**
     * OnEvent ignores any raise while this is false, but clearing still works. backEndServiceTrick
     * sets it true when the clear count-down reaches zero.
     */
    public static boolean alarm_task_running = false;
    /**
     * Value seen at the previous SetAlarmTaskOnline or SetAlarmTaskOffline call, kept so those
     * methods log only on a real change.
     */
    public static boolean __alarm_task_running = false;

    public boolean flagSent = false;
    public boolean flagSend = false;

    private byte[] flag_error_code = null;
    private int[] count_error_code = null;
    private boolean using_flag = true;

    /**
     * FIFO of wire numbers whose clear still has to be announced. OnEvent appends to it when
     * DeviceManager.enable_alarm_can_clear_sum_number is set, and backEndServiceTrick removes one
     * entry per call.
     */
    public static Queue<Integer> q_error_number = new ArrayDeque<>();

    /**
     * Last code SetMachineErrorCode sent while send_alarm_to_server was true; a repeat of the same
     * code is not resent. ClearError sets it to -1, so the next code is sent even if it equals the
     * one sent before the clear.
     */
    private int prev_code = 0;
    /**
     * When false, SetMachineErrorCode sends only codes marked with SetOverrideSent. Change it
     * through set_send_alarm_to_server, which also stops the count-down.
     */
    public boolean send_alarm_to_server = true;

    /**
     * Global stop flag; UpdateVendingCoffee reacts to its changes. Inside MACHINE_ERROR_CODE the
     * name stop_now refers to each constant's own field, not to this one.
     */
    public static boolean stop_now = false;
    /**
     * continues_brew and continues_sell are only reported on monitor slot 59 within this class.
     */
    public static boolean continues_brew = true;
    public static boolean continues_sell = true;

    /**
     * Reports the cash contents for a door-open top-up under a fresh transaction id from NETCoreX.
     * Coin counts come from the cash-box array coin_case_box_count, change-tube levels before and
     * after refill from save_tube_status and save_tube_status_refill, and note counts from
     * bill_count. The return value of netcore_open_topup is not checked.
     */
    public void DOOR_OPEN_MONEY()
    {
        int tid6 = NETCoreX.getInstance().get_tid();
        NETCoreX.money money1 = new NETCoreX.money();
        // Indexes 0 to 3 of each coin array map to the 1, 2, 5 and 10 fields, in that order.
        money1.coin1 = RunningData.getInstance().coin_case_box_count[0];
        money1.coin2 = RunningData.getInstance().coin_case_box_count[1];
        money1.coin5 = RunningData.getInstance().coin_case_box_count[2];
        money1.coin10 = RunningData.getInstance().coin_case_box_count[3];
        money1.coin_change1_old = RunningData.getInstance().save_tube_status[0];
        money1.coin_change2_old = RunningData.getInstance().save_tube_status[1];
        money1.coin_change5_old = RunningData.getInstance().save_tube_status[2];
        money1.coin_change10_old = RunningData.getInstance().save_tube_status[3];
        money1.coin_change1 = RunningData.getInstance().save_tube_status_refill[0];
        money1.coin_change2 = RunningData.getInstance().save_tube_status_refill[1];
        money1.coin_change5 = RunningData.getInstance().save_tube_status_refill[2];
        money1.coin_change10 = RunningData.getInstance().save_tube_status_refill[3];
        // No counter feeds the 10 note, so it is sent as zero. bill_count indexes 0 to 4 map to
        // the 20, 50, 100, 500 and 1k fields.
        money1.bank10 = 0;
        money1.bank20 = RunningData.getInstance().bill_count[0];
        money1.bank50 = RunningData.getInstance().bill_count[1];
        money1.bank100 = RunningData.getInstance().bill_count[2];
        money1.bank500 = RunningData.getInstance().bill_count[3];
        money1.bank1k = RunningData.getInstance().bill_count[4];
        NETCoreX.getInstance().netcore_open_topup(tid6, "money", money1);
    }

    /**
     * Same report as DOOR_OPEN_MONEY, except that the four coin fields come from
     * RunningData.coin_count instead of the cash-box counts. The tube and note fields are filled
     * the same way.
     */
    public void DOOR_OPEN_MONEY_FIX()
    {
        int tid6 = NETCoreX.getInstance().get_tid();
        NETCoreX.money money1 = new NETCoreX.money();
        money1.coin1 = RunningData.getInstance().coin_count[0];
        money1.coin2 = RunningData.getInstance().coin_count[1];
        money1.coin5 = RunningData.getInstance().coin_count[2];
        money1.coin10 = RunningData.getInstance().coin_count[3];
        money1.coin_change1_old = RunningData.getInstance().save_tube_status[0];
        money1.coin_change2_old = RunningData.getInstance().save_tube_status[1];
        money1.coin_change5_old = RunningData.getInstance().save_tube_status[2];
        money1.coin_change10_old = RunningData.getInstance().save_tube_status[3];
        money1.coin_change1 = RunningData.getInstance().save_tube_status_refill[0];
        money1.coin_change2 = RunningData.getInstance().save_tube_status_refill[1];
        money1.coin_change5 = RunningData.getInstance().save_tube_status_refill[2];
        money1.coin_change10 = RunningData.getInstance().save_tube_status_refill[3];
        money1.bank10 = 0;
        money1.bank20 = RunningData.getInstance().bill_count[0];
        money1.bank50 = RunningData.getInstance().bill_count[1];
        money1.bank100 = RunningData.getInstance().bill_count[2];
        money1.bank500 = RunningData.getInstance().bill_count[3];
        money1.bank1k = RunningData.getInstance().bill_count[4];
        NETCoreX.getInstance().netcore_open_topup(tid6, "money", money1);
    }

    /**
     * Reports an upgrade outcome as the word completed or error, and each branch takes its own
     * transaction id. A nonzero return from upgrade_result is only logged, with no retry.
     */
    public void SetUpgradeRsult(boolean success)
    {
        if(success)
        {
            int tid2 = NETCoreX.getInstance().get_tid();
            int ret2 = NETCoreX.getInstance().upgrade_result(tid2, "completed");
            if(ret2 != 0)
            {
                Utility.printError("upgrade_result ERROR");
            }
        }
        else
        {
            int tid3 = NETCoreX.getInstance().get_tid();
            int ret3 = NETCoreX.getInstance().upgrade_result(tid3, "error");
            if(ret3 != 0)
            {
                Utility.printError("upgrade_result ERROR");
            }
        }
    }

    /**
     * Returns false when some code registered with ev is active and may not continue brewing. The
     * scan covers every constant with no early exit, and it returns true when no constant belongs
     * to ev. With DeviceManager.enable_pay_channel_backup set, a code paired through
     * SetAlarmHappenPendingWith counts only while its partner is also active. For example, if A is
     * paired with B and only A is active, A is ignored; once both are active and A has
     * continue_brew false, the result is false.
     */
    public boolean IsNormalCheckCanContinueBrew(ErrorNotiEvent ev)
    {
        boolean normal = true;
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class))
        {
            if(info.get_error_noti() != null)
            {
                if( info.get_error_noti() == ev )
                {
                    if( DeviceManager.enable_pay_channel_backup ) {
                        // A null partner and MACHINE_NORMAL_E both mean the code is unpaired, so
                        // it is judged on its own state.
                        if (info.__error_with == null || info.__error_with == MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {
                            if (info.GetEventHappend() && !info.continue_brew) {
                                normal = false;
                            }
                        } else if (info.GetEventHappend() && info.__error_with.GetEventHappend() && !info.continue_brew) {
                            normal = false;
                        }
                    }
                    else
                    {
                        if (info.GetEventHappend() && !info.continue_brew) {
                            normal = false;
                        }
                    }
                }

            }
        }
        return normal;
    }

    /**
     * Returns the blocking code itself: the last constant in declaration order that belongs to ev,
     * is active and has continue_brew false, or MACHINE_NORMAL_E when there is none. It ignores
     * pairing, so with enable_pay_channel_backup set it can name a code that
     * IsNormalCheckCanContinueBrew skipped.
     */
    public MACHINE_ERROR_CODE IsNormalCheckCanContinueBrewCode(ErrorNotiEvent ev)
    {
        MACHINE_ERROR_CODE ret_code = MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        // EnumSet.allOf iterates in declaration order, so when several codes qualify, the one
        // declared last is returned.
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class))
        {
            if(info.get_error_noti() != null)
            {
                if( info.get_error_noti() == ev )
                {
                    if( (info.GetEventHappend()) && (!info.continue_brew) )
                    {
                        ret_code = info;
                    }

                }

            }
        }
        return ret_code;
    }

    /**
     * True as soon as any code in the ev group is active, whatever its continue_brew setting.
     * False for an empty or unknown group.
     */
    public boolean IsHappend(ErrorNotiEvent ev)
    {

        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class))
        {
            if(info.get_error_noti() != null)
            {
                if( info.get_error_noti() == ev )
                {
                    if( info.GetEventHappend() )
                    {
                        return true;
                    }

                }

            }
        }
        return false;
    }
    /**
     * Stamps the sub-type label on every code in the ev group. print_all_enum prints it in its
     * last column, and it stays null until set.
     */
    public void SetErrorTypeOfFollowRegister( ErrorNotiEvent ev,String str)
    {
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class))
        {
            if(info.get_error_noti() != null)
            {
                if( info.get_error_noti() == ev )
                {
                    info.error_sub_type_of = str;
                }

            }
        }
    }
    /**
     * Group-label counterpart of SetErrorTypeOfFollowRegister, printed in the next-to-last column
     * of print_all_enum.
     */
    public void SetErrorTypeOfFollowGroup(ErrorNotiEvent ev,String str)
    {
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class))
        {
            if(info.get_error_noti() != null)
            {
                if( info.get_error_noti() == ev )
                {
                    info.error_group_type_of = str;
                }

            }
        }
    }

    /**
     * Matches constants by wire number (GetNumberSend), so 323 finds the code declared as 3 and
     * 1347 finds the code declared as 1347. Only constants whose state differs from event are
     * changed, so no OnStillError callbacks result, and every constant sharing that number is
     * changed. The by text goes only into this log line; OnEvent records the default source.
     */
    public void SetEventFromErrorCode(int error_code, boolean event, String by)
    {
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class))
        {
            if( info.GetNumberSend() == error_code && info.GetEventHappend() != event )
            {
                LogMachine.getInstance().AddLog("MACHINE-ERROR","Set code ="+error_code+" happen="+event+" by="+by);
                info.OnEvent(event);
            }
        }
    }

    /**
     * Lists wire numbers used by more than one constant. The nested scan compares every pair, and
     * a number is listed once per constant that carries it, so the two constants declared with
     * 1299 give two identical lines. The text always ends with OK, and that is all it holds when
     * no number repeats.
     */
    public String CheckCodeSameAs()
    {
        String rets = "";
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            int num = info.GetNumberSend();
            int count = 0;
            for(MACHINE_ERROR_CODE info_2 : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
                int num2 = info_2.GetNumberSend();
                if (num == num2) {
                    count++;
                }
            }
            if(count>1)
            {
                rets +="\terror="+num+"\r\n";
            }
        }

        return rets + "OK";
    }

    /**
     * Lists the pairings made by SetAlarmHappenPendingWith, one line per paired code. Pairing is
     * one-way, so a pair appears twice only when both sides were set.
     */
    public String ListAlarmHaveWith()
    {
        String ret_str = "Alarm mapping \r\n";
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            if(info.__error_with!= null)
            {
                if( info.__error_with != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E ) {
                    ret_str += "map " + info + " <=> " + info.__error_with + "\r\n";
                }
            }
        }
        return ret_str;
    }

    /**
     * Runs at the start of each backEndServiceTrick. For every constant it first lets CheckNormal
     * clear active codes whose callback reports recovery, then counts down any
     * CountDownCertainClearError. While at least one count is positive, block_send_clear_error
     * stays true, and ClearError and __clear_error skip the clear-alarm intent. With a count of 3,
     * the block holds through the ticks that take it to 2, 1 and 0; the next tick finds none,
     * lifts the block and logs once.
     */
    public void TrickErrorClear(){
        boolean found_block_clear = false;
        try {
            for (MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
                info.CheckNormal();

                if (info.CountDownCertainClearError > 0) {
                    info.CountDownCertainClearError--;
                    LogMachine.getInstance().LogMon("ERR-BREAK", "block clear=" + info.CountDownCertainClearError);
                    block_send_clear_error = true;
                    found_block_clear = true;
                }
            }
        }catch ( Exception ex){
            Log.v("EXCP", Log.getStackTraceString(ex));
        }
        if(!found_block_clear)
        {
            if(block_send_clear_error)
            {
                LogMachine.getInstance().AddLog("MC-ERR","block clear stop!");
                block_send_clear_error = false;
            }
        }

    }
    /**
     * Full reset. It clears cause_stop_now and stop_now, sends the clear alarm through ClearError
     * (which also starts its count-down), then clears every constant and resets every pairing to
     * MACHINE_NORMAL_E. OnEvent(false) runs OnNormal for each active code that has a callback,
     * queues clear numbers when that option is on, and calls OnStillError for inactive codes that
     * have a callback.
     */
    public void ClearAllError(String by,boolean break_send_alarm_to_server){

        backEndService.getInstance().cause_stop_now = null;

        stop_now = false;
        ClearError(by);

        LogMachine.getInstance().AddLog("BES","Clear error by "+by + " block="+ block_send_clear_error);

        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            info.OnEvent(false);
            info.__error_with = MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
        // With the flag set, the count-down ends at 33 ticks in place of ClearError's 20 or 90,
        // because the second assignment replaces the first. The alarm task comes back online when
        // the count reaches zero in backEndServiceTrick.
        if(break_send_alarm_to_server)
        {
            count_down_clear_error_code = 3*15;
            count_down_clear_error_code = 3*11;
        }
    }

    /**
     * Like the boolean overload, but pairings are kept and the caller picks the count-down, which
     * replaces the value ClearError set. A time of 0 brings the alarm task online on the next
     * tick; a negative time leaves the count-down idle, so the tick never re-enables it.
     */
    public void ClearAllError(String by,int time){

        backEndService.getInstance().cause_stop_now = null;

        stop_now = false;
        ClearError(by);
        LogMachine.getInstance().AddLog("BES","Clear error by "+by + " ["+time+"]  block="+ block_send_clear_error);
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            info.OnEvent(false);
        }

        count_down_clear_error_code = time;
    }

    /**
     * Only sends the clear alarm and restarts the count-down with time; codes, stop_now and
     * cause_stop_now are left unchanged. merr_code is used only for its number in the log, and it
     * must not be null because that number is read.
     */
    public void ClearAllError(String by,int time,MACHINE_ERROR_CODE merr_code){

        ClearError(by);
        LogMachine.getInstance().AddLog("BES","Clear error by "+by + " ["+merr_code.GetNumberSend()+"] ["+time+"] block="+ block_send_clear_error);
        count_down_clear_error_code = time;
    }
    /**
     * The printed number is the one GetNumberSend returns. In append mode
     * only codes that have happened are printed.
     */
    public void print_all_error(PrintWriter outs,boolean append)
    {
        // The third column is OK when the code has a notification group and - otherwise. Each line
        // ends with a space and CRLF.
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            String set;
            if(info.error_noti != null)
            {
                set = "OK";
            }
            else
            {
                set = "-";
            }
            String ln;
            if(append)
            {
                if( info.onEventHappend )
                {
                    ln = info + "\t\t\t\t\t\t" + info.GetNumberSend() + "\t" + info.onEventHappend + "\t" + set;
                    outs.print(ln + " \r\n");
                }
            }
            else
            {
                ln = info + "\t\t\t\t\t\t" + info.GetNumberSend() + "\t" + info.onEventHappend + "\t" + set;
                outs.print(ln + " \r\n");
            }

        }

    }

    /**
     * Same as me.RegisterEvent(er): the loop only finds me itself, and a null me matches nothing.
     * Registering replaces any earlier group, so a code belongs to at most one group.
     */
    public void RegisterErrorOnEvent(backEndService.MACHINE_ERROR_CODE me,backEndService.ErrorNotiEvent er)
    {
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            if( me == info)
            {
                info.RegisterEvent(er);
            }

        }
    }
    /**
     * Builds one tab-separated line per code: wire number, name, English text, second text and a
     * colour. With not_mapping true, codes that already have a group are skipped; with false every
     * code is listed, because the empty branch has no effect.
     */
    public String print_check_enum(boolean not_mapping)
    {
        String rets = "";
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            if( not_mapping )
            {
                if( info.error_noti != null )
                {
                    continue;
                }
            }
            else
            {
                if( info.error_noti != null )
                {

                }
            }
            // RED marks codes with stop_now, ORANGE those that block brewing, and YELLOW the rest.
            // A code with stop_now is RED whatever its continue_brew.
            String str_color;
            if( info.stop_now )
            {
                str_color = "RED";
            }
            else
            {
                if( !info.continue_brew )
                {
                    str_color = "ORANGE";
                }
                else
                {
                    str_color = "YELLOW";
                }
            }
            String ln = info.GetNumberSend()+"\t"+info+"\t"+info.desc+"\t"+info.desc_ex+"\t"+str_color;
            rets += ln+"\r\n";
        }
        return rets;
    }

    /**
     * Same layout as print_check_enum for every code, plus the group and sub-type labels, which
     * print as the word null when never set.
     */
    public String print_all_enum()
    {
        String rets = "";
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            if( info.error_noti != null)
            {

            }
            String str_color;
            // MACHINE_BREW_THAI_RECOVERING is forced RED even though its constructor leaves
            // stop_now false.
            if( info == MACHINE_ERROR_CODE.MACHINE_BREW_THAI_RECOVERING )
            {
                str_color = "RED";
            }
            else
            if( info.stop_now )
            {
                str_color = "RED";
            }
            else
            {
                if( !info.continue_brew )
                {
                    str_color = "ORANGE";
                }
                else
                {
                    str_color = "YELLOW";
                }
            }
            String ln = info.GetNumberSend()+"\t"+info+"\t"+info.desc+"\t"+info.desc_ex+"\t"+str_color + "\t"+info.error_group_type_of+"\t"+info.error_sub_type_of;
            rets += ln+"\r\n";
        }
        return rets;
    }


    /**
     * Maps a wire number back to its constant. When numbers repeat, the first constant in
     * declaration order wins, and an unknown number gives MACHINE_NORMAL_E, the same result as
     * 320.
     */
    public MACHINE_ERROR_CODE GetErrorCodeByInt(int err){
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            int num = info.GetNumberSend();
            if( num == err )
            {
                return info;
            }
        }
        return MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
    }

    /**
     * Returns __tag for a wire number: PAY or LOW for constants built with a tag, ERR for the
     * rest, and an empty string when no constant matches.
     */
    public String GetTagOfErrorCode(int err){
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            int num = info.GetNumberSend();
            if( num == err )
            {
                return info.__tag;
            }
        }
        return "";
    }

    /**
     * Returns its argument: the loop returns the same constant it was given, and a null argument
     * matches nothing and comes back null.
     */
    private MACHINE_ERROR_CODE __get_object(MACHINE_ERROR_CODE ret_code)
    {
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            if( info == ret_code )
            {
                return info;
            }
        }
        return ret_code;
    }

    /**
     * Marks the alarm task online, which lets OnEvent raise codes again. It logs only when the
     * previous state was offline.
     */
    public static void SetAlarmTaskOnline(String by)
    {
        alarm_task_running=true;
        if(true != __alarm_task_running )
        {
            LogMachine.getInstance().AddLog("MACHINE-ALARM", "on" + "  by " + by);
        }
        __alarm_task_running = alarm_task_running;
    }

    /**
     * While the task is offline, OnEvent ignores every raise but still clears. The log entry is
     * written only on a change from online.
     */
    public static void SetAlarmTaskOffline(String by)
    {
        alarm_task_running= false;
        if(false != __alarm_task_running )
        {
            LogMachine.getInstance().AddLog("MACHINE-ALARM", "off" + " by " + by);
        }
        __alarm_task_running = alarm_task_running;
    }

    /**
     * Announces one code to the kiosk. The number mirrors GetNumberSend but also honours is_1000:
     * code 3 is sent as 323, code -20 as 300 and code 1347 unchanged. MACHINE_NORMAL_E gives 320,
     * which equals base and becomes a clear-alarm intent instead.
     */
    public void SetMachineErrorCode(MACHINE_ERROR_CODE mcode,String by)
    {
        int base = 320;
        mcode.getValueInt();

        // codes are sent with an offset of 320 unless they are 1000-series codes
        int code = mcode.getValueInt()+base;
        if(mcode.is_1000 || mcode.getValueInt() >= 1000)
        {
            code = mcode.getValueInt();
        }

        using_flag = false;
        LogMachine.getInstance().LogMon("BES-SEND","Send to "+code+" <> "+prev_code+" send="+send_alarm_to_server + " by=" + by);
        // With server sending on, a code is sent only when it differs from prev_code, so repeated
        // calls for one active error send a single alarm.
        if( send_alarm_to_server )
        {
            if(prev_code != code) {
                if( base == code ) {
                    LogMachine.getInstance().LogMonitor("BES", "Clear #");
                    IntentCore.SendClearAlarm("coffee");
                } else {
                    IntentCore.SendSetAlarm("coffee");

                    IntentCore.SendSetErrorCode(code);
                }
                prev_code = code;
            }
        }
        else
        {
            // With server sending off, only codes flagged by SetOverrideSent are sent, on every
            // call, and prev_code is left unchanged.
            if(mcode.OverrideSent())
            {
                IntentCore.SendSetAlarm("coffee");

                IntentCore.SendSetErrorCode(code);
            }
        }

    }

    /**
     * Acts only on a real change. Turning sending off also sets the count-down to -1, its idle
     * value, so backEndServiceTrick will not bring the alarm task online from a count-down started
     * earlier.
     */
    public void set_send_alarm_to_server(boolean v,String by)
    {
        if( this.send_alarm_to_server != v )
        {
            this.send_alarm_to_server = v;
            if( !this.send_alarm_to_server )
            {
                count_down_clear_error_code = -1;
            }
            LogMachine.getInstance().AddLog("BES","sendalm"+this.send_alarm_to_server+" by="+by);
        }
    }
    /**
     * Sends the clear alarm unless a certain-clear block is active; either way prev_code and the
     * count-down are reset. The count-down is measured in backEndServiceTrick calls, 20 in
     * simulation and 90 otherwise. At 4 the error page is requested, and at 0 the alarm task comes
     * back online.
     */
    public void ClearError(String by){
        LogMachine.getInstance().AddLog("BES","Clear error by "+by + " block="+ block_send_clear_error);
        if(block_send_clear_error)
        {

        }
        else
        {
            IntentCore.SendClearAlarm("coffee");
        }
        // -1 matches no wire number, so the next SetMachineErrorCode is sent even if it repeats
        // the code from before the clear.
        prev_code = -1;
        if (DeviceManager.getInstance().IsSimulation())
            count_down_clear_error_code = 20;
        else
            count_down_clear_error_code = 3*30;
    }

    /**
     * Lighter clear: sends the clear alarm unless blocked, but leaves prev_code and the count-down
     * alone. change only decides whether the event also goes to the persistent log; the monitor
     * log always gets it.
     */
    public void __clear_error(String by,boolean change){

        if(change)
        {
            LogMachine.getInstance().AddLog("BES","Clear error by "+by + "! block="+ block_send_clear_error);
        }
        LogMachine.getInstance().LogMonitor("BES","Clear error by "+by + " block="+ block_send_clear_error);
        if(block_send_clear_error)
        {

        }
        else
        {
            IntentCore.SendClearAlarm("coffee");
        }
    }


    public void SentAlarm(){
        flagSent = true;
    }


    /**
     * Clear count-down in backEndServiceTrick calls. Above zero it counts down; at zero it brings
     * the alarm task online and is set to -1; -1 means idle.
     */
    public int count_down_clear_error_code = 0;
    /**
     * Ticks since the last update_server2 call. The call happens on the tick after the counter
     * passes 60, so once every 62 calls.
     */
    private int count_of_update_server2 = 0;
    /**
     * True while TrickErrorClear finds a code still in its certain-clear count; ClearError and
     * __clear_error then skip the clear-alarm intent.
     */
    public  boolean block_send_clear_error = false;
    public  boolean __flag_stop_now_happend;
    /**
     * Last status class pushed by UpdateVendingCoffee or its flush: 1 enable, 2 MCU upgrade, 3
     * still-error, 4 stopped. __mechine_flag_save_override can replace it.
     */
    private  int __machine_flag_save = 0;
    /**
     * Last status string sent by SetDisableCode, shown on monitor slot 60.
     */
    private  String MachineStatus = "";
    /**
     * Hold counter started by SetDisableCode with a positive time. While it is above zero, a
     * status sent with time 0 is dropped. DisableCodeTricker lowers it by one per call.
     */
    private int disable_code_timer_in_sec = 0;
    /**
     * Status from the previous UpdateVendingCoffee or flush call, kept so each transition is
     * logged once.
     */
    private String __last_disable_str = "";
    /**
     * stop_now as seen by the last UpdateVendingCoffee call; status is pushed only when the two
     * differ.
     */
    private boolean __stop_now = false;

    private int CountTrickSendCoffeeDisable = 0;
    private int task_id_for_push_log_bo = -1;

    /**
     * One tick of the service. TrickErrorClear runs first so the block flag is current for the
     * rest of the tick. Then one queued clear is sent, the clear count-down advances, monitor
     * slots 58 to 65 are refreshed, UpdateVendingCoffee pushes status on a stop_now change, and
     * update_server2 runs once every 62 calls.
     */
    public void backEndServiceTrick()
    {
        TrickErrorClear();
        if( q_error_number != null)
        {
            if( q_error_number.size() > 0 )
            {
                // Only one entry is taken per tick, so clearing five codes at once is reported
                // over five ticks. This intent is sent even while block_send_clear_error is set.
                Integer it = backEndService.q_error_number.poll();
                int error_code = it;
                LogMachine.getInstance().AddLog("BES","Clean="+error_code);
                IntentCore.SendClearAlarmWithErrorCode("coffee",error_code);
            }
        }

        // After ClearError sets 90, the value reaches 4 on the 86th tick, which asks CoffeeControl
        // for the error page, and reaches 0 on the 90th.
        if( this.count_down_clear_error_code > 0 )
        {
            this.count_down_clear_error_code--;
            if( this.count_down_clear_error_code == 4 )
            {
                CoffeeControl.getInstance().GetErrorPage();

            }
        }

        // Checked after the decrement, so the tick that reaches 0 also brings the alarm task
        // online; -1 then keeps this branch from running again.
        if( this.count_down_clear_error_code == 0 )
        {
            this.count_down_clear_error_code = -1;
            backEndService.SetAlarmTaskOnline("backEndServiceTrick");
        }
        // Slot 58 shows the stop cause and its time while the machine is stopped, and the current
        // count-down otherwise.
        if(cause_stop_now!= null && stop_now )
        {
            LogMachine.getInstance().SetMonitor(58,cause_stop_now + " happend "+cause_stop_now.getTimeHappend());
        }
        else
        {
            LogMachine.getInstance().SetMonitor(58,"Find............. "+getInstance().count_down_clear_error_code);
        }
        LogMachine.getInstance().SetMonitor(59,"Stop-now="+stop_now+" Conti="+continues_brew + " ContiSell="+continues_sell+" server="+send_alarm_to_server+" tick="+count_down_clear_error_code);
        LogMachine.getInstance().SetMonitor(60,"Brew="+CoffeeControl.getInstance().BrewMachineError()+" ICE="+IceControl.getInstance().IceCanContinue()+" mcstr["+MachineStatus+"]["+this.disable_code_timer_in_sec+"]");

        // Slots 61 to 65 mirror the five error texts CoffeeControl currently shows.
        LogMachine.getInstance().SetMonitor(61,CoffeeControl.getInstance().GetCurrentTextShowError(0));
        LogMachine.getInstance().SetMonitor(62,CoffeeControl.getInstance().GetCurrentTextShowError(1));
        LogMachine.getInstance().SetMonitor(63,CoffeeControl.getInstance().GetCurrentTextShowError(2));
        LogMachine.getInstance().SetMonitor(64,CoffeeControl.getInstance().GetCurrentTextShowError(3));
        LogMachine.getInstance().SetMonitor(65,CoffeeControl.getInstance().GetCurrentTextShowError(4));


        UpdateVendingCoffee();
        // The counter climbs from 0 to 61 over 61 ticks. On the next tick it is above 60, so the
        // update runs and the counter restarts at 0.
        if( count_of_update_server2 > 60 )
        {

            DeviceManager.getInstance().update_server2();
            count_of_update_server2 = 0;
        }
        else
        {
            count_of_update_server2++;
        }


    }
    /**
     * Replaces the saved status class until UpdateVendingCoffee or its flush writes it again. The
     * log shows the new value first, then the old one.
     */
    public void __mechine_flag_save_override(int __machine_flag_save_override,String who)
    {
        LogMachine.getInstance().AddLog("MC-ERR","Override flag = " + __machine_flag_save_override + " to " + this.__machine_flag_save + " by " + who);
        this.__machine_flag_save = __machine_flag_save_override;
    }
    public int get_machine_flag_save()
    {
        return this.__machine_flag_save ;
    }
    public String GetMachineStatus()
    {
        return this.MachineStatus;
    }
    /**
     * Ends any hold at once, so the next SetDisableCode with time 0 is sent.
     */
    public void ClearTimerDisableCode(String who)
    {
        this.disable_code_timer_in_sec = 0;
        LogMachine.getInstance().AddLog("MC-ERR","Clear Timer disable code by "+who);
    }
    /**
     * Sends a disable or enable status string with an optional hold. Time 0 is sent only when no
     * hold is running; otherwise it is logged as blocked and dropped. A positive time is always
     * sent and restarts the hold, even over a running one. A negative time falls through to the
     * blocked branch. For example, SetDisableCode with 1347 and 300 sets the counter to 600, and
     * an ENABLE with time 0 is then dropped until 600 DisableCodeTricker calls have run.
     */
    public void SetDisableCode(String str,int sec)
    {

        LogMachine.getInstance().LogMon("MC-ERR",str+" t="+sec);
        if(sec == 0 && disable_code_timer_in_sec == 0)
        {
            LogMachine.getInstance().AddLog("MC-ERR",str+" t=0");
            IntentCore.SendCoffeeDisable(str);
            this.MachineStatus = str;
        }
        else
        {
            if(sec > 0)
            {
                LogMachine.getInstance().AddLog("MC-ERR",str+" with=" + sec);
                // the timer is counted down in half-second ticks
                disable_code_timer_in_sec = sec*2;
                IntentCore.SendCoffeeDisable(str);
                this.MachineStatus = str;
            }
            else
            {
                LogMachine.getInstance().AddLog("MC-ERR",str + " block!");
            }

        }


    }
    /**
     * Lowers the hold by one per call. The unblock message is logged when the counter reaches 1,
     * one call before time-0 statuses are accepted again at 0.
     */
    public void DisableCodeTricker()
    {

        if(disable_code_timer_in_sec > 0)
        {
            LogMachine.getInstance().LogMon("MC-ERR","status count = " + disable_code_timer_in_sec);
            disable_code_timer_in_sec--;
            if(disable_code_timer_in_sec == 1)
            {
                LogMachine.getInstance().AddLog("MC-ERR", "unblock");
            }
        }
    }
    /**
     * Pushes the machine status only when the static stop_now has changed since the last call. It
     * advances the disable hold by one step on each call, including the extra calls OnEvent makes.
     * Status is picked in priority order: the stop cause's number (held 300 seconds when
     * machine-status certain mode is on), then still-error code 1219, then UPMCU during an MCU
     * upgrade, else ENABLE. In certain mode the last three use time 0, so they are dropped while
     * the stop hold runs.
     */
    public void UpdateVendingCoffee()
    {
        String status = "";
        DisableCodeTricker();
        if(__stop_now != stop_now)
        {
            if(stop_now)
            {
                // cause_stop_now must be non-null here; its wire number is both the log text and
                // the disable string.
                LogMachine.getInstance().AddLog("DISABLE","" + this.cause_stop_now.GetNumberSend());
                if(DeviceManager.enable_machine_status_certain)
                {
                    SetDisableCode("" + this.cause_stop_now.GetNumberSend(),300);
                }
                else
                {
                    IntentCore.SendCoffeeDisable(""+this.cause_stop_now.GetNumberSend());
                }
                this.__machine_flag_save = 4;
                status = "" + this.cause_stop_now.GetNumberSend();
            }
            else
            {
                if(MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetEventHappend())
                {
                    if(DeviceManager.enable_machine_status_certain)
                    {
                        SetDisableCode("" + MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetNumberSend(),0);
                    }
                    else
                    {
                        IntentCore.SendCoffeeDisable("" + MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetNumberSend());
                    }
                    this.__machine_flag_save = 3;
                    status = "" + MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetNumberSend();
                }
                else
                {
                    LogMachine.getInstance().AddLog("OK","Enable");
                    if(DeviceManager.MCUUpgradeEvent())
                    {
                        if(DeviceManager.enable_machine_status_certain)
                        {
                            SetDisableCode("UPMCU",0);
                        }
                        else
                        {
                            IntentCore.SendCoffeeDisable("UPMCU");
                        }
                        this.__machine_flag_save = 2;
                        status = "UPMCU";
                    }
                    else
                    {
                        if(DeviceManager.enable_machine_status_certain)
                        {
                            SetDisableCode("ENABLE",0);
                        }
                        else
                        {
                            IntentCore.SendCoffeeDisable("ENABLE");
                        }
                        this.__machine_flag_save = 1;
                        status = "ENABLE";
                    }
                }

            }
        }
        // Without a stop_now change, status stays empty. So after a transition, the next call logs
        // a change to an empty string and stores it, and a later stop is then logged as a change
        // from empty.
        if(status.compareTo(__last_disable_str) != 0)
        {
            LogMachine.getInstance().AddLog("MC-ERR",__last_disable_str + " to " + status);
        }
        __last_disable_str = status;
        __stop_now = stop_now;

    }
    /**
     * Re-pushes the status for the current state without waiting for a stop_now change, using the
     * same priority as UpdateVendingCoffee. It neither advances the hold nor updates __stop_now,
     * so the next UpdateVendingCoffee still reacts to a pending change. In certain mode, a flush
     * while stopped restarts the 300-second hold.
     */
    public void UpdateVendingCoffeeFlush()
    {
        String status;
        if(stop_now)
        {
            LogMachine.getInstance().AddLog("DISABLE","" + this.cause_stop_now.GetNumberSend());
            if(DeviceManager.enable_machine_status_certain)
            {
                SetDisableCode("" + this.cause_stop_now.GetNumberSend(),300);
            }
            else
            {
                IntentCore.SendCoffeeDisable(""+this.cause_stop_now.GetNumberSend());
            }
            this.__machine_flag_save = 4;
            status = "" + this.cause_stop_now.GetNumberSend();
        }
        else
        {
            if(MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetEventHappend())
            {
                if(DeviceManager.enable_machine_status_certain)
                {
                    SetDisableCode("" + MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetNumberSend(),0);
                }
                else
                {
                    IntentCore.SendCoffeeDisable("" + MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetNumberSend());
                }
                this.__machine_flag_save = 3;
                status = "" + MACHINE_ERROR_CODE.MACHINE_BREW_THAI_STILL_ERROR.GetNumberSend();
            }
            else
            {
                LogMachine.getInstance().AddLog("OK","Enable");
                if(DeviceManager.MCUUpgradeEvent())
                {
                    if(DeviceManager.enable_machine_status_certain)
                    {
                        SetDisableCode("UPMCU",0);
                    }
                    else
                    {
                        IntentCore.SendCoffeeDisable("UPMCU");
                    }
                    this.__machine_flag_save = 2;
                    status = "UPMCU";
                }
                else
                {
                    if(DeviceManager.enable_machine_status_certain)
                    {   SetDisableCode("ENABLE",0);}
                    else
                    {
                        IntentCore.SendCoffeeDisable("ENABLE");
                    }
                    this.__machine_flag_save = 1;
                    status = "ENABLE";
                }
            }

        }
        if(status.compareTo(__last_disable_str) != 0)
        {
            LogMachine.getInstance().AddLog("MC-ERR",__last_disable_str + " to " + status);
        }
        __last_disable_str = status;


    }
    /**
     * Holder class: the instance is created once, when getInstance first loads this class.
     */
    private static class staticbackEndService
    {
        private static final backEndService instance = new backEndService();
    }
    public static backEndService getInstance()
    {
        return staticbackEndService.instance;
    }

    /**
     * Writes through Utility.log_save; any exception is printed to logcat and not passed on.
     */
    public void SaveLog(String log)
    {
        try {
            Utility.log_save(log);
        }
        catch (Exception e){
            Log.v("EXCP", Log.getStackTraceString(e));
        }

    }
    public String PushLogCommand(String local ,String remote, String ip)
    {
        return " curl -T "+local+ " tftp://"+ip+"/"+remote;
    }

    /**
     * Collects per-code settings into one line. Each code's file under ./cfg is named by its wire
     * number and holds comma-separated key=value pairs, and each pair becomes
     * #EC<number>_key=value followed by a comma. A file for 323 holding delay=5,x yields
     * #EC323_delay=5, because pieces without exactly one equals sign are skipped. Constants
     * sharing a number read the same file, so its pairs appear once per constant.
     */
    public String GetErrorCodeConfig()
    {
        String s,retss="";
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(backEndService.MACHINE_ERROR_CODE .class))
        {

            s = common.ReadFile("./cfg/error_code_"+info.GetNumberSend());
            String spliter[] = s.split(",");
            Log.v("ERR-CODE","s=["+s+"]");
            for(int i = 0 ; i < spliter.length ; i++)
            {
                String keyvalue[] = spliter[i].split("=");
                if(keyvalue.length == 2)
                {
                    retss += "#EC"+info.GetNumberSend()+"_"+keyvalue[0]+"="+keyvalue[1]+",";
                }
            }
        }
        Log.v("ERR-CODE","retss=["+retss+"]");
        return retss;
    }
    /**
     * Handles the service's console commands. cmd[0] is not read, and the command is chosen by
     * argument count: two words list the config, happened or count tables; three run the test
     * raise/clear hooks and clear-by-number; four handle test-arm. Any unmatched form returns
     * FAIL.
     */
    public String COMMAND_LINE(String cmd[])
    {
        String rets = "FAIL",s ="";
        if(cmd.length == 2)
        {
            if(cmd[1].compareTo("config") == 0)
            {
                rets = "OK\r\n";
                rets += "Code\tConfig\r\n";
                for(MACHINE_ERROR_CODE info : EnumSet.allOf(backEndService.MACHINE_ERROR_CODE .class))
                {
                    s = common.ReadFile("./cfg/error_code_"+info.GetNumberSend());
                    rets += info.GetNumberSend()+"\t"+s.replace("\n","")+" \r\n";
                }
            }
            else if(cmd[1].compareTo("happened") == 0)
            {
                rets = "OK\r\n";
                rets += "Code\t Happened \t time \r\n";
                for(MACHINE_ERROR_CODE info : EnumSet.allOf(backEndService.MACHINE_ERROR_CODE .class))
                {
                    rets += info.GetNumberSend()+"\t"+info.GetEventHappend()+"\t"+common.getTime(info.happen_when)+" \r\n";
                }
            }
            else if(cmd[1].compareTo("count") == 0)
            {
                rets = "OK\r\n";
                rets += "Code\t Count \r\n";
                for(MACHINE_ERROR_CODE info : EnumSet.allOf(backEndService.MACHINE_ERROR_CODE .class))
                {
                    // Count files are named after the constant, the same path OnEvent counts up on
                    // each raise, so renaming a constant starts a new count.
                    s = common.ReadFile("/error_count/"+info);
                    rets += info.GetNumberSend()+"\t"+s.replace("\n","")+" \r\n";
                }
            }
        }
        else if(cmd.length == 3)
        {
            // In the test hooks, alert raises the code and any other third word clears it, except
            // in branches that have no clear path.
            if(cmd[1].compareTo("test-1") == 0)//test espresso time not in spec
            {
                if(cmd[2].compareTo("alert") == 0)
                {
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE.OnEvent(true," cli test");
                    rets = "OK\r\n";
                }
                else
                {

                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE.OnEvent(false," cli test");
                    rets = "OK\r\n";
                }

            }
            else if(cmd[1].compareTo("test-2") == 0)//test cash box
            {
                if(cmd[2].compareTo("alert") == 0)
                {
                    // The override lets SetMachineErrorCode send this code even while server
                    // sending is off. No method in this class turns the override back off.
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF.SetOverrideSent();
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF.SetCountDownAutoClear(30);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF.OnEvent(true);
                    // Sends code 1347 right away instead of waiting for another caller. There is
                    // no clear branch, so any word other than alert returns FAIL.
                    backEndService.getInstance().SetMachineErrorCode(MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF," fast-forward");
                    rets = "OK\r\n";
                }

            }
            else if(cmd[1].compareTo("test-3") == 0)//test water pump
            {
                if(cmd[2].compareTo("alert") == 0)
                {
                    // Feeds a test pair into CoffeeControl alongside the matching code; every
                    // clear branch passes (0, 0).
                    CoffeeControl.getInstance().test_code_error((byte)1,(byte)0);
                    MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.OnEvent(true,"test");
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    MACHINE_ERROR_CODE.MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E.OnEvent(false,"test");
                    rets = "OK\r\n";
                }

            }
            else if(cmd[1].compareTo("test-4") == 0)//test disable code
            {
                // alert only answers OK. Any other word sends ENABLE through SetDisableCode, which
                // is dropped while a hold runs.
                if(cmd[2].compareTo("alert") == 0)
                {
                    rets = "OK\r\n";
                }
                else
                {

                    SetDisableCode("ENABLE",0);
                    rets = "OK\r\n";
                }

            }
            else if(cmd[1].compareTo("test-5") == 0)//test AC ground
            {
                if(cmd[2].compareTo("alert") == 0)
                {

                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.OnEvent(true,"test");
                    rets = "OK\r\n";
                }
                else
                {

                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.OnEvent(false,"test");
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-B1") == 0)//test Bean
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    CoffeeControl.getInstance().test_code_error((byte)26,(byte)1);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT.OnEvent(true,"test");
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT.OnEvent(false,"test");
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-B2") == 0)//test Bean
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    CoffeeControl.getInstance().test_code_error((byte)26,(byte)2);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT.OnEvent(true,"test");
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT.OnEvent(false,"test");
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-B3") == 0)//test Bean
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    CoffeeControl.getInstance().test_code_error((byte)26,(byte)3);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT.OnEvent(true,"test");
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT.OnEvent(false,"test");
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-6") == 0)
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    // test-6 to test-9 only inject CoffeeControl test pairs and raise no code
                    // here.
                    CoffeeControl.getInstance().test_code_error((byte)-7,(byte)1);
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-7") == 0)
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    CoffeeControl.getInstance().test_code_error((byte)19,(byte)24);
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-8") == 0)
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    CoffeeControl.getInstance().test_code_error((byte)19,(byte)25);
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-9") == 0)
            {

                if(cmd[2].compareTo("alert") == 0)
                {
                    CoffeeControl.getInstance().test_code_error((byte)19,(byte)27);
                    rets = "OK\r\n";
                }
                else
                {
                    CoffeeControl.getInstance().test_code_error((byte)0,(byte)0);
                    rets = "OK\r\n";
                }
            }
            else if(cmd[1].compareTo("test-clr") == 0)
            {
                // Sends a clear for the number given in cmd[2], with 480 passed to GetInteger as
                // the fallback; test-clr2 does the same.
                int code = RemoteManagement.GetInteger(cmd[2],480);
                IntentCore.SendClearAlarmWithErrorCode("coffee",code);
                rets = "OK ["+code+"] \r\n";
            }
            else if(cmd[1].compareTo("test-clr2") == 0)
            {
                int code = RemoteManagement.GetInteger(cmd[2],480);
                IntentCore.SendClearAlarmWithErrorCode("coffee",code);
                rets = "OK ["+code+"] \r\n";
            }
        }
        else if(cmd.length == 4)
        {
            // Handles arms 1 to 4 only. disable raises that arm's drop-cup code (1372 to 1375),
            // and enable calls __enable_material_by_channel with 9990 plus the arm number; any
            // other arm or word returns FAIL. The arm number falls back to 1 through GetInteger.
            if(cmd[1].compareTo("test-arm") == 0)
            {
                int armNumber = RemoteManagement.GetInteger(cmd[2],1);
                if(cmd[3].compareTo("disable") == 0)
                {
                    if(armNumber == 1)
                    {
                        MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM1_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true,"test");
                        rets = "OK\r\n";
                    }
                    else if(armNumber == 2)
                    {
                        MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM2_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true,"test");
                        rets = "OK\r\n";
                    }
                    else if(armNumber == 3)
                    {
                        MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM3_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true,"test");
                        rets = "OK\r\n";
                    }
                    else if(armNumber == 4)
                    {
                        MACHINE_ERROR_CODE.MACHINE_BREW_THAI_DROP_CUP_ARM4_WEIGHT_NOT_FOUND_BUT_IR_FOUND.OnEvent(true,"test");
                        rets = "OK\r\n";
                    }


                }
                else if(cmd[3].compareTo("enable") == 0)
                {
                    if(armNumber == 1)
                    {
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(9991,"test");
                        rets = "OK\r\n";
                    }
                    else if(armNumber == 2)
                    {
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(9992,"test");
                        rets = "OK\r\n";
                    }
                    else if(armNumber == 3)
                    {
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(9993,"test");
                        rets = "OK\r\n";
                    }
                    else if(armNumber == 4)
                    {
                        Recipe.getInstance().GetMaterial().__enable_material_by_channel(9994,"test");
                        rets = "OK\r\n";
                    }

                }
            }
        }
        return rets;
    }
    /**
     * Callbacks attached to a group through ErrorNotiEvent.cb. OnError fires when a code is
     * raised, subject to the __min window, and OnNormal when it clears. OnStillError fires when
     * OnEvent is called without a change, or to clear a code that is not active. CheckNormal is
     * polled for each active code on every TrickErrorClear, and returning true clears that code.
     */
    public interface ErrorInterfaceEvent
    {
        public boolean CheckNormal(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
        public void OnError(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
        public void OnNormal(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
        public void OnStillError(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
    }

    //* Machine Error State *//
    public enum MACHINE_ERROR_CODE {

        /**
         * Each constant holds a code, two texts and behaviour flags. Codes below 1000 go on the
         * wire with 320 added, so this constant is sent as 320, which SetMachineErrorCode turns
         * into a clear alarm. It also means no pairing in __error_with, and it is the fallback
         * result of GetErrorCodeByInt and IsNormalCheckCanContinueBrewCode.
         */
        MACHINE_NORMAL_E(0, "OK", "โอเค"),

        MACHINE_COFFEE_PART_WASTER_WATER_FULL_E(1, "Waste full", "ถังน้ำทิ้งเต็ม", false, true),

        MACHINE_COFFEE_PART_START_HEATING_E(2, "Start boilder", "กำลังทำความร้อน", false, true),

        MACHINE_COFFEE_PART_WATER_PUMP_TIMEOUT_E(3, "Out of water", "น้ำหมด", true, true),

        MACHINE_COFFEE_PART_NOZZLE_MOVEMENT_TIMEOUT_E(4, "Obselete", "ของเก่า"),

        MACHINE_COFFEE_PART_FALLING_COVER_TIMEOUT_E(5, "switch cover timeout", "สวิตปล่อยฝาเสีย", false, true),

        MACHINE_COFFEE_PART_TEMPERATURE_SENSOR_FAILURE_E(6, "Temperature sensor ", "เซนเซอร์อุณหภุมิเสีย", true, true),

        MACHINE_COFFEE_PART_FLOW_METER_FAILURE_E_E(7, "Flow sensor fail", "เซนเซอร์วัดน้ำเสีย"),

        MACHINE_COFFEE_PART_HEATER_TEMPERATURE_FAULT_E(8, "On heater fail", "ทำความร้อนมีปัญหา ", true, true),

        /**
         * The sixth argument sets continue_sell, so this code is also flagged for auto on/off.
         */
        MACHINE_COFFEE_PART_DOES_NOT_NO_CUP_E(9, "Pay Double cup", "ปล่อยแก้วสองครั้ง", false, true, true),

        MACHINE_COFFEE_PART_CUP_NOT_TAKEN_E(10, "Didn't pick up the cup.", "ไม่ได้หยิบแก้ว"),

        MACHINE_COFFEE_PART_FAILLING_CUP_TIMEOUT_E(11, "Falling Cup timeout", "แก้วไม่ตก!"),

        MACHINE_COFFEE_PART_CHANGE_CUP_TIMEOUT_E(12, "Obselete", "ของเก่า"),

        MACHINE_COFFEE_PART_FALLING_POWDER_COFFEE_E(13, "Obselete", "ของเก่า", false, true),

        MACHINE_COFFEE_PART_GRINDING_BEAN_MOTOR_E(14, "Obselete", "ของเก่า", false, true),

        MACHINE_COFFEE_PART_BREWING_SWITCH_BAD_E(15, "Espresso switch error", "สวิตส่วนทำกาแฟมีปัญหา", false, true),

        MACHINE_COFFEE_PART_BREWER_TIMEOUT_E(16, "Make espreeso error ( No water)", "ทำน้ำกาแฟมีปัญหา", false, true),

        MACHINE_ICE_PART_WATER_SHORTAGE_FAILURE_E(17, "Obselete", "Obselete", false, false, true),

        MACHINE_ICE_PART_LACK_OF_ICE_FAILURE_E(18, "", "", false, false, true),

        MACHINE_ICE_PART_ICE_TIMEOUT_E(19, "Ice pay timeout", "จ่ายน้ำแข็งไม่ได้", false, false, true),

        /**
         * Code-only constructor: stop_now is true and continue_brew false, so print_check_enum
         * shows it RED with empty texts.
         */
        MACHINE_ICE_PART_LOAD_CELL_FAIL_E(20),

        MACHINE_ICE_PART_UNKNOW_ERROR_MUST_GOTO_MACHINE(21, "Take a look at vending", "รีบไปดููที่ตู้"),

        MACHINE_COFFEE_PART_UNKNOW_ERROR_MUST_GOTO_MACHINE(22, "Take a look at vending", "รีบไปดููที่ตู้"),

        MACHINE_WRANNING_COFFEE_PART_CUP_NOT_TAKEN_E(23, "Didn't pick up the cup", "มีแก้วค้างในตู้", false, true, true),

        MACHINE_WARNING_COIN_5_BAHT_LOW(24, "Obselete", "ของเก่า"),

        MACHINE_WARNING_COIN_10_BAHT_LOW(25, "Obselete", "ของเก่า"),

        MACHINE_COIN_BILL_ABNORMAL(26, "Obselete", "ของเก่า"),

        MACHINE_PROFILE_ABNORMAL(27),

        MACHINE_ICE_WEIGHT_SCALE_ABNORMAL(28, "weight scale abnormal", "ชั่งน้ำหนักผิดปกติ", false, true),

        MACHINE_ICE_PART_LACK_WALTER_INPUT(29, "Water input error", "น้ำไม่เข้าแกน", false, true),

        MACHINE_ICE_TEMP(30),

        MACHINE_ICE_CURRENT_OVERLOAD(31, "Motor Overload!", "", false, true),

        MACHINE_ICE_ABNORMAL_NOT_FULL_TWO_HOUR(32, "Ice make timeout 2 hour", "ทำน้ำแข็งนานเกิน 2ชม", false, true),

        MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM(33, "Ice module Time out", "Ice module Time out", false, false),

        MACHINE_ICE_SELF_TEST_ERROR(34),

        MACHINE_BREW_THAI_SODA_PART_NO_WATER(35, "Soda No Water", "นำหมด( soda)", false, true, true),

        MACHINE_BREW_THAI_SODA_PART_GAS_OUT(36, "Gas out", "แก๊สหมด", false, true, true),

        MACHINE_BREW_THAI_SODA_PART_PROBE_ERROR(37, "Gas system probe error.", "Probe", false, true, true),

        /**
         * Seven-argument form: both continue_sell and the PAY tag are set.
         */
        MACHINE_BREW_THAI_COFFEE_PART_SODA_PAY_TIMEOUT_1(38, "Soda Pay timeout", "Soda ไม่จ่าย", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_2(39, "MIX1 Pay timeout", "Mix 1 (M1)ไม่จ่าย", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_MIX_PAY_TIMEOUT_3(40, "MIX2 Pay timeout", "Mix 2 (M2)ไม่จ่าย", false, false, true, "PAY"),

        MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR(41, "Gas Sensor unavailable", "ไม่มีเซนเซอร์แก๊ส", false, true, true),

        MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT(42, "Ice Weight Motor timeout", "มอเตอร์กระบะน้ำแข็งมีปัญหา", false, false, true),

        MACHINE_BREW_THAI_ICE_BOARD_WAS_REBOOT(43, "Ice board was reboot", "บอร์ดน้ำแข็ง รีบูต", false, false, true),

        MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT(44, "Ice water pump timeout", "ปั๊มน้ำระบบทำน้ำแข็งหมดเวลา", false, false, true),

        MACHINE_BREW_THAI_ICE_NOT_ENOUGHT(45, "Ice not enough", "น้ำแข็งไม่พอขาย", false, true),

        MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL(46, "Soda temperature abnormal", "อุณหภูมิโซดาผิดปกติ", false, true),

        MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT(47, "soda water pump timeout", "ปั๊มน้ำไม่เข้าถังคาร์บอเนต", false, true),

        /**
         * Six arguments with a String last select the tag constructor. This code gets tag PAY
         * while continue_sell keeps its default false, because that constructor assigns the field
         * to itself.
         */
        MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_TIMEOUT(48, "Bean 3 pay timeout", "เมล็ด 3 จ่ายไม่ได้", false, false, "PAY"),

        MACHINE_SOFTWARE_DEBUG_CHECK_ERROR(49, "Internal Error", "Internal Error", false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_1(50, "Powder  1 pay timeout", "ผงช่อง 1 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2(51, "Powder  2 pay timeout", "ผงช่อง 2 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_3(52, "Powder  3 pay timeout", "ผงช่อง 3 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_4(53, "Powder  4 pay timeout", "ผงช่อง 4 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_5(54, "Powder  5 pay timeout", "ผงช่อง 5 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_6(55, "Powder  6 pay timeout", "ผงช่อง 6 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_7(56, "Powder  7 pay timeout", "ผงช่อง 7 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_8(57, "Powder  8 pay timeout", "ผงช่อง 8 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_9(58, "Powder  9 pay timeout", "ผงช่อง 9 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_10(59, "Powder 10 pay timeout", "ผงช่อง 10 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_11(60, "Powder 11 pay timeout", "ผงช่อง 11 ตัน/หมด", false, false, true, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_1(61, "Syrup 1 Pay timeout", "S1 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_2(62, "Syrup 2 Pay timeout", "S2 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_3(63, "Syrup 3 Pay timeout", "S3 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_4(64, "Syrup 4 Pay timeout", "S4 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_5(65, "Syrup 5 Pay timeout", "S5 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_6(66, "Syrup 6 Pay timeout", "S6 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_7(67, "Syrup 7 Pay timeout", "S7 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_8(68, "Syrup 8 Pay timeout", "S8 ไม่จ่าย", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_PART_SYRUP_PAY_TIMEOUT_9(69, "Syrup 9 Pay timeout", "S9 ไม่จ่าย", false, false, "PAY"),

        /**
         * Numbering jumps from 69 to 130, so these codes go on the wire as 450 and up.
         */
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_1(130, "Powder  1 move to pay timeout", "จ่ายผงมีปัญหา (1)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_2(131, "Powder  2 move to pay timeout", "จ่ายผงมีปัญหา (2)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_3(132, "Powder  3 move to pay timeout", "จ่ายผงมีปัญหา (3)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_4(133, "Powder  4 move to pay timeout", "จ่ายผงมีปัญหา (4)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_5(134, "Powder  5 move to pay timeout", "จ่ายผงมีปัญหา (5)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_6(135, "Powder  6 move to pay timeout", "จ่ายผงมีปัญหา (6)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_7(136, "Powder  7 move to pay timeout", "จ่ายผงมีปัญหา (7)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_8(137, "Powder  8 move to pay timeout", "จ่ายผงมีปัญหา (8)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_9(138, "Powder  9 move to pay timeout", "จ่ายผงมีปัญหา (9)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_10(139, "Powder 10 move to pay timeout", "จ่ายผงมีปัญหา (10)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_MOVE_TO_PAY_POSITION_11(140, "Powder 11 move to pay timeout", "จ่ายผงมีปัญหา (11)", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_1(141, "Arm move position timeout 1", "แขนหมุนมีปัญหา (1)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_2(142, "Arm move position timeout 2", "แขนหมุนมีปัญหา (2)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_3(143, "Arm move position timeout 3", "แขนหมุนมีปัญหา (3)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_4(144, "Arm move position timeout 4", "แขนหมุนมีปัญหา (4)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_5(145, "Arm move position timeout 5", "แขนหมุนมีปัญหา (5)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_6(146, "Arm move position timeout 6", "แขนหมุนมีปัญหา (6)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_7(147, "Arm move position timeout 7", "แขนหมุนมีปัญหา (7)"),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_8(148, "Arm move position timeout 8", "แขนหมุนมีปัญหา (8)"),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_PROCESS_TIMEOUT(149, "Top board whipper process timeout ", "หัวชงทำงานหมดเวลา"),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION1_TIMEOUT(150, "Whipper position 1 timeout", "หัวชงทำงานหมดเวลา (ตำแหน่ง 1)", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION2_TIMEOUT(151, "Whipper position 2 timeout", "หัวชงทำงานหมดเวลา (ตำแหน่ง 2)", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_MOVE_TIMEOUT(152, "Powder Tower Rotation by timeout", "ชุดหมุนผงมีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_ROTATION_POSITION_TIMEOUT(153, "Powder Tower Rotation  by position error", "ชุดหมุนผงมีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_DRIVE_POSITION_TIMEOUT(154, "Powder box to drive Position timeout", "เกียร์จ่ายผงมีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_BOX_ORIGIN_POSITION_TIMEOUT(155, "Powder box to origin Position timeout", "จเกียร์จ่ายผงมีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_TIME(156, "Weight of espresso shot Abnormal by time", "เอสเพสโซ มีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_BY_WEIGHT(157, "Weight of espresso shot Abnormal by weight", "เอสเพสโซ มีปัญหา", false, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_POWDER_TOWER_UNKNOWN_ERROR(158, "Powder Unknown error", "ชุดผงมีปัญหา", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_DEACTIVE_WEIGHT_ERROR(159, "Deactive Weight Scale abnormal", "ชั่งน้ำหนักมีปัญหา"),

        MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_TIMEOUT(160, "Bean 1 pay timeout", "เมล็ด 1 จ่ายไม่ได้", false, false, "PAY"),

        MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_TIMEOUT(161, "Bean 2 pay timeout", "เมล็ด 2 จ่ายไม่ได้", false, false, "PAY"),

        MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_4(162, "Arm set zero 4 fail", ""),

        MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_4(163, "Active weight 4 fail", ""),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_TIMEOUT(164, "Top board whipper timeout ", "หัวชง move timeout"),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_UP_TIMEOUT(165, "Top board whipper move up timeout ", "หัวชง move timeout"),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_MOVE_DOWN_TIMEOUT(166, "Top board whipper move down timeout ", "หัวชง move timeout"),


        /**
         * Negative codes -20 to -1 go on the wire as 300 to 319.
         */
        MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID(-20, "Motor Lid 1 Timeout", "สวิตจ่าย 1 มีปัญหา", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_STRAW_1(-19, "Motor straw 1 Timeout", "สวิตจ่ายหลอดมีปัญหา 1", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_STRAW_2(-18, "Motor straw 2 Timeout", "สวิตจ่ายหลอดมีปัญหา 1", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_CUP(-17, "Motor Door Cup Timeout", "ประตูรับแก้วมีปัญหา", true, false, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_DOOR_LID(-16, "Motor Door Lid Timeout", "ประตูรับฝามีปัญหา", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID_OUT_OF_STOCK(-15, "LID Out Of stock", "ฝาหมด", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_1(-14, "Cup hot type empty", "แก้วร้อนหมด", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_2(-13, "Cup cold type empty", "แก้วเย็นหมด", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_3(-12, "Cup shot type empty", "แก้วเล็กหมด", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_4(-11, "Cup termtem empty", "แก้วเต็มเต็มหมด", false, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_1_TIMEOUT(-10, "Cup slot 1 switch timeout ", "แก้วช่อง 1 สวิต!", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_2_TIMEOUT(-9, "Cup slot 2 switch timeout ", "แก้วช่อง 2 สวิต!", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_3_TIMEOUT(-8, "Cup slot 3 switch timeout ", "แก้วช่อง 3 สวิต!", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_4_TIMEOUT(-7, "Cup slot 4 switch timeout ", "แก้วช่อง 4 สวิต!", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_5_TIMEOUT(-6, "Cup slot 5 switch timeout ", "แก้วช่อง 5 สวิต!", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_1(-5, "Sensor CUP 1 error", "Sensor cup 1 error", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_2(-4, "Sensor CUP 2 error", "Sensor cup 2 error", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_3(-3, "Sensor CUP 3 error", "Sensor cup 3 error", false, true, true),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_SENSOR_ARM_4(-2, "Sensor CUP 4 error", "Sensor cup 4 error", false, true, true),

        /**
         * Two-argument constructor: stop_now true, continue_brew false and an empty second text.
         */
        MACHINE_BREW_THAI_COFFEE_PART_BREW_DATA_TIMEOUT(-1, "Brew data timeout"),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_1(167, "Cup slot 1 Falling timeout ", "ช่อง 1 แก้วไม่ตก", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_2(168, "Cup slot 2 Falling timeout ", "ช่อง 2 แก้วไม่ตก", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_3(169, "Cup slot 3 Falling timeout ", "ช่อง 3 แก้วไม่ตก", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_4(170, "Cup slot 4 Falling timeout ", "ช่อง 4 แก้วไม่ตก", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_FAILLING_TIMEOUT_SLOT_5(171, "Cup slot 5 Falling timeout ", "ช่อง 5 แก้วไม่ตก", false, false),

        MACHINE_BREW_THAI_FRONT_DOOR_ERROR(172, "Front Door ", "บอร์ดประตู", false, false),

        MACHINE_BREW_THAI_DATA_TIMEOUT(173, "Communication error", "การสื่อสารมีปัญหา"),

        MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_1(174, "Set Zero fail 1", "set zero fail 1", false, false),

        MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_1(175, "Active weight 1", "Active weight 1", false, false),

        MACHINE_BREW_THAI_ESPRESSO_ERROR(176, "Module espresso error", "ระบบกาแฟมีปัญหา", false, false),

        MACHINE_BREW_THAI_ARM_MOVE_TIME_OUT(177, "Arm move time out", "Arm move time out"),

        MACHINE_BREW_THAI_ARM_ENCODER_ERROR(178, "Arm encoder error", "Arm encoder error"),

        MACHINE_BREW_THAI_DROP_CUP_TIMEOUT(179, "Internal error (Drop cup)", "Internal error (Drop cup)"),

        /**
         * Declared after 179 but numbered 71 to 79. Lookups go by number, not position, except
         * that the first declared constant wins on a tie.
         */
        MACHINE_BREW_THAI_COFFEE_SELF_TEST_TIMEOUT(71, "Self-test timeout"),

        MACHINE_BREW_THAI_DOUBLE_CUP_DETECTED(72, "Double cup detect", "แก้ว น้ำหนัก มีปัญหา", false, false),

        MACHINE_BREW_THAI_BOARD_REBOOT_ESPRSSO(73, "Internal error ( esp-rbt )", "", false, true, true),

        MACHINE_BREW_THAI_ESPRESSO_ABNORMAL(74, "Make espresso abnormal", "เอฟเพสโซผิดปกติ", false, true, true),

        MACHINE_BREW_THAI_SELF_TEST_TIMEOUT(75, "Self-test error", "ทดสอบ error", false, true, true),

        MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_2(76, "Set Zero fail 2", "เริ่มชั่งน้ำหนัก มีปัญหา แขน 2", false, false),

        MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_2(77, "Active weight 2", "เริ่มชั่งน้ำหนัก มีปัญหา แขน 2", false, false),

        MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_3(78, "Set Zero fail 3", "เริ่มชั่งน้ำหนัก มีปัญหา แขน 3", false, false),

        MACHINE_BREW_THAI_ARM_ACTIVE_WEIGHT_SCALE_3(79, "Active weight 3", "เริ่มชั่งน้ำหนัก มีปัญหา แขน 3", false, false),

        /**
         * From here on the constructor with is_1000 second is used. With is_1000 true and a code
         * of 1000 or more, the number is sent unchanged, so this one goes out as 1000.
         */
        MACHINE_BREW_THAI_MOVE_ARM_TO_ICE_POSITION_TIMEOUT(1000, true, " process pay ice timeout", " การจ่ายน้ำแข็งหมดเวลา", true, false),

        MACHINE_BREW_THAI_CUP_ON_ARM(1001, true, "Cup on arm 2 or 4", "มีแก้วแขน2หรือ4", false, true),

        MACHINE_BREW_THAI_DROP_CUP_TIME_OUT(1002, true, "Cup time out", "ปล่อยแก้วหมดเวลา", false, false),

        MACHINE_BREW_THAI_PROCESS_ICE_TO_CUP_TIMEOUT(1003, true, "process ice pay cup time out", "การจ่ายน้ำแข็งหมดเวลา", false, false),

        MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR(1004, true, "Shutter Open.", "ฝาเปิด(ชัดเตอร์)น้ำแข็ง มีปัญหา", false, false),

        MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR(1005, true, "Shutter Close.", "ฝาปิด(ชัดเตอร์)น้ำแข็ง มีปัญหา", false, false),

        MACHINE_BREW_THAI_WEIGHT_SCALE_ARM1_ABNORMAL(1006, true, "Weight scale arm 1 ", "ชั่งน้ำหนักแขน 1 เกิน1kg", false, true),

        MACHINE_BREW_THAI_WEIGHT_SCALE_ARM2_ABNORMAL(1007, true, "Weight scale arm 2 abnormal", "ชั่งน้ำหนักแขน 2 เกิน1kg", false, true),

        MACHINE_BREW_THAI_WEIGHT_SCALE_ARM3_ABNORMAL(1008, true, "Weight scale arm 3 abnormal", "ชั่งน้ำหนักแขน 3 เกิน1kg", false, true),

        MACHINE_BREW_THAI_WEIGHT_SCALE_ARM4_ABNORMAL(1009, true, "Weight scale arm 4 abnormal", "ชั่งน้ำหนักแขน 4 เกิน1kg", false, true),

        MACHINE_BREW_THAI_WEIGHT_SCALE_BEAN_ABNORMAL(1010, true, "Weight scale bean abnormal", "ชั่งน้ำหนักเมล็ดกาแฟผิดปกติ", false, true),

        MACHINE_BREW_THAI_DROP_CUP_ARM_1_ERROR(1011, true, "Drop cup arm 1 error", "ปล่อยแก้วลงแขน 1 มีปัญหา", false, false),

        MACHINE_BREW_THAI_DROP_CUP_ARM_2_ERROR(1012, true, "Drop cup arm 2 error", "ปล่อยแก้วลงแขน 2 มีปัญหา", false, false),

        MACHINE_BREW_THAI_DROP_CUP_ARM_3_ERROR(1013, true, "Drop cup arm 3 error", "ปล่อยแก้วลงแขน 3 มีปัญหา", false, false),

        MACHINE_BREW_THAI_DROP_CUP_ARM_4_ERROR(1014, true, "Drop cup arm 4 error", "ปล่อยแก้วลงแขน 4 มีปัญหา", false, false),

        MACHINE_BREW_THAI_CUP_PRO_RECOVER_ERROR(1015, true, "CUP proc recovery error", "การกู้คืนแก้วมีปัญหา", false, false),

        MACHINE_BREW_THAI_CUP_1_RECOVER_ERROR(1016, true, "CUP 1 recovery error", "การกู้คืนแก้วหลุม 1 มีปัญหา", false, false),

        MACHINE_BREW_THAI_CUP_2_RECOVER_ERROR(1017, true, "CUP 2 recovery error", "การกู้คืนแก้วหลุม 2 มีปัญหา", false, false),

        MACHINE_BREW_THAI_CUP_3_RECOVER_ERROR(1018, true, "CUP 3 recovery error", "การกู้คืนแก้วหลุม 3 มีปัญหา", false, false),

        MACHINE_BREW_THAI_CUP_4_RECOVER_ERROR(1019, true, "CUP 4 recovery error", "การกู้คืนแก้วหลุม 4 มีปัญหา", false, false),

        MACHINE_BREW_THAI_CUP_5_RECOVER_ERROR(1020, true, "CUP 5 recovery error", "การกู้คืนแก้วหลุม 5 มีปัญหา", false, false),

        MACHINE_BREW_THAI_BEAN_TRAY_OPEN_TIMEOUT(1021, true, "Tray open timeout", "ถาดชั่งเมล็ดเปิดมีปัญหา", false, false),

        MACHINE_BREW_THAI_BEAN_TRAY_CLOSE_TIMEOUT(1022, true, "Tray close timeout", "ถาดชั่งเมล็ดปิดมีปัญหา", false, false),

        MACHINE_BREW_THAI_ICE_SHUTTER_TIMEOUT(1023, true, "Shutter ICED", " ชัตเตอร์น้ำแข็ง timeout ", false, false),

        MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_1(1024, true, "Arm 1 falling cup no weight", "แก้วไม่ตกแขน 1", true, false),

        MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_2(1025, true, "Arm 2 falling cup no weight", "แก้วไม่ตกแขน 2", true, false),

        MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_3(1026, true, "Arm 3 falling cup no weight", "แก้วไม่ตกแขน 3", true, false),

        MACHINE_BREW_THAI_CUP_ERROR_NO_WEIGHT_SCALE_ARM_4(1027, true, "Arm 4 falling cup no weight", "แก้วไม่ตกแขน 4", true, false),

        MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_1(1028, true, "Arm 1 falling cup over weight scale", "แก้วซ้อนกัน แขน 1", false, false),

        MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_2(1029, true, "Arm 2 falling cup over weight scale", "แก้วซ้อนกัน แขน 2", false, false),

        MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_3(1030, true, "Arm 3 falling cup over weight scale", "แก้วซ้อนกัน แขน 3", false, false),

        MACHINE_BREW_THAI_CUP_ERROR_OVER_WEIGHT_SCALE_ARM_4(1031, true, "Arm 4 falling cup over weight scale", "แก้วซ้อนกัน แขน 4", false, false),

        MACHINE_BREW_THAI_GAS_LOW(1032, true, "GAS low", "แก๊สใกล้หมด", false, true),

        MACHINE_BREW_THAI_TOP_BOARD_ERROR(1033, true, "TOP board error", "บอร์ดท๊อฟมีปัญหา", false, false),

        MACHINE_BREW_THAI_HEARTBEAT_ERROR(1034, true, "System error 249", "System error 249", false, true),

        MACHINE_BREW_THAI_ICE_PART_ERROR_PROTO_SMD(1035, true, "ICE part error", "ICE part error", false, false),

        MACHINE_BREW_THAI_PAY_TIMEOUT_ERROR4(1036, true, "Error number 4 pay timeout", "Error number 4 pay timeout", false, false),

        MACHINE_BREW_THAI_MAKE_ESPRESSO_ERROR_NUM8(1037, true, "Error make espresso 8", "Error make espresso 8", false, false),

        MACHINE_BREW_THAI_MAKE_POWDER_ERROR_CODE19_WEIGHT_SCALE(1038, true, "Error code 19", "Error code 19", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_POSITION3_TIMEOUT(1039, true, "Whipper position 3 timeout", "หัวชงทำงานหมดเวลา (ตำแหน่ง 3)", false, false, true),

        MACHINE_BREW_THAI_ERROR_CODE_250_SUB_57(1040, true, "Error powder pay timeout", "Error powder pay timeout", false, true),

        MACHINE_BREW_THAI_ERROR_CODE_14_ARM_1_MOVE_TIMEOUT(1041, true, "Arm 1 Move timeout", "แขน 1 เคลื่อนที่ไม่ได้", true, false),

        MACHINE_BREW_THAI_ERROR_CODE_15_ARM_2_MOVE_TIMEOUT(1042, true, "Arm 2 Move timeout", "แขน 2 เคลื่อนที่ไม่ได้", true, false),

        MACHINE_BREW_THAI_ERROR_CODE_16_ARM_3_MOVE_TIMEOUT(1043, true, "Arm 3 Move timeout", "แขน 3 เคลื่อนที่ไม่ได้", true, false),

        MACHINE_BREW_THAI_ERROR_CODE_17_ARM_4_MOVE_TIMEOUT(1044, true, "Arm 4 Move timeout", "แขน 4 เคลื่อนที่ไม่ได้", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_BREW_TIMEOUT(1045, true, "Whipper move brew timeout", "การเคลื่อนที่ชงหมดเวลา", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_WASH_TIMEOUT(1046, true, "Whipper move wash timeout", "การเคลื่อนที่ล้างหัวชงหมดเวลา", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_CODE_20(1047, true, "Error code 20 Whipper", "Error code 20 Whipper", true, false),

        MACHINE_BREW_THAI_ARM_SET_ZERO_FAIL_CODE21(1048, true, "Error code 21 Set zero", "Error code 21 Set zero", false, false),

        MACHINE_BREW_THAI_ARM_CALIBRATION_FAIL_CODE22(1049, true, "Error code 22 Calibration", "Error code 22 Calibration", false, false),

        MACHINE_BREW_THAI_SYRUP_PAY_TIMEOUT_CODE24(1050, true, "Error code 24 Syrup pay timeout", "Error code 24 Syrup pay timeout", false, false),

        MACHINE_BREW_THAI_MAIN_GATE_OPEN(1051, true, "Main gate open with out password", "ประตูตู้เปิด ไม่ได้กรอกรหัส", false, true),

        MACHINE_BREW_THAI_ESPRESSO_UPPER_LIMITE_TIME(1052, true, "Espresso upper time", "อัดน้ำกาแฟนานเกิน", false, true),

        MACHINE_BREW_THAI_ESPRESSO_LOWER_LIMITE_TIME(1053, true, "Espresso lower time", "อัดน้ำกาแฟเร็วเกิน", false, true),

        MACHINE_COFFEE_PART_BREWING_SWITCH_POWDER_E(1054, true, "Espresso switch powder", "สวิตส่วนทำกาแฟมีปัญหา", false, false),

        MACHINE_COFFEE_PART_BREWING_SWITCH_PRESS_E(1055, true, "Espresso switch press", "สวิตส่วนทำกาแฟมีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_PROCESS_TIMEOUT(1056, true, "Cup Pay process timeout ", "ปล่อยแก้วหมดเวลา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ABNORMAL_MORE_FLOW(1057, true, "Make espresso weight scale abnormal more flow ", "กาแฟขั่งน้ำหนักผิดปกติมาก", false, true),

        MACHINE_BREW_THAI_COFFEE_PART_ESPRESSO_SHOT_ERROR_MORE_FLOW(1058, true, "Make espresso weight scale  error more flow ", "กาแฟั่งน้ำหนักมีปัญหาแปลกมาก", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_GRINDER_ENCODER_TIMEOUT(1059, true, "Grinder encoder timeout ", "encoder เมล็ดกาแฟมีปัญหา", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_GRINDER_MOVE_TIMEOUT(1060, true, "Grinder Move timeout", "เปลี่ยนความละเอียดเมล็ดกาแฟมีปัญหา", false, false),

        MACHINE_BREW_THAI_ICE_PART_PAY_ICE_FAIL(1061, true, "Pay ICE fail", "จ่ายน้ำแข็งมีปัญหา", false, false),

        MACHINE_BREW_THAI_ICE_TID_DUPLICATE(1062, true, "TID duplicate", "มีการสั่งจ่ายน้ำแข็ง แต่เลข TID ซ้ำ", false, false),

        MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_PAY(1063, true, "TID duplicate when pay", "มีการสั่งจ่ายน้ำแข็งมาใหม่ โดยที่การจ่ายน้ำแข็งของเลข TID ก่อนหน้ากำลังจ่ายอยู่", false, false),

        MACHINE_BREW_THAI_ICE_TID_DUPLICATE_WHEN_DROP_ICE(1064, true, "TID duplicate drop ice", "มีการสั่งจ่ายน้ำแข็งมาใหม่ โดยที่การจ่ายน้ำแข็งของเลข TID ก่อนหน้ากำลังรอการสั่งเทลงแก้วอยู่", false, false),

        MACHINE_BREW_THAI_ICE_BUCKET_MOVE_LIMIT_SWITCH_NOTFOUND(1065, true, "ICE bucket move limit switch not found.", "มีการสั่งเทน้ำแข็งลงแก้ว แต่เลื่อนกระบะแล้ว limit switch ไม่กด", false, false),

        MACHINE_BREW_THAI_ICE_DROP_SHUTTER_OPEN_TIMEOUT(1066, true, "ICE Drop. Open shutter timeout.", "มีการสั่งเทน้ำแข็งลงแก้ว แต่เปิดชัตเตอร์แล้วไม่กด limit switch ในเวลา 5วินาที", false, false),

        MACHINE_BREW_THAI_ICE_DROP_SHUTTER_CLOSE_TIMEOUT(1067, true, "ICE Drop. CLose shutter timeout.", "มีการสั่งเทน้ำแข็งลงแก้ว แต่ปิดชัตเตอร์แล้วไม่กด limit switch ในเวลา 5วินาที", false, false),

        MACHINE_BREW_THAI_ICE_PART_DROP_ICE_TIME_OUT(1068, true, "ICE Drop process timeout.", "บอร์ดน้ำแข็งไม่มี result การสั่งเทน้ำแข็ง ตอบกลับมาใน 45วินาที", false, false),

        MACHINE_BREW_THAI_ICE_PART_PAY_ICE_WEIGHT_SCALE_MOVE_TIMEOUT(1069, true, "Fail weight scale move timeout", "กระบะชั่งน้ำแข็งมีปัญหา", false, false),

        MACHINE_BREW_THAI_ICE_PART_PAY_ICE_NOT_ENOUGHT(1070, true, "Pay ice not enought", "", false, false),

        MACHINE_BREW_THAI_ICE_PART_PAY_ICE_TIME_OUT(1071, true, "Pay Ice time out", "บอร์ดน้ำแข็งไม่มี result การสั่งน้ำแข็ง ตอบกลับมาใน 45วินาที", false, false),

        MACHINE_BREW_THAI_CUP_NO_WEIGHT_SCALE_CODE_25(1072, true, "Error code 25 weight scale timeout", "จError code 25 weight scale timeout", false, false),

        MACHINE_BREW_THAI_BEAN_PAY_TIMEOUT_CODE26(1073, true, "Error code 26 bean pay timeout", "Error code 26 bean pay timeout", false, false),

        MACHINE_BREW_THAI_GRINDER_ADJUST_TIMEOUT_CODE27(1074, true, "Error code 27 Grinder adjust", "Error code 27 Grinder adjust", false, false),

        MACHINE_BREW_THAI_CUP_RECOVER_ERROR_CODE28(1075, true, "Error code 28 Recovery CUP", "Error code 28 Recovery CUP", false, false),

        MACHINE_BREW_THAI_TRAY_OF_BEAN_CODE29(1076, true, "Error code 29 Tray of bean ", "Error code 28 Tray of bean ", false, false),

        MACHINE_BREW_THAI_FALLING_CUP_OVER_WEIGHT_SCALE_CODE30(1077, true, "Error code 30 CUP falling", "Error code 30 CUP falling", false, false),

        MACHINE_BREW_THAI_WEIGHT_SCALE_ABNORMAL_CODE54(1078, true, "Error code 54 abnormal weight scale ", "Error code 54 abnormal weight scale", false, false),


        MACHINE_BREW_THAI_BOARD_FRONT_DOOR_ERROR_CODE252(1079, true, "Error code 252 board front door ", "Error code 252 board front door ", false, false),

        MACHINE_BREW_THAI_PAY_SODA_OR_MIX_CODE253(1080, true, "Error code 253 pay soda or mix ", "Error code 253 pay soda or mix", false, false),

        MACHINE_BREW_THAI_SMD_ERROR(1081, true, "SMD Error ", "MD Error ", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_9(1082, true, "Arm move position timeout 9", "แขนหมุนมีปัญหา (9)", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_10(1083, true, "Arm move position timeout 10", "แขนหมุนมีปัญหา (10)", true, false),


        /**
         * 1091 sits out of numeric order; only the number matters for lookups.
         */
        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_11(1091, true, "Arm move position timeout 11", "แขนหมุนมีปัญหา (11)", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_12(1084, true, "Arm move position timeout 12", "แขนหมุนมีปัญหา (12)", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_13(1085, true, "Arm move position timeout 13", "แขนหมุนมีปัญหา (13)", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_14(1086, true, "Arm move position timeout 14", "แขนหมุนมีปัญหา (14)", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_15(1087, true, "Arm move position timeout 15", "แขนหมุนมีปัญหา (15)", true, false),

        MACHINE_BREW_THAI_COFFEE_PART_ARM_POSITION_16(1088, true, "Arm move position timeout 16", "แขนหมุนมีปัญหา (16)", true, false),


        MACHINE_BREW_THAI_ICE_WEIGHT_LESS_THEN_REQ(1089, true, "weight ice pay less then request", "จ่ายน้ำแข็งไม่ครบตามที่ต้องการ", false, true),

        MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE(1090, true, "AC wiring wrong phase.", "ได้โปรดติดตั้งสายไฟ ac ให้ถูกต้อง", false, true),


        MACHINE_BREW_THAI_ICE_DUMP_ICE_TIMEOUT(1092, true, "ICE Dump timeout", "บอร์ดน้ำแข็งไม่มี result การสั่งเคาะน้ำแข็ง ตอบกลับมาใน 45วินาที", false, false),

        MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_1(1093, true, "Cup slot 1 error", "แก้วหลุม 1 มีปัญหา", false, true),

        MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_2(1094, true, "Cup slot 2 error", "แก้วหลุม 2 มีปัญหา", false, true),

        MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_3(1095, true, "Cup slot 3 error", "แก้วหลุม 3 มีปัญหา", false, true),

        MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_4(1096, true, "Cup slot 4 error", "แก้วหลุม 4 มีปัญหา", false, true),

        MACHINE_BREW_THAI_ALARM_FROM_CUP_SLOT_5(1097, true, "Cup slot 5 error", "แก้วหลุม 5 มีปัญหา", false, true),

        MACHINE_BREW_THAI_HEARTBEAT_TOPBOARD_TIMEOUT(1098, true, "Heartbeat from top board timeout", "Heartbeat from top board timeout", true, false),

        MACHINE_BREW_THAI_HEARTBEAT_BOTTOMBOARD_TIMEOUT(1099, true, "Heartbeat from bottom board timeout", "Heartbeat from bottom board timeout", true, false),

        MACHINE_BREW_THAI_HEARTBEAT_FRONTBOARD_TIMEOUT(1100, true, "Heartbeat from front board timeout", "Heartbeat from front board timeout", true, false),

        MACHINE_BREW_THAI_COMMUNICATION_TOPBOARD_TIMEOUT(1101, true, "communcation from top board timeout", "communcation from top board timeout", true, false),

        MACHINE_BREW_THAI_COMMUNICATION_BOTTOMBOARD_TIMEOUT(1102, true, "communcation from bottom board timeout", "communcation from bottom board timeout", true, false),

        MACHINE_BREW_THAI_COMMUNICATION_FRONTBOARD_TIMEOUT(1103, true, "communcation from front board timeout", "communcation from front board timeout", true, false),

        MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE(1104, true, "guard of coffee bean not close", "การ์ดจ่ายเมล็ดกาแฟ ไม่ได้ถูกปิด", false, true),

        MACHINE_BREW_THAI_COFFEE_ESP_WWDG_RESET(1105, true, "WDGReset", "WDGReset", false, false),

        MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL(1106, true, "Abnormal ice make rate", "อัตราผลิตน้ำแข็งผิดปกติ", false, true),

        MACHINE_BREW_THAI_CONFIG_WEIGHT_SCALE_OF_BEAN_ABNORMAL(1107, true, "Config weight scale of bean abnormal ", "Config weight scale of bean abnormal ", false, true),

        MACHINE_BREW_THAI_COFFEE_FRD_WWDG_RESET(1108, true, "Front door board WDGReset", "Front door board WDGReset", false, false),

        MACHINE_BREW_THAI_COFFEE_TOP_WWDG_RESET(1109, true, "Top board WDGReset", "Top board WDGReset", false, false),

        MACHINE_BREW_THAI_AUTO_ADDJUST_GRINDER_OVER(1113, true, "Grinder addjust over ", "Grinder addjust over ", false, true),

        MACHINE_BREW_THAI_AUTO_ADDJUST_GRINDER_UNDER(1114, true, "Grinder addjust under", "Grinder addjust under", false, true),

        MACHINE_BREW_THAI_ORDER_TIMEOUT(1115, true, "Order Timeout", "Order Timeout", false, false),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_LID2_OUT_OF_STOCK(1116, true, "LID 2 Out Of stock", "ฝาหมด slot 2", false, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_MOTOR_LID2(1117, true, "Motor Lid2 Timeout", "สวิตจ่าย 2 มีปัญหา", false, true),

        MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21(1118, true, "Ice temperature less than -21", "อุณหภูมิทำน้ำแข็งน้อยกว่า -21", false, true),

        MACHINE_BREW_THAI_CLEAN_WATER_PAY_TIMEOUT(1120, true, "Clean water pay timeout", "น้ำล้าง จ่ายไม่ได้", true, false),

        MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE(1121, true, "Module disc not close", "ชุดแขน disc ปิดไม่สนิท", true, false),

        MACHINE_BREW_THAI_ERROR_CODE_250_UNKNOW_SUB(1122, true, "Error number 250 unknow sub", "Error number 250 unknow sub", false, false),

        MACHINE_BREW_THAI_NO_CUP_POWDER_PAY(1123, true, "Error no cup on powder pay", "ไม่มีแก้วตอนจ่ายผง", true, false),

        MACHINE_BREW_THAI_TOWER_ERROR_SWITCH_PRESS_BOTH(1124, true, "Error switch press both ", "สวิตจ่ายผง โดนกดทั้งสอง", true, false),

        MACHINE_BREW_THAI_WASTE_ALMOST_FULL(1125, true, "waste almost full effluent ", "ถังน้ำใกล้เต็ม", false, true),

        MACHINE_BREW_THAI_ARM_LOOP_DETECT_CUP(1126, true, "Arm loop detect cup. ", "แขนมีปัญหาเนื่องจากตรวจสอบน้ำหนักเปลี่ยนแปลงบ่อย. ", false, true),

        MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_1(1130, true, "whipper move down to position 1 timeout", "การชง เคลื่อที่ลงไปที่ตำแหน่ง 1 (ล้าง)  Timeout", true, false),

        MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_2(1131, true, "whipper move down to position 2 timeout ", "การชง เคลื่อที่ลงไปที่ตำแหน่ง 2 (แก้วร้อน)  Timeout ", true, false),

        MACHINE_BREW_THAI_WHIPPER_MOVE_DOWN_TO_POSITION_3(1132, true, "whipper move down to position 3 timeout ", "การชง เคลื่อที่ลงไปที่ตำแหน่ง 3 (แก้วเย็น)  Timeout ", true, false),

        MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_HOME(1133, true, "whipper move up to home timeout", "การชง เคลื่อที่ขึ้นไปที่ตำแหน่ง home  Timeout ", true, false),

        MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_1(1134, true, "whipper move up to position 1 timeout", "การชง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 1 (ล้าง) Timeout ", true, false),

        MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_2(1135, true, "whipper move up to position 2 timeout", "การชง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 2 (แก้วร้อน) Timeout ", true, false),

        MACHINE_BREW_THAI_WHIPPER_MOVE_UP_TO_POSITION_3(1136, true, "whipper move up to position 3 timeout", "การชง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 3 (แก้วเย็น) Timeout ", true, false),


        MACHINE_BREW_THAI_COFFEE_PART_CLEAN_PROCESS_TIMEOUT(1137, true, "whipper clean profcess timeout", "process การล้างหัวชง timeout", true, false),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_1(1138, true, "whipper (clean) move down to position 1 timeout ", "การล้าง เคลื่อนที่ลงไปที่ตำแหน่ง 1 (ล้าง) Timeout", true, true),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_2(1139, true, "whipper (clean) move down to position 2 timeout ", "การล้าง เคลื่อนที่ลงไปที่ตำแหน่ง 2 (แก้วร้อน) Timeout", true, true),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_DOWN_TO_POSITION_3(1140, true, "whipper (clean) move down to position 3 timeout ", "การล้าง เคลื่อนที่ลงไปที่ตำแหน่ง 3 (แก้วเย็น) Timeout", true, true),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_HOME(1141, true, "whipper (clean) move up to position home timeout", "การล้าง เคลื่อนที่ขึ้นไปที่ตำแหน่ง Home (บนสุด) Timeout ", true, true),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_1(1142, true, "whipper (clean) move up to position 1 timeout", "การล้าง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 1 (ล้าง) Timeout    ", true, true),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_2(1143, true, "whipper (clean) move up to position 2 timeout", "การล้าง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 2 (แก้วร้อน) Timeout", true, true),

        MACHINE_BREW_THAI_WHIPPER_CLEAN_UP_TO_POSITION_3(1144, true, "whipper (clean) move up to position 3 timeout", "การล้าง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 3 (แก้วเย็น) Timeout ", true, true),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN(1145, true, "whipper unknown position move down", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ลง", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_1(1146, true, "whipper unknown position move down to position 1", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ลงไปตำแหน่งที่ 1 (ล้าง)", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_2(1147, true, "whipper unknown position move down to position 2", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ลงไปตำแหน่งที่ 2 (แก้วร้อน)", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_DOWN_TO_POSI_3(1148, true, "whipper unknown position move down to position 3", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ลงไปตำแหน่งที่ 3 (แก้วเย็น)", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP(1149, true, "whipper unknown position move up to home", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ขึ้น", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_1(1150, true, "whipper unknown position move up to position 1", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 1 (ล้าง)", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_2(1151, true, "whipper unknown position move up to position 2", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 2 (ร้อน)", true, false),

        MACHINE_BREW_THAI_WHIPPER_UNKNOWN_POSITION_X_MOVE_UP_TO_POSI_3(1152, true, "whipper unknown position move up to position 3", "เคลื่อนที่หัวชงขึ้น โดยไม่อยู่ในตำแหน่งล้าง หรือตำแหน่งชง เคลื่อนที่ขึ้นไปที่ตำแหน่ง 3 (เย็น)", true, false),

        MACHINE_BREW_THAI_REFILL_HOT_WATER(1153, true, "refill hot water alert", "เติมน้ำร้อนเพิ่ม!", false, true),

        MACHINE_BREW_THAI_COFFEE_ESP_LOW_PWR_RESET(1154, true, "board esp low power reset", "board esp low power reset", false, false),

        MACHINE_BREW_THAI_COFFEE_ESP_POWER_ON_RESET(1155, true, "board esp power on reset", "board esp power on reset", false, false),

        MACHINE_BREW_THAI_COFFEE_ESP_PIN_RESET(1156, true, "board esp pin reset", "board esp pin reset", false, false),

        MACHINE_BREW_THAI_COFFEE_ESP_RESET_UNKNOWN(1157, true, "board esp reset unknown cause", "board esp reset unknown cause", false, false),

        MACHINE_BREW_THAI_COFFEE_ESP_IWDG_RESET(1158, true, "board esp reset unknown cause", "board esp reset unknown cause", false, false),

        MACHINE_BREW_THAI_COFFEE_MCU_AD_PIN_RESET(1159, true, "mcu android pin reset", "mcu android pin reset", false, true),

        MACHINE_BREW_THAI_COFFEE_MCU_POWER_ON_RESET(1160, true, "mcu android power on reset", "mcu android power on reset", false, true),

        MACHINE_BREW_THAI_COFFEE_MCU_AD_IWDG_RESET(1161, true, "mcu android IWDG reset", "mcu android IWDG reset", false, true),

        MACHINE_BREW_THAI_COFFEE_MCU_AD_WWDG_RESET(1162, true, "mcu android WWDG reset", "mcu android WWDG reset", false, true),

        MACHINE_BREW_THAI_COFFEE_MCU_AD_LOW_PWR_RESET(1163, true, "mcu android low power reset", "mcu android low power reset", false, true),

        MACHINE_BREW_THAI_COFFEE_MCU_AD_RESET_UNKNOWN(1164, true, "mcu android unknown reset", "mcu android unknown reset", false, true),


        MACHINE_BREW_THAI_COFFEE_TOP_PIN_RESET(1166, true, "top board pin reset", "top board pin reset", false, false),

        MACHINE_BREW_THAI_COFFEE_TOP_IWDG_RESET(1167, true, "top board IWDG reset", "top board IWDG reset", false, false),

        MACHINE_BREW_THAI_COFFEE_TOP_POWER_ON_RESET(1168, true, "top board power on reset", "top board power on reset", false, true),

        MACHINE_BREW_THAI_COFFEE_TOP_RESET_UNKNOWN(1169, true, "top board reset unknown", "top board reset unknown", false, true),


        MACHINE_BREW_THAI_COFFEE_BT_PIN_RESET(1171, true, "bottom board pin reset", "bottom board pin reset", false, false),

        MACHINE_BREW_THAI_COFFEE_BT_POWER_ON_RESET(1172, true, "bottom board power on reset", "bottom board power on reset", false, false),

        MACHINE_BREW_THAI_COFFEE_BT_IWDG_RESET(1173, true, "bottom board IWDG reset", "bottom board IWDG reset", false, false),

        MACHINE_BREW_THAI_COFFEE_BT_WWDG_RESET(1174, true, "bottom board WWDG reset", "bottom board WWDG reset", false, false),

        MACHINE_BREW_THAI_COFFEE_BT_LOW_POWER_RESET(1175, true, "bottom board low power reset", "bottom board low power reset", false, false),

        MACHINE_BREW_THAI_COFFEE_BT_RESET_UNKNOWN(1176, true, "bottom board reset unknown", "bottom board reset unknown", false, false),

        MACHINE_BREW_THAI_COFFEE_FRD_PIN_RESET(1178, true, "front door pin reset", "front door pin reset", false, true),

        MACHINE_BREW_THAI_COFFEE_FRD_IWDG_RESET(1179, true, "front board iwdg reset", "front board iwdg reset", false, true),

        MACHINE_BREW_THAI_COFFEE_FRD_LOW_POWER_RESET(1180, true, "front door low power reset", "front door low power reset", false, true),

        MACHINE_BREW_THAI_COFFEE_FRD_RESET_UNKNOWN(1181, true, "front door unknown reset", "front door unknown reset", false, true),

        MACHINE_BREW_DOOR_CASH_OPEN(1182, true, "Door cash open", "ประตูเก็บเงินเปิด", false, true),

        MACHINE_COFFEE_PART_FLOW_METER_COLD_WATER(1184, true, "Cold water flow timeout", "sensor น้ำเย็น timeout", true, false),

        MACHINE_COFFEE_PART_FLOW_METER_HOT_WATER(1185, true, "Hot water flow timeout", "sensor น้ำร้อน timeout", true, false),

        MACHINE_COFFEE_PART_FLOW_METER_ESPRESSO_WATER(1186, true, "Espresso flow timeout", "sensor น้ำอัดกาแฟ timeout", true, false),

        MACHINE_COFFEE_PART_FLOW_METER_HOT_CLEAN_WATER(1187, true, "Water clean flow timeout", "sensor น้ำล้าง timeout", true, false),

        MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL(1188, true, "AC ground abnormal", "สายกราวด์ ผิดปกติ", false, true),

        MACHINE_BREW_THAI_LID1_FALLING_TIME_OUT(1190, true, "LID 1 falling timeout", "ฝา 1 ไม่ตก", false, true),

        MACHINE_BREW_THAI_LID2_FALLING_TIME_OUT(1191, true, "LID 2 falling timeout", "ฝา 2 ไม่ตก", false, true),


        MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING(1192, true, "I'm tired of trying", "ฉันเหนื่อยที่จะลอง", false, true),

        MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT(1193, true, "Air break ice. Water pump timeout", "ปั๊มน้ำเข้า air break หมดเวลา", false, true),

        MACHINE_BREW_THAI_TOUCH_SCREEN_ABNORMAL_MORE_MOVE(1194, true, "Touch screen abnormal by more move", "กดทัชกรีนมีปัญหา", false, true),

        MACHINE_BREW_THAI_TOUCH_SCREEN_ABNORMAL_MORE_PRESS(1195, true, "Touch screen abnormal by more press", "กดทัชกรีนมีปัญหา", false, true),

        MACHINE_BREW_THAI_SODA_WATER_TDS_VALUE_PLEASE_CHECK(1196, true, "Water DTS value abnormal please check", "กรุณาตรวจสอบค่า TDS ของน้ำในถังแช่เย็น", false, true),

        MACHINE_BREW_THAI_ICE_MAKE_NOT_FULL_3_HOUR(1197, true, "Make ice not full in 3 hour", "ผลิตน้ำแข็งภายใน 3 ชม. ไม่เต็ม", false, true),

        MACHINE_BREW_THAI_ICE_ABNORMAL_COMPRESSOR(1198, true, "Abnormal Compressor", "Compressor ผิดปกติ", false, true),

        MACHINE_BREW_THAI_COFFEE_GROUNDS_ALMOST_FULL(1201, true, "Coffee grounds almost full", "กากกาแฟเต็ม", false, true),

        MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_ABNORMAL(1202, true, "Bean1 pay abnormal", "จ่ายเมล็ด1 ผิดปกติ น้ำหนักเกิน 2 กรัม", false, true),

        MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_ABNORMAL(1203, true, "Bean2 pay abnormal", "จ่ายเมล็ด2 ผิดปกติ น้ำหนักเกิน 2 กรัม", false, true),

        MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_ABNORMAL(1204, true, "Bean3 pay abnormal", "จ่ายเมล็ด3 ผิดปกติ น้ำหนักเกิน 2 กรัม", false, true),

        MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK(1205, true, "Cover ice tank stuck", "ฝาน้ำแข็งค้าง", false, true),

        MACHINE_BREW_THAI_ELOCK_ABNORMAL_1(1207, true, "E-lock abnormal", "E-lock ผิดปกติ", false, true),

        MACHINE_BREW_THAI_ELOCK_ABNORMAL_2(1208, true, "E-lock unknow status", "E-lock ไม่รู้สถานะ", false, true),

        MACHINE_BREW_THAI_CUP_MAYBE_LEAK(1215, true, "Cup maybe leak.", "แก้วอาจจะรั่ว", false, true),

        MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING(1216, true, "Ice Motor not rotating.", "มอเตอร์เกียร์น้ำแข็งไม่หมุน", false, true),

        MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_LEAK(1217, true, "Air break water leak.", "น้ำรั่วที่ air break", false, true),
        MACHINE_BREW_THAI_ELOCK_ABNORMAL_SWITCH_NOT_FOUND(1218, true, "Switch e-lock not found.", "สวิต e-lock ไม่ถูกกด", false, true),
        /**
         * When the static stop_now clears, UpdateVendingCoffee checks this code; while it is
         * active, its number 1219 is sent instead of ENABLE.
         */
        MACHINE_BREW_THAI_STILL_ERROR(1219, true, "Still error.", "ตู้ไม่สามารถขายได้", false, true),

        MACHINE_BREW_THAI_COFFEE_PART_FRONT_OPEN_DOOR_CUP(1220, true, "Open door cup timeout.", "ประตูรับแก้วเปิดไม่ได้ 10 วิ้", false, false),

        MACHINE_BREW_THAI_COFFEE_CANNOT_MAKE_NEXT_DRINK_CUP_STILL_ON_ARM_OR_CUP_SENSOR_ERROR(1221, true, "Cannot make next drink. Cup still on arm or cup sensor error.", "ไม่สามารถทำเครื่องดื่มได้ จากรายการถัดไปแล้วลูกค้าไม่หยิบแก้ว", false, true),

        MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_9_SEC(1222, true, "Espresso time less than 9 sec.", "เวลาอัดน้ำกาแฟน้อยกว่า 9 วินาที", false, true),

        MACHINE_BREW_THAI_WEIGHT_VALUE_ABNORMAL(1223, true, "Weight value abnormal", "น้ำหนักจากการจ่ายผิดปกติ", false, true),

        MACHINE_BREW_THAI_WARNING_ICE_REFILL_HAPPEN(1224, true, "Refill ice 3 cup happen", "เติมน้ำแข็งเพิ่ม 3 แก้วติดกัน", false, true),

        MACHINE_BREW_THAI_WATER_COLD_REFILL_HAPPEN(1225, true, "Water Cold refill happened", "เติมน้ำเย็นไม่ได้ตามขนาดที่ต้องการน ้อยกว่า 20 ml", false, true),

        MACHINE_BREW_THAI_BOILER_SENSOR_READ_SOMETIME_NO_DATA(1226, true, "Boiler sensor read sometime no data", "อ่านอุณหภูมิ หม้อต้ม มีปัญหา", false, true),

        MACHINE_BREW_THAI_BOILER_SENSOR_READ_NO_DATA(1227, true, "Boiler sensor no data", "อ่านอุณหภูมิ หม้อต้ม มีปัญหา", false, true),

        /**
         * Both emergency-stop codes set stop_now, so the printed colours show them RED and raising
         * them calls UpdateVendingCoffee.
         */
        MACHINE_BREW_EMERGENCY_STOP_FROM_DOOR_CUP_HAVE_HACKED(1228, true, "Stop make drink, Door cup have hacked", "หยุดทำเครื่องดื่ม ประตูรับแก้วโดนเปิด", true, false),
        MACHINE_BREW_EMERGENCY_STOP(1229, true, "Stop make drink", "หยุดทำเครื่องดื่ม", true, false),
        MACHINE_BREW_THAI_ERROR_CODE_31_ARM_200_MOVE_TIMEOUT(1230, true, "Arm 200 Move timeout", "แขน 200 เคลื่อนที่ไม่ได้", true, false),

        MACHINE_BREW_THAI_REPORT_STRAW_PROBLEM(1231, true, "Report straw problem", "แจ้งเตื่อน หลอด มีปัญหา", false, true),
        MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_NOT_FOUND_STOP_POSITION(1232, true, "Arm move time out. Cause not found stop position.", "Arm เคลื่อนที่ ไม่สามารถหาตำแหน่งหยุดได้ - อาจเป็นปัญหาส่วน IR ตำแหน่งหยุด", true, false),
        MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_NOT_INDEX_POSITION(1233, true, "Arm move time out. Cause not found index 4bit position.", "Arm เคลื่อนที่ ไม่สามารถหาตำแหน่งที่ต้องการจะไปได้ - อาจเป็นปัญหาส่วน IR ชุดบอก Index 4 Bit", true, false),
        MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_STOP_POSITION_ENCODER_MOTOR(1234, true, "Arm move time out. Stop position by encoder motor.", "Arm เคลื่อนที่ ไม่สามารถหยุดในตำแหน่งตามระยะการคำนวนปกติได้ - อาจเป็นปัญหาส่วน IR ตำแหน่งหยุด เฉพาะ Index นั้น", true, false),
        MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_ENCODER_MOTOR(1235, true, "Arm move time out. Motor problem.", "Encoder หลัง Motor Arm ไม่พบการเคลื่อนที่ - ปัญหาจาก Motor มีปัญหา", true, false),
        MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_SWITCH_WHIPPER_PROTECT(1236, true, "Arm move time out. Switch whipper protect.", "Encoder หลัง Motor Arm ไม่พบการเคลื่อนที่ - ปัญหาจาก Limit Switch Whipper ป้องกันการเคลื่อนที่ของแขนทำงานอยู่", true, false),
        MACHINE_BREW_THAI_ARM_MOVE_TIMEOUT_ENCODER_SENSOR(1237, true, "Arm move time out. Sensor problem.", "Encoder หลัง Motor Arm ไม่พบการเคลื่อนที่ - ปัญหาจาก sensor encoder เอง", true, false),
        MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_STOP_POSITION(1238, true, "Powder move timeout. Stop position not found", "ชุดผงเคลื่อนที่ ไม่สามารถหาตำแหน่งหยุดได้ - อาจเป็นปัญหาส่วน IR ตำแหน่งหยุด", false, false),
        MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_INDEX_POSITION(1239, true, "Powder move timeout. Index position not found", "ชุดผงเคลื่อนที่ ไม่สามารถหาตำแหน่งที่ต้องการจะไปได้ - อาจเป็นปัญหาส่วน IR ชุดบอก Index 4 Bit", false, false),
        MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_NOT_FOUND_INDEX_POSITION_BY_ENCODER(1240, true, "Powder move timeout. Index position not found by encoder", "ไม่สามารถหยุดในตำแหน่งตามระยะการคำนวนปกติได้ - อาจเป็นปัญหาส่วน IR ตำแหน่งหยุด เฉพาะ Index นั้น", false, false),
        MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_ENCODER_MOTOR(1241, true, "Powder move timeout. Motor problem.", "มอเตอร์ชุดผง เซนเซอร์ ไม่พบการเคลื่อนที่ - ปัญหาจาก Motor มีปัญหา", false, false),
        MACHINE_BREW_THAI_POWDER_TOWER_MOVE_SWITCH_ROTATION_PROTECT(1242, true, "Powder move timeout. Sensor protect rotation.", "มอเตอร์ชุดผง เซนเซอร์ ไม่พบการเคลื่อนที่ - ปัญหาจาก Motor มีปัญหา", false, false),
        MACHINE_BREW_THAI_POWDER_TOWER_MOVE_TIMEOUT_ENCODER_SENSOR(1243, true, "Powder move timeout. Encoder sensor", "มอเตอร์ชุดผง เซนเซอร์ ไม่พบการเคลื่อนที่ - ปัญหาจาก Motor มีปัญหา", false, false),
        MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_VALUE_WAS_SWING(1244, true, "Bean weight scale abnormal value was swing.", "ชั่งน้ำหนักเมล็ดกาแฟ ค่าผิดปกติ สาเหตุ หนุนตาชั่งเมล็ด อาจเกิดเหตุเมล็ดจ่ายล้นถาด", false, true),
        MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_MORE_VALUE_WAS_SWING(1245, true, "Bean weight scale abnormal more value was swing.", "ชั่งน้ำหนักเมล็ดกาแฟ ค่าผิดปกติ 3 ครั้ง สาเหตุ หนุนตาชั่งเมล็ด อาจเกิดเหตุเมล็ดจ่ายล้นถาด", false, false),
        MACHINE_BREW_COMMUNICTION_BUS_FAIL_ALERT(1246, true, "Data bus fail", "Data bus fail", false, true),
        MACHINE_BREW_THAI_WARNING_ICE_MORE_REQUEST(1247, true, "Ice more request.", "เติมน้ำแข็งมากเกินไป", false, true),
        MACHINE_BREW_THAI_SOFTWARE_HANDLE_FLUSH_COFFEE_FAIL(1248, true, "Software handle flush coffee fail.", "Software ส่วน flush กากกาแฟ ผิดปกติ.", false, true),
        MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAR_WHIPPER_FAIL(1249, true, "Software handle clear whipper fail.", "Software ส่วน รอการล้างหัวชง ผิดปกติ.", false, true),
        MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAN_COFFEE_FAIL(1250, true, "Software handle clean coffee fail.", "Software ส่วน รอการล้างโมดูลกาแฟ ผิดปกติ.", false, true),
        MACHINE_BREW_THAI_SOFTWARE_HANDLE_CLEAN_ICE_FAIL(1251, true, "Software handle clean ice fail.", "Software ส่วน รอการ clear status ice ผิดปกติ.", false, true),
        MACHINE_BREW_THAI_ICE_OUT_OF_STOCK(1252, true, "Ice low", "น้ำแข็งหมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_BEAN_1_OUT_OF_STOCK(1253, true, "Bean slot 1 out stock", "กาแฟช่อง 1 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_BEAN_2_OUT_OF_STOCK(1254, true, "Bean slot 2 out stock", "กาแฟช่อง 2 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_BEAN_3_OUT_OF_STOCK(1255, true, "Bean slot 3 out stock", "กาแฟช่อง 3 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_1_OUT_OF_STOCK(1256, true, "Powder slot 1 out stock", "ผงช่อง 1 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_2_OUT_OF_STOCK(1257, true, "Powder slot 2 out stock", "ผงช่อง 2 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_3_OUT_OF_STOCK(1258, true, "Powder slot 3 out stock", "ผงช่อง 3 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_4_OUT_OF_STOCK(1259, true, "Powder slot 4 out stock", "ผงช่อง 4 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_5_OUT_OF_STOCK(1260, true, "Powder slot 5 out stock", "ผงช่อง 5 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_6_OUT_OF_STOCK(1261, true, "Powder slot 6 out stock", "ผงช่อง 6 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_7_OUT_OF_STOCK(1262, true, "Powder slot 7 out stock", "ผงช่อง 7 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_8_OUT_OF_STOCK(1263, true, "Powder slot 8 out stock", "ผงช่อง 8 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_9_OUT_OF_STOCK(1264, true, "Powder slot 9 out stock", "ผงช่อง 9 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_10_OUT_OF_STOCK(1265, true, "Powder slot 10 out stock", "ผงช่อง 10 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_POWDER_11_OUT_OF_STOCK(1266, true, "Powder slot 11 out stock", "ผงช่อง 11 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_1_OUT_OF_STOCK(1267, true, "Syrup slot 1 out stock", "ไซรับช่อง 1 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_2_OUT_OF_STOCK(1268, true, "Syrup slot 2 out stock", "ไซรับช่อง 2 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_3_OUT_OF_STOCK(1269, true, "Syrup slot 3 out stock", "ไซรับช่อง 3 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_4_OUT_OF_STOCK(1270, true, "Syrup slot 4 out stock", "ไซรับช่อง 4 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_5_OUT_OF_STOCK(1271, true, "Syrup slot 5 out stock", "ไซรับช่อง 5 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_6_OUT_OF_STOCK(1272, true, "Syrup slot 6 out stock", "ไซรับช่อง 6 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_7_OUT_OF_STOCK(1273, true, "Syrup slot 7 out stock", "ไซรับช่อง 7 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_8_OUT_OF_STOCK(1274, true, "Syrup slot 8 out stock", "ไซรับช่อง 8 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_SYRUP_9_OUT_OF_STOCK(1275, true, "Syrup slot 9 out stock", "ไซรับช่อง 9 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_MIX_1_OUT_OF_STOCK(1276, true, "MIX slot 1 out stock", "mix ช่อง 1 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_MIX_2_OUT_OF_STOCK(1277, true, "MIX slot 2 out stock", "mix ช่อง 1 หมด.", false, true, "LOW"),
        MACHINE_BREW_THAI_TOTAL_WEIGHT_LOSE_30_GRAM_BEFORE_DRINK_FINISH(1278, true, "Total weight lose 30 gram before drink finish", "น้ำหนักรวม 30 กรัม หายก่อนส่งลูกค้า.", false, true),
        MACHINE_CLEAR_ERROR_TOP_BOARD_TIMEOUT(1279, true, "Error top-board timeout. Software Check!", "Error top-board timeout. Software Check!", false, true),
        MACHINE_CLEAR_ERROR_BOTTOM_BOARD_TIMEOUT(1280, true, "Error bottom-board timeout. Software Check!", "Error bottom-board timeout. Software Check!", false, true),
        MACHINE_CLEAR_ERROR_FRONT_BOARD_TIMEOUT(1281, true, "Error front-board timeout. Software Check!", "Error front-board timeout. Software Check!", false, true),
        MACHINE_CLEAR_ERROR_ICE_BOARD_TIMEOUT(1282, true, "Error ice-board timeout. Software Check!", "Error ice-board timeout. Software Check!", false, true),
        MACHINE_BREW_THAI_ICE_REFILL_HAPPENED_ICE_STUCK_ON_PIPE(1283, true, "Ice refill happened when ice stuck on pipe", "เติมน้ำแข็งเพราะน้ำแข็งติดท่อ.", false, true),
        MACHINE_BREW_THAI_WEIGHT_SCALE_OF_ARM_OR_ICE_ABNORMAL(1284, true, "Weight scale abnormal. arm or ice.", "พบการจ่ายน้ำแข็งผิดปกติ ตราชั่ง แก้วหรือน้ำแข็ง.", false, false),
        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_NOT_WORKING(1285, true, "Whipper not spin!", "หัวชงไม่หมุน", true, false),
        MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_ABNORMAL(1286, true, "Whipper spin abnormal", "หัวชงหมุนผิดปกติ", false, true),
        MACHINE_BREW_THAI_COFFEE_SEND_DATA_NOT_COMPLETE(1287, true, "Make order fail. Because send data fail.", "สั่งเครื่องดื่มไม่ได้เพราะข้อมูลส่งผิดพลาด", false, true),
        MACHINE_BREW_THAI_MCU_DATA_BUSFAIL_HAPPENDED(1288, true, "Data Busfail!", "Data Busfail!", false, true),
        MACHINE_BREW_THAI_SENSOR_DOOR_CUP_DETECT_OBJECT_ABNORMAL(1289, true, "Sensor door cup detect object. abnormal", "เซนเซอร์ตรงประตุรับแก้วมีปัญหา", false, true),
        MACHINE_BREW_THAI_SENSOR_DOOR_LID_DETECT_OBJECT_ABNORMAL(1290, true, "Sensor door lid detect object. abnormal", "เซนเซอร์ตรงประตุรับฝา/หลอดมีปัญหา", false, true),
        MACHINE_BREW_THAI_SENSOR_DETECT_LID_ABNORMAL(1291, true, "Sensor door detect lid at door. abnormal alway detected", "เซนเซอร์ตรวจสอบฝาจากการปล่อย มีปัญหา ตรวจเจอฝาเสมอ", false, true),
        MACHINE_BREW_THAI_SENSOR_DOOR_CUP_ACTIVE_LONG_TIME(1292, true, "Sensor door cup active long time.", "เซนเซอร์ตรงประตุรับแก้ว พบวัตถุนานเกินผิดปกติ", false, true),
        MACHINE_BREW_THAI_SENSOR_DOOR_LID_ACTIVE_LONG_TIME(1293, true, "Sensor door lid active long time.", "เซนเซอร์ตรงประตุรับฝา/หลอด  พบวัตถุนานเกินผิดปกติ", false, true),
        MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE(1294, true, "Limit switch of shutter both active.", "สวิตซัตเตอร์ โดนกดทั้งสองฝั่ง(ปิดและเปิด)", false, true),
        MACHINE_BREW_THAI_ICE_ฺBUCKET_LIMIT_SWITCH_BOTH_ACTIVE(1295, true, "Limit switch of bucket both active.", "สวิต กระบะน้ำแข็ง โดนกดทั้งสองฝั่ง(รับและเท)", false, true),
        MACHINE_BREW_THAI_DOOR_CUP_CANNOT_CLOSE(1296, true, "Door cup can not close.", "ประตูรับแก้วปิดไม่ได้", false, true),
        MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_8_SEC(1297, true, "Espresso time less than 8 sec.", "เวลาอัดน้ำกาแฟน้อยกว่า 8 วินาที", false, false),
        MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_TO_NEXT_SLOT_TIMEOUT(1298, true, "Cup disc move to next slot timeout.", "ชุดหมุนแก้วตำแหน่งถัดไป หมดเวลา", false, true),
        /**
         * This constant and the next share 1299: CheckCodeSameAs reports the number,
         * GetErrorCodeByInt returns this one, and SetEventFromErrorCode changes both.
         */
        MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_FROM_TIMEOUT(1299, true, "Cup disc move timeout or sensor failed.", "ชุดหมุนแก้วไม่ทำงาน หรือ สวิตถูกกดตลอดเวลา", false, true),
        MACHINE_BREW_THAI_COFFEE_CUP_DISC_MOVE_ERROR_HARDWARD_PROTECT(1299, true, "Cup disc move error hardware project.", "ชุดหมุนแก้วไม่ทำงานจากระบบป้องกันแก้ว", false, true),
        MACHINE_BREW_THAI_DATA_NOT_RESPONSE(1300, true, "CAN bus not response.", "CAN bus not response", false, false),
        MACHINE_BREW_THAI_DATA_NOT_READY(1301, true, "CAN bus not ready.", "CAN bus not ready", false, false),
        MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_7_SEC(1302, true, "Espresso time less than 7 sec.", "เวลาอัดน้ำกาแฟน้อยกว่า 7 วินาที", false, true),
        MACHINE_BREW_TRANSECTION_ABNORMAL(1303, true, "Transection abnormal.", "Transection abnormal.", false, true),
        MACHINE_BREW_THAI_SOFTWARE_HANDLE_TASK_TIMEOUT(1304, true, "Software handle timeout!", "ระบบสั่งงานมีปัญหา!", false, false),
        MACHINE_BREW_THAI_ESPRESSO_MODULE_WAIT_CONTROL(1305, true, "Espresso module handle timeout!", "ระบบสั่งงานมีปัญหา!", false, true),
        MACHINE_BREW_THAI_MAIN_AIR_BREAK_STUCK(1306, true, "Main air break stuck", "Main air break มีปัญหา", false, true),
        MACHINE_BREW_THAI_MCU_UPGRADE_LONG_TIME(1307, true, "MCU Upgrade abnormal", "MCU Upgrade abnormal", false, true),
        MACHINE_BREW_THAI_COFFEEE_CUP_SLOT_1_LIMIT_SWITCH_PRESS_ALWAY(1308, true, "CUP disc limit switch press away", "ชุดจานหมุนแก้ว limit switch ถูกกดตลอด", false, true),
        MACHINE_BREW_THAI_ORDER_ICE_LESS_THAN_THRESHOLD_SETTING(1309, true, "Too little ice ", "น้ำแข็งได้น้อยเกินไป", false, false),
        MACHINE_BREW_THAI_ORDER_MAKE_ABNORMAL(1310, true, "MakeD. Abnormal", "ชงเครื่องดื่มมีปัญหา", false, false),
        MACHINE_BREW_THAI_ORDER_FROM_KEEP1(1311, true, "Transaction not complete 1", "Transaction not complete 1", false, true),
        MACHINE_BREW_THAI_ORDER_FROM_KEEP2(1312, true, "Transaction not complete 2", "Transaction not complete 2", false, true),
        MACHINE_BREW_THAI_ESPRESSO_TIME_LESS_THAN_SETTING_VALUE(1313, true, "Espress time less than setting value", "เวลาอัดน้ำกาแฟน้อยกว่าค่าที่ตั้งไว้", false, false),
        MACHINE_BREW_THAI_ESPRESSO_TIME_MORE_THAN_SETTING_VALUE(1314, true, "Espress time more than setting value", "เวลาอัดน้ำกาแฟนานกว่าค่าที่ตั้งไว้", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_PREVENT_STEAM_POSITION_TIMEOUT(1315, true, "Espresso v2 move prevent steam position timeout", "หมุนหลบไอน้ำ หมดเวลา", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_TO_CLEAN_POSITION_TIMEOUT(1316, true, "Espresso v2 move to clean position timeout", "หมุนไปตำแหน่งล้าง หมดเวลา", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_FROM_CLEAN_POSITION_TIMEOUT(1317, true, "Espresso v2 move from clean position timeout", "หมุนออกจากตำแหน่งล้าง หมดเวลา", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_OPEN_TIMEOUT(1318, true, "Espresso v2 move cover to open timeout", "Cover ไปตำแหน่งเปิดหมดเวลา( Motor , Sensor )", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_CURRENT_SENSOR_ERROR(1319, true, "Espresso v2 piston move up timeout current sensor error.", "Piston เคลื่อนที่ขึ้นหมดเวลา จากเซ็นเซอร์กระแสเสีย", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_CURRENT_SENSOR_ERROR(1320, true, "Espresso v2 piston move up timeout current sensor error.", "Piston เคลื่อนที่ลงหมดเวลา จากเซ็นเซอร์กระแสเสีย", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_CLEAN_FLUSH_TIMEOUT_BY_ENCODER_ERROR(1321, true, "Espresso v2 piston move clean/flush timeout by encoder error.", "Piston เคลื่อนที่ไปตำแหน่งล้างหมดเวลา จากเซ็นเซอร์วัดรอบเสีย", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_UP_TIMEOUT_BY_ENCODER_ERROR(1322, true, "Espresso v2 piston move up timeout by encoder error.", "Piston เคลื่อนที่ขึ้นหมดเวลา จากเซ็นเซอร์วัดรอบเสีย", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_PISTON_MOVE_DOWN_TIMEOUT_BY_ENCODER_ERROR(1323, true, "Espresso v2 piston move up timeout by encoder error.", "Piston เคลื่อนที่ลงหมดเวลา จากเซ็นเซอร์วัดรอบเสีย", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_MOTOR_TIMEOUT(1324, true, "Espresso v2 piston motor timeout.", "มอเตอร์มีปัญหา", false, false),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_FORCE_PRESS_LIMIT(1325, true, "Espresso v2 piston force press limit.", "Piston เคลื่อนที่อัดขึ้นเพื่อรักษาระดับ Encoder ระหว่างการทำกาแฟถึง Limit ", false, true),
        MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE(1326, true, "Gas too high pressure. More than 95psi", "แรงดันแก๊สสูงเกินไป มากกว่า 95psi", false, true),
        MACHINE_BREW_THAI_WHIPPER_CLEAN_ERROR_RETRY(1327, true, "Retry clean stage error ( Mark position error )", "Retry Stage ล้างหัวชง ทดสอบนับร่องการเคลื่อนที่ไม่ครบ3", true, true),
        /**
         * These 14 constants use the non-1000 constructor, so is_1000 stays false, but their
         * values are already 1000 or more. GetNumberSend and SetMachineErrorCode therefore send
         * 1328 to 1341 unchanged.
         */
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_1_HAPPENED(1328, "Powder  1 happened", "กล่องผง (1) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_2_HAPPENED(1329, "Powder  2 happened", "กล่องผง (2) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_3_HAPPENED(1330, "Powder  3 happened", "กล่องผง (3) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_4_HAPPENED(1331, "Powder  4 happened", "กล่องผง (4) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_5_HAPPENED(1332, "Powder  5 happened", "กล่องผง (5) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_6_HAPPENED(1333, "Powder  6 happened", "กล่องผง (6) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_7_HAPPENED(1334, "Powder  7 happened", "กล่องผง (7) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_8_HAPPENED(1335, "Powder  8 happened", "กล่องผง (8) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_9_HAPPENED(1336, "Powder  9 happened", "กล่องผง (9) ", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_10_HAPPENED(1337, "Powder 10 happened", "กล่องผง (10)", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_POWDER_11_HAPPENED(1338, "Powder 11 happened", "กล่องผง (11)", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_BEAN_1_HAPPENED(1339, "Bean 1 happened", "กล่องเมล็ด (1)", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_BEAN_2_HAPPENED(1340, "Bean 2 happened", "กล่องเมล็ด (2)", false, true, true),
        MACHINE_BREW_THAI_COFFEE_PART_BEAN_3_HAPPENED(1341, "Bean 3 happened", "กล่องเมล็ด (3)", false, true, true),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_MOVE_COVER_TO_CLOSE_TIMEOUT(1342, true, "Espresso v2 move cover to close timeout",  "Cover ไปตำแหน่งปิดหมดเวลา( Motor , Sensor )", false, false),
        MACHINE_BREW_THAI_REPORT_LID_COVER_PROBLEM(1343, true, "Report Lid problem", "แจ้งเตื่อน ฝา มีปัญหา", false, true),
        MACHINE_BREW_THAI_ESPRESSO_VERSION2_PRESS_COFFEE_GROUND_LONG_TIME(1344, true, "Press coffee ground long time.", "อัดกากกาแฟนานเกิน", false, true),
        MACHINE_BREW_THAI_AC_VOLTAGE_ABNORMAL_TOO_LOW_VOLT(1345, true, "AC Voltage abnormal. Too low volt.", "แรงดันไฟฟ้า AC ต่ำเกินผิดปกติ", false, true),
        MACHINE_BREW_THAI_ICE_MAKE_RATE_REDUCE_20_PERCENT(1346, true, "Ice make rate too low ( reduce 20%).", "อัตราการผลิตน้ำแข็งลดลง 20%", false, true),
        /**
         * Raised by the test-2 console hook together with an override and a direct send.
         */
        MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF(1347, true, "Open cash box with out cut off.", "เปิดกล่องเก็บเงิน โดยไม่ได้กดตัดยอด", false, true),
        MACHINE_BREW_THAI_ENCODER_OF_SPINDISC_FOUND_NOISE_FROM_WHIPPER(1348, true, "Found noise from whipper spindisc.", "encoder พบสัญญาณรบกวนจากหัวชง", false, true),
        MACHINE_BREW_THAI_SWITCH_CASH_BOX_ABNORMAL(1349, true, "Switch case box abnormal.", "สวิตประตูเก็บเงิน มีปัญหา", false, true),
        /**
         * print_all_enum forces this code RED even though its stop_now is false.
         */
        MACHINE_BREW_THAI_RECOVERING(1350, true, "Recovery error.", "กำลังกู้คืน", false, true),
        MACHINE_BREW_THAI_POWDER_DRIVER_LOGIC_ERR_SET(1351, true, "Powder. Driver motor error is set!", "Powder. Driver motor error is set!", false, true),
        MACHINE_BREW_THAI_BREWING_TOO_SLOW(1352, true, "Brewing too slow.", "ตู้ทำเครื่องดื่มช้าลง", false, true),
        MACHINE_BREW_THAI_REFILL_HOT_WATER_HAPPENED(1353, true, "refill hot water alert", "เติมน้ำร้อนเพิ่ม! ", false, false),
        MACHINE_BREW_THAI_WATER_COLD_REFILL_HAPPENED(1354, true, "refill cold water alert", "เติมน้ำเย็นเพิ่ม!", false, false),
        MACHINE_BREW_THAI_WHIPPER_SWITCH_HOME_ABNORMAL(1355, true, "Whipper module. Switch home press. When move down." , "ส่วนหัวชง ตรวจพบ switch home (บนสุด) ถูกกดตลอดเวลา ระหว่างเคลื่อนที่ลง", false, false),
        MACHINE_BREW_THAI_WHIPPER_SWITCH_LEFT_AND_RIGHT_BOTH_PRESS(1356, true, "Whipper module. Switch left and right both press." , "ส่วนหัวชง ตรวจพบ switch brew / clean (ซ้าย-ขวา) ถูกกดตลอดเวลา", false, false),
        MACHINE_BREW_THAI_SENSOR_CHECK_CUP_ABNORMAL(1357, true, "Sensor check CUP abnormal." , "เซนเซอร์ตรวจสอบแก้วมีปัญหา ( ติดๆดับๆ)", false, true),
        MACHINE_BREW_THAI_ICE_CAN_NOT_CURRENT_SENSOR(1358, true, "Ice read current sensor error." , "โมดูลอ่านกระแสสื่อสารไม่ได้", false, true),
        MACHINE_BREW_THAI_ICE_ZERO_CROSS_ERROR(1359, true, "Ice module zero cross error." , "zero cross มีปัญหา", false, true),
        MACHINE_BREW_THAI_ICE_BUCKET_TAKES_TIME_TO_DECIDE(1360, true, "Ice bucket take time to decide." , "กระบะมอเตอร์น้ำแข็งใช้เวลาในการตัดสินใจ", false, true),
        MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_SET_ZERO_FAIL(1361, true, "Ice weight scale set zero fail." , "ตราชั่งน้ำแข็ง เริ่มต้นการชั่งไม่ได้", false, true),
        MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN(1362, true, "Ice weight scale broken down." , "ตราชั่งน้ำแข็งเสีย", false, true),
        MACHINE_BREW_THAI_ICE_BUCKET_LEVER_ABNORMAL(1363, true, "Ice bucket lever abnormal." , "ก้านมอเตอร์กระบะแตกหรือเสีย", false, true),
        MACHINE_BREW_THAI_ICE_STUCK_IN_PIPE(1364, true, "Ice stuck in pipe." , "น้ำแข็งค้างท่อ", false, true),
        MACHINE_BREW_THAI_ICE_STUCK_IN_BUCKET(1365, true, "Ice stuck in bucket." , "มีน้ำแข็งค้างอยู่บนกระบะ", false, true),
        MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN(1366, true, "Ice weight scale broken down." , "แกนน้ำแข็งโยก", false, true),
        MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_SENSOR_ERROR(1367, true, "Soda temperature sensor error." , "ตัววัดอุณหภูมิเสีย", false, true),
        MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR(1368, true, "Compressor sensor error." , "แรงดันคอมเพรสเซอร์มีปัญหา", false, true),
        MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE(1369, true, "Brewing too slow from ice module." , "ตู้ทำเครื่องดื่มช้าลงเพราะระบบน้ำแข็ง", false, true),
        MACHINE_BREW_THAI_MAIN_AIR_BREAK_MAY_BE_STUCK(1370, true, "Main air break may be stuck." , "air break ติด-แต่กลับมาใช้ได้", false, true),
        MACHINE_BREW_THAI_DROP_CUP_TO_ARM_CODE55(1371, true, "Error code 55 IR with ws arm ", "Error code 55 IR with ws arm ", false, false),
        /**
         * Arm 1 to 4 codes raised by the test-arm console hook.
         */
        MACHINE_BREW_THAI_DROP_CUP_ARM1_WEIGHT_NOT_FOUND_BUT_IR_FOUND(1372, true, "Error Drop cup arm 1 weight not found but IR found", "ปล่อยแก้วลงแขน 1 แต่ไม่เจอน้ำหนัก แต่ IR เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_ARM2_WEIGHT_NOT_FOUND_BUT_IR_FOUND(1373, true, "Error Drop cup arm 2 weight not found but IR found", "ปล่อยแก้วลงแขน 2 แต่ไม่เจอน้ำหนัก แต่ IR เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_ARM3_WEIGHT_NOT_FOUND_BUT_IR_FOUND(1374, true, "Error Drop cup arm 3 weight not found but IR found", "ปล่อยแก้วลงแขน 3 แต่ไม่เจอน้ำหนัก แต่ IR เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_ARM4_WEIGHT_NOT_FOUND_BUT_IR_FOUND(1375, true, "Error Drop cup arm 4 weight not found but IR found", "ปล่อยแก้วลงแขน 4 แต่ไม่เจอน้ำหนัก แต่ IR เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_TO_SLOT_CODE56(1376, true, "Error code 56 IR with slot ", "Error code 55 IR with slot ", false, false),
        MACHINE_BREW_THAI_DROP_CUP_SLOT1_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND(1377, true, "Error Drop cup slot 1 weight not found and IR not found", "ปล่อยแก้วหลุม 1 แต่ไม่เจอน้ำหนัก และ IR ไม่เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_SLOT2_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND(1378, true, "Error Drop cup slot 2 weight not found and IR not found", "ปล่อยแก้วหลุม 2 แต่ไม่เจอน้ำหนัก และ IR ไม่เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_SLOT3_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND(1379, true, "Error Drop cup slot 3 weight not found and IR not found", "ปล่อยแก้วหลุม 3 แต่ไม่เจอน้ำหนัก และ IR ไม่เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_SLOT4_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND(1380, true, "Error Drop cup slot 4 weight not found and IR not found", "ปล่อยแก้วหลุม 4 แต่ไม่เจอน้ำหนัก และ IR ไม่เจอแก้ว", false, false),
        MACHINE_BREW_THAI_DROP_CUP_SLOT5_WEIGHT_NOT_FOUND_AND_IR_NOT_FOUND(1381, true, "Error Drop cup slot 5 weight not found and IR not found", "ปล่อยแก้วหลุม 5 แต่ไม่เจอน้ำหนัก และ IR ไม่เจอแก้ว", false, false),
        MACHINE_BREW_THAI_COFFEE_BEAN1_PAY_MORE_ABNORMAL(1382, true, "Pay bean 1 over 10 gram", "น้ำหนักเมล็ดจากช่อง 1 มากกว่า 10กรัม", false, true),
        MACHINE_BREW_THAI_COFFEE_BEAN2_PAY_MORE_ABNORMAL(1383, true, "Pay bean 2 over 10 gram", "น้ำหนักเมล็ดจากช่อง 2 มากกว่า 10กรัม", false, true),
        MACHINE_BREW_THAI_COFFEE_BEAN3_PAY_MORE_ABNORMAL(1384, true, "Pay bean 3 over 10 gram", "น้ำหนักเมล็ดจากช่อง 3 มากกว่า 10กรัม", false, true),
        MACHINE_BREW_THAI_POWDER_MOVE_TO_PAY_ERROR_ALL_SLOT(1385, true, "Powder pay position stuck more 3 time.", "แทงผงมีปัญหา เกิน 3 ครั้ง", false, true),
        MACHINE_BREW_THAI_ESPRESSO_MODULE_CONFIG(1386, true, "espresso model setting error." , "espresso model setting error.",false,true),
        MACHINE_BREW_THAI_MAIN_AIR_BREAK_STUCK_BUT_SELF_TEST_COMEBACK_WORKING(1389, true, "Main air break stuck. Self-test comeback working", "Main air break ค้าง. selftest กลับมาใช้ได้", false, true),
        MACHINE_BREW_THAI_SDOA_GAS_SHOULD_NOW_BE_CHANGED(1390, true, "The gas co2 should now be changed.", "แก๊ส CO2 ควรเปลี่ยนได้แล้ว", false, true),
        MACHINE_BREW_THAI_ICE_LIMIT_SWITCH_ICE_FULL_ABNORMAL(1391, true, "Limit switch ice full abnormal. Because make ice think full but not switch not press", "น้ำแข็งทำนานเกินปริมาณที่ฝาควรจะกดแต่ไม่กดสักที", false, true),

        ;

        /**
         * The m_ fields are a parallel copy of the constructor arguments, read only by the public
         * getters below. __set_stop_now and __set_conntinue_brew change stop_now and continue_brew
         * but not these copies.
         */
        private int m_code;
        private String m_eng_error_string;
        private String m_thai_error_string;
        /**
         * Copy of the stop_now argument. It is false for constructors without that argument, even
         * though their stop_now defaults to true.
         */
        private boolean m_isBlocking = false;
        /**
         * Copy of the continue_brew argument.
         */
        private boolean m_device_error = false;
        /**
         * Copy of the continue_sell or obsolete argument.
         */
        private boolean m_auto_onoff_mode = false;
        /**
         * Copy of the is_1000 argument.
         */
        private boolean m_resume = false;
        // Category tag such as "PAY" or "LOW"; empty when none is given.
        private String m_error_type = "";

        /**
         * Sets the messages only, so all m_ flags and the type tag keep their defaults; stop_now
         * defaults to true.
         */
        MACHINE_ERROR_CODE(int i, String description, String desc_ex) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            stop_now = true;

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
        }

        /**
         * Used for codes given only an English text: stop_now is true, continue_brew false,
         * desc_ex keeps its empty initializer, and the Thai message is empty.
         */
        MACHINE_ERROR_CODE(int i, String description) {
            value_num = i;
            desc = description;
            stop_now = true;
            continue_brew = false;

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = "";
        }

        /**
         * (code, English, Thai, stop_now/isBlocking, continue_brew/device_error). Auto on/off, resume
         * and the type tag keep their defaults.
         */
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
        }

        /**
         * The five-argument form plus the tag (m_error_type and __tag).
         */
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew, String error_tag) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
            // There is no continue_sell parameter here, so this assigns the field to itself and it
            // stays false.
            this.continue_sell = continue_sell;
            this.__tag = error_tag;

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
            m_error_type = error_tag;
        }

        /**
         * Differs from the tag overload only in the type of the last argument. A boolean there
         * selects continue_sell (auto on/off), and a String selects the tag.
         */
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew, boolean continue_sell) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
            this.continue_sell = continue_sell;

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
            m_auto_onoff_mode = continue_sell;
        }

        /**
         * Both continue_sell (auto on/off) and the tag.
         */
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now, boolean continue_brew, boolean continue_sell, String error_tag) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
            this.continue_brew = continue_brew;
            this.continue_sell = continue_sell;
            this.__tag = error_tag;

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
            m_auto_onoff_mode = continue_sell;
            m_error_type = error_tag;
        }

        /**
         * is_1000 (resume) comes second, so this overload differs in argument positions from the
         * five-argument form. The value_num..is_1000 fields are set only when i is at least 1000 and
         * is_1000 is true; otherwise value_num stays 0 and every flag keeps its default. The m_ fields
         * are always set.
         */
        MACHINE_ERROR_CODE(int i,boolean is_1000, String description, String desc_ex, boolean stop_now, boolean continue_brew) {
            if(i >= 1000) {
                if(is_1000) {

                    value_num = i;
                    desc = description;
                    this.desc_ex = desc_ex;
                    this.stop_now = stop_now;
                    this.continue_brew = continue_brew;
                    this.is_1000 = is_1000;
                }
            }

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
            m_resume = is_1000;
        }

        /**
         * is_1000 (resume) plus obsolete (auto on/off); the type tag stays at its default.
         */
        MACHINE_ERROR_CODE(int i,boolean is_1000, String description, String desc_ex, boolean stop_now, boolean continue_brew,boolean obsolete) {
            if(i >= 1000) {
                if(is_1000) {

                    value_num = i;
                    desc = description;
                    this.desc_ex = desc_ex;
                    this.stop_now = stop_now;
                    this.continue_brew = continue_brew;
                    this.is_1000 = is_1000;
                    this.obsolete = obsolete;
                }

            }

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
            m_auto_onoff_mode = obsolete;
            m_resume = is_1000;
        }

        /**
         * is_1000 (resume) plus tag. For example, code 1253 passed (true, ..., false, true, "LOW") ends
         * with is_1000/resume true, stop_now/blocking false, continue_brew/device error true, auto
         * on/off false and tag "LOW".
         */
        MACHINE_ERROR_CODE(int i,boolean is_1000, String description, String desc_ex, boolean stop_now, boolean continue_brew,String t) {
            if(i >= 1000) {
                if(is_1000) {

                    value_num = i;
                    desc = description;
                    this.desc_ex = desc_ex;
                    this.stop_now = stop_now;
                    this.continue_brew = continue_brew;
                    this.is_1000 = is_1000;
                    this.obsolete = false;
                    this.__tag = t;
                }

            }

            m_code = i;
            m_eng_error_string = description;
            m_thai_error_string = desc_ex;
            m_isBlocking = stop_now;
            m_device_error = continue_brew;
            m_error_type = t;
            m_resume = is_1000;
        }

        /**
         * Code only: both messages are empty and all m_ flags are false. The explicit false
         * assignments repeat the field initializers, and resume and the tag keep their defaults.
         * Constructors that take no stop_now argument default it to true.
         */
        MACHINE_ERROR_CODE(int i) {
            value_num = i;
            stop_now = true;

            m_code = i;
            m_eng_error_string = "";
            m_thai_error_string = "";
            m_isBlocking = false;
            m_device_error = false;
            m_auto_onoff_mode = false;
        }

        /**
         * Returns the constructor code without the 320 offset: code 3 gives 3, where GetNumberSend
         * gives 323.
         */
        public int getErrorCode() {
            return m_code;
        }

        /**
         * Package-private, so the English text is reachable only from within
         * com.tordenia.forthlib. It is empty for constants built without text.
         */
        String getMessage() {
            return m_eng_error_string;
        }

        /**
         * Empty for the code-only and two-argument constructors.
         */
        String getThaiMessage() {
            return m_thai_error_string;
        }

        /**
         * Empty unless a tag constructor was used, whereas get_tag defaults to ERR.
         */
        public String getErrorType() {
            return m_error_type;
        }

        /**
         * Returns the constructor's continue_brew argument, or false when the constructor took
         * none.
         */
        public boolean isModuleError() {
            return m_device_error;
        }

        /**
         * False for the three-argument, two-argument and code-only constructors, even though their
         * stop_now is true.
         */
        public boolean isBlockError() {
            return m_isBlocking;
        }

        public boolean isAutoOnOffModeError() {
            return m_auto_onoff_mode;
        }

        public boolean isResume() {
            return m_resume;
        }

        /**
         * Number used by GetNumberSend and the lookups. It stays 0 when a 1000-style constructor
         * gets a code below 1000 or is_1000 false.
         */
        private int value_num;
        /**
         * vb and venum are filled only by setValue.
         */
        int vb;
        MACHINE_ERROR_CODE venum;

        /**
         * Pairing partner set by SetAlarmHappenPendingWith; null and MACHINE_NORMAL_E both mean
         * unpaired.
         */
        private MACHINE_ERROR_CODE __error_with;
        private String desc = "";
        private String desc_ex = "";
        /**
         * Per-constant stop flag; inside this enum it hides the outer static stop_now.
         */
        private boolean stop_now;
        private boolean continue_brew;
        private boolean continue_sell;
        private boolean obsolete = false;
        private boolean override_sent = false;
        public int count_down_auto_clear = 0;
        /**
         * Loaded from cfgCountDownCertainClearError when the code is raised, and lowered by one in
         * each TrickErrorClear while positive.
         */
        private int CountDownCertainClearError = 0;
        /**
         * 0 means raising the code starts no certain-clear block.
         */
        private int cfgCountDownCertainClearError = 0;
        /**
         * Default tag; only the tag constructors replace it.
         */
        private String __tag = "ERR";
        /**
         * Time of the latest raise. It is kept after a clear, so the clear log shows when the
         * error began.
         */
        private Date happen_when = null;
        private int __delay_sec_alarm = 0;
        private String error_sub_type_of;
        private String error_group_type_of;
        /**
         * Window in minutes for repeated OnError calls, set by
         * SetTimeBlockDoubleAlert_ValueInMinute.
         */
        private long __min = 0;
        /**
         * Millisecond time of the last raise counted against __min; 0 means the next raise calls
         * OnError right away.
         */
        private long previse_alert = 0;
        private ErrorNotiEvent on_event;

        /**
         * Active flag, changed only in OnEvent.
         */
        private boolean onEventHappend = false;
        public boolean is_1000;
        public boolean OverrideSent() {
            return override_sent;
        }

        /**
         * One-way: nothing in this enum sets it back to false.
         */
        public void SetOverrideSent()
        {
            override_sent = true;
        }
        /**
         * Stored on the constant; the test-2 console hook passes 30.
         */
        public void SetCountDownAutoClear(int v) {
            count_down_auto_clear = v;
        }

        /**
         * Takes effect at the next raise, not on a code already active. The count is lowered once
         * per TrickErrorClear call.
         */
        public void SetCountDownCertainClearError(int time_insec)
        {
            cfgCountDownCertainClearError = time_insec;
        }

        public String get_tag() {
            return __tag;
        }
        /**
         * Changes only stop_now, which drives the printed colours and OnEvent's
         * UpdateVendingCoffee call; isBlockError keeps the constructor value.
         */
        public void __set_stop_now(boolean v, String by)
        {
            LogMachine.getInstance().AddLog("ERROR",this + " change stop now to =" + v + " by " + by);
            stop_now = v;
        }
        /**
         * Affects IsNormalCheckCanContinueBrew and IsNormalCheckCanContinueBrewCode; isModuleError
         * keeps the constructor value.
         */
        public void __set_conntinue_brew(boolean v, String by)
        {
            LogMachine.getInstance().AddLog("ERROR",this + " change continue brew to =" + v + " by " + by);

            continue_brew = v;
        }
        /**
         * Returns this so it can be chained after RegisterEvent.
         */
        public MACHINE_ERROR_CODE SetGroupTypeOf(String str)
        {
            error_group_type_of = str;
            return this;
        }
        public void SetSubErrorTypeOf(String str) {
            error_sub_type_of = str;
         }

        public Date get_happen_when() {
            return happen_when;
        }

        public boolean get_stop_now() {
            return stop_now;
        }

        public boolean get_continue_brew() {
            return continue_brew;
        }

        public boolean get_continue_sell() {
            return continue_sell;
        }

        public void SetDelayAlarm(int sec) {

        }

        public String ReturnDescription() {
            return desc;
        }

        public String ReturnDescription_ex() {
            return desc_ex;
        }

        /**
         * Null until setValue finds a match.
         */
        public MACHINE_ERROR_CODE getValue() {
            return venum;
        }

        public int getValueInt() {
            return value_num;
        }
        /**
         * Sets only value_num, the texts and stop_now; m_code stays 0 and both m_ message strings
         * stay null.
         */
        MACHINE_ERROR_CODE(int i, String description, String desc_ex, boolean stop_now) {
            value_num = i;
            desc = description;
            this.desc_ex = desc_ex;
            this.stop_now = stop_now;
        }

        /**
         * Searches every constant for a value_num equal to v and stores the match on this
         * constant. The loop does not stop, so the last match wins, and no match leaves the
         * earlier values in place; setValue(1299) picks the later of the two 1299 constants.
         */
        public void setValue(int v) {
            MACHINE_ERROR_CODE vl[] = MACHINE_ERROR_CODE.values();
            for (int i = 0; i < vl.length; i++) {
                if (vl[i].value_num == v) {
                    venum = vl[i];
                    vb = v;
                }
            }
        }
        /**
         * Looks at the argument, not at this. Only MACHINE_NORMAL_E maps to text; null and every
         * other code give an empty string.
         */
        public String getString(MACHINE_ERROR_CODE v) {
            String str = "";
            if (v == null) return str;

            switch (v) {
                case MACHINE_NORMAL_E:
                    str = "Ide";
                    break;

            }
            return str;
        }

        public ErrorNotiEvent get_error_noti() {
            return error_noti;
        }

        private ErrorNotiEvent error_noti;

        /**
         * Replaces any earlier group and returns this for chaining; the log uses the English text.
         */
        public MACHINE_ERROR_CODE RegisterEvent(ErrorNotiEvent ev) {
            error_noti = ev;
            Log.v("BES"," ErrorNotiEvent = " + desc);
            return this;
        }

        /**
         * Minutes; the raise path multiplies by 60000 to compare with millisecond times.
         */
        public void SetTimeBlockDoubleAlert_ValueInMinute(int min) {
            __min = min;
        }

        public boolean GetEventHappend() {
            return onEventHappend;
        }
        /**
         * Wire number: 3 becomes 323 and -20 becomes 300, while values of 1000 and above pass
         * through, so 1347 stays 1347.
         */
        public int GetNumberSend()
        {
            if(value_num >= 1000)
                return value_num;

            int number = value_num + 320;
            return number;
        }
        /**
         * Short form that records default as the source in the logs.
         */
        public MACHINE_ERROR_CODE OnEvent(boolean now)
        {
           return OnEvent(now,"default");
        }
        /**
         * The single place where a code changes state. Clearing an active code sends OnNormal and
         * may queue its number. Raising an inactive code starts its certain-clear count, counts
         * the event, records the time and calls OnError, subject to the __min window. Any other
         * call sends OnStillError.
         */
        public MACHINE_ERROR_CODE OnEvent(boolean now,String by)
        {
            try {
                if (__machine_error_code_export) return this;

                // Raises are ignored while the alarm task is offline, but clears fall through, so
                // a code can still go back to normal.
                if(alarm_task_running == false && now)
                {
                    LogMachine.getInstance().LogMon("MACHINE-ERROR","Break " + by);
                    return this;
                }

                if((now == false) && (onEventHappend))
                {
                    // The flag drops before the callback, so OnNormal sees the code already
                    // inactive.
                    onEventHappend = false;
                    LogMachine.getInstance().AddLog("MACHINE-ERROR","Code Clear " + this+ " (" +GetNumberSend() + ") by=" + by + " from " + common.GetDateString(happen_when));
                    if (error_noti != null) { // case error match
                        if(error_noti.cb != null) {
                            error_noti.cb.OnNormal(this);
                        }
                        else
                            Log.v("BES"," error not mapping 1= " + desc);

                    }
                    // Clear numbers are queued only when this option is on; backEndServiceTrick
                    // sends one per tick.
                    if(DeviceManager.enable_alarm_can_clear_sum_number) {
                        LogMachine.getInstance().LogMon("MACHINE-ERROR", "send clear " + GetNumberSend());
                        q_error_number.add(GetNumberSend());
                    }
                }
                else if((now == true) && (onEventHappend == false))
                {

                    // With no configured count, any value left from an earlier raise stays as it
                    // is.
                    if(cfgCountDownCertainClearError > 0) CountDownCertainClearError = cfgCountDownCertainClearError;
                    // The flag is set before the callbacks below, so anything they query already
                    // sees the code active.
                    onEventHappend = true;
                    LogMachine.getInstance().AddLog("MACHINE-ERROR","Code Alert " + this + "( " + GetNumberSend() + " )  by=" + by + " [" + __min + "]" + " cnd[" + CountDownCertainClearError + "]");
                    // The count file is named after the constant; the count console command reads
                    // the same file.
                    common.CountUp("/error_count/" + this);
                    try {
                        // The result is not used. A failure here is logged, so the raise still
                        // completes.
                        CoffeeControl.getInstance().BrewMachineError();
                    }catch (Exception e)
                    {
                        LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(e));
                    }
                    // Here stop_now is this constant's field. The call pushes status only if the
                    // static stop_now has changed, and it advances the disable hold by one step.
                    if (stop_now){
                        backEndService.getInstance().UpdateVendingCoffee();                    }

                    // The time is taken after the count and status push, just before the throttle
                    // uses it.
                    happen_when = Calendar.getInstance().getTime();
                    // OnError throttle, shown with __min set to 5. A raise at minute 0 notifies
                    // and stores that time. A raise at minute 2 is within 5, so it is ignored and
                    // the stored time moves to 2. A raise at minute 8 is 6 minutes after that, so
                    // it notifies and resets the store to 0, and the next raise notifies at once.
                    // With __min 0, every raise notifies.
                    if(previse_alert == 0) {
                        previse_alert = happen_when.getTime();
                       if(error_noti != null) { // case error match
                           if(error_noti.cb != null) {
                               error_noti.cb.OnError(this);
                           }
                           else
                               Log.v("BES"," error not mapping 2= " + desc);

                       }
                    }
                    else {

                        long diff_time = happen_when.getTime() - previse_alert;
                        // __min is a long, so the product is computed in long arithmetic.
                        if(diff_time > (__min * 60 * 1000)) {
                            LogMachine.getInstance().AddLog("MACHINE-ERROR", "OnError = " + __min);

                            previse_alert = 0;
                            if (error_noti != null) { // case error match
                                if(error_noti.cb != null) {
                                    error_noti.cb.OnError(this);
                                }
                                else
                                    Log.v("BES"," error not mapping 2= " + desc);

                            }
                        }else {
                            LogMachine.getInstance().AddLog("MACHINE-ERROR", "Ignore [" + diff_time /1000 + "]");
                            previse_alert = happen_when.getTime();
                        }
                        Log.v("BES","previse_alert " + previse_alert);
                    }



                }
                else
                {
                    // Also reached when clearing a code that is not active, so ClearAllError calls
                    // OnStillError for every inactive code that has a callback.
                    if (error_noti != null) { // case error match
                        if(error_noti.cb != null)
                        {
                            error_noti.cb.OnStillError(this);
                        }
                    }
                }
            }catch (Exception e) {
                // Any exception is printed and swallowed, and the code is returned in whatever
                // state it reached.
                Log.v("EXCP", Log.getStackTraceString(e));
            }
            return this;
        }
        /**
         * Asks the group callback whether an active code has recovered and, if so, clears it
         * through OnEvent, so OnNormal and the clear queue run as usual. Codes without a group or
         * callback are cleared only by explicit calls.
         */
        public void CheckNormal()
        {
            if(error_noti != null && error_noti.cb != null)
            {
                if(onEventHappend) { // make use that it was error
                    if(error_noti.cb.CheckNormal(this)) {
                        OnEvent(false,"CheckNormal");
                    }
                }

            }
        }
        /**
         * Formats happen_when with the shared pattern; ### means the code has never been raised.
         */
        public String getTimeHappend()
        {

            if(sdf_time_only != null) {
                if(happen_when != null) {
                    return sdf_time_only.format(happen_when);
                }
                else
                    return "###";
            }
            else
                return "???";
        }

        /**
         * Pairing is one-way: only this code records the partner, and IsNormalCheckCanContinueBrew
         * consults it when backup pay channels are enabled. ClearAllError with the boolean
         * argument resets all pairings.
         */
        public void SetAlarmHappenPendingWith(MACHINE_ERROR_CODE __error ,String by)
        {
             __error_with = __error;
             LogMachine.getInstance().AddLog("MACHINE_ERROR","SetPending=" + __error + " by=" + by);
        }
    }


}
