package com.tordenia.forthlib;
import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;

import java.util.Arrays;

public class CoffeeControl implements ParserCallback.SerialReturn {
    /**
     * Read by payload_page when a page is constructed, and again on every AddData call. Changing
     * it changes both the size of new pages and the fill limit.
     */
    public   static int byte_per_page= 60;
    private byte[] dat_6B_lid =null;
    private boolean tid_cmd_enable=false;



    /**
     * With TIDs off the frame is the single command byte. With TIDs on, NextTID runs first so byte
     * 1 carries the new TID, not the previous one.
     */
    public void GetAllOrderID( String by) {
        byte[] dat = new byte[1];
        dat[0] = (byte) 0xC1;
        if (tid_cmd_enable) {
            NextTID("GetAllOrderID");
            dat=Arrays.copyOf(dat,1+1);
            dat[1] = (byte) getTID();
        }
        LogMachine.getInstance().AddLog("CTR-CTL","GetAllOrderID  by "+by);
        // In simulated hardware nothing is queued and dat_6B_lid keeps its value.
        if(!DeviceManager.getInstance().isSimHardward()) {

            datatrans.add(dat, dat.length, 3, 1, (byte) 0xC1, true);
            dat_6B_lid = null;
        }
    }


    public void OrderIDSendCupToDoor( int odr,String by) {
        // The frame is always 4 bytes. When TIDs are off, bytes 1..3 are sent as zeros.
        byte[] dat = new byte[4];
        dat[0] = (byte) 0xC5;
        // order id and transaction id are only filled in when TID commands are enabled
        if (tid_cmd_enable) {
            // The order id starts at offset 1 and the TID goes at offset 3, so the id must fit in
            // bytes 1 and 2.
            common.shortToByteArray(odr, dat, 1);

            NextTID("OrderIDSendCupToDoor");
            dat[3] = (byte) getTID();
        }
        LogMachine.getInstance().AddLog("CTR-CTL","Send OrderID= "+odr+"  by "+by);
        if(!DeviceManager.getInstance().isSimHardward()) {
            datatrans.add(dat, 4, 3, 1, (byte) 0xC5, true);
            dat_6B_lid = null;
        }
    }

    private DataTransferSch datatrans;


    public interface CoffeeMachineEvent {
        void onEvent(String data);
    }



    enum MACHINE_STATUS_180_E {
        IDLE_STATUS(-1," idle hurr. "),
        START_SELF_TEST(0,"start self-test"),
        REBOOT_SUB_DEV(1,"reboot sub dev"),
        CLEAR_ERROR_ICE_SODA(2,"clear error ice soda"),
        ESP_MODULE_TEST(3,"espress module test"),




        WAIT_SUBDEV_WAKE_UP(4,"waiting for sub device wake up"),
        WAIT_SUBDEV_TOP_BOARED_READY(5,"waiting for top board ready"),
        FINISH_SELF_TEST_WAIT_TOPBOARD(254,"finish self test waiting topboard!"),
        FINISH_SELF_TEST(255,"finish self test ");
        public static MACHINE_STATUS_180_E machine_status_180=IDLE_STATUS;
        private int num;
        private String desc;
        MACHINE_STATUS_180_E(int num,String des) {
            this.num=num;
            desc=des;
        }
        /**
         * Picks the first constant whose num equals value. A value with no match leaves
         * machine_status_180 as it was. The status is one static field shared by every caller.
         */
        public static void hw_set_value(byte value) {
            MACHINE_STATUS_180_E[] xx= MACHINE_STATUS_180_E.values();
            for(int j=0;j<xx.length;j++)  if(xx[j].num==value){ machine_status_180=xx[j];  break;}
        }
        public static String GetString() {
            return machine_status_180.desc;
        }
    }


