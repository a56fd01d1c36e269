/*
 * Line number plus bytes for a firmware line reply; the service replaces data_fw with each line's
 * own byte array.
 */
package com.tordenia.forthlib.Communication;

class upfw_proto_dataline_t {

	/*********** DATA **************/
	public short num_line;
	private static final int UPFW_PROTO_DATALINE_MAX = 128;
	public byte data_fw[] = new byte[UPFW_PROTO_DATALINE_MAX];


	public int sizeof() {return 2 + UPFW_PROTO_DATALINE_MAX;}

	public void clean() {
		num_line = 0x00;
		new String(data_fw);
	}


}
