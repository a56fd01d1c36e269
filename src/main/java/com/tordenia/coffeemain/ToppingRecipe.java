/*
 * Lets the user edit the step list of the topping recipe held in ToppingSetting.rp_select.
 * onCreate inflates one panel per slot (max_slot, here 1) with max_order step rows (here 2). It
 * wires each row's widgets to handlers that change a field of the recipe entry at that row index
 * through getListNoId, then call RecipeDrinkNewSetting.RefreshRow to redraw. These edits go
 * straight into the shared recipe object, and the save button only moves DeviceManager into its
 * save-config state. The static MapTextAndString and SetValueFromEditText pair binds an EditText
 * to a recipe text field chosen by a type code, and stores the text when focus is lost or Done is
 * pressed.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

public class ToppingRecipe extends Activity {

    private static String pattern_telnum = "nnn-nnn-nnnn";
    private static String pattern_idcard = "n-nnnn-nnnnn-nn-n";
    private static String pattern_product_code = "nn-nn-nn-nnnn";
    /**
     * Static guard for the product-code TextWatcher in MapTextAndString. It is shared by every
     * watcher, so while one watcher writes reformatted text back, no watcher reacts to that write.
     */
    private static boolean ignoreChange = false;
    /**
     * Per-slot panel state: the inflated view, name fields and one order_interface per step row.
     * The click handlers below index it by the captured slot and row numbers.
     */
    private RecipeDrinkNewSetting.extend_menu_interface[] ext_menu_a;
    private Recipe.recipes recp;
    /**
     * Number of step rows built per panel. It also sets the bounds for the move buttons, since the
     * last row's move-down is disabled.
     */
    private int max_order = 2;
    /**
     * Number of panels. Each index below it needs a matching row id in res_row inside onCreate.
     */
    private int max_slot = 1;
    /**
     * Taken from the activity layout rather than from a panel, so every slot shares this one
     * checkbox.
     */
    private CheckBox cb_use_gram= null;
    private boolean is_topping = true;

    /**
     * Builds the screen in a fixed order: background, the early exit for a missing recipe, button
     * wiring, then panel and row construction inside a try block, and finally scaling for small
     * screens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topping_set1);
        MainMenu.SetMainMenuActive(true);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        mainLayout.setBackground(bitmapDrawable);

        // With no selected recipe the method returns before any listener is attached, so the back
        // and save buttons do nothing on this screen.
        if (ToppingSetting.rp_select == null) {
            Log.v("Topping", "ToppingSetting.rp_select");
            return;
        }
        Log.v("Topping", "Setting Name= " + ToppingSetting.rp_select.name);

        findViewById(R.id.buttonbackRecipe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Holds a reference to the selected recipe, not a copy, so every edit made here changes
        // the object that ToppingSetting and the rest of the app hold.
        recp = ToppingSetting.rp_select;
        TextView btTOPbar = (TextView) findViewById(R.id.textViewTOP);
        btTOPbar.setText("ส่วนผสม & ลำดับ " + recp.otherName);

        findViewById(R.id.save_now_flash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is delegated: this only requests the save-config machine state, and the
                // recipe data it saves was already changed in place.
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG);

            }
        });
        // Any exception while building panels is logged and stops the remaining construction, but
        // the scaling step after the catch still runs.
        try {
            int iv = 0;
            int l = 0;
            // Row container ids per slot, read later by findViewById(res_row[iv]). Only index 0 is
            // filled, which matches max_slot = 1.
            int res_row[] = new int[max_slot];
            int res_brew[] = new int[max_slot];

            ext_menu_a = new RecipeDrinkNewSetting.extend_menu_interface[max_slot];

            res_row[0] = R.id.topping_ext_0;

            res_brew[0] = R.id.ex_brewNow;

            for (iv = 0; iv < max_slot; iv++) {
                // Copies of the loop counters for the anonymous listeners, because Java lets them
                // capture only effectively final locals, and iv and l keep changing.
                int fiv = iv;
                ext_menu_a[iv] = RecipeDrinkNewSetting.new_extend_menu_interface();
                ext_menu_a[iv].pd_code_show = new String[4];
                LayoutInflater inflater = getLayoutInflater();

                // Picks one of two panel layouts. Both must define every view id looked up below,
                // or the casts and calls throw and the try block ends construction.
                if (DeviceManager.enable_new_recipe_form) {
                    ext_menu_a[iv].extend_menu = inflater.inflate(R.layout.brewform_extend_new, null);
                } else {
                    ext_menu_a[iv].extend_menu = inflater.inflate(R.layout.brewform_extend, null);
                }
                TableLayout tb_main = (TableLayout) ext_menu_a[iv].extend_menu.findViewById(R.id.recipe_order_list);
                // This screen shows the extend-code view in place of the product-code view.
                ext_menu_a[iv].extend_menu.findViewById(R.id.product_code_show).setVisibility(View.GONE);
                View vcex = ext_menu_a[iv].extend_menu.findViewById(R.id.extend_code_show);
                vcex.setVisibility(View.VISIBLE);
                ext_menu_a[iv].recp = recp;
                // Forces gram mode on every time the screen opens, overwriting the stored value,
                // so the checkbox below always starts checked.
                recp.useGram = true;

                cb_use_gram = (CheckBox) findViewById(R.id.cb_using_gram);
                if( ext_menu_a[iv].recp.useGram )
                    cb_use_gram.setChecked(true);
                else
                    cb_use_gram.setChecked(false);
                cb_use_gram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });


                String s1 = "Menu " + ext_menu_a[iv].recp.otherName + " id=" + ext_menu_a[iv].recp.id;
                Log.v("RDS", "Map IV=" + iv + " Drink Name= " + recp.ExtendID + "" + iv);

                // One order_interface per step row. Index l here matches the recipe entry returned
                // by getListNoId(l).
                ext_menu_a[iv].order = new RecipeDrinkNewSetting.order_interface[max_order];

                ext_menu_a[iv].thai_name = (EditText) ext_menu_a[iv].extend_menu.findViewById(R.id.ExtendOrderName);
                ext_menu_a[iv].eng_name = (EditText) ext_menu_a[iv].extend_menu.findViewById(R.id.ExtendOrderotherName);
                ext_menu_a[iv].extend_menu.findViewById(R.id.ExtendOrderPrice).setVisibility(View.GONE);
                ext_menu_a[iv].tvLastChange = (TextView) ext_menu_a[iv].extend_menu.findViewById(R.id.tvLastChange);

                // Binds the two name fields to the recipe, type 1 to name and type 2 to otherName,
                // so edits are stored when focus is lost or Done is pressed.
                MapTextAndString(this, ext_menu_a[iv].thai_name, ext_menu_a[iv].recp, 1);
                MapTextAndString(this, ext_menu_a[iv].eng_name, ext_menu_a[iv].recp, 2);

                // Builds step row l: it inflates the row, adds it to the panel table, binds each
                // widget to recipe entry l, and fills it through RefreshRow at the end.
                for (l = 0; l < max_order; l++) {
                    int fl = l;
                    ext_menu_a[iv].order[l] = RecipeDrinkNewSetting.new_order_interface();
                    if (DeviceManager.enable_new_recipe_form) {
                        // The row layout follows the same flag as the panel layout, so the row
                        // view ids must exist in both row layouts.
                        ext_menu_a[iv].order[l].order_view = getLayoutInflater().inflate(R.layout.brewform_new, null);
                        tb_main.addView(ext_menu_a[iv].order[l].order_view);
                    } else {
                        ext_menu_a[iv].order[l].order_view = getLayoutInflater().inflate(R.layout.brewform2, null);
                        tb_main.addView(ext_menu_a[iv].order[l].order_view);
                    }
                    ext_menu_a[iv].order[l].ex_res_enable_recipe = ((CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order1Enable));
                    ext_menu_a[iv].order[l].ex_res_enable_recipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v("RDS", "iv = " + fiv + " order " + fl);
                            // Flips inUse on the entry for this row, then redraws only this row
                            // from the recipe.
                            if (ext_menu_a[fiv].recp.getListNoId(fl).inUse)
                                ext_menu_a[fiv].recp.getListNoId(fl).inUse = false;
                            else
                                ext_menu_a[fiv].recp.getListNoId(fl).inUse = true;
                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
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
                            // Powder time is stored in tenths of a second and shown with one
                            // decimal; for example, a stored 25 becomes "2.5". The 0 passed in is
                            // the popup's field code.
                            RecipeDrinkNewSetting.popup_number5("Powder ( Sec )", 0, fiv, fl, String.format("%.1f", (float) ext_menu_a[fiv].recp.getListNoId(fl).powderTime / 10), ext_menu_a, ToppingRecipe.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_res_powder_gram_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_PowderGramText);
                    ext_menu_a[iv].order[l].ex_res_powder_gram_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Gram entry goes through popup_multi_type with code 100, and receives
                            // the list entry itself instead of a preformatted string.
                            RecipeDrinkNewSetting.popup_multi_type("Powder ( Gram )",100,fiv,fl,ext_menu_a,ext_menu_a[fiv].recp.getListNoId(fl), ToppingRecipe.this);
                        }
                    });



                    ext_menu_a[iv].order[l].ex_res_water_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Water1Text);
                    ext_menu_a[iv].order[l].ex_res_water_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Hot water is passed as a whole number of millilitres, with field
                            // code 1.
                            RecipeDrinkNewSetting.popup_number5("Water Hot ( ml )", 1, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).wateryield), ext_menu_a, ToppingRecipe.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_res_cwater_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_cWater1Text);
                    ext_menu_a[iv].order[l].ex_res_cwater_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cold water uses field code 4 and is shown as an integer.
                            RecipeDrinkNewSetting.popup_number5("Water Cold ( ml )", 4, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).waterCold), ext_menu_a, ToppingRecipe.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_res_c2water_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_ice_Text);
                    ext_menu_a[iv].order[l].ex_res_c2water_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecipeDrinkNewSetting.popup_number5("ICE ( gram )", 120, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).waterCold), ext_menu_a, ToppingRecipe.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_res_stirring_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_Mixing1Text);
                    ext_menu_a[iv].order[l].ex_res_stirring_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mix time is stored in tenths like powder time; a stored 40 is shown
                            // as "4.0" under field code 2.
                            RecipeDrinkNewSetting.popup_number5("Mix ( Sec )", 2, fiv, fl, String.format("%.1f", (float)ext_menu_a[fiv].recp.getListNoId(fl).stirtime/10), ext_menu_a, ToppingRecipe.this);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_res_syrup_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_syrup1Text);
                    ext_menu_a[iv].order[l].ex_res_syrup_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Syrup time, also stored in tenths, uses field code 5.
                            RecipeDrinkNewSetting.popup_number5("Syrup ( Sec )", 5, fiv, fl, String.format("%.1f", (float)ext_menu_a[fiv].recp.getListNoId(fl).syrupTime/10), ext_menu_a, ToppingRecipe.this);

                        }
                    });

                    ext_menu_a[iv].order[l].ex_res_syrup_gram_text = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_syrupGramText);
                    ext_menu_a[iv].order[l].ex_res_syrup_gram_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The int cast drops any fraction before display, so the popup starts
                            // from a whole gram value (field code 105).
                            RecipeDrinkNewSetting.popup_number5("Syrup ( Gram )", 105, fiv, fl, String.format("%d", (int) ext_menu_a[fiv].recp.getListNoId(fl).syrupGram), ext_menu_a, ToppingRecipe.this);
                        }
                    });


                    // Opens the blender mode list for this row. The chosen mode id is stored as
                    // the entry's blenderType.
                    ext_menu_a[iv].order[l].ex_pattern = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_PatternIDText);
                    ext_menu_a[iv].order[l].ex_pattern.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBlinderSettingID(fiv, fl);
                        }
                    });

                    ext_menu_a[iv].order[l].ex_pattern_param = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_ValueIDText);
                    ext_menu_a[iv].order[l].ex_pattern_param.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blender speed is a whole-number percentage edited under field code
                            // 13.
                            RecipeDrinkNewSetting.popup_number5("Speed %", 13, fiv, fl, String.format("%d", ext_menu_a[fiv].recp.getListNoId(fl).blenderSpeed), ext_menu_a, ToppingRecipe.this);
                        }
                    });

                    ext_menu_a[iv].order[l].encoder_count = (TextView) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_encoder_cnt);


                    // The sub-enable checkbox of row fl flips MixOrder (0 and 1) on the entry
                    // above it, fl - 1, so the flag ties a step to the one before it. Only row fl
                    // is refreshed afterwards.
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order = ((CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_orderSubEnable));
                    ext_menu_a[iv].order[l].ex_res_enable_mix_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (ext_menu_a[fiv].recp.getListNoId(fl - 1).MixOrder == 0)
                                ext_menu_a[fiv].recp.getListNoId(fl - 1).MixOrder = 1;
                            else
                                ext_menu_a[fiv].recp.getListNoId(fl - 1).MixOrder = 0;
                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
                        }
                    });

                    ext_menu_a[iv].order[l].move_up = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order_move1);
                    // The first row has no row above it to swap with, so its move-up button stays
                    // disabled.
                    if( l == 0 )
                        ext_menu_a[iv].order[l].move_up.setEnabled(false);
                    ext_menu_a[iv].order[l].move_up.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Swaps the recipe entries at fl - 1 and fl. Both rows are then
                            // redrawn, because both positions now hold different data.
                            RecipeDrinkNewSetting.SwapOrder(ext_menu_a[fiv].recp,fl-1,fl);
                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl-1);
                        }
                    });

                    ext_menu_a[iv].order[l].move_down = (Button) ext_menu_a[iv].order[l].order_view.findViewById(R.id.ex_order_move2);
                    // The last row has no row below it, so moving down is disabled there.
                    if( l == max_order - 1 )
                        ext_menu_a[iv].order[l].move_down.setEnabled(false);
                    ext_menu_a[iv].order[l].move_down.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Mirror of move-up: swaps fl with fl + 1 and redraws both rows.
                            RecipeDrinkNewSetting.SwapOrder(ext_menu_a[fiv].recp,fl,fl+1);
                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl);
                            RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, fiv, fl+1);
                        }
                    });

                    ext_menu_a[iv].order[l].move_up.setText(" \u2191 ");
                    ext_menu_a[iv].order[l].move_down.setText(" \u2193 ");

                    // Resolves the row's material object from the entry's materialPathID when the
                    // screen is built.
                    int mat_id = ext_menu_a[iv].recp.getListNoId(l).materialPathID;
                    ext_menu_a[iv].order[l].mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                    ext_menu_a[iv].order[l].cb_epresso_tail = (CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_ex_espresso);
                    ext_menu_a[iv].order[l].cb_epresso_tail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored flag is the inverse of the checkbox: checked writes
                            // notail=false and unchecked writes notail=true. The pair is kept as a
                            // key/value item inside the entry's StringParam string.
                            if (ext_menu_a[fiv].order[fl].cb_epresso_tail.isChecked())
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "notail", "false");
                            else
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "notail", "true");
                        }
                    });

                    ext_menu_a[iv].order[l].cb_ignore_order = (CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_ignore_order);
                    ext_menu_a[iv].order[l].cb_ignore_order.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores ignore=true or false in StringParam to match the checkbox
                            // state.
                            if (ext_menu_a[fiv].order[fl].cb_ignore_order.isChecked())
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "ignore", "true");
                            else
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "ignore", "false");
                        }
                    });

                    ext_menu_a[iv].order[l].cb_force_pay = (CheckBox) ext_menu_a[iv].order[l].order_view.findViewById(R.id.cb_pay_must_order);
                    ext_menu_a[iv].order[l].cb_force_pay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Stores force=true or false in StringParam to match the checkbox
                            // state.
                            if (ext_menu_a[fiv].order[fl].cb_force_pay.isChecked())
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "force", "true");
                            else
                                ext_menu_a[fiv].recp.getListNoId(fl).StringParam = common.set_config_data(ext_menu_a[fiv].recp.getListNoId(fl).StringParam, "force", "false");
                        }
                    });

                    // Runs once all of the row's widgets are bound, to fill them from the recipe
                    // entry for slot iv and row l.
                    RecipeDrinkNewSetting.RefreshRow(ext_menu_a[fiv].recp, ext_menu_a, iv, l);
                }
                // The panel is placed into the activity's row container for this slot, taken from
                // res_row.
                TableRow row1 = (TableRow)findViewById(res_row[iv]);
                row1.addView(ext_menu_a[iv].extend_menu);
            }


        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        // On screen type 1 the whole layout, children included, is scaled down to about two
        // thirds.
        if (UIManager.getInstance().screen_type == 1) {
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }
    }

     /**
      * Shows the material list for slot ext_idx, row id; the title numbers rows from 1. The picked
      * name is mapped back through common.material_index to a position in material_id_list, and
      * that id becomes the entry's materialPathID before the row is redrawn.
      */
     private void showDialogMaterialSettingID(final int ext_idx, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Material Extend id " + ext_menu_a[ext_idx].recp.otherName
                + " : " + (id+1) + " ");
        builder.setItems(common.material_name_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String TypeName = common.material_name_list[which];
                int i = common.material_index(TypeName);

                ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID = common.material_id_list[i];
                RecipeDrinkNewSetting.RefreshRow(ext_menu_a[ext_idx].recp, ext_menu_a, ext_idx, id);
                Log.v("Recipe", "Material ID " + ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID +"" +
                        " id " + ext_idx + " index " + id);
            }
        });
        // The cancel button has no listener, so it only closes the dialog and leaves the entry
        // unchanged.
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    /**
     * Shows the blender modes for one row. The tapped position indexes two arrays in step,
     * blender_mode for the label and id_blender_mode for the stored value, so both must have the
     * same order and length.
     */
    private void showBlinderSettingID(final int ext_idx, final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(" " + ext_menu_a[ext_idx].recp.otherName
                + " : " + (id+1) + " ");
        builder.setItems(CoffeeControl.blender_mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String TypeName = common.material_name_list[which];

                Log.v("RDS", "Blnder mode " + CoffeeControl.blender_mode[which]);
                // Stores the mode id, not its label, as blenderType, then redraws the row so the
                // pattern button shows the new mode.
                ext_menu_a[ext_idx].recp.getListNoId(id).blenderType = CoffeeControl.id_blender_mode[which];
                RecipeDrinkNewSetting.RefreshRow(ext_menu_a[ext_idx].recp, ext_menu_a, ext_idx, id);
                Log.v("RDS", "Material ID " + ext_menu_a[ext_idx].recp.getListNoId(id).materialPathID +"" +
                        " id " + ext_idx + " index " + id);
            }
        });
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

    /**
     * Copies the EditText text into the recipe field chosen by type: 1 is name, 2 is otherName, 3
     * and 10 are product_code, and 4 is cashPrice. Any other type changes nothing.
     */
    public static void SetValueFromEditText(EditText tv,Recipe.recipes rps, int type) {
        String str_ret = tv.getText().toString();
        if (type == 1) {
            rps.name = str_ret;
        } if (type == 2) {
            rps.otherName = str_ret;
        } if (type == 3)
            rps.product_code = str_ret;
        if( type == 4 )
        {
            // A price that is not a whole number, such as "12a" or an empty field, makes parseInt
            // throw. The exception is logged and cashPrice keeps its old value.
            try{
                rps.cashPrice = Integer.parseInt(str_ret);
            }catch(Exception ex)
            {Log.v("EXCP",Log.getStackTraceString(ex));
            }
        }
        if( type == 10 )
        {
            rps.product_code = str_ret;
        }
    }

    /**
     * Fills tv from the recipe field for type, using the same codes as SetValueFromEditText, then
     * attaches listeners that write the text back. A null recipe returns before any text or
     * listener is set. An unknown type leaves the text as it is but still attaches the listeners.
     */
    public static void MapTextAndString(final Context ct,final EditText tv, final Recipe.recipes rps, final int type) {
        if( rps == null )
            return;

        switch( type ) {
            case 1: tv.setText(rps.name); break;
            case 2: tv.setText(rps.otherName); break;
            case 3: tv.setText(rps.product_code); break;
            case 4: tv.setText(""+rps.cashPrice); break;
            case 10: tv.setText(""+rps.product_code); break;
        }

        // A single-line field with the Done action makes the keyboard show Done instead of
        // inserting new lines, so the editor listener below receives IME_ACTION_DONE.
        tv.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tv.setSingleLine(true);

        tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus is one of the two commit points: it hides the soft keyboard, shows
                // the saved toast and stores the text into the recipe.
                if (hasFocus == false) {
                    Log.v("EDIT","Lose focus");
                    tv.clearFocus();
                    InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
                    Toast.makeText(ct, "บันทึกแล้ว", Toast.LENGTH_SHORT).show();
                    SetValueFromEditText((EditText) v, rps, type);

                }else {
                    Log.v("EDIT","focus focus");
                }
            }
        });

        // Only product-code fields (type 10) are reformatted as the user types.
        if( type == 10 ) {
            tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // skip the change triggered by writing the reformatted code back
                    if (!ignoreChange) {
                        Log.v("EDIT", "S[" + s + "]");
                        String ss = s.toString();
                        // setText below fires onTextChanged again. Setting ignoreChange around it
                        // stops that nested call from formatting and writing again without end,
                        // and the cursor is then moved to the end of the new text.
                        String newstr = RecipeSettingNew.ProductCodeFormat(ss);
                        ignoreChange = true;
                        tv.setText(newstr);
                        tv.setSelection(tv.getText().length());
                        ignoreChange = false;
                    }
                }
            });
        }

        // The Done key is the second commit point. Returning false lets the default editor action
        // handling run as well.
        tv.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Toast.makeText(ct, "บันทึกแล้ว", Toast.LENGTH_SHORT).show();
                    tv.clearFocus();
                    SetValueFromEditText((EditText)v, rps, type);
                }
                return false;
            }
        });
    }

}