    public class ExtendData {
        public int ArmIDForBrew;
    }
    public enum COFFEE_BEVERAGE_PRODUCE {
            COFFEE_BEVERAGE_PRODUCE_IDLE((byte) 0x00),
        COFFEE_BEVERAGE_PRODUCE_MAKE_A_DRINK((byte) 0x01),
        COFFEE_BEVERAGE_PRODUCE_SUCCESSFULL((byte) 0x02),
        COFFEE_BEVERAGE_PRODUCE_FAILURE((byte) 0x03),
        COFFEE_BEVERAGE_PRODUCE_FAILLING_CUP((byte) 0x0B),

        COFFEE_BEVERAGE_PRODUCE_FAILLING_CUP_SUCCESS_WAIT_DRINK((byte) 0x0C),

        COFFEE_BEVERAGE_PRODUCE_CLEANING((byte) 0x15),
        COFFEE_BEVERAGE_PRODUCE_CLEANING_COMPLETE((byte) 0x16),


        COFFEE_BEVERAGE_PRODUCE_POWERING_ON_SELF_TEST((byte) 0x17),
        COFFEE_BEVERAGE_PRODUCE_POWERING_ON_SELF_TEST_COMPLETE((byte) 0x18);

        COFFEE_BEVERAGE_PRODUCE(byte number) {
            this.value_num = number;
        }
        private byte value_num;
        public COFFEE_BEVERAGE_PRODUCE getValue(){
            return venum;
        }

        COFFEE_BEVERAGE_PRODUCE venum;
        byte vb;

        /**
         * Enum constants are single shared instances, so venum and vb written here are visible to
         * every user of this constant. An unmatched byte leaves both unchanged, and getValue
         * returns null until some byte has matched.
         */
        public void setValue(byte value) {
            // Get the values using values() method.
            COFFEE_BEVERAGE_PRODUCE[] xx = COFFEE_BEVERAGE_PRODUCE.values();
            // Logged as 0..255 so codes above 0x7F do not show as negative.
            Log.v("CFE-CTL-PD", "Set v=" + (value & 255));
            //search for the number
            for (int j = 0; j < xx.length; j++) {
                if (xx[j].value_num == value) {
                    venum = xx[j];
                    vb=value;
                }
            }
        }
        /**
         * A null argument gives an empty string.
         */
        public String getString(COFFEE_BEVERAGE_PRODUCE su){
            String st="";
            if(su==null){
                return st;
            }
            switch (su) {
                case COFFEE_BEVERAGE_PRODUCE_IDLE:st="Idle";break;
                case COFFEE_BEVERAGE_PRODUCE_MAKE_A_DRINK:st="Make Drink";break;
                case COFFEE_BEVERAGE_PRODUCE_SUCCESSFULL:st="Success";break;
                case COFFEE_BEVERAGE_PRODUCE_FAILURE:st="Failure";break;
                case COFFEE_BEVERAGE_PRODUCE_FAILLING_CUP:st="Failing";break;
                case COFFEE_BEVERAGE_PRODUCE_FAILLING_CUP_SUCCESS_WAIT_DRINK:st="Cup ready for brewing";break;
                case COFFEE_BEVERAGE_PRODUCE_CLEANING:st="Cleaning";break;
                case COFFEE_BEVERAGE_PRODUCE_CLEANING_COMPLETE:st="Cleaning Complete";break;
                case COFFEE_BEVERAGE_PRODUCE_POWERING_ON_SELF_TEST:st="Power self test";break;
                case COFFEE_BEVERAGE_PRODUCE_POWERING_ON_SELF_TEST_COMPLETE:st="Power self test Complete";break;
            }
            return st;
        }

    }
    public enum COFFEE_CURRENT_RUNNING_CODE_E {
        COFFEE_CURRENT_RUNNING_IDLE((byte) 0x00),
        COFFEE_CURRENT_RUNNING_SHIFTING_NOZZLE((byte) 0x01),
        COFFEE_CURRENT_RUNNING_SHIFTING_MOUTH((byte) 0x02),
        COFFEE_CURRENT_RUNNING_FALLING_CUP((byte) 0x03),
        COFFEE_CURRENT_RUNNING_OPENING_CUP_DOOR((byte) 0x04),
        COFFEE_CURRENT_RUNNING_CLOSING_CUP_DOOR((byte) 0x05),
        COFFEE_CURRENT_RUNNING_BREWING_MOTOR_UP((byte) 0x06),
        COFFEE_CURRENT_RUNNING_BREWING_MOTOR_DOWN((byte) 0x07),
        COFFEE_CURRENT_RUNNING_GRINDING_BEANS((byte) 0x08),
        COFFEE_CURRENT_RUNNING_OUT_OF_POWDER((byte) 0x09),
        COFFEE_CURRENT_RUNNING_OUT_OF_MOCHA((byte) 0x0A),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_1((byte) 0x0B),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_2((byte) 0x0C),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_3((byte) 0x0D),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_4((byte) 0x0E),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_5((byte) 0x0F),
        COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_1((byte) 0x10),
        COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_2((byte) 0x11),
        COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_3((byte) 0x12),

        COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_4((byte) 0x13),



        COFFEE_CURRENT_RUNNING_CLEANING_BREWING_DEVICE((byte) 0x14),

        COFFEE_CURRENT_RUNNING_PRODUCES_THE_SUGAR((byte) 0x15),
        COFFEE_CURRENT_RUNNING_FAILLING_STICK((byte) 0x16),
        COFFEE_CURRENT_RUNNING_FALL_OVER_THE_LIB((byte) 0x17),

        COFFEE_CURRENT_RUNNING_READY((byte) 0x1A),
        COFFEE_CURRENT_RUNNING_NOZZLE_MOVING((byte) 0x1B),
        COFFEE_CURRENT_RUNNING_SELF_TEST_AGAIN((byte) 0x1C),

        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_6((byte) 0x1D),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_7((byte) 0x1E),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_8((byte) 0x1F),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_9((byte) 0x20),
        COFFEE_CURRENT_RUNNING_INST_OF_DRINK_10((byte) 0x21),
        COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_5((byte) 0x22),

            COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_6((byte) 0x23),
            COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_7((byte) 0x24),
            COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_8((byte) 0x25),
            COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_9((byte) 0x26),
            COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_10((byte) 0x27),
            COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_ESPRESSO((byte) 0x28),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_11((byte) 0x29),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_12((byte) 0x2A),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_13((byte) 0x2B),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_14((byte) 0x2C),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_15((byte) 0x2D),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_16((byte) 0x2E),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_17((byte) 0x2F),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_18((byte) 0x30),
            COFFEE_CURRENT_RUNNING_INST_OF_DRINK_19((byte) 0x31);
        COFFEE_CURRENT_RUNNING_CODE_E(byte number) {
            this.value_num = number;
        }
        private byte value_num;
        public COFFEE_CURRENT_RUNNING_CODE_E getValue(){
            return venum;
        }
        /**
         * Returns the byte last stored by setValue, not this constant's own code. It is 0 until
         * setValue has run on this constant.
         */
        public byte getByte(){
            return vb;
        }

        COFFEE_CURRENT_RUNNING_CODE_E venum;
        byte vb;

        /**
         * Stores state on the constant it is called on. An unknown code leaves the previous venum
         * and vb in place.
         */
        public void setValue(byte value) {
            // Get the values using values() method.
            COFFEE_CURRENT_RUNNING_CODE_E[] xx = COFFEE_CURRENT_RUNNING_CODE_E.values();

            //search for the number
            for (int j = 0; j < xx.length; j++) {
                if (xx[j].value_num == value) {
                    venum = xx[j];
                    vb=value;
                }
            }
        }

        /**
         * Throws NullPointerException when value is null.
         */
        public void setValue(COFFEE_CURRENT_RUNNING_CODE_E value) {

            venum = value;
            vb=value.getByte();
        }


