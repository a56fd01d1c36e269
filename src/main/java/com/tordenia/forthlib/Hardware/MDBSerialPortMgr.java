/*
 * Shares one lazily built manager for a serial link on /dev/ttyO2 at 38400 baud, run through a
 * SerialPortOperators driver. The call order is configSerialPort (optional), then initSerialPort
 * with a SerialMgr, then openSerialPort. initSerialPort builds the port and registers a listener
 * that passes received bytes on to SerialMgr.RecvData, and opening starts the read thread.
 * closeSerialPort only interrupts that thread; the thread disposes the port as it stops.
 */
package com.tordenia.forthlib.Hardware;

import java.util.Arrays;

public class MDBSerialPortMgr
{
	public  SerialMgr serial_mgr;
	//-----------------------------------------
	// Construct
	//-----------------------------------------
	private static class staticDBMSerialPortManager
	{
		/**
		 * The JVM initializes this holder class on the first getInstance call, so the instance is
		 * created exactly once without explicit locking.
		 */
		private	static	final MDBSerialPortMgr instance = new MDBSerialPortMgr();
	}

	public static MDBSerialPortMgr getInstance()
	{
		 
		return staticDBMSerialPortManager.instance;
		 
	}
	//-----------------------------------------
	// Serial port settings
	//-----------------------------------------
	private String serialPortName		= "SerialPort ttyO2";
	private String devicePathName		= "/dev/ttyO2";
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
