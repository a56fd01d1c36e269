package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

public class CoffeeControl implements ParserCallback.SerialReturn {

    private int main_boiler_temperature_low;

    public enum BREWING_MODE_ENUM {
        BREWING_MODE_ORIGINAL_CHINA,
        BREWING_MODE_DLP_SW_FORTH
    }
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;

    public int count_make_espresso_shot = 0;

    private SerialMgr serial_mgr;

    public boolean set_test;


    private int coffee_powder;

    public int temperature_default;
    public int flow_sensor_pulse_default;
    public int flow_sensor2_pulse_default;
    public int grinder_time_override;

    private int coffee_espresso_powder_suck_walter;

    public int debound_pay_down_msec;

    private int ice_percent_threshold_default_value;

    private int espresso_module_clean_water;
    private int whipper_module_clean_water;

    private int tast_push_config;
    private int retry_lid_value;
    private int lid_time_out;

    private int[] weight_value_for_decide_have_not;

    public int CoffeeGroundCount;
    public CoffeeControl.__mcu_version mcu_version_list[];


    public void SendConfigure(boolean send_mcu) {

        // The report is a run of comma-terminated key=value pairs, which is the form
        // get_config_data_int reads in set_hardware_version.
        String ReportData = "last_update=" + common.GetDateTimeNow() + ",";

        // Loads the stored settings first so the fields packed below are current.
        LoadFlash();

        // In any other brewing mode nothing is sent and the report file is not rewritten.
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {


            byte[] dat = new byte[32];

            dat[0] = (byte) 0x86;
            dat[1] = (byte) coffee_powder;

            if (set_test) {
                mcu_version_list = new CoffeeControl.__mcu_version[6];

                mcu_version_list[0] = new CoffeeControl.__mcu_version();
                mcu_version_list[1] = new CoffeeControl.__mcu_version();
                mcu_version_list[2] = new CoffeeControl.__mcu_version();
                mcu_version_list[3] = new CoffeeControl.__mcu_version();
                mcu_version_list[4] = new CoffeeControl.__mcu_version();
            }


            // When set_test is false, mcu_version_list must already exist with at least four
            // slots, since indexes 0 to 3 are read below. Index 0 is the espresso board, and a
            // null entry is logged as "???".
            if (mcu_version_list[0] != null)
                LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Esp firmware version " + get_check_version_4digit() + " blt=" + mcu_version_list[0].get_version_4_digit_bootloader());
            else
                LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Esp firmware version " + get_check_version_4digit() + " blt=???");


            // Bytes 2 and 3 take this short value; bytes 6 to 9 and 12 to 15 below take the two
            // ints, and bytes 10 and 11 stay 0.
            common.shortToByteArray(coffee_espresso_powder_suck_walter, dat, 2);
            ReportData += "esp_suck_water=" + coffee_espresso_powder_suck_walter + ",";

            ReportData += "temp_default=" + temperature_default + ",";


            dat[4] = 0x5F;
            // Only the low 8 bits are sent, so 300 goes out as 44 while the report still lists
            // 300.
            dat[5] = (byte) temperature_default;

            Log.v("CFE-CTL", "SendConfigure flow_sensor_pulse_default = " + flow_sensor_pulse_default);

            common.intToByteArray(flow_sensor_pulse_default, dat, 6);
            ReportData += "FlowDefault1=" + flow_sensor_pulse_default + ",";

            dat[10] = 0;
            dat[11] = 0;

            common.intToByteArray(flow_sensor2_pulse_default, dat, 12);
            ReportData += "FlowDefault2=" + flow_sensor2_pulse_default + ",";

            Log.v("CFE-CTL", "SendConfigure Pay powder = " + debound_pay_down_msec);

            common.shortToByteArray(debound_pay_down_msec, dat, 16);
            ReportData += "DeboundPowder=" + debound_pay_down_msec + ",";

            // The array must hold at least four values, and each is cut to its low 8 bits in the
            // frame.
            dat[18] = (byte) weight_value_for_decide_have_not[0];
            dat[19] = (byte) weight_value_for_decide_have_not[1];
            dat[20] = (byte) weight_value_for_decide_have_not[2];
            dat[21] = (byte) weight_value_for_decide_have_not[3];

            ReportData += "MinWeight1=" + weight_value_for_decide_have_not[0] + ",";
            ReportData += "MinWeight2=" + weight_value_for_decide_have_not[1] + ",";
            ReportData += "MinWeight3=" + weight_value_for_decide_have_not[2] + ",";
            ReportData += "MinWeight4=" + weight_value_for_decide_have_not[3] + ",";

            dat[22] = (byte) 0x1C;   // --> Cup slot playback
            ReportData += "CupSlotPlayBack=0x1C,";


            dat[23] = 0;     // ---->> Clean  version
            try {
                // The checks run in order and the first match wins, so file content "12" gives 1
                // and "10" gives 0.
                if (common.ReadFile("./cfg/clean_model_version").contains("0")) {
                    dat[23] = 0;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Clean model version = 0");
                } else if (common.ReadFile("./cfg/clean_model_version").contains("1")) {
                    dat[23] = 1;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Clean model version = 1");
                } else if (common.ReadFile("./cfg/clean_model_version").contains("2")) {
                    dat[23] = 2;
                    LogMachine.getInstance().AddLog("CFE-CTL", "Clean model version = 2");
                }
            }catch (Exception ex){
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }

            ReportData += "CleanVer=" + dat[23] + ",";


            // The frame grows with the firmware version: 24 bytes by default, 25 from 6017 (nozzle
            // version), 26 from 6027 (nozzle position), 27 from 7039 (whipper) and 28 from 12000
            // with bootloader 12011 (espresso module).
            if (get_check_version_4digit() >= 6017) {
                dat[24] = 0;    // ---> nozzle version
                try {
                    if (common.ReadFile("./cfg/nozzle_version").contains("0")) {
                        dat[24] = 0;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle version = 0");
                    } else if (common.ReadFile("./cfg/nozzle_version").contains("1")) {
                        dat[24] = 1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle version = 1");
                    } else if (common.ReadFile("./cfg/nozzle_version").contains("2")) {
                        dat[24] = 2;
                        LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle version = 2");
                    }
                }catch (Exception ex){
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                }


                if (get_check_version_4digit() >= 6027) {
                    dat[25] = 0;    // ---> Nozzle Position
                    try {
                        // Reset before reading, so a missing or unmatched file leaves step 0. With
                        // firmware below 6027 this block is skipped and the previous step is kept.
                        HardwareChannel.NozzleLocationStep = 0; // default 0

                        if (common.ReadFile("./cfg/nozzle_position").contains("0")) {
                            dat[25] = 0;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle position step 0");
                        } else if (common.ReadFile("./cfg/nozzle_position").contains("1")) {
                            dat[25] = 1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle position step 1");
                            HardwareChannel.NozzleLocationStep = 1;
                        } else if (common.ReadFile("./cfg/nozzle_position").contains("2")) {
                            // The frame only carries 0 or 1 for the nozzle position: steps 2 and 3
                            // are sent as 1, and the exact step is kept only in
                            // HardwareChannel.NozzleLocationStep.
                            dat[25] = 1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle position step 2");
                            HardwareChannel.NozzleLocationStep = 2;
                        } else if (common.ReadFile("./cfg/nozzle_position").contains("3")) {
                            dat[25] = 1;
                            LogMachine.getInstance().AddLog("CFE-CTL", "Nozzle position step 3");
                            HardwareChannel.NozzleLocationStep = 3;
                        }


                    }catch (Exception ex){
                        LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                    }


                    if (get_check_version_4digit() >= 7039) {

                        dat[26] = 0;    // ---> Whipper version
                        // Reset first, so an unmatched file leaves version 0 in both the frame and
                        // HardwareChannel.
                        HardwareChannel.WhipperVersion = 0; //default
                        // There is no check for "0" here: an empty or unmatched file keeps 0, and
                        // content such as "15" matches "1" first. Unlike the blocks above, a
                        // failed read is not caught, so it leaves SendConfigure before any frame
                        // is sent.
                        if (common.ReadFile("./cfg/whipper_version").contains("1")) {
                            dat[26] = 1;
                            LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Whipper version 1");
                            HardwareChannel.WhipperVersion = 1;
                        } else if (common.ReadFile("./cfg/whipper_version").contains("2")) {
                            dat[26] = 2;
                            LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Whipper version 2");
                            HardwareChannel.WhipperVersion = 2;
                        } else if (common.ReadFile("./cfg/whipper_version").contains("3")) {
                            dat[26] = 3;
                            LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Whipper version 3");
                            HardwareChannel.WhipperVersion = 3;
                        } else if (common.ReadFile("./cfg/whipper_version").contains("4")) {
                            dat[26] = 4;
                            LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Whipper version 4");
                            HardwareChannel.WhipperVersion = 4;
                        } else if (common.ReadFile("./cfg/whipper_version").contains("5")) {
                            dat[26] = 5;
                            LogMachine.getInstance().AddLog("CFE-CTL-CFG", "Whipper version 5");
                            HardwareChannel.WhipperVersion = 5;
                        }

                        if (get_check_version_4digit() >= 12000 && mcu_version_list[0].get_version_4_digit_bootloader() >= 12011) {
                            dat[27] = 0;
                            // An unmatched value is logged with the raw file text, and both the
                            // frame and HardwareChannel keep 0.
                            HardwareChannel.EspressoModuleVersion = 0; // default
                            if (common.ReadFile("./cfg/espresso_module_version").contains("1")) {
                                dat[27] = 1;
                                LogMachine.getInstance().AddLog("CFE-CTL-CFG", "\t\t\t\tesp-ver 1");
                                HardwareChannel.EspressoModuleVersion = 1;
                            } else if (common.ReadFile("./cfg/espresso_module_version").contains("2")) {
                                dat[27] = 2;
                                LogMachine.getInstance().AddLog("CFE-CTL-CFG", "\t\t\t\tesp-ver V2");
                                HardwareChannel.EspressoModuleVersion = 2;
                            }else{
                                LogMachine.getInstance().AddLog("CFE-CTL-CFG", "\t\t\t\tError  "+common.ReadFile("./cfg/espresso_module_version"));
                            }


                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 28);
                            LogMachine.getInstance().AddLog("CFE-CTL", "Send Config 27 esp=" + dat[27]);
                        }else
                        {
                            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 27);
                            LogMachine.getInstance().AddLog("CFE-CTL", "Send Config 26 Whipper=" + dat[26]);
                        }

                    }else
                    {
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 26);
                        LogMachine.getInstance().AddLog("CFE-CTL", "Send Config 26 chk=" + dat[24]+" ," + dat[25]);
                    }

                }else
                {
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 25);
                    LogMachine.getInstance().AddLog("CFE-CTL", "Send Config 25");
                }
            }else
            {
                LogMachine.getInstance().AddLog("CFE-CTL", "Send Config 24");
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 24);
            }

            // Bytes that were not sent are still reported here, and they read 0 because a new byte
            // array starts zeroed.
            ReportData += "NozzleVer=" + dat[24] + ",";
            ReportData += "NozzlePosition=" + dat[25] + ",";
            ReportData += "WhipperVersion=" + dat[26] + ",";

            String str_gd_time = common.ReadFile("./cfg/espresso_grind_time_override");
            int int_gd_time = RemoteManagement.GetInteger(str_gd_time, 0);
            LogMachine.getInstance().LogMon("CFE-CFG", "Grinder time cfg = " + int_gd_time);

            // If the value is not valid, grinder_time_override keeps its previous value while the
            // report shows 0.
            if (valid_grinder_time(int_gd_time)) {
                ReportData += "GrindTimeOverride=" + int_gd_time + ",";
                grinder_time_override = int_gd_time;
                LogMachine.getInstance().AddLog("CFE-CFG", "Grinder time override = " + int_gd_time);

                DeviceManager.getInstance().StatusLog("GRD:" + grinder_time_override);

            }else {
                ReportData += "GrindTimeOverride=0,";
                LogMachine.getInstance().AddLog("CFE-CFG", "Grinder time not override ["+str_gd_time+"]");
            }

            String elock = common.ReadFile("./cfg/switch_elock_enable");
            // An empty file is reported as "0".
            if (elock.length() == 0) elock = "0";
            ReportData += "Elock=" + elock + ",";
            ReportData += "espresso_shot_clean_count=" + count_make_espresso_shot + ",";
            ReportData += "SaveCoffeeGroundCount=" + CoffeeGroundCount + ",";

            ReportData += "SoundPercentLevel="+common.ReadFile("/cfg/sound_volume")+",";


            String espresso_clean_water_key = common.LoadKey("/cfg/espress_module_clean_water");
            espresso_module_clean_water = RemoteManagement.GetInteger(espresso_clean_water_key,50);
            ReportData += "clean101=" + espresso_module_clean_water+",";

            whipper_module_clean_water = RemoteManagement.GetInteger(common.LoadKey("/cfg/whipper_module_clean_water"), 100);
            ReportData += "clean1=" + whipper_module_clean_water+",";

            String lid_uv_ontime = common.LoadKey("/cfg/lid_uv_ontime");
            ReportData += "DoorLIDUVOnTime=" + lid_uv_ontime+",";

            String lid_uv_enable = common.LoadKey("/cfg/lid_uv_enable");
            ReportData += "LIDUVEnable=" + lid_uv_enable+",";

            String hardware_cup_c1_with_slot = common.LoadKey("/cfg/hardware_cup_c1_with_slot");
            // An empty key is reported as 0.
            if (hardware_cup_c1_with_slot.length() == 0)
                ReportData += "HardwareCupC1SlotEnable=0,";
            else
                ReportData += "HardwareCupC1SlotEnable=" + hardware_cup_c1_with_slot+",";

            // Any value containing "1" turns the new clean process on. Everything else, including
            // empty, turns it off.
            if (common.LoadKey("/cfg/enable_process_clean_new").contains("1")) {
                ReportData += "EnableCleanOnsen=1,";
                DeviceManager.enable_process_clean_new = true;
            } else {
                ReportData += "EnableCleanOnsen=0,";
                DeviceManager.enable_process_clean_new = false;
            }


            ReportData += IceControl.getInstance().SendMachineConfig(false);

            // When the threshold is disabled, the report shows 0 and the field keeps its last
            // value.
            if (DeviceManager.enable_ice_smd_threshold) {
                ice_percent_threshold_default_value = RemoteManagement.GetInteger(common.LoadKey("/cfg/ice_percent_thershold_value"), 80);
                ReportData += "ICEPercentThresholdValue=" + ice_percent_threshold_default_value+",";
            } else ReportData += "ICEPercentThresholdValue=0,";


            int esp_time = common.LoadKeyInt("./cfg/espresso_time_to_disable", 8000);
            ReportData += "EspressoTimeForDisable="+esp_time+",";

            String esp_v = common.LoadKey("/cfg/espresso_module_version");

            // Anything without a "2", including an empty key, is reported as version 1.
            if (esp_v.contains("2"))
                ReportData += "EspressoModuleVersion=2,";
            else
                ReportData += "EspressoModuleVersion=1,";


            if (lid_ignore_falling_timeout())
                ReportData += "IgnoreLidSensorDetect=1,";
            else
                ReportData += "IgnoreLidSensorDetect=0,";


            // Missing board versions are reported as "-". Indexes 1 to 3 are the top, bottom and
            // FRD boards.
            if (mcu_version_list[0] == null) ReportData += "BootloaderVersionEsp=-,";
            else ReportData += "BootloaderVersionEsp=" + mcu_version_list[0].get_version_str() + ",";

            if (mcu_version_list[1] == null) ReportData += "BootloaderVersionTop=-,";
            else ReportData += "BootloaderVersionTop=" + mcu_version_list[1].get_version_str() + ",";

            if (mcu_version_list[2] == null) ReportData += "BootloaderVersionBTM=-,";
            else ReportData += "BootloaderVersionBTM=" + mcu_version_list[2].get_version_str() + ",";

            if (mcu_version_list[3] == null) ReportData += "BootloaderVersionFRD=-,";
            else ReportData += "BootloaderVersionFRD=" + mcu_version_list[3].get_version_str() + ",";


            ReportData += MachineSetting.GetCompressData();


            ReportData += "IceGearSystem="+common.LoadKey("/cfg/ice_gear_system")+",";
            ReportData += "IceBoardControlType="+common.LoadKey("/cfg/ice_board_control_type")+",";
            ReportData += "IceBucketType="+common.LoadKey("/cfg/ice_bucket_type")+",";
            ReportData += "IcePipeType="+common.LoadKey("/cfg/ice_pipe_type")+",";
            ReportData += "IceCompressorType="+common.LoadKey("/cfg/ice_compressor")+",";
            ReportData += "HardwareGeneration="+ common.LoadKey("/cfg/hardware_generation_config")+",";
            ReportData += "IceCompressorPressureSensor="+common.LoadKey("/cfg/pressure_sensor")+",";
            ReportData += "IceEnableSleepMode="+common.LoadKey("/cfg/ice_enable_sleep_mode")+",";
            ReportData += "IceLimitSwitch="+common.LoadKey("/cfg/ice_switch_cover")+",";

            ReportData += "StrawGetMore="+DeviceManager.getInstanceBrewSetting().GetConfigureValue("StrawGetMore")+",";

            ReportData += backEndService.getInstance().GetErrorCodeConfig();


            main_boiler_temperature_low = common.LoadKeyInt("/cfg/temp_low_alarm",85);
            ReportData += "LowTemperatureAlarm="+main_boiler_temperature_low+",";


            // ---- Write ---
            common.WriteFile("./cfg/vending_current.cfg", ReportData);


            // These are loaded after the report is written, so they are not part of it. Defaults
            // are 10 and 0.
            String lid_time_out_value = common.LoadKey("/cfg/lid_time_out");
            lid_time_out = RemoteManagement.GetInteger(lid_time_out_value,10);

            String retry_lid_str = common.LoadKey("/cfg/retry_lid_value");
            retry_lid_value = RemoteManagement.GetInteger(retry_lid_str,0);


            // This must come after the report is written, because set_hardware_version reads its
            // values back from vending_current.cfg.
            set_hardware_version();
        }
    }

    public String get_vending_current_cfg(){
        return common.ReadFile("./cfg/vending_current.cfg");
    }


    /**
     * Uploads the saved report under this station's ID. The country setting may replace the
     * command before it runs, and the result of ExeCmd is kept in tast_push_config.
     */
    public void push_config(){
        String tftp_command;
        tftp_command = "/data/data/com.termux/files/usr/bin/curl -T /mnt/sdcard/coffeevending/cfg/vending_current.cfg tftp://10.0.16.228/coffeemachine/machine_config/cfg_"+DeviceManager.getInstance().getInstanceSetting().getStationID();
        tftp_command = DeviceManager.GetInstanceCountrySetting().UpdatePrefixPutTFTPServer(tftp_command);
        tast_push_config = DeviceManager.getInstance().ExeCmd(tftp_command);
    }


    /**
     * Builds the hardware version code from the saved report. Each matching rule overwrites the
     * previous code, so the last one wins: CleanVer=1, NozzleVer=1, NozzlePosition=1 and
     * WhipperVersion=1 ends as "08", and HardwareCupC1SlotEnable=1 turns any result into "0A".
     * Returns "00000" if anything throws.
     */
    public String set_hardware_version(){
        try {
            String cfg_text = common.ReadFile("./cfg/vending_current.cfg");

            HardwareChannel.set_hardware_version(0, "01");


            // CLEAN
            if (common.get_config_data_int(cfg_text, "CleanVer", 0) == 1) {

                //NOZEL
                if (common.get_config_data_int(cfg_text, "NozzleVer", 0) == 0) {

                    HardwareChannel.set_hardware_version(0, "02");

                } else if (common.get_config_data_int(cfg_text, "NozzleVer", 0) == 1) {

                    HardwareChannel.set_hardware_version(0, "03");
                }


                // NOZEL POISION
                if(common.get_config_data_int(cfg_text, "NozzlePosition", 0) == 1){

                    if (common.get_config_data_int(cfg_text, "NozzleVer", 0) == 1) {

                        HardwareChannel.set_hardware_version(0, "06");

                    } else {

                        HardwareChannel.set_hardware_version(0, "04");
                    }
                }


                // ===== WHIPPER -----

                if(common.get_config_data_int(cfg_text, "WhipperVersion", 0) == 1) {

                    HardwareChannel.set_hardware_version(0, "08");

                }



            } else if (common.get_config_data_int(cfg_text, "CleanVer", 0) == 2) {
                if(common.get_config_data_int(cfg_text, "WhipperVersion", 0) == 1) {
                    HardwareChannel.set_hardware_version(0, "09");
                }
            }

            if (common.get_config_data_int(cfg_text, "HardwareCupC1SlotEnable", 0) == 1) {

                // CUP C1
                HardwareChannel.set_hardware_version(0, "0A");
            }



            String hw_ver = DeviceManager.getInstanceHW().generate_version();

            // Send version

            MachineReport.SetReportLine(1, "hw_version=" + hw_ver + ",brewapp=" + DeviceManager.getInstance().GetVersion());

            return hw_ver;
        }catch (Exception ex){
            Log.v("EXCP", Log.getStackTraceString(ex));
            return "00000";
        }
    }


    public String __get_vending_config() {

        return common.ReadFile("./cfg/vending_current.cfg");

    }
}
