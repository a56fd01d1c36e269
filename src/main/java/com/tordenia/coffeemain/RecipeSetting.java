/*
 * Lists up to fifty recipe slots as editable rows for enabling, naming and pricing drinks, writing
 * edits into the recipe objects that Recipe.getDataNoId returns. onCreate inflates one row per
 * slot, binds it to the recipe at that position, and wires listeners that change the recipe and
 * then call RefreshRow to redraw the row. A swap control exchanges two slots in Recipe, after
 * which Refresh re-reads every row by position. The back button finishes the screen and calls
 * Recipe.ExportVar. The "More" button opens the detail editor by leaving the row's recipe in a
 * static field.
 */
package com.tordenia.coffeemain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.UI.UIManager;
import com.tordenia.forthlib.common;

public class RecipeSetting extends Activity {
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key is logged and offered to MainMenu.KeyShortCut. The super result is still
        // returned, so shortcuts do not consume the event.
        Log.v("KeyPress",String.valueOf(event.getKeyCode()));
        MainMenu.KeyShortCut(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Not read by RecipeDrinkNewSetting: "More" hands the recipe in RecipeSettingNew.rp_select,
     * which the editor reads. The Intent carries no recipe object.
     */
    public static Recipe.recipes rp_select = null;

    private String TAG = "RecipeSetting";
    /**
     * Holds one slot's recipe and the widgets of its inflated row. rp may be null, and in that
     * case the row's listeners return early and RefreshRow leaves the row as inflated.
     */
    public class recipe_row {
        public Recipe.recipes rp;
        public View menu_recipe;
        public CheckBox enable;
        public EditText main_name;
        public EditText pprice;
        public Button ice_select_type;
        public Button btmore;
        public Button sugar_select_type;

        public CheckBox ice_before;
    }
    private boolean new_menu = true;
    /**
     * Number of rows built and refreshed, with recipes fetched by positions 0 to 49.
     */
    private int max_menu = 50;
    private recipe_row[] rec_row = null;
    /**
     * Upper bound for the 1-based swap numbers typed by the user, so only slots 1 to 16 can be
     * swapped.
     */
    private int max_slot = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_setting);
        MainMenu.SetMainMenuActive(true);

        CoffeeControl.getInstance().IGNORE_COUNT = true;

        BitmapDrawable d = new BitmapDrawable(MainMenu.background_img);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        mainLayout.setBackground(d);

