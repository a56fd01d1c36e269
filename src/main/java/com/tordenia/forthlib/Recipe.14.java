package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.MainMenu;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class Recipe {

    /**
     * Gson target; the profile list is read from the key "cln_pf".
     */
    public class CleanProfileData {
        public List<CleanProfile> cln_pf;
    }

    public enum RECIPE_DATA_TYPE_E {
        RECIPE_MAIN_MENU_E,
        RECIPE_SUB_MENU_E,
        RECIPE_BOTH_E
    }

    private java.util.List<recipes> data;
    private Topping merge_toppingData;
    public List<recipes> merge_data;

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
}
