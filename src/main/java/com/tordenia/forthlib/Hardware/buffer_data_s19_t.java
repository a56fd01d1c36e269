/*
 * Mutable record filled by buff_s19_manage: the file's lines in order, their count in lastline,
 * the path bytes, a version, and ready and success flags.
 */
package com.tordenia.forthlib.Hardware;

import java.util.ArrayList;
import java.util.List;

public class buffer_data_s19_t {
	private static final int MAX_STR_PATH = 128;
	private static final int MAX_LEN_VERSION_S19 = 16;
	private static final int MAX_ARRAY_COLUMN_S19 = 64;
	private static final int MAX_ARRAY_ROW_S19 = 10000;
	public buffer_data_s19_t(){
		path=new byte[MAX_STR_PATH];
		firmware_data_line=new ArrayList<String>();
	}
	public byte flag_ready;
	public byte[] path;
	public short version;
	public List<String> firmware_data_line;
	public short lastline;
	public boolean flag_read_s19_ok;
}
