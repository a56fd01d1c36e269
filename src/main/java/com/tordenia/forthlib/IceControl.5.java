package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.MainMenu;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;
import java.util.Date;

/*
 * Ice and soda control logic: machine update, soda recovery, fail reporting
 * and the test-command handlers.
 */
public class IceControl implements ParserCallback.SerialReturn
{

	private byte[] dat_A4 = null;
	private int dat_A4_len = 0;
    private int dat_A4_Count;
	public boolean debug_ice = true;
	public String version = "";
	private DataTransferSch datatrans = new DataTransferSch();
	private           SerialMgr serial_mgr;
	public int        MachineFail;
	int __percent = 0;
	private int Ice_Percent = 0;
	private boolean set_test_ignore_get_status = false;
	public boolean machine_ice_running = false;
	public boolean machine_soda_running = false;
	public int   ice_make_rate = 0;
	private byte bit_recovery_flag;
	public String serial_number_ice_module = "";
    private  int soda_self_recovery_result = -1;
    private int soda_self_recovery_type = -1;
    public Date soda_self_recovery_type_last_update ;

    public SodaMachine soda_machine;
    private int count_up_when_disable_but_ice_working;
    private int count_down_reset_stock_soda;


    // Sends the 0xA4 command with the ice and soda on/off states taken from the saved keys
    public void MachineUpdate()
	{
        byte[] dat = new byte[5];
        dat[0] = (byte) 0xA4;


        // The test is contains, not equality, so any saved value holding a "0" turns ice off.
        if(common.LoadKey("ice_on").contains("0"))
        {
            // Byte 1 is ice and byte 2 is soda; 0x1 means on and 0x2 means off.
            dat[1] = (byte) 0x2;
            machine_ice_running = false;
        }
        else
        {
            dat[1] = (byte) 0x1;
            machine_ice_running = true;
        }

        // Soda is switched off only when soda_on holds "0" and soda_off holds "1"; any other pair
        // takes the else branch.
        if(common.LoadKey("soda_on").contains("0") && common.LoadKey("soda_off").contains("1"))
        {
            dat[2] = (byte) 0x2;
            machine_soda_running = false;
            Recipe.getInstance().GetMaterial().__disable_material_user(1031, null, "soda stop", 0);
            SetStageSoda(ICE_STAGE_ENUM.SODA_DISABLE, " disable");
        }
        else {
            // While bit_recovery_flag is non-zero, dat[2] keeps its initial 0,
            // machine_soda_running keeps its previous value, and material 1031 stays disabled.
            if(bit_recovery_flag==0)
            {
                dat[2] =(byte) 0x1;
                machine_soda_running = true;
                // Saving soda_on as 1 means later calls keep soda on even if soda_off still holds
                // "1".
                common.SaveKey("soda_on",""+1);
                Recipe.getInstance().GetMaterial().__enable_material_user(1031, null, "soda start");
                SetStageSoda(ICE_STAGE_ENUM.SODA_RUNNING,  " start");
            }
            else
            {
                Recipe.getInstance().GetMaterial().__disable_material_user(1031, null, "soda stop", 0);
                SetStageSoda(ICE_STAGE_ENUM.SODA_DISABLE, " disable");
            }
        }
        LogMachine.getInstance().AddLog("ICE-CTL","NEW: start 0xA4 ice & soda " + dat[1] + "," + dat[2]);
        dat_A4 = dat;
        // The buffer has 5 bytes, but only the command and the two state bytes are sent.
        dat_A4_len = 3;
        dat_A4_Count = 3;
        serial_mgr.dlp_api.dlp_send(serial_mgr, dat_A4, dat_A4_len);
	}


