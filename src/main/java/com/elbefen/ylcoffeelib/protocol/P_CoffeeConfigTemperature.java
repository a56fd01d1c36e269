package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeConfigTemperatureAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/**
 * 设置热水温度: the hot water's upper and lower temperature.
 */
public class P_CoffeeConfigTemperature {

    public static boolean sendConfigMaxAndMinWaterTemperature(SerialPortOperator serialPortOperator, byte maxTemperature, byte minTemperature) {
        CoffeePackage cp = new CoffeePackage();
        cp.setDeviceType(CoffeeProtocol.deviceType);
        cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
        // 0x03 with {max, min}, as the app's own CoffeeControl.TemperatureSetting sends it to this
        // board (COFFEE_COMMAND_TEMPERATURE_SET); CoffeeProtocol calls cmdCode_03 the cup dropper.
        cp.setCmdWord(CoffeeProtocol.cmdCode_03);
        byte[] sendByte = new byte[]{maxTemperature, minTemperature};
        cp.setPackageDataLength((byte) sendByte.length);
        cp.setPackageData(sendByte);
        return serialPortOperator.sendData(cp.toBytes());
    }

    public static void parsePackage(CoffeePackage cp) {
        CoffeeConfigTemperatureAction.getInstance().setReceiveBackResult(cp);
    }
}
