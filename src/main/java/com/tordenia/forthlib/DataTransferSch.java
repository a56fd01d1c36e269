package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.forthlib.Hardware.SerialMgr;

import java.util.ArrayList;

/**
 * <p>
 * Machine to transfer data in schedule by user code
 */
public class DataTransferSch {

    private class __data {
        byte[] payload;
        int count_retry;
        int retry_time;
        byte ack_to_clear;
        /**
         * When true, suppresses the send and ACK logs but not the retry or drop logs.
         */
        boolean debug = false;

        private void send() {
            serial_mgr.dlp_api.dlp_send(serial_mgr, payload, size);
            if (!debug) {
                LogMachine.getInstance().AddLog(tag_str, "Send " + String.format("0x%X", ack_to_clear));
            }
        }

        int size;


    }

    public ArrayList<__data> list_dat;
    private boolean debug = false;

    private String tag_str;


    public void SetSerial(SerialMgr serial_mgr, String _tag_str) {
        this.serial_mgr = serial_mgr;
        // Any entries still queued are dropped.
        list_dat = new ArrayList<>();
        tag_str = _tag_str;
        Log.v(tag_str, "Serial =" + serial_mgr);
    }


    private SerialMgr serial_mgr;

    public boolean serial_not_set() {
        return (serial_mgr == null);
    }

    /**
     * @param payload      - data byte to send
     * @param len          - size of byte to send
     * @param cnt_retry    -retry count every  1  sec
     * @param retry_time   - when cnt_retry is 0 , it will automatically retry again <br> for time
     * @param _ack_to_clear - ack number to expect
     * @param send_now     - send immediate
     */
    public void add(byte[] payload, int len, int cnt_retry, int retry_time, byte _ack_to_clear, boolean send_now) {
        // The payload array is kept by reference, so the caller must not reuse it while the entry
        // is queued.
        __data _dat = new __data();
        _dat.payload = payload;
        _dat.size = len;
        _dat.count_retry = cnt_retry;
        _dat.retry_time = retry_time;
        _dat.ack_to_clear = _ack_to_clear;
        // Sends before queueing. list_dat is null until SetSerial runs.
        if (send_now) _dat.send();
        list_dat.add(_dat);

    }

    /**
     * @param payload      - data byte to send
     * @param len          - size of byte to send
     * @param cnt_retry    -retry count every  1  sec
     * @param retry_time   - when cnt_retry is 0 , it will automatically retry again <br> for time
     * @param _ack_to_clear - ack number to expect
     * @param send_now     - send immediate
     * @param _no_debug    - suppress send and ACK logging
     */
    public void add(byte[] payload, int len, int cnt_retry, int retry_time, byte _ack_to_clear, boolean send_now, boolean _no_debug) {
        __data _dat = new __data();
        _dat.payload = payload;
        _dat.size = len;
        _dat.count_retry = cnt_retry;
        _dat.retry_time = retry_time;
        _dat.ack_to_clear = _ack_to_clear;
        _dat.debug = _no_debug;
        if (send_now) _dat.send();
        list_dat.add(_dat);

    }

    // tick function, call every 1 sec
    public void Trick1Sec() {
        if (debug) Log.v(tag_str, "trick " + list_dat.size());
        for (int i = 0; i < list_dat.size(); i++) {
            __data _dat = list_dat.get(i);


            if (_dat.count_retry >= 0) {
                if (_dat.count_retry > 0) _dat.count_retry--;
                if (_dat.count_retry == 0) {
                    LogMachine.getInstance().AddLog(tag_str, "Retry " + String.format("0x%X", _dat.ack_to_clear) + ":" + _dat.retry_time);
                    if (_dat.retry_time > 0) {
                        _dat.retry_time--;
                        _dat.send();

                        if (_dat.retry_time == 0) {
                            LogMachine.getInstance().AddLog(tag_str, "out! " + String.format("0x%X", _dat.ack_to_clear));
                            list_dat.remove(i);
                            // Step back so the element shifted into slot i is not skipped.
                            i--;
                        }

                    } else {
                        LogMachine.getInstance().AddLog(tag_str, "out! " + String.format("0x%X", _dat.ack_to_clear));
                        list_dat.remove(i);
                        i--;
                    }

                }
            }
        }
    }

    /**
     * Removes every queued entry expecting this ack byte, not just the first.
     */
    public void ACK(byte ack, int len) {
        for (int i = 0; i < list_dat.size(); i++) {
            __data _dat = list_dat.get(i);
            if (_dat.ack_to_clear == ack) {
                if (!_dat.debug) LogMachine.getInstance().AddLog(tag_str, "ACK " + String.format("0x%X", ack) + ":" + i);

                list_dat.remove(i);
                i--;

            }

        }

    }


}
