/*
 * Drives the machine's periodic work. Each call to Trick advances the boot countdowns, fires jobs
 * matched against the clock (memory check, cleaning, reboot counting, ticket check), polls shell
 * tasks started through DeviceManager.ExeCmd and runs one step of the current ticket. A ticket is
 * a JSON file downloaded for the next id. Load parses it, EXE accepts it for this station, and
 * execute_list runs one list entry per call; the RETURN_CMD it returns decides whether Trick
 * advances, waits or drops the ticket. Material error events from add_error_code are totalled
 * every 16th call, and a material that reaches its configured count is disabled by
 * ScheduleErrorCodeBreakAway, then re-enabled once its events expire. CallCMDFromXML takes
 * commands from running scripts, and its first field is what run-wait and run-result steps test.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.coffeemain.VendingRefill;
import com.tordenia.forthlib.Material.materialInfo;
import com.tordenia.forthlib.Media.ShutterCamera;
import com.tordenia.forthlib.Recipe.recipes;
import com.tordenia.forthlib.backEndService.MACHINE_ERROR_CODE;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zalvoLia.xVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MachineShedule {
	/**
	 * Used twice by CalTimeToTick2: offsets above it are reduced by it once, and it scales the
	 * offset into minutes, so offset 5000 lands 5000*5000/18000 = 1388 minutes after 00:01.
	 */
	private static final int id_range = 5000;
	/**
	 * When true, Trick replaces the HH:mm clock string with tm_test, so minute-matched jobs can be
	 * triggered on demand; the seconds string used for the ticket time is not replaced.
	 */
	private boolean SetTest = false;
	private String tm_test = "";

	/**
	 * Per-material totals rebuilt on every error pass in Trick: the number of live events, their
	 * codes joined as "7,7,9," and the code of the last event counted.
	 */
	public class __material_id_save_value {
		public int mat_id;
		public int count;
		public int error_code;
		public String __str = "";
	}

	/**
	 * Null until the first error pass assigns a fresh list; __get_mat_id appends to it, so it is
	 * only called inside that pass.
	 */
	public List<__material_id_save_value> l_err_mat;
	/**
	 * Totals from the previous pass, kept so that materials whose events have all expired can be
	 * re-enabled.
	 */
	public List<__material_id_save_value> l_previse_err_mat;

	private String SetTestType = "";

	private int count_for_print_debug = 540;
	/**
	 * Passes since an event last expired, held at 120 by Trick.
	 */
	private int count_up_print_debug = 0;
	/**
	 * Value read back from the .verify key during the write check in Trick; it moves 0, 1, 2, 3 as
	 * each write is confirmed.
	 */
	private int count_read_write_data = 0;
	private int __count_read_write_data = 0;

	/**
	 * One ticket step as read from JSON: type selects the branch in execute_list, and value
	 * carries its argument.
	 */
	public class ticket_list {
		@SerializedName("type")
		public String type;
		@SerializedName("value")
		public String value;
		@SerializedName("param")
		public String param;
		/**
		 * Not mapped from JSON, so Gson leaves it false; execute_list sets it on the first run of
		 * a waiting step so that the timeout is armed only once.
		 */
		public boolean call_flag;
	}

	/**
	 * A downloaded ticket. StationID is matched against this station (or "all"/"ALL") in EXE, and
	 * TicketID is the id Run may store as current.
	 */
	public class ticket_data {
		@SerializedName("comment")
		public String comment;
		@SerializedName("StationID")
		public String box_id;
		@SerializedName("TicketID")
		public int ticket_id;
		/**
		 * transient keeps Gson from reading or writing it; Trick holds it at 0 during the start
		 * delay and then advances it one step at a time.
		 */
		public transient int exe_index;
		@SerializedName("list")
		public List<ticket_list> tkl;

		/**
		 * Optional. When present, Run updates the stored id only if it contains "next-script-done"
		 * and not "no-next".
		 */
		@SerializedName("TicketMode")
		public String ticket_mode;
	}

	/**
	 * One error event against a material; Trick's error pass drops events older than the clear
	 * time of their code.
	 */
	public class SCHEDULE_BREAK_WITH_ERROR {
		public int mat_id;
		public long time_stamp;
		public int error_code;
		public String cause_by;

		/**
		 * Also the persistence format: each line of /log/sch_err is this string, and the String
		 * constructor reads back the matid, error_code, tm and cause keys.
		 */
		@Override
		public String toString() {
			return "matid=" + mat_id + ",error_code=" + error_code + ",tm="
					+ time_stamp + ",cause=" + cause_by;
		}

		/**
		 * Rebuilds an event from a /log/sch_err line; missing numeric keys default to 0.
		 */
		public SCHEDULE_BREAK_WITH_ERROR(String str) {
			mat_id = common.get_config_data_int(str, "matid", 0);
			error_code = common.get_config_data_int(str, "error_code", 0);
			time_stamp = common.get_config_data_long(str, "tm", 0);
			cause_by = common.get_config_data(str, "cause");
			Log.v("SCH-ERR", "Load=" + toString());
		}

		/**
		 * Stamps the event with the current time; add_error_code may then backdate it.
		 */
		public SCHEDULE_BREAK_WITH_ERROR(int mat, int err, String v) {
			mat_id = mat;
			cause_by = v;
			error_code = err;
			time_stamp = System.currentTimeMillis();
		}
	}

	/**
	 * Live events. They are loaded from /log/sch_err on the first error pass and written back to
	 * it on every pass.
	 */
	public List<SCHEDULE_BREAK_WITH_ERROR> list_break_error;
	/**
	 * Set once the saved events are loaded, so the file is read only on the first pass.
	 */
	private boolean first_time_trick;
	/**
	 * Number of visits the current ticket has waited since it was accepted; steps start once it
	 * exceeds 4.
	 */
	private int count_delay;
	/**
	 * Date-and-time format shared by CalTimeToTick and CalTimeToTick2, both for parsing the day's
	 * base time and for logging.
	 */
	SimpleDateFormat sdf_format;

	/**
	 * Gates the per-event and per-material monitor lines in the error pass; the "t" command-line
	 * action toggles it.
	 */
	public boolean __log_monitor = true;

	/**
	 * Outcome of one ticket step. NEXT, VD_OK, VDCMD_1 and DONE advance the index, WAIT retries on
	 * the next call, and FAIL and END drop the ticket.
	 */
	public enum RETURN_CMD {
		CMD_RETURN_VDCMD_1, CMD_RETURN_VD_OK, CMD_RETURN_NEXT, CMD_RETURN_FAIL, CMD_RETURN_WAIT, CMD_RETURN_DONE, CMD_RETURN_END, CMD_RETURN_NEXT_OPER
	}

	/**
	 * Set to TASK_CMD_OK when the cmd_download task starts and again when it returns 0.
	 */
	public static int task_cmd_status = 0;
	/**
	 * Set to -2 to ask Trick to run cmd_download; holds the task id while it runs and -1 once it
	 * has finished.
	 */
	public static int task_cmd_download;
	public static final int TASK_CMD_OK = 1;
	public static final int TASK_CMD_FAIL = 1;

	public static String cmd_download;
	private static boolean exception_send = false;
	public static final String file_name_count_reboot = "/cfg/counter_for_reboot";
	/**
	 * Task id of the download started by a download-script step, polled by the download-wait step
	 * that follows it.
	 */
	public static int __task_cmd_download;
	/**
	 * Return code of that download; -1 until a download-wait step sees the task finish.
	 */
	public static int __task_cmd_return = -1;

	public static int task_run_script_timeout = -1;
	/**
	 * The enable flag and the multiplier below are set together by the invoke-discount-50 and
	 * invoke-discount-disable XML commands.
	 */
	public static boolean action_discount_enable = false;
	public static int action_discount_count_down = -2;
	public static float action_discount_percent_multiply = 1.0f;
	/**
	 * The output file is parsed by CheckMemInfo after this task returns 0.
	 */
	private final String get_mem_check_task_cmd = "dumpsys -t 45 meminfo  > /mnt/sdcard/mem.info";
	/**
	 * Last script or download started by a step; it is logged when a waiting step times out.
	 */
	private String __last_cmd;
	/**
	 * Calls left in which a waiting step may return WAIT before the ticket is dropped; -1 means
	 * download-wait has not armed it yet.
	 */
	private int __time_out_task;
	/**
	 * Calls left before the boot sequence in Trick fires; the sequence acts at 10, 1 and 0, then
	 * -1 and -2 mark it as done.
	 */
	private int count_down_first_tick_from_boot = 120;
	/**
	 * Calls until the next ticket check; set to 3600 after a downloaded ticket has run.
	 */
	private int count_down_next_ticket_check;
	/**
	 * True during the memory-check minutes; __check_meminfo holds its value from the previous
	 * call, so Trick acts only when it changes.
	 */
	private boolean check_meminfo = false;
	/**
	 * -2 when idle; otherwise the id of the running meminfo task.
	 */
	private int get_mem_check_task_id = -2;
	private boolean __check_meminfo;
	/**
	 * Countdown, in qualifying calls, of ProduceTest1; the step number that follows runs from 0 to
	 * 2.
	 */
	private int count_down_produce_test1;
	private int produce_test1_seq;
	/**
	 * Counts 0 to 15; Trick runs the error pass when it reaches 15, which is once every 16 calls.
	 */
	public int count_down_delay_30;
	private boolean reboot_enable_do = false;

	public boolean CheckUpdate = false;
	/**
	 * Edge flag so the 00:30 record cut runs only on the first call of that minute.
	 */
	private boolean CutRecord = false;

	/**
	 * Calls to Trick since start; the report is uploaded on the call where it equals 900.
	 */
	public int count_up_send_report = 0;

	/**
	 * Builds the half-hour table: index 2h holds "hh:00" and 2h+1 holds "hh:30", so 48 of the 100
	 * slots are filled; for example, index 19 is "09:30".
	 */
	public MachineShedule() {
		list_break_error = new ArrayList<SCHEDULE_BREAK_WITH_ERROR>();

		first_time_trick = false;
		count_delay = 0;

		sdf_format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

		int i = 0;
		for (int h = 0; h < 24; h++) {
			for (int m = 0; m < 2; m++) {
				String mmm = "00";
				if (m > 0)
					mmm = String.format("%02d", m * 30);
				timeClean[i] = String.format("%02d", h) + ":" + mmm;
				timeCleanDoing[i] = false;
				i++;
			}
		}

		reboot_enable_do = false;
		__last_return_cmd = "";

		verify_flash_ok = false;
	}

	/**
	 * Returns a slot built in the constructor; indexes 48 to 99 hold null.
	 */
	public String timeCleanIDX(int idx) {
		return timeClean[idx];
	}

	private int get_trick_task_id = -1;
	public static final String upfile_directory = "./upfile";
	/**
	 * Becomes true once Trick has written .verify and read it back three times in a row.
	 */
	public static boolean verify_flash_ok = false;

	/**
	 * Called repeatedly. Each call handles the boot countdowns, the clock-matched jobs, task
	 * polling, one ticket step and, every 16th call, the error pass. Minute jobs compare "HH:mm"
	 * and so match on every call within that minute, which is why most of them use an edge flag.
	 */
	public void Trick() {
		Calendar.getInstance();
		Date date = Calendar.getInstance().getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		SimpleDateFormat sdf_s = new SimpleDateFormat("HH:mm:ss");

		String compare = sdf.format(date);
		String compare_sec = sdf_s.format(date);

		LogMachine.getInstance().SetMonitor(
				6,
				"Schdule " + compare + " " + compare_sec + " verify_flash_ok="
						+ verify_flash_ok);

		
		// Flash check: write a value, read it back, and move on only if it came back; a failed
		// read returns the default 0 and restarts the sequence at 1.
		if ( !verify_flash_ok ){
			if ( count_read_write_data == 0 ){
				common.SaveKey(".verify", "1");
				count_read_write_data = common.LoadKeyInt(".verify", 0);
			}else if ( count_read_write_data == 1 ){
				common.SaveKey(".verify", "2");
				count_read_write_data = common.LoadKeyInt(".verify", 0);
			}else if ( count_read_write_data == 2 ){
				common.SaveKey(".verify", "3");
				count_read_write_data = common.LoadKeyInt(".verify", 0);
				if ( count_read_write_data == 3 ){
					verify_flash_ok = true;
				}
			}
		}
		
		// Test mode substitutes only the minute string; compare_sec, and with it the ticket time,
		// still follows the real clock.
		if (SetTest) {
			compare = tm_test;

		}

		// In test runs the boot delay is cut to 50 calls.
		if (DeviceManager.getInstance().during_test) {
			if (count_down_first_tick_from_boot > 100) {
				count_down_first_tick_from_boot = 50;
			}
		}

		// EXE accepts tickets only once this is set, so tickets run before the first Trick call
		// are refused.
		using_asyn_task = true;

		if (count_down_first_tick_from_boot > 0) {
			count_down_first_tick_from_boot--;
			LogMachine.getInstance().LogMon(
					"TICKET",
					"DELAY=" + count_down_first_tick_from_boot);
		}
		// Ten calls before boot completes: an "OK" in need_to_reboot_machine is consumed and
		// turned into an idle reboot, and the machine is rebooted after a 30 s sleep if the
		// material config never loaded.
		if (count_down_first_tick_from_boot == 10) {
			if (common.ReadFile("need_to_reboot_machine").contains("OK")) {
				common.WriteFile("need_to_reboot_machine", "-");
				RemoteManagement.getInstance().processCommand(
						"reboot.machine.with.idle");
			}

			if (!Recipe.getInstance().GetMaterial().material_load_config_ready) {
				common.WriteFileAppend("../last_reboot", "mat "
						+ "material_load_config_ready false"
						+ common.GetDateTimeNow() + "\r\n");
				common.sudo("sleep 30; echo -n \"SYSTEM SHUTDOWN\" > /mnt/sdcard/coffeevending/reboot_cause; sync; reboot;");
			}
		}

		// Boot step at 1: if no ticket time is known yet, derive this station's daily ticket
		// second from its id. For example, station 182345 gives offset 345, and CalTimeToTick2
		// turns that into 345*5000/18000 = 95 minutes after 00:01, which is "01:36:00".
		if (count_down_first_tick_from_boot == 1) {
			DeviceManager.getInstanceHW().TrickMigrate1();
			if (time_to_tick.length() == 0) {
				int diff_value = 0;
				int staion_id = DeviceManager.getInstance()
						.getInstanceSetting().getStationIDInt();
				Log.v("SDU", "station_id=" + staion_id);
				if (staion_id >= 182000) {
					diff_value = staion_id - 182000;
				} else if (staion_id >= 172000) {
					diff_value = staion_id - 172000;
				} else if (staion_id >= 33100) {
					diff_value = staion_id - 33100;
				}
				time_to_tick = CalTimeToTick2(diff_value);
				Log.v("SDU", "time_to_tick=" + time_to_tick);

				TicketCurrentID = common.LoadKeyInt("/cfg/ticket_current_id");
				LogMachine.getInstance().AddLog(
						"TICKET",
						"Current ticket=" + TicketCurrentID + " tic="
								+ time_to_tick);
			}

			RemoteManagement.getInstance().processCommand("rpshow spr");
		}

		// Because the decrement runs first, the call that takes the counter from 1 to 0 lands
		// here; it sets -1 and then also runs the -1 block below in the same call.
		if (count_down_first_tick_from_boot == 0) {
			count_down_first_tick_from_boot = -1;
			// With a valid startup ticket, the file is run without saving its id and then deleted
			// so it runs once; otherwise the configuration is pushed.
			if (common.JsonOK("./ticket.json")) {
				LogMachine.getInstance().AddLog("SCH", "auto-start");
				Run(ticket_startup, " Startup", false);
				common.sudo("rm -f " + ticket_startup);
			} else {
				CoffeeControl.getInstance().add_cmd("push_config");
				LogMachine.getInstance().AddLog("SCH", "Start");
			}
		}

		// Final boot step, reached once because the counter moves on to -2, which no block
		// handles.
		if (count_down_first_tick_from_boot == -1) {
			count_down_first_tick_from_boot = -2;
			DeviceManager.getInstance().CheckFileExtract();
			Recipe.getInstance().AfterLoadComplete();

		}

		// SetTestTicket("report") sets the counter to 860, so the upload fires 40 calls later.
		if (count_up_send_report >= 900) {
			if (count_up_send_report == 900) {
				// report
				MachineReport.SaveFileAndUpload();
			}
		}
		count_up_send_report++;
				
		MachineReport.Tricker();

		// Starts the meminfo dump only when check_meminfo changes from false to true, so each
		// check minute launches it once; because the flag is set further down, the dump starts one
		// call after the minute begins.
		if (__check_meminfo != check_meminfo) {
			if (check_meminfo) {
				if (get_mem_check_task_id == -2) {
					get_mem_check_task_id = DeviceManager.getInstance().ExeCmd(
							get_mem_check_task_cmd);
					LogMachine.getInstance().AddLog("MEMCHECK",
							"Start taskid=" + get_mem_check_task_id);
				}
			}
		}

		// CheckMemInfo parses the dump only when the command returned 0; the id goes back to -2
		// either way.
		if (get_mem_check_task_id > 0) {
			if (DeviceManager.getInstance().CheckTaskDone(
					get_mem_check_task_id)) {
				int ret = DeviceManager.getInstance().GetTaskReturnCode(
						get_mem_check_task_id);
				LogMachine.getInstance().AddLog("MEMCHECK",
						"Return =" + ret);
				
				if ( ret == 0 ){
					CheckMemInfo();
				}
				
				get_mem_check_task_id = -2;
			}
		}

		__check_meminfo = check_meminfo;

		// Memory checks run at 23:01, 06:01 and 14:01; TestSch("mem") forces the flag for a single
		// call.
		if ("23:01".compareTo(compare) == 0) {
			check_meminfo = true;
		} else if ("06:01".compareTo(compare) == 0) {
			check_meminfo = true;
		} else if ("14:01".compareTo(compare) == 0) {
			check_meminfo = true;
		} else {
			check_meminfo = false;
		}

		// reboot_count limits trick_count_reboot to one call per 03:01 minute.
		if ("03:01".compareTo(compare) == 0) {
			if (reboot_count == false) {
				trick_count_reboot();
			}

			reboot_count = true;
		} else {
			reboot_count = false;
		}

		// Recheck after a ticket ran: 3600 calls later, reaching 0 starts the next ticket
		// download.
		if (count_down_next_ticket_check > 0) {
			count_down_next_ticket_check--;

			LogMachine.getInstance().LogMon(
					"TICKET",
					"Mext=>" + count_down_next_ticket_check);
			if (count_down_next_ticket_check == 0) {
				StartTicket();
			}
		}

		if (DeviceManager.mode_module) {
			if ("00:30".compareTo(compare) == 0) {
				if (!CutRecord) {
					ShutterCamera.getInstance().ResetCount();
					ShutterCamera.getInstance().SaveCount();
					LogMachine.getInstance().NextRecord();
					CutRecord = true;
				}
			} else {
				CutRecord = false;
			}
		}

		// Written on every call during the 03:00 minute.
		if ("03:00".compareTo(compare) == 0) {
			common.SaveKey("/cfg/soda_pay_timeout_counting", "0");
		}

		// At 04:00 the cleaning and the powder test start once, guarded by trick_clean, while the
		// key and sensor-counter resets run on every call of the minute. Clearing tm_test ends a
		// SetTest("04:00") run, because later calls compare against "" and match no job.
		if ("04:00".compareTo(compare) == 0) {
			if (SetTest) {
				tm_test = "";
			}

			if (trick_clean == false) {
				trick_clean = true;
				BigCleaning();
				ProduceTest1("start");
			}

			common.SaveKey("/cfg/esp_7sec_retry_count", "0");
			CoffeeControl.getInstance()
					.reset_count_up_sensor_door_cup_to_normal("sch=04:00");
			CoffeeControl.getInstance()
					.reset_count_up_sensor_door_lid_to_normal("sch=04:00");
		} else {
			trick_clean = false;
		}

		// Two seconds are accepted, so a call landing on either one lists the PNG files older than
		// 10 days.
		if ("16:00:01".compareTo(compare_sec) == 0
				|| "16:00:02".compareTo(compare_sec) == 0) {
			common.sudo("find /mnt/sdcard/*.png -mtime +10 -type f > /mnt/sdcard/to_delete.txt");
			do_delete = true;
		} else {
			do_delete = false;
		}

		if ("00:05".compareTo(compare) == 0) {
			ShutterCamera.getInstance().ResetCount();
		}

		if ("11:00".compareTo(compare) == 0) {
			common.SaveKey("lastuptime", common.GetDateTimeNow());
		} else if ("22:00".compareTo(compare) == 0) {
			common.SaveKey("lastuptime", common.GetDateTimeNow());
		}

		// Advances the powder-test countdown; it only counts while the machine is idle.
		ProduceTest1(null);
		if (DeviceManager.getInstanceHW() != null) {
			LogMachine.getInstance().SetMonitor(
					3,
					"TICKET="
							+ TicketCurrentID
							+ " Time["
							+ time_to_tick
							+ "]["
							+ compare_sec
							+ "]  ["
							+ DeviceManager.getInstanceHW().GetHardwareInfo()
							+ "][" + count_up_send_report + "]Country["
							+ CountryRoads.CountryName + "]");
		}

		// The daily ticket check fires when the real second matches; the "--:--:--" returned by a
		// failed calculation never matches.
		if (time_to_tick.compareTo(compare_sec) == 0) {
			StartTicket();
			Recipe.getInstance().GetMaterial()
					.ExportMaterialStatus("sch ticket");
		}

		// -2 is a request to run cmd_download; the task is launched here and polled below.
		if (task_cmd_download == -2) {
			task_cmd_status = TASK_CMD_OK;
			task_cmd_download = DeviceManager.getInstance().ExeCmd(cmd_download);
			LogMachine.getInstance().LogMonitor("SDU",
					"task cmd = " + task_cmd_download);

		}

		// Once finished, the task is reset and its id set to -1, so its result is read only once.
		if (task_cmd_download > 0) {
			int ret = -1;
			if (DeviceManager.getInstance().CheckTaskDone(task_cmd_download)) {
				ret = DeviceManager.getInstance().GetTaskReturnCode(
						task_cmd_download);
				if (ret == 0) {
					task_cmd_status = TASK_CMD_OK;
				}
				DeviceManager.getInstance().ResetTask(task_cmd_download);
				task_cmd_download = -1;
			}

			LogMachine.getInstance().LogMonitor(
					"SDU",
					"task cmd = " + task_cmd_download + " ret=" + ret);
		}

		// StartTicket and SetTestTicket("check") set -2; the download starts only if a command has
		// been built.
		if (get_trick_task_id == -2) {
			if (download_ticket_cmd.length() > 0) {
				LogMachine.getInstance().AddLog("TICKET", "Download start");
				get_trick_task_id = DeviceManager.getInstance().ExeCmd(
						download_ticket_cmd);
			}
		}

		// On success, the downloaded file is run with its id saved and the next check is scheduled
		// 3600 calls away; on failure only the task is reset and no recheck is scheduled here.
		if (get_trick_task_id > 0) {
			int ret = -1;
			if (DeviceManager.getInstance()
					.CheckTaskDone(get_trick_task_id)) {
				ret = DeviceManager.getInstance().GetTaskReturnCode(
						get_trick_task_id);
				if (ret == 0) {
					LogMachine.getInstance().AddLog("TICKET", "New ticket!!!");
					String sret = Run(tmp_file, " shedule", true);
					DeviceManager.getInstance().ResetTask(get_trick_task_id);
					get_trick_task_id = -1;

					LogMachine.getInstance().AddLog("TICKET",
							"Ticket return code " + sret);

					count_down_next_ticket_check = 60 * 60;
				} else {
					DeviceManager.getInstance().ResetTask(get_trick_task_id);
					get_trick_task_id = -1;
					LogMachine.getInstance().AddLog("TICKET",
							"Download ticket =" + ret);
				}
			}

			LogMachine.getInstance().LogMon(
					"SDU",
					"task ticket cmd = " + get_trick_task_id + " ret=" + ret);
		}

		// Ticket executor. An empty list is dropped. The first five visits after acceptance only
		// count count_delay up with the index held at 0, and the sixth runs entry 0; after that,
		// one entry runs per call.
		if (__ticket_data != null) {
			if (__ticket_data.tkl.isEmpty()) {
				__ticket_data = null;
			} else if (count_delay > 4) {
				ticket_list tkl = __ticket_data.tkl
						.get(__ticket_data.exe_index);

				LogMachine.getInstance().AddLog(
						"TICKET",
						"[" + __ticket_data.exe_index + "][" + tkl.type + "]["
								+ tkl.param + "][" + tkl.value + "]");
				RETURN_CMD ret = execute_list(tkl);

				LogMachine.getInstance()
						.AddLog("TICKET", "ret[" + ret + "]");

				// A waiting step counts __time_out_task down and drops the ticket when it reaches
				// 0; while the timeout is -1 or 0, the step keeps waiting with no limit.
				if (ret == RETURN_CMD.CMD_RETURN_WAIT) {
					if (__time_out_task > 0) {
						__time_out_task--;
						LogMachine.getInstance().LogMon(
								"TICKET",
								"[" + __ticket_data.exe_index
										+ "]Fail Count = " + __time_out_task);
						if (__time_out_task == 0) {
							__time_out_task = -1;
							LogMachine.getInstance()
									.AddLog(
											"TICKET",
											"["
													+ __ticket_data.exe_index
													+ "]Fail cmd = ["
													+ __last_cmd
													+ "]");
							__ticket_data = null;
						}
					}
				} else if (ret == RETURN_CMD.CMD_RETURN_NEXT
						|| ret == RETURN_CMD.CMD_RETURN_VD_OK
						|| ret == RETURN_CMD.CMD_RETURN_VDCMD_1) {
					__ticket_data.exe_index++;
					LogMachine.getInstance().AddLog(
							"TICKET",
							"[" + __ticket_data.exe_index + "]Next");
				} else if (ret == RETURN_CMD.CMD_RETURN_DONE) {
					__ticket_data.exe_index++;
					LogMachine.getInstance().AddLog(
							"TICKET",
							"[" + __ticket_data.exe_index + "]Next");
				} else if (ret == RETURN_CMD.CMD_RETURN_FAIL) {
					LogMachine.getInstance().AddLog(
							"TICKET",
							"[" + __ticket_data.exe_index + "]Fail!!!");
					__ticket_data = null;
				} else if (ret == RETURN_CMD.CMD_RETURN_END) {
					LogMachine.getInstance().AddLog(
							"TICKET",
							"[" + __ticket_data.exe_index + "]END");
					__ticket_data = null;
				}

				// Running past the last entry finishes the ticket.
				if (__ticket_data != null) {
					if (__ticket_data.exe_index >= __ticket_data.tkl.size()) {
						LogMachine.getInstance().AddLog(
								"TICKET",
								"[" + __ticket_data.exe_index + "]DONE");
						__ticket_data = null;
					}
				}
			} else {
				count_delay++;
				__ticket_data.exe_index = 0;
			}
		} else {
			count_delay = 0;
		}

		// While a download or tar started by an XML command has an id, its state is published to
		// xVar on every call until RESET_TASK clears the id.
		if (__cmd_task_from_xml > 0) {
			LogMachine.getInstance().LogMon(
					"TICKET",
					"Process cmd=" + __cmd_task_from_xml + " sts= "
							+ DeviceManager.getInstance().CheckTaskDone(__cmd_task_from_xml));

			if (DeviceManager.getInstance().CheckTaskDone(__cmd_task_from_xml)) {
				xVar.getInstance().AddVar("CMD_TASK_STATUS", "DONE");
				xVar.getInstance().AddVarInt(
						"CMD_RETURN",
						DeviceManager.getInstance().GetTaskReturnCode(
								__cmd_task_from_xml));
			} else {
				xVar.getInstance().AddVar("CMD_TASK_STATUS", "DOING");
			}
		}

		// The error pass below runs on every 16th call.
		if (count_down_delay_30 < 15) {
			count_down_delay_30++;
		} else {
			count_down_delay_30 = 0;

			// The first pass restores events saved by earlier passes; lines of 10 characters or
			// fewer are skipped.
			if (first_time_trick == false) {
				first_time_trick = true;
				String[] lines = common.ReadFile("/log/sch_err").split("\n");
				for (int i = 0; i < lines.length; i++) {
					if (lines[i].length() > 10) {
						SCHEDULE_BREAK_WITH_ERROR sch_err = new SCHEDULE_BREAK_WITH_ERROR(
								lines[i]);
						LogMachine.getInstance().AddLog(
								"SCH-ERR",
								"add break event from file " + sch_err.mat_id
										+ " cause=" + sch_err.cause_by);
						list_break_error.add(sch_err);
					}
				}
			}

			long __value_for_break = 60 * 1 * 60 * 1000; // 1 hour
			long curr_time = date.getTime();

			// The old totals are kept for the re-enable loop and new totals are built from
			// scratch, so each count reflects only the events alive at this pass.
			this.l_previse_err_mat = l_err_mat;

			l_err_mat = new ArrayList<MachineShedule.__material_id_save_value>();

			// The file is truncated, and each event is appended back in the loop before its expiry
			// is checked, so an event removed in this pass stays in the file until the next one.
			common.WriteFile("/log/sch_err", "");

			try {

				for (int i = 0; i < list_break_error.size(); i++) {
					SCHEDULE_BREAK_WITH_ERROR sch_break = list_break_error
							.get(i);

					common.WriteFileAppend("/log/sch_err",
							sch_break.toString() + "\n");

					if (__log_monitor == true) {
						LogMachine.getInstance().LogMon(
								"SCH-ERR",
								"err=" + sch_break.error_code + " tm="
										+ common.getTime(sch_break.time_stamp)
										+ " by " + sch_break.cause_by);
					}

					// Every event is counted before its expiry is checked. For example, events for
					// material 1001 with codes 7, 7 and 9 give count 3, __str "7,7,9," and
					// error_code 9, so that material's threshold is read from error_code_9.
					__get_mat_id(sch_break.mat_id).count++;
					__get_mat_id(sch_break.mat_id).__str += ""
							+ sch_break.error_code + ",";
					__get_mat_id(sch_break.mat_id).error_code = sch_break.error_code;

					// clear time in minutes
					int diff_hour = common.get_int_config_from_filename("./cfg/error_code_" + sch_break.error_code, "time-to-clear-min", 0);

					LogMachine.getInstance().LogMon("SCH-ERR",
							"diff hour=" + (diff_hour / 60));

					// time-to-clear-min is in minutes. For example, 30 gives a window of 1,800,000
					// ms, so an event 31 minutes old is removed; without the key the window is one
					// hour. Removing by object and then i-- keeps the loop on the element that
					// slid into this index.
					if (diff_hour > 0) {
						__value_for_break = diff_hour * 60 * 1000;

						if (sch_break.time_stamp < (curr_time - __value_for_break)) {
							list_break_error.remove(sch_break);
							i--;
							LogMachine.getInstance().AddLog(
									"SCH-ERR",
									"#remove-err=" + sch_break.error_code
											+ " tm="
											+ common.getTime(sch_break.time_stamp)
											+ " by " + sch_break.cause_by);
							
							count_up_print_debug = 0;
						}
					} else {
						__value_for_break = 60 * 1 * 60 * 1000; // 1 hour
						if (sch_break.time_stamp < (curr_time - __value_for_break)) {
							list_break_error.remove(sch_break);
							i--;
							LogMachine.getInstance().AddLog(
									"SCH-ERR",
									"$remove-err=" + sch_break.error_code
											+ " tm="
											+ common.getTime(sch_break.time_stamp)
											+ " by " + sch_break.cause_by);
							count_up_print_debug = 0;
						}
					}
				}

				// Passes since the last expiry, held at 120: an increment to 121 is undone.
				count_up_print_debug++;
				if (count_up_print_debug > (60 * 2)) {
					count_up_print_debug--;
				}
				// Each material's count is compared with break_value (default 3) from the config
				// of its last error code.
				for (int err_idx = 0; err_idx < l_err_mat.size(); err_idx++) {
					if (__log_monitor == true) {
						LogMachine.getInstance().LogMon(
								"SCH-ERR",
								"mat-id="
										+ l_err_mat.get(err_idx).mat_id
										+ " cnt="
										+ l_err_mat.get(err_idx).count);
					}

					if (l_previse_err_mat != null) {
						if (err_idx < l_previse_err_mat.size()) {
							if (__log_monitor == true) {
								LogMachine.getInstance().LogMon(
										"SCH-ERR",
										"	" + "mat-id="
												+ l_previse_err_mat
														.get(err_idx).mat_id
												+ " cnt="
												+ l_previse_err_mat
														.get(err_idx).count);
							}
						}
					}

					materialInfo mat_info = Recipe.getInstance()
							.GetMaterial()
							.GetDataWithID(l_err_mat.get(err_idx).mat_id);
					// Ids unknown to the material table are skipped.
					if (mat_info == null) {
						continue;
					}

					int __brk_count = common
							.get_int_config_from_filename("./cfg/error_code_"
									+ l_err_mat.get(err_idx).error_code,
									"break_value", 3);
					String __break_mode = common
							.get_string_config_from_filename("./cfg/error_code_"
									+ l_err_mat.get(err_idx).error_code,
									"break_mode");
					String __override = common
							.get_string_config_from_filename("./cfg/error_code_"
									+ l_err_mat.get(err_idx).error_code,
									"override");

					if (count_up_print_debug == 0) {
						LogMachine.getInstance()
								.AddLog(
										"SCH-ERR",
										"--> id="
												+ mat_info.getID()
												+ " cnt="
												+ __brk_count
												+ " brk="
												+ __break_mode
												+ " err="
												+ l_err_mat.get(err_idx).error_code
												+ " cur-cnt="
												+ l_err_mat.get(err_idx).count
												+ "["
												+ __override
												+ "]");
					}

					// Reaching the threshold disables the material unless it is already disabled;
					// for-mat-id2 in the same config names a second material, which is disabled
					// the same way.
					if (l_err_mat.get(err_idx).count >= __brk_count) {
						if (mat_info.disable) {
							LogMachine.getInstance()
									.LogMon("SCH-ERR",
											"still disable.");
						} else {
							ScheduleErrorCodeBreakAway(__break_mode,
									mat_info, __override,
									l_err_mat.get(err_idx));

							int for_mat_id2 = common
									.get_int_config_from_filename(
											"./cfg/error_code_"
													+ l_err_mat
															.get(err_idx).error_code,
											"for-mat-id2", 0);

							mat_info = Recipe
									.getInstance()
									.GetMaterial()
									.GetDataWithID(for_mat_id2);
							if (mat_info != null) {
								ScheduleErrorCodeBreakAway(__break_mode,
										mat_info, __override,
										l_err_mat.get(err_idx));

							}
						}
					}
				}

				// Re-enable: a material from the previous pass that is user-disabled with a record
				// containing "sch-disable" is enabled once it has no live events. "no-return"
				// records never match, so those materials stay disabled. __get_mat_id adds a zero
				// entry here, so the material is checked again on the next pass.
				if (l_previse_err_mat != null) {
					for (int pr_err_idx = 0; pr_err_idx < l_previse_err_mat
							.size(); pr_err_idx++) {
						int mat_id = l_previse_err_mat.get(pr_err_idx).mat_id;
						if (mat_id > 0) {
							materialInfo mat_info = Recipe.getInstance()
									.GetMaterial().GetDataWithID(mat_id);


							if ((Recipe.getInstance()
									.GetMaterial().

							GetDisableMaterial(mat_info, 0,
									Material.__INDEX_FOR_USER_DISABLE))) {
								
								String tt_err_log_bk = Material.GetMaterialRecord(Material.__get_filename_short(mat_id,
										0,
										Material.__INDEX_FOR_USER_DISABLE));
	
								LogMachine.getInstance().AddLog(
												"SCH-ERR",
												"Sch-err check "
														+ tt_err_log_bk);
	
								if (tt_err_log_bk.contains("sch-disable")) {
									if ( __get_mat_id(mat_id).count == 0 ){
										LogMachine.getInstance().AddLog(
												"SCH-ERR",
												"Sch-err enable mat-id = "
														+ mat_id);
										Recipe.getInstance().GetMaterial()
												.__enable_material_none_brew(
														mat_id, null,
														"Enable from sch-break");
									}
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				// exception_send is static: only the first exception gets a full log entry, and
				// later ones go to the monitor.
				if (exception_send == false) {
					exception_send = true;
					LogMachine.getInstance().AddLog("EXCP",
							Log.getStackTraceString(ex));
				} else {
					LogMachine.getInstance()
							.LogMon("EXCP", Log.getStackTraceString(ex));
				}
			}
		}

		// The hardware module's own schedule runs last on every call.
		if (DeviceManager.getInstanceHW() != null) {
			DeviceManager.getInstanceHW().ScheduleHwModule();
		}
	}

	/**
	 * mat_id -1 clears all events; otherwise every event for that material is removed, with i-- to
	 * recheck the shifted index. The totals update on the next error pass.
	 */
	public void ResetDisableBreakAway(int mat_id, String by) {
		LogMachine.getInstance().AddLog(
				"SCH-ERR",
				" reset break away!" + " mat-id=" + mat_id + " by " + by + " ["
						+ list_break_error.size() + "    ]");

		if (mat_id == -1) {
			list_break_error.clear();
		} else {
			for (int i = 0; i < list_break_error.size(); i++) {
				if (list_break_error.get(i).mat_id == mat_id) {
					list_break_error.remove(i);
					LogMachine.getInstance().LogMon("SCH-ERR",
							"$remove " + i + " mat=" + mat_id);
					i--;
				}
			}
		}
	}

	/**
	 * Disables a material that hit its threshold. override selects the calls: empty uses the
	 * normal disable; "all" (checked before "user") uses the override disable and then the normal
	 * one; "user" uses only the override disable; any other override text does nothing. A
	 * break_mode containing "no-return" writes a "no-return" reason and any other writes
	 * "sch-disable", the text the re-enable loop in Trick looks for.
	 */
	private void ScheduleErrorCodeBreakAway(String __break_mode,
			materialInfo mat_info, String __override,
			__material_id_save_value tmp_err) {
		if (__override.length() == 0) {
			if (__break_mode.contains("no-return")) {
				DeviceManager
						.getInstance()
						.StatusLog("B" + mat_info.getID() + ":AWAY");
				LogMachine.getInstance().AddLog(
						"SCH-ERR",
						"no-return mat-id = " + mat_info.getID()
								+ " no return");
				Recipe.getInstance()
						.GetMaterial()
						.__disable_material_none_brew(
								mat_info.getID(),
								null,
								"no-return cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
								tmp_err.error_code);
			} else {
				DeviceManager.getInstance().StatusLog(
						"B" + mat_info.getID() + ":TMP");

				LogMachine.getInstance().AddLog(
						"SCH-ERR",
						"Sch-err disable mat-id = " + mat_info.getID());

				Recipe.getInstance()
						.GetMaterial()
						.__disable_material_none_brew(
								mat_info.getID(),
								null,
								"sch-disable cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
								tmp_err.error_code);
			}

		} else if (__override.contains("all")) {
			if (__break_mode.contains("no-return")) {
				LogMachine.getInstance().AddLog(
						"SCH-ERR",
						"no-return mat-id = " + mat_info.getID()
								+ " no return");
				Recipe.getInstance()
						.GetMaterial()
						.__override_disable_material_none_brew(
								mat_info.getID(),
								null,
								"no-return cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
										tmp_err.error_code);

				Recipe.getInstance()
						.GetMaterial()
						.__disable_material_none_brew(
								mat_info.getID(),
								null,
								"no-return cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
										tmp_err.error_code);
				DeviceManager.getInstance().StatusLog(
						"B" + mat_info.getID() + ":AWAYa");
			} else {
				LogMachine.getInstance().AddLog(
						"SCH-ERR",
						"Sch-err disable mat-id = " + mat_info.getID());

				Recipe.getInstance()
						.GetMaterial()
						.__override_disable_material_none_brew(
								mat_info.getID(),
								null,
								"sch-disable cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
										tmp_err.error_code);

				Recipe.getInstance()
						.GetMaterial()
						.__disable_material_none_brew(
								mat_info.getID(),
								null,
								"sch-disable cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
										tmp_err.error_code);
				DeviceManager.getInstance().StatusLog(
						"B" + mat_info.getID() + ":TMPa");
			}

		} else if (__override.contains("user")) {
			if (__break_mode.contains("no-return")) {
				LogMachine.getInstance().AddLog(
						"SCH-ERR",
						"no-return mat-id = " + mat_info.getID()
								+ " no return");
				Recipe.getInstance()
						.GetMaterial()
						.__override_disable_material_none_brew(
								mat_info.getID(),
								null,
								"no-return cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
										tmp_err.error_code);
				DeviceManager.getInstance().StatusLog(
						"B" + mat_info.getID() + ":AWAYu");
			} else {
				LogMachine.getInstance().AddLog(
						"SCH-ERR",
						"Sch-err disable mat-id = " + mat_info.getID());

				Recipe.getInstance()
						.GetMaterial()
						.__override_disable_material_none_brew(
								mat_info.getID(),
								null,
								"sch-disable cnt=" + tmp_err.count + " err="
										+ tmp_err.__str,
										tmp_err.error_code);
				DeviceManager.getInstance().StatusLog(
						"B" + mat_info.getID() + ":TMPu");
			}
		}
	}

	/**
	 * Three-move powder test driven by Trick. "start" arms a 6-call countdown; each time it
	 * reaches 0 the next step fires and re-arms it, giving moves 7, 2 and 7, after which the
	 * countdown stays at 0. "end" stops it.
	 */
	public void ProduceTest1(String cmd) {
		if (cmd != null) {
			if (cmd.compareTo("start") == 0) {
				count_down_produce_test1 = 6;
				produce_test1_seq = 0;
				LogMachine.getInstance().AddLog("PDT1", "start");
			} else if (cmd.compareTo("end") == 0) {
				count_down_produce_test1 = 0;
				produce_test1_seq = 0;
				LogMachine.getInstance().AddLog("PDT1", "end");
			} else if (cmd.compareTo("next") == 0) {
				LogMachine.getInstance().AddLog("PDT1",
						"seq=" + produce_test1_seq + " next");
				switch (produce_test1_seq) {
				case 0:
					CoffeeControl.getInstance().PowderMove(7);
					count_down_produce_test1 = 6;
					produce_test1_seq = 1;
					break;
				case 1:
					CoffeeControl.getInstance().PowderMove(2);
					count_down_produce_test1 = 6;
					produce_test1_seq = 2;
					break;
				case 2:
					CoffeeControl.getInstance().PowderMove(7);
					count_down_produce_test1 = 0;
					produce_test1_seq = 0;
					break;
				}
			}
		} else {
			// null comes from Trick. The countdown only moves while the machine is idle (or
			// waiting on a wash by slot) and on the idle page or a page named with
			// catalog_group_recommend, so calls while busy do not count.
			String fn_page = DeviceManager.getInstance().CurrentPage(2);
			if (DeviceManager.getInstance().getMachineState() == MACHINE_STATE.MACHINE_STATE_IDLE
					|| DeviceManager.getInstance().getMachineState() == MACHINE_STATE.MACHINE_STATE_WASH_WAIT_FINNISH_BY_SLOT) {
				if (DeviceManager.getInstance().IsIdlePage()
						|| fn_page.contains("catalog_group_recommend")) {
					if (count_down_produce_test1 > 0) {
						LogMachine.getInstance().LogMon("PDT1",
								"cnt=" + count_down_produce_test1);

						if (--count_down_produce_test1 == 0) {
							ProduceTest1("next");
						}
					}
				}
			}
		}
	}

	/**
	 * OverrideClean(101) runs only when the espresso module is enabled, OverrideClean(1) always
	 * runs, and then PNG files older than 10 days are deleted.
	 */
	private void BigCleaning() {
		if (DeviceManager
				.getInstanceHW()
				.GetModuleByCH(
						HardwareChannel.MAKE_ESPRESSO)
				.Enable) {

			LogMachine.getInstance().LogMon("CFE-CLN",
					"clear ESPRESSO_CHANNEL");

			CoffeeControl.getInstance().OverrideClean(101);
		} else {
			LogMachine.getInstance().AddLog("CFE-CLN",
					"Ignore ESPRESSO_CHANNEL");
		}
		CoffeeControl.getInstance().OverrideClean(1);

		common.sudo("find /mnt/sdcard/*.png -mtime +10 -type f -delete");
		VendingRefill.CleanFile();
	}

	/**
	 * Linear lookup in the current totals that creates a zero entry on a miss, so callers can
	 * increment the result directly; l_err_mat must already be set.
	 */
	private __material_id_save_value __get_mat_id(int mat_id) {
		for (int i = 0; i < l_err_mat.size(); i++) {
			if (l_err_mat.get(i).mat_id == mat_id) {
				return l_err_mat.get(i);
			}
		}

		__material_id_save_value mat_new = new __material_id_save_value();
		mat_new.mat_id = mat_id;
		l_err_mat.add(mat_new);
		return mat_new;
	}

	/**
	 * Events are only stored here; thresholds are checked on the next error pass. With "shift58"
	 * in by and no clear time configured, the event expires about 2 minutes later; adderr-58min
	 * relies on this.
	 */
	public void add_error_code(int mat_id, int error_code, String by) {

		LogMachine.getInstance().AddLog(
				"SCH-ERR",
				"matid=" + mat_id + " Err=" + error_code + " By " + by);

		SCHEDULE_BREAK_WITH_ERROR sch_err = new SCHEDULE_BREAK_WITH_ERROR(
				mat_id, error_code, by);
		if (by.contains("shift58")) {
			sch_err.time_stamp -= (60000 * 58); // - 1 hr + 2 min
		}

		list_break_error.add(sch_err);
	}

	/**
	 * Static entry point that forwards to the instance held by DeviceManager.
	 */
	public static void AddErrorCode(int mat_id, int error_code, String by) {
		DeviceManager.getInstance().getInstanceMC()
				.add_error_code(mat_id, error_code, by);
	}

	/**
	 * argv[0] is not read; the action is argv[1]. Unmatched input returns "FAIL. " followed by the
	 * argument count, for example "FAIL. 5".
	 */
	public String __COMMAND_LINE(String[] argv) {
		String rets = "FAIL. " + argv.length;
		if (argv.length == 4) {
			// adderr <mat> <code>: only codes above 0 are added, and monitor logging is turned on.
			if (0 == argv[1].compareTo("adderr")) {
				int mat_id = RemoteManagement.GetInteger(argv[2], 0);
				int v = RemoteManagement.GetInteger(argv[3], 0);
				if (v > 0) {
					add_error_code(mat_id, v, " cli");
					__log_monitor = true;
					rets = "OK";
				}
			} else if (argv[1].compareTo("add2err") == 0) {
				int err_code = RemoteManagement.GetInteger(argv[2], 0);

				String __break_mode = common
						.get_string_config_from_filename(
								"./cfg/error_code_" + err_code, "break_mode");
				if (__break_mode.length() > 0) {
					int mat_id = common.get_int_config_from_filename(
							"./cfg/error_code_" + err_code, "for-mat-id", 0);
					if (mat_id > 999) {
						AddErrorCode(mat_id, err_code, argv[3]);
						rets = "OK";
					}
				}
			} else if (0 == argv[1].compareTo("adderr-58min")) {
				int mat_id = RemoteManagement.GetInteger(argv[2], 0);
				int v = RemoteManagement.GetInteger(argv[3], 0);
				if (v > 0) {
					add_error_code(mat_id, v, " cli shift58");
					rets = "OK";
				}
			}
		} else if (argv.length == 3) {
			// remove-file <list>: the list file, relative to common.getPath(), names one path per
			// line. Lines containing "*" or a ".." segment are skipped, the rest are removed with
			// rm -f, and then the list file itself is removed. "FAIL" is returned if reading
			// throws.
			if (0 == argv[1].compareTo("remove-file")) {
				File file = new File(common.getPath() + argv[2]);
				if (file.exists() && !hasParentReference(argv[2])) {
					rets = "FAIL";
					try {
						FileInputStream is = new FileInputStream(file);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(is, "UTF-8"));
						String line = reader.readLine();

						LogMachine.getInstance().AddLog("MC-RM",
								"File " + argv[2]);

						while (line != null) {
							Log.v("CLI", line);

							LogMachine.getInstance().AddLog("MC-RM",
									"rm " + line);

							if (line.contains("*") == false) {
								line = line.replace("\r", "");
								line = line.replace("\n", "");
								if (!hasParentReference(line)) {
									common.sudo("rm -f "
											+ shellQuote(common.getPath() + line));
								}
							}

							line = reader.readLine();
						}
						reader.close();
						is.close();

						common.sudo("rm -f " + shellQuote(common.getPath() + argv[2]));

						rets = "OK";
					} catch (Exception ex) {

					}
				}
			}
		} else if (argv.length == 2) {
			if (0 == argv[1].compareTo("t")) {
				if (__log_monitor == true) {
					__log_monitor = false;
				} else {
					__log_monitor = true;
				}

				rets = "OK";
			} else if (0 == argv[1].compareTo("bigc")) {
				BigCleaning();
				rets = "OK";
			} else if (0 == argv[1].compareTo("test-set-1")) {
				BigCleaning();
				ProduceTest1("start");
				rets = "OK";
			}

		}
		return rets;
	}

	/**
	 * Wraps the string in single quotes and turns each ' into '\'' so the shell reads it as one
	 * word; for example, a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * True when any segment, split on / or \, is exactly ".."; for example, "x/../y" gives true,
	 * while "a..b" and "..." give false.
	 */
	private static boolean hasParentReference(String p) {
		for (String part : p.split("[/\\\\]")) {
			if (part.equals("..")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stays on once set; Trick shows how tm_test is used and cleared.
	 */
	public void SetTest(String tm) {
		SetTest = true;
		tm_test = tm;
		Log.v("SDU", "SetTest time = " + tm);
	}
  
	/**
	 * Daily "HH:mm:ss" at which Trick starts a ticket check; empty until the boot step computes
	 * it.
	 */
	private String time_to_tick = "";
	/**
	 * Command built by StartTicket and run by Trick when get_trick_task_id is -2.
	 */
	private String download_ticket_cmd = "";
	private int TicketCurrentID = 0;
	
	/**
	 * Queues the download of ticket id+1 into tmp_file for Trick to run, then recomputes the daily
	 * ticket time from the station id; an exception there keeps the old time.
	 */
	private void StartTicket() {
		TicketCurrentID = common.LoadKeyInt("/cfg/ticket_current_id");

		LogMachine.getInstance()
				.AddLog("TICKET", "Current ticket=" + TicketCurrentID);

		// The report line shows "???" until the time is recomputed below.
		MachineReport.SetReportLine(0, "ticket=" + TicketCurrentID
				+ ",time-to-trick=???");
		xVar.getInstance().AddVarInt("TICKET_ID", TicketCurrentID);

		download_ticket_cmd = DeviceManager
				.GetCommandForDownload("/ticket/ticket_" + (TicketCurrentID + 1)
						+ ".json", tmp_file);
		Log.v("SDU", "Next ticket " + download_ticket_cmd);
		common.WriteFile("/log/ticket_cmd", download_ticket_cmd);
		// Trick launches the download on its next call.
		get_trick_task_id = -2;

		try {
			int diff_value = 0;
			int staion_id = DeviceManager.getInstance().getInstanceSetting()
					.getStationIDInt();
			Log.v("SDU", "station_id=" + staion_id);
			if (staion_id >= 182000) {
				diff_value = staion_id - 182000;
			} else if (staion_id >= 172000) {
				diff_value = staion_id - 172000;
			} else if (staion_id >= 33100) {
				diff_value = staion_id - 33100;
			}
			time_to_tick = CalTimeToTick2(diff_value);

			MachineReport.SetReportLine(0, "ticket=" + TicketCurrentID
					+ ",time-to-trick=" + time_to_tick);
		} catch (Exception ex) {

		}

	}

	/**
	 * Returns today's midnight plus diff_value seconds as "HH:mm:ss"; for example, 3725 gives
	 * "01:02:05". Parse errors return "--:--:--".
	 */
	private String CalTimeToTick(int diff_value) {
		try {
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			SimpleDateFormat sdf_t = new SimpleDateFormat("HH:mm:ss");

			String date_now = sdf.format(date);
			Log.v("SDU", "Base time = " + date_now + " diff=" + diff_value);
			date_now = date_now + " 00:00:00";

			Date current = sdf_format.parse(date_now);
			long time_curr = current.getTime();
			Log.v("SDU", "current = " + current);
			time_curr += (diff_value * 1000);

			Log.v("SDU", "time_curr = " + time_curr);
			current.setTime(time_curr);
			Log.v("SDU", "Result = " + sdf_format.format(current));
			return sdf_t.format(current);
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("SDU",
					Log.getStackTraceString(ex));
			return "--:--:--";
		}
	}

	/**
	 * Maps a station offset to minutes after 00:01. Offsets above 5000 are reduced by 5000 once,
	 * then minutes = offset*5000/18000 in integer arithmetic. Offset 1234 gives 6,170,000/18,000 =
	 * 342 minutes, which is "05:43:00"; offset 7000 becomes 2000 and gives 555 minutes, which is
	 * "09:16:00".
	 */
	private String CalTimeToTick2(int diff_value) {
		int time_range = 60 * 60 * 5; // 5 hrs in seconds
		if (diff_value > id_range) {
			diff_value -= id_range;
		}

		
		try {
			Date date = Calendar.getInstance().getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
			SimpleDateFormat sdf_t = new SimpleDateFormat("HH:mm:ss");

			String date_now = sdf.format(date);
			date_now = date_now + " 00:01:00";

			Date current = sdf_format.parse(date_now);
			long time_curr = current.getTime();

			// The division happens before the multiply by 60000, so the result is always whole
			// minutes.
			time_curr += (diff_value * id_range)/time_range * 60 * 1000;
			current.setTime(time_curr);
			Log.v("SDU2", diff_value + "=> "
					+ sdf_format.format(current));
			return sdf_t.format(current);
		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("SDU2",
					Log.getStackTraceString(ex));
			return "--:--:--";
		}
	}

	/**
	 * Command-line hooks. "check" reruns the last built download command, "run" starts a ticket
	 * check, "start" replays the boot sequence from 4, and "report" makes the upload fire 40 calls
	 * later. Anything else is a ticket file to run, with a leading "##" stripped.
	 */
	public String SetTestTicket(String tk) {  
		if (0 == tk.compareTo("check")) {
			get_trick_task_id = -2;
			return "OK.";
		} else if (0 == tk.compareTo("run")) {
			StartTicket();
			return "OK.";
		} else if (0 == tk.compareTo("start")) {
			count_down_first_tick_from_boot = 4;
			return "OK.";
		} else if (0 == tk.compareTo("report")) {
			count_up_send_report = 860;
			return "OK.";
		} else if (tk.startsWith("##")) {
			LogMachine.getInstance().LogMon("TICKET",
					"Run file " + tk.substring(2));

			return Run(tk.substring(2), "CLI", true);
		} else {
			LogMachine.getInstance().LogMon("TICKET", "Run file " + tk);
			return Run(tk, "CLI", true);
		}
	}

	/**
	 * Persists the id so the next StartTicket downloads ticket id+1.
	 */
	public void SetTicketID(int id, String by) {
		LogMachine.getInstance().VendingLog("TICKET",
				"SetID=" + id + " by=" + by);
		common.SaveKey("/cfg/ticket_current_id", "" + id);
		TicketCurrentID = id;
	}

	/**
	 * Test hooks. t2, t3 and t4 only log the times CalTimeToTick2 gives; t4 covers 385 offsets
	 * from 1 to 4993 in steps of 13.
	 */
	public String TestSch(String tk) {
		if (0 == tk.compareTo("mem")) {
			check_meminfo = true;
			return "OK.";
		} else if (0 == tk.compareTo("powder")) {
			ProduceTest1("start");
			return "OK.";
		} else if (0 == tk.compareTo("t2")) {
			CalTimeToTick2(1);
			CalTimeToTick2(10);
			CalTimeToTick2(100);
			CalTimeToTick2(4);
			CalTimeToTick2(44);
			CalTimeToTick2(104);
			CalTimeToTick2(120);
			CalTimeToTick2(220);
			CalTimeToTick2(320);
			CalTimeToTick2(420);
			CalTimeToTick2(520);
			CalTimeToTick2(620);
			CalTimeToTick2(720);
			CalTimeToTick2(820);
			return "OK.";
		} else if (0 == tk.compareTo("t3")) {
			CalTimeToTick2(1);
			CalTimeToTick2(10);
			CalTimeToTick2(100);
			CalTimeToTick2(4);
			CalTimeToTick2(44);
			CalTimeToTick2(104);
			CalTimeToTick2(120);
			CalTimeToTick2(220);
			CalTimeToTick2(320);
			CalTimeToTick2(420);
			CalTimeToTick2(520);
			CalTimeToTick2(620);
			CalTimeToTick2(720);
			CalTimeToTick2(820);
			CalTimeToTick2(912);

			CalTimeToTick2(1100);
			CalTimeToTick2(1234);
			CalTimeToTick2(1412);
			CalTimeToTick2(1620);
			CalTimeToTick2(1720);
			CalTimeToTick2(1820);
			CalTimeToTick2(1999);
			return "OK.";
		} else if (0 == tk.compareTo("t4")) {
			for (int i = 1; i <= 5000; i+=13) {
				CalTimeToTick2(i);
			}
			return "OK.";
		}
		return "Error.";
	}

	/**
	 * Reads and parses a ticket file and hands it to EXE, which only queues it, so "OK." means
	 * accepted, not executed. With save_id, an accepted ticket's id is stored unless ticket_mode
	 * is set without "next-script-done" or contains "no-next"; a refused ticket's id is stored
	 * too, so the next check moves past it. Returns "FAIL" for an empty file, a parse failure or
	 * an exception.
	 */
	public String Run(String filename, String by, boolean save_id) {
		LogMachine.getInstance().VendingLog(
				"RUN",
				"file=" + filename + " by=" + by + " save="
						+ save_id);

		String str = common.ReadFile2(filename);
		if (str.length() == 0)
			return "FAIL";

		ticket_data ticket_dat = Load(str);
		if (ticket_dat != null) {
			LogMachine.getInstance().VendingLog(
					"Ticket",
					"Comment=" + ticket_dat.comment + " ID="
							+ TicketCurrentID);
			try {
				if (EXE(ticket_dat) == true) {

					if (save_id) {
						if (ticket_dat.ticket_mode != null) {
							LogMachine.getInstance().AddLog("TICKET",
									"#Mode = " + ticket_dat.ticket_mode);
							if (ticket_dat.ticket_mode.contains("no-next") == true) {

							} else if (ticket_dat.ticket_mode
									.contains("next-script-done") == true) {
								TicketCurrentID = ticket_dat.ticket_id;
							}
						} else {
							TicketCurrentID = ticket_dat.ticket_id;
						}

						common.SaveKey("/cfg/ticket_current_id",
								"" + TicketCurrentID);

						LogMachine.getInstance().AddLog(
								"TICKET",
								"#Update ticket id = " + TicketCurrentID
										+ " exe");
					}

					return "OK.";
				} else {
					if (save_id) {
						TicketCurrentID = ticket_dat.ticket_id;
						common.SaveKey("/cfg/ticket_current_id",
								"" + TicketCurrentID);
						LogMachine.getInstance().AddLog(
								"TICKET",
								"$Update ticket id = " + TicketCurrentID
										+ " Ignore");
					}

					return "Ignore.";
				}
			} catch (Exception ex) {
				LogMachine.getInstance().AddLog("EXCP",
						Log.getStackTraceString(ex));
			}
			return "FAIL";
		} else {
			LogMachine.getInstance().VendingLog("TICKET",
					"Fail load file " + filename);
			return "FAIL";
		}
	}

	/**
	 * Ticket being executed by Trick, or null when none is running.
	 */
	private ticket_data __ticket_data;
	private ticket_data ticket_dat;
	private RETURN_CMD return_from_xml;
	/**
	 * Set by Trick on every call; EXE refuses tickets while it is false.
	 */
	private boolean using_asyn_task = false;
	/**
	 * Download target for ticket checks, run by Trick after the download succeeds.
	 */
	private String tmp_file = "/mnt/sdcard/new_ticket.json";
	private String ticket_startup = "/mnt/sdcard/coffeevending/ticket.json";

	/**
	 * Returns null when Gson throws. The last XML command is cleared either way, so run-wait steps
	 * of the new ticket do not see an old OK or FAIL.
	 */
	private ticket_data Load(String ct) {
		ticket_data ticket_dat = null;
		try {
			GsonBuilder gb = new GsonBuilder();
			Type type = new TypeToken<ticket_data>() {
			}.getType();
			ticket_dat = (ticket_data) gb.create().fromJson(ct, type);
		} catch (Exception ex) {
			Log.v("TICKET", Log.getStackTraceString(ex));
		}
		init_ticket();
		return ticket_dat;
	}

	private void init_ticket() {
		__last_return_cmd = "";
	}

	/**
	 * Accepts a ticket whose StationID is "all", "ALL" or this station's id: it becomes the
	 * current ticket, replacing any still running, and the start delay is reset. A null StationID
	 * throws, which Run reports as FAIL.
	 */
	private boolean EXE(ticket_data tkd) {
		boolean match = false;
		String box_id = DeviceManager.getInstance().getInstanceSetting()
				.getStationID();

		if (tkd != null) {
			LogMachine.getInstance().AddLog("TICKET",
					"EXE " + tkd.box_id + " [" + box_id + "]");

			if (tkd.box_id.compareTo("all") == 0
					|| tkd.box_id.compareTo("ALL") == 0) {
				match = true;
			} else if (tkd.box_id.compareTo(DeviceManager.getInstance()
					.getInstanceSetting().getStationID()) == 0) {
				match = true;
			}

			if (match == true) {
				if (using_asyn_task) {
					__ticket_data = tkd;
					count_delay = 0;
					return true;
				}
			}
		}

		LogMachine.getInstance().AddLog("TICKET", "Execute Fail!");
		return false;
	}

	/**
	 * Id of the task started by a DOWNLOAD or TAR XML command; -1 when there is none.
	 */
	private int __cmd_task_from_xml = -1;
	private final int task_timeout_download_script = 60;
	private final int task_timeout_download_tart = 600;

	/**
	 * Task started by a gr-download step; a new one starts only after the old one has been seen to
	 * finish.
	 */
	private int task_id_download_for_ticket = -1;
	/**
	 * First field of the last XML command; run-wait and run-result look for OK or FAIL in it.
	 */
	private String __last_return_cmd;

	/**
	 * Runs one ticket step and reports how Trick should continue; unknown types give FAIL.
	 */
	private RETURN_CMD execute_list(ticket_list tkl) {
		// vdcmd-wait runs a command and always advances. vdcmd advances only on a reply containing
		// OK and otherwise ends the ticket, whereas vdcmdok fails it instead.
		if (tkl.type.compareTo("vdcmd-wait") == 0) {
			String ret = RemoteManagement.getInstance().processCommand(
					tkl.value);
			LogMachine.getInstance().AddLog("TICKET",
					"vdcmd return [" + ret + "]");
			return RETURN_CMD.CMD_RETURN_VDCMD_1;
		} else if (tkl.type.compareTo("vdcmd") == 0) {
			String ret = RemoteManagement.getInstance().processCommand(
					tkl.value);
			LogMachine.getInstance().AddLog("TICKET",
					"vdcmd return [" + ret + "]");
			if (ret.contains("OK")) {
				return RETURN_CMD.CMD_RETURN_NEXT;
			}

			return RETURN_CMD.CMD_RETURN_END;
		} else if (tkl.type.compareTo("gr-download") == 0) {
			// gr-download: a finished earlier task is cleared first; if one is still running, or
			// the new command does not get an id above 0, the step fails.
			if (task_id_download_for_ticket > 0
					&& DeviceManager.getInstance().CheckTaskDone(
							task_id_download_for_ticket)) {
				DeviceManager.getInstance().ResetTask(
						task_id_download_for_ticket);
				task_id_download_for_ticket = -1;
			}

			if (task_id_download_for_ticket == -1) {
				task_id_download_for_ticket = DeviceManager.getInstance()
						.ExeCmd(tkl.value);

				if (task_id_download_for_ticket > 0) {
					return RETURN_CMD.CMD_RETURN_NEXT;
				}
			}

			return RETURN_CMD.CMD_RETURN_FAIL;
		} else if (tkl.type.compareTo("gr-json-ok") == 0) {
			// These types advance without any check.
			return RETURN_CMD.CMD_RETURN_VDCMD_1;
		} else if (tkl.type.compareTo("less-then") == 0) {
			return RETURN_CMD.CMD_RETURN_VDCMD_1;
		} else if (tkl.type.compareTo("more-then") == 0) {
			return RETURN_CMD.CMD_RETURN_VDCMD_1;
		} else if (tkl.type.compareTo("wait-idle-page") == 0) {
			// wait-idle-page: on the idle page, a value longer than 10 characters is stored as
			// xml_open_0 and SendHBNow is called. Off the idle page, the first call arms a
			// 600-call timeout.
			if (DeviceManager.getInstance().IsIdlePage() == true) {
				if (tkl.value.length() > 10) {
					DeviceManager.getInstance().xml_open_0 = tkl.value;

					__last_cmd = tkl.value;

					DeviceManager.getInstance().SendHBNow();
				}

				return RETURN_CMD.CMD_RETURN_NEXT;
			} else {
				if (tkl.call_flag == false) {
					tkl.call_flag = true;
					__time_out_task = 60 * 10;
				}

				return RETURN_CMD.CMD_RETURN_WAIT;
			}
		} else if (tkl.type.compareTo("run-script") == 0) {
			// run-script: a file over 10 bytes is opened the same way and a 240-call timeout is
			// armed for the waiting step that follows; smaller files fail the ticket.
			long file_size = common.__checkFileSize(tkl.value);
			if (file_size > 10) {
				DeviceManager.getInstance().xml_open_0 = tkl.value;
				DeviceManager.getInstance().SendHBNow();

				__last_cmd = tkl.value;
				__time_out_task = 60 * 4;

				return RETURN_CMD.CMD_RETURN_NEXT;
			} else {
				LogMachine.getInstance().AddLog("TICKET",
						"Script  fail =" + tkl.value + " size=" + file_size);
				return RETURN_CMD.CMD_RETURN_FAIL;
			}
		} else if (tkl.type.compareTo("run-wait") == 0) {
			// run-wait: the timeout comes from the step's timeout key (default 32) and is armed
			// once; FAIL is checked before OK.
			if (tkl.call_flag == false) {
				tkl.call_flag = true;
				__time_out_task = common.get_config_data_int(tkl.value, "timeout", 32);
			}

			if (__last_return_cmd.contains("FAIL")) {
				return RETURN_CMD.CMD_RETURN_FAIL;
			} else if (__last_return_cmd.contains("OK")) {
				return RETURN_CMD.CMD_RETURN_NEXT;
			}

			return RETURN_CMD.CMD_RETURN_WAIT;
		} else if (tkl.type.compareTo("run-result") == 0) {
			// run-result passes unless the last XML command contained FAIL, so no reply at all
			// also passes.
			LogMachine.getInstance().LogMon("SDU",
					"run-result = " + __last_return_cmd);

			if (__last_return_cmd.contains("FAIL")) {
				return RETURN_CMD.CMD_RETURN_FAIL;
			}

			return RETURN_CMD.CMD_RETURN_NEXT;
		} else if (tkl.type.compareTo("download-wait") == 0) {

			// download-wait: download-script leaves the timeout at -1, so it is armed here
			// (default 13). DONE is returned whenever the task finishes, whatever its return code,
			// which is kept in __task_cmd_return.
			if (__time_out_task == -1) {
				int v = common.get_config_data_int(tkl.value, "timeout", 13);
				__time_out_task = v;

				LogMachine.getInstance().LogMon(
						"SDU",
						"task cmd = " + task_cmd_download + " timeout = " + v);
			}

			LogMachine.getInstance().LogMon(
					"SDU",
					"task cmd = " + __task_cmd_download + " ret="
							+ __task_cmd_return);
			if (__task_cmd_download > 0) {
				if (DeviceManager.getInstance().CheckTaskDone(
						__task_cmd_download)) {
					__task_cmd_return = DeviceManager.getInstance()
							.GetTaskReturnCode(__task_cmd_download);

					DeviceManager.getInstance().ResetTask(__task_cmd_download);
					__task_cmd_download = -1;

					return RETURN_CMD.CMD_RETURN_DONE;
				}
			}

			return RETURN_CMD.CMD_RETURN_WAIT;
		} else if (tkl.type.compareTo("download-script") == 0) {
			// download-script expects "source,destination", for example "a.zip,/tmp/a.zip"; any
			// other number of parts fails the step. The download starts here, and a later
			// download-wait step waits for it.
			String[] parts = tkl.value.split(",");
			if (parts.length == 2) {
				String cmd = DeviceManager.GetCommandForDownload(parts[0],
						parts[1]);

				__last_cmd = cmd;
				__time_out_task = -1;
				__task_cmd_return = -1;

				__task_cmd_download = DeviceManager.getInstance().ExeCmd(cmd);
				if (__task_cmd_download < 0) {
					LogMachine.getInstance().AddLog("TICKET",
							"Download  fail =" + cmd);
					return RETURN_CMD.CMD_RETURN_FAIL;
				}

				LogMachine.getInstance().AddLog(
						"TICKET",
						"Next=" + __task_cmd_download);

				return RETURN_CMD.CMD_RETURN_NEXT;
			} else {
				LogMachine.getInstance().AddLog("TICKET",
						"value=" + tkl.value);
				return RETURN_CMD.CMD_RETURN_FAIL;
			}
		} else if (tkl.type.compareTo("vdcmdok") == 0) {
			String ret = RemoteManagement.getInstance().processCommand(
					tkl.value);
			LogMachine.getInstance().AddLog("TICKET",
					"vdcmd return [" + ret + "]");
			if (ret.contains("OK")) {
				return RETURN_CMD.CMD_RETURN_VD_OK;
			}

			return RETURN_CMD.CMD_RETURN_FAIL;
		} else if (tkl.type.compareTo("download") == 0) {
			// download and grcheck advance without doing anything else.
			LogMachine.getInstance().AddLog("TICKET",
					"vdcmd return [" + tkl.param + "]");
			return RETURN_CMD.CMD_RETURN_VD_OK;
		} else if (tkl.type.compareTo("grcheck") == 0) {

			return RETURN_CMD.CMD_RETURN_VD_OK;
		} else {
			return RETURN_CMD.CMD_RETURN_FAIL;
		}
	}

	/**
	 * Entry point for commands from running scripts. Only 4-field input is handled, and parts[0]
	 * selects the action. Because parts[0] is always stored first, every command, even
	 * get-last-result, which does nothing else, replaces what run-wait and run-result see.
	 */
	public void CallCMDFromXML(String[] parts) {
		if (parts.length == 4) {
			LogMachine.getInstance().AddLog(
					"CMD!",
					parts[0] + " " + parts[1] + " " + parts[2] + " "
							+ parts[3]);

			__last_return_cmd = parts[0];
			if (0 == __last_return_cmd.compareTo("DOWNLOAD")) {
				// DOWNLOAD and TAR start a task that Trick then reports through CMD_TASK_STATUS
				// and CMD_RETURN.
				CMD_DOWNLOAD(parts[2], parts[3]);
			} else if (0 == __last_return_cmd.compareTo("TAR")) {
				CMD_TAR(parts[2], parts[3]);
			} else if (0 == __last_return_cmd.compareTo("VDCMD")) {
				VD_CMD(parts[2]);
			} else if (0 == __last_return_cmd.compareTo("RESET_TASK")) {

				// Stops that reporting in Trick by forgetting the task id.
				DeviceManager.getInstance().ResetTask(__cmd_task_from_xml);
				if (__ticket_data != null) {
					LogMachine.getInstance().AddLog(
							"TICKET",
							"[" + __ticket_data.exe_index + "]DONE");
				}

				__cmd_task_from_xml = -1;
			} else if (0 == __last_return_cmd.compareTo("TICKET")) {
				// Only saves the id already held in memory; it does not advance it.
				if (parts[2].compareTo("NEXT") == 0) {
					common.SaveKey("/cfg/ticket_current_id", "" + TicketCurrentID);
					LogMachine.getInstance().AddLog("TICKET",
							"#Update by xml ticket id = " + TicketCurrentID);
				}
			} else if (0 == __last_return_cmd.compareTo("ui-load-playlist")) {

				DeviceManager.getInstance().animation_brewing
						.ExportVarPlayAnimation(parts[2], false);

			} else if (0 == __last_return_cmd.compareTo("prepar-cup-from-order")) {
				// The cup is prepared only when both feature flags are on, the machine is not
				// brewing and a current recipe exists.
				if (DeviceManager.enable_process_arm == true) {
					if (DeviceManager.enable_fast_prepare_cup == true) {
						if (DeviceManager.getInstance().getMachineState() != MACHINE_STATE.MACHINE_STATE_BREW_MODE_3_BREWING) {
							if (CoffeeControl.getInstance()
									.GetCurrentRecipeToMake() != null) {
								DeviceManager
										.getInstance()
										.SetMachineState(
												MACHINE_STATE.MACHINE_STATE_RUN_PRAPAR_BREW_CUP_WITH_CURRENT_ORDER,
												"xml cmd");

								if (__test_slow_cup_on == true) {
									__test_slow_cup_on = false;
								}
							}
						}
					}
				}
			} else if (0 == __last_return_cmd.compareTo("send-error-code")) {
				// parts[1] holds the code, or 320 if it does not parse; the normal code is never
				// raised.
				int error_code = RemoteManagement.GetInteger(parts[1], 320);

				if (error_code != MACHINE_ERROR_CODE.MACHINE_NORMAL_E
						.GetNumberSend()) {
					backEndService
							.getInstance()
							.GetErrorCodeByInt(error_code)
							.OnEvent(true, " cmd");
				}

			} else if (0 == __last_return_cmd.compareTo("straw-alert-disable")) {
				// Disables the item after MaterialID_STRAW with parts[2] as the reason, then
				// rewrites ../export.json. lid-alert-disable does the same for the item after
				// MaterialID_LID, but only when lid_ignore_falling_timeout returns true.
				Recipe.getInstance()
						.GetMaterial()
						.__disable_material_none_brew(Material.MaterialID_STRAW + 1, null, parts[2], 1231);

				String export_str = DeviceManager.getInstance().export_all_brew_vending();
				common.WriteFile("../export.json", export_str);
			} else if (0 == __last_return_cmd.compareTo("lid-alert-disable") ) {
				
				if ( CoffeeControl.getInstance().lid_ignore_falling_timeout() ){
					Recipe.getInstance()
							.GetMaterial()
							.__disable_material_none_brew(Material.MaterialID_LID + 1, null, parts[2], 1343);					
					
					
					String export_str = DeviceManager.getInstance().export_all_brew_vending();
					common.WriteFile("../export.json", export_str);
				}
			} else if (0 == __last_return_cmd.compareTo("straw-alert")) {
				// Re-enables the same straw item, sets its status to the
				// MACHINE_BREW_THAI_REPORT_STRAW_PROBLEM code and rewrites the export.
				Recipe.getInstance().GetMaterial()
						.__enable_material_none_brew(Material.MaterialID_STRAW + 1, null, parts[2]);
			
				Recipe.getInstance()
						.GetMaterial()
						.__set_status_material_none_brew(Material.MaterialID_STRAW + 1, parts[2], 
								MACHINE_ERROR_CODE.MACHINE_BREW_THAI_REPORT_STRAW_PROBLEM.GetNumberSend());
				
				String export_str = DeviceManager.getInstance().export_all_brew_vending();
				common.WriteFile("../export.json", export_str);
			} else if (0 == __last_return_cmd.compareTo("next-order-to-make")) {
				if ( DeviceManager.enable_make_continues_from_xml ){
					have_order_to_make = true;
					LogMachine.getInstance().AddLog("XML-CMD",
							"order2make=" + parts[2]);
				}
            } else if (0 == __last_return_cmd.compareTo("clear-stock-data")) {
            	if ( DeviceManager.enable_make_continues_from_xml ){
            		DeviceManager.getInstance().ExportRecordData_Initial(1115, "clear-stock-data");
					LogMachine.getInstance().AddLog("XML-CMD",
							"ExportRecordData_Initial");
            	}
            	
			} else if (0 == __last_return_cmd.compareTo("prapre_arm")) {
				LogMachine.getInstance().AddLog("XML-CMD", "prapre_arm");
				CoffeeControl.getInstance().PreparArm();
			} else if (0 == __last_return_cmd.compareTo("statement")) {
				// statement: parts[2] holds config text whose ProductCodeCheck key names a
				// product. CupRemain is 101 for an unknown product and 99 when stock calculation
				// is off; MenuReady is left unchanged for an unknown product.
				String v = common.get_config_data(parts[2], "ProductCodeCheck");
				String var_name = "MenuReady";

				recipes rp = Recipe.getInstance()
						.getDataWithProductCode(v);
				
				if ( DeviceManager.enable_stock_calculate_for_order ){
					if (rp == null) {
						xVar.getInstance().AddVarInt("CupRemain", 101);
					} else {
						xVar.getInstance().AddVarInt("CupRemain",
								rp.RemainingCups);
					}
				}else{
					xVar.getInstance().AddVarInt("CupRemain", 99);
				}				
				

				if (rp != null) {
					if (Recipe.__menu_disable(rp) == true) {
						LogMachine.getInstance().AddLog("XML-CMD", " v= " + v
								+ " NO");
						xVar.getInstance().AddVar(var_name, "NO");
					} else {
						LogMachine.getInstance().AddLog("XML-CMD", " v= " + v
								+ " YES");
						xVar.getInstance().AddVar(var_name, "YES");
					}
				} else {
					LogMachine.getInstance().AddLog("XML-CMD", " v= " + v
							+ " null");
				}
			} else if (0 == __last_return_cmd.compareTo("get-last-result")) {

			} else if (0 == __last_return_cmd.compareTo("invoke-discount-50")) {
				if (DeviceManager.enable_discount_50) {
					try {
						// Logs only when the state changes; the multiplier is set on every call.
						if (action_discount_enable == false) {
							LogMachine.getInstance().AddLog("SCH-DIS50",
									"TO enable ");
						}

						action_discount_percent_multiply = 0.5f;

						action_discount_enable = true;
					} catch (Exception ex) {
						Log.v("DiscountEXCP",
								"DiscountError: " + ex.getMessage());
					}
				}
			} else if (0 == __last_return_cmd.compareTo("invoke-discount-disable")) {
				if (DeviceManager.enable_discount_50) {
					try {
						if (action_discount_enable) {
							LogMachine.getInstance().AddLog("SCH-DIS50",
									"To disable ");
						}

						action_discount_percent_multiply = 1.0f;

						action_discount_enable = false;
					} catch (Exception ex) {
						Log.v("DiscountEXCP",
								"DiscountError: " + ex.getMessage());
					}
				}
			}

		}
	}

	/**
	 * Status is set to GOT with CMD_RETURN -1 before the task starts, so a script reading them
	 * never sees the previous task's result.
	 */
	private void CMD_DOWNLOAD(String src, String des) {
		String cmd = DeviceManager.GetCommandForDownload(src, des);
		xVar.getInstance().AddVar("CMD_TASK_STATUS", "GOT");
		xVar.getInstance().AddVarInt("CMD_RETURN", -1);
		__cmd_task_from_xml = DeviceManager.getInstance().ExeCmd(cmd);
	}

	private void CMD_TAR(String src, String des) {
		String cmd = DeviceManager.getCommandForTar(src, des);
		xVar.getInstance().AddVar("CMD_TASK_STATUS", "GOT");
		xVar.getInstance().AddVarInt("CMD_RETURN", -1);
		__cmd_task_from_xml = DeviceManager.getInstance().ExeCmd(cmd);
	}

	private void VD_CMD(String str) {
		String ret = RemoteManagement.getInstance().processCommand(str);
		LogMachine.getInstance().AddLog("TICKET",
				"VDCMD return [" + ret + "]");

	}

	/**
	 * Set by next-order-to-make when orders may be made continuously from XML.
	 */
	public boolean have_order_to_make;

	/**
	 * Cleared by the first prepar-cup-from-order that changes the machine state.
	 */
	private boolean __test_slow_cup_on = true;

	public void IdleGuaranteeProcess() {
	}

	/**
	 * Parses the number between "Free RAM:" and the next "K " in the dump, removing commas. For
	 * example, "Free RAM: 215,432K " gives 215432, which is below 230000, so a reboot at the next
	 * idle is requested and need_reboot gets "2"; below 190000 it gets "1". memfree stays 0 if the
	 * text is not found and is only shown on monitor slot 39.
	 */
	public void CheckMemInfo() {
		request_reboot_immediately = false;
		request_next_reboot = false;

		try {
			long memfree = 0;

			String cont = common.ReadFile2("/mnt/sdcard/mem.info");
			int idx = cont.indexOf("Free RAM:");
			if (idx > 0) {
				String rest = cont.substring(idx + 9);
				idx = rest.indexOf("K ");

				if (idx > 0) {
					String memText = rest.substring(0, idx);
					memText = memText.replace(",", "");
					memText = memText.trim();

					memfree = RemoteManagement.GetLong(memText, -1);

					LogMachine.getInstance().AddLog("MEM", "Free=" + memfree);

					if (memfree < 190000) {
						request_reboot_immediately = true;
						common.WriteFile("./need_reboot", "1");
						DeviceManager.getInstance().set_need_reboot_when_ide(" memory full!!!");
					} else if (memfree < 230000) {
						request_next_reboot = true;
						common.WriteFile("./need_reboot", "2");
						DeviceManager.getInstance().set_need_reboot_when_ide(" memory full!");
					}
				}
			}
			LogMachine.getInstance().SetMonitor(
					39,
					"Mem=" + memfree + " ["
							+ request_reboot_immediately + "]["
							+ request_next_reboot + "]");

		} catch (Exception ex) {
			LogMachine.getInstance().AddLog("EXCP",
					Log.getStackTraceString(ex));
		}
	}

	private boolean request_reboot_immediately = false;
	private boolean request_next_reboot = false;

	/**
	 * Persisted counter shared with save_reboot_count and trick_count_reboot.
	 */
	public static void reset_reboot_count() {
		common.SaveKey(file_name_count_reboot, "0");
	}

	public static void save_reboot_count(int v) {
		common.SaveKey(file_name_count_reboot, "" + v);
	}

	private boolean reboot_count = false;

	/**
	 * Called once per 03:01 by Trick. For example, a stored 4 becomes 5, which resets the counter
	 * to 0 and requests a reboot when idle, while a stored 2 is saved as 3.
	 */
	public void trick_count_reboot() {
		int v = common.LoadKeyInt(file_name_count_reboot, 0) + 1;
		LogMachine.getInstance().AddLog("REBOOT", "cnt=" + v);

		if (v >= 5) {
			reset_reboot_count();
			DeviceManager.getInstance().set_need_reboot_when_ide(" reboot cnt=5");
		} else {
			save_reboot_count(v);
		}
	}

	/**
	 * Filled up to index 47 by the constructor.
	 */
	private String[] timeClean = new String[100];
	private boolean[] timeCleanDoing = new boolean[100];
	/**
	 * Edge flag so the 04:00 cleaning runs once per day.
	 */
	private boolean trick_clean;

	private boolean do_delete;
}
