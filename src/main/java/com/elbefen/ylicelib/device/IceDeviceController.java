/*
 * Thin facade over the shared IceSerialPortManager singleton: initMachine stores the port settings
 * and initializes the port, startMachine opens it and stopMachine closes it, each returning the
 * manager's result where it has one.
 */
package com.elbefen.ylicelib.device;

import com.elbefen.ylicelib.serialport.IceSerialPortManager;

public class IceDeviceController {

    public boolean initMachine(String serialPortName, String devicePathName, int baudRate, int flags) {
        IceSerialPortManager.getInstance().configSerialPort(serialPortName, devicePathName, baudRate, flags);
        return IceSerialPortManager.getInstance().initSerialPort();
    }

    public boolean startMachine() {
        return IceSerialPortManager.getInstance().openSerialPort();
    }

    public void stopMachine() {
        IceSerialPortManager.getInstance().closeSerialPort();
    }


}
