package com.tordenia.forthlib;

import android.util.Log;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

/*
 * Control board parser
 */
public class CoffeeControl implements ParserCallback.SerialReturn {

	private SerialMgr serial_mgr = null;

    /**
     * Most senders below act only in this mode; under BREWING_MODE_ORIGINAL_CHINA they send
     * nothing.
     */
    private BREWING_MODE_ENUM brewing_mode = BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH;
	public  enum BREWING_MODE_ENUM {
        BREWING_MODE_ORIGINAL_CHINA,		// เครื่อง original
        BREWING_MODE_DLP_SW_FORTH,
	}

	public enum FLOW_CHECK_E {
		FLOW_CHECK_COLD_WATER,
		FLOW_CHECK_HOT_WATER,
		FLOW_CHECK_HOT_ESPRESSO,
		FLOW_CHECK_HOT_CLEAN_WATER
	}



	private int brew_command = 6 ;
	private int brew_command_byte = 7;
	private boolean tid_cmd_enable=false;


	private int count_down_led_door_lid = 0;


    private int dat_6B_lid_count_down = 0;
	private byte dat_6B_lid[] = null;

	private byte dat_6D[] = null;
	private int  count_down_6D = 0;

	private byte[] dat_6B_cup_fall = null;
	private int  count_down_6B_cup_fall = 0;
	private int  retry_count_6B_cup_fall;

	public String LastLidErrorMessage = "";


	private boolean lid_retry_by_cmd = false;


	private byte dat_a2[] = null;
	private int  dat_a2_count_down = 2;


	private byte dat_80[] = null;
	private int  dat_len_80 = 0;
	private int  retry_80 = 0;

	private byte dat_BB[] = null;
	private int  dat_len_BB = 0;
	private int  retry_BB = 0;

    /**
     * One flag per bit of the self-test mask. Each is persisted as /cfg/self_test_flag_<index>.
     */
    public boolean self_test_flag[] = {false, false, false,false, false, false, false,false};

	public boolean have_lid2 = false;
	private boolean flow_recovery_turn_on = false;
	private boolean have_get_version;
	public boolean DoorLidIsClose;
	public boolean have_lid_at_door;
	private boolean selt_test_req;

	private int __channel_lid_last_pay;

    public byte byte_dat_22=0;

	private DataTransferSch datatrans;

	private int current_loop_cup_count;
	private int current_loop_lid_count;
	private int expect_loop_lid_count;
	private int expect_loop_cup_count;
	private boolean is_cup_test_result_success;
	private boolean is_cup_test_result_fail;
	private boolean is_lid_test_result_success;
	private boolean is_lid_test_result_fail;

	private int[] flow_test_result;

	private int count_down_timeout_lid_sensor_detect;
	private boolean auto_close_from_lid;
	private int count_down_take_lid_and_straw;



