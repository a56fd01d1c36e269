/*
 * Shows the recipe catalogue as an editable table: each listed recipe with a non-empty product
 * code becomes a row, sorted by product code and optionally followed by rows for its submenu
 * recipes. Refresh clears the table and LoadUI rebuilds it from the Recipe singleton, reading
 * flags that buttons and dialogs set: show_submenu, show_all, show_ml and the one-shot
 * apply_fiter_now. mapping_ui wires each row's buttons to the command list, the brew summary, the
 * name list and the detail screen, and RefreshRow paints a row from its recipe's status. The name
 * filter runs after a rebuild and only hides rows, so onResume applies it again after its Refresh.
 * New recipes come from a product-code prompt that formats input as it is typed and then restarts
 * the activity.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Fields below hold the views and flags that the many anonymous listeners share; all of them run
 * on the UI thread except the short worker in the show-all handler.
 */
public class RecipeSettingNew extends Activity {
    private ScrollView scrollLayout;
    private String TAG = "RecipeSetting";

    /**
     * Suggestion panel that hides itself when tapped; nothing in this class shows it again.
     */
    LinearLayout liner = null;
    private CheckBox chb_show_all;

    /**
     * One entry per material in the filter dialog: cb marks the material as required (include) and
     * cb2 as excluded, and mat_id is what LoadUI checks against each recipe.
     */
    private class material_filter
    {
        public CheckBox cb;
        public CheckBox cb2;
        public TextView tv;
        public int mat_id;
        public View view;
    }

    /**
     * Product codes of the listed recipes in sorted order; LoadUI fills the first idx slots, and
     * the array is one longer than the recipe count.
     */
    private String[] product_code_reorder;

    /**
     * Static hand-off of the recipe whose detail screen is opened by the row's more button.
     */
    public static Recipe.recipes rp_select = null;
    /**
     * Marks, by recipe position, which recipes LoadUI put into the product-code list on its last
     * run.
     */
    private boolean flag_add[];
    /**
     * Sized to the material count in onCreate; entries stay null until the filter dialog is first
     * opened, which is why LoadUI checks each entry for null.
     */
    private material_filter [] mat_fillter;
    private Recipe.recipes tmp_rp[];
    /**
     * Static text appended to the reason string passed to Recipe.DeleteMenu.
     */
    public static String user_asccess = "9Hurr";

    // Command
    private static String[] ext_cmd = new String[]{"Online","Offline","Pending","---------------------","Delete","---------------------","Obsolete"};

    private boolean new_menu = true;
    private int max_menu = 90;
    /**
     * Rows built by the last LoadUI, one per listed product code; in filter mode rows that fail
     * the filter keep a null menu_recipe.
     */
    private recipe_row[] rec_row = null;
    /**
     * Any value other than 0 makes LoadUI look rows up by sorted product code; 0 would take
     * recipes by position instead.
     */
    private int sort_by = 1;

    // List of refresh product code
    private List<String> lproductCode;
    /**
     * Static, so the chosen main-menu or submenu mode carries over to later instances of this
     * activity.
     */
    private static boolean show_submenu = true;
    private Button bt_main_submenu;
    private Button bt_main_menu;
    private EditText userInput;
    private Context thisContext;

    // check sure to move to last position
    // only new add recipe
    private static boolean move_to_last = false;

    /**
     * Shows the configuration number and timestamp; rewritten on every Refresh so changes made
     * elsewhere appear.
     */
    TextView btTOPbar;

    /**
     * Template for ProductCodeFormat: each 'n' copies one typed character, and any other character
     * is written literally at that position.
     */
    private static String pattern_product_code = "nn-nn-nn-nnnn";
    TableLayout tbl_main;
    /**
     * When true every recipe with a product code is listed, ignoring isShow.
     */
    private boolean show_all = false;
    /**
     * Selects whether the second-name button shows the recipe's volume in ml or its weight in g.
     */
    private boolean show_ml = true;

    private Button btGramOrML;

    /**
     * Grouping state for the filter dialog: the path of the current row and the layout receiving
     * checkboxes, carried between loop iterations.
     */
    String str_path="";
    private LinearLayout lnly=null;
    private TableRow tbr;

    private EditText text_filter_by_name;
    private String str_filter_by_name;


