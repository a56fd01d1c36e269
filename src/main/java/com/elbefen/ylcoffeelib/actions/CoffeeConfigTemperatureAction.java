/*
 * Sends the command that sets the maximum and minimum hot-water temperature over the serial port.
 * If the base action reports a task already running, the call only posts that running state and
 * returns. Otherwise it posts the start, writes both bytes through the protocol class and posts
 * whether the write succeeded.
 */
package com.elbefen.ylcoffeelib.actions;

import com.elbefen.ylcoffeelib.protocol.P_CoffeeConfigTemperature;
import com.elbefen.ylcoffeelib.serialport.CoffeeSerialPortManager;

/**
 * 设置 热水热度 指令
 */
public class CoffeeConfigTemperatureAction extends BaseCoffeeEventAction {

    public static CoffeeConfigTemperatureAction getInstance() {
        return staticCoffeeConfigTemperatureAction.instance;
    }

    public void setConfigMaxAndMinWaterTemperature(byte maxTemperature, byte minTemperature) {
        if (super.getIsTaskRunning()) {
            //如果一个任务正在执行则不会执行新任务,并且会通知
            super.postOnActionRunningState(true);
            return;
        } else { //如果一个任务没有开始执行,就通知外部已经开始执行任务
            super.postOnActionStart();
        }
        //发送整个命令到串口
        boolean backValue = P_CoffeeConfigTemperature.sendConfigMaxAndMinWaterTemperature(CoffeeSerialPortManager.getInstance().spoDriver, maxTemperature, minTemperature);
        //当串口成功将字节发送出去就需要打开继续读取回复消息的任务,此时超时时间通知也需要开启
        super.postOnCmdSendState(backValue);
    }

    //静态内部类单例模式
    private static class staticCoffeeConfigTemperatureAction {
        /**
         * Created once, when getInstance first loads this holder class.
         */
        private final static CoffeeConfigTemperatureAction instance = new CoffeeConfigTemperatureAction();
    }
}
