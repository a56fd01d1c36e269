package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Media.SoundControl;
import java.util.Arrays;

public class CoffeeControl  implements ParserCallback.SerialReturn {
	private int clean_ch;
	private int clean_ml;
	private int clean_time;
	private String clean_by;
	private int ArmIDForBrew;

	private int check_flow_ml ;

	/**
	 * These counts are static, so a value set by command applies to every instance and to all
	 * later checks.
	 */
	public static int check_flow_count = 1;
	public static int chk_cnt_tower_powder = 1;
	public static int cnt_check_whip = 1;
	public static int cnt_arm_move = 1;

	private int check_tower_powder;
	/**
	 * Read only by the "--pay-lid" and "--pay-lid-ch" commands.
	 */
	private int lid_pay_timeout_by_cmd;


	public __mcu_version[] mcu_version_list;





	public enum GRINDER_ROTATION_STEP
	{
		GRINDER_ROTATION_STEP_360,    // 2 * 180 degree = 360 (Full roate)
		GRINDER_ROTATION_STEP_180,    // 1 * 180 degree
		GRINDER_ROTATION_STEP_90,    // 1 * 90 degree
		GRINDER_ROTATION_STEP_45,    // 1 * 45 degree
		GRINDER_ROTATION_STEP_1,
	};

	private enum ESPRESSO_MODULE_POSITION {
		ESPRESSO_MODULE_POSITION_POWDER,
		ESPRESSO_MODULE_POSITION_PRESS,
	};

	public enum DISC_POSITION_ENUM
	{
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
		posi_cup5, // CUP position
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
	};


	public enum  FLOW_CHECK_E {
		FLOW_CHECK_COLD_WATER,
		FLOW_CHECK_HOT_WATER, // hot water
		FLOW_CHECK_HOT_ESPRESSO, //Do espresso
		FLOW_CHECK_HOT_CLEAN_WATER, //Clean espresso machine
	};

	/**
	 * Both fields are driven by "result-test-flow" failures.
	 */
	private int count_down_certain_recover_flow_meter = 0;
	private int count_recover_flow = 0;