        // กำหนดการทำงานให้ ปุ่ม back
        final View bBack = findViewById(R.id.buttonbackRecipe);
        bBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // finish() only schedules the close, so ExportVar is still called in this same
                // click, after every edit already written into the recipes.
                RecipeSetting.this.finish();
                Recipe.getInstance().ExportVar();
            }
        });

        if (UIManager.getInstance().screen_type == 1) {
            final View decorView = getWindow().getDecorView();
            // IMMERSIVE, unlike IMMERSIVE_STICKY, brings the bars back on a swipe, and they stay
            // until these flags are set again.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            decorView.setSystemUiVisibility(uiOptions);
        }
        TextView tp =(TextView)findViewById(R.id.textViewTOP);
        tp.setText("เมนู & ราคา");


        // New drink setting menu.
        if (new_menu == true) {
            // Rows are built once, all fifty up front, and later refreshes reuse them.
            rec_row = new recipe_row[max_menu];
            TableLayout tbmain = (TableLayout) findViewById(R.id.recipe_main_show);
            LayoutInflater inflater;

            for (int i=0;i<max_menu;i++){

                // Each listener captures its own copy of the row index, because the loop variable
                // cannot be captured.
                final int fi = i;
                rec_row[i] = new recipe_row();
                inflater = getLayoutInflater();
                rec_row[i].menu_recipe = inflater.inflate(R.layout.recipe_setting_row, null);
                tbmain.addView(rec_row[i].menu_recipe);

                // The recipe is taken by position i, which Refresh repeats after a swap changes
                // what sits at each position.
                rec_row[i].rp = Recipe.getInstance().getDataNoId(i);
                rec_row[i].enable = (CheckBox)rec_row[i].menu_recipe.findViewById(R.id.drink1Enable);
                rec_row[i].main_name = (EditText)rec_row[i].menu_recipe.findViewById(R.id.drink1Name);
                rec_row[i].pprice = (EditText)rec_row[i].menu_recipe.findViewById(R.id.drink1Price);
                rec_row[i].ice_select_type = (Button)rec_row[i].menu_recipe.findViewById(R.id.drink1IceSetting);
                rec_row[i].sugar_select_type = (Button)rec_row[i].menu_recipe.findViewById(R.id.drink1SugarSetting);

                rec_row[i].btmore = (Button)rec_row[i].menu_recipe.findViewById(R.id.drinkMore);
                rec_row[i].ice_select_type = (Button)rec_row[i].menu_recipe.findViewById(R.id.drink1IceSetting);
                rec_row[i].sugar_select_type = (Button)rec_row[i].menu_recipe.findViewById(R.id.drink1SugarSetting);
                rec_row[i].ice_before = (CheckBox)rec_row[i].menu_recipe.findViewById(R.id.Ice1Before);

                rec_row[i].ice_before.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        RefreshRow(fi);
                    }
                });

                rec_row[i].enable.setOnClickListener(new Button.OnClickListener(){
                    public void onClick(View v) {
                        if (rec_row[fi].rp == null) return;
                        // Flips inUse, and RefreshRow then sets the box from it, so the tick
                        // mirrors the recipe flag.
                        if (rec_row[fi].rp.inUse == true){
                            rec_row[fi].rp.inUse = false;
                        }
                        else {
                            rec_row[fi].rp.inUse = true;
                        }
                        RefreshRow(fi);
                    }
                });

                rec_row[i].btmore.setOnClickListener(new Button.OnClickListener(){
                    public void onClick(View v) {
                        if (rec_row[fi].rp == null) return;
                        Log.v("RDS","Clock More I= "+fi+" Recipe "+rec_row[fi].rp.otherName);
                        // Set just before startActivity, so the editor finds it when it starts.
                        // Being static, it holds whichever row was opened last.
                        RecipeSettingNew.rp_select = rec_row[fi].rp;
                        Intent myIntent = new Intent(RecipeSetting.this.getApplicationContext(), RecipeDrinkNewSetting.class);
                        RecipeSetting.this.startActivity(myIntent);
                    }
                });

                rec_row[i].pprice = (EditText)rec_row[i].menu_recipe.findViewById(R.id.drink1Price);
                // Gives the keyboard a Done key, which the editor action listener below handles.
                rec_row[i].pprice.setImeOptions(EditorInfo.IME_ACTION_DONE);

                rec_row[i].pprice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // On losing focus, the keyboard is hidden and the price text is taken as
                        // a float. A bad number is only logged, and the row is still refreshed.
                        if (!hasFocus) {
                                Log.v("EDIT","Lose focus");
                                rec_row[fi].pprice.clearFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(rec_row[fi].pprice.getWindowToken(), 0);
                                String s = rec_row[fi].pprice.getText().toString();
                                try {
                                    // For example, typing " 12.5 " sets cashPrice to 12.5, while
                                    // "abc" leaves the price as it was and RefreshRow then writes
                                    // the old value back into the field.
                                    float price = Float.valueOf(s.trim()).floatValue();
                                    if (rec_row[fi].rp != null) rec_row[fi].rp.cashPrice = price;
                                }
                                catch (NumberFormatException nfe) {
                                    Log.v("RSETTING","Error ",nfe);

                                }
                                RefreshRow(fi);
                        } else {
                            Log.v("EDIT","Get focus");
                        }
                    }
                });

                rec_row[i].pprice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // clearFocus fires the focus listener above, which parses and stores the
                        // price before RefreshRow here redraws it. The toast appears even when
                        // parsing fails, and returning false lets default handling continue.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            Toast.makeText(getApplicationContext(), "บันทึกแล้ว",Toast.LENGTH_SHORT).show();
                            rec_row[fi].pprice.clearFocus();
                            RefreshRow(fi);
                        }
                        return false;
                    }
                });

                rec_row[i].main_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // The typed name is taken when the field loses focus.
                        if (!hasFocus && rec_row[fi].rp != null) {
                            // Only the name is taken on focus loss; the enable state and the price
                            // have their own handlers.
                            rec_row[fi].rp.name = rec_row[fi].main_name.getText().toString();
                        }
                    }
                });

                rec_row[i].ice_select_type.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        showDialogIceSettingID(fi);
                    }
                });
                rec_row[i].sugar_select_type.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        showDialogSugarSettingID(fi);
                    }
                });

                RefreshRow(i);
            }
        }

        Button btS = (Button)findViewById(R.id.recipeIDswapBT);
        btS.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                TextView tvsrc = (TextView)findViewById(R.id.recipeIDswapform);
                TextView tvdes = (TextView)findViewById(R.id.recipeIDswapto);
                int src_i;
                int des_i;
                try {
                    // Non-numeric or empty input in either field abandons the swap silently.
                    src_i = Integer.parseInt(tvsrc.getText().toString());
                    des_i = Integer.parseInt(tvdes.getText().toString());
                } catch (NumberFormatException nfe) {
                    return;
                }
                // For example, 3 and 5 call SwapMenu(2, 4), and a number outside 1 to 16 does
                // nothing. Refresh follows because the recipes at both positions have changed.
                if ((src_i >= 1) && (src_i <= max_slot)) {
                    if ((des_i >= 1) && (des_i <= max_slot)) {
                        Recipe.getInstance().SwapMenu(src_i - 1, des_i - 1);
                        Refresh();
                    }
                }
            }
        });

        // Any failure, such as there being no current running profile, is logged, and the three
        // titles keep their layout text.
        try {
            // Title
            TextView title1 = (TextView) findViewById(R.id.txtRecipeDescript1);
            title1.setText(""+DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().Description1);
            TextView title2 = (TextView) findViewById(R.id.txtRecipeDescript2);
            title2.setText("" + DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().Description2);
            TextView title3 = (TextView) findViewById(R.id.txtRecipeDescript3);
            title3.setText("" + DeviceManager.getInstance().getInstanceProfile().getCurrentRunning().Description3);
        }
        catch (Exception ex){
            Log.v("Recipe",Log.getStackTraceString(ex));
        }

        Button rf = (Button)findViewById(R.id.recipeRefresh);
        rf.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Re-reads all fifty rows from Recipe and overwrites the shown checkbox, name and
                // price with the stored values.
                Refresh();
            }
        });

        if (UIManager.getInstance().screen_type == 1) {
            common.scaleViewAndChildren(mainLayout, (float) 0.6666);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("RcipeSetting","onPause");
    }

    /**
     * Shows the row's recipe: the enable tick, the name and the price. A row without a recipe
     * stays empty.
     */
    private void RefreshRow(int i) {
        // Without a recipe the row keeps whatever text the layout gave it.
        if (rec_row[i].rp == null) return;
        rec_row[i].enable.setChecked(rec_row[i].rp.inUse);
        rec_row[i].main_name.setText(rec_row[i].rp.name);
        // String concatenation of the float shows, for example, 45 as "45.0".
        rec_row[i].pprice.setText("" + rec_row[i].rp.cashPrice);
    }
    /**
     * Takes each row's recipe again by position, as after a swap, and shows it.
     */
    private void Refresh(){
        for (int i = 0; i < max_menu; i++) {
            rec_row[i].rp = Recipe.getInstance().getDataNoId(i);
            RefreshRow(i);
        }
    }

    private void showDialogIceSettingID(final int id){
    }

    private void showDialogSugarSettingID(final int id){
    }

    public void ice_select_onclick(View id) {
    }

    public void sugar_select_onclick(View id) {
    }

    /**
     * Shared between number_setvalue and its button listeners: value_default is the counter the
     * buttons move, and new_value is what OK takes from it.
     */
    private int new_value = 0;
    private int value_default = 0;
    public void DrinkMoreSetting(View id){
    }

    private void number_setvalue(int v) {
        // Reset on every call, so each dialog starts counting from the value v passed in.
        new_value = 0;
        value_default = v;

        LayoutInflater li = LayoutInflater.from(RecipeSetting.this);
        View promptsView = li.inflate(R.layout.number_setvalue, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                RecipeSetting.this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        final Button userup = (Button) promptsView
                .findViewById(R.id.editValueUp);
        final Button userdown = (Button) promptsView
                .findViewById(R.id.editValueDown);

        userInput.setText(""+value_default);

        userup.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Starting from 30, two taps up and one down leave 31 in the field.
                value_default ++;
                userInput.setText(""+value_default);
            }
        });

        userdown.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                value_default --;
                userInput.setText(""+value_default);
            }
        });

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                String s = userInput.getText().toString();
                                try {
                                    // The field text must parse as an integer or the catch skips
                                    // the update. When it does parse, the value that is stored is
                                    // value_default, the counter moved by the up and down buttons.
                                    Integer.parseInt(s);
                                    new_value = value_default;

                                    // adjust_coffee_in_ml is written only when it differs from the
                                    // new value.
                                    if (new_value != CoffeeControl.getInstance().adjust_coffee_in_ml) {
                                        CoffeeControl.getInstance().adjust_coffee_in_ml = new_value;
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
