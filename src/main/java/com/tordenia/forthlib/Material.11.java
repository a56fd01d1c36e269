package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.google.gson.annotations.SerializedName;

/**
 * Manager Material
 */
public class Material {

    private HardwareChannel hw_inst = null;

    public static interface InterfaceEnableDisable {
        abstract void OnChange(boolean enable);
    }

    public static interface InterfaceMaterialOnOverrideSetStatus {
        abstract void OnOverride(boolean status, String opt);
    }

    /**
     * One material and its hardware channels. Gson reads and writes only the four annotated
     * fields; transient fields are skipped by Gson and must be filled at runtime.
     */
    public class materialInfo {
        @SerializedName("id")
        public int id;
        @SerializedName("materialName")
        public String material_name;
        @SerializedName("feed_mode")
        public String feed_mode;
        @SerializedName("RawMaterialUnit")
        public String rawdataUnit;
        public transient float RefillValue;
        public transient HardwareChannel.mapping[] hwCh;

        public transient boolean disable;
        public transient boolean flag_data_ready;

        /**
         * Counts channels that are both online and not SLOT_DISABLE. A null hwCh is logged and
         * gives 0.
         */
        public int GetChannelCountOnline() {
            int count = 0;
            if (hwCh != null) {
                for (int i = 0; i < hwCh.length; i++) {
                    if (hwCh[i] != null) {
                        if (hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                            if (hwCh[i].Online())
                                count++;
                        }
                    }
                }
            }else{
                //error
                Log.v("EXCP", "Mat-id= "+id);
            }
            return count;
        }

        /**
         * Ignores slot status, so it may return a channel marked SLOT_DISABLE.
         */
        public HardwareChannel.mapping GetChannelOnlineNotCareStatus() {
            if (hwCh != null) {
                for (int i = 0; i < hwCh.length; i++) {
                    if (hwCh[i] != null) {
                        if (hwCh[i].Online())
                            return hwCh[i];
                    }
                }
            }
            return null;
        }

        /**
         * return true mean found one material online
         * @return status
         */
        public boolean IsAvailable() {
            boolean ret_val=false;
            int i=0;

            while(i<hwCh.length) {

                if(hwCh[i] != null){

                    if(hwCh[i].Online()) {
                        ret_val = true;
                        break;
                    }
                }

                i++;
            }

            return ret_val;
        }