	public void OpenDoorLibAway() {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			// 255 in dat[2] is the same raw special value that OpenDoorLib passes through
			// unscaled. The buffer is kept for three retry rounds.
			byte dat[] = new byte[brew_command_byte];
			dat[0] = (byte) 'k';
			dat[1] = (byte) 0x06;
			dat[2] = (byte) 255;
			dat[3] = 0x00;

			if ( tid_cmd_enable) {
                NextTID("DCUPOPEN");
                dat[6] = (byte) getTID();
            }

			dat_6B_lid = dat;
			dat_6B_lid_count_down = 3;

			Log.v("CFE-CTL-TH", "NEW: Door Lid open for away!");

            LogMachine.getInstance().AddLog("CFE-CTL-TH", "NEW: Door Lid open for away!");

			if ( DeviceManager.getInstance().isSimHardward() == false) {
				serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
			}
		}
	}


    public void CleaningChannel(int ch, int wal, int time, String by) {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			int wal_temp = wal;

            // The 'm' frame is [m, ch, ml as short at 2, time, 0xFF, tid]. The byte casts wrap, so
            // a time of 300 is sent as 44.
            byte dat[] = new byte[10];
 			dat[0] = (byte) 'm';
			dat[1] = (byte) ch;

			common.shortToByteArray(wal_temp, dat, 2);

			dat[4] = (byte) time;

			dat[5] = (byte) 0xFF;

			if ( tid_cmd_enable) {
				NextTID("CLEAN2");
				dat[6] = (byte) getTID();
			}


            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Clean ch=" + ch + " w=" + wal + " by=" + by);

            // In simulation, the request is only logged; no retry state, water stock or waste
            // record is touched.
            if ( DeviceManager.getInstance().isSimHardward() == true) {
                return;
            }

            // Channels 254 and above are logged but never sent or counted.
            if ( ch < 254) {
                // Channel 101 always gets a time byte of 0, whatever time was passed.
                if (ch == 101) {
                    dat[4] = 0;    // wear
                }

                dat_6D = dat;
                count_down_6D = 2;

                LogMachine.getInstance().AddLog("CFE-CTL-TH", "NEW:1 Clean out channel " + ch + " " + wal_temp + " ml time=" + time);

                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 7);

                float wal_f = wal;
                // Water stock is deducted here only when stock is not tracked by flow. Waste is
                // recorded either way.
                if ( DeviceManager.enable_water_stock_use_flow == false) {
                    Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(
                            Recipe.getInstance().GetMaterial().GetMaterialWater(), wal_f);
                }


                Recipe.getInstance().GetMaterial().AddWasteRecord(wal, "CNCH2");
            }


		}
	}

    public void CleaningChannel( int ch, String by ) {
        if (brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
            // Fixed 60 ml with time byte 0x96; otherwise the same rules as the overload above.
            int wal_temp = 60;

            byte dat[] = new byte[10];
            dat[0] = (byte) 'm';
            dat[1] = (byte) ch;

            common.shortToByteArray(wal_temp, dat, 2);

            dat[4] = (byte) 0x96;

            dat[5] = (byte) 0xFF;

            if (tid_cmd_enable) {
                NextTID("CLEAN1");
                dat[6] = (byte) getTID();
            }

            LogMachine.getInstance().AddLog("CFE-CTL", "NEW: Clean ch=" + ch + " by="+by);

            if ( DeviceManager.getInstance().isSimHardward() == true) {
                return;
            }

            if (ch < 254) {
                if (ch == 101) {
                    dat[4] = 0;    // wear
                }

                dat_6D = dat;
                count_down_6D = 2;


                Log.v("CFE-CTL", "NEW: Clean out channel " + ch + " " + wal_temp + " ml");

                serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 7);

                float wal_f = wal_temp;
                if (DeviceManager.enable_water_stock_use_flow == false) {
                    Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(
                            Recipe.getInstance().GetMaterial().GetMaterialWater(), wal_f);
                }


                Recipe.getInstance().GetMaterial().AddWasteRecord(wal_temp, "CNCH");
            }
        }
    }


	public void CleaningChannelQuick(int ch) {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			// Fixed 30 ml. Unlike the other cleaning calls, this one has no channel-254 cutoff and
			// no special case for 101.
			int wal_temp = 30;

			byte dat[] = new byte[10];
			dat[0] = (byte) 'm';
			dat[1] = (byte) ch;

			common.shortToByteArray(wal_temp, dat, 2);

			dat[4] = (byte) 0x96;

			dat[5] = (byte) 0xFF;

			if ( tid_cmd_enable) {
				NextTID("CLEAN3");
				dat[6] = (byte) getTID();
			}

            LogMachine.getInstance().AddLog("CFE-CTL-TH", "NEW:2 Clean out channel " + ch + " " + wal_temp + " ml");

			if ( DeviceManager.getInstance().isSimHardward() == false) {
				dat_6D = dat;
				count_down_6D = 2;

				serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 7);
                float wal_f = wal_temp;
				if ( DeviceManager.enable_water_stock_use_flow == false) {
                    Recipe.getInstance().GetMaterial().RecordMaterialFollowConfig(
							Recipe.getInstance().GetMaterial().GetMaterialWater(), wal_f);
                }

				Recipe.getInstance().GetMaterial().AddWasteRecord(wal_temp, "CNQC");
			}
		}
	}


	public void CoverRelease() {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			byte dat[] = new byte[brew_command_byte];
			dat[0] = (byte) 'k';
			dat[1] = (byte) 0x04;
			dat[2] = 0x00;
			dat[3] = 0x00;

			if ( tid_cmd_enable) {
				NextTID("LIDP1");
				dat[6] = (byte) getTID();
			}

			dat_6B_cup_fall = dat;
			count_down_6B_cup_fall = 10;
			retry_count_6B_cup_fall = 3;

			LogMachine.getInstance().AddLog("CFE-CTL-TH", "NEW: Cover release");

			// The board lid release goes out only if lid slot 0 reports a lid.
			if ( DeviceManager.getInstance().isSimHardward() == false && GetLidStatusSLotID(0)) {
				serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
			}
		}
	}


	public void SetTimeOutLid(int v) {
		count_down_timeout_lid_sensor_detect = v;
	}


	/*
	 * Release a lid from the given lid channel; returns true when the command was sent
	 */
	public boolean CoverRelease(int ch, String by, boolean ignore_check_ch) {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			// A lid still waiting at the door blocks any new release, and this check runs before
			// the channel mapping is consulted.
			if ( have_lid_at_door) {
				LogMachine.getInstance().AddLog("CFE-CTL-TH", "NEW: Cover no release, still have lid at door by=" + by);
				LastLidErrorMessage = "\u0e21\u0e35\u0e1d\u0e32\u0e2d\u0e22\u0e39\u0e48\u0e17\u0e35\u0e48\u0e1b\u0e23\u0e30\u0e15\u0e39";
				LastLidErrorMessage = DeviceManager.getInstanceLanguage().get_current_lang(800372).GetText();
				return false;
			}

			HardwareChannel.mapping mp = DeviceManager.getInstanceHW().GetChannelMapping(ch);
			// The feed-out check applies only when the channel has a mapping and ignore_check_ch
			// is false.
			if ( ignore_check_ch == false && mp != null
					&& mp.get_slot_status() != HardwareChannel.SLOT_STAUS_E.SLOT_CURRENT_FEED_OUT) {
				return false;
			}

			byte dat[] = new byte[brew_command_byte];
			dat[0] = (byte) 'k';
			dat[1] = (byte) 0x04;
			if ( ch > HardwareChannel.MACHINE_CHANNEL_LID) {
				// The board takes a 1-based lid slot. For ch = MACHINE_CHANNEL_LID + 2, dat[2] is
				// 2, the status index i below is 1, and the error text shows slot 2.
				dat[2] = (byte) (ch - HardwareChannel.MACHINE_CHANNEL_LID);
			} else {
				LogMachine.getInstance().AddLog("EXCP", "Lid error ch");
				dat[2] = (byte) HardwareChannel.MACHINE_CHANNEL_LID1;
			}
			dat[3] = 0x00;

			if ( tid_cmd_enable) {
				NextTID("LIDP2");
				dat[6] = (byte) getTID();
			}

			// Retry state is armed before the send decision, so it is also set on the paths below
			// that return false.
			dat_6B_cup_fall = dat;
			count_down_6B_cup_fall = 10;
			retry_count_6B_cup_fall = 3;

			LogMachine.getInstance().AddLog("CFE-CTL-LID", "NEW: Cover release " + have_lid2 + "( "
					+ (ch - HardwareChannel.MACHINE_CHANNEL_LID) + ")  by=" + by);

			if ( DeviceManager.getInstance().isSimHardward() == true) {
				int i = ch - HardwareChannel.MACHINE_CHANNEL_LID - 1;
				__channel_lid_last_pay = ch;
				if ( GetLidStatusSLotID(i)) {
					return true;
				}
				return false;
			}

			// When ch is not above MACHINE_CHANNEL_LID, i is negative and nothing is sent. The
			// method returns false even though dat[2] fell back to LID1.
			int i = ch - HardwareChannel.MACHINE_CHANNEL_LID - 1;
			if ( i >= 0) {
				LogMachine.getInstance().AddLog("CFE-CTL-LID", "NEW: retry=" + lid_retry_by_cmd + " get= "
						+ GetLidStatusSLotID(i) + "   by=" + by + " ch=" + ch);

				if ( GetLidStatusSLotID(i) || ignore_check_ch) {
					__channel_lid_last_pay = ch;
					serial_mgr.dlp_api.dlp_send(serial_mgr, dat, brew_command);
					return true;
				}

				LastLidErrorMessage = "\u0e2b\u0e25\u0e38\u0e21 " + (i + 1) + " \u0e44\u0e21\u0e48\u0e21\u0e35\u0e1d\u0e32";
				LastLidErrorMessage = DeviceManager.getInstanceLanguage().get_current_lang(800373).GetText() + (i + 1)
						+ " " + DeviceManager.getInstanceLanguage().get_current_lang(800374).GetText();
			}
		}
		return false;
	}


	public void send_clear_a2(int ch, int t) {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			// The A2 frame puts the TID at dat[1] and the channel as a short at offset 2, unlike
			// the 'k' and 'm' frames.
			byte dat[] = new byte[brew_command_byte];
			dat[0] = (byte) 0xA2;

			if ( tid_cmd_enable) {
				NextTID("CLRA2");
				dat[1] = (byte) getTID();
			}

			common.shortToByteArray(ch, dat, 2);
			dat[4] = 0x00;
			dat[5] = 0x00;

			LogMachine.getInstance().AddLog("CFE-CTL-TH", "SendCLR=" + ch + " tid=" + (int) dat[1]);

			if ( DeviceManager.getInstance().isSimHardward() == false) {
				dat_a2 = dat;
				dat_a2_count_down = 3;
				serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 6);
			}
		}
	}


	public void send_clear(int ch) {
		send_clear_a2(ch, ch);
	}


	/*
	 * Request a flow check; a result slot still at 10 becomes 2, otherwise it is reset to 0
	 */
	private void cmd_check_flow(FLOW_CHECK_E e, int ml, int cnt) {
		byte dat[] = new byte[5];
		dat[0] = (byte) 0xA6;

		if ( tid_cmd_enable) {
			NextTID("CHFLOW");
			dat[1] = (byte) getTID();
		}

		// All four kinds share one rule: a slot still holding 10 turns into 2, and anything else
		// restarts at 0. This must run after SelfTest, which allocates flow_test_result.
		switch ( e) {
			case FLOW_CHECK_COLD_WATER:
				dat[2] = 1;
				if ( flow_test_result[0] == 10) {
					flow_test_result[0] = 2;
				} else {
					flow_test_result[0] = 0;
				}
				break;

			case FLOW_CHECK_HOT_WATER:
				dat[2] = 2;
				if ( flow_test_result[1] == 10) {
					flow_test_result[1] = 2;
				} else {
					flow_test_result[1] = 0;
				}
				break;

			case FLOW_CHECK_HOT_ESPRESSO:
				dat[2] = 101;
				if ( flow_test_result[2] == 10) {
					flow_test_result[2] = 2;
				} else {
					flow_test_result[2] = 0;
				}
				break;

			case FLOW_CHECK_HOT_CLEAN_WATER:
				dat[2] = 3;
				if ( flow_test_result[3] == 10) {
					flow_test_result[3] = 2;
				} else {
					flow_test_result[3] = 0;
				}
				break;

			default:
				break;
		}

		// From firmware 12008 on, the layout is [A6, tid, kind, cnt, ml from offset 4]. Older
		// firmware takes no count and starts ml at offset 3.
		if ( get_check_version_4digit() >= 12008) {
			LogMachine.getInstance().AddLog("CFE-CTL-TH", "check flow=" + e + " ml=" + ml + " cnt=" + cnt);
			dat[3] = (byte) cnt;
			common.shortToByteArray(ml, dat, 4);
		} else {
			LogMachine.getInstance().AddLog("CFE-CTL-TH", "check flow=" + e + " ml=" + ml);
			common.shortToByteArray(ml, dat, 3);
		}

		if ( DeviceManager.getInstance().IsSimulation() == false) {
			serial_mgr.dlp_api.dlp_send(serial_mgr, dat, dat.length);
		}
	}


	public void DoorCupAndDoorLidTest(int cupcnt, int lidcnt, String by) {
		byte dat[] = new byte[4];
		dat[0] = (byte) 0xD2;

		if ( tid_cmd_enable) {
			NextTID("DoorCupAndDoorLidTest");
			dat[1] = (byte) getTID();
		}

		dat[2] = (byte) cupcnt;
		dat[3] = (byte) lidcnt;

		// Counters and result flags are reset before the request is queued, so replies count from
		// zero. Counts above 255 wrap in the byte cast.
		current_loop_lid_count = 0;
		current_loop_cup_count = 0;
		expect_loop_cup_count = cupcnt;
		expect_loop_lid_count = lidcnt;

		is_cup_test_result_success = false;
		is_cup_test_result_fail = false;
		is_lid_test_result_success = false;
		is_lid_test_result_fail = false;

		LogMachine.getInstance().AddLog("CFE-TEST", "DoorCup  " + cupcnt + " DoorLid  " + lidcnt + " by " + by);

		if ( DeviceManager.getInstance().isSimHardward() == false) {
			datatrans.add(dat, 4, 3, 1, (byte) 0xD2, true);
			dat_6B_lid = null;
		}
	}


	/*
	 * Open door with time value in integer second
	 */
	public void OpenDoorLib(int sec, String by) {
		if ( brewing_mode == CoffeeControl.BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH) {
			byte dat[] = new byte[brew_command_byte];
			dat[0] = (byte) 'k';
			dat[1] = (byte) 0x06;

			// 0xFE and 0xFF go to the board unscaled. Any other value is sent in tenths, so 30
			// becomes 3 and 5 becomes 0. Results above 255 wrap in the byte cast.
			if ( sec == 0xfe || sec == 0xff) {		// special value
				dat[2] = (byte) sec;
			} else {
				dat[2] = (byte) (sec / 10);
			}
			dat[3] = 0x00;

			if ( tid_cmd_enable) {
				NextTID("LDOP");
				dat[6] = (byte) getTID();
			}

			// With a faulty lid sensor, the open request is dropped unless the door lid is already
			// known to be closed.
			if ( ( GetDoorLidSensorOK() == false) && ( DoorLidIsClose == false)) {
				LogMachine.getInstance().AddLog("CFE-CTL-TH", "DoorLidOpen Ignore");
				return;
			}

			if ( sec != 0xfe) {
				if (sec < 12) {
					sec = 4;
					// The LED and its countdown are skipped when byte_dat_22 is 9.
					if ( 9 != byte_dat_22) {
						count_down_led_door_lid = 15;
						LED(2, 3, 255, 0, 0, 12);
					}
				}
            }


				// Any pending take-lid countdown and auto-close are cancelled on every accepted
				// open.
				count_down_take_lid_and_straw = -1;

				auto_close_from_lid = false;


			LogMachine.getInstance().AddLog("CFE-CTL-TH", "DoorLidOpen " + sec +" sec! 22 = " + dat[2] + " by "+by);

			if ( DeviceManager.getInstance().isSimHardward() == false) {
				// This goes through the transfer queue instead of a direct send. The old lid-open
				// retry buffer is cleared so it cannot resend.
				datatrans.add(dat, brew_command, 5, 1, (byte) 0x60, true);
				dat_6B_lid = null;
			}
		}
	}

    public void ClearRunResult() {



    }

    public void RestartLowerMachine() {


	}


    public void save_flag_self_test(String by) {
        int i;
        for ( i=0; i<self_test_flag.length; i++) {
            common.SaveKey("/cfg" + "/self_test_flag_" + i, "" + self_test_flag[i]);
        }
    }


    public void load_flag_self_test(String by) {
        int i;
        LogMachine.getInstance().AddLog("CFE-ST", "load self-test flag str="+by);
        for ( i=0; i<self_test_flag.length; i++) {
            String k_str = common.LoadKey("/cfg" + "/self_test_flag_" + i);

            // Any stored text containing "true" counts as set, and everything else reads as false.
            if ( k_str.contains("true")) {
                self_test_flag[i] = true;
            } else {
                self_test_flag[i] = false;
            }

            LogMachine.getInstance().AddLog("CFE-ST", "\tSlot=" + i +"="+ self_test_flag[i]);

        }
    }

    public void set_flag_self_test(int b, boolean v, String by) {
        LogMachine.getInstance().AddLog("CFE-ST", "b=" + b + ", v=" + v + " str="+by);
        // b must be 0 to 7. All eight flags are rewritten on every change.
        self_test_flag[b] = v;

		save_flag_self_test(by);
    }


    public void reset_flag_self_test(String by) {
		self_test_flag[0] = false;
		self_test_flag[1] = false;
		self_test_flag[2] = false;
		self_test_flag[3] = false;
		self_test_flag[4] = false;
		self_test_flag[5] = false;
		self_test_flag[6] = false;
		self_test_flag[7] = false;

        save_flag_self_test(by);
    }

    public void FixError() {

		// Firmware from 7020 on accepts the per-item flag mask. Older boards get the plain
		// self-test.
		if ( get_check_version_4digit() >= 7020) {
			SelfTest(self_test_flag);
		} else {
			SelfTest();
		}
	}


	public void CleanWhipperOnsen(int hot_ml, int onsen_time) {
		byte dat[] = new byte[4];

		dat[0] = (byte) 0xbb;
		// This sender always assigns a TID and sends, regardless of tid_cmd_enable and simulation
		// mode. Both values wrap above 255.
		NextTID("CLWHIPONSEN");
        dat[1] = (byte) getTID();
		dat[2] = (byte) hot_ml;
		dat[3] = (byte) onsen_time;

		dat_BB = dat;
		retry_BB = 2;
		dat_len_BB = 4;

        LogMachine.getInstance().AddLog("CFE-CTL", "Onsen aloha " + hot_ml + " ml time="+onsen_time+" sec");

		serial_mgr.dlp_api.dlp_send(serial_mgr, dat_BB, dat_len_BB);
	}


	private void cmd_bb_send_retry() {
		// The frame is resent once and then dropped, so at most one retry happens whatever
		// retry_BB holds.
		if (dat_BB != null) {
            LogMachine.getInstance().AddLog("CFE-CTL", "Onsen aloha retry");
			serial_mgr.dlp_api.dlp_send(serial_mgr, dat_BB, dat_len_BB);
			dat_BB = null;
		}
	}

	public void SelfTest() {

		// Both guards return before any state changes, so an ignored self-test keeps the previous
		// flow results.
		if ( serial_mgr == null) {
			return;
		}

		if ( DeviceManager.MCUUpgradeEvent() == true ) {
            LogMachine.getInstance().AddLog("CFE-CTL", "SelfTest break!");
			return;
		}
		have_get_version = true;

		byte dat[] = new byte[5];
		dat[0] = (byte) 0x80;
		dat[1] = 0x00 ;

		Log.v("CFE-CTL", "NEW: SelfTest !!!");

        SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST, "ST");

		serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 1);

		selt_test_req = true;


        LogMachine.getInstance().AddLog("CFE-CTL", "SelfTest !!!");

		retry_80 = 3;
		dat_80 = dat;
		dat_len_80 = 1;

		// Each self-test starts with eight zeroed flow result slots, which cmd_check_flow then
		// updates.
		flow_test_result = new int[8];
		flow_recovery_turn_on = false;

	}

