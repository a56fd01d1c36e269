/*
 * Holds a board type byte and three int fields; clean zeroes the first three and sizeof returns 5.
 */
package com.tordenia.forthlib.Communication;

public class upfw_proto_board_info_t {

	/*********** DATA **************/
	public byte board_type;
	public int bd_version;
	public int app_version;
	public int firmware_board_type;

	public void clean() {
		board_type = 0x00;
		bd_version = 0;
		app_version = 0;
	}

	public int sizeof() {return 5;}
}
