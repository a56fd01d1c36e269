package com.tordenia.forthlib;

import android.os.Handler;
import android.util.Log;
import com.tordenia.coffeemain.MainMenu;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that drives the ice machine over the serial link, keeps the ice portion configuration
 * and runs a 2 s housekeeping schedule.
 */
public class IceControl implements ParserCallback.SerialReturn {

    private int count_sec;
    private int count_index;
    private int[] gram;
    private int[] sec;

    public static int percent_min_to_disable = 20;
    public static int percent_max_to_enable = 40;

    private SerialMgr serial_mgr;

    private int count_DB;
    private byte[] dat_BD;
    private int len_BD;

    /**
     * Serializes data with Gson; if data is still null the result is the text "null". The flag
     * inUse is written under the key "isUse".
     */
    public String buildConfig() {

        String json_a;
        GsonBuilder gb = new GsonBuilder();
        Type arrayType = new TypeToken<List<icelist>>() {
        }.getType();

        json_a = gb.create().toJson(data, arrayType);
        return json_a;

    }

    public String buildConfig2() {

        String json_a;
        GsonBuilder gb = new GsonBuilder();
        Type arrayType = new TypeToken<List<ICE>>() {
        }.getType();

        json_a = gb.create().toJson(ice_list, arrayType);
        return json_a;

    }

    /**
     * Holder class: the instance is created on the first getInstance() call, and class loading
     * keeps that creation thread-safe.
     */
    private static class staticIceControl {
        private static final IceControl instance = new IceControl();
    }

    public static IceControl getInstance() {
        return staticIceControl.instance;
    }

    public class ICE {

        @SerializedName("value")
        public String value;

        @SerializedName("match")
        public String match;

        @SerializedName("Configuration")
        List<icelist> ice_config_l;
    }

    public class icelist {

        @SerializedName("Name")
        public String name;

        @SerializedName("gram")
        public int gram;

        @SerializedName("id")
        public int id;

        @SerializedName("isUse")
        public boolean inUse;

        @SerializedName("sec")
        public int sec;
    }

    public boolean debug_ice = true;
    private int ice_is_full = 0;

    public int current_weight;
    public int evaporator_exit_Temperature;
    public int MachineFail;

    public enum ICE_MODE_ENUM {
        ICE_MODE_ORIGINAL_CHINA, ICE_MODE_DLP_SW_FORTH, ICE_MODE_CHAIN_SW_FORTH;
    }

    private ICE_MODE_ENUM ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;

    // Ticks of the 2 s schedule until the periodic test release
    private int count_down_timeer_release_ice = 14400;
    public String version = "";
    private int IceExecution = 0;

    public boolean ice_config_error = false;

    private boolean end = false;


    private int CountTimeout = 0;

    private int default_ice_record_count_down = 30 * 60;
    private int ice_record_count_down = 1800;
    public boolean ice_disable = false;


    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance(), so that
     * thread must have a Looper; every scheduled tick runs on it.
     */
    private Handler mTimerHandler = new Handler();
    private long time_start_1sec = 0;
    private int ignore_counter = 0;
    private boolean ignore_flag = false;

    /**
     * Setting end makes tick Runnables already posted to the handler return without doing
     * anything.
     */
    public void END() {
        serial_mgr.END();
        mTimer1.cancel();
        mTt1.cancel();
        end = true;
    }

