package com.tordenia.forthlib;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.libcommon.Utility;
import java.util.EnumSet;

public class backEndService
{
    private int __machine_flag_save = 0;
    /**
     * Replaces the flag that the update methods set (1 to 4). Both the old and new values are
     * logged together with the caller name.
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
    private String MachineStatus = "";
    public String GetMachineStatus()
    {
        return this.MachineStatus;
    }
    /**
     * Shared by all code. UpdateVendingCoffee reacts to changes of this value on its next call.
     */
    public static boolean stop_now = false;

    public MACHINE_ERROR_CODE cause_stop_now ;

    private String __last_disable_str = "";
    /**
     * Ends any countdown at once, so the next zero-second code is sent instead of blocked.
     */
    public void ClearTimerDisableCode(String who)
    {
        this.disable_code_timer_in_sec = 0;
        LogMachine.getInstance().AddLog("MC-ERR","Clear Timer disable code by "+who);
    }
    private int disable_code_timer_in_sec = 0;
    public void SetDisableCode(String str,int sec)
    {

        LogMachine.getInstance().LogMon("MC-ERR",str+" t="+sec);
        // A zero-second code goes out only when no timed code is counting down. While the
        // countdown is above zero it is logged as blocked and dropped, not queued.
        if(sec == 0 && disable_code_timer_in_sec == 0)
        {
            LogMachine.getInstance().AddLog("MC-ERR",str+" t=0");
            IntentCore.SendCoffeeDisable(str);
            this.MachineStatus = str;
        }
        else
        {
            // A timed code always replaces the current one and restarts the countdown, even while
            // another timer is still running.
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
     * Each call is one tick. The count is decremented while positive and stops at zero.
     */
    public void DisableCodeTricker()
    {

        if(disable_code_timer_in_sec > 0)
        {
            LogMachine.getInstance().LogMon("MC-ERR","status count = " + disable_code_timer_in_sec);
            disable_code_timer_in_sec--;
            // This log fires with one tick left. The block only lifts on the next call, when the
            // count reaches zero.
            if(disable_code_timer_in_sec == 1)
            {
                LogMachine.getInstance().AddLog("MC-ERR", "unblock");
            }
        }
    }
    private boolean __stop_now = false;
    public void UpdateVendingCoffee()
    {
        String status = "";
        // Ticking first means a countdown that ends on this call no longer blocks a zero-second
        // code sent later in the same call.
        DisableCodeTricker();
        // This acts only when stop_now has changed since the previous call. Repeated calls with
        // the same value send nothing.
        if(__stop_now != stop_now)
        {
            // cause_stop_now must be set before stop_now becomes true. It is read here without a
            // null check.
            if(stop_now)
            {
                LogMachine.getInstance().AddLog("DISABLE","" + this.cause_stop_now.GetNumberSend());
                if(DeviceManager.enable_machine_status_certain)
                {
                    // With the certain-status option, 300 s gives 600 ticks. During that time the
                    // zero-second ENABLE, UPMCU and still-error codes are blocked.
                    SetDisableCode("" + this.cause_stop_now.GetNumberSend(),300);
                }
                else
                {
                    IntentCore.SendCoffeeDisable(""+this.cause_stop_now.GetNumberSend());
                }
                // Flag values used here: 4 stopped, 3 still-error, 2 MCU upgrade, 1 enabled.
                this.__machine_flag_save = 4;
                status = "" + this.cause_stop_now.GetNumberSend();
            }
            else
            {
                // When the stop clears, a still-error event takes priority over an MCU upgrade,
                // and an MCU upgrade takes priority over enabling.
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
        // A call with no change leaves status empty. It then logs a move to empty and clears
        // __last_disable_str, so the next real change is always logged.
        if(status.compareTo(__last_disable_str) != 0)
        {
            LogMachine.getInstance().AddLog("MC-ERR",__last_disable_str + " to " + status);
        }
        __last_disable_str = status;
        __stop_now = stop_now;

    }
    /**
     * Resends the current state on every call, with the same priority order as
     * UpdateVendingCoffee. It does not update __stop_now, so the next UpdateVendingCoffee still
     * compares against the old value.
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
     * Holder class. The JVM creates the instance once, on the first getInstance call, without
     * explicit locking.
     */
    private static class staticbackEndService
    {
        private static final backEndService instance = new backEndService();
    }
    public static backEndService getInstance()
    {
        return staticbackEndService.instance;
    }

    public void SaveLog(String log)
    {
        // A failure to save is only written to the Android log and never reaches the caller.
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
     * Each code's file holds comma-separated key=value pairs. A file "a=1,b=2" for code 12 adds
     * "#EC12_a=1,#EC12_b=2,", so the result ends with a comma.
     */
    public String GetErrorCodeConfig()
    {
        String s,retss="";
        // EnumSet iterates in declaration order, so codes appear in that order.
        for(MACHINE_ERROR_CODE info : EnumSet.allOf(backEndService.MACHINE_ERROR_CODE .class))
        {

            s = common.ReadFile("./cfg/error_code_"+info.GetNumberSend());
            String spliter[] = s.split(",");
            Log.v("ERR-CODE","s=["+s+"]");
            for(int i = 0 ; i < spliter.length ; i++)
            {
                String keyvalue[] = spliter[i].split("=");
                // Pieces without exactly one '=' are skipped, such as an empty piece or "x=1=2".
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
     * cmd[0] is not read. The argument count picks the group of sub-commands, and anything
     * unmatched returns "FAIL".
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
                    // This file name uses the constant itself, not GetNumberSend.
                    s = common.ReadFile("/error_count/"+info);
                    rets += info.GetNumberSend()+"\t"+s.replace("\n","")+" \r\n";
                }
            }
        }
        else if(cmd.length == 3)
        {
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
                // Only "alert" is handled here; any other value leaves the result at "FAIL".
                if(cmd[2].compareTo("alert") == 0)
                {
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF.SetOverrideSent();
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF.SetCountDownAutoClear(30);
                    MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF.OnEvent(true);
                    backEndService.getInstance().SetMachineErrorCode(MACHINE_ERROR_CODE.MACHINE_BREW_THAI_OPEN_CASH_BOX_WITH_OUT_CUT_OFF," fast-forward");
                    rets = "OK\r\n";
                }

            }
            else if(cmd[1].compareTo("test-3") == 0)//test water pump
            {
                if(cmd[2].compareTo("alert") == 0)
                {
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
                // "alert" changes nothing. Any other value sends ENABLE, which is dropped while a
                // timed code is counting down.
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
            // An arm number outside 1 to 4, or an action other than "disable" or "enable", returns
            // "FAIL".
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
                        // Arm n maps to channel 999n, so arm 2 uses 9992.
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
    public class ErrorNotiEvent
    {
        public ErrorInterfaceEvent cb = null;
    }
    public interface ErrorInterfaceEvent
    {
        public boolean CheckNormal(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
        public void OnError(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
        public void OnNormal(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
        public void OnStillError(MACHINE_ERROR_CODE MACHINE_ERROR_CODE);
    }
}
