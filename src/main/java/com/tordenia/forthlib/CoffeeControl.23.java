package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;
import java.util.ArrayList;

/**
 * Builds the 'k'-prefixed disc and cup-check frames and the 0x85, 0x8D and 0x8E frames, and sends
 * them through serial_mgr. It also holds the cup, error-page and calibration state that the
 * replies update.
 */
public class CoffeeControl  implements ParserCallback.SerialReturn{

    private boolean debug = false;
    private SerialMgr serial_mgr ;
    public enum BREWING_MODE_ENUM
    {
        BREWING_MODE_ORIGINAL_CHINA
        ,BREWING_MODE_DLP_SW_FORTH
        ;
    }
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH ;
    private int brew_command = 6 ;
    private int brew_command_byte = 7 ;
    private boolean tid_cmd_enable = false ;
    public int with_cup  = 0;
    public int cup_confused = 0 ;

    private int ARM_MODEL_MAX = 0;
    public String __version = "" ;
    private int MachineFailNumber ;
    private int MachineFailNumberExtend ;
    private int ArmIDForBrew ;
    private DeviceManager.BREW_MACHINE_TYPE_ENUM brew_machine_mode ;
    public enum DISC_POSITION_ENUM
    {
        posi_drop_cup_e
        ,posi_powder_e
        ,posi_soda_mix_ice_e
        ,posi_ice_e
        ,posi_take_e
        ,posi_unknow
        ,posi_cup1
        ,posi_cup2
        ,posi_cup3
        ,posi_cup4
        ,posi_cup5
        ,posi_blender
        ,posi_water_ii
        ,posi_espresso_ii
        ,posi_syrup_ii
        ,posi_clean
        ,posi_soda_mix
        ,posi_extra_9
        ,posi_extra_10
        ,posi_extra_11
        ,posi_extra_13
        ,posi_extra_14
        ,posi_extra_15
        ,posi_extra_16
        ;
    }


    private enum ESPRESSO_MODULE_POSITION
    {
        ESPRESSO_MODULE_POSITION_POWDER
        ,ESPRESSO_MODULE_POSITION_PRESS
        ;
    }

    class __cup_on_arm
    {
        boolean flag_check;
        String last_update;
        boolean on_arm;
    }

