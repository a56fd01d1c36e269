package com.tordenia.forthlib;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Material {
	public static int MATERIAL_ID_BREW = 8000;
	public static int MATERIAL_ID_CLEAN = 8001;
	public static int MATERIAL_ID_CLEAN_V2 = 8002;
	public static int MaterialID_Ontop = 8110;
	public static int __MaterialID_Ontop = 8130;
	public static int BlenderID = 8102;
	public static int MaterialDelay = 8101;
	public static int MaterialID_ICE = 9100;
	public static int MaterialID_ICE_PAY = 9101;
	public static int MaterialID_CUP = 9500;
	public static int __MaterialID_CUP = 9600;
	/**
	 * Cup, lid and straw ranges share their boundaries (9500/9600/9700/9800). The upper bounds are
	 * exclusive, which keeps the ranges disjoint.
	 */
	public static int MaterialID_LID = 9600;
	public static int __MaterialID_LID = 9700;
	public static int MaterialID_STRAW = 9700;
	public static int __MaterialID_STRAW = 9800;
	public static int MaterialID_WATER = 1;
	public static int __MaterialID_WATER = 2;
	public static int MaterialID_NO_CUP = 65500;
	/**
	 * Unlike the other ranges, the none-brew upper bound 9200 is inclusive.
	 */
	public static int MaterialID_NONE_BREW_START = 9100;
	public static int MaterialID_NONE_BREW_END = 9200;
	public static int MaterialID_NONE_BREW_SPLIT = 200000;
	private List<materialInfo> data;

	private HashMap<Integer, MatRefillData> refill_list;
	/**
	 * Fixed table indexed by mat_index. Each index must be below 400 and its slot already filled,
	 * since ResetRecord and the backup read record_data without a null check.
	 */
	private MaterialRecord[] record_list = new MaterialRecord[400];

	/**
	 * Returns 0 unless sub stock is enabled and the unit starts with a "$" marker. Also returns 0
	 * when no record exists for the "<name>_<ch_name>" key, when parsing fails, or on any
	 * exception.
	 */
	public float GetSubStock(materialInfo mat_info, String ch_name) {
		String vi;
		float vi_sub = 0;
		try {
			if (mat_info.sub_stock_enable) {
				String rets[] = get_unit_for_write_record(mat_info.rawdataUnit);
				if (rets != null) {
					String name = rets[1];
					if (rets[0].contains("$")) {
						//sub stock
						String key_str = name + "_" + ch_name;
						vi = record_list[mat_info.mat_index].record_data.get(key_str);
						if (vi == null) {
							vi_sub = 0;
						} else {
							try {
								vi_sub = Float.parseFloat(vi);
							} catch (Exception e) {
								LogMachine.getInstance().AddLog("EXCP", "VI=" + vi_sub);
							}
						}
						return vi_sub;
					} else {
						Log.v("MAT-REC", " Unknow " + rets[0] + " sub stock");
					}
				}
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
		return 0;
	}

	/**
	 * Replaces the record map so only "name" and "matid" remain, then persists it.
	 */
	public void ResetRecord(materialInfo mat) {
		record_list[mat.mat_index].record_data = new HashMap<String, String> ();

		record_list[mat.mat_index].record_data.put("name", mat.materialOtherName);
		record_list[mat.mat_index].record_data.put("matid", mat.id + "");

		SaveValue(mat);
	}

	public void ResetRefill(materialInfo mat) {

	}

	public void RecordDrain(materialInfo mat, String ch, int value_ml) {

	}

	public static boolean IsOnTop(int id) {
		return id >= MaterialID_Ontop && id < __MaterialID_Ontop;
	}

	/**
	 * Group id 8111 gives index 0. There is no range check, so 8110 gives -1.
	 */
	public static int GetIdxFromToppingGroupID(int mat_id) {
		return mat_id - MaterialID_Ontop - 1;
	}

	/**
	 * Maps 8110..8129 to 0..19 and anything else to -1.
	 */
	public static int GetIndexOntopFromMatID(int mat_id) {
		if (IsOnTop(mat_id)) {
			return mat_id - MaterialID_Ontop;
		}
		return -1;
	}

	public static boolean IsBeanChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.BeanChannel;
		}
		return false;
	}

	public static boolean IsPowderChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.PowderChannel;
		}
		return false;
	}

	public static boolean IsSyrupChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.SyrupChannel;
		}
		return false;
	}

	public static boolean IsSodaChannel(int mat_id) {
		materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		if (mat_info != null) {
			return mat_info.SodaChannel;
		}
		return false;
	}

	public static boolean IsBlenderID(int id) {
		return id == BlenderID;
	}

	public static boolean IsMaterialID_WATER(int id) {
		if (id == 1) return true;

		// Strips whole multiples of 10000 before the range test, so 20001 becomes 20000 and then
		// 1, and counts as water. The plain id 1 is accepted up front.
		int taldemex_country_code = id / 10000;
		taldemex_country_code *= 10000;
		id = id - taldemex_country_code;

		if (id >= MaterialID_WATER && id < __MaterialID_WATER)
			return true;

		return false;
	}

	public static boolean IsMaterialID_Equipment(int id) {
		if (Material.IsMaterialID_CUP(id))
			return true;
		if (Material.IsMaterialID_STRAW(id))
			return true;
		if (Material.IsMaterialID_LID(id))
			return true;

		return false;
	}

	public static boolean MaterialOfStock(int mat_id) {
		if (IsMaterialID_CUP(mat_id)) return true;
		// Ice (9100) also lies inside the none-brew range 9100..9200 and is not below 8000. This
		// check must stay ahead of the later tests or ice would not count as stock.
		if (IsMaterialID_ICE(mat_id)) return true;
		if (IsMaterialID_LID(mat_id)) return true;
		if (IsMaterialID_STRAW(mat_id)) return true;
		if (IsMaterialID_WATER(mat_id)) return true;

		int mat4ID = GetMaterial4Digit(mat_id);
		// Any 4-digit id below the brew id 8000 counts as stock. Every other id not matched above
		// is not stock.
		if (mat4ID < MATERIAL_ID_BREW) return true;
		if (IsMaterialIDNoneBrew(mat_id)) return false;
		return false;
	}

	public static boolean IsMaterialID_Clean(int id) {
		if (id == MATERIAL_ID_CLEAN)
			return true;
		else if (id == MATERIAL_ID_CLEAN_V2)
			return true;

		return false;
	}

	public static boolean IsMaterialID_CleanV1(int id) {
		return id == MATERIAL_ID_CLEAN;
	}

	public static boolean IsMaterialID_CleanV2(int id) {
		// Equals MATERIAL_ID_CLEAN_V2 (8002) only while the two constants stay one apart.
		return id == MATERIAL_ID_CLEAN + 1;
	}

	public static boolean IsMaterialID_CUP(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_CUP && mat4ID < __MaterialID_CUP)
			return true;
		return false;
	}

	public static boolean IsMaterialID_NO_CUP(int id) {
		return id == MaterialID_NO_CUP;
	}

	public static boolean IsMaterialID_ICE(int id) {
		if (id == MaterialID_ICE)
			return true;
		return false;
	}

	public static boolean IsMaterialID_ICE_PAY(int id) {
		if (id == MaterialID_ICE_PAY)
			return true;
		return false;
	}

	public static boolean IsMaterialID_LID(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_LID && mat4ID < __MaterialID_LID)
			return true;
		return false;
	}

	public static boolean IsMaterialID_STRAW(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_STRAW && mat4ID < __MaterialID_STRAW)
			return true;
		return false;
	}

	public static boolean IsMaterialIDNoneBrew(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_NONE_BREW_START && mat4ID <= MaterialID_NONE_BREW_END)
			return true;
		else if (mat4ID == MaterialID_NONE_BREW_SPLIT)
			return true;
		else if (mat4ID == MaterialDelay) return true;

		return false;
	}

	public static boolean IsMaterialIDNoneReal(int id) {
		int mat4ID = GetMaterial4Digit(id);
		if (mat4ID >= MaterialID_NONE_BREW_START && mat4ID <= MaterialID_NONE_BREW_END)
			return true;
		else if (mat4ID == MaterialID_NONE_BREW_SPLIT)
			return true;
		else if (mat4ID == MaterialDelay) return true;
		else if (Material.IsOnTop(mat4ID)) return true;
		else if (Material.IsBlenderID(mat4ID)) return true;

		return false;
	}

	public static boolean IsMaterialID_PROTECT(int id) {
		return (id == 100001);
	}

	public static boolean IsMaterialID_ORDER_ICE_THRESHOLD(int id) {
		return id == 100002;
	}

	public static boolean IsMaterialID_ORDER_WHIPPER_CHECK(int id) {
		return id == 100003;
	}

	public static boolean IsMaterialID_ORDER_ESP_TIME_CHECK(int id) {
		return id == 100004;
	}

	public static boolean IsMaterialID_ESP_MODULE_V1(int id) {
		return id == 201001;
	}

	public static boolean IsMaterialID_ESP_MODULE_V2(int id) {
		return id == 201002;
	}

	public static boolean IsMaterialIDNoChannelNoSMD(int id) {
		switch (id) {
			case 201001:
			case 201002:
				return true;
			default:
				break;
		}
		return false;
	}

	public static boolean IsMaterialIDEquipment(int id) {
		return (IsMaterialID_LID(id) || IsMaterialID_STRAW(id));
	}

	public static boolean IsMaterialID_CUPDoor(int id) {
		return (id == 65501);
	}

	public static boolean IsMaterialID_LIDDoor(int id) {
		return (id == 65502);
	}

	public void LoadRefillValue() {
		for (int i = 0; i < data.size(); i++) {
			materialInfo mat = data.get(i);
			mat.LoadRefillValue();
		}
	}

	public void InitRefill(String by) {
		// Rebuilt from scratch and keyed by material id, so a repeated id keeps only the last
		// entry.
		refill_list = new HashMap<Integer, MatRefillData> ();
		for (int i = 0; i < data.size(); i++) {
			materialInfo mat = data.get(i);
			MatRefillData mat_refill = new MatRefillData(mat);
			refill_list.put(mat.id, mat_refill);

			// PrevValue and Remaining are captured before SaveRemainValue overwrites RefillValue
			// with Remaining.
			mat_refill.PrevValue = mat.overall_use;
			mat_refill.Remaining = mat.Remaining;
			SaveRemainValue(data.get(i));
		}
		// Goes through the Recipe singleton rather than this instance. Backup runs first, then
		// every record is reset.
		Recipe.getInstance().GetMaterial().BackupRecord(by);
	}

	public MatRefillData GetRefillObjectData(int mat_id) {
		if (refill_list != null) {
			return refill_list.get(mat_id);
		}
		return null;
	}

	private void __save_refill_value_slot(materialInfo mat, int slot) {
		String mat_file2 = "/mnt/sdcard/.mat_" + mat.id + "_refill_" + slot;
		// The slot file for the material is always written; per-channel slot files are written
		// only for stock materials.
		common.WriteFile_FullPath(mat_file2, String.format("%.3f", mat.RefillValue));
		if (MaterialOfStock(mat.id) == false) return;

		if (mat.hwCh != null) {
			for (int sl = 0; sl < mat.hwCh.length; sl++) {
				if (mat.hwCh[sl] != null) {
					String mat_file = "/mnt/sdcard/.mat_" + mat.id + "_" + mat.hwCh[sl].GetName() + "_refill_" + slot;
					common.WriteFile_FullPath(mat_file, String.format("%.3f", mat.hwCh[sl].RefillValue));
				} else {
					Log.v("MAT-STK", " => null " + mat.material_name);
				}
			}
		}
	}

	/**
	 * Save value of [mat_id] to mat_id_xxx_refill_value
	 * Save value of [mat_id][ch_name] to mat_id_xxx_ch_name_refill_value
	 *
	 * @param data
	 * @param chHw
	 */
	public void SaveRefillValue(MatRefillData data, HardwareChannel.mapping chHw) {
		try {
			int i_min_switch = 0;
			materialInfo mat_info = GetDataWithID(data.matID);
			if (mat_info != null) {
				LogMachine.getInstance().AddLog("MAT-REC", "Save [" + data.matID + "] reset=" + data.beginZero
						+ " old=" + mat_info.RefillValue + " value=" + data.value + " ch=" + chHw);
				// Without a channel the material total is updated. With beginZero the value
				// replaces it; otherwise it is added to Remaining, e.g. Remaining 120 + value 30
				// gives a refill of 150.
				if (chHw == null) {
					if (data.beginZero) {
						mat_info.RefillValue = data.value;
						__save_refill_value(mat_info.id, data.value);
					} else {
						mat_info.Remaining += data.value;
						mat_info.RefillValue = mat_info.Remaining;
						__save_refill_value(mat_info.id, mat_info.RefillValue);
					}
				} else {
					HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat_info.id);
					if (mat_hw != null) {
						String min_switch = common.get_config_data(mat_hw.mat_param, "minswitch");
						// Threshold read from the "minswitch" entry of the material hardware
						// setting, with 101 passed as the fallback. It stays 0 when no setting
						// exists.
						i_min_switch = RemoteManagement.GetInteger(min_switch, 101);
					}
					LogMachine.getInstance().AddLog("MAT-REC", "Sub stock");
					if (data.beginZero) {
						chHw.RefillValue = data.value;
						LogMachine.getInstance().AddLog("MAT-REC", "Sub ch-name " + chHw.ch_name);
						__save_refill_value(mat_info.id, chHw.GetName(), chHw.RefillValue);
					} else {
						chHw.RemainingValue += data.value;
						chHw.RefillValue = chHw.RemainingValue;
						__save_refill_value(mat_info.id, chHw.GetName(), chHw.RefillValue);
					}
					LogMachine.getInstance().AddLog("MAT-REC", "Sub Refill=" + chHw.RefillValue + " < " + i_min_switch);
					// With a positive threshold the slot is disabled below it and set to no-feed
					// at or above it. With no threshold the status changes only when the refill is
					// above 0.
					if (i_min_switch > 0) {
						if (chHw.RefillValue < i_min_switch)
							chHw.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE);
						else chHw.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED);
					} else {
						// no min switch configured
						if (chHw.RefillValue > 0) {
							chHw.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED);
						}
					}
				}

			} else
				LogMachine.getInstance().AddLog("MAT-REC", "Reset all record by [" + data.matID + "]");
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	private static void __save_refill_value(int mat_id, float v) {
		common.WriteFile("/material/mat_id_" + mat_id + "_refill_value", String.format("%.3f", v));
	}

	private static void __save_refill_value(int mat_id, String ch, float v) {
		common.WriteFile("/material/mat_id_" + mat_id + "_" + ch + "_refill_value",
				String.format("%.3f", v));
	}

	public void __update_sub_stock_refill_value(materialInfo mat_info) {
		try {
			if (mat_info != null) {
				if (mat_info.sub_stock_enable) {
					// The material refill becomes the sum of its channel refills, e.g. 200 + 350 =
					// 550. Null channels are skipped, and with no channel array 0 is saved.
					mat_info.RefillValue = 0;
					Log.v("MAT-SUB", "MatID sub= " + mat_info.getID());
					String str = "";
					if (mat_info.hwCh != null) {
						for (int sl = 0; sl < mat_info.hwCh.length; sl++) {
							if (mat_info.hwCh[sl] != null) {
								mat_info.RefillValue += mat_info.hwCh[sl].RefillValue;
								str += (sl + ":" + mat_info.hwCh[sl].RefillValue + ",");
							}
						}
						LogMachine.getInstance().AddLog("MAT-SUB", "Mat Refill ="
							+ mat_info.RefillValue + "["
								+ str + "]");
					}
					__save_refill_value(mat_info.id, mat_info.RefillValue);
				}
			}
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	public void SaveRemainValue(materialInfo mat_info) {
		if (mat_info != null) {
			try {
				mat_info.RefillValue = mat_info.Remaining;
				// Writes to the same file as __save_refill_value, but in plain float text rather
				// than three fixed decimals.
				common.WriteFile("/material/mat_id_" + mat_info.id + "_refill_value", "" + mat_info.RefillValue);

				if (mat_info.sub_stock_enable) {
					if (mat_info.hwCh != null) {
						for (int sl = 0; sl < mat_info.hwCh.length; sl++) {
							if (mat_info.hwCh[sl] != null) {
								// Each channel refill is reset to that channel's remaining value.
								mat_info.hwCh[sl].RefillValue = mat_info.hwCh[sl].RemainingValue;
								LogMachine.getInstance().AddLog("MAT-SUB", "Mat Refill sl=" + sl + " refill=" + mat_info.RefillValue);
								common.WriteFile("/material/mat_id_" + mat_info.id
										+ "_" + mat_info.hwCh[sl].GetName() + "_refill_value", "" + mat_info.hwCh[sl].RefillValue);
							}
						}
					}
				}
			} catch (Exception ex) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
			}
		}
	}

	private String GenerateRefillRecord() {
		// Stays empty when InitRefill has not run yet.
		String str = "";
		if (refill_list != null) {
			Gson gson;
			GsonBuilder gb;
			gb = new GsonBuilder();
			Type vtype = new TypeToken<HashMap<Integer, MatRefillData> >(){}.getType();
			gson = gb.create();
			str = gson.toJson(refill_list);
			Log.v("MAT-REC", "REFILL " + str);
		}
		return str;
	}

	public void UploadRefill(String by, String option, String vendii_name, String wscale_sn) {
		String str = GenerateRefillRecord();
		// A local backup of the refill map is written before the exported data.
		common.WriteFile("./record/backup-refill-" + common.getTimeForSaveLog() + ".json", str);

		String fn = "refill-" + common.getTimeForSaveLog() + ".json";
		String fn2 = "./record/" + fn;
		str = DeviceManager.getInstance().export_refill_data_brew_vending(by, option, vendii_name, wscale_sn);
		// The fixed sdcard file is overwritten on every upload; the timestamped copy under
		// ./record is the one whose path is sent.
		common.WriteFile_FullPath("/mnt/sdcard/refill_record.json", str);
		common.WriteFile(fn2, str);

		Log.v("MAT-REC", "Send coffee refill = " + fn);
		IntentCore.SendCoffeeRefill(common.getPath() + fn2);
	}

	public void UploadRemove(String by, String option, String vendii_name) {
		String str = GenerateRefillRecord();
		common.WriteFile("./record/backup-remove-" + common.getTimeForSaveLog() + ".json", str);

		String fn = "remove-" + common.getTimeForSaveLog() + ".json";
		String fn2 = "./record/" + fn;
		str = DeviceManager.getInstance().export_refill_data_brew_vending(by, option, vendii_name, "");
		common.WriteFile_FullPath("/mnt/sdcard/remove_record.json", str);
		common.WriteFile(fn2, str);

		Log.v("MAT-REC", "Send coffee refill = " + fn);
		IntentCore.SendCoffeeRefill(common.getPath() + fn2);
	}

	public void GetVendingRefillData(VendingReport vs) {
		vs.mat_refill = new ArrayList<MatRefillData>();
		for (int i = 0; i < data.size(); i++) {
			materialInfo mat_info = data.get(i);
			MatRefillData mat_refill = GetRefillObjectData(mat_info.getID());
			// Only materials that have a refill entry, are in use and are not on-top, blender or
			// none-brew are reported.
			if (mat_refill != null) {
				if (mat_info == null) {
					continue;
				}
				if (Material.IsOnTop(mat_info.id) ||
						Material.IsBlenderID(mat_info.id) ||
						Material.IsMaterialIDNoneBrew(mat_info.id)) {
					continue;
				}
				if (!mat_info.inUse) {
					continue;
				}
				// The entry added is the same object held in refill_list, so this status also
				// shows in the map.
				mat_refill.Status = GetMaterialStatus(mat_info);
				vs.mat_refill.add(mat_refill);
			}
		}
	}

	public void __back_up_record_mat(String by) {
		LogMachine.getInstance().VendingLog("MAT-REC", "backup by [" + by + "]");
		LogMachine.getInstance().AddLog("MAT-REC", "backup by [" + by + "]");

		try {
			Gson gson;
			GsonBuilder gb;
			String str = "";
			String fn = "./record/backup_record_" + common.getTimeForSaveLog() + ".rec";
			for (int i = 0; i < data.size(); i++) {
				materialInfo mat = data.get(i);
				gb = new GsonBuilder();
				Type vtype = new TypeToken<HashMap<String, String> >(){}.getType();
				gson = gb.create();
				String str1 = gson.toJson(record_list[mat.mat_index].record_data, vtype);
				Log.v("MAT-REC", "str=" + str1);
				// One JSON object per material in list order, separated by CRLF.
				str += str1;
				str += "\r\n";
			}
			common.WriteFile(fn, str);
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
		}
	}

	public void BackupRecord(String by) {
		__back_up_record_mat(by);
		// Order matters: the backup must be written before ResetAllRecord clears the records it
		// reads.
		ResetAllRecord(by);
	}

	public void ResetAllRecord(String by) {
		LogMachine.getInstance().AddLog("MAT-REC", "Reset all record by [" + by + "]");
		LogMachine.getInstance().VendingLog("MAT-REC", "Reset all record by [" + by + "]");
		for (int i = 0; i < data.size(); i++) {
			ResetRecord(data.get(i));
		}
	}

	/**
	 * Test function for remain [vi]
	 *
	 * @param mat_id
	 * @param vi
	 * @param reset
	 */
	public static void TestRefillValue(int mat_id, int vi, boolean reset) {
		materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		MatRefillData data = new MatRefillData(mat);
		data.value = vi;
		data.beginZero = reset;

		Recipe.getInstance().GetMaterial().SaveRefillValue(data, null);
	}
	public static void TestRefillValueF(int mat_id, float vi, boolean reset) {
		materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		MatRefillData data = new MatRefillData(mat);
		data.value = vi;
		data.beginZero = reset;

		Recipe.getInstance().GetMaterial().SaveRefillValue(data, null);
	}

	/**
	 * Test function for remain [vi] in channel [ch_name]
	 * if [ch_name] is null, the material value itself is used
	 *
	 * @param mat_id
	 * @param ch_name
	 * @param vi
	 * @param reset
	 */
	public static void TestRefillValue(int mat_id, String ch_name, int vi, boolean reset) {
		materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
		MatRefillData data = new MatRefillData(mat, ch_name);
		data.value = vi;
		data.beginZero = reset;

		if (ch_name == null)
			Recipe.getInstance().GetMaterial().SaveRefillValue(data, null);
		else {
			// Nothing is saved when the channel name does not match a channel of the material.
			HardwareChannel.mapping chHW = mat.GetHardwareChannelByChName(ch_name);
			if (chHW != null) {
				Recipe.getInstance().GetMaterial().SaveRefillValue(data, chHW);
			}
		}
	}
}
