package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;

public class CoffeeControl implements ParserCallback.SerialReturn {
    public boolean ignore_ice_error;
    public boolean ignore_tower_error;
    public boolean ignore_coffee_error;
    private boolean espresso_water_30ml;
    private int espresso_water_record;
    private int water_clean_smd;
    public boolean BrewWithOrderClean;

    /**
     * These are static, so every CoffeeControl instance shares them. The cup, pause-cup and no-cup
     * paths write them. The blender path reads them, and the espresso and leaves logs read
     * save_mat_cup.
     */
    public static HardwareChannel.mapping save_hw_cup;
    public static Material.materialInfo save_mat_cup;
    public int save_arm_id_last_match;

    /**
     * Bounds every armN loop. While it is 0, those loops do nothing, arm_id stays 0, and a cup
     * step returns -10 unless the toggle path picks an arm.
     */
    private int ARM_MODEL_MAX = 0;

    private boolean pack_protect_door;

    public int grinder_time_override;
    private  boolean clean_with_101_flag;
    private boolean clean_with_102_flag;
    private boolean __have_pay_lid_order;
    private int __channel_lid_last_pay;
    private int __count_up_retry_lid;
    private int last_slot_release_cup;

    private String save_model_cfg = "";
    public byte[] dat_cover_for_retry;
    public int count_down_for_fail_cup;
    private int SaveLastArmIDUse;
    private int mat_id_cup_from_run_order_cup;
    private int ch_id_cup_from_run_order_cup;

    /**
     * Fixed 60-byte packet buffer. Only the first len bytes are valid, and len must stay at or
     * below 60. The largest payload packed here is 10 bytes.
     */
    public class order_buffer {
        public byte[] data;
        public int len;

        public order_buffer () {
            this.data = new byte[60];
        }

        /**
         * Hex of the first len bytes only. A len above 60 would throw on the copy.
         */
        public String getByte () {
            byte[] out = new byte[this.len];
            System.arraycopy(this.data, 0, out, 0, this.len);
            return common.bytesToHexWith(out);
        }
    }

