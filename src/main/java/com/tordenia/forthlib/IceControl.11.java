package com.tordenia.forthlib;
import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

/**
 * Ice and soda control: handles maintenance commands, error-code handlers for the ice and soda
 * parts, the ice recovery retest loop and the soda gas and cup records.
 */
public class IceControl implements ParserCallback.SerialReturn {
	private SerialMgr serial_mgr;
	ParserCallback cb;

	private int ice_test_machine_count;
	private int current_recovery_mode;

	private int count_down_reset_stock_soda;
	private int count_down_soda_recovery_pump;

	private int CountDownDoingTest;
	private int RetryCountDown;
	private int RetryLongCountDown;

	private int pay_valve_ice;
	private int pay_result_return;
	public boolean got_recovery;
	public boolean pay_recovery_ok;
	public boolean is_recovery_mode;
	public int count_up_soda_test_time;

	private int count_down_certain_ice_working;
	public double soda_gas_weight;

	/**
	 * Static, so every instance shares one threshold. set_percent_min_to_disable also writes it to
	 * /cfg so the setting persists.
	 */
	public static int percent_min_to_disable = 20;

	public interface InterfaceMaterialGetValueMonitor {
		void Value(String key, String value);
	}
	public InterfaceMaterialGetValueMonitor if_monitor;
	public int MachineFail;

	private backEndService.ErrorNotiEvent ice_main_error;
	private backEndService.ErrorNotiEvent soda_main_error;

	public SodaMachine soda_machine;
	//------------------------------- test --------------------------------------------
	public String __cmd_control(String peek, String value) {
		// Stays "?" when no command name matches.
		String rets = "?";

		LogMachine.getInstance().LogMon("ICE-CTL-CLI", "k=[" + peek + "] v=["+value+"]");

		// The first 8 characters of peek are a fixed prefix and are dropped. A peek shorter than 8
		// throws StringIndexOutOfBoundsException.
		String peek_by_name = peek.substring(8);

		if (peek_by_name.compareTo("pay_ice") == 0) {
			int out_gram = RemoteManagement.GetInteger(value, -1);
			// A value that does not parse gives -1 and nothing is dispensed, but the reply is
			// still "OK".
			if (out_gram > 0) {
				IceControl.getInstance().OutIce(out_gram, 12);
			}

			rets = "OK";
		}
		if (peek_by_name.compareTo("test_pay_ice") == 0) {
			int out_gram = RemoteManagement.GetInteger(value, -1);
			if (out_gram > 0) {
				IceControl.getInstance().TestIce(out_gram);
			}

			rets = "OK";
		} else if (peek_by_name.compareTo("test") == 0) {
			SetTest(value);
			rets = "OK => " + value;
		} else if (peek_by_name.compareTo("test-start") == 0) {
			SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " cli");
			CountDownDoingTest = 600;
			rets = "OK => " + value;
		} else if (peek_by_name.compareTo("ice_machine") == 0) {
			// Any value containing "start" starts the machine. Every other value, including empty,
			// stops it.
			if (value.contains("start"))
				IceStart(" cmd");
			else
				IceStop(" cmd");

			MachineUpdate();
			rets = "OK";
		} else if (peek_by_name.compareTo("soda_machine") == 0) {
			if (value.contains("start"))
				SodaStart(" command ");
			else
				SodaStop(" command ");

			MachineUpdate();
			rets = "OK";
		} else if (peek_by_name.compareTo("soda-recovery-pump-time-out") == 0) {
			SodaRecovery(1);
			rets = "OK";
		} else if (peek_by_name.compareTo("soda-recovery-melt") == 0) {
			SodaRecovery(2);
			rets = "OK";
		} else if (peek_by_name.compareTo("ice-test-machine") == 0) {
			TestIceModule(ice_test_machine_count, " cli ");
			rets = "OK";
		} else if (peek_by_name.compareTo("ice-test-machine-count") == 0) {
			// Falls back to 1 when the value does not parse.
			ice_test_machine_count = RemoteManagement.GetInteger(value, 1);
			rets = "OK";
		}

