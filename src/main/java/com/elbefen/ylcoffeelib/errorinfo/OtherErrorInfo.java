/*
 * Maps miscellaneous machine status codes 0x00 to 0x06 to Chinese text, from a full waste tank to
 * a lid drop timeout. It covers states outside the door, boiler, cup-dropper and grinding tables.
 */
package com.elbefen.ylcoffeelib.errorinfo;

/*******************************************************************************
* 文件名：
* OtherErrorInfo.java
* 
* 描述：
* 获取中文的其它错误信息描述
* 
******************************************************************************/
public class OtherErrorInfo {	
	
	/**
	 * 根据当前的错误代码，获取到相应的错误信息
	 * @param currentErrorNum 当前的错误编号
	 * @return 返回的中文错误信息
	 */
	public static String getErrorInfo(int currentErrorNum){
		String backErrorInfo="";
		switch (currentErrorNum) {
		
		// Code 0x00 means there is no fault, and it returns the text for "none" rather than an
		// empty string.
		case 0x00://暂无
			backErrorInfo = "暂无";		
			break;
			
		case 0x01://废水桶满
			backErrorInfo = "废水桶满";		
			break;
			
		case 0x02://开机加热中
			backErrorInfo = "开机加热中";		
			break;
			
		case 0x03://水箱抽水超时
			backErrorInfo = "水箱抽水超时";		
			break;
			
		case 0x04://移嘴移动超时
			backErrorInfo = "移嘴移动超时";		
			break;
			
		case 0x05://落棒超时
			backErrorInfo = "落棒超时";		
			break;
			
		case 0x06://落盖超时
			backErrorInfo = "落盖超时";		
			break;
			
			
		// Codes above 0x06 or below zero get the generic other-fault text.
		default:
			backErrorInfo = "其它未知故障";		
			break;
		}		
		return backErrorInfo;
	}
	
}
