package com.tordenia.forthlib;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.zalvoLia.xVar;

/**
 * Holds coffee-module state and a test hook. SetTestError writes simulated door, arm, slot, lid,
 * temperature and error values straight into these live fields.
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

    public enum DISC_POSITION_ENUM{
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


    public boolean arm_closed;
    /**
     * Four arm positions with index 0 first. Cases 40 to 46 write all four.
     */
    public boolean[] cup_on_arm;
    public int current_water_temperature;
    public int last_brew_encoder_count;


    private int count_down_check_error_door_cup;
    private int count_down_check_error_door_lid;

    private int count_down_recovery_door_lid;
    public boolean set_test;

    private int count_down_self_test_for_show_xml;


    public int count_timeout_coffee_test_init_value;
    private int count_up_next_delay_test_door_cup;
    private int count_up_next_delay_test_water_pump;


    public int with_door_cash;

    /**
     * Set to 2 by the injected drink errors and to 0 by case 90.
     */
    private byte __make_drink_status;
    private int[] flow_test_result;
    private int count_down_recovery_powder_and_tower;
    private int count_down_recovery_arm_and_blender;
    private int count_down_recovery_arm_only;
    private int count_down_recovery_water_pump;
    /**
     * After case 0 this names the same array as have_lid_in_slot.
     */
    private boolean[] __have_lid_in_slot;
    public boolean have_lid_at_door;
    private boolean[]have_lid_in_slot;
    /**
     * Holds signed bytes; see the widening note in case 34.
     */
    private byte[] machine_error_bit_flag;
    private boolean grinder_door_close;
    private boolean test_lost_data;
    private boolean flag_brew_change;
    private int count_down_recovery_door_cup;

    private int version_check;
    private int version_check2;
    private int MachineFailNumber;
    private int MachineFailNumberExtend;
    public boolean ignore_all_door_switch;
    private int last_slot_release_cup;


    public String version = "";
    public String __version = "";
    private boolean espresso_water_30ml;
    private boolean clean_after_take_cup_flag_from_smd_make_order;

    /**
     * Five cup slots at indices 0 to 4.
     */
    public boolean [] hw_slot_have_cup;

    /**
     * Test hook that puts the controller into a simulated state chosen by code. Codes the switch
     * does not list still run the steps before and after it.
     */
    public void SetTestError(int error) {
        // Runs before the switch for every code, including ones that fall to default.
        SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING," err");
        getInstance().TrickerCheckCUPForDisableRecipe();

        switch (error) {
            // Baseline state: doors and arm cleared, all five cup slots and six lid slots filled,
            // version fields and water temperature fixed. The configuration reload is queued last.
            case 0: {
                DeviceManager.getInstance().getInstanceSetting().esp_mod_ver.show_only = false;

            with_door = 0;
            // A fresh array of eight false flags replaces the old one. Anything still holding the
            // old array does not see the reset.
            byte20Flag = new boolean[8];

            with_door_cash = 0;
            grinder_door_close = true;
            set_test = true;
            arm_closed = true;
                version =  "9.000";
                __version = "9.000";
                version_check = 900;
                version_check2 = 9000;
                MachineFailNumber = 0;
                MachineFailNumberExtend = 0;
                current_water_temperature = 103;
                // hw_slot_have_cup must already hold at least five entries, and have_lid_in_slot
                // at least six, or these writes throw.
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = true;
                hw_slot_have_cup[3] = true;
                hw_slot_have_cup[4] = true;

                have_lid_in_slot[0] = true;
                have_lid_in_slot[1] = true;
                have_lid_in_slot[2] = true;
                have_lid_in_slot[3] = true;
                have_lid_in_slot[4] = true;
                have_lid_in_slot[5] = true;

                // From here both names refer to one array. Writes in cases 150 to 152 therefore
                // also change have_lid_in_slot, and writes in cases 52 to 55 show through
                // __have_lid_in_slot.
                __have_lid_in_slot = have_lid_in_slot;
                count_make_espresso_shot = 5;
                IceControl.getInstance().SetTest(true,0);


                xVar.getInstance().AddVar("stop_now","false");

                // Queued only after stop_now has been reset to "false".
                add_cmd( "load_config");
                break;
            }

            // Cases 1 and 2 only store the fail fields and save_bb. Unlike the later pay-timeout
            // cases, they call no check method here.
            case 1:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Pay timeout 2");
                set_test = true;
                MachineFailNumber = 104;
                MachineFailNumberExtend = 3;
                save_bb = 12;
                break;


            case 2:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Pay timeout 9");
                set_test = true;
                MachineFailNumber = 104;
                MachineFailNumberExtend = 3;
                save_bb = 19;
                break;



            // Cases 20 to 28 write only the five slot flags and touch no materials. Cases 120 to
            // 123 also update the slot materials.
            case 21: {
                hw_slot_have_cup[0] = false;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = true;
                hw_slot_have_cup[4] = true;

            }
                break;

            case 22: {
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = true;

            }
                break;

            case 23: {
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = false;
                hw_slot_have_cup[2] = true;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = false;


            }
               break;

            case 24: {
                hw_slot_have_cup[0] = false;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = true;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = false;

            }
                break;

            case 25: {
                hw_slot_have_cup[0] = false;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = false;

            }
                break;

            case 26: {
                hw_slot_have_cup[0] = false;
                hw_slot_have_cup[1] = false;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = false;

            }
                break;

            case 27: {
                hw_slot_have_cup[0] = false;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = true;
                hw_slot_have_cup[4] = false;

            }
                break;

            case 28: {
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = false;

            }
            break;

            // The 30 ml flag is set before CheckEspresso runs.
            case 3:
                espresso_water_30ml = true;
                CheckEspresso(26355);

                break;

            case 4:
                set_test = true;
                MachineFailNumber = 252;
                MachineFailNumberExtend = 1;
                break;

            case 5:
                set_test = true;
                MachineFailNumber = 249;
                MachineFailNumberExtend = 15;

                break;

            case 6:
                set_test = true;
                MachineFailNumber = 3;
                MachineFailNumberExtend = 0;
                last_slot_release_cup = 4;
                break;

            case 9:
                set_test = true;
                MachineFailNumber = 103;
                MachineFailNumberExtend = 1;

                break;



            case 10:
                set_test = true;
                MachineFailNumber = 252;
                MachineFailNumberExtend = 1;
                // The code is processed twice, in order: first 252/1, then 252/3. The fields are
                // left holding 252/3.
                GetErrorMachineCode();
                MachineFailNumber = 252;
                MachineFailNumberExtend = 3;
                GetErrorMachineCode();
                last_slot_release_cup = 0;
                break;
            case 11:
                set_test = true;
                MachineFailNumber = 2;
                MachineFailNumberExtend = 0;
                GetErrorMachineCode();
                break;
            case 12:
                set_test = true;
                MachineFailNumber = 10;
                MachineFailNumberExtend = 0;
                GetErrorMachineCode();
                break;
            case 13: {
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_OPENDOOR);
                set_test = true;
                MachineFailNumber = 0;
                MachineFailNumberExtend = 0;
                clean_after_take_cup_flag_from_smd_make_order = true;
                break;
            }

            // This case leaves set_test unchanged and passes the stored fields straight to
            // CheckErrorCode.
            case 14: {
                MachineFailNumber = 11 ;
                MachineFailNumberExtend = 2;

                CheckErrorCode(MachineFailNumber, MachineFailNumberExtend);
                break;
            }

            case 20:

                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = true;
                hw_slot_have_cup[3] = true;
                hw_slot_have_cup[4] = true;
                break;


            case 31:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Pay timeout 3 sugar");
                set_test = true;
                CheckErrorCode(19, 3);
                break;
            case 32:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Pay timeout 8 ");
                set_test = true;
                CheckErrorCode(19, 8);
                break;
            case 33:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Pay timeout 11 ");
                set_test = true;
                CheckErrorCode(19, 11);
                break;
            case 34:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Set test stop now");

                set_test = true;

                machine_error_bit_flag[0] = 20;
                machine_error_bit_flag[1] = 0;


                // The flags are bytes and widen with sign into the int fields. 20 and 0 carry over
                // unchanged, but a stored value above 127, such as (byte) 250, would read back as
                // -6.
                MachineFailNumber = machine_error_bit_flag[0];
                MachineFailNumberExtend = machine_error_bit_flag[1];
                CheckAllCode();
                break;

            case 40:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "No cup");
                // Cases 40 to 46 set all four arm positions outright. The log text counts from 1,
                // so index 0 is position 1. cup_on_arm needs at least four entries.
                cup_on_arm [0] = false;
                cup_on_arm [1] = false;
                cup_on_arm [2] = false;
                cup_on_arm [3] = false;
                break;

            case 41:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Cup at 1");
                cup_on_arm [0] = true;
                cup_on_arm [1] = false;
                cup_on_arm [2] = false;
                cup_on_arm [3] = false;
                break;

            case 42:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Cup 3 shot");
                cup_on_arm [0] = false;
                cup_on_arm [1] = false;
                cup_on_arm [2] = true;
                cup_on_arm [3] = false;
                break;

            case 43:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Cup at 2");
                cup_on_arm [0] = false;
                cup_on_arm [1] = true;
                cup_on_arm [2] = false;
                cup_on_arm [3] = false;
                break;

            case 44:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Cup at 4");
                cup_on_arm [0] = false;
                cup_on_arm [1] = false;
                cup_on_arm [2] = false;
                cup_on_arm [3] = true;
                break;

            case 45:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Cup at 2,4");
                cup_on_arm [0] = false;
                cup_on_arm [1] = true;
                cup_on_arm [2] = false;
                cup_on_arm [3] = true;
                break;

            case 46:
                LogMachine.getInstance().LogMonitor("CFE-CTL", "Cup at 1,2,4");
                cup_on_arm [0] = true;
                cup_on_arm [1] = true;
                cup_on_arm [2] = false;
                cup_on_arm [3] = true;
                break;



            case 50:
                have_lid_at_door = false;
                break;
            case 51:
                have_lid_at_door = true;
                break;

            // Index 0 is slot 1 and index 1 is slot 2, as cases 54 and 55 note.
            case 52: {
                have_lid_in_slot[0] = false;
                have_lid_in_slot[1] = false;

            }
                break;

            case 53: {

                have_lid_in_slot[0] = true;
                have_lid_in_slot[1] = true;

            }
            break;

            case 54: {//   slot 2
                have_lid_in_slot[0] = false;
                have_lid_in_slot[1] = true;
            }
                break;

            case 55: { //   slot 1
                have_lid_in_slot[1] = false;
                have_lid_in_slot[0] = true;
            }
            break;

            // Cases 60 to 62 all mark the disc switch found and differ only in door and arm
            // values. 60 is door 0 with the arm open, 61 is door 1 with the arm open, 62 is door 0
            // with the arm closed.
            case 60:
                LogMachine.getInstance().AddLog("CFE-CTL", "Set test 60!!!!");
                arm_module_disc_switch_found = true;
                with_door = 0;
                arm_closed = false;
                break;




            case 61:
                LogMachine.getInstance().AddLog("CFE-CTL", "Set test 61!!!!");
                arm_module_disc_switch_found = true;
                with_door = 1;
                arm_closed = false;
                break;


            case 62:
                LogMachine.getInstance().AddLog("CFE-CTL", "Set test 62!!!!");
                arm_module_disc_switch_found = true;
                with_door = 0;
                arm_closed = true;
                break;


            case 68: {
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.BEAN_CHANNEL3, "");
            }
            break;


            // Cases 71 to 81 share one pattern. Each raises code 19 with extend equal to the case
            // minus 70, so 71 gives 19/1 and 81 gives 19/11. Each sets drink status 2, flags a
            // brew change, then raises 250/57 after the specific code.
            case 71: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 1 ");

                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 1;



                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 1);
                CheckErrorCode(250, 57);
            }
            break;


            case 72: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 2 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 2;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 2);
                CheckErrorCode(250, 57);
            }
            break;

            case 73: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 3 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 3;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 3);
                CheckErrorCode(250, 57);
            }
                break;

            case 74: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 4 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 4;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 4);
                CheckErrorCode(250, 57);
            }
                break;

            case 75: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 5 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 5;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 5);
                CheckErrorCode(250, 57);
            }
                break;


            case 76: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 6 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 6;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 6);
                CheckErrorCode(250, 57);
            }
                break;

            case 77: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 7 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 7;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 7);
                CheckErrorCode(250, 57);
            }
                break;


            case 78: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 8 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 8;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 8);
                CheckErrorCode(250, 57);
            }
                break;

            case 79: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 9 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend =9;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 9);
                CheckErrorCode(250, 57);
            }
                break;

            case 80: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 10 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 10;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 10);
                CheckErrorCode(250, 57);
            }
                break;

            case 81: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Pay timeout 11 ");
                set_test = true;

                MachineFailNumber = 19;
                MachineFailNumberExtend = 11;

                __make_drink_status = 2;
                flag_brew_change = true;


                CheckErrorCode(19, 11);
                CheckErrorCode(250, 57);
            }
                break;

            // Cases 82 to 87 follow the same pattern with code 24 and extend equal to the case
            // minus 81. They raise no second code.
            case 82: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Syrup timeout 1 ");
                set_test = true;

                MachineFailNumber = 24;
                MachineFailNumberExtend = 1;

                __make_drink_status = 2;
                flag_brew_change = true;

                CheckErrorCode(24, 1);
            }
                break;

            case 83: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Syrup timeout 2 ");
                set_test = true;

                MachineFailNumber = 24;
                MachineFailNumberExtend = 2;

                __make_drink_status = 2;
                flag_brew_change = true;

                CheckErrorCode(24, 2);
            }
            break;

            case 84: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Syrup timeout 3 ");
                set_test = true;

                MachineFailNumber = 24;
                MachineFailNumberExtend = 3;

                __make_drink_status = 2;
                flag_brew_change = true;

                CheckErrorCode(24, 3);
            }
                break;

            case 85: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Syrup timeout 4 ");
                set_test = true;

                MachineFailNumber = 24;
                MachineFailNumberExtend = 4;

                __make_drink_status = 2;
                flag_brew_change = true;

                CheckErrorCode(24, 4);
            }
                break;

            case 86: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Syrup timeout 5 ");
                set_test = true;

                MachineFailNumber = 24;
                MachineFailNumberExtend = 5;

                __make_drink_status = 2;
                flag_brew_change = true;

                CheckErrorCode(24, 5);
            }
            break;


            case 87: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Syrup timeout 6 ");
                set_test = true;

                MachineFailNumber = 24;
                MachineFailNumberExtend = 6;

                __make_drink_status = 2;
                flag_brew_change = true;

                CheckErrorCode(24, 6);
            }
            break;

            case 88: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Cup no weight scale");
                set_test = true;

                MachineFailNumber = 25;
                MachineFailNumberExtend = 2;

                __make_drink_status= 2;
                flag_brew_change = true;

                CheckErrorCode(25, 2);
            }
            break;

            case 89: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", " MACHINE_BREW_THAI_NO_CUP_POWDER_PAY errpr");
                set_test = true;

                MachineFailNumber = 250;
                MachineFailNumberExtend = 59;

                __make_drink_status= 2;
                flag_brew_change = true;

                CheckErrorCode(250, 59);
            }
            break;

            // Reverses the injected drink errors: zero code and extend, drink status 0, and
            // CheckErrorCode(0, 0).
            case 90: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", " MACHINE_BREW_THAI_NO_CUP_POWDER_PAY clear");
                set_test = true;

                MachineFailNumber = 0;
                MachineFailNumberExtend = 0;

                __make_drink_status= 0;
                flag_brew_change = true;

                CheckErrorCode(0, 0);
            }
            break;
            case 100:
                OverrideClean(101);
                break;
            // Applies 1 first, then 101. Case 100 applies only 101.
            case 101:
                OverrideClean(1);
                OverrideClean(101);
                break;
            case 102:
                DeviceManager.getInstance().getInstanceMC().SetTest("04:00");
                break;

            case 120: {
                // Marks all five slots filled and re-enables all five cup slot channels, so it
                // reverses the disables made by cases 121 and 123.
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = true;
                hw_slot_have_cup[3] = true;
                hw_slot_have_cup[4] = true;
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT1, "set test 120");
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT2, "set test 120");
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "set test 120");
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT4, "set test 120");
                Recipe.getInstance().GetMaterial().__enable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "set test 120");
            }
            break;

            case 121: {
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = true;
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "set test 121",
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_5_TIMEOUT.GetNumberSend());
            }
            break;

            case 122: {
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = false;
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = false;
            }
            break;

            case 123: {
                hw_slot_have_cup[0] = true;
                hw_slot_have_cup[1] = true;
                hw_slot_have_cup[2] = true;
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT3, "set test 123",
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_3_TIMEOUT.GetNumberSend());
                hw_slot_have_cup[3] = false;
                hw_slot_have_cup[4] = true;
                Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.MACHINE_CHANNEL_CUP_SLOT5, "set test 123",
                        backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_COFFEE_PART_CUP_PAY_LIMIT_SWITCH_5_TIMEOUT.GetNumberSend());
            }
            break;

            case 150: {
                // Needs at least three entries. After case 0 this is the same six-entry array as
                // have_lid_in_slot.
                __have_lid_in_slot[0] = true;
                __have_lid_in_slot[1] = true;
                __have_lid_in_slot[2] = true;
            }
            break;

            case 151: {
                __have_lid_in_slot[0] = false;
                __have_lid_in_slot[1] = true;
            }
            break;

            case 152: {
                __have_lid_in_slot[0] = false;
                __have_lid_in_slot[1] = false;
            }
            break;

            // Cases 161 to 163 set the water temperature directly to 103, 29 or 99, with no sensor
            // read.
            case 161:
                current_water_temperature = 103;
                break;

            case 162:
                current_water_temperature = 29;
                break;

            case 163:
                current_water_temperature = 99;
                break;

            case 200:
                // Five separate calls on the espresso channel rather than one call with a count.
                count_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
                count_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
                count_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
                count_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
                count_slot_up(HardwareChannel.ESPRESSO_CHANNEL);
                break;

            case 301:
                IceControl.getInstance().SetTest(true, 14);
                break;

            case 302: {
                // Sequence: arm ID overridden to 1, disc turned to the take position, cup door
                // opened, check-cup timeout set to 12, arm ID overridden to 1 again, then wait for
                // the door to close.
                OverrideArmID(1);
                DiscPosition(DISC_POSITION_ENUM.posi_take_e);
                OpenDoorCup01ms(255, "set test");
                DeviceManager.getInstance().count_down_timeout_for_check_cup = 12;
                OverrideArmID(1);
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_WAIT_FOR_CLOSE_DOOR);
            }
            break;

            // There is no break here. 778 sets the backup pay flag and then also runs the grounds
            // test below, with error still 778.
            case 778:
                DeviceManager.enable_pay_channel_backup = true;

            // Each code maps to 11 * (error - 330). So 331 passes 11, 334 passes 44 and 337 passes
            // 77.
            case 331:
            case 332:
            case 333:
            case 334:
            case 335:
            case 336:
            case 337:{
                __test_coffee_grounds( 11 * (error - 330 ));
            }
            break;

            case 400: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Test flow error");
                set_test = true;

                // The bit flags below mirror the fail fields before CheckAllCode.
                // machine_error_bit_flag needs at least two entries.
                MachineFailNumber = 9;
                MachineFailNumberExtend = 1;

                machine_error_bit_flag[0] = 9;
                machine_error_bit_flag[1] = 1;

                CheckErrorCode(9, 1);
                CheckAllCode();
            }
            break;

            // Same as 400, plus flow results of 10 on three channels. flow_test_result needs at
            // least three entries.
            case 401: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Test flow error2");
                set_test = true;

                MachineFailNumber = 9;
                MachineFailNumberExtend = 1;

                machine_error_bit_flag[0] = 9;
                machine_error_bit_flag[1] = 1;

                flow_test_result[0] = 10;
                flow_test_result[1] = 10;
                flow_test_result[2] = 10;

                CheckErrorCode(9, 1);
                CheckAllCode();
            }
            break;

            case 410: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Powder");
                set_test = true;

                MachineFailNumber = 250;
                MachineFailNumberExtend = 54;

                CheckErrorCode(250, 54);
                CheckAllCode();
            }
            break;

            // Cases 411 to 413 and 801 to 807 only load counters, with 15 and in some cases a
            // delay of 8. Nothing in this method acts on them.
            case 411:
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Powder");
                count_down_recovery_powder_and_tower = 15;

                break;

            case 412:
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Arm");

                count_down_recovery_arm_and_blender = 15;
                break;



            case 413:
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Arm");

                count_down_recovery_arm_only = 15;
                break;






            // Matches case 401 apart from the log text.
            case 451: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "Test soda error");
                set_test = true;

                MachineFailNumber = 9;
                MachineFailNumberExtend = 1;

                machine_error_bit_flag[0] = 9;
                machine_error_bit_flag[1] = 1;
                flow_test_result[0] = 10;
                flow_test_result[1] = 10;
                flow_test_result[2] = 10;

                CheckErrorCode(9, 1);
                CheckAllCode();
            }
            break;

            case 456:
                last_brew_encoder_count = 3443;
                LogMachine.getInstance().AddLog("CFE-CTL-TEST","last_brew_encoder_count");
            break;

            case 701: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "error 1005 ");
                set_test = true;

                MachineFailNumber = 7;
                MachineFailNumberExtend = 1;

                CheckErrorCode(7, 1);
            }
            break;

            case 702: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "error 1005 ");
                set_test = true;

                MachineFailNumber = 7;
                MachineFailNumberExtend = 2;

                CheckErrorCode(7, 2);
            }
            break;

            case 703: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "error MACHINE_BREW_THAI_BEAN_WEIGHT_SCALE_ABNORMAL_MORE_VALUE_WAS_SWING ");
                set_test = true;

                MachineFailNumber = 26;
                MachineFailNumberExtend = 255;

                CheckErrorCode(26, 255);
            }
            break;

            case 704: {
                LogMachine.getInstance().AddLog("CFE-CTL-TEST", "error MACHINE_BREW_THAI_COFFEE_PART_BLENDER_SPIN_ABNORMAL ");
                set_test = true;

                MachineFailNumber = 20;
                MachineFailNumberExtend = 12;

                CheckErrorCode(20, 12);
            }
            break;

            // Same door and arm values as case 0, plus ignore_all_door_switch. It calls
            // SendConfigure(false) rather than queuing load_config.
            case 777: {
                ignore_all_door_switch = true;
                with_door = 0;
                with_door_cash = 0;
                grinder_door_close = true;
                arm_closed = true;
                SendConfigure(false);
            }
            break;

            case 309: {
                backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_MCU_UPGRADE_LONG_TIME.OnEvent(true);
            }break;

            case 705: {
                backEndService.getInstance().__mechine_flag_save_override(1," test");
            }
            break;

            case 801: {
                count_down_recovery_door_lid = 15;
            }
            break;

            case 802: {
                count_down_check_error_door_lid = 15;
            }
            break;


            case 803: {
                count_down_recovery_door_cup = 15;
            }
            break;

            case 804: {
                count_down_check_error_door_cup = 15;
            }
            break;

            case 805: {
                // Same recovery count as 803, and also starts the next-test delay count at 8.
                count_down_recovery_door_cup = 15;
                count_up_next_delay_test_door_cup = 8;
            }
            break;

            // 806 and 807 both start pump recovery at 15. 806 resets the delay count to 0, while
            // 807 starts it at 8.
            case 806: {
                count_down_recovery_water_pump = 15;
                count_up_next_delay_test_water_pump = 0;
            }
            break;


            case 807: {
                count_down_recovery_water_pump = 15;
                count_up_next_delay_test_water_pump = 8;
            }
            break;

            case 1000:
                LogMachine.getInstance().AddLog("CFE-CTL-TEST","test_add_a1");
                test_add_a1();
                break;

            case 1001:
                LogMachine.getInstance().AddLog("CFE-CTL-TEST","test_ lose");
                test_lost_data = true;
                break;


            // Order is self-test counter 20, then restart state, then test timeout 30.
            case 1100: {
                count_down_self_test_for_show_xml = 20;
                DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART," set test 1100");
                count_timeout_coffee_test_init_value = 30;
            }
            break;


            default:
                break;

        }
        // Runs after every case. So any call, even an unknown code, marks the brewer working, sets
        // got_data_60 and re-runs the cup check.
        SetBrewStage(BREWER_STAGE_ENUM.BREWER_WORKING," test ");
        got_data_60 = true;
        getInstance().TrickerCheckCUPForDisableRecipe();
    }

    public int with_door;
	

    public boolean arm_module_disc_switch_found;
    /**
     * Case 0 replaces it with a fresh eight-entry array.
     */
    public boolean [] byte20Flag;

    /**
     * Starts at 0. Case 0 sets it to 5.
     */
    public int count_make_espresso_shot = 0;

    /**
     * Set to true at the end of every SetTestError call.
     */
    private boolean got_data_60;

    private int save_bb;

}
