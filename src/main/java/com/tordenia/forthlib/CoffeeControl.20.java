package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.zalvoLia.xVar;

/**
 * Holds the tick-driven auto-close state for the cup and lid doors, the drain countdowns and the
 * current brew data.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

    private boolean auto_close_from_cup;
    private int count_down_take_cup_to_close;
    private int count_down_no_take_cup;
    private boolean sensor_detected;
    private boolean just_take_cup;

    private boolean auto_close_from_lid;
    private boolean found_rise_edge_lid_door_sensor;
    private boolean found_fall_edge_lid_door_sensor;
    private int count_down_take_lid_and_straw;
    private int count_up_lid_sensor_found;

    private boolean IgnoreAutoSelfTest;

    public boolean uv_door_lid_enable;

    private int ArmIDForBrew;
    public boolean DoorCUPClose_Alternate;


    private void trick_door_cup()
    {
        if(auto_close_from_cup) {

            LogMachine.getInstance().LogMonitor("CFE-CTL-TH",  "DOOR! just "+just_take_cup+" cup "+this.haveCupOnTray(true,1) + " count= "+count_down_take_cup_to_close);
            LogMachine.getInstance().LogMonitor("CFE-CTL-TH"," ARM!  CUP "+GetCupOnTrayLog());


            // Clearing the flag only stops later calls; this call still runs to the end.
            if(!this.haveCupOnTray())
                auto_close_from_cup = false;

            if(this.haveCupOnTray()) {
                if(!just_take_cup) {
                    // Close Door and Drop Cup after cup taking
                    this.count_down_take_cup_to_close = 2;
                }
            }else {
                just_take_cup = true;
            }

            LogMachine.getInstance().AddLog("CFE-CUP", "TKEC=" + just_take_cup + " F=" + this.IsCupConfuse() + " S=" + sensor_detected + " cnt1=" + count_down_take_cup_to_close + " cnt2=" + count_down_no_take_cup + " DRC=" + DoorCUPisClose()+":"+DoorCUPClose_Alternate);
            if ((this.IsCupConfuse() && sensor_detected)) {
                just_take_cup = true;
                this.set_fast_trick(10);
            }else{
                // Unless the confused-and-sensor case held on this tick, this puts the countdown
                // back to 2, so the decrement below leaves 1 and the close branch cannot fire on
                // this tick.
                this.count_down_take_cup_to_close = 2;
            }

            // Remember the door sensor detect at least one time.
            if (GetDoorCupSensorOK() == false)
                sensor_detected = true;

            if(just_take_cup ){
                if(count_down_take_cup_to_close>0){
                    count_down_take_cup_to_close--;
                }
                if(count_down_take_cup_to_close==0){
                    // The door is not reported closed yet, so the close is sent again and
                    // rechecked after two more ticks.
                    if(DoorCUPisClose ()) {
                        just_take_cup = false;
                        auto_close_from_cup = false;
                        LogMachine.getInstance().AddLog("CFE-CTL","count_down_take_cup_to_close");
                        xVar.getInstance().AddVar("CheckCupStateDoorCupClose","done");
                        AutoCloseDoorLidStart(10);
                    }else{
                        OpenDoorCup01ms(0,"action remove cup");
                        count_down_take_cup_to_close = 2;
                    }
                }
            }else{
                if(count_down_no_take_cup>0){
                    count_down_no_take_cup--;
                }

                // Close the doors if the cup is not taken before the timeout
                if(count_down_no_take_cup==0 && GetDoorCupSensorOK()==true){
                    LogMachine.getInstance().AddLog("CFE-CTL","CloseAll by timeout "+DeviceManager.getInstance().getMachineState());

                    OpenDoorCup01ms(0,"close by timeout");

                    AutoCloseDoorLidStart(10);

                    // Values here: above 0 counts down, 0 closes once the sensor reads OK, -1
                    // means close was sent and we wait for the door, -2 means finished. Only
                    // positive values are decremented, so -1 and -2 stay put.
                    count_down_no_take_cup=-1;
                }

                LogMachine.getInstance().LogMon("CFE-DOOR","T="+count_down_no_take_cup+" Sensor="+GetDoorCupSensorOK () +" DC="+DoorCUPisClose ());
                if( count_down_no_take_cup == -1 && DoorCUPisClose ()==true)
                {
                    count_down_no_take_cup=-2;
                    xVar.getInstance().AddVar("CheckCupStateDoorCupClose","done");
                    LogMachine.getInstance().AddLog("CFE-CTL","Take cup time-out "+DeviceManager.getInstance().getMachineState());

                    if(DeviceManager.getInstance().getMachineState()== DeviceManager.MACHINE_STATE.MACHINE_STATE_MACHINE_STILL_ERROR) {

                        DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_CUP_CONFUSED_DOUBLE_CHECK,"RemoveCupTimeout");
                        CheckCupOnArm(ArmIDForBrew,"RemoveCupTimeout2 still error");
                        auto_close_from_cup=false;
                    }else {
                        // While brewing, auto_close_from_cup stays true and the count stays at -2,
                        // so later ticks only log on this path.
                        if (DeviceManager.getInstance().stage_brewing() == false) {
                            DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_CUP_CONFUSED_DOUBLE_CHECK,"RemoveCupTimeout");
                            CheckCupOnArm(ArmIDForBrew,"RemoveCupTimeout");
                            auto_close_from_cup=false;
                        }
                    }


                }

            }
        }

    }

    public void TrickForCloseDoor()
    {
        // Shortens the remaining no-take wait to at most 2 ticks. Smaller values, including the -1
        // and -2 states, are left as they are.
        if(this.count_down_no_take_cup>2)
            this.count_down_no_take_cup = 2;
    }
    public void AutoCloseDoorAll()
    {
        just_take_cup = true;
        // The tick may overwrite this 60 with 2 when the confused-and-sensor case does not hold.
        count_down_take_cup_to_close = 60;
        auto_close_from_cup = true;
        LogMachine.getInstance().AddLog("CFE-CTL","AutoCloseDoorAll");
    }

    public void cancel_door_lid()
    {

        auto_close_from_lid = false;
        // -2 is neither decremented nor equal to 0, so no lid close can fire from the old
        // countdown.
        count_down_take_lid_and_straw = -2;
        LogMachine.getInstance().AddLog("CFE-SMD", "Door Lid Disable");
    }
    public void AutoCloseDoorLidStart()
    {
        AutoCloseDoorLidStart(20);
    }
    /**
     * Starts a fresh lid countdown and clears the edge tracking, so edges from an earlier run do
     * not carry over.
     */
    public void AutoCloseDoorLidStart(int time)
    {
        count_down_take_lid_and_straw = time;
        LogMachine.getInstance().AddLog("CFE-CTL","AutoLIDST="+time);
        auto_close_from_lid = true;
        found_fall_edge_lid_door_sensor = false;
        found_rise_edge_lid_door_sensor = false;
        count_up_lid_sensor_found = 0;
    }

    private void trick_door_lid()
    {
        if (auto_close_from_lid == true) {

            // -+-+-+-  lid sensor signal edges
            if(GetDoorLidSensorOK ()==true)
            {
                if( found_rise_edge_lid_door_sensor == true )
                {
                    LogMachine.getInstance().AddLog("CFE-LID","Door="+count_down_take_lid_and_straw);
                    // down detect
                    found_rise_edge_lid_door_sensor = false;
                }
            }else{
                if( found_rise_edge_lid_door_sensor == false )
                {
                    LogMachine.getInstance().AddLog("CFE-LID","__|--- ["+count_up_lid_sensor_found+"]");
                    // up detect
                    found_rise_edge_lid_door_sensor = true;

                    if( count_up_lid_sensor_found >0 ){
                        // Every new rising edge of the lid sensor restarts the countdown at 45
                        // ticks. Both branches use the same value.
                        count_down_take_lid_and_straw = 45;
                    }else {
                        count_down_take_lid_and_straw = 45;

                    }
                    count_up_lid_sensor_found++;
                }
            }
            // -+-+-+- end  lid sensor signal -+-+-+-



            //------------------------------------------------------------
            // Trigger door lid
            //------------------------------------------------------------
            if (count_down_take_lid_and_straw > 0) {
                count_down_take_lid_and_straw--;
            }
            if (count_down_take_lid_and_straw == 0) {
                // -1 keeps the close from firing again on later ticks, since only positive values
                // are decremented.
                count_down_take_lid_and_straw = -1;
                auto_close_from_lid = false;
                if(this.uv_door_lid_enable) {
                    // The close value depends on uv_door_lid_enable, the same choice CloseAllDoor
                    // makes.
                    OpenDoorLib(254, "task door lid");
                }else{
                    OpenDoorLib(  0, "task door lid");
                }
            }

        }
    }



    public void CloseAllDoor()
    {
        // Door Cup close
        OpenDoorCup01ms(0,"CloseAllDoor");

        // Door lid close
        if(this.uv_door_lid_enable) {
            OpenDoorLib(254,"CloseAllDoor");
        }else{
            OpenDoorLib(0,"CloseAllDoor");
        }
    }


    public void IgnoreFallingCupTimeout()
    {
        // The method name differs from the flag, but this sets the value that
        // GetIgnoreAutoSelfTest returns.
        IgnoreAutoSelfTest = true;
    }
    public void ResetIgnoreFallingCupTimeout()
    {
        IgnoreAutoSelfTest = false;
    }
    public boolean GetIgnoreAutoSelfTest()
    {
        return IgnoreAutoSelfTest;
    }


    private boolean DrainPowderEnable;
    private int default_value_count_in_min;
    private int [] CanisterDrainCountDown;
    private int [] CanisterCleanCountDown;
    private int trick_min_count_down;
    /**
     * Acts only when draining is enabled and the brewer is working. The minute counter runs down
     * to 0, then reloads 60.
     */
    private void trick_sch_drain() {
        boolean wr = false;
        if(!DrainPowderEnable)
            return;

        if (BREWER_STAGE_ENUM.BREWER_WORKING == brew_stage) {
            try {
                String str_trig = "";
                if(trick_min_count_down>0)
                    trick_min_count_down--;


                if(trick_min_count_down==0)
                {
                    trick_min_count_down=60;
                    Log.v("CFE-CTL-DN", str_trig);
                }

            }catch (Exception ex)
            {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        }
        if (wr) {
            common.PreferSave();
        }
    }


    public void SetTestDrain(int i)
    {
        // There is no bounds check here, so an index outside the array throws.
        CanisterCleanCountDown[i] = 2;
    }

    public void ReloadValue(int i)
    {
        Log.v("CFE-CTL-DN", "Reload "+ i  );
        try {
                CanisterDrainCountDown[i] = default_value_count_in_min;
                SaveDrainValue(i);
        }catch (Exception ex){}
    }

    private void SaveDrainValue(int i)
    {
        common.setPreferInt("CanisterCount"+i,CanisterDrainCountDown[i]);
    }
    private void LoadDrainSetting()
    {
        for(int i=0;i<this.CanisterDrainCountDown.length;i++)
        {
            CanisterDrainCountDown[i] = common.getPreferInt("CanisterCount"+i);

            LogMachine.getInstance().AddLog("CFE-CTL-DN","Load CanisterCount"+i+" value "+CanisterDrainCountDown[i]);
            // A stored 0 is read as unset and replaced by the default, so a saved 0 does not
            // survive a reload.
            if(CanisterDrainCountDown[i]==0)
                CanisterDrainCountDown[i] = default_value_count_in_min;
        }
    }

    private boolean isChannelPowder(int ch)
    {
        // Channels 0 through 10 inclusive count as powder.
        if(   (ch>=0 && ch<11 ) )
            return true;
        else
            return false;
    }



    private String codeStringCurrentBrew;
    private Recipe.recipes current_brew;
    private Recipe.recipes current_recipe_brew;
    private boolean repack_drink;
    private int brew_time_from_recipe_pack;
    private float final_amount;
    private boolean clean_after_take_cup_flag_from_smd_make_order;

    private boolean clean_with_101_flag;
    private boolean clean_with_102_flag;


    public boolean OrderBrewTest()
    {
        // A missing recipe or product code counts as not a test. The match is a case-sensitive
        // substring.
        if(GetCurrentRecipeBrew() ==null
                || GetCurrentRecipeBrew().product_code == null
                || GetCurrentRecipeBrew().product_code.contains("test")==false) {
            return false;
        }else {
            return true;
        }
    }



    public String GetCodeStringCurrentBrew() {
        return codeStringCurrentBrew;
    }
    public float GetAmountFinal()
    {
        return this.final_amount;
    }


    public boolean RepackOK()
    {
        return this.repack_drink;
    }

    public Recipe.recipes GetCurrentRecipeBrew() {
        return this.current_recipe_brew;
    }
    public Recipe.recipes GetCurrentRecipeBrewAlternate() {
        return this.current_brew;
    }


    public boolean CleanEspressoAfterTakeCup2()
    {
        return clean_with_102_flag;
    }
    public void   Reset_CleanEspressoAfterTakeCup2()
    {
        clean_with_102_flag = false;
    }
    public boolean CleanEspressoAfterTakeCup101()
    {
        return clean_with_101_flag;
    }
    public void Reset_CleanEspressoAfterTakeCup101()
    {
        clean_with_101_flag = false;
    }
    public boolean CleanAfterTakeCup()
    {
        return clean_after_take_cup_flag_from_smd_make_order;
    }

    public int get_brew_time_from_recipe_pack_msec()
    {
        return brew_time_from_recipe_pack;
    }
    public void  add_brew_time_from_recipe_pack_msec(int sec)
    {
        // Seconds are stored as milliseconds, so adding 5 adds 5000. The log shows the total in
        // whole seconds, truncated.
        brew_time_from_recipe_pack+=sec*1000;
        LogMachine.getInstance().AddLog("CFE-CTL-TIME","Brew time add "+sec+" sec => " +(brew_time_from_recipe_pack/1000));
    }

    private BREWER_STAGE_ENUM brew_stage = BREWER_STAGE_ENUM.BREWER_INIT_E;


}
