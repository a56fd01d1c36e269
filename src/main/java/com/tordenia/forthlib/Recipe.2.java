package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalvoLia.xVar;
import java.lang.reflect.Type;
import java.util.List;

public class Recipe {
	public static int __menu_layout = 2;
	private List<recipes> data;
	private boolean old_stage = true;

	/**
	 * Drops orders that have no material path and are not in use, from main entries and their
	 * submenus.
	 */
	private void RemoveOrderMatIDZero() {
		for (int i = 0; i < data.size(); i++) {
			recipes rps = data.get(i);
			Log.v("RP-DEL", " " + rps.product_code + "!");
			for (int m = 0; m < rps.getListCount(); m++) {
				if (rps.getListNoId(m).materialPathID == 0 && !rps.getListNoId(m).inUse) {
					rps.removeOrder(m);
					Log.v("RP-DEL", "\t order=" + m + "!");
				}
			}
			for (int j = 0; j < rps.submenu.size(); j++) {
				recipes rps_sub = rps.submenu.get(j);
				for (int m = 0; m < rps_sub.getListCount(); m++) {
					if (rps_sub.getListNoId(m).materialPathID == 0 && !rps_sub.getListNoId(m).inUse) {
						rps_sub.removeOrder(m);
						Log.v("RP-DEL", "\t ...order=" + m + "!");
					}
				}
			}
		}
	}

	public String buildConfig() {
		GsonBuilder gb = new GsonBuilder();
		// The TypeToken keeps the generic List<recipes> type so Gson serialises the element
		// fields.
		Type arrayType = new TypeToken<List<recipes>>(){}.getType();
		final String json = gb.create().toJson(data, arrayType);
		return json;
	}

	/**
	 * Must run before any Material or Sugar call, since mat and sugar stay null until here.
	 */
	public void RecipeLoad() {
		recipe_load_config();
		mat = new Material();
		sugar = new Sugar();
	}

	public void MaterialLoadConfig(String str) {
		mat.loadConfig(str);
	}

	public void MaterialCodeLoadConfig(String str) {
		mat.matCodeListload(str);
	}

	public String MaterialCodeBuildConfig() {
		return mat.materialCodeBuildConfig();
	}

	public String MaterialSaveConfig() {
		return mat.buildConfig();
	}

	Material mat;

	public Material GetMaterial() {
		return mat;
	}

	Sugar sugar;

	public void SugarLoadConfig(String str) {
		sugar.loadConfig(str);
	}

	public String SugarSaveConfig() {
		return sugar.buildConfig();
	}

	public Sugar.sugarlist getSugarListByID(int idx) {
		return sugar.getSugarTypeByID(idx);
	}

	public Material.materialInfo getMaterial(int idx) {
		return mat.getData(idx);
	}

	/**
	 * The JVM creates the instance once, when getInstance first loads this holder class.
	 */
	private static class staticRecipe {
		private final static Recipe instance = new Recipe();
	}

	public static Recipe getInstance() {
		return staticRecipe.instance;
	}

	public boolean disable_by_ice = false;

	public boolean SetICEMenu(boolean enable, String from) {
		boolean ret = false;
		// Returns true only when the state changes. old_stage starts true, so a first call with
		// enable=true returns false and adds no log or timeout.
		if (old_stage != enable) {
			LogMachine.getInstance().AddLog("ICE-MENU", "Enable=" + enable + " Call " + from);
			DeviceManager.getInstance().SetExportVarTimeOutExt(1, "Ice update");
			ret = true;
			if (enable) {
				xVar.getInstance().AddVarInt("ICE_PROCESS_STATUS", 1);
				xVar.getInstance().AddVar("ICE_PROCESS_TXT", "");
			}
		}
		// The monitor line, old_stage and the ice flags are updated on every call, even when the
		// state did not change.
		LogMachine.getInstance().SetMonitor(54, "Enable=" + enable + " Call [" + from + "]");
		old_stage = enable;
		disable_by_ice = !enable;
		try {
			if (data != null)
				for (int i = 0; i < data.size(); i++) {
					// Entries change only when xml_enable is set, and only in-use entries get a
					// new disable_by_ice value.
					if (DeviceManager.getInstance().xml_enable == true) {
						if (GetMaterialOrderHaveIce(data.get(i))) {
							String product_code = data.get(i).product_code;
							if (data.get(i).inUse) {
								data.get(i).disable_by_ice = !enable;
								__recipe_tag(data.get(i));
							}
						}
						if (data.get(i).submenu != null) {
							for (int subi = 0; subi < data.get(i).submenu.size(); subi++) {
								if (GetMaterialOrderHaveIce(data.get(i).submenu.get(subi))) {
									if (data.get(i).submenu.get(subi).inUse == true) {
										data.get(i).submenu.get(subi).disable_by_ice = !enable;
										__recipe_tag(data.get(i).submenu.get(subi));
									}
								}
							}
						}
					}
				}
		} catch (Exception ex) {
			Log.v("EXCP", Log.getStackTraceString(ex));
		}
		return ret;
	}

