package com.tordenia.forthlib;

import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalvoLia.xVar;
import java.util.HashMap;
import java.util.List;

public class Material {

    /**
     * Holder class: the single instance is built the first time this class is touched, and the JVM
     * makes that initialisation thread-safe.
     */
    private static class staticMaterial
    {
        private static final Material instance = new Material();

    }

    private int current_waste_water_ml = 0;
    public int wastePercentAlarm = 0;
    private int wasterPercent = 0;
    private int tast_push_config = -1;

    private List<materialInfo> data;
    public static int BlenderID = 8102;

    public class MaterialRecord
    {
        HashMap<String,String> record_data;
    }

    /**
     * This counter is shared by every material, so an override on any one material resets it for
     * all of them.
     */
    private static int count_down_read_file_config_from_low_for_offline = 0;

    public class RawMaterialData {
        @SerializedName("key")
        public String key;
        @SerializedName("fval")
        public float fval;
    }

    public interface InterfaceEnableDisable
    {
        public void OnChange(boolean enable);
    }

    public interface InterfaceMaterialOnOverrideSetStatus
    {
        public void OnOverride(boolean order_ineffective_from_disable_stage,String reason);
    }

    public class materialInfo
    {
        public static final int TYPE_UNKNOWN = 0;
        public static final int TYPE_BEAN = 1;
        public static final int TYPE_SYRUP = 2;
        public static final int TYPE_SODA = 3;
        public static final int TYPE_POWDER = 4;
        public static final int TYPE_WATER = 5;
        public static final int TYPE_ICE = 6;
        public static final int TYPE_CUP = 7;
        public static final int TYPE_LID = 8;
        public static final int TYPE_STRAW = 9;
        public static final int TYPE_WHIPPER = 10;
        public static final int TYPE_LEAVES = 11;

        @SerializedName("id")
        public int id;
        @SerializedName("idAlternate")
        int idAlternate;
        transient boolean stock_ready = false;
        @SerializedName("materialName")
        public String material_name;
        @SerializedName("isUse")
        public boolean inUse;
        @SerializedName("MaterialDescrption")
        public String MaterialDescrption;
        @SerializedName("MaterialComment")
        public String MaterialComment;
        @SerializedName("PowderChannel")
        public boolean PowderChannel;
        @SerializedName("SyrupChannel")
        public boolean SyrupChannel;
        @SerializedName("BeanChannel")
        public boolean BeanChannel;
        @SerializedName("SodaChannel")
        public boolean SodaChannel;
        @SerializedName("LeavesChannel")
        public boolean LeavesChannel;
        @SerializedName("IceScreamBingsuChannel")
        public boolean IceScreamBingsuChannel;

        @SerializedName("IsEquipment")
        public boolean IsEquipment;
        @SerializedName("RefillUnitGram")
        public boolean RefillUnitGram;
        @SerializedName("RefillUnitMilliliters")
        public boolean RefillUnitMilliliters;
        @SerializedName("RefillUnitPCS")
        public boolean RefillUnitPCS;
        @SerializedName("DrainTimer")
        public int DrainTimer;
        @SerializedName("StrTextShowError")
        public String[] StrTextShowError;
        @SerializedName("SyrupPayType")
        public String SyrupPayType;
        @SerializedName("DrainCommand")
        public String DrainCommand;
        @SerializedName("ScheduleDrainType")
        public int ScheduleDrainType;
        @SerializedName("RawMaterialUnit")
        public String rawdataUnit;
        @SerializedName("RawMaterialData")
        List<RawMaterialData> rawdata;
        /**
         * getAttr and setAttr treat status 0 as enabled and 2 as disabled.
         */
        @SerializedName("MaterialStatus")
        public int MaterialStatus;
        @SerializedName("MaterialStatusLastUpdate")
        public String MaterialStatusLastUpdate;
        @SerializedName("MaterialParameter")
        public String MaterialParameter;
        @SerializedName("uri_data")
        public String uri_data;
        @SerializedName("LowToOffline")
        public int LowToOffline;
        @SerializedName("AlarmIDWhenOffline")
        public int AlarmIDWhenOffline;
        /**
         * Transient fields hold runtime state only; Gson neither reads nor writes them.
         */
        public transient int LowToOfflineOverride;
        public transient float RefillValue;
        public transient float Remaining;
        @SerializedName("materialOtherName")
        public String materialOtherName;
        @SerializedName("pathOtherName")
        String path_name;
        @SerializedName("pay_rettry_max_count")
        public int pay_rettry_max_count ;
        @SerializedName("CanisterType")
        public String CanisterType;
        @SerializedName("feed_type")
        public String feed_type;
        @SerializedName("feed_mode")
        public String feed_mode;

