/*
 * Boots DeviceManager by hand in simulation mode, stepping the main looper and the brewer's forth
 * mode until the machine is ready to sell. It then opens the cash audit screen through MainMenu
 * and sends the cassette-removed broadcast. It rewrites vtb1 and checks that the screen shows the
 * new tube count after three seconds, which it can only do if its refresh keeps running after the
 * removal.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.calmeria.rd.kiosk.intent.IntentFactory;
import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.forthlib.CoffeeControl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CashAuditResetTest {
    /** The cash audit screen open from MainMenu, the cassette taken out: its one-second refresh goes on. */
    @Test
    public void cassetteRemovedKeepsTheAuditScreenRefreshing() throws Exception {
        StartProgram.layData(true);
        Application app = RuntimeEnvironment.getApplication();
        IntentCore.setCTX(app);
        MainActivity.context = app;
        DeviceManager dm = DeviceManager.getInstance();
        dm.DeviceManagerInit("2023/12/03 10:00:00.000");
        dm.setSim(true);
        // Each step idles the looper one second and calls BrewerModeForth. The loop ends early
        // once the state reaches ready-for-sale, and after 40 steps it stops without error.
        for (int i = 0; i < 40 && dm.getMachineState() != MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CoffeeControl.getInstance().BrewerModeForth();
        }
        // Lets the cassette broadcast below reach the device manager's native receiver.
        app.registerReceiver(dm.GetnativeReceiver(), IntentFactory.CreateIntentFilterForNativeUI());

        Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        LinearLayout list = menu.findViewById(R.id.main_menu_list);
        for (int i = 0; i < MainMenu.SCREENS.length; i++) {
            if (MainMenu.SCREENS[i][1] == Summery.class) {
                list.getChildAt(i).performClick();
            }
        }
        // The menu click only records the start intent in the shadow app, so the audit activity is
        // built from that intent here.
        Activity audit = Robolectric.buildActivity(Summery.class, shadowOf(app).getNextStartedActivity()).setup().get();

        app.sendBroadcast(new Intent(IntentCore.mBroadcastNativeUICassetteRemoved));
        // the kiosk's coin module counts the 1-baht tube (vtb1) anew
        Files.writeString(new File(StartProgram.DATA, "vtb1").toPath(), "7");
        // Three rounds of one real second plus one looper second give the one-second refresh
        // several chances to read vtb1 again.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("7", ((TextView) audit.findViewById(R.id.textTubech1count)).getText().toString());
        assertEquals("0", ((TextView) audit.findViewById(R.id.textPrevTubech6count)).getText().toString());
    }
}
