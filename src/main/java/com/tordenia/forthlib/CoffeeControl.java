package com.tordenia.forthlib;

import android.os.Handler;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Coffee Control Engine
 */


public class CoffeeControl implements ParserCallback.SerialReturn {
	// One grinder record, stored as tab separated text: date, weight, time (msec), water (ml)
	public static class grinder_data {
		/**
		 * This field must not contain a tab, because tab is the field separator.
		 */
		public String dt_str;
		public float weight;
		public int time_msec;
		public int water_ml;

		@Override
		public String toString() {
			// The weight is written with one decimal, so reading the text back loses precision.
			// For example, a weight of 12.34 with 1500 msec and 30 ml gives
			// "<date>\t12.3\t1500\t30". A tab inside dt_str adds a field, and such a line is then
			// not parsed back.
			return String.format("%s\t%.1f\t%d\t%d", dt_str, weight, time_msec, water_ml);
		}

		/**
		 * A record is parsed only when the text splits into exactly 4 tab-separated fields. Any
		 * other count leaves dt_str null and the numbers at zero.
		 */
		public grinder_data(String str) {
			String[] sp = str.split("\t");
			if (sp.length == 4) {
				dt_str = sp[0];
				weight = RemoteManagement.GetFloat(sp[1], 0.0F);
				time_msec = RemoteManagement.GetInteger(sp[2], 0);
				water_ml = RemoteManagement.GetInteger(sp[3], 0);

			}
		}

		public grinder_data() {
		}
	}

	/**
	 * This is an inner class, so it can be created only through a CoffeeControl instance. The same
	 * applies to payload_page.
	 */
	public class order_buffer {
		public byte[] data = new byte[60];
		public int len;

		public String getByte() {
			// len must be between 0 and 60. A negative len throws NegativeArraySizeException, and
			// a len above 60 makes arraycopy throw.
			byte[] data = new byte[len];
			System.arraycopy(this.data, 0, data, 0, len);
			return common.bytesToHexWith(data);
		}

	}

	// Byte 0 holds the page id, byte 1 the max page, data follows
	public class payload_page {
		public byte[] page;
		public int len;
		public int start;

		public void SetMaxPage(int page_id) {
			// Only the low 8 bits are stored, so a value above 255 wraps, and 300 becomes 44. The
			// page id in the constructor is cast the same way.
			page[1] = (byte) page_id;
		}

		/**
		 * The hex string always begins with the two header bytes, because the copy starts at index
		 * 0.
		 */
		public String getByte() {
			byte[] data = new byte[len];
			System.arraycopy(page, 0, data, 0, len);
			return common.bytesToHexWith(data);
		}

		public boolean AddData(byte[] dat, int length) {
			// Both header bytes count toward len, so with byte_per_page 60 a page takes data only
			// while len stays at or below 58. That is 56 data bytes, and the last two bytes of the
			// array are never written. For example, len 50 plus length 8 gives 58 and is accepted,
			// but len 50 plus length 9 gives 59 and is refused.
			if (len + length > byte_per_page - 2)
				return false;
			// dat must hold at least length bytes, or arraycopy throws IndexOutOfBoundsException.
			System.arraycopy(dat, 0, page, len, length);
			len += length;
			return true;
		}

		public payload_page(int page_id) {
			// byte_per_page is static and not final. Its value is read once here, so changing it
			// later alters the limit in AddData but not the size of pages that already exist.
			page = new byte[byte_per_page];
			page[0] = (byte) page_id;
			// len starts at 2 so that data is appended after the page id in byte 0 and the max
			// page in byte 1.
			len = 2;
		}
	}

	public enum BREWING_MODE_ENUM {
		BREWING_MODE_ORIGINAL_CHINA,
		BREWING_MODE_DLP_SW_FORTH
	}

	public interface CoffeeMachineEvent {
		void onEvent(String event);
	}

	private enum CUP_SLOT_STAUS_E {
		CUP_SLOT_NO_FEED,
		CUP_SLOT_CURRENT_FEED_OUT,
		CUP_SLOT_DONE,
		CUP_SLOT_DISABLE
	}

	public class __data_stock_raw_a1 {
		int ch_id;
		float weight;
	}

	public class __model_cup_data {
		boolean cup_ready;
	}

