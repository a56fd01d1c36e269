/*
 * Transmit buffer of 256 bytes; the pack methods fill it, and the service hands raw with len to
 * dlp_send.
 */
package com.tordenia.forthlib.Communication;

public class upfw_proto_buf_t {

	/*********** DATA **************/
	public short len;
	private static final int UPFW_PROTO_BUF_MAX = 256;
	public byte raw[] = new byte[UPFW_PROTO_BUF_MAX];

	public int sizeof() {return (2 + UPFW_PROTO_BUF_MAX);}

	public void clean() {
		len = 0x00;
		new String(raw);
	}
}
