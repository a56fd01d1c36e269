/*
 * Turns a cup-dropper error code into Chinese text. Codes 0x00 to 0x03 cover no cups, cup not
 * taken, drop timeout and cup-change timeout.
 */
package com.elbefen.ylcoffeelib.errorinfo;

/*******************************************************************************
* 文件名：
* DownCupErrorInfo.java
* 
* 描述：
* 落杯器的错误信息获取
* 
******************************************************************************/
public class DownCupErrorInfo {	
	
	/**
	 * 根据当前的错误代码，获取到相应的错误信息
	 * @param currentErrorNum 当前的错误编号
	 * @return 返回的中文错误信息
	 */
	public static String getErrorInfo(int currentErrorNum){
		String backErroInfo="";
		switch (currentErrorNum) {
			
		case 0x00://没杯
			backErroInfo = "没杯";		
			break;
		
		case 0x01://杯子未取走
			backErroInfo = "杯子未取走";		
			break;
			
		case 0x02://落杯超时
			backErroInfo = "落杯超时";		
			break;
			
		case 0x03://换杯超时
			backErroInfo = "换杯超时";		
			break;
			
		// Codes above 0x03 or below zero return the generic cup-dropper fault text rather than an
		// empty string.
		default:
			backErroInfo = "落杯器未知故障";		
			break;
		}		
		return backErroInfo;
	}
	
}