	private void __export_short(recipes rps, String prefix) {
		String key = prefix;
		String status = "";
		if (rps.inUse) {
			if (rps.isShow) {
				if (rps.disable) {
					xVar.getInstance().AddVar(key + ".Button", "Disable");
					status = "Disable";
				} else {
					if (rps.disable_by_ice) {
						xVar.getInstance().AddVar(key + ".Button", "Disable");
						status = "Disable";
					} else {
						xVar.getInstance().AddVar(key + ".Button", "Enable");
						status = "Enable";
					}
				}
			} else {
				if (DeviceManager.getInstance().during_test)
					Log.v("INVISI", "Productcode " + key);
				xVar.getInstance().AddVar(key + ".Button", "Invisible");
				status = "Invisible";
			}
		} else {
			if (DeviceManager.getInstance().during_test)
				Log.v("INVISI", "Productcode " + key);
			xVar.getInstance().AddVar(key + ".Button", "Invisible");
			status = "Invisible";
		}
		// The status file always gets this first result. Later passes rewrite it only in the
		// branches that call WriteFile again.
		common.WriteFile("./status/" + key, status);
		if (MachineShedule.action_discount_enable) {
			// A multiplier of 0.2 or less is treated as no discount and reset to 1, so a bad
			// setting never sells near free. Prices are truncated to int: 45.5 * 1 gives 45, and
			// 50 * 0.9 gives 45.
			if (MachineShedule.action_discount_percent_multiply <= 0.2f) MachineShedule.action_discount_percent_multiply = 1f;
			xVar.getInstance().AddVarInt(key + ".Price", (int) (GetFinalPrice(rps) * MachineShedule.action_discount_percent_multiply));
		} else {
			xVar.getInstance().AddVarInt(key + ".Price", (int) GetFinalPrice(rps));
		}
		// This second pass can override the Button written above. Layout 1 keeps the first result,
		// layout 2 decides from __menu_disable and also exports the TAG, and other layouts check
		// the cup flag first. IsOnTop entries are skipped here.
		if (rps.inUse) {
			if (rps.isShow) {
				if (!rps.IsOnTop) {
					switch (__menu_layout) {
						case 1:
							break;
						case 2:
							if (__menu_disable(rps)) {
								xVar.getInstance().AddVar(key + ".Button", "Disable");
								status = "Disable";
								common.WriteFile("./status/" + key, status);
							} else {
								xVar.getInstance().AddVar(key + ".Button", "Enable");
								status = "Enable";
								common.WriteFile("./status/" + key, status);
							}
							xVar.getInstance().AddVar(key + ".TAG", rps.__status_tag_short_curr);
							break;
						default:
							if (rps.disable_by_cup) {
								xVar.getInstance().AddVar(key + ".Button", "Disable");
							} else {
								if (rps.disable) {
									xVar.getInstance().AddVar(key + ".Button", "Disable");
								} else {
									if (rps.disable_by_ice) {
										xVar.getInstance().AddVar(key + ".Button", "Disable");
									} else {
										xVar.getInstance().AddVar(key + ".Button", "Enable");
									}
								}
							}
							break;
					}
				}
			} else {
				if (DeviceManager.getInstance().during_test)
					Log.v("INVISI", "Productcode " + key);
				xVar.getInstance().AddVar(key + ".Button", "Invisible");
				status = "Invisible";
				common.WriteFile("./status/" + key, status);
			}
		} else {
			if (DeviceManager.getInstance().during_test)
				Log.v("INVISI", "Productcode " + key);
			xVar.getInstance().AddVar(key + ".Button", "Invisible");
		}
		if (rps.submenu != null) {
			if (DeviceManager.getInstance().during_test)
				Log.v("RP-SUB", "pdsize=" + rps.submenu.size());
			if (rps.submenu.size() > 0) {
				for (int sub_i = 0; sub_i < rps.submenu.size(); sub_i++) {
					if (rps.submenu.get(sub_i).inUse) {
						if (rps.submenu.get(sub_i).isShow) {
							// The multiplier was already reset at the main entry above in this
							// same call, so submenu prices never see a value of 0.2 or less.
							if (MachineShedule.action_discount_enable) {
								xVar.getInstance().AddVarInt(rps.submenu.get(sub_i).product_code + ".Price", (int) (GetFinalPrice(rps.submenu.get(sub_i)) * MachineShedule.action_discount_percent_multiply));
							} else {
								xVar.getInstance().AddVarInt(rps.submenu.get(sub_i).product_code + ".Price", (int) GetFinalPrice(rps.submenu.get(sub_i)));
							}
							if (DeviceManager.getInstance().during_test)
								Log.v("RP-SUB", "pd=" + rps.submenu.get(sub_i).product_code + " = " + GetFinalPrice(rps.submenu.get(sub_i)));
							if (rps.submenu.get(sub_i).disable_by_cup) {
								xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Disable");
								status = "Disable";
							} else if (rps.submenu.get(sub_i).disable) {
								xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Disable");
								status = "Disable";
							} else if (rps.submenu.get(sub_i).disable_by_ice) {
								xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Disable");
								status = "Disable";
							} else {
								if (!rps.submenu.get(sub_i).isShow) {
									xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Invisible");
									status = "Invisible";
								} else {
									xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Enable");
									status = "Enable";
								}
							}
						} else {
							xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Invisible");
							status = "Invisible";
						}
					} else {
						xVar.getInstance().AddVar(rps.submenu.get(sub_i).product_code + ".Button", "Invisible");
						status = "Invisible";
					}
					common.WriteFile("./status/" + rps.submenu.get(sub_i).product_code, status);
				}
			}
		}
	}

