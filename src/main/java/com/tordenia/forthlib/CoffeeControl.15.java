package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

public class CoffeeControl implements ParserCallback.SerialReturn
{
    private boolean debug = false;

    private SerialMgr serial_mgr;
    private byte dat_84[];
    private int len_84;
    private int count_down_retry_84;

    //---------------------------------------

    public enum BREWING_MODE_ENUM
    {
        BREWING_MODE_ORIGINAL_CHINA,
        BREWING_MODE_DLP_SW_FORTH
    }

    //---------------------------------------
    //----- default brewing mode is DLP, new software
    //---------------------------------------

    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;

    //----- DLP API new hard/soft

    private int brew_command = 6;
    /**
     * Command buffers are one byte longer than the length passed to dlp_send. Index 6 holds the
     * TID when TID commands are enabled.
     */
    private int brew_command_byte = brew_command+1;

    //----- tid command

    private boolean tid_cmd_enable = false;


    public int BlinderPositionInt;

    public void SyrubPumpSet2Revise(int ch, int sec){
        // Every command method here acts only in DLP mode. In the other mode it is a silent no-op.
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 14;
            dat[2] = (byte)ch;
            dat[3] = 2;
            // The cast keeps only the low byte, so durations above 255 wrap.
            dat[4] = (byte)sec;
            if(tid_cmd_enable) {
                // NextTID runs before getTID, so byte 6 holds the value read after that call.
                NextTID("SYRUPPUMP2-REV");
                dat[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: Bubble Out Revise ON channel "+ch+" : "+sec+" sec");
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void SpinCupTest(int armid, boolean is_right, int sec){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 10;
            dat[2] = (byte)armid;
            if(is_right){
                dat[3] = 2;
            }else{
                dat[3] = 1;
            }
            dat[4] = (byte)sec;
            if(tid_cmd_enable) {
                NextTID("SPIN-CUP-TST");
                dat[6] = (byte) getTID();
            }
            Log.v("CFE-CTL","NEW: Spin Cup "+armid+" right="+is_right+ " : "+sec+" sec");
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void BlinderPosition(int posi){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 9;
            dat[2] = (byte)posi;
            // The position is recorded before sending, whatever happens to the frame.
            BlinderPositionInt = posi;
            if(tid_cmd_enable) {
                NextTID("BLDPOS");
                dat[6] = (byte) getTID();
            }
            Log.v("CFE-CTL","NEW: Blinder Position = "+posi);
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void BlinderRun(int time_insec){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 9;
            dat[2] = 5;
            dat[3] = (byte)time_insec;
            if(tid_cmd_enable) {
                NextTID("BLDRUN1");
                dat[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: BinderRun "+time_insec);
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void BlinderRun(int time_insec, int speed){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            // Bytes not set stay 0 from array creation. This one-argument form sends speed 0 and
            // rotation 0.
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 9;
            dat[2] = 5;
            dat[3] = (byte)time_insec;
            dat[4] = (byte)speed;
            if(tid_cmd_enable) {
                NextTID("BLDRUN2");
                dat[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: BinderRun "+time_insec+" , "+speed);
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void BlinderRun(int time_insec, int speed, int rotation){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 9;
            dat[2] = 5;
            dat[3] = (byte)time_insec;
            dat[4] = (byte)speed;
            dat[5] = (byte)rotation;
            if(tid_cmd_enable) {
                NextTID("BLDRUN3");
                dat[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: BinderRun "+time_insec+" , "+speed+" , ro="+rotation);
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void ValveOn( int ch, int sec01 ){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[brew_command_byte];
            dat[0] = (byte)(107&0xFF);
            dat[1] = 12;
            dat[2] = (byte)ch;
            // Firmware 7055 or newer takes a two-byte duration at bytes 3 and 4. Older firmware
            // gets only the low byte, so values over 255 wrap: 300 is sent as 44.
            if( get_check_version_4digit() >= 7055 ) {
                common.shortToByteArray(sec01, dat, 3);
            } else{
                dat[3] = (byte) sec01;
                dat[4] = 0;
            }
            if(tid_cmd_enable) {
                NextTID("VALVE_ON");
                dat[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: Soda Out ON channel "+ch+" "+sec01+" sec");
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,brew_command);
        }
    }

    public void BrewCupOn(int ch, int sec){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            // The buffer has 10 bytes but only 5 are sent: opcode, channel, and the duration as
            // two bytes at index 3.
            byte dat[] = new byte[10];
            dat[0] = (byte)(0x82&0xFF);
            dat[1] = 1;
            dat[2] = (byte)ch;
            common.shortToByteArray(sec, dat, 3);
            Log.v("CFE-CTL","NEW: BrewCup ON channel "+ch+" "+sec+" sec");
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,5);
        }
    }

    public void CMDPump(int type, int ch, int sec)
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            byte dat[] = new byte[10];
            // Same 5-byte layout as BrewCupOn, with the pump type in byte 1.
            dat[0] = (byte)(0x83&0xFF);
            dat[1] = (byte)type;
            dat[2] = (byte)ch;
            common.shortToByteArray(sec, dat, 3);
            serial_mgr.dlp_api.dlp_send(serial_mgr,dat,5);
        }
    }

    public void WalterPumpOn( int ch, int sec )
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            // This log runs only when debug is set, and debug stays false in this class.
            if(debug) Log.v("CFE-CTL","NEW: Walter pump ON channel "+ch+" "+ sec+" sec");

            CMDPump(2,ch,sec);
        }
    }

    public void SyrubPumpOn( int ch, int sec )
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            if(debug) Log.v("CFE-CTL","NEW: Syrup pump ON channel "+ch+" "+ sec+" sec");

            CMDPump(1,ch,sec);
        }
    }

    public void VibratoryPumpOn( int ch, int sec )
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH){
            if(debug) Log.v("CFE-CTL","NEW: Syrup pump ON channel "+ch+" "+ sec+" sec");

            CMDPump(3,ch,sec);
        }
    }

    private boolean detect_ack84_with_motor_type_3;
    public boolean CMDMotorControl( int type, int ch, int sec )
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte dat[] = new byte[10];
            dat[0] = (byte) (0x84 & 0xFF);
            dat[1] = (byte) type;
            dat[2] = (byte) ch;

            if (type == 3) {
                // This flag is only ever set here, never cleared.
                detect_ack84_with_motor_type_3 = true;
            }
            common.shortToByteArray(sec, dat, 3);
            // The last motor frame, its length and a count of 3 are kept for retries only when the
            // board is ready. Each new motor command replaces the stored one.
            if (serial_mgr.BoardReady()) {
                dat_84 = dat;
                len_84 = 5;
                count_down_retry_84 = 3;
                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len_84);
                return true;
            } else {
                if (debug) Log.v("CFE-CTL", "CMDMotorControl board not ready!");
            }
            // Board not ready means nothing is sent and nothing is stored for retry. The wrappers
            // below ignore this result.
            return false;
        }
        else{
            // Outside DLP mode no frame is built and the call returns false.
            Log.v("CFE-CTL","Not support");
        }

        return false;
    }

    public void GrinderOn( int ch, int msec_100 )
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: Grinder on time"+ msec_100+" sec ch "+ch);

            // The ch argument only reaches the log. The grinder command always goes to channel 1.
            CMDMotorControl( 1, 1, msec_100 );
            return;
        }
    }

    //---------------------------------------------
    //----- New canister bean
    //---------------------------------------------

    public void CanisterBean(int ch, int msec_100){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: Canister on time"+ msec_100+" sec ch "+ch);
            CMDMotorControl( 2, ch, msec_100 );
        }
    }

    //---------------------------------------------
    //----- New canister bean back
    //---------------------------------------------

    public void CanisterBeanBack(int ch, int msec_100){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            LogMachine.getInstance().AddLog("CFE-CTL","NEW: Canister back on time"+ msec_100+" sec ch "+ch);
            CMDMotorControl( 3, ch, msec_100 );
        }
    }
    public void CanisterAllBeanBack(int msec_100){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            // Channel 255 is sent only on firmware 7018 or newer. Older firmware gets no command
            // and no log entry.
            if( get_check_version_4digit()>=7018 ) {
                LogMachine.getInstance().AddLog("CFE-CTL","NEW: Canister all back on time"+msec_100+" sec ch "+255);
                CMDMotorControl(3, 255, msec_100);
            }
        }
    }

    public void CupRotationOn(int sec) {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            Log.v("CFE-CTL","NEW: Tube Cup Rotation on time"+ sec+" sec");

            CMDMotorControl( 4, 1, sec );
        }
    }

    public void CupReleaseOn(int sec){
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            Log.v("CFE-CTL","NEW: Cup Release on time"+ sec+" sec");

            CMDMotorControl( 4, 2, sec );
        }
    }

    /**
     * True only in DLP mode.
     */
    public boolean AllNew()
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            return true;
        }
        return false;
    }

    //---------------------------------------------
    //----- Grinder time config
    //---------------------------------------------

    public boolean valid_grinder_time( int v ) {   // 10 to 20
        if( v < 10 )
            return false;
        if( v > 20 )
            return false;
        return true;
    }

    public void set_espresso_grind_time_override( int v )
    {
        String tmp = common.ReadFile( "./cfg/espresso_grind_time_override" );
        // The stored value is read only for the log line. A missing or unparsable file shows as 0.
        int int_gd_time = RemoteManagement.GetInteger( tmp, 0 );
        LogMachine.getInstance().AddLog( "CFE-CFG", "Grinder time cfg = "+int_gd_time+" to "+v );
        // Out-of-range values are still logged but leave the file and the status log unchanged.
        if( valid_grinder_time(v) )
        {
            common.WriteFile( "./cfg/espresso_grind_time_override", ""+v );
            DeviceManager.getInstance().StatusLog("GRD:"+v);
        }
    }

    //---------------------------------------------
    //----- Espresso time to disable config
    //---------------------------------------------

    public boolean valid_espresso_time_to_disable( int v )
    {
        // Inclusive range of 1000 to 12000 msec.
        if( v < 1000 )
            return false;
        if( v > 12000 )
            return false;
        return true;
    }

    public void set_espresso_time_to_disable_msec( int v )
    {
        String tmp = common.ReadFile( "./cfg/espresso_time_to_disable" );
        int esp_time_msec = RemoteManagement.GetInteger( tmp, 0 );
        LogMachine.getInstance().AddLog( "CFE-CFG", "Espresso time to disable = "+esp_time_msec+" to "+v );
        // Only in-range values are written and reported. Others just produce the log line above.
        if( valid_espresso_time_to_disable(v) )
        {
            common.WriteFile( "./cfg/espresso_time_to_disable", ""+v );
            DeviceManager.getInstance().StatusLog("ESPD:"+v);
        }
    }
}
