/*
 * Builds and sends the packet that resets the automatic cup-check mechanism, and passes the reply
 * on to the cup-check action object. The request uses device type 0x70, address 0x00 and command
 * 0x0A.
 */
package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeAutoCheckAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/*******************************************************************************
* 文件名：
* P_CoffeeAutoCheck.java
* 
* 描述：
* 检杯机构复位的串口通讯协议
* 
******************************************************************************/
public class P_CoffeeAutoCheck {
	
	/**
	 * 提供给应用层调用，用于控制检杯机构复位
	 * @param serialPortOperator 当前的串口操作类函数
	 * @return 返回当前的发送是否成功
	 */
	public static boolean sendAutoCheck(SerialPortOperator serialPortOperator){
		CoffeePackage cp = new CoffeePackage();
		cp.setDeviceType(CoffeeProtocol.deviceType);
		cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
		cp.setCmdWord(CoffeeProtocol.cmdCode_0A);
		// A zero length with null data makes a header-only request, because the command word alone
		// says what to do.
		cp.setPackageDataLength((byte) 0x00);
		cp.setPackageData(null);
		// The return value is only what sendData reports; the device's answer comes later through
		// parsePackage.
		boolean backValue=serialPortOperator.sendData(cp.toBytes());						
		return backValue;
	}
	
	/**
	 * 提供给底层调用，用于对返回的数据包进行解析
	 * @param cp 获取到的返回的数据包
	 */
	public static void parsePackage(CoffeePackage cp){		
		CoffeeAutoCheckAction.getInstance().setReceiveBackResult(cp);		
	}
	
}
