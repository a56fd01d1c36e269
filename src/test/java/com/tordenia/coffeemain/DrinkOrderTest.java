/*
 * Robolectric tests that place drink orders as broadcasts and follow them until the drink is made.
 * boot lays out the sample data, boots DeviceManager in simulation to idle and then registers the
 * brew receiver. An order is then sent through the display's broadcasts or through TaoSlave's, and
 * the test ticks until the machine is idle or until a result broadcast appears. The checks read
 * the recorded broadcast intents and the drink rows of Database. The first row that getAllStudents
 * returns is taken as the newest drink.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.calmeria.rd.kiosk.intent.IntentFactory;
import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Drink.Database;
import com.tordenia.forthlib.Drink.drinkdatas;
import com.tordenia.forthlib.Recipe;
import com.tordenia.forthlib.RunningData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Drink orders from the display and from the counter (TaoSlave), each ending in its DrinkLog row. */
@RunWith(RobolectricTestRunner.class)
public class DrinkOrderTest {
    final DeviceManager dm = DeviceManager.getInstance();
    final Application app = RuntimeEnvironment.getApplication();

    /** One second a step: DeviceManager's tick on the main looper, the brewer's from SendCTimer1S. */
    void tick(int seconds, MACHINE_STATE until) {
        // The same one-second step as in DeviceManagerTest, without recording states.
        for (int i = 0; i < seconds && dm.getMachineState() != until; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            CoffeeControl.getInstance().BrewerModeForth();
        }
    }

    /** The sample data booted in simulation to the idle machine, the brew receiver as MainActivity registers it. */
    void boot() throws Exception {
        StartProgram.layData(true);
        IntentCore.setCTX(app);
        MainActivity.context = app;
        dm.DeviceManagerInit("2023/12/03 10:00:00.000");
        dm.setSim(true);
        // Up to 60 s to reach idle; the assert below fails the boot if that time is used up.
        tick(60, MACHINE_STATE.MACHINE_STATE_IDLE);
        assertEquals(MACHINE_STATE.MACHINE_STATE_IDLE, dm.getMachineState());
        // Registered only after the boot, so the brew receiver handles only the orders sent later.
        app.registerReceiver(dm.GetbrewReceiver(), IntentFactory.CreateIntentFilterForBrewMachine());
    }

