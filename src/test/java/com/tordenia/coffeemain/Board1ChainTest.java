/*
 * Boots the program as machine type 1 with a receiver on the chain app's send broadcast. The
 * receiver unwraps each DLP frame addressed to BD1, builds board 1's reply and broadcasts it back
 * on the receive action. door and counter are state that the receiver reads for each status reply.
 * The test waits for Board1Control to come online with the door closed, then sets door to 0 and
 * waits for the door to read open.
 */
package com.tordenia.coffeemain;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.forthlib.Board1Control;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chain machine (brew_machine_type 1): extension board 1 answers through the chain app's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class Board1ChainTest {
    int door = 1;
    int counter;

    /** The chain app with board 1 behind it: each DLP-wrapped 'l' request gets its reply (command | 0xA0). */
    final BroadcastReceiver chain = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!"BD1".equals(intent.getStringExtra("Id"))) {
                return;
            }
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            byte[] f = intent.getByteArrayExtra("DlpMsg");
            // Starts past the 10 02 header and stops before the trailing 10 03 and checksum. After
            // a 0x10 byte, i skips one more so its doubled twin is dropped.
            for (int i = 2; i < f.length - 3; i++) {  // 10 02 payload 10 03 sum, DLE doubled
                req.write(f[i]);
                i += f[i] == 0x10 ? 1 : 0;
            }
            // Byte 2 of the unwrapped request is the command. 0x02 gets the version string, 0x01
            // gets a status body with a rising counter and the door flag, and any other command
            // gets an empty body.
            int cmd = req.toByteArray()[2];
            byte[] data = cmd == 0x02 ? "BD1.1.0".getBytes() : cmd == 0x01 ? new byte[]{(byte) ++counter, (byte) door, 1, 1, 1} : new byte[0];
            ByteArrayOutputStream p = new ByteArrayOutputStream();
            p.write(108);
            p.write(0);
            // The reply is 108, 0, the command with 0xA0 set (0x01 becomes 0xA1), the data length
            // and the data, and it is closed by an XOR of all of these bytes.
            p.write(cmd | 0xA0);
            p.write(data.length);
            p.writeBytes(data);
            byte xor = 0;
            for (byte b : p.toByteArray()) {
                xor ^= b;
            }
            p.write(xor);
            ByteArrayOutputStream dlp = new ByteArrayOutputStream();
            dlp.write(0x10);
            dlp.write(0x02);
            // The checksum starts at the payload length plus 0x13 and adds each written byte as a
            // signed value, doubled DLEs included; write keeps only its low 8 bits. For a 6-byte
            // payload it starts at 0x19.
            int sum = p.size() + 0x13;
            for (byte b : p.toByteArray()) {
                dlp.write(b);
                sum += b;
                if (b == 0x10) {
                    dlp.write(b);
                    sum += b;
                }
            }
            dlp.write(0x10);
            dlp.write(0x03);
            dlp.write(sum);
            Intent answer = new Intent(IntentCore.mBroadcastChainModuleMuxRecv + ".BD1");
            answer.putExtra("Id", "BD1");
            answer.putExtra("DlpMsg", dlp.toByteArray());
            answer.putExtra("Size", dlp.size());
            context.sendBroadcast(answer);
        }
    };

    @Test
    public void board1ReachesStatusPollingAndFollowsTheCashBoxDoor() throws Exception {
        StartProgram.layData(true);
        Files.write(new File(StartProgram.DATA, "brew_machine_type").toPath(), "1".getBytes());
        StartProgram.loadNative();
        Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(chain, new IntentFilter(IntentCore.mBroadcastChainModuleMuxSend + ".CHAIN"));
        StartProgram.Run run = new StartProgram.Run();
        run.start(MainActivity.class);
        Board1Control bd1 = Board1Control.getInstance();

        boolean online = run.until(90, () -> bd1.Online() && !bd1.CashBoxDoorOpen());
        assertTrue(run.states + " " + bd1.GetState(), online);
        // Status replies from here on carry door 0, which the assert below expects Board1Control
        // to report as an open cash box door.
        door = 0;
        assertTrue(run.until(10, bd1::CashBoxDoorOpen));
    }
}
