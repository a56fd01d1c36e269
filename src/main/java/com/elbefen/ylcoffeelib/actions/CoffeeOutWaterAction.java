/*
 * Sends the water-dispensing command for one channel and water amount over the serial port. It
 * keeps the same guard as the other actions: a busy task posts the running state and stops, while
 * an idle one posts its start, writes the command and posts the send result.
 */
package com.elbefen.ylcoffeelib.actions;

import com.elbefen.ylcoffeelib.protocol.P_CoffeeOutWater;
import com.elbefen.ylcoffeelib.serialport.CoffeeSerialPortManager;

/**
 * 出水 指令
 */
public class CoffeeOutWaterAction extends BaseCoffeeEventAction {

    public static CoffeeOutWaterAction getInstance() {
        return staticCoffeeOutWaterAction.instance;
    }

    public void setOutWater(byte channel, short waterYield) {
        if (super.getIsTaskRunning()) {
            //如果一个任务正在执行则不会执行新任务,并且会通知
            super.postOnActionRunningState(true);
            return;
        } else { //如果一个任务没有开始执行,就通知外部已经开始执行任务
            super.postOnActionStart();
        }
        //发送整个命令到串口
        boolean backValue = P_CoffeeOutWater.sendOutWater(CoffeeSerialPortManager.getInstance().spoDriver, channel, waterYield);
        //当串口成功将字节发送出去就需要打开继续读取回复消息的任务,此时超时时间通知也需要开启
        super.postOnCmdSendState(backValue);
    }

    /**
     * Holder class whose loading, on the first getInstance call, creates the single instance.
     */
    private static class staticCoffeeOutWaterAction {
        private final static CoffeeOutWaterAction instance = new CoffeeOutWaterAction();
    }
}
