package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.zalvoLia.xVar;
import java.io.PrintWriter;
import java.util.ArrayList;

public class Recipe {

    private static convert_list_mat_id[] mat_convert_list;
    public static String[] topping_id;
    private static int convert_index = 0;
    private static int clone_menu_i = 0;
    private static int clone_topping_i = 0;
    private static int clone_gp_topping_i = 0;
    private static clone_menu_list[] clone_menu_l;
    private static clone_topping_list[] clone_topping_l;
    private static clone_topping_list[] clone_gp_topping_l;

    public static class convert_list_mat_id {
        int mat_src;
        int mat_des;
    }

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


}
