/*
 * Background polling loop for SerialPortOperators. Every 100 ms it checks the available byte count
 * and, if any bytes are waiting, reads up to 512 into a reused buffer and hands the buffer and
 * count to the listener. It runs until the thread is interrupted or a call throws; any exception
 * is reported through onReceiveError, and the finally block disposes the port in every case.
 */
package com.tordenia.forthlib.Hardware;

import android.os.SystemClock;

class SerialPortReadRunable implements Runnable {
	private SerialPortOperators serialPortOperator = null;
	private byte[] bytesReceived = new byte[512];
	
	public SerialPortReadRunable(SerialPortOperators serialPortOperator){
		this.serialPortOperator=serialPortOperator;
	}
	
	
	@Override
	public void run() {		
		int readSize = 0;
		int receiveCount;
		try {
			while (!Thread.currentThread().isInterrupted()) {
				readSize = serialPortOperator.serialPort.getInputStream().available();
				if (readSize > 0) {
					// Each read overwrites the same buffer, so listeners must copy the data before
					// returning, as the managers do.
					receiveCount = serialPortOperator.serialPort.getInputStream().read(bytesReceived);
					//Received Data
					reportData(bytesReceived,receiveCount);
				}
				//delay
				SystemClock.sleep(100);
			}
		} catch (Exception e) {
			reportError(e.toString());
		}finally{
			serialPortOperator.dispose();
		} 
	}
	
	 private void reportData(byte[] bytesReceived,int receiveCount)
	 {
	    if(this.serialPortOperator.iSerialPortListener != null){
	    	this.serialPortOperator.iSerialPortListener.onReceiveData(bytesReceived,receiveCount);
		}  
	  }
	
	 private void reportError(String errorInfo){
		 if(this.serialPortOperator.iSerialPortListener != null){
			 this.serialPortOperator.iSerialPortListener.onReceiveError(errorInfo);
			}
	 }
}
