package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.MainActivity;
import com.tordenia.forthlib.Communication.Protocol;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class IceControl implements ParserCallback.SerialReturn  {
	
    public   int          evaporator_exit_Temperature;  //蒸发器出口温度
    public   int          current_weight;               //当前重量


    enum ICE_COMMAND_ENUM{
        ICE_COMMAND_IDLE(0),
        ICE_COMMAND_READ_STATUS(1),
        ICE_COMMAND_OUT_ICE(2),
        ICE_COMMAND_CLEAR_OPERATION_RESULT(3),
        ICE_COMMAND_RESTART(4),
        ICE_COMMAND_READ_VERSION(5),
        ICE_COMMAND_PEELING(6),
        ICE_COMMAND_EXCUTION(7),
        ICE_COMMAND_CORRECT_WIGHT(8);

        private int value_num;

        private ICE_COMMAND_ENUM(int value){
            this.value_num=value;

        }
    }

    ParserCallback cb;
    private         int          ice_is_full = 0;



    public enum ICE_MODE_ENUM{
        ICE_MODE_ORIGINAL_CHINA,    //原始中国版本
        ICE_MODE_DLP_SW_FORTH,      //DLP透传模式
        ICE_MODE_CHAIN_SW_FORTH,    //串口模式
    };

    private ICE_MODE_ENUM ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;
    public ICE_COMMAND_ENUM ice_command = ICE_COMMAND_ENUM.ICE_COMMAND_IDLE;


    private boolean ice_fix_restart_flag = false;
    private boolean soda_fix_restart_flag = false;
    public String version = "";
    public String __version = "";


    private SerialMgr serial_mgr;

    public int RunningResult;
    public int PrevRunningResult;
    public int CurrentResult;

    //异常代码
    public int MachineFail;

    //冰满状态
    public int IceStatus;





    enum ERROR_FIX_TYPE
    {
        FIX_TYPE_RESET,
        FIX_TYPE_SELFTEST,
        NO_FIX,
    };



    //根据 ICE 和 soda 的故障码选择恢复方式
    public ERROR_FIX_TYPE ErrorFixType()
    {
        ERROR_FIX_TYPE ret_ft = ERROR_FIX_TYPE.NO_FIX;

        switch( MachineFail )
        {
            case   1:
            case   2:
            case   3:
            case  10:
            case  13:
            case  15:
            case  16:
            case 302:
                ret_ft = ERROR_FIX_TYPE.FIX_TYPE_RESET;
                break;

            case  17:
            case 201:
            case 202:
            case 300:
                ret_ft = ERROR_FIX_TYPE.FIX_TYPE_SELFTEST;
                break;

            default:
                break;
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "Fix="+ret_ft);
        if( ret_ft == ERROR_FIX_TYPE.FIX_TYPE_RESET )
        {
            return ret_ft;
        }


        // Soda faults are checked only when the ice fault alone does not need a reset. Soda codes
        // 1 and 5 raise the result to a reset, and any other non-zero soda code turns NO_FIX into
        // a self-test.
        if( soda_machine.fail_number == 1 )
        {
            LogMachine.getInstance().AddLog("SODA-CTL", " +FIX_TYPE_RESET -> SODA = 1");
            ret_ft = ERROR_FIX_TYPE.FIX_TYPE_RESET;
        }
        else if( soda_machine.fail_number == 5 )
        {
            LogMachine.getInstance().AddLog("SODA-CTL", " +35");
            ret_ft = ERROR_FIX_TYPE.FIX_TYPE_RESET;
        }
        else if( soda_machine.fail_number != 0 )
        {
            LogMachine.getInstance().AddLog("SODA-CTL", " +FIX_TYPE_SELFTEST -> SODA = "+soda_machine.fail_number);
            ret_ft = ERROR_FIX_TYPE.FIX_TYPE_SELFTEST;
        }

        return ret_ft;
    }


    public void FixError(String by)
    {
        ERROR_FIX_TYPE ft = ErrorFixType();

        LogMachine.getInstance().AddLog("ICE-CTL", "ICE=" + MachineFail + " soda=" + soda_machine.fail_number + " ft=" + ft + " by=" + by );

        // Only the no-fault path clears the restart flags; the reset path leaves them as they are.
        if( ft == ERROR_FIX_TYPE.NO_FIX )
        {
            LogMachine.getInstance().AddLog("ICE-CTL", " +Working");
            CleanAfterMakeDrink("fixerror");
            ice_fix_restart_flag = false;
            soda_fix_restart_flag = false;
        }
        else    // 有故障存在
        {
            if( ErrorFixType() == ERROR_FIX_TYPE.FIX_TYPE_SELFTEST )
            {
                LogMachine.getInstance().AddLog("ICE-CTL", " +FIX_TYPE_SELFTEST");
                SelfTest("Fix error");
                ice_fix_restart_flag = false;
                soda_fix_restart_flag = false;
            }
            else
            {
                LogMachine.getInstance().AddLog("ICE-CTL", " +FIX_TYPE_RESET");
                ForceRestart();
            }
            return;
        }
    }



    //返回ICE的状态信息
    public String IceGetStatus()
    {
        String ret_str="";

        ret_str = ret_str + "\r\n";
        ret_str = ret_str + "Status  = "+getRunningResult(false)+" Machine "+getIceMachineFail(false)+"\r\n";
        ret_str = ret_str + "Weight  = "+current_weight+"\r\n";
        ret_str = ret_str + "Temp    = "+evaporator_exit_Temperature+"\r\n";
        ret_str = ret_str + "Normal  = "+MachineFail+"\r\n";
        ret_str = ret_str + "Is Full = "+IceStatus+"\r\n";
        return ret_str;
    }

    public class ICE
    {
        @SerializedName("match")
        public  String  match;

        @SerializedName("value")
        public  String  value;

        /**
         * The "Configuration" array overrides data when match and value fit the key passed to
         * UpdateConfigureIce.
         */
        @SerializedName("Configuration")
        List<icelist> ice_config_l;
    }

    public class icelist
    {
        @SerializedName("id")
        public int id;
        @SerializedName("Name")
        public String name;
        /**
         * The JSON key "isUse" maps to inUse.
         */
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("gram")
        public int gram;
        @SerializedName("sec")
        public int sec;
    }


    public ICE       current_config = null;

    private boolean  tid_enable = true;

     private int count_down_retry = (-1);
     private boolean  pay_ice_ok = false;
     private byte[]   dat_A2 = null;
     private byte[]   dat_B3 = null;
     private boolean  IceReady = false;


     public boolean ice_config_error = false;


    public SodaMachine soda_machine;

    private DataTransferSch datatrans = new DataTransferSch();

    private List<icelist> data = null;
    public List<ICE>  ice_list = null;


    //返回重量信息
    public int CurrentWeight()
    {
        return current_weight;
    }

    //解析 Ice Status
    public void parseReadStatus( byte[] bytesData )
    {
        // Status layout: byte 0 fault code, byte 1 running result, bytes 2-3 weight, byte 4
        // evaporator temperature, byte 5 full flag. At least 6 bytes are required, and single
        // bytes are signed, so values above 127 read as negative.
        MachineFail = 0;
        MachineFail = (int)bytesData[0];

        RunningResult = 0;
        RunningResult = (int)bytesData[1];

        // Only a change is recorded, so PrevRunningResult keeps the result that came before the
        // latest change, not the previous reading.
        if (RunningResult != CurrentResult) {
            PrevRunningResult = CurrentResult;
            CurrentResult = RunningResult;
        }

        current_weight               = common.GetShort(bytesData,2);
        evaporator_exit_Temperature  = 0;
        evaporator_exit_Temperature  = (int)bytesData[4];

        // ice_is_full remembers the last reported state, so "ICE full" and "ICE not full" are
        // logged only on a transition. While full, only a 0 clears the state; while not full, only
        // a 1 sets it.
        if( ice_is_full == 1 )
        {
            IceStatus = 0;
            IceStatus = (int)bytesData[5];
            if( IceStatus == 0 )
            {
                AddTextToList("ICE not full.");
                ice_is_full = 0;
            }
        }
        else
        {
            IceStatus = 0;
            IceStatus = (int)bytesData[5];
            if( IceStatus == 1 )
            {
                AddTextToList("ICE full.");
                ice_is_full = 1;
            }
        }
    }


    //指令 - 读取版本
    public void ReadVersoin()
    {
        if( serial_mgr == null ) return;
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )return;

        Protocol pcol = new Protocol((byte)83);
        // The command code of the enum entry is sent as the packet command byte.
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_READ_VERSION.value_num);
        serial_mgr.SendData(pcol);
    }



    public void parseReadVersion( byte[] bytesData, int len )
    {
        String content = "";
        try
        {
            // If decoding throws, version keeps its previous value. On success __version is always
            // "0.0".
            content = new String(bytesData, 0, len, "ASCII");

            version = content;
            __version = "0.0";
        }
        catch( Exception e )
        {
        }
    }


    private void UpdateConfigureIce( String key )
    {
        boolean get_match;

        // Every entry is tested, so when several match, the last matching entry wins. ice_list
        // must be non-null. Match types other than "partial" or "full" are ignored. "partial" uses
        // a case-sensitive contains, while "full" ignores case.
        for( int i=0; i<ice_list.size(); i++ )
        {
            ICE iced = ice_list.get(i);
            get_match = false;
            if( iced.match.compareToIgnoreCase("partial") == 0 )
            {
                if (key.contains(iced.value))
                {
                    get_match = true;
                }
            }
            else
            if( iced.match.compareToIgnoreCase("full") == 0 )
            {
                if( key.compareToIgnoreCase( iced.value ) == 0 )
                {
                    get_match = true;
                }
            }

            if( get_match )
            {
                Log.v("ICE", " Match extend ICE config!!!");
                LogMachine.getInstance().AddLog("ICE", "Override configure with " + key + " match=" + iced.match + " value=" + iced.value);
                data = iced.ice_config_l;
                current_config = iced;
            }
        }

        // common.ice_value is rebuilt from data even when nothing matched, so data must already
        // have been loaded by loadConfig.
        common.ice_value = new String[data.size()];
        for( int j=0; j<data.size(); j++ )
        {
            common.ice_value[j] = data.get(j).name;
        }
    }




    //指令 - 读取状态
    public void IceMachineStatus()
    {
        if( serial_mgr == null ) return;

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_READ_STATUS.value_num);
        serial_mgr.SendData(pcol);
    }


    //指令 - 清除动作结果
    public void Clear()
    {
        if( serial_mgr == null ) return;
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )return;

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_CLEAR_OPERATION_RESULT.value_num);
        serial_mgr.SendData(pcol);
        Log.v("ICE-CTL", "Clear operatio result.");
    }



    //指令 - 去皮
    public void Peeling()
    {
        if( serial_mgr == null ) return;
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )return;

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_PEELING.value_num);
        serial_mgr.SendData(pcol);
        Log.v("Ice", "Peeling.");
    }


    private int IceExecution = 0;
    public void IceExecution()
    {
        if( serial_mgr == null ) return;
        // Outside the original mode this becomes a 7-second test release, and IceExecution is not
        // set.
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            TestRelease(7);
            return;
        }

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_EXCUTION.value_num);
        serial_mgr.SendData(pcol);
        Log.v("Ice", "Exeution ( clear all ice).");
        IceExecution = 3;
    }


    /**
     * In the original mode this overload sends nothing.
     */
    public void IceExecution( int sec )
    {
        if( serial_mgr == null ) return;
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            TestRelease(sec);
            return;
        }
    }


    public void CalibrateSetWith200g()
    {
        if( serial_mgr == null ) return;
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )return;


        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_CORRECT_WIGHT.value_num);
        serial_mgr.SendData(pcol);
        Log.v("Ice", "Calibate 200 gram).");
    }


    public void SetTID( boolean v )
    {
        tid_enable = v;
    }

    public boolean get_tid_enable()
    {
        return  tid_enable;
    }

    public boolean OutIce( int gram, int sec )
    {
        int start = 0;

        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            // Frame: 0xA2, an optional TID, two gram bytes, then sec+8. With a TID all 5 bytes are
            // sent. Without one only 4 are sent, for example gram 300, sec 2 gives 0xA2, the gram
            // bytes, 0x0A. A sec above 247 wraps in the byte cast.
            byte[] dat = new byte[5];
            dat[start] = (byte)(0xA0 + 2);
            start++;

            if( tid_enable )
            {
                serial_mgr.NextTID(0x0F);
                dat[start] = (byte) serial_mgr.getTID();
                start++;
            }

            System.arraycopy( common.shortToByteArray(gram), 0, dat, start, 2 );
            start += 2;
            dat[start] = (byte)(sec+8);
            start++;

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, start);
            WaitResultPayICE = true;
            LogMachine.getInstance().AddLog("ICE-CTL", "out ice direct " + gram);

            // Each send resets the success flag and the retry counter to 5, and keeps this frame
            // in dat_A2.
            pay_ice_ok = false;
            count_down_retry = 5;
            dat_A2 = dat;

            // Waste is recorded when the frame is sent, whatever the machine later reports.
            Recipe.getInstance().GetMaterial().AddWasteRecord( gram, "OutIce" );
            return true;
        }
        return false;
    }


    private boolean WaitResultPayICE = false;
    private boolean WaitResultPayICE2 = false;
    private boolean WaitResultTestICE = false;

    public boolean OutIce2( int gram, int sec )
    {
        int start = 0;

        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            byte[] dat = new byte[5];
            dat[start] = (byte)(0xA0 + 2);
            start++;

            if( tid_enable )
            {
                serial_mgr.NextTID(0x0F);
                dat[start] = (byte) serial_mgr.getTID();
                start++;
            }

            System.arraycopy( common.shortToByteArray(gram), 0, dat, start, 2 );
            start += 2;
            dat[start] = (byte)(sec+8);
            start++;

            LogMachine.getInstance().AddLog("ICE-CTL", "pay "+gram+"["+WaitResultPayICE2+"]["+pay_ice_ok+"]["+count_down_retry+"]["+serial_mgr.getTID()+"]");

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, start);

            WaitResultPayICE2 = true;

            Log.v("ICE-CTL",  "Pay >>>>> "+common.byteArrayToHex(dat));

            pay_ice_ok = false;
            count_down_retry = 5;
            dat_A2 = dat;

            Recipe.getInstance().GetMaterial().AddWasteRecord( gram, "OutIce2" );

            return true;
        }
        return false;
    }


    /**
     * There is no mode check and no serial_mgr null check here, so serial_mgr must already exist.
     * The frame starts with 0xB3 and ends with sec+4 instead of sec+8.
     */
    public boolean OutIceNewStep( int gram, int sec )
    {
        int start = 0;
        byte[] dat = new byte[5];
        dat[start] = (byte)(0xB0 + 3);
        start++;

        if( tid_enable )
        {
            serial_mgr.NextTID(0x0F);
            dat[start] = (byte) serial_mgr.getTID();
            start++;
        }

        System.arraycopy( common.shortToByteArray(gram), 0, dat, start, 2 );
        start += 2;
        dat[start] = (byte)(sec+4);
        start++;

        LogMachine.getInstance().AddLog("ICE-F", "pay new "+gram+"["+WaitResultPayICE+"]["+pay_ice_ok+"]["+count_down_retry+"]["+serial_mgr.getTID()+"]");
        // The wait state is set and IceReady cleared before the frame is sent, so a reply handled
        // during or right after dlp_send already sees them.
        WaitResultPayICE = true;
        pay_ice_ok = false;
        count_down_retry = 5;
        IceReady = false;
        dat_B3 = dat;

        Recipe.getInstance().GetMaterial().AddWasteRecord( gram, "OutIceNewStep" );

        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, start);

        Log.v("ICE-CTL", "OutIceNewStep = " + gram);
        return true;
    }


    public boolean GetIceReady()
    {
        return IceReady;
    }


    public void TestIce( int gram )
    {
        // Test frame: 0xA5, a zero byte, then two gram bytes. Only 4 bytes are sent and no TID is
        // used.
        byte[] dat = new byte[5];
        dat[0] = (byte)(0xA0+5);

        int start = 0;

        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            System.arraycopy( common.shortToByteArray(gram), start, dat, 2, 2 );
            dat[1] = (byte)0x00;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 4);
            WaitResultTestICE = true;
            AddTextToList("Test ice out "+gram+" gram");
            Log.v("ICE-CTL", " >>>>> "+common.byteArrayToHex(dat));
            LogMachine.getInstance().AddLog("ICE", "Test ice "+gram);
            Recipe.getInstance().GetMaterial().AddWasteRecord( gram, "TestIce" );
        }
        else
        {
            AddTextToList("Test ice not support!!!");
        }
    }

    public void TestRelease( int sec )
    {
        // Same 0xA5 frame as TestIce, but byte 1 carries the seconds and the gram bytes stay zero.
        byte[] dat = new byte[5];
        dat[0] = (byte)(0xA0+5);
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            dat[1] = (byte)sec;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 4);
            WaitResultTestICE = true;
            AddTextToList("Test ice out " + sec + " sec");
            Log.v("ICE-CTL", " >>>>> " + common.byteArrayToHex(dat));
        }
        else
        {
            AddTextToList("Test ice not support!!!");
        }
    }


    public void Restart()
    {
        if( serial_mgr == null ) return;

        // In the non-original modes a reboot is sent only while a fault code is present;
        // ForceRestart sends it unconditionally.
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            if( MachineFail != 0 )
                serial_mgr.SendReboot("ICE restart");

            return;
        }

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_RESTART.value_num);
        serial_mgr.SendData(pcol);
        Log.v("Ice", "Restart lower machine.");
    }


    public void ForceRestart()
    {
        if( serial_mgr == null ) return;

        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            serial_mgr.SendReboot("ICE forceRestart");
            return;
        }

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_RESTART.value_num);
        serial_mgr.SendData(pcol);
        Log.v("Ice", "Restart lower machine.");
    }


    private void __test_result_ice( int result )
    {
        // A result of 2 counts as success and any other value as failure. Neither flag is cleared
        // here, so both can end up true after repeated tests.
        if( result == 2 )
        {
            is_ice_test_success = true;
        }
        else
        {
            is_ice_test_fail = true;
        }
        is_ice_during_test  = false;
    }

    public boolean ice_module_during_test()
    {
        return is_ice_during_test;
    }

    public boolean ice_module_test_success()
    {
        return is_ice_test_success;
    }

    public boolean ice_module_test_fail()
    {
        return is_ice_test_fail;
    }


    private boolean is_ice_during_test = false;
    private boolean is_ice_test_success = false;
    private boolean is_ice_test_fail = false;



    @Override
    public String checkfirmware() {
        return (common.getPath()+"/ice_soda/app_ice_china.s19");
    }

    @Override
    public String isUpgrade() {
        return (common.getPath()+"/ice_soda/need_upgrade");
    }

    @Override
    public boolean callback(byte cmd, byte[] dat, int len) {
        if( ice_mode == ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA ){
            // Replies carry the command code OR'd into 0xA0, for example status 1 gives 0xA1 and
            // version 5 gives 0xA5. The mask stops the signed byte from being sign-extended before
            // the compare.
            if( (cmd&0xff) == (0xA0 | ICE_COMMAND_ENUM.ICE_COMMAND_READ_STATUS.value_num ) )
            {
                parseReadStatus(dat);
            }
            else if( (cmd&0xff) == (0xA0 | ICE_COMMAND_ENUM.ICE_COMMAND_READ_VERSION.value_num ) )
            {
                parseReadVersion(dat, len);
            }
        }
        else if( ice_mode == ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH ) {
            return NewCallback(cmd, dat, len);
        }
        // True is also returned in chain mode, where nothing is parsed.
        return true;
    }


    /**
     * Despite its name this is a void method, not a constructor, so it has to be called
     * explicitly. Until it runs, serial_mgr stays null and every command that checks it returns
     * without sending. In ICE_MODE_CHAIN_SW_FORTH no SerialMgr is created at all.
     */
    public void IceControl( ) {
        cb = new ParserCallback(this);
        Log.v("ICE-CTL", "ICE mode " + ice_mode);
        if( ice_mode == ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA ) {
            serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE, cb);
            LogMachine.getInstance().SetMonitor(15, " China version");
        }
        else
        if( ice_mode == ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH ) {
            serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE, cb, SerialMgr.SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E);
        }


        ice_command = ICE_COMMAND_ENUM.ICE_COMMAND_IDLE;

        // IceMachineSchdule runs here only when MainActivity.ice_use_1sec is false.
        if( !MainActivity.ice_use_1sec )
        {
            IceMachineSchdule();
        }

        RegisterError();

        // This replaces the instance created at field initialisation, so it is bound to the
        // serial_mgr chosen above.
        datatrans = new DataTransferSch();
        datatrans.SetSerial( serial_mgr, "ICE-DX" );
    }

    public void loadConfig( String cc )
    {
        try {
            Log.v("ICE", "Data\r\n" + cc + "\r\n\r\n");
            GsonBuilder gb = new GsonBuilder();
            Type type = new TypeToken<List<icelist>>() {
            }.getType();

            data = gb.create().fromJson(cc, type);
            for (int i = 0; i < data.size(); i++)
                Log.v("ICE ", "Data " + i + " = " + data.get(i).name);
            // ice_config_error is true when parsing threw no exception and false when it failed.
            ice_config_error = true;
        } catch (Exception ex) {
            Log.e("Material", "Read error ", ex);
            ice_config_error = false;
        }
        // common.ice_value mirrors the entry names in list order.
        common.ice_value = new String[data.size()];
        for (int i = 0; i < data.size(); i++)
            common.ice_value[i] = data.get(i).name;
    }

    public void loadConfig2( String cc2 )
    {
        try {
            Log.v("ICE", "Data2\r\n" + cc2 + "\r\n\r\n");
            // An empty string clears ice_list and still counts as a successful load.
            if (cc2.length() > 0) {
                GsonBuilder gb = new GsonBuilder();
                Type type = new TypeToken<List<ICE>>() {
                }.getType();

                ice_list = gb.create().fromJson(cc2, type);
                for (int i = 0; i < ice_list.size(); i++)
                    Log.v("ICE ", "Data2 " + i + " = " + ice_list.get(i).match + " = " + ice_list.get(i).value);
            } else
                ice_list = null;
            ice_config_error = true;
        } catch (Exception ex) {
            Log.e("Material", "Read error ", ex);
            ice_config_error = false;
        }
    }

}
