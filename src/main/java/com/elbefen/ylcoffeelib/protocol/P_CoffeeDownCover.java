package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeDownCoverAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/**
 * 下盖: drop one lid.
 */
public class P_CoffeeDownCover {

    public static boolean sendDownCover(SerialPortOperator serialPortOperator) {
        CoffeePackage cp = new CoffeePackage();
        cp.setDeviceType(CoffeeProtocol.deviceType);
        cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
        // 0x19 is a guess: the app's own command list for this board names 0x19 COVER_RELEASE
        // (CoffeeControl.COFFEE_COMMAND); CoffeeProtocol calls cmdCode_19 "other outputs".
        // sendDownCover takes no argument, so the frame carries no data.
        cp.setCmdWord(CoffeeProtocol.cmdCode_19);
        cp.setPackageDataLength((byte) 0x00);
        cp.setPackageData(null);
        return serialPortOperator.sendData(cp.toBytes());
    }

    public static void parsePackage(CoffeePackage cp) {
        CoffeeDownCoverAction.getInstance().setReceiveBackResult(cp);
    }
}
