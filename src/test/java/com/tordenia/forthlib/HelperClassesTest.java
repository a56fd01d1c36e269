/*
 * Robolectric tests of shared helper code: the MPT self-tests, number and config parsing, the
 * rotating log, script variables and actions, material loading, order numbers, the remote console,
 * refill volume caps and the crash handler. Before any test runs, a static block saves the
 * cfg/telnet_server key and binds a local ServerSocket on TelnetService.SERVER_PORT, so the
 * console test can accept the console's connection. removeTheSettings closes that socket and
 * deletes the keys and log files the tests wrote.
 */
package com.tordenia.forthlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.calmeria.rd.kiosk.intent.IntentCore;
import com.tordenia.coffeemain.MyExceptionHandler;
import com.tordenia.coffeemain.VendingRefillMaterial;
import com.tordenia.coffeemain.VendingRefillUtil;
import com.tordenia.forthlib.BackEnd.TelnetService;
import com.zalvoLia.ActInterface;
import com.zalvoLia.Action;
import com.zalvoLia.xVar;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HelperClassesTest {

    @Test
    public void mptSelfTestsPassWithNullSafeStrcmpAndQuoteTrim() {
        // Runs the self-tests of both MPT classes. Four OK lines are expected across the two, and
        // no log line may mention ERROR.
        com.tordenia.forthlib.BackEnd.MPT.Test_Translate();
        com.zalvoLia.Net.MPT.Test_Translate();
        long ok = ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Test_Translate: OK")).count();
        assertEquals(4, ok);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("ERROR")));
    }

    @Test
    public void numberParsersFallBackToTheCallersDefault() {
        assertEquals(0.5f, Material.get_ratio_to_sum("ratio=0.5,sumid=12", 0), 0);
        assertEquals(1f, Material.get_ratio_to_sum("ratio=half", 0), 0);
        // Spaces around the number are accepted; when there is no sumid key the result is -1.
        assertEquals(12, Material.get_mat_id_to_sum("sumid= 12 "));
        assertEquals(-1, Material.get_mat_id_to_sum("ratio=0.5"));
        assertEquals(-1L, common.get_config_data_long("t=soon", "t", -1L));

        // the rotating log reads its counters from files: "5\n" is 5, a missing .max is 22, junk is 0
        File dir = new File(common.getPath(), "rotlog_test");
        dir.mkdirs();
        for (File f : dir.listFiles()) f.delete();
        // With .file_current holding 5, the first write goes to D6.log, the file after the
        // counter.
        common.WriteFile("rotlog_test/.file_current", "5\n");
        common.RotationLogWriteFile("rotlog_test", "a");
        assertEquals("a", common.ReadFile("rotlog_test/D6.log"));
        common.WriteFile("rotlog_test/.file_current", "x");
        // After the counter is spoiled and the maximum set to 2, three writes must wrap round, so
        // the third, d, ends up in D1.log.
        common.RotationLogSetting("rotlog_test", 2);
        for (String s : new String[]{"b", "c", "d"}) common.RotationLogWriteFile("rotlog_test", s);
        assertEquals("d", common.ReadFile("rotlog_test/D1.log"));
    }

    @Test
    public void configUpdatesReplaceEachEntryOnce() {
        // a=1 is replaced by a=5, b is kept, c is appended, and every entry ends with a comma.
        assertEquals("a=5,b=2,c=7,", common.set_config_data("a=1,b=2", "a=5,c=7"));
        // a topping's where-params replace the recipe's, group by group
        assertEquals(",where=espresso,add=40,end,where=water-all,del=20,",
                common.merge_whare_config(",where=espresso,add=30,end,where=water-all,del=20,", ",where=espresso,add=40,"));
    }

    @Test
    public void scriptVarsKeepTheKindLastWrittenAndActionsTheirCallingInstance() {
        IntentCore.setCTX(RuntimeEnvironment.getApplication());
        xVar vars = xVar.getInstance();
        vars.AddVar("probe", "abc");
        vars.AddVarInt("probe", 7);
        assertEquals(7, vars.GetVar("probe").GetValueInt());
        vars.AddVarFloat("probe", 2.5);
        assertEquals(2.5, vars.GetVar("probe").GetValueDouble(), 0);
        assertEquals("2.5", vars.GetVar("probe").GetValue());

        // A one-element array lets the anonymous listener pass the instance ID back to the test.
        int[] instance = {-1};
        Action.getInstance().Init(); // as the XML engine starts it
        Action.getInstance().ActionAddListener("Probe", 1, new Action.ActInterfaceEvent() {
            public void OnReply(ActInterface act, Map<String, String> val) {
            }

            public void OnRequest(ActInterface act, String[] str) {
                instance[0] = act.inst_id;
            }
        });
        Action.getInstance().Act("Probe");
        // The Probe listener must see inst_id 3, the first argument given to ACTION.
        Action.getInstance().ACTION(3, new String[]{"x"}, new String[]{"x"});
        assertEquals(3, instance[0]);
    }

    @Test
    public void materialLoadFailureStaysNotReadyAndTheSplitIsNoneBrew() {
        Material mat = new Material();
        mat.loadConfig("[{");
        assertFalse(mat.material_load_config_ready);
        assertTrue(Material.IsMaterialIDNoneBrew(Material.MaterialID_NONE_BREW_SPLIT));
        assertTrue(Material.IsMaterialIDNoneReal(Material.MaterialID_NONE_BREW_SPLIT));
    }

    @Test
    public void orderNumbersAreFullLengthPrintableText() {
        for (int i = 0; i < 200; i++) {
            String number = common.GenerateOrderNumber();
            // Each of 200 numbers must be exactly 32 characters, all printable ASCII (32 to 126).
            assertTrue(number, number.length() == 32 && number.chars().allMatch(c -> c >= 32 && c < 127));
        }
    }

    /**
     * The test's own server for the console; the static block opens it, the console test accepts
     * on it and removeTheSettings closes it.
     */
    static ServerSocket console;

    static {
        // the console's server (a setting names it) is a peer of this test
        try {
            new File(common.getPath(), "cfg").mkdirs();
            common.SaveKey("cfg/telnet_server", "127.0.0.1");
            // Backlog of 1, bound to the loopback address only; accept waits at most 10 seconds.
            console = new ServerSocket(TelnetService.SERVER_PORT, 1, InetAddress.getByName("127.0.0.1"));
            console.setSoTimeout(10000);
        } catch (Exception e) {
            // Rethrown unchecked, so a failure to bind fails the class instead of leaving console
            // null.
            throw new IllegalStateException(e);
        }
    }

    @AfterClass
    public static void removeTheSettings() throws Exception {
        console.close();
        new File(common.getPath(), "cfg/telnet_server").delete();
        new File(common.getPath(), "cfg/hardware_generation_config").delete();
        for (File f : new File(common.getPath(), "rotlog_test").listFiles()) f.delete();
    }

    static String readUntil(BufferedReader in, String text) throws Exception {
        // Returns the first line containing text, or null if the peer closes first; a read timeout
        // throws instead.
        for (String l = in.readLine(); l != null; l = in.readLine()) {
            if (l.contains(text)) return l;
        }
        return null;
    }

    @Test
    public void consoleRunsTheHandlerOfTheFirstWordAndSendsTheMonitorsAsked() throws Exception {
        // A one-product menu, so rpshow has a known product code to send.
        Recipe.getInstance().loadConfig("[{\"id\":1,\"isUse\":true,\"productCode\":\"12-01-01-0001\",\"recipes\":[],\"SubMenu\":[]}]");
        LogMachine.getInstance().SetMonitor(5, "boiler 92C");
        RemoteManagement rm = RemoteManagement.getInstance();
        assertTrue(rm.processCommand("o").contains("5) boiler 92C"));
        // rpupdate of material-match echoes its first argument and ends in FAIL; an unknown first
        // word gives a reply starting with FAIL.
        String upd = rm.processCommand("rpupdate material-match 0");
        assertTrue(upd, upd.startsWith("argv1=material-match") && upd.endsWith("FAIL"));
        assertTrue(rm.processCommand("nosuch 1").startsWith("FAIL"));

        Socket peer = console.accept();
        peer.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
        PrintWriter out = new PrintWriter(peer.getOutputStream(), true);
        out.println("rpshow sms");
        assertTrue(readUntil(in, "12-01-01-0001") != null);
        // After rpshow, Connected is true and TelnetNeedMonitor false; after the log command, a
        // line added with AddLog reaches the peer as TEST:hello.
        assertTrue(rm.Connected() && !rm.TelnetNeedMonitor());
        out.println("log");
        // Skips the reply to log up to its OK line.
        readUntil(in, "OK");
        LogMachine.getInstance().AddLog("TEST", "hello");
        assertTrue(readUntil(in, "TEST:hello") != null);
        peer.close();
    }

    @Test
    public void refillVolumesAreCappedToTheChannelLimitOfTheCupGeneration() {
        VendingRefillMaterial syrup = material("S1", 0, 7500, "machine");
        VendingRefillMaterial cup = material("C1", 9503, 30, "machine");
        VendingRefillMaterial scaled = material("S2", 0, 9000, "weightscale");
        VendingRefillMaterial kept = material("S3", 0, 9000, "machine");
        // Under generation 3, a syrup at 7500 is cut to 7000 and the cup's 30 is kept; under
        // generation 4 the same cup is cut to 25.
        common.SaveKey("cfg/hardware_generation_config", "3");
        VendingRefillUtil.CheckMaterialListOverLimit(new ArrayList<>(Arrays.asList(syrup, cup)));
        assertEquals(7000, syrup.volume, 0);
        assertEquals(30, cup.volume, 0);

        common.SaveKey("cfg/hardware_generation_config", "4");
        VendingRefillUtil.CheckMaterialListOverLimit(new ArrayList<>(Arrays.asList(cup)));
        assertEquals(25, cup.volume, 0);

        // Only the weightscale material is capped to 7000; the machine one keeps 9000.
        VendingRefillUtil.CheckMaterialOverLimit_WeightScale(scaled);
        VendingRefillUtil.CheckMaterialOverLimit_WeightScale(kept);
        assertEquals(7000, scaled.volume, 0);
        assertEquals(9000, kept.volume, 0);
    }

    /**
     * A refill entry with one channel, whose name is also the only item of its channel list.
     */
    private static VendingRefillMaterial material(String ch, int mat_id, float volume, String option) {
        VendingRefillMaterial m = new VendingRefillMaterial();
        m.ch_name = ch;
        m.ch_name_list = new ArrayList<>(Arrays.asList(ch));
        m.mat_id = mat_id;
        m.volume = volume;
        m.option = option;
        return m;
    }

    @Test
    public void crashRestartsTheLauncherWithTheCrashExtra() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        new MyExceptionHandler(activity).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The restart is the saved Intent of the next scheduled alarm's PendingIntent; it must
        // target MainActivity and carry crash=true.
        Intent restart = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.tordenia.coffeemain.MainActivity", restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("crash", false));
        assertTrue(activity.isFinishing());
    }
}
