/*
 * Stand-in for android_serialport_api.SerialPort, the serial-port device driver (a native library on the machine),
 * which can't be had here. open() opens the device path as a plain file for reading and writing, so a pty made by
 * a test peer can answer. The system property "serialport.remap" ("/dev/ttyO3=/tmp/x/ttyO3,/dev/ttyO4=...")
 * points a device path elsewhere. The baud rate and flags are kept but not applied: the peer sets its pty raw.
 * The streams are never null: before open() nothing is read and writes are discarded.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {
	private final File device;
	private final int baudrate;
	private final int flags;
	private InputStream in = new InputStream() {
		@Override public int read() { return -1; }
		@Override public int available() { return 0; }
	};
	private OutputStream out = new OutputStream() {
		@Override public void write(int b) { }
	};

	public SerialPort(File device, int baudrate, int flags) {
		this.device = device;
		this.baudrate = baudrate;
		this.flags = flags;
	}

	static String remap(String path) {
		String map = System.getProperty("serialport.remap", "");
		for (String pair : map.split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).trim().equals(path)) {
				return pair.substring(eq + 1).trim();
			}
		}
		return path;
	}

	public boolean open() {
		try {
			String path = remap(device.getAbsolutePath());
			InputStream i = new FileInputStream(path);
			OutputStream o;
			try {
				o = new FileOutputStream(path);
			} catch (IOException e) {
				i.close();
				throw e;
			}
			in = i;
			out = o;
			return true;
		} catch (IOException | SecurityException e) {
			return false;
		}
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public boolean closeStream() {
		try {
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public void closeSP() {
	}
}
