/*
 * Callbacks for serial events: received bytes with count, sent bytes, errors.
 */
package com.elbefen.ylspcore.serialport;

public interface ISerialPortListener {
    public void onReceiveData(byte[] bytesData,int receiveCount);
    public void onSendData(byte[] bytesData);
    public void onReceiveError(String errorInfo);
}
