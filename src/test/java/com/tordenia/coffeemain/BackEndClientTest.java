/*
 * Boots the program with a netcore server address in its config and plays that server on a
 * loopback UDP socket. The test checks that the client sends a register message carrying bid=1 and
 * the build's version name, then an open message for the money door. received reads at most one
 * datagram per call, decodes it with MPTCoder and appends it to a shared list, so each failure
 * message shows every message seen so far.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;

import com.tordenia.forthlib.BackEnd.MPTCoder;
import com.tordenia.forthlib.backEndService;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackEndClientTest {
    /** The MPT server on its port 7788: true once a message of cmd has come in. */
    static boolean received(DatagramSocket server, List<String> got, String cmd) {
        byte[] buf = new byte[MPTCoder.MPT_PKT_MAX];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        try {
            server.receive(p);
        } catch (IOException timeout) {
            return false;
        }
        got.add(MPTCoder.Decode(buf, p.getLength()));
        // Only the newest message is matched, by its command word followed by a space.
        return got.get(got.size() - 1).startsWith(cmd + " ");
    }

    /** With cfg/netcore_server set, the boot starts the client: it registers, and reports the cash door. */
    @Test
    public void clientRegistersWithTheServerOfTheSettingAndReportsTheCashDoor() throws Exception {
        StartProgram.layData(true);
        Files.write(new File(StartProgram.DATA, "cfg/netcore_server").toPath(), "127.0.0.1\n".getBytes());
        List<String> got = new ArrayList<>();
        try (DatagramSocket server = new DatagramSocket(7788, InetAddress.getLoopbackAddress())) {
            server.setSoTimeout(100);
            StartProgram.Run run = new StartProgram.Run();
            run.start(MainActivity.class);
            assertTrue(got.toString(), run.until(60, () -> received(server, got, "register")));
            String register = got.get(got.size() - 1);
            assertTrue(register, register.contains("bid=1,") && register.contains("sv=\"" + BuildConfig.VERSION_NAME + "\""));

            // The door report is triggered directly on the service instance that the boot created.
            backEndService.getInstance().DOOR_OPEN_MONEY();
            assertTrue(got.toString(), run.until(10, () -> received(server, got, "open")));
            assertTrue(got.get(got.size() - 1).contains("oid=\"money\""));
        }
    }
}
