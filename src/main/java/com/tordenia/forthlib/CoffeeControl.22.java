package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

// Coffee machine control: recipe and topping handling, cup and arm preparation, drink status checks,
// espresso timing records, TID handling and order dispatch to the dispensing hardware.
public class CoffeeControl implements ParserCallback.SerialReturn {
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;

    private SerialMgr serial_mgr = null;

    private int dat_6B_cup_count_down = 0;
    private byte[] dat_6B_cup = null;

    private byte[] dat6C = null;

    /**
     * Reset to a new zeroed array of MAX_CAN_HAVE_BEAN_SLOT entries each time the drink flags are
     * cleared.
     */
    public float[] bean_weight_slot = null;

    public boolean flag_cup_to_customer;
    private byte __make_drink_status;

    private int order_id_make;
    private int order_index_make;
    private EquipmentSetting.CUP save_cup_release;

    private int ArmIDForBrew;

    private Recipe.recipes current_brew;
    private Recipe.recipeList RunningCupFirstOrder;
    private int RunningCupFirstOrder_index;
    private int mat_id_cup_from_run_order_cup;
    private int ch_id_cup_from_run_order_cup;
    public boolean ReMakeOrder;
    private Recipe.recipes make_order_brew;

    public String current_brew_debug;

    public void OverrideCurrentBrew(Recipe.recipes rps) {
        current_brew = rps;
        current_brew_debug = Recipe.PrintOrderEngOnly("MENU-OVERRIDE", rps);
        LogMachine.getInstance().LogMon("CFE-CTL", current_brew_debug);
    }

