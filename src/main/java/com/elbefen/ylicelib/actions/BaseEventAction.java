package com.elbefen.ylicelib.actions;

import android.os.Handler;
import android.os.Looper;

import com.elbefen.ylicelib.protocol.OutIcePackage;

import java.util.function.Consumer;

/**
 * One command in flight at a time: start, send, then a reply or the timeout ends the task. The
 * listener is called on the main thread; replies come in on the serial reader thread.
 */
public class BaseEventAction extends BaseAction {

    private boolean isTaskRunning = false;
    private IActionListener listener = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setListener(IActionListener listener) {
        this.listener = listener;
    }

    public synchronized boolean getIsTaskRunning() {
        return isTaskRunning;
    }

    protected void postOnActionRunningState(final boolean isRunning) {
        post(l -> l.onActionRunningState(isRunning));
    }

    protected synchronized void postOnActionStart() {
        isTaskRunning = true;
        setOvertimeState(false);
        post(IActionListener::onActionStart);
    }

    /**
     * Once the bytes are out the reply is awaited under the timeout, unless it has already come;
     * a failed send ends the task.
     */
    protected synchronized void postOnCmdSendState(final boolean state) {
        post(l -> l.onCmdSendState(state));
        if (!state) {
            endTask();
        } else if (isTaskRunning) {
            startOvertimeCheck();
        }
    }

    public synchronized void setReceiveBackResult(final OutIcePackage cp) {
        stopOvertimeCheck();
        post(l -> l.onReceiveBackResult(cp));
        endTask();
    }

    @Override
    protected synchronized void overTimeMethod() {
        if (isTaskRunning) {
            post(l -> l.onAnswerOvertime(overTimeValue / 1000));
            endTask();
        }
    }

    private void endTask() {
        if (isTaskRunning) {
            isTaskRunning = false;
            post(IActionListener::onActionEnd);
        }
    }

    private void post(final Consumer<IActionListener> call) {
        handler.post(() -> {
            IActionListener l = listener;
            if (l != null) {
                call.accept(l);
            }
        });
    }
}
