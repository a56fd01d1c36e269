package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.RecipeDrinkNewSetting;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

/**
 * Coffee Machine order make manage
 * Arm robot control
 * Bean grain weight scale control
 */
public class CoffeeControl implements ParserCallback.SerialReturn {
    /**
     * Starts false, so the first toggle sends true.
     */
    private boolean beanTrayPositionClose;

    public boolean enable_detect_cup_on_arm = true;
    private int ArmIDForBrew;

    private SerialMgr serial_mgr;

    public boolean[] cup_on_arm;

    /**
     * Only the first byte is set; the other two stay zero as allocated.
     */
    private void tid_flow_sync() {
        byte[] dat = new byte[3];
        dat[0] = (byte) 0xA5;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
        LogMachine.getInstance().AddLog("CFE-CTL", "tid_flow_sync");
    }

    public void BeanTrayWeightScaleToggle(){
        if (beanTrayPositionClose) {
            beanTrayPositionClose = false;
        } else {
            beanTrayPositionClose = true;
        }
        BeanTrayWeightScale(beanTrayPositionClose);
    }

    class record_stock_data {
        public String ch_name;
        public int mat_id;
        public float value;
        public boolean flag_proccesed;
    }

    private record_stock_data record_list_8b[];

    public String TestGenerateMaterialRecordAll(){
        String ret = "";
        // Concatenates one report per recipe in use; returns "" when none is in use. Each report
        // resets the current make order.
        for (int i = 0; i < Recipe.getInstance().GetRecipeCount(); i ++){
            Recipe.recipes rps = Recipe.getInstance().getDataNoId(i);
            if (rps.inUse) {
                ret += TestGenerateMaterialRecord(rps.product_code);
            }
        }
        return ret;
    }

    public String TestGenerateMaterialRecord2(String mat_id_str) {
        // Unparsable input falls back to -1, so it is rejected along with 0 and negative ids.
        int mat_id = RemoteManagement.GetInteger(mat_id_str, -1);
        if (mat_id > 0) {
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if (mat_info != null) {
                String rets = "Record " + mat_id_str + " name " + mat_info.path_name;
                mat_info.GetHardwareChannelMapID();

                Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(mat_info, 1);
                return rets;
            } else {
                return "Mat error not found = " + mat_id_str;
            }

        } else {
            return "Mat error";
        }
    }


    /**
     * Static, so it keeps the last cup material seen across instances.
     */
    public static Material.materialInfo save_mat_cup;

    public String TestGenerateMaterialRecord(String pd) {
        int byte_per_ch = 60;
        int max_ch = 8;

        try {
            ResetMakeOrder();
            Recipe.recipes recp_org = Recipe.getInstance().getDataWithProductCode(pd);

            if (recp_org == null) {
                return "";

            } else {
                // Each run replaces the record list with 30 empty slots and the on-top list with
                // 5, so nothing from an earlier run carries over.
                record_list_8b = new record_stock_data[30];
                RecipeDrinkNewSetting.ontop = new Recipe.recipes[5];

                SetCurrentRecipeToMake(recp_org, RecipeDrinkNewSetting.ontop, "Test CLI");
                Recipe.recipes recp = GetCurrentRecipeToMake();

                int start = 0;
                // Header of two bytes (command 'l', then arm id) plus 60 bytes per channel for up
                // to 8 channels: 60 * 8 + 2 = 482.
                byte[] arr = new byte[byte_per_ch * max_ch + 2];

                arr[0] = (byte) 'l';
                start++;

                int arm_id = 1;
                arr[1] = (byte) arm_id;
                start++;

                String rets = "ProductCode" + pd;
                rets += "\r\n";
                int i;
                Recipe.recipeList rpl;
                LogMachine.getInstance().LogMonitor("CFE-CTL-M4", "NEW: Recipe " + recp.otherName + " ARM-ID " + arm_id + " Weight=" + recp.useGram + " = " + recp.getListCount());
                // Only the first max_ch (8) steps are looked at; later steps are ignored even when
                // in use.
                for (i = 0; i < recp.getListCount(); i++) {
                    if (i >= max_ch) {
                        break;
                    }
                    // A failing step is logged and the remaining steps are still recorded
                    try {
                        rpl = recp.getListNoId(i);
                        Log.v("CFE-CTL-TEST", "inuse =" + recp.getListNoId(i));
                        if (recp.getListNoId(i).inUse) {
                            Material mtl = Recipe.getInstance().GetMaterial();
                            Material.materialInfo mat_info = mtl.GetDataWithID(rpl.materialPathID);
                            // Cup, straw and lid each record one unit through
                            // TestGenerateMaterialRecord2 and take no channel slot.
                            if (Material.IsMaterialID_CUP(rpl.materialPathID)) {
                                rets += "\t" + "CUP ID = "  + rpl.materialPathID + "\r\n";
                                save_mat_cup = mat_info;
                                TestGenerateMaterialRecord2("" + rpl.materialPathID);
                                continue;
                            } else if (Material.IsMaterialID_STRAW(rpl.materialPathID)) {
                                rets += "\t" + "CUP ID = "  + rpl.materialPathID + "\r\n";
                                TestGenerateMaterialRecord2("" + rpl.materialPathID);
                                continue;
                            } else if (Material.IsMaterialID_LID(rpl.materialPathID)) {
                                rets += "\t" + "CUP ID = "  + rpl.materialPathID + "\r\n";
                                TestGenerateMaterialRecord2("" + rpl.materialPathID);
                                continue;
                            } else if (Material.IsMaterialID_ICE(rpl.materialPathID)) {
                                rets += "ICE " + rpl.waterCold + "\r\n";

                                Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(mat_info, rpl.waterCold);
                                continue;
                            } else if (Material.IsMaterialID_WATER(rpl.materialPathID)) {
                                rets += "Water " + rpl.waterCold + "\r\n";

                                Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(mat_info, rpl.waterCold);
                                continue;
                            } else if (Material.IsMaterialIDNoneBrew(rpl.materialPathID)) {
                                rets += "NON Brew\r\n";
                                continue;
                            } else if (Material.IsOnTop(rpl.materialPathID)) {
                                rets += "On top\r\n";
                                continue;
                            }
                            HardwareChannel.mapping hw_map = mat_info.GetHardwareChannelMapID();
                            // A step with no hardware mapping is reported but records nothing, and
                            // its slot offset is still advanced.
                            if (hw_map == null) {
                                rets += "HwMap error [" + mat_info.getID() + "]\r\n";
                            } else {
                                // Bean and powder both record powderGram, and syrup records
                                // syrupGram; a channel with none of these flags records nothing.
                                if (mat_info.BeanChannel) {
                                    AddDataWeightRecordByCH(hw_map.get_ch_id(), rpl.powderGram);
                                } else if (mat_info.PowderChannel) {
                                    AddDataWeightRecordByCH(hw_map.get_ch_id(), rpl.powderGram);
                                } else if (mat_info.SyrupChannel) {
                                    AddDataWeightRecordByCH(hw_map.get_ch_id(), rpl.syrupGram);
                                }
                            }

                            start += byte_per_ch;
                            rets += "i=" + i + " inuse=" + rpl.inUse + " mat " + rpl.materialPathID;
                            rets += "\r\n";
                        }
                    } catch (Exception e) {
                        LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
                    }
                }
                return rets;
            }
        } catch (Exception ex) {
            return Log.getStackTraceString(ex);
        }
    }

