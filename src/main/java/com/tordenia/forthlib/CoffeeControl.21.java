package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;

/**
 * Packs a recipe and its selected toppings into the order that is actually run (current_brew). The
 * packed order and its per-order lid, straw, ice and cup-retry flags are kept in fields.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

    private int ice_percent_threshold_default_value;
    public boolean have_lid_at_door = false;
    private boolean __user_need_lid = false;
    private boolean __user_need_straw = false;
    private String LastOrderName;
    public boolean add_order_cup_apply = false;
    private int count_up_lid_still_at_door = 0;
    public boolean force_llid = false;
    public boolean force_straw = false;
    public String first_powder_order_debug;
    public String topping_debug;
    public int ice_all_volumn_to_pay = 0;
    private int brew_time_from_recipe_pack;
    private boolean clean_after_take_cup_flag_from_smd_make_order;
    private String codeStringCurrentBrew;
    public String current_brew_debug;
    public String current_brew_debug_summery;
    public boolean fast_self_test;
    public boolean material_pay_timeout_error_flag;
    private boolean repack_drink;
    private float final_amount;
    private Recipe.recipes current_brew;
    private Recipe.recipes current_brew_clone;
    private Recipe.recipes current_recipe_brew;
    private Recipe.recipes[] select_ontop;
    private boolean clean_with_102_flag;
    public String ignore_mat_id;
    private Recipe.recipeList PowderFirstOrder;
    private boolean flag_wait_success;

    /**
     * Builds current_brew for rp and the toppings in ontop, which is indexed by topping slot and
     * may hold nulls. by is used for logging and the "Test-all" check. The method scans the
     * recipe, packs it into current_brew_clone for the ice mode, and merges toppings with cup,
     * straw, lid and door entries into current_brew. It then applies topping parameter changes and
     * the clean and ice threshold entries. Most failures are caught and logged, which leaves a
     * partly built order.
     */
    public void SetCurrentRecipeToMake(Recipe.recipes rp, Recipe.recipes[] ontop, String by) {

        boolean ice_two_shot = false;

        int ice_one_shot_value = 0;
        int ice_one_shot_value_all = 0;

        final String tag = "CFE-CTL-PACK";
        Recipe.recipeList order_ice = null;
        // Per-order flags are reset here so nothing carries over from the previous order.
        flag_wait_success = false;
        ice_all_volumn_to_pay = 0;
        ignore_mat_id = "";
        int cnt_ontop = 0;

        Recipe.recipeList order_straw = null;
        Recipe.recipeList order_lid = null;
        Recipe.recipeList ice_one = null;
        Recipe.recipeList ice_two = null;

        // Brew time starts from the recipe, and each topping adds its own total_time.
        brew_time_from_recipe_pack = rp.total_time;

        Recipe.recipeList ice_pay_one = null;
        Recipe.recipeList ice_pay_two = null;
        Recipe.recipeList order_cup = null;

        material_pay_timeout_error_flag = false;
        add_order_cup_apply = false;

        fast_self_test = false;
        force_llid = false;
        force_straw = false;

        final Recipe.recipes rp1;
        // Material variables are reset before the recipe is read.
        Recipe.getInstance().GetMaterial().ResetVar();
        codeStringCurrentBrew = "PD=" + rp.product_code;
        String save_product_code = rp.product_code;
        // useGram is forced on unless the caller tag contains "Test-all". It must be set before it
        // is copied into both new recipes below.
        if (!by.contains("Test-all")) {
            rp.useGram = true;
        }
        clean_with_102_flag = false;
        // The price starts from the recipe, and topping prices are added during merging.
        final_amount = Recipe.GetFinalPrice(rp);
        LogMachine.getInstance().AddLog(tag, "by " + by + " [gram]");
        try {
            ice_pay_one = Recipe.getInstance().getNewRecipeList();
            ice_pay_two = Recipe.getInstance().getNewRecipeList();

            LastOrderName = rp.otherName;
            select_ontop = ontop;
            Log.v(tag, "Total Time " + rp.total_time);
            if (select_ontop != null) {
                for (int m = 0; m < select_ontop.length; m++) {
                    if (select_ontop[m] != null) {
                        LogMachine.getInstance().AddLog("CFE-CTL", "TP" + (m + 1) + "|ID" + select_ontop[m].name + " ID=" + select_ontop[m].id);
                    }
                }
            }
            this.current_recipe_brew = rp;
            Log.v(tag, "Total Time " + rp.total_time);
            // A fresh array per order, so topping ids from a previous order do not show up in
            // GetToppingIDMerged at the end.
            Recipe.toppingIDMerge = new String[Recipe.MaxToppingPerRecipe];

            // current_brew_clone is the intermediate list packed from rp. Only the names and
            // useGram are copied over.
            current_brew_clone = Recipe.getInstance().getNewRecipe();
            current_brew_clone.otherName = rp.otherName;
            current_brew_clone.name = rp.name;
            current_brew_clone.useGram = rp.useGram;

            // current_brew is the final order, built from the clone plus toppings, cup extras,
            // door, clean and ice threshold entries. Its product code is set at the end.
            current_brew = Recipe.getInstance().getNewRecipe();
            current_brew.otherName = rp.otherName;
            current_brew.name = rp.name;
            current_brew.useGram = rp.useGram;
            LogMachine.getInstance().AddLog(tag, "ReOrder add inuse = true use" + rp.useGram + " name " + current_brew.name);
            for (int m = 0; m < rp.getListCount(); m++) {

                // collect relation material

                if (rp.getListNoId(m).inUse) {
                    if (Material.IsMaterialID_LID(rp.getListNoId(m).materialPathID)) {
                        order_lid = rp.getListNoId(m);
                        if (order_lid.StringParam != null) {
                            LogMachine.getInstance().AddLog(tag, "lid pm=" + order_lid.StringParam);
                            // A "force" param containing "true" on the recipe's lid or straw line
                            // adds that item even if the user did not ask for it.
                            if (common.get_config_data(order_lid.StringParam, "force").contains("true"))
                                force_llid = true;
                        }
                    } else if (Material.IsMaterialID_STRAW(rp.getListNoId(m).materialPathID)) {
                        order_straw = rp.getListNoId(m);
                        if (order_straw.StringParam != null) {
                            LogMachine.getInstance().AddLog(tag, "straw pm=" + order_straw.StringParam);
                            if (common.get_config_data(order_straw.StringParam, "force").contains("true"))
                                force_straw = true;
                        }
                    }
                    if (rp.getListNoId(m).StringParam != null) {
                        LogMachine.getInstance().AddLog("CFE-PM", "PM=" + rp.getListNoId(m).StringParam);
                        // Ignored material ids are collected as "id|" pieces, for example "3|7|".
                        if (common.get_config_data(rp.getListNoId(m).StringParam, "ignore").contains("true")) {
                            LogMachine.getInstance().AddLog("CFE-PM", "Ignore mat-id=" + rp.getListNoId(m).materialPathID);
                            ignore_mat_id += rp.getListNoId(m).materialPathID + "|";
                        }
                    }
                    // The last in-use cup line wins. It is used later for the retry count and the
                    // cup material info.
                    if (Material.IsMaterialID_CUP(rp.getListNoId(m).materialPathID))
                        order_cup = rp.getListNoId(m).clone_recipelist();


                }

                // --- support ice one shot mode
                if (DeviceManager.enable_ice_one_shot) {
                    if (rp.getListNoId(m).inUse) {
                        if (Material.IsMaterialID_ICE(rp.getListNoId(m).materialPathID)) {
                            // Two in-use ice lines in a row form a two-shot pair.
                            // ice_one_shot_value holds the pair's sum (100 + 80 = 180), while
                            // ice_one_shot_value_all sums every in-use ice line. Only this block
                            // sets ice_all_volumn_to_pay, so it stays 0 unless one-shot mode is
                            // on.
                            Recipe.recipeList r = rp.getNextListNoId(m);
                            if (r != null)
                                if (r.inUse && Material.IsMaterialID_ICE(r.materialPathID)) {
                                    ice_one_shot_value = rp.getListNoId(m).waterCold + r.waterCold;
                                    ice_two_shot = true;
                                }

                            ice_one_shot_value_all = ice_one_shot_value_all + rp.getListNoId(m).waterCold;
                            LogMachine.getInstance().AddLog("CFE-CTL-PACK", "ICE all pay = " + ice_one_shot_value + "," + ice_one_shot_value_all + "," + ice_two_shot);
                            ice_all_volumn_to_pay = ice_one_shot_value_all;
                        }
                    }
                }

                // ice_one and ice_two are clones of the first and second in-use ice lines. Any
                // further ice line is not recorded here.
                if (rp.getListNoId(m).inUse) {
                    if (Material.IsMaterialID_ICE(rp.getListNoId(m).materialPathID) && ice_one == null) {
                        ice_one = rp.getListNoId(m).clone_recipelist();
                        ice_one.waterCold = rp.getListNoId(m).waterCold;
                        LogMachine.getInstance().AddLog("CFE-CTL-PACK", "ICE first order [" + ice_one.waterCold + "]");
                    } else if (ice_one != null) {
                        if (Material.IsMaterialID_ICE(rp.getListNoId(m).materialPathID)) {
                            if (ice_two == null) {
                                ice_two = rp.getListNoId(m).clone_recipelist();
                                ice_two.waterCold = rp.getListNoId(m).waterCold;
                                LogMachine.getInstance().AddLog("CFE-CTL-PACK", "ICE second order [" + ice_two.waterCold + "]");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }

        try {
            Log.v(tag, "SMD=" + DeviceManager.enable_single_make_drink + " ONESHOT=" + DeviceManager.enable_ice_one_shot);
            for (int m = 0; m < rp.getListCount(); m++) {
                if (!rp.getListNoId(m).inUse)
                    continue;

                // This second pass builds current_brew_clone. Lid and straw lines are never copied
                // in any mode. Three ice layouts follow: no single make drink, single make drink
                // without one shot, and single make drink with one shot.
                if (!DeviceManager.enable_single_make_drink) {
                    try {
                        // With one shot on, a two-shot pair becomes a single ice line carrying the
                        // total of all ice lines, and order_ice marks that it was added. Otherwise
                        // each ice line is copied. With one shot off, ice lines are copied like
                        // any other material.
                        if (Material.IsMaterialID_ICE(rp.getListNoId(m).materialPathID) && DeviceManager.enable_ice_one_shot) {
                            if (ice_two_shot) {
                                if (order_ice == null) {
                                    order_ice = (Recipe.recipeList) rp.getListNoId(m).clone();
                                    order_ice.waterCold = ice_one_shot_value_all;
                                    current_brew_clone.recipelist.add(order_ice);
                                }
                            } else {
                                current_brew_clone.recipelist.add((Recipe.recipeList) rp.getListNoId(m).clone());
                            }
                        } else if (!Material.IsMaterialID_LID(rp.getListNoId(m).materialPathID)
                                && !Material.IsMaterialID_STRAW(rp.getListNoId(m).materialPathID)) {
                            Recipe.recipeList rpl = (Recipe.recipeList) rp.getListNoId(m).clone();
                            current_brew_clone.recipelist.add(rpl);
                        }
                    } catch (Exception ex) {
                        LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                    }
                } else if (!DeviceManager.enable_ice_one_shot) {
                    try {
                        if (Material.IsMaterialID_ICE(rp.getListNoId(m).materialPathID)) {
                            if (order_ice == null) {
                                // In single make drink mode the ice line's place holds an ICE_PAY
                                // marker, and the real ice (ice_one) goes right after the cup.
                                // order_ice here only marks that the first ice line was seen.
                                order_ice = ice_pay_one;
                                ice_pay_one.materialPathID = Material.MaterialID_ICE_PAY;
                                ice_pay_one.inUse = true;
                                current_brew_clone.recipelist.add(ice_pay_one);
                                LogMachine.getInstance().AddLog("CFE-PACK", "Non pack ice pay #1");
                            } else if (ice_two == null) {
                                LogMachine.getInstance().AddLog("CFE-PACK", "Non pack ice out " + rp.getListNoId(m).waterCold);
                                current_brew_clone.recipelist.add(rp.getListNoId(m).clone_recipelist());
                                LogMachine.getInstance().AddLog("CFE-PACK", "Non pack ice pay #2");
                                ice_two = Recipe.getInstance().getNewRecipeList();
                                ice_two.materialPathID = Material.MaterialID_ICE_PAY;
                                ice_two.inUse = true;
                                current_brew_clone.recipelist.add(ice_two);
                            }
                        } else if (!Material.IsMaterialID_LID(rp.getListNoId(m).materialPathID)
                                && !Material.IsMaterialID_STRAW(rp.getListNoId(m).materialPathID)) {
                            if (Material.IsMaterialID_CUP(rp.getListNoId(m).materialPathID)) {

                                Recipe.recipeList rpl = (Recipe.recipeList) rp.getListNoId(m).clone();
                                current_brew_clone.recipelist.add(rpl);

                                if (ice_one != null) {
                                    LogMachine.getInstance().AddLog("CFE-PACK", "Non ice pack = " + ice_one.waterCold);
                                    current_brew_clone.recipelist.add(ice_one);
                                }
                            } else {
                                Recipe.recipeList rpl = (Recipe.recipeList) rp.getListNoId(m).clone();
                                current_brew_clone.recipelist.add(rpl);
                            }
                        }
                    } catch (Exception ex) {
                        Log.v("EXCP", Log.getStackTraceString(ex));
                    }
                } else {
                    try {
                        if (Material.IsMaterialID_ICE(rp.getListNoId(m).materialPathID)) {
                            if (order_ice == null) {
                                order_ice = ice_pay_one;
                                ice_pay_one.materialPathID = Material.MaterialID_ICE_PAY;
                                ice_pay_one.inUse = true;
                                current_brew_clone.recipelist.add(ice_pay_one);
                                LogMachine.getInstance().AddLog("CFE-PACK", "SMD pack ice pay ");
                            } else {
                                LogMachine.getInstance().AddLog("CFE-PACK", "SMD pack ice pay2 " + ice_two_shot);
                                // A two-shot pair is served by ice_one alone, with its waterCold
                                // set to the pair's sum, so the second line adds nothing.
                                // Otherwise ice_two follows with its own ICE_PAY marker.
                                if (!ice_two_shot) {
                                    current_brew_clone.recipelist.add(ice_two);
                                    ice_pay_two.materialPathID = Material.MaterialID_ICE_PAY;
                                    ice_pay_two.inUse = true;
                                    current_brew_clone.recipelist.add(ice_pay_two);
                                }
                            }
                        } else if (!Material.IsMaterialID_LID(rp.getListNoId(m).materialPathID)
                                && !Material.IsMaterialID_STRAW(rp.getListNoId(m).materialPathID)) {
                            if (Material.IsMaterialID_CUP(rp.getListNoId(m).materialPathID)) {
                                Recipe.recipeList rpl = (Recipe.recipeList) rp.getListNoId(m).clone();
                                current_brew_clone.recipelist.add(rpl);
                                if (ice_one != null) {
                                    if (ice_two_shot) {
                                        LogMachine.getInstance().AddLog("CFE-PACK", "SMD ice one shot pack = " + ice_one_shot_value + "<>" + ice_one_shot_value_all);
                                        ice_one.waterCold = ice_one_shot_value;
                                        current_brew_clone.recipelist.add(ice_one);
                                    } else {
                                        current_brew_clone.recipelist.add(ice_one);
                                        LogMachine.getInstance().AddLog("CFE-PACK", "SMD ice pack first");
                                    }
                                }
                            } else {
                                Recipe.recipeList rpl = (Recipe.recipeList) rp.getListNoId(m).clone();
                                current_brew_clone.recipelist.add(rpl);
                            }
                        }
                    } catch (Exception ex) {
                        Log.v("EXCP", Log.getStackTraceString(ex));
                    }
                }
            }
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        // repack_drink becomes true only if the merge pass below finishes without an exception.
        repack_drink = false;
        LogMachine.getInstance().AddLog("CFE-CTL-PACK2", "PD= "+current_brew_clone.product_code);
        if (DeviceManager.getInstance().during_test)
            LogMachine.getInstance().AddLog("CFE-CTL-PACK2", "Before = " + Recipe.PrintOrderEngOnly(tag,current_brew_clone));
        // rp1 is the same object as current_brew_clone, so edits through rp1 change the clone.
        rp1 = current_brew_clone;
        // Retry cups are queued only when get_check_version_4digit() reports at least 3089 and the
        // recipe has an in-use cup.
        if (get_check_version_4digit() >= 3089) {
            if (order_cup != null) {
                Material.materialInfo mat_if = Recipe.getInstance().GetMaterial().GetDataWithID(order_cup.materialPathID);
                LogMachine.getInstance().AddLog("CFE-CTL-RTY", "Mat retry = " + mat_if.pay_rettry_max_count);
                if (mat_if.pay_rettry_max_count > 0) {
                    for (int cop_x = 0; cop_x < (mat_if.pay_rettry_max_count - 1); cop_x++) {
                        // Adds the same order_cup object pay_rettry_max_count - 1 times at the
                        // front of current_brew. The cup pass below adds one more, so a count of 3
                        // gives three cup entries. add_order_cup_apply then blocks the alt cup.
                        current_brew.recipelist.add(order_cup);
                    }
                    add_order_cup_apply = true;
                }
            }
        }


        try {
            for (int m = 0; m < rp1.getListCount(); m++) {
                if (rp1.getListNoId(m).inUse) {
                    if (Material.IsOnTop(rp1.getListNoId(m).materialPathID)) {
                        // A topping placeholder carries its slot in the material id as offset = id
                        // - MaterialID_Ontop, valid from 1 to MaxToppingPerRecipe. Slot n maps to
                        // select_ontop[n - 1], so MaterialID_Ontop + 2 uses select_ontop[1]. Any
                        // other offset is only logged, and the placeholder adds nothing.
                        int offset = rp1.getListNoId(m).materialPathID - Material.MaterialID_Ontop;
                        System.out.println("Offset: " + offset);
                        if (offset > 0 && offset < (Recipe.MaxToppingPerRecipe + 1)) {
                            if (select_ontop[offset - 1] != null) {
                                Recipe.recipes rps_top = select_ontop[offset - 1];
                                if (select_ontop[offset - 1].product_code != null) {
                                    // A product code starting with "+" is stored without the "+"
                                    // for the merged topping id list. cnt_ontop counts every
                                    // topping that has a product code, so a topping without the
                                    // "+" still uses up a slot and leaves it null.
                                    if (select_ontop[offset - 1].product_code.startsWith("+")) {
                                        Recipe.toppingIDMerge[cnt_ontop] = select_ontop[offset - 1].product_code.substring(1);
                                    }
                                    // extern product code
                                    LogMachine.getInstance().LogMon(tag, "TOPPING Cdoe " + select_ontop[offset - 1].product_code + " ID "+select_ontop[offset - 1].id);
                                    cnt_ontop++;
                                }
                                LogMachine.getInstance().AddLog(tag, "PM=["+rps_top.StringParam+"]");
                                LogMachine.getInstance().LogMon("CFE-CTL-PACK", "Ontop => add offset=" + offset+" index = "+m+" size = "+select_ontop[offset-1].recipelist.size()+" total="+select_ontop[offset-1].total_time);
                                // The topping's brew time and price are added once per
                                // placeholder, before its lines are merged.
                                brew_time_from_recipe_pack += select_ontop[offset - 1].total_time;
                                final_amount += Recipe.GetFinalPrice(select_ontop[offset - 1]);
                                LogMachine.getInstance().AddLog("CFE-CTL-PACK","Amount adjust "+final_amount);
                                for (int cop_top = 0; cop_top < select_ontop[offset - 1].recipelist.size(); cop_top++) {

                                    LogMachine.getInstance().AddLog("CFE-CTL-PACK", "Ontop -----> ID = " + select_ontop[offset - 1].recipelist.get(cop_top).materialPathID + " = " + select_ontop[offset - 1].recipelist.get(cop_top).inUse+" PM["+select_ontop[offset - 1].recipelist.get(cop_top).StringParam+"]");
                                    //merge to recipe
                                    if (select_ontop[offset - 1].recipelist.get(cop_top).inUse) {
                                        Recipe.recipeList rp_t = select_ontop[offset - 1].recipelist.get(cop_top).clone_recipelist();
                                        Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rp_t.materialPathID);

                                        // This is appended once per in-use topping line, so a
                                        // topping with three lines adds its TP entry three times.
                                        codeStringCurrentBrew = codeStringCurrentBrew + ",TP" + offset + "=" + select_ontop[offset - 1].id;
                                        // A line whose material info is not found adds nothing to
                                        // the order.
                                        if (mat_info != null) {
                                            // bean replace mode
                                            if (mat_info.BeanChannel) {

                                                // Replace mode needs three things: the device flag,
                                                // replace-enable=yes on the topping recipe, and
                                                // replace=yes on the line. The topping's powderGram
                                                // then overwrites the matching entry in rp1 instead
                                                // of adding a second bean line. Params are merged
                                                // with merge_whare_config when either side has
                                                // "where", and with set_config_data otherwise.
                                                if (DeviceManager.enable_topping_replace_mode && rps_top.StringParam != null
                                                        && common.get_config_data(rps_top.StringParam, "replace-enable").contains("yes")) {
                                                    if (common.get_config_data(rp_t.StringParam, "replace").contains("yes")) {
                                                        Recipe.recipeList rp_c = Recipe.getInstance().find_material_in_order(rp1, rp_t.materialPathID, 0);
                                                        LogMachine.getInstance().AddLog("CFE-CTL-PACK", "Ontop ==> replace " + rp_c.powderGram + " to " + rp_t.powderGram);
                                                        rp_c.powderGram = rp_t.powderGram;
                                                        if (rp_c.StringParam != null && rp_t.StringParam != null
                                                                && (rp_c.StringParam.contains("where") || rp_t.StringParam.contains("where")))
                                                            rp_c.StringParam = common.merge_whare_config(rp_c.StringParam, rp_t.StringParam);
                                                        else
                                                            rp_c.StringParam = common.set_config_data(rp_c.StringParam, rp_t.StringParam);
                                                    } else {
                                                        current_brew.recipelist.add(rp_t);
                                                        LogMachine.getInstance().AddLog(tag, "Ontop ==> add idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                    }
                                                } else {
                                                    current_brew.recipelist.add(select_ontop[offset - 1].recipelist.get(cop_top).clone_recipelist());
                                                    LogMachine.getInstance().AddLog(tag, "Ontop ---> add idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                }
                                                // Bean channel lines never fall through to the
                                                // blender or combine paths below.
                                                continue;
                                            }
                                            if (Material.IsBlenderID(rp_t.materialPathID)) {
                                                try {
                                                    // A blender line is first combined into the order's
                                                    // blender entry that has a speed. Failing that, it
                                                    // goes into an entry with the same material. It is
                                                    // appended only when neither exists.
                                                    Recipe.recipeList rp_c = Recipe.getInstance().find_material_order_blind_with_speed(rp1);

                                                    if (rp_c != null) {
                                                        if (Recipe.getInstance().CombineRecipeBinderID(rp_t, rp_c, rp_c))
                                                            LogMachine.getInstance().AddLog(tag, "Ontop1 ####>> update idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                        else
                                                            LogMachine.getInstance().AddLog(tag, "Ontop1 ####> update error! " + rp_t.materialPathID);
                                                    } else {
                                                        Recipe.recipeList rp_c1 = Recipe.getInstance().find_material_in_order(rp1, rp_t.materialPathID, 0);
                                                        if (rp_c1 != null) {
                                                            if (Recipe.getInstance().CombineRecipeBinderID(rp_t, rp_c1, rp_c1))
                                                                LogMachine.getInstance().AddLog(tag, "Ontop2 ####>> update idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                            else
                                                                LogMachine.getInstance().AddLog(tag, "Ontop2 ####> update error! " + rp_t.materialPathID);
                                                        } else {
                                                            // This appends the topping recipe's own line object
                                                            // rather than a clone, so later edits to this order
                                                            // entry also show in select_ontop.
                                                            current_brew.recipelist.add(select_ontop[offset - 1].recipelist.get(cop_top));
                                                            LogMachine.getInstance().AddLog(tag, "Ontop ####-> add!!! idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                        }
                                                    }
                                                } catch (Exception ex) {
                                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                                }
                                                continue;
                                            }

                                            try {
                                                // Other materials are combined into an existing
                                                // entry with the same id, or else appended as the
                                                // topping's own line object.
                                                Recipe.recipeList rp_c = Recipe.getInstance().GetFindMaterialIDInOrder(rp1, rp_t.materialPathID, 0);
                                                if (rp_c != null) {
                                                    if (Recipe.getInstance().CombineRecipe(rp_t, rp_c, rp_c))
                                                        LogMachine.getInstance().AddLog(tag, "Ontop ----->> update idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                    else
                                                        LogMachine.getInstance().AddLog(tag, "Ontop -----> update error! " + rp_t.materialPathID);
                                                } else {
                                                    current_brew.recipelist.add(select_ontop[offset - 1].recipelist.get(cop_top));
                                                    LogMachine.getInstance().AddLog(tag, "Ontop -----> add!!! idx=" + m + ",size=" + select_ontop[offset - 1].recipelist.size());
                                                }
                                            } catch (Exception ex) {
                                                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                            }
                                        }
                                    }
                                }
                            } else {
                                LogMachine.getInstance().AddLog(tag, "Ontop ignore idx=" + m + " !!!");
                            }
                        } else {
                            LogMachine.getInstance().AddLog(tag, "Ontop Error offset=" + offset);
                        }
                    } else {
                        if (Material.IsMaterialID_CUP(rp1.getListNoId(m).materialPathID)) {
                            Recipe.recipeList rpl_next = rp1.getNextListNoId(m);

                            // In a run of consecutive cup entries only the last one is handled.
                            // The earlier ones are dropped, and the straw, lid and door entries
                            // follow the last cup.
                            if (rpl_next != null)
                                if (Material.IsMaterialID_CUP(rpl_next.materialPathID))
                                    continue;


                            // mat_if is read from order_cup as found in the first recipe scan,
                            // before order_cup is replaced by this cup's clone.
                            Material.materialInfo mat_if = Recipe.getInstance().GetMaterial().GetDataWithID(order_cup.materialPathID);
                            LogMachine.getInstance().AddLog("CFE-CTL-RTY", "Mat Get Count = " + mat_if.GetChannelCountOnline() + " enable fallretry=" + DeviceManager.enable_cup_falling_retry);

                            // Reassigned so that order_cup is the cup entry actually placed in
                            // current_brew.
                            order_cup = rp1.getListNoId(m).clone_recipelist();

                            current_brew.recipelist.add(order_cup);
                            // second cup order on another channel for the falling retry
                            if (DeviceManager.enable_cup_falling_retry) {
                                // The alt cup is skipped when retry cups were already queued at
                                // the front. It also needs more than one online channel and
                                // get_arm_no_cup_count above 1 for that material.
                                if (!add_order_cup_apply) {
                                    if (mat_if.GetChannelCountOnline() > 1) {
                                        if (get_arm_no_cup_count(mat_if.getID()) > 1) {
                                            Recipe.recipeList cup_order = rp1.getListNoId(m).clone_recipelist();
                                            cup_order.__extend_data = "alt";
                                            current_brew.recipelist.add(cup_order);
                                        } else {
                                            LogMachine.getInstance().AddLog("CFE-CTL-RTY", "mat=" + mat_if.getID() + " not retry -> arm!!! " + get_arm_no_cup_count(mat_if.getID()));
                                        }
                                    }

                                }
                            }

                            boolean door_lid = false;

                            // Straw and lid are only added here, right after a cup, because the
                            // packing pass never copies the recipe's own lid and straw lines. A
                            // recipe without a cup gets neither. The material id comes from the
                            // recipe line, then the machine default if above 0, then 9701 (9601
                            // for the lid).
                            if (__user_need_straw || force_straw) {


                                int mat_id = 0;

                                try {
                                    Recipe.recipeList rpl = Recipe.getInstance().getNewRecipeList();
                                    if (order_straw != null) {
                                        mat_id = order_straw.materialPathID;
                                        LogMachine.getInstance().AddLog(tag, "from-recipe-matid=" + mat_id);

                                    } else {
                                        MachineSetting.RecipeParameter rppm = DeviceManager.getInstance().getInstanceSetting().getMachineSetting().rp_pm;
                                        if (rppm != null)
                                            if (rppm.StrawMaterialIDDefault > 0) {
                                                mat_id = rppm.StrawMaterialIDDefault;
                                                LogMachine.getInstance().AddLog(tag, "Use StrawMaterialIDDefault=" + mat_id);
                                            }

                                        if (mat_id == 0) {
                                            LogMachine.getInstance().AddLog(tag, "Use default Mat-ID");
                                            mat_id = 9701;
                                        }
                                    }

                                    rpl.materialPathID = mat_id;
                                    rpl.inUse = true;
                                    LogMachine.getInstance().AddLog(tag, "Add MatID=" + rpl.materialPathID + " size= " + current_brew_clone.recipelist.size());
                                    current_brew.recipelist.add(rpl);
                                    codeStringCurrentBrew = codeStringCurrentBrew + ",ST=" + rpl.materialPathID;
                                    door_lid = true;
                                } catch (Exception ex) {
                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                }
                            }

                            if (__user_need_lid || force_llid) {
                                // With a lid already sensed at the door no new lid is released,
                                // but the door entry below is still added.
                                if (have_lid_at_door) {
                                    // no release create order
                                    LogMachine.getInstance().AddLog("CFE-LID", "Sensor Lid active! No release Lid order.");
                                } else {
                                    int mat_id = 0;

                                    try {
                                        Recipe.recipeList rpl = Recipe.getInstance().getNewRecipeList();
                                        if (order_lid != null) {
                                            mat_id = order_lid.materialPathID;
                                            LogMachine.getInstance().AddLog(tag, "from-recipe-matid=" + mat_id);

                                        } else {
                                            MachineSetting.RecipeParameter rppm = DeviceManager.getInstance().getInstanceSetting().getMachineSetting().rp_pm;
                                            if (rppm != null)
                                                if (rppm.LidMaterialIDDefault > 0) {
                                                    mat_id = rppm.LidMaterialIDDefault;
                                                    LogMachine.getInstance().AddLog(tag, "Use LidMaterialIDDefault=" + mat_id);
                                                }

                                            if (mat_id == 0) {
                                                LogMachine.getInstance().AddLog(tag, "Lid default Mat-ID");
                                                mat_id = 9601;
                                            }
                                        }
                                        rpl.materialPathID = mat_id;
                                        rpl.inUse = true;
                                        LogMachine.getInstance().AddLog(tag, "Add MatID=" + rpl.materialPathID + " size= " + current_brew_clone.recipelist.size());
                                        current_brew.recipelist.add(rpl);
                                        codeStringCurrentBrew = codeStringCurrentBrew + ",LD=" + rpl.materialPathID;
                                        door_lid = true;
                                    } catch (Exception ex) {
                                        LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                    }
                                }
                            }
                            {
                                // have_lid_at_door alone forces the door entry, even when neither
                                // straw nor lid was asked for. The counter is only ever increased
                                // in this code.
                                if (have_lid_at_door) {
                                    door_lid = true;
                                    count_up_lid_still_at_door++;
                                    LogMachine.getInstance().AddLog("CFE-CTL-PACK", "Add Door lid from lid at door cnt=" + count_up_lid_still_at_door);
                                }
                            }
                            // A single door entry with material 65502 follows the straw and lid,
                            // whether one or both were added.
                            if (door_lid) {
                                Recipe.recipeList rpl = Recipe.getInstance().getNewRecipeList();
                                rpl.materialPathID = 65502;
                                rpl.inUse = true;

                                LogMachine.getInstance().AddLog("CFE-CTL-PACK", "DOOR lid size= " + current_brew_clone.recipelist.size());
                                current_brew.recipelist.add(rpl);
                            }
                        } else {
                            // Entries are shared with rp1 rather than cloned. In-place edits to
                            // rp1 lines made later in this loop, such as bean replace, still reach
                            // current_brew.
                            current_brew.recipelist.add(rp1.getListNoId(m));
                        }
                        Log.v("CFE-CTL-M4", "ReOrder " + m + " enable MAT=" + rp1.getListNoId(m).materialPathID);
                    }
                }
            }
            repack_drink = true;
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        PowderFirstOrder = null;
        first_powder_order_debug = "No Powder";
        clean_after_take_cup_flag_from_smd_make_order = false;
        // Checked after merging, so blender lines from toppings count too. Any blender line with
        // stirtime above 0 sets the clean flag.
        for (int jj = 0; jj < current_brew.getListCount(); jj++) {
            if (current_brew.getListNoId(jj).materialPathID == Material.BlenderID)
            {
                if(current_brew.getListNoId(jj).stirtime>0)
                {
                    clean_after_take_cup_flag_from_smd_make_order = true;
                }
            }
        }

        if (DeviceManager.new_espresso_module_v2) {
            if (DeviceManager.new_espresso_module_enable_combine_gram) {

            }
        }

        if (DeviceManager.enable_parameter_change_value_in_order)
            try {
                for (Recipe.recipes selectOnTop : select_ontop) {
                    if (selectOnTop != null)
                        for (Recipe.recipeList recipeList1 : selectOnTop.recipelist) {
                            if (recipeList1.StringParam != null)
                                if (recipeList1.StringParam.contains("where")) {
                                    String strParamClean = recipeList1.StringParam;
                                    // The outer commas are stripped only when the string both
                                    // starts and ends with one.
                                    if (strParamClean.startsWith(",") && strParamClean.endsWith(","))
                                        strParamClean = strParamClean.substring(1, recipeList1.StringParam.length()-1);

                                    // Topping params are comma-separated key=value pairs, and
                                    // groups are divided by ",end,". The first pair of the first
                                    // group is where=<target>. Example:
                                    // ",where=espresso,add=30,end,where=water-all,del=20," loses
                                    // its outer commas and splits into two groups. The number of
                                    // groups picks the branch below, and fields are read by
                                    // position.
                                    String[] paramMulti = strParamClean.split(",end,");
                                    if (paramMulti.length == 1) {

                                        String[] paramSp = paramMulti[0].split(",");
                                        String where = paramSp[0].split("=")[1];
                                        // With bean and replace=yes, the topping's powderGram is
                                        // set on every type-1 entry whose MixOrder is 0, not just
                                        // the first.
                                        if (where.equals("bean"))
                                            if (common.get_config_data(recipeList1.StringParam, "replace").contains("yes"))
                                                for (Recipe.recipeList currentToppRecipe : current_brew.recipelist) {
                                                    if (Material.GetMaterialType(currentToppRecipe.materialPathID) == 1) {
                                                        if (currentToppRecipe.MixOrder == 0) {
                                                            try {
                                                                currentToppRecipe.powderGram = recipeList1.powderGram;
                                                            } catch (NumberFormatException ex) {
                                                                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                                            }
                                                            LogMachine.getInstance().AddLog("CFE-CVO", "bean --- where espv2 | set=" + recipeList1.powderGram);
                                                        }
                                                    }
                                                }
                                        if (where.equals("espresso")) {
                                            String[] param_espresso = paramSp[1].split("=");
                                            // Only the second pair is read. Its key must contain
                                            // set-press-value and not coffee-lvl. The value is
                                            // written only into entries whose params already carry
                                            // esp-v2-press-value; nothing new is added.
                                            if (!param_espresso[0].contains("coffee-lvl"))
                                                if (param_espresso[0].contains("set-press-value"))
                                                    for (Recipe.recipeList currRecipe : current_brew.recipelist) {
                                                        if (currRecipe.StringParam != null) {
                                                            if (currRecipe.StringParam.contains("esp-v2-press-value")) {
                                                                currRecipe.StringParam = common.set_config_data(currRecipe.StringParam, "esp-v2-press-value", param_espresso[1]);
                                                            }
                                                        }
                                                    }
                                        }
                                    } else if (paramMulti.length == 2) {
                                        String[] paramSp1 = paramMulti[0].split(",");
                                        String[] paramSp2 = paramMulti[1].split(",");

                                        String where = paramSp1[0].split("=")[1];

                                        // In the first group, a second pair whose key contains
                                        // "add" or "del" raises or lowers wateryield on each
                                        // type-1 entry with MixOrder 0. If the value does not
                                        // parse, water_val stays 0 and those entries are
                                        // unchanged.
                                        if (where.equals("espresso")) {
                                            int water_val = 0;
                                            String[] esp_water_sp = paramSp1[1].split("=");

                                            try {
                                                water_val = Integer.parseInt(esp_water_sp[1]);

                                            } catch (NumberFormatException ex) {
                                                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                            }

                                            for (Recipe.recipeList currRecipe : current_brew.recipelist) {
                                                if (Material.GetMaterialType(currRecipe.materialPathID) == 1) {
                                                    if (currRecipe.MixOrder == 0) {
                                                        if (esp_water_sp[0].contains("add"))
                                                            currRecipe.wateryield += water_val;
                                                        else if (esp_water_sp[0].contains("del"))
                                                            currRecipe.wateryield -= water_val;

                                                    }
                                                }
                                            }

                                            String whare2 = paramSp2[0].split("=")[1];

                                            String[] water_all_sp = paramSp2[1].split("=");

                                            if (whare2.equals("water-all")) {
                                                // on a parse error water_val keeps the espresso value
                                                try {
                                                    water_val = Integer.parseInt(water_all_sp[1]);

                                                } catch (NumberFormatException ex) {
                                                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
                                                }

                                                int water_whare_index = 0;

                                                // Walks the packed order to hand out the water-all
                                                // amount. Entries with material 8102 take it first.
                                                // "add" goes to wateryield, or to waterCold when
                                                // wateryield is 0. "del" drains wateryield first,
                                                // then waterCold. Example: del 40 on wateryield 30
                                                // and waterCold 50 leaves wateryield 0, waterCold 40
                                                // and nothing over. The walk stops as soon as
                                                // nothing is left to hand out.
                                                for (int y = 0; y < current_brew.getListCount(); y++) {
                                                    Recipe.recipeList currRecipe = current_brew.get_list_index(y);

                                                    if (currRecipe.materialPathID == 8102) {
                                                        if (water_all_sp[0].contains("add")) {
                                                            if (currRecipe.wateryield > 0) {
                                                                currRecipe.wateryield += water_val;
                                                                water_val = 0;
                                                            } else if (currRecipe.waterCold > 0) {
                                                                currRecipe.waterCold += water_val;
                                                                water_val = 0;
                                                            }
                                                        } else if (water_all_sp[0].contains("del")) {
                                                            if (currRecipe.wateryield - water_val > 0) {
                                                                currRecipe.wateryield -= water_val;
                                                                water_val = 0;
                                                            } else {
                                                                water_val -= currRecipe.wateryield;
                                                                currRecipe.wateryield = 0;
                                                                if (water_val > 0 && currRecipe.waterCold - water_val > 0) {
                                                                    currRecipe.waterCold -= water_val;
                                                                    water_val = 0;
                                                                } else {
                                                                    water_val -= currRecipe.waterCold;
                                                                    currRecipe.waterCold = 0;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // While some amount is still unassigned, this
                                                    // remembers the last type-3 entry passed; that entry
                                                    // takes the remainder after the loop.
                                                    if (water_val != 0) {
                                                        if (Material.GetMaterialType(currRecipe.materialPathID) == 3) {
                                                            water_whare_index = y;
                                                        }
                                                    } else {
                                                        break;
                                                    }
                                                }

                                                // Index 0 also means "none found", so a type-3 entry
                                                // at the very first position is never used. The
                                                // remainder comes off its wateryield only if that
                                                // stays at or above 0; otherwise it is only logged.
                                                if (water_val > 0 && water_whare_index != 0) {
                                                    Recipe.recipeList soda = current_brew.get_list_index(water_whare_index);
                                                    if (soda.wateryield - water_val < 0) {
                                                        LogMachine.getInstance().AddLog("CFE-CTL-PACK", "ERROR_WATER: Soda have less than water value; soda=" + soda.wateryield + ", water_val=" + water_val);
                                                    } else {
                                                        soda.wateryield -= water_val;
                                                    }
                                                }
                                            }
                                        } else if (where.equals("material")) {
                                            String key_a, key_b;
                                            key_a = paramSp1[2].split("=")[1];
                                            key_b = paramSp2[1].split("=")[1];

                                            for (Recipe.recipeList currentToppRecipe : current_brew.recipelist) {
                                                if (currentToppRecipe.inUse) {
                                                }
                                            }
                                        }
                                    } else if (paramMulti.length == 3) {
                                        String[] paramSp1 = paramMulti[0].split(",");
                                        String[] paramSp2 = paramMulti[1].split(",");

                                        String where = paramSp1[0].split("=")[1];

                                        // Three groups: where-id and powder-gram for two materials
                                        // come from fixed positions in the first two groups, with
                                        // 0 passed as the default. An optional set-press-value
                                        // comes from the third group. Matching entries get their
                                        // powderGram replaced, and the press value changes only
                                        // where esp-v2-press-value is already present.
                                        if (where.equals("material")) {
                                            int matID1, matID2, v1, v2;

                                            matID1 = common.get_config_data_int(paramSp1[1], "where-id", 0);
                                            v1 = common.get_config_data_int(paramSp1[2], "powder-gram", 0);

                                            matID2 = common.get_config_data_int(paramSp2[0], "where-id", 0);
                                            v2 = common.get_config_data_int(paramSp2[1], "powder-gram", 0);

                                            String tampingVal = "";
                                            if (paramMulti[2].contains("set-press-value")) {
                                                tampingVal = common.get_config_data(paramMulti[2], "set-press-value");
                                            }
                                            for (Recipe.recipeList currentToppRecipe : current_brew.recipelist) {
                                                if (currentToppRecipe.materialPathID == matID1) {
                                                    currentToppRecipe.powderGram = v1;
                                                    if (!tampingVal.isEmpty() && (currentToppRecipe.StringParam != null))
                                                        if (currentToppRecipe.StringParam.contains("esp-v2-press-value"))
                                                            currentToppRecipe.StringParam = common.set_config_data(currentToppRecipe.StringParam, "esp-v2-press-value", tampingVal);
                                                } else if (currentToppRecipe.materialPathID == matID2) {
                                                    currentToppRecipe.powderGram = v2;
                                                    if (!tampingVal.isEmpty() && (currentToppRecipe.StringParam != null))
                                                        if (currentToppRecipe.StringParam.contains("esp-v2-press-value"))
                                                            currentToppRecipe.StringParam = common.set_config_data(currentToppRecipe.StringParam, "esp-v2-press-value", tampingVal);
                                                }
                                            }
                                        }
                                    }
                                }
                        }
                }
            } catch (Exception e) {
                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
            }

        if(clean_after_take_cup_flag_from_smd_make_order)
        {
            // On model_mark4_gen3 a clean entry is appended unless the order already holds one,
            // and adding it clears the flag. On other models the flag stays set.
            if (DeviceManager.model_mark4_gen3) {
                boolean have_order_clean = false;
                for (int x = 0; x < current_brew.getListCount(); x++) {
                    if (Material.IsMaterialID_Clean(current_brew.getListNoId(x).materialPathID)) {
                        have_order_clean = true;
                        break;
                    }

                }
                if (!have_order_clean) {
                    clean_after_take_cup_flag_from_smd_make_order = false;
                    Recipe.recipeList rpl = Recipe.getInstance().getNewRecipeList();
                    rpl.inUse = true;
                    rpl.materialPathID = Material.MATERIAL_ID_CLEAN;
                    rpl.stirtime = 150;
                    rpl.wateryield = 50;
                    rpl.blenderType = 255;
                    current_brew.recipelist.add(rpl);
                    LogMachine.getInstance().AddLog("CFE-CTL-M4", "Add clean");
                } else {
                    LogMachine.getInstance().AddLog("CFE-CTL-M4", "No add clean!");
                }
            }
        }
        else
        {
            LogMachine.getInstance().AddLog("CFE-CTL-M4", "no Set!");
        }

        // The ice threshold entry needs the feature flag, UpdateUI and an ice total above 0. The
        // total is only nonzero in one-shot mode.
        if(DeviceManager.enable_ice_smd_threshold)
        {
            if(DeviceManager.getInstance().UpdateUI)
            {
                if(ice_all_volumn_to_pay>0) {
                    int ice_error_offset = 20; // 多抓冰 減掉
                    final Recipe.recipeList rpl = Recipe.getInstance().getNewRecipeList();
                    rpl.inUse = true;
                    rpl.materialPathID = 100002;


                    // The total is cut by 40 when above 200 and by 20 otherwise, then scaled by
                    // the percentage with integer division: 250 becomes 210, and at 80% that gives
                    // 168. The field keeps the reduced total.
                    if(ice_all_volumn_to_pay>200)
                        ice_all_volumn_to_pay -= (ice_error_offset*2);
                    else
                        ice_all_volumn_to_pay -= (ice_error_offset*1);
                    rpl.waterCold = ice_percent_threshold_default_value * ice_all_volumn_to_pay / 100;
                    rpl.powderTime = ice_percent_threshold_default_value;
                    LogMachine.getInstance().AddLog("CFE-CTL-M4", "add ice=" + rpl.powderTime + "% all=" + ice_all_volumn_to_pay + " value is =" + rpl.waterCold);
                    current_brew.recipelist.add(rpl);
                }
                else
                    LogMachine.getInstance().LogMon("CFE-CTL-M4", "ice THD turn off");
            }
            else
                LogMachine.getInstance().LogMon("CFE-CTL-M4", "ice THD turn off test page");
        }
        LogMachine.getInstance().AddLog("CFE-CTL-M4", "brew time = "+brew_time_from_recipe_pack);
        current_brew_debug_summery = Recipe.PrintOrderEngOnlySummery("Brew",current_brew);
        current_brew_debug = Recipe.PrintOrderEngOnly("CFE-CTL-M4",current_brew);
        LogMachine.getInstance().AddLog("CFE-CTL","Make \r\n"+current_brew_debug+"\r\n"+"====================\r\n");
        try {
            topping_debug = Recipe.getInstance().GetToppingIDMerged();
            LogMachine.getInstance().AddLog("CFE-CTL-TPG","EXTEND ["+topping_debug+"]");
        } catch (Exception ex) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
        LogMachine.getInstance().LogMon( "CFE-CTL","CurrentBrewPD= "+rp1.product_code);
        // current_brew did not get the product code from rp, so it is set here from the value
        // saved at the start.
        current_brew.product_code = save_product_code;
        LogMachine.getInstance().AddLog("CFE-PACK","IgnoreString = "+ignore_mat_id);
        LogMachine.getInstance().AddLog("CODE","brewcode=["+codeStringCurrentBrew+"]");
    }

}
