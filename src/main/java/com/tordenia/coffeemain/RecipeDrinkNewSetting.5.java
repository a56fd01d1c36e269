package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.tordenia.forthlib.RemoteManagement;
import com.tordenia.forthlib.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RecipeDrinkNewSetting extends Activity {


    private Recipe.recipes recp;
    public extend_menu_interface[] ext_menu_a;
    public static form_show_input_number_multi inst_popup;

    public static class form_show_input_number_multi {
        public TextView showtitle;
        public EditText userInput;
        public RadioGroup rd_gp_type;
        public RadioButton rd_gp_type_plus;
        public RadioButton rd_gp_type_multi;
        public CheckBox cb_neg;
    }


    public static class extend_menu_interface {
        public View extend_menu;
        public EditText[] product_code;
        public EditText eng_name;
        public EditText thai_name;
        public EditText product_code_full;
        public EditText price;
        public String[] pd_code_show;
        public TextView tvLastChange;
        public CheckBox ex_res_on_top = null;
        public Button brew_now = null;
        public Button brew_now_check = null;
        public order_interface[] order = null;
        public topping_show[] topping_select = null;
        public Recipe.recipes recp;
        public boolean esp_version2_on;
    }

    /**
     * Hides every parameter panel of one order row. Both indices must be valid for ext_menu_a and
     * for that entry's order array.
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
        // Runs every time this screen leaves the foreground, not only when a recipe is saved.
        VendingRemove.Diff_LastRemain_and_UpdateServer(false);

    }


    private void showDialogMaterialSettingID(final int ext_idx, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The step index is shown 1-based, so step 0 appears as ": 1".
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

        // A fixed entry is added first, so Equipment is never empty even when no equipment
        // material is in use.
        filter_by_type_map.get("Equipment").add("ไม่ใช้แก้ว");

        int max_mat = Recipe.getInstance().GetMaterial().GetMaterialSize();
        // Only materials marked inUse are offered. The scan covers indices 0 to max_mat-2.
        for (int m = 0; m < max_mat-1; m++) {
            final Material.materialInfo current_material = Recipe.getInstance().GetMaterial().getData(m);
            if(current_material.inUse) {
                Log.v("RDS-ITER", current_material.material_name + ", state=" + current_material.inUse);
                // group in-use materials by their material type code
                switch (Material.GetMaterialType(current_material.id)) {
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

        // Category order follows the HashMap key set, not insertion order. The click handler must
        // index this same array.
        final String[] categories = new String[filter_by_type_map.keySet().size()];
        int ci = 0;
        for(final String c : filter_by_type_map.keySet()){
            categories[ci++] = c;
        }


        builder.setItems(categories, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

                Log.v("RDS-CAT", "select "+categories[i]);
                // A category with no in-use materials opens an empty second list.
                final String[] selected_category_mat = new String[filter_by_type_map.get(categories[i]).size()];
                int smci = 0;
                for(final String m : Objects.requireNonNull(filter_by_type_map.get(categories[i]))){
                    selected_category_mat[smci++] = m;
                }

                AlertDialog.Builder mat_builder = new AlertDialog.Builder(RecipeDrinkNewSetting.this);
                mat_builder.setItems(selected_category_mat, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String selected = selected_category_mat[i];
                        // The chosen name is mapped back to its position in material_id_list.
                        // Display names must therefore be unique.
                        int j = common.material_index(selected);
                        ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID = common.material_id_list[j];

                        // The material object is cached on the order row so RefreshRow can show
                        // the new material at once.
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

    private void showBlinderSettingID(final int ext_idx, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(" " + ext_menu_a[ext_idx].recp.otherName + " : " + (id + 1) + " ");

        builder.setItems(CoffeeControl.blender_mode, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String material_name = common.material_name_list[which];
                Log.v("RDS", "Blnder mode " + CoffeeControl.blender_mode[which]);
                // blender_mode and id_blender_mode are parallel arrays. They must have the same
                // length and order, because one index selects from both.
                ext_menu_a[ext_idx].recp.getListNoId(id).blenderType = CoffeeControl.id_blender_mode[which];

                RefreshRow(ext_menu_a[ext_idx].recp, ext_menu_a, ext_idx, id);
                Log.v("RDS", "Material ID " + ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID + " id " + ext_idx + " index " + id);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);

        builder.create();
        builder.show();
    }



    public static void popup_multi_type(String title, final int type, final int ext_idx, final int order_idx, final extend_menu_interface[] ext_menu_a,
                                        final Recipe.recipeList rpl, Context ct) {

        LayoutInflater li = LayoutInflater.from(ct);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ct);


        // The listeners below read this static field rather than a local, so they act on whichever
        // popup was created last.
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
                // Any stored "use-multi" text containing "true" selects multiply mode; anything
                // else selects plus mode.
                if(use_multi.contains("true")){
                    inst_popup.rd_gp_type.check(R.id.radio_gp_string_pm_use_multi);
                }else{
                    inst_popup.rd_gp_type.check(R.id.radio_gp_string_pm_use_plus);
                }
                inst_popup.showtitle.setText(title);
                // The field accepts decimals and a minus sign.
                inst_popup.userInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);

                ComputeGramFromStringParam(rpl,true, inst_popup);

                // This runs after the field has been filled, so typing replaces the shown value.
                inst_popup.userInput.selectAll();

                inst_popup.rd_gp_type_multi = promptsView.findViewById(R.id.radio_gp_string_pm_use_multi);
                inst_popup.rd_gp_type_plus = promptsView.findViewById(R.id.radio_gp_string_pm_use_plus);

                promptsView.findViewById(R.id.radio_gp_string_pm_use_multi).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.v("RDS-TOP", "Click use multi");

                        // The mode is written into StringParam as soon as it is clicked. Pressing
                        // Cancel later does not undo it.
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
                        // The sign comes from the checkbox and the size from the field. For
                        // example, 15 becomes -15 when checked and 15 when unchecked. powderGram
                        // changes immediately, even if the dialog is later cancelled.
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
            // Only type 100 fills the inst_popup fields and is handled when OK is pressed.
            default:
                promptsView = li.inflate(R.layout.number_prom2, null);
                break;

        }

        // The dialog is not cancelable, so it closes only through OK or Cancel.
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

                                            // A decimal in multiply mode is stored as text under
                                            // "value". For example, "1.5" gives value=1.5 and
                                            // leaves powderGram unchanged. A whole number in
                                            // multiply mode writes neither field here.
                                            if(str.contains(".") && inst_popup.rd_gp_type_multi.isChecked()) {
                                                rpl.StringParam = common.set_config_data(rpl.StringParam, "use-multi", "true");
                                                rpl.StringParam = common.set_config_data(rpl.StringParam, "value", str);
                                            }else{
                                                if(inst_popup.rd_gp_type_plus.isChecked()) {
                                                    rpl.StringParam = common.set_config_data(rpl.StringParam, "use-multi", "false");
                                                    // In plus mode the text becomes powderGram. For
                                                    // example, "20" gives 20.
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

}
