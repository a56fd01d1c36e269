package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.zalvoLia.xVar;
import java.util.ArrayList;

public class Recipe {

    public enum RECIPE_DATA_TYPE_E {
        RECIPE_MAIN_MENU_E,
        RECIPE_SUB_MENU_E,
        RECIPE_BOTH_E
    }

    private recipes [] user_select_topping;

    private String 			SaveProductCode = "";

    public  static int maxRangeOfExtendionID = 5;
    private recipes         __select_topping[] = new recipes[8];
    private String			__current_ontop;
    /**
     * These arrays are parallel, so index i in each holds the data for cart slot i+1.
     */
    public	recipes  []	 __cart = new recipes[DeviceManager.MaxHaveCart];
    public	String   []	 __cart_code = new String[DeviceManager.MaxHaveCart];
    public	String           __cart_ontop[] = new String[DeviceManager.MaxHaveCart];
    public	float    []	 __cart_amount = new float[DeviceManager.MaxHaveCart];
    public	int      []	 __cart_save_brewtime = new int[DeviceManager.MaxHaveCart];

    public static String []toppingIDMerge;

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

}
