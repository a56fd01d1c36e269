package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;
import com.zalvoLia.xVar;
import java.util.ArrayList;
import java.util.List;

public class Recipe {
    public class ToppingGroup {
        @SerializedName("groupID")
        public int groupID;

        @SerializedName("idDefault")
        public int idDefault;

        @SerializedName("StringParam")
        public String StringParam;

        @SerializedName("name")
        public String name;

        @SerializedName("otherName")
        public String otherName;

        @SerializedName("Desc")
        public String desc;

        @SerializedName("inUse")
        public boolean inUse;

        @SerializedName("idInGroup")
        public String idInGroup;

        /**
         * Gson skips transient fields, so these are filled at runtime.
         */
        transient public String tpg_tag_disable;

        transient public boolean tpg_disable;

        transient public boolean tpg_is_show;
    }

    public static int MaxToppingPerRecipe = 13;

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


}
