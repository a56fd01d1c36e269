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

public class backEndService {

    public static final String operation_error = "Operation error";
    public static final String Hardware_error = "Hardware error";
    public static final String Software_error = "Software error";

    public static final String water_op_err = "Water";
    public static final String powder_op_err = "Powder";
    public static final String bean_op_err = "Bean";
    public static final String syrup_op_err = "Syrup";
    public static final String cup_weight_op_err = "Weight of CUP";

    public ErrorNotiEvent newObject()
    {
        return new ErrorNotiEvent();
    }
    /**
     * This is an inner class, so instances come from newObject on a backEndService. Each instance
     * is a key matched by identity against the codes' notifiers.
     */
    public class ErrorNotiEvent
    {
        public ErrorInterfaceEvent cb = null;
    }

    public MACHINE_ERROR_CODE cause_stop_now;
    public static boolean __machine_error_code_export = false;

    private static SimpleDateFormat sdf_time_only;

    static{
        sdf_time_only = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    }
    private String ServerTestIP = "10.0.16.233";
    private String ServerIP = "10.0.16.231";
    public String currentIP = "";

    public static boolean alarm_task_running = false;
    public static boolean __alarm_task_running = false;

    public boolean flagSent = false;
    public boolean flagSend = false;

    private byte[] flag_error_code = null;
    private int[] count_error_code = null;
    private boolean using_flag = true;

    /**
     * This queue is static and shared across instances. backEndServiceTrick drains it one entry
     * per tick.
     */
    public static Queue<Integer> q_error_number = new ArrayDeque<>();

    private int prev_code = 0;
    public boolean send_alarm_to_server = true;

    public static boolean stop_now = false;
    public static boolean continues_brew = true;
    public static boolean continues_sell = true;

    public void DOOR_OPEN_MONEY()
    {
        int tid6 = NETCoreX.getInstance().get_tid();
        NETCoreX.money money1 = new NETCoreX.money();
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
        // No count is kept for this bill, so it is always reported as 0.
        money1.bank10 = 0;
        // bill_count indexes 0..4 map to the 20..1k bills, so it needs at least five entries.
        money1.bank20 = RunningData.getInstance().bill_count[0];
        money1.bank50 = RunningData.getInstance().bill_count[1];
        money1.bank100 = RunningData.getInstance().bill_count[2];
        money1.bank500 = RunningData.getInstance().bill_count[3];
        money1.bank1k = RunningData.getInstance().bill_count[4];
        NETCoreX.getInstance().netcore_open_topup(tid6, "money", money1);
    }

    /**
     * Same report as DOOR_OPEN_MONEY, but the coin counts come from coin_count instead of
     * coin_case_box_count.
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
     * A failed report is only logged and is not retried.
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
     * A code counts only if its notifier is this exact ev instance, compared by identity. With the
     * backup pay channel enabled, a code paired through __error_with blocks brewing only while its
     * partner has also happened. An unpaired code blocks on its own.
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
                        if (info.__error_with == MACHINE_ERROR_CODE.MACHINE_NORMAL_E) {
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
     * Unlike IsNormalCheckCanContinueBrew, pairing is ignored here. The last blocking code in
     * declaration order wins, and MACHINE_NORMAL_E means none blocks.
     */
    public MACHINE_ERROR_CODE IsNormalCheckCanContinueBrewCode(ErrorNotiEvent ev)
    {
        MACHINE_ERROR_CODE ret_code = MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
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
     * Sets the sub type on every code registered to this notifier.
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
     * Sets the group on every code registered to this notifier.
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
     * Only codes whose state actually changes are logged and fired, so repeated calls are no-ops.
     * Every code sharing this number is changed.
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
     * Each code whose number is shared is listed once per sharer, so a number used by two codes
     * appears twice. The result always ends with "OK", even when nothing is listed.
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
     * While any code still has CountDownCertainClearError above zero, clear-alarm sends stay
     * blocked. The block lifts, and is logged once, on the first tick where every counter has
     * reached zero. An exception ends the loop for that tick.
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
     * Besides clearing events, this resets every pairing to MACHINE_NORMAL_E. When the break flag
     * is set, the countdown ClearError started is replaced by a shorter one.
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
        if(break_send_alarm_to_server)
        {
            count_down_clear_error_code = 3*15;
            count_down_clear_error_code = 3*11;
        }
    }

