package com.tordenia.forthlib.Hardware;

/**
 * Forwards every call to the SerialReturn given at construction. If that was null, each call
 * throws NullPointerException.
 */
public class ParserCallback {
	// Return value to main
	private SerialReturn mainClass;
	
	public interface SerialReturn{
		public boolean callback(byte cmd, byte[] data, int len);
		public String checkfirmware();
		public String isUpgrade();   //Check for firmware upgrade in main activity
	}
	
	public ParserCallback (SerialReturn sr){
		mainClass = sr;
	}
	
	public boolean calledFromMain(byte cmd, byte[] data, int len){
		return mainClass.callback(cmd, data, len);   //call to main activity
	}
	
	public String checkFimrareMain(){
        return mainClass.checkfirmware();
    }
	
	public String isUpgrade(){
		return mainClass.isUpgrade();
	}
}
