/*
 * Runs a UDP client that registers a vending box with a server, keeps the link alive with
 * heartbeats, and relays pay, pay-info, door-open, firmware-command and upgrade messages,
 * reporting every outcome to one listener as text lines. Init is expected before Run: the state
 * loop does nothing while state is empty, and the disconnect step needs the context. Run starts a
 * state loop that ticks every 200 ms and dispatches on the state string, a receive loop that
 * decodes datagrams, answers the server and drives state changes, and a log-cleanup loop. The two
 * network loops share the socket, state, timers, reply address and pending-command fields. The
 * normal path is DISCONNECT, then OFFLINE (register), then DEACTIVATE on the register ack, then
 * ACTIVATE on a server activate, falling back to DISCONNECT when no valid packet arrives in time.
 */
package com.zalvoLia.Net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalvoLia.Action;
import com.zalvoLia.EventTag;
import com.zalvoLia.Utility;
import com.zalvoLia.xVar;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Used as a process-wide singleton through getInstance, so the threads started by Run and any
 * caller of pay or payinfo work on the same fields.
 */
public class NETCoreX {
    /**
     * Receives each line passed to SendOnMessage, either an "event evn=..." notice or an "rpycmd
     * cmn=..., tid=..., res=..." reply to an earlier request.
     */
    public interface NETCoreListener {
        void onMessage(String msg);
    }

    /**
     * Only one listener is held; setListener replaces it, and while it is null messages are only
     * logged.
     */
    private NETCoreListener NETCoreListener = null;

    /**
     * Counts per coin and banknote plus coin change levels; netcore_send_pay writes only the
     * positive counts and always the four current change levels, while netcore_send_open writes
     * old and new change levels and a fixed subset of the counts.
     */
    public static class money {
        public int coin1;
        public int coin2;
        public int coin5;
        public int coin10;
        public int bank1;
        public int bank2;
        public int bank5;
        public int bank10;
        public int bank20;
        public int bank50;
        public int bank100;
        public int bank200;
        public int bank500;
        public int bank1k;
        public int coin_change1;
        public int coin_change2;
        public int coin_change5;
        public int coin_change10;
        public int coin_change1_old;
        public int coin_change2_old;
        public int coin_change5_old;
        public int coin_change10_old;
    }

    /**
     * Holder class: the JVM creates the instance once, when getInstance first touches this class.
     */
    private static class staticnetCore {
        private static final NETCoreX instance = new NETCoreX();
    }

    /**
     * Guards that make a second Init or Run call return at once.
     */
    private Boolean is_init = false;
    private Boolean is_run = false;
    /**
     * The configured address; server_ip can be replaced by activate or deactivate packets and is
     * reset from this on every socket reopen.
     */
    private String cfg_server_ip = "";
    private String server_ip = "";
    /**
     * Source address and port of the last received packet that was not an ok or error;
     * netcore_send_msg with type 0 sends there, so acks go back to whoever sent the request.
     */
    private String reply_ip = "";
    private int reply_port;
    /**
     * One of the NETCORE_STATE_* strings, written only by netcore_change_state and empty until
     * Init.
     */
    private String state = "";
    /**
     * Box-side transaction counter, advanced by netcore_get_new_tid and kept in 0..99999.
     */
    private int tid;
    private int box_id;
    private String box_ip = "";
    private int box_port;
    /**
     * Created by the disconnect step on the state thread and read by the receive thread and by
     * every send.
     */
    private DatagramSocket socket;
    /**
     * Tid of the last activate, deactivate, upgrade or syscall packet, compared with the next one
     * to spot server resends.
     */
    private int recv_tid;
    /**
     * Tid of the last accepted QR-pay ext command, so a resend is answered with success without a
     * second listener event.
     */
    private int last_ttid;
    private int wait_ext_cmd;
    /**
     * Set to 1 when an activate or deactivate arrives; while it stays 0 in DEACTIVATE,
     * connected_time grows toward the 15-minute timeout.
     */
    private int connected;
    private int connected_time;
    /**
     * Seconds spent in DEACTIVATE or ACTIVATE, added 20 per heartbeat and cleared on entering
     * OFFLINE.
     */
    private int online_time;
    /**
     * Milliseconds since the last valid packet, added per tick by the state handlers and cleared
     * by the receive loop and on entering DISCONNECT.
     */
    private int broken_time;
    /**
     * Milliseconds since the last register or heartbeat, cleared on every state change.
     */
    private int cur_time;
    private long alarm;
    /**
     * Any positive value adds a vending-error field to each heartbeat until it is cleared.
     */
    private int error_code;
    /**
     * Version and modem strings written to the log once, after the first register ack following
     * Init.
     */
    private String engine_version = "";
    private String software_version = "";
    private String coin_version = "";
    private String touchscr_version = "";
    private String security_version = "";
    private String telephone_version = "";
    private String signal_strength = "";
    private String cellsite = "";
    private String sim_serialnumber = "";
    private String imei = "";
    // upgrade
    private String upgrade_module = MPT_UPGRADE_MODULE_NONE;
    private String upgrade_ip = "";
    private String upgrade_file = "";
    private String user = "";
    private String passwd = "";
    private String time_upgrade = "";
    /**
     * Last syscall command other than reboot or shutdown; its first word is reported back by
     * reply_result.
     */
    private String system_cmd = "";
    /**
     * 1 from Init until the first register ack, and picks the reason text sent in every register.
     */
    private int system_restart;
    /**
     * Tid of the pending pay, matched against the tid of the server's pay ack.
     */
    private int cur_tid_pay;
    /**
     * Pending command code; the receive loop only reports pay and pay-info results while the
     * matching code is set, and transmit errors clear it.
     */
    private int cur_cmd;
    private int cmd_time;
    private int wait_close;
    /**
     * Account of the last pay-info request; a rpypayinfo reply with a different account is
     * dropped.
     */
    private String account_id = "";
    private int num_register;
    /**
     * 1 only while a bound socket with a known local IP exists; the receive loop idles while it is
     * 0.
     */
    private int socket_opened;
    private Context context;

    /**
     * One-shot setup: all server addresses start at server_ip, replies go to the first server
     * port, and the state becomes DISCONNECT so the state loop opens the socket.
     */
    public void Init(String server_ip, int box_id, Context context, String software_version) {
        if (is_init) return;
        is_init = true;

        this.context = context;
        this.cfg_server_ip = server_ip;
        this.server_ip = server_ip;
        this.reply_ip = server_ip;
        this.reply_port = NETCORE_SERVER1_PORT;

        this.state = NETCORE_STATE_DISCONNECT;

        // The random value is made non-negative and reduced below 50000, so the first tid handed
        // out lies in 1..50000; for example 123456 gives 23456 and the next tid 23457.
        int r = Utility.random();
        if (r < 0) r = r * -1;

        this.tid = r % 50000;
        this.box_id = box_id;

        socket = null;
        // Makes the registers before the first ack report "SYSTEM SHUTDOWN" as their reason.
        system_restart = 1;
        this.software_version = software_version;

        Utility.setContext(context);
        Utility.printInfo(String.format("Device name: %s", Utility.getDeviceName()));
    }

    public int get_box_id() {
        return box_id;
    }

