package com.tordenia.coffeemain;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.common;

public class RecipeDrinkNewSetting extends Activity {
    private Recipe.recipes recp;
    /**
     * This is shared by every screen and indexed by topping index. It must be allocated before
     * __refresh reaches the topping branch.
     */
    public static Recipe.recipes ontop[] = null;
    /**
     * This is a global switch. While it is true, every refresh re-reads the brew toppings and
     * rewrites the default labels.
     */
    public static boolean reload_default_and_brew_topping = false;
    public extend_menu_interface[] ext_menu_a;
    public static int max_order = 30;

    /**
     * Repaints order row l of menu iv from step l of that menu's recipe. This is not read-only: it
     * can write default keys back into the step's StringParam (InfusionML, InfusionSec,
     * esp-v2-press-value), and it can seed topping state in ontop and in shared group objects. Any
     * exception is only logged, so the rest of this row's refresh is skipped silently.
     */
    public static void __refresh(final Recipe.recipes recp, extend_menu_interface[] ext_menu_a, int iv, int l) {
        try {
            // The label is 1-based, so step 0 shows "1".
            ext_menu_a[iv].order[l].ex_res_enable_recipe.setText((l + 1) + "");
            ext_menu_a[iv].order[l].ex_res_enable_recipe.setChecked(ext_menu_a[iv].recp.getListNoId(l).inUse);
            if (ext_menu_a[iv].recp.getListNoId(l).inUse == true) {
                if (ext_menu_a[iv].recp.getListNoId(l).materialPathID == Material.MaterialID_NONE_BREW_SPLIT)
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setBackgroundResource(R.color.colorYellow);
                else {
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setBackgroundResource(R.drawable.border);
                    ext_menu_a[iv].order[l].order_view.setAlpha(1.0f);
                }

            } else {
                // Disabled steps stay visible but are dimmed to 30% opacity.
                ext_menu_a[iv].order[l].order_view.setAlpha(0.3f);
            }
            ext_menu_a[iv].order[l].ex_res_mat.setText(common.getMaterialName(ext_menu_a[iv].recp.getListNoId(l).materialPathID));

            // Values are filled into the text fields only for the new form. The old form relies on
            // the visibility toggles further down.
            if (DeviceManager.enable_new_recipe_form) {
                ext_menu_a[iv].order[l].ex_res_powder_gram_text.setText(ComputeGramFromStringParam(ext_menu_a[iv].recp.getListNoId(l), false, null));

                // powderTime is stored in tenths of a second. A stored 25 displays "2.5". stirtime
                // and syrupTime use the same scale.
                ext_menu_a[iv].order[l].ex_res_powder_text.setText(String.format("%.1f", (float) (ext_menu_a[iv].recp.getListNoId(l).powderTime)/10.0f));

                // "%3d" right-aligns to width 3, so 5 shows as "  5".
                ext_menu_a[iv].order[l].ex_res_water_text.setText(String.format("%3d", ext_menu_a[iv].recp.getListNoId(l).wateryield));

                ext_menu_a[iv].order[l].ex_res_cwater_text.setText(String.format("%3d", ext_menu_a[iv].recp.getListNoId(l).waterCold));

                ext_menu_a[iv].order[l].ex_res_c2water_text.setText(String.format("%3d", ext_menu_a[iv].recp.getListNoId(l).waterCold));

                ext_menu_a[iv].order[l].ex_res_stirring_text.setText(String.format("%.1f", (float) (ext_menu_a[iv].recp.getListNoId(l).stirtime)/10.0f));

                if (ext_menu_a[iv].recp.getListNoId(l).materialPathID == Material.BlenderID) {
                    ext_menu_a[iv].order[l].ex_pattern_param.setText(String.format("%d", ext_menu_a[iv].recp.getListNoId(l).blenderSpeed));
                    // blenderType indexes CoffeeControl.blender_mode directly. An out-of-range
                    // value throws, and the remaining fields of this row are not updated.
                    ext_menu_a[iv].order[l].ex_pattern.setText(CoffeeControl.blender_mode[ext_menu_a[iv].recp.getListNoId(l).blenderType]);
                    // encoder_cnt
                    Log.v("RDS","Blender pm="+ext_menu_a[iv].recp.getListNoId(l).StringParam+" =>"+ common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "encoder_cnt", "0000"));
                    Log.v("RDS","Textview="+ext_menu_a[iv].order[l].encoder_count);
                    // "0000" is shown when StringParam has no encoder_cnt key.
                    ext_menu_a[iv].order[l].encoder_count.setText(common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "encoder_cnt", "0000"));
                }
                ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setText(String.format("%d", ext_menu_a[iv].recp.getListNoId(l).syrupGram));
                ext_menu_a[iv].order[l].ex_res_syrup_text.setText(String.format("%.1f", (float) (ext_menu_a[iv].recp.getListNoId(l).syrupTime)/10.0f));

                if (ext_menu_a[iv].recp.getListNoId(l).MixOrder == 0) {
                    if (Material.GetMaterialType(ext_menu_a[iv].recp.getListNoId(l).materialPathID) == 11) {
                        // The defaults are 0 ml and 2 s. They are written back only when
                        // StringParam exists and the key is absent. With a null StringParam they
                        // are only displayed.
                        String infusion_ml = "0", infusion_sec = "2";
                        if (ext_menu_a[iv].recp.getListNoId(l).StringParam != null) {
                            String tmp = common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "InfusionML");
                            // An empty result is taken to mean the key is absent.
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
                // The tail box shows the inverse of "notail". It stays checked when StringParam is
                // null or the value does not contain "true".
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

                // The force-pay box is checked when the "v1" value contains "Press".
                boolean force = false;
                if (null!=ext_menu_a[iv].recp.getListNoId(l).StringParam)
                    if (common.get_config_data(ext_menu_a[iv].recp.getListNoId(l).StringParam, "v1").contains("Press"))
                        force = true;
                if (force)
                    ext_menu_a[iv].order[l].cb_force_pay.setChecked(true);
                else
                    ext_menu_a[iv].order[l].cb_force_pay.setChecked(false);

                Log.v("RDS-ESP","RP-ESPV2 ="+ext_menu_a[iv].esp_version2_on);
                // This must stay after the notail block. With espresso v2 on, the tail box is
                // forced checked and hidden, so the notail value read above has no visible effect.
                if (ext_menu_a[iv].esp_version2_on) {
                    ext_menu_a[iv].order[l].cb_epresso_tail.setChecked(true);
                    ext_menu_a[iv].order[l].cb_epresso_tail.setVisibility(View.GONE);

                    ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.VISIBLE);
                } else {
                    if (null!=ext_menu_a[iv].order[l].ex_espresso_press_current_ma)
                        ext_menu_a[iv].order[l].ex_espresso_press_current_ma.setVisibility(View.GONE);
                }

                // For type-1 and type-11 steps with MixOrder 0, a missing or zero press value is
                // replaced by 20 and written back. A stored 0 therefore never survives a refresh.
                // The label reads "  20 mA".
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
            // Step 0 has no previous step to mix with, so its mix box is disabled.
            if (l == 0)
                ext_menu_a[iv].order[l].ex_res_enable_mix_order.setEnabled(false);
            Log.v("RDS", "L = " + l);
            // The mix box on row l shows the previous step's MixOrder, not this step's. For
            // example, step 2 is checked when step 1 has a nonzero MixOrder.
            if (l > 0) {
                if (ext_menu_a[iv].recp.getListNoId(l - 1).MixOrder == 0) {
                    // max_order bounds which rows get their mix box set.
                    if (l < max_order)
                        ext_menu_a[iv].order[l].ex_res_enable_mix_order.setChecked(false);
                } else {
                    if (l < max_order)
                        ext_menu_a[iv].order[l].ex_res_enable_mix_order.setChecked(true);
                }
            }

            int mat_id = ext_menu_a[iv].recp.getListNoId(l).materialPathID;
            // A null material sends the row to the "No material selected" branch.
            ext_menu_a[iv].order[l].mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

            if (ext_menu_a[iv].order[l].mat != null) {

                // Every form is hidden first, so a row whose material changed does not keep the
                // old material's fields. The branches below only turn on what they need.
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
                    // The topping_idx marker is hidden first and shown again only when this
                    // topping index has an override. The idx >= 0 check keeps a bad index from
                    // reaching toppingID.
                    if (DeviceManager.enable_topping_override) {
                        int idx = Material.GetIndexOntopFromMatID(ext_menu_a[iv].order[l].mat.getID());
                        __set_visible(ext_menu_a[iv].order[l].order_view, R.id.topping_idx, false);
                        if (idx >= 0 && ext_menu_a[iv].recp.toppingID.get(idx).haveOverride())
                            __set_visible(ext_menu_a[iv].order[l].order_view, R.id.topping_idx, true);
                        Log.v("RDS-TOP", "");
                    }
                    // idx selects both recp.toppingID and ontop. A negative idx throws here and is
                    // caught by the outer handler.
                    int idx = Material.GetIdxFromToppingGroupID(ext_menu_a[iv].order[l].mat.getID());
                    Log.v("RDS-TOP", "Found index=" + l + " IDtop = " + ext_menu_a[iv].order[l].mat.getID() + " idx=>" + idx);

                    Recipe.ToppingGroupMapping tpm = recp.toppingID.get(idx);
                    boolean __order_show = false;
                    int tp_idx;
                    // A missing mapping gets 6 zero slots. A zero slot counts as a closed group,
                    // so the topping form shows for a new mapping.
                    if (tpm.ListGroupID == null) {
                        tpm.ListGroupID = new int[6];
                        Log.v("RDS-TOP", "ListGroupID new ");

                    }
                    // The form shows if any slot is 0 or points to a group flagged tpg_is_show.
                    for (tp_idx = 0; tp_idx < tpm.ListGroupID.length; tp_idx++) {
                        if (tpm.ListGroupID[tp_idx] > 0) {
                            Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(tpm.ListGroupID[tp_idx]);
                            if (tpg.tpg_is_show)
                                __order_show = true;
                        } else if (tpm.ListGroupID[tp_idx] == 0) {
                            __order_show = true;
                        }
                    }
                    // With the new topping UI off, the form stays hidden whatever the slots hold.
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
                    // This is a flat list of toppings from all shown groups of this row, capped at
                    // 16 entries. __run_index counts the filled entries. A 17th entry would throw
                    // and end the refresh through the outer catch.
                    ext_menu_a[iv].order[l].text_all_topping_in_group = new String[16];
                    ext_menu_a[iv].order[l].id_all_topping_in_group = new int[16];
                    ext_menu_a[iv].order[l].__run_index = 0;
                    for (int iinit = 0; iinit < 16; iinit++) ext_menu_a[iv].order[l].text_all_topping_in_group[iinit] = "";
                    Log.v("RDS-TOP", "IDX1=" + tpm.ListGroupID[0] + ",IDX2=" + tpm.ListGroupID[1] + "  len=" + tpm.ListGroupID.length);
                    for (tp_idx = 0; tp_idx < tpm.ListGroupID.length; tp_idx++) {
                        Log.v("RDS-TOP", "=======================================================");
                        Log.v("RDS-TOP", "Index=" + tp_idx + " ID=" + tpm.ListGroupID[tp_idx]);
                        // Slots with no view built are skipped entirely.
                        if (ext_menu_a[iv].order[l].tp_view_gp[tp_idx] != null) {
                            if (tpm.ListGroupID[tp_idx] > 0) {

                                Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(tpm.ListGroupID[tp_idx]);

                                int default_topping_id = tpm.defaultIDSelect;
                                // This is seeded only while it is still 0, so a brew default
                                // already chosen for this row survives later refreshes.
                                if (ext_menu_a[iv].order[l].default_id_for_brew == 0) ext_menu_a[iv].order[l].default_id_for_brew = tpm.defaultIDSelect;
                                Log.v("RDS-TOP", "\tdefault_topping_id=" + default_topping_id);

                                // Top Name
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].group_topping_list_select.setText(tpg.otherName);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp = new topping_show();

                                Recipe.recipeList outs = Recipe.getInstance().getNewRecipeList();
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping = Recipe.getInstance().GetToppingNameInGroup(tpg);
                                ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping = Recipe.getInstance().GetToppingIDInGroup(tpg);
                                Log.v("RDS-TOP", "\ttpg=" + tpg.idInGroup + " Default=" + tpg.idDefault);
                                // -100 and 0 both mean the group default is unset. It then becomes
                                // the first topping in the group. This changes the shared group
                                // object, not just this row.
                                if (tpg.idDefault == -100 || tpg.idDefault == 0) {
                                    Log.v("RDS-TOP", "\tre-init");
                                    tpg.idDefault = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[0];

                                }
                                // tp_slot is -1 when the default topping is not in this group. It
                                // falls back to slot 0 so the lookups below stay in range.
                                // __tp_slot keeps the -1, so the default label is left untouched
                                // in that case.
                                int tp_slot = Recipe.getInstance().get_index_topping_id(ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping, default_topping_id);
                                int __tp_slot = tp_slot;
                                Log.v("RDS-TOP", "\ttp_slot=" + tp_slot);
                                if (tp_slot == -1)
                                    tp_slot = 0;

                                LogMachine.getInstance().LogMon("RDS-TOP", "Top slot = " + tp_slot + " idx=" + idx);
                                Log.v("RDS-TOP", "\tID=" + ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.id_brew_topping[tp_slot]);
                                Log.v("RDS-TOP", "\tName=" + ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping[tp_slot] + " re-init=" + reload_default_and_brew_topping);

                                // Only enabled, shown groups add entries to the flat list or can
                                // match the brew default.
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
                                                // ontop[idx] is filled once and then kept. Only
                                                // reload_default_and_brew_topping forces a fresh
                                                // lookup.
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
                                        // On reload, the brew label is rewritten to the group's
                                        // idDefault. This runs after the match above, so it wins
                                        // over the brew-default text.
                                        if (reload_default_and_brew_topping == true) {
                                            if (tpg.idDefault == ext_menu_a[iv].order[l].id_all_topping_in_group[ridx]) {
                                                String str = ext_menu_a[iv].order[l].tp_view_gp[tp_idx].tp.str_show_brew_topping[ridx];
                                                ext_menu_a[iv].order[l].ex_topping_select_id_for_brew.setText(tpg.otherName + "[ " + str + " ]");
                                                Log.v("RDS-TOP", "\tre-init-with group change ");
                                            }
                                        }
                                    }
                                    // If the brew default is not in any shown group, the row falls
                                    // back to the first entry of the flat list collected above.
                                    if (ext_menu_a[iv].recp.getListNoId(l).inUse) {
                                        if (match_default_id == false) {
                                            Log.v("RDS-TOP", "not match default ID");
                                            ext_menu_a[iv].order[l].default_id_for_brew = ext_menu_a[iv].order[l].id_all_topping_in_group[0];
                                            ontop[tp_slot] = Recipe.getInstance().GetToppingListByID(ext_menu_a[iv].order[l].default_id_for_brew);
                                            LogMachine.getInstance().AddLog("RDS-TOP", "match ONTOP=" + tp_slot + " id= " + ext_menu_a[iv].order[l].default_id_for_brew);
                                        }
                                    } else {
                                        Log.v("RDS-TOP", "\tONTOP=" + tp_slot + " ignore.");
                                    }
                                }

                                // A slot id of 0 or less has no topping recipe to look up, so the
                                // per-group fields stay as they were.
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
                                    // This finds the drink step that uses the same material as the
                                    // topping's first step. Merging the two gives the gram figure
                                    // shown for the group. No step found means no gram text.
                                    Recipe.recipeList rp_c = Recipe.getInstance().GetFindMaterialIDInOrder(ext_menu_a[iv].recp, rps_top.getListNoId(0).materialPathID, 0);
                                    {
                                        if (rp_c != null) {
                                            Recipe.getInstance().CombineRecipe(rps_top.getListNoId(0), rp_c, outs);
                                            Log.v("RDS-TOP", "\tGram=" + outs.powderGram);
                                            ext_menu_a[iv].order[l].tp_view_gp[tp_idx].ex_topping_select_result.setText(outs.powderGram + " กรัม");
                                        }
                                    }

                                    Log.v("RDS-TOP", "\ttpg.tpg_disable=" + tpg.tpg_disable + " tpg.tpg_is_show=" + tpg.tpg_is_show);
                                    // The group row is shown only when both the topping (isShow
                                    // and inUse) and its group (enabled and shown) allow it.
                                    if (rps_top.isShow && rps_top.inUse && tpg.tpg_disable == false && tpg.tpg_is_show) {
                                        ext_menu_a[iv].order[l].tp_view_gp[tp_idx].SetShowHide(true);
                                    }

                                }
                            } else if (tpm.ListGroupID[tp_idx] == 0) {
                                // A zero slot is shown as the closed group with "[ 0 ]".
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
                    // Clean V2 shows only a mode. It defaults to 2 when ClnHMode is missing.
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

                    // The channel flags are tried in this order and only the first match applies.
                    // SodaChannel below is checked on its own and can add the syrup field on top.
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

                                // In the old form, a zero gram value shows the seconds field as
                                // well. Any other value shows grams only.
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
                            // A bean grinder with a weight scale is set in grams. Without one it
                            // is set in seconds.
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
                        // Leaves always show both grams and seconds, in either form.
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
            // Errors are only logged, so a failing row keeps whatever it showed before.
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Holds the cached topping names and ids of one group. current_idx_topping must point to a
     * valid slot before current_enable is set, because -1 would throw in GetString.
     */
    public static class topping_show {
        public View view;
        private int current_idx_topping = -1;
        private String str_show_brew_topping[];
        private int id_brew_topping[];
        public Button default_top;
        public Button btbrew;
        public Button setting_topping;
        public Button bt;
        public CheckBox enable_group;
        public boolean current_enable = false;
        public int current_id = 0;

        public String GetString() {
            if (current_enable)
                return "[" + current_id + "]" + str_show_brew_topping[current_idx_topping];
            else
                return "Disable";
        }
    }

    /**
     * Holds the views and recipe of one drink menu. order[l] pairs with step l of recp.
     */
    public static class extend_menu_interface {
        public TextView tvLastChange;
        public EditText eng_name, thai_name, price, product_code_full;
        public EditText product_code[];
        public String pd_code_show[];
        public CheckBox ex_res_on_top = null;
        public View extend_menu;
        public Recipe.recipes recp;
        public order_interface[] order = null;
        public Button brew_now = null;
        public Button brew_now_check = null;
        public boolean esp_version2_on;
        public topping_show[] topping_select = null;

    }

}
