/*
 * Loads the vending profile JSON and keeps two copies of it: the profile as it is on disk, and a
 * working copy that incoming slot assignments are merged into. The constructor reads the profile,
 * copies it, and runs InitConfig to turn the copy's slot list into Mapping records. UpdateConfig
 * first runs PrepareMergeConfig, which checks each slot's type and creates any missing hardware
 * channels, then MergeConfig, then InitConfig again. GetMaterialList turns the Mapping records and
 * the hardware channel config into the grouped, sorted entries shown on screen, and WriteConfig
 * saves the working copy to a temporary file. UpdateMaterialDetail and the nested MaterialInfo
 * class read and write the hardware and recipe layers directly.
 */
package com.tordenia.coffeemain;

import com.tordenia.forthlib.HardwareChannel;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.MaterialCode;
import com.tordenia.forthlib.Recipe;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Instances hold state. Each UpdateConfig replaces merge_config and rebuilds mapping, so
 * GetMaterialList and WriteConfig reflect the last update that succeeded.
 */
public class VendingRefillMaterialConfig
{
    /**
     * Profile read by GetCurrentConfig, both at construction and after PrepareMergeConfig has
     * created new channels.
     */
    public static final String VENDING_PROFILE_FILEPATH = "/mnt/sdcard/coffeevending/cfg/vending_setting_and_profile_v1.json";
    /**
     * WriteConfig writes only to this file. The profile at VENDING_PROFILE_FILEPATH is not written
     * by this class.
     */
    public static final String TEMP_VENDING_PROFILE_FILEPATH = "/sdcard/coffeevending/cfg/material_slot/material-slot-temporary.json";

    /**
     * Keys read from the top level of the profile map (Mapping, TAG, Comment1, ReferenceId,
     * Timestamp) and from each slot map inside the Mapping list (ch_name, mat_id, MaterialCode,
     * BoxType, BoxName, BoxWeight).
     */
    public static final String JSON_MAPPING = "Mapping";
    public static final String JSON_CH_NAME = "ch_name";
    public static final String JSON_MAT_ID = "mat_id";
    public static final String JSON_MATERIAL_CODE = "MaterialCode";
    public static final String JSON_BOX_TYPE = "BoxType";
    public static final String JSON_BOX_NAME = "BoxName";
    public static final String JSON_BOX_WEIGHT = "BoxWeight";
    public static final String JSON_TAG = "TAG";
    public static final String JSON_COMMENT1 = "Comment1";
    public static final String JSON_REFERENCE_ID = "ReferenceId";
    public static final String JSON_TIMESTAMP = "Timestamp";

    /**
     * Rebuilt by each InitConfig call. Index 0 is the built-in "W" entry, followed by one entry
     * per accepted slot, in file order.
     */
    ArrayList<Mapping> mapping;
    /**
     * Passed unchanged to ChangeCHNametoMatID when PrepareMergeConfig creates a channel.
     */
    String who;
    /**
     * Top-level shallow copy of the last map given to UpdateConfig.
     */
    Map<String, Object> incoming_config;
    /**
     * Profile as read from disk. It is null if GetConfig failed, and it is reloaded after new
     * channels are created.
     */
    Map<String, Object> current_config;
    /**
     * Working copy that InitConfig reads and WriteConfig saves. It starts as a copy of
     * current_config and is replaced by MergeConfig's result.
     */
    Map<String, Object> merge_config;
    /**
     * tag and comment1 hold the working copy's TAG and Comment1 values as strings, or "-" when the
     * key is absent.
     */
    String tag;
    String comment1;

    /**
     * The order matters. GetCurrentConfig fills current_config, CopyConfig needs it, and
     * InitConfig reads the resulting merge_config.
     */
    public VendingRefillMaterialConfig(String who_)
    {
        who = who_;
        current_config = GetCurrentConfig();
        merge_config = CopyConfig(current_config);
        InitConfig();
    }

