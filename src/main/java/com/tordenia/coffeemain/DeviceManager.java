package com.tordenia.coffeemain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.google.gson.Gson;
import com.tordenia.forthlib.AnimationSet01;
import com.tordenia.forthlib.BackEnd.NETCoreX;
import com.tordenia.forthlib.Board1Control;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Drink.Database;
import com.tordenia.forthlib.Drink.DrinkLog;
import com.tordenia.forthlib.FileSyncServer;
import com.tordenia.forthlib.Finance.Audit;
import com.tordenia.forthlib.Finance.ProfilePrice;
import com.tordenia.forthlib.HardwareChannel;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LanguageData;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.MDBControl;
import com.tordenia.forthlib.MachineProfile;
import com.tordenia.forthlib.MachineSetting;
import com.tordenia.forthlib.MachineShedule;
import com.tordenia.forthlib.MeterBoard;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.RefillBoard;
import com.tordenia.forthlib.RemoteManagement;
import com.tordenia.forthlib.RunningData;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.VendingReport;
import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.common;
import com.zalvoLia.ActInterface;
import com.zalvoLia.Action;
import com.zalvoLia.CameraControl;
import com.zalvoLia.EngineX;
import com.zalvoLia.EventTag;
import com.zalvoLia.Net.NetAction;
import com.zalvoLia.XmlEngineX;
import com.zalvoLia.xVar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The machine's central singleton. It owns the settings, the vending profile, the schedule, the
 * language table and the price profiles, starts every controller, walks the machine through the
 * boot states MainActivity shows, runs the machine state machine and the one-second tick of every
 * part that has no other caller, runs shell commands in the background, and receives the
 * broadcasts of the kiosk's other apps.
 *
 * The tick runs on the main looper, once a second, from DeviceManagerInit on. The brewer, the
 * meter and the refill board are ticked by MainActivity.SendCTimer1S (the native library), the
 * ice board by its own timer; everything else is ticked here.
 */
public class DeviceManager {

	public enum MACHINE_STATE {
		MACHINE_STATE_PERMISSION_READ_WRITE_FAIL,
		MACHINE_STATE_INSTALL_UPDATER,
		MACHINE_STATE_INSTALL_UPDATER_OK,
		MACHINE_STATE_INIT_HARDWARE,
		MACHINE_STATE_EXTRA_FILE,
		MACHINE_STATE_DOING_EXTRA_FILE,
		MACHINE_STATE_LOAD_CONFIG,
		MACHINE_STATE_LOAD_CONFIG_ERROR_FILE_NOT_FOUND,
		MACHINE_STATE_FILE_FAIL,
		MACHINE_STATE_LOAD_FROM_SERVER,
		MACHINE_STATE_DELAY_LOAD_FROM_SERVER,
		MACHINE_STATE_FIRST_START,
		MACHINE_STATE_COFFEE_RESTART,
		MACHINE_STATE_COFFEE_TEST,
		MACHINE_STATE_COFFEE_TESTING,
		MACHINE_WAITING_MDB_START,
		MACHINE_STATE_SHOW_MENU_READY_FOR_SELL,
		MACHINE_STATE_CHECK_CUP_WAIT_FINNISH,
		MACHINE_STATE_UPGRADE_APP,
		MACHINE_STATE_MACHINE_STILL_ERROR,
		MACHINE_STATE_INSTALL_APP_SPIRAL,
		MACHINE_STATE_START_APP_SPIRAL,
		MACHINE_STATE_IDLE,
		MACHINE_STATE_SAVE_CONFIG,
		MACHINE_STATE_GOTO_RESTARTING_APP,
		MACHINE_STATE_RESTART_APP,
		MACHINE_STATE_END,
		MACHINE_STATE_BREW_MODE_3,
		MACHINE_STATE_BREW_MODE_3_READY_BREW,
		MACHINE_STATE_BREW_MODE_3_BREWING,
		MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP,
		MACHINE_STATE_RUN_PRAPAR_BREW_CUP_WITH_CURRENT_ORDER,
		MACHINE_STATE_OPENDOOR,
		MACHINE_STATE_WAIT_FOR_CLOSE_DOOR,
		MACHINE_STATE_USER_TAKE_CUP,
		MACHINE_STATE_REMOVE_CUP,
		MACHINE_STATE_CUP_CONFUSED_DOUBLE_CHECK,
		MACHINE_STATE_TEST_LOOP_BACK_CAN_BUS,
		MACHINE_STATE_WASH_WAIT_FINNISH_BY_SLOT,
		// Stages of one counter order (CounterStation), not states of the machine.
		MACHINE_STATE_SLOT_IDLE,
		MACHINE_STATE_DRINK_COMPLETE_AND_READY_TO_SERVE,
		MACHINE_STATE_WAIT_USER_TAKE_CUP_AND_NEXT_DRINK
	}

	public enum BREW_MACHINE_TYPE_ENUM {
		BREWING_MACHINE_FORTH_E
	}

	public enum ACCESS_LEVEL {
		MAINTANCE_ACCESS_E
	}

	/**
	 * Key file (under common.getPath()) that holds the machine ID. MachineSetting.MachineSettingSave
	 * writes it as "serial"; without it the machine boots to MACHINE_STATE_FIRST_START.
	 */
	public static final String MACHINE_ID_FILE = "serial";

	//--------------------------------------------------------------------------------------------
	// Machine options. The controllers switch most of them on when they detect the firmware that
	// has the feature; the rest keep the value given here.
	public static boolean hardware_map_enable = true;
	public static boolean new_process_error = false;
	public static boolean enable_process_arm = false;
	public static boolean new_espresso_module_v2 = false;
	public static boolean enable_new_recipe_form = true;
	public static boolean on_taldemex_vending = false;
	public static boolean enable_water_stock_use_flow = false;
	public static boolean page_process_error = false;
	public static boolean model_mark4_gen3 = false;
	public static boolean enable_pay_channel_backup = false;
	public static boolean enable_machine_status_certain = false;
	public static boolean enable_cup_falling_retry = false;
	public static boolean enable_counter_strike_mode = false;
	public static boolean enable_fast_prepare_cup = false;
	public static boolean enable_arm4 = false;
	public static boolean use_new_topping = false;
	public static boolean mode_module = false;
	public static boolean enable_single_make_drink = false;
	public static boolean enable_send_error_code_via_material = false;
	/** The XML UI is a separate app: the receivers are registered and events go out as broadcasts. */
	public static boolean IntentXml = true;
	public static boolean enable_lid_retry_with_timeline = false;
	public static boolean enable_stock_from_mcu = false;
	public static boolean enable_stock_calculate_for_order = true;
	public static boolean enable_soda_pump_timeout_self_recovery = false;
	public static boolean enable_mat_auto_open_close = false;
	public static boolean enable_ice_smd_threshold = false;
	public static boolean enable_ice_one_shot = false;
	public static boolean coffee_bean_have_weight_scale = false;
	public static boolean topping_can_follow_material_disable = false;
	/** Saved each tick from MCUUpgradeEvent(). */
	public static boolean save_mcu_upgrade_event = false;
	public static boolean enable_test_loop_can_bus = false;
	public static boolean enable_sub_stock = false;
	public static boolean enable_stock_from_a1 = false;
	public static boolean enable_process_arm_toggle = false;
	public static boolean enable_none_stop_brew = false;
	public static boolean enable_hardware_cup_c1_with_slot = false;
	public static boolean enable_espresso_time_can_fail = false;
	public static boolean machine_break = false;
	public static boolean enable_water_stock_use_flow_ice = false;
	public static boolean enable_topping_override = false;
	public static boolean enable_state_prepar_before_brew = false;
	public static boolean enable_process_clean_new = false;
	public static boolean enable_material_alternate = false;
	public static boolean enable_make_continues_from_xml = false;
	public static boolean enable_espresso_multi_time = false;
	public static boolean enable_discount_50 = false;
	public static boolean enable_cup_double_check = false;
	public static boolean enable_close_when_almost_run_out = false;
	public static boolean eanble_topping_extend = false;
	public static boolean new_espresso_module_enable_combine_gram = false;
	public static boolean enable_topping_replace_mode = false;
	public static boolean enable_sub_menu_can_alternate_display = false;
	public static boolean enable_profile = false;
	public static boolean enable_parameter_change_value_in_order = false;
	public static boolean enable_multi_order = false;
	public static boolean enable_material_type_equipment = false;
	public static boolean enable_hardware_gen3 = false;
	public static boolean enable_alarm_can_clear_sum_number = false;
	public static boolean IDCardUsingEnable = false;

