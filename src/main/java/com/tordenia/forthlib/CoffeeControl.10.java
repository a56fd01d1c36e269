package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives serial replies from the coffee hardware and keeps the results of the powder, door, lid,
 * cup and flow tests, plus the stock pages.
 */
public class CoffeeControl implements  ParserCallback.SerialReturn {
    private int expect_loop_lid_count,expect_loop_cup_count;
    private int[] powder_test_result;

    private boolean powder_test_processing,powder_full_test_processing;

    private boolean powder_test_result_success,powder_test_result_fail;
    private boolean powder_test_result_full_success,powder_test_result_full_fail;

    private boolean is_cup_test_result_fail,is_cup_test_result_success;
    private boolean is_lid_test_result_fail,is_lid_test_result_success;

    private int current_loop_cup_count,current_loop_lid_count;

    private int count_up_sensor_door_cup_to_normal,count_up_sensor_door_lid_to_normal;

    private  int[] flow_test_result;

    /**
     * One stock entry: a channel id and its weight, already divided by 10.
     */
    public class __data_stock_raw_a1{
        int ch_id;
        float weight;
    }

    private List<__data_stock_raw_a1> __dat_list_a1;

    private List<__data_stock_raw_a1> __dat_list_a1_page1,__dat_list_a1_page2,__dat_list_a1_page3;
    private List<__data_stock_raw_a1> __dat_list_a1_page4,__dat_list_a1_page5,__dat_list_a1_page6,__dat_list_a1_page7;

    private boolean get_retry_command_a0;
    private int idx_of_espresso_time,idx_of_espresso_all_time,idx_of_whipper_count;
    public boolean stock_list_got_order_blender;
    private boolean flag_esp_time_process;

    private String ESP_TIME_FAIL_SAVE_COUNT , ESP_ENABLE_SAVE_COUNT ;
    public int last_brew_encoder_count;

    private int last_receive_a0;

    private boolean[] page_receive;
    private boolean __protect_merge_call_twice;

    private int[] __espress_time_msec;
    private int[] __espress_all_time_msec;

    private void IfCupOnArmOpenDoorCup(){
    }

    /**
     * A result of 2 means fail, and any other value counts as success. Channels 0 to 11 store
     * their raw result per channel, so powder_test_result must hold at least 12 slots.
     */
    private void __test_powder_result(int ch,int b){
        // channels 99 and 199 report the full tower test, channels above 11 the module test
        if(ch!=99 && ch!=199){
            if(ch>11){
                if(b==2){
                    powder_test_result_fail =   true;
                }else{
                    powder_test_result_success  =   true;
                }
                powder_test_processing  =   false;
            }else{
                powder_test_result[ch]  =   b;
            }
        }else{
            if(b==2){
                powder_test_result_full_fail    =   true;
            }else{
                powder_test_result_full_success =   true;
            }
            powder_full_test_processing =   false;
        }
    }

    public boolean powder_tower_module_full_test_success(){
        return powder_test_result_full_success;
    }

    public boolean powder_tower_module_full_test_fail(){
        return powder_test_result_full_fail;
    }

    public boolean powder_tower_module_during_full_test(){
        return powder_full_test_processing;
    }

    /**
     * This clears only the full-test results, not the processing flag.
     */
    public void powder_tower_module_all_test_reset(){
        powder_test_result_full_success =   false;
        powder_test_result_full_fail    =   false;
    }

    public boolean powder_tower_module_ok(){
        return powder_test_result_success;
    }

    private void clear_powder_tower_module_ok(){
        powder_test_result_success  =   false;
    }

    public boolean powder_tower_module_during_test(){
        return powder_test_processing;
    }

    public boolean powder_tower_module_fail(){
        return powder_test_result_fail;
    }

    private void clear_powder_tower_module_fail(){
        powder_test_result_fail =   false;
    }

