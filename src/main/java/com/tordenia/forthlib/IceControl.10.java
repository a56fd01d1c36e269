package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import java.util.Date;

public class IceControl implements ParserCallback.SerialReturn{
    public static String[] ice_make_mode_eng = {"normal", "fast","water-cold","two valve"};

    /**
     * This is static and can be changed from the command line. Its startup value is 20, and
     * percent_max_to_enable starts at 40.
     */
    public static int percent_min_to_disable = 20;
    public static int percent_max_to_enable = 40;

    private int[] sec;
    private int[] gram;
    private int count_index;
    private int count_sec;
    private SerialMgr serial_mgr;
    public boolean debug_ice = true ;
    private boolean IceReady = false;

    private byte[] dat_b9;

    private int count_percent_save;

    private boolean is_ice_during_test = false;
    private boolean is_ice_test_success = false;
    private boolean is_ice_test_fail = false;

    private DataTransferSch datatrans = new DataTransferSch();

    private boolean release_ice = false;
    private boolean isRelease_ice_done = false;

    public IceMachineSetting setting;
    private int ice_split_gram = 90;
    private int ice_split_target = 90+40;

    private int PayICEStatus = 0;
    public boolean machine_ice_running = false;
    public boolean machine_soda_running = false;
    private int soda_self_recovery_result = -1;
    private int soda_self_recovery_type = -1;
    public boolean ice_test_error;

    private boolean wait_noti_C3;
    private boolean self_test_result;
    private boolean have_get_version;
    private byte[] dat_B4;

    public int shutter_result;

    // NEW dlp-ctl
    private boolean noti_pay_finish;
    private boolean noti_pay_wait;
    public int count_down_delay_C9;
    private int count_down_retry_b9;
    private boolean WaitCommandC7;
    public boolean GotCommandC7;
    private boolean WaitCommandC9;
    public boolean GotCommandC9;
    // time out
    private int count_down_b4;
    public Date soda_self_recovery_type_last_update;
    public void ResetPercent()
    {
        count_percent_save  = 120;
        // set
        common.WriteFile("/cfg/last_percent_save", "1");
        common.WriteFile("/cfg/lasttime_percent_save",""+"1");
        SetStage(ICE_STAGE_ENUM.ICE_INIT_E," Reset percent");
        Recipe.getInstance().GetMaterial().__enable_material_none_brew(Material.MaterialID_ICE,null,"Reset percent ICE");
    }
    public void ResetPercent(int per)
    {
        count_percent_save  = 120;
        // set
        common.WriteFile("/cfg/last_percent_save", ""+per);
        common.WriteFile("/cfg/lasttime_percent_save",""+System.currentTimeMillis()/1000);
        SetStage(ICE_STAGE_ENUM.ICE_INIT_E," Reset percent by "+per);
        Recipe.getInstance().GetMaterial().__enable_material_none_brew(Material.MaterialID_ICE,null,"Reset percent ICE "+per);
    }
    private void reset_to_normal()
    {
        ice_test_error = false;

        CoundOownToCloseICE = 2;
    }

    private int CoundOownToCloseICE ;


