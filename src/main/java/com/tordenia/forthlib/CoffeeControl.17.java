package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

/*
##################################################
#
#    Brewer Coffee Control
#
##################################################
*/
public class CoffeeControl  implements ParserCallback.SerialReturn {
    private SerialMgr serial_mgr = null;

        public String GetConfig()
    {
        String rets = "";

        String s = common.ReadFile("./cfg/clean_model_version");
        // Checks run in the order "0", "1", "2", so a value holding both digits, such as "10",
        // reports version 0. A file with none of them also falls back to version 0.
        if(s.contains("0")) {
            rets+="Clean model version 0\n";
        }else if(s.contains("1")) {
            rets+="Clean model version 1\n";
        }else if(s.contains("2")) {
            rets+="Clean model version 2\n";
        }else{
            rets+="Clean model version 0\n";
        }
        String s2 = common.ReadFile("./cfg/nozzle_version");
        if(s2.contains("0")) {
            rets+="Nozzle version 0\n";
        }else if(s2.contains("1")) {
            rets+="Nozzle version 1\n";
        }else if(s2.contains("2")) {
            rets+="Nozzle version 2\n";
        }else{
            rets+="Nozzle version 0\n";
        }
        // Same digit order and fallback as the version files, so anything other than "1" or "2"
        // shows the original nozzle position.
        s2 = common.ReadFile("./cfg/nozzle_position");
        if(s2.contains("0")) {
            rets += "ตำแหน่ง nozzle แบบเดิม\n";
        }else if(s2.contains("1")) {
            rets += "ตำแหน่ง nozzle แบบใหม่\n";
        }else if(s2.contains("2")) {
            rets += "ตำแหน่ง nozzle แบบไหน\n";
        }else{
            rets += "ตำแหน่ง nozzle แบบเดิม\n";
        }

        rets += "Flow1="+flow_sensor_pulse_default+"\n";
        rets += "Flow2="+flow_sensor2_pulse_default+"\n";
        if(switch_elock_enable) {
            rets+="เปิดใช้งาน e-lock  /";
            if(switch_hw_elock_found) rets+="อุปกรณ์ e-lock มี\n"; else rets+="อุปกรณ์ e-lock ไม่มี \n";
        }else{
            rets+="ปิดใช้งาน e-lock  /";
            if(switch_hw_elock_found) rets+="อุปกรณ์ e-lock มี\n"; else rets+="อุปกรณ์ e-lock ไม่มี \n";
        }

        rets +="น้ำหนักอย่างน้อย \n";
        for(int i=0;i<4;i++)
        {
            rets+="- แขน "+(i+1)+" "+weight_value_for_decide_have_not[i]+" กรัม\n";
        }
        rets += "Debound= "+debound_pay_down_msec+" msec\n";
        rets += "Lid retry = "+retry_lid_value+" Time out"+lid_time_out+" sec\n";
        rets += "Grinder "+GetStringGrinder()+" \n";
        return rets;
    }

    private boolean debug = false;
    public int temperature_default;
    public int flow_sensor_pulse_default ;
    public int flow_sensor2_pulse_default ;
    public int grinder_time_override;

    private void GetAllStatus()
    {

        byte[] dat =new byte[2];
        // Only dat[0] goes out, because the send length is 1.
        dat[0] = (byte) 0x92;
        serial_mgr.dlp_api.dlp_send(serial_mgr,dat,1);

    }
    private int coffee_espresso_powder_suck_walter;
    public int debound_pay_down_msec;
    private int retry_lid_value;
    private int lid_time_out;
    public int adjust_coffee_in_ml;
    private int arcdegree;
    private int count_value_turn_of_grinder_adjustment;
    private int count_value_degree;
    private int[] weight_value_for_decide_have_not; // minimum weight per arm to decide whether a cup is present
    public int get_arcdegree()
    {
        return arcdegree;
    }

