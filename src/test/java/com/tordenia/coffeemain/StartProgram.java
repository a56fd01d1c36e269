package com.tordenia.coffeemain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program the way the machine does, under Robolectric as its host:
 * {@code mvn -B -q test -Dtest=StartProgram} (add {@code -Dstart.noid=true} to start without a machine ID:
 * on AdminSetting it types one and saves). It lays the sample data under /mnt/sdcard/coffeevending/, loads
 * the native tick library, starts MainActivity and runs the main looper, following each screen the program
 * opens, and prints the screens with their texts, the machine states passed through and the log. When the
 * program ends its process to restart (System.exit), the run starts it again in a new JVM on the same data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SleepingClock.class)
public class StartProgram {
    static final File DATA = new File("/mnt/sdcard/coffeevending");
    static boolean nativeLoaded;

    /** The machine's data root with the shipped sample data, and /sdcard linked to /mnt/sdcard as on the device. */
    static void layData(boolean withMachineId) throws IOException {
        if (DATA.exists()) {
            try (Stream<Path> all = Files.walk(DATA.toPath())) {
                all.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        // the refill backups Material keeps beside the data root (/mnt/sdcard/.mat_<id>_refill_<slot>)
        File[] backups = DATA.getParentFile().listFiles((dir, name) -> name.startsWith(".mat_"));
        for (File f : backups == null ? new File[0] : backups) {
            f.delete();
        }
        Path assets = new File("src/main/assets/coffeevending").toPath();
        try (Stream<Path> all = Files.walk(assets)) {
            for (Path p : (Iterable<Path>) all::iterator) {
                Path to = DATA.toPath().resolve(assets.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        if (!withMachineId) {
            new File(DATA, "serial").delete(); // the machine ID (MachineSetting saves it as key "serial")
        }
        if (!new File("/sdcard").exists()) {
            Files.createSymbolicLink(new File("/sdcard").toPath(), new File("/mnt/sdcard").toPath());
        }
    }

    /** The host's part of System.loadLibrary("native-lib"), which Robolectric skips. */
    static void loadNative() {
        if (!nativeLoaded) {
            System.load(new File("target/native/libnative-lib.so").getAbsolutePath());
            nativeLoaded = true;
        }
    }

    /** System.exit ends the JVM of a test; trapped, it ends the run instead. */
    static class ExitRequested extends SecurityException {
        ExitRequested(int status) {
            super("System.exit(" + status + ")");
        }
    }

    @SuppressWarnings("removal")
    static void trapExit(boolean on) {
        System.setSecurityManager(!on ? null : new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitRequested(status);
            }
        });
    }

    /** Runs the main looper in step with real time until done() or the time is up; opens what the program starts. */
    static class Run {
        final List<String> states = new ArrayList<>();
        final List<Activity> screens = new ArrayList<>();
        boolean print;
        ExitRequested exit;

        Activity start(Class<? extends Activity> cls) {
            return open(new Intent(RuntimeEnvironment.getApplication(), cls));
        }

        Activity open(Intent intent) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) classOf(intent);
            // The native tick skips its first calls (MainActivity.DelaySec) while the boot sets up the machine;
            // on the device onCreate takes well under a second of that grace, here on a loaded host it can
            // take more than all of it. So the host's onCreate costs no grace: the count waits meanwhile.
            int grace = tickGrace(Integer.MAX_VALUE);
            Activity a;
            try {
                a = Robolectric.buildActivity(cls, intent).setup().get();
            } finally {
                tickGrace(grace);
            }
            screens.add(a);
            if (print) {
                System.out.println("== screen " + cls.getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
            }
            return a;
        }

        /** Sets the count of tick calls MainActivity still skips; returns the count before. */
        static int tickGrace(int calls) {
            try {
                java.lang.reflect.Field f = MainActivity.class.getDeclaredField("DelaySec");
                f.setAccessible(true);
                int before = f.getInt(null);
                f.setInt(null, before > 0 ? calls : before);
                return before;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        static Class<?> classOf(Intent intent) {
            try {
                return Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        Activity current() {
            return screens.get(screens.size() - 1);
        }

        boolean until(long seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000;
            long last = System.currentTimeMillis();
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                long now = System.currentTimeMillis();
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                } catch (ExitRequested e) {
                    exit = e;
                    return true;
                }
                last = now;
                String state = String.valueOf(DeviceManager.getInstance().getMachineState());
                if (states.isEmpty() || !states.get(states.size() - 1).equals(state)) {
                    states.add(state);
                    if (print) {
                        System.out.println("== state " + state);
                    }
                }
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    open(next);
                }
                if (done.getAsBoolean()) {
                    return true;
                }
            }
            return false;
        }
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            return t.length() > 0 ? "[" + t + "] " : "";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void start() throws Exception {
        boolean noId = Boolean.getBoolean("start.noid");
        if (!Boolean.getBoolean("start.keep")) {
            layData(!noId);
        }
        loadNative();
        Run run = new Run();
        run.print = true;
        trapExit(true);
        try {
            run.start(MainActivity.class);
            long seconds = Long.getLong("start.seconds", 40);
            if (noId && run.until(seconds, () -> run.current() instanceof AdminSetting) && run.exit == null) {
                ((TextView) run.current().findViewById(R.id.editTextID)).setText("VM0002");
                System.out.println("== typed machine ID VM0002, tapped Back & Save");
                run.current().findViewById(R.id.buttonback).performClick();
            }
            run.until(seconds, () -> false);
        } finally {
            trapExit(false);
        }
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.INFO || item.tag.equals("JNI-TRICK")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        if (run.exit != null) {
            System.out.println("== " + run.exit.getMessage() + ": the program restarts in a new process");
            restart();
        }
    }

    /** A new JVM on the same class path and data: the process the launcher starts after System.exit. */
    static void restart() throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dstart.keep=true", "-Dstart.seconds=" + Long.getLong("start.seconds", 40),
                "org.junit.runner.JUnitCore", StartProgram.class.getName()).redirectErrorStream(true).start();
        try (java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()))) {
            out.lines().forEach(System.out::println);
        }
        p.waitFor();
    }
}
