/*
 * Drives the cash audit screen against an MdbPeer that plays the MDB bridge. After boot it checks
 * the start-up requests, opens the audit screen from the main menu, feeds three coin reports and a
 * bill report, and checks the credited total and the messages. It then leaves the screen and
 * checks the requests that turn the acceptors off. Requests are compared as hex strings. Each
 * phase slices peer.requests() from a size taken before that phase, so only the phase's own
 * requests are judged.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.LinearLayout;

import com.tordenia.forthlib.MDBControl;
import com.tordenia.forthlib.MDBControl.MDB_STATE;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The cash audit screen with the MDB bridge played by a pty peer: the acceptors on, coins and a bill credited, off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class CashAcceptanceTest {
    @Test
    public void cashAuditCreditsCoinsAndBillAtTheirValues() throws Exception {
        try (MdbPeer peer = new MdbPeer()) {
            StartProgram.Run run = peer.boot();
            MDBControl mdb = MDBControl.getInstance();
            assertTrue(run.states.toString(), run.until(150, () -> run.current() instanceof MainMenu));
            // on start: reset, coin and bill information, tubes, then the acceptors off
            assertTrue(peer.requests().toString(), run.until(30, () -> mdb.get_mdb_state() == MDB_STATE.MDB_DISABLE_STATE));
            assertTrue(peer.requests().toString(), peer.requests().containsAll(List.of("b0", "09", "31", "0a")));

            int before = peer.requests().size();
            LinearLayout list = run.current().findViewById(R.id.main_menu_list);
            for (int i = 0; i < MainMenu.SCREENS.length; i++) {
                if (MainMenu.SCREENS[i][1] == Summery.class) {
                    list.getChildAt(i).performClick();
                }
            }
            assertTrue(run.until(40, () -> mdb.get_mdb_state() == MDB_STATE.NDB_RECEVING_STATE));
            assertTrue(run.current() instanceof Summery);
            List<String> sent = peer.requests().subList(before, peer.requests().size());
            // Opening the screen must send these two requests; their zero-mask forms are expected
            // when the screen is left.
            assertTrue(sent.toString(), sent.contains("3400070000"));
            assertTrue(sent.toString(), sent.contains("0c00ffffff"));

            List<String> events = new ArrayList<>();
            // The listener collects each credit message in arrival order, so the list below must
            // follow the order of the reports.
            mdb.setListener((MDBControl.MDBDataParseListener) events::add);
            for (String report : new String[] {"08 50 15", "08 52 0B", "08 53 0B", "30 8A"}) {
                peer.send(report);
            }
            // 116 = 1 + 5 + 10 + 100, the values named in the four expected messages.
            assertTrue(events.toString(), run.until(10, () -> mdb.getRecevValue() == 116));
            assertEquals(List.of("ได้รับเหรียญ 1 บาท", "ได้รับเหรียญ 5 บาท", "ได้รับเหรียญ 10 บาท", "\u0e44\u0e14\u0e49\u0e23\u0e31\u0e1a\u0e40\u0e41\u0e1a\u0e07\u0e04\u0e4c 100 บาท"), events);

            before = peer.requests().size();
            run.current().findViewById(R.id.buttonbacksum).performClick();
            // Confirms the dialog that the back button opens; the off requests are looked for only
            // after this.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(run.until(20, () -> mdb.get_mdb_state() == MDB_STATE.MDB_DISABLE_STATE));
            sent = peer.requests().subList(before, peer.requests().size());
            assertTrue(sent.toString(), sent.containsAll(List.of("3400000000", "0c00000000")));
        }
    }
}
