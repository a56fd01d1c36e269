package com.tordenia.forthlib;
import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.zalvoLia.xVar;
import java.util.Date;

/**
 * Holds the last decoded state of the ice module and of the soda machine that reports through the
 * same status frame. Each field with a leading "__" holds the value just read, so it can be
 * compared with the stored one and a log line written only on change.
 */
public class IceControl implements ParserCallback.SerialReturn{
    public int MachineFail;
    public int IceStatus;
    public float ice_tempf;
    public boolean configured;
    public SodaMachine soda_machine;
    private int ice_is_full = 0;
    public ICE_STAGE_ENUM soda_stage = ICE_STAGE_ENUM.ICE_INIT_E;
    private byte AirbreakSwitch = 0;
    private int ICEMachineMake = 0;
    private int ICEPeelStatus = 0;
    private int CompresserOn = 0;
    private int MakerState = 0;
    private int PumpState = 0;
    private int Ice_Percent = 0;
    public int SodaFull = 0;
    private int count_up_delay_open_soda = 301;
    private int count_up_delay_close_soda = 301; // close soda ice หรือ ไม่ ?
    private boolean calculate_ice_comeback = false;
    public int current_weight;
    public int ice_make_rate = 0;
    public int evaporator_exit_Temperature;
    public int CompresserOnModule;
    private int __CompresserOnModule;
    float __ice_temp_float;
    float __soda_temp_float;
    int __soda_water_probe1;
    public int GasPSI = 0;
    private int count_percent_save;
    public int max_ice_make_rate = 0;
    public int ice_pay_rate = 0;
    public int max_ice_pay_rate = 0;
    int __max_ice_pay_rate = 0,__ice_pay_rate = 0,__max_ice_make_rate = 0, __airbreak = 0,__icemachine = 0,__peelstatus = 0,
            __compress = 0, __makestate = 0,__pump = 0,__percent = 0, __soda_fail_number = 0, __soda_value_temp = 0;
    int __soda_full_carbonate = 0;

    /**
     * Hysteresis band for the ice menu: at or below 20 percent it is switched off, at or above 40
     * it may be switched on again, and from 21 to 39 it keeps its current state. Being static,
     * both values are shared by every instance.
     */
    public static int percent_min_to_disable = 20;
    public static int percent_max_to_enable = 40;
    private byte sensor_compressor_flag = 0,__sensor_compressor_flag = 0;
    int compressor_temperature = 0;
    String current_compressor_temperature_str = "";
    float current_compressor_temperature = 0;
    int __compressor_temperature = 0;
    private byte power_mode = 0,__power_mode = 0;
    public int __ice_make_rate = 0;
    private byte __bit_recovery_flag = 0;
    private byte bit_recovery_flag = 0;
    public String serial_number_ice_module = "";
    public int __gaspsi = 0;
    int __soda_probe1 = 0;
    int __soda_probe2 = 0;
    private byte[] ice_bit_flag_status = new byte[4];
    private byte[] soda_bit_flag_status = new byte[4];
    private boolean set_test_ignore_get_status = false;
    private int switch_status;
    private int __switch_status;
    private String save_debug_shutter_switch;
    private int limit_shutter_count_up_alarm = 0;
    private int limit_bucket_count_up_alarm = 0;
    private boolean[] bit_limit_sw = new boolean[8];
    private int count_down_send_alarm_ice_low = 0;
    private Material.materialInfo mat_ice = null;
    private int count_down_ice_commu_timeout = 0;
    public Date dt_ice_close;

    public boolean check_ice_stage_still_test()
    {
        return get_ice_stage() == IceControl.ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT;
    }