	public void ShortExport() {
		try {
			if (data != null) {
				for (int i = 0; i < data.size(); i++) {
					// Only entries whose update_flag is not 1 are exported, and the flag is then
					// set, so repeated calls skip them until the flag is cleared elsewhere.
					if (data.get(i).update_flag != 1) {
						recipes rps = data.get(i);
						// A main entry that is shown but not in use exports its first in-use
						// submenu under that submenu's product code. The flag is still set on the
						// main entry.
						if (!rps.inUse && rps.isShow && rps.submenu != null && rps.submenu.size() > 0 && rps.submenu.get(0).inUse) {
							rps = rps.submenu.get(0);
							Log.v("RP-EXP-RDR", "rps =" + rps.otherName + " rps.disable=" + rps.disable);
						}
						__export_short(rps, rps.product_code);
						data.get(i).update_flag = 1;
					}
					if (data.get(i).submenu != null) {
						for (int j = 0; j < data.get(i).submenu.size(); j++)
							if (data.get(i).submenu.get(j) != null && data.get(i).submenu.get(j).update_flag != 1) {
								__export_short(data.get(i).submenu.get(j), data.get(i).submenu.get(j).product_code);
								data.get(i).submenu.get(j).update_flag = 1;
							}
					}
				}
			}
		} catch (Exception ex) {
			LogMachine.getInstance().LogMon("EXCP", Log.getStackTraceString(ex));
		}
		// Runs even when the loop threw, so sale data and the export var still go out.
		DeviceManager.getInstance().getInstanceSetting().ExportSale();
		getInstance().UpdateVar("export");
	}

