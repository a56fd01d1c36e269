package com.tordenia.coffeemain;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.Recipe;

public class RecipeDrinkNewSetting extends Activity
{
    //-----------------------------------------Static Data Board--------------------------------------
    public static Recipe.recipes[] ontop = null; // for keep data in ram.

    public static int max_order = 30;
    public static boolean reload_default_and_brew_topping = false;

    public static class topping_show
    {
        private int current_idx_topping = -1;

        public boolean current_enable = false;
        public int current_id = 0;

        public Button bt;

        public Button btbrew;
        public Button setting_topping;
        public Button default_top;
        private int[] id_brew_topping;

        public CheckBox enable_group;
        private String[] str_show_brew_topping;

        public View view;

        /**
         * When enabled, current_idx_topping must index str_show_brew_topping, because its start
         * value of -1 is out of range.
         */
        public String GetString()
        {
            if (current_enable)
                return "[" + current_id + "]" + str_show_brew_topping[current_idx_topping];
            else
                return "Disable";
        }
    }

    public static class extend_menu_interface
    {


        public Recipe.recipes recp;

        public EditText eng_name;
        public EditText thai_name;
        public EditText price;

        public EditText product_code_full;
        public EditText[] product_code;


        public TextView tvLastChange;


        public String[] pd_code_show;
        public boolean esp_version2_on;

        public View extend_menu;

        public CheckBox ex_res_on_top = null;
        public order_interface[] order = null;
        public Button brew_now = null;
        public Button brew_now_check = null;


        // Topping
        public topping_show[] topping_select = null;

    }

    //--------------------Topping ---------------------------
    private void GroupReload()
    {
        // Replaces the shared static array with six empty slots.
        ontop = new Recipe.recipes[6];

    }

    private void RefreshTopping(int prow, int ptop)
    {

    }

    private void ToppingGroupEnable(int prow_t, int pall_topping)
    {
        RecipeDrinkNewSetting.topping_show _cp = ext_menu_a[prow_t].topping_select[pall_topping];

        // Passing -1 updates only the enable flag and keeps the chosen group.
        SaveSelect(prow_t, pall_topping, -1);

        RefreshTopping(prow_t, pall_topping);


    }

    private void SaveSelect(int prow_t, int pall_topping, int id)
    {
        topping_show tp = ext_menu_a[prow_t].topping_select[pall_topping];

        // With no topping mappings nothing is saved; otherwise pall_topping must be a valid
        // mapping index.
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
     * The count of '!' tells the failures apart: "!!!" for an id containing "null", "!!!"+id for
     * an unknown sub menu code, and "!!!!"+id for an unknown topping group.
     */
    private String ConvertToDisplay(String id)
    {
        if (id == null)
            return "###";

        if (id.contains("null"))
        {
            return "!!!";
        }


        // Ids with "-" are looked up as sub menu product codes, and all other ids as topping group
        // ids.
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
        prec.Swap(a, b);

    }

    public static void InsertOrder(Recipe.recipes prec, int a)
    {
        // The new list is marked in use before it is inserted at position a.
        Recipe.recipeList rl = Recipe.getInstance().getNewRecipeList();
        rl.inUse = true;
        prec.InSert(rl, a);

    }

    public static void DeleteOrder(Recipe.recipes rp, int i)
    {
        rp.Remove(i);
    }

    /**
     * Each exception from the refresh is logged and swallowed, so one bad row cannot stop a
     * refresh loop.
     */
    public static void RefreshRow(Recipe.recipes prec, extend_menu_interface[] _v, int prow_t, int iv)
    {

        try
        {
            // Only the first order row resets the product code parts, to placeholders.
            if (iv == 0)
            {
                _v[prow_t].pd_code_show[0] = "99";
                _v[prow_t].pd_code_show[1] = "99";
                _v[prow_t].pd_code_show[2] = "99";
                _v[prow_t].pd_code_show[3] = "9999";

                if (prec.product_code != null)
                {
                    String pdcode[] = prec.product_code.split("-");

                    // A code that does not split into exactly four parts on "-" leaves the
                    // placeholders in place.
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
     * GONE also frees the layout space, unlike INVISIBLE; the resource must be a ViewGroup.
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

    private int max_slot = 1;

    private boolean flagRefresh = false;

    /**
     * The flag is cleared before the loop; with max_slot 1 and max_order 30 this makes 30
     * RefreshRow calls.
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
            // Cleared only after every row has been refreshed.
            reload_default_and_brew_topping = false;
        }
    }

    /**
     * Only marks the rows as dirty; the work happens later in RefreshAllWithFlag.
     */
    private void RefreshAll()
    {
        flagRefresh = true;

    }

    public extend_menu_interface[] ext_menu_a;


}
