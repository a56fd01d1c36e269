/*
 * Drives the extension board on the SERIAL_TO_BOARD_EXTEND_1 port through a small state machine
 * and handles the board's replies through the ParserCallback interface. Board1Init opens the port
 * and fills the defaults. After that, each Trick call sends the request for the current state, and
 * callback advances the state when the matching reply arrives: set-up, then version, then repeated
 * status polling. Status replies fill input, which CashBoxDoorOpen reads, and one shared instance
 * is reached through getInstance.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.Communication.Protocol;
import com.tordenia.forthlib.Hardware.ParserCallback;
import com.tordenia.forthlib.Hardware.SerialMgr;

public class Board1Control implements ParserCallback.SerialReturn {
	/**
	 * Trick makes only the first step, INIT to SET_DEFAULT; callback makes the later steps,
	 * SET_DEFAULT to GET_VERSION to GET_STATUS.
	 */
	public enum BD1_STATE {
		BD1_INIT_E,
		BD1_GET_VERSION_E,
		BD1_SET_DEFAULT_E,
		BD1_GET_STATUS_E
	};

	private byte[] input_default;
    private byte[] output_default;

	ParserCallback cb;

	/**
	 * Command codes sent to the board; a reply carries the same code ORed with 0xa0, for example
	 * status 1 comes back as 0xA1 and set-up 17 as 0xB1.
	 */
	enum BOARD1_CONTROL_COMMAND {
		BOARD1_CONTROL_STATUS(1),
		BOARD1_GET_VERSION(2),
        BOARD1_MOTOR_OUT(3),
		BOARD_1_SET_UP(17),
		BOARD_2_SET_UP(18);
		private int value_num;
		private BOARD1_CONTROL_COMMAND(int valur) {
			this.value_num = valur;
		}
	};
	public boolean debug_bd1 = false;
	public SerialMgr serial_mgr;
	/**
	 * Opens the serial link and resets the state to INIT. A failure while opening is swallowed, so
	 * the return value, true only when the port exists and reports open, is the only sign of
	 * success. input is not allocated here, so Board1Init is the entry point to use before status
	 * replies can arrive.
	 */
	public boolean CheckBoard()
	{
		try
		{
			cb = new ParserCallback(this);
			serial_mgr = new SerialMgr(SerialMgr.SERIAL_TO_MACHINE.SERIAL_TO_BOARD_EXTEND_1,cb, SerialMgr.SERIAL_MODE_E.SERIAL_MODE_DLP_NEW_PROTOCOL_E);
			bd1_state = BD1_STATE.BD1_INIT_E;
		}
		catch (Exception e) {

		}

		output_default = new byte[5];
		input_default = new byte[4];
		// These four input_default bytes are the set-up values that SetDefault sends.
		input_default[0] = 1;
		input_default[1] = 1;
		input_default[2] = 1;
        input_default[3] = 1;
        output_default[0] = 0;
        output_default[1] = 0;
        output_default[2] = 0;
        output_default[3] = 0;
        output_default[4] = 1;

		return serial_mgr != null && serial_mgr.open_serial_ok;
	}

	public SerialMgr get_serial_mgr()
	{
		return this.serial_mgr;
	}
	/**
	 * Called repeatedly to step the link; each call sends at most one request, and a state resends
	 * its request on every tick until the reply moves it on.
	 */
	public void Trick()
	{
		if(serial_mgr == null || serial_mgr.open_serial_ok == false)
			return;
		
		if(DeviceManager.getInstance().Verbose())
			Log.v("BD1","state = " + bd1_state);
		
		
		// A timeout flagged by SerialMgr is cleared here and the link is sent back to its init
		// sequence.
		if(serial_mgr.connection_timeout) {
			serial_mgr.connection_timeout = false;
			Log.v("BD1","Serial = " + serial_mgr.serial_mode);
			serial_mgr.SerialGotoInit();
		}
		if(serial_mgr.BoardReady()) {
            
			switch(bd1_state) {
				case BD1_INIT_E:
                    bd1_state = BD1_STATE.BD1_SET_DEFAULT_E;
					break;
				case BD1_SET_DEFAULT_E:
                    // The serial mode is switched to APP_DLP before the set-up request is sent.
                    serial_mgr.serial_mode = SerialMgr.SERIAL_MODE_E.SERIAL_MODE_APP_DLP_E;
					SetDefault();
					break;
				case BD1_GET_VERSION_E:
					GetVersion();
					break;
				case BD1_GET_STATUS_E:
					GetStatus();
					bd1_state = BD1_STATE.BD1_GET_STATUS_E;
					break;
			}
		}
		else {
			Log.v("BD1","Board not ready.");

			// While the board is not ready, CountDownReset counts down from 30 and reloads to 30
			// when it reaches zero.
			if(CountDownReset > 0)
				CountDownReset--;
			if(CountDownReset == 0) {
                CountDownReset = 30;
			}
		}
	}
	public SerialMgr.SERIAL_MODE_E getMode() {
		return this.serial_mgr.serial_mode;
	}
	public BD1_STATE GetState()
	{
		return bd1_state;
	}
	public void SetState(BD1_STATE sta)
	{
		bd1_state = sta;
	}
	private BD1_STATE bd1_state = BD1_STATE.BD1_INIT_E;
    private int CountDownReset = 30;

    private String path =  "syrup.s19";
	@Override
	public String checkfirmware()
	{
        return common.getPath() + "/board1/" + path;
	}

	@Override
	public String isUpgrade()
	{
		return common.getPath() + "/board1/need_upgrade";
	}

	
	/**
	 * Online once status polling has begun or while the board is upgrading.
	 */
	public boolean Online()
	{
		if(serial_mgr == null)
			return false;
		if(GetState() == BD1_STATE.BD1_GET_STATUS_E) {
				return true;
		}
		else if(serial_mgr.BoardUpgrading()) {
				return true;
		}
		return false;
	}
	
	public boolean Ready()
	{
		if(serial_mgr == null)
			return false;
		if(serial_mgr.BoardUpgrading() == true)
			return false;
		
		return true;
	}

	/**
	 * Sends a three-byte payload: the channel, then t written as two bytes by shortToByteArray;
	 * the log reports t in units of 100 ms. Nothing is sent when the hardware is simulated.
	 */
	public void OutMotor(int ch,int t)
	{
		if(serial_mgr == null)
			return;

		byte[] dat = new byte[3];
		dat[0] = (byte)ch;
        common.shortToByteArray(t,dat,1);

		Log.v("BD1","Motor CH " + ch + " time " + t + " 100 msec");
		Protocol pcol = new Protocol(IDEN);
		pcol.make_package_with_data((byte)BOARD1_CONTROL_COMMAND.BOARD1_MOTOR_OUT.value_num, dat, dat.length);

		if (!DeviceManager.getInstance().isSimHardward())
		    serial_mgr.SendData(pcol);
	}

	public void SetDefault()
	{
		if(serial_mgr == null)
			return;
		// Nine bytes are allocated but only the first four, the input defaults, are sent.
		byte[] dat = new byte[9];
		dat[0] = this.input_default[0];
        dat[1] = this.input_default[1];
        dat[2] = this.input_default[2];
        dat[3] = this.input_default[3];
		Log.v("BD1","Set up default ");
		Protocol pcol = new Protocol(IDEN);
		pcol.make_package_with_data((byte)BOARD1_CONTROL_COMMAND.BOARD_1_SET_UP.value_num, dat, 4);
		serial_mgr.SendData(pcol);
	}


    public void SetUPCup()
    {
        if(serial_mgr == null)
            return;
        byte[] dat = new byte[3];
        dat[0] = 40;
        common.shortToByteArray(5,dat, 1);
        Log.v("BD1","Set up default ");
        Protocol pcol = new Protocol(IDEN);
        pcol.make_package_with_data((byte)BOARD1_CONTROL_COMMAND.BOARD_2_SET_UP.value_num, dat, dat.length);
        serial_mgr.SendData(pcol);
    }
	
	/**
	 * Identifier given to every Protocol package built here.
	 */
	private byte IDEN = 108;

    public String version = "";
	
	private void GetStatus()
	{
		if(serial_mgr == null)
			return;
		Protocol pcol = new Protocol(IDEN);
		pcol.make_package_no_data((byte)BOARD1_CONTROL_COMMAND.BOARD1_CONTROL_STATUS.value_num);
		serial_mgr.SendData(pcol);
	}
	
	private void GetVersion()
	{
		if(serial_mgr == null)
			return;
		Protocol pcol = new Protocol(IDEN);
		pcol.make_package_no_data((byte)BOARD1_CONTROL_COMMAND.BOARD1_GET_VERSION.value_num);
		serial_mgr.SendData(pcol);
		
		Log.v("BD1","GetVersion ");
	}
	public void Board1Init()
	{
		CheckBoard();
		input = new byte[8];
	}

    public short fw_version = 0;
	@Override
	public boolean callback(byte cmd, byte[] dat, int len) {
        int command = (cmd & 0xff);
        if(debug_bd1) {
            Log.v("BD1", "DLP byte " + (cmd & 0xff) + " len " + len);
        }
		if( command == (BOARD1_CONTROL_COMMAND.BOARD1_CONTROL_STATUS.value_num | 0xa0)) {
            
            // The first status byte is a counter expected to change between replies; an unchanged
            // value is logged as abnormal. Bytes 1..4 fill input[0..3], with input[0] the door
            // lock.
            counter = (dat[0] & 0xff);
            input[0] = dat[1]; //door_lock
            input[1] = dat[2];
            input[2] = dat[3];
            input[3] = dat[4];

            if (counter_old != counter) {
                counter_old = counter;
            } else {
                LogMachine.getInstance().AddLog("BD1", " Counter Abnomal");
            }
        }
        else if( command == (BOARD1_CONTROL_COMMAND.BOARD1_GET_VERSION.value_num | 0xa0)) {
			// The whole payload becomes the version string, decoded with the platform default
			// charset, and receiving it starts status polling.
			this.version = new String(dat,0,len);
			Log.v("BD1","Version " + version);
			bd1_state = BD1_STATE.BD1_GET_STATUS_E;
		}
        else if( command == (BOARD1_CONTROL_COMMAND.BOARD_1_SET_UP.value_num | 0xa0)) {
            // The set-up acknowledgement lets the next tick request the version.
            bd1_state = BD1_STATE.BD1_GET_VERSION_E;
		}
		return true;
	}
	private int counter;
    private byte[] input = null;

	private int counter_old = 0;
    private void PrinkStatus()
    {
    }
	///////////////////////////////////////////////////////////////
	//  Function specific
	///////////////////////////////////////////////////////////////
	public void MotorCUPStart()
	{

	}
	public void MotorCUPStartShort()
	{
		// Channel 10 with a time value of 70; MotorCUPStop sends 0 on the same channel.
		getInstance().OutMotor(10,70);
	}

	public void MotorCUPStop()
	{
		getInstance().OutMotor(10,0);
	}
	/**
	 * Holder class: the single instance is created the first time getInstance touches it.
	 */
	private static class staticBroad1Control {
		private static final Board1Control instance = new Board1Control();
	}
	public static Board1Control getInstance() {
		return staticBroad1Control.instance;
	}

	/**
	 * Returns false only when the last status reported input[0] as 1 (closed); any other value, or
	 * no input array yet, counts as open.
	 */
	public boolean CashBoxDoorOpen()
	{
        try {
            if(input[0] == 1) //1 is closed.
                return false;
        } catch (Exception e) {

        }
        return true;
	}

}