	public static final int DOOR_CLOSE = 0;
	public static final int DOOR_OPEN = 1;
	/**
	 * These values are bit positions from 0 to 7, so all the flags fit in a single status byte.
	 */
	public static final int b20_door_cup_bot = 1;
	public static final int b20_door_cup_hand = 5;
	public static final int b20_door_cup_top = 0;
	public static final int b20_door_lid_bot = 3;
	public static final int b20_door_lid_hand = 6;
	public static final int b20_door_lid_top = 2;
	public static final int b20_door_try_to_close_but_object_detected = 7;
	public static final int b20_uv_bit_flag = 4;
	public static final int brewer_position_press = 2;
	public static final int brewer_position_receive = 1;
	public static final int cup1_drop_move_recovery = 2;
	public static final int cup1_drop_ok = 0;
	public static final int cup1_drop_with_rollback = 1;
	/**
	 * Each cup2 code equals the matching cup1 code plus 3.
	 */
	public static final int cup2_drop_move_recovery = 5;
	public static final int cup2_drop_ok = 3;
	public static final int cup2_drop_with_rollback = 4;
	private static List<grinder_data> data_descending_sorted;
	public static final int flag_skip = 1;
	private static grinder_data[] grd_dat;
	public static final int grinder_data_size = 15;
	public static final int grinder_max_cut = 2;
	public static final int grinder_min_cut = 2;
	public static int hurr_flag;
	public static final int max_of_rotation_gear_grider = 30;
	public static final int number_of_close_door_with_uv = 254;
	private static final int smd_return_error_arm_not_ready = -10;
	private static int CLEAN_COUNT_SET_MAX = 1000000;
	public static int MAX_OF_NUMBER_STATUS = 8;
	public static String[] blender_mode = {"No", "Style 1", "Style 2", "Style 3", "Style 4", "Style 5", "Style 6",
			"Style 7", "Style 8", "Style 9", "Style 10", "Style 11", "Style 12", "Style 13", "Style 14", "Style 15",
			"Style 16", "Style 17", "Style 18", "Style 19", "Style 20"};
	/**
	 * This array runs in parallel with blender_mode: entry i is the id of label i, and index 0 is
	 * "No". Both arrays hold 21 entries and must keep the same length and order.
	 */
	public static int[] id_blender_mode = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
	public static String brew_board_status = "BrewBoardStatus";
	public static int IDX_ESPRESSO_BOARD = 0;
	/**
	 * The board indexes from top to ice are one higher than the positions of the same names in
	 * dat_bd_str, where top is at 0.
	 */
	public static int IDX_TOP_BOARD = 1;
	public static int IDX_BOTTOM_BOARD = 2;
	public static int IDX_FRONT_BOARD = 3;
	public static int IDX_ICE_BOARD = 4;
	public static int CUP_ALARM_TYPE_1_INDEX = 0;
	public static int CUP_ALARM_TYPE_2_INDEX = 1;
	public static int CUP_ALARM_TYPE_3_INDEX = 2;
	public static int BREW_PROCESS_ERROR = 3;
	public static int byte_per_page = 60;
	/**
	 * This queue is static and shared by every CoffeeControl instance. ArrayDeque rejects null
	 * elements.
	 */
	private static Queue<grinder_data> rotation_data = new ArrayDeque<>();
	public static int check_flow_count = 1;
	public static int chk_cnt_tower_powder = 1;
	public static int cnt_check_whip = 1;
	public static int cnt_arm_move = 1;
	public static String[] bean_pay_mode = {"หมุนจ่าย", "หมุนเก็บ"};

	public boolean set_test_main_gain = false;
	public boolean arm_closed_changed;
	private boolean arm_move_test_processing;
	private boolean arm_move_test_result_fail;
	private boolean arm_move_test_result_success;
	private boolean whipper_test_processing;
	private boolean whipper_test_result_fail;
	private boolean whipper_test_result_success;
	private boolean make_drink_status_change;
	private boolean make_drink_status_flag_detect_for_change;
	private boolean opened = false;
	private int door_flag = 1;
	private int door_cash_flag = 0;
	private int door_flag2 = 1;
	public String version = "";
	private DeviceManager.BREW_MACHINE_TYPE_ENUM brew_machine_mode;
	public boolean have_hardware_door = false;
	public static final String coffee_control_version = "18";
	public static final int door_lid_close = 9;
	public boolean IGNORE_COUNT = false;
	public boolean cfe_need_reboot = false;
	public boolean brew_ignore = false;
	private boolean debug = false;
	private boolean communication_working = true;
	private boolean detect_ack84_with_motor_type_3;
	public static final int bit_espresso_module = 0;
	private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
	private int brew_command = 6;
	private int brew_command_byte = 7;

