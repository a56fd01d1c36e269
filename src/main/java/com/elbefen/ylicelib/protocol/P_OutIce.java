/*
 * Encodes the dispense command, whose 3-byte payload is the duration in tenths of a second split
 * by shortToByteArray plus a zero byte, sends it, and hands A1 replies to OutIceAction.
 */
package com.elbefen.ylicelib.protocol;

import com.elbefen.ylicelib.actions.OutIceAction;
import com.elbefen.ylicelib.common.IceDataConvertUtils;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

public class P_OutIce{

    //发送出冰指令
    public static boolean sendOutIce(SerialPortOperator serialPortOperator,int outSecond) {
        OutIcePackage cp = new OutIcePackage();
        cp.setDeviceType(OutIceProtocol.deviceType);
        cp.setDeviceAddress(OutIceProtocol.deviceAddress);
        cp.setCmdWord(OutIceProtocol.cmdCode_01);
        byte[] sendBytes = new byte[3]; //包数据为3
        // The cast to short wraps above 3276 seconds; e.g. 3 seconds gives 30 (0x001E) and a
        // checksum of 0x72.
        byte[] outIceSecondBytes = IceDataConvertUtils.shortToByteArray((short)(outSecond*10)); //outSecond 是秒数，单位为0.1秒，所以要乘10
        sendBytes[0] = outIceSecondBytes[0];
        sendBytes[1] = outIceSecondBytes[1];
        sendBytes[2] = 0x00;
        cp.setPackageData(sendBytes);
        boolean backValue = serialPortOperator.sendData(cp.toBytes());
        return backValue;
    }

    //解析出冰包信息
    public static void parsePackage(OutIcePackage cp){
        OutIceAction.getInstance().setReceiveBackResult(cp);
    }






}
