package com.tordenia.forthlib;

import android.os.Handler;
import com.tordenia.coffeemain.MainMenu;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.google.gson.annotations.SerializedName;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IceControl implements ParserCallback.SerialReturn
  {
  /**
   * Indexes 0..3 cover the open and closed positions of bucket and shutter, two per part.
   */
  public static final int idx_of_bucket_open = 0;
  public static final int idx_of_bucket_close = 1;
  public static final int idx_of_shutter_open = 2;
  public static final int idx_of_shutter_close = 3;

  //version control
  public static final String ice_control_version = "32";

  public static final String file_name_save_soda_cup_data = "/cfg/soda_cup_record";

  public boolean debug_ice = true;
  private boolean communication_working = false;

  public boolean get_communication_working(){return communication_working;}

  private SerialMgr serial_mgr;

  public SerialMgr get_serial_mgr(){return serial_mgr;}

  public boolean ignore_reboot = true;

  /**
   * Parallel to ice_make_mode_eng below. Both hold four entries, and the same index names the same
   * mode.
   */
  public static String[] ice_make_mode = {"ระบบน้ำแข็งปกติ","ระบบน้ำแข็งแบบเร็ว","ระบบน้ำเย็น","ระบบสองวาว\u0e4cล"};
  public static String[] ice_make_mode_eng = {"normal","fast","water-cold","two valve"};

  public static int percent_min_to_disable = 20;
  public static int percent_max_to_enable = 40;
  /**
   * Parallel to ice_low_int. Each label must match the number at the same index.
   */
  public static String[] ice_low_string = {"15%", "20%", "25%", "30%", "35%"};
  public static int[] ice_low_int = {15, 20, 25, 30, 35};


  public enum ICE_MODE_ENUM
    {
    ICE_MODE_ORIGINAL_CHINA,
    ICE_MODE_DLP_SW_FORTH,
    ICE_MODE_CHAIN_SW_FORTH
    }

  private int count_DB = 0;
  private ICE_MODE_ENUM ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;

  public ICE_MODE_ENUM get_ice_mode()
    {
    return ice_mode;
    }


  private int count_sec = 0;

  public ICE_STAGE_ENUM ice_stage = ICE_STAGE_ENUM.ICE_INIT_E;

  public void SetStageSoda(ICE_STAGE_ENUM stg, String by)
    {
    // The alarm threshold is reloaded from config on every stage change. The default of 800
    // matches the field's initial value of 8*100.
    soda_gram_for_alarm = common.LoadKeyInt("/cfg/soda_alarm_in_gram",800);


    switch(stg)
      {
      // Entering SODA_RUNNING restarts the soda alarm delay from zero. Other stages leave it as it
      // is.
      case SODA_RUNNING:
        count_down_delay_soda_alarm = 0;
        break;
      }

    // Logged before the assignment so the entry reads old stage >> new stage.
    LogMachine.getInstance().AddLog("SODA-CTL","stg" + soda_stage+" >> "+stg+ " by="+by );
    soda_stage = stg;
    save_by = by;

    }

  public ICE_STAGE_ENUM soda_stage = ICE_STAGE_ENUM.ICE_INIT_E;



  public ICE_STAGE_ENUM get_soda_stage()
    {
    return soda_stage;
    }

  public ICE_STAGE_ENUM get_ice_stage()
    {
    return ice_stage;
    }

  /**
   * 4 * 3600 = 14400, which is four hours if the countdown drops by one per second, as the other
   * *60 counters suggest.
   */
  private int timerReleaseICE = 4 * 3600;
  private int count_down_timeer_release_ice = timerReleaseICE;

  /**
   * Restarts the countdown from timerReleaseICE, so it follows any value set by
   * SetTimerToReleaseICE.
   */
  private void ReloadTestICE()
    {
    count_down_timeer_release_ice = timerReleaseICE;
    }

  public void SetTimerToReleaseICE(int v)
    {
    // The release timer, its live countdown and the retry default all take the same value.
    // Changing one here changes all three.
    timerReleaseICE = v;
    count_down_timeer_release_ice = v;
    DefaultRetryCountDown = v;
    }

  public int get_count_down_timeer_release_ice()
    {
    return count_down_timeer_release_ice;
    }

  enum ICE_COMMAND_ENUM
    {
    ICE_COMMAND_IDLE(0),
    ICE_COMMAND_READ_STATUS(1),
    ICE_COMMAND_OUT_ICE(2),
    ICE_COMMAND_CLEAR_OPERATION_RESULT(3),
    ICE_COMMAND_RESTART(4),
    ICE_COMMAND_READ_VERSION(5),
    ICE_COMMAND_PEELING(6),
    ICE_COMMAND_EXCUTION(7),
    ICE_COMMAND_CORRECT_WIGHT(8),
    ;

    private int value_num;

    /**
     * The codes 0..8 follow declaration order, so value_num always equals ordinal(). Keep new
     * entries in that order.
     */
    ICE_COMMAND_ENUM(int num)
      {
      value_num = num;
      }

    }

  public ICE_COMMAND_ENUM ice_command = ICE_COMMAND_ENUM.ICE_COMMAND_IDLE;

  private boolean ice_fix_restart_flag = false;
  private boolean soda_fix_restart_flag = false;


  public String version = "";
  public String __version = "";

  public ICE current_config = null;


  private boolean tid_enable = true;
  private int count_down_retry = -1;
  private boolean pay_ice_ok = false;

  private byte dat_A2[] = null, dat_B3[] = null;
  public boolean ICE_MODE_PAY_TWO_STEP = true;

  private boolean IceReady = false;
  private boolean is_ice_during_test = false;
  private boolean is_ice_test_success = false;
  private boolean is_ice_test_fail = false;
  private int IceExecution = 0;

  public IceControl()
    {
    } // Creator

  public static final int MODE_RECOVERY_10MIN_WITH_100GRAM = 1;
  public static final int MODE_RECOVERY_15MIN_WITH_100GRAM = 2;
  public static final int SHUTTER_ERROR_OPEN_201 = 201;
  public static final int SHUTTER_ERROR_CLOSE_202 = 202;

  public static final int RECOVERY_TYPE_SODA_PUMP_TIMEOUT = 1;
  public static final int RECOVERY_TYPE_SODA_MELT_SODA_BUCKET = 2;


  public Date soda_self_recovery_type_last_update;

  public interface InterfaceMaterialGetValueMonitor
    {
    void Value(String key, String value);
    }

  public interface ICeMachineEvent
    {
    void onEvent(String event);
    }

  public interface ICEDataParseListener
    {
    void onMessage(String message);
    }

  class IceMachineSetting
    {
    public int peeling_on_time_in_sec = 30;
    public int peeling_off_time_in_sec = 3600;
    public int delay_start_make_ice_in_sec = 120;
    public int pump_delay_in_sec = 120;
    public int timeOut_airbreak_in_min = 10;
    public int weight_scal_adjust = 246;

    public IceMachineSetting()
      {
      }

    public void loadConfig()
      {
      }

    public void saveConfig()
      {
      }
    }

  public class ICE
    {
    @SerializedName("Configuration")
    List<icelist> ice_config_l;
    @SerializedName("match")
    public String match;
    @SerializedName("value")
    public String value;
    }

  public class icelist
    {
    @SerializedName("gram")
    public int gram;
    @SerializedName("id")
    public int id;
    /**
     * The JSON key is "isUse" while the field is inUse.
     */
    @SerializedName("isUse")
    public boolean inUse;
    @SerializedName("Name")
    public String name;
    @SerializedName("sec")
    public int sec;
    }

  public boolean ice_config_error = false;
  private DataTransferSch datatrans = new DataTransferSch();
  private boolean end = false;
  private int CountTimeout = 0;
  public boolean ice_need_reboot = false;

  /**
   * 30 * 60 = 1800, thirty minutes at one count per second. The live countdown starts from this
   * value.
   */
  private int default_ice_record_count_down = 30 * 60;
  private int ice_record_count_down = default_ice_record_count_down;

  public boolean ice_disable = false;

  /**
   * Writes "1" or "0". init reads the key back with contains("1").
   */
  public void SaveDisable()
    {
    LogMachine.getInstance().AddLog("ICE-MOD","SaveDisable="+ice_disable+" by "+ MainMenu.PrivateTag);

    if (ice_disable)
      {
      common.SaveKey("ice_disable", "1");
      }
    else
      {
      common.SaveKey("ice_disable", "0");
      }
    }

  public void init()
    {

    // contains("1") means any stored value with a 1 in it disables ice. The flag is only ever set
    // here, never cleared, so a false value already in memory is kept.
    if (common.LoadKey("ice_disable").contains("1"))
      {
      ice_disable = true;
      }


    ice_mode = ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA;

    if (common.LoadKey("ice_mode").contains("1"))
      {
      ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;
      SetStage(ICE_STAGE_ENUM.ICE_INIT_E);
      }

    // After init ice_mode always ends as ICE_MODE_DLP_SW_FORTH, whatever the stored key holds. The
    // "ice_mode" key only decides whether the stage is reset to ICE_INIT_E above.
    ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;



    // debug_ice already defaults to true, so this key can only keep debugging on, never turn it
    // off.
    if (common.LoadKey("ice_debug").contains("1"))
      {
      debug_ice = true;
      }


    // ignore_reboot starts true, so by default every init clears MachineFail and empties version.
    // A stale fault code therefore does not survive init.
    if (ignore_reboot)
      {
      MachineFail = 0;
      version = "";
      }


    }

  public boolean __ice_working()
    {
    return IceWorking() ;
    }

  public boolean __soda_working()
    {
    // Only fail numbers 1, 2, 5 and 9 mean not working. Any number not listed, including new ones,
    // counts as working.
    switch(soda_machine.fail_number)
      {
      case 0:
        return true;
      case 1:
        return false;
      case 2:
        return false;
      case 3:
        return true;
      case 4:
        return true;
      case 5:
        return false;
      case 6:
        return true;
      case 7:
        return true;
      case 8:
        return true;
      case 9:
        return false;

        default:
        return true;
      }


    }

  // MachineFail codes not listed here fall back to the soda machine state
  public boolean IceWorking()
    {
    // While ice_test_error is set, the machine reports as working regardless of MachineFail, so no
    // fault code can mark it down.
    if (ice_test_error) return true;

    // Each listed code decides on its own. Codes 201 and 202 match SHUTTER_ERROR_OPEN_201 and
    // SHUTTER_ERROR_CLOSE_202 and count as not working.
    switch (MachineFail)
      {
      case 0:

        return true;
      case 6:
      case 7:
      case 8:
      case 3:
      case 4:
        return false;

      case 1:
      case 2:
      case 5:
        return false;

      case 12:
        return false;

      case 10:
        return false;
      case 11:
        return true;
      case 13:
        return true;

      case 16:
        return false;
      case 17:
        return false;

      case 210:
        return true;

      case 250:
      case 251:
        return true;

      case 300:
        return true;
      case 302:
        return false;

      case 320:
      case 321:
      case 322:
        return true;

      case 311:
      case 313:
      case 314:
      case 315:
      case 316:
      case 317:
      case 318:
      case 401:
        return true;

      case 312:
        return false;

      case 324:
      case 326:

        return false;

        case 201:
            return false;

        case 202:
            return false;

      }

    return __soda_working();
    }


  public int CompresserOnModule;
  public int CurrentResult;
  public int IceStatus;
  public int MachineFail;
  public int PrevRunningResult;
  public int RunningResult;
  private int __CompresserOnModule;
  float __ice_temp_float;
  float __soda_temp_float;
  ParserCallback cb;
  private int count_down_delay_soda_alarm;
  private int count_down_wait_mcu_ack;
  private int count_index;
  public int current_weight;
  private int dat_A4_Count;
  private byte[] dat_b9;
  public Date dt_end_freezing;
  public Date dt_ice_close;
  public Date dt_ice_open;
  public Date dt_start_freezing;
  private long end_save_time;
  public int evaporator_exit_Temperature;
  private int[] gram;
  private backEndService.ErrorNotiEvent ice_main_error;
  public float ice_tempf;
  public int ice_valve_st;
  public InterfaceMaterialGetValueMonitor if_monitor;
  private int len_BD;
  private Timer mTimer1;
  private TimerTask mTt1;
  private Material.materialInfo mat_soda;
  private String save_debug_shutter_switch;
  private int[] sec;
  private backEndService.ErrorNotiEvent soda_main_error;
  public int soda_valve_st;
  public int time_min;

  private Handler mTimerHandler = new Handler();
  private long time_start_1sec = 0;
  private int ignore_counter = 0;
  private boolean ignore_flag = false;
  public boolean ice_abnormal = false;
  public boolean ice_motor_overload = false;
  public boolean ice_comm_timeout = false;
  private ICEDataParseListener ICEDataParseListener = null;
  private ICeMachineEvent IceControlListener = null;
  private boolean release_ice = false;
  private boolean isRelease_ice_done = false;
  private int ice_split_gram = 90;
  private int ice_split_target = 130;
  public boolean split_ice = false;
  private List<icelist> data = null;
  public List<ICE> ice_list = null;
  private boolean WaitResultPayICE = false;
  private boolean WaitResultPayICE2 = false;
  private boolean WaitResultTestICE = false;
  private int PayICEStatus = 0;
  private int TestICEStatus = 0;
  private byte AirbreakSwitch = 0;
  private int ICEMachineMake = 0;
  private int CalibrateResult = 0;
  private int ICEPeelStatus = 0;
  private int CompresserOn = 0;
  private int MakerState = 0;
  private int PumpState = 0;
  private int Ice_Percent = 0;
  private boolean set_test_ignore_get_status = false;
  public boolean machine_ice_running = false;
  public boolean machine_soda_running = false;
  public boolean IceWaterInputWithColdSystem = false;
  private int count_down_delay_for_cancel_to_start = 5;

  private byte dat_A4[] = null;
  private int dat_A4_len = 0;

  private int number_fail_without_map = 0;
  private int previse_error = 0;
  private boolean setTestMachineFail = false;




  public int SodaFull = 0;
  private int count_up_delay_close_soda = 301;
  private int count_up_delay_open_soda = 301;

  private boolean calculate_ice_comeback = false;

  private byte[] ice_bit_flag_status = new byte[4];
  private byte[] soda_bit_flag_status = new byte[4];


  public int max_ice_make_rate = 0;
  public int ice_pay_rate = 0;
  public int max_ice_pay_rate = 0;

    int __max_ice_pay_rate = 0;
    int __ice_pay_rate = 0;
    int __max_ice_make_rate = 0;
    int __airbreak = 0;
    int __icemachine = 0;
    int __peelstatus = 0;
    int __compress = 0;
    int __makestate = 0;
    int __pump = 0;
    int __percent = 0;
    int __soda_fail_number = 0;
    int __soda_value_temp=0;

    int __soda_full_carbonate=0;
    int __soda_probe1=0;
    int __soda_probe2=0;



  public int __ice_make_rate = 0;
  public int ice_make_rate = 0;

  int __compressor_temperature = 0;
  int compressor_temperature = 0;
  float current_compressor_temperature = 0;
  String current_compressor_temperature_str = "";


  public int snap_soda_water_probe1;
  int __soda_water_probe1;

  public int snap_soda_probe1 = 0;
  public int snap_soda_probe2 = 0;

  public int GasPSI = 0;
  public int __gaspsi = 0;

    private byte __sensor_compressor_flag;
    private byte sensor_compressor_flag;
    private byte power_mode;
    private byte __power_mode;
    private int switch_status;
    private int __switch_status;
    private byte dat_BD[];
    private byte __bit_recovery_flag;
    private byte bit_recovery_flag;




  public String serial_number_ice_module = "";

  private int limit_shutter_count_up_alarm = 0;
  private int limit_bucket_count_up_alarm = 0;
  private boolean bit_limit_sw[] = new boolean[8];

  private int save_percent_turnon = 0;

  private int count_down_send_alarm_ice_low = 0;


  public String time_to_open_ice = "";
  public int gram_one_percent = 40;
  public int target_percent_to_open = 40;


  public long break_time_show = 0;

  public int minute_for_recovery = 15;

  private String bucket_pwm_previse_value = "";

  public int __version_int = 0;

  private int soda_self_recovery_result = -1;
  private int soda_self_recovery_type = -1;

  private int recv_tid_water = -1;


  public String ice_last_string_status = "";
  public String save_by = "";

  private Material.materialInfo mat_ice = null;
  private Material.InterfaceEnableDisable __onchange = new Material.InterfaceEnableDisable()
    {
    @Override
    public void OnChange(boolean goto_enable)
      {
      LogMachine.getInstance().AddLog("ICE-CTL", "On change = "+ goto_enable);
      // Only a change to enabled triggers FixError. A change to disabled is just logged.
      if (goto_enable)
        {
        FixError("__on change");
        }
      }
    };


  private boolean  wait_mcu_ack = false;
  private int  count_board_ready = 30*60; // 30 MIN





  private int count_down_ice_commu_timeout = 0;


  private int count_down_ice_commu_comeback = 600;


  private int count_down_weight_error = 0;

  private int count_down_check_test_upgrade = 1*60;
  private int count_down_wait_result = 1*80;
  private int count_down_15min = 15*60;

  private int __soda_fail_number_noti = 0;

  public class SodaMachine
    {
    public int temp = 0;
    public int fail_number = 0;
    public boolean full_carbonate = false;
    public int probe1 = 0;
    public int probe1_water = 0;
    public int probe2 = 0;
    public float tempf = 0.0F;

    }

    /**
     * 7 * 60 = 420, seven minutes at one count per second. The live counter starts from this
     * value.
     */
    final private int count_down_soda_check_fail_number_default = 7*60;
    private int count_down_soda_check_fail_number = count_down_soda_check_fail_number_default ;
    private int count_up_debug_soda_running = 0;

    private Material.InterfaceMaterialOnOverrideSetStatus if_mat_override_soda = new Material.InterfaceMaterialOnOverrideSetStatus()
      {
      @Override
      public void OnOverride(boolean goto_enable, String by)
        {
        // The soda pay timeout counter is reset to "0" before the soda channel is re-enabled. An
        // override to disable does nothing here.
        if (goto_enable)
          {
          common.SaveKey("/cfg/soda_pay_timeout_counting", "0");
          LogMachine.getInstance().AddLog("SODA-CTL", "Override enable from " + by);
          Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.SODA_CHANNEL, by);
          }
        }
      };

    private int count_up_when_disable_but_ice_working = 0;
    private boolean WasSendPercent = false;
    private int count_percent_save = -2;
    private boolean loop_upgrade_test = false;
    private int count_down_get_status = 4;
    public boolean ice_test_error = false;
    private int RetryCountForRelease = 5;
    private int RetryCountDown = 0;
    private int RetryLongCountDown = 0;
    private int DefaultRetryCountDown = 900;
    private int CountDownDoingTest = 0;
    private int CoundOownToCloseICE = 3;
    private boolean wait_noti_C3 = false;
    private boolean ice_just_self_test_flag = false;
    private boolean have_get_version = false;
    private byte[] dat_B4 = null;
    private int count_down_b4 = 0;
    private boolean noti_pay_finish = false;
    private boolean noti_pay_wait = false;
    public int count_down_delay_C9 = 60;
    private int count_down_retry_b9 = 5;
    public int CommandC7ResultCode = 0;
    private boolean WaitCommandC7 = false;
    public boolean GotCommandC7 = false;
    private boolean WaitCommandC9 = false;
    public boolean GotCommandC9 = false;
    public IceMachineSetting setting = null;
    public int shutter_result = -1;
    public boolean configured = false;


    public SodaMachine soda_machine = new SodaMachine();


  private int count_down_ice_to_state = 0;

    private int ice_test_machine_count = 1;

    private int count_down_update_config = 0;



    private boolean self_test_result = false;
    private int count_down_reset_stock_soda = 0;
    public int count_up_soda_test_time = 0;


    public boolean is_recovery_mode = false;
    public boolean pay_recovery_ok = false;
    public boolean got_recovery=false;
    private int pay_valve_ice = 0;
    private int pay_result_return = 0;
    private int current_recovery_mode = -1;



    private int count_down_certain_ice_working = 0;


    private int count_down_soda_recovery_pump = 0,count_down_soda_recovery_wait = 0;

    public double soda_gas_weight = 0;

    public int soda_remaining = -1;

    public int soda_gram_for_alarm = 8*100;

    /**
     * 5 * 500 = 2500.
     */
    public int soda_gas_weight_configure = 5*500;

}