	private boolean tid_cmd_enable = false;
	private int dat_6B_cup_count_down = 0;
	private byte[] dat_6B_cup = null;
	private int count_down_led_door_lid = 0;
	private int dat_6B_lid_count_down = 0;
	private byte[] dat_6B_lid = null;
	private byte[] dat_6D = null;
	private int count_down_6D = 0;
	private byte[] dat_6B_cup_fall = null;
	private int count_down_6B_cup_fall = 0;
	private int count_down_start_open_door = -1;
	public String LastLidErrorMessage = "";
	private boolean lid_retry_by_cmd = false;
	private int dat_a2_count_down = 2;
	public boolean[] self_test_flag = new boolean[8];
	private int counter_down_start_boilder_again = -1;
	/**
	 * Masks pair by index with dat_bd_str, so 0x01 goes with top and 0x08 goes with ice.
	 * Reordering one array without the other mislabels the boards.
	 */
	private byte[] dat_bd_flag = {0x01, 0x02, 0x04, 0x08};
	private boolean[] dat_bd_result = new boolean[8];
	public boolean TestCanBusStarted = false;
	private String[] dat_bd_str = {"top", "bottom", "front", "ice"};
	private int dat_db_len = 0;

	private int dat_bd_count_down = 2;
	private String str_error_code = "";
	private String str_error_code_short = "";
	private String str_th_error_code = "";
	public int with_cup = 0;
	public int with_door;
	public int cup_confused = 0;
	private String save_model_cfg = "";
	private int ARM_MODEL_MAX = 0;
	public int last_arm_confuse = 0;
	public boolean[] __prev_cup_on_arm = new boolean[8];
	public boolean[] cup_confused_save = new boolean[8];

	private int CLEAN_STATUS_IDLE = 0;
	private int CLEAN_STATUS_TODO = 1;
	private int CLEAN_STATUS_DOING = 2;
	private int CLEAN_STATUS_DONE = 3;
	/**
	 * Java fills new int arrays with 0, which is CLEAN_STATUS_IDLE, so every slot starts idle.
	 */
	private int[] clean_slot_status = new int[HardwareChannel.MACHINE_CHANNEL_CAN_MAX_PER_MODEL];
	public int count_make_espresso_shot = 0;

	/*
		Debug Message
	 */
	public boolean log_message_maked_abnormal;
	public String current_brew_debug;
	public String current_brew_debug_summery;

	private CoffeeMachineEvent CoffeeControlListener = null;
	private boolean end = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object.
	 * Constructing CoffeeControl on a thread without a Looper throws RuntimeException.
	 */
	private Handler mTimerHandler = new Handler();
	private Timer mTimer1;
	private TimerTask mTt1;
	private int CountTimeout = 0;
	private long time_start_1sec = 0;
	private long save_time;
	private long save_time_hb;
	private int save_value;
	private int save_bb;
	private int ignore_counter = 0;
	private boolean ignore_flag = false;

	private int count_retry_self_test = 75;
	private boolean first_start = true;

	private boolean pack_protect_door;
	public boolean arm_closed;
	private Material.materialInfo mat_lid;
	private int count_down_error;
	private int count_down_delay_get_status;
	private int count_down_delay_send_error;
	private int count_down_delay_send_clear_alarm;
	private int previse_with_door;

	private Queue<String> __cmd;
	private String wait_cmd;
	private int message_counter;
	private int message_counter_save;

	private byte make_drink_status;
	private int cup_found_at_sensor;
	private int brew_time_from_recipe_pack;


	private Recipe.recipeList[] rpl_save;
	public static Material.materialInfo save_mat_cup;
	public static HardwareChannel.mapping save_hw_cup;
	private Recipe.recipes rp_save_for_cup;

	private long LastRecvPackage;
	private EquipmentSetting eq_data;
	private int __tid_8b;

	public static boolean enable_order_id_in_payload = false;

	public static String[] reset_pwm_door_lid_or_cup = {"ประตูรับฝา", "ประตูรับแก้ว"};

