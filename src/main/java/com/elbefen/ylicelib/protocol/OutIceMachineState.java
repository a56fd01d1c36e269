/*
 * Holds the two status bytes read from the machine and turns each into a label with the raw value
 * appended; both default to 0xFF, which falls to the unknown label.
 */
package com.elbefen.ylicelib.protocol;

public class OutIceMachineState {

    public byte machineErrorCode = (byte) 0xFF; //设备错误码 0: 正常 1: 缺水 2: 缺冰
    public byte machineIsHaveIce = (byte) 0xFF; //设备是否有冰  0: 无冰 1: 有冰

    public String getErrorCodeStr() {
        String backValue = "";
        switch (machineErrorCode) {
            case 0x00:
                backValue = "机器运行正常";
                break;
            case 0x01:
                backValue = "缺水故障";
                break;
            case 0x02:
                backValue = "缺冰故障";
                break;
            default:
                backValue = "未知";
                break;

        }
        // The byte is concatenated as a signed number, so the default 0xFF prints as -1, giving
        // the unknown label followed by (-1).
        return backValue+"("+machineErrorCode+")";
    }

    public String getIsHaveIceStr() {
        String backValue = "";
        switch (machineIsHaveIce) {
            case 0x00:
                backValue = "无冰";
                break;
            case 0x01:
                backValue = "有冰";
                break;
            default:
                backValue = "未知";
                break;

        }
        return backValue+"("+machineIsHaveIce+")";
    }

}
