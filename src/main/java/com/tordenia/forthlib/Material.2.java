package com.tordenia.forthlib;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import java.util.List;

public class Material {
    private List<materialInfo> data;

    public boolean stock_ticker_called = false ;


    private static int max_of_array_disable = 2 ;

    private materialInfo SaveMaterialWater;

    private static boolean material_disable_change_append = false;
    private static String  material_disable_change_append_tag = "";

    static public int __INDEX_FOR_USER_DISABLE = 0 ;

    public static int MaterialID_ICE = 9100;

    private int mat_ice = 1 ;



    /**
     * Decides whether a material is disabled, stores the result in mat.disable and returns it. A
     * null material returns false. The water material is always enabled. When hardware mapping is
     * off, or the material has no hwCh array, the result is always false.
     */
    public boolean CheckIsDisable(materialInfo mat) {

        if (mat != null) {
                // When hardware mapping is on and hwCh is present, the first pass returns, so a
                // second idx pass only happens on the paths that do nothing but log.
                for(int idx = 0 ; idx<max_of_array_disable ; idx++) {
                    int m;
                    boolean is_enable = false ;
                    if (DeviceManager.hardware_map_enable) {
                        // This compares by reference: only the exact object held in
                        // SaveMaterialWater is exempt, not another instance with the same id.
                        if (mat == SaveMaterialWater) {
                            mat.disable = false;
                            return mat.disable;
                        }
                        if (mat.hwCh != null) {
                            int ch_id = 0;
                            boolean all_offline = false;
                            boolean flag_have_cfg_offline = false;
                            boolean force_enable = false;
                            int ch_error_code = 0;
                            boolean found_online_and_feedout = false ;

                            for (m = 0; m < mat.hwCh.length; m++) {
                                if (mat.hwCh[m] != null) {
                                    ch_id = mat.hwCh[m].ch_id;
                                    HardwareChannel.SLOT_STAUS_E hw_st = mat.hwCh[m].get_slot_status();
                                    // Slot __INDEX_FOR_USER_DISABLE holds the user's own disable.
                                    // It is checked before the hardware status, so a user-disabled
                                    // channel never counts as enabled.
                                    HardwareChannel.SLOT_STAUS_E hw_st_user = mat.hwCh[m].get_slot_status(__INDEX_FOR_USER_DISABLE);
                                    common.LoadKey(__get_filename_tag(mat.id,idx,mat.hwCh[m].ch_id));
                                    LogMachine.getInstance().LogMonitor("MAT-DIS2", mat.materialOtherName + " -> " + __get_filename_tag(mat.id,idx,ch_id) + " = 1 " + hw_st + " 0="+hw_st_user);

                                    if (hw_st_user == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        LogMachine.getInstance().LogMonitor("MAT-DIS2", __get_filename(mat.id,idx,ch_id)+ " = Disable."  );
                                    } else if (hw_st == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        String s = "ErrCode=" + mat.hwCh[m].get_error_code();
                                        LogMachine.getInstance().LogMonitor("MAT-DIS2", __get_filename(mat.id,idx,ch_id) + " = Disable."  );
                                    } else {
                                        is_enable = true ;
                                        LogMachine.getInstance().LogMonitor("MAT-DIS2", __get_filename(mat.id,idx,ch_id) + " = Enable."  );
                                        // force_enable and found_online_and_feedout are set
                                        // together and only here: the channel must be enabled and
                                        // also report Online().
                                        if (mat.hwCh[m].Online()) {
                                            found_online_and_feedout = true;
                                            force_enable = true;
                                        }
                                    }

                                    // all_offline stays false unless at least one channel reports
                                    // Online(). The disable-by-offline check below therefore fires
                                    // only when no channel is online.
                                    if (mat.hwCh[m].Online()) {
                                        all_offline = true;
                                    } else if (mat.hwCh[m].__online) {
                                        mat.hwCh[m].__online = false;
                                        mat.hwCh[m].set_error_code_offline();
                                    }

                                    // If several channels carry an error code, the last one in
                                    // hwCh order wins.
                                    if (mat.hwCh[m].__get_error_code() > 0) {
                                        ch_error_code = mat.hwCh[m].__get_error_code();
                                    }

                                }
                            }

                            LogMachine.getInstance().LogMonitor("MAT-DIS6", "" + mat.id + " = " + all_offline + ","+is_enable+","+found_online_and_feedout+","+force_enable);

                            HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(mat.id);
                            if (mat_hw != null) {
                                String disablebyoffline = common.get_config_data(mat_hw.mat_param, "disablebyoffline");
                                LogMachine.getInstance().LogMonitor("MAT-DIS4", "" + mat.id + " = " + mat_hw.mat_param + ".");
                                // The disablebyoffline flag comes from the material's hardware
                                // settings. When it is present, the final else branch leaves
                                // mat.disable as it is instead of re-enabling.
                                if (disablebyoffline.contains("true")) {
                                    flag_have_cfg_offline = true;
                                    if (mat.disable == false) {
                                        LogMachine.getInstance().LogMonitor("MAT-DIS4", "" + mat.id + " = " + all_offline + ".");
                                        if (all_offline == false) {
                                            LogMachine.getInstance().AddLog("MAT-TO-DISABLE", "ID " + mat.id + " Disable by all offline [" + ch_error_code + "]");
                                            LogMachine.getInstance().VendingLog("MAT-TO-DISABLE", "ID " + mat.id + " Disable by all offline ");
                                            mat.disable = true;
                                            // An error code already stored on the material is
                                            // kept. The channel code is copied only when the
                                            // material has none.
                                            if (__get_mat_error_code(mat) == 0) {
                                                if (ch_error_code > 0) {
                                                    LogMachine.getInstance().AddLog("MAT-TO-DISABLE", "ID " + mat.id + " auto set-err=" + ch_error_code);
                                                    __set_mat_error_code(mat, ch_error_code);
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The order matters: an online, enabled channel re-enables the
                            // material even after the offline rule above has just disabled it.
                            if (force_enable && mat.disable == true) {
                                mat.disable = false;
                                LogMachine.getInstance().AddLog("MAT", "ID " + mat.id + " Enable by force");
                                LogMachine.getInstance().VendingLog("MAT", "ID " + mat.id + " Enable by force");
                            } else if (!found_online_and_feedout ) {
                                mat.disable = true ;
                            } else if (!is_enable ) {
                                mat.disable = true;
                            } else {
                                if (flag_have_cfg_offline == false) {
                                    mat.disable = false;
                                    LogMachine.getInstance().LogMonitor("MAT-DIS4", "" + mat.id + " set " + is_enable + " by  hw feed status");
                                }
                            }

                            // This one-shot callback fires whenever onchange_flag is set, even if
                            // the state did not change. The change callback below can fire in the
                            // same call as well.
                            if (mat.onchange_flag) {
                                mat.onchange_flag = false;
                                LogMachine.getInstance().AddLog("MAT-DIS5", "Call " + mat.id + " on-change dis=" + mat.disable);
                                if (mat.__onchange != null) {
                                    mat.__onchange.OnChange(!mat.disable);
                                }
                            }

                            if (mat.disable != mat.__disable) {
                                update_alarm_offline(mat);
                                if (mat.__onchange != null) {
                                    LogMachine.getInstance().AddLog("MAT-DIS5", "Call " + mat.id + " __onchange");
                                    mat.__onchange.OnChange(!mat.disable);
                                }

                                if (mat.disable == true ) {
                                    // The prefix records whether the first channel slot was filled
                                    // when the disable happened.
                                    if (mat.hwCh[0] != null ) mat.__save_timestamp_last_disable = "LU1="+common.GetDateTimeNow();
                                    else mat.__save_timestamp_last_disable = "LU2="+common.GetDateTimeNow();
                                }

                                LogMachine.getInstance().LogMonitor("MAT-CHANGE", ""+mat.materialOtherName + " => " + mat.__disable + " => " + mat.disable);
                                // The tag accumulates across calls and materials, and nothing in
                                // this class resets it. ch_id is the last non-null channel seen in
                                // the loop.
                                material_disable_change_append_tag += "[" + mat.id + "," + ch_id + "," + mat.disable + "]";
                                LogMachine.getInstance().SetMonitor(11,common.GetDateTimeNow()+" # "+ material_disable_change_append_tag);
                                material_disable_change_append = true;

                            }

                            if ( mat.disable ) {
                                mat.__status_tag = "ID="+mat.id+",ERR="+__get_mat_error_code(mat)+","+mat.__save_timestamp_last_disable;
                            } else {
                                mat.__status_tag = "-" ;
                            }

                            mat.__disable = mat.disable;
                            LogMachine.getInstance().LogMonitor("MAT-DIS2", "Sum = " + is_enable + " => " + mat.disable);
                            return mat.disable;
                        } else {
                            if (idx == 0) {
                                LogMachine.getInstance().LogMonitor("MAT-DIS3", mat.materialOtherName + " -> " + mat.id);
                            }
                        }
                    }


                }

                mat.disable = false;
                return false;
        }
        else
        {
            Log.v("MAT", "Material ID not found");
        }

        return false;
    }

    private int delay_time_in_sec = -1;
    /**
     * Builds two parallel slash-separated lists, one of status codes and one of material ids, and
     * sends them when the gating below allows. Channel materials come first in list order, then
     * ice, then water, so the positions in both lists match.
     */
    private void SendStatusToServer()
    {
        boolean data_ready = false ;
        common.ReadFile2("/mnt/sdcard/enable_material_error");

        HardwareChannel hw_ch = DeviceManager.getInstanceHW() ;
        String matStatus = "";
        String matID = "";
        try {
            materialInfo mat_info;
            if (hw_ch.getHwCfg() != null) {

                if ( hw_ch.getHwCfg().hardware_channel_list != null) {

                    // Fewer than 11 mapped channels means the configuration is not treated as
                    // ready, and nothing is sent.
                    if (hw_ch.getHwCfg().hardware_channel_list.size() > 10) data_ready = true;
                    LogMachine.getInstance().LogMon("TPS", "Size=" + hw_ch.getHwCfg().hardware_channel_list.size()+" enable_send_error_code_via_material="+ DeviceManager.enable_send_error_code_via_material);
                    for (int i = 0; i < hw_ch.getHwCfg().hardware_channel_list.size(); i++) {

                        // "1" is the default when no check below changes it. Other codes set here
                        // are "5" for user disabled, "6" for hidden, "3" for disable_5min, "2" and
                        // "4" for low, "0" for disabled with no code, or a numeric error code.
                        String matst = "1";
                        HardwareChannel.mapping map = hw_ch.getHwCfg().hardware_channel_list.get(i);
                        mat_info = GetDataWithID(map.mat_id);
                        // The short tag is reset on every pass, so a tag from an earlier report
                        // does not persist when no branch sets a new one.
                        if ( mat_info != null) mat_info.__status_tag_short = "" ;
                        map.SetTag("");
                        // Placeholder ids are logged but add nothing to either list.
                        if (IsMaterialIDNoneReal(map.mat_id)) {
                            LogMachine.getInstance().LogMon("MAT-STS", " none=" + map.mat_id);
                        } else if (map.mat_id == 1031) {
                            if (Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_info, 0, __INDEX_FOR_USER_DISABLE)) {
                                LogMachine.getInstance().LogMon("MAT-DIS", "mat=" + mat_info.id);
                                matst = "5";
                            } else {
                                if (mat_info.__disable_5min) {
                                    matst = "3";
                                    mat_info.__status_tag_short = "ERR" ;
                                }
                                else if (mat_info.disable) {
                                    LogMachine.getInstance().LogMon("MAT-DIS", "soda =" + IceControl.getInstance().soda_machine.fail_number);
                                    if (IceControl.getInstance().soda_machine.fail_number == 2) {
                                        mat_info.__status_tag_short = "LOW" ;
                                        matst = "2";
                                    } else if (IceControl.getInstance().soda_machine.fail_number == 4) {
                                        mat_info.__status_tag_short = "LOW" ;
                                        matst = "4";
                                    }
                                    else {
                                        mat_info.__status_tag_short = backEndService.getInstance().GetTagOfErrorCode(map.get_error_code());
                                        if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                            if ( __get_mat_error_code(mat_info)==0 ) {
                                                matst = "0";
                                            } else {
                                                matst = "" + __get_mat_error_code(mat_info);
                                            }
                                        } else {
                                            matst = "0";
                                        }
                                    }
                                }
                                else if (IceControl.getInstance().__soda_working() == false) {
                                    mat_info.__status_tag_short = backEndService.getInstance().GetTagOfErrorCode(map.get_error_code());
                                    if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                        if ( __get_mat_error_code(mat_info)==0 ) {
                                            matst = "0";
                                        } else {
                                            matst = "" + __get_mat_error_code(mat_info);
                                        }
                                    } else {
                                        matst = "0";
                                    }
                                }
                            }

                            String matid;
                            {
                                matid = "" + mat_info.id;
                                matStatus += (matst + "/");
                                matID += (matid + "/");
                            }
                            map.SetTag( mat_info.__status_tag_short );
                        } else {
                            if ( mat_info != null) {
                                LogMachine.getInstance().LogMon("SEND-SRV", "ID=" + mat_info.id + "[" + mat_info.__disable_5min + "][" + mat_info.__low_from_3x + "][" + mat_info.__still_low + "][" + map.get_slot_status() + "]CH[" + map.get_ch_id() + "]");

                                if (map.get_slot_status(__INDEX_FOR_USER_DISABLE) == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                    LogMachine.getInstance().LogMon("MAT-DIS", "mat=" + mat_info.id);
                                    matst = "5";
                                } else if (map.get_slot_status(__INDEX_FOR_USER_DISABLE) == HardwareChannel.SLOT_STAUS_E.SLOT_HIDE) {
                                    LogMachine.getInstance().LogMon("MAT-DIS", "mat=" + mat_info.id + "-> hide");
                                    matst = "6";
                                } else {
                                    // While an MCU upgrade is in progress, online and slot checks
                                    // are skipped and the channel keeps the default "1".
                                    if (!DeviceManager.MCUUpgradeEvent()) {
                                        if (map.Online()) {
                                            if (map.get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                                if (map.get_error_code() == 0) {
                                                    if (mat_info.__still_low == true) {
                                                        matst = "2" ;
                                                        mat_info.__status_tag_short = "LOW" ;
                                                    } else {
                                                        matst = "0";
                                                        mat_info.__status_tag_short = "DIS" ;
                                                    }
                                                } else {
                                                    matst = "" + map.get_error_code();
                                                    mat_info.__status_tag_short = backEndService.getInstance().GetTagOfErrorCode( map.get_error_code() );
                                                }
                                            } else if (mat_info.__low_from_3x) {
                                                matst = "4";
                                            }
                                        } else {
                                            // An offline channel reports "2" unless the material
                                            // already has an error code, in which case that code
                                            // is sent instead.
                                            mat_info.__status_tag_short = "OFL" ;
                                            if (__get_mat_error_code(mat_info) == 0) matst = "2";
                                            else matst = "" + __get_mat_error_code(mat_info);
                                        }
                                    }
                                    map.SetTag( mat_info.__status_tag_short );
                                }


                                String matid = "" + mat_info.id;
                                LogMachine.getInstance().LogMon("SEND-SRV", "\tID=" + mat_info.id + "  =  " + matst + " [" + mat_info.__status_tag_short +"]\r\n-");
                                matStatus += (matst + "/");
                                matID += (matid + "/");
                            }
                            else {
                                Log.v("SEND-SRV","map.mat_id="+map.mat_id+" not found");
                            }
                        }

                    }
                }

                // Ice is reported once, after the channel loop, through its first hwCh entry.
                mat_info = GetDataWithID(MaterialID_ICE);
                if ( mat_info != null ) {
                    String matst = "1";
                    HardwareChannel.mapping map = mat_info.hwCh[0];
                    map.SetTag("");
                    if (Recipe.getInstance().GetMaterial().GetDisableMaterial(mat_info, 0,__INDEX_FOR_USER_DISABLE)) {
                        LogMachine.getInstance().LogMon("MAT-DIS", "_mat=" + mat_info.id);
                        matst = "5";
                    } else {
                        LogMachine.getInstance().LogMon("MAT-DIS", "_mat=" + mat_info.id);
                        if (mat_info.__disable_5min) {
                            matst = "3";

                            if (IceControl.getInstance().__ice_working()) mat_info.__status_tag_short = "DIS" ;
                            else mat_info.__status_tag_short = "ERR" ;
                        }
                        else if (backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.GetEventHappend() == true) {
                            matst = ""+backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MODULE_DISC_NOT_CLOSE.GetNumberSend();
                        }
                        else if (mat_info.disable) {
                            if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                if ( __get_mat_error_code(mat_info)==0 ) {
                                    matst = "0";
                                } else {
                                    matst = "" + __get_mat_error_code(mat_info);
                                }
                            } else {
                                matst = "0";
                            }

                            if (IceControl.getInstance().__ice_working()) mat_info.__status_tag_short = "DIS" ;
                            else mat_info.__status_tag_short = "ERR" ;
                        } else if (IceControl.getInstance().__ice_working()) {
                            // While the ice unit works, it is reported low only at or below the
                            // threshold. Above it, the status stays "1".
                            if (IceControl.getInstance().GetPercent() <= IceControl.percent_min_to_disable) {
                                matst = "2";
                                mat_info.__status_tag_short = "LOW";
                            }
                        } else {
                            if ( DeviceManager.enable_send_error_code_via_material==true ) {
                                if ( __get_mat_error_code(mat_info)==0 ) {
                                    matst = "0";
                                } else {
                                    matst = "" + __get_mat_error_code(mat_info);
                                }
                            } else {
                                matst = "0";
                            }
                            mat_info.__status_tag_short = "ERR";
                        }
                    }

                    String matid;
                    matid = "" + mat_info.id;
                    matStatus += (matst + "/");
                    matID += (matid + "/");
                    map.SetTag( mat_info.__status_tag_short );
                }

                // Water reports only "3" when disabled for 5 minutes, otherwise "1".
                if (SaveMaterialWater!=null) {
                    if (SaveMaterialWater.__disable_5min) matStatus += ("3/");
                    else matStatus += ("1/");
                    matID += (SaveMaterialWater.id + "/");
                }


                // Removes the trailing separator, e.g. "1/2/" becomes "1/2".
                matStatus = trim_last(matStatus);
                matID = trim_last(matID);


                Log.v("SEND-SRV", "MatStatus=" + matStatus);
                Log.v("SEND-SRV", "matID=" + matID);
            }

        }
        catch(Exception ex)
        {
            // An exception can leave matStatus partly built. The send block below still runs, and
            // the length check there is what stops a short report.
            LogMachine.getInstance().LogMon("TPS",Log.getStackTraceString(ex));
        }

        // Sending requires a verified flash, a prior stock ticker call, and no MCU upgrade in
        // progress.
        if (MachineShedule.verify_flash_ok==true && stock_ticker_called==true && DeviceManager.MCUUpgradeEvent()==false ) {
            if ( data_ready == true ) {
                // The reference string has 24 entries and is 48 characters long. A report is sent
                // only when matStatus is strictly longer than that.
                String str_check = "1/1/1/1/1/1/1/1/2/3/1/1/1/1/1/1/1/1/1/1/1/3/1/1/";
                if (matStatus.length() > str_check.length()) {
                    // The initial -1 lets the first eligible report go out at once. After a send
                    // the delay is 29, that is (15 * 2) - 1, and no further send happens until it
                    // drops to 0 or below. This method never lowers it.
                    if (delay_time_in_sec <= 0) {
                        IntentCore.SendAddData(15, "0899999999", matStatus, matID, "hurr");
                        delay_time_in_sec = (15 * 2) - 1   ;
                    }

                    LogMachine.getInstance().AddLog("TPS", "delay=" + delay_time_in_sec);
                    LogMachine.getInstance().AddLog("TPS", "| " + matStatus);
                    LogMachine.getInstance().AddLog("TPS", "| " + matID);
                } else {
                    LogMachine.getInstance().AddLog("TPS", matStatus);
                    LogMachine.getInstance().AddLog("TPS", matID);
                    LogMachine.getInstance().AddLog("TPS", "Mat=" + matStatus.length() + " chk=" + str_check.length());
                }
            }
            else {
                LogMachine.getInstance().LogMon("TPS", matStatus);
                LogMachine.getInstance().LogMon("TPS", matID);
            }

        }
        else {
            LogMachine.getInstance().LogMon("TPS", matStatus);
            LogMachine.getInstance().LogMon("TPS", matID);
        }

    }
    //-------------------------------------
    public void SendStatusToServerOverride()
    {
        SendStatusToServer();
    }

    //-------------------------------------

    private String trim_last(String str) {
        // Null and empty strings are returned unchanged. Only one trailing '/' is removed.
        if (str!=null && str.length() > 0 && str.charAt(str.length() - 1) == '/') {
            return str.substring(0, str.length() - 1);
        }

        return str ;
    }

    private void update_alarm_offline(materialInfo mat_info) {
    }

    /**
     * Has an effect only with hardware mapping on. Equipment and ordinary materials are hidden,
     * while placeholder, water and ice ids stay in use.
     */
    public void MaterialAllHide()
    {

        if (DeviceManager.hardware_map_enable == true) {
            if (data == null) {
                return;
            }
            for(int i = 0; i < data.size(); i++)
            {
                if (data.get(i).IsEquipment == true) {
                    data.get(i).inUse = false;
                    if (DeviceManager.getInstance().during_test == true) {
                        Log.v("MENU-SHOW", "Matid = " + data.get(i).id + " ---> set false");
                    }
                }
                else if (IsMaterialIDNoneReal(data.get(i).id) == true || IsMaterialID_WATER(data.get(i).id) == true || IsMaterialID_ICE(data.get(i).id) == true) {
                    data.get(i).inUse = true;

                } else {
                    data.get(i).inUse = false;
                }
            }

        }
    }

    /**
     * mat_info must not be null. Only equipment can return true: id 100004 always, and either
     * 201002 or 201001 depending on new_espresso_module_v2. Anything else returns false.
     */
    public boolean CheckMaterialIDEnable(materialInfo mat_info)  {

        if(mat_info.IsEquipment == true) {
            if (DeviceManager.getInstance().during_test == true) {
                Log.v("MENU-SHOW", "Matid = " + mat_info.id + " is IsEquipment");
            }
            //for new espresso v2
            if ( DeviceManager.new_espresso_module_v2 == true ) {
                if (mat_info.id == 201002) {
                    return true;
                }

            } else {
                if (mat_info.id == 201001) {
                    return true;
                }
            }

            if (mat_info.id == 100004) {
                return true;
            }
        }

        return false;

    }

}
