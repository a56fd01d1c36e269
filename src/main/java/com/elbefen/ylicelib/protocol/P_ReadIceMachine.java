/*
 * Sends the read-status command with a single zero payload byte, passes A2 replies to
 * ReadIceMachineAction, and decodes a reply payload into an OutIceMachineState.
 */
package com.elbefen.ylicelib.protocol;

import com.elbefen.ylicelib.actions.ReadIceMachineAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

public class P_ReadIceMachine {

    //发送读取状态指令
    public static boolean sendReadIceMachineStatus(SerialPortOperator serialPortOperator) {
        OutIcePackage cp = new OutIcePackage();
        cp.setDeviceType(OutIceProtocol.deviceType);
        cp.setDeviceAddress(OutIceProtocol.deviceAddress);
        cp.setCmdWord(OutIceProtocol.cmdCode_02);
        byte[] sendBytes = new byte[1]; //包数据为1字节 0x00
        // The resulting frame is 53 00 02 00 55, the last byte being 0x53 + 0x02.
        sendBytes[0] = 0x00;
        cp.setPackageData(sendBytes);
        boolean backValue = serialPortOperator.sendData(cp.toBytes());
        return backValue;
    }

    //解析读取状态包信息
    public static void parsePackage(OutIcePackage cp) {
        ReadIceMachineAction.getInstance().setReceiveBackResult(cp);
    }

    //解析出冰机信息
    public static OutIceMachineState parsePackageToData(OutIcePackage cp) {
        // Only payload bytes 0 and 1 are read; a null or shorter payload throws, and the third
        // byte of an A2 reply is ignored.
        byte[] subContent = cp.getPackageDataContent();
        OutIceMachineState iceMachineState = new OutIceMachineState();
                    /*
       数据块定义如下：
        字节1：面板机器错误状态码

        01:缺水故障

        02:缺冰故障

        00:机器运行正常

        字节2：出冰口是否有冰
        00:无冰
        01:有冰
        * */
        iceMachineState.machineErrorCode = subContent[0];
        iceMachineState.machineIsHaveIce = subContent[1];

        return iceMachineState;
    }
}
