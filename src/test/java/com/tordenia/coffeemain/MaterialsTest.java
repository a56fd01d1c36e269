package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToastPresenter;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.HardwareChannel;
import com.tordenia.forthlib.HardwareChannel.SLOT_STAUS_E;
import com.tordenia.forthlib.Material;
import com.tordenia.forthlib.Recipe;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Materials from MainMenu on the sample data: the refill kept over a new boot, the add-material dialog, the material
 * rows with ice and soda, a disable kept over the channel migration and a new boot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SleepingClock.class, MaterialsTest.TextToast.class})
public class MaterialsTest {
    final StartProgram.Run run = new StartProgram.Run();

    Activity menu;

    /** The sample data laid out, MainActivity's boot to MainMenu. */
    void boot() throws Exception {
        StartProgram.layData(true);
        StartProgram.loadNative();
        // the brewer made on the main looper, as onCreate makes it on the device well within the tick's first 15 s
        CoffeeControl.getInstance();
        MainActivity.break_on_create = false; // as in a new process, whose MainActivity starts DeviceManager
        run.start(MainActivity.class);
        assertTrue(run.states.toString(), run.until(90, () -> run.current() instanceof MainMenu));
        menu = run.current();
    }

    /** Taps the MainMenu button of that name and returns the screen it opens. */
    Activity open(String name) throws InterruptedException {
        LinearLayout list = menu.findViewById(R.id.main_menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((Button) list.getChildAt(i)).getText().toString().equals(name)) {
                list.getChildAt(i).performClick();
            }
        }
        int screens = run.screens.size();
        assertTrue(name, run.until(5, () -> run.screens.size() > screens));
        pause();
        return run.current();
    }

    /** A second of the program's time, past the Refill screen's double-tap guard. */
    void pause() throws InterruptedException {
        long t = SystemClock.elapsedRealtime();
        run.until(10, () -> SystemClock.elapsedRealtime() - t >= 1000);
    }

    /** The row of the Refill list for that slot (C1, P1 ...). */
    static View row(Activity refill, String slot) {
        ListView lv = refill.findViewById(R.id.vending_refill_lv_middle);
        Adapter ad = lv.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.vending_refill_lv_item_slot)).getText().toString().equals(slot)) {
                return row;
            }
        }
        throw new AssertionError("no row " + slot);
    }

    static String volume(Activity refill, String slot) {
        return ((TextView) row(refill, slot).findViewById(R.id.vending_refill_lv_item_volume)).getText().toString();
    }

    @Test
    public void refillIsReadBackAfterANewBoot() throws Exception {
        boot();
        Activity refill = open("Refill");
        for (String[] edit : new String[][] {{"P1", "300"}, {"C1", "42"}}) {
            row(refill, edit[0]).findViewById(R.id.vending_refill_lv_item_bt_edit).performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            ((TextView) d.findViewById(R.id.vending_refill_dialog_item_edit_volume)).setText(edit[1]);
            pause();
            d.findViewById(R.id.vending_refill_dialog_bt_ok).performClick();
            pause();
        }
        refill.findViewById(R.id.vending_refill_bt_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.vending_refill_confirm_ok).performClick();
        final Activity saving = refill;
        assertTrue(run.until(20, saving::isFinishing));

        // a new boot on the same data, as MainActivity starts it in a new process
        run.states.clear();
        DeviceManager.getInstance().DeviceManagerInit("2023/12/03 10:00:00.000");
        assertTrue(run.until(60, () -> run.states.contains("MACHINE_STATE_SHOW_MENU_READY_FOR_SELL")));
        refill = open("Refill");
        assertEquals("300.00", volume(refill, "P1"));
        assertEquals("42.00", volume(refill, "C1"));
    }

    /** Taps a button of the add-material dialog shown last, and returns the dialog it leads to. */
    static AlertDialog tap(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void addMaterialRefusesAnEmptyNameAndAddsASyrup() throws Exception {
        boot();
        Activity screen = open("Ingredient management");
        LinearLayout cards = screen.findViewById(R.id.cardHolder);
        int count = cards.getChildCount();

        screen.findViewById(R.id.addButton).performClick();
        tap(AlertDialog.BUTTON_POSITIVE);
        tap(AlertDialog.BUTTON_POSITIVE);
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Invalid. Name can't be empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(30f, ((TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0)).getTextSize(), 0f);
        assertEquals(count, cards.getChildCount());

        screen.findViewById(R.id.addButton).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Syrup Mango");
        shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).clickOnItem(1); // type Syrup
        shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).clickOnItem(4); // ingredient Syrup
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(count + 1, cards.getChildCount());
        assertTrue(StartProgram.texts(cards.getChildAt(count)), StartProgram.texts(cards.getChildAt(count)).contains("Syrup Mango\n (Type Syrup)"));
        JSONArray mats = new JSONObject(new String(Files.readAllBytes(new File(StartProgram.DATA, "coffeethai02.json").toPath())))
                .getJSONArray("MaterialSetting");
        JSONObject added = mats.getJSONObject(mats.length() - 1);
        assertEquals("Syrup Mango", added.getString("materialName"));
        assertEquals(1033, added.getInt("id")); // after the sample's syrup 1032
        assertTrue(added.getBoolean("SyrupChannel"));

        // the sample has no bean: the first takes the lowest bean id
        screen.findViewById(R.id.addButton).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("House Bean");
        shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).clickOnItem(0); // type Bean
        tap(AlertDialog.BUTTON_POSITIVE);
        tap(AlertDialog.BUTTON_POSITIVE);
        assertTrue(StartProgram.texts(cards.getChildAt(count + 1)).contains("House Bean\n (Type Bean)\n (ID 1001"));
    }

    @Test
    public void materialShowsIceAndSodaAndADisableOutlastsTheMigrationAndANewBoot() throws Exception {
        boot();
        File lastExcp = new File(StartProgram.DATA, "log/last_excp");
        String excp = lastExcp.exists() ? new String(Files.readAllBytes(lastExcp.toPath())) : "";
        assertFalse(excp, excp.contains("HardwareChannelPrepare"));
        Activity screen = open("Material");
        List<String> slots = new ArrayList<>();
        for (View v; (v = RecipeScreens.nth(screen, R.id.MatSlot, slots.size())) != null; ) {
            slots.add(((TextView) v).getText().toString());
        }
        assertTrue(slots.toString(), slots.contains("ICE") && slots.contains("SODA"));

        RecipeScreens.nth(screen, R.id.MatEnable, slots.indexOf("P1")).performClick();
        shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).clickOnItem(0); // the first reason
        HardwareChannel.mapping p1 = Recipe.getInstance().GetMaterial().GetDataWithID(1040).hwCh[0];
        assertEquals(SLOT_STAUS_E.SLOT_DISABLE, p1.get_slot_status(Material.__INDEX_FOR_USER_DISABLE));
        // the schedule's one-time channel migration, some two minutes after the boot
        DeviceManager.getInstanceHW().TrickMigrate1();
        assertEquals(SLOT_STAUS_E.SLOT_DISABLE, p1.get_slot_status(Material.__INDEX_FOR_USER_DISABLE));

        run.states.clear();
        DeviceManager.getInstance().DeviceManagerInit("2023/12/03 10:00:00.000");
        assertTrue(run.until(60, () -> run.states.contains("MACHINE_STATE_SHOW_MENU_READY_FOR_SELL")));
        assertEquals(SLOT_STAUS_E.SLOT_DISABLE,
                Recipe.getInstance().GetMaterial().GetDataWithID(1040).hwCh[0].get_slot_status(Material.__INDEX_FOR_USER_DISABLE));

        // a material mapped in all eight slots reports each
        Material.materialInfo p1again = Recipe.getInstance().GetMaterial().GetDataWithID(1040);
        Arrays.fill(p1again.hwCh, p1again.hwCh[0]);
        assertEquals(8, Recipe.getInstance().GetMaterial().GetMaterialStatus(p1again).split("\\|").length);
    }

    /**
     * The device's Toast.makeText: for an app that targets an SDK below 30 a text toast holds the framework's
     * text view (ToastPresenter), which Robolectric's toast leaves out.
     */
    @Implements(Toast.class)
    public static class TextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
                toast.setView(ToastPresenter.getTextToastView(context, text));
            }
            return toast;
        }
    }
}
