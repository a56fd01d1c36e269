package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Finance.ProfilePrice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Recipe {

    /**
     * Most recent top-level clone. The submenu rescan in __clone_from_sheet uses it as the parent.
     */
    private static recipes last_clone_rp = null;

    /**
     * One sheet row split on tabs. cloned keeps the row from being cloned twice across the
     * top-level pass and the submenu rescans.
     */
    public static class data_clone_recipe {
        public String[] sp;
        public String content;
        public boolean cloned;
        public data_clone_recipe(String c) {
            content = c;
            sp = c.split("\t");
            cloned = false;
        }
    }

    /**
     * All sheet rows. The submenu pass rescans the whole list and skips null entries.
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

    public static enum RECIPE_DATA_TYPE_E {
        RECIPE_MAIN_MENU_E, RECIPE_SUB_MENU_E, RECIPE_BOTH_E,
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

    private Topping toppingData = null;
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
}
