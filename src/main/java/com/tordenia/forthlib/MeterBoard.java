/*
 * Drives a meter board over a serial link by sending version and status requests and decoding the
 * replies into power and current readings. Init builds the SerialMgr with this object as its
 * parser callback and enters INIT. Trick1Sec, called periodically, requests the version until a
 * reply moves the stage to WORKING, then asks for status every sixth call. It marks the board lost
 * after too many calls in INIT. callback runs for each decoded frame, updating the version, the
 * ac_data snapshot, the monitor listener and the log, and it acknowledges 0xe2 and 0xe3 frames;
 * one shared instance is reached through getInstance.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

public class MeterBoard implements ParserCallback.SerialReturn {

    /**
     * Receives each decoded status field as a field name and its value as text.
     */
    public interface InterfaceMaterialGetValueMonitor {
        void Value(String name,String value);
    }

    private SerialMgr serial_mgr;

    /**
     * Byte 0 of the last accepted 0xe0 reply, used to ignore replies that repeat it; it starts at
     * 0, so a first reply whose byte 0 is 0 is also treated as already seen.
     */
    private int __recv_tid;
    private String __version;
    /**
     * Counts Trick1Sec calls: in INIT it grows until a version arrives or the limit of 120 is
     * passed, and in WORKING it paces the status requests.
     */
    private int get_status_counter;
    private int version_check;
    /**
     * Set from the version reply as major*1000+minor; any value above 0 lets INIT move to WORKING.
     */
    private int version_check2;

    ParserCallback cb;

    /**
     * Latches the lost-board handling so it runs only once.
     */
    private boolean lost_communication = false;
    public enum AC_HUB_STAGE{
        INIT,
        WORKING,
        LOSTING
    }

    private AC_HUB_STAGE stg;
    public InterfaceMaterialGetValueMonitor if_monitor;

    public SerialMgr get_serial_mgr(){
        return serial_mgr;
    }

    /**
     * Every stage change is logged with the old stage, the new stage and the caller's label.
     */
    public void SetStage(AC_HUB_STAGE s,String by){
        LogMachine.getInstance().AddLog("ACH-CTL","stg=" + stg + " -> " + s + " by=" + by);

        stg = s;
    }

    public boolean Online(){
        return (stg == AC_HUB_STAGE.WORKING);
    }

    public void Trick1Sec(){

        Log.v("ACH-CTL","Trick=" + stg);
        // If Init has not run, stg is null and this switch throws NullPointerException; LOSTING
        // matches no case, so nothing is sent in that stage.
        switch (stg){
            case INIT:
                // A version request goes out on each INIT call, and the check below sees replies
                // to earlier requests, because callback sets version_check2 when a 0x02 frame
                // arrives.
                get_version();
                if(version_check2 > 0){
                    SetStage(AC_HUB_STAGE.WORKING,"default");
                    lost_communication = false;
                }
                get_status_counter++;
                break;
            case WORKING:
                // After a request the counter is left at 1, and the next request goes out when it
                // reads 6, so status is requested once every six calls.
                if(get_status_counter > 5){
                    get_status_counter = 0;
                    get_status();
                }
                get_status_counter++;
                break;
        }

        // Only INIT keeps the counter climbing, because WORKING resets it after 6, so this trips
        // on the 121st INIT call without a version reply.
        if( (get_status_counter > 120) &&
                (lost_communication == false) ){
            lost_communication = true;
            SetStage(AC_HUB_STAGE.LOSTING,"lost");
            CoffeeControl.getInstance().SetStatusBoardType(2,"Board AC Hun not found.");
            LogMachine.getInstance().SetMonitor(47, " AC Hub not found [" + stg + "]");
        }
    }

    public void get_version(){
        byte[] dat = new byte[5];
        int len = 1;

        dat[0] = (byte) 0x01;

        // Sends the single command byte 0x01; callback parses the version from a 0x02 frame.
        serial_mgr.dlp_api.dlp_send(serial_mgr,dat,len);
    }


    public void get_status(){
        byte[] dat = new byte[5];
        int len = 2;

        dat[0] = (byte) 0xe0;
        // The current TID is placed in byte 1 before NextTID advances it with 0x0f; callback
        // compares byte 0 of each reply with the last one seen to drop duplicates.
        dat[1] = (byte) serial_mgr.getTID();

        serial_mgr.NextTID(0x0f);
        serial_mgr.dlp_api.dlp_send(serial_mgr,dat,len);
    }

    public void get_clear_all(){
        byte[] dat = new byte[5];
        int len = 2;

        dat[0] = (byte) 0xe1;
        dat[1] = (byte) serial_mgr.getTID();

        serial_mgr.NextTID(0x0f);
        serial_mgr.dlp_api.dlp_send(serial_mgr,dat,len);
    }

    /**
     * Snapshot of one status reply; a new object is made for each accepted reply, so a reference
     * returned earlier is not changed by later replies.
     */
    public class ac_data{
        long syst_watt_hour;   // in watt-hour
        long syst_watt;
        int syst_volt;
        int syst_current_milli;
        int ac_control_current_milli;
        int uv_current_milli;
        int motor_current_milli;
        int pw_module_current_milli;
        int ice_soda_current_milli;
        int reserved1_current_milli;
        int reserved2_current_milli;
        int reserved3_current_milli;
    }

    private ac_data ac_dat;
    /**
     * Returns null until the first 0xe0 reply has been accepted.
     */
    public ac_data get_ac_hub_data(){
        return ac_dat;
    }

    public void ClearAllData(){

    }

    @Override
    public boolean callback(byte cmd, byte[] dat, int len){
        Log.v("ACH-DAT","cmd=" + String.format("0x%X",cmd) + " len=" + len);


        if(cmd == (byte)0x02){
            String ver;
            // Bytes are signed: dat {1,2} gives the version "1.2", version_check 102 and
            // version_check2 1002.
            ver = dat[0] + "." + dat[1];
            __version = ver;
            version_check = dat[0] * 100 + dat[1];
            version_check2 = dat[0] * 1000 + dat[1];
        }else if(cmd == (byte)0xe0){
            Log.v("ACH-CTL","dat[0] = "+ dat[0]);
            if(__recv_tid != dat[0]){
                __recv_tid = dat[0];
                ac_dat = new ac_data();
                // Layout after the id byte: two 4-byte values at offsets 1 and 5, then ten 2-byte
                // values at offsets 9 to 27, so a full reply uses bytes 0 to 28.
                int start = 1;

                ac_dat.syst_watt_hour = common.GetIntUnsigned(dat,start);
                start+=4;
                ac_dat.syst_watt = common.GetIntUnsigned(dat,start);
                start+=4;
                ac_dat.syst_volt = common.GetShort(dat,start);
                start+=2;
                ac_dat.syst_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.ac_control_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.uv_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.motor_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.pw_module_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.ice_soda_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.reserved1_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.reserved2_current_milli = common.GetShort(dat,start);
                start+=2;
                ac_dat.reserved3_current_milli = common.GetShort(dat,start);

                CoffeeControl.getInstance().SetStatusBoardType(2,"วัตต์ = " + ac_dat.syst_watt_hour + " V=" + ac_dat.syst_volt + " โวลต์");
                Log.v("ACH-CTL"," V=" + ac_dat.syst_volt + " โวลต์");

                // Monitor slot 47 is shared with the lost-board message in Trick1Sec, so each
                // accepted reply overwrites that message.
                LogMachine.getInstance().SetMonitor(47,"WH=" + ac_dat.syst_watt_hour +
                        " ,W=" + ac_dat.syst_watt +
                        " ,V=" + ac_dat.syst_volt +
                        ", Cur=" + ac_dat.syst_current_milli +
                        " ,AC=" + ac_dat.ac_control_current_milli +
                        " ,UV=" + ac_dat.uv_current_milli +
                        " ,MOTOR=" + ac_dat.motor_current_milli +
                        " ,PW=" + ac_dat.pw_module_current_milli +
                        " ,ice=" + ac_dat.ice_soda_current_milli +
                        " ,R1=" + ac_dat.reserved1_current_milli +
                        " ,R2=" + ac_dat.reserved2_current_milli +
                        " ,R3=" + ac_dat.reserved3_current_milli
                );

                // The monitor is optional; when set, it gets each of the twelve fields as text
                // under its field name.
                if(if_monitor != null){
                    if_monitor.Value("syst_watt_hour" ,"" + ac_dat.syst_watt_hour);
                    if_monitor.Value("syst_watt" ,"" + ac_dat.syst_watt);
                    if_monitor.Value("syst_volt" ,"" + ac_dat.syst_volt);
                    if_monitor.Value("syst_current_milli" ,"" + ac_dat.syst_current_milli);
                    if_monitor.Value("ac_control_current_milli" ,"" + ac_dat.ac_control_current_milli);
                    if_monitor.Value("uv_current_milli" ,"" + ac_dat.uv_current_milli);
                    if_monitor.Value("motor_current_milli" ,"" + ac_dat.motor_current_milli);
                    if_monitor.Value("pw_module_current_milli" ,"" + ac_dat.pw_module_current_milli);
                    if_monitor.Value("ice_soda_current_milli" ,"" + ac_dat.ice_soda_current_milli);
                    if_monitor.Value("reserved1_current_milli" ,"" + ac_dat.reserved1_current_milli);
                    if_monitor.Value("reserved2_current_milli" ,"" + ac_dat.reserved2_current_milli);
                    if_monitor.Value("reserved3_current_milli" ,"" + ac_dat.reserved3_current_milli);
                }
            }

        }else if(cmd == (byte)0xe1){

        }else if(cmd == (byte)0xe2){
            // 0xe2 is acknowledged before its state byte is read, and a state byte other than 0 or
            // 1 is acknowledged without any log entry.
            serial_mgr.DLP_ACK_NOTI((byte)0xe2);
            if(dat[0] == 0){
                LogMachine.getInstance().AddLog("ACH","Power Fail");
            }else if(dat[0] == 1){
                LogMachine.getInstance().AddLog("ACH","Normal");
            }
        }else if(cmd == (byte)0xe3){
            String text;

            //GetLogTiming
            text = new String(dat, 0, len);
            // The text is built from the first len bytes with the platform default charset,
            // logged, and only then acknowledged with 0xe3.
            LogMachine.getInstance().AddLog("ACH",text);
            serial_mgr.DLP_ACK_NOTI((byte)0xe3);
        }

        // Each frame is reported as handled, including commands this method does not recognise.
        return true;
    }

    @Override
    public String checkfirmware(){
        return "";
    }

    @Override
    public String isUpgrade(){
        return "";
    }

    /**
     * Trick1Sec needs the stage set here. If construction throws, the error is logged, serial_mgr
     * remains unset and the stage is set to LOSTING.
     */
    public void Init(){
        try {
            cb = new ParserCallback(this);
            serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_BOARD_METER, cb, SerialMgr.SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E);
            SetStage(AC_HUB_STAGE.INIT, "Init");
        }catch(Exception ex){
            Log.v("EXCP",Log.getStackTraceString(ex));
            SetStage(AC_HUB_STAGE.LOSTING, "Init");
        }
    }

    public static MeterBoard getInstance(){
        // The holder class is loaded on the first call, which creates the single instance; Init
        // must still be called on it separately.
        return staticMeterBoard.instance;
    }

    /**
     * Replaces any previous monitor, and passing null stops field reporting.
     */
    public void SetMonitor(InterfaceMaterialGetValueMonitor if_mon){
        if_monitor = if_mon;
    }

    private static class staticMeterBoard{
        private static final MeterBoard instance = new MeterBoard();
    }


}
