package com.tordenia.coffeemain;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The MDB bridge on the other side of a pty (python3, raw mode, no echo), as MDBControl's requests and reply
 * parser have it: requests are raw bytes (0x34 and 0x0C take 4 data bytes, 0x0D one, 0x0F one or, for 0F 02,
 * two), replies and the acceptors' reports are hex pairs with spaces ending in CR LF, one line at a time.
 * A Thai changer (coins 1, 2, 5, 10 on tubes 0..3) and bill validator (20, 50, 100, 500, 1000 on 8..12).
 * Each request read is kept in hex; send() writes a report (a coin or bill taken in).
 */
class MdbPeer implements Closeable {
    static final String COIN_INFO = "03 07 64 01 00 00 0F 01 02 05 0A 00 00 00 00 00 00 00 00 00 00 00 00";
    static final String BILL_INFO = "01 07 64 00 0A 00 01 F4 00 00 FF 00 00 00 00 00 00 00 00 02 05 0A 32 64 00 00 00";
    static final String TUBES = "00 00 14 00 0A 0A 00 00 00 00 00 00 00 00 00 00 00 00";
    private static final String SCRIPT = String.join("\n",
            "import os, select, signal, sys, time, tty",
            "signal.alarm(400)",
            "m, s = os.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "reply = dict(a.split('=') for a in sys.argv[1:])",
            "size = {0x34: 5, 0x0c: 5, 0x0d: 2, 0x0f: 2}",
            "buf = b''",
            "def line(t):",
            "    os.write(m, t.encode() + b'\\r\\n')",
            "    time.sleep(0.3)",
            "while True:",
            "    r, _, _ = select.select([m, 0], [], [])",
            "    if 0 in r:",
            "        t = os.read(0, 4096)",
            "        if not t: break",
            "        for t in t.decode().splitlines():",
            "            line(t)",
            "        continue",
            "    buf += os.read(m, 64)",
            "    while buf:",
            "        n = size.get(buf[0], 1) + (1 if buf[:2] == b'\\x0f\\x02' else 0)",
            "        if len(buf) < n: break",
            "        req, buf = buf[:n].hex(), buf[n:]",
            "        print(req, flush=True)",
            "        key = req if req in reply else req[:2]",
            "        if key in reply: line(reply[key])");

    private final Process process;
    private final List<String> requests = new ArrayList<>();
    private final OutputStream in;
    final String path;

    /** replies: "request hex (whole, or its first byte)=reply line", e.g. "0f03=00 00 01 01 ...". */
    MdbPeer(String... replies) throws IOException {
        List<String> cmd = new ArrayList<>(List.of("python3", "-c", SCRIPT, "b0=00", "09=" + COIN_INFO, "31=" + BILL_INFO,
                "0a=" + TUBES, "34=00", "0c=00", "0f05=03 00"));
        cmd.addAll(List.of(replies));
        process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        in = process.getOutputStream();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        path = out.readLine();
        Thread t = new Thread(() -> out.lines().forEach(l -> {
            synchronized (requests) {
                requests.add(l);
            }
        }));
        t.setDaemon(true);
        t.start();
    }

    List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    void send(String line) throws IOException {
        in.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        in.flush();
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** The program from its launcher on the sample data, with this peer on /dev/ttyO2. */
    StartProgram.Run boot() throws Exception {
        System.setProperty("serialport.remap", "/dev/ttyO2=" + path);
        StartProgram.layData(true);
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        StartProgram.loadNative(); // its tick thread starts now, after MainActivity has made the controllers
        return run;
    }
}
