/*
 * Encodes open and close requests for the electric door as command 0x18 packets and sends them on
 * the given serial port. Replies are handed to the door action object through parsePackage without
 * being read here. The two send methods build the same header and differ only in the single
 * payload byte, so one command word serves both directions.
 */
package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeAutoDoorAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/*******************************************************************************
 * 文件名：
 * P_CoffeeAutoDoor.java
 * 
 * 描述：
 * 咖啡机的自动门的串口通讯协议的实现类，将串口通讯协议的细节与业务逻辑分离
 * 
 ******************************************************************************/
public class P_CoffeeAutoDoor {

	/**********************
	 * 完成电动门发送打开指令，方便应用层直接调用
	 ******************************************/
	public static boolean sendAutoDoorOpen(SerialPortOperator serialPortOperator) {

		// 组装数据包
		CoffeePackage cp = new CoffeePackage();
		cp.setDeviceType(CoffeeProtocol.deviceType);
		cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
		cp.setCmdWord(CoffeeProtocol.cmdCode_18);
		// Payload byte 0x02 selects open, and the close method sends 0x01 under the same command.
		byte[] sendByte = new byte[] { (byte) 0x02 };
		// The length field must match the one-byte payload that is set next.
		cp.setPackageDataLength((byte) 0x01);
		cp.setPackageData(sendByte);

		// 发送数据
		boolean backValue = serialPortOperator.sendData(cp.toBytes());

		return backValue;
	}

	/**
	 * 完成电动门发送关闭指令的功能
	 * 
	 * @param serialPortOperator
	 * @return
	 */
	public static boolean sendAutoDoorClose(SerialPortOperator serialPortOperator) {

		CoffeePackage cp = new CoffeePackage();
		cp.setDeviceType(CoffeeProtocol.deviceType);
		cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
		cp.setCmdWord(CoffeeProtocol.cmdCode_18);
		byte[] sendByte = new byte[] { (byte) 0x01 };
		cp.setPackageDataLength((byte) 0x01);
		cp.setPackageData(sendByte);
		// 发送数据
		boolean backValue = serialPortOperator.sendData(cp.toBytes());

		return backValue;

	}

	/**
	 * 对返回的数据包进行解析处理，涉及到具体的串口协议解析
	 * 
	 * @param cp
	 *            回来的数据包，需要进行协议解析的包
	 */
	public static void parsePackage(CoffeePackage cp) {
		// No fields are read here; the action object interprets the reply.
		CoffeeAutoDoorAction.getInstance().setReceiveBackResult(cp);
	}
}
