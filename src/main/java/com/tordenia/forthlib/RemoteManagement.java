/*
 * Runs console command lines. When a telnet host is configured, it keeps a daemon thread that
 * connects, serves until the session ends, clears the monitor flags and waits 30 s before trying
 * again. Each received message goes through processCommand, and the reply goes back on the current
 * session. The flags that the log, mon and dmon commands set count only while a connection is up.
 * The static parsers return a default instead of throwing.
 */
package com.tordenia.forthlib;

import android.util.Log;

import com.tordenia.coffeemain.CounterStation;
import com.tordenia.coffeemain.DeviceManager;
import com.tordenia.forthlib.BackEnd.TelnetService;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The machine's console: processCommand runs one command line and returns its reply text. A
 * remote console reaches it through TelnetService, which connects to the host named in
 * /cfg/telnet_server (no file, no connection), and gets the log lines of the monitors it turned
 * on. Also the number parsers the whole tree uses.
 */
public class RemoteManagement implements TelnetService.OnMessageReceived {
    private static final String TAG = "REMOTE";
    private static final int RECONNECT_MS = 30000;

    /**
     * Written by the telnet thread and read from other threads, hence volatile; it is null between
     * sessions and when no host is configured.
     */
    private volatile TelnetService telnet = null;
    /**
     * The three flags are set by commands and cleared after every session, so each new connection
     * starts with all monitors off.
     */
    private volatile boolean need_monitor = false;
    private volatile boolean monitor = false;
    private volatile boolean data_monitor = false;

    private static class staticRemoteManagement {
        /**
         * The holder class creates the instance, and so starts the telnet thread, on the first
         * getInstance call.
         */
        private static final RemoteManagement instance = new RemoteManagement();
    }

    public static RemoteManagement getInstance() {
        return staticRemoteManagement.instance;
    }

