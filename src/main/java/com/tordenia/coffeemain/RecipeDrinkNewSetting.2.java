package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

/**
 * Screen for editing one drink recipe, the one in RecipeSettingNew.rp_select. Every row, topping
 * and brew control built in onCreate reads and writes through ext_menu_a[slot].recp. When
 * EnableIsolateRecipe is true, that object is a clone, and the back button compares it with the
 * original to decide whether to ask about saving.
 */
public class RecipeDrinkNewSetting extends Activity{

    /**
     * Holds the views and state for one recipe slot. With max_slot at 1, exactly one instance is
     * built. Its recp field points to the same object as the activity's recp.
     */
    public static class extend_menu_interface{
        public View extend_menu;

        public Recipe.recipes recp;

        public EditText product_code_full;
        public EditText[] product_code;
        public String[] pd_code_show;

        public TextView tvLastChange;
        public EditText thai_name;
        public EditText eng_name;
        public EditText price;


        public CheckBox ex_res_on_top = null;
        public order_interface order[] = null;
        public Button brew_now = null;
        public Button brew_now_check = null;
        public boolean esp_version2_on;
        public topping_show topping_select[] = null;

    }

    /**
     * Number of order rows built per slot. The loops read getListNoId(l) for every l from 0 to
     * max_order - 1, so the recipe is read at all 30 indexes whether or not a row is in use.
     */
    public static int max_order = 30;
    public extend_menu_interface ext_menu_a[];
    /**
     * Topping group panel shown when Recipe.OnTopEnable is set. There is one per topping group
     * index, up to Recipe.MaxToppingPerRecipe.
     */
    public static class topping_show
    {
        public View view;
        public Button bt,btbrew,default_top;
        public CheckBox enable_group;
        private int current_idx_topping = -1;
        private int id_brew_topping[];
        private String str_show_brew_topping[];
        public boolean current_enable = false;
        public int current_id = 0;
        public Button setting_topping;

        /**
         * Returns the label "[id]name" for an enabled group, or "Disable". Before current_enable
         * is set true, current_idx_topping must already point into str_show_brew_topping. Its
         * initial value is -1, so reading it earlier would index out of range.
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
     * The three topping views of one order row, which are always shown or hidden together. This is
     * a non-static inner class, so it can only be created from an activity instance.
     */
    public class topping_view_group
    {
        public topping_show tp;
        public Button group_topping_list_select = null;
        public Button ex_topping_select_id_for_view_recipe = null;
        public TextView ex_topping_select_result = null;

        /**
         * All three views must be assigned before this is called. GONE rather than INVISIBLE is
         * used so hidden controls give their space back to the row layout.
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
     * Sizes res_row, res_brew, res_brew_check and ext_menu_a. Only index 0 of the resource arrays
     * is filled in onCreate, so a larger value also needs layout ids for the extra slots.
     */
    private int max_slot = 1;
    private Button bt_show_status = null;
    /**
     * True: edit a clone and offer to save on back. False: edit RecipeSettingNew.rp_select in
     * place, and back leaves without asking.
     */
    private boolean EnableIsolateRecipe = true;
    private Button btgrinderControl[];
    private TextView tv_grinder_turn,tv_bean_weitht;
    private TextView tvStatus;
    private String show_popup;
    private String str_show[];

    /**
     * Static, and recreated on every onCreate with MaxToppingPerRecipe entries. The brew-topping
     * picker fills it at the index of the order row's topping group.
     */
    public static Recipe.recipes ontop[];
    private Recipe.recipes recp;

    /**
     * Static log prefix, built in onCreate from the user access value and the recipe name or id.
     * The save dialog's log lines use it.
     */
    public static String string_optional="";
    /**
     * Set true in onCreate. Every exit path below sets it back to false before calling finish().
     */
    public static boolean recipe_setting = false;

    private Button bt_back = null;

    private TextView tv_brew_time,tv_brew_esprsse_time,tvStatusBrewNow,tv_encoder_count_show;