	/**
	 * Text command dispatcher. Only one-word and key-value commands are handled. Other lengths and
	 * unmatched keys do nothing, and the result is always 0.
	 */
	public int __cmd_process(String[] kv) {
		if( kv.length == 1){
			LogMachine.getInstance().LogMon("CMD", "kv[0]=" + kv[0]);
			if( kv[0].compareTo("export-status") == 0 ) {
				String export_str = DeviceManager.getInstance().export_all_brew_vending();
				common.WriteFile("../export.json",export_str);
			} else if( kv[0].compareTo("result-test-flow") == 0 ) {
				if( is_test_flow_fail() ) {
					// The pre-increment counts this failure before comparing: the first failure
					// loads 1800 into the recover countdown, and the second and every later one
					// load 3600.
					if( ++count_recover_flow == 1 )
						count_down_certain_recover_flow_meter = 1800;
					else if( count_recover_flow == 2 )
						count_down_certain_recover_flow_meter = 3600;
					else
						count_down_certain_recover_flow_meter = 3600;
					LogMachine.getInstance().AddLog("CFE-ERR", "test flow fail." + Arrays.toString(flow_test_result) +  " count=" + count_recover_flow);
				} else {
					// Only a fully passing flow test moves the machine to the coffee-restart
					// state. count_recover_flow is left as it is on this path.
					DeviceManager.getInstance().SetMachineState(DeviceManager.MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART,"test flow all pass");
				}
			}
			else if( kv[0].compareTo("door-lid-close") == 0) {
				OpenDoorLib(0," cli");
			}
			else if( kv[0].compareTo("door-cup-close") == 0) {
				OpenDoorCup01ms(0," cmd close");
			}
			else if( kv[0].compareTo("recv-tid-sync") == 0) {
				tid_flow_sync();
			}
			else if(kv[0].compareTo("self-test") == 0){
				ResetRetryCountAll("Reset retry counter by Back office");
				ClearAllCounter("self-test bo or cli");
				DeviceManager.getInstance().need_self_test = true;
				DeviceManager.getInstance().getInstanceMC().ResetDisableBreakAway(-1,"self-tet cli");
			} else if( kv[0].compareTo("reset-usb") == 0) { //reset-usb
				common.WriteFile_FullPath("/mnt/sdcard/reset-usb","2");
			} else if( kv[0].compareTo("lid-auto-close") == 0 ){
				AutoCloseDoorLidStart();
			} else if( kv[0].compareTo("check-whipper") == 0){
				CheckWhipper( cnt_check_whip," cli");
			} else if ( kv[0].compareTo("check-arm-move") == 0 ){
				CheckArmMove(cnt_arm_move," cli");
			} else if( kv[0].compareTo("ikong-elock-unlock") == 0 ){
				Elock_UNLOCK();
			} else if( kv[0].compareTo("check-powder") == 0 ){
				CheckTowerPowder(99,1);
			} else if( kv[0].compareTo("update-error") == 0 ){
				getInstance().GetErrorPage();
			} else if( kv[0].compareTo("check-cup-all") == 0 ){
				getInstance().CheckCupOnArm("ccli");
			} else if( kv[0].compareTo("lid-pay-reset-retry") == 0 ){
				__count_up_retry_lid = 0;
			} else if( kv[0].compareTo("grind-coarse-1-20") == 0 ) {
				// Coarse commands pass true and fine commands pass false. The suffix is the
				// fraction of a full turn: 1-8 is 45 degrees (360 / 8), 1-4 is 90, 1-2 is 180, and
				// 1-0 is a full 360. 1-20 instead repeats the smallest step 20 times.
				getInstance().GrinderAdjust(true,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_1,20," cli");
			} else if( kv[0].compareTo("grind-coarse-1-8") == 0 ) {
				getInstance().GrinderAdjust(true,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_45,1," cli");
			} else if( kv[0].compareTo("grind-coarse-1-4") == 0 ) {
				getInstance().GrinderAdjust(true,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_90,1," cli");
			} else if( kv[0].compareTo("grind-coarse-1-2") == 0 ) {
				getInstance().GrinderAdjust(true,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_180,1," cli");
			} else if( kv[0].compareTo("grind-coarse-1-0") == 0 ) {
				getInstance().GrinderAdjust(true,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_360,1," cli");
			} else if( kv[0].compareTo("grind-fine-1-20") == 0 ) {
				getInstance().GrinderAdjust(false,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_1,20," cli");
			} else if( kv[0].compareTo("grind-fine-1-8") == 0 ) {
				getInstance().GrinderAdjust(false,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_45,1," cli");
			} else if( kv[0].compareTo("grind-fine-1-4") == 0 ) {
				getInstance().GrinderAdjust(false,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_90,1," cli");
			} else if( kv[0].compareTo("grind-fine-1-2") == 0 ) {
				getInstance().GrinderAdjust(false,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_180,1," cli");
			} else if( kv[0].compareTo("grind-fine-1-0") == 0 ) {
				getInstance().GrinderAdjust(false,GRINDER_ROTATION_STEP.GRINDER_ROTATION_STEP_360,1," cli");
			} else if( kv[0].compareTo("grind-set-zero") == 0 ) {
				getInstance().GrinderSetZero("cmd");
			} else if( kv[0].startsWith("push_config") ){
				push_config();
			} else if( kv[0].startsWith("send_config") ){
				SendConfigure(true);
			} else if( kv[0].startsWith("load_config") ){
				SendConfigure(false);
			} else if( kv[0].startsWith("check_bean_pay")) {
				count_down_check_84_command = 10;
			} else if( kv[0].startsWith("check-cup-last-arm-id")){
				CheckCupOnArm(getInstance().last_arm_confuse,"CMD-1DBC_CHK");
			} else if( kv[0].startsWith("clear-all-counter1")){
				getInstance().ClearAllCounter("cli");
			} else if( kv[0].startsWith("ice-mode-0")){
				IceControl.getInstance().ice_mode_setting(0,"cli");
				DeviceManager.getInstance().set_need_self_test_when_idle(" ice-mode-0");
			} else if( kv[0].startsWith("ice-mode-1")){
				IceControl.getInstance().ice_mode_setting(1,"cli");
				DeviceManager.getInstance().set_need_self_test_when_idle(" ice-mode-1");
			} else if( kv[0].startsWith("ice-mode-2")){
				IceControl.getInstance().ice_mode_setting(2,"cli");
				DeviceManager.getInstance().set_need_self_test_when_idle(" ice-mode-2");
			} else if( kv[0].startsWith("ice-mode-3")){
				IceControl.getInstance().ice_mode_setting(3,"cli");
				DeviceManager.getInstance().set_need_self_test_when_idle(" ice-mode-3");
			} else if( kv[0].startsWith("lid-close-uv")){
				OpenDoorLib( 0xFE, " cli test");
			} else if( kv[0].startsWith("esp-posi-press")){
				EspressoModulePosition(ESPRESSO_MODULE_POSITION.ESPRESSO_MODULE_POSITION_PRESS);
			} else if( kv[0].startsWith("esp-posi-powder")){
				EspressoModulePosition(ESPRESSO_MODULE_POSITION.ESPRESSO_MODULE_POSITION_POWDER);
			} else if( kv[0].startsWith("reset-flag-selftest")){
				reset_flag_self_test("reset-flag-selftest ");
			} else if( kv[0].compareTo("get-order-id-list") == 0) {
				GetAllOrderID(" cli ");
			}
		} else if( kv.length == 2 ){
			LogMachine.getInstance().LogMon("CMD", "kv[0]=" + kv[0] + "kv[1]=" + kv[1]);
			if( kv[0].compareTo("send-alarm-clr") == 0){
				// This form resolves a channel name. "send-alarm-clear-v2" takes the numeric
				// channel id instead.
				int ch = HardwareChannel.GetChannelIDFromCHname(kv[1]);
				send_clear(ch);
			} else if( kv[0].compareTo("send-alarm-clear-v2") == 0){
				int ch = RemoteManagement.GetInteger(kv[1], 0);
				send_clear(ch);
			} else if( kv[0].compareTo("check_flow_count") == 0){
				check_flow_count = RemoteManagement.GetInteger(kv[1], 1);
			} else if( kv[0].compareTo("check_flow") == 0){
				// check_flow_ml is 0 until the "check_flow_ml" command sets it. The repeat count
				// comes from the shared static check_flow_count.
				int ml_to_test = check_flow_ml;
				// Any other flow type name is ignored.
				if( kv[1].compareTo("cold_water") == 0 ){
					cmd_check_flow(FLOW_CHECK_E.FLOW_CHECK_COLD_WATER,ml_to_test,check_flow_count);
				} else if( kv[1].compareTo("hot_water") == 0 ){
					cmd_check_flow(FLOW_CHECK_E.FLOW_CHECK_HOT_WATER,ml_to_test,check_flow_count);
				} else if( kv[1].compareTo("hot_espresso") == 0 ){
					cmd_check_flow(FLOW_CHECK_E.FLOW_CHECK_HOT_ESPRESSO,ml_to_test,check_flow_count);
				} else if( kv[1].compareTo("clean_water") == 0 ){
					cmd_check_flow(FLOW_CHECK_E.FLOW_CHECK_HOT_CLEAN_WATER,ml_to_test,check_flow_count);
				}
			} else if( kv[0].compareTo("pay_hot_water") == 0){
				int ml = RemoteManagement.GetInteger(kv[1], 10);
				// The last argument picks the water type: 1 for the hot command, 2 for the cold
				// one.
				WalterOUT(1,ml,1);
			} else if( kv[0].compareTo("pay_cold_water") == 0){
				int ml = RemoteManagement.GetInteger(kv[1], 10);
				WalterOUT(1,ml,2);
			} else if( kv[0].compareTo("door-lid-open") == 0){
				int t = RemoteManagement.GetInteger(kv[1], 10);
				OpenDoorLib(t,"cli open");
			} else if( kv[0].compareTo("door-cup-open") == 0) {
				int t = RemoteManagement.GetInteger(kv[1], 10);
				OpenDoorCup01ms(t,"cmd open");
			} else if( kv[0].compareTo("take-tmove-cup") == 0) {
				getInstance().OpenDoorCup01ms(255, " Counter request pickup 1");
				getInstance().AutoCloseEventCup("Counter request pickup 1");
				getInstance().NextCupToDoor();
			} else if( kv[0].compareTo("lid-pay-timeout") == 0 ){
				int t = RemoteManagement.GetInteger(kv[1], 10);
				lid_pay_timeout_by_cmd = t;
			} else if( kv[0].compareTo("pay-lid") == 0 ){
				int mat_id = RemoteManagement.GetInteger(kv[1], 10);
				Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
				// An unknown material id is ignored without a log.
				if( mat_info == null ) {
				} else {
					// Failures are logged with their stack trace and not rethrown, so the command
					// still returns 0.
					try {
						HardwareChannel.mapping mp = mat_info.GetHardwareChannelMapID();
						if (mp != null) {
							int ch = mp.ch_id;
							// The weight record for the material is added only when the cover
							// release succeeds.
							if( CoverRelease(ch," cli-cmd",false)) {
								AddDataWeightRecordByMat(mat_id, 1.0F);
							}
						}
					} catch ( Exception ex ){
						LogMachine.getInstance().AddLog("CFE-CMD", Log.getStackTraceString(ex));
					}
				}
			} else if( kv[0].compareTo("--pay-lid") == 0 ){
				// Unlike "pay-lid", this form ignores the CoverRelease result. It always records
				// the channel and starts the lid sensor timeout with lid_pay_timeout_by_cmd, which
				// stays 0 until "lid-pay-timeout" sets it.
				int mat_id = RemoteManagement.GetInteger(kv[1], 10);
				Material.materialInfo mat_info = Recipe.getInstance().GetMaterial().GetDataWithID(mat_id);
				if( mat_info == null ){
				} else {
					try {
						HardwareChannel.mapping mp = mat_info.GetHardwareChannelMapID();
						if (mp != null) {
							int ch = mp.ch_id;
							CoverRelease(ch, "-cli-cmd" , true);
							this.__channel_lid_last_pay = mp.ch_id;
							set_count_down_timeout_lid_sensor_detect(this.lid_pay_timeout_by_cmd,"cli");
						}
					} catch ( Exception ex ){
						LogMachine.getInstance().AddLog("CFE-CMD", Log.getStackTraceString(ex));
					}
				}
			} else if( kv[0].compareTo("--pay-lid-ch") == 0 ){
				int ch = RemoteManagement.GetInteger(kv[1], 10);
				try {
					CoverRelease(ch, "-cli-cmd 2", true);
					this.__channel_lid_last_pay = ch;
					set_count_down_timeout_lid_sensor_detect(this.lid_pay_timeout_by_cmd,"cli2");
				} catch (Exception ex) {
					LogMachine.getInstance().AddLog("CFE-CMD", Log.getStackTraceString(ex));
				}
			} else if( kv[0].compareTo("pay-lid-ch") == 0 ){
				int ch = RemoteManagement.GetInteger(kv[1], 10);
				try {
					// The channel and the fixed 30 timeout are applied only when CoverRelease
					// reports success.
					if( CoverRelease(ch, "-cli-cmd 2",false)) {
						this.__channel_lid_last_pay = ch;
						set_count_down_timeout_lid_sensor_detect(30,"cli");
					}
				} catch (Exception ex) {
					LogMachine.getInstance().AddLog("CFE-CMD", Log.getStackTraceString(ex));
				}
			}  else if( kv[0].compareTo("check_flow_ml") == 0 ){
				check_flow_ml = RemoteManagement.GetInteger(kv[1], 50);
				LogMachine.getInstance().AddLog("CFE-CMD", "Set water test flow =" + check_flow_ml);
			} else if( kv[0].compareTo("clean_ch") == 0 ) {
				clean_ch = RemoteManagement.GetInteger(kv[1], 1);
			} else if( kv[0].compareTo("clean_ml") == 0 ) {
				clean_ml = RemoteManagement.GetInteger(kv[1], 50);
			}else if( kv[0].compareTo("clean_by") == 0 ) {
				clean_by = kv[1];
			} else if( kv[0].compareTo("clean_time") == 0) {
				clean_time = RemoteManagement.GetInteger(kv[1], 150);
			} else if( kv[0].compareTo("clean_exe") == 0) {
				// This uses whatever clean_ch, clean_ml, clean_time and clean_by were set by
				// earlier commands. clean_by is null if "clean_by" was never sent.
				CleaningChannel(clean_ch,clean_ml,clean_time,clean_by);
			} else if( kv[0].compareTo("check_tower_powder") == 0) {
				check_tower_powder = RemoteManagement.GetInteger(kv[1], 0);
				// The repeat count is the shared static chk_cnt_tower_powder, so
				// "chk_cnt_tower_powder" must be sent first to change it.
				CheckTowerPowder(check_tower_powder,chk_cnt_tower_powder);
			} else if( kv[0].compareTo("chk_cnt_tower_powder") == 0 ) {
				chk_cnt_tower_powder = RemoteManagement.GetInteger(kv[1],0);
			} else if( kv[0].compareTo("valve_on") == 0) {
				int on_val = RemoteManagement.GetInteger(kv[1], 10);
				ValveOn(1,on_val);
			} else if( kv[0].compareTo("arm_id") == 0) {
				int arm = RemoteManagement.GetInteger(kv[1], 2);
				OverrideArmID(arm);
			} else if( kv[0].compareTo("powder-tower") == 0) {
				int ch = RemoteManagement.GetInteger(kv[1], 2);
				PowderMove(ch);
			} else if( kv[0].compareTo("arm_position") == 0){
				// valueOf needs the exact constant name, such as "posi_take_e". Any other text
				// throws IllegalArgumentException, which is not caught here.
				DISC_POSITION_ENUM v = DISC_POSITION_ENUM.valueOf(kv[1]);
				getInstance().__disc_position(v,ArmIDForBrew);
			} else if( kv[0].compareTo("whipper-rotation-brew")  == 0) {

			} else if( kv[0].compareTo("whipper-rotation-clean") == 0) {

			} else if( kv[0].compareTo("ice_cmd") == 0){
				IceControl.getInstance().__cmd_process(kv[1],"cmd");
			} else if( kv[0].startsWith("ice_ctl") ) {
				IceControl.getInstance().__cmd_control(kv[0], kv[1]);
			} else if( kv[0].startsWith("ice-ctl") ){
				IceControl.getInstance().__cmd_control(kv[0],kv[1]);
			} else if( kv[0].startsWith("test-clean-count") ){
				int v = RemoteManagement.GetInteger(kv[1],0);
				// This writes index 101 of countslot directly. The array must be longer than 101
				// elements, or an ArrayIndexOutOfBoundsException escapes.
				countslot[101] = v;
			} else if( kv[0].startsWith("cfg-clean-water")){
				common.SaveKey("/cfg/espress_module_clean_water",kv[1]);
			} else if( kv[0].startsWith("pay-cup") ){
				int v = RemoteManagement.GetInteger(kv[1],0);
				int arm_id = getInstance().get_arm_id_from_slot_cup(v);
				LogMachine.getInstance().LogMon("CFE-CUP","Slot=" + v + " to armID=" + arm_id);
				getInstance().CupRelease(v,arm_id);
			} else if( kv[0].startsWith("--pay-cup")){
			} else if( kv[0].startsWith("grinder-override")){
				int v = RemoteManagement.GetInteger(kv[1], 0);
				set_espresso_grind_time_override(v);
			} else if( kv[0].startsWith("sound-volume")){
				int v = RemoteManagement.GetInteger(kv[1], 60);
				// Volumes outside 0 to 100 are dropped without any log.
				if( v>= 0 && v <= 100 ){
					SoundControl.getInstance().SetSoundVolume(v);
				}
			} else if( kv[0].startsWith("espresso-time-to-disable")){
				int v = RemoteManagement.GetInteger(kv[1], 8000);
				set_espresso_time_to_disable_msec(v);
			} else if( kv[0].compareTo("test-can-bus-now") == 0 ){
				getInstance().TestCanBusNow(kv[1]);
			} else if( kv[0].startsWith("test-can-bus")){
				// This prefix also matches "test-can-bus-now", so the exact "test-can-bus-now"
				// check must stay ahead of this branch.
				getInstance().TestCanBus(kv[1]);
			} else if( kv[0].startsWith("count-test-can-bus")){
				int v = RemoteManagement.GetInteger(kv[1],60);
				LogMachine.getInstance().AddLog("MACHINE"," set counter test can bus=" + v);
				common.SaveKey("/cfg/test_can_bus_count","" + v);
			}
			else if( kv[0].startsWith("test-door-cup")){
				int count = RemoteManagement.GetInteger(kv[1],2);
				DoorCupAndDoorLidTest(count,0,"cli");
			} else if( kv[0].startsWith("test-door-lid")){
				int count = RemoteManagement.GetInteger(kv[1],2);
				DoorCupAndDoorLidTest(0,count,"cli");
			} else if( kv[0].compareTo("cnt-check-whip") == 0) {
				cnt_check_whip = RemoteManagement.GetInteger(kv[1],1);
			} else if( kv[0].compareTo("cnt-arm-move") == 0 ) {
				cnt_arm_move = RemoteManagement.GetInteger(kv[1],1);
			} else if( kv[0].compareTo("ctr-cup-to-door") == 0) {
				int odr = RemoteManagement.GetInteger(kv[1],0);
				OrderIDSendCupToDoor(odr," cli ");
			} else if( kv[0].startsWith("rfb-")){
				RefillBoard.getInstance().__COMMAND_LINE(kv[0],kv[1]);
			}

		}
		return 0;
	}

