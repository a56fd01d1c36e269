/*
 * Drives the ice and soda module from the Android side. A Timer fires every 2 s and posts each
 * tick to a Handler; the tick calls ScheduleReleaseICE and, outside the original serial mode,
 * NewTrick, which advances ice_stage and soda_stage, paces queued ice portions and resends frames
 * that were not acknowledged. Board frames arrive through callback and NewCallback, which store
 * results in fields for the next tick to act on, so most effects of a frame appear one tick later.
 * After each status frame, GetErrorCode and SodaErrorCode raise backend events. The handlers
 * registered in RegisterError then disable materials and start recovery countdowns that NewTrick
 * drives. Callers take the singleton from getInstance and must run the IceControl setup method
 * before any command, because most senders use serial_mgr without a null check.
 */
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
import android.util.Log;
import com.tordenia.coffeemain.MainActivity;
import com.tordenia.forthlib.Communication.Protocol;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import com.tordenia.coffeemain.DeviceManager;
import com.zalvoLia.xVar;
import java.util.Calendar;

/**
 * Turns the ice board's fail number, and the soda machine's, into backend error codes and status
 * text. MachineFail holds the translated code, and GetErrorCode and getIceMachineFail switch on
 * that translated value, not on the raw fail number.
 * <p>
 * Singleton that drives the ice machine over the serial link, keeps the ice portion configuration
 * and runs a 2 s housekeeping schedule.
 * <p>
 * Ice and soda control logic: machine update, soda recovery, fail reporting
 * and the test-command handlers.
 * <p>
 * Holds the last decoded state of the ice module and of the soda machine that reports through the
 * same status frame. Each field with a leading "__" holds the value just read, so it can be
 * compared with the stored one and a log line written only on change.
 * <p>
 * Parses frames from the ice/soda board over serial, updates state, acks notifications and feeds
 * stage changes, soda data and water use into other parts.
 * <p>
 * Drives the ice and soda unit over serial through per-tick ice and soda stage machines. It
 * receives serial replies as a SerialReturn.
 * <p>
 * Ice and soda control: handles maintenance commands, error-code handlers for the ice and soda
 * parts, the ice recovery retest loop and the soda gas and cup records.
 */
