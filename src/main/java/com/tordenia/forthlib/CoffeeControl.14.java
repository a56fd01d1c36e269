package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;

/**
 * Receives brewer board status reports over serial and maps each status code onto coffee_code and
 * coffee_produce. It also builds command frames for the powder and syrup channels.
 */
public class CoffeeControl  implements ParserCallback.SerialReturn
{
    /**
     * Last status pair seen. Both start at 0, so a first report of 0/0 does not count as a change.
     */
    private int save_bb;
    private int save_value;
    public String LastCoffeeStatus;

    public COFFEE_CURRENT_RUNNING_CODE_E coffee_code;
    private COFFEE_BEVERAGE_PRODUCE coffee_produce;
    private SerialMgr serial_mgr;
    private boolean debug = false;
    private boolean flag_success;
    public boolean flag_cup_to_customer;
    private int order_index_make;

    public enum BREWING_MODE_ENUM{
        BREWING_MODE_ORIGINAL_CHINA,
        BREWING_MODE_DLP_SW_FORTH
    }

    private boolean DoorCupOpenUp;

    public boolean DoorCUPClose;
    public boolean DoorCUPClose_Alternate;
    private boolean flag_wait_success;

    public boolean GetDoorCupOpenUp(){
        return DoorCupOpenUp;
    }

    /**
     * Reports closed only when both DoorCUPClose_Alternate and DoorCUPClose are set. Either flag
     * alone reads as open.
     */
    public boolean DoorCUPisClose(){
        if(!DoorCUPClose_Alternate){
            return false;
        }
        return DoorCUPClose;
    }

    private int ArmIDForBrew;

    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
    /**
     * brew_command is the length passed to dlp_send. brew_command_byte sizes the frame buffer so
     * index 6 exists for the TID.
     */
    private int brew_command = 6;
    private int brew_command_byte = 7;
    private boolean tid_cmd_enable = false;
    /**
     * Status 0x82 during the self-test check cuts this down to 1.
     */
    private int count_retry_self_test = 75;

    /**
     * Sets the powder recovery wait from the current backoff step: step 0 waits 300 s, 1 waits 900
     * s, 2 waits 3600 s, 3 waits 10800 s, and 4 or more waits 21600 s. This method never advances
     * the step.
     */
    public void PowderTrickTest(String iTest)
    {
        str_powder_test = iTest;
        LogMachine.getInstance().AddLog("CFE-TEST","cmd ="+str_powder_test);
        count_down_check_error_powder_and_tower = 60;
        if(count_up_next_delay_powder_and_tower == 0) {
            count_down_recovery_powder_and_tower = 60 * 5;//5 min
        }else if(count_up_next_delay_powder_and_tower == 1) {
            count_down_recovery_powder_and_tower = 60 * 15; //15 min
        }else if(count_up_next_delay_powder_and_tower == 2) {
            count_down_recovery_powder_and_tower = 60 * 60; // 1 hour
        }else if(count_up_next_delay_powder_and_tower == 3) {
            count_down_recovery_powder_and_tower = 60 * 60 * 3; //3 hours
        }else {
            count_down_recovery_powder_and_tower = 60 * 60 * 6; //6 hours
            DeviceManager.getInstance().StatusLog("PWD:test:6");
        }

       // The give-up error fires only from step 5 on, one step after the wait has already reached
       // its 6 hour ceiling.
       if(count_up_next_delay_powder_and_tower > 4) {

           backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
       }
        LogMachine.getInstance().AddLog("CFE-REC","Powder Start="+count_down_recovery_powder_and_tower+" step="+count_up_next_delay_powder_and_tower);
    }

    private int count_down_check_error_powder_and_tower;
    private int count_down_recovery_powder_and_tower;
    private int count_up_next_delay_powder_and_tower;

    private int count_down_check_error_water_pump2;
    private int count_down_recovery_water_pump2;
    private int count_up_next_delay_test_water_pump2;

    public String str_powder_test;

