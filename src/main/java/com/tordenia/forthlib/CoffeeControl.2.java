package com.tordenia.forthlib;
import com.tordenia.forthlib.Hardware.ParserCallback;
import java.util.List;
import java.util.Queue;

/**
 * Implements ParserCallback.SerialReturn. No field below has an initializer, so until assigned,
 * ints are 0, booleans false, and arrays, strings and objects null.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

	private int PreviseMachineFailNumber;
	private int PreviseMachineFailNumberExtend;
	public boolean ignore_all_door_switch;
	public boolean set_test;
	public int count_timeout_coffee_test_init_value;
	
	private int count_up_flow_sensor_recovery;
	
	private int count_down_check_error_door_lid;
	private int count_up_next_delay_test_door_lid;
	private int count_down_check_error_door_cup;
	private int count_up_next_delay_test_door_cup;
	private int count_down_check_error_water_pump;
	private int count_up_next_delay_test_water_pump;
	private int count_down_check_error_water_pump2;
	private int count_up_next_delay_test_water_pump2;
	private int count_down_check_error_arm_and_blender;
	private int count_up_next_delay_test_arm_and_blender;
	private int count_down_blender_wait_timeout;
	
	private int count_down_check_error_arm_only;
	private int count_up_next_delay_test_arm_only;
	private int count_down_arm_only_wait_timeout;
	
	private int count_down_check_error_powder_and_tower;
	private int count_up_next_delay_powder_and_tower;
	
	private int count_down_delay_certain_boiler_temp_abnormal;
	private int count_up_certain_break_show_error_abnormal;
	
	private int break_show_error_timeout;
	
	public String str_powder_test;
	public String LastCoffeeStatus;

	private boolean flag_success;
	
	public boolean flag_cup_to_customer;
	public int BlinderPositionInt;
	
	
	private int cleaner_module_model_version;
	private Recipe.recipes save_recipe;
	private int dat6c_retry;
	
	private int coffee_powder;	
	public int temperature_default;
	public int flow_sensor_pulse_default;
	public int flow_sensor2_pulse_default;
	
	public int grinder_time_override;
	private int coffee_espresso_powder_suck_walter;
	public int debound_pay_down_msec;
	
	private int ice_percent_threshold_default_value;
	
	private int espresso_module_clean_water;
	private int whipper_module_clean_water;
	private int tast_push_config;
	
	private int retry_lid_value;
	private int lid_time_out;
	public int BREWER_SELF_TEST_CHECK;
	public int adjust_coffee_in_ml;
	
	private int arcdegree;
	private int count_value_turn_of_grinder_adjustment;
	private int count_value_degree;
	private boolean clockwise_is_;
	
	private int[] weight_value_for_decide_have_not;
	private byte[] biterror;
	
	private int order_id_make;
	private int order_index_make;

	/**
	 * Public array field, so other classes share the same array and can change its elements
	 * directly. It is null until assigned.
	 */
	public boolean[] hw_slot_have_cup;
	private byte save_byte_status_slot_cup;
	/**
	 * Final with no initializer, so every constructor must assign it exactly once, and it cannot
	 * change afterward.
	 */
	private final int max_slot_cup;
	/**
	 * Public like hw_slot_have_cup; writes to its elements from other classes are seen here.
	 */
	public int[] cup_slot_type_id;
	
	private boolean set_test_cup;
	private boolean got_data_60;
	private boolean have_change;
	private String list_cup_debug;
	
	private EquipmentSetting.CUP save_cup_release;

	private int CurrentCupType;
	
	private int SaveLastArmIDUse;
	private int cfgArmIDForBrew;
	private int ArmIDForBrew;
	
	private int last_slot_release_cup;
	
	/**
	 * These three are final with no initializer, so each must be set exactly once in every
	 * constructor.
	 */
	private final int proto_release_cup;
	private final int proto_release_lid;
	private final int proto_release_straw;
	
	private byte[] dat_8C;
	private int count_down_8C;
	
	private byte[] dat_a8;
	private int count_down_a8;
	
	private boolean powder_test_result_fail;
	private boolean powder_test_result_success;
	
	private boolean powder_test_result_full_success;
	private boolean powder_test_result_full_fail;
	
	private boolean powder_test_processing;
	private boolean powder_full_test_processing;
	
	private byte[] dat_ab;
	private int count_down_ab;
	
	private byte[] dat_ad;
	private int count_down_ad;	
	private String str_arm_blend_test;
	private String str_arm_only_test;
	
	private byte[] dat_af;
	private int count_down_af;	
	
	private byte[] dat_b1;
	private int count_down_b1;	

	private int count_down_timeout_lid_sensor_detect;

	private int __count_up_retry_lid;
	
	private int StrawReleaseMatID;
	private int StrawReleaseDelay;
	
	private int LidReleaseMatID;
	private int LidReleaseDelay;
	
	private boolean equipment_setting_loaded;
	
	private boolean auto_close_from_cup;
	private boolean just_take_cup;
	private boolean sensor_detected;
	private int count_down_take_cup_to_close;
	private int count_down_no_take_cup;
	
	private boolean auto_close_from_lid;
	private int count_down_take_lid_and_straw;
	
	private boolean found_fall_edge_lid_door_sensor;
	private boolean found_rise_edge_lid_door_sensor;
	
	private boolean IgnoreAutoSelfTest;
	private boolean DrainPowderEnable;
	
	private int trick_min_count_down;

	private int[] CanisterCleanCountDown;
	/**
	 * The C-style declaration int x[] gives the same type as int[].
	 */
	private int CanisterDrainCountDown[];
	private int default_value_count_in_min;

	private float final_amount;

	private Recipe.recipes current_brew;
	private Recipe.recipes current_brew_clone;
	private Recipe.recipes current_recipe_brew;
	private Recipe.recipes[] select_ontop;
	private boolean clean_with_102_flag;
	private boolean clean_with_101_flag;
	
	public int ice_all_volumn_to_pay;
	private String LastOrderName;
	public String ignore_mat_id;
	private Recipe.recipeList PowderFirstOrder;
	private Recipe.recipeList RunningCupFirstOrder;
	private int RunningCupFirstOrder_index;
	private int mat_id_cup_from_run_order_cup;
	private int ch_id_cup_from_run_order_cup;
	
	public boolean ReMakeOrder;
	private Recipe.recipes make_order_brew;
	
	/**
	 * Final and set once per instance; it cannot be resized later.
	 */
	private final int MAX_OF_RECORD_ESPREESO_TIME;
	private int index_file_record;
	private String file_name_record;
	private int espress_time_list[];
	private int __espress_time_msec[];
	private int __espress_all_time_msec[];
	
	private boolean flag_wait_success;
	private boolean tid_enable;
	private boolean make_order_sent;
	
	private byte[] dat_6B_disc;
	private int    dat_6B_disc_count_down;
	/**
	 * Final with no initializer, so every constructor must assign it exactly once.
	 */
	private final int proto_0x6B_release_cup;
	
	private int retry_dat_6B_disc;
	
	public boolean mark3;
	private int[] arm_index;
	private int[] __prev_arm_index;
	private int powder_tower_index;
	private int count_down_for_check_cup_with_prepar;
	private int wait_result_count;
	private int dat_6B_check_cup_retry_time;
	
	/**
	 * A non-static inner class, so each instance keeps a reference to its enclosing CoffeeControl
	 * and can only be created through one.
	 */
	class __cup_on_arm {
	    boolean on_arm;
	    boolean flag_check;
	    String last_update;
	}
	
	/**
	 * Starts null; even after the array is created, each element stays null until an __cup_on_arm
	 * is stored in it.
	 */
	private __cup_on_arm[] cup_status;

	
	private int fail_number[];
	private int fail_number_extend[];

	private String[] status_board;
	
	private boolean enable_new_protocol;
	private byte[] status_control_board;
	private byte[] error_control_board;
	
	private int[] weight_arm;
	
	public boolean new_parser_error;
	
	private byte[] machine_error_bit_flag;
	private boolean save_mcu_upgrade_event_toggle;
	private int[] error_code_to_clear;
	
	private boolean ZeroOK;
	private int save_arm_id_cal;
	private boolean CallibrationOK;
	private boolean beanTrayPositionClose;
	
	public int save_with_cup;
	
	public boolean arm_check_on_normal;
	
	private int save_current_slot;
	
	private boolean alternate_powder_flag;
	
	private boolean capture_pay_timeout_flag;
	private int     powder_slot_pay_timeout;
	
	private String str_cmd;
	
	private String str_clear_error_code_version2;
	
	public boolean ignore_fallling_cup_error;
	public boolean alarm_falling_cup_happend;
	public boolean still_happend;
	
	private int count_down_falling_cup;
	
	private backEndService.MACHINE_ERROR_CODE[] machine_error_code;
	private List<backEndService.MACHINE_ERROR_CODE> machine_error_code_sorted;
	
	private boolean MachineErrorWithStop;
	
	private int count_up_477_retry;
	
	private backEndService.MACHINE_ERROR_CODE __continues_brew;
	private boolean __previse_normal;
	
	private int count_down_trick_for_debug;
	private int count_down_trick_for_debug2;
	
	private boolean bean_ticker_record;
	private int     count_down_bean_record_row;
	
	private int  idx_show_error;
	
	private boolean  __user_need_lid;
	private boolean  __user_need_straw;
	
	private int  water_clean_smd;
	
	public  int count_down_for_fail_cup;
	
	public  int bean_weight_split_gram;
	public  int bean_grinder_time_sec_split;
	
	private boolean pack_status_ok;
	private int current_order_id;
	
	private int current_max_page;
	private int current_send_idx_page;
	
	private int TID_FOR_CMD;
	
	private int len_smd_94;
	private int count_down_smd_94;
	private int retry_count_down_smd_94;
	
	private int page_send_save;
	private int tid_send_save;
	
	public boolean adjust_result;
	public boolean noti_92;
	
	private int last_degree_request;
	
	private backEndService.MACHINE_ERROR_CODE[] anthor_code_list;
	
	/**
	 * Typed as record_stock_data, so it also needs an enclosing CoffeeControl when created.
	 */
	private record_stock_data dummy_rec; 
	
	private record_stock_data[] record_list_8b;
	private record_stock_data[] record_list_a1;
	
	private String record_weight_data;

	private float current_weight_sim;
	
	private backEndService.MACHINE_ERROR_CODE __continues_brew_sim;

	/**
	 * Final string with no initializer; every constructor must assign it, and it cannot be
	 * reassigned afterward.
	 */
	private final String flush_clean_esp;
	
	private BREWER_STAGE_ENUM check_cup_stage;
	private BREWER_STAGE_ENUM pre_brew_stage;
	
	/**
	 * Null until a queue is assigned, so adding or polling before that throws
	 * NullPointerException.
	 */
	private Queue<__dat_payload> dat7ePkgs;
	
	private byte[] dat_7E_des1;
	private byte[] dat_7E_des2;
	
	private int count_down_delay_from_pre_brew;
	
	public int CoffeeGroundCount;
	
	private int set_time_out_wait_cmd;
	
	private int __sleep_sec;
	
	private int whipper_rotate;
	
	private int clean_ch;
	private int clean_ml;
	private int clean_time;
	private int check_flow_ml;
	private int check_tower_powder;
	
	private int lid_pay_timeout_by_cmd;

	public __mcu_version[] mcu_version_list;
	/**
	 * A public but non-static inner class, so code outside CoffeeControl needs an enclosing
	 * instance to create one, e.g. control.new __dat_payload().
	 */
	public class __dat_payload {
		byte[] dat;
		int len;
	}
	/**
	 * A non-static inner class with public fields. A new record has flag_proccesed false, mat_id
	 * 0, value 0.0f and ch_name null.
	 */
	class record_stock_data {
		public String ch_name;
		public boolean flag_proccesed;
		public int mat_id;
		public float value;
	}
	
}