	/**
	 * argv[1] is the subcommand and argv[0] is not read. Unmatched input returns an empty string.
	 */
	public String __COMMAND(String[] argv) {
		String rets = "";
		if (argv.length == 2) {
			if( argv[1].compareTo("cfg") == 0 ){
				String str = get_vending_current_cfg();
				rets += "str = " + str.length() + "\r\n";
				// Config entries are comma separated "key=value" pairs. An entry without exactly
				// one '=' prints "???" as its value; for example, "a=b=c" shows "???".
				String[] sp = str.split(",");
				for( int i = 0; i < sp.length; i++ ) {
					String[] cfgl = sp[i].split("=");
					if( cfgl.length == 2 ){
						// %40s right-aligns each key in a 40-character column.
						rets += String.format("%40s = %s\r\n", cfgl[0], cfgl[1]);
					} else {
						rets += String.format("%40s = %s\r\n", cfgl[0], "???");
					}
				}
			} else if( argv[1].compareTo("mcu-ver") == 0 ) {
				// mcu_version_list must be non-null here. Empty slots are skipped, and only this
				// subcommand ends with "OK".
				for( int i = 0; i < mcu_version_list.length; i++ ) {
					if (mcu_version_list[i] != null) {
						rets += this.mcu_version_list[i].toString();
						rets += "=========================================\r\n";
					}
				}
				rets += "\r\nOK\r\n";
				return rets;
			} else if( argv[1].compareTo("powder-enable-all") == 0 ) {
				enable_powder_all("cli",473);
			}
		} else if( argv.length == 3 ){
			if( argv[1].compareTo("esp-cln") == 0 ) {
				int v = RemoteManagement.GetInteger(argv[2],15);
				getInstance().SetCountEspressoClean(v," cli");
			}
		}
		else if( argv.length == 4 ){
			// With four arguments, the extra argument is ignored and the result is the same as the
			// three-argument form.
			if( argv[1].compareTo("esp-cln") == 0 ) {
				int v = RemoteManagement.GetInteger(argv[2],15);
				getInstance().SetCountEspressoClean(v," cli");
			}
		}
		return rets;
	}



	private int[] flow_test_result;
	private int[] countslot;
	private int __count_up_retry_lid;
	/**
	 * Reads entry 0 only, so mcu_version_list must be set and its first slot filled.
	 */
	private int get_version_4_digit_bootloader_board_esp(){
		return mcu_version_list[0].get_version_4_digit_bootloader();
	}

	private void trick_enable_esp_module_version2(){

	}
	private int count_down_check_84_command = 0;
	private int __channel_lid_last_pay;

}
