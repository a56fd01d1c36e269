/*
 * A Robolectric test that runs the app from its launcher without a machine ID, enters one on
 * AdminSetting and checks that saving it both ends the process and writes the ID file.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.tordenia.forthlib.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A start without a machine ID: AdminSetting asks for one, and saving it restarts the app (a process of its own). */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Test
    public void firstStartOpensAdminSettingAndSavingAnIdRestarts() throws Exception {
        StartProgram.layData(false);
        StartProgram.Run run = new StartProgram.Run();
        // Exit is trapped so that the app ending its process is recorded in run.exit instead of
        // ending the test JVM; finally turns the trap off again.
        StartProgram.trapExit(true);
        try {
            run.start(MainActivity.class);
            // until returns false on timeout, and the recorded states become the failure message.
            assertTrue(run.states.toString(), run.until(30, () -> run.current() instanceof AdminSetting));
            ((TextView) run.current().findViewById(R.id.editTextID)).setText("VM0002");
            run.current().findViewById(R.id.buttonback).performClick();
            // The result is not checked here; the assertNotNull below reports a missing exit.
            run.until(10, () -> run.exit != null);
        } finally {
            StartProgram.trapExit(false);
        }
        assertNotNull("the app ends its process to restart", run.exit);
        // trim ignores any whitespace around the saved ID.
        assertEquals("VM0002", common.LoadKey(DeviceManager.MACHINE_ID_FILE).trim());
    }

}