    private byte dat_6B_disc[];
    private int dat_6B_disc_count_down;
    private int retry_dat_6B_disc ;
    public void __disc_position(DISC_POSITION_ENUM posi , int arm_id  , boolean set_zero )
    {
        if(brewing_mode==BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            dat[0] = (byte) ('k');

            // Only the FORTH_E layout fills bytes 1 to 3. On other machine types the frame carries
            // just 'k', the set-zero flag and, if enabled, the TID, with the rest left at 0.
            if(brew_machine_mode== DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
            {
                dat[1] = (byte) ('\b');
                // Positions without a case here (posi_unknow, posi_extra_9, posi_extra_10,
                // posi_extra_16) leave the position byte at 0.
                switch (posi)
                {
                    case posi_drop_cup_e:
                        dat[2] = 0x1;
                        break;
                    case posi_powder_e:
                        dat[2] = 0x2;
                        break;
                    case posi_soda_mix_ice_e:
                        dat[2] = 0x3;
                        break;
                    // From firmware 4116, ice shares code 0x3 with posi_soda_mix_ice_e. Below
                    // 4116, ice and posi_soda_mix both leave the position byte at 0.
                    case posi_ice_e:
                        if( get_check_version_4digit()>=4116 ){
                            dat[2] = 0x3;
                        }
                        break;
                    case posi_soda_mix:
                        if( get_check_version_4digit()>=4116 ){
                            dat[2] = 0xc;
                        }
                        break;
                    case posi_take_e:
                        dat[2] = 0x1;
                        break;
                    case posi_blender:
                        dat[2] = 0x4;
                        break;
                    case posi_clean:
                        dat[2] = 0xa;
                        break;
                    case posi_cup1:
                        dat[2] = 0x5;
                        break;
                    case posi_cup2:
                        dat[2] = 0x6;
                        break;
                    case posi_cup3:
                        dat[2] = 0x7;
                        break;
                    case posi_cup4:
                        dat[2] = 0x8;
                        break;
                    case posi_cup5:
                        dat[2] = 0x9;
                        break;
                    case posi_water_ii:
                    case posi_espresso_ii:
                    case posi_syrup_ii:
                        dat[2] = 0xd; //no ACK
                        break;
                    case posi_extra_11:
                        dat[2] = 11;
                        break;
                    case posi_extra_13:
                        dat[2] = 13;
                        break;
                    case posi_extra_14:
                        dat[2] = 14;
                        break;
                    case posi_extra_15:
                        dat[2] = 15;
                        break;
                    default:
                        break;
                }
                dat[3] = (byte) arm_id;
            }

            dat_6B_disc_count_down = 2;
            retry_dat_6B_disc = 3 ;
            // dat_6B_disc refers to this same array, so the TID and set-zero flag written below
            // also end up in the stored frame.
            dat_6B_disc = dat;
            // The TID goes in byte 6, so the frame must be at least 7 bytes long;
            // brew_command_byte is 7. When TIDs are off, byte 6 stays 0.
            if (tid_cmd_enable) {
                NextTID("DISC");
                dat[6] = (byte) getTID();
            }


            if (set_zero)
                dat[4] = 1;
            else
                dat[4] = 0;
            // In simulation the frame is only logged, never sent.
            if ( DeviceManager.getInstance().isSimHardward() )
            {
                Log.v("CFE-CTL-M4","NEW:FORTH DiscPosition SIM "+posi);
                LogMachine.getInstance().AddLog("CFE-CTL-M4", "Disc=" + posi +" arm_id=" +  arm_id + " byte=" + dat[2] + "," + dat[4] + "," + dat[6]);
            }else {
                Log.v("CFE-CTL-M4","NEW:FORTH DiscPosition "+posi+" arm_id = "+arm_id);
                LogMachine.getInstance().AddLog("CFE-CTL-M4", "Disc=" + posi +" arm_id=" +  arm_id +" byte=" + dat[2] + "," + dat[4] + "," + dat[6]);
                serial_mgr.dlp_api.dlp_send( serial_mgr,dat , brew_command );

            }

        }

    }

    public int getCurrentBrewing()
    {
        // Only arm ids 1 to 3 are looked up here, while GetDiscPosition accepts 1 to 4. Anything
        // else returns -1.
        if( ArmIDForBrew > 0  && ArmIDForBrew < 4 ) {
            return arm_index[ArmIDForBrew - 1];
        }
        return -1;
    }
    public DISC_POSITION_ENUM GetDiscPosition(int arm_id )
    {
        if(debug) {Log.v("CFE-CTL-DIS","armid "+arm_id);}
        // arm_id is accepted from 1 to 4, so arm_index must hold at least four entries.
        if( arm_id>0 && arm_id<5) {
            if (debug) {
                Log.v("CFE-CTL-DIS", "armid " + arm_id + " = " + arm_index[arm_id - 1]);
            }
            if( get_check_version_4digit()>= 5000) {
                // The codes read back in arm_index differ from the codes __disc_position sends.
                // For example, cup1 is sent as 0x5 but reported as 2, so the two tables have to be
                // changed separately. From firmware 5000, code 4 reads as posi_ice_e and codes 9
                // to 16 are recognised.
                switch (arm_index[arm_id - 1]) {
                    default:
                        return DISC_POSITION_ENUM.posi_unknow;
                    case 1:
                        return DISC_POSITION_ENUM.posi_powder_e;
                    case 2:
                        return DISC_POSITION_ENUM.posi_cup1;
                    case 3:
                        return DISC_POSITION_ENUM.posi_cup2;
                    case 4:
                        return DISC_POSITION_ENUM.posi_ice_e;
                    case 5:
                        return DISC_POSITION_ENUM.posi_blender;
                    case 6:
                        return DISC_POSITION_ENUM.posi_cup3;
                    case 7:
                        return DISC_POSITION_ENUM.posi_take_e;
                    case 8:
                        return DISC_POSITION_ENUM.posi_cup5;
                    case 9:
                        return DISC_POSITION_ENUM.posi_extra_9;
                    case 10:
                        return DISC_POSITION_ENUM.posi_extra_10;
                    case 11:
                        return DISC_POSITION_ENUM.posi_soda_mix;
                    case 12:
                        return DISC_POSITION_ENUM.posi_espresso_ii;
                    case 13:
                        return DISC_POSITION_ENUM.posi_extra_13;
                    case 14:
                        return DISC_POSITION_ENUM.posi_extra_14;
                    case 15:
                        return DISC_POSITION_ENUM.posi_extra_15;
                    case 16:
                        return DISC_POSITION_ENUM.posi_extra_16;

                }
            }else {
                // Before firmware 5000, code 4 reads as posi_soda_mix_ice_e and any code above 8
                // gives posi_unknow.
                switch (arm_index[arm_id - 1]) {
                    default:
                        return DISC_POSITION_ENUM.posi_unknow;
                    case 1:
                        return DISC_POSITION_ENUM.posi_powder_e;
                    case 2:
                        return DISC_POSITION_ENUM.posi_cup1;
                    case 3:
                        return DISC_POSITION_ENUM.posi_cup2;
                    case 4:
                        return DISC_POSITION_ENUM.posi_soda_mix_ice_e;
                    case 5:
                        return DISC_POSITION_ENUM.posi_blender;
                    case 6:
                        return DISC_POSITION_ENUM.posi_cup3;
                    case 7:
                        return DISC_POSITION_ENUM.posi_take_e;
                    case 8:
                        return DISC_POSITION_ENUM.posi_cup5;

                }
            }
        }
        return DISC_POSITION_ENUM.posi_unknow;
    }

    private int   wait_result_count;
    private __cup_on_arm cup_status[];
    /**
     * With double checking on, completion follows wait_result_count. A real CheckCupOnArm sets it
     * to 20 and CupArmData counts it down; in simulation it is not reset, so the previous count
     * decides. Otherwise every flag_check in the first ARM_MODEL_MAX slots must be clear, and
     * while ARM_MODEL_MAX is 0 the result is true.
     */
    public boolean CheckCupFinish()
    {
        boolean finish=true;
        if( DeviceManager.enable_cup_double_check ){
            if( wait_result_count <=0) {
                SetCheckCupStage( BREWER_STAGE_ENUM.BREWER_CHECK_CUP_IDLE, "finish" );
                return true;
            }else{
                LogMachine.getInstance().LogMonitor("CFE-CTL","WRC="+wait_result_count);
                return false;
            }
        }else {
            for (int i = 0; i < ARM_MODEL_MAX; i++) {
                if (cup_status[i].flag_check) {
                    finish = false;
                    break;
                }
            }
        }
        return finish;
    }
    /**
     * Asks for all arms with one frame. Unlike the per-arm version, it neither clears on_arm nor
     * stores the frame with a retry count.
     */
    public void CheckCupOnArm(String by)
    {
        byte []dat = new byte[brew_command_byte] ;
        dat[0]= (byte)(  'k');
        Log.v("CFE-CTL-M4", "NEW: CheckCupOnArm");

        dat[1]= (byte)(  (byte)'\r');
        // 0xFF asks for every arm
        dat[2]= (byte)(0xFF);
        if (tid_cmd_enable) {
            NextTID("CKCUP1");
            dat[6] = (byte) getTID();
        }
        if( DeviceManager.getInstance().isSimHardward() )
        {
            Log.v("CFE-CTL-TH","NEW:FORTH SIM");
        }else {
            // wait_result_count is set only when a frame is really sent.
            wait_result_count = 20;
            LogMachine.getInstance().AddLog("CFE-CTL-TH","NEW CheckCupOnArm -all by="+by);
            serial_mgr.dlp_api.dlp_send( serial_mgr ,dat , brew_command );
        }
        SetCheckCupStage( BREWER_STAGE_ENUM.BREWER_CHECK_CUP_DOING, "by="+by );
        for(int i = 0 ;i < cup_status.length;i++ )
        {
            if( cup_status[ i ]==null ){
                cup_status[i] = new __cup_on_arm();
            }
            cup_status[ i ].flag_check = true;
        }

    }
    private byte dat_6B_check_cup[];
    private int   dat_6B_check_cup_retry_time ;
    /**
     * on_arm is cleared before the reply so an earlier true is not reported for this check. An
     * arm_id outside the status array is still sent, but no slot is updated.
     */
    public void CheckCupOnArm( int arm_id , String by)
    {
        byte []dat = new byte[brew_command_byte] ;
        dat[0]= (byte)(  'k');
        Log.v("CFE-CTL-M4","NEW: CheckCupOnArm");

        dat[1]= (byte)(  (byte)'\r');
        dat[2]= (byte)(arm_id);
        if (tid_cmd_enable) {
            NextTID("CHCUP2");
            dat[6] = (byte) getTID();
        }
        if( DeviceManager.getInstance().isSimHardward() )
        {
            Log.v("CFE-CTL-TH","NEW:FORTH SIM");
        }else {
            LogMachine.getInstance().AddLog("CFE-CTL-TH","NEW CheckCupOnArm "+arm_id+" by="+by);
            wait_result_count = 20;
            // Stored only on real hardware; in simulation the previous frame and retry count stay.
            dat_6B_check_cup = dat ;
            dat_6B_check_cup_retry_time = 3 ;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
        }
        SetCheckCupStage( BREWER_STAGE_ENUM.BREWER_CHECK_CUP_DOING, by );
        int i = arm_id-1;
        if(i>=0 && i < cup_status.length )
        {
            if( cup_status[ i ]==null ){
                cup_status[i] = new __cup_on_arm();
            }
            cup_status[ i ].on_arm      = false;
            cup_status[ i ].flag_check  = true;
        }

    }
    public boolean CheckCupFinish( int arm_id)
    {
        // Precondition: CheckCupOnArm has already created the slot for this arm.
        int i = arm_id-1;
        boolean finish=false;

        if(i>=0 && i < cup_status.length )
        {
            finish = !cup_status[ i ].flag_check ;
            if(finish ) {
                SetCheckCupStage( BREWER_STAGE_ENUM.BREWER_CHECK_CUP_IDLE, "finish2" );
            }
        }

        return finish;
    }
    public boolean IsCheckCupOnArm( int arm_id )
    {
        // Same precondition as CheckCupFinish(int). An arm_id outside the array is logged and
        // reads as false.
        int i = arm_id-1;
        if(i>=0 && i < cup_status.length )
        {
            return cup_status[ i ].on_arm ;
        }
        LogMachine.getInstance().AddLog("CFE-CTL-TH","IsCheckCupOnArm unknow " + arm_id );
        return false ;
    }

    /**
     * Every cup reply lowers wait_result_count by one. A three-byte reply whose last byte is 255
     * ends the wait at once. dat must hold at least two bytes.
     */
    private void CupArmData( byte dat[] )
    {
        with_cup = dat[0];
        cup_confused = dat[1];
        wait_result_count--;
        if( dat.length==3 ){
            if( (dat[2]&0xFF)==255 ){
                wait_result_count = 0 ;
                xVar.getInstance().AddVar("CupChecking", "false");
                SetCheckCupStage( BREWER_STAGE_ENUM.BREWER_CHECK_CUP_IDLE, "CupArmData" );
            }
        }
        LogMachine.getInstance().AddLog("CFE-CTL",GetCupOnTrayLog());
    }
    private int   fail_number[];
    private int   arm_index[];
    private int   weight_arm[];
    /**
     * type indexes fail_number with no range check, so an out-of-range type throws
     * ArrayIndexOutOfBoundsException. The same holds for the other board-type accessors.
     */
    public int get_fail_number_board_type(int type )
    {
        return fail_number[type];
    }
    public void SetFailNumberBoardType(int type , int n)
    {
        fail_number[type] = n ;
    }
    private String status_board[];
    public  String get_status_number_board_type(int type )
    {
        return status_board[type];
    }
    public  boolean  HaveError()
    {
        // A nonzero count on any board counts as an error.
        for(int i  = 0 ;i< fail_number.length ;i++) {
            if( fail_number[i] != 0 )
            {
                return true ;
            }
        }
        return false;
    }

    public void SetStatusBoardType(int type , String v)
    {
        status_board[type] = v ;
    }
    public String ErrorGetString(boolean eng )
    {
        return "" ;
    }
    public int get_weight_arm( int idx )
    {
        return weight_arm[ idx ];
    }
    private byte machine_error_bit_flag[] ;
    private boolean save_mcu_upgrade_event_toggle;
    private  backEndService.MACHINE_ERROR_CODE machine_error_code [] ;
    private String str_error_page ;
    /**
     * With page_process_error off, dat[0] and dat[1] are the failure number and sub-number. With
     * it on, they are the page count and the current page, followed by 16 bytes of page data.
     */
    private void MachineErrorParser(byte dat[]) {
        if (DeviceManager.page_process_error == false) {
            MachineFailNumber = ((dat[0]) & 0xff);
            MachineFailNumberExtend = ((dat[1]) & 0xff);
            LogMachine.getInstance().AddLog("CFE-CTL","Num = "+(dat[0]&0xff)+" sub = "+(dat[1]&0xff));
        }else{
            if( DeviceManager.save_mcu_upgrade_event == false ) {
                int page_cur = ((dat[1]) & 0xff);
                int page_max = ((dat[0]) & 0xff);

                LogMachine.getInstance().AddLog("CFE-ERR", common.bytesToHexWith(dat) );
                Log.v("CFE-CTL-ERR-PG", "page = " + page_cur + " max = " + page_max + " offset=" + (16 * page_cur));
                // pages are numbered from 1, each holds 16 bytes
                if (page_cur > 0 && 16 * page_cur <= machine_error_bit_flag.length && dat.length >= 2 + 16)
                    System.arraycopy(dat, 2, machine_error_bit_flag, (16 * (page_cur-1)), 16);
                // Runs after every accepted frame, so the decoded text covers only the pages
                // received so far. A frame for a page outside the 64-byte buffer, or shorter than
                // 18 bytes, is not copied but still triggers this.
                CheckAllCode();
                save_mcu_upgrade_event_toggle = false;
            }else if( save_mcu_upgrade_event_toggle == false ){
                save_mcu_upgrade_event_toggle = true ;
                LogMachine.getInstance().AddLog("CFE-ERR", "Block error" );
            }
        }
    }

    public void ClearBufferErrorCode()
    {
        machine_error_bit_flag = new byte [64];
        for(int i = 0 ;i< machine_error_code.length ;i++)
        {
            machine_error_code[i] = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E ;
        }
    }
    /**
     * Decodes pages 1 to 3, the first 48 bytes of the buffer, as (number, sub-number) pairs. It
     * logs each page to monitor slots 107 to 109 and rebuilds str_error_page. Any exception goes
     * to monitor 107.
     */
    public void CheckAllCode()
    {
        try {
            str_error_page = "\r\n";
            for(int i =0 ;i< 3 ;i++ )
            {
                String b2s = "PAGE"+(i+1)+" [ ";
                int offset = 16*i ;
                for(int j =0    ; j< 16 ; j+=2 ){
                    b2s += String.format( "%4d:%2d , " ,(machine_error_bit_flag[offset+j] &0xff),(machine_error_bit_flag[offset+j+1] &0xff) );
                    CheckErrorCode((machine_error_bit_flag[offset+j] & 0xff), (machine_error_bit_flag[offset+j+1]&0xff) );
                }
                b2s += "]";
                Log.v("CFE-CTL-NEW", b2s);
                str_error_page += b2s+"\r\n";
                LogMachine.getInstance().SetMonitor(107+i,b2s);
            }
            // Keeps the first pair of the page buffer in step with MachineFailNumber. A code in
            // the buffer fills an empty failure number, and a stored failure number fills an empty
            // buffer start.
            if( machine_error_bit_flag[0] !=0 ) {
                if( MachineFailNumber ==0 ){
                    MachineFailNumber = machine_error_bit_flag[0];
                    MachineFailNumberExtend = machine_error_bit_flag[1];
                }
            }
            if( machine_error_bit_flag[0] ==0 ) {
                if( MachineFailNumber !=0 ) {
                    machine_error_bit_flag[0]= (byte)MachineFailNumber ;
                    machine_error_bit_flag[1]= (byte)MachineFailNumberExtend ;
                }
            }
        }catch (Exception xx){
            LogMachine.getInstance().SetMonitor(107,Log.getStackTraceString(xx));
        }
    }

    public  String GetStringLog()
    {
        return str_error_page;
    }
    /**
     * Returns false when target matches the current failure pair or any pair in pages 1 to 3, and
     * true if an exception occurs. It also rewrites str_error_page, this time without the leading
     * line break.
     */
    private boolean CheckCodeIsOK( backEndService.MACHINE_ERROR_CODE target )
    {
        boolean ok=true;
        try {
            str_error_page = "";
            for(int i =0 ;i< 3 ;i++ )
            {
                String b2s = "PAGE"+(i+1)+" [ ";
                int offset = 16*i ;
                if( target == CheckErrorCode(MachineFailNumber&0xFF, MachineFailNumberExtend&0xFF))
                    ok=false;
                for(int j =0    ; j< 16 ; j+=2 ){
                    b2s += String.format( "%4d:%2d , " ,(machine_error_bit_flag[offset+j] &0xff),(machine_error_bit_flag[offset+j+1] &0xff) );
                    if(  target== CheckErrorCode((machine_error_bit_flag[offset+j] & 0xff), (machine_error_bit_flag[offset+j+1]&0xff) ))
                        ok=false;

                }
                b2s += "]";
                str_error_page += b2s+"\r\n";
                LogMachine.getInstance().SetMonitor(107+i,b2s);
            }

            return ok ;
        }catch (Exception xx){
            LogMachine.getInstance().AddLog( "EXCP", Log.getStackTraceString(xx) );
            return true;
        }
    }

    public void GetVendingReportStatus(VendingReport vs )
    {
        if( DeviceManager.getInstance().IsSimulation() ){
            vs.version[0] = "nn.nn";
            vs.version[1] = "xx.xx";
            for(int i =0 ;i< vs.status.length ;i++) {
                vs.status[i] = "tmp= "+i;
            }
        } else {
            vs.version[0] = __version;
            vs.version[1] = IceControl.getInstance().__version;
            // status_board must have at least as many entries as vs.status.
            for(int i =0 ;i< vs.status.length ;i++) {
                vs.status[i] = status_board[i];
            }
        }
        // If reading one grinder fails, the error is logged and esp_data keeps only the entries
        // added before it.
        try {
            vs.esp_data = new ArrayList<>();
            vs.esp_data.add(get_grinder_data(0));
            vs.esp_data.add(get_grinder_data(1));
            vs.esp_data.add(get_grinder_data(2));
        } catch (Exception xx) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(xx) );
        }
    }
    /**
     * SetCalAck is not touched here.
     */
    public void CalResetFlag()
    {
        SetZeroAck = false ;
        ZeroOK = false;
        ZeroOK = false;
        CallibrationOK  = false;
    }
    private boolean ZeroOK;
    private boolean CallibrationOK ;
    private boolean SetZeroAck;
    private boolean SetCalAck;
    /**
     * Two-byte frame: 0x8D, then the arm id. The flags are cleared first so ZeroStatus reads 0
     * (waiting) until the acknowledgement sets SetZeroAck.
     */
    public void ArmSetZero( int arm_id , String by)
    {
        byte dat[] = new byte[2];
        dat[0] = (byte)0x8D;
        dat[1] = (byte)arm_id;
        SetZeroAck = false ;
        ZeroOK = false;
        ZeroOK = false;
        CallibrationOK  = false;
        LogMachine.getInstance().AddLog("CFE-CTL","NEW: ArmSetZero");
        serial_mgr.dlp_api.dlp_send( serial_mgr ,dat , 2 );
        LogMachine.getInstance().AddLog("CFE-CTL","Set zero arm-id="+arm_id+" by="+by);
    }
    public int ZeroStatus() // 0 = wait 1=ok 2 = error
    {
        // ZeroOK is only read once SetZeroAck is set; before that the answer is always 0.
        if( SetZeroAck )
        {
            if( ZeroOK )
            {
                return 1 ;
            }
            else
            {
                return 2 ;
            }
        }
        return 0 ;
    }

    private int  save_arm_id_cal;
    /**
     * SetCalAck is left unchanged, but CallibrationStatus still reads false because CallibrationOK
     * is cleared.
     */
    public void CancelCallibration()
    {
        ZeroOK  = false ;
        CallibrationOK = false ;
        save_arm_id_cal =0 ;
    }
    /**
     * Two-byte frame: 0x8E, then the arm id. CallibrationStatus stays false until both SetCalAck
     * and CallibrationOK are set again.
     */
    public void ArmCalibration(int arm_id , String by)
    {
        byte dat[] = new byte[2];
        dat[0] = (byte)0x8E;
        dat[1] = (byte)arm_id;
        save_arm_id_cal = arm_id ;
        ZeroOK      = false;
        SetCalAck   = false ;
        CallibrationOK = false;
        Log.v("CFE-CTL","NEW: ArmCalibration ");
        serial_mgr.dlp_api.dlp_send( serial_mgr ,dat , 2 );
        LogMachine.getInstance().AddLog("CFE-CTL","Calibration arm-id="+arm_id+" by="+by);
    }
    public boolean CallibrationStatus()
    {
        return CallibrationOK && SetCalAck;
    }
    /**
     * Frame 0x85 0x02, then 1 for open or 2 for closed.
     */
    public void BeanTrayWeightScale(boolean open  )
    {
        byte dat_6B_1[] = new byte [3];
        dat_6B_1[0] = (byte)0x85 ;
        dat_6B_1[1] =  (byte)0x02 ;
        if( open)
            dat_6B_1[2] =  (byte)0x01 ;
        else
            dat_6B_1[2] =  (byte)0x02 ;
        serial_mgr.dlp_api.dlp_send( serial_mgr ,dat_6B_1 ,  dat_6B_1.length );
        LogMachine.getInstance().AddLog("CFE-CTL","BeanTrayWeightScale send open="+open);
    }

    /**
     * Sends nothing while Brewing() is true or mds_esp.Enable is set. A null posi falls through to
     * the last branch and sends the press code 2.
     */
    public void EspressoModulePosition( ESPRESSO_MODULE_POSITION posi )
    {
        boolean esp_error = DeviceManager.getInstanceHW().mds_esp.Enable;
        LogMachine.getInstance().AddLog("CFE-CTL","EspressoModulePosition "+posi+" ["+Brewing()+"]["+esp_error+"]");
        if( !Brewing() && !esp_error ){
            byte dat_6B_1[] = new byte[3];
            dat_6B_1[0] = (byte) 0x85;
            dat_6B_1[1] = (byte) 0x01;
            if (posi == ESPRESSO_MODULE_POSITION.ESPRESSO_MODULE_POSITION_POWDER) {
                dat_6B_1[2] = (byte) 0x01;
            } else if (posi == ESPRESSO_MODULE_POSITION.ESPRESSO_MODULE_POSITION_PRESS) {
                dat_6B_1[2] = (byte) 0x02;
            } else {
                dat_6B_1[2] = (byte) 0x02;
            }
            serial_mgr.dlp_api.dlp_send(serial_mgr ,dat_6B_1, dat_6B_1.length);
        }
    }
    /**
     * Same 0x85 0x01 frame as EspressoModulePosition, but with no brewing or enable check. prosi
     * is cut to its low byte, so 1 and 2 match powder and press.
     */
    public  void EspressoBrewerPosition( int prosi )
    {
        byte dat_6B_1[] = new byte [3];
        dat_6B_1[0] = (byte)0x85 ;
        dat_6B_1[1] =  (byte)0x01 ;
        dat_6B_1[2] = (byte)prosi;
        serial_mgr.dlp_api.dlp_send( serial_mgr ,dat_6B_1 ,  dat_6B_1.length );
        LogMachine.getInstance().AddLog("CFE-CTL","EspressoBrewerPosition posi"+prosi);
    }

}
