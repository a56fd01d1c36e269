package com.tordenia.coffeemain;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import com.tordenia.forthlib.Recipe;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for editing one drink recipe. Many fields are static, so their values are shared by every
 * instance and survive between openings of the screen.
 */
public class RecipeDrinkNewSetting extends Activity {

	public static form_show_input_number_multi inst_popup = null;

	public static class form_show_input_number_multi {
		public TextView showtitle;
		public RadioButton rd_gp_type_plus;
		public RadioButton rd_gp_type_multi;
		public RadioGroup rd_gp_type;
		public EditText userInput;
		public CheckBox cb_neg;
	}
	
	public static class extend_menu_interface {
		public CheckBox ex_res_on_top = null;
		public View extend_menu;
		public EditText price;
		
		public EditText thai_name;
		public EditText eng_name;
		
		public EditText[] product_code;
		public EditText product_code_full;
		public String[] pd_code_show;
		public TextView tvLastChange;
		
		public order_interface[] order = null;
		public Button brew_now = null;
		public Button brew_now_check = null;
		
		public topping_show[] topping_select = null;
		public Recipe.recipes recp;
		public boolean esp_version2_on;
	}
	
	private Button bt_show_status = null;
	private Button bt_back = null;
	
	public extend_menu_interface[] ext_menu_a;
	
	/**
	 * Saves recp at RecipeSettingNew.rp_select, so that index has to point at the recipe loaded
	 * into recp, or another slot gets overwritten.
	 */
	private void ApplyRecipe() {
		Recipe p = Recipe.getInstance();
		p.Save(RecipeSettingNew.rp_select, recp);
	}
	public static int max_order = 30;
	public static String string_optional = "";
	public static boolean IgnoreSave = false;
	public static boolean recipe_setting = false;
	public static Recipe.recipes[] ontop;
	public static boolean refresh_all = false;
	
	public static boolean reload_default_and_brew_topping = false;
	
	private boolean need_save = false;
	
	private int max_slot = 1;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int keyCode = event.getKeyCode();
		Log.v("KeyPress", String.valueOf(keyCode));
	    {
	    	MainMenu.KeyShortCut(event);
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	private boolean EnableIsolateRecipe = true;
	private boolean show_cold_walter2 = false;
	
	
	private CheckBox cb_use_gram = null;
	private Button save_bt = null;
	
	private boolean is_topping = false;
	
	/**
	 * machine_status and machine_status_tv are parallel arrays: index i of each belongs to the
	 * same row, and both hold five entries.
	 */
	private TableRow[] machine_status = new TableRow[5];
	private TextView[] machine_status_tv = new TextView[5];
	
	private boolean flagRefresh = false;
	private Handler mTimerHandler = new Handler();
	private boolean wait_grinder_noti = false;
	private Button[] btgrinderControl;
	
	private int counter_down = 0;
	private int counter_blink = 0;
	
	private String[] arm_list = {"Arm 1 \u0e1b\u0e31\u0e48\u0e19", "Arm 2 \u0e40\u0e22\u0e47\u0e19", "Arm 3 \u0e40\u0e22\u0e47\u0e19", "Arm 4"};
	/**
	 * Starts at -1, which is outside arm_list's indices 0 to 3.
	 */
	private int arm_id_for_brew_with_no_cup = -1;
	
	int[] id_show;
	private Timer mTimer1;
	private TimerTask mTt1;
	private Recipe.recipes recp;
	private String show_popup;
	private String[] str_show;
	private String[] temp_str_show;
	private TextView tvStatus;
	private TextView tvStatusBrewNow;
	private TextView tv_bean_weitht;
	private TextView tv_brew_esprsse_time;
	private TextView tv_brew_time;
	private TextView tv_encoder_count_show;
	private TextView tv_grinder_turn;
	private int normal_itv = 100;
	
	public static String[] WaterShiftMode = {"\u0e19\u0e49\u0e33\u0e21\u0e32\u0e01\u0e48\u0e2d\u0e19\u0e1c\u0e07", "\u0e1c\u0e07\u0e21\u0e32\u0e01\u0e48\u0e2d\u0e19\u0e19\u0e49\u0e33"};
	
}
