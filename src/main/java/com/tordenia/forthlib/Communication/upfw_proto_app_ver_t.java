/*
 * Holds the two version bytes of a board-info message; sizeof returns 2, one per field.
 */
package com.tordenia.forthlib.Communication;

public class upfw_proto_app_ver_t {

	/*********** DATA **************/
	public byte major_app_ver;
	public byte minor_app_ver;


	public int sizeof() {return 2;}

	public void clean() {
		major_app_ver = 0x00;
		minor_app_ver = 0x00;
	}
}
