/*
 * Reassembles reply frames from serial chunks into one shared byte list and dispatches them by
 * length: a 5-byte list is tried as an A1 reply and a 7-byte list as an A2 reply, each built into
 * an OutIcePackage whose checksum is verified before it is routed to P_OutIce or P_ReadIceMachine.
 * Problems go to the optional IDataParseListener as text messages. The buffer lives in the
 * singleton, so all chunks must come through this instance in arrival order.
 */
package com.elbefen.ylicelib.protocol;

import com.elbefen.ylicelib.common.IceDataConvertUtils;
import com.elbefen.ylicelib.common.IceLibLog;

import java.util.ArrayList;

public class OutIceDataParse {

    private static class staticIceDataParse {
        private final static OutIceDataParse instance = new OutIceDataParse();
    }

    public static OutIceDataParse getInstance() {
        return staticIceDataParse.instance;
    }

    private IDataParseListener iDataParseListener = null;

    public void setListener(IDataParseListener tempListener) {
        iDataParseListener = tempListener;
    }

    public void removeListener() {
        iDataParseListener = null;
    }

    /**
     * Holds the bytes received so far; it is cleared after a parsed frame, on growing past 7
     * bytes, or on an exception.
     */
    ArrayList<Byte> listData = new ArrayList<Byte>();

    /**
     * Only the first receiveCount bytes of tempBytes are appended; sizes 1-4 and 6 just wait for
     * more. Example: chunks of 3 and 2 bytes reach size 5 and trigger parseA1, while one 8-byte
     * chunk overflows and is dropped.
     */
    public void parseData(byte[] tempBytes, int receiveCount) {
        for (int i = 0; i < receiveCount; i++) {
            listData.add(tempBytes[i]);
        }
        try {
            // A size-5 list whose header or code does not match is not cleared, so later bytes
            // extend it; an A2 frame therefore first triggers parseA1 at byte 5, which reports a
            // code mismatch, then parses as A2 at byte 7.
            if (listData.size() == 5) { //long = 5
                parseA1();
            } else if (listData.size() == 7) { //long = 7
                parseA2();
            } else if (listData.size() > 7) { //超过7的数据不处理
                listData.clear();
                if (iDataParseListener != null) {
                    iDataParseListener.onParseLossByte("接收的数据>7,不处理");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            listData.clear(); //解析错误，清空
            if (iDataParseListener != null) {
                iDataParseListener.onParseListDataError("解析链表数据错误");
            }
        }
    }

    private void parseA1() {
        IceLibLog.println("OutIceDataParse parseA1()");
        // Bytes 0 and 1 must equal the fixed device type and address; if not, nothing is reported
        // and the list is kept.
        if (listData.get(0) == OutIceProtocol.deviceType && listData.get(1) == OutIceProtocol.deviceAddress) {
            if (listData.get(2) == OutIceProtocol.backCmdCode_A1) {
                OutIcePackage cp = new OutIcePackage();
                cp.setDeviceType(listData.get(0));
                cp.setDeviceAddress(listData.get(1));
                cp.setCmdWord(listData.get(2));
                byte[] subContent = new byte[1];
                subContent[0] = listData.get(3);
                cp.setPackageData(subContent);
                cp.setCheckNum(listData.get(4));
                // parsePackage runs before the clear; if it throws, the catch in parseData clears
                // the list instead.
                parsePackage(cp);
                listData.clear();
            } else {
                if (iDataParseListener != null) {
                    iDataParseListener.onParseLossByte("接收的数据A1,返回码和协议不一致");
                }
            }

        }
    }

    private void parseA2() {
        IceLibLog.println("OutIceDataParse parseA2()");
        if (listData.get(0) == OutIceProtocol.deviceType && listData.get(1) == OutIceProtocol.deviceAddress) {
            if(listData.get(2) == OutIceProtocol.backCmdCode_A2) {
                OutIcePackage cp = new OutIcePackage();
                cp.setDeviceType(listData.get(0));
                cp.setDeviceAddress(listData.get(1));
                cp.setCmdWord(listData.get(2));
                byte[] subContent = new byte[3];
                subContent[0] = listData.get(3);
                subContent[1] = listData.get(4);
                subContent[2] = listData.get(5);
                cp.setPackageData(subContent);
                cp.setCheckNum(listData.get(6));
                parsePackage(cp);
                listData.clear();
            }else {
                if (iDataParseListener != null) {
                    iDataParseListener.onParseLossByte("接收的数据A2,返回码和协议不一致");
                }
            }
        }
    }

    public void parsePackage(OutIcePackage cp) {
        IceLibLog.println("OutIceDataParse parsePackage()");

        // Recomputes the sum over type, address, command and payload and compares it with the
        // received byte; e.g. 53 00 A1 01 sums to 0xF5, so a frame ending in any other byte is
        // rejected here.
        byte checkNum = cp.generateCheckNum();
        if (checkNum != cp.getCheckNum()) {
            if (iDataParseListener != null) {
                String checkNumErrorInfo = "receive checkNum:" + IceDataConvertUtils.bytesToHexString(cp.getCheckNum()) + " 计算后的:" + IceDataConvertUtils.bytesToHexString(checkNum);
                IceLibLog.println("parsePackage():" + checkNumErrorInfo);
                iDataParseListener.onParseCheckNumError(checkNumErrorInfo);
            }
            return; //校验码错误，则不继续解析
        }

        switch (cp.getCmdWord()) {
            case OutIceProtocol.backCmdCode_A1:
                P_OutIce.parsePackage(cp);
                break;
            case OutIceProtocol.backCmdCode_A2:
                P_ReadIceMachine.parsePackage(cp);
                break;
            default:
                if (iDataParseListener != null) {
                    iDataParseListener.onUnKnowProtocol("unknown protocol");
                }

                break;
        }
    }

    public static interface IDataParseListener {

        void onParseCheckNumError(String errorInfo);
        void onUnKnowProtocol(String unknownInfo);
        void onParseLossByte(String lossInfo);
        void onParseListDataError(String errorInfo);
    }
}