        public String GetPathName() { return path_name;}

        public transient boolean sub_stock_enable;
        public transient boolean order_ineffective_from_disable_stage;

        public transient String disable_tag;
        public transient String __status_tag;
        public transient String __status_tag_short;
        public transient boolean __disable;
        public transient boolean __low;
        public transient boolean __low_from_3x;
        public transient boolean __still_low;
        /**
         * store channel data
         */
        public transient HardwareChannel.mapping[] hwCh;
        public transient boolean onchange_flag;
        public transient boolean flag_init = true;
        public transient int mat_index =0;
        public transient String __mode;
        public transient int flag_counter_log;
        public transient String __disable_cause;
        public transient float overall_use;
        public transient boolean __disable_5min;
        public transient int __disable_5min_count;
        public transient boolean disable;
        public transient String __save_timestamp_last_disable;
        public transient boolean flag_data_ready;
        public InterfaceEnableDisable __onchange;
        public InterfaceMaterialOnOverrideSetStatus __on_override;

        public void SetMaterialStatus(int mat_sts,String by)
        {
            this.MaterialStatusLastUpdate = common.GetDateTimeNow();
            this.MaterialComment = by;
            this.MaterialStatus = mat_sts;
        }

        public void SetLowMaterialOverride(int v,String by) {
            LogMachine.getInstance().AddLog("MAT-LOW","Override " + v + " by " + by);
            // The override is kept in a file per material id, ./cfg/low_mat_<id>.
            common.WriteFile("./cfg/low_mat_" + id,"" + v);
            // force set to renew low to offline material check
            count_down_read_file_config_from_low_for_offline = 0;
            LowToOfflineOverride = v;
        }

        public boolean getAttr(String in_atr)
        {
            String atr =  in_atr.toLowerCase() ;
            {
                String search = "MaterialStatus".toLowerCase();
                // Matching is by fragment: the argument only has to appear inside the lowercased
                // field name, and the first block that matches decides the result. Status 0 reads
                // as true and 2 as false. Any other status falls through to the channel checks.
                if (search.contains(atr)) {
                    if(this.MaterialStatus == 0)
                        return true;
                    if(this.MaterialStatus == 2)
                        return false;
                }
            }
            {
                String search = "PowderChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.PowderChannel;
                }
            }

            {
                String search = "SyrupChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.SyrupChannel;
                }
            }