    public void PeelCTL(boolean start)
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xa8;
        // 1 means start and 2 means stop. The other on/off commands here and the A0 reply use the
        // same coding.
        if(start)
        {
            dat[1] = 1;
        }
        else
        {
            dat[1] = 2;
        }
        Log.v("ICE-CTL", "NEW: PeelCTL");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);
    }

    // A7
    public void CompresserCTL(boolean start)
    {
        byte[] dat;

        dat = new byte[5];
        dat[0] = (byte)0xa7;
        if(start)
        {
            dat[1] = 1;
        }
        else
        {
            dat[1] = 2;
        }
        Log.v("ICE-CTL", "NEW: CompresserCTL");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);
    }

    // AB
    public void SolenoidDoorICE(int u100ms)
    {
        byte[] dat2;
        dat2 = new byte[5];
        dat2[0] = (byte)0xab;
        // The value is written as two bytes and must fit in 16 bits. Three bytes go out: the
        // opcode plus that value.
        System.arraycopy(common.shortToByteArray(u100ms),0,dat2,1,2);
        Log.v("ICE-CTL", "NEW: Solenoid "+u100ms);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat2, 3);
    }

    // AC
    public void WalterPump(boolean start)
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xac;
        if(start)
        {
            dat[1] = 1;
        }
        else
        {
            dat[1] = 2;
        }
        Log.v("ICE-CTL", "NEW: WalterPump");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);
    }

    //A3 SelfTest
    public void SelfTest(String by)
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xa3;
        Log.v("ICE-CTL", "NEW: SelfTest");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
        // The C3 wait and the cleared result are set only after the send. The command itself
        // carries just the opcode.
        wait_noti_C3 = true;
        ice_just_self_test_flag = false;
        self_test_result = false ;
        LogMachine.getInstance().AddLog("ICE-CTL", "self-test ="+by);
    }

    public void GetVersion()
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0x1;
        Log.v("ICE-CTL", "NEW: GetVersion");
        have_get_version = true;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }
    // AA
    public void SetZero()
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xaa;
        LogMachine.getInstance().AddLog("ICE-CTL", "NEW: SetZero");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    public void SetCalibrate()
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xa6;
        LogMachine.getInstance().AddLog("ICE-CTL", "NEW: SetCalibrate");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }


    // AD
    public void GetWeight()
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xad;
        Log.v("ICE-CTL", "NEW: GetWeight");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    // 0xB4
    public enum BUCKET_POSITION_E
    {
        BUCKET_RELEASE_ICE_E, BUCKET_CLOSE_FOR_WEIGHT_E, BUCKET_START_LOOP_TEST, BUCKET_STOP_LOOP_TEST ,BUCKET_AND_SHUTTER_RELEASE
    }

    /**
     * Returns true when no B4 frame is pending, including before the first send. It is false from
     * the moment SetBucketPosition stores its frame in dat_B4 until that field is set back to
     * null.
     */
    public boolean ACK_B4()
    {
        return dat_B4 == null ;
    }

    public void SetBucketPosition(BUCKET_POSITION_E bk)
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xb4;

        // When the board is not ready, nothing is sent, no state changes, and the caller gets no
        // indication.
        if(serial_mgr.BoardReady())
        {
            switch (bk)
            {
                case BUCKET_RELEASE_ICE_E:
                    dat[1] = 1; // Bucket release ice
                    break;
                case BUCKET_CLOSE_FOR_WEIGHT_E:
                    dat[1] = 2; // Bucket read weight
                    break;
                case BUCKET_START_LOOP_TEST:
                    dat[2] = 0x3; // Bucket Start loop test
                    break;
                case BUCKET_STOP_LOOP_TEST:
                    dat[2] = 0x4; // Bucket Stop loop test
                    break;
                default:
                    dat[2] = 0x4; // Bucket Stop loop test
                    break;
            }
            LogMachine.getInstance().AddLog("ICE-CTL", "Bucket "+bk);
            Log.v("ICE-CTL", "NEW: SetBucketPosition " + bk);


            // The C7 wait, the kept frame and its countdown of 2 are all set before the send, so
            // the reply state is in place before the board can answer.
            WaitCommandC7 = true;
            GotCommandC7 = false;

            dat_B4 = dat;
            count_down_b4 = 2;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B4, 2);

        }
        else
        {
            Log.v("ICE-CTL", "NEW: Not ready");
        }
    }


    private void cmd_ack_A0()
    {
        byte[] dat;
        dat = new byte[3];
        dat[0] = (byte)0xA0;
        // Reply byte 1 is the ice state and byte 2 the soda state, each 1 for running and 2 for
        // not running.
        if(machine_ice_running)
        {
            dat[1] = 1;
        }
        else
        {
            dat[1] = 2;
        }

        if(machine_soda_running)
        {
            dat[2] = 1;
        }
        else
        {
            dat[2] = 2;
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "A0="+dat[1]+" "+dat[2]);

        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 3);
    }


    public boolean get_noti_pay_finish()
    {
        return noti_pay_finish ;
    }
    public void set_noti_pay_clear()
    {
        noti_pay_wait = false;
        noti_pay_finish = false;
    }


    // B9
    public void SetReleasePayIce()
    {
        SetReleasePayIce(true);
    }
    public void SetReleasePayIce(boolean noti_when_done)
    {

        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xb9;

        if(serial_mgr.BoardReady())
        {
            // All reply and notification flags are reset before sending. This way
            // get_noti_pay_finish() cannot report a completion left over from an earlier B9.
            WaitCommandC9 = true;
            GotCommandC9 = false;
            GotCommandC7 = false;

            // When noti_when_done is false, noti_pay_wait stays false and no pay-finish notice is
            // expected for this release.
            if(noti_when_done)
            {
                noti_pay_wait = true;
            }
            else
            {
                noti_pay_wait = false;
            }
            noti_pay_finish = false;

            //  for error mode
            count_down_delay_C9 = 60;


            LogMachine.getInstance().AddLog("ICE-CTL", "Send 0xB9 "+noti_when_done);
            // The retry countdown and the kept frame are set before the send, so any reply
            // handling finds them already in place.
            count_down_retry_b9 = 5;
            dat_b9 = dat;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
        }
        else
        {
            Log.v("ICE-CTL", "NEW: Not ready");
        }
    }


    /*
        0xAE dd dd dd dd dd dd dd dd
        dd dd | Peel ON time - secs
        dd dd | Peel OFF time - secs
        dd dd | Start Delay time - secs
        dd dd | Pump time - secs
        dd | Air break timeout - mins
        dd | Weight Calibration Value
     */
    public void SendConfiguration()
    {
        IceMachineSetting stp = setting;
        byte[] dat;
        // Only 11 of the 12 bytes are used: the opcode, four 16-bit values, then two single bytes.
        // The last two keep only their low 8 bits, so values above 255 wrap. setting must be
        // assigned before this is called.
        dat = new byte[12];


        int index = 0;
        dat[index++] = (byte)0xae;

        common.shortToByteArray(stp.peeling_on_time_in_sec,dat,index);

        index+=2;

        common.shortToByteArray(stp.peeling_off_time_in_sec,dat,index);

        index+=2;

        common.shortToByteArray(stp.delay_start_make_ice_in_sec,dat,index);

        index+=2;

        common.shortToByteArray(stp.pump_delay_in_sec,dat,index);

        index+=2;



        dat[index++] = (byte)stp.timeOut_airbreak_in_min;

        dat[index++] = (byte)stp.weight_scal_adjust;



        Log.v("ICE-CTLW", "NEW: SendConfigure");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, index);
    }
    // B5
    public void SendLastPercent()
    {

        byte[] dat;
        dat = new byte[9];
        dat[0] = (byte)0xb5;
        long cur = System.currentTimeMillis() / 1000;
        String stt = common.ReadFile("/cfg/last_percent_save");
        int p = RemoteManagement.GetInteger(stt,0);

        String stt_time = common.ReadFile("/cfg/lasttime_percent_save");
        long last_save = RemoteManagement.GetLong(stt_time,cur);

        Log.v("ICE-CTL", "NEW: SendLastPercent");
        LogMachine.getInstance().AddLog("ICE-CTL","Send last "+stt+"  ="+stt_time);
        // This is the number of seconds since the percent was saved. When the stored time cannot
        // be read, cur is passed as the fallback, which gives 0, and a save time in the future is
        // clamped to 0. For example, saved at 1000 with now at 1600 gives 600.
        int diff = (int) (cur - last_save);
        if(diff<0)
        {
            diff =0;
        }
        // The payload is the opcode, then the elapsed seconds in bytes 1..4, then the percent in
        // byte 5. Only six bytes are sent, and the rest of the buffer is unused.
        common.intToByteArray(diff,dat,1);

        // Only the low 8 bits of the stored percent are sent.
        dat[5] = (byte)p;

        LogMachine.getInstance().AddLog("ICE-CTL","Send last per diff= "+diff+" per= "+p);



        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 6);

    }
    // B7
    public void SendLastPercentPush()
    {

        byte[] dat;
        dat = new byte[9];
        dat[0] = (byte)0xb7;
        long cur = System.currentTimeMillis() / 1000;
        String stt = common.ReadFile("/cfg/last_percent_save");
        int p = RemoteManagement.GetInteger(stt,0);

        String stt_time = common.ReadFile("/cfg/lasttime_percent_save");
        long last_save = RemoteManagement.GetLong(stt_time,cur);

        Log.v("ICE-CTL", "NEW: SendLastPercent");
        LogMachine.getInstance().AddLog("ICE-CTL","Push last "+stt+"  ="+stt_time);
        int diff = (int) (cur - last_save);
        if(diff<0)
        {
            diff =0;
        }
        common.intToByteArray(diff,dat,1);

        dat[5] = (byte)p;

        LogMachine.getInstance().AddLog("ICE-CTL","Send last per diff= "+diff+" per= "+p);



        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 6);

    }


    // BA
    public void SodaFreeze(boolean start)
    {
        byte[] dat;
        dat = new byte[9];
        dat[0] = (byte)0xba;

        if(start)
        {
            dat[1] = 1;
        }
        else
        {
            dat[1] = 2;
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "SodaFreeze ="+start);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);

    }

    // B8
    public enum SHUTTER_BOTTOM_CMD
    {
        SHUTTER_BOTTOM_OPEN,SHUTTER_BOTTOM_CLOSE,SHUTTER_BOTTOM_LOOP_TEST,SHUTTER_BOTTOM_STOP
    }

    public void ShutterBottom(SHUTTER_BOTTOM_CMD v)
    {
        byte[] dat;
        dat = new byte[9];
        dat[0] = (byte)0xb8;
        shutter_result = -1; // reset
        switch (v)
        {
            case SHUTTER_BOTTOM_OPEN:
                dat[1] = 1;
                break;
            case SHUTTER_BOTTOM_CLOSE:
                dat[1] = 2;
                break;
            case SHUTTER_BOTTOM_LOOP_TEST:
                dat[1] = 3;
                break;
            case SHUTTER_BOTTOM_STOP:
                dat[1] = 4;
                break;
            default:
                break;
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "Shutter bottom "+v);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);

    }


    // BB
    public void get_last_status()
    {

        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xbb;

        LogMachine.getInstance().AddLog("ICE-CTL", "get last status");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    // D2
    public String set_serial_number_ice_module( String str,String by)
    {
        String rets = "";
        // Only exactly 11 ASCII digits are accepted, and the length check also rejects an empty
        // string. A null str throws before any check. The 11 digits follow the 0xD2 opcode in a
        // 12-byte frame.
        if(str.length() == 11)
        {
            if(str.matches("^[0-9]*$"))
            {
                try
                {
                    byte[] encto = str.getBytes("US-ASCII");
                    byte[] dat;
                    dat = new byte[12];
                    dat[0] = (byte)0xd2;
                    for(int i  = 1 ; i <12 ; i++)
                    {
                        dat[i] = encto[i-1];
                    }
                    LogMachine.getInstance().AddLog("ICE-CTL", "Set serial-sn["+str+"] by "+by);

                    datatrans.add(dat,12,1,1,(byte)0xd2,true,false);
                    rets = "OK";
                }
                catch (Exception ex)
                {
                    rets = "Exception";
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                }
            }
            else
            {
                rets = "Number only";
            }

        }
        else
        {
            rets = "Serial number must range 11";
        }
        return rets;
    }

    public void TestIceModule(int cnt,String by)
    {
        try
        {
            byte[] dat;
            dat = new byte[12];
            dat[0] = (byte)0xd3;
            // Only the low 8 bits of cnt are sent.
            dat[1] = (byte)cnt;
            // The test flags are reset before queuing, so an earlier success or failure cannot be
            // read as this test's result.
            is_ice_during_test = true;
            is_ice_test_success = false;
            is_ice_test_fail = false;
            LogMachine.getInstance().AddLog("ICE-CTL", "TestIceModule["+cnt+"] by "+by);
            datatrans.add(dat,2,2,1,(byte)0xd3,true,false);
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

    }


    private int count_down_ice_to_state ;

    public boolean CheckUpgrade()
    {
        return serial_mgr.CheckUpgrade();
    }
    public void OverrideUpgrade()
    {
        // The override flag is set before the serial manager is re-initialised.
        serial_mgr.override_upgrade_enable = true ;
        serial_mgr.SerialGotoInit();
    }

    private boolean ice_just_self_test_flag;


    public void InitBeforeMakeDrink(String by)
    {
    }

    public void CleanAfterMakeDrink(String by)
    {
        IceReady = false;
        LogMachine.getInstance().AddLog("ICE-CTL","CleanAfterMakeDrink="+by);


        SetReleasePayIce();
        by.contains("CHK-CUP");
    }
    public void CleanAfterMakeDrinkFixError(String by)
    {
        IceReady = false;
        LogMachine.getInstance().AddLog("ICE-CTL","CleanAfterMakeDrink="+by);
        SetReleasePayIce(true);
    }


    public void IceReadyPosition()
    {
        IceReady = false;
        LogMachine.getInstance().AddLog("ICE-CTL","IceReadyPosition");
        SetBucketPosition(BUCKET_POSITION_E.BUCKET_CLOSE_FOR_WEIGHT_E);
        // The countdown is set even when SetBucketPosition sent nothing because the board was not
        // ready.
        count_down_ice_to_state = 30;
    }


    public void PayIce(int gram_pay,int sec_pay)
    {
        // Fresh six-slot arrays replace any earlier schedule. Only the first one or two slots are
        // filled, and the unused slots stay zero.
        gram = new int[6];
        sec = new int[6];
        isRelease_ice_done = false;

        int i = 0 ;

        PayICEStatus = 0 ;
        count_index = 0;
        count_sec = 0;

        LogMachine.getInstance().AddLog("ICE-CTL-M4","Ice to pay "+gram_pay+" : "+sec_pay);

        // Portions above ice_split_target (90+40 = 130 g) go out as two parts: a fixed
        // ice_split_gram of 90 g, then the remainder, both with the same sec_pay. For example, 200
        // g becomes 90 + 110, while 130 g or less stays a single part.
        if(gram_pay > ice_split_target)
        {
            // split large portions into a fixed first part and the remainder
            gram[i] = ice_split_gram;

            sec[i] = sec_pay;
            i++;
            {
                gram[i] = gram_pay - gram[i-1];
                sec[i] = sec_pay;
                i++;
            }
            if(debug_ice)
            {
                Log.v("ICE-CTL", "SLIT Add ICE Gram=" + gram[0] + " Sec="+sec[0]+" SLIT "+gram[1]+" Sec="+sec[1]);
            }
        }
        else
        {
            gram[i] = gram_pay;
            sec[i] = sec_pay;
            if(debug_ice)
            {
                Log.v("ICE-CTL", "Add ICE Gram=" + gram[i] + " Sec="+sec[i]);
            }
            i++;
        }
        // From here on doing_release_ice() reports true. This method never clears the flag.
        release_ice =true;
    }


    public boolean doing_release_ice()
    {
        return release_ice;
    }


    public void SodaStart(String by)
    {

        // Both keys are written together and always hold opposite values.
        common.SaveKey("soda_on","1");
        common.SaveKey("soda_off","0");
        SetStage(ICE_STAGE_ENUM.ICE_SODA_RESTART_STATE );
        LogMachine.getInstance().AddLog("ICE-CTL", "SodaStart by "+by);
    }

    public void SodaStop(String by)
    {

        common.SaveKey("soda_on","0");
        common.SaveKey("soda_off","1");
        SetStage(ICE_STAGE_ENUM.ICE_SODA_RESTART_STATE );
        LogMachine.getInstance().AddLog("ICE-CTL", "SodaStop by "+by);

    }


    public String ice_mode_setting(int m,String by)
    {
        boolean __ok = false ;
        switch (m)
        {
            case 0:
                common.WriteFile("/cfg/mode_fast_make","0");
                __ok = true ;
                break;
            case 1:
                common.WriteFile("/cfg/mode_fast_make","1");
                __ok = true;
                break;
            case 2:
                common.WriteFile("/cfg/mode_fast_make","2");
                __ok = true ;
                break;
            case 3:
                common.WriteFile("/cfg/mode_fast_make","3");
                __ok = true;
                break;
            default:
                break;
        }
        String rets;
        if(__ok)
        {
            // m is 0..3 here and also indexes ice_make_mode_eng. The number written to
            // mode_fast_make is that same index.
            LogMachine.getInstance().AddLog("ICE-SET", "Mode="+ice_make_mode_eng[m]+" by"+by);
            rets = "Set Mode "+ice_make_mode_eng[m];
        }
        else
        {
            // For an out-of-range mode nothing is written.
            rets = "Error!";
        }
        return rets;
    }
    public String __COMMAND_LINE(String[] argv)
    {
        String rets ;
        rets = "ICE command error!";

        // Two arguments go to __cmd_process and three select a subcommand. Any other count, or an
        // unknown subcommand, returns the error text.
        if (argv.length == 2)
        {
            rets = this.__cmd_process(argv[1], "cli");

        }
        else if (argv.length == 3)
        {
            int out_gram=-1;
            if (argv[1].compareTo("out") == 0)
            {
                // release ice value
                out_gram= RemoteManagement.GetInteger(argv[2],-1);
                // A zero, negative or unparseable amount releases nothing but still answers "OK".
                if(out_gram>0)
                {
                    IceControl.getInstance().OutIce(out_gram, 12);
                }
                rets = "OK";
            }
            else if (argv[1].compareTo("test") == 0)
            {

                this.SetTest(argv[2]);
                rets = "OK test => "+argv[2];
            }
            else if (argv[1].compareTo("clear") == 0)
            {
                this.CleanAfterMakeDrink(argv[2]);
                rets = "OK after";
            }
            else if (argv[1].compareTo("mode") == 0)
            {
                int m = RemoteManagement.GetInteger(argv[2],0);
                if(m>=0&&m<=3)
                    rets = "OK => "+ice_mode_setting(m,"cli");
                else
                    rets = "FAIL wrong. param 3";
            }
            else if (argv[1].compareTo("per-disable") == 0)
            {
                // The fallbacks 10 and 30 apply only when the argument cannot be parsed, and they
                // differ from the startup values of 20 and 40. Values are stored with no range
                // check. Because the fields are static, they apply to every instance and are not
                // persisted.
                int m = RemoteManagement.GetInteger(argv[2],10);
                percent_min_to_disable = m;
                rets = "Disable = "+percent_min_to_disable+" %";
                rets +="OK";
            }
            else if (argv[1].compareTo("per-enable") == 0)
            {
                int m = RemoteManagement.GetInteger(argv[2],30);
                percent_max_to_enable = m;
                rets = "Enable = "+percent_max_to_enable+" %";
                rets +="OK";
            }
            else if (argv[1].compareTo("set-per") == 0)
            {
                int v = RemoteManagement.GetInteger(argv[2],0);
                ResetPercent(v);
                rets = "OK";
            }
            else if (argv[1].compareTo("set-result-melt") == 0)
            {
                // This marks a type-2 self-recovery result and stamps it with the current time.
                int v = RemoteManagement.GetInteger(argv[2],0);
                soda_self_recovery_result   = v;
                soda_self_recovery_type_last_update = common.GetDateNow() ;
                soda_self_recovery_type = 2 ;
                rets = "OK";

            }
            else if (argv[1].compareTo("set-serial-module") == 0)
            {
                rets = IceControl.getInstance().set_serial_number_ice_module(argv[2],"cli ");
                rets +="\r\nOK";
            }
        }
        return rets;
    }
}
