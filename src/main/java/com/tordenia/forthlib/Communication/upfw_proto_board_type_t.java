/*
 * Wraps a single board type byte; sizeof returns its one-byte size.
 */
package com.tordenia.forthlib.Communication;

class upfw_proto_board_type_t {

	/*********** DATA **************/
	public byte board_type;

	public void clean() { board_type = 0x00;}

	public int sizeof() {return 1;}
}
