/*
 * Frames byte payloads for a serial link as DLE STX, the payload with each DLE doubled, DLE ETX
 * and a one-byte sum, and unframes incoming bytes the same way. A subclass supplies the two
 * callbacks. dlp_send builds a frame, keeps it for resending and passes it to
 * dlp_tx_callback_process. dlp_recv_data feeds bytes through a state machine whose state, escape
 * flag, running sum and receive buffer persist between calls, so a frame may arrive split over any
 * number of chunks. A valid frame reaches dlp_rx_callback_process as its unescaped payload, and a
 * DLE NAK from the peer resends the last frame.
 */
package com.tordenia.forthlib.Communication;

import android.util.Log;

import com.tordenia.forthlib.Hardware.SerialMgr;
import com.tordenia.forthlib.LogMachine;

public abstract class dlp {
    private static final int DLP_DLE = 0x10;
    private static final int DLP_STX = 0x02;
    private static final int DLP_ETX = 0x03;
    private static final int DLP_NAK = 0x15;

    /**
     * Caps both the escaped outgoing frame and the unescaped received payload. An outgoing payload
     * made only of DLE bytes fits up to 757 bytes, since its frame is 2 * n + 5 bytes.
     */
    private static final int DLP_MAX_PACKET = 1520;

    /**
     * Starts as null, which behaves like IDLE: data bytes are ignored until DLE STX opens a frame.
     */
    private t_dlp_state state;
    private int idx;
    private int send_byte;
    private int recv_byte;
    private byte recv_sum;
    private int max_resp_timeout;
    private int resp_timeout_cnt;

    private int max_retry_cnt = 0;
    private int retry_cnt = 0;
    /**
     * Nonzero when the previous byte was a DLE not yet paired, so the next byte is read as a
     * control code. It persists across dlp_recv_data calls.
     */
    private int last_dle;

    private final static int DLP_DEFAULT_MAX_RESP_TIMEOUT = 0;
    private final static int DLP_DEFAULT_MAX_RETRY_CNT = 0;
    private t_send_dlp_state send_state;
    private final byte []recv_buf = new byte[DLP_MAX_PACKET];
    /**
     * Holds the frame from the latest dlp_send, which is resent whole on NAK; send_byte holds its
     * length.
     */
    private byte []last_send_packet = new byte[DLP_MAX_PACKET];

    void func_recv_callback(SerialMgr mgr, byte[] p_data, int recv_byte)
    {
        dlp_rx_callback_process(mgr, p_data, recv_byte);
    }
    void func_send_data(SerialMgr mgr, byte[] p_data, int send_byte)
    {
        // The copy trims the packet to exactly send_byte bytes before the subclass sees it.
        byte[] tmp = new byte[send_byte];
        int i;
        for (i = 0; i < send_byte; i ++) tmp[i] = p_data[i];
        dlp_tx_callback_process(mgr,tmp, send_byte);
    }

    public enum t_dlp_state {
        DLP_STATE_IDLE(0),
        DLP_STATE_FRAME(1),
        DLP_STATE_SUM(2);
        private final int dlp_state;

        t_dlp_state(int levelCode) {
            this.dlp_state = levelCode;
        }

        public int getValue() {
            return dlp_state;
        }
    }

    public enum t_send_dlp_state {
        SEND_DLP_STATE_SUCCESS(0),
        SEND_DLP_STATE_SENDING(1),
        SEND_DLP_STATE_RETRY(2),
        SEND_DLP_STATE_ERROR(3);
        private final int send_dlp_state;

        t_send_dlp_state(int levelCode) {
            this.send_dlp_state = levelCode;
        }

        public int getValue() {
            return send_dlp_state;
        }
    }


    /**
     * The default 0 means every NAK resends without limit. A positive value allows that many
     * resends per frame, after which send_state becomes ERROR.
     */
    public void dlp_set_max_retry_cnt ( int max_number_retry ) {
        max_retry_cnt = max_number_retry;
    }

    public void dlp_send (SerialMgr mgr,  byte []p_data, int send_byte) {
        byte []send_packet = new byte[DLP_MAX_PACKET];
        byte sum = 0;
        int i;
        int count=0;
        mgr.tx_counter_2++;

        send_packet[count++] = DLP_DLE;
        send_packet[count++] = DLP_STX;

        // DLE bytes inside the payload are doubled
        for (i=0; i<send_byte; i++) {
            send_packet[count++] = p_data[i]; sum += p_data[i];
            if (p_data[i] == DLP_DLE) {
                send_packet[count++] = p_data[i];
                sum += p_data[i];
            }
        }

        send_packet[count++] = DLP_DLE;
        send_packet[count++] = DLP_ETX;

        // The sum covers the escaped payload bytes as sent, the unescaped payload length, DLE and
        // ETX. For payload 10 41 (hex) the wire payload is 10 10 41, so the sum is 0x61 + 2 + 0x10
        // + 0x03 = 0x76.
        sum = (byte)(sum + send_byte + DLP_DLE + DLP_ETX);

        send_packet[count++] = sum;

        // Each new frame starts a fresh retry count.
        retry_cnt = 0;
        last_send_packet = send_packet;
        this.send_byte = count;
        func_send_data(mgr,send_packet, count);
    }

