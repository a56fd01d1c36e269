/*
 * Schedules a one-shot timeout on an Android Handler: startOvertimeCheck posts a runnable that
 * fires after overTimeValue milliseconds, sets the synchronized over-time flag and calls the
 * subclass's overTimeMethod, while stopOvertimeCheck cancels it if the answer arrives first.
 */
package com.elbefen.ylicelib.actions;

import android.os.Handler;

public abstract class BaseAction {

    public int overTimeValue = 5000; //超时校验时间 默认 5 秒钟
    private boolean isOverTime = false;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the action must be created
     * on a thread that has one.
     */
    private Handler mHandlerTimeCheck = new Handler();
    private TimeRunnableCheck timeRunnableCheck = null;

    protected synchronized void setOvertimeState(boolean state) {
        isOverTime = state;
    }

    protected synchronized boolean getOverTimeState() {
        return isOverTime;
    }

    //开始超时校验
    protected void startOvertimeCheck() {
        timeRunnableCheck = new TimeRunnableCheck();
        mHandlerTimeCheck.postDelayed(timeRunnableCheck, overTimeValue);
    }

    //停止超时校验
    protected void stopOvertimeCheck() {
        if (timeRunnableCheck != null) {
            mHandlerTimeCheck.removeCallbacks(timeRunnableCheck);
            timeRunnableCheck = null;
        }
    }

    protected abstract void overTimeMethod();



    private class TimeRunnableCheck implements Runnable {

        @Override
        public void run() {
            setOvertimeState(true);
            stopOvertimeCheck();
            overTimeMethod();
        }
    }


}
