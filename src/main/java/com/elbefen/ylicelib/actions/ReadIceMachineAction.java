/*
 * Singleton action that requests the machine status: when a task is running it reports busy and
 * sends nothing; otherwise it posts start, writes the read-status command through the shared
 * serial driver and posts the send result.
 */
package com.elbefen.ylicelib.actions;

import com.elbefen.ylicelib.protocol.P_ReadIceMachine;
import com.elbefen.ylicelib.serialport.IceSerialPortManager;

public class ReadIceMachineAction extends BaseEventAction {



    private static class staticReadIceMachineAction {
        private final static ReadIceMachineAction instance = new ReadIceMachineAction();
    }

    public static ReadIceMachineAction getInstance() {
        return staticReadIceMachineAction.instance;
    }

    //发送读取状态
    public void readIceMachineStatusInfo() {
        if (super.getIsTaskRunning() == true) {
            super.postOnActionRunningState(true);
            return;
        } else {
            postOnActionStart();
            boolean backValue = P_ReadIceMachine.sendReadIceMachineStatus(IceSerialPortManager.getInstance().spoDriver);
            postOnCmdSendState(backValue);
        }
    }


}
