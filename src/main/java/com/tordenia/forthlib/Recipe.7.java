package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import java.util.List;

public class Recipe {


    public class ToppingGroup {
        @SerializedName("name")
        public String name;
        @SerializedName("otherName")
        public String otherName;
        @SerializedName("groupID")
        public int groupID;
        @SerializedName("Desc")
        public String desc;
        @SerializedName("StringParam")
        public String StringParam;
        @SerializedName("idDefault")
        public int idDefault;
        @SerializedName("inUse")
        public boolean inUse;
        @SerializedName("idInGroup")
        public String idInGroup;
        /**
         * The transient fields are skipped by Gson in both directions. They hold only runtime
         * state and start as false or null after loading.
         */
        public transient boolean tpg_disable;
        public transient boolean tpg_is_show;
        public transient String  tpg_tag_disable;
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


}
