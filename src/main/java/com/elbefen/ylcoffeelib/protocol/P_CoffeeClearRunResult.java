/*
 * Asks the controller to clear its stored local product count with command 0x06 and no payload,
 * then passes the controller's reply to the clear-result action object.
 */
package com.elbefen.ylcoffeelib.protocol;

import com.elbefen.ylcoffeelib.actions.CoffeeClearRunResultAction;
import com.elbefen.ylspcore.serialport.SerialPortOperator;

/*******************************************************************************
* 文件名：
* P_CoffeeClearRunResult.java
* 
* 描述：
* 清空指定的运行结果信息
* 
******************************************************************************/
public class P_CoffeeClearRunResult {
	
	/**
	 * 发送当前的指令包，用于将本地做出品的数量清除掉
	 * @param serialPortOperator
	 * @return
	 */
	public static boolean sendClearRunResult(SerialPortOperator serialPortOperator){
		
		CoffeePackage cp = new CoffeePackage();
		cp.setDeviceType(CoffeeProtocol.deviceType);
		cp.setDeviceAddress(CoffeeProtocol.deviceAddress);
		cp.setCmdWord(CoffeeProtocol.cmdCode_06);
		// Zero length with null data forms a header-only request, the same as the cup-check reset.
		cp.setPackageDataLength((byte) 0x00);
		cp.setPackageData(null);
		boolean backValue=serialPortOperator.sendData(cp.toBytes());						
		return backValue;
	}
	
	/**
	 * 接收到返回的数据包
	 * @param cp
	 */
	public static void parsePackage(CoffeePackage cp){
		
		// No fields are inspected before the packet is handed on.
		CoffeeClearRunResultAction.getInstance().setReceiveBackResult(cp);
		
	}
	
}
