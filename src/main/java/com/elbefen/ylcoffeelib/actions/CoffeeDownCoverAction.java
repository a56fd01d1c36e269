/*
 * Sends the lower-cover command over the serial port through one shared instance. A running task
 * stops the call after it posts the running state; otherwise the start is posted, the command is
 * written with the manager's driver and the write result is posted.
 */
package com.elbefen.ylcoffeelib.actions;

import com.elbefen.ylcoffeelib.protocol.P_CoffeeDownCover;
import com.elbefen.ylcoffeelib.serialport.CoffeeSerialPortManager;

/**
 * 下盖 指令
 */
public class CoffeeDownCoverAction extends BaseCoffeeEventAction {

    public static CoffeeDownCoverAction getInstance() {
        return staticCoffeeDownCoverAction.instance;
    }

    //setDownCover
    public void setDownCover() {
        if (super.getIsTaskRunning()) {
            //如果一个任务正在执行则不会执行新任务,并且会通知
            super.postOnActionRunningState(true);
            return;
        } else { //如果一个任务没有开始执行,就通知外部已经开始执行任务
            super.postOnActionStart();
        }
        //发送整个命令到串口
        boolean backValue = P_CoffeeDownCover.sendDownCover(CoffeeSerialPortManager.getInstance().spoDriver);
        //当串口成功将字节发送出去就需要打开继续读取回复消息的任务,此时超时时间通知也需要开启
        super.postOnCmdSendState(backValue);
    }

    //静态内部类单例模式
    private static class staticCoffeeDownCoverAction {
        /**
         * The JVM builds this instance once, on first access through getInstance.
         */
        private final static CoffeeDownCoverAction instance = new CoffeeDownCoverAction();
    }
}