    /**
     * Every key event is logged and offered to MainMenu.KeyShortCut, and then passed on to the
     * normal dispatch, whose result is returned, so a shortcut does not stop the event.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.v("KeyPress",String.valueOf(event.getKeyCode()));
        MainMenu.KeyShortCut(event);
        return super.dispatchKeyEvent(event);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_setting_new);
        // In this mode the system user_rotation setting is written through common.sudo; both exit
        // paths (the back button and onBackPressed) write it back to 2.
        if(DeviceManager.enable_counter_strike_mode)
        {
            common.sudo("settings put system user_rotation 3");
        }
        MainMenu.SetMainMenuActive(true);
        liner = (LinearLayout)findViewById(R.id.recipe_list_suggestion_layout);
        // Tapping the suggestion panel hides it; GONE also frees its space in the layout.
        liner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setVisibility(View.GONE);
            }
        });
        thisContext = this;
        CoffeeControl.getInstance().IGNORE_COUNT = true;

        // The shared background bitmap from MainMenu is reused as this screen's background.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(bitmapDrawable);

        View button = findViewById(R.id.buttonbackRecipe);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(DeviceManager.enable_counter_strike_mode)
                {
                    common.sudo("settings put system user_rotation 2");
                }
                // The button is painted black and disabled before finish so a second tap during
                // the close does nothing.
                v.setBackgroundColor(0xFF000000);
                v.setEnabled(false);
                finish();
            }
        });
        // The system back key restores the rotation through onBackPressed below.

        findViewById(R.id.bt_recipe_add_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the product-code prompt; a valid entry creates the recipe and restarts
                // this activity.
                Popup_new_recipe("Type product-code NN-NN-NN-NNNN");

            }
        });


        bt_main_menu = (Button)findViewById(R.id.bt_recipe_main_menu);
        bt_main_submenu = (Button)findViewById(R.id.bt_recipe_main_submenu);

        // The two mode buttons only flip the static show_submenu and rebuild; RefreshAll then
        // disables whichever button matches the active mode.
        bt_main_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_submenu = false;
                Refresh();
            }
        });
        bt_main_submenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_submenu = true;
                Refresh();
            }
        });
        filter_enable = (Button)findViewById(R.id.filter_enable);

        // Builds the material filter dialog afresh on each opening, so LoadUI reads the checkboxes
        // of the most recently opened dialog.
        filter_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Use the Builder class for convenient dialog construction
                LayoutInflater inflater = getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeSettingNew.this);
                View view_filter = inflater.inflate(R.layout.filter_list_layout, null);
                TableLayout tbl = (TableLayout)view_filter.findViewById(R.id.material_filter2);
                str_path = "";
                lnly = null;

                // Writes mat_fillter[m] for every material, so the material count must not have
                // grown since mat_fillter was sized in onCreate.
                for(int m=0;m<Recipe.getInstance().GetMaterial().getSize();m++) {

                    final Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().getData(m);

                    mat_fillter[m] = new material_filter();

                    LayoutInflater inflater2 = getLayoutInflater();
                    mat_fillter[m].view = inflater2.inflate(R.layout.checkbox_layout, null);
                    mat_fillter[m].cb = (CheckBox)mat_fillter[m].view.findViewById(R.id.cbEnable);
                    mat_fillter[m].cb2 = (CheckBox)mat_fillter[m].view.findViewById(R.id.cbEnable2);
                    mat_fillter[m].tv = (TextView)mat_fillter[m].view.findViewById(R.id.txtCheckValue);
                    mat_fillter[m].tv.setText(mat_info.material_name);
                    mat_fillter[m].mat_id = mat_info.getID();

                    // A new row starts only when the path differs from the previous material's.
                    // Materials sharing a path must therefore be adjacent to share a row, and a
                    // material with a null path joins the current row, or starts the first one.
                    // str_path and lnly are reset at each opening of the dialog.
                    if(mat_info.GetPathName() != null || lnly == null)
                    {
                        // Example: materials with paths A, A, B, A give three rows holding two,
                        // one and one checkboxes, because only adjacency is compared.
                        if(lnly == null || str_path.compareTo(mat_info.GetPathName()) != 0)
                        {
                            tbr = new TableRow(thisContext);
                            tbl.addView(tbr);
                            // A null path starting the first row is stored as an empty string, so
                            // str_path is never null when compareTo is called on it later.
                            str_path = (mat_info.GetPathName() != null) ? mat_info.GetPathName() : "";
                            lnly = new LinearLayout(thisContext);
                            tbr.addView(lnly);
                            // Margins are set after addView because only then does lnly have the
                            // TableRow's margin-capable layout params; before that setMargins
                            // would do nothing.
                            setMargins(lnly, 10, 10, 10, 10);

                        }
                    }
                    lnly.addView(mat_fillter[m].view);
                }

                builder.setView(view_filter);

                filter_apply = (Button)view_filter.findViewById(R.id.filter_apply);
                // Apply sets the one-shot filter flag and rebuilds; popup already refers to this
                // dialog by the time the button can be tapped.
                filter_apply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ApplyFilter();
                        popup.dismiss();
                    }
                });

                filter_clear = (Button)view_filter.findViewById(R.id.filter_cancel);
                // Cancel rebuilds with the material filter off and closes the dialog.
                filter_clear.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                        ClearFilter();
                         popup.dismiss();
                     }
                 });

                // Kept in a field so the apply and cancel handlers above can dismiss the dialog.
                popup = builder.show();

            }
        });


        // Screen type 1 gets an immersive full-screen window and, further down, the whole layout
        // scaled to two thirds.
        if(UIManager.getInstance().screen_type == 1)
        {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    ;
            decorView.setSystemUiVisibility(uiOptions);
        }

        btTOPbar = (TextView)findViewById(R.id.textViewTOP);
        btTOPbar.setText("V=" + DeviceManager.getInstance().getInstanceSetting().GetconfigNumber() + "   time=" + DeviceManager.getInstance().getInstanceSetting().timestamp_config);

        new TableLayout(this);

        // Sized here, before any click can open the filter dialog that fills it.
        mat_fillter = new RecipeSettingNew.material_filter[Recipe.getInstance().GetMaterial().getSize()];

        if(UIManager.getInstance().screen_type == 1) {
            common.scaleViewAndChildren(mainLayout, 0.6666f);
        }


        // Closes the progress dialog that MainActivity may have left open while this screen
        // loaded.
        if(MainActivity.nDialog != null) {
            MainActivity.nDialog.dismiss();
        }

        // move_to_last is set by Popup_new_recipe just before it restarts this activity; clearing
        // it here means only that first creation scrolls, and the 3000 ms delay lets the table
        // below be built before scrolling to its end.
        if(move_to_last)
        {
            move_to_last = false;
            scrollLayout = (ScrollView) findViewById(R.id.scroll_recipe);
            scrollLayout.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        scrollLayout.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 3000);
        }
        // First build of the table; onResume, which follows onCreate, clears and rebuilds it
        // through Refresh.
        LoadUI();

        btGramOrML = (Button)findViewById(R.id.buttonSwitchGramAndMl);
        btGramOrML.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the unit and rebuilds every row with the other unit.
                if(show_ml)
                {
                    show_ml = false;
                    Refresh();
                }
                else
                {
                    show_ml = true;
                    Refresh();
                }
            }
        });


        text_filter_by_name = (EditText)findViewById(R.id.filter_by_name);
        // On the keyboard's done action the typed text becomes the name filter; both paths return
        // false so the action is not marked as handled.
        text_filter_by_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Log.v("RDS-FTR", "onEditorAction");
                if(i == EditorInfo.IME_ACTION_DONE)
                {
                    Log.v("RDS-FTR", "IME_ACTION_DONE [" + textView.getText().toString() + "]");
                    str_filter_by_name = textView.getText().toString();
                    apply_filter_by_name(str_filter_by_name);
                    return false;
                }
                return false;
            }
        });

        chb_show_all = (CheckBox)findViewById(R.id.chb_show_all);
        chb_show_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The progress dialog is kept in nDialog, and LoadUI dismisses it at the end of
                // the rebuild.
                popup_display_text("Wait", "loading");
                Thread thread1 = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Posting the rebuild from a worker thread lets this click handler
                            // return first, so the progress dialog is shown before the rebuild
                            // occupies the UI thread; the sleep only delays the end of the worker.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(chb_show_all.isChecked())
                                    {
                                        show_all = true;
                                    }
                                    else
                                    {
                                        show_all = false;
                                    }
                                    Refresh();
                                }
                            });
                            sleep(500);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread1.start();
            }
        });

    }

    /**
     * The flag lasts for one rebuild only: LoadUI sets it back to false at its end, so any later
     * Refresh shows the unfiltered list again.
     */
    private void ApplyFilter() {
        apply_fiter_now = true;
        Refresh();
    }

