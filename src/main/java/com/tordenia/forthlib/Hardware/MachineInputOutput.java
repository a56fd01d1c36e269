/*
 * Keeps a private 32-byte status array, allocated at construction.
 */
package com.tordenia.forthlib.Hardware;

public class MachineInputOutput
{
	private byte [] bitStatus = new byte[32];
	
	
	
	
	public MachineInputOutput()
	{
		
	}
	
	
}