    private boolean can_turn_increase_decrease(int v)
    {
        int n  = ( arcdegree+v );
        Log.v("CFE-CTL-G2","Grinder adjust v="+v);
        arcdegree += v;
        // The limit is ±10800 degrees (30 full turns). Going past it only raises the over or under
        // event. The new angle is still kept and saved, and the method returns true either way.
        if(arcdegree > 360*30) {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AUTO_ADDJUST_GRINDER_OVER.OnEvent(true);

        }else if(arcdegree < -360*30)
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_AUTO_ADDJUST_GRINDER_UNDER.OnEvent(true);

        SaveFlash();
        return true;

    }
    public void GrinderSetZero(String by)
    {
        LogMachine.getInstance().AddLog("CFE-CTL","Grinder set-zerp by="+by);
        arcdegree = 0;
        SaveFlash();
    }
    public String GetStringGrinder()
    {
        // Integer division and remainder both truncate toward zero, so 725 gives "2 / 5" and -725
        // gives "-2 / -5". Called on every read, so the two count fields always follow the current
        // angle.
        count_value_turn_of_grinder_adjustment = arcdegree/360;
        count_value_degree = (arcdegree%360);
        return count_value_turn_of_grinder_adjustment+" / "+count_value_degree+" องศา";
    }
    public void SaveFlash()
    {


        common.SaveKey("/cfg/espresso_adjust",String.format("%d",adjust_coffee_in_ml));
        common.SaveKey("/cfg/flow_sensor_pulse_default",String.format("%d",flow_sensor_pulse_default));
        common.SaveKey("/cfg/flow_sensor2_pulse_default",String.format("%d",flow_sensor2_pulse_default));
        common.SaveKey("/cfg/temperature_default",String.format("%d",temperature_default));
        common.SaveKey("/cfg/coffee_espresso_powder_suck_walter",String.format("%d",coffee_espresso_powder_suck_walter));
        // The grinder angle is stored so LoadFlash restores it after a restart.
        common.SaveKey("/cfg/degree_of_grinder",String.format("%d",arcdegree));
        common.SaveKey("/cfg/debound_pay_down_msec",String.format("%d",debound_pay_down_msec));

    }
    public void LoadFlash()
    {
        int t1,t2,t3;
        t1= common.LoadKeyInt("/cfg/flow_sensor_pulse_default");
        // Stored pulse counts are accepted only in 1..449. Anything else, including a missing key,
        // leaves the field at its current value.
        if(t1 > 0 && t1 < 450) flow_sensor_pulse_default = t1;

        t2= common.LoadKeyInt("/cfg/flow_sensor2_pulse_default");
        if(t2 > 0 && t2 < 450) flow_sensor2_pulse_default = t2;

        t3=common.LoadKeyInt("/cfg/temperature_default");
        // Temperature is accepted only in 1..109. Otherwise the current value stays.
        if(t3 > 0 && t3 < 110) temperature_default = t3;


        // The grinder angle is restored with no range check, so a value past ±10800 comes back as
        // stored.
        int t4=common.LoadKeyInt("/cfg/degree_of_grinder");

        arcdegree = t4;

        int d=common.LoadKeyInt("/cfg/debound_pay_down_msec");
        debound_pay_down_msec = d;
        // Anything under 100 ms, such as a stored 0, becomes 800 ms.
        if(debound_pay_down_msec < 100) debound_pay_down_msec = 800;
        GetStringGrinder();
        // Minimum cup weights are fixed here on every load rather than read from storage. Arm 3
        // uses 2 g and the others 7 g. The array must already be allocated with at least 4
        // entries.
        weight_value_for_decide_have_not[0]= 7;
        weight_value_for_decide_have_not[1]= 7;
        weight_value_for_decide_have_not[2]= 2;
        weight_value_for_decide_have_not[3]= 7;

        common.LoadKeyInt("/cfg/coffee_espresso_powder_suck_walter");
        LogMachine.getInstance().AddLog("CFE-CTL-CFG","Flow hot = "+t1+" cold = "+t2+" temp= "+t3);
        LogMachine.getInstance().AddLog("CFE-CTL-CFG","arcdegree = "+ arcdegree + " de="+debound_pay_down_msec );
        LogMachine.getInstance().SetMonitor(24,"Flow hot = "+t1+" cold = "+t2+" temp= "+t3+
                " TID="+tid_enable+" beanGram="+DeviceManager.coffee_bean_have_weight_scale+" cuptodoor="+enable_detect_cup_on_arm+
                " grd="+GetStringGrinder()+" armsw="+arm_module_disc_switch_found+
                " w1="+weight_value_for_decide_have_not[0]+
                " w2="+weight_value_for_decide_have_not[1]+
                " w3="+weight_value_for_decide_have_not[2]+
                " w4="+weight_value_for_decide_have_not[3]+" gdover="+grinder_time_override
        );
    }