    /**
     * Starts three endless threads once; nothing here stops them.
     */
    public void Run() {
        if (is_run) return;
        is_run = true;

        new Thread(new Runnable() {
            public void run() {
                netcore_state_thread();
            }
        }).start();

        new Thread(new Runnable() {
            public void run() {
                netcore_recv_thread();
            }
        }).start();

        // Every 30 minutes, takes the calendar shifted back three months; when that hour is 3 it
        // deletes files under the netcore folder of the app's external files whose names start
        // with "log-MM-" for that month, so a July run between 03:00 and 03:59 clears files
        // beginning "log-04-".
        new Thread(new Runnable() {
            public void run() {
                while (true) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MONTH, -3);
                SimpleDateFormat ff = new SimpleDateFormat("MM");
                SimpleDateFormat ff2 = new SimpleDateFormat("HH");
                String mm = ff.format(c.getTime());
                String hh = ff2.format(c.getTime());
                if (Utility.parseInt(hh) == 3) {
                    File dir = new File(context.getExternalFilesDir("").getAbsolutePath(), "netcore");
                    String keyname = String.format("log-%s-", mm);
                    Utility.deleteFiles(dir, keyname);
                    Utility.printInfo("OTHER THREAD: Clear " + keyname);
                }

                try {
                    Thread.sleep(NETCORE_TIMER_THREAD_OTHER);
                } catch (Exception e) {
                    Utility.printError("netcore_state_thread sleep ERROR " + e);
                }
                }
            }
        }).start();
    }

    /**
     * After a 5 s start delay, runs the current state's handler and sleeps 200 ms, forever. Each
     * handler adds 200 ms to its timers per tick, so timing ignores handler run time, and the
     * sleeps inside the disconnect step hold the whole loop.
     */
    private void netcore_state_thread() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            Utility.printError("netcore_state_thread sleep ERROR " + e);
        }

        Utility.printInfo("BOX ID: " + Integer.toString(box_id));
        while (true) {
            switch (state) {
                case NETCORE_STATE_SHUTDOWN:
                    netcore_shutdown_proc();
                    break;
                case NETCORE_STATE_OFF:
                    netcore_off_proc();
                    break;
                case NETCORE_STATE_DISCONNECT:
                    netcore_disconnect_proc();
                    break;
                case NETCORE_STATE_OFFLINE:
                    netcore_offline_proc();
                    break;
                case NETCORE_STATE_DEACTIVATE:
                    netcore_deactivate_proc();
                    break;
                case NETCORE_STATE_ACTIVATE:
                    netcore_activate_proc();
                    break;
                case NETCORE_STATE_RECOVERY:
                    netcore_recovery_proc();
                    break;
            }

            try {
                Thread.sleep(NETCORE_TIMER_THREAD);
            } catch (Exception e) {
                Utility.printError("netcore_state_thread sleep ERROR " + e);
            }
        }
    }

    private void netcore_shutdown_proc() {

    }

    private void netcore_off_proc() {

    }

    /**
     * Reopens the link: checks the network, closes any old socket, resets the server addresses,
     * binds the local UDP port, reads the local IP, waits 5 s and moves to OFFLINE. Every failure
     * returns with the state still DISCONNECT, so the next tick tries again.
     */
    private void netcore_disconnect_proc() {
        // Check network available
        if (!is_network_available()) {
            Utility.printError("Network is unavailable.");
            try {
                Thread.sleep(15000);
            } catch (Exception e) {
                Utility.printError("is_network_available sleep ERROR " + e);
            }

            socket_opened = 0;

            return;
        }

        // Cleared before the old socket is closed, so once the receive thread's blocked receive
        // fails it idles instead of reading.
        socket_opened = 0;

        if (socket != null) {
            socket.close();
            socket.disconnect();
        }

        // Drops any address learned from activate or deactivate packets and goes back to the
        // configured one.
        reply_ip = server_ip = cfg_server_ip;

        InetAddress ipv4;

        try {
            // The wildcard address binds the socket on all local interfaces.
            ipv4 = InetAddress.getByName("0.0.0.0");
        } catch (Exception e) {
            Utility.printError("Init Ipv4 error: " + e);
            return;
        }

        try {
            // The local port has the same number as the second server port, so a bind failure here
            // usually means the port is still taken.
            socket = new DatagramSocket(NETCORE_LOCAL_PORT, ipv4);
        } catch (Exception e) {
            Utility.printError("open udp socket error: " + e);

            // A failed bind also waits 15 s, keeping retries from spinning at the tick rate.
            try {
                Thread.sleep(15000);
            } catch (Exception ex) {
                Utility.printError("open udp socket sleep ERROR " + ex);
            }

            socket_opened = 0;

            return;
        }

        socket_opened = 1;

        Utility.printInfo("Open udp socket: OK");

        String ip_cur = "";

        try {
            // The address found here goes into every register and is compared in the OFFLINE step
            // to notice an address change; an empty result aborts and retries next tick.
            ip_cur = Utility.getIPAddress(true);
            box_ip = ip_cur;
            box_port = NETCORE_LOCAL_PORT;

            if (Utility.strcmp(ip_cur, "")) {
                socket_opened = 0;
                return;
            }
        } catch (Exception e) {
            Utility.printError("get local ip error: " + e);
            socket_opened = 0;
            return;
        }

        Utility.printInfo("LOCAL IP: " + box_ip);
        Utility.printInfo("SERVER IP: " + server_ip);

        // Short pause before OFFLINE, whose entry sends the first register at once.
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            Utility.printError("netcore_disconnect_proc sleep ERROR " + e);
        }

        netcore_change_state(NETCORE_STATE_OFFLINE);
    }

    /**
     * Sends a register every 20 s (100 ticks) while the local IP still matches the one found at
     * socket setup. With no valid packet for 2 * 20000 + 10000 = 50000 ms it falls back to
     * DISCONNECT, which is also how an address change ends up reopening the socket.
     */
    private void netcore_offline_proc() {
        cur_time += NETCORE_TIMER_THREAD;
        if (cur_time >= NETCORE_TIME_HEARTBEAT) {
            cur_time = 0;

            // check ip_cur
            String ip_cur = "";
            ip_cur = Utility.getIPAddress(true);

            if (Utility.strcmp(box_ip, ip_cur)) {
                netcore_send_register(netcore_get_new_tid());
            } else {
                Utility.printError("Dont send register (box_ip changed).");
            }
        }

        broken_time += NETCORE_TIMER_THREAD;
        if (broken_time >= (NETCORE_TIME_HEARTBEAT * 2 + NETCORE_TIME_HEARTBEAT / 2)) {
            netcore_transmit_error();
        }
    }

    /**
     * Sends a heartbeat every 20 s and falls back to DISCONNECT after 90 s without a valid packet.
     * If no activate or deactivate has arrived within 15 minutes of entering OFFLINE, it goes back
     * to OFFLINE to register again.
     */
    private void netcore_deactivate_proc() {
        cur_time += NETCORE_TIMER_THREAD;
        if (cur_time >= NETCORE_TIME_HEARTBEAT) {
            cur_time = 0;
            netcore_heartbeat();
            online_time += NETCORE_TIME_HEARTBEAT / 1000;
        }

        broken_time += NETCORE_TIMER_THREAD;
        if (broken_time >= NETCORE_BROKEN_TIMEOUT) {
            netcore_transmit_error();
            // Returns after the fallback so the connected timeout cannot also fire in the same
            // tick.
            return;
        }

        if (connected == 0) {
            connected_time += NETCORE_TIMER_THREAD;
            if (connected_time >= NETCORE_CONNECTED_TIMEOUT) {
                Utility.log_save("NET: ACTIVE OR DEACTIVE TIMEOUT");
                netcore_change_state(NETCORE_STATE_OFFLINE);
            }
        }
    }

    /**
     * Same heartbeat and 90 s silence check as DEACTIVATE, but with no connected timeout, since an
     * activate has already been received.
     */
    private void netcore_activate_proc() {
        cur_time += NETCORE_TIMER_THREAD;
        if (cur_time >= NETCORE_TIME_HEARTBEAT) {
            cur_time = 0;
            netcore_heartbeat();
            online_time += NETCORE_TIME_HEARTBEAT / 1000;
        }

        broken_time += NETCORE_TIMER_THREAD;
        if (broken_time >= NETCORE_BROKEN_TIMEOUT) {
            netcore_transmit_error();
        }
    }

    private void netcore_recovery_proc() {

    }

    public String get_current_state() {
        return state;
    }

    /**
     * Synchronized because both the state thread and the receive thread change state. It notifies
     * the listener, stores the state, restarts the heartbeat timer and runs per-state entry work.
     */
    private synchronized void netcore_change_state(String state) {
        SendOnMessage("event evn=\"state\", val=\"" + state + "\"");
        Utility.printDebug("GOTO STATE -> " + state);

        this.state = state;
        this.cur_time = 0;

        switch (state) {
            case NETCORE_STATE_OFF:
                break;
            case NETCORE_STATE_DISCONNECT:
                // Entering DISCONNECT restarts the silence timer and marks the socket unusable
                // until the disconnect step rebinds it.
                this.broken_time = 0;
                this.socket_opened = 0;

                xVar.getInstance().AddVar("NetworkStatus", "DISCONNECT");
                break;
            case NETCORE_STATE_OFFLINE:
                // Entering OFFLINE clears the link counters and registers immediately; since
                // cur_time was just reset, the next periodic register follows 20 s later.
                this.num_register = 0;
                this.connected = 0;
                this.connected_time = 0;
                this.online_time = 0;
                this.wait_ext_cmd = 0;
                netcore_send_register(netcore_get_new_tid());

                Utility.log_save("NET: OFFLINE");

                // Publishes the status through the shared variable store ("DOWN" here, the state
                // name in the other cases) and fires the net-down event.
                xVar.getInstance().AddVar("NetworkStatus", "DOWN");
                EventTag.getInstance().EventEvaluate("EventNetDown");
                break;
            case NETCORE_STATE_ACTIVATE:
                Utility.log_save("NET: ACTIVATE");

                xVar.getInstance().AddVar("NetworkStatus", "ACTIVATE");
                break;
            case NETCORE_STATE_DEACTIVATE:
                Utility.log_save("NET: DEACTIVATE");

                xVar.getInstance().AddVar("NetworkStatus", "DEACTIVATE");
                break;
            case NETCORE_STATE_RECOVERY:
                break;
            case NETCORE_STATE_SHUTDOWN:
                break;
        }
    }

    /**
     * Gives callers tids from the same counter used internally, so box-side tids stay distinct
     * until the counter wraps.
     */
    public int get_tid() {
        return netcore_get_new_tid();
    }

    /**
     * Increments first, then wraps at NETCORE_MAX_TID: 99998 gives 99999, and 99999 gives 0.
     */
    private synchronized int netcore_get_new_tid() {
        this.tid++;
        if (this.tid >= NETCORE_MAX_TID) this.tid = 0;
        return this.tid;
    }

    /**
     * Builds a register line such as "register tid=7, pv=1, bid=..., bip=..." with the local
     * address and port, the fixed version and modem values and a reason chosen by system_restart.
     * netcore_send_msg routes it to the first server port.
     */
    private void netcore_send_register(int tid) {
        String mpt = new String();

        mpt += MPT_MT_REGISTER;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", this.box_id);
        mpt += String.format(", bip=\"%s\"", this.box_ip);
        mpt += String.format(", bp=%d", this.box_port);
        mpt += String.format(", ev=\"%s\"", this.FIXED_ENGINE_VERSION);
        mpt += String.format(", sv=\"%s\"", this.software_version);
        mpt += String.format(", cv=\"%s\"", this.FIXED_COIN_VERSION);
        mpt += String.format(", tv=\"%s\"", this.FIXED_TELEPHONE_VERSION);
        mpt += String.format(", sev=\"%s\"", this.FIXED_SECURITY_VERSION);
        mpt += String.format(", cs=\"%s\"", this.FIXED_CELL_SITE);
        mpt += String.format(", ss=%d", FIXED_SIGNAL_STRENGTH);
        mpt += String.format(", info=\"%s\"", FIXED_GSM_MODULE_INFO);

        String rca = new String();
        if (system_restart == 1) {
            rca = "SYSTEM SHUTDOWN";
        } else {
            rca = "NETWORK DISCONNECT";
        }

        mpt += String.format(", rca=\"%s\"", rca);
        mpt += String.format(", tt=%d", FIXED_TOPUP_TYPE);
        netcore_send_msg(MPT_MT_REGISTER, mpt, 1);
    }

    public void netcore_set_error_code(int errcode) {
        error_code = errcode;
    }

    public boolean netcore_is_error_code() {
        return error_code > 0;
    }

    public void netcore_clear_error_code() {
        error_code = 0;
    }

    /**
     * Called only from the DEACTIVATE and ACTIVATE steps; DEACTIVATE reports status "offline" and
     * ACTIVATE reports "online". The early return keeps states without a server session from
     * sending heartbeats.
     */
    private void netcore_heartbeat() {
        if (Utility.strcmp(state, NETCORE_STATE_OFF) ||
                Utility.strcmp(state, NETCORE_STATE_DISCONNECT) ||
                Utility.strcmp(state, NETCORE_STATE_OFFLINE)) {
            return;
        }

        if (Utility.strcmp(state, NETCORE_STATE_SHUTDOWN)) {
            netcore_send_heartbeat(netcore_get_new_tid(), "online", alarm, error_code);
            return;
        }

        wait_close = 0;

        switch (state) {
            case NETCORE_STATE_DEACTIVATE:
                netcore_send_heartbeat(netcore_get_new_tid(), "offline", alarm, error_code);
                break;
            case NETCORE_STATE_ACTIVATE:
                netcore_send_heartbeat(netcore_get_new_tid(), "online", alarm, error_code);
                break;
            case NETCORE_STATE_RECOVERY:
                netcore_send_heartbeat(netcore_get_new_tid(), "online", alarm, error_code);
                break;
        }
    }

    /**
     * Protocol version 3 heartbeat; with err_code 320 the line ends with ", aca=\"vending-error\",
     * err=320", and with zero or less no error fields are added.
     */
    private void netcore_send_heartbeat(int tid, String status, long alarm, int err_code) {
        String mpt = new String();

        mpt += MPT_MT_HEARTBEAT;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=3");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", st=\"%s\"", status);
        if (err_code > 0) mpt += String.format(", aca=\"vending-error\", err=%d", err_code);

        netcore_send_msg(MPT_MT_HEARTBEAT, mpt, 1);
    }

    /**
     * Joins the product fields with slashes into the tg value; product 3, unit 1, mtime 60, name
     * "Latte", target "T9" give "3/1/60/Latte/T9".
     */
    public int payinfo(int tid, int product_id, int unit, int mtime, String product_name, String target_id) {
        String option_id = String.format("%d/%d/%d/%s/%s", product_id, unit, mtime, product_name, target_id);

        return netcore_get_pay_info(tid, FIXED_ACCOUNT_ID, option_id, FIXED_COFFEE_SERVICE, "max");
    }

    /**
     * Like payinfo but with ":level" attached to mtime; level "L" turns the example into
     * "3/1/60:L/Latte/T9".
     */
    public int payinfo2(int tid, int product_id, int unit, int mtime, String level, String product_name, String target_id) {
        String option_id = String.format("%d/%d/%d:%s/%s/%s", product_id, unit, mtime, level, product_name, target_id);

        return netcore_get_pay_info(tid, FIXED_ACCOUNT_ID, option_id, FIXED_COFFEE_SERVICE, "max");
    }

    /**
     * Outside ACTIVATE it replies "failed/wrong state" to the listener at once and returns -1.
     * Otherwise it records the pending command and account and returns 0 after sending; the real
     * result arrives later through the listener as an rpycmd payinfo line from the receive loop.
     */
    private int netcore_get_pay_info(int tid, String account_id, String option_id, String service_type, String service_param) {
        if (!Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
            SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"failed/wrong state\"", tid));
            return -1;
        }

        Utility.log_save(String.format("NET: GETPAYINFO ACC:%s TG:%s ST:%s SP:%s", account_id, option_id, service_type, service_param));
        cur_cmd = NETCORE_CMD_GET_PAY_INFO;
        cmd_time = 0;
        this.account_id = account_id;

        netcore_send_req_pay_info(tid, account_id, option_id, service_type, service_param);

        return 0;
    }

    /**
     * Version 4 pay-info request; the joined option string travels as tg and the request goes to
     * the second server port.
     */
    private void netcore_send_req_pay_info(int tid, String account_id, String target_id, String service_type, String service_param) {
        String mpt = new String();

        mpt += MPT_MT_REQ_PAY_INFO;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=4");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", ac=\"%s\"", account_id);
        mpt += String.format(", tg=\"%s\"", target_id);
        mpt += String.format(", svt=\"%s\"", service_type);
        mpt += String.format(", spm=\"%s\"", service_param);

        netcore_send_msg(MPT_MT_REQ_PAY_INFO, mpt, 1);
    }

    /**
     * The product name goes into tg and target_id into sid; no oid or op field is sent.
     */
    public int pay(int tid, String product_name, String target_id, int n_product, double real_price_in_com, int real_price_out_com, money money) {
        return netcore_pay(tid, FIXED_COFFEE_SERVICE, FIXED_ACCOUNT_ID, product_name, "", target_id, n_product, real_price_in_com, real_price_out_com, money, "", "", 0, 0);
    }

    /**
     * Same as pay except sid carries "target:level", for example "T9:L".
     */
    public int pay2(int tid, String product_name, String target_id, String level, int n_product, double real_price_in_com, int real_price_out_com, money money) {
        return netcore_pay(tid, FIXED_COFFEE_SERVICE, FIXED_ACCOUNT_ID, product_name, "", String.format("%s:%s", target_id, level), n_product, real_price_in_com, real_price_out_com, money, "", "", 0, 0);
    }

    /**
     * Credit payment: svt is the credit service, tg the coffee service name, sid the session id
     * and the product count 0.
     */
    public int pay_credit(int tid, String service_session_id, double real_price_in_com, int real_price_out_com, money money) {
        return netcore_pay(tid, FIXED_CREDIT_SERVICE, FIXED_ACCOUNT_ID, FIXED_COFFEE_SERVICE, "", service_session_id, 0, real_price_in_com, real_price_out_com, money, "", "", 0, 0);
    }

    /**
     * Outside ACTIVATE it replies "failed/wrong state" and returns -1. Otherwise it marks a pay as
     * pending with this tid so the receive loop can match the server's ack, and returns 0 once the
     * send has been tried.
     */
    private int netcore_pay(int tid, String service_type, String account_id, String option_id, String target_id, String option, int n_product, double real_price_in_com, int real_price_out_com, money money, String service_session_id, String pay_session_id, int discount, int promotion) {
        if (!Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
            SendOnMessage(String.format("rpycmd cmn=\"pay\", tid=%d, res=\"failed/wrong state\"", tid));
            return -1;
        }

        cur_cmd = NETCORE_CMD_PAY;
        cmd_time = 0;
        cur_tid_pay = tid;

        String tca = "";

        netcore_send_pay(tid, service_type, account_id, option_id, target_id, option, n_product, real_price_in_com, real_price_out_com, money, tca, service_session_id, pay_session_id, discount, promotion);

        return 0;
    }

    /**
     * Writes the pay line in a fixed field order; optional fields appear only when non-empty or
     * positive, and the change levels always appear as cb="c1/c2/c5/c10".
     */
    private void netcore_send_pay(int tid, String service_type, String account_id, String option_id, String target_id, String option, int n_product, double real_price_in_com, int real_price_out_com, money money, String tca, String service_session_id, String pay_session_id, int discount, int promotion) {
        String mpt = new String();

        mpt += MPT_MT_PAY;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", svt=\"%s\"", service_type);
        mpt += String.format(", ac=\"%s\"", account_id);
        mpt += String.format(", tg=\"%s\"", option_id);

        if (!Utility.strcmp(option, ""))
            mpt += String.format(", sid=\"%s\"", option);

        if (!Utility.strcmp(target_id, ""))
            mpt += String.format(", oid=\"%s\"", target_id);

        mpt += String.format(", pa=%d", n_product);

        // The amount is printed with two decimals in US format and split at the point: 12.50 keeps
        // its decimals as sa=12.50, while 12.00 has a zero fraction and is sent as the integer
        // sa=12.
        String v = String.format(Locale.US, "%.02f", real_price_in_com);
        String[] v1 = v.split("\\.");

        if (v1.length == 2) {
            try {
                int v2 = Integer.parseInt(v1[0]);
                int v3 = Integer.parseInt(v1[1]);

                if (v3 > 0) {
                    mpt += String.format(Locale.US, ", sa=%.02f", real_price_in_com);
                } else {
                    mpt += String.format(", sa=%d", (int)real_price_in_com);
                }
            } catch (Exception e) {
                Utility.printError("Error parse int service_amount=" + v);
                mpt += String.format(Locale.US, ", sa=%.02f", real_price_in_com);
            }
        } else {
            Utility.printError("Error split value of service_amount=" + v + ",len=" + v1.length);
            mpt += String.format(Locale.US, ", sa=%.02f", real_price_in_com);
        }
        mpt += String.format(", sc=%d", real_price_out_com);
        if (money.coin1 > 0) mpt += String.format(", c1=%d", money.coin1);
        if (money.coin2 > 0) mpt += String.format(", c2=%d", money.coin2);
        if (money.coin5 > 0) mpt += String.format(", c5=%d", money.coin5);
        if (money.coin10 > 0) mpt += String.format(", c10=%d", money.coin10);
        if (money.bank1 > 0) mpt += String.format(", b1=%d", money.bank1);
        if (money.bank2 > 0) mpt += String.format(", b2=%d", money.bank2);
        if (money.bank5 > 0) mpt += String.format(", b5=%d", money.bank5);
        if (money.bank10 > 0) mpt += String.format(", b10=%d", money.bank10);
        if (money.bank20 > 0) mpt += String.format(", b20=%d", money.bank20);
        if (money.bank50 > 0) mpt += String.format(", b50=%d", money.bank50);
        if (money.bank100 > 0) mpt += String.format(", b100=%d", money.bank100);
        if (money.bank200 > 0) mpt += String.format(", b200=%d", money.bank200);
        if (money.bank500 > 0) mpt += String.format(", b500=%d", money.bank500);
        if (money.bank1k > 0) mpt += String.format(", b1000=%d", money.bank1k);
        if (!Utility.strcmp(tca, "")) mpt += String.format(", tca=\"%s\"", tca);
        if (!Utility.strcmp(service_session_id, "")) mpt += String.format(", op=\"%s\"", service_session_id);

        mpt += String.format(", cb=\"%d/%d/%d/%d\"",
                money.coin_change1,
                money.coin_change2,
                money.coin_change5,
                money.coin_change10
        );

        if (discount > 0) mpt += String.format(", ri1=%d", discount);
        if (promotion > 0) mpt += String.format(", ri3=%d", promotion);

        if (!Utility.strcmp(pay_session_id, "")) mpt += String.format(", op2=\"%s\"", pay_session_id);

        // The state may have changed on another thread since netcore_pay checked it; if the
        // session is gone, the pending pay is dropped instead of sent.
        if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE) || Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
            netcore_send_msg(MPT_MT_PAY, mpt, 1);
        } else {
            cur_cmd = NETCORE_CMD_NONE;
        }
    }

    /**
     * No state check here, but netcore_send_msg still drops the message in OFF or DISCONNECT; the
     * return value is always 0.
     */
    public int fwcmd(int tid, int cid, String cmd, int dbid) {
        netcore_send_fw(tid, cid, cmd, dbid);

        return 0;
    }

    /**
     * Sent to the second server port; the receive loop reports the ok or error for it to the
     * listener as an rpycmd fwcmd line.
     */
    private void netcore_send_fw(int tid, int cid, String cmd, int dbid) {
        String mpt = new String();

        mpt += MPT_MT_FW_CMD;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", cid=%d", cid);
        mpt += String.format(", dbid=%d", dbid);
        mpt += String.format(", cmd=\"%s\"", cmd);

        netcore_send_msg(MPT_MT_FW_CMD, mpt, 1);
    }

    public int upgrade_result(int tid, String cause) {
        netcore_send_upgrade_result(tid, cause);

        return 0;
    }

    /**
     * Clears the upgrade marker before sending, so the box accepts a new upgrade command right
     * away.
     */
    private void netcore_send_upgrade_result(int tid, String cause) {
        String mpt = new String();
        upgrade_module = MPT_UPGRADE_MODULE_NONE;

        mpt += MPT_MT_UPGRADE_RESULT;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", uca=\"%s\"", cause);

        netcore_send_msg(MPT_MT_UPGRADE_RESULT, mpt, 1);
    }

    public int reply_result(int tid, String result) {
        netcore_reply_result(tid, result);

        return 0;
    }

    /**
     * Reports the first word of the last stored syscall command, so a stored "setvol 5" is
     * reported as "setvol", and an empty command gives an empty cmd. It also clears the upgrade
     * marker.
     */
    private void netcore_reply_result(int tid, String result) {
        String mpt = new String();
        upgrade_module = MPT_UPGRADE_MODULE_NONE;

        String[] cmds;

        cmds = system_cmd.split(" ", 2);

        String cmd = "";
        if (cmds.length > 0) {
            cmd = cmds[0];
        }

        mpt += MPT_MT_REP_RESULT;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", cmd=\"%s\"", cmd);
        mpt += String.format(", rca=\"%s\"", result);

        netcore_send_msg(MPT_MT_UPGRADE_RESULT, mpt, 1);
    }

    /**
     * Stamps the message with the current date as ddMMyyyy and time as HHmm and passes a fixed
     * password string.
     */
    public void netcore_open_topup(int tid, String open_reason, money money) {
        SimpleDateFormat format1 = new SimpleDateFormat("ddMMyyyy");
        String date = format1.format(new Date());
        SimpleDateFormat format2 = new SimpleDateFormat("HHmm");
        String time = format2.format(new Date());

        netcore_send_open(tid, "1234", date, time, open_reason, money);
    }

    private void netcore_send_open(int tid, String passwd, String date, String time, String open_type, money money) {
        String mpt = new String();

        mpt += MPT_MT_OPEN;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", pw=\"%s\"", passwd);
        mpt += String.format(", da=\"%s\"", date);
        mpt += String.format(", ti=\"%s\"", time);
        mpt += String.format(", oid=\"%s\"", open_type);
        // Only money openings carry change levels (four old then four new) and a fixed subset of
        // ten coin and banknote counts; other reasons send just the base fields.
        if (Utility.strcmp(open_type, DOOR_OPEN_MONEY)) {
            mpt += String.format(", op=\"%d/%d/%d/%d/%d/%d/%d/%d\"",
                    money.coin_change1_old,
                    money.coin_change2_old,
                    money.coin_change5_old,
                    money.coin_change10_old,
                    money.coin_change1,
                    money.coin_change2,
                    money.coin_change5,
                    money.coin_change10
            );

            mpt += String.format(", cb=\"%d/%d/%d/%d/%d/%d/%d/%d/%d/%d\"",
                    money.coin1,
                    money.coin2,
                    money.coin5,
                    money.coin10,
                    money.bank10,
                    money.bank20,
                    money.bank50,
                    money.bank100,
                    money.bank500,
                    money.bank1k
            );
        }

        netcore_send_msg(MPT_MT_OPEN, mpt, 1);
    }

    /**
     * Type 0 routes the ack to reply_ip:reply_port, the sender of the request being answered; date
     * and time are added only when non-empty.
     */
    private void netcore_send_ok(int tid, String cause, String date, String time) {
        String mpt = new String();

        mpt += MPT_MT_OK;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", oca=\"%s\"", cause);
        if (!Utility.strcmp(date, "")) mpt += String.format(", da=\"%s\"", date);
        if (!Utility.strcmp(time, "")) mpt += String.format(", ti=\"%s\"", time);

        netcore_send_msg(MPT_MT_OK, mpt, 0);
    }

    /**
     * Routed to the reply address like netcore_send_ok; the cause is added as eca only when
     * non-empty.
     */
    private void netcore_send_error(int tid, String cause) {
        String mpt = new String();

        mpt += MPT_MT_ERROR;
        mpt += String.format(" tid=%d", tid);
        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        if (!Utility.strcmp(cause, "")) mpt += String.format(", eca=\"%s\"", cause);

        netcore_send_msg(MPT_MT_ERROR, mpt, 0);
    }

    // type: 1 -> server_ip, 0 -> reply_ip
    public void netcore_send_msg(String mpt_msg_type, String mpt, int type) {
        byte[] buffer = new byte[MPTCoder.MPT_PKT_MAX];
        int pkt_len = MPTCoder.Encode(buffer, this.box_id, mpt, mpt.length());
        if (pkt_len <= 0) return;

        if (Utility.strcmp(state, NETCORE_STATE_OFF) || Utility.strcmp(state, NETCORE_STATE_DISCONNECT)) {
            Utility.printError("ERROR: netcore_send_msg cause network disconnect");
            return;
        }

        InetAddress ipv4;
        DatagramPacket packet;
        String ip_port = "";

        if (type == 1) {
            try {
                ipv4 = InetAddress.getByName(server_ip);
            } catch (Exception e) {
                return;
            }

            if (Utility.strcmp(mpt_msg_type, MPT_MT_REGISTER) || Utility.strcmp(mpt_msg_type, MPT_MT_HEARTBEAT) || Utility.strcmp(mpt_msg_type, MPT_MT_OPEN)) {
                ip_port = server_ip + ":" + NETCORE_SERVER1_PORT;
                packet = new DatagramPacket(buffer, pkt_len, ipv4, NETCORE_SERVER1_PORT);
            } else {
                ip_port = server_ip + ":" + NETCORE_SERVER2_PORT;
                packet = new DatagramPacket(buffer, pkt_len, ipv4, NETCORE_SERVER2_PORT);
            }
        } else {
            try {
                ipv4 = InetAddress.getByName(reply_ip);
            } catch (Exception e) {
                return;
            }
            ip_port = reply_ip + ":" + reply_port;
            packet = new DatagramPacket(buffer, pkt_len, ipv4, reply_port);
        }

        try {
            if (socket != null) {
                socket.send(packet);

                Utility.printInfo("NETCORE SEND (" + ip_port + "): " + mpt);
            } else {
                Utility.printError("NETCORE SEND (" + ip_port + "): Socket is null => " + mpt);
            }
        } catch (Exception e) {
            Utility.printError(ip_port + "|Send error => " + mpt + " (" + e + ")");
        }
    }

    /**
     * Drops the pending command, so a pay or pay-info in flight gets no listener reply from this
     * path, and sends every state with a server session back to DISCONNECT.
     */
    private void netcore_transmit_error() {
        cur_cmd = NETCORE_CMD_NONE;

        switch (state) {
            case NETCORE_STATE_OFFLINE:
                netcore_change_state(NETCORE_STATE_DISCONNECT);
                break;
            case NETCORE_STATE_ACTIVATE:
            case NETCORE_STATE_DEACTIVATE:
            case NETCORE_STATE_RECOVERY:
                netcore_change_state(NETCORE_STATE_DISCONNECT);
                break;
        }
    }

    /**
     * Waits 5 s, then loops: it sleeps in 1 s steps while no socket is usable and otherwise blocks
     * on receive. A receive or decode error, including the one raised when the disconnect step
     * closes the socket, costs a 1 s pause before the next try.
     */
    private void netcore_recv_thread() {
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            Utility.printError("netcore_recv_thread 1 sleep ERROR " + e);
        }

        while (true) {
            if (Utility.strcmp(state, NETCORE_STATE_DISCONNECT) || Utility.strcmp(state, NETCORE_STATE_OFF) || socket_opened == 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Utility.printError("netcore_recv_thread 2 sleep ERROR " + e);
                }

                continue;
            }

            byte[] buffer = new byte[MPTCoder.MPT_PKT_MAX];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            String mpt = new String();

            try {
                socket.receive(packet);

                mpt = MPTCoder.Decode(buffer, packet.getLength());
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (Exception er) {
                    Utility.printError("netcore_recv_thread 3 sleep ERROR " + er);
                }

                Utility.printError("netcore recv ERROR: " + e);
                continue;
            }

            Utility.printInfo("NETCORE RECV: " + mpt);

            // Lines that fail to parse are dropped without resetting the silence timer.
            MPT.DataMsg dm = new MPT.DataMsg();
            int ret = MPT.Translate(mpt, dm);
            if (ret < 0) {
                Utility.printError("MPT.Translate ERROR");
                continue;
            }

            // Check box id
            int bi = Utility.parseInt(dm.GetParam("bid"));
            // Packets for another box id are dropped before they count as a sign of life.
            if (box_id != bi) {
                Utility.printError("recv invalid box id.");
                continue;
            }

            // Any valid packet for this box, even an error, keeps the link from timing out.
            broken_time = 0;

            // Acks and errors from the server do not move the reply address, so later acks still
            // go to the peer that sent the last request.
            if (!Utility.strcmp(dm.cmd, MPT_MT_OK) && !Utility.strcmp(dm.cmd, MPT_MT_ERROR)) {
                reply_ip = packet.getAddress().getHostAddress();
                reply_port = packet.getPort();
            }

            // get tid
            String s_tid = dm.GetParam("tid");
            int ti = Utility.parseInt(s_tid);

            switch (dm.cmd) {
                case MPT_MT_OK:
                    // oca names the box message being acknowledged, which selects how the ack is
                    // handled.
                    String oca = dm.GetParam("oca");

                    switch (oca) {
                        case MPT_MT_REGISTER:
                            Utility.log_save(String.format("SYS: DATE [%s] TIME: [%s]", dm.GetParam("da"), dm.GetParam("ti")));

                            // registered while offline -> deactivate
                            if (Utility.strcmp(state, NETCORE_STATE_OFFLINE)) {
                                if (system_restart == 1) {
                                    system_restart = 0;

                                    Utility.log_save(String.format("NET: IMEI %s", imei));
                                    Utility.log_save(String.format("SYS: ENGINE VERSION %s  SOFTWARE VERSION %s", engine_version, software_version));
                                    Utility.log_save(String.format("SYS: COIN VERSION %s", coin_version));
                                    Utility.log_save(String.format("SYS: TOUCHSCR VERSION %s", touchscr_version));
                                    Utility.log_save(String.format("SYS: SECURITY VERSION %s", security_version));
                                    Utility.log_save(String.format("SYS: TELEPHONE VERSION %s", telephone_version));
                                }

                                netcore_change_state(NETCORE_STATE_DEACTIVATE);
                            }
                            break;

                        // A heartbeat ack carries the server time, da as ddMMyyyy and ti as
                        // HHmmss, which is cut into fields and used to set the device clock unless
                        // the device reports one particular model name.
                        case MPT_MT_HEARTBEAT:
                            int hb_pv = Utility.parseInt(dm.GetParam("pv"));
                            String date = dm.GetParam("da");
                            String time = dm.GetParam("ti");

                            // Date or time strings of any other length leave the clock unchanged.
                            if (date.length() == 8 && time.length() == 6) {
                                int y = Utility.parseInt(date.substring(4, 8));
                                int m = Utility.parseInt(date.substring(2, 4));
                                int d = Utility.parseInt(date.substring(0, 2));
                                int h = Utility.parseInt(time.substring(0, 2));
                                int i = Utility.parseInt(time.substring(2, 4));
                                int s = Utility.parseInt(time.substring(4, 6));

                                if (!Utility.strcmp(Utility.getDeviceName(), "Samsung SM-G950F")) {
                                    Utility.setSystemTime(y, m, d, h, i, s);
                                }

                                Utility.printDebug(String.format("Set time: %d-%02d-%02d %02d:%02d:%02d", y, m, d, h, i, s));
                            }
                            break;

                        case MPT_MT_PAY:
                            // Success is reported only for a pending pay whose tid matches; a
                            // mismatch is logged with no listener reply, and the pending pay is
                            // cleared either way.
                            if (cur_cmd == NETCORE_CMD_PAY) {
                                if (ti == cur_tid_pay) {
                                    SendOnMessage(String.format("rpycmd cmn=\"pay\", tid=%d, res=\"success\"", ti));
                                } else {
                                	Utility.log_save("NET: PAY MISS-MATCH TID!");
                                    Utility.printError("NET: PAY MISS-MATCH TID!");
                                }
                            }

                            if (cur_cmd == NETCORE_CMD_PAY) cur_cmd = NETCORE_CMD_NONE;
                            break;

                        case MPT_MT_FW_CMD:
                            // These acks are forwarded without checking any pending command, using
                            // the tid carried in the packet.
                            int tf = Utility.parseInt(dm.GetParam("tid"));
                            SendOnMessage(String.format("rpycmd cmn=\"fwcmd\", tid=%d, res=\"success\"", tf));
                            break;

                        case MPT_MT_UPGRADE_RESULT:
                            int tu = Utility.parseInt(dm.GetParam("tid"));
                            SendOnMessage(String.format("rpycmd cmn=\"upgresult\", tid=%d, res=\"success\"", tu));
                            break;

                        case MPT_MT_REP_RESULT:
                            int tr = Utility.parseInt(dm.GetParam("tid"));
                            SendOnMessage(String.format("rpycmd cmn=\"rpyresult\", tid=%d, res=\"success\"", tr));
                            break;

                        case MPT_MT_OPEN:
                            SendOnMessage(String.format("rpycmd cmn=\"open\", tid=%d, res=\"success\"", ti));
                            // cur_cmd is cleared only if an open was marked pending.
                            if (cur_cmd == NETCORE_CMD_OPEN) cur_cmd = NETCORE_CMD_NONE;
                            break;
                    }
                    break;

                case MPT_MT_ACTIVATE:
                    // An activate without a server address is ignored entirely.
                    String ip = dm.GetParam("sip");

                    if (Utility.strcmp(ip, "")) {
                        Utility.log_save("ERROR: RECV CMD ACTIVATE NO IP SERVER");
                        break;
                    }

                    // The address from the packet is taken only while server_ip is empty;
                    // otherwise server_ip returns to the configured address.
                    if (Utility.strcmp(server_ip, "")) {
                        server_ip = ip;
                    } else {
                        server_ip = cfg_server_ip;
                    }

                    // In DEACTIVATE, the ok is sent, the tid stored and the session moved to
                    // ACTIVATE. In ACTIVATE, a resend with the same tid is acked again and a new
                    // tid gets an "already activate" error. In other states no reply is sent.
                    if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE)) {
                        connected = 1;
                        netcore_send_ok(ti, MPT_MT_ACTIVATE, "", "");
                        recv_tid = ti;

                        netcore_change_state(NETCORE_STATE_ACTIVATE);
                    } else if (Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
                        connected = 1;
                        if (recv_tid == ti) {
                            netcore_send_ok(ti, MPT_MT_ACTIVATE, "", "");
                        } else {
                            netcore_send_error(ti, "already activate");
                        }
                        recv_tid = ti;
                    }
                    break;

                case MPT_MT_DEACTIVATE:
                    // dca, when present, is only logged as the reason.
                    String dca = dm.GetParam("dca");
                    if (!Utility.strcmp(dca, "")) {
                        Utility.log_save("NET: RECV CMD DEACTIVATE CAUSE: " + dca);
                    } else {
                        Utility.log_save("NET: RECV CMD DEACTIVATE");
                    }

                    String s_ip = dm.GetParam("sip");
                    if (Utility.strcmp(s_ip, "")) {
                        Utility.log_save("ERROR: RECV CMD DEACTIVATE NO IP SERVER");
                        break;
                    }

                    // Unlike activate, a deactivate always replaces server_ip with the address it
                    // carries.
                    server_ip = s_ip;

                    // In ACTIVATE it acks and moves to DEACTIVATE; in DEACTIVATE a repeat of the
                    // stored tid is acked and any other tid gets an "already deactivate" error.
                    if (Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
                        connected = 1;
                        netcore_send_ok(ti, MPT_MT_DEACTIVATE, "", "");
                        netcore_change_state(NETCORE_STATE_DEACTIVATE);
                        recv_tid = ti;
                    } else if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE)) {
                        connected = 1;
                        if (recv_tid == ti) {
                            netcore_send_ok(ti, MPT_MT_DEACTIVATE, "", "");
                        } else {
                            netcore_send_error(ti, "already deactivate");
                        }
                    }
                    break;

                case MPT_MT_REP_PAY_INFO:
                    // The ok is sent before any checks, so the server stops resending even when
                    // the reply is then dropped.
                    netcore_send_ok(ti, MPT_MT_REP_PAY_INFO, "", "");

                    // A reply for another account, or one that arrives with no pay-info pending,
                    // is dropped without a listener reply.
                    if (!Utility.strcmp(account_id, dm.GetParam("ac"))) {
                        Utility.log_save("ERROR: GETPAYINFO");
                        Utility.printError("ERROR: GETPAYINFO (ac is difference)");
                        break;
                    } else {
                        if (cur_cmd == NETCORE_CMD_GET_PAY_INFO) {
                            cur_cmd = NETCORE_CMD_NONE;
                        } else {
                            Utility.printError("ERROR: GETPAYINFO (cur_cmd is " + cur_cmd + ")");
                            break;
                        }
                    }

                    String eca = dm.GetParam("eca");
                    // A server-side error cause is passed on as "failed/<cause>".
                    if (!Utility.strcmp(eca, "")) {
                        Utility.log_save(String.format("NET: ERROR GETPAYINFO ERR:%s", eca));
                        SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"failed/%s\"", ti, eca));
                        break;
                    }

                    String sid = dm.GetParam("sid");
                    String ext1 = dm.GetParam("ext1");
                    String ext2 = dm.GetParam("ext2");
                    // The QR text is the three parts joined in order: sid "AB", ext1 "CD" and ext2
                    // "EF" give "ABCDEF".
                    String qr = sid + ext1 + ext2;

                    SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"success\", qr=\"%s\"", ti, qr));

                    break;

                case MPT_MT_EXT_CMD:
                    // sbid identifies the command's source and is echoed back as the dbid of every
                    // result fwcmd.
                    int sbid = Utility.parseInt(dm.GetParam("sbid"));
                    int ub = Utility.parseInt(dm.GetParam("bid"));

                    // check box_id
                    if (box_id != ub) {
                        String cmd = String.format("%d/failed", ti);
                        netcore_send_fw(netcore_get_new_tid(), NETCORE_EXT_RESULT, cmd, sbid);
                        break;
                    }

                    int cid = Utility.parseInt(dm.GetParam("cid"));

                    // Only the QR-pay command id is handled; any other id is answered with a
                    // result fwcmd whose cmd is "<tid>/failed", for example "42/failed".
                    switch (cid) {
                        case NETCORE_EXT_QR_PAY_VND:
                            // Acked first, then a resend of the last accepted tid is answered with
                            // "<tid>/success" and does not reach the listener a second time.
                            netcore_send_ok(ti, MPT_MT_EXT_CMD, "", "");

                            // duplicate tid: report success again
                            if (last_ttid == ti) {
                                String cmd = String.format("%d/success", ti);
                                netcore_send_fw(get_tid(), NETCORE_EXT_RESULT, cmd, sbid);
                                break;
                            }

                            last_ttid = ti;

                            String cmdex = dm.GetParam("cmd");

                            // The listener gets the command text with the result id and source id,
                            // and is expected to send the result later through fwcmd.
                            SendOnMessage(String.format("event evn=\"extcmd\", cid=%d, sbid=%d, cmd=\"%s\"",
                                    NETCORE_EXT_RESULT,
                                    sbid,
                                    cmdex));
                            break;

                        default:
                            String cmd = String.format("%d/failed", ti);
                            netcore_send_fw(netcore_get_new_tid(), NETCORE_EXT_RESULT, cmd, sbid);
                    }
                    break;

                case MPT_MT_UPGRADE:
                    // check duplicate tid
                    if (recv_tid != ti) {
                        recv_tid = ti;
                    } else {
                        netcore_send_ok(ti, MPT_MT_UPGRADE, "", "");
                        break;
                    }

                    // While an earlier upgrade is still marked in progress, the new one is refused
                    // with an error whose cause is the upgrade message name.
                    if (upgrade_module != MPT_UPGRADE_MODULE_NONE) {
                        netcore_send_error(ti, MPT_MT_UPGRADE);

                        Utility.printError("ERROR: upgrade_module != MPT_UPGRADE_MODULE_NONE (" + upgrade_module + ")");
                        break;
                    }

                    // The module name marks the upgrade as in progress until upgrade_result or
                    // reply_result clears it.
                    upgrade_module = dm.GetParam("m");
                    upgrade_ip = dm.GetParam("sip");
                    upgrade_file = dm.GetParam("fp");

                    user = dm.GetParam("usr");
                    passwd = dm.GetParam("pw");
                    time_upgrade = dm.GetParam("ti");

                    // The listener receives the server, file path and credentials needed to fetch
                    // the upgrade; the ok follows the event.
                    SendOnMessage(String.format("event evn=\"upgrade\", sip=\"%s\", fp=\"%s\", usr=\"%s\", pw=\"%s\"",
                            upgrade_ip,
                            upgrade_file,
                            user,
                            passwd
                    ));

                    netcore_send_ok(ti, MPT_MT_UPGRADE, "", "");
                    break;

                case MPT_MT_SYSTEM_CALL:
                    // check duplicate tid
                    if (recv_tid != ti) {
                        recv_tid = ti;
                    } else {
                        netcore_send_ok(ti, MPT_MT_SYSTEM_CALL, "", "");
                        break;
                    }

                    String cmd = dm.GetParam("cmd");

                    // Reboot and shutdown both reach the listener as a reboot request; any other
                    // command is logged, stored for reply_result and forwarded as is.
                    if (!Utility.strcmp(cmd, "reboot") && !Utility.strcmp(cmd, "shutdown")) {
                        Utility.log_save("NET: BO CMD \"" + cmd + "\"");
                        system_cmd = cmd;

                        SendOnMessage(String.format("event evn=\"syscall\", cmd=\"%s\"", cmd));
                    } else {
                        Utility.log_save("NET: BO REBOOT|SHUTDOWN");

                        SendOnMessage(String.format("event evn=\"syscall\", cmd=\"reboot\"", cmd));
                    }

                    netcore_send_ok(ti, MPT_MT_SYSTEM_CALL, "", "");

                    break;

                case MPT_MT_ERROR:
                    // eca names which box message failed; the matching listener reply is
                    // "failed/mpt error" with the tid from the error packet, and other causes are
                    // ignored.
                    String c = dm.GetParam("eca");
                    int tc = Utility.parseInt(dm.GetParam("tid"));

                    switch (c) {
                        case MPT_MT_PAY:
                            SendOnMessage(String.format("rpycmd cmn=\"pay\", tid=%d, res=\"failed/mpt error\"", tc));
                            break;
                        case MPT_MT_REQ_PAY_INFO:
                            SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"failed/mpt error\"", tc));
                            break;
                        case MPT_MT_OPEN:
                            SendOnMessage(String.format("rpycmd cmn=\"open\", tid=%d, res=\"failed/mpt error\"", tc));
                            break;
                        case MPT_MT_FW_CMD:
                            SendOnMessage(String.format("rpycmd cmn=\"fwcmd\", tid=%d, res=\"failed/mpt error\"", tc));
                            break;
                        case MPT_MT_UPGRADE_RESULT:
                            SendOnMessage(String.format("rpycmd cmn=\"upgresult\", tid=%d, res=\"failed/mpt error\"", tc));
                            break;
                        case MPT_MT_REP_RESULT:
                            SendOnMessage(String.format("rpycmd cmn=\"rpyresult\", tid=%d, res=\"failed/mpt error\"", tc));
                            break;
                    }
                    break;

                case MPT_MT_REP_ACC_INFO:
                    int bid = Utility.parseInt(dm.GetParam("bid"));

                    // check box_id
                    if (box_id != bid) {
                        break;
                    }

                    // The decoded parameters are handed to the action layer as the answer to a
                    // GetAccInfo request.
                    Action.getInstance().ActionReply("GetAccInfo", dm.params);
                    break;
            }
        }
    }

    /**
     * True only when the system reports an active network that is connected; it reads the context
     * stored by Init.
     */
    public boolean is_network_available() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        boolean isConnected = false;

        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            isConnected = true;
        }

        return isConnected;
    }

    public static NETCoreX getInstance() {
        return staticnetCore.instance;
    }

    public void setListener(NETCoreListener tempListener) {
        NETCoreListener = tempListener;
    }

    /**
     * Logs the line, then calls the listener on the calling thread, which may be the state thread,
     * the receive thread or a caller of pay or payinfo.
     */
    private void SendOnMessage(String msg) {
        Utility.printInfo("ON MESSAGE: " + msg);
        if (NETCoreListener != null) {
            NETCoreListener.onMessage(msg);
        }
    }

    /**
     * State names; they are compared by string value in switch statements and strcmp, and the
     * listener sees them in state events.
     */
    final static String NETCORE_STATE_OFF = "OFF";
    final static String NETCORE_STATE_DISCONNECT = "DISCONNECT";
    final static String NETCORE_STATE_OFFLINE = "OFFLINE";
    final static String NETCORE_STATE_DEACTIVATE = "DEACTIVATE";
    final static String NETCORE_STATE_ACTIVATE = "ACTIVATE";
    final static String NETCORE_STATE_RECOVERY = "RECOVERY";
    final static String NETCORE_STATE_SHUTDOWN = "SHUTDOWN";
    /**
     * Message type names, used as the first word of each line and as the oca and eca values that
     * name the acknowledged or failed message.
     */
    final static String MPT_MT_REGISTER = "register";
    final static String MPT_MT_HEARTBEAT = "heartbeat";
    final static String MPT_MT_PAY = "pay";
    final static String MPT_MT_FW_CMD = "fwcmd";
    final static String MPT_MT_UPGRADE_RESULT = "upgresult";
    final static String MPT_MT_REP_RESULT = "rpyresult";
    final static String MPT_MT_REQ_PAY_INFO = "reqpayinfo";
    final static String MPT_MT_REP_PAY_INFO = "rpypayinfo";
    final static String MPT_MT_OPEN = "open";
    final static String MPT_MT_ACTIVATE = "activate";
    final static String MPT_MT_DEACTIVATE = "deactivate";
    final static String MPT_MT_UPGRADE = "upgrade";
    final static String MPT_MT_REQ_ACC_INFO = "reqaccinfo";
    final static String MPT_MT_REP_ACC_INFO = "rpyaccinfo";
    final static String MPT_MT_EXT_CMD = "extcmd";
    final static String MPT_MT_SYSTEM_CALL = "syscall";
    final static String MPT_MT_OK = "ok";
    final static String MPT_MT_ERROR = "error";
    /**
     * Codes stored in cur_cmd to mark which request waits for a server answer.
     */
    final static int NETCORE_CMD_NONE = 0;
    final static int NETCORE_CMD_PAY = 2;
    final static int NETCORE_CMD_GET_ACC_INFO = 1;
    final static int NETCORE_CMD_GET_PAY_INFO = 5;
    final static int NETCORE_CMD_SEND_PROBLEM = 6;
    final static int NETCORE_CMD_GET_SERV_STAT = 4;
    final static int NETCORE_CMD_OPEN = 7;
    final static int NETCORE_CMD_GET_PERMIT = 3;
    final static int NETCORE_CMD_GET_ACC_SELECT = 8;
    /**
     * Command ids for ext commands: the result id tags the fwcmd results and listener events, and
     * the QR-pay id is the only command id the receive loop accepts.
     */
    final static int NETCORE_EXT_RESULT = 3;
    final static int NETCORE_EXT_QR_PAY_VND = 2;
    /**
     * All in milliseconds; with 200 ms ticks, a heartbeat goes out every 100 ticks, the 90 s
     * silence limit is 450 ticks and the connected timeout is 15 minutes.
     */
    final static int NETCORE_TIME_HEARTBEAT = 20000;
    final static int NETCORE_BROKEN_TIMEOUT = 1000 * 90;
    final static int NETCORE_CONNECTED_TIMEOUT = 1000 * 60 * 15;
    final static int NETCORE_TIMER_THREAD = 200;
    final static int NETCORE_TIMER_THREAD_OTHER = 1000 * 60 * 30;
    /**
     * Exclusive upper bound of the box-side tid counter.
     */
    final static int NETCORE_MAX_TID = 100000;
    /**
     * The server listens on two ports, while the box binds locally to the same number as the
     * second one.
     */
    final static int NETCORE_SERVER1_PORT = 7788;
    final static int NETCORE_SERVER2_PORT = 7799;
    final static int NETCORE_LOCAL_PORT = 7799;
    final static int NETCORE_CMD_TIMEOUT = 1000 * 30;

    /**
     * Marker meaning no upgrade is in progress.
     */
    final static String MPT_UPGRADE_MODULE_NONE = "unknow";
    final static String MPT_UPGRADE_MODULE_SOFTWARE = "software";
    /**
     * Reasons accepted by netcore_open_topup; only the money reason adds change levels and counts
     * to the open message.
     */
    public final static String DOOR_OPEN_MONEY = "money";
    public final static String DOOR_OPEN_SERVICE = "service";
    public final static int ERR_CODE_COFFEE_TEST = 320;
    /**
     * Fixed values sent as they are in registers, pay and pay-info requests.
     */
    final static String FIXED_ENGINE_VERSION = "4.45";
    final static String FIXED_SOFTWARE_VERSION = "7.43";
    final static String FIXED_COIN_VERSION = "6.172-4W1-5.39-/ST2  S89N1413-154...";
    final static String FIXED_TELEPHONE_VERSION = "1.11";
    final static String FIXED_SECURITY_VERSION = "2.16/-64/2/0";
    final static String FIXED_CELL_SITE = "00,1776,25CA9A7,3G";
    final static String FIXED_SERIAL_NUMBER = "896604231890009282";
    final static String FIXED_GSM_MODULE_INFO = "UC15";
    final static int FIXED_SIGNAL_STRENGTH = 21;
    final static int FIXED_TOPUP_TYPE = 18;
    final static String FIXED_ACCOUNT_ID = "0899999999";
    final static String FIXED_COFFEE_SERVICE = "coffee";
    final static String FIXED_CREDIT_SERVICE = "credit";
}
