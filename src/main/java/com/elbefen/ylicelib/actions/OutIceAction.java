/*
 * Singleton action that starts ice dispensing for a given number of seconds, reporting busy
 * instead when a task is already running, and otherwise posting start and the serial write result.
 */
package com.elbefen.ylicelib.actions;

import com.elbefen.ylicelib.protocol.P_OutIce;
import com.elbefen.ylicelib.serialport.IceSerialPortManager;

public class OutIceAction extends BaseEventAction {



    private static class staticOutIceAction {
        private final static OutIceAction instance = new OutIceAction();
    }

    public static OutIceAction getInstance() {
        return staticOutIceAction.instance;
    }

    //发送出冰任务
    public void outIce(int outSecond) {
        if (super.getIsTaskRunning() == true) {
            super.postOnActionRunningState(true);
            return;
        } else {
            postOnActionStart();
            boolean backValue = P_OutIce.sendOutIce(IceSerialPortManager.getInstance().spoDriver, outSecond);
            postOnCmdSendState(backValue);
        }
    }


}
