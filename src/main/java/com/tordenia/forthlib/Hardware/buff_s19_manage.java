/*
 * Loads a text file line by line into the buffer_data_s19_t record held in s19_buffer. The three
 * loaders differ only in how they locate the file: relative to Android external storage, relative
 * to a given directory, or as a full path with logging. Each one first clears the record's ready
 * flag, version, line count, line list and success flag, then stores the path bytes and appends
 * every line. It returns 1 and sets flag_read_s19_ok on success, or returns 0 on an I/O error.
 */
package com.tordenia.forthlib.Hardware;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class buff_s19_manage{
	public buffer_data_s19_t s19_buffer;

	public buff_s19_manage(){
		s19_buffer=new buffer_data_s19_t();
	}

	/**
	 * Called from the finally blocks so that the reader is released even when readLine throws; a
	 * failure to close is ignored because the result has already been decided.
	 */
	private static void closeQuietly(BufferedReader br) {
		if (br == null) return;
		try {
			br.close();
		} catch (IOException ignored) {
		}
	}
	
	/**
	 * The path is resolved against Environment.getExternalStorageDirectory(), and the given
	 * version is stored in the record.
	 */
	public int sim_exten_buffer_s19_read_file(String path,short version) {
			    s19_buffer.flag_ready = 0;
					String str_path=new String(s19_buffer.path);
			    s19_buffer.version = 0;
			    s19_buffer.lastline = 0;
			    s19_buffer.firmware_data_line.clear();
			    s19_buffer.flag_read_s19_ok = false;
			//Save path file
			s19_buffer.version=version;
			// getBytes replaces the 128-byte array from the constructor with one sized to the
			// path's encoded length.
			s19_buffer.path=path.getBytes();
			File sdcard = Environment.getExternalStorageDirectory();
			File file = new File(sdcard, path);
			BufferedReader br = null;
			    try {
			        br = new BufferedReader(new FileReader(file));
							String line;
									    while ((line = br.readLine()) != null) {
							                // process the line.
									        s19_buffer.firmware_data_line.add(line);
			                s19_buffer.lastline++;
			            }
					    br.close();
			} catch (IOException ioe) {
							  			// On failure flag_read_s19_ok stays false, but any lines
							  			// read before the error remain in the list and are counted
							  			// in lastline.
							  			return 0;
			} finally {
			    closeQuietly(br);
			}
			    s19_buffer.flag_read_s19_ok = true;
			    return 1;
		}
		
	/**
	 * Works the same as the storage-relative loader, except that path is resolved against the
	 * directory dir.
	 */
	public int sim_exten_buffer_s19_read_file(String dir, String path,short version) {
			    s19_buffer.flag_ready = 0;
					String str_path=new String(s19_buffer.path);
			    s19_buffer.version = 0;
			    s19_buffer.lastline = 0;
			    s19_buffer.firmware_data_line.clear();
			    s19_buffer.flag_read_s19_ok = false;
			//Save path file
			s19_buffer.version=version;
			s19_buffer.path=path.getBytes();
			File sdcard = new File(dir);
			File file = new File(sdcard, path);
			BufferedReader br = null;
			    try {
			        br = new BufferedReader(new FileReader(file));
							String line;
									    while ((line = br.readLine()) != null) {
							                // process the line.
									        s19_buffer.firmware_data_line.add(line);
			                s19_buffer.lastline++;
			            }
					    br.close();
			} catch (IOException ioe) {
							  			return 0;
			} finally {
			    closeQuietly(br);
			}
			    s19_buffer.flag_read_s19_ok = true;
			    return 1;
		}
		
		
	/**
	 * path is used as a complete file path, and version is never assigned, so it stays 0 after the
	 * reset.
	 */
	public int sim_exten_buffer_s19_read_file_host(String path) {
			    s19_buffer.flag_ready = 0;
					String str_path=new String(s19_buffer.path);
			    s19_buffer.version = 0;
			    s19_buffer.lastline = 0;
			    s19_buffer.firmware_data_line.clear();
			    s19_buffer.flag_read_s19_ok = false;
			//Save path file         
			s19_buffer.path=path.getBytes();
			File file = new File(path);
			 Log.v("S19","Load "+path);
			BufferedReader br = null;
			    try {
			        br = new BufferedReader(new FileReader(file));
							String line;
									    while ((line = br.readLine()) != null) {
							                // process the line.
									        s19_buffer.firmware_data_line.add(line);
			                s19_buffer.lastline++;
			            }
					    br.close();
			} catch (IOException ioe) {
					 // This message is logged for any IOException, including one raised partway
					 // through reading.
					 Log.v("S19","File not found "+path);
							  			return 0;
			} finally {
			    closeQuietly(br);
			}
			 Log.v("S19","file OK ");
			    s19_buffer.flag_read_s19_ok = true;
			    return 1;
		}
}
