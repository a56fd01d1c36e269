/*
 * Answers frames from a microcontroller during a firmware update, choosing the action from the
 * first byte of each frame. The payload is parsed by mtr_ctrl_upfw_proto into small holder
 * objects, and replies are packed into an upfw_proto_buf_t and passed to dlp_send. State lives in
 * the SerialMgr: the last frame type, the board version, the in-app and goto-boot flags, the
 * requested line, the S19 status and the S19 buffer of firmware lines. A board info report decides
 * whether to echo the board's version or answer -1/-1. Line requests are then served from the S19
 * buffer, and a done request removes the file and may reboot.
 */
package com.tordenia.forthlib.Communication;

import android.util.Log;

import com.tordenia.forthlib.Hardware.SerialMgr;
import com.tordenia.forthlib.Hardware.buff_s19_manage;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.common;

import java.util.Arrays;

public abstract class mtr_ctrl_upfw_service extends dlp {

	/**
	 * Gates only the Log.v output; LogMachine entries are written whatever its value.
	 */
	private boolean debug			= true;
	private StringBuilder sb;

	public mtr_ctrl_upfw_service() {
		//Constructor
	}

	@Override
	public void dlp_rx_callback_process(SerialMgr s_mgr, byte[] buff, int len) {
		// Every holder is created fresh on each callback, so no parsed value carries over between
		// frames.
		mtr_ctrl_upfw_proto upp = new mtr_ctrl_upfw_proto();
		upfw_proto_app_ver_t 		buff_b_info = new upfw_proto_app_ver_t();
		upfw_proto_app_ver_t 		b_report_info_resp = new upfw_proto_app_ver_t();
		upfw_proto_num_dataline_t 	buff_req_dataline = new upfw_proto_num_dataline_t();
		upfw_proto_dataline_t 		buff_resp_dataline = new upfw_proto_dataline_t();
		upfw_proto_buf_t buff_tx = new upfw_proto_buf_t();
		buff_s19_manage buff_s19 = s_mgr.buff_s19_mgr;

		if(debug)	Log.v("MCU", ": rx cb" + buff[0] + "\r\n");
		// The stage is recorded before the switch, so unknown frame types also update it.
		s_mgr.dlp_proto_stage = buff[0];

		LogMachine.getInstance().LogDataMonitor("MCU", "rx cb " + buff[0]);

		switch(buff[0]) {
			case 5: //reset response
				if(debug)	Log.v("MCU", ": _RES_RESET_ \r\n");
				LogMachine.getInstance().LogDataMonitor("MCU", ": _RES_RESET_");
				break;

			case 2: //board info report request
				//Receive boad info report
				buff = Arrays.copyOfRange(buff, 1, len);
				upp.upfw_proto_req_report_board_info_parse(buff, buff_b_info);

				if(debug)	Log.v("MCU", ": " + s_mgr.get_machine_type() + " _REQ_REPORT_BOARD_INFO_ " + buff_s19.s19_buffer.version + "\r\n");
				sb = new StringBuilder();

				sb.append(String.format("\t\t\tapp %02d.%02d\r\n",
						buff_b_info.major_app_ver, buff_b_info.minor_app_ver));

				//Info to machine state
				s_mgr.SetVersion(buff_b_info.major_app_ver, buff_b_info.minor_app_ver);

				LogMachine.getInstance().LogDataMonitor("MCU", "BDINFO " +  String.format("\t\t\tapp %02d.%02d\r\n",
						buff_b_info.major_app_ver, buff_b_info.minor_app_ver));

				if(debug)	Log.v("MCU", ": " + sb.toString());

				byte app_report_major=0;
				byte app_report_minor=0;

				//Check version firmware and restart machine if necessary for app to bootloader jump

				byte fw_major=(byte)s_mgr.FileVersionMajorCineplex;
				// Both file versions are cast to byte, so only their low 8 bits are compared with
				// the reported bytes; a file major of 258 compares equal to a reported 2.
				byte fw_minor=(byte) s_mgr.FileVersionMinorityReport;
				boolean BuffOK = buff_s19.s19_buffer.flag_read_s19_ok;
				// The S19 read result is copied into the manager before any reply is chosen.
				s_mgr.s19_status = BuffOK;

				LogMachine.getInstance().AddLog("OTA", s_mgr.get_machine_type() + "Major=[" + fw_major + " <> " + buff_b_info.major_app_ver +  " ] Minor=[" + fw_minor + "<>" + buff_b_info.minor_app_ver +  "] [" + buff_s19.s19_buffer.flag_read_s19_ok + "|" + s_mgr.firmware_ready_ota_enable + "|" + s_mgr.override_upgrade_enable + "]");


				if(debug)	Log.v("MCU",  s_mgr.get_machine_type() + "  Major=[" + fw_major + " <> " + buff_b_info.major_app_ver +  " ] Minor=[" + fw_minor + "<>" + buff_b_info.minor_app_ver +  "] [" + buff_s19.s19_buffer.flag_read_s19_ok + "|" + s_mgr.firmware_ready_ota_enable +  "]");



				// Reply rule: no readable S19 echoes the board version; S19 without OTA enabled,
				// override, or any version mismatch answers -1/-1 with in-app false; only a
				// matching version with OTA enabled echoes the version and sets goto-boot true.
				if(BuffOK) {


					if(s_mgr.firmware_ready_ota_enable){

						if(s_mgr.override_upgrade_enable){
							//Force upgrade regardless of the reported version
							s_mgr.SetInApp(false);
							s_mgr.set_goto_boot(false);
							s_mgr.SetInApp(false);
							app_report_major= -1;
							app_report_minor= -1;
							LogMachine.getInstance().AddLog("OTA", "TYPE=" + s_mgr.get_machine_type() + " Override firmware");
							// Cleared after one use, so the next report goes back to the normal
							// version comparison.
							s_mgr.override_upgrade_enable=false;

						} else {
							//If need restart for jump to boot, forced restar app for jump to boot
							if((fw_major != buff_b_info.major_app_ver) || (fw_minor != buff_b_info.minor_app_ver)) {
								if(debug)	Log.v("MCU", "TYPE=" + s_mgr.get_machine_type() + " Fw version !!!.");
								LogMachine.getInstance().LogDataMonitor("MCU", "TYPE=" + s_mgr.get_machine_type() + "Override Fw version !!!.");
								app_report_major= -1;
								app_report_minor= -1;
								s_mgr.SetInApp(false);
								s_mgr.set_goto_boot(false);

							}else {
								if(debug)	Log.v("OTA", "TYPE=" + s_mgr.get_machine_type() + " No need");
								if(debug)	Log.v("MCU", "TYPE=" + s_mgr.get_machine_type() + " Goto boot");
								s_mgr.set_goto_boot(true);
								s_mgr.SetInApp(true);
								LogMachine.getInstance().LogDataMonitor("MCU", "TYPE=" + s_mgr.get_machine_type() + " Goto boot.");
								app_report_major= buff_b_info.major_app_ver;
								app_report_minor= buff_b_info.minor_app_ver;
							}
						}


					} else {
						s_mgr.SetInApp(false);
						app_report_major= -1;
						app_report_minor= -1;
					}
				}
				else {
					app_report_major= buff_b_info.major_app_ver;
					app_report_minor= buff_b_info.minor_app_ver;
					s_mgr.SetInApp(true);
				}




				// The reply reuses the board-info layout, carrying either the echoed version or -1
				// in both bytes.
				b_report_info_resp.major_app_ver =app_report_major;
				b_report_info_resp.minor_app_ver =app_report_minor;

				upp.upfw_proto_resp_report_board_info_pack(b_report_info_resp, buff_tx);
				dlp_send(s_mgr, buff_tx.raw, buff_tx.len);
				if(debug)	Log.v("MCU", s_mgr.get_machine_type() + ":Resp to MCU:\r\n");
				sb = new StringBuilder();

				// %02X prints a byte of -1 as FF, so a forced reply logs as FFFF.
				sb.append(String.format("\t\t\tapp %02X%02X\r\n", b_report_info_resp.major_app_ver, b_report_info_resp.minor_app_ver));
				if(debug)	Log.v("MCU", s_mgr.get_machine_type() + ":"+ sb.toString() + " data " +  common.byteArrayToHex(buff_tx.raw, buff_tx.len));
				break;

			case 16: //firmware line request
			    //Send line fw requested
				buff = Arrays.copyOfRange(buff, 1, len);
				upp.upfw_proto_req_dataline_parse(buff, buff_req_dataline);
				short req_num_line;
				sb = new StringBuilder();

				if(debug)	Log.v("MCU", s_mgr.get_machine_type() + "|" + sb.append(String.format("MCU: _REQ_FIRMWARE_LINE_, %d, ", buff_req_dataline.num_line)).toString());
				LogMachine.getInstance().LogDataMonitor("MCU", s_mgr.get_machine_type() + "|" + String.format("MCU: _REQ_FIRMWARE_LINE_, %d, ", buff_req_dataline.num_line).toString());
				// The requested line is also stored in the manager, even when it cannot be served.
				req_num_line = buff_req_dataline.num_line;

				s_mgr.line_number = req_num_line;

				// A line is sent only when the S19 was read and the index is below the line count;
				// otherwise nothing is sent and only the cause is logged.
				if((req_num_line < buff_s19.s19_buffer.firmware_data_line.size()) &&
				    (buff_s19.s19_buffer.flag_read_s19_ok )) {
					buff_resp_dataline.num_line = req_num_line;
					// The length passed to the packer is the line's character count, while data_fw
					// is replaced with that line's bytes.
					short len_s19_dataline = (short) buff_s19.s19_buffer.firmware_data_line.get(req_num_line).length();
					buff_resp_dataline.data_fw = buff_s19.s19_buffer.firmware_data_line.get(req_num_line).getBytes();
					upp.upfw_proto_resp_dataline_pack(buff_resp_dataline, len_s19_dataline, buff_tx);
					dlp_send(s_mgr, buff_tx.raw, buff_tx.len);
					if(debug)	Log.v("MCU", ":OK\r\n");
					LogMachine.getInstance().LogDataMonitor("MCU", s_mgr.get_machine_type() + "| OK");

				} else {
					// The log separates a missing S19 buffer from a line index past the end.
					if(!buff_s19.s19_buffer.flag_read_s19_ok){
						LogMachine.getInstance().LogDataMonitor("MCU", s_mgr.get_machine_type() + "| ERROR line " + buff_req_dataline.num_line  + " | Fail");
						if(debug)	Log.v("MCU", ": Error, No Read S19 Buffer\r\n");
					}


					else {
						LogMachine.getInstance().LogDataMonitor("MCU", s_mgr.get_machine_type() + "| ERROR line " + buff_req_dataline.num_line  + " | OK");
						if(debug)	Log.v("MCU", ": Error, Line Out Of Length!!!\r\n");
					}
				}
				break;

			case 19: //firmware done request
				// The done reply goes out before any file removal or reboot.
				upp.upfw_proto_resp_firmware_done_pack(buff_tx);
				dlp_send(s_mgr, buff_tx.raw, buff_tx.len);
				LogMachine.getInstance().LogDataMonitor("MCU", "_REQ_FIRMWARE_DONE_");

				//Remove file local

					if(debug)	Log.v("MCU", ": _REQ_FIRMWARE_DONE_\r\n");

				// With OTA enabled, the upgrade file is removed and a reboot is requested;
				// otherwise only RemoveFile runs.
				if(s_mgr.firmware_ready_ota_enable){
					Log.v("MCU", ": No remove file!!! : RemoveFileNeedUupgrade\r\n");
					s_mgr.RemoveFileNeedUupgrade();
					LogMachine.getInstance().LogDataMonitor("MCU", "RemoveFileNeedUupgrade1");
					s_mgr.SendReboot("firmware_ready_ota_enable");
					} else {
					LogMachine.getInstance().LogDataMonitor("MCU", "RemoveFileNeedUupgrade2");
					s_mgr.RemoveFile();
				}

				// Both branches end with the manager marked in-app.
				s_mgr.SetInApp(true);


				break;

			default:
				LogMachine.getInstance().LogDataMonitor("MCU", "Unknow " + buff[0]);

				break;
		}

	}

}