    /**
     * Bit i of in goes to out[start+i] as 0 or 1. For example, 0x05 gives 1,0,1,0,0,0,0,0. out
     * needs at least start+8 entries.
     */
    private void bitToByte(byte[] out, int start, byte in) // 8 elm from low bit, one bit per byte
    {
        if(out==null) return;
        for(int i = 0; i < 8 ; i++)
        {
            out[start+i] = (byte)((in >> i) & 1);
        }
    }

    private String GetBitStatus(byte[] b)
    {
        String s = "";
        if(b==null) return "";
        for(int i=0;i<b.length;i++)
        {
            s+="["+i+":"+(int)b[i]+"],";
        }
        return s;
    }

    private   int order_id_make;

    private String save_model_cfg = "";
    private int ARM_MODEL_MAX = 0;
    public  boolean switch_elock_enable = false;
    public  boolean switch_hw_elock_found = false;
    public  boolean enable_detect_cup_on_arm = true;
    public  boolean arm_module_disc_switch_found;
    public   boolean set_test;
    private Recipe.recipes save_recipe;
    public boolean[] hw_slot_have_cup;
    public int[] cup_slot_type_id;

    private boolean got_data_60 = false;
    private boolean have_change = false;

    private int ArmIDForBrew = 0;
    public int get_order_id_make()
    {
        return order_id_make;
    }
    public void  next_order_id_make()
    {
        order_id_make ++;
    }
    public void reset_order_id_make()
    {
        order_id_make  =0;
    }

    /**
     * order_id_make counts steps from 1, so it reads recipe entry order_id_make-1. Returns true
     * only when that entry exists and its powderTime is 0. With no recipe, a counter of 0, or a
     * missing entry, it returns false.
     */
    public boolean order_have_no_powder()
    {
        if(save_recipe != null)
        {
            if(order_id_make > 0)
            {

                Recipe.recipeList rp = save_recipe.getListNoId(order_id_make-1);
                if(debug) Log.v("CFE-CTL","Order "+(order_id_make-1)+" -> "+ save_recipe.otherName);
                if(rp==null) {
                    if (debug) Log.v("CFE-CTL", "     -> Fail");
                    return false;
                }
                if(rp.powderTime==0) {
                    if (debug) Log.v("CFE-CTL", "     -> 0");
                    return true;
                }else{
                    if (debug) Log.v("CFE-CTL", "     -> "+rp.powderTime);
                    return false;
                }
            }else{

                return false;
            }
        }else{
            if(debug) Log.v("CFE-CTL","Order save_recipe -> ");
        }
        return false;
    }
    /**
     * idx is 0-based and is not range checked against hw_slot_have_cup.
     */
    public boolean isCupInSlot(int idx)
    {
        return hw_slot_have_cup[idx];
    }

    /**
     * The arm's cup material comes from config key "arm<arm_id>", or -1 if absent. Slot idx
     * matches a hardware channel when channel minus MACHINE_CHANNEL_CUP_SLOT1 equals idx, so idx 0
     * is the first cup channel.
     */
    public boolean isCupInSlot(int idx,int arm_id)
    {
        String arm_key = "arm"+(arm_id);
        int cup_id = common.get_config_data_int(save_model_cfg,arm_key,-1);
        Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(cup_id);
        if(mat_info!=null)
        {
            for(int i=0;i<mat_info.hwCh.length;i++)
            {
                if(mat_info.hwCh[i]!=null) {
                    if ( idx == mat_info.hwCh[i].ch_id-HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1)
                    {
                        if(hw_slot_have_cup[idx]) return true;
                    }
                }
            }
        }
        return false;

    }



    public String getDebugCupInSlot()
    {
        String rets = "";
        for(int i=0;i<hw_slot_have_cup.length;i++)
        {
            rets+=(i+1)+"="+hw_slot_have_cup[i]+",";
        }
        return rets;
    }

    /**
     * Stops at bb.length, so a shorter array takes only the lowest bits.
     */
    private void bitToBoolean(byte b, boolean[] bb) // 8 elm from low bit
    {
       for(int i = 0; i < 8 && i < bb.length ; i++)
       {
           bb[i] = ((1 << i) & b) != 0;
       }

    }