	private BREWER_STAGE_ENUM brew_stage = BREWER_STAGE_ENUM.BREWER_INIT_E;

	public boolean BrewWithOrderClean;
	public boolean CoffeeGroundAlarm;
	private boolean SetCalAck;
	private boolean SetZeroAck;
	private boolean __arm_closed;
	private boolean __break_show_error;
	private boolean __break_timeout;
	private int __channel_lid_last_pay;
	private byte __cup_slot_c1_status;
	private List<__data_stock_raw_a1> __dat_list_a1;
	private List<__data_stock_raw_a1> __dat_list_a1_page1;
	private List<__data_stock_raw_a1> __dat_list_a1_page2;
	private List<__data_stock_raw_a1> __dat_list_a1_page3;
	private List<__data_stock_raw_a1> __dat_list_a1_page4;
	private List<__data_stock_raw_a1> __dat_list_a1_page5;
	private List<__data_stock_raw_a1> __dat_list_a1_page6;
	private List<__data_stock_raw_a1> __dat_list_a1_page7;
	private int __espresso_brewtime_msec;
	private boolean __have_pay_lid_order;
	private byte __make_drink_status;
	private boolean ack_94;
	public boolean add_order_cup_apply;
	private backEndService.ErrorNotiEvent blender_error;
	private int can_err_rx_count;
	private int can_err_tx_count;
	ParserCallback cb;
	public int cfg_with_elec_door;
	private String clean_by;
	private int clean_last_channel;
	private boolean clean_last_status;
	private String codeStringCurrentBrew;
	public COFFEE_CURRENT_RUNNING_CODE_E coffee_code;
	private COFFEE_CURRENT_RUNNING_CODE_E coffee_code_prev;
	private backEndService.ErrorNotiEvent coffee_part_error;
	private COFFEE_BEVERAGE_PRODUCE coffee_produce;
	private backEndService.ErrorNotiEvent communication_part_error;
	private int count_down_7E;
	private int count_down_b6;
	private int count_down_log_break_timeout;
	private int count_down_recovery_arm_and_blender;
	private int count_down_recovery_arm_only;
	private int count_down_recovery_door_cup;
	private int count_down_recovery_door_lid;
	private int count_down_recovery_powder_and_tower;
	private int count_down_recovery_water_pump;
	private int count_down_recovery_water_pump2;
	private int count_down_retry_84;
	private int count_down_self_test_for_show_xml;
	private int count_retry_91;
	private int count_up_lid_sensor_found;
	private String cup_c1_string_status;
	public boolean[] cup_confused_check;
	public boolean[] cup_on_arm;
	private backEndService.ErrorNotiEvent cup_part_error;
	private byte cup_slot_c1_status;
	private int current_index_send;
	private byte[] dat6C;
	private byte[] dat_6B_check_cup;
	private byte[] dat_7E;
	private byte[] dat_80;
	private byte[] dat_84;
	private byte[] dat_91;
	private byte[] dat_B6;
	private byte[] dat_BB;
	private byte[] dat_a0;
	private byte[] dat_a2;
	private byte[] dat_bd;
	public byte[] dat_cover_for_retry;
	private int dat_len_80;
	private int dat_len_BB;
	private byte[] dat_smd_94;
	private backEndService.ErrorNotiEvent error_lid_timeout;
	private backEndService.ErrorNotiEvent error_no_using_blender;
	private float espresso_bean_weight;
	private int espresso_brewtime_msec;
	public boolean fast_self_test;
	public boolean force_llid;
	public boolean force_straw;
	private backEndService.ErrorNotiEvent front_door_lid_status_error;
	private backEndService.ErrorNotiEvent front_door_noti_error;
	private backEndService.ErrorNotiEvent general_error;
	private int grinder_door;
	private boolean have_clean_noti;
	private backEndService.ErrorNotiEvent ice_part_error;
	public boolean ignore_coffee_error;
	public boolean ignore_ice_error;
	public boolean ignore_tower_error;
	public int infrared_mode;
	private long last_break_show_error_is_true;
	public int last_brew_encoder_count;
	private int len_84;
	private int len_B6;
	private backEndService.ErrorNotiEvent lid_out_of_stock;
	private byte limit_switch_status;
	public backEndService.MACHINE_ERROR_CODE[] machine_error_code_ignore;
	private int main_boiler_temperature_low;
	private backEndService.ErrorNotiEvent material_pay_timeout_error;
	public boolean material_pay_timeout_error_flag;
	public int max_water_temperature;
	public int min_water_temperature;
	private order_buffer[] order_list;
	private payload_page[] page_buf;
	private backEndService.ErrorNotiEvent powder_tower_error;
	public boolean preview_byte20Flag_b20_door_lid_bot;
	private int retry_80;
	private int retry_BB;
	private int retry_count_6B_cup;
	private int retry_count_6B_cup_fall;
	private int retry_count_6B_lid;
	public int save_arm_id_last_match;
	private HardwareChannel.mapping save_hw_map_cup;
	private SerialMgr serial_mgr;
	private CUP_SLOT_STAUS_E[] slot_cup_status;
	private String str_error_page;
	private backEndService.ErrorNotiEvent system_error;
	public boolean was_make_epresso;

