package com.elbefen.ylcoffeelib.protocol;

/*******************************************************************************
 * 文件名：
 * CoffeeProtocol.java
 * 
 * 描述：
 * 咖啡机关于串口通讯协议的常量保存
 * 
 ******************************************************************************/
public class CoffeeProtocol {

	/**********************
	 * 设备地址和设备类型
	 ******************************************/
	// 设备类型
	public static final byte deviceType = 0x70;
	// 设备在总线上的地址
	public static final byte deviceAddress = 0x00;
	/**************************************************************************************************/

	/**********************
	 * 发送数据包的指令
	 ******************************************/
	// 控制自动门
	public static final byte cmdCode_01 = 0x01;
	// 控制泡粉装置
	public static final byte cmdCode_02 = 0x02;
	// 控制落杯装置
	public static final byte cmdCode_03 = 0x03;
	// 控制落杯装置进杯
	public static final byte cmdCode_04 = 0x04;
	// 控制径向夹杯气缸
	public static final byte cmdCode_05 = 0x05;
	// 清除本地出品数量
	public static final byte cmdCode_06 = 0x06;
	// 控制移嘴装置移动
	public static final byte cmdCode_07 = 0x07;
	// 控制落昔手机装置
	public static final byte cmdCode_08 = 0x08;
	// 控制落杯装置运转
	public static final byte cmdCode_09 = 0x09;
	// 复位自动检杯机构
	public static final byte cmdCode_0A = 0x0A;

	// 奶咖、不奶咖控制冲制软件的指令
	public static final byte cmdCode_14 = 0x14;
	// 控制冲泡机构（昔手）上下移动
	public static final byte cmdCode_15 = 0x15;
	// 卡布奇诺控制冲制软件的指令
	public static final byte cmdCode_16 = 0x16;
	// 奶精机控制的指令
	public static final byte cmdCode_17 = 0x17;
	// 控制电动门的打开与关闭
	public static final byte cmdCode_18 = 0x18;
	// 其它输出状态的控制
	public static final byte cmdCode_19 = 0x19;
	// 获取咖啡机的状态信息
	public static final byte cmdCode_11 = 0x11;
	// 发送咖啡机的清洗指令
	public static final byte cmdCode_12 = 0x12;
	/**************************************************************************************************/

	/**********************
	 * 适用于本地杯的回包信息
	 ******************************************/
	// 控制自动门返回
	public static final byte backCmdCode_A1 = (byte) 0xA1;
	// 控制泡粉装置返回
	public static final byte backCmdCode_A2 = (byte) 0xA2;
	// 控制落杯装置返回
	public static final byte backCmdCode_A3 = (byte) 0xA3;
	// 控制落杯装置进杯返回
	public static final byte backCmdCode_A4 = (byte) 0xA4;
	// 控制径向夹杯气缸返回
	public static final byte backCmdCode_A5 = (byte) 0xA5;
	// 控制下方夹杯气缸返回
	public static final byte backCmdCode_A6 = (byte) 0xA6;
	// 控制移嘴装置移动返回
	public static final byte backCmdCode_A7 = (byte) 0xA7;
	// 控制落昔手机装置返回
	public static final byte backCmdCode_A8 = (byte) 0xA8;
	// 控制落杯装置运转返回
	public static final byte backCmdCode_A9 = (byte) 0xA9;
	// 复位自动检杯机构返回
	public static final byte backCmdCode_AA = (byte) 0xAA;
	/**************************************************************************************************/

	/**********************
	 * 适用于本地杯的主动发送的数据包的指令
	 ******************************************/
	// 冲制动作完成包
	public static final byte backCmdCode_B1 = (byte) 0xB1;
	// 机器故障状态/报警信号
	public static final byte backCmdCode_B2 = (byte) 0xB2;
	// 冲制品数量
	public static final byte backCmdCode_B4 = (byte) 0xB4;
	// 昔手复位到位
	public static final byte backCmdCode_B5 = (byte) 0xB5;
	// 机器出品数量保存包
	public static final byte backCmdCode_B6 = (byte) 0xB6;
	// 松裹夹杯机构到位信号
	public static final byte backCmdCode_B7 = (byte) 0xB7;
	// 松开下方夹杯机构到位信号
	public static final byte backCmdCode_B8 = (byte) 0xB8;
	// 落杯到位信号
	public static final byte backCmdCode_B9 = (byte) 0xB9;
	/**************************************************************************************************/

}
