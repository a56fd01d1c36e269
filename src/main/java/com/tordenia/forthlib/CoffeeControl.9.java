package com.tordenia.forthlib;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;

/**
 * Keeps the latest state reported by the brewing board over serial and turns its packets into
 * flags, logs, saved keys and machine error events.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {
    /**
     * Index into weight_arm for the bean scale reading. It is kept apart from the arm weights at
     * 0..3.
     */
    public static int BEAN_WEIGHT_SCALE_INDEX = 15;
    private boolean DoorCupOpenUp;
    private boolean SetCalAck;
    private boolean SetZeroAck;
    private boolean __arm_closed;
    private int __channel_lid_last_pay;
    private byte __cup_slot_c1_status;
    private int __espresso_brewtime_msec;
    private byte __make_drink_status;
    private int __tid_8b;
    private boolean ack_94;
    public boolean arm_closed;
    public boolean arm_closed_changed;
    private int can_err_rx_count;
    private int can_err_tx_count;
    private int clean_last_channel;
    private boolean clean_last_status;
    private int count_down_self_test_for_show_xml;
    private String cup_c1_string_status;
    public boolean cup_confused_check[];
    private int cup_found_at_sensor;
    public boolean cup_on_arm[];
    private byte cup_slot_c1_status;
    public int current_water_temperature;
    public int current_water_temperature2;
    private float current_weight;
    private byte[] dat6C;
    private byte[] dat_6B_check_cup;
    private byte[] dat_80;
    private byte[] dat_84;
    private byte[] dat_91;
    private byte[] dat_B6;
    private byte[] dat_BB;
    private byte[] dat_a0;
    private byte[] dat_a2;
    private byte[] dat_bd;
    private byte[] dat_smd_94;
    private boolean detect_ack84_with_motor_type_3;
    private int door_cup_sensor_uptime;
    private int door_lid_sensor_uptime;
    private float espresso_bean_weight;
    private int espresso_brewtime_msec;
    private boolean espresso_water_30ml;
    private int espresso_water_record;
    private boolean flag_brew_change;
    private int grinder_door;
    private boolean have_clean_noti;
    public int last_brew_encoder_count;
    public boolean log_message_maked_abnormal;
    private byte make_drink_status;
    private boolean make_drink_status_change;
    private boolean make_drink_status_flag_detect_for_change;
    private Material.materialInfo mat_lid;
    private int message_counter;
    private int message_counter_save;
    public boolean preview_byte20Flag_b20_door_lid_bot;
    private int previse_with_door;
    private int save_bb;
    private int save_value;
    private SerialMgr serial_mgr;
    public boolean was_make_epresso;
    public int with_door;
    private boolean debug = false;
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
    private boolean tid_cmd_enable = false;
    private byte[] dat_6B_cup = null;
    private byte[] dat_6B_lid = null;
    private byte[] dat_6D = null;
    private byte[] dat_6B_cup_fall = null;
    /**
     * Parallel to dat_bd_str: flag bit 0x01 is top, 0x02 bottom, 0x04 front, 0x08 ice, matched by
     * index in the 0xBE handler.
     */
    private byte[] dat_bd_flag = {0x01, 0x02, 0x04, 0x08};
    private boolean[] dat_bd_result = new boolean[8];
    private String[] dat_bd_str = {"top", "bottom", "front", "ice"};
    public int with_cup = 0;
    public int cup_confused = 0;
    private int ARM_MODEL_MAX = 0;
    /**
     * Sized for 8 arms, so ARM_MODEL_MAX must not exceed 8 or the arm loop overruns it.
     */
    public boolean __prev_cup_on_arm[] = new boolean[8];
    public String version = "";
    private BREWER_STAGE_ENUM brew_stage = BREWER_STAGE_ENUM.BREWER_INIT_E;
    public String __version = "";
    public boolean switch_hw_elock_found = false;
    public boolean have_lid2 = false;
    public boolean bean_canister_rotation_two_way = false;
    private int hw_slot_lid;
    private int __hw_slot_lid;
    private int count_down_update_lid_status;
    private boolean[] have_lid_in_slot;
    private boolean[] __have_lid_in_slot;
    private boolean self_test_pass;
    private boolean have_get_version;
    private int count_get_status_recv;
    private long LastRecvPackage;
    private int count_down_a0;
    private boolean cup_on_arm_reset_flag;
    public boolean arm_module_disc_switch_found;
    public boolean DoorCUPClose;
    public boolean DoorCUPClose_Alternate;
    private int door_cup_close_delay_update;
    public boolean DoorLidIsClose;
    public boolean DoorLidIsOpen;
    public boolean byte20Flag[];
    private int LimitSwFrontDoor;
    private int __LimitSwFrontDoor;
    public boolean case_box_opened;
    public int with_door_cash;
    public boolean have_lid_at_door;
    public boolean __have_lid_at_door;
    private int CountDownVersionWhenStillBootloader;
    private boolean selt_test_req;
    private byte SaveMajorVersion, SaveMinorVersion;
    private long last_main_gain_change_status;
    public boolean just_open_door_flag;
    public boolean just_close_door_flag;
    public int count_up_bus_fail;
    private int count_up_lid_still_at_door;
    private int count_up_reset_flag;
    private int version_check;
    private int version_check2;
    public byte byte_dat_21, __byte_dat_21, byte_dat_22;
    private byte __byte_dat_22;
    private boolean save_log_weight_scale_enable;
    public byte elock_byte;
    public byte __prev_elock_byte;
    private boolean need_self_test;
    public String LastWhipSpinEnc;

       ///////////////////////////////////Process  ///////////////////////////////
    public  boolean NewCallback(byte cmd, byte []dat, int len) {
        // Handles one parsed board packet: cmd is the command byte and dat its payload.
        // Notifications are acknowledged with DLP_ACK_NOTI. Replies to our own requests clear the
        // pending request buffer instead. Fields prefixed with __ hold the previous value for
        // change detection.
        try {
          // Any other brewing mode returns at once, so nothing is parsed and no ACK is sent.
          if (brewing_mode != BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
                return true;
            }
            if (debug) {
                Log.v("CFE-CTL", "GOT DLP = " + String.format("0x%X", cmd));
            }
            //
            if (cmd == 0x02) {
                // Once a version has been seen, have_get_version is cleared below. After that,
                // every repeated 0x02 counts down: starting from 4, the fourth repeat reaches 0 in
                // the same call and restarts the serial link. A countdown still at its default 0
                // restarts on the very first repeat.
                if (have_get_version)
                {
                    CountDownVersionWhenStillBootloader = 4;
                }
                else
                {
                    if (CountDownVersionWhenStillBootloader > 0)
                    {
                        CountDownVersionWhenStillBootloader--;
                        Log.v("CFE-CTL", "Got Version " + version  + " with=" +have_get_version);
                        LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again");
                        need_self_test = true;
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BOARD_REBOOT_ESPRSSO.OnEvent(true);
                    }
                    if (CountDownVersionWhenStillBootloader == 0)
                    {
                        CountDownVersionWhenStillBootloader = 4;
                        serial_mgr.SerialGotoInit();
                        LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again!!!");
                        serial_mgr.DLP_ACK_NOTI((byte) 0x02);
                        need_self_test = true;
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " restart");
                    }
                }
               
                have_get_version = false;
                // The bytes are signed, so a part above 127 prints as a negative number.
                __version = (int) dat[0] + "." + (int) dat[1];
                SaveMajorVersion = dat[0];
                SaveMinorVersion = dat[1];
                // A new version starts every lid slot as present until the board reports
                // otherwise.
                __have_lid_in_slot = new boolean[8];
                __have_lid_in_slot[0] = true;
                __have_lid_in_slot[1] = true;
                __have_lid_in_slot[2] = true;
                __have_lid_in_slot[3] = true;
                __have_lid_in_slot[4] = true;
                __have_lid_in_slot[5] = true;
                __have_lid_in_slot[6] = true;
                __have_lid_in_slot[7] = true;
                version =  "BREWFTH." + (int) dat[0] + "." + (int) dat[1];
                //
                version_check = SaveMajorVersion * 100 + SaveMinorVersion;
                version_check2 = SaveMajorVersion * 1000 + SaveMinorVersion;
                LogMachine.getInstance().AddLog("CFE-VER", "Version " + version + " ver=" + version_check + " ," + version_check2);
                // The tid command set turns on from 357 and is never turned off in this handler.
                if (version_check >= 357)
                    {
                        tid_cmd_enable = true;
                    }
               
            } else  if (cmd == (byte)0x9b) {
                serial_mgr.DLP_ACK_NOTI((byte) 0x9b);
            }
            //
            else if (cmd == (byte)0x9a) {
                serial_mgr.DLP_ACK_NOTI((byte) 0x9a);
                Log.v("CFE-CTL", "CMD 0x9A = " + (int) dat[0]);
                //
                if (selt_test_req){
                    LogMachine.getInstance().AddLog("CFE-CTL", "Self-test 0x9A = " + (int) dat[0]);
                    selt_test_req = false;
                    LastRecvPackage = System.currentTimeMillis();
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SELF_TEST_TIMEOUT.OnEvent(false);
                    try {
                        // The payload is dat[0] for the result, then four 4-byte version blocks at
                        // offsets 1, 5, 9 and 13. All four are built before any is stored, so
                        // mcu_version_list is either fully updated or left as it was. The
                        // self-test result below is applied even if this block throws.
                        if (dat.length > 8) {
                            int start = 1;
                            __mcu_version esp = new __mcu_version("esp board", dat, start);
                            start += 4;
                            __mcu_version top = new __mcu_version("top board", dat, start);
                            start += 4;
                            __mcu_version btm = new __mcu_version("bottom board", dat, start);
                            start += 4;
                            __mcu_version frd = new __mcu_version("front door board", dat, start);
                            mcu_version_list[0] = esp;
                            mcu_version_list[1] = top;
                            mcu_version_list[2] = btm;
                            mcu_version_list[3] = frd;
                            ///////
                            if (esp.bootloader_major == 3)
                            {
                                common.SaveKey("/cfg/hardware_generation_config", "1");
                            }
                            else
                            if (esp.bootloader_major == 4)
                                {
                                    common.SaveKey("/cfg/hardware_generation_config", "2");
                                }
                            else
                            if (esp.bootloader_major == 5)
                                {
                                    common.SaveKey("/cfg/hardware_generation_config", "3");
                                }
                            else
                            if (esp.bootloader_major == 10)
                                {
                                    common.SaveKey("/cfg/hardware_generation_config", "4");
                                }
                            else
                            if (esp.bootloader_major == 11)
                                {
                                    common.SaveKey("/cfg/hardware_generation_config", "5");
                                }
                                // This call sits outside the if/else chain above, so it runs for
                                // every bootloader major value, including ones that save no
                                // generation key.
                                trick_enable_esp_module_version2();
                        }
                    }
                    catch (Exception ex) {
                        LogMachine.getInstance().LogMon("CFE-CTL", Log.getStackTraceString(ex));
                    }
                    // 1 means pass and 3 means fail. Any other result leaves the stage and
                    // self_test_pass unchanged, even though the request flag is already cleared.
                    if (dat[0] == 1) {
                        self_test_pass = true;

                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST_OK, " ok  ");
                    } else if (dat[0] == 0x3) {
                        self_test_pass = false;
                        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST_FAIL, " fail");

                    }
                }
                else
                {
                    LogMachine.getInstance().AddLog("CFE-CTL", "Self-test 0x9A = Wrong!" + (int) dat[0]);
                }
            }
            else if ((cmd == (byte)0x60) || 
                    (cmd == (byte)0x61)) {
                // 0x60 and 0x61 share the same handling, and the receive time is stamped before
                // any parsing.
                LastRecvPackage = System.currentTimeMillis();
                Log.v("CFE-CTL", "Get status 0x60");
                
            // Only the older layout is parsed here. The status summary after this block runs
            // either way.
            if (enable_new_protocol == false) {
                try {
                    LogMachine.getInstance().SetMonitor(14, "Dat len = " + dat.length);
                    message_counter = ((int) dat[0] & 0xFF);
                    // The counter is unsigned 0..255 and a gap is only logged, never acted on. The
                    // wrap from 255 to 0 is logged as a gap too, because 255 + 1 gives 256, not 0.
                    if ((message_counter_save + 1) == message_counter) {
                        Log.v("CFE-CTL", "Num = " + message_counter);
                    } else {
                        Log.v("CFE-CTL", "!!! " + message_counter_save + " <> " + message_counter);

                    }
                    message_counter_save = message_counter;
                    MachineFailNumber = 0;
                    MachineFailNumber = ((int) dat[1] & 0xFF);
                    fail_number[0] = (int) dat[1] & 0xFF;
                    MachineFailNumberExtend = 0;
                    MachineFailNumberExtend = ((int) dat[2] & 0xFF);
                    /////

                    if (DeviceManager.getInstance().IsSimulation() == false) {

                        // Error codes are checked only on real hardware, while WORKING, and with
                        // page_process_error set.
                        if (get_brew_stage() == BREWER_STAGE_ENUM.BREWER_WORKING) {
                            if (DeviceManager.page_process_error) {
                                CheckErrorCode(MachineFailNumber, MachineFailNumberExtend);
                            }
                        }
                    }
                    // dat[6] lands at bit offset 0 and dat[3] at offset 24, so the four error
                    // bytes are taken in reverse order.
                    bitToByte(biterror, 0, dat[6]);
                    bitToByte(biterror, 8, dat[5]);

                    bitToByte(biterror, 16, dat[4]);
                    bitToByte(biterror, 24, dat[3]);
                    // dat[10] is read only from 5013 up. make_drink_status_change lasts one
                    // packet, but the detect and brew-change flags are only ever set in this
                    // method, never cleared.
                    if (get_check_version_4digit() >= 5013)
                    {
                        Log.v("CFE-CTL-BREW","dat[10]= "+ (int)dat[10]);
                        make_drink_status = dat[10];
                        if (__make_drink_status != make_drink_status) {
                            LogMachine.getInstance().AddLog("CFE-CTL-BREW", "msts= " + (int) dat[10]);
                            make_drink_status_change = true;
                            make_drink_status_flag_detect_for_change = true;
                            flag_brew_change = true;
                        }
                        else
                        {
                            make_drink_status_change = false;
                        }
                        __make_drink_status = make_drink_status;
                    }
                    if (debug) {
                        Log.v("CFE-CTL", GetBitStatus(biterror));
                    }

                    SetBrewCoffeeMachineStatus(dat[11], dat[12]);
                    // Signed bytes, so counts above 127 read as negative.
                    can_err_tx_count = dat[13]; //reg 13
                    can_err_rx_count = dat[14]; //reg 14
                    ////c1 cup
                    if (get_check_version_4digit() >= 8000)
                    {
                        cup_slot_c1_status = (byte)(dat[19] & 0xFF);
                        if (cup_slot_c1_status != __cup_slot_c1_status)
                        {
                            LogMachine.getInstance().AddLog("CFE-CUP1", "dat[19]=" + (int)dat[19]);
                        }
                        __cup_slot_c1_status = cup_slot_c1_status;
                        // A byte 0xFF reads as -1, so it is masked before comparing. 0xFF means no
                        // C1 slot, 1 to 3 select a state text, and other non-zero values keep the
                        // previous text. The slot key is saved only while the text is still null,
                        // so once per object.
                        if ((cup_slot_c1_status & 0xFF) == 0xFF)
                         {
                                DeviceManager.enable_hardware_cup_c1_with_slot = false;
                                if (cup_c1_string_status == null) {
                                    common.SaveKey("/cfg/hardware_cup_c1_with_slot", "0");
                                }
                                cup_c1_string_status = " not";
                          }
                          else if (cup_slot_c1_status != 0)
                         {
                            DeviceManager.enable_hardware_cup_c1_with_slot = true;
                            if (cup_c1_string_status == null) {
                                common.SaveKey("/cfg/hardware_cup_c1_with_slot", "1");
                            }
                            if (cup_slot_c1_status == 1) {
                                cup_c1_string_status = "have-cup";
                            }
                            if (cup_slot_c1_status == 2) {
                                cup_c1_string_status = "cup-are-empty";
                            }
                            if (cup_slot_c1_status == 3) {
                                cup_c1_string_status = "moving";
                            }
                         }
                          else
                          {
                            //idle
                              cup_c1_string_status = "idle";
                          }
                    }
                    //
                  
                    ///////////////////// Door
                   LimitSwFrontDoor = 0;
                    if (get_check_version_4digit() >= 7007)
                    {
                        
                        LimitSwFrontDoor = dat[20];
                        // The front door byte is decoded only when it changes. The reset at the
                        // end of this handler sets the previous value to -1 every eighth packet,
                        // which forces a fresh decode even with no change.
                        if (__LimitSwFrontDoor != LimitSwFrontDoor) {

                            //
                            byte20Flag = new boolean[8];
                            bitToBoolean(dat[20], byte20Flag);
                            LogMachine.getInstance().AddLog("CFE-DOOR", "B20 =" + (int) dat[20] + " CT=" + byte20Flag[0]+",CB="+byte20Flag[1]+",LT="+byte20Flag[2]+",LB="+byte20Flag[3]+",b4="+byte20Flag[4]+",b5="+byte20Flag[5]+",b6="+byte20Flag[6]+",b7="+byte20Flag[7]+",cntlid="+count_up_lid_still_at_door);
                            ///////////
                            if (byte20Flag[0] == true) {
                                xVar.getInstance().AddVar("DoorCupPosition", "top");
                            } else if (byte20Flag[1] == true) {
                                xVar.getInstance().AddVar("DoorCupPosition", "bottom");
                            } else {
                                xVar.getInstance().AddVar("DoorCupPosition", "-");
                            }
                            if (byte20Flag[2] == true) {
                                xVar.getInstance().AddVar("DoorLidPosition", "top");
                            } else if (byte20Flag[3] == true) {
                                xVar.getInstance().AddVar("DoorLidPosition", "bottom");
                                //
                                if (preview_byte20Flag_b20_door_lid_bot != byte20Flag[3]) {
                                    LogMachine.getInstance().AddLog("CFE-DOOR", "LID bottom change " + have_lid_at_door);
                                    if (have_lid_at_door) {
                                        count_up_lid_still_at_door++;
                                        if (count_up_lid_still_at_door > 9) {
                                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DETECT_LID_ABNORMAL.OnEvent(true);
                                        }
                                        //
                                        xVar.getInstance().AddVar("DoorLidSensorDetect", "true");
                                    }
                                }
                            } else {
                                xVar.getInstance().AddVar("DoorLidPosition", "-");
                            }
                            ///
                            preview_byte20Flag_b20_door_lid_bot = byte20Flag[3];
                            //////////
                            if (byte20Flag[5] == true) {
                                //Detect Cup on DoorCup path
                                sensor_door_cup_ok = false;
                                if (flag_cup_to_customer) {
                                    if (DoorCUPisClose()) {
                                        LogMachine.getInstance().AddLog("TKE-CUP", "TakeCUP Set! user fucking");
                                        DeviceManager.getInstance().sensor_door_cup_detected = true;
                                    } else {
                                        LogMachine.getInstance().AddLog("TKE-CUP", "TakeCUP Set!");
                                        DeviceManager.getInstance().sensor_door_cup_detected = true;
                                    }
                                } else {
                                    LogMachine.getInstance().AddLog("TKE-CUP", "TakeCup Set! NineJump.");
                                    DeviceManager.getInstance().sensor_door_cup_detected = true;
                                }
                            } else {
                                    sensor_door_cup_ok = true;
                            }
                        }
                    __LimitSwFrontDoor = LimitSwFrontDoor;
                    }
                    else {
                        xVar.getInstance().AddVar("DoorCupPosition", "bottom");
                        xVar.getInstance().AddVar("DoorLidPosition", "bottom");
                    }
                    //byte 21
                    ///
                    __byte_dat_21 =   dat[21];
                    if (__byte_dat_21 != byte_dat_21)
                    {
                        LogMachine.getInstance().AddLog("CFE-DOOR", "B21 =" + (int) dat[21]);
                    }
                    byte_dat_21 = __byte_dat_21;
                    // 3 means open up, 5 means closed; 2, 4 and any other value clear both flags.
                    if (dat[21] == 2) {
                            DoorCUPClose = DoorCupOpenUp = false;
                    } else if (dat[21] == 3) {
                        DoorCUPClose = false;
                        DoorCupOpenUp = true;
                    } else if (dat[21] == 4) {
                        DoorCupOpenUp = DoorCUPClose = false;
                    } else if (dat[21] == 5) {
                        DoorCupOpenUp = false;
                        DoorCUPClose = true;
                    } else {
                        DoorCupOpenUp = DoorCUPClose = false;
                    }
                    // DoorCUPClose_Alternate becomes true only after door_cup_close_delay_update
                    // has counted down to 0 over packets that report the door closed. With 3 it is
                    // set on the third such packet; with 0 it is set at once. Nothing here sets it
                    // back to false.
                    if (DoorCUPClose){
                        if (door_cup_close_delay_update > 0)
                        {
                           door_cup_close_delay_update--; 
                        }
                        if (door_cup_close_delay_update == 0)
                        {
                            DoorCUPClose_Alternate = true;
                        }
                    }
                    //Lid Door
                    byte_dat_22 = dat[22];
                    // The lid door flags are recomputed only when byte 22 changes, so they keep
                    // their last value between changes. The codes match byte 21: 3 means open, 5
                    // means closed, anything else means neither.
                    if (__byte_dat_22 != byte_dat_22)
                    {
                        LogMachine.getInstance().AddLog("CFE-LID", "Byte22 d=" + (int) dat[22]);
                        if (dat[22] == 2) {
                            DoorLidIsOpen = DoorLidIsClose = false;
                        } else if (dat[22] == 3) {
                            DoorLidIsClose = false;
                            DoorLidIsOpen = true;
                        } else if (dat[22] == 4) {
                            DoorLidIsOpen = DoorLidIsClose = false;
                        } else if (dat[22] == 5) {
                            DoorLidIsOpen = false;
                            DoorLidIsClose = true;
                        } else {
                            DoorLidIsOpen = DoorLidIsClose = false;
                        }
                    }
                    __byte_dat_22 = byte_dat_22;
                    //
                    if (dat[23] == 0x01) {
                        have_lid_at_door = true;
                    } else {
                        have_lid_at_door = false;
                    }
                    //
                    if (__have_lid_at_door != have_lid_at_door)
                    {
                        LogMachine.getInstance().AddLog("CFE-LID", "OnChange=" + have_lid_at_door
                                                                    + " d="+dat[23] 
                                                                    +" cnt=" +count_up_lid_still_at_door
                                                                    
                        );
                        __have_lid_at_door = have_lid_at_door;
                        if (__have_lid_at_door == false) {
                            count_up_lid_still_at_door = 0;
                        }
                    }
                    
                    
                    // With door switches ignored, the arm, cash door and main door values keep
                    // their last state.
                    if (ignore_all_door_switch == false) {
                        if (dat[24] == 0x02) {
                            arm_closed = true;
                            // The discovery key is written once per object, on the first closed
                            // reading.
                            if (arm_module_disc_switch_found == false) {
                                common.SaveKey("/cfg/arm_module_disc_found", "1");
                            }
                            arm_module_disc_switch_found = true;

                        } else {
                            arm_closed = false;
                        }
                        if (__arm_closed != arm_closed) {
                            __arm_closed = arm_closed;
                            arm_closed_changed = true;
                            LogMachine.getInstance().AddLog("CFE-DISC", " Module arm " + (int) dat[24]);
                        }
                    }//end of all switch has ignore

                    elock_byte = dat[26];
                    if (elock_byte != __prev_elock_byte) {
                        // Only a change from 2 to 1 marks the lock switch as present.
                        if ((__prev_elock_byte == 2) && (elock_byte == 1)) {
                            switch_hw_elock_found = true;
                            common.SaveKey("./cfg/switch_clock_found", "1");
                        }
                        LogMachine.getInstance().AddLog("ELOCK", " Stage change " + (int) dat[26]);
                    }
                    __prev_elock_byte = elock_byte;

                    cup_found_at_sensor = dat[27];
                    grinder_door = dat[28];
                    current_water_temperature = dat[29];

                    if (ignore_all_door_switch == false) {
                        with_door_cash = dat[30];
                    }
                    with_cup = dat[31] & 0xFF;
                    cup_confused = dat[25] & 0xFF;
                    if (DeviceManager.enable_process_arm) {
                         String str_mon = "";
                         String str_mon2 = "";
                        //
                        try {
                            // A pending reset makes this packet compare against all-false history,
                            // so arms that hold a cup now count as newly fed.
                            if (cup_on_arm_reset_flag) {
                                cup_on_arm_reset_flag = false;
                                __prev_cup_on_arm = new boolean[8];
                            }
                            bitToBoolean((byte) with_cup, cup_on_arm);
                            bitToBoolean((byte) cup_confused, cup_confused_check);

                            // The transitions are true to false, which marks the slot done, and
                            // false to true, which marks it running, but only from SLOT_NO_FEED.
                            // False to false resets the slot to SLOT_NO_FEED unless it is
                            // disabled. True to true changes nothing. With ARM_MODEL_MAX at its
                            // initial 0, both loops do nothing.
                            for (int arm_i = 0; arm_i < ARM_MODEL_MAX; arm_i++) {
                                HardwareChannel.mapping arm = DeviceManager.getInstanceHW().arm_ch[arm_i];
                                if (cup_confused_check[arm_i] == false) {
                                    Log.v("CFE-ARM", "armi=" + arm_i + " [" + __prev_cup_on_arm[arm_i] + "][" + cup_on_arm[arm_i] + "]");
                                    if (__prev_cup_on_arm[arm_i] == true && (cup_on_arm[arm_i] == false)) {
                                        //Done
                                        arm.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE, "true=>false");
                                        LogMachine.getInstance().AddLog("CFE-ARM", "armi=" + arm_i + " [" + __prev_cup_on_arm[arm_i] + "][" + cup_on_arm[arm_i] + "]" + arm.get_slot_status());

                                    }
                                    else if ((__prev_cup_on_arm[arm_i] == false) && (cup_on_arm[arm_i] == true))
                                    {
                                         if (arm.get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED)
                                             {
                                               arm.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_RUNNING, "false=>true");
                                               LogMachine.getInstance().AddLog("CFE-ARM", "armi=" + arm_i + " [" + __prev_cup_on_arm[arm_i] + "][" + cup_on_arm[arm_i] + "]" + arm.get_slot_status());
                                            }
                                    }
                                    else
                                    if ((__prev_cup_on_arm[arm_i] == false) && (cup_on_arm[arm_i] == false)) {
                                        if (arm.get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                            arm.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED, "false");
                                        }
                                    }
                                    //
                                    str_mon += "i=" + arm_i + " sts=" + arm.get_slot_status() + " |";
                                }
                                str_mon2 += "i=" + arm_i + " sts=" + arm.get_slot_status(Material.__INDEX_FOR_USER_DISABLE) + " |";
                            }
                            LogMachine.getInstance().SetMonitor(43, str_mon);
                            LogMachine.getInstance().SetMonitor(44, str_mon2);
                            // History is copied for every arm, including confused ones that were
                            // skipped above. An edge that happens while an arm is marked confused
                            // is therefore never acted on later.
                            for (int arm_i = 0; arm_i < ARM_MODEL_MAX; arm_i++) {
                                __prev_cup_on_arm[arm_i] = cup_on_arm[arm_i];
                            }
                        } catch (Exception ex) {
                            LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
                        }
                    }
                    
                    count_get_status_recv++;
                    if (ignore_all_door_switch == false) {
                        this.with_door = dat[43];
                    }
                    if (debug) {
                        Log.v("CFE-CTL", "CUP= " + with_cup);
                    }

                    if (DeviceManager.brew_machine_type ==
                            DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E) {

                        // Simulation forces slots 0..4 full. set_test leaves the last bits in
                        // place.
                        if (DeviceManager.getInstance().IsSimulation()) {
                            hw_slot_have_cup[0] = true;
                            hw_slot_have_cup[1] = true;
                            hw_slot_have_cup[2] = true;
                            hw_slot_have_cup[3] = true;
                            hw_slot_have_cup[4] = true;
                        } else {
                            if (!set_test) {
                                bitToBoolean((byte) dat[33], hw_slot_have_cup);
                                save_byte_status_slot_cup = dat[33];
                            }
                        }
                      String str4 = "";
                        for (int i = 0; i < hw_slot_have_cup.length; i++) {
                            if (isCupInSlot(i)) {
                                str4 += " I=" + (i + 1) + "= yes ,";

                            } else {
                                str4 += " I=" + (i + 1) + "= no, ";
                            }
                        }
                         LogMachine.getInstance().SetMonitor(41, "[" + String.format("0x%x", dat[33]) + "]" + str4);
                        TrickerCheckCUPForDisableRecipe();
                    }

                    //
                    if (get_brew_stage() == BREWER_STAGE_ENUM.BREWER_WORKING) {
                        hw_slot_lid = dat[44];
                        if (have_lid2) {
                            if (hw_slot_lid != __hw_slot_lid) {
                                count_down_update_lid_status = 6;
                                LogMachine.getInstance().AddLog("CFE-CTL", "change " + String.format("0x%X", hw_slot_lid));
                            }
                            __hw_slot_lid = hw_slot_lid;
                            bitToBoolean((byte) dat[44], have_lid_in_slot);
                            if (count_down_update_lid_status == 0) {
                                count_down_update_lid_status = 6;
                                __have_lid_in_slot = have_lid_in_slot;
                            } else {
                                count_down_update_lid_status--;

                            }
                        }
                    }

                    //
                    if (dat.length > 44) {
                        arm_index[0] = dat[45];
                        arm_index[1] = dat[46];
                        arm_index[2] = dat[47];
                        if (DeviceManager.enable_arm4) {
                            arm_index[3] = dat[48];
                            powder_tower_index = dat[49];

                        } else {
                            powder_tower_index = dat[48];
                        }

                        // All four indexes are compared. Without arm4, arm_index[3] keeps its old
                        // value, so it never logs a change.
                        for (int idx = 0; idx < 4; idx++) {
                            if (__prev_arm_index[idx] != arm_index[idx]) {
                                LogMachine.getInstance().AddLog("ARM-IDX", ((idx + 1) + "=" + __prev_arm_index[idx] + " > " + arm_index[idx]));

                            }
                            __prev_arm_index[idx] = arm_index[idx];
                        }
                    } else {
                        Log.v("CFE-CTL-M4", "len " + dat.length);
                    }

                    if (dat.length > 48) {
                        if (DeviceManager.enable_arm4) {
                            DeviceManager.enable_stock_from_mcu = true;
                            DeviceManager.enable_close_when_almost_run_out = true;
                            //
                            weight_arm[0] = common.GetShortCanNeg(dat, 50) / 10;
                            weight_arm[1] = common.GetShortCanNeg(dat, 52) / 10;
                            weight_arm[2] = common.GetShortCanNeg(dat, 54) / 10;
                            weight_arm[3] = common.GetShortCanNeg(dat, 56) / 10;
                            //
                            weight_arm[BEAN_WEIGHT_SCALE_INDEX] = common.GetShortCanNeg(dat, 58) / 10;
                            if (save_log_weight_scale_enable) {
                                LogMachine.getInstance().AddLog("CFE-WS", "A1=" + weight_arm[0]
                                        + ",A2=" + weight_arm[1]
                                        + ",A3=" + weight_arm[2]
                                        + ",A4=" + weight_arm[3]
                                );
                            }
                            LogMachine.getInstance().SetMonitor(14, "W1=" + weight_arm[0]
                                                                        + " W2=" + weight_arm[1] 
                                                                        + " W3=" + weight_arm[2]
                                                                        + " W4=" + weight_arm[3]
                                                                        + " Bean=" + weight_arm[BEAN_WEIGHT_SCALE_INDEX]
                                                                        + " arm_index= "+ arm_index[0]
                                                                        +","+ arm_index[1]
                                                                        +","+ arm_index[2]
                                                                        +","+ arm_index[3]
                                                                        +" arm1="+ GetDiscPosition(1)
                                                                        +" arm2="+ GetDiscPosition(2)
                                                                        +" arm3="+ GetDiscPosition(3)
                                                                        +" arm4="+ GetDiscPosition(4)
                                                                        + " 21="+((int)dat[21])
                                                                        + ", 24="+((int)dat[24])
                            );
                            // One row is written per status packet while the countdown is above 0.
                            // At 0 recording stops and the countdown becomes -1. A start value of
                            // 0 records nothing.
                            if (bean_ticker_record) {
                                if (count_down_bean_record_row > 0) {
                                    count_down_bean_record_row--;
                                    try {
                                        common.WriteFileAppend("/cfg/record_bean_weight.tsv",
                                                String.format("%s\t%d\r\n",
                                                        common.GetDateTimeNow(),
                                                        weight_arm[BEAN_WEIGHT_SCALE_INDEX]));
                                    } catch (Exception ex) {

                                    }
                                }
                                if (count_down_bean_record_row == 0) {
                                    bean_ticker_record = false;
                                    count_down_bean_record_row = -1;
                                }
                            }
                        }
                    }
                    // The raw door byte from dat[43] becomes 0 for 0x02 and 1 for anything else.
                    // Edge detection below compares these mapped values.
                    if (ignore_all_door_switch == false) {
                        if (this.with_door == 0x02) {
                            this.with_door = 0;
                        } else {
                            this.with_door = 1;
                        }
                    }
                    ////////////////////
                    if ((with_door == 1) && (previse_with_door == 0)) {
                        LogMachine.getInstance().AddLog("MACHINE", "Main gate open");
                        LogMachine.getInstance().VendingLog("MACHINE", "Main gate open");
                        IntentCore.SendOpenService("Gate");
                        just_open_door_flag = true;
                         last_main_gain_change_status = System.currentTimeMillis();
                    } else if ((with_door == 0) && (previse_with_door == 1)) {
                        LogMachine.getInstance().AddLog("MACHINE", "Main gate close");
                        LogMachine.getInstance().VendingLog("MACHINE", "Main gate close");
                        just_close_door_flag = true;
                        last_main_gain_change_status = System.currentTimeMillis();
                    }
                    previse_with_door = with_door;
                    if (ignore_all_door_switch == false) {
                        // The cash door is mapped the other way from the main door: 0x02 here
                        // means open (1), while 0x02 for with_door means closed (0).
                        if (with_door_cash == 0x02) {
                            with_door_cash = 1;
                        } else {
                            with_door_cash = 0;
                        }
                    }
                    if ((with_door_cash == 1) && (previse_door_cash == 0)) {
                        LogMachine.getInstance().VendingLog("MACHINE", "Door cash box open");
                        LogMachine.getInstance().AddLog("MACHINE", "Door cash box open");
                        // A cash box opening while the main door reads closed is raised as a
                        // cash-box-switch abnormal, not as a normal cash door open.
                        if (with_door == 0) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SWITCH_CASH_BOX_ABNORMAL.OnEvent(true);
                        } else {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_DOOR_CASH_OPEN.SetOverrideSent();
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_DOOR_CASH_OPEN.OnEvent(true);
                            case_box_opened = true;
                        }
                    } else if ((with_door_cash == 0) && (previse_door_cash == 1)) {
                        LogMachine.getInstance().VendingLog("MACHINE", "Door cash box close");
                        LogMachine.getInstance().AddLog("MACHINE", "Door cash box close");
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_DOOR_CASH_OPEN.OnEvent(false);
                    }
                    previse_door_cash = with_door_cash;
                    if (DeviceManager.model_mark4_gen3) {
                        if (ignore_all_door_switch == false) {
                            //Check Grinder Door
                            if (grinder_door == 0x02) {
                                // Self-test is requested only when the door goes from open to
                                // closed while CheckCodeIsOK reports the guard code as not OK.
                                if ((CheckCodeIsOK(backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GUARD_COFFEE_BEAN_NOT_CLOSE) == false) && (grinder_door_close == false)) {
                                    LogMachine.getInstance().AddLog("MACHINE", "Grinder box CLEAR!");
                                    DeviceManager.getInstance().need_self_test = true;
                                }
                                grinder_door_close = true;
                            } else {
                                grinder_door_close = false;
                            }
                            if (__grinder_door_close_prev != grinder_door_close) {
                                LogMachine.getInstance().AddLog("MACHINE", "Grinder box change.[" + grinder_door_close + "]");
                            }
                            __grinder_door_close_prev = grinder_door_close;
                            //
                            if (cup_found_at_sensor == 1) {
                                CupFoundAtSensor = true;
                            } else {
                                CupFoundAtSensor = false;
                            }
                            if (CupFoundAtSensor != __CupFoundAtSensor) {
                                LogMachine.getInstance().AddLog("MACHINE", "Sensor cup change.[" + CupFoundAtSensor + "]");
                            }
                            __CupFoundAtSensor = CupFoundAtSensor;
                        } else {
                            // Without gen3 or with switches ignored, the grinder door reads closed
                            // and no cup is seen at the sensor.
                            grinder_door_close = true;
                            CupFoundAtSensor = false;
                        }
                    } else {
                        grinder_door_close = true;
                        CupFoundAtSensor = false;
                    }
                    //LOG
                    LogMachine.getInstance().SetMonitor(23, "CFE:NEW " + MachineFailNumber + " : " + MachineFailNumberExtend + " ST=" + save_bb + " or=" + order_index_make + " temp1=" + current_water_temperature + " temp2=" + current_water_temperature2 + " brew_stage=" + brew_stage + " encoder=" + last_brew_encoder_count + " cupc1=" + cup_c1_string_status);
                    LogMachine.getInstance().SetMonitor(22, "with_door=" + with_door + "," + with_door_cash + "lid=" + hw_slot_lid + " tid=" + tid_cmd_enable + "," + serial_mgr.getTID() + "[" + cup_found_at_sensor + "]Grinder[" + grinder_door + "] liddoor[" + (int) dat[23] + "]lidslot[" + (int) dat[44] + "][" + grinder_door_close + "]DoorCupCLose=" + DoorCUPisClose() );
                    if (dat[23] != dat_23_old) {
                        LogMachine.getInstance().AddLog("CFE-LID", "LID dat=" + (int) dat[23]);
                    }
                    dat_23_old = dat[23];
                    //
                    got_data_60 = true;
                    // Lid1Status is set to Enable only when a lid material exists and is enabled.
                    // With lid slots present but no usable material, the variable is left as it
                    // was.
                    if (have_lid2) {
                        if (GetLidStatusSLotID(0) || GetLidStatusSLotID(1)) {
                            if ((mat_lid != null) && (mat_lid.disable == false)) {
                                xVar.getInstance().AddVar("Lid1Status", "Enable");
                            }
                        } else {
                            xVar.getInstance().AddVar("Lid1Status", "Disable");
                        }
                    }
                    //
                    /////////////////////////////
                    if (count_up_reset_flag > 6) {
                        count_up_reset_flag = 0;
                        __LimitSwFrontDoor = -1;

                    } else {
                        count_up_reset_flag++;
                    }
                } catch (Exception ex) {

                    Log.v("EXCP", "dat=" + dat.length);
                    Log.v("EXCP", Log.getStackTraceString(ex));

                }
            }
            SetStatusBoardType(0, MachineFailNumberExtend + " STA=" + save_bb + "," + save_value + " Temp=" + current_water_temperature + " arm=" + ArmIDForBrew + " cup=" + haveCupOnTray() + "," + DeviceManager.enable_stock_from_mcu);
        } else if (cmd == (byte)0x7b)
            {
                 LogMachine.getInstance().AddLog("CFE-CTL", "Dat 0x7B = " + (int) dat[0] + " , " + (int) dat[1]);
                 SetBrewCoffeeMachineStatus(dat[0],dat[1]);
                 serial_mgr.DLP_ACK_NOTI((byte) 0x7b);
            }
            else if (cmd == (byte)0x7c) {
                serial_mgr.DLP_ACK_NOTI((byte) 0x7c);
                LogMachine.getInstance().AddLog("CFE-CTL", "Dat 0x7C " + (int) dat[0] + " , " + (int) dat[1]);

                if (dat[0] == 1) {
                    clean_last_status = true; //Succ
                    LastCoffeeStatus = "Clean Success";

                } else {
                    clean_last_status = false; //Fail
                    LastCoffeeStatus = "Clean Fail";
                }
                //
                clean_last_channel = (int) dat[1];
                have_clean_noti = true;
            } else if (cmd == (byte)0x7d)
            {
               // text log from the board: reset causes and runtime events
               serial_mgr.DLP_ACK_NOTI((byte) 0x7d);
               // Decodes len bytes with the platform default charset. Each board has its own
               // chain, so only the first matching cause per board raises an event.
               String str = new String(dat,0,len);
               Log.v("CFE-CTL","LEN 0x7D "+len+" str "+str);
               // Only these main-board start-up causes move the brewer back to INIT and request a
               // self-test. The generic CauseStartUp case only raises an event.
               if (str.contains("CauseStartUp LowPwrReset"))
               {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_LOW_PWR_RESET.OnEvent(true);
                    LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again!!!");
                    need_self_test = true;
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " err-log");
               }
               else
               if (str.contains("CauseStartUp IWDGReset"))
               {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_IWDG_RESET.OnEvent(true);
                    LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again!!!");
                    need_self_test = true;
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " err-log");
               }
               else
               if (str.contains("CauseStartUp WWDGReset"))
                {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_WWDG_RESET.OnEvent(true);
                    LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again!!!");
                    need_self_test = true;
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " err-log");
                }
                else
                if (str.contains("CauseStartUp PorReset"))
                {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_POWER_ON_RESET.OnEvent(true);
                    LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again!!!");
                    need_self_test = true;
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " err-log");
                }
                else
                 if (str.contains("CauseStartUp PinReset"))
                 {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_PIN_RESET.OnEvent(true);
                    LogMachine.getInstance().AddLog("CFE-CTL", serial_mgr.get_machine_type() + ": board just send version again!!!");
                    need_self_test = true;
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_INIT_E, " err-log");
                 }
                else
                if (str.contains("CauseStartUp"))
                {
                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESP_RESET_UNKNOWN.OnEvent(true);
                }
               
               ////
               if (str.contains("McuAndR-PinReset"))
               {
                   backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_PIN_RESET.OnEvent(true);
               }
               else
               if (str.contains("McuAndR-PorReset"))
               {
                   backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_POWER_ON_RESET.OnEvent(true);
               }
               else    
               if (str.contains("McuAndR-IWDGReset"))
               {
                   backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_IWDG_RESET.OnEvent(true);
               }
               else    
               if (str.contains("McuAndR-WWDGReset"))
               {
                   backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_WWDG_RESET.OnEvent(true);
               }
                else
                if (str.contains("McuAndR-LowPwrReset"))
                {
                   backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_LOW_PWR_RESET.OnEvent(true);
                }
                else
                if (str.contains("McuAndR-UnknownReset"))
                {
                   backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_MCU_AD_RESET_UNKNOWN.OnEvent(true);
                }
                /////////////////////////////////////////////
               //TOP_BOARD
                if (str.contains("TOP_BOARD-PinReset"))
                {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_PIN_RESET.OnEvent(true);
                }
               else
                if (str.contains("TOP_BOARD-IWDGReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_IWDG_RESET.OnEvent(true);
                               }
                else
                if (str.contains("TOP_BOARD-WWDGReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_WWDG_RESET.OnEvent(true);
                                }
                else
                if (str.contains("TOP_BOARD-LowPwrReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_POWER_ON_RESET.OnEvent(true);
                                }
                else
                    if (str.contains("TOP_BOARD"))
                        {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_TOP_RESET_UNKNOWN.OnEvent(true);
                        }
                /////////////////////////////////////////////
                //BT_BOARD
                if (str.contains("BT_BOARD-PinReset"))
                {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_PIN_RESET.OnEvent(true);
                }
               else
                if (str.contains("BT_BOARD-PorReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_POWER_ON_RESET.OnEvent(true);
                               }
               else
                if (str.contains("BT_BOARD-IWDGReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_IWDG_RESET.OnEvent(true);
                               }
               else
                if (str.contains("BT_BOARD-WWDGReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_WWDG_RESET.OnEvent(true);
                                }
                else
                if (str.contains("BT_BOARD-LowPwrReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_LOW_POWER_RESET.OnEvent(true);
                                }
                else
                    if (str.contains("BT_BOARD"))
                        {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_BT_RESET_UNKNOWN.OnEvent(true);
                        }
                ///////////
                //FDR_BOARD
                 if (str.contains("FDR_BOARD-PinReset"))
                {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_PIN_RESET.OnEvent(true);
                }
               else
                if (str.contains("FDR_BOARD-IWDGReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_IWDG_RESET.OnEvent(true);
                               }
               else
                if (str.contains("FDR_BOARD-WWDGReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_WWDG_RESET.OnEvent(true);
                                }
                else
                if (str.contains("FDR_BOARD-LowPwrReset"))
                               {
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_LOW_POWER_RESET.OnEvent(true);
                                }
                else
                    if (str.contains("FDR_BOARD"))
                        {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_FRD_RESET_UNKNOWN.OnEvent(true);
                        }
                        else
                        if (str.contains("BusFail"))
                        {
                            // The counter starts at 0, so the 32nd BusFail text raises the event
                            // and restarts the count.
                            if (count_up_bus_fail > 30)
                            {
                                count_up_bus_fail = 0;
                                //Bus fail !!!
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MCU_DATA_BUSFAIL_HAPPENDED.OnEvent(true);
                            }
                            else
                            {
                                count_up_bus_fail++;
                            }
                            
                        }
                        else
                        if (str.contains("Can Stuff error"))
                        {
                            //Bus fail !!!
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MCU_DATA_BUSFAIL_HAPPENDED.OnEvent(true);
                        }

                    int idx_encoder_value = str.indexOf("WhipSpinEnc");
                    // A marker at position 0 is ignored. The value is everything after the marker,
                    // to the end of the text.
                    if (idx_encoder_value > 0)
                    {
                        try {
                            String s = str.substring(idx_encoder_value + "WhipSpinEnc".length());
                            LogMachine.getInstance().AddLog("CFE-WHIP", "last encoder= " + s);
                            LastWhipSpinEnc = s;
                        } catch (Exception ex) {

                        }
                    }
                    int idx1 = str.indexOf("[");
                    int idx2 = str.indexOf("]");
                    // A bracketed tid logs the whole text under BREW. only when it differs from
                    // the last one. The BREW log below records every text regardless.
                    if ((idx2 > idx1) && (idx1 >= 0))
                    {
                        String tid_str = str.substring(idx1+1,idx2);
                        Log.v("CFE-CTL","TIDLOG="+tid_str);
                        if (tid_str.compareTo(tid_str_previse) != 0)
                        {
                            tid_str_previse = tid_str;
                            LogMachine.getInstance().AddLog("BREW.",str);
                        }
                    }
                    ///////
                    if (str.contains("MakeD. Abnormal"))
                    {
                        log_message_maked_abnormal = true;
                    }
                    LogMachine.getInstance().AddLog("BREW",str);
                    if (str.contains("SdMiSt:0,0"))
                    {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW.OnEvent(true," powder tower ");
                    }
                   if (str.contains("LTOP:Whip3,2"))
                                   {
                                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW.OnEvent(true," whip3 ");
                                    }
                   if (str.contains("HelpIceStart"))
                                  {
                                       backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW.OnEvent(true," HelpIceStart ");
                                   }
                   /////////////////////
                   if (str.contains("Get_Sts-LOST"))
                   {
                       // A lost status report is answered by requesting status again.
                       brew_forth_get_status();
                   }
                   
            } else if (cmd == (byte)0x7A)
             {
               
                serial_mgr.DLP_ACK_NOTI((byte) 0x7a);
                LogMachine.getInstance().AddLog("CFE-CTL-NEW","Dat 0x7A Noti!");
                MachineErrorParser(dat);
                
            }
        //////////////////////////////////////////////
            else if (cmd == (byte)0x6c) {
                Log.v("CFE-CTL", "Dat=0x6C");
                dat6C = null;
                LogMachine.getInstance().AddLog("CFE-CTL", "NEW: 0x6C Ack [" + getTID() + "]");

            } else if (cmd ==(byte) 0x6a) {
                LogMachine.getInstance().AddLog("CFE-CTL", "NEW: 0x6A Ack [" + need_test_door_lid + "]");
                // The stage moves to WORKING whether or not an ACK was expected; an unexpected one
                // is only logged as wrong.
                if (get_brew_stage() == BREWER_STAGE_ENUM.BREWER_PRE_START_WAIT_ACK) {
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING, " 6A ");
                } else {
                    LogMachine.getInstance().AddLog("CFE-CTL", "NEW: 0x6A Ack Wrong");
                    SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING, " 6A!");
                }
            }
            else if (cmd == (byte)0x6b) {
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x6B");
                // A null buffer means no request is waiting. Each pending request of this kind is
                // cleared by the same ACK.
                if (dat_6B_cup != null) {
                    dat_6B_cup = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x6B  CUP");
                }
                if (dat_6B_lid != null) {
                    dat_6B_lid = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x6B  LID");
                }
                if (dat_6B_disc != null) {
                    dat_6B_disc = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x6B disc");
                }
                if (dat_6B_cup_fall != null) {
                    dat_6B_cup_fall = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x6B ");
                }
            }
            else if (cmd == (byte)0x6d){

                if (dat_6D != null)
                {
                    dat_6D = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x6D ");
                }
            }
            else if (cmd ==(byte) 0x7f) {
                // bean weight in milligrams
                serial_mgr.DLP_ACK_NOTI((byte) 0x7F);
                int weight = common.GetShort(dat, 0);
                espresso_bean_weight = weight;
                // Milligrams to grams, in float: 18500 gives 18.5.
                espresso_bean_weight = espresso_bean_weight / 1000;
                LogMachine.getInstance().AddLog("CFE-CTL", "Noti 0x7F =" + weight + " => " + espresso_bean_weight);
            } else if (cmd == (byte)0x8a) {
                ///ACK
                serial_mgr.DLP_ACK_NOTI((byte) 0x8A);
                espresso_brewtime_msec = common.GetInt(dat, 0);
                LogMachine.getInstance().AddLog("CFE-CTL", "Espresso time " + espresso_brewtime_msec + " msec catch=" + espresso_water_30ml + " weight=" + espresso_bean_weight + " esp=" + was_make_epresso);
                    /////// trick collect
                    try {
                        // The record is appended to a daily file. A failure here skips the
                        // counters but not CheckEspresso below.
                        common.WriteFileAppend("/cfg/espreso_module_data_" + common.GetDateShort() + ".tsv",
                                String.format("%s\t%.1f\t%.1f\t%.1f\t%.3f\t%d\t%d\t%s\r\n",
                                        common.GetDateTimeNow(), bean_weight_slot[0], bean_weight_slot[1],bean_weight_slot[2],espresso_bean_weight,
                                        espresso_brewtime_msec, espresso_water_record,espresso_water_30ml+""));
                      float bean_overall = bean_weight_slot[0] + bean_weight_slot[1] + bean_weight_slot[2];
                        if (was_make_epresso) {
                            GrinderLog(bean_overall, espresso_brewtime_msec, espresso_water_record);
                            count_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
                              // The ground count is reloaded from its key before incrementing, so
                              // it carries over across restarts.
                              CoffeeGroundCount = common.LoadKeyInt("SaveCoffeeGroundCount");
                            CoffeeGroundCount++;
                            common.SaveKey("SaveCoffeeGroundCount", "" + CoffeeGroundCount);
                            SaveSlotCount("esp-cnt");
                            __espresso_brewtime_msec = espresso_brewtime_msec;
                        }
                    } catch (Exception ex) {
                        LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                    }
                    CheckEspresso(espresso_brewtime_msec);

            } else if (cmd == (byte)0x8b) {
                serial_mgr.DLP_ACK_NOTI((byte) 0x8b);
                int armid = (dat[0]);
                int weight = common.GetShort(dat, 1);
                if (dat.length > 3) {

                    int ch_id = common.GetShort(dat, 3);
                    boolean found_double_pkg = false;
                    int tid_8b = 0;
                    if (dat.length > 5)
                    {
                        try {
                            tid_8b = (int)dat[5];
                            LogMachine.getInstance().AddLog("CFE-REC","tid_8b="+tid_8b);
                            // A tid of 0 is never treated as a duplicate. A non-zero tid equal to
                            // the previous 0x8B tid marks the packet as a resend, so its weight is
                            // not recorded again. It is still logged, and the arm id is still
                            // overridden.
                            if (tid_8b > 0)
                            {
                                if (tid_8b == __tid_8b)
                                {
                                    found_double_pkg = true;
                                }
                                __tid_8b = tid_8b;
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                    
                    
                    LogMachine.getInstance().AddLog("CFE-REC", "##ARM= " + armid + " W= " + weight + " gram chid=" + ch_id);
                    //
                    if (ch_id > 0) {
                        // The weight arrives in tenths of a gram: a raw 1234 gives 123.4 here.
                        // When ch_id is not positive, current_weight gets the integer quotient, so
                        // 123.
                        float wf = weight / 10.0F;
                        if (found_double_pkg == false)
                        {
                            if (DeviceManager.enable_stock_from_a1) {
                                if (HardwareChannel.IsBeanChannel(ch_id)) {
                                    // Bean slots are 1-based, so the slot is shifted down by one
                                    // and range-checked before it indexes bean_weight_slot.
                                    int idx = HardwareChannel.getSlotFromBeanChannel(ch_id);
                                    idx--;
                                    if ((idx >= 0) && (idx < bean_weight_slot.length)) {
                                        was_make_epresso = true;
                                        bean_weight_slot[idx] = wf;
                                        LogMachine.getInstance().AddLog("CFE-REC", "## Espresso capture");
                                    }
                                }
                            } else
                            //record weight each channel
                            {
                                AddDataWeightRecordByCH(ch_id, wf);
                            }
                        }
                        
                    } else {
                        current_weight = weight / 10;
                    }
                    LogMachine.getInstance().AddLog("CFE-REC", "##ARM= " + armid + " W= " + (weight / 10) + " gram chid=" + ch_id+" tidb="+found_double_pkg+","+tid_8b);
                } else {
                    // A short packet of three bytes or fewer stores the raw weight without
                    // dividing by 10, unlike the longer form.
                    current_weight = weight;
                    LogMachine.getInstance().AddLog("CFE-REC", "$ARM= " + armid + " W= " + weight);
                }
                OverrideArmID(armid, " 0x8B");
            }
            //NOTI
            else if (cmd == (byte)0x8c) {
                if (dat_8C != null)
                {
                    dat_8C = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x8C");
                }
                

            }
            //ack
            else if (cmd == (byte)0x8d || cmd == (byte)0x8e) {

            } else if (cmd == (byte)0x8f) {
                serial_mgr.DLP_ACK_NOTI((byte) 0x8F);
                // 1 means success and 3 means failure. Other values leave the ack flags unchanged.
                if (dat[0] == 1) {
                    ZeroOK = true;
                    SetZeroAck = true;
                } else if (dat[0] == 0x3) {
                    //Fail
                    ZeroOK = false;
                    SetZeroAck = true;
                }
                LogMachine.getInstance().AddLog("CFE-CTL", "noti zero " + (int) dat[0]);
            } else if (cmd ==(byte) 0x90) {
                serial_mgr.DLP_ACK_NOTI((byte) 0x90);
                if (dat[0] == 1) {
                    CallibrationOK = true;
                    SetCalAck = true;
                } else if (dat[0] == 0x3) {
                    //Fail
                    CallibrationOK = false;
                    SetCalAck = true;
                    // The timestamp file is written only on a failed calibration.
                    common.WriteFile("./record/calibrate_arm_" + save_arm_id_cal + "_last_time", common.GetDateTimeNow() + "");

                }
                LogMachine.getInstance().AddLog("CFE-CTL", "noti cal " + (int) dat[0]);

            }
            /** USE SMD BOARD   **/
            else if (cmd == (byte)0x91) {
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x91");
                    dat_91 = null;

                } else if (cmd == (byte)0x92) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x92);
                    noti_92 = true;
                    adjust_result = false;
                    // The result counts as failed unless the board reports 1, and only success
                    // adjusts the turn.
                    if (dat[0] == 0x01) {
                        adjust_result = true;
                        can_turn_increase_decrease(last_degree_request);
                    }
                    LogMachine.getInstance().AddLog("CFE-CTL-G2", "Noti 0x92 = " + (int) dat[0] + " last=" + last_degree_request);
                } else if (cmd == (byte)0x93) {
                    serial_mgr.tid = ((int)dat[0] & 0xff);
                    LogMachine.getInstance().AddLog("CFE-CTL", "ACK 0x93 ##### start-tid=" + serial_mgr.tid);
                    serial_mgr.NextTID(0x0F,"NOTI93");
                } else if (cmd ==(byte) 0x94) {
                    ack_94 = true;
                    dat_smd_94 = null;

                    // Only a two-byte payload passes its values on; shorter payloads send the next
                    // page with zeros.
                    if (dat.length == 2) {
                        LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x94 idx= " + current_send_idx_page + " TID="+getTID()+"=>" + (int) dat[0] + "," + (int) dat[1]);

                        SendNextPage(dat[0], dat[1]);
                    } else {
                        if (dat.length == 1) {
                            LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x94 idx= " + current_send_idx_page + " TID="+getTID()+"=>" + (int) dat[0]);
                        }
                        if (dat.length == 0) {
                            LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x94 idx= " + current_send_idx_page + " TID="+getTID());
                        }
                        SendNextPage((byte) 0, (byte) 0);
                    }

                } else if (cmd == (byte)0x95) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x95);
                    LogMachine.getInstance().AddLog("CFE-CTL", "Noti 0x95");
                } else if (cmd == (byte)0x96) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x96);
                    // 1 counts as a recovery by motor, and any other value counts as a recovery by
                    // arm move. Both counters persist in keys.
                    if (dat[0] == 1) {
                        //success
                        int count = common.LoadKeyInt("/cfg/cup_recovery_by_motor");
                        count++;

                        common.SaveKey("/cfg/cup_recovery_by_motor", count + "");
                    } else {
                        //Fail
                        int count = common.LoadKeyInt("/cfg/cup_recovery_by_arm_move");
                        count++;
                        common.SaveKey("/cfg/cup_recovery_by_arm_move", count + "");
                    }

                } else if (cmd == (byte)0x97) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x97);
                    //
                    LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x97 dat[0]= " + (int) dat[0] + " dat[1]=" + (int) dat[1]);
                } else if (cmd == (byte)0x98) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x98);
                    //
                    LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x98 dat[0]= " + (int) dat[0]);
                    if (dat[0] == 1) {
                        smd_send_complete = true;
                    }
                } else if (cmd == (byte)0x99) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x99);
                    //
                    LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x99 dat[0]= " + (int) dat[0] + " dat[1]=" + (int) dat[1]);
                } else if (cmd ==(byte) 0x9c) {
                    //Noti setting: dat[0] = unit (1 cup, 2 lid), dat[1] = state
                    serial_mgr.DLP_ACK_NOTI((byte)cmd);
                    LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0x9C dat[0]= " + String.format("0x%X", dat[0]) + " dat[1]=" + String.format("0x%X", dat[1]));
                    if (dat[0] == 0x01) {
                        if (dat[1] == 1)
                        {
                            sensor_door_cup_ok = false;
                            IfCupOnArmOpenDoorCup();
                            if (flag_cup_to_customer) {
                                if (DoorCUPisClose() ){
                                    LogMachine.getInstance().AddLog("TKE-CUP", "TakeCup Set! user fucking");
                                    DeviceManager.getInstance().sensor_door_cup_detected = true;
                                } else {
                                    LogMachine.getInstance().AddLog("TKE-CUP", "TakeCup Set!");
                                    DeviceManager.getInstance().sensor_door_cup_detected = true;


                                }
                            } else {
                                LogMachine.getInstance().AddLog("TKE-CUP", "TakeCup Set! NineJump");
                                DeviceManager.getInstance().sensor_door_cup_detected = true;
                            }
                        }
                        else
                         if (dat[1] == 2) {
                            //Cup sensor back to normal
                            count_up_sensor_door_cup_to_normal++;
                            if (sensor_door_cup_ok == false) {
                                common.WriteFile("vendinglog/sensor_door_cup_last_active", common.GetDateTimeNow());
                            }
                            // The count is never reset here, so it raises the error once more than
                            // 1500 normal reports have arrived.
                            if (count_up_sensor_door_cup_to_normal > 1500) {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_CUP_DETECT_OBJECT_ABNORMAL.OnEvent(true);
                            }
                            door_cup_sensor_uptime = 0;
                            if (IsCupConfuse()) {
                                LogMachine.getInstance().AddLog("TKE-CUP", "TakeCup clear! confuse");
                            } else {
                                LogMachine.getInstance().AddLog("TKE-CUP", "TakeCup clear!");
                            }
                            sensor_door_cup_ok = true;
                        }
                    } else if (dat[0] == 2) {
                        //Door Lid
                        if (dat[1] == 1) {
                            sensor_door_lid_ok = false;
                        }
                        else
                         if (dat[1] == 2) {
                            if (sensor_door_lid_ok == false) {
                                common.WriteFile("vendinglog/sensor_door_lid_last_active", common.GetDateTimeNow());
                            }
                            count_up_sensor_door_lid_to_normal++;
                            // The same applies for the lid sensor, with a threshold of 3000.
                            if (count_up_sensor_door_lid_to_normal > 3000) {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SENSOR_DOOR_LID_DETECT_OBJECT_ABNORMAL.OnEvent(true);
                            }
                            door_lid_sensor_uptime = 0;
                            sensor_door_lid_ok = true;
                        }
                        
                    }
                } else if (cmd == (byte)0x9d) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x9d);
                    LogMachine.getInstance().AddLog("CFE-SMD", "Noti 0x9D 0= " + String.format("0x%X", dat[0]) + " 1=" + String.format("0x%X", dat[1]) + " 2=" + String.format("0x%X", dat[2]));
                    dat_6B_check_cup = null;
                    CupArmData(dat);
                } else if (cmd == (byte)0x9f) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0x9f);
                    LogMachine.getInstance().AddLog("CFE-SMD", "msts=" + (int) dat[0]);
                    // This carries the same change-flag rules as dat[10] in the status packet.
                    make_drink_status = dat[0];
                    
                    if (__make_drink_status != make_drink_status) {
                        make_drink_status_change = true;
                        make_drink_status_flag_detect_for_change = true;
                        flag_brew_change = true;

                    } else {
                        make_drink_status_change = false;
                    }
                    __make_drink_status = make_drink_status;
                } else  if (cmd == (byte)0xa1) {
                    serial_mgr.DLP_ACK_NOTI((byte) 0xa1);
                    LogMachine.getInstance().AddLog("CFE-SMD", "0xA1=" + dat.length);
                    // parse_stock is skipped for payloads under 3 bytes.
                    if (dat.length >= 3) {
                        parse_stock(dat);
                    }
                } //ack stop
                else  if (cmd == (byte)0xa0) {
                    LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0xA0=" + dat.length);
                    dat_a0 = null;
                    count_down_a0 = 3;
                } else if (cmd == (byte)0xa2) {
                    LogMachine.getInstance().AddLog("CFE-SMD", "ACK 0xA2");
                    dat_a2 = null;
                }
            //NOTI USE_FLOW_WATER
            else if (cmd ==(byte) 0xa3) {
                serial_mgr.DLP_ACK_NOTI((byte) 0xa3, dat[0]);
                if (DeviceManager.enable_water_stock_use_flow) {
                    // A repeated tid is not recorded twice. recv_tid is also written by 0xA4 and
                    // 0xAA, so one of those carrying the same tid suppresses the next 0xA3. The
                    // dedup check only applies while flow-based water stock is enabled.
                    if (serial_mgr.recv_tid != dat[0])
                    {
                        int ml_hot = common.GetShort(dat, 1);
                        int ml_cold = common.GetShort(dat, 3) ;

                        // Hot and cold volumes are added in tenths of a millilitre. For example,
                        // 1200 plus 300 records 150.0.
                        float wal_f =  (ml_hot + ml_cold ) / 10.0F;
                        LogMachine.getInstance().AddLog("CFE-SMD", "Noti 0xA3=" + dat.length + " hot="+ml_hot+",ml_cold="+ml_cold+" tid=" + (int)dat[0]);
                        Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(Recipe.getInstance().GetMaterial().GetMaterialWater(),wal_f);
                    }
                    else
                    {
                        LogMachine.getInstance().AddLog("CFE-SMD", "Noti 0xA3 Same tid=" + (int)dat[0]);
                    }
                   serial_mgr.recv_tid = dat[0];
                } else {
                    LogMachine.getInstance().AddLog("CFE-SMD", "Noti 0xA3=" + dat.length + " tid=" + (int)dat[0]);
                }
            }
            else if (cmd ==(byte) 0xa4) {
                serial_mgr.DLP_ACK_NOTI((byte) 0xa4, dat[0]);
                LogMachine.getInstance().AddLog("CFE-SMD", "Noti 0xA4=" + dat.length + " =Save");
                serial_mgr.recv_tid = dat[0];
            } else if (cmd == (byte)0xa5) {
                LogMachine.getInstance().AddLog("CFE-SMD", "Ack 0xA5=" + dat.length);
            } else if (cmd == (byte)0xa6) {
                LogMachine.getInstance().AddLog("CFE-SMD", "ack 0xA6=" + dat.length);
            } else if (cmd ==(byte) 0xa7) {
                clear_wait_cmd("result-check");
                serial_mgr.DLP_ACK_NOTI((byte) 0xa7);
                LogMachine.getInstance().AddLog("CFE-SMD", "Noti 0xA7=" + (int) dat[0] + "," + (int) dat[1]);
                //dat[1] Check
                if ((int)dat[0] == 1)
                {
                    flow_test_result[0] = dat[1];
                } else if ((int) dat[1] == 2) {
                    flow_test_result[1] = dat[1];
                } else if ((int) dat[1] == 101) {
                    flow_test_result[2] = dat[1];
                } else if ((int) dat[1] == 3) {
                    flow_test_result[3] = dat[1];
                }

            } 
            ///////////////////////////////TEST /////////////////////////////
            else if (cmd == (byte)0xA8) {

                if (dat_a8 != null)
                {
                    dat_a8 = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xA8");
                }
                else
                {
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xA8 ha");
                }
            }
            else if (cmd == (byte)0xaa) {
                ///NOTI /ACK
                serial_mgr.DLP_ACK_NOTI((byte) 0xAA);
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAA dat=" + (int) dat[0]);
                serial_mgr.recv_tid = dat[0];
            }
            else
                if (cmd == (byte)0xab) {

                if (dat_ab != null)
                {
                    dat_ab = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAB");
                }
                else{
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAB ha!");
                }
                   
                }
            else
                if (cmd == (byte)0xac) {
                //NOTI ACK
                serial_mgr.DLP_ACK_NOTI((byte) 0xAC);
                LogMachine.getInstance().AddLog("CFE-TEST", "0xAC=" + (int) dat[0] + "," + (int) dat[1]);
                if ( dat[1] == 1)
                {
                    LogMachine.getInstance().AddLog("CFE-TEST","\tPowder-success");
                }
                else
                if (dat[1] == 2)
                {
                    LogMachine.getInstance().AddLog("CFE-TEST","\tPowder-fail");
                }
                else
                {
                    LogMachine.getInstance().AddLog("CFE-TEST","\tPowder-err");
                }
                __test_powder_result((int) dat[0] & 0xFF, (int) dat[1] & 0xFF);
                }
            else if (cmd == (byte)0xad) {

                if (dat_ad != null)
                {
                    dat_ad = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAD");
                }
                else{
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAD ha!");
                }
            }
            else if (cmd == (byte)0xae) {
                ///NOTI
                serial_mgr.DLP_ACK_NOTI((byte) 0xAE);
                LogMachine.getInstance().AddLog("CFE-SMD", "0xAE="+((int) dat[0])+ "," + ((int) dat[1]));
                __whipper_test_result((int) dat[0] & 0xFF, (int) dat[1] & 0xFF);
            }
            else if (cmd == (byte)0xaf) {

                if (dat_af != null)
                {
                    dat_af = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAF");
                }
                else{
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xAF ha!");
                }
            }
            else if (cmd == (byte)0xb0) {
                //
                serial_mgr.DLP_ACK_NOTI((byte) 0xB0);
                __test_result_arm_move((int) dat[0] & 0xFF, (int) dat[1] & 0xFF);
                LogMachine.getInstance().AddLog("CFE-SMD","0xB0="+ (int) dat[0] + "," + ((int) dat[1]));
            }
        else if (cmd == (byte)0xb1) {

                if (dat_b1 != null)
                {
                    dat_b1 = null;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xB1");
                }
                else{
                    LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xB1 ha!");
                }
            }
        else
            if (cmd == (byte)0xb2) {
            //NOTI   3 = sensor2=0
            serial_mgr.DLP_ACK_NOTI((byte) 0xB2);
            LogMachine.getInstance().AddLog("CFE-SMD","0xB2="+ (int) dat[0]);
            // 3 or 4 raises lock abnormal 2, 2 raises lock abnormal 1, and other values raise
            // nothing.
            if ((dat[0] == 3) || (dat[0] == 4)) {
                //Error E-lock
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ELOCK_ABNORMAL_2.OnEvent(true,"d="+dat[0]);
            }
            else if (dat[0] == 2)
            {
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ELOCK_ABNORMAL_1.OnEvent(true,"d="+dat[0]);
            }
        }
        else
            if (cmd == (byte)0xb3) {
            //NOTI
            serial_mgr.DLP_ACK_NOTI((byte) 0xB3);
            // Codes 201 and 202 do not fit in a signed byte (201 reads as -55), so they are
            // compared on the masked value. Code 101 fits and can be compared on dat[1] directly.
            int dat1 = dat[1] & 0xFF;
            
            if (dat[1] == 101)
            {
                if (dat[2] == 11)
                {
                    have_lid_at_door = true;
                    LogMachine.getInstance().AddLog("CFE-LID","OK lid="+have_lid_at_door+" noti cnt="+count_up_lid_still_at_door);
                }
                else
                if (dat[2] == 12){
                    have_lid_at_door = false;
                    //
                    LogMachine.getInstance().AddLog("CFE-LID","OK lid="+have_lid_at_door+" noti cnt="+count_up_lid_still_at_door); 
                    count_up_lid_still_at_door = 0;
                }
                
                // Code 101 cancels the lid sensor timeout and reports success for the last paid
                // lid channel, whatever dat[2] holds.
                set_count_down_timeout_lid_sensor_detect(-1, "OK lid="+have_lid_at_door+" noti");
                count_down_timeout_lid_sensor_detect = -1;
                ///Success
                LidFallSuccess(__channel_lid_last_pay);
            }
            if (dat1 == 201)
            {
                if (dat[2] == 11)
                {
                    xVar.getInstance().AddVar("DoorCupPosition","top");
                }
            }
            if (dat1 == 202)
            {
                if (dat[2] == 11)
                {
                     xVar.getInstance().AddVar("DoorCupPosition","bottom");
                }
            }
            LogMachine.getInstance().AddLog("CFE-SMD","0xB3="+ (int) dat[0] + "," + ((int) dat[1])+ "," + ((int) dat[2])+" dat1="+dat1);
        }
        else
            if (cmd == (byte)0xb4) {
            serial_mgr.DLP_ACK_NOTI((byte) 0xB4);
        } else if (cmd == (byte)0xb5) {
          serial_mgr.DLP_ACK_NOTI((byte) 0xB5);
          // __tid_recv is shared with 0xB7, so a tid seen on either one marks the next packet with
          // the same tid as a repeat.
          if (__tid_recv == (int) dat[0]){
                LogMachine.getInstance().AddLog("CFE-LID", "0xB5 tid="+(int)dat[0]+" same");
          }
          else
          {
              LogMachine.getInstance().AddLog("CFE-LID", "0xB5 tid="+(int)dat[0]+" OK");
              //
            int cup_slot = (int)dat[1];
            int arm_id = (int)dat[2];
            boolean rs[];
            rs = new boolean[8];
            bitToBoolean((byte) dat[3],rs);
            int success = (int)dat[4];
            LogMachine.getInstance().AddLog("CFE-LID","0xB5 Slot="+cup_slot+" armid="+arm_id+" bit="+String.format("0x%X",dat[3])+" result="+success);
            common.WriteFileAppend("/record/drop_cup_"+common.GetDateShort()+".log","sl="+cup_slot+",arm="+arm_id+",bit0="+rs[0]+",bit1="+rs[1]+",bit2="+rs[2]);           
            //   
            __tid_recv = dat[0];
          }         
        } else if (cmd == (byte)0xb6) {
            LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xB6");
            dat_B6 = null;

        } else if (cmd == (byte)0xb7) {
          serial_mgr.DLP_ACK_NOTI((byte) 0xB7);
          if (__tid_recv == (int) dat[0]){
                LogMachine.getInstance().AddLog("CFE-LID", "0xB7 tid="+(int)dat[0]+" same");
          }
          else
          {
                LogMachine.getInstance().AddLog("CFE-LID", "0xB7 tid="+(int)dat[0]+" OK");
                __tid_recv = dat[0];
          }
        }  
        else if (cmd == (byte)0xba)
        {
            serial_mgr.DLP_ACK_NOTI((byte)0xBA);
            LogMachine.getInstance().AddLog("CFE-WHI", "0xBA");
        }
        else if (cmd == (byte)0x84) {
                dat_84 = null;
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x84");
                try {
                    // Two-way canister rotation is enabled only when the hardware reports support
                    // and detection was asked for.
                    if (dat[0] == 1) {
                        if (detect_ack84_with_motor_type_3) {
                            bean_canister_rotation_two_way = true;
                            common.SaveKey("./cfg/bean_pay_play_back_enable", "1");
                        }
                        LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x84 Hw support");
                    } else {
                        LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x84 Hw not support");
                    }
                } catch (Exception ex) {

                }
            }
            else if (cmd == (byte) 0x80)
            {
                dat_80 = null;
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0x80");
                count_down_self_test_for_show_xml = 20;
            }
        else if (cmd == (byte)0xbb) {
                dat_BB = null;
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xBB");

            } else
            if (cmd == (byte)0xbd) {

                dat_bd = null;
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xBD");
            } else if (cmd == (byte)0xbe) {
                serial_mgr.DLP_ACK_NOTI((byte) 0xBE);
                LogMachine.getInstance().AddLog("CFE-CTL", "Ack 0xBE " + String.format("0x%X = %d", dat[0], dat[1]));
                //
                for (int i = 0; i < dat_bd_flag.length; i++) {
                    // dat[0] picks the bus by flag. dat[1] == 2 means abnormal, and anything else
                    // counts as OK; the padding keeps both texts 8 characters wide.
                    if (dat_bd_flag[i] == (int) dat[0]) {
                        //
                        can_bus_test_result_str[i] = dat_bd_str[i] + " = ";
                        String result_str = "      OK";
                        if (dat[1] == 2) {
                            result_str = "Abnormal";
                        }
                        //
                        can_bus_test_result_str[i] += result_str;
                        common.WriteFileAppend("/log/can_bus_last_test", dat_bd_str[i] + " = " + result_str + "\r\n");
                        LogMachine.getInstance().AddLog("CAN-BUS", dat_bd_str[i] + " = " + result_str + "\r\n");
                        dat_bd_result[i] = false;
                    }
                }
            } else if (cmd == (byte)0xd3) {
                serial_mgr.DLP_ACK_NOTI((byte) 0xD3);
                LogMachine.getInstance().AddLog("CFE-TEST", "NOTI 0xD3 DoorCupCntLoop=" + (int) dat[0] + " Result=" + (int) dat[1] + " LidLoop=" + (int) dat[2] + " Result=" + (int) dat[3]);
                __test_result_door_lid_cup((int) dat[0] & 0xFF, (int) dat[1] & 0xFF, (int) dat[2] & 0xFF, (int) dat[3] & 0xFF);
            } else if (cmd == (byte)0xc1) {
                LogMachine.getInstance().AddLog("CTR-TEST", "Ack 0xC1");
            }
        } catch (Exception ex) {
            // a packet that failed to parse is not acknowledged
            LogMachine.getInstance().AddLog("EXCP", "callback\r\n" + Log.getStackTraceString(ex));
            // A packet that throws before this point returns without the final ACK.
            return true;
        }
        try{
            // Every other packet reaches this ACK, including commands not matched above and those
            // already answered with DLP_ACK_NOTI.
            datatrans.ACK(cmd, dat.length);
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP", "callback\r\n" + Log.getStackTraceString(ex));
        }
        return true;
    }

}
