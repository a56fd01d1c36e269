package com.tordenia.coffeemain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.LinearLayout;

import com.tordenia.forthlib.CoffeeControl;
import com.tordenia.forthlib.IceControl;
import com.tordenia.forthlib.Hardware.SerialMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * "Boards": a picked firmware file and an upgrade request reach the upgrade walk of the brewer and of the ice board: each
 * board takes the firmware, the trigger goes, the link runs again and stays running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class BoardControlTest {
    /**
     * A board on a raw pty, as the upgrade protocol plays it in DLP frames: it prints the pty; after the reset
     * request (05) it reports board info 00.00 (02 00 00), and the answer -1.-1 (04 ff ff) keeps it in its bootloader,
     * where it asks for lines 0-2 (10 n 00), checks each answer (11 n 00 line) and sends the done request (13); after
     * each later reset its new app reports board info 00.00 again, half a second later.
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
            "    time.sleep(0.5)",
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
    public void pickedFirmwareAndUpgradeRequestWalkTheBrewerAndIceBoardsThroughTheirUpgrade() throws Exception {
        StartProgram.layData(true);
        StartProgram.loadNative();
        Files.write(new File("/mnt/sdcard/fw.s19").toPath(), "S00F000068656C6C6F202020202000003C\nS11F00007C0802A6900100049421FFF07C6C1B787C8C23783C6000003863000026\nS5030001FB\nS9030000FC\n".getBytes());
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
        // a pick given up for the ice board leaves the brewer's file to the brewer
        boards.findViewById(R.id.bts_board_ice_soda).performClick();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // the next start of the program builds each link again (DeviceManager's INIT_HARDWARE), whose first tick takes the request
        upgrade(run, boards, R.id.bts_board_espress, R.id.bt_board_espress, "brew_esp", "/dev/ttyO3", () -> {
            CoffeeControl.getInstance().CoffeeControl();
            return CoffeeControl.getInstance().get_serial_mgr();
        });
        upgrade(run, boards, R.id.bts_board_ice_soda, R.id.bt_board_ice_soda, "ice_soda", "/dev/ttyO4", () -> {
            IceControl.getInstance().IceControl();
            return IceControl.getInstance().get_serial_mgr();
        });
    }

    /** Picks /mnt/sdcard/fw.s19 for the board, requests its upgrade, and plays the board on port while its link is built again. */
    static void upgrade(StartProgram.Run run, BoardControl boards, int pick, int request, String board, String port, Callable<SerialMgr> link) throws Exception {
        boards.findViewById(pick).performClick();
        tap(ShadowAlertDialog.getLatestAlertDialog(), "sdcard");
        tap(ShadowAlertDialog.getLatestAlertDialog(), "fw.s19");
        yes();
        File firmwares = new File(StartProgram.DATA, "firmwares");
        File image = new File(firmwares, board + "_fw.s19");
        assertArrayEquals(Files.readAllBytes(new File("/mnt/sdcard/fw.s19").toPath()), Files.readAllBytes(image.toPath()));
        boards.findViewById(request).performClick();
        yes();
        File trigger = new File(firmwares, board + "_need_upgrade");
        assertTrue(trigger.exists());

        Process peer = new ProcessBuilder("python3", "-c", BOARD.replace("FW", "'" + image + "'")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
            System.setProperty("serialport.remap", port + "=" + out.readLine());
            SerialMgr mgr = link.call();
            assertTrue(board + " took lines 0-2 and its done request removed the trigger", run.until(60, () -> !trigger.exists()));
            assertTrue(board + " is running again", run.until(10, mgr::BoardReady));
            // longer than a reset cycle of the bootloader walk (16 ticks of 2 s and the board's answer)
            assertFalse(board + " went back to its bootloader", run.until(40, mgr::BoardUpgrading));
            assertNull(DeviceManager.status_mcu_upgrade);
        } finally {
            peer.destroy();
        }
    }
}
