/*
 * Singleton action that sends the check command: if the inherited task-running flag is set it only
 * reports busy, otherwise it signals start, writes the command through the shared serial driver
 * and reports whether the write succeeded.
 */
package com.elbefen.ylicelib.actions;

import com.elbefen.ylicelib.protocol.P_CheckIceMachine;
import com.elbefen.ylicelib.serialport.IceSerialPortManager;

public class CheckIceMachineAction extends BaseEventAction {



    private static class staticCheckIceMachineAction {
        private final static CheckIceMachineAction instance = new CheckIceMachineAction();
    }

    public static CheckIceMachineAction getInstance() {
        return staticCheckIceMachineAction.instance;
    }

    //发送检测指令
    public void checkIceMachineStatus() {
        if (super.getIsTaskRunning() == true) {
            super.postOnActionRunningState(true);
            return;
        } else {
            postOnActionStart();
            boolean backValue = P_CheckIceMachine.checkIceMachine(IceSerialPortManager.getInstance().spoDriver);
            postOnCmdSendState(backValue);
        }
    }


}