    /**
     * Packs one recipe step into data_orders starting at __index and returns how many buffers it
     * filled. 1 means only data_orders[__index]. 3 means __index, __index + 1 and __index + 2, for
     * a dose, grind and brew sequence. 0 means nothing usable was packed: the step is skipped, a
     * mode is not handled, or an exception was caught. -1 means there is no channel and non-stop
     * brew is off. -10 means no cup arm is free. -11 means the lid channel is unavailable. On 0
     * and negative returns, bytes may already sit in the buffer while len is left unchanged, so
     * only len marks the valid data.
     */
    private int PackPayLoad (CoffeeControl.order_buffer[] data_orders, int __index, Recipe.recipeList rpl, Recipe.recipes rp) {

        int index_out_buff = 0;;

        int value = 0;
        int sub_value = 0;

        Log.v("CFE-SMD", "INDEX=" + __index + " ");
        try {

            if (Material.IsMaterialID_PROTECT(rpl.materialPathID)) {
                this.pack_protect_door = false;
                common.shortToByteArray((int)65535, data_orders[__index].data, index_out_buff);
                index_out_buff += 2;
                data_orders[__index].len = index_out_buff;
                LogMachine.getInstance().AddLog("CFE-SMD", "Protect turn-on");
                return 1;
            }

            if (Material.IsMaterialID_ORDER_ICE_THRESHOLD(rpl.materialPathID)) {
                if (DeviceManager.enable_ice_smd_threshold) {
                    common.shortToByteArray(75, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    // This clamps the recipe field itself, so a negative cold value stays 0 on rpl
                    // after this call.
                    if (rpl.waterCold < 0) {
                        rpl.waterCold = 0;
                    }
                    common.shortToByteArray(rpl.waterCold, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    data_orders[__index].len = index_out_buff;
                    LogMachine.getInstance().AddLog("CFE-SMD", "ICE threshold =" + rpl.powderTime + "% = " + rpl.waterCold);
                    return 1;
                }
            }

            // When the feature flag is off, the method does not return here. The step falls
            // through to the ordinary material lookup below. The ice threshold and whipper checks
            // behave the same way.
            if (Material.IsMaterialID_ORDER_ESP_TIME_CHECK(rpl.materialPathID)) {
                if (DeviceManager.enable_espresso_time_can_fail) {
                    common.shortToByteArray((int) HardwareChannel.CHECK_ESPRESSO_TIME_CHANNEL, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    // The stored value is sent divided by 10 in one 16-bit field. The default 8000
                    // goes out as 800. Stored values up to 655359 fit.
                    int esp_str_cut = common.LoadKeyInt("/cfg/espresso_time_to_disable", 8000);
                    int esp_str_cut_msec = esp_str_cut / 10;

                    common.shortToByteArray((int) esp_str_cut_msec, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    // Fixed third field of the time-check payload. It is not configurable here.
                    common.shortToByteArray((int) 12000, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    data_orders[__index].len = index_out_buff;
                    LogMachine.getInstance().AddLog("CFE-SMD", "ESP CHK TIME=" + esp_str_cut);
                    return 1;
                }
            }

            if (Material.IsMaterialID_ORDER_WHIPPER_CHECK(rpl.materialPathID)) {
                if (DeviceManager.enable_hardware_gen3)
                {
                    this.pack_protect_door = false;
                    common.shortToByteArray((int) 252, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    common.shortToByteArray(400, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    common.shortToByteArray(400, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    common.shortToByteArray(400, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    data_orders[__index].len = index_out_buff;
                    LogMachine.getInstance().AddLog("CFE-SMD", "Protect turn-on");
                    return 1;
                }
            }

            if (Material.IsMaterialID_ICE_PAY(rpl.materialPathID)) {
                common.shortToByteArray((int)HardwareChannel.ICE_CHANNEL_PAY_TO_CUP, data_orders[__index].data, index_out_buff);
                index_out_buff += 2;
                data_orders[__index].len = index_out_buff;
                LogMachine.getInstance().AddLog("CFE-SMD", "ICE pay=" + HardwareChannel.ICE_CHANNEL_PAY_TO_CUP);
                return 1;
            }

            if (Material.IsMaterialID_CUPDoor(rpl.materialPathID)) {
                common.shortToByteArray((int)65501, data_orders[__index].data, index_out_buff);
                index_out_buff += 2;
                // Door commands carry one fixed 0xff byte after the code.
                data_orders[__index].data[index_out_buff] = ((byte) 0xff);
                index_out_buff += 1;

                if (rpl.StringParam != null) {
                    String mod = common.get_config_data(rpl.StringParam, "release");
                    mod.contains("true");
                }

                data_orders[__index].len = index_out_buff;
                LogMachine.getInstance().AddLog("CFE-SMD", "DoorCUP=" + 65501);
                return 1;
            }

            if (Material.IsMaterialID_LIDDoor(rpl.materialPathID)) {
                common.shortToByteArray((int)65502, data_orders[__index].data, index_out_buff);
                index_out_buff += 2;
                data_orders[__index].data[index_out_buff] = ((byte) 0xff);
                index_out_buff += 1;
                // UV on-time comes from "lid_uv_ontime" with a default of 5. It is sent in one
                // byte, so values over 255 keep only their low 8 bits.
                int uv_time = 5;
                uv_time = common.LoadKeyInt("lid_uv_ontime", 5);
                data_orders[__index].data[index_out_buff] = (byte) uv_time;
                index_out_buff += 1;
                data_orders[__index].len = index_out_buff;
                LogMachine.getInstance().AddLog("CFE-SMD", "DoorLID=" + 65502 + "uv=" + uv_time);
                return 1;
            }

            if (Material.IsMaterialID_NO_CUP(rpl.materialPathID)) {
                common.shortToByteArray((int) HardwareChannel.MACHINE_CHANNEL_NO_CUP, data_orders[__index].data, index_out_buff);
                index_out_buff += 2;

                // "override-arm" containing "1" together with a positive "armid" replaces the last
                // cup arm. Otherwise the last cup arm is reused.
                String temp = common.get_config_data(rpl.StringParam, "override-arm");
                int armid_to_use = common.get_config_data_int(rpl.StringParam, "armid", 0);

                int arm_id = 0;
                arm_id = GetLastCupArmID();
                if (temp.contains("1")) {
                    if (armid_to_use > 0) {
                        LogMachine.getInstance().AddLog("CFE-SMD", "arm override =" + arm_id);
                        arm_id = armid_to_use;
                    }
                }

                int mat_id = DeviceManager.getInstanceHW().GetMatIDFromArmID(arm_id);

                LogMachine.getInstance().AddLog("CFE-SMD", "arm override =" + arm_id);
                // The static cup material is refreshed from the chosen arm, so later blender steps
                // read this arm's parameters.
                save_mat_cup = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                data_orders[__index].data[index_out_buff] = (byte) arm_id;
                index_out_buff += 1;

                OverrideArmID(arm_id);

                data_orders[__index].data[index_out_buff] = (byte) 1;
                index_out_buff += 1;

                data_orders[__index].data[index_out_buff] = (byte) 30;
                index_out_buff += 1;

                data_orders[__index].len = index_out_buff;

                LogMachine.getInstance().AddLog("CFE-SMD", "NO-CUP idx= " + __index + " Matid=" + rpl.materialPathID + " hw_map = nocup ch-id=" + HardwareChannel.MACHINE_CHANNEL_NO_CUP + " Int1=" + arm_id);
                return 1;
            }

            // The clean steps are packed only on this model. On other models the clean material
            // IDs fall through to the generic channel lookup.
            if (DeviceManager.model_mark4_gen3) {

                if (Material.IsMaterialID_CleanV1(rpl.materialPathID)) {
                    common.shortToByteArray((int) HardwareChannel.BLENDER_AND_CLEAN, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    common.shortToByteArray(rpl.wateryield, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    // stirtime is sent divided by 10 in a single byte. 150 becomes 15. Results
                    // above 255 keep only their low 8 bits, so stirtime must stay below 2560. The
                    // same rule holds wherever stirtime / 10 is written.
                    data_orders[__index].data[index_out_buff] = (byte) (rpl.stirtime / 10);
                    index_out_buff += 1;
                    // Firmware reporting 5046 or later also gets the blender type. The payload
                    // then grows from 5 to 6 bytes.
                    if (get_check_version_4digit() >= 5046)
                    {
                        data_orders[__index].data[index_out_buff] = (byte) rpl.blenderType;
                        index_out_buff += 1;
                    }
                    data_orders[__index].len = index_out_buff;
                    Recipe.getInstance().GetMaterial().AddWasteRecord(rpl.wateryield, "Order");
                    if (!DeviceManager.enable_water_stock_use_flow) {
                        // Water stock is charged with 15% on top of the yield. A yield of 200
                        // records 230.0. This is skipped when stock is tracked by flow instead.
                        Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(Recipe.getInstance().GetMaterial().GetMaterialWater(), (float) rpl.wateryield + (float) (rpl.wateryield * 0.15));
                    }
                    LogMachine.getInstance().AddLog("CFE-SMD", "Clean water " + rpl.wateryield + " sec=" + rpl.stirtime / 10);

                    // water_clean_smd and BrewWithOrderClean are only ever set here and in the V2
                    // clean path, never cleared.
                    this.water_clean_smd = rpl.wateryield;

                    this.BrewWithOrderClean = true;

                    return 1;
                }

                if (Material.IsMaterialID_CleanV2(rpl.materialPathID)) {

                    String print_out = "";
                    CleanProfile cln_pf = new CleanProfile(rpl.StringParam);
                    common.shortToByteArray((int) HardwareChannel.BLENDER_AND_CLEAN_V2, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    LogMachine.getInstance().LogMon("CFE-SMD", "Clean V2 mode" + cln_pf.CleanHotWaterMode);
                    data_orders[__index].data[index_out_buff] = (byte) cln_pf.CleanHotWaterMode;
                    index_out_buff += 1;
                    // Exactly six bytes are read, so a profile array must hold at least 6 entries.
                    // The payload is 2 + 1 + 6 = 9 bytes.
                    if (cln_pf.CleanHotWater_ml != null) {
                        for (int v = 0; v < 6; v++) {
                            data_orders[__index].data[index_out_buff] = (byte) cln_pf.CleanHotWater_ml[v];
                            index_out_buff += 1;
                            print_out += (cln_pf.CleanHotWater_ml[v] + " ,");
                            LogMachine.getInstance().LogMon("CFE-SMD", "Water " + v + "=" + cln_pf.CleanHotWater_ml[v]);
                        }
                    } else {
                        // With no per-stage volumes, all six stages get 30. The defaults are
                        // stored back on the profile object.
                        cln_pf.CleanHotWater_ml = new int[6];
                        for (int v = 0; v < 6; v++) {
                            cln_pf.CleanHotWater_ml[v] = 30;
                            data_orders[__index].data[index_out_buff] = (byte) cln_pf.CleanHotWater_ml[v];
                            index_out_buff += 1;
                            print_out += (cln_pf.CleanHotWater_ml[v] + " ,");
                            LogMachine.getInstance().LogMon("CFE-SMD", "Water-" + v + "=" + cln_pf.CleanHotWater_ml[v]);
                        }
                    }

                    data_orders[__index].len = index_out_buff;
                    // V2 clean records waste only. Water stock is not charged here as it is in V1.
                    Recipe.getInstance().GetMaterial().AddWasteRecord(rpl.wateryield, "Order");
                    boolean flag = DeviceManager.enable_water_stock_use_flow;
                    LogMachine.getInstance().AddLog("CFE-SMD", "CleanV2 water mode" + cln_pf.CleanHotWaterMode + " pm=[" + rpl.StringParam + "]");
                    this.water_clean_smd = rpl.wateryield;
                    this.BrewWithOrderClean = true;
                    return 1;
                }
            }

            // Every step that did not return above is resolved through its material's hardware
            // channel mapping.
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rpl.materialPathID);
            HardwareChannel.mapping hw_map = mat_info.GetHardwareChannelMapID();
            HardwareChannel.mapping hw_map_alter = null;

            // The no-channel check runs after the lookup. Such materials still go through
            // GetDataWithID before they are skipped with 0.
            if (Material.IsMaterialIDNoChannelNoSMD(rpl.materialPathID))
            {
                LogMachine.getInstance().AddLog("CFE-SMD", "ID=" + rpl.materialPathID + " ignore");
                return 0;
            }

            // A missing mapping is tolerated in two cases only. A lid may use a channel regardless
            // of its status, but only when lid falling timeout is ignored. Other materials need
            // non-stop brew to fall back to a non-null mapping.
            if (hw_map == null) {
                if (Material.IsMaterialID_LID(mat_info.getID())) {
                    if (this.lid_ignore_falling_timeout()) {
                        LogMachine.getInstance().AddLog("CFE-SMD-LID", "LID smd");
                        hw_map = mat_info.GetChannelOnlineNotCareStatus();

                        if (hw_map == null) {
                            return -11;
                        }else {
                            LogMachine.getInstance().AddLog("CFE-SMD-LID", "LId SMD " + hw_map.get_ch_id());
                        }
                    }else {
                        return -11;
                    }
                } else {
                    LogMachine.getInstance().AddLog("CFE-SMD", "NoneStop=" + DeviceManager.enable_none_stop_brew);
                    if (DeviceManager.enable_none_stop_brew) {
                        hw_map = mat_info.GetHardwareChannelMapIDNotNull();
                    } else {
                        return -1;
                    }
                }
            }

            // Backup lookup needs hw_map.ch_id, so it must stay after the null handling above.
            if (DeviceManager.enable_pay_channel_backup) {
                hw_map_alter = mat_info.GetHardwareChannelMapIDBackup(hw_map.ch_id);
            }

            LogMachine.getInstance().AddLog("CFE-SMD", "idx= " + __index + " Matid=" + mat_info.getID() + " hw_map = " + hw_map.GetName() + " ch-id=" + hw_map.ch_id + " bku=" + DeviceManager.enable_pay_channel_backup);

            if (Material.IsMaterialID_CUP(mat_info.getID()) == false) {

                if (Material.IsMaterialID_STRAW(mat_info.getID())) {
                    // Sub-channel is the offset from the straw base channel. base + 2 sends 2. The
                    // base itself, or anything below it, sends 1.
                    int sub_ch_id = (int) (hw_map.ch_id - HardwareChannel.MACHINE_CHANNEL_STRAW);
                    common.shortToByteArray((int) HardwareChannel.MACHINE_CHANNEL_STRAW, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    if (sub_ch_id > 0) {
                        data_orders[__index].data[index_out_buff] = (byte) sub_ch_id;
                    } else {
                        data_orders[__index].data[index_out_buff] = (byte) 0x01;
                    }
                    index_out_buff += 1;
                    data_orders[__index].len = index_out_buff;
                    LogMachine.getInstance().AddLog("CFE-SMD", "STRAW= " + __index + " Matid=" + mat_info.getID() + " ch = " + HardwareChannel.MACHINE_CHANNEL_STRAW + " sub=" + sub_ch_id);
                    AddDataWeightRecordByMat(mat_info.getID(), (float) 1.0);
                    return 1;
                }

                if (Material.IsMaterialID_LID(mat_info.getID())) {
                    int sub_ch_id = (int) (hw_map.ch_id - HardwareChannel.MACHINE_CHANNEL_LID);
                    common.shortToByteArray((int) HardwareChannel.MACHINE_CHANNEL_LID, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    if (sub_ch_id > 0) {
                        data_orders[__index].data[index_out_buff] = (byte) sub_ch_id;
                    } else {
                        data_orders[__index].data[index_out_buff] = (byte) 0x01;
                    }
                    index_out_buff += 1;
                    // A lid pay starts fresh retry state. The stored retry payload is dropped, the
                    // retry counter is zeroed, and the channel is remembered for a retry.
                    this.dat_cover_for_retry = null;
                    this.__count_up_retry_lid = 0;
                    this.__channel_lid_last_pay = hw_map.ch_id;
                    this.__have_pay_lid_order = true;
                    data_orders[__index].len = index_out_buff;
                    LogMachine.getInstance().AddLog("CFE-SMD", "Lid= " + __index + " Matid=" + mat_info.getID() + " ch = " + HardwareChannel.MACHINE_CHANNEL_LID + " sub=" + sub_ch_id + " bt=" + rp.total_time / 1000);
                    AddDataWeightRecordByMat(mat_info.getID(), (float) 1.0);
                    return 1;
                }

                if (Material.IsMaterialID_ICE(mat_info.getID())) {

                    // Error ignoring for this unit is switched back off whenever a new pay step is
                    // packed. The coffee and tower flags below follow the same rule.
                    this.ignore_ice_error = false;

                    common.shortToByteArray((int) HardwareChannel.ICE_CHANNEL, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    common.shortToByteArray((int) rpl.waterCold, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    data_orders[__index].data[index_out_buff] = ((byte) 20);
                    index_out_buff += 1;
                    // The transaction ID is advanced before it is read, so each ice packet carries
                    // a new ID. Swapping these two calls would resend the previous ID.
                    IceControl.getInstance().get_serial_mgr().NextTID(15);
                    data_orders[__index].data[index_out_buff] = (byte)IceControl.getInstance().get_serial_mgr().getTID();
                    index_out_buff += 1;
                    data_orders[__index].len = index_out_buff;
                    // Offset 5 is the TID byte: 2 channel bytes, 2 gram bytes and 1 fixed byte
                    // come before it.
                    LogMachine.getInstance().AddLog("CFE-SMD", "ICE=" + HardwareChannel.ICE_CHANNEL + " gram=" + rpl.waterCold + " TID=" + data_orders[__index].data[5] + " END");
                    return 1;
                }

                if (Material.IsBlenderID(mat_info.getID())) {

                    int cup_mod = 0;

                    // Blender payload is 10 bytes: channel (2), hot (2), cold (2), cup mode (1),
                    // type (1), speed (1) and time (1).
                    common.shortToByteArray((int) HardwareChannel.BLENDER_AND_BREW, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    common.shortToByteArray((int) rpl.wateryield, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;
                    common.shortToByteArray((int) rpl.waterCold, data_orders[__index].data, index_out_buff);
                    index_out_buff += 2;

                    // Cup mode comes from the static save_mat_cup and save_hw_cup, which are set
                    // when a cup or no-cup step is packed. The cup step must therefore be packed
                    // before the blender step in the same order. Otherwise the values left from an
                    // earlier order are used.
                    if (save_mat_cup.MaterialParameter != null) {
                        LogMachine.getInstance().AddLog("CFE-CTL-M4", " MatPM[" + save_mat_cup.MaterialParameter + "]");
                        String out = common.get_config_data(save_mat_cup.MaterialParameter, "blender_level");

                        // The checks run in order 1 to 4 and the first digit found wins, so "12"
                        // gives 1. A value holding none of the digits 1 to 4 sends 0.
                        if (out.contains("1")) {
                            cup_mod = 1;
                        } else if (out.contains("2")) {
                            cup_mod = 2;
                        } else if (out.contains("3")) {
                            cup_mod = 3;
                        } else if (out.contains("4")) {
                            cup_mod = 4;
                        }
                        data_orders[__index].data[index_out_buff] = (byte) cup_mod;
                        index_out_buff += 1;
                    } else {
                        cup_mod = save_hw_cup.ParameterInt1;
                        data_orders[__index].data[index_out_buff] = (byte) save_hw_cup.ParameterInt1;
                        index_out_buff += 1;
                    }

                    data_orders[__index].data[index_out_buff] = (byte) rpl.blenderType;
                    index_out_buff += 1;
                    data_orders[__index].data[index_out_buff] = (byte) rpl.blenderSpeed;
                    index_out_buff += 1;
                    data_orders[__index].data[index_out_buff] = (byte) (rpl.stirtime / 10);
                    index_out_buff += 1;

                    data_orders[__index].len = index_out_buff;
                    LogMachine.getInstance().AddLog("CFE-SMD", "Blender=" + HardwareChannel.BLENDER_AND_BREW + " hot=" + rpl.wateryield + " cold=" + rpl.waterCold + " cuptype=" + cup_mod + " type=" + rpl.blenderType + " Spd=" + rpl.blenderSpeed + " Time=" + rpl.stirtime + " END");
                    return 1;
                }

                // The leaves and bean paths pack nothing when useGram is false and return 0.
                if (HardwareChannel.IsLeavesChannel(hw_map)) {
                    this.ignore_coffee_error = false;
                    if (rp.useGram) {
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        // Gram dosing is used when powderGram is positive, with a type byte of 1.
                        // Otherwise the step sends powderTime with a type byte of 0.
                        if (rpl.MixOrder == 1) {
                            if (rpl.powderGram > 0) {
                                value = rpl.powderGram;
                                sub_value = 1;
                            } else {
                                value = rpl.powderTime;
                                sub_value = 0;
                            }
                            common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                            index_out_buff += 2;
                            data_orders[__index].data[index_out_buff] = (byte) sub_value;
                            index_out_buff += 1;
                            data_orders[__index].len = index_out_buff;
                            LogMachine.getInstance().AddLog("CFE-SMD", "Bean=" + hw_map.ch_id + " TYPE=" + sub_value + " value(s/g)=" + value);
                            return 1;
                        } else if (rpl.MixOrder == 0) {
                            if (rpl.powderGram > 0) {
                                value = rpl.powderGram;
                                sub_value = 1;
                            } else {
                                value = rpl.powderTime;
                                sub_value = 0;
                            }
                            common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                            index_out_buff += 2;
                            data_orders[__index].data[index_out_buff] = (byte) sub_value;
                            index_out_buff += 1;
                            data_orders[__index].len = index_out_buff;

                            index_out_buff = 0;
                            common.shortToByteArray((int) HardwareChannel.BEAN_GRINDER, data_orders[__index + 1].data, index_out_buff);
                            index_out_buff += 2;
                            // A valid override replaces the recipe grind time for every dose using
                            // this path, until grinder_time_override is changed.
                            if (valid_grinder_time(this.grinder_time_override)) {
                                LogMachine.getInstance().AddLog("CFE-CFG", "override gd=" + this.grinder_time_override);
                                data_orders[__index + 1].data[index_out_buff] = (byte) this.grinder_time_override;
                            }
                            else {
                                data_orders[__index + 1].data[index_out_buff] = (byte) (rpl.stirtime / 10);
                            }
                            index_out_buff += 1;
                            data_orders[__index + 1].len = index_out_buff;

                            // Pressure defaults to 20, which is 0x14. The same default is applied
                            // whether the parameter string or its key is missing.
                            byte v_press = 0x14;
                            String press_value_mA = "20";

                            if (rpl.StringParam != null) {
                                press_value_mA = common.get_config_data(rpl.StringParam, "esp-v2-press-value", "20");
                                LogMachine.getInstance().AddLog("CFE-SMD", "ESP-V2 [" + press_value_mA + "]");
                            }else {
                                LogMachine.getInstance().AddLog("CFE-SMD", "ESP-V2 [ --- ]");
                            }

                            // A value over 255 keeps only its low 8 bits when cast to byte.
                            v_press = (byte) RemoteManagement.GetInteger(press_value_mA, 20);

                            index_out_buff = 0;

                            common.shortToByteArray((int) HardwareChannel.MAKE_TEA_ON_ESPRESSO_MODULE_VERSION_2, data_orders[__index + 2].data, index_out_buff);
                            index_out_buff += 2;

                            this.espresso_water_record = rpl.wateryield;

                            common.shortToByteArray((int) rpl.wateryield, data_orders[__index + 2].data, index_out_buff);
                            index_out_buff += 2;

                            data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                            index_out_buff += 1;

                            data_orders[__index + 2].data[index_out_buff] = (byte) v_press;
                            index_out_buff += 1;

                            // Missing keys give 0 ml before infusion and 2 seconds duration. Each
                            // is sent as one byte.
                            int infusion_time_before = 0;
                            int infusion_time_duration = 2;

                            infusion_time_before = common.get_config_data_int( rpl.StringParam, "InfusionML", 0);
                            infusion_time_duration = common.get_config_data_int( rpl.StringParam, "InfusionSec", 2);

                            data_orders[__index + 2].data[index_out_buff] = (byte) infusion_time_before;
                            index_out_buff += 1;
                            data_orders[__index + 2].data[index_out_buff] = (byte) infusion_time_duration;
                            index_out_buff += 1;

                            data_orders[__index + 2].len = index_out_buff;
                            LogMachine.getInstance().AddLog("CFE-SMD", "V2 Leaves=" + hw_map.ch_id + " TYPE=" + sub_value + " value(s/g)=" + value + " GRD=" + rpl.stirtime + " Tail=" + save_mat_cup.getID() + " Water=" + rpl.wateryield + " pm=" + rpl.StringParam + " press=" + v_press  + " infusion " + infusion_time_before  + " ml, " + infusion_time_duration  + " sec End");
                            // The flush-clean flag file is reset to "0" each time a brew sequence
                            // is packed.
                            common.WriteFile("/cfg/flush_clean_espresso_flag","0");
                            LogMachine.getInstance().AddLog("CFE-SMD", "ESP-CHK=false");
                            return 3;
                        }
                    } else {
                        return 0;
                    }
                } else if (HardwareChannel.IsBeanChannel(hw_map.ch_id)) {
                    this.ignore_coffee_error = false;
                    if (rp.useGram) {
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        if (rpl.MixOrder == 1) {
                            // Gram dosing also requires the bean weight scale. Without it the
                            // packet still goes out with a value of 0.
                            if (rpl.powderGram > 0 && DeviceManager.coffee_bean_have_weight_scale == true) {
                                value = rpl.powderGram;
                                sub_value = 1;
                            } else {
                                // without a weight scale no dose value is sent
                                value = 0;
                                sub_value = 0;
                            }
                            common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                            index_out_buff += 2;
                            data_orders[__index].data[index_out_buff] = (byte) sub_value;
                            index_out_buff += 1;
                            data_orders[__index].len = index_out_buff;
                            LogMachine.getInstance().AddLog("CFE-SMD", "Bean=" + hw_map.ch_id + " TYPE=" + sub_value + " value(s/g)=" + value);
                            return 1;
                        } else if (rpl.MixOrder == 0) {
                            if (rpl.powderGram > 0 && DeviceManager.coffee_bean_have_weight_scale == true) {
                                value = rpl.powderGram;
                                sub_value = 1;
                            } else {
                                // without a weight scale no dose value is sent
                                value = 0;
                                sub_value = 0;
                            }
                            common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                            index_out_buff += 2;
                            data_orders[__index].data[index_out_buff] = (byte) sub_value;
                            index_out_buff += 1;
                            data_orders[__index].len = index_out_buff;

                            index_out_buff = 0;
                            common.shortToByteArray((int) HardwareChannel.BEAN_GRINDER, data_orders[__index + 1].data, index_out_buff);
                            index_out_buff += 2;
                            if (valid_grinder_time(this.grinder_time_override)) {
                                LogMachine.getInstance().AddLog("CFE-CFG", "override gd=" + this.grinder_time_override);
                                data_orders[__index + 1].data[index_out_buff] = (byte) this.grinder_time_override;
                            }
                            else {
                                data_orders[__index + 1].data[index_out_buff] = (byte) (rpl.stirtime / 10);
                            }
                            index_out_buff += 1;
                            data_orders[__index + 1].len = index_out_buff;

                            // The module version decides the brew command and the payload. V2 has
                            // one more byte for pressure.
                            if (DeviceManager.new_espresso_module_v2 == true) {
                                byte v_press = 0x14;
                                String press_value_mA = "20";

                                if (rpl.StringParam != null) {
                                    press_value_mA = common.get_config_data(rpl.StringParam, "esp-v2-press-value", "20");
                                    LogMachine.getInstance().AddLog("CFE-SMD", "ESP-V2 [" + press_value_mA + "]");
                                }else {
                                    LogMachine.getInstance().AddLog("CFE-SMD", "ESP-V2 [ --- ]");
                                }

                                v_press = (byte) RemoteManagement.GetInteger(press_value_mA, 20);

                                index_out_buff = 0;

                                common.shortToByteArray((int) HardwareChannel.MAKE_ESPRESSO_MODULE_VERSION_2, data_orders[__index + 2].data, index_out_buff);
                                index_out_buff += 2;

                                // Yields from 30 to 32 inclusive set espresso_water_30ml. Nothing
                                // in this method clears it again.
                                if (rpl.wateryield >= 30 && rpl.wateryield <= 32) {
                                    this.espresso_water_30ml = true;
                                }
                                this.espresso_water_record = rpl.wateryield;

                                common.shortToByteArray((int) rpl.wateryield, data_orders[__index + 2].data, index_out_buff);
                                index_out_buff += 2;

                                data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                                index_out_buff += 1;
                                // A brew with tail sets clean_with_101_flag. With "notail" true,
                                // clean_with_102_flag is set instead and 101 is cleared.
                                this.clean_with_101_flag = true;
                                data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                                if (rpl.StringParam != null) {
                                    String mod = common.get_config_data(rpl.StringParam, "notail");
                                    if (mod.contains("true")) {
                                        data_orders[__index + 2].data[index_out_buff] = (byte) 0;
                                        this.clean_with_102_flag = true;
                                        this.clean_with_101_flag = false;
                                    }
                                    data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                                }
                                index_out_buff += 1;

                                data_orders[__index + 2].data[index_out_buff] = (byte) v_press;
                                index_out_buff += 1;

                                data_orders[__index + 2].len = index_out_buff;
                                LogMachine.getInstance().AddLog("CFE-SMD", "V2 Bean=" + hw_map.ch_id + " TYPE=" + sub_value + " value(s/g)=" + value + " GRD=" + rpl.stirtime + " Tail=" + save_mat_cup.getID() + " Water=" + rpl.wateryield + " pm=" + rpl.StringParam + " press=" + v_press + " End");
                                common.WriteFile("/cfg/flush_clean_espresso_flag","0");
                            }else
                            {
                                LogMachine.getInstance().AddLog("CFE-SMD", "ESP-V1");
                                index_out_buff = 0;

                                common.shortToByteArray((int) HardwareChannel.MAKE_ESPRESSO, data_orders[__index + 2].data, index_out_buff);
                                index_out_buff += 2;

                                if (rpl.wateryield >= 30 && rpl.wateryield <= 32) {
                                    this.espresso_water_30ml = true;
                                }
                                this.espresso_water_record = rpl.wateryield;

                                common.shortToByteArray((int) rpl.wateryield, data_orders[__index + 2].data, index_out_buff);
                                index_out_buff += 2;

                                data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                                index_out_buff += 1;
                                this.clean_with_101_flag = true;
                                if (rpl.StringParam != null) {
                                    String mod = common.get_config_data(rpl.StringParam, "notail");
                                    if (mod.contains("true")) {
                                        // In V1, "notail" true sends 0 for the tail byte. Any
                                        // other value, or no parameter string, sends 1.
                                        data_orders[__index + 2].data[index_out_buff] = (byte) 0;
                                        this.clean_with_102_flag = true;
                                        this.clean_with_101_flag = false;
                                    } else {
                                        data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                                    }
                                } else {
                                    data_orders[__index + 2].data[index_out_buff] = (byte) 1;
                                }
                                index_out_buff += 1;
                                data_orders[__index + 2].len = index_out_buff;
                                LogMachine.getInstance().AddLog("CFE-SMD", "Bean=" + hw_map.ch_id + " TYPE=" + sub_value + " value(s/g)=" + value + " GRD=" + rpl.stirtime + " Tail=" + save_mat_cup.getID() + " Water=" + rpl.wateryield + " pm=" + rpl.StringParam + " End");
                                common.WriteFile("/cfg/flush_clean_espresso_flag","0");
                            }
                            return 3;
                        }
                    } else {
                        return 0;
                    }
                } else if (HardwareChannel.IsPowderChannel(hw_map.ch_id)) {
                    this.ignore_tower_error = false;
                    if (rp.useGram) {
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        if (rpl.powderGram > 0) {
                            value = rpl.powderGram;
                            sub_value = 1;
                        }
                        // A zero or negative gram skips the step with 0. The channel bytes already
                        // written are left with len unchanged.
                        if (rpl.powderGram <= 0) {
                            LogMachine.getInstance().AddLog("CFE-SMD", "Powder=" + hw_map.ch_id + " [" + rp.useGram + "] Ignore");
                            return 0;
                        }
                        common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        data_orders[__index].data[index_out_buff] = (byte) sub_value;
                        index_out_buff += 1;

                        int feed_value = -1;

                        Log.v("CFE-SMD","ch = " + hw_map.ch_id + " mode=" + mat_info.feed_mode);
                        // Feed byte: with no feed mode it is 0. A feed type of "hard" gives 2,
                        // "medium" gives 1 and "normal" gives 0. With no feed type, the numeric
                        // "mode" from feed_mode is sent, defaulting to 0.
                        if (mat_info.feed_mode != null) {
                            String output = common.get_config_data(mat_info.feed_mode, "mode");
                            Log.v("CFE-SMD", "feed_mode=" + output);
                            feed_value = RemoteManagement.GetInteger(output, 0);
                            if (mat_info.feed_type != null) {
                                if (mat_info.feed_type.contains("hard"))
                                {
                                    data_orders[__index].data[index_out_buff] = (byte) 2;
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_type);
                                }else if (mat_info.feed_type.contains("medium"))
                                {
                                    data_orders[__index].data[index_out_buff] = (byte) 1;
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_type);
                                }
                                else if (mat_info.feed_type.contains("normal"))
                                {
                                    data_orders[__index].data[index_out_buff] = (byte) 0;
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_type);
                                }
                            } else {
                                Log.v("CFE-SMD", "MODE=" + mat_info.feed_mode);
                                data_orders[__index].data[index_out_buff] = (byte) feed_value;
                            }
                        } else {
                            data_orders[__index].data[index_out_buff] = 0x00;
                        }
                        index_out_buff += 1;

                        data_orders[__index].len = index_out_buff;
                        LogMachine.getInstance().AddLog("CFE-SMD", "PowderG=" + hw_map.ch_id + " s/g=" + sub_value + " value(s/g)=" + value + " FEED=" + mat_info.feed_type + "," + feed_value + " End");
                        // With backup enabled, two more bytes follow the feed byte: the backup
                        // channel, or 0 when there is none. len is then updated a second time.
                        if (DeviceManager.enable_pay_channel_backup) {
                            if (hw_map_alter != null) {
                                LogMachine.getInstance().AddLog("CFE-SMD", "Backup ch=" + hw_map_alter.get_ch_id());
                                common.shortToByteArray((int) hw_map_alter.get_ch_id(), data_orders[__index].data, index_out_buff);
                                index_out_buff += 2;
                                backEndService.MACHINE_ERROR_CODE err_map = HardwareChannel.GetChannelErrorNumberPayTimeout(hw_map.get_ch_id());
                                backEndService.MACHINE_ERROR_CODE err_to = HardwareChannel.GetChannelErrorNumberPayTimeout(hw_map_alter.get_ch_id());

                                // The main channel's pay-timeout alarm is held pending and linked
                                // to the backup channel's alarm.
                                err_map.SetAlarmHappenPendingWith(err_to, "SMD pack");
                            } else {
                                LogMachine.getInstance().AddLog("CFE-SMD", "BackupNo");
                                common.shortToByteArray(0, data_orders[__index].data, index_out_buff);
                                index_out_buff += 2;
                            }

                            data_orders[__index].len = index_out_buff;
                        }
                        return 1;
                    } else {
                        // With useGram false, powder is dosed by time and the type byte is 0. A
                        // zero or negative time skips the step.
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        if (rpl.powderTime > 0) {
                            value = rpl.powderTime;
                            sub_value = 0;
                        }
                        if (rpl.powderTime <= 0) {
                            LogMachine.getInstance().AddLog("CFE-SMD", "Powder=" + hw_map.ch_id + " [" + rp.useGram + "] Ignore");
                            return 0;
                        }
                        common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        data_orders[__index].data[index_out_buff] = (byte) sub_value;
                        index_out_buff += 1;

                        int feed_value = -1;

                        if (mat_info.feed_mode != null) {
                            String output = common.get_config_data(mat_info.feed_mode, "mode");
                            Log.v("CFE-SMD", "feed_mode=" + output);
                            feed_value = RemoteManagement.GetInteger(output, 0);
                            if (mat_info.feed_type != null) {
                                if (mat_info.feed_type.contains("hard"))
                                {
                                    data_orders[__index].data[index_out_buff] = (byte) 2;
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_type);
                                }else if (mat_info.feed_type.contains("medium"))
                                {
                                    data_orders[__index].data[index_out_buff] = (byte) 1;
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_type);
                                }
                                else if (mat_info.feed_type.contains("normal"))
                                {
                                    data_orders[__index].data[index_out_buff] = (byte) 0;
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_type);
                                }
                            } else {
                                Log.v("CFE-SMD", "MODE=" + mat_info.feed_mode);
                                data_orders[__index].data[index_out_buff] = (byte) feed_value;
                            }
                        } else {
                            data_orders[__index].data[index_out_buff] = 0x00;
                        }
                        index_out_buff += 1;
                        data_orders[__index].len = index_out_buff;
                        LogMachine.getInstance().AddLog("CFE-SMD", "PowderSec=" + hw_map.ch_id + " s/g=" + sub_value + " value(s/g)=" + value + " FEED=" + mat_info.feed_type + "," + feed_value + " End");
                        return 1;
                    }
                } else if (HardwareChannel.IsSyrupPumpChannel(hw_map.ch_id)) {
                    if (rp.useGram) {
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        // Gram is preferred over time. If both are zero or less, the packet is
                        // still sent with value 0 and type 0. The bubble, mix, gas and trap paths
                        // do the same.
                        if (rpl.syrupGram > 0) {
                            value = rpl.syrupGram;
                            sub_value = 1;
                        } else if (rpl.syrupTime > 0) {
                            value = rpl.syrupTime;
                            sub_value = 0;
                        }
                        common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        data_orders[__index].data[index_out_buff] = (byte) sub_value;
                        index_out_buff += 1;

                        int feed_value = -1;

                        if (mat_info.feed_mode != null) {
                            String output = common.get_config_data(mat_info.feed_mode, "mode");
                            feed_value = RemoteManagement.GetInteger(output, 0);
                            if (mat_info.feed_type != null) {
                                if (mat_info.feed_type.contains("no-viscous"))
                                {
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_mode);
                                    data_orders[__index].data[index_out_buff] = (byte) 2;
                                }else if (mat_info.feed_type.contains("very-viscous"))
                                {
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_mode);
                                    data_orders[__index].data[index_out_buff] = (byte) 1;
                                }
                                else if (mat_info.feed_type.contains("normal"))
                                {
                                    Log.v("CFE-SMD","TYPE="+mat_info.feed_mode);
                                    data_orders[__index].data[index_out_buff] = (byte) 0;
                                }
                            } else {
                                Log.v("CFE-SMD", "MODE=" + mat_info.feed_mode);
                                data_orders[__index].data[index_out_buff] = (byte) feed_value;
                            }
                        } else {
                            data_orders[__index].data[index_out_buff] = 0x00;
                        }
                        index_out_buff += 1;
                        data_orders[__index].len = index_out_buff;
                        LogMachine.getInstance().AddLog("CFE-SMD", "Syrup=" + hw_map.ch_id + " s/g=" + sub_value + " value(s/g)=" + value + " FEED=" + mat_info.feed_type + "," + feed_value + " End");
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (HardwareChannel.IsBubblePumpChannel(hw_map.ch_id)) {
                    if (rp.useGram) {
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        if (rpl.syrupGram > 0) {
                            value = rpl.syrupGram;
                            sub_value = 1;
                        } else if (rpl.syrupTime > 0) {
                            value = rpl.syrupTime;
                            sub_value = 0;
                        }
                        common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        data_orders[__index].data[index_out_buff] = (byte) sub_value;
                        index_out_buff += 1;

                        int feed_value = -1;

                        if (mat_info.feed_mode != null) {
                            String output = common.get_config_data(mat_info.feed_mode, "mode");
                            feed_value = RemoteManagement.GetInteger(output, 0);
                            if (mat_info.feed_type != null) {

                            } else {
                                Log.v("CFE-SMD", "MODE=" + mat_info.feed_mode);
                                data_orders[__index].data[index_out_buff] = (byte) feed_value;
                            }
                        } else {
                            data_orders[__index].data[index_out_buff] = 0x00;
                        }
                        index_out_buff += 1;
                        data_orders[__index].len = index_out_buff;
                        LogMachine.getInstance().AddLog("CFE-SMD", "Bubble=" + hw_map.ch_id + " s/g=" + sub_value + " value(s/g)=" + value + " FEED=" + mat_info.feed_type + "," + feed_value + " End");
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (HardwareChannel.IsMixChannel(hw_map.ch_id) || HardwareChannel.IsGASChannel(hw_map.ch_id)) {
                    if (rp.useGram) {
                        common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        if (rpl.syrupGram > 0) {
                            value = rpl.syrupGram;
                            sub_value = 1;
                        } else if (rpl.syrupTime > 0) {
                            value = rpl.syrupTime;
                            sub_value = 0;
                        }
                        common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        data_orders[__index].data[index_out_buff] = (byte) sub_value;
                        index_out_buff += 1;
                        data_orders[__index].len = index_out_buff;
                        LogMachine.getInstance().AddLog("CFE-SMD", "SODA/MIX=" + hw_map.ch_id + " s/g=" + sub_value + " value(s/g)=" + value + " FEED=" + mat_info.feed_type + " End");
                        return 1;
                    } else {
                        return 0;
                    }
                } else if (HardwareChannel.IsTrapChannel(hw_map.ch_id)) {
                    if (rp.useGram) {
                        // Trap steps always send the fixed channel code 81 instead of the mapped
                        // ch_id.
                        int tmp_ch_od = (int) 81;
                        common.shortToByteArray((int) tmp_ch_od, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        if (rpl.syrupGram > 0) {
                            value = rpl.syrupGram;
                            sub_value = 1;
                        } else if (rpl.syrupTime > 0) {
                            value = rpl.syrupTime;
                            sub_value = 0;
                        }
                        common.shortToByteArray((int) value, data_orders[__index].data, index_out_buff);
                        index_out_buff += 2;
                        data_orders[__index].data[index_out_buff] = (byte) sub_value;
                        index_out_buff += 1;
                        data_orders[__index].len = index_out_buff;
                        LogMachine.getInstance().AddLog("CFE-SMD", "Trap=" + hw_map.ch_id + " s/g=" + sub_value + " value(s/g)=" + value + " FEED=" + mat_info.feed_type + " End");
                        return 1;
                    } else {
                        return 0;
                    }
                }

            } else {

                int arm_id = 0;

                // Fast prepare reuses an arm already paused with this cup material. The step goes
                // out as a no-cup command, and the slot is moved to running so it is not picked
                // twice.
                if ((DeviceManager.enable_process_arm) && (DeviceManager.enable_fast_prepare_cup)) {
                    for (int v = 0; v < this.ARM_MODEL_MAX; v++) {
                        LogMachine.getInstance().LogMon("CFE-SMD-CUP", " >>> mat-id=" + DeviceManager.getInstanceHW().arm_ch[v].mat_id + " sts=" + DeviceManager.getInstanceHW().arm_ch[v].get_slot_status());
                        if (DeviceManager.getInstanceHW().arm_ch[v].mat_id == mat_info.getID() && DeviceManager.getInstanceHW().arm_ch[v].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_PAUSE) {
                            save_hw_cup = hw_map;
                            save_mat_cup = mat_info;
                            common.shortToByteArray((int) HardwareChannel.MACHINE_CHANNEL_NO_CUP, data_orders[__index].data, index_out_buff);
                            index_out_buff += 2;
                            // The arm number sent is the slot's ch_id minus 9990. Only the low 8
                            // bits fit in the byte.
                            data_orders[__index].data[index_out_buff] = (byte) (DeviceManager.getInstanceHW().arm_ch[v].ch_id - 9990);
                            index_out_buff += 1;
                            arm_id = (DeviceManager.getInstanceHW().arm_ch[v].ch_id - 9990);
                            OverrideArmID(arm_id);
                            data_orders[__index].data[index_out_buff] = (byte) 1;
                            index_out_buff += 1;
                            data_orders[__index].data[index_out_buff] = (byte) 30;
                            index_out_buff += 1;
                            data_orders[__index].len = index_out_buff;

                            DeviceManager.getInstanceHW().arm_ch[v].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_RUNNING);
                            LogMachine.getInstance().AddLog("CFE-SMD", "PAUSE-CUP idx= " + __index + " Matid=" + rpl.materialPathID + " hw_map = nocup ch-id=" + HardwareChannel.MACHINE_CHANNEL_NO_CUP + " Int1=" + arm_id);
                            return 1;
                        }
                    }
                }

                // Marks that this cup was not chosen from a prepared run-order cup.
                this.mat_id_cup_from_run_order_cup = -1;
                this.ch_id_cup_from_run_order_cup = -1;
                save_hw_cup = hw_map;
                save_mat_cup = mat_info;
                common.shortToByteArray((int) hw_map.ch_id, data_orders[__index].data, index_out_buff);
                index_out_buff += 2;

                // 1-based slot number: a ch_id equal to CUP_SLOT1 gives 1.
                this.last_slot_release_cup = (int) ((hw_map.ch_id - HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1) + 1);

                // pick the arm whose configured cup matches this material and has no cup on its tray
                if (DeviceManager.enable_process_arm == false) {
                    // An empty model config leaves arm_id at 0, so the step returns -10.
                    if (this.save_model_cfg.length() > 0) {
                        if (DeviceManager.enable_process_arm_toggle == false) {
                            // With extend data, arms are scanned from the highest number down.
                            // Without it, they are scanned from arm 1 up. The first matching arm
                            // with an empty tray wins.
                            if (rpl.__extend_data != null) {

                                for (int v = this.ARM_MODEL_MAX - 1; v >= 0; v--) {
                                    String in_arm = "arm" + (v + 1);
                                    // "armN" names the material loaded on arm N, and "cup<id>"
                                    // names an alternate material for it. Either may match. A
                                    // missing key gives -1.
                                    int string_id = common.get_config_data_int(this.save_model_cfg, in_arm, -1);
                                    int string_id_another = common.get_config_data_int(this.save_model_cfg, "cup" + string_id, -1);
                                    LogMachine.getInstance().AddLog("CFE-CTL-CUP", "Mat ID=" + string_id + " == " + mat_info.id + " <> " + string_id_another + " i=" + v + " armmax=" + ARM_MODEL_MAX);
                                    if ((string_id == mat_info.id) || (string_id_another == mat_info.id)) {
                                        // This records the last arm whose material matched, even
                                        // when its tray is full. It is reported when no arm is
                                        // free.
                                        this.save_arm_id_last_match = v + 1;
                                        if (haveCupOnTray(false, v + 1) == false) {
                                            arm_id = v + 1;
                                            // Counts each arm assignment.
                                            this.count_down_for_fail_cup++;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                for (int v = 0; v < this.ARM_MODEL_MAX; v++) {
                                    String in_arm = "arm" + (v + 1);
                                    int string_id = common.get_config_data_int(this.save_model_cfg, in_arm, -1);
                                    int string_id_another = common.get_config_data_int(this.save_model_cfg, "cup" + string_id, -1);
                                    LogMachine.getInstance().AddLog("CFE-CTL-CUP", "Mat. ID=" + string_id + " == " + mat_info.id + " <> " + string_id_another + " i=" + v + " armmax=" + ARM_MODEL_MAX);
                                    if ((string_id == mat_info.id) || (string_id_another == mat_info.id)) {
                                        this.save_arm_id_last_match = v + 1;
                                        if (haveCupOnTray(false, v + 1) == false) {
                                            arm_id = v + 1;
                                            if (DeviceManager.enable_cup_falling_retry) {
                                                OverrideArmID(arm_id);
                                            }
                                            this.count_down_for_fail_cup++;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Toggle mode takes three ready candidates. With extend data, the last
                            // candidate that differs from the previously used arm wins. Without
                            // it, a candidate equal to the previously used arm wins. If neither
                            // gives an arm, candidate 0 is used.
                            int[] arm_tb = new int[3];
                            LogMachine.getInstance().AddLog("CFE-CTL-CUP", "pkg last use=" + this.SaveLastArmIDUse);
                            for (int v = 0; v < 3; v++) {
                                arm_tb[v] = GetArmIDReady(v, mat_info);
                                LogMachine.getInstance().LogMon("CFE-CTL-CUP", "pkg M=" + v + " id=" + arm_tb[v]);
                            }

                            for (int v = 0; v < 3; v++) {
                                if (rpl.__extend_data != null)
                                {
                                    LogMachine.getInstance().LogMon("CFE-CTL-CUP", "pkg #ID=" + arm_tb[v] + " " + this.SaveLastArmIDUse);
                                    if (arm_tb[v] != this.SaveLastArmIDUse) {
                                        arm_id = arm_tb[v];
                                    }
                                }else {
                                    LogMachine.getInstance().LogMon("CFE-CTL-CUP", "pkg $ID=" + arm_tb[v] + " " + this.SaveLastArmIDUse);
                                    if (arm_tb[v] == this.SaveLastArmIDUse) {
                                        arm_id = arm_tb[v];
                                        if (DeviceManager.enable_cup_falling_retry) {
                                            OverrideArmID(arm_id, "SaveLast");
                                        }
                                    }
                                }
                            }
                            LogMachine.getInstance().AddLog("CFE-CTL-CUP", "pkg arm_id=" + arm_id);
                            if (arm_id == 0) {
                                arm_id = GetArmIDReady(0, mat_info);
                                LogMachine.getInstance().AddLog("CFE-CTL-CUP", "pkg over-arm_id=" + arm_id);
                                if (DeviceManager.enable_cup_falling_retry) {
                                    OverrideArmID(arm_id);
                                }
                            }
                        }
                    }
                } else {
                    // Process-arm mode uses the same matching, but only for arms whose slot
                    // reports online.
                    if (this.save_model_cfg.length() > 0) {

                        if (rpl.__extend_data == null) {

                            for (int v = 0; v < this.ARM_MODEL_MAX; v++) {
                                String in_arm = "arm" + (v + 1);
                                if (DeviceManager.getInstanceHW().arm_ch[v].get_slot_online_status_not_hw() == true) {
                                    int string_id = common.get_config_data_int(this.save_model_cfg, in_arm, -1);
                                    int string_id_another = common.get_config_data_int(this.save_model_cfg, "cup" + string_id, -1);
                                    LogMachine.getInstance().AddLog("CFE-CTL-CUP", "Mat. ID=" + string_id + " == " + mat_info.id + " <> " + string_id_another + " i=" + v + " armmax=" + ARM_MODEL_MAX);
                                    if ((string_id == mat_info.id) || (string_id_another == mat_info.id)) {
                                        this.save_arm_id_last_match = v + 1;
                                        if (haveCupOnTray(false, v + 1) == false) {
                                            arm_id = v + 1;
                                            if (DeviceManager.enable_cup_falling_retry) {
                                                OverrideArmID(arm_id);
                                            }
                                            this.count_down_for_fail_cup++;
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            for (int v = this.ARM_MODEL_MAX - 1; v >= 0; v--) {
                                String in_arm = "arm" + (v + 1);
                                if (DeviceManager.getInstanceHW().arm_ch[v].get_slot_online_status_not_hw() == true) {
                                    int string_id = common.get_config_data_int(this.save_model_cfg, in_arm, -1);
                                    int string_id_another = common.get_config_data_int(this.save_model_cfg, "cup" + string_id, -1);
                                    LogMachine.getInstance().AddLog("CFE-CTL-CUP", "Mat ID=" + string_id + " == " + mat_info.id + " <> " + string_id_another + " i=" + v + " armmax=" + ARM_MODEL_MAX);
                                    if ((string_id == mat_info.id) || (string_id_another == mat_info.id)) {
                                        this.save_arm_id_last_match = v + 1;
                                        if (haveCupOnTray(false, v + 1) == false) {
                                            arm_id = v + 1;
                                            this.count_down_for_fail_cup++;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // No free arm: -10 is returned before the arm byte is written.
                // save_arm_id_last_match shows which arm matched but was occupied.
                if (arm_id == 0) {
                    LogMachine.getInstance().AddLog("CFE-SMD", "arm_id = 0 -> retry [" + this.save_arm_id_last_match + "]");
                    return -10;
                } else {
                    LogMachine.getInstance().AddLog("CFE-SMD-CUP", "arm_id=" + arm_id + " cntd=" + this.count_down_for_fail_cup + " tray=" + GetCupOnTrayLog());
                }

                data_orders[__index].data[index_out_buff] = (byte) arm_id;
                index_out_buff += 1;

                // With falling retry on, the override is set inside the selection branches that
                // call it. Otherwise it is set here for the chosen arm.
                if (!DeviceManager.enable_cup_falling_retry) {
                    OverrideArmID(arm_id);
                }

                int minval = 1;
                // minGram and maxGram each default to 1 and 30 and are sent as one byte. The
                // no-cup and pause-cup paths send the same 1 and 30 as fixed values.
                minval = common.get_config_data_int(mat_info.MaterialParameter, "minGram", 1);
                data_orders[__index].data[index_out_buff] = (byte) minval;
                index_out_buff += 1;

                int maxval = 30;
                maxval = common.get_config_data_int(mat_info.MaterialParameter, "maxGram", 30);
                data_orders[__index].data[index_out_buff] = (byte) maxval;
                index_out_buff += 1;

                data_orders[__index].len = index_out_buff;

                LogMachine.getInstance().AddLog("CFE-SMD", "CUP idx= " + __index + " Matid=" + mat_info.getID() + " hw_map = " + hw_map.GetName() + " ch-id=" + hw_map.ch_id + " Int1=" + arm_id + " last=" + this.last_slot_release_cup + " ming=" + minval + " maxg=" + maxval);
                return 1;
            }

        } catch (Exception f1) {
            // Every exception ends here and the method then returns 0. A failure cannot be told
            // apart from a skipped step by the return value alone. An __index + 2 beyond the array
            // also lands here.
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(f1));
        }
        return 0;
    }


}