	/** Seconds left of the current brew. */
	public static int brew_time_count_down = 0;
	/** Number of cart slots (cart ids 1..MaxHaveCart). */
	public static final int MaxHaveCart = 5;
	/** The brewer; FORTH talks to every board through the chain app, anything else opens the ttys. */
	public static BREW_MACHINE_TYPE_ENUM brew_machine_type = null;
	/** Text of a running MCU upgrade for BoardControl, null when none runs. */
	public static String status_mcu_upgrade = null;
	/** Brew start and end, ms epoch. */
	public static long time_start = 0;
	public static long time_end = 0;
	public static long total_time_last_brew = 0;
	public static String id_vendor = "";
	/** MCU order id of the counter order being made. */
	public static int ORDER_ID_FOR_BREWER_SMD_PACK_OK = 0;

	//--------------------------------------------------------------------------------------------
	public boolean during_test = false;
	/** The XML UI runs in this process (EngineX). */
	public boolean xml_enable = false;
	public boolean sensor_door_cup_detected = false;
	public boolean UpdateUI = true;
	public boolean need_self_test = false;
	public boolean ReportError = true;
	public boolean OrderFromWebApp = false;
	public LanguageData languageData = null;
	/** 1 = 720 px board. */
	public int board_type = 0;
	/** Boot cause: 1 SYSTEM SHUTDOWN, 20 WATCHDOG, 40 SOFTWARE RESET, else HARDWARE RESET. */
	public int flag_boot = 0;
	public int count_down_reboot = 0;
	public int count_down_timeout_for_check_cup = 0;
	public int menu_id_set_test = 0;
	public Recipe.recipes rps_brew_test = null;
	public AnimationSet01 animation_brewing = null;
	public backEndService.MACHINE_ERROR_CODE brew_error_code = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
	/** Page to open next on the customer display; SendHBNow hands it on. */
	public String xml_open_0 = "";
	public String SaveLastPayDetail = "";
	public String main_ver = "";

	private MachineSetting setting = null;
	private MachineProfile profile = null;
	private MachineShedule mc = null;
	private ProfilePrice[] profile_price = new ProfilePrice[ProfilePrice.MAX_SIZE];

	private volatile MACHINE_STATE machine_state = MACHINE_STATE.MACHINE_STATE_INIT_HARDWARE;
	private String build_date = "";
	private boolean hardware_ready = false;
	private boolean config_loaded = false;
	private boolean sim = false;
	private boolean sim_hardware = false;
	private int sim_count_down_for_delay = 0;
	private boolean verbose = false;
	private ACCESS_LEVEL access_level = null;
	private int customer_select_menu = 0;
	private long last_customer_access = 0;

	/** Ticks left in the current state before it gives up waiting; -1 when it does not wait. */
	private int count_down_state = -1;
	private int count_down_export_var = -1;
	private int count_down_restart_app = -1;
	private String need_restart_app_by = null;
	private String need_reboot_by = null;
	private String need_self_test_by = null;
	private boolean smd_pages_sent = false;
	private boolean brew_seen_running = false;

	private final Map<String, String> token_xml = new HashMap<>();
	private final Map<Integer, Integer> task_return = new HashMap<>();
	private int task_id_next = 1;

	private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
	private BroadcastReceiver coinbill_receiver = null;
	private BroadcastReceiver brew_receiver = null;
	private BroadcastReceiver native_receiver = null;
	private BroadcastReceiver net_receiver = null;

	private static final int ONE_SEC = 1000;
	private static final int SEC_SHOW_READY = 5;
	private static final int SEC_WAIT_BREWER_TICK = 60;
	private static final int SEC_WAIT_EXTRA_FILE = 120;
	private static final int SEC_CUSTOMER_SESSION = 60;
	private static final int SEC_SIM_BREW_DEFAULT = 44;
	private static final int SEC_BREW_TIMEOUT = 300;
	private static final int SEC_TAKE_CUP = 60;

	/**
	 * Holder idiom. The constructor creates nothing that logs, because LogMachine asks this object
	 * for during_test.
	 */
	private static class staticDeviceManager {
		private static final DeviceManager instance = new DeviceManager();
	}

	public static DeviceManager getInstance() {
		return staticDeviceManager.instance;
	}

	private DeviceManager() {
		languageData = new LanguageData();
		setting = new MachineSetting();
		profile = new MachineProfile();
		mc = new MachineShedule();
	}

	//============================================================================================
	// Parts owned here

	public static HardwareChannel getInstanceHW() {
		return getInstance().getInstanceSetting().getInstanceHW();
	}

	public static LanguageData getInstanceLanguage() {
		return getInstance().languageData;
	}

	public static MachineSetting.BrewMachineSetting getInstanceBrewSetting() {
		return getInstance().getInstanceSetting().brew_setting;
	}

	public static MachineSetting.CountrySetting GetInstanceCountrySetting() {
		return getInstance().getInstanceSetting().InterSetting.current;
	}

	public MachineSetting getInstanceSetting() {
		return setting;
	}

	public MachineProfile getInstanceProfile() {
		return profile;
	}

	public MachineShedule getInstanceMC() {
		return mc;
	}

	/**
	 * One object per profile index (0..ProfilePrice.MAX_SIZE-1), made on first use and ticked
	 * from then on.
	 */
	public ProfilePrice GetProfilePrice(int idx) {
		if (profile_price[idx] == null) {
			profile_price[idx] = new ProfilePrice(idx);
		}
		return profile_price[idx];
	}

	//============================================================================================
	// Start