    /**
     * Builds the merged topping id from the recipe's in-use topping steps.
     * Recipe.__topping_id_merge is replaced on every call. Returns "00000" if anything throws.
     */
    public String __topping_generate_code(Recipe.recipes rp, Recipe.recipes[] ontop, String by) {
        try {
            int k = 0;
            Recipe.__topping_id_merge = new String[8];

            LogMachine.getInstance().AddLog("CFE-TOP", "Build topping by " + by + " rp=" + Recipe.__name_remove_enter(rp.otherName));
            for (int i = 0; i < rp.getListCount(); i++) {
                if ((rp.getListNoId(i).inUse) && (Material.IsOnTop(rp.getListNoId(i).materialPathID))) {
                    // The offset is 1-based and only 1..MaxToppingPerRecipe is accepted, so ontop
                    // is read at offset - 1.
                    int offset = rp.getListNoId(i).materialPathID - Material.MaterialID_Ontop;
                    if ((offset > 0) && (offset < (Recipe.MaxToppingPerRecipe + 1))) {
                        if (ontop[offset - 1] != null) {
                            Log.v("CFE-CTL-TPG", "i=" + i + " offset=" + offset + " access");
                            if (ontop[offset - 1].product_code != null) {
                                LogMachine.getInstance().AddLog("CFE-TOP-PACK", "\t-> " + ontop[offset - 1].product_code);
                                // Only codes starting with "+" are stored, without the "+" (for
                                // example "+12" stores "12"). k still advances for other codes, so
                                // those leave their slot null.
                                if (ontop[offset - 1].product_code.startsWith("+")) {
                                    Recipe.__topping_id_merge[k] = ontop[offset - 1].product_code.substring(1);
                                    Log.v("CFE-CTL-TPG", "merge=" + k + " = [" + Recipe.__topping_id_merge[k] + "]");
                                }
                                k++;
                            }
                        } else {
                            Log.v("CFE-CTL-TPG", "i=" + i + " offset=" + offset + " ------");
                        }
                    }
                }
            }

            return Recipe.__get_topping_id_merge(Recipe.__topping_id_merge);
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
        return "00000";
    }

    public enum DISC_POSITION_ENUM {
        posi_drop_cup_e,
        posi_powder_e,
        posi_soda_mix_ice_e,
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
        posi_extra_16
    }


    public class ExtendData {
        public int ArmIDForBrew;
    }


    private boolean make_drink_status_flag_detect_for_change;

    private Recipe.recipeList[] rpl_save;

    // Returns the saved entry for mat_id, or creates one in a free slot
    private Recipe.recipeList get_rpl_save(int mat_id) {
        int save_i = 0;

        for (int i = 0; i < rpl_save.length; i++) {
            if (rpl_save[i] != null) {
                if (rpl_save[i].materialPathID == mat_id) {

                    return rpl_save[i];
                }
            } else {
                // Keeps the highest-index empty slot, so new entries fill the array from the end.
                save_i = i;
            }
        }
        rpl_save[save_i] = Recipe.getInstance().getNewRecipeList();
        rpl_save[save_i].materialPathID = mat_id;

        return rpl_save[save_i];
    }

    /**
     * Scans the current recipe. Only the first cup material is handled, and the scan stops at the
     * first arm material, which is recorded for MoveToFirstOrder. A cup listed after that material
     * is never reached. Returns true only when the cup's arm slot is not online, after that arm is
     * taken for brewing. A paused slot and a released cup both return false.
     */
    public boolean RunOrderCup() {
        boolean ret = false;
        boolean flag_cup = false;
        RunningCupFirstOrder_index = -1;
        RunningCupFirstOrder = null;
        try {
            if (GetCurrentRecipeToMake() != null) {
                Recipe.recipes rps = GetCurrentRecipeToMake();
                for (int i = 0; i < rps.getListCount(); i++) {
                    Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(rps.getListNoId(i).materialPathID);
                    if (mat_info != null) {
                        if (Material.IsMaterialID_CUP(mat_info.id) && (!flag_cup)) {
                            flag_cup = true;
                            HardwareChannel.mapping hw_mp = mat_info.GetHardwareChannelMapID();
                            int arm_id = CoffeeControl.getInstance().get_arm_id_from_mat_id(mat_info);
                            if (arm_id > 0) {
                                ch_id_cup_from_run_order_cup = hw_mp.ch_id;
                                mat_id_cup_from_run_order_cup = mat_info.id;
                                LogMachine.getInstance().AddLog("CFE-CUP",
                                        "MatID=" + rps.getListNoId(i).materialPathID + " ch=" + hw_mp.ch_id
                                                + "  STS " + DeviceManager.getInstanceHW().arm_ch[arm_id - 1].get_slot_status()
                                                + "  STS2 " + DeviceManager.getInstanceHW().arm_ch[arm_id - 1].get_slot_status(Material.__INDEX_FOR_USER_DISABLE));

                                if (DeviceManager.getInstanceHW().arm_ch[arm_id - 1].get_slot_online_status_not_hw()) {
                                    if (DeviceManager.getInstanceHW().arm_ch[arm_id - 1].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_PAUSE) {
                                        LogMachine.getInstance().LogMon("CFE-CUP", "MatID=" + rps.getListNoId(i).materialPathID + " ch=" + hw_mp.ch_id + " to armID=" + arm_id + " pause-cup");
                                        ret = false;
                                    } else {
                                        LogMachine.getInstance().LogMon("CFE-CUP", "MatID=" + rps.getListNoId(i).materialPathID + " ch=" + hw_mp.ch_id
                                                + " to armID=" + arm_id + " release-cup");
                                        // The cup slot number is 1-based: channel
                                        // MACHINE_CHANNEL_CUP_SLOT1 gives slot 1, the next channel
                                        // gives slot 2.
                                        CoffeeControl.getInstance().CupRelease((hw_mp.ch_id - HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1) + 1, arm_id);
                                    }
                                } else {
                                    OverrideArmID(arm_id, "--prepare-cup");

                                    ret = true;
                                }
                            }
                        } else {
                            if ((Material.IsMaterialWhichARM(mat_info.id))) {
                                RunningCupFirstOrder = rps.getListNoId(i);
                                RunningCupFirstOrder_index = i;
                                LogMachine.getInstance().AddLog("CFE-CUP", "First Order is = " + RunningCupFirstOrder.materialPathID + "=>" + mat_info.material_name);
                                return ret;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
        return ret;
    }

    /**
     * Needs RunOrderCup to have recorded the first order first; otherwise it only logs. For a
     * powder channel, PowderMove runs before the disc is moved.
     */
    public void MoveToFirstOrder() {
        try {
            if (RunningCupFirstOrder != null) {
                Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(RunningCupFirstOrder.materialPathID);
                if (mat_info != null) {
                    LogMachine.getInstance().AddLog("CFE-PRE", "First Order");
                    HardwareChannel.mapping hw_mp = mat_info.GetHardwareChannelMapID();
                    DISC_POSITION_ENUM disc_p = HardwareChannel.get_disc_position_from(hw_mp.get_ch_id());
                    if (HardwareChannel.IsPowderChannel(hw_mp.ch_id)) {
                        CoffeeControl.getInstance().PowderMove(hw_mp.ch_id);
                    }
                    LogMachine.getInstance().AddLog("CFE-PRE", "CH=" + hw_mp.ch_id + " move arm=" + ArmIDForBrew + " to " + disc_p);
                    __disc_position(disc_p, ArmIDForBrew, false);
                } else {
                    LogMachine.getInstance().AddLog("CFE-PRE", "mat_info=null");
                }
            } else {
                LogMachine.getInstance().AddLog("CFE-PRE", "RunningCupFirstOrder=null");
            }
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
    }

    public Recipe.recipes GetCurrentRecipeToMake() {
        return current_brew;

    }

    public Recipe.recipeList GetCurrentOrderToMake(int idx) {

        return current_brew.getListNoIdRet2(idx);
    }

    public void ReSetCurrentRecipeToMake() {
        current_brew = null;
    }

    /**
     * ReMakeOrder stays set after this, and AddMakeOrder fills the new recipe from current_brew.
     */
    public void ResetMakeOrder() {
        make_order_brew = null;
        ReMakeOrder = true;
        make_order_brew = Recipe.getInstance().getNewRecipe();
    }

    public void AddMakeOrder(int idx) {
        Log.v("CFE-CTL-M4", "ADD ORDER idx=" + idx);
        make_order_brew.recipelist.add(current_brew.getListNoId(idx));
    }

    public void SetMakeOrderName(String n1, String n2, boolean gram) {
        Log.v("CFE-CTL-M4", "SetMakeOrderName n1=" + n1 + " n2=" + n2 + " gram=" + gram);
        make_order_brew.name = n1;
        make_order_brew.otherName = n2;
        make_order_brew.useGram = gram;
    }

    public Recipe.recipes GetMakeOrder() {
        return make_order_brew;
    }

    public Recipe.recipes GetMakeOrderMatID() {
        return make_order_brew;
    }

    /**
     * Returns " --- " when no make order exists and " ### " when the order index is past the end
     * of the list.
     */
    public String GetCurrentMakeOrder() {
        if (make_order_brew != null) {
            if (order_index_make < make_order_brew.getListCount()) {
                int mat_id = make_order_brew.getListNoId(order_index_make).materialPathID;
                Log.v("CFE-CTL", "MakeOrder mat_id=" + mat_id);
                Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                Log.v("CFE-CTL", "MakeOrder mat id=" + mat.path_name + "  " + mat.material_name);

                return mat.path_name;
            } else {
                return " ### ";
            }
        }
        return " --- ";
    }

    public int GetCurrentOrder() {

        return order_index_make;
    }

    /**
     * order_id_make picks the step, and current_brew must hold at least that many entries.
     */
    public boolean IsOrderStepICE() {
        if (current_brew != null) {
            if (current_brew.getListNoId(order_id_make).materialPathID == Material.MaterialID_ICE) {
                {
                    int waterCold = current_brew.getListNoId(order_id_make).waterCold;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Side effect on success: the 6B cup countdown is set to -1 and its buffered data is dropped.
     */
    public boolean CupReadyBrew() {
        if (CoffeeControl.getInstance().getCoffee_produce().getValue()
                == COFFEE_BEVERAGE_PRODUCE.COFFEE_BEVERAGE_PRODUCE_FAILLING_CUP_SUCCESS_WAIT_DRINK) {
            dat_6B_cup_count_down = -1;
            dat_6B_cup = null;
            LogMachine.getInstance().AddLog("MACHINE", "CUPOnArm=" + CoffeeControl.getInstance().with_cup + " status=" + CoffeeControl.getInstance().getCoffee_produce().getValue());
            return true;
        }
        return false;
    }

    public boolean CupReadyBrewCheckAll() {
        Log.v("CFE-CTL", "With CUP " + CoffeeControl.getInstance().with_cup + " status " + CoffeeControl.getInstance().getCoffee_produce().getValue());
        // Only cup positions 1 to 4 count as a cup on the arm.
        if (((CoffeeControl.getInstance().with_cup == 1)
                || (CoffeeControl.getInstance().with_cup == 2)
                || (CoffeeControl.getInstance().with_cup == 3)
                || (CoffeeControl.getInstance().with_cup == 4))
                && (CoffeeControl.getInstance().getCoffee_produce().getValue()
                == COFFEE_BEVERAGE_PRODUCE.COFFEE_BEVERAGE_PRODUCE_FAILLING_CUP_SUCCESS_WAIT_DRINK)) {
            return true;
        }
        return false;
    }

    private boolean flag_wait_success;

    /**
     * Reports success from any of three sources. The two flags are one-shot and are cleared once
     * reported. The SUCCESSFULL produce state stays true on every call until ClearDrinkSuccess or
     * __clear_drink_success sets it back to 0.
     */
    public boolean DrinkSuccess() {
        if (CoffeeControl.getInstance().getCoffee_produce().getValue()
                == COFFEE_BEVERAGE_PRODUCE.COFFEE_BEVERAGE_PRODUCE_SUCCESSFULL) {
            LogMachine.getInstance().AddLog("MACHINE", "Drink success");
            return true;
        } else if (flag_wait_success) {
            LogMachine.getInstance().AddLog("MACHINE", "Drink success.");
            flag_wait_success = false;
            return true;

        } else if (make_drink_status_flag_detect_for_change && (__make_drink_status == 1)) {
            LogMachine.getInstance().AddLog("MACHINE", "Drink success..");
            make_drink_status_flag_detect_for_change = false;
            return true;

        }

        return false;
    }

    /**
     * Full reset after a drink: also cleans up after the drink and clears flag_cup_to_customer,
     * which __clear_drink_success leaves untouched.
     */
    public void ClearDrinkSuccess() {
        LogMachine.getInstance().AddLog("CFE-CTL", "Clear flag Drink f=" + flag_wait_success);
        flag_wait_success = false;
        make_drink_status_flag_detect_for_change = false;
        // A fresh zeroed array drops the bean weights of the previous drink.
        bean_weight_slot = new float[HardwareChannel.MAX_CAN_HAVE_BEAN_SLOT];
        CoffeeControl.getInstance().CleanAfterMakeDrink();
        CoffeeControl.getInstance().getCoffee_produce().setValue((byte) 0);
        flag_cup_to_customer = false;
    }

    public void __clear_drink_success() {
        LogMachine.getInstance().AddLog("CFE-CTL", "Clear flag Drink F=" + flag_wait_success);
        flag_wait_success = false;
        make_drink_status_flag_detect_for_change = false;
        bean_weight_slot = new float[HardwareChannel.MAX_CAN_HAVE_BEAN_SLOT];

        CoffeeControl.getInstance().getCoffee_produce().setValue((byte) 0);
    }


    private int[] espress_time_list;
    private int[] __espress_time_msec;
    private int[] __espress_all_time_msec;
    private int index_file_record;
    private String file_name_record;
    private boolean espresso_water_30ml;

    // Checks the espresso time and keeps the last 12 times in a ring buffer file
    public void CheckEspresso(int time_msec) {
        if (espresso_water_30ml) {
            espresso_water_30ml = false;
            int time_sec = (time_msec / 1000);
            if ((time_sec < 20) || (time_sec > 30)) {
                if (time_sec < 9) {
                    LogMachine.getInstance().AddLog("CFE-CTL", "MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_10_SEC");
                } else if (time_sec < 20) {
                    LogMachine.getInstance().AddLog("CFE-CTL", "MACHINE_BREW_THAI_ESPRESSO_LOWER_LIMITE_TIME");
                } else if (time_sec > 30) {
                    LogMachine.getInstance().AddLog("CFE-CTL", "MACHINE_BREW_THAI_ESPRESSO_UPPER_LIMITE_TIME");
                }
                LogMachine.getInstance().AddLog("CFE-CTL", "ESP=" + time_sec);
            }
        }
        String con = "";
        try {
            // -1 means the index has not been loaded yet, so it is read from the saved key.
            if (index_file_record == -1) {
                index_file_record = common.LoadKeyInt("/cfg/espresso_time_record.idx");
            }
            if ((index_file_record >= 0) && (index_file_record < 12)) {
                // The index moves forward before writing and wraps at 12, so a stored 11 writes
                // slot 0.
                index_file_record++;
                if (index_file_record >= 12) {
                    index_file_record = 0;
                }
                String str = common.ReadFile(file_name_record);
                String sp[] = str.split(",");
                String sp2[] = new String[12];
                if (sp.length <= 0) {
                    for (int m = 0; m < sp2.length; m++) {
                        sp2[m] = "0000";
                    }
                } else {
                    for (int i = 0; i < sp.length; i++) {
                        sp2[i] = sp[i];
                    }
                }

                sp2[index_file_record] = "" + time_msec;

                for (int m = 0; m < sp2.length; m++) {
                    if (sp2[m] == null) {
                        // Slots with no value in the file are written back as "00000" and count as
                        // 0 in the average.
                        con = con + "00000,";
                        espress_time_list[m] = 0;
                    } else {
                        con = con + sp2[m] + ",";
                        espress_time_list[m] = RemoteManagement.GetInteger(sp2[m], 0);
                    }
                }
                common.SaveKey("/cfg/espresso_time_record.idx", "" + index_file_record);
                common.WriteFile(file_name_record, con);
                LogMachine.getInstance().AddLog("CFE-ESP", con);
            } else {
                index_file_record = common.LoadKeyInt("/cfg/espresso_time_record.idx");
            }
        } catch (Exception e) {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
        // Zero entries are left out of the divisor. For example, 25000 and 27000 with ten zeros
        // give an average of 26000. If nothing was recorded this call, con stays empty in the
        // monitor text.
        int sum = 0;
        int count_div = 0;
        for (int i = 0; i < espress_time_list.length; i++) {
            if (espress_time_list[i] > 0) {
                count_div++;
            }
            sum += espress_time_list[i];
        }
        LogMachine.getInstance().SetMonitor(25, "Espresso Time avg=" + (count_div > 0 ? sum / count_div : 0) + "[" + con + "]");

    }

    /**
     * An index out of range is logged and returns 0 rather than throwing.
     */
    public int get_espress_time_msec(int idx) {

        if ((idx >= 0) && (idx < __espress_time_msec.length)) {
            return __espress_time_msec[idx];
        }
        LogMachine.getInstance().AddLog("CFE-ESP", "error! " + idx + " len=" + __espress_time_msec.length);
        return 0;
    }

    public int get_espress_all_time_msec(int idx) {
        if ((idx >= 0) && (idx < __espress_all_time_msec.length)) {
            return __espress_all_time_msec[idx];
        }
        LogMachine.getInstance().AddLog("CFE-ESP", "all error! " + idx + " len=" + __espress_all_time_msec.length);
        return 0;
    }

    public void set_espresso_water_30ml(String by) {
        espresso_water_30ml = false;
        LogMachine.getInstance().AddLog("CFE-CTL", "espresso_water_30ml=false by=" + by);
    }

    public ExtendData NewExtendData() {
        return new ExtendData();
    }

    public int getTID() {
        return serial_mgr.getTID();
    }

    public void NextTID(String by) {
        // 15 is passed to the serial manager with each TID step. MakeOrder sends only the low 4
        // bits of the TID.
        serial_mgr.NextTID(15, by);
    }

    public int RecVgetTID() {
        return serial_mgr.RecVgetTID();
    }

    public void RecVNextTID() {
        serial_mgr.RecVNextTID(15);
    }

    private boolean tid_enable = false;

    public void SetTID(boolean v) {
        tid_enable = v;
    }

    public boolean get_tid_enable() {
        return tid_enable;
    }


    private boolean make_order_sent;
    /**
     * Builds the 108 order command. It only builds in BREWING_MODE_DLP_SW_FORTH mode; in any other
     * mode nothing is built, sent or flagged.
     */
    public void MakeOrder(ExtendData ex, Recipe.recipes recp, boolean bt) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            int byte_per_block = 13;
            int max_block = 8;
            int start = 0;
            // The buffer is 13 * 8 + 3 = 107 bytes, and all 107 are sent whatever value start
            // reaches.
            byte[] dat = new byte[(byte_per_block * max_block) + 3];
            flag_wait_success = false;
            espresso_water_30ml = false;

            dat[start++] = (byte) 108; // Cmd

            // With TID on, byte 1 holds the low 4 bits of the new TID and byte 2 the arm. With TID
            // off, the arm moves up to byte 1, and the logged "getTID" value is then the arm id.
            if (tid_enable) {
                NextTID("MKOR");
                dat[start++] = (byte) (getTID() & 0xf);
                dat[start++] = (byte) ex.ArmIDForBrew;
            } else {
                dat[start++] = (byte) ex.ArmIDForBrew; // arm
            }

            Log.v("CFE-CTL-M4", "New: MakeOrder " + recp.otherName + " " + recp.name + " ARM-ID " + ex.ArmIDForBrew + " Weight=" + recp.useGram);
            LogMachine.getInstance().AddLog("CFE-CTL-M4", "NEW: Recipe " + recp.otherName + " ARM-ID " + ex.ArmIDForBrew + " Weight=" + recp.useGram + " = " + recp.getListCount() + " getTID=" + (dat[1] & 0xff) + " Count= " + recp.getListCount());
            if (save_cup_release != null) {
                LogMachine.getInstance().AddLog("CFE-CTL-M4", "NEW: cup " + save_cup_release.mat_id + " type =" + save_cup_release.cup_type);
            }
            // Advances start by 13 for each in-use step among the first 8 list entries; entries
            // past 8 are never counted.
            for (int i = 0; ((i < recp.getListCount()) && (i < max_block)); i++) {
                Log.v("CFE-CTL-M4", "inuse =" + recp.getListNoId(i));
                if (recp.getListNoId(i).inUse) {
                    start += byte_per_block;
                }
            }
            // On simulated hardware, and when the board is not ready, nothing is sent.
            // make_order_sent is still set in both cases.
            if (DeviceManager.getInstance().isSimHardward()) {
                dat6C = null;
            } else {
                dat6C = dat;
                if (serial_mgr.BoardReady()) {
                    serial_mgr.dlp_api.dlp_send(serial_mgr, dat6C, dat6C.length);
                } else {
                    Log.v("CFE-CTL", "MakeOrder board not ready!");
                }
            }
            make_order_sent = true;

        }
    }

    public void DiscPosition(DISC_POSITION_ENUM p) {
        LogMachine.getInstance().AddLog("CFE-CTL-M4", "DiscPosi=" + p + " ArmIDForBrew=" + ArmIDForBrew);
        __disc_position(p, ArmIDForBrew, false);
    }

    public void DiscPositionSetZero(DISC_POSITION_ENUM p) {
        LogMachine.getInstance().AddLog("CFE-CTL-M4", "DiscPosi=" + p + " ArmIDForBrew=" + ArmIDForBrew + " zeroON");
        __disc_position(p, ArmIDForBrew, true);
    }

    public void DiscPosition(DISC_POSITION_ENUM p, String by) {
        LogMachine.getInstance().AddLog("CFE-CTL-M4", "DiscPosi=" + p + " ID=" + ArmIDForBrew + " by " + by);
        __disc_position(p, ArmIDForBrew, false);
    }

    public void DiscPositionSetZero(DISC_POSITION_ENUM p, String by) {
        LogMachine.getInstance().AddLog("CFE-CTL-M4", "DiscPosi=" + p + " ID=" + ArmIDForBrew + " by " + by);
        __disc_position(p, ArmIDForBrew, true);
    }

    public void __disc_position(DISC_POSITION_ENUM p, int arm_id) {
        __disc_position(p, ArmIDForBrew, false);
    }

    public enum BREWING_MODE_ENUM {
        BREWING_MODE_ORIGINAL_CHINA,
        BREWING_MODE_DLP_SW_FORTH,
    }
}
