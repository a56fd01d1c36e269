package com.elbefen.ylspcore.serialport;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A board on the other side of a pty (python3, raw mode, no echo): it reads one request of a
 * given length, reports it in hex and writes the given reply. It gives up after 20 seconds.
 */
public class PtyPeer implements Closeable {
    private static final String SCRIPT = String.join("\n",
            "import os, signal, sys, tty",
            "signal.alarm(20)",
            "m, s = os.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "n, got = int(sys.argv[1]), b''",
            "while len(got) < n: got += os.read(m, n - len(got))",
            "print(got.hex(), flush=True)",
            "os.write(m, bytes.fromhex(sys.argv[2]))",
            "sys.stdin.read()");

    private final Process process;
    private final BufferedReader out;
    public final String path;

    public PtyPeer(int requestLength, String replyHex) throws IOException {
        process = new ProcessBuilder("python3", "-c", SCRIPT, String.valueOf(requestLength), replyHex)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        path = out.readLine();
    }

    /** The request the peer read, in hex; null if none came in time. */
    public String request() throws IOException {
        return out.readLine();
    }

    @Override
    public void close() {
        process.destroy();
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