    /**
     * Static and read once in onCreate. When true, back leaves with no compare or save, and the
     * machine-test and save buttons are hidden.
     */
    public static boolean IgnoreSave = false;
    private CheckBox cb_use_gram = null;
    private Button save_bt = null;
    /**
     * Both arrays are replaced in onCreate, so these initial arrays are never filled.
     */
    private TableRow machine_status[] = new TableRow[5];
    private TextView machine_status_tv[] = new TextView[5];
    /**
     * Set true just before every grinder adjust command, from both the slot-level and the
     * row-level grinder buttons.
     */
    private boolean wait_grinder_noti = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_drink_new_setting);
        MainMenu.SetMainMenuActive(true);
        VendingRemove.Stamp_LastRemain();
        BitmapDrawable d = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout)  findViewById(R.id.mainLayout);
        mainLayout.setBackground(d);
        // Everything after this dereferences rp_select, so onCreate stops here when nothing is
        // selected. At that point only the background has been applied.
        if (RecipeSettingNew.rp_select == null) {
            Log.v("Recipe","RecipeSetting.rp_select");
            return;
        }
        // changerecipe is later extended with +=. A null value would concatenate as the text
        // "null", so it starts empty instead.
        if(RecipeSettingNew.rp_select.changerecipe == null)
            RecipeSettingNew.rp_select.changerecipe = "";
        View decorView = getWindow().getDecorView();
        // Hides both the status bar and the navigation bar and lays content under them. With
        // IMMERSIVE, the bars come back only on an edge swipe, and the screen stays interactive.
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
        GroupReload();

        Log.v("RDS", "Setting Name= "+RecipeSettingNew.rp_select.name);