public class IceControl implements ParserCallback.SerialReturn
  {
  /**
   * Bit positions in the limit-switch byte that NewParserStatus unpacks into bit_limit_sw. Bits 0
   * and 1 are the bucket pair and bits 2 and 3 the shutter pair; both bits of one pair set at the
   * same time is what the both-active alarms count.
   */
  public static final int idx_of_bucket_open = 0;
  public static final int idx_of_bucket_close = 1;
  public static final int idx_of_shutter_open = 2;
  public static final int idx_of_shutter_close = 3;

  //version control
  public static final String ice_control_version = "32";

  /**
   * Same path that SodaCupCount, CounterTrickAfterMake and ResetCounterSoda use as a literal. The
   * record holds "cup=N,total-weight=W", with W in tenths of a gram.
   */
  public static final String file_name_save_soda_cup_data = "/cfg/soda_cup_record";

  /**
   * Gates only the verbose Log.v traces; LogMachine entries are written either way. init can turn
   * it on from the ice_debug key, but init has no path that turns it off.
   */
  public boolean debug_ice = true;
  /**
   * Set true in the working stage while status frames keep arriving, and false once the timeout
   * counter passes its limit. The soda open counter and the SODA_RUNNING re-enable check only
   * advance while it is true.
   */
  private boolean communication_working = false;

  public boolean get_communication_working(){return communication_working;}

  /**
   * Created only by the IceControl setup method. Nearly every sender dereferences it directly, so
   * commands must not run before that setup.
   */
  private SerialMgr serial_mgr;

  public SerialMgr get_serial_mgr(){return serial_mgr;}

  /**
   * While true, init clears MachineFail and version, and version frames are decoded locally by
   * GetVersionExt instead of being read from the serial manager. NewTrick also asks for the
   * version again while it contains "N.N".
   */
  public boolean ignore_reboot = true;

  /**
   * Display names indexed by the mode number that ice_mode_setting writes to /cfg/mode_fast_make.
   * ice_make_mode_eng below holds the same four modes in the same order and is used in logs and
   * replies.
   */
  public static String[] ice_make_mode = {"ระบบน้ำแข็งปกติ","ระบบน้ำแข็งแบบเร็ว","ระบบน้ำเย็น","ระบบสองวาว\u0e4cล"};
  public static String[] ice_make_mode_eng = {"normal","fast","water-cold","two valve"};

  /**
   * These two values give the ice menu a hysteresis. trick_check_percent turns the menu off at or
   * below the minimum and turns it back on only at or above the maximum, so with 20 and 40 a
   * reading of 30 leaves the menu as it is. SendMachineConfig reloads both from config.
   */
  public static int percent_min_to_disable = 20;
  public static int percent_max_to_enable = 40;
  /**
   * Labels paired index by index with ice_low_int, so entry 2 shows "25%" for the value 25.
   */
  public static String[] ice_low_string = {"15%", "20%", "25%", "30%", "35%"};
  public static int[] ice_low_int = {15, 20, 25, 30, 35};


  /**
   * Selects the serial framing. The original mode uses Protocol packets and parseReadStatus; the
   * DLP mode uses dlp_send and NewCallback; the chain mode only changes what ScheduleReleaseICE
   * does on its record tick, and callback passes its frames nowhere.
   */
  public enum ICE_MODE_ENUM
    {
        ICE_MODE_ORIGINAL_CHINA,    //原始中国版本
        ICE_MODE_DLP_SW_FORTH,      //DLP透传模式
        ICE_MODE_CHAIN_SW_FORTH,    //串口模式
    }

  /**
   * Ticks left before the single resend of the 0xBD configuration frame held in dat_BD. The 0xBD
   * ack nulls dat_BD, which stops the retry.
   */
  private int count_DB = 0;
  /**
   * The IceControl setup method picks the serial manager's mode from this value, and callback
   * routes incoming frames by it.
   */
  private ICE_MODE_ENUM ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;

  public ICE_MODE_ENUM get_ice_mode()
    {
    return ice_mode;
    }


  /**
   * Ticks left for the current ice portion in the release loop. It is set to the portion's seconds
   * plus 20 when a portion is sent or confirmed; reaching zero sends the current slot again, or
   * ends the release on an empty slot.
   */
  private int count_sec = 0;

  /**
   * Current ice stage. NewTrick runs one case per tick, and each change goes through SetStage so
   * it is logged.
   */
  public ICE_STAGE_ENUM ice_stage = ICE_STAGE_ENUM.ICE_INIT_E;

  /**
   * Reloads the gas alarm threshold on every soda stage change. Entering SODA_RUNNING also zeroes
   * the count of ticks the soda has spent at or above 2 C.
   */
  public void SetStageSoda(ICE_STAGE_ENUM stg, String by)
    {
    soda_gram_for_alarm = common.LoadKeyInt("/cfg/soda_alarm_in_gram",800);


    switch(stg)
      {
      case SODA_RUNNING:
        count_down_delay_soda_alarm = 0;
        break;
      }

    // Logged before the assignment so the line shows the previous stage next to the new one.
    LogMachine.getInstance().AddLog("SODA-CTL","stg" + soda_stage+" >> "+stg+ " by="+by );
    soda_stage = stg;
    save_by = by;

    }

  /**
   * Runs alongside ice_stage: NewTrick executes one soda case per tick, after the ice case. Both
   * fields use ICE_STAGE_ENUM.
   */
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
   * Reload value, in ticks, for the periodic test countdown. SetTimerToReleaseICE also copies it
   * into DefaultRetryCountDown, the wait that ICE_TEST_RELEASE_RETRY uses.
   */
  private int timerReleaseICE = 4 * 3600;
  // Ticks of the 2 s schedule until the periodic test release
  private int count_down_timeer_release_ice = timerReleaseICE;

  /**
   * Called after each sent portion and each test result, so the periodic action in
   * ScheduleReleaseICE only fires after a full quiet period.
   */
  private void ReloadTestICE()
    {
    count_down_timeer_release_ice = timerReleaseICE;
    }

  /**
   * Changes three values at once: the reload value, the running countdown and the retry wait. A
   * value of 100 therefore makes both the periodic countdown and the next release retry wait 100
   * ticks.
   */
  public void SetTimerToReleaseICE(int v)
    {
    timerReleaseICE = v;
    count_down_timeer_release_ice = v;
    DefaultRetryCountDown = v;
    }

  public int get_count_down_timeer_release_ice()
    {
    return count_down_timeer_release_ice;
    }

  /**
   * Command numbers for the original Protocol framing. The number goes into the packet, and the
   * board's reply is recognised as 0xA0 OR the number, so READ_STATUS is answered with 0xA1 and
   * READ_VERSION with 0xA5.
   */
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

    ICE_COMMAND_ENUM(int num)
      {
      value_num = num;
      }

    }

  public ICE_COMMAND_ENUM ice_command = ICE_COMMAND_ENUM.ICE_COMMAND_IDLE;

  /**
   * Set just before FixError in the recovery counters. If FixError reboots the board, the next
   * unrequested version frame returns the ice stage to ICE_FAIL_DOING_TEST_COUNT instead of
   * ICE_INIT_E. FixError clears both flags whenever it does not reboot.
   */
  private boolean ice_fix_restart_flag = false;
  /**
   * Set by SODA_RECOVERY_FIX before ForceRestart. The next unrequested version frame clears it and
   * puts soda_stage into SODA_RECOVERY_WAIT.
   */
  private boolean soda_fix_restart_flag = false;


  /**
   * Empty until a version frame arrives. NewTrick keeps sending GetVersion while it is empty and
   * empties it again whenever the board is not ready; UpdateConfigureIce matches the ice_list
   * entries against it.
   */
  public String version = "";
  public String __version = "";

  /**
   * The ice_list entry last matched by UpdateConfigureIce. While it is null, NewTrick retries the
   * match on every ready tick.
   */
  public ICE current_config = null;


  /**
   * When true, each pay frame carries a transaction id right after the command byte. This makes
   * the frame five bytes instead of four and moves the 0xC1 status from dat[0] to dat[1].
   */
  private boolean tid_enable = true;
  /**
   * Pay retry timer. A pay send sets it to 5 and NewTrick counts it down; at zero the frame is
   * resent once and the timer is parked at -5. An ack parks it at -10 and a confirmed portion at
   * -15, and only the value zero triggers a resend.
   */
  private int count_down_retry = -1;
  private boolean pay_ice_ok = false;

  /**
   * Last unacknowledged pay frames, kept for that single resend. The matching ack or the resend
   * itself sets them back to null; dat_B3 is tried before dat_A2.
   */
  private byte dat_A2[] = null, dat_B3[] = null;
  public boolean ICE_MODE_PAY_TWO_STEP = true;

  /**
   * Cleared when a two-step pay or a cleanup starts, and set when NewTrick processes a 0xC1
   * success status. GetIceReady reports it.
   */
  private boolean IceReady = false;
  /**
   * Result of the module test started by TestIceModule. That call sets the during flag; the 0xCC
   * notification clears it and sets exactly one of success or fail.
   */
  private boolean is_ice_during_test = false;
  private boolean is_ice_test_success = false;
  private boolean is_ice_test_fail = false;
  /**
   * Tick countdown to a Restart after the original-mode drain command. ScheduleReleaseICE restarts
   * the board when it reaches 0 and then parks it at -1.
   */
  private int IceExecution = 0;

  /**
   * Builds nothing. The serial link, error registration and schedule are set up by the IceControl
   * method, which must be called on the instance from getInstance.
   */
  public IceControl()
    {
    } // Creator

  public static final int MODE_RECOVERY_10MIN_WITH_100GRAM = 1;
  public static final int MODE_RECOVERY_15MIN_WITH_100GRAM = 2;
  /**
   * Same values that MapFailNumber stores for board fail numbers 14 and 15, and that the pay
   * result handler stores for pay statuses 13 and 14.
   */
  public static final int SHUTTER_ERROR_OPEN_201 = 201;
  public static final int SHUTTER_ERROR_CLOSE_202 = 202;

  /**
   * Type byte that SodaRecovery sends in the 0xBF frame and that the 0xCB result echoes back. Type
   * 2 disables soda material 1031 until a successful result re-enables it.
   */
  public static final int RECOVERY_TYPE_SODA_PUMP_TIMEOUT = 1;
  public static final int RECOVERY_TYPE_SODA_MELT_SODA_BUCKET = 2;


  /**
   * Time of the last 0xCB result, or of a set-result-melt CLI override. SodaRecovery sets it back
   * to null, so GetStringSodaRecoveryResult shows no date until a new result arrives.
   */
  public Date soda_self_recovery_type_last_update;

  public interface InterfaceMaterialGetValueMonitor
    {
    void Value(String key, String value);
    }

  /**
   * Receiver of SendEvent strings. Only one listener is kept, and setListener replaces it.
   */
  public interface ICeMachineEvent
    {
    void onEvent(String event);
    }

  /**
   * Receives the short status texts passed to AddTextToList, such as pay and test results. Only
   * one listener is kept, and setListener replaces it.
   */
  public interface ICEDataParseListener
    {
    void onMessage(String message);
    }

  /**
   * Timing values that SendConfiguration packs into the 0xAE frame: four two-byte second values
   * followed by the air-break minutes and a calibration byte. ICE_SEND_CONFIGURE creates a new
   * instance on each bring-up.
   */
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

  /**
   * One override entry of the second configuration list. match is "partial" or "full", and value
   * is compared with the version string; a matching entry replaces the portion list with its
   * Configuration list.
   */
  public class ICE
    {
    @SerializedName("Configuration")
    List<icelist> ice_config_l;
    @SerializedName("match")
    public String match;
    @SerializedName("value")
    public String value;
    }

  /**
   * One ice portion in the JSON list. Entries that share an id form one ice type, and ice_type
   * queues each such entry's grams and seconds in list order.
   */
  public class icelist
    {
    @SerializedName("gram")
    public int gram;
    @SerializedName("id")
    public int id;
    @SerializedName("isUse")
    public boolean inUse;
    @SerializedName("Name")
    public String name;
    @SerializedName("sec")
    public int sec;
    }

  /**
   * Set true by loadConfig and loadConfig2 when parsing succeeds and false when parsing throws.
   * ice_type only queues portions while it is true.
   */
  public boolean ice_config_error = false;
  /**
   * Queue for frames that need acknowledged delivery (0xBF, 0xD2, 0xD3). NewCallback passes every
   * handled command to its ACK method, and NewTrick calls its Trick1Sec on each ready tick.
   */
  private DataTransferSch datatrans = new DataTransferSch();
  /**
   * Set by END. Each posted tick then returns at once, and IceMachineSchdule does not start a new
   * schedule.
   */
  private boolean end = false;
  private int CountTimeout = 0;
  public boolean ice_need_reboot = false;

  /**
   * ScheduleReleaseICE writes a REC log line each time ice_record_count_down reaches zero. It then
   * waits this long if the bin is full and 5*60 ticks otherwise; pay and test results set the
   * counter to 3 so a line follows shortly after them.
   */
  private int default_ice_record_count_down = 30 * 60;
  private int ice_record_count_down = default_ice_record_count_down;

  /**
   * Persisted by SaveDisable under the ice_disable key. In the init stage a saved 1 stops the ice
   * and parks the stage in ICE_DISABLE, and the working stage moves to ICE_DISABLE as soon as this
   * becomes true.
   */
  public boolean ice_disable = false;

  /**
   * Stores "1" or "0". init and the ICE_INIT_E stage test the key with contains("1"), so only the
   * stored value, not this field, survives a restart.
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

  /**
   * Reads persisted flags only and does not touch the serial link, so it can run before the
   * IceControl setup method.
   */
  public void init()
    {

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

    ice_mode = ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH;



    if (common.LoadKey("ice_debug").contains("1"))
      {
      debug_ice = true;
      }


    // With ignore_reboot set, a stale fail code and version are dropped. The version is then
    // requested again, and the first status frame sets MachineFail.
    if (ignore_reboot)
      {
      MachineFail = 0;
      version = "";
      }


    }

  /**
   * Alias of IceWorking, used by the stage machine and the recovery checks.
   */
  public boolean __ice_working()
    {
    return IceWorking() ;
    }

  /**
   * Soda fail numbers 1, 2, 5 and 9 count as not working; every other value, including numbers
   * with no case, counts as working. IceWorking falls back to this for ice codes it does not list.
   */
  public boolean __soda_working()
    {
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
    // A failed test release sets ice_test_error, and while it is set the ice counts as working
    // whatever MachineFail holds. For example, MachineFail 12 returns true with the flag set and
    // false without it.
    if (ice_test_error) return true;

    // The cases are translated codes from MapFailNumber, not raw board numbers. Board fail 5
    // becomes 12 (overload) and returns false; board fail 9 becomes 311 and returns true.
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

    // Example: MachineFail 14 with soda fail number 5 returns false, and with soda fail number 0
    // returns true.
    return __soda_working();
    }


  public int CompresserOnModule;
  /**
   * Original-mode tracking only: when a new RunningResult arrives, the value held here moves to
   * PrevRunningResult.
   */
  public int CurrentResult;
  //冰满状态
  public int IceStatus;
  //异常代码
  public int MachineFail;
  public int PrevRunningResult;
  /**
   * Index into the getRunningResult texts. It is set from the original status byte, from pay and
   * test results (1 dispensing, 2 success, 3 fail) and from calibration (7 on the 0xAA reply, 8
   * when 0xD1 reports 1).
   */
  public int RunningResult;
  private int __CompresserOnModule;
  float __ice_temp_float;
  float __soda_temp_float;
  ParserCallback cb;
  /**
   * Incremented once per working tick while the soda temperature is at least 2 C and zeroed once
   * it drops below. After more than 150 such ticks the working stage disables the soda.
   */
  private int count_down_delay_soda_alarm;
  /**
   * Ticks that WAIT_ACK_E waits for the 0xA4 ack. It starts at 7, and on reaching zero the stage
   * returns to ICE_INIT_E, which sends again.
   */
  private int count_down_wait_mcu_ack;
  /**
   * Slot of gram and sec being released. The release loop moves it on when a pay ack arrives, or
   * straight away on simulated hardware.
   */
  private int count_index;
  /**
   * Set from bytes 2-3 of the original status frame and from the 0xAD weight reply.
   */
  public int current_weight;               //当前重量
  private int dat_A4_Count;
  /**
   * Pending 0xB9 frame kept for its single retry. The 0xB9 ack or the retry itself sets it back to
   * null.
   */
  private byte[] dat_b9;
  /**
   * Start and end of the last soda freezing cycle, taken from the board's SF_FREEZING and SF_IDLE
   * text messages. The end is cleared when a new cycle starts.
   */
  public Date dt_end_freezing;
  /**
   * When the ice went out of stock, set by __ice_out_of_stock and logged by CalculateIceComeBack.
   */
  public Date dt_ice_close;
  /**
   * Estimated time the ice returns, computed by CalculateIceComeBack.
   */
  public Date dt_ice_open;
  public Date dt_start_freezing;
  /**
   * Epoch milliseconds after which the working stage may re-enable a disabled soda; 0 means no
   * time is set. SetTimeDisableSoda only writes it while it is 0, and the re-enable sets it back
   * to 0.
   */
  private long end_save_time;
  public int evaporator_exit_Temperature;  //蒸发器出口温度
  /**
   * Portion queue built by PayIce or ice_type: six slots filled from index 0, with sec holding the
   * seconds for the same slot. The first slot holding 0 ends the release.
   */
  private int[] gram;
  /**
   * Error group object from backEndService. RegisterError attaches the ice handler to it, and
   * IceCanContinue asks it whether brewing may go on.
   */
  private backEndService.ErrorNotiEvent ice_main_error;
  /**
   * Ice temperature in degrees: the signed short at bytes 21-22 divided by 100, so -1850 reads as
   * -18.5.
   */
  public float ice_tempf;
  /**
   * Valve state from a two-byte 0xBE reply whose first byte is 1; soda_valve_st takes the reply
   * when that byte is 2.
   */
  public int ice_valve_st;
  public InterfaceMaterialGetValueMonitor if_monitor;
  private int len_BD;
  /**
   * Created by IceMachineSchdule. END cancels it, so END needs the schedule to have been started.
   */
  private Timer mTimer1;
  private TimerTask mTt1;
  /**
   * Soda material 1031, looked up lazily in NewTrick and again in the init stage. On the first
   * lookup its override hook is set to if_mat_override_soda.
   */
  private Material.materialInfo mat_soda;
  private String save_debug_shutter_switch;
  private int[] sec;
  private backEndService.ErrorNotiEvent soda_main_error;
  public int soda_valve_st;
  /**
   * Length of the last soda freezing cycle, in minutes.
   */
  public int time_min;

  /**
   * A Handler built with no Looper argument binds to the thread that first calls getInstance.
   * Every tick runs on that thread, which must have a Looper or the constructor throws.
   */
  private Handler mTimerHandler = new Handler();
  /**
   * Time of the last tick that was accepted. Ticks within 1800 ms of it are skipped.
   */
  private long time_start_1sec = 0;
  private int ignore_counter = 0;
  private boolean ignore_flag = false;
  public boolean ice_abnormal = false;
  public boolean ice_motor_overload = false;
  public boolean ice_comm_timeout = false;
  private ICEDataParseListener ICEDataParseListener = null;
  private ICeMachineEvent IceControlListener = null;
  /**
   * True while a portion queue is being released. PayIce and ice_type set it, and the release loop
   * clears it when it reaches a zero slot.
   */
  private boolean release_ice = false;
  /**
   * Reported by Done. It is reset when a new queue is built and set when the queue empties.
   */
  private boolean isRelease_ice_done = false;
  /**
   * Portions above ice_split_target are split into this fixed first part and the remainder, so 200
   * g is released as 90 g and then 110 g.
   */
  private int ice_split_gram = 90;
  private int ice_split_target = 130;
  /**
   * Only ice_type reads this flag; PayIce splits large portions whether or not it is set.
   */
  public boolean split_ice = false;
  /**
   * Portion list in use: parsed by loadConfig, and replaced by the matching ice_list entry in
   * UpdateConfigureIce. common.ice_value mirrors its names.
   */
  private List<icelist> data = null;
  public List<ICE> ice_list = null;
  /**
   * Set by OutIce and OutIceNewStep. NewTrick consumes 0xC1 statuses under it and clears it on
   * success or failure; WaitResultPayICE2 plays the same role for OutIce2 with fewer statuses
   * handled.
   */
  private boolean WaitResultPayICE = false;
  private boolean WaitResultPayICE2 = false;
  /**
   * Set by TestIce and TestRelease. NewTrick consumes the 0xC4 status while it is set.
   */
  private boolean WaitResultTestICE = false;
  /**
   * Last 0xC1 status: 1 success, 2 fail, 9 dispensing, 11 switch not found, 13 shutter open error,
   * 14 shutter close error. NewTrick resets it to 0 after each check.
   */
  private int PayICEStatus = 0;
  private int TestICEStatus = 0;
  private byte AirbreakSwitch = 0;
  private int ICEMachineMake = 0;
  private int CalibrateResult = 0;
  private int ICEPeelStatus = 0;
  private int CompresserOn = 0;
  private int MakerState = 0;
  private int PumpState = 0;
  /**
   * Ice stock percent from status byte 11. It is 100 when the frame is 8 bytes or shorter and 0
   * after a communication timeout.
   */
  private int Ice_Percent = 0;
  /**
   * Test switch. While true, status frames no longer overwrite ice or soda fields, so values
   * forced by SetTest stay in place, and the working stage treats communication as up.
   */
  private boolean set_test_ignore_get_status = false;
  /**
   * Set by MachineUpdate from the ice_on key. GetErrorCode reports normal while it is false, and
   * cmd_ack_A0 reports it to the board.
   */
  public boolean machine_ice_running = false;
  /**
   * Set by MachineUpdate; SodaErrorCode reports normal while it is false.
   */
  public boolean machine_soda_running = false;
  /**
   * Mirrors /cfg/machine_ice_water_cold_config. SendMachineConfig sets it from that file and sends
   * it in byte 6.
   */
  public boolean IceWaterInputWithColdSystem = false;
  /**
   * Ticks that SODA_DELAY_GOTO_START waits after a cancel melt before the soda is restarted.
   */
  private int count_down_delay_for_cancel_to_start = 5;

  /**
   * Last 0xA4 frame, kept for one resend after dat_A4_Count ticks. The 0xA4 ack nulls it and sets
   * wait_mcu_ack.
   */
  private byte dat_A4[] = null;
  private int dat_A4_len = 0;

  /**
   * Raw board fail number from the last MapFailNumber call, before translation.
   */
  private int number_fail_without_map = 0;
  /**
   * Previous raw fail number, kept so that only changes are written to the machine log.
   */
  private int previse_error = 0;
  /**
   * When true, the fail-test countdowns start at 3*60 ticks instead of 10*60 or 30*60.
   */
  private boolean setTestMachineFail = false;




  public int SodaFull = 0;
  /**
   * Counts ticks after the soda has been hot for more than 150 ticks. It is pinned at 45 while the
   * soda material is still enabled, 45 being the value that triggers the disable, and it is capped
   * at 60. The start value 301 keeps anything from firing before a first hot episode; a
   * communication loss also sets it to 45.
   */
  private int count_up_delay_close_soda = 301; // close soda ice หรือ ไม่ ?
  /**
   * Counts cool working ticks while communication works, up to 122. At exactly 120 the soda is
   * re-enabled if its fail number is 0. A hot soda resets it to 0, the timed re-enable sets 123 to
   * skip that step, and the start value 301 keeps it idle until a first hot episode.
   */
  private int count_up_delay_open_soda = 301;

  /**
   * Set by __ice_out_of_stock, and cleared by trick_check_percent and by every status frame that
   * carries a percent.
   */
  private boolean calculate_ice_comeback = false;

  /**
   * Raw flag bytes: ice from status bytes 30-33 and soda from bytes 34-37.
   */
  private byte[] ice_bit_flag_status = new byte[4];
  private byte[] soda_bit_flag_status = new byte[4];


  /**
   * Rates from status bytes 38-43, each written to the log when it changes.
   */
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
  /**
   * Ice make rate from status bytes 27-28. CalculateIceComeBack and CalculateIceRecovery divide by
   * it, and both treat 0 or less as unknown.
   */
  public int ice_make_rate = 0;

  int __compressor_temperature = 0;
  int compressor_temperature = 0;
  /**
   * Degrees computed from the hundredths at bytes 57-58, so 2350 gives 23.50 and the string "23.50
   * C".
   */
  float current_compressor_temperature = 0;
  String current_compressor_temperature_str = "";


  /**
   * Probe readings copied when the board reports SF_IDLE and written into that cycle's soda log
   * line.
   */
  public int snap_soda_water_probe1;
  int __soda_water_probe1;

  public int snap_soda_probe1 = 0;
  public int snap_soda_probe2 = 0;

  /**
   * Gas pressure byte m[20], present only in frames longer than 20 bytes.
   */
  public int GasPSI = 0;
  public int __gaspsi = 0;

    private byte __sensor_compressor_flag;
    private byte sensor_compressor_flag;
    private byte power_mode;
    private byte __power_mode;
    private int switch_status;
    private int __switch_status;
    private byte dat_BD[];
    /**
     * Status byte 44. A change calls MachineUpdate, and while the flag is nonzero MachineUpdate
     * keeps the soda material disabled.
     */
    private byte __bit_recovery_flag;
    private byte bit_recovery_flag;




  /**
   * Eleven ASCII bytes taken from bytes 45-55 of the status frame. They are saved to
   * ./log/serial_number_ice_module when they change and reported by SendMachineConfig.
   */
  public String serial_number_ice_module = "";

  /**
   * Counts consecutive status frames with both shutter limit bits set; limit_bucket_count_up_alarm
   * does the same for the bucket bits. More than 15 in a row raises the both-active alarm, and any
   * frame without both bits resets the count.
   */
  private int limit_shutter_count_up_alarm = 0;
  private int limit_bucket_count_up_alarm = 0;
  private boolean bit_limit_sw[] = new boolean[8];

  /**
   * Last decision of trick_check_percent, shown on the monitor: 2 means the menu was turned off, 1
   * means the percent was at or above the enable level, 0 means no decision yet.
   */
  private int save_percent_turnon = 0;

  private int count_down_send_alarm_ice_low = 0;


  public String time_to_open_ice = "";
  /**
   * Defaults for the come-back estimate. Each calculation reloads both from ./cfg/gram_one_percent
   * and ./cfg/target_percent_to_open_ice.
   */
  public int gram_one_percent = 40;
  public int target_percent_to_open = 40;


  /**
   * Epoch milliseconds of the come-back estimate plus 15 minutes.
   */
  public long break_time_show = 0;

  /**
   * Last recovery wait from CalculateIceRecovery, clamped to 10..60 minutes.
   */
  public int minute_for_recovery = 15;

  /**
   * Text after "BucketPWM" in the last 0xB0 message, so the log and status lines are written only
   * when it changes.
   */
  private String bucket_pwm_previse_value = "";

  /**
   * Version as major*1000+minor, so 06.15 is 6015. It is compared with 5025 to decide on sending
   * the machine config, and with the ranges that enable soda pump self-recovery.
   */
  public int __version_int = 0;

  /**
   * -1 while no 0xCB result has arrived since the last SodaRecovery. 1 means success, and
   * GetStringSodaRecoveryResult also has a text for 2.
   */
  private int soda_self_recovery_result = -1;
  private int soda_self_recovery_type = -1;

  /**
   * Transaction id of the last 0xCA water report, so a repeated report is acked but not recorded
   * twice.
   */
  private int recv_tid_water = -1;


  /**
   * Text of the last 0xBB reply to get_last_status.
   */
  public String ice_last_string_status = "";
  /**
   * Caller tag from the last stage change made with a by argument, shown on the monitor.
   */
  public String save_by = "";

  /**
   * Ice material, looked up on the first working tick. Its __onchange hook is set to __onchange,
   * so re-enabling the ice calls FixError.
   */
  private Material.materialInfo mat_ice = null;
  private Material.InterfaceEnableDisable __onchange = new Material.InterfaceEnableDisable()
    {
    @Override
    public void OnChange(boolean goto_enable)
      {
      LogMachine.getInstance().AddLog("ICE-CTL", "On change = "+ goto_enable);
      // Only a change to enabled triggers a fix, so the board is reset or self-tested according to
      // the current fail codes before the ice is used again.
      if (goto_enable)
        {
        FixError("__on change");
        }
      }
    };


  /**
   * Set by the 0xA4 ack, then read and cleared by WAIT_ACK_E. The init stage clears it before
   * sending, so an old ack is not taken as the answer.
   */
  private boolean  wait_mcu_ack = false;
  /**
   * Ticks the board may stay not ready before SerialGotoInit is called. It is reset to 30*60 on
   * every ready tick and set to 15*60 after a restart.
   */
  private int  count_board_ready = 30*60; // 30 MIN





  /**
   * Incremented once per working tick and reset by every accepted status frame; above 13 the link
   * is treated as lost. Before any version is known it counts version attempts instead, and above
   * 20 it raises the communication timeout.
   */
  private int count_down_ice_commu_timeout = 0;


  /**
   * Counts good working ticks after a communication loss, up to 600. Ice and soda are re-enabled
   * only at 61 or 62; a passed self-test sets it to 0 and the fail-test start sets it to 2.
   */
  private int count_down_ice_commu_comeback = 600;


  private int count_down_weight_error = 0;

  /**
   * Working ticks before the loop_upgrade_test key is checked. The check happens once, after which
   * the counter stays at -1.
   */
  private int count_down_check_test_upgrade = 1*60;
  /**
   * Ticks to wait for a self-test result. It is reset to 80 when a result arrives and by each
   * ice-soda self-test.
   */
  private int count_down_wait_result = 1*80;
  /**
   * Ticks between the lines appended to /cfg/ice_and_soda_part_record.
   */
  private int count_down_15min = 15*60;

  private int __soda_fail_number_noti = 0;//C6

  /**
   * Soda state decoded from status bytes 12 and up. temp is set to 1000 on a communication loss,
   * and the working stage recognises that value to report the timeout code instead of the
   * temperature code.
   */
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
     * Ticks that SODA_RUNNING waits with a healthy but disabled soda before re-enabling it, unless
     * a user disabled it.
     */
    final private int count_down_soda_check_fail_number_default = 7*60;
    private int count_down_soda_check_fail_number = count_down_soda_check_fail_number_default ;
    /**
     * Limits the SODA_RUNNING monitor line to one per 61 ticks: it logs at 0, counts 1 to 61, then
     * wraps to 0.
     */
    private int count_up_debug_soda_running = 0;

    private Material.InterfaceMaterialOnOverrideSetStatus if_mat_override_soda = new Material.InterfaceMaterialOnOverrideSetStatus()
      {
      @Override
      public void OnOverride(boolean goto_enable, String by)
        {
        // An override to enable also clears the saved soda pay timeout count before enabling the
        // soda channel. An override to disable does nothing here.
        if (goto_enable)
          {
          common.SaveKey("/cfg/soda_pay_timeout_counting", "0");
          LogMachine.getInstance().AddLog("SODA-CTL", "Override enable from " + by);
          Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.SODA_CHANNEL, by);
          }
        }
      };

    /**
     * Working ticks in which the ice reports working and the machine runs, but the material stays
     * disabled without a user disable. At 1200 a recovery starts; the one-argument SetStage resets
     * the count on entering ICE_WORKING.
     */
    private int count_up_when_disable_but_ice_working = 0;
    private boolean WasSendPercent = false;
    /**
     * Ticks before the percent is saved. A changed percent sets 2, each save resets it to 60*2,
     * and the start value -2 means no save happens before the first change.
     */
    private int count_percent_save = -2;
    private boolean loop_upgrade_test = false;
    /**
     * Ticks between 0xA1 status requests: 4 in the working stage and 10 in every other stage.
     */
    private int count_down_get_status = 4;
    /**
     * Set when a test release fails and cleared by reset_to_normal after a successful pay or test.
     * IceWorking returns true while it is set.
     */
    public boolean ice_test_error = false;
    /**
     * Remaining test-release retries. ICE_TEST_RELEASE_RETRY counts it down and goes to
     * ICE_TEST_ERROR at zero; a successful test reloads 5.
     */
    private int RetryCountForRelease = 5;
    /**
     * Used for two things: the wait before a test release in ICE_TEST_COUNT_TO_RELEASE, and the
     * count of failed recovery pays in TrickWaitRecovery, which RecoveryStart resets to 0.
     */
    private int RetryCountDown = 0;
    /**
     * Countdown of ICE_TEST_ERROR, started at 30*60 after three failed recovery pays.
     */
    private int RetryLongCountDown = 0;
    private int DefaultRetryCountDown = 900;
    /**
     * Countdown of ICE_FAIL_DOING_TEST_COUNT. A positive value means waiting, 0 sends the test pay
     * once the idle page shows, and a negative value counts idle ticks before a repeat.
     */
    private int CountDownDoingTest = 0;
    private int CoundOownToCloseICE = 3;
    /**
     * Set by SelfTest. A 0xC3 result only changes the stage while it is set.
     */
    private boolean wait_noti_C3 = false;
    /**
     * Set when an awaited 0xC3 arrives. The fail-test count uses it once to shorten its wait, and
     * SelfTest clears it.
     */
    private boolean ice_just_self_test_flag = false;
    /**
     * True after GetVersion. A version frame that arrives while it is false is treated as an
     * unrequested board restart.
     */
    private boolean have_get_version = false;
    /**
     * Pending bucket frame. ACK_B4 reports true once the 0xB4 ack or the retry has cleared it.
     */
    private byte[] dat_B4 = null;
    // time out
    private int count_down_b4 = 0;
    // NEW dlp-ctl
    private boolean noti_pay_finish = false;
    /**
     * Set by SetReleasePayIce(true). The 0xC9 notification turns it into noti_pay_finish, which
     * stays set until set_noti_pay_clear.
     */
    private boolean noti_pay_wait = false;
    /**
     * Reset to 60 by every 0xB9 send.
     */
    public int count_down_delay_C9 = 60;
    /**
     * Ticks before the single 0xB9 retry; -1 once it has fired.
     */
    private int count_down_retry_b9 = 5;
    /**
     * First byte of the 0xC7 notification that is awaited after SetBucketPosition.
     */
    public int CommandC7ResultCode = 0;
    private boolean WaitCommandC7 = false;
    public boolean GotCommandC7 = false;
    private boolean WaitCommandC9 = false;
    public boolean GotCommandC9 = false;
    /**
     * Created in ICE_SEND_CONFIGURE. SendConfiguration dereferences it, so that stage must have
     * run first.
     */
    public IceMachineSetting setting = null;
    /**
     * -1 after each ShutterBottom command, until a 0xC8 notification stores its first byte.
     */
    public int shutter_result = -1;
    /**
     * Set by the 0xB2 ack and shown on the monitor.
     */
    public boolean configured = false;


    public SodaMachine soda_machine = new SodaMachine();


  /**
   * Ready ticks after IceReadyPosition before the bucket is sent back to the release position; -1
   * when no return is pending.
   */
  private int count_down_ice_to_state = 0;

    /**
     * Count sent by the ice-test-machine CLI command; the ice-test-machine-count command sets it.
     */
    private int ice_test_machine_count = 1;

    private int count_down_update_config = 0;



    /**
     * Last 0xC3 result: true when its first byte is 1. SelfTest clears it when a new self-test is
     * sent.
     */
    private boolean self_test_result = false;
    /**
     * Ready ticks before the soda stock reset log line. It is set to 180 on a gas-out while the
     * main gate is closed, and to 10 by the soda-reset-stk test.
     */
    private int count_down_reset_stock_soda = 0;
    /**
     * Number of soda pump timeouts that started a recovery. On the third timeout the soda is
     * disabled without a recovery, and a successful self-recovery resets the count to 0.
     */
    public int count_up_soda_test_time = 0;


    public boolean is_recovery_mode = false;
    public boolean pay_recovery_ok = false;
    /**
     * got_recovery and pay_recovery_ok are filled by the pay result handler for OutIce.
     * TrickWaitRecovery waits on got_recovery and then reads pay_result_return.
     */
    public boolean got_recovery=false;
    /**
     * Grams paid by the recovery test. recovery_start sets 140, and a value of 0 or less falls
     * back to 80.
     */
    private int pay_valve_ice = 0;
    private int pay_result_return = 0;
    /**
     * Mode of the recovery in progress, reused by TrickWaitRecovery when it repeats the recovery.
     */
    private int current_recovery_mode = -1;



    /**
     * Ticks the ice must report working while no recovery pay result has arrived before the ice is
     * re-enabled anyway.
     */
    private int count_down_certain_ice_working = 0;


    /**
     * count_down_soda_recovery_pump is the idle-page wait before a soda test;
     * count_down_soda_recovery_wait is the wait for that test's outcome.
     */
    private int count_down_soda_recovery_pump = 0,count_down_soda_recovery_wait = 0;

    /**
     * Gas weight from SodaCupCount: total-weight divided by 10 with integer division, then
     * multiplied by 0.01, so 18105 gives 18.1.
     */
    public double soda_gas_weight = 0;

    /**
     * Remaining soda material, -1 until read. SodaAlarmGasLow returns false while it is -1.
     */
    public int soda_remaining = -1;

    /**
     * Remaining soda below this value raises the gas change alarm. SetStageSoda reloads it from
     * /cfg/soda_alarm_in_gram.
     */
    public int soda_gram_for_alarm = 8*100;

    /**
     * Gas weight limit, reloaded from /cfg/soda_gas_weight_configure after each soda cup.
     */
    public int soda_gas_weight_configure = 5*500;

    // Translates the ice board's fail number into a MachineFail code.
    private void MapFailNumber(int failnum) {
        // Both flags are cleared on every call, so ice_motor_overload stays set only while the
        // board keeps reporting fail number 5.
        this.ice_abnormal = false;
        this.ice_motor_overload = false;
        this.number_fail_without_map = failnum;
        if (this.debug_ice) {
            Log.v("ICE-CTL", "FAIL num = " + failnum);
        }
        // Only a change of the raw number reaches the machine log, so a fault that persists over
        // many status frames is logged once.
        if (this.previse_error != failnum) {
            LogMachine.getInstance().AddLog("ICE-CTL", "Prev= " + this.previse_error + " Error= " + failnum);
            this.previse_error = failnum;
        }
        // Example: raw 2 gives 3, raw 14 gives 201 and raw 19 gives 300. Numbers with no case,
        // such as 20 or 36, return without calling SetMachineFail, so MachineFail keeps its last
        // value.
        switch (failnum) {
            case 0:
                SetMachineFail(0);
                return;
            case 1:
                SetMachineFail(1);
                return;
            case 2:
                SetMachineFail(3);
                return;
            case 3:
                SetMachineFail(13);
                return;
            case 4:
                SetMachineFail(10);
                return;
            case 5:
                this.ice_motor_overload = true;
                SetMachineFail(12);
                return;
            case 6:
                SetMachineFail(401);
                return;
            case 7:
                SetMachineFail(402);
                return;
            case 8:
                SetMachineFail(251);
                return;
            case 9:
                SetMachineFail(311);
                return;
            case 10:
                SetMachineFail(17);
                return;
            case 11:
                SetMachineFail(14);
                return;
            case 12:
                SetMachineFail(15);
                return;
            case 13:
                SetMachineFail(16);
                return;
            case 14:
                SetMachineFail(201);
                return;
            case 15:
                SetMachineFail(202);
                return;
            case 16:
                SetMachineFail(210);
                return;
            case 17:
                SetMachineFail(250);
                return;
            case 18:
                SetMachineFail(302);
                return;
            case 19:
                SetMachineFail(300);
                return;
            default:
                // Fail numbers 21 to 35 map in order to 312 to 326.
                switch (failnum) {
                    case 21:
                        SetMachineFail(312);
                        return;
                    case 22:
                        SetMachineFail(313);
                        return;
                    case 23:
                        SetMachineFail(314);
                        return;
                    case 24:
                        SetMachineFail(315);
                        return;
                    case 25:
                        SetMachineFail(316);
                        return;
                    case 26:
                        SetMachineFail(317);
                        return;
                    case 27:
                        SetMachineFail(318);
                        return;
                    case 28:
                        SetMachineFail(319);
                        return;
                    case 29:
                        SetMachineFail(320);
                        return;
                    case 30:
                        SetMachineFail(321);
                        return;
                    case 31:
                        SetMachineFail(322);
                        return;
                    case 32:
                        SetMachineFail(323);
                        return;
                    case 33:
                        SetMachineFail(324);
                        return;
                    case 34:
                        SetMachineFail(325);
                        return;
                    case 35:
                        SetMachineFail(326);
                        return;
                    default:
                        return;
                }
        }
    }

    /**
     * While the soda runs, raises the backend event for the soda fail number and returns its code.
     * 0, numbers with no case and a stopped soda all give MACHINE_NORMAL_E. Numbers 4, 7 and 9
     * also mark material 1031 as not brewable with that code first.
     */
    public backEndService.MACHINE_ERROR_CODE SodaErrorCode() {
        if (this.machine_soda_running) {
            switch (this.soda_machine.fail_number) {
                case 0:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
                case 1:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_NO_WATER.OnEvent(true);
                case 2:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_OUT.OnEvent(true);
                case 3:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR.OnEvent(true);
                case 4:
                    Recipe.getInstance().GetMaterial().__set_status_material_none_brew(1031, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.GetNumberSend());
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_GAS_LOW.OnEvent(true);
                case 5:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.OnEvent(true);
                case 6:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_WATER_TDS_VALUE_PLEASE_CHECK.OnEvent(true);
                case 7:
                    Recipe.getInstance().GetMaterial().__set_status_material_none_brew(1031, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE.GetNumberSend());
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_GAS_TOO_HIGH_PRESSURE.OnEvent(true);
                case 8:
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_SENSOR_ERROR.OnEvent(true);
                case 9:
                    Recipe.getInstance().GetMaterial().__set_status_material_none_brew(1031, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend());
                    return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.OnEvent(true);
            }
        }
        return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
    }

    /**
     * Maps the translated MachineFail to a backend code and raises its event; codes with no case,
     * such as 402, return MACHINE_NORMAL_E. Several cases also mark the ice or material 9100 as
     * not brewable first. It runs after every status frame, so a fault that persists is raised
     * again each time.
     */
    public backEndService.MACHINE_ERROR_CODE GetErrorCode() {
        // With the ice stopped by MachineUpdate, no ice fault is reported at all.
        if (!this.machine_ice_running) {
            return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
        switch (this.MachineFail) {
            case 0:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
            case 1:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT.OnEvent(true);
            case 2:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_OF_ICE_FAILURE_E.OnEvent(true);
            case 3:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_ICE_TIMEOUT_E.OnEvent(true);
            case 4:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LOAD_CELL_FAIL_E.OnEvent(true);
            case 5:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.OnEvent(true);
            case 10:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_WALTER_INPUT.OnEvent(true);
            case 11:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_TEMP.OnEvent(true);
            case 12:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.OnEvent(true);
            case 13:
                Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.GetNumberSend());
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_TEMPERATURE_LESS_THAN_NEG_21.OnEvent(true);
            case 14:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_NOT_ENOUGHT.OnEvent(true);
            // 15 and 17 share one code. 15 comes from board fail 12 and from pay status 11.
            case 15:
            case 17:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT.OnEvent(true);
            case 16:
                return backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_WEIGHT_SCALE_ABNORMAL.OnEvent(true);
            default:
                // Each nested default tries the next group in turn: 300 to 326, then 201 and 202,
                // then 210 to 401.
                switch (this.MachineFail) {
                    case 300:
                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.GetNumberSend());
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_GROUND_ABNORMAL.OnEvent(true);
                    case 302:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT.OnEvent(true);
                    case 311:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_LEAK.OnEvent(true);
                    case 312:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING.OnEvent(true);
                    case 313:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AC_VOLTAGE_ABNORMAL_TOO_LOW_VOLT.OnEvent(true);
                    case 314:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_RATE_REDUCE_20_PERCENT.OnEvent(true);
                    case 315:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_CAN_NOT_CURRENT_SENSOR.OnEvent(true);
                    case 316:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_ZERO_CROSS_ERROR.OnEvent(true);
                    case 317:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_TAKES_TIME_TO_DECIDE.OnEvent(true);
                    case 318:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_SET_ZERO_FAIL.OnEvent(true);
                    case 319:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN.OnEvent(true);
                    case 320:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BUCKET_LEVER_ABNORMAL.OnEvent(true);
                    case 321:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_STUCK_IN_PIPE.OnEvent(true);
                    case 322:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_STUCK_IN_BUCKET.OnEvent(true);
                    case 323:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN.OnEvent(true);
                    case 324:
                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(9100, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.GetNumberSend());
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_COMPRESS_SENSOR_ERROR.OnEvent(true);
                    case 325:
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_LIMIT_SWITCH_ICE_FULL_ABNORMAL.OnEvent(true);
                    case 326:
                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(9100, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.GetNumberSend());
                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_LIMIT_SWITCH_BOTH_ACTIVE.OnEvent(true, "fail-number");
                    default:
                        switch (this.MachineFail) {
                            case 201:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR.OnEvent(true);
                            case 202:
                                return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR.OnEvent(true, "202");
                            default:
                                switch (this.MachineFail) {
                                    case 210:
                                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.GetNumberSend());
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AC_WIRING_WRONG_PHASE.OnEvent(true);
                                    case 250:
                                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.GetNumberSend());
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKER_ABNORMAL.OnEvent(true);
                                    case 251:
                                        Recipe.getInstance().GetMaterial().__set_status_material_none_brew(Material.MaterialID_ICE, "" + backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.GetNumberSend(), backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.GetNumberSend());
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_COFFEE_THAI_COVER_ICE_TANK_STUCK.OnEvent(true);
                                    case 401:
                                        return backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MAKE_NOT_FULL_3_HOUR.OnEvent(true);
                                }
                        }
                }
                return backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
        }
    }

    /**
     * Texts for RunningResult 0 to 8. Unknown values give an empty string, and several of the Thai
     * texts are just a dash.
     */
    public String getRunningResult(boolean isThai) {
        String result = "";
        switch (this.RunningResult) {
            case 0:
                result = "Idle waiting";
                if (isThai) {
                    return "ปกติ";
                }
                return result;
            case 1:
                result = "It is ice.";
                if (isThai) {
                    return "กำลังจ่ายน้ำแข็ง";
                }
                return result;
            case 2:
                result = "ICE is successfull.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 3:
                result = "Failed ICE.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 4:
                result = "Ice being drained";
                if (isThai) {
                    return "ทิ่งน้ำแข็ง";
                }
                return result;
            case 5:
                result = "ICE is successfull.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 6:
                result = "Failed ICE.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 7:
                result = "The coefficient is being corrected.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 8:
                result = "The calibration was successful.";
                if (isThai) {
                    return "-";
                }
                return result;
            default:
                return result;
        }
    }

    /**
     * Text for the translated MachineFail. Cases 2 and 5 to 17 return English in both languages,
     * and codes with no case, such as 311, give an empty string.
     */
    public String getIceMachineFail(boolean isThai) {
        String result = "";
        switch (this.MachineFail) {
            case 0:
                result = "Normal";
                if (isThai) {
                    return "ปกติ";
                }
                return result;
            case 1:
                result = "Ice: water pump timeout";
                if (isThai) {
                    return "น้ำหมด";
                }
                return result;
            case 2:
                return "Ice: Lack of ice failure";
            case 3:
                result = "Ice out timeout";
                if (isThai) {
                    return "จ่ายน้ำแข็งไม่ได้";
                }
                return result;
            case 4:
                result = "Load cell fail!";
                if (isThai) {
                    return "วัดน้ำหนักเสีย";
                }
                return result;
            case 5:
                return "Weighing Motor forware timeout";
            case 6:
                return "Weighing Motor reverse timeout";
            case 7:
                return "ICE turning forward timeout";
            case 8:
                return "ICE reverses timeout";
            case 10:
                return "FORTH-ICE: Lack of ice failure";
            case 11:
                return "FORTH-ICE: Temp very low.";
            case 12:
                return "FORTH-ICE: Motor overload.";
            case 13:
                result = "FORTH-ICE: Temperature less than -21.";
                if (isThai) {
                    return "\u0e2d\u0e38\u0e13\u0e19\u0e2b\u0e20\u0e39\u0e21\u0e34\u0e15\u0e48\u0e33\u0e01\u0e27\u0e48\u0e32 -21 \u0e2d\u0e07\u0e28\u0e32";
                }
                return result;
            case 14:
                return "FORTH-ICE: Ice not enough.";
            case 15:
                return "FORTH-ICE: Bucket switch error.";
            case 16:
                result = "FORTH-ICE: Weight scale abnormal.";
                if (isThai) {
                    return "\u0e0a\u0e31\u0e48\u0e07\u0e19\u0e49\u0e33\u0e2b\u0e19\u0e31\u0e01\u0e1c\u0e34\u0e14\u0e1b\u0e01\u0e15\u0e34";
                }
                return result;
            case 17:
                return "FORTH-ICE: Weight motor timeout.";
            case 201:
                result = "Shutter motor open timeout .";
                if (isThai) {
                    return "-";
                }
                return result;
            case 202:
                result = "Shutter motor close timeout .";
                if (isThai) {
                    return "-";
                }
                return result;
            case 300:
                result = "AC Ground abnormal.";
                if (isThai) {
                    return "-";
                }
                return result;
            case 302:
                result = "Air break. Water pump timeout";
                if (isThai) {
                    return "Air break ice น้ำหมด";
                }
                return result;
            default:
                return result;
        }
    }
    /**
     * Bin state from the status frame. Values 1 and 2 are stored as received and anything else
     * becomes 0; ScheduleReleaseICE logs at the shorter interval whenever it is not 1.
     */
    private         int          ice_is_full = 0;





    enum ERROR_FIX_TYPE
    {
        FIX_TYPE_RESET,
        FIX_TYPE_SELFTEST,
        NO_FIX,
    };



    //根据 ICE 和 soda 的故障码选择恢复方式
    public ERROR_FIX_TYPE ErrorFixType()
    {
        // Ice codes decide first, and a reset is final. Otherwise the soda fail number can only
        // raise the result: soda 1 or 5 gives a reset and any other nonzero value a self-test.
        // Example: MachineFail 201 with soda 5 gives FIX_TYPE_RESET, and MachineFail 0 with soda 2
        // gives FIX_TYPE_SELFTEST.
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
        // No soda value lowers a reset, so the reset result is returned before the soda checks.
        if( ret_ft == ERROR_FIX_TYPE.FIX_TYPE_RESET )
        {
            return ret_ft;
        }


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


    /**
     * Called from the recovery counters, the CLI and the ice material's enable hook. Callers that
     * set ice_fix_restart_flag first rely on the reset branch leaving it set, so the restarted
     * board's version frame sends the stage back to the fail-test count.
     */
    public void FixError(String by)
    {
        ERROR_FIX_TYPE ft = ErrorFixType();

        LogMachine.getInstance().AddLog("ICE-CTL", "ICE=" + MachineFail + " soda=" + soda_machine.fail_number + " ft=" + ft + " by=" + by );

        if( ft == ERROR_FIX_TYPE.NO_FIX )
        {
            LogMachine.getInstance().AddLog("ICE-CTL", " +Working");
            // Nothing to fix: the pay mechanism is released with 0xB9 through CleanAfterMakeDrink,
            // and any pending restart flags are dropped.
            CleanAfterMakeDrink("fixerror");
            ice_fix_restart_flag = false;
            soda_fix_restart_flag = false;
        }
        else    // 有故障存在
        {
            // ErrorFixType runs a second time here and logs again. With unchanged fail codes it
            // returns the same type.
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
                // In DLP mode this reboots the board whatever the fail state, unlike Restart,
                // which reboots only while a fault is present.
                ForceRestart();
            }
            return;
        }
    }



    //返回ICE的状态信息
    public String IceGetStatus()
    {
        // Multi-line text for the original mode; the "Normal" line prints the numeric MachineFail.
        String ret_str="";

        ret_str = ret_str + "\r\n";
        ret_str = ret_str + "Status  = "+getRunningResult(false)+" Machine "+getIceMachineFail(false)+"\r\n";
        ret_str = ret_str + "Weight  = "+current_weight+"\r\n";
        ret_str = ret_str + "Temp    = "+evaporator_exit_Temperature+"\r\n";
        ret_str = ret_str + "Normal  = "+MachineFail+"\r\n";
        ret_str = ret_str + "Is Full = "+IceStatus+"\r\n";
        return ret_str;
    }


    //返回重量信息
    public int CurrentWeight()
    {
        return current_weight;
    }

    //解析 Ice Status
    public void parseReadStatus( byte[] bytesData )
    {
        // Original-mode layout: byte 0 fail, 1 running result, 2-3 weight, 4 evaporator
        // temperature, 5 full flag. The fail byte is stored raw here, without MapFailNumber.
        MachineFail = 0;
        MachineFail = (int)bytesData[0];

        RunningResult = 0;
        RunningResult = (int)bytesData[1];

        if (RunningResult != CurrentResult) {
            PrevRunningResult = CurrentResult;
            CurrentResult = RunningResult;
        }

        current_weight               = common.GetShort(bytesData,2);
        evaporator_exit_Temperature  = 0;
        evaporator_exit_Temperature  = (int)bytesData[4];

        // A message is sent only when the full flag changes state, tracked in ice_is_full, so a
        // bin that stays full does not repeat "ICE full.".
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
        // Original mode only. The 0xA5 reply is passed to parseReadVersion by callback.
        if( serial_mgr == null ) return;
        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )return;

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_READ_VERSION.value_num);
        serial_mgr.SendData(pcol);
    }



    public void parseReadVersion( byte[] bytesData, int len )
    {
        // Takes the first len bytes as ASCII text. __version is set to "0.0" and __version_int is
        // not touched, so the version-number checks see nothing from this path; on an exception
        // version keeps its old value.
        String content = "";
        try
        {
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
        // Each ice_list entry is tested against the key, which is the version string. "partial"
        // means the value appears anywhere in the key, "full" means a case-insensitive equal, and
        // when several entries match the last one in the list wins. Example: key "FORTH.06.15"
        // matches a partial value "06." and a full value "forth.06.15".
        boolean get_match;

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

        // The names are rebuilt from data even when no entry matched, so common.ice_value follows
        // the list in use; data must already be loaded here.
        common.ice_value = new String[data.size()];
        for( int j=0; j<data.size(); j++ )
        {
            common.ice_value[j] = data.get(j).name;
        }
    }




    //指令 - 读取状态
    public void IceMachineStatus()
    {
        // Sent in any mode, unlike the other Protocol commands. In the original mode the 0xA1
        // reply is handled by parseReadStatus.
        if( serial_mgr == null ) return;

        Protocol pcol = new Protocol((byte)83);
        pcol.make_package_no_data((byte) ICE_COMMAND_ENUM.ICE_COMMAND_READ_STATUS.value_num);
        serial_mgr.SendData(pcol);
    }


    //指令 - 清除动作结果
    public void Clear()
    {
        // Called when a release queue finishes; in DLP mode it sends nothing.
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
    /**
     * In DLP mode this becomes a seven-second test release. In the original mode it sends the
     * drain command and sets IceExecution to 3, so ScheduleReleaseICE restarts the board three
     * ticks later.
     */
    public void IceExecution()
    {
        if( serial_mgr == null ) return;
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
     * Only the DLP mode acts here, with a test release of sec seconds.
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


    /**
     * The init and percent stages turn it back on, so turning it off lasts only until the next
     * board bring-up.
     */
    public void SetTID( boolean v )
    {
        tid_enable = v;
    }

    public boolean get_tid_enable()
    {
        return  tid_enable;
    }

    /**
     * Sends the DLP pay frame [0xA2, tid, gram as two bytes from shortToByteArray, sec+8]; without
     * a tid the frame is four bytes. For 120 g over 10 s the time byte is 18. Adds the grams to
     * the waste record and arms one resend after 5 ticks. In the original mode it sends nothing
     * and returns false.
     */
    public boolean OutIce( int gram, int sec )
    {
        int start = 0;

        if( ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA )
        {
            byte[] dat = new byte[5];
            dat[start] = (byte)(0xA0 + 2);
            start++;

            if( tid_enable )
            {
                // NextTID(0x0F) advances the serial manager's transaction id before it is copied
                // in, so each pay carries a new id that the log can match to its 0xC1 reply.
                serial_mgr.NextTID(0x0F);
                dat[start] = (byte) serial_mgr.getTID();
                start++;
            }

            System.arraycopy( common.shortToByteArray(gram), 0, dat, start, 2 );
            start += 2;
            dat[start] = (byte)(sec+8);
            start++;

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, start);
            // Only this flag is set, not WaitResultPayICE2, so the result goes to the first
            // handler in NewTrick, which also fills the recovery fields.
            WaitResultPayICE = true;
            LogMachine.getInstance().AddLog("ICE-CTL", "out ice direct " + gram);

            pay_ice_ok = false;
            count_down_retry = 5;
            dat_A2 = dat;

            Recipe.getInstance().GetMaterial().AddWasteRecord( gram, "OutIce" );
            return true;
        }
        return false;
    }

    /**
     * Same frame as OutIce, but the result is awaited under WaitResultPayICE2, whose handler
     * leaves the recovery fields alone. GetWaitResultPayICE reports that flag.
     */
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
     * Sends the 0xB3 frame in any mode, with time byte sec+4. IceReady stays false until the
     * success status, so GetIceReady tells the caller when the ice is out.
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
        WaitResultPayICE = true;
        pay_ice_ok = false;
        count_down_retry = 5;
        IceReady = false;
        dat_B3 = dat;

        Recipe.getInstance().GetMaterial().AddWasteRecord( gram, "OutIceNewStep" );

        // The frame is stored and the bookkeeping done before sending, so a reply that arrives at
        // once already finds WaitResultPayICE set.
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, start);

        Log.v("ICE-CTL", "OutIceNewStep = " + gram);
        return true;
    }


    public boolean GetIceReady()
    {
        return IceReady;
    }


    /**
     * Sends the 0xA5 test frame [0xA5, 0, gram as two bytes]; four bytes go out, so the fifth
     * array byte is not sent. The 0xC4 status is then handled under WaitResultTestICE.
     */
    public void TestIce( int gram )
    {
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

    /**
     * Same 0xA5 command, with byte 1 holding the seconds and the gram bytes left at zero.
     */
    public void TestRelease( int sec )
    {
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


    /**
     * In DLP mode the board is rebooted only while MachineFail is nonzero, so a Restart on a
     * healthy machine sends nothing.
     */
    public void Restart()
    {
        if( serial_mgr == null ) return;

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


    /**
     * Reboots in DLP mode whatever the fail state. The next version frame then arrives unrequested
     * and chooses the stage from the restart flags.
     */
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


    /**
     * Any value other than 2 counts as a failure.
     */
    private void __test_result_ice( int result )
    {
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



    /**
     * Paths that the serial layer checks for a firmware image and an upgrade marker. NewTrick
     * pauses while an ice_soda_need_upgrade marker exists at its own fixed path.
     */
    @Override
    public String checkfirmware() {
        return (common.getPath()+"firmwares/ice_soda_fw.s19");
    }

    @Override
    public String isUpgrade() {
        return (common.getPath()+"firmwares/ice_soda_need_upgrade");
    }

    /**
     * Entry point for every frame from the serial parser. The original mode handles only status
     * and version replies, the DLP mode hands everything to NewCallback, and the chain mode
     * ignores frames. It returns true in every case.
     */
    @Override
    public boolean callback(byte cmd, byte[] dat, int len) {
        if( ice_mode == ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA ){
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
        return true;
    }


    /**
     * Setup left out of the empty constructor: builds the parser callback and a serial manager for
     * the current ice_mode, starts the 2 s schedule, registers the backend error handlers and
     * binds datatrans to the serial manager.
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

        // With MainActivity.ice_use_1sec set, no timer is started, and nothing in this class
        // drives NewTrick or ScheduleReleaseICE.
        if( !MainActivity.ice_use_1sec )
        {
            IceMachineSchdule();
        }

        RegisterError();

        datatrans = new DataTransferSch();
        datatrans.SetSerial( serial_mgr, "ICE-DX" );
    }

    /**
     * Parses the portion list JSON with Gson and sets ice_config_error to true on success. On an
     * exception the flag becomes false; an empty string makes Gson return null, which also ends in
     * the catch with data null. common.ice_value is rebuilt only when data is not null.
     */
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
            ice_config_error = true;
        } catch (Exception ex) {
            Log.e("Material", "Read error ", ex);
            ice_config_error = false;
        }
        if (data != null) {
            common.ice_value = new String[data.size()];
            for (int i = 0; i < data.size(); i++)
                common.ice_value[i] = data.get(i).name;
        }
    }

    /**
     * An empty string clears ice_list, so no version override applies; otherwise the list of
     * override entries is parsed.
     */
    public void loadConfig2( String cc2 )
    {
        try {
            Log.v("ICE", "Data2\r\n" + cc2 + "\r\n\r\n");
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

    /**
     * Serialises the list in use, which after UpdateConfigureIce is the matched override's list
     * rather than the one given to loadConfig.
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
     * Holder class: the instance, and with it the Handler, is created on the first getInstance
     * call, on the calling thread.
     */
    private static class staticIceControl {
        private static final IceControl instance = new IceControl();
    }

    public static IceControl getInstance() {
        return staticIceControl.instance;
    }

    /**
     * Stops the serial manager and the timer. Ticks already posted return at once because end is
     * set. It needs the schedule to have been started by the IceControl method.
     */
    public void END() {
        serial_mgr.END();
        mTimer1.cancel();
        mTt1.cancel();
        end = true;
    }

    /**
     * The Timer thread only posts work; every tick runs on mTimerHandler's thread.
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
                            // A skip flag set by an early tick is cleared by the next tick that is
                            // far enough away, and that tick is accepted. Example: with accepted
                            // ticks at 0 and 2000 ms, a tick at 3500 is only 1500 ms later and is
                            // skipped, while one at 5500 is accepted.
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
                            // NewTrick runs only in the DLP and chain modes. Its exceptions are
                            // logged instead of escaping the posted Runnable.
                            if (ice_mode != ICE_MODE_ENUM.ICE_MODE_ORIGINAL_CHINA) {
                                try {
                                    NewTrick();
                                } catch (Exception ex) {
                                    LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
                                }
                            }
                        }

                        // Runs outside the accepted-tick check, so the release countdowns also
                        // advance on skipped ticks.
                        ScheduleReleaseICE();


                    }
                });
            }
        };
        // Fixed-delay schedule: the first run comes after 1 ms, then each run starts 2000 ms after
        // the previous one.
        if (!end)
            mTimer1.schedule(mTt1, 1, 2000);
    }

    // test
    public void SetTestTimer() {
        count_down_timeer_release_ice = 10;
    }

    /**
     * Per-tick housekeeping: the periodic release countdown, the drain restart countdown and the
     * periodic REC log line.
     */
    public void ScheduleReleaseICE() {

        if (count_down_timeer_release_ice > 0)
            count_down_timeer_release_ice--;
        else {
            ReloadTestICE();

            // Only a board whose version string contains that build tag gets a drain. In DLP mode
            // IceExecution turns the drain into TestRelease(7).
            if (version.contains("20190716C")) {
                LogMachine.getInstance().AddLog("ICE", "Release ICE!!!");
                IceExecution();
            }


            // Auto test ice:
            if (version.contains("FORTH")) {
                if (ice_is_full != 0) {
                    if (IceWorking()) {
                        LogMachine.getInstance().AddLog("ICE", "Test ICE 160");
                    } else {
                        LogMachine.getInstance().AddLog("ICE", "Test cancel " + get_ice_stage());
                    }
                }
            }

        }

        // IceExecution starts at 0, so the first tick calls Restart once and parks the counter at
        // -1; in DLP mode that Restart reboots only if a fault is set.
        if (IceExecution > 0)
            IceExecution--;
        else if (IceExecution == 0) {
            IceExecution = -1;
            Restart();
        }

        if (ice_record_count_down > 0)
            ice_record_count_down--;

        // Checked after the decrement, so the line is written on the tick the counter reaches 0.
        // The chain mode also asks for the weight at that moment.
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

    public void setListener(ICEDataParseListener tempListener) {
        ICEDataParseListener = tempListener;
    }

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

    public boolean Done() {
        return isRelease_ice_done;
    }

    /**
     * Queues every portion whose id matches the id of the entry at index type, in list order, so
     * several list rows form one pour. It acts only while ice_config_error is true. The queue has
     * six slots, and the first zero slot ends the release.
     */
    public void ice_type(int type) {
        int id;
        isRelease_ice_done = false;
        int j = 0;

        if (ice_config_error) {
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
            // With count_sec at 0, NewTrick sends the first portion on its next tick.
            release_ice = true;
        }
    }

    public icelist getData(int i) {
        return data.get(i);
    }

    public int getSize() {
        return data.size();
    }

    /**
     * Reports the OutIce2 flag, not WaitResultPayICE.
     */
    public boolean GetWaitResultPayICE() {
        return WaitResultPayICE2;
    }


    /**
     * One-byte 0xA1 request. The reply under the same command byte is parsed by NewParserStatus.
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


    /**
     * Only persists ice_on. The board learns of the change on the next MachineUpdate.
     */
    public void IceStop(String by) {
        LogMachine.getInstance().AddLog("ICE-CTL", "Stop machine by " + by + " >" + MainMenu.PrivateTag);
        common.SaveKey("ice_on", "0");
    }

    public void IceStart(String by) {
        LogMachine.getInstance().AddLog("ICE-CTL", "Start machine by " + by + " >" + MainMenu.PrivateTag);
        common.SaveKey("ice_on", "1");
    }

    /**
     * 0xB6 request. The reply's first byte becomes serial_mgr.tid, so the next pay continues from
     * the board's last id.
     */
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
     * Sends 0xBE [target, on]. The two-byte 0xBE reply fills ice_valve_st or soda_valve_st.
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
     * Builds the 12-byte 0xBD frame from config files, each byte taken from the first contains
     * test that matches, and returns a summary text. With send_mcu it also sends the frame and
     * arms one retry. Because contains is used, a file holding "12" matches the "1" case first.
     */
    public String SendMachineConfig(boolean send_mcu) {
        String rets = "";
        int len = 12;
        byte[] dat = new byte[13];
        dat[0] = (byte) 0xBD;

        LogMachine.getInstance().AddLog("ICE-CTL", "SendMachineConfig[" + send_mcu + "]");

        // Byte 1: shutter version
        dat[1] = 0;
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
            // Settings 1 and 2 both send 1, 3 sends 2 and 4 sends 3. With no match the byte stays
            // 0 from the array creation.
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
            // Settings 1 to 6 send 2, 0, 1, 1, 4 and 3 in that order; with no match the byte stays
            // 0.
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

        // The ice menu thresholds are reloaded here, so they follow the config each time the frame
        // is built.
        percent_min_to_disable = common.LoadKeyInt("/cfg/percent_min_to_disable", 20);
        percent_max_to_enable = common.LoadKeyInt("/cfg/percent_max_to_enable", 40);
        LogMachine.getInstance().AddLog("ICE-CFG", "min =" + percent_min_to_disable + " max =" + percent_max_to_enable);
        rets += "IcePercentForDisable=" + percent_min_to_disable + ",";
        rets += "IcePercentForEnable=" + percent_max_to_enable + ",";

        // Reports the serial number last saved by the status parser.
        rets += "IceModuleSerialNumber=" + common.ReadFile("./log/serial_number_ice_module") + ",";

        // count_DB of 3 gives one resend three ticks later, unless the 0xBD ack clears dat_BD
        // first.
        if (send_mcu) {
            count_DB = 3;
            dat_BD = dat;
            len_BD = len;
            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_BD, len_BD);
        }
        return rets;
    }

    /**
     * Persists the choice. The board sees it only in byte 6 of the next SendMachineConfig.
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

    /**
     * Each 0xBC frame carries a subcode naming what the board should clear: 1 time, 2 temperature,
     * 3 ice rate, 4 and 5 PWM, 6 pay rate, 7 flow rate, 8 last ice rate, 9 bucket move time, 0x0A
     * cancel melt and 0x0B bucket PWM.
     */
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
     * Only mix 1 or 2 sets a subcode; any other value sends subcode 0.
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

    /**
     * Also schedules a soda restart five ticks later through SODA_DELAY_GOTO_START, which
     * re-enables soda material 1031.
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

    /**
     * Sends 0xA4 with 2 (stop) for both ice and soda, without touching the saved keys or the
     * running flags. ICE_GOTO_RESTART_AND_WORKING follows it with MachineUpdate on the next tick.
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


    // Sends the 0xA4 command with the ice and soda on/off states taken from the saved keys
    public void MachineUpdate()
	{
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xA4;


        // Byte 1 is 2 (stop) when ice_on contains 0, and 1 (run) otherwise.
        if(common.LoadKey("ice_on").contains("0"))
        {
            dat[1] = (byte) 0x2;
            machine_ice_running = false;
        }
        else
        {
            dat[1] = (byte) 0x1;
            machine_ice_running = true;
        }

        // Soda stops only when both keys agree, soda_on 0 and soda_off 1. Otherwise it runs,
        // unless the board's recovery flag is set.
        if(common.LoadKey("soda_on").contains("0") && common.LoadKey("soda_off").contains("1"))
        {
            dat[2] = (byte) 0x2;
            machine_soda_running = false;
            Recipe.getInstance().GetMaterial().__disable_material_user(1031, null, "soda stop", 0);
            SetStageSoda(ICE_STAGE_ENUM.SODA_DISABLE, " disable");
        }
        else {
            // Runs the soda, rewrites soda_on as 1, enables material 1031 and enters SODA_RUNNING.
            if(bit_recovery_flag==0)
            {
                dat[2] =(byte) 0x1;
                machine_soda_running = true;
                common.SaveKey("soda_on",""+1);
                Recipe.getInstance().GetMaterial().__enable_material_user(1031, null, "soda start");
                SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING,  " start");
            }
            else
            {
                // While the board reports a recovery flag, the soda material is disabled, byte 2
                // stays 0 and machine_soda_running keeps its previous value.
                Recipe.getInstance().GetMaterial().__disable_material_user(1031, null, "soda stop", 0);
                SetStageSoda(ICE_STAGE_ENUM.SODA_DISABLE, " disable");
            }
        }
        LogMachine.getInstance().AddLog("ICE-CTL","NEW: start 0xA4 ice & soda " + dat[1] + "," + dat[2]);
        dat_A4 = dat;
        dat_A4_len = 3;
        // One resend after 3 ticks unless the 0xA4 ack clears dat_A4 first. That ack also lets
        // WAIT_ACK_E move on.
        dat_A4_Count = 3;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A4, dat_A4_len);
	}


    /**
     * Sends 0xBF [type] through datatrans for acknowledged delivery. The previous result is
     * cleared first, so SODA_SELF_RECOVERY_WAIT_RESULT waits for a fresh 0xCB.
     */
    public  void SodaRecovery(int type)
    {
        byte[] dat = new byte[5];    
        dat[0] = (byte) 0xBF;
        dat[1] = (byte) type;

        soda_self_recovery_result = -1;
        soda_self_recovery_type = type;
        soda_self_recovery_type_last_update = null;

        if(type == 2)
        {
            Recipe.getInstance().GetMaterial().__disable_material_user(1031, null, "Disable from melt ice bucket soda by " + MainMenu.PrivateTag, 0);
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "Recovery Type = " + dat[1]);
        datatrans.add(dat, 2, 4, 1, (byte) 0xBF , true);
    }

    /**
     * Writes the code on every call, but logs only when it changes.
     */
    private void SetMachineFail(int n)
	{
		if(debug_ice)
			Log.v("ICE-CTL","NEW:MachineFail " + n);
        if(MachineFail !=  n)
        {
            LogMachine.getInstance().AddLog("ICE-CTL","V= " + MachineFail + " to " + n);
        }
		MachineFail = n;
	}
    public void SetTestMachineFail()
	{
		setTestMachineFail = true;
	}


	/**
	 * Forces state for bench tests. Turning it on marks the stage as working, freezes status
	 * parsing and sets a fake version, percent and serial number; code then picks a fault and
	 * calls GetErrorCode. Example: code 7 sets 201, which raises the shutter open event, but only
	 * while machine_ice_running is true.
	 */
	public void SetTest(boolean turn_on,int code)
	{
		setTestMachineFail = turn_on;
		if(turn_on)
		{
			SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			version = "9.9";
			set_test_ignore_get_status = true;
			SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			getInstance().ice_disable = false;
            Ice_Percent = 95;
			soda_machine.temp = 0;
            serial_number_ice_module = "12345678901";
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(false);
        }

		LogMachine.getInstance().LogMon("SET-TEST","ice code=" +code);
		switch(code)
        {
            // Code 0 also re-enables materials 9100 and 1031.
            case 0:
                MachineFail = 0;
                __percent = 90;
                Ice_Percent = 90;
                Recipe.getInstance().GetMaterial().__enable_material_none_brew(9100,null,"Set test");
                Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "Set test");
				GetErrorCode();
                break;
            case 1:
				SetMachineFail(3);
                GetErrorCode();
				break;
            case 2:
                SetMachineFail(1);
                GetErrorCode();
                break;
            case 3:
                set_test_ignore_get_status= true;
                Ice_Percent = 5;
                break;

            case 4:
                soda_machine.fail_number = 2;
                GetErrorCode();
                SodaErrorCode();
                break;

            case 5:
                soda_machine.fail_number = 3;
                GetErrorCode();
                SodaErrorCode();
                break;

            case 6:
                SetMachineFail(12);
                GetErrorCode();
                break;

            case 7:
                SetMachineFail(201);
                GetErrorCode();
                break;

            case 8:
                SetMachineFail(202);
                GetErrorCode();
                break;

            case 13:
                set_test_ignore_get_status= true;
                Ice_Percent = 95;
                break;
            case 14:
                SetMachineFail( 300 );
                GetErrorCode();
                break;

            case 15:
                SetMachineFail( 13 );
                GetErrorCode();
                break;

            case 20:
                SetMachineFail(250);
                GetErrorCode();
                break;
		}
	}


	/**
	 * Text test commands from the CLI. Most set set_test_ignore_get_status so later status frames
	 * do not overwrite the forced values, and "cancel" turns parsing back on.
	 */
	public void SetTest(String str)
	{

		if(str.compareTo("per5") == 0)
		{
			set_test_ignore_get_status = true;
			Ice_Percent = 5;
		}
		else if(str.compareTo("per50") == 0)
		{
			set_test_ignore_get_status = true;
			Ice_Percent = 50;
		}
        else if(str.compareTo("failnum1") == 0)
        {
            set_test_ignore_get_status = true;
            MapFailNumber(1);
        }
		else if(str.compareTo("cancel") == 0)
		{
			set_test_ignore_get_status = false;
		}
		else if(str.compareTo("working") == 0)
		{
			version = "9.9";
			set_test_ignore_get_status = true;
			SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			getInstance().ice_disable = false;
		}
        else if(str.compareTo("soda0") == 0)
        {
            soda_machine.temp = 0;
            soda_machine.tempf = 0.0f;
        }
        else if(str.compareTo("soda2") == 0)
        {
            soda_machine.temp = 2;
            soda_machine.tempf = (float)2.0;
        }
        else if(str.startsWith("failnum"))
        {
            // failnumN writes N directly as the translated code, so failnum201 gives a shutter
            // open fault; a suffix that is not a number gives 0.
            String vstr = str.substring("failnum".length());

            int num = RemoteManagement.GetInteger(vstr,0);
            LogMachine.getInstance().LogMon("ICE-TEST","Fail=" + num);
            set_test_ignore_get_status = true;

            SetMachineFail(num);
        }
        else if(str.compareTo("per") == 0)
        {
            trick_check_percent(true);
        }
        else if(str.compareTo("per-to-enable") == 0)
        {
            Ice_Percent = 10;
            trick_check_percent(true);
        }
        else if(str.compareTo("soda-10") == 0)
        {
            SetTimeDisableSoda(10L,"Test ");
        }
        else if(str.compareTo("soda-30") == 0)
        {
            SetTimeDisableSoda(30,"Test ");
        }
        else if(str.compareTo("soda-60") == 0)
        {
            SetTimeDisableSoda(60L,"Test ");
        }
        else if(str.compareTo("low1cal") == 0)
        {
            // Simulates low stock with a make rate so the come-back time gets logged. With 40 g
            // per percent and a target of 50, low1cal gives (40*40*60)/4264 = 22 minutes.
            Ice_Percent = 10;
            ice_make_rate = 4264;
            __ice_out_of_stock("low1cal");
            trick_check_percent(true);
        }
        else if(str.compareTo("low2cal") == 0)
        {
            Ice_Percent = 12;
            ice_make_rate = 5500;
            __ice_out_of_stock("low2cal");
            trick_check_percent(true);
        }
        else if(str.compareTo("low3cal") == 0)
        {
            Ice_Percent = 8;
            ice_make_rate = 6600;
            __ice_out_of_stock("low3cal");
            trick_check_percent(true);
        }
        else if(str.compareTo("online") == 0)
        {
            Ice_Percent = 42;
            trick_check_percent(true);
        }
        else if(str.compareTo("soda-reset-stk") == 0)
        {
            count_down_reset_stock_soda = 10;
        }

        else if(str.compareTo("rec1") == 0)
        {
            // With the default config, rec1 (rate 4264) logs 27 minutes and rec2 (rate 8439) logs
            // 13.
            ice_make_rate = 4264;
            CalculateIceRecovery();
        }

        else if(str.compareTo("rec2") == 0)
        {
            ice_make_rate = 8439;
            CalculateIceRecovery();
        }

        else if(str.compareTo("soda2") == 0)
        {
            soda_machine.fail_number = 4;
            SodaErrorCode();

        }

        else if(str.compareTo("testsoda") == 0)
        {
            SodaRecoveryPumpStart();
            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.SODA_CHANNEL,"soda water timeout test",367);
        }

        else if(str.compareTo("timeoutdata") == 0)
        {
            Recipe.getInstance().GetMaterial().__disable_material_none_brew(9100,null,"communication timeout", backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend());
            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, "set test");
            SetStage(ICE_STAGE_ENUM.ICE_WORKING);

        }
        else if(str.compareTo("chk1") == 0)
        {
            // Puts the disabled-but-working counter 310 ticks before its 1200-tick recovery
            // trigger.
            count_up_when_disable_but_ice_working = 890;
        }
    }



    /**
     * Simulates board fail 2 (translated code 3) and starts the fail test; because
     * setTestMachineFail is set, ICE_FAIL_DOING_TEST counts only 3*60 ticks.
     */
    public void SetTestMachineFail2()
	{
		setTestMachineFail = true;
		MapFailNumber(2);
		SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST);
	}

    /**
     * True while a fail-test countdown runs; during that time self-test results leave the stage
     * alone.
     */
    public boolean check_ice_stage_still_test()
    {
        return get_ice_stage() == IceControl.ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT;
    }

    /**
     * Applies the hysteresis to the ice menu. At or below percent_min_to_disable the menu goes
     * off. At or above percent_max_to_enable it goes on only if no user disabled the ice, no fail
     * test is counting and the ice works, which also clears the out-of-stock event. debug chooses
     * which log receives the lines.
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
        // Example with 20 and 40: 18 turns the menu off, 45 turns it on, and 30 changes nothing.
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
        if(this.calculate_ice_comeback)
        {
            this.calculate_ice_comeback = false;
        }
    }

    /**
     * Raises the out-of-stock event, records the close time and estimates the come-back time from
     * the current percent and make rate.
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
     * Decodes the 0xA1 status frame; longer frames carry more fields, so each group is read only
     * when the frame reaches it. Ice bytes: 0 fail, 3 temperature, 4 full state, 5 air break, 6
     * make state, then 7-11 peel, compressor, maker state, pump and percent. Soda and the later
     * ice fields start at byte 12.
     */
    private void NewParserStatus(byte[] m,int cnt)
    {
        boolean ice_log = false;
        boolean soda_log = false;

        // Test mode freezes every ice field, and the timeout counter is not reset either; the
        // working stage has its own test check for that.
        if(set_test_ignore_get_status == false)
        {
            MapFailNumber(m[0]);
            // Any accepted frame proves the link is up, which resets the count that the working
            // stage compares with 13.
            count_down_ice_commu_timeout = 0;
            evaporator_exit_Temperature = m[3];
            IceStatus = m[4];
            // A change between 0 and 1 sets ice_log, so the ice rotation log gets a line.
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
            // Frames of 8 bytes or fewer carry no percent and are treated as 100 percent.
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
                calculate_ice_comeback = false;
                if(__percent != Ice_Percent)
                {
                    ice_log = true;
                    LogMachine.getInstance().AddLog("ICE", "Percent r=" + __percent + " to s=" + Ice_Percent+ " dis_at="+percent_min_to_disable);
                    // A drop into 1..min from above min raises out of stock; 0 is excluded.
                    // Example with a minimum of 20: 25 followed by 18 raises it, while 0 does not.
                    if(__percent >= 1 && __percent <= percent_min_to_disable)
                    {
                        if(Ice_Percent > percent_min_to_disable)
                        {
                            __ice_out_of_stock(" percent trick");
                        }
                    }
                    // Second check: if no out-of-stock event is active, any changed reading inside
                    // the range raises it, even without crossing from above.
                    if(backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_OUT_OF_STOCK.GetEventHappend() == false)
                    {
                        if(__percent >= 1 && __percent <= percent_min_to_disable)
                        {
                            __ice_out_of_stock(" error trick");
                        }
                    }
                    Ice_Percent = __percent;
                    // A changed percent is saved within two ticks, but a zero percent is not
                    // written to the files.
                    count_percent_save = 2;
                    if(Ice_Percent == 0)
                    {
                        LogMachine.getInstance().AddLog("ICE","Percent zero!");
                    }
                    else
                    {
                        common.WriteFile("/cfg/last_percent_save",""+Ice_Percent);
                        common.WriteFile("/cfg/lasttime_percent_save",""+(System.currentTimeMillis() / 1000));
                    }
                    // true sends the decision to the machine log; an unchanged percent only
                    // reaches the monitor log.
                    trick_check_percent(true);
                }
                else
                {
                    trick_check_percent(false);
                }

            }
            else
            {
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
                // Soda block: byte 12 fail number, 13 temperature, 14 full carbonation, 15-16 and
                // 17-18 probes, 19 compressor. The fail number is masked to 0..255.
                __soda_fail_number = m[12] & 0x00ff;
                __soda_value_temp = m[13];
                __soda_full_carbonate = m[14] & 0xff;
                __soda_probe1 = (int) common.GetShort(m, 15);
                __soda_probe2 = (int) common.GetShort(m, 17);
                if(__soda_fail_number != soda_machine.fail_number)
                {
                    LogMachine.getInstance().AddLog("SODA-CTL","Failnum = "+soda_machine.fail_number+" to "+__soda_fail_number);
                }
                soda_machine.fail_number =  __soda_fail_number;
                if(__soda_value_temp != soda_machine.temp) {
                    soda_log = true;
                    soda_machine.temp = __soda_value_temp;
                }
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
                // These later fields are tested with m.length rather than cnt: byte 20 is gas psi;
                // 21-22 and 23-24 are the ice and soda temperatures in signed hundredths; 25-26 is
                // the water probe.
                if(m.length > 20)
                {
                    this.__gaspsi = m[20];
                    if(__gaspsi != this.GasPSI) {
                        soda_log = true;
                        this.GasPSI = this.__gaspsi;
                    }
                }
                if(m.length > 24) {
                    // Signed hundredths: -1850 becomes -18.5 degrees.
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
                // Make rate at bytes 27-28, used by the come-back and recovery estimates.
                if(m.length > 27)
                {
                    this.__ice_make_rate = common.GetShort(m, 27);
                    if(this.__ice_make_rate !=  this.ice_make_rate) {
                        ice_log = true;
                        this.ice_make_rate =  this.__ice_make_rate;
                    }

                }
                if(m.length > 29)
                {
                    // a failure while decoding the limit switches does not stop the rest of the parse
                    try
                    {
                        // Bits 0 and 1 are the bucket limit switches and bits 2 and 3 the shutter
                        // ones, matching the idx_of constants.
                        this.__switch_status = m[29];
                        common.bitToBoolean(m[29], bit_limit_sw);
                        if(this.switch_status != this.__switch_status)
                        {
                            save_debug_shutter_switch = String.format("Switch = 0x%X SHT-O=%s SHT-C=%s",this.__switch_status,String.valueOf(bit_limit_sw[2]),String.valueOf(bit_limit_sw[3]));
                            LogMachine.getInstance().AddLog("ICE-CTL",this.save_debug_shutter_switch);
                        }
                        this.switch_status = this.__switch_status;
                        // Both shutter switches active for 16 frames in a row raise the alarm; a
                        // single frame without both resets the count.
                        if(bit_limit_sw[2] && bit_limit_sw[3])
                        {

                            limit_shutter_count_up_alarm++;
                            LogMachine.getInstance().AddLog("ICE-CTL","Shutter ="+limit_shutter_count_up_alarm);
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
                // Bytes 30 to 37 are kept as raw flags, and bytes 38 to 43 hold three rates as
                // two-byte values.
                if(m.length > 38)
                {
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
                    // A change of the recovery flag resends the 0xA4 machine state at once, since
                    // MachineUpdate keeps the soda off while the flag is nonzero.
                    __bit_recovery_flag = m[44];
                    if(__bit_recovery_flag != bit_recovery_flag) {
                        LogMachine.getInstance().AddLog("ICE-CTL","REC-FLAG "+bit_recovery_flag+" => "+__bit_recovery_flag);
                        bit_recovery_flag = __bit_recovery_flag;
                        MachineUpdate();
                    }
                }
                if(m.length > 46)
                {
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
                        // Hundredths of a degree: 2350 gives 23.50 C.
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

                // Publishes the soda fail number and status text to CoffeeControl as board type 3.
                // A frame of 12 bytes or fewer reports "soda not found" instead.
                CoffeeControl.getInstance().SetFailNumberBoardType(3,(int)__soda_fail_number);
                boolean boolval = true;
                if(__soda_full_carbonate == 0)
                    boolval = false;
                CoffeeControl.getInstance().SetStatusBoardType(3,"T="+String.format("%.2f",soda_machine.tempf)+"C" + " Full="+boolval+" P1="+__soda_probe1+" P2="+__soda_probe2 + " psi="+this.GasPSI+" WADC="+soda_machine.probe1_water +" com-temp="+current_compressor_temperature_str);
            }
            else
            {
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
        // Both error mappers run after every status frame, so active faults are raised again while
        // the running flags are set.
        GetErrorCode();
        SodaErrorCode();
        // The rotation logs get a line only when a watched value changed in this frame.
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

    /**
     * Estimates when the ice reaches the target percent: minutes = gram_one_percent * (target -
     * Ice_Percent) * 60 / ice_make_rate, so the rate is in grams per hour. Example: 40 g per
     * percent, target 50, percent 10 and rate 4264 give 96000/4264 = 22 minutes.
     */
    public void CalculateIceComeBack() {
        target_percent_to_open = common.LoadKeyInt("./cfg/target_percent_to_open_ice", 50);
        gram_one_percent = common.LoadKeyInt("./cfg/gram_one_percent", 40);

        long __curtime_sec = System.currentTimeMillis();
        break_time_show = System.currentTimeMillis();
        int percent_to_make = target_percent_to_open - Ice_Percent;
        // A rate of 0 or less leaves dt_ice_open and the displayed time unchanged.
        if (ice_make_rate <= 0) {
            LogMachine.getInstance().AddLog("ICE-CAL","rate=" + ice_make_rate + " p=" + percent_to_make + " no open time");
            return;
        }
        int time = (gram_one_percent * percent_to_make * 60) / ice_make_rate;

        LogMachine.getInstance().AddLog("ICE-CAL","rate=" + ice_make_rate + " p=" + percent_to_make + " gram1per=" + gram_one_percent + " open=" + target_percent_to_open + " time=" + time + " min");

        __curtime_sec += (time * 60 * 1000);
        // break_time_show gets a further 15 minutes of margin.
        break_time_show += ((time + 15) * 60 * 1000);
        dt_ice_open = common.GetDateNow();

        dt_ice_open.setTime(__curtime_sec);
        LogMachine.getInstance().AddLog("ICE-CAL","Close=" + common.GetDateTimeString(dt_ice_close) + " Open=" + common.GetDateTimeString(dt_ice_open));

        xVar.getInstance().AddVar("ICE_PROCESS_TXT", "" + common.GetTimeNowNoSec(dt_ice_open));
    }

    /**
     * Same formula for a climb from 1 percent to the target, clamped to 10..60 minutes. With the
     * defaults and rate 4264 that is 117600/4264 = 27. An unknown rate returns 60 and leaves
     * minute_for_recovery unchanged.
     */
    public int CalculateIceRecovery() {
        target_percent_to_open = common.LoadKeyInt("./cfg/target_percent_to_open_ice", 50);
        gram_one_percent = common.LoadKeyInt("./cfg/gram_one_percent", 40);

        long __curtime_sec = System.currentTimeMillis();
        int percent_to_make = target_percent_to_open - 1;
        int time;
        if (ice_make_rate > 0) {
            time = (gram_one_percent * percent_to_make * 60) / ice_make_rate;
            minute_for_recovery=time;
            LogMachine.getInstance().AddLog("ICE-CAL","rate=" + ice_make_rate + " p=" + percent_to_make + " gram1per=" + gram_one_percent + " open=" + target_percent_to_open + " time=" + minute_for_recovery + " min");
            if(minute_for_recovery<=10)minute_for_recovery=10;
            if(minute_for_recovery>60)minute_for_recovery = 60;
            return minute_for_recovery;
        }
        return 60;
    }

    public int GetPercent() {
        return Ice_Percent;
    }

    public String GetVersionExt(byte[] dat) {
        // Bytes 6 and 15 give 6015 and the text "06.15".
        __version_int = dat[0]*1000 + dat[1];
        return String.format("%02d", dat[0]) + "." + String.format("%02d", dat[1]);
    }

    /**
     * Dispatches one DLP frame by its command byte. Board notifications (0xB0, 0xC1 to 0xCC, 0xD1)
     * are acked with DLP_ACK_NOTI, and replies to our commands clear the matching pending frame.
     * Results are mostly stored in fields for NewTrick to act on. Frames that arrive before
     * BoardReady are only logged.
     */
    public boolean NewCallback(byte cmd, byte[] dat, int len) {
        if (serial_mgr.BoardReady()) {
            // Rebinds datatrans if it has no serial manager, so acks of queued frames can still be
            // matched.
            if (datatrans.serial_not_set()) datatrans.SetSerial(serial_mgr, "ICE-DX");
            try {
                if (ice_mode == ICE_MODE_ENUM.ICE_MODE_DLP_SW_FORTH) {
                    // Version frame. If it arrives without a GetVersion request, the board has
                    // restarted: the link is reinitialised and the stage is chosen from the
                    // restart flags, with the ice flag going to the fail-test count, the soda flag
                    // to the soda wait, and otherwise a fresh init.
                    if (cmd == (byte) 0x02) {
                        if (!have_get_version) {
                            serial_mgr.SerialGotoInit();
                            LogMachine.getInstance().AddLog("ICE-REV",serial_mgr.get_machine_type() + ": board just send version again!!! [" + ice_fix_restart_flag + "][" + soda_fix_restart_flag + "]");
                            serial_mgr.DLP_ACK_NOTI((byte) 0x02);

                            if (ice_fix_restart_flag) {
                                SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " fix restart");
                            } else if (soda_fix_restart_flag) {
                                soda_fix_restart_flag = false;
                                SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_WAIT, " fix restart");
                            } else SetStage(ICE_STAGE_ENUM.ICE_INIT_E);
                            ice_fix_restart_flag = false;
                        }

                        have_get_version = false;
                        // With ignore_reboot the two version bytes are decoded here, so bytes 6
                        // and 15 give "FORTH.06.15" and 6015.
                        if (ignore_reboot) {
                            version = "FORTH." + GetVersionExt(dat);

                            __version = GetVersionExt(dat);
                        } else {
                            version = "FORTH." + serial_mgr.GetVersion();
                            __version = serial_mgr.GetVersion();

                        }
                        LogMachine.getInstance().AddLog("ICE-CTL","Version " + version);
                    } else if (cmd == (byte) 0xc1) {
                        int tid = 0;
                        PayICEStatus = 0;
                        // With a TID, byte 0 is the transaction id and byte 1 the status. NewTrick
                        // reads PayICEStatus on its next tick.
                        if (tid_enable) {
                            tid = dat[0];
                            PayICEStatus = dat[1];
                        } else {
                            PayICEStatus = dat[0];
                        }
                        if (debug_ice) Log.v("ICE-CTL"," >>>>> ICE Pay " + PayICEStatus);
                        LogMachine.getInstance().AddLog("ICE-REV", "PayICEStatus = " + PayICEStatus + " tid=" + tid);
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc1);
                    } else if (cmd == (byte) 0xc2) {
                        // 0xC2 pushes a fail number outside the status poll; it is translated the
                        // same way as the polled one.
                        MapFailNumber(dat[0]);
                        Log.v("ICE-CTL"," >>>>> ICE Fail number " + MachineFail);
                        LogMachine.getInstance().AddLog("ICE-REV", "status " + dat[0] + " fail " + MachineFail);
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc2);
                    } else if (cmd == (byte) 0xc3)  //self-test result
                    {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc3);
                        LogMachine.getInstance().AddLog("ICE-REV", " 0xC3 = " + dat[0]);

                        // A passed self-test zeroes the comeback counter; a failed one turns the
                        // ice menu off at once.
                        if (dat[0] == 1) {
                            self_test_result = true;
                            count_down_ice_commu_comeback = 0;
                        } else {
                            self_test_result = false;
                            Recipe.getInstance().SetICEMenu(false, " self-test fail");
                        }
                        count_down_wait_result = 80;
                        // Only an awaited result moves the stage, and not while a fail test is
                        // counting or the stage is ICE_TEST_ERROR, where the counters own the
                        // stage.
                        if (wait_noti_C3) {
                            if(!check_ice_stage_still_test())
                                if(get_ice_stage() != ICE_STAGE_ENUM.ICE_TEST_ERROR)
                                    SetStage(ICE_STAGE_ENUM.ICE_SELF_TEST_END, "bucket = " + self_test_result);
                            ice_just_self_test_flag = true;
                        }

                        wait_noti_C3 = false;
                    } else if (cmd == (byte) 0xc4) {
                        TestICEStatus = 0;
                        TestICEStatus = dat[0];
                        if (debug_ice) Log.v("ICE-CTL"," >>>>> ICE Test " + TestICEStatus);
                        LogMachine.getInstance().AddLog("ICE-REV", "TestICEStatus = " + TestICEStatus);
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc4);
                    } else if (cmd == (byte) 0xd1) {
                        CalibrateResult = 0;
                        CalibrateResult = dat[0];
                        // A calibration success shows as RunningResult 8.
                        if (CalibrateResult == 1) RunningResult = 8;

                        if (debug_ice) Log.v("ICE-CTL"," >>>>> ICE CalibrateResult " + CalibrateResult);
                        LogMachine.getInstance().AddLog("ICE-REV", "CalibrateResult = " + CalibrateResult);
                        common.WriteFile("/record/last_ice_calibrate", common.GetDateTimeNow());
                        serial_mgr.DLP_ACK_NOTI((byte) 0xd1);
                    } else if (cmd == (byte) 0xa1) {
                        NewParserStatus(dat, len);
                    } else if (cmd == (byte) 0xaa) {
                        RunningResult = 7;
                    } else if (cmd == (byte) 0xad) {
                        current_weight = common.GetShort(dat, 0);
                        if (debug_ice) Log.v("ICE-CTL", "ICE weight " + current_weight);
                    } else if (cmd == (byte) 0xa2) {
                        if (debug_ice) Log.v("ICE-CTL","Ack 0xA2 payice");
                        // The A2 ack confirms a portion: the release loop then moves to the next
                        // slot, and the retry is parked at -10.
                        pay_ice_ok = true;
                        dat_A2 = null;
                        count_down_retry = -10;
                        LogMachine.getInstance().AddLog("ICE", "ACK 0xA2 payice");
                    } else if (cmd == (byte) 0xa4) {
                        dat_A4 = null;
                        dat_A4_Count = -1;
                        // WAIT_ACK_E reads this flag on its next tick.
                        wait_mcu_ack = true;
                    } else if (cmd == (byte) 0xb2) {
                        configured = true;
                        LogMachine.getInstance().AddLog("ICE", "Ack send config");
                    } else if (cmd == (byte) 0xb0) {
                        String str = new String(dat, 0, len);
                        if (debug_ice) Log.v("ICE-CTL","LEN 0xB0 " + len + " str " + str);
                        // Free-text board log. Certain phrases raise events or mark soda freezing
                        // cycles, and the BucketPWM value is tracked; the text is always logged
                        // and acked.
                        if (str.contains("PIN reset"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_BOARD_WAS_REBOOT.OnEvent(true);
                        LogMachine.getInstance().AddLog("ICE:", str);

                        // SF_FREEZING_EXT also contains SF_FREEZING, so it is excluded explicitly;
                        // otherwise it would restart the cycle.
                        if (str.contains("SF_FREEZING") && !str.contains("SF_FREEZING_EXT")) {
                            dt_start_freezing = Calendar.getInstance().getTime();
                            dt_end_freezing = null;
                        } else if (str.contains("SF_IDLE")) {
                            dt_end_freezing = Calendar.getInstance().getTime();
                            snap_soda_probe1 = soda_machine.probe1;
                            snap_soda_probe2 = soda_machine.probe2;
                            snap_soda_water_probe1 = soda_machine.probe1_water;
                            if (dt_start_freezing != null) {
                                long lstart = dt_start_freezing.getTime();
                                long lend = dt_end_freezing.getTime();
                                // Minutes from the millisecond difference: 180000 ms divided by 60
                                // is 3000, and divided by 1000 is 3.
                                time_min = (int) ((lend - lstart) / 60) / 1000;
                                common.RotationLogWriteFile("./sodalog", String.format("%s ถึง %s ระยะ %4d นาที P1=%d P2=%d Pwater=%d", common.GetTimeDateShortString(dt_start_freezing), common.GetTimeDateShortString(dt_end_freezing), time_min, snap_soda_probe1, snap_soda_probe2, snap_soda_water_probe1));
                            }
                        }

                        if (str.contains("Shutter Backward Moving timeout"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE.OnEvent(true, " ice moveing timeout ");
                        if (str.contains("Forward Moving timeout"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE.OnEvent(true, " ice moveing timeout ");
                        if (str.contains("wait_ice_stuck"))
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_BREWING_TOO_SLOW_BY_FROM_ICE_MACHINE.OnEvent(true, " wait_ice_stuck");
                        try {
                            int idx_bucket_pwm = str.indexOf("BucketPWM");
                            // indexOf greater than 0 skips a message that begins with BucketPWM,
                            // and only a changed value is logged.
                            if (idx_bucket_pwm > 0) {
                                String pwm_val = str.substring(idx_bucket_pwm + "BucketPWM".length());
                                if (bucket_pwm_previse_value.compareTo(pwm_val) != 0) {
                                    LogMachine.getInstance().AddLog("ICE-BK-PWM", "From " + bucket_pwm_previse_value + " to " + pwm_val);
                                    bucket_pwm_previse_value = pwm_val;
                                    DeviceManager.getInstance().StatusLog("ice-bklvl=" + pwm_val);
                                }
                            }
                        } catch (Exception ex) {
                            LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
                        }

                        serial_mgr.DLP_ACK_NOTI((byte) 0xb0);
                    } else if (cmd == (byte) 0xc7) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc7);
                        // Accepted only after SetBucketPosition has set WaitCommandC7; otherwise
                        // it is logged as unexpected.
                        if (WaitCommandC7) {
                            WaitCommandC7 = false;
                            GotCommandC7 = true;
                            try {
                                CommandC7ResultCode = dat[0];
                                LogMachine.getInstance().AddLog("ICE-REV", "Bucket -> " + dat[0]);
                            } catch (Exception eN) {
                            }
                            LogMachine.getInstance().AddLog("ICE-REV", "Bucket OK");
                        } else LogMachine.getInstance().AddLog("ICE-REV", "0xC7 wrong!");

                    } else if (cmd == (byte) 0xb4) {
                        dat_B4 = null;
                        // -10 keeps the B4 retry from firing; dat_B4 being null stops it as well.
                        count_down_b4 = -10;
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK B4");
                    } else if (cmd == (byte) 0xb3) {
                        dat_B3 = null;
                        count_down_retry = -10;
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK B3 ICE 2");
                    } else if (cmd == (byte) 0xb5) {
                        // 0xB5 is the board asking for the saved percent, answered by
                        // SendLastPercent.
                        SendLastPercent();
                    } else if (cmd == (byte) 0xb6) {
                        // Resynchronises the TID counter with the board's last id, masked to
                        // 0..255.
                        serial_mgr.tid = dat[0] & 0x00ff;
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK B6 = " + serial_mgr.tid);
                    } else if (cmd == (byte) 0xb7) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack Push-Percent");
                    } else if (cmd == (byte) 0xbe) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBE");
                        // Only a two-byte reply carries a valve state: a first byte of 1 means ice
                        // and 2 means soda.
                        if (dat.length == 2) {
                            LogMachine.getInstance().AddLog("ICE-REV"," 0xBE " + String.format("0x%X:0x%X", dat[0], dat[1]));
                            if (dat[0] == 1) ice_valve_st = (int) dat[1];
                            else if (dat[0] == 2) soda_valve_st = (int) dat[1];
                        }
                    } else if (cmd == (byte) 0xc9) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc9);
                        // C9 turns a pending pay-release wait into finished.
                        if (noti_pay_wait) {
                            LogMachine.getInstance().AddLog("ICE-REV", "noti_pay_wait");
                            noti_pay_wait = false;
                            noti_pay_finish = true;
                        }
                        if (WaitCommandC9) {
                            WaitCommandC9 = false;
                            GotCommandC9 = true;
                            LogMachine.getInstance().AddLog("ICE-REV", "Bucket OK 0xC9 ");
                        } else LogMachine.getInstance().AddLog("ICE-REV", "0xC9 wrong!");
                        LogMachine.getInstance().AddLog("ICE-REV", "0xC9 Dat=" + dat[0]);
                    } else if (cmd == (byte) 0xb8) {
                        LogMachine.getInstance().AddLog("ICE-REV", "ACK 0xB8");
                    } else if (cmd == (byte) 0xc8) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc8);
                        LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xC8 " + dat[0]);
                        shutter_result = (int) dat[0];
                    } else if (cmd == (byte) 0xc5) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc5);
                        LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xC5 " + dat[0] + "|" + dat[1]);
                    } else if (cmd == (byte) 0xb9)
                    {
                        dat_b9 = null;
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xB9 ");
                    } else if (cmd == (byte) 0xc6)
                    {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xc6);
                        LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xC6 " + dat[0]);
                        // Soda fail number pushed outside the status poll. It replaces the polled
                        // value until the next status frame.
                        if ((__soda_fail_number_noti = (int) dat[0]) != soda_machine.fail_number) {
                            LogMachine.getInstance().AddLog("SODA-CTL", "Failnun = " + soda_machine.fail_number + " " + __soda_fail_number_noti);
                        }
                        soda_machine.fail_number = __soda_fail_number_noti;//0xC6 notific

                    } else if (cmd == (byte) 0xba) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBA ");
                    } else if (cmd == (byte) 0xbb) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBB ");
                        ice_last_string_status = new String(dat, 0, len);
                    } else if (cmd == (byte) 0xbd) {
                        LogMachine.getInstance().AddLog("ICE-REV", "Ack 0xBD ");
                        dat_BD = null;
                    } else if (cmd == (byte) 0xca) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xca);
                        // Deduplicated by TID: a repeated 0xCA with the same first byte is acked
                        // but not recorded. Bytes 1-2 hold tenths of a millilitre, so 1234 is
                        // recorded as 123.4 ml against the water material.
                        if (recv_tid_water != dat[0]) {
                            LogMachine.getInstance().AddLog("ICE-REV", "Noti 0xCA " + DeviceManager.enable_water_stock_use_flow);
                            recv_tid_water = dat[0];

                            int ml = common.GetShort(dat, 1);
                            float wal_f = ml / 10f;
                            LogMachine.getInstance().AddLog("ICE-REV", wal_f + " ml");
                            Recipe.getInstance().GetMaterial()
                                    .RecordMaterialFollowConfig(Recipe.getInstance().GetMaterial().GetMaterialWater(), 254, wal_f, 2000f);
                            DeviceManager.enable_water_stock_use_flow_ice = true;
                        } else {
                            LogMachine.getInstance().AddLog("ICE-REV", "Same tid=" + dat[0]);
                        }
                    } else if (cmd == (byte) 0xa0)
                    {
                        // 0xA0 is the board asking for the run state, answered by cmd_ack_A0.
                        cmd_ack_A0();
                    } else if (cmd == (byte) 0xa3) {
                    } else if (cmd == (byte) 0xbc) {
                    } else if (cmd == (byte) 0xbf) {
                        LogMachine.getInstance().AddLog("SODA-REC", "ACK 0xBF");
                    } else if (cmd == (byte) 0xcb) //Soda Ice Self Recovery result
                    {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xcb);
                        soda_self_recovery_result = dat[0];
                        if (dat.length > 1) {
                            LogMachine.getInstance().AddLog("SODA-REC", "Result=" + dat[0] + " type=" + dat[1]);
                            // A successful melt (type 2) re-enables the soda that SodaRecovery
                            // disabled when it started the melt.
                            if ((soda_self_recovery_type = dat[1]) == 1) {

                            } else if (soda_self_recovery_type == 2) {
                                if (soda_self_recovery_result == 1) {
                                    Recipe.getInstance().GetMaterial().__enable_material_user(1031, null, "enable from result melt success " + MainMenu.PrivateTag);
                                }
                            }
                        } else LogMachine.getInstance().AddLog("SODA-REC", "Result=" + dat[0]);
                        soda_self_recovery_type_last_update = common.GetDateNow();
                    } else if (cmd == (byte) 0xcc) {
                        serial_mgr.DLP_ACK_NOTI((byte) 0xcc);
                        LogMachine.getInstance().AddLog("ICE-TEST", "Result " + dat[0]);
                        __test_result_ice(dat[0] & 0xff);
                    } else if (cmd == 0x10)
                    {

                    } else LogMachine.getInstance().AddLog("ICE-REV", String.format("Unknow 0x%X", cmd));

                    // Every DLP frame, including unknown ones logged above, reaches datatrans so
                    // queued frames can be acked by command and length.
                    datatrans.ACK(cmd, dat.length);
                    return true;
                }
            } catch ( Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        } else LogMachine.getInstance().AddLog("ICE-REV", "CMD" + cmd + " Not ready");
        return true;
    }


    /**
     * Text for the last soda self-recovery result. Only language 2 tells results 1 and 2 apart,
     * adding the date when one is known; every other case uses text 800065.
     */
    public String GetStringSodaRecoveryResult( int lang) {
     if(lang ==2) {
         if(soda_self_recovery_result ==1) {
           if(soda_self_recovery_type_last_update!=null) {
             return DeviceManager.getInstanceLanguage().get_current_lang(800061).GetText()+" "+ common.GetDateString(soda_self_recovery_type_last_update);
           }
           return DeviceManager.getInstanceLanguage().get_current_lang(800062).GetText();
       }
        else if(soda_self_recovery_result ==2) {
            if(soda_self_recovery_type_last_update!=null) {
                return DeviceManager.getInstanceLanguage().get_current_lang(800063).GetText()+" "+ common.GetDateString(soda_self_recovery_type_last_update);
            }
            return DeviceManager.getInstanceLanguage().get_current_lang(800064).GetText();
        }


     }


     return DeviceManager.getInstanceLanguage().get_current_lang(800065).GetText();
    }
    /**
     * Only this one-argument form resets the disabled-but-working counter when entering
     * ICE_WORKING; the form with a by argument just logs and records the caller.
     */
    public void SetStage(ICE_STAGE_ENUM stg) {


        if(stg!=ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST) {
            if(stg==ICE_STAGE_ENUM.ICE_WORKING) {
                count_up_when_disable_but_ice_working=0;
            }
        }
        LogMachine.getInstance().AddLog("ICE-CTL","stg" + ice_stage + " >> " + stg);
        ice_stage=stg;
    }
    public void SetStage(ICE_STAGE_ENUM stg,String by) {
        LogMachine.getInstance().AddLog("ICE-CTL","stg" + ice_stage + " >> " + stg+ " by="+by);
        ice_stage=stg;
        save_by=by;
    }


    public ICE_STAGE_ENUM getStage() {
        return ice_stage;
    }

    /**
     * Named stages get short texts. ICE_WORKING shows the fail text and the periodic countdown;
     * the other stages show the enum name with the retry and test counters.
     */
    public String GetStage() {
        switch (ice_stage) {
            case ICE_NOT_READY:
                return "Not ready.";
            case ICE_INIT_E:
                return "initial";
            case ICE_SEND_CONFIGURE:
                return "Send configure";
            case ICE_WORKING:
                return getIceMachineFail(false) + " ( "+getIceMachineFail(true)+")["+ get_count_down_timeer_release_ice()+"]";
            case ICE_GOTO_RESTART:
                return "working";
            case ICE_IDLE_STG:
                return "idle";
            case ICE_GOTO_WORKING:
                return "Gotoworking";
        }
        return "# "+ice_stage+"["+RetryCountDown+","+CountDownDoingTest+"]"+getIceMachineFail(false) + " ( "+getIceMachineFail(true)+")";
    }


    /**
     * Sets the earliest time at which the working stage may re-enable a disabled soda; an existing
     * time is kept. Example: min 10 sets now plus 600000 ms.
     */
    public void SetTimeDisableSoda(long min,String by) {
     if(end_save_time==0) {
         end_save_time=System.currentTimeMillis()+(60*min*1000);
         Date dt=common.GetDateNow();
         dt.setTime(end_save_time);
         LogMachine.getInstance().AddLog("SODA-CTL","Set time open soda at "+common.GetDateTimeString(dt)+ " by="+by);
     }
    }

    /**
     * One control step per accepted tick: monitor lines, board readiness and restart, periodic
     * records, the ice stage case, then the soda stage case. After those come the pay and test
     * result handling and finally the frame retries. Results stored by NewCallback since the last
     * tick are consumed after the stage cases have run.
     */
    public void NewTrick() {

        Date dt = common.GetDateNow();
        dt.setTime(end_save_time);
        // No control runs while the firmware upgrade marker exists.
        if (common.checkFileFullPath("/mnt/sdcard/coffeevending/firmwares/ice_soda_need_upgrade")) {
            LogMachine.getInstance().SetMonitor(51, "Upgrading Upgrading");
            return;
        }

        LogMachine.getInstance().SetMonitor(51, "ICE  " + ice_stage + "[" + save_by + "] " +
                "count=" + CountDownDoingTest +
                " retry=" + RetryCountDown + "," + RetryLongCountDown + " version=" + __version +
                " int=" + __version_int + " cnt-timeout=" + count_down_ice_commu_timeout);
        LogMachine.getInstance().SetMonitor(52, "ICE  Fail=" + MachineFail + " weight="
                + current_weight + " temp=" + evaporator_exit_Temperature + " IceStatus=" + IceStatus
                + " AirbreakSwitch=" + AirbreakSwitch + " Make " + ICEMachineMake + " RunningResult " +
                "=\"" + getRunningResult(false) + "\" configured=" + configured + " " +
                "RetryCountForRelease=" + RetryCountForRelease);
        LogMachine.getInstance().SetMonitor(53, "ICE  Percent=" + Ice_Percent
                + " min=" + percent_min_to_disable + " max=" + percent_max_to_enable + " STA=" + save_percent_turnon +
                " SodaOn=" + common.GetDateTimeString(dt) + " sodabreak=" + count_down_delay_soda_alarm);

        // A version containing "N.N" is requested again.
        if (ignore_reboot && version.contains("N.N"))
            GetVersion();

        // A machine break stops all ice control for this tick, including retries.
        if (DeviceManager.machine_break) {
            LogMachine.getInstance().LogMon("ICE-CTL", " Break!!");
            return;
        }

        // Counts not-ready ticks; at zero the serial link is reinitialised and the count restarts
        // at 15*60. The ice menu stays off in the meantime.
        if (serial_mgr.BoardReady() == false) {
            if (count_board_ready > 0)
                count_board_ready--;
            if (count_board_ready == 0) {
                serial_mgr.SerialGotoInit();
                count_board_ready = 15 * 60;
                LogMachine.getInstance().AddLog("ICE-CTL", " Restart ICE machine!");
            }
            Recipe.getInstance().SetICEMenu(false, "Board not Ready ice");
        }

        if (count_down_15min > 0)
            count_down_15min--;
        // Appends one tab-separated snapshot of the ice and soda state, then reloads the interval.
        if (count_down_15min == 0) {
            common.WriteFileAppend("/cfg/ice_and_soda_part_record", String.format("%s\t%d\t%d\t%d\t%d\t%d\t%d\t%f\t%s",
                    common.GetDateTimeNow(), MachineFail, evaporator_exit_Temperature,
                    Ice_Percent, soda_machine.fail_number, soda_machine.probe1,
                    soda_machine.probe2, soda_machine.tempf, "" + soda_machine.full_carbonate));
            count_down_15min = 15 * 60;
        }

        if (mat_soda == null) {
            mat_soda = Recipe.getInstance().GetMaterial().GetDataWithID(1031);
            if (mat_soda != null) {
                mat_soda.__on_override = if_mat_override_soda;
            }
        }

        // Test mode runs the stage machine even when the board is not ready.
        if (serial_mgr.BoardReady() == true || set_test_ignore_get_status) {
            if (debug_ice)
                Log.v("ICE-CTL", "Ready. " + ice_stage + " version=" + version + " version " + version.length());

            // No version yet: ask for it on each tick, and after more than 20 unanswered ticks
            // flag the communication timeout.
            if (version.length() == 0) {
                GetVersion();
                if (count_down_ice_commu_timeout > 20) {
                    communication_working = false;
                    backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, " from main trick");
                } else
                    count_down_ice_commu_timeout++;
            } else {
                if (!DeviceManager.enable_soda_pump_timeout_self_recovery) {
                    // Soda pump self-recovery is enabled for versions 6010 to 6099 and from 7010
                    // up: 6015 qualifies, 6100 and 7005 do not. Nothing here turns it off again.
                    if ((__version_int >= 6010 && __version_int <= 6099) || __version_int >= 7010) {
                        DeviceManager.enable_soda_pump_timeout_self_recovery = true;
                        LogMachine.getInstance().AddLog("ICE-CTL", "Self-Recovery enable");
                    }
                }
                if (ice_stage == ICE_STAGE_ENUM.ICE_WORKING) {
                    if (count_down_get_status > 0) count_down_get_status--;
                    if (count_down_get_status == 0) {
                        count_down_get_status = 4;
                        ice_forth_get_status();
                    }
                } else {
                    if (count_down_get_status > 0)
                        count_down_get_status--;
                    if (count_down_get_status == 0) {
                        count_down_get_status = 10;
                        ice_forth_get_status();
                    }
                }
                count_board_ready = 30 * 60; // reset to restart board;
                switch (ice_stage) {
                    case ICE_WORKING: {

                        // The hook set here makes any later enable of the ice material run
                        // FixError.
                        if (mat_ice == null) {
                            mat_ice = Recipe.getInstance().GetMaterial().GetDataWithID(Material.MaterialID_ICE);
                            mat_ice.__onchange = __onchange;
                        }
                        if (count_down_check_test_upgrade > 0) count_down_check_test_upgrade--;
                        if (count_down_check_test_upgrade == 0) {
                            count_down_check_test_upgrade = -1;
                            if (common.LoadKey("loop_upgrade_test").contains("1")) {
                                loop_upgrade_test = true;
                                getInstance().OverrideUpgrade();
                            }
                        }
                        // When disabled, the stage moves to ICE_DISABLE, which does nothing per
                        // tick. Otherwise each working tick counts towards the timeout until a
                        // status frame resets it.
                        if (getInstance().ice_disable) {
                            SetStage(ICE_STAGE_ENUM.ICE_DISABLE);
                        } else {
                            count_down_ice_commu_timeout++;
                        }
                        Log.v("ICE-CTL", "timeout=" + count_down_ice_commu_timeout + " comeback=" + count_down_ice_commu_comeback);
                        if (set_test_ignore_get_status) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(false);
                            communication_working = true;
                        } else if (count_down_ice_commu_timeout > 13) {
                            communication_working = false;
                            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, " working->lost");
                            if (count_down_ice_commu_timeout < 15 && !set_test_ignore_get_status) {
                                Recipe.getInstance().GetMaterial().__disable_material_none_brew(9100, null, "communication timeout",
                                        backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend());
                            }
                            Recipe.getInstance().SetICEMenu(false, " communication timeout");
                            Ice_Percent = 0;
                            count_down_ice_commu_comeback = 0;
                            soda_machine.temp = 1000;
                            count_up_delay_close_soda = 45;
                        } else {
                            boolean user_disable = Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_ice, 0,
                                    Material.__INDEX_FOR_USER_DISABLE);

                            // Recovery from a lost link: re-enable only on the 61st or 62nd good
                            // tick, only if the ice works, no user disabled it, and its current
                            // disable reason is the communication timeout.
                            if (count_down_ice_commu_comeback > 60 && count_down_ice_commu_comeback < 63 &&
                                    user_disable == false && __ice_working() == true &&
                                    Material.__get_mat_error_code(mat_ice) == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend() &&
                                    Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_ice, 0, Material.__INDEX_FOR_ERROR_DISABLE)) {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(false);
                                Recipe.getInstance().GetMaterial().__enable_material_none_brew(9100, null, "enable working find");
                                Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "enable working find");
                            }
                            // Working ice whose material stays disabled without a user reason
                            // starts a recovery after 1200 ticks.
                            if (user_disable == false && __ice_working() == true && mat_ice.disable == true && machine_ice_running == true) {
                                count_up_when_disable_but_ice_working++;
                                if (count_up_when_disable_but_ice_working == 1200) {
                                    DeviceManager.getInstance().StatusLog("ICE:REC20");
                                    RecoveryStart(1, "ICE disable -> working." + count_up_when_disable_but_ice_working);
                                    count_up_when_disable_but_ice_working = 0;
                                }
                                if ((count_up_when_disable_but_ice_working % 5) == 0) {
                                    LogMachine.getInstance().AddLog("ICE-CTL", "CNT=checker=" + count_up_when_disable_but_ice_working);
                                }
                                LogMachine.getInstance().LogMon("ICE-CTL", "CNT=checker=" + count_up_when_disable_but_ice_working);
                                if (count_up_when_disable_but_ice_working == 1 || count_up_when_disable_but_ice_working == 888) {
                                    LogMachine.getInstance().AddLog("ICE-STG", "ice-disable -> goto ->" + count_up_when_disable_but_ice_working);
                                }
                            }
                            if (count_down_ice_commu_comeback < 600) count_down_ice_commu_comeback++;
                            communication_working = true;
                        }

                        if (soda_machine.tempf >= 2) {
                            if (count_down_delay_soda_alarm == 0) {
                                LogMachine.getInstance().AddLog("SODA-CTL", "temp just over 2.0");
                            }
                            count_down_delay_soda_alarm++;
                            if ((count_down_delay_soda_alarm % 5) == 0 &&
                                    (count_down_delay_soda_alarm / 5) > 0) {
                                LogMachine.getInstance().AddLog("SODA-CTL", "=>" + count_down_delay_soda_alarm);
                            }
                        } else {
                            count_down_delay_soda_alarm = 0;
                        }

                        if (mat_soda != null) {
                            soda_remaining = (int) mat_soda.Remaining;
                        }

                        // More than 150 hot ticks: disable the soda with the temperature code.
                        // When soda temp holds the 1000 marker, the communication code is used
                        // instead, and only while the link has been down for fewer than 17 ticks.
                        if ((soda_machine.tempf >= 2) && count_down_delay_soda_alarm > 150) {
                            count_up_delay_open_soda = 0;
                            if (mat_soda != null && mat_soda.disable == false) {
                                count_up_delay_close_soda = 45;
                            }
                            if (count_up_delay_close_soda == 45) {
                                if (soda_machine.temp != 1000) {
                                    if (mat_soda.disable == false)
                                        Recipe.getInstance().GetMaterial().__disable_material_none_brew(1031, null, "Temp more than 2C",
                                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.GetNumberSend());

                                    backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(true);
                                } else if (count_down_ice_commu_timeout < 17 && !set_test_ignore_get_status) {
                                    Recipe.getInstance().GetMaterial().__disable_material_none_brew(1031, null, "communication timeout",
                                            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend());
                                }
                            }
                            if (count_up_delay_close_soda < 60) {
                                count_up_delay_close_soda++;
                            }
                            // Leaves the ice stage switch for this tick, so the open counter below
                            // does not run while the soda is hot.
                            break;
                        } else {
                            count_up_delay_close_soda = 0;

                            // Timed re-enable: the soda is disabled but healthy, not disabled by a
                            // user, and the SetTimeDisableSoda time has passed.
                            if (Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_soda, 0, Material.__INDEX_FOR_USER_DISABLE) == false &&
                                    mat_soda.disable == true && __soda_working() == true && end_save_time < System.currentTimeMillis() && end_save_time > 0) {
                                count_up_delay_open_soda = 123;
                                LogMachine.getInstance().AddLog("SODA-CTL", "soda disable->working->goto->online time " + soda_machine.fail_number);
                                Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK...");
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(false);
                                end_save_time = 0;
                            }

                        }
                        // 120 cool ticks with working communication re-enable the soda.
                        if (count_up_delay_open_soda == 120 && soda_machine.fail_number == 0) {
                            Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK....");
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(false);
                        }
                        if ((count_up_delay_open_soda % 5) == 0 &&
                                (count_up_delay_open_soda / 5) > 0) {
                            LogMachine.getInstance().AddLog("SODA-CTL", "#>" + count_up_delay_open_soda + " commu=" + communication_working);
                        }
                        if (count_up_delay_open_soda < 122 && communication_working)
                            count_up_delay_open_soda++;
                    }
                    break;
                    case ICE_GOTO_RESTART:
                        serial_mgr.SerialGotoInit();
                        break;
                    // Start of bring-up: INIT, WAIT_ACK_E, ICE_SEND_PERCENT, ICE_SEND_CONFIGURE,
                    // ICE_SEND_CONFIG, ICE_SELF_TEST, ICE_WORKING, one step per tick. Each step
                    // waits until the flash check has passed.
                    case ICE_INIT_E:
                    case ICE_NOT_READY: {
                        if (MachineShedule.verify_flash_ok) {
                            mat_soda = Recipe.getInstance().GetMaterial().GetDataWithID(1031);
                            common.RotationLogSetting("/sodalog/", 40);
                            wait_mcu_ack = false;
                            Recipe.getInstance().SetICEMenu(false, "ice init");
                            // A saved disable stops the ice on the board and parks the stage.
                            if (common.LoadKey("ice_disable").contains("1")) {
                                ice_disable = true;
                                IceStop(" disable ");
                                MachineUpdate();
                                SetStage(ICE_STAGE_ENUM.ICE_DISABLE);
                                DeviceManager.getInstance().StatusLog("ICE:DIS");
                            } else {
                                ice_disable = false;
                                SetTID(true);
                                count_down_check_test_upgrade = 60;
                                communication_working = false;
                                // MachineUpdate sends 0xA4, and WAIT_ACK_E waits up to 7 ticks for
                                // its ack before starting over.
                                count_down_wait_mcu_ack = 7;
                                SetStage(ICE_STAGE_ENUM.WAIT_ACK_E);
                                LogMachine.getInstance().AddLog("ICE-STG", "WAIT_ACK_E");
                                IceStart(" enable");
                                MachineUpdate();
                            }
                        } else {
                            LogMachine.getInstance().LogMon("ICE-STG", "verify_flash_ fail !!!");
                        }
                    }
                    break;

                    case ICE_IDLE_STG:
                        break;

                    case ICE_SEND_CONFIG: {
                        LogMachine.getInstance().AddLog("ICE-STG", "__version_int=" + __version_int);
                        // Boards below 5025 do not get the 0xBD machine config.
                        if (__version_int >= 5025) {
                            SendMachineConfig(true);
                        }
                        SetStage(ICE_STAGE_ENUM.ICE_SELF_TEST);
                    }
                    break;

                    case ICE_SELF_TEST:
                        // The stage is set to working before SelfTest is sent, so the 0xC3 result
                        // arrives while working and moves the stage to ICE_SELF_TEST_END.
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        count_up_delay_close_soda = 0;
                        SelfTest(" self-test stg");
                        break;


                    case ICE_GOTO_WORKING:
                        IceStart("re-");
                        MachineUpdate();
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_GOTO_WORKING");
                        break;


                    case ICE_DISABLE:
                        break;
                    // Each wait that runs out increments the timeout count, and the communication
                    // timeout is raised once the count exceeds 4.
                    case WAIT_ACK_E: {
                        if (wait_mcu_ack == true) {
                            wait_mcu_ack = false;
                            SetStage(ICE_STAGE_ENUM.ICE_SEND_PERCENT);
                            count_down_ice_commu_timeout = 0;
                        } else {
                            count_down_wait_mcu_ack--;
                            if (count_down_wait_mcu_ack == 0) {
                                SetStage(ICE_STAGE_ENUM.ICE_INIT_E);
                                count_down_ice_commu_timeout++;
                                if (count_down_ice_commu_timeout > 4)
                                    backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, "not ack");
                            }
                        }
                    }
                    break;
                    case ICE_SEND_PERCENT:
                        if (MachineShedule.verify_flash_ok) {
                            SetTID(true);
                            SetStage(ICE_STAGE_ENUM.ICE_SEND_CONFIGURE);
                            // Sends the saved percent with its age, so the board resumes from it.
                            SendLastPercentPush();
                            LogMachine.getInstance().AddLog("ICE-STG", "ICE_SEND_PERCENT");
                            count_down_ice_commu_timeout = 0;
                        } else {
                            LogMachine.getInstance().LogMon("ICE-STG", "verify_flash_ fail !!!");
                        }
                        break;

                    case ICE_SEND_CONFIGURE:
                        if (MachineShedule.verify_flash_ok) {
                            SetStage(ICE_STAGE_ENUM.ICE_SEND_CONFIG);
                            // setting is created here, so SendConfiguration needs this stage to
                            // have run.
                            setting = new IceMachineSetting();
                            setting.loadConfig();
                            try {
                                Recipe.getInstance().SetICEMenu(true, "ICE_SEND_CONFIGURE");
                            } catch (Exception ex) {
                            }
                            GetLastTID();
                        } else {
                            LogMachine.getInstance().LogMon("ICE-STG", "verify_flash_ fail !!!");
                        }
                        break;
                    // A failed or missing self-test result waits up to 80 ticks, then retries
                    // through the ice-soda self-test loop.
                    case ICE_SELF_TEST_END: {
                        LogMachine.getInstance().AddLog("ICE-CTL", "self_test_result = " + self_test_result + " count=" + count_down_wait_result);
                        if (self_test_result == true) {
                            SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        } else {
                            if (count_down_wait_result > 0)
                                count_down_wait_result--;
                            if (count_down_wait_result == 0) {
                                count_down_wait_result = -1;
                                LogMachine.getInstance().AddLog("ICE-CTL", "Self-test timeout retry 2");
                                SetStage(ICE_STAGE_ENUM.ICE_SODA_SELF_TEST);
                            }
                        }
                    }
                    break;


                    case ICE_TESTING:
                        TestIce(120);
                        LogMachine.getInstance().AddLog("ICE-STG", "Test ICE 120 ICE_TESTING");
                        SetStage(ICE_STAGE_ENUM.ICE_TEST_WAIT_RESULT);
                        break;
                    case ICE_TEST_WAIT_RESULT:
                        break;
                    case ICE_GOTO_RESTART_AND_WORKING:
                        // Stop now, then start again on the next tick through ICE_GOTO_WORKING.
                        MachineAreStop();
                        SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING);
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_GOTO_RESTART_AND_WORKING");
                        break;

                    // Test fault path: 3*60 ticks in test mode and 10*60 otherwise, then the
                    // shared count stage.
                    case ICE_FAIL_DOING_TEST:
                        if (setTestMachineFail)
                            CountDownDoingTest = 3 * 60;
                        else
                            CountDownDoingTest = 10 * 60;
                        count_down_ice_commu_comeback = 2;
                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " doing_test");
                        break;
                    case ICE_FAIL_DOING_TEST_COUNT: {
                        if (CountDownDoingTest > 0) {
                            CountDownDoingTest--;
                            Recipe.getInstance().SetICEMenu(false, "Test-Recovery = " + MachineFail + " cnt=" + CountDownDoingTest);
                        }

                        // From a start of 600 or more, the fault is fixed with the restart flag at
                        // 570 and the machine state resent at 540. A shorter count never passes
                        // these values and skips both steps.
                        if (CountDownDoingTest == (10 * 60 - 30)) {
                            ice_fix_restart_flag = true;
                            FixError("ICE_FAIL_DOING_TEST_COUNT");
                            LogMachine.getInstance().AddLog("ICE-RECO", "FixError");
                        }
                        if (CountDownDoingTest == (10 * 60 - 60)) {
                            MachineUpdate();
                            LogMachine.getInstance().AddLog("ICE-RECO", "MachineStart");
                        }
                        if (CountDownDoingTest == 1) {
                            LogMachine.getInstance().AddLog("ICE-RECO", "pay-ice-valve=" + pay_valve_ice);
                        }

                        // A passed self-test shortens the wait before the test pay.
                        if (ice_just_self_test_flag && self_test_result &&
                                DeviceManager.getInstance().IsIdlePage() && CountDownDoingTest > (10 * 60 - 80)) {
                            // Allowed only while the count is above 520 and the idle page shows.
                            CountDownDoingTest = 20;
                            ice_just_self_test_flag = false;
                            LogMachine.getInstance().AddLog("ICE-RECO", "self-test->20");
                        }
                        LogMachine.getInstance().AddLog("ICE-RECO", "Countdown test ice = " + CountDownDoingTest + " main=" + DeviceManager.getInstance().IsIdlePage());
                        // At zero the test pay waits for the idle page. It pays pay_valve_ice
                        // grams, or 80 when none is set, then waits for the result in
                        // ICE_FAIL_DOING_TEST_WAIT.
                        if (CountDownDoingTest == 0) {
                            if (DeviceManager.getInstance().IsIdlePage()) {
                                CountDownDoingTest = -1;
                                LogMachine.getInstance().AddLog("ICE-RECO", "pay-valve=" + pay_valve_ice);
                                if (pay_valve_ice > 0) {
                                    OutIce(pay_valve_ice, 10);
                                    SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 1");
                                    UpdateTID();
                                } else {
                                    pay_valve_ice = 80;
                                    OutIce(80, 10);
                                    SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 2");
                                    UpdateTID();
                                }
                            }
                        } else if (CountDownDoingTest < 0) {
                            if (DeviceManager.getInstance().IsIdlePage()) {
                                CountDownDoingTest--;

                                if (CountDownDoingTest < -5) {
                                    CountDownDoingTest = -1;
                                    LogMachine.getInstance().AddLog("ICE-RECO", "valve=" + pay_valve_ice + "|" + CountDownDoingTest);
                                    if (pay_valve_ice > 0) {
                                        OutIce(pay_valve_ice, 10);
                                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 3");
                                        UpdateTID();
                                    } else {
                                        pay_valve_ice = 80;
                                        OutIce(80, 10);
                                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_WAIT, "ice 4");
                                        UpdateTID();
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case ICE_FAIL_DOING_TEST_WAIT:
                        TrickWaitRecovery();
                        break;

                    case ICE_TEST_RELEASE_RETRY:
                        LogMachine.getInstance().AddLog("ICE-STG", "RETRY " + RetryCountForRelease);
                        // Five retries at most: each pass either gives up to ICE_TEST_ERROR or
                        // stops the machine and reloads the release wait.
                        if (RetryCountForRelease > 0) RetryCountForRelease--;
                        if (RetryCountForRelease == 0) SetStage(ICE_STAGE_ENUM.ICE_TEST_ERROR);
                        else {
                            SetStage(ICE_STAGE_ENUM.ICE_TEST_STOP_MACHINE);
                            RetryCountDown = DefaultRetryCountDown;
                        }
                        break;
                    case ICE_TEST_STOP_MACHINE:
                        Restart();
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_TEST_STOP_MACHINE");
                        SetStage(ICE_STAGE_ENUM.ICE_TEST_ERROR);
                        break;
                    case ICE_TEST_START_MACHINE:
                        MachineUpdate();
                        LogMachine.getInstance().AddLog("ICE-STG", "ICE_TEST_START_MACHINE");
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING);
                        break;
                    case ICE_TEST_COUNT_TO_RELEASE:
                        // Waits RetryCountDown ticks, then sends a 120 g test; a success moves the
                        // stage on to ICE_TEST_START_MACHINE.
                        if (RetryCountDown > 0) RetryCountDown--;
                        if (RetryCountDown == 0) {
                            RetryCountDown = -1;
                            TestIce(120);
                        }
                        break;
                    case ICE_TEST_FAIL_RECOVERY_COUNT:
                        if (setTestMachineFail)
                            CountDownDoingTest = 3 * 60;
                        else
                            CountDownDoingTest = 30 * 60;
                        Recipe.getInstance().SetICEMenu(false, "Recovery = " + MachineFail);
                        SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " recovery");
                        break;
                    // A working ice leaves ICE_TEST_ERROR at once. Otherwise the 30*60 countdown
                    // fixes the fault after 30 ticks, resends the machine state after 60, and at
                    // zero starts a new recovery with a 1200-tick wait.
                    case ICE_TEST_ERROR:
                        if (__ice_working()) {
                            SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING, "ice working");
                        } else {
                            Recipe.getInstance().SetICEMenu(false, "ICE_TEST_ERROR =" + RetryLongCountDown);
                            if (RetryLongCountDown > 0) RetryLongCountDown--;
                            if (RetryLongCountDown == (30 * 60 - 30)) {
                                ice_fix_restart_flag = true;
                                FixError("ICE_TEST_ERROR");
                            }
                            if (RetryLongCountDown == (30 * 60 - 60)) {
                                MachineUpdate();
                            }
                            if (RetryLongCountDown == 1) {
                                LogMachine.getInstance().AddLog("ICE-RECO", "one hour");
                            }

                            if (RetryLongCountDown == 0) {
                                recovery_start(1, " one hour.", 1200);
                            }
                        }
                        break;

                    case ICE_SODA_RESTART_STATE:
                        MachineUpdate();
                        SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING);
                        break;

                    // Self-test loop entered after a failed self-test. It repeats every 80 ticks
                    // until an awaited 0xC3 moves the stage to ICE_SELF_TEST_END.
                    case ICE_SODA_SELF_TEST:
                        SelfTest(" ice-soda stage self test");
                        count_down_wait_result = 80;
                        SetStage(ICE_STAGE_ENUM.ICE_SODA_SELF_TESTING);
                        break;
                    case ICE_SODA_SELF_TESTING: {
                        if (count_down_wait_result > 0) count_down_wait_result--;
                        if (count_down_wait_result == 0) {
                            count_down_wait_result = -1;
                            LogMachine.getInstance().AddLog("ICE-CTL", "Self-test timeout retry");
                            SetStage(ICE_STAGE_ENUM.ICE_SODA_SELF_TEST);
                        }
                    }
                    break;
                    // Stages with no case, such as ICE_GOTO_START or ICE_WAIT_PERCENT, fall back
                    // to working.
                    default:
                        SetStage(ICE_STAGE_ENUM.ICE_WORKING, "case default " + ice_stage);
                        break;
                }
                switch (soda_stage) {
                    case SODA_RUNNING:
                        if (mat_soda != null) {
                            if (count_up_debug_soda_running == 0) {
                                LogMachine.getInstance().LogMon("SODA-CTL", "Temp=" + soda_machine.tempf + "Fail=" + soda_machine.fail_number + " dis=" + mat_soda.disable + " comm=" + communication_working);
                            }
                            if ((++count_up_debug_soda_running) > 60) count_up_debug_soda_running = 0;

                            // A hot or failing soda is left alone here; the working stage handles
                            // the temperature.
                            if (soda_machine.tempf >= 2 || soda_machine.fail_number != 0) {

                            } else {
                                if (mat_soda.disable == true && communication_working) {
                                    LogMachine.getInstance().LogMon("SODA-CTL", "CNT-checker=" + count_down_soda_check_fail_number);
                                    if (count_down_soda_check_fail_number > 0) {
                                        count_down_soda_check_fail_number--;
                                    }
                                    if (count_down_soda_check_fail_number == 0) {
                                        // A healthy but disabled soda is re-enabled every 7*60
                                        // ticks unless a user disabled it.
                                        count_down_soda_check_fail_number = 60 * 7; // push enable soda.
                                        boolean user = Recipe.getInstance().GetMaterial().
                                                GetDisableMaterial(mat_soda, 0, Material.__INDEX_FOR_USER_DISABLE);
                                        LogMachine.getInstance().AddLog("SODA-CTL", "user=" + user);
                                        if (!user) {
                                            Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK..!");
                                        }
                                    }
                                }
                            }
                            if (mat_soda.disable == false) {
                                count_down_soda_check_fail_number = 60 * 7;
                            }
                        }
                        break;


                    case SODA_DISABLE:
                        break;
                    case SODA_RECOVERY_START:
                        SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " goto");
                        break;
                    // Self-recovery wait: up to 120 ticks for the 0xCB result. A success
                    // re-enables the soda and restarts the board; a failure or a timeout returns
                    // to the test count with a 30*60 wait.
                    case SODA_SELF_RECOVERY_WAIT_RESULT: {
                        count_down_soda_recovery_pump = 60 * 5;
                        if (count_down_soda_recovery_wait > 0) count_down_soda_recovery_wait--;
                        if (count_down_soda_recovery_wait == 0) {
                            count_down_soda_recovery_pump = 30 * 60;
                            SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " timeout wait result");
                        }
                        if (soda_self_recovery_result != -1) {
                            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.OnEvent(false, "test");
                            LogMachine.getInstance().AddLog("SODA_CTL", "RecResult=" + soda_self_recovery_result);
                            if (soda_self_recovery_result == 1) {
                                boolean user = Recipe.getInstance().GetMaterial().
                                        GetDisableMaterial(mat_soda, 0, Material.__INDEX_FOR_USER_DISABLE);
                                LogMachine.getInstance().AddLog("SODA-CTL", "user=" + user);
                                if (!user) {
                                    Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "OK..");
                                    ForceRestart();
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " recovery OK");
                                }
                                count_up_soda_test_time = 0;
                            } else {
                                count_down_soda_recovery_pump = 30 * 60;
                                SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " recovery FAIL");
                            }
                        }
                    }
                    break;
                    // Counts only on the idle page. At zero it either asks the board to
                    // self-recover or runs the soda valve for a configured time and checks the
                    // outcome afterwards.
                    case SODA_RECOVERY_DOING_TEST_COUNT: {
                        LogMachine.getInstance().LogMon("SODA-CTL", "test cnt=" + count_down_soda_recovery_pump);

                        if (DeviceManager.getInstance().IsIdlePage()) {
                            if (count_down_soda_recovery_pump > 0) {
                                count_down_soda_recovery_pump--;
                            } else {
                                if (DeviceManager.enable_soda_pump_timeout_self_recovery) {
                                    SodaRecovery(1);
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_SELF_RECOVERY_WAIT_RESULT, " test");
                                    count_down_soda_recovery_wait = 60 * 2;
                                } else {
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_FIX, " test");
                                    count_down_soda_recovery_wait = 60;
                                    count_down_soda_recovery_pump = 0;
                                    int sec = common.LoadKeyInt("./cfg/soda_recovery_pay_sec", 100);
                                    // Seconds outside 10..200 fall back to 130.
                                    if (sec < 10 || sec > 200) sec = 130;
                                    DeviceManager.getInstance().StatusLog("SODA:TEST");
                                    // With NozzleLocationStep 1 the arm is moved before the valve
                                    // opens; otherwise the valve is opened directly.
                                    if (HardwareChannel.NozzleLocationStep == 1) {
                                        CoffeeControl.getInstance().add_cmd("arm_id=4,arm_position=posi_extra_14");
                                        CoffeeControl.getInstance().add_cmd("sleep=4,valve_on=" + sec);
                                    } else {
                                        CoffeeControl.getInstance().ValveOn(1, sec);
                                    }
                                }
                            }
                        }
                    }
                    break;
                    case SODA_RECOVERY_FIX:
                        LogMachine.getInstance().LogMon("SODA-CTL", "fix cnt=" + count_down_soda_recovery_wait);
                        if (DeviceManager.getInstance().IsIdlePage()) {
                            if (count_down_soda_recovery_wait > 0)
                                count_down_soda_recovery_wait--;
                            // After the fix wait, the board is rebooted with the soda flag set, so
                            // its version frame returns here to SODA_RECOVERY_WAIT.
                            if (count_down_soda_recovery_wait == 0) {
                                LogMachine.getInstance().AddLog("SODA-CTL", " FIX for soda");
                                soda_fix_restart_flag = true;
                                ForceRestart();
                                count_down_soda_recovery_wait = 30;
                                SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_WAIT, " wait result");
                                DeviceManager.getInstance().StatusLog("SODA:RE2");
                            }
                        }
                        break;
                    // After the restart, an unresolved pump timeout starts another test in 60*5
                    // ticks; otherwise the soda goes back to running.
                    case SODA_RECOVERY_WAIT:
                        LogMachine.getInstance().LogMon("SODA-CTL", "wait cnt=" + count_down_soda_recovery_wait);
                        if (DeviceManager.getInstance().IsIdlePage()) {
                            if (count_down_soda_recovery_wait > 0)
                                count_down_soda_recovery_wait--;
                            if (count_down_soda_recovery_wait == 0) {
                                if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.GetEventHappend()) {
                                    LogMachine.getInstance().AddLog("SODA-CTL", "happend");
                                    count_down_soda_recovery_pump = 60 * 5;
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_DOING_TEST_COUNT, " test again");
                                    DeviceManager.getInstance().StatusLog("SODA:FF");
                                } else {
                                    LogMachine.getInstance().AddLog("SODA-CTL", "ok");
                                    MachineUpdate();
                                    SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " running");
                                    Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.SODA_CHANNEL, "by recovery");
                                    DeviceManager.getInstance().StatusLog("SODA:OK");
                                }
                            }
                        }
                        break;
                    case SODA_DELAY_GOTO_START:
                        if (count_down_delay_for_cancel_to_start > 0) count_down_delay_for_cancel_to_start--;
                        if (count_down_delay_for_cancel_to_start == 0) {
                            MachineUpdate();
                            SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " cancel melt");
                            Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "Cancel melt");
                        }
                        break;
                    // Unknown soda stages, including ice stage values, fall back to running.
                    default:
                        SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING, " default");
                        break;
                }
            }

            // Release loop for the queued portions. Each slot is sent with OutIce, then the loop
            // waits for the A2 ack before moving on, and a slot is resent if its time runs out
            // first. Example: PayIce(200, 8) queues 90 and 110; 90 goes out at once with 28 ticks,
            // and after its ack 110 waits 28 more ticks, unless a success status shortens that to
            // 2.
            if (release_ice == true) {
                if (debug_ice)
                    Log.v("ICE-CTL", "DLP pay ice" + count_sec + " Gram = " + gram[count_index]);
                if (count_sec <= 0) {
                    if (gram[count_index] > 0) {
                        AddTextToList("DLP ICE " + count_index + " [ " + gram[count_index] + " , " + sec[count_index] + " ]");
                        // On simulated hardware no frame is sent and the loop steps straight to
                        // the next slot.
                        if (DeviceManager.getInstance().isSimHardward()) {
                            count_index++;
                        } else {
                            LogMachine.getInstance().AddLog("ICE-STG", "ICE OUT " + gram[count_index] + " gram " + sec[count_index] + " sec");
                            OutIce(gram[count_index], sec[count_index]);
                            count_sec = sec[count_index] + 20;
                            ReloadTestICE();
                        }
                    } else {
                        // A zero slot ends the release, and Clear sends the original-mode clear
                        // command.
                        release_ice = false;
                        gram = null;
                        sec = null;
                        isRelease_ice_done = true;
                        if (debug_ice) Log.v("ICE-CTL", "ICE release done!");
                        Clear();
                    }
                } else {
                    count_sec--;
                    if (debug_ice)
                        Log.v("ICE-CTL", " count-sec=" + count_sec + " retry " + count_down_retry);
                    if (pay_ice_ok == true) {
                        if (debug_ice) Log.v("ICE-CTL", " bonus 10 month!!! " + count_index);
                        count_index++;
                        LogMachine.getInstance().AddLog("ICE-STG", "pay ok");
                        if (gram[count_index] == 0) {
                            count_sec = 20;
                        } else {
                            count_sec = sec[count_index] + 20;
                        }
                        pay_ice_ok = false;
                        count_down_retry = -15;
                    }
                }
            }

            // Pay results from 0xC1, handled one tick after they arrive. Success marks the ice
            // ready and records the recovery pay as passed. Failures set a fault code (2 gives 3,
            // 11 gives 15, 13 gives 201, 14 gives 202) and record the recovery pay as failed,
            // while 9 only marks dispensing.
            if (WaitResultPayICE) {
                if (PayICEStatus == 1) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out success");
                    ice_record_count_down = 3;
                    Log.v("ICE-CTL", " >>>>> ICE success");
                    count_sec = 2;
                    RunningResult = 2;
                    IceReady = true;
                    WaitResultPayICE = false;
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = true;
                    AddTextToList("ICE mode DLP Success  ");
                    reset_to_normal();
                } else if (PayICEStatus == 2) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out fail");
                    ice_record_count_down = 3;
                    Log.v("ICE-CTL", " >>>>> ICE fail");
                    SetMachineFail(3);
                    AddTextToList("ICE mode DLP fail  ");
                    DeviceManager.getInstance().StatusLog("ICET:PF");
                    RunningResult = 3;
                    CoundOownToCloseICE = 2;
                    WaitResultPayICE = false;
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                } else if (PayICEStatus == 9) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Solenoid open");
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE icing");
                    if (RunningResult != 1) AddTextToList("ICE mode DLP ICING  ");
                    RunningResult = 1;
                } else if (PayICEStatus == 11) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Switch not found.");
                    SetMachineFail(15);
                    DeviceManager.getInstance().StatusLog("ICE:E:SW");
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                } else if (PayICEStatus == 13) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Shutter open err.");
                    SetMachineFail(201);
                    DeviceManager.getInstance().StatusLog("ICE:E:OP");
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                } else if (PayICEStatus == 14) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Shutter close err.");
                    SetMachineFail(202);
                    DeviceManager.getInstance().StatusLog("ICE:E:CL");
                    pay_result_return = PayICEStatus;
                    got_recovery = true;
                    pay_recovery_ok = false;
                }
                // Cleared even when the status matched no case, so when both pay waits are set
                // only this first block sees the status.
                PayICEStatus = 0;
            }
            if (WaitResultPayICE2) {
                if (PayICEStatus == 1) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out success");
                    ice_record_count_down = 3;
                    Log.v("ICE-CTL", " >>>>> ICE success");
                    count_sec = 2;
                    RunningResult = 2;
                    WaitResultPayICE2 = false;
                    AddTextToList("ICE mode DLP Success  ");
                    IceReady = true;
                    reset_to_normal();
                } else if (PayICEStatus == 2) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "ICE out fail");
                    ice_record_count_down = 3;
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE fail");
                    SetMachineFail(3);
                    AddTextToList("ICE mode DLP fail  ");
                    RunningResult = 3;
                    CoundOownToCloseICE = 2;
                    WaitResultPayICE2 = false;
                } else if (PayICEStatus == 9) {
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE icing");
                    if (RunningResult != 1) AddTextToList("ICE mode DLP ICING  ");
                    RunningResult = 1;
                } else if (PayICEStatus == 11) {
                    LogMachine.getInstance().AddLog("ICE-PAY", "Switch not found.");
                    SetMachineFail(15);
                }
                PayICEStatus = 0;
            }

            // Test results from 0xC4. A success ends the test wait and, from
            // ICE_TEST_COUNT_TO_RELEASE, restarts the machine.
            if (WaitResultTestICE) {
                if (TestICEStatus == 1) {
                    LogMachine.getInstance().AddLog("ICE-TEST", "ICE out test success");
                    ice_record_count_down = 3;
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE test success");
                    count_sec = 0;
                    RunningResult = 2;
                    WaitResultTestICE = false;
                    AddTextToList("ICE test DLP Success  ");
                    DeviceManager.getInstance().StatusLog("ICE:P");
                    RetryCountForRelease = 5;
                    ReloadTestICE();
                    LogMachine.getInstance().AddLog("ICE-TEST", "Test OK " + get_ice_stage());
                    if (get_ice_stage() == ICE_STAGE_ENUM.ICE_TEST_COUNT_TO_RELEASE) {
                        SetStage(ICE_STAGE_ENUM.ICE_TEST_START_MACHINE);
                    }
                    reset_to_normal();
                } else if (TestICEStatus == 2) {
                    LogMachine.getInstance().AddLog("ICE-TEST", "ICE out test fail");
                    ice_record_count_down = 3;
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE test fail");
                    RunningResult = 3;
                    DeviceManager.getInstance().StatusLog("ICE:F");
                    AddTextToList("ICE Test fail  ");
                    ReloadTestICE();
                    WaitResultTestICE = false;
                    LogMachine.getInstance().AddLog("ICE-TEST", "Test fail " + get_ice_stage());
                    // A failed test sets ice_test_error, which makes IceWorking report true until
                    // a later success clears it.
                    ice_test_error = true;

                } else if (TestICEStatus == 9) {
                    if (debug_ice) Log.v("ICE-CTL", " >>>>> ICE test icing");
                    RunningResult = 1;
                }
                TestICEStatus = 0;
            }

        } else {
            // Board not ready: the version and the matched config are forgotten, so both are
            // rebuilt after the board comes back.
            version = "";
            current_config = null;
        }

        if (serial_mgr.BoardReady()) {
            // Matches the override config once a version is known, and retries on each tick until
            // an entry matches.
            if (current_config == null) {
                if (debug_ice) Log.v("ICE-CTL", " version " + version + " ice_list " + ice_list);
                if (version.length() > 0 && ice_list != null) {
                    UpdateConfigureIce(version);
                }
            }
            if (count_down_ice_to_state > 0)
                count_down_ice_to_state--;
            // The bucket returns to the release position 30 ready ticks after IceReadyPosition.
            if (count_down_ice_to_state == 0) {
                count_down_ice_to_state = -1;
                SetBucketPosition(BUCKET_POSITION_E.BUCKET_RELEASE_ICE_E);
            }

            if (count_down_reset_stock_soda > 0) {
                count_down_reset_stock_soda--;
                LogMachine.getInstance().LogMon("SODA-RESET", "reset = " + count_down_reset_stock_soda);
            }
            if (count_down_reset_stock_soda == 1) {
                LogMachine.getInstance().AddLog("SODA-RESET", "reset stock.");
            }

            // Saves the percent only while the link works, so a stale value is not written during
            // a loss.
            if (communication_working) {
                if (count_percent_save > 0) {
                    count_percent_save--;
                    Log.v("ICE-CTL", "count_percent_save = " + count_percent_save);
                }
                if (count_percent_save == 0) {
                    count_percent_save = 60 * 2;
                    common.WriteFile("/cfg/last_percent_save", "" + Ice_Percent);
                    common.WriteFile("/cfg/lasttime_percent_save", "" + System.currentTimeMillis() / 1000);
                }
            }

            // B4 retry: counts down from 2 and resends once; an ack that arrives in time nulls
            // dat_B4 first.
            if (dat_B4 != null) {
                if (count_down_b4 > 0)
                    count_down_b4--;
                else {
                    LogMachine.getInstance().AddLog("ICE-RTY", "Retry B4");
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B4, 2);
                    dat_B4 = null;
                    count_down_b4 = 2;
                }
            }

            // Pay retry: B3 is resent before A2, each only once, with five bytes when the TID is
            // on.
            if (count_down_retry > 0) {
                count_down_retry--;
            } else if (count_down_retry == 0) {
                count_down_retry = -5;
                if (!DeviceManager.getInstance().isSimHardward()) {
                    if (dat_B3 != null) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "pay time out B3");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_B3, tid_enable ? 5 : 4);
                        dat_B3 = null;
                    } else if (dat_A2 != null) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "pay time out A2");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A2, tid_enable ? 5 : 4);
                        dat_A2 = null;
                    } else {
                        LogMachine.getInstance().AddLog("ICE-RTY", "pay time out");
                    }
                }
            }


            // Single 0xB9 retry after 5 ticks unless the ack has cleared dat_b9.
            if (dat_b9 != null) {
                if (count_down_retry_b9 > 0) count_down_retry_b9--;
                if (count_down_retry_b9 == 0) {
                    count_down_retry_b9 = -1;
                    LogMachine.getInstance().AddLog("ICE-RTY", "retry  0xB9");
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat_b9, 1);
                    dat_b9 = null;
                }
            }
            // The A4 and BD retries resend once when their counters reach zero; the frames stay
            // stored until acked.
            if (dat_A4 != null) {
                if (dat_A4_Count > 0) {
                    dat_A4_Count--;

                    if (dat_A4_Count == 0) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "retry  0xA4");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A4, dat_A4_len);
                    }
                }
            }

            if (dat_BD != null) {
                if (count_DB > 0) {
                    count_DB--;
                    if (count_DB == 0) {
                        LogMachine.getInstance().AddLog("ICE-RTY", "retry  0xBD");
                        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_BD, len_BD);
                    }
                }
            }
            datatrans.Trick1Sec(); // 1 second trick.

        }
    }
    /**
     * Saves percent 1 with save time 1, so the next push reports an age of the current epoch
     * seconds minus 1. It then restarts bring-up and re-enables the ice.
     */
    public void ResetPercent()
    {
        count_percent_save  = 120;
        // set
        common.WriteFile("/cfg/last_percent_save", "1");
        common.WriteFile("/cfg/lasttime_percent_save",""+"1");
        SetStage(ICE_STAGE_ENUM.ICE_INIT_E," Reset percent");
        Recipe.getInstance().GetMaterial().__enable_material_none_brew(Material.MaterialID_ICE,null,"Reset percent ICE");
    }
    /**
     * Saves the given percent with the current time, so its pushed age is close to 0.
     */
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


    /**
     * Manual control frames put 1 for start and 2 for stop in byte 1; no retry is kept for them.
     */
    public void PeelCTL(boolean start)
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xa8;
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
        // Two-byte time value after 0xAB.
        byte[] dat2;
        dat2 = new byte[5];
        dat2[0] = (byte)0xab;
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
        // Arms the handling of the 0xC3 result and clears the previous result, so the self-test
        // end stage does not see an old pass.
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xa3;
        Log.v("ICE-CTL", "NEW: SelfTest");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
        wait_noti_C3 = true;
        ice_just_self_test_flag = false;
        self_test_result = false ;
        LogMachine.getInstance().AddLog("ICE-CTL", "self-test ="+by);
    }

    /**
     * Marks the request, so the version reply is not taken for a board restart.
     */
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
        // The 0xAD reply sets current_weight in NewCallback.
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

    public boolean ACK_B4()
    {
        return dat_B4 == null ;
    }

    /**
     * Sends 0xB4 [position 1 to 4] with one retry after 2 ticks; the board's 0xC7 notification
     * reports the outcome later. Nothing is sent unless the board is ready.
     */
    public void SetBucketPosition(BUCKET_POSITION_E bk)
    {
        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xb4;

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
                    dat[1] = 0x3; // Bucket Start loop test
                    break;
                case BUCKET_STOP_LOOP_TEST:
                    dat[1] = 0x4; // Bucket Stop loop test
                    break;
                default:
                    dat[2] = 0x4; // Bucket Stop loop test
                    break;
            }
            LogMachine.getInstance().AddLog("ICE-CTL", "Bucket "+bk);
            Log.v("ICE-CTL", "NEW: SetBucketPosition " + bk);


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


    /**
     * Run state reply: 1 running or 2 stopped, for ice and then for soda.
     */
    private void cmd_ack_A0()
    {
        byte[] dat;
        dat = new byte[3];
        dat[0] = (byte)0xA0;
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
    /**
     * Sends the 0xB9 release after a drink. With noti_when_done, the 0xC9 notification sets
     * noti_pay_finish for get_noti_pay_finish. One retry follows after 5 ticks unless the frame is
     * acked.
     */
    public void SetReleasePayIce(boolean noti_when_done)
    {

        byte[] dat;
        dat = new byte[5];
        dat[0] = (byte)0xb9;

        if(serial_mgr.BoardReady())
        {
            WaitCommandC9 = true;
            GotCommandC9 = false;
            GotCommandC7 = false;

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
        // Packs IceMachineSetting into 11 bytes. With the defaults the shorts are 30, 3600, 120
        // and 120, followed by 10 and the low byte of 246.
        IceMachineSetting stp = setting;
        byte[] dat;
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

        // 0xB5 reply: bytes 1-4 hold the seconds since the percent was saved and byte 5 the
        // percent. Example: 42 percent saved 300 s ago sends 300 and 42. A save time in the future
        // gives 0, and an unreadable time defaults to now, which also gives 0.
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
    // B7
    public void SendLastPercentPush()
    {

        // Same payload under 0xB7, sent unasked during bring-up; the board acks it with 0xB7.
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
            // 1 starts and 2 stops soda freezing.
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
        // Resets the result so the next 0xC8 notification is the answer to this command.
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
        // The 0xBB reply text lands in ice_last_string_status.
        dat[0] = (byte)0xbb;

        LogMachine.getInstance().AddLog("ICE-CTL", "get last status");
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
    }

    // D2
    public String set_serial_number_ice_module( String str,String by)
    {
        // Accepts exactly 11 digits and sends them as 0xD2 followed by their ASCII bytes through
        // datatrans. "OK" means the frame was queued, not that the board confirmed it. Example: a
        // 10-digit string is refused with the length message.
        String rets = "";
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

    /**
     * Sends 0xD3 [count] through datatrans. The 0xCC notification ends the test and sets success
     * only for result 2.
     */
    public void TestIceModule(int cnt,String by)
    {
        try
        {
            byte[] dat;
            dat = new byte[12];
            dat[0] = (byte)0xd3;
            dat[1] = (byte)cnt;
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

    public boolean CheckUpgrade()
    {
        return serial_mgr.CheckUpgrade();
    }
    /**
     * Forces an upgrade attempt by reinitialising the link with the override flag set.
     */
    public void OverrideUpgrade()
    {
        serial_mgr.override_upgrade_enable = true ;
        serial_mgr.SerialGotoInit();
    }


    public void InitBeforeMakeDrink(String by)
    {
    }

    /**
     * After each drink: the ice is no longer ready, and the 0xB9 release is sent with completion
     * notification.
     */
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


    /**
     * Closes the bucket for weighing; NewTrick returns it to the release position after 30 ready
     * ticks.
     */
    public void IceReadyPosition()
    {
        IceReady = false;
        LogMachine.getInstance().AddLog("ICE-CTL","IceReadyPosition");
        SetBucketPosition(BUCKET_POSITION_E.BUCKET_CLOSE_FOR_WEIGHT_E);
        count_down_ice_to_state = 30;
    }


    /**
     * Queues one drink's ice for the release loop. Portions above 130 g are split into 90 g and
     * the rest, both with the same seconds. Example: 200 g gives 90 and 110, while 130 g stays one
     * portion.
     */
    public void PayIce(int gram_pay,int sec_pay)
    {
        gram = new int[6];
        sec = new int[6];
        isRelease_ice_done = false;

        int i = 0 ;

        PayICEStatus = 0 ;
        count_index = 0;
        count_sec = 0;

        LogMachine.getInstance().AddLog("ICE-CTL-M4","Ice to pay "+gram_pay+" : "+sec_pay);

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
        release_ice =true;
    }


    public boolean doing_release_ice()
    {
        return release_ice;
    }


    /**
     * Saves both keys so that MachineUpdate's two-key soda test agrees, then restarts through
     * ICE_SODA_RESTART_STATE, which sends 0xA4 on the next tick.
     */
    public void SodaStart(String by)
    {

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


    /**
     * Persists mode 0 to 3 to /cfg/mode_fast_make; any other value returns "Error!" without
     * writing. Nothing is sent to the board here.
     */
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
            LogMachine.getInstance().AddLog("ICE-SET", "Mode="+ice_make_mode_eng[m]+" by"+by);
            rets = "Set Mode "+ice_make_mode_eng[m];
        }
        else
        {
            rets = "Error!";
        }
        return rets;
    }
    /**
     * argv[0] is the command name. Two words run __cmd_process, and three words pick a subcommand
     * with its argument; any other form returns the error text.
     */
    public String __COMMAND_LINE(String[] argv)
    {
        String rets ;
        rets = "ICE command error!";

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
                // A gram value that is not a positive number sends nothing, but still replies
                // "OK".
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
                // Changes the threshold in memory only, defaulting to 10 for an unreadable number;
                // set_percent_min_to_disable also saves it. per-enable below defaults to 30.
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
                // Fakes a melt result for the status text, including the date.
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
	//------------------------------- test --------------------------------------------
	public String __cmd_control(String peek, String value) {
		// peek carries an eight-character prefix that is stripped, so it must be at least eight
		// characters long or substring throws. pay_ice is checked by its own if, and the other
		// names by the else-if chain after it.
		String rets = "?";

		LogMachine.getInstance().LogMon("ICE-CTL-CLI", "k=[" + peek + "] v=["+value+"]");

		String peek_by_name = peek.substring(8);

		if (peek_by_name.compareTo("pay_ice") == 0) {
			int out_gram = RemoteManagement.GetInteger(value, -1);
			if (out_gram > 0) {
				IceControl.getInstance().OutIce(out_gram, 12);
			}

			rets = "OK";
		}
		if (peek_by_name.compareTo("test_pay_ice") == 0) {
			int out_gram = RemoteManagement.GetInteger(value, -1);
			if (out_gram > 0) {
				IceControl.getInstance().TestIce(out_gram);
			}

			rets = "OK";
		} else if (peek_by_name.compareTo("test") == 0) {
			SetTest(value);
			rets = "OK => " + value;
		} else if (peek_by_name.compareTo("test-start") == 0) {
			SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " cli");
			CountDownDoingTest = 600;
			rets = "OK => " + value;
		} else if (peek_by_name.compareTo("ice_machine") == 0) {
			if (value.contains("start"))
				IceStart(" cmd");
			else
				IceStop(" cmd");

			MachineUpdate();
			rets = "OK";
		} else if (peek_by_name.compareTo("soda_machine") == 0) {
			if (value.contains("start"))
				SodaStart(" command ");
			else
				SodaStop(" command ");

			MachineUpdate();
			rets = "OK";
		} else if (peek_by_name.compareTo("soda-recovery-pump-time-out") == 0) {
			SodaRecovery(1);
			rets = "OK";
		} else if (peek_by_name.compareTo("soda-recovery-melt") == 0) {
			SodaRecovery(2);
			rets = "OK";
		} else if (peek_by_name.compareTo("ice-test-machine") == 0) {
			TestIceModule(ice_test_machine_count, " cli ");
			rets = "OK";
		} else if (peek_by_name.compareTo("ice-test-machine-count") == 0) {
			ice_test_machine_count = RemoteManagement.GetInteger(value, 1);
			rets = "OK";
		}

		return rets;
	}

	/**
	 * Short CLI actions: restart goes through the stop-and-start stage, and "restart." reboots the
	 * board directly.
	 */
	public String __cmd_process(String peek, String value) {
		String rets = "?";
		LogMachine.getInstance().LogMon("ICE-CMD", "");

		if (peek.compareTo("restart") == 0) {
			SetStage(ICE_STAGE_ENUM.ICE_GOTO_RESTART_AND_WORKING);
			rets = "OK";
		} else if (peek.compareTo("restart.") == 0) {
			serial_mgr.SendReboot("ICE restart CLI");
			rets = "OK";
		} else if (peek.compareTo("fixerror") == 0) {
			FixError("cmd");
			rets = "OK";
		} else if (peek.compareTo("qtest") == 0) {
			CountDownDoingTest = 50;
			rets = "isok";
		} else if (peek.compareTo("qtest2") == 0) {
			RetryLongCountDown = 50;
			rets = "isok2";
		} else if (peek.compareTo("clear") == 0) {
			CleanAfterMakeDrink("cmd");
			rets = "isok2";
		}

		return rets;
	}

	/**
	 * Persists under /cfg/percent_min_to_disable, the key that SendMachineConfig reloads.
	 */
	public void set_percent_min_to_disable(int percent, String by) {
		percent_min_to_disable = percent;

		LogMachine.getInstance().AddLog("ICE-PER", " min="+percent+" by "+by);
		common.SaveKey("/cfg/percent_min_to_disable", ""+percent);
	}

	//----------------------------------------------------------------------------------
	private void RegisterError()
	{
		// Creates the ice and soda error groups and registers which backend codes each handles.
		// OnError disables materials and may start a recovery; CheckNormal decides when a code
		// counts as cleared.
		ice_main_error = backEndService.getInstance().newObject();
		ice_main_error.cb = new backEndService.ErrorInterfaceEvent() {
			@Override
			public void OnError(backEndService.MACHINE_ERROR_CODE err) {
				Log.v("ICE-CTL", "On error e=" + err);

				// A water pump timeout only disables the ice; no recovery is started for it here.
				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend(),
							err.GetNumberSend()
					);
				}

				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend(),
							err.GetNumberSend()
					);

					// The air-break timeout also notifies CoffeeControl after disabling the ice.
					CoffeeControl.getInstance().__ice_call_error_tricker();
				} else if (
						err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT ||
						err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR ||
						err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR
				) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);

					// Motor, weight-scale timeout and shutter faults start recovery mode 1.
					DeviceManager.getInstance().StatusLog("ICE:REC1");
					RecoveryStart(1, "ICE error!" + err.GetNumberSend());
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);

					DeviceManager.getInstance().StatusLog("ICE:REC20");
					// Overload asks for recovery mode 2, which recovery_start only logs, after
					// RecoveryStart has released the pay.
					RecoveryStart(2, "ICE error!" + err.GetNumberSend());
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_WEIGHT_SCALE_ABNORMAL) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend(),
							err.GetNumberSend()
					);
				}
			}

			@Override
			public void OnStillError(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public void OnNormal(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE err) {
				// The communication timeout is never reported as cleared through this check; the
				// working stage clears it itself when the link returns. Other codes clear once
				// MachineFail is 0.
				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM)
					return false;
				else
					return MachineFail == 0;
			}
		};

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_WATER_SHORTAGE_FAILURE_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_OF_ICE_FAILURE_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_ICE_TIMEOUT_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LOAD_CELL_FAIL_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_WALTER_INPUT.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_TEMP.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_ABNORMAL_NOT_FULL_TWO_HOUR.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_WEIGHT_SCALE_ABNORMAL.RegisterEvent(ice_main_error);

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT.RegisterEvent(ice_main_error);

		// Group and register labels under which backEndService files these errors.
		backEndService.getInstance().SetErrorTypeOfFollowGroup(ice_main_error, "Hardware error");
		backEndService.getInstance().SetErrorTypeOfFollowRegister(ice_main_error, "ICE");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN.RegisterEvent(ice_main_error);

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Water");
		//----------------------------------------------------------------------------

		soda_main_error = backEndService.getInstance().newObject();
		soda_main_error.cb = new backEndService.ErrorInterfaceEvent() {
			@Override
			public void OnError(backEndService.MACHINE_ERROR_CODE err) {
				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT) {
					// The first two pump timeouts each start a soda recovery; the third disables
					// the soda channel for good, until count_up_soda_test_time is reset.
					int disable_soda = 2;

					if (count_up_soda_test_time >= disable_soda) {
						Recipe.getInstance().GetMaterial().__disable_material_by_channel(
								HardwareChannel.SODA_CHANNEL,
								"soda water timeout. disable forever.",
								err.GetNumberSend()
						);
					} else {
						count_up_soda_test_time++;
						SodaRecoveryPumpStart();
						Recipe.getInstance().GetMaterial().__disable_material_by_channel(
								HardwareChannel.SODA_CHANNEL,
								"soda water timeout [" + count_up_soda_test_time + "]",
								err.GetNumberSend()
						);
					}
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR) {
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_OUT) {

					String door_msg = "";

					if (CoffeeControl.getInstance().MainGateIsOpen()) {
						door_msg = ".";
				    }

					Recipe.getInstance().GetMaterial().__disable_material_by_channel(
							HardwareChannel.SODA_CHANNEL,
							"Gas out." + door_msg,
							err.GetNumberSend()
					);

					LogMachine.getInstance().AddLog("SODA-CTL", " door status is open = "+
							CoffeeControl.getInstance().MainGateIsOpen());

					// With the main gate closed, the soda stock reset log is scheduled for 180
					// ticks later.
					if (!CoffeeControl.getInstance().MainGateIsOpen()) {
						count_down_reset_stock_soda = 180;
					}
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_NO_WATER) {
					Recipe.getInstance().GetMaterial().__disable_material_by_channel(
							HardwareChannel.SODA_CHANNEL,
							"Water out",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT) {
				}
			}

			@Override
			public void OnStillError(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public void OnNormal(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE err) {
				// A soda code clears only when the soda fail number is 0, and clearing also
				// re-enables the soda channel.
				if (soda_machine.fail_number == 0) {
					Recipe.getInstance().GetMaterial().__enable_material_by_channel(
							HardwareChannel.SODA_CHANNEL,
							"Soda comeback"
					);

					return true;
				} else
					return false;
			}
		};

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_NO_WATER.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Water");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_OUT.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Gas");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");
	}

	public boolean IceCanContinue() {
		return backEndService.getInstance().IsNormalCheckCanContinueBrew(ice_main_error);
	}

	public backEndService.MACHINE_ERROR_CODE IceCanContinueWithCode() {
		return backEndService.getInstance().IsNormalCheckCanContinueBrewCode(ice_main_error);
	}

	/**
	 * Starts an ice recovery only from ICE_WORKING. It releases the pay, resets the failed-pay
	 * count and waits CalculateIceRecovery minutes, converted to ticks, before the test pay.
	 * Example: rate 4264 gives 27*60 = 1620 ticks.
	 */
	public void RecoveryStart(int mode, String by) {
		try {
			if (get_ice_stage() == ICE_STAGE_ENUM.ICE_WORKING) {
                RetryCountDown = 0;
				LogMachine.getInstance().AddLog("ICE-RECO", "by=" + by);

				CleanAfterMakeDrink("Rec-start");

				recovery_start(mode, by, CalculateIceRecovery() * 60);
			} else
				LogMachine.getInstance().AddLog("ICE-RECO", "Ice not recovery " + get_ice_stage() + " cnt=" + CountDownDoingTest);
		} catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	/**
	 * Only mode 1 arms the test: it resets the result fields, sets a 140 g test pay and enters the
	 * count stage with the given delay.
	 */
	private void recovery_start(int mode, String by, int delay_sec) {
		LogMachine.getInstance().AddLog("ICE-RECO", "Ice recovery " + mode + " delay=" + delay_sec + " by=" + by);
		if (mode == 1) {
			current_recovery_mode = mode;
			CountDownDoingTest = delay_sec;
			is_recovery_mode = true;
			got_recovery = false;
			pay_recovery_ok = false;
			pay_result_return = -1;
			pay_valve_ice = 140;
			SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " start rec");
			count_down_certain_ice_working = 30;
		}
	}
	//-----------------------------------------------------------------------
	private void TrickWaitRecovery() {
		// Waits for the recovery test pay. Success re-enables the ice; a failure retries with a
		// new delay, and the third failure parks the stage in ICE_TEST_ERROR for 30*60 ticks and
		// raises the gave-up event. If no result arrives but the ice reports working for 30 ticks,
		// the ice is re-enabled anyway.
		LogMachine.getInstance().LogMonitor("ICE-RECO", "waiting recovery.[" + got_recovery + "]");

		if (got_recovery == true) {
			LogMachine.getInstance().AddLog("ICE-RECO", "---->" + pay_result_return + " retry= " + RetryCountDown);
			if (pay_result_return == 1) {
				DeviceManager.getInstance().StatusLog("ICER:P");

				Recipe.getInstance().GetMaterial().__enable_material_none_brew(
						Material.MaterialID_ICE,
						null,
						"by recovery ok"
				);

				SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			} else {
				RetryCountDown++;

				if (RetryCountDown > 2) {
					RetryLongCountDown = 30 * 60;
					SetStage(ICE_STAGE_ENUM.ICE_TEST_ERROR, "Test fail.");
					backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
					DeviceManager.getInstance().StatusLog("ICER:F");
				} else {
					recovery_start(current_recovery_mode, " again = " + RetryCountDown, CalculateIceRecovery() * 60);
				}
			}
		} else if (__ice_working()) {
			if (count_down_certain_ice_working > 0)
				count_down_certain_ice_working--;

			if (count_down_certain_ice_working == 0) {
				DeviceManager.getInstance().StatusLog("ICEE:P");

				Recipe.getInstance().GetMaterial().__enable_material_none_brew(
						Material.MaterialID_ICE,
						null,
						"by comeback working"
				);

				SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING);
			}
		}
	}
	//-----------------------------------------------------------------------
	public void SodaRecoveryPumpStart() {
		// Delay before the soda test from ./cfg/soda_recovery_delay_sec, 10 ticks by default.
		int time_sec = common.LoadKeyInt("./cfg/soda_recovery_delay_sec", 10);
		count_down_soda_recovery_pump = time_sec;
		SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_START,
				" error water pump ["+time_sec+"]");
	}
	//------------------------------------------------------------------------
	public void SetMonitor(InterfaceMaterialGetValueMonitor if_mon) {
		if_monitor = if_mon;
	}
	//------------------------------------------------------------------------
	public int SodaCupCount() {
		// Reads the cup record and, as a side effect, refreshes soda_gas_weight from its
		// total-weight.
		String data = common.ReadFile("/cfg/soda_cup_record");
		LogMachine.getInstance().LogMon("SODA-GAS", "read [" + data + "]");

		int cup_weight_multi_10 = common.get_config_data_int(data, "total-weight", 0);
		soda_gas_weight = (double)((cup_weight_multi_10/10) * 0.01);

		return common.get_config_data_int(data, "cup", 0);
	}

	public int SodaCupSetCount() {
		return common.LoadKeyInt("/cfg/soda_count_cup_setting_alarm", 300);
	}

	public int SodaWeightCount_Multi_10() {
		String data = common.ReadFile("/cfg/soda_cup_record");
		LogMachine.getInstance().LogMon("SODA-GAS", "read [" + data + "]");

		return common.get_config_data_int(data, "total-weight", 0);
	}

    /**
     * Shared by ice_stage and soda_stage: the SODA_ values are soda stages, and WAIT_ACK_E belongs
     * to ice bring-up.
     */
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

    public void  CounterTrickAfterMake(String param){
        // Called after a drink. Adds one cup and the recorded soda weight in tenths to the cup
        // record, then raises the gas change alarm if the remaining soda is below
        // soda_gram_for_alarm or the gas weight exceeds its limit. A param containing "test"
        // counts 1810, that is 181.0 g.
        try{
            int soda_weight_multi_10;
            if (param.contains("test")) {
                soda_weight_multi_10 = 1810;
            } else {
                // 1031 is the soda material id
                soda_weight_multi_10 = CoffeeControl.getInstance().GetRecordDataByMatID(1031);
            }

            // Drinks without soda record 0 or less and leave the record unchanged.
            if (soda_weight_multi_10 > 0) {
                String this_makerecord_file = common.ReadFile("/cfg/soda_cup_record");
                LogMachine.getInstance().LogMon("SODA-GAS", "read [" + this_makerecord_file + "]");
                int soda_cup_cnt = common.get_config_data_int(this_makerecord_file, "cup", 0);
                int soda_total_weight_multi_10 = common.get_config_data_int(this_makerecord_file, "total-weight", 0);

                soda_cup_cnt++;
                soda_total_weight_multi_10 += soda_weight_multi_10;
                int alarm_over_count = common.LoadKeyInt("/cfg/soda_count_cup_setting_alarm", 300);
                soda_gas_weight_configure = common.LoadKeyInt("/cfg/soda_gas_weight_configure", 2500);
                String configText = "cup=" + soda_cup_cnt + ",total-weight=" + soda_total_weight_multi_10;
                common.WriteFile("/cfg/soda_cup_record", configText);

                LogMachine.getInstance()
                        .AddLog("SODA-GAS"
                                , "Found cup=" + soda_cup_cnt + ",total-weight=" + soda_total_weight_multi_10 + " Set=" + alarm_over_count + " pm=" + param + " sodaw="+soda_gas_weight);

                // This local lookup shadows the mat_soda field, which keeps its value.
                Material.materialInfo mat_soda = Recipe.getInstance().GetMaterial().GetDataWithID(1031);
                soda_remaining = (int) (mat_soda.Remaining);
                LogMachine.getInstance().AddLog("SODA-GAS", "Remaining " + soda_remaining + " cntremain=" + soda_gram_for_alarm
                        + " cntup=" + soda_gas_weight_configure);

                if (soda_remaining != -1) {
                    if (soda_remaining < soda_gram_for_alarm) {
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SDOA_GAS_SHOULD_NOW_BE_CHANGED
                                .OnEvent(true, " remain=" + soda_remaining);
                    }
                }

                if (soda_gas_weight > 0) {
                    // soda_gas_weight is updated only by SodaCupCount, so this compares the value
                    // last read there.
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


    /**
     * Reads the mat_soda field that NewTrick sets. soda_remaining of -1 means the soda was never
     * read, so the alarm stays off.
     */
    public boolean  SodaAlarmGasLow(){
        if(soda_remaining != -1){
            return (int)(mat_soda.Remaining) < soda_gram_for_alarm;
        }
        return false;
    }

    /**
     * Empties the record, so the next reads of cup and total-weight fall back to their default of
     * 0.
     */
    public void  ResetCounterSoda(String by){
        LogMachine.getInstance().AddLog("SDOA-GAS","Reset by " + by);
        common.WriteFile("/cfg/soda_cup_record","");
    }

}
