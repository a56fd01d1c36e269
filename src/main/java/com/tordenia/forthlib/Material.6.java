package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;

/**
 * Tracks material stock and usage records. MaterialTrick is the periodic driver, and the
 * RecordMaterialFollowConfig overloads add dispensed amounts into the record of a material.
 */
public class Material {
	
	
	/**
	 * Indexed by materialInfo.mat_index, so that index must be below 400. An out-of-range or
	 * unfilled slot throws, and the record methods catch and log it.
	 */
	private MaterialRecord[] record_list = new MaterialRecord[400];
	
	/**
	 * Counts down to -1 and stops there. It is reset to -1 when the status is sent.
	 */
	private int delay_time_in_sec = -1;
	/**
	 * Starts at -1 so CheckMaterial runs on the very first call.
	 */
	private int count_down_trick_check_material = -1;
	/**
	 * One-shot. It fires once after 120 calls and then parks at -1.
	 */
	private int count_down_send_server_tsts = 2 * 60;
	/**
	 * The first full stock refresh happens after 40 calls. After that it repeats every 120 calls.
	 */
	private int counter_trick_stock = 40;
	public void MaterialTrick(){
		if(counter_trick_stock > 0)
			counter_trick_stock--;
		if(counter_trick_stock == 0){
			counter_trick_stock = 120;
			try {
				GetMaterialDataAll();
			} catch (Exception e) {
				LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
			}
			__stock_ticker();
		}
		if(count_down_send_server_tsts > 0)
			count_down_send_server_tsts--;
		if(count_down_send_server_tsts == 0){
			// Setting -1 instead of restarting keeps the status send from repeating.
			count_down_send_server_tsts = -1;
			delay_time_in_sec = -1;
			LogMachine.getInstance().AddLog("TOPUP-STATUS", "Trick to send.");
			SendStatusToServer();
		}

		if(delay_time_in_sec >= 0)
			delay_time_in_sec--;
		if(count_down_trick_check_material <= 0){
			// The check runs now and the counter is decremented below on this same call, so the
			// check repeats every 30 calls.
			count_down_trick_check_material = 30;
			Recipe.getInstance().GetMaterial().CheckMaterial();
		}
		if(count_down_trick_check_material > 0)
			count_down_trick_check_material--;

		// disable_5min
		HardwareChannel hw_ch = DeviceManager.getInstanceHW();
		if((hw_ch != null) && (hw_ch.getHwCfg() != null) && (hw_ch.getHwCfg().hardware_channel_list != null)){
			// A material mapped to several channels is counted once per channel, so it reaches 300
			// sooner.
			for(int i = 0; i < hw_ch.getHwCfg().hardware_channel_list.size(); i++){
				HardwareChannel.mapping map = hw_ch.getHwCfg().hardware_channel_list.get(i);
				materialInfo mat_info = GetDataWithID(map.mat_id);
				if(mat_info != null) {
					if (mat_info.__disable) {
						if (mat_info.__disable_5min_count != 999) {
							// The flag is set on the 301st consecutive disabled count. The value
							// 999 then stops counting, so the log line is written only once.
							if (mat_info.__disable_5min_count == 300) { // material stayed disabled long enough
								mat_info.__disable_5min = true;
								mat_info.__disable_5min_count = 999;
								LogMachine.getInstance().AddLog("MAT-DIS", "MatID=" + mat_info.getID() + " Disable!");
							} else {
								mat_info.__disable_5min_count++;
							}
						}
					} else {
						// enable stock
						mat_info.__disable_5min = false;
						// Any enabled call restarts the disabled streak from zero.
						mat_info.__disable_5min_count = 0;
					}
				}
			}
		}
	}

