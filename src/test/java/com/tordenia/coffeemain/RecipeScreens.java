package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Recipe;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recipe screens from MainMenu on the sample data (Cocoa 12-01-01-0001, Pink Milk 12-01-01-0002 with
 * Powder 2 and Syrup 1), one boot per test class (its own JVM); what a screen changed is read back after
 * the config is saved and loaded again as at a boot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public abstract class RecipeScreens {
    static final String COCOA = "12-01-01-0001", PINK = "12-01-01-0002";
    final StartProgram.Run run = new StartProgram.Run();
    MainMenu menu;

    @Before
    public void boot() throws Exception {
        StartProgram.layData(true);
        // the tick (native thread) builds CoffeeControl off the main thread if MainActivity is slower than its 15 s delay
        CoffeeControl.getInstance();
        StartProgram.loadNative();
        StartProgram.trapExit(true);
        run.start(MainActivity.class);
        assertTrue(run.states.toString(), run.until(90, () -> run.current() instanceof MainMenu
                && DeviceManager.getInstance().getMachineState() == MACHINE_STATE.MACHINE_STATE_IDLE));
        menu = (MainMenu) run.current();
    }

    @After
    public void end() {
        StartProgram.trapExit(false);
    }

    /** Taps the menu's button of the screen; the menu pauses under it. */
    Activity open(String name) throws Exception {
        LinearLayout list = menu.findViewById(R.id.main_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Button) list.getChildAt(i)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        return next();
    }

    /** The screen the program opens next. */
    Activity next() throws Exception {
        Activity from = run.current();
        assertTrue(run.until(5, () -> run.current() != from));
        return run.current();
    }

    /** Back on the screen: the menu shows again and saves the config; then the config is loaded as at a boot. */
    void backAndBootAgain(Activity screen) throws Exception {
        screen.findViewById(R.id.buttonbackRecipe).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        assertTrue(run.states.toString(), run.until(5, () -> run.states.contains("MACHINE_STATE_SAVE_CONFIG")));
        reload();
    }

    void reload() throws Exception {
        run.until(2, () -> false);
        DeviceManager.getInstance().SetMachineState(MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG, "test");
        run.states.clear();
        assertTrue(run.until(30, () -> run.states.contains("MACHINE_STATE_IDLE")));
    }

    /** The n-th view with the id under v, in layout order. */
    static View nth(View v, int id, int[] n) {
        if (v.getId() == id && n[0]-- == 0) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = nth(((ViewGroup) v).getChildAt(i), id, n);
            if (found != null) return found;
        }
        return null;
    }

    static View nth(Activity a, int id, int n) {
        return nth(a.getWindow().getDecorView(), id, new int[] {n});
    }

    /** Types into a field and presses the keyboard's Done. */
    static void type(View field, String text) {
        field.requestFocus();
        ((TextView) field).setText(text);
        ((TextView) field).onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** Types into the latest dialog's field (if text) and taps its positive button. */
    static void answer(String text) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) ((TextView) d.findViewById(R.id.editTextDialogUserInput)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Recipe.recipes rp(String code) {
        return Recipe.getInstance().getDataWithProductCode(code);
    }
}