	public String __version = "";
	private Material.InterfaceEnableDisable __onchange_lid = new Material.InterfaceEnableDisable() {
		@Override
		public void OnChange(boolean goto_enable) {
			LogMachine.getInstance().AddLog("CFE-CTL", " LID change=" + goto_enable);
			// When the lid is disabled, Lid1Status is still reported as Enable if
			// lid_ignore_falling_timeout() returns true. Only the remaining case shows Disable.
			if (goto_enable) {
				xVar.getInstance().AddVar("Lid1Status", "Enable");
			} else if (lid_ignore_falling_timeout()) {
				xVar.getInstance().AddVar("Lid1Status", "Enable");
			} else {
				xVar.getInstance().AddVar("Lid1Status", "Disable");
			}
		}
	};
	private int count_down_restart_app = 120;
	public boolean switch_elock_enable = false;
	public boolean switch_hw_elock_found = false;
	private int default_count_retry_self_test = 95;
	private int count_down_retry_package = 20;
	public boolean enable_detect_cup_on_arm = true;
	public boolean need_trick_to_fast_check = false;
	private int fast_trick_count = 0;
	public boolean have_lid2 = false;
	public boolean bean_canister_rotation_two_way = false;
	private int count_up_idle_to_ready = 0;
	private long thread_count = 0L;
	private int count_down_certain_recover_flow_meter = 0;
	private int count_recover_flow = 0;
	private boolean flow_recovery_turn_on = false;
	private int count_down_15min = 900;
	private int count_down_check_84_command = 0;
	private int count_down_check_mat_lid_for_reboot = 20;
	private int count_down_retry_self_test_for_certain_brew_timeout = 4;
	private int count_down_check_bootloader = 0;
	private final String key_lid_fail;
	private int lid_retry_last_count;
	private int count_down_delay_lid_tricker_1sec;
	private int count_down_fast_reload_lid_tricer;
	public boolean stock_ready;
	public int count_down_delay_bean_play_back;
	private int count_down_wait_a0;
	private int default_count_down_after_upgrade;
	private int count_down_after_upgrade;
	public String[] can_bus_test_result_str;
	private int idx_of_espresso_time;
	private int idx_of_espresso_all_time;
	private int idx_of_whipper_count;
	private String ESP_TIME_FAIL_SAVE_COUNT;
	private String ESP_ENABLE_SAVE_COUNT;
	private boolean __protect_merge_call_twice;
	private boolean test_lost_data;

	private int[] powder_test_result;
	private int count_down_post_test;
	private boolean DoorCupOpenUp;
	private int count_down_powder_test_wait_result;

	private String tid_str_previse;

	private int DoorSlideCupCountDown;
	private int DoorSlideLibCountDown;


	private boolean self_test_pass;
	public boolean machine_running;
	private boolean have_get_version;
	private int count_get_status_send;
	private int count_get_status_recv;
	private int error_can_count;
	private int count_down_a0;
	private boolean got_command_a0;
	private boolean cup_on_arm_reset_flag;

	public boolean arm_module_disc_switch_found;

	public boolean DoorCUPClose;
	public boolean DoorCUPClose_Alternate;
	private int door_cup_close_delay_update;

	public boolean DoorLidIsClose;
	public boolean DoorLidIsOpen;
	public boolean[] byte20Flag;

	private int LimitSwFrontDoor;
	private int __LimitSwFrontDoor;
	public boolean cut_off_for_cash_box;
	public boolean case_box_opened;
	public int with_door_cash;
	private int MachineFailNumber;

