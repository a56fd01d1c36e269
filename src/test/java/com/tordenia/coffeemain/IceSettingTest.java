/*
 * A Robolectric test that boots the app against IceBoardPeer, opens the Ice screen from MainMenu
 * and checks both the test release frame sent to the board and the result the page shows.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class IceSettingTest {

    /** From MainMenu, "Ice": release 100 g sends its test frame A5 and the page shows the board's result C4. */
    @Test
    public void release100GramSendsItsFrameAndShowsTheBoardsResult() throws Exception {
        // try-with-resources closes the peer, which destroys its python process even when an
        // assert fails.
        try (IceBoardPeer peer = new IceBoardPeer()) {
            StartProgram.Run run = peer.boot();
            Activity ice = IceBoardPeer.open(run, "Ice");
            TextView result = ice.findViewById(R.id.btnICEValue_5);
            ice.findViewById(R.id.btnICEReleaseICE100Gram).performClick();
            // Waits up to 15 s for both things: the peer has logged the A5 payload carrying 100 as
            // two bytes, and the result field shows the board's pass.
            boolean shown = run.until(15, () -> peer.indexOf("a5000064", 0) >= 0
                    && result.getText().toString().startsWith("ICE is successfull."));
            // On failure the message lists every payload the peer received and the texts on the
            // Ice screen.
            assertTrue(peer.frames + "\n" + StartProgram.texts(ice.getWindow().getDecorView()), shown);
        }
    }
}
