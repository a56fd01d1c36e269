package com.tordenia.coffeemain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;

import com.tordenia.forthlib.CoffeeControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** "Boards": a picked firmware file and an upgrade request reach the brewer's upgrade walk, which resets its board. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class BoardControlTest {
    /** The brewer's board on a raw pty: it prints the pty, then, once the reset request and the board info come, all it read in hex. */
    static final String BOARD = String.join("\n",
            "import os, signal, tty",
            "signal.alarm(60)",
            "m, s = os.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "got = b''",
            "while bytes.fromhex(WALK) not in got: got += os.read(m, 512)",
            "print(got.hex(), flush=True)",
            "while True: os.read(m, 512)");
    /** DLP frames: the reset request (05), then the board info answer -1.-1 (04 ff ff) that sends the board to its bootloader. */
    static final String WALK = "100205100319" + "100204ffff100318";

    static void tap(AlertDialog dialog, String item) {
        int i = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
        shadowOf(dialog).clickOnItem(i);
    }

    static boolean ready(BufferedReader r) {
        try {
            return r.ready();
        } catch (java.io.IOException e) {
            return false;
        }
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFirmwareAndUpgradeRequestSendTheBrewerBoardToItsBootloader() throws Exception {
        StartProgram.layData(true);
        StartProgram.loadNative();
        File picked = new File("/mnt/sdcard/brew.s19");
        Files.write(picked.toPath(), "S00F000068656C6C6F202020202000003C\nS11F00007C0802A6900100049421FFF07C6C1B787C8C23783C6000003863000026\nS5030001FB\nS9030000FC\n".getBytes());
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        boolean menuShown = run.until(90, () -> run.current() instanceof MainMenu);
        assertTrue(run.states.toString(), menuShown);

        LinearLayout menu = run.current().findViewById(R.id.main_menu_list);
        for (int i = 0; i < MainMenu.SCREENS.length; i++) {
            if (MainMenu.SCREENS[i][1] == BoardControl.class) {
                menu.getChildAt(i).performClick();
            }
        }
        run.until(2, () -> run.current() instanceof BoardControl);
        BoardControl boards = (BoardControl) run.current();
        boards.findViewById(R.id.bts_board_espress).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), "sdcard");
        tap(ShadowAlertDialog.getLatestAlertDialog(), "brew.s19");
        yes();
        File firmwares = new File(StartProgram.DATA, "firmwares");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(firmwares, "brew_esp_fw.s19").toPath()));
        boards.findViewById(R.id.bt_board_espress).performClick();
        yes();
        File trigger = new File(firmwares, "brew_esp_need_upgrade");
        assertTrue(trigger.exists());

        Process board = new ProcessBuilder("python3", "-c", BOARD.replace("WALK", "'" + WALK + "'")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()))) {
            System.setProperty("serialport.remap", "/dev/ttyO3=" + out.readLine());
            // the next start of the program builds the brewer's link again (DeviceManager's INIT_HARDWARE),
            // whose first tick takes the request
            CoffeeControl.getInstance().CoffeeControl();
            assertTrue("the board got the reset and the board info -1.-1", run.until(20, () -> ready(out)) && out.readLine().contains(WALK));
        } finally {
            board.destroy();
        }
    }
}
