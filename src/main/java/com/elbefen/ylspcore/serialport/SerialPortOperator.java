package com.elbefen.ylspcore.serialport;

import com.tordenia.forthlib.Hardware.SerialPortOperators;

/**
 * One serial port and its reader thread. The port, the reader and sendData are the app's own
 * SerialPortOperators; only the listener is this library's ISerialPortListener, handed on to the
 * app's listener type.
 */
public class SerialPortOperator extends SerialPortOperators {

    public void setListener(final ISerialPortListener listener) {
        super.setListener(new com.tordenia.forthlib.Hardware.ISerialPortListener() {
            @Override
            public void onSendData(byte[] bytesData) {
                listener.onSendData(bytesData);
            }

            @Override
            public void onReceiveData(byte[] bytesData, int receiveCount) {
                listener.onReceiveData(bytesData, receiveCount);
            }

            @Override
            public void onReceiveError(String errorInfo) {
                listener.onReceiveError(errorInfo);
            }
        });
    }
}
