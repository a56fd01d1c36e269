package com.tordenia.coffeemain;

import android.app.Activity;
import android.widget.LinearLayout;

import com.tordenia.forthlib.IceControl;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The ice and soda board on a pty (python3, raw mode): it decodes the DLP frames the app sends
 * (DLE STX payload DLE ETX sum), records each payload in hex, and answers as the board does: the
 * version 01 with 02 [5, 30], the status A1 with a full status frame, the weight AD, the self-test
 * A3 with C3 pass, the test release A5 with its result C4 pass, the calibration A6 with its ack and
 * D1 pass, the bucket B4 with its ack and C7.
 * B5 (the app's answer to the board's own B5) and the app's one-byte acks of the board's B0 text and
 * C0..CF notices get no answer; any other command is echoed as its ack. It gives up after 180 seconds.
 */
class IceBoardPeer implements Closeable {
    private static final String SCRIPT = String.join("\n",
            "import os, signal, sys, tty",
            "signal.alarm(180)",
            "m, s = os.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "R = {}",
            "for kv in sys.argv[1:]:",
            "    k, v = kv.split('=', 1)",
            "    R[k] = [bytes.fromhex(x) for x in v.split('/') if x]",
            "def frame(p):",
            "    out, sm = bytearray(b'\\x10\\x02'), 0",
            "    for b in p:",
            "        out.append(b); sm += b",
            "        if b == 0x10: out.append(b); sm += b",
            "    return bytes(out + bytes([0x10, 0x03, (sm + len(p) + 0x13) & 0xff]))",
            "buf, st, esc = bytearray(), 0, False",
            "while True:",
            "    for b in os.read(m, 256):",
            "        if st == 2:",
            "            st, p = 0, bytes(buf)",
            "            print(p.hex(), flush=True)",
            "            if p and not (len(p) == 1 and 0xc0 <= p[0] <= 0xcf):",
            "                for r in R.get(p.hex(), R.get(p[:1].hex(), [p])): os.write(m, frame(r))",
            "        elif esc:",
            "            esc = False",
            "            if b == 0x02: buf, st = bytearray(), 1",
            "            elif b == 0x03: st = 2 if st == 1 else 0",
            "            elif b == 0x10 and st == 1: buf.append(b)",
            "        elif b == 0x10: esc = True",
            "        elif st == 1: buf.append(b)");

    /** Status A1: fail 0, evaporator -5 C, not full, 60 %, soda 1 C, probes 291/564, 45 PSI, ice -3.50 C,
     * soda 1.50 C, water probe 273, rate 2000 g/h, serial 12345678901. */
    static final String STATUS = "a1" + "000000fb00000100010100" + "3c" + "000101" + "0123" + "0234" + "01" + "2d"
            + "fea2" + "0096" + "0111" + "07d0" + "00" + "0000000000000000" + "0bb8" + "0064" + "00c8" + "00"
            + "3132333435363738393031" + "00" + "0c35" + "00";

    private final Process process;
    final String path;
    final List<String> frames = Collections.synchronizedList(new ArrayList<String>());

    /** More answers: "request=answer/answer", the request a whole payload or a command byte, in hex. */
    IceBoardPeer(String... answers) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList("python3", "-c", SCRIPT, "01=02051e", "a1=" + STATUS,
                "ad=ad00fa", "a3=a3/c301", "a5=c401", "a6=a6/d101", "b4=b4/c701", "b5=", "b0="));
        cmd.addAll(Arrays.asList(answers));
        process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        path = out.readLine();
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    frames.add(line);
                }
            } catch (IOException e) {
                // the peer ended
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Where frame was first received from index from on, or -1. */
    int indexOf(String frame, int from) {
        synchronized (frames) {
            for (int i = from; i < frames.size(); i++) {
                if (frames.get(i).equals(frame)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void close() {
        process.destroy();
    }

    /** The program from its launcher with this peer on /dev/ttyO4, run until MainMenu shows and the ice is working. */
    StartProgram.Run boot() throws Exception {
        System.setProperty("serialport.remap", "/dev/ttyO4=" + path);
        StartProgram.layData(true);
        StartProgram.loadNative();
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        run.until(120, () -> run.current() instanceof MainMenu
                && IceControl.getInstance().get_ice_stage() == IceControl.ICE_STAGE_ENUM.ICE_WORKING);
        return run;
    }

    /** Taps the MainMenu button of the named screen and runs until that screen is open. */
    static Activity open(StartProgram.Run run, String name) throws InterruptedException {
        int i = 0;
        while (!MainMenu.SCREENS[i][0].equals(name)) {
            i++;
        }
        ((LinearLayout) run.current().findViewById(R.id.main_menu_list)).getChildAt(i).performClick();
        Class<?> cls = (Class<?>) MainMenu.SCREENS[i][1];
        run.until(5, () -> cls.isInstance(run.current()));
        return run.current();
    }
}