    private RemoteManagement() {
        final String host = common.LoadKey("/cfg/telnet_server").trim();
        // A blank host leaves telnet null, so Connected stays false and SendText drops every
        // message.
        if (host.length() == 0) {
            return;
        }
        TelnetService.SERVER_IP = host;
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // run() returns when the server closes or cannot be reached; then connect again.
                while (true) {
                    TelnetService ts = new TelnetService(RemoteManagement.this);
                    // Published before run so replies to messages arriving during the session find
                    // this connection through SendText.
                    telnet = ts;
                    ts.run();
                    telnet = null;
                    need_monitor = monitor = data_monitor = false;
                    try {
                        Thread.sleep(RECONNECT_MS);
                    } catch (InterruptedException e) {
                        // An interrupt during the pause ends the thread for good.
                        return;
                    }
                }
            }
        }, "telnet");
        // Daemon, so the reconnect loop does not keep the process alive.
        th.setDaemon(true);
        th.start();
    }

    /**
     * s as a number, or def when s is null, empty or not a number. Spaces around it are ignored.
     */
    public static int GetInteger(String s, int def) {
        try {
            // A null s throws inside the try and gives def; " 42 " gives 42, while "4.2" and
            // "3000000000" (outside int) give def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same rules as GetInteger: " 2.5 " gives 2.5, and null or "abc" give def.
     */
    public static float GetFloat(String s, float def) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same rules with the long range, so "3000000000" parses here.
     */
    public static long GetLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public boolean Connected() {
        // Read once into a local, so another thread clearing the field cannot null it between the
        // check and the call.
        TelnetService ts = telnet;
        return ts != null && ts.isConnect();
    }

    public void SendText(String s) {
        TelnetService ts = telnet;
        if (ts != null && ts.isConnect()) {
            ts.sendMessage(s);
        }
    }

    public boolean TelnetNeedMonitor() {
        return need_monitor && Connected();
    }

    public boolean TelnetMonitor() {
        return monitor && Connected();
    }

    public boolean TelnetDataMonitor() {
        return data_monitor && Connected();
    }

    @Override
    public void messageReceived(String message) {
        // The reply goes to whichever session is current when the command finishes.
        SendText(processCommand(message));
    }

    /**
     * Runs one command line; the first word picks the handler, which gets the words as argv (argv[0]
     * the command word). Text a handler prints comes before its reply.
     */
    public synchronized String processCommand(String cmd) {
        String line = cmd == null ? "" : cmd.trim();
        // An empty or blank line splits to [""], so argv[0] always exists. "mon  err warn" gives
        // argv ["mon","err","warn"] and rest "err warn".
        String[] argv = line.split("\\s+");
        String rest = line.substring(argv[0].length()).trim();
        StringWriter buf = new StringWriter();
        PrintWriter out = new PrintWriter(buf);
        String rets;
        try {
            rets = dispatch(argv, rest, out);
        } catch (Exception ex) {
            Log.e(TAG, "[" + line + "]", ex);
            // Any handler exception becomes a reply "FAIL " plus the exception text, still after
            // whatever the handler had printed.
            rets = "FAIL " + ex;
        }
        out.flush();
        return buf.toString() + rets;
    }

    private String dispatch(String[] argv, String rest, PrintWriter out) {
        String word = argv[0];
        switch (word) {
            case "o":
                return LogMachine.getInstance().GetStringMontior("\r\n");
            case "log":
                // Any argument other than exactly "off" turns it on, including no argument.
                need_monitor = !rest.equals("off");
                return "OK";
            case "mon":
                monitor = !rest.equals("off");
                // "mon" or "mon on" set filter "-". "mon off" clears the flag and also sets "-".
                // "mon err" sets filter "err".
                LogMachine.getInstance().SetFilter(monitor && rest.length() > 0 && !rest.equals("on") ? rest : "-");
                return "OK";
            case "dmon":
                data_monitor = !rest.equals("off");
                return "OK";
            case "reboot.machine.with.idle":
                DeviceManager.getInstance().set_need_reboot_when_ide(" remote");
                return "OK";
            case "rpshow":
                return Recipe.__COMMAND_LINE(rest, out);
            case "rp":
                return Recipe.__recipe_cmd_cli(argv, out);
            case "rpall":
                // A missing second or third word is passed as "".
                return Recipe.__COMMAND_LINE_ALL(argv.length > 1 ? argv[1] : "", argv.length > 2 ? argv[2] : "");
            case "rpcheck":
                return Recipe.__COMMAND_LINE_CHECK(rest, out);
            case "rpupdate":
                return Recipe.__COMMAND_UPDATE(argv, out);
            case "rpext":
                return Recipe.__COMMAND_LINE_EXT(argv, out);
            case "rpclone":
                // Exactly three arguments use the three-string form; any other count passes the
                // whole argv.
                return argv.length == 4 ? Recipe.__command_line_clone(argv[1], argv[2], argv[3]) : Recipe.__command_line_clone(argv);
            case "rpimport":
                // With no argument, argv[1] throws and processCommand answers with a FAIL reply.
                if (argv[1].startsWith("import-v2-")) {
                    return Recipe.__COMMAND_LINE_IMPORT_V2(argv[1], argv.length > 2 ? argv[2] : "", out);
                }
                return Recipe.__COMMAND_LINE(argv[1], argv.length > 2 ? argv[2] : "", out);
            case "rp-open":
                return Recipe.__COMMAND_LINE_RP_OPEN(argv, out);
            case "gen-export":
                return Recipe.__COMMAND_GEN_EXPORT(argv, out);
            case "topping":
                // Only "topping gen-price X" takes this branch; everything else under topping goes
                // to the argv handler.
                if (argv.length == 3 && argv[1].equals("gen-price")) {
                    return Recipe.__COMMAND_LINE_TOPPING(argv, out);
                }
                return Recipe.__command_line_topping(argv);
            case "mat":
                return Recipe.getInstance().GetMaterial().__COMMAND_LINE(argv, out);
            case "ice":
                return IceControl.getInstance().__COMMAND_LINE(argv);
            case "coffee":
                return CoffeeControl.getInstance().__COMMAND(argv);
            case "lid":
                return CoffeeControl.getInstance().__COMMAND_LID(argv);
            case "hw":
                return DeviceManager.getInstanceHW().__COMMAND(argv);
            case "cfg":
                return DeviceManager.getInstance().getInstanceSetting().__COMMAND_LINE_CFG(argv);
            case "setting":
                return DeviceManager.getInstance().getInstanceSetting().__COMMAND_LINE_SETTING(argv);
            case "sch":
                return DeviceManager.getInstance().getInstanceMC().__COMMAND_LINE(argv);
            case "price":
                // The profile number comes from argv[1], and is 0 when it is missing or not a
                // number.
                return DeviceManager.getInstance().GetProfilePrice(GetInteger(argv.length > 1 ? argv[1] : "", 0)).__COMMAND_LINE(argv);
            case "counter":
                return CounterStation.__COMMAND_LINE(argv);
            case "err":
                return backEndService.getInstance().COMMAND_LINE(argv);
            default:
                // Any word with the menu- prefix not matched above goes to the menu handler with
                // the whole argv.
                if (word.startsWith("menu-")) {
                    return Recipe.__COMMAND_MENU(argv, out);
                }
                return "FAIL unknown command [" + word + "]";
        }
    }
}