    Intent sent(String action) {
        // Returns the last broadcast sent with that action, or null when there is none; callers
        // poll this null as "not yet sent".
        Intent last = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getAction().equals(action)) {
                last = i;
            }
        }
        return last;
    }

    /** The display's order: the topping update naming the drink, then make.drinkv1; run to the idle machine. */
    void displayOrder(String pd) {
        // The topping update that names the product is sent before make.drinkv1, so the make
        // request acts on that product.
        Intent top = new Intent(IntentCore.mBroadcastBrewActionToppingUpdate);
        top.putExtra("ProductCode", pd);
        app.sendBroadcast(top);
        app.sendBroadcast(new Intent(IntentCore.mBroadcastBrewActionMakeDrinkV1));
        // Three unconditional seconds let the machine leave idle first; without them the next tick
        // would stop at once on the idle it starts from.
        tick(3, null);
        tick(150, MACHINE_STATE.MACHINE_STATE_IDLE);
    }

    drinkdatas newestDrink() {
        List<drinkdatas> rows = Database.getInstance().getAllStudents();
        // Returns null on an empty table.
        return rows.isEmpty() ? null : rows.get(0).toStruct();
    }

    @Test
    public void displayOrderMakesItsDrinkAndLogsIt() throws Exception {
        boot();
        int rows = Database.getInstance().getAllStudents().size();
        // Cleared so that only the broadcasts of this order are scanned.
        shadowOf(app).clearBroadcastIntents();
        displayOrder("12-01-01-0002");

        List<String> stages = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            String json = i.getStringExtra("JSON");
            // Pulls the value out of a MachineStage update, for example
            // {"value":"MACHINE_STATE_IDLE",...,"key":"MachineStage"} gives MACHINE_STATE_IDLE. A
            // JSON that does not match is left whole, starts with "{" and is skipped below.
            String stage = json == null ? "" : json.replaceAll(".*\"value\":\"(\\w+)\",.*\"key\":\"MachineStage\".*", "$1");
            if (stage.startsWith("MACHINE_") && (stages.isEmpty() || !stages.get(stages.size() - 1).equals(stage))) {
                stages.add(stage);  // the progress the display reads, a var update each step
            }
        }
        assertEquals(List.of("MACHINE_STATE_BREW_MODE_3", "MACHINE_STATE_BREW_MODE_3_READY_BREW",
                "MACHINE_STATE_BREW_MODE_3_BREWING", "MACHINE_STATE_USER_TAKE_CUP", "MACHINE_STATE_IDLE"), stages);
        // Exactly one new row for the one order.
        assertEquals(rows + 1, Database.getInstance().getAllStudents().size());
        assertEquals("Pink Milk", newestDrink().drinkname);
        assertEquals("success", newestDrink().drinkresult);
        // updateCupCount recomputes success_count, which is expected to match the row count.
        RunningData.getInstance().updateCupCount();
        assertEquals(rows + 1, RunningData.getInstance().success_count);

        // a code no recipe has: nothing is brewed, not even the drink before
        displayOrder("12-01-01-0099");
        // The count is unchanged after the unknown code, so no row was added at all.
        assertEquals(rows + 1, Database.getInstance().getAllStudents().size());
    }

    @Test
    public void counterOrderMakesItsDrinkAndLogsIt() throws Exception {
        // A static flag, reset in finally so that later tests do not see counter mode.
        DeviceManager.enable_counter_strike_mode = true;
        try {
            boot();
            int rows = Database.getInstance().getAllStudents().size();
            // the sample data has no cups in stock: fill the five cup channels from the remote console
            for (int c = 1; c <= 5; c++) {
                Intent fill = new Intent(IntentCore.mBroadcastNetFwCmd);
                // Sets each of the channels C1 to C5 to 100 through the remote console command.
                fill.putExtra("Cmd", "mat 9501 zero_fill_sub C" + c + " 100");
                app.sendBroadcast(fill);
            }
            Recipe.recipes cocoa = Recipe.getInstance().getDataWithProductCode("12-01-01-0001");
            // Waits up to 60 s for the fills to enable the cocoa recipe; the order below needs it
            // enabled.
            for (int i = 0; i < 60 && cocoa.disable; i++) {
                tick(1, null);
            }
            Intent order = new Intent(IntentCore.mBroadcastTaoSlaveReqMakeDrink);
            order.putExtra("OrderId", "ORD0000012345");
            order.putExtra("ProductCode", "12-01-01-0001");
            order.putExtra("Topping", "");
            app.sendBroadcast(order);
            // Delivers the order. The ok reply is expected to be sent during that delivery.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("ok", sent(IntentCore.mBroadcastTaoSlaveResMakeDrink).getStringExtra("Result"));

            // Polls up to 150 s for the result broadcast, since the brew runs over many ticks.
            for (int i = 0; i < 150 && sent(IntentCore.mBroadcastTaoSlaveReqDrinkResult) == null; i++) {
                tick(1, null);
            }
            Intent result = sent(IntentCore.mBroadcastTaoSlaveReqDrinkResult);
            assertNotNull(result);
            assertEquals("ORD0000012345", result.getStringExtra("OrderId"));
            // The result string the counter receives for this successful order.
            assertEquals("S:0", result.getStringExtra("Result"));
            assertEquals(rows + 1, Database.getInstance().getAllStudents().size());
            assertEquals("Cocoa", newestDrink().drinkname);
            assertEquals("success", newestDrink().drinkresult);
        } finally {
            DeviceManager.enable_counter_strike_mode = false;
        }
    }
}