	public boolean have_lid_at_door;
	public boolean __have_lid_at_door;

	private int CountDownVersionWhenStillBootloader;
	private int CleanBlinderWithTimer;
	private int count_down_get_error;
	private int count_down_delay_get_status_reload;

	private boolean send_94;

	private boolean repack_drink;

	private boolean flag_esp_time_process;
	private boolean clean_after_take_cup_flag_from_smd_make_order;

	private boolean selt_test_req;
	private byte SaveMajorVersion;
	private byte SaveMinorVersion;
	private long last_main_gain_change_status;
	private int previse_door_cash;
	public boolean just_open_door_flag;
	public boolean just_close_door_flag;
	public int count_up_bus_fail;

	public boolean uv_door_lid_enable;

	private int count_up_lid_still_at_door;
	private int count_up_reset_flag;
	private int version_check;
	private int version_check2;
	private boolean need_test_door_lid;
	private boolean need_test_door_cup;


	public int fdr_version;
	public byte byte_dat_21;
	public byte __byte_dat_21;
	private boolean flag_brew_change;

	public byte byte_dat_22;
	private byte __byte_dat_22;

	private boolean save_log_weight_scale_enable;
	public byte elock_byte;
	public byte __prev_elock_byte;
	private boolean need_self_test;
	private int __tid_recv;

	private final int test_ok;
	private final int test_fail;

	private int current_loop_cup_count;
	private int current_loop_lid_count;
	private int expect_loop_lid_count;
	private int expect_loop_cup_count;

	private boolean is_cup_test_result_success;
	private boolean is_cup_test_result_fail;
	private boolean is_lid_test_result_success;
	private boolean is_lid_test_result_fail;
	private final int __testing;

	private int count_up_sensor_door_cup_to_normal;
	private int count_up_sensor_door_lid_to_normal;

	private int[] flow_test_result;
	public boolean stock_list_got_order_blender;

	private boolean get_retry_command_a0;
	public boolean test_a0_again;
	public int current_water_temperature;
	public int current_water_temperature2;
	private float current_weight;
	private boolean espresso_water_30ml;
	private int espresso_water_record;

	public int save_channel_count_online;
	private int door_lid_sensor_uptime;
	private int door_cup_sensor_uptime;

	private boolean[] page_receive;
	private HashMap<Integer, __model_cup_data> __mdl_cup_hm;

	private long curr_time;

	private int last_receive_a0;
	public String LastWhipSpinEnc;
	public int water_remaining;
	private int[] countslot;
	private DataTransferSch datatrans;
	private boolean sensor_door_cup_ok;
	private boolean sensor_door_lid_ok;
	private boolean[] have_lid_in_slot;
	private boolean[] __have_lid_in_slot;
	private byte sensor_close_complete;

	private byte dat_23_old;
	private boolean smd_send_complete;
	private boolean grinder_door_close;
	private boolean __grinder_door_close_prev;
	private int hw_slot_lid;
	private int __hw_slot_lid;
	private int count_down_update_lid_status;

	public String first_powder_order_debug;

	private boolean CupFoundAtSensor;
	private boolean __CupFoundAtSensor;
	public float[] bean_weight_slot;

	private int PowderHaveSlot;
	public static final int PowderMoveToPosition = 1;
	public static final int PowderMoveToHome = 2;
	public static final int PowderDrivePayout = 3;
	public static final int PowderDrivePayBack = 4;
	private int MachineFailNumberExtend;
	public static final int RETURN_CMD_NEXT = 0;
	/**
	 * RETURN_CMD_OK and RETURN_CMD_NEXT share the value 0, so a caller comparing against either
	 * one gets the same result.
	 */
	public static final int RETURN_CMD_OK = 0;
	public static int BEAN_WEIGHT_SCALE_INDEX = 15;

	public String topping_debug;

	/**
	 * These values are 0 to 5, which fits the byte field make_drink_status without wrapping.
	 */
	public static final int make_drink_status_ide = 0;
	public static final int make_drink_status_success = 1;
	public static final int make_drink_status_fail = 2;
	public static final int make_drink_status_brewing = 3;
	public static final int make_drink_status_wait_for_door_close = 4;
	public static final int make_drink_status_wait_for_clean = 5;

}
