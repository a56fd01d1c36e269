package com.elbefen.ylcoffeelib.actions;

import com.elbefen.ylcoffeelib.protocol.CoffeePackage;

/**
 * 在Action层的顶层接口
 */

public interface IActionListener {
    //当task在运行然后调用新的action
  void onActionRunningState(boolean isRunning);
    //当开始执行任务的时候
    void onActionStart();
    //发送命令的状态
    void onCmdSendState(boolean state);
    //当任务超时后
    void onAnswerOvertime(int num);
    //当任务结束
    void onActionEnd();
    //当任务接收到消息并且解析通过后
    void onReceiveBackResult(CoffeePackage pg);
}
