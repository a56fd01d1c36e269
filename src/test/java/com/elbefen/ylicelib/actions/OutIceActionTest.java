/*
 * Drives the ice out-action through a new IceDeviceController bound to a pseudo-terminal peer. It
 * checks the request frame for a 5 s dispense. The listener must report start, a successful send,
 * the peer's canned reply and end, with no busy or overtime event.
 */
package com.elbefen.ylicelib.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elbefen.ylicelib.device.IceDeviceController;
import com.elbefen.ylicelib.protocol.OutIcePackage;
import com.elbefen.ylspcore.serialport.PtyPeer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OutIceActionTest {

    @Test
    public void outIceSendsFrameAndDeliversTheMachinesReply() throws Exception {
        // reply A1 with one data byte; sum 53+00+A1+01 = F5
        try (PtyPeer peer = new PtyPeer(7, "5300a101f5")) {
            IceDeviceController ice = new IceDeviceController();
            // The controller must be initialised on the peer's path at 38400 baud before
            // startMachine.
            assertTrue(ice.initMachine("ice", peer.path, 38400, 0));
            assertTrue(ice.startMachine());
            final List<String> events = new ArrayList<String>();
            OutIceAction action = OutIceAction.getInstance();
            action.setListener(new IActionListener() {
                public void onActionStart() { events.add("start"); }
                public void onActionEnd() { events.add("end"); }
                public void onCmdSendState(boolean ok) { events.add("sent " + ok); }
                public void onActionRunningState(boolean running) { events.add("busy"); }
                public void onAnswerOvertime(int seconds) { events.add("overtime"); }
                public void onReceiveBackResult(OutIcePackage cp) { events.add("reply " + PtyPeer.hex(cp.toBytes())); }
            });

            action.outIce(5);
            // 5 s = 50 tenths, high byte first; sum 53+01+32 = 86
            assertEquals("53000100320086", peer.request());
            // Waits at most 500 × 10 ms = 5 s for the action's task to finish.
            for (int i = 0; i < 500 && action.getIsTaskRunning(); i++) {
                Thread.sleep(10);
            }
            // Delivers anything the action posted to the main looper before the events are
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            ice.stopMachine();

            // Four events with those four contents means no extra callback fired; order is not
            // checked.
            assertEquals(4, events.size());
            assertTrue(events.toString(), events.containsAll(Arrays.asList("start", "sent true", "reply 5300a101f5", "end")));
        }
    }
}
