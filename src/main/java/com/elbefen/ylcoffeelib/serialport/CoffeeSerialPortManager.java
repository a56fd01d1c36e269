package com.elbefen.ylcoffeelib.serialport;

import com.elbefen.ylcoffeelib.common.CoffeeLibLog;
import com.elbefen.ylcoffeelib.protocol.CoffeePackage;
import com.elbefen.ylcoffeelib.protocol.CoffeeProtocol;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeAutoCheck;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeAutoDoor;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeBrewingDevice;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeClearRunResult;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeConfigTemperature;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeDownCover;
import com.elbefen.ylcoffeelib.protocol.P_CoffeeOutWater;
import com.elbefen.ylspcore.serialport.ISerialPortListener;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The coffee board's port, as IceSerialPortManager is the ice board's: configSerialPort,
 * initSerialPort, openSerialPort. Received frames are parsed here and handed to the P_Coffee*
 * class of their command.
 */
public class CoffeeSerialPortManager {

    private String serialPortName = "SerialPort ttyO3";
    private String devicePathName = "/dev/ttyO3";
    private int baudRate = 38400;
    private int flags = 0;

    /**
     * Bytes received and not yet parsed, kept across reads (reader thread only).
     */
    private final ArrayList<Byte> listData = new ArrayList<Byte>();

    public SerialPortOperator spoDriver = new SerialPortOperator();

    public static CoffeeSerialPortManager getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private final static CoffeeSerialPortManager instance = new CoffeeSerialPortManager();
    }

    public void configSerialPort(String serialPortName, String devicePathName, int baudRate, int flags) {
        this.serialPortName = serialPortName;
        this.devicePathName = devicePathName;
        this.baudRate = baudRate;
        this.flags = flags;
    }

    public boolean initSerialPort() {
        spoDriver.spoName = serialPortName;
        spoDriver.initSerialPort(devicePathName, baudRate, flags);
        spoDriver.setListener(new ISerialPortListener() {
            @Override
            public void onReceiveData(byte[] bytesData, int receiveCount) {
                parseData(bytesData, receiveCount);
            }

            @Override
            public void onSendData(byte[] bytesData) {
            }

            @Override
            public void onReceiveError(String errorInfo) {
                CoffeeLibLog.println("CoffeeSerialPortManager onReceiveError:" + errorInfo);
            }
        });
        return true;
    }

    public boolean openSerialPort() {
        return spoDriver.openSerialPort();
    }

    public void closeSerialPort() {
        spoDriver.closeSerialPort();
    }

    /**
     * Frames are CoffeePackage's: type, address, command, length, data, checksum. Bytes before a
     * frame start are dropped; a frame is handed on only when it rebuilds to the same bytes,
     * that is when length and checksum match.
     */
    private void parseData(byte[] bytesData, int receiveCount) {
        for (int i = 0; i < receiveCount; i++) {
            listData.add(bytesData[i]);
        }
        while (listData.size() >= 5) {
            if (listData.get(0) != CoffeeProtocol.deviceType || listData.get(1) != CoffeeProtocol.deviceAddress) {
                listData.remove(0);
                continue;
            }
            int size = 5 + (listData.get(3) & 0xFF);
            if (listData.size() < size) {
                return;
            }
            byte[] frame = new byte[size];
            for (int i = 0; i < size; i++) {
                frame[i] = listData.get(i);
            }
            CoffeePackage cp = new CoffeePackage();
            cp.setDeviceType(frame[0]);
            cp.setDeviceAddress(frame[1]);
            cp.setCmdWord(frame[2]);
            cp.setPackageDataLength(frame[3]);
            cp.setPackageData(Arrays.copyOfRange(frame, 4, size - 1));
            if (Arrays.equals(cp.toBytes(), frame)) {
                listData.subList(0, size).clear();
                parsePackage(cp);
            } else {
                CoffeeLibLog.println("CoffeeSerialPortManager checksum error:" + Arrays.toString(frame));
                listData.remove(0);
            }
        }
    }

    /**
     * A reply carries its command's code with 0xA0 set, as in the app's own protocol for this
     * board (CoffeeControl.callback: STATUS | 0xA0). Some of these codes (B1, B5, B8, B9) are
     * also CoffeeProtocol's unsolicited reports; the code does not tell them apart.
     */
    private void parsePackage(CoffeePackage cp) {
        switch (cp.getCmdWord()) {
            case (byte) (CoffeeProtocol.cmdCode_03 | 0xA0):
                P_CoffeeConfigTemperature.parsePackage(cp);
                break;
            case (byte) (CoffeeProtocol.cmdCode_06 | 0xA0):
                P_CoffeeClearRunResult.parsePackage(cp);
                break;
            case (byte) (CoffeeProtocol.cmdCode_0A | 0xA0):
                P_CoffeeAutoCheck.parsePackage(cp);
                break;
            case (byte) (CoffeeProtocol.cmdCode_11 | 0xA0):
                P_CoffeeOutWater.parsePackage(cp);
                break;
            case (byte) (CoffeeProtocol.cmdCode_15 | 0xA0):
                P_CoffeeBrewingDevice.parsePackage(cp);
                break;
            case (byte) (CoffeeProtocol.cmdCode_18 | 0xA0):
                P_CoffeeAutoDoor.parsePackage(cp);
                break;
            case (byte) (CoffeeProtocol.cmdCode_19 | 0xA0):
                P_CoffeeDownCover.parsePackage(cp);
                break;
            default:
                CoffeeLibLog.println("CoffeeSerialPortManager unknown reply:" + cp.getCmdWord());
                break;
        }
    }
}
