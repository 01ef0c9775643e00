/*
 * Robolectric tests for capturing crashes to files. The first test drives SuperDog.INSTANCE end to
 * end: init creates AppSuperDog/crash and AppSuperDog/logs under the configured path, a crash is
 * written as a pending .un file, and checkCrashes renames it to .log and shows a dialog whose
 * positive button starts a mail intent. The second test drives a CrashHandler directly against a
 * crash folder seeded with files and modification times. setUp swaps the default
 * uncaught-exception handler for a recorder and tearDown restores the original.
 */
package com.app.diagnostics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SuperDogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Collects every Throwable the recording handler receives.
     */
    final List<Throwable> handedOn = new ArrayList<>();
    Thread.UncaughtExceptionHandler jvmDefault;
    Application app;
    Activity activity;

    @Before
    public void setUp() {
        jvmDefault = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before init, so the crash thrown later can be seen reaching it after SuperDog
        // has handled it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(jvmDefault);
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8 text.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static String message(AlertDialog dialog) {
        // android.R.id.message is the TextView an AlertDialog uses for its message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** SuperDog 是进程内单例，只能初始化一次：整个流程在这一个测试里 */
    @Test
    public void initSavesCrashAndCheckCrashesOffersToMailIt() throws Exception {
        DogConfig config = SuperDog.createConfig();
        // Points all output at the temporary folder, so every file checked below is created inside
        // it.
        config.path = tmp.getRoot().getPath();
        SuperDog.INSTANCE.init(app, config);
        File dog = new File(tmp.getRoot(), "AppSuperDog");
        File crashDir = new File(dog, "crash");
        assertTrue(crashDir.isDirectory());
        File[] logs = new File(dog, "logs").listFiles();
        // Exactly one log file, named logcat_ plus eight digits, a dash and six digits, with a
        // .log suffix.
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("logcat_\\d{8}-\\d{6}\\.log"));
        // 这里没有 logcat 可运行：读日志的线程写完设备信息就结束
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Finds the reader thread by the simple name of its class; join waits up to 5 seconds
            // so the file is complete before it is read.
            if (thread.getClass().getSimpleName().equals("LogcatReader")) {
                thread.join(5000);
                assertFalse(thread.isAlive());
            }
        }
        // The log then holds exactly the device info text and nothing more.
        assertEquals(SuperDog.getDeviceInfo(app), read(logs[0]));

        // Kept to show that a second init changes nothing.
        Thread.UncaughtExceptionHandler dogHandler = Thread.getDefaultUncaughtExceptionHandler();
        DogConfig second = SuperDog.createConfig();
        second.path = tmp.newFolder().getPath();
        // A second init with another path creates no folder there and leaves the same default
        // handler, so only the first init takes effect.
        SuperDog.INSTANCE.init(app, second);
        assertFalse(new File(second.path, "AppSuperDog").exists());
        assertSame(dogHandler, Thread.getDefaultUncaughtExceptionHandler());

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // The recorder installed in setUp still receives the crash.
        assertEquals("boom", handedOn.get(0).getMessage());
        // The crash left one pending file, named with a 15-character stamp (8 digits, a dash, 6
        // digits) plus .un; substring(0, 15) keeps just the stamp.
        String[] pending = crashDir.list();
        assertEquals(1, pending.length);
        assertTrue(pending[0].matches("\\d{8}-\\d{6}\\.un"));
        String stamp = pending[0].substring(0, 15);

        // checkCrashes renames the pending .un file to .log under the same stamp and shows a
        // dialog.
        SuperDog.INSTANCE.checkCrashes(activity);
        assertArrayEquals(new String[]{stamp + ".log"}, crashDir.list());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The expected report is the device info followed by the saved stack trace; the dialog
        // message starts with a sentence naming the stamp and ends with this report.
        String report = SuperDog.getDeviceInfo(app) + read(new File(crashDir, stamp + ".log"));
        assertTrue(report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(message(dialog).startsWith("检测到应用在 " + stamp + " "));
        assertTrue(message(dialog).endsWith(report));

        // 没有待报告的闪退：什么都不弹；先弹出的对话框仍发送它那份报告
        SuperDog.INSTANCE.checkCrashes(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Clicking the positive button and idling the main looper lets the click handler start the
        // mail activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is ACTION_SEND, with the log file name as subject, the report as body
        // and three recipients.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(stamp + ".log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(3, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
    }

    @Test
    public void everyPendingCrashIsMarkedReportedAndOnlyTheNewestIsShown() throws Exception {
        // A separately created CrashHandler, initialised with the temporary folder, writes to a
        // crash subfolder inside it.
        CrashHandler handler = new CrashHandler();
        handler.init(app, tmp.getRoot().getPath());
        File crashDir = new File(tmp.getRoot(), "crash");
        // Each row is a file name and a last-modified time in ms: three stamped .un files at
        // 1000000, 3000000 and 2000000, an older-named .log file, and x.y.un, whose name has no
        // stamp and whose time of 9000000 is the largest.
        String[][] files = {
                {"20240101-100000.un", "1000000"}, {"20240103-100000.un", "3000000"},
                {"20240102-100000.un", "2000000"}, {"20231231-100000.log", "9000000"},
                {"x.y.un", "9000000"}};
        for (String[] file : files) {
            File crash = new File(crashDir, file[0]);
            try (FileOutputStream out = new FileOutputStream(crash)) {
                out.write(("stack of " + file[0]).getBytes("UTF-8"));
            }
            // The set times let the test show which pending file is picked for the dialog.
            crash.setLastModified(Long.parseLong(file[1]));
        }

        // Every stamped .un file becomes .log, x.y.un is left as it is despite its larger time,
        // and the dialog shows only the stamped file whose time is 3000000.
        handler.reportPendingCrashes(activity);

        String[] names = crashDir.list();
        // Sorted because File.list returns names in no fixed order.
        Arrays.sort(names);
        assertArrayEquals(new String[]{"20231231-100000.log", "20240101-100000.log",
                "20240102-100000.log", "20240103-100000.log", "x.y.un"}, names);
        String message = message((AlertDialog) ShadowDialog.getLatestDialog());
        assertTrue(message.startsWith("检测到应用在 20240103-100000 "));
        assertTrue(message.endsWith("stack of 20240103-100000.un"));
    }
}