	/**
	 * Reads the settings files, then starts the tick, which walks the machine through the boot
	 * states one per second: INIT_HARDWARE starts the controllers, EXTRA_FILE/DOING_EXTRA_FILE
	 * extract an upgrade package, LOAD_CONFIG loads the language table and the configuration,
	 * then FIRST_START when no machine ID is set, else COFFEE_RESTART, COFFEE_TEST,
	 * COFFEE_TESTING, MACHINE_WAITING_MDB_START and SHOW_MENU_READY_FOR_SELL.
	 */
	public void DeviceManagerInit(String builddate) {
		build_date = builddate;
		LogMachine.getInstance().init();
		LogMachine.getInstance().AddLog("MACHINE", "DeviceManagerInit build " + builddate);

		during_test = common.LoadKey("during_test").contains("1");
		verbose = common.LoadKey("verbose").contains("1");
		xml_enable = common.LoadKey("xml_enable").contains("1");
		if (common.LoadKey("intent_xml").contains("0")) {
			IntentXml = false;
		}
		if (common.LoadKey("mode_module").contains("1")) {
			mode_module = true;
		}
		if (common.LoadKey("brew_machine_type").contains("1")) {
			brew_machine_type = BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E;
		}
		// Same key Recipe.PackToppingString reads.
		if (common.LoadKey("smd_on").contains("1")) {
			enable_single_make_drink = true;
		}
		board_type = common.LoadKeyInt("board_type", 0);
		id_vendor = common.LoadKey("id_vendor").trim();

		// Whoever reboots writes the cause first; a boot without one was a hardware reset.
		String cause = common.ReadFile("reboot_cause");
		if (cause.contains("SYSTEM SHUTDOWN")) {
			flag_boot = 1;
		} else if (cause.contains("WATCHDOG")) {
			flag_boot = 20;
		} else if (cause.contains("SOFTWARE RESET")) {
			flag_boot = 40;
		} else {
			flag_boot = 0;
		}
		common.WriteFile("reboot_cause", "");

		// The settings AdminSetting saves through MachineSettingSave.
		setting = new MachineSetting();
		profile = new MachineProfile();
		// The vending class (vendingProfile.json), which names the configuration file and which
		// the brewer reads on its first tick.
		profile.Trick();
		profile.Trick();
		setting.SetID(common.LoadKey(MACHINE_ID_FILE).trim());
		setting.SetStationID(common.LoadKey("stationID").trim());
		setting.SetPassword(common.LoadKey("adminpwd").trim());

		if (animation_brewing == null) {
			animation_brewing = new AnimationSet01();
		}
		config_loaded = false;

		File root = new File(common.getPath());
		if (!root.isDirectory() || !root.canWrite()) {
			count_down_reboot = 60;
			SetMachineState(MACHINE_STATE.MACHINE_STATE_PERMISSION_READ_WRITE_FAIL, "no access to " + common.getPath());
		} else {
			SetMachineState(MACHINE_STATE.MACHINE_STATE_INIT_HARDWARE, "init");
		}

		// One tick only, whatever called this before.
		mTimerHandler.removeCallbacks(mTick);
		mTimerHandler.postDelayed(mTick, ONE_SEC);
	}