    /**
     * Re-enables powder channels 1 to 11 with the same reason and error code on each.
     */
    private void enable_powder_all(String iReason,int iError){
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_1, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_2, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_3, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_4, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_5, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_6, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_7, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_8, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_9, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_10, iReason,iError);
        Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_POWDER_11, iReason,iError);
    }
    private void enable_all_blender(String iReason){
        Recipe.getInstance().GetMaterial().__enable_material_none_brew(Material.BlenderID,"mix",iReason);
    }

    /**
     * Sets the ice water pump recovery wait from the backoff step: 15 s, then 60 s, then 120 s,
     * then 21600 s for step 3 and above. The error check window is always 600 s.
     */
    public void __ice_call_error_tricker() {
        count_down_check_error_water_pump2 = 60 * 10;
        if(count_up_next_delay_test_water_pump2 == 0) {
            count_down_recovery_water_pump2 = 15; //15sec
        }else if(count_up_next_delay_test_water_pump2 == 1) {
            count_down_recovery_water_pump2 = 60; //1 mins
        }else if(count_up_next_delay_test_water_pump2 == 2){
            count_down_recovery_water_pump2 = 60 * 2;// 2 mins
        }else if (count_up_next_delay_test_water_pump2 == 3){
            count_down_recovery_water_pump2 = 60 * 60 * 6;//6 hour
        }else if (count_up_next_delay_test_water_pump2 == 4){
            count_down_recovery_water_pump2 = 60 * 60 * 6;//6 hour
        }else if (count_up_next_delay_test_water_pump2 == 5){
            count_down_recovery_water_pump2 = 60 * 60 * 6;//6 hour
        }else if (count_up_next_delay_test_water_pump2 == 4){
            count_down_recovery_water_pump2 = 60 * 60 * 6;//6 hour
        }else if (count_up_next_delay_test_water_pump2 == 5){
            count_down_recovery_water_pump2 = 60 * 60 * 6;//6 hour
        }else         count_down_recovery_water_pump2 = 60 * 60 * 6; //6 hour
        // The give-up error fires only once the step exceeds 6, well after the wait has reached
        // its 6 hour ceiling.
        if(count_up_next_delay_test_water_pump2 > 6) {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
        }

        LogMachine.getInstance().AddLog("CFE-REC","Water ice pump Start="+count_down_recovery_water_pump2+" step="+count_up_next_delay_test_water_pump2);
        DeviceManager.getInstance().StatusLog("WP:ICE");
    }

    // Handles a status report from the brewer board: iStatus is the status code, iValue its argument.
    private void SetBrewCoffeeMachineStatus(byte iStatus, byte iValue){
        // Both bytes are sign-extended, so status 0x82 arrives as -126 and the case labels for
        // high codes must be negative. Only the log masks with 0xff.
        int value = iValue;
        boolean change = false;
        int bb = iStatus;
        // State is updated on every report, but the per-case logs guarded by change appear only
        // when the status/value pair differs from the previous report.
        if(save_bb != bb || save_value != value){
            change = true;
            save_bb = bb;
            save_value = value;
            LogMachine.getInstance().AddLog("CFE-CTL-STATUS", " "
                    + String.format(" 0x%X: 0x%X", save_bb & 0xff, save_value & 0xff)
                    + " => " + String.format(" 0x%X: 0x%X", iStatus, iValue));
        }
        // Every report is sent to the monitor log, repeated or not.
        LogMachine.getInstance().LogMonitor("CFE-CTL", "NEW: MachineStatus "
                + String.format("0x%X", iStatus) + "|" + String.format("0x%X", iValue));
        switch (bb){
            case -126: // 0x82
                coffee_produce.setValue((byte) 22);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", " P=" + coffee_produce.venum);
                }
                if(debug){
                    Log.v("CFE-CTL", "Status 130 ");
                }
                // A 0x82 seen during the self-test check leaves exactly one retry, and only if any
                // were left.
                if(get_brew_stage() == BREWER_STAGE_ENUM.BREWER_SELF_TEST_CHECK && count_retry_self_test > 0){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "selt-test-cnt=" + count_retry_self_test);
                    count_retry_self_test = 1;
                }
                break;
            case -76: // 0xB4
                MACHINE_STATUS_180_E.hw_set_value((byte) value);
                LogMachine.getInstance().AddLog("MC-STS", "" + MACHINE_STATUS_180_E.GetString());
                break;
            case -3: // 0xFD
            {
                LogMachine.getInstance().AddLog("CFE-CTL", " Cup to customer");
                xVar.getInstance().AddVar("MOVE_CUP_TO_DOOR", "true");
                // Once the cup goes to the customer the brew countdown is capped at 4. For
                // example, 30 becomes 4, while 3 stays 3.
                if(DeviceManager.brew_time_count_down > 4){
                    DeviceManager.brew_time_count_down = 4;
                }
                flag_cup_to_customer = true;
                getInstance().brew_forth_get_material_use();
                break;
            }
            case -2: // 0xFE
                // flag_wait_success only changes the log text. A trailing dot marks a repeated
                // 0xFE.
                if(flag_wait_success){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "DrinkOK.");
                }else{
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "DrinkOK");
                }
                flag_wait_success = true;
                coffee_produce.setValue((byte) 2);
                // flag_success is cleared by status 5, so this line is logged once for the first
                // 0xFE after each status 5.
                if(!flag_success){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "DrinkOK With flag");
                    flag_success = true;
                }
                break;
            case 1:
                coffee_code.setValue((byte) 0);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                break;
            case 2:
                coffee_code.setValue((byte) 26);
                coffee_produce.setValue((byte) 0);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                break;
            case 3:
                coffee_code.setValue((byte) 3);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                break;
            case 5:
                coffee_code.setValue((byte) 3);
                coffee_produce.setValue((byte) 11);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                // Status 5 re-arms the success flag for the next 0xFE report.
                flag_success = false;
                break;
            case 6:
                StartLidTimeout("Ready to brew");
                // With fast cup prepare enabled the cup trigger replaces the slot update.
                // Otherwise ArmIDForBrew is 1-based, so it must be at least 1 and no larger than
                // the arm_ch length.
                if(DeviceManager.enable_process_arm && DeviceManager.enable_fast_prepare_cup){
                    tricker_cup_ready_to_brew();
                }else if(DeviceManager.enable_process_arm){
                    DeviceManager.getInstanceHW().arm_ch[ArmIDForBrew - 1].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_RUNNING);
                }
                coffee_produce.setValue((byte) 12);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "P=" + coffee_produce.venum);
                }
                break;
            case 7:
                coffee_code.setValue((byte) 1);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                break;
            case 8:
                coffee_code.setValue((byte) 2);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                break;
            // Status 9 sets the code without logging, even on change.
            case 9:
                coffee_code.setValue((byte) 27);
                break;
            case 11:
                coffee_code.setValue((byte) 11);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                // Only statuses 11 to 21 and 40 store the value as the order index. Values of 0x80
                // and above arrive negative.
                order_index_make = value;
                break;
            case 12:
                coffee_code.setValue((byte) 12);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 13:
                coffee_code.setValue((byte) 13);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 14:
                coffee_code.setValue((byte) 14);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 15:
                coffee_code.setValue((byte) 25);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 16:
                coffee_code.setValue((byte) 29);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 17:
                coffee_code.setValue((byte) 30);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 18:
                coffee_code.setValue((byte) 31);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 19:
                coffee_code.setValue((byte) 32);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 20:
                coffee_code.setValue((byte) 33);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 21:
                coffee_code.setValue((byte) 5);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 40:
                coffee_code.setValue((byte) 4);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                order_index_make = value;
                break;
            case 100:
            case 101:
            case 105:
            case 106:
                coffee_code.setValue((byte) 8);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                break;
            case 112:
            case 113:
            case 114:
                coffee_code.setValue((byte) 10);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum);
                }
                break;
            case 120:
                coffee_code.setValue((byte) 16);
                coffee_produce.setValue((byte) 20);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                if(debug){
                    Log.v("CFE-CTL", "Status 120 ");
                }
                break;
            case 121:
                coffee_code.setValue((byte) 16);
                coffee_produce.setValue((byte) 21);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                if(debug){
                    Log.v("CFE-CTL", "Status 121 ");
                }
                break;
            case 122:
                coffee_code.setValue((byte) 17);
                coffee_produce.setValue((byte) 21);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                if(debug){
                    Log.v("CFE-CTL", "Status 122 ");
                }
                break;
            case 123:
                coffee_code.setValue((byte) 18);
                coffee_produce.setValue((byte) 21);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                if(debug){
                    Log.v("CFE-CTL", "Status 123 ");
                }
                break;
            case 124:
                coffee_code.setValue((byte) 19);
                coffee_produce.setValue((byte) 21);
                if(change){
                    LogMachine.getInstance().AddLog("CFE-CTL-TH", "S=" + coffee_code.venum + " P=" + coffee_produce.venum);
                }
                if(debug){
                    Log.v("CFE-CTL", "Status 124 ");
                }
                break;
            // Unknown codes leave coffee_code and coffee_produce untouched but still refresh
            // LastCoffeeStatus below.
            default:
                break;
        }
        // Rebuilt after every report, whatever the code, from the singleton's current produce
        // text.
        LastCoffeeStatus = "\u0e23\u0e30\u0e1a\u0e1a = \u0e1e\u0e23\u0e49\u0e2d\u0e21 , " + getInstance().GetCurrentProduce();
    }

    /**
     * Sent only in DLP_SW_FORTH mode; in any other mode the call does nothing. The time is written
     * as a short starting at index 3, and only the first 5 bytes go out: header, 0x02, channel,
     * and the two time bytes.
     */
    public void PowderOn(int iChannel,int iTimeOnSec){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[10];
            dat[0] = (byte) 0x82;  // 130
            dat[1] = (byte) 0x02;
            dat[2] = (byte) iChannel;
            common.shortToByteArray(iTimeOnSec, dat, 3);
            Log.v("CFE-CTL", "NEW: Powder ON channel " + iChannel + " " + iTimeOnSec+" sec");
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 5);
            }
        }
    }

    /**
     * The 0x6B frames share one layout: dat[1] is the sub-command, dat[2] the channel or position,
     * and dat[3] the action. dat[4] and dat[5] carry parameters, and dat[6] carries the TID or
     * stays 0.
     */
    public void PowderMove(int iChannel){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x07;
            dat[2] = (byte) iChannel;
            dat[3] = (byte) 0x01;
            if(tid_cmd_enable) {
                // A new TID is drawn before reading it, so each frame carries a fresh id truncated
                // to one byte.
                NextTID("PWMOVE");
                dat[6] = (byte)getTID();
            }

            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Powder Move channel " + iChannel);
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }

    /**
     * Same sub-command 0x0F as PowderPay, with the position taken from the caller and dat[3] fixed
     * at 0.
     */
    public void PowderMoveDrivePosition(int iPosition){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x0F;
            dat[2] = (byte) iPosition;
            dat[3] = (byte) 0x00;
            if(tid_cmd_enable) {
                NextTID("PDMOVEPS");
                dat[6] = (byte)getTID();
            }

            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Powder posi " + iPosition);
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }
    /**
     * Sub-command 0x0F with the position fixed at 3. The caller's value goes into dat[3].
     */
    public void PowderPay(int is01){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x0F;
            dat[2] = (byte) 0x03;
            dat[3] = (byte) is01;
            if(tid_cmd_enable) {
                NextTID("PDPAY");
                dat[6] = (byte)getTID();
            }

            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Powder sec01 " + is01);
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }



    public void SyrubOn(int iChannel,int iTimeOnSec){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x0B;
            dat[2] = (byte) iChannel;
            dat[3] = (byte) 0x01;
            // The time is sent in tenths of a second, so 2 s becomes 20. It must be at most 25 s,
            // since 26 s gives 260, which truncates to 4.
            dat[4] = (byte) (iTimeOnSec * 10); // *0.1 sec
            if(tid_cmd_enable) {
                NextTID("SYRUPON");
                dat[6] = (byte)getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Syrup Out ON channel " + iChannel + " " + iTimeOnSec+" sec");
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }
    /**
     * Takes two channel bytes, so the array needs at least 2 elements. Unlike the int overload,
     * the time is sent in whole seconds under sub-command 0x13.
     */
    public void SyrubOn(byte[] iChannel,int iTimeOnSec){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x13;
            dat[2] = (byte) iChannel[0];
            dat[3] = (byte) iChannel[1];
            dat[4] = (byte) 0x01;
            dat[5] = (byte) iTimeOnSec;
            if(tid_cmd_enable) {
                NextTID("SYRUPON2");
                dat[6] = (byte)getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Syrup Out ON channel "
                    + String.format("0x%X,0x%X", iChannel[0], (byte) iChannel[1])
                    + " " + iTimeOnSec+" sec");
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
        }
    }
    /**
     * Same sub-command 0x0B as SyrubOn(int,int), with action 0x02 selecting revise. The time is in
     * whole seconds, not tenths, and must fit in one byte.
     */
    public void SyrubRevise(int iChannel,int iReviseSec){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x0B;
            dat[2] = (byte) iChannel;
            dat[3] = (byte) 0x02;
            dat[4] = (byte) iReviseSec; // sec
            if(tid_cmd_enable) {
                NextTID("SYRUPREV");
                dat[6] = (byte)getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Syrup Revise ON channel " + iChannel + " : " + iReviseSec+" sec");
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }
    /**
     * Sub-command 0x0E. The time is in whole seconds and must fit in one byte.
     */
    public void SyrubPumpSet2On(int iChannel,int iTimeOnSec){

        if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte) 0x6B;
            dat[1] = (byte) 0x0E;
            dat[2] = (byte) iChannel;
            dat[3] = (byte) 0x01;
            dat[4] = (byte) iTimeOnSec;
            if(tid_cmd_enable) {
                NextTID("SYRUPPUMP2");
                dat[6] = (byte)getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Bubble Out ON channel " + iChannel + " " + iTimeOnSec+" sec");
            {
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }
}