		return rets;
	}

	public String __cmd_process(String peek, String value) {
		String rets = "?";
		LogMachine.getInstance().LogMon("ICE-CMD", "");

		// "restart" only changes the stage. "restart." with the dot sends a reboot over serial.
		if (peek.compareTo("restart") == 0) {
			SetStage(ICE_STAGE_ENUM.ICE_GOTO_RESTART_AND_WORKING);
			rets = "OK";
		} else if (peek.compareTo("restart.") == 0) {
			serial_mgr.SendReboot("ICE restart CLI");
			rets = "OK";
		} else if (peek.compareTo("fixerror") == 0) {
			FixError("cmd");
			rets = "OK";
		} else if (peek.compareTo("qtest") == 0) {
			// Shortens the current test countdown without changing the stage.
			CountDownDoingTest = 50;
			rets = "isok";
		} else if (peek.compareTo("qtest2") == 0) {
			RetryLongCountDown = 50;
			rets = "isok2";
		} else if (peek.compareTo("clear") == 0) {
			CleanAfterMakeDrink("cmd");
			rets = "isok2";
		}

		return rets;
	}

	public void set_percent_min_to_disable(int percent, String by) {
		percent_min_to_disable = percent;

		LogMachine.getInstance().AddLog("ICE-PER", " min="+percent+" by "+by);
		common.SaveKey("/cfg/percent_min_to_disable", ""+percent);
	}

	//----------------------------------------------------------------------------------
	private void RegisterError()
	{
		// One handler object covers all ice codes and another covers all soda codes. Each OnError
		// branch picks its action by code.
		ice_main_error = backEndService.getInstance().newObject();
		ice_main_error.cb = new backEndService.ErrorInterfaceEvent() {
			@Override
			public void OnError(backEndService.MACHINE_ERROR_CODE err) {
				Log.v("ICE-CTL", "On error e=" + err);

				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend(),
							err.GetNumberSend()
					);
				}

				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend(),
							err.GetNumberSend()
					);

					CoffeeControl.getInstance().__ice_call_error_tricker();
				} else if (
						err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT ||
						err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR ||
						err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR
				) {
					// Only these three codes and current overload go on to RecoveryStart. The
					// other codes only disable ice.
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);

					DeviceManager.getInstance().StatusLog("ICE:REC1");
					RecoveryStart(1, "ICE error!" + err.GetNumberSend());
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);

					DeviceManager.getInstance().StatusLog("ICE:REC20");
					RecoveryStart(2, "ICE error!" + err.GetNumberSend());
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend() + " recovery",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_WEIGHT_SCALE_ABNORMAL) {
					Recipe.getInstance().GetMaterial().__disable_material_none_brew(
							Material.MaterialID_ICE,
							null,
							"ICE error!" + err.GetNumberSend(),
							err.GetNumberSend()
					);
				}
			}

			@Override
			public void OnStillError(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public void OnNormal(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE err) {
				// The comm-timeout code never reports normal here. Every other ice code counts as
				// normal once MachineFail is 0.
				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_DISABLE_OR_TIMEOUT_COMM)
					return false;
				else
					return MachineFail == 0;
			}
		};

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_WATER_SHORTAGE_FAILURE_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_OF_ICE_FAILURE_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_ICE_TIMEOUT_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LOAD_CELL_FAIL_E.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_PART_LACK_WALTER_INPUT.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_TEMP.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_CURRENT_OVERLOAD.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_ABNORMAL_NOT_FULL_TWO_HOUR.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_ICE_WEIGHT_SCALE_ABNORMAL.RegisterEvent(ice_main_error);

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_WEIGHT_SCALE_TIMEOUT.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_OPEN_ERROR.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_SHUTTER_CLOSE_ERROR.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_AIR_BREAK_WATER_PUMP_TIME_OUT.RegisterEvent(ice_main_error);

		backEndService.getInstance().SetErrorTypeOfFollowGroup(ice_main_error, "Hardware error");
		backEndService.getInstance().SetErrorTypeOfFollowRegister(ice_main_error, "ICE");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_NOT_ROTATING.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_MOTOR_BROKEN_DOWN.RegisterEvent(ice_main_error);
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_WEIGHT_SCALE_BROKEN_DOWN.RegisterEvent(ice_main_error);

		// Overrides the group and sub-type for this one code to Operation error / Water.
		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_ICE_PART_WATER_PUMP_TIMEOUT.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Water");
		//----------------------------------------------------------------------------

		soda_main_error = backEndService.getInstance().newObject();
		soda_main_error.cb = new backEndService.ErrorInterfaceEvent() {
			@Override
			public void OnError(backEndService.MACHINE_ERROR_CODE err) {
				if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT) {
					int disable_soda = 2;

					// The first two pump timeouts disable soda for now and start a recovery pump.
					// Once count_up_soda_test_time reaches 2, the next timeout disables soda for
					// good.
					if (count_up_soda_test_time >= disable_soda) {
						Recipe.getInstance().GetMaterial().__disable_material_by_channel(
								HardwareChannel.SODA_CHANNEL,
								"soda water timeout. disable forever.",
								err.GetNumberSend()
						);
					} else {
						count_up_soda_test_time++;
						SodaRecoveryPumpStart();
						Recipe.getInstance().GetMaterial().__disable_material_by_channel(
								HardwareChannel.SODA_CHANNEL,
								"soda water timeout [" + count_up_soda_test_time + "]",
								err.GetNumberSend()
						);
					}
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR) {
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_OUT) {

					String door_msg = "";

					// A trailing "." in the disable message marks that the main gate was open when
					// gas ran out.
					if (CoffeeControl.getInstance().MainGateIsOpen()) {
						door_msg = ".";
				    }

					Recipe.getInstance().GetMaterial().__disable_material_by_channel(
							HardwareChannel.SODA_CHANNEL,
							"Gas out." + door_msg,
							err.GetNumberSend()
					);

					LogMachine.getInstance().AddLog("SODA-CTL", " door status is open = "+
							CoffeeControl.getInstance().MainGateIsOpen());

					// The 180 stock-reset countdown is armed only when the gate is closed.
					if (!CoffeeControl.getInstance().MainGateIsOpen()) {
						count_down_reset_stock_soda = 180;
					}
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_NO_WATER) {
					Recipe.getInstance().GetMaterial().__disable_material_by_channel(
							HardwareChannel.SODA_CHANNEL,
							"Water out",
							err.GetNumberSend()
					);
				} else if (err == backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT) {
				}
			}

			@Override
			public void OnStillError(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public void OnNormal(backEndService.MACHINE_ERROR_CODE err) {

			}

			@Override
			public boolean CheckNormal(backEndService.MACHINE_ERROR_CODE err) {
				// Each call that finds fail_number at 0 also re-enables the soda channel as a side
				// effect, not only the first.
				if (soda_machine.fail_number == 0) {
					Recipe.getInstance().GetMaterial().__enable_material_by_channel(
							HardwareChannel.SODA_CHANNEL,
							"Soda comeback"
					);

					return true;
				} else
					return false;
			}
		};

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_NO_WATER.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Water");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_OUT.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Operation error").SetSubErrorTypeOf("Gas");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PART_GAS_SENSOR_ERROR.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");

		backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_SODA_PUMP_TIMEOUT.RegisterEvent(soda_main_error)
				.SetGroupTypeOf("Hardware error").SetSubErrorTypeOf("Gas");
	}

	public boolean IceCanContinue() {
		return backEndService.getInstance().IsNormalCheckCanContinueBrew(ice_main_error);
	}

	public backEndService.MACHINE_ERROR_CODE IceCanContinueWithCode() {
		return backEndService.getInstance().IsNormalCheckCanContinueBrewCode(ice_main_error);
	}

	public void RecoveryStart(int mode, String by) {
		try {
			// Recovery starts only from ICE_WORKING, so an error during a test or wait is logged
			// and ignored. RetryCountDown is reset only here, not in recovery_start, so the
			// retries in TrickWaitRecovery add up.
			if (get_ice_stage() == ICE_STAGE_ENUM.ICE_WORKING) {
                RetryCountDown = 0;
				LogMachine.getInstance().AddLog("ICE-RECO", "by=" + by);

				CleanAfterMakeDrink("Rec-start");

				// CalculateIceRecovery is scaled by 60 to get seconds. For example, 5 gives a 300
				// s delay.
				recovery_start(mode, by, CalculateIceRecovery() * 60);
			} else
				LogMachine.getInstance().AddLog("ICE-RECO", "Ice not recovery " + get_ice_stage() + " cnt=" + CountDownDoingTest);
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a failure inside the error callback does not
			// propagate.
			LogMachine.getInstance().AddLog("EXCP", Log.getStackTraceString(e));
		}
	}

	private void recovery_start(int mode, String by, int delay_sec) {
		LogMachine.getInstance().AddLog("ICE-RECO", "Ice recovery " + mode + " delay=" + delay_sec + " by=" + by);
		if (mode == 1) {
			current_recovery_mode = mode;
			// got_recovery and pay_result_return are cleared so TrickWaitRecovery waits for a new
			// result. A result of -1 means none has arrived yet.
			CountDownDoingTest = delay_sec;
			is_recovery_mode = true;
			got_recovery = false;
			pay_recovery_ok = false;
			pay_result_return = -1;
			pay_valve_ice = 140;
			SetStage(ICE_STAGE_ENUM.ICE_FAIL_DOING_TEST_COUNT, " start rec");
			count_down_certain_ice_working = 30;
		}
	}
	//-----------------------------------------------------------------------
	private void TrickWaitRecovery() {
		LogMachine.getInstance().LogMonitor("ICE-RECO", "waiting recovery.[" + got_recovery + "]");

		// A result of 1 re-enables ice. Any other result counts as a failed retry.
		if (got_recovery == true) {
			LogMachine.getInstance().AddLog("ICE-RECO", "---->" + pay_result_return + " retry= " + RetryCountDown);
			if (pay_result_return == 1) {
				DeviceManager.getInstance().StatusLog("ICER:P");

				Recipe.getInstance().GetMaterial().__enable_material_none_brew(
						Material.MaterialID_ICE,
						null,
						"by recovery ok"
				);

				SetStage(ICE_STAGE_ENUM.ICE_WORKING);
			} else {
				RetryCountDown++;

				// The third failed result (RetryCountDown = 3) stops retrying. It sets a 30*60 =
				// 1800 long countdown and enters ICE_TEST_ERROR.
				if (RetryCountDown > 2) {
					RetryLongCountDown = 30 * 60;
					SetStage(ICE_STAGE_ENUM.ICE_TEST_ERROR, "Test fail.");
					backEndService.MACHINE_ERROR_CODE.MACHINE_BREW_THAI_I_AM_TIRED_OF_TRYING.OnEvent(true);
					DeviceManager.getInstance().StatusLog("ICER:F");
				} else {
					// Retries reuse the saved mode and recompute the delay.
					recovery_start(current_recovery_mode, " again = " + RetryCountDown, CalculateIceRecovery() * 60);
				}
			}
		} else if (__ice_working()) {
			// With no result yet, ice comes back after count_down_certain_ice_working calls that
			// find the machine working, 30 after each recovery_start. The counter is not reset on
			// calls where the machine is not working.
			if (count_down_certain_ice_working > 0)
				count_down_certain_ice_working--;

			if (count_down_certain_ice_working == 0) {
				DeviceManager.getInstance().StatusLog("ICEE:P");

				Recipe.getInstance().GetMaterial().__enable_material_none_brew(
						Material.MaterialID_ICE,
						null,
						"by comeback working"
				);

				SetStage(ICE_STAGE_ENUM.ICE_GOTO_WORKING);
			}
		}
	}
	//-----------------------------------------------------------------------
	public void SodaRecoveryPumpStart() {
		// Defaults to 10 when the key is absent.
		int time_sec = common.LoadKeyInt("./cfg/soda_recovery_delay_sec", 10);
		count_down_soda_recovery_pump = time_sec;
		SetStageSoda(ICE_STAGE_ENUM.SODA_RECOVERY_START,
				" error water pump ["+time_sec+"]");
	}
	//------------------------------------------------------------------------
	public void SetMonitor(InterfaceMaterialGetValueMonitor if_mon) {
		if_monitor = if_mon;
	}
	//------------------------------------------------------------------------
	public int SodaCupCount() {
		String data = common.ReadFile("/cfg/soda_cup_record");
		LogMachine.getInstance().LogMon("SODA-GAS", "read [" + data + "]");

		int cup_weight_multi_10 = common.get_config_data_int(data, "total-weight", 0);
		// Integer division runs before the 0.01 scale, so the last stored digit is dropped. For
		// example, 12345 gives 1234 and then 12.34.
		soda_gas_weight = (double)((cup_weight_multi_10/10) * 0.01);

		return common.get_config_data_int(data, "cup", 0);
	}

	public int SodaCupSetCount() {
		// Defaults to 300 when the key is absent.
		return common.LoadKeyInt("/cfg/soda_count_cup_setting_alarm", 300);
	}

	public int SodaWeightCount_Multi_10() {
		String data = common.ReadFile("/cfg/soda_cup_record");
		LogMachine.getInstance().LogMon("SODA-GAS", "read [" + data + "]");

		// Returns the stored total-weight as is, without the /10 and 0.01 scaling that
		// SodaCupCount applies.
		return common.get_config_data_int(data, "total-weight", 0);
	}

	//------------------------------------------------------------------------
}
