/*
 * A Robolectric test that boots DeviceManager in simulation to menu-ready, opens MainMenu and taps
 * each button in turn. For each tap it checks that the started activity is the class at the same
 * row of MainMenu.SCREENS, then builds that screen with its intent.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.forthlib.CoffeeControl;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** The machine booted in simulation as MainActivity leaves it; each button of the menu opens its screen. */
    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        // The same setup boot() uses in DrinkOrderTest, with the boot loop written out below.
        StartProgram.layData(true);
        Application app = RuntimeEnvironment.getApplication();
        IntentCore.setCTX(app);
        MainActivity.context = app;
        DeviceManager.getInstance().DeviceManagerInit("2023/12/03 10:00:00.000");
        DeviceManager.getInstance().setSim(true);
        // the boot, one second a step (DeviceManager's tick on the main looper, the brewer's from SendCTimer1S)
        for (int i = 0; i < 40 && DeviceManager.getInstance().getMachineState() != MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CoffeeControl.getInstance().BrewerModeForth();
        }
        // Fails here if 40 s did not reach menu-ready, before any button is tapped.
        assertEquals(MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL, DeviceManager.getInstance().getMachineState());

        Activity menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        LinearLayout list = menu.findViewById(R.id.main_menu_list);
        // One button for each row of SCREENS, in the same order, which the index checks below rely
        // on.
        assertEquals(MainMenu.SCREENS.length, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            ((Button) list.getChildAt(i)).performClick();
            // getNextStartedActivity takes the intent off the queue, so each tap is matched with
            // its own start.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertNotNull(MainMenu.SCREENS[i][0].toString(), started);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) StartProgram.Run.classOf(started);
            assertEquals(MainMenu.SCREENS[i][1], cls);
            // Building the screen with its starting intent checks that it runs through its
            // lifecycle without throwing.
            Robolectric.buildActivity(cls, started).setup();
            // Two simulated seconds let the work the screen posts with a delay run before the next
            // tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }
}
