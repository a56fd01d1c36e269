package com.elbefen.ylicelib.protocol;

public class OutIceProtocol {

    /**
     * Replies must start with these two bytes or the parser ignores them.
     */
    public static final byte deviceType = 0x53; //设备类型  出冰:0x53
    public static final byte deviceAddress = 0x00; //设备地址

    // 命令码 cmdCode
    public static final byte cmdCode_01 = 0x01; //出冰
    public static final byte cmdCode_02 = 0x02; //读取状态
    public static final byte cmdCode_E0 = (byte) 0xE0; //检测

    //反馈码

    public static final byte backCmdCode_A1 = (byte) 0xA1; //出冰 反馈
    public static final byte backCmdCode_A2 = (byte) 0xA2; //读取状态 反馈

    public static final byte backCmdCode_80 = (byte) 0x80; // 反馈



}