    private void ClearFilter() {
        apply_fiter_now = false;
        Refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds on every resume so changes made in the detail screen show up; the new rows are
        // not yet name-filtered, hence the filter step below.
        Refresh();

        str_filter_by_name = text_filter_by_name.getText().toString();
        Log.v("RDS-FTR", "str_filter_by_name=" + str_filter_by_name);
        if(str_filter_by_name != null && str_filter_by_name.length() > 0)
        {
            apply_filter_by_name(str_filter_by_name);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("RcipeSetting", "onPause");
    }

    @Override
    public void onBackPressed() {
        // Writes user_rotation back for the system back key, matching the on-screen back button.
        if(DeviceManager.enable_counter_strike_mode)
        {
            common.sudo("settings put system user_rotation 2");
        }
        super.onBackPressed();
    }


    /**
     * Disables the button for the mode already shown, so only the other mode can be chosen.
     */
    private void RefreshAll() {
        if (show_submenu == false) {
            bt_main_submenu.setEnabled(true);
            bt_main_menu.setEnabled(false);

        } else {
            bt_main_submenu.setEnabled(false);
            bt_main_menu.setEnabled(true);
        }

    }

    /**
     * Clears all rows, refreshes the top bar and rebuilds through LoadUI; filters set with
     * apply_fiter_now take effect only in this rebuild.
     */
    private void Refresh()
    {
        TableLayout tbmain = (TableLayout) findViewById(R.id.recipe_main_show);
        tbmain.removeAllViews();
        btTOPbar.setText("V=" + DeviceManager.getInstance().getInstanceSetting().GetconfigNumber() + "   time=" + DeviceManager.getInstance().getInstanceSetting().timestamp_config);
        LoadUI();
    }

    /**
     * Static progress dialog opened by popup_display_text; LoadUI dismisses and clears it at the
     * end of each rebuild.
     */
    public static ProgressDialog nDialog;
    private boolean apply_fiter_now;
    private Button filter_enable;
    private Button filter_apply;
    private Button filter_clear;
    private AlertDialog popup;

    /**
     * Rebuild steps in order: choose recipes into lproductCode, sort the codes, then inflate one
     * row per code (plus submenu rows) and fill each with RefreshRow.
     */
    private void LoadUI()
    {
        // Set refresh sub menu
        RefreshAll();
        lproductCode = new ArrayList<String>();
        // Recipe count is read at every rebuild, so recipes added or deleted since the last build
        // are picked up.
        flag_add = new boolean[Recipe.getInstance().GetRecipeCount()];
        int idx = 0;
        product_code_reorder = new String[Recipe.getInstance().GetRecipeCount() + 1];
        for(int i=0;i<Recipe.getInstance().GetRecipeCount();i++)
        {
            flag_add[i] = false;
            String pd = Recipe.getInstance().getDataNoId(i, 1).product_code;
            // Branch order matters: a visible recipe is listed when show_all is false, every
            // recipe when show_all is true, and a hidden recipe only when the material filter is
            // being applied. Example: isShow false, show_all false, apply_fiter_now true falls to
            // the third branch and is listed. A null or empty product code is never listed.
            if((pd != null) && (Recipe.getInstance().getDataNoId(i).isShow) && (show_all == false))
            {
                if(pd.length()> 0) {
                    flag_add[i] = true; // set flag line number
                    lproductCode.add(pd); // Add product code to list
                }
            }
            else if((pd != null) && (show_all == true))
            {
                if(pd.length()> 0) {
                    flag_add[i] = true; // set flag line number
                    lproductCode.add(pd); // Add product code to list
                }
            }
            else if((pd != null) && (apply_fiter_now == true))
            {
                if (pd.length() > 0) {
                    flag_add[i] = true; // set flag line number
                    lproductCode.add(pd); // Add product code to list
                }
            }
        }

        // Plain string order; with the fixed nn-nn-nn-nnnn layout of digit codes this matches
        // numeric order, e.g. 02-10-00-0001 sorts before 10-01-00-0001.
        Collections.sort(lproductCode);
        for (int i = 0; i < lproductCode.size(); i++) {
            Log.v("RSL", "i=" + i + " pd=" + lproductCode.get(i));
            product_code_reorder[idx] = lproductCode.get(i);
            idx++;
        }

        // One slot per listed code, so idx rows are always allocated even when the material filter
        // later rejects some of them.
        rec_row = new recipe_row[idx];

        TableLayout tbmain = (TableLayout) findViewById(R.id.recipe_main_show);
        for (int i = 0; i < idx; i++) {
            rec_row[i] = new recipe_row();
            rec_row[i].index = i;

            if(apply_fiter_now == true)
            {
                boolean found = false;

                if((product_code_reorder.length > i) && (product_code_reorder[i] != null)) {
                    if (product_code_reorder[i].length() > 0) {
                        // Rows are looked up by the sorted code, so row i shows the recipe that
                        // getDataWithProductCode returns for the i-th code.
                        rec_row[i].rp = Recipe.getInstance().getDataWithProductCode(product_code_reorder[i]);
                    }
                }


                // Include pass: the row is kept if its recipe contains any material whose first
                // checkbox is ticked; with no first checkbox ticked nothing is kept.
                for(int m=0;m<mat_fillter.length;m++) {
                    if(mat_fillter[m] != null) {
                        if(mat_fillter[m].cb.isChecked() == true) {
                            if(Recipe.getInstance().checkOrderHaveMaterialID(rec_row[i].rp, mat_fillter[m].mat_id) == true) {
                                found = true;
                                break;
                            }
                        }
                    }
                }

                // Exclude pass runs second and wins. Example: milk ticked in the first column,
                // sugar in the second; a recipe with both becomes found, then not found, and is
                // hidden.
                for(int m=0;m<mat_fillter.length;m++) {
                    if(mat_fillter[m] != null) {
                        if(mat_fillter[m].cb2.isChecked() == true) {
                            if(Recipe.getInstance().checkOrderHaveMaterialID(rec_row[i].rp, mat_fillter[m].mat_id) == true) {
                                found = false;
                                break;
                            }
                        }
                    }
                }

                if (found) {
                    LayoutInflater inflater = getLayoutInflater();
                    rec_row[i].menu_recipe = inflater.inflate(R.layout.recipe_setting_row_new, null);
                    tbmain.addView(rec_row[i].menu_recipe);
                    mapping_ui(rec_row[i], i);
                    // Sub rows are indexed by their position in rp.submenu, so this array fits
                    // submenu lists of up to 12 entries.
                    rec_row[i].submenu = new recipe_row[12];

                    if(rec_row[i].rp != null) {
                        // An empty list is stored on the recipe itself when none exists, so later
                        // code can iterate it.
                        if (rec_row[i].rp.submenu == null) {
                            rec_row[i].rp.submenu = new ArrayList<Recipe.recipes>();
                        }
                        // In filter mode submenu rows are built for each kept recipe whatever
                        // show_submenu says.
                        for (int m = 0; m < rec_row[i].rp.submenu.size(); m++) {
                            rec_row[i].submenu[m] = new recipe_row();
                            rec_row[i].submenu[m].index = m;
                            LayoutInflater inflater_sub = getLayoutInflater();
                            rec_row[i].submenu[m].menu_recipe = inflater_sub.inflate(R.layout.recipe_setting_row_new_sub, null);
                            tbmain.addView(rec_row[i].submenu[m].menu_recipe);
                            rec_row[i].submenu[m].rp = rec_row[i].rp.submenu.get(m);
                            // Sub rows get the parent's index as fi, not their own position.
                            mapping_ui(rec_row[i].submenu[m], i);
                            RefreshRow(rec_row[i].submenu[m]);
                        }
                    }
                    RefreshRow(rec_row[i]);
                }
            }
            else {
                LayoutInflater inflater = getLayoutInflater();
                rec_row[i].menu_recipe = inflater.inflate(R.layout.recipe_setting_row_new, null);
                tbmain.addView(rec_row[i].menu_recipe);

                // Rows in this branch are never hidden by materials; only the name filter can hide
                // them later.
                if (sort_by == 0) {
                    rec_row[i].rp = Recipe.getInstance().getDataNoId(i, 1);
                } else {
                    if((product_code_reorder.length > i) && (product_code_reorder[i] != null)) {
                        if(product_code_reorder[i].length() > 0) {
                            rec_row[i].rp = Recipe.getInstance().getDataWithProductCode(product_code_reorder[i]);
                        }
                    }
                }
                mapping_ui(rec_row[i], i);

                // In main-menu mode submenu stays null, which apply_filter_by_name checks before
                // walking sub rows.
                if (show_submenu) {
                    rec_row[i].submenu = new recipe_row[12];

                    if(rec_row[i].rp != null) {

                        if (rec_row[i].rp.submenu == null) {
                            rec_row[i].rp.submenu = new ArrayList<Recipe.recipes>();
                        }
                        for (int m = 0; m < rec_row[i].rp.submenu.size(); m++) {

                            rec_row[i].submenu[m] = new recipe_row();
                            rec_row[i].submenu[m].index = m;

                            LayoutInflater inflater_sub = getLayoutInflater();
                            rec_row[i].submenu[m].menu_recipe = inflater_sub.inflate(R.layout.recipe_setting_row_new_sub, null);
                            tbmain.addView(rec_row[i].submenu[m].menu_recipe);
                            rec_row[i].submenu[m].rp = rec_row[i].rp.submenu.get(m);
                            mapping_ui(rec_row[i].submenu[m], i);
                            RefreshRow(rec_row[i].submenu[m]);
                        }
                    }
                }
                RefreshRow(rec_row[i]);
            }
        }

        // Ends the one-shot material filter so the next Refresh lists without it.
        apply_fiter_now = false;

        RefreshAll();

        // Closes the progress dialog opened by the show-all checkbox, if one is open.
        if(nDialog != null)
        {
            nDialog.dismiss();
            nDialog = null;
        }
    }

    /**
     * Shows the row when the lowercased name occurs inside any of its four fields, otherwise hides
     * it. Example: name "LAT" becomes "lat" and matches a name "Iced Latte". rp_row.rp must not be
     * null.
     */
    private void __match_filter(recipe_row rp_row, String name)
    {
        boolean match = false;

        name = name.toLowerCase(Locale.ROOT);
        // Each field and name are lowercased before the contains test. An
        // empty name matches any row with at least one non-null field. A row whose four fields are
        // all null is always hidden.
        if(rp_row.rp.otherName != null)
        {
            if(rp_row.rp.otherName.toLowerCase(Locale.ROOT).contains(name))
            {
                match = true;
            }
        }

        if(rp_row.rp.name != null)
        {
            if(rp_row.rp.name.toLowerCase(Locale.ROOT).contains(name))
            {
                match = true;
            }
        }

        if(rp_row.rp.otherDescription != null)
        {
            if(rp_row.rp.otherDescription.toLowerCase(Locale.ROOT).contains(name))
            {
                match = true;
            }
        }

        if(rp_row.rp.product_code != null)
        {
            if(rp_row.rp.product_code.toLowerCase(Locale.ROOT).contains(name))
            {
                match = true;
            }
        }

        if(match)
        {
            rp_row.menu_recipe.setVisibility(View.VISIBLE);
        }
        else
        {
            rp_row.menu_recipe.setVisibility(View.GONE);
        }

    }

    /**
     * Filtering only hides or shows rows already built; each sub row is tested on its own, so a
     * matching sub row stays visible under a hidden parent row.
     */
    private void apply_filter_by_name(String name)
    {
        for(int i=0;i<rec_row.length;i++)
        {
            // Rows rejected by the material filter were never inflated
            if(rec_row[i].menu_recipe == null) {
                continue;
            }
            __match_filter(rec_row[i], name);
            // Sub menu rows are not built in main menu mode
            if(rec_row[i].submenu == null) {
                continue;
            }
            for(int m=0;m<rec_row[i].submenu.length;m++)
            {
                if(rec_row[i].submenu[m] == null) {
                    continue;
                }
                __match_filter(rec_row[i].submenu[m], name);
            }
        }
    }


    /**
     * Acts only when the view already has margin-capable layout params, which it gets when added
     * to a parent; otherwise the call does nothing.
     */
    private void setMargins(View view, int left, int top, int right, int bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }


    /**
     * Confirmation for the Delete command; the positive button deletes with a reason naming
     * user_asccess and rebuilds the table, and the neutral button only closes the dialog.
     */
    private void DeleteConfirm(final recipe_row rpmap, final int fi)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Button yes clicked
                        Recipe.getInstance().DeleteMenu(rpmap.rp, "Delete by " + user_asccess);
                        Refresh();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Button No  clicked

                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        // Button No  clicked

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(RecipeSettingNew.this);
        builder.setMessage("Delete " + Recipe.__name_remove_enter(rpmap.rp.otherName) + " Product-code " + rpmap.rp.product_code)
        .setPositiveButton("แน่ใจ", dialogClickListener)
        .setNeutralButton("ยกเลิก", dialogClickListener).show();
    }


