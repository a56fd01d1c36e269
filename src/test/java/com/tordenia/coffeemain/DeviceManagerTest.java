/*
 * Robolectric tests that drive the DeviceManager state machine one simulated second at a time.
 * Before each test, layData lays out the sample data and points the broadcast bus at the test
 * application. Each test then calls DeviceManagerInit again before ticking the main looper and the
 * brewer. tick records every new machine state in states, so a test can compare the exact path the
 * boot took. The tests cover the boot to sale and a config save, running a ticket, a first start
 * without a machine ID, a shell task's exit code, and a brewer frame arriving as a chain
 * broadcast.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.calmeria.rd.kiosk.intent.IntentFactory;
import com.tordenia.coffeemain.DeviceManager.MACHINE_STATE;
import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Recipe;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * The folder where the tests read the machine ID file, the config and the ticket, and delete
     * some of them; the sample data is expected to be laid out here.
     */
    static final File DATA = new File("/mnt/sdcard/coffeevending");
    /**
     * One shared instance for every test, so each test that boots it calls DeviceManagerInit
     * instead of relying on earlier state.
     */
    final DeviceManager dm = DeviceManager.getInstance();
    /**
     * Each state appears once per run of seconds: a state held for ten ticks still adds one entry.
     */
    final List<MACHINE_STATE> states = new ArrayList<>();

    /** The shipped sample data as the machine's data root; the broadcast bus on the test app. */
    @Before
    public void layData() throws Exception {
        StartProgram.layData(true);
        IntentCore.setCTX(RuntimeEnvironment.getApplication());
    }

    /** One second: the main looper (DeviceManager's tick) and the brewer's tick of SendCTimer1S. */
    void tick(int seconds, MACHINE_STATE until) {
        // The target is checked before each step, so a state reached on the last allowed second
        // still ends the loop; a null target makes every test here run the full count.
        for (int i = 0; i < seconds && dm.getMachineState() != until; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The brewer's step runs after the looper's second, so DeviceManager's tick always
            // sees the brewer as it was one step earlier.
            CoffeeControl.getInstance().BrewerModeForth();
            // An entry is added only when the state differs from the last one recorded.
            if (states.isEmpty() || states.get(states.size() - 1) != dm.getMachineState()) {
                states.add(dm.getMachineState());
            }
        }
    }

    @Test
    public void bootWalksToSaleInSimulationThenSavesConfigWhenAsked() throws Exception {
        CoffeeControl.getInstance().version = "";  // no board has answered
        dm.DeviceManagerInit("2023/12/03 10:00:00.000");
        // Simulation is switched on after init; this is the mode in which this test expects the
        // boot to reach sale.
        dm.setSim(true);
        // Forty seconds is only an upper bound; the loop stops as soon as the menu-ready state
        // appears.
        tick(40, MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL);

        // The full ordered path, so a skipped or extra state fails the test and not only the final
        // state.
        assertEquals(List.of(MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG, MACHINE_STATE.MACHINE_STATE_COFFEE_RESTART,
                MACHINE_STATE.MACHINE_STATE_COFFEE_TEST, MACHINE_STATE.MACHINE_STATE_COFFEE_TESTING,
                MACHINE_STATE.MACHINE_WAITING_MDB_START, MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL), states);
        assertEquals(CoffeeControl.BREWER_STAGE_ENUM.BREWER_WORKING, CoffeeControl.getInstance().get_brew_stage());
        assertEquals("VM0001", dm.getInstanceSetting().getMachineID());
        // the country file points the file server at the loopback address
        String cmd = DeviceManager.GetCommandForDownload("profile_price/profile_1.json", "/tmp/p.json");
        // The command is passed as the message, so a failure prints the whole download line.
        assertTrue(cmd, cmd.contains("ftp://127.0.0.1/pub/profile_price/profile_1.json -O /tmp/p.json"));

        tick(10, MACHINE_STATE.MACHINE_STATE_IDLE);
        // Deleting the config first means the file can only reappear through the save; assertTrue
        // also fails if no config existed.
        File cfg = new File(DATA, dm.getConfig());
        assertTrue(cfg.delete());
        dm.SetMachineState(MACHINE_STATE.MACHINE_STATE_SAVE_CONFIG);
        // Cleared so that only the states after the save request are recorded.
        states.clear();
        tick(3, null);
        // The save state itself is never recorded, because it is left within the first tick and
        // the machine is back to idle when tick records.
        assertEquals(List.of(MACHINE_STATE.MACHINE_STATE_IDLE), states);
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(cfg.toPath())));
        assertEquals(1, saved.getJSONObject("MachineSetting").getInt("configNumber"));
        // The first entry of Recipe01 as written by the save, read back from the new file.
        assertEquals("12-01-01-0001", saved.getJSONArray("Recipe01").getJSONObject(0).getString("productCode"));
    }

    @Test
    public void ticketRunsAWaitStepOnceAndGoesOn() throws Exception {
        dm.DeviceManagerInit("2023/12/03 10:00:00.000");
        dm.setSim(true);
        tick(40, MACHINE_STATE.MACHINE_STATE_SHOW_MENU_READY_FOR_SELL);
        // A ticket for all stations with two steps: a waiting command and a plain command. Each
        // step copies recipe 12-01-01-0001 to a new product code.
        File ticket = new File(DATA, "ticket_test.json");
        Files.write(ticket.toPath(), ("{\"StationID\":\"all\",\"TicketID\":1,\"list\":["
                + "{\"type\":\"vdcmd-wait\",\"value\":\"rp 12-01-01-0001 copy 12-01-01-0008\"},"
                + "{\"type\":\"vdcmd\",\"value\":\"rp 12-01-01-0001 copy 12-01-01-0009\"}]}").getBytes());
        // The recipe count before the ticket, so the check below depends only on the two copies.
        int count = Recipe.getInstance().GetRecipeCount();
        dm.getInstanceMC().Run(ticket.getPath(), "test", false);
        tick(15, null);
        // A count of exactly two more means each step ran once; running the wait step again would
        // add a third recipe.
        assertEquals(count + 2, Recipe.getInstance().GetRecipeCount());
        assertTrue(Recipe.getInstance().getDataWithProductCode("12-01-01-0009") != null);
    }

    @Test
    public void bootStopsAtFirstStartWithoutMachineId() {
        // assertTrue also requires that the sample data held the file before it was deleted.
        assertTrue(new File(DATA, DeviceManager.MACHINE_ID_FILE).delete());
        dm.DeviceManagerInit("2023/12/03 10:00:00.000");
        tick(10, MACHINE_STATE.MACHINE_STATE_FIRST_START);
        // Three more seconds after first start show that the machine stays there.
        tick(3, null);
        // Only two states, so the boot goes no further than first start without a machine ID.
        assertEquals(List.of(MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG, MACHINE_STATE.MACHINE_STATE_FIRST_START), states);
    }

    @Test
    public void taskKeepsItsExitCodeUntilReset() throws Exception {
        // ExeCmd returns an id right away, and the shell command finishes later; the loop polls
        // for up to 100 × 100 ms = 10 s.
        int id = dm.ExeCmd("exit 3");
        for (int i = 0; i < 100 && !dm.CheckTaskDone(id); i++) {
            Thread.sleep(100);
        }
        assertTrue(dm.CheckTaskDone(id));
        assertEquals(3, dm.GetTaskReturnCode(id));
        // Reading the code a second time gives the same 3, so reading does not consume it.
        assertEquals(3, dm.GetTaskReturnCode(id));
        dm.ResetTask(id);
        // After ResetTask the same id reads as not done, and an id that was never issued, such as
        // -1, also reads as not done.
        assertFalse(dm.CheckTaskDone(id));
        assertFalse(dm.CheckTaskDone(-1));
    }

    @Test
    public void chainAppFrameReachesTheBrewerLink() {
        dm.DeviceManagerInit("2023/12/03 10:00:00.000");
        // Two seconds at most, enough for the boot to leave its first state and load the config.
        tick(2, MACHINE_STATE.MACHINE_STATE_LOAD_CONFIG);
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(dm.GetbrewReceiver(), IntentFactory.CreateIntentFilterForBrewMachine());

        // DLP frame of the brewer's version reply 0x02 [7, 50]: DLE STX, payload, DLE ETX, sum
        byte[] frame = {0x10, 0x02, 0x02, 0x07, 0x32, 0x10, 0x03, 0x51};
        // The mux receive action with the ".BREW" suffix, plus the matching Id extra, is what the
        // brew filter is expected to accept.
        Intent in = new Intent(IntentCore.mBroadcastChainModuleMuxRecv + ".BREW");
        in.putExtra("Id", "BREW");
        in.putExtra("DlpMsg", frame);
        in.putExtra("Size", frame.length);
        app.sendBroadcast(in);
        // The broadcast is only delivered once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The two payload bytes, 7 and 50, end up as the two parts of the version after "BREWFTH".
        assertEquals("BREWFTH.7.50", CoffeeControl.getInstance().version);
    }
}