    /**
     * Applies the hysteresis band to Ice_Percent. With debug set (a percent change) it writes to
     * AddLog, otherwise only to the monitor log.
     */
    public void trick_check_percent(final boolean debug)
    {
        /* Fix ice menu */
        if(debug)
        {
            LogMachine.getInstance().AddLog("ICE-PERCENT","Percent " + save_percent_turnon + " Percent= "+Ice_Percent+" %");
        }
        else
        LogMachine.getInstance().LogMonitor("ICE","Percent " + save_percent_turnon + " Percent= "+Ice_Percent+" %");
        if(Ice_Percent <= percent_min_to_disable)
        {
            if(debug) {
                LogMachine.getInstance().AddLog("ICE-PERCENT"," Off menu ");
            }
            else
                LogMachine.getInstance().LogMonitor("ICE"," Off menu ");
            Recipe.getInstance().SetICEMenu(false, " percent=" + this.Ice_Percent);
            save_percent_turnon = 2;
        }
        else
        {
            if(Ice_Percent >= percent_max_to_enable)
            {
                if(Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_ice,0,Material.__INDEX_FOR_USER_DISABLE))
                {
                    if(debug)
                    {
                        LogMachine.getInstance().AddLog("ICE-PERCENT"," Off menu ");
                    }
                    else
                        LogMachine.getInstance().LogMon("MAT-ICE","Disable by user!");
                }
                else
                {
                    if(debug)
                    {
                        LogMachine.getInstance().AddLog("ICE-PERCENT"," On menu ");
                    }
                    else
                        LogMachine.getInstance().LogMon("ICE"," On menu ");
                    // Re-enabling also clears the out-of-stock event and restarts the low-ice
                    // alarm countdown. It is skipped while the stage is still the fail test count,
                    // or when __ice_working() reports false.
                    if(!check_ice_stage_still_test() && __ice_working())
                    {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_OUT_OF_STOCK.OnEvent(false);
                        count_down_send_alarm_ice_low = 0;
                        Recipe.getInstance().SetICEMenu(true, "working1  percent=" + this.Ice_Percent);
                        xVar.getInstance().AddVarInt("ICE_PROCESS_STATUS", 1);
                        xVar.getInstance().AddVar("ICE_PROCESS_TXT", "");
                    }
                }
                save_percent_turnon = 1;
            }
        }
        // Ends the window opened by __ice_out_of_stock, so the flag is false again once this check
        // returns.
        if(this.calculate_ice_comeback)
        {
            this.calculate_ice_comeback = false;
        }
    }

    /**
     * Raises the out-of-stock event, stamps the close time and runs CalculateIceComeBack while
     * calculate_ice_comeback is true.
     */
    private void __ice_out_of_stock(String by)
    {
        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_OUT_OF_STOCK.OnEvent(true,by);
        this.calculate_ice_comeback = true;
        this.dt_ice_close = common.GetDateNow();
        xVar.getInstance().AddVarInt("ICE_PROCESS_STATUS", 2);
        this.CalculateIceComeBack();
    }
    /**
     * 0 until the first check, 2 after the menu was switched off, 1 once the percent reached the
     * enable threshold, even when the user keeps the material disabled.
     */
    private int save_percent_turnon = 0;
    /**
     * Decodes one status frame of cnt bytes. The ice fields and the soda block are gated on cnt,
     * but the optional trailing fields are gated on m.length.
     */
    private void NewParserStatus(byte[] m,int cnt)
    {
        boolean ice_log = false;
        boolean soda_log = false;

        // While set, neither the ice nor the soda fields are read. The monitor lines, the
        // error-code checks and the board status below still run with the stored values.
        if(set_test_ignore_get_status == false)
        {
            MapFailNumber(m[0]);
            count_down_ice_commu_timeout = 0;
            evaporator_exit_Temperature = m[3];
            IceStatus = m[4];
            // Only moves between 0 and 1 set ice_log. Entering or leaving 2 updates ice_is_full
            // without forcing a log line.
            if(IceStatus == 1) {
                if(this.ice_is_full == 0)
                    ice_log = true;
                ice_is_full = 1;
            }
            else
            if(IceStatus == 2)
            {
                ice_is_full = 2;
            }
            else
            {
                if(this.ice_is_full == 1)
                    ice_log = true;
                ice_is_full = 0;
            }

            __airbreak = m[5];
            __icemachine = m[6];
            if(__airbreak != AirbreakSwitch) {
                ice_log = true;
                AirbreakSwitch = (byte) __airbreak;
            }
            if(__icemachine != ICEMachineMake) {
                ice_log = true;
                ICEMachineMake = __icemachine;
            }
            if(cnt > 8)
            {
                __peelstatus = m[7];
                this.__compress = m[8];
                this.__makestate = m[9];
                this.__pump = m[10];
                this.__percent = m[11];
                if(__peelstatus !=  ICEPeelStatus) {
                    ice_log = true;
                    LogMachine.getInstance().AddLog("ICE","Peel "+__peelstatus+" to "+ICEPeelStatus);
                    ICEPeelStatus = __peelstatus;
                }
                if(__makestate !=  MakerState) {
                    ice_log = true;
                    LogMachine.getInstance().AddLog("ICE","State "+__makestate+" to "+MakerState);
                    MakerState = __makestate;
                }
                if(__pump !=  PumpState) {
                    ice_log = true;
                    LogMachine.getInstance().AddLog("ICE","Pump "+__pump+" to "+PumpState);
                    PumpState = __pump;
                }
                // Cleared before the percent checks, so it is true only while __ice_out_of_stock
                // runs CalculateIceComeBack.
                calculate_ice_comeback = false;
                if(__percent != Ice_Percent)
                {
                    ice_log = true;
                    LogMachine.getInstance().AddLog("ICE", "Percent r=" + __percent + " to s=" + Ice_Percent+ " dis_at="+percent_min_to_disable);
                    // A drop from above the threshold into 1..20 closes ice, for example 25 to 18.
                    // A reading of 0 never counts as low.
                    if(__percent >= 1 && __percent <= percent_min_to_disable)
                    {
                        if(Ice_Percent > percent_min_to_disable)
                        {
                            __ice_out_of_stock(" percent trick");
                        }
                    }
                    // Covers a reading that is already inside the low band when no out-of-stock
                    // event is active, such as the first frame after start, when Ice_Percent is
                    // still 0 and the reading is 15.
                    if(backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_OUT_OF_STOCK.GetEventHappend() == false)
                    {
                        if(__percent >= 1 && __percent <= percent_min_to_disable)
                        {
                            __ice_out_of_stock(" error trick");
                        }
                    }
                    // Must come after both checks, which compare against the previous value.
                    Ice_Percent = __percent;
                    count_percent_save = 2;
                    // A zero reading is not saved, so the files keep the last non-zero percent and
                    // its time in seconds since the epoch.
                    if(Ice_Percent == 0)
                    {
                        LogMachine.getInstance().AddLog("ICE","Percent zero!");
                    }
                    else
                    {
                        common.WriteFile("/cfg/last_percent_save",""+Ice_Percent);
                        common.WriteFile("/cfg/lasttime_percent_save",""+(System.currentTimeMillis() / 1000));
                    }
                    trick_check_percent(true);
                }
                else
                {
                    trick_check_percent(false);
                }

            }
            else
            {
                // Frames of 8 bytes or fewer carry no percent. The ice is treated as full and the
                // menu check is not run.
                Ice_Percent = 100;
            }
        }
        try
        {
            if(set_test_ignore_get_status)
            {

            }
            else
            if(cnt > 12)
            {
                // The fail number and the full flag are masked to 0..255. The temperature byte at
                // 13 stays signed.
                __soda_fail_number = m[12] & 0x00ff;
                __soda_value_temp = m[13];
                __soda_full_carbonate = m[14] & 0xff;
                __soda_probe1 = (int) common.GetShort(m, 15);
                __soda_probe2 = (int) common.GetShort(m, 17);
                // Only the log depends on a change. The fail number is copied on every frame.
                if(__soda_fail_number != soda_machine.fail_number)
                {
                    LogMachine.getInstance().AddLog("SODA-CTL","Failnum = "+soda_machine.fail_number+" to "+__soda_fail_number);
                }
                soda_machine.fail_number =  __soda_fail_number;
                if(__soda_value_temp != soda_machine.temp) {
                    soda_log = true;
                    soda_machine.temp = __soda_value_temp;
                }
                // Only a raw value of exactly 1 counts as full carbonate. SodaFull keeps the raw
                // byte.
                if(__soda_full_carbonate == 1)
                    soda_machine.full_carbonate = true;
                else
                    soda_machine.full_carbonate = false;
                if(__soda_full_carbonate != SodaFull) {
                    soda_log = true;
                    SodaFull = __soda_full_carbonate;
                }
                if(__soda_probe1 != soda_machine.probe1) {
                    soda_log = true;
                    soda_machine.probe1 = __soda_probe1;
                }
                if(__soda_probe2 != soda_machine.probe2) {
                    soda_log = true;
                    soda_machine.probe2 = __soda_probe2;
                }
                __CompresserOnModule = m[19];
                if(__CompresserOnModule != CompresserOnModule) {
                    soda_log = true;
                    CompresserOnModule = __CompresserOnModule;
                }
                if(m.length > 20)
                {
                    this.__gaspsi = m[20];
                    if(__gaspsi != this.GasPSI) {
                        soda_log = true;
                        this.GasPSI = this.__gaspsi;
                    }
                }
                if(m.length > 24) {
                    // Both temperatures arrive in hundredths of a degree, for example a raw 2350
                    // becomes 23.50.
                    __ice_temp_float = (float) (common.GetShortCanNeg(m, 21));
                    __ice_temp_float /= 100;

                    __soda_temp_float = (float) (common.GetShortCanNeg(m, 23));
                    __soda_temp_float /= 100;
                    __soda_water_probe1 = (int) common.GetShort(m, 25);
                    if(__ice_temp_float != ice_tempf) {
                        ice_log = true;
                        ice_tempf = __ice_temp_float;
                    }
                    if(__soda_temp_float != soda_machine.tempf)
                    {
                        soda_log = true;
                        soda_machine.tempf = __soda_temp_float;
                    }
                    if(__soda_water_probe1 != soda_machine.probe1_water)
                    {
                        soda_log = true;
                        soda_machine.probe1_water = __soda_water_probe1;
                    }
                }
                if(m.length > 27)
                {
                    this.__ice_make_rate = common.GetShort(m, 27);
                    if(this.__ice_make_rate !=  this.ice_make_rate) {
                        ice_log = true;
                        this.ice_make_rate =  this.__ice_make_rate;
                    }

                }
                // Entries 2 and 3 are logged as SHT-O and SHT-C, and entries 0 and 1 form the
                // bucket pair. A failure here is swallowed so the later fields are still read.
                if(m.length > 29)
                {
                    // a failure while decoding the limit switches does not stop the rest of the parse
                    try
                    {
                        this.__switch_status = m[29];
                        common.bitToBoolean(m[29], bit_limit_sw);
                        if(this.switch_status != this.__switch_status)
                        {
                            save_debug_shutter_switch = String.format("Switch = 0x%X SHT-O=%s SHT-C=%s",this.__switch_status,String.valueOf(bit_limit_sw[2]),String.valueOf(bit_limit_sw[3]));
                            LogMachine.getInstance().AddLog("ICE-CTL",this.save_debug_shutter_switch);
                        }
                        this.switch_status = this.__switch_status;
                        if(bit_limit_sw[2] && bit_limit_sw[3])
                        {

                            limit_shutter_count_up_alarm++;
                            LogMachine.getInstance().AddLog("ICE-CTL","Shutter ="+limit_shutter_count_up_alarm);
                            // Raised on the 16th consecutive frame with both switches active. Any
                            // frame without both resets the count. The alarm itself is not cleared
                            // here.
                            if(limit_shutter_count_up_alarm > 15)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.OnEvent(true);
                            }
                        }
                        else
                        {
                            limit_shutter_count_up_alarm = 0;
                        }

                        if(bit_limit_sw[0] && bit_limit_sw[1])
                        {
                            limit_bucket_count_up_alarm++;
                            LogMachine.getInstance().AddLog("ICE-CTL","Bucket ="+limit_bucket_count_up_alarm);
                            if(limit_bucket_count_up_alarm > 15)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_ฺBUCKET_LIMIT_SWITCH_BOTH_ACTIVE.OnEvent(true);
                            }
                        }
                        else
                        {
                            limit_bucket_count_up_alarm = 0;
                        }
                    }
                    catch(Exception e)
                    {}
                }
                if(m.length > 38)
                {
                    // Copied raw, four ice flag bytes and then four soda flag bytes.
                    ice_bit_flag_status[0] = m[30];
                    ice_bit_flag_status[1] = m[31];
                    ice_bit_flag_status[2] = m[32];
                    ice_bit_flag_status[3] = m[33];

                    soda_bit_flag_status[0] = m[34];
                    soda_bit_flag_status[1] = m[35];
                    soda_bit_flag_status[2] = m[36];
                    soda_bit_flag_status[3] = m[37];
                    __max_ice_make_rate = common.GetShort(m, 38);
                    if(max_ice_make_rate != __max_ice_make_rate) {
                        LogMachine.getInstance().AddLog("ICE-CTL","MAX RATE "+max_ice_make_rate+" => "+__max_ice_make_rate);
                        max_ice_make_rate = __max_ice_make_rate;
                    }
                    __ice_pay_rate = common.GetShort(m, 40);
                    if(ice_pay_rate != __ice_pay_rate) {
                        LogMachine.getInstance().AddLog("ICE-CTL","PAY RATE "+ice_pay_rate+" => "+__ice_pay_rate);
                        ice_pay_rate = __ice_pay_rate;
                    }
                    __max_ice_pay_rate = common.GetShort(m, 42);
                    if(max_ice_pay_rate != __max_ice_pay_rate) {
                        LogMachine.getInstance().AddLog("ICE-CTL","MAX PAY RATE "+max_ice_pay_rate+" => "+__max_ice_pay_rate);
                        max_ice_pay_rate = __max_ice_pay_rate;
                    }
                }
                if(m.length > 44)
                {
                    __bit_recovery_flag = m[44];
                    if(__bit_recovery_flag != bit_recovery_flag) {
                        LogMachine.getInstance().AddLog("ICE-CTL","REC-FLAG "+bit_recovery_flag+" => "+__bit_recovery_flag);
                        bit_recovery_flag = __bit_recovery_flag;
                        // Runs only when the recovery flag changes, not on every frame.
                        MachineUpdate();
                    }
                }
                if(m.length > 46)
                {
                    // Eleven bytes from offset 45 are read as ASCII. The log file is rewritten
                    // only when the string differs from the stored serial number.
                    String sn = new String(m, 45, 11,"ASCII");
                    if(sn.length() > 0)
                    {
                        LogMachine.getInstance().LogMon("ICE-SN","["+sn+"]");
                    }
                    if(serial_number_ice_module.compareTo(sn) != 0)
                    {
                        serial_number_ice_module = sn;
                        common.WriteFile("./log/serial_number_ice_module",sn);
                    }
                }
                if(m.length > 56)
                {
                    __sensor_compressor_flag = m[56];
                    if(__sensor_compressor_flag != sensor_compressor_flag) {
                        LogMachine.getInstance().AddLog("ICE-CTL","Sensor-compressor "+sensor_compressor_flag+" => "+__sensor_compressor_flag);
                        sensor_compressor_flag = __sensor_compressor_flag;
                    }
                }
                if(m.length > 57)
                {
                    __compressor_temperature = common.GetShort(m, 57);
                    if(__compressor_temperature != compressor_temperature) {
                        // Hundredths of a degree, for example a raw 3125 shows as "31.25 C".
                        current_compressor_temperature = __compressor_temperature / 100.0f;
                        current_compressor_temperature_str = String.format("%.2f C",current_compressor_temperature);
                        LogMachine.getInstance().AddLog("ICE-CTL","Compressor temp "+compressor_temperature+" => "+__compressor_temperature+"["+current_compressor_temperature_str+"]");
                        compressor_temperature = __compressor_temperature;
                    }
                }
                if(m.length > 59)
                {
                    __power_mode = m[59];
                    if(__power_mode != power_mode) {
                        LogMachine.getInstance().AddLog("ICE-CTL","power_mode "+power_mode+" => "+__power_mode);
                        power_mode = __power_mode;
                    }
                }

                // Board type 3 receives the soda status and board type 1 the ice status.
                CoffeeControl.getInstance().SetFailNumberBoardType(3,(int)__soda_fail_number);
                boolean boolval = true;
                if(__soda_full_carbonate == 0)
                    boolval = false;
                CoffeeControl.getInstance().SetStatusBoardType(3,"T="+String.format("%.2f",soda_machine.tempf)+"C" + " Full="+boolval+" P1="+__soda_probe1+" P2="+__soda_probe2 + " psi="+this.GasPSI+" WADC="+soda_machine.probe1_water +" com-temp="+current_compressor_temperature_str);
            }
            else
            {
                // A frame of 12 bytes or fewer has no soda block, so the soda board is reported as
                // not found with fail number 0.
                CoffeeControl.getInstance().SetFailNumberBoardType(3,0);
                CoffeeControl.getInstance().SetStatusBoardType(3," soda not found");
            }
        }
        catch(Exception ex)
        {
            LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
        }
        LogMachine.getInstance().SetMonitor(15,"Parser  Fail="+MachineFail+" weight="+current_weight
                +" temp="+String.format("%.2f",this.ice_tempf)+" IceStatus="+
                IceStatus+" AirbreakSwitch="+AirbreakSwitch+" Make "+ICEMachineMake+
                " RunningResult =\""+getRunningResult(false)+"\" configured="+this.configured+" makerate="+this.ice_make_rate+" Self-Rec="+DeviceManager.enable_soda_pump_timeout_self_recovery +
                " SN["+this.serial_number_ice_module+"]");
        LogMachine.getInstance().SetMonitor(16,"stg="+this.soda_stage
                +" Soda="+soda_machine.fail_number+" C="+String.format("%.2f",soda_machine.tempf)+" P1="+soda_machine.probe1+" P2="+soda_machine.probe2
                +" Com="+CompresserOnModule+" PSI="+this.GasPSI+" ice="+String.format("%.2f",this.ice_tempf)
                + " prowater="+String.format("%d",soda_machine.probe1_water)
        );
        LogMachine.getInstance().SetMonitor(17,"Percent="+this.Ice_Percent+" min="+percent_min_to_disable
                +" max="+percent_max_to_enable+" tmpcnt="
                +count_up_delay_close_soda+"|"+count_up_delay_open_soda+""
                +" ice-max-rate="+this.max_ice_make_rate+" pay-rate="+this.ice_pay_rate+" maxpay="
                +this.max_ice_pay_rate+"open["+this.count_up_delay_open_soda+"] close["+this.count_up_delay_close_soda+"]len="+
            cnt);
        // Run on every frame, after all fields have been updated.
        GetErrorCode();
        SodaErrorCode();
        // Rotated logs get a line only for frames in which a tracked value changed.
        if(ice_log)
            common.RotationLogWriteFile("icelogR",common.GetDateTimeNow()
                    + "Air="+AirbreakSwitch+",make="+ICEMachineMake+",Peel="+this.ICEPeelStatus+",Com="+this.CompresserOn
                    +",sta="+this.MakerState+",Pump="+this.PumpState+",full="+this.ice_is_full
                    +",temp="+String.format("%.1f",__ice_temp_float)+",rate="+ice_make_rate);
        if(soda_log)
            common.RotationLogWriteFile("sodalogR",common.GetDateTimeNow()
                    +",full="+__soda_full_carbonate+",p1="+__soda_probe1+",p2="+__soda_probe2+",pw1="+
                    __soda_water_probe1+",temp="+String.format("%.1f",__soda_temp_float)+",psi="+GasPSI+",com="+__CompresserOnModule);
        CoffeeControl.getInstance().SetFailNumberBoardType(1,this.MachineFail);
        CoffeeControl.getInstance().SetStatusBoardType(1,"T="+String.format("%.2f",ice_tempf)+"C" + " Full="+ice_is_full+" Compress="+CompresserOnModule+","+MakerState+" P="+GetPercent() +"Rate="+this.ice_make_rate);

    }
}
