package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class Recipe {
   private Topping toppingData ; //topping data.
	private List<recipes> data; // recipe data.
	Material mat = null;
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
        public  transient boolean tpg_is_show;
        public  transient boolean tpg_disable;
        public  transient String tpg_tag_disable;
        
    }
	   
	/**
	 * Static, so mode 2 is turned on or off for every Recipe instance at once.
	 */
	public static boolean ToppingGroupUpdateShow2 = true;	
	private String SaveStringProductCodeOnline ="";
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
}