    public void __test_result_door_lid_cup(int loop_cup_count,int cup_result,int loop_lid_count,int lid_result){
        current_loop_cup_count  =   loop_cup_count;
        current_loop_lid_count  =   loop_lid_count;

        // A result counts only on the loop that reaches the expected count. Earlier loops just
        // update progress, so an earlier failing loop sets no flag.
        if(loop_cup_count==expect_loop_cup_count){
            if(cup_result==2){
                is_cup_test_result_fail =   true;
            }else{
                is_cup_test_result_success  =   true;
            }
        }

        if(loop_lid_count==expect_loop_lid_count){
            if(lid_result==2){
                is_lid_test_result_fail =   true;
            }else{
                is_lid_test_result_success  =   true;
            }
        }
    }

    public boolean door_lid_cup_during_test(){
        // This stays true while either the cup or the lid loop count is still below its expected
        // count.
        return current_loop_cup_count<expect_loop_cup_count || current_loop_lid_count<expect_loop_lid_count;
    }

    public boolean is_cup_test_success(){
        return is_cup_test_result_success;
    }

    public boolean is_lid_test_success(){
        return is_lid_test_result_success;
    }

    public boolean is_cup_test_fail(){
        return is_cup_test_result_fail;
    }

    public boolean is_lid_test_fail(){
        return is_lid_test_result_fail;
    }

    /**
     * The caller's name is logged so each reset can be traced.
     */
    public void reset_count_up_sensor_door_cup_to_normal(String by){
        count_up_sensor_door_cup_to_normal  =   0;
        LogMachine.getInstance().AddLog("CFE-SNR","reset by "+by);
    }

    public void reset_count_up_sensor_door_lid_to_normal(String by){
        LogMachine.getInstance().AddLog("CFE-SNR","reset by "+by);
        count_up_sensor_door_lid_to_normal  =   0;
    }

    /**
     * Every failing index is checked and logged, not just the first, before the combined result is
     * returned.
     */
    private boolean is_test_flow_fail(){
        boolean is_fail =   false;
        for(int i=0;i<flow_test_result.length;i++){
            if(flow_test_result[i]==2){
                LogMachine.getInstance().AddLog("CFE-ERR","Test flow idx="+i+" fail.");
                is_fail =   true;
            }
        }
        return is_fail;
    }

    /**
     * This reports a pending retry once, then clears the flag, so a second call returns false
     * until the flag is set again.
     */
    public boolean GetRetryCommandA0(){
        if(get_retry_command_a0){
            get_retry_command_a0    =   false;
            return true;
        }
        return false;
    }

    /**
     * page_receive goes back to null so the next page 1 sizes it again for the new record.
     */
    private void __init_record_data_a0(){
        __dat_list_a1               =   new ArrayList<>();
        get_retry_command_a0        =   false;
        page_receive                =   null;
        __protect_merge_call_twice  =   false;
        __dat_list_a1_page1         =   new ArrayList<>();
        __dat_list_a1_page2         =   new ArrayList<>();
        __dat_list_a1_page3         =   new ArrayList<>();
        __dat_list_a1_page4         =   new ArrayList<>();
        __dat_list_a1_page5         =   new ArrayList<>();
        __dat_list_a1_page6         =   new ArrayList<>();
        __dat_list_a1_page7         =   new ArrayList<>();
    }

