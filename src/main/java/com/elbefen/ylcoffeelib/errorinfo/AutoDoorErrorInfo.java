/*
 * Maps an electric-door error code to a Chinese message for display. Codes 0x00 and 0x01 each have
 * their own text.
 */
package com.elbefen.ylcoffeelib.errorinfo;

/*******************************************************************************
* 文件名：
* AutoDoorErrorInfo.java
* 
* 描述：
* 电动门的错误信息获取
* 
******************************************************************************/
public class AutoDoorErrorInfo {	
	
	/**
	 * 根据当前的错误代码，获取到相应的错误信息
	 * @param currentErrorNum 当前的错误编号
	 * @return 返回的中文错误信息
	 */
	public static String getErrorInfo(int currentErrorNum){
		String backErrorInfo="";
		switch (currentErrorNum) {
		case 0x00://电动门移动超时
			backErrorInfo = "电动门移动超时";		
			break;
		
		case 0x01://锁门时门没有关好
			backErrorInfo = "锁门时门没有关好";		
			break;
			
		// Any other code, including a negative one, gets the generic unknown-door-fault text, so
		// the result is never empty.
		default:
			backErrorInfo = "电动门未知故障";		
			break;
		}		
		return backErrorInfo;
	}
	
}
