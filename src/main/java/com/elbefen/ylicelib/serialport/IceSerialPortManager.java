/*
 * Wraps one SerialPortOperator for a serial device and keeps its port name, device path, baud rate
 * and flags, which default to /dev/ttyO3 at 38400. Callers may change these with configSerialPort
 * and then call initSerialPort. That call hands the settings to the operator and registers a
 * listener that passes each received buffer and its count to OutIceDataParse. openSerialPort and
 * closeSerialPort pass straight through to the operator.
 */
package com.elbefen.ylicelib.serialport;

import com.elbefen.ylicelib.protocol.OutIceDataParse;
import com.elbefen.ylspcore.serialport.ISerialPortListener;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

public class IceSerialPortManager {

    private  String serialPortName="SerialPort ttyO3";
    private  String devicePathName="/dev/ttyO3";
    private  int baudRate=38400;
    private  int flags=0;

    /**
     * Uses the lazy holder idiom: the shared instance is built on the first call, and class
     * initialization makes that creation happen once across threads.
     */
    public static IceSerialPortManager getInstance() {
        return InstanceHolder.instance;
    }
    private static class InstanceHolder {
        private final static IceSerialPortManager instance = new IceSerialPortManager();
    }


    /**
     * Only stores the values. The driver sees them when initSerialPort runs, so call this first.
     */
    public void configSerialPort(String serialPortName, String devicePathName, int baudRate, int flags) {
        this.serialPortName=serialPortName;
        this.devicePathName=devicePathName;
        this.baudRate=baudRate;
        this.flags=flags;
    }


    public SerialPortOperator spoDriver;

    public IceSerialPortManager(){
        spoDriver = new SerialPortOperator();
    }

    public boolean initSerialPort(){
        spoDriver.spoName = serialPortName;
        spoDriver.initSerialPort(devicePathName,baudRate,flags);
        spoDriver.setListener(new ISerialPortListener() {
            @Override
            public void onReceiveData(byte[] bytesData,int receiveCount) {
                OutIceDataParse.getInstance().parseData(bytesData,receiveCount);
            }

            @Override
            public void onSendData(byte[] bytesData) {

            }

            @Override
            public void onReceiveError(String errorInfo) {

            }
        });
        // Returns true whatever the operator's init did.
        return true;
    }
    public boolean openSerialPort(){
        return spoDriver.openSerialPort();
    }

    public void closeSerialPort(){
        spoDriver.closeSerialPort();
    }

    @Override
    public String toString() {
        return "serialPortName:"+serialPortName+" devicePathName:"+devicePathName+
                " baudRate:"+baudRate+" flags:"+flags;
    }
}
