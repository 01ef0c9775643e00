/*
 * Tests the CrashHandler that the app installs as the default uncaught exception handler at
 * startup. When storage is mounted, it writes a report of the latest crash to error/error.log in
 * the external cache dir, or in the cache dir when there is none. It then hands the throwable to
 * its stored previous handler, or kills the process when that handler is null. setUp swaps the
 * private static defaultHandler for a recorder that fills handedOn and deletes any old log.
 * tearDown restores both the field and the JVM default.
 */
package com.lantatec.android.ishare.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.lantatec.android.ishare.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class CrashHandlerTest {
    final List<Throwable> handedOn = new ArrayList<>();
    /**
     * Saved because init in a test can replace the JVM-wide default handler.
     */
    Thread.UncaughtExceptionHandler jvmDefault;
    Field previous;
    Object previousValue;
    File errorLog;

    @Before
    public void setUp() throws Exception {
        // 应用启动时已装上 CrashHandler；它交给的“之前的处理器”在类加载时取得，这里换成记录用的
        jvmDefault = Thread.getDefaultUncaughtExceptionHandler();
        previous = CrashHandler.class.getDeclaredField("defaultHandler");
        previous.setAccessible(true);
        previousValue = previous.get(null);
        previous.set(null, (Thread.UncaughtExceptionHandler) (t, e) -> handedOn.add(e));
        Application app = RuntimeEnvironment.getApplication();
        errorLog = new File(app.getExternalCacheDir(), "error/error.log");
        // Deleted first, so the existence checks and contents below reflect only this test.
        errorLog.delete();
    }

    @After
    public void tearDown() throws Exception {
        previous.set(null, previousValue);
        Thread.setDefaultUncaughtExceptionHandler(jvmDefault);
    }

    private void crashOnThread(String message) throws InterruptedException {
        // A plain thread with no handler of its own, so its exception goes to the default handler;
        // join waits until that handler is done.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void uncaughtExceptionWritesLatestCrashLogAndHandsItOn() throws Exception {
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        crashOnThread("first");
        crashOnThread("second");

        // After two crashes only the second appears, so each crash replaces the file instead of
        // adding to it.
        String log = new String(Files.readAllBytes(errorLog.toPath()), "UTF-8");
        String[] lines = log.split("\n");
        // The first line is a timestamp such as "2000-01-01 12:00:00".
        assertTrue(lines[0], lines[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("App Version:1.0.0_1", lines[1]);
        assertEquals("OS version:" + Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT, lines[2]);
        assertEquals("Vendor:" + Build.MANUFACTURER, lines[3]);
        assertEquals("Model:" + Build.MODEL, lines[4]);
        assertEquals("CPU ABI:" + Build.CPU_ABI, lines[5]);
        assertEquals("java.lang.IllegalStateException: second", lines[6]);
        // The trace's first frame is the lambda inside this test class.
        assertTrue(lines[7].trim().startsWith("at " + CrashHandlerTest.class.getName()));
        assertFalse(log.contains("first"));
        assertEquals(2, handedOn.size());
    }

    @Test
    public void withoutExternalStorageNothingIsWrittenAndWithoutPreviousHandlerProcessIsKilled() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        IllegalStateException crash = new IllegalStateException("boom");
        // Called directly on the current thread instead of through a crashing thread.
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        assertFalse(errorLog.exists());
        assertSame(crash, handedOn.get(0));
        // While a previous handler exists, the process is left alive.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // With no previous handler, the next crash kills the process.
        previous.set(null, null);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void withoutExternalCacheDirLogGoesToCacheDir() {
        Application app = RuntimeEnvironment.getApplication();
        // getApplicationContext returns the wrapper itself, so the application context also
        // reports no external cache dir.
        CrashHandler.getInstance().init(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getExternalCacheDir() {
                return null;
            }
        });
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("internal"));
        assertTrue(new File(app.getCacheDir(), "error/error.log").exists());
    }
}
