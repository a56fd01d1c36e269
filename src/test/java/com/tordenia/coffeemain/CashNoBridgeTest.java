/*
 * Boots with no MDB peer on the bridge's port, then requests coin vending and a change of 15. The
 * test checks that the dispensing walk still reaches its end, while the driver stays in MDB_INIT
 * or MDB_WAIT_RESPONSE_CMD and MDBOnline stays false.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tordenia.forthlib.MDBControl;
import com.tordenia.forthlib.MDBControl.MDB_STATE;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The kiosk's coin vending and change with nothing on the bridge's port: the driver stays offline, at the reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class CashNoBridgeTest {
    @Test
    public void aChangeWithNoBridgeLeavesTheDriverOfflineAtTheReset() throws Exception {
        StartProgram.layData(true);
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        StartProgram.loadNative();
        assertTrue(run.states.toString(), run.until(90, () -> run.current() instanceof MainMenu));
        MDBControl mdb = MDBControl.getInstance();

        CashChangeTest.action("coin.vending", "ON");
        CashChangeTest.action("change", "15");
        assertEquals(MDB_STATE.MDB_DISPEN_COIN_SAVE_TUBE, mdb.get_dispening_mdb_state());
        // The dispensing walk must reach its end state even though the bridge never answers.
        assertTrue(run.until(60, () -> mdb.get_dispening_mdb_state() == MDB_STATE.MDB_DISPEN_COIN_END));

        // longer than the reset's wait of 5 ticks
        assertFalse("the driver went on as if the bridge had answered", run.until(10,
                () -> mdb.get_mdb_state() != MDB_STATE.MDB_INIT && mdb.get_mdb_state() != MDB_STATE.MDB_WAIT_RESPONSE_CMD));
        // A false from the until above means that at every poll over 10 seconds the state was
        // MDB_INIT or MDB_WAIT_RESPONSE_CMD. MDBOnline is private, so it is read by reflection,
        // and renaming the field breaks this test.
        Field online = MDBControl.class.getDeclaredField("MDBOnline");
        online.setAccessible(true);
        assertFalse((Boolean) online.get(mdb));
    }
}