    public  void SodaRecovery(int type)
    {
        byte[] dat = new byte[5];    
        dat[0] = (byte) 0xBF;
        dat[1] = (byte) type;

        // Resetting the result to -1 and clearing the timestamp keeps a result from an earlier
        // recovery from being read as the outcome of this one.
        soda_self_recovery_result = -1;
        soda_self_recovery_type = type;
        soda_self_recovery_type_last_update = null;

        // Type 2 disables soda material 1031 before the command is queued.
        if(type == 2)
        {
            Recipe.getInstance().GetMaterial().__disable_material_user(1031, null, "Disable from melt ice bucket soda by " + MainMenu.PrivateTag, 0);
        }

        LogMachine.getInstance().AddLog("ICE-CTL", "Recovery Type = " + dat[1]);
        datatrans.add(dat, 2, 4, 1, (byte) 0xBF , true);
    }

    private void SetMachineFail(int n)
	{
		if(debug_ice)
			Log.v("ICE-CTL","NEW:MachineFail " + n);
        // Only an actual change is logged, but the value is always assigned.
        if(MachineFail !=  n)
        {
            LogMachine.getInstance().AddLog("ICE-CTL","V= " + MachineFail + " to " + n);
        }
		MachineFail = n;
	}

	private boolean setTestMachineFail = false;
    public void SetTestMachineFail()
	{
		setTestMachineFail = true;
	}


	public void SetTest(boolean turn_on,int code)
	{
		// Passing turn_on as false clears setTestMachineFail but leaves set_test_ignore_get_status
		// and the forced values as they were.
		setTestMachineFail = turn_on;
		if(turn_on)
		{
			SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			version = "9.9";
			// The "cancel" string command clears this flag again; SetTest(false, ...) does not.
			set_test_ignore_get_status = true;
			SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			getInstance().ice_disable = false;
            Ice_Percent = 95;
			soda_machine.temp = 0;
            serial_number_ice_module = "12345678901";
            backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_TEMPERATURE_ABNORMAL.OnEvent(false);
        }

		LogMachine.getInstance().LogMon("SET-TEST","ice code=" +code);
		switch(code)
        {
            // Code 0 clears the fail value and re-enables ice 9100 and soda 1031. Codes not listed
            // here change nothing beyond the turn_on setup above.
            case 0:
                MachineFail = 0;
                __percent = 90;
                Ice_Percent = 90;
                Recipe.getInstance().GetMaterial().__enable_material_none_brew(9100,null,"Set test");
                Recipe.getInstance().GetMaterial().__enable_material_none_brew(1031, null, "Set test");
				GetErrorCode();
                break;
            case 1:
				SetMachineFail(3);
                GetErrorCode();
				break;
            case 2:
                SetMachineFail(1);
                GetErrorCode();
                break;
            case 3:
                // Codes 3 and 13 only set the percent; they report no error code.
                set_test_ignore_get_status= true;
                Ice_Percent = 5;
                break;

            case 4:
                soda_machine.fail_number = 2;
                GetErrorCode();
                SodaErrorCode();
                break;

            case 5:
                soda_machine.fail_number = 3;
                GetErrorCode();
                SodaErrorCode();
                break;

            case 6:
                SetMachineFail(12);
                GetErrorCode();
                break;

            case 7:
                SetMachineFail(201);
                GetErrorCode();
                break;

            case 8:
                SetMachineFail(202);
                GetErrorCode();
                break;

            case 13:
                set_test_ignore_get_status= true;
                Ice_Percent = 95;
                break;
            case 14:
                SetMachineFail( 300 );
                GetErrorCode();
                break;

            case 15:
                SetMachineFail( 13 );
                GetErrorCode();
                break;

            case 20:
                SetMachineFail(250);
                GetErrorCode();
                break;
		}
	}


