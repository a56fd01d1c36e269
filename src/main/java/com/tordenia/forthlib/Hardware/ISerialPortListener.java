/*
 * Callbacks the serial driver fires after sends, on received data, and on errors.
 */
package com.tordenia.forthlib.Hardware;

public interface ISerialPortListener {
	
	public void onSendData(byte[] bytesData);
	
	public void onReceiveData(byte[] bytesData,int receiveCount);
	
	public void onReceiveError(String errorInfo);
}
