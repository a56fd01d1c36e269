/*
 * Edits one drink recipe and lets the operator test-brew it. onCreate builds max_order rows, each
 * bound by index to one step of the working recipe, plus grinder, brew and topping controls. Each
 * editor dialog writes one field and calls RefreshRow, which redraws that row and shows only the
 * sub-forms that fit the step's material. Changes to several rows call RefreshAll, which only
 * raises a flag; the 500 ms timer from Trick serves it on the UI thread, along with machine
 * status, brew times and the save button. Saving goes through ApplyRecipe and the config override.
 * Test brews hand the working recipe and the static ontop array to CoffeeControl and
 * DeviceManager.
 */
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;
import android.view.ViewGroup;
import android.content.Context;
import android.text.InputType;
import com.tordenia.forthlib.RemoteManagement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import com.zalvoLia.xVar;

/**
 * Screen for editing one drink recipe. Many fields are static, so their values are shared by every
 * instance and survive between openings of the screen.
 * <p>
 * Screen for editing one drink recipe, the one in RecipeSettingNew.rp_select. Every row, topping
 * and brew control built in onCreate reads and writes through ext_menu_a[slot].recp. When
 * EnableIsolateRecipe is true, that object is a clone, and the back button compares it with the
 * original to decide whether to ask about saving.
 */
public class RecipeDrinkNewSetting extends Activity {

	/**
	 * Static holder for the widgets of the popup_multi_type dialog, replaced each time that dialog
	 * is built. Its listeners and ComputeGramFromStringParam read this field when they run, not a
	 * local copy, so they always act on the most recently built dialog.
	 */
	public static form_show_input_number_multi inst_popup = null;

	/**
	 * Widget bundle for the gram dialog: a title, the input field, the negative-sign box, and the
	 * radio group that chooses between a plain gram amount ("plus") and a multiplier ("multi").
	 * popup_multi_type fills it, and ComputeGramFromStringParam writes the input text and shows or
	 * checks the negative box.
	 */
	public static class form_show_input_number_multi {
		public TextView showtitle;
		public RadioButton rd_gp_type_plus;
		public RadioButton rd_gp_type_multi;
		public RadioGroup rd_gp_type;
		public EditText userInput;
		public CheckBox cb_neg;
	}
	
	/**
	 * Widgets and data for one recipe slot: the inflated extended form, the name, price and
	 * product-code fields, the max_order row holders, the brew buttons and, in the older topping
	 * layout, one panel per topping group. recp is the recipe every row of the slot reads and
	 * writes; onCreate points it at the activity's recp, so every slot shares one object.
	 */
	public static class extend_menu_interface {
		public CheckBox ex_res_on_top = null;
		public View extend_menu;
		public EditText price;
		
		public EditText thai_name;
		public EditText eng_name;
		
		public EditText[] product_code;
		public EditText product_code_full;
		/**
		 * Product code split into four parts by RefreshRow when it redraws row 0. For example,
		 * "12-34-56-7890" gives "12", "34", "56" and "7890". A null code, or one that does not
		 * split into exactly four parts, leaves "99", "99", "99" and "9999".
		 */
		public String[] pd_code_show;
		public TextView tvLastChange;
		
		public order_interface[] order = null;
		public Button brew_now = null;
		public Button brew_now_check = null;
		
		// Topping
		public topping_show[] topping_select = null;
		public Recipe.recipes recp;
		/**
		 * Set once in onCreate when any of the first max_order steps uses material 201002.
		 * __refresh then hides the espresso tail box and shows the press-current field on every
		 * row of the slot. The flag is not recomputed when a step's material changes later, so a
		 * new choice only affects it once the screen is built again.
		 */
		public boolean esp_version2_on;
	}
	
	private Button bt_show_status = null;
	private Button bt_back = null;
	
	/**
	 * One entry per slot, max_slot long. The listeners built in onCreate capture a slot index and
	 * look the entry up here at click time, and the static helpers receive this array as a
	 * parameter.
	 */
	public extend_menu_interface[] ext_menu_a;
	
	/**
	 * Hands the selected recipe and the working recipe to Recipe.Save. With isolation on, this is
	 * where the clone's edits are passed on, and both callers follow it with
	 * DeviceManager.SaveConfigOverride to persist the machine configuration.
	 */
	private void ApplyRecipe() {
		Recipe p = Recipe.getInstance();
		p.Save(RecipeSettingNew.rp_select, recp);
	}
	/**
	 * Rows built per slot, and the bound of every row loop here. onCreate asks getListNoId for
	 * each index from 0 to max_order-1, RefreshAllWithFlag redraws the same range, and the
	 * move-down button is disabled on index max_order-1.
	 */
	public static int max_order = 30;
	/**
	 * Log prefix naming the user and the drink, built in onCreate. popup_number5 and the
	 * back-button dialog put it in front of every change they log, for example
	 * "U=<user>,name=<drink> |MatID<id> |Hot 120 to 150".
	 */
	public static String string_optional = "";
	/**
	 * Read only by onCreate. When true, the back button simply finishes and the save and
	 * machine-test buttons are hidden, so nothing on this screen can persist edits.
	 */
	public static boolean IgnoreSave = false;
	/**
	 * True while this screen is open: onCreate sets it, and each back-button exit and onDestroy
	 * clear it.
	 */
	public static boolean recipe_setting = false;
	/**
	 * Static, and recreated on every onCreate with MaxToppingPerRecipe entries. The brew-topping
	 * picker fills it at the index of the order row's topping group.
	 */
	//-----------------------------------------Static Data Board--------------------------------------
	public static Recipe.recipes[] ontop; // for keep data in ram.
	/**
	 * External request for a full redraw, checked on each timer tick; when it is set, the tick
	 * calls RefreshAll.
	 */
	public static boolean refresh_all = false;
	
	/**
	 * Raised by ShowAndSelectToppingGroup after a topping group is replaced. During the next full
	 * redraw, __refresh re-fetches the ontop entries and relabels the brew-topping buttons from
	 * the new group's default. RefreshAllWithFlag clears the flag only after every row has been
	 * redrawn, so each row sees it.
	 */
	public static boolean reload_default_and_brew_topping = false;
	
	/**
	 * When this is true and the machine is idle, the timer tick switches the machine to the
	 * save-config state and clears the flag, so the save waits until the machine reports idle.
	 */
	private boolean need_save = false;
	
	/**
	 * Number of slot forms. The resource-id arrays in onCreate are sized by this value but filled
	 * only at index 0, so the form is built for a value of 1.
	 */
	private int max_slot = 1;
	
	/**
	 * Passes every key event to MainMenu.KeyShortCut before the normal dispatch, so the machine's
	 * key shortcuts keep working while this screen has focus. The event is still delivered to the
	 * views afterwards.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    int keyCode = event.getKeyCode();
		Log.v("KeyPress", String.valueOf(keyCode));
	    {
	    	MainMenu.KeyShortCut(event);
	    }
	    return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Chooses between editing a clone and editing RecipeSettingNew.rp_select directly. When false,
	 * edits land in the selected recipe as they are made, and the back button finishes without
	 * asking whether to save.
	 */
	private boolean EnableIsolateRecipe = true;
	private boolean show_cold_walter2 = false;
	
	
	private CheckBox cb_use_gram = null;
	private Button save_bt = null;
	
	private boolean is_topping = false;
	
	/**
	 * Five status rows taken from the activity layout in onCreate. Each timer tick shows row i
	 * with CoffeeControl's error text number i, and hides the row when that text is null or empty.
	 */
	private TableRow[] machine_status = new TableRow[5];
	private TextView[] machine_status_tv = new TextView[5];
	
	/**
	 * Set by RefreshAll and consumed by RefreshAllWithFlag on the next timer tick. A full redraw
	 * therefore runs at most once per 500 ms tick, always on the UI thread, however many edits
	 * asked for it.
	 */
	private boolean flagRefresh = false;
	/**
	 * Created while the activity is constructed on the main thread, so it posts to the main
	 * looper. The Timer thread uses it so that every view update runs on the UI thread.
	 */
	private Handler mTimerHandler = new Handler();
	/**
	 * True from a grinder button press until CoffeeControl reports adjust_result. While it is set,
	 * the grinder buttons stay disabled and the timer keeps polling.
	 */
	private boolean wait_grinder_noti = false;
	/**
	 * Ten grinder buttons of the newer slot layout, indexed as onCreate assigns them. With the
	 * older layout every entry stays null, and disable_grinder and EnableButton skip them.
	 */
	private Button[] btgrinderControl;
	
	/**
	 * Ticks left before the save button turns green again. It is set to 7 on every tick while the
	 * machine is in the save-config state, then counted down by one per 500 ms tick, so the button
	 * stays red about 3.5 s after saving ends.
	 */
	private int counter_down = 0;
	/**
	 * Alternates between 0 and 1 on each timer tick while an error is shown, so the status button
	 * switches between red and black every 500 ms.
	 */
	private int counter_blink = 0;
	
	/**
	 * Labels offered by PopupSelectArm. The chosen position plus one becomes the arm id, so the
	 * four entries give ids 1 to 4.
	 */
	private String[] arm_list = {"Arm 1 \u0e1b\u0e31\u0e48\u0e19", "Arm 2 \u0e40\u0e22\u0e47\u0e19", "Arm 3 \u0e40\u0e22\u0e47\u0e19", "Arm 4"};
	/**
	 * Arm chosen in PopupSelectArm, -1 until a choice is made. PreparArmAndGo moves the disc to it
	 * and writes it into the first step's StringParam.
	 */
	private int arm_id_for_brew_with_no_cup = -1;
	
	/**
	 * Topping ids listed by ShowToppingBrew, parallel to str_show, so the chosen item's position
	 * maps back to an id. It holds 16 entries.
	 */
	int[] id_show;
	private Timer mTimer1;
	private TimerTask mTt1;
	/**
	 * Working recipe for the whole screen: either a clone or the selected recipe itself, assigned
	 * before any row is built. Every ext_menu_a entry and both brew paths use this same object.
	 */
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
    /**
     * One topping-group entry. In the older layout it backs a panel built when Recipe.OnTopEnable
     * is set. __refresh also uses it inside topping_view_group to hold a group's topping names and
     * ids as parallel arrays.
     */
    public static class topping_show
    {
        public View view;
        public Button bt,btbrew,default_top;
        public CheckBox enable_group;
        /**
         * Position in str_show_brew_topping chosen through BrewWithTopping; -1 means nothing has
         * been chosen yet.
         */
        private int current_idx_topping = -1;
        private int id_brew_topping[];
        private String str_show_brew_topping[];
        public boolean current_enable = false;
        public int current_id = 0;
        public Button setting_topping;

        /**
         * Returns "[id]" followed by the chosen topping's name for an enabled group, or "Disable"
         * otherwise. For an enabled group a topping must already have been chosen, because index
         * -1 would throw.
         */
        public String GetString()
        {
            if (current_enable)
                return "["+current_id+"]"+str_show_brew_topping[current_idx_topping];
            else
                return "Disable";
        }

    }
    /**
     * Widgets of one topping-group slot inside an order row: the group chooser, the button that
     * opens a topping recipe, and the computed-gram text. onCreate fills slots 0 to 2, and
     * __refresh fills tp with the group's toppings and decides visibility.
     */
    public class topping_view_group
    {
        public topping_show tp;
        public Button group_topping_list_select = null;
        public Button ex_topping_select_id_for_view_recipe = null;
        public TextView ex_topping_select_result = null;

        /**
         * Shows or hides the three widgets together; GONE also removes their space from the row.
         * All three must have been found, which onCreate does for slots 0 to 2 only.
         */
        public void SetShowHide(boolean show)
        {
            if(show){
                ex_topping_select_id_for_view_recipe.setVisibility(View.VISIBLE);
                ex_topping_select_result.setVisibility(View.VISIBLE);
                group_topping_list_select.setVisibility(View.VISIBLE);
            }
            else {
                ex_topping_select_id_for_view_recipe.setVisibility(View.GONE);
                ex_topping_select_result.setVisibility(View.GONE);
                group_topping_list_select.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the screen in a fixed order: background and immersive mode, the working recipe, the
     * status rows, the slot form with its rows, the older-layout topping panels, then scaling, the
     * refresh timer and the grinder colours. The working recipe must exist before the rows are
     * built, because every row binds to it. Trick starts only after the views it updates are
     * assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_drink_new_setting);
        MainMenu.SetMainMenuActive(true);
        VendingRemove.Stamp_LastRemain();
        BitmapDrawable d = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout)  findViewById(R.id.mainLayout);
        mainLayout.setBackground(d);
        // Without a selected recipe nothing is built. The return comes before the timer starts and
        // before recipe_setting is set, so there is nothing to undo.
        if (RecipeSettingNew.rp_select == null) {
            Log.v("Recipe","RecipeSetting.rp_select");
            return;
        }
        // Rows append text to changerecipe with +=. Starting from an empty string keeps a null
        // from being turned into the text "null" at the front of the change log.
        if(RecipeSettingNew.rp_select.changerecipe == null)
            RecipeSettingNew.rp_select.changerecipe = "";
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars; IMMERSIVE keeps them hidden until the user swipes
        // from a screen edge.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_FULLSCREEN
                |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                |View.SYSTEM_UI_FLAG_IMMERSIVE
        ;
        decorView.setSystemUiVisibility(uiOptions);
        bt_show_status = (Button)findViewById(R.id.show_machine_status);
        recipe_setting = true;
        CoffeeControl.getInstance().ResetUserRequest();
        // Allocates a fresh ontop array; onCreate replaces it again further down with one sized by
        // Recipe.MaxToppingPerRecipe.
        GroupReload();

        Log.v("RDS", "Setting Name= "+RecipeSettingNew.rp_select.name);