    /**
     * Builds mapping from merge_config in two passes. The first pass parses each slot and counts
     * how many slots share each mat_id. The second pass sets sub_stock_enable or
     * group_stock_enable from those counts, which only exist once every slot has been seen.
     */
    public void InitConfig()
    {
        // mat_counting_list maps each mat_id to the number of file slots using it.
        // block_substock_list records the mat_ids for which
        // Material.HardwareChannelCheckBlockSubStock is true. Only the presence of a key is used.
        LinkedHashMap<Integer, Integer> mat_counting_list = new LinkedHashMap<Integer, Integer>();
        LinkedHashMap<Integer, Integer> block_substock_list = new LinkedHashMap<Integer, Integer>();

        // Missing TAG or Comment1 values become "-", which matches the default MergeConfig writes.
        Object merge_tag_obj = merge_config.get(JSON_TAG);
        String merge_tag_str = "-";
        if(merge_tag_obj != null) merge_tag_str = merge_tag_obj.toString();
        tag = merge_tag_str;

        Object merge_detail_obj = merge_config.get(JSON_COMMENT1);
        String merge_detail_str = "-";
        if(merge_detail_obj != null) merge_detail_str = merge_detail_obj.toString();
        comment1 = merge_detail_str;

        mapping = new ArrayList<Mapping>();
        Mapping temp;

        //special first item for water
        temp = new Mapping();
        // This entry is added before the file's slots and is not counted in mat_counting_list. It
        // can still become sub-stock in the second pass if a file slot also uses mat_id 1. Its box
        // fields are left at their Java defaults.
        temp.ch_name = "W";
        temp.mat_id = 1; //water
        temp.mat_code = "17-01-01-0010";
        temp.sub_stock_enable = false;
        temp.group_stock_enable = false;
        mapping.add(temp);

        // This local list shares its name with the field mapping and hides it for the rest of the
        // method, so later appends and the second pass must use this.mapping.
        List<Object> mapping = (List<Object>) merge_config.get(JSON_MAPPING);
        if(mapping != null)
        {
            for(Object slot : mapping)
            {
                Map<String, Object> slot_obj;
                slot_obj = (Map<String, Object>) slot;
                if(slot_obj != null)
                {
                    temp = new Mapping();

                    Object ch_name_obj = slot_obj.get(JSON_CH_NAME);
                    // A slot without a ch_name or without a mat_id is dropped. Slots named "???"
                    // are skipped here, as they are in PrepareMergeConfig and MergeConfig.
                    if(ch_name_obj == null) continue;
                    String ch_name_str = ch_name_obj.toString();
                    if(ch_name_str.equals("???")) continue;
                    temp.ch_name = ch_name_str;

                    Object mat_id_obj = slot_obj.get(JSON_MAT_ID);
                    if(mat_id_obj == null) continue;
                    String mat_id_str = mat_id_obj.toString();
                    // Parsing goes through float, so "12" and "12.0" both give 12, and "12.9" is
                    // truncated to 12. Text that does not parse is logged, and the slot is still
                    // added with mat_id 0.
                    temp.mat_id = 0;
                    try
                    {
                        temp.mat_id = (int) Float.parseFloat(mat_id_str);
                    }
                    catch(Exception e)
                    {
                        VendingRefillUtil.PrintLog(String.format("!!!ERROR %10s Float.parseFloat(mat_id=%s)", temp.ch_name, mat_id_str));
                    }

                    Object mat_code_obj = slot_obj.get(JSON_MATERIAL_CODE);
                    // A missing MaterialCode becomes "", which GetMaterialList treats as having no
                    // code in the slot.
                    temp.mat_code = "";
                    if(mat_code_obj != null)
                    {
                        String mat_code_str = mat_code_obj.toString();
                        temp.mat_code = mat_code_str;
                    }

                    Object box_type_obj = slot_obj.get(JSON_BOX_TYPE);
                    temp.box_type = 0;
                    if(box_type_obj != null)
                    {
                        String box_type_str = box_type_obj.toString();
                        try
                        {
                            temp.box_type = (int) Float.parseFloat(box_type_str);
                        }
                        catch(Exception e)
                        {
                            VendingRefillUtil.PrintLog(String.format("!!!ERROR %10s Float.parseFloat(box_type=%s)", temp.ch_name, box_type_str));
                        }
                    }

                    Object box_name_obj = slot_obj.get(JSON_BOX_NAME);
                    // Both a missing BoxName and an empty BoxName leave "UNKNOWN". BoxType and
                    // BoxWeight fall back to 0 when missing or unparsable, using the same
                    // float-then-truncate parsing as mat_id.
                    temp.box_name = "UNKNOWN";
                    if(box_name_obj != null)
                    {
                        String box_name_str = box_name_obj.toString();
                        if(box_name_str.equals("") == false) temp.box_name = box_name_str;
                    }

                    Object box_weight_obj = slot_obj.get(JSON_BOX_WEIGHT);
                    temp.box_weight = 0;
                    if(box_weight_obj != null)
                    {
                        String box_weight_str = box_weight_obj.toString();
                        try
                        {
                            temp.box_weight = (int) Float.parseFloat(box_weight_str);
                        }
                        catch(Exception e)
                        {
                            VendingRefillUtil.PrintLog(String.format("!!!ERROR %10s Float.parseFloat(box_weight=%s)", temp.ch_name, box_weight_str));
                        }
                    }

                    //reset
                    temp.sub_stock_enable = false;
                    temp.group_stock_enable = false;

                    //counting material in a group
                    Integer mat_counting = mat_counting_list.get(temp.mat_id);
                    // Example: slots B1 and B2 with id 101 and slot P1 with id 205 give the counts
                    // {101: 2, 205: 1}.
                    if(mat_counting == null)
                    {
                        mat_counting_list.put(temp.mat_id, 1);
                    }
                    else
                    {
                        mat_counting = mat_counting + 1;
                        mat_counting_list.put(temp.mat_id, mat_counting);
                    }

                    //block sub-stock material list
                    if(Material.HardwareChannelCheckBlockSubStock(temp.mat_id))
                    {
                        // A blocked id is recorded even when it appears only once. The second pass
                        // then marks that single slot as group stock.
                        block_substock_list.put(temp.mat_id, 1);
                    }

                    //add slot to mapping
                    this.mapping.add(temp);
                }
            }
        }

        //add status substock or group
        for(Mapping item : this.mapping)
        {
            //for first stock
            Integer mat_counting = mat_counting_list.get(item.mat_id);
            // Every slot whose mat_id occurs more than once becomes sub-stock. With the counts
            // above, B1 and B2 get sub_stock_enable true and P1 stays false.
            if(mat_counting != null)
            {
                if(mat_counting > 1)
                {
                    //material in a group
                    item.sub_stock_enable = true;
                }
            }

            //for sub-stock in group only first stock
            Integer block_substock = block_substock_list.get(item.mat_id);
            // The block overrides the count. Had id 101 been blocked, B1 and B2 would end with
            // sub_stock_enable false and group_stock_enable true, and GetMaterialList would merge
            // them into one entry.
            if(block_substock != null)
            {
                item.sub_stock_enable = false;
                item.group_stock_enable = true;
            }
        }
    }

