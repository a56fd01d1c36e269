package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class CoffeeControl implements ParserCallback.SerialReturn
{
    //region CLASS __dat_payload
    public class __dat_payload
    {
        /**
         * Bytes to send; len gives how many of them, 7 or 8 for the two LED forms.
         */
        byte[] dat;
        int len;
    }
    //endregion


    //region CLASS grinder_data
    // Line format = date \t weight \t time (msec) \t water (ml)
    public static class grinder_data
    {
        public String dt_str;
        public float weight;
        public int time_msec;
        public int water_ml;

        @Override
        public String toString()
        {
            // Weight is written with one decimal, so 18.24 is saved as "18.2" and reads back
            // rounded.
            return String.format("%s\t%.1f\t%d\t%d", dt_str, weight, time_msec, water_ml);
        }

        public grinder_data(String data_str)
        {
            String [] sp = data_str.split("\t");
            // A line without exactly four tab-separated fields leaves every field at its default:
            // null date and zeros.
            if(sp.length==4)
            {
                dt_str   = sp[0];
                weight   = RemoteManagement.GetFloat(sp[1], 0);
                time_msec = RemoteManagement.GetInteger(sp[2], 0);
                water_ml = RemoteManagement.GetInteger(sp[3], 0);
            }
        }

        public grinder_data()
        {

        }
    }
    //endregion

    //region CLASS record_stock_data
    class  record_stock_data
    {
        public int mat_id;
        public String ch_name;
        public float value;
        public boolean flag_proccesed;
    }
    //endregion

    //region VARIABLE GLOBAL
    private Queue<__dat_payload> dat7ePkgs;
    private byte[]               dat_7E_des1,
                                 dat_7E_des2;

    private record_stock_data [] record_list_8b;
    private String record_weight_data;
    public  float bean_weight_slot[];        // last weight per bean slot
    /**
     * Counts down as ice is paid into the cup and may go below zero on the last portion.
     */
    public int ice_all_volumn_to_pay;
    private Recipe.recipes current_brew;
    /**
     * Set only when a weight lands in a valid bean slot, never cleared in this class.
     */
    public  boolean was_make_epresso;        // set when a bean channel weight was recorded

    public enum BREWING_MODE_ENUM
    {
          BREWING_MODE_ORIGINAL_CHINA
        , BREWING_MODE_DLP_SW_FORTH
    }

    //REGION FOR COFFEEBREW SIMULATION MODE
    private float   current_weight_sim;
    private backEndService.MACHINE_ERROR_CODE __continues_brew_sim;
    private SerialMgr serial_mgr;
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
    /**
     * Static, so all instances share the same grinder history.
     */
    private static Queue<grinder_data> rotation_data = new ArrayDeque<>();
    private static grinder_data [] grd_dat;
    private static List<grinder_data> data_descending_sorted;

    private float current_weight;


    //END VARIABLE GLOBAL
    /*
     * RecordMaterial Stock
     */
    public void AddDataWeightRecordByCH(int ch, float w)
    {
        try
        {
            int mat_id = -1;
            String ch_name = HardwareChannel.GetChannelNameByChHW(ch);
            String one_block  = "";
            String _case = "";

            // keep the last weight of the bean slot
            if(HardwareChannel.IsBeanChannel(ch))
            {
                int slot = HardwareChannel.getSlotFromBeanChannel(ch);
                // Bean slots are numbered from 1 and the array from 0, so slot 1 is stored at
                // index 0; a slot outside the array is ignored and leaves was_make_epresso
                // unchanged.
                slot--;
                if(slot  >= 0  && slot < bean_weight_slot.length)
                {
                    bean_weight_slot[slot] = w;
                    was_make_epresso = true;
                }
            }
            /////////////////////////////////////////////

            HardwareChannel.SetTimeLastUseCH(ch);

            if(ch == HardwareChannel.MAKE_ESPRESSO)
            {
                // Both espresso modules and the blender fold into material 1 under the name "W",
                // so their weights add up in one entry.
                mat_id = 1;
                one_block = String.format("%d:%s:%.1f|" , mat_id, "W", w);
                record_stock_data std = get_record_list(mat_id);
                std.ch_name = "W";
                std.value += w;
                _case = "esp";
            }
            else if(ch == HardwareChannel.MAKE_ESPRESSO_MODULE_VERSION_2)
            {
                mat_id = 1;
                one_block  = String.format("%d:%s:%.1f|" , mat_id, "W", w);
                record_stock_data std = get_record_list(mat_id);
                std.ch_name = "W";
                std.value = std.value + w;
                _case = "esp";
            }
            else if(ch == HardwareChannel.ICE_CHANNEL_PAY_TO_CUP)
            {
                mat_id = Material.MaterialID_ICE;
                one_block  = String.format("%d:%s:%.1f|" , mat_id, "W", w);
                record_stock_data std = get_record_list(mat_id);
                std.ch_name = "ICE";
                std.value = std.value + w;
                _case = "payice";
            }
            else
            {
                Material.materialInfo m = DeviceManager.getInstanceHW().getMatIDFromHardwareChannel(ch);
                LogMachine.getInstance().AddLog("CFE-STK", "Record0 ch=" + ch + " mat=" + mat_id);
                // When no material maps to the channel, mat_id stays -1 and no record entry is
                // touched.
                if(m != null)
                {
                    mat_id = m.getID();
                    if(Material.IsBlenderID(m.getID()))
                    {
                        mat_id = 1;
                        one_block  = String.format("%d:%s:%.1f|" , mat_id, "W", w);
                        record_stock_data std = get_record_list(mat_id);
                        std.ch_name = "W";
                        std.value += w;
                        _case = "blender";
                    }
                    else if(Material.IsMaterialID_CUP(m.getID()))
                    {
                        one_block = String.format("%d:%s:1.0|"  , mat_id, ch_name);
                        record_stock_data std = get_record_list(mat_id);
                        std.ch_name = ch_name;
                        // A cup channel always counts one cup per call, whatever weight was
                        // passed; w is overwritten, so the ice step and RecordMaterial below also
                        // receive 1.0.
                        w = 1.0f;
                        std.value += w;
                        _case = "idcup";
                    }
                    else
                    {
                        one_block = String.format("%d:%s:%.1f|"  , m.getID(), ch_name, w);
                        record_stock_data std = get_record_list(m.getID());
                        std.ch_name = ch_name;
                        std.value += w;
                        _case = "another";
                    };
                }
            }

            // reduce the ice volume still to pay
            if(ice_all_volumn_to_pay > 0 && ch == HardwareChannel.ICE_CHANNEL_PAY_TO_CUP)
            {
                // The cast truncates, so a paid weight of 45.7 lowers the remaining ice by 45.
                ice_all_volumn_to_pay = ice_all_volumn_to_pay - (int) w;
                LogMachine.getInstance().AddLog("CFE-STK", "Record3=" + ice_all_volumn_to_pay);
            }

            // water stock tracked by flow is only recorded here when ice flow tracking is off
            if(DeviceManager.enable_water_stock_use_flow && mat_id == 1)
            {
                if(DeviceManager.enable_water_stock_use_flow_ice == false)
                {
                    Recipe.getInstance().GetMaterial().RecordMaterial(mat_id, ch, w);
                }
            }
            else
            {
                Recipe.getInstance().GetMaterial().RecordMaterial(mat_id, ch, w);
            }
            //////////////////////////////////


            LogMachine.getInstance().AddLog("CFE-STK", "Record1 ch=" + ch + " mat=" + mat_id  + " w=" + w + "[" + one_block+ "]["+_case+"]");
        }
        catch (Exception e)
        {
            // Failures are only logged; the caller is never told the record was not made.
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
    }

    /*
     * RecordMaterial Stock
     */
    public void AddDataWeightRecordByMat(int mat, float w)
    {
        try
        {
            Material.materialInfo minfo = Recipe.getInstance().GetMaterial().GetDataWithID(mat);
            String ch_name = Recipe.getInstance().GetMaterial().getMaterialChannelName(mat);
            String one_block = "";
            record_stock_data std;
            if(minfo == null)
            {
                // A material without information is kept under id 0 with the channel name looked
                // up for the given id.
                one_block = String.format("%d:%s:%.1f|", 0, ch_name, w);
                std = get_record_list(0);
                std.ch_name = ch_name;
                std.value += w;
            }
            else
            {
                // The name of the first hardware channel, when present, takes precedence over the
                // looked-up channel name.
                if(minfo.hwCh != null && minfo.hwCh[0] != null)
                {
                    ch_name = minfo.hwCh[0].ch_name;
                }
                one_block = String.format("%d:%s:%.1f|", mat, ch_name, w);
                std = get_record_list(mat);
                std.ch_name = ch_name;
                std.value += w;
            }
            LogMachine.getInstance().AddLog("CFE-REC", "Record2  mat=" + mat + " w=" + w + "[" + one_block + "][" + std.value + "]");
        }
        catch (Exception e)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }

        // Kept in its own block so the stock is still recorded when building the record entry
        // throws.
        try
        {
            Recipe.getInstance().GetMaterial().RecordMaterial(mat, w);
        }
        catch (Exception e)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
    }

    public void __add_raw_data_by_mat(int mid, String ch_name, float value)
    {
        String one_block = "";
        try {
            one_block = String.format("%d:%s:%.1f|", mid, ch_name, value);
            record_stock_data std = get_record_list(mid);
            std.ch_name = ch_name;
            // Unlike the other record methods, the value replaces the stored total instead of
            // adding to it.
            std.value   = value;
            LogMachine.getInstance().AddLog("CFE-REC", "RecordRaw  mat=" + mid + " w=" + value + "[" + one_block + "]");
        }
        catch (Exception ex)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(ex));
        }
    }

    public void MakeRecordFromCurrentBrewing()
    {
        int sz = 30; // max records
        // The list is rebuilt on every call; stock materials are packed from index 0 and at most
        // 30 fit. With no current brew every slot stays null.
        record_list_8b = new record_stock_data[sz];
        int j=0;
        if(current_brew!=null)
        {
            for (int i = 0; i < current_brew.getListCount(); i++)
            {
                if (Material.MaterialOfStock(current_brew.getListNoId(i).materialPathID) == true)
                {
                    record_list_8b[j] = new record_stock_data();
                    record_list_8b[j].mat_id = current_brew.getListNoId(i).materialPathID;
                    record_list_8b[j].ch_name = DeviceManager.getInstanceHW().GetChannelNameFromMaterialID(record_list_8b[j].mat_id);
                    record_list_8b[j].value = Recipe.GetValueFromRecipeOreder(current_brew.getListNoId(i));
                    LogMachine.getInstance().LogMon("CFE-REC-SIM", "ch=" + record_list_8b[j].ch_name + " v=" + record_list_8b[j].value );
                    j++;
                }
            }
        }
    }

    public String GetStringRecordData()
    {
        record_weight_data = "";
        String one_block = "";
        if(record_list_8b != null)
        {
            for(int i=0; i < record_list_8b.length; i++)
            {
                if(record_list_8b[i]  !=  null)
                {
                    float remain = 0;
                    remain  = Recipe.getInstance().GetMaterial().GetRemain(record_list_8b[i].mat_id);
                    if(!(record_list_8b[i].value > 1000))
                    {
                        // Each entry is "mat:channel:value:remain|", for example material 1 on "W"
                        // with 30 used and 500 left gives "1:W:30.0:500.0|".
                        one_block = String.format("%d:%s:%.1f:%.1f|", record_list_8b[i].mat_id, record_list_8b[i].ch_name, record_list_8b[i].value, remain);
                    }
                    LogMachine.getInstance().LogMon("CFE-REC", "[" + one_block + "]");
                    record_weight_data += one_block;
                }
            }
        }

        LogMachine.getInstance().AddLog("CFE-REC", "[" + record_list_8b.length +"][" + record_weight_data + "]");
        // Only the final separator is dropped, so the result has no trailing "|".
        return trim_last(record_weight_data);
    }

    public int GetRecordDataByMatID(int mat_id)
    {
        int weight_was_multiply_10 = 0;
        record_weight_data = "";
        String one_block = "";
        if(record_list_8b != null)
        {
            for(int i=0; i < record_list_8b.length; i++)
            {
                if(record_list_8b[i]  !=  null)
                {
                    float remain = 0;
                    remain  = Recipe.getInstance().GetMaterial().GetRemain(record_list_8b[i].mat_id);
                    if(!(record_list_8b[i].value > 1000))
                    {
                        // Every entry up to 1000 is added, each scaled by 10 and truncated on its
                        // own: 30.0 and 4.25 give 300 + 42 = 342.
                        weight_was_multiply_10 += (int)(record_list_8b[i].value * 10);
                        one_block = String.format("%d:%s:%.1f:%.1f|", record_list_8b[i].mat_id, record_list_8b[i].ch_name, record_list_8b[i].value, remain);
                    }
                    LogMachine.getInstance().LogMon("CFE-REC", "[" + one_block + "]");
                    record_weight_data += one_block;
                }
            }
        }

        LogMachine.getInstance().AddLog("CFE-REC", "[" + record_list_8b.length +"][" + record_weight_data + "]");
        return weight_was_multiply_10;
    }


    private String trim_last(String s)
    {
        if(s!=null)
        {
            if(s.length()>0)
            {
                // Only one trailing '|' is removed; null and empty strings are returned unchanged.
                if(s.charAt(s.length()-1)=='|')
                {
                    return s.substring(0, s.length()-1);
                }
            }
        }
        return s;
    }

    public String get_field_current_weight_str()
    {
        String result = "";
        if(DeviceManager.getInstance().IsSimulation())
        {
            // The cast truncates toward zero, so 300.7 is reported as "300".
            result = "" + (int)current_weight_sim;
        }
        else
        {
            result = "" + (int)current_weight;
        }
        return result;
    }

    public String get_field_result(boolean is_success)
    {
        String result = "";
        if(DeviceManager.getInstance().IsSimulation())
        {
            if(__continues_brew_sim != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E)
            {
                // Results are "S:0" for success or "F:" followed by the error number.
                result = "F:" + __continues_brew_sim.GetNumberSend();
            }
            else
            {
                result = "S:0";
            }
        }
        else
        {
            LogMachine.getInstance().AddLog("MACHINE", "brew_error_code=" + DeviceManager.getInstance().brew_error_code + " stop=" + DeviceManager.getInstance().brew_error_code.get_stop_now() + " s=" + is_success);
            if (DeviceManager.getInstance().brew_error_code != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E)
            {
                // An error that demands an immediate stop is reported as is and is not
                // re-evaluated by the continue check below.
                if (DeviceManager.getInstance().brew_error_code.get_stop_now() == true)
                {
                    result = "F:" + DeviceManager.getInstance().brew_error_code.GetNumberSend();
                    return result;
                }
            }

            // The stored error code is replaced before success is checked, so a successful brew
            // still reports "S:0" but leaves the new code in brew_error_code.
            DeviceManager.getInstance().brew_error_code = IsCheckPartBrewCanContinueBREWCode();
            if(is_success == true)
            {
                result = "S:0";
            }
            else
            {
                if (DeviceManager.getInstance().brew_error_code != backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E)
                {
                    result = "F:" + DeviceManager.getInstance().brew_error_code.GetNumberSend();
                }
                else
                {
                    result = "S:0";
                }
            }
        }

        return result;
    }

    public String get_field_result(backEndService.MACHINE_ERROR_CODE  Error_Code)
    {
        String result;
        if(Error_Code == backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E)
        {
            result = "S:0";
        }
        else
        {
            result = "F:" + Error_Code.GetNumberSend();
        }
        return result;
    }


    public void sim_data_weight_record_1()
    {
        AddDataWeightRecordByMat(9501, 1.0f);
        AddDataWeightRecordByMat(9601, 1.0f);
        AddDataWeightRecordByMat(9701, 1.0f);

        AddDataWeightRecordByCH(101, 4.0f);
        AddDataWeightRecordByCH(102, 4.0f);
        AddDataWeightRecordByMat(1, 30.0f);

        AddDataWeightRecordByCH(101, 4.0f);
        AddDataWeightRecordByCH(102, 4.0f);
        AddDataWeightRecordByMat(1, 30.0f);

        AddDataWeightRecordByCH(2, 44.0f);
        AddDataWeightRecordByCH(3, 10.0f);

        AddDataWeightRecordByCH(250, 45.0f);
        AddDataWeightRecordByMat(9100, 180.0f);

        current_weight_sim = 300.00f;
        __continues_brew_sim = backEndService.MACHINE_ERROR_CODE.MACHINE_NORMAL_E;
    }

    public void sim_data_weight_record_2()
    {
        AddDataWeightRecordByCH(9503, 1.0f);

        AddDataWeightRecordByCH(101, 4.0f);
        AddDataWeightRecordByCH(102, 4.0f);
        AddDataWeightRecordByCH(1, 30.0f);
        AddDataWeightRecordByCH(2, 23.0f);

        current_weight_sim = 60.00f;
        // A failure code is set so the simulated result takes the "F:" path.
        __continues_brew_sim = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_POWDER_PAY_TIMEOUT_2;
    }

    private static void ReadGrinderData()
    {
        try
        {
            Log.v("CFE-GRD", "ReadData");
            // If reading throws, rotation_data keeps its previous contents.
            rotation_data = __read_grd_data("/mnt/sdcard/coffeevending/cfg/grinderData.que");
            if(rotation_data != null)
            {
                Log.v("CFE-GRD", rotation_data.toString());
            }

        }
        catch (Exception ex)
        {
            Log.v("EXCP", Log.getStackTraceString(ex));
        }

        // The list keeps the queue's order; no sorting happens here.
        data_descending_sorted  = new ArrayList<>(rotation_data);

        Export3LastRecord(data_descending_sorted);
    }

    private void dat_7e_pull()
    {
        if(dat7ePkgs == null)
            dat7ePkgs = new ArrayDeque<>();
        if(dat7ePkgs.size()>0)
        {
            __dat_payload d7e;
            // One packet is sent per call, oldest first; serial_mgr must be set before the queue
            // holds anything.
            d7e = dat7ePkgs.poll();
            LogMachine.getInstance().LogMonitor("CFE-CTL", "Send LED " + d7e.len + " size=" + dat7ePkgs.size());
            serial_mgr.dlp_api.dlp_send(serial_mgr, d7e.dat, d7e.len);
        }
    }

    /* A packet equal to the last one queued for device 1 or 2 is skipped. */
    /*
        Argument Req Value Index
        0: Fixed command. Must be always 0x7E value
        1: Device to transmit code
        2: Stage
        3: Specify the red value (00-FF)
        4: Specify the green value (00-FF) 
        5: Specify the blue value (00-FF) 
        6: Specify the time (00-FF)
     */
    public void LED(int des, int stg, int R, int G, int B, int t)
    {
        byte[] dat;

        try
        {
            // Outside the DLP mode the call is ignored and nothing is queued.
            if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH)
            {
                dat = new byte[7];

                dat[0] = 0x7e;
                // Each value keeps only its low 8 bits: 255 becomes 0xFF and 256 becomes 0x00.
                dat[1] = (byte) des;
                dat[2] = (byte) stg;
                dat[3] = (byte) R;
                dat[4] = (byte) G;
                dat[5] = (byte) B;
                dat[6] = (byte) t;

                if (des == 1)
                {
                    // Only devices 1 and 2 remember their last packet, and a repeat of it is
                    // dropped; packets for any other device are always queued.
                    if (same_package(dat_7E_des1, dat, 7))
                    {
                        LogMachine.getInstance().LogMonitor("CFE-CTL-LED", "Same LED des1");
                        return;
                    } else
                        dat_7E_des1 = dat;
                } else if (des == 2)
                {
                    if (same_package(dat_7E_des2, dat, 7))
                    {
                        LogMachine.getInstance().LogMonitor("CFE-CTL-LED", "Same LED des2");
                        return;
                    } else
                        dat_7E_des2 = dat;
                }

                if (dat7ePkgs == null)
                    dat7ePkgs = new ArrayDeque<>();
                __dat_payload d7e = new __dat_payload();
                d7e.dat = dat;
                d7e.len = 7;
                dat7ePkgs.add(d7e);
                LogMachine.getInstance().LogMonitor("CFE-CTL-LED", "Add LED " + dat7ePkgs.size());
            }
        } catch (Exception e)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
    }

    /* LED(3, 1, 0, 0, 0, 0, 0); ON UV   ,LED(3, 0, 0, 0, 0, 0, 0); OFF UV */
    public void UVTurn(boolean UV_ON, String Requestor)
    {
        LogMachine.getInstance().AddLog("CFE-CTL", "UV = " + UV_ON + " by " + Requestor);
        if(UV_ON)
        {
            // Device 3 is never deduplicated, so every call queues a new packet; stage 1 turns UV
            // on and stage 0 turns it off.
            LED(3, 1, 0, 0, 0, 0, 0);
        }
        else
        {
            LED(3, 0, 0, 0, 0, 0, 0);
        }
    }

    /*
        0: Fixed command. Must be always 0x7E value
        1: Device to transmit code
        2: Stage
        3: Specify the red value (00-FF)
        4: Specify the green value (00-FF)
        5: Specify the blue value (00-FF)
        6: Specify the time (00-FF)
        7: Specify the dot delay (00-FF)
     */
    public void LED(int des, int stg, int R, int G, int B, int t, int delay)
    {
        byte[] dat;

        try
        {
            if(brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH)
            {
                dat = new byte[8];
                dat[0] = 0x7e;
                dat[1] = (byte) des;
                dat[2] = (byte) stg;
                dat[3] = (byte) R;
                dat[4] = (byte) G;
                dat[5] = (byte) B;
                dat[6] = (byte) t;
                dat[7] = (byte) delay;

                if (des == 1)
                {
                    if (same_package(dat_7E_des1, dat, 8))
                    {
                        LogMachine.getInstance().LogMonitor("CFE-CTL-LED", "Same LED des1");
                        return;
                    } else
                        dat_7E_des1 = dat;
                } else if (des == 2)
                {
                    if (same_package(dat_7E_des2, dat, 8))
                    {
                        LogMachine.getInstance().LogMonitor("CFE-CTL-LED", "Same LED des2");
                        return;
                    } else
                        dat_7E_des2 = dat;
                }

                if (dat7ePkgs == null)
                    dat7ePkgs = new ArrayDeque<>();
                __dat_payload d7e = new __dat_payload();
                d7e.dat = dat;
                d7e.len = 8;
                dat7ePkgs.add(d7e);

                LogMachine.getInstance().LogMon("CFE-CTL-LED", "Des=" + des + ",R=" + R + ",G=" + G + ",B=" + B + ",t=" + t + ",dt=" + delay);
                LogMachine.getInstance().LogMon("CFE-CTL-LED", "Add LEDv2 " + dat7ePkgs.size());
            }
        } catch (Exception e)
        {
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }
    }

    /**
     * Only the first sz bytes are compared.
     */
    private boolean same_package(byte[] pkg1, byte[] pkg2, int sz)
    {
        // A missing previous packet or a zero length counts as different, so the first packet for
        // a device is always queued.
        if(pkg1 == null)
            return false;
        if(pkg2 == null)
            return false;
        if(sz == 0)
            return false;

        for(int i=0; i<sz; i++)
            if(pkg1[i] != pkg2[i])
                return false;
        return true;
    }

    private static void Export3LastRecord(List<grinder_data> data_descending_sorted)
    {
        // At least five entries are needed; the third, fourth and fifth entries (indexes 2 to 4)
        // are exported and the first two are skipped.
        if(data_descending_sorted.size() < 5)
            return;

        grd_dat = new grinder_data[3];

        common.WriteFile("../espresso_data_1.tsv", data_descending_sorted.get(2).toString());
        grd_dat[0] = data_descending_sorted.get(2);

        common.WriteFile("../espresso_data_2.tsv", data_descending_sorted.get(3).toString());
        grd_dat[1] = data_descending_sorted.get(3);

        common.WriteFile("../espresso_data_3.tsv", data_descending_sorted.get(4).toString());
        grd_dat[2] = data_descending_sorted.get(4);
    }

    public static grinder_data get_grinder_data(int index)
    {
        // Before any export the array holds 15 empty slots; after Export3LastRecord it holds only
        // 3, so index must then be 0 to 2.
        if(grd_dat == null)
            grd_dat = new grinder_data[15];

        return grd_dat[index];
    }
}
