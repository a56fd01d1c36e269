package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Finance.ProfilePrice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import com.zalvoLia.xVar;
import com.tordenia.coffeemain.ToppingSetting;
import java.io.PrintWriter;
import java.util.Objects;
import java.util.stream.Stream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import com.tordenia.coffeemain.MainMenu;
import java.util.Date;
import org.json.JSONObject;
import java.util.Collections;
import java.util.HashMap;

/**
 * Holds the recipe list and topping data. The console commands in __COMMAND_LINE reach both
 * through getInstance(), so they read and change the live objects.
 * <p>
 * JSON model read and written with Gson. Fields marked transient hold runtime state only, because
 * Gson skips them when reading and writing.
 */
@SuppressWarnings("unchecked")
public class Recipe {

    /**
     * Number of filled entries in the static name and product lookup arrays.
     */
    public static int index_of_name = 0;
    /**
     * Number of default topping group slots given to a menu without toppings.
     */
    public static int MaxToppingPerRecipe = 13;

    /**
     * Data must be loaded first. Output is a run of objects, each followed by a comma, with no
     * enclosing brackets. Submenu lists are non-null only after loadConfig has run.
     */
    public void GenProductCodePrice() {
        String str = "";
        for (int i = 0; i < data.size(); i++) {
            str += "{\r\n";
            str += "\"ProductCode\" : \"" + data.get(i).product_code + "\",\r\n";
            str += "\"NewPrice\" : " + data.get(i).cashPrice + "\r\n";
            str += "},\r\n";
            for (int j = 0; j < data.get(i).submenu.size(); j++) {
                str += "{\r\n";
                str += "\"ProductCode\" : \"" + data.get(i).submenu.get(j).product_code + "\",\r\n";
                str += "\"NewPrice\" : " + data.get(i).submenu.get(j).cashPrice + "\r\n";
                str += "},\r\n";
            }
        }
        common.WriteFile("./status/newPrice.json", str);
    }

    /**
     * clone is shallow: ListGroupID and toppingOverride are shared between the copy and the
     * original.
     */
    public class ToppingGroupMapping implements Cloneable {
        @SerializedName("isUse")
        public boolean isUse;
        @SerializedName("ListGroupID")
        public int[] ListGroupID;

        @SerializedName("groupID")
        public String groupID;

        @SerializedName("defaultIDSelect")
        public int defaultIDSelect; /// ID of material
        @SerializedName("toppingOverrideConfig")
        public String toppingOverrideConfig;
        @SerializedName("toppingOverride")
        public List<recipes> toppingOverride;


        /**
         * Writes only three fields, as JSON-style lines without braces; groupID and
         * defaultIDSelect are quoted.
         */
        /**
         * Gives a fragment without braces; callers add the surrounding braces.
         */
        @Override
        public String toString() {
            String ret = "";
            ret += "\"isUse\": " + this.isUse + ",\n";
            ret += "\"groupID\": \"" + this.groupID + "\",\n";
            ret += "\"defaultIDSelect\": \"" + this.defaultIDSelect + "\",\n";
            return ret;
        }

        /**
         * super.clone() copies references, so ListGroupID and toppingOverride are shared between
         * the original and the clone.
         */
        /**
         * Object.clone is shallow, so the clone shares ListGroupID and toppingOverride with the
         * original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * An "enable" value containing "false" anywhere turns the override off. Otherwise an
         * override exists whenever the list is non-null.
         */
        /**
         * The override counts only when the "enable" value in toppingOverrideConfig does not
         * contain "false" and toppingOverride is set.
         */
        public boolean haveOverride() {
            String enable = common.get_config_data(this.toppingOverrideConfig, "enable");
            if (enable.contains("false")) {
                return false;

            }
            return this.toppingOverride != null;

        }
    }

    public static String[] __list_name_recipe;
    public static String[] __list_product_recipe;

    /**
     * Top-level recipes. Each one can carry a submenu list that most commands walk as a second
     * level.
     */
    private List<recipes> data; // recipe data.

    public boolean recipe_load_config_ready = false;

    private int ID_RUNNING = 0;


    private void recipe_load_config() {

    }


    public void re_id() {
        for (int i = 0; i < data.size(); i++) {
            data.get(i).id = i + 1;
            if (data.get(i).submenu != null) {
                for (int j = 0; j < data.get(i).submenu.size(); j++) {
                    // Worked example: the menu at index 2 gets id 3, and its first two submenus
                    // get 2001 and 2002. Submenu ids stay distinct across menus while no menu has
                    // more than 1000 submenus.
                    int id_min = i * 1000 + (j + 1);
                    data.get(i).submenu.get(j).id = id_min;
                }
            }
        }
    }

    /**
     * Editor switch: RecipeDrinkNewSetting builds its topping group panels only while this is set.
     */
    public static boolean OnTopEnable;
    /**
     * Topping codes of the drink being built, filled by CoffeeControl.__topping_generate_code and
     * merged by __get_topping_id_merge.
     */
    public static String[] __topping_id_merge;

    public int GetRecipeCount() {
        if (data == null) return 0;
        return data.size();
    }

    /**
     * The i-th top-level recipe by position, not by id; null past the end.
     */
    public recipes getDataNoId(int i) {
        if (i >= 0 && i < GetRecipeCount()) {
            return data.get(i);
        }
        return null;
    }

    /**
     * Same lookup by position; the recipe screens pass mode 1.
     */
    public recipes getDataNoId(int i, int mode) {
        return getDataNoId(i);
    }

    /**
     * Top-level recipes are searched before submenus, so a top-level id wins over a submenu id
     * that re_id gave the same number.
     */
    public recipes getDataWithId(int id) {
        for (int i = 0; i < GetRecipeCount(); i++) {
            if (data.get(i).id == id) return data.get(i);
        }
        for (int i = 0; i < GetRecipeCount(); i++) {
            if (data.get(i).submenu == null) continue;
            for (int j = 0; j < data.get(i).submenu.size(); j++) {
                if (data.get(i).submenu.get(j).id == id) return data.get(i).submenu.get(j);
            }
        }
        return null;
    }

    public recipes getDataWithProductCode(String pd) {
        return getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
    }

    /**
     * MAIN searches the top-level recipes, SUB their submenus, BOTH the top level first. Null when
     * no recipe has the code.
     */
    public recipes getDataWithProductCode(String pd, RECIPE_DATA_TYPE_E type) {
        if (pd == null) return null;
        if (type != RECIPE_DATA_TYPE_E.RECIPE_SUB_MENU_E) {
            for (int i = 0; i < GetRecipeCount(); i++) {
                if (pd.equals(data.get(i).product_code)) return data.get(i);
            }
        }
        if (type != RECIPE_DATA_TYPE_E.RECIPE_MAIN_MENU_E) {
            for (int i = 0; i < GetRecipeCount(); i++) {
                if (data.get(i).submenu == null) continue;
                for (int j = 0; j < data.get(i).submenu.size(); j++) {
                    if (pd.equals(data.get(i).submenu.get(j).product_code)) return data.get(i).submenu.get(j);
                }
            }
        }
        return null;
    }

    /**
     * The top-level recipe that holds the code: the recipe itself, or the parent of the submenu
     * that has it.
     */
    public recipes getRootRecipeWithProductCode(String pd) {
        recipes rp = getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_MAIN_MENU_E);
        if (rp != null || pd == null) return rp;
        for (int i = 0; i < GetRecipeCount(); i++) {
            if (data.get(i).submenu == null) continue;
            for (int j = 0; j < data.get(i).submenu.size(); j++) {
                if (pd.equals(data.get(i).submenu.get(j).product_code)) return data.get(i);
            }
        }
        return null;
    }

    public ToppingGroupMapping NewToppingGroupMapping() {
        return new ToppingGroupMapping();
    }

    /**
     * by is kept as the reason, which the show-menu-not command prints.
     */
    public void SetShow(recipes rp, boolean show, String by) {
        rp.isShow = show;
        rp.is_show_string = by;
    }

    /**
     * Appends an empty, shown recipe with the code. Returns null when the code already exists.
     * toppingID stays null for the caller to fill.
     */
    public recipes CreateDataWithProductCode(String pd) {
        if (getDataWithProductCode(pd) != null) return null;
        recipes rp = getNewRecipe();
        rp.product_code = pd;
        rp.submenu = new ArrayList<>();
        SetShow(rp, true, "create");
        AddRecipes(rp);
        return rp;
    }

    /**
     * Appends to the top level under a new id taken from ID_RUNNING.
     */
    public void AddRecipes(recipes rp) {
        if (data == null) data = new ArrayList<>();
        ID_RUNNING++;
        rp.id = ID_RUNNING;
        data.add(rp);
    }

    public void RemoveRecipeID(int id) {
        for (int i = 0; i < GetRecipeCount(); i++) {
            if (data.get(i).id == id) {
                data.remove(i);
                return;
            }
        }
    }

    /**
     * Swaps two top-level positions (0-based); a position past the end changes nothing.
     */
    public void SwapMenu(int a, int b) {
        if (getDataNoId(a) != null && getDataNoId(b) != null) {
            Collections.swap(data, a, b);
        }
    }

    /**
     * Copy for editing: the steps, the topping mappings with their group id arrays and the arrays
     * are new objects, so changes to the copy leave rp alone. The submenu list is new but holds
     * the same submenu recipes. Null when cloning fails.
     */
    public recipes CloneAll(recipes rp) {
        try {
            recipes rp_new = (recipes) rp.clone();
            if (rp.recipelist != null) {
                rp_new.recipelist = new ArrayList<>();
                for (int i = 0; i < rp.recipelist.size(); i++) {
                    rp_new.recipelist.add(rp.recipelist.get(i).clone_recipelist());
                }
            }
            if (rp.toppingID != null) {
                rp_new.toppingID = new ArrayList<>();
                for (int i = 0; i < rp.toppingID.size(); i++) {
                    ToppingGroupMapping tpm = (ToppingGroupMapping) rp.toppingID.get(i).clone();
                    if (tpm.ListGroupID != null) tpm.ListGroupID = tpm.ListGroupID.clone();
                    rp_new.toppingID.add(tpm);
                }
            }
            if (rp.submenu != null) rp_new.submenu = new ArrayList<>(rp.submenu);
            if (rp.TextForWarningBeforePay != null) rp_new.TextForWarningBeforePay = rp.TextForWarningBeforePay.clone();
            if (rp.price_value != null) rp_new.price_value = rp.price_value.clone();
            return rp_new;
        } catch (CloneNotSupportedException ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
            return null;
        }
    }

    /**
     * CloneAll that also clones each submenu recipe.
     */
    public recipes CloneAllSub(recipes rp) {
        recipes rp_new = CloneAll(rp);
        if (rp_new != null && rp.submenu != null) {
            rp_new.submenu = new ArrayList<>();
            for (int j = 0; j < rp.submenu.size(); j++) {
                rp_new.submenu.add(CloneAll(rp.submenu.get(j)));
            }
        }
        return rp_new;
    }

    /**
     * CloneAll with an empty submenu list.
     */
    public recipes CloneNoSub(recipes rp) {
        recipes rp_new = CloneAll(rp);
        if (rp_new != null) rp_new.submenu = new ArrayList<>();
        return rp_new;
    }

    /**
     * Copies the texts and the image of src onto des. Id, product code, price, order steps and
     * the rest of des stay.
     */
    public static void copy_with_out_order(recipes src, recipes des) {
        des.name = src.name;
        des.otherName = src.otherName;
        des.Description = src.Description;
        des.otherDescription = src.otherDescription;
        des.CodeName = src.CodeName;
        des.uri_data = src.uri_data;
        des.TextForWarningBeforePay = src.TextForWarningBeforePay;
    }

    /**
     * Overwrites des with the stored content of src, lists included (shared with src). The
     * runtime state of des (transient fields, disable flags) stays, and so does its submenu when
     * src has none.
     */
    public void COPY(recipes des, recipes src) {
        des.Copy(src);
        copy_with_out_order(src, des);
        des.AnimationStr = src.AnimationStr;
        des.StringParam = src.StringParam;
        des.isShow = src.isShow;
        des.changelog = src.changelog;
        des.changerecipe = src.changerecipe;
        des.LastChange = src.LastChange;
        des.weight_float = src.weight_float;
        des.recipelist = src.recipelist;
        des.toppingID = src.toppingID;
        if (src.submenu != null) des.submenu = src.submenu;
    }

    /**
     * Stores a copy of edited into at, so at keeps its place and later edits stay apart.
     */
    public void Save(recipes at, recipes edited) {
        recipes rp = CloneAll(edited);
        if (rp != null) COPY(at, rp);
    }

    /**
     * Save of src into des under des's own id.
     */
    public static void CopyMenuNoID(recipes src, recipes des) {
        int id = des.id;
        getInstance().Save(des, src);
        des.id = id;
    }

    /**
     * Compares the stored content, what Save copies: the disable flags are the machine's runtime
     * state (Save keeps them), so they are left out. A step missing on one side counts as a blank
     * step, because the editor reads every row through getListNoId, which pads its copy with blank
     * steps.
     */
    public boolean Equals(recipes a, recipes b) {
        Gson gson = new Gson();
        JsonObject ja = gson.toJsonTree(a).getAsJsonObject();
        JsonObject jb = gson.toJsonTree(b).getAsJsonObject();
        for (String runtime : new String[]{"recipes", "disable", "disable_by_cup", "disable_by_ice"}) {
            ja.remove(runtime);
            jb.remove(runtime);
        }
        if (!ja.equals(jb)) return false;
        for (int l = 0; l < Math.max(a.getListCount(), b.getListCount()); l++) {
            recipeList la = l < a.getListCount() ? a.recipelist.get(l) : new recipeList();
            recipeList lb = l < b.getListCount() ? b.recipelist.get(l) : new recipeList();
            if (!gson.toJsonTree(la).equals(gson.toJsonTree(lb))) return false;
        }
        return true;
    }

    /**
     * The second block runs even if parsing fails. It then works on whatever data held before, and
     * if data is null it throws on the first loop and only the outer catch logs it.
     */
    public void loadConfig(String key) {
        try {
            GsonBuilder gb = new GsonBuilder();
            Type listPro = new TypeToken<List<recipes>>() {
            }.getType();
            Gson gson = gb.create();

            data = gson.fromJson(key, listPro);

            recipe_load_config_ready = true;

            Log.v("Recipe", "recipe_load_config_ready true");
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
            recipe_load_config_ready = false;
        }

        try {
            // The lookup arrays are parallel: the name at index k belongs to the product code at
            // k. Only top-level menus are listed. Past 20000 menus each further entry throws, is
            // logged per entry, and index_of_name stops growing.
            __list_name_recipe = new String[20000];
            __list_product_recipe = new String[20000];
            index_of_name = 0;
            int not_use_count = 0;
            int enable_count = 0;

            int HOT_count = 0;
            int ICE_count = 0;
            // Each load starts these files with a timestamp line, and later lines go through the
            // append call.
            common.WriteFile_FullPath("/mnt/sdcard/report_machine.txt", common.GetDateTimeNow() + "\r\n");
            String save_material = "";
            save_material += common.GetDateTimeNow() + "\r\n";
            common.WriteFile_FullPath("/mnt/sdcard/export_whipper_mode.tsv", save_material);

            for (int i = 0; i < data.size(); i++) {
                // ID_RUNNING keeps the highest id seen and is never reset, so it only grows across
                // loads.
                if (data.get(i).id > ID_RUNNING) {
                    ID_RUNNING = data.get(i).id;
                }
                data.get(i).disable = false;
                data.get(i).disable_by_ice = false;
                data.get(i).disable_by_cup = false;
                if (data.get(i).inUse) {
                    SetShow(data.get(i), true, "init");
                } else {
                    SetShow(data.get(i), false, "init");
                }
                data.get(i).useGram = true;

                if (data.get(i).inUse) {
                    enable_count++;
                }
            }
            // Recounted from scratch, so enable_count plus not_use_count equals data.size().
            not_use_count = 0;
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).inUse) {
                    not_use_count++;
                }
            }
            LogMachine.getInstance().AddLog("RECP", "Size " + data.size() + " Eanble=" + enable_count + "Disable=" + not_use_count);

            // build the name / product code lookup lists
            for (int i = 0; i < data.size(); i++) {
                try {
                    Log.v("RECP-N", " Name " + data.get(i).otherName + " = " + index_of_name);
                    if (data.get(i).otherName != null) {
                        __list_name_recipe[index_of_name] = data.get(i).otherName.replace("\n", "");
                    } else {
                        __list_name_recipe[index_of_name] = "";
                    }
                    __list_product_recipe[index_of_name] = data.get(i).product_code;
                    index_of_name++;
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("RECP-N", Log.getStackTraceString(ex));
                }
            }

            if (DeviceManager.getInstance().during_test) {
                common.WriteFile_FullPath("/mnt/sdcard/play_list_copy.tsv", "Last " + common.GetDateTimeNow() + " \r\n");
            }

            for (int i = 0; i < data.size(); i++) {
                Log.v("RECPID", "menu i=" + i + " = " + data.get(i).id + " PD=" + data.get(i).product_code);
                // A fresh price array is created on every load, so prices held from an earlier
                // load are dropped.
                data.get(i).price_value = new float[ProfilePrice.MAX_SIZE];
                if (data.get(i).submenu == null) {
                    // A null submenu becomes an empty list, so later loops here and in
                    // GenProductCodePrice and AfterLoadComplete can iterate it without null
                    // checks.
                    data.get(i).submenu = new ArrayList<>();
                }
                // This is a substring match, and the flag is only ever set here, never cleared.
                if (data.get(i).StringParam != null && data.get(i).StringParam.contains("ignore_stock")) {
                    data.get(i).ignore_stock = true;
                }
                if (!DeviceManager.getInstance().animation_brewing.ExportVarPlayAnimation(data.get(i).product_code, true)) {
                    common.WriteFileAppend_FullPath("/mnt/sdcard/report_machine.txt",
                            "ANMI\t" + __name_remove_enter(data.get(i).name) + "\t" + data.get(i).product_code + "\r\n");
                }
                try {
                    for (int j = 0; j < data.get(i).submenu.size(); j++) {
                        Log.v("RECPID", "submenu " + i + " = " + j + " = " + data.get(i).submenu.get(j).id
                                + " PDSUB=" + data.get(i).submenu.get(j).product_code);
                        Log.v("ANMI-CK-SUB", "pd = " + data.get(i).submenu.get(j).product_code);
                        if (!DeviceManager.getInstance().animation_brewing.ExportVarPlayAnimation(data.get(i).submenu.get(j).product_code, true)) {
                            // The report line carries the parent menu's name with the submenu's
                            // product code.
                            common.WriteFileAppend_FullPath("/mnt/sdcard/report_machine.txt",
                                    "ANMI\t" + __name_remove_enter(data.get(i).name) + "\t" + data.get(i).submenu.get(j).product_code + "\r\n");
                        }
                        String str_name = data.get(i).submenu.get(j).name;
                        if (str_name != null) {
                            str_name = str_name.replace("\n", "");
                        } else {
                            str_name = "-";
                        }
                        if (str_name.contains("moothi")) {
                            for (int a = 0; a < data.get(i).submenu.get(j).getListCount(); a++) {
                                if (data.get(i).submenu.get(j).inUse && data.get(i).submenu.get(j).getListNoId(a).materialPathID == 9502) {
                                    DeviceManager.ReportMachine("moothi\t " + __name_remove_enter(data.get(i).submenu.get(j).name)
                                            + "\tpd=" + data.get(i).submenu.get(j).product_code);
                                }
                            }
                        }
                        data.get(i).submenu.get(j).price_value = new float[ProfilePrice.MAX_SIZE];
                        data.get(i).useGram = true;
                    }
                } catch (Exception ex) {
                    Log.v("EXCP", Log.getStackTraceString(ex));
                }

                String brew_time_str = common.ReadFile("./recipe/" + data.get(i).product_code);
                int times = RemoteManagement.GetInteger(brew_time_str, -1);
                LogMachine.getInstance().LogMon("RP-TIME", "Load brew time from " + data.get(i).product_code + " time " + times + " [" + brew_time_str + "]");
                // -1 is passed as the fallback, and only a positive value replaces the configured
                // total_time.
                if (times > 0) {
                    data.get(i).total_time = times;
                }
                // A null or empty topping list is filled with MaxToppingPerRecipe default slots. A
                // non-empty list is kept as loaded, even if it is shorter.
                if (data.get(i).toppingID == null || data.get(i).toppingID.size() == 0) {
                    data.get(i).toppingID = new ArrayList<>();
                    Log.v("RECP", " Add default topping " + data.get(i).name);
                    for (int k = 0; k < MaxToppingPerRecipe; k++) {
                        ToppingGroupMapping tpm = NewToppingGroupMapping();
                        data.get(i).toppingID.add(k, tpm);
                    }
                }
                // Unlike the brew time, weight is not guarded: the -1.0 fallback is stored as-is.
                // total_weight truncates, so 12.7 becomes 12.
                float w = RemoteManagement.GetFloat(common.ReadFile("./recipe/w_" + data.get(i).product_code), -1.0F);
                data.get(i).total_weight = (int) w;
                data.get(i).weight_float = w;
                for (int j = 0; j < data.get(i).submenu.size(); j++) {
                    brew_time_str = common.ReadFile("./recipe/" + data.get(i).submenu.get(j).product_code);
                    times = RemoteManagement.GetInteger(brew_time_str, -1);
                    LogMachine.getInstance().LogMon("RP-TIME", "Load brew time from " + data.get(i).submenu.get(j).product_code + " time " + times);
                    if (times > 0) {
                        data.get(i).submenu.get(j).total_time = times;
                    }
                    // Submenus are reconfigured before their parent menu.
                    data.get(i).submenu.get(j).ReConfig();
                }
                data.get(i).ReConfig();
                data.get(i).__status_tag_short_curr = "";
                data.get(i).__status_tag_short_prev = "";
            }

            // Any exception here breaks out of the whole pass, so later menus are not processed.
            // In the first pass, an exception in the submenu loop skips only the rest of that
            // menu's submenus.
            for (int i = 0; i < data.size(); i++) {
                try {
                    boolean have_blender = false;
                    if (data.get(i).inUse) {
                        int cnt = 0;
                        for (int j = 0; j < data.get(i).getListCount(); j++) {
                            recipeList rpl = data.get(i).getListNoId(j);
                            if (rpl.inUse) {
                                if (Material.IsMaterialID_Clean(rpl.materialPathID)) {
                                    rpl.blenderType = 255;
                                }
                                if (Material.IsBlenderID(rpl.materialPathID)) {
                                    have_blender = true;
                                    common.WriteFileAppend_FullPath("/mnt/sdcard/export_whipper_mode.tsv",
                                            __name_remove_enter(data.get(i).otherName) + "\t" + rpl.blenderType + "\t"
                                            + rpl.blenderSpeed + "\t" + rpl.stirtime + "\r\n");
                                    // during test, the encoder count of each whipper step is read from file
                                    if (DeviceManager.getInstance().during_test) {
                                        // cnt counts the in-use blender steps of this product from
                                        // 0. For product "A1", the second blender step reads
                                        // ./recipe/cnt_A1_1.
                                        String fn = "./recipe/cnt_" + data.get(i).product_code + "_" + cnt;
                                        String enc = common.ReadFile(fn);
                                        cnt++;
                                        Log.v("RP-WHIP", "fn=" + fn);
                                        int n = RemoteManagement.GetInteger(enc, -1);

                                        // Only a positive count is written into StringParam.
                                        // Otherwise the loaded value stays.
                                        if (n > 0) {
                                            rpl.StringParam = common.set_config_data(rpl.StringParam, "encoder_cnt", "" + n);
                                            LogMachine.getInstance().LogMon("RP-WHIP", "Load encoder from " + data.get(i).product_code + " cnt " + n + " [" + enc + "] pm=[" + rpl.StringParam + "]");
                                        }
                                        else
                                        {
                                            LogMachine.getInstance().LogMon("RP-WHIP", "Load encoder from " + data.get(i).product_code + " cnt " + n + " [" + enc + "] pm=[" + rpl.StringParam + "]");
                                        }
                                    }
                                }
                                if (Material.IsMaterialID_STRAW(rpl.materialPathID)) {
                                    // The default straw parameter is applied only when none is
                                    // configured.
                                    if (rpl.StringParam == null || rpl.StringParam.length() == 0) {
                                        rpl.StringParam = "varset=true,k1=MAT_ID_9701,v1=Press";
                                        Log.v("STRAW", "Name=" + data.get(i).otherName);
                                    }
                                }
                            }
                        }
                        // An in-use menu with no in-use blender step is reported.
                        if (!have_blender) {
                            DeviceManager.ReportMachine("!!!RP= " + __name_remove_enter(data.get(i).name) + "\tpd=" + data.get(i).product_code + "\r\n");
                        }
                    }

                    // Only blender steps of submenus are handled here. Clean and straw steps of
                    // submenus are left as loaded. Export lines use the parent menu's otherName.
                    for (int j = 0; j < data.get(i).submenu.size(); j++) {
                        data.get(i).submenu.get(j).__status_tag_short_curr = "";
                        data.get(i).submenu.get(j).__status_tag_short_prev = "";

                        if (data.get(i).submenu.get(j).inUse) {
                            int cnt = 0;
                            boolean have_blender_sub = false;
                            for (int m = 0; m < data.get(i).submenu.get(j).getListCount(); m++) {
                                recipeList rpl = data.get(i).submenu.get(j).getListNoId(m);
                                if (rpl.inUse && Material.IsBlenderID(rpl.materialPathID))
                                {
                                    common.WriteFileAppend_FullPath("/mnt/sdcard/export_whipper_mode.tsv",
                                            __name_remove_enter(data.get(i).otherName) + "\t" + rpl.blenderType + "\t"
                                            + rpl.blenderSpeed + "\t" + rpl.stirtime + "\r\n");
                                    have_blender_sub = true;
                                    if (DeviceManager.getInstance().during_test) {
                                        String enc = common.ReadFile("./recipe/cnt_" + data.get(i).submenu.get(j).product_code +
                                               "_" + cnt );

                                        cnt++;
                                        int n = RemoteManagement.GetInteger(enc, -1);
                                        LogMachine.getInstance().LogMon("RP-WHIP", "Load encoder from " + data.get(i).submenu.get(j).product_code + " cnt " + n + " [" + enc + "] pm=[" + rpl.StringParam + "]");

                                        if (n > 0) {
                                            rpl.StringParam = common.set_config_data(rpl.StringParam, "encoder_cnt", "" + n);
                                            LogMachine.getInstance().LogMon("RP-WHIP", "Load encoder from " + data.get(i).product_code + " cnt " + n + " [" + enc + "] pm=[" + rpl.StringParam + "]");
                                        }
                                        else
                                        {
                                            LogMachine.getInstance().LogMon("RP-WHIP", "Load encoder from " + data.get(i).product_code + " cnt " + n + " [" + enc + "] pm=[" + rpl.StringParam + "]");
                                        }
                                    }
                                }
                            }
                            if (!have_blender_sub) {
                                DeviceManager.ReportMachine("!!!SUBRP= " + __name_remove_enter(data.get(i).submenu.get(j).name)
                                        + "\tpd=" + data.get(i).submenu.get(j).product_code + "\r\n");
                            }
                        }
                    }
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                    break;
                }
            }

            LogMachine.getInstance().SetMonitor(18, "Recipe = " + data.size() + " Eanble=" + enable_count + " Disable=" + not_use_count + " ICE=" + ICE_count + " HOT=" + HOT_count);


        } catch (Exception e) {
            Log.v("EXCP", Log.getStackTraceString(e));
        }
    }

    /**
     * Only top-level menus are handled. An exception stops processing of the remaining menus.
     */
    public void AddOrderClean() {
        try {
            for (int i = 0; i < data.size(); i++) {

                boolean have_clean = false;
                int last_blinder_index = -1;
                for (int j = 0; j < data.get(i).getListCount(); j++) {
                    recipeList rpl = data.get(i).getListNoId(j);
                    if (rpl.inUse) {
                        if (Material.IsMaterialID_Clean(rpl.materialPathID)) {
                            have_clean = true;
                        }
                        if (Material.IsBlenderID(rpl.materialPathID)) {
                            last_blinder_index = j;
                        }
                    }
                }
                Log.v("RP-CLN", "Product=" + data.get(i).product_code + "[" + have_clean + "] last index =" + last_blinder_index);
                // A clean step is added only when no in-use clean step exists and an in-use
                // blender sits at index 1 or later. It is inserted right after the last such
                // blender. A blender only at index 0 does not qualify.
                if (!have_clean && last_blinder_index > 0) {
                    //add clean on index = lastblender_index + 1
                    recipeList rpl_cln = new recipeList();
                    rpl_cln.materialPathID = Material.MATERIAL_ID_CLEAN;
                    rpl_cln.wateryield = 50;
                    rpl_cln.stirtime = 150;
                    rpl_cln.inUse = true;

                    data.get(i).recipelist.add(last_blinder_index + 1, rpl_cln);
                }
            }
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
    }

    /**
     * Menus and submenus using an obsolete material get MenuStatus 2.
     */
    public void AfterLoadComplete() {


        LogMachine.getInstance().LogMon("RECIPE", "After boot complete.");

        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).CheckMenuHaveMaterialObsolete()) {
                data.get(i).MenuStatus = 2;
                Log.v("RP-OBS", "pd=" + data.get(i).product_code);
            }
            for (int j = 0; j < data.get(i).submenu.size(); j++) {
                if (data.get(i).submenu.get(j)!=null && data.get(i).submenu.get(j).CheckMenuHaveMaterialObsolete()) {
                    Log.v("RP-OBS", "subpd=" + data.get(i).submenu.get(j).product_code);

                    data.get(i).submenu.get(j).MenuStatus = 2;
                }
            }
        }
        if (DeviceManager.getInstance().during_test) {
            String fn_str = "/mnt/sdcard/menu-name.tsv";
            // During test, the name file is imported once and then deleted, so the next boot does
            // not import it again.
            if (common.checkFileFullPath(fn_str)) {
                Recipe.getInstance().import_name(fn_str);
                common.sudo("rm " + fn_str);

            } else {
                LogMachine.getInstance().AddLog("Import", "\t\t\t file not found /mnt/sdcard/menu-name.ts");
            }
        }

    }
	public static int __menu_layout = 2;
	private boolean old_stage = true;

	/**
	 * Drops orders that have no material path and are not in use, from main entries and their
	 * submenus.
	 */
	private void RemoveOrderMatIDZero() {
		for (int i = 0; i < data.size(); i++) {
			recipes rps = data.get(i);
			Log.v("RP-DEL", " " + rps.product_code + "!");
			for (int m = 0; m < rps.getListCount(); m++) {
				if (rps.getListNoId(m).materialPathID == 0 && !rps.getListNoId(m).inUse) {
					rps.removeOrder(m);
					Log.v("RP-DEL", "\t order=" + m + "!");
				}
			}
			for (int j = 0; j < rps.submenu.size(); j++) {
				recipes rps_sub = rps.submenu.get(j);
				for (int m = 0; m < rps_sub.getListCount(); m++) {
					if (rps_sub.getListNoId(m).materialPathID == 0 && !rps_sub.getListNoId(m).inUse) {
						rps_sub.removeOrder(m);
						Log.v("RP-DEL", "\t ...order=" + m + "!");
					}
				}
			}
		}
	}

	public String buildConfig() {
		GsonBuilder gb = new GsonBuilder();
		// The TypeToken keeps the generic List<recipes> type so Gson serialises the element
		// fields.
		Type arrayType = new TypeToken<List<recipes>>(){}.getType();
		final String json = gb.create().toJson(data, arrayType);
		return json;
	}

	/**
	 * Must run before any Material or Sugar call, since mat and sugar stay null until here.
	 */
	public void RecipeLoad() {
		recipe_load_config();
		mat = new Material();
		sugar = new Sugar();
	}

	public void MaterialLoadConfig(String str) {
		mat.loadConfig(str);
	}

	public void MaterialCodeLoadConfig(String str) {
		mat.matCodeListload(str);
	}

	public String MaterialCodeBuildConfig() {
		return mat.materialCodeBuildConfig();
	}

	public String MaterialSaveConfig() {
		return mat.buildConfig();
	}

	Material mat;

	public Material GetMaterial() {
		return mat;
	}

	Sugar sugar;

	public void SugarLoadConfig(String str) {
		sugar.loadConfig(str);
	}

	public String SugarSaveConfig() {
		return sugar.buildConfig();
	}

	public Sugar.sugarlist getSugarListByID(int idx) {
		return sugar.getSugarTypeByID(idx);
	}

	public Material.materialInfo getMaterial(int idx) {
		return mat.getData(idx);
	}

	/**
	 * The JVM creates the instance once, when getInstance first loads this holder class.
	 */
	/**
	 * Holder for the single shared Recipe. The JVM initialises this class once, on first use, so
	 * the instance is created lazily without locking.
	 */
	private static class staticRecipe {
		private final static Recipe instance = new Recipe();
	}

	public static Recipe getInstance() {
		return staticRecipe.instance;
	}

	public boolean disable_by_ice = false;

	public boolean SetICEMenu(boolean enable, String from) {
		boolean ret = false;
		// Returns true only when the state changes. old_stage starts true, so a first call with
		// enable=true returns false and adds no log or timeout.
		if (old_stage != enable) {
			LogMachine.getInstance().AddLog("ICE-MENU", "Enable=" + enable + " Call " + from);
			DeviceManager.getInstance().SetExportVarTimeOutExt(1, "Ice update");
			ret = true;
			if (enable) {
				xVar.getInstance().AddVarInt("ICE_PROCESS_STATUS", 1);
				xVar.getInstance().AddVar("ICE_PROCESS_TXT", "");
			}
		}
		// The monitor line, old_stage and the ice flags are updated on every call, even when the
		// state did not change.
		LogMachine.getInstance().SetMonitor(54, "Enable=" + enable + " Call [" + from + "]");
		old_stage = enable;
		disable_by_ice = !enable;
		try {
			if (data != null)
				for (int i = 0; i < data.size(); i++) {
					// Entries change only when xml_enable is set, and only in-use entries get a
					// new disable_by_ice value.
					if (DeviceManager.getInstance().xml_enable == true) {
						if (GetMaterialOrderHaveIce(data.get(i))) {
							String product_code = data.get(i).product_code;
							if (data.get(i).inUse) {
								data.get(i).disable_by_ice = !enable;
								__recipe_tag(data.get(i));
							}
						}
						if (data.get(i).submenu != null) {
							for (int subi = 0; subi < data.get(i).submenu.size(); subi++) {
								if (GetMaterialOrderHaveIce(data.get(i).submenu.get(subi))) {
									if (data.get(i).submenu.get(subi).inUse == true) {
										data.get(i).submenu.get(subi).disable_by_ice = !enable;
										__recipe_tag(data.get(i).submenu.get(subi));
									}
								}
							}
						}
					}
				}
		} catch (Exception ex) {
			Log.v("EXCP", Log.getStackTraceString(ex));
		}
		return ret;
	}

	private void __export_short(recipes rps, String prefix) {
		String key = prefix;
		String status = "";
		if (rps.inUse) {
			if (rps.isShow) {
				if (rps.disable) {
					xVar.getInstance().AddVar(key + ".Button", "Disable");
					status = "Disable";
				} else {
					if (rps.disable_by_ice) {
						xVar.getInstance().AddVar(key + ".Button", "Disable");
						status = "Disable";
					} else {
						xVar.getInstance().AddVar(key + ".Button", "Enable");
						status = "Enable";
					}
				}
			} else {
				if (DeviceManager.getInstance().during_test)
					Log.v("INVISI", "Productcode " + key);
				xVar.getInstance().AddVar(key + ".Button", "Invisible");
				status = "Invisible";
			}
		} else {
			if (DeviceManager.getInstance().during_test)
				Log.v("INVISI", "Productcode " + key);
			xVar.getInstance().AddVar(key + ".Button", "Invisible");
			status = "Invisible";
		}
		// The status file always gets this first result. Later passes rewrite it only in the
		// branches that call WriteFile again.
		common.WriteFile("./status/" + key, status);
		if (MachineShedule.action_discount_enable) {
			// A multiplier of 0.2 or less is treated as no discount and reset to 1, so a bad
			// setting never sells near free. Prices are truncated to int: 45.5 * 1 gives 45, and
			// 50 * 0.9 gives 45.
			if (MachineShedule.action_discount_percent_multiply <= 0.2f) MachineShedule.action_discount_percent_multiply = 1f;
			xVar.getInstance().AddVarInt(key + ".Price", (int) (GetFinalPrice(rps) * MachineShedule.action_discount_percent_multiply));
		} else {
			xVar.getInstance().AddVarInt(key + ".Price", (int) GetFinalPrice(rps));
		}
		// This second pass can override the Button written above. Layout 1 keeps the first result,
		// layout 2 decides from __menu_disable and also exports the TAG, and other layouts check
		// the cup flag first. IsOnTop entries are skipped here.
		if (rps.inUse) {
			if (rps.isShow) {
				if (!rps.IsOnTop) {
					switch (__menu_layout) {
						case 1:
							break;
						case 2:
							if (__menu_disable(rps)) {
								xVar.getInstance().AddVar(key + ".Button", "Disable");
								status = "Disable";
								common.WriteFile("./status/" + key, status);
							} else {
								xVar.getInstance().AddVar(key + ".Button", "Enable");
								status = "Enable";
								common.WriteFile("./status/" + key, status);
							}
							xVar.getInstance().AddVar(key + ".TAG", rps.__status_tag_short_curr);
							break;
						default:
							if (rps.disable_by_cup) {
								xVar.getInstance().AddVar(key + ".Button", "Disable");
							} else {
								if (rps.disable) {
									xVar.getInstance().AddVar(key + ".Button", "Disable");
								} else {
									if (rps.disable_by_ice) {
										xVar.getInstance().AddVar(key + ".Button", "Disable");
									} else {
										xVar.getInstance().AddVar(key + ".Button", "Enable");
									}
								}
							}
							break;
					}
				}
			} else {
				if (DeviceManager.getInstance().during_test)
					Log.v("INVISI", "Productcode " + key);
				xVar.getInstance().AddVar(key + ".Button", "Invisible");
				status = "Invisible";
				common.WriteFile("./status/" + key, status);
			}
		} else {
			if (DeviceManager.getInstance().during_test)
				Log.v("INVISI", "Productcode " + key);
			xVar.getInstance().AddVar(key + ".Button", "Invisible");
		}
		if (rps.submenu != null) {
			if (DeviceManager.getInstance().during_test)
				Log.v("RP-SUB", "pdsize=" + rps.submenu.size());
			if (rps.submenu.size() > 0) {
				for (int sub_i = 0; sub_i < rps.submenu.size(); sub_i++) {
					if (rps.submenu.get(sub_i).inUse) {
						if (rps.submenu.get(sub_i).isShow) {
							// The multiplier was already reset at the main entry above in this
							// same call, so submenu prices never see a value of 0.2 or less.
							if (MachineShedule.action_discount_enable) {
								xVar.getInstance().AddVarInt(rps.submenu.get(sub_i).product_code + ".Price", (int) (GetFinalPrice(rps.submenu.get(sub_i)) * MachineShedule.action_discount_percent_multiply));
							} else {
								xVar.getInstance().AddVarInt(rps.submenu.get(sub_i).product_code + ".Price", (int) GetFinalPrice(rps.submenu.get(sub_i)));
							}
							if (DeviceManager.getInstance().during_test)
								Log.v("RP-SUB", "pd=" + rps.submenu.get(sub_i).product_code + " = " + GetFinalPrice(rps.submenu.get(sub_i)));
							if (rps.submenu.get(sub_i).disable_by_cup) {
								xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Disable");
								status = "Disable";
							} else if (rps.submenu.get(sub_i).disable) {
								xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Disable");
								status = "Disable";
							} else if (rps.submenu.get(sub_i).disable_by_ice) {
								xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Disable");
								status = "Disable";
							} else {
								if (!rps.submenu.get(sub_i).isShow) {
									xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Invisible");
									status = "Invisible";
								} else {
									xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Enable");
									status = "Enable";
								}
							}
						} else {
							xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Invisible");
							status = "Invisible";
						}
					} else {
						xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Invisible");
						status = "Invisible";
					}
					common.WriteFile("./status/" + rps.submenu.get(sub_i).product_code, status);
				}
			}
		}
	}

	public void ShortExport() {
		try {
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					// Only entries whose update_flag is not 1 are exported, and the flag is then
					// set, so repeated calls skip them until the flag is cleared elsewhere.
					if (data.get(i).update_flag != 1) {
						recipes rps = data.get(i);
						// A main entry that is shown but not in use exports its first in-use
						// submenu under that submenu's product code. The flag is still set on the
						// main entry.
						if (!rps.inUse && rps.isShow && rps.submenu != null && rps.submenu.size() > 0 && rps.submenu.get(0).inUse) {
							rps = rps.submenu.get(0);
							Log.v("RP-EXP-RDR", "rps =" + rps.otherName + " rps.disable=" + rps.disable);
						}
						__export_short(rps, rps.product_code);
						data.get(i).update_flag = 1;
					}
					if (data.get(i).submenu != null) {
						for (int j = 0; j < data.get(i).submenu.size(); j++)
							if (data.get(i).submenu.get(j) != null && data.get(i).submenu.get(j).update_flag != 1) {
								__export_short(data.get(i).submenu.get(j), data.get(i).submenu.get(j).product_code);
								data.get(i).submenu.get(j).update_flag = 1;
							}
					}
				}
			}
		} catch (Exception ex) {
			LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
		}
		// Runs even when the loop threw, so sale data and the export var still go out.
		DeviceManager.getInstance().getInstanceSetting().ExportSale();
		getInstance().UpdateVar("export");
	}

	public void ExportVar() {
		if (DeviceManager.enable_counter_strike_mode)
			getInstance().GetMaterial().ExportMatToSlave();
		// Rebuilt on every export by __header_export as "state|code," pairs, e.g. "1|A01,3|B02,".
		SaveStringProductCodeOnline = "";
		int i = 0;
		try {
			for (i = 0; i < data.size(); i++) {
				recipes rps = data.get(i);
				if (!rps.inUse && rps.isShow) {
					// hidden main entry shows its first sub menu instead
					if (rps.submenu != null && rps.submenu.size() > 0 && rps.submenu.get(0).inUse) {
						rps = rps.submenu.get(0);
						if (DeviceManager.getInstance().during_test)
							Log.v("RP-EXP-RDR", "rps =" + rps.otherName + " rps.disable=" + rps.disable);
					}
				} else if (rps.inUse && rps.isShow) {
					if (DeviceManager.getInstance().during_test)
						Log.v("RP-EXP-RDR", "pd=" + rps.product_code + " ");
					if (rps.submenu != null && rps.submenu.size() > 0)
						for (int sub_i = 0; sub_i < rps.submenu.size(); sub_i++) {
							if (DeviceManager.getInstance().during_test)
								Log.v("RP-EXP-RDR", "pd=" + rps.product_code + " sub= " + sub_i);
							if (rps.submenu.get(sub_i).inUse) {
								recipes rps_sub = rps.submenu.get(sub_i);
								__header_export(rps_sub, rps_sub.product_code);
								__export_short(rps_sub, rps_sub.product_code);
								if (DeviceManager.getInstance().during_test)
									Log.v("RP-EXP-RDR", "rps =" + rps_sub.otherName + " pd= " + rps_sub.product_code + " rps.disable=" + rps_sub.disable + " isshow=" + rps_sub.isShow);
							}
						}
				}
				__header_export(rps, rps.product_code);
				__export_short(rps, rps.product_code);
				data.get(i).update_flag = 1;
			}
			DeviceManager.getInstance().getInstanceSetting().ExportSale();
			DeviceManager.getInstance().getInstanceSetting().SetExportRecipeTag(15, " export recipe");
		} catch (Exception ex) {
			// Only the first exception over the life of this instance is logged. It ends the loop,
			// but the flags below are still exported.
			if (first_error) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
				first_error = false;
			}
		}
		if (DeviceManager.enable_multi_order) {
			xVar.getInstance().AddVar("MultiPayEnableXML", "true");
		} else {
			xVar.getInstance().AddVar("MultiPayEnableXML", "false");
		}
		// Any value containing a 1 enables it, so "10" counts as enabled too.
		if (DeviceManager.getInstanceBrewSetting().GetConfigureValue("StrawGetMore").contains("1")) {
			xVar.getInstance().AddVar("StrawGetMoreState", "Enable");
		} else {
			xVar.getInstance().AddVar("StrawGetMoreState", "Invisible");
		}
	}

	private String SaveStringProductCodeOnline = "";

	private void __header_export(recipes rps, String alias) {
		if (rps.inUse) {
			if (rps.isShow) {
				if (rps.disable) {
					xVar.getInstance().AddVar(alias + ".Enable", "false");
				} else {
					xVar.getInstance().AddVar(alias + ".Enable", "true");
				}
				// State codes are 1 for shown, 2 for in use but hidden, and 3 for not in use.
				SaveStringProductCodeOnline += "1|" + rps.product_code + ",";
			} else {
				xVar.getInstance().AddVar(alias + ".Enable", "Invisible");
				SaveStringProductCodeOnline += "2|" + rps.product_code + ",";
			}
		} else {
			xVar.getInstance().AddVar(alias + ".Enable", "Invisible");
			SaveStringProductCodeOnline += "3|" + rps.product_code + ",";
		}
		if (!rps.IsOnTop) {
			xVar.getInstance().AddVar(alias + ".Self", rps.product_code);
			xVar.getInstance().AddVar(alias + ".Name", rps.name);
			xVar.getInstance().AddVar(alias + ".NameE", rps.otherName);
			xVar.getInstance().AddVar(alias + ".description", rps.Description);
			xVar.getInstance().AddVar(alias + ".descriptionE", rps.otherDescription);
		}
		LogMachine.getInstance().LogMonitor("RECP-EX2", "ONtop=" + rps.IsOnTop + " STR " + alias + " =[" + rps.name + "],[" + rps.otherName + "]");
		if (rps.uri_data != null) {
			// Expects a single "key=value" pair. "img=cup.png" exports "cup.png", while "a=b=c" or
			// a value with no "=" exports no image.
			String lstr[] = rps.uri_data.split("=");
			if (lstr.length == 2) {
				xVar.getInstance().AddVar(alias + ".image", lstr[1]);
			}
		} else {
			Log.v("EXPORT", alias + ".Name = " + rps.name + " uri_data not found.");
		}
	}

	/**
	 * A positive override price wins. Otherwise cashPrice is used, and zero or negative becomes 0.
	 * With override 0 and cash 35 it returns 35, and with override 40 it returns 40.
	 */
	public static float GetFinalPrice(recipes rp) {
		if (rp.override_cashPrice <= 0f) {
			if (rp.cashPrice <= 0f) {
				return 0f;
			}
			return rp.cashPrice;
		} else {
			return rp.override_cashPrice;
		}
	}

	/**
	 * True exactly when GetFinalPrice uses the override price.
	 */
	public static boolean GetFromProfileFinalPrice(recipes rp) {
		if (rp.override_cashPrice <= 0f) {
			return false;
		}
		return true;
	}

	public static String GetImageURI(recipes rp) {
		String r_str = "";
		if (rp.uri_data != null) {
			String lstr[] = rp.uri_data.split("=");
			if (lstr.length == 2) {
				r_str = lstr[1];
			}
		}
		return r_str;
	}

	/**
	 * The Button state is decided in order: cup, then disable, then ice.
	 */
	private void ExportShort(recipes rp, String alias) {
		String key = alias;
		if (rp.inUse) {
			if (rp.disable) {
				xVar.getInstance().AddVar(key + ".Enable", "false");
			} else {
				xVar.getInstance().AddVar(key + ".Enable", "true");
			}
		} else {
			xVar.getInstance().AddVar(key + ".Enable", "invisible");
		}
		if (rp.inUse) {
			if (rp.disable_by_cup) {
				xVar.getInstance().AddVar(key + ".Button", "Disable");
			} else {
				if (rp.disable) {
					xVar.getInstance().AddVar(key + ".Button", "Disable");
				} else {
					if (rp.disable_by_ice) {
						xVar.getInstance().AddVar(key + ".Button", "Disable");
					} else {
						xVar.getInstance().AddVar(key + ".Button", "Enable");
					}
				}
			}
		} else {
			xVar.getInstance().AddVar(key + ".Button", "Invisible");
		}
	}

	/**
	 * uri_data holds comma-separated "key=value" pairs, and the first matching key wins.
	 * "img=a.png,snd=b.wav" with key "snd" gives "b.wav". Returns "-" when the key or the data is
	 * absent.
	 */
	private String GetURIDataWithKey(recipes rp, String key) {
		if (rp.uri_data != null) {
			String[] blk_str = rp.uri_data.split(",");
			if (blk_str.length == 0) {
				String lstr[] = rp.uri_data.split("=");
				Log.v("URI-DATA", "lstr = " + lstr.length);
				if (lstr.length == 2) {
					Log.v("URI-DATA", "lstr[0] = " + lstr[0]);
					if (lstr[0].compareTo(key) == 0) {
						return lstr[1];
					}
				}
			} else {
				for (int i = 0; i < blk_str.length; i++) {
					Log.v("URI-DATA", "lstr = " + blk_str[i]);
					String lstr[] = blk_str[i].split("=");
					Log.v("URI-DATA", "lstr = " + lstr.length);
					if (lstr.length == 2) {
						Log.v("URI-DATA", "lstr[0] = " + lstr[0]);
						if (lstr[0].compareTo(key) == 0) {
							return lstr[1];
						}
					}
				}
			}
		} else {
			Log.v("RECP", key + ".Name = " + rp.name + " uri_data not found.");
		}
		return "-";
	}

	private boolean first_error = true;

	/**
	 * True when any in-use order uses mat_id, unless that order's StringParam yields an "ignore"
	 * value containing "true". A null StringParam always counts as a match.
	 */
	private boolean MaterialInRecipe(recipes rp, int mat_id) {
		boolean match = false;
		for (int j = 0; j < rp.getListCount(); j++) {
			if (rp.getListNoId(j).inUse == true) {
				if (rp.getListNoId(j).materialPathID == mat_id) {
					if (rp.getListNoId(j).StringParam == null) {
						match = true;
						break;
					} else if (!common.get_config_data(rp.getListNoId(j).StringParam, "ignore").contains("true")) {
						match = true;
						break;
					}
				}
			}
		}
		return match;
	}
   private Topping toppingData ; //topping data.
    /**
     * topping group
     */
    public  class ToppingGroup  
    {
        @SerializedName("groupID")
        public int groupID;
        @SerializedName("name")

        public String name;
        @SerializedName("Desc")

        public String desc;

        @SerializedName("otherName")
        public String otherName;

        @SerializedName("inUse")
        public boolean inUse;

        @SerializedName("idInGroup")
        public String idInGroup;

        @SerializedName("idDefault")
        public int idDefault;
        
        @SerializedName("StringParam")
        public String StringParam;
        /**
         * Transient fields are excluded from Gson serialization. These values are recomputed at
         * runtime by the show and disable passes.
         */
        /**
         * Transient, so Gson neither writes nor reads these flags; they are rebuilt at runtime and
         * start false after every load.
         */
        /**
         * Gson skips transient fields, so tpg_is_show, tpg_disable and tpg_tag_disable hold
         * runtime state only and never come from or go to JSON.
         */
        public  transient boolean tpg_is_show;
        /**
         * The transient fields are skipped by Gson in both directions. They hold only runtime
         * state and start as false or null after loading.
         */
        public  transient boolean tpg_disable;
        /**
         * Gson skips transient fields, so these are filled at runtime.
         */
        /**
         * The three transient fields are skipped by Gson, so they are never read from or written
         * to JSON. They only hold values computed at runtime, such as those refreshed by
         * ToppingGroupUpdateShow.
         */
        public  transient String tpg_tag_disable;
        
    }
	   
	/**
	 * Static, so mode 2 is turned on or off for every Recipe instance at once.
	 */
	public static boolean ToppingGroupUpdateShow2 = true;
	private int push_menu_status_task_id = -1;
	private int count_down_sent_menu_status = 70*2;
	
	/**
	 * Any configured ignore value that contains "true" counts as set.
	 */
	private boolean check_ignore_param(String str)
	{
		String ret = common.get_config_data(str, "ignore");
		if(ret.contains("true"))
			return true;
		return  false;
	}
	
	/**
	 * For each product, a match is the first in-use step on mat_id whose StringParam is null or
	 * not configured with ignore=true. Submenus are matched on their own through MaterialInRecipe,
	 * but their log tag carries the parent's step index.
	 */
	public void RecipeApplyShow( int mat_id, boolean v)
	{
		String  set_by ;
		boolean match;
		if(data!= null){
			for(int i=0;i<data.size();i++){
				set_by = ""; match = false;
				recipes rp = data.get(i);	
				for(int j=0;j<rp.getListCount();j++){
					if(rp.getListNoId(j).inUse==true)
					{
						if(rp.getListNoId(j).materialPathID==mat_id)
						{
							if(rp.getListNoId(j).StringParam==null){
								set_by += "idx="+j+",";
								match = true;
								break;
							}
							if(!(common.get_config_data(rp.getListNoId(j).StringParam,"ignore").contains("true"))){
								set_by += "idx="+j+",";
								match = true;
								break;
							}
						}
					}
				}
				if(match){
					if( DeviceManager.getInstance().during_test)
						 Log.v("MENU-SHOW", "ProD = "+data.get(i).product_code+" ---------------> " + rp.isShow);
					SetShow(rp,v,"RP["+ set_by + "] mat-id=" + mat_id);
				}
				if(rp.submenu!= null){
					for(int j=0;j<rp.submenu.size();j++){	
						if( MaterialInRecipe( rp.submenu.get(j),mat_id))
						{
							if( DeviceManager.getInstance().during_test)
								Log.v("MENU-SHOW", "SubPro = "+data.get(i).submenu.get(j).product_code+" ---------------> " + data.get(i).submenu.get(j).isShow);
							SetShow(rp.submenu.get(j),v,"subRP[" + set_by +"]mat-id=" + mat_id);							
						}						
					}				
				}
			}		
		}		
		// Toppings set isShow directly and skip the ignore check. Every topping is also flagged
		// IsOnTop on each call.
		if(toppingData ==null) return;
		//TOP
		for(int i=0;i<toppingData.toppinglist.size();i++){
			recipes rp = toppingData.toppinglist.get(i);
            rp.IsOnTop = true;
			for(int j=0;j<rp.getListCount();j++){
				if(rp.getListNoId(j).inUse==true)
				{
					if(rp.getListNoId(j).materialPathID==mat_id)
					{
						rp.isShow = v;
					}
				}
			}		
		}
	}

    /**
     * In the default mode, a group is shown unless one of its toppings is hidden. In mode 2, which
     * is enabled by enable-mode containing "2" and only while ToppingGroupUpdateShow2 is true, a
     * group is shown if at least one topping other than the ignore-check id is shown. Topping ids
     * with no matching topping are skipped in both modes.
     */
    public  void ToppingGroupUpdateShow()
    {
        boolean mode2=false;
        for(int i=0;i<toppingData.toppingGroups.size();i++)
        {
            ToppingGroup tp = toppingData.toppingGroups.get(i);
            // Resetting to shown first means that a group whose id array is null stays shown in
            // both modes.
            tp.tpg_is_show = true;
            mode2 = false;
            if(ToppingGroupUpdateShow2 == true){
                if(tp.StringParam != null ){
                    if(common.get_config_data(tp.StringParam,"enable-mode").contains("2"))
                    {
                        LogMachine.getInstance().LogMon("RP-TOP", "Found mode2 "+tp.otherName);
                        mode2 = true;
                    }
                }
            }
            int [] tpid = group_to_int_array(tp);
            if(!mode2)
            {
                if(tpid!= null)
                {
                    if(tpid.length > 0)
                    {                  
                        for(int j=0;j<tpid.length;j++)
                        {
                            recipes rp =  GetToppingListByID(tpid[j]);
                            if(rp != null)
                            {
                                // Toppings configured with pending_show_and_disable containing
                                // "false" never hide their group.
                                if(common.get_config_data(rp.StringParam,"pending_show_and_disable").contains("false"))
                                    continue;
                                if(rp.isShow == false)
                                {
                                    tp.tpg_is_show = false;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                // mode new
                if(tpid != null)
                {
                    boolean and_have_is_show_true = false;
                    int id_ignore_check = common.get_config_data_int(tp.StringParam, "ignore-check", -1);
                    LogMachine.getInstance().LogMon("RP-TOP", "ignore-id="+id_ignore_check);
                    if(tpid.length  > 0 )
                    {
                        for(int j=0;j<tpid.length;j++)
                        {
                            if(id_ignore_check == tpid[j])
                                continue;
                            recipes rp =  GetToppingListByID(tpid[j]);
                            if(rp != null)
                            {
                                if(rp.isShow == true)
                                {                               
                                    LogMachine.getInstance().LogMon("RP-TOP", "have show id "+rp.id);
                                    and_have_is_show_true = true;
                                    break;
                                }
                            }
                        }
                    }
                    // In mode 2, an empty id array or a group with every topping hidden ends up
                    // hidden.
                    if(and_have_is_show_true)
                        tp.tpg_is_show = true;
                    else
                        tp.tpg_is_show = false;

                }

            }
        }

    }
    
	/**
	 * Does nothing when enable_mat_auto_open_close is off.
	 */
	public void RecipeAllShow()
	{
       if(DeviceManager.enable_mat_auto_open_close == false){
                return;
        }
       if(data != null){
        for(int i=0;i<data.size();i++){
			SetShow(data.get(i),true,"AllShow");
			if(data.get(i).submenu != null){
               for(int isub=0;isub< data.get(i).submenu.size();isub++)
               {            	   
            	  SetShow(data.get(i).submenu.get(isub),true,"AllShow.");
               }
			}
        }
    }

       if(toppingData.toppinglist!= null)
       {
           for(int i=0;i<toppingData.toppinglist.size();i++){
               SetShow(toppingData.toppinglist.get(i),true,"RecipeAllShow");
           }           

       }

	}
    /**
     * A product with no in-use steps is taken out of use. Submenus are not checked.
     */
    public void RecipeCheckOrder()
    {
        recipes rps;
        for(int i=0;i<data.size();i++){
            rps =  data.get(i);
            int count = rps.getListCountInUseCount();
            if(count == 0){
                rps.inUse = false;
                Log.v("RP-ORDER","Product-code="+rps.product_code);
            }
        }
    }
	/**
	 * Clears every disable flag and status tag on products and submenus, so that a following
	 * disable pass starts from scratch. Toppings are re-enabled only when
	 * topping_can_follow_material_disable is set.
	 */
	public void RecipeSetMaterialAllEnable()
	{
       if(data != null){
        for(int i=0;i<data.size();i++){
        	recipes rp =  data.get(i);
        	rp.disable = false;
            rp.__status_tag = "";
            rp.__status_tag_short_curr = "";
            if(data.get(i).submenu != null){
                for(int j=0;j< data.get(i).submenu.size();j++)
                {
                    recipes rps = data.get(i).submenu.get(j);
                    rps.disable = false;
                    rps.__status_tag = "";
                    rps.__status_tag_short_curr = "";
                }
            }
        }
    }
       else
       {
           LogMachine.getInstance().AddLog("RECP", "error " );
       }
       if(DeviceManager.topping_can_follow_material_disable && toppingData != null)
       {
           for(int m =0;m<toppingData.toppinglist.size();m++){
        	   recipes rp = toppingData.toppinglist.get(m);
               rp.disable = false;
           }
       }
	}
    /**
     * Sets update_flag to 4 when disable, disable_by_ice or the short status tag differs from the
     * snapshot taken on the previous call. It then stores the new snapshot.
     */
    private void __recipe_tag(recipes rp)
    {
        if(rp.__previse_disable != rp.disable)
            rp.update_flag = 4;

        if(rp.__previse_disable_by_ice != rp.disable_by_ice)
            rp.update_flag =4;

        rp.__previse_disable_by_ice = rp.disable_by_ice;
        rp.__previse_disable = rp.disable;

        // compareTo throws when the previous short tag is null. The catch logs this, and the flags
        // set above are kept.
        try {
            if( (rp.__status_tag_short_curr != null)||(rp.__status_tag_short_curr != null))
            {
                if(rp.__status_tag_short_curr.compareTo(rp.__status_tag_short_prev)!= 0)
                {
                    LogMachine.getInstance().LogMon("RP-STS", rp.product_code + " ["+rp.__status_tag_short_prev+"]to["+rp.__status_tag_short_curr+"]" );
                    rp.__status_tag_short_prev = rp.__status_tag_short_curr;
                    rp.update_flag = 4;
                }
            }
        }
        catch (Exception ex)
        {
            Log.v("EXCP",Log.getStackTraceString(ex));
        }

    }
    /**
     * Run after the disable passes so that each product and submenu whose state changed gets
     * update_flag 4.
     */
    public void RecipeCheckFlag()
    {
        if(data != null){
            for(int i=0;i<data.size();i++){
                recipes rp = data.get(i);
                __recipe_tag(rp);
                if( rp.submenu != null)
                {
                    for(int j=0;j< rp.submenu.size();j++)
                    {
                        __recipe_tag(rp.submenu.get(j));
                    }
                }
            }
        }
        else
        {
            LogMachine.getInstance().AddLog("","NULL;");
        }

    }
    /**
     * Returns "nUll" for null input. Removing CR and LF keeps a name on one log line.
     */
    public static String __name_remove_enter(String str)
    {
        if(str == null)
            return "nUll";
        String ret = str.replace("\n", "").replace("\r", "");
        return ret;
    }
    /**
     * Returns "nUll" for null input. Line breaks become the literal two-character escapes.
     */
    public static String __name_reform_enter(String str)
    {
        if(str == null)
            return "nUll";
        String ret = str.replace("\n", "\\n").replace("\r", "\\r");
        return ret;
    }
    /**
     * Applies the same matching rules as RecipeSetMaterialDisable to a single submenu entry. ttt
     * is appended without a separator. Returns true if any step matched.
     */
    private boolean __receip_set_material_disable(recipes rp,String tag,int MaterialID,String ex,String ttt)
    {
        boolean ret = false;
        for(int j=0;j< rp.getListCount();j++)
        {

            if(ex != null){
                if(rp.getListNoId(j).inUse==true)
                {
                    if(rp.getListNoId(j).materialPathID==MaterialID)
                    {
                        if( DeviceManager.getInstance().during_test)
                             Log.v(tag, "#Menu Found ["+ex +"]"+__name_remove_enter(rp.otherName)+" # "+rp.product_code+" order= "+j);
                        if(ex.contains("mix")&& rp.getListNoId(j).stirtime > 0)
                        {
                            ret = true;
                            rp.disable = true;
                            rp.update_flag =3;
                            rp.__status_tag += ttt;
                        }
                    }
                }
            }
            else
            {
                if(rp.getListNoId(j).inUse==true)
                {
                    if(rp.getListNoId(j).materialPathID==MaterialID)
                    {
                    if( check_ignore_param(rp.getListNoId(j).StringParam))
                    {
                        continue;
                    }
                     if( DeviceManager.getInstance().during_test)
                         Log.v(tag, "#Menu Found "+__name_remove_enter(rp.otherName)+" # "+rp.product_code+" order= "+j);
                        ret = true;
                        rp.disable = true;
                        rp.update_flag =3;
                        rp.__status_tag += ttt;
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Only the first submenu entry is consulted.
     */
    public static boolean __submenu_0_inuse(recipes rp)
    {
        if(rp.submenu != null)
        {
            if(rp.submenu.size() > 0)
            {
                if(rp.submenu.get(0).inUse == true)
                {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Marks products as disabled when an in-use step uses MaterialID. With ex set, only steps that
     * stir (stirtime > 0) count, and only when ex contains "mix". With ex null, every matching
     * step counts unless its StringParam is configured with ignore=true. The tags are appended, so
     * RecipeSetMaterialAllEnable must run first or the tags keep growing.
     */
    public boolean RecipeSetMaterialDisable(int MaterialID,String ex,String tag,String tag_s)
	{
        boolean ret = false;
        if( DeviceManager.getInstance().during_test)
            Log.v("MAT-DIS-LIST", "=============== Material mat_id="+MaterialID+" ex= "+ ex);
		for(int i=0;i<data.size();i++)
        {
			recipes rp = data.get(i);
            try {
                if(rp.inUse)
                {
                    for(int j=0;j< rp.getListCount();j++){

                        if(ex != null){
                            if(rp.getListNoId(j).inUse==true)
                            {

                                if(rp.getListNoId(j).materialPathID==MaterialID)
                                {
                                    if( DeviceManager.getInstance().during_test)
                                        Log.v("MAT-DIS-LIST", "1Menu Found ["+ex +"]"+__name_remove_enter(rp.otherName)+" # "+rp.product_code + " order= "+j);

                                    if(ex.contains("mix")&& rp.getListNoId(j).stirtime > 0)
                                    {
                                        ret = true;
                                        rp.disable = true;
                                        rp.update_flag =3;
                                        rp.__status_tag += tag + "|";
                                        if(tag_s != null)
                                        {
                                            if(tag_s.length() >0)
                                                rp.__status_tag_short_curr += tag_s+ "|";
                                        }
                                    }
                                }
                                else{
                                    // With "hot=disable", a bean channel disables every in-use
                                    // step that has a water yield, even though the step is on
                                    // another material.
                                    if(( ex.contains("hot=disable"))&&
                                            (rp.getListNoId(j).wateryield>0)&&
                                            (rp.getListNoId(j).inUse==true)&&
                                            (Material.IsBeanChannel(MaterialID) == true)
                                            )
                                    {
                                        ret = true;
                                        rp.disable = true;
                                        rp.update_flag =3;
                                        rp.__status_tag += tag + "|";
                                        if(tag_s != null)
                                        {
                                            if(tag_s.length() >0)
                                                rp.__status_tag_short_curr += tag_s+ "|";
                                        }
                                    }
                                }
                            }

                        }
                        else{
                            if(rp.getListNoId(j).inUse==true)
                            {
                                if(rp.getListNoId(j).materialPathID==MaterialID)
                                {
                                    if( check_ignore_param(rp.getListNoId(j).StringParam))
                                    {
                                        continue;
                                    }
                                    if( DeviceManager.getInstance().during_test)
                                        Log.v("MAT-DIS-LIST", "2Menu Found "+__name_remove_enter(rp.otherName)+" # "+rp.product_code+" order= "+j);
                                    ret = true;

                                    rp.disable = true;
                                    rp.update_flag =3;
                                    rp.__status_tag += tag + "|";
                                    if(tag_s != null)
                                    {
                                        if(tag_s.length() >0)
                                            rp.__status_tag_short_curr += tag_s+ "|";
                                    }
                                }
                            }
                        }

                    }
                }

                // Submenus are scanned even when the parent product is not in use.
                if(rp.submenu != null)
                {

                    for(int k=0;k< rp.submenu.size();k++)
                    {
                        recipes rpsub = rp.submenu.get(k);
                        if(rpsub != null)
                        {
                            if( DeviceManager.getInstance().during_test)
                                Log.v("MAT-DIS-LIST", "\tsub="+rp.submenu.size()+ " inuse="+rp.inUse);
                            if(rpsub.inUse == true){
                                ret = __receip_set_material_disable(rpsub,"MAT-DIS-LIST-SUB", MaterialID, ex, tag);
                            }
                        }
                    }

                }
            }catch(Exception excp)
            {
    				 LogMachine.getInstance().LogMon("EXCP",Log.getStackTraceString(excp));
            }
		}
        if( DeviceManager.getInstance().during_test)
            Log.v("MAT-DIS-LIST", "=======================================");

		return ret;
	}

	/**
	 * __status_tag is reset on every topping on each call. It holds only this material, while
	 * disable stays set until it is cleared elsewhere.
	 */
	public  boolean ToppingSetMaterialDisable(int MaterialID,String ex)
	{
		boolean ret = false;
		for(int i=0;i<toppingData.toppinglist.size();i++){
               recipes rp = toppingData.toppinglist.get(i);
               rp.__status_tag = "";
               if(rp.inUse)
               {			
            	   for(int j=0;j< rp.getListCount();j++){
            		   if(ex != null){
            			   if(rp.getListNoId(j).inUse==true){
                               if(rp.getListNoId(j).materialPathID==MaterialID)
                               {
                            	   Log.v("MAT-DIS","ontop Found ["+ex+"]"+__name_remove_enter(rp.otherName)+" order= "+j);
                                    if(ex.contains("mix")&& rp.getListNoId(j).stirtime > 0){
                                    ret = true; 
                                    rp.disable=true;
                                    rp.__status_tag = "["+MaterialID+"]";
                                     }
                               }
            			   }
                       }
                       else{
                          if(rp.getListNoId(j).inUse==true){
                                if(rp.getListNoId(j).materialPathID==MaterialID)
                                {
                                    Log.v("MAT-DIS","ontop Found "+__name_remove_enter(rp.otherName)+" order= "+j);
                                ret = true;
                                rp.disable=true;
                                rp.__status_tag = "["+MaterialID+"]";
                                }
                         }
                       }
            	   }
               }		                    
		}
        // A group is disabled if any counted topping is disabled. The tag starts as "-" and
        // records only the first disabled topping.
        for(int i=0;i<toppingData.toppingGroups.size();i++)
        {
            ToppingGroup tp = toppingData.toppingGroups.get(i);
            tp.tpg_disable = false;
            tp.tpg_tag_disable ="-";
            int [] tpid = group_to_int_array(tp);
            if(tpid!= null)
            {
                if(tpid.length > 0)
                {
                    for(int j=0;j<tpid.length;j++)
                    {
                        recipes rp =  GetToppingListByID(tpid[j]);
                        if(rp != null)
                        {
                            if(common.get_config_data(rp.StringParam,"pending_show_and_disable").contains("false"))
                                continue;
                            if(rp.disable == true)
                            {
                                tp.tpg_disable = true;
                                tp.tpg_tag_disable += rp.id+"["+rp.__status_tag_short_curr+"]["+rp.product_code+"],";
                                break;
                            }
                        }
                    }
                }
            }
        }
		return ret;
	}
	public recipes getNewRecipe()
	{
		return new recipes();
	}
	public recipeList getNewRecipeList()
	{
		return new recipeList();
	}

    public void Trick()
	{
		mat.MaterialTrick();
        if(DeviceManager.enable_profile)
        {
            boolean change = false;
            if( data!= null)
            {
                for(int i=0;i<data.size();i++){
                    recipes rps = data.get(i);
                    if(CalculatePrice(rps)) change=true;
                    // The walk stops at the first null returned by getSubMenu, not at a size.
                    for(int j=0;rps.getSubMenu(j)!=null;j++){
                       recipes rps_sub = rps.getSubMenu(j);
                       if(CalculatePrice(rps_sub)) change=true;
                    }
                }
                for(int i=0;i<toppingData.toppinglist.size();i++){
                    recipes rps = toppingData.toppinglist.get(i);
                    if(CalculatePrice(rps)) change=true;
                }
                if( change ) {
                    DeviceManager.getInstance().SetExportVarTimeOutExt(1,"Export by price");
                }
            }

            // The first menu push happens after 140 calls of Trick, and later pushes after every
            // 600 calls. The file is written and pushed only when its content differs from
            // SaveStringProductCodeOnline.
            if( count_down_sent_menu_status > 0)
            {
                count_down_sent_menu_status--;
                if(count_down_sent_menu_status == 0)
                {
                    String str_cmp = common.ReadFile("../save_last_product_code");
                    if( str_cmp.compareTo(SaveStringProductCodeOnline) != 0 )
                    {
                        common.WriteFile("../save_last_product_code",SaveStringProductCodeOnline);
                        String stationID = DeviceManager.getInstance().getInstanceSetting().getStationID();
                        String cmd = DeviceManager.getInstance().getCommandPushFile("/mnt/sdcard/", "save_last_product_code", "product_code","menu_"+stationID+".txt");
                        // -1 means no push task is pending. A new push is not started while an
                        // earlier one is still tracked.
                        if( push_menu_status_task_id == -1)
                            push_menu_status_task_id = DeviceManager.getInstance().ExeCmd(cmd);
                    }
                    count_down_sent_menu_status = 600;
                }
            }

            // The task id is cleared only once the task reports done, which allows the next push
            // to start.
            if( push_menu_status_task_id > 0)
            {
                if( DeviceManager.getInstance().CheckTaskDone(push_menu_status_task_id))
                {
                    DeviceManager.getInstance().ResetTask(push_menu_status_task_id);
                    push_menu_status_task_id = -1;
                }
            }
        }
	}
    /**
     * Folds price_value into override_cashPrice. For example {30, -5, -2} gives 23, and {30, -5,
     * 40} gives 40. A total of zero or below gives 0. Returns true only when the result differs
     * from the value stored by the previous call, so repeated calls with unchanged data report no
     * change.
     */
    private boolean CalculatePrice(recipes rps)
    {
        float vf=0.0f;
        if(rps.price_value ==null )
            return false;
        // a positive entry sets the price, non-positive entries adjust it
        for(int i=0;i<rps.price_value.length;i++)
        {
            if(rps.price_value[i] <=0.0f )
                vf += rps.price_value[i];
            else
                vf = rps.price_value[i];
        }
        if( vf> 0.0f )
            rps.override_cashPrice = vf;
        else
            rps.override_cashPrice = 0.0f;

        // Exact float comparison is enough here because both sides come from the same computation
        // on the same inputs.
        if( rps.__override_cashPrice == rps.override_cashPrice)
            return false;
        rps.__override_cashPrice = rps.override_cashPrice;
        return true;
    }
    /**
     * True if any in-use step uses a cup material.
     */
    public  boolean checkOrderCup(recipes rp)
    {
        for(int j=0;j<rp.getListCount();j++) {
            if (rp.getListNoId(j).inUse == true)
            {
                if (Material.IsMaterialID_CUP(rp.getListNoId(j).materialPathID) == true) {
                    return true;
                }
            }
        }
        return false;
    }
    public  boolean checkOrderHaveMaterialID(recipes rp,int mat_id)
    {
        for(int j=0;j<rp.getListCount();j++) {
            if (rp.getListNoId(j).inUse == true)
            {
               if ( mat_id == rp.getListNoId(j).materialPathID) {
                    return true;
               }
            }
        }
        return false;
    }
    /**
     * Returns the material id of the first in-use straw step, or -1 if there is none.
     */
    public  int checkOrderStraw(recipes rp)
    {
        for(int j=0;j<rp.getListCount();j++) {
            if (rp.getListNoId(j).inUse == true)
            {
                if (Material.IsMaterialID_STRAW(rp.getListNoId(j).materialPathID) == true) {
                    return rp.getListNoId(j).materialPathID;
                }
            }
        }
        return -1;
    }
    /**
     * Counts in-use ice steps. These counted steps are the positions that GetOrderICEValue
     * accepts.
     */
    public  int GetCountOrderICE(recipes rp)
    {
        int c =0;
        for(int j=0;j<rp.getListCount();j++) {
            if (rp.getListNoId(j).inUse == true) {
                if (Material.IsMaterialID_ICE(rp.getListNoId(j).materialPathID) == true) {
                    c++;
                }
            }
        }
        return c;
    }
    /**
     * idx_of_recipe is a 1-based position among in-use ice steps only. For example, 2 returns
     * waterCold of the second in-use ice step. Zero, a negative value or a position past the last
     * ice step returns 0.
     */
    public  int GetOrderICEValue(recipes rp,int idx_of_recipe)
    {
        int c =0;
        for(int j=0;j<rp.getListCount();j++) {
            if (rp.getListNoId(j).inUse == true) {
                if (Material.IsMaterialID_ICE(rp.getListNoId(j).materialPathID) == true) {
                    idx_of_recipe--;
                    if( idx_of_recipe == 0)
                        return rp.getListNoId(j).waterCold;
                }
            }
        }
        return c;
    }
    /**
     * Returns the material id of the first in-use cup step, or -1 if there is none.
     */
    public  int GetMaterialOrderCup(recipes rp)
    {

        for(int j=0;j<rp.getListCount();j++) {
            if (rp.getListNoId(j).inUse == true &&
                    (Material.IsMaterialID_CUP(rp.getListNoId(j).materialPathID) == true)) {
                return rp.getListNoId(j).materialPathID;
            }
        }
        return -1;
    }

	/**
	 * Steps with inUse false are ignored, even if they hold ice.
	 */
	public boolean GetMaterialOrderHaveIce(recipes rp){
		int j;
		for(j=0;j<rp.getListCount();j++){
			if(rp.getListNoId(j).inUse){
				if(	Material.IsMaterialID_ICE(rp.getListNoId(j).materialPathID) ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * offset selects the nth in-use match, counting from 0; null when fewer matches exist.
	 */
	public recipeList GetFindMaterialIDInOrder(recipes rp,
			int mat_id, int offset) {
		int j;

		// A blender ID never matches here; use find_material_in_order for it.
		if( Material.IsBlenderID(mat_id) ) {
			return null; // Blender is not material
		}

		for(j=0;j<rp.getListCount();j++){
			if(rp.getListNoId(j).inUse){
				if( mat_id == rp.getListNoId(j).materialPathID ){
					if(offset==0){
						return rp.getListNoId(j);
					}else{
						offset--;
					}

				}

			}
		}
		return null;
	}

	/**
	 * Writes only the fields it combines and returns true if at least one of them was written.
	 */
	public boolean CombineRecipe(recipeList rp1, recipeList rp2, recipeList outs) {
		int v1;
		boolean ret = false;
		Log.v("RECP-COMBINE", ">>>[" + rp1.StringParam + "]," + rp1.powderGram + "," + rp2.powderGram + "," + rp1.syrupGram + "," + rp2.syrupGram );
		if(rp1.StringParam!=null && rp2.powderGram != 0) {
			// scale the powder of rp2 by the configured factor instead of adding
			if (common.get_config_data(rp1.StringParam, "use-multi").contains("true")) {
				float vf = common.get_config_data(rp1.StringParam, "value", 1.0f);
				// A factor of exactly 1.0 leaves ret false, so the plain addition below runs
				// instead.
				if (vf != 1.0f) {
					float v = (vf * rp2.powderGram);
					// The cast binds before the multiply, so this truncates v to a whole gram: vf
					// 1.5 and powderGram 7 give v 10.5, then (10 * 10) / 10 = 10.
					v1 = ((int) v * 10) / 10;
					float v0 = v1;
					if (v0 < 0) {
						v0 = 0;
					}
					Log.v("RECP-COMBINE", "Powder Gram " + vf + " * " + rp2.powderGram + " ==> " + v0);
					outs.powderGram = (int) v0;
					ret = true;
				}
			}
		}

		// Adds only when both sides carry powder and scaling did not already set it; otherwise
		// outs.powderGram keeps whatever it held.
		if( rp1.powderGram != 0 && rp2.powderGram != 0 && ret == false ) {
			v1 = rp1.powderGram + rp2.powderGram;
			if (v1 < 0) {
				v1 = 0;
			}
			Log.v("RECP-COMBINE", "Powder Gram 1= " + rp1.powderGram + " 2= " + rp2.powderGram + " ==> " + v1);
			outs.powderGram = v1;
			ret = true;
		}

		if( rp1.syrupGram != 0 && rp2.syrupGram != 0) {
			v1 = rp1.syrupGram + rp2.syrupGram;
			if (v1 < 0) {
				v1 = 0;
			}
			Log.v("RECP-COMBINE", "Syrup Gram 1= " + rp1.syrupGram + " 2= " + rp2.syrupGram + " ==> " + v1);
			outs.syrupGram = v1;
			ret = true;
		}
		return ret;
	}

	/**
	 * The stir time is always summed and clamped at 0; water is either summed per channel or moved
	 * from rp1 according to the "subtract" setting.
	 */
	public boolean CombineRecipeBinderID(recipeList rp1, recipeList rp2, recipeList outs) { // only blender ID
		int v1;
		int v_sub;
		v1 = rp1.stirtime + rp2.stirtime;
		if( v1 < 0 ){
			v1 = 0;
		}
		LogMachine.getInstance().AddLog("RP-COM","Mix  1= " + rp1.stirtime + " 2= " + rp2.stirtime + " ==> " + v1);
		outs.stirtime = v1;
		// Both halves use integer division, so an odd amount loses one unit: rp1 hot 5 with rp2
		// hot 100, cold 50 gives 102 and 52. If rp2 has neither hot nor cold water, outs water is
		// left unchanged.
		if(common.get_config_data(rp1.StringParam,"subtract").contains("both")) {
			// add the hot water of rp1 to rp2, split between hot and cold when both are used
			v_sub = rp1.wateryield;
			if( rp2.waterCold > 0 && rp2.wateryield > 0 ){
				outs.wateryield = rp2.wateryield +(rp1.wateryield/2);
				outs.waterCold = rp2.waterCold + (v_sub / 2);
				LogMachine.getInstance().AddLog("RP-COM","subt-both "+ rp2.wateryield + "," + rp2.waterCold +" ==> "+ outs.wateryield + "," + outs.waterCold );
			}else if( rp2.wateryield > 0 ){
				outs.wateryield = rp2.wateryield +(v_sub);
				LogMachine.getInstance().AddLog("RP-COM","subt-both1 "+ rp2.wateryield + " ==> " + outs.wateryield  );
			}else if( rp2.waterCold > 0 ){
				outs.waterCold = rp2.waterCold + (v_sub);
				LogMachine.getInstance().AddLog("RP-COM","subt-both2 "+ rp2.waterCold +" ==> "+ outs.waterCold );
			}
		}else{
			v1 = rp1.waterCold + rp2.waterCold;
			if( v1 < 0 ){
				v1 = 0;
			}
			LogMachine.getInstance().AddLog("RP-COM","WaterC  1= " + rp1.waterCold + " 2= " + rp2.waterCold + " ==> " + v1);
			outs.waterCold = v1;

			v1 = rp1.wateryield + rp2.wateryield;
			if( v1 < 0 ){
				v1 = 0;
			}
			LogMachine.getInstance().AddLog("RP-COM","WaterH  1= " + rp1.wateryield + " 2= " + rp2.wateryield + " ==> " + v1);
			outs.wateryield = v1;

		}
		return true;
	}

	public recipeList find_material_in_order(recipes rp, int mat_id, int offset ){
		int j;
		for(j=0;j<rp.getListCount();j++){
			if(rp.getListNoId(j).inUse){
				if( mat_id == rp.getListNoId(j).materialPathID ){
					if(offset ==0) {
						return rp.getListNoId(j);
					}else{
						offset--;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first in-use blender step with a positive speed, or null.
	 */
	public recipeList find_material_order_blind_with_speed(recipes rp){
		int j;
		for(j=0;j<rp.getListCount();j++){
			if( Material.BlenderID == rp.getListNoId(j).materialPathID ){
				if( rp.getListNoId(j).inUse ){
					if( rp.getListNoId(j).blenderSpeed > 0 ){
						return rp.getListNoId(j);
					}
				}
			}
		}
		return null;
	}

	/**
	 * The flags are set before storing, so a replaced entry and an appended one end up the same.
	 */
	private void AddTopping(recipes rp){
		recipes rptp = GetToppingListByID(rp.id);
		rp.inUse = true;
		rp.isShow = true;
		rp.useGram = true;
		if(rptp==null){
			toppingData.toppinglist.add(rp);
		}else{
			SetToppingListByID(rp.id,rp);
		}
	}
	public	ToppingGroup				tp_close_group;
	private boolean						toppingLoaded = false;

	public Topping GetToppingData(){
		return toppingData;
	}

	public void LoadToppingSetting(String str) {
		try{
			Log.v("CFE-CTL-TP", "LoadToppingSetting\r\n" + str + "\r\n\r\n");
			GsonBuilder gb = new GsonBuilder();
			@SuppressWarnings("rawtypes")
			Type at = new TypeToken<Topping>() {}.getType();
			// On a parse error toppingData keeps its earlier value and toppingLoaded becomes
			// false.
			this.toppingData = gb.create().fromJson(str, at);
			toppingLoaded = true;
			Log.v("CFE-CTL-TP", "toppingLoaded true");
		}catch (Exception ex){
			Log.v("EXCP","toppingLoaded ",ex);
			toppingLoaded = false;
		}
		// Older settings without groups get one default group that holds topping ids 1 to 6.
		if( toppingData.toppingGroups == null ){
			toppingData.toppingGroups = new ArrayList<>();
			ToppingGroup gp = new ToppingGroup();
			gp.groupID = 1;
			gp.name = "Powder Sugar";
			gp.desc = "lin fast dissolving sugar";
			gp.inUse = true;
			gp.idInGroup = "1,2,3,4,5,6";
			toppingData.toppingGroups.add(gp);
		}

		this.InitToppingSelect();

	}

	public String buildToppingSetting() {
		GsonBuilder gb = new GsonBuilder();
		@SuppressWarnings("rawtypes")
		Type at = new TypeToken<Topping>() {}.getType();
		String str = gb.create().toJson(this.toppingData, at);
		Log.v("CFE-CTL-TP", "toppingData = " + this.toppingData.toppinglist.size() + " config= " + str );
		return str;
	}
	public void InitToppingSetting() {
		this.toppingData = new Topping();
		Log.v("CFE-CTL-TP", "Init topping.");
		this.toppingData.toppinglist = new ArrayList<>();
	}

	public static String[]					topping_name;
	public static String[]					topping_id;
	public static	int[]					__topping_id;
	public static int max_choice = 32;

	public recipes GetToppingListByID(int id){
		for (int i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			if(rp!=null){
				if( rp.id == id ){
					return rp;
				}
			}
		}
		return null;
	}
	private boolean SetToppingListByID(int id ,recipes rp_in){
		for (int i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			if(rp!=null){
				if( rp.id == id ){
					this.toppingData.toppinglist.set(i,rp_in);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Replaces the entry with the same id, or appends when none exists; false means it appended.
	 */
	private boolean __set_topping_by_id(int id ,recipes rp_in){
		for (int i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			if(rp!=null){
				if( rp.id == id ){
					this.toppingData.toppinglist.set(i,rp_in);
					return true;
				}
			}
		}
		this.toppingData.toppinglist.add(rp_in);
		return false;
	}
	public ToppingGroup GetToppingGroupListByID(int id ){
		// Group 0 is the "off" group built in InitToppingSelect, and it stays null until that has
		// run.
		if( id == 0 ) return tp_close_group;
		for (int i = 0; i < this.toppingData.toppingGroups.size(); i++) {
			ToppingGroup tp = this.toppingData.toppingGroups.get(i);
			if( tp.groupID == id ){
				return tp;
			}
		}
		if(	DeviceManager.getInstance().during_test )
		{
			LogMachine.getInstance().AddLog("GP-TOP","GPID=" + id + " not found");
		}
		return null;
	}

	public String[] GetToppingNameInGroup( ToppingGroup tg ){
		// With no usable group this returns a single "???" entry.
		String str_id[] = {"???"};
		int tpid[] = group_to_int_array(tg);
		if( tpid == null ) return str_id;
		if( tpid.length <= 0 ) return str_id;
		str_id = new String[tpid.length];

		for(int i=0;i<tpid.length;i++){
			recipes rp = GetToppingListByID(tpid[i]);
			if( rp == null ){
					if(	DeviceManager.getInstance().during_test )
					{
						LogMachine.getInstance().AddLog("GP-TOP","ID=" + tpid[i] + " not found");
					}
				continue;
			}
			// Slots whose topping is not found stay null.
			str_id[i] = rp.name;
		}
		return str_id;
	}

	public int[] GetToppingIDInGroup( ToppingGroup tg ){
		int id[] = {0};
		int tpid[] = group_to_int_array(tg);
		if( tpid == null ) return id;
		if( tpid.length <= 0 ) return id;
		id = new int[tpid.length];

		// A slot is 0 when its topping is missing, disabled or not shown, so the array keeps the
		// same length and order as idInGroup.
		for(int i=0;i<tpid.length;i++){
			recipes rp = GetToppingListByID(tpid[i]);
			if( rp == null ) {
				id[i] = 0;
				continue;
			}
			if( rp.disable ) {
				id[i] = 0;
				continue;
			}
			if(!rp.isShow){
				id[i] = 0;
				continue;
			}
			id[i] = rp.id;
		}
		return id;
	}
	public int get_index_topping_id(int[] id_list, int target_id){ // find index return -1 if error
		for (int i=0;i<id_list.length;i++){
			if(	DeviceManager.getInstance().during_test ) {
				Log.v("TOP-ID-INDEX","i="+i+" id="+id_list[i] + " id="+ target_id );
			}
			if(id_list[i] == target_id){
				return i;
			}
		}
		return -1;
	}
	public int GetToppingDefaultIDInGroup( ToppingGroup tg    ){
		int id = -1;
		int tpid[] = group_to_int_array(tg);
		if( tpid == null ) return id;
		if( tpid.length <= 0 ) return id;

		for(int i=0;i<tpid.length;i++){
			recipes rp = GetToppingListByID(tpid[i]);
			int id1 = rp.id;
			int idDefault = tg.idDefault;
		}
		return id;
	}
	public ToppingGroup CreateToppingGroupID( int id ) {
		ToppingGroup v = new ToppingGroup();
		v.groupID = id;
		return v;
	}
	public ToppingGroup GetToppingGroupListByStringID(String str_id ){
		// Matches by decimal text, so "07" does not find group 7.
		String sid = ""+str_id;
		for (int i = 0; i < this.toppingData.toppingGroups.size(); i++) {
			ToppingGroup tp = this.toppingData.toppingGroups.get(i);
			String ss = ""+tp.groupID;
			if( ss.compareTo(sid) == 0 ){
				return tp;
			}
		}
		Log.v("RECP","ERROR toppingGroup not found = " + str_id);
		return null;
	}
	/**
	 * Null for a null group or null idInGroup. An entry that fails to parse stays 0, so "1,,2"
	 * gives {1, 0, 2}.
	 */
	static public int[] group_to_int_array( ToppingGroup gpr ){
		int v[] = null;
		if(gpr!=null){
			if( gpr.idInGroup != null ){
				String[] stra = gpr.idInGroup.split(",");
				v = new int[stra.length];
				for(int i=0;i<stra.length;i++){
					try{
						v[i] = Integer.parseInt(stra[i]);
					}catch(Exception ex ){
						Log.v("EXCP",Log.getStackTraceString(ex));
					}
				}
			}
		}
		return v;
	}

	/**
	 * An index past the end always appends at the current size, not at idx: with 3 entries, idx 5
	 * adds id 6 at index 3.
	 */
	public recipes GetToppingListByIndex(int idx){
		if( idx < this.toppingData.toppinglist.size() ){
			return this.toppingData.toppinglist.get(idx);
		}
		recipes tpl= new recipes();
		Log.v("TOPP", "Add new tpl ");
		tpl.id = idx+1;
		recipeList l1 = new recipeList();
		tpl.recipelist = new ArrayList<>();
		tpl.recipelist.add(l1);
		this.toppingData.toppinglist.add(tpl);
		return tpl;
	}
	public void InitToppingSelect() {
		String s1;
		String s2;
		int j;
		int i;

		tp_close_group = new ToppingGroup();
		tp_close_group.tpg_is_show = true;
		tp_close_group.tpg_disable = false;
		tp_close_group.idInGroup = "0";
		tp_close_group.groupID = 0;
		tp_close_group.otherName = " disable ";
		tp_close_group.name = " ปิด ";
		tp_close_group.inUse = true;
		// Also resets max_choice; slot 0 holds the "off" choice, so the groups must number fewer
		// than max_choice.
		topping_id = new String[max_choice = ToppingSetting.max_menu];
		topping_name = new String[max_choice];
		__topping_id = new int[max_choice];

		s1 = " ปิด ";
		s2 = "0";
		j = 0;
		topping_name[j] = s1;
		topping_id[j] = s2;
		j++;
		// This runs for each entry in data, and data must be set before this point.
		for (i = 0; i < data.size(); i++) {
			getDataNoId(i);
		}
		for (i = 0; i < this.toppingData.toppingGroups.size(); i++) {
			// Every group and topping starts hidden here; callers mark the ones to show
			// afterwards.
			this.toppingData.toppingGroups.get(i).tpg_is_show = false;
			ToppingGroup rp = this.toppingData.toppingGroups.get(i);
			Log.v("CFE-CTL-TP", "ONTOP group  " + rp.name);
			topping_name[j] = rp.name + " / " + rp.otherName;
			topping_id[j] = "" + rp.groupID;
			__topping_id[j] = rp.groupID;
			j++;
		}
		for (i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			rp.isShow = false;
		}
	}
	static public String PrintOrder(String tag,recipes rp) {
		int i;
		String str = "";
		Log.v(tag, "Order name=" + rp.name + " > " + rp.otherName + " size=" + rp.getListCount() + " pd=" + rp.product_code );
		str += "Order name=" + rp.name + " other=" + rp.otherName + " size=" + rp.getListCount() + " Use weight =" + rp.useGram + " pd=" + rp.product_code + "\r\n";
		for (i = 0; i < rp.getListCount(); i++) {
			String str2 = "  > inUse=" + rp.getListNoId(i).inUse + " Mix=" + rp.getListNoId(i).MixOrder + " MAT=" + Recipe.getInstance().GetMaterial().GetNameWithID(rp.getListNoId(i).materialPathID) + "[ " + rp.getListNoId(i).materialPathID + "], pow=[" + rp.getListNoId(i).powderTime + "," + rp.getListNoId(i).powderGram + "]," +
					" H=" + rp.getListNoId(i).wateryield + ", C=" + rp.getListNoId(i).waterCold + ", syr=[" + rp.getListNoId(i).syrupTime + "," + rp.getListNoId(i).syrupGram + "]" +
					" , mix=" + rp.getListNoId(i).stirtime + ", f1=" + rp.getListNoId(i).blenderType + ", f2=" + rp.getListNoId(i).blenderSpeed + ", PM="
					+ rp.getListNoId(i).StringParam;
			Log.v(tag, str2);
			str += str2 + "\r\n";

		}
		return str;
	}
	static public String PrintOrderEngOnly(String tag,recipes rp){

		int i;
		String str = "";
		Log.v(tag, "Order other=" + __name_remove_enter(rp.otherName) + " size=" + rp.getListCount() + " pd=" + rp.product_code );
		str += "Order other=" + __name_remove_enter(rp.otherName) + " size=" + rp.getListCount() + " Use weight =" + rp.useGram + " pd=" + rp.product_code + "\r\n";
		for (i = 0; i < rp.getListCount(); i ++ ) {
			String str2 = "  > inUse=" + rp.getListNoId(i).inUse + " Mix=" + rp.getListNoId(i).MixOrder + " MAT=" + Recipe.getInstance().GetMaterial().GetNameWithIDEng(rp.getListNoId(i).materialPathID) + "[ " + rp.getListNoId(i).materialPathID + "], pow=[" + rp.getListNoId(i).powderTime + "," + rp.getListNoId(i).powderGram + "]," +
					" H=" + rp.getListNoId(i).wateryield + ", C=" + rp.getListNoId(i).waterCold + ", syr=[" + rp.getListNoId(i).syrupTime + "," + rp.getListNoId(i).syrupGram + "]" +
					" , mix=" + rp.getListNoId(i).stirtime + ", f1=" + rp.getListNoId(i).blenderType + ", f2=" + rp.getListNoId(i).blenderSpeed + ", PM="
					+ rp.getListNoId(i).StringParam;
			Log.v(tag, str2);
			str += str2 + "\r\n";
		}
		return str;
	}

    public class topping_data_summery{
        public recipes current_rp;
        public  topping_data_group[] topping_sum;
        public recipes[] sub_recipe;
        public String[]  sub_topping_name;
    }

    public class topping_data_group{
        public ToppingGroup tpg;
        public ToppingGroupMapping tpm;
        public ToppingGroup[] tpg_list;
        public String[] str_show_brew_topping;
        public int[] id_brew_topping;
        public List<Integer> l_id_brew_topping;
        public int current_idx_topping = 0;
        public boolean current_enable = false;
        public int current_id = 0;
    }

    public enum RECIPE_DATA_TYPE_E{
        RECIPE_MAIN_MENU_E,
        RECIPE_SUB_MENU_E,
        RECIPE_BOTH_E
    }

    /**
     * Builds a plain-text summary of every step, in list order, for logs. Steps with an unknown
     * material are only logged. A step whose formatting throws is logged and left out of the
     * returned text.
     */
    static public String PrintOrderEngOnlySummery(String tag, Recipe.recipes rp){
        String Msg = "";
        Log.v(tag, "Order other=" + rp.otherName + " size=" + rp.getListCount() + " pd=" + rp.product_code);
        Msg = Msg + "Name = " + rp.otherName + " จำนวน order =" + rp.getListCount() + "\r\n";
        for (int i = 0; i < rp.getListCount(); i++) {
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rp.getListNoId(i).materialPathID);
            if (mat_info != null) {
                String feed_mode = "";
                try {
                    if (mat_info.feed_mode != null) {
                        Log.v(tag,"feedmode = " + mat_info.feed_mode);
                        feed_mode = common.get_config_data(mat_info.feed_mode, "mode");
                    }

                    String powder_str = "";
                    if (mat_info.PowderChannel) {
                        // Grams take precedence over time. When both are zero or less, the step is
                        // marked Removed. Syrup gets no such mark.
                        if (rp.getListNoId(i).powderGram > 0)
                            powder_str = rp.getListNoId(i).powderGram + " gram";
                        else if (rp.getListNoId(i).powderTime > 0)
                            powder_str = rp.getListNoId(i).powderTime + " .1sec";
                        else if (rp.getListNoId(i).powderGram <= 0)
                            powder_str = " Removed!    ";
                    }

                    String syrup_str = "";
                    if (mat_info.SyrupChannel) {
                        if (rp.getListNoId(i).syrupGram > 0)
                            syrup_str = rp.getListNoId(i).syrupGram + " gram";
                        else if (rp.getListNoId(i).syrupTime > 0)
                            syrup_str = rp.getListNoId(i).syrupTime + " .1sec";
                    }

                    String mix_str = "";
                    if (rp.getListNoId(i).stirtime > 0) {
                        mix_str = " mix " + rp.getListNoId(i).stirtime + " sec";
                    }

                    String fdmode = "";
                    if (feed_mode.length() > 0)
                        fdmode = " Feed-mode=" + feed_mode;

                    String pm_string = "";
                    if (rp.getListNoId(i).StringParam != null)
                        pm_string = rp.getListNoId(i).StringParam;

                    String blender_pm_str = "";
                    if (Material.IsBlenderID(rp.getListNoId(i).materialPathID)) {
                        blender_pm_str = ", hot=" + (rp.getListNoId(i).wateryield) +
                                "," + "cold=" + rp.getListNoId(i).waterCold +
                                ", f1=" + rp.getListNoId(i).blenderType +
                                ", f2=" + rp.getListNoId(i).blenderSpeed;
                    }

                    // Writes one line per step: the 1-based step number, the English material name
                    // right-aligned in 40 columns, and the material id in 5.
                    String str = String.format("%2d%40s(%5d)\t",(i+1) , Recipe.getInstance().GetMaterial().GetNameWithIDEng(rp.getListNoId(i).materialPathID), rp.getListNoId(i).materialPathID) +
                            powder_str + syrup_str + mix_str + blender_pm_str + fdmode + pm_string;
                    Log.v(tag, str);
                    Msg = Msg + str + "\r\n";
                } catch (Exception ex) {
                    Log.v("EXCP", Log.getStackTraceString(ex));
                }
            } else {
                Log.v(tag, "MatID = " + rp.getListNoId(i).materialPathID + " Not found");
            }
        }


        return Msg;
    }

    static public String PrintOrderSub(recipeList rpl){
        String Msg = "";

        Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);

        return Msg;
    }

    static public String[] toppingIDMerge;
    /**
     * Sums the liquid volume of a recipe in millilitres, counting only steps that are in use and
     * have a known material. Bean water counts only when MixOrder is 0, and syrup counts only when
     * the recipe uses grams. Powder adds nothing. Example: bean 120 at MixOrder 0, syrup 20 with
     * useGram, and ice with 80 cold gives 220.
     */
    static public int ComputeMilliter(Recipe.recipes rp) {
        int water_milliliter = 0;
        for (int i = 0; i < rp.getListCount(); i++) {
            Recipe.recipeList rpl = rp.getListNoId(i);
            if (rpl.inUse == false)
                continue;

            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
            if (mat_info == null)
                continue;

            // Channel flags are tested before the blender and ice IDs, so a material with a
            // channel flag is counted by that flag alone.
            if (mat_info.BeanChannel) {
                if(rpl.MixOrder == 0)
                    water_milliliter = water_milliliter + rpl.wateryield;
            }
            else if (mat_info.SyrupChannel) {
                if (rp.useGram)
                    water_milliliter = water_milliliter + rpl.syrupGram;

            } else if (Material.IsBlenderID(rpl.materialPathID)) {
                water_milliliter = water_milliliter + rpl.wateryield;
                water_milliliter = water_milliliter + rpl.waterCold;
            } else if(Material.IsMaterialID_ICE(rpl.materialPathID)){
                water_milliliter = water_milliliter + rpl.waterCold;
            }
        }

        return water_milliliter;
    }

    /**
     * Unlike ComputeMilliter, this counts bean water whatever the MixOrder and syrup whatever
     * useGram, and it adds powder grams. Example: bean 120, syrup 20, powder 15 and ice 80 gives
     * 235.
     */
    static public int ComputeWeight(Recipe.recipes rp) {
        int water_weight = 0;
        for (int i = 0; i < rp.getListCount(); i++) {
            Recipe.recipeList rpl = rp.getListNoId(i);
            if (rpl.inUse == false)
                continue;

            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
            if (mat_info == null)
                continue;

            if (mat_info.BeanChannel) {
                water_weight = water_weight + rpl.wateryield;
            } else if (mat_info.SyrupChannel) {

                water_weight = water_weight + rpl.syrupGram;

            } else if (mat_info.PowderChannel) {
                water_weight = water_weight + rpl.powderGram;

            } else if (Material.IsBlenderID(rpl.materialPathID)) {
                water_weight = water_weight + rpl.wateryield;
                water_weight = water_weight + rpl.waterCold;
            } else if(Material.IsMaterialID_ICE(rpl.materialPathID)){
                water_weight = water_weight + rpl.waterCold;
            }
        }

        return water_weight;
    }

    public topping_data_summery GetToppingDataByProductCode(String pdcode, RECIPE_DATA_TYPE_E rp_type) {
        topping_data_summery tpdat = new topping_data_summery();
        tpdat.topping_sum = new topping_data_group[MaxToppingPerRecipe];

        LogMachine.getInstance().AddLog("CFE-TOP","LoadTopping ="+pdcode);

        // The user's topping choices are reset on every load, before the recipe lookup, so even an
        // unknown product code discards earlier selections.
        user_select_topping = new recipes[MaxToppingPerRecipe];
        toppingIDMerge = new String[MaxToppingPerRecipe];

        recipes rp = getDataWithProductCode(pdcode,rp_type);
        if(rp == null)
            return null;

        // Cups are prepared at load only while nothing is brewing and neither fast prepare nor arm
        // toggle is enabled.
        if(CoffeeControl.getInstance().WillBrew() == false
                && DeviceManager.enable_fast_prepare_cup == false
                &&  DeviceManager.enable_process_arm_toggle == false){
            CoffeeControl.getInstance().PreparCupFromOrder(rp,true);
        }

        tpdat.current_rp = rp;

        CoffeeControl.getInstance().SetPreparArm(rp);

        //Process topping
        if(rp.toppingID == null){
            // With no topping mapping, every slot gets an empty group and the method returns here.
            // The parameter, filter, warning-image and sub menu steps below are then not run for
            // this recipe.
            for(int i=0;i<tpdat.topping_sum.length;i++){
                tpdat.topping_sum[i] = new topping_data_group();
            }
            return tpdat;
        }else {
            Log.v("CFE-TOP2","Pack var topping size "+rp.toppingID.size()+" len="+tpdat.topping_sum.length);
            int m = 0;
            for (m = 0; m < rp.toppingID.size(); m++) {
                // Mappings beyond MaxToppingPerRecipe are skipped. When the mapping is shorter,
                // the remaining topping_sum slots stay null, so callers must null-check them.
                if(m>= tpdat.topping_sum.length)
                    continue;

                tpdat.topping_sum[m] = new topping_data_group();
                topping_data_group tp = tpdat.topping_sum[m];

                tpdat.topping_sum[m].tpm = rp.toppingID.get(m);

                // A mapping without group ids keeps its tpm but gets no tpg_list.
                if(rp.toppingID.get(m).ListGroupID == null) continue;
                // This log reads ListGroupID indices 0 to 3 directly, so every non-null
                // ListGroupID must hold at least four entries or the load throws.
                Log.v("CFE-TOP2","#ID="+rp.toppingID.get(m).ListGroupID[0]+"#ID="+rp.toppingID.get(m).ListGroupID[1]+"#ID="+rp.toppingID.get(m).ListGroupID[2]+"#ID="+rp.toppingID.get(m).ListGroupID[3]);
                if(DeviceManager.eanble_topping_extend) {
                    Log.v("CFE-TOP2","m= "+m+" tpg_extend="+tpdat.topping_sum[m].tpg_list);
                    if(tpdat.topping_sum[m].tpm.ListGroupID != null) {
                        tp.tpg_list = new ToppingGroup[tpdat.topping_sum[m].tpm.ListGroupID.length];
                        Log.v("CFE-TOP2","len="+tp.tpg_list.length+" gpinuse="+tpdat.topping_sum[m].tpm.isUse);
                        tp.l_id_brew_topping = new ArrayList<Integer>();
                        for (int l = 0; l < tpdat.topping_sum[m].tpm.ListGroupID.length; l++) {
                            int idx = 0;
                            Log.v("CFE-TOP2","IDX="+l+" topID="+tpdat.topping_sum[m].tpm.ListGroupID[l]);
                            tp.tpg_list[l] = GetToppingGroupListByID(tpdat.topping_sum[m].tpm.ListGroupID[l]);
                            if(tp.tpg_list[l] != null) {
                                Log.v("CFE-TOP2","\tl="+l+" "+tp.tpg_list[l].groupID);
                                ToppingGroup tpg;
                                if (l == 0) {
                                    // Only the first group becomes tp.tpg and sets current_id.
                                    // Later groups only add ids to the list.
                                    tp.tpg = tp.tpg_list[l];
                                    tpg = tp.tpg;
                                } else {
                                    tpg = tp.tpg_list[l];
                                }
                                if (tpg != null) {
                                    if (tpg.groupID > 0) {
                                        LogMachine.getInstance().AddLog("CFE-TOP2","Default ID " + tpg.idDefault +" Disable= "+tpg.tpg_disable+" isshow= "+tpg.tpg_is_show);
                                        if(tpg.tpg_is_show && tpg.tpg_disable == false) {
                                            LogMachine.getInstance().LogMon("CFE-TOP2","Default ID " + tpg.idDefault + " Recp map ID Default " + tpdat.topping_sum[m].tpm.defaultIDSelect);
                                            tp.str_show_brew_topping = Recipe.getInstance().GetToppingNameInGroup(tpg);
                                            Log.v("CFE-TOP2","ID get name = "+tpg.otherName);
                                            int[] topping_ids = Recipe.getInstance().GetToppingIDInGroup(tpg);
                                            Log.v("CFE-TOP2","ID topping len = "+topping_ids.length);
                                            for (int k = 0; k < topping_ids.length; k++) {
                                                // Zero ids mark empty slots and are left out of the
                                                // list.
                                                if (topping_ids[k] != 0) {
                                                    tp.l_id_brew_topping.add(topping_ids[k]);
                                                }
                                            }
                                            Log.v("CFE-TOP2","ID topping size = "+tp.l_id_brew_topping.size());
                                            LogMachine.getInstance().LogMon("CFE-TOP2","Size =  " + tp.l_id_brew_topping.size());
                                            if(l == 0){
                                                if (tp.current_idx_topping >= 0)
                                                    idx = tp.current_idx_topping;

                                                // current_id is taken from the raw topping_ids
                                                // array, zeros included, not from the filtered list.
                                                // idx is 0 for a fresh group, so topping_ids must
                                                // hold at least one entry.
                                                tp.current_id = topping_ids[idx];
                                            }
                                        }
                                    }
                                } else {
                                    Log.v("CFE-TOP2","Default NULL "+m+" Not initial ["+tpdat.topping_sum[m].tpm.groupID+"]");
                                }

                                // -2 is appended after every group found, even one that added no
                                // ids, so l_id_brew_topping reads as each group's ids followed by
                                // -2, for example 5, 7, -2, 9, -2.
                                tp.l_id_brew_topping.add(-2);
                            }else{
                                Log.v("CFE-TOP2","l="+l+" null");
                            }
                        }
                    }else{
                        tp.tpg_list = null;
                    }
                }
            }
        }


        // This is reset before each load. Ignored ids are appended with a trailing bar, for
        // example "12|40|".
        CoffeeControl.getInstance().ignore_mat_id = "";
        //PRINT MENU
        Log.v("PRINT-RP",PrintOrderEngOnly("RECIPE",rp));
        //PARAMETER
        for (int i = 0; i < rp.getListCount(); i++) {
            if(rp.getListNoId(i).inUse == false)
                continue;

            if(rp.getListNoId(i).StringParam != null){
                LogMachine.getInstance().AddLog("CFE-PM","PM="+rp.getListNoId(i).StringParam);
                // ignore wins over varset: a step whose parameter has both is only ignored.
                if(common.get_config_data(rp.getListNoId(i).StringParam,"ignore").contains("true")) {
                    LogMachine.getInstance().AddLog("CFE-PM", "Ignore mat-id=" + rp.getListNoId(i).materialPathID);
                    CoffeeControl.getInstance().ignore_mat_id+=rp.getListNoId(i).materialPathID+"|";
                }else if(common.get_config_data(rp.getListNoId(i).StringParam,"varset").contains("true")) {

                    String k1 = common.get_config_data(rp.getListNoId(i).StringParam,"k1");
                    String v1 = common.get_config_data(rp.getListNoId(i).StringParam,"v1");
                    xVar.getInstance().AddVar(k1,v1);
                    LogMachine.getInstance().AddLog("CFE-PM","varset mat-id="+rp.getListNoId(i).materialPathID+" k1="+k1+" v1="+v1);
                }
            }
        }

        LogMachine.getInstance().LogMon("MGR","--------------------------> Load topping ["+DeviceManager.enable_fast_prepare_cup+"]");
        // Pre-brew happens here only with fast prepare on. PackToppingString pre-brews only with
        // it off, so each order is pre-brewed on just one of the two paths.
        if(DeviceManager.enable_fast_prepare_cup == true){
            if(rp!=null && Recipe.getInstance().CheckPreparList(rp)) {
                int count_delay_for_prapering = CoffeeControl.getInstance().prepare_brew_list();
                LogMachine.getInstance().AddLog("MGR","Pre-brew by load topping ="+count_delay_for_prapering);
            }
        }

        LogMachine.getInstance().AddLog("FILTER","PM["+rp.StringParam+"]");
        String filter_enable = common.get_config_data(rp.StringParam,"filter-enable");
        if(filter_enable.contains("yes")){
            xVar.getInstance().AddVar("CustomerFilterEnable","YES");
            String filter_type = common.get_config_data(rp.StringParam,"filter-type");
            xVar.getInstance().AddVar("CustomerFilterType",filter_type);
            LogMachine.getInstance().AddLog("FILTER","yes = "+filter_type);
        }else{
            xVar.getInstance().AddVar("CustomerFilterEnable","NO");
            LogMachine.getInstance().AddLog("FILTER","no");
        }

        //-----------Warning picture --------------------------------------------------------
        xVar.getInstance().AddVar("MenuCautionImageStage"+0, "Invisible");
        // Stage 0 was hidden just above, so an empty warning array still leaves it hidden. With a
        // null array, stages 0 to 7 are hidden.
        if(rp.TextForWarningBeforePay != null) {
            for (int i = 0; i < rp.TextForWarningBeforePay.length; i++) {
                if (rp.TextForWarningBeforePay[i] != null) {
                    String var_of_stage = common.get_config_data(rp.TextForWarningBeforePay[i], "stg_warning");
                    xVar.getInstance().AddVar("MenuCautionImageStage" + i, var_of_stage);
                } else {
                    xVar.getInstance().AddVar("MenuCautionImageStage" + i, "Invisible");
                }
            }
        }else{
            for(int i=0;i<8;i++){
                xVar.getInstance().AddVar("MenuCautionImageStage" + i, "Invisible");
            }
        }
         //------------------------------------------------------------------------------------------


        //--------------Sub menu adapter ----------
       try {
            // Sub menus hang off the root recipe. When no root is found, the loaded recipe serves
            // as root. A null submenu is replaced by an empty list stored on that recipe.
            recipes rp_root = getRootRecipeWithProductCode(pdcode);
           if (rp_root == null)
               rp_root = rp;

           if (rp_root.submenu != null) {
               Log.v("CFE-CTL", "Sub menu size" + rp_root.submenu.size());
           }

           if (rp_root.submenu == null)
               rp_root.submenu = new ArrayList<recipes>();

           // This array is sized to the whole sub menu but filled only from index 0 up to j, so
           // trailing slots stay null.
           tpdat.sub_recipe = new recipes[rp_root.submenu.size()];
           int j = 0;
           for(int i=0;i<rp_root.submenu.size();i++){
               if(rp_root.submenu.get(i) == null) {
                   continue;
               }

               // The loaded recipe itself is skipped. Only entries whose ExtendFromMenu parameter
               // equals pdcode are added.
               if(rp_root.submenu.get(i).product_code.compareTo(pdcode) == 0)
                   continue;

               String ExtendFromMenu = common.get_config_data(rp_root.submenu.get(i).StringParam,"ExtendFromMenu");

               if(ExtendFromMenu.compareTo(pdcode) == 0) {
                   tpdat.sub_recipe[j] = rp_root.submenu.get(i);
                   LogMachine.getInstance().AddLog("RP-SUB","Add Match "+__name_remove_enter(tpdat.sub_recipe[j].otherName)+" j="+j+" pd="+rp_root.submenu.get(i).product_code);
                   j++;
               }
           }
       }catch (Exception ex){
           // Any failure in the sub menu step is logged, and the summary is still returned with
           // the sub recipes found so far.
           LogMachine.getInstance().AddLog("EXCP",Log.getStackTraceString(ex));
       }
        return tpdat;
    }

    private recipes[] user_select_topping;
    private recipes[] __select_topping = new recipes[8];

    public boolean topping_new_selected = false;
    public void SelectToppingID(int index,int toppingID){
        Log.v("CFE-CTL-TPG","Select topping "+index+" id="+toppingID);
        // Indices from MaxToppingPerRecipe up are ignored. user_select_topping is allocated only
        // by GetToppingDataByProductCode or SelectToppingIDInitial, so one of them must run first.
        if(index>=MaxToppingPerRecipe)
            return;

        recipes rp = GetToppingListByID(toppingID);

        // An unknown topping id keeps whatever was already selected at that index.
        if(rp != null) {
            user_select_topping[index] = rp;
            LogMachine.getInstance().AddLog("CFE-CTL-TPG","Select topping "+index+" id="+toppingID);
        }else{
            LogMachine.getInstance().AddLog("CFE-CTL-TPG","Select topping id ["+index+"]["+toppingID+"] error !");
        }
    }

    public void SelectToppingIDInitial(){
        user_select_topping = new recipes[MaxToppingPerRecipe];
    }

    public void __select_topping_id(int index,int toppingID){
        Log.v("CFE-CTL-TPG","Select topping "+index+" id="+toppingID);
        if(index>=MaxToppingPerRecipe)
            return;

        recipes rp = GetToppingListByID(toppingID);

        if(rp != null) {
            __select_topping[index] = rp;
            LogMachine.getInstance().AddLog("CFE-CTL-TPG","__select topping "+index+" id="+toppingID);
        }else{
            LogMachine.getInstance().AddLog("CFE-CTL-TPG","__select topping id ["+index+"]["+toppingID+"] error !");
        }
    }


    private String SaveProductCode = "";

    /**
     * Flags a new selection and drops the saved product code. The selected toppings themselves are
     * kept.
     */
    public void ClearToppingSelect(){
        LogMachine.getInstance().AddLog("CFE-CTL-TPG","clear topping");

        topping_new_selected = true;
        SaveProductCode = null;
    }

    private String __current_ontop;
    /**
     * Hands the saved recipe and the user's toppings to CoffeeControl and returns its
     * topping_debug text, or "-" when the saved product code is not found.
     */
    public String PackToppingString(){
        LogMachine.getInstance().AddLog("CFE-CTL-TPG","Pack topping ["+SaveProductCode+"]");
        CoffeeControl.getInstance().cancel_door_lid();
        recipes re = Recipe.getInstance().getDataWithProductCode(SaveProductCode);
        if(re == null){
            LogMachine.getInstance().AddLog("CFE-CTL","Error "+SaveProductCode+"product not found ");
            return "-";
        }

        // This only turns single make drink on. Nothing here turns it off.
        if(common.LoadKey("smd_on").contains("1"))
            DeviceManager.enable_single_make_drink = true;

		recipes[] ontop = Recipe.getInstance().GetUserSelectTopping();
        CoffeeControl.getInstance().SetCurrentRecipeToMake(re,ontop,"pack topping");
        String ret = CoffeeControl.getInstance().topping_debug;

        PrintOrder("CFE-CTL-M4",CoffeeControl.getInstance().GetCurrentRecipeToMake());

        if(DeviceManager.enable_fast_prepare_cup == false && re != null && Recipe.getInstance().CheckPreparList(re)) {
            LogMachine.getInstance().AddLog("CFE-CTL", "Do pre-brew-list size=" + HardwareChannel.hw_prepare_list.size());
            int count_delay_for_prapering = CoffeeControl.getInstance().prepare_brew_list();
            LogMachine.getInstance().AddLog("MGR", "Pre-brew by pack topping =" + count_delay_for_prapering);
        }

        __current_ontop = ret;
        return ret;
    }

    public  static int maxRangeOfExtendionID = 5;
    /**
     * These arrays are parallel, so index i in each holds the data for cart slot i+1.
     */
    public	recipes  []	 __cart = new recipes[DeviceManager.MaxHaveCart];
    public	String   []	 __cart_code = new String[DeviceManager.MaxHaveCart];
    public	String           __cart_ontop[] = new String[DeviceManager.MaxHaveCart];
    public	float    []	 __cart_amount = new float[DeviceManager.MaxHaveCart];
    public	int      []	 __cart_save_brewtime = new int[DeviceManager.MaxHaveCart];

    public String __pack_topping_string(String __pd){
        recipes re = Recipe.getInstance().getDataWithProductCode(__pd);
        if (re==null) {
            LogMachine.getInstance().AddLog("CFE-CTL", "Error " +__pd+ "product not found ");
            // "-" is returned when the product code is unknown.
            return "-";
        }
        // The generated code is also stored in topping_debug as a side effect.
        CoffeeControl.getInstance().topping_debug = CoffeeControl.getInstance().__topping_generate_code(re,__select_topping,"build topping");
        String __extend = CoffeeControl.getInstance().topping_debug;
        LogMachine.getInstance().AddLog("CFE-TOP", "__extend=" + __extend);

        return __extend;
    }

    public String GetCurrentOnTopToMake(){
        return __current_ontop;
    }

    public int GetBrewTime(){
        // The pack time is used only above 1000 ms. Otherwise the saved product's total_time is
        // used, and 99 s is returned when the product is unknown or its time is 1000 ms or less.
        if (CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec() > 1000) {
            LogMachine.getInstance().AddLog("CFE-CTL", "Get Brew Time [ "
                    + CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec() + "ms ]");
            return CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec()/1000;
        }
        LogMachine.getInstance().AddLog("CFE-CTL", "Get Brew Time [" + SaveProductCode + "]");
        recipes re_get = Recipe.getInstance().getDataWithProductCode(SaveProductCode);
        if (re_get==null) {
            LogMachine.getInstance().AddLog("CFE-CTL", "Error " + SaveProductCode+ "product not found ");
            return 99;
        }
        if (re_get.total_time > 1000) return re_get.total_time/1000;
        return 99;
    }

    private String			SetNextDrink = "";
    public boolean SetNextDrink(String pd){
        // An invalid code is rejected and leaves the previously queued drink in place.
        if (__valid_product_code(pd)) {
            SetNextDrink = pd;
            UpdateNextDrink();
            return true;
        }
        return false;
    }

    public void ClearNextDrink(){
        SetNextDrink = "-";
        LogMachine.getInstance().AddLog("RP-CHK", "Clear");
        xVar.getInstance().AddVar("NextOrderStatus", "-");
    }

    public void UpdateNextDrink(){
        // When non-stop brewing is enabled, NextOrderStatus is always "-", whatever drink is
        // queued.
        if(DeviceManager.enable_none_stop_brew){
            xVar.getInstance().AddVar("NextOrderStatus", "-");
            return;
        }
        // Only "-" short-circuits here. The initial "" still goes through the product lookup
        // below.
        if (SetNextDrink.compareTo("-")==0){
            xVar.getInstance().AddVar("NextOrderStatus", "-");
            return;
        }
        recipes re = Recipe.getInstance().getDataWithProductCode(SetNextDrink, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        if (re!=null){
            if (re.product_code !=null) {
                if (__valid_product_code(re.product_code)) {
                    if (re.inUse) {
                        LogMachine.getInstance().AddLog("RP-CHK", "pd=" + re.product_code + " NxtSts=" + __menu_disable(re));
                        // NextOrderStatus is "-" when there is no usable next drink, "---" when it
                        // is disabled, and "Ready" otherwise.
                        if (__menu_disable(re))
                            xVar.getInstance().AddVar("NextOrderStatus", "---");
                        else
                            xVar.getInstance().AddVar("NextOrderStatus", "Ready");
                    } else {
                        LogMachine.getInstance().AddLog("RP-CHK", "pd=" + re.product_code + " NxtSts=" + __menu_disable(re) + " !!!");
                        xVar.getInstance().AddVar("NextOrderStatus", "-");
                    }
                } else {
                    LogMachine.getInstance().AddLog("RP-CHK", "pd=" + re.product_code + "!");
                    xVar.getInstance().AddVar("NextOrderStatus", "-");
                }
            }
            else {
                LogMachine.getInstance().AddLog("RP-CHK", "pd=null !!!");
                xVar.getInstance().AddVar("NextOrderStatus", "-");
            }
        }
        else
            xVar.getInstance().AddVar("NextOrderStatus", "-");

    }

    public void NextDrinkPrepar(){
    }

    public void SetProductCode(String pd){
        SaveProductCode = pd;
    }

    public String GetProductCode(){
        return SaveProductCode;
    }



    /**
     * Cart ids run from 1 to MaxHaveCart; any other id is ignored. Adding to a filled slot
     * overwrites it.
     */
    public void CustomerAddCart(int id){
        if ((id<=0) || (id>DeviceManager.MaxHaveCart)) return;
        id--;
        __cart[id] = CoffeeControl.getInstance().GetCurrentRecipeToMake();
        __cart_code[id] = CoffeeControl.getInstance().GetCodeStringCurrentBrew();
        __cart_amount[id] = CoffeeControl.getInstance().GetAmountFinal();
        __cart_ontop[id] = GetCurrentOnTopToMake();
        __cart_save_brewtime[id] = CoffeeControl.getInstance().get_brew_time_from_recipe_pack_msec();
        LogMachine.getInstance().AddLog("CART", "ADDID=" +(id+1) + " menu=" + __cart[id].name
                + " Code=["+__cart_code[id] +"]["+__cart_ontop[id]+"][" + __cart_amount[id]+"]" +
                "[" + __cart_save_brewtime[id]+ "]");
        UpdateVarCartAll();
    }

    public void CustomerDelCart(int id){
        // An id of -1 empties every slot. Any other id removes one 1-based slot and then closes
        // the gap.
        if (id==-1){
            for (int i=0;i<DeviceManager.MaxHaveCart;i++){
                __cart[i] = null;
                __cart_code[i] = null;
                __cart_ontop[i] = null;
                __cart_amount[i] = 0;
                __cart_save_brewtime[i] = 0;
            }
            UpdateVarCartAll();
            return;
        }
        if ((id<=0) || (id>DeviceManager.MaxHaveCart)) return;
        id--;
        __cart[id] = null;
        __cart_code[id] = null;
        __cart_ontop[id] = null;
        __cart_amount[id] = 0;
        __cart_save_brewtime[id] = 0;
        ReIndexCart();
        UpdateVarCartAll();
    }

    /**
     * This is a single forward pass that moves each filled slot left over an empty one. It closes
     * the one gap a delete leaves: [A, null, C, D] becomes [A, C, null, D] at i=1, then [A, C, D,
     * null] at i=2. It shifts recipe, amount, on-top and brew time together.
     */
    private void ReIndexCart(){
        for (int i=0;i<(DeviceManager.MaxHaveCart-1);i++){
            int nxt_id = i+1;
            if ((__cart[i]==null) && (__cart[i+1] != null)){
                __cart[i] = __cart[i+1];
                __cart[i+1] = null;
                __cart_amount[i] = __cart_amount[i+1];
                __cart_amount[i+1] = 0;
                __cart_ontop[i] = __cart_ontop[i+1];
                __cart_ontop[i+1] = null;
                __cart_save_brewtime[i] = __cart_save_brewtime[i+1];
                __cart_save_brewtime[i+1] = 0;
            }
        }
    }

    public boolean MakeDrink(int id){
        recipes rps = GetCartData(id);
        if (rps!=null){
            CoffeeControl.getInstance().OverrideCurrentBrew(rps);
            // This holds whenever rps is non-null, because GetCartData already rejects ids outside
            // 1..MaxHaveCart.
            if (id>0){
                // A saved pack time of 0 means none was captured at add time, so the recipe's own
                // total_time is used instead. Both are milliseconds and are truncated to whole
                // seconds, so 45500 gives 45.
                if (__cart_save_brewtime[id-1]==0){
                    DeviceManager.brew_time_count_down = rps.total_time/1000;
                } else {
                    DeviceManager.brew_time_count_down = __cart_save_brewtime[id-1]/1000;
                }
                xVar.getInstance().AddVarInt("BREW_CNT", DeviceManager.brew_time_count_down);
                LogMachine.getInstance().AddLog("ANMI", "BrewTime1 " + rps.product_code + "=" +
                        DeviceManager.brew_time_count_down);
            }
            DeviceManager.getInstance().animation_brewing.ExportVarPlayAnimation(rps.product_code, false, false);

            return true;
        }
        return false;
    }

    public boolean Prepar(int id){
        recipes rps = GetCartData(id);
        LogMachine.getInstance().AddLog("CFE-PREPAR", "Check pre-brew-list");
        if (rps!=null){
            if (id>0){
                if (__cart_save_brewtime[id-1]==0){
                    DeviceManager.brew_time_count_down = rps.total_time/1000;
                } else {
                    DeviceManager.brew_time_count_down = __cart_save_brewtime[id-1]/1000;
                }
                xVar.getInstance().AddVarInt("BREW_CNT", DeviceManager.brew_time_count_down);
                LogMachine.getInstance().AddLog("ANMI", "BrewTime2 " + rps.product_code+ "=" +
                        DeviceManager.brew_time_count_down);
            }
            if (Recipe.getInstance().CheckPreparList(rps)){
                LogMachine.getInstance().AddLog("CFE-PREPAR", "Do pre-brew-list size=" +
                        HardwareChannel.hw_prepare_list.size());
                int count_delay_for_prapering = CoffeeControl.getInstance().prepare_brew_list();
                LogMachine.getInstance().AddLog("CFE-PREPAR", "Pre-brew by pack topping =" +
                        count_delay_for_prapering);
            }
            return true;
        }
        return false;
    }

    public recipes GetCartData(int id){
        if ((id<=0) || (id>DeviceManager.MaxHaveCart)) return null;
        id--;
        return __cart[id];
    }

    public String GetCartString(int id){
        if ((id<=0) || (id>DeviceManager.MaxHaveCart)) return "";

        return "";
    }

    /**
     * A menu counts as disabled if any one of its three disable flags is set.
     */
    public static boolean __menu_disable(recipes rps){

        if (rps.disable) return true;
        if (rps.disable_by_cup) return true;
        if (rps.disable_by_ice) return true;

        return false;
    }

    /**
     * A menu is online only when it is both in use and shown.
     */
    public static boolean __menu_online(recipes rps){
        if (!rps.inUse) return false;
        if (!rps.isShow) return false;
        return true;
    }


    public void UpdateVarCartAll(){
        int id_cart=0;
        int count_cart=0;

        // Slot variables are numbered from 1, as CART1_* up to CART<MaxHaveCart>_*. CART_COUNT
        // counts the filled slots.
        for (int i=0;i<DeviceManager.MaxHaveCart;i++){
            id_cart = i + 1;
                recipes rps;
                if (__cart[i]!=null) {
                    rps = getDataWithProductCode(__cart[i].product_code);
                    LogMachine.getInstance().AddLog("CART", "ID=" + id_cart +
                            "=" + __cart[i].product_code);
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_STATUS", "SAVED");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_MENU", GetCartString(id_cart));
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_ONTOP", __cart_ontop[i]);
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_PDCODE", rps.product_code);
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_NAME_ENG", rps.otherName);
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_NAME_THAI", rps.name);
                    xVar.getInstance().AddVarInt("CART" + (id_cart) + "_PRICE", (int) __cart_amount[i]);
                    // CARTn_READY is written here only as "false"; a ready saved slot keeps
                    // whatever value was set before.
                    if (__menu_disable(rps))
                        xVar.getInstance().AddVar("CART" + (id_cart) + "_READY", "false");

                    if (rps.uri_data != null) {
                        String img = common.get_config_data(rps.uri_data, "img");
                        LogMachine.getInstance().LogMon("CART", "IMG=" + img);
                        xVar.getInstance().AddVar("CART" + (id_cart) + "_PICTURE", img);
                    }
                    count_cart++;
                } else {
                    LogMachine.getInstance().AddLog("CART", "ID=" + id_cart + "=empty");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_STATUS", "EMPTY");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_MENU", "");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_ONTOP", "");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_PDCODE", "");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_READY", "false");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_NAME_ENG", "");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_NAME_THAI", "");
                    xVar.getInstance().AddVar("CART" + (id_cart) + "_PICTURE", "");
                    xVar.getInstance().AddVarInt("CART" + (id_cart) + "_PRICE", 0);
                }
            }
        LogMachine.getInstance().LogMon("CART", "Count=" + count_cart);
        xVar.getInstance().AddVarInt("CART_COUNT", count_cart);
        DeviceManager.getInstance().EventCart();
    }

    public void UpdateVar(String by) {
        LogMachine.getInstance().AddLog("MENU", "by=" + by);
        UpdateVarCartAll();
    }

    public recipes[] GetUserSelectTopping() {return user_select_topping; }

    /**
     * toppingIDMerge is static and is not assigned in this class, so it must be set before this is
     * called.
     */
    public String GetToppingIDMerged() {
        String str = "_____";
        for (int i=0;i<toppingIDMerge.length;i++) {
            if (toppingIDMerge[i]!=null) {
                str = MergeToppingID(str,toppingIDMerge[i]);
            }
        }

        // After any successful merge, every "_" from the "_____" seed has become "0" or a topping
        // character. So "_____" survives only when every entry is null or the array is empty, and
        // that case is reported as "00000".
        if (str.compareTo("_____") == 0) str = "00000";

        return str;
    }

    public static String __get_topping_id_merge(String[]special_top){
        String str = "_____";
        Log.v("CFE-CTL-TPG", "len ["+special_top.length+"]");
        for (int i=0;i<special_top.length;i++){
            if (special_top[i]!=null){
                str = MergeToppingID(str,special_top[i]);
            }
        }
        if (str.compareTo("_____")==0) str = "00000";

        return str;
    }

    // Merges two topping IDs position by position: where the first has "0" or "_",
    // the second's character is taken ("_" becomes "0"), otherwise the first's is kept.
    public static String MergeToppingID(String str1,String str2){
        String str_merge = "";
        Log.v("CFE-CTL-TPG", "Str ["+str1+"] ["+str2+"]");
        // Both IDs must be exactly maxRangeOfExtendionID characters, or the result is "". An empty
        // result then fails this check as str1 on every later merge, so one bad ID blanks the
        // whole chain. For example, "0A_0_" merged with "_BC0D" gives "0AC0D".
        if (str1.length()!=maxRangeOfExtendionID) return "";
        if (str2.length()!=maxRangeOfExtendionID) return "";
        for (int i=0;i<maxRangeOfExtendionID ;i++){
            String str1_id = str1.substring(i,i+1);
            String str2_id = str2.substring(i,i+1);
            Log.v("CFE-CTL-TPG", "["+str1_id+"]["+str2_id+"] = ["+str_merge+"]");
            if(str1_id.compareTo("0")==0){
                if (str2_id.compareTo("_")==0){
                    str_merge = str_merge.concat("0");
                }else{
                    str_merge = str_merge.concat(str2_id);
                }
            }else if(str1_id.compareTo("_")==0){
                if (str2_id.compareTo("_")==0){
                    str_merge = str_merge.concat("0");
                }else{
                    str_merge = str_merge.concat(str2_id);
                }
            }
            else{
                str_merge = str_merge.concat(str1_id);
            }
        }
        Log.v("CFE-CTL,TPG", "Result ["+str_merge+"]");
        return str_merge;
    }

    public boolean     CheckPrepar(recipes recipe_names) {
        if (!DeviceManager.enable_state_prepar_before_brew) return false;

        // This is cleared first so a setting from an earlier check is not left in hw_save when
        // nothing is found. Each material is checked up to three times, and the first non-null
        // result ends the search.
        HardwareChannel.hw_save = null;
        DeviceManager.getInstanceHW().getHwCfg().ResetFlagCollected("CheckPrepar");
        try {
            for (int i = 0; i < recipe_names.getListCount(); i++) {
                if (recipe_names.getListNoId(i).inUse) {
                    Material.materialInfo mat_info = GetMaterial().
                            GetDataWithID(recipe_names.getListNoId(i).materialPathID);
                    if (mat_info != null) {
                        for (int l = 0; l < 3; l++) {
                            HardwareChannel.hw_save = GetMaterial().
                                    CheckHardwarePrepareBeforeBrew(mat_info);
                            if (HardwareChannel.hw_save != null) {
                                Log.v("PREPAR", "Found mat=id " + recipe_names.getListNoId(i).materialPathID);
                                return true;
                            }
                        }
                    } else Log.v("PREPAR", "Ignore mat=id " + recipe_names.getListNoId(i).materialPathID);
                }
            }
        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return false;
    }

    public boolean     CheckPreparList(recipes recipe_names) {
        if (!DeviceManager.enable_state_prepar_before_brew) return false;

        // The list is rebuilt on every call, and Prepar reads it right after a true result.
        HardwareChannel.hw_prepare_list = new ArrayList<>();
        for (int i=0;i<DeviceManager.getInstanceHW().getHwCfg().mat_and_hw_setting.size();i++){
            HardwareChannel.MaterialAndHardwareSetting mat_hw_setting =
                    DeviceManager.getInstanceHW().getHwCfg().mat_and_hw_setting.get(i);
            if (mat_hw_setting.ch_id==HardwareChannel.CHANNEL_TIME_ALWAYS_CHECK){
                // An always-check channel is queued only when its parameters carry
                // clean_afterbrew_none_coffee and the recipe uses no espresso module.
                String clean_none_coffld = common.get_config_data(mat_hw_setting.ch_param, "clean_afterbrew_none_coffee");
                if (clean_none_coffld.length()>0) {
                    if (!HaveUsingModuleCoffee(recipe_names)) {
                        LogMachine.getInstance().AddLog("PREPAR", "alway-check!");
                        HardwareChannel.hw_prepare_list.add(mat_hw_setting);
                    }
                }
            }
        }

        DeviceManager.getInstanceHW().getHwCfg().ResetFlagCollected(" CheckPreparList2");
        try {
            for (int i = 0; i < recipe_names.getListCount(); i++) {
                if (recipe_names.getListNoId(i).inUse) {
                    Material.materialInfo mat_info = GetMaterial().
                            GetDataWithID(recipe_names.getListNoId(i).materialPathID);
                    if (mat_info != null) {
                        // Each of the three calls that returns a setting adds it to the list, so
                        // one material can contribute up to three entries.
                        for (int l = 0; l < 3; l++) {
                            Log.v("HW-PM","Check count = " + l);
                            HardwareChannel.MaterialAndHardwareSetting mat_bh_ch= GetMaterial().
                                    CheckHardwarePrepareBeforeBrew(mat_info);
                            if (mat_bh_ch != null) {
                                HardwareChannel.hw_prepare_list.add(mat_bh_ch);
                                LogMachine.getInstance().AddLog("PREPAR","add to check prebrew from Mat=" +
                                        mat_info.getID()+ "[" + l + "]");
                            }
                        }
                    } else Log.v("PREPAR", "Ignore mat=id " + recipe_names.getListNoId(i).materialPathID);
                }
            }
            // Always-check entries added above also count toward a true result. If an exception is
            // thrown, false is returned, but entries already added stay in hw_prepare_list.
            if (HardwareChannel.hw_prepare_list.size() > 0) return true;
        }catch (Exception ex){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return false;
    }

    public boolean HaveUsingModuleCoffee(recipes recipe_names){
        for (int i=0;i<recipe_names.getListCount();i++){
            if (recipe_names.getListNoId(i).inUse) {
                Material.materialInfo mat_rp_chk = GetMaterial().
                        GetDataWithID(recipe_names.getListNoId(i).materialPathID);
                if (mat_rp_chk != null) {
                    for (int ch = 0; ch < mat_rp_chk.hwCh.length; ch++) {
                        if (mat_rp_chk.hwCh[ch] != null) {
                            Log.v("RP-CHECK", "Matid=" + mat_rp_chk.getID() + " CHID= " + mat_rp_chk.hwCh[ch].ch_id);
                            int ch_pending = DeviceManager.getInstanceHW().GetChannelIDModuleFromPayChannel(mat_rp_chk.hwCh[ch].ch_id);
                            // A recipe counts as using the coffee module when any in-use
                            // ingredient's material has a channel that maps to MAKE_ESPRESSO.
                            if (ch_pending == HardwareChannel.MAKE_ESPRESSO) {
                                return true;
                            }
                        } else {
                            Log.v("RP-CHECK", "Matid=" + mat_rp_chk.getID() + " CHID=???");
                        }
                    }
                }
            }
        }
        return false;
    }

    public boolean CheckUseModuleCoffee(String pd){
        recipes recipe_names = getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        if (recipe_names != null){
            return HaveUsingModuleCoffee(recipe_names);
        }
        return false;
    }

    public static String MoveRecipe(int id_src,int index_src,String move_to,int id_des){
        String rets = "";
        Log.v("RECP","Move id="+id_src +" move type " + move_to + " id= "+id_des);
        // "submenu" only checks and reports the move, while "submenu-apply" also performs it. Any
        // other move_to returns "".
        if ((move_to.compareToIgnoreCase("submenu")==0)||(move_to.compareToIgnoreCase("submenu-apply")==0)){
            recipes rp_src = Recipe.getInstance().getDataWithId(id_src);
            recipes rp_des = Recipe.getInstance().getDataWithId(id_des);
            if ((rp_src!=null) && (rp_des!=null)) {
                rets = " Move id=" + id_src + "[" + rp_src.otherName + "] to sub=menu id=" + id_des + "[" + rp_des.otherName + "]";
                // A source already in the destination's submenu is refused.
                for (int i = 0; i < rp_des.submenu.size(); i++) {
                    if (rp_des.submenu.get(i).id == rp_src.id) {
                        return rets + " Error !!!";
                    }
                }
                rets = rets + " Ready.";
                if (move_to.compareToIgnoreCase("submenu-apply")==0) {
                    // The source is appended to the destination's submenu and then removed by id
                    // from the recipe list.
                    rp_des.submenu.add(rp_src);
                    getInstance().RemoveRecipeID(rp_src.id);
                }
            }
            else return "Error src="+rp_src + " des=" + rp_des;
        }

        return rets;
    }

    /**
     * Runs one maintenance command chosen by an exact, case-sensitive match on key, which must not
     * be null. It edits the recipes reachable through getInstance() in place. An unknown key
     * returns "FAIL", and so do branches that never assign ret, even after they have changed
     * recipes.
     */
    public static String __COMMAND_LINE_ALL(String key,String val)
    {
        String ret="FAIL";
        // v is used only by the speed commands. The topping command parses val again on its own.
        int v= RemoteManagement.GetInteger(val,0);

        if(key.compareTo("straw1")==0)
        {
            // Only top-level recipes are checked, not submenus. A material path 9701 entry counts
            // even when not in use, so any existing entry prevents another from being added and
            // repeat runs add nothing.
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                boolean found  = false;
                recipes rp = Recipe.getInstance().getDataNoId( i);
                for (int m = 0; m < rp.getListCount(); m++)
                {
                        if (rp.getListNoId( m).materialPathID == 9701) found = true;
                }
                if (!found)
                {
                    recipeList rpl = Recipe.getInstance().getNewRecipeList();
                    rpl.inUse = true;
                    rpl.materialPathID = 9701;
                    rp.recipelist.add(rpl);
                }
            }
        }
        else if(key.compareTo("lid1")==0)
        {
            // Same rule as straw1, but for material path 9601.
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                boolean found = false;
                recipes rp = Recipe.getInstance().getDataNoId(i);
                for (int m = 0; m < rp.getListCount(); m++)
                {
                     if (rp.getListNoId( m).materialPathID == 9601) found = true;
                }
                if (!found)
                {
                    recipeList rpl = Recipe.getInstance().getNewRecipeList();
                    rpl.inUse = true;
                    rpl.materialPathID = 9601;
                    rp.recipelist.add(rpl);
                }
            }
        }
        else if (key.compareTo("esp-version1-apply") == 0)
        {
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                    boolean match = false;
                    boolean assigned = false;
                    recipes rp = Recipe.getInstance().getDataNoId(i);
                    for (int m= 0; m < rp.getListCount(); m++)
                    {
                        // Only in-use entries count. A recipe gets 201001 through add_last when it
                        // has 1001 or 1002 and has neither an ESP module V1 nor an ESP module V2
                        // material.
                        if (rp.getListNoId( m).inUse)
                        {
                            if (rp.getListNoId( m).materialPathID == 1001 || rp.getListNoId( m).materialPathID== 1002)
                            {
                                match = true;
                            }
                            if (Material.IsMaterialID_ESP_MODULE_V1(rp.getListNoId( m).materialPathID)) assigned = true;
                            if (Material.IsMaterialID_ESP_MODULE_V2(rp.getListNoId( m).materialPathID)) assigned = true;
                        }
                    }
                    if (match && !assigned)
                    {
                        Log.v("ESP-V1", "PD=" + rp.product_code + " name=" + __name_remove_enter(rp.otherName));
                        recipeList rpl = Recipe.getInstance().getNewRecipeList();
                        rpl.inUse = true;
                        rpl.materialPathID = 201001;
                        rp.add_last(rpl);
                    }
            }
        }
        else if (key.compareTo("esp-bean3-not-check-esp-time") == 0)
        {
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                    boolean match = false;
                    boolean assigned = false;
                    recipes rp = Recipe.getInstance().getDataNoId(i);
                    // There is no check for an existing 100004 entry, so each run appends another
                    // one to every recipe with an in-use 1001 or 1002.
                    for (int m = 0; m < rp.getListCount(); m++)
                    {
                        if (rp.getListNoId( m).inUse)
                        {
                            if (rp.getListNoId( m).materialPathID == 1001 || rp.getListNoId( m).materialPathID == 1002)
                            {
                                match = true;
                            }
                        }
                    }
                    if (match && !assigned)
                    {
                        Log.v("ESP-TIME", "PD=" + rp.product_code + " name=" + __name_remove_enter(rp.otherName));
                        recipeList rpl = Recipe.getInstance().getNewRecipeList();
                        rpl.inUse = true;
                        rpl.materialPathID = 100004;
                        rp.add_last2(rpl);
                    }
            }
        }
        else if (key.compareTo("copy-price-from-animatstr") == 0)
        {
            // "OK" is returned whether or not any price changed.
            ret = "OK\r\n";
            Log.v("PRICE-CMP", "Start Build =" + common.GetDateTimeNow());
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                // Only recipes with a non-empty AnimationStr are repriced. Their "playlist" value
                // must name an existing product code, because the lookup result is dereferenced
                // directly. Prices are also written into price profile 0.
                if (rp.AnimationStr != null)
                {
                    if (rp.AnimationStr.length() > 0)
                    {
                        String str = common.get_config_data(rp.AnimationStr, "playlist");
                        recipes rp_src = Recipe.getInstance().getDataWithProductCode(str);
                        if (rp.cashPrice != rp_src.get_override_cashPrice())
                        {
                            Log.v("PRICE-CMP", "PD=" + rp.product_code + "\t" + rp.cashPrice + "\t" + rp_src.get_override_cashPrice());
                        }
                        rp.cashPrice = rp_src.get_override_cashPrice();
                        String rets = DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(rp.product_code, rp.cashPrice) + " \r\n";
                        Log.v("PRICE",rets);
                        for (int sub = 0; sub < rp.submenu.size(); sub++)
                        {
                            recipes rps_sub = rp.submenu.get(sub);
                            if (rps_sub.AnimationStr != null && rps_sub.AnimationStr.length() > 0)
                            {
                                    String str_sub = common.get_config_data(rps_sub.AnimationStr, "playlist");
                                    recipes rp_src2 = Recipe.getInstance().getDataWithProductCode(str_sub);
                                    if (rps_sub.cashPrice != rp_src2.get_override_cashPrice())
                                    {
                                        Log.v("PRICE-CMP", "PD=" + rps_sub.product_code + "\t" + rps_sub.cashPrice + "\t" + rps_sub.get_override_cashPrice());
                                    }
                                    rps_sub.cashPrice = rp_src2.get_override_cashPrice();

                                String rets1 = DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(rps_sub.product_code, rps_sub.cashPrice) + " \r\n";
                                Log.v("PRICE",rets1);
                            }
                        }
                    }
                }
            }
        }
        else if (key.compareTo("bean3-remove-mat-esp") == 0)
        {
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                    boolean match = false;
                    recipes rp = Recipe.getInstance().getDataNoId(i);
                    for (int m = 0; m < rp.getListCount(); m++)
                    {
                        if (rp.getListNoId( m).inUse)
                        {
                            if (rp.getListNoId( m).materialPathID == 1001 || rp.getListNoId( m).materialPathID == 1002)
                            {
                                match = true;
                            }

                        }
                    }
                    // This undoes esp-version1-apply for recipes without an in-use 1001 or 1002.
                    // Matching entries are disabled and set to path 0 rather than removed, so list
                    // size and indexes stay the same.
                    if (!match)
                    {
                        for (int m = 0; m < rp.getListCount(); m++)
                        {
                            if (rp.getListNoId( m).inUse && rp.getListNoId( m).materialPathID == 201001)
                            {
                                rp.getListNoId( m).inUse = false;
                                rp.getListNoId( m).materialPathID = 0;
                                Log.v("BEAN3-REM", "found = " + __name_remove_enter(rp.otherName) + " ESP-V1 =" + m);
                            }
                        }
                    }
            }
        }
        else if (key.compareTo("grinder10") == 0)
        {
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++)
            {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                for (int m = 0; m < rp.getListCount(); m++)
                {
                    if (Material.IsBeanChannel(rp.getListNoId(m).materialPathID))
                    {
                        // Caps grinder stirtime at 100. For example, 150 becomes 100 and 80 is
                        // left alone. Exactly 100 is rewritten and logged.
                        if (rp.getListNoId( m).stirtime >= 100)
                        {
                            rp.getListNoId( m).stirtime = 100;
                            Log.v("RP-GDR10", "Found=" + __name_remove_enter(rp.otherName) + " idx=" + m);
                        }

                    }
                }
                for (int sub = 0; sub < rp.submenu.size(); sub++)
                {
                        recipes rps = rp.submenu.get(sub);
                        for (int m = 0; m < rps.getListCount(); m++)
                        {
                            if (Material.IsBeanChannel(rps.getListNoId(m).materialPathID))
                            {
                                if (rps.getListNoId( m).stirtime >= 100)
                                {
                                    rps.getListNoId( m).stirtime = 100;
                                    Log.v("RP-GDR10", "\tFound=" + __name_remove_enter(rps.otherName) + " idx=" + m);
                                }

                            }
                        }
                }
            }
            for(int itp=0;itp<Recipe.getInstance().toppingData.toppinglist.size();itp++) {
                recipes rp_tp=Recipe.getInstance().toppingData.toppinglist.get(itp);
                for (int m=0;m<rp_tp.getListCount();m++) {
                    if (Material.IsBeanChannel(rp_tp.getListNoId( m).materialPathID))
                    {
                        // For toppings, every bean-channel stirtime is logged, not only the capped
                        // ones.
                        Log.v("RP-GDR10", " stirtime=" + rp_tp.getListNoId( m).stirtime);
                        if (rp_tp.getListNoId( m).stirtime >= 100)
                        {
                            rp_tp.getListNoId( m).stirtime = 100;
                        }
                    }
                }
            }
        }
        else if(key.compareTo("smooth")==0)
        {
            ret+="smoothie set codenam\u0e33\r\n";
            for(int i = 0; i< Recipe.getInstance().GetRecipeCount(); i++) {
                for(int j=0;j<Recipe.getInstance().data.get(i).submenu.size();j++) {
                    recipes rps = Recipe.getInstance().data.get(i).submenu.get(j);
                    ret += "PD="+rps.product_code+"\r\n";
                    // This applies only to submenu items, matched by "-03-00" anywhere in the
                    // product code.
                    if(rps.product_code.contains("-03-00")) {
                        rps.CodeName = "Smoothie";
                        ret += "\tName=" + rps.name +"\r\n";
                    }
                }
            }
        }
        else if(key.compareTo("speed1")==0)
        {
            for(int i = 0; i< Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                for(int m=0;m<rp.getListCount();m++) {
                    // Every blender step in every recipe and submenu gets speed v. Submenu changes
                    // are reported under the parent's product code.
                    if(rp.getListNoId( m).materialPathID== Material.BlenderID) {
                        ret += "PD=" + rp.product_code + " speed to "+v;
                        rp.getListNoId( m).blenderSpeed=v;
                    }
                }
                for(int j=0;j<Recipe.getInstance().getDataNoId(i).submenu.size();j++) {
                    recipes rp_sub = rp.submenu.get(j);
                    for(int m=0;m<rp_sub.getListCount();m++) {
                        if (rp_sub.getListNoId( m).materialPathID == Material.BlenderID) {
                            ret += "PD=" + rp.product_code + " speed to "+v;
                            rp_sub.getListNoId( m).blenderSpeed = v;
                        }
                    }
                }
            }
        }
        else if(key.compareTo("speed2")==0) {
            for(int i = 0; i< Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                // Hot and cold are decided from the parent recipe only. Its submenus follow the
                // parent's classification.
                if(!Recipe.getInstance().GetMaterialOrderHaveIce(rp)) {
                    for(int m=0;m<rp.getListCount();m++) {
                        if(rp.getListNoId( m).materialPathID== Material.BlenderID) {
                            ret += "Hot PD=" + rp.product_code + " speed to "+v+" \r\n";
                            rp.getListNoId( m).blenderSpeed=v;
                        }
                    }
                    for(int j=0;j<Recipe.getInstance().getDataNoId(i).submenu.size();j++) {
                        recipes rp_sub = rp.submenu.get(j);
                        for(int m=0;m<rp_sub.getListCount();m++) {
                            if (rp_sub.getListNoId( m).materialPathID == Material.BlenderID) {
                                ret += "Hot PD=" + rp.product_code + " speed to "+v+"\r\n";
                                rp_sub.getListNoId( m).blenderSpeed = v;
                            }
                        }
                    }
                }
            }
        }
        else if(key.compareTo("speed3")==0) {
            for(int i = 0; i< Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                if(Recipe.getInstance().GetMaterialOrderHaveIce(rp)) {
                    for(int m=0;m<rp.getListCount();m++) {
                        if(rp.getListNoId( m).materialPathID== Material.BlenderID) {
                            ret += "Cold PD=" + rp.product_code + " speed to "+v+"\r\n";
                            rp.getListNoId( m).blenderSpeed=v;
                        }
                    }
                    for(int j=0;j<Recipe.getInstance().getDataNoId(i).submenu.size();j++) {
                        recipes rp_sub = rp.submenu.get(j);
                        for(int m=0;m<rp_sub.getListCount();m++) {
                            if (rp_sub.getListNoId( m).materialPathID == Material.BlenderID) {
                                ret += "Cold PD=" + rp.product_code + " speed to "+v+"\r\n";
                                rp_sub.getListNoId( m).blenderSpeed = v;
                            }
                        }
                    }
                }
            }
        } else if (key.compareTo("whipper-style") == 0) {
            ret = "whipper-style\r\n";
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                // The row number restarts for each recipe, so it counts blender steps within one
                // recipe.
                int l = 0;
                if (rp.inUse) {
                    String cup_type = "";
                    // cup_type keeps the last cup material seen. A blender step listed before any
                    // cup material is reported with an empty cup type.
                    for (int m = 0; m < rp.getListCount(); m++) {
                        int mat4ID = Material.GetMaterial4Digit(rp.getListNoId(m).materialPathID);
                        if (mat4ID == 9501) {
                            cup_type = "แก้วร้อน";
                        } else if (mat4ID == 9502) {
                            cup_type = "แก้วเย็น";
                        }
                        if (rp.getListNoId( m).materialPathID == Material.BlenderID) {
                            String tnm = rp.name;
                            String tnm2 = rp.otherName;
                            String str_name =  rp.name == null ? "-" : __name_remove_enter(rp.name);
                            String str_name2 = rp.otherName == null ? "-" : __name_remove_enter(rp.otherName);
                            l++;
                            ret += String.format("%d\t%s\t%s\t%s\tstyle %d\t%s\r\n", l, str_name,str_name2, cup_type, rp.getListNoId( m).blenderType, rp.LastChange);
                        }
                    }
                }
                for (int n = 0; n < rp.submenu.size(); n++) {
                    recipes rp_sub = rp.submenu.get(n);
                    int ll = 0;
                    if (rp_sub.inUse) {
                        String cup_type = "";
                        for (int m = 0; m < rp.getListCount(); m++) {
                            int mat4ID = Material.GetMaterial4Digit(rp.getListNoId( m).materialPathID);
                            if (mat4ID == 9501) {
                                cup_type = "แก้วร้อน";
                            } else if (mat4ID == 9502) {
                                cup_type = "แก้วเย็น";
                            }
                            if (rp_sub.getListNoId( m).materialPathID == Material.BlenderID) {
                                String tnm = rp_sub.name;
                                String tnm2 = rp_sub.otherName;
                                String str_name = rp_sub.name == null ? "-" : __name_remove_enter(rp_sub.name);
                                String str_name2 = rp_sub.otherName == null ? "-" : __name_remove_enter(rp_sub.otherName);
                                ll++;

                                ret += String.format("%d\t%s\t%s\t%s\tstyle %d\t%s\r\n", ll, str_name,str_name2, cup_type, rp_sub.getListNoId( m).blenderType, rp_sub.LastChange);
                            }
                        }
                    }
                }
            }
            // The path is relative, unlike the /mnt/sdcard paths used elsewhere. powder-check
            // writes the same file, so whichever command runs last overwrites the other.
            common.WriteFile("../whipper-style.tsv", ret);
        }
        else if (key.compareTo("powder-check") == 0) {
            ret = "powder-first-order\r\n";
            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                if (rp.inUse) {
                    // Top-level and submenu items are each checked only when they themselves are
                    // in use.
                    ret += __rp_check(rp, "powder-first-order");
                }

                for (int n = 0; n < rp.submenu.size(); n++)
                {
                    if (rp.submenu.get(n).inUse)
                    {
                        ret += __rp_check(rp.submenu.get(n), "powder-first-order");
                    }
                }
            }
            common.WriteFile("../whipper-style.tsv", ret);
        }
        else if(key.compareTo("merge-code-esp-v2-to-master")==0)
        {
            // This key and the next only acknowledge the command and change no recipe data.
            ret = "OK\r\n";
        } else if (key.compareTo("topping-id-default-assigned-recipe") == 0) {
            int topping_gp = RemoteManagement.GetInteger(val, 0);
            ret = "Topping Group ID= " + topping_gp + "\r\n";
            // The group must exist, because its name and idDefault are read without a null check.
            Recipe.ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(topping_gp);
            ret += "Group name =" + tpg.name + " def=" + tpg.idDefault + "\r\n";
            for(int i = 0; i< Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                for(int tp=0;tp<rp.toppingID.size();tp++) {
                    if(rp.toppingID.get(tp).ListGroupID != null ) {
                        // Only the first group ID in ListGroupID is compared. Topping sets with a
                        // null ListGroupID are listed with a double tab and left unchanged.
                        if (rp.toppingID.get(tp).ListGroupID[0] == topping_gp) {
                            ret += "\t" + __name_remove_enter(rp.otherName)+ "\tid-old=" + rp.toppingID.get(tp).defaultIDSelect+ "\tid-new=" + tpg.idDefault+ "\r\n";
                            rp.toppingID.get(tp).defaultIDSelect = tpg.idDefault;
                        }
                    }
                    else{
                        ret += "\t\t" + __name_remove_enter(rp.otherName) + "\r\n";
                    }
                }
                for(int n=0;n<rp.submenu.size();n++) {
                    recipes rp_sub = rp.submenu.get(n);
                    for(int tp=0;tp<rp_sub.toppingID.size();tp++) {
                        if(rp_sub.toppingID.get(tp).ListGroupID != null ) {
                            if (rp_sub.toppingID.get(tp).ListGroupID[0] == topping_gp) {
                                ret += "\t" + __name_remove_enter(rp_sub.otherName)+ "\tid-old=" + rp_sub.toppingID.get(tp).defaultIDSelect+ "\tid-new=" + tpg.idDefault ;
                                rp_sub.toppingID.get(tp).defaultIDSelect = tpg.idDefault;
                            }
                        }
                        else{
                            ret += "\t\t" + __name_remove_enter(rp_sub.otherName) + "\r\n";
                        }
                    }

                }
            }
            ret +=  "OK\r\n";

        } else if (key.compareTo("compare") == 0) {

            // This truncates the report to a header line. Every later write to merge.tsv appends
            // to it.
            common.WriteFile_FullPath("/mnt/sdcard/merge.tsv", "Merge file " + val + " with " + DeviceManager.getInstance().main_ver + " version\r\n");

            if (Recipe.getInstance().LoadRecipeJSON(val)) {
                ret = "OK";
                for (int i = 0; i < Recipe.getInstance().merge_data.size(); i++) {
                    recipes rp_merge = Recipe.getInstance().merge_data.get(i);
                    recipes rps = Recipe.getInstance().getDataWithProductCode(rp_merge.product_code);
                    String str = "";
                    // Classification rules. A merge recipe with no local match is "All New". A
                    // merge recipe with a null LastChange but a local match writes an empty line,
                    // and an empty append adds nothing. Identical text is "Same". Otherwise the
                    // parsed dates decide between Newer and Older.
                    if (rp_merge.LastChange == null || rps == null) {
                        if (rps == null) {
                            str = __name_remove_enter(rp_merge.otherName) + "\t" + rp_merge.product_code + "\t All New\t" + rp_merge.LastChange + "\t" + rp_merge.inUse + "\r\n";
                        }
                    } else if (rps.LastChange != null) {
                        long long_rpm = common.StringDateToLong(rp_merge.LastChange);
                        long long_rps = common.StringDateToLong(rps.LastChange);

                        // The text is compared before the parsed times. Two differently formatted
                        // strings for the same instant therefore fail this test, fail long_rpm >
                        // long_rps, and are reported as "Older".
                        if (rp_merge.LastChange.compareTo(rps.LastChange) == 0) {
                            // Only local recipes found in merge_data are flagged. The pass below
                            // lists the rest as not-merge. Flags are not cleared here, so a recipe
                            // flagged by an earlier run stays flagged.
                            rps.__flag_for_merge = true;
                            str = __name_remove_enter(rps.otherName) + "\t" + rps.product_code + "\tSame\t" + rp_merge.LastChange + "\t" + rp_merge.inUse + "\r\n";
                        } else {
                            rps.__flag_for_merge = true;
                            if (long_rpm > long_rps) {
                                str = __name_remove_enter(rps.otherName) + "\t" + rps.product_code + "\t Newer\t" + rp_merge.LastChange + "\t" + rp_merge.inUse + "\r\n";
                            } else {
                                str = __name_remove_enter(rps.otherName) + "\t" + rps.product_code + "\t Older\t" + rps.LastChange + "\t" + rps.inUse + "\r\n";
                            }
                        }
                    }
                    common.WriteFileAppend_FullPath("/mnt/sdcard/merge.tsv", str);
                    for (int sub = 0; sub < rp_merge.submenu.size(); sub++) {
                    }
                }
                for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                    recipes rps = Recipe.getInstance().data.get(i);
                    String str = "";
                    if (!rps.__flag_for_merge) {
                        str = __name_remove_enter(rps.otherName) + "\t" + rps.product_code + "\t not-merge\r\n";
                    }
                    common.WriteFileAppend_FullPath("/mnt/sdcard/merge.tsv", str);
                }
            } else {
                ret = "FAIL to load " + val;
            }
        }
        else if(key.compareTo("coffee-not-1001-1002-esp-v2-press-24ma")==0) {
            ret="OK!";
        }
        else if(key.compareTo("clone-milk-is-top")==0) {
            common.WriteFile_FullPath("/mnt/sdcard/clone-menu-have-milk.tsv", "Timestamp "+common.GetDateTimeNow()+"\r\n");
            common.WriteFile_FullPath("/mnt/sdcard/clone-menu-have-milk_playlist.tsv", "Timestamp "+common.GetDateTimeNow()+"\r\n");

            int mat_src=1047;
            int mat_des=1070;
            for(int i=0;i<Recipe.getInstance().GetRecipeCount();i++) {
                // A new list is created for each top-level recipe, so clones only go into the
                // submenu of the recipe they came from.
                List<recipes> on_top_menu = new ArrayList<recipes>();
                recipes rp= Recipe.getInstance().getDataNoId(i);
                if (rp.MenuStatus==0 && rp.otherName != null)
                {
                    if (rp.otherName.length() > 0)
                    {
                        if (rp.getListCountInUseAndMatID(mat_src) > 0)
                        {
                            Log.v("RP-MILK", "Found " +  Recipe.__name_remove_enter(rp.otherName) + " " + rp.product_code);
                            recipes rps = Recipe.getInstance().CloneNoSub(rp);
                            // The clone is priced 10 above the source's final price. For example,
                            // a final price of 45 gives 55.
                            rps.cashPrice = Recipe.GetFinalPrice(rp) + 10;
                            on_top_menu.add(rps);
                        }
                    }
                }
                for (int n = 0; n < rp.submenu.size(); n++)
                {
                        recipes rp_sub = rp.submenu.get(n);
                        if (rp_sub.MenuStatus == 0 && rp_sub.otherName != null)
                        {
                            if (rp_sub.otherName.length() > 0)
                            {
                                if (rp_sub.getListCountInUseAndMatID(mat_src) > 0)
                                {
                                    Log.v("RP-MILK", "\tFound " +  Recipe.__name_remove_enter(rp_sub.otherName) + " " + rp_sub.product_code);
                                    recipes rps = Recipe.getInstance().CloneNoSub(rp_sub);
                                    rps.cashPrice = Recipe.GetFinalPrice(rp_sub) + 10;
                                    on_top_menu.add(rps);
                                }
                            }
                        }
                }
                Log.v("RP-MILK", "Ontop="+on_top_menu.size());
                for(int n=0;n<on_top_menu.size();n++) {
                    String str_milk="";
                    String str_sugar="";
                    recipes rp_top=on_top_menu.get(n);
                    rp_top.StringParam="filter-enable=dno,ExtendFromMenu="+rp_top.product_code;
                    String play_list=DeviceManager.getInstance().animation_brewing.__get_animation_line(rp_top.product_code);
                    // When no animation line exists for the product code, this falls back to the
                    // product named by the "playlist" value in AnimationStr.
                    if(play_list==null){
                        Log.v("CLI", "play_list is null ="+rp_top.product_code+ " AnimationStr ="+rp_top.AnimationStr);
                        String pd_link=common.get_config_data(rp_top.AnimationStr,"playlist");
                        play_list=DeviceManager.getInstance().animation_brewing.__get_animation_line(pd_link);
                        if(play_list==null){
                            Log.v("CLI", "play_list is null ="+play_list);
                        }
                    }
                    // String.replace changes every occurrence, so a field ending in 7 also
                    // changes. For example, "17\t" becomes "170\t".
                    play_list=play_list.replace("7\t","70\t");
                    String str_newpd=__rp_product_code_replace(rp_top.product_code);
                    if(str_newpd==null){
                        Log.v("CLI", "Product-code="+rp_top.product_code);
                    }
                    play_list=play_list.replace(rp_top.product_code,str_newpd);
                    common.WriteFileAppend_FullPath("/mnt/sdcard/clone-menu-have-milk_playlist.tsv",play_list+"\r\n");

                    rp_top.CodeName="Cereal-Milk";
                    rp_top.IsOnTop=true;
                    // Clones get MenuStatus 11, so the MenuStatus == 0 test excludes them from
                    // cloning on a later run. Their source recipes still qualify and are cloned
                    // again.
                    rp_top.MenuStatus=11;
                    String str_write=__name_remove_enter(rp_top.otherName)+"\t"+rp_top.product_code+"\t"+str_newpd+"\t";
                    rp_top.product_code=str_newpd;
                    for(int j=0;j<rp_top.getListCount();j++){
                        recipeList rpl= rp_top.getListNoId(j);
                        if(rpl.materialPathID==mat_src){
                            rpl.materialPathID=mat_des;
                            int save_milk=rpl.powderGram;
                            // Multiplying by 1.0f and truncating returns the same gram value, so
                            // 25 becomes 25.0f and then 25. Both report columns show the same
                            // number.
                            float new_fv=save_milk*1.0f;
                            int new_iv=(int)new_fv;
                            str_milk = save_milk+"\t"+new_iv+"\t";
                        }
                        else if(rpl.materialPathID==1049){
                            int save_sugar=rpl.powderGram;
                            float new_fv=save_sugar*1.0f;
                            int new_iv=(int)new_fv;
                            str_sugar = save_sugar+"\t"+new_iv+"\t";
                        }
                    }
                    str_write=str_write+str_milk;
                    if(str_sugar.length()==0){
                        str_write=str_write+"-\t-\t";
                    }
                    else{
                        str_write=str_write+str_sugar;
                    }
                    str_write=str_write+"\r\n";
                    common.WriteFileAppend_FullPath("/mnt/sdcard/clone-menu-have-milk.tsv",str_write);
                }

                Log.v("CLI", "RP="+rp.product_code+" on_top_menu= "+on_top_menu.size());
                // Clones are collected first and appended after the submenu loop ends, so the
                // submenu being iterated is never modified.
                rp.submenu.addAll(on_top_menu);
                Log.v("CLI", "RP="+rp.product_code+" size= "+rp.submenu.size());
                for(int m=0;m< rp.submenu.size();m++){
                    Log.v("CLI", "m="+m+" pd="+rp.submenu.get(m).product_code);
                }
            }
        } else if (key.compareTo("add-coffee-playground") == 0) {
            ret = "";
            List<Integer> toBeAddSlots = new ArrayList<Integer>();
            toBeAddSlots.add(7);
            toBeAddSlots.add(0);
            toBeAddSlots.add(9);
            toBeAddSlots.add(10);

            for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                recipes rp = Recipe.getInstance().getDataNoId(i);
                // A recipe is skipped only when it is both hidden and not in use.
                if (!rp.isShow && !rp.inUse){
                    continue;
                }

                // A recipe that already has more than six topping sets is left unchanged.
                if(rp.toppingID.size() > 6){
                    Log.v("CLI", "RP="+rp.product_code+" toppingSet size "+rp.toppingID.size()+"> 6 skip add playground topping");
                    continue;
                }

                // Each prefix branch ends in continue, so these recipes never reach the material
                // check below. Only the 12-21-02 and 12-31-02 branch also processes submenus.
                if (rp.product_code.startsWith("12-21-01") || rp.product_code.startsWith("12-31-01")) {
                    // Java strings are immutable, so the helper cannot change this ret. The
                    // command therefore returns an empty string.
                    __InsertToppingSlots(rp, toBeAddSlots, ret, false, false);
                    continue;
                }
                if (rp.product_code.startsWith("12-21-02") || rp.product_code.startsWith("12-31-02")) {
                    __InsertToppingSlots(rp, toBeAddSlots, ret, true, false);
                    if(!rp.submenu.isEmpty()){
                        for (Recipe.recipes recipes : rp.submenu){
                            __InsertToppingSlots(recipes, toBeAddSlots, ret, false, false);
                        }
                    }
                    continue;
                }

                int lightRoastid = 0;
                // If iterating recipelist throws, lightRoastid stays 0 and the recipe gets no
                // slots.
                try{
                    List<Integer> lightRoastIds = new ArrayList<Integer>();
                    lightRoastIds.add(0x03EB);
                    lightRoastIds.add(0x03EF);
                    lightRoastIds.add(0x03F0);
                    lightRoastIds.add(0x03F1);
                    lightRoastIds.add(0x044D);
                    lightRoastIds.add(0x044E);
                    lightRoastIds.add(0x044F);
                    lightRoastIds.add(0x0450);
                    lightRoastIds.add(0x0451);
                    lightRoastIds.add(0x0452);
                    lightRoastIds.add(0x0453);
                    lightRoastIds.add(0x0454);

                    // Only the first matching material is kept. Its value is used for the log and
                    // for the > 0 test.
                    for (recipeList rl : rp.recipelist){
                        if (lightRoastIds.contains(rl.materialPathID)){
                            lightRoastid = rl.materialPathID;
                            break;
                        }
                    }
                }catch(Exception e){
                    Log.v("CLI", "RP="+rp.product_code+" Error toppingID is null.");
                }

                if(lightRoastid > 0){
                    Log.v("CLI", "\t\tRP="+rp.product_code+" has "+lightRoastid+".");
                    List<Integer> toBeAddSlots2 = new ArrayList<Integer>();
                    // Product 12-01-02-0026 gets slot 0 in place of 7 in the first position.
                    toBeAddSlots2.add(rp.product_code.equals("12-01-02-0026") ? 0 : 7);
                    toBeAddSlots2.add(0);
                    toBeAddSlots2.add(0);
                    toBeAddSlots2.add(10);
                    __InsertToppingSlots(rp, toBeAddSlots2, ret, false, true);
                }
            }

            // Saves the configuration once, after all recipes have been updated.
            DeviceManager.getInstance().SaveConfig();
        }

        return ret;
    }

    /**
     * One source-to-destination material id pair, used by the copy command to remap the ids of the
     * new recipe.
     */
    public static class convert_list_mat_id{
        int mat_src;
        int mat_des;
    }
    /**
     * Entries are read in order up to the first null.
     */
    private static convert_list_mat_id[] mat_convert_list;

    /**
     * Material ids that receive the press value in __ll_recipe_apply_press_value.
     */
    public static int[] bean_light_roast = new int[] {1003,1007,1008,1009,1101,1102,1103,1104,1105,1106,1107,1108,1109,1110};

    public static void __InsertToppingSlots(recipes rp, List<Integer> toBeAddSlots, String ret,boolean isDoubleShot, boolean useBean) {
        // Create a temp slot list
        List<recipeList> tempSlotLists = new ArrayList<>();
        //create the start index of original data list and toBeAddSlots
        int index = 0;

        //check water yield on bean channels.
        for (recipeList recipeList : rp.recipelist) {
            // This pass only logs bean channels whose water yield is not 30; it changes nothing.
            if(Material.IsBeanChannel(recipeList.materialPathID)){
                if(recipeList.wateryield!=30){
                    Log.v("CLI","RP="+rp.product_code+" wateryield is not 30. "+recipeList.materialPathID + ".wateryield"+recipeList.wateryield);
                }
            }
        }

        // index moves only when an entry is added, so position i of tempSlotLists pairs with
        // toBeAddSlots.get(i), not with the i-th recipe item. The id written comes from
        // toBeAddSlots; the recipe item only decides whether a slot is taken.
        for (recipeList recipeList : rp.recipelist) {
            // A 0 in toBeAddSlots stands for an empty slot, so an empty entry is inserted.
            if (index < toBeAddSlots.size() && toBeAddSlots.get(index) == 0) {
                recipeList rec = Recipe.getInstance().getNewRecipeList();
                rec.inUse = false;
                rec.materialPathID = 0;
                tempSlotLists.add(index,rec);
                index++;
                continue;
            }

            // Check if the topping slot is outside the reserved range, then mark the flag to be added to original list
            int toppingIdSlot = recipeList.materialPathID - Material.MaterialID_Ontop;
            // Offsets 0 and 7 to 10 never trigger an entry. For example, MaterialID_Ontop + 3
            // gives offset 3 and counts, while MaterialID_Ontop + 8 gives 8 and does not.
            boolean toppingToBeAdd = (toppingIdSlot > 10 || toppingIdSlot <= 6) && toppingIdSlot != 0;
            // if topping slot is not exists, create a new entry
            if (!toBeAddSlots.contains(toppingIdSlot) && index < toBeAddSlots.size() && toppingToBeAdd) {
                recipeList rec = Recipe.getInstance().getNewRecipeList();
                rec.inUse = true;
                rec.materialPathID = Material.MaterialID_Ontop + toBeAddSlots.get(index);
                tempSlotLists.add(index, rec);
                index++;
            }
        }

        // Start to add the sequential topping to original list. Starting from the first pos where
        // it does not match to first item of whitelist
        boolean isSkip = false;
        // isSkip marks a placeholder slot (id 0). A placeholder is never written into the recipe.
        // The first unused entry it reaches is left in place, and the search for the next slot
        // resumes after it through startSkip.
        int startSkip = 0;
        // tempSlotLists is read by j for every entry of toBeAddSlots, so it needs at least
        // toBeAddSlots.size() entries. Each recipe item adds at most one, so this holds only when
        // the recipe list is at least that long.
        for(int j = 0; j < toBeAddSlots.size(); j++) {
            if(tempSlotLists.get(j).materialPathID == 0) {
                isSkip = true;
            }
            for(int k = startSkip; k < rp.recipelist.size(); k++) {
                recipeList rl = rp.recipelist.get(k);

                // Break the loop to the next toppingID temp list
                if(tempSlotLists.get(j).materialPathID != 0 && rl.materialPathID == tempSlotLists.get(j).materialPathID){
                    j++;
                    break;
                }
                // In case we find #notuse in list, we replace it by new item,
                // in case of "add" only, not "insert", so if the next item is #notuse, we skip(insert mode)
                // we loop until we find the fist #notuse or the size-1
                else if(rl.materialPathID == 0 && !rl.inUse) {
                    // The last entry of the list is never overwritten, even when unused. In that
                    // case the new slot is appended after it. While isSkip is set, the unused
                    // entry is kept and only startSkip moves past it.
                    if(!isSkip && k != rp.recipelist.size() - 1){
                        rp.recipelist.set(k, tempSlotLists.get(j));
                        ret += "[Add]\t"+ rp.product_code + " \n";
                        Log.v("CLI","RP="+rp.product_code + " set "+tempSlotLists.get(j).materialPathID + " to index= " + k + " curr_size="+rp.recipelist.size());
                    }
                    else {
                        isSkip = false;
                        startSkip = k+1;
                        if(startSkip < rp.recipelist.size()){
                            break;
                        }
                        rp.recipelist.add(tempSlotLists.get(j));
                        ret += "[Insert]\t"+ rp.product_code + " \n";
                        Log.v("CLI","RP="+rp.product_code + " append "+ tempSlotLists.get(j).materialPathID +" to index= "+  startSkip + " curr_size="+rp.recipelist.size());
                    }
                    break;
                }

                // When it deep to the end of the list, we just append it to tail.
                // This mean the list has no #notuse, so we can only just simply append the new item to the tail
                else if(k == rp.recipelist.size() - 1) {
                    rp.recipelist.add(tempSlotLists.get(j));
                    ret += "[Insert]\t"+ rp.product_code + " \n";
                    Log.v("CLI","RP="+rp.product_code + " append "+tempSlotLists.get(j).materialPathID + " to index=last "+" curr_size="+rp.recipelist.size());
                    continue;
                }
            }
        }

        // Four groups in fixed order. Group 0 is off only for product 12-01-02-0026. Groups 1 and
        // 2 are off when useBean is set; otherwise group 2 takes 520/522 for a double shot and
        // 510/512 for a single. Group 3 is always 500/502.
        ToppingGroupMapping[] playgroundTopping = new ToppingGroupMapping [4];
        if (rp.product_code.equals("12-01-02-0026")){
            playgroundTopping[0] = Recipe.getInstance().NewToppingGroupMapping();
            playgroundTopping[0].ListGroupID = new int[]{0, 0, 0, 0};
            playgroundTopping[0].defaultIDSelect = 0;
            playgroundTopping[0].isUse = false;
        }else{
            playgroundTopping[0] = Recipe.getInstance().NewToppingGroupMapping();
            playgroundTopping[0].ListGroupID = new int[]{530, 0, 0, 0};
            playgroundTopping[0].defaultIDSelect = 532;
            playgroundTopping[0].isUse = true;
        }

        if(useBean) {
            playgroundTopping[1] = Recipe.getInstance().NewToppingGroupMapping();
            playgroundTopping[1].ListGroupID = new int[]{0, 0, 0, 0};
            playgroundTopping[1].defaultIDSelect = 0;
            playgroundTopping[1].isUse = false;

            playgroundTopping[2] = Recipe.getInstance().NewToppingGroupMapping();
            playgroundTopping[2].ListGroupID = new int[]{0, 0, 0, 0};
            playgroundTopping[2].defaultIDSelect = 0;
            playgroundTopping[2].isUse = false;
        }
        else{
            playgroundTopping[2] = Recipe.getInstance().NewToppingGroupMapping();
            playgroundTopping[2].ListGroupID = new int[]{isDoubleShot ? 520 : 510, 0, 0, 0};
            playgroundTopping[2].defaultIDSelect = isDoubleShot ? 522 : 512;
            playgroundTopping[2].isUse = true;

            playgroundTopping[1] = Recipe.getInstance().NewToppingGroupMapping();
            playgroundTopping[1].ListGroupID = new int[]{0, 0, 0, 0};
            playgroundTopping[1].defaultIDSelect = 0;
            playgroundTopping[1].isUse = false;
        }

        playgroundTopping[3] = Recipe.getInstance().NewToppingGroupMapping();
        playgroundTopping[3].ListGroupID = new int[]{500, 0, 0, 0};
        playgroundTopping[3].defaultIDSelect = 502;
        playgroundTopping[3].isUse = true;

        // A missing list gets 7 disabled groups plus the 4 below, 11 in total. An existing list of
        // 6 gets the 4 appended, giving 10. Any other size is left unchanged and only logged.
        if (rp.toppingID == null){
            rp.toppingID = new ArrayList<>();
            for (int k=0;k<7;k++){
                ToppingGroupMapping toppingSet = Recipe.getInstance().NewToppingGroupMapping();
                toppingSet.ListGroupID = new int[]{0,0,0,0};
                toppingSet.defaultIDSelect = 0;
                toppingSet.isUse = false;
                rp.toppingID.add(toppingSet);
            }
            // List.of rejects null elements, so every branch above must fill all four entries.
            rp.toppingID.addAll(List.of(playgroundTopping));
        }else if (rp.toppingID.size() == 6){
            for(ToppingGroupMapping toppingElement : playgroundTopping){
                rp.toppingID.add(toppingElement);
            }
        }
        else{
            Log.v("CLI","RP="+rp.product_code + "toppingSet size not in expected. expect=6, got="+rp.toppingID.size());
        }
        Log.v("CLI","RP="+rp.product_code + " Topping Playground Added toppingSet size "+rp.toppingID.size());
    }


    public static String __rp_product_code_replace(String pd){
        String [][] product_code_list =  new String[][]{
                {"12-01-01","12-01-81"},
                {"12-01-02","12-01-82"},
                {"12-01-03","12-01-83"},
                {"12-02-01","12-02-81"},
                {"12-02-02","12-02-82"},
                {"12-02-03","12-02-83"},
                {"12-03-01","12-03-81"},
                {"12-03-02","12-03-82"},
                {"12-03-03","12-03-83"},
                {"12-04-01","12-04-81"},
                {"12-04-02","12-04-82"},
                {"12-04-03","12-04-83"},
                {"12-05-01","12-05-81"},
                {"12-11-01","12-11-81"},
                {"12-11-02","12-11-82"},
                {"12-11-03","12-11-83"},
                {"12-21-01","12-21-81"},
                {"12-21-02","12-21-82"},
                {"12-21-03","12-21-83"},
                {"12-31-01","12-31-81"},
                {"12-31-02","12-31-82"},
                {"12-31-03","12-31-83"}
        };
        for (int i = 0; i < product_code_list.length; i++) {
            // All prefixes are eight characters and distinct, so at most one matches. replace()
            // rewrites every occurrence of the prefix in pd, e.g. "12-01-01-0005" becomes
            // "12-01-81-0005".
            if(pd.startsWith(product_code_list[i][0])){
                return pd.replace(product_code_list[i][0],product_code_list[i][1]);
            }
        }
        // No match returns an empty string, not null.
        return "";
    }
    public static String __rp_check(recipes rps,String chk) {

        String rets = "";

        if (chk.contains("powder-first-order")) {

            for (int m = 0; m < rps.getListCount(); m++) {
            }

        }
        return rets;
    }


    /**
     * Sets esp-v2-press-value on every entry whose materialPathID is in bean_light_roast; other
     * entries are untouched. The result is always false, whether or not anything matched.
     */
    public static boolean __ll_recipe_apply_press_value(recipes rp,int press_value)
    {
        for (int i = 0; i < rp.getListCount(); i++)
        {
            for (int j = 0; j < bean_light_roast.length; j++){
                if (rp.getListNoId(i).materialPathID == bean_light_roast[j]){
                    rp.getListNoId(i).StringParam = common.set_config_data(rp.getListNoId(i).StringParam, "esp-v2-press-value="+press_value);
                }
            }
        }
        return false;
    }

    /**
     * Returns "FAIL" when no recipe has id_src or the key is not recognised. "enable" can only set
     * inUse to true, never false.
     */
    public static String __COMMAND_LINE(int id_src,int index_src,String key,String val)
    {
        String rets = "FAIL";
        recipes rp_src = Recipe.getInstance().getDataWithId(id_src);
        // A literal backslash-n in val becomes a real line break. Keys are matched ignoring case.
        val = val.replace("\\n","\n" );

        Log.v("CLI", "id="+id_src+" cmd="+key + " value = "+val);

        if (rp_src != null) {


            if (key.compareToIgnoreCase("codename") == 0) {
                rp_src.CodeName = val;
                rets = "Set " + rp_src.otherName + " CodeName = " + val;
            } else if (key.compareToIgnoreCase("name") == 0) {
                rp_src.name = val;
                rets = "Set " + rp_src.name + " name = " + val;
            } else if (key.compareToIgnoreCase("Description") == 0) {
                rp_src.Description = val;
                rets = "Set " + rp_src.Description + " otherName = " + val;
            } else if (key.compareToIgnoreCase("otherName") == 0) {
                rp_src.otherName = val;
                rets = "Set " + rp_src.otherName + " otherName = " + val;
            } else if (key.compareToIgnoreCase("otherDescription") == 0) {
                rp_src.otherDescription = val;
                rets = "Set " + rp_src.otherDescription + " Description = " + val;
            } else if (key.compareToIgnoreCase("product-code") == 0) {
                rp_src.product_code = val;
                rets = "Set menu=" + rp_src.name + " | "+rp_src.product_code + " product_code = " + val;
            } else if (key.compareToIgnoreCase("cashPrice") == 0) {
                rp_src.cashPrice = RemoteManagement.GetFloat(val, 0);
                rets = "Set menu=" + rp_src.name + " | "+rp_src.cashPrice + " cashPrice = " + val;
            } else if (key.compareToIgnoreCase("uri-data") == 0) {
                // The reply is built before the assignment, so it shows the old value.
                rets = "set uri_data "+rp_src.uri_data + " to " + val;
                rp_src.uri_data = val;
            } else if (key.compareToIgnoreCase("enable") == 0) {
                rets = "set enable";
                rp_src.inUse = true;
            }
        }

        Log.v("CLI", "rets="+rets);
        return rets;
    }

    /**
     * Same keys as __COMMAND_LINE, but applied to the topping list looked up by id.
     */
    public static String __COMMAND_LINE_TOPPING(int id_src,int index_src,String key,String val)
    {
        String rets = "FAIL";
        recipes rp_src = Recipe.getInstance().GetToppingListByID(id_src);
        val = val.replace("\\n","\n" );

        LogMachine.getInstance().LogMon("CLI", "id="+id_src+" cmd="+key + " value = "+val);

        if (rp_src != null) {


            if (key.compareToIgnoreCase("codename") == 0) {
                rp_src.CodeName = val;
                rets = "Set " + rp_src.otherName + " CodeName = " + val;
            } else if (key.compareToIgnoreCase("name") == 0) {
                rp_src.name = val;
                rets = "Set " + rp_src.name + " name = " + val;
            } else if (key.compareToIgnoreCase("Description") == 0) {
                rp_src.Description = val;
                rets = "Set " + rp_src.Description + " otherName = " + val;
            } else if (key.compareToIgnoreCase("otherName") == 0) {
                rp_src.otherName = val;
                rets = "Set " + rp_src.otherName + " otherName = " + val;
            } else if (key.compareToIgnoreCase("otherDescription") == 0) {
                rp_src.otherDescription = val;
                rets = "Set " + rp_src.otherDescription + " Description = " + val;
            } else if (key.compareToIgnoreCase("product-code") == 0) {
                rp_src.product_code = val;
                rets = "Set menu=" + rp_src.name + " | "+rp_src.product_code + " product_code = " + val;
            } else if (key.compareToIgnoreCase("cashPrice") == 0) {
                rp_src.cashPrice = RemoteManagement.GetFloat(val, 0);
                rets = "Set menu=" + rp_src.name + " | "+rp_src.cashPrice + " cashPrice = " + val;
            } else if (key.compareToIgnoreCase("uri-data") == 0) {
                rets = "set uri_data "+rp_src.uri_data + " to " + val;
                rp_src.uri_data = val;
            } else if (key.compareToIgnoreCase("enable") == 0) {
                rets = "set enable";
                rp_src.inUse = true;
            }
        }

        Log.v("CLI", "rets="+rets);
        return rets;
    }

    /**
     * rp_src must be non-null. Unknown keys return an empty string, unlike __COMMAND_LINE, which
     * returns "FAIL".
     */
    public static String __command_line(recipes rp_src,String key,String val)
    {
        String rets = "";
        val = val.replace("\\n","\n" );


        if (key.compareToIgnoreCase("codename") == 0) {
            rp_src.CodeName = val;
            rets = "Set " + rp_src.otherName + " CodeName = " + val;
        } else if (key.compareToIgnoreCase("name") == 0) {
            // The "=====>" line is added only when the old value was null or differs from val, so
            // the reply shows which fields changed.
            if (rp_src.name==null){
                rets= "=====>\tSet " + rp_src.name + " name = null" + "\r\n";
            } else if (rp_src.name.compareTo(val) != 0) {
                rets= "=====>\tSet " + rp_src.name + " name = " + val + "\r\n";
            }
            rp_src.name = val;

            rets += "Set " + rp_src.name + " name = " + val;

        } else if (key.compareToIgnoreCase("Description") == 0) {

            if (rp_src.Description ==null) {
                rets= "=====>\tSet " + rp_src.name + " Description = null" + "\r\n";
            } else if (rp_src.Description.compareTo(val) != 0) {
                rets = "=====>\tSet " + rp_src.Description + " Description = " + val + "\r\n";
            }
            rp_src.Description = val;
            rets += "Set " + rp_src.Description + " otherName = " + val;

        } else if (key.compareToIgnoreCase("otherName") == 0) {
            if (rp_src.otherName==null) {
                rets= "=====>\tSet " + rp_src.name + " otherName = null" + "\r\n";
            } else if (rp_src.otherName.compareTo(val) != 0) {
                rets = "=====>\tSet " + rp_src.otherName + " otherName = " + val + "\r\n";
            }
            rp_src.otherName = val;
            rets += "Set " + rp_src.otherName + " otherName = " + val;

        } else if (key.compareToIgnoreCase("otherDescription") == 0) {
            if(rp_src.otherDescription ==null) {
                rets= "=====>\tSet " + rp_src.name + " otherDescription = null" + "\r\n";
            } else if (rp_src.otherDescription.compareTo(val) != 0) {
                rets = "=====>\tSet " + rp_src.otherDescription + " otherDescription = " + val + "\r\n";
            }
            rp_src.otherDescription = val;
            rets += "Set " + rp_src.otherDescription + " Description = " + val;

        } else if (key.compareToIgnoreCase("cashPrice") == 0) {
            rp_src.cashPrice = RemoteManagement.GetFloat(val, 0);
            rets = "Set menu=" + rp_src.name + " | " + rp_src.cashPrice + " cashPrice = " + val;
        } else if (key.compareToIgnoreCase("uri-data") == 0) {
            rets = "set uri_data " + rp_src.uri_data + " to " + val;
            rp_src.uri_data = val;
        } else if (key.compareToIgnoreCase("product-code") == 0) {
            rets = "set product-code "+rp_src.product_code + " to " + val;
            rp_src.product_code = val;
        }else if (key.compareToIgnoreCase("tpg-1-enable") == 0) {
            rets = "set product-code "+rp_src.product_code + " name="+ __name_remove_enter(rp_src.otherName);
            // Needs a non-null toppingID with at least one entry. val is only echoed; the group is
            // always enabled.
            rp_src.toppingID.get(0).isUse = true;
            rets += " topping group 1 enable " + val;
        }else if (key.compareToIgnoreCase("copy") == 0) {
            rets = "set copy to " + val;

            // A copy is refused when the target product code already exists. The reply then ends
            // with "==> Error" and nothing is added.
            recipes rp_check = getInstance().getDataWithProductCode(val);
            if(rp_check!=null) {
                rets += " ==> Error " +"\r\n";
            }else{
                // The clone keeps everything else but takes the new product code and the current
                // time as LastChange.
                recipes rls =Recipe.getInstance().CloneAll(rp_src);
                rls.product_code = val;
                rls.LastChange = common.GetDateTimeNow();
                rets += "\r\n";

                // Remap material ids of the copy; the list ends at the first null entry
                if(mat_convert_list!=null){
                    rets += " Check mat id list " + "\r\n";

                    for (int j = 0; j < rls.getListCount(); j++) {
                        recipeList rpl = rls.getListNoId(j);
                        // Entries apply in list order within one pass, so pairs chain: with {1→2,
                        // 2→3} an id of 1 ends as 3. The scan stops at the first null entry.
                        for (int i = 0; i < mat_convert_list.length; i++) {
                            if(mat_convert_list[i]==null)
                                break;
                            if(mat_convert_list[i].mat_src == rpl.materialPathID){
                                rpl.materialPathID = mat_convert_list[i].mat_des;
                            }
                        }
                    }
                }

                rets += "\t\tpd=" + rls.product_code +" "+ "add!" + "\r\n";
                Recipe.getInstance().AddRecipes(rls);
            }
        }
        return rets;
    }

    public static String __recipe_cmd_cli(String []argv, PrintWriter out){
        String rets = "";
       // Expects exactly four arguments: argv[1] is the product code, argv[2] the key and argv[3]
       // the value; argv[0] is not read. Any other count, or an unknown product code, returns an
       // empty string.
       if(argv.length==4){
           recipes rps =Recipe.getInstance().getDataWithProductCode(argv[1]);
           if (rps != null) {
               rets = __command_line(rps,argv[2],argv[3]);
           }
       }
        return rets;
    }

    public static String __command_line_topping_group(String arg1, String arg2,String arg3){
        int id = 0;
        id = RemoteManagement.GetInteger(arg1,0);
        ToppingGroup tpg = Recipe.getInstance().CreateToppingGroupID(id);
        tpg.otherName = arg2;
        tpg.name = arg3;
        tpg.inUse = true;
        // Each call adds a new group to toppingGroups; whether the id is already present is not
        // checked.
        Recipe.getInstance().toppingData.toppingGroups.add(tpg);
        return "OK.";
    }

    public static String __command_line_topping_add_gp(String arg1, String arg2,String arg3) {
        int id = 0;
        int tpid = 0;
        id = RemoteManagement.GetInteger(arg1, 0);
        tpid = RemoteManagement.GetInteger(arg2, 0);
        ToppingGroup tpg = Recipe.getInstance().GetToppingGroupListByID(id);
        String rets = "OK.";
        // "init" replaces the member list with this id alone, and "default" sets the default id.
        // Any other word appends to the comma list, so init 5 then add 7 gives "5,7". The group
        // for arg1 must exist.
        if(arg3.compareTo("init")==0){
            tpg.idInGroup = "" + tpid;
        }
        else if(arg3.compareTo("default")==0){
            tpg.idDefault = tpid;
        }
        else {
            tpg.idInGroup += "," + tpid;
        }
        return rets;
    }
    private static int convert_index = 0;
    private static int clone_menu_i = 0;
    private static int clone_topping_i = 0;
    private static int clone_gp_topping_i = 0;
    private static clone_menu_list[] clone_menu_l;
    private static clone_topping_list[] clone_topping_l;
    private static clone_topping_list[] clone_gp_topping_l;

    public static class clone_menu_list {
        String src;
        String des;
        String name;
    }

    public static class clone_topping_list {
        int src;
        int des;
    }

    /**
     * Array form of "recpto" with a name. argv[1] is the source code, argv[2] must be "recpto",
     * argv[3] is the destination and argv[4] is the new name, so at least five elements are
     * needed.
     */
    public static String __command_line_clone(String[] argv) {
        String rets = "FAIL";
        if (argv[2].compareTo("recpto") == 0) {
            clone_menu_l[clone_menu_i] = new clone_menu_list();
            clone_menu_l[clone_menu_i].src = argv[1];
            clone_menu_l[clone_menu_i].des = argv[3];
            clone_menu_l[clone_menu_i].name = argv[4];
            rets = "add 2 recipe index = " + clone_menu_i + " " + argv[1] + " -> " + argv[3];
            clone_menu_i++;
        }
        return rets;
    }

    /**
     * Collects clone rules one call at a time: "init", "to" (material), "recpto" (recipe), "topto"
     * (topping) and "gptopto" (topping group). "applymenu" then clones the recipes, and after them
     * the toppings.
     */
    public static String __command_line_clone(String arg1, String arg2, String arg3) {
        Log.v("CLI", "__command_line_clone [" + arg1 + "][" + arg2 + "][" + arg3 + "]");
        String rets = "FAIL";
        if (arg2.compareTo("init") == 0) {
            // "init" must run before any add or apply, because every other branch indexes these
            // arrays. Each list holds at most 100 entries (20 for group toppings), and one more
            // add throws.
            mat_convert_list = new convert_list_mat_id[100];
            clone_menu_l = new clone_menu_list[100];
            clone_topping_l = new clone_topping_list[100];
            clone_gp_topping_l = new clone_topping_list[20];
            rets = "INIT OK";
        } else if (arg2.compareTo("to") == 0) {
            int from_id = RemoteManagement.GetInteger(arg1, -1);
            int to_id = RemoteManagement.GetInteger(arg3, -1);
            // Only positive material ids are stored. Otherwise nothing is added and the result
            // stays "FAIL".
            if (from_id > 0 && to_id > 0) {
                mat_convert_list[convert_index] = new convert_list_mat_id();
                mat_convert_list[convert_index].mat_src = from_id;
                mat_convert_list[convert_index].mat_des = to_id;
                rets = "add index = " + convert_index;
                convert_index++;
            }
        } else if (arg2.compareTo("recpto") == 0) {
            clone_menu_l[clone_menu_i] = new clone_menu_list();
            clone_menu_l[clone_menu_i].src = arg1;
            clone_menu_l[clone_menu_i].des = arg3;
            rets = "add recipe index = " + clone_menu_i + " " + arg1 + " -> " + arg3;
            clone_menu_i++;
        } else if (arg2.compareTo("topto") == 0) {
            clone_topping_l[clone_topping_i] = new clone_topping_list();
            clone_topping_l[clone_topping_i].src = RemoteManagement.GetInteger(arg1, 0);
            clone_topping_l[clone_topping_i].des = RemoteManagement.GetInteger(arg3, 0);
            rets = "add topping index = " + clone_topping_i + " " + arg1 + " -> " + arg3;
            clone_topping_i++;
        } else if (arg2.compareTo("gptopto") == 0) {
            clone_gp_topping_l[clone_gp_topping_i] = new clone_topping_list();
            clone_gp_topping_l[clone_gp_topping_i].src = RemoteManagement.GetInteger(arg1, 0);
            clone_gp_topping_l[clone_gp_topping_i].des = RemoteManagement.GetInteger(arg3, 0);
            rets = "add group topping index = " + clone_gp_topping_i + " " + arg1 + " -> " + arg3;
            clone_gp_topping_i++;
        } else if (arg2.compareToIgnoreCase("applymenu") == 0) {
            rets = "apply-clone size =" + clone_menu_i + " \r\n";
            // Empties the play list file first, so each apply writes only the lines from this run.
            common.WriteFile_FullPath("/mnt/sdcard/play_list_clone.txt", "");
            int idx_of;
            for (int i = 0; i < clone_menu_i; i++) {
                recipes rp_src = Recipe.getInstance().getDataWithProductCode(clone_menu_l[i].src);
                recipes rp_new = Recipe.getInstance().CloneAll(rp_src);

                String play_list = DeviceManager.getInstance().animation_brewing.__get_animation_line(rp_src.product_code);
                // Takes the new product code, and takes the name only when one was given.
                // Otherwise the clone keeps the source names.
                rp_new.product_code = clone_menu_l[i].des;
                if (clone_menu_l[i].name != null && clone_menu_l[i].name.length() > 0) {
                    rp_new.name = clone_menu_l[i].name;
                    rp_new.otherName = clone_menu_l[i].name;
                }

                rets += "clone product-code  =" + rp_src.product_code + " => " + rp_new.product_code + " name=" + rp_new.otherName + "\r\n";
                for (int j = 0; j < rp_new.getListCount(); j++) {

                    recipeList rpl = rp_new.getListNoId(j);
                    // Mappings apply in insertion order and the scan continues after a match, so
                    // they chain: with 5->7 then 7->9, a line on material 5 ends up on 9. The scan
                    // stops at the first null slot.
                    for (int l = 0; l < mat_convert_list.length; l++) {
                        if (mat_convert_list[l] == null) break;
                        if (mat_convert_list[l].mat_src == rpl.materialPathID) {
                            rets += "\tRECP->mat change=" + mat_convert_list[l].mat_src + " => " + mat_convert_list[l].mat_des + " \r\n";
                            rpl.materialPathID = mat_convert_list[l].mat_des;
                        }
                    }
                }
                // Keeps only the text after the source product code and one separator. For
                // "ABC\tanim1", indexOf gives 0, plus 3+1 gives 4, leaving "anim1".
                idx_of = play_list.indexOf(rp_src.product_code);
                idx_of += rp_src.product_code.length() + 1;
                play_list = play_list.substring(idx_of);
                common.WriteFileAppend_FullPath("/mnt/sdcard/play_list_clone.txt", "ทำด้วย\t" + rp_new.product_code + "\t" + play_list + "\r\n");
                rp_new.LastChange = common.GetDateTimeNow();
                rets += "add product-code  =" + rp_new.product_code + " \r\n";
                // The clone starts with an empty submenu list before it is added.
                rp_new.submenu = new ArrayList<>();
                Recipe.getInstance().AddRecipes(rp_new);
                Log.v("RP-CLONE", "clone_gp_topping_i=" + clone_gp_topping_i + " size=" + rp_new.toppingID.size());
                String str = "";
                // Remap topping group IDs of the cloned recipe
                for (int m = 0; m < clone_gp_topping_i; m++) {
                    for (int n = 0; n < rp_new.toppingID.size(); n++) {
                        str = "" + clone_gp_topping_l[m].src;
                        Log.v("RP-CLONE", "src=" + clone_gp_topping_l[m].src + " des>" + clone_gp_topping_l[m].des);
                        Log.v("RP-CLONE", "GP=" + rp_new.toppingID.get(n).groupID + " ->" + rp_new.toppingID.get(n).ListGroupID[0]);

                        if (rp_new.toppingID.get(n).groupID != null) {
                            if (rp_new.toppingID.get(n).groupID.compareTo(str) == 0)
                                rp_new.toppingID.get(n).groupID = "" + clone_gp_topping_l[m].des;
                        }
                        if (rp_new.toppingID.get(n).ListGroupID != null) {
                            if (rp_new.toppingID.get(n).ListGroupID[0] == clone_gp_topping_l[m].src) {
                                rp_new.toppingID.get(n).ListGroupID[0] = clone_gp_topping_l[m].des;
                                rp_new.toppingID.get(n).isUse = true;
                            }
                        }
                    }
                }
            }

            // Clone toppings
            for (int i = 0; i < clone_topping_i; i++) {
                recipes rp_src_tp = Recipe.getInstance().GetToppingListByID(clone_topping_l[i].src);
                recipes rp_new_tp = Recipe.getInstance().CloneAll(rp_src_tp);
                rp_new_tp.id = clone_topping_l[i].des;
                rets += "clone product-code  ID=" + clone_topping_l[i].des + " pd=" + rp_src_tp.product_code + " => " + rp_new_tp.product_code + " name=" + rp_new_tp.otherName + "\r\n";
                for (int j = 0; j < rp_new_tp.getListCount(); j++) {
                    recipeList rpl = rp_new_tp.getListNoId(j);
                    for (int l = 0; l < mat_convert_list.length; l++) {
                        if (mat_convert_list[l] == null) break;
                        if (mat_convert_list[l].mat_src == rpl.materialPathID) {
                            rets += "\tTOPP-> mat change=" + mat_convert_list[l].mat_src + " => " + mat_convert_list[l].mat_des + " \r\n";
                            rpl.materialPathID = mat_convert_list[l].mat_des;
                        }
                    }
                }
                rp_new_tp.LastChange = common.GetDateTimeNow();
                rp_new_tp.inUse = true;
                rets += "add product-code  =" + rp_new_tp.product_code + " \r\n";
                Recipe.getInstance().AddTopping(rp_new_tp);
            }

        }
        return rets;
    }

    public static String __COMMAND_LINE_TP(String cmd, PrintWriter out) {
        String rets = "FAIL";
        return rets;
    }

    /**
     * Sets web_ready to "true" or "false" and notifies the web app either way. An exception is
     * logged and gives "FAIL".
     */
    public static String __COMMAND_LINE_CHECK(String cmd, PrintWriter out) {
        String rets = "FAIL";
        try {
            if (Recipe.getInstance().CheckStringCmdReady(cmd)) {
                xVar.getInstance().AddVar("web_ready", "true");
                rets = "OK";
            } else xVar.getInstance().AddVar("web_ready", "false");
            DeviceManager.getInstance().EventWebApp();
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return rets;
    }

    /**
     * Acts only when argv[1] contains "-plus-price". argv[3] is the price and defaults to 0. Any
     * other command returns "FAIL", which the caller appends as it is.
     */
    public static String __COMMAND_UPDATE_2(String[] argv, recipes rps, PrintWriter out) {
        String rets = "FAIL";
        try {
            if (argv[1].contains("-plus-price")) {
                int price = RemoteManagement.GetInteger(argv[3], 0);
                rets = "\t" + DeviceManager.getInstance().GetProfilePrice(0).PlusProfileCodePrice(rps.product_code, price);
                rets += "\r\n";
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        return rets;
    }

    public static String __COMMAND_UPDATE(String[] argv, PrintWriter out) {
        String rets = "FAIL";
        try {
            out.println("argv1=" + argv[1]);
            // Matched by substring, so "material-match-plus-price 12 x 5" lists every in-use
            // recipe using material 12 and adds 5 to each price.
            if (argv[1].contains("material-match")) {
                int mat_id = RemoteManagement.GetInteger(argv[2], 0);
                // A non-positive or unknown material id returns "FAIL".
                if (mat_id > 0) {
                    rets = "Check list material-ID = " + mat_id + "\r\n";
                    Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
                    if (mat_info != null) {
                        for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                            recipes rps = Recipe.getInstance().data.get(i);
                            if (rps.inUse && rps.getListCountInUseAndMatID(mat_id) > 0) {
                                rets += rps.product_code + "\t" + Recipe.__name_remove_enter(rps.otherName) + "\r\n";
                                rets += __COMMAND_UPDATE_2(argv, rps, out);
                            }
                        }
                    }
                }
            } else if (argv[1].contains("add-topping-group-")) {
                rets = "OK\r\n";
                int i;
                // The topping index is the suffix of argv[1]. "add-topping-group-2 1 15" sets
                // ListGroupID[1] to 15 on topping 2 of each recipe.
                String str = argv[1].substring("add-topping-group-".length());
                Log.v("CLI", "STR[" + str + "]");
                int topping_id = RemoteManagement.GetInteger(str, 0);
                int idx_id = RemoteManagement.GetInteger(argv[2], 0);
                int group_id = RemoteManagement.GetInteger(argv[3], 0);
                Log.v("CLI", "ToppingID=" + topping_id + " set-to " + group_id);

                for (i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                    recipes rp = Recipe.getInstance().getDataNoId(i);

                    // Recipes with too few toppings are skipped.
                    if (topping_id < rp.toppingID.size()) {
                        rp.toppingID.get(topping_id).ListGroupID[idx_id] = group_id;
                    }

                }

            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return rets;
    }

    public static String __COMMAND_LINE_EXT(String[] argv, PrintWriter out) {
        String rets = "FAIL";
        try {

            if (argv[1].compareTo("menu-mat") == 0) {
                int i, j;
                // Falls back to material 1 when argv[2] does not parse.
                int mat_id = RemoteManagement.GetInteger(argv[2], 1);
                recipes rps;
                boolean match;
                rets = "show menu status\r\n";
                for (i = 0; i < Recipe.getInstance().GetRecipeCount(); i++) {
                    match = false;
                    recipes rp = Recipe.getInstance().getDataNoId(i);
                    recipeList rpl;
                    for (int m = 0; m < rp.getListCount(); m++) {
                        rpl = rp.getListNoId(m);
                        if (rpl.inUse && rpl.materialPathID == mat_id) {
                            match = true;
                        }
                    }
                    if (match == true) {
                        rets += Recipe.__name_remove_enter(rp.name) + "\t" + rp.product_code + "\r\n";
                    }
                    // Submenus are checked on their own, so they are listed even when the parent
                    // recipe does not match.
                    for (j = 0; j < rp.submenu.size(); j++) {
                        match = false;
                        rps = rp.submenu.get(j);
                        for (int n = 0; n < rps.getListCount(); n++) {
                            recipeList rpls = rps.getListNoId(n);
                            if (rpls.inUse && rpls.materialPathID == mat_id)
                                match = true;
                        }

                        if (match == true) {
                            rets += Recipe.__name_remove_enter(rps.name) + "\t" + rps.product_code + "\r\n";
                        }
                    }
                }

            }
        } catch (Exception ex) {
            // Unlike the other commands, exceptions here go only to Logcat and not to the machine
            // log.
            Log.v("EXCP",Log.getStackTraceString(ex));
        }
        return rets;
    }

    /**
     * Runs one text console command and returns the reply. Matching is exact, except
     * stock-set-remain, which matches anywhere in cmd. An unknown command returns "FAIL". Any
     * exception is caught at the end, so the reply is whatever rets held when it was thrown.
     */
    public static String __COMMAND_LINE(String cmd, PrintWriter writer) {
        String rets;
        rets = "FAIL";

        try {

        // "sms" and "show-menu-status" list every recipe. "sms2" lists only those with isShow set.
        if ((cmd.compareTo("show-menu-status") == 0) || (cmd.compareTo("sms") == 0) || (cmd.compareTo("sms2") == 0)) {

            rets = "show menu status\r\n";

            boolean is_show;
            boolean show_all = true;

            if (cmd.compareTo("sms2") == 0)
                show_all = false;

            // Top-level rows end with ")" and submenu rows with "|" and "#", so both levels can be
            // told apart in one listing.
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";

                recipes rps = getInstance().getDataNoId(i);

                is_show = true;
                if (!show_all)
                if (!rps.isShow) {
                    is_show = false;
                }

                if (is_show) {
                    if (rps.otherName != null)
                        str01 = rps.otherName.replace("\n", "");
                    rets = rets + String.format("%10d)[%d]  %12s %32s\t use=%6s|%s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                            rps.id, rps.MenuStatus, rps.product_code, str01, "" + rps.inUse, "" + rps.isShow, "" + rps.disable, "" + rps.disable_by_ice, "" + rps.disable_by_cup, rps.__status_tag+"[" +rps.__status_tag_short_curr +"]");
                }
                // The submenu loop sits outside the parent's is_show test. Submenu rows are
                // filtered on their own isShow even when the parent row was hidden.
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str00 = "";
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                    is_show = true;
                    if(!show_all)
                    if (!rps02.isShow) {
                        is_show = false;
                    }
                    if (is_show) {
                        if (rps.otherName != null)
                            str00 = rps.otherName.replace("\n", "");
                        rets = rets + String.format("%10d|[%d]# %12s %32s\t use=%6s|%s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                                rps02.id, rps02.MenuStatus, rps02.product_code, str00, "" + rps02.inUse, "" + rps02.isShow, "" + rps02.disable, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                    }
                }

            }
        } else if ((cmd.compareTo("show-menu-ontop") == 0) || (cmd.compareTo("smo") == 0)) {
            rets = "show menu ontop\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str002 = "";
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                    // Only submenu entries are checked for IsOnTop. Top-level recipes never appear
                    // in this listing.
                    if (rps02.IsOnTop) {
                        if (rps02.otherName != null)
                            str002 = __name_remove_enter(rps02.otherName);
                        rets = rets + String.format("%4d|# %12s %32s\t use=%6s|%s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                                rps02.id, rps02.product_code, str002, "" + rps02.inUse, "" + rps02.isShow, "" + rps02.disable, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                    }
                }

            }
        } else if ((cmd.compareTo("show-menu-not") == 0) || (cmd.compareTo("smh") == 0)) {
            rets = "show menu status\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                recipes rps = getInstance().getDataNoId(i);
                if (rps.otherName != null)
                    str01 = rps.otherName.replace("\n", "");
                // Submenu rows are only examined when the parent itself is hidden. Hidden children
                // of a shown parent are not listed.
                if (!rps.isShow) {
                    rets = rets + String.format("%4d)  %12s %32s\t use=%6s|%s\t str=%6s\r\n", rps.id, rps.product_code, str01, "" + rps.inUse, "" + rps.isShow, "" + rps.is_show_string, "" + rps.disable_by_ice, "" + rps.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                    for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                        String str = "";
                        recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                        if (rps.otherName != null)
                            str = rps.otherName.replace("\n", "");
                        if (!rps02.isShow) {
                            rets = rets + String.format("%4d|# %12s %32s\t use=%6s|%s\t str=%6s\r\n", rps02.id, rps02.product_code, str, "" + rps02.inUse, "" + rps02.isShow, "" + rps02.is_show_string, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                        }
                    }
                }

            }
        } else if ((cmd.compareTo("show-menu-disable") == 0) || (cmd.compareTo("smd") == 0)) {
            rets = "show menu status\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String txt_01 = "";
                recipes rps = getInstance().getDataNoId(i);
                if (rps.otherName != null)
                    txt_01 = rps.otherName.replace("\n", "");
                // Disabled submenu entries are listed whether or not their parent is disabled.
                if (rps.disable) {
                    rets = rets + String.format("%4d)  %12s %32s\t dis=%6s ice=%6s cup=%6s \t%s\r\n", rps.id, rps.product_code, txt_01, "" + rps.disable, "" + rps.disable_by_ice, "" + rps.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");
                }
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str00 = "";
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    if (rps02.otherName != null)
                        str00 = rps02.otherName.replace("\n", "");
                    if (rps02.disable) {
                        rets = rets + String.format("%4d|# %12s %32s\t dis=%6s ice=%6s cup=%6s \t%s\r\n",
                                rps02.id, rps02.product_code, str00, "" + rps02.disable, "" + rps02.disable_by_ice, "" + rps02.disable_by_cup, rps.__status_tag + "[" + rps.__status_tag_short_curr + "]");

                    }
                }
            }

        } else if (cmd.compareTo("param") == 0) {
            rets = "show menu param\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                recipes rp = getInstance().getDataNoId(i);

                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");
                rets = rets + String.format("%4d)  %12s %32s\t use=%6s|%s\r\n", rp.id, rp.product_code, str01, "" + rp.inUse, "" + rp.StringParam);
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    String str00 = "";
                    recipes rps = getInstance().getDataNoId(i).submenu.get(ii);

                    if (rp.otherName != null)
                        str00 = rp.otherName.replace("\n", "");

                    rets = rets + String.format("%4d|# %12s %32s\t use=%6s|%s\r\n", rps.id, rps.product_code, str00, "" + rps.inUse, "" + rp.StringParam);
                }
            }

        } else if (cmd.compareTo("ReID") == 0) {
            rets = "ReID\r\n";
            getInstance().re_id();

        } else if (cmd.compareTo("add-order-clean") == 0) {
            rets = "OK\r\n";
            getInstance().AddOrderClean();

        } else if (cmd.compareTo("blinder100") == 0) {
            rets = "......";

            // Sets speed 100 on every in-use step whose material is a blender. Steps that are not
            // in use keep their speed. No save is called here, so only the loaded objects change.
            for (int i = 0; i < getInstance().data.size(); i++) {
                for (int ii = 0; ii < getInstance().data.get(i).getListCount(); ii++) {
                    recipeList rp = getInstance().data.get(i).getListNoId(ii);

                    if (rp.inUse)
                        if (Material.IsBlenderID(rp.materialPathID)) {
                            rp.blenderSpeed = 100;
                        }
                }
            }
            rets = rets + "OK\r\n";
        } else if ((cmd.compareTo("show-topping-status") == 0) || (cmd.compareTo("sts") == 0)) {
            rets = "show topping status\r\n";

            // The row text is otherName followed by a comma and name. Newlines are dropped so each
            // topping stays on one line.
            for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                String str01 = "";
                recipes rp = getInstance().toppingData.toppinglist.get(i);
                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");
                if (rp.name != null) {
                    str01 = str01 + "," + rp.name.replace("\n", "");
                }
                rets = rets + String.format("%4d) %12s %24s\t use=%6s show=%6s dis=%6s ice=%6s cup=%6s \r\n", rp.id, rp.product_code, str01, "" + rp.inUse, "" + rp.isShow, "" + rp.disable, "" + rp.disable_by_ice, "" + rp.disable_by_cup);

            }

        } else if ((cmd.compareTo("show-topgroup-status") == 0) || (cmd.compareTo("stgs") == 0)) {

                rets = "show topping status\r\n";
                // Refreshes the transient tpg_disable and tpg_is_show before they are printed.
                // Without it the columns show stale or default values.
                getInstance().ToppingGroupUpdateShow();

                for (int i = 0; i < getInstance().toppingData.toppingGroups.size(); i++) {
                    ToppingGroup tg = getInstance().toppingData.toppingGroups.get(i);

                    rets = rets + String.format("%4d) %12s %24s\td=%6s,s=%6s,u=%6s\r\n", tg.groupID, tg.name, tg.otherName, tg.tpg_disable, tg.tpg_is_show, tg.inUse);
                }

            } else if ((cmd.compareTo("show-price") == 0) || (cmd.compareTo("spr") == 0)) {
                rets = "show price status\r\n";

                // Begin and End are reported to the machine around the price rows. The rows
                // themselves only go into the reply.
                DeviceManager.ReportMachine("Begin\r\n");
                for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                    recipes rp = getInstance().getDataNoId(i);

                    rets = rets + __show_format_recipe_price_per_row(rp);
                }

                DeviceManager.ReportMachine("End\r\n");
            } else if ((cmd.compareTo("show-price-top") == 0) || (cmd.compareTo("spt") == 0)) {
                rets = "show topping price status " + getInstance().toppingData.toppinglist.size() + "\r\n";

                for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                    recipes rp = getInstance().toppingData.toppinglist.get(i);
                    rets = rets + __show_format_recipe_price_per_row(rp);

                }
            } else if (cmd.compareTo("sub-menu-set-inuse-false") == 0) {

                // Every submenu entry ends with inUse false. Only entries that were in use before
                // are named in the reply.
                for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                    recipes rps = getInstance().getDataNoId(i);
                    for (int s = 0; s < rps.submenu.size(); s++) {
                        recipes ss = rps.submenu.get(s);

                        if (ss.inUse) {
                            rets = rets + "Menu = " + ss.name +"\n";
                        }

                        ss.inUse = false;
                    }
                }

            } else if (cmd.compareTo("spr-export") == 0) {
            rets = "show price status \r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                String str02 = "";
                String str_price = "";

                recipes rp = getInstance().getDataNoId(i);
                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");

                if (rp.name != null)
                    str02 = rp.name.replace("\n", "");

                if (rp.inUse) {
                    // Top-level prices go out only for in-use recipes, with one decimal; for
                    // example 35 prints as 35.0. Submenu prices are written regardless of inUse.
                    str_price = String.format("\t%.1f", GetFinalPrice((rp)));
                    rets = rets + String.format("%s\t%s\t%s\t", rp.product_code, str01, str02) + str_price + "\n";
                }

                for (int ii = 0; ii < rp.submenu.size(); ii++) {
                    recipes rps = rp.submenu.get(ii);
                    str01 = "";
                    str02 = "";

                    if (rps.otherName != null)
                        str01 = rps.otherName.replace("\n", "");

                    if (rps.name != null)
                        str02 = rps.name.replace("\n", "");

                    str_price = String.format("\t%.1f", GetFinalPrice(rps));
                    rets = rets + String.format("%s\t%s\t%s\t", rps.product_code, str01, str02) + str_price + "\n";

                }

                // The file is written inside the recipe loop. It is rewritten on each pass with
                // the text so far, and the last pass leaves the full export.
                common.WriteFile_FullPath("/mnt/sdcard/price_export.tsv", rets);
            }

        } else if (cmd.compareTo("spr-export-brewtime") == 0) {
            rets = "show brew time \r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str01 = "";
                String str02 = "";
                String str_price = "";

                recipes rp = getInstance().getDataNoId(i);
                if (rp.otherName != null)
                    str01 = rp.otherName.replace("\n", "");

                if (rp.name != null)
                    str02 = rp.name.replace("\n", "");

                // Only in-use recipes with MenuStatus 0 are exported. total_time / 1000 is integer
                // division, so 45500 prints as 45.
                if (rp.inUse && rp.MenuStatus == 0) {
                    str_price = String.format("\t%d\t%.1f", rp.total_time / 1000, GetFinalPrice((rp)));
                    rets = rets + String.format("%s\t%s\t%s\t", rp.product_code, str01, str02) + str_price + "\n";
                }

                for (int ii = 0; ii < rp.submenu.size(); ii++) {
                    recipes rps = rp.submenu.get(ii);
                    str01 = "";
                    str02 = "";

                    if (rps.otherName != null)
                        str01 = rps.otherName.replace("\n", "");

                    if (rps.name != null)
                        str02 = rps.name.replace("\n", "");

                    // The string is built for every submenu entry but only added when that entry
                    // is in use with MenuStatus 0.
                    str_price = String.format("\t%d\t%.1f", rps.total_time / 1000, GetFinalPrice(rps));

                    if (rps.inUse && rps.MenuStatus == 0) {
                        rets = rets + String.format("%s\t%s\t%s\t", rps.product_code, str01, str02) + str_price + "\n";
                    }

                }

                // Written on every pass of the outer loop, like price_export.tsv.
                common.WriteFile_FullPath("/mnt/sdcard/brew_time_export.tsv", rets);
            }

        } else if ((cmd.compareTo("show-last") == 0) || (cmd.compareTo("spl") == 0)) {
            rets = "show menu last modify date\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rp = getInstance().getDataNoId(i);

                rets = rets + String.format("%10d) %12s\t%s \r\n", rp.id, rp.product_code, rp.LastChange);
                for (int ii = 0; ii < rp.submenu.size(); ii++) {

                    recipes rps = rp.submenu.get(ii);

                    rets = rets + String.format("%10d)#%12s\t%s \r\n", rps.id, rps.product_code, rps.LastChange);
                }
            }

        } else if ((cmd.compareTo("show-name") == 0) || (cmd.compareTo("spn") == 0)) {
            rets = "show name\r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String str_name = "";
                String str_otherName = "";
                String str_description = "";
                String str_otherDescription = "";
                String str_URI_DATA = "";

                recipes rps = getInstance().getDataNoId(i);
                // Newlines become a literal backslash-n here, where other commands drop them. This
                // keeps each recipe on one TSV row without losing its line breaks.
                if (rps.name != null)
                    str_name = rps.name.replace("\n", "\\n");

                if (rps.otherName != null)
                    str_otherName = rps.otherName.replace("\n", "\\n");

                if (rps.Description != null)
                    str_description = rps.Description.replace("\n", "\\n");

                if (rps.otherDescription != null)
                    str_otherDescription = rps.otherDescription.replace("\n", "\\n");

                if (rps.uri_data != null) {
                    str_URI_DATA = getInstance().GetURIDataWithKey(rps, "img");
                    // Cuts the image value at ".png"; "latte.png" becomes "latte". A value with no
                    // ".png", or one starting with it (index 0), is kept whole.
                    int png = str_URI_DATA.indexOf(".png");

                    if (png > 0) {
                        str_URI_DATA = str_URI_DATA.substring(0, png);
                    }
                }
                rets = rets + String.format("%12s\t%20s\t%20s\t%40s\t%40s\t%40s\r\n", rps.product_code, str_name, str_otherName, str_description, str_otherDescription, str_URI_DATA);
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    str_name = "";
                    str_otherName = "";
                    str_description = "";
                    str_otherDescription = "";
                    str_URI_DATA = "";

                    if (rps02.name != null)
                        str_name = rps02.name.replace("\n", "\\n");

                    if (rps02.otherName != null)
                        str_otherName = rps02.otherName.replace("\n", "\\n");

                    if (rps02.Description != null)
                        str_description = rps02.Description.replace("\n", "\\n");

                    if (rps02.otherDescription != null)
                        str_otherDescription = rps02.otherDescription.replace("\n", "\\n");

                    if (rps.uri_data != null) {
                        str_URI_DATA = getInstance().GetURIDataWithKey(rps, "img");
                        int png = str_URI_DATA.indexOf(".png");
                        if (png > 0) {
                            str_URI_DATA = str_URI_DATA.substring(0, png);
                        }
                    }

                    rets = rets + String.format("%12s\t%20s\t%20s\t%40s\t%40s\t%40s\r\n", rps02.product_code, str_name, str_otherName, str_description, str_otherDescription, str_URI_DATA);
                }

            }
            // Unlike the price exports, this file is written once, after all rows are built.
            common.WriteFile_FullPath("/mnt/sdcard/export_name.tsv", rets);

        } else if ((cmd.compareTo("show-cash") == 0) || (cmd.compareTo("spc") == 0)) {
            rets = "show price status\r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);
                // Any final price below 10.0, not only zero, is reported as amount=zero.
                if (GetFinalPrice(rps) < 10.0F) {
                    DeviceManager.ReportMachine("amount=zero\t" + rps.product_code + "\t" + __name_remove_enter(rps.name));
                }
                rets = rets + String.format("%4d) %12s %24s\t%s\t", rps.id, rps.product_code, __name_remove_enter(rps.otherName), "" + rps.inUse) + "," + rps.cashPrice + " , " + rps.override_cashPrice + " over=" + GetFromProfileFinalPrice(rps) + "\n";
                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    if (GetFinalPrice(rps02) < 10.0F) {
                        DeviceManager.ReportMachine("amount=zero\t" + rps.product_code + "\t" + __name_remove_enter(rps.name));
                    }

                    rets = rets + String.format("%4d) %12s %24s\t%s\t", rps02.id, rps02.product_code, __name_remove_enter(rps02.otherName), "" + rps02.inUse) + "," + rps02.cashPrice + " , " + rps02.override_cashPrice + " over=" + GetFromProfileFinalPrice(rps) + "\n";

                }
            }

        } else if ((cmd.compareTo("show-cash") == 0) || (cmd.compareTo("stc") == 0)) {
            rets = "show price topping status\r\n";
            for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                recipes rps = getInstance().toppingData.toppinglist.get(i);
                if (GetFinalPrice(rps) < 10.0F) {
                    DeviceManager.ReportMachine("amount=zero\t" + rps.product_code + "\t" + __name_remove_enter(rps.name));
                }

                rets = rets + String.format("%4d) %12s %24s\t%s\t", rps.id, rps.product_code, __name_remove_enter(rps.otherName), "" + rps.inUse) + "," + rps.cashPrice + " , " + rps.override_cashPrice + " over=" + GetFromProfileFinalPrice(rps) + "\n";

            }

        } else if (cmd.compareTo("speed") == 0) {
            rets = "show speed\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                String speed_name = "";
                recipes rps = getInstance().getDataNoId(i);

                for (int ii = 0; ii < rps.getListCount(); ii++) {
                    if (Material.IsBlenderID(rps.getListNoId(ii).materialPathID)) {
                        speed_name = speed_name + String.format("%4d,", rps.getListNoId(ii).blenderSpeed);
                    }
                }

                // otherName has no null check here. A recipe without one throws, and the outer
                // catch returns only the rows built so far.
                rets = rets + String.format("%4d) %12s %24s\t%s", rps.id, rps.product_code, rps.otherName.replace("\n", ""), "" + rps.inUse) + "," + speed_name + "\n";

            }

        } else if (cmd.compareTo("time") == 0) {
            rets = "show brew time\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                rets = rets + String.format("%4d) %12s %24s\t%5s\t%10d\t%s \r\n", rps.id, rps.product_code, rps.otherName.replace("\n", ""), "" + rps.inUse, rps.total_time, SecToStringTime(rps.total_time));

                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);

                    rets = rets + String.format("%4d# %12s %24s\t%5s\t%10d\t%s \r\n", rps.id, rps.product_code, rps.otherName.replace("\n", ""), "" + rps02.inUse, rps02.total_time, SecToStringTime(rps02.total_time));
                }
            }

        } else if (cmd.compareTo("__time") == 0) {
            rets = "show brew time\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                // A row whose formatting throws is skipped, and the loop continues with the next
                // recipe.
                try {
                    rets = rets + String.format("%12s\t%24s\t%5s\t%10d\t%s\r\n", rps.product_code, rps.otherName.replace("\n", ""), "" + rps.inUse, rps.total_time, SecToStringTime(rps.total_time));
                } catch (Exception e) {
                }

                for (int ii = 0; ii < getInstance().getDataNoId(i).submenu.size(); ii++) {
                    recipes rps02 = getInstance().getDataNoId(i).submenu.get(ii);
                }
            }
            common.WriteFile_FullPath("/mnt/sdcard/brew_time_export.tsv", rets);

        } else if (cmd.compareTo("change1") == 0) {
            rets = "Change 1 found \r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                // Only product codes starting with "14-" are touched. In those, every step with
                // material 1055 is switched to 1042 in the loaded recipe.
                if (rps.product_code.startsWith("14-")) {
                    for (int m = 0; m < rps.getListCount(); m++) {
                        recipeList rpl = rps.getListNoId(m);

                        if (rpl.materialPathID == 1055) {
                            rets = rets + "Found" + rps.name + "\r\n";
                            rpl.materialPathID = 1042;

                        }
                    }
                }
            }
        } else if (cmd.compareTo("cleanchange1") == 0) {
            rets = "cleanchange1 \r\n";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);

                for (int m = 0; m < rps.getListCount(); m++) {
                    recipeList rpl = rps.getListNoId(m);

                    // Every step using material 8001, in any recipe, gets stirtime 30.
                    if (rpl.materialPathID == 8001) {
                        rets = rets + "Found" + rps.name + "\r\n";
                        rpl.stirtime = 30;

                    }
                }
            }
        } else if (cmd.compareTo("grinder14to16") == 0) {
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rps = getInstance().getDataNoId(i);
                for (int m = 0; m < rps.getListCount(); m++) {
                    recipeList rpl = rps.getListNoId(m);

                    boolean inUse = rpl.inUse;
                }
            }
        } else if (cmd.compareTo("beantogram") == 0) {
            rets = "convert powder time to gram.";
            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {

                recipes rps = getInstance().getDataNoId(i);

                for (int m = 0; m < rps.getListCount(); m++) {
                    recipeList rpl = rps.getListNoId(m);

                    boolean inUse = rpl.inUse;
                }
            }

            rets = rets + " ==== TOPPING ====\r\n";

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {

                recipes rp = getInstance().toppingData.toppinglist.get(i);

                for (int m = 0; m < getInstance().toppingData.toppinglist.size(); m++) {
                    recipeList rpl = rp.getListNoId(m);

                    boolean inUse = rpl.inUse;
                }
            }
        } else if ((cmd.compareTo("stock") == 0) || (cmd.compareTo("stk") == 0)) {

            boolean enableSourceCause = true;

            // When stock calculation is off, nothing is computed. The reply is just the flag, e.g.
            // "OK[false]".
            if (!DeviceManager.enable_stock_calculate_for_order) {
                    rets = "OK[" + DeviceManager.enable_stock_calculate_for_order +"]";
            } else {

                rets = "Streaming stock to calculate function ...\n";

                try {
                    // The calculation must run before RemainingCups and LeastCurrMat are read
                    // below. On failure it is logged and rethrown, so the outer catch returns only
                    // the "Streaming stock" line.
                    StockCalculator.getInstance().calculateStock(true);
                } catch (Exception e) {
                    LogMachine.getInstance().AddLog("Stock-FnCalc", e.toString());
                    throw e;
                }

                rets = rets + "---------------------\n(-1) = either error / does not have dependencies material\n\nID\tProductCode\tName\tAvailable\tNearEmpty\n";

                StringBuilder sb = new StringBuilder(rets);
                try {

                        // Rows are appended while the stream is counted
                        Stream<recipes> lines = getInstance().data.stream()
                                .filter(r -> r.isShow && r.inUse && !__menu_disable(r))
                                .peek(r -> {
                                    String name;
                                    if (r.name != null && r.name != "") {
                                        name = Objects.requireNonNull(r.name).replace("\n", "\\n");
                                    } else {
                                        name = "NOT_SET";
                                    }
                                    // An empty product code is shown as a placeholder.
                                    // enableSourceCause is always true here, so the LeastCurrMat
                                    // column is always printed.
                                    String lineOfRow = String.format("%-4s\t%-15s\t%-40s\t%4s\t%s\n", r.id, (Objects.equals(r.product_code, "") ? "XX-XX-XX-XXXX" : r.product_code), name, r.RemainingCups, (enableSourceCause ? r.LeastCurrMat : ""));
                                    // A row is printed only when RemainingCups is above -2 or a
                                    // topping count exists. The total below counts every filtered
                                    // recipe, so it can be larger than the number of rows.
                                    if ((r.RemainingCups > -2) || r.RemainingCupsWithTopping != null) {
                                        sb.append(lineOfRow);
                                    }
                                });

                        long total = lines.count();

                        sb.append("\nTotal Enable (Use&Show) = ").append(total).append("\n");

                } catch (Exception e) {
                    // Rows appended before the failure stay in the reply, followed by the error
                    // text.
                    LogMachine.getInstance().AddLog("StockStream", e.getMessage());
                    sb.append("\n[Error] ").append(e.getMessage());
                }

                rets = sb.toString();

            }

        } else if (cmd.contains("stock-set-remain:")) {
            // Expected form is "stock-set-remain:ID=N". For example "stock-set-remain:12=5" sets
            // RemainingCups of recipe 12 to 5. A missing ":" or "=" throws, and the reply stays
            // "FAIL".
            String[] prm = cmd.split(":");
            prm = prm[1].split("=");

            recipes rps = getInstance().getDataWithId(Integer.parseInt(prm[0]));

            // The message is built before N is parsed. If N is not an integer, parseInt throws and
            // this message is returned while RemainingCups stays unchanged.
            rets = prm[0] + " set remain cup to " + prm[1] + "; ";
            rets = rets + rps.product_code + " was " + rps.RemainingCups;
            rps.RemainingCups = Integer.parseInt(prm[1]);

        }
    } catch (Exception excp) {
        // Logged at verbose level only. The caller still gets rets, not an error marker.
        Log.v("EXCP", Log.getStackTraceString(excp));
    }

return rets;
	}

    /**
     * Most recent top-level clone. The submenu rescan in __clone_from_sheet uses it as the parent.
     */
    private static recipes last_clone_rp = null;

    /**
     * One sheet row split on tabs. cloned keeps the row from being cloned twice across the
     * top-level pass and the submenu rescans.
     */
    /**
     * One row of a tab-separated sheet, kept whole and also split on tabs; cloned starts false.
     */
    public static class data_clone_recipe {
        public String[] sp;
        public String content;
        public boolean cloned;

        public data_clone_recipe(String str){
            content = str;
            // String.split drops trailing empty fields, so a row whose last cells are blank yields
            // fewer entries than the sheet has columns. Every length check on sp below sees that
            // shorter count.
            sp = str.split("\t");
            cloned = false;
        }
    }

    /**
     * All sheet rows. The submenu pass rescans the whole list and skips null entries.
     */
    /**
     * Rows of the last file read by the copy and clone imports, replaced by each of those
     * commands.
     */
    public static ArrayList<data_clone_recipe> data_content = null;

    /**
     * Clones rp_src under the sheet's new code. It remaps material path IDs using index-paired
     * arrays (mat_src_param[l] becomes mat_des_param[l]) and sets texts and image from
     * dcr.sp[1..5], so sp needs at least 6 fields. Returns the log text for the caller's report.
     */
    private static String __clone_recipe(recipes rp_src, data_clone_recipe dcr, int[] mat_src_param, int[] mat_des_param, recipes root_rp) {
        String rets = "";
        recipes rp_new;
        rp_new = getInstance().CloneAll(rp_src);

        // The animation line is looked up with the source code. The clone gets the new code only
        // after this.
        String play_list = DeviceManager.getInstance().animation_brewing.__get_animation_line(rp_src.product_code);

        rp_new.product_code = dcr.sp[0];
        rets = rets + "clone product-code  \t" + rp_src.product_code + " => " + rp_new.product_code + " name=" + rp_new.otherName + "\r\n";

        for (int j = 0; j < rp_new.getListCount(); j++) {
            recipeList rpl = rp_new.getListNoId(j);
            for (int l = 0; l < mat_src_param.length; l++) {
                if (mat_src_param[l] == rpl.materialPathID) {
                    // A zero source entry ends the scan for this item. Callers pass two-slot
                    // arrays with slot 1 left at 0, so without this break an item whose path ID is
                    // 0 would be rewritten to the unused destination 0.
                    if (mat_src_param[l] == 0) break;
                    rets = rets + "\t---> change=" + mat_src_param[l] + " \t " + mat_des_param[l] + " \r\n";
                    rpl.materialPathID = mat_des_param[l];
                }
            }
        }
        common.WriteFileAppend_FullPath("/mnt/sdcard/play_list_clone.txt", "ทำด้วย" + "\t" + rp_new.product_code + "\t" + play_list + "\r\n");

        rp_new.LastChange = common.GetDateTimeNow();
        rp_new.changelog = "clone from " + rp_src.product_code;
        rp_new.inUse = true;
        __command_line(rp_new, "name", dcr.sp[1]);
        __command_line(rp_new, "otherName", dcr.sp[2]);
        __command_line(rp_new, "Description", dcr.sp[3]);
        __command_line(rp_new, "otherDescription", dcr.sp[4]);

        __command_line(rp_new, "uri-data", "img=" + dcr.sp[5] + ".png");

        // A missing image is only reported in the returned text. The uri-data entry is still set.
        if (common.checkFile("/taldemex_project/image/page_drink/" + dcr.sp[5] + ".png") == false) {
            rets = rets + "# file not found " + dcr.sp[5] + ".png \r\n";
        }

        // A null root means a top-level clone, which is added to the recipe set and remembered in
        // last_clone_rp. That lets the submenu pass hang its clones under it.
        if (root_rp == null) {
            rets = rets + "add product-code  =" + rp_new.product_code + " NEW\r\n";
            rp_new.submenu = new ArrayList<recipes>();
            getInstance().AddRecipes(rp_new);
            last_clone_rp = rp_new;
        } else {
            rets = rets + "\tadd product-code  =" + rp_new.product_code + " new-sub\r\n";
            root_rp.submenu = new ArrayList<recipes>();
            root_rp.submenu.add(rp_new);
        }

        return rets;

    }

    /**
     * Clones one sheet row. The row must have exactly 8 tab fields: 0 is the new code, 1 to 4 are
     * the names and descriptions, 5 is the image name, 6 is the source code and 7 is the
     * conversion pattern. A row whose new code already exists is rejected with a message.
     */
    private static String __clone_from_sheet(data_clone_recipe dcr, boolean sub_menu, recipes rpsub, recipes rp_new_root) {
        String rets = "";
        String[] sp = dcr.sp;
        if (sp.length == 8) {
            String pd_src = sp[6];
            String pd_new = sp[0];
            String pattern_convert = sp[7];

            Log.v("CLI", "SP = " + sp[0] + " / " + sp[6]);

            if (dcr.cloned) return rets;

            recipes rp_src = null;
            if (sub_menu) {
                Log.v("CLI", "\tchecksub = " + sp[0]);
                // In submenu mode only rows whose source code equals this submenu's code are
                // taken. Every other row returns an empty string and stays uncloned.
                if (pd_src.compareTo(rpsub.product_code) != 0) return rets;

                Log.v("CLI", "\tsubmenu = " + sp[0] + " / " + rpsub.product_code);
                rp_src = getInstance().getDataWithProductCode(pd_src, RECIPE_DATA_TYPE_E.RECIPE_SUB_MENU_E);
            } else {
                rp_src = getInstance().getDataWithProductCode(pd_src, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            }

            recipes rp_new = getInstance().getDataWithProductCode(pd_new, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);

            if (rp_new != null) {
                rets = "reject= " + pd_new + " name=" + rp_new.otherName + " available " + "\r\n";
                return rets;
            }

            if ((rp_src != null) && (rp_new == null)) {

                // The pattern is a comma list of "srcTOdes" pairs written with a lowercase "to".
                // For example "12to15,3to4" gives the pairs 12→15 and 3→4. A pair is used only if
                // its source ID is above 0 and appears in the source recipe.
                String[] pattern = pattern_convert.split(",");
                for (int i = 0; i < pattern.length; i++) {
                    String[] mat_id_change = pattern[i].split("to");
                    if (mat_id_change.length == 2) {
                        int mat_id_src = RemoteManagement.GetInteger(mat_id_change[0], -1);
                        int mat_id_des = RemoteManagement.GetInteger(mat_id_change[1], -1);
                        Log.v("CLI", "mat_id_change 0=" + mat_id_change[0] + " 1=" + mat_id_change[1]);

                        if (mat_id_src > 0) {
                            recipeList rl = getInstance().find_material_in_order(rp_src, mat_id_src, 0);
                            if (rl != null) {
                                Material.materialInfo mat_info_src = getInstance().GetMaterial().GetDataWithID(mat_id_src);
                                Material.materialInfo mat_info_des = getInstance().GetMaterial().GetDataWithID(mat_id_des);


                                int[] __mat_id_src = new int[2];
                                int[] __mat_id_des = new int[2];

                                __mat_id_src[0] = mat_id_src;
                                __mat_id_des[0] = mat_id_des;
                                if (sub_menu) {
                                    // Newlines are stripped from names so each entry in the report
                                    // stays on one line.
                                    rets = rets + "\tCheck= " + pd_src + "[" + rp_src.otherName.replace("\n", "") + "]=> " + "\t to " + pd_new + "[" + sp[2].replace("\n", "") + "] " + "\tmatid=" + mat_id_src + "[" + mat_info_src.material_name + "]to[" + mat_info_des.material_name + "]" + "\r\n";
                                    Log.v("CLI", "rp_new_root=" + rp_new_root);
                                    rets = rets + __clone_recipe(rp_src, dcr, __mat_id_src, __mat_id_des, rp_new_root);
                                    last_clone_rp = null;
                                } else {
                                    Log.v("CLI", "Check= " + pd_src + " found ready clone to" + " mat_info_src=" + mat_info_src + " mat_info_des=" + mat_info_des);
                                    rets = rets + "Check= " + pd_src + "[" + rp_src.otherName.replace("\n", "") + "]=>" + "\t\t to " + pd_new + "[" + sp[2].replace("\n", "") + "] " + "\tmatid=" + mat_id_src + "[" + mat_info_src.material_name + "]to[" + mat_info_des.material_name + "]" + "\r\n";
                                    rets = rets + __clone_recipe(rp_src, dcr, __mat_id_src, __mat_id_des, null);

                                    Log.v("CLI", "last_clone_rp1=" + last_clone_rp);
                                }
                                // The row is flagged as soon as it is cloned. The submenu rescan
                                // below walks all of data_content, including this row, and the
                                // check at the top then returns early for it.
                                dcr.cloned = true;

                                // After a top-level clone whose source has submenus, every sheet
                                // row is scanned again in submenu mode. Rows are matched only
                                // against the source's first submenu, and matches are attached
                                // under last_clone_rp, the clone just made. The nesting is one
                                // level deep, because sub_menu is true in the inner calls.
                                if (!sub_menu) {
                                    Log.v("CLI", "\t entry -> rp_sub size = " + rp_src.submenu.size());
                                    if (rp_src.submenu.size() > 0) {
                                        for (int j = 0; j < data_content.size(); j++) {
                                            if(data_content.get(j) != null) {
                                                Log.v("CLI", "last_clone_rp2=" + last_clone_rp);
                                                rets = rets + __clone_from_sheet(data_content.get(j), true, rp_src.submenu.get(0), last_clone_rp);
                                            }
                                        }
                                        Log.v("CLI", "\tsub exit");
                                    }
                                }

                            } else {
                                Log.v("CLI", "mat-id incorrect " + pattern_convert);
                            }
                        } else {
                            Log.v("CLI", "format incorrect " + pattern_convert);
                        }
                    } else {
                        Log.v("CLI", "format incorrect len " + pattern_convert);
                    }
                }

                Log.v("CLI", "--------------------------------------");
            } else {
                Log.v("CLI", "--------------------------------------");
            }
        }
        return rets;
    }

    /**
     * True only when both codes have exactly four dash fields and fields 0, 1 and 3 match; field 2
     * is ignored. For example "12-01-01-0005" and "12-01-02-0005" match, while "12-01-01" matches
     * nothing.
     */
    private static boolean product_code_like_group(String pd1, String pd2) {
        boolean f1 = true;

        String[] sp1 = pd1.split("-");
        String[] sp2 = pd2.split("-");

        if ((sp1.length == 4) && (sp2.length == 4)) {

            if (sp1[0].compareTo(sp2[0]) != 0) f1 = false;
            if (sp1[1].compareTo(sp2[1]) != 0) f1 = false;
            if (sp1[3].compareTo(sp2[3]) != 0) f1 = false;

            return f1;
        } else {
            return false;
        }
    }

    /**
     * Pairs each in-use, unflagged "12-" recipe with another of the same group. Because field 0
     * must match, the partner also starts with "12". Each pair produces one tab row, and both
     * recipes are flagged so neither appears again. The second loop emits the leftovers with "-"
     * in place of partner and submenu. Flags must be 0 beforehand for a recipe to be picked.
     */
    private static String export_menu_group_product_code(String v, PrintWriter out) {
        String rets = "";


        for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
            recipes rps1 = getInstance().data.get(i);
            if (rps1.product_code.startsWith("12-") == true) {
                for (int ii = 0; ii < getInstance().GetRecipeCount(); ii++) {
                    recipes rps2 = getInstance().data.get(ii);
                    if ((rps1.inUse) && (rps2.inUse)) {
                        if ((rps1.__flag_for_manage == 0) && (rps2.__flag_for_manage == 0)) {
                            if (product_code_like_group(rps1.product_code, rps2.product_code)) {
                                if (i != ii) {
                                    String str_sub = "-";
                                    // str_sub ends as the last in-use submenu code seen, and
                                    // rps2's submenus override rps1's. It stays "-" when neither
                                    // has one.
                                    for (int isub = 0; isub < rps1.submenu.size(); isub++) {
                                        recipes rpsub = rps1.submenu.get(isub);
                                        if (rpsub.inUse) {
                                            str_sub = "" + rpsub.product_code;
                                            rpsub.__flag_for_manage = 1;
                                        }
                                    }

                                    for (int isub = 0; isub < rps2.submenu.size(); isub++) {
                                        recipes rpsub = rps2.submenu.get(isub);
                                        if (rpsub.inUse) {
                                            str_sub = "" + rpsub.product_code;
                                            rpsub.__flag_for_manage = 1;
                                        }
                                    }

                                    rets = rets + "\t";

                                    rets = rets + __name_reform_enter(rps1.name) + "\t";
                                    rets = rets + __name_reform_enter(rps1.otherName) + "\t";
                                    rets = rets + __name_reform_enter(rps1.Description) + "\t";
                                    rets = rets + __name_reform_enter(rps1.otherDescription) + "\t";

                                    rets = rets + rps1.product_code + "\t";
                                    rets = rets + rps2.product_code + "\t";
                                    rets = rets + str_sub + "\t";

                                    rets = rets + getInstance().GetURIDataWithKey(rps1, "img") + "\r\n";
                                    rps1.__flag_for_manage = 1;
                                    rps2.__flag_for_manage = 1;
                                }
                            }
                        }
                    }
                }
            }
        }

        // ungrouped single menus
        for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
            recipes rps1 = getInstance().data.get(i);

            if (rps1.inUse) {
                if (rps1.__flag_for_manage == 0) {
                    if (rps1.product_code.startsWith("12-") == true) {
                        rets = rets + "\t";

                        rets = rets + __name_reform_enter(rps1.name) + "\t";
                        rets = rets + __name_reform_enter(rps1.otherName) + "\t";
                        rets = rets + __name_reform_enter(rps1.Description) + "\t";
                        rets = rets + __name_reform_enter(rps1.otherDescription) + "\t";

                        rets = rets + rps1.product_code + "\t";
                        rets = rets + "-" + "\t";
                        rets = rets + "-" + "\t";

                        rets = rets + getInstance().GetURIDataWithKey(rps1, "img") + "\r\n";
                        rps1.__flag_for_manage = 1;
                    }
                }
            }
        }

        return rets;
    }

    /**
     * Marks every recipe, and the submenus of "12-" recipes, with 11. recheck_menu reports
     * whatever still holds 11 after the sheet has been applied.
     */
    public static void ResetRecipeAllFlag() {
        for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
            recipes rp = getInstance().getDataNoId(i);
            rp.__flag_for_manage = 11;

            if (rp.product_code.startsWith("12-") == true) {
                for (int j = 0; j < rp.submenu.size(); j++) {
                    recipes rps = rp.submenu.get(j);
                    rps.__flag_for_manage = 11;
                }
            }
        }
    }

    /**
     * Sets 12 on the first top-level recipe or submenu whose code equals pd, then stops. Submenus
     * of every recipe are searched, not only "12-" ones. Returns false when nothing matches.
     */
    public static boolean SetRecipeAllFlag(String pd) {
        for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
            recipes rp = getInstance().getDataNoId(i);
            if (rp.product_code != null) {
                if (rp.product_code.compareTo(pd) == 0) {
                    rp.__flag_for_manage = 12;
                    return true;
                }
            }

            for (int j = 0; j < rp.submenu.size(); j++) {
                recipes rps = rp.submenu.get(j);
                if (rps.product_code != null) {
                    if (rps.product_code.compareTo(pd) == 0) {
                        rps.__flag_for_manage = 12;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Only the length is checked: 13 characters, as in "00-00-00-0000". Digits and dashes are not
     * verified.
     */
    public static boolean __valid_product_code(String str) {
        if (str == null) return false;
        if (str.length() == "00-00-00-0000".length()) {
            return true;
        }
        return false;
    }


    /**
     * Applies a UTF-8 tab sheet and lists in-use "12-" recipes and in-use submenus that no row
     * names. Each of those still holds the 11 from ResetRecipeAllFlag and adds to NUM. If the file
     * is missing, nothing is marked, so all of them are listed. An exception keeps the list and
     * count built so far.
     */
    public static String recheck_menu(String fn, PrintWriter out) {
        int num_error = 0;
        int idx_name = 2;

        // With idx_name 2, the hot, ice and frap codes sit in columns 6, 7 and 8. The sp.length >=
        // 9 check keeps index 8 in range.
        int idx_pd_hot = idx_name + 4;
        int idx_pd_ice = idx_name + 5;
        int idx_pd_frap = idx_name + 6;

        ResetRecipeAllFlag();

        File file = new File(fn);

        out.println("executing file " + fn);


        String rets = "Recheck" + "\r\n";


        try {
            if (file.exists()) {
                Log.v("CLI", "Open file");
                FileInputStream is = new FileInputStream(fn);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = reader.readLine();
                Log.v("CLI", "Read line " + line);
                // The first line is only logged, because each pass reads the next line before
                // handling it. The first line therefore acts as a header.
                for (; ; ) {

                    if (line == null) {
                        break;
                    }
                    Log.v("CLI", line);
                    line = reader.readLine();
                    if (line == null) break;
                    if (line.length() > 5) {
                        String[] sp = line.split("\t");
                        if (sp.length >= 9) {
                            if (__valid_product_code(sp[idx_pd_hot])) {
                                if (SetRecipeAllFlag(sp[idx_pd_hot])) {
                                    SetRecipeAllFlag(sp[idx_pd_hot]);
                                }
                            }

                            if (__valid_product_code(sp[idx_pd_ice])) {
                                if (SetRecipeAllFlag(sp[idx_pd_ice])) {
                                    SetRecipeAllFlag(sp[idx_pd_ice]);
                                }
                            }

                            if (__valid_product_code(sp[idx_pd_frap])) {
                                if (SetRecipeAllFlag(sp[idx_pd_frap])) {
                                    SetRecipeAllFlag(sp[idx_pd_frap]);
                                }
                            }

                        }
                    }

                }
            } else {
                Log.v("CLI", "Open file " + fn + " error");
            }

            for (int i = 0; i < getInstance().GetRecipeCount(); i++) {
                recipes rp = getInstance().getDataNoId(i);
                if (rp.inUse) {
                    if (rp.product_code.startsWith("12-") == true) {

                        if (rp.__flag_for_manage == 11) {
                            rets = rets + "Found=" + rp.product_code + "\tname=" + __name_remove_enter(rp.otherName) + "\r\n";
                            num_error++;
                        }
                        for (int j = 0; j < rp.submenu.size(); j++) {
                            recipes rps = rp.submenu.get(j);
                            if (rps.inUse) {
                                if (rps.__flag_for_manage == 11) {
                                    rets = rets + "Found=" + rps.product_code + "\tname=" + __name_remove_enter(rps.otherName) + "\r\n";
                                    num_error++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.v("CLI", Log.getStackTraceString(ex));
        }
        rets = rets + "NUM[" + num_error + "]" + "\r\n";

        rets = rets + "OK" + "\r\n";

        return rets;
    }

    /**
     * "x create <id>" with id > 0 builds an empty topping under that ID and replaces or adds it.
     * "<src> copy <des>" copies data between two existing toppings. Any other shape returns
     * "Fail.", and argv[0] is never read.
     */
    public static String __command_line_topping(String[] argv) {

        String rets = "Fail.";

        if (argv.length == 3) {
            if (argv[1].compareTo("create") == 0) {
                int id = RemoteManagement.GetInteger(argv[2], 0);
                if (id > 0) {
                    recipes rps = getInstance().getNewRecipe();
                    rps.__new_recipes_topping();
                    rps.id = id;
                    if (getInstance().__set_topping_by_id(id, rps)) {
                        rets = "OK. replace";
                    } else {
                        rets = "OK. Add new";
                    }
                }
            }
        } else if (argv.length == 4) {
            if (argv[2].compareTo("name") == 0) {

            } else if (argv[2].compareTo("copy") == 0) {
                int id_src = RemoteManagement.GetInteger(argv[1], 0);
                int id_des = RemoteManagement.GetInteger(argv[3], 0);
                rets = "Copy data Topping ID " + id_src + " to " + id_des + " \r\n";
                recipes rp_src = getInstance().GetToppingListByID(id_src);
                recipes rp_des = getInstance().GetToppingListByID(id_des);
                if ((rp_src != null) && (rp_des != null)) {
                    CopyMenuNoID(rp_src, rp_des);
                } else {
                    rets = rets + "Error!" + "\r\n";
                }
            }
        } else if (argv.length == 5) {
            if (argv[2].compareTo("set") == 0) {

            }
        }
        return rets;
    }

    /**
     * Drops one leading "+" and turns every "_" into "0"; for example "+1_2" becomes "102".
     */
    public static String __get_string_topping_product_code(String str) {
        if (str.startsWith("+")) {
            return str.substring(1).replace("_", "0");
        }
        return str.replace("_", "0");
    }

    /**
     * Returns the 5 characters at index 6 to 10. A shorter string throws, and the result is then
     * "excp".
     */
    public static String __get_block_topping_product_code(String str) {
        try {
            return str.substring(6, 11);
        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
            return "excp";
        }
    }

    /**
     * Builds "T" + four-digit ID + "-" + converted code, so ID 7 with "+A_1" gives "T0007-A01". A
     * null product code yields "".
     */
    public static String __get_final_topping_product_code(recipes rps) {
        String ret = "";

        if (rps.product_code != null) {
            ret = String.format("T%04d-%s", rps.id, __get_string_topping_product_code(rps.product_code));
            return ret;
        } else {
            return ret;
        }
    }
    /**
     * Matches on the built code from __get_final_topping_product_code, not on the raw
     * product_code. Returns null when topping data is not loaded.
     */
    public recipes getToppingWithProductCode(String pd) {
        if (toppingData == null) return null;
        if (toppingData.toppinglist == null) return null;

        for (int i = 0; i < toppingData.toppinglist.size(); i++) {
            recipes rps = toppingData.toppinglist.get(i);
            if (__get_final_topping_product_code(rps).compareTo(pd) == 0) {
                return rps;
            }
        }

        return null;
    }

    public recipes getToppingWithID(int id) {
        recipes rps;
        for (int i = 0; i < toppingData.toppinglist.size(); i++) {
            rps = toppingData.toppinglist.get(i);
            if (rps.id == id) {
                return rps;
            }
        }
        return null;
    }

    /**
     * One row per recipe plus one per submenu. Toppings (IsOnTop) show the built topping code and
     * isShow. A missing price array on rp is replaced in place by zeros of ProfilePrice.MAX_SIZE.
     * Any price below 10.0 is reported to the machine report.
     */
    public static String __show_format_recipe_price_per_row(recipes rp) {
        String str = "";
        String rets = "";
        String str1 = "";
        recipes rps;
        if (rp.otherName != null) str1 = rp.otherName.replace("\n", "");

        if (rp.price_value == null) rp.price_value = new float[ProfilePrice.MAX_SIZE];

        for (int m = 0; m < rp.price_value.length; m++) {
            str = str + String.format("\t%.1f", rp.price_value[m]) + ",";
        }


        if (rp.IsOnTop) {
            rets = rets + String.format("%8d) %20s %44s\t%s\t%s\t", rp.id, __get_final_topping_product_code(rp), str1, "" + rp.inUse, "" + rp.isShow) + "," + str + "\n";
        } else {
            rets = rets + String.format("%8d) %20s %44s\t%s\t", rp.id, rp.product_code, str1, "" + rp.inUse) + "," + str + "\n";
        }
        if (rp.get_Price() < 10.0f) {
            DeviceManager.ReportMachine("override=zero\t"+rp.product_code+"\t"+__name_remove_enter(rp.name)+"\t"+__name_remove_enter(rp.otherName));
        }
        if (rp.submenu != null) {
            for (int j = 0; j < rp.submenu.size(); j++) {
                rps = rp.submenu.get(j);
                String str2 = "";
                if (rp.otherName != null) str2 = rp.otherName.replace("\n", "");

                str = "";
                for (int m = 0; m < rps.price_value.length; m++) {
                    str = str + String.format("\t%.1f", rps.price_value[m]) + ",";
                }

                rets = rets + String.format("%8d##%20s %44s\t%s\t", rps.id, rps.product_code, str2, "" + rps.inUse) + "," + str + "\n";
                if (rps.get_Price() < 10.0f) {
                    DeviceManager.ReportMachine("override=zero\t"+rps.product_code+"\t"+__name_remove_enter(rps.name)+"\t"+__name_remove_enter(rps.otherName));
                }
            }
        }

        return rets;
    }

    /**
     * "x gen-price <n>" writes each topping's cash price, keyed by its built code, into profile n
     * (n defaults to 5 if unparsable). The profile is saved as /mnt/sdcard/profile_<n>.json.
     * Toppings without a product code are only listed to out.
     */
    public static String __COMMAND_LINE_TOPPING(String[] argv, PrintWriter out) {

        String rets = "FAIL";

        if (argv.length == 3) {
            if (argv[1].compareTo("gen-price") == 0) {
                int v = RemoteManagement.GetInteger(argv[2], 5);
                ProfilePrice pfp = new ProfilePrice(v);
                pfp.setConfigNumber(5);
                pfp.init_profile_data();

                for (int i = 0; i < getInstance().toppingData.toppinglist.size(); i++) {
                    recipes rps = getInstance().toppingData.toppinglist.get(i);
                    out.println(String.format("%s\t%s\t%f", rps.otherName, rps.product_code, rps.cashPrice));
                    if (rps.product_code != null) {
                        pfp.AddDataNewPrice(__get_final_topping_product_code(rps), rps.cashPrice);
                        out.println("\t");
                    }
                }
                pfp.SaveProfile("topping " + common.GetTimeNow(),"/mnt/sdcard/profile_"+v+".json");
            }
        }
        return rets;
    }
    /**
     * Settings of the running import-with-script. They are static, so they persist between calls
     * until the next reset.
     */
    public static RECIPE_SCRIPT __script_param;

    /**
     * Runs one maintenance command chosen by exact match on cmd; v is usually a file path, and out
     * receives progress. Unknown commands return "FAIL". An exception not caught inside a branch
     * is logged, and rets is returned as it stood at that moment.
     */
    public static String __COMMAND_LINE(String cmd, String v, PrintWriter out){
        String rets = "FAIL";
        try{
            if (cmd.compareTo("import-remove-14-") == 0){
                rets = "OK\r\n";
                // GetRecipeCount is read again on each pass, so the bound shrinks as entries are
                // removed. Recipes with a null code are kept.
                for (int i=0;i<Recipe.getInstance().GetRecipeCount();i++){
                    recipes rp = Recipe.getInstance().data.get(i);
                    if (rp.product_code != null && rp.product_code.startsWith("14-")){
                        Recipe.getInstance().data.remove(i);
                        // the next entry moved into slot i
                        i--;
                        rets = rets + "Remove "+ rp.product_code + " removed\r\n";
                    }
                }
                return rets;
            }
            if (cmd.compareTo("export-menu") == 0){
                rets = export_menu_group_product_code(v,out);
                // The same text is written to the file and returned.
                common.WriteFile_FullPath("/mnt/sdcard/export-group-menu.tsv",rets);
                return rets;
            }
            if (cmd.compareTo("export-recheck-menu") == 0){
                Log.v("CLI","recheck_menu");
                rets = recheck_menu(v,out);
                common.WriteFile_FullPath("/mnt/sdcard/export-conflict-menu.tsv",rets);
                return rets;
            }
            if (cmd.compareTo("export-clean") == 0){
                rets = "";
                for (int i=0;i<Recipe.getInstance().GetRecipeCount();i++){
                    recipes rp = Recipe.getInstance().data.get(i);
                    // Only in-use recipes whose code starts with "12-" are listed, one row per
                    // in-use line that uses the clean material.
                    if (rp.inUse && rp.product_code.startsWith("12-")){
                        for (int jj=0;jj<rp.getListCount();jj++){
                            if (rp.getListNoId(jj).inUse ){
                                if (rp.getListNoId(jj).materialPathID == Material.MATERIAL_ID_CLEAN) {
                                    if (rp.otherName != null){
                                        // otherName is preferred; name is used only when otherName
                                        // is null.
                                        rets = rets + __name_remove_enter(rp.otherName);
                                    }else {
                                        rets = rets + __name_remove_enter(rp.name);
                                    }
                                    rets = rets + "\t" + rp.product_code;
                                    // Row: name, code, water yield, and stir time divided by 10.
                                    rets = rets +"\t" + rp.getListNoId(jj).wateryield+"\t"+rp.getListNoId(jj).stirtime/10;
                                    rets = rets + "\r\n";
                                }
                            }
                        }
                    }
                }
                common.WriteFile_FullPath("/mnt/sdcard/export-clean-menu.tsv",rets);
                return rets;
            }
            // Both smoothie commands pass cmd unchanged to the instance handler.
            if (cmd.compareTo("generate-smoothie") == 0){
                rets = getInstance().__cmd_line(cmd, v,out);
                return rets;
            }
            if (cmd.compareTo("generate-smoothie2") == 0){
                rets = getInstance().__cmd_line(cmd, v,out);
                return rets;
            }
            if (cmd.compareTo("import1") == 0){
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    // The first line of every imported file is read here and never split, so it
                    // acts as a header row. The loop reads the next line before parsing, so a file
                    // with only one line changes nothing.
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);
                        // Nine-column rows: 0 code, 1 otherName, 2 name, 6 otherDescription, 7
                        // Description, 8 price. Without a leading ฿ the price falls back to "9.0".
                        if (sp.length == 9) {
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                String price = "9.0";
                                String p = sp[8];
                                if (p.startsWith("฿")) {
                                    price = p.substring(1);
                                    // GetFloat here only feeds the log; the price is passed on as
                                    // the string.
                                    Log.v("CLI", "Price " + RemoteManagement.GetFloat(price, 10));
                                }
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[2]);
                                __command_line(rp, "Description", sp[7]);
                                __command_line(rp, "otherName", sp[1]);
                                __command_line(rp, "otherDescription", sp[6]);
                                __command_line(rp, "cashPrice", price);
                            } else
                                out.println("!!!!####" + pd);
                            // continue keeps a handled nine-column row out of the else below,
                            // which would report it as malformed.
                            continue;
                        }
                        // Ten-column rows carry the price in column 9 and use it as written when
                        // it has no ฿, unlike the nine-column fallback.
                        if (sp.length == 10) {
                            String p;
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                String price;
                                p = sp[9];
                                if (p.startsWith("฿")) {
                                    price = p.substring(1);
                                    Log.v("CLI", "Price " + RemoteManagement.GetFloat(price, 10));
                                }else{
                                    Log.v("CLI", "Price " + RemoteManagement.GetFloat(p, 10));
                                    price  = p;
                                }
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[2]);
                                __command_line(rp, "Description", sp[7]);
                                __command_line(rp, "otherName", sp[1]);
                                __command_line(rp, "otherDescription", sp[6]);
                                __command_line(rp, "cashPrice", price);
                            } else
                                out.println("!!!!####" + pd);
                        } else {
                            out.println("!!!!" + line + " sp.length= " + sp.length);
                        }
                    }
                }else{
                    Log.v("CLI","Not found");

                }
                // rets is not changed in this branch, so import1 returns "FAIL" whatever the
                // outcome; progress goes to out.
                return rets;
            }
            if (cmd.compareTo("import2") == 0){
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);
                        if (sp.length >= 2) {
                            if (sp.length >= 31) {
                                // Product code is in column 3 and price in column 31; shorter rows
                                // are skipped without a message.
                                String pd = sp[3].trim();
                                recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                                if (rp != null) {
                                    String price;
                                    String p = sp[31];
                                    price = p;
                                    if (p.startsWith("฿")) {
                                         price = p.substring(1);
                                        Log.v("CLI", "Price " + RemoteManagement.GetFloat(price, 10));
                                    }
                                    out.println("executing product " + pd);
                                    __command_line(rp, "cashPrice", price);
                                } else
                                    out.println("!!!!####" + pd);
                            }
                        }
                    }
                }else{
                    Log.v("CLI","Not found");
                }
                return rets;
            }
            if (cmd.compareTo("import-name") == 0){
                // Truncated first, so rp_change.tsv holds only rows from this run.
                common.WriteFile_FullPath("/mnt/sdcard/rp_change.tsv","");
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);

                        // Column order here is code, name, otherName, Description,
                        // otherDescription; in import1, by contrast, column 1 is otherName.
                        if (sp.length == 5) {
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[1]);
                                __command_line(rp, "otherName", sp[2]);
                                __command_line(rp, "Description", sp[3]);
                                __command_line(rp, "otherDescription", sp[4]);
                                out.println("\t=======> OK1");
                                // rets becomes "OK." once any row matches a recipe; if none does,
                                // the call returns "FAIL".
                                rets = "OK.";
                                continue;
                            } else
                                out.println("!!!!####" + pd + " sp[1]=" + sp[1]);
                            continue;
                        }
                        // Rows of six or more columns also set the image from column 5. Recipes
                        // lacking a name or otherName are logged to rp_change.tsv before the names
                        // are overwritten, so this check must stay ahead of the updates.
                        if (sp.length >= 6) {
                            String pd = sp[0].trim();
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                if (rp.name == null || rp.otherName == null) {
                                    common.WriteFileAppend_FullPath("/mnt/sdcard/rp_change.tsv",rp.product_code + "\t" + sp[1] +"\t" + sp[2]);
                                }
                                out.println("executing product " + pd);
                                __command_line(rp, "name", sp[1]);
                                __command_line(rp, "otherName", sp[2]);
                                __command_line(rp, "Description", sp[3]);
                                __command_line(rp, "otherDescription", sp[4]);
                                String retss;
                                // ".png" is added only when it appears nowhere in the cell: "cup"
                                // and "cup.png" both give "img=cup.png".
                                if (sp[5].contains(".png")){
                                    retss = __command_line(rp, "uri-data", "img="+sp[5]);
                                }else {
                                    retss = __command_line(rp, "uri-data", "img=" + sp[5]+".png");
                                }
                                rets = "OK.";
                                out.println("\t=======> OK2 IMG "+sp[5]+" ["+ retss + "]");
                                continue;
                            } else
                                out.println("!!!!####" + pd + " sp[1]=" + sp[1]);
                        } else {
                            out.println("!!!!" + line + " sp.length= " + sp.length);
                        }
                    }
                }else{
                    Log.v("CLI","Not found");
                }
                return rets;
            }
            if (cmd.compareTo("import-copy-anmi") == 0){
                try {
                    File file = new File(v);
                    rets = "anmi \r\n";
                    out.println("executing file " + v );
                    if (file.exists()) {
                        // data_content is static and shared with import-copy-price and
                        // import-clone-format. Each run replaces it, so rows from an earlier file
                        // are dropped.
                        data_content = new ArrayList<>();
                        Log.v("CLI","Open file");
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String line = reader.readLine();
                        while (line != null){
                            line = reader.readLine();
                            if (line != null) {
                                data_clone_recipe dt = new data_clone_recipe(line);
                                data_content.add(dt);
                            }
                        }
                        Log.v("CLI","data_content="+data_content.size());
                        for (int i=0;i<data_content.size();i++) {
                            if (data_content.get(i) != null){
                                if (data_content.get(i).sp.length > 6) {
                                    String pd_src = data_content.get(i).sp[6];
                                    String pd_new = data_content.get(i).sp[0];
                                    Log.v("CLI","COPY = " + pd_src +" new= "+pd_new);
                                    if (pd_src.startsWith("12-")) {
                                        Log.v("CLI","COPY = " + pd_src +" new= "+pd_new);
                                        String aline = DeviceManager.getInstance().animation_brewing.__get_animation_line(pd_src);
                                        if (aline != null){
                                            // Every occurrence of the source code in the animation
                                            // line is replaced, not only the first.
                                            aline = aline.replace(pd_src,pd_new);
                                        }
                                        rets = rets + aline + "\r\n";
                                    }
                                }
                            }
                        }
                    }
                    // The file is written even when the input was missing; it then holds only the
                    // header text.
                    common.WriteFile_FullPath("/mnt/sdcard/anmi-copy.tsv", rets);
                    return rets;
                }catch (Exception ex){
                    Log.v("CLI",Log.getStackTraceString(ex));
                    return rets;
                }
            }
            if (cmd.compareTo("import-copy-price") == 0){
                try {
                    File file = new File(v);
                    rets = "clone \r\n";
                    out.println("executing file " + v );
                    if (file.exists()) {
                        data_content = new ArrayList<>();
                        Log.v("CLI","Open file");
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String line = reader.readLine();
                        while (line != null){
                            line = reader.readLine();
                            if (line != null) {
                                data_clone_recipe dt = new data_clone_recipe(line);
                                data_content.add(dt);
                            }
                        }
                        for (int i=0;i<data_content.size();i++) {
                            if (data_content.get(i) != null){
                                if (data_content.get(i).sp.length > 6) {
                                    String pd_src = data_content.get(i).sp[6];
                                    String pd_new = data_content.get(i).sp[0];
                                    // Here the new code in column 0 must start with "12-", whereas
                                    // import-copy-anmi tests the source code in column 6.
                                    if (pd_new.startsWith("12-")) {
                                        float v_src = DeviceManager.getInstance().GetProfilePrice(0).get_price(pd_src);
                                        float v_new = DeviceManager.getInstance().GetProfilePrice(0).get_price(pd_new);
                                        // A price of 0 counts as unset, so an existing price for
                                        // the new code is never overwritten.
                                        if (v_new == 0) {
                                            DeviceManager.getInstance().GetProfilePrice(0).AddDataNewPrice(pd_new, v_src);
                                            rets = rets + "update=" + pd_new + "\t0\t" + v_src + "\r\n";
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return rets;
                }catch (Exception ex){
                    Log.v("CLI",Log.getStackTraceString(ex));
                    return rets;
                }
            }

            // Each row is handed to __clone_from_sheet, and the results are joined after the
            // header text.
            if (cmd.compareTo("import-clone-format") == 0){
                try {
                    File file = new File(v);
                    rets = "clone \r\n";
                    out.println("executing file " + v );
                    if (file.exists()) {
                        data_content = new ArrayList<>();
                        Log.v("CLI","Open file");
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                        String line = reader.readLine();
                        while (line != null){
                            line = reader.readLine();
                            if (line != null) {
                                data_clone_recipe dt = new data_clone_recipe(line);
                                data_content.add(dt);
                            }
                        }
                        for (int i=0;i<data_content.size();i++){
                            if (data_content.get(i) != null){
                                rets = rets + __clone_from_sheet(data_content.get(i),false,null,null);
                            }
                        }
                    }
                    return rets;
                }catch (Exception ex){
                    Log.v("CLI",Log.getStackTraceString(ex));
                    return rets;
                }
            }

            if (cmd.compareTo("import-topping") == 0){
                String wout = "";
                // Material path ID whose powderGram is reported, both for the product and for each
                // matched topping.
                int mat_need = 1049;
                File file = new File(v);
                out.println("executing file " + v );
                if (file.exists()) {
                    Log.v("CLI","Open file");
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                     // The try sits inside the loop, so a bad row prints its stack trace and stops
                     // reading. The rows gathered so far are still written to topping_out.tsv
                     // below.
                     try{
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        Log.v("CLI","SP = " + sp.length);

                        if (sp.length == 3) {
                            String pd = sp[0].trim();
                            // The fifth character of column 1 is compared with the sixth character
                            // of each topping code. A cell shorter than five characters throws and
                            // ends the import. Example: "ABCD2" gives "2".
                            String s1= sp[1].substring(4,5);
                            recipes rp = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                            if (rp != null) {
                                String str_sugar_in_recipe = "0";
                                for (int ii = 0; ii < rp.getListCount(); ii++) {
                                    recipeList rpl = rp.getListNoId(ii);
                                    // When several in-use lines use this material, the last one's
                                    // gram value wins; "0" stays when none does.
                                    if (rpl.inUse && rpl.materialPathID == mat_need) {
                                        str_sugar_in_recipe = "" + rpl.powderGram;
                                    }
                                }
                                topping_data_summery tpd_sum = getInstance().GetToppingDataByProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);

                                String str_name = "-";
                                if (rp.name != null){
                                    str_name = rp.name.replace("\n", "");
                                    str_name = str_name.replace("\r", "");
                                }

                                out.println("-->" + pd + " name=" +str_name + " group-size=" + tpd_sum.topping_sum.length);
                                // Output row: code, name with line breaks removed, column 2, and
                                // the product's gram. A name and gram pair follows for each
                                // matched group.
                                wout = wout + pd + "\t" + str_name + "\t" + sp[2] + "\t" + str_sugar_in_recipe;

                                for (int m = 0; m < tpd_sum.topping_sum.length; m++) {
                                    if (tpd_sum.topping_sum[m] != null){
                                        out.println("\t ID=" + tpd_sum.topping_sum[m].current_id);
                                        if (tpd_sum.topping_sum[m].id_brew_topping != null) {
                                            out.println("\t\t id topping len=" + tpd_sum.topping_sum[m].id_brew_topping.length);
                                            for (int n = 0; n < tpd_sum.topping_sum[m].id_brew_topping.length; n++) {
                                                recipes tps = getInstance().GetToppingListByID(tpd_sum.topping_sum[m].id_brew_topping[n]);
                                                if (tps != null) {
                                                    // Only six-character topping codes are compared. In
                                                    // each group, the first topping whose last character
                                                    // equals s1 is written with its gram value, and
                                                    // break moves on to the next group. Example: s1 "2"
                                                    // matches "TP-002".
                                                    if (tps.product_code.length() == 6) {
                                                        String s2 = tps.product_code.substring(5, 6);
                                                        out.println("\t\t n=" + n + " id=" + tpd_sum.topping_sum[m].id_brew_topping[n] + "," + tps.id + " tps=" + tps.product_code + "\ts1=" + s1+",s2="+s2);
                                                        if (s1.compareTo(s2) == 0) {
                                                            String str_gram = "0";
                                                            wout = wout + "\t" + tps.name;

                                                            for (int ll = 0; ll < tps.getListCount(); ll++) {
                                                                recipeList rpl = tps.getListNoId(ll);
                                                                out.println("\t\t l=" + ll+" id="+rpl.materialPathID+" gram="+rpl.powderGram);
                                                                if (rpl.inUse && rpl.materialPathID == mat_need) {
                                                                    out.println("\t\t ===>"+rpl.powderGram);
                                                                    str_gram = "" + rpl.powderGram;
                                                                }
                                                            }
                                                            wout = wout + "\t" + str_gram;
                                                            break;
                                                        }
                                                    }else{
                                                        out.println("\t\t pd-len=" + tps.product_code.length());
                                                    }
                                                }else{
                                                    out.println("\t\t id not found=" + tpd_sum.topping_sum[m].id_brew_topping[n] );
                                                }
                                            }
                                        }
                                    }
                                }
                                wout = wout + "\r\n";
                                continue;
                            } else
                                out.println("!!!!####" + pd + " sp[1]=" + sp[1]);
                            continue;
                        }

                        // Rows that are not exactly three columns are reported and skipped.
                        out.println("!!!!" + line + " sp.length= " + sp.length);

                     }catch (Exception ex){
                            out.println(" EXCP " + Log.getStackTraceString(ex));
                            break;
                        }

                    }
                    common.WriteFile_FullPath("/mnt/sdcard/topping_out.tsv", wout);

                }else{
                    Log.v("CLI","Not found");
                }
                return rets;
            }
            // Each row needs a name in column 0 and a code in column 1. Codes that fail
            // __valid_product_code are skipped without a message. The same text goes to name and
            // otherName, and the result is "OK" even when the file is missing.
            if (cmd.compareTo("import-menu-v2") == 0){
                File file = new File(v);
                out.println("executing file v2 " + v );
                if (file.exists()) {
                    FileInputStream is = new FileInputStream(file);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
                    String line = reader.readLine();
                    Log.v("CLI","Read line "+line);
                    while (line != null){
                        Log.v("CLI",line);
                        line = reader.readLine();
                        if (line == null) break;
                        String []sp = line.split("\t");
                        if (sp.length >= 2) {
                            Log.v("RP-CLI","name="+sp[0] + " product=" + sp[1]);
                            if (__valid_product_code(sp[1])) {
                                recipes rps = getInstance().CreateDataWithProductCode(sp[1]);
                                rps.otherName = sp[0];
                                rps.name = sp[0];
                            }
                            continue;
                        }
                    }
                    reader.close();
                    is.close();
                }else{
                    out.println("File not found " + v);
                }
                return "OK";
            }
            if (cmd.compareTo("import-with-script") == 0){
                File file = new File(v);
                out.println("executing file esp v2 " + v );
                if (file.exists()) {
                    // These parameters are static and outlive the call, so they are reset here to
                    // keep an earlier script's settings out of this one.
                    __script_param = Recipe.getInstance().new_recipe_script();
                    __script_param.reset();
                    try {
                        FileInputStream is = new FileInputStream(file);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                        String line = reader.readLine();
                        // Script lines run top to bottom, so a keyword line only affects product
                        // lines after it; for example, "clone" must come before the codes to be
                        // cloned. The clone, price and transfer-price flags can only be switched
                        // on within one script, never off.
                        while (line != null) {
                            Log.v("CLI", line);
                            line = reader.readLine();
                            if (line == null) break;
                            String[] sp = line.split("\t");
                            if (sp.length == 2) {
                                Log.v("RP-CLI", "name=" + sp[0] + " v=" + sp[1]);
                                if (sp[0].compareTo("matid") == 0) {
                                    int vv = RemoteManagement.GetInteger(sp[1], -1);
                                    __script_param.script_mat_id = vv;
                                } else if (sp[0].compareTo("insert") == 0) {
                                    __script_param.insert_position = sp[1];
                                } else if (sp[0].compareTo("Merge") == 0) {
                                    __script_param.merge_from_file = sp[1];
                                    // A load failure is only reported on out; the script
                                    // continues.
                                    if (!Recipe.getInstance().LoadRecipeJSON(__script_param.merge_from_file) ){
                                        out.println("Error load file " + __script_param.merge_from_file);
                                    }
                                } else if (sp[0].compareTo("clone") == 0) {
                                    __script_param.enable_clone = true;
                                } else if (sp[0].compareTo("price") == 0) {
                                    __script_param.enable_copy_price = true;
                                } else if (sp[0].compareTo("transfer-price") == 0) {
                                    __script_param.enable_transfer_price = true;
                                } else if (sp[0].compareTo("write") == 0) {
                                    __script_param.write_file_name = sp[1];
                                    // A write directive empties the target file at once; later
                                    // price transfers only append to it.
                                    common.WriteFile_FullPath(__script_param.write_file_name, "");
                                } else if (sp[0].compareTo("print") == 0) {
                                    __script_param.print_str = sp[1];
                                } else {
                                    Log.v("RP-CLI"," clone enable="+__script_param.enable_clone);
                                    if (__script_param.enable_clone) {
                                        recipes rp = getInstance().getDataWithProductCode(sp[0]);
                                        if (rp != null) {
                                            // Real clone
                                            recipes rp_new = getInstance().CloneAllSub(rp);
                                            rp_new.product_code = sp[1];
                                            rp_new.LastChange = common.GetDateTimeNow();
                                            rp_new.AnimationStr = "playlist="+sp[0];
                                            rp_new.cashPrice = GetFinalPrice(rp);
                                            getInstance().AddRecipes(rp_new);

                                            boolean enable_copy_price = __script_param.enable_copy_price;

                                            // The price goes into price profile 0. Its result line
                                            // is appended to the write file only when a write
                                            // directive named one.
                                            if (__script_param.enable_transfer_price) {
                                                /* Copy price */
                                                String str = DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(rp_new.product_code, rp_new.cashPrice);
                                                Log.v("RP-CLI", str);
                                                if (__script_param.write_file_name.length() > 0) {
                                                    common.WriteFileAppend_FullPath(__script_param.write_file_name, str + "\r\n");
                                                }
                                            }

                                            // process Write Script
                                            __script_param.PROCESS_RECIPE_SCRIPT(rp_new);

                                            // Each submenu's playlist is taken from its own code
                                            // before that code is overwritten, so these two steps
                                            // must stay in this order. Every submenu gets the same
                                            // new code: column 1 with "-02-" turned into "-03-",
                                            // e.g. "12-02-0050" becomes "12-03-0050".
                                            for (int sub = 0; sub < rp_new.submenu.size(); sub++) {
                                                recipes rpsub = rp_new.submenu.get(sub);
                                                rpsub.AnimationStr = "playlist="+rpsub.product_code;
                                                rpsub.product_code = sp[1].replace("-02-", "-03-");
                                                rpsub.LastChange =  common.GetDateTimeNow();
                                                rpsub.cashPrice = GetFinalPrice(rpsub);
                                                if (__script_param.enable_transfer_price) {
                                                    /* Copy price */
                                                    String str = DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(rpsub.product_code, rpsub.cashPrice);
                                                    Log.v("RP-CLI", str);
                                                    if (__script_param.write_file_name.length() > 0) {
                                                        common.WriteFileAppend_FullPath(__script_param.write_file_name, str + "\r\n");
                                                    }
                                                }

                                                // process Write Script
                                                __script_param.PROCESS_RECIPE_SCRIPT(rpsub);
                                            }

                                        } else {
                                            Log.v("RP-CLI", " ------------------------------> PD not found = " + sp[0]);
                                        }
                                    } else {
                                        // Without clone, the existing recipe and each of its
                                        // submenus are processed in place.
                                        recipes rp = getInstance().getDataWithProductCode(sp[0]);
                                        if (rp != null) {
                                            Log.v("RP-CLI", " process="+rp.product_code);
                                            __script_param.PROCESS_RECIPE_SCRIPT(rp);
                                            for (int sub = 0; sub < rp.submenu.size(); sub++) {
                                                recipes rpsub = rp.submenu.get(sub);
                                                __script_param.PROCESS_RECIPE_SCRIPT(rpsub);
                                            }
                                        }else{
                                            Log.v("RP-CLI","pd= " + sp[0] + " not found");
                                        }
                                    }
                                }
                            }else if (sp.length == 3) {
                                Log.v("RP-CLI", "name=" + sp[0] + " v1=" + sp[1] + " v2=" + sp[2]);
                                if (sp[0].compareTo("toppingSet") == 0) {
                                    String[] sp_topset = sp[1].split(",");
                                    Log.v("RP-CLI","ToppingSet" + sp_topset.length);
                                    // Column 1 must be "index,slot". With any other number of
                                    // comma parts the previous index and slot stay, but the id in
                                    // column 2 is still taken. Numbers that do not parse become
                                    // -1.
                                    if(sp_topset.length == 2){
                                        __script_param.topping_group_idx_to_add = RemoteManagement.GetInteger(sp_topset[0],-1);
                                        __script_param.topping_group_slot_to_add = RemoteManagement.GetInteger(sp_topset[1],-1);
                                    }
                                    __script_param.topping_group_id_to_add = RemoteManagement.GetInteger(sp[2],-1);
                                    Log.v("RP-CLI","ToppingSet idx=" + __script_param.topping_group_idx_to_add+" sl="+__script_param.topping_group_slot_to_add+" id="+__script_param.topping_group_id_to_add);
                                }else if (sp[0].compareTo("toppingDefault") == 0) {
                                    __script_param.default_topping_group_idx_to_set = RemoteManagement.GetInteger(sp[1],-1);
                                    __script_param.default_topping_group_id_to_set = RemoteManagement.GetInteger(sp[2],-1);
                                    Log.v("RP-CLI","toppingDefault idx=" + __script_param.default_topping_group_idx_to_set+" sl="+__script_param.default_topping_group_id_to_set);
                                }else if (sp[0].compareTo("AnimationReplace") == 0) {
                                    __script_param.animation_replace_find = sp[1];
                                    __script_param.animation_replace_set = sp[2];
                                }else if (sp[0].compareTo("toppingID") == 0) {
                                    // Merging depends only on a Merge file name having been given,
                                    // not on whether LoadRecipeJSON returned true.
                                    if (__script_param.merge_from_file.length() > 0) {
                                        int topping_id = RemoteManagement.GetInteger(sp[1],-1);
                                        // Each topping with this id is replaced by the merge-set
                                        // entry with the same id; if the merge set holds several,
                                        // the last one wins. An id missing from either list leaves
                                        // the toppings unchanged.
                                        for(int i=0;i<Recipe.getInstance().toppingData.toppinglist.size();i++) {
                                            if (Recipe.getInstance().toppingData.toppinglist.get(i).id == topping_id) {
                                                for (int m = 0; m < Recipe.getInstance().merge_toppingData.toppinglist.size(); m++) {
                                                    if (Recipe.getInstance().merge_toppingData.toppinglist.get(m).id == topping_id) {
                                                        Log.v("RP-CLI", "Merge Topping " + sp[1]+ " !");
                                                        Recipe.getInstance().toppingData.toppinglist.set(i, Recipe.getInstance().merge_toppingData.toppinglist.get(m));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }else if (sp[0].compareTo("ToppingGroupID") == 0) {
                                    if (__script_param.merge_from_file.length() > 0) {
                                        int topping_gp_id = RemoteManagement.GetInteger(sp[1],-1);
                                        for(int i=0;i<Recipe.getInstance().toppingData.toppingGroups.size();i++) {
                                            if (Recipe.getInstance().toppingData.toppingGroups.get(i).groupID == topping_gp_id) {
                                                for (int m = 0; m < Recipe.getInstance().merge_toppingData.toppingGroups.size(); m++) {
                                                    if (Recipe.getInstance().merge_toppingData.toppingGroups.get(m).groupID == topping_gp_id) {
                                                        Log.v("RP-CLI", "Merge Topping GP" + sp[1] + " !");
                                                        Recipe.getInstance().toppingData.toppingGroups.set(i, Recipe.getInstance().merge_toppingData.toppingGroups.get(m));
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (__script_param.merge_from_file.length() > 0) {
                                    try {
                                        for (int i = 0; i < Recipe.getInstance().data.size(); i++) {
                                            if (Recipe.getInstance().data.get(i).product_code != null &&
                                                    Recipe.getInstance().data.get(i).product_code.compareTo(sp[0]) == 0) {
                                                /* Found Must Merge */
                                                for (int m = 0; m < Recipe.getInstance().merge_data.size(); m++) {
                                                    if (Recipe.getInstance().merge_data.get(m).product_code != null && Recipe.getInstance().merge_data.get(m).product_code.compareTo(sp[0]) == 0) {
                                                        Log.v("RP-CLI", "Merge menu " + sp[0] + " !");
                                                        Recipe.getInstance().data.set(i, Recipe.getInstance().merge_data.get(m));
                                                    }
                                                }
                                            }
                                        }
                                    }catch (Exception ex){
                                        LogMachine.getInstance().LogMon("EXCP",Log.getStackTraceString(ex));
                                    }
                                }else {
                                    // Without a Merge file, an unrecognised three-column row is
                                    // taken as a product code and processed in place, together
                                    // with its submenus.
                                    recipes rp = getInstance().getDataWithProductCode(sp[0]);
                                    if (rp != null) {
                                        Log.v("RP-CLI", " process="+rp.product_code);
                                        __script_param.PROCESS_RECIPE_SCRIPT(rp);
                                        if (rp.submenu != null) {
                                            for (int sub = 0; sub < rp.submenu.size(); sub++) {
                                                recipes rpsub = rp.submenu.get(sub);
                                                __script_param.PROCESS_RECIPE_SCRIPT(rpsub);
                                            }
                                        }
                                    }else{
                                        Log.v("RP-CLI","pd= " + sp[0] + " not found");
                                    }
                                }
                            }
                        }
                        reader.close();
                        is.close();
                    }catch (Exception ex){
                        // An exception ends the rest of the script, yet the command still returns
                        // "OK".
                        Log.v("EXCP",Log.getStackTraceString(ex));
                    }
                }else{
                    out.println("File not found " + v);
                }
                return "OK";
            }
        }catch (Exception ex){
            Log.v("EXCP",Log.getStackTraceString(ex));
        }

        return rets;
    }
    private static String file_name_generate_export = "/mnt/sdcard/get_script_esport.sh";
    private static String file_name_generate_export_all = "/mnt/sdcard/recipe_export_all.tsv";

    public RECIPE_SCRIPT new_recipe_script()
    {
        return new RECIPE_SCRIPT();
    }

    /**
     * Builds one tab-separated export row: the recipe's otherName passed through
     * __name_remove_enter, then its product code, then one amount cell for each entry of l_mat_id,
     * in the same order.
     */
    public String get_string_export_recipe(recipes rp, int[] l_mat_id)
    {
        String rets = "";
        int i;
        rets = __name_remove_enter(rp.otherName) + "\t" + rp.product_code + "\t";
        // v_gram[j] is the total for column j of l_mat_id, so the cells line up with the header
        // rows built from the same material table.
        int []v_gram = new int[l_mat_id.length];

        for(i=0;i<rp.getListCount();i++) {
            recipeList rpl = rp.getListNoId(i);
            if (rpl.inUse) {
                for(int j=0;j<l_mat_id.length;j++) {
                    // If a material id appears more than once in l_mat_id, every matching column
                    // gets the amount.
                    if (l_mat_id[j] == rpl.materialPathID) {
                        Material.materialInfo mat_info = GetMaterial().GetDataWithID(rpl.materialPathID);
                        if (mat_info != null) {
                            // The first matching branch wins, so a material that has several
                            // channel flags is counted only under the earliest one in this chain.
                            if (Material.IsBlenderID(mat_info.getID())) {
                                v_gram[j] += rpl.waterCold + rpl.wateryield;
                            } else if (mat_info.getID() == Material.MaterialID_ICE) {
                                v_gram[j] += rpl.waterCold;
                            } else if (mat_info.BeanChannel) {
                                v_gram[j] += rpl.powderGram;
                                // With MixOrder 0, a bean line also puts its water into the
                                // blender column. For example, powderGram 18 and wateryield 40 add
                                // 18 to the bean column and 40 at Material.index_of_blender. That
                                // index is used directly as a column position, so it must lie
                                // inside l_mat_id.
                                if (rpl.MixOrder == 0)
                                    v_gram[Material.index_of_blender] += rpl.wateryield;
                            } else if (mat_info.PowderChannel) {
                                v_gram[j] += rpl.powderGram;
                            } else if (mat_info.SyrupChannel) {
                                v_gram[j] += rpl.syrupGram;
                            } else if (mat_info.SodaChannel) {
                                v_gram[j] += rpl.syrupGram;
                            } else if (mat_info.rawdataUnit != null) {
                                // A material whose unit contains "pcs" counts one per recipe line,
                                // whatever the amounts on that line.
                                if (Material.get_unit_for_write_record(mat_info.rawdataUnit)[1].contains("pcs")) {
                                    v_gram[j]++;
                                }
                            }
                        }
                    } else {
                        v_gram[j] += 0;
                    }
                }
            }
        }
        for(i=0;i<l_mat_id.length;i++) {
            // A zero total is written as a blank cell. For example, totals {0,18,40} give "
            // \t18\t40\t", and every row ends with a tab.
            if (v_gram[i] == 0)
                rets += " \t";
            else
                rets += v_gram[i] +"\t";
        }
        return rets;
    }

    /**
     * Writes three header rows, then one row for each inUse recipe and one for each inUse submenu
     * entry. Submenu entries are written even when their parent is not in use. The first write
     * truncates the file and the later writes append. Returns the last line written, which is the
     * unit header when no row is exported.
     */
    public String generate_all_recipe_with_full_table(String filename)
    {
        String rets = "";
        int i;
        // The column order is read once here, so the headers and all rows share it.
        int []l_mat_id = GetMaterial().get_table_column_material_int();
        rets = " \tMat-ID\t"+GetMaterial().get_table_column_material_id()+"\r\n";
        common.WriteFile_FullPath(filename,rets);
        rets = "Version "+ DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()+"\tProductCode\t"+GetMaterial().get_table_column_material()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);
        rets = "Name\tUnit\t"+GetMaterial().get_table_column_material_unit()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);

        for(i=0;i<data.size();i++) {
            recipes rp = data.get(i);
            if (rp.inUse) {
                rets = get_string_export_recipe(rp,l_mat_id)+"\r\n";
                common.WriteFileAppend_FullPath(filename,rets);
            }
            for(int j=0;j<rp.submenu.size();j++) {
                recipes rps = rp.submenu.get(j);
                if (rps.inUse) {
                    rets = get_string_export_recipe(rps,l_mat_id)+"\r\n";
                    common.WriteFileAppend_FullPath(filename,rets);
                }
            }
        }
        return rets;
    }

    /**
     * Produces the same output as generate_all_recipe_with_full_table.
     */
    public String generate_all_recipe_with_topping_table(String filename, int mat_id)
    {
        String rets = "";
        int i;
        int []l_mat_id = GetMaterial().get_table_column_material_int();
        rets = " \tMat-ID\t"+GetMaterial().get_table_column_material_id()+"\r\n";
        common.WriteFile_FullPath(filename,rets);
        rets = "Version "+ DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()+"\tProductCode\t"+GetMaterial().get_table_column_material()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);
        rets = "Name\tUnit\t"+GetMaterial().get_table_column_material_unit()+"\r\n";
        common.WriteFileAppend_FullPath(filename,rets);

        for(i=0;i<data.size();i++) {
            recipes rp = data.get(i);
            if (rp.inUse) {
                rets = get_string_export_recipe(rp,l_mat_id)+"\r\n";
                common.WriteFileAppend_FullPath(filename,rets);
            }
            for(int j=0;j<rp.submenu.size();j++) {
                recipes rps = rp.submenu.get(j);
                if (rps.inUse) {
                    rets = get_string_export_recipe(rps,l_mat_id)+"\r\n";
                    common.WriteFileAppend_FullPath(filename,rets);
                }
            }
        }
        return rets;
    }
    /**
     * Applies a tab-separated file whose first line is a header. A line with exactly 5 columns
     * sets name, otherName, Description and otherDescription. A line with 6 or more columns also
     * sets the image, and columns after the sixth are ignored. Shorter lines are logged and
     * skipped. Product codes that are not found are only logged.
     */
    public void import_name(String v)
    {
        String rets = "";

        // rp_change.tsv is emptied on each import. It then collects product code and the new names
        // only for recipes that had a null name or otherName.
        common.WriteFile_FullPath("/mnt/sdcard/rp_change.tsv","");

        File file = new File(v);
        LogMachine.getInstance().LogMon("Import", "executing file "+v);
        try {
            if (file.exists()) {
                LogMachine.getInstance().LogMon("Import", "Open file");
                FileInputStream is = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                // the first line is a header and is skipped
                String line = reader.readLine();
                while (line != null) {
                    line = reader.readLine();
                    if (line == null) {
                        LogMachine.getInstance().LogMon("Import", "End of Hurr.");
                        break;
                    }
                    String pd = "";
                    // String.split drops trailing empty fields, so a line ending in empty cells
                    // counts fewer columns and may fall into another branch.
                    String []sp = line.split("\t");
                    if (sp.length == 5) {
                        pd = sp[0].trim();
                        recipes rp_src = Recipe.getInstance().getDataWithProductCode(pd, Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                        if (rp_src != null) {
                            LogMachine.getInstance().LogMon("Import", "executing product "+pd);
                            String retss = "";
                            retss = __command_line(rp_src, "name", sp[1]);
                            retss = __command_line(rp_src, "otherName", sp[2]);
                            retss = __command_line(rp_src, "Description", sp[3]);
                            retss = __command_line(rp_src, "otherDescription", sp[4]);
                            rets = "OK.";
                            LogMachine.getInstance().LogMon("Import", "\t=======> OK1");
                        } else {
                            LogMachine.getInstance().LogMon("Import", "!!!!####" + pd + " sp[1]=" + sp[1]);
                        }
                    } else if (sp.length >= 6) {
                        pd = sp[0].trim();
                        recipes rp_src = Recipe.getInstance().getDataWithProductCode(pd, Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                        if (rp_src != null) {
                            // This check must stay ahead of the __command_line calls, which
                            // replace name and otherName.
                            if (rp_src.name == null || rp_src.otherName == null) {
                                common.WriteFileAppend_FullPath("/mnt/sdcard/rp_change.tsv",
                                        rp_src.product_code+"\t"+sp[1]+"\t"+sp[2]);
                            }
                            LogMachine.getInstance().LogMon("Import", "executing product ["+pd+"] name["+rp_src.name+"]");
                            String retss = "";
                            retss = __command_line(rp_src, "name", sp[1]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            retss = __command_line(rp_src, "otherName", sp[2]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            retss = __command_line(rp_src, "Description", sp[3]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            retss = __command_line(rp_src, "otherDescription", sp[4]);
                            LogMachine.getInstance().LogMon("Import", "\t=======> ["+retss+"]");
                            if (sp[5].contains(".png")) {
                                retss = __command_line(rp_src, "uri-data", "img=" + sp[5]);
                            } else {
                                retss = __command_line(rp_src, "uri-data", "img=" + sp[5] + ".png");
                            }
                            rets = "OK.";
                            LogMachine.getInstance().LogMon("Import", "\t=======> OK2 ["+retss+"]");
                        } else {
                            LogMachine.getInstance().LogMon("Import", "!!!!####" + pd + " sp[1]=" + sp[1]);
                        }
                    } else {
                        LogMachine.getInstance().LogMon("Import", "!!!!"+line+" sp.length= "+sp.length);
                    }
                }
            } else {
                Log.v("CLI","Not found");
            }
            LogMachine.getInstance().LogMon("Import", ""+rets);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }


    /**
     * argv[0] is the command word. "reset" empties the copy script and "all" rebuilds the full
     * TSV. With four arguments, argv[1] is the product code and argv[2] the animation id. Six cp
     * lines are then appended, so the script keeps growing across calls until the next reset.
     */
    public static String __COMMAND_GEN_EXPORT(String []argv, PrintWriter out) {
        String rets = "";
        String pd;
        if (argv.length == 2) {
            if (argv[1].compareTo("reset") == 0) {
                out.println("Don't forget.\r\n Must test full animation before export.\r\n");
                out.println("reset ok\r\n");
                common.WriteFile_FullPath(file_name_generate_export, "");
            } else if (argv[1].compareTo("all") == 0) {
                out.println("reset ok\r\n");
                common.WriteFile_FullPath(file_name_generate_export_all, "");
                rets = getInstance().generate_all_recipe_with_full_table(file_name_generate_export_all);
            }
        } else if (argv.length == 4) {
            pd = argv[1];
            int anima_id = RemoteManagement.GetInteger(argv[2],0);
            out.println("pd="+pd+"\r\n");
            recipes rps = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            // The image name comes from recipe data and goes into a shell command, so it is
            // single-quoted. The animation id is formatted with %d and needs no quoting.
            String img = __shell_quote(common.get_config_data(rps.uri_data, "img"));
            String url_src = "~/thai02/coffeevending/taldemex_project/";
            String url_des = "coffeevending/taldemex_project/";
            String url_drink_rest = "image/page_drink/";
            String url_drink_press = "image/page_drink_press/";
            String url_drink_disable = "image/page_drink_disable/";
            String url_drink_select = "image/page_drink_select/";
            String url_processing = "image/page_doing/";
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_rest,img,url_des,url_drink_rest,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_press,img,url_des,url_drink_press,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_disable,img,url_des,url_drink_disable,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/%s %s/%s/%s \r\n",url_src,url_drink_select,img,url_des,url_drink_select,img) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/txt_%d.png %s/%s/txt_%d.png \r\n",url_src,url_processing,anima_id,url_des,url_processing,anima_id) );
            common.WriteFileAppend_FullPath(file_name_generate_export, String.format("cp -v %s/%s/txt_%d_en.png %s/%s/txt_%d_en.png \r\n",url_src,url_processing,anima_id,url_des,url_processing,anima_id) );
            out.println("PD="+pd+"\r\n");
        }
        return rets;
    }

    /**
     * Wraps the value in single quotes and turns each embedded ' into '\'' (close the quote, add
     * an escaped quote, reopen). For example, it's becomes 'it'\''s'. A null value becomes 'null'.
     */
    private static String __shell_quote(String s) {
        return "'" + String.valueOf(s).replace("'", "'\\''") + "'";
    }

    /**
     * The product "all" returns "FAIL" and changes nothing. A literal backslash-n in val becomes a
     * real newline before it is applied.
     */
    public static String __COMMAND_LINE(String product, int index_src, String key, String val) {
        String rets  = "FAIL";
        if (product.compareTo("all") != 0) {
            recipes rp_src = getInstance().getDataWithProductCode(product, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            val = val.replace("\\n","\n");
            if (rp_src != null) {
                Log.v("CLI","id="+rp_src.id+" cmd="+key+" value = "+val);
                rets = __command_line(rp_src, key, val);
            }
            Log.v("CLI","rets="+rets);
        }
        return rets;
    }

    /**
     * Time is in milliseconds. The stored value is raised to at least 30000 before averaging, so
     * history loses half its weight on each call. For example, stored 20000 and new 40000 gives
     * (30000+40000)/2 = 35000. Negative times are ignored.
     */
    public long SetBrewingTime(recipes rp, long time) {
        if (time >= 0) {
            long t = 0;
            recipes rps = getDataWithProductCode(rp.product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            if (rps != null) {
                if (rps.total_time < (30*1000)) {
                    rps.total_time = (30*1000);
                }
                // running average of the stored and the new brewing time
                t = (rps.total_time+time)/2;
                rps.total_time = (int)t;

                LogMachine.getInstance().AddLog("RP-TIME","#ProductCode=" + rp.product_code + " brew time=" + rps.total_time+"s, "+time+"s");
            }
            // When the product code is not found, t stays 0 and 0 is written.
            common.WriteFile("./recipe/"+rp.product_code ,""+t);
        }
        return time;
    }
    /**
     * Always returns the given time unchanged.
     */
    public long SetBrewingTime(String product_code, long time) {
        if (time >= 0) {
            recipes rps = getDataWithProductCode(product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            if (rps != null) {
                time = SetBrewingTime(rps, time);
            }
        }
        return time;
    }

    /**
     * Negative weights are ignored. The value is written to the file before the in-memory
     * total_weight is set, and it is truncated to int there.
     */
    public void SetBrewingWeight(recipes rp, float w) {
        Log.v("RECP","RP name=" + rp.otherName + " ID= " + rp.id + " ProductCode=" + rp.product_code + " brew time=" + w + "s");
        if (w<0)
            return ;
        common.WriteFile("./recipe/w_"+rp.product_code ,""+w);
        recipes rps = getDataWithProductCode(rp.product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        rps.total_weight = (int)w;
    }
    public void SetBrewingWeight(String product_code, float w) {
        recipes rp = getDataWithProductCode(product_code,Recipe.RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
        if (rp != null) {
            SetBrewingWeight(rp, w);
        }
    }

    public String last_product_code_whipper_count = "";
    public long last_cnt_whipper_count = 0;
    /**
     * Negative counts are only logged. Otherwise the count is stored on the recipe and remembered
     * as the last one. It is also saved in one file per product code and encoder index.
     */
    public long SetBrewingWhipperCount(recipes rp, long count, int idx)
    {
        try {
            if (count < 0) {
                LogMachine.getInstance().AddLog("RP-COUNT", "wrong count = ");
                return count;
            }
            recipes rps = getDataWithProductCode(rp.product_code, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
            if (rps != null) {
                last_product_code_whipper_count = rp.product_code;
                last_cnt_whipper_count = count;
                rps.encoder_count = count;
                LogMachine.getInstance().AddLog("RP-COUNT", "#ProductCode=" + rp.product_code + " encoder idx=" + idx + " cnt=" + count);
                common.WriteFile("./recipe/cnt_" + rp.product_code + "_" + idx, "" + rps.encoder_count);
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return count;
    }
    /**
     * t is in milliseconds, and seconds are not zero-padded. For example, 125000 gives "2:5".
     */
    public static String SecToStringTime(int t)
    {
        return (t/1000)/60 +":"+(((t/1000))%60);
    }

    /**
     * Uses the first powder material whose first hardware channel equals ch, and only when
     * hardware_map_enable is set. sec holds seconds or grams depending on gram. Weight records are
     * reset even when no material matches and null is returned.
     */
    public recipes CreateRecipeForTestPowder(int ch, int sec, boolean gram) {
        Material.materialInfo mat_info = null;
        CoffeeControl.getInstance().ResetWeightRecordData();

        for(int i=0;i<GetMaterial().getSize();i++) {
            if (GetMaterial().getData(i).PowderChannel && DeviceManager.hardware_map_enable) {
                if (GetMaterial().getData(i).hwCh!= null && GetMaterial().getData(i).hwCh[0] != null)
                    if (GetMaterial().getData(i).hwCh[0].ch_id == ch) {
                        mat_info = GetMaterial().getData(i);
                        break;
                    }
            }
        }

        if (mat_info != null) {
            LogMachine.getInstance().AddLog("CFE-TEST", "Test powder " + ch + " v=" + sec + " gram="+gram);
            recipes d = new recipes();
            d.id = 2000;
            d.product_code = "01-02-03-TEST";
            d.cashPrice = 0.0f;
            d.name = "Test powder " + ch;
            d.nonCashPrice = 0.0f;
            d.useGram = gram;

            recipeList ld1 = new recipeList();
            ld1.inUse = true;
            ld1.materialPathID = mat_info.id;
            ld1.MixOrder = 0;
            if (gram == false)
                ld1.powderTime = sec;
            else
                ld1.powderGram = sec;
            d.recipelist.add(ld1);

            return d;
        }

        Log.v("RECP-TEST", "Error ch "+ch);
        return null;
    }


    /**
     * A recipe matches only when both product code and id are equal. The object removed is the one
     * passed in, not the list element that was found.
     */
    public void DeleteMenu(recipes rp, String by){
        try {
            for (int i = 0; i < data.size(); i++) {
                recipes rps = data.get(i);
                if (rp.product_code.compareTo(rps.product_code) == 0 && rp.id == rps.id) {
                    data.remove(rp);
                    LogMachine.getInstance().AddLog("RECP", "Delete " + rp.product_code + " by " + by);
                    break;
                }
                for (int j = 0; j < data.get(i).submenu.size(); j++) {
                    recipes rpss = data.get(i).submenu.get(j);
                    if (rp.product_code.compareTo(rpss.product_code) == 0 && rp.id == rpss.id) {
                        data.get(i).submenu.remove(rp);
                        LogMachine.getInstance().AddLog("RECP", "Sub Delete " + rp.product_code + " by " + by);
                        break;
                    }
                }
            }
            LogMachine.getInstance().VendingLog("RECP", "Delete " + rp.product_code + " by " + by);
        }catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * One file per product code.
     */
    private String get_filename_record_sell(String pd)
    {
        return "/record/best_seller/"+pd+".rec";
    }

    private void set_best_seller_record(String pd, int v)
    {
        String fn = get_filename_record_sell(pd);
        common.SaveKey(fn, ""+v);
    }

    public void RecordSellerDataPlusOne(String product_code) {

        String fn = get_filename_record_sell(product_code);
        // The stored count is read, incremented and saved back.
        int v = common.LoadKeyInt(fn);
        LogMachine.getInstance().AddLog("BEST-SELLER", "Product-code="+product_code+" cnt="+v);
        v++;
        common.SaveKey(fn, ""+v);
    }

    public int GetCountSellProductCode(String pd)
    {
        String fn = get_filename_record_sell(pd);
        return common.LoadKeyInt(fn);
    }

    public List<recipes> merge_data;

    /**
     * Linear search that returns the first match. merge_data must be set before this is called.
     */
    private recipes get_merge_product_code(String str){
        for(int i=0;i<merge_data.size();i++) {
            recipes rps = merge_data.get(i);
            if (rps.product_code.compareTo(str) == 0) {
                return rps;
            }
        }
        return null;
    }

    /**
     * Gson target; the profile list is read from the key "cln_pf".
     */
    public class CleanProfileData {
        public List<CleanProfile> cln_pf;
    }
    private Topping merge_toppingData;

    public int amount_value = 0;
    public int ttid = 0;
    public int dbid = 0;
    public int cmd_id = 0;
    public recipes rp_web_app = null;
    public recipes[] rp_seb_ontop = null;
    public String web_app_select_lang;
    public int lid_mat_id;
    public int straw_mat_id;
    public CleanProfileData clean_profile_data;

    /**
     * Parses a JSON list into merge_data, then merges it into data by product code. Local recipes
     * with no incoming match are skipped and not counted. If parsing fails, merge_data keeps its
     * earlier value. Always returns "".
     */
    public String MergeJson(String str) {
        try {
            Gson gson = new GsonBuilder().create();
            java.lang.reflect.Type type = new TypeToken<List<recipes>>() {
            }.getType();
            merge_data = gson.fromJson(str, type);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        String out_list = "";
        recipes rps;
        recipes rp_merge;

        int ignore_count = 0;
        int merge_to_master = 0;
        int nothing_todo_count = 0;
        int merge_to_master_add = 0;
        Date rps_d, rps_m;

        try {

            out_list = "Start merge rp-size=" + merge_data.size() + "\r\n";
            // Mark every incoming recipe as new; matched ones are cleared below.
            for (int i = 0; i < merge_data.size(); i++) {
                rps = merge_data.get(i);
                rps.ExtendID = 1000;
            }

            for (int i = 0; i < data.size(); i++) {
                rps = data.get(i);

                rp_merge = get_merge_product_code(rps.product_code);

                if (rp_merge == null) continue;

                Log.v("MERGE", "Current " + rps.LastChange + " <> " + rp_merge.LastChange + " Merges");

                // Merge rules by LastChange: local null and incoming set copies the incoming
                // recipe in; local set and incoming null, or both null, keeps local. Identical
                // text does nothing. Otherwise the parsed dates decide.
                if (rps.LastChange == null && rp_merge.LastChange != null) {
                    Log.v("MERGE", rps.product_code + "\tMerge to master !!!");
                    merge_to_master++;

                    // Clearing the marker stops this recipe from also being appended as new below.
                    rp_merge.ExtendID = 0;
                    COPY(rps, rp_merge);

                } else if (rps.LastChange != null && rp_merge.LastChange == null) {
                    ignore_count++;
                    Log.v("MERGE", rps.product_code + "\tignore");
                    rp_merge.ExtendID = 0;
                } else if (rps.LastChange == null && rp_merge.LastChange == null) {
                    ignore_count++;
                    Log.v("MERGE", rps.product_code + "\tignore");
                    rp_merge.ExtendID = 0;
                } else if (rps.LastChange.compareTo(rp_merge.LastChange) == 0) {
                    Log.v("MERGE", rps.product_code + "\t" + "  Nothing todo.");
                    rp_merge.ExtendID = 0;
                    nothing_todo_count++;
                } else {
                    rps_d = common.StringToDate(rps.LastChange);
                    rps_m = common.StringToDate(rp_merge.LastChange);
                    // Only a strictly newer local date keeps the local recipe. An equal instant
                    // written differently still copies the incoming one.
                    if (rps_d.after(rps_m)) {
                        Log.v("MERGE", rps.product_code + "\t" + "  Nothing todo.");
                        rp_merge.ExtendID = 0;
                        nothing_todo_count++;
                    } else {
                        Log.v("MERGE", rps.product_code + "\t" + "Merge to master");
                        rp_merge.ExtendID = 0;

                        COPY(rps, rp_merge);

                        merge_to_master++;
                    }
                }
                Log.v("MERGE", "=================================");
            }

            // Incoming recipes still marked 1000 matched no local product code. They are appended
            // as the parsed objects themselves, not copies.
            for (int i = 0; i < merge_data.size(); i++) {
                rp_merge = merge_data.get(i);
                if (rp_merge.ExtendID == 1000) {
                    Log.v("MERGE", rp_merge.product_code + "\t" + "Merge to master ADD!");
                    data.add(rp_merge);
                    merge_to_master_add++;
                }
            }

        } catch (Exception ex) {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        Log.v("MERGE", "merge_to_master = " + merge_to_master);
        Log.v("MERGE", "nothing_todo_count = " + nothing_todo_count);
        Log.v("MERGE", "ignore_count = " + ignore_count);
        Log.v("MERGE", "merge_to_master_add = " + merge_to_master_add);
        // The total counts matched local recipes plus additions, so it can be below the incoming
        // size when the incoming list repeats a product code.
        Log.v("MERGE", "Over all = " + (ignore_count + nothing_todo_count + merge_to_master + merge_to_master_add));

        return "";
    }
    /**
     * Static, so numbering continues across calls and instances; nothing shown resets it.
     */
    public static int cnt_clone_smoothie = 0;

    /**
     * Handles "generate-smoothie" over all recipes and "generate-smoothie2" for one product code.
     * Progress goes to out, and the return value is always "".
     */
    public String __cmd_line(String cmd, String v, java.io.PrintWriter out) {
        String rets = "";

        if (cmd.compareTo("generate-smoothie") == 0) {

            recipes rps, rpsm;
            boolean have_ice;
            String _n;

            try {

                if (data == null) return "";

                int cnt = 0;
                for (int i = 0; i < data.size(); i++) {
                    have_ice = false;
                    rps = data.get(i);
                    Log.v("RP-SM", "#" + rps.product_code);
                    if (rps.product_code == null || rps.name == null) continue;
                    if (rps.product_code.length() == 0 || rps.name.length() == 0) continue;
                    if (rps.product_code.compareTo("14-05-02-0018") == 0) continue;
                    if (rps.product_code.compareTo("12-05-02-0018") == 0) continue;
                    if (rps.product_code.compareTo("14-05-02-0018") == 0) continue;
                    if (rps.product_code.compareTo("12-05-02-0017") == 0) continue;
                    if (rps.product_code.compareTo("12-05-02-0014") == 0) continue;
                    if (rps.product_code.compareTo("12-05-02-0015") == 0) continue;
                    if (rps.product_code.compareTo("12-01-02-0018") == 0) continue;
                    if (rps.product_code.compareTo("12-01-02-0020") == 0) continue;
                    if (rps.product_code.compareTo("12-01-02-0020") == 0) continue;
                    if (rps.product_code.compareTo("12-01-02-0020") == 0) continue;

                    // This prefix check also covers the explicit "14-" codes listed above.
                    if (rps.product_code.startsWith("14-")) continue;

                    Log.v("RP-SM", "product-code=" + rps.product_code);

                    // Three passes decide the smoothie clone, and their order matters. The first
                    // sets the flag if any in-use ingredient is ice. The second clears it if any
                    // in-use ingredient has one of the listed IDs. The third sets it again for its
                    // own IDs, so a recipe with no ice still qualifies.
                    for (int m = 0; m < rps.getListCount(); m++) {
                        if (rps.getListNoId(m).inUse) {
                            if (Material.IsMaterialID_ICE(rps.getListNoId(m).materialPathID))
                                have_ice = true;
                        }
                    }
                    Log.v("RP-SM", "\thave=" + have_ice);

                    if (have_ice) {
                        for (int m = 0; m < rps.getListCount(); m++) {
                            if (rps.getListNoId(m).inUse) {
                                if (rps.getListNoId(m).materialPathID == 1046)
                                    have_ice = false;
                                else if (rps.getListNoId(m).materialPathID == 1201)
                                    have_ice = false;
                                else if (rps.getListNoId(m).materialPathID == 1023)
                                    have_ice = false;
                                else if (rps.getListNoId(m).materialPathID == 1024)
                                    have_ice = false;
                                else if (rps.getListNoId(m).materialPathID == 1046)
                                    have_ice = false;
                            }
                        }
                    }
                    Log.v("RP-SM", "\thave=" + have_ice);

                    // This pass runs even when the flag is false and overrides the exclusions
                    // above.
                    for (int m = 0; m < rps.getListCount(); m++) {
                        if (rps.getListNoId(m).inUse) {
                            if (rps.getListNoId(m).materialPathID == 1206)
                                have_ice = true;
                            else if (rps.getListNoId(m).materialPathID == 1032)
                                have_ice = true;
                            else if (rps.getListNoId(m).materialPathID == 1035)
                                have_ice = true;
                        }
                    }
                    Log.v("RP-SM", "\thave=" + have_ice);

                    if (have_ice) {
                        cnt++;
                        _n ="-";
                        if(rps.name !=null)
                          _n = rps.name.replace("\n","");
                        out.println("# " + cnt + " " + _n+ "\t" + rps.product_code);

                        rpsm = CloneAll(rps);
                        if (rpsm == null) continue;
                        rpsm.name = rpsm.name + "_Smoothie";
                        // The smoothie variant gets "03" at positions 6-7 of the product code.
                        char[] myNameChars = rpsm.product_code.toCharArray();
                        myNameChars[6] = '0';
                        myNameChars[7] = '3';
                        String pd_out = String.valueOf(myNameChars);
                        rpsm.product_code = pd_out;

                        // Any existing submenu is replaced by a new list holding only the clone,
                        // so a rerun leaves one smoothie, not two.
                        rps.submenu = new ArrayList<recipes>();
                        rps.submenu.add(rpsm);
                    }

                }
            } catch (Exception ex) {

                out.println(Log.getStackTraceString(ex));
            }

        }
        else if (cmd.compareTo("generate-smoothie2") == 0) {

            // Clones one recipe named by v with no ice check or skip list. This branch has no try,
            // so a short product code throws to the caller.
            final String pd_code = v;
            recipes rps, rpsm ;
            String _n;

            rps = getInstance().getDataWithProductCode(pd_code);
            if (rps != null) {
                if(rps.name !=null)
                    _n = rps.name.replace("\n","");
                else
                   _n ="-";
                cnt_clone_smoothie++;
                out.println("# " + cnt_clone_smoothie + " " + _n+ "\t" + rps.product_code);

                rpsm = CloneAll(rps);
                if (rpsm == null) return "";
                rpsm.name = rpsm.name + "_Smoothie";
                char[] myNameChars = rpsm.product_code.toCharArray();
                myNameChars[6] = '0';
                myNameChars[7] = '3';
                String pd_out = String.valueOf(myNameChars);
                rpsm.product_code = pd_out;

                rps.submenu = new ArrayList<recipes>();
                rps.submenu.add(rpsm);
            }

        }
        return rets;
    }

    /**
     * Clears all web-app order state and sets the language to "eng". amount_value is not reset
     * here.
     */
    public void ResetWebAppOrder() {
        rp_web_app = null;
        rp_seb_ontop = null;
        lid_mat_id = 0;
        straw_mat_id = 0;
        web_app_select_lang = "eng";
        ttid = 0;
        dbid = 0;
        cmd_id = 0;
        DeviceManager.getInstance().OrderFromWebApp = false;

    }

    /**
     * Reads comma-separated key/value items. The first pass takes the ids and language. The second
     * checks the product, lid, straw and toppings, returning false at the first failure. Fields
     * set before that failure stay set.
     */
    public boolean CheckStringCmdReady(String str) {

        recipes rps;

        if (str == null) {
            LogMachine.getInstance().AddLog("RP-CMD", "is null");
            return false;
        }

        // Only the ids are reset here. The lid, straw, language and chosen recipe keep earlier
        // values unless ResetWebAppOrder ran.
        ttid = 0;
        dbid = 0;
        cmd_id = 0;

        amount_value = 5;

        try {
            String[] sp = str.split(",");
            // Eight topping slots. The key "topping3" gives slot 3, stored at index 2. Slot 0 or a
            // non-numeric suffix is ignored, and a slot above 8 throws into the catch below.
            rp_seb_ontop = new recipes[8];

            LogMachine.getInstance().AddLog("RP-CMD", "[" + str + "]");

            //Check key part.
            for (int i = 0; i < sp.length; i++) {
                String[] kv = common.get_key_value(sp[i]);
                if (kv.length == 2) {
                    LogMachine.getInstance().LogMon("RP-CMD", "[" + kv[0] + "][" + kv[1] + "]");

                    if (kv[0].compareTo("cid") == 0)
                        cmd_id = RemoteManagement.GetInteger(kv[1],0);
                    else if (kv[0].compareTo("ttid") == 0)
                        ttid = RemoteManagement.GetInteger(kv[1],0);
                    else if (kv[0].compareTo("dbid") == 0)
                        dbid = RemoteManagement.GetInteger(kv[1],0);
                    else if (kv[0].compareTo("lang") == 0)
                        web_app_select_lang = kv[1];
                }

            }

            for (int i = 0; i < sp.length; i++) {
                String[] kv = common.get_key_value(sp[i]);
                if (kv.length == 2) {
                    LogMachine.getInstance().LogMon("RP-CMD", "[" + kv[0] + "][" + kv[1] + "]");

                    if (kv[0].compareTo("pdcode") == 0) {
                        rps = getDataWithProductCode(kv[1], RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
                        if (rps == null) {
                            LogMachine.getInstance().AddLog("RP-CMD", "pdcode not found!");
                            return false;
                        }

                        if (__menu_disable(rps)) {
                            LogMachine.getInstance().AddLog("RP-CMD", "pdcode " + " disable");
                            return false;
                        }

                        if (!__menu_online(rps)) {
                            LogMachine.getInstance().AddLog("RP-CMD", "pdcode not online");
                            return false;
                        }

                        rp_web_app = rps;
                        continue;
                    } else if (kv[0].compareTo("lid") == 0) {
                        int mat_id = RemoteManagement.GetInteger(kv[1], 0);
                        // Zero means no lid, and the earlier lid_mat_id is left as it was.
                        if (mat_id == 0) continue; //Disable.
                        Material.materialInfo mat_info = getInstance().GetMaterial().GetDataWithID(mat_id);
                        if (mat_info == null) {
                            LogMachine.getInstance().AddLog("RP-CMD", "lid not found");
                            return false;
                        }
                        if (!mat_info.MaterialOnline()) {
                            LogMachine.getInstance().AddLog("RP-CMD", "lid not ready");
                            return false;
                        }
                        lid_mat_id = mat_id;
                        LogMachine.getInstance().AddLog("RP-CMD", "------> Lid OK");
                    } else if (kv[0].compareTo("straw") == 0) {
                        int mat_id = RemoteManagement.GetInteger(kv[1], 0);
                        // Zero means no straw, and the earlier straw_mat_id is left as it was.
                        if (mat_id == 0) continue; //Disable.
                        Material.materialInfo mat_info = getInstance().GetMaterial().GetDataWithID(mat_id);
                        if (mat_info == null) {
                            LogMachine.getInstance().AddLog("RP-CMD", "straw not found");
                            return false;
                        }
                        if (!mat_info.MaterialOnline()) {
                            LogMachine.getInstance().AddLog("RP-CMD", "straw not ready");
                            return false;
                        }
                        straw_mat_id = mat_id;
                        LogMachine.getInstance().AddLog("RP-CMD", "------> Straw OK");
                    } else if (kv[0].contains("topping")) {
                        // "topping" is 7 characters, so this assumes the key starts with it. A key
                        // that only contains it elsewhere yields a different suffix.
                        String td_slot = kv[0].substring(7);
                        int slot = RemoteManagement.GetInteger(td_slot,0);
                        int tp_id = RemoteManagement.GetInteger(kv[1], 0);
                        if (tp_id > 0) {
                            recipes tp_rp = GetToppingListByID(tp_id);
                            if (tp_rp == null) {
                                LogMachine.getInstance().AddLog("RP-CMD", "Topping" + td_slot + " not found");
                                return false;
                            }
                            if (__menu_disable(tp_rp)) {
                                LogMachine.getInstance().AddLog("RP-CMD", "Topping" + td_slot + " disable");
                                return false;
                            }
                            if (!__menu_online(tp_rp)) {
                                LogMachine.getInstance().AddLog("RP-CMD", "Topping" + td_slot + " not online");
                                return false;
                            }
                            if (slot > 0) {
                                rp_seb_ontop[slot - 1] = tp_rp;
                                LogMachine.getInstance().AddLog("RP-WEB", "Topping" + slot + " = " + tp_rp.otherName);
                            }
                        }
                    }
                }
            }

            // The total is the main recipe price plus each filled topping slot. The casts drop any
            // fraction, so 45.9 plus 10.5 gives 55.
            amount_value = (int)GetFinalPrice(rp_web_app);

            for (int i = 0; i < rp_seb_ontop.length; i++) {
                if (rp_seb_ontop[i] != null) {
                    amount_value += GetFinalPrice(rp_seb_ontop[i]);
                }
            }


            LogMachine.getInstance().AddLog("RP-WEB", "FinalPrice=" + amount_value);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        return true;
    }

    /**
     * Needs exactly two arguments, the command and the product code. Otherwise nothing is set and
     * "FAIL" is returned.
     */
    public static String __COMMAND_LINE_RP_OPEN(String[] argv, java.io.PrintWriter out) {
        if (argv.length == 2) {
            MainMenu.product_code_open_recipe = argv[1];
            MainMenu.product_code_open_recipe_flag = true;
            return "OK";
        } else {
            return "FAIL";
        }
    }

    /**
     * On a parse failure, clean_profile_data keeps its earlier value.
     */
    public void LoadProfileClean(String str) {
        try {
            Gson gson = new GsonBuilder().create();
            java.lang.reflect.Type type = new TypeToken<CleanProfileData>() {
            }.getType();
            clean_profile_data = gson.fromJson(str, type);
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    /**
     * Starts with an empty list so callers can iterate without a null check.
     */
    public void InitProfileClean() {
        clean_profile_data = new CleanProfileData();
        clean_profile_data.cln_pf = new ArrayList<CleanProfile>();
    }

    /**
     * "Recipe01" and "Topping" must be present. "Timestamp" is optional and its value is
     * overwritten right after. Recipes land in merge_data and toppings in merge_toppingData, not
     * in data. A Gson failure is only logged and still returns true.
     */
    private boolean LoadRecipeJSON(String filename) {
        String content = common.ReadFile2(filename);
        String str;
        JSONObject jobj;
        try {
            jobj = new JSONObject(content);
        } catch (Exception ex) {
            Log.v("RP-LD", Log.getStackTraceString(ex));
            return false;
        }
        try {
            str = jobj.getString("Timestamp");
        } catch (Exception ex) {
            Log.v("RP-LD", Log.getStackTraceString(ex));
        }

        try {
            str = jobj.getString("Recipe01");
        } catch (Exception ex) {
            Log.v("RP-LD", Log.getStackTraceString(ex));
            return false;
        }

        // An empty string skips parsing and keeps the previous merge_data.
        if (str.length() > 0) {
            Log.v("MERGE", "");
            try {
                Gson gson = new GsonBuilder().create();
                java.lang.reflect.Type type = new TypeToken<List<recipes>>() {
                }.getType();
                merge_data = gson.fromJson(str, type);
            } catch (Exception ex) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
            }
        }

        try {
            str = jobj.getString("Topping");
        } catch (Exception ex) {
            Log.v("RP-LD", Log.getStackTraceString(ex));
            return false;
        }
        // An empty string skips parsing and keeps the previous topping data.
        if (str.length() > 0) {
            try {

                Log.v("CFE-CTL-TP", "LoadToppingSetting" + "\r\n" + str + "\r\n\r\n");
                Gson gson = new GsonBuilder().create();
                java.lang.reflect.Type type = new TypeToken<Topping>() {
                }.getType();
                merge_toppingData = gson.fromJson(str, type);
            } catch (Exception ex) {
                Log.v("EXCP", "toppingLoaded ", ex);
            }
        }

        return true;
    }

	/**
	 * While true, the copy commands only report what they would do and leave the recipes
	 * untouched.
	 */
	public static boolean preview_turn_on = false;

	public static String __COMMAND_LINE_IMPORT_V2(String cmd,String v,PrintWriter out){

		String rets= "FAIL";
		String out_str = "";
		int idx_of_name_begin = 2;
		int idx_of_desc_begin = 3;

		try {
			if (cmd.compareTo("import-v2-menu-name") == 0) {
				File file = new File(v);
				if (file.exists()) {
					Log.v("CLI", "Open file " + v);
					FileInputStream is = new FileInputStream(file);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					// The first line is skipped here and the second is only logged, because the
					// loop reads again before parsing. Parsing starts at the third line.
					reader.readLine();

					line = reader.readLine();
					Log.v("CLI", "Read line " + line);
					while (line != null) {
						Log.v("CLI", line);
						line = reader.readLine();
						if (line == null) {
							break;
						}
						String[] sp = line.split("\t");
						if (sp.length > 3) {
							String pd = sp[0].trim();
							if (pd.length() > 0 && pd.contains("12-")) {
								recipes rp_src = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
								if (rp_src != null) {
									Log.v("CLI", "Found " + sp[0]);
									// Cells alternate name/desc from index 2. For [code, a, n2,
									// d2, n3, d3] the name row is "a n2 n3" and the desc row is "-
									// d2 d3".
									out_str += "MENU." + pd + ".name" + "\t" + sp[1] + "\t";
									for (int i = idx_of_name_begin; i < sp.length; i += 2) {
										out_str += sp[i] + "\t";
									}
									out_str += "\r\n";
									out_str += "MENU." + pd + ".desc" + "\t" + "-" + "\t";
									for (int i = idx_of_desc_begin; i < sp.length; i += 2) {
										out_str += sp[i] + "\t";
									}
									out_str += "\r\n";
									continue;

								}
								else
									Log.v("CLI", "========================> not Found " + sp[0]);

							}
						}
					}
					is.close();
					reader.close();
				}
				Log.v("CLI", out_str);
				// Runs even when the input file does not exist, writing an empty string.
				common.WriteFile_FullPath("/mnt/sdcard/name-multi-lang.tsv", out_str);
			}else if (cmd.compareTo("import-v2-new-layout")==0){
				File file = new File(v);
				if (file.exists()) {
					Log.v("CLI", "Open file " + v);
					FileInputStream is = new FileInputStream(file);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					reader.readLine();

					line = reader.readLine();
					Log.v("CLI", "Read line " + line);
					String txt_blank = "||||||||||||||||||||||||||";
					while (line != null) {
						Log.v("CLI", line);
						line = reader.readLine();
						if (line == null) {
							break;
						}
						String[] sp = line.split("\t");
						if (sp != null) {
							if (sp.length > 0){
								// A non-empty first cell starts a new section heading, preceded by
								// a blank line.
								if(sp[0].length()>0) {
									out_str += "\r\n";
									out_str += sp[0] + "\r\n";
								}
								else {

									// A row with an empty first cell must reach index 8 or it
									// throws, ending the whole import with FAIL. split drops
									// trailing empty cells, so blank tail columns shorten the row.
									if(sp[2].length()>0 && sp[3].length()>0 && sp[4].length()>0 && sp[5].length()>0) {
										String product_code1 = sp[6] + "\t" + sp[7] + "\t" + sp[8];
										String product_code2 = "";
										if (sp.length>10) {
											product_code2 = sp[10] + "\t" + sp[11] + "\t" + sp[12];
										}

										String img_eng = "";
										if (sp.length>9) {
											img_eng = sp[9];
										}
										// Six placeholder cells pad the desc and img rows to the
										// width of the name row.
										String add_t = txt_blank + "\t" + txt_blank + "\t" + txt_blank + "\t" + txt_blank + "\t" + txt_blank + "\t" + txt_blank;
										// The two language columns are written swapped (3 before
										// 2, and 5 before 4 below).
										out_str += " \tname" + "\t" + sp[3] + "\t" + sp[2] + "\t" + "-" + "\t" + "-" + "\t" + product_code1 + "\t" + product_code2;
										out_str += "\r\n";
										out_str += " \tdesc" + "\t" + sp[5] + "\t" + sp[4] + "\t" + "-" + "\t" + "-" + "\t"+add_t ;
										out_str += "\r\n";
										out_str += " \timg" + "\t" + img_eng + "\t" + "-" + "\t" + "-" + "\t" + "-" + "\t"+add_t ;
										out_str += "\r\n";

										out_str += "\r\n";
									}
								}
							}
						}
					}

				}
				common.WriteFile_FullPath("/mnt/sdcard/new_layout_v2.tsv", out_str);

			}
			// "OK" is returned for any command, known or not, unless an exception was thrown.
			rets= "OK";
		}catch (Exception ex)		{Log.v("EXCP", Log.getStackTraceString(ex));}

		return rets;
	}
	/**
	 * Gives the amount a recipe step uses of its material. Blender and ice are checked before the
	 * stock lookup. Powder and bean both use powderGram, equipment counts as 1, and anything else
	 * gives 0.
	 */
	public static float GetValueFromRecipeOreder(recipeList rpl){

		if(rpl.materialPathID == Material.BlenderID){
			return rpl.wateryield + rpl.waterCold;
		}
		if(rpl.materialPathID == Material.MaterialID_ICE){
			return rpl.waterCold;
		}

		if (Material.MaterialOfStock(rpl.materialPathID)) {
			Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
			if (mat_info != null) {
				if (mat_info.PowderChannel) {
					return rpl.powderGram;
				} else if (mat_info.BeanChannel) {
					return rpl.powderGram;
				} else if (mat_info.SyrupChannel) {
					return rpl.syrupGram;
				} else if (mat_info.IsEquipment) {
					return 1;
				}
			}else{
				// An unknown stock material id is logged and yields 0.
				LogMachine.getInstance().LogMon("RP-CONVER","Un match="+rpl.materialPathID);
			}
		}
		return 0;
	}

	/**
	 * argv[0] selects the command and the reply text is returned. Unknown commands, or the wrong
	 * argument count, return "".
	 */
	public static String __COMMAND_MENU(String[] argv,PrintWriter out){
		String rets = "";
		Log.v("CLI","MENU="+argv[0]+" arvlen= "+argv.length);

		if(argv[0].compareTo("menu-process")==0){
			String update_js = argv[1];
			// Any "preview" value containing "enable" turns preview on; anything else turns it
			// off.
			if (common.get_config_data(update_js,"preview").contains("enable")){
				preview_turn_on = true;
			}else{
				preview_turn_on = false;
			}
			rets += "OK\r\n";

		}else if(argv[0].compareTo("menu-copy-no-order")==0){
			if(argv.length==3){
				String pd_src = argv[1];
				String pd_des = argv[2];
				recipes rp_src = getInstance().getDataWithProductCode(pd_src);
				recipes rp_des = getInstance().getDataWithProductCode(pd_des);
				if ((rp_src!=null)&&(rp_des!=null)){

					// In preview the success message below is still returned though nothing was
					// copied.
					if (!preview_turn_on){
						copy_with_out_order(rp_src,rp_des);
						rp_des.AnimationStr = "playlist="+rp_src.product_code;
						rp_des.LastChange = common.GetDateTimeNow();
					}

					rets += "copy name "+pd_src+" to "+pd_des+"\r\n";
				}
				else{
					rets += "error "+pd_src+"\r\n";
				}
			}
		}else if(argv[0].compareTo("menu-copy-no-order-and-cpy-price")==0){
			if(argv.length==3){
				String pd_src = argv[1];
				String pd_des = argv[2];
				recipes rp_src = getInstance().getDataWithProductCode(pd_src);
				recipes rp_des = getInstance().getDataWithProductCode(pd_des);
				if ((rp_src!=null)&&(rp_des!=null)){

					if (!preview_turn_on){
						copy_with_out_order(rp_src,rp_des);
						rp_des.AnimationStr = "playlist="+rp_src.product_code;
						rp_des.LastChange = common.GetDateTimeNow();

						rp_des.cashPrice = GetFinalPrice(rp_src);
						// Profile 0 gets the same price, so it stays in step with cashPrice.
						DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(pd_des,rp_des.cashPrice);

					}

					rets += "copy name "+pd_src+" to "+pd_des+" and price\r\n";
				}
				else{
					rets += "error "+pd_src+"\r\n";
				}
			}
		}else if(argv[0].compareTo("menu-copy-full")==0){
			if(argv.length>=3){
				String pd_src = argv[1];
				String pd_des = argv[2];
				recipes rp_src = getInstance().getDataWithProductCode(pd_src);
				recipes rp_des = getInstance().getDataWithProductCode(pd_des);
				recipes rp_main_for_sub_menu = null;

				String pm = "";
				if (argv.length==4)
				{
					pm =  argv[3];
					rets += " have pm \r\n";
				}
				Log.v("CLI","rp_src="+pd_src+" rp_des="+pd_des);
				// A full copy needs an existing source and a destination code that is not yet in
				// use.
				if (rp_src!=null && rp_des ==null) {

					int mat_src = common.get_config_data_int(pm,"mat-src",0);
					int mat_des = common.get_config_data_int(pm,"mat-des",0);

					// Only entries 0 to 5 are filled. -1 means no remap for that slot.
					int[] topping_group_id_src = new int[10];
					int[] topping_group_id_des = new int[10];

					for (int i=0;i<6;i++){
						topping_group_id_src[i] = common.get_config_data_int(pm,"src-tpg-"+(i+1),-1);
						topping_group_id_des[i] = common.get_config_data_int(pm,"des-tpg-"+(i+1),-1);
						rets += "topping group["+i+"] "+"id "+topping_group_id_src[i]+" to "+topping_group_id_des[i]+" \r\n";

					}
					String rp_main_to_sub = common.get_config_data(pm,"sub");
					if (rp_main_to_sub.length()>0){
						rp_main_for_sub_menu = getInstance().getDataWithProductCode(rp_main_to_sub);
					}



					rets += "clone name "+pd_src+" to "+pd_des+" \r\n";
					rets += "\tmat-src "+mat_src+" mat-des "+mat_des+" \r\n";

					if (rp_main_for_sub_menu!=null){
						rets += "\trp_main_to_sub "+rp_main_to_sub+" found \r\n";
					}else{
						rets += "\trp_main_to_sub "+rp_main_to_sub+" error \r\n";
					}

					if ((mat_des>0)&&(mat_src>0)){
						// In preview this only reports where the source material occurs.
						for (int l = 0; l < rp_src.getListCount(); l++) {
							if (rp_src.get_list_index(l).materialPathID == mat_src) {
								rets += "\t mat-src found "+l+" to "+mat_src+" \r\n";
							}
						}
					}

					if (!preview_turn_on){
						rp_des = getInstance().CloneNoSub(rp_src);
						getInstance().AddRecipes(rp_des);
						rp_des.product_code = pd_des;
						rp_des.LastChange = common.GetDateTimeNow();

						if (rp_main_for_sub_menu!=null){
							if(rp_main_for_sub_menu.submenu==null){
								rp_main_for_sub_menu.submenu = new ArrayList<recipes>();
							}
							rp_main_for_sub_menu.submenu.add(rp_des);
						}

						// Indexes rp_des by the source's step count, relying on the clone having
						// the same steps.
						for (int l = 0; l < rp_src.getListCount(); l++) {
							if (rp_des.get_list_index(l).materialPathID == mat_src) {
								rp_des.get_list_index(l).materialPathID = mat_des;
							}
						}
						if (common.get_config_data(pm,"menustatus").compareTo("obsolete")==0){
							rp_des.MenuStatus = 2;//2 obsolete
						}
						String price = common.get_config_data(pm,"price");
						if (price.length()>0){
							// A price that is not a positive integer falls back to the source's
							// final price.
							int new_price = RemoteManagement.GetInteger(price,0);
							if(new_price>0){
								rp_des.cashPrice = new_price;
							}else{
								rp_des.cashPrice = GetFinalPrice(rp_src);
							}
						}else{
							rp_des.cashPrice = GetFinalPrice(rp_src);
						}

						if (common.get_config_data(pm,"play-list").length()>0){
							rp_des.AnimationStr = "play-list="+common.get_config_data(pm,"play-list");
						}


						DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(pd_des,rp_des.cashPrice);

						for (int i=0;i<6;i++){
							Log.v("CLI","idsrc= "+topping_group_id_src[i]);
							// Only positive source group ids are remapped. The clone is assumed to
							// share the source's topping layout, so the same gp and lgp_id index
							// both.
							if (topping_group_id_src[i]>0){
								Log.v("CLI","\tsize="+rp_src.toppingID.size());
								for (int gp=0 ; gp<rp_src.toppingID.size();gp++){
									if (rp_src.toppingID.get(gp).ListGroupID!=null) {
										Log.v("CLI","\t\tListGroupID");
										for (int lgp_id = 0; lgp_id < rp_src.toppingID.get(gp).ListGroupID.length; lgp_id++) {
											Log.v("CLI","\t\tcmp "+rp_src.toppingID.get(gp).ListGroupID[lgp_id]+" == "+topping_group_id_src[i]);

											if (rp_src.toppingID.get(gp).ListGroupID[lgp_id] == topping_group_id_src[i]) {
												rp_des.toppingID.get(gp).ListGroupID[lgp_id] = topping_group_id_des[i];
											}
										}
									}
								}
							}
						}
					}

				}
				else{
					// Reached when the source is missing or the destination already exists.
					rets += "error [" +pd_src+"]\r\n";
					if (rp_des !=null) {
						rets += "\t available[" + pd_des + "]\r\n";
					}
				}
			}
		}else if(argv[0].compareTo("menu-move-to-sub")==0){

		}
		return rets;
	}

	public class RECIPE_SCRIPT {
		public String animation_replace_find;
		public String animation_replace_set;
		public boolean enable_clone;
		public boolean enable_copy_price;
		public boolean enable_transfer_price;
		public String insert_position;
		public String merge_from_file;
		public String print_str;
		public int script_mat_id;
		public String write_file_name;
		public int topping_group_idx_to_add = 0;
		public int topping_group_slot_to_add = 0;
		public int topping_group_id_to_add = 0;
		public int default_topping_group_idx_to_set = 0;
		public int default_topping_group_id_to_set = 0;

		/**
		 * The -1 values switch the topping steps off, since those require ids above 0. The index
		 * fields and flags keep their old values.
		 */
		public void reset() {
			merge_from_file = "";
			script_mat_id = -1;
			insert_position = "";
			write_file_name = "";
			print_str = "";
			animation_replace_find = "";
			animation_replace_set = "";
			topping_group_id_to_add = -1;
			default_topping_group_id_to_set = -1;
		}

		public boolean PROCESS_RECIPE_SCRIPT(recipes rps) {
			if (animation_replace_find.length() > 0 && animation_replace_set.length() > 0) {
				Log.v("RP-CLI", "Animation find [" + animation_replace_find + "] replace [" + animation_replace_set + "]");
				// Quotes are stripped only when both find and replace are set.
				animation_replace_find = animation_replace_find.replace("\"", "");
				animation_replace_set = animation_replace_set.replace("\"", "");
			}
			if (insert_position.length() > 0) {
				try {
					Log.v("RP-CLI", "Insert [" + insert_position + "] CNT [" + rps.getListCountInUseAndMatID(script_mat_id) + "]");
					// only insert when the recipe has no step with this material yet
					if (rps.getListCountInUseAndMatID(script_mat_id) == 0) {
						// Any other position value leaves the recipe unchanged.
						if (insert_position.compareTo("last-order") == 0) {
							recipeList rpl = new recipeList();
							rpl.inUse = true;
							rpl.materialPathID = script_mat_id;
							rps.add_last(rpl);
						}
					} else {
						Log.v("RP-CLI", "-------------------------------> name=" + Recipe.__name_remove_enter(rps.otherName) + " ignore ");
					}
				} catch (Exception ex) {
					Log.v("EXCP", "RP=" + rps.product_code + "\r\n" + Log.getStackTraceString(ex));
				}
			}
			Log.v("RP-CLI", " topping_group_id_to_add=" + topping_group_id_to_add + " default_topping_group_id_to_set=" + default_topping_group_id_to_set);
			try {
				if (topping_group_id_to_add > 0 && topping_group_idx_to_add > 0) {
					// Group and slot are 1-based: idx 2 with slot 3 writes
					// toppingID.get(1).ListGroupID[2]. A slot of 0 or an index past the end
					// throws, which lands in the catch below instead of returning true.
					rps.toppingID.get(topping_group_idx_to_add - 1).ListGroupID[topping_group_slot_to_add - 1] = topping_group_id_to_add;
					rps.toppingID.get(topping_group_idx_to_add - 1).isUse = true;
					Log.v("RP-CLI", "Topping group enable id = " + topping_group_idx_to_add + " is true");
				}
				if (default_topping_group_id_to_set > 0 && default_topping_group_idx_to_set > 0) {
					rps.toppingID.get(default_topping_group_idx_to_set - 1).defaultIDSelect = default_topping_group_id_to_set;
					rps.toppingID.get(default_topping_group_idx_to_set - 1).isUse = true;
					Log.v("RP-CLI", "Topping group enable id = " + default_topping_group_idx_to_set + " is true");
				}
				return true;
			} catch (Exception ex) {
				// The name/product-code line is written to the file only from this exception path,
				// and it reads the static __script_param, not this instance.
				Log.v("EXCP", Log.getStackTraceString(ex));
				Log.v("RP-CLI", "Write [" + Recipe.__script_param.write_file_name + "][" + Recipe.__script_param.print_str + "]");
				if (Recipe.__script_param.write_file_name.length() > 0) {
					String str = "";
					// "othername" also contains "name", so asking for othername writes both
					// otherName and name.
					if (Recipe.__script_param.print_str.contains("othername")) {
						str += Recipe.__name_remove_enter(rps.otherName) + "\t";
					}
					if (Recipe.__script_param.print_str.contains("name")) {
						str += Recipe.__name_remove_enter(rps.name) + "\t";
					}
					if (Recipe.__script_param.print_str.contains("product-code")) {
						str += rps.product_code + "\t";
					}
					common.WriteFileAppend_FullPath(Recipe.__script_param.write_file_name, str + "\r\n");
					Log.v("RP-CLI", "Write [" + Recipe.__script_param.write_file_name + "][" + str + "]");
					return true;
				}
				return false;
			}
		}
	}

    public class Topping {
        @SerializedName("ToppingGroup")
        public List<ToppingGroup> toppingGroups;

        @SerializedName("ToppingList")
        public List<recipes> toppinglist;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{\"toppingList\": [");
            // Both lists must be non-null. Each item's toString output has its newlines removed,
            // so every topping sits on one line inside its own braces.
            toppinglist.forEach(i-> stringBuilder.append("{" + i.toString().replace("\n", "") + "},"));
            stringBuilder.append("]},{\"toppingGroups\":[");
            toppingGroups.forEach(g-> stringBuilder.append("{ \"groupID\":" + g.groupID + ", \"name\":" + g.name + ", \"idInGroup\":" +  g.idInGroup+ ", \"inUse\":" +  g.inUse + "},"));
            stringBuilder.append("]}");

            return stringBuilder.toString();
        }

        /**
         * Keys are ids turned into text, so two entries with the same id leave only the later one.
         * Both lists must be non-null.
         */
        public HashMap<String, Object> toMap() {
            HashMap<String, Object> result = new HashMap<>();

            HashMap<String, Object> toppingListMapsList = new HashMap<>();
            toppinglist.forEach(i->{
                HashMap<String, Object> temp = new HashMap<>();
                temp.put("name", i.name);
                temp.put("product_code", i.product_code);
                temp.put("inUse", i.inUse);
                temp.put("isShow", i.isShow);
                temp.put("total_time", i.total_time);

                toppingListMapsList.put("" + i.id, temp);
            });

            HashMap<String, Object> resultGroup = new HashMap<>();
            toppingGroups.forEach(g->{
                HashMap<String, Object> temp = new HashMap<>();
                temp.put("name",g.name);
                temp.put("idInGroup", g.idInGroup);
                temp.put("inUse", g.inUse);

                resultGroup.put("" + g.groupID, temp);
            });


            result.put("toppingList", toppingListMapsList);
            // The key is singular here, unlike "toppingGroups" in toString.
            result.put("toppingGroup", resultGroup);

            return result;
        }
    }

    public class recipes implements Cloneable {
        public transient int RemainingCups = -2;
        public transient String MatRanOutString = "";
        public transient String LeastCurrMat = "";
        public transient String RemainingCupsWithTopping = "";

        @SerializedName("id")
        public int id;
        @SerializedName("MenuStatus")
        public int MenuStatus;
        /**
         * The JSON key "isUse" maps to inUse. Renaming the field keeps the JSON the same; changing
         * the annotation changes the key.
         */
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("OnTOP")
        public boolean IsOnTop;
        @SerializedName("otherName")
        public String otherName;
        @SerializedName("name")
        public String name;
        @SerializedName("cashPrice")
        public float cashPrice;
        @SerializedName("nonCashPrice")
        float nonCashPrice;
        transient float override_cashPrice;
        transient float __override_cashPrice;
        @SerializedName("CodeName")
        public String CodeName;
        @SerializedName("productCode")
        public String product_code;
        @SerializedName("uriData")
        public String uri_data;


        @SerializedName("Animation")
        public String Animation;
        @SerializedName("AnimationStr")
        public String AnimationStr;
        @SerializedName("Description")
        public String Description;

        @SerializedName("otherDescription")
        public String otherDescription;
        @SerializedName("ExtendID")
        public int ExtendID;
        @SerializedName("isShow")
        public boolean isShow;
        public transient String is_show_string;
        @SerializedName("useGram")
        public boolean useGram;
        @SerializedName("StringParam")
        public String StringParam;
        @SerializedName("Comment")
        public String Comment;

        @SerializedName("changelog")
        public String changelog;
        @SerializedName("changerecipe")
        public String changerecipe;
        @SerializedName("LastChange")
        public String LastChange;

        @SerializedName("TextForWarningBeforePay")
        public String[] TextForWarningBeforePay;

        public boolean disable_by_cup;
        public boolean disable_by_ice;
        public boolean disable;

        @SerializedName("SubMenu")
        public List<recipes> submenu;
        @SerializedName("ToppingSet")
        public List<ToppingGroupMapping> toppingID;

        @SerializedName("recipes")
        List<recipeList> recipelist = new ArrayList<>();
        @SerializedName("EncoderCount")
        public long encoder_count;

        public int total_weight;
        public int total_time;
        public float weight_float;


        public transient int __flag_for_manage;
        public transient String __status_tag;
        public transient String __status_tag_short_curr;
        public transient String __status_tag_short_prev;
        public transient boolean __flag_for_merge;

        public transient float[] price_value;
        public transient int update_flag = 0;
        public transient boolean isHalvedPrice = false;
        public transient boolean __previse_disable;
        public transient boolean __previse_disable_by_ice;

        public transient int counter_block_menu_from_menu_status;
        public transient boolean ignore_stock;

        /**
         * Shallow copy: recipelist, submenu, toppingID and the arrays stay shared with the
         * original.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Gives a fragment without braces; Topping.toString wraps each one in braces.
         */
        @Override
        public String toString() {
            return "\"id\": " + id + ",\n" +
                    "\"isUse\": " + inUse + ",\n" +
                    "\"productCode\": \"" + product_code + "\",\n" +
                    "\"name\": \"" + name + "\",\n" +
                    "\"Description\": \"" + Description + "\",\n" +
                    "\"name\": \"" + name + "\",\n" +
                    "\"otherName\": \"" + otherName + "\",\n" +
                    "\"cashPrice\": " + cashPrice + ",\n" +
                    "\"isShow\": " + isShow + ",\n" +
                    "\"useGram\": " + useGram + ",\n" +
                    "\"MenuStatus\": " + MenuStatus + ",\n";
        }

        /**
         * Copies only the fields below. recipelist, submenu, toppingID, Description, the flags and
         * the transient state keep their current values.
         */
        public void Copy(recipes rps) {
            this.id = rps.id;
            this.inUse = rps.inUse;
            this.MenuStatus = rps.MenuStatus;
            this.otherName = rps.otherName;
            this.name = rps.name;
            this.cashPrice = rps.cashPrice;
            this.nonCashPrice = rps.nonCashPrice;
            this.CodeName = rps.CodeName;
            this.product_code = rps.product_code;
            this.Animation = rps.Animation;
            this.ExtendID = rps.ExtendID;
            this.IsOnTop = rps.IsOnTop;
            this.useGram = rps.useGram;
            this.uri_data = rps.uri_data;
            this.total_time = rps.total_time;
            this.encoder_count = rps.encoder_count;
            this.total_weight = rps.total_weight;
            this.Comment = rps.Comment;
        }

        /**
         * Returns 0 when no status tag is set. Otherwise it reads the tag's ERR entry and parses
         * it with 0 as the fallback.
         */
        public int __get_error_code_from_status_tag() {
            if (this.__status_tag != null && this.__status_tag.length() > 0) {
                String v = common.get_config_data(this.__status_tag, "ERR");
                return RemoteManagement.GetInteger(v, 0);
            }
            return 0;
        }

        /**
         * For each mapping with a ListGroupID, groupID is set to its first element as text,
         * whatever it held before. For example, {5, 7} gives "5". An empty array throws, and
         * mappings without a ListGroupID keep their groupID.
         */
        public void ReConfig() {
            if (toppingID != null) {
                for (int i = 0; i < toppingID.size(); i++) {
                    if (toppingID.get(i).ListGroupID != null) {
                        if (toppingID.get(i).groupID == null) {
                            toppingID.get(i).groupID = "" + toppingID.get(i).ListGroupID[0];
                        } else
                            toppingID.get(i).groupID = "" + toppingID.get(i).ListGroupID[0];
                    }
                }
            }
        }

        public float get_override_cashPrice() {
            return this.override_cashPrice;
        }

        public float get_Price() {
            return GetFinalPrice(this);
        }

        /**
         * Returns null past the end; a negative index throws.
         */
        public recipeList get_list_index(int l) {
            if (this.recipelist.size() > l)
                return this.recipelist.get(l);

            return null;
        }

        /**
         * Past the end it inserts a blank step at l. List.add only accepts l equal to size, so the
         * list grows by one at most, and a larger l throws.
         */
        public recipeList getListNoId(int l) {
            if (this.recipelist.size() > l) {
                return this.recipelist.get(l);
            }
            recipeList d = new recipeList();
            recipelist.add(l, d);
            return d;
        }

        /**
         * Inserts only before an existing step; l equal to size adds nothing.
         */
        public void InsertOrder(int l, recipeList rpl) {
            if (this.recipelist.size() > l) {
                this.recipelist.add(l, rpl);
            }
        }

        public void RemoveOrder(int l) {
            if (this.recipelist.size() > l) {
                this.recipelist.remove(l);
            }
        }


        public recipeList getNextListNoId(int l) {
            if (this.recipelist.size() > l + 1) {
                return this.recipelist.get(l + 1);
            }
            return null;
        }

        public void InSert(recipeList rpl, int idx) {
            this.recipelist.add(idx, rpl);
        }

        public void Remove(int idx) {
            this.recipelist.remove(idx);
        }

        /**
         * The placeholder is marked with materialPathID -1 and is never added to the list.
         */
        public recipeList getListNoIdRet2(int l) {
            if (this.recipelist.size() > l) {
                return this.recipelist.get(l);
            }
            recipeList d = new recipeList();
            d.materialPathID = -1;
            return d;
        }

        /**
         * Unlike RemoveOrder, this has no bounds check and throws on a bad index.
         */
        public void removeOrder(int l) {
            this.recipelist.remove(l);
        }

        public int getListCount() {
            return this.recipelist.size();
        }

        public void __new_recipes_topping() {
            recipeList l1 = new recipeList();
            recipeList l2 = new recipeList();
            this.recipelist.add(l1);
            this.recipelist.add(l2);
        }

        public void Swap(int r1, int r2) {
            Collections.swap(this.recipelist, r1, r2);
        }

        /**
         * submenu must be non-null.
         */
        public recipes getSubMenu(int l) {
            if (this.submenu.size() > l) {
                return submenu.get(l);
            }
            return null;
        }

        public void add_list(recipeList rpl) {
            recipelist.add(rpl);
        }

        /**
         * Replaces the first step that is followed by another unused step. For example, inUse [T,
         * T, F, F] replaces index 2. If no such pair exists, index 0 is overwritten, and an empty
         * list throws.
         */
        public void add_last(recipeList rpl) {
            int last_idx = 0;
            for (int i = 0; i < recipelist.size() - 1; i++) {
                if (recipelist.get(i).inUse == false && recipelist.get(i + 1).inUse == false) {
                    last_idx = i;
                    break;
                }
            }
            Log.v("RP-ORDER", "add mat=" + rpl.materialPathID + " to index = " + last_idx);

            this.recipelist.set(last_idx, rpl);
        }

        /**
         * Inserts after the last used step that is followed by an unused one, so the list grows.
         * For example, [T, T, F, F] inserts at 2 and gives five steps. With no such step, or fewer
         * than two steps, it inserts at 0. Failures are logged with the product code and not
         * rethrown.
         */
        public void add_last2(recipeList rpl) {
            int last_idx = 0;
            try {
                for (int i = recipelist.size() - 2; i >= 0; i--) {
                    if (recipelist.get(i).inUse == true && recipelist.get(i + 1).inUse == false) {
                        last_idx = i + 1;
                        break;
                    }
                }
                Log.v("RP-ORDER", "add mat=" + rpl.materialPathID + " to index = " + last_idx);

                this.recipelist.add(last_idx, rpl);
            } catch (Exception ex) {
                Log.v("EXCP", "PD=" + this.product_code);
                Log.v("EXCP", Log.getStackTraceString(ex));
            }
        }

        public int getListCountInUseCount() {
            int count = 0;
            for (int i = 0; i < this.recipelist.size(); i++) {
                if (recipelist.get(i).inUse == true)
                    count++;
            }
            return count;
        }

        public int getListCountInUseAndMatID(int mat_id) {
            int count = 0;
            for (int i = 0; i < this.recipelist.size(); i++) {
                if (recipelist.get(i).inUse == true && recipelist.get(i).materialPathID == mat_id)
                    count++;
            }
            return count;
        }

        /**
         * Checks every step, used or not, and returns on the first material whose MaterialStatus
         * is 2. Material ids that are not found are skipped.
         */
        public boolean CheckMenuHaveMaterialObsolete() {
            for (int i = 0; i < this.recipelist.size(); i++) {
                Material.materialInfo mat_info = getInstance().GetMaterial().GetDataWithID(this.recipelist.get(i).materialPathID);
                if (mat_info != null) {
                    Log.v("RP-OBS", "mat-id = " + mat_info.id + " sts=" + mat_info.MaterialStatus);
                    if (mat_info.MaterialStatus == 2)
                        return true;
                }
            }
            return false;
        }
    }

    public static class recipeList implements Cloneable {
        @SerializedName("MixOrder")
        public int MixOrder;
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("materialPathId")
        public int materialPathID;
        @SerializedName("waterYield")
        public int wateryield;
        @SerializedName("powderTime")
        public int powderTime;
        @SerializedName("powderGram")
        public int powderGram;
        @SerializedName("syrupGram")
        public int syrupGram;
        @SerializedName("stirTime")
        public int stirtime;
        @SerializedName("syrupTime")
        public int syrupTime;
        @SerializedName("waterCold")
        public int waterCold;
        /**
         * The JSON keys FeedParameter and FeedPattern map to blenderSpeed and blenderType.
         */
        @SerializedName("FeedParameter")
        public int blenderSpeed;
        @SerializedName("FeedPattern")
        public int blenderType;
        @SerializedName("StringParam")
        public String StringParam;

        public transient String __extend_data;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Every field is a primitive or a String, so this shallow clone shares nothing that can
         * change.
         */
        public recipeList clone_recipelist() throws CloneNotSupportedException {
            return (recipeList) this.clone();
        }

        @Override
        public String toString() {
            return "{ \"isUse\": " + inUse + ",\n"
                    + " \"materialPathId\": " + materialPathID + ",\n"
                    + " \"waterYield\": " + wateryield + "\n"
                    + " \"powderTime\": " + powderTime + ",\n"
                    + " \"stirTime\": " + stirtime + ",\n"
                    + " \"syrupTime\": " + syrupTime + ",\n"
                    + " \"waterCold\": " + waterCold + ",\n"
                    + " \"FeedParameter\": " + blenderSpeed + ",\n"
                    + " \"FeedPattern\": " + blenderType + ",\n"
                    + " \"MixOrder\": " + MixOrder + ",\n"
                    + " \"powderGram\": " + powderGram + ",\n"
                    + " \"syrupGram\": " + syrupGram + ",\n"
                    + " \"StringParam\": " + StringParam + ",\n"
                    + "}";
        }
    }

    public class recipePicture {
        @SerializedName("otherName")
        public String otherName;
    }
}
