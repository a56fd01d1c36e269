/*
 * Provides a single lazily created instance that drives a serial link through SerialPortOperators,
 * defaulting to /dev/ttyO3 at 38400 baud with flags 0. configSerialPort can replace these
 * settings, but only a later initSerialPort call uses them. That call keeps the SerialMgr, creates
 * the port if the driver has none, and installs a listener that routes received data to
 * SerialMgr.RecvData. Opening starts the background reader, and closing interrupts it so that it
 * disposes the port.
 */
package com.tordenia.forthlib.Hardware;

import java.util.Arrays;

public class CoffeeSerialPortMgr
{
	public  SerialMgr serial_mgr;
	//-----------------------------------------
	// Construct
	//-----------------------------------------
	private static class staticCoffeeSerialPortManager
	{
		private	static	final	CoffeeSerialPortMgr instance = new CoffeeSerialPortMgr();
	}

	public static CoffeeSerialPortMgr getInstance()
	{
		 
		return staticCoffeeSerialPortManager.instance;
		 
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
				// The driver reuses one 512-byte read buffer, so only the first receiveCount bytes
				// are copied before they are passed on.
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
