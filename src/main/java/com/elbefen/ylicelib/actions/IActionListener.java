/*
 * Callbacks an action reports through: start and end, whether the command was written, busy state,
 * answer timeout, and the parsed reply package.
 */
package com.elbefen.ylicelib.actions;

import com.elbefen.ylicelib.protocol.OutIcePackage;

public interface IActionListener {
    void onActionStart();

    void onActionEnd();

    void onCmdSendState(boolean cmdSuccess);  //发送指令状态结果

    void onActionRunningState(boolean isRunning);//返回系统繁忙

    void onAnswerOvertime(int timeSecond); //接收结果超时

    void onReceiveBackResult(OutIcePackage cp); //接收到返回值



}
