package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Finance.ProfilePrice;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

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
        public int defaultIDSelect;
        @SerializedName("toppingOverrideConfig")
        public String toppingOverrideConfig;
        @SerializedName("toppingOverride")
        public List<recipes> toppingOverride;


        @Override
        public String toString() {
            String ret = "";
            ret += "\"isUse\": " + this.isUse + ",\n";
            ret += "\"groupID\": \"" + this.groupID + "\",\n";
            ret += "\"defaultIDSelect\": \"" + this.defaultIDSelect + "\",\n";
            return ret;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * An "enable" value containing "false" anywhere turns the override off. Otherwise an
         * override exists whenever the list is non-null.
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

    private List<recipes> data;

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
}