	/**
	 * Starts the controllers whose start nothing else calls. Done once per process.
	 */
	private void InitHardware() {
		if (hardware_ready) {
			return;
		}
		hardware_ready = true;
		// The error table as the self test clears it: every code normal and unpaired.
		try {
			backEndService.getInstance().ClearAllError("Boot", false);
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		RunningData.getInstance().init();
		Audit.getInstance().AuditLoadFromFlash();

		// The brewer reads brew_machine_type when it creates its link.
		try {
			CoffeeControl.getInstance().CoffeeControl();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			IceControl.getInstance().init();
			IceControl.getInstance().IceControl();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			MDBControl.getInstance().MDBControlInit();
			if (IntentXml) {
				MDBControl.getInstance().IntentInit();
			} else if (xml_enable) {
				MDBControl.getInstance().XML_REGISTER();
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			if (xml_enable) {
				// The pages' commands: CMD "statement" 0 "ProductCodeCheck=<code>" 0 and the like.
				Action.getInstance().ActionAddListener("CMD", 4, new Action.ActInterfaceEvent() {
					@Override
					public void OnReply(ActInterface act, Map<String, String> val) {
					}

					@Override
					public void OnRequest(ActInterface act, String[] arg) {
						mc.CallCMDFromXML(arg);
					}
				});
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		MeterBoard.getInstance().Init();
		RefillBoard.getInstance().Init();
		try {
			Board1Control.getInstance().Board1Init();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			UIManager.getInstance().UIManagerInit();
			Context ctx = GetContext();
			if (ctx != null) {
				Database.getInstance().initDatabase(ctx);
			}
			animation_brewing.init_default_playlist();
			AddEventTag("EventCart");
			AddEventTag("EventWebApp");
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	/**
	 * The language table (R.raw.lang, a name starting with "#") and the configuration file of
	 * the vending class. Returns the state to go on with.
	 */
	private MACHINE_STATE LoadConfig() {
		Context ctx = GetContext();
		if (ctx != null) {
			languageData.LoadData("#lang", ctx);
		}
		String fn = getConfig();
		Recipe.getInstance().RecipeLoad();
		if (!common.checkFile(fn)) {
			LogMachine.getInstance().AddLog("MACHINE", "Config not found " + fn);
			return MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG_ERROR_FILE_NOT_FOUND;
		}
		if (!setting.LOAD_CONFIG(fn)) {
			LogMachine.getInstance().AddLog("MACHINE", "Config error " + fn);
			return MACHINE_STATE.MACHINE_STATE_FILE_FAIL;
		}
		config_loaded = true;
		// The per-channel refill values (C1-C5 ...), which the config load reads before it prepares the channels,
		// and the material name and id lists, which the config load leaves blank.
		Recipe.getInstance().GetMaterial().LoadRefillValue();
		Recipe.getInstance().GetMaterial().updateConfig();
		main_ver = "" + setting.GetconfigNumber();
		// The back-end (MPT) server, a setting beside cfg/telnet_server: no host, no client.
		String netcore_server = common.LoadKey("/cfg/netcore_server").trim();
		if (netcore_server.length() > 0) {
			NETCoreX.getInstance().Init(netcore_server, setting.getStationIDInt(), ctx, BuildConfig.VERSION_NAME);
			NETCoreX.getInstance().Run();
		}
		setting.getInstanceHW().arm_all_channel_start();
		for (int i = 0; i < profile_price.length; i++) {
			GetProfilePrice(i);
		}
		String id = setting.getMachineID();
		if (id == null || id.length() == 0) {
			return MACHINE_STATE.MACHINE_STATE_FIRST_START;
		}
		return MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART;
	}

	/** Where the context comes from: MainActivity once it runs, else the broadcast bus. */
	private Context GetContext() {
		Context ctx = MainActivity.getAppContext();
		if (ctx == null) {
			ctx = IntentCore.getCTX();
		}
		return ctx;
	}

	/** File name (under common.getPath()) of the configuration of the running vending class. */
	public String getConfig() {
		try {
			return profile.GetFileCoffeeMachineConfig(true);
		} catch (Exception ex) {
			// No vending list loaded: the class named by the stored key.
			return profile.GetClass() + ".json";
		}
	}

	//============================================================================================
	// Tick

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			try {
				Trick1Sec();
			} finally {
				mTimerHandler.postDelayed(this, ONE_SEC);
			}
		}
	};

	/**
	 * One second: the machine state, then every part nothing else ticks. Each part has its own
	 * try, so one exception does not stop the others.
	 */
	private void Trick1Sec() {
		try {
			save_mcu_upgrade_event = MCUUpgradeEvent();
			status_mcu_upgrade = save_mcu_upgrade_event ? "MCU upgrading " + common.GetDateTimeNow() : null;
			MachineStateTrick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}

		try {
			UIManager.getInstance().Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}

		if (!config_loaded || getBreakTrick()) {
			return;
		}

		try {
			profile.Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			mc.Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			setting.Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			Recipe.getInstance().Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		for (int i = 0; i < profile_price.length; i++) {
			try {
				if (profile_price[i] != null) {
					profile_price[i].Trick();
				}
			} catch (Exception ex) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
			}
		}
		try {
			LogMachine.getInstance().Trick();
			RunningData.getInstance().Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			Board1Control.getInstance().Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			MDBControl.getInstance().Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			backEndService.getInstance().backEndServiceTrick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			VendingRefillOnUse.Trick();
			VendingRefillAutoConfig.Trick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			if (enable_counter_strike_mode) {
				CounterStation.Tricker();
			}
			if (xml_enable) {
				CameraControl.getInstance().Trick();
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			DoorTrick();
			CoffeeControl.getInstance().CleanSlotTrick();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			if (count_down_export_var > 0) {
				count_down_export_var--;
			}
			if (count_down_export_var == 0) {
				count_down_export_var = -1;
				ExportVar();
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	/** Door switches: each opening and closing is logged once. */
	private void DoorTrick() {
		CoffeeControl cc = CoffeeControl.getInstance();
		if (cc.DoorCashJustOpenTrick()) {
			LogMachine.getInstance().AddLog("DOOR", "Cash box open");
			StatusLog("CASH:OPEN");
		}
		if (cc.DoorCashJustCloseTrick()) {
			LogMachine.getInstance().AddLog("DOOR", "Cash box close");
			StatusLog("CASH:CLOSE");
		}
		cc.DoorCashUpdate();
		if (cc.MateGateJustOpenTrick()) {
			LogMachine.getInstance().AddLog("DOOR", "Main gate open");
			StatusLog("GATE:OPEN");
		}
		if (cc.MateGateJustCloseTrickForGuardBean()) {
			LogMachine.getInstance().AddLog("DOOR", "Main gate close");
			StatusLog("GATE:CLOSE");
		}
	}

	/** True: the tick of the controllers is stopped (machine_break or an MCU upgrade running). */
	public boolean getBreakTrick() {
		return machine_break || save_mcu_upgrade_event;
	}

	/** True while any board's link is in its bootloader, taking new firmware. */
	public static boolean MCUUpgradeEvent() {
		return Upgrading(CoffeeControl.getInstance().get_serial_mgr()) || Upgrading(IceControl.getInstance().get_serial_mgr());
	}

	private static boolean Upgrading(SerialMgr sm) {
		return sm != null && sm.BoardUpgrading();
	}

	//============================================================================================
	// Machine state

	public MACHINE_STATE getMachineState() {
		return machine_state;
	}

	public void SetMachineState(MACHINE_STATE s) {
		SetMachineState(s, "");
	}

	/**
	 * A restart asked for while a drink is being made waits for the machine to be idle; every
	 * other state is taken at once.
	 */
	public void SetMachineState(MACHINE_STATE s, String by) {
		if (s == MACHINE_STATE.MACHINE_STATE_GOTO_RESTARTING_APP && stage_brewing()) {
			set_need_restart_app_when_ide("restart request" + by, 0);
			return;
		}
		LogMachine.getInstance().AddLog("MACHINE", "State " + machine_state + " >> " + s + " by " + by);
		machine_state = s;
		count_down_state = -1;
		xVar.getInstance().AddVar("MachineStage", s.toString());
	}

	private void SetMachineState(MACHINE_STATE s, String by, int wait_sec) {
		SetMachineState(s, by);
		count_down_state = wait_sec;
	}

	/** Counts down the wait of the current state; true once it has run out. */
	private boolean StateTimeout() {
		if (count_down_state > 0) {
			count_down_state--;
		}
		return count_down_state == 0;
	}

	private void MachineStateTrick() {
		CoffeeControl cc = CoffeeControl.getInstance();
		switch (machine_state) {
			case MACHINE_STATE_PERMISSION_READ_WRITE_FAIL:
			case MACHINE_STATE_INSTALL_UPDATER_OK:
				if (count_down_reboot > 0) {
					count_down_reboot--;
					if (count_down_reboot == 0) {
						Reboot("state " + machine_state);
					}
				}
				break;
			case MACHINE_STATE_INIT_HARDWARE:
				InitHardware();
				if (common.checkFile("ui_" + (common.LoadKeyInt("/ui/version_number") + 1) + ".tar.gz")) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_EXTRA_FILE, "upgrade file");
				} else {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG, "boot");
				}
				break;
			case MACHINE_STATE_EXTRA_FILE:
				CheckFileExtract();
				SetMachineState(MACHINE_STATE.MACHINE_STATE_DOING_EXTRA_FILE, "boot", SEC_WAIT_EXTRA_FILE);
				break;
			case MACHINE_STATE_DOING_EXTRA_FILE:
				// A good package restarts the app (UIManager); otherwise boot on once it is done.
				if (TaskRunning() == false || StateTimeout()) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG, "boot");
				}
				break;
			case MACHINE_STATE_LOAD_CONFIG:
				SetMachineState(LoadConfig(), "load config");
				break;
			case MACHINE_STATE_COFFEE_RESTART:
				// The brewer runs its stages only once its board has told its version. A simulated
				// board has none to tell; it gets the one BREWER_SELF_TEST_OK gives it.
				if (isSimHardward() && cc.version.length() < 4) {
					cc.version = "00.00";
				}
				cc.SetBrewStage(CoffeeControl.BREWER_STAGE_ENUM.BREWER_INIT_E, " restart");
				SetMachineState(MACHINE_STATE.MACHINE_STATE_COFFEE_TEST, "restart", SEC_WAIT_BREWER_TICK);
				break;
			case MACHINE_STATE_COFFEE_TEST:
				// The self-test goes out once the brewer has left INIT (its first tick).
				if (BrewerStarted() || StateTimeout()) {
					cc.SelfTest();
					SetMachineState(MACHINE_STATE.MACHINE_STATE_COFFEE_TESTING, "self test", cc.count_timeout_coffee_test_init_value);
				}
				break;
			case MACHINE_STATE_COFFEE_TESTING:
				if (cc.get_brew_stage() == CoffeeControl.BREWER_STAGE_ENUM.BREWER_WORKING || StateTimeout()) {
					LogMachine.getInstance().AddLog("MACHINE", "Brewer " + cc.get_brew_stage());
					SetMachineState(MACHINE_STATE.MACHINE_WAITING_MDB_START, "brewer");
				}
				break;
			case MACHINE_WAITING_MDB_START:
				if (backEndService.continues_sell) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL, "ready", SEC_SHOW_READY);
				} else {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_MACHINE_STILL_ERROR, "ready with error");
				}
				break;
			case MACHINE_STATE_SHOW_MENU_READY_FOR_SELL:
				// The vending class now runs its periodic checks.
				if (profile.GetStage() == MachineProfile.MACHINE_PROFILE_STG.MACHINE_PROFILE_COMPLETE && profile.getCurrentRunning() != null) {
					profile.SetStage(MachineProfile.MACHINE_PROFILE_STG.MACHINE_PROFILE_IDE);
				}
				// Held long enough for MainActivity to see it and open the menu.
				if (StateTimeout()) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "ready");
				}
				break;
			case MACHINE_STATE_IDLE:
				IdleTrick();
				break;
			case MACHINE_STATE_MACHINE_STILL_ERROR:
				if (!cc.RecoveryIDLEStage() && backEndService.continues_sell) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "error cleared");
				}
				break;
			case MACHINE_STATE_SAVE_CONFIG:
				SaveConfig();
				SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "config saved");
				break;
			case MACHINE_STATE_GOTO_RESTARTING_APP:
				if (IsIdlePage()) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_RESTART_APP, "idle");
				}
				break;
			case MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP:
				if (rps_brew_test != null) {
					cc.SetCurrentRecipeToMake(rps_brew_test, RecipeDrinkNewSetting.ontop, " test from recipe");
				}
				BrewPrepare("test " + menu_id_set_test);
				break;
			case MACHINE_STATE_BREW_MODE_3:
				BrewPrepare("order");
				break;
			case MACHINE_STATE_BREW_MODE_3_READY_BREW:
				BrewSend();
				break;
			case MACHINE_STATE_BREW_MODE_3_BREWING:
				BrewWait();
				break;
			case MACHINE_STATE_RUN_PRAPAR_BREW_CUP_WITH_CURRENT_ORDER:
				if (cc.GetCurrentRecipeToMake() != null) {
					cc.PreparCupFromOrder(cc.GetCurrentRecipeToMake(), true);
				}
				SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "cup prepared");
				break;
			case MACHINE_STATE_OPENDOOR:
				if (count_down_state < 0) {
					count_down_state = SEC_TAKE_CUP;
				}
				if (cc.DoorCUPisClose() || StateTimeout()) {
					SetMachineState(CupState(), "door");
				}
				break;
			case MACHINE_STATE_WAIT_FOR_CLOSE_DOOR:
				if (count_down_timeout_for_check_cup > 0) {
					count_down_timeout_for_check_cup--;
				}
				if (count_down_timeout_for_check_cup == 0 || cc.DoorCUPisClose()) {
					cc.TrickForCloseDoor();
					SetMachineState(MACHINE_STATE.MACHINE_STATE_CUP_CONFUSED_DOUBLE_CHECK, "door closed", 5);
				}
				break;
			case MACHINE_STATE_CUP_CONFUSED_DOUBLE_CHECK:
				if (count_down_state < 0) {
					count_down_state = 5;
				}
				if (StateTimeout()) {
					SetMachineState(CupState(), "cup check");
				}
				break;
			case MACHINE_STATE_USER_TAKE_CUP:
				if (IsSimulation() || !cc.haveCupOnTray() || StateTimeout()) {
					SetMachineState(CupState(), "cup taken");
				}
				break;
			case MACHINE_STATE_REMOVE_CUP:
				if (!cc.haveCupOnTray()) {
					SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "cup removed");
				}
				break;
			case MACHINE_STATE_TEST_LOOP_BACK_CAN_BUS:
				if (count_down_state < 0) {
					count_down_state = common.LoadKeyInt("/cfg/test_can_bus_count", 60) + 10;
				}
				if (cc.TestCanBusFinish()) {
					StatusLog("CAN:OK");
					SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "can bus test");
				} else if (StateTimeout()) {
					StatusLog("CAN:TIMEOUT");
					SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "can bus test timeout");
				}
				break;
			default:
				break;
		}
	}

	/** The brewer has run its INIT stage. */
	private boolean BrewerStarted() {
		CoffeeControl.BREWER_STAGE_ENUM stg = CoffeeControl.getInstance().get_brew_stage();
		return stg != CoffeeControl.BREWER_STAGE_ENUM.BREWER_INIT_E && stg != CoffeeControl.BREWER_STAGE_ENUM.BREWER_NOT_READY;
	}

	/** Where the machine goes once the door is closed: a cup still on the tray must be removed. */
	private MACHINE_STATE CupState() {
		if (!IsSimulation() && CoffeeControl.getInstance().haveCupOnTray()) {
			return MACHINE_STATE.MACHINE_STATE_REMOVE_CUP;
		}
		return MACHINE_STATE.MACHINE_STATE_IDLE;
	}

	/**
	 * The machine idles: requests waiting for the idle machine, a cup left at the door, orders
	 * from the XML UI, and the sale stops when an error forbids selling.
	 */
	private void IdleTrick() {
		CoffeeControl cc = CoffeeControl.getInstance();
		if (count_down_restart_app > 0) {
			count_down_restart_app--;
		}
		if (need_reboot_by != null && IsIdlePage()) {
			Reboot(need_reboot_by);
			need_reboot_by = null;
			return;
		}
		if (need_restart_app_by != null && count_down_restart_app <= 0 && IsIdlePage()) {
			LogMachine.getInstance().AddLog("MACHINE", "Restart app by " + need_restart_app_by);
			need_restart_app_by = null;
			SetMachineState(MACHINE_STATE.MACHINE_STATE_RESTART_APP, "idle");
			return;
		}
		if ((need_self_test || need_self_test_by != null) && IsIdlePage()) {
			LogMachine.getInstance().AddLog("MACHINE", "Self test by " + need_self_test_by);
			need_self_test = false;
			need_self_test_by = null;
			SetMachineState(MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART, "self test when idle");
			return;
		}
		if (sensor_door_cup_detected) {
			sensor_door_cup_detected = false;
			if (cc.haveCupOnTray()) {
				SetMachineState(MACHINE_STATE.MACHINE_STATE_REMOVE_CUP, "cup at door");
				return;
			}
		}
		if (mc.have_order_to_make && cc.GetCurrentRecipeToMake() != null) {
			mc.have_order_to_make = false;
			SetMachineState(MACHINE_STATE.MACHINE_STATE_BREW_MODE_3, "xml order");
			return;
		}
		if (!cc.RecoveryIDLEStage() && !backEndService.continues_sell) {
			SetMachineState(MACHINE_STATE.MACHINE_STATE_MACHINE_STILL_ERROR, "cannot sell");
		}
	}

	//============================================================================================
	// Making a drink: the order CoffeeControl holds goes out as single-make-drink pages; the
	// machine then waits for the brewer (or, in simulation, the brew time) and for the cup.

	public boolean stage_brewing() {
		switch (machine_state) {
			case MACHINE_STATE_BREW_MODE_3:
			case MACHINE_STATE_BREW_MODE_3_READY_BREW:
			case MACHINE_STATE_BREW_MODE_3_BREWING:
			case MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP:
			case MACHINE_STATE_RUN_PRAPAR_BREW_CUP_WITH_CURRENT_ORDER:
				return true;
			default:
				return false;
		}
	}

	private void BrewPrepare(String by) {
		CoffeeControl cc = CoffeeControl.getInstance();
		Recipe.recipes rps = cc.GetCurrentRecipeToMake();
		if (rps == null) {
			LogMachine.getInstance().AddLog("MACHINE", "Nothing to brew " + by);
			SetMachineState(MACHINE_STATE.MACHINE_STATE_IDLE, "no order");
			return;
		}
		time_start = System.currentTimeMillis();
		customer_select_menu = 0;
		for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
			Recipe.recipes r = Recipe.getInstance().getDataNoId(i);
			if (r != null && rps.product_code != null && rps.product_code.equals(r.product_code)) {
				customer_select_menu = i;
			}
		}
		if (sim_count_down_for_delay <= 0) {
			sim_count_down_for_delay = SEC_SIM_BREW_DEFAULT;
		}
		cc.PreparCupFromOrder(rps, true);
		cc.ReleaseCupFromOrder(rps);
		SetMachineState(MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_READY_BREW, by + " " + rps.product_code, 10);
	}

	private void BrewSend() {
		CoffeeControl cc = CoffeeControl.getInstance();
		CoffeeControl.BREWER_STAGE_ENUM pack = cc.SingleMakeDrinkPrepare(cc.GetCurrentRecipeBrew());
		if (pack == CoffeeControl.BREWER_STAGE_ENUM.BREWER_SMD_PACK_OK) {
			int order_id = ORDER_ID_FOR_BREWER_SMD_PACK_OK;
			if (order_id <= 0) {
				cc.next_order_id_make();
				order_id = cc.get_order_id_make();
			}
			cc.BeginSingleMakeDrink(order_id);
			cc.tricker_cup_when_brewing(" brew");
			smd_pages_sent = false;
			brew_seen_running = false;
			SetMachineState(MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_BREWING, "order " + order_id, SEC_BREW_TIMEOUT);
		} else if (pack == CoffeeControl.BREWER_STAGE_ENUM.BREWER_SMD_PACK_RETRY && !StateTimeout()) {
			LogMachine.getInstance().LogMon("MACHINE", "Arm not ready " + count_down_state);
		} else {
			BrewEnd(false, "pack " + pack);
		}
	}

	private void BrewWait() {
		CoffeeControl cc = CoffeeControl.getInstance();
		if (!smd_pages_sent) {
			smd_pages_sent = cc.SendFinish();
		} else if (IsSimulation()) {
			if (sim_count_down_for_delay > 0) {
				sim_count_down_for_delay--;
			}
			if (brew_time_count_down > 0) {
				brew_time_count_down--;
			}
			if (sim_count_down_for_delay == 0) {
				BrewEnd(true, "sim");
				return;
			}
		} else {
			int sts = cc.get__make_drink_status();
			if (sts == CoffeeControl.make_drink_status_brewing) {
				brew_seen_running = true;
				if (brew_time_count_down > 0) {
					brew_time_count_down--;
				}
			} else if (sts == CoffeeControl.make_drink_status_fail) {
				BrewEnd(false, "brewer fail");
				return;
			} else if (sts == CoffeeControl.make_drink_status_success
					|| sts == CoffeeControl.make_drink_status_wait_for_door_close
					|| (brew_seen_running && sts == CoffeeControl.make_drink_status_ide)) {
				BrewEnd(true, "brewer " + sts);
				return;
			}
		}
		if (StateTimeout()) {
			BrewEnd(false, "timeout");
		}
	}

	private void BrewEnd(boolean success, String by) {
		CoffeeControl cc = CoffeeControl.getInstance();
		SaveLastPayDetail = cc.get_field_result(success);
		LogMachine.getInstance().AddLog("MACHINE", "Brew end " + success + " " + by + " [" + SaveLastPayDetail + "]");
		StatusLog(success ? "BREW:OK" : "BREW:FAIL");
		brew_time_count_down = 0;
		sim_count_down_for_delay = 0;
		ORDER_ID_FOR_BREWER_SMD_PACK_OK = 0;
		UpdateUI = true;
		ReportError = true;
		try {
			DrinkLog dl = new DrinkLog();
			dl.addRecipe(cc.GetCurrentRecipeBrew(), customer_select_menu, 0, false);
			dl.addDrinkResult(success ? "success" : "fail " + SaveLastPayDetail);
			Database.getInstance().Addlog(dl.toString());
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		try {
			cc.CleanAfterMakeDrink();
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		SetMachineState(MACHINE_STATE.MACHINE_STATE_USER_TAKE_CUP, by, SEC_TAKE_CUP);
	}

	//============================================================================================
	// Requests for the idle machine

	public void set_need_self_test_when_idle(String by) {
		LogMachine.getInstance().AddLog("MACHINE", "Need self test " + by);
		need_self_test_by = by;
	}

	public void set_need_restart_app_when_ide(String by, int sec) {
		LogMachine.getInstance().AddLog("MACHINE", "Need restart app " + by + " in " + sec);
		need_restart_app_by = by;
		count_down_restart_app = sec;
	}

	public void set_need_reboot_when_ide(String by) {
		LogMachine.getInstance().AddLog("MACHINE", "Need reboot " + by);
		need_reboot_by = by;
	}

	/** Same as MACHINE_STATE_RESTART_APP: MainActivity relaunches the app. */
	public void RestartAPP() {
		SetMachineState(MACHINE_STATE.MACHINE_STATE_RESTART_APP, "RestartAPP");
	}

	private void Reboot(String by) {
		LogMachine.getInstance().AddLog("MACHINE", "Reboot by " + by);
		common.WriteFileAppend("../last_reboot", "reboot " + by + " " + common.GetDateTimeNow() + "\r\n");
		ExeCmd("echo -n \"SYSTEM SHUTDOWN\" > " + common.getPath() + "reboot_cause; sync; reboot;");
	}

	public void SetAccessLevel(ACCESS_LEVEL l) {
		LogMachine.getInstance().AddLog("MACHINE", "Access level " + l);
		access_level = l;
	}

	//============================================================================================
	// Simulation

	/** Simulation: no frame goes to the boards and brews last their animation time. */
	public void setSim(boolean b) {
		LogMachine.getInstance().AddLog("MACHINE", "Simulation " + b);
		sim = b;
		sim_hardware = b;
	}

	public boolean IsSimulation() {
		return sim;
	}

	public boolean isSimHardward() {
		return sim_hardware;
	}

	public void set_sim_count_down_for_delay(int sec) {
		sim_count_down_for_delay = sec;
	}

	public boolean Verbose() {
		return verbose;
	}

	//============================================================================================
	// Background shell commands

	/**
	 * Starts cmd in a root shell on its own thread; the id is polled with CheckTaskDone and
	 * GetTaskReturnCode, then forgotten with ResetTask.
	 */
	public int ExeCmd(final String cmd) {
		final int id;
		synchronized (task_return) {
			id = task_id_next++;
			task_return.put(id, null);
		}
		LogMachine.getInstance().LogMon("TASK", id + " [" + cmd + "]");
		new Thread("ExeCmd-" + id) {
			@Override
			public void run() {
				int ret = common.sudo(cmd);
				synchronized (task_return) {
					if (task_return.containsKey(id)) {
						task_return.put(id, ret);
					}
				}
			}
		}.start();
		return id;
	}

	/** False for a task still running and for an id that is not (or no longer) known. */
	public boolean CheckTaskDone(int id) {
		synchronized (task_return) {
			return task_return.get(id) != null;
		}
	}

	/** Exit code of a finished task, -100 when it is unknown or still running. */
	public int GetTaskReturnCode(int id) {
		synchronized (task_return) {
			Integer ret = task_return.get(id);
			return ret == null ? -100 : ret;
		}
	}

	public void ResetTask(int id) {
		synchronized (task_return) {
			task_return.remove(id);
		}
	}

	private boolean TaskRunning() {
		synchronized (task_return) {
			return task_return.containsValue(null);
		}
	}

	/** A wget of file server file src (the country's prefix) to the absolute path des. */
	public static String GetCommandForDownload(String src, String des) {
		return FileSyncServer.__wget + " " + GetInstanceCountrySetting().url_wget_server + "/" + TrimSlash(src) + " -O " + des;
	}

	/** As GetCommandForDownload, with des under common.getPath(). */
	public String getCommandForDownloadOUT(String src, String des) {
		return GetCommandForDownload(src, common.getPath() + TrimSlash(des));
	}

	/** Upload of dir/fn to remote_dir/remote_fn of the file server (the country's TFTP prefix). */
	public String getCommandPushFile(String dir, String fn, String remote_dir, String remote_fn) {
		String local = dir.length() == 0 ? common.getPath() + TrimSlash(fn) : new File(dir, TrimSlash(fn)).getPath();
		return " curl -T " + local + " " + GetInstanceCountrySetting().url_tftp_server + "/coffeemachine/" + remote_dir + "/" + remote_fn;
	}

	/** Extracts archive fn in dir ("" is common.getPath()). */
	public String getCommandForExtraceFile(String dir, String fn) {
		String path = dir.length() == 0 ? common.getPath() : common.getPath() + TrimSlash(dir);
		return "cd " + path + " && tar -xzf " + fn;
	}

	/** Packs src into the archive des, both under common.getPath() unless absolute. */
	public static String getCommandForTar(String src, String des) {
		return "cd " + common.getPath() + " && tar -czf " + des + " " + src;
	}

	private static String TrimSlash(String s) {
		while (s.startsWith("/")) {
			s = s.substring(1);
		}
		return s;
	}

	//============================================================================================
	// Customer display

	/**
	 * The customer is idle: no drink in the making and no touch of the customer display for a
	 * minute.
	 */
	public boolean IsIdlePage() {
		return !stage_brewing() && System.currentTimeMillis() - last_customer_access > SEC_CUSTOMER_SESSION * 1000L;
	}

	/** The XML page shown by display instance idx. */
	public String CurrentPage(int idx) {
		if (xml_enable) {
			XmlEngineX drv = EngineX.getInstance().GetDriver(idx);
			if (drv != null) {
				return drv.GetCurrentOpenFile();
			}
		}
		// The display app writes the page it opened.
		return common.ReadFile("./openfile_xml_" + idx);
	}

	public int getCustomerSelectMenu() {
		return customer_select_menu;
	}

	/** The XML variable token, only when its value changes. */
	public void tokenToXML(String token, String value) {
		if (value.equals(token_xml.get(token))) {
			return;
		}
		token_xml.put(token, value);
		xVar.getInstance().AddVar(token, value);
	}

	/** Heartbeat to the display: the machine state and the page it must open. */
	public void SendHBNow() {
		xVar.getInstance().AddVar("MachineStage", machine_state.toString());
		if (xml_open_0.length() > 0) {
			LogMachine.getInstance().AddLog("MACHINE", "Open " + xml_open_0);
			xVar.getInstance().AddVar("xml_open_0", xml_open_0);
			if (xml_enable) {
				final XmlEngineX drv = EngineX.getInstance().GetDriver(0);
				final String page = xml_open_0;
				if (drv != null) {
					mTimerHandler.post(new Runnable() {
						@Override
						public void run() {
							drv.OpenFile(page);
						}
					});
				}
			}
			xml_open_0 = "";
		}
	}

	public void SendEventToDisplay(String ev) {
		String name = ev.startsWith("Event") ? ev : "Event" + ev;
		AddEventTag(name);
		EventEvaluate(name);
	}

	public void EventWebApp() {
		last_customer_access = System.currentTimeMillis();
		OrderFromWebApp = true;
		EventEvaluate("EventWebApp");
	}

	public void EventCart() {
		last_customer_access = System.currentTimeMillis();
		EventEvaluate("EventCart");
	}

	private void AddEventTag(String name) {
		if (IntentXml) {
			IntentCore.SendAddEventTag(name);
		} else {
			EventTag.getInstance().AddEventTag(name);
		}
	}

	private void EventEvaluate(String name) {
		if (IntentXml) {
			IntentCore.SendEventEvaluate(name);
		} else {
			EventTag.getInstance().EventEvaluate(name);
		}
	}

	//============================================================================================
	// Logs, versions and exports

	/** Short status token in the machine status log. */
	public void StatusLog(String s) {
		common.WriteFileAppend("/log/status.log", common.GetDateTimeNow() + " " + s + "\r\n");
		LogMachine.getInstance().LogMon("STATUS", s);
	}

	/** A line of the machine report Recipe starts. */
	public static void ReportMachine(String s) {
		common.WriteFileAppend_FullPath("/mnt/sdcard/report_machine.txt", s);
	}

	public String GetVersion() {
		return BuildConfig.VERSION_NAME + " " + build_date;
	}

	/** The content version: configuration number and XML page version. */
	public void ComputeNextVersion(String v) {
		main_ver = v;
		xVar.getInstance().AddVar("XMLPageVersion", v);
	}

	public void SetExportVarTimeOutExt(int sec, String by) {
		LogMachine.getInstance().LogMon("MACHINE", "Export var in " + sec + " by " + by);
		if (count_down_export_var < 0 || sec < count_down_export_var) {
			count_down_export_var = sec;
		}
	}

	public void ExportVar() {
		Recipe.getInstance().ExportVar();
	}

	public String export_all_brew_vending() {
		VendingReport vs = new VendingReport();
		vs.BuildTime = build_date;
		vs.BoxID = setting.getStationID();
		CoffeeControl.getInstance().GetVendingReportStatus(vs);
		Recipe.getInstance().GetMaterial().GetVendingReportStatus(vs);
		return new Gson().toJson(vs);
	}

	public String export_refill_data_brew_vending(String by, String option, String vendii_name, String wscale_sn) {
		VendingReport vs = new VendingReport();
		vs.BuildTime = build_date;
		vs.BoxID = setting.getStationID();
		vs.PrivateName = by;
		vs.option = option;
		vs.VendiiName = vendii_name;
		vs.WeightScaleSN = wscale_sn;
		Recipe.getInstance().GetMaterial().GetVendingRefillData(vs);
		return new Gson().toJson(vs);
	}

	/** The stock used by the drink just made, one line in record/stock_record.log. */
	public void ExportRecordData(boolean b, String by) {
		CoffeeControl cc = CoffeeControl.getInstance();
		cc.MakeRecordFromCurrentBrewing();
		String rec = cc.GetStringRecordData();
		String pd = cc.GetCurrentRecipeToMake() == null ? "-" : cc.GetCurrentRecipeToMake().product_code;
		common.WriteFileAppend("/record/stock_record.log", common.GetDateTimeNow() + "," + pd + "," + total_time_last_brew + "," + rec + "\r\n");
		if (b) {
			xVar.getInstance().AddVar("StockRecord", rec);
		}
		LogMachine.getInstance().AddLog("REC", "Export " + by);
	}

	/** Starts the stock record again. */
	public void ExportRecordData_Initial(int code, String by) {
		common.WriteFile("/record/stock_record.log", common.GetDateTimeNow() + ",init," + code + "," + by + "\r\n");
		xVar.getInstance().AddVar("StockRecord", "");
	}

	/** Periodic status to the server (backEndService, every 62 ticks). */
	public void update_server2() {
		SendHBNow();
		common.WriteFile("../export.json", export_all_brew_vending());
	}

	//============================================================================================
	// Configuration

	public void SaveConfig() {
		String fn = getConfig();
		common.WriteFile(fn, setting.buildConfig());
		LogMachine.getInstance().AddLog("MACHINE", "Save config " + fn);
	}

	public void SaveConfigOverride(String by) {
		LogMachine.getInstance().AddLog("MACHINE", "Save config by " + by);
		SaveConfig();
	}

	/** The upgrade package of the display, extracted in the background (UIManager). */
	public void CheckFileExtract() {
		UIManager.getInstance().CheckFileUpgrade();
	}

	//============================================================================================
	// Crashes

	public void RecordCrash() {
		int n = common.LoadKeyInt("crash_count", 0) + 1;
		common.SaveKey("crash_count", "" + n);
		StatusLog("CRASH:" + n);
	}

	/**
	 * Every uncaught exception is written to the machine log before the handler that was set
	 * (MainActivity's restart, or the system's) takes it.
	 */
	public void MyExceptionHandler(final Activity act) {
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					common.WriteFile("./log/last_excp", act.getLocalClassName() + " " + t.getName() + "\r\n" + Log.getStackTraceString(e));
				} catch (Throwable ignore) {
				}
				if (before != null) {
					before.uncaughtException(t, e);
				}
			}
		});
	}

	//============================================================================================
	// Broadcast receivers (MainActivity registers them when IntentXml)

	public BroadcastReceiver GetcoinbillReceiver() {
		if (coinbill_receiver == null) {
			coinbill_receiver = MDBControl.CreateBroadcastReceiver();
		}
		return coinbill_receiver;
	}

	public BroadcastReceiver GetnetReceiver() {
		if (net_receiver == null) {
			net_receiver = NetAction.CreateBroadcastReceiver();
		}
		return net_receiver;
	}

	/**
	 * The chain app's DLP frames to the link of their board, the TaoSlave's counter orders, the
	 * display's global variables and its order requests.
	 */
	public BroadcastReceiver GetbrewReceiver() {
		if (brew_receiver == null) {
			brew_receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						OnBrewIntent(intent);
					} catch (Exception ex) {
						LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
					}
				}
			};
		}
		return brew_receiver;
	}

	private void OnBrewIntent(Intent intent) {
		String act = intent.getAction();
		if (act.startsWith(IntentCore.mBroadcastChainModuleMuxRecv + ".")) {
			byte[] msg = intent.getByteArrayExtra("DlpMsg");
			int size = intent.getIntExtra("Size", msg == null ? 0 : msg.length);
			SerialMgr sm = SerialOfChain(intent.getStringExtra("Id"));
			if (sm != null && msg != null) {
				sm.RecvData(msg, Math.min(size, msg.length));
			}
		} else if (act.equals(IntentCore.mBroadcastTaoSlaveReqMakeDrink)) {
			String order = intent.getStringExtra("OrderId");
			String pd = intent.getStringExtra("ProductCode");
			String topping = intent.getStringExtra("Topping");
			String[] rets = CounterStation.CheckMenuReady(pd);
			if (rets[0].equals("ok")) {
				CounterStation.MakeDrinkWithStringCommand("OrderId=" + order + ",ProductCode=" + pd + "," + (topping == null ? "" : topping));
			}
			IntentCore.SendResponseMakeDrink(order, rets[0], rets[1]);
		} else if (act.equals(IntentCore.mBroadcastTaoSlaveReqPickup)) {
			String order = intent.getStringExtra("OrderId");
			IntentCore.SendResponsePickUp(order, CounterStation.RequestPickUp(order));
		} else if (act.equals(IntentCore.mBroadcastTaoSlaveReqMaterial)) {
			Recipe.getInstance().GetMaterial().ExportMatToSlave();
		} else if (act.equals(IntentCore.mBroadcastJXMLVarGlobal)) {
			if ((++IntentCore.count_IntentVarGlobalStr % 100) == 0) {
				Log.d("BREW/IC07", "var.global c=" + IntentCore.count_IntentVarGlobalStr);
			}
			xVar.getInstance().AddVar(intent.getStringExtra("Key"), intent.getStringExtra("Value"));
		} else if (act.equals(IntentCore.mBroadcastBrewActionMakeDrinkV1)) {
			last_customer_access = System.currentTimeMillis();
			if (machine_state == MACHINE_STATE.MACHINE_STATE_IDLE) {
				SetMachineState(MACHINE_STATE.MACHINE_STATE_BREW_MODE_3, "make drink");
			}
		} else if (act.equals(IntentCore.mBroadcastBrewActionPrepareDrink)) {
			last_customer_access = System.currentTimeMillis();
			if (enable_process_arm && enable_fast_prepare_cup && machine_state == MACHINE_STATE.MACHINE_STATE_IDLE) {
				SetMachineState(MACHINE_STATE.MACHINE_STATE_RUN_PRAPAR_BREW_CUP_WITH_CURRENT_ORDER, "prepare drink");
			}
		} else if (act.equals(IntentCore.mBroadcastBrewActionToppingUpdate)) {
			last_customer_access = System.currentTimeMillis();
			// A new selection: the last drink's order goes, so an unknown code leaves nothing to brew.
			CoffeeControl.getInstance().ReSetCurrentRecipeToMake();
			Recipe.getInstance().ClearToppingSelect();
			Recipe.getInstance().SelectToppingIDInitial();
			Recipe.getInstance().SetProductCode(intent.getStringExtra("ProductCode"));
			Recipe.getInstance().PackToppingString();
		} else if (act.equals(IntentCore.mBroadcastNetFwCmd)) {
			String cmd = intent.getStringExtra("Cmd");
			LogMachine.getInstance().AddLog("FWCMD", cmd + " = " + RemoteManagement.getInstance().processCommand(cmd));
		} else {
			LogMachine.getInstance().LogMon("BREW-RX", act);
		}
	}

	/** The link a chain app id stands for (SerialMgr's IntentID). */
	private SerialMgr SerialOfChain(String id) {
		if (id == null) {
			return null;
		}
		if (id.startsWith("BREW")) {
			return CoffeeControl.getInstance().get_serial_mgr();
		}
		if (id.startsWith("ICE")) {
			return IceControl.getInstance().get_serial_mgr();
		}
		if (id.equals("ACH")) {
			return MeterBoard.getInstance().get_serial_mgr();
		}
		if (id.equals("WSC")) {
			return RefillBoard.getInstance().get_serial_mgr();
		}
		if (id.equals("BD1")) {
			return Board1Control.getInstance().get_serial_mgr();
		}
		return null;
	}

	/**
	 * The display's own events: a customer at the machine (vendingaccess, the selected menu in
	 * Input), coins put in the cassette and the cassette taken out.
	 */
	public BroadcastReceiver GetnativeReceiver() {
		if (native_receiver == null) {
			native_receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					try {
						String act = intent.getAction();
						if (act.equals(IntentCore.mBroadcastNativeUIActionVendingAccess)) {
							last_customer_access = System.currentTimeMillis();
							String input = intent.getStringExtra("Input");
							int sel = RemoteManagement.GetInteger(input, -1);
							if (sel >= 0) {
								customer_select_menu = sel;
							}
							LogMachine.getInstance().LogMon("NATIVE", "access " + input);
						} else if (act.equals(IntentCore.mBroadcastNativeUICassetteCoinIn)) {
							RunningData.getInstance().AddRecord("CASSETTE", "coin in " + intent.getExtras());
						} else if (act.equals(IntentCore.mBroadcastNativeUICassetteRemoved)) {
							LogMachine.getInstance().AddLog("AUDIT", "Cassette removed");
							RunningData.getInstance().RestartAndResetAudit();
						}
					} catch (Exception ex) {
						LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
					}
				}
			};
		}
		return native_receiver;
	}
}