    /**
     * Unlike the boolean overload, this keeps the __error_with pairings. The given time replaces
     * the countdown that ClearError set.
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
     * Leaves stop_now, cause_stop_now and every code's event untouched. merr_code is used only in
     * the log line and must be non-null.
     */
    public void ClearAllError(String by,int time,MACHINE_ERROR_CODE merr_code){

        ClearError(by);
        LogMachine.getInstance().AddLog("BES","Clear error by "+by + " ["+merr_code.GetNumberSend()+"] ["+time+"] block="+ block_send_clear_error);
        count_down_clear_error_code = time;
    }
    /**
     * The printed number is always value_num + 320, 1000-series codes included. In append mode
     * only codes that have happened are printed.
     */
    public void print_all_error(PrintWriter outs,boolean append)
    {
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
                    ln = info + "\t\t\t\t\t\t" + (info.value_num + 320) + "\t" + info.onEventHappend + "\t" + set;
                    outs.print(ln + " \r\n");
                }
            }
            else
            {
                ln = info + "\t\t\t\t\t\t" + (info.value_num + 320) + "\t" + info.onEventHappend + "\t" + set;
                outs.print(ln + " \r\n");
            }

        }

    }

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
     * When not_mapping is set, only codes with no registered notifier are listed. The colour is
     * RED for stop_now, ORANGE when brewing cannot continue, and YELLOW otherwise.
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

    public String print_all_enum()
    {
        String rets = "";
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(MACHINE_ERROR_CODE.class)) {
            if( info.error_noti != null)
            {

            }
            String str_color;
            // MACHINE_BREW_THAI_RECOVERING is shown red whatever its flags.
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
     * The first match in declaration order wins. An unknown number maps to MACHINE_NORMAL_E, not
     * null.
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
     * An unknown number gives an empty tag.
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
     * Returns ret_code itself whether or not the loop matches.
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
     * __alarm_task_running holds the previous state, so only a real transition is logged.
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
     * Only a transition from online is logged.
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
     * Codes go out as the enum value plus 320, except 1000-series codes, which go out as is; e.g.
     * value 5 is sent as 325. A non-1000 code equal to the base (value 0) is treated as "clear"
     * rather than as an error.
     */
    public void SetMachineErrorCode(MACHINE_ERROR_CODE mcode,String by)
    {
        int base = 320;
        mcode.getValueInt();

        // codes are sent with an offset of 320 unless they are 1000-series codes
        int code = mcode.getValueInt()+base;
        if(mcode.is_1000)
        {
            code = mcode.getValueInt();
        }

        using_flag = false;
        LogMachine.getInstance().LogMon("BES-SEND","Send to "+code+" <> "+prev_code+" send="+send_alarm_to_server + " by=" + by);
        if( send_alarm_to_server )
        {
            // Only a change from the last code sent reaches IntentCore, so repeating the same code
            // does nothing until prev_code changes. ClearError sets prev_code to -1 so the next
            // code is always sent.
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
            // With server sending off, a code is pushed only when it asks to override, and
            // prev_code is left untouched, so the dedup state still reflects the last normal send.
            if(mcode.OverrideSent())
            {
                IntentCore.SendSetAlarm("coffee");

                IntentCore.SendSetErrorCode(code);
            }
        }

    }

    /**
     * Turning server sending off also cancels a pending countdown, so the alarm task is not
     * brought back online by backEndServiceTrick.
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
     * Sends no clear alarm while block_send_clear_error is set, but always resets prev_code and
     * restarts the countdown: 20 ticks in simulation, otherwise 3*30 = 90 ticks.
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
        prev_code = -1;
        if (DeviceManager.getInstance().IsSimulation())
            count_down_clear_error_code = 20;
        else
            count_down_clear_error_code = 3*30;
    }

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


    public int count_down_clear_error_code = 0;
    private int count_of_update_server2 = 0;
    public  boolean block_send_clear_error = false;
    public  boolean __flag_stop_now_happend;
    private  int __machine_flag_save = 0;
    private  String MachineStatus = "";
    private int disable_code_timer_in_sec = 0;
    private String __last_disable_str = "";
    private boolean __stop_now = false;

    private int CountTrickSendCoffeeDisable = 0;
    private int task_id_for_push_log_bo = -1;

    /**
     * Runs once per tick. count_down_clear_error_code counts ticks: the error page is fetched when
     * it reaches 4, and at 0 it is parked at -1 so the alarm task is set online exactly once. Any
     * negative value means idle.
     */
    public void backEndServiceTrick()
    {
        TrickErrorClear();
        if( q_error_number != null)
        {
            if( q_error_number.size() > 0 )
            {
                // Only one queued error code is cleared per tick, so a burst of N codes takes N
                // ticks to drain.
                Integer it = backEndService.q_error_number.poll();
                int error_code = it;
                LogMachine.getInstance().AddLog("BES","Clean="+error_code);
                IntentCore.SendClearAlarmWithErrorCode("coffee",error_code);
            }
        }

        if( this.count_down_clear_error_code > 0 )
        {
            this.count_down_clear_error_code--;
            if( this.count_down_clear_error_code == 4 )
            {
                CoffeeControl.getInstance().GetErrorPage();

            }
        }

        if( this.count_down_clear_error_code == 0 )
        {
            this.count_down_clear_error_code = -1;
            backEndService.SetAlarmTaskOnline("backEndServiceTrick");
        }
        // Monitor slot 58 shows the stopping cause only while stop_now is set.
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

        LogMachine.getInstance().SetMonitor(61,CoffeeControl.getInstance().GetCurrentTextShowError(0));
        LogMachine.getInstance().SetMonitor(62,CoffeeControl.getInstance().GetCurrentTextShowError(1));
        LogMachine.getInstance().SetMonitor(63,CoffeeControl.getInstance().GetCurrentTextShowError(2));
        LogMachine.getInstance().SetMonitor(64,CoffeeControl.getInstance().GetCurrentTextShowError(3));
        LogMachine.getInstance().SetMonitor(65,CoffeeControl.getInstance().GetCurrentTextShowError(4));


        UpdateVendingCoffee();
        // The counter runs 0 to 61 before firing, so update_server2 is called once every 62 ticks.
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


}