    /**
     * Returns "" on success and also when the argument is null, in which case nothing changes.
     * Otherwise it returns PrepareMergeConfig's message and leaves merge_config and mapping
     * unchanged. Channels created by PrepareMergeConfig are saved before the merge runs.
     */
    public String UpdateConfig(Map<String, Object> incoming_config_)
    {
        if(incoming_config_ == null) return "";

        // Only the top level is copied, so the nested slot maps are still the caller's. They are
        // only read here.
        incoming_config = new LinkedHashMap<String, Object>(incoming_config_);
        String errmsg = PrepareMergeConfig(current_config, incoming_config);
        if(errmsg.equals("") == false) return errmsg;

        // current_config is read at this point, so it is the copy PrepareMergeConfig may just have
        // reloaded, which already contains the channels it created.
        merge_config = MergeConfig(current_config, incoming_config);
        InitConfig();
        return "";
    }

    /**
     * Builds a copy by turning the map into JSON with Gson and parsing that text back, so nested
     * slot maps are rebuilt and MergeConfig can edit them without touching the source. A parse
     * failure is logged and yields an empty map.
     */
    private Map<String, Object> CopyConfig(Map<String, Object> config_)
    {
        Map<String, Object> copy_config;
        copy_config = new LinkedHashMap<String, Object>();

        try
        {
            String json_str = new Gson().toJson(config_);
            copy_config = VendingRefillUtil.jsonToMap(json_str);
        }
        catch(JSONException e)
        {
            VendingRefillUtil.PrintLog(String.format("!!!ERROR CopyConfig error='%s'", e.toString()));
        }

        return copy_config;
    }

    /**
     * Checks that each incoming slot's mat_id fits the letter prefix of its channel name, then
     * lists incoming channel names that are absent from merge_config_. Returns the first mismatch
     * as a message, or "" once all slots pass. When either Mapping list is missing, nothing is
     * checked or created.
     */
    public String PrepareMergeConfig(Map<String, Object> merge_config_, Map<String, Object> incoming_config_)
    {
        int add = 0;
        List<String> new_ch_names = new ArrayList<String>();

        List<Object> merge_mapping_obj = merge_config_ == null ? null : (List<Object>) merge_config_.get(JSON_MAPPING);
        List<Object> incoming_mapping_obj = (List<Object>) incoming_config_.get(JSON_MAPPING);
        if(merge_mapping_obj != null && incoming_mapping_obj != null)
        {
            for(Object incoming_slot_obj : incoming_mapping_obj)
            {
                Map<String, Object> incoming_slot_map;
                incoming_slot_map = (Map<String, Object>) incoming_slot_obj;
                if(incoming_slot_map != null)
                {
                    Object incoming_ch_name_obj = incoming_slot_map.get(JSON_CH_NAME);
                    if(incoming_ch_name_obj == null) continue;
                    String incoming_ch_name_str = incoming_ch_name_obj.toString();
                    if(incoming_ch_name_str.equals("???")) continue;

                    Object incoming_mat_id_obj = incoming_slot_map.get(JSON_MAT_ID);
                    if(incoming_mat_id_obj == null) continue;
                    String incoming_mat_id_str = incoming_mat_id_obj.toString();
                    int incoming_mat_id = 0;
                    try
                    {
                        incoming_mat_id = (int) Float.parseFloat(incoming_mat_id_str);
                    }
                    catch(Exception e)
                    {
                    }

                    // The type check runs only for ids above 0. An id of 0, or one that fails to
                    // parse, skips it and still goes on to the existence check.
                    if(incoming_mat_id > 0)
                    {
                        //check incoming_mat_id is matching with incoming_ch_name_str ?

                        String split[] = incoming_ch_name_str.split("(?<=\\D)(?=\\d)");
                        // The regex splits at each point where a non-digit is followed by a digit:
                        // "SODA2" gives ["SODA", "2"] and "B12" gives ["B", "12"]. split[0] is the
                        // prefix compared below.
                        int mat_type = Material.GetMaterialType(incoming_mat_id);

                        if(  split.length >= 1 )
                        {
                            String ch_type = split[0];

                            String mat_name = "unknown";
                            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(incoming_mat_id);
                            if(mat_info != null)
                            {
                                mat_name = mat_info.material_name;
                            }

                            // The message is built before the prefix is known, but it is returned
                            // only when a prefix below rejects the material type.
                            String errmsg = String.format("slot='%s' and 'inventory-code=%s(%s)' are incompatible", incoming_ch_name_str, incoming_mat_id, mat_name);

                            // Each prefix requires one material type: B needs 1, P needs 4, S and
                            // SM need 2, SODA needs 3, T needs 9, C needs 7 and L needs 8. Other
                            // prefixes are not checked, so "X3" with any id passes.
                            if(ch_type.equals("B"))
                            {
                                if(mat_type != 1) return errmsg;
                            }
                            if(ch_type.equals("P"))
                            {
                                if(mat_type != 4) return errmsg;
                            }
                            if(ch_type.equals("S"))
                            {
                                if(mat_type != 2) return errmsg;
                            }
                            if(ch_type.equals("SM"))
                            {
                                if(mat_type != 2) return errmsg;
                            }
                            if(ch_type.equals("SODA"))
                            {
                                if(mat_type != 3) return errmsg;
                            }
                            if(ch_type.equals("T"))
                            {
                                if(mat_type != 9) return errmsg;
                            }
                            if(ch_type.equals("C"))
                            {
                                if(mat_type != 7) return errmsg;
                            }
                            if(ch_type.equals("L"))
                            {
                                if(mat_type != 8) return errmsg;
                            }
                        }
                    }

                    // The match is on the exact channel name string only. The mat_id of the
                    // existing slot plays no part.
                    boolean found = false;
                    for(Object merge_slot_obj : merge_mapping_obj)
                    {
                        Map<String, Object> merge_slot_map;
                        merge_slot_map = (Map<String, Object>) merge_slot_obj;
                        if(merge_slot_map != null)
                        {
                            Object merge_ch_name_obj = merge_slot_map.get(JSON_CH_NAME);
                            if(merge_ch_name_obj == null) continue;
                            String merge_ch_name_str = merge_ch_name_obj.toString();
                            if(merge_ch_name_str.equals(incoming_ch_name_str))
                            {
                                found = true;
                                break;
                            }
                        }
                    }

                    if(found == false)
                    {
                        add ++;
                        // An unknown channel is created with mat_id 0 once every slot has passed
                        // the type check. The incoming mat_id is applied later by MergeConfig,
                        // which only updates slots that already exist.
                        new_ch_names.add(incoming_ch_name_str);

                    }
                }
            }
        }

        // add equals new_ch_names.size(). The loop runs only after every incoming slot has passed
        // the type check, so a rejected slot anywhere in the list prevents all channel creation.
        if(add > 0)
        {
            for(String new_ch_name : new_ch_names)
            {
                DeviceManager.getInstance().getInstanceSetting().getInstanceHW().ChangeCHNametoMatID(0, new_ch_name, who);
                VendingRefillUtil.PrintLog(String.format("Create new ch_name='%s'", new_ch_name));
            }
            // After saving, the profile is re-read so that current_config lists the new channels,
            // which MergeConfig then needs to find them by name.
            DeviceManager.getInstanceHW().Save();
            current_config  = GetCurrentConfig();
        }

        return "";
    }

