package com.elbefen.ylcoffeelib.protocol;

/**
 * Frame: device type, device address, command, data length, data, checksum. The checksum is the
 * XOR of all earlier bytes: the library does not state it, but the app's own protocol for the
 * same board (Communication/Protocol, iden 0x70) builds this frame with that checksum.
 */
public class CoffeePackage {

    private byte deviceType = CoffeeProtocol.deviceType;
    private byte deviceAddress = CoffeeProtocol.deviceAddress;
    private byte cmdWord;
    private byte packageDataLength = 0;
    private byte[] packageData = null;

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceAddress(byte deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public void setCmdWord(byte cmdWord) {
        this.cmdWord = cmdWord;
    }

    public byte getCmdWord() {
        return cmdWord;
    }

    public void setPackageDataLength(byte packageDataLength) {
        this.packageDataLength = packageDataLength;
    }

    public void setPackageData(byte[] packageData) {
        this.packageData = packageData;
    }

    public byte[] toBytes() {
        int dataLength = packageData == null ? 0 : packageData.length;
        byte[] bytes = new byte[4 + dataLength + 1];
        bytes[0] = deviceType;
        bytes[1] = deviceAddress;
        bytes[2] = cmdWord;
        bytes[3] = packageDataLength;
        if (packageData != null) {
            System.arraycopy(packageData, 0, bytes, 4, dataLength);
        }
        byte checkNum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            checkNum ^= bytes[i];
        }
        bytes[bytes.length - 1] = checkNum;
        return bytes;
    }
}
