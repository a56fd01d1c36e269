package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.ToppingSetting;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class Recipe {
	public class ToppingGroup {
		@SerializedName("groupID")
		public int groupID;
		@SerializedName("name")
		public String name;
		@SerializedName("otherName")
		public String otherName;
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
		 * Transient, so Gson neither writes nor reads these flags; they are rebuilt at runtime and
		 * start false after every load.
		 */
		public transient boolean tpg_is_show;
		public transient boolean tpg_disable;
		public transient String tpg_tag_disable;
	}

	/**
	 * Steps with inUse false are ignored, even if they hold ice.
	 */
	public boolean GetMaterialOrderHaveIce(recipes rp){
		int j;
		for(j=0;j<rp.getListCount();j++){
			if(rp.getListNoId(j).inUse){
				if(	Material.IsMaterialID_ICE(rp.getListNoId(j).materialPathID) ){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * offset selects the nth in-use match, counting from 0; null when fewer matches exist.
	 */
	public recipeList GetFindMaterialIDInOrder(recipes rp,
			int mat_id, int offset) {
		int j;

		// A blender ID never matches here; use find_material_in_order for it.
		if( Material.IsBlenderID(mat_id) ) {
			return null; // Blender is not material
		}

		for(j=0;j<rp.getListCount();j++){
			if(rp.getListNoId(j).inUse){
				if( mat_id == rp.getListNoId(j).materialPathID ){
					if(offset==0){
						return rp.getListNoId(j);
					}else{
						offset--;
					}

				}

			}
		}
		return null;
	}

	/**
	 * Writes only the fields it combines and returns true if at least one of them was written.
	 */
	public boolean CombineRecipe(recipeList rp1, recipeList rp2, recipeList outs) {
		int v1;
		boolean ret = false;
		Log.v("RECP-COMBINE", ">>>[" + rp1.StringParam + "]," + rp1.powderGram + "," + rp2.powderGram + "," + rp1.syrupGram + "," + rp2.syrupGram );
		if(rp1.StringParam!=null && rp2.powderGram != 0) {
			// scale the powder of rp2 by the configured factor instead of adding
			if (common.get_config_data(rp1.StringParam, "use-multi").contains("true")) {
				float vf = common.get_config_data(rp1.StringParam, "value", 1.0f);
				// A factor of exactly 1.0 leaves ret false, so the plain addition below runs
				// instead.
				if (vf != 1.0f) {
					float v = (vf * rp2.powderGram);
					// The cast binds before the multiply, so this truncates v to a whole gram: vf
					// 1.5 and powderGram 7 give v 10.5, then (10 * 10) / 10 = 10.
					v1 = ((int) v * 10) / 10;
					float v0 = v1;
					if (v0 < 0) {
						v0 = 0;
					}
					Log.v("RECP-COMBINE", "Powder Gram " + vf + " * " + rp2.powderGram + " ==> " + v0);
					outs.powderGram = (int) v0;
					ret = true;
				}
			}
		}

		// Adds only when both sides carry powder and scaling did not already set it; otherwise
		// outs.powderGram keeps whatever it held.
		if( rp1.powderGram != 0 && rp2.powderGram != 0 && ret == false ) {
			v1 = rp1.powderGram + rp2.powderGram;
			if (v1 < 0) {
				v1 = 0;
			}
			Log.v("RECP-COMBINE", "Powder Gram 1= " + rp1.powderGram + " 2= " + rp2.powderGram + " ==> " + v1);
			outs.powderGram = v1;
			ret = true;
		}

		if( rp1.syrupGram != 0 && rp2.syrupGram != 0) {
			v1 = rp1.syrupGram + rp2.syrupGram;
			if (v1 < 0) {
				v1 = 0;
			}
			Log.v("RECP-COMBINE", "Syrup Gram 1= " + rp1.syrupGram + " 2= " + rp2.syrupGram + " ==> " + v1);
			outs.syrupGram = v1;
			ret = true;
		}
		return ret;
	}

	/**
	 * The stir time is always summed and clamped at 0; water is either summed per channel or moved
	 * from rp1 according to the "subtract" setting.
	 */
	public boolean CombineRecipeBinderID(recipeList rp1, recipeList rp2, recipeList outs) { // only blender ID
		int v1;
		int v_sub;
		v1 = rp1.stirtime + rp2.stirtime;
		if( v1 < 0 ){
			v1 = 0;
		}
		LogMachine.getInstance().AddLog("RP-COM","Mix  1= " + rp1.stirtime + " 2= " + rp2.stirtime + " ==> " + v1);
		outs.stirtime = v1;
		// Both halves use integer division, so an odd amount loses one unit: rp1 hot 5 with rp2
		// hot 100, cold 50 gives 102 and 52. If rp2 has neither hot nor cold water, outs water is
		// left unchanged.
		if(common.get_config_data(rp1.StringParam,"subtract").contains("both")) {
			// add the hot water of rp1 to rp2, split between hot and cold when both are used
			v_sub = rp1.wateryield;
			if( rp2.waterCold > 0 && rp2.wateryield > 0 ){
				outs.wateryield = rp2.wateryield +(rp1.wateryield/2);
				outs.waterCold = rp2.waterCold + (v_sub / 2);
				LogMachine.getInstance().AddLog("RP-COM","subt-both "+ rp2.wateryield + "," + rp2.waterCold +" ==> "+ outs.wateryield + "," + outs.waterCold );
			}else if( rp2.wateryield > 0 ){
				outs.wateryield = rp2.wateryield +(v_sub);
				LogMachine.getInstance().AddLog("RP-COM","subt-both1 "+ rp2.wateryield + " ==> " + outs.wateryield  );
			}else if( rp2.waterCold > 0 ){
				outs.waterCold = rp2.waterCold + (v_sub);
				LogMachine.getInstance().AddLog("RP-COM","subt-both2 "+ rp2.waterCold +" ==> "+ outs.waterCold );
			}
		}else{
			v1 = rp1.waterCold + rp2.waterCold;
			if( v1 < 0 ){
				v1 = 0;
			}
			LogMachine.getInstance().AddLog("RP-COM","WaterC  1= " + rp1.waterCold + " 2= " + rp2.waterCold + " ==> " + v1);
			outs.waterCold = v1;

			v1 = rp1.wateryield + rp2.wateryield;
			if( v1 < 0 ){
				v1 = 0;
			}
			LogMachine.getInstance().AddLog("RP-COM","WaterH  1= " + rp1.wateryield + " 2= " + rp2.wateryield + " ==> " + v1);
			outs.wateryield = v1;

		}
		return true;
	}

	public recipeList find_material_in_order(recipes rp, int mat_id, int offset ){
		int j;
		for(j=0;j<rp.getListCount();j++){
			if(rp.getListNoId(j).inUse){
				if( mat_id == rp.getListNoId(j).materialPathID ){
					if(offset ==0) {
						return rp.getListNoId(j);
					}else{
						offset--;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first in-use blender step with a positive speed, or null.
	 */
	public recipeList find_material_order_blind_with_speed(recipes rp){
		int j;
		for(j=0;j<rp.getListCount();j++){
			if( Material.BlenderID == rp.getListNoId(j).materialPathID ){
				if( rp.getListNoId(j).inUse ){
					if( rp.getListNoId(j).blenderSpeed > 0 ){
						return rp.getListNoId(j);
					}
				}
			}
		}
		return null;
	}

	/**
	 * The flags are set before storing, so a replaced entry and an appended one end up the same.
	 */
	private void AddTopping(recipes rp){
		recipes rptp = GetToppingListByID(rp.id);
		rp.inUse = true;
		rp.isShow = true;
		rp.useGram = true;
		if(rptp==null){
			toppingData.toppinglist.add(rp);
		}else{
			SetToppingListByID(rp.id,rp);
		}
	}
	public	ToppingGroup				tp_close_group;
	private Topping						toppingData;
	private boolean						toppingLoaded = false;

	public Topping GetToppingData(){
		return toppingData;
	}

	public void LoadToppingSetting(String str) {
		try{
			Log.v("CFE-CTL-TP", "LoadToppingSetting\r\n" + str + "\r\n\r\n");
			GsonBuilder gb = new GsonBuilder();
			@SuppressWarnings("rawtypes")
			Type at = new TypeToken<Topping>() {}.getType();
			// On a parse error toppingData keeps its earlier value and toppingLoaded becomes
			// false.
			this.toppingData = gb.create().fromJson(str, at);
			toppingLoaded = true;
			Log.v("CFE-CTL-TP", "toppingLoaded true");
		}catch (Exception ex){
			Log.v("EXCP","toppingLoaded ",ex);
			toppingLoaded = false;
		}
		// Older settings without groups get one default group that holds topping ids 1 to 6.
		if( toppingData.toppingGroups == null ){
			toppingData.toppingGroups = new ArrayList<>();
			ToppingGroup gp = new ToppingGroup();
			gp.groupID = 1;
			gp.name = "Powder Sugar";
			gp.desc = "lin fast dissolving sugar";
			gp.inUse = true;
			gp.idInGroup = "1,2,3,4,5,6";
			toppingData.toppingGroups.add(gp);
		}

		this.InitToppingSelect();

	}

	public String buildToppingSetting() {
		GsonBuilder gb = new GsonBuilder();
		@SuppressWarnings("rawtypes")
		Type at = new TypeToken<Topping>() {}.getType();
		String str = gb.create().toJson(this.toppingData, at);
		Log.v("CFE-CTL-TP", "toppingData = " + this.toppingData.toppinglist.size() + " config= " + str );
		return str;
	}
	public void InitToppingSetting() {
		this.toppingData = new Topping();
		Log.v("CFE-CTL-TP", "Init topping.");
		this.toppingData.toppinglist = new ArrayList<>();
	}

	public static String[]					topping_name;
	public static String[]					topping_id;
	public static	int[]					__topping_id;
	public static int max_choice = 32;
	private List<recipes>					data;

	public recipes GetToppingListByID(int id){
		for (int i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			if(rp!=null){
				if( rp.id == id ){
					return rp;
				}
			}
		}
		return null;
	}
	private boolean SetToppingListByID(int id ,recipes rp_in){
		for (int i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			if(rp!=null){
				if( rp.id == id ){
					this.toppingData.toppinglist.set(i,rp_in);
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Replaces the entry with the same id, or appends when none exists; false means it appended.
	 */
	private boolean __set_topping_by_id(int id ,recipes rp_in){
		for (int i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			if(rp!=null){
				if( rp.id == id ){
					this.toppingData.toppinglist.set(i,rp_in);
					return true;
				}
			}
		}
		this.toppingData.toppinglist.add(rp_in);
		return false;
	}
	public ToppingGroup GetToppingGroupListByID(int id ){
		// Group 0 is the "off" group built in InitToppingSelect, and it stays null until that has
		// run.
		if( id == 0 ) return tp_close_group;
		for (int i = 0; i < this.toppingData.toppingGroups.size(); i++) {
			ToppingGroup tp = this.toppingData.toppingGroups.get(i);
			if( tp.groupID == id ){
				return tp;
			}
		}
		if(	DeviceManager.getInstance().during_test )
		{
			LogMachine.getInstance().AddLog("GP-TOP","GPID=" + id + " not found");
		}
		return null;
	}

	public String[] GetToppingNameInGroup( ToppingGroup tg ){
		// With no usable group this returns a single "???" entry.
		String str_id[] = {"???"};
		int tpid[] = group_to_int_array(tg);
		if( tpid == null ) return str_id;
		if( tpid.length <= 0 ) return str_id;
		str_id = new String[tpid.length];

		for(int i=0;i<tpid.length;i++){
			recipes rp = GetToppingListByID(tpid[i]);
			if( rp == null ){
					if(	DeviceManager.getInstance().during_test )
					{
						LogMachine.getInstance().AddLog("GP-TOP","ID=" + tpid[i] + " not found");
					}
				continue;
			}
			// Slots whose topping is not found stay null.
			str_id[i] = rp.name;
		}
		return str_id;
	}

	public int[] GetToppingIDInGroup( ToppingGroup tg ){
		int id[] = {0};
		int tpid[] = group_to_int_array(tg);
		if( tpid == null ) return id;
		if( tpid.length <= 0 ) return id;
		id = new int[tpid.length];

		// A slot is 0 when its topping is missing, disabled or not shown, so the array keeps the
		// same length and order as idInGroup.
		for(int i=0;i<tpid.length;i++){
			recipes rp = GetToppingListByID(tpid[i]);
			if( rp == null ) {
				id[i] = 0;
				continue;
			}
			if( rp.disable ) {
				id[i] = 0;
				continue;
			}
			if(!rp.isShow){
				id[i] = 0;
				continue;
			}
			id[i] = rp.id;
		}
		return id;
	}
	public int get_index_topping_id(int[] id_list, int target_id){ // find index return -1 if error
		for (int i=0;i<id_list.length;i++){
			if(	DeviceManager.getInstance().during_test ) {
				Log.v("TOP-ID-INDEX","i="+i+" id="+id_list[i] + " id="+ target_id );
			}
			if(id_list[i] == target_id){
				return i;
			}
		}
		return -1;
	}
	public int GetToppingDefaultIDInGroup( ToppingGroup tg    ){
		int id = -1;
		int tpid[] = group_to_int_array(tg);
		if( tpid == null ) return id;
		if( tpid.length <= 0 ) return id;

		for(int i=0;i<tpid.length;i++){
			recipes rp = GetToppingListByID(tpid[i]);
			int id1 = rp.id;
			int idDefault = tg.idDefault;
		}
		return id;
	}
	public ToppingGroup CreateToppingGroupID( int id ) {
		ToppingGroup v = new ToppingGroup();
		v.groupID = id;
		return v;
	}
	public ToppingGroup GetToppingGroupListByStringID(String str_id ){
		// Matches by decimal text, so "07" does not find group 7.
		String sid = ""+str_id;
		for (int i = 0; i < this.toppingData.toppingGroups.size(); i++) {
			ToppingGroup tp = this.toppingData.toppingGroups.get(i);
			String ss = ""+tp.groupID;
			if( ss.compareTo(sid) == 0 ){
				return tp;
			}
		}
		Log.v("RECP","ERROR toppingGroup not found = " + str_id);
		return null;
	}
	/**
	 * Null for a null group or null idInGroup. An entry that fails to parse stays 0, so "1,,2"
	 * gives {1, 0, 2}.
	 */
	static public int[] group_to_int_array( ToppingGroup gpr ){
		int v[] = null;
		if(gpr!=null){
			if( gpr.idInGroup != null ){
				String[] stra = gpr.idInGroup.split(",");
				v = new int[stra.length];
				for(int i=0;i<stra.length;i++){
					try{
						v[i] = Integer.parseInt(stra[i]);
					}catch(Exception ex ){
						Log.v("EXCP",Log.getStackTraceString(ex));
					}
				}
			}
		}
		return v;
	}

	/**
	 * An index past the end always appends at the current size, not at idx: with 3 entries, idx 5
	 * adds id 6 at index 3.
	 */
	public recipes GetToppingListByIndex(int idx){
		if( idx < this.toppingData.toppinglist.size() ){
			return this.toppingData.toppinglist.get(idx);
		}
		recipes tpl= new recipes();
		Log.v("TOPP", "Add new tpl ");
		tpl.id = idx+1;
		recipeList l1 = new recipeList();
		tpl.recipelist = new ArrayList<>();
		tpl.recipelist.add(l1);
		this.toppingData.toppinglist.add(tpl);
		return tpl;
	}
	public void InitToppingSelect() {
		String s1;
		String s2;
		int j;
		int i;

		tp_close_group = new ToppingGroup();
		tp_close_group.tpg_is_show = true;
		tp_close_group.tpg_disable = false;
		tp_close_group.idInGroup = "0";
		tp_close_group.groupID = 0;
		tp_close_group.otherName = " disable ";
		tp_close_group.name = " ปิด ";
		tp_close_group.inUse = true;
		// Also resets max_choice; slot 0 holds the "off" choice, so the groups must number fewer
		// than max_choice.
		topping_id = new String[max_choice = ToppingSetting.max_menu];
		topping_name = new String[max_choice];
		__topping_id = new int[max_choice];

		s1 = " ปิด ";
		s2 = "0";
		j = 0;
		topping_name[j] = s1;
		topping_id[j] = s2;
		j++;
		// This runs for each entry in data, and data must be set before this point.
		for (i = 0; i < data.size(); i++) {
			getDataNoId(i);
		}
		for (i = 0; i < this.toppingData.toppingGroups.size(); i++) {
			// Every group and topping starts hidden here; callers mark the ones to show
			// afterwards.
			this.toppingData.toppingGroups.get(i).tpg_is_show = false;
			ToppingGroup rp = this.toppingData.toppingGroups.get(i);
			Log.v("CFE-CTL-TP", "ONTOP group  " + rp.name);
			topping_name[j] = rp.name + " / " + rp.otherName;
			topping_id[j] = "" + rp.groupID;
			__topping_id[j] = rp.groupID;
			j++;
		}
		for (i = 0; i < this.toppingData.toppinglist.size(); i++) {
			recipes rp = this.toppingData.toppinglist.get(i);
			rp.isShow = false;
		}
	}
	static public String PrintOrder(String tag,recipes rp) {
		int i;
		String str = "";
		Log.v(tag, "Order name=" + rp.name + " > " + rp.otherName + " size=" + rp.getListCount() + " pd=" + rp.product_code );
		str += "Order name=" + rp.name + " other=" + rp.otherName + " size=" + rp.getListCount() + " Use weight =" + rp.useGram + " pd=" + rp.product_code + "\r\n";
		for (i = 0; i < rp.getListCount(); i++) {
			String str2 = "  > inUse=" + rp.getListNoId(i).inUse + " Mix=" + rp.getListNoId(i).MixOrder + " MAT=" + Recipe.getInstance().GetMaterial().GetNameWithID(rp.getListNoId(i).materialPathID) + "[ " + rp.getListNoId(i).materialPathID + "], pow=[" + rp.getListNoId(i).powderTime + "," + rp.getListNoId(i).powderGram + "]," +
					" H=" + rp.getListNoId(i).wateryield + ", C=" + rp.getListNoId(i).waterCold + ", syr=[" + rp.getListNoId(i).syrupTime + "," + rp.getListNoId(i).syrupGram + "]" +
					" , mix=" + rp.getListNoId(i).stirtime + ", f1=" + rp.getListNoId(i).blenderType + ", f2=" + rp.getListNoId(i).blenderSpeed + ", PM="
					+ rp.getListNoId(i).StringParam;
			Log.v(tag, str2);
			str += str2 + "\r\n";

		}
		return str;
	}
	static public String PrintOrderEngOnly(String tag,recipes rp){

		int i;
		String str = "";
		Log.v(tag, "Order other=" + __name_remove_enter(rp.otherName) + " size=" + rp.getListCount() + " pd=" + rp.product_code );
		str += "Order other=" + __name_remove_enter(rp.otherName) + " size=" + rp.getListCount() + " Use weight =" + rp.useGram + " pd=" + rp.product_code + "\r\n";
		for (i = 0; i < rp.getListCount(); i ++ ) {
			String str2 = "  > inUse=" + rp.getListNoId(i).inUse + " Mix=" + rp.getListNoId(i).MixOrder + " MAT=" + Recipe.getInstance().GetMaterial().GetNameWithIDEng(rp.getListNoId(i).materialPathID) + "[ " + rp.getListNoId(i).materialPathID + "], pow=[" + rp.getListNoId(i).powderTime + "," + rp.getListNoId(i).powderGram + "]," +
					" H=" + rp.getListNoId(i).wateryield + ", C=" + rp.getListNoId(i).waterCold + ", syr=[" + rp.getListNoId(i).syrupTime + "," + rp.getListNoId(i).syrupGram + "]" +
					" , mix=" + rp.getListNoId(i).stirtime + ", f1=" + rp.getListNoId(i).blenderType + ", f2=" + rp.getListNoId(i).blenderSpeed + ", PM="
					+ rp.getListNoId(i).StringParam;
			Log.v(tag, str2);
			str += str2 + "\r\n";
		}
		return str;
	}
}