        bt_back = (Button)findViewById(R.id.buttonbackRecipe);
        bt_back.setBackgroundColor(Color.GRAY);
        // With IgnoreSave, the back button leaves at once; the timer is then stopped by onDestroy.
        if(IgnoreSave)
        {
            bt_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipe_setting = false;
                    finish();
                }
            });
        }
        else {
            bt_back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The timer is stopped before the comparison, so no refresh redraws rows while
                    // the save dialog is up. Every choice except cancel finishes the screen, and
                    // cancel restarts the timer with Trick.
                    ClearTimer();
                    if (EnableIsolateRecipe) {
                        // Only a difference between the original and the clone leads to the save
                        // question; an unchanged recipe is left without a prompt. Either way the
                        // log records which case happened, using the product code.
                        if (Recipe.getInstance().Equals(RecipeSettingNew.rp_select, recp)) {
                            LogMachine.getInstance().AddLog("RDS", " Not change " + RecipeSettingNew.rp_select.product_code);
                            recipe_setting = false;
                            finish();
                        } else {
                            LogMachine.getInstance().AddLog("RDS", " Change " + RecipeSettingNew.rp_select.product_code);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Positive saves through ApplyRecipe and the config override,
                                    // then leaves. Neutral leaves without saving, so with
                                    // isolation the clone and its edits are dropped. Negative
                                    // keeps the screen open.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " | Save");
                                            ApplyRecipe();
                                            recipe_setting = false;
                                            DeviceManager.getInstance().SaveConfigOverride(" bt back");
                                            finish();
                                            break;
                                        case DialogInterface.BUTTON_NEUTRAL:
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " | Cancel");
                                            recipe_setting = false;
                                            finish();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Cancelling keeps the screen open, so the timer
                                            // stopped by ClearTimer above has to be restarted
                                            // here.
                                            bt_back.setEnabled(true);
                                            Trick();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };

                            // The positive button saves, the neutral one leaves without saving and
                            // the negative one returns to editing. All three share one listener,
                            // which tells them apart by which.
                            new AlertDialog.Builder(RecipeDrinkNewSetting.this).setMessage("ต้องการ save ?")
                                    .setPositiveButton("Save ", dialogClickListener)
                                    .setNegativeButton("ยกเลิก!!!", dialogClickListener)
                                    .setNeutralButton("ไม่ Save", dialogClickListener).show();
                        }
                    } else {
                        recipe_setting = false;
                        finish();
                    }
                }
            });
        }

        if(IgnoreSave)
        {
            findViewById(R.id.bt_go_machine_test).setVisibility(View.GONE);
        }
        else {
            // Opens the machine test screen on top of this one; this screen stays in place and
            // keeps its working recipe.
            findViewById(R.id.bt_go_machine_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MachineTest.class);
                    startActivity(intent);
                }
            });
        }
        // Ten slots, matching the ten grinder buttons that the newer layout provides.
        btgrinderControl = new Button[10];


        tvStatus = (TextView)findViewById(R.id.brew_status);

        // This must come before the slot loop, because every row and every ext_menu_a entry
        // captures the object chosen here.
        if(EnableIsolateRecipe)
            recp = Recipe.getInstance().CloneAll(RecipeSettingNew.rp_select);
        else
            recp = RecipeSettingNew.rp_select;

        Log.v("RDS","Recp  ID "+recp.id+" name "+recp.otherName +" ");

        LogMachine.getInstance().AddLog("RDS", "Recp ID " + recp.id+"  PD "+ recp.product_code + " name=" + recp.otherName + " ");

        // These two are looked up in the activity layout here and looked up again inside the slot
        // form below. The later lookups are the views the timer updates, and it checks each one
        // for null.
        tv_brew_time = (TextView)findViewById(R.id.brew_time_show);
        tv_brew_esprsse_time = (TextView)findViewById(R.id.brew_time_espresso_show);
        // Rows and their texts are paired by index. The timer loops over machine_status.length, so
        // both arrays must keep the same length.
        machine_status = new TableRow[5];
        machine_status[0] = (TableRow)findViewById(R.id.show_coffee_R21);
        machine_status[1] = (TableRow)findViewById(R.id.show_coffee_R22);
        machine_status[2] = (TableRow)findViewById(R.id.show_coffee_R23);
        machine_status[3] = (TableRow)findViewById(R.id.show_coffee_R24);
        machine_status[4] = (TableRow)findViewById(R.id.show_coffee_R25);

        machine_status_tv = new TextView[5];
        machine_status_tv[0] = (TextView)findViewById(R.id.show_coffee_status21);
        machine_status_tv[1] = (TextView)findViewById(R.id.show_coffee_status22);
        machine_status_tv[2] = (TextView)findViewById(R.id.show_coffee_status23);
        machine_status_tv[3] = (TextView)findViewById(R.id.show_coffee_status24);
        machine_status_tv[4] = (TextView)findViewById(R.id.show_coffee_status25);

        tvStatusBrewNow = (TextView)findViewById(R.id.show_coffee_status32);
        tvStatusBrewNow.setText("Hurr");

        TextView btTOPbar = (TextView)findViewById(R.id.textViewTOP);

        // The title is a fixed prefix followed by the drink's otherName with line breaks removed,
        // or "----" when the drink has no name.
        if( recp.otherName != null)
            btTOPbar.setText("\u0e2a\u0e48\u0e27\u0e19\u0e1c\u0e2a\u0e21 & \u0e25\u0e33\u0e14\u0e31\u0e1a "+recp.otherName.replace("\n",""));
        else
            btTOPbar.setText("----");

        // Replaces the array from GroupReload, so both brew paths start this screen with no chosen
        // brew toppings. __refresh and the brew-topping picker fill its entries by group index.
        ontop = new Recipe.recipes[Recipe.MaxToppingPerRecipe];


        save_bt = (Button)findViewById(R.id.save_now_flash);
        if(IgnoreSave)
        {
            save_bt.setVisibility(View.GONE);
        }
        else {
            // Saves the working recipe and the config, confirms with a message box, and asks for a
            // full redraw on the next tick; the screen stays open. The button is disabled during
            // the call and enabled again at its end.
            save_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setEnabled(false);
                    ApplyRecipe();
                    DeviceManager.getInstance().SaveConfigOverride("RP=" + recp.product_code);
                    message_box("บันทึกแล้ว ");
                    RefreshAll();
                    v.setEnabled(true);
                }
            });
        }

        // Builds the log prefix. With a name it is "U=<user>,name=<name>" with CRLF pairs removed;
        // without one it is "U=<user>pupu,ID=<id>".
        if(recp.otherName != null) {
            string_optional = "U=" + RecipeSettingNew.user_asccess + ",name=" + recp.otherName.replace("\r\n", "");
        }
        else {
            string_optional = "U=" + RecipeSettingNew.user_asccess + "pupu,ID=" + recp.id;
        }

        // Any exception while building the form is logged under EXCP and the rest of the form is
        // skipped. The code after the catch still starts the timer and colours the grinder
        // buttons.
        try {


            // Resource ids of the table row that holds the slot form and of its brew and check
            // buttons, one per slot.
            final int res_row[] = new int[max_slot];
            final int res_brew[] = new int[max_slot];
            final int res_brew_check[] = new int[max_slot];

            ext_menu_a = new extend_menu_interface[max_slot];

            res_row[0] = R.id.drink_ext_0;
            res_brew[0] = R.id.ex_brewNow;
            res_brew_check[0] = R.id.ex_brew_sim;

            for (int iv = 0; iv < max_slot; iv++) {
                // Final copy of the slot index for the listeners below; they capture it and look
                // up ext_menu_a at click time.
                final int fiv = iv;

                TableLayout tb_main;
                ext_menu_a[iv] = new extend_menu_interface();

                ext_menu_a[iv].pd_code_show = new String[4];


                LayoutInflater inflater = this.getLayoutInflater();
                // DeviceManager.enable_new_recipe_form selects the newer slot layout, which also
                // carries the ten grinder buttons, and the newer row layout used below.
                if(DeviceManager.enable_new_recipe_form) {

                    ext_menu_a[iv].extend_menu = inflater.inflate(R.layout.brewform_extend_new, null);
                    btgrinderControl[0] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_left_1);
                    btgrinderControl[1] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_left_2);
                    btgrinderControl[2] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_right_2);
                    btgrinderControl[3] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_right_1);
                    btgrinderControl[4] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_left_3);
                    btgrinderControl[5] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_right_3);
                    btgrinderControl[6] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_left_4);
                    btgrinderControl[7] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_right_4);
                    btgrinderControl[8] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_left_0);
                    btgrinderControl[9] = (Button)ext_menu_a[iv].extend_menu.findViewById(R.id.grinder_right_0);

                    // Each grinder button follows the same steps: mark that a result is awaited,
                    // disable all grinder buttons and turn them yellow, log the press, then ask
                    // CoffeeControl.GrinderAdjust for a move. Buttons 0, 1, 4, 6 and 8 pass true
                    // as the first argument, and 2, 3, 5, 7 and 9 pass false. The step sizes pair
                    // up as 45 (0 and 3), 90 (1 and 2), 180 (4 and 5), 360 (6 and 7), and step 1
                    // repeated 20 times (8 and 9).
                    btgrinderControl[0].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 0");
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_45, 1, " "+MainMenu.PrivateTag);
                        }
                    });
                    btgrinderControl[1].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 1");
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_90, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    btgrinderControl[4].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 4");
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_180, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    btgrinderControl[6].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 6");
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_360, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    // Unlike the others, this button passes the smallest step with a count of 20
                    // rather than 1.
                    btgrinderControl[8].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 8");
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_1, 20, " "+MainMenu.PrivateTag);

                        }
                    });
                    // From here on the buttons pass false as the first argument, mirroring the
                    // true buttons above with the same step sizes.
                    btgrinderControl[2].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 2");
                            CoffeeControl.getInstance().GrinderAdjust(false, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_90, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    btgrinderControl[3].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 3");
                            CoffeeControl.getInstance().GrinderAdjust(false, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_45, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    btgrinderControl[5].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 5");
                            CoffeeControl.getInstance().GrinderAdjust(false, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_180, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    btgrinderControl[7].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 7");
                            CoffeeControl.getInstance().GrinderAdjust(false, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_360, 1, " "+MainMenu.PrivateTag);
                        }
                    });
                    btgrinderControl[9].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 9");
                            CoffeeControl.getInstance().GrinderAdjust(false, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_1, 20, " "+MainMenu.PrivateTag);
                        }
                    });
                }
                else {

                    // The older layout has no grinder buttons, so btgrinderControl keeps only
                    // nulls.
                    ext_menu_a[iv].extend_menu = inflater.inflate(R.layout.brewform_extend, null);
                }
                // These are found inside the inflated form. A layout without one of these ids
                // yields null, and the timer checks each view for null before writing to it.
                tb_main = (TableLayout) ext_menu_a[iv].extend_menu.findViewById(R.id.recipe_order_list);
                tv_brew_time = (TextView) ext_menu_a[iv].extend_menu.findViewById(R.id.brew_time_show);
                tv_brew_esprsse_time = (TextView) ext_menu_a[iv].extend_menu.findViewById(R.id.brew_time_espresso_show);
                tv_grinder_turn = (TextView)ext_menu_a[iv].extend_menu.findViewById(R.id.brew_grinder_rotation_level);
                tv_bean_weitht = (TextView)ext_menu_a[iv].extend_menu.findViewById(R.id.brew_weight_espresso_show);
                tv_encoder_count_show = (TextView)ext_menu_a[iv].extend_menu.findViewById(R.id.encoder_count_show);

                // The slot shows the full product-code field and hides the extended-code block.
                ext_menu_a[iv].extend_menu.findViewById(R.id.product_code_show).setVisibility(View.VISIBLE);
                ext_menu_a[iv].extend_menu.findViewById(R.id.extend_code_show).setVisibility(View.GONE);
                ext_menu_a[iv].product_code_full= (EditText)ext_menu_a[iv].extend_menu.findViewById(R.id.product_code_full);

                // Binds the product-code field to the working recipe through
                // ToppingRecipe.MapTextAndString. The number selects which recipe field the text
                // maps to, as 1, 2 and 4 do below for the name and price fields.
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].product_code_full, recp, 10);

                // From here on every row of the slot reads and writes through this reference,
                // which is the activity's recp.
                ext_menu_a[iv].recp = recp;
                // The gram box lives in the activity layout and reflects recp.useGram. Checking it
                // sets useGram and asks for a full redraw, so powder rows switch from the seconds
                // field to the gram field.
                cb_use_gram = (CheckBox)findViewById(R.id.cb_using_gram);
                if(ext_menu_a[iv].recp.useGram){
                    cb_use_gram.setChecked(true);
                }
                else{
                    cb_use_gram.setChecked(false);
                }
                cb_use_gram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(cb_use_gram.isChecked()){
                            ext_menu_a[fiv].recp.useGram = true;
                        }
                        RefreshAll();
                    }
                });
                Log.v("RDS", "Map IV=" + iv + " Drink Name= " + recp.ExtendID+iv);
                ext_menu_a[iv].order = new order_interface[max_order];

                // Both buttons come from the activity layout, through the per-slot resource ids.
                ext_menu_a[iv].brew_now = (Button) findViewById(res_brew[iv]);
                ext_menu_a[iv].brew_now_check = (Button) findViewById(res_brew_check[iv]);

                // The check button computes the brew plan and shows its summary without offering
                // to brew.
                ext_menu_a[iv].brew_now_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        check_recipe_and_brew(false);
                    }
                });
                // There are two brew paths, chosen by DeviceManager.use_new_topping. The newer
                // one, after an optional error warning, either asks for an arm when the first step
                // is the no-cup material or opens the check dialog with a brew button. The older
                // one hands the recipe straight to DeviceManager and switches the machine to the
                // recipe test state.
                ext_menu_a[iv].brew_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (DeviceManager.use_new_topping) {
                            if (CoffeeControl.getInstance().HaveError()) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the first step is checked for the no-cup material.
                                        int id = 0;
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                if (ext_menu_a[fiv].recp.getListNoId(id).materialPathID == Material.MaterialID_NO_CUP)
                                                    PopupSelectArm();
                                                else
                                                    check_recipe_and_brew(true);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };
                                // The warning text joins the brew and ice error strings. When
                                // CoffeeControl reports that communication is not working, it is
                                // replaced by a board-timeout message.
                                String str_show = "Brew = "+CoffeeControl.getInstance().getStringError(true) + " Ice = "+ IceControl.getInstance().getIceMachineFail(true);

                                if(!CoffeeControl.getInstance().get_communication_working())
                                    str_show = "Brew board timeout";

                                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                                builder.setMessage(str_show)
                                        .setPositiveButton("ทำต่อ", dialogClickListener)
                                        .setNegativeButton("รับทราบ", dialogClickListener)
                                        .show();
                            }

                            else {
                                int id = 0;
                                if (ext_menu_a[fiv].recp.getListNoId(id).materialPathID == Material.MaterialID_NO_CUP)
                                    PopupSelectArm();
                                else
                                    check_recipe_and_brew(true);
                            }
                        } else {

                            if (CoffeeControl.getInstance().HaveError()) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Continuing despite errors hands the menu id and
                                                // the working recipe to DeviceManager, turns off its
                                                // UI updates and error reporting, then switches the
                                                // machine to the recipe test state.
                                                DeviceManager.getInstance().menu_id_set_test = ext_menu_a[fiv].recp.id;
                                                DeviceManager.getInstance().rps_brew_test = recp;
                                                LogMachine.getInstance().AddLog("RDS", "Brew now " + DeviceManager.getInstance().rps_brew_test.product_code);
                                                DeviceManager.getInstance().UpdateUI = false;
                                                DeviceManager.getInstance().ReportError = false;
                                                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };

                                String str_show = "Brew = "+CoffeeControl.getInstance().getStringError(true) + " Ice = "+ IceControl.getInstance().getIceMachineFail(true);

                                if(!CoffeeControl.getInstance().get_communication_working())
                                    str_show = "Brew board timeout";

                                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                                builder.setMessage(str_show)
                                        .setPositiveButton("ทำต่อ", dialogClickListener)
                                        .setNegativeButton("รับทราบ", dialogClickListener)
                                        .show();

                            } else {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // Without errors the same hand-over happens after a
                                                // yes/no confirmation, but UpdateUI and ReportError
                                                // are left as they are.
                                                DeviceManager.getInstance().menu_id_set_test = ext_menu_a[fiv].recp.id;
                                                DeviceManager.getInstance().rps_brew_test = recp;
                                                Log.v("RDS", "Brew now " + DeviceManager.getInstance().rps_brew_test.product_code);
                                                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                                builder.setMessage(show_popup + " แน่ใจ?").setPositiveButton("ใช่", dialogClickListener)
                                        .setNegativeButton("ไม่ใช่", dialogClickListener).show();
                            }
                        }

                    }
                });
                ext_menu_a[iv].thai_name = (EditText) ext_menu_a[iv].extend_menu.findViewById(R.id.ExtendOrderName);
                ext_menu_a[iv].eng_name = (EditText) ext_menu_a[iv].extend_menu.findViewById(R.id.ExtendOrderotherName);
                ext_menu_a[iv].price = (EditText) ext_menu_a[iv].extend_menu.findViewById(R.id.ExtendOrderPrice);
                ext_menu_a[iv].tvLastChange = (TextView) ext_menu_a[iv].extend_menu.findViewById(R.id.tvLastChange);
                // The name and price fields are bound the same way, with selectors 1, 2 and 4.
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].thai_name, ext_menu_a[iv].recp, 1);
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].eng_name, ext_menu_a[iv].recp, 2);
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].price, ext_menu_a[iv].recp, 4);


                // Scans every row once for material 201002 to set esp_version2_on before any row
                // is drawn, since __refresh reads the flag for each row.
                for(int l=0;l<max_order;l++){
                    if(ext_menu_a[fiv].recp.getListNoId(l).materialPathID == 201002){
                        ext_menu_a[fiv].esp_version2_on = true;
                    }
                }
                // Builds each row: inflate the row layout into the slot table, wire every control
                // to a listener that captures the slot and row index, then draw the row once with
                // RefreshRow.
                for (int l = 0; l < max_order; l++) {

                    final int fl = l;
                    ext_menu_a[iv].order[l] = new order_interface();
                    if(DeviceManager.enable_new_recipe_form) {
                        ext_menu_a[iv].order[l].order_view = getLayoutInflater().inflate(R.layout.brewform_new, null);
                        tb_main.addView(ext_menu_a[iv].order[l].order_view);
                    }
                        else
                    {
                        ext_menu_a[iv].order[l].order_view = getLayoutInflater().inflate(R.layout.brewform2, null);
                        tb_main.addView(ext_menu_a[iv].order[l].order_view);
                    }
                    ext_menu_a[iv].order[l].ex_res_enable_recipe = (CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order1Enable);
                    ext_menu_a[iv].order[l].order_view_background = (View) ext_menu_a[iv].order[l].order_view.findViewById(R.id.order_row_form);
                    // Toggles the step's inUse and appends "Order enable i=N" or "Order disable
                    // i=N", ending in CRLF, to the recipe's change log. It then redraws only this
                    // row, which dims a disabled row to 30% opacity.
                    ext_menu_a[iv].order[l].ex_res_enable_recipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.v("RDS", "iv = " + fiv + " order " + fl);
                            if (ext_menu_a[fiv].recp.getListNoId(fl).inUse) {
                                ext_menu_a[fiv].recp.getListNoId(fl).inUse = false;
                                ext_menu_a[fiv].recp.changerecipe += "Order disable i=" + fl + "\r\n";
                            } else {
                                ext_menu_a[fiv].recp.getListNoId(fl).inUse = true;
                                ext_menu_a[fiv].recp.changerecipe += "Order enable i=" + fl + "\r\n";
                            }
                            RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_mat = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_material1ID);
                    ext_menu_a[iv].order[l].ex_res_mat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the two-level category and material picker for this row.
                            showDialogMaterialSettingID(fiv, fl);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_powder_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Powder1Text);
                    ext_menu_a[iv].order[l].ex_res_powder_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Powder time is stored in tenths of a second and shown with one
                            // decimal, so 25 is shown as "2.5". popup_number5 case 0 multiplies
                            // the entry back by 10.
                            popup_number5("Powder ( Sec )", 0, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).powderTime / 10f), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_powder_gram_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_PowderGramText);
                    ext_menu_a[iv].order[l].ex_res_powder_gram_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Powder grams go through popup_number5 case 100 as a whole number.
                            popup_number5("Powder ( Gram )", 100, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).powderGram), ext_menu_a, RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_water_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Water1Text);
                    ext_menu_a[iv].order[l].ex_res_water_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hot water in ml, case 1, stored into wateryield.
                            popup_number5("Water Hot ( ml )", 1, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).wateryield), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_c2water_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_ice_Text);
                    ext_menu_a[iv].order[l].ex_res_c2water_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ice field and the cold-water field below both edit waterCold
                            // (cases 120 and 4), and __refresh writes the same value into both
                            // texts.
                            popup_number5("ICE ( gram )", 120, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).waterCold), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_cwater_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_cWater1Text);
                    ext_menu_a[iv].order[l].ex_res_cwater_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup_number5("Water Cold ( ml )", 4, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).waterCold), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_stirring_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Mixing1Text);
                    ext_menu_a[iv].order[l].ex_res_stirring_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mix time is kept in tenths like powder time; case 2 scales the entry
                            // by 10.
                            popup_number5("Mix ( Sec )", 2, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).stirtime / 10f), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_syrup_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_syrup1Text);
                    ext_menu_a[iv].order[l].ex_res_syrup_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Syrup time in tenths, case 5.
                            popup_number5("Syrup ( Sec )", 5, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).syrupTime / 10f), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_syrup_gram_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_syrupGramText);
                    ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Syrup grams, case 105.
                            popup_number5("Syrup ( Gram )", 105, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).syrupGram), ext_menu_a, RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_pattern = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_PatternIDText);
                    ext_menu_a[iv].order[l].ex_pattern.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the blender mode picker for this row.
                            showBlinderSettingID(fiv, fl);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_pattern_param = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_ValueIDText);
                    ext_menu_a[iv].order[l].ex_pattern_param.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Blender speed in percent, case 13, stored as entered.
                            popup_number5("Speed %", 13, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).blenderSpeed), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });

                    ext_menu_a[iv].order[l].encoder_count = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_encoder_cnt);

                    ext_menu_a[iv].order[l].ex_res_enable_mix_order = (CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_orderSubEnable);
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The mix box on row fl toggles MixOrder on the step before it, fl-1,
                            // between 0 and 1. __refresh disables the box on row 0, so this
                            // control never reaches index -1.
                            if (ext_menu_a[fiv].recp.getListNoId(fl - 1).MixOrder == 0)
                                ext_menu_a[fiv].recp.getListNoId(fl - 1).MixOrder = 1;
                            else
                                ext_menu_a[fiv].recp.getListNoId(fl - 1).MixOrder = 0;

                            RefreshRow(ext_menu_a[fiv].recp,ext_menu_a,fiv,fl);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_espresso_press_current_ma= (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_press_current_mA);
                    ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Press current lives in StringParam under "esp-v2-press-value". A
                            // missing value is offered as 20, and case 301 writes the entry back
                            // as text.
                            int v = common.get_config_data_int(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "esp-v2-press-value", 20);
                            popup_number5("Current 100 x mA ( 10 - 24 )",301,fiv,fl,String.format("%d",v),ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_infusion_ml= (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_pre_wet_ml_Text);
                    ext_menu_a[iv].order[l].ex_infusion_ml.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Infusion ml and seconds are StringParam entries too. They are
                            // offered as 0 and 2 when missing and written back by cases 302 and
                            // 303.
                            int v = common.get_config_data_int(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"InfusionML",0);
                            popup_number5("Infusion ml",302,fiv,fl,String.format("%d",v),ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_infusion_sec= (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_pre_wet_time_Text);
                    ext_menu_a[iv].order[l].ex_infusion_sec.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int v = common.get_config_data_int(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"InfusionSec",2);
                            popup_number5("Infusion Sec",303,fiv,fl,String.format("%d",v),ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });

                    Log.v("RDS-ESP","ESPV2 ="+DeviceManager.new_espresso_module_v2);
                    // Hidden when the v2 espresso module is off. __refresh can still show it for
                    // espresso v2 recipes and for type 1 and type 11 steps.
                    if(!DeviceManager.new_espresso_module_v2){
                        ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.GONE);
                    }

                    ext_menu_a[iv].order[l].move_up = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order_move1);
                    // Row 0 cannot move up and the last row cannot move down, so SwapOrder always
                    // gets two indexes inside 0 to max_order-1.
                    if (l==0) {
                        ext_menu_a[iv].order[l].move_up.setEnabled(false);
                    }
                    ext_menu_a[iv].order[l].move_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A swap changes two rows, so the whole form is redrawn on the next
                            // tick rather than only this row.
                            SwapOrder(ext_menu_a[fiv].recp, fl-1, fl);
                            RefreshAll();
                        }
                    });
                    ext_menu_a[iv].order[l].move_up.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.v("RDS-TOP", "UP clock log");
                            // Returns false, so this listener does not consume the long press.
                            return false;
                        }
                    });
                    ext_menu_a[iv].order[l].move_down = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order_move2);
                    if (l == max_order - 1) {
                        ext_menu_a[iv].order[l].move_down.setEnabled(false);
                    }
                    ext_menu_a[iv].order[l].move_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SwapOrder(ext_menu_a[fiv].recp, fl, fl + 1);
                            RefreshAll();
                        }
                    });
                    ext_menu_a[iv].order[l].move_down.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.v("RDS-TOP", "Down clock log");
                            return false;
                        }
                    });

                    ext_menu_a[iv].order[l].move_up.setText(" ↑ ");
                    ext_menu_a[iv].order[l].move_down.setText(" ↓ ");

                    // Caches the step's material for the row. __refresh looks it up again on every
                    // redraw, so this copy only serves until the first redraw.
                    int mat_id = ext_menu_a[iv].recp.getListNoId(l).materialPathID;
                    ext_menu_a[iv].order[l].mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                    // Per-row grinder buttons move by a step of 45 in either direction. They are
                    // not in btgrinderControl, so disable_grinder and EnableButton leave them as
                    // they are.
                    ext_menu_a[iv].order[l].grinder_step_left = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.grinder_left);
                    ext_menu_a[iv].order[l].grinder_step_left.setBackgroundColor(Color.GREEN);
                    ext_menu_a[iv].order[l].grinder_step_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_45, 1, " "+MainMenu.PrivateTag);

                        }
                    });

                    ext_menu_a[iv].order[l].grinder_step_right = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.grinder_right);
                    ext_menu_a[iv].order[l].grinder_step_right.setBackgroundColor(Color.GREEN);
                    ext_menu_a[iv].order[l].grinder_step_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            CoffeeControl.getInstance().GrinderAdjust(false, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_45, 1, " "+MainMenu.PrivateTag);

                        }
                    });
                    ext_menu_a[iv].order[l].cb_epresso_tail = (CheckBox)ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_ex_espresso);
                    ext_menu_a[iv].order[l].cb_epresso_tail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A checked box stores notail=false and an unchecked one stores
                            // notail=true; __refresh reads the key back with the inverse logic.
                            // The box is hidden when the v2 espresso module is on.
                            if(ext_menu_a[fiv].order[fl].cb_epresso_tail.isChecked()){
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"notail","false");
                            }
                            else{
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"notail","true");
                            }
                        }
                    });
                    if(DeviceManager.new_espresso_module_v2){
                        ext_menu_a[iv].order[l].cb_epresso_tail.setVisibility(View.GONE);
                    }

                    ext_menu_a[iv].order[l].cb_ignore_order = (CheckBox)ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_ignore_order);
                    ext_menu_a[iv].order[l].cb_ignore_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores ignore=true or ignore=false in the step's StringParam;
                            // __refresh checks the box when the stored text contains "true".
                            if(ext_menu_a[fiv].order[fl].cb_ignore_order.isChecked()){
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"ignore","true");
                            }
                            else{
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"ignore","false");
                            }
                        }
                    });

                    ext_menu_a[iv].order[l].cb_force_pay = (CheckBox)ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_pay_must_order);
                    ext_menu_a[iv].order[l].cb_force_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stores v1=Press when checked and v1=Enable otherwise; __refresh
                            // checks the box when the stored value contains "Press".
                            if(ext_menu_a[fiv].order[fl].cb_force_pay.isChecked()){
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"v1","Press");
                            }
                            else{
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"v1","Enable");
                            }
                        }
                    });

                    if(DeviceManager.enable_topping_override){
                        // Six fixed button ids are assigned, and the loop indexes up to
                        // Recipe.MaxToppingPerRecipe, so those ids have to cover every index the
                        // loop reaches.
                        ext_menu_a[iv].order[l].topping_overide = new Button[Recipe.MaxToppingPerRecipe];
                        ext_menu_a[iv].order[l].topping_overide[0] = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.topping_idx1_bt);
                        ext_menu_a[iv].order[l].topping_overide[1] = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.topping_idx2_bt);
                        ext_menu_a[iv].order[l].topping_overide[2] = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.topping_idx3_bt);
                        ext_menu_a[iv].order[l].topping_overide[3] = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.topping_idx4_bt);
                        ext_menu_a[iv].order[l].topping_overide[4] = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.topping_idx5_bt);
                        ext_menu_a[iv].order[l].topping_overide[5] = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.topping_idx6_bt);
                        for(int ii=0;ii<Recipe.MaxToppingPerRecipe;ii++){
                            ext_menu_a[iv].order[l].topping_overide[ii].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                        }
                    }

                    // Eight slots are allocated but only slots 0 to 2 are built below. __refresh
                    // walks the mapping's six group ids and skips slots that are null.
                    ext_menu_a[iv].order[l].tp_view_gp = new topping_view_group[8];
                    int vi = 0;

                    ext_menu_a[iv].order[l].tp_view_gp[vi] = new topping_view_group();
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_brew_1);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Reads the row's material at click time rather than at build time, so
                            // a material changed since then is the one used.
                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;

                            LogMachine.getInstance().AddLog("RDS-TOP", "group1 select = " + fiv + " mat=" + mat_id);
                            // The topping-group index comes from the row's material id. The last
                            // argument is the slot within that group's list: 0 here, and 1 and 2
                            // in the next two blocks.
                            ShowAndSelectToppingGroup(fiv, Material.GetIdxFromToppingGroupID(mat_id),0);
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_brew_1);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;
                            LogMachine.getInstance().AddLog("RDS-TOP", "view1 = " + fiv + " mat=" + mat_id);
                            // Lists the toppings of slot 0's group, so one of them can be opened
                            // in the topping editor.
                            ShowToppingBrew(fiv, mat_id,0);
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_result = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_result_1);

                    vi = 1;
                    ext_menu_a[iv].order[l].tp_view_gp[vi] = new topping_view_group();
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_brew_2);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;
                            LogMachine.getInstance().AddLog("RDS-TOP", "group2 select = " + fiv + " mat=" + mat_id);
                            ShowAndSelectToppingGroup(fiv, Material.GetIdxFromToppingGroupID(mat_id),1);
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_brew_2);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;
                            try {
                                LogMachine.getInstance().AddLog("RDS-TOP", "view2 = " + fiv + " mat=" + mat_id);
                                ShowToppingBrew(fiv, mat_id,1);
                            }catch(Exception ex)
                            {
                                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                            }
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_result = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_result_2);

                    vi = 2;
                    ext_menu_a[iv].order[l].tp_view_gp[vi] = new topping_view_group();
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_brew_3);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;
                            LogMachine.getInstance().AddLog("RDS-TOP", "group3 select = " + fiv + " mat=" + mat_id);

                            ShowAndSelectToppingGroup(fiv, Material.GetIdxFromToppingGroupID(mat_id),2);
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_brew_3);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;
                            LogMachine.getInstance().AddLog("RDS-TOP", "view3 = " + fiv + " mat=" + mat_id);
                            ShowToppingBrew(fiv, mat_id,2);
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_result = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_result_3);



                    // Chooses the recipe's default topping for this row's group. The items come
                    // from text_all_topping_in_group, which __refresh fills with every topping of
                    // the visible groups. Both parallel arrays have 16 entries, and positions past
                    // the filled ones hold empty text and id 0.
                    ext_menu_a[iv].order[l].ex_topping_select_id_for_default = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_default);
                    ext_menu_a[iv].order[l].ex_topping_select_id_for_default.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                            builder.setTitle("\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e17\u0e4a\u0e2d\u0e1b\u0e1b\u0e34\u0e49\u0e07 ( default )");

                            builder.setItems(ext_menu_a[fiv].order[fl].text_all_topping_in_group, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    Log.v("RDS-TOP", "Which=" + which + " " + ext_menu_a[fiv].order[fl].text_all_topping_in_group[which] + "[" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which] + "]");
                                    LogMachine.getInstance().AddLog("RDS-TOP", "Default" +
                                            "=" + which + " " + ext_menu_a[fiv].order[fl].text_all_topping_in_group[which] + "[" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which] + "]");

                                    int idx = Material.GetIdxFromToppingGroupID(ext_menu_a[fiv].recp.getListNoId(fl).materialPathID);
                                    LogMachine.getInstance().AddLog("RDS-TOP", "\tOrder=" + fl + " idx=" + idx + " id=" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which]);
                                    // The chosen id is stored as the mapping's defaultIDSelect
                                    // only when the group index is inside the recipe's topping
                                    // list; otherwise only the redraw happens.
                                    if (idx < ext_menu_a[fiv].recp.toppingID.size())
                                        ext_menu_a[fiv].recp.toppingID.get(idx).defaultIDSelect = ext_menu_a[fiv].order[fl].id_all_topping_in_group[which];
                                    RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
                                }
                            });

                            builder.setNegativeButton("ยกเลิก", null);
                            builder.create();
                            builder.show();
                        }
                    });

                    ext_menu_a[iv].order[l].ex_topping_select_id_for_brew = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_brew);
                    // Chooses the topping used for test brews only. The id goes into the row's
                    // default_id_for_brew, and the topping recipe goes into the static ontop slot
                    // for this group, which check_recipe_and_brew passes to CoffeeControl. The
                    // stored recipe is left as it was.
                    ext_menu_a[iv].order[l].ex_topping_select_id_for_brew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                            builder.setTitle("\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e17\u0e4a\u0e2d\u0e1b\u0e1b\u0e34\u0e49\u0e07 ( \u0e2a\u0e33\u0e2b\u0e23\u0e31\u0e1a\u0e17\u0e14\u0e2a\u0e2d\u0e1a\u0e0a\u0e07 )");

                            builder.setItems(ext_menu_a[fiv].order[fl].text_all_topping_in_group, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    Log.v("RDS-TOP", "Which=" + which + " " + ext_menu_a[fiv].order[fl].text_all_topping_in_group[which] + "[" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which] + "]");
                                    LogMachine.getInstance().AddLog("RDS-TOP", "Brew" +
                                            "=" + which + " " + ext_menu_a[fiv].order[fl].text_all_topping_in_group[which] + "[" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which] + "]");


                                    ext_menu_a[fiv].order[fl].default_id_for_brew = ext_menu_a[fiv].order[fl].id_all_topping_in_group[which];

                                    int idx = Material.GetIdxFromToppingGroupID(ext_menu_a[fiv].recp.getListNoId(fl).materialPathID);
                                    // Unlike the default picker, this index is not range-checked,
                                    // so the group index must lie within ontop's length.
                                    ontop[idx] = Recipe.getInstance().GetToppingListByID(ext_menu_a[fiv].order[fl].default_id_for_brew);

                                    LogMachine.getInstance().AddLog("RDS-TOP", "\tOrder=" + fl + " idx=" + idx);


                                    RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
                                }
                            });

                            builder.setNegativeButton("ยกเลิก", null);
                            builder.create();
                            builder.show();
                        }
                    });
                    ext_menu_a[iv].order[l].ex_clean_v2 = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_clean_v2);
                    ext_menu_a[iv].order[l].ex_clean_v2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Two clean modes are stored as ClnHMode "1" or "2". __refresh shows
                            // "Mode=" followed by the stored value, using 2 when the key is
                            // missing.
                            final CharSequence clean_v2_mode[] = { "ล้าง 3 ขั้นตอน","ล้าง 6 ขั้นตอน" };
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                            builder.setTitle("เลือกโหมดการล้าง");

                            builder.setItems(clean_v2_mode, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch(which){
                                        case 0:{
                                            ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "ClnHMode", "1");
                                        }break;
                                        case 1:{
                                            ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "ClnHMode", "2");
                                        }break;
                                        default:
                                            break;
                                    }
                                    RefreshRow(ext_menu_a[fiv].recp,ext_menu_a,fiv,fl);
                                }
                            });
                            builder.setNegativeButton("ยกเลิก",null);
                            builder.create();
                            builder.show();
                        }
                    });
                    // Draws the row once after all its controls are wired, since RefreshRow
                    // expects every widget of the row to be assigned.
                    RefreshRow(ext_menu_a[iv].recp,ext_menu_a,iv,l);
                }

                TableRow row1 = (TableRow) findViewById(res_row[iv]);

                // Puts the whole slot form into the table row from the activity layout, after all
                // rows have been added to it.
                row1.addView(ext_menu_a[iv].extend_menu);

                // Older topping panels, one per topping group. They are built only when
                // Recipe.OnTopEnable is set, and hidden again when DeviceManager.use_new_topping
                // is on.
                if(Recipe.OnTopEnable) {
                    Log.v("RECP"," On top enable "+ Recipe.OnTopEnable);
                    ext_menu_a[iv].topping_select = new topping_show[Recipe.MaxToppingPerRecipe];

                    for(int m =0;m< ext_menu_a[iv].topping_select.length;m++)
                    {

                        final int fm = m;

                        ext_menu_a[iv].topping_select[m] = new topping_show();
                        ext_menu_a[iv].topping_select[m].view = getLayoutInflater().inflate(R.layout.topping_group_select, null);
                        ext_menu_a[iv].topping_select[m].bt = (Button) ext_menu_a[iv].topping_select[m].view.findViewById(R.id.topping_select_type1);
                        ext_menu_a[iv].topping_select[m].bt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShowTopping(fiv,fm);
                            }
                        });
                        ext_menu_a[iv].topping_select[m].btbrew = (Button) ext_menu_a[iv].topping_select[m].view.findViewById(R.id.brew_with_topping);
                        ext_menu_a[iv].topping_select[m].btbrew.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                BrewWithTopping(fiv,fm);
                            }
                        });
                        ext_menu_a[iv].topping_select[m].default_top = (Button) ext_menu_a[iv].topping_select[m].view.findViewById(R.id.default_topping);
                        ext_menu_a[iv].topping_select[m].default_top.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DefaultToppingShow(fiv,fm);
                            }
                        });

                        ext_menu_a[iv].topping_select[m].enable_group = (CheckBox) ext_menu_a[iv].topping_select[m].view.findViewById(R.id.topping_select_type1_en);
                        ext_menu_a[iv].topping_select[m].enable_group.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               ToppingGroupEnable(fiv,fm);
                            }
                        });
                        ext_menu_a[iv].topping_select[m].setting_topping = (Button) ext_menu_a[iv].topping_select[m].view.findViewById(R.id.setting_topping);
                        ext_menu_a[iv].topping_select[m].setting_topping.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the topping editor for the panel's current topping id
                                // through the static ToppingSetting.rp_select; when no topping has
                                // that id, nothing opens.
                                ToppingSetting.rp_select = Recipe.getInstance().GetToppingListByID(ext_menu_a[fiv].topping_select[fm].current_id);
                                LogMachine.getInstance().AddLog("RDS", "current_id = " + ext_menu_a[fiv].topping_select[fm].current_id);
                                if (ToppingSetting.rp_select != null) {
                                    Intent intent = new Intent(getApplicationContext(), ToppingRecipe.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        RefreshTopping(iv,m);
                        if(DeviceManager.use_new_topping)
                            ext_menu_a[iv].topping_select[m].view.setVisibility(View.GONE);
                    }
                    // Panels are added to the toppingshow container after all of them are built,
                    // in group order.
                    LinearLayout ll2 = (LinearLayout)findViewById(R.id.toppingshow);
                    for(int k=0;k<ext_menu_a[iv].topping_select.length;k++)
                    {
                        ll2.addView(ext_menu_a[iv].topping_select[k].view);
                    }
                }

            }

        }
        catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        // Scales the finished screen to two thirds (0.6666) for screen type 1, after the rows are
        // added so that they are scaled too.
        if (UIManager.getInstance().screen_type == 1)
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        // Starts the refresh timer and gives the grinder buttons their colours. It then lets
        // IceControl and CoffeeControl prepare for this recipe through UpdateTID and
        // PreparCupFromOrder.
        Trick();
        EnableButton();
        IceControl.getInstance().UpdateTID();
        CoffeeControl.getInstance().PreparCupFromOrder(recp,true);

        // Dismisses MainActivity's dialog, if one is open, once the screen is fully built.
        if (MainActivity.nDialog != null)
            MainActivity.nDialog.dismiss();


    }

    //--------------------Topping ---------------------------
    private void GroupReload()
    {
        // Drops every chosen brew topping by allocating a new six-entry ontop array. The next full
        // redraw fills it again from the rows' defaults, which is why ShowAndSelectToppingGroup
        // calls this before RefreshAll.
        ontop = new Recipe.recipes[6];

    }

    private void RefreshTopping(int prow, int ptop)
    {

    }

    private void ToppingGroupEnable(int prow_t, int pall_topping)
    {
        RecipeDrinkNewSetting.topping_show _cp = ext_menu_a[prow_t].topping_select[pall_topping];

        // Copies the panel's check box into the group mapping; passing -1 keeps the group id.
        SaveSelect(prow_t, pall_topping, -1);

        RefreshTopping(prow_t, pall_topping);


    }

    /**
     * Writes one older-layout panel back into the recipe's topping mapping: the enable box becomes
     * isUse, and an id other than -1 selects Recipe.topping_id[id] as the group. pall_topping must
     * index an existing mapping, and an empty mapping list leaves the recipe untouched.
     */
    private void SaveSelect(int prow_t, int pall_topping, int id)
    {
        topping_show tp = ext_menu_a[prow_t].topping_select[pall_topping];

        if (ext_menu_a[prow_t].recp.toppingID.size() == 0)
            return;

        Recipe.ToppingGroupMapping tpm = ext_menu_a[prow_t].recp.toppingID.get(pall_topping);


        if (tp.enable_group.isChecked())
        {
            tpm.isUse = true;
        }
        else
        {
            tpm.isUse = false;
        }


        // -1 keeps the current group
        if (id != -1)
        {
            tpm.groupID = Recipe.topping_id[id];
        }

    }


    /**
     * Turns a stored id into display text. Null gives "###" and any id containing "null" gives
     * "!!!". An id with a dash is looked up as a sub-menu product code and shown as "name /
     * otherName"; anything else is looked up as a topping-group string id and shown the same way.
     * A failed lookup returns the id behind "!!!" for product codes and behind "!!!!" for group
     * ids.
     */
    private String ConvertToDisplay(String id)
    {
        if (id == null)
            return "###";

        if (id.contains("null"))
        {
            return "!!!";
        }


        if (id.contains("-"))
        {
            Recipe.recipes rp = Recipe.getInstance().getDataWithProductCode(id, Recipe.RECIPE_DATA_TYPE_E.RECIPE_SUB_MENU_E);
            if (rp != null)
            {
                String ret_name = rp.name + " / " + rp.otherName;
                return ret_name;
            }
            return "!!!" + id;
        } else
        {

            Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByStringID(id);
            if (tpg != null)
            {
                return tpg.name + " / " + tpg.otherName;
            }

        }
        return "!!!!" + id;


    }

    public static void SwapOrder(Recipe.recipes prec, int a, int b)
    {
        // The row-order helpers delegate to Recipe.recipes. Callers redraw afterwards, because the
        // row widgets stay bound by index and must pick up the steps that moved.
        prec.Swap(a, b);

    }

    public static void InsertOrder(Recipe.recipes prec, int a)
    {
        // A new step starts marked as in use, so it takes part in brewing as soon as it is
        // inserted at position a.
        Recipe.recipeList rl = Recipe.getInstance().getNewRecipeList();
        rl.inUse = true;
        prec.InSert(rl, a);

    }

    public static void DeleteOrder(Recipe.recipes rp, int i)
    {
        rp.Remove(i);
    }

    /**
     * Redraws one row. Row 0 also re-splits the product code into pd_code_show, the last-change
     * text is refreshed when the slot has that view, and then __refresh does the per-row work. Any
     * exception is logged, so one bad row cannot stop a full redraw loop.
     */
    public static void RefreshRow(Recipe.recipes prec, extend_menu_interface[] _v, int prow_t, int iv)
    {

        try
        {
            if (iv == 0)
            {
                _v[prow_t].pd_code_show[0] = "99";
                _v[prow_t].pd_code_show[1] = "99";
                _v[prow_t].pd_code_show[2] = "99";
                _v[prow_t].pd_code_show[3] = "9999";

                // "12-34-56-7890" fills all four parts, while "12-34" keeps all four defaults,
                // since only an exact four-way split is used.
                if (prec.product_code != null)
                {
                    String pdcode[] = prec.product_code.split("-");

                    if (pdcode.length == 4)
                    {
                        _v[prow_t].pd_code_show[0] = pdcode[0];
                        _v[prow_t].pd_code_show[1] = pdcode[1];
                        _v[prow_t].pd_code_show[2] = pdcode[2];
                        _v[prow_t].pd_code_show[3] = pdcode[3];
                    }
                }
            }



            if(_v[prow_t].tvLastChange != null)
            {
                _v[prow_t].tvLastChange.setText(_v[prow_t].recp.LastChange);
            }



            __refresh(prec, _v, prow_t, iv);


        } catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));

        }

    }

    /**
     * Looks the id up inside the row and casts it to ViewGroup, so the id must be a layout
     * container present in that row. A missing id throws, and the callers' try blocks log it.
     */
    public static void __set_visible(View pp, int resource, boolean visible)
    {
        if (visible)
        {
            ViewGroup vg = (ViewGroup) pp.findViewById(resource);
            vg.setVisibility(View.VISIBLE);
        } else
        {
            ViewGroup vg = (ViewGroup) pp.findViewById(resource);
            vg.setVisibility(View.GONE);
        }
    }

    public static void __set_text(View pp, int resource, String text)
    {
        TextView vg = (TextView) pp.findViewById(resource);
        vg.setText(text);
    }

    /**
     * Runs on every timer tick but only does work after RefreshAll has raised flagRefresh. The
     * flag is cleared first, every row of every slot is redrawn, and the topping reload flag is
     * cleared last so that all rows saw it.
     */
    private void RefreshAllWithFlag()
    {
        if (flagRefresh)
        {
            flagRefresh = false;
            for (int slice = 0; slice < max_slot; slice++)
            {
                for (int y = 0; y < max_order; y++)
                {
                    RecipeDrinkNewSetting.RefreshRow(ext_menu_a[slice].recp, ext_menu_a, slice, y);
                }

            }
            reload_default_and_brew_topping = false;
        }
    }

    /**
     * Only raises the flag, so the redraw happens on the next timer tick, up to 500 ms later, and
     * many requests in between cost a single redraw.
     */
    private void RefreshAll()
    {
        flagRefresh = true;

    }

    /**
     * Redraws row l of slot iv from the step at the same index. It sets the row number, the enable
     * box and the opacity. In the newer layout it writes every value text and the
     * StringParam-backed boxes, adding default StringParam entries where they are missing. It then
     * sets the mix box from the previous step and, through hide_all followed by one branch of a
     * material-type chain, shows only the sub-forms that fit the step's material. Because of those
     * defaults, drawing a row can add keys to the working recipe.
     */
    public static void __refresh(final Recipe.recipes recp, extend_menu_interface[] ext_menu_a, int iv, int l) {
        try {
            // Rows are numbered from 1 on screen, so index 0 shows "1".
            ext_menu_a[iv].order[l].ex_res_enable_recipe.setText((l + 1) + "");
            ext_menu_a[iv].order[l].ex_res_enable_recipe.setChecked(ext_menu_a[iv].recp.getListNoId(l).inUse);
            // An unused step is dimmed to 30% opacity. For a step in use, the split material
            // colours the mix box yellow and other materials get the border background.
            if (ext_menu_a[iv].recp.getListNoId(l).inUse == true) {
                ext_menu_a[iv].order[l].order_view.setAlpha(1.0f);
                if (ext_menu_a[iv].recp.getListNoId(l).materialPathID == Material.MaterialID_NONE_BREW_SPLIT)
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setBackgroundResource(R.color.colorYellow);
                else {
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setBackgroundResource(R.drawable.border);
                    ext_menu_a[iv].order[l].order_view.setAlpha(1.0f);
                }

            } else {
                ext_menu_a[iv].order[l].order_view.setAlpha(0.3f);
            }
            ext_menu_a[iv].order[l].ex_res_mat.setText(common.getMaterialName(ext_menu_a[iv].recp.getListNoId(l).materialPathID));

            if (DeviceManager.enable_new_recipe_form) {
                // ComputeGramFromStringParam with on_text_input false never touches the popup
                // holder, so null is passed. For a powder step using the multiplier it returns " X
                // " followed by the multiplier; otherwise it returns the gram amount.
                ext_menu_a[iv].order[l].ex_res_powder_gram_text.setText(ComputeGramFromStringParam(ext_menu_a[iv].recp.getListNoId(l), false, null));

                // Stored tenths are shown with one decimal, so 25 gives "2.5". The water values
                // are padded to three characters, so 5 gives "  5".
                ext_menu_a[iv].order[l].ex_res_powder_text.setText(String.format("%.1f", (float) (ext_menu_a[iv].recp.getListNoId(l).powderTime)/10.0f));

                ext_menu_a[iv].order[l].ex_res_water_text.setText(String.format("%3d", ext_menu_a[iv].recp.getListNoId(l).wateryield));

                ext_menu_a[iv].order[l].ex_res_cwater_text.setText(String.format("%3d", ext_menu_a[iv].recp.getListNoId(l).waterCold));

                ext_menu_a[iv].order[l].ex_res_c2water_text.setText(String.format("%3d", ext_menu_a[iv].recp.getListNoId(l).waterCold));

                ext_menu_a[iv].order[l].ex_res_stirring_text.setText(String.format("%.1f", (float) (ext_menu_a[iv].recp.getListNoId(l).stirtime)/10.0f));

                if (ext_menu_a[iv].recp.getListNoId(l).materialPathID == Material.BlenderID) {
                    ext_menu_a[iv].order[l].ex_pattern_param.setText(String.format("%d", ext_menu_a[iv].recp.getListNoId(l).blenderSpeed));
                    // The blender mode name is looked up with blenderType as the index into
                    // CoffeeControl.blender_mode, and the encoder count comes from StringParam,
                    // with "0000" when it is missing.
                    ext_menu_a[iv].order[l].ex_pattern.setText(CoffeeControl.blender_mode[ext_menu_a[iv].recp.getListNoId(l).blenderType]);
                    // encoder_cnt
                    Log.v("RDS","Blender pm="+ext_menu_a[iv].recp.getListNoId(l).StringParam+" =>"+ common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "encoder_cnt", "0000"));
                    Log.v("RDS","Textview="+ext_menu_a[iv].order[l].encoder_count);
                    ext_menu_a[iv].order[l].encoder_count.setText(common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "encoder_cnt", "0000"));
                }
                ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setText(String.format("%d", ext_menu_a[iv].recp.getListNoId(l).syrupGram));
                ext_menu_a[iv].order[l].ex_res_syrup_text.setText(String.format("%.1f", (float) (ext_menu_a[iv].recp.getListNoId(l).syrupTime)/10.0f));

                // For type 11 steps that start a mix group, missing infusion entries are written
                // as "0" ml and "2" seconds and then shown. A null StringParam skips the writing
                // but still shows those defaults.
                if (ext_menu_a[iv].recp.getListNoId(l).MixOrder == 0) {
                    if (Material.GetMaterialType(ext_menu_a[iv].recp.getListNoId(l).materialPathID) == 11) {
                        String infusion_ml = "0", infusion_sec = "2";
                        if (ext_menu_a[iv].recp.getListNoId(l).StringParam != null) {
                            String tmp = common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "InfusionML");
                            if (tmp.length() == 0) {
                                ext_menu_a[iv].recp.getListNoId(l).StringParam = common.set_config_data(
                                        ext_menu_a[iv].recp.getListNoId(l).StringParam, "InfusionML", infusion_ml);
                            } else
                                infusion_ml = tmp;

                            tmp = common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "InfusionSec");
                            if (tmp.length() == 0) {
                                ext_menu_a[iv].recp.getListNoId(l).StringParam = common.set_config_data(
                                        ext_menu_a[iv].recp.getListNoId(l).StringParam, "InfusionSec", infusion_sec);
                            } else
                                infusion_sec = tmp;
                        }

                        ext_menu_a[iv].order[l].ex_infusion_ml.setText(infusion_ml);
                        ext_menu_a[iv].order[l].ex_infusion_sec.setText(infusion_sec);
                    }
                }
                // The tail box shows the inverse of the stored notail flag: it is checked unless
                // the value contains "true".
                boolean notail = false;
                if (null!=ext_menu_a[iv].recp.getListNoId(l).StringParam)
                    if (common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "notail").contains("true"))
                        notail = true;
                if (notail)
                    ext_menu_a[iv].order[l].cb_epresso_tail.setChecked(false);
                else
                    ext_menu_a[iv].order[l].cb_epresso_tail.setChecked(true);
                Log.v("RDS-ESP-V2","enable="+ext_menu_a[iv].esp_version2_on);
                boolean ignore = false;
                if (null!=ext_menu_a[iv].recp.getListNoId(l).StringParam)
                    if (common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "ignore").contains("true"))
                        ignore = true;
                if (ignore)
                    ext_menu_a[iv].order[l].cb_ignore_order.setChecked(true);
                else
                    ext_menu_a[iv].order[l].cb_ignore_order.setChecked(false);

                boolean force = false;
                if (null!=ext_menu_a[iv].recp.getListNoId(l).StringParam)
                    if (common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "v1").contains("Press"))
                        force = true;
                if (force)
                    ext_menu_a[iv].order[l].cb_force_pay.setChecked(true);
                else
                    ext_menu_a[iv].order[l].cb_force_pay.setChecked(false);

                Log.v("RDS-ESP","RP-ESPV2 ="+ext_menu_a[iv].esp_version2_on);
                // For espresso v2 recipes, the tail box is forced checked and hidden and the
                // press-current field is shown. Otherwise the field is hidden, and the type checks
                // below may show it again.
                if (ext_menu_a[iv].esp_version2_on) {
                    ext_menu_a[iv].order[l].cb_epresso_tail.setChecked(true);
                    ext_menu_a[iv].order[l].cb_epresso_tail.setVisibility(View.GONE);

                    ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.VISIBLE);
                } else {
                    if (null!=ext_menu_a[iv].order[l].ex_espresso_press_current_ma)
                        ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.GONE);
                }

                // For type 1 and type 11 steps that start a mix group, a missing or zero press
                // value is replaced by 20 and written into StringParam, then shown as "  20 mA".
                if (ext_menu_a[iv].recp.getListNoId(l).MixOrder == 0) {
                    if (Material.GetMaterialType(ext_menu_a[iv].recp.getListNoId(l).materialPathID) == 1) {
                        int v2 = common.get_config_data_int((ext_menu_a[iv].recp.getListNoId(l).StringParam), "esp-v2-press-value", 0);
                        if(v2==0){
                            v2 = 20;
                            ext_menu_a[iv].recp.getListNoId(l).StringParam = common.set_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "esp-v2-press-value",""+v2);
                        }
                        Log.v("RDS-PM","PM4["+v2+"] "+ ext_menu_a[iv].order[l].ex_espresso_press_current_ma);
                        if (null!=ext_menu_a[iv].order[l].ex_espresso_press_current_ma) {
                            ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.VISIBLE);
                            ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setText(String.format("  %d mA", v2));
                        }
                    }
                }
                if (ext_menu_a[iv].recp.getListNoId(l).MixOrder == 0) {
                    if (Material.GetMaterialType(ext_menu_a[iv].recp.getListNoId(l).materialPathID) == 11) {
                        int v2 = common.get_config_data_int((ext_menu_a[iv].recp.getListNoId(l).StringParam), "esp-v2-press-value", 0);
                        if(v2==0){
                            v2 = 20;
                            ext_menu_a[iv].recp.getListNoId(l).StringParam = common.set_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "esp-v2-press-value",""+v2);
                        }
                        Log.v("RDS-PM","PM4["+v2+"] "+ ext_menu_a[iv].order[l].ex_espresso_press_current_ma);
                        if (null!=ext_menu_a[iv].order[l].ex_espresso_press_current_ma) {
                            ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.VISIBLE);
                            ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setText(String.format("  %d mA", v2));
                        }
                    }
                }

            }
            // Row 0 has no previous step, so its mix box is disabled. On other rows the box shows
            // whether the previous step's MixOrder is non-zero.
            if (l == 0)
                ext_menu_a[iv].order[l].ex_res_enable_mix_order.setEnabled(false);
            Log.v("RDS", "L = " + l);
            if (l > 0) {
                if (ext_menu_a[iv].recp.getListNoId(l - 1).MixOrder == 0) {
                    if (l < max_order)
                        ext_menu_a[iv].order[l].ex_res_enable_mix_order.setChecked(false);
                } else {
                    if (l < max_order)
                        ext_menu_a[iv].order[l].ex_res_enable_mix_order.setChecked(true);
                }
            }

            // The material is looked up again on every redraw so that a changed materialPathID
            // takes effect. A null result means no material, and then the sub-forms are hidden, in
            // the newer layout only.
            int mat_id = ext_menu_a[iv].recp.getListNoId(l).materialPathID;
            ext_menu_a[iv].order[l].mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

            if (ext_menu_a[iv].order[l].mat != null) {

                // Every sub-form is hidden first, so each branch below only turns on what it
                // needs. The tests are tried in order and the first match wins, so the cup, ice,
                // equipment, on-top, blender and clean checks take precedence over the channel
                // flags.
                hide_all(ext_menu_a, iv, l);
                Log.v("RDS", "iv=" + iv + " l=" + l + " mat=" + ext_menu_a[iv].recp.getListNoId(l).materialPathID);

                if (Material.IsMaterialID_CUP(ext_menu_a[iv].order[l].mat.getID())) {
                    // Cup: no parameter form to show
                } else if (Material.IsMaterialID_ICE(ext_menu_a[iv].order[l].mat.getID())) {
                    if (DeviceManager.enable_new_recipe_form) {
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_ice_param, true);
                    } else {
                        ext_menu_a[iv].order[l].ex_res_cwater_text.setVisibility(View.VISIBLE);
                    }
                } else if (Material.IsEquipment(ext_menu_a[iv].order[l].mat.getID())) {
                    __set_visible(ext_menu_a[iv].order[l].order_view, R.id.equipment_layout, true);
                } else if (Material.IsOnTop(ext_menu_a[iv].order[l].mat.getID())) {
                    // With topping override on, the override buttons are shown only for a valid
                    // index whose topping mapping reports an override.
                    if (DeviceManager.enable_topping_override) {
                        int idx = Material.GetIndexOntopFromMatID(ext_menu_a[iv].order[l].mat.getID());
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.topping_idx, false);
                        if (idx >= 0 && ext_menu_a[iv].recp.toppingID.get(idx).haveOverride())
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.topping_idx, true);
                        Log.v("RDS-TOP", "");
                    }
                    // Index of this row's topping group in recp.toppingID, derived from the
                    // material id.
                    int idx = Material.GetIdxFromToppingGroupID(ext_menu_a[iv].order[l].mat.getID());
                    Log.v("RDS-TOP", "Found index=" + l + " IDtop = " + ext_menu_a[iv].order[l].mat.getID() + " idx=>" + idx);

                    Recipe.ToppingGroupMapping tpm = recp.toppingID.get(idx);
                    boolean __order_show = false;
                    int tp_idx;
                    // A mapping without group ids gets six empty slots here, which
                    // ShowAndSelectToppingGroup later writes into. A 0 in a slot means a closed
                    // group.
                    if (tpm.ListGroupID == null) {
                        tpm.ListGroupID = new int[6];
                        Log.v("RDS-TOP", "ListGroupID new ");

                    }
                    // The topping sub-form is shown when any slot is 0 or points at a group marked
                    // tpg_is_show. It is never shown when DeviceManager.use_new_topping is off.
                    for (tp_idx = 0; tp_idx < tpm.ListGroupID.length; tp_idx++) {
                        if (tpm.ListGroupID[tp_idx] > 0) {
                            Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(tpm.ListGroupID[tp_idx]);
                            if (tpg.tpg_is_show)
                                __order_show = true;
                        } else if (tpm.ListGroupID[tp_idx] == 0) {
                            __order_show = true;
                        }
                    }
                    if (!DeviceManager.use_new_topping)
                        __order_show = false;
                    Log.v("RDS-TOP", "__order_show=" + __order_show);

                    __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_topping_param, __order_show);

                    if (__order_show == true) {
                        ext_menu_a[iv].order[l].ex_topping_select_id_for_default.setVisibility(View.VISIBLE);
                        ext_menu_a[iv].order[l].ex_topping_select_id_for_brew.setVisibility(View.VISIBLE);
                    } else {
                        ext_menu_a[iv].order[l].ex_topping_select_id_for_default.setVisibility(View.GONE);
                        ext_menu_a[iv].order[l].ex_topping_select_id_for_brew.setVisibility(View.GONE);
                    }
                    // Rebuilds the combined list of every topping in the row's visible groups, in
                    // slot order, as parallel name and id arrays with room for 16. __run_index
                    // counts the entries filled.
                    ext_menu_a[iv].order[l].text_all_topping_in_group = new String[16];
                    ext_menu_a[iv].order[l].id_all_topping_in_group = new int[16];
                    ext_menu_a[iv].order[l].__run_index = 0;
                    for (int iinit = 0; iinit < 16; iinit++) ext_menu_a[iv].order[l].text_all_topping_in_group[iinit] = "";
                    Log.v("RDS-TOP", "IDX1=" + tpm.ListGroupID[0] + ",IDX2=" + tpm.ListGroupID[1] + "  len=" + tpm.ListGroupID.length);
                    for (tp_idx = 0; tp_idx < tpm.ListGroupID.length; tp_idx++) {
                        Log.v("RDS-TOP", "=======================================================");
                        Log.v("RDS-TOP", "Index=" + tp_idx + " ID=" + tpm.ListGroupID[tp_idx]);
                        if (ext_menu_a[iv].order[l].tp_view_gp[tp_idx] != null) {
                            if (tpm.ListGroupID[tp_idx] > 0) {

                                Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(tpm.ListGroupID[tp_idx]);

                                int default_topping_id = tpm.defaultIDSelect;
                                // default_id_for_brew starts at 0, so it is seeded once from the
                                // mapping's default and keeps any later choice made in the brew
                                // picker.
                                if (ext_menu_a[iv].order[l].default_id_for_brew == 0) ext_menu_a[iv].order[l].default_id_for_brew = tpm.defaultIDSelect;
                                Log.v("RDS-TOP", "\tdefault_topping_id=" + default_topping_id);

                                // Top Name
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].group_topping_list_select.setText(tpg.otherName);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp = new topping_show();

                                Recipe.recipeList outs = Recipe.getInstance().getNewRecipeList();
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping = Recipe.getInstance().GetToppingNameInGroup(tpg);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping = Recipe.getInstance().GetToppingIDInGroup(tpg);
                                Log.v("RDS-TOP", "\ttpg=" + tpg.idInGroup + " Default=" + tpg.idDefault);
                                // A group whose default is -100 or 0 gets the id of its first
                                // topping as its default. This changes the shared group object,
                                // not only this row.
                                if (tpg.idDefault == -100 || tpg.idDefault == 0) {
                                    Log.v("RDS-TOP", "\tre-init");
                                    tpg.idDefault = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[0];

                                }
                                // tp_slot is the position of the mapping's default in the group's
                                // id list, or 0 when the lookup returns -1. __tp_slot keeps the
                                // raw result, so the default button is relabelled only when the
                                // default was actually found.
                                int tp_slot = Recipe.getInstance().get_index_topping_id(ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping, default_topping_id);
                                int __tp_slot = tp_slot;
                                Log.v("RDS-TOP", "\ttp_slot=" + tp_slot);
                                if (tp_slot == -1)
                                    tp_slot = 0;

                                LogMachine.getInstance().LogMon("RDS-TOP", "Top slot = " + tp_slot + " idx=" + idx);
                                Log.v("RDS-TOP", "\tID=" + ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[tp_slot]);
                                Log.v("RDS-TOP", "\tName=" + ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping[tp_slot] + " re-init=" + reload_default_and_brew_topping);

                                // For an enabled, visible group, each topping is added to the
                                // combined list as "name[id]". The topping equal to
                                // default_id_for_brew labels the brew button. For an in-use step,
                                // its recipe also goes into ontop[idx] when that slot is empty or
                                // the reload flag is set.
                                if (tpg.tpg_disable == false && tpg.tpg_is_show) {
                                    boolean match_default_id = false;
                                    for (int ridx = 0; ridx < ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping.length; ridx++) {
                                        ext_menu_a[iv].order[l].id_all_topping_in_group[ext_menu_a[iv].order[l].__run_index] = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[ridx];
                                        ext_menu_a[iv].order[l].text_all_topping_in_group[ext_menu_a[iv].order[l].__run_index] = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping[ridx] + "[" + ext_menu_a[iv].order[l].id_all_topping_in_group[ext_menu_a[iv].order[l].__run_index] + "]";
                                        ext_menu_a[iv].order[l].__run_index++;
                                        if (ext_menu_a[iv].order[l].default_id_for_brew == ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[ridx]) {
                                            match_default_id = true;
                                            String str = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping[ridx];
                                            ext_menu_a[iv].order[l].ex_topping_select_id_for_brew.setText(tpg.otherName + "[ " + str + " ]");
                                            if (ext_menu_a[iv].recp.getListNoId(l).inUse) {
                                                if (ontop[idx] == null) {
                                                    ontop[idx] = Recipe.getInstance().GetToppingListByID(ext_menu_a[iv].order[l].default_id_for_brew);
                                                    LogMachine.getInstance().AddLog("RDS-TOP", "init idx= " + idx + " ONTOP=" + tp_slot + " id= " + ext_menu_a[iv].order[l].default_id_for_brew);
                                                }
                                                if (reload_default_and_brew_topping == true) {
                                                    ontop[idx] = Recipe.getInstance().GetToppingListByID(ext_menu_a[iv].order[l].default_id_for_brew);
                                                    LogMachine.getInstance().AddLog("RDS-TOP", "Refresh idx= " + idx + " ONTOP=" + tp_slot + " id= " + ext_menu_a[iv].order[l].default_id_for_brew);
                                                }

                                                Log.v("RDS-TOP", "set text ONTOP=" + tp_slot + " id= " + ext_menu_a[iv].order[l].default_id_for_brew + " id=" + ontop[idx].id);
                                            } else {
                                                Log.v("RDS-TOP", "\tONTOP=" + tp_slot + " ignore.");
                                            }
                                        }
                                        // After a group change, the brew button is relabelled with
                                        // the new group's default topping, which may replace the
                                        // label set just above.
                                        if (reload_default_and_brew_topping == true) {
                                            if (tpg.idDefault == ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[ridx]) {
                                                String str = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping[ridx];
                                                ext_menu_a[iv].order[l].ex_topping_select_id_for_brew.setText(tpg.otherName + "[ " + str + " ]");
                                                Log.v("RDS-TOP", "\tre-init-with group change ");
                                            }
                                        }
                                    }
                                    // When no topping of the group matches the brew choice, an
                                    // in-use step falls back to the first collected topping, both
                                    // for the button's id and for ontop.
                                    if (ext_menu_a[iv].recp.getListNoId(l).inUse) {
                                        if (match_default_id == false) {
                                            Log.v("RDS-TOP", "not match default ID");
                                            ext_menu_a[iv].order[l].default_id_for_brew = ext_menu_a[iv].order[l].id_all_topping_in_group[0];
                                            ontop[idx] = Recipe.getInstance().GetToppingListByID(ext_menu_a[iv].order[l].default_id_for_brew);
                                            LogMachine.getInstance().AddLog("RDS-TOP", "match ONTOP=" + tp_slot + " id= " + ext_menu_a[iv].order[l].default_id_for_brew);
                                        }
                                    } else {
                                        Log.v("RDS-TOP", "\tONTOP=" + tp_slot + " ignore.");
                                    }
                                }

                                // For a real topping at tp_slot, the row shows the open button and
                                // the default label, then computes the combined amount. It finds
                                // the step in this recipe that uses the topping's first material,
                                // merges the two with CombineRecipe into a scratch list, and shows
                                // that list's powderGram.
                                if (ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[tp_slot] > 0) {
                                    Recipe.recipes rps_top = Recipe.getInstance().GetToppingListByID(ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[tp_slot]);
                                    Log.v("RDS-TOP", "\tName2=" + rps_top.name);

                                    ext_menu_a[iv].order[l].tp_view_gp[tp_idx].ex_topping_select_id_for_view_recipe.setText(" กดเพื่อปรับ ");
                                    if (__tp_slot >= 0) {
                                        ext_menu_a[iv].order[l].ex_topping_select_id_for_default.setText(tpg.otherName + "[ " + rps_top.name + " ]");
                                        if (reload_default_and_brew_topping == true) {
                                            ext_menu_a[iv].order[l].ex_topping_select_id_for_default.setText(tpg.otherName + "[ " + rps_top.name + " ]");
                                        }
                                    }
                                    Recipe.recipeList rp_c = Recipe.getInstance().GetFindMaterialIDInOrder(ext_menu_a[iv].recp, rps_top.getListNoId(0).materialPathID, 0);
                                    {
                                        if (rp_c != null) {
                                            Recipe.getInstance().CombineRecipe(rps_top.getListNoId(0), rp_c, outs);
                                            Log.v("RDS-TOP", "\tGram=" + outs.powderGram);
                                            ext_menu_a[iv].order[l].tp_view_gp[tp_idx].ex_topping_select_result.setText(outs.powderGram + " กรัม");
                                        }
                                    }

                                    Log.v("RDS-TOP", "\ttpg.tpg_disable=" + tpg.tpg_disable + " tpg.tpg_is_show=" + tpg.tpg_is_show);
                                    // The slot's widgets become visible only when the topping is
                                    // shown and in use, and its group is enabled and shown.
                                    if (rps_top.isShow && rps_top.inUse && tpg.tpg_disable == false && tpg.tpg_is_show) {
                                        ext_menu_a[iv].order[l].tp_view_gp[tp_idx].SetShowHide(true);
                                    }

                                }
                            } else if (tpm.ListGroupID[tp_idx] == 0) {
                                Log.v("RDS-TOP", "\t IDX=" + tp_idx + " ->" + tpm.ListGroupID[tp_idx]);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].SetShowHide(true);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].group_topping_list_select.setVisibility(View.VISIBLE);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].group_topping_list_select.setText(Recipe.getInstance().tp_close_group.otherName + "[ 0 ]");
                            }
                        }
                    }

                } else if (Material.IsBlenderID(ext_menu_a[iv].order[l].mat.getID())) {
                    if (DeviceManager.enable_new_recipe_form) {
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_water_param, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_hot_water, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_cold_water, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_blender_param, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_powder_param, false);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_mix_param, true);
                        __set_text(ext_menu_a[iv].order[l].order_view, R.id.form_mix_prefix, " Mix=");
                    } else {
                        ext_menu_a[iv].order[l].ex_res_stirring_text.setVisibility(View.VISIBLE);
                        ext_menu_a[iv].order[l].ex_res_cwater_text.setVisibility(View.VISIBLE);
                        ext_menu_a[iv].order[l].ex_res_water_text.setVisibility(View.VISIBLE);
                        ext_menu_a[iv].order[l].ex_pattern.setVisibility(View.VISIBLE);
                        ext_menu_a[iv].order[l].ex_pattern_param.setVisibility(View.VISIBLE);
                    }
                } else if (Material.IsMaterialID_Clean(ext_menu_a[iv].order[l].mat.getID())) {
                    // A v2 clean step shows only its mode button. Other clean steps show hot water
                    // and a mix field labelled " Clean=".
                    if (Material.IsMaterialID_CleanV2(ext_menu_a[iv].order[l].mat.getID())) {
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_clean_option_param, true);
                        int vint = common.get_config_data_int(ext_menu_a[iv].recp.getListNoId(l).StringParam, "ClnHMode", 2);
                        ext_menu_a[iv].order[l].ex_clean_v2.setText("Mode=" + vint);
                    } else {
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_water_param, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_hot_water, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_cold_water, false);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_mix_param, true);
                        __set_text(ext_menu_a[iv].order[l].order_view, R.id.form_mix_prefix, " Clean=");
                    }
                } else {

                    // Powder steps show seconds or grams according to the recipe's useGram. In the
                    // older layout, a gram amount reading "0" shows both fields, so the seconds
                    // value stays visible.
                    if (ext_menu_a[iv].order[l].mat.PowderChannel) {
                        if (DeviceManager.enable_new_recipe_form) {
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_powder_param, true);

                            if (ext_menu_a[iv].recp.useGram) {
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_gram, true);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_sec, false);
                            } else {
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_gram, false);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_sec, true);
                            }

                        } else {
                            if (ext_menu_a[iv].recp.useGram) {
                                String pow_g = ext_menu_a[iv].order[l].ex_res_powder_gram_text.getText().toString().trim();
                                Log.v("RDS", "powder gram " + pow_g);

                                if (pow_g.compareTo("0") == 0) {
                                    ext_menu_a[iv].order[l].ex_res_powder_gram_text.setVisibility(View.VISIBLE);
                                    ext_menu_a[iv].order[l].ex_res_powder_text.setVisibility(View.VISIBLE);
                                } else {
                                    ext_menu_a[iv].order[l].ex_res_powder_gram_text.setVisibility(View.VISIBLE);
                                }
                            } else {
                                ext_menu_a[iv].order[l].ex_res_powder_text.setVisibility(View.VISIBLE);
                            }

                        }

                    } else if (ext_menu_a[iv].order[l].mat.BeanChannel) {

                        if (DeviceManager.enable_new_recipe_form) {

                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_powder_param, true);
                            if (DeviceManager.coffee_bean_have_weight_scale) {
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_gram, true);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_sec, false);
                            } else {
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_gram, false);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_sec, true);
                            }
                            Log.v("RDS", "Mix Flag = " + ext_menu_a[iv].recp.getListNoId(l).MixOrder);
                            if (ext_menu_a[iv].recp.getListNoId(l).MixOrder == 0) {
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_mix_param, true);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_water_param, true);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_hot_water, true);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_cold_water, false);
                                __set_text(ext_menu_a[iv].order[l].order_view, R.id.form_mix_prefix, " Grinder=");
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_adjust_grindler, false);
                                __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_espresso_param, true);
                            }
                        } else {
                            ext_menu_a[iv].order[l].ex_res_powder_text.setVisibility(View.VISIBLE);
                            ext_menu_a[iv].order[l].ex_res_water_text.setVisibility(View.VISIBLE);
                            ext_menu_a[iv].order[l].ex_res_stirring_text.setVisibility(View.VISIBLE);
                        }
                    } else if (ext_menu_a[iv].order[l].mat.LeavesChannel) {
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_powder_param, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_gram, true);
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_form_powder_sec, true);

                        Log.v("RDS", "Mix Flag = " + ext_menu_a[iv].recp.getListNoId(l).MixOrder);
                        if (ext_menu_a[iv].recp.getListNoId(l).MixOrder == 0) {
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_pre_water, true);

                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_mix_param, true);
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_water_param, true);
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_hot_water, true);
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.sub_from_cold_water, false);
                            __set_text(ext_menu_a[iv].order[l].order_view, R.id.form_mix_prefix, " Grinder=");
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_adjust_grindler, false);
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_espresso_param, true);
                        }
                    } else if (ext_menu_a[iv].order[l].mat.SyrupChannel) {
                        if (DeviceManager.enable_new_recipe_form) {

                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_syrup_param, true);

                        } else {

                            if (ext_menu_a[iv].recp.useGram) {
                                ext_menu_a[iv].order[l].ex_res_syrup_gram_text.getText().toString().trim();

                                ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setVisibility(View.VISIBLE);
                                ext_menu_a[iv].order[l].ex_res_syrup_text.setVisibility(View.VISIBLE);
                            } else {
                                ext_menu_a[iv].order[l].ex_res_syrup_text.setVisibility(View.VISIBLE);
                            }

                        }
                    } else if (ext_menu_a[iv].order[l].mat.IceScreamBingsuChannel) {
                        if (DeviceManager.enable_new_recipe_form) {

                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.form_syrup_param, true);

                        } else {

                            if (ext_menu_a[iv].recp.useGram) {
                                ext_menu_a[iv].order[l].ex_res_syrup_gram_text.getText().toString().trim();

                                ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setVisibility(View.VISIBLE);
                                ext_menu_a[iv].order[l].ex_res_syrup_text.setVisibility(View.VISIBLE);
                            } else {
                                ext_menu_a[iv].order[l].ex_res_syrup_text.setVisibility(View.VISIBLE);
                            }

                        }
                    }

                    // A soda material also shows the syrup seconds field, whichever channel branch
                    // ran before.
                    if (ext_menu_a[iv].order[l].mat.SodaChannel) {
                        ext_menu_a[iv].order[l].ex_res_syrup_text.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // No material selected
                if (DeviceManager.enable_new_recipe_form) {
                    hide_all(ext_menu_a, iv, l);
                }
            }

        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Hides every optional sub-form of one row. __refresh calls it before showing the forms that
     * fit the material, so a form left over from the previous material cannot stay visible.
     */
    public static void hide_all(extend_menu_interface[] ext_menu_a, int ext_idx, int order_idx) {
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_blender_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_mix_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_syrup_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_water_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_powder_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_ice_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_adjust_grindler, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_espresso_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.topping_idx, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.equipment_layout, false);

        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_topping_param, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.sub_from_pre_water, false);
        __set_visible(ext_menu_a[ext_idx].order[order_idx].order_view, R.id.form_clean_option_param, false);
    }

    /**
     * Returns a new, empty holder; the caller assigns its widgets.
     */
    public static extend_menu_interface new_extend_menu_interface() {
        return new extend_menu_interface();
    }

    public static order_interface new_order_interface() {
        return new order_interface();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    protected void onPause() {
        super.onPause();
        LogMachine.getInstance().AddLog("MACHINE-TEST", "Test onPause");
        // Called with false after logging the pause; onCreate called
        // VendingRemove.Stamp_LastRemain when the screen was built.
        VendingRemove.Diff_LastRemain_and_UpdateServer(false);

    }


    /**
     * Two-step material picker for one row. The first list shows categories of in-use materials
     * grouped by type code, and the second lists that category's names. A picked name is turned
     * back into an id through common.material_index and common.material_id_list, so each name must
     * map to one entry there. The new id goes into the step and the row is redrawn; the step's
     * other values are kept.
     */
    private void showDialogMaterialSettingID(final int ext_idx, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Material ID "+ext_menu_a[ext_idx].recp.otherName+" : "+(id+1)+" ");

        Log.v("RDS", "debug read mat name list= " + Arrays.toString(common.material_name_list));

        final Map<String, List<String>> filter_by_type_map = new HashMap<>();
        filter_by_type_map.put("Equipment", new ArrayList<String>());
        filter_by_type_map.put("Bean", new ArrayList<String>());
        filter_by_type_map.put("Powder", new ArrayList<String>());
        filter_by_type_map.put("Syrup", new ArrayList<String>());
        filter_by_type_map.put("Soda", new ArrayList<String>());
        filter_by_type_map.put("Leaves", new ArrayList<String>());
        filter_by_type_map.put("IceScream", new ArrayList<String>());
        filter_by_type_map.put("Other", new ArrayList<String>());

        // A fixed extra entry is placed first in the equipment list; picking it resolves through
        // common.material_index like any other name.
        filter_by_type_map.get("Equipment").add("ไม่ใช้แก้ว");

        int max_mat = Recipe.getInstance().GetMaterial().GetMaterialSize();
        for (int m = 0; m < max_mat-1; m++) {
            final Material.materialInfo current_material = Recipe.getInstance().GetMaterial().getData(m);
            if(current_material.inUse) {
                Log.v("RDS-ITER", current_material.material_name + ", state=" + current_material.inUse);
                // group in-use materials by their material type code
                switch (Material.GetMaterialType(current_material.id)) {
                    // Type codes 7, 8 and 9 go to Equipment, 1 to Bean, 4 to Powder, 2 to Syrup, 3
                    // to Soda, 11 to Leaves, 12 to IceScream, and any other code to Other.
                    // Materials not in use are left out.
                    case 7:
                    case 8:
                    case 9:
                        filter_by_type_map.get("Equipment").add(current_material.material_name);
                        break;
                    case 1:
                        filter_by_type_map.get("Bean").add(current_material.material_name);
                        break;
                    case 4:
                        filter_by_type_map.get("Powder").add(current_material.material_name);
                        break;
                    case 2:
                        filter_by_type_map.get("Syrup").add(current_material.material_name);
                        break;
                    case 3:
                        filter_by_type_map.get("Soda").add(current_material.material_name);
                        break;
                    case 11:
                        filter_by_type_map.get("Leaves").add(current_material.material_name);
                        break;
                    case 12:
                        filter_by_type_map.get("IceScream").add(current_material.material_name);
                        break;
                    default:
                        filter_by_type_map.get("Other").add(current_material.material_name);
                        break;
                }
            }
        }

        Log.v("RDS-ITER", "Filtered: "+filter_by_type_map.toString());

        // Categories are listed in HashMap key order, not in the order they were added, and empty
        // categories still appear.
        final String[] categories = new String[filter_by_type_map.keySet().size()];
        int ci = 0;
        for(final String c : filter_by_type_map.keySet()){
            categories[ci++] = c;
        }


        builder.setItems(categories, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                Log.v("RDS-CAT", "select "+categories[i]);
                final String[] selected_category_mat = new String[filter_by_type_map.get(categories[i]).size()];
                int smci = 0;
                for(final String m : Objects.requireNonNull(filter_by_type_map.get(categories[i]))){
                    selected_category_mat[smci++] = m;
                }

                AlertDialog.Builder mat_builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                mat_builder.setItems(selected_category_mat, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String selected = selected_category_mat[i];
                        int j = common.material_index(selected);
                        // Stores the new material id, refreshes the row's cached material and
                        // redraws, so the row switches at once to the sub-forms of the new
                        // material.
                        ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID = common.material_id_list[j];

                        final int mat_id = ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID;
                        ext_menu_a[ext_idx].order[id].mat =
                                Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                        RefreshRow(ext_menu_a[ext_idx].recp, ext_menu_a, ext_idx, id);

                        Log.v("RDS", "Material ID " + ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID + " id " + ext_idx + " index " + id);
                    }
                });
                mat_builder.setTitle("Category: "+categories[i]+" / Available materials");
                mat_builder.setNegativeButton("ยกเลิก", null);

                mat_builder.create();
                mat_builder.show();


            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    /**
     * Blender mode picker. The list shows CoffeeControl.blender_mode, and the choice stores the
     * entry at the same position of CoffeeControl.id_blender_mode into blenderType before the row
     * is redrawn.
     */
    private void showBlinderSettingID(final int ext_idx, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(" " + ext_menu_a[ext_idx].recp.otherName + " : " + (id + 1) + " ");

        builder.setItems(CoffeeControl.blender_mode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String material_name = common.material_name_list[which];
                Log.v("RDS", "Blnder mode " + CoffeeControl.blender_mode[which]);
                ext_menu_a[ext_idx].recp.getListNoId(id).blenderType = CoffeeControl.id_blender_mode[which];

                RefreshRow(ext_menu_a[ext_idx].recp, ext_menu_a, ext_idx, id);
                Log.v("RDS", "Material ID " + ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID + " id " + ext_idx + " index " + id);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);

        builder.create();
        builder.show();
    }



    /**
     * Dialog for a powder gram amount or a multiplier; only type 100 builds its input form. The
     * plus and multi radios write use-multi at once and redraw the input, and the negative box
     * flips the sign of powderGram at once, so Cancel undoes neither. OK with multi checked and a
     * decimal point, for example "1.5", stores use-multi=true and value="1.5". OK with plus
     * checked stores the text as powderGram through RemoteManagement.GetInteger, with 0 as the
     * fallback.
     */
    public static void popup_multi_type(String title, final int type, final int ext_idx, final int order_idx, final extend_menu_interface[] ext_menu_a,
                                        final Recipe.recipeList rpl, Context ct) {

        LayoutInflater li = LayoutInflater.from(ct);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ct);


        inst_popup = new form_show_input_number_multi();

        String use_multi = common.get_config_data(rpl.StringParam,"use-multi");
        common.get_config_data(rpl.StringParam,"value");

        Log.v("RDS-PM", "use multi = "+use_multi);

        View promptsView;
        switch (type) {
            case 100:
                promptsView = li.inflate(R.layout.recipe_list_string_param, null);
                alertDialogBuilder.setView(promptsView);
                inst_popup.userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
                inst_popup.showtitle = promptsView.findViewById(R.id.textView1);
                inst_popup.cb_neg = promptsView.findViewById(R.id.cb_negative_on);
                inst_popup.rd_gp_type = promptsView.findViewById(R.id.radio_gp_string_pm);
                // The radio group starts from the stored use-multi flag: plus when the flag does
                // not contain "true".
                if(use_multi.contains("true")){
                    inst_popup.rd_gp_type.check(R.id.radio_gp_string_pm_use_multi);
                }else{
                    inst_popup.rd_gp_type.check(R.id.radio_gp_string_pm_use_plus);
                }
                inst_popup.showtitle.setText(title);
                inst_popup.userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

                // Fills the input with the current value and shows or checks the negative box to
                // match it.
                ComputeGramFromStringParam(rpl,true, inst_popup);

                inst_popup.userInput.selectAll();

                inst_popup.rd_gp_type_multi = promptsView.findViewById(R.id.radio_gp_string_pm_use_multi);
                inst_popup.rd_gp_type_plus = promptsView.findViewById(R.id.radio_gp_string_pm_use_plus);

                promptsView.findViewById(R.id.radio_gp_string_pm_use_multi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("RDS-TOP", "Click use multi");

                        rpl.StringParam = common.set_config_data(rpl.StringParam, "use-multi", "true");

                        ComputeGramFromStringParam(rpl,true, inst_popup);
                    }
                });

                promptsView.findViewById(R.id.radio_gp_string_pm_use_plus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("RDS-TOP", "Click use plus");

                        rpl.StringParam = common.set_config_data(rpl.StringParam, "use-multi", "false");

                        ComputeGramFromStringParam(rpl,true, inst_popup);
                    }
                });

                inst_popup.cb_neg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Takes the magnitude of the typed number and applies the box's sign to
                        // powderGram, so 5 with the box checked stores -5. The input is then
                        // rewritten from the new value.
                        int int_value = RemoteManagement.GetInteger(inst_popup.userInput.getText().toString(),0);
                        Log.v("RDS-TOP", "Int value "+int_value);

                        if(inst_popup.cb_neg.isChecked()){
                            int gram = Math.abs(int_value)*-1;
                            rpl.powderGram = gram;
                            ComputeGramFromStringParam(rpl,true, inst_popup);
                        }else{
                            int gram = Math.abs(int_value);
                            rpl.powderGram = gram;
                            ComputeGramFromStringParam(rpl,true, inst_popup);
                        }


                    }
                });

                break;
            default:
                promptsView = li.inflate(R.layout.number_prom2, null);
                break;

        }

        // Not cancelable, so only OK or Cancel closes the dialog.
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String str = inst_popup.userInput.getText().toString();
                                Log.v("RDS", "INPUT STRING "+str);
                                try {
                                    switch (type) {
                                        case 100:

                                            // With multi checked but no decimal point, for example
                                            // "2", neither branch runs and nothing new is stored;
                                            // the row is still redrawn.
                                            if(str.contains(".") && inst_popup.rd_gp_type_multi.isChecked()) {
                                                rpl.StringParam = common.set_config_data(rpl.StringParam, "use-multi", "true");
                                                rpl.StringParam = common.set_config_data(rpl.StringParam, "value", str);
                                            }else{
                                                if(inst_popup.rd_gp_type_plus.isChecked()) {
                                                    rpl.StringParam = common.set_config_data(rpl.StringParam, "use-multi", "false");
                                                    rpl.powderGram = RemoteManagement.GetInteger(str, 0);

                                                }
                                            }

                                            RefreshRow(ext_menu_a[ext_idx].recp, ext_menu_a, ext_idx, order_idx);
                                            break;
                                    }


                                } catch (Exception ex) {
                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }


    /**
     * Numeric entry dialog for one field of one step: accept picks the field and scale, m_number
     * is the slot and whoid is the row. OK parses the text, logs the old and new values with
     * string_optional, stores the result and redraws the row. Codes 0, 2 and 5 store tenths of
     * powder, mix and syrup seconds; 1 and 4 store hot and cold water; 100 and 105 store powder
     * and syrup grams; 120 stores ice into waterCold; 13 stores blender speed; 301 to 303 write
     * StringParam entries. A parse failure is logged and the field keeps its value.
     */
    public static void popup_number5(final String title, final int accept, final int m_number, final int whoid,
                                     final String current_value, final extend_menu_interface[] ext_menu_a, Context con) {

        LayoutInflater li = LayoutInflater.from(con);
        View promptsView = li.inflate(R.layout.number_prom2, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        TextView showtitle = (TextView) promptsView.findViewById(R.id.textView1);
        final CheckBox cb_neg = (CheckBox) promptsView.findViewById(R.id.cb_negative_on);
        showtitle.setText(title);

        userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        userInput.setText(current_value);
        userInput.selectAll();

        // A stored negative value starts with the negative box checked.
        if(current_value.contains("-"))
        {
            cb_neg.setChecked(true);
        }

        // Toggling the check box flips the sign of the entered number
        cb_neg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.v("RDS","Check box");
                    // The text is parsed as an integer, so a decimal entry such as "2.5" throws,
                    // is logged, and leaves the sign unchanged. Zero stays "0" either way.
                    String input_string = userInput.getText().toString();
                    Log.v("RDS","INPUT STRING "+input_string);
                    if(cb_neg.isChecked()) {
                        if(!input_string.contains("-"))
                        {
                            int n_value = Integer.parseInt(input_string);
                            if(n_value>0) n_value*=-1;
                            userInput.setText(""+n_value);
                        }
                    } else {
                        if(input_string.contains("-"))
                        {
                            int n_value = Integer.parseInt(input_string);
                            if(n_value<0) n_value*=-1;
                            userInput.setText(""+n_value);

                        }
                    }
                } catch (Exception ex) {
                    Log.v("RDS",Log.getStackTraceString(ex));
                    LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
                }
            }
        });

        Button test_order = (Button) promptsView.findViewById(R.id.button_test_order);

        // Input types per field: decimal for the tenth-based times, signed whole numbers for hot
        // water, and plain numbers for the StringParam values. Cases not listed keep the signed
        // type set above.
        switch (accept) {
            case 0:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                test_order.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }


                });
                break;
            case 1: // W
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 2:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 4:
                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;

            case 5:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;

            case 12:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                test_order.setVisibility(View.GONE);

                float vf = Float.parseFloat(current_value);
                Log.v("RDS", "V = " + vf + " >> " + (vf * 10.0f));
                vf *= 10.0f;
                LogMachine.getInstance().AddLog("RDS",string_optional+" |param1 " + ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed + " to " + vf);
                ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = (int) vf;
                Log.v("RDS", "STRING " + current_value);
                break;

            case 13:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_NUMBER);
                test_order.setVisibility(View.GONE);

                int n_vf = Integer.parseInt(current_value);
                Log.v("RDS", "V = " + current_value + " >> " + n_vf);
                ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = n_vf;
                Log.v("RDS", "STRING " + current_value);
                break;

            case 100:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                test_order.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                break;

            case 301:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;


            case 302:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;

            case 303:
                userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                break;
        }


        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // get user input and set it to result
                                // edit text
                                String input_string = userInput.getText().toString();
                                Log.v("RDS","INPUT STRING "+input_string);
                                try {
                                    switch (accept) {
                                        case 0:
                                            // Seconds entered with decimals are scaled to tenths
                                            // and truncated: "2.5" stores 25, and "2.55" also
                                            // stores 25.
                                            float vf = Float.parseFloat(input_string);
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |powderTime " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).powderTime + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).powderTime = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 1:
                                            // Whole-number fields use Integer.parseInt, so "12.5"
                                            // throws and is logged, leaving the field unchanged.
                                            int hT = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |Hot " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).wateryield + " to " + hT);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).wateryield = hT;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);

                                            break;

                                        case 2:
                                            vf = Float.parseFloat(input_string);
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |MIX " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).stirtime + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).stirtime = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);

                                            break;


                                        case 4:

                                            int cT = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |Cold " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).waterCold + " to " + cT);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).waterCold = cT;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;
                                        case 5:

                                            vf = Float.parseFloat(input_string);
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |SyrupTime " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).syrupTime + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).syrupTime = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 12:
                                            vf = Float.parseFloat(input_string);
                                            Log.v("RDS", "V = " + vf + " >> " + (vf * 10.0f));
                                            vf *= 10.0f;
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |param1 " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed + " to " + vf);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = (int) vf;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 13:
                                            int speed = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).blenderSpeed = speed;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 100:
                                            int powder_gram = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |powderGrame " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).powderGram + " to " + powder_gram);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).powderGram = powder_gram;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 301:
                                            // StringParam values are stored as text through
                                            // common.set_config_data and read back as numbers by
                                            // the row's listeners and by __refresh.
                                            int new_press_value_set = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).StringParam = common.set_config_data(
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).StringParam,"esp-v2-press-value",""+new_press_value_set);
                                            Log.v("RDS-PM","PM3["+ ext_menu_a[m_number].recp.getListNoId(whoid).StringParam+"]");
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 302:
                                            int infusion_ml = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).StringParam = common.set_config_data(
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).StringParam,"InfusionML",""+infusion_ml);
                                            Log.v("RDS-PM","PM3["+ ext_menu_a[m_number].recp.getListNoId(whoid).StringParam+"]");
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 303:
                                            int infusion_sec = Integer.parseInt(input_string);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).StringParam = common.set_config_data(
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).StringParam,"InfusionSec",""+infusion_sec);
                                            Log.v("RDS-PM","PM3["+ ext_menu_a[m_number].recp.getListNoId(whoid).StringParam+"]");
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 120:

                                            // Ice edits the same waterCold field as the cold-water
                                            // case.
                                            int cI = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |ICE " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).waterCold + " to " + cI);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).waterCold = cI;
                                            RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                        case 105:

                                            int i = Integer.parseInt(input_string);
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " |MatID" + ext_menu_a[m_number].recp.getListNoId(whoid).materialPathID + " |syrupGram " +
                                                    ext_menu_a[m_number].recp.getListNoId(whoid).syrupGram + " to " + i);
                                            ext_menu_a[m_number].recp.getListNoId(whoid).syrupGram = i;
                                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[m_number].recp, ext_menu_a, m_number, whoid);
                                            break;

                                    }

                                } catch (Exception ex) {
                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));

                                }
                                // Runs after every outcome, including a parse failure.
                                userInput.clearFocus();

                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                            }
                        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Cancels the timer and its task once Trick has run. A cancelled java.util.Timer cannot
     * schedule again, which is why Trick always creates a new one.
     */
    private void ClearTimer()
    {
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTt1.cancel();
            Log.v("TIMER","Cancel ");
        }
    }

    /**
     * Starts the screen's refresh loop: a new Timer runs the task after 1 ms and then every 500
     * ms. The task only posts a Runnable to mTimerHandler, so all view work happens on the UI
     * thread. Each tick serves redraw requests and updates the brew time, espresso time, weight,
     * grinder and encoder texts, the status button, the save button colour, the grinder button
     * state, a pending save and the five status rows.
     */
    private void Trick() {
        mTimer1 = new Timer();
        mTt1 = new TimerTask() {
            public void run() {
                mTimerHandler.post(new Runnable() {
                    public void run() {
                        if (refresh_all) {
                            refresh_all = true;
                            RefreshAll();
                        }

                        RefreshAllWithFlag();

                        if(tv_brew_time!=null)
                        {
                            // total_time is in milliseconds and is divided as an integer, so 12500
                            // shows "12 sec".
                            tv_brew_time.setText((recp.total_time/1000) + " sec");
                        }

                        if(tv_brew_esprsse_time !=null)
                        {
                            tv_brew_esprsse_time.setText(CoffeeControl.getInstance().GetEspressoBrewTime()+" msec");
                        }

                        if(tv_bean_weitht!=null)
                        {
                            tv_bean_weitht.setText(String.format("%.4f g",CoffeeControl.getInstance().GetEspressoBrewWeight()));
                        }

                        if(tv_grinder_turn!=null)
                        {
                            tv_grinder_turn.setText(CoffeeControl.getInstance().GetStringGrinder());
                        }

                        if(tv_encoder_count_show!=null)
                        {
                            // Shows the last brew's encoder count and that count divided by 7 with
                            // integer division, so a count of 70 shows 70 and 10.
                            tv_encoder_count_show.setText(String.format("%4d \u0e04\u0e23\u0e31\u0e49\u0e07/ %d \u0e23\u0e2d\u0e1a",CoffeeControl.getInstance().last_brew_encoder_count,
                                    CoffeeControl.getInstance().last_brew_encoder_count/7));
                        }

                        Log.v("RDS", "Update "+DeviceManager.getInstance().getMachineState());
                        // Update text brew
                        if(bt_show_status!=null)
                        {
                            // The status button blinks red and black when process-error paging is
                            // on and the brew or ice side cannot continue. With paging off, it
                            // blinks when CoffeeControl reports any error.
                            if (DeviceManager.page_process_error) {
                                if(!CoffeeControl.getInstance().IsCheckPartBrewCanContinueBREW()
                                        ||!IceControl.getInstance().IceCanContinue()
                                        ) {
                                    if(counter_blink>0)
                                    {
                                        counter_blink=0;
                                        bt_show_status.setBackgroundColor(Color.BLACK);
                                    }
                                    else {
                                        counter_blink++;
                                        bt_show_status.setBackgroundColor(Color.RED);
                                    }
                                }
                            } else {
                                if(CoffeeControl.getInstance().HaveError()) {
                                    if(counter_blink>0)
                                    {
                                        counter_blink=0;
                                        bt_show_status.setBackgroundColor(Color.BLACK);
                                    }
                                    else {
                                        counter_blink++;
                                        bt_show_status.setBackgroundColor(Color.RED);
                                    }
                                }
                            }

                            if (DeviceManager.page_process_error) {
                                bt_show_status.setText("\u0e2a\u0e16\u0e32\u0e19\u0e30 " + CoffeeControl.getInstance().GetTextError(0,true) + " [" + xVar.getInstance().GetVar("MachineStage").GetValue() + "] ");
                            }
                            else {
                                bt_show_status.setText("\u0e2a\u0e16\u0e32\u0e19\u0e30 " + CoffeeControl.getInstance().getStringError(true) + " [" + CoffeeControl.getInstance().GetCurrentProduce() + "] ");
                            }

                            bt_show_status.setText(CoffeeControl.getInstance().getStringError(false) + " , "
                                    + CoffeeControl.getInstance().GetCurrentProduce() +" [" + CoffeeControl.getInstance().GetCurrentMakeOrder() + "]");
                        }

                        if(save_bt!=null)
                        {
                            // Red while the machine is saving its config, and green again once
                            // counter_down has run out after the save ends.
                            if(DeviceManager.getInstance().getMachineState()==DeviceManager.MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG)
                            {
                                save_bt.setBackgroundColor(Color.RED);
                                save_bt.setTextColor(Color.WHITE);
                                counter_down = 7;
                            } else {
                                if(counter_down>0) counter_down--;
                                if(counter_down==0)
                                {
                                    save_bt.setBackgroundColor(Color.GREEN);
                                    save_bt.setTextColor(Color.GRAY);
                                }
                            }

                        }


                        // The grinder buttons are enabled again once CoffeeControl reports the
                        // adjustment result.
                        if(wait_grinder_noti)
                        {
                            if(CoffeeControl.getInstance().adjust_result)
                            {
                                wait_grinder_noti=false;
                                EnableButton();
                            }
                        }

                        // A pending save starts only when the machine is idle.
                        if((DeviceManager.getInstance().getMachineState()==DeviceManager.MACHINE_STATE.MACHINE_STATE_IDLE) && need_save) {
                            need_save=false;
                            DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG);
                        }

                        // Errors in the status-row update are caught and logged, so a bad value
                        // does not throw out of the posted Runnable on the UI thread.
                        try {
                            tvStatusBrewNow.setText(CoffeeControl.getInstance().GetCurrentProduce() + " [" + CoffeeControl.getInstance().GetCurrentMakeOrder() + "][" + xVar.getInstance().GetVar("MachineStage").GetValue() + "]");

                            // Row i shows error text number i from CoffeeControl, and is hidden
                            // when that text is null or empty.
                            for(int i=0;i< machine_status.length;i++)
                            {
                                String showing = CoffeeControl.getInstance().GetCurrentTextShowError(i);
                                if(showing!=null)
                                {
                                    if(showing.length()>0) {
                                        machine_status_tv[i].setText(showing);
                                        machine_status[i].setVisibility(View.VISIBLE);

                                    } else {

                                        machine_status[i].setVisibility(View.GONE);
                                    }

                                } else {
                                    machine_status[i].setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception ex)
                        {
                            LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
                        }

                    }
                });
            }
        };

        mTimer1.schedule(mTt1, 1, 500);
    }

    /**
     * Stops the timer and clears recipe_setting on every teardown, including the IgnoreSave exit,
     * which does not call ClearTimer itself.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        recipe_setting = false;
        ClearTimer();
    }


    /**
     * Disables every grinder button and turns it yellow while an adjustment runs; null entries
     * from the older layout are skipped.
     */
    private void disable_grinder() {
        for (int i = 0; i < btgrinderControl.length; i++) {
            if (btgrinderControl[i] == null) continue;
            btgrinderControl[i].setEnabled(false);
            btgrinderControl[i].setBackgroundColor(Color.YELLOW);
        }
    }

    /**
     * Enables the grinder buttons again and gives each direction and step size its own colour.
     * Buttons 8 and 9 are only enabled, so they keep whatever background they had, which is yellow
     * after a grinder press.
     */
    private void EnableButton() {
        for (int i = 0; i < btgrinderControl.length; i++) {
            if (btgrinderControl[i] == null) continue;
            btgrinderControl[i].setEnabled(true);
            Log.v("GRINDER", "Show i = " + i);
            if (i == 0) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(218, 247, 166));
                btgrinderControl[i].setTextColor(Color.BLACK);
            }
            if (i == 1) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(255, 195, 0));
                btgrinderControl[i].setTextColor(Color.BLACK);
            }

            if (i == 4) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(255, 87, 51));
                btgrinderControl[i].setTextColor(Color.BLACK);
            }

            if (i == 6) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(189, 108, 150));
                btgrinderControl[i].setTextColor(Color.BLACK);
            }

            if (i == 7) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(255, 15, 139));
                btgrinderControl[i].setTextColor(Color.WHITE);
            }

            if (i == 5) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(199, 0, 57));
                btgrinderControl[i].setTextColor(Color.WHITE);
            }

            if (i == 2) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(144, 12, 63));
                btgrinderControl[i].setTextColor(Color.WHITE);
            }

            if (i == 3) {
                btgrinderControl[i].setBackgroundColor(Color.rgb(88, 24, 69));
                btgrinderControl[i].setTextColor(Color.WHITE);
            }

        }
    }

    /**
     * Lists the topping-group names of Recipe.topping_name up to its first null entry, and stores
     * the choice through SaveSelect. The array needs a null entry, or the list stays empty.
     */
    public void ShowTopping(final int fiv, final int idx, final int i_ext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RECP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("On Top");
        int save_i = 0;
        for (int i = 0; i < Recipe.topping_name.length; i++) {
            if (Recipe.topping_name[i] == null) {
                save_i = i;
                break;
            }
        }
        String[] str_show = new String[save_i];
        for (int i = 0; i < str_show.length; i++) {
            str_show[i] = Recipe.topping_name[i];
        }
        builder.setItems(str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SaveSelect(fiv, idx, which);
                RefreshTopping(fiv, idx);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }


    /**
     * Opens the topping editor for the topping with this id through the static
     * ToppingSetting.rp_select; an unknown id opens nothing.
     */
    public void ShowToppingForViewRecipe(int id) {
        int current_id = id;
        ToppingSetting.rp_select = Recipe.getInstance().GetToppingListByID(id);
        Log.v("RDS", "current_id = " + current_id);
        if (ToppingSetting.rp_select != null) {
            Intent intent = new Intent(getApplicationContext(), ToppingRecipe.class);
            startActivity(intent);
        }

    }


    /**
     * Replaces one group slot of a row's topping mapping. The list shows Recipe.topping_name up to
     * its first null, and the choice stores Recipe.__topping_id[which] into ListGroupID[i_ext],
     * which __refresh must already have allocated. The mapping's default becomes the group's
     * idDefault, or -100 when that is zero or less, and the mapping is marked in use. The reload
     * flag, a fresh ontop and a full redraw then make every row relabel from the new group.
     */
    public void ShowAndSelectToppingGroup(final int fiv, final int idx, final int i_ext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RDS-TOP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("Topping group");

        int save_i = 0;
        for (int i = 0; i < Recipe.topping_name.length; i++) {
            if (Recipe.topping_name[i] == null) {
                save_i = i;
                break;
            }
        }
        String[] str_show = new String[save_i];
        for (int i = 0; i < str_show.length; i++) {
            str_show[i] = Recipe.topping_name[i];
        }

        builder.setItems(str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.v("RDS-TOP", "which=" + which +
                        " = " + Recipe.topping_name[which] +
                        " idx=" + idx + " i_ext=" + i_ext +
                        " to id=" + Recipe.__topping_id[which]
                );
                ext_menu_a[fiv].recp.toppingID.get(idx).ListGroupID[i_ext] = Recipe.__topping_id[which];
                Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(Recipe.__topping_id[which]);
                if (tpg.idDefault <= 0) {
                    ext_menu_a[fiv].recp.toppingID.get(idx).defaultIDSelect = -100;
                } else {
                    ext_menu_a[fiv].recp.toppingID.get(idx).defaultIDSelect = tpg.idDefault;
                }
                ext_menu_a[fiv].recp.toppingID.get(idx).isUse = true;
                reload_default_and_brew_topping = true;
                GroupReload();
                RefreshAll();
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    /**
     * Lists the toppings of one group slot in the row that uses mat_id, and opens the chosen one
     * in the topping editor. The row is the first step whose material equals mat_id, or row 0 when
     * none does. The list is built only when __refresh has filled that slot's names, and id_show
     * keeps the ids in the same order as the items.
     */
    public void ShowToppingBrew(final int fiv, final int mat_id, final int i_ext) {
        int idx = 0;
        id_show = new int[16];

        Log.v("RDS-TOP", "Ontop mat_id " + mat_id);
        for (int l = 0; l < ext_menu_a[fiv].recp.getListCount(); l++) {
            if (ext_menu_a[fiv].recp.getListNoId(l).materialPathID == mat_id) {
                idx = l;
                break;
            }
        }


        if (ext_menu_a[fiv].order[idx].tp_view_gp != null) {
            if (ext_menu_a[fiv].order[idx].tp_view_gp[i_ext] != null) {
                if (ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp != null) {
                    if (ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.str_show_brew_topping != null) {
                        Log.v("RDS-TOP", "Ontop fiv " + fiv + ",idx=" + idx + ",iext=" + i_ext);
                        Log.v("RDS-TOP", " size =" + ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.str_show_brew_topping.length);
                        if (ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp != null) {
                            if (ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.str_show_brew_topping != null) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setTitle("เลือก");

                                int save_i = 0;
                                Log.v("RDS-TOP", "save_i " + save_i);
                                str_show = new String[ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.str_show_brew_topping.length];
                                for (int i = 0; i < str_show.length; i++) {
                                    id_show[i] = ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.id_brew_topping[i];
                                    str_show[i] = ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.str_show_brew_topping[i] + "[" + id_show[i] + "]";
                                }
                                builder.setItems(str_show, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("RDS-TOP", "save_i " + which + " id=" + id_show[which]);
                                        ShowToppingForViewRecipe(id_show[which]);
                                    }
                                });
                                builder.setNegativeButton("ยกเลิก", null);
                                builder.create();
                                builder.show();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Picker used by the older-layout panels. It lists Recipe.topping_name up to the first null
     * and stores the chosen group for panel idx through SaveSelect.
     */
    public void ShowTopping(final int fiv, final int idx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RECP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("On Top");
        int save_i = 0;
        for (int i = 0; i < Recipe.topping_name.length; i++) {
            if (Recipe.topping_name[i] == null) {
                save_i = i;
                break;
            }
        }
        String[] str_show = new String[save_i];
        for (int i = 0; i < str_show.length; i++) {
            str_show[i] = Recipe.topping_name[i];
        }
        builder.setItems(str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SaveSelect(fiv, idx, which);
                RefreshTopping(fiv, idx);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();

    }

    /**
     * Chooses which topping of an older-layout panel is used for brewing, by storing the list
     * position in current_idx_topping. The list shown is the panel's str_show_brew_topping.
     */
    public void BrewWithTopping(final int fiv, final int idx) {
        temp_str_show = new String[2];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RECP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("On Top");
        topping_show tp = ext_menu_a[fiv].topping_select[idx];
        temp_str_show = tp.str_show_brew_topping;
        builder.setItems(temp_str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ext_menu_a[fiv].topping_select[idx].current_idx_topping = which;
                RefreshTopping(fiv, idx);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();

    }

    /**
     * Chooses the recipe's default topping for panel idx from the panel's id list, and stores it
     * into the mapping with the same index in the working recipe.
     */
    public void DefaultToppingShow(final int fiv, final int idx) {
        temp_str_show = new String[2];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RECP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("On Top");
        topping_show tp = ext_menu_a[fiv].topping_select[idx];
        temp_str_show = tp.str_show_brew_topping;
        builder.setItems(temp_str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                recp.toppingID.get(idx).defaultIDSelect = ext_menu_a[fiv].topping_select[idx].id_brew_topping[which];
                RefreshTopping(fiv, idx);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }


    /**
     * Shows a message with one neutral button; the listener takes no action, so the button only
     * closes the dialog.
     */
    private void message_box(String str) {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setNeutralButton("ยกเลิก", dialogClickListener).show();

    }


    /**
     * Hands the working recipe and the current ontop choices to CoffeeControl, then shows the
     * resulting brew summary as a list, one line per item; with brew true it also offers "Brew
     * now". SetCurrentRecipeToMake must run first, because the summary, topping code and brew time
     * are read from CoffeeControl afterwards. Brew now turns off DeviceManager's UI updates and
     * error reporting and switches the machine to the recipe test state.
     */
    private void check_recipe_and_brew(boolean brew) {
        DeviceManager.enable_single_make_drink = true;
        Log.v("RDS-TOP", "brew_now_check click [" + DeviceManager.use_new_topping + "]");
        DeviceManager.getInstance().rps_brew_test = recp;
        if (DeviceManager.use_new_topping == false) {
            CoffeeControl.getInstance().SetCurrentRecipeToMake(DeviceManager.getInstance().rps_brew_test, ontop, "Check order");
        } else {
            CoffeeControl.getInstance().SetCurrentRecipeToMake(DeviceManager.getInstance().rps_brew_test, ontop, "Check order");
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The summary is split on "\n", so lines ending in CRLF keep their "\r". The brew time
        // appears both in milliseconds and as formatted by Recipe.SecToStringTime.
        String lstr[] =
                (CoffeeControl.getInstance().current_brew_debug_summery +
                        "===============================\r\n" +
                        "Topping code= " + CoffeeControl.getInstance().topping_debug + "\r\n" +
                        "===============================\r\n" +
                        "Time = " + CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec() +
                        " " + Recipe.SecToStringTime(CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec())
                ).split("\n");


        builder.setItems(lstr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.v("RDS", "Which=" + which);
            }
        });

        DialogInterface.OnClickListener dialogBrewClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.v("RDS", "Which=" + which);
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        DeviceManager.getInstance().rps_brew_test = recp;
                        LogMachine.getInstance().AddLog("RDS", "Brew now " + DeviceManager.getInstance().rps_brew_test.product_code);
                        DeviceManager.getInstance().UpdateUI = false;
                        DeviceManager.getInstance().ReportError = false;
                        DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP);


                        break;
                }
            }
        };
        // Without brew, the dialog only lists the summary and offers a cancel button.
        if (brew) {
            builder.setPositiveButton(" Brew now", dialogBrewClickListener);
        }
        builder.setNegativeButton("ยกเลิก", dialogBrewClickListener);

        AlertDialog dialog = builder.create();


        builder.show();
    }

    /**
     * Widgets of one order row, plus the per-row state that __refresh keeps. mat caches the step's
     * material, and default_id_for_brew holds the topping chosen for test brews (0 means not yet
     * seeded). The two 16-entry arrays hold the combined topping list, filled up to __run_index.
     */
    public static class order_interface {
        public View order_view;
        public View order_view_background;
        public CheckBox ex_res_enable_recipe;
        public Button ex_topping_select_id_for_brew;
        public Button ex_topping_select_id_for_default;
        public Button move_up = null;
        public Button move_down = null;
        public Button ex_res_mat = null;
        public TextView ex_res_powder_text = null;
        public TextView ex_res_water_text = null;
        public TextView ex_res_cwater_text = null;
        public TextView ex_res_c2water_text = null;
        public TextView ex_res_stirring_text = null;
        public Button ex_pattern = null;
        public TextView ex_pattern_param = null;
        public TextView ex_res_syrup_text = null;
        public TextView encoder_count = null;

        public TextView ex_res_powder_gram_text = null;
        public TextView ex_res_syrup_gram_text = null;
        public Material.materialInfo mat = null;
        public Button grinder_step_left = null;
        public Button grinder_step_right = null;
        public CheckBox cb_epresso_tail = null;
        public CheckBox cb_ignore_order = null;
        public CheckBox cb_force_pay = null;
        public CheckBox ex_res_enable_mix_order;
        public Button topping_overide[] = null;
        public int __run_index = 0;
        public int default_id_for_brew = 0;
        public TextView ex_espresso_press_current_ma = null;
        public TextView ex_infusion_ml = null;
        public TextView ex_infusion_sec = null;
        public TextView StringParam = null;

        public Button ex_clean_v2 = null;
        public topping_view_group tp_view_gp[];
        public int[] id_all_topping_in_group;
        public String[] text_all_topping_in_group;

    }

    /**
     * Lets the operator pick an arm for a drink whose first step is the no-cup material. The list
     * position plus one becomes the arm id, and then PreparArmAndGo runs.
     */
    private void PopupSelectArm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Arm for brew.");
        builder.setItems(arm_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                arm_id_for_brew_with_no_cup = which + 1;
                PreparArmAndGo();

            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    /**
     * Moves the disc to the take position for the chosen arm straight away, before asking.
     * Confirming replaces the whole StringParam of the first step with "override-arm=1,armid=N",
     * for example "override-arm=1,armid=2", dropping any other keys it held, then opens the check
     * dialog with brewing allowed. Cancelling leaves the disc where it moved.
     */
    private void PreparArmAndGo() {
        CoffeeControl.getInstance().__disc_position(CoffeeControl.DISC_POSITION_ENUM.posi_take_e, arm_id_for_brew_with_no_cup, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(" Brew with Arm " + arm_id_for_brew_with_no_cup);
        DialogInterface.OnClickListener dialogBrewClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ext_menu_a[0].recp.getListNoId(0).StringParam = "override-arm=1,armid=" + arm_id_for_brew_with_no_cup;
                        check_recipe_and_brew(true);

                        break;
                }
            }
        };
        builder.setPositiveButton("Brew now", dialogBrewClickListener);
        builder.setNegativeButton("ยกเลิก", dialogBrewClickListener);

        AlertDialog dialog = builder.create();


        builder.show();
    }

    /**
     * Returns the text for a step's amount and, with on_text_input true, also writes it into the
     * popup's input; in that case inst_popup must be non-null. For a powder step using the
     * multiplier (use-multi containing "true") and a stored value "1.5", it returns " X 1.5", or
     * just "1.5" into the popup with the negative box hidden. Otherwise it returns powderGram, for
     * example "-5", and the popup shows the negative box checked for a negative amount. Bean steps
     * return powderGram, and other or unknown materials return an empty string.
     */
    public static String ComputeGramFromStringParam(Recipe.recipeList rpl, boolean on_text_input, form_show_input_number_multi inst_popup) {
        String rets = "";
        boolean mode_gram = true;
        Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
        if (mat != null) {
            if (mat.PowderChannel) {
                String use_multi = "", value = "";
                if (mode_gram) {
                    boolean show_powder_plus = false;
                    if (rpl.StringParam == null) {
                        show_powder_plus = true;
                    } else {
                        use_multi = common.get_config_data(rpl.StringParam, "use-multi");
                        value = common.get_config_data(rpl.StringParam, "value");
                        if (use_multi.contains("true")) {
                            if (on_text_input) {
                                inst_popup.cb_neg.setVisibility(View.GONE);
                                rets = value;
                            } else {
                                rets = " X " + value;
                            }

                        } else {
                            show_powder_plus = true;
                        }
                    }
                    if (show_powder_plus) {

                        if (on_text_input) {
                            inst_popup.cb_neg.setVisibility(View.VISIBLE);
                            if (rpl.powderGram < 0) {
                                inst_popup.cb_neg.setChecked(true);
                            } else {
                                inst_popup.cb_neg.setChecked(false);
                            }
                        }
                        rets = String.format("%d", rpl.powderGram);
                    }
                }
            } else {
                if (mat.BeanChannel) {
                    if (mode_gram) {
                        rets = String.format("%d", rpl.powderGram);
                    }
                }
            }
        }
        if (on_text_input) {
            inst_popup.userInput.setText(rets);
        }
        return rets;
    }
	
}
