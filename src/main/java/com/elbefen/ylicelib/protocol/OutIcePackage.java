/*
 * Models one frame of the ice protocol (type, address, command, optional payload and checksum) in
 * both directions: toBytes builds an outgoing frame with a freshly computed checksum, while the
 * parser fills the fields from received bytes and compares the stored checksum against
 * generateCheckNum.
 */
package com.elbefen.ylicelib.protocol;

import java.nio.ByteBuffer;

public class OutIcePackage {

    private byte deviceType = OutIceProtocol.deviceType; //设备类型 固定 ：0x53
    private byte deviceAddress = OutIceProtocol.deviceAddress; //设备地址  默认：00
    private byte cmdWord; //命令字
    private byte[] packageDataContent = null; //包数据内容
    /**
     * Only set for received frames; toBytes ignores it and always appends generateCheckNum
     * instead.
     */
    private byte checkNum = 0;   //校验码

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceAddress(byte deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public byte getDeviceAddress() {
        return deviceAddress;
    }

    public void setCmdWord(byte cmdWord) {
        this.cmdWord = cmdWord;
    }

    public byte getCmdWord() {
        return cmdWord;
    }

    public void setPackageData(byte[] packageDataContent) {
        this.packageDataContent = packageDataContent;
    }

    public byte[] getPackageDataContent() {
        return packageDataContent;
    }
    //生成要发送的byte[]

    public byte[] toBytes() {

        // A null payload counts as length 0, so a frame is 4 bytes plus the payload length.
        int packageDataLength = 0;
        if (packageDataContent != null) {
            packageDataLength = packageDataContent.length;
        }

        //数据串长度  = 设备类型1+设备地址1+命令字1+数据内容长度+校验码1

        ByteBuffer buf = ByteBuffer.allocate(1 + 1 + 1 + packageDataLength + 1);
        buf.put(deviceType);
        buf.put(deviceAddress);
        buf.put(cmdWord);
        if (packageDataContent != null) {
            buf.put(packageDataContent);
        }
        buf.put(generateCheckNum());
        return buf.array();
    }

    //计算校验码
    public byte generateCheckNum() {

        //设备类型、设备地址、命令字及数据内容累加（8bit),取低8位
        byte tempCheckNum = (byte) (deviceType + deviceAddress + cmdWord);
        // Each addition is cast back to byte, keeping only the low 8 bits of the running sum; e.g.
        // 0x53 + 0x00 + 0xE0 = 0x133 gives 0x33.
        if (packageDataContent != null) {
            for (int i = 0; i < packageDataContent.length; i++) {
                tempCheckNum = (byte) (packageDataContent[i] + tempCheckNum);
            }
        }

        return tempCheckNum;
    }


    public void setCheckNum(byte checkNum) {
        this.checkNum = checkNum;
    }


    public byte getCheckNum() {
        return checkNum;
    }

    public boolean checkNumIsOk() {
        byte myCheckNum = generateCheckNum(); //先根据自身数据生成校验码
        return myCheckNum == checkNum;    //对比生成的校验码是否与记录中的校验码一致。
    }
}
