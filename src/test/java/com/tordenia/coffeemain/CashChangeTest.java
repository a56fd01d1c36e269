/*
 * Pays out a change of 15 through an MdbPeer that is given fixed replies for two requests, after
 * coin vending is turned on through the same broadcast the kiosk would send. action wraps an
 * action name and its arguments in an ActInterface and broadcasts it under the MDB control's
 * action prefix. It then idles the main looper so the receiver runs before the next line.
 * CashNoBridgeTest reuses action.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tordenia.forthlib.MDBControl;
import com.tordenia.forthlib.MDBControl.MDB_STATE;
import com.zalvoLia.ActInterface;
import com.zalvoLia.ActInterfaceIntent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The kiosk's coin vending then its change of 15, paid out by the MDB bridge a pty peer plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class CashChangeTest {
    static void action(String action, String... var) {
        ActInterface act = new ActInterface(action);
        act.ArgvVarNameList = var;
        Intent in = new Intent("com.tordenia.forthlib.mdbcontrol.action." + action);
        in.putExtra("Act", new ActInterfaceIntent(act));
        in.putExtra("Var", var);
        RuntimeEnvironment.getApplication().sendBroadcast(in);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changeOf15IsPaidOutThroughTheBridge() throws Exception {
        // 15 paid as one 5 and one 10 (tubes 2 and 3), then the check byte
        try (MdbPeer peer = new MdbPeer("0f020f=00", "0f03=00 00 01 01 00 00 00 00 00 00 00 00 00 00 00 00 02")) {
            StartProgram.Run run = peer.boot();
            MDBControl mdb = MDBControl.getInstance();
            assertTrue(run.states.toString(), run.until(150, () -> mdb.get_mdb_state() == MDB_STATE.MDB_DISABLE_STATE));

            action("coin.vending", "ON");
            assertTrue(peer.requests().toString(), run.until(20, () -> mdb.get_mdb_state() == MDB_STATE.NDB_RECEVING_STATE));
            action("change", "15");
            // Checked as soon as action returns, with no wait, so this state must already be set
            // when the change broadcast is handled.
            assertEquals(MDB_STATE.MDB_DISPEN_COIN_SAVE_TUBE, mdb.get_dispening_mdb_state());
            assertTrue(peer.requests().toString(), run.until(30, () -> mdb.get_dispening_mdb_state() == MDB_STATE.MDB_DISPEN_COIN_END));

            List<String> sent = peer.requests();
            // The pay-out request must come after the last enable request, be sent exactly once,
            // and be followed by the 0f03 request.
            assertTrue(sent.toString(), sent.indexOf("0f020f") > sent.lastIndexOf("0c00ffffff"));
            assertEquals(sent.toString(), sent.indexOf("0f020f"), sent.lastIndexOf("0f020f"));
            assertTrue(sent.toString(), sent.indexOf("0f03") > sent.indexOf("0f020f"));
            // The recorded counts are one coin of 5 and one of 10, which add up to the 15 paid.
            assertEquals(1, mdb.getCashData().GetCount(2, 1, 5));
            assertEquals(1, mdb.getCashData().GetCount(2, 1, 10));
        }
    }
}
