/*
 * Loads a refill order from a JSON file into this object, then applies it to a machine's material
 * list. Read_All fills machine_id, refill_order_id, vendii_name, materials keyed by id and by
 * slot, and configslot_bych from configSlot.Mapping. It returns "" on success or a localized error
 * text. UpdateConfig rebuilds the material list from mat_config, carrying stock over by matching
 * channel name and material id. UpdateRefill then adds each order refill to the matching list
 * item. Both update methods read the maps that Read_All fills, so Read_All must run first on the
 * same instance.
 */
package com.tordenia.coffeemain;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class VendingRefillFileOrder
{
	/**
	 * Keys read from the order JSON. JSON_MATERIAL_CLEAR and JSON_CONFIG_SLOT_CLEAR share the key
	 * "clear" but are read at different levels: a material entry and a Mapping entry.
	 */
	final static public String JSON_MACHINE_ID = "machineId";
	final static public String JSON_REFILL_ORDER_ID = "refillOrderId";
	final static public String JSON_USERNAME = "username";
	final static public String JSON_MATERIALS = "materials";
	final static public String JSON_MATERIAL_ID = "id";
	final static public String JSON_MATERIAL_REFILL = "refill";
	final static public String JSON_MATERIAL_SLOT = "slot";
	final static public String JSON_MATERIAL_CODE = "materialCode";
	final static public String JSON_MATERIAL_NAME = "name";
	final static public String JSON_MATERIAL_PACKAGE_VALUE = "packageValue";
	final static public String JSON_MATERIAL_CLEAR = "clear";
	final static public String JSON_CONFIG_SLOT = "configSlot";
	final static public String JSON_CONFIG_SLOT_MAPPING = "Mapping";
	final static public String JSON_CONFIG_SLOT_CH_NAME = "ch_name";
	final static public String JSON_CONFIG_SLOT_CLEAR = "clear";
	
	/**
	 * One entry of the materials array. Its fields are boxed values, which InitialMaterial sets to
	 * zero, empty or false before parsing fills them.
	 */
	class Material
	{
		Integer material_id;
		Float refill;
		String slot;
		String material_code;
		String material_name;
		Float package_value;
		Boolean clear;
	}
	
	/**
	 * One entry of configSlot.Mapping, stored in configslot_bych under ch_name. clear decides
	 * whether UpdateConfig zeroes stock for that channel.
	 */
	class ConfigSlot
	{
		String ch_name;
		boolean clear;
	}
	
	String machine_id = "";		//machineId
	String refill_order_id = "";	//refillOrderId
	String vendii_name;

	/**
	 * materials_byid sums the refill of entries that share an id, while materials_bych holds one
	 * entry per non-empty slot; LinkedHashMap keeps file order. config stays null until a
	 * configSlot object is read, and while it is null UpdateConfig does nothing.
	 */
	Map<Integer, Material> materials_byid = new LinkedHashMap<Integer, Material>();
	Map<String, Material> materials_bych = new LinkedHashMap<String, Material>();
	Map<String, Object> config = null;
	Map<String, ConfigSlot> configslot_bych = new LinkedHashMap<String, ConfigSlot>();
	
	public static final String RET_UPDATECONFIG_NOTHING = "nothing";
	public static final String RET_UPDATECONFIG_UNCHANGED = "unchanged";
	public static final String RET_UPDATECONFIG_CHANGED = "changed";
	
	public Material InitialMaterial()
	{
		Material material = new Material();
		
		material.material_id = 0;
		material.refill = 0.0f;
		material.slot = "";
		material.material_code = "";
		material.material_name = "";
		material.package_value = 0.0f;
		material.clear = false;
		return material;
	}
	
	/**
	 * Field-by-field copy. Float and String are immutable, so a later refill += on the by-id copy
	 * does not change the by-slot copy made from the same entry.
	 */
	public Material CloneMaterial(Material src_material)
	{
		Material material = new Material();
		
		material.material_id = src_material.material_id;
		material.refill = src_material.refill;
		material.slot = src_material.slot;
		material.material_code = src_material.material_code;
		material.material_name = src_material.material_name;
		material.package_value = src_material.package_value;
		material.clear = src_material.clear;
		return material;
	}
	
	/**
	 * clear starts as true, but Read_All stores only slots whose file entry has a clear key, so
	 * stored entries carry the file value.
	 */
	public ConfigSlot InitialConfigSlot()
	{
		ConfigSlot config_slot = new ConfigSlot();
		
		config_slot.ch_name = "";
		config_slot.clear = true;
		return config_slot;
	}

	/**
	 * Stops at the first failure and returns its localized text; fields already filled stay
	 * filled. The maps are not cleared first, so a second call on the same instance adds to what
	 * is already there.
	 */
	public static String Read_All(String filepath, VendingRefillFileOrder refill_file_data)
	{
		//讀取json字串
		
		int max_refill = 9999998;
		
		if(VendingRefillUtil.CheckFile(filepath)==false)
		{
			Log.e("VendingRefill", String.format("json file (%s) is not exist.", filepath));
			return DeviceManager.getInstanceLanguage().get_current_lang(800448).GetText();
		}
		
		String json_str = VendingRefillUtil.ReadFile(filepath);
		if(json_str==null || json_str.equals(""))
		{
			Log.e("VendingRefill", String.format("json file (%s) can not read.", filepath));
			return DeviceManager.getInstanceLanguage().get_current_lang(800449).GetText();
		}
		
		//轉換成Map
		Map<String, Object> json_map = null;
		// Later steps cast nested objects to Map and arrays to List, so any other type from
		// jsonToMap throws ClassCastException.
		try{
			json_map = VendingRefillUtil.jsonToMap(json_str);
		}
		catch(JSONException e)
		{
			Log.e("VendingRefill", String.format("json file (%s) jsonToMap error='%s'", filepath, e.toString()));
			return DeviceManager.getInstanceLanguage().get_current_lang(800450).GetText();
		}
		
		//machineId
		Object machine_id_obj = json_map.get(VendingRefillFileOrder.JSON_MACHINE_ID);
		if(machine_id_obj==null)
		{
			Log.e("VendingRefill", String.format("json file (%s) machineId=null", filepath));
			return DeviceManager.getInstanceLanguage().get_current_lang(800451).GetText();
		}
		refill_file_data.machine_id = machine_id_obj.toString();
		Log.d("VendingRefill", String.format("machineId: %s", refill_file_data.machine_id));
		
		//refillOrderId
		Object refill_order_id_obj = json_map.get(VendingRefillFileOrder.JSON_REFILL_ORDER_ID);
		if(refill_order_id_obj==null)
		{
			Log.e("VendingRefill", String.format("json file (%s) refillOrderId=null", filepath));
			return DeviceManager.getInstanceLanguage().get_current_lang(800452).GetText();
		}
		refill_file_data.refill_order_id = refill_order_id_obj.toString();
		Log.d("VendingRefill", String.format("refillOrderId = %s", refill_file_data.refill_order_id));
		IntentCore.LogSave(String.format("VendingRefill: refillOrderId = %s", refill_file_data.refill_order_id));

		//username
		refill_file_data.vendii_name = "";
		Object username_obj = json_map.get(VendingRefillFileOrder.JSON_USERNAME);
		if(username_obj!=null)
		{
			refill_file_data.vendii_name = username_obj.toString();
		}

		//material
		List<Object> materials = (List<Object>)(json_map.get(VendingRefillFileOrder.JSON_MATERIALS));
		if(materials!=null)
		{
			for(Object mat:materials)
			{
				//物料
				Material refill_file_material = refill_file_data.InitialMaterial();

				//單一物料轉換
				Map<String, Object> json_material = (Map<String, Object>)mat;
				// A JSON null element in the array aborts the whole read.
				if(json_material==null)
				{
					Log.e("VendingRefill", String.format("json file (%s) json_material=null", filepath));
					return DeviceManager.getInstanceLanguage().get_current_lang(800453).GetText();
				}
				
				//material id
				Object json_material_id = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_ID);
				if(json_material_id==null)
				{
					Log.e("VendingRefill", String.format("json file (%s) json_material_id=null", filepath));
					return DeviceManager.getInstanceLanguage().get_current_lang(800454).GetText();
				}
				else
				{
					try{
						// Parsing through float accepts "12", "12.0" and 12.7; 12.7 truncates to
						// id 12.
						refill_file_material.material_id = (int)Float.parseFloat(json_material_id.toString());
					}
					catch(Exception e)
					{
						return DeviceManager.getInstanceLanguage().get_current_lang(800455).GetText();
					}
				}
						
				//refill
				Object json_material_refill = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_REFILL);
				if(json_material_refill==null)
				{
					Log.e("VendingRefill", String.format("json file (%s) json_material_refill=null", filepath));
					return DeviceManager.getInstanceLanguage().get_current_lang(800456).GetText();
				}
				else
				{
					try{
						refill_file_material.refill = Float.parseFloat(json_material_refill.toString());
						// max_refill+1 is 9999999, so a refill of 9999998 passes, while 9999999
						// returns an error with the limit appended to the text.
						if(refill_file_material.refill >= max_refill+1)
							return DeviceManager.getInstanceLanguage().get_current_lang(800447).GetText() + " (" + DeviceManager.getInstanceLanguage().get_current_lang(800458).GetText() + " " + String.valueOf(max_refill) + ")";
					}
					catch(Exception e)
					{
						return DeviceManager.getInstanceLanguage().get_current_lang(800457).GetText();
					}
				}
				
				//slot
				Object json_material_slot = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_SLOT);
				if(json_material_slot!=null)
				{
					refill_file_material.slot = json_material_slot.toString();
				}
				
				//material code
				Object json_material_code = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_CODE);
				if(json_material_code!=null)
				{
					refill_file_material.material_code = json_material_code.toString();
				}
				
				//material name
				Object json_material_name = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_NAME);
				if(json_material_name!=null)
				{
					refill_file_material.material_name = json_material_name.toString();
				}
				
				//package value
				Object json_package_value = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_PACKAGE_VALUE);
				if(json_package_value!=null)
				{
					try {
						// An unparsable package value falls back to 0, which skips package step
						// counting in UpdateRefill.
						refill_file_material.package_value = Float.parseFloat(json_package_value.toString());
					}catch(Exception e)
					{
						refill_file_material.package_value = 0.f;
					}
				}
				
				//clear
				//因為會存討 material_id 重複問題，所以在此先轉出 clear
				Object json_clear = json_material.get(VendingRefillFileOrder.JSON_MATERIAL_CLEAR);
				if(json_clear!=null)
				{
					try {
						// Boolean.parseBoolean gives true only for "true" in any case and false
						// for anything else, without throwing.
						refill_file_material.clear = Boolean.parseBoolean(json_clear.toString());
					}catch(Exception e)
					{
						refill_file_material.clear = false;
					}
				}
				else
				{
					//替换的物料，clear = true
					if(VendingRefillMaterial.IsMaterialTypeReplace(refill_file_material.slot)==true)
					{
						refill_file_material.clear = true;
					}
				}

				Material temp;
				//主鍋
				if(refill_file_data.materials_byid.containsKey(refill_file_material.material_id))
				{
					//material_id重複的話，做加總refill
					temp = refill_file_data.materials_byid.get(refill_file_material.material_id);
					temp.refill += refill_file_material.refill;
					refill_file_data.materials_byid.put(refill_file_material.material_id, temp);
				}
				else
				{
					//add to materials_byid list
					temp = refill_file_data.CloneMaterial(refill_file_material);
					refill_file_data.materials_byid.put(refill_file_material.material_id, temp);
				}
				
				//psr鍋(规格)
				if(refill_file_material.slot.equals("")==false)
				{
					if(refill_file_data.materials_bych.containsKey(refill_file_material.slot))
					{
						Log.e("VendingRefill", String.format("!!!ERROR json file (%s) refill_material_bych is redundance (%s)", filepath, refill_file_material.slot));
						return DeviceManager.getInstanceLanguage().get_current_lang(800459).GetText();
					}
						
					//add to materials_bych list
					temp = refill_file_data.CloneMaterial(refill_file_material);
					refill_file_data.materials_bych.put(refill_file_material.slot, temp);
				}
			}
		}
		
		//configSlot
		Map<String, Object> config = (Map<String, Object>)(json_map.get(VendingRefillFileOrder.JSON_CONFIG_SLOT));
		if(config!=null)
		{
			// Keeping the raw configSlot map is what lets UpdateConfig run later.
			refill_file_data.config = config;
			
			//mapping
			List<Object> mapping = (List<Object>)(config.get(VendingRefillFileOrder.JSON_CONFIG_SLOT_MAPPING));
			if(mapping!=null)
			{
				for(Object slot:mapping)
				{
					Map<String, Object> slot_obj = (Map<String, Object>)slot;
					if(slot_obj!=null)
					{
						//config_slot
						ConfigSlot config_slot = refill_file_data.InitialConfigSlot();
						
						//ch_name
						Object ch_name_obj = slot_obj.get(VendingRefillFileOrder.JSON_CONFIG_SLOT_CH_NAME);
						// Entries missing ch_name or clear are skipped, so configslot_bych holds
						// only complete entries. A later entry with the same ch_name replaces an
						// earlier one.
						if(ch_name_obj==null)
						{
							continue;
						}
						else
						{
							config_slot.ch_name = ch_name_obj.toString();
						}
						
						//clear
						Object clear_obj = slot_obj.get(VendingRefillFileOrder.JSON_CONFIG_SLOT_CLEAR);
						if(clear_obj==null)
						{
							continue;
						}
						else
						{
							try {
								config_slot.clear = Boolean.parseBoolean(clear_obj.toString());
							}catch(Exception e)
							{
								config_slot.clear = true;
							}

							//add to list
							refill_file_data.configslot_bych.put(config_slot.ch_name, config_slot);
						}
					}
				}
			}
		}
		
		//check
		if(refill_file_data.materials_byid.size()<=0)
		{
			Log.e("VendingRefill", String.format("!!!ERROR json file (%s) refill_material.size() = %d", filepath, refill_file_data.materials_byid.size()));
			return DeviceManager.getInstanceLanguage().get_current_lang(800460).GetText();
		}

		return "";
	}

	/**
	 * Writes the new items back into material_list in place, so callers holding that list see
	 * them. Returns "nothing" if config is null or no item gets state 1. Returns "unchanged" if
	 * some item has state 1 but no channel changed material. Returns "changed" if any channel
	 * holds a different id, or if a new channel is missing from the old list.
	 */
	public static String UpdateConfig(ArrayList<VendingRefillMaterial> material_list, VendingRefillFileOrder refill_file_data, VendingRefillMaterialConfig mat_config)
	{
		String result = RET_UPDATECONFIG_NOTHING;	// is a flag to tell me the next action I should do
		Boolean slot_changed = false;
		
		if(refill_file_data.config==null)
		{
			return result;
		}
		
		//產生新的souce list
		ArrayList<VendingRefillMaterial> new_material_list = mat_config.GetMaterialList();
		
		for(VendingRefillMaterial new_mat:new_material_list)
		{
			boolean found = false;
			ConfigSlot config_slot = null;
			
			// A material spread over several channels looks up its config entry under the first
			// name in ch_name_list.
			if(new_mat.ch_name_list.size()>1)
			{
				//取頭的slot
				config_slot = refill_file_data.configslot_bych.get(new_mat.ch_name_list.get(0));
			}
			else
			{
				config_slot = refill_file_data.configslot_bych.get(new_mat.ch_name);
			}
			
			for(VendingRefillMaterial old_mat : material_list)
			{
				//用slot比對
				if(new_mat.ch_name.equals(old_mat.ch_name)==false)
				{
					continue;
				}


				// Same channel and same id: the old remain_machine is copied into volume,
				// remain_option and remain_machine. A config entry sets state 1, and if that entry
				// has clear set, all three become zero. Example: old remain_machine 120 with clear
				// false leaves all three at 120 and state 1.
				if(new_mat.mat_id==old_mat.mat_id)
				{
					//mat_id與slot皆相等表示沒有換過料
					new_mat.volume = old_mat.remain_machine;
					new_mat.remain_option = old_mat.remain_machine;
					new_mat.remain_machine = old_mat.remain_machine;
					
					if(config_slot!=null)	//config有指定
					{
						new_mat.state = 1;		//config 有指定時，表示在優化流程有換過料

						if(config_slot.clear)
						{
							//歸零								
							new_mat.begin_zero = true;
							new_mat.volume = 0.f;
							new_mat.remain_option = 0.f;
							new_mat.remain_machine = 0.f;
						}
					}

					//sub stock 設定改變時從零開始
					if(new_mat.mat_id!=0 && new_mat.sub_stock_enable!=old_mat.sub_stock_enable)
					{
						new_mat.state = 1;
						new_mat.begin_zero = true;
					}
				}
				else
				{
					//物料id不相等表示有換過料
					slot_changed = true;
					new_mat.state = 1;
					new_mat.begin_zero = true;
					//以下參數為，刪除(update)後一開始會出現的slot
					new_mat.old_mat_id = old_mat.mat_id;
					new_mat.old_mat_code = old_mat.mat_code;
					new_mat.old_mat_name = old_mat.mat_name;

					//刪除(update)後一開始會出現的slot名字變為"-"
					if(new_mat.mat_id==0)
					{
						// Id 0 marks the channel as emptied, so it shows a placeholder code and
						// "-".
						new_mat.mat_code = "00-00-00-0000";
						new_mat.mat_name = "-";
					}
					
					if(config_slot!=null && config_slot.clear==false)
					{
						new_mat.volume = old_mat.remain_machine;
						new_mat.remain_option = old_mat.remain_machine;
						new_mat.remain_machine = old_mat.remain_machine;
					}					
				}

				//found!!
				new_mat.ch_name_changed = false;
				found = true;
				break;
			}

			//表示slot不相等，換過料
			if(found==false)
			{
				slot_changed = true;
				new_mat.state = 1;
				new_mat.begin_zero = true;
				new_mat.ch_name_changed = true;

				//若在舊的list找到相同的物料，把庫存代入
				for(VendingRefillMaterial old_mat : material_list)
				{
					if(new_mat.mat_id==old_mat.mat_id)
					{
						new_mat.volume = old_mat.remain_machine;
						new_mat.remain_option = old_mat.remain_machine;
						new_mat.remain_machine = old_mat.remain_machine;
						
						if(config_slot!=null && config_slot.clear==true)
						{
							new_mat.volume = 0.f;
							new_mat.remain_option = 0.f;
						}
						
						//found!!
						break;
					}
				}
			}
		}

		//新的souce list產生完成，覆蓋舊的材料列表
		material_list.clear();
		for(VendingRefillMaterial new_mat:new_material_list)
		{
			material_list.add(new_mat);
			
			// Any item with state 1 makes the result "unchanged"; slot_changed then overrides it
			// with "changed".
			if(new_mat.state==1)
			{
				result = RET_UPDATECONFIG_UNCHANGED;
			}
		}
		
		//改slot
		if(slot_changed)
		{
			result = RET_UPDATECONFIG_CHANGED;
		}
		
		return result;
	}
	
	/**
	 * An item is skipped when no order entry matches or the entry's id differs from item.mat_id,
	 * so a sub-stock channel holding another material gets no refill. Always returns "".
	 */
	public static String UpdateRefill(ArrayList<VendingRefillMaterial> material_list, VendingRefillFileOrder refill_file_data)
	{
		for(VendingRefillMaterial item:material_list)
		{
			//key是slot(sub stock)或物料id
			Material refill_file_material;
			if(item.GetSubStock())
			{
				String ch = item.GetChannelName(false);
				refill_file_material = refill_file_data.materials_bych.get(ch);
			}
			else
			{
				Integer mat_id = item.GetMaterialID();
				refill_file_material = refill_file_data.materials_byid.get(mat_id);
			}

			if(refill_file_material==null || refill_file_material.material_id!=item.mat_id)
				continue;
			
			//optimize的差值必須加上進來的量
			//差值有正有負，負的話可能會歸零
			if(item.volume < 0 || refill_file_material.clear==true) //後面的data清除
			{
				item.begin_zero = true;
			}

			//防止資料有誤(refill<0)
			if(item.begin_zero==true)
			{
				//配方歸零後的庫存
				if(refill_file_material.refill < 0)
				{
					Float fixed_refill = 0f;	//補小於0的量前，會將現有的庫存歸零
					VendingRefillUtil.PrintLog(String.format("[FIX REFILL LESS THAN 0] mat-id:%s begin-zero:%s original:%s fixed:%s",
							refill_file_material.material_id, item.begin_zero, refill_file_material.refill, fixed_refill));
					refill_file_material.refill = fixed_refill;
				}
				item.volume = refill_file_material.refill;
			}
			else
			{ 
				//optimize的庫存加上配方需要補充的量
				//修復當優化量和配方量加總會小於0時的處理方式
				if((item.volume + refill_file_material.refill) < 0)
				{
					Float fixed_refill = item.volume * -1;	//補完(原本庫存+補充數量)會小於0時，會將現有的庫存歸零
					VendingRefillUtil.PrintLog(String.format("[FIX REFILL LESS THAN 0] mat-id:%s begin-zero:%s original:%s fixed:%s",
							refill_file_material.material_id, item.begin_zero, refill_file_material.refill, fixed_refill));
					refill_file_material.refill = fixed_refill;
				}
				item.volume += refill_file_material.refill;
			}
			// Records the refill as applied, after any fix.
			item.incoming_refill = refill_file_material.refill;
			if(refill_file_material.material_code.equals("") == false)
			{
				item.mat_code = refill_file_material.material_code;	//TODO: optimize要不要資料變更
				item.incoming_mat_code = refill_file_material.material_code;
			}
			if(refill_file_material.material_name.equals("") == false)
			{
				item.incoming_mat_name = refill_file_material.material_name;	//TODO: optimize要不要資料變更
			}
			
			//refill包裝單位
			if(refill_file_material.package_value > 0 && item.incoming_refill >= 0)
			{
				item.incoming_refill_per_step = refill_file_material.package_value;
				item.refill_per_step_count = (int)(VendingRefillMaterial.CleanFloat(item.incoming_refill) / VendingRefillMaterial.CleanFloat(item.incoming_refill_per_step));
			}
			
			//配方庫存
	       	item.is_refill_order = true;
			item.state = 1;
			
			// set is not a structural change, so the enclosing for-each keeps iterating without a
			// ConcurrentModificationException.
			int index = material_list.indexOf(item);
			material_list.set(index, item);
		}
		return "";
	}
}