        public boolean MaterialOnline() {

            if (disable) return false;

            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    // channel status is not taken into account
                }
            }
            return true;
        }


        /**
         * An out-of-range slot and an empty slot both give null.
         */
        public HardwareChannel.mapping GetHardwareChannel(int slot) {
            if (slot >= 0 && slot < hwCh.length) {
                if (hwCh[slot] != null) {
                    return hwCh[slot];
                }
            }
            return null;
        }
        public HardwareChannel.mapping GetHardwareChannelByChID(int chid){
            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if(hwCh[i].ch_id==chid){
                        return (hwCh[i]);
                    }
                }
            }
            return null;
        }
        /**
         * This is an exact, case-sensitive match. A null ch_name on a stored mapping, or a null
         * chname, throws.
         */
        public HardwareChannel.mapping GetHardwareChannelByChName(String chname){
            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if(hwCh[i].ch_name.compareTo(chname)==0){
                        return (hwCh[i]);
                    }
                }
            }
            return null;
        }

        /**
         * Returns the last non-disabled channel whose id differs from ch_not, not the first.
         * Online state is ignored. Every candidate passed is logged.
         */
        public HardwareChannel.mapping GetHardwareChannelMapIDBackup(int ch_not){
            HardwareChannel.mapping mp=null;
            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if (hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {

                        if(hwCh[i].get_ch_id()!=ch_not) {
                            mp=(hwCh[i]);
                            LogMachine.getInstance().AddLog("MAT-BACK-UP", "ch=" + ch_not + " => "+mp.get_ch_id() );
                        }
                    }
                }
            }

            return mp;
        }

        /**
         * Returns the first online channel, else hwCh[0], which may be offline or null.
         */
        public HardwareChannel.mapping GetHardwareChannelMapIDNotNull(){

            for (int i = 0; i < hwCh.length; i++) {
                if (hwCh[i] != null) {
                    if (hwCh[i].Online()) {
                        LogMachine.getInstance().AddLog("MAT-HW-CH", "\tNotnull" + i);
                        return hwCh[i];
                    }
                }
            }

            return hwCh[0];
        }
        /**
         * Picks the channel to feed from. Slot statuses change as a side effect, so repeated calls
         * rotate channels in FIFO and TOGGLE modes.
         */
        public HardwareChannel.mapping GetHardwareChannelMapID() {

            try {
                if (DeviceManager.hardware_map_enable) {

                    // Checked before any slot status is touched, so the dummy mapping leaves all
                    // channel states as they were.
                    if (IsOnTop(id) == true) {
                        LogMachine.getInstance().LogMonitor("MAT-HW-CH", "Dummy id=" + id);
                        return (hw_inst.dummy);
                    }


                    HardwareChannel.MaterialAndHardwareSetting mat_hw = DeviceManager.getInstanceHW().get_mat_hw_set_by_matid(this.id);
                    if (mat_hw != null) {
                        if (mat_hw.mat_id > 0) {
                            // A paytype longer than one character in the hardware setting replaces
                            // feed_mode. The change stays on this object for later calls.
                            String str = common.get_config_data(mat_hw.mat_param, "paytype");
                            if (str.length() > 1) {
                                feed_mode = str;
                                feed_mode = common.set_config_data(str,"paytype",feed_mode);
                                LogMachine.getInstance().LogMonitor("MAT-HW-CH", "MAT=" + id + " Mode=" + feed_mode);
                            }
                        }
                    }

                    LogMachine.getInstance().AddLog("MAT-HW-CH", "\t >MAT=" + id + " Mode=[" + this.feed_mode + "]");

                    if (this.feed_mode != null) {
                        // "FIFO" is tested before "TOGGLE", so a mode string containing both is
                        // treated as FIFO.
                        if (this.feed_mode.contains("FIFO")) {
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    // A channel stays current until it goes offline; it is then
                                    // marked SLOT_DONE and the search moves on.
                                    if (hwCh[i].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {
                                        if (hwCh[i].Online()) {
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn. > hwch=" + i);
                                            return (hwCh[i]);
                                        } else {
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\thwch=" + i + " > done");
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);
                                        }
                                    }
                                }
                            }
                            // Next, the first online channel that has never fed (SLOT_NO_FEED)
                            // becomes current.
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_NO_FEED) {
                                        if (hwCh[i].Online()) {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);

                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn.. > hwch=" + i);
                                            return (hwCh[i]);
                                        }
                                    }
                                }
                            }
                            // Last resort: any online, non-disabled channel, including ones
                            // already SLOT_DONE, is reused. If none is found, FIFO returns null
                            // rather than hwCh[0].
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        if (hwCh[i].Online()) {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);

                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn... > hwch=" + i);
                                            return (hwCh[i]);
                                        }
                                    }
                                }

                            }


                            return null;


                        } else if (this.feed_mode.contains("TOGGLE")) {

                            // A pending SLOT_CURRENT_FEED_OUT channel is served and closed as
                            // SLOT_DONE. With A and B online, calls return A, B, A, B; with A, B
                            // and C online, they return A, B, C, then renew.
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].get_slot_status() == HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {
                                        if (hwCh[i].Online()) {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);

                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn > hwch=" + i + " > done");
                                            return (hwCh[i]);
                                        }
                                    }
                                }
                            }

                            LogMachine.getInstance().AddLog("MAT-RELOAD", "Slot renew id = " + id);

                            int save_index_found = -1;

                            // Renew: the first online, non-disabled channel is served now as
                            // SLOT_DONE. Every other one is queued as SLOT_CURRENT_FEED_OUT for
                            // the following calls.
                            for (int i = 0; i < hwCh.length; i++) {
                                if (hwCh[i] != null) {
                                    if (hwCh[i].Online() && hwCh[i].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        if (save_index_found == -1) {
                                            save_index_found = i;
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_DONE);
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn t> hwch=" + i + " > done");
                                        } else {
                                            hwCh[i].set_slot_status(HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT);
                                            LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn t> hwch=" + i + " > out");
                                        }
                                    }
                                }
                            }
                            if (save_index_found != -1) {
                                LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn t> hwch=" + save_index_found);
                                return hwCh[save_index_found];
                            } else return null;

                        } else {


                            LogMachine.getInstance().AddLog("MAT-HW-CH2", "len=" + hwCh.length);
                            // Any other mode takes the first non-disabled channel, online or not,
                            // and stores its alias as the last one used.
                            for (int j = 0; j < hwCh.length; j++) {
                                if (hwCh[j] != null) {

                                    LogMachine.getInstance().LogMon("MAT-HW-CH2", "\thw-sts=" + hwCh[j].get_slot_status());
                                    if (hwCh[j].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                        LogMachine.getInstance().LogMonitor("HW-CH", "return = " + hwCh[j].alias);
                                        common.SaveKey("/material/mat_" + this.id + "_last_use", hwCh[j].alias);
                                        LogMachine.getInstance().AddLog("MAT-HW-CH2", "\treturn j=" + j);
                                        return hwCh[j];
                                    }

                                } else {
                                    LogMachine.getInstance().LogMon("MAT-HW-CH", "\thw-null");
                                }
                            }

                        }
                    } else {
                        LogMachine.getInstance().AddLog("MAT-HW-CH", "len=" + hwCh.length);
                        for (int j = 0; j < hwCh.length; j++) {
                            if (hwCh[j] != null) {
                                LogMachine.getInstance().LogMon("MAT-HW-CH", "\thw-sts=" + hwCh[j].get_slot_status());
                                if (hwCh[j].get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_DISABLE) {
                                    LogMachine.getInstance().LogMonitor("HW-CH", "return = " + hwCh[j].alias);
                                    common.SaveKey("/material/mat_" + this.id + "_last_use", hwCh[j].alias);
                                    LogMachine.getInstance().AddLog("MAT-HW-CH", "\treturn j=" + j);
                                    return hwCh[j];
                                }
                            } else {
                                LogMachine.getInstance().LogMon("MAT-HW-CH", "\thw-null");
                            }
                        }

                    }
                }
            }catch(Exception ex){

                LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));

            }

            LogMachine.getInstance().AddLog("MAT-HW-CH", "return 0");
            // Also reached when hardware mapping is off, or no channel qualifies outside FIFO and
            // TOGGLE. The result may be null.
            return hwCh[0];
        }
        /**
         * Has no status logic: returns the first non-null channel, or the dummy mapping when
         * IsOnTop(id) holds.
         */
        public HardwareChannel.mapping GetHardwareChannelMapIDTest() {
            if(DeviceManager.hardware_map_enable){

                if(IsOnTop(id)==true){
                    LogMachine.getInstance().LogMonitor("MAT-HW-CH","Dummy id="+id);
                    return(hw_inst.dummy);
                }

                for(int i=0;i<hwCh.length;i++){
                    if(hwCh[i]!=null){
                        LogMachine.getInstance().LogMonitor("HW-CH","return = "+hwCh[i].alias);
                        return hwCh[i];
                    }
                }

            }

            LogMachine.getInstance().LogMonitor("MAT-HW-CH","");
            return hwCh[0];
        }

        /**
         * The stored key wins over the file backup. For example, a stored "12.5" gives RefillValue
         * 12.5 with flag_data_ready true. An unparsable value leaves RefillValue 0.0 and the flag
         * false.
         */
        public void LoadRefillValue() {

            float vf = 0.0f;
            String strv = common.LoadKey("/material/mat_id_" + this.id + "_refill_value");
            if (strv.length() > 0) {
                try {
                    vf = Float.parseFloat(strv);
                    flag_data_ready = true;
                } catch (Exception ex) {
                    LogMachine.getInstance().AddLog("MAT-EXCP", Log.getStackTraceString(ex));
                }

                RefillValue = vf;
            } else {

                // An empty key falls back to the backup file for slot 121.
                __load_refill_value_slot(this, 121, true);
            }

            LogMachine.getInstance().LogMon("MAT-DATA", rawdataUnit + " mat = " + RefillValue);

            if (hwCh != null) {
                for (int sl = 0; sl < hwCh.length; sl++) {
                    if (hwCh[sl] != null) {
                        strv = common.LoadKey("/material/mat_id_" + this.id + "_" + hwCh[sl].ch_name + "_refill_value");
                        // A channel value is overwritten only when its key parses; otherwise the
                        // earlier value and flag stay.
                        if (strv.length() > 0) {
                            try {
                                hwCh[sl].RefillValue = Float.parseFloat(strv);
                                hwCh[sl].flag_data_ready = true;

                            } catch (Exception ex) {
                                LogMachine.getInstance().AddLog("MAT-EXCP", Log.getStackTraceString(ex));
                            }
                        }
                    }
                }
            }
        }
        /**
         * For id 7 and slot 121 this reads "/mnt/sdcard/.mat_7_refill_121". It never sets
         * flag_data_ready, and a parse failure keeps the previous RefillValue.
         */
        public void __load_refill_value_slot(materialInfo mat,int slot,boolean save){
            if (mat != null) {
                String mat_file2="/mnt/sdcard/.mat_" + mat.id + "_refill_"+slot;
                String strv = common.ReadFile2(mat_file2);
                if (strv.length() > 0) {
                    try {
                        float vf= Float.parseFloat(strv);
                        mat.RefillValue = vf;

                        LogMachine.getInstance().VendingLog("MAT-BK","mat="+mat.id+",vf="+vf);

                    } catch (Exception ex) {
                        LogMachine.getInstance().AddLog("MAT-EXCP", Log.getStackTraceString(ex));
                    }
                }
                Log.v("MAT-STK-SL"," MaterialOfStock " +mat);
                // When MaterialOfStock is false, the per-channel files are not read.
                if(!MaterialOfStock(mat.id))return;
                Log.v("MAT-STK-SL"," mat.hwCh " +mat);

                if (mat.hwCh != null) {
                    Log.v("MAT-STK-SL"," mat.hwCh.length " +mat.hwCh.length);
                    for (int sl = 0; sl < mat.hwCh.length; sl++) {

                        if (mat.hwCh[sl] != null) {
                            mat_file2="/mnt/sdcard/.mat_" + mat.id + "_"+mat.hwCh[sl].GetName()+"_refill_"+slot;
                            String v3 = common.ReadFile2(mat_file2);
                            // Per-channel file values are only logged, and only when save is
                            // false; they are never stored.
                            if(!save){
                                LogMachine.getInstance().LogMon("MAT-SLOT","Mat="+mat.getID()+" datarefill="+v3);
                            }
                        }else{
                            Log.v("MAT-STK"," => null "+mat.material_name);
                        }
                    }
                }
            }

        }
        /**
         * Writes "0.0" to the same keys LoadRefillValue reads, so the next load gives 0 with the
         * data flags set. The in-memory values are not changed here.
         */
        public void SetZeroRefillValue() {
            common.SaveKey("/material/mat_id_" + id + "_refill_value", "0.0");
            LogMachine.getInstance().AddLog("MAT-DATA", "Set zero mat = " + id);
            if (hwCh != null) {
                for (int i = 0; i < hwCh.length; i++) {
                    if (hwCh[i] != null) {
                        common.SaveKey("/material/mat_id_" + id + "_" + hwCh[i].ch_name + "_refill_value", "0.0");
                    }
                }
            }
        }

    } // class of materialInfo


}
