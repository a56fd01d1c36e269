package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Recipe {

	public class ToppingGroupMapping implements Cloneable
	{
		@SerializedName("isUse")
		public boolean isUse;
		@SerializedName("groupID")
		public String groupID;
		@SerializedName("defaultIDSelect")
		public int defaultIDSelect;
		@SerializedName("ListGroupID")
		public int[] ListGroupID;
		@SerializedName("toppingOverrideConfig")
		public String toppingOverrideConfig;
		@SerializedName("toppingOverride")
		public List<recipes> toppingOverride;

		@Override
		public Object clone() throws CloneNotSupportedException {
			// Object.clone is shallow, so ListGroupID and toppingOverride are shared with the
			// copy.
			return super.clone();
		}
		@Override
		public String toString() {
			// Only three fields are emitted, as a JSON fragment without braces.
			return "\"isUse\": "+isUse+",\n" +
					"\"groupID\": \""+groupID+"\",\n" +
					"\"defaultIDSelect\": \""+defaultIDSelect+"\",\n" ;
		}

		public boolean haveOverride() {
			String desc;
			// Any "enable" value containing "false" disables the override. Otherwise it depends
			// only on the list being non-null.
			desc = common.get_config_data(this.toppingOverrideConfig, "enable");
			if (desc.contains("false")) {
				return false;
			}
			return this.toppingOverride != null;
		}
	}

	/**
	 * While true, the copy commands only report what they would do and leave the recipes
	 * untouched.
	 */
	public static boolean preview_turn_on = false;

	public static String __COMMAND_LINE_IMPORT_V2(String cmd,String v,PrintWriter out){

		String rets= "FAIL";
		String out_str = "";
		int idx_of_name_begin = 2;
		int idx_of_desc_begin = 3;

		try {
			if (cmd.compareTo("import-v2-menu-name") == 0) {
				File file = new File(v);
				if (file.exists()) {
					Log.v("CLI", "Open file " + v);
					FileInputStream is = new FileInputStream(file);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					// The first line is skipped here and the second is only logged, because the
					// loop reads again before parsing. Parsing starts at the third line.
					reader.readLine();

					line = reader.readLine();
					Log.v("CLI", "Read line " + line);
					while (line != null) {
						Log.v("CLI", line);
						line = reader.readLine();
						if (line == null) {
							break;
						}
						String[] sp = line.split("\t");
						if (sp.length > 3) {
							String pd = sp[0].trim();
							if (pd.length() > 0 && pd.contains("12-")) {
								recipes rp_src = getInstance().getDataWithProductCode(pd, RECIPE_DATA_TYPE_E.RECIPE_BOTH_E);
								if (rp_src != null) {
									Log.v("CLI", "Found " + sp[0]);
									// Cells alternate name/desc from index 2. For [code, a, n2,
									// d2, n3, d3] the name row is "a n2 n3" and the desc row is "-
									// d2 d3".
									out_str += "MENU." + pd + ".name" + "\t" + sp[1] + "\t";
									for (int i = idx_of_name_begin; i < sp.length; i += 2) {
										out_str += sp[i] + "\t";
									}
									out_str += "\r\n";
									out_str += "MENU." + pd + ".desc" + "\t" + "-" + "\t";
									for (int i = idx_of_desc_begin; i < sp.length; i += 2) {
										out_str += sp[i] + "\t";
									}
									out_str += "\r\n";
									continue;

								}
								else
									Log.v("CLI", "========================> not Found " + sp[0]);

							}
						}
					}
					is.close();
					reader.close();
				}
				Log.v("CLI", out_str);
				// Runs even when the input file does not exist, writing an empty string.
				common.WriteFile_FullPath("/mnt/sdcard/name-multi-lang.tsv", out_str);
			}else if (cmd.compareTo("import-v2-new-layout")==0){
				File file = new File(v);
				if (file.exists()) {
					Log.v("CLI", "Open file " + v);
					FileInputStream is = new FileInputStream(file);
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					String line;
					reader.readLine();

					line = reader.readLine();
					Log.v("CLI", "Read line " + line);
					String txt_blank = "||||||||||||||||||||||||||";
					while (line != null) {
						Log.v("CLI", line);
						line = reader.readLine();
						if (line == null) {
							break;
						}
						String[] sp = line.split("\t");
						if (sp != null) {
							if (sp.length > 0){
								// A non-empty first cell starts a new section heading, preceded by
								// a blank line.
								if(sp[0].length()>0) {
									out_str += "\r\n";
									out_str += sp[0] + "\r\n";
								}
								else {

									// A row with an empty first cell must reach index 8 or it
									// throws, ending the whole import with FAIL. split drops
									// trailing empty cells, so blank tail columns shorten the row.
									if(sp[2].length()>0 && sp[3].length()>0 && sp[4].length()>0 && sp[5].length()>0) {
										String product_code1 = sp[6] + "\t" + sp[7] + "\t" + sp[8];
										String product_code2 = "";
										if (sp.length>10) {
											product_code2 = sp[10] + "\t" + sp[11] + "\t" + sp[12];
										}

										String img_eng = "";
										if (sp.length>9) {
											img_eng = sp[9];
										}
										// Six placeholder cells pad the desc and img rows to the
										// width of the name row.
										String add_t = txt_blank + "\t" + txt_blank + "\t" + txt_blank + "\t" + txt_blank + "\t" + txt_blank + "\t" + txt_blank;
										// The two language columns are written swapped (3 before
										// 2, and 5 before 4 below).
										out_str += " \tname" + "\t" + sp[3] + "\t" + sp[2] + "\t" + "-" + "\t" + "-" + "\t" + product_code1 + "\t" + product_code2;
										out_str += "\r\n";
										out_str += " \tdesc" + "\t" + sp[5] + "\t" + sp[4] + "\t" + "-" + "\t" + "-" + "\t"+add_t ;
										out_str += "\r\n";
										out_str += " \timg" + "\t" + img_eng + "\t" + "-" + "\t" + "-" + "\t" + "-" + "\t"+add_t ;
										out_str += "\r\n";

										out_str += "\r\n";
									}
								}
							}
						}
					}

				}
				common.WriteFile_FullPath("/mnt/sdcard/new_layout_v2.tsv", out_str);

			}
			// "OK" is returned for any command, known or not, unless an exception was thrown.
			rets= "OK";
		}catch (Exception ex)		{Log.v("EXCP", Log.getStackTraceString(ex));}

		return rets;
	}
	/**
	 * Gives the amount a recipe step uses of its material. Blender and ice are checked before the
	 * stock lookup. Powder and bean both use powderGram, equipment counts as 1, and anything else
	 * gives 0.
	 */
	public static float GetValueFromRecipeOreder(recipeList rpl){

		if(rpl.materialPathID == Material.BlenderID){
			return rpl.wateryield + rpl.waterCold;
		}
		if(rpl.materialPathID == Material.MaterialID_ICE){
			return rpl.waterCold;
		}

		if (Material.MaterialOfStock(rpl.materialPathID)) {
			Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
			if (mat_info != null) {
				if (mat_info.PowderChannel) {
					return rpl.powderGram;
				} else if (mat_info.BeanChannel) {
					return rpl.powderGram;
				} else if (mat_info.SyrupChannel) {
					return rpl.syrupGram;
				} else if (mat_info.IsEquipment) {
					return 1;
				}
			}else{
				// An unknown stock material id is logged and yields 0.
				LogMachine.getInstance().LogMon("RP-CONVER","Un match="+rpl.materialPathID);
			}
		}
		return 0;
	}


	/**
	 * topping group
	 */
	public class ToppingGroup {

		@SerializedName("otherName")
		public String otherName;

		@SerializedName("name")
		public String name;
		@SerializedName("Desc")
		public String desc;
		@SerializedName("StringParam")
		public  String StringParam;
		@SerializedName("groupID")
		public int groupID;
		@SerializedName("inUse")
		public boolean inUse;
		@SerializedName("idDefault")
		public int idDefault;
		@SerializedName("idInGroup")
		public String idInGroup;

		public transient String tpg_tag_disable;
		public transient boolean tpg_is_show;
		public transient boolean tpg_disable;

	}

	/**
	 * argv[0] selects the command and the reply text is returned. Unknown commands, or the wrong
	 * argument count, return "".
	 */
	public static String __COMMAND_MENU(String[] argv,PrintWriter out){
		String rets = "";
		Log.v("CLI","MENU="+argv[0]+" arvlen= "+argv.length);

		if(argv[0].compareTo("menu-process")==0){
			String update_js = argv[1];
			// Any "preview" value containing "enable" turns preview on; anything else turns it
			// off.
			if (common.get_config_data(update_js,"preview").contains("enable")){
				preview_turn_on = true;
			}else{
				preview_turn_on = false;
			}
			rets += "OK\r\n";

		}else if(argv[0].compareTo("menu-copy-no-order")==0){
			if(argv.length==3){
				String pd_src = argv[1];
				String pd_des = argv[2];
				recipes rp_src = getInstance().getDataWithProductCode(pd_src);
				recipes rp_des = getInstance().getDataWithProductCode(pd_des);
				if ((rp_src!=null)&&(rp_des!=null)){

					// In preview the success message below is still returned though nothing was
					// copied.
					if (!preview_turn_on){
						copy_with_out_order(rp_src,rp_des);
						rp_des.AnimationStr = "playlist="+rp_src.product_code;
						rp_des.LastChange = common.GetDateTimeNow();
					}

					rets += "copy name "+pd_src+" to "+pd_des+"\r\n";
				}
				else{
					rets += "error "+pd_src+"\r\n";
				}
			}
		}else if(argv[0].compareTo("menu-copy-no-order-and-cpy-price")==0){
			if(argv.length==3){
				String pd_src = argv[1];
				String pd_des = argv[2];
				recipes rp_src = getInstance().getDataWithProductCode(pd_src);
				recipes rp_des = getInstance().getDataWithProductCode(pd_des);
				if ((rp_src!=null)&&(rp_des!=null)){

					if (!preview_turn_on){
						copy_with_out_order(rp_src,rp_des);
						rp_des.AnimationStr = "playlist="+rp_src.product_code;
						rp_des.LastChange = common.GetDateTimeNow();

						rp_des.cashPrice = GetFinalPrice(rp_src);
						// Profile 0 gets the same price, so it stays in step with cashPrice.
						DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(pd_des,rp_des.cashPrice);

					}

					rets += "copy name "+pd_src+" to "+pd_des+" and price\r\n";
				}
				else{
					rets += "error "+pd_src+"\r\n";
				}
			}
		}else if(argv[0].compareTo("menu-copy-full")==0){
			if(argv.length>=3){
				String pd_src = argv[1];
				String pd_des = argv[2];
				recipes rp_src = getInstance().getDataWithProductCode(pd_src);
				recipes rp_des = getInstance().getDataWithProductCode(pd_des);
				recipes rp_main_for_sub_menu = null;

				String pm = "";
				if (argv.length==4)
				{
					pm =  argv[3];
					rets += " have pm \r\n";
				}
				Log.v("CLI","rp_src="+pd_src+" rp_des="+pd_des);
				// A full copy needs an existing source and a destination code that is not yet in
				// use.
				if (rp_src!=null && rp_des ==null) {

					int mat_src = common.get_config_data_int(pm,"mat-src",0);
					int mat_des = common.get_config_data_int(pm,"mat-des",0);

					// Only entries 0 to 5 are filled. -1 means no remap for that slot.
					int[] topping_group_id_src = new int[10];
					int[] topping_group_id_des = new int[10];

					for (int i=0;i<6;i++){
						topping_group_id_src[i] = common.get_config_data_int(pm,"src-tpg-"+(i+1),-1);
						topping_group_id_des[i] = common.get_config_data_int(pm,"des-tpg-"+(i+1),-1);
						rets += "topping group["+i+"] "+"id "+topping_group_id_src[i]+" to "+topping_group_id_des[i]+" \r\n";

					}
					String rp_main_to_sub = common.get_config_data(pm,"sub");
					if (rp_main_to_sub.length()>0){
						rp_main_for_sub_menu = getInstance().getDataWithProductCode(rp_main_to_sub);
					}



					rets += "clone name "+pd_src+" to "+pd_des+" \r\n";
					rets += "\tmat-src "+mat_src+" mat-des "+mat_des+" \r\n";

					if (rp_main_for_sub_menu!=null){
						rets += "\trp_main_to_sub "+rp_main_to_sub+" found \r\n";
					}else{
						rets += "\trp_main_to_sub "+rp_main_to_sub+" error \r\n";
					}

					if ((mat_des>0)&&(mat_src>0)){
						// In preview this only reports where the source material occurs.
						for (int l = 0; l < rp_src.getListCount(); l++) {
							if (rp_src.get_list_index(l).materialPathID == mat_src) {
								rets += "\t mat-src found "+l+" to "+mat_src+" \r\n";
							}
						}
					}

					if (!preview_turn_on){
						rp_des = getInstance().CloneNoSub(rp_src);
						getInstance().AddRecipes(rp_des);
						rp_des.product_code = pd_des;
						rp_des.LastChange = common.GetDateTimeNow();

						if (rp_main_for_sub_menu!=null){
							if(rp_main_for_sub_menu.submenu==null){
								rp_main_for_sub_menu.submenu = new ArrayList<recipes>();
							}
							rp_main_for_sub_menu.submenu.add(rp_des);
						}

						// Indexes rp_des by the source's step count, relying on the clone having
						// the same steps.
						for (int l = 0; l < rp_src.getListCount(); l++) {
							if (rp_des.get_list_index(l).materialPathID == mat_src) {
								rp_des.get_list_index(l).materialPathID = mat_des;
							}
						}
						if (common.get_config_data(pm,"menustatus").compareTo("obsolete")==0){
							rp_des.MenuStatus = 2;//2 obsolete
						}
						String price = common.get_config_data(pm,"price");
						if (price.length()>0){
							// A price that is not a positive integer falls back to the source's
							// final price.
							int new_price = RemoteManagement.GetInteger(price,0);
							if(new_price>0){
								rp_des.cashPrice = new_price;
							}else{
								rp_des.cashPrice = GetFinalPrice(rp_src);
							}
						}else{
							rp_des.cashPrice = GetFinalPrice(rp_src);
						}

						if (common.get_config_data(pm,"play-list").length()>0){
							rp_des.AnimationStr = "play-list="+common.get_config_data(pm,"play-list");
						}


						DeviceManager.getInstance().GetProfilePrice(0).addProfileCodePrice(pd_des,rp_des.cashPrice);

						for (int i=0;i<6;i++){
							Log.v("CLI","idsrc= "+topping_group_id_src[i]);
							// Only positive source group ids are remapped. The clone is assumed to
							// share the source's topping layout, so the same gp and lgp_id index
							// both.
							if (topping_group_id_src[i]>0){
								Log.v("CLI","\tsize="+rp_src.toppingID.size());
								for (int gp=0 ; gp<rp_src.toppingID.size();gp++){
									if (rp_src.toppingID.get(gp).ListGroupID!=null) {
										Log.v("CLI","\t\tListGroupID");
										for (int lgp_id = 0; lgp_id < rp_src.toppingID.get(gp).ListGroupID.length; lgp_id++) {
											Log.v("CLI","\t\tcmp "+rp_src.toppingID.get(gp).ListGroupID[lgp_id]+" == "+topping_group_id_src[i]);

											if (rp_src.toppingID.get(gp).ListGroupID[lgp_id] == topping_group_id_src[i]) {
												rp_des.toppingID.get(gp).ListGroupID[lgp_id] = topping_group_id_des[i];
											}
										}
									}
								}
							}
						}
					}

				}
				else{
					// Reached when the source is missing or the destination already exists.
					rets += "error [" +pd_src+"]\r\n";
					if (rp_des !=null) {
						rets += "\t available[" + pd_des + "]\r\n";
					}
				}
			}
		}else if(argv[0].compareTo("menu-move-to-sub")==0){

		}
		return rets;
	}

	public class CleanProfileData {
		public List<CleanProfile> cln_pf;
	}



	public class topping_data_summery{
		public recipes current_rp;
		public topping_data_group[] topping_sum;
		public recipes[]sub_recipe;
		public String[] sub_topping_name;

	}

	public class topping_data_group{
		public String[] str_show_brew_topping;
		public int[] id_brew_topping;
		public List<Integer> l_id_brew_topping;
		public ToppingGroup tpg;
		public ToppingGroup tpg_list[];
		public ToppingGroupMapping tpm;
		public int current_idx_topping = 0 ;
		public boolean current_enable = false ;
		public int current_id = 0 ;


	}

	public static class convert_list_mat_id{
		int mat_src;
		int mat_des;
		}
	public static class clone_menu_list{
		String src;
		String des;
		String name;
	}

	public static class clone_topping_list{
		int src;
		int des;
	}

	public static class data_clone_recipe{
		public String content;
		public boolean cloned;
		public data_clone_recipe(String str) {
			content = str;
			// split drops trailing empty cells, so sp can be shorter than the tab count suggests.
			sp = str.split("\t");
			cloned = false;
		}
		public String[] sp;
	}

	public enum RECIPE_DATA_TYPE_E {
		RECIPE_MAIN_MENU_E,
		RECIPE_SUB_MENU_E,
		RECIPE_BOTH_E,
	}

	public class RECIPE_SCRIPT {
		public String animation_replace_find;
		public String animation_replace_set;
		public boolean enable_clone;
		public boolean enable_copy_price;
		public boolean enable_transfer_price;
		public String insert_position;
		public String merge_from_file;
		public String print_str;
		public int script_mat_id;
		public String write_file_name;
		public int topping_group_idx_to_add = 0;
		public int topping_group_slot_to_add = 0;
		public int topping_group_id_to_add = 0;
		public int default_topping_group_idx_to_set = 0;
		public int default_topping_group_id_to_set = 0;

		/**
		 * The -1 values switch the topping steps off, since those require ids above 0. The index
		 * fields and flags keep their old values.
		 */
		public void reset() {
			merge_from_file = "";
			script_mat_id = -1;
			insert_position = "";
			write_file_name = "";
			print_str = "";
			animation_replace_find = "";
			animation_replace_set = "";
			topping_group_id_to_add = -1;
			default_topping_group_id_to_set = -1;
		}

		public boolean PROCESS_RECIPE_SCRIPT(recipes rps) {
			if (animation_replace_find.length() > 0 && animation_replace_set.length() > 0) {
				Log.v("RP-CLI", "Animation find [" + animation_replace_find + "] replace [" + animation_replace_set + "]");
				// Quotes are stripped only when both find and replace are set.
				animation_replace_find = animation_replace_find.replace("\"", "");
				animation_replace_set = animation_replace_set.replace("\"", "");
			}
			if (insert_position.length() > 0) {
				try {
					Log.v("RP-CLI", "Insert [" + insert_position + "] CNT [" + rps.getListCountInUseAndMatID(script_mat_id) + "]");
					// only insert when the recipe has no step with this material yet
					if (rps.getListCountInUseAndMatID(script_mat_id) == 0) {
						// Any other position value leaves the recipe unchanged.
						if (insert_position.compareTo("last-order") == 0) {
							recipeList rpl = new recipeList();
							rpl.inUse = true;
							rpl.materialPathID = script_mat_id;
							rps.add_last(rpl);
						}
					} else {
						Log.v("RP-CLI", "-------------------------------> name=" + Recipe.__name_remove_enter(rps.otherName) + " ignore ");
					}
				} catch (Exception ex) {
					Log.v("EXCP", "RP=" + rps.product_code + "\r\n" + Log.getStackTraceString(ex));
				}
			}
			Log.v("RP-CLI", " topping_group_id_to_add=" + topping_group_id_to_add + " default_topping_group_id_to_set=" + default_topping_group_id_to_set);
			try {
				if (topping_group_id_to_add > 0 && topping_group_idx_to_add > 0) {
					// Group and slot are 1-based: idx 2 with slot 3 writes
					// toppingID.get(1).ListGroupID[2]. A slot of 0 or an index past the end
					// throws, which lands in the catch below instead of returning true.
					rps.toppingID.get(topping_group_idx_to_add - 1).ListGroupID[topping_group_slot_to_add - 1] = topping_group_id_to_add;
					rps.toppingID.get(topping_group_idx_to_add - 1).isUse = true;
					Log.v("RP-CLI", "Topping group enable id = " + topping_group_idx_to_add + " is true");
				}
				if (default_topping_group_id_to_set > 0 && default_topping_group_idx_to_set > 0) {
					rps.toppingID.get(default_topping_group_idx_to_set - 1).defaultIDSelect = default_topping_group_id_to_set;
					rps.toppingID.get(default_topping_group_idx_to_set - 1).isUse = true;
					Log.v("RP-CLI", "Topping group enable id = " + default_topping_group_idx_to_set + " is true");
				}
				return true;
			} catch (Exception ex) {
				// The name/product-code line is written to the file only from this exception path,
				// and it reads the static __script_param, not this instance.
				Log.v("EXCP", Log.getStackTraceString(ex));
				Log.v("RP-CLI", "Write [" + Recipe.__script_param.write_file_name + "][" + Recipe.__script_param.print_str + "]");
				if (Recipe.__script_param.write_file_name.length() > 0) {
					String str = "";
					// "othername" also contains "name", so asking for othername writes both
					// otherName and name.
					if (Recipe.__script_param.print_str.contains("othername")) {
						str += Recipe.__name_remove_enter(rps.otherName) + "\t";
					}
					if (Recipe.__script_param.print_str.contains("name")) {
						str += Recipe.__name_remove_enter(rps.name) + "\t";
					}
					if (Recipe.__script_param.print_str.contains("product-code")) {
						str += rps.product_code + "\t";
					}
					common.WriteFileAppend_FullPath(Recipe.__script_param.write_file_name, str + "\r\n");
					Log.v("RP-CLI", "Write [" + Recipe.__script_param.write_file_name + "][" + str + "]");
					return true;
				}
				return false;
			}
		}
	}
	public static RECIPE_SCRIPT __script_param;



}
