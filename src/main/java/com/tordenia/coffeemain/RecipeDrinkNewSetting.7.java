package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;

public class RecipeDrinkNewSetting extends Activity {

    int[] id_show;
    public static boolean recipe_setting = false;
    private String[] str_show;
    private String[] temp_str_show;
    public extend_menu_interface ext_menu_a[];
    /**
     * This is static, so the topping set passed to SetCurrentRecipeToMake is shared across
     * instances.
     */
    public static Recipe.recipes[] ontop;
    public static boolean reload_default_and_brew_topping = false;
    private String[] arm_list = {
            "Arm 1 ปั่น",
            "Arm 2 เย็น",
            "Arm 3 เย็น",
            "Arm 4",
    };
    private int arm_id_for_brew_with_no_cup = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // recipe_setting is static and outlives this instance, so it is cleared here.
        recipe_setting = false;
        ClearTimer();
    }

    /**
     * One instance exists per menu view, and ext_menu_a is indexed by fiv.
     */
    public static class extend_menu_interface {
        public View extend_menu;
        public CheckBox ex_res_on_top = null;
        public order_interface order[] = null;
        public Button brew_now = null;
        public Button brew_now_check = null;
        public Recipe.recipes recp;
        public EditText product_code_full;
        public EditText[] product_code;
        public String pd_code_show[];
        public EditText eng_name;
        public EditText thai_name;
        public EditText price;

        public TextView tvLastChange;
        public topping_show[] topping_select = null;
        public boolean esp_version2_on;

    }

    private Recipe.recipes recp;
    private Button btgrinderControl[];


    /**
     * Disabled grinder buttons are marked yellow. EnableButton replaces that colour.
     */
    private void disable_grinder() {
        for (int i = 0; i < btgrinderControl.length; i++) {
            btgrinderControl[i].setEnabled(false);
            btgrinderControl[i].setBackgroundColor(Color.YELLOW);
        }
    }

    /**
     * Indices 0 to 7 each get their own colour, in no index order. Buttons past index 7 are
     * enabled but keep their previous colour.
     */
    private void EnableButton() {
        for (int i = 0; i < btgrinderControl.length; i++) {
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
        // Only the names before the first null entry are offered.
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


    public void ShowToppingForViewRecipe(int id) {
        int current_id = id;
        // The selected list is handed over through the static ToppingSetting.rp_select, not
        // through intent extras. ToppingRecipe opens only if the lookup returned a list.
        ToppingSetting.rp_select = Recipe.getInstance().GetToppingListByID(id);
        Log.v("RDS", "current_id = " + current_id);
        if (ToppingSetting.rp_select != null) {
            Intent intent = new Intent(getApplicationContext(), ToppingRecipe.class);
            startActivity(intent);
        }

    }


    /**
     * fiv selects the menu, idx the topping slot in recp.toppingID, and i_ext the group position
     * in ListGroupID.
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
                // The same index "which" reads both topping_name and __topping_id, so the two
                // arrays must stay aligned entry for entry.
                ext_menu_a[fiv].recp.toppingID.get(idx).ListGroupID[i_ext] = Recipe.__topping_id[which];
                Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(Recipe.__topping_id[which]);
                // Any non-positive idDefault is stored as -100 rather than copied through.
                if (tpg.idDefault <= 0) {
                    ext_menu_a[fiv].recp.toppingID.get(idx).defaultIDSelect = -100;
                } else {
                    ext_menu_a[fiv].recp.toppingID.get(idx).defaultIDSelect = tpg.idDefault;
                }
                ext_menu_a[fiv].recp.toppingID.get(idx).isUse = true;
                // This static flag is set before GroupReload and RefreshAll run.
                reload_default_and_brew_topping = true;
                GroupReload();
                RefreshAll();
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    public void ShowToppingBrew(final int fiv, final int mat_id, final int i_ext) {
        int idx = 0;
        id_show = new int[16];

        Log.v("RDS-TOP", "Ontop mat_id " + mat_id);
        // If no list entry uses mat_id, idx stays 0 and the first order row is used.
        for (int l = 0; l < ext_menu_a[fiv].recp.getListCount(); l++) {
            if (ext_menu_a[fiv].recp.getListNoId(l).materialPathID == mat_id) {
                idx = l;
                break;
            }
        }


        // The dialog opens only when every level down to str_show_brew_topping is non-null.
        // Otherwise the call does nothing.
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
                                    // id_brew_topping and str_show_brew_topping are read with the
                                    // same index, so they must be parallel. Each label ends in its
                                    // id, for example "Milk[12]".
                                    id_show[i] = ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.id_brew_topping[i];
                                    str_show[i] = ext_menu_a[fiv].order[idx].tp_view_gp[i_ext].tp.str_show_brew_topping[i] + "[" + id_show[i] + "]";
                                }
                                builder.setItems(str_show, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The listener reads the id_show field at click time, not
                                        // a copy made when the dialog was built.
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

    public void BrewWithTopping(final int fiv, final int idx) {
        temp_str_show = new String[2];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RECP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("On Top");
        topping_show tp = ext_menu_a[fiv].topping_select[idx];
        temp_str_show = tp.str_show_brew_topping;
        builder.setItems(temp_str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This stores the list position, not the topping id. GetString later uses it to
                // index str_show_brew_topping.
                ext_menu_a[fiv].topping_select[idx].current_idx_topping = which;
                RefreshTopping(fiv, idx);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();

    }

    public void DefaultToppingShow(final int fiv, final int idx) {
        temp_str_show = new String[2];
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Log.v("RECP", "Ontop size " + Recipe.topping_name.length);
        builder.setTitle("On Top");
        topping_show tp = ext_menu_a[fiv].topping_select[idx];
        temp_str_show = tp.str_show_brew_topping;
        builder.setItems(temp_str_show, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // This writes to the activity's own recp, not to ext_menu_a[fiv].recp. It stores
                // the topping id, not the list position.
                recp.toppingID.get(idx).defaultIDSelect = ext_menu_a[fiv].topping_select[idx].id_brew_topping[which];
                RefreshTopping(fiv, idx);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }


    private void message_box(String str) {

        // Both cases are empty, so the neutral button only dismisses the box.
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


    private void check_recipe_and_brew(boolean brew) {
        DeviceManager.enable_single_make_drink = true;
        Log.v("RDS-TOP", "brew_now_check click [" + DeviceManager.use_new_topping + "]");
        // The recipe under test is published on DeviceManager before SetCurrentRecipeToMake, and
        // the brew branch sets it again on confirm.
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
        // The summary is split on "\n", so each text line becomes one list item. With "\r\n"
        // endings, each item keeps a trailing "\r".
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
                        // UI updates and error reporting are switched off before the machine
                        // enters the fall-cup test state.
                        DeviceManager.getInstance().UpdateUI = false;
                        DeviceManager.getInstance().ReportError = false;
                        DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_TEST_FROM_RECIPE_FALL_CUP);


                        break;
                }
            }
        };
        // "Brew now" appears only when brew is true. Cancel shares the listener and falls through
        // the switch with no action.
        if (brew) {
            builder.setPositiveButton(" Brew now", dialogBrewClickListener);
        }
        builder.setNegativeButton("ยกเลิก", dialogBrewClickListener);

        AlertDialog dialog = builder.create();


        builder.show();
    }

    public static class form_show_input_number_multi {
        public RadioGroup rd_gp_type;
        public RadioButton rd_gp_type_plus;
        public RadioButton rd_gp_type_multi;
        public EditText userInput;
        public TextView showtitle;
        public CheckBox cb_neg;

    }

    public class topping_view_group {
        public Button group_topping_list_select = null;
        public Button ex_topping_select_id_for_view_recipe = null;
        public TextView ex_topping_select_result = null;
        public topping_show tp;

        /**
         * GONE also frees the layout space. All three views must be set before this is called.
         */
        public void SetShowHide(boolean OnOff) {
            if (OnOff) {
                ex_topping_select_id_for_view_recipe.setVisibility(View.VISIBLE);
                ex_topping_select_result.setVisibility(View.VISIBLE);
                group_topping_list_select.setVisibility(View.VISIBLE);
            } else {
                ex_topping_select_id_for_view_recipe.setVisibility(View.GONE);
                ex_topping_select_result.setVisibility(View.GONE);
                group_topping_list_select.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One instance exists per recipe list entry, indexed the same way as getListNoId.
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
     * id_brew_topping and str_show_brew_topping are parallel arrays. The position in
     * current_idx_topping indexes both.
     */
    public static class topping_show {
        public View view;
        public Button bt;
        public Button btbrew;
        public Button default_top;
        public Button setting_topping;
        public CheckBox enable_group;
        private int[] id_brew_topping;
        private String[] str_show_brew_topping;
        private int current_idx_topping = -1;
        public boolean current_enable = false;
        public int current_id = 0;

        /**
         * A precondition: current_idx_topping must be set to a valid index before current_enable
         * is true. Its initial -1 would throw here.
         */
        public String GetString() {
            if (current_enable) {
                return "[" + current_id + "]" + str_show_brew_topping[current_idx_topping];
            }
            return "Disable";
        }
    }

    private void PopupSelectArm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Arm for brew.");
        builder.setItems(arm_list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Arm ids are 1-based, so the third list item gives arm 3. The field stays -1
                // until an arm is picked.
                arm_id_for_brew_with_no_cup = which + 1;
                PreparArmAndGo();

            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    private void PreparArmAndGo() {
        // The disc moves to posi_take_e for the chosen arm as soon as this dialog opens, before
        // the user confirms or cancels.
        CoffeeControl.getInstance().__disc_position(CoffeeControl.DISC_POSITION_ENUM.posi_take_e, arm_id_for_brew_with_no_cup, true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(" Brew with Arm " + arm_id_for_brew_with_no_cup);
        DialogInterface.OnClickListener dialogBrewClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Confirming overwrites the whole StringParam of the first list entry of
                        // the first menu, not just this arm field. For example, arm 2 gives
                        // "override-arm=1,armid=2".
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
     * Returns grams or a multiplier as text for powder and bean materials. Any other material, or
     * an unknown materialPathID, gives "". inst_popup must be non-null whenever on_text_input is
     * true.
     */
    public static String ComputeGramFromStringParam(Recipe.recipeList rpl, boolean on_text_input, form_show_input_number_multi inst_popup) {
        String rets = "";
        // mode_gram is never changed, so both gram branches always run.
        boolean mode_gram = true;
        Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
        if (mat != null) {
            if (mat.PowderChannel) {
                String use_multi = "", value = "";
                if (mode_gram) {
                    boolean show_powder_plus = false;
                    // If a powder entry has no StringParam, it shows plain grams.
                    if (rpl.StringParam == null) {
                        show_powder_plus = true;
                    } else {
                        use_multi = common.get_config_data(rpl.StringParam, "use-multi");
                        value = common.get_config_data(rpl.StringParam, "value");
                        // Any use-multi text containing "true" switches the display to the
                        // multiplier. In label mode, value "1.5" shows as " X 1.5", and the sign
                        // checkbox is hidden in input mode.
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

                        // In input mode the sign checkbox mirrors powderGram. For example, -5
                        // shows "-5" with cb_neg checked.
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
                // Bean entries always show plain grams, and cb_neg is left as it was.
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
