/*
 * Runs a vending box's UDP link to a back-end server, using a text protocol (encoded by MPTCoder)
 * for registration, heartbeats, payments, door-open reports and server commands. After
 * getInstance, Init and Run, one thread steps a string state machine every 200 ms: DISCONNECT
 * opens the socket, OFFLINE registers, and DEACTIVATE and ACTIVATE send heartbeats. A second
 * thread receives and decodes replies, moves the state forward and reports results to the listener
 * as text lines. A third thread deletes old log files. The threads share state, the timers
 * broken_time and cur_time, the socket and the pending command in cur_cmd. Init must come before
 * Run, because the threads use the context and box id it stores.
 */
package com.tordenia.forthlib.BackEnd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.libcommon.Utility;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NETCoreX {

    /**
     * Restart causes read by netcore_send_register to fill the rca field: 1 is sent as SYSTEM
     * SHUTDOWN, 20 as WATCHDOG, and every other value, 0 included, as HARDWARE RESET.
     */
    private final static int SYSTEM_RESTART_NORMAL = 0;
    private final static int SYSTEM_RESTART_SYSTEM_SHUTDOWN = 1;
    private final static int SYSTEM_RESTART_WATCHDOG = 20;

    /**
     * Public so other code can set the restart cause before registering. It returns to
     * SYSTEM_RESTART_NORMAL only when a register OK arrives in OFFLINE while it holds
     * SYSTEM_RESTART_SYSTEM_SHUTDOWN.
     */
    public int system_restart = SYSTEM_RESTART_NORMAL;
    public static final String DOOR_OPEN_MONEY = "money";
    public static final String DOOR_OPEN_SERVICE = "service";
    public static final int ERR_CODE_COFFEE_TEST = 320;

    static final String FIXED_CELL_SITE = "00,1776,25CA9A7,3G";
    static final String FIXED_GSM_MODULE_INFO = "UC15";
    static final String FIXED_SERIAL_NUMBER = "896604231890009282";
    static final String FIXED_ENGINE_VERSION = "4.45";
    static final String FIXED_SOFTWARE_VERSION = "7.43";
    static final String FIXED_COIN_VERSION = "6.172-4W1-5.39-/ST2  S89N1413-154...";
    static final String FIXED_TELEPHONE_VERSION = "1.11";
    static final String FIXED_SECURITY_VERSION = "2.16/-64/2/0";
    static final int FIXED_SIGNAL_STRENGTH = 21;

    static final String FIXED_ACCOUNT_ID = "0899999999";
    static final String FIXED_CREDIT_SERVICE = "credit";
    static final String FIXED_COFFEE_SERVICE = "coffee";
    static final int FIXED_TOPUP_TYPE = 18;

    static final String MPT_MT_ACTIVATE = "activate";
    static final String MPT_MT_DEACTIVATE = "deactivate";
    static final String MPT_MT_ERROR = "error";
    static final String MPT_MT_EXT_CMD = "extcmd";
    static final String MPT_MT_FW_CMD = "fwcmd";
    static final String MPT_MT_HEARTBEAT = "heartbeat";
    static final String MPT_MT_OK = "ok";
    static final String MPT_MT_OPEN = "open";
    static final String MPT_MT_PAY = "pay";
    static final String MPT_MT_REGISTER = "register";
    static final String MPT_MT_REP_PAY_INFO = "rpypayinfo";
    static final String MPT_MT_REP_RESULT = "rpyresult";
    static final String MPT_MT_REQ_PAY_INFO = "reqpayinfo";
    static final String MPT_MT_SYSTEM_CALL = "syscall";
    static final String MPT_MT_UPGRADE = "upgrade";
    static final String MPT_MT_UPGRADE_RESULT = "upgresult";

    /**
     * Timing values in milliseconds. The state thread ticks every 200 ms, so a 20000 ms heartbeat
     * is 100 ticks, the 90000 ms broken-link limit is 450 ticks, and the 900000 ms connect limit
     * is 15 minutes. The log-cleanup thread sleeps for 1800000 ms, which is 30 minutes.
     */
    static final int NETCORE_BROKEN_TIMEOUT = 90000;
    static final int NETCORE_CONNECTED_TIMEOUT = 900000;
    static final int NETCORE_TIMER_THREAD = 200;
    static final int NETCORE_TIME_HEARTBEAT = 20000;
    /**
     * The box binds its socket to local port 7799. netcore_send_msg writes the server ports 7788
     * and 7799 as literals that match these two values.
     */
    static final int NETCORE_LOCAL_PORT = 7799;
    static final int NETCORE_SERVER1_PORT = 7788;
    static final int NETCORE_SERVER2_PORT = 7799;
    /**
     * Transaction ids wrap to 0 when they reach this value, so netcore_get_new_tid returns ids
     * from 0 to 99999.
     */
    static final int NETCORE_MAX_TID = 100000;
    static final int NETCORE_TIMER_THREAD_OTHER = 1800000;
    static final int NETCORE_CMD_NONE = 0;

    /**
     * Codes kept in cur_cmd. They tell the receive thread which kind of reply it is waiting for;
     * pay and payinfo replies are matched against them.
     */
    static final int NETCORE_CMD_GET_ACC_INFO = 1;
    static final int NETCORE_CMD_PAY = 2;
    static final int NETCORE_CMD_GET_PERMIT = 3;
    static final int NETCORE_CMD_GET_SERV_STAT = 4;
    static final int NETCORE_CMD_GET_PAY_INFO = 5;
    static final int NETCORE_CMD_SEND_PROBLEM = 6;
    static final int NETCORE_CMD_OPEN = 7;
    static final int NETCORE_CMD_GET_ACC_SELECT = 8;

    static final int NETCORE_EXT_QR_PAY_VND = 2;
    static final int NETCORE_EXT_RESULT = 3;

    /**
     * Guards that make repeated Init or Run calls do nothing. A second Init with another server IP
     * is ignored.
     */
    private boolean is_init = false;
    private boolean is_run = false;

    /**
     * Milliseconds since the last periodic register or heartbeat. netcore_change_state sets it to
     * 0, so every state starts a full 20 s interval.
     */
    private int cur_time;
    /**
     * Milliseconds with no valid message from the server. The state thread increases it and the
     * receive thread sets it to 0, which is why it is volatile.
     */
    private volatile int broken_time;
    private int tid;
    private Context context;
    /**
     * Replaced by the state thread in netcore_disconnect_proc while the receive thread may be
     * blocked in receive on it. Closing the old socket makes that receive throw, and the receive
     * loop handles the exception.
     */
    private DatagramSocket socket;

    static final String NETCORE_STATE_ACTIVATE = "ACTIVATE";
    static final String NETCORE_STATE_DEACTIVATE = "DEACTIVATE";
    static final String NETCORE_STATE_OFFLINE = "OFFLINE";
    static final String NETCORE_STATE_OFF = "OFF";
    static final String NETCORE_STATE_RECOVERY = "RECOVERY";
    static final String NETCORE_STATE_DISCONNECT = "DISCONNECT";
    static final String NETCORE_STATE_SHUTDOWN = "SHUTDOWN";

    static final String MPT_UPGRADE_MODULE_SOFTWARE = "software";
    static final String MPT_UPGRADE_MODULE_NONE = "unknow";

    /**
     * Current state name. The state thread, the receive thread and outside callers all read it, so
     * it is volatile; every change goes through netcore_change_state.
     */
    private volatile String state = "";
    private int box_id;
    private String cfg_server_ip = "";
    private String server_ip = "";
    private String box_ip = "";
    private int box_port;
    /**
     * 1 once a socket is bound and the local IP is known, otherwise 0. While it is 0 the receive
     * thread only sleeps.
     */
    private int socket_opened;

    /**
     * Where ok and error replies are sent. The receive thread sets it to the source address and
     * port of the last accepted message that was neither ok nor error.
     */
    private String reply_ip = "";
    private int reply_port;

    private String engine_version = "";
    private String software_version = "";
    private String coin_version = "";
    private String security_version = "";
    private String touchscr_version = "";
    private String telephone_version = "";
    private String signal_strength = "";
    private String cellsite = "";
    /**
     * Holds the module of an upgrade in progress. An upgrade command is refused while this is not
     * the NONE constant; assigning the constant again in the result senders lets the next upgrade
     * through.
     */
    private String upgrade_module = MPT_UPGRADE_MODULE_NONE;
    private String upgrade_ip = "";
    private String upgrade_file = "";
    private String user = "";
    private String passwd = "";
    private String sim_serialnumber = "";
    private String time_upgrade = "";
    private String imei = "";
    /**
     * Last system command other than reboot or shutdown. netcore_reply_result sends its first word
     * back as the cmd field.
     */
    private String system_cmd = "";

    private int error_code;
    private long alarm;

    /**
     * Pending request type, one of the NETCORE_CMD_ codes. netcore_transmit_error clears it, and
     * after that a late reply for the request is ignored.
     */
    private int cur_cmd;

    static final int NETCORE_CMD_TIMEOUT = 30000;
    private int cmd_time;
    /**
     * Tid of the last activate, deactivate, upgrade or syscall command handled. A repeat with the
     * same tid is only acknowledged again. All four types share this one field.
     */
    private int recv_tid;
    /**
     * Leading number of the last extcmd accepted. A repeat is confirmed as success without telling
     * the listener again. It starts at 0, so an extcmd whose leading number is 0 counts as a
     * repeat from the start.
     */
    private int last_ttid;
    private int num_register;

    private String account_id = "";
    private int cur_tid_pay;

    /**
     * Set to 1 once the server sends activate or deactivate. While it stays 0 in DEACTIVATE,
     * connected_time grows until the 15-minute limit sends the box back to OFFLINE to register
     * again.
     */
    private int connected;
    /**
     * Online time in seconds. Each heartbeat sent from DEACTIVATE or ACTIVATE adds 20 to it.
     */
    private int online_time;
    private int connected_time;
    private int wait_close;

    private int wait_ext_cmd;

    //-------------------------------------------------------------------
    //region -LISTENER
    public interface NETCoreListener {
        void onMessage(String msg);
    }

    /**
     * Receives every event and rpycmd line. With no listener set, messages are only logged.
     */
    private NETCoreListener NETCoreListener = null;

    /**
     * The instance comes from the holder class at the end of this class. The JVM builds it once,
     * the first time this method touches that class.
     */
    public static NETCoreX getInstance() {
        return staticnetCore.instance;
    }

    public void setListener(NETCoreListener tempListener) {
        this.NETCoreListener = tempListener;
    }

    /**
     * The log copy hides every pw="..." value, so pw="secret" is logged as pw="***". The listener
     * still gets the full text, including upgrade passwords.
     */
    private void SendOnMessage(String msg) {
        Utility.printInfo("ON MESSAGE: " + msg.replaceAll("pw=\"[^\"]*\"", "pw=\"***\""));

        if (this.NETCoreListener != null) {
            this.NETCoreListener.onMessage(msg);
        }
    }

    //endregion
    public void Init(String target_ip, int b_id, Context Ctx, String sw_version) {
        // Only the first call takes effect. It stores the context, box id and server IP, and
        // starts in DISCONNECT so the state thread opens the socket first.
        if (is_init) {
            return;
        }

        is_init = true;

        context = Ctx;
        cfg_server_ip = target_ip;
        server_ip = target_ip;
        reply_ip = target_ip;
        // Replies go to the server's 7788 port until the first accepted message replaces reply_ip
        // and reply_port with its sender.
        reply_port = 7788;
        state = NETCORE_STATE_DISCONNECT;

        int rand = Utility.random();
        // Makes a negative draw positive before the modulo. For example, a draw of -123456 becomes
        // 123456, and 123456 % 50000 gives a starting tid of 23456.
        if (rand < 0) {
            rand *= -1;
        }

        tid = rand % 50000;
        box_id = b_id;

        socket = null;

        this.software_version = sw_version;
        Utility.setContext(Ctx);
        Utility.printInfo(String.format("Device name: %s", Utility.getDeviceName()));
    }

    public void Run() {
        // Starts three threads that never stop, and only once. They use the context and box id
        // from Init.
        if (is_run) {
            return;
        }
        is_run = true;

        Thread threadprocess = new Thread(new Runnable() {

            @Override
            public void run() {

                netcore_state_thread();

            }
        });
        threadprocess.start();

        Thread threadprocess2 = new Thread(new Runnable() {

            @Override
            public void run() {

                netcore_recv_thread();

            }
        });
        threadprocess2.start();

        Thread threadprocess3 = new Thread(new Runnable() {

            @Override
            public void run() {

                while (true) {
                SimpleDateFormat formatter;
                // Goes back three months and keeps that month's number. The hour does not change
                // when months are subtracted, so the check below fires during the 03:00 hour. For
                // example, at 03:10 in July the prefix is log-04-, and with the 30-minute sleep
                // the deletion usually runs twice in that hour.
                Calendar c1 = Calendar.getInstance();
                c1.add(Calendar.MONTH, -3);

                formatter = new SimpleDateFormat("MM");
                String strDate1 = formatter.format(c1.getTime());

                formatter = new SimpleDateFormat("HH");
                String hh = formatter.format(c1.getTime());

                if (Utility.parseInt(hh) == 3) {
                    // remove logs of the month three months ago
                    File dir = new File(context.getExternalFilesDir("").getAbsolutePath(), "netcore");

                    String keyname = String.format("log-%s-", strDate1);
                    Utility.deleteFiles(dir, keyname);
                    Utility.printInfo("OTHER THREAD: Clear "+keyname);
                }

                try {
                    Thread.sleep(NETCORE_TIMER_THREAD_OTHER);
                } catch (Exception e) {
                    Utility.printError("netcore_state_thread sleep ERROR " + e);
                }
                }

            }
        });
        threadprocess3.start();

    }

    /**
     * Waits 5 s for the system to start, then dispatches on state every 200 ms. SHUTDOWN, OFF and
     * RECOVERY have empty handlers, so the machine stays put in those states.
     */
    private void netcore_state_thread() {

        // wait for open system
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            Utility.printError("netcore_state_thread sleep ERROR " + e);
        }
        Utility.printInfo("BOX ID: " + Integer.toString(box_id));

        while (true) {
            if (Utility.strcmp(state, NETCORE_STATE_SHUTDOWN)) {
                netcore_shutdown_proc();
            } else if (Utility.strcmp(state, NETCORE_STATE_OFF)) {
                netcore_off_proc();
            } else if (Utility.strcmp(state, NETCORE_STATE_DISCONNECT)) {
                netcore_disconnect_proc();
            } else if (Utility.strcmp(state, NETCORE_STATE_OFFLINE)) {
                netcore_offline_proc();
            } else if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE)) {
                netcore_deactivate_proc();
            } else if (Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
                netcore_activate_proc();
            } else if (Utility.strcmp(state, NETCORE_STATE_RECOVERY)) {
                netcore_recovery_proc();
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
     * Without a network it waits 15 s and returns still in DISCONNECT, so the next tick checks
     * again. Every failure path below also returns without changing state, so the whole setup is
     * retried.
     */
    private void netcore_disconnect_proc() {
        //-----------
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
        //-----------
        socket_opened = 0;

        // Any earlier socket is closed first, because the new one binds the same local port 7799
        // and would fail to bind while the old one is open.
        if (socket != null) {
            socket.close();
            socket.disconnect();
        }

        // Server and reply addresses go back to the configured IP, dropping any address an
        // activate or deactivate command or an earlier sender set.
        server_ip = cfg_server_ip;
        reply_ip = cfg_server_ip;

        InetAddress ip;
        try {
            // The wildcard address binds the socket on all local interfaces.
            ip = InetAddress.getByName("0.0.0.0");
        } catch (Exception e) {
            Utility.printError("Init Ipv4 error: " + e);
            return;
        }

        try {
            socket = new DatagramSocket(NETCORE_LOCAL_PORT, ip);
        } catch (Exception e) {
            Utility.printError("open udp socket error: " + e);
            try {
                Thread.sleep(15000);
            } catch (Exception e1) {
                Utility.printError("open udp socket sleep ERROR " + e1);
            }

            socket_opened = 0;
            return;
        }

        socket_opened = 1;
        Utility.printInfo("Open udp socket: OK");


        // get local IP address
        try {
            String wifi_ip = Utility.getIPAddress(true);
            box_ip = wifi_ip;

            box_port = NETCORE_LOCAL_PORT;

            // With no local IP the register message would carry an empty bip. The method returns
            // in DISCONNECT, and the socket it just opened is closed on the next pass.
            if (Utility.strcmp(box_ip, "")) {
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

        // wait for get valid ip
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            Utility.printError("netcore_disconnect_proc sleep ERROR " + e);
        }


        // Moving to OFFLINE sends the first register at once, from netcore_change_state.
        netcore_change_state(NETCORE_STATE_OFFLINE);
    }

    /**
     * Sends register again every 20 s, but only while the local IP still matches the one recorded
     * at connect time. If the address has changed, the broken timer runs out after 50 s (250
     * ticks) and the socket is rebuilt in DISCONNECT.
     */
    private void netcore_offline_proc() {
        cur_time += NETCORE_TIMER_THREAD;
        if (cur_time >= NETCORE_TIME_HEARTBEAT) {
            cur_time = 0;

            if (Utility.strcmp(box_ip, Utility.getIPAddress(true))) {
                netcore_send_register(netcore_get_new_tid());
            } else {
                Utility.printError("Dont send register (box_ip changed).");
            }
        }

        broken_time += NETCORE_TIMER_THREAD;
        if (broken_time >= 50000) {
            netcore_transmit_error();
        }
    }

    /**
     * Sends heartbeats every 20 s. Without a valid server message for 90 s it falls back to
     * DISCONNECT. Without an activate or deactivate command for 15 minutes it returns to OFFLINE
     * and registers again.
     */
    private void netcore_deactivate_proc() {
        cur_time += NETCORE_TIMER_THREAD;
        if (cur_time >= NETCORE_TIME_HEARTBEAT) {
            cur_time = 0;

            netcore_heartbeat();
            online_time += (NETCORE_TIME_HEARTBEAT / 1000);
        }

        broken_time += NETCORE_TIMER_THREAD;
        if (broken_time >= NETCORE_BROKEN_TIMEOUT) // in 90s
        {
            netcore_transmit_error();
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
     * Same heartbeat and 90 s liveness check as DEACTIVATE, but with no connect limit, because an
     * activate has already arrived.
     */
    private void netcore_activate_proc() {
        cur_time += NETCORE_TIMER_THREAD;
        if (cur_time >= NETCORE_TIME_HEARTBEAT) {
            cur_time = 0;
            netcore_heartbeat();
            online_time += (NETCORE_TIME_HEARTBEAT / 1000);
        }

        broken_time += NETCORE_TIMER_THREAD;
        if (broken_time >= NETCORE_BROKEN_TIMEOUT) // in 90s
        {
            netcore_transmit_error();
        }
    }

    private void netcore_recovery_proc() {

    }

    public String get_current_state() {
        return this.state;
    }

    /**
     * Synchronized because both threads change state. The listener hears of the change before it
     * is made. The state is assigned before the switch so that the register sent on entering
     * OFFLINE is not dropped by netcore_send_msg's DISCONNECT check.
     */
    private synchronized void netcore_change_state(String newstate) {
        SendOnMessage("event evn=\"state\", val=\"" + newstate + "\"");

        Utility.printDebug("GOTO STATE -> " + newstate);
        state = newstate;
        cur_time = 0;

        switch (state) {
            // Entering OFFLINE clears the session counters and sends register at once instead of
            // waiting 20 s.
            case NETCORE_STATE_OFFLINE:
                num_register = 0;
                connected = 0;
                connected_time = 0;
                online_time = 0;
                wait_ext_cmd = 0;

                netcore_send_register(netcore_get_new_tid());
                Utility.log_save("NET: OFFLINE");
                break;
            case NETCORE_STATE_ACTIVATE:
                Utility.log_save("NET: ACTIVATE");
                break;
            case NETCORE_STATE_DEACTIVATE:
                Utility.log_save("NET: DEACTIVATE");
                break;
            case NETCORE_STATE_SHUTDOWN:
                break;
            case NETCORE_STATE_OFF:
                break;
            // Clearing broken_time here stops the next OFFLINE from timing out straight away.
            // Clearing socket_opened parks the receive thread until a new socket is ready.
            case NETCORE_STATE_DISCONNECT:
                broken_time = 0;
                socket_opened = 0;
                break;
            case NETCORE_STATE_RECOVERY:
                break;
        }
    }

    /**
     * Gives callers the same sequence of ids the class uses, so their tids never collide with its
     * own.
     */
    public int get_tid() {
        return netcore_get_new_tid();
    }

    /**
     * Synchronized because the state thread, the receive thread and outside callers all take ids.
     * For example, 99999 is incremented to 100000 and returned as 0.
     */
    private synchronized int netcore_get_new_tid() {
        tid++;
        if (tid >= NETCORE_MAX_TID) {
            tid = 0;
        }

        return tid;
    }

    /**
     * Builds a line such as register tid=7, pv=1, bid=12, bip="…", … with fixed version and radio
     * values plus the restart cause, and sends it to the server's 7788 port.
     */
    private void netcore_send_register(int t_id) {

        String mpt = new String();

        mpt += String.format("%s", MPT_MT_REGISTER);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", bip=\"%s\"", box_ip);
        mpt += String.format(", bp=%d", box_port);
        mpt += String.format(", ev=\"%s\"", FIXED_ENGINE_VERSION);
        mpt += String.format(", sv=\"%s\"", software_version);
        mpt += String.format(", cv=\"%s\"", FIXED_COIN_VERSION);
        mpt += String.format(", tv=\"%s\"", FIXED_TELEPHONE_VERSION);
        mpt += String.format(", sev=\"%s\"", FIXED_SECURITY_VERSION);
        // The ov field joins two values with a slash: the config number from DeviceManager
        // settings and IceControl's version.
        mpt += String.format(", ov=\"%s\"", DeviceManager.getInstance().getInstanceSetting().GetconfigNumber()+"/"+IceControl.getInstance().__version);
        mpt += String.format(", cs=\"%s\"", FIXED_CELL_SITE);
        mpt += String.format(", ss=%d", FIXED_SIGNAL_STRENGTH);
        mpt += String.format(", info=\"%s\"", FIXED_GSM_MODULE_INFO);

        String restart_cause = new String();
        if (system_restart == SYSTEM_RESTART_SYSTEM_SHUTDOWN)
            restart_cause = "SYSTEM SHUTDOWN";
        else if (system_restart == SYSTEM_RESTART_WATCHDOG) {
            restart_cause = "WATCHDOG";
        } else
            restart_cause = "HARDWARE RESET";


        mpt += String.format(", rca=\"%s\"", restart_cause);
        mpt += String.format(", tt=%d", FIXED_TOPUP_TYPE);

        netcore_send_msg(MPT_MT_REGISTER, mpt, 1);

    }

    public void netcore_set_error_code(int errcode) {

        error_code = errcode;
    }

    /**
     * Any positive code counts as an error. Heartbeats then carry aca="vending-error" and the code
     * until it is cleared.
     */
    public boolean netcore_is_error_code() {

        return error_code > 0;
    }

    public void netcore_clear_error_code() {
        error_code = 0;
    }

    /**
     * DEACTIVATE reports offline; ACTIVATE, RECOVERY and SHUTDOWN report online. OFF, DISCONNECT
     * and OFFLINE send nothing, because the server has not yet accepted the box.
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
        int RC = -1;
        switch (state) {
            case NETCORE_STATE_ACTIVATE:
                RC = 0;
                break;
            case NETCORE_STATE_RECOVERY:
                RC = 1;
                break;
            case NETCORE_STATE_DEACTIVATE:
                RC = 2;
                break;
            default:
                RC = -1;
                break;
        }
        switch (RC) {
            case 0:
            case 1:
                netcore_send_heartbeat(netcore_get_new_tid(), "online", alarm, error_code);
                break;
            case 2:
                netcore_send_heartbeat(netcore_get_new_tid(), "offline", alarm, error_code);
                break;
        }
    }

    /**
     * Uses protocol version 3 and adds the error code only when it is positive. SentAlarm runs
     * after every call, even when netcore_send_msg dropped the packet.
     */
    private void netcore_send_heartbeat(int t_id, String status, long alarm, int err_code) {

        String mpt = new String();

        mpt += String.format("%s", MPT_MT_HEARTBEAT);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=3");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", st=\"%s\"", status);

        if (err_code > 0) {
            mpt += String.format(", aca=\"vending-error\", err=%d", err_code);
        }

        netcore_send_msg(MPT_MT_HEARTBEAT, mpt, 1);

        backEndService.getInstance().SentAlarm();

    }

    /**
     * Packs the order into one target string, amount/discount/slot/pdcode/paych; for example
     * 15000, 0, 3, "A1", "qr" gives "15000/0/3/A1/qr". It returns -1 outside ACTIVATE and 0 once
     * the request is sent. The QR result arrives later as an rpycmd payinfo line.
     */
    public int payinfo(int tid, int amount, int discount, int slot, String pdcode, String paych) {
        String s = String.format("%d/%d/%d/%s/%s", amount, discount, slot, pdcode, paych);

        return this.netcore_get_pay_info(tid, FIXED_ACCOUNT_ID, s, FIXED_COFFEE_SERVICE, "max");
    }

    /**
     * Same as payinfo but puts the level after the slot with a colon, so slot 3 and level "L" give
     * "15000/0/3:L/A1/qr".
     */
    public int payinfo2(int tid, int amount, int discount, int slot, String level, String pdcode, String paych) {
        String s = String.format("%d/%d/%d:%s/%s/%s", amount, discount, slot, level, pdcode, paych);

        return this.netcore_get_pay_info(tid, FIXED_ACCOUNT_ID, s, FIXED_COFFEE_SERVICE, "max");
    }

    /**
     * Records the pending command and the account id, which the receive thread needs to accept the
     * rpypayinfo reply. Outside ACTIVATE the failure reaches the listener at once, with the same
     * tid.
     */
    private int netcore_get_pay_info(int t_id, String acc_id, String target_id, String service_type, String service_param) {
        if (!Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
            SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"failed/wrong state\"", t_id));

            return -1;
        }

        Utility.log_save(String.format("NET: GETPAYINFO ACC:%s TG:%s ST:%s SP:%s", acc_id, target_id, service_type, service_param));
        cur_cmd = NETCORE_CMD_GET_PAY_INFO;
        cmd_time = 0;
        account_id = acc_id;

        netcore_send_req_pay_info(t_id, acc_id, target_id, service_type, service_param);

        return 0;
    }

    private void netcore_send_req_pay_info(int t_id, String acc_id, String target_id, String service_type, String service_param) {
        String mpt = new String();

        mpt += String.format("%s", MPT_MT_REQ_PAY_INFO);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=4");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", ac=\"%s\"", acc_id);
        mpt += String.format(", tg=\"%s\"", target_id);
        mpt += String.format(", svt=\"%s\"", service_type);
        mpt += String.format(", spm=\"%s\"", service_param);

        netcore_send_msg(MPT_MT_REQ_PAY_INFO, mpt, 1);

    }

    /**
     * Sends a coffee payment with the product code as target and the slot as session id. The
     * outcome arrives later through the listener as an rpycmd pay line.
     */
    public int pay(int t_id, String pdcode, String slot, int pay_amount, double service_amount, int service_charge, money money) {
        String service_type = FIXED_COFFEE_SERVICE;
        String acc_id = FIXED_ACCOUNT_ID;
        String target_id = pdcode;
        String session_id = slot;

        return netcore_pay(t_id, service_type, acc_id, target_id, "", session_id, pay_amount, service_amount, service_charge, money, "", "", 0, 0);
    }

    /**
     * Like pay, but the session id is slot:level; for example slot "3" and level "L" give
     * sid="3:L".
     */
    public int pay2(int t_id, String pdcode, String slot, String level, int pay_amount, double service_amount, int service_charge, money money) {
        String service_type = FIXED_COFFEE_SERVICE;
        String acc_id = FIXED_ACCOUNT_ID;
        String target_id = pdcode;
        String session_id = String.format("%s:%s", slot, level);

        return netcore_pay(t_id, service_type, acc_id, target_id, "", session_id, pay_amount, service_amount, service_charge, money, "", "", 0, 0);
    }

    /**
     * Credit payments use the credit service with the coffee service as target, and the paid
     * amount is always 0.
     */
    public int pay_credit(int t_id, String session_id, double service_amount, int service_charge, money money) {
        String service_type = FIXED_CREDIT_SERVICE;
        String acc_id = FIXED_ACCOUNT_ID;
        String target_id = FIXED_COFFEE_SERVICE;

        int pay_amount = 0;

        return netcore_pay(t_id, service_type, acc_id, target_id, "", session_id, pay_amount, service_amount, service_charge, money, "", "", 0, 0);
    }

    /**
     * Accepts payments only in ACTIVATE. cur_tid_pay is kept so that a pay OK is reported only
     * when its tid matches this request.
     */
    private int netcore_pay(int t_id, String service_type, String acc_id, String target_id, String option_id, String session_id, int pay_amount,
                            double service_amount, int service_charge, money money,
                            String option, String option2,
                            int discount, int promotion) {

        if (!Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
            SendOnMessage(String.format("rpycmd cmn=\"pay\", tid=%d, res=\"failed/wrong state\"", t_id));

            return -1;
        }

        cur_cmd = NETCORE_CMD_PAY;
        cmd_time = 0;
        cur_tid_pay = t_id;

        String transaction_cause = "";
        netcore_send_pay(t_id, service_type, acc_id, target_id, option_id, session_id,
                pay_amount, service_amount, service_charge, money, transaction_cause, option, option2,
                discount, promotion);

        return 0;
    }

    private void netcore_send_pay(int t_id, String service_type, String acc_id,
                                  String target_id, String option_id, String session_id,
                                  int pay_amount, double service_amount, int service_charge, money money,
                                  String transaction_cause, String option, String option2,
                                  int discount, int promotion) {

        String mpt = new String();

        mpt += String.format("%s", MPT_MT_PAY);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", svt=\"%s\"", service_type);

        mpt += String.format(", ac=\"%s\"", acc_id);
        mpt += String.format(", tg=\"%s\"", target_id);

        // Optional text fields are added only when they are not empty.
        if (!Utility.strcmp(session_id, "")) {
            mpt += String.format(", sid=\"%s\"", session_id);
        }

        if (!Utility.strcmp(option_id, "")) {
            mpt += String.format(", oid=\"%s\"", option_id);
        }

        mpt += String.format(", pa=%d", pay_amount);

        // send a whole number when there is no fractional part
        String str_ser_amount = String.format(Locale.US, "%.02f", service_amount);
        String[] mystrlEnglish = str_ser_amount.split("\\.");
        if (mystrlEnglish.length == 2) {
            try {
                int knock = Integer.parseInt(mystrlEnglish[0]);
                int work = Integer.parseInt(mystrlEnglish[1]);

                if (work > 0) {
                    mpt += String.format(Locale.US, ", sa=%.02f", service_amount);
                } else {
                    mpt += String.format(", sa=%d", (int) service_amount);
                }
            } catch (Exception e) {
                Utility.printError("Error parse int service_amount=" + str_ser_amount);
                mpt += String.format(Locale.US, ", sa=%.02f", service_amount);
            }
        } else {
            Utility.printError("Error split value of service_amount=" + str_ser_amount + ",len=" + mystrlEnglish.length);
            mpt += String.format(Locale.US, ", sa=%.02f", service_amount);
        }

        mpt += String.format(", sc=%d", service_charge);

        // Only denominations with a positive count are sent; bank1k is sent as b1000.
        if (money.coin1 > 0) {
            mpt += String.format(", c1=%d", money.coin1);
        }

        if (money.coin2 > 0) {
            mpt += String.format(", c2=%d", money.coin2);
        }

        if (money.coin5 > 0) {
            mpt += String.format(", c5=%d", money.coin5);
        }

        if (money.coin10 > 0) {
            mpt += String.format(", c10=%d", money.coin10);
        }

        if (money.bank1 > 0) {
            mpt += String.format(", b1=%d", money.bank1);
        }
        if (money.bank2 > 0) {
            mpt += String.format(", b2=%d", money.bank2);
        }
        if (money.bank5 > 0) {
            mpt += String.format(", b5=%d", money.bank5);
        }
        if (money.bank10 > 0) {
            mpt += String.format(", b10=%d", money.bank10);
        }
        if (money.bank20 > 0) {
            mpt += String.format(", b20=%d", money.bank20);
        }
        if (money.bank50 > 0) {
            mpt += String.format(", b50=%d", money.bank50);
        }
        if (money.bank100 > 0) {
            mpt += String.format(", b100=%d", money.bank100);
        }
        if (money.bank200 > 0) {
            mpt += String.format(", b200=%d", money.bank200);
        }
        if (money.bank500 > 0) {
            mpt += String.format(", b500=%d", money.bank500);
        }
        if (money.bank1k > 0) {
            mpt += String.format(", b1000=%d", money.bank1k);
        }

        if (!Utility.strcmp(transaction_cause, "")) {
            mpt += String.format(", tca=\"%s\"", transaction_cause);
        }

        if (!Utility.strcmp(option, "")) {
            mpt += String.format(", op=\"%s\"", option);
        }

        // The four coin-change counts are always sent, zeros included.
        mpt += String.format(", cb=\"%d/%d/%d/%d\"", money.coin_change1, money.coin_change2, money.coin_change5, money.coin_change10);
        if (discount > 0) {
            mpt += String.format(", ri1=%d", discount);
        }
        if (promotion > 0) {
            mpt += String.format(", ri3=%d", promotion);
        }
        if (!Utility.strcmp(option2, "")) {
            mpt += String.format(", op2=\"%s\"", option2);
        }


        // State is checked again because another thread may have changed it since netcore_pay
        // checked. If it has, the pending pay is dropped without a message to the listener.
        if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE) || Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
            netcore_send_msg(MPT_MT_PAY, mpt, 1);
        } else {
            cur_cmd = NETCORE_CMD_NONE;
            return;
        }
    }

    /**
     * Always returns 0. Delivery is reported later, as an rpycmd fwcmd success or failure line
     * from the server's ok or error reply.
     */
    public int fwcmd(int t_id, int cid, String cmd, int dbid) {
        netcore_send_fw(t_id, cid, cmd, dbid);

        return 0;
    }

    private void netcore_send_fw(int t_id, int cid, String cmd, int dbid) {
        String mpt = new String();

        mpt += String.format("%s", MPT_MT_FW_CMD);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", cid=%d", cid);
        mpt += String.format(", dbid=%d", dbid);
        mpt += String.format(", cmd=\"%s\"", cmd);

        netcore_send_msg(MPT_MT_FW_CMD, mpt, 1);
    }

    public int upgrade_result(int t_id, String result) {
        netcore_send_upgrade_result(t_id, result);

        return 0;
    }

    /**
     * Reporting a result frees upgrade_module, so the receive thread will accept a new upgrade
     * command.
     */
    private void netcore_send_upgrade_result(int t_id, String result) {
        upgrade_module = MPT_UPGRADE_MODULE_NONE;

        String mpt = new String();

        mpt += String.format("%s", MPT_MT_UPGRADE_RESULT);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", uca=\"%s\"", result);

        netcore_send_msg(MPT_MT_UPGRADE_RESULT, mpt, 1);

    }

    public int reply_result(int t_id, String result) {
        netcore_reply_result(t_id, result);

        return 0;
    }

    /**
     * Sends the first word of the stored system command; for example "clearlog all" gives
     * cmd="clearlog". The upgresult constant passed to netcore_send_msg only selects the port, so
     * the message goes to 7799.
     */
    private void netcore_reply_result(int t_id, String result) {
        upgrade_module = MPT_UPGRADE_MODULE_NONE;

        String[] part = system_cmd.split(" ", 2);
        String cmd = "";
        if (part.length > 0) {
            cmd = part[0];
        }

        String mpt = new String();

        mpt += String.format("%s", MPT_MT_REP_RESULT);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", cmd=\"%s\"", cmd);
        mpt += String.format(", rca=\"%s\"", result);

        netcore_send_msg(MPT_MT_UPGRADE_RESULT, mpt, 1);

    }

    /**
     * Stamps the door-open report with the device clock, date as ddMMyyyy and time as HHmm.
     */
    public void netcore_open_topup(int t_id, String mode, money money) {
        SimpleDateFormat formatter;
        Date currentTime = new Date();
        formatter = new SimpleDateFormat("ddMMyyyy");
        String strDate1 = formatter.format(currentTime);

        formatter = new SimpleDateFormat("HHmm");
        String strTime = formatter.format(currentTime);

        netcore_send_open(t_id, "1234", strDate1, strTime, mode, money);

    }

    private void netcore_send_open(int t_id, String pass, String date, String time, String mode, money money) {


        String mpt = new String();

        mpt += String.format("%s", MPT_MT_OPEN);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);

        mpt += String.format(", pw=\"%s\"", pass);
        mpt += String.format(", da=\"%s\"", date);
        mpt += String.format(", ti=\"%s\"", time);
        mpt += String.format(", oid=\"%s\"", mode);



        // For a money door opening it adds the old and new coin-change counts (eight values) and
        // the cash held per denomination (ten values), each joined with slashes.
        if (Utility.strcmp(mode, DOOR_OPEN_MONEY)) {

            mpt += String.format(", op=\"%d/%d/%d/%d/%d/%d/%d/%d\"", money.coin_change1_old, money.coin_change2_old, money.coin_change5_old,
                    money.coin_change10_old, money.coin_change1, money.coin_change2, money.coin_change5, money.coin_change10);

            mpt += String.format(", cb=\"%d/%d/%d/%d/%d/%d/%d/%d/%d/%d\"",
                    money.coin1, money.coin2, money.coin5, money.coin10, money.bank10,
                    money.bank20, money.bank50, money.bank100, money.bank500, money.bank1k);

        }


        netcore_send_msg(MPT_MT_OPEN, mpt, 1);

    }

    /**
     * The ok and error replies use choose 0, so they go back to the address and port of the last
     * accepted command, not to the configured server.
     */
    private void netcore_send_ok(int t_id, String cause_type, String data, String time) {

        String mpt = new String();

        mpt += String.format("%s", MPT_MT_OK);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);
        mpt += String.format(", oca=\"%s\"", cause_type);

        if (!Utility.strcmp(data, "")) {
            mpt += String.format(", da=\"%s\"", data);
        }

        if (!Utility.strcmp(time, "")) {
            mpt += String.format(", ti=\"%s\"", time);
        }

        netcore_send_msg(MPT_MT_OK, mpt, 0);

    }

    private void netcore_send_error(int t_id, String cause) {
        String mpt = new String();

        mpt += String.format("%s", MPT_MT_ERROR);
        mpt += String.format(" tid=%d", t_id);

        mpt += String.format(", pv=1");
        mpt += String.format(", bid=%d", box_id);

        if (!Utility.strcmp(cause, "")) {
            mpt += String.format(", eca=\"%s\"", cause);
        }

        netcore_send_msg(MPT_MT_ERROR, mpt, 0);

    }

    /**
     * Encodes the line, then picks the destination. With choose 1 it sends to server_ip, on port
     * 7788 for register, heartbeat and open and 7799 for the rest. Any other value sends to
     * reply_ip and reply_port. All failures are only logged, so callers cannot tell whether a
     * packet left.
     */
    public void netcore_send_msg(String cmd, String mpt, int choose) {

        byte[] encode_data = new byte[MPTCoder.MPT_PKT_MAX];
        int rs = MPTCoder.Encode(encode_data, box_id, mpt, mpt.length());

        // A non-positive encode result means nothing can be sent, and the message is dropped
        // without a log.
        if (rs <= 0) {
            return;
        }

        String ip;
        int port;

        // Nothing is sent while there is no socket session.
        if (Utility.strcmp(state, NETCORE_STATE_OFF) || Utility.strcmp(state, NETCORE_STATE_DISCONNECT)) {
            Utility.printError("ERROR: netcore_send_msg cause network disconnect");
            return;
        }

        DatagramPacket cpk;
        if (choose == 1) {
            InetAddress cinetaddr;
            try {
                cinetaddr = InetAddress.getByName(server_ip);
            } catch (Exception e) {
                return;
            }

            // register, heartbeat and open go to 7788, everything else to 7799
            if (Utility.strcmp(cmd, MPT_MT_REGISTER) || Utility.strcmp(cmd, MPT_MT_HEARTBEAT) ||
                    Utility.strcmp(cmd, MPT_MT_OPEN)) {
                ip = server_ip + ":7788";
                port = 7788;
                cpk = new DatagramPacket(encode_data, rs, cinetaddr, port);

            } else {
                ip = server_ip + ":7799";
                port = 7799;
                cpk = new DatagramPacket(encode_data, rs, cinetaddr, port);

            }

        } else {
            InetAddress cinetaddr;
            try {
                cinetaddr = InetAddress.getByName(reply_ip);
            } catch (Exception e) {
                return;
            }


            ip = reply_ip + ":" + reply_port;
            port = reply_port;

            cpk = new DatagramPacket(encode_data, rs, cinetaddr, port);
        }

        try {

            if (socket != null) {
                socket.send(cpk);
                // Heartbeats are left out of the log to keep it small.
                if (!mpt.contains(MPT_MT_HEARTBEAT)) {
                    Utility.printInfo("NETCORE SEND (" + ip + "): " + mpt);
                }
            } else {
                Utility.printError("NETCORE SEND (" + ip + "): Socket is null => " + mpt);
            }

        } catch (Exception e) {
            Utility.printError(ip + "|Send error => " + mpt + " (" + e + ")");
        }
    }

    /**
     * Every state that talks to the server (OFFLINE, ACTIVATE, DEACTIVATE, RECOVERY) falls back to
     * DISCONNECT, which rebuilds the socket. In any other state only the pending command is
     * cleared.
     */
    private void netcore_transmit_error() {

        cur_cmd = NETCORE_CMD_NONE;

        int RC = -1;
        switch (state) {
            case NETCORE_STATE_OFFLINE:
                RC = 0;
                break;
            case NETCORE_STATE_DEACTIVATE:
                RC = 2;
                break;
            case NETCORE_STATE_ACTIVATE:
                RC = 1;
                break;
            case NETCORE_STATE_RECOVERY:
                RC = 3;
                break;
            default:
                RC = -1;
                break;
        }
        switch (RC) {
            case 0:
                netcore_change_state(NETCORE_STATE_DISCONNECT);
                break;
            case 1:
                netcore_change_state(NETCORE_STATE_DISCONNECT);
                break;
            case 2:
                netcore_change_state(NETCORE_STATE_DISCONNECT);
                break;
            case 3:
                netcore_change_state(NETCORE_STATE_DISCONNECT);
                break;
        }
    }

    /**
     * Idles for 1 s while disconnected or without a socket. Otherwise it blocks in receive. A
     * receive or decode failure, such as the state thread closing the socket, costs 1 s before the
     * loop tries again.
     */
    private void netcore_recv_thread() {
        // wait for open system
        try {
            Thread.sleep(5000);
        } catch (Exception e) {
            Utility.printError("netcore_recv_thread 1 sleep ERROR " + e);
        }

        while (true) {
            if (Utility.strcmp(state, NETCORE_STATE_DISCONNECT) || Utility.strcmp(state, NETCORE_STATE_OFF) ||
                    socket_opened == 0) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    Utility.printError("netcore_recv_thread 2 sleep ERROR " + e);
                }

                continue;
            }

            byte[] qdatain = new byte[MPTCoder.MPT_PKT_MAX];
            DatagramPacket recvPacket = new DatagramPacket(qdatain, qdatain.length);
            String lp = "";

            // receive
            try {
                socket.receive(recvPacket);
                lp = MPTCoder.Decode(qdatain, recvPacket.getLength());
            } catch (Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                    Utility.printError("netcore_recv_thread 3 sleep ERROR " + e1);
                }
                Utility.printError("netcore recv ERROR: " + e);

                continue;
            }
            if (!lp.contains(MPT_MT_HEARTBEAT)) {
                Utility.printInfo("NETCORE RECV: " + lp.replaceAll("pw=\"[^\"]*\"", "pw=\"***\""));
            }

            MPT.DataMsg d_msg = new MPT.DataMsg();
            int ec = MPT.Translate(lp, d_msg);
            // Lines that MPT.Translate cannot parse are dropped.
            if (ec < 0) {
                Utility.printError("MPT.Translate ERROR");
                continue;
            }

            // verify bid
            String ii = d_msg.GetParam("bid");
            int bid = Utility.parseInt(ii);
            // Messages for another box are dropped before they reset broken_time, so they do not
            // keep the link alive.
            if (box_id != bid) {
                Utility.printError("recv invalid box id.");
                continue;
            }

            broken_time = 0;
            // ok and error messages are answers, not commands, so they do not change where replies
            // are sent.
            if (!Utility.strcmp(d_msg.cmd, MPT_MT_OK) && !Utility.strcmp(d_msg.cmd, MPT_MT_ERROR)) {
                reply_ip = recvPacket.getAddress().getHostAddress();
                reply_port = recvPacket.getPort();
            }

            // parse message
            ii = d_msg.GetParam("tid");
            int tid = Utility.parseInt(ii);

            switch (d_msg.cmd) {
                case MPT_MT_EXT_CMD:

                    String r = d_msg.GetParam("tid");
                    int t = Utility.parseInt(r);

                    int sbid = Utility.parseInt(d_msg.GetParam("sbid"));
                    int bid12 = Utility.parseInt(d_msg.GetParam("bid"));
                    String cmd = d_msg.GetParam("cmd");

                    // The part of cmd before the first slash is the transaction number used to
                    // spot repeats; for example "5123/…" gives 5123.
                    String[] parts = cmd.split("/");
                    int ttid = 0;
                    if (parts.length > 0) {
                        ttid = Utility.parseInt(parts[0]);
                    }

                    if (box_id != bid12) {
                        cmd = String.format("%d/failed", t);
                        tid = this.get_tid();
                        netcore_send_fw(tid, 3, cmd, sbid);
                        break;
                    }

                    int cid = Utility.parseInt(d_msg.GetParam("cid"));
                    // Only cid 2 is accepted. Any other cid is reported back as "<tid>/failed" in
                    // a fwcmd with cid 3.
                    if (cid == 2)
                    {
                        // The ok is sent before the repeat check, so every copy of the command is
                        // acknowledged.
                        netcore_send_ok(t, MPT_MT_EXT_CMD, "", "");

                        // same transaction already handled: only confirm it again
                        if (last_ttid == ttid) {
                            cmd = String.format("%d/success", ttid);
                            tid = this.get_tid();
                            netcore_send_fw(tid, 3, cmd, sbid);
                            break;
                        }
                        last_ttid = ttid;

                        // A new extcmd goes to the listener with cid 3, whatever cid the server
                        // sent.
                        SendOnMessage(String.format("event evn=\"extcmd\", cid=%d, sbid=%d, cmd=\"%s\"",
                                NETCORE_EXT_RESULT, sbid, cmd));
                    } else {
                        cmd = String.format("%d/failed", t);
                        tid = this.get_tid();
                        netcore_send_fw(tid, 3, cmd, sbid);
                    }
                    break;
                case MPT_MT_OK:
                    String cause = d_msg.GetParam("oca");
                    int RC = -1;
                    switch (cause) {
                        case MPT_MT_REGISTER:
                            RC = 0;
                            break;
                        case MPT_MT_HEARTBEAT:
                            RC = 1;
                            break;
                        case MPT_MT_PAY:
                            RC = 2;
                            break;
                        case MPT_MT_FW_CMD:
                            RC = 3;
                            break;
                        case MPT_MT_UPGRADE_RESULT:
                            RC = 4;
                            break;
                        case MPT_MT_REP_RESULT:
                            RC = 5;
                            break;
                        case MPT_MT_OPEN:
                            RC = 6;
                            break;
                        default:
                            RC = -1;
                            break;
                    }
                    switch (RC) {
                        case 0:
                            String da = d_msg.GetParam("da");
                            String ti = d_msg.GetParam("ti");
                            Utility.log_save(String.format("SYS: DATE [%s] TIME: [%s]", da, ti));

                            // A register OK moves the box from OFFLINE to DEACTIVATE. In other
                            // states it is only logged.
                            if (Utility.strcmp(state, NETCORE_STATE_OFFLINE)) {
                                if (system_restart == SYSTEM_RESTART_SYSTEM_SHUTDOWN) {
                                    system_restart = SYSTEM_RESTART_NORMAL;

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
                        case 1:
                            // update current time
                            int pv = Utility.parseInt(d_msg.GetParam("pv"));
                            da = d_msg.GetParam("da");
                            ti = d_msg.GetParam("ti");
                            // da is ddMMyyyy (day in characters 0–1, month in 2–3, year in 4–7),
                            // and ti is HHmmss; for example "093015" is 09:30:15. Values of other
                            // lengths are ignored.
                            if (da.length() == 8 && ti.length() == 6) {
                                int year = Utility.parseInt(da.substring(4, 8));
                                int mon = Utility.parseInt(da.substring(2, 4));
                                int day = Utility.parseInt(da.substring(0, 2));

                                int hour = Utility.parseInt(ti.substring(0, 2));
                                int minute = Utility.parseInt(ti.substring(2, 4));
                                int sec = Utility.parseInt(ti.substring(4, 6));

                                //------------------------------------------------------
                                // Update time for system
                                if (!Utility.strcmp(Utility.getDeviceName(), "Samsung SM-G950F")) {
                                    Utility.setSystemTime(year, mon, day, hour, minute, sec);
                                }
                                Utility.printDebug(String.format("Set time: %d-%02d-%02d %02d:%02d:%02d", year, mon, day, hour, minute, sec));
                            }
                            break;
                        case 2:
                            // OK
                            if (cur_cmd == NETCORE_CMD_PAY) {
                                if (tid == cur_tid_pay) {
                                    SendOnMessage(String.format("rpycmd cmn=\"pay\", tid=%d, res=\"success\"", tid));
                                } else {
                                    Utility.log_save("NET: PAY MISS-MATCH TID!");
                                    Utility.printError("NET: PAY MISS-MATCH TID!");
                                }
                            }
                            if (cur_cmd == NETCORE_CMD_PAY) {
                                cur_cmd = NETCORE_CMD_NONE;
                            }

                            break;
                        case 3:
                            // OK
                            int r1 = Utility.parseInt(d_msg.GetParam("tid"));
                            SendOnMessage(String.format("rpycmd cmn=\"fwcmd\", tid=%d, res=\"success\"", r1));

                            break;
                        case 4:
                            // OK
                            r1 = Utility.parseInt(d_msg.GetParam("tid"));
                            SendOnMessage(String.format("rpycmd cmn=\"upgresult\", tid=%d, res=\"success\"", r1));

                            break;
                        case 5:
                            r1 = Utility.parseInt(d_msg.GetParam("tid"));
                            SendOnMessage(String.format("rpycmd cmn=\"rpyresult\", tid=%d, res=\"success\"", r1));

                            break;
                        case 6:
                            SendOnMessage(String.format("rpycmd cmn=\"open\", tid=%d, res=\"success\"", tid));

                            if (cur_cmd == NETCORE_CMD_OPEN) {
                                cur_cmd = NETCORE_CMD_NONE;
                            }
                            break;
                    }
                    break;
                case MPT_MT_ERROR:
                    // eca names the kind of message that failed, and each known kind is reported
                    // to the listener as "failed/mpt error". Unknown kinds are ignored.
                    String r2 = d_msg.GetParam("eca");
                    int r1 = Utility.parseInt(d_msg.GetParam("tid"));
                    RC = -1;
                    switch (r2) {
                        case MPT_MT_PAY:
                            RC = 0;
                            break;
                        case MPT_MT_REQ_PAY_INFO:
                            RC = 1;
                            break;
                        case MPT_MT_FW_CMD:
                            RC = 2;
                            break;
                        case MPT_MT_UPGRADE_RESULT:
                            RC = 3;
                            break;
                        case MPT_MT_REP_RESULT:
                            RC = 4;
                            break;
                        case MPT_MT_OPEN:
                            RC = 5;
                            break;
                        default:
                            RC = -1;
                            break;
                    }
                    switch (RC) {
                        case 0:
                            SendOnMessage(String.format("rpycmd cmn=\"pay\", tid=%d, res=\"failed/mpt error\"", r1));
                            break;
                        case 1:
                            SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"failed/mpt error\"", r1));
                            break;
                        case 2:
                            SendOnMessage(String.format("rpycmd cmn=\"fwcmd\", tid=%d, res=\"failed/mpt error\"", r1));
                            break;
                        case 3:
                            SendOnMessage(String.format("rpycmd cmn=\"upgresult\", tid=%d, res=\"failed/mpt error\"", r1));
                            break;
                        case 4:
                            SendOnMessage(String.format("rpycmd cmn=\"rpyresult\", tid=%d, res=\"failed/mpt error\"", r1));
                            break;
                        case 5:
                            SendOnMessage(String.format("rpycmd cmn=\"open\", tid=%d, res=\"failed/mpt error\"", r1));
                            break;
                    }
                    break;
                case MPT_MT_ACTIVATE:

                    // An activate without sip is ignored, with no reply to the server.
                    String sip = d_msg.GetParam("sip");
                    if (Utility.strcmp(sip, "")) {
                        Utility.log_save("ERROR: RECV CMD ACTIVATE NO IP SERVER");
                        break;
                    }

                    // sip is used only when server_ip is empty. Otherwise server_ip is set back to
                    // the configured address.
                    if (!Utility.strcmp(server_ip, "")) {
                        server_ip = cfg_server_ip;
                    } else {
                        server_ip = sip;
                    }

                    // From DEACTIVATE it acknowledges and moves to ACTIVATE. In ACTIVATE a repeat
                    // with the same tid is acknowledged again, while a new tid gets an "already
                    // activate" error. In other states nothing is sent.
                    if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE)) {
                        connected = 1;
                        netcore_send_ok(tid, MPT_MT_ACTIVATE, "", "");
                        recv_tid = tid;

                        netcore_change_state(NETCORE_STATE_ACTIVATE);
                    } else if (Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
                        connected = 1;
                        if (recv_tid == tid) {
                            netcore_send_ok(tid, MPT_MT_ACTIVATE, "", "");
                        } else {
                            netcore_send_error(tid, "already activate");
                        }
                        recv_tid = tid;
                    }
                    break;
                case MPT_MT_DEACTIVATE:
                    cause = d_msg.GetParam("dca");
                    if (!Utility.strcmp(cause, "")) {
                        Utility.log_save("NET: RECV CMD DEACTIVATE CAUSE: " + cause);
                    } else {
                        Utility.log_save("NET: RECV CMD DEACTIVATE");
                    }

                    // Unlike activate, deactivate always takes the server address it carries. A
                    // deactivate without sip is dropped before any state change.
                    sip = d_msg.GetParam("sip");
                    if (!Utility.strcmp(sip, "")) {
                        server_ip = sip;
                    } else {
                        Utility.log_save("ERROR: RECV CMD DEACTIVATE NO IP SERVER");
                        break;
                    }

                    // Mirrors activate: ACTIVATE acknowledges and drops to DEACTIVATE, and in
                    // DEACTIVATE only a repeat of the same tid is acknowledged.
                    if (Utility.strcmp(state, NETCORE_STATE_ACTIVATE)) {
                        connected = 1;
                        netcore_send_ok(tid, MPT_MT_DEACTIVATE, "", "");
                        netcore_change_state(NETCORE_STATE_DEACTIVATE);
                        recv_tid = tid;
                    } else if (Utility.strcmp(state, NETCORE_STATE_DEACTIVATE)) {
                        connected = 1;
                        if (recv_tid == tid) {
                            netcore_send_ok(tid, MPT_MT_DEACTIVATE, "", "");
                        } else {
                            netcore_send_error(tid, "already deactivate");
                        }
                    }
                    break;
                case MPT_MT_REP_PAY_INFO:
                    // The ok goes out before any check, so the server stops resending even when
                    // the reply is then discarded.
                    netcore_send_ok(tid, MPT_MT_REP_PAY_INFO, "", "");

                    r = d_msg.GetParam("ac");
                    // The reply must carry the account of the pending request and arrive while
                    // payinfo is pending. Otherwise it is only logged.
                    if (!Utility.strcmp(account_id, r)) {
                        Utility.log_save("ERROR: GETPAYINFO");
                        Utility.printError("ERROR: GETPAYINFO (ac is difference)");
                        break;
                    }

                    if (cur_cmd != NETCORE_CMD_GET_PAY_INFO) {
                        Utility.printError("ERROR: GETPAYINFO (cur_cmd is " + cur_cmd + ")");
                        break;
                    }
                    cur_cmd = NETCORE_CMD_NONE;

                    r = d_msg.GetParam("eca");
                    if (!Utility.strcmp(r, "")) {
                        Utility.log_save(String.format("NET: ERROR GETPAYINFO ERR:%s", r));
                        SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"failed/%s\"", tid, r));
                        break;
                    }

                    // The QR text is sid, ext1 and ext2 joined with nothing between them, reported
                    // under the tid carried by the reply.
                    String qrcode = d_msg.GetParam("sid") + d_msg.GetParam("ext1") + d_msg.GetParam("ext2");
                    SendOnMessage(String.format("rpycmd cmn=\"payinfo\", tid=%d, res=\"success\", qr=\"%s\"", tid, qrcode));

                    break;
                case MPT_MT_UPGRADE:

                    // A repeat with the last seen tid skips straight to the ok. A new upgrade is
                    // refused with an error, and no ok, while another upgrade is still unreported.
                    if (recv_tid != tid) {
                        recv_tid = tid;

                        if (upgrade_module != MPT_UPGRADE_MODULE_NONE) {
                            netcore_send_error(tid, MPT_MT_UPGRADE);
                            Utility.printError("ERROR: upgrade_module != MPT_UPGRADE_MODULE_NONE (" + upgrade_module + ")");
                            break;
                        }

                        upgrade_module = d_msg.GetParam("m");

                        upgrade_ip = d_msg.GetParam("sip");
                        upgrade_file = d_msg.GetParam("fp");
                        user = d_msg.GetParam("usr");
                        passwd = d_msg.GetParam("pw");
                        time_upgrade = d_msg.GetParam("ti");

                        // The listener gets the upgrade details, including the password.
                        // SendOnMessage hides the password only in its own log line.
                        SendOnMessage(String.format("event evn=\"upgrade\", sip=\"%s\", fp=\"%s\", usr=\"%s\", pw=\"%s\"",
                                upgrade_ip, upgrade_file, user, passwd));
                    }
                    netcore_send_ok(tid, MPT_MT_UPGRADE, "", "");

                    break;
                case MPT_MT_SYSTEM_CALL:
                    if (recv_tid != tid) {
                        recv_tid = tid;

                        cause = d_msg.GetParam("cmd");
                        // Commands other than reboot and shutdown are stored for
                        // netcore_reply_result and forwarded as they are. Reboot and shutdown are
                        // both forwarded as cmd="reboot".
                        if (!Utility.strcmp(cause, "reboot") && !Utility.strcmp(cause, "shutdown")) {

                            Utility.log_save("NET: BO CMD \"" + cause + "\"");
                            system_cmd = cause;
                            SendOnMessage(String.format("event evn=\"syscall\", cmd=\"%s\"", cause));
                        } else {
                            Utility.log_save("NET: BO REBOOT|SHUTDOWN");
                            SendOnMessage(String.format("event evn=\"syscall\", cmd=\"reboot\"", cause));
                        }
                    }

                    // Every syscall is acknowledged, repeats included.
                    netcore_send_ok(tid, MPT_MT_SYSTEM_CALL, "", "");
                    break;
            }
        }
    }

    /**
     * Uses the context stored by Init, so it needs Init to have run. It is true only when an
     * active network exists and reports itself connected.
     */
    public boolean is_network_available() {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Cash counts per denomination for pay and open messages. The coin_change fields are
     * change-coin counts; the _old copies are sent only with a money-mode door opening.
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
     * Holder class: the JVM creates the single instance when getInstance first reads this class.
     */
    private static class staticnetCore {
        private static final NETCoreX instance = new NETCoreX();
    }
}
