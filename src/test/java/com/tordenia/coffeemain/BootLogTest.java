package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.tordenia.forthlib.backEndService;
import com.tordenia.forthlib.backEndService.MACHINE_ERROR_CODE;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootLogTest {
    static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(StartProgram.DATA, path).toPath()));
    }

    /**
     * The boot writes the day's machine log under log/ and clears the error table with its pairings; a crash
     * leaves log/last_excp, and the start after it a status line.
     */
    @Test
    public void bootWritesTheDaysLogAndClearsTheErrorPairings() throws Exception {
        StartProgram.layData(true);
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        // errors are taken once the alarm task is online, a while after the error table is cleared
        assertTrue(run.states.toString(), run.until(60, () -> backEndService.alarm_task_running));

        assertTrue(read("log/" + new SimpleDateFormat("dd_MMM").format(new Date()) + ".log").contains("DeviceManagerInit build"));

        // an error on, with the pay-channel backup: the brew check reads the code's pairing (set by the clear)
        MACHINE_ERROR_CODE code = Arrays.stream(MACHINE_ERROR_CODE.values())
                .filter(c -> c.get_error_noti() != null).findFirst().get();
        code.OnEvent(true);
        DeviceManager.enable_pay_channel_backup = true;
        backEndService.getInstance().IsNormalCheckCanContinueBrew(code.get_error_noti());

        // the handlers log the crash and have the launcher start the program again with crash=true
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash test"));
        AlarmManager am = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        run.open(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
        assertTrue(read("log/last_excp").contains("crash test"));
        assertTrue(read("log/status.log").contains("CRASH:1"));
    }
}
