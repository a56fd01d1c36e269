/*
 * Moves the brewing arm up or down by sending command 0x15 packets with a one-byte direction
 * payload, and sends replies on to the brewing action object. The two send methods build the same
 * header; only the payload differs, 0x02 for up and 0x01 for down. These are the same byte values
 * the door class uses for open and close.
 */
package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeBrewingDeviceAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/*******************************************************************************
 * 文件名：
 * P_CoffeeBrewingDevice.java
 * 
 * 描述：
 * 昔手（冲泡机构）向上、向下移动的串口通讯协议
 * 
 ******************************************************************************/
public class P_CoffeeBrewingDevice {

	/**
	 * 完成昔手的向上键指令
	 * @param serialPortOperator当前的技术操作串口
	 * @return 返回发送当前的指令时候的返回结果
	 */
	public static boolean sendBrewingDeviceUP(SerialPortOperator serialPortOperator) {

		// 组装数据包
		CoffeePackage cp = new CoffeePackage();
		cp.setDeviceType(CoffeeProtocol.deviceType);
		cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
		cp.setCmdWord(CoffeeProtocol.cmdCode_15);
		cp.setPackageDataLength((byte) 0x01);
		// 0x02 selects upward travel, and the length set above must stay at one to match this
		// array.
		byte[] sendByte = new byte[]{(byte) 0x02};
		cp.setPackageData(sendByte);

		// 发送数据
		boolean backValue = serialPortOperator.sendData(cp.toBytes());

		return backValue;
	}

	/**
	 * 完成冲泡机构向下归位的指令
	 * @param serialPortOperator当前的技术操作串口
	 * @return 返回发送当前的指令时候的返回结果
	 */
	public static boolean sendBrewingDeviceDown(SerialPortOperator serialPortOperator) {

		// 组装数据包
		CoffeePackage cp = new CoffeePackage();
		cp.setDeviceType(CoffeeProtocol.deviceType);
		cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
		cp.setCmdWord(CoffeeProtocol.cmdCode_15);
		cp.setPackageDataLength((byte) 0x01);
		// 0x01 sends the arm downward, back to its home position.
		byte[] sendByte = new byte[]{(byte) 0x01};
		cp.setPackageData(sendByte);

		// 发送数据
		boolean backValue = serialPortOperator.sendData(cp.toBytes());

		return backValue;
	}

	/**
	 * 对返回的数据包进行解析，这里没有做CheckSum进行检测
	 * @param cp 回来的数据包，需要进行协议解析的包
	 */
	public static void parsePackage(CoffeePackage cp) {
		// Interpretation is left entirely to the action object, and this class keeps no state
		// between a send and its reply.
		CoffeeBrewingDeviceAction.getInstance().setReceiveBackResult(cp);
	}
}