    /**
     * May return null. See GetConfig.
     */
    public Map<String, Object>  GetCurrentConfig()
    {
        return GetConfig(VENDING_PROFILE_FILEPATH);
    }

    /**
     * Returns null, after logging, in three cases: the file is missing, it reads as null or empty
     * text, or VendingRefillUtil.jsonToMap throws JSONException.
     */
    public Map<String, Object>  GetConfig(String filepath)
    {
        if(VendingRefillUtil.CheckFile(filepath) == false)
        {
            VendingRefillUtil.PrintLog(String.format("json file (%s) is not exist." ,filepath));
            return null;
        }

        String json_str = VendingRefillUtil.ReadFile(filepath);
        if(json_str == null || json_str.equals(""))
        {
            VendingRefillUtil.PrintLog(String.format("json file (%s) can not read." ,filepath));
            return null;
        }

        Map<String, Object> mat_config = null;
        try {
            mat_config = VendingRefillUtil.jsonToMap(json_str);
        }
        catch (JSONException e)
        {
            VendingRefillUtil.PrintLog(String.format("json file (%s) jsonToMap error='%s'" ,filepath, e.toString()));
            return null;
        }

        return mat_config;
    }

    //from config -> package channel (material) for UI
    public ArrayList<VendingRefillMaterial> GetMaterialList()
    {
        // Builds one entry per mapping slot, except that slots marked group_stock_enable are
        // folded into the first earlier entry with the same mat_id. Entries are then filtered, put
        // into buckets by channel prefix, sorted within each bucket, and concatenated in bucket
        // order. material_hide collects entries that are left out of the returned list.
        final ArrayList<VendingRefillMaterial> prepare_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> material_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> material_hide = new ArrayList<VendingRefillMaterial>();

        for(Mapping slotcfg : mapping)
        {
            VendingRefillMaterial mat_found = null;
            // Linear search that takes the first prepared entry with the same mat_id. A group slot
            // is therefore folded into whichever entry was created first for that id.
            for(VendingRefillMaterial mat : prepare_list)
            {
                if(mat.mat_id == slotcfg.mat_id)
                {
                    mat_found = mat;
                    break;
                }
            }

            // A new entry is made when no entry has this id yet, or when this slot is not group
            // stock. Sub-stock slots that share an id each get their own entry.
            if(mat_found == null || (mat_found != null && slotcfg.group_stock_enable == false))
            {
                VendingRefillMaterial mat = new VendingRefillMaterial();
                mat.state = 0;
                mat.ch_name = slotcfg.ch_name;
                mat.mat_id = slotcfg.mat_id;
                mat.mat_type = mat.GetMaterialType_byMatID(mat.mat_id);
                mat.sub_stock_enable = slotcfg.sub_stock_enable;
                mat.mat_code = DeviceManager.getInstanceHW().GetMaterialCodeFromConfig(slotcfg.ch_name);
                mat.mat_name = DeviceManager.getInstanceHW().GetMaterialNameFromConfig(slotcfg.ch_name);
                mat.refill_per_step = DeviceManager.getInstanceHW().GetRefillPerStepFromConfig(slotcfg.ch_name);

                // Hardware config is tried first. If it gives 0, the default from
                // VendingRefillMaterial.GetDefaultRefillPerStep is used instead.
                if(mat.refill_per_step == 0.0f)
                {
                    mat.refill_per_step = VendingRefillMaterial.GetDefaultRefillPerStep(mat.ch_name, mat.mat_id);
                }

                mat.incoming_mat_code = "";
                mat.incoming_mat_name = "";
                mat.option = "machine";
                mat.is_refill_order = false;

                // The slot's MaterialCode is used only when the hardware config has no code for
                // the channel. The recipe's RefillValuePerStep applies only if the default above
                // was also 0.
                if(mat.mat_code.equals(""))
                {
                    if(!slotcfg.mat_code.equals(""))
                    {
                        mat.mat_code = slotcfg.mat_code;
                        MaterialCode material_code = Recipe.getInstance().GetMaterial().GetMaterialCodeFromRecipe(mat.mat_id, mat.mat_code);
                        if(material_code != null)
                        {
                            if(mat.refill_per_step == 0.0f) mat.refill_per_step = material_code.RefillValuePerStep;
                        }
                    }
                }

                if(mat.mat_name.equals(""))
                {
                    Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat.mat_id);
                    if(mat_info != null)
                    {
                        // Language index 0 selects materialOtherName, and any other index selects
                        // material_name. Both are used only when the hardware config has no name.
                        if(DeviceManager.getInstanceLanguage().GetCurrentLanguageIndex() == 0)
                        {
                            mat.mat_name = mat_info.materialOtherName;
                        }
                        else
                        {
                            mat.mat_name = mat_info.material_name;
                        }
                    }
                }

                mat.box_default = false;
                mat.box_type = DeviceManager.getInstanceHW().GetBoxTypeFromConfig(slotcfg.ch_name);
                mat.box_name = DeviceManager.getInstanceHW().GetBoxNameFromConfig(slotcfg.ch_name);
                mat.box_weight = DeviceManager.getInstanceHW().GetBoxWeightFromConfig(slotcfg.ch_name);

                // A box type of 0 from hardware config means none is set. In that case type, name
                // and weight are all replaced by the VendingRefillBoxInfo defaults for this
                // channel name, and box_default records that this happened.
                if(mat.box_type == 0)
                {
                    mat.box_default = true;
                    mat.box_type = VendingRefillBoxInfo.GetBoxType_Default(slotcfg.ch_name);
                    mat.box_name = VendingRefillBoxInfo.GetBoxName(mat.box_type);
                    mat.box_weight = VendingRefillBoxInfo.GetBoxWeight(mat.box_type);
                }

                mat.ch_name_list = new ArrayList<String>();
                mat.ch_name_list.add(mat.ch_name);

                // Remain figures start at zero here. GetMaterialList_WithRemain fills volume and
                // the remain fields from MaterialInfo.
                mat.sub_stock_index = 0;
                mat.volume = 0.0f;
                mat.remain_option = 0.0f;
                mat.remain_machine = 0.0f;
                mat.remain_and_box = 0.0f;
                mat.begin_zero = false;
                mat.ch_name_changed = false;
                mat.old_mat_id = 0;
                mat.old_mat_code = "";
                mat.old_mat_name = "";

                prepare_list.add(mat);
            }
            else
            if(mat_found != null && slotcfg.group_stock_enable)
            {
                //add ch_name to list
                mat_found.ch_name_list.add(slotcfg.ch_name);
                // The list is sorted again and the joined text rebuilt after each added channel.
                // Example: group slots arriving as B3 and then B1 end with ch_name "B1,B3" if
                // CompareHardwareChannelName places B1 first.
                Collections.sort(mat_found.ch_name_list, new Comparator<String>()
                {
                    @Override
                    public int compare(String lhs, String rhs)
                    {
                        return HardwareChannel.CompareHardwareChannelName(lhs, rhs);
                    }
                });

                //update all channel text concat
                String all_channel = "";
                for(String temp : mat_found.ch_name_list)
                {
                    if(all_channel.equals(""))
                    {
                        all_channel = all_channel + temp;
                    }
                    else
                    {
                        all_channel = all_channel + "," + temp;
                    }
                }
                mat_found.ch_name = all_channel; //replace with all channel text

            }
            else
            {
                VendingRefillUtil.PrintLog(String.format("!!!ERROR slotcfg ch_name=%s mat-id=%d sub_stock_enable=%s, group_stock_enable=%s",
                        slotcfg.ch_name, slotcfg.mat_id, slotcfg.sub_stock_enable, slotcfg.group_stock_enable));

            }
        }