            {
                String search = "BeanChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.BeanChannel;
                }
            }

            {
                String search =  "SodaChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.SodaChannel;
                }
            }

            {
                String search =  "LeavesChannel".toLowerCase();
                if (search.contains(atr)) {
                    return this.LeavesChannel;
                }
            }

            return false;

        }
        public void setAttr(String in_atr,boolean r)
        {
            String atr =  in_atr.toLowerCase() ;
            {
                String search = "MaterialStatus" .toLowerCase();
                // Unlike getAttr, every matching block is applied, so a fragment such as "channel"
                // sets all five channel flags at once. True stores status 0 and false stores 2,
                // the same pair getAttr reads back.
                if (search.contains(atr)) {
                    if(r)
                    {
                        this.MaterialStatus = 0;
                    }
                    if(!r)
                    {
                        this.MaterialStatus = 2;
                    }
                }
            }
            {
                String search = "PowderChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.PowderChannel=r;
                }
            }

            {
                String search = "SyrupChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.SyrupChannel=r;
                }
            }

            {
                String search = "BeanChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.BeanChannel=r;
                }
            }

            {
                String search =  "SodaChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.SodaChannel=r;
                }
            }

            {
                String search =  "LeavesChannel".toLowerCase();
                if (search.contains(atr)) {
                    this.LeavesChannel=r;
                }
            }
        }

        public int getID() {return id;}

        public int get_index() {return mat_index;}

        /**
         * This only raises onchange_flag. Neither __onchange nor __on_override is called here.
         */
        public void CallOnChange() {
            onchange_flag = true;
        }

        /**
         * A material is online when at least one mapped channel is not SLOT_DISABLE and reports
         * Online. Material id 1 counts as online whenever it has a channel array, even if every
         * slot is empty. A null array is always offline.
         */
        public boolean IsOnline() {
            boolean ret = false;
            // check channel status to make in unit alive
            if(hwCh != null)
            {
                for (int ix = 0; ix < hwCh.length; ix++) {
                    if(hwCh[ix] != null)
                    {
                        if(hwCh[ix].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE ) {
                            boolean chOnline = hwCh[ix].Online();

                            if(chOnline) {
                                ret = true;
                                break;
                            }
                        }
                    }
                }

                if(id == 1)
                    ret = true;

            }
            return ret;
        }
    }

    /**
     * This is a two-pass lookup. Every channel is tried by its own id before any pay-to-module
     * mapping is tried, so a direct hit on a later channel beats a mapped hit on an earlier one.
     * The first setting found is marked collected and returned. Null means neither pass found a
     * setting.
     */
    public HardwareChannel.MaterialAndHardwareSetting CheckHardwarePrepareBeforeBrew(materialInfo mi)
    {
        LogMachine.getInstance().LogMon("MAT-CHK", "\tMat =" + mi.id);

        // first try the channel id directly
        if(mi.hwCh != null)
        {
            for (int ix = 0; ix < mi.hwCh.length; ix++) {
                if(mi.hwCh[ix] != null)
                {
                    LogMachine.getInstance().LogMon("MAT-CHK", "\tCheck ch_id =" + mi.hwCh[ix].get_ch_id());
                    HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_ch(mi.hwCh[ix].get_ch_id(), false);
                    if(mat_hw != null)
                    {
                        mat_hw.collected = true;
                        LogMachine.getInstance().AddLog("MAT-CHK", "$ch = " + mi.hwCh[ix].get_ch_id() + " param =" + mat_hw.ch_param);
                        return mat_hw;
                    }
                }
            }
        }

        // then try the module channel mapped from the pay channel
        if(mi.hwCh != null)
        {
            for (int ix = 0; ix < mi.hwCh.length; ix++) {
                if(mi.hwCh[ix] != null)
                {
                    int ch = DeviceManager.getInstanceHW().GetChannelIDModuleFromPayChannel(mi.hwCh[ix].get_ch_id());
                    LogMachine.getInstance().LogMon("MAT-CHK", "\tCheck 2 ch_id =" + mi.hwCh[ix].get_ch_id() + " ch = " + ch);
                    // A non-positive result is treated as having no module channel for this pay
                    // channel.
                    if(ch > 0)
                    {
                        HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_ch(ch, false);
                        if(mat_hw != null)
                        {
                            mat_hw.collected = true;
                            LogMachine.getInstance().AddLog("MAT-CHK", "#ch = " + mi.hwCh[ix].get_ch_id() + " param =" + mat_hw.ch_param);
                            return mat_hw;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * This keeps a reference to material id 1 so it can be reached without searching data.
     */
    private void CheckMaterialUpdateAnotherPlace(materialInfo in_mat)
    {
        if(in_mat.id == 1)
            SaveMaterialWater = in_mat;
    }


    private materialInfo SaveMaterialWater;



    /**
     * Two materials share a type when both set the same bean, leaves, syrup, powder or soda flag.
     * IceScreamBingsuChannel is not compared.
     */
    public static boolean SameType(materialInfo m1,materialInfo m2)
    {
        if(m1.BeanChannel && m2.BeanChannel)
        {
            if(m1.BeanChannel)
                return true;

        }

        if(m1.LeavesChannel && m2.LeavesChannel)
        {
            if(m1.LeavesChannel)
                return true;

        }

        if(m1.SyrupChannel && m2.SyrupChannel)
        {
            if(m1.SyrupChannel)
                return true;
        }

        if(m1.PowderChannel && m2.PowderChannel)
        {
            if(m1.PowderChannel)
                return true;
        }

        if(m1.SodaChannel && m2.SodaChannel)
        {
            if(m1.SodaChannel)
                return true;
        }


        return false;
    }

    public static int GetTaldemexCountryCode(int mat_id)
    {
        int taldemex_country_code = 0;
        taldemex_country_code = mat_id /10000;

        return taldemex_country_code;
    }

    public static int GetMaterial4Digit(int mat_id)
    {
        return mat_id - (GetTaldemexCountryCode(mat_id) *10000 );
    }


    /**
     * The ranges are disjoint, so only the exact-id checks depend on their order. BlenderID is a
     * mutable static and is read on every call.
     */
    public static int GetMaterialType(int mat_id)
    {
        if(CountryRoads.mode_oversea)
        {
            // example
            // 1009

            if(mat_id == 1031) return  materialInfo.TYPE_SODA;
            if(mat_id == 1) return  materialInfo.TYPE_WATER;
            if(mat_id == 9100) return  materialInfo.TYPE_ICE;
            if(mat_id == BlenderID) return  materialInfo.TYPE_WHIPPER;
            // example 20001009
            int taldemex_country_code = mat_id /10000;
            int taldemex_material = mat_id - (taldemex_country_code *10000 );

            // bean
            if( ((taldemex_material >= 1001) && (taldemex_material <= 1009)) ||
                ((taldemex_material >= 1100 && taldemex_material <= 1199)) ) {
                return materialInfo.TYPE_BEAN;
            }

            if( (taldemex_material >= 1600) && (taldemex_material <= 1799)) {
                return materialInfo.TYPE_LEAVES;
            }

            // syrup 1xxx
            if((taldemex_material >= 1032) && (taldemex_material <= 1039)) {
                return materialInfo.TYPE_SYRUP;
            }

            // These syrup ranges sit around 1031, which is already returned as soda above, so 1031
            // never reaches them.
            if( ((taldemex_material >= 1020) && (taldemex_material <= 1030)) ||
                ((taldemex_material >= 1200) && (taldemex_material <= 1299)) ) {
                return materialInfo.TYPE_SYRUP;
            }

            // powder
            if( ((taldemex_material >= 1040) && (taldemex_material <= 1080)) ||
                ((taldemex_material >= 1300) && (taldemex_material <= 1399)) ) {
                return materialInfo.TYPE_POWDER;
            }


            // cup 50 series
            if( (taldemex_material >= 9500) && (taldemex_material <= 9549)) {
                return materialInfo.TYPE_CUP;
            }

            // lid 60 series
            if( (taldemex_material >= 9600) && (taldemex_material <= 9649)) {
               return  materialInfo.TYPE_LID;
            }


            // straw 70 series
            if( (taldemex_material >= 9700) && (taldemex_material <= 9749)) {
                return materialInfo.TYPE_STRAW;
            }

        }
        else{
            // example
            // 1009

            if(mat_id == 1031) return  materialInfo.TYPE_SODA;
            if(mat_id == 1) return  materialInfo.TYPE_WATER;
            if(mat_id == 9100) return  materialInfo.TYPE_ICE;
            if(mat_id == BlenderID) return  materialInfo.TYPE_WHIPPER;

            // bean
            if( ((mat_id >= 1001) && (mat_id <= 1009)) ||
                ((mat_id >= 1100) && (mat_id <= 1199)) ) {
                return materialInfo.TYPE_BEAN;
            }

            if( (mat_id >= 1600) && (mat_id <= 1799)) {
                return materialInfo.TYPE_LEAVES;
            }

            // syrup 1xxx
            if((mat_id >= 1032) && (mat_id <= 1039)) {
                return materialInfo.TYPE_SYRUP;
            }

            if( ((mat_id >= 1020) && (mat_id <= 1030)) ||
                ((mat_id >= 1200) && (mat_id <= 1299)) ) {
                return materialInfo.TYPE_SYRUP;
            }

                // powder
            if( ((mat_id >= 1040) && (mat_id <= 1080)) ||
                ((mat_id >= 1300) && (mat_id <= 1399)) ) {
                return materialInfo.TYPE_POWDER;
            }



                // cup 50 series
            if( (mat_id >= 9500) && (mat_id <= 9549)) {
                return materialInfo.TYPE_CUP;
            }

            // lid 60 series
            if( (mat_id >= 9600) && (mat_id <= 9649)) {
                return  materialInfo.TYPE_LID;
            }


            // straw 70 series
            if( (mat_id >= 9700) && (mat_id <= 9749)) {
                return materialInfo.TYPE_STRAW;
            }

            // Type 12 has no TYPE_ constant. Only this non-oversea branch returns it, so in
            // oversea mode these ids come back as TYPE_UNKNOWN.
            if( ((mat_id >= 2100) && (mat_id <= 2200)) ) {
                return 12;
            }

        }

        return materialInfo.TYPE_UNKNOWN;
    }

    /**
     * Leaves, ice, whipper and type 12 are not counted as materials here.
     */
    public static Boolean IsMaterial(int mat_id)
    {
        int type = GetMaterialType(mat_id);
        if(type == materialInfo.TYPE_BEAN ||
                type == materialInfo.TYPE_SYRUP ||
                type == materialInfo.TYPE_POWDER ||
                type == materialInfo.TYPE_SODA ||
                type == materialInfo.TYPE_WATER) {
            return true;
        }
        return false;
    }

    /**
     * This is the same as IsMaterial except that water is left out.
     */
    public static Boolean IsMaterialWhichARM(int mat_id)
    {
        int type = GetMaterialType(mat_id);
        if(type == materialInfo.TYPE_BEAN ||
            type == materialInfo.TYPE_SYRUP ||
            type == materialInfo.TYPE_POWDER ||
            type == materialInfo.TYPE_SODA
        ) {
            return true;
        }
        return false;
    }

    public static Boolean IsEquipment(int mat_id)
    {
        int type = GetMaterialType(mat_id);
        if(type == materialInfo.TYPE_CUP ||
                type == materialInfo.TYPE_LID ||
                type == materialInfo.TYPE_STRAW)
            return true;
        else
            return false;

    }



    /**
     * The zero is persisted before the alarm threshold is re-read and the alarm is checked again.
     */
    public void ResetWasteRecord(String by) {
        LogMachine.getInstance().VendingLog("MAT-REC", "Waste by " + by);
        LogMachine.getInstance().AddLog("MAT-REC", "Waste by " + by);
        current_waste_water_ml = 0;
        common.SaveKey("/cfg/current_waste_ml", "" + current_waste_water_ml);
        WastePercent();
        CheckWaste();
    }

    /**
     * This restores the persisted waste counter and re-reads the alarm threshold from the model
     * parameters.
     */
    private void LoadWasteCurrent()
    {
        current_waste_water_ml = common.LoadKeyInt("/cfg/current_waste_ml");
        LogMachine.getInstance().VendingLog("WASTE","Current = " + current_waste_water_ml);
        WastePercent();
    }

    public void AddWasteRecord(int in_ml, String by) {
        LogMachine.getInstance().AddLog("WASTE", "Add=" + in_ml + " by=" + by);

        // add 10% compensation
        current_waste_water_ml = (int) (current_waste_water_ml + (in_ml + in_ml * 0.1));
        common.SaveKey("/cfg/current_waste_ml", "" + current_waste_water_ml);
        wasterPercent = WastePercent();
        CheckWaste();
    }

    private void CheckWaste()
    {
        // if over alarm percent
        if(wasterPercent >= wastePercentAlarm)
        {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WASTE_ALMOST_FULL.OnEvent(true);
        }
        else
        {
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_WASTE_ALMOST_FULL.OnEvent(false);
        }
    }

    public int WastePercent() {

        int max_ml = 0;
        int c_percent = 0;

        try
        {
            String waste_size;
            String waste_alarm;
            {
                String cmd = DeviceManager.getInstanceHW().getHwCfg().ModelParameter;
                waste_size = common.get_config_data(cmd, "wasteSize");

                waste_alarm = common.get_config_data(DeviceManager.getInstanceHW().getHwCfg().ModelParameter, "wastePercentAlarm");
                max_ml = Integer.parseInt(waste_size);
            }

            // This is reached only after wasteSize has parsed. If wastePercentAlarm fails to
            // parse, the previous threshold stays in place.
            wastePercentAlarm = Integer.parseInt(waste_alarm);

            int cpct = current_waste_water_ml * 100;
            // Integer percent, truncated: 1800 ml of 2000 gives 90, and 1999 of 2000 gives 99. A
            // wasteSize of 0 throws here, and the catch turns that into 0.
            c_percent = cpct / max_ml;

            LogMachine.getInstance().SetMonitor(40,"Waste=" + current_waste_water_ml + " max=" + max_ml + " percent=" + c_percent + "%");
        }
        catch (Exception _e)
        {
            c_percent = 0;
            LogMachine.getInstance().SetMonitor(40,"Error!!!");
        }

        return c_percent;
    }

    public void ResetVar() {
        // These are the defaults that ExportErrorVar overwrites per material. Setting indexes 0, 1
        // and 2 map to the Thai, English and Japanese variables.
        xVar.getInstance().AddVar("ERROR_PAY_TIMEOUT", "false");
        xVar.getInstance().AddVar("ERROR_BREW_CAUSE_THAI", DeviceManager.getInstance().getInstanceSetting().GetStringError(0));
        xVar.getInstance().AddVar("ERROR_BREW_CAUSE_ENG", DeviceManager.getInstance().getInstanceSetting().GetStringError(1));
        xVar.getInstance().AddVar("ERROR_BREW_CAUSE_JAPAN", DeviceManager.getInstance().getInstanceSetting().GetStringError(2));
    }

    public void ExportErrorVar(materialInfo mi)
    {
        if(mi != null) {
            // StrTextShowError needs at least three entries: Thai, English and Japanese, in that
            // order. A null entry keeps the default set by ResetVar.
            if (mi.StrTextShowError != null) {
                LogMachine.getInstance().AddLog("MAT-ERR", "Export VAR " + mi.getID());
                if (mi.StrTextShowError[0] != null) {
                    xVar.getInstance().AddVar("ERROR_BREW_CAUSE_THAI", mi.StrTextShowError[0]);
                }

                if (mi.StrTextShowError[1] != null) {
                    xVar.getInstance().AddVar("ERROR_BREW_CAUSE_ENG", mi.StrTextShowError[1]);
                }

                if (mi.StrTextShowError[2] != null) {
                    xVar.getInstance().AddVar("ERROR_BREW_CAUSE_JAPAN", mi.StrTextShowError[2]);
                }

            }
        }
        else
        {
            LogMachine.getInstance().AddLog("MAT-ERR", "ExportErrorVar - null");
        }
    }

    public String __get_stock_key(materialInfo mi)
    {
        // Element 1 of the unit record is the stock key. An unknown unit is logged and gives an
        // empty key.
        String []rets = Material.get_unit_for_write_record(mi.rawdataUnit);
        if(rets != null)
            return rets[1];
        LogMachine.getInstance().AddLog("MAT","Mat" + mi.material_name + " unit = " + mi.rawdataUnit);
        return "";
    }

    public void ExportMaterialStatus(String by)
    {
        // The file is emptied first so each export holds only the current list. The lines are then
        // appended in data order.
        common.WriteFile("./log/material_all_value","");

        LogMachine.getInstance().AddLog("MAT","Export mat status by " + by);
        for(int ix=0;ix<data.size();ix++)
        {
            materialInfo mi = data.get(ix);
            String line_value = "";

            // An override of 0 means none is set, and the configured LowToOffline is written
            // instead. A line reads "1009\t5\r\n".
            if(mi.LowToOfflineOverride == 0)
                line_value = line_value + mi.id + "\t" + mi.LowToOffline;
            else
                line_value = line_value + mi.id + "\t" + mi.LowToOfflineOverride;

            line_value = line_value + "\r\n";
            common.WriteFileAppend("./log/material_all_value",line_value);
        }

        // The upload runs only after the whole file has been written.
        push_config();
    }


    public void push_config()
    {
        // The file is uploaded under a name that ends in the station id. The country setting may
        // rewrite the command prefix before it runs.
        String cmd_line2 = "/data/data/com.termux/files/usr/bin/curl -T /mnt/sdcard/coffeevending/log/material_all_value tftp://10.0.16.228/coffeemachine/machine_material/mat_" + DeviceManager.getInstance().getInstanceSetting().getStationID();
        cmd_line2 = DeviceManager.GetInstanceCountrySetting().UpdatePrefixPutTFTPServer(cmd_line2);
        tast_push_config =  DeviceManager.getInstance().ExeCmd(cmd_line2);
    }

    /**
     * Only in-use stock materials that have at least one mapped channel are reported: 0 for
     * disabled and 1 for enabled. One espresso-module entry is always added after the loop, so the
     * map is never empty when sent.
     */
    public void ExportMatToSlave() {
        LogMachine.getInstance().LogMon("MAT-ST", " " + "ExportMatToSlave Start");
        try {

            HashMap<Integer, Integer> v = new HashMap<Integer, Integer>();
            for (int ix = 0; ix < data.size(); ix++) {

                if(DeviceManager.hardware_map_enable)
                {
                    Material.materialInfo mat_info = data.get(ix);
                    if (mat_info.inUse) {
                        if (Material.MaterialOfStock(mat_info.id)) {
                            int hw_ch_cnt = 0;
                            for (int in = 0; in < mat_info.hwCh.length; in++) {
                                if (mat_info.hwCh[in] != null)
                                    hw_ch_cnt++;
                            }
                            if (hw_ch_cnt > 0)
                            {
                                if (mat_info.disable) {
                                    v.put(mat_info.id, 0);
                                } else {
                                    v.put(mat_info.id, 1);
                                }
                            }
                        }
                    }
                }

            }

            if(DeviceManager.new_espresso_module_v2)
            {
                Log.v("MAT-STS","Put v2");
                v.put(201002, 1);

            }
            else
            {
                v.put(201001, 1);
                Log.v("MAT-STS","Put v1");

            }

            if (v.size() > 0) {
                Gson mapGson8 = new Gson();
                // Gson writes the Integer keys as JSON strings, for example {"1009":1,"201002":1}.
                String result8 = mapGson8.toJson(v);
                IntentCore.SendEventMatToTaoSlave("mat_status", result8);
            }

        }
        catch (Exception _e)
        {
            LogMachine.getInstance().LogMon("MAT-STS",Log.getStackTraceString(_e));
        }

        LogMachine.getInstance().LogMon("MAT-ST", " " + "ExportMatToSlave End");
    }

}