	public void SetTest(String str)
	{

		// Branches use exact compareTo matches tried in order, so "per", "per5" and "per50" never
		// overlap; str must not be null.
		if(str.compareTo("per5") == 0)
		{
			set_test_ignore_get_status = true;
			Ice_Percent = 5;
		}
		else if(str.compareTo("per50") == 0)
		{
			set_test_ignore_get_status = true;
			Ice_Percent = 50;
		}
        else if(str.compareTo("failnum1") == 0)
        {
            set_test_ignore_get_status = true;
            MapFailNumber(1);
        }
		else if(str.compareTo("cancel") == 0)
		{
			set_test_ignore_get_status = false;
		}
		else if(str.compareTo("working") == 0)
		{
			version = "9.9";
			set_test_ignore_get_status = true;
			SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			getInstance().ice_disable = false;
		}
        else if(str.compareTo("soda0") == 0)
        {
            soda_machine.temp = 0;
            soda_machine.tempf = 0.0f;
        }
        else if(str.compareTo("soda2") == 0)
        {
            soda_machine.temp = 2;
            soda_machine.tempf = (float)2.0;
        }
        else if(str.startsWith("failnum"))
        {
            // Everything after the "failnum" prefix is parsed as the fail number, with 0 passed as
            // the fallback value.
            String vstr = str.substring("failnum".length());

            int num = RemoteManagement.GetInteger(vstr,0);
            LogMachine.getInstance().LogMon("ICE-TEST","Fail=" + num);
            set_test_ignore_get_status = true;

            SetMachineFail(num);
        }
        else if(str.compareTo("per") == 0)
        {
            trick_check_percent(true);
        }
        else if(str.compareTo("per-to-enable") == 0)
        {
            Ice_Percent = 10;
            trick_check_percent(true);
        }
        else if(str.compareTo("soda-10") == 0)
        {
            SetTimeDisableSoda(10L,"Test ");
        }
        else if(str.compareTo("soda-30") == 0)
        {
            SetTimeDisableSoda(30,"Test ");
        }
        else if(str.compareTo("soda-60") == 0)
        {
            SetTimeDisableSoda(60L,"Test ");
        }
        else if(str.compareTo("low1cal") == 0)
        {
            // Each lowNcal case sets the percent and make rate first, so the stock and percent
            // checks after it read those values.
            Ice_Percent = 10;
            ice_make_rate = 4264;
            __ice_out_of_stock("low1cal");
            trick_check_percent(true);
        }
        else if(str.compareTo("low2cal") == 0)
        {
            Ice_Percent = 12;
            ice_make_rate = 5500;
            __ice_out_of_stock("low2cal");
            trick_check_percent(true);
        }
        else if(str.compareTo("low3cal") == 0)
        {
            Ice_Percent = 8;
            ice_make_rate = 6600;
            __ice_out_of_stock("low3cal");
            trick_check_percent(true);
        }
        else if(str.compareTo("online") == 0)
        {
            Ice_Percent = 42;
            trick_check_percent(true);
        }
        else if(str.compareTo("soda-reset-stk") == 0)
        {
            count_down_reset_stock_soda = 10;
        }

        else if(str.compareTo("rec1") == 0)
        {
            ice_make_rate = 4264;
            CalculateIceRecovery();
        }

        else if(str.compareTo("rec2") == 0)
        {
            ice_make_rate = 8439;
            CalculateIceRecovery();
        }

        else if(str.compareTo("soda2") == 0)
        {
            soda_machine.fail_number = 4;
            SodaErrorCode();

        }

        else if(str.compareTo("testsoda") == 0)
        {
            SodaRecoveryPumpStart();
            Recipe.getInstance().GetMaterial().__disable_material_by_channel(HardwareChannel.SODA_CHANNEL,"soda water timeout test",367);
        }

        else if(str.compareTo("timeoutdata") == 0)
        {
            // The error code number is sent with the disable, and the event is raised before the
            // stage is set back to working.
            Recipe.getInstance().GetMaterial().__disable_material_none_brew(9100,null,"communication timeout", backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.GetNumberSend());
            backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM.OnEvent(true, "set test");
            SetStage(ICE_STAGE_ENUM.ICE_WORKING);

        }
        else if(str.compareTo("chk1") == 0)
        {
            count_up_when_disable_but_ice_working = 890;
        }
    }



    /**
     * Unlike SetTestMachineFail, this also maps fail number 2 and moves the stage to the fail-test
     * state.
     */
    public void SetTestMachineFail2()
	{
		setTestMachineFail = true;
		MapFailNumber(2);
		SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST);
	}
}