        // Bucket order sets the screen order: B, P, S, SM, SODA, T, C, L, then every other prefix.
        final ArrayList<VendingRefillMaterial> B_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> P_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> S_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> SM_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> SODA_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> T_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> C_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> L_list = new ArrayList<VendingRefillMaterial>();
        final ArrayList<VendingRefillMaterial> other_list = new ArrayList<VendingRefillMaterial>();

        for(VendingRefillMaterial item : prepare_list)
        {
            // Only ids accepted by Material.IsMaterial or Material.IsEquipment, or id 0 (for
            // example a channel just created by PrepareMergeConfig), are kept. Any other id is
            // dropped here and is not even added to material_hide.
            if(Material.IsMaterial(item.GetMaterialID()))
            {
                //
            }
            else
            if(Material.IsEquipment(item.GetMaterialID()))
            {
                //
            }
            else
            if(item.GetMaterialID() == 0)
            {
                //
            }
            else
            {
                continue; //material is hide
            }

            // Same prefix split as in PrepareMergeConfig. The built-in "W" entry has prefix "W",
            // so it ends up in other_list.
            String split[] = item.GetChannelName(false).split("(?<=\\D)(?=\\d)");
            if(  split.length >= 1 )
            {
                String type = split[0];
                if(type.equals("???"))
                {
                    // Prefixes "???" and "ICE" are excluded from the result, and so is a name with
                    // no split pieces.
                    material_hide.add(item); //ch_name is hide
                }
                else
                if(type.equals("ICE"))
                {
                    material_hide.add(item); //ch_name is hide
                }
                else
                if(type.equals("B"))
                {
                    B_list.add(item);
                }
                else
                if(type.equals("P"))
                {
                    P_list.add(item);
                }
                else
                if(type.equals("S"))
                {
                    S_list.add(item);
                }
                else
                if(type.equals("SM"))
                {
                    SM_list.add(item);
                }
                else
                if(type.equals("SODA"))
                {
                    SODA_list.add(item);
                }
                else
                if(type.equals("T"))
                {
                    T_list.add(item);
                }
                else
                if(type.equals("C"))
                {
                    C_list.add(item);
                }
                else
                if(type.equals("L"))
                {
                    L_list.add(item);
                }
                else
                {
                    other_list.add(item);
                }
            }
            else
            {
                material_hide.add(item); //ch_name is hide
            }
        }