    private void parse_stock(byte[] dat){
        try{
            int current_page       =   dat[0];

            int max_page           =   dat[1];
            int object_count        =   dat[2];
            int offset              =   3;
            int repeat_size         =   4;
            int radix_float         =   10;
            float solid_multiple    =   10f;

            // The array is allocated only once per record and cleared only by
            // __init_record_data_a0, so later pages keep the size from the first page that
            // arrived.
            if(page_receive==null){
                page_receive = new boolean[max_page];
            }

            // The indexes reset only on page 1, so entries spread over later pages of one record
            // keep counting on from where the previous page stopped.
            if(current_page==1){
                //Init count for new A0
                idx_of_espresso_time    = 0;
                idx_of_whipper_count    = 0;
                idx_of_espresso_all_time    = 0;

            }
            LogMachine.getInstance().AddLog("CFE-STK","Curr="+current_page+",max="+max_page+",len="+object_count);

            // Pages are numbered from 1 and the array is sized by the first page's max_page, so a
            // page number of 0 or above that size throws here and the outer catch drops the whole
            // page.
            page_receive[current_page-1]=true;

            // Only pages 1 to 7 have lists. Entries on a higher page are parsed and go through the
            // espresso handling, but are stored nowhere.
            if(current_page==1){
                __dat_list_a1_page1 =   new ArrayList<>();
            }else
            if(current_page==2){
                __dat_list_a1_page2 =   new ArrayList<>();
            }else
            if(current_page==3){
                __dat_list_a1_page3 =   new ArrayList<>();
            }else if(current_page==4){
                __dat_list_a1_page4 =   new ArrayList<>();
            }else if(current_page==5){
                __dat_list_a1_page5 =   new ArrayList<>();
            }else if(current_page==6){
                __dat_list_a1_page6 =   new ArrayList<>();
            }else if(current_page==7){
                __dat_list_a1_page7 =   new ArrayList<>();
            }

            // the length field counts bytes, each entry takes repeat_size bytes
            for(int xx=0;xx<object_count;xx+=repeat_size){
                __data_stock_raw_a1 __raw_a1 =   new __data_stock_raw_a1();

                __raw_a1.ch_id          =   common.GetShort(dat,offset+xx);
                // Each entry is a 2-byte channel id followed by a 2-byte value. The same value is
                // read three ways: raw for the espresso times, divided by 10 for weight (168 gives
                // 16.8), and as an int for the encoder.
                float weight_raw        =   common.GetShort(dat,(offset+xx+2) );
                __raw_a1.weight         =   common.GetShort(dat,(offset+xx+2) )/(float)radix_float;
                int encoder_data        =   common.GetShort(dat,(offset+xx+2) );

                LogMachine.getInstance().AddLog("CFE-STK","CH="+__raw_a1.ch_id+",W="+__raw_a1.weight+" x"+radix_float);

                if(current_page==1){
                    __dat_list_a1_page1.add(__raw_a1);
                }else
                if(current_page==2){
                    __dat_list_a1_page2.add(__raw_a1);
                }else
                if(current_page==3){
                    __dat_list_a1_page3.add(__raw_a1);
                }else if(current_page==4){
                    __dat_list_a1_page4.add(__raw_a1);
                }else if(current_page==5){
                    __dat_list_a1_page5.add(__raw_a1);
                }else if(current_page==6){
                    __dat_list_a1_page6.add(__raw_a1);
                }else if(current_page==7){
                    __dat_list_a1_page7.add(__raw_a1);
                }

                // An exception here, such as an index past the end of an espresso array, skips
                // only this entry's extra handling. The entry is already in its page list, and the
                // blender check below still runs.
                try{
                    if(DeviceManager.enable_espresso_multi_time){
                        if(__raw_a1.ch_id==HardwareChannel.ESPRESSO_WATER_ALL_TIME){
                            // The value arrives in tens of milliseconds: a raw 850 becomes 8500
                            // ms, which is compared against the cut-off below.
                            __espress_all_time_msec[idx_of_espresso_all_time] = (int) (weight_raw*solid_multiple);

                            LogMachine.getInstance().AddLog("CFE-ESP","idx="+idx_of_espresso_all_time + " = " + __espress_all_time_msec[idx_of_espresso_all_time]);

                            if(!flag_esp_time_process){

                                int esp_str_cut = common.LoadKeyInt("/cfg/espresso_time_to_disable",9000);
                                LogMachine.getInstance().AddLog("CFE-ESP","check more-esp-time ="+esp_str_cut);
                                //process to check more esp-time
                                if(!valid_espresso_time_to_disable(esp_str_cut)){
                                    LogMachine.getInstance().AddLog("CFE-ESP","esp-time error ="+esp_str_cut);
                                    // An invalid configured cut-off falls back to 9000 ms, the
                                    // same value used when the key is missing.
                                    esp_str_cut =   9000;
                                }
                                if(__espress_all_time_msec[idx_of_espresso_all_time]<esp_str_cut){
                                    LogMachine.getInstance().AddLog("CFE-ERR","Esp Time fail");
                                }else{
                                    int esp_7sec_enable_count    =   common.LoadKeyInt(ESP_ENABLE_SAVE_COUNT,0);
                                    esp_7sec_enable_count++;
                                    LogMachine.getInstance().AddLog("CFE-ERR","esp_7sec_enable_count ="+esp_7sec_enable_count);
                                    common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT,"0");
                                    common.SaveKey(ESP_ENABLE_SAVE_COUNT,esp_7sec_enable_count+"");
                                }
                            }
                            idx_of_espresso_all_time++;
                        }else
                        if(__raw_a1.ch_id==HardwareChannel.ESPRESSO_WATER_TIME){
                            __espress_time_msec[idx_of_espresso_time] = (int) (weight_raw*solid_multiple);

                            LogMachine.getInstance().AddLog("CFE-ESP","idx="+idx_of_espresso_time + " = " + __espress_time_msec[idx_of_espresso_time]);

                            if (!flag_esp_time_process) {

                                if(DeviceManager.enable_espresso_time_can_fail) {
                                    int esp_str_cut = common.LoadKeyInt("/cfg/espresso_time_to_disable", 9000);
                                    LogMachine.getInstance().AddLog("CFE-ESP", "check more-esp-time =" + esp_str_cut);
                                    //process to check more esp-time
                                    if (!valid_espresso_time_to_disable(esp_str_cut)) {
                                        LogMachine.getInstance().AddLog("CFE-ESP", "esp-time error =" + esp_str_cut);
                                        esp_str_cut = 9000;
                                    }
                                    if (__espress_time_msec[idx_of_espresso_time] < esp_str_cut) {
                                        LogMachine.getInstance().AddLog("CFE-ERR", "Esp Time fail");
                                    } else {
                                        int esp_7sec_enable_count = common.LoadKeyInt(ESP_ENABLE_SAVE_COUNT, 0);
                                        esp_7sec_enable_count++;
                                        LogMachine.getInstance().AddLog("CFE-ERR", "esp_7sec_enable_count =" + esp_7sec_enable_count);
                                        common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, "0");
                                        common.SaveKey(ESP_ENABLE_SAVE_COUNT, esp_7sec_enable_count + "");
                                    }
                                }
                                else{
                                    int esp_str_cut = common.LoadKeyInt("/cfg/espresso_time_to_disable", 9000);
                                    LogMachine.getInstance().AddLog("CFE-ESP", "esp-time =" + esp_str_cut);
                                    if (!valid_espresso_time_to_disable(esp_str_cut)) {
                                        LogMachine.getInstance().AddLog("CFE-ESP", "esp-time error =" + esp_str_cut);
                                        esp_str_cut = 9000;
                                    }
                                    if (__espress_time_msec[idx_of_espresso_time] < esp_str_cut) {
                                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_8_SEC.OnEvent(true);

                                        int esp_7sec_retry_count = common.LoadKeyInt(ESP_TIME_FAIL_SAVE_COUNT, 0);

                                        LogMachine.getInstance().AddLog("CFE-ERR", "7sec retry=" + esp_7sec_retry_count);
                                        // The first short shot only stores a retry count of 1. A
                                        // second consecutive short shot resets the count and
                                        // disables all three bean channels. Any shot that is long
                                        // enough resets the count to 0.
                                        if (esp_7sec_retry_count >= 1) {
                                            //still retry -> Disable Beans
                                            common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, "0");
                                            backEndService.MACHINE_ERROR_CODE error_code = backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_ESPRESSO_TIME_LESS_THAN_8_SEC;
                                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL1, "Error " + error_code.GetNumberSend() + " R", error_code.GetNumberSend());
                                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL2, "Error " + error_code.GetNumberSend() + " R", error_code.GetNumberSend());
                                            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "Error " + error_code.GetNumberSend() + " R", error_code.GetNumberSend());
                                        } else {
                                            esp_7sec_retry_count++;
                                            common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, esp_7sec_retry_count + "");
                                        }

                                        // A short shot also zeroes the run of good shots counted
                                        // in the else branch.
                                        common.SaveKey(ESP_ENABLE_SAVE_COUNT, "0");

                                    } else {
                                        int esp_7sec_enable_count = common.LoadKeyInt(ESP_ENABLE_SAVE_COUNT, 0);
                                        esp_7sec_enable_count++;
                                        LogMachine.getInstance().AddLog("CFE-ERR", "esp_7sec_enable_count =" + esp_7sec_enable_count);
                                        common.SaveKey(ESP_TIME_FAIL_SAVE_COUNT, "0");
                                        common.SaveKey(ESP_ENABLE_SAVE_COUNT, esp_7sec_enable_count + "");
                                    }
                                }
                            }

                            idx_of_espresso_time++;
                        }

                        if(__raw_a1.ch_id==HardwareChannel.WHIPPER_ENCODER_DATA_CHANNEL){
                            // The encoder value is scaled by 10, so a raw 37 is stored as 370.
                            last_brew_encoder_count   =   encoder_data*10;
                            LogMachine.getInstance().AddLog("CFE-STK","idx="+idx_of_whipper_count + " = " + (encoder_data*10));

                            Recipe.getInstance().SetBrewingWhipperCount(CoffeeControl.getInstance().GetCurrentRecipeBrew(),(encoder_data*10),idx_of_whipper_count);

                            idx_of_whipper_count++;
                        }
                    }
                }catch (Exception e){
                    LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
                }

                if(__raw_a1.ch_id == HardwareChannel.BLENDER_AND_BREW){
                    stock_list_got_order_blender    =   true;
                }
            }


            if(current_page>0)if(current_page==max_page){
                // This is set once the last page is in. While it is set, the espresso-time checks
                // above are skipped, but the times are still stored and the indexes still advance.
                flag_esp_time_process   =   true;
                LogMachine.getInstance().AddLog("CFE-STK","SET!");
            }

        }catch (Exception e){
            LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
        }

        // This is set whether or not the page parsed.
        last_receive_a0 =   2;

    }

    /**
     * These are fixed entries, including repeated channel ids 250 and 81, loaded before
     * MergeA1_8B.
     */
    public void test_add_a1(){
        ResetWeightRecordData();

        __data_stock_raw_a1 d1  =   new __data_stock_raw_a1();
        d1.ch_id    =   60001;
        d1.weight   =   16.8f;
        __dat_list_a1.add(d1);

        __data_stock_raw_a1 d2  =   new __data_stock_raw_a1();
        d2.ch_id    =   3;
        d2.weight   =   31.5f;
        __dat_list_a1.add(d2);

        __data_stock_raw_a1 d3  =   new __data_stock_raw_a1();
        d3.ch_id    =   250;
        d3.weight   =   152.2f;
        __dat_list_a1.add(d3);

        __data_stock_raw_a1 d4  =   new __data_stock_raw_a1();
        d4.ch_id    =   250;
        d4.weight   =   79.6f;
        __dat_list_a1.add(d4);

        __data_stock_raw_a1 d6  =   new __data_stock_raw_a1();
        d6.ch_id    =   81;
        d6.weight   =   103.5f;
        __dat_list_a1.add(d6);

        __data_stock_raw_a1 d5  =   new __data_stock_raw_a1();
        d5.ch_id    =   9999;
        d5.weight   =   30.0f;
        __dat_list_a1.add(d5);

        __data_stock_raw_a1 d7  =   new __data_stock_raw_a1();
        d7.ch_id    =   81;
        d7.weight   =   81.3f;
        __dat_list_a1.add(d7);

        MergeA1_8B();
    }

}