        /**
         * Codes from COFFEE_CURRENT_RUNNING_READY onward have no case here and give an empty
         * string, as does null.
         */
        public String getString(COFFEE_CURRENT_RUNNING_CODE_E data) {
            String st = "";
            if (data == null) {
                return st;
            }
            switch (data) {
                case COFFEE_CURRENT_RUNNING_IDLE:
                    st = "Ide";
                    break;
                case COFFEE_CURRENT_RUNNING_SHIFTING_NOZZLE:
                    st = "Shifting nozzle build-in";
                    break;
                case COFFEE_CURRENT_RUNNING_SHIFTING_MOUTH:
                    st = "Shifting mouth external";
                    break;
                case COFFEE_CURRENT_RUNNING_FALLING_CUP:
                    st = "Failing cup";
                    break;
                case COFFEE_CURRENT_RUNNING_OPENING_CUP_DOOR:
                    st = "Opening CUP door";
                    break;
                case COFFEE_CURRENT_RUNNING_CLOSING_CUP_DOOR:
                    st = "Closing CUP door";
                    break;
                case COFFEE_CURRENT_RUNNING_BREWING_MOTOR_UP:
                    st = "Brewing Motor UP";
                    break;
                case COFFEE_CURRENT_RUNNING_BREWING_MOTOR_DOWN:
                    st = "Brewing Motor down";
                    break;
                case COFFEE_CURRENT_RUNNING_GRINDING_BEANS:
                    st = "Grinding beans";
                    break;
                case COFFEE_CURRENT_RUNNING_OUT_OF_POWDER:
                    st = "Out of powder";
                    break;
                case COFFEE_CURRENT_RUNNING_OUT_OF_MOCHA:
                    st = "Out of Mocha";
                    break;
                case COFFEE_CURRENT_RUNNING_INST_OF_DRINK_1:
                    st = "Instance out of drink 1";
                    break;
                case COFFEE_CURRENT_RUNNING_INST_OF_DRINK_2:
                    st = "Disolved 2";
                    break;
                case COFFEE_CURRENT_RUNNING_INST_OF_DRINK_3:
                    st = "Disolved 3";
                    break;
                case COFFEE_CURRENT_RUNNING_INST_OF_DRINK_4:
                    st = "Disolved 4";
                    break;
                case COFFEE_CURRENT_RUNNING_INST_OF_DRINK_5:
                    st = "Disolved 5";
                    break;
                case COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_1:
                    st = "Cleaning 1";
                    break;
                case COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_2:
                    st = "Cleaning 2";
                    break;
                case COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_3:
                    st = "Cleaning 3";
                    break;
                case COFFEE_CURRENT_RUNNING_CLEAN_INSTANT_4:
                    st = "Cleaning 4";
                    break;
                case COFFEE_CURRENT_RUNNING_CLEANING_BREWING_DEVICE:
                    st = "Cleaning brewing";
                    break;
                case COFFEE_CURRENT_RUNNING_PRODUCES_THE_SUGAR:
                    st = "Cleaning brewing";
                    break;
                case COFFEE_CURRENT_RUNNING_FAILLING_STICK:
                    st = "Fall stick";
                    break;
                case COFFEE_CURRENT_RUNNING_FALL_OVER_THE_LIB:
                    st = "Fall lid";
                    break;
            }
            return st;
        }
    }
    public enum BREWING_MODE_ENUM{
        BREWING_MODE_ORIGINAL_CHINA,
        BREWING_MODE_DLP_SW_FORTH
    }

    public enum BREWER_STAGE_ENUM {
        BREWER_NOT_READY,
        BREWER_INIT_E,
        BREWER_WORKING,
        BREWER_SETTING,
        BREWER_SELF_TEST,
        BREWER_SELF_TEST_CHECK,
        BREWER_SELF_TEST_FAIL,
        BREWER_SELF_TEST_OK,
        BREWER_GOTO_RESTART,
        BREWER_IDLE_STG,
        BREWER_GOTO_WORKING,
        BREWER_NEED_SELF_TEST,
        BREWER_START_BOILER,
        BREWER_PRE_START,
        BREWER_PRE_START_WAIT_ACK,
        BREWER_POST_TEST,
        BREWER_PRE_BREW_IDLE,
        BREWER_PRE_BREW_RUNNING,
        BREWER_CHECK_CUP_IDLE,
        BREWER_CHECK_CUP_DOING,
        BREWER_PRE_BREW_FINISH,

