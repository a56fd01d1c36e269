/*
 * Gives the Chinese message for a bean-grinding coffee error code. Codes 0x00 to 0x03 mean powder
 * drop fault, grinder motor timeout, broken brew switch and brewer timeout.
 */
package com.elbefen.ylcoffeelib.errorinfo;

/*******************************************************************************
* 文件名：
* MillBeanErrorInfo.java
* 
* 描述：
* 磨豆咖啡的错误信息获取
* 
******************************************************************************/
public class MillBeanErrorInfo {	
	
	/**
	 * 根据当前的错误代码，获取到相应的错误信息
	 * @param currentErrorNum 当前的错误编号
	 * @return 返回的中文错误信息
	 */
	public static String getErrorInfo(int currentErrorNum){
		String backErrorInfo="";
		switch (currentErrorNum) {
		case 0x00://落粉故障
			backErrorInfo = "落粉故障";		
			break;
			
		case 0x01://磨豆电机运行超时
			backErrorInfo = "磨豆电机运行超时";		
			break;
		
		case 0x02://冲泡开关坏
			backErrorInfo = "冲泡开关坏";		
			break;
			
		case 0x03://冲泡器超时
			backErrorInfo = "冲泡器超时";		
			break;
			
		// Every other code maps to the generic grinding fault text, so callers always get a
		// non-empty string.
		default:
			backErrorInfo = "魔豆咖啡未知故障";		
			break;			
		}		
		return backErrorInfo;
	}
	
}
