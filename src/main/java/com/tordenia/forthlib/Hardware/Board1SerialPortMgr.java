/*
 * Exposes one shared manager, created lazily by a nested holder class, around a
 * SerialPortOperators driver defaulting to /dev/ttyO3 at 38400 baud. To change settings, call
 * configSerialPort before initSerialPort. initSerialPort stores the given SerialMgr, builds the
 * driver's port and registers a listener that forwards received bytes to SerialMgr.RecvData.
 * openSerialPort then opens the port and starts the driver's read thread, and closeSerialPort
 * interrupts that thread, which closes the port as it exits.
 */
package com.tordenia.forthlib.Hardware;

import java.util.Arrays;

public class Board1SerialPortMgr
{
	public  SerialMgr serial_mgr;
	//-----------------------------------------
	// Construct
	//-----------------------------------------
	private static class staticBroad1SerialPortMgr
	{
		private	static	final	Board1SerialPortMgr instance = new Board1SerialPortMgr();
	}

	public static Board1SerialPortMgr getInstance()
	{
		 
		return staticBroad1SerialPortMgr.instance;
		 
	}
	//-----------------------------------------
	// Serial port settings
	//-----------------------------------------
	private String serialPortName		= "SerialPort ttyO3";
	private String devicePathName		= "/dev/ttyO3";
	private int baudRate				= 38400;
	private int flags					= 0;


	public SerialPortOperators spoDriver			= new SerialPortOperators();
	
	//Configure serial port
	public void configSerialPort(String serialPortName, String devicePathName, int baudRate, int flags)
	{
		this.serialPortName = serialPortName;
		this.devicePathName = devicePathName;
		this.baudRate = baudRate;
		this.flags = flags;
	}


	/**
	 * Does no setup and returns true; the port is built only by the overload that takes a
	 * SerialMgr.
	 */
	public boolean initSerialPort() {
		return true;
	}
	
	public boolean initSerialPort(final SerialMgr Smgr) {
		
		serial_mgr = Smgr;
		spoDriver.spoName = serialPortName;
		spoDriver.initSerialPort(devicePathName, baudRate, flags);
		spoDriver.setListener(new ISerialPortListener() {
			public void onSendData(byte[] bytesData) {
			}

			public void onReceiveData(byte[] bytesData, int receiveCount) {
				byte[] recv=Arrays.copyOfRange(bytesData, 0, receiveCount);
				Smgr.RecvData(recv, receiveCount);
			}

			public void onReceiveError(String errorInfo) {
			}		
		});
		return true;
	}
	
	

	public boolean openSerialPort()
	{
		return spoDriver.openSerialPort();
	}


	public void closeSerialPort()
	{
		spoDriver.closeSerialPort();
	}

	@Override
	public String toString() {
		return "serialPortName:" + serialPortName + " devicePathName:" + devicePathName + " baudRate:" + baudRate + " flags:" + flags;
	}
}
