/*
 * Turns a boiler error code into its Chinese description: 0x00 is the temperature sensor, 0x01 the
 * flow meter, and 0x02 a heater that is on but shows no temperature change.
 */
package com.elbefen.ylcoffeelib.errorinfo;

/*******************************************************************************
* 文件名：
* BoilerErrorInfo.java
* 
* 描述：
* 锅炉组件的错误信息获取
* 
******************************************************************************/
public class BoilerErrorInfo {	
	
	/**
	 * 根据当前的错误代码，获取到相应的错误信息
	 * @param currentErrorNum 当前的错误编号
	 * @return 返回的中文错误信息
	 */
	public static String getErrorInfo(int currentErrorNum){
		String backErrorInfo="";
		switch (currentErrorNum) {
		case 0x00://温度传感器故障
			backErrorInfo = "温度传感器故障";		
			break;
		
		case 0x01://流量计故障
			backErrorInfo = "流量计故障";		
			break;
			
		case 0x02://加热器开温度无变化故障
			backErrorInfo = "加热器开温度无变化故障";		
			break;
		// Unlisted codes fall back to the generic boiler fault text, and every branch overwrites
		// the empty starting value.
		default:
			backErrorInfo = "锅炉组件未知故障";		
			break;
		}		
		return backErrorInfo;
	}
	
}
