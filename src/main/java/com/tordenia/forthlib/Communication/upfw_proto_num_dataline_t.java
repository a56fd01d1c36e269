/*
 * Holds the line number that a firmware line request asks for.
 */
package com.tordenia.forthlib.Communication;

class upfw_proto_num_dataline_t {

	/*********** DATA **************/
	public short num_line;


	public int sizeof() {return 2;}

	public void clean() {
		num_line = 0x00;
	}
}
