/*
 * Boots the program against IceBoardPeer and opens the Soda screen, where it confirms cancel melt.
 * It waits up to 20 s for the frames bc0a and a40101 and for the soda stage to be SODA_RUNNING.
 * SleepingClock makes the serial reader threads really sleep.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tordenia.forthlib.IceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class SodaControlTest {

    /** From MainMenu, "Soda": cancel melt sends BC 0A, and the soda goes back to running, restarted with A4. */
    @Test
    public void cancelMeltGoesBackToRunning() throws Exception {
        try (IceBoardPeer peer = new IceBoardPeer()) {
            StartProgram.Run run = peer.boot();
            Activity soda = IceBoardPeer.open(run, "Soda");
            // The frame count before the tap is the start index for indexOf, so frames sent during
            // the boot cannot satisfy the wait.
            int cancel = peer.frames.size();
            soda.findViewById(R.id.soda_cancel_melt_ice_bucket).performClick();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            boolean running = run.until(20, () -> peer.indexOf("bc0a", cancel) >= 0 && peer.indexOf("a40101", cancel) >= 0
                    && IceControl.getInstance().get_soda_stage() == IceControl.ICE_STAGE_ENUM.SODA_RUNNING);
            // On failure, the message gives the stage reached and every frame the peer recorded.
            assertTrue(IceControl.getInstance().get_soda_stage() + " " + peer.frames, running);
        }
    }
}
