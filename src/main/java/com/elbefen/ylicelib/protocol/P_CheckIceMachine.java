/*
 * Builds the check command frame with no payload, so its four bytes are 53 00 E0 33, writes it
 * with the given serial operator and returns the write result; replies are passed to OutIceAction.
 */
package com.elbefen.ylicelib.protocol;

import com.elbefen.ylicelib.actions.OutIceAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

public class P_CheckIceMachine {

    public static boolean checkIceMachine(SerialPortOperator serialPortOperator) {

        OutIcePackage cp = new OutIcePackage();
        cp.setDeviceType(OutIceProtocol.deviceType);
        cp.setDeviceAddress(OutIceProtocol.deviceAddress);
        cp.setCmdWord(OutIceProtocol.cmdCode_E0);

        cp.setPackageData(null);
        boolean backValue = serialPortOperator.sendData(cp.toBytes());
        return backValue;
    }

    public static void parsePackage(OutIcePackage cp) {
        OutIceAction.getInstance().setReceiveBackResult(cp);
    }

}