        // Each bucket is sorted by channel name using HardwareChannel.CompareHardwareChannelName.
        // Grouped entries are compared by their joined text, such as "B1,B3".
        Collections.sort(B_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(P_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(S_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(SM_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(SODA_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(T_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(C_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });
        Collections.sort(L_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });

        Collections.sort(other_list, new Comparator<VendingRefillMaterial>() {
            @Override
            public int compare(VendingRefillMaterial lhs, VendingRefillMaterial rhs) {
                String left = lhs.GetChannelName(false);
                String right = rhs.GetChannelName(false);
                return HardwareChannel.CompareHardwareChannelName(left, right);
            }
        });

        // material_list receives the buckets one after another, so sorting applies only within a
        // bucket.
        for(VendingRefillMaterial item : B_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : P_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : S_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : SM_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : SODA_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : T_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : C_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : L_list)
        {
            material_list.add(item);
        }
        for(VendingRefillMaterial item : other_list)
        {
            material_list.add(item);
        }
        return material_list;
    }

    //from config -> package channel (material) for UI and add remaining
    public ArrayList<VendingRefillMaterial> GetMaterialList_WithRemain()
    {
        // GetMaterialList runs first. The remains are then read from recipe and hardware data
        // after VendingRefillUtil.ReloadMaterialRemain(false).
        ArrayList<VendingRefillMaterial> material_list = GetMaterialList();

        VendingRefillUtil.ReloadMaterialRemain(false);
        ArrayList<MaterialInfo> mat_info_list = MaterialInfo.GetMaterialInfoList();

        for(VendingRefillMaterial item : material_list)
        {
            // Matching uses the exact whole ch_name. A grouped entry "B1,B3" matches only a
            // MaterialInfo whose joined name lists the same channels in the same sorted order.
            // When several match, the last one wins, and an entry with no match keeps the zeros
            // from GetMaterialList.
            String current_ch_name = item.ch_name;
              for( MaterialInfo mat_info : mat_info_list)
              {
                  if(current_ch_name.equals(mat_info.ch_name))
                  {
                        item.sub_stock_index = mat_info.sub_stock_index;
                        item.volume = mat_info.remain;
                        item.remain_option = mat_info.remain;
                        item.remain_machine = mat_info.remain;
                        // remain_and_box is kept at 0 even when a match is found.
                        item.remain_and_box = 0;
                  }
              }
        }
        return material_list;
    }

    /**
     * Returns a copy of current_config with TAG and Comment1 replaced, and with mat_id and, when
     * given, MaterialCode updated on each existing slot that an incoming slot names. Keys not
     * named here are kept from current_config. Incoming slots whose channel is not found are
     * ignored.
     */
    private Map<String, Object> MergeConfig(Map<String, Object> current_config_, Map<String, Object> incoming_config_)
    {
        //start with current
        Map<String, Object> merge_config_ = CopyConfig(current_config_);
        String incoming_mat_code_str;

        //replace tag
        Object incoming_tag_obj = incoming_config_.get(JSON_TAG);
        String incoming_tag_str = "-";
        if(incoming_tag_obj != null) incoming_tag_str = incoming_tag_obj.toString();
        // An absent TAG or Comment1 in the incoming map is written as "-", replacing any value
        // current_config held.
        merge_config_.put(JSON_TAG, incoming_tag_str);

        //replace detail
        Object incoming_detail_obj = incoming_config_.get(JSON_COMMENT1);
        String incoming_detail_str = "-";
        if(incoming_detail_obj != null) incoming_detail_str = incoming_detail_obj.toString();
        merge_config_.put(JSON_COMMENT1, incoming_detail_str);

        List<Object> merge_mapping_obj = (List<Object>) merge_config_.get(JSON_MAPPING);
        List<Object> incoming_mapping_obj = (List<Object>) incoming_config_.get(JSON_MAPPING);
        if(merge_mapping_obj != null && incoming_mapping_obj != null)
        {
            for(Object incoming_slot_obj : incoming_mapping_obj)
            {
                Map<String, Object> incoming_slot_map;
                incoming_slot_map = (Map<String, Object>) incoming_slot_obj;
                if(incoming_slot_map != null)
                {
                    Object incoming_ch_name_obj = incoming_slot_map.get(JSON_CH_NAME);
                    if(incoming_ch_name_obj == null) continue;
                    String incoming_ch_name_str = incoming_ch_name_obj.toString();
                    // These are the same skip rules as PrepareMergeConfig, but there is no mat_id
                    // > 0 check. Text that does not parse is written below as 0.
                    if(incoming_ch_name_str.equals("???")) continue;

                    Object incoming_mat_id_obj = incoming_slot_map.get(JSON_MAT_ID);
                    if(incoming_mat_id_obj == null) continue;
                    String incoming_mat_id_str = incoming_mat_id_obj.toString();
                    int incoming_mat_id = 0;
                    try
                    {
                       incoming_mat_id = (int) Float.parseFloat(incoming_mat_id_str);
                    }
                    catch(Exception e)
                    {
                    }

                    Object incoming_mat_code_obj = incoming_slot_map.get(JSON_MATERIAL_CODE);
                    incoming_mat_code_str = "";
                    if(incoming_mat_code_obj != null)
                    {
                        incoming_mat_code_str = incoming_mat_code_obj.toString();
                    }

                    // Only the first slot with a matching name is changed. The break leaves later
                    // duplicates untouched.
                    for(Object merge_slot_obj : merge_mapping_obj)
                    {
                        Map<String, Object> merge_slot_map;
                        merge_slot_map = (Map<String, Object>) merge_slot_obj;
                        if(merge_slot_map != null)
                        {
                            Object merge_ch_name_obj = merge_slot_map.get(JSON_CH_NAME);
                            if(merge_ch_name_obj == null) continue;
                            String merge_ch_name_str = merge_ch_name_obj.toString();
                            if(merge_ch_name_str.equals(incoming_ch_name_str))
                            {
                                //replace value
                                merge_slot_map.put(JSON_CH_NAME, incoming_ch_name_str);
                                // mat_id is stored as an int, whatever number type it had after
                                // CopyConfig.
                                merge_slot_map.put(JSON_MAT_ID, incoming_mat_id);

                                // An empty or missing incoming MaterialCode keeps the existing
                                // code.
                                if(incoming_mat_code_str.equals("") == false)
                                {
                                    merge_slot_map.put(JSON_MATERIAL_CODE, incoming_mat_code_str);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        return merge_config_;
    }

    /**
     * Writes merge_config to the temporary file. ReferenceId and Timestamp are placed first, and
     * ref and the current local time replace any earlier values.
     */
    public void WriteConfig(String ref)
    {
        String filepath = TEMP_VENDING_PROFILE_FILEPATH;

        // The copy means the removals and reordering do not touch merge_config.
        Map<String, Object> temp1 = CopyConfig(merge_config);
        temp1.remove(JSON_REFERENCE_ID);
        temp1.remove(JSON_TIMESTAMP);

        // LinkedHashMap keeps insertion order. Putting ReferenceId and Timestamp before putAll
        // places them at the top of the JSON, and since temp1 no longer holds those keys, putAll
        // cannot overwrite them.
        Map<String, Object> temp2 = new LinkedHashMap<String, Object>();
        // Day-month-year with a 24-hour clock, in the device's default time zone.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String time_str = df.format(Calendar.getInstance().getTime());
        temp2.put(JSON_REFERENCE_ID, ref);
        temp2.put(JSON_TIMESTAMP, time_str);
        temp2.putAll(temp1);

        // Gson writes compact JSON first. Parsing that text and writing it again through a
        // pretty-printing Gson gives indented output.
        String tmp = new Gson().toJson(temp2);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonParser jp = new JsonParser();
        JsonElement je = jp.parse(tmp);
        String tmp2 = gson.toJson(je);
        VendingRefillUtil.WriteFile(filepath, tmp2);
    }

    /**
     * For each material with state 1, sends its incoming code, name and refill step to every
     * channel in ch_name_list, so a grouped entry updates all its channels. The hardware config is
     * saved once if any channel reported a change.
     */
    public static void UpdateMaterialDetail(ArrayList<VendingRefillMaterial> material_list)
    {
        boolean need_save = false;
        for(VendingRefillMaterial material : material_list)
        {
            if(material.state == 1)
            {
                for(String ch : material.ch_name_list)
                {
                    // The refill step is cast to int and truncated, so 2.9 becomes 2.
                    boolean is_update = DeviceManager.getInstanceHW().UpdateMaterialDetailFromConfig(ch, material.incoming_mat_code, material.incoming_mat_name, (int) material.incoming_refill_per_step);
                    if(is_update)
                    {
                        VendingRefillUtil.PrintLog(String.format("UpdateMaterialDetailFromConfig: %s %s %s %s", ch, material.incoming_mat_code, material.incoming_mat_name, (int)material.incoming_refill_per_step));
                        need_save = true;
                    }
                }
            }
        }

        if(need_save)
        {
            DeviceManager.getInstanceHW().Save();
            // Pauses through VendingRefillUtil.Sleep(1000) after the save, before returning.
            VendingRefillUtil.Sleep(1000);
        }
    }

    /**
     * Per-channel snapshot of a recipe material, which GetMaterialList_WithRemain matches to UI
     * entries by ch_name.
     */
    public static class MaterialInfo
    {
        int mat_id;
        String ch_name = "";
        float remain;
        int sub_stock_index;
        boolean sub_stock_enable;
        /**
         * Set only for sub-stock channels. Null for the other kinds of entry.
         */
        HardwareChannel.mapping hw_map;

        /**
         * Copies only the id and the sub-stock flag. Callers set ch_name, remain and, for
         * sub-stock, the index and mapping.
         */
        public MaterialInfo(Material.materialInfo mat_info)
        {
            this.mat_id = mat_info.getID();
            this.remain = 0.0f;
            this.sub_stock_enable = mat_info.sub_stock_enable;
            this.sub_stock_index = 0;
            this.hw_map = null;
        }

        public void PrintDebug()
        {
            VendingRefillUtil.PrintLog(String.format("%10s: %6d %7s sub_stock=%s(%s) hw_map=%s",
                    ch_name,  mat_id,remain, sub_stock_enable, sub_stock_index, hw_map==null?"null":"ok"));
        }

        /**
         * Walks every recipe material by index, skips null ones, and flattens the per-channel
         * entries of each into one list.
         */
        public static ArrayList<MaterialInfo> GetMaterialInfoList()
        {
            ArrayList<MaterialInfo> mat_info_list = new ArrayList<MaterialInfo>();
            for(int i=0; i<Recipe.getInstance().GetMaterial().getSize(); i++)
            {
                Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().getData(i);
                if(mat_info != null)
                {
                    ArrayList<MaterialInfo> temp_list = GetHardwareChannelInfo(mat_info);
                    for(MaterialInfo temp : temp_list)
                    {
                        mat_info_list.add(temp);
                    }
                }
            }

            return mat_info_list;
        }

        /**
         * Returns one entry for type 5 (named "W", the same name as InitConfig's built-in slot)
         * and one entry named "ERR1" when hwCh is null. Otherwise it returns one entry per channel
         * for sub-stock materials, and one joined entry for the rest.
         */
        private static ArrayList<MaterialInfo> GetHardwareChannelInfo(Material.materialInfo mat_info)
        {
            int mat_type = Material.GetMaterialType(mat_info.getID());

            ArrayList<MaterialInfo> mat_info_list = new ArrayList<MaterialInfo>();
            if(mat_type == 5)
            {
                MaterialInfo temp = new MaterialInfo(mat_info);
                temp.ch_name = "W";
                temp.remain = mat_info.Remaining;
                mat_info_list.add(temp);
                return mat_info_list;
            }

            // The "ERR1" entry carries 0 remain.
            if(mat_info.hwCh == null)
            {
                MaterialInfo temp = new MaterialInfo(mat_info);
                temp.ch_name = "ERR1";
                temp.remain = 0.0f;
                mat_info_list.add(temp);
                return mat_info_list;
            }

            // Each sub-stock channel reports its own RemainingValue and its position in hwCh.
            // Channels with a null mapping or a null name are skipped, but they still advance i.
            if(mat_info.sub_stock_enable)
            {
                for(int i=0; i<mat_info.hwCh.length; i++)
                {
                    HardwareChannel.mapping hw_map = mat_info.GetHardwareChannel(i);
                    if(hw_map == null) continue;

                    String ch_name = hw_map.GetName();
                    if(ch_name == null) continue;

                    MaterialInfo temp = new MaterialInfo(mat_info);
                    temp.ch_name = ch_name;
                    temp.remain =  hw_map.RemainingValue;
                    temp.sub_stock_index = i;
                    temp.hw_map = hw_map;

                    mat_info_list.add(temp);
                }
            }
            else
            {
                // Non-sub-stock channels are sorted and joined the same way as group entries in
                // GetMaterialList, for example "B1,B3", so the two names can match. The
                // material-wide Remaining is used.
                ArrayList<String> ch_list = new ArrayList<String>();
                for(int i=0; i<mat_info.hwCh.length; i++)
                {
                    HardwareChannel.mapping hw_map = mat_info.GetHardwareChannel(i);
                    if(hw_map == null) continue;
                    String ch_name = hw_map.GetName();
                    if(ch_name == null) continue;
                    ch_list.add(String.format("%s", ch_name));
                }

                Collections.sort(ch_list, new Comparator<String>()
                {
                    @Override
                    public int compare(String lhs, String rhs)
                    {
                        return HardwareChannel.CompareHardwareChannelName(lhs, rhs);
                    }
                });

                // A material whose channels all have null mappings or null names produces no
                // entry.
                if(ch_list.size() > 0)
                {
                    String all_channel = "";
                    for(String temp : ch_list)
                    {
                        if(all_channel.equals(""))
                        {
                            all_channel = all_channel + temp;
                        }
                        else
                        {
                            all_channel = all_channel + "," + temp;
                        }
                    }

                    MaterialInfo temp = new MaterialInfo(mat_info);
                    temp.ch_name = all_channel;
                    temp.remain = mat_info.Remaining;
                    mat_info_list.add(temp);
                }
            }

            return mat_info_list;
        }
    }

    /**
     * One parsed slot of the profile. It is non-static, so every instance belongs to an enclosing
     * VendingRefillMaterialConfig.
     */
    public class Mapping
    {
        String ch_name;
        int mat_id;
        String mat_code; //MaterialCode
        int box_type;
        String box_name;
        int box_weight;
        boolean sub_stock_enable;
        /**
         * These two flags are set only by InitConfig's second pass. GetMaterialList copies
         * sub_stock_enable into its entries and uses group_stock_enable to decide which slots to
         * merge.
         */
        boolean group_stock_enable;
    }
}
