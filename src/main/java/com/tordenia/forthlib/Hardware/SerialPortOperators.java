/*
 * Wraps one android_serialport_api SerialPort. initSerialPort builds it once, and openSerialPort
 * opens it and starts a single background SerialPortReadRunable thread that polls for input and
 * reports through the registered ISerialPortListener. Sends write synchronously on the caller's
 * thread and report either success or the IOException to that same listener. Shutdown takes two
 * steps: closeSerialPort interrupts the reader, and the reader's exit path calls dispose to close
 * the streams and the port and reset the fields.
 */
package com.tordenia.forthlib.Hardware;

import android.util.Log;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;

public class SerialPortOperators {
	/**
	 * This is volatile because dispose clears it on the reader thread while other threads read it.
	 */
	volatile SerialPort serialPort = null;
	Thread threadReadData = null;
	public String spoName="spoName";
	boolean openState=false;
	//Event listener
	ISerialPortListener iSerialPortListener = null;
	
	public void initSerialPort(String devicePathName,int baudRate,int flags){
		// An existing port is kept as is, so different settings only take effect after dispose has
		// set this back to null.
		if(serialPort == null){
			serialPort = new SerialPort(new File(devicePathName), baudRate, flags);
		}
	}
	
	//Set event listener
	public void setListener(ISerialPortListener tempListener)
	{
		this.iSerialPortListener = tempListener;
	}
	
	//Remove event listener
	public void removeListener()
	{
		this.iSerialPortListener = null;
	}
	
	//Open Serial Port
	public boolean openSerialPort()
	{
		if (serialPort != null) {
			openState= serialPort.open();
			// Only one reader is started. dispose clears both threadReadData and serialPort, so
			// reopening after a close needs initSerialPort first.
			if(threadReadData == null && openState){
				threadReadData = new Thread(new SerialPortReadRunable(this));
				threadReadData.setName(spoName+"_SerailPortReadRunable");
				threadReadData.start();
			}
			
		}
		return openState;
	}
	
	//CLose read serialRead thread
	public void exitReadThread(){
		if(null != threadReadData){
			threadReadData.interrupt();			
		}
	}
	
	//Dispose current serial Port instance
	public void dispose()
	{
		if(threadReadData != null){
			threadReadData = null;
		}
		if(serialPort != null)
		{
			boolean backResult= serialPort.closeStream();
			Log.v("SP",spoName+"->dispose() closeStream HERR:"+backResult);
			serialPort.closeSP();
			serialPort = null;
			openState=false;
			Log.v("SP",spoName+"->dispose() closeSP");
		}
	}
	
	//Close serial port
	public void closeSerialPort(){
		Log.v("SP",spoName+"->closeSerialPort() HERR");
		exitReadThread();
	}
   
	
	//Send Data for byte Array
	public boolean sendData(byte[] data){
		boolean isSendResult=false;		
		// Reading the field once into a local means a concurrent dispose that nulls it cannot
		// cause a null dereference between the check and the write.
		SerialPort port = serialPort;
		if(port != null && data != null)
		{
			try {
				port.getOutputStream().write(data);
				port.getOutputStream().flush();
				isSendResult=true;
				if(this.iSerialPortListener != null){
					this.iSerialPortListener.onSendData(data);
				}
			} catch (IOException e) {
				isSendResult=false;
				if(this.iSerialPortListener != null){
					// Write failures go through onReceiveError, since the listener has no separate
					// send-error callback.
					this.iSerialPortListener.onReceiveError(e.toString());
				}
			}
		}
		
		return isSendResult;
	}
	
	//Send Data for byte Array and Len
		public boolean sendData(byte[] data,int lens){
			boolean isSendResult=false;		
			SerialPort port = serialPort;
			if(port != null && data != null)
			{
				try {
					// Only the first lens bytes are written, yet onSendData below receives the
					// whole array.
					port.getOutputStream().write(data,0,lens);
					port.getOutputStream().flush();
					isSendResult=true;
					if(this.iSerialPortListener != null){
						this.iSerialPortListener.onSendData(data);
					}
				} catch (IOException e) {
					isSendResult=false;
					if(this.iSerialPortListener != null){
						this.iSerialPortListener.onReceiveError(e.toString());
					}
				}
			}
			
			return isSendResult;
		}
}