    private CUP_SLOT_STAUS_E[] slot_cup_status;

    private enum CUP_SLOT_STAUS_E
    {
        CUP_SLOT_NO_FEED,
        CUP_SLOT_CURRENT_FEED_OUT,
        CUP_SLOT_DONE,
        CUP_SLOT_DISABLE
    }
    private void SaveSlotStatus()
    {
        String s="";
        for(int i=0 ;i<slot_cup_status.length;i++)
            s+=","+slot_cup_status[i];
        common.SaveKey("slot-status",s);
        UpdateEquipment();
    }
    private void LoadSlotStatus()
    {
        // Always 8 slots, so cup_slot_type_id must hold at least 8 entries.
        slot_cup_status = new CUP_SLOT_STAUS_E[8];
        for(int i=0 ;i<slot_cup_status.length;i++) {
            slot_cup_status[i] = CUP_SLOT_STAUS_E.CUP_SLOT_NO_FEED;
            cup_slot_type_id[i] = 0;
        }

       Log.v("CFE-CTL-TH","CUPID set default = "+equipment_setting_loaded);

    }

    public void UpdateEquipment()
    {
    }

    // Update recipe availability by cup state
    public void TrickerCheckCUPForDisableRecipe()
    {
        int mat_cup_id = 0;
        boolean have_this_cup = false;
        have_change = false;
        for(int i=0;i< Recipe.getInstance().GetRecipeCount();i++)
        {
            Recipe.recipes rps = Recipe.getInstance().getDataNoId(i);
            if(rps==null) continue;
            if(rps.inUse ==false) continue;

            for(int idx = 0;idx < rps.getListCount();idx++) {
                if(rps.getListNoId(idx).inUse ==false) continue;

                if(Material.IsMaterialID_CUP(rps.getListNoId(idx).materialPathID)) {
                    have_this_cup = CheckCupIDAvailable(rps.getListNoId(idx).materialPathID);
                    boolean n = !have_this_cup;
                    if (rps.disable_by_cup != n) {
                        have_change = true;
                        rps.disable_by_cup = n;
                        mat_cup_id = rps.getListNoId(idx).materialPathID;
                    }
                }
            }

        }




        // The export signal goes out once however many recipes changed. The log shows only the
        // last changed cup ID.
        if(have_change)
        {
            have_change = false;
            LogMachine.getInstance().AddLog("CFE-CTL","MATID "+mat_cup_id+" Send signal export var");
            DeviceManager.getInstance().SetExportVarTimeOutExt(1,"By cup update");
        }

        if(get_brew_stage()!= BREWER_STAGE_ENUM.BREWER_WORKING) return ;

        if(got_data_60==false) return ;
        // The flag is cleared before the alarm pass, so each new flag gives exactly one pass.
        got_data_60 = false;
        boolean cup_empty = false;
        if(set_test) return;

        for(int i=0;i< Recipe.getInstance().GetMaterial().getSize();i++)
        {
            Material.materialInfo mat = Recipe.getInstance().GetMaterial().getData(i);
            if(Material.IsMaterialID_CUP(mat.id))
            {
                if(mat.inUse)
                {

                    LogMachine.getInstance().LogMonitor("CFE-CTL-CUP","Get Cup  = "+mat.id+" cup_empty="+cup_empty+" "+mat.AlarmIDWhenOffline);
                    cup_empty = !CheckCupIDSlot(mat.id);
                    // A material with its own alarm ID drives that alarm. Otherwise only the
                    // 4-digit IDs 9501..9503 map to fixed events, and other cups raise nothing.
                    if(mat.AlarmIDWhenOffline>0) {
                        backEndService.getInstance().SetEventFromErrorCode(mat.AlarmIDWhenOffline, cup_empty, "CUP tricker");
                    }else{
                        int mat4ID = Material.GetMaterial4Digit(mat.id);
                        if (cup_empty) {
                            if(mat4ID == 9502)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_2.OnEvent(true);
                            }else if(mat4ID == 9501)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_1.OnEvent(true);
                            }else if(mat4ID == 9503)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_3.OnEvent(true);
                            }
                        }else {
                            if(mat4ID == 9502)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_2.OnEvent(false);
                            }else if(mat4ID == 9501)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_1.OnEvent(false);
                            }else if(mat4ID == 9503)
                            {
                                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_TYPE_3.OnEvent(false);
                            }
                        }
                    }

                }
            }
        }



    }
    /**
     * Recipe availability uses IsOnline, while the slot alarm uses IsAvailable. Both return false
     * when the hardware map is off or the ID is unknown.
     */
    private boolean CheckCupIDAvailable(int mat_id)
    {
        if(DeviceManager.hardware_map_enable) {
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if(mat_info!=null) {
                return mat_info.IsOnline();
            }
        }
        return false;
    }
    private boolean CheckCupIDSlot(int mat_id)
    {
        if(DeviceManager.hardware_map_enable) {
            Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
            if(mat_info!=null) {
                Log.v("CFE-CUP","Found ");
                return mat_info.IsAvailable();
            }
        }
        Log.v("CFE-CUP"," Not Found = "+mat_id);
        return false;
    }


    private boolean tid_enable;
    private boolean equipment_setting_loaded =false;

    private EquipmentSetting.CUP CupIDToSlotIDWithMatID(int id)
    {
        return null;
    }
    private void tricker_cup_ready_to_brew()
    {
        // ArmIDForBrew is 1-based in 1..ARM_MODEL_MAX, and arm_ch is 0-based. Values outside that
        // range do nothing.
        if(ArmIDForBrew < 1 || ArmIDForBrew > ARM_MODEL_MAX ) return;
        int ARMIX = ArmIDForBrew -1;
        // A running arm is left running. Any other state becomes paused.
        if(DeviceManager.getInstanceHW().arm_ch[ARMIX].get_slot_status()!=HardwareChannel.SLOT_STAUS_E.SLOT_RUNNING) {
            DeviceManager.getInstanceHW().arm_ch[ARMIX].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_PAUSE," ready to brew");
        }

    }
    public void tricker_cup_when_brewing(String by)
    {
        if(ArmIDForBrew < 1 || ArmIDForBrew > ARM_MODEL_MAX ) return;
        int ARMIX = ArmIDForBrew -1;
        // A disabled arm stays disabled. Any other state becomes running.
        if(DeviceManager.getInstanceHW().arm_ch[ARMIX].get_slot_status()!=HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
            DeviceManager.getInstanceHW().arm_ch[ARMIX].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_RUNNING, by);
        }

        return;
    }
    public int get_arm_id_from_slot_cup(int sl)
    {
        // sl is 1-based here: sl=1 maps to MACHINE_CHANNEL_CUP_SLOT1. The channel must map to a
        // material, because mat_info is dereferenced below.
        int ch =(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1+sl)-1;
        Material.materialInfo mat_info = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(ch);
        for(int i=0;i< ARM_MODEL_MAX;i++)
        {
            String arm_key = "arm" + (i + 1);
            int cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);
            // An arm also matches through the alias key "cup<id>" of its configured cup.
            int another_mat_id = common.get_config_data_int(save_model_cfg, "cup"+cup_id, -1);
            LogMachine.getInstance().AddLog("CFE-CTL-HW","Mat ID="+cup_id+" == "+mat_info.id+" <> "+another_mat_id);
            if (cup_id == mat_info.id || another_mat_id == mat_info.id)
            {
                // Returns the first matching 1-based arm whose tray is empty, or -1 if none.
                if(haveCupOnTray(false,i+1)==false) return i+1;
            }
        }
        return -1;
    }
    /**
     * Same matching as get_arm_id_from_slot_cup but without the tray check. Returns the first
     * matching 1-based arm, or -1.
     */
    public int get_arm_id_from_mat_id(Material.materialInfo mat_info)
    {
        for(int i=0;i< ARM_MODEL_MAX;i++)
        {
            String arm_key = "arm" + (i + 1);
            int cup_id = common.get_config_data_int(save_model_cfg, arm_key, -1);
            int another_mat_id = common.get_config_data_int(save_model_cfg, "cup"+cup_id, -1);
            LogMachine.getInstance().AddLog("CFE-CTL-HW","Mat ID="+cup_id+" == "+mat_info.id+" <> "+another_mat_id);
            if (cup_id == mat_info.id || another_mat_id == mat_info.id)
            {
                return i+1;
            }
        }
        return -1;
    }

}
