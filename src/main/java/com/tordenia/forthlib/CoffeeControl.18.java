package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import com.zalvoLia.xVar;

/**
 * Builds and sends controller frames for cup release, straw release, PWM reset and cleanup, and
 * picks which arm each cup goes to.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

    /**
     * Static, so the last cup mapping and material are shared by every instance.
     */
    public static HardwareChannel.mapping save_hw_cup = null;

    private int SaveLastArmIDUse;
    public static Material.materialInfo save_mat_cup = null;
    private int ArmIDForBrew;

    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH; /* target brew mode now */
    private DeviceManager.BREW_MACHINE_TYPE_ENUM brew_machine_mode;
    private SerialMgr serial_mgr;

    /**
     * Length passed to dlp_send for 0x6B frames.
     */
    private int brew_command = 6;
    /**
     * Buffer size for 0x6B frames, which gives room for the TID at index 6.
     */
    private int brew_command_byte = 7;

    private boolean tid_cmd_enable = false;

    // Last cup / straw release command, kept so it can be checked and sent again
    private byte[] dat_6B_cup_fall = null;
    private int count_down_6B_cup_fall = 0;
    private int retry_count_6B_cup;

    private String save_model_cfg = "";
    private int ARM_MODEL_MAX = 0;

    private HardwareChannel.mapping save_hw_map_cup;

    /**
     * Sends a release only when hardware mapping and arm4 are both enabled and a model config is
     * loaded. Always returns true.
     */
    public boolean ReleaseCupFromOrder(Recipe.recipes rps) {
        if (rps != null) {
            Log.v("CFE-CTL-M4", "RPS " + rps.otherName
                    + " PD "
                    + rps.product_code);
            int mat_id = Recipe.getInstance().GetMaterialOrderCup(rps);

            if (Material.IsMaterialID_CUP(mat_id) == true) {

                Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
                if (mat != null) {
                    int i;
                    if (DeviceManager.hardware_map_enable == true) {

                        // A mapping left by PreparCupFromOrder is reused only while it belongs to
                        // the same material.
                        if (save_hw_map_cup == null) {
                            save_hw_map_cup = mat.GetHardwareChannelMapID();
                        } else {
                            if (save_hw_map_cup.mat_id != mat.getID()) {
                                save_hw_map_cup = mat.GetHardwareChannelMapID();
                            }
                        }

                        if (save_hw_map_cup != null) {
                            save_hw_cup = save_hw_map_cup;
                            save_mat_cup = mat;

                            Log.v("CFE-CTL-HW", "Release CUP=" + save_hw_map_cup.ch_id + " ARM-ID="
                                    + save_hw_map_cup.ParameterInt1);

                            if (DeviceManager.enable_arm4 == true) {
                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "Release CUP="
                                        + save_hw_map_cup.ch_id + " ARM-ID="
                                        + save_hw_map_cup.ParameterInt1 + " ArmIDForBrew=" + ArmIDForBrew);
                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "\t" + GetCupOnTrayLog());
                                int __cup_id;
                                int __another_mat_id;

                                if (save_model_cfg.length() > 0) {
                                    for (i = 0; i < ARM_MODEL_MAX; i++) {

                                        String arm_key = "arm" + (i + 1);

                                        __cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);

                                        String cup_key = "cup" + __cup_id;
                                        __another_mat_id = common.get_config_data_int(save_model_cfg, cup_key, -1);

                                        LogMachine.getInstance().AddLog("CFE-CTL-HW", "Mat ID=" + __cup_id + " == "
                                                + mat.id + " <> " + __another_mat_id);

                                        // The first free arm that matches wins.
                                        if ((__cup_id == mat.id) || (__another_mat_id == mat.id)) {
                                            if (haveCupOnTray(false, i + 1) == false) {

                                                ArmIDForBrew = i + 1;

                                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "\t" + ArmIDForBrew);
                                                break; // get new arm id
                                            }
                                        }
                                    }

                                    // Sends with the arm chosen above, or with the previous
                                    // ArmIDForBrew if no free arm matched.
                                    CupRelease(HardwareChannel.__get_hw_ch_mark_iii(save_hw_map_cup.ch_id), ArmIDForBrew);
                                }

                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "Release CUP="
                                        + save_hw_map_cup.ch_id + " ARM-ID="
                                        + save_hw_map_cup.ParameterInt1 + " ArmIDForBrew=" + ArmIDForBrew);
                            }

                        }
                    }
                    // Cleared so the next call looks the mapping up again, unless
                    // PreparCupFromOrder sets it in between.
                    save_hw_map_cup = null;
                } else {
                    Log.v("CFE-CTL-M4", "MAT is null");
                }
            } else {
                Log.v("CFE-CTL-M4", "mat_id "
                        + mat_id
                        + " something wrong!");
            }

        } else {
            Log.v("CFE-CTL-M4", "CUP-ID rps null");
        }

        return (true);
    }

    private int count_down_for_check_cup_with_prepar = 0;
    private Recipe.recipes rp_save_for_cup = null;

    public void SetPreparArm(Recipe.recipes rp) {
        rp_save_for_cup = rp;
    }

    /**
     * Starts the cup check countdown only outside the brewing, door and take-cup states. It also
     * needs SetPreparArm to have stored a recipe.
     */
    public void PreparArm() {
        if (DeviceManager.getInstance().getMachineState() != DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_BREWING) {
            if (DeviceManager.getInstance().getMachineState() != DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_READY_BREW) {
                if (DeviceManager.getInstance().getMachineState() != DeviceManager.MACHINE_STATE.MACHINE_STATE_OPENDOOR) {
                    if (DeviceManager.getInstance().getMachineState() != DeviceManager.MACHINE_STATE.MACHINE_STATE_WAIT_FOR_CLOSE_DOOR) {
                        if (DeviceManager.getInstance().getMachineState() != DeviceManager.MACHINE_STATE.MACHINE_STATE_USER_TAKE_CUP) {

                            if (rp_save_for_cup != null) {
                                LogMachine.getInstance().AddLog("CFE-CUP", "Count");
                                count_down_for_check_cup_with_prepar = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True in the brewing, ready-to-brew and door states. USER_TAKE_CUP gives false here, although
     * PreparArm also skips it.
     */
    public boolean WillBrew() {

        if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_BREWING)
            return true;

        if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_READY_BREW)
            return true;

        if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_OPENDOOR)
            return true;

        if (DeviceManager.getInstance().getMachineState() == DeviceManager.MACHINE_STATE.MACHINE_STATE_WAIT_FOR_CLOSE_DOOR)
            return true;

        return false;

    }

    /**
     * Chooses the arm for the order's cup and sets ReadyForBrew, but sends no release frame. The
     * result is always true. The outcome shows only in ReadyForBrew and ArmIDForBrew.
     */
    public boolean PreparCupFromOrder(Recipe.recipes rps, boolean move_now) {

        if (rps != null) {
            Log.v("CFE-CTL-HW", "RPS " + rps.otherName
                    + " PD "
                    + rps.product_code);


            // Weight records are cleared before the material checks, so they are reset even when
            // no cup ends up prepared.
            ResetWeightRecordData();

            int mat_id = Recipe.getInstance().GetMaterialOrderCup(rps);


            if (Material.IsMaterialID_CUP(mat_id) == true) {

                Material.materialInfo mat = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);

                if (mat != null) {
                    int i;

                    if (DeviceManager.hardware_map_enable == true) {

                        // Always looked up fresh here. ReleaseCupFromOrder may reuse this mapping
                        // if the material is unchanged.
                        save_hw_map_cup = mat.GetHardwareChannelMapID();

                        if (save_hw_map_cup != null) {

                            LogMachine.getInstance().AddLog("CFE-CTL-HW", " Check CUP="
                                    + save_hw_map_cup.ch_id + " ARM-ID="
                                    + save_hw_map_cup.ParameterInt1 + " = " + GetCupOnTrayLog());

                            if (DeviceManager.enable_arm4 == true) {


                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "\t\tCUP="
                                        + haveCupOnTray(false, save_hw_map_cup.ParameterInt1)
                                        + " cfg="
                                        + save_model_cfg);
                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "\t\tsh status="
                                        + save_hw_map_cup.get_slot_status()
                                );
                                int __cup_id;
                                int __another_mat_id;
                                int s;

                                if (save_model_cfg.length() > 0) {

                                    // Process-arm mode also skips arms whose channel is offline.
                                    // arm_ch is indexed from 0, so arm_ch[m] belongs to arm m+1.
                                    if (DeviceManager.enable_process_arm == true) {
                                        // If no arm matches, ArmIDForBrew keeps the value from the
                                        // previous order.
                                        for (int m = 0; m < ARM_MODEL_MAX; m++) {
                                            s = m + 1;
                                            String arm_key = "arm" + (m + 1);

                                            LogMachine.getInstance().LogMon("CFE-CTL-CUP", "\tget=" + DeviceManager.getInstanceHW().arm_ch[m].get_slot_online_status_not_hw());
                                            if (DeviceManager.getInstanceHW().arm_ch[m].get_slot_online_status_not_hw() == true) {

                                                __cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);

                                                String cup_key = "cup" + __cup_id;
                                                __another_mat_id = common.get_config_data_int(save_model_cfg, cup_key, -1);


                                                LogMachine.getInstance().AddLog("CFE-CTL-CUP", "Mat ID=" + __cup_id + " == "
                                                        + mat.id + " <> " + __another_mat_id);

                                                if ((__cup_id == mat.id) || (__another_mat_id == mat.id)) {

                                                    if (haveCupOnTray(false, s) == false) {

                                                        ArmIDForBrew = s;

                                                        LogMachine.getInstance().AddLog("CFE-CTL-CUP", "\tARM=" + ArmIDForBrew);
                                                        break; // get new arm id
                                                    }

                                                }
                                            }
                                        }
                                    } else {
                                        if (DeviceManager.enable_process_arm_toggle == true) {
                                            // Toggle mode looks at only the first three free
                                            // matching arms, whatever ARM_MODEL_MAX is. A 0 entry
                                            // means fewer arms qualified.
                                            int[] arm_id_list = new int[3];
                                            ArmIDForBrew = 0;
                                            LogMachine.getInstance().AddLog("CFE-CTL-CUP", " last use="
                                                    + SaveLastArmIDUse
                                            );

                                            for (int m = 0; m < 3; m++) {
                                                arm_id_list[m] = GetArmIDReady(m, mat);
                                                LogMachine.getInstance().LogMon("CFE-CTL-CUP", "1m="
                                                        + m
                                                        + " id="
                                                        + arm_id_list[m]);
                                            }

                                            // Skip the arm used last time so the arms take turns
                                            for (int m = 0; m < 3; m++) {
                                                if (arm_id_list[m] == SaveLastArmIDUse) {
                                                    LogMachine.getInstance().LogMon("CFE-CTL-CUP", "2m"
                                                            + " id="
                                                            + arm_id_list[m]);

                                                    // -1 marks the arm used last time, so the > 0 test
                                                    // below skips it along with empty 0 entries.
                                                    arm_id_list[m] = -1;
                                                }
                                            }

                                            // Example: candidates [1,3,0] with last use 1 become
                                            // [-1,3,0], so arm 3 is chosen and stored as the new
                                            // last use.
                                            for (int m = 0; m < 3; m++) {
                                                if (arm_id_list[m] > 0) {
                                                    SaveLastArmIDUse = ArmIDForBrew = arm_id_list[m];
                                                    LogMachine.getInstance().LogMon("CFE-CTL-CUP", "3m="
                                                            + m
                                                            + " id="
                                                            + arm_id_list[m]);
                                                    break;
                                                }
                                            }

                                            // Reached when only the last used arm was free, for
                                            // example [1,0,0] with last use 1, so that arm is used
                                            // again. It stays 0 if no arm qualifies at all.
                                            if (ArmIDForBrew == 0) {
                                                SaveLastArmIDUse = ArmIDForBrew = GetArmIDReady(0, mat);
                                            }

                                            LogMachine.getInstance().AddLog("CFE-CTL-CUP", "\tARM=" + ArmIDForBrew);
                                        } else {
                                            // As above, the first free matching arm wins, and
                                            // ArmIDForBrew is left unchanged when none matches.
                                            for (i = 0; i < ARM_MODEL_MAX; i++) {

                                                String arm_key = "arm" + (i + 1);

                                                __cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);

                                                String cup_key = "cup" + __cup_id;
                                                __another_mat_id = common.get_config_data_int(save_model_cfg, cup_key, -1);

                                                LogMachine.getInstance().AddLog("CFE-CTL-CUP", "Mat ID=" + __cup_id + " == "
                                                        + mat.id + " <> " + __another_mat_id);

                                                if ((__cup_id == mat.id) || (__another_mat_id == mat.id)) {

                                                    if (haveCupOnTray(false, i + 1) == false) {

                                                        ArmIDForBrew = i + 1;

                                                        LogMachine.getInstance().AddLog("CFE-CTL-CUP", "\tARM=" + ArmIDForBrew);
                                                        break; // get new arm id
                                                    }

                                                }
                                            }
                                        }
                                    }
                                } else {

                                    // Without a model config, arm 2 falls back to arm 4 while a
                                    // cup is still on arm 2's tray. Any other channel uses its
                                    // ParameterInt1 as is.
                                    if (save_hw_map_cup.ParameterInt1 == 2) {
                                        if (haveCupOnTray(false, save_hw_map_cup.ParameterInt1) == true) {
                                            ArmIDForBrew = 4;
                                        } else {
                                            ArmIDForBrew = 2;
                                        }
                                    } else {
                                        ArmIDForBrew = save_hw_map_cup.ParameterInt1;
                                    }
                                }

                                LogMachine.getInstance().AddLog("CFE-CTL-HW", "Release CUP="
                                        + save_hw_map_cup.ch_id + " ARM-PM="
                                        + save_hw_map_cup.ParameterInt1 + " ArmIDForBrew=" + ArmIDForBrew);
                            } else {
                                // Without arm4 support the channel's ParameterInt1 is taken as the
                                // arm, with no tray check.
                                ArmIDForBrew = save_hw_map_cup.ParameterInt1;
                            }

                            // ReadyForBrew is set true as soon as a cup channel is mapped, before
                            // the disc moves or any release frame is sent.
                            xVar.getInstance().AddVar("ReadyForBrew", "true");
                            if (move_now == true) {


                                // Only cup channels 1 to 5 reset a disc position. Any other
                                // channel leaves the disc as it is.
                                if (save_hw_map_cup.ch_id == HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1)
                                    DiscPositionSetZero(DISC_POSITION_ENUM.posi_cup1);
                                if (save_hw_map_cup.ch_id == HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2)
                                    DiscPositionSetZero(DISC_POSITION_ENUM.posi_cup2);
                                if (save_hw_map_cup.ch_id == HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3)
                                    DiscPositionSetZero(DISC_POSITION_ENUM.posi_cup3);
                                if (save_hw_map_cup.ch_id == HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4)
                                    DiscPositionSetZero(DISC_POSITION_ENUM.posi_cup4);
                                if (save_hw_map_cup.ch_id == HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5)
                                    DiscPositionSetZero(DISC_POSITION_ENUM.posi_cup5);
                            }

                            save_hw_cup = save_hw_map_cup;
                            // save_hw_cup refers to the same mapping object, so it sees this
                            // feed-out status too.
                            save_hw_map_cup.set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
                        } else {
                            LogMachine.getInstance().AddLog("CFE-CTL-HW", "Not found CUP");
                            // With no mapped cup channel, brewing is allowed only in simulation.
                            if (DeviceManager.getInstance().IsSimulation()) {
                                xVar.getInstance().AddVar("ReadyForBrew", "true");
                            } else {
                                xVar.getInstance().AddVar("ReadyForBrew", "false");
                            }
                        }
                    }

                } else {
                    Log.v("CFE-CTL-M4", "MAT is null");
                }
            } else {
                Log.v("CFE-CTL-M4", "mat_id "
                        + mat_id
                        + " something wrong!");
            }

        } else {
            Log.v("CFE-CTL-M4", "CUP-ID rps null");
        }

        return (true);
    }

    // Returns the (offset+1)-th free arm that holds the given cup material, or the last checked one
    public int GetArmIDReady(int offset, Material.materialInfo mat) {

        int i;

        int r = 0;

        int __cup_id;
        int __another_mat_id;

        for (i = 0; i < ARM_MODEL_MAX; i++) {

            String arm_key = "arm" + (i + 1);

            __cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);

            String cup_key = "cup" + __cup_id;
            __another_mat_id = common.get_config_data_int(save_model_cfg, cup_key, -1);

            LogMachine.getInstance().LogMon("CFE-CTL-CUP", "\t\tMat ID=" + __cup_id + " == "
                    + mat.id + " <> " + __another_mat_id);

            // An arm matches when config "armN" names the cup id itself, or "cup<that id>" names
            // the material. For example, arm2=5 and cup5=12 let arm 2 serve material 5 or 12. A
            // missing "armN" gives -1 and looks up "cup-1".
            if ((__cup_id == mat.id) || (__another_mat_id == mat.id)) {

                if (haveCupOnTray(false, i + 1) == false) {

                    if (offset == 0) {
                        r = i + 1;
                        LogMachine.getInstance().AddLog("CFE-CTL-CUP", "\t\t  arm-id" + "=" + r + " [" + offset + "]");
                        return (r);
                    }

                    LogMachine.getInstance().AddLog("CFE-CTL-CUP", "\t\t>>arm-id" + "=" + r + " [" + offset + "]");
                    offset--;
                }

            }
        }

        return (r);
    }

    /**
     * Builds the same frame as the two-argument form but uses the current ArmIDForBrew. It records
     * neither the resend frame nor last_slot_release_cup.
     */
    public void CupRelease(int slotid) {

        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            int size = 0;

            dat[size++] = 0x6b;

            if (brew_machine_mode == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E) {
                Log.v("CFE-CTL-M4", "NEW: BREWING_MACHINE_FORTH_E");
                dat[size++] = 1; /* cup dispense */
                dat[size++] = (byte) slotid;
                dat[size++] = (byte) ArmIDForBrew;
            }

            if (tid_cmd_enable == true) {
                NextTID("CUPRE1");
                dat[6] = (byte) getTID();
            }


            if (DeviceManager.getInstance().isSimHardward() == true) {
                Log.v("CFE-CTL-TH", "NEW:FORTH SIM");
            } else {
                LogMachine.getInstance().AddLog("CFE-CTL-TH", "NEW Release CUP="
                        + slotid
                        + " ArmID="
                        + GetStringArmID(ArmIDForBrew)
                );

                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }

    /**
     * Target 0 selects the lid (0x10) and 1 the cup (0x12). Any other value leaves byte 1 at 0 and
     * still sends. There is no simulation check here.
     */
    public void ResetPWMValue(int target) {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            int size = 0;
            String name = "";

            dat[size++] = 0x6b;

            if (target == 0) {
                dat[size++] = 0x10; /* lid */
                name = "lid";
            } else if (target == 1) {
                dat[size++] = 0x12; /* cup */
                name = "cup";
            }

            dat[2] = 0x00;
            dat[3] = 0x00;
            dat[4] = 0x00;


            if (tid_cmd_enable == true) {
                NextTID("ResetPWMValue");
                dat[6] = (byte) getTID();
            }

            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Reset PWM "
                    + target
                    + " "
                    + name);

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
        }
    }

    public int GetLastCupArmID() {
        return (ArmIDForBrew);
    }

    /**
     * Zero-based index, so the result is -1 while no arm has been set.
     */
    public int GetLastCupArmIndex() {
        return (ArmIDForBrew - 1);
    }

    /**
     * Accepts any id, including 0 or negative. The two-argument form ignores ids of 0 or less.
     */
    public void OverrideArmID(int id) {
        ArmIDForBrew = id;
        LogMachine.getInstance().AddLog("CFE-CTL", "Override ARM= " + ArmIDForBrew);
    }

    public void OverrideArmID(int id, String by) {
        if (id > 0) {
            ArmIDForBrew = id;
            LogMachine.getInstance().AddLog("CFE-CTL", "Override ARM= "
                    + ArmIDForBrew
                    + " by="
                    + by);
        } else {
            LogMachine.getInstance().AddLog("CFE-CTL", "Override ARM= "
                    + id
                    + " by="
                    + by
                    + " !!!");
        }
    }

    private String GetStringArmID(int id) {
        String r = "";

        switch (id) {
            default: {
                r = "" + id;
                break;
            }
            case 1: {
                r = "type 1 ( hot )";
                break;
            }
            case 2: {
                r = "type 2 ( cool )";
                break;
            }
            case 3: {
                r = "Type 3 ( shot )";
                break;
            }
            // Arm 4 carries the cool label, matching its use as the fallback for arm 2.
            case 4: {
                r = "Type 2 ( cool )";
                break;
            }
        }

        return (r);
    }

    private int last_slot_release_cup;

    /**
     * Frame: 0x6B, subcommand 1, slot, arm, and the TID in byte 6 when enabled. Outside FORTH_E
     * only byte 0 is set.
     */
    public void CupRelease(int slotid, int armID) {

        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            int size = 0;

            dat[size++] = 0x6b; /* command */

            if (brew_machine_mode == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E) {
                Log.v("CFE-CTL-M4", "NEW: BREWING_MACHINE_FORTH_E");
                dat[size++] = 1; /* cup dispense */
                dat[size++] = (byte) slotid;
                // Recorded only for FORTH_E frames.
                last_slot_release_cup = slotid;
                dat[size++] = (byte) armID;
            }

            // Stored even in simulation or outside FORTH_E, so GetLastCupArmID reports this arm.
            ArmIDForBrew = armID;

            if (tid_cmd_enable == true) {
                NextTID("CUPRE2");
                dat[6] = (byte) getTID();
            }

            if (DeviceManager.getInstance().isSimHardward() == true) {
                Log.v("CFE-CTL-TH", "NEW:FORTH SIM "
                        + slotid
                        + " armID "
                        + armID);
            } else {
                // Save to check again
                dat_6B_cup_fall = dat;
                // Each real send resets the countdown to 10 and the retry budget to 3. Simulation
                // leaves both as they were.
                count_down_6B_cup_fall = 10;
                retry_count_6B_cup = 3;

                LogMachine.getInstance().AddLog("CFE-CTL-TH","NEW:FORTH Release cup "
                            + slotid
                            + " armID "
                            + armID
                );

                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
            }
        }
    }

    /**
     * Frame: 0x6B, subcommand 5, straw id, 0. It shares the cup release record and resets its
     * countdown to 10, but leaves retry_count_6B_cup as it was. It sends in simulation too.
     */
    public void straw_release(int id, String by) {

        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];
            int size = 0;

            dat[size++] = 0x6b; /* command */

            if (brew_machine_mode == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E) {

                dat[size++] = 5; /* straw release */
                dat[size++] = (byte) id;
                dat[size++] = (byte) 0x00;
            }

            if (tid_cmd_enable == true) {
                NextTID("STRAWPAY");
                dat[6] = (byte) getTID();
            }
            LogMachine.getInstance().AddLog("CFE-CTL", "Straw Release"
                    + " id "
                    + id
                    + " by "
                    + by
            );

            dat_6B_cup_fall = dat;
            count_down_6B_cup_fall = 10;
            Log.v("CFE-CTL-TH", "NEW:FORTH Release Straw id " + id);

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
        }

    }

    private byte[] dat_8C;
    private int count_down_8C;

    /**
     * Only the command byte goes out (length 1). The frame is kept with a countdown of 2.
     */
    public void CleanAfterMakeDrink() {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];

            int size = 0;
            dat[size++] = (byte) 0x8c;

            dat_8C = dat;
            count_down_8C = 2;

            LogMachine.getInstance().AddLog("CFE-CTL-M4", "Clear 0x8C");

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);
        }
    }

    private byte[] dat_a8;
    private int count_down_a8;

    /**
     * Same pattern as CleanAfterMakeDrink, with command 0xA8.
     */
    public void GetErrorPage() {
        if (brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            byte[] dat = new byte[brew_command_byte];

            int size = 0;
            dat[size++] = (byte) 0xa8;

            dat_a8 = dat;
            count_down_a8 = 2;

            LogMachine.getInstance().AddLog("CFE-CTL-M4", "NEW:GetErrorPage");

            serial_mgr.dlp_api.dlp_send(serial_mgr, dat_a8, 1);
        }
    }


    public enum BREWING_MODE_ENUM {
        BREWING_MODE_ORIGINAL_CHINA,

        BREWING_MODE_DLP_SW_FORTH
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
        posi_extra_16,
    }

}