    public int save_with_cup;

    public void MoveCupToDoorEnable(boolean en, String by) {
        // Logs only when the state actually changes.
        if (enable_detect_cup_on_arm != en) {
            LogMachine.getInstance().AddLog("CFE-CTL", " MoveCupToDoorEnable = " + en + " by=" + by);
        }
        enable_detect_cup_on_arm = en;
    }

    public void MoveCupToDoor() {
        // Acts only when with_cup differs from the last value seen. The saved value is updated
        // before moving, so the same value does not trigger again.
        if ((enable_detect_cup_on_arm) && (save_with_cup != getInstance().with_cup)) {
            LogMachine.getInstance().AddLog("CFE-CTL-M4", "PREV-BYTE=" + save_with_cup + " CURR-BYTE" + getInstance().with_cup);
            save_with_cup = getInstance().with_cup;
            NextCupToDoor();
        }
    }

    public void NextCupToDoor() {
        if (enable_detect_cup_on_arm) {
            // Scans arms 0 to 2, or 0 to 3 when arm 4 is enabled; cup_on_arm must hold at least
            // that many entries.
            int max = 3;
            if (DeviceManager.enable_arm4) {
                max = 4;
            }
            // The lowest-indexed arm holding a cup wins; ArmIDForBrew is 1-based (index 0 gives
            // arm 1).
            for (int i = 0; i < max; i++) {
                // In process-arm mode an arm that the user disabled or that is paused is skipped
                // even with a cup on it.
                if (DeviceManager.enable_process_arm) {
                    if ((cup_on_arm[i])
                            && (DeviceManager.getInstanceHW().arm_ch[i].get_slot_status(Material.__INDEX_FOR_USER_DISABLE) != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE)
                            && (DeviceManager.getInstanceHW().arm_ch[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_PAUSE)
                    ) {
                        ArmIDForBrew = i + 1;
                        LogMachine.getInstance().AddLog("CFE-CTL", "!NextCupToDoor ARM = " + ArmIDForBrew);
                        DiscPosition(DISC_POSITION_ENUM.posi_take_e);
                        break;
                    }
                } else {
                    if ((cup_on_arm[i])) {
                        ArmIDForBrew = i + 1;
                        LogMachine.getInstance().AddLog("CFE-CTL", " NextCupToDoor ARM = " + ArmIDForBrew);
                        DiscPosition(DISC_POSITION_ENUM.posi_take_e);
                        break;
                    }
                }
            }
        }
    }

    public void MoveCupToDoorExtend() {
        if (enable_detect_cup_on_arm) {
            int max = 3;
            if (DeviceManager.enable_arm4) {
                max = 4;
            }
            // Same scan as NextCupToDoor, but with no slot-status checks and no log.
            for (int i = 0; i < max; i++) {
                if (cup_on_arm[i]) {
                    ArmIDForBrew = i + 1;
                    DiscPosition(DISC_POSITION_ENUM.posi_take_e);
                    return;
                }
            }
        }
    }

    public void MoveArmReadyToSell() {
    }

    public enum DISC_POSITION_ENUM {
        posi_drop_cup_e,
        posi_powder_e,
        posi_soda_mix_ice_e,   //soda mix ice
        posi_ice_e,
        posi_take_e,
        posi_unknow,

        posi_cup1,
        posi_cup2,
        posi_cup3,
        posi_cup4,
        posi_cup5,

        posi_blender,
        posi_water_ii,
        posi_espresso_ii,
        posi_syrup_ii,
        posi_clean,
        posi_soda_mix,

        posi_extra_9,
        posi_extra_10,
        posi_extra_11,
        posi_extra_13,
        posi_extra_14,
        posi_extra_15,
        posi_extra_16,
    }


}