        BREWER_SMD_PACK_OK,
        BREWER_SMD_PACK_RETRY,
        BREWER_SMD_PACK_ERROR,
        BREWER_SMD_PACK_ERROR2,
        BREWER_RECOVERY_FLOW_COOL_WATER,
        BREWER_RECOVERY_FLOW_HOT_WATER,
        BREWER_RECOVERY_FLOW_HOT_CLEAN_WATER,
        BREWER_RECOVERY_FLOW_HOT_ESPRESSO,
        BREWER_RECOVERY_ESPRESSO_MODULE,
        BREWER_PAUSE
    }


    public static class grinder_data{
            public String dt_str;
            public float weight;
            public int time_msec;
            public int water_ml;

            public grinder_data(){

            }

            /**
             * Writes the same tab-separated layout the String constructor reads. Weight keeps one
             * decimal, so 2.37 comes back as 2.4 after a round trip.
             */
            @Override
            public String toString() {
                return String.format("%s\t%.1f\t%d\t%d",dt_str,weight,time_msec,water_ml);
            }

            // parses a tab separated line: date, weight, time in ms, water in ml
            public grinder_data(String part){
                String[] sub = part.split("\t");
                if(sub.length==4){
                    dt_str=sub[0];
                    weight=RemoteManagement.GetFloat(sub[1],0.0F);
                    time_msec=RemoteManagement.GetInteger(sub[2],0);
                    water_ml=RemoteManagement.GetInteger(sub[3],0);
                }

            }

        }

    /**
     * The buffer is fixed at 60 bytes. len must stay within 0..60 or getByte throws from
     * arraycopy.
     */
    public class order_buffer{
        public byte[] data =new byte[60];
        public int len;
        public String getByte(){
            byte[] tmp = new byte[len];
            System.arraycopy(data, 0, tmp, 0, len);
            return common.bytesToHexWith(tmp);
        }
    }

    public class payload_page{
        public byte[] page;
        public int start;
        public int len;
        /**
         * Byte 0 is the command and byte 1 the page count, so len starts at 2. The array size is
         * taken from byte_per_page when the page is built.
         */
        public payload_page(int command){
            page = new byte[byte_per_page] ;
            page[0]= (byte) command;
            this.len=2;
        }
        /**
         * Only the low 8 bits of ms are kept, so 256 is written as 0.
         */
        public void SetMaxPage(int ms){
            page[1]= (byte) ms;
        }

        /**
         * Returns the header plus the data added so far, not the whole page buffer.
         */
        public String getByte(){
            byte[] tmp = new byte[len];
            System.arraycopy(page, 0, tmp, 0, len);
            return common.bytesToHexWith(tmp);
        }

        public boolean AddData(byte[]da,int sz){
            // The page is never filled past byte_per_page - 2 bytes. With 60 and the 2 header
            // bytes already counted, a page holds 56 data bytes: len 2 + sz 56 = 58 is accepted,
            // sz 57 is refused. A refused call leaves the page unchanged.
            if(len+sz>(byte_per_page-2)) return false;
            System.arraycopy(da,0,page,len,sz);
            len+=sz;
            return true;
        }
    }

    public enum GRINDER_ROTATION_STEP{
        GRINDER_ROTATION_STEP_360,
        GRINDER_ROTATION_STEP_180,
        GRINDER_ROTATION_STEP_90,
        GRINDER_ROTATION_STEP_45,
        GRINDER_ROTATION_STEP_1
    }




    class __cup_on_arm{
        boolean on_arm;
        boolean flag_check;
        String last_update;
    }

    public class __data_stock_raw_a1{
        int ch_id;
        float weight;
    }

    class record_stock_data{
        public boolean flag_proccesed;
        public float value;
        public String ch_name;
        public int mat_id;
    }

    public class __model_cup_data{
        boolean cup_ready;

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

    public enum FLOW_CHECK_E {
        FLOW_CHECK_COLD_WATER,
        FLOW_CHECK_HOT_WATER,
        FLOW_CHECK_HOT_ESPRESSO,
        FLOW_CHECK_HOT_CLEAN_WATER
    };



