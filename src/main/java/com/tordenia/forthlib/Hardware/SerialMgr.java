/*
 * Manages one serial link to a peripheral board chosen by SERIAL_TO_MACHINE, either opening a
 * local port through a per-board port manager singleton or, when DeviceManager reports the FORTH
 * brewing machine type, sending frames as intents tagged with IntentID. SendData queues Protocol
 * packets in a ten-slot ring that send() drains one request at a time, and RecvData passes
 * incoming bytes either to RecvDataAPP or through the dlp framer, whose callbacks forward frames
 * to the ParserCallback or to the firmware-upgrade service. A Timer posts a tick every two seconds
 * onto the Handler. Each tick either drives the send queue and its timeout count or, in
 * new-protocol mode, walks the INIT, DELAY_BOOT, BOOLOADER and RUNNING stages that reboot the
 * board and check for firmware files.
 */
package com.tordenia.forthlib.Hardware;

import android.os.Handler;
import android.util.Log;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Communication.Protocol;
import com.tordenia.forthlib.Communication.dlp;
import com.tordenia.forthlib.Communication.mtr_ctrl_upfw_proto;
import com.tordenia.forthlib.Communication.mtr_ctrl_upfw_service;
import com.tordenia.forthlib.Communication.upfw_proto_app_ver_t;
import com.tordenia.forthlib.Communication.upfw_proto_buf_t;
import com.tordenia.forthlib.LogMachine;
import com.tordenia.forthlib.common;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SerialMgr
{
	public boolean firmware_ready_ota_enable = true;

	/**
	 * Chooses how bytes move: APP writes raw Protocol packets and reassembles replies itself, DLP
	 * and APP_DLP go through the dlp framer, and DLP_NEW_PROTOCOL writes caller-built frames
	 * directly and hands each received frame to the callback.
	 */
	public enum SERIAL_MODE_E
	{
		SERIAL_MODE_DLP_E,
		SERIAL_MODE_APP_E,
		SERIAL_MODE_APP_DLP_E,
		SERIAL_MODE_DLP_NEW_PROTOCOL_E,
	}
	boolean dlp_debug = false;
	boolean fake_serial = false;
	public buff_s19_manage buff_s19_mgr = null;
	/**
	 * Overwritten by SerialInit, which may also force new-protocol or APP mode depending on the
	 * board.
	 */
	public SERIAL_MODE_E serial_mode = SERIAL_MODE_E.SERIAL_MODE_APP_E;
	/**
	 * Countdown used only by CheckTimeoutAppMode; it starts at 20 and reloads with 15.
	 */
	public int counter_serial_mode = 20;
	public enum SERIAL_STAGE_E
	{
		SERIAL_STG_INIT,
		SERIAL_STG_BOOLOADER,
		SERIAL_STG_DELAY_BOOT,
		SERIAL_STG_RUNNING,
		SERIAL_STG_CLOSE,
	}
	public SERIAL_STAGE_E serial_stage;

	/**
	 * Selects the board; the choice decides the port, the IntentID and which port manager
	 * singleton sends and closes use.
	 */
	public enum SERIAL_TO_MACHINE
	{
		SERIAL_TO_MACHINE_COFFEE(1),
		SERIAL_TO_MACHINE_ICE(2),
		SERIAL_TO_MDB_BILL_AND_COIN(3),
		SERIAL_TO_BOARD_EXTEND_1(4),
		SERIAL_TO_BOARD_METER(5),
		SERIAL_TO_BOARD_REFILL(6)
		;
		private int value_num;
		SERIAL_TO_MACHINE(int value) {this.value_num=value;}

	}

	SERIAL_TO_MACHINE machine_type;
	// Identifier bytes of the reply packets
	byte MachineCoffeeType = (byte) 'p';
	byte MachineIceType = (byte) 'S';
	byte MachineBoard1 = (byte) 'l';
	byte MachineIdentify = 0;


	/**
	 * Ring indices over content_outgoing. current_index is the next free slot SendData fills,
	 * send_index the next packet send() transmits, and recv_index the packet awaiting a reply.
	 * send_index == recv_index means no request is outstanding; send_index == current_index means
	 * nothing is waiting.
	 */
	int current_index;
	int send_index;
	int recv_index;

	/**
	 * Reload value for count_timeout, counted in timer ticks of 2 s, so 8 ticks span about 16
	 * seconds.
	 */
	int timeout_sec = 8;
	int count_timeout = 0;


	/**
	 * Ring size; SerialInit sizes content_outgoing from it and every index wraps at it, so it must
	 * not change after init.
	 */
	int max_index = 10;
	/**
	 * Tag for intent routing; it stays empty unless SerialInit picks an intent-routed board.
	 */
	String IntentID = "";
	public int dlp_proto_stage;
	/**
	 * Written from outside; the bootloader stage treats zero as no progress and counts
	 * bootloader_checker down.
	 */
	public int line_number;
	public int rx_counter_1;
	public int rx_counter_2;
	public int tx_counter_1;
	public int tx_counter_2;
	/**
	 * Built in SerialInit after the port opens, so it stays null if port setup throws.
	 */
	public dlp dlp_api = null;
	public mtr_ctrl_upfw_service mtr_ctrl_upfw_pro = null;
	ParserCallback cb = null;

	/**
	 * Set true at the start of SerialInit and false when any step inside its try throws.
	 */
	public boolean open_serial_ok = false;
	/**
	 * Latched true when a timeout or a full queue is logged, and cleared only by RecvOK.
	 */
	public boolean connection_timeout = false;
	private Timer mTimer1;
	private TimerTask mTt1;
	/**
	 * Reassembly buffer for split packets; sizebuf counts its valid bytes and both reset after a
	 * complete packet.
	 */
	private byte[] buf = null;

	private int sizebuf = 0;
	private boolean end = false;
	/**
	 * 3600 ticks between override-file checks; at one tick per 2 s that is 7200 s, two hours.
	 */
	private int count_down_check_file_default = (60 * 2 )*30;
	private int count_down_check_file = 60 * 2 *30;
	public boolean override_upgrade_enable = false;
	/**
	 * Tick countdown shared by the DELAY_BOOT and BOOLOADER stages before a reboot is sent.
	 */
	private int delay_boot = 0;
	/**
	 * Bootloader watchdog: 120 ticks, about 240 s, with line_number at zero before the stage
	 * machine restarts.
	 */
	private int bootloader_checker=120;
	/**
	 * Makes the first new-protocol tick run a one-off upgrade check.
	 */
	private boolean first_start = true;
	/**
	 * While true every upgrade stage falls straight through to RUNNING.
	 */
	private boolean no_bootloader = true;
	/**
	 * Handler() binds to the Looper of the constructing thread, so a SerialMgr must be built on a
	 * thread that has one, and every tick body runs there.
	 */
	private Handler mTimerHandler = new Handler();


	/**
	 * Outgoing ring; a slot stays occupied until RecvOK or the full-queue reset clears it, and an
	 * occupied slot at current_index means the ring is full.
	 */
	Protocol content_outgoing[] = null;


	/**
	 * goto_boot picks the version UpdateVersion reports and whether BOOLOADER ends in RUNNING;
	 * in_app is set from outside through SetInApp.
	 */
	private boolean goto_boot = false;
	private boolean in_app = false;
	private boolean file_firmware_readok = false;

	/**
	 * Set only when CheckFileUpgrade loads a file; RemoveFile deletes this path.
	 */
	private String firmware_file_name = null;
	public int FileVersionMajorCineplex = 0;
	public int FileVersionMinorityReport = 0;

	/**
	 * Board version reported through SetVersion, shown by GetVersion.
	 */
	private int BoardVersionMajorCineplex = 0;
	private int BoardVersionMinorityReport = 0;
	public boolean s19_status = false;
	/**
	 * Transaction counters for the caller, advanced and wrapped by NextTID and RecvNextTID.
	 */
	public int tid = 0;
	public int recv_tid = 0;
	/**
	 * Starts in APP mode, though SerialInit still forces another mode for several boards.
	 */
	public SerialMgr(SERIAL_TO_MACHINE m, ParserCallback callme)
	{
		SerialInit(m,callme,SERIAL_MODE_E.SERIAL_MODE_APP_E);
	}

	/**
	 * Returns true once the countdown has already reached zero and reloads it with 15. From 20,
	 * calls 1 to 20 return false and call 21 returns true; after that every 16th call returns
	 * true.
	 */
	public boolean CheckTimeoutAppMode()
	{
		if(counter_serial_mode>0)
		{
			counter_serial_mode--;
		}
		else
		{
			counter_serial_mode = 15;
			return true;
		}
		return false;
	}
	public SerialMgr(SERIAL_TO_MACHINE m, ParserCallback callme,SERIAL_MODE_E use_dlp1)
	{
		SerialInit(m,callme,use_dlp1);
	}
	public SERIAL_TO_MACHINE get_machine_type()
	{
		return machine_type;
	}
	public String GetIntentID()
	{
		return IntentID;
	}
	/**
	 * Resets the ring and the stage, then either marks the board intent-routed and RUNNING or
	 * configures and opens its local port. It then builds the upgrade service and dlp objects,
	 * starts the timer, stores the callback and allocates the receive buffer. An exception
	 * anywhere in the try skips every later step and leaves open_serial_ok false.
	 */
	public void SerialInit(SERIAL_TO_MACHINE m, ParserCallback callme,SERIAL_MODE_E use_dlp1)
	{

		// Allocated before the try, so the ring exists even when port setup later throws.
		content_outgoing = new Protocol[max_index];
		machine_type = m;
		open_serial_ok = true;
		serial_stage = SERIAL_STAGE_E.SERIAL_STG_INIT;

		current_index = 0;
		send_index = 0;
		recv_index = 0;
		count_timeout = timeout_sec;
		no_bootloader = true;
		serial_mode = use_dlp1;
		// With fake_serial set nothing below runs: no port, no dlp objects, no timer, and buf
		// stays null.
		if(fake_serial==false)
		{

			try
			{

			// Meter and refill boards always use new-protocol mode and open no local port,
			// whatever the brew machine type.
			if((m == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_METER))
			{
				IntentID = "ACH";
				serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
				serial_mode = SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E;
			}
			else
			if((m == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_REFILL))
			{
				IntentID = "WSC";
				serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
				serial_mode = SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E;
			}
			else if((m == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE))
			{
				// Under the FORTH type no port is opened; the ID BREWC is chosen only when
				// enable_counter_strike_mode is set and on_taldemex_vending is false.
				if(DeviceManager.brew_machine_type == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
				{
					if(DeviceManager.enable_counter_strike_mode && DeviceManager.on_taldemex_vending == false)
					{
						IntentID = "BREWC";
					}
					else
					{
						IntentID = "BREW";
					}
					serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
					serial_mode = SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E;
				}
				else
				{
					// Local port at 38400 unless the caller asked for new protocol, which uses
					// 115200 and skips straight to RUNNING; otherwise the stage stays INIT.
					if(use_dlp1!=SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
					{
						CoffeeSerialPortMgr.getInstance().configSerialPort("ttyO3", "/dev/ttyO3", 38400, 0);
					}
					else
					{

						Log.v("SNMGR", "TTY03 115200");
						serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
						CoffeeSerialPortMgr.getInstance().configSerialPort("ttyO3", "/dev/ttyO3", 115200, 0);
					}

					CoffeeSerialPortMgr.getInstance().initSerialPort(this);
					CoffeeSerialPortMgr.getInstance().openSerialPort();
					Log.v("SerialMGR", "Open port ttyO3");
				}

			}
			else
			if((m == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE))
			{
				// Same choice as the coffee branch: ICEC or ICE as intent ID under the FORTH type,
				// otherwise a local port whose speed follows the requested mode.
				if(DeviceManager.brew_machine_type == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
				{
					if(DeviceManager.enable_counter_strike_mode && DeviceManager.on_taldemex_vending == false)
					{
						IntentID = "ICEC";
					}
					else
					{
						IntentID = "ICE";
					}
					serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
					serial_mode = SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E;
				}
				else
				{
					if(use_dlp1!=SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
					{
						IceSerialPortMgr.getInstance().configSerialPort("ttyO4", "/dev/ttyO4", 38400, 0);
					}
					else
					{
						Log.v("SNMGR", "TTY04 115200");
						serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;

						IceSerialPortMgr.getInstance().configSerialPort("ttyO4", "/dev/ttyO4", 115200, 0);
					}
					IceSerialPortMgr.getInstance().initSerialPort(this);
					IceSerialPortMgr.getInstance().openSerialPort();
					Log.v("SerialMGR", "Open port ttyO4");

				}

			}
			else
			if((m == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN))
			{

				// Under the FORTH type the bill and coin board keeps APP mode rather than new
				// protocol; otherwise it opens a local port at 9600.
				if(DeviceManager.brew_machine_type == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
				{
					IntentID = "MDB";
					serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
					serial_mode = SERIAL_MODE_E.SERIAL_MODE_APP_E;
				}
				else
				{
					MDBSerialPortMgr.getInstance().configSerialPort("ttyO2", "/dev/ttyO2", 9600, 0);

					MDBSerialPortMgr.getInstance().initSerialPort(this);
					MDBSerialPortMgr.getInstance().openSerialPort();
					Log.v("SerialMGR", "Open port ttyO2");
				}

			}
			else
			if((m == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1))
			{

				// Under the FORTH type the extension board is intent-routed as BD1; otherwise its
				// local port opens at 9600.
				if(DeviceManager.brew_machine_type == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
				{
					IntentID = "BD1";
					serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
					serial_mode = SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E;
				}
				else
				{
					Board1SerialPortMgr.getInstance().configSerialPort("ttyO2", "/dev/ttyUSB20", 9600, 0);

					Board1SerialPortMgr.getInstance().initSerialPort(this);
					Board1SerialPortMgr.getInstance().openSerialPort();
					Log.v("SerialMGR", "Open port ttyUSB20");
				}

			}

			// Upgrade-service transmit path: under the FORTH type frames go out as intents,
			// otherwise they are written to the port in DLP, APP_DLP or new-protocol mode. In APP
			// mode nothing is written.
			mtr_ctrl_upfw_pro = new mtr_ctrl_upfw_service()
			{

				@Override
				public void dlp_tx_callback_process(SerialMgr mgr, byte[] dat, int size)
				{
					if(dlp_debug)
						Log.v("SerialMGR",get_machine_type() + "dlp_tx_callback_process1 = " + serial_mode + " size=" + size + " " + common.byteArrayToHex(dat));

					if(DeviceManager.brew_machine_type == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
					{
						IntentCore.SendDlpCmdFromChainApp(IntentID,dat,size);

					}
					else
					if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_E || serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E)
					{
						if(dlp_debug)
							Log.v("SerialMGR","Size = " + size);
						__send__(dat, size);
					}
					else
					if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
					{
						if(dlp_debug)
							Log.v("SerialMGR",get_machine_type() + "SERIAL_MODE_DLP_NEW_PROTOCOL_E = " + size);
						__send__(dat, size);

					}


				}
			};


			// Received dlp frames go to RecvDataAPP in APP_DLP mode, and in new-protocol mode only
			// once the stage is RUNNING. In every other case, including the bootloader stages,
			// they go to the upgrade service instead of the callback.
			dlp_api = new dlp()
			{
				@Override
				public void dlp_rx_callback_process(SerialMgr mgr, byte[] dat, int size)
				{
					if(dlp_debug)
						 Log.v("SerialMGR",get_machine_type() + "|dlp_rx_callback_process = " + serial_mode + " STG " + serial_stage + " size=" + size + " " + common.byteArrayToHex(dat));




					if(serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E)
					{

						rx_counter_1++;
						RecvDataAPP(dat,size);
					}
					else
					if(serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
					{
						if(serial_stage == SERIAL_STAGE_E.SERIAL_STG_RUNNING)
						{
							rx_counter_1++;
							RecvDataAPP(dat, size);
						}
						else mtr_ctrl_upfw_pro.dlp_rx_callback_process(mgr,dat,size);
					}
					else
					{
						mtr_ctrl_upfw_pro.dlp_rx_callback_process(mgr,dat,size);
					}
				}

				// Every dlp_send ends here: intent-routed boards count and send by intent, others
				// write to the port in any mode but APP.
				@Override
				public void dlp_tx_callback_process(SerialMgr mgr, byte[] dat, int size)
				{

					if(DeviceManager.brew_machine_type == DeviceManager.BREW_MACHINE_TYPE_ENUM.BREWING_MACHINE_FORTH_E)
					{
						tx_counter_1++;

						IntentCore.SendDlpCmdFromChainApp(IntentID,dat,size);
					}
					else
					{
						if(dlp_debug)
							Log.v("SerialMGR",mgr.machine_type + "|dlp_tx_callback_process2 = " + serial_mode + " size=" + size + " " + common.byteArrayToHex(dat));

						if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_E  || serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E)
						{
							__send__(dat, size);
						} else if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
						{
							if(dlp_debug)
								Log.v("SerialMGR"," >> " + machine_type + " SERIAL_MODE_DLP_NEW_PROTOCOL_E = " + size);

							__send__(dat, size);
						}
					}
				}
			};


			// The Handler runs on this constructing thread and the first tick is 2 s away, so cb
			// and buf are assigned before any tick reads them.
			SerialSchdule();
			if (callme == null)
			{
				Log.v("SerialMGR", "Call back null");
			}
			this.cb = callme;
			buf = new byte[256];
			sizebuf = 0;
			open_serial_ok = true;
			}
			catch(Exception s)
			{

				Log.v("SerialMGR",Log.getStackTraceString(s));

				open_serial_ok = false;


			}
		}
	}




	/**
	 * Writes only for coffee, ice and the extension board; any other type writes nothing here, and
	 * the bill and coin board has its own path in SendData.
	 */
	private void __send__(byte[] dat)
	{
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE)
		{
			CoffeeSerialPortMgr.getInstance().spoDriver.sendData(dat);
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE)
		{
			IceSerialPortMgr.getInstance().spoDriver.sendData(dat);
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1)
		{
			Board1SerialPortMgr.getInstance().spoDriver.sendData(dat);
		}
	}
	/**
	 * Same routing as the unsized overload, passing only the first size bytes.
	 */
	private void __send__(byte[] dat, int size)
	{
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE)
		{
			CoffeeSerialPortMgr.getInstance().spoDriver.sendData(dat,size);
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE)
		{
			IceSerialPortMgr.getInstance().spoDriver.sendData(dat,size);
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1)
		{
			Board1SerialPortMgr.getInstance().spoDriver.sendData(dat,size);
		}
	}
	/**
	 * Acts only in APP and APP_DLP modes and transmits at most one packet per call. Except for the
	 * bill and coin board, it sends only when no request is outstanding. Example: after SendData
	 * fills slot 0, current=1 and send=recv=0, so slot 0 goes out and send becomes 1. Later calls
	 * then wait until RecvOK moves recv to 1.
	 */
	public void send()
	{
		if(serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_E || serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E)
		{
			if ((send_index == recv_index) || (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN)) //Check send
			{
				if (send_index != current_index)
				{
					if (content_outgoing[send_index] != null)
					{
						Protocol p = content_outgoing[send_index];
						byte[] dat = new byte[p.getSize()];
						// Copies only getSize bytes, so any unused capacity of the packet buffer
						// is not sent.
						byte[] bRet = Arrays.copyOfRange(p.getByte(), 0, p.getSize());
						if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_E)
						{
							__send__(bRet);

						} else if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E)
						{
							// APP_DLP wraps the packet through dlp, whose tx callback then writes
							// it to the port.
							if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE)
							{
								dlp_api.dlp_send(this, bRet, bRet.length);
							}
							if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE)
							{
								dlp_api.dlp_send(this, bRet, bRet.length);
							}
							if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1)
							{
								dlp_api.dlp_send(this, bRet, bRet.length);
							}
						}

						if (++send_index >= max_index) send_index = 0;
					}
				}


				// count_timeout is tested only when no request is outstanding or for the bill and
				// coin board. The first time it reads zero one log line is written and
				// connection_timeout latches.
				if (count_timeout == 0)
				{
					if (connection_timeout == false)
					{
						LogMachine.getInstance().AddLog("Serial", machine_type + "");
					}
					connection_timeout = true;
				}
			}
		}
		// Monitor slots 34 to 37 by board; meter and refill keep idx 0 and share the coffee slot.
		int idx = 0;
		if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE) idx = 0;
		if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE) idx = 1;
		if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN) idx = 2;
		if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1) idx = 3;
		LogMachine.getInstance().SetMonitor(34+idx,"curr=" + current_index + " send=" + send_index + " recv=" + recv_index + " count=" + count_timeout + "[" +connection_timeout + "] serial_mode ="+ serial_mode + " STG=" + serial_stage + " Intent=" + IntentID );

	}

	/**
	 * The bill and coin board is written at once and bypasses the ring. New-protocol mode drops
	 * the packet yet returns true. Other modes queue it, returning false only when the ring was
	 * full.
	 */
	public boolean SendData(Protocol p)
	{
		if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN)
		{
			byte[] dat = new byte[p.getSize()];
			byte[] bRet = Arrays.copyOfRange(p.getByte(), 0, p.getSize());
			MDBSerialPortMgr.getInstance().spoDriver.sendData(bRet);
		}
		else
		{
			if (serial_mode != SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
			{
				if (content_outgoing[current_index] == null)
				{
					content_outgoing[current_index] = p;

					if (++current_index >= max_index) current_index = 0;
					// Sends at once only when nothing is outstanding; otherwise a later tick's
					// send() picks it up after the reply frees the link.
					if (send_index == recv_index)
					{
						send();
					}
					return true;
				} else
				{
					// Queue is full: drop everything and restart with this packet
					for (int i = 0; i < content_outgoing.length; i++)
					{
						content_outgoing[i] = null;

					}
					send_index = 0;
					recv_index = 0;

					current_index = 0;
					content_outgoing[current_index] = p;
					if (++current_index >= max_index)
						current_index = 0;
					send();
					Log.v("SerialMGR", "Send queue full " + machine_type);

					if (connection_timeout == false)
					{
						LogMachine.getInstance().AddLog("SERIAL", "Serial timeout " + machine_type);

					}
					connection_timeout = true;
					return false;

				}
			}
		}
			return true;

	}

	/**
	 * Raw write used only in new-protocol mode; the frame skips the ring, and other modes return
	 * false without sending.
	 */
	public boolean SendData(byte[]dat,int len)
	{
		{
			if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
			{
				__send__(dat,len);
				return true;
			}
		}
		return false;
	}

	/**
	 * i must lie in 0 to max_index - 1.
	 */
	public void ClearSlot(int i)
	{
		content_outgoing[i] = null;
	}

	/**
	 * Logs recovery once after a timeout, reloads the timeout count, then frees the slot at
	 * recv_index and advances it with wraparound.
	 */
	private void RecvOK()
	{
		if (connection_timeout)
		{
			LogMachine.getInstance().AddLog("SERIAL", "Serial Recv " + machine_type);
		}
		connection_timeout = false;
		count_timeout = timeout_sec;
		if (machine_type != SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN)
		{
			ClearSlot(recv_index);
			if (++recv_index >= max_index) recv_index = 0;
		}
		else
		{
			ClearSlot(recv_index);
			if (++recv_index >= max_index) recv_index = 0;
		}
	}

	/**
	 * Appends a received chunk to buf. Example: 200 pending bytes plus a 100-byte chunk exceed
	 * 256, so the 200 are dropped and only the 100 are kept. A single chunk over 256 bytes gets a
	 * buffer of its own size.
	 */
	public void CombinePackage(byte[] dat, int len)
	{
		if (dat == null || len <= 0)
		{
			return;
		}
		if (len > dat.length)
		{
			len = dat.length;
		}
		if (sizebuf + len > buf.length)
		{
			// Pending data never formed a complete package: start over with this chunk
			Log.v("SerialMGR", "Receive buffer overflow " + machine_type + " pending=" + sizebuf + " len=" + len);
			buf = new byte[Math.max(256, len)];
			sizebuf = 0;
		}

		System.arraycopy(dat, 0, buf, sizebuf, len);
		sizebuf = sizebuf + len;
	}

	/**
	 * In new-protocol mode the first byte is passed as the command and the rest as payload; len
	 * must be at least 1 because copyOfRange(dat, 1, 0) throws. Other modes reassemble, match
	 * replies against the outstanding request and advance the ring.
	 */
	public void RecvDataAPP(byte[] dat, int len)
	{
		if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
		{
			if (cb != null)
			{


				byte[] bRet = Arrays.copyOfRange(dat, 1, len);
				cb.calledFromMain(dat[0], bRet, bRet.length);
			}
		} else
		{
			// Any received bytes reload the timeout count, even before a packet is complete.
			count_timeout = timeout_sec;
			//Process split package here~
			CombinePackage( dat,  len);
			if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN)
			{
				try
				{

					// A bill and coin frame ends with CR LF and needs more than two bytes. The
					// callback's true result frees a ring slot, and incomplete lines wait for more
					// bytes because of the return below.
					if ((sizebuf > 2) && (buf[sizebuf - 2] == 0x0d) && (buf[sizebuf - 1] == 0x0a))//newline
					{
						byte[] req = Arrays.copyOfRange(buf, 0, sizebuf);

						boolean rollback = cb.calledFromMain((byte) 0, req, sizebuf);
						buf = new byte[256];
						sizebuf = 0;
						if (rollback)//Recv OK
						{
							RecvOK();
						}
					}
					return;

				} catch (Exception s)
				{
					// An exception here, such as a null callback, is logged and falls through to
					// the Protocol parsing below.
					Log.v("Recvdata", "", s);
				}
			}
			// Maybe Machine Buffer is splited ~
			Protocol pcol_recv = new Protocol(buf, sizebuf);

			// Bytes of an incomplete packet stay in buf and are parsed again with the next chunk
			// appended.
			if(pcol_recv.pkg_complete==false)
			{
				//Need more data for valiatate
				return;
			}
			// Reset before dispatch, so an exception in the callback cannot leave the parsed
			// packet in the buffer.
			buf = new byte[256];
			sizebuf = 0;


			try
			{
				if ((pcol_recv.GetIden() == MachineCoffeeType) || (pcol_recv.GetIden() == MachineIceType) || (pcol_recv.GetIden() == MachineBoard1))
				{
					int len_d = pcol_recv.getRecvSize();
					// The payload is taken as the getRecvSize bytes that follow the first four.
					byte[] bRet = Arrays.copyOfRange(pcol_recv.getByte(), 4, len_d + 4);    //Check Size
					// A reply is matched only against the request still outstanding at recv_index.
					if (recv_index != send_index)
					{
						Protocol pcol_send = content_outgoing[recv_index];
						// A reply carries the request command with 0xa0 set
						int pkg_cmd = pcol_recv.GetCommand()&0xFF;
						// Example: a request with command 0x01 expects a reply whose command reads
						// 0x01 | 0xa0 = 0xa1.
						int send_pkg = pcol_send.GetCommand() | 0xa0;
						if (pkg_cmd == send_pkg)
						{
							if (cb != null)
							{
								cb.calledFromMain(pcol_recv.GetCommand(), bRet, pcol_recv.GetRecvLen());
							}
						}
					}
				}
			} catch (Exception s)
			{
				LogMachine.getInstance().AddLog("SERIAL", Log.getStackTraceString(s));

			}
			// While a request is outstanding, every complete packet frees its slot and advances
			// recv_index, even one with an unknown identifier or a non-matching command. So the
			// queue moves on when no callback fires.
			if (recv_index != send_index) RecvOK();
		}
	}

	/**
	 * Routes raw bytes: APP mode reassembles directly, while the dlp modes feed the dlp deframer,
	 * whose rx callback then routes each frame.
	 */
	public void RecvData(byte[] dat, int len)
	{
		if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_E)
		{
			RecvDataAPP(dat,len);

		}
		else
		if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_E || serial_mode == SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E)
		{
			if(dlp_debug)
			Log.v("BD1"," serial mode = " + serial_mode + " size "+ len);
			dlp_api.dlp_recv_data(this,dat,len);
		} else
		if (serial_mode == SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
		{
			if(dlp_debug)
				Log.v("SerialMGR"," << " + machine_type +" SERIAL_MODE_DLP_NEW_PROTOCOL_E = " + len + " " + common.byteArrayToHex(dat));
			dlp_api.dlp_recv_data(this,dat,len);
		}
	}

	/**
	 * The Timer is cancelled, and end makes any tick already posted return at its first check.
	 */
	public void END()
	{
		// Only coffee, ice, bill and coin and extension boards have a port to close here; meter
		// and refill have none.
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE)
		{
			CoffeeSerialPortMgr.getInstance().spoDriver.closeSerialPort();
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE)
		{
			IceSerialPortMgr.getInstance().spoDriver.closeSerialPort();
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN)
		{
			MDBSerialPortMgr.getInstance().spoDriver.closeSerialPort();
		}
		if (machine_type == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1)
		{
			Board1SerialPortMgr.getInstance().spoDriver.closeSerialPort();
		}
		if (mTimer1 != null) mTimer1.cancel();
		end = true;
	}

	/**
	 * Asks the callback for the override path and reports whether that file exists; cb must be
	 * non-null.
	 */
	private boolean OverrideUpgrade()
	{
		String fn = cb.isUpgrade();
		Log.v("OverrideUpgrade","HIT! " + machine_type);
		if(common.checkFileFullPath(fn)==true)
		{
			LogMachine.getInstance().AddLog("SerialMGR"," Override upgrade found! " + fn);
			return true;
		}
		else return false;
	}
	/**
	 * Sets the ticks left before the next override check; later reloads still use the two-hour
	 * default.
	 */
	public void SetTestCountDown(int v)
	{
		count_down_check_file = v;
	}
	private void SerialSchdule()
	{

		mTimer1 = new Timer();
		mTt1 = new TimerTask()
		{
			public void run()
			{

				// The TimerTask runs on the Timer's own thread; posting moves each tick onto the
				// Handler's thread.
				mTimerHandler.post(new Runnable()
				{
					public void run()
					{

						{
							if(end) return;


							// Queue-driven modes: try to send, then count down the reply timeout
							// only while a request is outstanding.
							if(serial_mode != SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E)
							{
								send();

								if ((machine_type != SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN) && (send_index != recv_index))
								{
									if (count_timeout > 0)
										count_timeout--;
								}
							}
							else
							{
								{

									// Every 3600 ticks the override file is checked; when it
									// exists, no_bootloader is cleared and the stage returns to
									// INIT, so the next tick takes the upgrade path.
									if (count_down_check_file > 0) count_down_check_file--;
									if (count_down_check_file == 0)
									{
										count_down_check_file = count_down_check_file_default;
										if(OverrideUpgrade())
										{
											override_upgrade_enable = true;
											no_bootloader = false;
											SerialGotoInit();
										}
									}
								}


								if(dlp_debug)
								Log.v("SERIALSTG","Type= " + machine_type + " serial_stage="+ serial_stage);
								int idx = 0;
								if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_COFFEE) idx = 0;
								if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE) idx = 1;
								if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_MDB_BILL_AND_COIN) idx = 2;
								if(machine_type == SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1) idx = 3;

								LogMachine.getInstance().SetMonitor(34+idx,"-"+machine_type + " Mode =" + serial_mode  + " STG=" + serial_stage + " bver " + GetVersion() + " fver " + GetFileVersion()+ " pro=" + dlp_proto_stage + " line=" + line_number + " {" + goto_boot + "," + in_app +","  + BoardReady() +  "}[" + no_bootloader + "][" + tx_counter_1 +","  + tx_counter_2 + "][" + rx_counter_1 +","  + rx_counter_2 + "][" + file_firmware_readok+ "]" + IntentID);

								// On the first tick only, a loadable firmware file plus an
								// override file start an upgrade at once: BOOLOADER stage, reboot
								// and a version report of -1.-1. CheckFileUpgrade also reloads
								// buff_s19_mgr and the file version even when no override exists.
								if(first_start==true)
								{
									first_start = false;

									//Firmware upgrade here: cb.checkFimrareMain().
										if(CheckFileUpgrade(cb.checkFimrareMain())==true)
										{
											if(OverrideUpgrade()==true)
											{
												override_upgrade_enable = true;
												no_bootloader = false;
												set_goto_boot(false);
												LogMachine.getInstance().AddLog("SerialMGR","Type =  " + machine_type + " Override " + cb.checkFimrareMain());
												serial_stage = SERIAL_STAGE_E.SERIAL_STG_BOOLOADER;
												SendReboot("first start");

												UpdateVersion();
											}
										}
								}



								switch (serial_stage)
								{
									case SERIAL_STG_INIT:
									{
										// no_bootloader is set true in SerialInit and when an upgrade
										// walk ends, and cleared when an upgrade is requested
										// (override file); while it holds, every stage goes straight
										// to RUNNING.
										if(no_bootloader)
										{
											serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
											LogMachine.getInstance().LogDataMonitor("SerialMGR", get_machine_type() + "|no_bootloader");
										}
										else
										{
											// Reloaded here so each upgrade attempt gets the full
											// 120-tick bootloader watchdog.
											bootloader_checker = 120;
											// A firmware file with an override reboots into
											// BOOLOADER and reports -1.-1. Without an override it
											// enters BOOLOADER with delay_boot 16 and sends no
											// reboot. With no file, goto_boot is set, 0.0 is
											// reported and DELAY_BOOT waits 30 ticks.
											if (CheckFileUpgrade(cb.checkFimrareMain()) == true)
											{
											    //First check!
												if(OverrideUpgrade()==true)
												{
														override_upgrade_enable = true;
														set_goto_boot(false);
														LogMachine.getInstance().AddLog("SerialMGR", "Type =  " + machine_type + " Override " + cb.checkFimrareMain());
														serial_stage = SERIAL_STAGE_E.SERIAL_STG_BOOLOADER;
														SendReboot("Init 1");
														Log.v("SerialMGR", "CheckFileUpgrade found OverrideUpgrade found");
														UpdateVersion();
												}
												else
												{

													delay_boot = 16;
													set_goto_boot(false);
													LogMachine.getInstance().AddLog("SerialMGR", "Type =  " + machine_type + " Flash new file " + cb.checkFimrareMain());

													serial_stage = SERIAL_STAGE_E.SERIAL_STG_BOOLOADER;
													Log.v("SerialMGR", "CheckFileUpgrade found OverrideUpgrade not found");
												}
											} else
											{
												set_goto_boot(true);
												Log.v("SerialMGR", "CheckFileUpgrade not found");
												UpdateVersion();
												delay_boot = 30;
												serial_stage = SERIAL_STAGE_E.SERIAL_STG_DELAY_BOOT;

											}
										}
									}
									break;

									// Waits for in_app, which only SetInApp sets; after 30 ticks
									// (about 60 s) without it the board is rebooted and the stage
									// returns to INIT.
									case SERIAL_STG_DELAY_BOOT:
									{
										if(no_bootloader)
										{
											LogMachine.getInstance().LogDataMonitor("SerialMGR", get_machine_type() + "|no_bootloader");
											serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
										}
										else
										{
											if (GoToApp()  )
											{
												delay_boot = 30;
												LogMachine.getInstance().LogDataMonitor("SerialMGR", get_machine_type() + "| SERIAL_STG_RUNNING GoToApp");

												serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
											} else if(delay_boot>0)
											{
												delay_boot--;
											}
											else
											{
												serial_stage = SERIAL_STAGE_E.SERIAL_STG_INIT;
												SendReboot("Init delay_boot");
											}
										}
									}
									break;
									// When the board reports in_app, goto_boot leads to RUNNING;
									// otherwise delay_boot counts down and ends in a reboot and
									// INIT. While still in the bootloader, delay_boot is refilled
									// to 50 every tick, so the countdown starts only once the
									// board leaves it.
									case SERIAL_STG_BOOLOADER: {
										if(no_bootloader)
										{
											LogMachine.getInstance().LogDataMonitor("SerialMGR", get_machine_type() + "|no_bootloader");
											serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
										}
										else
										{
											if (GoToApp())
											{
												if (get_goto_boot())
												{
													LogMachine.getInstance().LogDataMonitor("SerialMGR", get_machine_type() + "| SERIAL_STG_RUNNING gotoboot");
													serial_stage = SERIAL_STAGE_E.SERIAL_STG_RUNNING;
												} else //Go to app
												{
													if(delay_boot>0)
													{
														delay_boot--;
													}
													else
													{
														SendReboot("BOOT-1");
														serial_stage = SERIAL_STAGE_E.SERIAL_STG_INIT;

														//To boot procees

													}
												}
											} else //At bootloader
											{
												delay_boot = 50;
												// Zero line_number for 120 ticks restarts the stages
												// and reboots the board; any nonzero value refills
												// the watchdog.
												if (line_number == 0)
												{
													//Timeout
													if (bootloader_checker > 0) bootloader_checker--;
													if (bootloader_checker == 0)
													{
														SerialGotoInit();
														SendReboot("BOOT-2");
														Log.v("SerialMGR", "BOOTLOADER TIMEOUT");
													}
												} else
												{
													bootloader_checker = 120;
												}
											}
										}
									}
									break;
									// CLOSE does nothing on a tick.
									case SERIAL_STG_CLOSE:
									{
									}
									break;
								}
							}
						}
					}
				});
			}
		};

		// All three branches use a 2000 ms delay and period.
		if(end == false)
		{
			if(machine_type == SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1) mTimer1.schedule(mTt1, 2000, 2000);
			else if(machine_type == SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_MACHINE_ICE) mTimer1.schedule(mTt1, 2000, 2000);
			else mTimer1.schedule(mTt1, 2000, 2000);
		}
	}

	/**
	 * A loadable firmware file returns the stage to INIT; with no_bootloader still true the next
	 * tick moves straight back to RUNNING. Exceptions are swallowed and give false.
	 */
	public boolean CheckUpgrade()
	{
		try
		{
			if ((cb != null) && (CheckFileUpgrade(cb.checkFimrareMain()) == true))
			{
				SerialGotoInit();
				return true;
			}
		}
		catch(Exception s)
		{

		}
		return false;
	}
	public boolean BoardReady()
	{
		return serial_stage == SERIAL_STAGE_E.SERIAL_STG_RUNNING;
	}
	public boolean BoardUpgrading()
	{
		return serial_stage == SERIAL_STAGE_E.SERIAL_STG_BOOLOADER;
	}
	/**
	 * Also clears goto_boot and in_app, so the next stages wait for fresh reports from the board.
	 */
	public void SerialGotoInit()
	{
		Log.v("SerialMGR","Goto init again! " + machine_type);
		serial_stage = SerialMgr.SERIAL_STAGE_E.SERIAL_STG_INIT;
		goto_boot = false;
		in_app = false;
	}
	/**
	 * Sends a one-byte frame holding the command; only len bytes of the four-byte array are
	 * passed.
	 */
	public void DLP_ACK_NOTI(byte recv_CMD)
	{
		byte dat[] = new byte[4];
		int len = 0;
		dat[len++] = (byte) (recv_CMD & 0xFF);
		dlp_api.dlp_send(this, dat, len);
	}
	/**
	 * Two-byte frame: the command, then the transaction ID.
	 */
	public void DLP_ACK_NOTI(byte recv_CMD,byte tid)
	{
		byte dat[] = new byte[4];
		int len = 0;
		dat[len++] = (byte) (recv_CMD & 0xFF);
		dat[len++] = tid;
		dlp_api.dlp_send(this, dat, len);
	}
	/**
	 * Packs a reset request through the upgrade protocol and sends it through dlp, whose tx
	 * callback picks the port or the intent.
	 */
	public void SendReboot(String str)
	{
		Log.v("SerialMGR","SERIAL Reboot " + str);
		LogMachine.getInstance().AddLog("Serial","Reboot " + str + " m= " + machine_type);
		mtr_ctrl_upfw_proto api_pack_upfw_mtrctrl = new mtr_ctrl_upfw_proto();
		upfw_proto_buf_t buff_sent = new upfw_proto_buf_t();
		api_pack_upfw_mtrctrl.upfw_proto_req_reset_pack(buff_sent);
		dlp_api.dlp_send(this, buff_sent.raw, buff_sent.len);
	}
	/**
	 * Reports version 0.0 while goto_boot is set and -1.-1 otherwise.
	 */
	public void UpdateVersion()
	{
		mtr_ctrl_upfw_proto upfw_proto = new mtr_ctrl_upfw_proto();
		upfw_proto_buf_t tx_buff = new upfw_proto_buf_t();
		upfw_proto_app_ver_t b_report_info_resp = new upfw_proto_app_ver_t();
		if(goto_boot)
		{
			b_report_info_resp.major_app_ver = 0;
			b_report_info_resp.minor_app_ver = 0;
		}
		else
		{
			b_report_info_resp.major_app_ver = -1;
			b_report_info_resp.minor_app_ver = -1;
		}
		upfw_proto.upfw_proto_resp_report_board_info_pack(b_report_info_resp, tx_buff);
		dlp_api.dlp_send(this, tx_buff.raw, tx_buff.len);
	}
	public void set_goto_boot(boolean enable)
	{
		goto_boot = enable;
	}
	public boolean get_goto_boot()
	{
		return goto_boot;
	}
	public void SetInApp(boolean enable)
	{
		in_app = enable;
	}
	public boolean GoToApp()
	{
		return in_app;
	}
	/**
	 * Clears the loaded s19 state and removes the loaded firmware file through a shell rm via
	 * common.sudo.
	 */
	public void RemoveFile()
	{
		if(buff_s19_mgr!=null)
		{
			buff_s19_mgr.s19_buffer.flag_read_s19_ok = false;
			buff_s19_mgr.s19_buffer.flag_ready = 0;
			//Del file
			common.sudo("rm " + firmware_file_name);
		}
		else
		{
			Log.v("SNMGR","buff_s19_mgr = null");
		}
	}
	public void RemoveFileNeedUupgrade()
	{
		// the walk has ended: the link goes back to the state SerialInit gave it
		no_bootloader = true;
		// Deletes the override file named by the callback rather than the firmware file, so the
		// next override check finds nothing.
		if(buff_s19_mgr!=null)
		{
			buff_s19_mgr.s19_buffer.flag_read_s19_ok = false;
			buff_s19_mgr.s19_buffer.flag_ready = 0;
			//Del file
			common.sudo("rm " + cb.isUpgrade());
		}else
		{
			Log.v("SNMGR","buff_s19_mgr = null");
		}
	}

	/**
	 * Replaces buff_s19_mgr on every call and returns false when the reader returns 0. On success
	 * it tries to read the file version and returns true even when that parse fails.
	 */
	public boolean CheckFileUpgrade(String fnm)
	{
		buff_s19_mgr = new buff_s19_manage();

		if(buff_s19_mgr.sim_exten_buffer_s19_read_file_host(fnm)==0)
		{
			//No file!
			Log.v("MCU"," Load fail!!! " + fnm);
			file_firmware_readok = false;
			return false;
		}
		else LogMachine.getInstance().AddLog("MCU"," Load OK " + fnm);
		file_firmware_readok = true;
		// Check file version
		{


			int line_max = buff_s19_mgr.s19_buffer.firmware_data_line.size();
			Log.v("MCU","firmware line size " + line_max);
			// The version comes from the second-to-last line: its chars 2 to 3 give a hex byte
			// count, and count*2 chars from char 4 are taken. After dropping their first 8 chars,
			// chars 4 to 5 are the major and 6 to 7 the minor. Example: count 0B takes 22 chars;
			// data "xxxx0307" gives 03.07.
			if(line_max>3)
			{

				String str = buff_s19_mgr.s19_buffer.firmware_data_line.get(
						line_max - 2);
				String identify = str.substring(0, 2);
				String len = str.substring(2, 2 + 2);
				Log.v("MCU", "iden " + identify + " len " + len);
				int len_data = 0;
				try
				{
					len_data = Integer.parseInt(len, 16);
					Log.v("MCU", "Len = " + len_data);
				}
				catch(Exception s)
				{
					len_data = 0;
				}

				if (len_data > 0)
				{
					int offset = 2 + 2;
					int len_byte = len_data * 2;

					try
					{
						String addr = str.substring(offset, offset + len_byte);
						Log.v("MCU", "address = " + addr);
						String data = addr.substring(8);
						Log.v("MCU", "data = " + data);
						String version_m = data.substring(4, 6);
						String version_n = data.substring(6, 8);
						Log.v("MCU", "Parser Major=" + version_m + " Minor=" + version_n);

						byte major = (byte) Integer.parseInt(version_m, 16);
						byte minor = (byte) Integer.parseInt(version_n, 16);
						SetFileVersion(major, minor);
					}
					catch(Exception s)
					{

					}


				}
			}
			firmware_file_name = fnm;
			Log.v("MCU", " Load file " + fnm);
			return true;
		}

	}
	public void SetFileVersion(int major,int minor)
	{
		FileVersionMajorCineplex = major;
		FileVersionMinorityReport = minor;
		Log.v("SerialMGR","File set verison " + major + ":" + minor);
	}
	/**
	 * Zero-pads each part to two digits; major 3 and minor 7 give "03.07".
	 */
	public String GetFileVersion()
	{
		String strVersion = String.format("%02d",FileVersionMajorCineplex) + "." + String.format("%02d",FileVersionMinorityReport);
		return strVersion;
	}
	public void SetVersion(int major,int minor)
	{
		BoardVersionMinorityReport = minor;
		BoardVersionMajorCineplex = major;


		Log.v("SerialMGR","DLP set verison " + major + ":" + minor);
	}
	public String GetVersion()
	{
		String strVersion = String.format("%02d",BoardVersionMajorCineplex) + "." + String.format("%02d",BoardVersionMinorityReport);
		return strVersion;
	}
	public int getTID()
	{
		return this.tid;
	}
	/**
	 * The ID runs through 0 to max inclusive; with max 3 it goes 0, 1, 2, 3, 0.
	 */
	public void NextTID(int max)
	{
		this.tid++;
		if(this.tid > max) this.tid = 0;
	}
	/**
	 * Same wraparound, also logging the new ID under a tag built from IntentID.
	 */
	public void NextTID(int max,String log)
	{
		this.tid++;
		if(this.tid > max) this.tid = 0;

		LogMachine.getInstance().AddLog("TID_"+IntentID, this.tid + "["+ log + "]");
	}
	public int RecVgetTID()
	{
		return this.recv_tid;
	}
	/**
	 * Receive-side counter with the same 0 to max wraparound as NextTID.
	 */
	public void RecVNextTID(int max)
	{
		this.recv_tid++;
		if(this.recv_tid > max) this.recv_tid = 0;
	}
}
