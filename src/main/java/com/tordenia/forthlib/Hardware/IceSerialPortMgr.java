/*
 * Keeps one lazily created manager that runs a SerialPortOperators driver on /dev/ttyO4 at 38400
 * baud, unless configSerialPort sets other values first. initSerialPort records the SerialMgr, has
 * the driver create its port only if none exists yet, and attaches a listener that trims each
 * received chunk and hands it to SerialMgr.RecvData. openSerialPort opens the port and starts
 * polling; closeSerialPort interrupts the reader, and the reader disposes the port as it exits.
 */
package com.tordenia.forthlib.Hardware;

import java.util.Arrays;

public class IceSerialPortMgr
{
	public  SerialMgr serial_mgr;
	//-----------------------------------------
	// Construct
	//-----------------------------------------
	private static class staticIceSerialPortManager
	{
		private	static	final	IceSerialPortMgr instance = new IceSerialPortMgr();
	}

	public static IceSerialPortMgr getInstance()
	{
		 
		return staticIceSerialPortManager.instance;
		 
	}
	//-----------------------------------------
	// Serial port settings
	//-----------------------------------------
	private String serialPortName		= "SerialPort ttyO4";
	private String devicePathName		= "/dev/ttyO4";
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
	 * Calling this again replaces the listener but keeps a port that is already built, so new
	 * settings only apply after the driver has been disposed.
	 */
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