    public void dlp_recv_data(SerialMgr mgr,byte []p_data, int p_len) {
        byte []recv_packet = recv_buf;
        byte []send_packet = last_send_packet;
        int i;


        for (i=0; i<p_len; i++) {

            if (state == t_dlp_state.DLP_STATE_SUM) {
                // Adding the stored length mirrors the sender. In the 10 41 example the running
                // sum is 0x74 after DLE ETX, and adding 2 gives the expected 0x76.
                recv_sum += recv_byte;

                // The handler receives the shared recv_buf, which the next frame overwrites, so it
                // must copy any bytes it keeps.
                if (recv_sum == p_data[i]) { /* Checksum OK */
                    func_recv_callback (mgr, recv_packet, recv_byte);
                }

                // Whether or not the sum matched, the machine returns to idle after the sum byte,
                // so a bad frame is dropped and the next one must start with DLE STX.
                send_state = t_send_dlp_state.SEND_DLP_STATE_SUCCESS;
                state = t_dlp_state.DLP_STATE_IDLE;
            }
            else {
                // Every byte outside the sum position, including DLE, STX and ETX, is added here.
                // The sum is reset after STX, so only bytes from the payload onward count.
                recv_sum += p_data[i];

                if (last_dle != 0) {
                    last_dle = 0;
                    // DLE STX restarts reception at any time, discarding a partial frame.
                    if (p_data[i] == DLP_STX) {
                        recv_byte = 0;
                        recv_sum = 0;
                        state = t_dlp_state.DLP_STATE_FRAME;
                    } else if (p_data[i] == DLP_ETX) {
                        if (state == t_dlp_state.DLP_STATE_FRAME) {
                            state = t_dlp_state.DLP_STATE_SUM;
                        } else {
                            state = t_dlp_state.DLP_STATE_IDLE;
                        }
                    } else if (p_data[i] == DLP_DLE) {
                        // Inside a frame, the second DLE of a pair is stored as one literal 0x10
                        // byte.
                        if (state == t_dlp_state.DLP_STATE_FRAME) {
                            if (recv_byte < DLP_MAX_PACKET) {
                                recv_packet[recv_byte++] = p_data[i];
                            } else {
                                state = t_dlp_state.DLP_STATE_IDLE;
                                Log.d("DLP-Debug", "!ERROR: DLP recv invalid lenght");
                                LogMachine.getInstance().LogDataMonitor("DLP", "!ERROR: DLP recv invalid lenght");
                            }
                        } else {
                            // Outside a frame, DLE DLE leaves the escape pending for the following
                            // byte.
                            last_dle = 1;
                        }
                    } else if (p_data[i] == DLP_NAK) {
                        Log.d( "DLP-Debug", "!ERROR: DLP recv NAK : " + idx);
                        LogMachine.getInstance().LogDataMonitor("DLP", "!ERROR: DLP recv NAK : " + idx);
                        // With a limit set, the last frame is resent until retry_cnt reaches
                        // max_retry_cnt, and then send_state becomes ERROR. Without a limit it is
                        // resent on every NAK.
                        if (max_retry_cnt > 0) {
                            if (retry_cnt < max_retry_cnt) {


                                send_state = t_send_dlp_state.SEND_DLP_STATE_RETRY;
                                retry_cnt++;
                                resp_timeout_cnt = 0;
                                func_send_data(mgr, send_packet, send_byte);
                            } else {

                                resp_timeout_cnt = 0;
                                send_state = t_send_dlp_state.SEND_DLP_STATE_ERROR;
                            }
                        } else {
                            send_state = t_send_dlp_state.SEND_DLP_STATE_SUCCESS;
                            func_send_data(mgr, send_packet, send_byte);
                        }
                    }
                } else {
                    // A lone DLE only arms the escape. Other bytes are stored only while a frame
                    // is open, and a frame longer than DLP_MAX_PACKET is abandoned.
                    if (p_data[i] == DLP_DLE) {
                        last_dle = 1;
                    } else if (state == t_dlp_state.DLP_STATE_FRAME) {
                        if (recv_byte < DLP_MAX_PACKET) {
                            recv_packet[recv_byte++] = p_data[i];
                        } else {
                            state = t_dlp_state.DLP_STATE_IDLE;
                            Log.d("DLP-Debug", "!ERROR: DLP recv invalid lenght");
                            LogMachine.getInstance().LogDataMonitor("DLP", "!ERROR: DLP recv invalid lenght");
                        }
                    }
                }
            }
        }
    }
    /**
     * Gets the unescaped payload in the shared receive buffer together with its length. The tx
     * callback below gets a complete escaped frame trimmed to its length.
     */
    public abstract void dlp_rx_callback_process(SerialMgr mgr, byte[] data, int len);
    public abstract void dlp_tx_callback_process(SerialMgr mgr, byte[] data, int len);
}
