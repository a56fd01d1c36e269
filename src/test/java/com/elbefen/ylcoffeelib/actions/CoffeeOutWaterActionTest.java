/*
 * Runs the coffee out-water action against a pseudo-terminal peer under Robolectric. The serial
 * port manager is opened on the peer's path and one water command is sent. The test checks the
 * exact frame written. It then checks that the listener reported start, a successful send, the
 * peer's reply and end.
 */
package com.elbefen.ylcoffeelib.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbefen.ylcoffeelib.protocol.CoffeePackage;
import com.elbefen.ylcoffeelib.serialport.CoffeeSerialPortManager;
import com.elbefen.ylspcore.serialport.PtyPeer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoffeeOutWaterActionTest {

    @Test
    public void outWaterSendsFrameAndDeliversTheBoardsReply() throws Exception {
        // a stray byte and line noise that looks like a frame start claiming two data bytes, then reply B1 (11 | A0)
        // with one data byte; xor 70^00^B1^01^00 = C0
        try (PtyPeer peer = new PtyPeer(8, "ff7000ff02" + "7000b10100c0")) {
            CoffeeSerialPortManager port = CoffeeSerialPortManager.getInstance();
            // 38400 baud on the peer's device path; configuration must come before init and open.
            port.configSerialPort("coffee", peer.path, 38400, 0);
            assertTrue(port.initSerialPort());
            assertTrue(port.openSerialPort());
            final List<String> events = new ArrayList<String>();
            CoffeeOutWaterAction action = CoffeeOutWaterAction.getInstance();
            action.setListener(new IActionListener() {
                public void onActionRunningState(boolean running) { events.add("busy"); }
                public void onActionStart() { events.add("start"); }
                public void onCmdSendState(boolean ok) { events.add("sent " + ok); }
                public void onAnswerOvertime(int seconds) { events.add("overtime"); }
                public void onActionEnd() { events.add("end"); }
                public void onReceiveBackResult(CoffeePackage pg) { events.add("reply " + PtyPeer.hex(pg.toBytes())); }
            });

            action.setOutWater((byte) 1, (short) 300);
            // channel 1, 300 = 01 2C; xor of all earlier bytes = 4E
            assertEquals("70001103" + "01012c" + "4e", peer.request());
            // Polls for at most 500 × 10 ms = 5 s while the action's task is still running.
            for (int i = 0; i < 500 && action.getIsTaskRunning(); i++) {
                Thread.sleep(10);
            }
            // Runs tasks queued on the main looper, so any listener calls posted there are
            // delivered before the assertions.
            shadowOf(Looper.getMainLooper()).idle();
            port.closeSerialPort();

            // Exactly four events means no "busy" or "overtime" callback happened; containsAll
            // then names the four without fixing their order.
            assertEquals(4, events.size());
            assertTrue(events.toString(), events.containsAll(Arrays.asList("start", "sent true", "reply 7000b10100c0", "end")));
        }
    }
}