    /**
     * The Timer fires every 2000 ms on its own thread and only posts the work, so all state here
     * is changed on the handler's thread.
     */
    private void IceMachineSchdule() {

        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {

                        if (end) {
                            return;
                        }
                        long t = System.currentTimeMillis();
                        // Ticks arriving too close to the previous one are ignored
                        if ((t - time_start_1sec) > 1800) {
                            if (ignore_flag) {
                                ignore_flag = false;
                                ignore_counter = 0;
                            }
                        } else {
                            ignore_counter++;
                            ignore_flag = true;
                        }
                        if (!ignore_flag) {
                            time_start_1sec = t;

                            if (ice_disable || (ice_mode == ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA)) {

                            } else {
                                CountTimeout = 0;
                            }
                            if (ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA) {
                                // Catching here keeps an exception in NewTrick from escaping the
                                // posted Runnable; it is only logged.
                                try {
                                    NewTrick();
                                } catch (Exception ex) {
                                    LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
                                }
                            }
                        }

                        ScheduleReleaseICE();


                    }
                });
            }
        };
        if (!end)
            mTimer1.schedule(mTt1, 1, 2000);
    }

    private Timer mTimer1;
    private TimerTask mTt1;

    // test
    public void SetTestTimer() {
        count_down_timeer_release_ice = 10;
    }

    /**
     * Called once per tick, so every counter here counts 2 s ticks, not seconds.
     */
    public void ScheduleReleaseICE() {

        // 14400 ticks at 2 s is 28800 s, about 8 hours. Nothing in this method resets the counter,
        // so at zero this branch runs on every tick.
        if (count_down_timeer_release_ice > 0)
            count_down_timeer_release_ice--;
        else {
            ReloadTestICE();

            // Only some version strings trigger a release on this path.
            if (version.contains("20190716C")) {
                LogMachine.getInstance().AddLog("ICE", "Release ICE!!!");
                IceExecution();
            }


            // Auto test ice:
            if (version.contains("FORTH")) {
                // The automatic test release only happens when ice_is_full is not 0.
                if (ice_is_full != 0) {
                    if (IceWorking()) {
                        LogMachine.getInstance().AddLog("ICE", "Test ICE 160");
                    } else {
                        LogMachine.getInstance().AddLog("ICE", "Test cancel " + get_ice_stage());
                    }
                }
            }

        }

        // IceExecution starts at 0, so the first tick calls Restart(). The value -1 stops any
        // further restarts until something sets the counter to 0 or more again.
        if (IceExecution > 0)
            IceExecution--;
        else if (IceExecution == 0) {
            IceExecution = -1;
            Restart();
        }

        // 1800 ticks is about one hour and 5 * 60 = 300 ticks is about 10 minutes. The counter is
        // reloaded as soon as it reaches 0, so the record is logged once per period.
        if (ice_record_count_down > 0)
            ice_record_count_down--;

        if (ice_record_count_down == 0) {
            LogMachine.getInstance().AddLog("ICE", "REC,temp=" + evaporator_exit_Temperature + ",weight=" + current_weight+",ice_is_full = "+ice_is_full+" Failnum = "+MachineFail);
            if (ice_mode == ICE_MODE_ENUM.ICE_MODE_CHAIN_SW_FORTH)
                GetWeight();
            if (ice_is_full == 1)
                ice_record_count_down = default_ice_record_count_down;
            else
                ice_record_count_down = 5 * 60;
        }
    }


    private ICEDataParseListener ICEDataParseListener = null;
    private ICeMachineEvent IceControlListener = null;

    public interface ICeMachineEvent {
        void onEvent(String event);
    }

    public interface ICEDataParseListener {
        void onMessage(String message);
    }

    /**
     * There are two setListener overloads, so a bare setListener(null) does not compile and needs
     * a cast.
     */
    public void setListener(ICEDataParseListener tempListener) {
        ICEDataParseListener = tempListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    private void AddTextToList(String str) {

        if (ICEDataParseListener != null) {
            ICEDataParseListener.onMessage(str);
        }
    }

    private void SendEvent(String str) {

        if (debug_ice) {
            Log.v("ICE-CTL", " Send event " + str);
        }
        if (IceControlListener != null) {
            IceControlListener.onEvent(str);
        }
    }

    public void setListener(ICeMachineEvent tempListener) {
        IceControlListener = tempListener;
    }

    private boolean release_ice = false;
    private boolean isRelease_ice_done = false;

    private int ice_split_gram = 90;
    private int ice_split_target = 130;
    public boolean split_ice = false;

    public boolean Done() {
        return isRelease_ice_done;
    }

    /**
     * type indexes data. Every entry that has the same id as data[type] is collected in list
     * order. Nothing happens unless ice_config_error is true.
     */
    public void ice_type(int type) {
        int id;
        isRelease_ice_done = false;
        int j = 0;

        if (ice_config_error) {
            // At most 6 portions fit. A split entry takes two slots, so more than 6 slots for one
            // id throws ArrayIndexOutOfBoundsException.
            gram = new int[6];
            sec = new int[6];
            id = data.get(type).id;
            if (debug_ice) {
                Log.v("ICE-CTL", "Ice out type " + type + " is id " + id);
            }

            isRelease_ice_done = false;
            PayICEStatus = 0;

            count_index = 0;
            count_sec = 0;
            if (split_ice) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).id == id) {
                        // Portions above the split target are released in two parts
                        if (data.get(i).gram > ice_split_target) {
                            this.gram[j] = ice_split_gram;
                            this.sec[j] = data.get(i).sec;
                            j++;
                            this.gram[j] = data.get(i).gram - ice_split_gram;
                            this.sec[j] = data.get(i).sec;
                            j++;
                            if (debug_ice) {
                                Log.v("ICE-CTL", "SLIT Add ICE" + " Gram=" + this.gram[0] + " Sec=" + this.sec[0] + " SLIT " + this.gram[1] + " Sec=" + this.sec[1]);
                            }
                        } else {
                            this.gram[j] = data.get(i).gram;
                            this.sec[j] = data.get(i).sec;
                            if (debug_ice) {
                                Log.v("ICE-CTL", "Add ICE" + " Gram=" + this.gram[j] + " Sec=" + this.sec[j]);
                            }
                            j++;
                        }
                    }
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).id == id) {
                        this.gram[j] = data.get(i).gram;
                        this.sec[j] = data.get(i).sec;
                        if (debug_ice) {
                            Log.v("ICE-CTL", "Add ICE" + " Gram=" + this.gram[j] + " Sec=" + this.sec[j]);
                        }
                        j++;
                    }
                }
            }
            // Set only after the gram and sec arrays are fully built.
            release_ice = true;
        }
    }

    public icelist getData(int i) {
        return data.get(i);
    }

    public int getSize() {
        return data.size();
    }

    private List<icelist> data = null;
    public List<ICE> ice_list = null;

    private boolean WaitResultPayICE2 = false;
    private int PayICEStatus = 0;
    public boolean IceWaterInputWithColdSystem = false;

    public boolean GetWaitResultPayICE() {
        return WaitResultPayICE2;
    }


    /**
     * Command frames: byte 0 is the command code and only the first len bytes are sent. The rest
     * of the buffer is ignored.
     */
    private void ice_forth_get_status() {
        int len = 1;

        byte[] dat = new byte[5];
        dat[0] = (byte) 0xA1;
        if (debug_ice) {
            Log.v("ICE-CTL", "NEW: ice_forth_get_status");
        }
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }


    public void IceStop(String by) {
        LogMachine.getInstance().AddLog("ICE-CTL", "Stop machine by " + by + " >" + MainMenu.PrivateTag);
        // The on/off state is kept under the key "ice_on" as "0" or "1".
        common.SaveKey("ice_on", "0");
    }

    public void IceStart(String by) {
        LogMachine.getInstance().AddLog("ICE-CTL", "Start machine by " + by + " >" + MainMenu.PrivateTag);
        common.SaveKey("ice_on", "1");
    }

    private void GetLastTID() {
        int len = 1;

        byte[] dat = new byte[5];
        dat[0] = (byte) 0xB6;
        LogMachine.getInstance().AddLog("ICE-CTL", "Get last TID");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    public void GetStatusValveCompressor() {
    }

    /**
     * Both arguments are cut to one byte each.
     */
    public void SetStatusValveCompressor(int ice_or_soda, int on) {
        int len = 3;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBE;
        dat[1] = (byte) ice_or_soda;
        dat[2] = (byte) on;
        LogMachine.getInstance().AddLog("ICE-CTL", "Set ice_or_soda=" + ice_or_soda + " on=" + on);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);
    }

    /**
     * Builds a 12-byte frame from the /cfg files and returns the same settings as a
     * comma-terminated key=value list. Bytes 4 and 5 stay 0 when their file matches no listed
     * value.
     */
    public String SendMachineConfig(boolean send_mcu) {
        String rets = "";
        int len = 12;
        byte[] dat = new byte[13];
        dat[0] = (byte) 0xBD;

        LogMachine.getInstance().AddLog("ICE-CTL", "SendMachineConfig[" + send_mcu + "]");

        // Byte 1: shutter version
        dat[1] = 0;
        // Matching uses contains() and the first branch that matches wins. For example, a file
        // holding "12" matches "1".
        if (common.ReadFile("/cfg/shutter_version").contains("1")) {
            dat[1] = 1;
        }
        rets += "ShutterVersion=" + dat[1] + ",";

        // Byte 2: ice switch cover version
        dat[2] = 0;
        if (common.ReadFile("/cfg/ice_switch_cover").contains("1")) {
            dat[2] = 1;
        }
        rets += "IceSwitchCoverVersion=" + dat[2] + ",";


        // Byte 3: soda freezing mode, 1 when not configured
        dat[3] = 1;
        if (common.ReadFile("/cfg/soda_freezing").contains("0")) {
            dat[3] = 0;
        } else if (common.ReadFile("/cfg/soda_freezing").contains("1")) {
            dat[3] = 1;
        } else if (common.ReadFile("/cfg/soda_freezing").contains("2")) {
            dat[3] = 2;
        } else if (common.ReadFile("/cfg/soda_freezing").contains("3")) {
            dat[3] = 3;
        } else {
            dat[3] = 1;
        }
        rets += "SodaFreezeMode=" + dat[3] + ",";

        // Byte 4: compressor model
        if (common.ReadFile("/cfg/ice_compressor").contains("1")) {
            dat[4] = 1;
        } else if (common.ReadFile("/cfg/ice_compressor").contains("2")) {
            dat[4] = 1;
        } else if (common.ReadFile("/cfg/ice_compressor").contains("3")) {
            dat[4] = 2;
        } else if (common.ReadFile("/cfg/ice_compressor").contains("4")) {
            dat[4] = 3;
        }

        // Byte 5: gear system model
        if (common.ReadFile("/cfg/ice_gear_system").contains("1")) {
            dat[5] = 2;
        } else if (common.ReadFile("/cfg/ice_gear_system").contains("2")) {
            dat[5] = 0;
        } else if (common.ReadFile("/cfg/ice_gear_system").contains("3")) {
            dat[5] = 1;
        } else if (common.ReadFile("/cfg/ice_gear_system").contains("4")) {
            dat[5] = 1;
        } else if (common.ReadFile("/cfg/ice_gear_system").contains("5")) {
            dat[5] = 4;
        } else if (common.ReadFile("/cfg/ice_gear_system").contains("6")) {
            dat[5] = 3;
        }

        // Byte 6: water input with cold system
        if (common.ReadFile("/cfg/machine_ice_water_cold_config").contains("1")) {
            rets += "IceWaterInputWithColdSystem=1,";
            LogMachine.getInstance().AddLog("ICE-CFG", "Water input with Cold system yes");
            IceWaterInputWithColdSystem = true;
            dat[6] = 1; // yes
        } else {
            rets += "IceWaterInputWithColdSystem=0,";
            LogMachine.getInstance().AddLog("ICE-CFG", "Water input with Cold system no");
            IceWaterInputWithColdSystem = false;
            dat[6] = 0; // no
        }

        // Byte 7: control board type
        if (common.ReadFile("/cfg/ice_board_control_type").contains("1")) {
            dat[7] = 0;
        } else if (common.ReadFile("/cfg/ice_board_control_type").contains("2")) {
            dat[7] = 1;
        } else {
            dat[7] = 0;
        }

        // Byte 8: bucket type
        if (common.ReadFile("/cfg/ice_bucket_type").contains("1")) {
            dat[8] = 0;
        } else if (common.ReadFile("/cfg/ice_bucket_type").contains("2")) {
            dat[8] = 1;
        } else {
            dat[8] = 0;
        }

        // Byte 9: pipe type
        if (common.ReadFile("/cfg/ice_pipe_type").contains("0")) {
            dat[9] = 0;
        } else if (common.ReadFile("/cfg/ice_pipe_type").contains("1")) {
            dat[9] = 1;
        } else {
            dat[9] = 0;
        }

        // Byte 10: pressure sensor, on by default
        if (common.ReadFile("/cfg/pressure_sensor").contains("1")) {
            dat[10] = 1;
        } else if (common.ReadFile("/cfg/pressure_sensor").contains("2")) {
            dat[10] = 0;
        } else {
            dat[10] = 1;
        }

        // Byte 11: sleep mode, off by default
        if (common.ReadFile("/cfg/ice_enable_sleep_mode").contains("1")) {
            dat[11] = 1;
        } else if (common.ReadFile("/cfg/ice_enable_sleep_mode").contains("0")) {
            dat[11] = 0;
        } else {
            dat[11] = 0;
        }

        // These are static, so the loaded thresholds apply to all users of the class. The defaults
        // match the field initializers.
        percent_min_to_disable = common.LoadKeyInt("/cfg/percent_min_to_disable", 20);
        percent_max_to_enable = common.LoadKeyInt("/cfg/percent_max_to_enable", 40);
        LogMachine.getInstance().AddLog("ICE-CFG", "min =" + percent_min_to_disable + " max =" + percent_max_to_enable);
        rets += "IcePercentForDisable=" + percent_min_to_disable + ",";
        rets += "IcePercentForEnable=" + percent_max_to_enable + ",";

        rets += "IceModuleSerialNumber=" + common.ReadFile("./log/serial_number_ice_module") + ",";

        // With send_mcu false only the summary is built and nothing goes out on the serial link.
        // When sent, the frame is also kept in dat_BD with count_DB set to 3.
        if (send_mcu) {
            count_DB = 3;
            dat_BD = dat;
            len_BD = len;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_BD, len_BD);
        }
        return rets;
    }

    /**
     * Writes the same file that SendMachineConfig reads, so the change reaches the controller on
     * the next SendMachineConfig(true). The log shows the old value before it is overwritten.
     */
    public void SetIceWaterInputWithColdSystem(boolean f, String by) {
        LogMachine.getInstance().AddLog("ICE-CFG", "IceWaterInputWithColdSystem= " + IceWaterInputWithColdSystem + " set=" + f + " " + by);
        IceWaterInputWithColdSystem = f;
        if (f) {
            common.WriteFile("/cfg/machine_ice_water_cold_config", "1");
        } else {
            common.WriteFile("/cfg/machine_ice_water_cold_config", "0");
        }
    }

    public void UpdateTID() {
        GetLastTID();
    }

    public void SendCmdClearTime() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X01; // time
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Time");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    public void SendCmdClearTemp() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X02; // Temp
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Temp");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);


    }

    public void SendCmdClearIceRate() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X03; // Ice rate
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Ice rate");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    /**
     * For any mix other than 1 or 2, byte 1 stays 0 and the frame is still sent.
     */
    public void SendCmdClearPWMValue(int mix) {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        if (mix == 1) {
            dat[1] = 0X04;
        }
        if (mix == 2) {
            dat[1] = 0X05;
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "Clear pwm = " + mix);
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    public void SendCmdClearPayRate() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X06; // Pay rate
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Pay rate");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);
    }

    public void SendCmdClearFlowRate() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X07; // Flow rate
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Flow rate");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    public void SendCmdClearLastIceRate() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X08; // Last ice rate
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Last Ice Rate");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    public void SendCmdClearBucketMoveTime() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X09; // Bucket move time
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Bucket move time");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    public void SendCmdClearBucketPWM() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X0B; // Bucket PWM
        LogMachine.getInstance().AddLog("ICE-CTL", "Clear Bucket PWM");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    private int count_down_delay_for_cancel_to_start = 5;

    /**
     * The stage and its 5-tick delay are set before the command goes out.
     */
    public void SodaCancelMeltBucket() {
        int len = 2;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xBC;
        dat[1] = 0X0A; // cancel melt bucket
        count_down_delay_for_cancel_to_start = 5;
        SetStageSoda(ICE_STAGE_ENUM.SODA_DELAY_GOTO_START, " can cel melt");
        LogMachine.getInstance().AddLog("ICE-CTL", "Cancel melt buicket.");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, len);

    }

    private byte[] dat_A4 = null;
    private int dat_A4_len = 0;
    private int dat_A4_Count;

    /**
     * The frame is kept in dat_A4 with dat_A4_Count set to 3 as well as being sent now.
     */
    public void MachineAreStop() {
        int len = 3;
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xA4;
        dat[1] = 0x02;
        dat[2] = 0x02;
        LogMachine.getInstance().AddLog("ICE-CTL", "MachineAreStop" + dat[1]+","+dat[2]);
        dat_A4 = dat;
        dat_A4_len = len;
        dat_A4_Count = 3;


        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A4, dat_A4_len);

    }

}