	/**
	 * Uses to record material for calculate.
	 *
	 * @param mat	material from database default config value.
	 * @param argv1	amount to record.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, int argv1) {
		// A null material records nothing and logs nothing.
		if(mat == null){
			return;
		}
		try {
			if (mat.rawdataUnit == null) {
				LogMachine.getInstance().LogMonitor("MAT","Record error!!! " + mat.material_name + " ID " + mat.id);
				return;
			}
			// Reload before the update and save after it, so the stored totals are what get
			// incremented.
			LoadValue(mat);
			LogMachine.getInstance().LogMonitor("MAT", "[" + mat.rawdataUnit + "] argv1= " + argv1);
			String[] rets = get_unit_for_write_record(mat.rawdataUnit);
			if (rets != null) {
				String name = rets[1];
				LogMachine.getInstance().LogMonitor("MAT-REC", mat.material_name + " = " + name + " [" + rets[0] + "]");
				// "$" keeps a running sum under rets[1]. "@" counts occurrences per amount, for
				// example name "cup" with 12 adds 1 to key "cup12".
				if ((rets[0]).contains("$")) {
					String strv = record_list[mat.mat_index].record_data.get(name);
					if (strv == null) {
						record_list[mat.mat_index].record_data.put(name, "" + argv1);
					} else {
						Log.v("MAT-DATA", name + " = " + strv);
						// Integer.parseInt throws on a non-integer stored value. The outer catch
						// then logs it and skips SaveValue.
						int vi = Integer.parseInt(strv);
						vi = vi + argv1;
						record_list[mat.mat_index].record_data.put(name, "" + vi);
					}
				} else {
					if ((rets[0]).contains("@")) {
						name = name + "" + argv1;
						String strv = record_list[mat.mat_index].record_data.get(name);
						if (strv == null) {
							record_list[mat.mat_index].record_data.put(name, "" + 1);
						} else {
							Log.v("MAT-DATA", name + " = " + strv);
							int vi = Integer.parseInt(strv);
							vi = vi + 1;
							record_list[mat.mat_index].record_data.put(name, "" + vi);
						}
					}
				}
				SaveValue(mat);
			} else {
				LogMachine.getInstance().LogMon("MAT","Mat" + mat.material_name + " unit = " + mat.rawdataUnit);
			}
		}catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	/**
	 * Uses channel 0.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, float argv1) {
		RecordMaterialFollowConfig(mat, 0, argv1);
	}

	/**
	 * Uses to record material value data
	 *
	 * @param mat	materialdefault from the config database value.
	 * @param argv1	amount to record.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, int ch, float argv1) {

		LogMachine.getInstance().AddLog("MAT-FLW", "#mat="+(mat != null ? String.valueOf(mat.id) : "null")+" ch="+ch+" argv1="+argv1);

		// This runs before the null check, so the channel is disabled and the error event raised
		// even when mat is null.
		if(argv1 > 700){
			LogMachine.getInstance().AddLog("MAT-FLW", "WRONG-> argv1="+argv1);
			__disable_material_by_channel(ch, "weight-error="+argv1+" gram");
			backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_VALUE_ABNORMAL.OnEvent(true);
			return;
		}

		try {
			if(mat == null){
				LogMachine.getInstance().AddLog("MAT-REC","mat = null");
				return;
			}
			if (mat.rawdataUnit == null) {
				LogMachine.getInstance().AddLog("MAT-REC","Record error!!! " + mat.material_name + " ID " + mat.id);
				return;
			}

			try{
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit);
				// Full redirect. The whole amount is recorded on the other material under channel
				// 0, and nothing is recorded here.
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" redi-to "+mat_redirect.id);
						// The recursive call applies the 700 limit again.
						RecordMaterialFollowConfig(mat_redirect, 0 , argv1);
						return;
					}
				}
			}catch (Exception e) { }

			try{
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit, 2);
				// Partial copy. ratio times the amount goes to the second material, and recording
				// continues here as well. For example, argv1 10 with ratio 0.5 adds 5 there.
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						float ratio = get_ratio_to_sum(mat.rawdataUnit, 2);
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" add[2] = "+mat_redirect.id+" ratio="+ratio);
						// The scaled amount goes through the 700 check again, and a failure there
						// disables channel 0.
						RecordMaterialFollowConfig(mat_redirect, 0 , ratio * argv1);
					}
				}
			}catch (Exception e) { }

			float ratio = get_ratio_to_sum(mat.rawdataUnit,1);
			// The own amount is scaled too. For example, 10 with ratio 2 records 20.
			argv1 *= ratio;

			LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" ratio="+ratio+" argv1="+argv1);

			LoadValue(mat);
			LogMachine.getInstance().LogMonitor("MAT-REC", "[" + mat.rawdataUnit + "] argv1= " + argv1);
			String[] rets = get_unit_for_write_record(mat.rawdataUnit);
			if (rets != null) {
				String name = rets[1];
				LogMachine.getInstance().AddLog("MAT-REC", mat.material_name + " = " + name + " [" + rets[0] + "] v="+argv1);

				if ((rets[0]).contains("$")) {
					String strv = record_list[mat.mat_index].record_data.get(name);
					LogMachine.getInstance().AddLog("MAT-DATA", name + " = " + strv + " [" + mat.mat_index+"]");
					float vi = 0;
					if (strv == null) {
						vi = argv1;
					} else {
						// If the stored value does not parse, vi stays 0, so the total restarts at
						// this amount.
						try {
							vi = Float.parseFloat(strv);
						} catch (Exception e) {
							LogMachine.getInstance().AddLog("EXCP", "VI=" + strv);
						}
						vi += argv1;
					}

					LogMachine.getInstance().AddLog("MAT-STK", "mat="+mat.id+" = " + argv1 + "["+mat.Remaining+"][" + vi + "]["+mat.overall_use+"]["+mat.sub_stock_enable+"]");
					// sub stock
					if((DeviceManager.enable_sub_stock) && (mat.sub_stock_enable)){
						float vi_sub = 0;
						// The per-channel sub total sits beside the main total. The key is the
						// unit name plus "_" plus the channel name.
						String key_str = name+"_"+HardwareChannel.GetChannelNameByChHW(ch);
						String sub_v = record_list[mat.mat_index].record_data.get(key_str);
						LogMachine.getInstance().AddLog("MAT-SUBSTK", "SUB mat="+mat.id+" = " + vi + "["+key_str+"]["+sub_v+"]");
						if (sub_v == null) {
							vi_sub = argv1;
						} else {
							try {
								vi_sub = Float.parseFloat(sub_v);
							} catch (Exception e) {
								LogMachine.getInstance().AddLog("EXCP", "VI=" + vi_sub);
							}
							vi_sub += argv1;
						}
						// Stored with three decimals, so 1.23456 is saved as "1.235".
						record_list[mat.mat_index].record_data.put(key_str, String.format("%.3f", vi_sub));
					}
					record_list[mat.mat_index].record_data.put(name, String.format("%.3f", vi));
					LogMachine.getInstance().AddLog("MAT-STK", "mat="+record_list[mat.mat_index].record_data.toString());

				} else {
					if ((rets[0]).contains("@")) {
						// A float concatenates with its decimal, so 12 becomes key "cup12.0". That
						// is a different key from the "cup12" written by the int overload.
						name = name + "" + argv1;
						String strv = record_list[mat.mat_index].record_data.get(name);
						if (strv == null) {
							record_list[mat.mat_index].record_data.put(name, "" + 1);
						} else {
							Log.v("MAT-DATA", name + " = " + strv);
							int vi = Integer.parseInt(strv);
							vi = vi + 1;
							LogMachine.getInstance().AddLog("MAT-REC", "mat="+mat.id+" => "+vi);
							record_list[mat.mat_index].record_data.put(name, "" + vi);
						}
					}
				}
				SaveValue(mat);
			} else {
				LogMachine.getInstance().AddLog("MAT", "Mat" + mat.material_name + " unit = " + mat.rawdataUnit + " unknow");
			}
		}catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	/**
	 * Same flow as the 700-limit overload, but the first check uses threshold. Redirected calls go
	 * back through the three-argument overload and its fixed 700 limit.
	 */
	public void RecordMaterialFollowConfig(materialInfo mat, int ch, float argv1, float threshold) {

		LogMachine.getInstance().AddLog("MAT-FLW","#mat="+(mat != null ? String.valueOf(mat.id) : "null")+" ch="+ch+" argv1="+argv1+" th="+threshold);

		// The comparison is strict, so an amount equal to threshold is accepted.
		if(argv1 > threshold){
			LogMachine.getInstance().AddLog("MAT-FLW", "WRONG-> argv1="+argv1);
			__disable_material_by_channel(ch, "weight-error="+argv1+" gram");
			backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WEIGHT_VALUE_ABNORMAL.OnEvent(true);
			return;
		}

		try {
			if(mat == null){
				LogMachine.getInstance().AddLog("MAT-REC","mat = null");
				return;
			}
			if (mat.rawdataUnit == null) {
				LogMachine.getInstance().AddLog("MAT-REC","Record error!!! " + mat.material_name + " ID " + mat.id);
				return;
			}

			try{
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit);
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" redi-to "+mat_redirect.id);
						RecordMaterialFollowConfig(mat_redirect, 0 , argv1);
						return;
					}
				}
			}catch (Exception e) { }

			try{
				int mat_id = get_mat_id_to_sum(mat.rawdataUnit, 2);
				if(mat_id > 0){
					materialInfo mat_redirect = GetDataWithID(mat_id);
					if (mat_redirect != null) {
						float ratio = get_ratio_to_sum(mat.rawdataUnit, 2);
						LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" add[2] = "+mat_redirect.id+" ratio="+ratio);
						RecordMaterialFollowConfig(mat_redirect, 0 , ratio * argv1);
					}
				}
			}catch (Exception e) { }

			float ratio = get_ratio_to_sum(mat.rawdataUnit,1);
			argv1 *= ratio;

			LogMachine.getInstance().AddLog("MAT-REC","mat="+mat.id+" ratio="+ratio+" argv1="+argv1);

			LoadValue(mat);
			LogMachine.getInstance().LogMonitor("MAT-REC", "[" + mat.rawdataUnit + "] argv1= " + argv1);
			String[] rets = get_unit_for_write_record(mat.rawdataUnit);
			if (rets != null) {
				String name = rets[1];
				LogMachine.getInstance().AddLog("MAT-REC", mat.material_name + " = " + name + " [" + rets[0] + "] v="+argv1);

				if ((rets[0]).contains("$")) {
					String strv = record_list[mat.mat_index].record_data.get(name);
					LogMachine.getInstance().AddLog("MAT-DATA", name + " = " + strv + " [" + mat.mat_index+"]");
					float vi = 0;
					if (strv == null) {
						vi = argv1;
					} else {
						try {
							vi = Float.parseFloat(strv);
						} catch (Exception e) {
							LogMachine.getInstance().AddLog("EXCP", "VI=" + strv);
						}
						vi += argv1;
					}

					LogMachine.getInstance().AddLog("MAT-STK", "mat="+mat.id+" = " + argv1 + "["+mat.Remaining+"][" + vi + "]["+mat.overall_use+"]["+mat.sub_stock_enable+"]");
					// sub stock
					if((DeviceManager.enable_sub_stock) && (mat.sub_stock_enable)){
						float vi_sub = 0;
						String key_str = name+"_"+HardwareChannel.GetChannelNameByChHW(ch);
						String sub_v = record_list[mat.mat_index].record_data.get(key_str);
						LogMachine.getInstance().AddLog("MAT-SUBSTK", "SUB mat="+mat.id+" = " + vi + "["+key_str+"]["+sub_v+"]");
						if (sub_v == null) {
							vi_sub = argv1;
						} else {
							try {
								vi_sub = Float.parseFloat(sub_v);
							} catch (Exception e) {
								LogMachine.getInstance().AddLog("EXCP", "VI=" + vi_sub);
							}
							vi_sub += argv1;
						}
						record_list[mat.mat_index].record_data.put(key_str, String.format("%.3f", vi_sub));
					}
					record_list[mat.mat_index].record_data.put(name, String.format("%.3f", vi));
					LogMachine.getInstance().AddLog("MAT-STK", "mat="+record_list[mat.mat_index].record_data.toString());

				} else {
					if ((rets[0]).contains("@")) {
						name = name + "" + argv1;
						String strv = record_list[mat.mat_index].record_data.get(name);
						if (strv == null) {
							record_list[mat.mat_index].record_data.put(name, "" + 1);
						} else {
							Log.v("MAT-DATA", name + " = " + strv);
							int vi = Integer.parseInt(strv);
							vi = vi + 1;
							LogMachine.getInstance().AddLog("MAT-REC", "mat="+mat.id+" => "+vi);
							record_list[mat.mat_index].record_data.put(name, "" + vi);
						}
					}
				}
				SaveValue(mat);
			} else {
				LogMachine.getInstance().AddLog("MAT", "Mat" + mat.material_name + " unit = " + mat.rawdataUnit + " unknow");
			}

		}catch (Exception e) {
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}
}