        bt_back = (Button)findViewById(R.id.buttonbackRecipe);
        bt_back.setBackgroundColor(Color.GRAY);
        // Without saving enabled, back only clears recipe_setting and closes.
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
                    ClearTimer();
                    // Only the isolated mode can detect edits, because only then is there a
                    // separate original to compare against.
                    if (EnableIsolateRecipe) {
                        // An unchanged clone closes without a prompt. Any difference leads to the
                        // three-way dialog below.
                        if (Recipe.getInstance().Equals(RecipeSettingNew.rp_select, recp)) {
                            LogMachine.getInstance().AddLog("RDS", " Not change " + RecipeSettingNew.rp_select.product_code);
                            recipe_setting = false;
                            finish();
                        } else {
                            LogMachine.getInstance().AddLog("RDS", " Change " + RecipeSettingNew.rp_select.product_code);
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Positive saves and closes. Neutral closes without copying
                                    // the clone back. Negative keeps the screen open.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            LogMachine.getInstance().AddLog("RDS", string_optional + " | Save");
                                            // ApplyRecipe runs before SaveConfigOverride. In the
                                            // reverse order, the config would be written as it
                                            // stood before ApplyRecipe.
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
                                            // Re-enables back so the user can try again after
                                            // choosing to stay.
                                            bt_back.setEnabled(true);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };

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
            findViewById(R.id.bt_go_machine_test).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MachineTest.class);
                    startActivity(intent);
                }
            });
        }
        btgrinderControl = new Button[10];


        tvStatus = (TextView)findViewById(R.id.brew_status);

        // The clone keeps rp_select unchanged until ApplyRecipe, which also lets the back button
        // detect edits with Recipe.Equals.
        if(EnableIsolateRecipe)
            recp = Recipe.getInstance().CloneAll(RecipeSettingNew.rp_select);
        else
            recp = RecipeSettingNew.rp_select;

        Log.v("RDS","Recp  ID "+recp.id+" name "+recp.otherName +" ");

        LogMachine.getInstance().AddLog("RDS", "Recp ID " + recp.id+"  PD "+ recp.product_code + " name=" + recp.otherName + " ");

        tv_brew_time = (TextView)findViewById(R.id.brew_time_show);
        tv_brew_esprsse_time = (TextView)findViewById(R.id.brew_time_espresso_show);
        // Replaces the field arrays with fresh ones of the same size before the five status rows
        // are looked up.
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

        // otherName may be null. Newlines are removed so the title stays on one line.
        if( recp.otherName != null)
            btTOPbar.setText("\u0e2a\u0e48\u0e27\u0e19\u0e1c\u0e2a\u0e21 & \u0e25\u0e33\u0e14\u0e31\u0e1a "+recp.otherName.replace("\n",""));
        else
            btTOPbar.setText("----");

        // Reset on each entry, so brew-topping choices from an earlier visit do not carry over.
        ontop = new Recipe.recipes[Recipe.MaxToppingPerRecipe];


        save_bt = (Button)findViewById(R.id.save_now_flash);
        if(IgnoreSave)
        {
            save_bt.setVisibility(View.GONE);
        }
        else {
            save_bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button stays disabled while ApplyRecipe, the save and RefreshAll run. It
                    // is enabled again only after the rows have been redrawn.
                    v.setEnabled(false);
                    ApplyRecipe();
                    // The reason string passed to SaveConfigOverride carries the product code,
                    // e.g. "RP=" followed by recp.product_code.
                    DeviceManager.getInstance().SaveConfigOverride("RP=" + recp.product_code);
                    message_box("บันทึกแล้ว ");
                    RefreshAll();
                    v.setEnabled(true);
                }
            });
        }

        // Only "\r\n" pairs are removed; a lone "\n" stays. Example: "Latte\r\nHot" becomes
        // "LatteHot".
        if(recp.otherName != null) {
            string_optional = "U=" + RecipeSettingNew.user_asccess + ",name=" + recp.otherName.replace("\r\n", "");
        }
        else {
            // Without a name, the recipe id is used instead.
            string_optional = "U=" + RecipeSettingNew.user_asccess + "pupu,ID=" + recp.id;
        }

        // An exception while building the slot is logged and swallowed. Scaling, Trick,
        // EnableButton and the cup preparation after the catch still run, with whatever views were
        // built so far.
        try {


            // Indexed by slot. Only index 0 is filled below, which matches max_slot = 1.
            final int res_row[] = new int[max_slot];
            final int res_brew[] = new int[max_slot];
            final int res_brew_check[] = new int[max_slot];

            ext_menu_a = new extend_menu_interface[max_slot];

            res_row[0] = R.id.drink_ext_0;
            res_brew[0] = R.id.ex_brewNow;
            res_brew_check[0] = R.id.ex_brew_sim;

            for (int iv = 0; iv < max_slot; iv++) {
                // Final copy of the slot index for the listeners created in this iteration. The
                // loop variable itself cannot be captured.
                final int fiv = iv;

                TableLayout tb_main;
                ext_menu_a[iv] = new extend_menu_interface();

                ext_menu_a[iv].pd_code_show = new String[4];


                LayoutInflater inflater = this.getLayoutInflater();
                // The new form has ten grinder buttons. Left buttons pass true to GrinderAdjust
                // and right buttons pass false. The array index does not follow the layout
                // numbering: [0], [1], [4] and [6] are left_1 to left_4 with steps 45, 90, 180 and
                // 360. [3], [2], [5] and [7] are right_1 to right_4 with the same steps. [8] and
                // [9] are left_0 and right_0, which send STEP_1 twenty times.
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

                    btgrinderControl[0].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The flag is set and the grinder buttons are disabled before the
                            // command is sent, so a reply cannot arrive while the flag is still
                            // false.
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
                    btgrinderControl[8].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            LogMachine.getInstance().AddLog("USER-GRD",MainMenu.PrivateTag+" clock grinder 8");
                            // The only grinder commands with a count above 1: twenty single steps
                            // instead of one larger step.
                            CoffeeControl.getInstance().GrinderAdjust(true, CoffeeControl.GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_1, 20, " "+MainMenu.PrivateTag);

                        }
                    });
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

                    // The older form has none of the ten grinder buttons, so btgrinderControl
                    // stays full of nulls in this branch.
                    ext_menu_a[iv].extend_menu = inflater.inflate(R.layout.brewform_extend, null);
                }
                tb_main = (TableLayout) ext_menu_a[iv].extend_menu.findViewById(R.id.recipe_order_list);
                // These lookups replace the activity-level views found earlier for tv_brew_time
                // and tv_brew_esprsse_time. From here on, the slot's inflated form supplies them.
                tv_brew_time = (TextView) ext_menu_a[iv].extend_menu.findViewById(R.id.brew_time_show);
                tv_brew_esprsse_time = (TextView) ext_menu_a[iv].extend_menu.findViewById(R.id.brew_time_espresso_show);
                tv_grinder_turn = (TextView)ext_menu_a[iv].extend_menu.findViewById(R.id.brew_grinder_rotation_level);
                tv_bean_weitht = (TextView)ext_menu_a[iv].extend_menu.findViewById(R.id.brew_weight_espresso_show);
                tv_encoder_count_show = (TextView)ext_menu_a[iv].extend_menu.findViewById(R.id.encoder_count_show);

                // This screen edits by product code, so the product code field is shown and the
                // extended code field is hidden.
                ext_menu_a[iv].extend_menu.findViewById(R.id.product_code_show).setVisibility(View.VISIBLE);
                ext_menu_a[iv].extend_menu.findViewById(R.id.extend_code_show).setVisibility(View.GONE);
                ext_menu_a[iv].product_code_full= (EditText)ext_menu_a[iv].extend_menu.findViewById(R.id.product_code_full);

                // Binds the product code field to recp. The last argument picks the field: 10
                // here, and 1, 2 and 4 for the name and price fields below.
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].product_code_full, recp, 10);

                ext_menu_a[iv].recp = recp;
                // Looked up in the activity layout, not in the slot view, so every slot shares one
                // checkbox. Its initial state comes from recp.useGram.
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
                // Log text only. recp.ExtendID and iv are joined as strings, not added, so slot 0
                // of ExtendID 5 logs "50".
                Log.v("RDS", "Map IV=" + iv + " Drink Name= " + recp.ExtendID+iv);
                ext_menu_a[iv].order = new order_interface[max_order];

                // The brew buttons belong to the activity layout and are found through the
                // per-slot resource arrays.
                ext_menu_a[iv].brew_now = (Button) findViewById(res_brew[iv]);
                ext_menu_a[iv].brew_now_check = (Button) findViewById(res_brew_check[iv]);

                ext_menu_a[iv].brew_now_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // check_recipe_and_brew is called with false here and with true from the
                        // brew button.
                        check_recipe_and_brew(false);
                    }
                });
                ext_menu_a[iv].brew_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // Both branches warn about machine errors first, but only this branch
                        // still lets the user continue into a brew from the error dialog.
                        if (DeviceManager.use_new_topping) {
                            if (CoffeeControl.getInstance().HaveError()) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        int id = 0;
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // When the first row's material is
                                                // MaterialID_NO_CUP, the arm selection popup opens
                                                // instead of a direct brew.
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
                                // Lists the brew and ice errors together. A lost link to the brew
                                // board replaces the whole message, because the error text cannot
                                // be trusted without communication.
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
                                                // menu_id_set_test and rps_brew_test are set before
                                                // the state change, so the new machine state finds
                                                // the recipe already in place.
                                                DeviceManager.getInstance().menu_id_set_test = ext_menu_a[fiv].recp.id;
                                                DeviceManager.getInstance().rps_brew_test = recp;
                                                LogMachine.getInstance().AddLog("RDS", "Brew now " + DeviceManager.getInstance().rps_brew_test.product_code);
                                                // On the error path only, UpdateUI and ReportError
                                                // are cleared before the test state is entered.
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
                                // With no error, the user is still asked to confirm before the
                                // machine state is switched.
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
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
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].thai_name, ext_menu_a[iv].recp, 1);
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].eng_name, ext_menu_a[iv].recp, 2);
                ToppingRecipe.MapTextAndString(this, ext_menu_a[iv].price, ext_menu_a[iv].recp, 4);


                // esp_version2_on is set when any of the 30 rows uses material path 201002. This
                // loop only sets it and never clears it.
                for(int l=0;l<max_order;l++){
                    if(ext_menu_a[fiv].recp.getListNoId(l).materialPathID == 201002){
                        ext_menu_a[fiv].esp_version2_on = true;
                    }
                }
                // Rows are added to tb_main in index order, so table position l always shows
                // recipe entry l.
                for (int l = 0; l < max_order; l++) {

                    final int fl = l;
                    ext_menu_a[iv].order[l] = new order_interface();
                    if(DeviceManager.enable_new_recipe_form) {
                        // The new form and the older form inflate different row layouts. Every
                        // later findViewById relies on both layouts having the same ids.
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
                    // Toggles inUse and records the change in changerecipe, e.g. "Order disable
                    // i=3\r\n". Only this row is redrawn, since no other row changes.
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
                            showDialogMaterialSettingID(fiv, fl);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_powder_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Powder1Text);
                    ext_menu_a[iv].order[l].ex_res_powder_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // popup_number5 gets the title, a field code (0 here), the slot and
                            // row, and the prefilled text. powderTime is stored in tenths of a
                            // second, so 25 shows as "2.5".
                            popup_number5("Powder ( Sec )", 0, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).powderTime / 10f), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_powder_gram_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_PowderGramText);
                    ext_menu_a[iv].order[l].ex_res_powder_gram_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Gram fields are whole numbers and are shown with %d, with no
                            // scaling.
                            popup_number5("Powder ( Gram )", 100, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).powderGram), ext_menu_a, RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_water_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Water1Text);
                    ext_menu_a[iv].order[l].ex_res_water_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup_number5("Water Hot ( ml )", 1, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).wateryield), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_c2water_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_ice_Text);
                    ext_menu_a[iv].order[l].ex_res_c2water_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The ice editor takes its starting value from waterCold, the same
                            // field the cold-water editor below reads. The two differ only in the
                            // code passed (120 against 4).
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
                            // stirtime is also stored in tenths of a second: 30 shows as "3.0".
                            popup_number5("Mix ( Sec )", 2, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).stirtime / 10f), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_syrup_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_syrup1Text);
                    ext_menu_a[iv].order[l].ex_res_syrup_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // syrupTime is also stored in tenths: 15 shows as "1.5".
                            popup_number5("Syrup ( Sec )", 5, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).syrupTime / 10f), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_res_syrup_gram_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_syrupGramText);
                    ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup_number5("Syrup ( Gram )", 105, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).syrupGram), ext_menu_a, RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_pattern = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_PatternIDText);
                    ext_menu_a[iv].order[l].ex_pattern.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showBlinderSettingID(fiv, fl);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_pattern_param = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_ValueIDText);
                    ext_menu_a[iv].order[l].ex_pattern_param.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The blender speed percent is edited as a whole number under code 13.
                            popup_number5("Speed %", 13, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).blenderSpeed), ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });

                    ext_menu_a[iv].order[l].encoder_count = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_encoder_cnt);

                    ext_menu_a[iv].order[l].ex_res_enable_mix_order = (CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_orderSubEnable);
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

                            // Read from the row's StringParam under "esp-v2-press-value", with 20
                            // when the key is absent. By the title's scale of 100 mA per unit, 20
                            // reads as 2000 mA.
                            int v = common.get_config_data_int(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "esp-v2-press-value", 20);
                            popup_number5("Current 100 x mA ( 10 - 24 )",301,fiv,fl,String.format("%d",v),ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_infusion_ml= (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_pre_wet_ml_Text);
                    ext_menu_a[iv].order[l].ex_infusion_ml.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Defaults to 0 ml when "InfusionML" is missing from StringParam.
                            int v = common.get_config_data_int(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"InfusionML",0);
                            popup_number5("Infusion ml",302,fiv,fl,String.format("%d",v),ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });
                    ext_menu_a[iv].order[l].ex_infusion_sec= (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_pre_wet_time_Text);
                    ext_menu_a[iv].order[l].ex_infusion_sec.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Defaults to 2 seconds when "InfusionSec" is missing from
                            // StringParam.
                            int v = common.get_config_data_int(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"InfusionSec",2);
                            popup_number5("Infusion Sec",303,fiv,fl,String.format("%d",v),ext_menu_a,RecipeDrinkNewSetting.this);
                        }
                    });

                    Log.v("RDS-ESP","ESPV2 ="+DeviceManager.new_espresso_module_v2);
                    // The press-current editor exists only with the v2 espresso module. The tail
                    // checkbox below has the opposite rule and is hidden when v2 is present.
                    if(!DeviceManager.new_espresso_module_v2){
                        ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.GONE);
                    }

                    ext_menu_a[iv].order[l].move_up = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order_move1);
                    // Row 0 cannot move up, because its handler would swap with index -1.
                    if (l==0) {
                        ext_menu_a[iv].order[l].move_up.setEnabled(false);
                    }
                    ext_menu_a[iv].order[l].move_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A swap changes two rows at once, so the whole table is redrawn
                            // rather than a single row.
                            SwapOrder(ext_menu_a[fiv].recp, fl-1, fl);
                            RefreshAll();
                        }
                    });
                    // Returning false leaves the long press unconsumed. On release, Android then
                    // also delivers the click, so a long press still moves the row.
                    ext_menu_a[iv].order[l].move_up.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Log.v("RDS-TOP", "UP clock log");
                            return false;
                        }
                    });
                    ext_menu_a[iv].order[l].move_down = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order_move2);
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

                    // The material is resolved once, when the row is built, from the row's
                    // materialPathID.
                    int mat_id = ext_menu_a[iv].recp.getListNoId(l).materialPathID;
                    ext_menu_a[iv].order[l].mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                    ext_menu_a[iv].order[l].grinder_step_left = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.grinder_left);
                    ext_menu_a[iv].order[l].grinder_step_left.setBackgroundColor(Color.GREEN);
                    ext_menu_a[iv].order[l].grinder_step_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wait_grinder_noti = true;
                            disable_grinder();
                            // Row-level grinder buttons always send a single 45-degree step, left
                            // as true and right as false, and follow the same flag-then-disable
                            // order as the slot buttons.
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
                    // The sense is inverted: checked stores notail=false, and unchecked stores
                    // notail=true, in the row's StringParam.
                    ext_menu_a[iv].order[l].cb_epresso_tail = (CheckBox)ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_ex_espresso);
                    ext_menu_a[iv].order[l].cb_epresso_tail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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

                    // Checked stores ignore=true and unchecked stores ignore=false in StringParam.
                    ext_menu_a[iv].order[l].cb_ignore_order = (CheckBox)ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_ignore_order);
                    ext_menu_a[iv].order[l].cb_ignore_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(ext_menu_a[fiv].order[fl].cb_ignore_order.isChecked()){
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"ignore","true");
                            }
                            else{
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"ignore","false");
                            }
                        }
                    });

                    // Checked stores v1=Press and unchecked stores v1=Enable. Other v1 values are
                    // never written from here.
                    ext_menu_a[iv].order[l].cb_force_pay = (CheckBox)ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_pay_must_order);
                    ext_menu_a[iv].order[l].cb_force_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(ext_menu_a[fiv].order[fl].cb_force_pay.isChecked()){
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"v1","Press");
                            }
                            else{
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam,"v1","Enable");
                            }
                        }
                    });

                    // Exactly six override buttons are looked up into an array of
                    // MaxToppingPerRecipe entries. MaxToppingPerRecipe must therefore be 6: a
                    // smaller value overruns the array, and a larger one leaves nulls for the loop
                    // to dereference.
                    if(DeviceManager.enable_topping_override){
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

                    // Eight slots are allocated but only indexes 0 to 2 are filled below. Code
                    // that loops over tp_view_gp must skip the null entries.
                    ext_menu_a[iv].order[l].tp_view_gp = new topping_view_group[8];
                    int vi = 0;

                    ext_menu_a[iv].order[l].tp_view_gp[vi] = new topping_view_group();
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_brew_1);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].group_topping_list_select.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;

                            LogMachine.getInstance().AddLog("RDS-TOP", "group1 select = " + fiv + " mat=" + mat_id);
                            // The third argument is the group slot (0, 1 or 2) that matches this
                            // row's button set. The group index is derived from the row's current
                            // material each time, not when the row is built.
                            ShowAndSelectToppingGroup(fiv, Material.GetIdxFromToppingGroupID(mat_id),0);
                        }
                    });
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_brew_1);
                    ext_menu_a[iv].order[l].tp_view_gp[vi].ex_topping_select_id_for_view_recipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int mat_id = ext_menu_a[fiv].recp.getListNoId(fl).materialPathID;
                            LogMachine.getInstance().AddLog("RDS-TOP", "view1 = " + fiv + " mat=" + mat_id);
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



                    ext_menu_a[iv].order[l].ex_topping_select_id_for_default = (Button)ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_topping_select_id_for_default);
                    ext_menu_a[iv].order[l].ex_topping_select_id_for_default.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                            builder.setTitle("\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e17\u0e4a\u0e2d\u0e1b\u0e1b\u0e34\u0e49\u0e07 ( default )");

                            // text_all_topping_in_group and id_all_topping_in_group are used in
                            // parallel: `which` indexes both. They must have the same length and
                            // order, or the stored id will not match the picked label.
                            builder.setItems(ext_menu_a[fiv].order[fl].text_all_topping_in_group, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The 'which' argument contains the index position
                                    // of the selected item
                                    Log.v("RDS-TOP", "Which=" + which + " " + ext_menu_a[fiv].order[fl].text_all_topping_in_group[which] + "[" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which] + "]");
                                    LogMachine.getInstance().AddLog("RDS-TOP", "Default" +
                                            "=" + which + " " + ext_menu_a[fiv].order[fl].text_all_topping_in_group[which] + "[" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which] + "]");

                                    int idx = Material.GetIdxFromToppingGroupID(ext_menu_a[fiv].recp.getListNoId(fl).materialPathID);
                                    LogMachine.getInstance().AddLog("RDS-TOP", "\tOrder=" + fl + " idx=" + idx + " id=" + ext_menu_a[fiv].order[fl].id_all_topping_in_group[which]);
                                    // The default is stored only when the recipe has a toppingID
                                    // entry for this group index. Otherwise the choice is logged
                                    // but not kept.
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


                                    // The brew choice is kept on the order row and also placed in
                                    // the static ontop array. idx must lie between 0 and
                                    // MaxToppingPerRecipe - 1 to fit ontop.
                                    ext_menu_a[fiv].order[fl].default_id_for_brew = ext_menu_a[fiv].order[fl].id_all_topping_in_group[which];

                                    int idx = Material.GetIdxFromToppingGroupID(ext_menu_a[fiv].recp.getListNoId(fl).materialPathID);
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
                            final CharSequence clean_v2_mode[] = { "ล้าง 3 ขั้นตอน","ล้าง 6 ขั้นตอน" };
                            AlertDialog.Builder builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                            builder.setTitle("เลือกโหมดการล้าง");

                            builder.setItems(clean_v2_mode, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Item 0 stores ClnHMode=1 and item 1 stores ClnHMode=2.
                                    // Cancelling leaves the row's StringParam unchanged.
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
                    // Each row is drawn from the recipe once all of its views and listeners exist.
                    RefreshRow(ext_menu_a[iv].recp,ext_menu_a,iv,l);
                }

                TableRow row1 = (TableRow) findViewById(res_row[iv]);

                // The slot view goes into the activity table row picked by res_row, so it appears
                // only after all of its rows are built.
                row1.addView(ext_menu_a[iv].extend_menu);

                // Topping group panels are built only when OnTopEnable is set. Their count follows
                // MaxToppingPerRecipe, the same as ontop.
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
                                // Opens ToppingRecipe only when current_id matches an existing
                                // topping list. Otherwise the press is logged and nothing opens.
                                ToppingSetting.rp_select = Recipe.getInstance().GetToppingListByID(ext_menu_a[fiv].topping_select[fm].current_id);
                                LogMachine.getInstance().AddLog("RDS", "current_id = " + ext_menu_a[fiv].topping_select[fm].current_id);
                                if (ToppingSetting.rp_select != null) {
                                    Intent intent = new Intent(getApplicationContext(), ToppingRecipe.class);
                                    startActivity(intent);
                                }
                            }
                        });
                        // The panel is filled from the recipe before the visibility choice. With
                        // use_new_topping it is still built, refreshed and added, just hidden.
                        RefreshTopping(iv,m);
                        if(DeviceManager.use_new_topping)
                            ext_menu_a[iv].topping_select[m].view.setVisibility(View.GONE);
                    }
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
        // Screen type 1 scales the whole layout to two thirds, e.g. a 1920-pixel wide view becomes
        // about 1280.
        if (UIManager.getInstance().screen_type == 1)
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        Trick();
        EnableButton();
        IceControl.getInstance().UpdateTID();
        CoffeeControl.getInstance().PreparCupFromOrder(recp,true);

        // Dismisses MainActivity.nDialog at the end of onCreate, but only when one is set.
        if (MainActivity.nDialog != null)
            MainActivity.nDialog.dismiss();


    }

}
