package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class IceControl implements ParserCallback.SerialReturn {

    public interface  ICEDataParseListener{
        void onMessage(String msg);
    }

    public interface InterfaceMaterialGetValueMonitor{
        public void Value(String title,String value);
    }

    public enum SHUTTER_BOTTOM_CMD{
        SHUTTER_BOTTOM_OPEN,
        SHUTTER_BOTTOM_CLOSE,
        SHUTTER_BOTTOM_LOOP_TEST,
        SHUTTER_BOTTOM_STOP;
    }

    public enum BUCKET_POSITION_E{
        BUCKET_RELEASE_ICE_E,
        BUCKET_CLOSE_FOR_WEIGHT_E,
        BUCKET_START_LOOP_TEST,
        BUCKET_STOP_LOOP_TEST,
        BUCKET_AND_SHUTTER_RELEASE;
    }

    class IceMachineSetting{
        public int peeling_on_time_in_sec   =  30;
        public int peeling_off_time_in_sec  =  3600;
        public int delay_start_make_ice_in_sec =    120;
        public int pump_delay_in_sec        =   120;
        public int timeOut_airbreak_in_min  =   10;
        public int weight_scal_adjust       =   246;

        public IceMachineSetting(){}

        public void loadConfig(){}
        public void saveConfig(){}

    }

    public  class  SodaMachine{
        public int probe1, probe1_water;
        public int probe2;
        public float tempf;
        public int temp;
        public int fail_number;
        public boolean full_carbonate;
    }

    public  class ICE{
        @SerializedName("match")
        public String match;

        @SerializedName("value")
        public String value;

        @SerializedName("Configuration")
        List<icelist> ice_config_l;
    }

    /**
     * The JSON keys differ from the field names (for example "isUse" maps to inUse), so fields can
     * be renamed but the annotation strings must stay.
     */
    public  class icelist {
        @SerializedName("Name")
        public String  name;

        @SerializedName("id")
        public int id;

        @SerializedName("isUse")
        public boolean inUse;

        @SerializedName("gram")
        public int gram;

        @SerializedName("sec")
        public int sec;
    }

    public  enum  ICE_STAGE_ENUM{
        ICE_INIT_E,
        ICE_SEND_CONFIGURE,
        ICE_WORKING,
        ICE_GOTO_RESTART,
        ICE_IDLE_STG,
        ICE_GOTO_START,
        ICE_GOTO_WORKING,
        ICE_GOTO_RESTART_AND_WORKING,
        ICE_TESTING,
        ICE_TEST_WAIT_RESULT,
        ICE_SELF_TEST,
        ICE_FAIL_DOING_TEST,
        ICE_FAIL_DOING_TEST_COUNT,
        ICE_FAIL_DOING_TEST_WAIT,
        ICE_TEST_FAIL_RECOVERY_COUNT,
        ICE_TEST_RELEASE_RETRY,
        ICE_TEST_STOP_MACHINE,
        ICE_TEST_START_MACHINE,
        ICE_TEST_COUNT_TO_RELEASE,
        ICE_DISABLE,
        ICE_TEST_ERROR,
        ICE_NOT_READY,
        ICE_SODA_RESTART_STATE,
        ICE_SELF_TEST_END,
        ICE_SODA_SELF_TEST,
        ICE_SODA_SELF_TESTING,
        ICE_SEND_PERCENT,
        ICE_WAIT_PERCENT,
        ICE_SEND_CONFIG,
        ICE_TEST_SHUTTER_DO,
        ICE_TEST_SHUTTER_WAIT_RESULT,

        SODA_RUNNING,
        SODA_RECOVERY_START,
        SODA_RECOVERY_WAIT,
        SODA_RECOVERY_FIX,
        SODA_RECOVERY_DOING_TEST_COUNT,
        SODA_DISABLE,
        SODA_SELF_RECOVERY_WAIT_RESULT,
        SODA_DELAY_GOTO_START,
        WAIT_ACK_E;

    }

    public static enum ICE_MODE_ENUM{
        ICE_MODE_ORIGINAL_CHINA,
        ICE_MODE_DLP_SW_FORTH,
        ICE_MODE_CHAIN_SW_FORTH,
    }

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

        /**
         * The command code is stored explicitly, so reordering the constants does not change the
         * code sent.
         */
        private int value_num;

        ICE_COMMAND_ENUM(int temp_num) {
            value_num = temp_num;
        }

    }

    enum ERROR_FIX_TYPE{
        FIX_TYPE_RESET,
        FIX_TYPE_SELFTEST,
        NO_FIX;
    }

    private ICEDataParseListener  ICEDataParseListener = null;
    public int soda_gas_weight_configure;
    private  Material.materialInfo mat_soda;
    public int soda_gram_for_alarm;
    public int soda_remaining;
    public double soda_gas_weight ;

    /**
     * The holder class builds the single instance on first access, and the JVM's class
     * initialisation makes that thread-safe.
     */
    private  static  class  staticIceControl{
        private static  final IceControl instance = new IceControl();
    }

    public void  CounterTrickAfterMake(String param){
        try{
            int soda_weight_multi_10;
            // A parameter containing "test" counts a fixed 1810 instead of reading the recorded
            // amount for material 1031.
            if (param.contains("test")) {
                soda_weight_multi_10 = 1810;
            } else {
                // 1031 is the soda material id
                soda_weight_multi_10 = CoffeeControl.getInstance().GetRecordDataByMatID(1031);
            }

            // A zero or negative amount leaves the record file untouched and raises no alarm.
            if (soda_weight_multi_10 > 0) {
                // The record is "cup=N,total-weight=M". A missing key reads as 0, so after
                // ResetCounterSoda the next cup starts the count at 1.
                String this_makerecord_file = common.ReadFile("/cfg/soda_cup_record");
                LogMachine.getInstance().LogMon("SODA-GAS", "read [" + this_makerecord_file + "]");
                int soda_cup_cnt = common.get_config_data_int(this_makerecord_file, "cup", 0);
                int soda_total_weight_multi_10 = common.get_config_data_int(this_makerecord_file, "total-weight", 0);

                // For example, cup=4,total-weight=7240 plus 1810 is written back as
                // cup=5,total-weight=9050.
                soda_cup_cnt++;
                soda_total_weight_multi_10 += soda_weight_multi_10;
                int alarm_over_count = common.LoadKeyInt("/cfg/soda_count_cup_setting_alarm", 300);
                soda_gas_weight_configure = common.LoadKeyInt("/cfg/soda_gas_weight_configure", 2500);
                String configText = "cup=" + soda_cup_cnt + ",total-weight=" + soda_total_weight_multi_10;
                // The record is written before the material lookup and the alarm checks, so the
                // cup stays counted even if those later throw.
                common.WriteFile("/cfg/soda_cup_record", configText);

                LogMachine.getInstance()
                        .AddLog("SODA-GAS"
                                , "Found cup=" + soda_cup_cnt + ",total-weight=" + soda_total_weight_multi_10 + " Set=" + alarm_over_count + " pm=" + param + " sodaw="+soda_gas_weight);

                Material.materialInfo mat_soda = Recipe.getInstance().GetMaterial().GetDataWithID(1031);
                soda_remaining = (int) (mat_soda.Remaining);
                LogMachine.getInstance().AddLog("SODA-GAS", "Remaining " + soda_remaining + " cntremain=" + soda_gram_for_alarm
                        + " cntup=" + soda_gas_weight_configure);

                // A remaining of -1 skips the gram check entirely.
                if (soda_remaining != -1) {
                    if (soda_remaining < soda_gram_for_alarm) {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SDOA_GAS_SHOULD_NOW_BE_CHANGED
                                .OnEvent(true, " remain=" + soda_remaining);
                    }
                }

                // The gas check compares the truncated whole part, so 2500.9 against a setting of
                // 2500 does not raise the alarm.
                if (soda_gas_weight > 0) {
                    if (soda_gas_weight_configure < (int) soda_gas_weight) {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SDOA_GAS_SHOULD_NOW_BE_CHANGED
                                .OnEvent(true, " over=" + soda_gas_weight);
                    }
                }
            }
        }catch (Exception exception){
            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(exception));
        }
    }


    public boolean  SodaAlarmGasLow(){
        if(soda_remaining != -1){
            // This reads the current Remaining of the material, not the value cached in
            // soda_remaining; only the -1 test uses the cache.
            return (int)(mat_soda.Remaining) < soda_gram_for_alarm;
        }
        return false;
    }

    public void  ResetCounterSoda(String by){
        LogMachine.getInstance().AddLog("SDOA-GAS","Reset by " + by);
        common.WriteFile("/cfg/soda_cup_record","");
    }

    public interface  ICeMachineEvent{
        public void  onEvent(String param);
    }


}