	public void ExportVar() {
		if (DeviceManager.enable_counter_strike_mode)
			getInstance().GetMaterial().ExportMatToSlave();
		// Rebuilt on every export by __header_export as "state|code," pairs, e.g. "1|A01,3|B02,".
		SaveStringProductCodeOnline = "";
		int i = 0;
		try {
			for (i = 0; i < data.size(); i++) {
				recipes rps = data.get(i);
				if (!rps.inUse && rps.isShow) {
					// hidden main entry shows its first sub menu instead
					if (rps.submenu != null && rps.submenu.size() > 0 && rps.submenu.get(0).inUse) {
						rps = rps.submenu.get(0);
						if (DeviceManager.getInstance().during_test)
							Log.v("RP-EXP-RDR", "rps =" + rps.otherName + " rps.disable=" + rps.disable);
					}
				} else if (rps.inUse && rps.isShow) {
					if (DeviceManager.getInstance().during_test)
						Log.v("RP-EXP-RDR", "pd=" + rps.product_code + " ");
					if (rps.submenu != null && rps.submenu.size() > 0)
						for (int sub_i = 0; sub_i < rps.submenu.size(); sub_i++) {
							if (DeviceManager.getInstance().during_test)
								Log.v("RP-EXP-RDR", "pd=" + rps.product_code + " sub= " + sub_i);
							if (rps.submenu.get(sub_i).inUse) {
								recipes rps_sub = rps.submenu.get(sub_i);
								__header_export(rps_sub, rps_sub.product_code);
								__export_short(rps_sub, rps_sub.product_code);
								if (DeviceManager.getInstance().during_test)
									Log.v("RP-EXP-RDR", "rps =" + rps_sub.otherName + " pd= " + rps_sub.product_code + " rps.disable=" + rps_sub.disable + " isshow=" + rps_sub.isShow);
							}
						}
				}
				__header_export(rps, rps.product_code);
				__export_short(rps, rps.product_code);
				data.get(i).update_flag = 1;
			}
			DeviceManager.getInstance().getInstanceSetting().ExportSale();
			DeviceManager.getInstance().getInstanceSetting().SetExportRecipeTag(15, " export recipe");
		} catch (Exception ex) {
			// Only the first exception over the life of this instance is logged. It ends the loop,
			// but the flags below are still exported.
			if (first_error) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
				first_error = false;
			}
		}
		if (DeviceManager.enable_multi_order) {
			xVar.getInstance().AddVar("MultiPayEnableXML", "true");
		} else {
			xVar.getInstance().AddVar("MultiPayEnableXML", "false");
		}
		// Any value containing a 1 enables it, so "10" counts as enabled too.
		if (DeviceManager.getInstanceBrewSetting().GetConfigureValue("StrawGetMore").contains("1")) {
			xVar.getInstance().AddVar("StrawGetMoreState", "Enable");
		} else {
			xVar.getInstance().AddVar("StrawGetMoreState", "Invisible");
		}
	}

	private String SaveStringProductCodeOnline = "";

	private void __header_export(recipes rps, String alias) {
		if (rps.inUse) {
			if (rps.isShow) {
				if (rps.disable) {
					xVar.getInstance().AddVar(alias + ".Enable", "false");
				} else {
					xVar.getInstance().AddVar(alias + ".Enable", "true");
				}
				// State codes are 1 for shown, 2 for in use but hidden, and 3 for not in use.
				SaveStringProductCodeOnline += "1|" + rps.product_code + ",";
			} else {
				xVar.getInstance().AddVar(alias + ".Enable", "Invisible");
				SaveStringProductCodeOnline += "2|" + rps.product_code + ",";
			}
		} else {
			xVar.getInstance().AddVar(alias + ".Enable", "Invisible");
			SaveStringProductCodeOnline += "3|" + rps.product_code + ",";
		}
		if (!rps.IsOnTop) {
			xVar.getInstance().AddVar(alias + ".Self", rps.product_code);
			xVar.getInstance().AddVar(alias + ".Name", rps.name);
			xVar.getInstance().AddVar(alias + ".NameE", rps.otherName);
			xVar.getInstance().AddVar(alias + ".description", rps.Description);
			xVar.getInstance().AddVar(alias + ".descriptionE", rps.otherDescription);
		}
		LogMachine.getInstance().LogMonitor("RECP-EX2", "ONtop=" + rps.IsOnTop + " STR " + alias + " =[" + rps.name + "],[" + rps.otherName + "]");
		if (rps.uri_data != null) {
			// Expects a single "key=value" pair. "img=cup.png" exports "cup.png", while "a=b=c" or
			// a value with no "=" exports no image.
			String lstr[] = rps.uri_data.split("=");
			if (lstr.length == 2) {
				xVar.getInstance().AddVar(alias + ".image", lstr[1]);
			}
		} else {
			Log.v("EXPORT", alias + ".Name = " + rps.name + " uri_data not found.");
		}
	}

	/**
	 * A positive override price wins. Otherwise cashPrice is used, and zero or negative becomes 0.
	 * With override 0 and cash 35 it returns 35, and with override 40 it returns 40.
	 */
	public static float GetFinalPrice(recipes rp) {
		if (rp.override_cashPrice <= 0f) {
			if (rp.cashPrice <= 0f) {
				return 0f;
			}
			return rp.cashPrice;
		} else {
			return rp.override_cashPrice;
		}
	}

	/**
	 * True exactly when GetFinalPrice uses the override price.
	 */
	public static boolean GetFromProfileFinalPrice(recipes rp) {
		if (rp.override_cashPrice <= 0f) {
			return false;
		}
		return true;
	}

	public static String GetImageURI(recipes rp) {
		String r_str = "";
		if (rp.uri_data != null) {
			String lstr[] = rp.uri_data.split("=");
			if (lstr.length == 2) {
				r_str = lstr[1];
			}
		}
		return r_str;
	}

	/**
	 * The Button state is decided in order: cup, then disable, then ice.
	 */
	private void ExportShort(recipes rp, String alias) {
		String key = alias;
		if (rp.inUse) {
			if (rp.disable) {
				xVar.getInstance().AddVar(key + ".Enable", "false");
			} else {
				xVar.getInstance().AddVar(key + ".Enable", "true");
			}
		} else {
			xVar.getInstance().AddVar(key + ".Enable", "invisible");
		}
		if (rp.inUse) {
			if (rp.disable_by_cup) {
				xVar.getInstance().AddVar(key + ".Button", "Disable");
			} else {
				if (rp.disable) {
					xVar.getInstance().AddVar(key + ".Button", "Disable");
				} else {
					if (rp.disable_by_ice) {
						xVar.getInstance().AddVar(key + ".Button", "Disable");
					} else {
						xVar.getInstance().AddVar(key + ".Button", "Enable");
					}
				}
			}
		} else {
			xVar.getInstance().AddVar(key + ".Button", "Invisible");
		}
	}

	/**
	 * uri_data holds comma-separated "key=value" pairs, and the first matching key wins.
	 * "img=a.png,snd=b.wav" with key "snd" gives "b.wav". Returns "-" when the key or the data is
	 * absent.
	 */
	private String GetURIDataWithKey(recipes rp, String key) {
		if (rp.uri_data != null) {
			String[] blk_str = rp.uri_data.split(",");
			if (blk_str.length == 0) {
				String lstr[] = rp.uri_data.split("=");
				Log.v("URI-DATA", "lstr = " + lstr.length);
				if (lstr.length == 2) {
					Log.v("URI-DATA", "lstr[0] = " + lstr[0]);
					if (lstr[0].compareTo(key) == 0) {
						return lstr[1];
					}
				}
			} else {
				for (int i = 0; i < blk_str.length; i++) {
					Log.v("URI-DATA", "lstr = " + blk_str[i]);
					String lstr[] = blk_str[i].split("=");
					Log.v("URI-DATA", "lstr = " + lstr.length);
					if (lstr.length == 2) {
						Log.v("URI-DATA", "lstr[0] = " + lstr[0]);
						if (lstr[0].compareTo(key) == 0) {
							return lstr[1];
						}
					}
				}
			}
		} else {
			Log.v("RECP", key + ".Name = " + rp.name + " uri_data not found.");
		}
		return "-";
	}

	private boolean first_error = true;

	/**
	 * True when any in-use order uses mat_id, unless that order's StringParam yields an "ignore"
	 * value containing "true". A null StringParam always counts as a match.
	 */
	private boolean MaterialInRecipe(recipes rp, int mat_id) {
		boolean match = false;
		for (int j = 0; j < rp.getListCount(); j++) {
			if (rp.getListNoId(j).inUse == true) {
				if (rp.getListNoId(j).materialPathID == mat_id) {
					if (rp.getListNoId(j).StringParam == null) {
						match = true;
						break;
					} else if (!common.get_config_data(rp.getListNoId(j).StringParam, "ignore").contains("true")) {
						match = true;
						break;
					}
				}
			}
		}
		return match;
	}
}
