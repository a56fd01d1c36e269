package com.tordenia.forthlib;

import android.util.Log;
import com.google.gson.annotations.SerializedName;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Recipe {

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

    public class ToppingGroupMapping  implements  Cloneable {
        @SerializedName("isUse")	public boolean isUse;
        @SerializedName("groupID")	public String groupID;
        @SerializedName("defaultIDSelect")	public int defaultIDSelect; /// ID of material
        @SerializedName("ListGroupID")	 public int[] ListGroupID;
        @SerializedName("toppingOverrideConfig")	 public String toppingOverrideConfig;
        @SerializedName("toppingOverride")	 public List<recipes> toppingOverride;

        /**
         * super.clone() copies references, so ListGroupID and toppingOverride are shared between
         * the original and the clone.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // Shallow copy
            Object clone = super.clone();
            return clone;
        }
        /**
         * Writes only three fields, as JSON-style lines without braces; groupID and
         * defaultIDSelect are quoted.
         */
        public String toString() {
            String retp = "";
            retp += "\"isUse\": " + this.isUse +",\n" +
            "\"groupID\": \"" + this.groupID +"\",\n" +
            "\"defaultIDSelect\": \"" + this.defaultIDSelect +"\",\n" ;
            return retp;
        }

        public boolean haveOverride(){
            boolean override_enable = true;
            // Any "enable" value containing "false" turns the override off, as does a missing
            // toppingOverride list. The config is read before the list is checked.
            if(common.get_config_data(this.toppingOverrideConfig,"enable").contains("false")){
                override_enable = false;
            }else if(this.toppingOverride== null) {
                override_enable = false;
            }
            return override_enable;
        }
    }

    public class ToppingGroup {
        @SerializedName("name")		                        public String name;
        @SerializedName("Desc")		                        public String desc;
        @SerializedName("otherName")		                public String otherName;
        @SerializedName("idInGroup")		                public String idInGroup;
        @SerializedName("idDefault")		                public int idDefault;
        @SerializedName("groupID")		                    public int groupID;
        /**
         * Gson skips transient fields, so tpg_is_show, tpg_disable and tpg_tag_disable hold
         * runtime state only and never come from or go to JSON.
         */
        public transient boolean tpg_is_show;
        @SerializedName("inUse")		                    public boolean inUse;
        public transient boolean tpg_disable;
        public transient String  tpg_tag_disable;
        @SerializedName("StringParam")	                    public String StringParam;
    }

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

}
