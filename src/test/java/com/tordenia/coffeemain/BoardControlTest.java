package com.tordenia.coffeemain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.Hardware.SerialMgr;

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

/** "Boards": a picked firmware file and an upgrade request reach the brewer's upgrade walk: its board takes the firmware, the trigger goes, the link runs again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class BoardControlTest {
    /**
     * The brewer's board on a raw pty, as the upgrade protocol plays it in DLP frames: it prints the pty; after the reset
     * request (05) it reports board info 00.00 (02 00 00), and the answer -1.-1 (04 ff ff) keeps it in its bootloader,
     * where it asks for lines 0-2 (10 n 00), checks each answer (11 n 00 line) and sends the done request (13); after
     * each later reset its new app reports board info 00.00 again.
     */
    static final String BOARD = String.join("\n",
            "import os, signal, time, tty",
            "signal.alarm(200)",
            "m, s = os.openpty()",
            "tty.setraw(s)",
            "print(os.ttyname(s), flush=True)",
            "fw = open(FW, 'rb').read().split(b'\\n')",
            "def frame(p):",
            "    e = p.replace(b'\\x10', b'\\x10\\x10')",
            "    return b'\\x10\\x02' + e + b'\\x10\\x03' + bytes([(sum(e) + len(p) + 0x13) & 255])",
            "got = b''",
            "def wait(p):",
            "    global got",
            "    while frame(p) not in got: got += os.read(m, 512)",
            "    got = got[got.index(frame(p)) + len(frame(p)):]",
            "wait(b'\\x05')",
            "os.write(m, frame(b'\\x02\\x00\\x00'))",
            "wait(b'\\x04\\xff\\xff')",
            "for n in range(3):",
            "    os.write(m, frame(bytes([0x10, n, 0])))",
            "    wait(bytes([0x11, n, 0]) + fw[n])",
            "os.write(m, frame(b'\\x13'))",
            "wait(b'\\x13')",
            "while True:",
            "    wait(b'\\x05')",
            "    time.sleep(3)",
            "    os.write(m, frame(b'\\x02\\x00\\x00'))");

    static void tap(AlertDialog dialog, String item) {
        int i = Arrays.asList(shadowOf(dialog).getItems()).indexOf(item);
        shadowOf(dialog).clickOnItem(i);
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedFirmwareAndUpgradeRequestWalkTheBrewerBoardThroughItsUpgrade() throws Exception {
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

        Process board = new ProcessBuilder("python3", "-c", BOARD.replace("FW", "'" + new File(firmwares, "brew_esp_fw.s19") + "'")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(board.getInputStream()))) {
            System.setProperty("serialport.remap", "/dev/ttyO3=" + out.readLine());
            // the next start of the program builds the brewer's link again (DeviceManager's INIT_HARDWARE),
            // whose first tick takes the request; after the done request the link gives the board's new app
            // 50 ticks (100 s), then resets it and takes its board info
            CoffeeControl.getInstance().CoffeeControl();
            SerialMgr link = CoffeeControl.getInstance().get_serial_mgr();
            assertTrue("the board took lines 0-2 and its done request removed the trigger", run.until(60, () -> !trigger.exists()));
            assertTrue("the link is running again", run.until(130, link::BoardReady));
        } finally {
            board.destroy();
        }
    }
}
