package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeOutWaterAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/**
 * 出水: hot water out of one channel.
 */
public class P_CoffeeOutWater {

    public static boolean sendOutWater(SerialPortOperator serialPortOperator, byte channel, short waterYield) {
        CoffeePackage cp = new CoffeePackage();
        cp.setDeviceType(CoffeeProtocol.deviceType);
        cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
        // 0x11 is a guess: the app's own command list for this board names 0x11 WATER_OUTLET
        // (CoffeeControl.COFFEE_COMMAND) and agrees with the codes the other P_Coffee* classes
        // use, though CoffeeProtocol's comment on cmdCode_11 reads "machine status".
        cp.setCmdWord(CoffeeProtocol.cmdCode_11);
        // Channel, then the yield high byte first, as the app's common.shortToByteArray; the
        // byte order is inferred, nothing states it.
        byte[] sendByte = new byte[]{channel, (byte) (waterYield >> 8), (byte) waterYield};
        cp.setPackageDataLength((byte) sendByte.length);
        cp.setPackageData(sendByte);
        return serialPortOperator.sendData(cp.toBytes());
    }

    public static void parsePackage(CoffeePackage cp) {
        CoffeeOutWaterAction.getInstance().setReceiveBackResult(cp);
    }
}