    /**
     * The codes jump from 0x0A to 0x11, so a code cannot be derived from the constant's position.
     */
    enum COFFEE_COMMAND {
        COFFEE_COMMAND_IDLE(0x00),
        COFFEE_COMMAND_STATUS(0x01),
        COFFEE_COMMAND_MAKEDRINK(0x02),
        COFFEE_COMMAND_TEMPERATURE_SET(0x03),
        COFFEE_COMMAND_INFRARED_MODE(0x04),
        COFFEE_COMMAND_CLEANING(0x05),
        COFFEE_COMMAND_CLEAN_RUN_RESULT(0x06),
        COFFEE_COMMAND_READ_VERSION(0x07),
        COFFEE_COMMAND_RESTART_LOWER_MACHINE(0x08),
        COFFEE_COMMAND_ELECTRONICS_DOOR(0x09),

        COFFEE_COMMAND_SELF_TEST(0x0A),
        COFFEE_COMMAND_WATER_OUTLET(0x11),
        COFFEE_COMMAND_CUP_RELEASE(0x12),
        COFFEE_COMMAND_FAILLING_BAR(0x13),
        COFFEE_COMMAND_MOVE_TO_MOUNTH(0x14),
        COFFEE_COMMAND_BUBBLER_POSITION(0x15),

        COFFEE_COMMAND_GRINDER_MOTOR(0x16),
        COFFEE_COMMAND_POWDER(0x17),
        COFFEE_COMMAND_OPEN_DOOR_CUP(0x18),
        COFFEE_COMMAND_COVER_RELEASE(0x19);

        COFFEE_COMMAND(int value) {
            this.value_num = value;
        }

        private int value_num;

    }

    /**
     * Holder class: the single CoffeeControl is created when this class is first used, and the
     * JVM's class initialisation makes that creation happen once even with several threads.
     */
    private static class staticCoffeeControl {
        private static final CoffeeControl instance = new CoffeeControl();
    }



    private enum CUP_SLOT_STAUS_E {
        CUP_SLOT_NO_FEED,
        CUP_SLOT_CURRENT_FEED_OUT,
        CUP_SLOT_DONE,
        CUP_SLOT_DISABLE
    }

    private enum ESPRESSO_MODULE_POSITION {
        ESPRESSO_MODULE_POSITION_POWDER,
        ESPRESSO_MODULE_POSITION_PRESS
    }

    public class whipper_test_result{
        int id;
        String result;
        boolean is_ok;
        public whipper_test_result(int iid,String ret){
            id=iid;
            result=ret;

        }
    }

    public class __mcu_version{
        private byte bootloader_major;
        private byte bootloader_minor;
        private byte app_major;
        private byte app_minor;
        private String name;

        /**
         * Major times 1000 plus minor. Bootloader 12.11 gives 12011.
         */
        public int get_version_4_digit_bootloader(){ return 1000*bootloader_major+bootloader_minor;}
        /**
         * Shows the bootloader version only.
         */
        public String get_version_str(){ return ""+bootloader_major+"."+bootloader_minor+"";}
        /**
         * App 12.5 gives 12005.
         */
        public int get_version_4_digit_app(){ return 1000*app_major+app_minor;}

        @Override
        public String toString() {
            String ret ="Board name "+name+"\r\n";


            ret+="Bootloader "+bootloader_major+"."+bootloader_minor+"\r\n";

            ret+="App        "+app_major+"."+app_minor+"\r\n";

            return ret;
        }

        public __mcu_version(){
            this.name="test";
            this.bootloader_major=12;
            this.bootloader_minor=11;
            this.app_major=12;
            this.app_minor=5;
        }
        // reads four version bytes: bootloader major/minor, then app major/minor
        public __mcu_version(String name,byte[] dat,int pos){
            this.name=name;
            bootloader_major=dat[pos+0];
            bootloader_minor=dat[pos+1];
            app_major=dat[pos+2];
            app_minor=dat[pos+3];
        }
    }

    public class __dat_payload{
        byte[] dat;
        int len;
    }
}