    private void popup_obsolete_menu(final Recipe.recipes rp)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Button yes clicked
                        Recipe.getInstance().DeleteMenu(rp, "Set Obsolete by "+user_asccess);
                        Refresh();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Button No  clicked

                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        // Button No  clicked

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
    }

    /**
     * Item positions in ext_cmd drive the switch: 0 sets MenuStatus 0 and inUse true, 1 sets
     * MenuStatus 0 and inUse false, 2 sets 11 with inUse true, 4 asks to delete, 6 sets 2 with
     * inUse true. Positions 3 and 5 are separators that change nothing.
     */
    private void PopupCommand(final recipe_row rpmap, final int fi) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(" Command ");             // Add a list
        builder.setItems(ext_cmd, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                String str_log = "";
                switch(which)
                {
                    case 0: // Online
                        // Each status change logs the old inUse and MenuStatus before overwriting
                        // them, and appends a dated note to the recipe's Comment, starting from an
                        // empty string when it is null.
                        str_log = "" + rpmap.rp.inUse + " status [" + rpmap.rp.MenuStatus + "][" + rpmap.rp.inUse + "] to online by " + MainMenu.PrivateTag;
                        rpmap.rp.MenuStatus = 0;
                        rpmap.rp.inUse = true;
                        if(rpmap.rp.Comment == null)
                        {
                            rpmap.rp.Comment = "";
                        }
                        rpmap.rp.Comment += "To online when " + common.GetDateTimeNow() + "[" + MainMenu.PrivateTag + "]";
                        LogMachine.getInstance().AddLog("RDS", str_log);
                        break;
                    case 1: // Offline
                        str_log = "" + rpmap.rp.inUse + " status [" + rpmap.rp.MenuStatus + "][" + rpmap.rp.inUse + "] to offline by " + MainMenu.PrivateTag;
                        rpmap.rp.MenuStatus = 0;
                        rpmap.rp.inUse = false;
                        if(rpmap.rp.Comment == null)
                        {
                            rpmap.rp.Comment = "";
                        }
                        rpmap.rp.Comment += "To offline when " + common.GetDateTimeNow();
                        LogMachine.getInstance().AddLog("RDS", str_log);
                        break;
                    case 2: // Pending
                        str_log = "" + rpmap.rp.inUse + " status [" + rpmap.rp.MenuStatus + "][" + rpmap.rp.inUse + "] to pending by " + MainMenu.PrivateTag;
                        // Example: Pending stores 11, which RefreshRow paints yellow on the row's
                        // checkbox.
                        rpmap.rp.MenuStatus = 11;
                        rpmap.rp.inUse = true;
                        if(rpmap.rp.Comment == null)
                        {
                            rpmap.rp.Comment = "";
                        }
                        rpmap.rp.Comment += "To pending when " + common.GetDateTimeNow();
                        LogMachine.getInstance().AddLog("RDS", str_log);
                        break;
                    case 4: // Delete
                        DeleteConfirm(rpmap, fi);
                        break;
                    case 6: // Obsolete
                        str_log = "" + rpmap.rp.inUse + " status [" + rpmap.rp.MenuStatus + "][" + rpmap.rp.inUse + "] to obsolete by " + MainMenu.PrivateTag;
                        rpmap.rp.MenuStatus = 2;
                        rpmap.rp.inUse = true;
                        if(rpmap.rp.Comment == null)
                        {
                            rpmap.rp.Comment = "";
                        }
                        rpmap.rp.Comment += "To obsolete when " + common.GetDateTimeNow();
                        LogMachine.getInstance().AddLog("RDS", str_log);
                        break;
                }
                // Repaints only the chosen row; a delete rebuilds the whole table from
                // DeleteConfirm after confirmation.
                RefreshRow(rpmap);
            }
        });
        // A null listener makes the cancel button just close the dialog.
        builder.setNegativeButton("ยกเลิก", null);
        builder.create();
        builder.show();
    }

     /**
      * Both the main and the sub row layouts must contain all these view IDs, since the same
      * binding is used for both; the listeners capture rpmap, so they act on the recipe the row
      * held when bound.
      */
     private void mapping_ui( final recipe_row rpmap, final int fi)
    {
        final RecipeSettingNew.recipe_row frpmap = rpmap;
        rpmap.enable = (CheckBox)rpmap.menu_recipe.findViewById(R.id.drink1Enable);
        rpmap.main_name = (Button)rpmap.menu_recipe.findViewById(R.id.drink1Name);
        rpmap.other_name = (Button)rpmap.menu_recipe.findViewById(R.id.drink1NameEng);
        rpmap.pprice = (EditText)rpmap.menu_recipe.findViewById(R.id.drink1Price);
        rpmap.btmore = (Button)rpmap.menu_recipe.findViewById(R.id.drinkMore);
        rpmap.product_code = (Button)rpmap.menu_recipe.findViewById(R.id.drink1ProductCode);
        rpmap.btExtendCmd = (Button)rpmap.menu_recipe.findViewById(R.id.drinkExt);
        rpmap.btExtendCmd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Tapping the checkbox opens the command list; RefreshRow after a chosen command sets the
        // checked state from inUse.
        rpmap.enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupCommand(rpmap, fi);

            }
        });

        frpmap.main_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        frpmap.other_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Loads the row's recipe into CoffeeControl as a brew test with a fresh six-slot
                // topping array, then shows the resulting debug summary and brew time; the saved
                // key can only switch single make drink on here, never off.
                DeviceManager.getInstance().rps_brew_test = frpmap.rp;
                RecipeDrinkNewSetting.ontop = new Recipe.recipes[6];
                Log.v("RDS", "Test list now " + DeviceManager.getInstance().menu_id_set_test);

                if(common.LoadKey("smd_on").contains("1"))
                {
                    DeviceManager.enable_single_make_drink = true;
                }
                CoffeeControl.getInstance().SetCurrentRecipeToMake(DeviceManager.getInstance().rps_brew_test, RecipeDrinkNewSetting.ontop, " Check order 2");

                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        }
                    }
                };

                String str_show = CoffeeControl.getInstance().current_brew_debug_summery +
                        "===============================\r\n" +
                        "Time = " + CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec() + " " + Recipe.SecToStringTime(CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec()) + " SMD=" + DeviceManager.enable_single_make_drink;

                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeSettingNew.this);
                builder.setMessage(str_show).setNegativeButton("เฮ้อs", dialogClickListener).show();


            }
        });

        frpmap.product_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String [] show_text = new String[4];
                // Null names and descriptions are shown as empty items so the list always has four
                // entries.
                show_text[0] = (frpmap.rp.name != null)? frpmap.rp.name : "";
                show_text[1] = (frpmap.rp.otherName != null)? frpmap.rp.otherName : "";
                show_text[2] = (frpmap.rp.Description != null)? frpmap.rp.Description : "";
                show_text[3] = (frpmap.rp.otherDescription != null)? frpmap.rp.otherDescription : "";

                AlertDialog.Builder builder = new AlertDialog.Builder(RecipeSettingNew.this);
                builder.setTitle("Name ");             // Add a list
                builder.setItems(show_text, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        String show_value = common.material_name_list[which];
                        common.material_index(show_value);
                    }
                });
                builder.setNegativeButton("ยกเลิก", null);
                builder.create();
                builder.show();

            }
        });

        frpmap.btmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recipe is passed through the static rp_select; when the detail screen
                // closes, onResume rebuilds the table with any changes.
                rp_select = frpmap.rp;
                RecipeDrinkNewSetting.IgnoreSave = false;
                Intent i = new Intent(getApplicationContext(), RecipeDrinkNewSetting.class);
                startActivity(i);
            }
        });

        // Binds the price field to the recipe through ToppingRecipe, passing 4.
        ToppingRecipe.MapTextAndString(this, rpmap.pprice, rpmap.rp, 4);
    }

    /**
     * Paints one row from its recipe. Order matters: the status colour is set first, then inUse
     * false overrides it with black, or grey for status 12. Example: Offline stores status 0 and
     * inUse false, so white is set and then replaced by black. Any exception is logged, leaving
     * the row partly filled.
     */
    private void RefreshRow(recipe_row rpmap)
    {
        try {

            if (rpmap.rp.MenuStatus == 11) {
                rpmap.enable.setBackgroundColor(0xffffff00);
            }

            if (rpmap.rp.MenuStatus == 2) {
                rpmap.enable.setBackgroundColor(0xff888888);
            }

            if (rpmap.rp.MenuStatus == 0) {
                rpmap.enable.setBackgroundColor(0xffffffff);
            }
            if (rpmap.rp.inUse == false) {
                rpmap.enable.setBackgroundColor(0xff000000);
                if (rpmap.rp.MenuStatus == 12) {
                    rpmap.enable.setBackgroundColor(0xff888888);
                }
            }

            if (rpmap.rp.product_code != null) {
                rpmap.product_code.setText(rpmap.rp.product_code);
            } else {
                rpmap.product_code.setText("##-##-##-####");
            }

            // The unit text is shown only when otherName exists, though the value comes from the
            // whole recipe.
            if (rpmap.rp.otherName != null) {
                if (show_ml) {
                    rpmap.other_name.setText(Recipe.ComputeMilliter(rpmap.rp) + " ml");
                } else {
                    rpmap.other_name.setText(Recipe.ComputeWeight(rpmap.rp) + " g");
                }
            } else {
                rpmap.other_name.setText("");
            }

            if (rpmap.rp.name != null) {
                // Line breaks are removed so the name fits the one-line button.
                rpmap.main_name.setText("" + rpmap.rp.name.replace("\n", ""));
            } else {
                rpmap.main_name.setText("");
            }
            // Two decimals using the device locale, e.g. 45 becomes 45.00.
            rpmap.pprice.setText("" + String.format("%.2f", rpmap.rp.get_Price()));

            // Unused recipes are dimmed to 0.4 alpha except the more button, which stays fully
            // opaque so the detail screen remains easy to reach.
            if (rpmap.rp.inUse) {
                rpmap.main_name.setAlpha(1.0f);
                rpmap.other_name.setAlpha(1.0f);
                rpmap.pprice.setAlpha(1.0f);
                rpmap.btmore.setAlpha(1.0f);
                rpmap.product_code.setAlpha(1.0f);
                rpmap.enable.setChecked(true);
                rpmap.enable.setText("");
            } else {
                rpmap.main_name.setAlpha(0.4f);
                rpmap.other_name.setAlpha(0.4f);
                rpmap.pprice.setAlpha(0.4f);
                rpmap.product_code.setAlpha(0.4f);
                rpmap.btmore.setAlpha(1.0f);
                rpmap.enable.setChecked(false);
                rpmap.enable.setText("");
            }
        }
        catch (Exception ex)
        {
            Log.v("RDS", Log.getStackTraceString(ex));
        }
    }

    public void ice_select_onclick(View id)
    {

    }


    public void sugar_select_onclick(View id)
    {

    }

    /**
     * Stores the dialog in the static nDialog, which LoadUI closes when it finishes; a touch
     * outside also cancels it.
     */
    private void popup_display_text(String hea, String str)
    {
        nDialog = new ProgressDialog(this);
        nDialog.setMessage(str);
        nDialog.setTitle(hea);
        nDialog.setIndeterminate(false);
        nDialog.setCanceledOnTouchOutside(true);
        nDialog.show();

    }

    public void DrinkMoreSetting(View id)
    {

    }



    /**
     * Guard against re-entry: setText inside onTextChanged fires onTextChanged again, and this
     * flag makes that second call do nothing.
     */
    private boolean ignoreChange;

    /**
     * Prompts for a product code, reformatting each edit to the pattern; OK creates the recipe and
     * restarts the activity so the new row appears, scrolled to the end.
     */
    private void Popup_new_recipe(String title) {

        View promptsView = LayoutInflater.from(this).inflate(
                R.layout.text_prom, null);
        Log.v("RDS", "New recipe");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);
        userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        TextView tv = (TextView)promptsView.findViewById(R.id.textView1);
        tv.setText(title);

        userInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!ignoreChange){
                    /* Handle changing edittext*/
                    Log.v("EDIT", "S[" + s + "]");
                    String ss =s.toString();

                    String newstr = ProductCodeFormat(ss);

                    ignoreChange = true; // Text changed by us, ignore change
                    userInput.setText(newstr);
                    // The caret is moved to the end because setText would otherwise leave it at
                    // the start, after any inserted dashes.
                    userInput.setSelection(userInput.getText().length());
                    ignoreChange = false; // Our change done, listen to change again
                }
            }
        });

        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                Recipe.recipes rp;
                                // A null result from CreateDataWithProductCode is reported as an
                                // existing code and nothing is added.
                                if((rp = Recipe.getInstance().CreateDataWithProductCode(userInput.getText().toString())) != null)
                                {
                                    // A new recipe without topping groups gets six fresh mappings
                                    // before ReConfig runs.
                                    if(rp.toppingID == null)
                                    {
                                        rp.toppingID = new ArrayList<Recipe.ToppingGroupMapping>();
                                        for(int i=0;i<6;i++)
                                        {
                                            Recipe.ToppingGroupMapping rpt = Recipe.getInstance().NewToppingGroupMapping();
                                            rp.toppingID.add(rpt);
                                        }
                                    }
                                    rp.ReConfig();
                                    // Set before the restart so the new instance's onCreate
                                    // scrolls down to the added row.
                                    move_to_last = true;
                                    finish();
                                    startActivity(getIntent());
                                }
                                else
                                {
                                    message_box(userInput.getText().toString() +" Already exist ");
                                }
                            }
                        })
                .setNegativeButton(" Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Message dialog whose single neutral button only closes it.
     */
    private void message_box(String str) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str).setNeutralButton("ยกเลิก", dialogClickListener).show();
    }

    /**
     * Delete confirmation for a bare recipe; unlike DeleteConfirm it passes user_asccess alone as
     * the reason and does not call Refresh.
     */
    private void RecipeDeleteConfirm(final Recipe.recipes rp)
    {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Button yes clicked
                        Recipe.getInstance().DeleteMenu(rp, user_asccess);
                    break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Button No  clicked

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete menu " + rp.otherName + " ?")
                .setPositiveButton("ใช่", dialogClickListener)
                .setNeutralButton("ยกเลิก", dialogClickListener).show();
    }

    /**
     * Walks input and pattern together, one character of each per step, stopping at whichever ends
     * first, so output never exceeds 13 characters. Where the pattern has a literal, that
     * character replaces the input's. Examples: 01x02 gives 01-02; 01-02-03-00045 gives
     * 01-02-03-0004.
     */
    public static String ProductCodeFormat(String ss)
    {
        String newstr = "";

        int j=0;
        for(int i=0;(i<ss.length()) && (j<pattern_product_code.length());i++)
        {
            if(pattern_product_code.charAt(j) == 'n')
            {
                Log.v("EDIT", "@ " + i + " = " + ss.charAt(i));
                newstr += ss.charAt(i);
                j++;
            }
            else
            {
                Log.v("EDIT", "# " + j +" = " + pattern_product_code.charAt(j));
                newstr += pattern_product_code.charAt(j);
                j++;
            }
        }
        Log.v("EDIT", "S[" + newstr + "]");

        return newstr;
    }


    /**
     * Views and recipe of one table row; index is the position among main rows or within the
     * parent's submenu, and submenu stays null in main-menu mode.
     */
    public class recipe_row
    {
        public int index;
        public Recipe.recipes rp;
        public CheckBox enable;
        public Button main_name;
        public Button other_name;
        public EditText pprice;
        public Button product_code;
        public Button btExtendCmd;
        public View menu_recipe;
        public recipe_row[] submenu;
        public Button btmore;
    }
}