public void SelfTest(boolean flag[]) {

    if ( serial_mgr == null) {
        return;
    }

	if ( DeviceManager.MCUUpgradeEvent() == true ) {
        LogMachine.getInstance().AddLog("CFE-CTL", "SelfTest break!");
		return;
	}
    have_get_version = true;

    byte dat[] = new byte[5];
    dat[0] = (byte) 0x80;
    // The eight flags are packed into the single byte at dat[1], so this variant sends two bytes
    // instead of one.
    dat[1] = common.BooleanToBit(flag);

    Log.v("CFE-CTL", "NEW: SelfTest !!!");

    SetBrewStage(BREWER_STAGE_ENUM.BREWER_SELF_TEST);

    serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);

    selt_test_req = true;


    LogMachine.getInstance().AddLog("CFE-CTL", "SelfTest" + "[" + String.format("0x%X", dat[1] & 0xff) + "]");

    retry_80 = 3;
    dat_80 = dat;
    dat_len_80 = 2;

    flow_test_result = new int[8];
    flow_recovery_turn_on = false;
}

	public void StartBoiler() {
		if ( serial_mgr == null) {
			return;
		}

		if ( brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH ) {
			byte dat[] = new byte[5];
			// Sub-command 0x00 starts the boiler and 0x02 stops it. Only the first two bytes are
			// sent.
			dat[0] = (byte) 0x87;
			dat[1] = 0x00;

			LogMachine.getInstance().AddLog("CFE-CTL", "StartBoiler ");

			serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);
		}
	}

	public void StopBoiler() {
		if ( serial_mgr == null) {
			return;
		}

		if ( brewing_mode == BREWING_MODE_ENUM.BREWING_MODE_DLP_SW_FORTH ) {
			byte dat[] = new byte[5];
			dat[0] = (byte) 0x87;
			dat[1] = 0x02;

			LogMachine.getInstance().AddLog("CFE-CTL", "StopBoiler ");

			serial_mgr.dlp_api.dlp_send(serial_mgr, dat, 2);
		}
	}

}
