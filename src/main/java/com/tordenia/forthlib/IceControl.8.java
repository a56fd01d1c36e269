package com.tordenia.forthlib;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import java.util.Date;

public class IceControl implements ParserCallback.SerialReturn {

    public ICE_STAGE_ENUM ice_stage=ICE_STAGE_ENUM.ICE_INIT_E;

    private long end_save_time;
    public Date soda_self_recovery_type_last_update;
    private int soda_self_recovery_result=-1;

    public String save_by="";

    private int RetryCountDown;
    private int CountDownDoingTest;


    public String GetStringSodaRecoveryResult( int lang) {
     // Only lang 2 gets result-specific text; any other lang, or a result other than 1 or 2 such
     // as the initial -1, falls through to text 800065.
     if(lang ==2) {
         if(soda_self_recovery_result ==1) {
           if(soda_self_recovery_type_last_update!=null) {
             return DeviceManager.getInstanceLanguage().get_current_lang(800061).GetText()+" "+ common.GetDateString(soda_self_recovery_type_last_update);
           }
           return DeviceManager.getInstanceLanguage().get_current_lang(800062).GetText();
       }
        else if(soda_self_recovery_result ==2) {
            if(soda_self_recovery_type_last_update!=null) {
                return DeviceManager.getInstanceLanguage().get_current_lang(800063).GetText()+" "+ common.GetDateString(soda_self_recovery_type_last_update);
            }
            return DeviceManager.getInstanceLanguage().get_current_lang(800064).GetText();
        }


     }


     return DeviceManager.getInstanceLanguage().get_current_lang(800065).GetText();
    }


    private int count_up_when_disable_but_ice_working;
    public void SetStage(ICE_STAGE_ENUM stg) {


        if(stg!=ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST) {
            // Entering ICE_WORKING clears the counter; other stages keep it.
            if(stg==ICE_STAGE_ENUM.ICE_WORKING) {
                count_up_when_disable_but_ice_working=0;
            }
        }
        // Logged before assigning so the entry shows old >> new stage.
        LogMachine.getInstance().AddLog("ICE-CTL","stg" + ice_stage + " >> " + stg);
        ice_stage=stg;
    }
    /**
     * Unlike the one-argument form, this records who set the stage and never clears the counter.
     */
    public void SetStage(ICE_STAGE_ENUM stg,String by) {
        LogMachine.getInstance().AddLog("ICE-CTL","stg" + ice_stage + " >> " + stg+ " by="+by);
        ice_stage=stg;
        save_by=by;
    }


    public ICE_STAGE_ENUM getStage() {
        return ice_stage;
    }

    public String GetStage() {
        switch (ice_stage) {
            case ICE_NOT_READY:
                return "Not ready.";
            case ICE_INIT_E:
                return "initial";
            case ICE_SEND_CONFIGURE:
                return "Send configure";
            case ICE_WORKING:
                return getIceMachineFail(false) + " ( "+getIceMachineFail(true)+")["+ get_count_down_timeer_release_ice()+"]";
            case ICE_GOTO_RESTART:
                return "working";
            case ICE_IDLE_STG:
                return "idle";
            case ICE_GOTO_WORKING:
                return "Gotoworking";
        }
        // Stages without their own label also show both countdown counters.
        return "# "+ice_stage+"["+RetryCountDown+","+CountDownDoingTest+"]"+getIceMachineFail(false) + " ( "+getIceMachineFail(true)+")";
    }


    public void SetTimeDisableSoda(long min,String by) {
     if(end_save_time==0) {
         // Only the first call arms the timer; while end_save_time is nonzero, later calls change
         // nothing and log nothing. min is in minutes, e.g. 5 gives now + 300000 ms, computed in
         // long.
         end_save_time=System.currentTimeMillis()+(60*min*1000);
         Date dt=common.GetDateNow();
         dt.setTime(end_save_time);
         LogMachine.getInstance().AddLog("SODA-CTL","Set time open soda at "+common.GetDateTimeString(dt)+ " by="+by);
     }
    }

}
